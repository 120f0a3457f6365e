/*
 * Runs XML-RPC calls against one forum and hands each result to an EngineListener. call marks the
 * listener loading, then either runs the request on the calling thread or runs it on a shared
 * daemon pool and posts the result to the main looper. deliver clears the flag and passes the
 * answer on unless the listener is cancelled. Each request gets a CookieTransport that sends the
 * status's cookies and the shared session cookies, and stores the cookies the forum sets. The
 * static cookie map is the only state shared between engines, and every access to it locks on it.
 */
package com.syledor.tools.net.forum;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.net.EngineResponse;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.XmlRpcClientException;
import org.apache.xmlrpc.client.XmlRpcSunHttpTransport;
import org.apache.xmlrpc.client.XmlRpcTransport;
import org.apache.xmlrpc.client.XmlRpcTransportFactory;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Calls one forum over XML-RPC at {@code <forum url>/mobiquo/mobiquo.php}. A call runs off the main
 * thread (unless the listener is blocking or the call method is SYNC) and its answer or error is
 * handed to the listener on the main thread. The forum's session cookies are kept per forum URL,
 * so every engine of one forum shares the login session.
 */
public class TapatalkEngine {

    /** ASNC: answer later on the main thread; SYNC: run and answer on the calling thread. */
    public enum CallMethod {
        ASNC, SYNC
    }

    public static final String ENDPOINT = "/mobiquo/mobiquo.php";

