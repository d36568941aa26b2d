/*
 * Binds cursor rows of saved recipes to grid cells through SimpleCursorAdapter, changing only how
 * the photo column becomes an image. A full or recipe-relative URL is fetched by ImageLoader.
 */
package ai.mobile.recipes.adapters;

import ai.mobile.recipes.App;
import ai.mobile.recipes.R;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Grid cells of the saved recipes: the title and a thumbnail of the stored photo.
 */
public class favouritesAdapter extends SimpleCursorAdapter {

	private final boolean showImages;

	public favouritesAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		// Flags 0 registers no content observer and no auto-requery.
		super(context, layout, c, from, to, 0);
		this.showImages = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("setting_download_images", true);
	}

	@Override
	public void setViewImage(ImageView v, String photo) {
		// A "no_image" value or downloads turned off show the placeholder, and cancelling first
		// stops any earlier load on a recycled view.
		if (photo.equals("no_image") || !showImages) {
			ImageLoader.getInstance().cancelDisplayTask(v);
			v.setImageResource(R.drawable.placeholder);
		} else {
			ImageLoader.getInstance().displayImage(photo.startsWith("http") ? photo : App.IMG_RECIPES_URL + photo, v);
		}
	}
}
