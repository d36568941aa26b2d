/*
 * Shows the about layout; the screen name comes from the about menu action's string and is set
 * before the base onCreate runs.
 */
package ai.mobile.recipes.activities;

import ai.mobile.recipes.R;
import ai.mobile.recipes.activities.base.TrackedActivity;

import android.os.Bundle;

/**
 * The about screen.
 */
public class About extends TrackedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		screenName = getString(R.string.action_about);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
}
