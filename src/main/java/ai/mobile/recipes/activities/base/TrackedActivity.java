package ai.mobile.recipes.activities.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. Subclasses name their screen in screenName before super.onCreate.
 */
public class TrackedActivity extends AppCompatActivity {
	protected String screenName;
}
