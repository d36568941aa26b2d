/*
 * Converts a temperature between a Celsius field and a Fahrenheit field on one screen. Touching
 * either field empties both, and the keyboard's Done action runs the conversion. The conversion
 * reads whichever field holds text, favouring Celsius, and writes the other field. The fields are
 * looked up by id on each call, so the handlers rely only on the layout set in onCreate.
 */
package ai.mobile.recipes.activities.tools;

import ai.mobile.recipes.App;
import ai.mobile.recipes.Constants;
import ai.mobile.recipes.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.ParseException;

public class Thermometer extends Activity {

    /**
     * Returning false lets the touch go on to the field's own handling, so the field still takes
     * focus after being cleared. Touch events arrive for down, move and up, and each one clears
     * both fields.
     */
    View.OnTouchListener touchListen = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            clearField(v);
            return false;
        }
    };

    TextView.OnEditorActionListener actListen = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            convertTemp(v);
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_thermometer);
        setTitle(getString(R.string.title_calc_thermo));

        // Setting the listeners.
        EditText celsius = (EditText) findViewById(R.id.txC);
        EditText fahrenheit = (EditText) findViewById(R.id.txF);
        celsius.setOnTouchListener(touchListen);
        fahrenheit.setOnTouchListener(touchListen);
        celsius.setOnEditorActionListener(actListen);
        fahrenheit.setOnEditorActionListener(actListen);

        // Selecting focus.
        celsius.requestFocus();

        // Pops the keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(celsius, InputMethodManager.SHOW_IMPLICIT);
        imm.showSoftInput(fahrenheit, InputMethodManager.SHOW_IMPLICIT);

        TextView.OnEditorActionListener optionListener = new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the Done action converts. Other editor actions fall through, and returning
                // false keeps the keyboard's default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    convertTemp(v);
                }
                return false;
            }
        };
        celsius.setOnEditorActionListener(optionListener);
        fahrenheit.setOnEditorActionListener(optionListener);

    }

    /**
     * Clears both text fields on touch.
     */
    public void clearField(View v) {

        // Both fields are cleared, not just the touched one, so the next conversion direction is
        // set by whichever field the user fills in.
        EditText fahrenheit = (EditText) findViewById(R.id.txF);
        EditText celsius = (EditText) findViewById(R.id.txC);
        celsius.setText("");
        fahrenheit.setText("");

    }

    /**
     * Converts Celsius to Fahrenheit and vice versa.
     */
    public void convertTemp(View v) {

        EditText celsius = (EditText) findViewById(R.id.txC);
        EditText fahrenheit = (EditText) findViewById(R.id.txF);
        // NumberFormat.getInstance follows the default locale, as String.format does below, so the
        // decimal separator read and written matches it. Parsing takes the leading number and
        // ignores trailing text, so "20abc" reads as 20.
        NumberFormat nf = NumberFormat.getInstance();
        // Unparseable input, such as a lone minus sign, converts as 0, as in Weight and Volume.
        Double entered = 0.0;
        // Celsius wins when both fields hold text, so Fahrenheit input is only read once Celsius
        // is empty, as after a touch. Example: 100 becomes 100 × 1.8 + 32 = 212.00.
        if (celsius.getText() != null && celsius.getText().length() != 0) {
            try {
                entered = nf.parse(celsius.getText().toString()).doubleValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            fahrenheit.setText(String.format("%.2f", entered.doubleValue() * 1.8 + 32));
        } else {
            if (fahrenheit.getText() != null && fahrenheit.getText().length() != 0) {
                try {
                    entered = nf.parse(fahrenheit.getText().toString()).doubleValue();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // This is the reverse formula: 212 gives (212 − 32) × 5 / 9 = 100.00. With both
                // fields empty, neither field is written.
                celsius.setText(String.format("%.2f", (entered.doubleValue() - 32) * 5 / 9));
            }
        }
        trackAnalytics(Constants.TRACK_CATEGORY_USE_TOOL, Constants.TRACK_ACTION_PRESS, Constants.TRACK_LABEL_CALCULATE_TEMPERATURE, 1);
    }

    public void trackAnalytics(String category, String action, String label, long value) {
        App gApp = (App) getApplication();
    }
}
