package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;
import ren.yale.android.cachewebviewlib.utils.MimeTypeMapUtils;

/**
 * Replacement for the WebView cache library (not served by a registry): WebView resources whose extension the
 * config allows are served from the assets dir first, else fetched through OkHttp with a disk Cache under the
 * cache path; with CacheType.FORCE they are kept whatever the server's cache headers say.
 */
public class WebViewCacheInterceptor {
    private final Context context;
    private final OkHttpClient client;
    private final CacheExtensionConfig extensionConfig;
    private final String assetsDir;
    private String userAgent;

    WebViewCacheInterceptor(Builder builder) {
        context = builder.context.getApplicationContext();
        extensionConfig = builder.extensionConfig;
        assetsDir = builder.assetsDir;
        OkHttpClient.Builder client = new OkHttpClient.Builder().cache(new Cache(builder.cachePath, builder.cacheSize));
        if (builder.cacheType == CacheType.FORCE) {
            client.addNetworkInterceptor(chain -> chain.proceed(chain.request()).newBuilder()
                    .removeHeader("Pragma").header("Cache-Control", "max-age=31536000").build());
        }
        this.client = client.build();
    }

    public WebResourceResponse interceptRequest(String url) {
        return interceptRequest(url, new HashMap<String, String>());
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (request == null || !"GET".equalsIgnoreCase(request.getMethod())) return null;
        return interceptRequest(request.getUrl().toString(), request.getRequestHeaders());
    }

    private WebResourceResponse interceptRequest(String url, Map<String, String> headers) {
        if (url == null || !url.startsWith("http") || !extensionConfig.canCache(MimeTypeMapUtils.getFileExtensionFromUrl(url)))
            return null;
        String mime = MimeTypeMapUtils.getMimeTypeFromUrl(url);
        if (assetsDir != null) {
            try {
                InputStream asset = context.getAssets().open(assetsDir + Uri.parse(url).getPath());
                return new WebResourceResponse(mime, "UTF-8", asset);
            } catch (IOException notInAssets) {
                // fetched below
            }
        }
        try {
            Request.Builder request = new Request.Builder().url(url);
            for (Map.Entry<String, String> header : headers.entrySet()) request.header(header.getKey(), header.getValue());
            if (userAgent != null) request.header("User-Agent", userAgent);
            Response response = client.newCall(request.build()).execute();
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            Map<String, String> responseHeaders = new HashMap<>();
            for (String name : response.headers().names()) responseHeaders.put(name, response.header(name));
            return new WebResourceResponse(mime, "UTF-8", response.code(), "OK", responseHeaders, response.body().byteStream());
        } catch (IOException e) {
            return null;
        }
    }

    public void loadUrl(WebView webView, String url) {
        userAgent = webView.getSettings().getUserAgentString();
        webView.loadUrl(url);
    }

    public void loadUrl(String url, String userAgent) {
        this.userAgent = userAgent;
    }

    public static class Builder {
        private final Context context;
        private File cachePath;
        private long cacheSize = 100 * 1024 * 1024;
        private CacheType cacheType = CacheType.NORMAL;
        private CacheExtensionConfig extensionConfig = new CacheExtensionConfig();
        private String assetsDir;

        public Builder(Context context) {
            this.context = context;
            cachePath = new File(context.getCacheDir(), "cache_webview");
        }

        public Builder setCachePath(File cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setCacheSize(long cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder setCacheType(CacheType cacheType) {
            this.cacheType = cacheType;
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig extensionConfig) {
            this.extensionConfig = extensionConfig;
            return this;
        }

        /** assets dir whose files stand for the URL paths below it, served before the network */
        public Builder setAssetsDir(String assetsDir) {
            this.assetsDir = assetsDir;
            return this;
        }
    }
}
