package ai.mobile.recipes.activities.base;

import ai.mobile.recipes.App;
import ai.mobile.recipes.R;
import ai.mobile.recipes.activities.About;
import ai.mobile.recipes.activities.SettingsActivity;
import ai.mobile.recipes.activities.view.viewProduct;
import ai.mobile.recipes.activities.view.viewRecipe;
import ai.mobile.recipes.adapters.BrowseAlphabetImageAdapter;
import ai.mobile.recipes.objects.searchResult;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for browsing a paged list of items (recipes or products).
 * Further pages are loaded via the "Show More" button shown when the
 * list has been scrolled to the bottom.
 */
public class BrowseActivity extends TrackedActivity {
      /**
       * Variables
       */
      protected ListView lvResults;

      /**
       * Kept so subclasses can hold the options menu; nothing in this class reads it.
       */
      protected Menu menu;

      /**
       * While true, showMoreButton leaves the button hidden. It is cleared after results, errors
       * and failures.
       */
      protected Boolean isLoading = false;
      protected ProgressDialog progressDialog;

      protected TextHttpResponseHandler handler;
      protected static final String REQUEST_RESULTS_INITIAL = "results_initial";
      protected static final String REQUEST_RESULTS_MORE = "results_more";
      protected static final String REQUEST_SPINNER_CATEGORIES = "spinner_categories";
      protected static final String REQUEST_SPINNER_SUBCATEGORIES = "spinner_subcategories";

      /**
       * Filled from the "pages" object of each response. pages_end != pages_total means more pages
       * remain.
       */
      protected int pages_total;
      protected int pages_start;
      protected int pages_end;
      protected String item_type;

      protected BrowseAlphabetImageAdapter adapter;
      protected ArrayList<searchResult> items;

