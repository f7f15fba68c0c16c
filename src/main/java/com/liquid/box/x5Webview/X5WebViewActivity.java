/*
 * Shows one URL in a platform WebView. startWebViewActivity puts the url extra, lets the caller
 * add more extras, and starts the activity. onCreate applies an optional title and loads the url
 * after passing it through RetrofitHttpManager.resolve. Back first steps through the page history,
 * and the WebView is destroyed together with the activity.
 */
package com.liquid.box.x5Webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.appbox.retrofithttp.RetrofitHttpManager;

/**
 * A page shown in a plain WebView. Extras: "url", and optionally "title".
 */
public class X5WebViewActivity extends Activity {

    /**
     * A hook that adds extras, such as the title, before the intent is sent.
     */
    public interface IntentConfigurator {
        void configure(Intent intent);
    }

    public static void startWebViewActivity(Context context, String url, IntentConfigurator configurator) {
        Intent intent = new Intent(context, X5WebViewActivity.class);
        intent.putExtra("url", url);
        if (configurator != null) {
            configurator.configure(intent);
        }
        // A non-Activity context has no task to start into, so FLAG_ACTIVITY_NEW_TASK is needed in
        // that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // the app's hosts lead to the server the HTTP layer is pointed at (see RetrofitHttpManager)
        webView.loadUrl(RetrofitHttpManager.resolve(getIntent().getStringExtra("url")));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy so the WebView's resources are released along with the
        // page.
        webView.destroy();
        super.onDestroy();
    }
}
