/*
 * Runs HTTP requests to the services on a shared pool of background threads and hands each answer
 * back on the main thread. `send` queues a task that calls `fetch` and then posts the result to
 * the callback through the main-looper handler; `get` is `send` with no form. `fetch` blocks: it
 * sends an optional URL-encoded POST body, reads the response (the error stream for status 400 and
 * up) and parses it as one JSON object. Any exception becomes a logged warning and a null result.
 */
package com.syledor.tools.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syledor.tools.net.NetCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP to the maker's web services through HttpURLConnection: the request runs off the main
 * thread and the answer (a JSONObject, or null on failure) comes back on the main thread.
 */
public final class ServiceRequest {
    private static final String TAG = "ServiceRequest";
    private static final int TIMEOUT_MS = 15000;
    /**
     * A cached pool makes threads when needed and reuses idle ones. The threads are daemons, so a
     * pending request does not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "web-service");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Runnables posted here run on the main thread, so callbacks may touch views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ServiceRequest() {
    }

    public static void get(String url, NetCallback callback) {
        send(url, null, callback);
    }

    /** POSTs the form fields (URL-encoded); a null form makes it a GET. */
    public static void send(final String url, final Map<String, String> form, final NetCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // `answer` stays null when `fetch` throws, so the callback gets null for a network
                // error, a timeout or a body that is not a JSON object.
                Object answer = null;
                try {
                    answer = fetch(url, form);
                } catch (Exception e) {
                    Log.w(TAG, url + ": " + e);
                }
                // With a null callback the request still runs, but its result is dropped.
                if (callback != null) {
                    final Object result = answer;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                }
            }
        });
    }

    /** Blocking: for callers already off the main thread. */
    public static JSONObject fetch(String url, Map<String, String> form) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            if (form != null) {
                // The body is encoded first so that its byte length is known for fixed-length
                // streaming. The UTF-8 length counts bytes, not chars: "é" counts as 2.
                byte[] body = encodeForm(form).getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // This sets Content-Length and streams the body without buffering it. Writing a
                // different number of bytes than `body.length` makes the request fail.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            // Bodies of error statuses are read too, so a JSON error object from the server is
            // still returned. A null error stream gives empty text.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in == null ? "" : readAll(in);
            // Empty text makes `nextValue` throw. An array or a bare value is rejected below. A
            // 4xx answer with an object body returns normally, so callers must check its contents.
            Object value = new JSONTokener(text).nextValue();
            if (!(value instanceof JSONObject)) {
                throw new JSONException("HTTP " + code + ": not a JSON object");
            }
            return (JSONObject) value;
        } finally {
            // This runs on every path, including the exceptions above.
            connection.disconnect();
        }
    }

    /**
     * Fields appear in the map's iteration order, and a null value is sent as empty. For example,
     * {"a b":"x&y","c":null} becomes "a+b=x%26y&c=".
     */
    static String encodeForm(Map<String, String> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
        }
        return body.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            // All bytes are decoded at once, so a multibyte character split across two 4096-byte
            // chunks still decodes correctly.
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
