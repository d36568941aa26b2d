package ai.mobile.recipes;

import ai.mobile.recipes.services.TimerService;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

/** Helpers for calls that need a newer API level than the minimum one. */
public final class ApiCompat {

    /** API 26+ — wrap NotificationChannel construction. */
    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        // Needs API 26; callers check SDK_INT first, as App does.
        return new NotificationChannel(id, name, importance);
    }

    /** Register a receiver for specific intent actions with explicit export flags. */
    public static Intent registerReceiver(MainActivity activity, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        // The overload with flags exists from API 26; it returns the current matching sticky
        // broadcast, or null if there is none.
        return activity.registerReceiver(receiver, filter, flags);
    }

    /** Register a system broadcast receiver with explicit export flags. */
    public static Intent registerReceiver(TimerService service, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return service.registerReceiver(receiver, filter, flags);
    }
}
