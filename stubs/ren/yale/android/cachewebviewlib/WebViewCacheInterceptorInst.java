package ren.yale.android.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * Replacement for the WebView cache library (not served by a registry): the one interceptor of the app;
 * before init nothing is intercepted.
 */
public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst instance = new WebViewCacheInterceptorInst();
    private volatile WebViewCacheInterceptor interceptor;

    public static WebViewCacheInterceptorInst getInstance() {
        return instance;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        interceptor = new WebViewCacheInterceptor(builder);
    }

    public WebResourceResponse interceptRequest(String url) {
        return interceptor == null ? null : interceptor.interceptRequest(url);
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return interceptor == null ? null : interceptor.interceptRequest(request);
    }

    public void loadUrl(WebView webView, String url) {
        if (interceptor == null) webView.loadUrl(url);
        else interceptor.loadUrl(webView, url);
    }

    public void loadUrl(String url, String userAgent) {
        if (interceptor != null) interceptor.loadUrl(url, userAgent);
    }
}
