/*
 * Shows every saved recipe in a grid and opens the viewer for the one tapped. onCreateView
 * inflates the layout and builds the click listener. onResume calls getFavourites each time, which
 * reads all rows, binds titles and photos to the grid, and swaps out the previous adapter. A tap
 * sends the row id to setRecipeFromDB, which looks up the recipe's site id and starts viewRecipe
 * with source "db".
 */
package ai.mobile.recipes.fragments;

import ai.mobile.recipes.Constants;
import ai.mobile.recipes.R;
import ai.mobile.recipes.activities.view.viewRecipe;
import ai.mobile.recipes.adapters.favouritesAdapter;
import ai.mobile.recipes.db.recipeTable;
import ai.mobile.recipes.fragments.base.TrackedFragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

public class Favs extends TrackedFragment 
{
	/**
	 * Kept so getFavourites can find the grid after onCreateView has returned.
	 */
	View rootView;
	public static Favs newInstance(int sectionNumber) {
		Favs fragment = new Favs();
		Bundle args = new Bundle();

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{		
		rootView = inflater.inflate(R.layout.fragment_favs, container, false);	
		// The listener is created here but attached in getFavourites. Because onResume runs after
		// onCreateView, it is never null when attached.
		itemClick = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id ) 
			{
				// The id is treated as the table's _id by getRecipeID.
				setRecipeFromDB(id);
			}
		};
		
		return rootView;
	}
	
	@Override
	public void onResume() 
	{
		this.screenName = getString(R.string.action_favs);
		// The grid is reloaded on every resume, so recipes added or removed elsewhere appear when
		// the user returns.
		getFavourites();
		super.onResume();
	}
	
	AdapterView.OnItemClickListener itemClick;

	private void setRecipeFromDB(long idSelected)
	{
		trackAnalytics(Constants.TRACK_CATEGORY_NAVIGATION, Constants.TRACK_ACTION_PRESS, Constants.TRACK_LABEL_VIEW_RECIPE_FROM_FAVOURITES, 1L);

		recipeTable recipes = new recipeTable(getActivity());
		recipes.open();

		// The returned cursor is already on its row, so the site id can be read right away.
		Cursor cursorRecipe = recipes.getRecipeID(idSelected);
		Intent entryIntent = new Intent(getActivity(), viewRecipe.class);
		entryIntent.putExtra("source", "db");
		// The viewer receives the site id as a string extra, not the local row id.
		entryIntent.putExtra("recipe_id", cursorRecipe.getString(cursorRecipe.getColumnIndex(recipeTable.KEY_SITEID)));
		Log.i("Recipe ID:", cursorRecipe.getString(cursorRecipe.getColumnIndex(recipeTable.KEY_SITEID)));
		startActivity(entryIntent);

		recipes.close();
		cursorRecipe.close();
	}

	public void getFavourites()
	{
		recipeTable recipes = new recipeTable(getActivity());
		recipes.open();


		Cursor c = recipes.getAllRecipes();
		if(c != null)
		{
			String[] from = new String[] { recipeTable.KEY_TITLE, recipeTable.KEY_PHOTO };
			int[] to = new int[] { R.id.favListTitle, R.id.favListThumb};

			// Bind title and photo columns to the grid item views
			favouritesAdapter adapter = new favouritesAdapter(getActivity(), R.layout.listitem_fav, c,from, to);
			
			// The grid already holds the previous adapter on any resume after the first.
			GridView lvResults = (GridView) rootView.findViewById(R.id.lvFavs);
			// The cursor of the adapter that this one replaces is closed.
			if (lvResults.getAdapter() != null) ((favouritesAdapter) lvResults.getAdapter()).getCursor().close();
			lvResults.setAdapter(adapter);

			lvResults.setOnItemClickListener(itemClick);
			lvResults.setTextFilterEnabled(true);

			registerForContextMenu(lvResults);
		}
		// Only the helper is closed here. The cursor c stays with the new adapter until the next
		// reload closes it.
		recipes.close();
	}
}
