/*
 * Checks the kitchen tools: the thermometer, weight and volume converters, the timer screen, the
 * TimerService countdown with the receivers that dismiss or cancel it, and the AlarmReceiver
 * reminder. Converters are driven by picking units by spinner position, typing a value and firing
 * IME Done, then reading the formatted result text. Timer tests advance the main Looper by
 * simulated time and read the countdown from the notification posted under TIMER_ID, checking how
 * a running, finished or restarted service reacts.
 */
package ai.mobile.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.mobile.recipes.activities.tools.Thermometer;
import ai.mobile.recipes.activities.tools.Timer;
import ai.mobile.recipes.activities.tools.Volume;
import ai.mobile.recipes.activities.tools.Weight;
import ai.mobile.recipes.receivers.AlarmReceiver;
import ai.mobile.recipes.receivers.CancelTimerReceiver;
import ai.mobile.recipes.receivers.DismissTimerReceiver;
import ai.mobile.recipes.services.TimerService;
import ai.mobile.recipes.widget.WheelView;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

public class ToolsTest extends AppTest {
	/**
	 * The id the countdown notification is read back under; it has to equal the id TimerService
	 * posts with.
	 */
	private static final int TIMER_ID = 93934712;

	/**
	 * Typing alone is not what these tests rely on to convert: the Done editor action triggers it,
	 * and the target field's text is returned as shown.
	 */
	private static String done(Activity activity, int field, String value, int result) {
		EditText input = activity.findViewById(field);
		input.setText(value);
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		return ((TextView) activity.findViewById(result)).getText().toString();
	}

