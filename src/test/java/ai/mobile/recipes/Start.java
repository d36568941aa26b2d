/*
 * Starts the main screen through startMain and waits only until imgLatest holds a drawable. It
 * then prints the server URL, the action bar title, the current tab's title and whether the latest
 * photo is visible and loaded. Finally it drains the activity starts the main screen queued and
 * prints each dialog shown so far, named by its alert title or by its class.
 */
package ai.mobile.recipes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): the app's launcher screen in Robolectric against the stand-in, printing
 * what the first screen shows. Not part of the test run.
 */
public class Start extends AppTest {
	@Test
	public void start() {
		System.out.println("Recipes stand-in on " + server.url());
		// Unlike main() in RecipesTest, no preferences are changed first, so the printout reflects
		// the default settings.
		MainActivity main = startMain(started -> ((ImageView) started.findViewById(R.id.imgLatest)).getDrawable() != null);
		ImageView photo = main.findViewById(R.id.imgLatest);
		System.out.println("Title: " + main.getSupportActionBar().getTitle());
		System.out.println("Tab: " + main.mViewPager.getAdapter().getPageTitle(main.mViewPager.getCurrentItem()));
		System.out.println("Latest recipe's photo loaded: " + (photo.getVisibility() == View.VISIBLE && photo.getDrawable() != null));
		// Each call pops one started intent; null means the queue is empty and ends the loop.
		for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
			System.out.println("Started: " + started.getComponent().getShortClassName());
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// findViewById returns null when the dialog's layout has no alertTitle, and the class
			// name is printed instead.
			TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
			System.out.println("Dialog: " + (title != null ? title.getText() : dialog.getClass().getSimpleName()));
		}
	}
}
