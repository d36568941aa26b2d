/*
 * Sends every request the app makes to its recipe server through one shared asynchronous HTTP
 * client, with every path placed under a base URL ending in /json/. Each public method checks
 * connectivity first; when online it calls setupClient to set the timeout, basic authentication
 * and user agent on the shared client, then issues a GET or POST whose result reaches the caller's
 * response handler. Because the client is static and reset on each call, setupClient must run just
 * before each request. When offline, content requests go through showNotification, while the poll,
 * vote and update calls do nothing and their handlers never run.
 */
package ai.mobile.recipes.REST;

import ai.mobile.recipes.MainActivity;
import ai.mobile.recipes.R;
import ai.mobile.recipes.activities.browse.browseProducts;
import ai.mobile.recipes.activities.browse.browseRecipes;
import ai.mobile.recipes.activities.browse.browseRecipesAlphabet;
import ai.mobile.recipes.activities.browse.browseRecipesCategories;
import ai.mobile.recipes.activities.browse.searchRecipes;
import ai.mobile.recipes.activities.view.viewProduct;
import ai.mobile.recipes.activities.view.viewRecipe;
import ai.mobile.recipes.utils.ConnectionCheck;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class RestClient {
    // The system property "recipes.server" points the app at another server, such as the stand-in.
    private static final String BASE_URL = System.getProperty("recipes.server", "https://recipes.example") + "/json/";
    private static final String USERNAME = "YOUR_API_USERNAME";
    private static final String PASSWORD = "YOUR_API_PASSWORD";
    /**
     * One client for all requests, so a timeout or header set for one call stays in force until
     * the next setupClient call changes it.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void getRecipe(Context context, RequestParams params, AsyncHttpResponseHandler responseHandler) {
    	// Offline, the caller gets a toast and, if it is one of the screens listed in
    	// showNotification, is closed; the handler is never called.
    	if (!ConnectionCheck.isConnected(context)) {
    		showNotification(context,true);
    	} else {
    		// Single items get 30 seconds (30000 ms), while first pages of search and browse
    		// results get 120000 ms.
    		setupClient(context, 30000);
    		client.get(BASE_URL + "get_recipe.php", params, responseHandler);
    	}
    }

    public static void getProduct(Context context, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (!ConnectionCheck.isConnected(context)) {
            showNotification(context,true);
        } else {
            setupClient(context, 30000);
            client.get(BASE_URL + "get_product.php", params, responseHandler);
        }
    }
    
    public static void search(Context context, RequestParams params, AsyncHttpResponseHandler responseHandler) {
    	if (!ConnectionCheck.isConnected(context)) {
    		showNotification(context,true);
    	} else {
    		setupClient(context, 120000);
    		client.get(BASE_URL + "get_search_results.php", params, responseHandler);
    	}
    }

    public static void searchMore(Context context, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (!ConnectionCheck.isConnected(context)) {
            // Offline on a "load more" request, the screen is kept open (finish is false) so
            // already loaded results stay visible.
            showNotification(context,false);
        } else {
            setupClient(context, 30000);
            client.get(BASE_URL + "get_search_results_more.php", params, responseHandler);
        }
    }

    public static void browseAlphabet(Context context, RequestParams params, AsyncHttpResponseHandler responseHandler) {
    	if (!ConnectionCheck.isConnected(context)) {
    		showNotification(context,true);
    	} else {
    		setupClient(context, 120000);
    		client.get(BASE_URL + "get_browse_alphabet.php", params, responseHandler);
    	}
    }

    public static void browseAlphabetMore(Context context, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (!ConnectionCheck.isConnected(context)) {
            showNotification(context,false);
        } else {
            setupClient(context, 30000);
            client.get(BASE_URL + "get_browse_alphabet_more.php", params, responseHandler);
        }
    }

    public static void browseRecipes(Context context, RequestParams params, AsyncHttpResponseHandler responseHandler) {
    	if (!ConnectionCheck.isConnected(context)) {
    		showNotification(context,true);
    	} else {
    		setupClient(context, 120000);
    		client.get(BASE_URL + "get_browse_recipes.php", params, responseHandler);
    	}
    }

    public static void browseRecipesMore(Context context, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (!ConnectionCheck.isConnected(context)) {
            showNotification(context,false);
        } else {
            setupClient(context, 30000);
            client.get(BASE_URL + "get_browse_recipes_more.php", params, responseHandler);
        }
    }

    
    public static void getCategories(Context context, RequestParams params, AsyncHttpResponseHandler responseHandler) {
    	if (!ConnectionCheck.isConnected(context)) {
    		showNotification(context,true);
    	} else {
    		setupClient(context, 30000);
    		client.get(BASE_URL + "get_categories.php", params, responseHandler);
    	}
    }
    
    public static void getPoll(Context context, AsyncHttpResponseHandler responseHandler) {
        // Background requests do nothing at all when offline: no toast and no handler call.
        if (ConnectionCheck.isConnected(context)) {
            setupClient(context, 30000);
            client.get(BASE_URL + "polls/get_current_poll.php", responseHandler);
        }
    }

    public static void votePoll(Context context, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (ConnectionCheck.isConnected(context)) {
            setupClient(context, 30000);
            // The only POST: the answer parameters are sent as the request body.
            client.post(BASE_URL + "polls/answer_poll.php", params, responseHandler);
        }
    }

    public static void getUpdates(Context context, AsyncHttpResponseHandler responseHandler) {
        if (ConnectionCheck.isConnected(context)) {
            setupClient(context, 30000);
            client.get(BASE_URL + "update/check_updates.php", responseHandler);
        }
    }
    
    /**
     * Reapplies the timeout, the class's basic-auth credentials and the user agent before every
     * request on the shared client.
     */
    private static void setupClient(Context context,int timeout) {
    	client.setTimeout(timeout);
    	client.setBasicAuth(USERNAME, PASSWORD);
    	// The user agent comes from the client_id string resource, so it is resolved through the
    	// calling context.
    	client.setUserAgent(context.getString(R.string.client_id));
    }

    public static void showNotification(Context context, Boolean finish) {
    	// The no-connection toast appears unless "setting_connection_messages" is off; a missing
    	// preference counts as on.
    	if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("setting_connection_messages", true)) {
            // On the main screen the message also says the home recipe was not loaded; other
            // contexts get only the no-connection text.
            if (context instanceof MainActivity) {
            	Toast.makeText(context, context.getString(R.string.no_connection) + context.getString(R.string.home_recipe_not_loaded), Toast.LENGTH_LONG).show();
            } else {
            	Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG).show();
            }
    	}
    	// Closing is separate from the toast preference, so a screen is closed even when messages
    	// are turned off.
    	if (finish) {
            // Only the activity types checked here are finished; any other context, such as
            // MainActivity or an application context, stays open.
            if (context instanceof viewRecipe) {
            	((viewRecipe) context).finish();
            } else if (context instanceof viewProduct) {
            	((viewProduct) context).finish();
            } else if (context instanceof searchRecipes) {
            	((searchRecipes) context).finish();
            } else if (context instanceof browseRecipesAlphabet) {
            	((browseRecipesAlphabet) context).finish();
            } else if (context instanceof browseRecipes) {
            	((browseRecipes) context).finish();
            } else if (context instanceof browseProducts) {
            	((browseProducts) context).finish();
            } else if (context instanceof browseRecipes) {
            	((browseRecipes) context).finish();
            } else if (context instanceof browseRecipesCategories) {
            	((browseRecipesCategories) context).finish();
            }
        }
    }
}
