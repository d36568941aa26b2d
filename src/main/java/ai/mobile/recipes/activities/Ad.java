/*
 * Shows a full-screen popup with no title or action bar. It records when it was shown under
 * "lastShown" in default shared preferences. It closes itself when a countdown of
 * app.ad_popup_time milliseconds runs out, updating a text label every second.
 */
package ai.mobile.recipes.activities;

import ai.mobile.recipes.App;
import ai.mobile.recipes.R;
import ai.mobile.recipes.activities.base.TrackedActivity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.TextView;

import java.util.Date;

public class Ad extends TrackedActivity {
	
	private Activity _ad;
	private SharedPreferences sharedPrefs;
	private TextView txt;
	private App app;
	private CountDownTimer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// screenName is set before super.onCreate, so it is already in place when
		// TrackedActivity's onCreate runs.
		screenName = "PopupAd";
		
		super.onCreate(savedInstanceState);
		
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        
        if( this.getSupportActionBar() != null )
        	this.getSupportActionBar().hide();
            
		setContentView(R.layout.ad_720);

		txt = (TextView) findViewById(R.id.txCountdown);
		
		app = (App)this.getApplication();
		
		_ad = this;
		
		Date date = new Date( System.currentTimeMillis() );
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences( this );

		// Stores the current time in epoch milliseconds; apply writes it asynchronously.
		sharedPrefs.edit().putLong("lastShown", date.getTime()).apply();
		
		startTimer();

	}

	private void startTimer() {
		
		timer = new CountDownTimer(app.ad_popup_time, 1000) {
			
		     public void onTick(long millisUntilFinished) {
		         // Whole seconds left come from integer division, so 4200 ms left displays 4.
		         txt.setText( "Затваря се след " + ( millisUntilFinished / 1000 ) + " сек." );
		     }

		     public void onFinish() {
		         _ad.finish();
		     }
			  
		}.start();
		
	}
	
	@Override
	protected void onDestroy() {
		// A popup destroyed before its countdown ends, as on rotation, lets go of its timer.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * The back key is ignored, so the popup stays until the countdown finishes.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
}
