/*
 * Turns an alarm broadcast into a notification that opens MainActivity. onReceive builds the text
 * from the optional "note" extra and hands it to showNotification. showNotification wraps the main
 * intent in a TaskStackBuilder pending intent and posts under the fixed NOTIFICATION_ID. The text
 * is parsed as HTML for both the big-text style and the content text, so markup in a note is
 * rendered. On Android O and later the notification goes to the timer channel; older versions set
 * the default notification sound and a vibration pattern on the notification itself.
 */
package ai.mobile.recipes.receivers;

import ai.mobile.recipes.App;
import ai.mobile.recipes.Constants;
import ai.mobile.recipes.MainActivity;
import ai.mobile.recipes.R;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.text.HtmlCompat;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Fixed, so a new alarm replaces one still showing; it differs from the id TimerService posts
     * under, so an alarm and a running timer can show side by side.
     */
    public static final int NOTIFICATION_ID = 12146;

    @Override
    public void onReceive(Context context, Intent intent) {
        String text;
        // With a note, the reminder prefix and the note are joined with no separator; if the extra
        // exists but getString returns null, the concatenation appends the text "null".
        if (intent.hasExtra("note")){
            Log.i(App.TAG, "has note");
            text = context.getString(R.string.reminder_for) + intent.getExtras().getString("note");
            Log.i(App.TAG, text);
        } else text = context.getString(R.string.notification_reminder_title);

        Intent mainIntent = new Intent(context, MainActivity.class);
        showNotification(context, mainIntent, MainActivity.class, text);
    }


    private static void showNotification(Context context, Intent intent, Class targetActivity, String text) {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The first entry is the delay and the rest alternate on and off, so after 1 s the device
        // vibrates twice for 1 s with a 1 s gap; it is applied only below Android O.
        long pattern[] = {1000, 1000, 1000, 1000, 1000};
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the parent activities declared for the target ahead of it, so Back from the opened
        // activity leads up through them.
        stackBuilder.addParentStack(targetActivity);

        stackBuilder.addNextIntent(intent);
        // Every alarm uses request code 0 with the same intent, so later alarms get a matching
        // pending intent back; an immutable flag is required from Android 12 on.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Any exception while building or posting is only printed, and then no notification
        // appears.
        try {
            // From Android O a notification must name a channel, and sound and vibration then
            // follow the channel's settings, which is why this branch sets neither.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationCompat.Builder notification = new NotificationCompat.Builder(context, Constants.NOTIF_CHANNEL_TIMER)
                        .setSmallIcon(R.drawable.ic_alarm_black_36dp)
                        .setContentTitle(context.getString(R.string.recipes))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY))) // Easy way to allow two-line text
                        .setAutoCancel(true)
                        .setLights(Color.WHITE, 1000, 1000) // Sets light sequence
                        .setContentText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)); // Two-line text with line-breaks
                notification.setContentIntent(pendingIntent);
                notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_alarm_black_36dp));
                mNM.notify(NOTIFICATION_ID, notification.build());
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Before Android O there are no channels, so sound and vibration are set on each
                // notification.
                NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_alarm_black_36dp)
                        .setContentTitle(context.getString(R.string.recipes))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY))) // Easy way to allow two-line text
                        .setAutoCancel(true)
                        .setLights(Color.WHITE, 1000, 1000) // Sets light sequence
                        .setContentText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)); // Two-line text with line-breaks
                notification.setContentIntent(pendingIntent);
                notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_alarm_black_36dp));
                notification.setSound(alarmSound); // Sound url
                notification.setVibrate(pattern); // Vibration pattern
                mNM.notify(NOTIFICATION_ID, notification.build());
            }
            else {
                NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_alarm_black_36dp)
                        .setContentTitle(context.getString(R.string.recipes))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY))) // Easy way to allow two-line text
                        .setAutoCancel(true)
                        .setLights(Color.WHITE, 1000, 1000) // Sets light sequence
                        .setContentText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)); // Two-line text with line-breaks
                notification.setContentIntent(pendingIntent);
                notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_alarm_black_36dp));
                notification.setSound(alarmSound); // Sound url
                notification.setVibrate(pattern); // Vibration pattern
                mNM.notify(NOTIFICATION_ID, notification.build());
            }

        } catch (Exception e){
            e.printStackTrace();
        }

    }
}
