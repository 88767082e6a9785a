/*
 * Platform WebView set up to host the H5 game. It exposes a WebJs bridge named xinAnd and drives a
 * loading dialog from page progress. Its WebViewClient comes from WebViewCacheUtils and is
 * installed only in setCallback, so load events depend on that call. URL loads go through
 * WebViewCacheUtils.loadWebview, which uses the cache interceptor only below Lollipop. The context
 * must be an Activity, since it is cast for the bridge and the dialog.
 */
package com.zennolio.mobile.webview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zennolio.gamesdk.net.net.NetworkCheck;
import com.zennolio.gamesdk.webview.inter.IWebview;
import com.zennolio.gamesdk.webview.inter.WebViewLoadProcess;
import com.zennolio.gamesdk.webview.js.WebJs;
import com.zennolio.gamesdk.widget.XxLoadingDialog;

public class H5CacheWebview extends WebView implements IWebview {


    private Context mContext;
    private WebViewLoadProcess mH5WebviewLoadCallback;

    /**
     * Holds this same view typed as IWebview, so the JavaScript bridge receives the interface.
     */
    private IWebview mWebview;

    public H5CacheWebview(Context context) {
        super(context);

        Log.i("xinxin","H5CacheWebview webview");

        this.mContext = context;
        mWebview = this;
        initwebview();
    }

    public H5CacheWebview(Context context,AttributeSet attributeSet) {
        super(context,attributeSet);

        Log.i("xinxin","H5CacheWebview webview");

        this.mContext = context;
        mWebview = this;
        initwebview();
    }


    /**
     * Called from both constructors only after mContext is set, because the network check and the
     * Activity cast below read it.
     */
    private H5CacheWebview initwebview(){
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        getSettings().setDomStorageEnabled(true);

        getSettings().setAllowFileAccess(true);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setLoadWithOverviewMode(true);

        getSettings().setAppCacheEnabled(true);
        getSettings().setDatabaseEnabled(true);

        // Cache mode is chosen once, at construction. With a network it uses normal HTTP caching;
        // offline it uses cached copies even when they are stale and goes to the network only when
        // nothing is cached.
        if (NetworkCheck.isNetworkAvailable(mContext)) {
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        getSettings().setJavaScriptEnabled(true);
        // The bridge is registered before any page loads, so page scripts can reach it as
        // window.xinAnd.
        addJavascriptInterface(new WebJs((Activity) mContext, mWebview), "xinAnd");

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                try {
                    // Any progress below 100 shows the loading dialog again and 100 dismisses it;
                    // exceptions from the dialog calls are only printed.
                    if (newProgress == 100) {
                        XxLoadingDialog.cancelDialogForLoading(((Activity) mContext));
                    } else {
                        XxLoadingDialog.showDialogForLoading(((Activity) mContext), "加载游戏中...", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return  this;
    }

    @Override
    public void setCallback(WebViewLoadProcess callback) {
        this.mH5WebviewLoadCallback = callback;
        // The client is rebuilt on every call, so it captures the callback passed in most
        // recently.
        setWebViewClient(WebViewCacheUtils.getWebViewClient(this, mH5WebviewLoadCallback, mContext));
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void loadwebUrl(String url) {
        // Delegates to the shared helper, so devices below Lollipop load through the cache
        // interceptor and newer ones load directly.
        WebViewCacheUtils.loadWebview(this,url);
    }

    @Override
    public void loadBlank() {
        Log.i("xinxin", "gameUrl is loadBlank");
        loadUrl("about:blank");
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
    }

    @Override
    public void onDestroy() {
        // After this, the progress handler passes a null context to the dialog calls.
        this.mContext = null;
        this.mH5WebviewLoadCallback = null;
    }

    @Override
    public void postR(Runnable action) {
        post(action);
    }

    @Override
    public void onWebResume() {
        onResume();
    }

    @Override
    public void onWebPause() {
        onPause();
    }

    /**
     * Ignores the URL and returns this for chaining.
     */
    @Override
    public H5CacheWebview setBasicUrl(String url) {
        return this;
    }
}
