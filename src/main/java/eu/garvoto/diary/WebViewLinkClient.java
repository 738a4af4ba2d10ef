/*
 * WebView client tied to a WebViewActivity, which it stores but does not use when handling links.
 */
package eu.garvoto.diary;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/* Loads links inside the same WebView. */
class WebViewLinkClient extends WebViewClient {
    final WebViewActivity activity;

    WebViewLinkClient(final WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url)
    {
        // Returning true marks the URL as handled here, so the WebView does not open it elsewhere.
        view.loadUrl(url);
        return true;
    }
}
