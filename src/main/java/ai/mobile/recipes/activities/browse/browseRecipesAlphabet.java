/*
 * Shows a paged recipe list filtered by a letter spinner in a custom action bar. Setting the
 * spinner's adapter leads to an initial selection, which calls getRecords for the first page.
 * getMoreResults sends the same letter with start and total paging values, and the results go to
 * the handler built by setupDataHandler in BrowseActivity.
 */
package ai.mobile.recipes.activities.browse;

import ai.mobile.recipes.R;
import ai.mobile.recipes.REST.RestClient;
import ai.mobile.recipes.activities.base.BrowseActivity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

public class browseRecipesAlphabet extends BrowseActivity {

    private Spinner spLetter;
    protected ArrayAdapter<String> spinnerAdapter;
    private View v_ac;
    private String type = "recipes";
    /**
     * Fixed list of 30 Cyrillic capital letters; the selected string is sent as the letter
     * parameter.
     */
    private String[] alphabet = { "А", "Б", "В", "Г", "Д", "Е", "Ж", "З",
            "И", "Й", "К", "Л", "М", "Н", "О", "П", "Р", "С", "Т", "У", "Ф", "Х", "Ц", "Ч", "Ш", "Щ", "Ъ", "Ь", "Ю", "Я" };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        screenName = getString(R.string.by_alphabetic_order);

        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_browse_lists);

        item_type = "recipes";

        setupListView();

        setupBar();

        setupAds();

    }

    public void setupBar() {

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.acb_alphabet);
        v_ac = getSupportActionBar().getCustomView();
        // Found through the activity's view tree, which includes the custom action bar view set
        // just above.
        TextView tvTitle = (TextView) findViewById(R.id.actionBarAlphabetTitle);

        tvTitle.setText(getString(R.string.recipes));

        setSpinnerData();

    }

    private void setSpinnerData() {

        spLetter = (Spinner) findViewById(R.id.spLetter);
        // The listener is attached before the adapter, so the spinner's initial selection starts
        // the first request.
        spLetter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                getRecords();



            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_white, alphabet);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_item_white);
        spLetter.setAdapter(spinnerAdapter);

    }

    @Override
    protected void getRecords() {

        // The dialog is indeterminate and not cancelable, and stays up until the data handler
        // closes it.
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.getting_recipes), true, false);
        this.isLoading = true;

        RequestParams params = new RequestParams();
        params.put("letter", this.spLetter.getSelectedItem().toString());
        params.put("type", "recipes");

        // REQUEST_RESULTS_INITIAL tells the shared handler that this is the first page rather than
        // a follow-up.
        setupDataHandler(REQUEST_RESULTS_INITIAL);
        RestClient.browseAlphabet(this, params, handler);

    }


    @Override
    public void getMoreResults(View v) {

        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.getting_recipes), true, false);
        this.isLoading = true;
        hideMoreButton();

        RequestParams params = new RequestParams();
        params.put("letter", this.spLetter.getSelectedItem().toString());
        params.put("type", "recipes");
        // pages_end and pages_total are paging values held by BrowseActivity from earlier
        // responses.
        params.put("start", pages_end);
        params.put("total", pages_total);

        setupDataHandler(REQUEST_RESULTS_MORE);
        RestClient.browseAlphabetMore(this, params, handler);


    }

    @Override
    protected void viewRecipe(int position){
        super.viewRecipe(position);
    }

}
