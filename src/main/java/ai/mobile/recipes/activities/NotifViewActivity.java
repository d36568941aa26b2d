/*
 * Loads the url extra of an intent into an embedded WebView with JavaScript enabled. It does this
 * both when the activity is created and when a new intent reaches an existing instance.
 */
package ai.mobile.recipes.activities;

import ai.mobile.recipes.R;
import ai.mobile.recipes.activities.base.TrackedActivity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NotifViewActivity extends TrackedActivity {

	private String url;
	private WebView webView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	screenName = "NotificationAd";
    	
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_notification);
        
        webView = (WebView) findViewById( R.id.wv );
        // Setting a WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient( new WebViewClient());
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        
        // The launch intent goes through the same path as later intents, so webView must already
        // exist before this call.
        onNewIntent( getIntent() );
        
    }
    
    @Override
    public void onNewIntent(Intent intent) {

    	Bundle b = intent.getExtras();
    	// An intent without extras, or without a url key, leaves the current page unchanged.
    	if ( b != null ) {
    		
            if( b.containsKey("url") ) {
            	
            	url = b.getString( "url" );
                webView.loadUrl(url);

            }
         
        }

    }
    
}
