/*
 * Uploads a local file, either as a forum attachment or as a picture to the account image service,
 * each on its own new thread. Both entry points give the callback a random id and the file first,
 * then open a chunked multipart POST. `send` writes the file part and posts progress percentages
 * to the main thread. The answer is then read and parsed, and exactly one of success or
 * `onFailure` is posted to the main thread, followed by `onFinish`. Attachment answers are XML-RPC
 * text read by `member`; image answers are JSON. Every callback event goes through `post`, so
 * callbacks never run inside the caller's own call.
 */
package com.syledor.tools.uploadservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.ProfileBean;
import com.syledor.tools.net.forum.TapatalkEngine;
import com.syledor.tools.request.ForumRequestBuilder;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Uploads off the main thread, with progress: a file as an attachment of the forum
 * (upload_attach through the forum's mobiquo/upload.php, multipart: method_name, forum_id,
 * group_id, attachment[]), or a picture to the account image service (/api/upload/image,
 * answering {"result":true,"url":...}).
 */
public class UploadManager {
    /**
     * `NETWORK` covers any exception thrown while sending or parsing. `SERVER` means an answer
     * that was rejected. `TOO_LARGE` comes only from HTTP 413 on attachments. `NO_FILE` is used
     * only by `uploadFile`, before any request is made.
     */
    public enum FailType {
        NETWORK, SERVER, TOO_LARGE, NO_FILE
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Computed once per process when the class loads. The header set in `open` and the part
     * separators written in `field` and `send` must all use this same value.
     */
    private static final String BOUNDARY = "----upload" + Long.toHexString(System.nanoTime());

    private final Context context;
    private final ForumStatus forumStatus;

    public UploadManager(Context context, ForumStatus forumStatus) {
        // The application context is used, so the manager holds no Activity. It serves only to
        // build the image-service URL.
        this.context = context.getApplicationContext();
        this.forumStatus = forumStatus;
    }