    /**
     * Session cookies are kept by baseUrl key. Requests run on pool threads, so each read and
     * write synchronises on this map.
     */
    private static final Map<String, Map<String, String>> COOKIES = new HashMap<>();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "forum-engine");
            // Daemon threads keep a call that is still waiting on the network from holding the JVM
            // open. The cached pool reuses idle threads and starts new ones when calls overlap.
            thread.setDaemon(true);
            return thread;
        }
    });

    private final EngineListener listener;
    private final ForumStatus forumStatus;
    private final Context context;
    private CallMethod callMethod = CallMethod.ASNC;

    public TapatalkEngine(EngineListener listener, ForumStatus forumStatus, Context context) {
        this.listener = listener;
        this.forumStatus = forumStatus;
        // The application context is kept when there is one, so a long call on the pool does not
        // hold an Activity.
        this.context = context == null ? null
                : (context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public TapatalkEngine(EngineListener listener, ForumStatus forumStatus, Context context, CallMethod callMethod) {
        this(listener, forumStatus, context);
        this.callMethod = callMethod == null ? CallMethod.ASNC : callMethod;
    }

    public void call(final String method, final List params) {
        if (listener != null) {
            listener.setLoading(true);
        }
        // This path answers before call returns, on the calling thread, which is not necessarily
        // the main one.
        if (callMethod == CallMethod.SYNC || (listener != null && listener.isBlocking())) {
            deliver(run(method, params));
            return;
        }
        // The handler is bound to the main looper whatever thread calls, so asynchronous answers
        // arrive on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final EngineResponse response = TapatalkEngine.this.run(method, params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(response);
                    }
                });
            }
        });
    }

    private void deliver(EngineResponse response) {
        if (listener == null) {
            return;
        }
        // Loading is cleared even for a cancelled listener, so the flag does not stay set; only
        // onResponse is skipped.
        listener.setLoading(false);
        if (!listener.isCancelled()) {
            listener.onResponse(response);
        }
    }

    private EngineResponse run(String method, List params) {
        try {
            EngineResponse response = invoke(method, params);
            // There is at most one retry, only after a failed answer and only when the listener
            // asks for it. The second answer is returned as it is.
            if (!response.isSuccess() && listener != null && listener.isRetrying()) {
                response = invoke(method, params);
            }
            return response;
        } catch (RuntimeException e) {
            // Whatever goes wrong, the listener still gets an answer.
            return new EngineResponse(method, null, false, String.valueOf(e.getMessage()));
        }
    }

    private EngineResponse invoke(String method, List params) {
        String forumUrl = forumStatus == null ? null : forumStatus.getUrl();
        try {
            // From here on, this error, a bad URL, or a transport or fault error each becomes a
            // failed EngineResponse carrying the exception.
            if (forumUrl == null || forumUrl.length() == 0) {
                throw new IllegalStateException("No forum url");
            }
            final String key = baseUrl(forumUrl);
            final Map extra = forumStatus.cookies;
            XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
            config.setServerURL(new URL(key + ENDPOINT));
            config.setEncoding("UTF-8");
            // Timeouts are in milliseconds: 30 s to connect and 60 s for the reply.
            config.setConnectionTimeout(30000);
            config.setReplyTimeout(60000);
            final XmlRpcClient client = new XmlRpcClient();
            client.setConfig(config);
            // Each request gets its own CookieTransport, tied to this forum's key and to the
            // status's cookie map.
            client.setTransportFactory(new XmlRpcTransportFactory() {
                @Override
                public XmlRpcTransport getTransport() {
                    return new CookieTransport(client, key, extra);
                }
            });
            Object answer = client.execute(method, toXmlRpc(params));
            return new EngineResponse(method, answer, true, null);
        } catch (Exception e) {
            return new EngineResponse(method, null, false, EngineResponse.defaultErrorMsg(context, method, e, null)).withError(e);
        }
    }

    /** XML-RPC without extensions has no null: a missing value is sent as an empty string. */
    private static List<Object> toXmlRpc(List params) {
        List<Object> list = new ArrayList<>();
        if (params != null) {
            for (Object value : params) {
                // Example: params [5, null] are sent as [5, ""], and a null list sends no
                // parameters.
                list.add(value == null ? "" : value);
            }
        }
        return list;
    }

    /** The forum URL with a scheme and without a trailing slash. */
    public static String baseUrl(String forumUrl) {
        String url = forumUrl.trim();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /** The session cookies the forum at forumUrl has set, name to value. */
    public static Map<String, String> getCookies(String forumUrl) {
        synchronized (COOKIES) {
            Map<String, String> cookies = COOKIES.get(baseUrl(forumUrl));
            // A copy is returned, so the caller can change it without touching the shared session.
            // An unknown forum gives an empty map, not null.
            return cookies == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(cookies);
        }
    }

    /** Forgets the forum's session, as after a sign-out. */
    public static void clearCookies(String forumUrl) {
        synchronized (COOKIES) {
            COOKIES.remove(baseUrl(forumUrl));
        }
    }

    /**
     * Sends the forum's cookies with each call (those the status carries from outside the engine,
     * such as a Cloudflare check, then the session's) and keeps those the forum sets.
     */
    private static final class CookieTransport extends XmlRpcSunHttpTransport {
        private final String key;
        private final Map extra;

        CookieTransport(XmlRpcClient client, String key, Map extra) {
            super(client);
            this.key = key;
            this.extra = extra;
        }

        @Override
        protected void initHttpHeaders(XmlRpcRequest request) throws XmlRpcClientException {
            super.initHttpHeaders(request);
            // Status cookies go in first and session cookies after them. A name in both keeps its
            // first position but takes the session value, because the LinkedHashMap replaces
            // values in place.
            Map<Object, Object> all = new LinkedHashMap<>();
            if (extra != null) {
                all.putAll(extra);
            }
            synchronized (COOKIES) {
                Map<String, String> cookies = COOKIES.get(key);
                if (cookies != null) {
                    all.putAll(cookies);
                }
            }
            StringBuilder header = new StringBuilder();
            for (Map.Entry<Object, Object> cookie : all.entrySet()) {
                if (header.length() > 0) {
                    header.append("; ");
                }
                header.append(cookie.getKey()).append('=').append(cookie.getValue());
            }
            if (header.length() > 0) {
                setRequestHeader("Cookie", header.toString());
            }
        }

        @Override
        protected InputStream getInputStream() throws XmlRpcException {
            InputStream in = super.getInputStream();
            URLConnection connection = getURLConnection();
            List<String> setCookies = new ArrayList<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // Names are compared without case. The status line's entry has a null key, which
                // equalsIgnoreCase rejects.
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    setCookies.addAll(header.getValue());
                }
            }
            if (!setCookies.isEmpty()) {
                synchronized (COOKIES) {
                    Map<String, String> cookies = COOKIES.get(key);
                    if (cookies == null) {
                        cookies = new LinkedHashMap<>();
                        COOKIES.put(key, cookies);
                    }
                    for (String setCookie : setCookies) {
                        // Only the name=value part before the first ';' is kept, and a pair with
                        // no name is ignored.
                        String pair = setCookie.split(";", 2)[0];
                        int eq = pair.indexOf('=');
                        if (eq > 0) {
                            String name = pair.substring(0, eq).trim();
                            String value = pair.substring(eq + 1).trim();
                            // An empty value, or max-age=0 anywhere in the header, deletes the
                            // cookie. For example, "sid=; Path=/" removes sid, while "sid=abc;
                            // Path=/" stores abc.
                            if (value.length() == 0 || setCookie.toLowerCase().contains("max-age=0")) {
                                cookies.remove(name);
                            } else {
                                cookies.put(name, value);
                            }
                        }
                    }
                }
            }
            // The stream is returned unread, so the XML-RPC parser still gets the whole reply.
            return in;
        }
    }
}
