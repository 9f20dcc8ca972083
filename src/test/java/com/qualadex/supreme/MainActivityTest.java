/*
 * Robolectric tests that launch MainActivity through the package's launch intent and check its web
 * view: the window and web settings at start, the toast from both error callbacks of the web view
 * client, and how the chrome client swaps a fullscreen view in and out of the content view. Each
 * test launches a fresh activity and then calls the client callbacks directly through the web
 * view's shadow. The shared callback counts hide notifications in hidden.
 */
package com.qualadex.supreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A one-element array lets the lambda below increment a count. JUnit builds a new test
     * instance per test, so the count starts at zero in each test.
     */
    private final int[] hidden = {0};
    /**
     * Counts calls to onCustomViewHidden, so a test can check that the page is told exactly once
     * that fullscreen ended.
     */
    private final WebChromeClient.CustomViewCallback callback = () -> hidden[0]++;

    /** Starts the app as the launcher does, through its manifest's MAIN/LAUNCHER entry. */
    private MainActivity launch() {
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.qualadex.supreme");
        // setup() drives create, start and resume, so the web view is configured and has been
        // asked to load its page before any assertion runs.
        return Robolectric.buildActivity(MainActivity.class, start).setup().get();
    }

    private WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.webServerWebView);
    }

    @Test
    public void startsFullScreenAndLoadsThePortal() {
        MainActivity activity = launch();
        WebView webView = webView(activity);
        WebSettings settings = webView.getSettings();

        assertTrue(activity.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
        // The bitwise AND isolates the fullscreen flag from the window's other flags.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getLoadWithOverviewMode());
        assertTrue(settings.getUseWideViewPort());
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
        // The trailing space is part of the expected string, so the user agent must match it
        // exactly.
        assertEquals("Mozilla/5.0 (Android; Mobile; rv:86.0) Gecko/86.0 Firefox/86.0 ", settings.getUserAgentString());
        assertEquals("https://portal.example", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void loadErrorsShowALongToastThroughBothOverloads() {
        WebView webView = webView(launch());

        // This is the older overload, taking code, description and URL directly; the toast joins
        // the three with newlines.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup failed", "https://portal.example");
        assertEquals("-2\nhost lookup failed\nhttps://portal.example", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        // The dynamic proxy returns the same Uri from every WebResourceRequest method, which is
        // what getUrl needs.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse("https://portal.example/a.js"));
        WebResourceError error = new WebResourceError() {
            @Override public int getErrorCode() { return -8; }
            @Override public CharSequence getDescription() { return "timed out"; }
        };
        // The newer overload reads the code and description from the error and the URL from the
        // request, giving the same three-line layout.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, error);
        assertEquals("-8\ntimed out\nhttps://portal.example/a.js", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void enteringFullScreenMakesThePagesViewTheContent() {
        MainActivity activity = launch();
        View video = new View(activity);

        // The video is expected to be wrapped in a FrameLayout that takes the web view's place as
        // the content's first child.
        shadowOf(webView(activity)).getWebChromeClient().onShowCustomView(video, callback);

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(video.getParent() instanceof FrameLayout);
        assertSame(video.getParent(), content.getChildAt(0));
    }

    @Test
    public void leavingFullScreenRestoresTheSameWebViewAndAHideWithNoShowDoesNothing() {
        MainActivity activity = launch();
        WebView webView = webView(activity);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        ViewGroup content = activity.findViewById(android.R.id.content);

        // A hide with no earlier show must leave the web view as the content's child, and it must
        // not reach the callback.
        chrome.onHideCustomView();
        assertSame(webView, content.getChildAt(0));

        View video = new View(activity);
        chrome.onShowCustomView(video, callback);
        chrome.onHideCustomView();

        // The video is detached, and the callback ran once in total, which shows the earlier
        // unpaired hide never called it. The same web view object is back, no activity was started
        // and the activity is not finishing.
        assertNull(video.getParent());
        assertEquals(1, hidden[0]);
        assertSame(webView, content.getChildAt(0));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
