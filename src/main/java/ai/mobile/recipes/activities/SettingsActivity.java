package ai.mobile.recipes.activities;

import ai.mobile.recipes.R;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The preferences the app reads: splash, polls, image downloads and connection messages.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
