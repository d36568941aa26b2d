/*
 * Shows one image, taken from the photo extra, with its title from the title extra. A progress bar
 * stays visible while the shared image loader fetches the picture. The launching intent must carry
 * an extras bundle.
 */
package ai.mobile.recipes.activities;

import ai.mobile.recipes.R;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class Lightbox extends Activity {
    private String title, photo;
    public ProgressBar pbImage;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
        
    	// The window width is set to fill the screen before super.onCreate and setContentView run.
    	getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;

    	super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_lightbox);
        
        // getExtras() must be non-null; a missing key yields a null title or photo.
        title = getIntent().getExtras().getString("title");
        photo = getIntent().getExtras().getString("photo");
        
        ImageView ivImage = (ImageView) findViewById(R.id.lightboxImage);
        TextView txTitle = (TextView) findViewById(R.id.lightboxTitle);
        pbImage = (ProgressBar) findViewById(R.id.progressImageLightBox);
        
        txTitle.setText(title);
        // The progress bar appears when loading starts and hides on completion, failure or
        // cancellation, so it never stays up after a load ends.
        ImageLoader.getInstance().displayImage(photo, ivImage, new ImageLoadingListener() {
        	  @Override
        	  public void onLoadingStarted(String imageUri, View view) {
        		    pbImage.setVisibility(View.VISIBLE);
        	  }

        	  @Override
        	  public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        		    pbImage.setVisibility(View.GONE);
        	  }

        	  @Override
        	  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        		    pbImage.setVisibility(View.GONE);
        	  }

        	  @Override
        	  public void onLoadingCancelled(String imageUri, View view) {
        		    pbImage.setVisibility(View.GONE);
        	  }
        });
	}

    /**
     * Takes a View so that it matches the signature an android:onClick layout attribute requires;
     * it closes the lightbox.
     */
    public void finishActivity(View v) {
    	
        finish();
   
    }
}
