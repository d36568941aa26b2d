/*
 * A recipe-browsing screen that narrows results through two chained spinners inside a collapsible
 * drawer. On creation it asks the server for the top-level categories of the passed-in type.
 * Picking a real category then fetches that category's subcategories and reveals the second
 * spinner. Picking a real subcategory requests the matching recipes, and a load-more path resends
 * the same ids with the pages_end and pages_total paging counters. Each spinner list starts with a
 * "please pick" entry whose id is "-1", so position 0 is ignored and spinner positions index
 * straight into spinnerItems and spinnerSubItems. The drawer opens and closes with 500 ms
 * animations, and its end listeners keep catOpen, animPlaying, the menu icon, the title and the
 * list visibility in step.
 */
package ai.mobile.recipes.activities.browse;

import ai.mobile.recipes.R;
import ai.mobile.recipes.REST.RestClient;
import ai.mobile.recipes.objects.searchResult;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class browseRecipesCategories extends browseRecipes {
    /**
     * The drawer layout holding both spinners; the collapse listener sets it GONE and expandDrawer
     * makes it visible again.
     */
    private LinearLayout cat_dialog;
    /**
     * Starts true because the drawer is shown when the screen opens; only the animation end
     * listeners change it.
     */
    private Boolean catOpen = true;
    private Animation animation_expand, animation_collapse;
    /**
     * Set when a drawer animation starts and cleared only in its end listener, so an expand or
     * collapse requested mid-animation is dropped, not queued.
     */
    private Boolean animPlaying = false;
    private Spinner spSubCategory;
    /**
     * Runs parallel to subcat_list, so spinner position p matches spinnerSubItems.get(p),
     * including the placeholder at 0.
     */
    private ArrayList<searchResult> spinnerSubItems;
    private ArrayAdapter<String> spinnerSubAdapter;
    private View subcatContainer;
    private String[] subcat_list;

    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so any use of it during the base class's onCreate
        // already sees this screen's name.
        screenName = getString(R.string.by_category);
        super.onCreate(savedInstanceState);
        item_type = "recipes";
        // pull back type passed in and save for later
        type = getIntent().getExtras().getString("type");
        setContentView(R.layout.activity_browse_lists_cat);
        spCategory = findViewById(R.id.spCategory);
        spSubCategory = findViewById(R.id.spSubCategory);
        cat_dialog = findViewById(R.id.cats);
        subcatContainer = findViewById(R.id.subcatContainer);
        animation_expand = AnimationUtils.loadAnimation(this, R.anim.expand_drawer);
        // Both drawer animations are forced to 500 ms, whatever duration the animation resources
        // declare.
        animation_expand.setDuration(500);
        animation_collapse = AnimationUtils.loadAnimation(this, R.anim.collapse_drawer);
        animation_collapse.setDuration(500);
        setupListView();
        // The results list stays hidden while the drawer is open; the collapse end listener shows
        // it.
        lvResults.setVisibility(View.GONE);
        // Must run before any expand or collapse, because animPlaying is only cleared by these
        // listeners.
        setAnimationListeners();
        // Starts the chain: categories, then subcategories on selection, then recipes.
        getSpinnerData(REQUEST_SPINNER_CATEGORIES);
        setupAds();
    }

    // toggle categories button in action bar
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so the animation listeners can swap the icon of item 0, the category toggle.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_browse_categories, menu);

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_toggle_cat) {
            toggleCats();
        }
        // The toggle is handled here, but the item is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    protected void getSpinnerData(String spinner_id) {
        // Indeterminate and not cancelable, so the user waits until the handler dismisses it on
        // success or failure.
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.getting_categories), true, false);

        isLoading = true;
        RequestParams params = new RequestParams();
        // get the categories of the right type
        if (spinner_id.equals(REQUEST_SPINNER_CATEGORIES)) {
            params.put("type", type);
            setupSpinnerDataHandler(spinner_id);
            RestClient.getCategories(this, params, spinnerHandler);
        } else {
            // since we are sending subcat send back that
            params.put("type", "subcat");
            // get the id of the cat
            params.put("subcat", spinnerItems.get(spCategory.getSelectedItemPosition()).getId());
            setupSpinnerDataHandler(spinner_id);
            RestClient.getCategories(this, params, spinnerHandler);
        }
    }

    // spinner handler for getting spinner categories and subcategories data
    private void setupSpinnerDataHandler(final String spinner_id) {
        // A fresh handler is built per request so it remembers which spinner the response fills.
        spinnerHandler = new TextHttpResponseHandler() {

            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progressDialog.dismiss();
                isLoading = false;
                if (throwable instanceof ConnectTimeoutException || throwable instanceof IOException) {
                    // Network and timeout failures offer a retry of the same spinner request;
                    // other errors only show a toast.
                    showRetryDialog(spinner_id);
                } else {
                    try {
                        Toast.makeText(getApplicationContext(), getString(R.string.exception_error) + throwable.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONArray jsonArray = new JSONArray(responseString);
                    if (spinner_id.equals(REQUEST_SPINNER_CATEGORIES)) {
                        spinnerItems = new ArrayList<>();
                        // One slot longer than the response for the placeholder; for example, 3
                        // categories give a length of 4, with the placeholder at 0 and titles at 1
                        // to 3.
                        cat_list = new String[jsonArray.length() + 1];
                        searchResult record = new searchResult();
                        record.setId("-1");
                        record.setTitle(getString(R.string.please_pick));
                        spinnerItems.add(record);
                        cat_list[0] = getString(R.string.please_pick);
                    } else {
                        spinnerSubItems = new ArrayList<>();
                        subcat_list = new String[jsonArray.length() + 1];
                        searchResult record = new searchResult();
                        record.setId("-1");
                        record.setTitle(getString(R.string.please_pick));
                        spinnerSubItems.add(record);
                        subcat_list[0] = getString(R.string.please_pick);
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject category = jsonArray.getJSONObject(i);
                        searchResult record = new searchResult();
                        record.setId(category.getString("id"));
                        record.setTitle(category.getString("title"));
                        if (spinner_id.equals(REQUEST_SPINNER_CATEGORIES)) {
                            // get the list of categories
                            spinnerItems.add(record);
                            // The i + 1 offset skips the placeholder, so spinner position p lines
                            // up with spinnerItems.get(p).
                            cat_list[i + 1] = category.getString("title");
                        } else {
                            spinnerSubItems.add(record);
                            subcat_list[i + 1] = category.getString("title");
                        }
                    }
                    setSpinnerData(spinner_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSONException is not an IOException, so malformed data ends in the error
                    // toast rather than the retry dialog.
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        };
    }

    private void setSpinnerData(String spinner_id) {
        // Dismisses the dialog before the adapter is bound.
        progressDialog.dismiss();
        isLoading = false;
        if (spinner_id.equals(REQUEST_SPINNER_CATEGORIES)) {
            spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // Position 0 is the placeholder, including the initial selection a Spinner
                    // reports after setAdapter, so it triggers no request.
                    if (position == 0) return;
                    else {
                        getSpinnerData(REQUEST_SPINNER_SUBCATEGORIES);
                        // Hides the old subcategory row until the new subcategory response arrives
                        // and the other branch shows it again.
                        subcatContainer.setVisibility(View.GONE);
                        cat_dialog.invalidate();
                    }
                }

                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
            spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, cat_list);
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
            spCategory.setAdapter(spinnerAdapter);
        } else {
            // The subcategory row appears only after its data has loaded.
            subcatContainer.setVisibility(View.VISIBLE);
            cat_dialog.invalidate();
            spSubCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // As with categories, the placeholder at 0 never triggers a recipe request.
                    if (position == 0) return;
                    else {
                        getRecords();
                    }
                }

                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
            spinnerSubAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, subcat_list);
            spinnerSubAdapter.setDropDownViewResource(R.layout.spinner_item);
            spSubCategory.setAdapter(spinnerSubAdapter);
        }
    }

    /**
     * Sends the ids of both selected entries, looked up by spinner position in the parallel lists.
     */
    protected void getRecords() {
        // get the subcatId
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.getting_recipes), true, false);
        isLoading = true;
        hideMoreButton();
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("cat", spinnerItems.get(spCategory.getSelectedItemPosition()).getId());
        params.put("subcat", spinnerSubItems.get(spSubCategory.getSelectedItemPosition()).getId());
        // Initial mode makes onPostSuccess call setData, which collapses the drawer.
        setupDataHandler(REQUEST_RESULTS_INITIAL);
        RestClient.browseRecipes(this, params, handler);
    }

    public void getMoreResults(View v) {
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.getting_recipes), true, false);
        isLoading = true;
        hideMoreButton();
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("cat", spinnerItems.get(spCategory.getSelectedItemPosition()).getId());
        params.put("subcat", spinnerSubItems.get(spSubCategory.getSelectedItemPosition()).getId());
        // Paging resumes from pages_end; the REQUEST_RESULTS_MORE handler makes onPostSuccess
        // refresh the adapter and scroll instead of rebuilding the list.
        params.put("start", pages_end);
        params.put("total", pages_total);
        setupDataHandler(REQUEST_RESULTS_MORE);
        RestClient.browseRecipesMore(this, params, handler);
    }

    /**
     * Runs after a results request succeeds. An initial load goes through setData, while a
     * load-more refreshes the adapter and scrolls to pos. The progress dialog is dismissed in both
     * cases.
     */
    protected void onPostSuccess(String requestType, int pos) {
        if (requestType.equals(REQUEST_RESULTS_INITIAL)) {
            // set the results to the data
            setData();
            if (type.equals(REQUEST_SPINNER_CATEGORIES)) collapseDrawer(new View(getBaseContext()));
        } else {
            // For "more" results, the adapter is refreshed and the list scrolls to pos.
            adapter.notifyDataSetChanged();
            scrollList(pos);
        }
        progressDialog.dismiss();
    }

    protected void setData() {
        // The collapse starts before the base setData fills the list; lvResults becomes visible
        // only when the collapse animation ends.
        collapseDrawer(new View(getBaseContext()));
        super.setData();
    }

    private void toggleCats() {
        // catOpen picks the direction; a request made during a running animation is ignored by the
        // animPlaying guard in both methods.
        if (!catOpen) {
            expandDrawer(new View(getBaseContext()));
        } else {
            collapseDrawer(new View(getBaseContext()));
        }
    }

    public void expandDrawer(View v) {
        // Same view as cat_dialog; it has to be made visible again because the collapse listener
        // left it GONE.
        LinearLayout cats = findViewById(R.id.cats);
        if (!animPlaying) {
            animPlaying = true;
            cats.setVisibility(View.VISIBLE);
            cat_dialog.startAnimation(animation_expand);
            // The spinners are re-enabled on expand and disabled on collapse, so they cannot be
            // changed while hidden.
            spCategory.setEnabled(true);
            spSubCategory.setEnabled(true);
        }
    }

    public void collapseDrawer(View v) {
        if (!animPlaying) {
            animPlaying = true;
            cat_dialog.startAnimation(animation_collapse);
            spCategory.setEnabled(false);
            spSubCategory.setEnabled(false);
        }
    }

    private void setAnimationListeners() {
        animation_expand.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // The up arrow marks the open state; menu is the field set in onCreateOptionsMenu.
                menu.getItem(0).setIcon(R.drawable.ic_keyboard_arrow_up_white_36dp);
                getSupportActionBar().setTitle(getString(R.string.recipes));
                lvResults.setVisibility(View.GONE);
                // Only here and in the collapse listener do the open flag and the animation guard
                // change, so the state flips only after the animation ends.
                catOpen = true;
                animPlaying = false;
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation_collapse.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Hides the drawer after the collapse animation, since the animation itself does
                // not change the view's visibility.
                cat_dialog.setVisibility(View.GONE);
                lvResults.setVisibility(View.VISIBLE);
                menu.getItem(0).setIcon(R.drawable.ic_keyboard_arrow_down_white_36dp);
                // The title becomes "category > subcategory", for example "Desserts > Cakes", only
                // once the subcategory spinner has an adapter and a selection.
                if (spSubCategory.getSelectedItem() != null) {
                    getSupportActionBar().setTitle(spCategory.getSelectedItem() + " > " + spSubCategory.getSelectedItem());
                }
                catOpen = false;
                animPlaying = false;
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
