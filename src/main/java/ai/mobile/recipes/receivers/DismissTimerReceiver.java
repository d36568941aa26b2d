/*
 * Handles the timer notification's Hide action and swipe-away: it broadcasts
 * TIMER_NOTIFICATION_DISMISSED so TimerService stops reposting on ticks, then removes notification
 * 93934712, the id TimerService posts under.
 */
package ai.mobile.recipes.receivers;

import ai.mobile.recipes.Constants;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DismissTimerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(Constants.TIMER_NOTIFICATION_DISMISSED);
        context.sendBroadcast(service);
        NotificationManager NM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NM.cancel(93934712);
    }
}
