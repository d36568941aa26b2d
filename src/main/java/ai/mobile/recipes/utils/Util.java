package ai.mobile.recipes.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class Util {

	/**
	 * True when every permission in the list is granted.
	 */
	public static boolean checkSelfPermissionList(Activity activity, String[] permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when Google Play services are installed.
	 */
	public static boolean isGmsAvailable(Context context) {
		return isInstalled(context, "com.google.android.gms");
	}

	/**
	 * True when Huawei Mobile Services are installed.
	 */
	public static boolean isHmsAvailable(Context context) {
		return isInstalled(context, "com.huawei.hwid");
	}

	private static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
