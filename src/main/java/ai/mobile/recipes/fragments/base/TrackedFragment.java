package ai.mobile.recipes.fragments.base;

import ai.mobile.recipes.App;

import androidx.fragment.app.Fragment;

/**
 * Base of the main screen's tabs. Subclasses name their screen in screenName.
 */
public class TrackedFragment extends Fragment {
	protected String screenName;

	public void trackAnalytics(String category, String action, String label, long value) {
		App app = (App) getActivity().getApplication();
	}
}
