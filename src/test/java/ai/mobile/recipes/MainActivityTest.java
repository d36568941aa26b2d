/*
 * Robolectric checks of what the main screen does on start and in use: tab navigation, splash,
 * poll, update check, popup ad and push registration. They run against the loopback server, whose
 * data and vote counts they read and change. Dialogs at start come from network replies, so the
 * checks wait with startMain before looking, or with settle before claiming nothing showed.
 * Preferences such as the splash and poll switches are set before an activity is built, because
 * they are read during its start.
 */
package ai.mobile.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.mobile.recipes.activities.Ad;
import ai.mobile.recipes.activities.SettingsActivity;
import ai.mobile.recipes.activities.SplashScreen;
import ai.mobile.recipes.activities.categoriesRecipes;
import ai.mobile.recipes.notifications.services.RegistrationIntentService;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

	@Test
	public void tabsFollowSwipesMenuBroadcastAndBack() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// The main screen has four tabs.
		assertEquals(4, main.mViewPager.getAdapter().getCount());

		main.mViewPager.setCurrentItem(1);
		assertEquals("Библиотека", main.getSupportActionBar().getTitle());
		// The favourites menu item jumps to tab 2 and retitles the bar.
		shadowOf(main).clickMenuItem(R.id.action_favs);
		assertEquals(2, main.mViewPager.getCurrentItem());
		assertEquals("Любими", main.getSupportActionBar().getTitle());
		// Back from another tab returns to tab 0 instead of finishing.
		main.onBackPressed();
		assertEquals(0, main.mViewPager.getCurrentItem());
		assertEquals("Рецепти", main.getSupportActionBar().getTitle());
		assertFalse(main.isFinishing());

		// Library > recipes opens in front of the main screen, whose menu then asks for a tab.
		controller.pause().stop();
		categoriesRecipes recipes = Robolectric.buildActivity(categoriesRecipes.class).setup().get();
		shadowOf(recipes).clickMenuItem(R.id.action_tools);
		assertTrue(recipes.isFinishing());
		// Idling delivers the request from the finished screen before main resumes and acts on it.
		shadowOf(Looper.getMainLooper()).idle();
		controller.start().resume();
		// Tab 3 is the tools tab that the request asked for.
		assertEquals(3, main.mViewPager.getCurrentItem());
		assertEquals("Инструменти", main.getSupportActionBar().getTitle());
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static boolean dialogShown(MainActivity main) {
		// ShadowDialog tracks the latest dialog app-wide; it must be an AlertDialog that is still
		// showing.
		return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
	}

	/** The dialog that the start opened, once its answer has arrived. */
	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Gives the start's requests time to be answered, for a check that nothing showed. */
	private static void settle() {
		long end = System.currentTimeMillis() + 1500;
		// waitFor keeps idling the main looper for the 1.5 s, so replies can land; the condition
		// becomes true only once the time has passed.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String title(AlertDialog dialog) {
		// The title is read from appcompat's alertTitle view.
		return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
	}

	@Test
	public void splashShowsWhileOnAndClosesItselfAfterThreeSeconds() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With the splash setting at its default of on, the splash is started for a result.
		assertEquals(SplashScreen.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		// The splash finishes on its own within waitFor's 15 s, with its image set and RESULT_OK.
		waitFor(() -> splash.get().isFinishing());
		assertTrue(splash.get().iv.getDrawable() != null);
		assertEquals(Activity.RESULT_OK, shadowOf(splash.get()).getResultCode());

		prefs().edit().putBoolean("setting_splash", false).commit();
		MainActivity quiet = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With the splash off, nothing is started for a result.
		assertEquals(null, shadowOf(quiet).getNextStartedActivityForResult());
	}

	@Test
	public void pollAsksForAnAnswerVotesAndIsNotShownAgain() {
		startMain(MainActivityTest::dialogShown);
		AlertDialog poll = dialog();
		assertEquals("Анкета: Колко често готвите?", title(poll));
		// Voting without a choice only shows a toast and leaves the poll open.
		click(poll, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Моля, изберете отговор", ShadowToast.getTextOfLatestToast());
		assertTrue(poll.isShowing());

		// Choosing item 1 and voting records one "weekly" vote on the server and stores 3 as
		// lastPoll.
		poll.getListView().performItemClick(null, 1, 1);
		click(poll, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> !poll.isShowing());
		assertEquals("Благодарим за гласа!", ShadowToast.getTextOfLatestToast());
		assertEquals(Integer.valueOf(1), server.votes.get("weekly"));
		assertEquals(3, prefs().getInt("lastPoll", -1));

		ShadowDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		// Once lastPoll is stored, the next start shows no poll dialog.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void pollCancelClosesAndSettingsOpensSettings() {
		startMain(MainActivityTest::dialogShown);
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Cancelling stores no lastPoll, so it stays at the default of -1 and the poll returns on
		// the next start.
		assertEquals(-1, prefs().getInt("lastPoll", -1));

		ShadowDialog.reset();
		MainActivity again = startMain(MainActivityTest::dialogShown);
		click(dialog(), AlertDialog.BUTTON_NEUTRAL);
		// The neutral button opens the settings screen.
		assertNotNull(opened(again, SettingsActivity.class));

		prefs().edit().putBoolean("setting_polls", false).commit();
		ShadowDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		// With polls turned off, no dialog shows at all.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void updateCheckShowsOnlyNewerVersions() throws Exception {
		prefs().edit().putBoolean("setting_polls", false).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		// With polls off, the update is the only dialog that could show, and the server's current
		// version brings none.
		assertEquals(null, ShadowDialog.getLatestDialog());

		// Raising the version to 216 and marking it required makes the update newer; the finally
		// block puts back 215 and 0 for later checks that share the server.
		server.data.getJSONObject("update").put("version_number", 216).put("version_name", "2.1.6").put("required", 1);
		try {
			MainActivity main = startMain(MainActivityTest::dialogShown);
			AlertDialog update = dialog();
			assertEquals("Нова версия: 2.1.6", title(update));
			click(update, AlertDialog.BUTTON_POSITIVE);
			Intent store = shadowOf(main).getNextStartedActivity();
			while (!Intent.ACTION_VIEW.equals(store.getAction())) store = shadowOf(main).getNextStartedActivity();
			assertEquals("https://recipes.example/app.apk", store.getDataString());

			ShadowDialog.reset();
			MainActivity required = startMain(MainActivityTest::dialogShown);
			click(dialog(), AlertDialog.BUTTON_NEGATIVE);
			// Declining a required update finishes the main screen.
			assertTrue(required.isFinishing());
		} finally {
			server.data.getJSONObject("update").put("version_number", 215).put("version_name", "2.1.5").put("required", 0);
		}
	}

	@Test
	public void popupAdShowsWhenItsIntervalHasPassedAndClosesItself() {
		prefs().edit().putBoolean("setting_splash", false).commit();
		App app = (App) RuntimeEnvironment.getApplication();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With the splash off and popup ads off, nothing is started.
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		// ad_popup is set on the shared application object that the next start reads.
		app.ad_popup = true;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(Ad.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		ActivityController<Ad> ad = Robolectric.buildActivity(Ad.class).setup();
		// Showing the ad stores the time in lastShown.
		assertTrue(prefs().getLong("lastShown", 0) > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		// After 3.5 s the countdown shows 5 or 6 seconds left.
		assertTrue(((TextView) ad.get().findViewById(R.id.txCountdown)).getText().toString().matches("Затваря се след [56] сек."));
		// Another ad_popup_time of idling lets the ad close itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(app.ad_popup_time));
		assertTrue(ad.get().isFinishing());

		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// lastShown was just set, so the interval has not passed and the next start shows no ad.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void startRunsPushRegistration() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent registration = shadowOf(main).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
		Robolectric.buildIntentService(RegistrationIntentService.class, registration).handleIntent();
		// Without a token here, the service stores an empty FCMtoken and saves no registrationID.
		assertEquals("", prefs().getString("FCMtoken", null));
		assertFalse(prefs().contains("registrationID"));

		prefs().edit().putString("registrationID", "old").putString("FCMtoken", "token").commit();
		Robolectric.buildIntentService(RegistrationIntentService.class, registration).handleIntent();
		// With an earlier id and token stored, handling leaves registrationID "1" and FCMtoken
		// empty.
		assertEquals("1", prefs().getString("registrationID", null));
		assertEquals("", prefs().getString("FCMtoken", null));
	}
}