    /** Uploads file, named fileName, into subforum forumId (groupId: the earlier uploads of the same post, or ""). */
    public String uploadFile(final File file, final String fileName, final String forumId, final String groupId, final FileUploadCallback callback) {
        // The returned id matches `callback.getUploadId()`. `start` runs before any event is
        // posted, so the getters are valid in every callback.
        final String id = UUID.randomUUID().toString();
        callback.start(file, id);
        // A null or absent file is still reported asynchronously: `onFailure` then `onFinish` are
        // posted, and no thread is started.
        if (file == null || !file.exists()) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(FailType.NO_FILE, "");
                    callback.onFinish();
                }
            });
            return id;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = TapatalkEngine.baseUrl(forumStatus.getUrl()) + "/mobiquo/upload.php";
                    HttpURLConnection c = open(url);
                    // Cookies stored for the forum's URL are joined as "a=1; b=2; " into one
                    // Cookie header. When there are none, no header is sent.
                    Map<String, String> cookies = TapatalkEngine.getCookies(forumStatus.getUrl());
                    StringBuilder cookie = new StringBuilder();
                    for (Map.Entry<String, String> e : cookies.entrySet()) {
                        cookie.append(e.getKey()).append('=').append(e.getValue()).append("; ");
                    }
                    if (cookie.length() > 0) {
                        c.setRequestProperty("Cookie", cookie.toString());
                    }
                    // The Cookie header must be set before `getOutputStream` connects. The field
                    // parts go first; `send` then writes the file part and the closing boundary,
                    // and closes the stream.
                    DataOutputStream out = new DataOutputStream(c.getOutputStream());
                    field(out, "method_name", "upload_attach");
                    field(out, "forum_id", forumId == null ? "" : forumId);
                    field(out, "group_id", groupId == null ? "" : groupId);
                    send(out, "attachment[]", file, fileName, callback, null);
                    final String answer = read(c);
                    final int code = c.getResponseCode();
                    final String attachmentId = member(answer, "attachment_id");
                    // Success needs a status below 400, a result other than "0" (a missing result
                    // counts as success) and an `attachment_id`. For example,
                    // `<boolean>0</boolean>` for result yields "0" and fails.
                    final boolean ok = code < 400 && !"0".equals(member(answer, "result")) && attachmentId != null;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (ok) {
                                callback.onResponse(answer, attachmentId);
                            } else {
                                String text = member(answer, "result_text");
                                // Status 413 maps to `TOO_LARGE`. Any other rejection, including a
                                // 200 answer with no attachment id, is `SERVER`.
                                callback.onFailure(code == 413 ? FailType.TOO_LARGE : FailType.SERVER, text == null ? "" : text);
                            }
                            callback.onFinish();
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(FailType.NETWORK, String.valueOf(e.getMessage()));
                            callback.onFinish();
                        }
                    });
                }
            }
        }).start();
        return id;
    }

    /** Uploads a picture to the image service; onSuccess gets its url. */
    public String uploadImage(final File file, final ImageUploadCallback callback) {
        final String id = UUID.randomUUID().toString();
        callback.start(file, id);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // `build` moves the URL onto the preferred base and appends the session
                    // parameters.
                    HttpURLConnection c = open(ForumRequestBuilder.build(context, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/upload/image"));
                    DataOutputStream out = new DataOutputStream(c.getOutputStream());
                    // No existence check is made here: a missing file makes `FileInputStream`
                    // throw, and that is reported as `NETWORK`.
                    send(out, "image", file, file.getName(), null, callback);
                    String answer = read(c);
                    // An answer that is not a JSON object throws here and is reported as
                    // `NETWORK`, even when the server did answer.
                    JSONObject json = new JSONObject(answer);
                    final String url = json.optString("url", null);
                    // A `url` is always required, and result defaults to whether a url exists.
                    // {"url":"x"} succeeds; {"result":false,"url":"x"} fails with the
                    // `result_text`.
                    final boolean ok = json.optBoolean("result", url != null) && url != null;
                    final String message = json.optString("result_text", "");
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (ok) {
                                ProfileBean bean = new ProfileBean();
                                bean.setUrl(url);
                                callback.onSuccess(bean);
                            } else {
                                callback.onFailure(FailType.SERVER, message);
                            }
                            callback.onFinish();
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(FailType.NETWORK, String.valueOf(e.getMessage()));
                            callback.onFinish();
                        }
                    });
                }
            }
        }).start();
        return id;
    }

    private static void post(Runnable r) {
        MAIN.post(r);
    }

    private static HttpURLConnection open(String url) throws java.io.IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        // Allows 20 s to connect and 60 s between reads of the answer.
        c.setConnectTimeout(20000);
        c.setReadTimeout(60000);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        // Chunked mode needs no Content-Length. Bytes are sent in 8192-byte chunks as they are
        // written instead of being buffered, so the progress tracks the bytes handed to the
        // connection.
        c.setChunkedStreamingMode(8192);
        return c;
    }

    private static void field(DataOutputStream out, String name, String value) throws java.io.IOException {
        out.writeBytes("--" + BOUNDARY + "\r\n");
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        // Only the value is written as UTF-8. `writeBytes` keeps the low byte of each char, so
        // names and headers must stay ASCII.
        out.write(value.getBytes("UTF-8"));
        out.writeBytes("\r\n");
    }

    private static void send(DataOutputStream out, String name, File file, String fileName, final FileUploadCallback fileCallback,
                             final ImageUploadCallback imageCallback) throws java.io.IOException {
        out.writeBytes("--" + BOUNDARY + "\r\n");
        // The whole line is encoded as UTF-8, so a non-ASCII file name keeps its bytes.
        out.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"\r\n").getBytes("UTF-8"));
        out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            // The floor of 1 avoids dividing by zero. An empty file never enters the loop, so it
            // posts no progress.
            long total = Math.max(1, file.length());
            long done = 0;
            int n;
            int last = -1;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                // Integer percent of the bytes written. For a 20000-byte file read in 8192-byte
                // chunks, this gives 40, then 81, then 100.
                final int percent = (int) (done * 100 / total);
                // A post is made only when the integer percent changes, so there are at most 101
                // posts per upload.
                if (percent != last) {
                    last = percent;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (fileCallback != null) {
                                fileCallback.onProgress(percent);
                            }
                            if (imageCallback != null) {
                                imageCallback.onProgress(percent);
                            }
                        }
                    });
                }
            }
        } finally {
            in.close();
        }
        // The closing boundary ends the multipart body. Closing the stream finishes the chunked
        // request before the answer is read.
        out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
        out.flush();
        out.close();
    }

    private static String read(HttpURLConnection c) throws java.io.IOException {
        // Statuses of 400 and up are read from the error stream. If that stream is null, the
        // answer is "".
        InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buffer.write(b, 0, n);
            }
        } finally {
            in.close();
        }
        return buffer.toString("UTF-8");
    }

    /** A member of the struct in an XML-RPC answer (string, int, boolean or base64 value). */
    static String member(String xml, String name) {
        if (xml == null) {
            return null;
        }
        // Matches the quoted name, its `<value>`, an optional type tag in group 1, and the text up
        // to the next '<' in group 2. For example,
        // `<name>result</name><value><boolean>1</boolean>` gives "boolean" and "1". A nested
        // struct or array yields "".
        Matcher m = Pattern.compile("<name>" + Pattern.quote(name) + "</name>\\s*<value>\\s*(?:<(\\w+)>)?([^<]*)", Pattern.DOTALL).matcher(xml);
        if (!m.find()) {
            return null;
        }
        String value = m.group(2).trim();
        // A base64 value is decoded as UTF-8 text. If decoding throws, the raw trimmed text is
        // returned.
        if ("base64".equals(m.group(1))) {
            try {
                value = new String(android.util.Base64.decode(value, android.util.Base64.DEFAULT), "UTF-8");
            } catch (Exception e) {
                return value;
            }
        }
        return value;
    }
}
