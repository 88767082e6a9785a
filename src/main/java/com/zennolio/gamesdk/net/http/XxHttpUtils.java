/*
 * Builder for form posts: post() starts a request, url and addParams fill it, and execute runs it
 * on NosExecutor and delivers one callback on the main thread. Each builder holds its own ordered
 * parameter map.
 */
package com.zennolio.gamesdk.net.http;

import android.os.Handler;
import android.os.Looper;

import com.zennolio.gamesdk.okhttp3.OkHttpManger;
import com.zennolio.gamesdk.utils.JsonUtils;
import com.zennolio.reportbus.async.NosExecutor;
import com.zennolio.reportbus.util.MilitaryBox;

import java.util.LinkedHashMap;

/**
 * 表单 POST：在工作线程发出，在主线程回调
 */
public class XxHttpUtils {
    private static final XxHttpUtils instance = new XxHttpUtils();

    public static XxHttpUtils getInstance() {
        return instance;
    }

    public PostRequest post() {
        return new PostRequest();
    }

    public class PostRequest {
        private String url;
        /**
         * Keeps insertion order; a repeated key replaces the value but keeps its first position.
         */
        private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

        public PostRequest url(String url) {
            this.url = url;
            return this;
        }

        public PostRequest addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        /**
         * Returns the same builder; execute works without calling it.
         */
        public PostRequest build() {
            return this;
        }

        public <T> void execute(final Callback<T> callback) {
            NosExecutor.getNOSExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    T data = null;
                    String error = null;
                    try {
                        String body = OkHttpManger.getInstance().syncExecute(url, OkHttpManger.PostMethod, MilitaryBox.getParams(params));
                        data = JsonUtils.fromJson(body, callback.clazz);
                        // A body that parses to null becomes an error, so onNext never receives
                        // null.
                        if (data == null) error = "empty response";
                    } catch (Exception e) {
                        // Any exception, whether from the network or from parsing, becomes an
                        // error; a null message shows as "null".
                        error = String.valueOf(e.getMessage());
                    }
                    final T result = data;
                    final String msg = error;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Exactly one of onNext or onError runs, on the main thread; a ret
                            // other than 1 still goes to onNext, so callers check ret themselves.
                            if (msg == null) callback.onNext(result);
                            else callback.onError(-1, msg);
                        }
                    });
                }
            });
        }
    }
}
