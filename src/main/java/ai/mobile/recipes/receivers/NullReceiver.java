/*
 * Ignores every broadcast; TimerService uses it as the tap target of its notification.
 */
package ai.mobile.recipes.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NullReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
