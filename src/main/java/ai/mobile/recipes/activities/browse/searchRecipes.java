package ai.mobile.recipes.activities.browse;

import ai.mobile.recipes.R;
import ai.mobile.recipes.REST.RestClient;
import ai.mobile.recipes.activities.base.BrowseActivity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import com.loopj.android.http.RequestParams;

/**
 * Recipe results for the term passed in the "search" extra, with a load-more button for paging.
 */
public class searchRecipes extends BrowseActivity {
    private String searchTerm;

    protected void onCreate(Bundle savedInstanceState) {
        item_type = "recipes";
        screenName = getString(R.string.action_search);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_lists);
        // The launching intent must carry extras with a "search" string.
        searchTerm = getIntent().getExtras().getString("search");
        setupListView();
        // The first page is requested as soon as the list view is set up.
        getRecords();
        setupAds();
    }

    // get the data from the API server - search term (used when coming in via the search)
    protected void getRecords() {
        isLoading = true;
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.searching), true, false);
        RequestParams params = new RequestParams();
        params.put("q", searchTerm);
        setupDataHandler(REQUEST_RESULTS_INITIAL);
        RestClient.search(this, params, handler);
    }

    // get the next results from the REST server - this is used when pressing the load more button
    public void getMoreResults(View v) {
        isLoading = true;
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.searching), true, false);
        hideMoreButton();
        RequestParams params = new RequestParams();
        params.put("q", searchTerm);
        // Paging continues from pages_end. The REQUEST_RESULTS_MORE handler adds rows to the
        // existing ones.
        params.put("start", pages_end);
        params.put("total", pages_total);
        setupDataHandler(REQUEST_RESULTS_MORE);
        RestClient.searchMore(this, params, handler);
    }

    /**
     * Only delegates. Opening a recipe behaves as in BrowseActivity.
     */
    protected void viewRecipe(int position) {
        super.viewRecipe(position);
    }
}
