/*
 * Shows one recipe, loaded from the server or from the local favourites table depending on the
 * "source" extra, and lets the user favourite, share, load a random recipe or keep the screen on.
 * handleParameters reads recipe_id and source, and getItemData then sends the id to getRecipeWeb,
 * which parses a JSON reply, or to getRecipeDB, which reads a cursor row. Both build a recipeData
 * and pass it to setData, which fills or hides each section and checks whether the recipe is
 * already stored. setFavourite adds or deletes the stored row and sends a broadcast intent after
 * either change. saveFile writes images through the MediaStore.
 */
package ai.mobile.recipes.activities.view;

import ai.mobile.recipes.App;
import ai.mobile.recipes.R;
import ai.mobile.recipes.REST.RestClient;
import ai.mobile.recipes.activities.base.ViewerActivity;
import ai.mobile.recipes.db.recipeTable;
import ai.mobile.recipes.objects.recipeData;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class viewRecipe extends ViewerActivity {
	
	/**
	 * Name of the empty marker file that saveFile creates in each image directory.
	 */
	static String fileHider = ".nomedia";	
	public final static int REQUEST_STORAGE_PERMISSION_CODE = 11;

	/**
	 * Expected to be "web" or "db". Any other value makes getItemData load nothing.
	 */
	private String source;
	/**
	 * Set to true by setData when checkRecipeExists finds the row, flipped by setFavourite, and
	 * reset to false before a random reload. toggleFavouriteIcon draws the star from it.
	 */
	private boolean isFavourite = false;
	private Boolean keepScreenOn = false;
	/**
	 * Null until the first load succeeds, which is why setFavourite and share check it first.
	 */
	private recipeData dataSet;	
	private ScrollView scrollRecipes;
	private View recipeContainer;
	private View titleContainer;
	private View shortInfoContainer;
	private View cPrep;
	private View cCook;
	private View cPortions;	
	private TextView tvTitle;
	private TextView tvSubtitle;	
	private TextView tvPrepTime;
	private TextView tvCookTime;
	private TextView tvPortions;
	private TextView lbProducts;
	private TextView tvProducts;
	private TextView lbCook;
	private TextView tvCook;
	private TextView lbNotes;
	private TextView tvNotes;
	
	@Override
	protected void setupContentView() {
		setContentView(R.layout.activity_view_recipe);
	}
	
	@Override
	protected void handleParameters() {
		// The id may be "rand". onCreateOptionsMenu checks for that value to choose the
		// random-recipe menu.
		id = getIntent().getExtras().getString("recipe_id");
		source = getIntent().getExtras().getString("source");		
	}
	
	@Override
	protected void setupViews() {
        scrollRecipes = (ScrollView) findViewById(R.id.scrollRecipes);
        recipeContainer = findViewById(R.id.recipeContainer);
        titleContainer = findViewById(R.id.recipeTitleContainer);
        shortInfoContainer = findViewById(R.id.shortInfoContainer);
    	cPrep = findViewById(R.id.contPrep);
    	cCook = findViewById(R.id.contCook);
    	cPortions = findViewById(R.id.contPortions);
    	
		tvTitle = (TextView) findViewById(R.id.tvRecipeTitle);
		tvSubtitle = (TextView) findViewById(R.id.tvRecipeSubtitle);		
		tvPrepTime = (TextView) findViewById(R.id.tvPrepMin);
		tvCookTime = (TextView) findViewById(R.id.tvCookMin);
		tvPortions = (TextView) findViewById(R.id.tvPortionsCount);
		lbProducts = (TextView) findViewById(R.id.lbProducts);
		tvProducts = (TextView) findViewById(R.id.tvProducts);
		lbCook = (TextView) findViewById(R.id.lbMaking);
		tvCook = (TextView) findViewById(R.id.tvMaking);
		lbNotes = (TextView) findViewById(R.id.lbNotes);
		tvNotes = (TextView) findViewById(R.id.tvNotes);		
		ivPhoto = (ImageView) findViewById(R.id.ivRecipePhoto);
		pbImage = (ProgressBar) findViewById(R.id.progressImageRecipe);

		// The labels and bodies of the products, making and notes sections are listed here. The
		// title and the time fields are not.
		textViews = new ArrayList<TextView>();
		textViews.add(lbProducts);
		textViews.add(tvProducts);		
		textViews.add(lbCook);
		textViews.add(tvCook);
		textViews.add(lbNotes);
		textViews.add(tvNotes);
		
		setupTextSizes();
	}
	
	@Override
	protected void setScreenTitle() {
		screenName = getString(R.string.title_activity_view_recipe);
	}
	
	@Override
	protected void getItemData(String itemId) {
		// The database path runs synchronously and setData clears isLoading itself, so only the
		// asynchronous web path sets the flag.
		if (source.equals("web")) {
			getRecipeWeb(itemId);
			isLoading = true;
		} else if (source.equals("db")) {
			getRecipeDB(itemId);
		}
	}	
	
	private void getRecipeWeb(final String recipe_id) {	
		progressDialog = ProgressDialog.show(this, getString(R.string.please_wait),
				getString(R.string.recipe_loading), true, false);
		
		RequestParams params = new RequestParams();
		// Only the id is sent, with no type parameter.
		params.put("id", recipe_id);		
		
        RestClient.getRecipe(this, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure (int statusCode, Header[] headers, String response, Throwable throwable) {
            	progressDialog.dismiss();
            	isLoading = false;
            	// Same split as in other loads: timeouts and I/O errors offer a retry for this id,
            	// and anything else, including a JSONException passed on from onSuccess, shows a
            	// toast.
            	if (throwable instanceof ConnectTimeoutException || throwable instanceof IOException) {
            		showRetryDialog(recipe_id);
            	} else {            		
            		try {
                		Toast.makeText(getApplicationContext(), getString(R.string.exception_error) 
                				+ throwable.getMessage(), Toast.LENGTH_LONG).show();
            		} catch (Exception e){
            			e.printStackTrace();
            		}
            	}
            }

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
            	try {							
					JSONObject json = new JSONObject(response);
					
					title = json.getString("title");				

					dataSet = new recipeData();							
					dataSet.setID(Integer.parseInt(json.getString("id")));
					dataSet.setTitle(json.getString("title"));					
					dataSet.setIngredients(json.getString("products"));
					dataSet.setMaking(json.getString("making"));
					dataSet.setPhotoURL(json.getString("photo"));
					// notes and subtitle are optional keys. When one is absent its setter is
					// skipped.
					if (json.has("notes"))
						dataSet.setNotes(json.getString("notes"));
					if (json.has("subtitle"))
						dataSet.setSubtitle(json.getString("subtitle"));
					// These keys must be present, since getString throws otherwise. A JSON null
					// comes back from getString as the text "null", and the test catches that. For
					// example, "prep_time": null leaves the prep time unset, so setData hides that
					// block.
					if (json.getString("prep_time") != null && !json.getString("prep_time").equals("null"))
						dataSet.setPrepTime(json.getString("prep_time"));
					if (json.getString("cook_time") != null && !json.getString("cook_time").equals("null"))
						dataSet.setCookTime(json.getString("cook_time"));
					if (json.getString("portions") != null && !json.getString("portions").equals("null"))
						dataSet.setPortions(json.getString("portions"));
					
					setData(dataSet);
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(statusCode, headers, response, e);
				}			
			}
        });
	}

	private void getRecipeDB(String siteId) {
		progressDialog = ProgressDialog.show(this, getString(R.string.please_wait),
				getString(R.string.recipe_loading), true, false);		
		
		recipeTable db = new recipeTable(this);
		db.open();
		
		// siteId must be a decimal number, because Long.parseLong throws otherwise. The lookup
		// uses the site's id, not the local row id.
		Cursor cursor = db.getRecipeBySiteID(Long.parseLong(siteId));

		// When the cursor is null no recipeData is built and setData is not called.
		if (cursor != null) {
			dataSet = new recipeData();
			dataSet.setID(Integer.parseInt(id));
			dataSet.setTitle(cursor.getString(cursor.getColumnIndex(recipeTable.KEY_TITLE)));
			dataSet.setIngredients(cursor.getString(cursor.getColumnIndex(recipeTable.KEY_PRODUCTS)));
			dataSet.setMaking(cursor.getString(cursor.getColumnIndex(recipeTable.KEY_MAKING)));
			dataSet.setPhotoURL(cursor.getString(cursor.getColumnIndex(recipeTable.KEY_PHOTO)));

			// Notes are copied only when the column is not SQL NULL. The subrecipe name and id are
			// copied only when the subrecipe id column is not SQL NULL.
			if (cursor.getString(cursor.getColumnIndex(recipeTable.KEY_NOTES)) != null) {
				dataSet.setNotes(cursor.getString(cursor.getColumnIndex(recipeTable.KEY_NOTES)));
			}
			dataSet.setSubtitle(cursor.getString(cursor.getColumnIndex(recipeTable.KEY_SUBTITLE)));
			if (cursor.getString(cursor.getColumnIndex(recipeTable.KEY_SUBRECIPE_ID)) != null) {
				dataSet.setSubrecipes(cursor.getString(cursor.getColumnIndex(recipeTable.KEY_SUBRECIPE)));
				dataSet.setSubrecipe_id(cursor.getInt(cursor.getColumnIndex(recipeTable.KEY_SUBRECIPE_ID)));
			}
			// The times and portions are copied as they are, so a NULL column reaches setData as
			// null and that block is hidden.
			dataSet.setPrepTime(cursor.getString(cursor.getColumnIndex(recipeTable.KEY_PREP_TIME)));
			dataSet.setCookTime(cursor.getString(cursor.getColumnIndex(recipeTable.KEY_COOK_TIME)));
			dataSet.setPortions(cursor.getString(cursor.getColumnIndex(recipeTable.KEY_PORTIONS)));
			// The cursor is closed before setData runs, and the database is closed after it.
			cursor.close();
			
			setData(dataSet);
		}
		db.close();
	}
	
	private void setData(recipeData data) {
		tvTitle.setText(data.getTitle());
		// Each short-info block is shown or hidden on every load, because a random reload reuses
		// the same views. Only a prep time makes shortInfoContainer visible, and nothing here
		// hides it again. For example, a prep time of 20 shows "20" with a fixed suffix.
		if (data.getPrepTime() != null) {
			tvPrepTime.setText(data.getPrepTime()+" мин.");
			shortInfoContainer.setVisibility(View.VISIBLE);
			cPrep.setVisibility(View.VISIBLE);
		} else
			cPrep.setVisibility(View.GONE);
		if (data.getCook_time() != null ) {
			tvCookTime.setText(data.getCook_time()+" мин.");
			cCook.setVisibility(View.VISIBLE);
		} else 
			cCook.setVisibility(View.GONE);
		if (data.getPortions() != null) {
			tvPortions.setText(data.getPortions());				
			cPortions.setVisibility(View.VISIBLE);
		} else {
			cPortions.setVisibility(View.GONE);
		}
		
		// Ingredients and making steps are required and rendered as HTML.
		tvProducts.setText(Html.fromHtml(data.getIngredients()));
		tvCook.setText(Html.fromHtml(data.getMaking()));
		
		
		// A missing subtitle is cleared to an empty string instead of keeping the previous
		// recipe's text.
		if (data.getSubtitle() != null) {
			tvSubtitle.setText(data.getSubtitle());
			tvSubtitle.invalidate();
			titleContainer.invalidate();
		} else
			tvSubtitle.setText("");
		// A random recipe replaces the one before, so what it lacks is cleared or hidden.
		if (data.getNotes() != null) {
			tvNotes.setVisibility(View.VISIBLE);
			lbNotes.setVisibility(View.VISIBLE);
			tvNotes.setText(Html.fromHtml(data.getNotes()));
		} else {
			tvNotes.setVisibility(View.GONE);
			lbNotes.setVisibility(View.GONE);
		}

		// This call only ever sets the flag to true. It becomes false through the initial value, a
		// random reload or removal in setFavourite.
		if (checkRecipeExists())
			isFavourite = true;
		
		isLoading = false;

		// Guarded so that a dialog already dismissed or never shown is left alone.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		
		// A random reload hides this container, and this line shows it again.
		recipeContainer.setVisibility(View.VISIBLE);
		
		// The photo URL must not be null. "no_image" or disabled images show the placeholder, and
		// anything else goes to setPhoto as a "recipe" image.
		if (!data.getPhotoURL().equals("no_image") && showImages) {
			setPhoto(data.getPhotoURL(), "recipe", false);
		} else {
			ivPhoto.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.placeholder, null));
		}
		// Web loads end in a callback, so the star is refreshed here. onCreateOptionsMenu also
		// refreshes it when the menu is built.
		if (source.equals("web"))
			toggleFavouriteIcon();
		
		App app = ((App) getApplication());		
		// A random recipe reloads into the same screen, so the footer is added once.
		if (app.ad_footer && findViewById(R.id.adFooter) == null) {
			//Add ad footer AdMob
			ViewGroup v = (ViewGroup)findViewById(R.id.infoContainer);
			LayoutInflater inflater = LayoutInflater.from(this);
			v.addView(inflater.inflate(R.layout.ad_300, v, false));			
		}
	}

	/**
	 * Does nothing until the menu exists. It treats the item at index 2 of the inflated menu as
	 * the favourite action in both menu layouts.
	 */
	public void toggleFavouriteIcon() {
		if (menu != null) {
			if (menu.getItem(2) != null) {
				if (isFavourite)
					menu.getItem(2).setIcon(R.drawable.ic_menu_star_full);			
				else
					menu.getItem(2).setIcon(R.drawable.ic_menu_star);			
			}
		}
	}
	
	/**
	 * Delegates directly to setFavourite with no extra checks.
	 */
	public void trySetFavourite() {
		setFavourite();
	}
	
	public void setFavourite() {
		// Taps during a load, or after one that failed, are ignored, because dataSet is not ready.
		if (!isLoading && dataSet != null) {
			
			recipeTable db = new recipeTable(this);
			
			Intent intent = new Intent("ai.mobile.recipes.REFRESH_FAVOURITES");
			
			Log.i(App.TAG, "setting favourite");
			
			// Adding stamps the recipe with the current date in month.day.year form before the row
			// is written, and sends the broadcast after the write.
			if (!isFavourite) {
				SimpleDateFormat df = new SimpleDateFormat("MM.dd.yyyy");
				
				dataSet.setDate(df.format(new Date()));
				
				db.open();
				db.addRecipe(dataSet);
				db.close();
				
				sendBroadcast(intent);
				
				isFavourite = true;
				Toast.makeText(getApplicationContext(), getString(R.string.fav_added), Toast.LENGTH_LONG).show();
				
			} else {
				db.open();
				
				// Removal deletes the photo and thumbnail named by the stored row, from the private
				// files directory that saveFile writes to, then the row itself by its local _id.
				Cursor cursor = db.getRecipeBySiteID(dataSet.getID());
				// The row is removed, and the state flipped, only when a stored row is found for
				// this site id.
				if (cursor != null) {
					String filename = cursor.getString(cursor.getColumnIndex(recipeTable.KEY_PHOTO));				
					// Each image path is the private files directory, then the directory string
					// resource, then the stored photo filename. The delete results are not
					// checked.
					File imgFile = new File(getApplicationContext().getFilesDir(), getResources().getString(R.string.directory_img) + filename);					
					imgFile.delete();
					File thumbFile = new File(getApplicationContext().getFilesDir(), getResources().getString(R.string.directory_thumb) + filename);					
					thumbFile.delete();
					
	                db.deleteRecipe(cursor.getInt(cursor.getColumnIndex(recipeTable.KEY_ROWID)));
					cursor.close();
					db.close();
					
					Log.i(App.TAG, "Record deleted");
					
					sendBroadcast(intent);
					
					isFavourite = false;
					Toast.makeText(getApplicationContext(), getString(R.string.fav_removed), Toast.LENGTH_LONG).show();
				}
			}

			toggleFavouriteIcon();
		}
	}	
	
	/**
	 * Requires dataSet to be set, and opens and closes its own database handle for this single
	 * query.
	 */
	private boolean checkRecipeExists() {
		Boolean exists = new Boolean(false);
		
		recipeTable db = new recipeTable(this);
		
		db.open();
		exists = db.getRecipeExists(dataSet.getID());
		db.close();
		
		return exists;
	}

	/**
	 * Images are written only when external storage is mounted for writing. In the read-only state
	 * and every other state nothing is saved and no error is shown.
	 */
	@Override
	protected void saveToSDCard(Bitmap bitmapImage, String fileName, String subDirectory) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media	
			saveFile(bitmapImage, fileName, subDirectory);	       	    
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // We can only read the media	    	
		} else {
		    // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write	    	
		}		
	}

	/**
	 * Chooses the image directory from subDirectory: "photo" and "thumb" map to the string
	 * resources, and any other value leaves the directory empty, which means the files directory
	 * itself.
	 */
	private void saveFile(Bitmap bitmapImage, String fileName, String subDirectory) {
		String directory = "";
		if (subDirectory.equals("photo"))
			directory = getResources().getString(R.string.directory_img);
		else if (subDirectory.equals("thumb"))
			directory = getResources().getString(R.string.directory_thumb);
		
	    ContentValues values = new ContentValues();

        File path = new File(getApplicationContext().getFilesDir().getPath(), directory);
        path.mkdirs();
        // An empty .nomedia file marks the directory so that media scanners skip it. A failure to
        // write it is only printed.
        File f = new File(path,fileHider);
        try {
			OutputStream os = new FileOutputStream(f);
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	    // The image is inserted as a MediaStore row whose DATA column points at the target path,
	    // and the bitmap is then written as JPEG at quality 80 through the returned uri.
	    values.put(MediaStore.Images.Media.DATA, new File(path,fileName).toString());
	    values.put(MediaStore.Images.Media.TITLE, fileName); 
	    values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
	    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");	   
	    
	    Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	    try {
	      OutputStream outStream = getContentResolver().openOutputStream(uri);
	      bitmapImage.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
	      outStream.flush();
	      outStream.close();
	 
	    } catch (IOException e) {
	      Log.v("ExternalStorage", "Error writing " , e);
	    } catch (Exception e) {
			e.printStackTrace();
		}    
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.menu = menu;
		if (id.equals("rand"))
			getMenuInflater().inflate(R.menu.menu_recipe_rand, menu);
		else
			getMenuInflater().inflate(R.menu.menu_recipe, menu);
		
		toggleFavouriteIcon();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_new_rand:
				// Ignored while a load is running. Otherwise the screen is reset to a blank,
				// unstarred state and the same id is fetched again.
				if (!isLoading) {
					ivPhoto.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.placeholder, null));
					recipeContainer.setVisibility(View.GONE);
					menu.getItem(2).setIcon(R.drawable.ic_menu_star);
					isFavourite = false;
					getItemData(id);
				}
				break;
			case R.id.action_keep_screen_on:
				// Toggles the window's keep-screen-on flag and swaps the icon to match the new
				// state.
				if (!keepScreenOn) {
					menu.findItem(R.id.action_keep_screen_on).setIcon(R.drawable.brightness);
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					keepScreenOn = true;
				} else {
					menu.findItem(R.id.action_keep_screen_on).setIcon(R.drawable.brightness_off);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					keepScreenOn = false;
				}
				break;
			case R.id.action_set_fav:
				trySetFavourite();
				break;
			case R.id.action_share:
				// Nothing is shared before a recipe has loaded.
				if (dataSet != null)
					share(dataSet.getTitle(), Integer.toString(dataSet.getID()));
				break;
			default:
				break;
		}
		// The super result is returned after every case, including the ones handled here.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Sends a plain-text share intent whose subject is the title and whose text is a web address
	 * built from the recipe id, and lets the user pick the target app from a chooser.
	 */
	private void share(String title, String id) {
	    Intent share = new Intent(Intent.ACTION_SEND);
	    share.setType("text/plain");
	    share.putExtra(Intent.EXTRA_SUBJECT, title);
	    String shareText = "http://www.cooking-site.example/recipes/alphabet_list/index.php?id=" + id;
	    share.putExtra(Intent.EXTRA_TEXT, shareText);	    
	    startActivity(Intent.createChooser(share, getString(R.string.share_with)));
	}
}
