/*
 * Answers web view requests from bundled assets when the XINXIN_LOADASSETS manifest flag is on and
 * AssetsUtil lists the path; otherwise it hands them to WebViewCacheInterceptorInst. Both
 * shouldInterceptRequest overloads use the same order, so older and newer platform callbacks
 * behave alike. onPageFinished reports completion to the callback.
 */
package com.zennolio.mobile.webview;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennolio.game.sdk.utils.XXHttpUtils;
import com.zennolio.gamesdk.utils.AssetsUtil;
import com.zennolio.gamesdk.webview.inter.WebViewLoadProcess;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import ren.yale.android.cachewebviewlib.utils.MimeTypeMapUtils;

/**
 * 系统 WebView 的 client：XINXIN_LOADASSETS 时先取 assets，否则走缓存；页面加载完毕回调（空白页除外）
 */
public class XxWebViewClient extends WebViewClient {
    private final WebViewLoadProcess mLoadCallback;
    private final Context mContext;

    public XxWebViewClient(WebViewLoadProcess loadCallback, Context context) {
        mLoadCallback = loadCallback;
        mContext = context;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse asset = fromAssets(url);
        return asset != null ? asset : WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse asset = fromAssets(request.getUrl().toString());
        return asset != null ? asset : WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
    }

    private WebResourceResponse fromAssets(String url) {
        // The flag is read from metadata on every request; a null context turns asset loading off.
        if (mContext == null || !XXHttpUtils.getBooleanFromMateData(mContext, "XINXIN_LOADASSETS")) return null;
        InputStream inputStream = AssetsUtil.getInstance().getAssInputStream(url);
        if (inputStream == null) return null;
        // The MIME type comes from the URL extension, and the text encoding is fixed at UTF-8.
        WebResourceResponse response = new WebResourceResponse(MimeTypeMapUtils.getMimeTypeFromUrl(url), "UTF-8", inputStream);
        Map<String, String> headers = new HashMap<>();
        // A wildcard CORS header lets game scripts from another origin read the asset response.
        headers.put("Access-Control-Allow-Origin", "*");
        response.setResponseHeaders(headers);
        return response;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Checks view.getUrl() rather than the url argument, and skips empty URLs and about:blank,
        // so a blank page never fires onLoadFinish.
        if (!TextUtils.isEmpty(view.getUrl()) && !view.getUrl().equals("about:blank") && mLoadCallback != null) {
            mLoadCallback.onLoadFinish();
        }
        super.onPageFinished(view, url);
    }
}
