/*
 * Robolectric checks of app-wide jobs: the menu opening settings and about, the notification page
 * keeping its URL, crash reports reaching ACRA's dialog, and the timer notification channel. Menu
 * clicks only record the started intent, so each check finds it with opened and builds that
 * activity from it.
 */
package ai.mobile.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.mobile.recipes.activities.About;
import ai.mobile.recipes.activities.NotifViewActivity;
import ai.mobile.recipes.activities.SettingsActivity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.webkit.WebView;

import java.time.Duration;

import org.acra.ACRA;
import org.acra.CrashReportDialog;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class AppJobsTest extends AppTest {

	@Test
	public void settingsHoldTheFourPreferencesTheAppReads() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_settings);
		// opened skips any other starts, such as a splash, to reach the settings intent.
		Intent settings = opened(main, SettingsActivity.class);
		PreferenceScreen screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get().getPreferenceScreen();
		// Exactly four preferences must be listed, and every key that the app reads must be among
		// them.
		assertEquals(4, screen.getPreferenceCount());
		for (String key : new String[]{"setting_splash", "setting_polls", "setting_download_images", "setting_connection_messages"}) {
			assertTrue(key, screen.findPreference(key) != null);
		}
	}

	@Test
	public void aboutOpensFromTheMenu() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_about);
		// Passes when About's full setup runs without throwing.
		Robolectric.buildActivity(About.class, opened(main, About.class)).setup();
	}

	@Test
	public void notificationPageLoadsItsUrlAndKeepsItWithoutOne() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifViewActivity.class).putExtra("url", "https://recipes.example/news");
		NotifViewActivity page = Robolectric.buildActivity(NotifViewActivity.class, intent).setup().get();
		WebView web = page.findViewById(R.id.wv);
		assertEquals("https://recipes.example/news", shadowOf(web).getLastLoadedUrl());
		// An intent without a url extra must leave the page on the earlier address rather than
		// load something else.
		page.onNewIntent(new Intent());
		assertEquals("https://recipes.example/news", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void crashReportReachesTheCrashDialog() {
		// ACRA keeps the first app that set it up in this JVM; this test's app sets it up as a new process would.
		ReflectionHelpers.setStaticField(ACRA.class, "mApplication", null);
		((App) RuntimeEnvironment.getApplication()).onCreate();
		// The exception goes through ACRA's reporter with the configuration that App.onCreate just
		// installed.
		ACRA.getErrorReporter().handleException(new RuntimeException("test crash"));
		// ACRA waits three seconds of the clock for its toast before it opens the dialog.
		waitFor(() -> {
			// Advancing the clock one second per round lets the three-second wait pass within a
			// few rounds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(CrashReportDialog.class.getName());
		});
	}

	@Test
	public void timerChannelIsCreatedWithHighImportance() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel must exist once the application has started, or getNotificationChannel gives
		// null and this line throws.
		assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("channelTimer").getImportance());
	}
}
