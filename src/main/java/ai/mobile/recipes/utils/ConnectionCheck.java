/*
 * Reports whether the active network exists and is connected, asking the platform's
 * ConnectivityManager.
 */
package ai.mobile.recipes.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionCheck {

	/**
	 * True when the device has a network connection.
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}
}
