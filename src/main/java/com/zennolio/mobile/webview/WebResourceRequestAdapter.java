/*
 * Wraps an X5 web request as the platform WebResourceRequest, so one interception path, such as
 * XxWebViewClient's, can handle both engines. Each getter forwards to the wrapped request at call
 * time, so the adapter holds no copy.
 */
package com.zennolio.mobile.webview;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.Map;

/**
 * X5 的 WebResourceRequest 当作系统的使用
 */
public class WebResourceRequestAdapter implements WebResourceRequest {
    private final com.tencent.smtt.export.external.interfaces.WebResourceRequest request;

    private WebResourceRequestAdapter(com.tencent.smtt.export.external.interfaces.WebResourceRequest request) {
        this.request = request;
    }

    public static WebResourceRequestAdapter adapter(com.tencent.smtt.export.external.interfaces.WebResourceRequest request) {
        // A null request maps to null, so callers must check the result.
        return request == null ? null : new WebResourceRequestAdapter(request);
    }

    @Override
    public Uri getUrl() {
        return request.getUrl();
    }

    @Override
    public boolean isForMainFrame() {
        return request.isForMainFrame();
    }

    @Override
    public boolean isRedirect() {
        return request.isRedirect();
    }

    @Override
    public boolean hasGesture() {
        return request.hasGesture();
    }

    @Override
    public String getMethod() {
        return request.getMethod();
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        return request.getRequestHeaders();
    }
}
