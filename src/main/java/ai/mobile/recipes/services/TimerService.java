/*
 * Counts down the minutes given in the "time" extra and shows the time left in notification
 * 93934712, refreshed each second in mm:ss or hh:mm:ss form, under the optional "note" text. At
 * the end it posts a final notification without actions, vibrates and plays the default alarm
 * ringtone. After another 30 seconds it removes the notification and stops itself. The Stop action
 * reaches CancelTimerReceiver, which stops the service; Hide and swipe-away reach
 * DismissTimerReceiver, whose broadcast this service's own receiver turns into
 * notificationDismissed. Starts, timer callbacks and the receiver all run on the main thread, so
 * the shared fields need no locking.
 */
package ai.mobile.recipes.services;

import ai.mobile.recipes.App;
import ai.mobile.recipes.Constants;
import ai.mobile.recipes.R;
import ai.mobile.recipes.receivers.CancelTimerReceiver;
import ai.mobile.recipes.receivers.DismissTimerReceiver;
import ai.mobile.recipes.receivers.NullReceiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class TimerService extends Service {
    /**
     * The running countdown; it is null until the first start that carries an intent.
     */
    private CountDownTimer countDownTimer;
    /**
     * The 30-second wait after the countdown ends; it is set only in the countdown's onFinish.
     */
    private CountDownTimer dismissCountDownTimer;
    /**
     * Minutes to count down, read from the "time" extra on each start.
     */
    private int time = 0;
    /**
     * Builder and manager are rebuilt on each start and then reused by every tick and by onFinish,
     * which change the text and repost under the same id.
     */
    NotificationCompat.Builder builder;
    NotificationManager notificationManager;
    BroadcastReceiver receiver;



    /**
     * Set by the dismissal broadcast and cleared by each start. Once true, ticks stop reposting the
     * notification so a hidden one stays hidden, but onFinish still posts it.
     */
    Boolean notificationDismissed = false;

    /**
     * The note text, or null when the start intent had none; it selects between the two text
     * layouts in onTick and onFinish.
     */
    String notify = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed brings no intent and no timer to resume.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // A new start replaces the timer that runs or has just finished, with its note and state.
        if (countDownTimer != null) countDownTimer.cancel();
        if (dismissCountDownTimer != null) dismissCountDownTimer.cancel();
        notificationDismissed = false;
        notify = null;
        // Defaults to 5 minutes when the extra is absent.
        time = intent.getIntExtra("time", 5);
        if (intent.hasExtra("note")){
            Log.i(App.TAG, "has note");
            notify = intent.getExtras().getString("note");
            Log.i(App.TAG, notify);
        }
        Log.i(App.TAG, "Starting timer...");
        // Registers a fresh dismissal receiver, in place before the notification that can be
        // hidden is posted.
        setReceiver();
        Intent cancel = new Intent(this, CancelTimerReceiver.class);
        Intent dismiss = new Intent(this, DismissTimerReceiver.class);
        Intent def = new Intent(this, NullReceiver.class);

        // All three use request code 0, but their intents name different receivers, so they stay
        // three separate pending intents.
        PendingIntent piCancel = PendingIntent.getBroadcast(this, 0, cancel, PendingIntent.FLAG_MUTABLE);
        PendingIntent piDismiss = PendingIntent.getBroadcast(this, 0, dismiss, PendingIntent.FLAG_MUTABLE);
        PendingIntent piDef = PendingIntent.getBroadcast(this, 0, def, PendingIntent.FLAG_MUTABLE);

        Resources resources = getResources();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // setOnlyAlertOnce keeps the reposts each second from sounding or vibrating again, and the
        // delete intent sends the same dismissal as Hide when the user swipes the notification
        // away.
        builder = new NotificationCompat.Builder(getApplicationContext())
                        .setContentTitle(getString(R.string.recipes) + " - " + getString(R.string.title_timer))
                        .setChannelId(Constants.NOTIF_CHANNEL_TIMER)
                        .setSmallIcon(R.drawable.ic_alarm_black_36dp)
                        .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_alarm_black_36dp))
                        .setAutoCancel(true)
                        .setOnlyAlertOnce(true)
                        .addAction(R.drawable.ic_menu_delete, getString(R.string.stop), piCancel)
                        .addAction(R.drawable.ic_menu_close_clear_cancel, getString(R.string.hide), piDismiss)
                        .setDeleteIntent(piDismiss)
                        .setContentIntent(piDef);
        // Shows the note before the first tick replaces the text.
        if (notify != null) builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notify));
        notificationManager.notify(93934712, builder.build());

        // The product is int arithmetic, for example 5 minutes gives 300000 ms; it stays within
        // int range only up to 35791 minutes.
        countDownTimer = new CountDownTimer(time * 60000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (!notificationDismissed) {
                    // Example: 3725000 ms left is 3725 s, giving hr 1, min 125 / 60 = 2 and sec 5,
                    // shown as 01:02:05; 125000 ms gives hr 0 and the short form 02:05.
                    long hr = (millisUntilFinished / 1000) / 3600;
                    long min = ((millisUntilFinished / 1000) % 3600) / 60;
                    long sec = (millisUntilFinished / 1000) % 60;
                    // This local String shadows the int field time inside the callback.
                    String time = hr == 0 ? String.format("%02d:%02d", min, sec) : String.format("%02d:%02d:%02d", hr, min, sec);
                    if (notify != null) {
                        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notify + "\nОставащо време: " + time));// Easy way to allow two-line text
                        builder.setContentText(notify + "\nОставащо време: " + time);// Two-line text with line-breaks
                    } else {
                        builder.setStyle(new NotificationCompat.BigTextStyle().bigText("Оставащо време: " + time));// Easy way to allow two-line text
                        builder.setContentText("Оставащо време: " + time);// Two-line text with line-breaks
                    }
                    // Reposting under the same id updates the existing notification rather than
                    // adding a second one.
                    notificationManager.notify(93934712, builder.build());
                }
                Log.i(App.TAG, "timer..." + millisUntilFinished / 1000);
            }

            public void onFinish() {
                Log.i(App.TAG, "Timer finished");
                if (notify != null) {
                    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notify + "\n Оставащо време: 0 сек."));// Easy way to allow two-line text
                    // The builder keeps the cleared actions, so only a new start, which creates a
                    // fresh builder, brings the Stop and Hide buttons back.
                    builder.clearActions();
                    builder.setContentText(notify + "\n Оставащо време: 0 сек.");// Two-line text with line-breaks
                }
                else {
                    builder.setStyle(new NotificationCompat.BigTextStyle().bigText("Оставащо време: 0 сек."));// Easy way to allow two-line text
                    builder.clearActions();
                    builder.setContentText("Оставащо време: 0 сек. ");// Two-line text with line-breaks
                }

                notificationManager.notify(93934712, builder.build());
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // The first entry is the delay, then on and off alternate: four 500 ms pulses
                // after 500 ms, and -1 plays the pattern once without repeating.
                long[] pattern = {500, 500, 500, 500, 500, 500, 500, 500, 500};
                v.vibrate(pattern, -1);
                // A ringtone failure is only printed, so the dismissal countdown below still
                // starts.
                try {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only onFinish acts: after 30 s it removes the notification and stops the
                // service, whose onDestroy then cleans up.
                dismissCountDownTimer = new CountDownTimer(30000, 1000) {
                    @Override
                    public void onFinish() {
                        notificationManager.cancel(93934712);
                        stopSelf();
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                };
                dismissCountDownTimer.start();
            }
        };
        countDownTimer.start();

        // Service's default result is START_STICKY, the case the null-intent check at the top
        // handles.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Cleanup runs only after a start that created the countdown; that same start registered
        // the receiver, so unregistering here matches it.
        if (countDownTimer != null){
            countDownTimer.cancel();
            if (dismissCountDownTimer != null) dismissCountDownTimer.cancel();
            notificationManager.cancel(93934712);
            unregisterReceiver(receiver);
            Log.i(App.TAG, "Timer cancelled");
        }
        super.onDestroy();
    }

    /**
     * Stopping leads to onDestroy, which releases the timers, the notification and the receiver.
     */
    public void stop(){
        stopSelf();
    }

    protected void setReceiver() {
        // A start while the service runs replaces the receiver, so the earlier one is released.
        if (receiver != null) unregisterReceiver(receiver);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs on the main thread, as do the ticks that read this flag.
                notificationDismissed = true;
            }
        };
        // From Android O the flagged overload is used, so only broadcasts from this app reach the
        // receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            registerReceiver(receiver, new IntentFilter(Constants.TIMER_NOTIFICATION_DISMISSED), Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, new IntentFilter(Constants.TIMER_NOTIFICATION_DISMISSED));
    }

    /**
     * Returns null, so clients can only start this service, not bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
