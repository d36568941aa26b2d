/*
 * Base screen for showing one item: onCreate runs fixed hooks in order, which subclasses fill in.
 * The order is content view, image options, preferences, parameters, title and views, and last the
 * data is loaded for the id field. The photo is fetched by URL through the shared image loader
 * with a progress bar, or replaced by a placeholder, and a tap can open it in a lightbox. The text
 * size of every view in textViews changes either by menu buttons in 2 px steps or by a two-finger
 * pinch as a ratio. Both write the size and its source to shared preferences, which setupTextSizes
 * reads back.
 */
package ai.mobile.recipes.activities.base;

import ai.mobile.recipes.App;
import ai.mobile.recipes.R;
import ai.mobile.recipes.activities.About;
import ai.mobile.recipes.activities.Lightbox;
import ai.mobile.recipes.activities.SettingsActivity;
import ai.mobile.recipes.objects.productData;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * This is the base class for viewing items such as "Recipe" and "Product"
 */
public class ViewerActivity extends TrackedActivity
{
      protected productData dataSet;
      protected ImageView ivPhoto;
      protected ProgressBar pbImage;
      protected String id;
      protected String title;
      protected String imageURL;
      protected Menu menu;
      protected Boolean showImages;
      protected SharedPreferences sharedPrefs;
      protected ProgressDialog progressDialog;
      /**
       * Views whose text size is changed together; the size buttons read the first view's size, so
       * this must hold at least one view before they are used.
       */
      protected ArrayList<TextView> textViews;

      /* touch scaling */
      protected static final float STEP = 200;
      /**
       * Finger spread in pixels and the ratio at the moment the second finger lands; later moves
       * in the same pinch scale from these.
       */
      protected int mBaseDist;
      protected float mBaseRatio;
      /**
       * Current pinch scale, added to fontsize as sp; it starts at 1, so a pinch with no movement
       * yet gives 13 + 1 = 14 sp.
       */
      protected float mRatio = 1.0f;
      protected float fontsize = 13;

      protected SharedPreferences settings;
      protected Boolean isLoading = false;
      protected DisplayImageOptions options;

      @Override
      protected void onCreate(Bundle savedInstanceState)
      {
            super.onCreate(savedInstanceState);
            
            // set up the content view
            setupContentView();

            // Built once per activity: images are kept in memory and on disk and decoded at a
            // power-of-two sample size.
            options = new DisplayImageOptions.Builder()
                  .cacheInMemory(true)
                  .cacheOnDisk(true)
                  .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                  .build();

            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Defaults to true, so images load unless the setting is turned off; setPhoto and
            // viewLightbox both check it.
            showImages = sharedPrefs.getBoolean("setting_download_images", true);

            // get parcels
            handleParameters();

            // set the screen title
            setScreenTitle();

            // getItemData is called last with the id field as it stands, so any assignment to id
            // must happen in an earlier hook.
            setupViews();

            // get the data
            getItemData(id);
      }
      
      /**
       * Set up the content view for this activity
       */
      protected void setupContentView()
      {       
      }
      
      /**
       * Handle the data passed in to this view
       */
      protected void handleParameters() {
      }

      /**
       * Handle the setup of views
       */
      protected void setupViews()
      {       
      }

      /**
       * Set the screen title
       */
      protected void setScreenTitle() {}

