/*
 * Shows the photo of the most recent recipe on the home screen. onCreateView inflates the layout,
 * sets the image cache options, requests the recipe with id "latest" through RestClient, reads the
 * download-images setting, and hides the spinner when offline. The response handler reads the
 * "photo" field and shows either a placeholder or the remote image loaded by Universal Image
 * Loader. Parse errors are passed to onFailure, which hides the spinner and shows a toast.
 */
package ai.mobile.recipes.fragments;

import ai.mobile.recipes.App;
import ai.mobile.recipes.R;
import ai.mobile.recipes.REST.RestClient;
import ai.mobile.recipes.fragments.base.TrackedFragment;
import ai.mobile.recipes.utils.ConnectionCheck;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class Home extends TrackedFragment 
{
	View rootView;
	public ImageView ivPhoto;
	private DisplayImageOptions options;
	private ProgressBar pbar;

	private SharedPreferences sharedPrefs;
	private Boolean showImages;

	public static Home newInstance(int sectionNumber) {
		Home fragment = new Home();
		Bundle args = new Bundle();

		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onResume() 
	{
		this.screenName = getString(R.string.action_home);
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{	
		rootView = inflater.inflate(R.layout.fragment_main, container, false);
		// loading progress bar
		pbar = rootView.findViewById(R.id.progress);

		// Image options: cache in memory and on disk, downsample by powers of 2
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();
		
		// showImages is read only inside the response handler, so it must be assigned below before
		// that handler runs.
		getLatestRecipePhoto();
		
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Defaults to true, so images download unless the user turns the setting off.
		showImages = sharedPrefs.getBoolean("setting_download_images", true);
		
		// When offline the spinner is hidden at once rather than waiting for the request to fail.
		if(!ConnectionCheck.isConnected(getActivity())) {
			pbar.setVisibility(View.GONE);
		}
		
		return rootView;
	}

	private void getLatestRecipePhoto()
	{
		RequestParams params = new RequestParams();
		params.put("id", "latest");

		RestClient.getRecipe(getActivity(), params, new TextHttpResponseHandler() 
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) 
			{
				try
				{
					JSONObject obj = new JSONObject(response);
					// A response without a "photo" key throws JSONException, which fails as a request
					// does.
					String lastRecipePhoto = obj.getString("photo");

					ivPhoto = rootView.findViewById(R.id.imgLatest);

					// For example, "no_image" shows the placeholder. With the setting off, the
					// placeholder is shown even when a real file name arrives.
					if (lastRecipePhoto.equals("no_image") || !showImages) {
						pbar.setVisibility(View.GONE);
						ivPhoto.setVisibility(View.VISIBLE);
						ivPhoto.setImageDrawable(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.placeholder, null));
					} else {
						// The image URL is the base App.IMG_RECIPES_URL followed by the returned
						// file name. For example, "abc.jpg" is appended directly to the base.
						ImageLoader.getInstance().displayImage(App.IMG_RECIPES_URL + lastRecipePhoto, ivPhoto, options, new ImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								pbar.setVisibility(View.GONE);
								ivPhoto.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {}

							// On a failed load only the spinner is hidden. The image view keeps
							// whatever visibility it had.
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								pbar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingStarted(String imageUri, View view) {}
						});
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					// The exception is passed along so the toast shows its message.
					onFailure(statusCode, headers, response, e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				// getString and the toast need an attached fragment. The catch stops a response
				// that arrives after the fragment has left its activity from crashing.
				try {
					pbar.setVisibility(View.GONE);
					Toast.makeText(getActivity(),
							getString(R.string.exception_error) + throwable.getMessage(), Toast.LENGTH_LONG)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}
}
