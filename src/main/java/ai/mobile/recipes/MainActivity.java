/*
 * Hosts the app's main screen: a four-page ViewPager holding the home, library, favourites and
 * tools fragments, plus click handlers that open recipe, browsing, tool and ad screens. onCreate
 * may show a splash screen, asks RestClient for a poll and an update check, builds the pager,
 * publishes the static instance and starts the notification registration service. A broadcast
 * receiver for the SWITCH_TAB action is registered from onStart or onResume and removed in
 * onDestroy, letting a broadcast with an int "tab" extra move the pager. The pager position and
 * the action bar title are kept in step by both the page listener and the go* methods.
 */
package ai.mobile.recipes;

import ai.mobile.recipes.REST.RestClient;
import ai.mobile.recipes.REST.handlers.PollHandler;
import ai.mobile.recipes.REST.handlers.VersionCheckHandler;
import ai.mobile.recipes.activities.Ad;
import ai.mobile.recipes.activities.SplashScreen;
import ai.mobile.recipes.activities.base.TopLevelActivity;
import ai.mobile.recipes.activities.browse.browseProducts;
import ai.mobile.recipes.activities.categoriesRecipes;
import ai.mobile.recipes.activities.tools.Thermometer;
import ai.mobile.recipes.activities.tools.Timer;
import ai.mobile.recipes.activities.tools.Volume;
import ai.mobile.recipes.activities.tools.Weight;
import ai.mobile.recipes.activities.view.viewRecipe;
import ai.mobile.recipes.fragments.Favs;
import ai.mobile.recipes.fragments.Home;
import ai.mobile.recipes.fragments.Library;
import ai.mobile.recipes.fragments.Tools;
import ai.mobile.recipes.notifications.services.RegistrationIntentService;
import ai.mobile.recipes.utils.Util;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Date;
import java.util.Map;

public class MainActivity extends TopLevelActivity {
	private static final String TAG = "MainActivity";
    SectionsPagerAdapter mSectionsPagerAdapter;
    Menu menu;
    ViewPager mViewPager;
    BroadcastReceiver tabReceiver;
	private SharedPreferences sharedPrefs;
	/**
	 * Static handle to the live instance for other code; it is null before onCreate finishes and
	 * after onDestroy of the instance it points to.
	 */
	public static MainActivity mainActivity;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final int FIREBASE_CACHE_EXPIRATION = 0;
	/**
	 * True exactly while tabReceiver is registered; setReceiver reads it to avoid a second
	 * registration and to unregister only a receiver that was registered.
	 */
	private boolean tabReceiverSet = false;

