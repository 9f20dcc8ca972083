/*
 * Shows one web page full screen in a WebView and reports load errors as toasts. onCreate
 * configures the WebView, installs a client for errors and a chrome client for page-requested
 * custom views, and then loads the start page. The chrome client swaps the whole content view for
 * a new FrameLayout holding the page's view, such as fullscreen video, and puts the saved original
 * layout back when the page leaves it. The mCustomView, mCustomViewCallback, mOriginalContentView
 * and activity fields carry that state from the show callback to the hide callback.
 */
package com.qualadex.supreme;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    private WebView webServer;
    private FrameLayout frameLayout;
    Activity activity;
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private View mOriginalContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Remove status bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The window feature requests above must come before this call, because Android rejects
        // requesting a feature after content is set.
        setContentView(R.layout.activity_main);
        webServer = findViewById(R.id.webServerWebView);
        webServer.getSettings().setJavaScriptEnabled(true);

        // Clearing the cache here, together with LOAD_NO_CACHE below, makes each launch fetch the
        // page from the network.
        webServer.clearCache(true);
        // Scale 1 with overview mode and a wide viewport starts the page zoomed out to fit its
        // full width.
        webServer.setInitialScale(1);
        webServer.getSettings().setLoadWithOverviewMode(true);
        webServer.getSettings().setUseWideViewPort(true);
        webServer.getSettings().setUserAgentString("Mozilla/5.0 (Android; Mobile; rv:86.0) Gecko/86.0 Firefox/86.0 ");
        webServer.getSettings().setDomStorageEnabled(true);
        webServer.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webServer.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // The toast shows the error code, the description and the failing URL on three
                // lines.
                Toast.makeText(getApplicationContext(), errorCode + "\n" + description + "\n" + failingUrl, Toast.LENGTH_LONG).show();
            }

            // Errors reported through this overload are passed to the older one, so both paths
            // show the same toast.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr)
            {
                // Redirect to the deprecated overload
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }
        });

        webServer.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                mCustomView = view;
                mCustomViewCallback = callback;

                // A new container is built on each show, so no child from an earlier custom view
                // remains in it.
                frameLayout = new FrameLayout(MainActivity.this);

                frameLayout.addView(mCustomView);

                activity = MainActivity.this;
                // Saves the root child of the current layout, which holds the WebView, so the hide
                // callback can reattach it.
                mOriginalContentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                // Replacing the content view takes the WebView out of the layout until
                // onHideCustomView puts it back.
                activity.setContentView(frameLayout);

            }

            @Override
            public void onHideCustomView() {
                // Returns early when there was no matching show, or when the view was already
                // cleared by an earlier hide.
                if (mCustomView == null) {
                    return;
                }

                if (frameLayout != null) {
                    frameLayout.removeView(mCustomView);
                }

                // Tells WebView the custom view is gone, after it has been detached from the
                // container.
                mCustomViewCallback.onCustomViewHidden();

                mCustomView = null;

                // Restore the original layout, with the WebView and its page as they were
                activity.setContentView(mOriginalContentView);
            }
        });

        // Loading starts only after both clients are set, so errors and fullscreen requests from
        // the first page reach them.
        webServer.loadUrl("https://portal.example");
    }

}
