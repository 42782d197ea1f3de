/*
 * Mirrors a web view's loading progress on the activity's progress bar.
 */
package com.eldato.UI;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WapProgressClient extends WebChromeClient {
    final ActitivitisesWap activity;

    WapProgressClient(ActitivitisesWap activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // Without a progress bar the updates are ignored; below 100 the bar is made visible on
        // each update, e.g. 40 shows it at 40.
        if(activity.progressBar != null) {
            // The bar shows progress below 100, and on
            // completion it is reset and hidden.
            if(progress < 100) {
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.progressBar.setProgress(progress);
            }
            else {
                activity.progressBar.setProgress(0);
                activity.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
