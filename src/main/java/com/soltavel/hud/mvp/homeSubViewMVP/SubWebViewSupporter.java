/*
 * Prepares four WebViews that show bundled HTML pages for the imprint, terms of use, privacy and
 * license, and hands them out through static getters. init must run while MainActivity.sActivity
 * is set: it inflates all four views from one layout, then starts loading each page from the app's
 * assets. The getters return null before a successful init and again after destroy, which only
 * drops the references. Links tapped inside the pages go through a shared client that sends phone
 * and web links to other apps.
 */
package com.soltavel.hud.mvp.homeSubViewMVP;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soltavel.hud.MainActivity;
import com.soltavel.hud.R;

public class SubWebViewSupporter {

    private static String TAG = SubWebViewSupporter.class.getSimpleName();

    private static WebView sImprintContentView;
    private static WebView sTermOfUseContentView;
    private static WebView sPrivacyContentView;
    private static WebView sLincenseContentView;

    public static WebView getImprintContentView(){
        return sImprintContentView;
    }

    public static WebView getTermOfUseContentView(){
        return sTermOfUseContentView;
    }

    public static WebView getPrivacyContentView(){
        return sPrivacyContentView;
    }

    public static WebView getLincenseContentView(){
        return sLincenseContentView;
    }

    /**
     * When no activity is available it returns false, loads nothing and leaves the views
     * unchanged; otherwise it returns true once the loads have started, since loadUrl does not
     * wait for a page to finish.
     */
    public static boolean init() {
        boolean success = inflateWebViews();
        if (!success)
            return false;
        loadContents();
        return true;
    }

    private static boolean inflateWebViews() {
        if (MainActivity.sActivity == null) {
            Log.d(TAG, "inflateWebView(): MainActivity.sActivity == null");
            return false;
        }

        sImprintContentView = inflateWebView();
        sTermOfUseContentView = inflateWebView();
        sPrivacyContentView = inflateWebView();
        sLincenseContentView = inflateWebView();
        return true;
    }

    private static WebView inflateWebView(){
        @SuppressLint("InflateParams")
        WebView webView = (WebView) MainActivity.sActivity.getLayoutInflater().inflate(R.layout.homesub_webview, null, false);
        webView.setWebViewClient(new CustomWebViewClient());
        // Transparent so the host layout's background shows behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        return webView;
    }

    private static void loadContents() {
        sImprintContentView.loadUrl("file:///android_asset/datafile/imprint.html");
        sTermOfUseContentView.loadUrl("file:///android_asset/datafile/term_of_use.html");
        sPrivacyContentView.loadUrl("file:///android_asset/datafile/privacy.html");
        sLincenseContentView.loadUrl("file:///android_asset/datafile/license.html");
    }

    public static void destroy() {
        sImprintContentView = null;
        sTermOfUseContentView = null;
        sPrivacyContentView = null;
        sLincenseContentView = null;
    }

    private static class CustomWebViewClient extends WebViewClient {
        private static final String TEL_PREFIX = "tel:";
        private static final String WEB_PREFIX = "http:";
        private static final String WEB_PREFIX2 = "https:";
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (MainActivity.sContext == null)
                return false;
            if (url.startsWith(TEL_PREFIX)) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                MainActivity.sContext.startActivity(intent);
                return true;
            }
            if (url.startsWith(WEB_PREFIX) || url.startsWith(WEB_PREFIX2)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                MainActivity.sContext.startActivity(intent);
                return true;
            }
            return false;
        }
    }

}
