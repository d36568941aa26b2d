/*
 * Converts a weight typed in the first field between grams, kilograms, ounces and pounds, with the
 * units chosen by two spinners, and writes the result to the second field. The input is scaled to
 * grams by its unit, then divided by the target unit. Changing either spinner and the Done action
 * both recompute, and touching either field clears both.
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

public class Weight extends Activity {

    EditText txWeight1;
    EditText txWeight2;
    Spinner spWeight1;
    Spinner spWeight2;
    TextView.OnEditorActionListener actListen;
    View.OnTouchListener touchListen;

    /**
     * Weight conversion constants.
     */
    static final int KG = 1000;
    /**
     * KG, LB and OZ are grams per unit, with LB rounded to whole grams, so 1 lb becomes 454 g.
     */
    static final int LB = 454;
    /**
     * Unlike KG and LB, this factor is fractional, so 1 oz counts as 28.3495 g.
     */
    static final double OZ = 28.3495;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_weight);
        setTitle(getString(R.string.title_calc_weight));

        // The views are cached before the listeners are registered, because convertWeight reads
        // these fields from the callbacks.
        txWeight1 = (EditText) findViewById(R.id.txWeight1);
        txWeight2 = (EditText) findViewById(R.id.txWeight2);
        spWeight1 = (Spinner) findViewById(R.id.spWeight1);
        spWeight2 = (Spinner) findViewById(R.id.spWeight2);

        // Pops the keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(txWeight1, InputMethodManager.SHOW_IMPLICIT);
        txWeight1.requestFocus();

        // Sets the listener for the selections.
        spWeight1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // A spinner change recomputes at once; with an empty field, the result written is
                // 0.
                convertWeight();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spWeight2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                convertWeight();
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
                    // Done in either field runs the same conversion, which always reads txWeight1
                    // and writes txWeight2.
                    convertWeight(v);
                }
                return false;
            }
        };

        txWeight1.setOnTouchListener(touchListen);
        txWeight2.setOnTouchListener(touchListen);
        txWeight1.setOnEditorActionListener(actListen);
        txWeight2.setOnEditorActionListener(actListen);
    }

    /**
     * Clears both text fields on touch.
     */
    public void clearField(View v) {

        txWeight1.setText("");
        txWeight2.setText("");
    }

    /**
     * Renders the conversion value for the given view.
     */
    public void convertWeight(View v) {
        convertWeight();
    }

    /**
     * Parses the spinner index and converts accordingly. The value is stored in
     * grams.
     */
    public void convertWeight() {

        NumberFormat nf = NumberFormat.getInstance();
        Double entered = 0.0;
        // Empty or unparseable text leaves entered at 0, so the output reads 0 in the target
        // unit's format.
        if (txWeight1.getText().length() > 0) {
            try {
                entered = nf.parse(txWeight1.getText().toString()).doubleValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // This scales the input to grams. entered is a Double, so multiplying by the int constants
        // uses double arithmetic: 2.5 at position 3 (LB) becomes 1135.0. An unknown position, or
        // no selection, zeroes the value.
        switch (spWeight1.getSelectedItemPosition()) {
            case 0:
                break;
            case 1:
                entered *= KG;
                break;
            case 2:
                entered *= OZ;
                break;
            case 3:
                entered *= LB;
                break;
            default:
                entered = 0.0;
                break;
        }

        Double ret = 0.0;
        String str = "%.0f";
        // This divides by the target unit and uses no decimals for grams, three for kilograms and
        // pounds, and two for ounces. Continuing the example, 1135 to kilograms prints 1.135, and
        // 454 g to ounces gives 454 / 28.3495, shown as 16.01.
        switch (spWeight2.getSelectedItemPosition()) {
            case 0:
                ret = entered;
                str = "%.0f";
                break;
            case 1:
                ret = entered / KG;
                str = "%.3f";
                break;

            case 2:
                ret = entered / OZ;
                str = "%.2f";
                break;

            case 3:
                ret = entered / LB;
                str = "%.3f";
                break;
        }
        // An unknown target position matches no case, so ret stays 0 and "%.0f" prints 0.
        txWeight2.setText(String.format(str, ret));
        trackAnalytics(Constants.TRACK_CATEGORY_USE_TOOL, Constants.TRACK_ACTION_PRESS, Constants.TRACK_LABEL_CALCULATE_WEIGHT, 1);
    }

    public void trackAnalytics(String category, String action, String label, long value) {
        App gApp = (App) getApplication();
    }
}
