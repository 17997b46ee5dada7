/*
 * init adds a horizontal ProgressBar as a child of the web view and installs a WebChromeClient of
 * its own. That client drives the bar from load progress and passes titles on to whatever
 * WebkitChromeClient is set. If outside code later calls setWebChromeClient, it replaces this
 * client, and both the bar updates and the title forwarding stop.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.gardavio.eng100.base.ui.BaseWebView;

/**
 * WebView with a thin loading bar along its top edge; page titles go to a WebkitChromeClient.
 */
public class ProgressWebView extends BaseWebView {

    /**
     * Title-only callback, so callers can receive titles without replacing the chrome client that
     * runs the bar.
     */
    public abstract static class WebkitChromeClient {
        public abstract void onReceivedTitle(WebView view, String title);
    }

    private ProgressBar progressBar;
    private WebkitChromeClient chromeClient;

    public ProgressWebView(Context context) {
        super(context);
        init(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // 3 dp in pixels, truncated: at density 2.0 the bar is 6 px tall.
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        // Pins the bar at x 0, y 0, across the full width of the web view.
        progressBar.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
        progressBar.setMax(100);
        addView(progressBar);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Hidden once progress reaches 100 and shown again when a new load reports less.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (chromeClient != null)
                    chromeClient.onReceivedTitle(view, title);
            }
        });
    }

    public void setWebkitChromeClient(WebkitChromeClient client) {
        this.chromeClient = client;
    }
}
