/*
 * Shows a paged recipe list filtered by a spinner, where the intent's "type" extra picks the kind
 * of filter: top lists, country, events, source or categories. For "top" the spinner holds four
 * fixed entries whose ids are sent as the request type. For country, events and source the entries
 * are fetched from the server through spinnerHandler. Selecting an entry calls getRecords, and
 * getMoreResults repeats the same parameters with start and total paging values. Both hand their
 * results to the handler that BrowseActivity builds through setupDataHandler.
 */
package ai.mobile.recipes.activities.browse;

import ai.mobile.recipes.R;
import ai.mobile.recipes.REST.RestClient;
import ai.mobile.recipes.activities.base.BrowseActivity;
import ai.mobile.recipes.objects.searchResult;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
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

public class browseRecipes extends BrowseActivity {

    protected Spinner spCategory;
    protected ArrayAdapter<String> spinnerAdapter;
    /**
     * Browse mode from the intent, while item_type stays fixed at "recipes"; it also serves as a
     * request parameter name in getRecords and getMoreResults.
     */
    protected String type;
    /**
     * Entries behind the spinner, one per position and in the same order as cat_list; getRecords
     * reads the id at the selected position.
     */
    protected ArrayList<searchResult> spinnerItems;
    protected String[] cat_list;
    protected TextHttpResponseHandler spinnerHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        item_type = "recipes";
        // Throws if the intent carries no extras; a type outside the five listed leaves screenName
        // as it was.
        type = getIntent().getExtras().getString("type");

        if(type.equals("categories")){
            screenName = getString(R.string.by_category);
        }else if(type.equals("top")){
            screenName = getString(R.string.by_top_recipes);
        }else if(type.equals("country")){
            screenName = getString(R.string.by_country);
        }else if(type.equals("events")){
            screenName = getString(R.string.by_event);
        }else if(type.equals("source")){
            screenName = getString(R.string.by_source);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browse_lists);

        // For "categories" setupBar is not called, so spCategory, spinnerItems and cat_list stay
        // unset in this class.
        if(!type.equals("categories")) {
            setupBar();
            
        }
        
        setupListView();
            
        setupAds();

    }

    public void setupBar() {

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.acb_browse);
        View v_ac = getSupportActionBar().getCustomView();
        this.spCategory = (Spinner) v_ac.findViewById(R.id.spCategory);

        // Each of the four entries pairs a display title in cat_list with an id at the same index,
        // such as index 0 with "most_read".
        if(type.equals("top")){
            spinnerItems = new ArrayList<>();
            cat_list = new String[4];

            searchResult record = new searchResult();
            cat_list[0] = getString(R.string.most_read);
            record.setTitle(getString(R.string.most_read));
            record.setId("most_read");
            spinnerItems.add(record);

            searchResult record1 = new searchResult();
            cat_list[1] = getString(R.string.most_commented);
            record1.setTitle(getString(R.string.most_commented));
            record1.setId("most_commented");
            spinnerItems.add(record1);

            searchResult record2 = new searchResult();
            cat_list[2] = getString(R.string.most_liked);
            record2.setTitle(getString(R.string.most_liked));
            record2.setId("most_liked");
            spinnerItems.add(record2);

            searchResult record3 = new searchResult();
            cat_list[3] = getString(R.string.most_favoured);
            record3.setTitle(getString(R.string.most_favoured));
            record3.setId("most_favoured");
            spinnerItems.add(record3);

            // The entries are local, so no dialog or request is needed before the spinner is
            // filled.
            setSpinnerData();

        }else{
            getSpinnerData(type);
        }




    }

    @Override
    protected void getSpinnerData(String type) {
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.getting_categories), true, false);
        this.isLoading = true;

        RequestParams params = new RequestParams();
        // Sends the field this.type rather than the parameter, though both hold the same value
        // when called from setupBar.
        params.put("type", this.type);

        // A new handler is built for each call, so it always writes to fresh lists.
        setupSpinnerDataHandler();

        RestClient.getCategories(this, params, spinnerHandler);
    }

    private void setupSpinnerDataHandler(){

        // Timeouts and I/O errors offer a retry keyed REQUEST_SPINNER_CATEGORIES. Other failures
        // show a toast.
        spinnerHandler = new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String nonJsonResponse, Throwable throwable) {
                progressDialog.dismiss();
                isLoading = false;
                if (throwable instanceof ConnectTimeoutException || throwable instanceof IOException){
                    // A JSONException from onSuccess reaches the toast branch, since it is neither
                    // a timeout nor an IOException.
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

                    // Titles go to cat_list for display, and id/title records go to spinnerItems,
                    // both at index i. A missing id or title aborts the parse, which fails as a
                    // request does.
                    spinnerItems = new ArrayList<>();
                    cat_list = new String[jsonArray.length()];

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject obj_in_array = jsonArray.getJSONObject(i);
                        cat_list[i] = obj_in_array.getString("title");

                        searchResult record = new searchResult();

                        record.setId(obj_in_array.getString("id"));
                        record.setTitle(obj_in_array.getString("title"));

                        spinnerItems.add(record);

                    }

                    // Runs only after both arrays are filled, because the adapter reads cat_list.
                    setSpinnerData();


                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, json, e);
                }

            }


        };
    }

    private void setSpinnerData() {

        // The listener is attached before the adapter, so the initial selection reported by the
        // spinner triggers the first getRecords.
        spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                getRecords();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_white, cat_list);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_item_white);
        spCategory.setAdapter(spinnerAdapter);
        // The null check covers the "top" path, where this class opens no dialog before filling
        // the spinner.
        if(progressDialog != null){progressDialog.dismiss();}

    }

    @Override
    protected void getRecords() {
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.getting_recipes), true, false);
        this.isLoading = true;

        // Hides the more button while the first page loads.
        hideMoreButton();

        RequestParams params = new RequestParams();
        // For "top" the selected id is itself the type, such as type=most_commented. Otherwise the
        // type is sent, plus a parameter named after it; for example, country mode sends
        // type=country and country=<selected id>.
        if(type.equals("top")){
            params.put("type", this.spinnerItems.get(this.spCategory.getSelectedItemPosition()).getId());
        }else{
            params.put("type", type);
            params.put(type, this.spinnerItems.get(this.spCategory.getSelectedItemPosition()).getId());
        }

        // REQUEST_RESULTS_INITIAL marks the first page; getMoreResults uses REQUEST_RESULTS_MORE
        // with the same filter parameters.
        setupDataHandler(REQUEST_RESULTS_INITIAL);
        RestClient.browseRecipes(this, params, handler);
    }

    @Override
    public void getMoreResults(View v) {

        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.getting_recipes), true, false);
        this.isLoading = true;
        hideMoreButton();

        RequestParams params = new RequestParams();
        if(type.equals("top")){
            params.put("type", this.spinnerItems.get(this.spCategory.getSelectedItemPosition()).getId());
        }else{
            params.put("type", type);
            params.put(type, this.spinnerItems.get(this.spCategory.getSelectedItemPosition()).getId());
        }
        // start and total come from the paging state in BrowseActivity.
        params.put("start", pages_end);
        params.put("total", pages_total);

        setupDataHandler(REQUEST_RESULTS_MORE);
        RestClient.browseRecipesMore(this, params, handler);
        
        
    }


    @Override
    protected void viewRecipe(int position){

        if(!type.equals("categories") && !type.equals("top") && !type.equals("country") && !type.equals("events")){
            type.equals("source");
        }
        // The list position is passed unchanged to BrowseActivity, which opens the recipe.
        super.viewRecipe(position);

    }
    

}
