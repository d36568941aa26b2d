/*
 * Converts a volume typed in the first field from the unit chosen in the first spinner to the unit
 * chosen in the second spinner. The result is written into the second field. Conversion goes
 * through a base unit: the input is multiplied by its unit's size in that base, then divided by
 * the target unit's size. A change in either spinner or the Done action recomputes, and touching
 * either field clears both.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.ParseException;

public class Volume extends Activity {

    EditText txVolume1;
    EditText txVolume2;
    Spinner spVolume1;
    Spinner spVolume2;
    TextView.OnEditorActionListener actListen;
    View.OnTouchListener touchListen;

    /**
     * Volume conversion constants.
     */
    static final Double LIT = 1000.0;
    /**
     * Like LIT, each value is how many base units, the unit at spinner position 0, make one of
     * this unit. With LIT at 1000 the base is the millilitre, so a cup counts as 250.
     */
    static final Double TS = 5.0;
    static final Double TBS = 15.0;
    static final Double CUP = 250.0;
    static final Double OZ = 29.5735296;
    static final Double PNT = 473.176473;
    static final Double QRT = 946.352946;
    static final Double GAL = 3785.41178;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_volume);
        setTitle(getString(R.string.title_calc_volume));

        // The views are cached in fields because convertVolume reads them from the spinner and
        // editor callbacks. They must be looked up before those listeners are registered.
        txVolume1 = (EditText) findViewById(R.id.txVolume1);
        txVolume2 = (EditText) findViewById(R.id.txVolume2);
        spVolume1 = (Spinner) findViewById(R.id.spVolume1);
        spVolume2 = (Spinner) findViewById(R.id.spVolume2);

        // Pops the keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(txVolume1, InputMethodManager.SHOW_IMPLICIT);
        txVolume1.requestFocus();

        // Sets the listener for the selections.
        spVolume1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Selecting an item recomputes at once. Android also reports the initial selection
                // when the spinner is first laid out, which with an empty field writes a zero
                // result.
                convertVolume();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spVolume2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                convertVolume();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Defines OnTouchListener for clearing the contents of the text field.
        touchListen = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                clearField(v);
                return false;
            }
        };

        actListen = new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done from either field runs the same conversion, which always reads the
                    // first field and writes the second.
                    convertVolume(v);
                }
                return false;
            }
        };

        txVolume1.setOnTouchListener(touchListen);
        txVolume2.setOnTouchListener(touchListen);
        txVolume1.setOnEditorActionListener(actListen);
        txVolume2.setOnEditorActionListener(actListen);
    }

    /**
     * Clears both text fields on touch.
     */
    public void clearField(View v) {

        txVolume1.setText("");
        txVolume2.setText("");
    }

    /**
     * Renders the conversion value for the given view.
     */
    public void convertVolume(View v) {
        convertVolume();
    }

    /**
     * Parses the spinner index and converts accordingly.
     */
    public void convertVolume() {

        NumberFormat nf = NumberFormat.getInstance();
        Double entered = 0.0;
        // An empty field leaves entered at 0, so the output shows zero in the target unit's
        // format.
        if (txVolume1.getText().length() > 0) {
            try {
                entered = nf.parse(txVolume1.getText().toString()).doubleValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Step one scales the input into the base unit, and an unknown position, including no
        // selection (-1), zeroes it. Example: 2 at position 4 (CUP) becomes 500.
        switch (spVolume1.getSelectedItemPosition()) {
            case 0:
                break;
            case 1:
                entered *= LIT;
                break;
            case 2:
                entered *= TS;
                break;
            case 3:
                entered *= TBS;
                break;
            case 4:
                entered *= CUP;
                break;
            case 5:
                entered *= OZ;
                break;
            // Positions 6 and 7 are quart then pint, the reverse of the constants' order. The
            // output switch uses the same positions, so round trips match.
            case 6:
                entered *= QRT;
                break;
            case 7:
                entered *= PNT;
                break;
            case 8:
                entered *= GAL;
                break;
            default:
                entered = 0.0;
                break;
        }

        Double ret = 0.0;
        String str = "%.2f";
        // Step two divides by the target unit and picks the decimals: none for the base unit,
        // three for litre, quart, pint and gallon, and two otherwise. Continuing the example, 500
        // to position 3 (TBS) gives 500 / 15, shown as 33.33.
        switch (spVolume2.getSelectedItemPosition()) {
            case 0:
                ret = entered;
                str = "%.0f";
                break;
            case 1:
                ret = entered / LIT;
                str = "%.3f";
                break;
            case 2:
                ret = entered / TS;
                break;
            case 3:
                ret = entered / TBS;
                break;
            case 4:
                ret = entered / CUP;
                break;
            case 5:
                ret = entered / OZ;
                break;
            case 6:
                ret = entered / QRT;
                str = "%.3f";
                break;
            case 7:
                ret = entered / PNT;
                str = "%.3f";
                break;
            case 8:
                ret = entered / GAL;
                str = "%.3f";
                break;
            default:
                // An unknown target position leaves ret at 0, shown as "0".
                str = "%.0f";
                break;
        }
        txVolume2.setText(String.format(str, ret));
        trackAnalytics(Constants.TRACK_CATEGORY_USE_TOOL, Constants.TRACK_ACTION_PRESS, Constants.TRACK_LABEL_CALCULATE_VOLUME, 1);
    }

    public void trackAnalytics(String category, String action, String label, long value) {
        App gApp = (App) getApplication();
    }
}