      /**
       * Set the photo if one exists, and if the preference
       * 'setting_download_images' is checked<br>
       * Otherwise show the placeholder image
       * 
       * @param photo
       *            - the filename or URL of the photo to locate
       * @param type
       *            - what this is a photo of (recipe, product, ...)
       * @param download
       *            - whether to store the loaded image locally (T) or not (F)
       */
      protected void setPhoto(final String photo, final String type,
            final Boolean download)
      {
            // The literal no_image or a disabled image setting both lead to the placeholder, and
            // imageURL then keeps its previous value.
            if (!(photo.equals("no_image")) && showImages) {
                  // Recipe photos beginning with http are used as full URLs, and others are
                  // appended to the recipe base. Product URLs use the type as a folder: type
                  // spices and photo a.jpg give IMG_PRODUCT_URL + spices/a.jpg.
                  if (type.equals("recipe")) {
                        if (photo.startsWith("http"))
                              imageURL = photo;
                        else
                              imageURL = App.IMG_RECIPES_URL + photo;
                  }
                  else {
                        imageURL = App.IMG_PRODUCT_URL + type + "/" + photo;
                  }

                  // Loading is asynchronous. The listener shows the progress bar on start and
                  // hides it on failure, cancel or completion.
                  ImageLoader.getInstance().displayImage(imageURL, ivPhoto,
                        new ImageLoadingListener() {
                              @Override
                              public void onLoadingStarted(String imageUri, View view) {
                                    // show progress bar
                                    pbImage.setVisibility(View.VISIBLE);
                              }

                              @Override
                              public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
                                    // hide progress bar
                                    pbImage.setVisibility(View.GONE);
                              }

                              @Override
                              public void onLoadingComplete(String imageUri, View view,
                                    final Bitmap bitmap) {
                                    // hide progress bar
                                    pbImage.setVisibility(View.GONE);

                                    /*
                                     * If flagged, store the loaded image
                                     * (both photo and thumbnail versions)
                                     */
                                    if (download) {
                                          // The same full bitmap is passed for both the photo and
                                          // the thumbnail copy; saveToSDCard does nothing here, so
                                          // storing happens only where a subclass implements it.
                                          saveToSDCard(bitmap, photo, "photo");
                                          saveToSDCard(bitmap, photo, "thumb");
                                    }
                              }

                              @Override
                              public void onLoadingCancelled(String imageUri, View view) {
                                    // hide progress bar
                                    pbImage.setVisibility(View.GONE);
                              }
                        });
            }
            else {
                  ivPhoto.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.placeholder, null));
            }
      }

      /**
       * Save either the thumbnail or the photo to the SDCard
       * 
       * @param bitmap - the loaded image
       * @param photo  - the filename of the photo
       * @param type   - photo or thumb
       */
      protected void saveToSDCard(Bitmap bitmap, String photo, String type)
      {
      }

      /**
       * Show an retry dialog box
       * 
       * @param id - the item id
       */
      protected void showRetryDialog(final String id)
      {
            // Yes retries getItemData with the same id, and no finishes the screen through
            // stopActivity.
            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                  .setTitle(getString(R.string.error))
                  .setMessage(getString(R.string.error_timeout))
                  .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                              getItemData(id);
                        }
                  })
                  .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                              stopActivity();
                        }
                  }).show();
      }
      
      /**
       * Gets the data to display
       * 
       * @param id
       *            - the id of the record to display
       */
      protected void getItemData(final String id)
      {
      }

      public void increaseTextSize()
      {
            // getTextSize is in pixels and COMPLEX_UNIT_PX is used below, so this adds exactly 2
            // px. For example, 26 px becomes 28 px on every view, all taken from the first view's
            // size.
            float size = this.textViews.get(0).getTextSize() + 2;
            for (int idx = 0; idx < textViews.size(); idx++) {
                  this.textViews.get(idx).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }

            // Stored with source button, so setupTextSizes later applies textSize as an absolute
            // pixel size.
            SharedPreferences.Editor editor = this.sharedPrefs.edit();
            editor.putBoolean("textSizeChanges", true);
            editor.putString("textSizeChangesSrc", "button");
            editor.putFloat("textSize", size);
            editor.commit();
      }

      public void decreaseTextSize()
      {
            // Mirrors increaseTextSize with a 2 px smaller size, taken from the first view and
            // saved the same way.
            float size = textViews.get(0).getTextSize() - 2;
            for (int idx = 0; idx < textViews.size(); idx++) {
                  this.textViews.get(idx).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }

            SharedPreferences.Editor editor = this.sharedPrefs.edit();
            editor.putBoolean("textSizeChanges", true);
            editor.putString("textSizeChangesSrc", "button");
            editor.putFloat("textSize", size);
            editor.commit();
      }

      /**
       * Touch Event Handling for Zoom
       */
      @Override
      public boolean dispatchTouchEvent(final MotionEvent event)
      {
            // Only two-finger gestures scale the text; every event, scaled or not, is still passed
            // to super below so views get their touches.
            if (event.getPointerCount() == 2) {
                  int action = event.getAction();
                  int pureaction = action & MotionEvent.ACTION_MASK;
                  if (pureaction == MotionEvent.ACTION_POINTER_DOWN) {
                        // When the second finger goes down, the current spread and ratio become
                        // the base for this pinch.
                        mBaseDist = getDistance(event);
                        mBaseRatio = mRatio;
                  }
                  else {
                        // Every 200 px (STEP) of extra spread doubles the ratio. With base ratio
                        // 1, a spread 200 px wider gives delta 1, multi 2 and ratio 2, so the text
                        // becomes 15 sp. A spread 400 px narrower gives 0.25 and 13.25 sp. The
                        // result is clamped to 0.1..1024.
                        float delta = (getDistance(event) - mBaseDist) / STEP;
                        float multi = (float) Math.pow(2, delta);
                        mRatio = Math.min(1024.0f, Math.max(0.1f, mBaseRatio * multi));

                        // set values in array
                        for (int idx = 0; idx < textViews.size(); idx++) {
                              // setTextSize without a unit uses sp, so the size is fontsize plus
                              // the ratio, not fontsize times it.
                              this.textViews.get(idx).setTextSize(mRatio + fontsize);
                        }
                  }

                  // Saved on each two-finger event, including the pointer-down, with source touch
                  // so setupTextSizes adds fontsize back.
                  SharedPreferences.Editor editor = sharedPrefs.edit();
                  editor.putBoolean("textSizeChanges", true);
                  editor.putString("textSizeChangesSrc", "touch");
                  editor.putFloat("textSize", mRatio);
                  editor.commit();
            }

            return super.dispatchTouchEvent(event);
      }

      /**
       * Set the screen text size according to the settings
       */
      protected void setupTextSizes()
      {
            // The source defaults to button, and the stored size is only applied once a change has
            // been saved.
            String action = sharedPrefs.getString("textSizeChangesSrc", "button");

            if (sharedPrefs.getBoolean("textSizeChanges", false)) {
                  float size = sharedPrefs.getFloat("textSize", 12);
                  for (int idx = 0; idx < textViews.size(); idx++) {
                        // Button sizes were stored in pixels and are set as pixels. Touch sizes
                        // are ratios, so a stored 2 gives 13 + 2 = 15 sp.
                        if (action.equals("button")) {
                              this.textViews.get(idx).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    size);
                        }
                        else {
                              this.textViews.get(idx).setTextSize(fontsize + size);
                        }
                  }
            }
      }

      protected int getDistance(final MotionEvent event)
      {
            // The differences are truncated to whole pixels before squaring; dx 30 and dy 40 give
            // a distance of 50.
            int dx = (int) (event.getX(0) - event.getX(1));
            int dy = (int) (event.getY(0) - event.getY(1));
            return (int) (Math.sqrt(dx * dx + dy * dy));
      }

      /**
       * Pass details for a particular product in the picture lightbox
       */
      public void viewLightbox(View v)
      {
            // imageURL is only set by setPhoto when images are on, so with images off the tap does
            // nothing.
            if (showImages) {
                  Intent intent = new Intent(getApplicationContext(), Lightbox.class);
                  intent.putExtra("title", title);
                  intent.putExtra("photo", imageURL);
                  this.startActivity(intent);
            }
      }

      /*******************
       * ACTION BAR
       *******************/
      @Override
      public boolean onOptionsItemSelected(MenuItem item)
      {
            // The text size items act in place, while settings and about open new screens; every
            // id still returns the superclass result.
            switch (item.getItemId()) {
                  case R.id.action_incr_text:
                        increaseTextSize();
                        break;
                  case R.id.action_decr_text:
                        decreaseTextSize();
                        break;
                  case R.id.action_settings:
                        goSettings();
                        break;
                  case R.id.action_about:
                        goAbout();
                        break;
            }
            return super.onOptionsItemSelected(item);
      }

      /**
       * Go to the settings page
       */
      protected void goSettings()
      {
            Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(i);
      }

      /**
       * Goto the about page
       */
      protected void goAbout()
      {
            Intent i = new Intent(getApplicationContext(), About.class);
            startActivity(i);
      }

      /**
       * Stop this activity
       */
      public void stopActivity()
      {
            this.finish();
      }
}
