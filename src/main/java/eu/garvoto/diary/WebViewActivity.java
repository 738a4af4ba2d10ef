/*
 * Shows the URL passed in the "uri" extra in a full-screen WebView, with link clicks handled by
 * WebViewLinkClient. JavaScript is turned on only from API 11, and the back key steps back through
 * the page history before it leaves the activity.
 */
package eu.garvoto.diary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

public class WebViewActivity  extends Activity {
	WebView webView;
	
	  @Override
	  @SuppressLint("SetJavaScriptEnabled")
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.webview);
	    Intent intent = getIntent();
	    String url = intent.getStringExtra("uri");

	    webView = (WebView) findViewById(R.id.webview);
	    webView.loadUrl(url);
	    webView.setWebViewClient(new WebViewLinkClient(this));
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	webView.getSettings().setJavaScriptEnabled(true);
	    } else {
	    	webView.getSettings().setJavaScriptEnabled(false);
	    }

	  }

	  @Override
	  protected void onDestroy() {
	    Log.i(this.getClass().getName(), "onDestroy");
	    super.onDestroy();
	  }
	  
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	      boolean ret = false;
	      // Back is consumed only while the WebView has history; otherwise the default handling
	      // closes the activity.
	      if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
	          webView.goBack();
	          ret = true;
	      }else
	          ret = super.onKeyDown(keyCode, event);

	      return ret;
	  }	  
}
