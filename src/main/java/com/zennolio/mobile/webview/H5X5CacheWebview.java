/*
 * X5 engine WebView for the H5 game. It serves requests from bundled assets or the cache
 * interceptor, reports page completion to a callback and hands .apk downloads to the system. All
 * setup runs in initwebview from the constructors: settings, the xinAnd WebJs bridge, the
 * WebViewClient, a progress-driven loading dialog and a download listener. Each intercepted
 * request rereads the XINXIN_LOADASSETS metadata flag. When that flag is set and an asset stream
 * exists for the URL, that stream is returned with permissive CORS headers; otherwise the
 * interceptor's response is adapted to the X5 type. mContext must be an Activity.
 */
package com.zennolio.mobile.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zennolio.game.sdk.utils.XXHttpUtils;
import com.zennolio.gamesdk.net.net.NetworkCheck;
import com.zennolio.gamesdk.utils.AssetsUtil;
import com.zennolio.gamesdk.webview.inter.IWebview;
import com.zennolio.gamesdk.webview.inter.WebViewLoadProcess;
import com.zennolio.gamesdk.webview.js.WebJs;
import com.zennolio.gamesdk.widget.XxLoadingDialog;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import ren.yale.android.cachewebviewlib.utils.MimeTypeMapUtils;

public class H5X5CacheWebview extends WebView implements IWebview {

    private Context mContext;
    private WebViewLoadProcess mH5WebviewLoadCallback;
    private IWebview mWebview;

    public H5X5CacheWebview(Context context) {
        super(context);

        this.mContext = context;
        mWebview = this;
        initwebview();
    }

    public H5X5CacheWebview(Context context,AttributeSet attributeSet) {
        super(context,attributeSet);

        this.mContext = context;
        mWebview = this;
        initwebview();
    }


    /**
     * Reads mContext, which is why both constructors assign it first.
     */
    private void initwebview() {

        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        getSettings().setDomStorageEnabled(true);

        getSettings().setAllowFileAccess(true);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setLoadWithOverviewMode(true);

        getSettings().setAppCacheEnabled(true);
        getSettings().setDatabaseEnabled(true);

        // Cache mode is fixed at construction: LOAD_DEFAULT when a network is available, otherwise
        // cached copies are used even when stale.
        if (NetworkCheck.isNetworkAvailable(mContext)) {
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new WebJs((Activity) mContext, mWebview), "xinAnd");

        // The client is installed once, here, so setCallback only has to store the callback that
        // onPageFinished reads.
        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                // Defaults to false, so a null context or a failed metadata read falls through to
                // the interceptor.
                boolean isLoadAsset=false;

                try{
                    if (mContext!=null){
                        isLoadAsset= XXHttpUtils.getBooleanFromMateData(mContext,"XINXIN_LOADASSETS");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                if (isLoadAsset){
                    // Assets are looked up by the full request URL; a null stream means there is
                    // no bundled copy and the request falls through.
                    InputStream inputStream= AssetsUtil.getInstance().getAssInputStream(url);

                    if (inputStream!=null){
                        return getWebResourceResponse(url,inputStream);
                    }
                }

                // WebResourceResponseAdapter converts the interceptor's result into the X5
                // response type the engine expects.
                return  WebResourceResponseAdapter.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest(url));
            }


            @TargetApi(21)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                // The X5 request is wrapped by WebResourceRequestAdapter so the cache interceptor
                // can take it.
                WebResourceRequestAdapter webResourceRequestAdapter = WebResourceRequestAdapter.adapter(webResourceRequest);

                // Unlike the URL-only overload, the interceptor runs before the asset check, so it
                // is consulted even when an asset ends up being served.
                android.webkit.WebResourceResponse response = WebViewCacheInterceptorInst.getInstance().interceptRequest(webResourceRequestAdapter);

                boolean isLoadAsset=false;

                try{
                    if (mContext!=null){
                        isLoadAsset= XXHttpUtils.getBooleanFromMateData(mContext,"XINXIN_LOADASSETS");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                if (isLoadAsset){
                    // The asset is matched by the request URL string, the same key the URL-only
                    // overload uses.
                    String url =webResourceRequest.getUrl().toString();

                    InputStream inputStream= AssetsUtil.getInstance().getAssInputStream(url);

                    if (inputStream!=null){
                        return getWebResourceResponse(url,inputStream);
                    }
                }

                return WebResourceResponseAdapter.adapter(response);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("xinxin", "webView.getUrl() is " + view.getUrl());

                // Empty and about:blank URLs, such as the one loadBlank produces, count as error
                // pages and do not notify the callback.
                if (TextUtils.isEmpty(view.getUrl()) || view.getUrl().equals("about:blank")) {
                    //错误页面
                } else {
                    //正常，把加载完毕的状态回调出去
                    if (mH5WebviewLoadCallback != null) {
                        mH5WebviewLoadCallback.onLoadFinish();
                    }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);

                // The description and URL are logged only on Android M and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.e("xinxin", "onReceivedError: "+webResourceError.getDescription().toString()+">>>>"+webResourceError.getErrorCode()+">>>>"+webResourceRequest.getUrl().toString());
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);

                Log.e("xinxin", "onReceivedError2: "+description+">>>>"+errorCode+">>>>"+failingUrl);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
            }
        });

        setWebChromeClient(new WebChromeClient(){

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

        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                // Only URLs ending in .apk are acted on, by opening them with an ACTION_VIEW
                // intent; all other downloads are ignored.
                if (url != null && url.endsWith(".apk")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // After this, intercepted requests skip the asset lookup because mContext is null, and
        // onPageFinished no longer notifies anyone.
        this.mContext = null;
        this.mH5WebviewLoadCallback = null;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void setCallback(WebViewLoadProcess callback) {
        this.mH5WebviewLoadCallback = callback;
    }

    @Override
    public void loadwebUrl(String url) {
        // Both branches load the URL directly; below Lollipop the interceptor is also given the
        // URL and the settings' user agent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loadUrl(url);
        }else {
            loadUrl(url);

            WebViewCacheInterceptorInst.getInstance().loadUrl(url, getSettings().getUserAgentString());
        }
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
     * Wraps a local asset stream as a UTF-8 response whose MIME type MimeTypeMapUtils derives from
     * the URL. The CORS headers allow any origin, any listed method and the X-Requested-With
     * header, so page scripts can fetch the asset across origins.
     */
    private WebResourceResponse getWebResourceResponse(String url,InputStream localCopy){
        WebResourceResponse webResourceResponse = new WebResourceResponse(MimeTypeMapUtils.getMimeTypeFromUrl(url),
                "UTF-8",
                localCopy);

        Map<String, String> map = new HashMap<String, String>();
        map.put("Access-Control-Allow-Headers", "X-Requested-With");
        map.put("Access-Control-Allow-Methods", "PUT,POST,GET,DELETE,OPTIONS");
        map.put("Access-Control-Allow-Origin", "*");
        webResourceResponse.setResponseHeaders(map);

        return webResourceResponse;
    }

    @Override
    public H5X5CacheWebview setBasicUrl(String url) {
        // Ignores the URL and returns this for chaining.
        return this;
    }
}
