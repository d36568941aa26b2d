/*
 * Loads splash.png from the app's assets through the shared image loader and fades it in once it
 * has loaded. Separately, a java.util.Timer closes the screen after three seconds, whether or not
 * the image loaded.
 */
package ai.mobile.recipes.activities;

import ai.mobile.recipes.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows splash.png from assets, then returns RESULT_OK and closes after 3 seconds.
 */
public class SplashScreen extends Activity {

	public ImageView iv;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
	
		super.onCreate( savedInstanceState );
		
        setContentView( R.layout.splash );
		
        // locate ImageView from layout
        iv = (ImageView) findViewById( R.id.splashScreen );
        
        // CENTER_CROP fills the view by cropping the image rather than leaving empty bars.
        iv.setScaleType( ImageView.ScaleType.CENTER_CROP );

        // A 1 ms fade from full to zero alpha runs at once, before the image arrives; the 500 ms
        // fade-in on load completion then brings it back up.
        AlphaAnimation fadeOutAnimation = new AlphaAnimation( 1f, 0f );
	    fadeOutAnimation.setDuration( 1 );
	    iv.startAnimation( fadeOutAnimation );
        
	    ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
	    // Caches in memory and on disk, and decodes with power-of-two downsampling.
	    DisplayImageOptions options = new DisplayImageOptions.Builder()
	    		.cacheInMemory( true )
	    		.cacheOnDisk( true )
	    		.imageScaleType( ImageScaleType.IN_SAMPLE_POWER_OF_2 )
	    		.build();

	    imageLoader.displayImage( "assets://" + "splash.png", iv, options,
	            new ImageLoadingListener() {
	                @Override
	                public void onLoadingStarted(String imageUri, View view) {
	                }

	                @Override
	                public void onLoadingFailed(String imageUri, View view,
	                        FailReason failReason) {
	                }

	                @Override
	                public void onLoadingComplete(String imageUri, View view,
	                        Bitmap loadedImage) {
	                	// Only a completed load starts the fade-in. Failed or cancelled loads do
	                	// nothing here, and the timer still closes the screen.
	                	AlphaAnimation fadeImageAnimation = new AlphaAnimation(0, 1);
	            	    fadeImageAnimation.setDuration(500);
	            	    iv.startAnimation(fadeImageAnimation);
	                }

	                @Override
	                public void onLoadingCancelled(String imageUri, View view) {
	                }
	            });

		// Timer runs its task on its own background thread, so setResult and finish are called
		// from that thread.
		final Timer splashTimer = new Timer();
		
		// Задаваме Task, който се изпълнява след 3 сек., спира таймера и затваря екрана
		splashTimer.schedule( new TimerTask() {
			
			public void run() {
				// The task is scheduled with a 3000 ms delay and a 3000 ms period. Cancelling the
				// timer on the first run stops any repeat, so the result is set and the screen
				// finishes once.
				splashTimer.cancel();
				Intent intent = new Intent();
				SplashScreen.this.setResult( RESULT_OK, intent );
				SplashScreen.this.finish();
			}
			
		}, 3000, 3000 );

	}

}
