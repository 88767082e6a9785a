/*
 * Static helpers that configure the shared WebViewCacheInterceptorInst, give the platform WebView
 * a client suited to the Android version, and load URLs through that setup. init builds the
 * interceptor the other helpers rely on; the launcher activity calls it once permissions allow. On
 * API 20 and below the interceptor drives page loads and navigation itself. Newer versions load
 * directly and use FORCE caching.
 */
package com.zennolio.mobile.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennolio.game.sdk.utils.XXHttpUtils;
import com.zennolio.gamesdk.utils.AssetsUtil;
import com.zennolio.gamesdk.webview.inter.WebViewLoadProcess;

import java.io.File;

import ren.yale.android.cachewebviewlib.CacheType;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class WebViewCacheUtils {
    public static void init(Context context) {
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(context);
        // KITKAT_WATCH is API 20, so API 20 and below use NORMAL caching while Lollipop and later
        // use FORCE.
        if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT_WATCH){
            builder.setCacheType(CacheType.NORMAL);
        }else {
            builder.setCacheType(CacheType.FORCE);
        }

        // Cache files go under gameCache in the app's external files directory, capped at 1024 *
        // 1024 * 1000 = 1,048,576,000 bytes (1000 MiB), which still fits in an int.
        builder.setCachePath(new File(context.getExternalFilesDir(null), "gameCache"))
                .setCacheSize(1024 * 1024 * 1000);

        CacheExtensionConfig config = new CacheExtensionConfig();

        // When the flag is set, json and mp3 are added to the cacheable extensions and the
        // interceptor is pointed at the static assets folder.
        boolean isLoadAsset=XXHttpUtils.getBooleanFromMateData(context,"XINXIN_LOADASSETS");

        if (isLoadAsset){
            Log.i("xinxin","isLoadAssets");

            config.addExtension("json")
                    .addExtension("mp3");

            builder.setAssetsDir("static");

            AssetsUtil.getInstance().init(context);

            // initSet runs on a separate thread, so init does not wait for it; it starts only
            // after AssetsUtil.init has run on the calling thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AssetsUtil.getInstance().initSet("static");
                }
            }).start();
        }

        // js is removed both from this config and globally, so scripts are excluded from the cache
        // whether or not the asset flag is set.
        config.removeExtension("js");
        CacheExtensionConfig.removeGlobalExtension("js");
        builder.setCacheExtensionConfig(config);
        // The singleton is initialized last, after the builder is fully configured.
        WebViewCacheInterceptorInst.getInstance().init(builder);
        Log.i("xinxin","WebViewCacheInterceptorInst初始化完成");
    }

    /**
     * The returned client is an XxWebViewClient in both branches; only the API 20 and below
     * variant overrides navigation, and it always reloads the webView passed in here rather than
     * the view argument of each callback.
     */
    public static WebViewClient getWebViewClient(final WebView webView, final WebViewLoadProcess mH5WebviewLoadCallback, final Context mContext) {
        if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT_WATCH){
            // older systems route every navigation through the cache interceptor
            return new XxWebViewClient(mH5WebviewLoadCallback, mContext) {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    WebViewCacheInterceptorInst.getInstance().loadUrl(webView, request.getUrl().toString());
                    // Returning true cancels the WebView's own navigation, so the interceptor's
                    // load is the only one that happens.
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    WebViewCacheInterceptorInst.getInstance().loadUrl(webView, url);

                    return true;
                }


            };
        }else {
            return new XxWebViewClient(mH5WebviewLoadCallback, mContext);
        }

    }


    @SuppressLint("NewApi")
    public void initSettings(WebView mWebView) {
        WebSettings webSettings  = mWebView.getSettings();
        webSettings .setJavaScriptEnabled(true);
        webSettings .setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        webSettings.setDefaultTextEncodingName("UTF-8");

        // On Jelly Bean and later, file URLs may neither read other file URLs nor reach any other
        // origin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP content.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    public static void loadWebview(WebView webView, String url) {


        // Lollipop and later call loadUrl directly; older versions hand the URL to the
        // interceptor, matching how getWebViewClient routes navigation on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.loadUrl(url);
        }else {
            WebViewCacheInterceptorInst.getInstance().loadUrl(webView, url);
        }
    }

    public static void loadWebviewWidthUserAgent(String url,String userAgent) {

        // Loads through the interceptor with an explicit user agent and no WebView.
        WebViewCacheInterceptorInst.getInstance().loadUrl(url,userAgent);
    }
}