	/**
	 * Registered as a field initializer so the launcher exists before the activity starts, which
	 * registerForActivityResult requires.
	 */
	private ActivityResultLauncher<String[]> permissionRequest = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
		@Override
		public void onActivityResult(Map<String, Boolean> o) {
			// Permission is treated as granted only if every entry in the result map is true; an
			// empty map leaves granted true and shows no toast. A grant does not open the timer
			// here, so the user taps the timer again after granting.
			boolean granted = true;
			for (Map.Entry<String, Boolean> e : o.entrySet()) {
				if (!e.getValue()) {
					granted = false;
				}
			}
			if (!granted) {
				Toast.makeText(getApplicationContext(), "Permissions not granted", Toast.LENGTH_LONG).show();
			}
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and screenName are set before super.onCreate, so both are already in place
		// when the base class's onCreate runs.
		setContentView(R.layout.activity_main);
		screenName = getString(R.string.action_home);
		super.onCreate(savedInstanceState);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The splash screen is shown unless the user turned off "setting_splash"; a missing
		// preference counts as on.
		if (sharedPrefs.getBoolean("setting_splash", true)) {
    		Intent splashScreen = new Intent(getApplicationContext(), SplashScreen.class);
    		startActivityForResult(splashScreen, 1);
    	}
		if (sharedPrefs.getBoolean("setting_polls", true)) {
			// The poll request is skipped when "setting_polls" is off; RestClient also skips it
			// silently when offline.
			RestClient.getPoll(getApplicationContext(), new PollHandler(this));
		}
		// The update check is requested on every create regardless of preferences, but only goes
		// out when the device is online.
		RestClient.getUpdates(getApplicationContext(), new VersionCheckHandler(this));
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {
				// Called after both swipes and setCurrentItem changes, so the title follows the
				// visible page.
				getSupportActionBar().setTitle(getPageTitle(position));
			}
        	// Position 0 maps to the app name here, while the adapter's own tab title for page 0
        	// is the home label; positions outside 0 to 3 give null.
        	public CharSequence getPageTitle(int position) {
        		switch (position) {
        			case 0:
						return getString(R.string.app_name);
        			case 1:
        				return getString(R.string.action_library);
        			case 2:
        				return getString(R.string.action_favs);
        			case 3:
        				return getString(R.string.action_tools);
        		}
        		return null;
        	}
        });
		// The static reference is published only once the pager is ready, and cleared in onDestroy.
		mainActivity = this;
		registerWithNotificationHubs();
	}

	@Override
	protected void onStart() {
		// Registration happens before the base onStart; a second call from onResume is a no-op
		// because of tabReceiverSet.
		setReceiver(1);
		super.onStart();
	}
	/**
	 * Supplies the four fragments by position; FragmentPagerAdapter keeps created fragments in the
	 * fragment manager, so getItem runs only when a page's fragment does not exist yet.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
	            case 0:
	                // Each fragment gets its one-based section number, for example page 2
	                // (favourites) gets 3.
	                return Home.newInstance(position + 1);
	            case 1:
	            	return Library.newInstance(position + 1);
	            case 2:
	            	return Favs.newInstance(position + 1);
	            case 3:
	                return Tools.newInstance(position + 1);
            }
            return null;
        }

        @Override
        public int getCount() {
            // Fixes the pager at four pages, so getItem and getPageTitle are only asked for
            // positions 0 to 3 and their null fallbacks are not reached.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
        	switch (position) {
        		case 0:
        			return getString(R.string.action_home);
        		case 1:
        			return getString(R.string.action_library);
        		case 2:
        			return getString(R.string.action_favs);
        		case 3:
        			return getString(R.string.action_tools);
        	}
        	return null;
        }
    }
	
	@Override
	protected void onResume() {
		setReceiver(1);
		fetchFirebase();
		// The popup ad shows when it is on and its interval has passed since it last showed.
		App app = (App) getApplication();
		// The interval is compared with a difference of System.currentTimeMillis values, so
		// ad_popup_interval is in milliseconds.
		if (app.ad_popup && checkAdDisplayInterval(app.ad_popup_interval)) {
			goAd();
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Unregistered only here, so a tab switch asked for by a screen in front still arrives.
		setReceiver(0);
		// Clears the handle only if it still refers to this instance, so a newer MainActivity that
		// was created first keeps its reference.
		if (mainActivity == this) mainActivity = null;
		super.onDestroy();
	}
	
	/**
	 * The View overloads let these methods serve as click handlers; the view itself is ignored and
	 * the work is done by the no-argument overrides.
	 */
	public void goHome(View view) {
		goHome();
	}
	@Override
	protected void goHome() {
		getSupportActionBar().setTitle(R.string.app_name);
		// setCurrentItem fires onPageSelected only when the page changes, so the title is set here
		// too for when the pager already shows this page.
		mViewPager.setCurrentItem(0);
	}
	public void goLibrary(View view) {
		goLibrary();
	}
	@Override
	protected void goLibrary() {
		getSupportActionBar().setTitle(R.string.action_library);
		mViewPager.setCurrentItem(1);
	}
	public void goFavs(View view) {
		goFavs();
	}
	@Override
	protected void goFavs() {
		getSupportActionBar().setTitle(R.string.action_favs);
		mViewPager.setCurrentItem(2);
	}
	public void goTools(View view) {
		goTools();
	}
	@Override
	protected void goTools() {
		getSupportActionBar().setTitle(R.string.action_tools);
		mViewPager.setCurrentItem(3);
	}
	public void goLatest(View view) {
		Intent intent = new Intent(getApplicationContext(), viewRecipe.class);
		// The recipe screen is told to load from the web, with "latest" or "rand" in place of a
		// real recipe id.
		intent.putExtra("source", "web");
		intent.putExtra("recipe_id", "latest");
		startActivity(intent);
	}
	public void goRand(View view) {
		Intent intent = new Intent(getApplicationContext(), viewRecipe.class);
		intent.putExtra("source", "web");
		intent.putExtra("recipe_id", "rand");
		startActivity(intent);
	}
	public void goBrowseRecipes(View view) {
		Intent intent = new Intent(getApplicationContext(), categoriesRecipes.class);
		startActivity(intent);
	}
	public void goBrowseAlphabet(View view) {
		Intent intent = new Intent(getApplicationContext(), browseProducts.class);
		// The clicked view's tag becomes the browse type; a view without a tag makes toString
		// throw a NullPointerException.
		intent.putExtra("type", view.getTag().toString());
		startActivity(intent);
	}
	public void goToolsThermo(View view) {
		Intent tools = new Intent(getApplicationContext(), Thermometer.class);
		startActivity(tools);
	}
	public void goToolsWeight(View view) {
		Intent tools = new Intent(getApplicationContext(), Weight.class);
		startActivity(tools);
	}
	public void goToolsVolume(View view) {
		Intent tools = new Intent(getApplicationContext(), Volume.class);
		startActivity(tools);
	}
	public void goToolsTimer(View view) {
		// From Android 13 on, the timer needs the notification permission
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			// Without the permission, a dialog explains why and asks for it; the timer opens only
			// when the permission is already held or the device runs below Android 13.
			if (!Util.checkSelfPermissionList(this,new String[]{Manifest.permission.POST_NOTIFICATIONS})) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.permissions);
				builder.setMessage(R.string.notifications_rationale);
				builder.setCancelable(true);
				builder.setPositiveButton("OK", (dialog, which) -> {
					// Tapping OK starts the system permission request; cancelling the dialog
					// leaves the timer closed.
					permissionRequest.launch(new String[]{Manifest.permission.POST_NOTIFICATIONS});
				});
				builder.show();
			} else {
				Intent tools = new Intent(getApplicationContext(), Timer.class);
				startActivity(tools);
			}
		} else {
			Intent tools = new Intent(getApplicationContext(), Timer.class);
			startActivity(tools);
		}
	}

	/**
	 * Public so callers outside the activity can start the ad screen; onResume calls it once the
	 * interval check passes.
	 */
	public void goAd() {
		Intent ad = new Intent(getApplicationContext(), Ad.class);
		startActivity(ad);
	}
	
	public void removeFavourite(View v) {
		// Only logs the clicked view's tag; a view without a tag throws a NullPointerException
		// here.
		Log.i(App.TAG,v.getTag().toString());
	}
	/**
	 * State 1 registers the tab receiver and state 0 unregisters it; any other value does nothing.
	 */
	private void setReceiver(int state) {
	switch (state) {
			case 1:
				// The registered receiver is kept, so that onDestroy unregisters that one.
				if (tabReceiverSet) break;
				tabReceiver = new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {
						// A broadcast without extras throws a NullPointerException here; extras
						// without a "tab" key give 0, which selects Home, and values other than 0
						// to 3 are ignored.
						int tabTarget = intent.getExtras().getInt("tab");
						switch (tabTarget) {
							case 0:
								// A throwaway View only satisfies the click-handler signature,
								// since the handlers ignore it.
								goHome(new View(getBaseContext()));
								break;
							case 1:
								goLibrary(new View(getBaseContext()));
								break;
							case 2:
								goFavs(new View(getBaseContext()));
								break;
							case 3:
								goTools(new View(getBaseContext()));
								break;
						}
					}
				};
				if (!tabReceiverSet) {
					// From Android O the flags overload marks the receiver as not exported, so
					// only broadcasts from this app reach it; older versions register it without
					// that restriction.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
						registerReceiver(tabReceiver, new IntentFilter("ai.mobile.recipes.SWITCH_TAB"),RECEIVER_NOT_EXPORTED);
					} else {
						registerReceiver(tabReceiver, new IntentFilter("ai.mobile.recipes.SWITCH_TAB"));
					}
					tabReceiverSet = true;
				}
				break;
			case 0:
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered; the error is logged and destruction continues.
				try {
					if (tabReceiverSet) {
						unregisterReceiver(tabReceiver);
						tabReceiverSet = false;		
					}
				} catch (IllegalArgumentException e) {
					Log.i("Unregister error",e.toString());
				}
				break;
		}
	}

	private Boolean checkAdDisplayInterval(long interval) {
		// A missing "lastShown" reads as 0, so the elapsed time is the whole epoch time and any
		// normal interval has passed. With lastShown 1,000,000, now 1,600,000 and an interval of
		// 600,000, the duration 600,000 meets the interval and the result is true.
		Date adTime = new Date(sharedPrefs.getLong("lastShown", 0));
 		Date now = new Date(System.currentTimeMillis());
 		long duration = now.getTime() - adTime.getTime(); 
		if (duration >= interval) {  
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		// Back on any other tab returns to Home first; only on Home does it take the default back
		// behaviour.
		if (mViewPager.getCurrentItem() == 0) {
			super.onBackPressed();
		} else {
			mViewPager.setCurrentItem(0);
		}
	}
	private void fetchFirebase() {
	}

	private boolean checkPlayServices() {
			return true;
	}

	private void setupFirebase() {
	}

	private void setupAds() {
	}

	public void registerWithNotificationHubs() {
		// Starts the registration service with no extras; the service works on its own from here.
		Intent intent = new Intent(this, RegistrationIntentService.class);
		startService(intent);
	}
	public void ToastNotify(final String notificationMessage) {
		// Posted to the UI thread so it can be called from background threads, since toasts must
		// be shown from the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.this, notificationMessage, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is read; a grant opens the timer, while a refusal or an empty
		// result (a cancelled request) shows the rationale text as a toast.
		if ((grantResults.length > 0) && (grantResults[0]) == PackageManager.PERMISSION_GRANTED) {
			Intent tools = new Intent(getApplicationContext(), Timer.class);
			startActivity(tools);
		} else {
			Toast.makeText(this, R.string.notifications_rationale, Toast.LENGTH_LONG).show();
		}
	}
}
