/*
 * Lets the user pick a countdown length from a cyclic wheel of minute values and optionally type a
 * note. It then hands both to TimerService and closes the screen. A wheel index is turned into
 * minutes through the array built by genMinutes, which must run before the adapter is set.
 * Starting a timer first stops any TimerService already running, so the new timer replaces it.
 */
package ai.mobile.recipes.activities.tools;

import ai.mobile.recipes.App;
import ai.mobile.recipes.Constants;
import ai.mobile.recipes.R;
import ai.mobile.recipes.services.TimerService;
import ai.mobile.recipes.widget.OnWheelChangedListener;
import ai.mobile.recipes.widget.WheelView;
import ai.mobile.recipes.widget.adapters.ArrayWheelAdapter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class Timer extends Activity {

    private static final int REQUEST_CODE = 0;

    public String[] minutes;
    /**
     * These are the minutes sent to the service. The default of 5 matches wheel item 0, which
     * onCreate selects.
     */
    public int time = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_reminder);

        // Initializing the minutes wheel selector.
        final WheelView ws = (WheelView) findViewById(R.id.minutes);
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                setMinutes(newValue);
            }
        };

        genMinutes();
        ws.setViewAdapter(new ArrayWheelAdapter<String>(getBaseContext(), minutes));
        ws.addChangingListener(listener);
        ws.setCurrentItem(0);
        ws.setCyclic(true);
    }

    public void setMinutes(int n) {
        // The wheel index picks from the minutes array, so index 0 gives 5 and index 23 gives 120.
        time = Integer.parseInt(minutes[n]);
    }

    public void setAlarm() {
        EditText et = (EditText) findViewById(R.id.txNote);
        Intent mIntent = new Intent(Timer.this, TimerService.class);
        mIntent.putExtra("time", time);
        // The note extra is added only when the field has text; otherwise the service receives
        // just the time.
        if (et.getText().toString().length() > 0 && et.getText().toString() != null) {
            mIntent.putExtra("note", et.getText().toString());
        }
        // A running TimerService is stopped before the new intent is started, so the earlier
        // countdown does not carry on alongside the new one.
        if (isMyServiceRunning(TimerService.class)) {
            Intent killIntent = new Intent();
            killIntent.setComponent(new ComponentName(this.getApplication(), TimerService.class));
            getApplication().stopService(killIntent);
            startService(mIntent);
        } else {
            startService(mIntent);
        }
        trackAnalytics(Constants.TRACK_CATEGORY_USE_TOOL, Constants.TRACK_ACTION_PRESS, Constants.TRACK_LABEL_SET_TIMER, 1);
        // The picker closes once the service has been started.
        finish();      
    }

    public void Continue(View v) {
        setAlarm();
    }

    /**
     * Generates the minutes array to be populated in the wheel.
     */
    public void genMinutes() {

        minutes = new String[24];
        int i = 0;
        // j runs 5, 10, …, 120, which is exactly 24 values, so the array is filled with no gaps.
        for (int j = 5; j < 125; j += 5) {
            minutes[i++] = Integer.toString(j);
        }
    }

    public void trackAnalytics(String category, String action, String label, long value) {
        App gApp = (App) getApplication();
    }
    
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Each running service that ActivityManager reports is compared by fully qualified class
        // name, and the first match returns true.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
