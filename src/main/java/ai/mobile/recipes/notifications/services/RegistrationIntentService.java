/*
 * Updates two default shared-preference keys, registrationID and FCMtoken, on the IntentService
 * worker thread, choosing a branch from their current values. With no stored id it writes that
 * null id back and empties the token. With an id and a non-empty token it stores "1" as the id and
 * empties the token. With an id and an empty token it changes nothing. Exceptions are logged, not
 * thrown.
 */
package ai.mobile.recipes.notifications.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String token = "1";
        try {
            String regID = sharedPreferences.getString("registrationID", null);

            if (regID == null) {
                Log.d(TAG, "New NH Registration Successfully - RegId : " + regID);

                sharedPreferences.edit().putString("registrationID", regID ).apply();
                sharedPreferences.edit().putString("FCMtoken", "").apply();
            }

            else if (!"".equals(sharedPreferences.getString("FCMtoken", ""))) {
                Log.d(TAG, "NH Registration refreshing with token : ");

                Log.d(TAG, "New NH Registration Successfully - RegId : " + token);

                sharedPreferences.edit().putString("registrationID", "1" ).apply();
                sharedPreferences.edit().putString("FCMtoken", "").apply();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to complete registration", e);
        }
    }
}
