/*
 * Click handler that turns the stored target into a local file URL for the writer's index path and
 * opens it in WebViewActivity, passing it as the "uri" extra.
 */
package eu.garvoto.diary;

import android.content.Intent;
import android.view.View;

class OpenWebViewListener implements android.view.View.OnClickListener {

    final DiaryActivity activity;

    private final String targetUrl;

    OpenWebViewListener(final DiaryActivity activity, final String url) {
        this.activity = activity;
        targetUrl = url;
    }

    @Override
    public void onClick(final View view) {
        final Intent myIntent = new Intent();
        final String linkUrl = DiaryHandler.toLocalFileUrl(DiaryWriter.indexPath(targetUrl));
        myIntent.putExtra("uri", linkUrl);
        // The application context supplies the package for this explicit intent.
        myIntent.setClass(activity.getApplicationContext(), WebViewActivity.class);
        activity.startActivity(myIntent);
    }
}
