/*
 * Stops TimerService through an explicit component intent; the service's onDestroy then cancels
 * both countdowns, removes the timer notification and unregisters its dismissal receiver.
 */
package ai.mobile.recipes.receivers;

import ai.mobile.recipes.services.TimerService;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class CancelTimerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent killIntent = new Intent();
        killIntent.setComponent(new ComponentName(context, TimerService.class));
        context.stopService(killIntent);
    }
}
