/*
 * Shows a paged list of products, spices or advices, chosen by the intent's "type" extra and
 * filtered by a spinner in a custom action bar. Products and spices fill the spinner from a fixed
 * letter list. Advices first fetch a category list from the server and fill the spinner with its
 * titles. Selecting an entry calls getRecords, which posts the type with the selected letter or
 * category id. getMoreResults repeats that request with start and total paging values, and
 * parseItem turns each result object into a searchResult.
 */
package ai.mobile.recipes.activities.browse;

import ai.mobile.recipes.R;
import ai.mobile.recipes.REST.RestClient;
import ai.mobile.recipes.activities.base.BrowseActivity;
import ai.mobile.recipes.objects.searchResult;
import ai.mobile.recipes.utils.ConnectionCheck;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class browseProducts extends BrowseActivity {

    private Spinner spLetter;
    private View v_ac;
    ArrayAdapter<String> spinnerAdapter;
    /**
     * Category records for the advices spinner, filled only by getSpinnerData; getRecords and
     * getMoreResults read the id at the spinner's selected position.
     */
    private ArrayList<searchResult> itemsSpinner;
    /**
     * advice_list holds the fetched category titles for display; alphabet is a fixed list of 30
     * Cyrillic capital letters whose selected string is sent as the letter parameter.
     */
    private String[] advice_list,alphabet = { "А", "Б", "В", "Г", "Д", "Е", "Ж", "З",
            "И", "Й", "К", "Л", "М", "Н", "О", "П", "Р", "С", "Т", "У", "Ф", "Х", "Ц", "Ч", "Ш", "Щ", "Ъ", "Ь", "Ю", "Я" };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Throws if the intent carries no extras; any type other than spices or advices is treated
        // as products throughout the class.
        item_type = getIntent().getExtras().getString("type");

        if(item_type.equals("spices")){
            screenName = getString(R.string.spices);
        }else if(item_type.equals("advices")){
            screenName = getString(R.string.advices);
        }else{
            screenName = getString(R.string.products);
        }

        // screenName is chosen first, so it is already in place when BrowseActivity.onCreate runs.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browse_lists);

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
        // Both text views are looked up in the activity's view tree, which includes the action
        // bar's custom view set just above.
        TextView tvTitle = (TextView) findViewById(R.id.actionBarAlphabetTitle);

        TextView tvSubtitle = (TextView) findViewById(R.id.actionBarAlphabetSubTitle);

        // Only advices needs a network round trip before the spinner can be filled; the other
        // types fill it at once from the alphabet.
        if(item_type.equals("spices")){
            tvTitle.setText(getString(R.string.spices));
            setSpinnerData();
        }else if(item_type.equals("advices")){
            tvTitle.setText(getString(R.string.advices));
            tvSubtitle.setText(getString(R.string.titlebar_for));
            getSpinnerData();
        }else{
            setSpinnerData();
        }

    }

    @Override
    protected void getSpinnerData() {
        // Shown as indeterminate and not cancelable; it stays up until onFailure dismisses it or
        // setSpinnerData dismisses it for advices.
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.getting_categories), true, false);

        RequestParams params = new RequestParams();
        params.put("type", item_type);

        RestClient.getCategories(this, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String nonJsonResponse, Throwable throwable) {
                progressDialog.dismiss();
                isLoading = false;
                // Timeouts and I/O errors offer a retry keyed REQUEST_SPINNER_CATEGORIES. Any other
                // failure is only reported in a toast.
                if (throwable instanceof ConnectTimeoutException || throwable instanceof IOException){
                    // For example, a server that cannot be reached gives an IOException and the
                    // retry dialog; an HTTP error whose throwable is neither type only gives a
                    // toast.
                    showRetryDialog(REQUEST_SPINNER_CATEGORIES);

                }else{

                    try {
                        Toast.makeText(getApplicationContext(), getString(R.string.exception_error) + throwable.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String json) {
                //Now, we have to change json string to array
                try {
                    JSONArray jsonArray = new JSONArray(json);

                    // advice_list and itemsSpinner are filled at the same index, so spinner
                    // position i maps to the id in itemsSpinner.get(i). Every element needs "id"
                    // and "title", or parsing stops with a JSONException, which fails as a request
                    // does.
                    itemsSpinner = new ArrayList<>();
                    advice_list = new String[jsonArray.length()];

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject obj_in_array = jsonArray.getJSONObject(i);

                        searchResult record = new searchResult();

                        record.setId(obj_in_array.getString("id"));
                        record.setTitle(obj_in_array.getString("title"));
                        advice_list[i] = obj_in_array.getString("title");

                        itemsSpinner.add(record);

                    }

                    // Called only after both arrays are complete, because the adapter is built
                    // from advice_list.
                    setSpinnerData();


                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSONException is neither a timeout nor an IOException, so a malformed body
                    // always ends in the toast branch, not the retry dialog.
                    onFailure(statusCode, headers, json, e);
                }

            }


        });
    }


    private void setSpinnerData() {

        spLetter = (Spinner) findViewById(R.id.spLetter);
        // The listener is attached before the adapter; Android reports the initial selection once
        // the spinner is laid out, so the first page loads without a tap.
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


        if(item_type.equals("advices")) {
            spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_white, advice_list);
            // Closes the dialog opened by getSpinnerData; for spices and products no dialog is
            // open at this point, so none is dismissed.
            progressDialog.dismiss();
        }else{
            spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_white, alphabet);

        }

        spinnerAdapter.setDropDownViewResource(R.layout.spinner_item_white);
        spLetter.setAdapter(spinnerAdapter);

    }

    @Override
    protected void getRecords() {
        // Stays true until the data handler finishes, so the base class can tell that a request is
        // in flight.
        this.isLoading = true;

        RequestParams params = new RequestParams();
        params.put("type", item_type);

        // The handler is set up for the first page (REQUEST_RESULTS_INITIAL); getMoreResults uses
        // REQUEST_RESULTS_MORE.
        setupDataHandler(REQUEST_RESULTS_INITIAL);

        // Without a connection only a toast is shown, and no dialog is opened and no request is
        // sent.
        if(ConnectionCheck.isConnected(this)){

            if(item_type.equals("advices")) {
                progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.info_loading), true, false);
                // For advices the parameter is the category id, not the title; for example,
                // position 2 sends itemsSpinner.get(2).getId().
                params.put("letter", this.itemsSpinner.get(this.spLetter.getSelectedItemPosition()).getId());
            }else if(item_type.equals("spices")) {
                progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.getting_spices), true, false);
                params.put("letter", this.spLetter.getSelectedItem().toString());
            } else{
                progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.getting_products), true, false);
                params.put("letter", this.spLetter.getSelectedItem().toString());

            }

            RestClient.browseAlphabet(this, params, handler);
        }else{
            Toast.makeText(this, getString(R.string.no_connection),Toast.LENGTH_LONG).show();
        }

    }



    @Override
    public void getMoreResults(View v) {
        this.isLoading = true;
        hideMoreButton();

        RequestParams params = new RequestParams();


        if(item_type.equals("advices")) {
            progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.info_loading), true, false);
            params.put("letter", this.itemsSpinner.get(this.spLetter.getSelectedItemPosition()).getId());
        }else if(item_type.equals("spices")) {
            progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.getting_spices), true, false);
            params.put("letter", this.spLetter.getSelectedItem().toString());

        } else{
            progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.getting_products), true, false);
            params.put("letter", this.spLetter.getSelectedItem().toString());

        }
        // pages_end and pages_total come from BrowseActivity; start asks the server for results
        // after those already shown.
        params.put("start", pages_end);
        params.put("total", pages_total);
        params.put("type", item_type);

        setupDataHandler(REQUEST_RESULTS_MORE);

        RestClient.browseAlphabetMore(this, params, handler);
    }

    @Override
    protected searchResult parseItem(JSONObject obj_in_array) throws JSONException {
        searchResult record = new searchResult();

        record.setId(obj_in_array.getString("id"));
        record.setTitle(obj_in_array.getString("title"));
        record.setPhoto(obj_in_array.getString("photo"));
        record.setText(obj_in_array.getString("subtext"));

        return record;
    }

}
