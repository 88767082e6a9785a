/*
 * Runs blocking HTTP calls through one shared OkHttpClient with 10-second connect and read
 * timeouts. A method of "POST" sends params as a form body; any other value leaves the builder at
 * its default GET and drops params. Non-2xx statuses become an IOException, so callers handle
 * every failure in one catch. Calls must stay off the Android main thread.
 */
package com.zennolio.gamesdk.okhttp3;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp 同步请求，HTTP 错误或网络异常时抛出
 */
public class OkHttpManger {
    public static final String PostMethod = "POST";
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private static volatile OkHttpManger instance;
    private final OkHttpClient client;

    private OkHttpManger() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static OkHttpManger getInstance() {
        if (instance == null) {
            synchronized (OkHttpManger.class) {
                if (instance == null) instance = new OkHttpManger();
            }
        }
        return instance;
    }

    /**
     * @param params 表单编码的请求体（POST）
     * @return 响应体
     */
    public String syncExecute(String url, String method, String params) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (PostMethod.equals(method)) builder.post(RequestBody.create(FORM, params == null ? "" : params));
        try (Response response = client.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("http " + response.code());
            return response.body().string();
        }
    }
}