	/**
	 * Selects both units without animation and then runs the looper for 100 ms, so that pending
	 * selection callbacks have run before the value is typed.
	 */
	private static String convert(Activity activity, int field, String value, int from, int fromUnit, int to, int toUnit, int result) {
		((Spinner) activity.findViewById(from)).setSelection(fromUnit, false);
		((Spinner) activity.findViewById(to)).setSelection(toUnit, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return done(activity, field, value, result);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static String text(Notification n) {
		// Reads the body line of the notification; toString() throws if a notification has no
		// EXTRA_TEXT.
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void thermometerConvertsBothWaysOnDone() {
		Thermometer t = Robolectric.buildActivity(Thermometer.class).setup().get();
		// 100 °C gives 100 × 9/5 + 32 = 212, shown with two decimals.
		assertEquals("212.00", done(t, R.id.txC, "100", R.id.txF));
		((EditText) t.findViewById(R.id.txC)).setText("");
		// txC is emptied before the reverse direction: 212 °F gives (212 − 32) × 5/9 = 100.00 °C.
		assertEquals("100.00", done(t, R.id.txF, "212", R.id.txC));
		t.clearField(null);
		// With both fields cleared, Done on an empty field leaves the other empty rather than
		// showing a converted zero.
		assertEquals("", done(t, R.id.txC, "", R.id.txF));
		// A lone sign converts as 0, from either field.
		assertEquals("32.00", done(t, R.id.txC, "-", R.id.txF));
		t.clearField(null);
		// A lone sign in F is 0 °F, which gives (0 − 32) × 5/9 = −17.78 °C.
		assertEquals("-17.78", done(t, R.id.txF, "-", R.id.txC));
	}

	@Test
	public void weightConvertsGramsKilogramsOuncesAndPounds() {
		Weight w = Robolectric.buildActivity(Weight.class).setup().get();
		// The numbers fit positions 0 to 3 as grams, kilograms, ounces and pounds: 1500 gives
		// 1.500, 1 ounce gives about 28.35 shown as 28, 1000 gives 35.27, and 908 / 454 gives
		// 2.000.
		assertEquals("1.500", convert(w, R.id.txWeight1, "1500", R.id.spWeight1, 0, R.id.spWeight2, 1, R.id.txWeight2));
		assertEquals("28", convert(w, R.id.txWeight1, "1", R.id.spWeight1, 2, R.id.spWeight2, 0, R.id.txWeight2));
		assertEquals("35.27", convert(w, R.id.txWeight1, "1000", R.id.spWeight1, 0, R.id.spWeight2, 2, R.id.txWeight2));
		assertEquals("2.000", convert(w, R.id.txWeight1, "908", R.id.spWeight1, 0, R.id.spWeight2, 3, R.id.txWeight2));
		// A spinner change converts again what field 1 holds.
		((Spinner) w.findViewById(R.id.spWeight2)).setSelection(1, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Field 1 still holds 908 from the last conversion, so selecting position 1 alone shows
		// 0.908.
		assertEquals("0.908", ((TextView) w.findViewById(R.id.txWeight2)).getText().toString());
		// An empty input converts as 0, and with both spinners at position 0 the result is shown
		// as 0.
		assertEquals("0", convert(w, R.id.txWeight1, "", R.id.spWeight1, 0, R.id.spWeight2, 0, R.id.txWeight2));
	}

	@Test
	public void volumeConvertsThroughMillilitres() {
		Volume v = Robolectric.buildActivity(Volume.class).setup().get();
		assertEquals("Обем", v.getTitle().toString());
		// The results fit a shared base at position 0: 2 of position 4 is 500, so one unit of it
		// is 250; 29.5735296 of position 0 is 1.00 of position 5; 1 of position 3 is 3.00 of
		// position 2; and 1 of position 6 is 2.000 of position 7 and 0.250 of position 8.
		assertEquals("500", convert(v, R.id.txVolume1, "2", R.id.spVolume1, 4, R.id.spVolume2, 0, R.id.txVolume2));
		assertEquals("0.500", convert(v, R.id.txVolume1, "500", R.id.spVolume1, 0, R.id.spVolume2, 1, R.id.txVolume2));
		assertEquals("3.00", convert(v, R.id.txVolume1, "1", R.id.spVolume1, 3, R.id.spVolume2, 2, R.id.txVolume2));
		assertEquals("2.000", convert(v, R.id.txVolume1, "1", R.id.spVolume1, 6, R.id.spVolume2, 7, R.id.txVolume2));
		assertEquals("0.250", convert(v, R.id.txVolume1, "1", R.id.spVolume1, 6, R.id.spVolume2, 8, R.id.txVolume2));
		assertEquals("1.00", convert(v, R.id.txVolume1, "29.5735296", R.id.spVolume1, 0, R.id.spVolume2, 5, R.id.txVolume2));
	}

	@Test
	public void timerAsksForNotificationsThenStartsTheCountdown() {
		Application app = RuntimeEnvironment.getApplication();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Page 3 of the pager holds the tools; idling the looper lays them out so the button can
		// be found by its label.
		main.mViewPager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		View timerButton = withText(main.mViewPager, "Таймер");
		// ShadowDialog is reset so that getLatestDialog returns the dialog from this click.
		ShadowDialog.reset();
		timerButton.performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Without POST_NOTIFICATIONS granted, the Timer button asks first, and the positive answer
		// requests that permission instead of opening the timer.
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

		// Once the permission is granted, the same button opens the Timer screen directly.
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		timerButton.performClick();
		Intent tools = opened(main, Timer.class);
		Timer timer = Robolectric.buildActivity(Timer.class, tools).setup().get();
		WheelView wheel = timer.findViewById(R.id.minutes);
		// The minutes wheel has 24 entries, the last showing 120; position 1 arrives in the
		// service intent as time 10.
		assertEquals(23, wheel.getMaxValue());
		assertEquals("120", wheel.getDisplayedValues()[23]);
		wheel.setValue(1);
		timer.setMinutes(wheel.getValue());
		((EditText) timer.findViewById(R.id.txNote)).setText("Тесто");
		// Continue finishes the screen and starts TimerService; the loop below skips other
		// services the app started until it finds that intent.
		timer.Continue(null);
		assertTrue(timer.isFinishing());
		Intent start = shadowOf(app).getNextStartedService();
		while (!start.getComponent().getClassName().equals(TimerService.class.getName())) start = shadowOf(app).getNextStartedService();
		assertEquals(10, start.getIntExtra("time", 0));
		assertEquals("Тесто", start.getStringExtra("note"));

		// After 2 s the body is the note, a newline and the remaining time; both 09:57 and 09:58
		// pass, depending on where the first tick falls.
		ServiceController<TimerService> service = Robolectric.buildService(TimerService.class, start).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(text(shadowOf(notifications()).getNotification(TIMER_ID)).matches("Тесто\nОставащо време: 09:5[78]"));
		// Ten minutes later the countdown reads 0 сек. and the vibrator is running.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertTrue(text(shadowOf(notifications()).getNotification(TIMER_ID)).contains("Оставащо време: 0 сек."));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// The finished notification stays up to 30 s, so after 31 s it is gone and the service has
		// stopped itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertNull(shadowOf(notifications()).getNotification(TIMER_ID));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void timerStopEndsTheServiceAndHideRemovesTheNotification() {
		Application app = RuntimeEnvironment.getApplication();
		// time 5 with no note: after 1 s the body is only the remaining-time line, 04:59.
		Intent start = new Intent(app, TimerService.class).putExtra("time", 5);
		ServiceController<TimerService> service = Robolectric.buildService(TimerService.class, start).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Оставащо време: 04:59", text(shadowOf(notifications()).getNotification(TIMER_ID)));

		// DismissTimerReceiver removes the notification, and two more seconds of looper time do
		// not post it again.
		new DismissTimerReceiver().onReceive(app, new Intent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(notifications()).getNotification(TIMER_ID));

		// CancelTimerReceiver stops the service through stopService; the destroy call that follows
		// is made by hand.
		new CancelTimerReceiver().onReceive(app, new Intent());
		assertEquals(TimerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		// Six minutes takes the simulated clock past the 5-minute end, and no notification is
		// posted after destroy.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
		assertNull(shadowOf(notifications()).getNotification(TIMER_ID));
	}

	@Test
	public void aNewStartReplacesTheCountdownAndARestartWithoutIntentStops() {
		Application app = RuntimeEnvironment.getApplication();
		// The first countdown is 1 minute; 30 s in, a 2-minute start replaces it, so the first one
		// would have ended 30 s into the next span.
		ServiceController<TimerService> service = Robolectric.buildService(TimerService.class, new Intent(app, TimerService.class).putExtra("time", 1)).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// Started again while counting down: the first countdown neither ends nor stops the service.
		service.withIntent(new Intent(app, TimerService.class).putExtra("time", 2)).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
		// 62 s after the second start the service is still running, so the replaced countdown
		// never stopped it.
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
		// The replacing countdown ends 120 s after its start: 62 + 60 = 122 s have passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(text(shadowOf(notifications()).getNotification(TIMER_ID)).contains("0 сек."));
		// Started again within the 30 s that a finished timer stays up: the new one keeps running.
		service.withIntent(new Intent(app, TimerService.class).putExtra("time", 1)).startCommand(0, 3);
		// A 1-minute start made while the finished timer is up shows 00:29 after 31 s, and the
		// finished timer's 30 s close did not stop the service.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("Оставащо време: 00:29", text(shadowOf(notifications()).getNotification(TIMER_ID)));
		assertFalse(shadowOf(service.get()).isStoppedBySelf());

		// After the process was killed, the system restarts the service without an intent.
		TimerService restarted = Robolectric.buildService(TimerService.class).create().get();
		// A null intent in onStartCommand makes the service stop itself at once, with no
		// countdown.
		restarted.onStartCommand(null, 0, 1);
		assertTrue(shadowOf(restarted).isStoppedBySelf());
	}

	@Test
	public void reminderPostsItsNotificationThatOpensTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		// The note is part of the reminder text, and the last intent saved in the content
		// PendingIntent targets MainActivity.
		new AlarmReceiver().onReceive(app, new Intent().putExtra("note", "Тесто"));
		Notification note = shadowOf(notifications()).getNotification(AlarmReceiver.NOTIFICATION_ID);
		assertEquals("Напомняне за: Тесто", text(note));
		Intent[] opens = shadowOf(note.contentIntent).getSavedIntents();
		assertEquals(MainActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());

		// Without a note, the generic reminder text is posted under the same NOTIFICATION_ID and
		// replaces the first notification.
		new AlarmReceiver().onReceive(app, new Intent());
		assertEquals("Напомняне от Рецепти", text(shadowOf(notifications()).getNotification(AlarmReceiver.NOTIFICATION_ID)));
		assertFalse(shadowOf(notifications()).getAllNotifications().isEmpty());
	}
}
