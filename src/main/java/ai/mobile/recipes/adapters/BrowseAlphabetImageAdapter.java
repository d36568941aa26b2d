/*
 * Turns searchResult items into list rows and picks each row's thumbnail source. Rows are
 * recycled: a new row is inflated once and its three views are cached in an AlphabetViewHolder
 * stored as the view's tag. Each row gets the placeholder, a recipe photo, or a photo in an
 * item-type folder, loaded by the shared ImageLoader. The download-images preference is read only
 * in the constructor, so changing it affects only adapters built later.
 */
package ai.mobile.recipes.adapters;

import ai.mobile.recipes.App;
import ai.mobile.recipes.R;
import ai.mobile.recipes.holders.AlphabetViewHolder;
import ai.mobile.recipes.objects.searchResult;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Result rows with thumbnail, title and subtext. Recipe photos lie under App.IMG_RECIPES_URL, the
 * others under App.IMG_PRODUCT_URL in a folder per item type, as ViewerActivity.setPhoto builds them.
 */
public class BrowseAlphabetImageAdapter extends ArrayAdapter<searchResult> {

	private final String itemType;
	/**
	 * Defaults to true when the preference has never been saved.
	 */
	private final boolean showImages;

	public BrowseAlphabetImageAdapter(Context context, int textViewResourceId, ArrayList<searchResult> items, String itemType) {
		super(context, R.layout.listitem_result, textViewResourceId, items);
		this.itemType = itemType;
		this.showImages = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("setting_download_images", true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlphabetViewHolder holder;
		// A null convertView means a fresh row, which is inflated and given its holder; a recycled
		// row already carries its holder as its tag, so the lookups are skipped.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_result, parent, false);
			holder = new AlphabetViewHolder();
			holder.hImage = (ImageView) convertView.findViewById(R.id.resultListThumb);
			holder.hTitle = (TextView) convertView.findViewById(R.id.resultListTitle);
			holder.hText = (TextView) convertView.findViewById(R.id.resultListText);
			convertView.setTag(holder);
		} else {
			holder = (AlphabetViewHolder) convertView.getTag();
		}
		searchResult item = getItem(position);
		holder.hTitle.setText(item.getTitle());
		holder.hText.setText(item.getText());
		String photo = item.getPhoto();
		// photo must be non-null here. A recycled row may still have a load pending for an earlier
		// photo, and cancelling it keeps that image from landing over the placeholder.
		if (photo.equals("no_image") || !showImages) {
			ImageLoader.getInstance().cancelDisplayTask(holder.hImage);
			holder.hImage.setImageResource(R.drawable.placeholder);
		} else if (itemType.equals("recipes")) {
			// A value starting with "http" is used as is; otherwise it is relative, so "a.jpg"
			// becomes App.IMG_RECIPES_URL + "a.jpg".
			ImageLoader.getInstance().displayImage(photo.startsWith("http") ? photo : App.IMG_RECIPES_URL + photo, holder.hImage);
		} else {
			// The item type becomes a folder with no "http" check, so type "spices" and photo
			// "c.jpg" give App.IMG_PRODUCT_URL + "spices/c.jpg".
			ImageLoader.getInstance().displayImage(App.IMG_PRODUCT_URL + itemType + "/" + photo, holder.hImage);
		}
		return convertView;
	}
}