      /**
       * Initialise the list view
       * Set up a listener to check when the list view is scrolled,
       * and display the "Show More" button if necessary
       */
      protected void setupListView() {
            lvResults = (ListView) findViewById(R.id.listResults);
            // The check runs only when scrolling stops, not on every scroll frame.
            lvResults.setOnScrollListener(new AbsListView.OnScrollListener() {
                  @Override
                  public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // get the number of items being shown
                        int itemsLastIndex = lvResults.getCount();

                        // has the scrolling stopped?
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                              // if the last item can be seen (scrolled completely to the bottom)
                              // and there's more than one page, then show the button
                              if (lvResults.getLastVisiblePosition() >= (itemsLastIndex - 1)
                                    && pages_total > 1) {
                                    // Shown only when the last row is fully in view and there is
                                    // more than one page. showMoreButton then applies its own
                                    // paging and loading checks.
                                    showMoreButton();
                              }
                              else {
                                    hideMoreButton();
                              }
                        }
                  }

                  @Override
                  public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
                  }
            });
      }

      /**
       * Set up a handler for processing the list data
       * 
       * @param requestType
       *            - what type of data is being retrieved
       */
      protected void setupDataHandler(final String requestType) {
            // One handler serves every request of the given type. requestType is captured so that
            // results, failures and retries are routed back to the matching fetch.
            handler = new TextHttpResponseHandler() {

                  @Override
                  public void onFailure(int statusCode, Header[] headers,
                        String responseString, Throwable throwable) {
                        handleFailure(statusCode, headers, responseString,
                              throwable, requestType);
                  }

                  @Override
                  public void onSuccess(int statusCode, Header[] headers,
                        String responseString) {
                        try {
                              // parse json response into json object
                              JSONObject json = new JSONObject(responseString);
                              // A "code" key marks a server-side error body, which carries its
                              // message under "error". Any other body is treated as paged results.
                              if (json.has("code")) {
                                    handleError(json);
                              }
                              else {
                                    handleResults(json, requestType, 0);
                              }
                        }
                        catch (JSONException e) {
                              // An unparsable body, or one without the expected keys, fails as a
                              // request does: the dialog closes, loading ends and a toast tells.
                              e.printStackTrace();
                              handleFailure(statusCode, headers, responseString, e, requestType);
                        }
                  }
            };
      }

      /**
       * Handle the failure of the http response
       * 
       * @param statusCode
       * @param headers
       * @param responseString
       * @param throwable
       * @param requestType
       */
      protected void handleFailure(int statusCode, Header[] headers,
            String responseString, Throwable throwable, String requestType) {
            // hide the progress dialog
            progressDialog.dismiss();
            // Cleared before the retry dialog or toast so a later request is not blocked.
            isLoading = false;

            // Network-level failures offer a retry of the same request type. Any other failure
            // only shows a toast.
            if (throwable instanceof ConnectTimeoutException
                  || throwable instanceof IOException) {
                  showRetryDialog(requestType);
            }
            else {
                  // A null throwable also lands here. The resulting exception from getMessage is
                  // caught and logged.
                  try {
                        // show exception error
                        Toast.makeText(
                              getApplicationContext(),
                              getString(R.string.exception_error)
                                    + throwable.getMessage(), Toast.LENGTH_LONG)
                              .show();
                  }
                  catch (Exception e) {
                        e.printStackTrace();
                  }
            }
      }

      /**
       * Handle an error in the json response
       * 
       * @param json
       * @throws JSONException
       */
      protected void handleError(JSONObject json) throws JSONException {
            // The error text replaces the list: the adapter is removed and the empty view shows
            // the message.
            TextView empty = (TextView) findViewById(R.id.empty);
            empty.setText(json.getString("error"));
            empty.setVisibility(View.VISIBLE);

            lvResults.setAdapter(null);
            lvResults.setEmptyView(empty);

            isLoading = false;
            progressDialog.dismiss();
      }

      /**
       * Get the paging parameters from the json, parse and apply them
       * Also save off the search results to array
       * 
       * @param json
       * @param requestType
       * @param pos
       * @throws JSONException
       */
      protected void handleResults(JSONObject json, String requestType, int pos)
            throws JSONException {
            // get paging details
            JSONObject pages = json.getJSONObject("pages");

            // All three keys must be present, or a JSONException stops processing before any items
            // are added.
            pages_total = pages.getInt("pages_total");
            pages_start = pages.getInt("pages_shown_start");
            pages_end = pages.getInt("pages_shown_end");

            // get data array
            JSONArray data = json.getJSONArray("data");

            // An initial request replaces the whole list. Any other type appends, so items must
            // already exist from an earlier initial load.
            if (requestType.equals(REQUEST_RESULTS_INITIAL)) {
                  // create the items array initially
                  items = new ArrayList<searchResult>();
            }
            else {
                  // grab position of last item
                  pos = items.size();
            }

            for (int i = 0; i < data.length(); i++) {
                  // item details
                  items.add(parseItem(data.getJSONObject(i)));
            }

            // The adapter is created or refreshed before isLoading is cleared.
            onPostSuccess(requestType, pos);
            isLoading = false;
      }

      /**
       * Parse a search result item
       * 
       * @param itemJSON actual json
       * 
       * @return searchResult item object
       */
      protected searchResult parseItem(JSONObject itemJSON) throws JSONException
      {
            searchResult item = new searchResult();
            // Each item needs "id", "title" and "photo". A missing key throws and aborts the whole
            // page.
            item.setId(itemJSON.getString("id"));
            item.setTitle(itemJSON.getString("title"));
            item.setPhoto(itemJSON.getString("photo"));

            return item;
      }

      /**
       * Show an alert dialog asking whether user wants to retry or not
       * 
       * @param requestType
       *            - what type of data is being retrieved
       */
      protected void showRetryDialog(final String requestType) {
            new AlertDialog.Builder(this)
                  .setIcon(android.R.drawable.ic_dialog_alert)
                  .setTitle(getString(R.string.error))
                  .setMessage(getString(R.string.error_timeout))
                  .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                                    // Repeats the fetch matching the failed request. An unknown
                                    // type does nothing and leaves the dialog closed.
                                    if (requestType.equals(REQUEST_SPINNER_CATEGORIES)) {
                                          getSpinnerData(REQUEST_SPINNER_CATEGORIES);
                                    }
                                    else if (requestType.equals(REQUEST_SPINNER_SUBCATEGORIES)) {
                                          getSpinnerData(REQUEST_SPINNER_SUBCATEGORIES);
                                    }
                                    else if (requestType.equals(REQUEST_RESULTS_INITIAL)) {
                                          getRecords();
                                    }
                                    else if (requestType.equals(REQUEST_RESULTS_MORE)) {
                                          getMoreResults(new View(
                                                getBaseContext()));
                                    }
                              }
                        })
                  .setNegativeButton(getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                                    // Declining a retry closes the whole screen.
                                    finishActivity();
                              }
                        }).show();
      }

      /********************
       * DATA
       ********************/
      /**
       * Get records from the data site
       */
      protected void getRecords() {
      }

      /**
       * Get any additional records
       * 
       * @param view
       */
      public void getMoreResults(View view) {
      }

      /**
       * Get the spinner data
       */
      protected void getSpinnerData() {
      }

      /*******************
       * UI
       *******************/
      /**
       * Get the spinner data for the given request type
       */
      protected void getSpinnerData(String requestType) {
            // The request type is ignored here. Subclasses that need it override this overload.
            getSpinnerData();
      }

      /**
       * Initialise and attach the adapter for view
       */
      protected void setData() {
            // Called only for initial results. It rebinds the list to a fresh adapter over the
            // current items array.
            adapter = new BrowseAlphabetImageAdapter(this.getBaseContext(),
                  R.id.resultListTitle, items, item_type);
            lvResults.setAdapter(adapter);

            // set up list item listener
            lvResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                  @Override
                  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // item_type must be non-null. "recipes" opens the recipe viewer and every
                        // other type opens the product viewer.
                        if (item_type.equals("recipes")) {
                              viewRecipe(position);
                        }
                        else {
                              viewProduct(position);
                        }
                  }
            });
      }

      /**
       * Process the data list
       * 
       * @param requestType
       *            - what type of data is being retrieved
       * @param pos
       *            - for scrolling
       */
      protected void onPostSuccess(String requestType, int pos) {
            if (requestType.equals(REQUEST_RESULTS_INITIAL)) {
                  setData();
            }
            else {
                  // Reload the listview at the current scroll position
                  adapter.notifyDataSetChanged();
                  // Appended rows keep the previous rows in place, so the list is scrolled to the
                  // boundary instead of the top.
                  scrollList(pos);
            }

            // hide the progress dialog
            progressDialog.dismiss();
      }

      /**
       * Display a recipe when a list item is selected
       * 
       * @param position
       *            - the position in the list
       */
      protected void viewRecipe(int position) {
            Intent intent = new Intent(getApplicationContext(), viewRecipe.class);
            intent.putExtra("source", "web");
            intent.putExtra("recipe_id", items.get(position).getId());
            startActivity(intent);
      }
      
      /**
       * Display a product when a list item is selected
       * 
       * @param position
       *            - the position in the list
       */
      protected void viewProduct(int position) {
            Intent intent = new Intent(getApplicationContext(), viewProduct.class);
            intent.putExtra("type", item_type);
            intent.putExtra("id", items.get(position).getId());
            // try to split the title if this is spices
            if (item_type.equals("spices")) {
                  // Titles of the form "Cumin - Ground" give subtitle "Ground". With "A - B - C"
                  // only "B" is used, and a title without " - " sends no subtitle.
                  String[] titles = items.get(position).getTitle().split(" - ");
                  String subtitle = null;
                  // the 2'nd half of the title is used as the subtitle
                  if (titles.length > 1) {
                        subtitle = titles[1];
                        if (subtitle != null) {
                              intent.putExtra("subtitle", subtitle);
                        }
                  }
            }
            startActivity(intent);
      }
      
      /*******************
       * ACTION BAR
       *******************/
      @Override
      public boolean onCreateOptionsMenu(Menu menu) {
            getMenuInflater().inflate(R.menu.menu_basic, menu);
            return true;
      }

      @Override
      public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();

            if (id == R.id.action_settings) {
                  goSettings();
            }
            else if (id == R.id.action_about) {
                  goAbout();
            }

            // The superclass still receives every item, including the ones handled above.
            return super.onOptionsItemSelected(item);
      }

      /**
       * Go to the settings page
       */
      public void goSettings() {
            Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(i);
      }

      /**
       * Goto the about page
       */
      public void goAbout() {
            Intent i = new Intent(getApplicationContext(), About.class);
            startActivity(i);
      }

      /*******************
       * SHOW MORE BUTTON
       *******************/
      /**
       * Scroll the list to the given position
       * 
       * @param pos
       *            - the position to show the view at
       */
      protected void scrollList(int pos) {
            // Puts the last previously loaded row at the top, over 500 ms. pos 0 would target
            // index -1.
            lvResults.smoothScrollToPositionFromTop(pos - 1, 0, 500);
      }

      /**
       * Display the 'show more' button<br>
       * Shown when <code>pages_end != pages_total</code> and no data
       * is currently being loaded
       */
      protected void showMoreButton() {
            Log.i(App.TAG, pages_total + "/" + pages_end);
            // Both conditions must hold; a pending load keeps the button hidden even at the
            // bottom.
            if ((pages_end != pages_total) && !isLoading) {
                  findViewById(R.id.more).setVisibility(View.VISIBLE);
            }
      }

      /**
       * Hide the 'show more' button
       */
      protected void hideMoreButton() {
            View moreButton = findViewById(R.id.more);
            // Only visible buttons are changed, so repeated idle scroll events do not touch the
            // layout.
            if (moreButton.getVisibility() == View.VISIBLE) {
                  moreButton.setVisibility(View.GONE);
            }
      }

      /*******************
       * HOUSEKEEPING
       *******************/
      /**
       * Finish this activity
       */

      public void finishActivity() {
            this.finish();
      }

      /*******************
       * ADVERTISING
       *******************/
      /**
       * Set up advertising if required
       */
      public void setupAds()
      {
            App app = ((App) getApplication());
            View adView = findViewById(R.id.ad);
            View moreView = findViewById(R.id.more);

            // The bottom margin is added only when the ad is shown, so without ads the button sits
            // at the bottom edge.
            if (app.ad_browse) // required
            {
                  adView.setVisibility(View.VISIBLE);
                  setMargin(moreView);
            }
      }

      /**
       * Add some margin so that the ad doesn't overlap the button
       * 
       * @param aView
       *            - the view to change
       */
      private void setMargin(View aView) {
            // 50 dp is converted to pixels for the current density, e.g. 100 px at density 2.0.
            int factor = 50; // ~height of ad view
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                  factor, getResources().getDisplayMetrics());

            // The cast needs a parent whose layout params support margins.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) aView
                  .getLayoutParams();
            params.setMargins(0, 0, 0, px);
            aView.setLayoutParams(params);
      }
}
