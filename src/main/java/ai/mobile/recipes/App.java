/*
 * Sets up process-wide services when the app process starts. onCreate turns on crash reporting
 * that asks the user through a dialog and sends reports through an email intent. It then
 * configures the shared image loader singleton and, on Android 8.0 and later, registers the
 * high-importance timer notification channel. Static image URLs and ad settings sit here as shared
 * fields.
 */
package ai.mobile.recipes;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.EmailIntentSender;

@ReportsCrashes(
        formKey = "",
        mode = ReportingInteractionMode.DIALOG,
        resDialogOkToast = R.string.crash_dialog_ok_toast,
        resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
        resDialogTitle = R.string.crash_dialog_title,
        resDialogText = R.string.crash_dialog_text,
        mailTo = "crash-reports@recipes.example",
        resDialogIcon = android.R.drawable.ic_dialog_info,
        resToastText = R.string.crash_toast_text
)

public class App extends Application {
    // Constants
    public static String TAG = "Recipes Log:";
    // The system property "recipes.server" points the images at another server, as in RestClient.
    public static String IMG_PRODUCT_URL = System.getProperty("recipes.server", "https://api.recipes.example") + "/storage/images/products/";
    public static String IMG_RECIPES_URL = System.getProperty("recipes.server", "https://api.recipes.example") + "/storage/images/recipes/";
    /**
     * All three URLs are built once, when the class initializes. Setting the property later
     * changes none of them unless these non-final fields are reassigned.
     */
    public static String IMG_BASE_URL = System.getProperty("recipes.server", "https://api.recipes.example") + "/storage/images/";

    // Settings
    public long ad_popup_time = 10000L; // 10 sec.
    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms. The L suffixes keep the whole product in long
     * arithmetic.
     */
    public long ad_popup_interval = 1000L * 60L * 60L * 24L; // One Day

    public Boolean ad_popup = false;
    public Boolean ad_browse = false;
    public Boolean ad_footer = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // init must run before getErrorReporter. The sender set next replaces ACRA's default, so
        // crash reports go out through an email app after the dialog.
        ACRA.init(this);
        // Create new email sender (or any other sender).
        EmailIntentSender sender = new EmailIntentSender(getBaseContext());
        // Give the sender to ACRA.
        ACRA.getErrorReporter().setReportSender(sender);


        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(15)
                .threadPriority(Thread.MIN_PRIORITY)
                .memoryCacheSize(10000000) // 10 Mb
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .denyCacheImageMultipleSizesInMemory()
                .build();
        // Must run before any image request. Running it here in Application happens before any
        // activity starts, and ImageLoader rejects use of an uninitialized singleton.
        ImageLoader.getInstance().init(config);

        // NotificationChannel exists only from API 26, so older devices skip it and use
        // per-notification settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create Timer Notification Channel
            setupNotificationChannels();
        }

    }


    public void setupNotificationChannels() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

        // Create Timer Notification Channel

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();


        // Sound, lights and vibration must be set before createNotificationChannel, because the
        // system keeps a channel's first settings. Re-creating the same id later does not change
        // them.
        NotificationChannel channelTimer = new NotificationChannel(Constants.NOTIF_CHANNEL_TIMER, "Таймер", NotificationManager.IMPORTANCE_HIGH);
        channelTimer.setSound(soundUri, audioAttributes);
        channelTimer.enableLights(true);
        channelTimer.setLightColor(Color.WHITE);
        channelTimer.enableVibration(true);
        // The pattern alternates off and on durations in milliseconds: wait 100, vibrate 200,
        // pause 300, and so on.
        channelTimer.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        notificationManager.createNotificationChannel(channelTimer);



    }


}
