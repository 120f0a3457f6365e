package stubpush;

/*
 * Stands in for the device side of the push service (the push SDK that wakes the app with a
 * push), which can't be had. It fetches the pushes the push-service stand-in
 * (stubs/stubserver/PushService) holds for one forum user and hands each to the app as the push
 * broadcast, with the push's fields as string extras (type, fid, tid, pid, title, author, message,
 * msgid, boxid, convid, forum_name). deliver blocks on the network: call it off the main thread.
 */

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

public final class PushClient {

    /** The action a push arrives under. */
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private PushClient() {
    }

    /** Delivers the user's waiting pushes to this app; returns how many. */
    public static int deliver(Context context, String serverUrl, int forumId, int userId) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "/push/poll?uid=" + userId
                + "&fid=" + Uri.encode(String.valueOf(forumId))).openConnection();
        String body;
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            body = new String(out.toByteArray(), "UTF-8");
        } finally {
            connection.disconnect();
        }
        try {
            JSONObject data = new JSONObject(body).optJSONObject("data");
            JSONArray pushes = data == null ? null : data.optJSONArray("pushes");
            int count = pushes == null ? 0 : pushes.length();
            for (int i = 0; i < count; i++) {
                JSONObject push = pushes.getJSONObject(i);
                Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
                for (Iterator<String> keys = push.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    intent.putExtra(key, push.optString(key));
                }
                context.sendBroadcast(intent);
            }
            return count;
        } catch (org.json.JSONException e) {
            throw new IOException("Not a push answer: " + body, e);
        }
    }
}
