/*
 * Copies every field of a platform response into a new X5 response, passing the same data stream;
 * null maps to null.
 */
package com.zennolio.mobile.webview;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

/**
 * 系统 WebResourceResponse 转为 X5 的
 */
public class WebResourceResponseAdapter {

    public static WebResourceResponse adapter(android.webkit.WebResourceResponse response) {
        if (response == null) return null;
        return new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getStatusCode(),
                response.getReasonPhrase(), response.getResponseHeaders(), response.getData());
    }
}
