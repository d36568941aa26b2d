/*
 * Shows the library section as a fixed layout. Each time it resumes, it sets the library screen
 * name for the base tracked fragment.
 */
package ai.mobile.recipes.fragments;

import ai.mobile.recipes.R;
import ai.mobile.recipes.fragments.base.TrackedFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Library extends TrackedFragment 
{
	/**
	 * Creates the fragment with an empty argument bundle. The section number is not stored.
	 */
	public static Library newInstance(int sectionNumber) {
		Library fragment = new Library();
		Bundle args = new Bundle();

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onResume() 
	{
		this.screenName = getString(R.string.action_library);
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{	
		View rootView = inflater.inflate(R.layout.fragment_library, container, false);
		return rootView;
	}
}
