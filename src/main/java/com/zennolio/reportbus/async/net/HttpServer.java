/*
 * Performs blocking HTTP requests and turns each outcome into a JSON string. A successful body
 * gets an added "http_code" of 200, a non-200 status becomes just {"http_code": n}, and an
 * exception becomes {"message": ...}. GET requests go through access, which drives
 * HttpURLConnection itself and handles gzip. post hands the form-encoded body to OkHttpManger and
 * only reshapes the result. The upload tasks read "http_code" from the returned string to decide
 * whether stored reports may be deleted, and optInt yields 0 when that key is absent.
 */
package com.zennolio.reportbus.async.net;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.zennolio.gamesdk.okhttp3.OkHttpManger;
import com.zennolio.reportbus.util.Logger;
import com.zennolio.reportbus.util.MilitaryBox;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpServer {
    /**
     * GET and POST are indices into methods, so access passes them straight to setRequestMethod
     * through methods[method]. Any other int throws ArrayIndexOutOfBoundsException there, and the
     * catch turns that into a message JSON.
     */
    private static int GET = 0;
    private static int POST = 1;
    private static String[] methods = {"GET", "POST"};

    /**
     * Returns null when a 200 body is 10240 bytes or longer, or when building the error JSON
     * fails; otherwise it returns one of the three JSON shapes.
     */
    @WorkerThread
    private static String access(int method, String url, HashMap<String, String> httpHeaders, byte[] postData) {
        if (Logger.DEBUG) {
            Logger.d("http: " + url);
            if (httpHeaders != null) {
                for (Map.Entry<String, String> entry : httpHeaders.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue()))
                        Logger.d("http header key:" + entry.getKey() + " value:" + entry.getValue());
                }
            }
            if (postData != null) Logger.d("http content length:" + postData.length);
        }
        DataOutputStream dos = null;
        BufferedReader bufferedReader = null;
        String responseData = null;
        HttpURLConnection huc = null;
        try {
            URL end_point = new URL(url);
            huc = (HttpURLConnection) end_point.openConnection();
            // Only POST enables output and sets the form content type; GET leaves the connection
            // read-only.
            if (method == GET) {
                huc.setDoOutput(false);
            } else if (method == POST) {
                huc.setDoOutput(true);
                huc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            huc.setRequestMethod(methods[method]);
            // Header entries with an empty key or value are logged and skipped rather than sent.
            if (httpHeaders != null && !httpHeaders.isEmpty()) {
                Set<Map.Entry<String, String>> entrySet = httpHeaders.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue()))
                        huc.addRequestProperty(entry.getKey(), entry.getValue());
                    else Logger.d("the key and value of http headers should not be empty");
                }
            }
            huc.setRequestProperty("Accept-Encoding", "gzip");
            // The body has to be written before getResponseCode, because reading the response code
            // sends the request.
            if (postData != null && postData.length > 0) {
                dos = new DataOutputStream(huc.getOutputStream());
                dos.write(postData);
                dos.flush();
                dos.close();
            }
            int http_code = huc.getResponseCode();
            if (http_code == 200) {
                int contentLength = huc.getContentLength();
                // getContentLength returns -1 when the server sends no length, which is below
                // 10240, so such bodies are still read.
                if (contentLength < 10240) {
                    InputStream inputStream = huc.getInputStream();
                    // Because gzip is requested at 66, the response may arrive compressed, so the
                    // stream is unwrapped according to the reported content encoding.
                    if ("gzip".equalsIgnoreCase(huc.getContentEncoding()))
                        bufferedReader = new BufferedReader(new InputStreamReader(new GZIPInputStream(inputStream)));
                    else bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    // available() only sizes the builder's initial capacity; the loop below reads
                    // the whole body.
                    StringBuilder sb = new StringBuilder(inputStream.available());
                    String line;
                    // readLine strips line terminators, so "\n" is put back after each line. A
                    // body that is not a JSON object makes JSONObject throw, and the catch reports
                    // it as a message JSON.
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                        sb.append("\n");
                    }
                    JSONObject object = new JSONObject(sb.toString());
                    object.put("http_code", 200);
                    responseData = object.toString();
                } else Logger.d("The data size of http response is more than 10m\n");
            } else {
                // For a non-200 response the body is not read; for example, a 404 yields
                // {"http_code":404}.
                responseData = new JSONObject().put("http_code", http_code).toString();
            }
        } catch (Throwable e) {
            // Throwable also catches Errors, so every failure still produces a message JSON unless
            // that JSON cannot be built.
            try {
                responseData = new JSONObject().put("message", e.getMessage()).toString();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } finally {
            // Closing the streams quietly and disconnecting releases the connection on every path,
            // including after an exception.
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException ignored) {
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
            if (huc != null) huc.disconnect();
        }
        Logger.d("http response: " + responseData);
        return responseData;
    }

    /**
     * Appends the encoded parameters after a "?", so url should carry no query string of its own.
     * urlParams must be non-null because its "data" entry is logged first.
     */
    @WorkerThread
    public static String get(String url, HashMap<String, String> httpHeaders, @NonNull HashMap<String, String> urlParams) {
        Logger.d("http report data: " + urlParams.get("data"));
        return access(GET, url + "?" + MilitaryBox.getParams(urlParams), httpHeaders, null);
    }

    /**
     * httpHeaders is not used here. Any Exception, whether from the request or from parsing a
     * result that is not a JSON object, is logged and returned as a message JSON.
     */
    @WorkerThread
    public static String post(String url, HashMap<String, String> httpHeaders, @NonNull HashMap<String, String> postData) {
        String responseData = null;
        try {
            Logger.d("http: " + url);
            responseData = OkHttpManger.getInstance().syncExecute(url, OkHttpManger.PostMethod, MilitaryBox.getParams(postData));
            responseData = new JSONObject(responseData).put("http_code", 200).toString();
        } catch (Exception e) {
            try {
                responseData = new JSONObject().put("message", e.getMessage()).toString();
                Logger.e(responseData);
            } catch (JSONException ignored) {
            }
        }
        Logger.d("http report data: " + postData.get("data"));
        Logger.d("http response: " + responseData);
        return responseData;
    }
}
