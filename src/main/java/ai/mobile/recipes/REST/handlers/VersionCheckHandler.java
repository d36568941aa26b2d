/*
 * Compares the installed app's version code with the version described in a server JSON response.
 * When the server's version is higher, it shows an update dialog that cannot be cancelled. The
 * Update button opens a store or download link chosen by which mobile services are available, and
 * finishes MainActivity on the store paths. The Cancel button finishes MainActivity when the
 * update is marked required, and otherwise just dismisses the dialog. Failed requests and parse
 * errors are only logged.
 */
package ai.mobile.recipes.REST.handlers;

import ai.mobile.recipes.App;
import ai.mobile.recipes.Constants;
import ai.mobile.recipes.MainActivity;
import ai.mobile.recipes.R;
import ai.mobile.recipes.utils.Util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckHandler extends TextHttpResponseHandler {

	Context context;
	AlertDialog dialog;
	
	public VersionCheckHandler( Context ctx ) {
		this.context = ctx;
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		Log.e( App.TAG, throwable.toString() );
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		
		JSONObject versionDesc; 

		try {
			
			versionDesc = new JSONObject( responseString );
			
			// This package's versionCode is compared with version_number: installed 41 against
			// live 42 shows the dialog, while 42 against 42 does not.
			int installedVerCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			// Every field is read before the comparison. A response missing any of them, such as
			// url_no_play_services, is logged as a JSON error and shows no dialog even when an
			// update exists.
			int liveVerCode = versionDesc.getInt("version_number");
			final String url = versionDesc.getString("url");
			final String url_no_gms = versionDesc.getString("url_no_play_services");
			final int required = versionDesc.getInt("required");
			
			if( installedVerCode < liveVerCode ) {

				// setCancelable(false) stops the back key or an outside tap from closing the
				// dialog, so one of the two buttons must be used.
				dialog = new AlertDialog.Builder( context )
							.setCancelable( false )
							.setTitle( context.getString( R.string.new_version) + ": " + versionDesc.getString("version_name") )
							.setMessage("Ново в тази версия: \n\n" + versionDesc.getString("features") )
							.setPositiveButton( context.getString( R.string.update ), new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int id) {
			                    	
			                    	// With Google Play services present, the server's url is
			                    	// opened. If no app can handle it, the url_no_play_services
			                    	// link is used instead. MainActivity finishes either way.
			                    	if( Util.isGmsAvailable( context ) ) {
		
			                    		try {
			                    			
			                    			context.startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ));
			                    			trackAnalytics( Constants.TRACK_CATEGORY_UI, Constants.TRACK_ACTION_UPDATE, Constants.TRACK_LABEL_UPDATE, 1L );
			                    			
			                    		} catch ( ActivityNotFoundException anfe ) {
			                    			
			                    			context.startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse( url_no_gms ) ));
			                    			trackAnalytics( Constants.TRACK_CATEGORY_UI, Constants.TRACK_ACTION_UPDATE, Constants.TRACK_LABEL_UPDATE_NO_GMS, 1L );
			                    			
			                    		}
			                    		
			                    		((MainActivity) context).finish();
			                    	
			                    	} else {
			                    		
			                    		// Without Google services but with the other service check
			                    		// passing, an appmarket store link for this package is
			                    		// tried first, falling back to url_no_play_services.
			                    		// MainActivity then finishes.
			                    		if( Util.isHmsAvailable( context ) ) {

				                    		try {

				                    			context.startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse( "appmarket://details?id=ai.mobile.recipes" ) ));
				                    			
				                    		} catch ( ActivityNotFoundException anfe ) {
				                    			
				                    			context.startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse( url_no_gms ) ));
				                    			
				                    		}
				                    		
				                    		((MainActivity) context).finish();
			                    			
			                    		} else {
			                    			
			                    			// With neither service available, only the
			                    			// url_no_play_services link opens, and MainActivity
			                    			// keeps running.
			                    			context.startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse( url_no_gms ) ));

			                    		}
			                    	
			                    	}
			                    	
			                    }
			                })
		                    .setNegativeButton( context.getString( R.string.cancel ), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									trackAnalytics( Constants.TRACK_CATEGORY_UI, Constants.TRACK_ACTION_UPDATE, Constants.TRACK_LABEL_UPDATE_DISMISS, 1L );
								
									// A required value of 1 makes declining the update close
									// MainActivity; any other value just closes the dialog.
									if( required == 1 ) {
										
										((MainActivity)context).finish();
									
									} else {
										
										dialog.dismiss();
									
									}
								}
		                    } )
		                    .show();

			}
			
		} catch (JSONException e) {
			
			// Parse errors and a package name that cannot be found are logged, and no dialog
			// appears.
			Log.e( App.TAG, e.getMessage().toString() );
			
		} catch (PackageManager.NameNotFoundException e) {
			
			Log.e( App.TAG, e.getMessage().toString() );
			
		}
	
	}

	public void goSettings() {
		
		// Requires context to be a MainActivity, and dialog to have been created by onSuccess.
		MainActivity mainA = (MainActivity)context;
    	dialog.dismiss();
    	mainA.goSettings();
		
	}
	
	public void trackAnalytics( String category, String action, String label, long value ) {
	    	
		// Requires context to be an Activity whose application is an App.
		App app = ((App)((Activity) this.context).getApplication());
	    	
	}
	
}
