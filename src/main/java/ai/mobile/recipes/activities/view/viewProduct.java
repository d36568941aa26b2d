/*
 * Shows one product-like item (a spice, an advice or any other product, picked by the "type"
 * extra) that is fetched from the server by id. handleParameters reads id and type from the intent
 * extras, and setScreenTitle and getItemData both branch on that type, so they depend on it being
 * read first. getItemData shows a blocking progress dialog and sends id and type through
 * RestClient.getProduct. A JSON reply becomes a productData that setData writes into the views
 * before it clears the loading state. Timeouts and I/O errors offer a retry with the same id, and
 * other failures show a toast.
 */
package ai.mobile.recipes.activities.view;

import ai.mobile.recipes.App;
import ai.mobile.recipes.R;
import ai.mobile.recipes.REST.RestClient;
import ai.mobile.recipes.activities.base.ViewerActivity;
import ai.mobile.recipes.objects.productData;

import android.app.ProgressDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class viewProduct extends ViewerActivity {

	/**
	 * Read from the extras only for spices, and shown by setData only when it is non-empty.
	 */
	private String subtitle;
	private String type;
	private TextView tvTitle;
	private TextView tvSubtitle;
	private TextView tvDescription;

	@Override
	protected void setupContentView() {
		setContentView(R.layout.activity_view_product);
	}
	
	@Override
	protected void handleParameters() {
		// The launching intent must carry extras, because getExtras() is dereferenced directly.
		id = getIntent().getExtras().getString("id");
		type = getIntent().getExtras().getString("type");		
	}
	
	@Override
	protected void setScreenTitle() {
		// A null type throws here. "spices" and "advices" also set the action bar title. Any other
		// value leaves the action bar title alone and only fills screenName.
		if (type.equals("spices")) {
			getSupportActionBar().setTitle(R.string.spice);
			this.subtitle = getIntent().getExtras().getString("subtitle");			
			screenName = getString(R.string.spice);
		} else if (type.equals("advices")) {
			getSupportActionBar().setTitle(R.string.advice);
			screenName = getString(R.string.advice);
		} else {
			screenName = getString(R.string.title_activity_view_product);
		}
	}
	
	@Override
	protected void setupViews() {
		tvTitle = (TextView) findViewById(R.id.tvProductTitle);
		tvSubtitle = (TextView) findViewById(R.id.tvProductSubtitle);
		tvDescription = (TextView) findViewById(R.id.tvProductDescr);
		ivPhoto = (ImageView) findViewById(R.id.ivRecipePhoto);
		pbImage = (ProgressBar) findViewById(R.id.progressImageProduct);

		// Only the description goes into textViews, so the title and subtitle are left out of
		// whatever setupTextSizes does with that list.
		textViews = new ArrayList<TextView>();
		textViews.add(tvDescription);		
		
		setupTextSizes();
	}

	@Override
	protected void getItemData(final String id) {
		// The dialog message follows the same three cases as setScreenTitle. The last argument
		// false makes the dialog non-cancelable, so the user waits until a callback dismisses it.
		if (type.equals("spices"))
			progressDialog = ProgressDialog.show(this, getString(R.string.please_wait),
					getString(R.string.spices_loading), true, false);
		else if (type.equals("advices"))
			progressDialog = ProgressDialog.show(this, getString(R.string.please_wait),
					getString(R.string.info_loading), true, false);
		else
			progressDialog = ProgressDialog.show(this, getString(R.string.please_wait),
					getString(R.string.product_loading), true, false);
		
		// Both outcomes reset this flag: onFailure does it directly and onSuccess does it through
		// setData.
		this.isLoading = true;
		
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("type", this.type);
		
        RestClient.getProduct(this, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure (int statusCode, Header[] headers, String response, Throwable throwable) {
            	progressDialog.dismiss();
            	isLoading = false;
            	// Timeouts and I/O errors count as retryable and get a retry dialog for the same
            	// id. Any other throwable, including a JSONException passed on from onSuccess,
            	// gets a toast.
            	if (throwable instanceof ConnectTimeoutException || throwable instanceof IOException) {
            		showRetryDialog(id);
            	} else {            		
            		// throwable can be null here, and the catch keeps that from crashing the
            		// callback.
            		try {
                		Toast.makeText(getApplicationContext(), getString(R.string.exception_error) 
                				+ throwable.getMessage(), Toast.LENGTH_LONG).show();
            		} catch (Exception e){
            			e.printStackTrace();
            		}
            	}
            }

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
            	try {							
					JSONObject json = new JSONObject(response);
					
					// getString throws if a key is missing. A reply without id, title, info or
					// photo ends in the catch, which fails as a request does.
					title = json.getString("title");				

					dataSet = new productData();							
					dataSet.setID(Integer.parseInt(json.getString("id")));
					dataSet.setTitle(json.getString("title"));
					dataSet.setDescription(json.getString("info"));
					dataSet.setPhotoURL(json.getString("photo"));
					
					// setData dismisses the dialog and clears isLoading, which finishes the
					// request on success.
					setData(dataSet);
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(statusCode, headers, response, e);
				}			
			}
        });		
		
		App app = ((App) getApplication());		
		// The ad is appended to the description container once, though a retry runs this again.
		if (app.ad_footer && findViewById(R.id.adFooter) == null) {
			//Add footer ad AdMob
			ViewGroup v = (ViewGroup)findViewById(R.id.productDescr);
			LayoutInflater inflater = LayoutInflater.from(this);
			v.addView(inflater.inflate(R.layout.ad_300, v, false));			
		}
	}	

	/**
	 * Writes the loaded item into the views. The description is rendered as HTML, and the photo
	 * request passes the item type along with the URL.
	 */
	protected void setData(productData data) {
		
		tvTitle.setText(data.getTitle());
		tvDescription.setText(Html.fromHtml(data.getDescription()));
		// For non-spices, and for spices with a null or empty subtitle, tvSubtitle keeps whatever
		// text the layout gave it.
		if (type.equals("spices")) {
			if (this.subtitle != null && !this.subtitle.equals("")) {
				tvSubtitle.setText(subtitle);
			}
		}
		setPhoto(data.getPhotoURL(), type, false);
		
		progressDialog.dismiss();
		isLoading = false;
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_product, menu);
		// Kept in the base-class field so later code can reach the inflated menu.
		this.menu = menu;
		return true;
	}
}
