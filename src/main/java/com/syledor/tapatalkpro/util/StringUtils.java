package com.syledor.tapatalkpro.util;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalkpro.activity.forum.newtopic.CreateTopicActivity;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.settings.DateSettings;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.tk.DensityUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's grab-bag of small helpers: emptiness tests, number and time formatting, URL pieces,
 * toasts and a few view helpers. Times are Unix timestamps in seconds unless said otherwise.
 * Several callers reach one helper under different names; those names delegate to one method.
 */
public final class StringUtils {
    private static final String TAG = "StringUtils";

    /** Composer mode (extra "modifytype") for a reply to a topic. */
    public static final int COMPOSE_REPLY = 38;
    /** Composer mode for editing a post that already exists. */
    public static final int COMPOSE_EDIT = 39;

    private StringUtils() {
    }

    // ---------------------------------------------------------------- emptiness

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean notEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return notEmpty(text);
    }

    public static boolean isEmptyList(Collection<?> list) {
        return isEmpty(list);
    }

    public static boolean isListEmpty(Collection<?> list) {
        return isEmpty(list);
    }

    public static boolean isEmptyCollection(Collection<?> list) {
        return isEmpty(list);
    }

    /** True when the text has something other than white space. */
    public static boolean hasContent(CharSequence text) {
        return text != null && text.toString().trim().length() > 0;
    }

    /** True when the field holds something other than white space. */
    public static boolean hasInput(TextView field) {
        return field != null && hasContent(field.getText());
    }

    /** An id of 0 (or below) means "no id". */
    public static boolean isEmptyNumber(long value) {
        return value <= 0;
    }

    public static boolean isValidIndex(int index, List<?> list) {
        return list != null && index >= 0 && index < list.size();
    }

    public static boolean isIndexInRange(int index, List<?> list) {
        return isValidIndex(index, list);
    }

    // ---------------------------------------------------------------- numbers and ids

    /**
     * Reads an int from a Number or a decimal string (surrounding spaces allowed, a fraction is
     * cut). Anything else, null or out of range gives 0.
     */
    public static int toInt(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        String text = value.toString().trim();
        if (text.length() == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            try {
                double d = Double.parseDouble(text);
                if (d > Integer.MAX_VALUE || d < Integer.MIN_VALUE || Double.isNaN(d)) {
                    return 0;
                }
                return (int) d;
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    public static int parseUserId(String userId) {
        return toInt(userId);
    }

    public static int parseId(String id) {
        return toInt(id);
    }

    public static int parseForumId(String forumId) {
        return toInt(forumId);
    }

    /** 999 stays "999", 1234 gives "1.2K", 15000 gives "15K", 2500000 gives "2.5M". */
    public static String formatCount(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            return shortNumber(count / 1000.0) + "K";
        }
        return shortNumber(count / 1000000.0) + "M";
    }

    private static String shortNumber(double value) {
        if (value >= 10) {
            return String.valueOf((long) Math.floor(value));
        }
        double oneDecimal = Math.floor(value * 10) / 10.0;
        if (oneDecimal == Math.floor(oneDecimal)) {
            return String.valueOf((long) oneDecimal);
        }
        return String.format(Locale.US, "%.1f", oneDecimal);
    }

    /** 512 gives "512 B", 1536 gives "1.5 KB", 1048576 gives "1.0 MB". */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /**
     * "#RRGGBB", "#AARRGGBB" or the same without '#'. A bad value throws
     * IllegalArgumentException, as Color.parseColor does.
     */
    public static int parseColor(String color) {
        if (color == null) {
            throw new IllegalArgumentException("no color");
        }
        String c = color.trim();
        if (!c.startsWith("#")) {
            c = "#" + c;
        }
        return Color.parseColor(c);
    }

    /**
     * Mixes two colours channel by channel (alpha included): ratio 0 gives color1, 1 gives
     * color2.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        float r = Math.max(0f, Math.min(1f, ratio));
        float inverse = 1f - r;
        int a = Math.round(Color.alpha(color1) * inverse + Color.alpha(color2) * r);
        int red = Math.round(Color.red(color1) * inverse + Color.red(color2) * r);
        int green = Math.round(Color.green(color1) * inverse + Color.green(color2) * r);
        int blue = Math.round(Color.blue(color1) * inverse + Color.blue(color2) * r);
        return Color.argb(a, red, green, blue);
    }

    // ---------------------------------------------------------------- time

    private static long toMillis(long time) {
        // Timestamps are seconds; a value this large can only be milliseconds already.
        return Math.abs(time) > 100000000000L ? time : time * 1000L;
    }

    /**
     * Reads a server time: a number of seconds, or an ISO 8601 form such as
     * "20161216T18:00:00+00:00" or "2016-12-16 18:00:00". Gives seconds; 0 when unreadable.
     */
    public static long parseTime(String time) {
        if (isEmpty(time)) {
            return 0L;
        }
        String t = time.trim();
        if (t.matches("-?\\d+")) {
            try {
                long value = Long.parseLong(t);
                return Math.abs(value) > 100000000000L ? value / 1000L : value;
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        // "+00:00" becomes "+0000" so one pattern letter Z reads every zone form.
        String normalized = t.replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2").replaceAll("Z$", "+0000");
        String[] patterns = {"yyyyMMdd'T'HH:mm:ssZ", "yyyyMMdd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ssZ",
                "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ssZ", "yyyy-MM-dd HH:mm:ss"};
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            if (!pattern.endsWith("Z")) {
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            try {
                Date date = format.parse(normalized);
                if (date != null) {
                    return date.getTime() / 1000L;
                }
            } catch (ParseException e) {
                // try the next form
            }
        }
        return 0L;
    }

    /**
     * Absolute date and time, in the 12 or 24 hour form the time settings choose. The year is
     * left out for times in the current year.
     */
    public static String formatTime(Context context, long time) {
        long millis = toMillis(time);
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        boolean twentyFour = DateSettings.isTwentyFourHour(context);
        String clock = twentyFour ? "HH:mm" : "h:mm a";
        String pattern = then.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? "MMM d, " + clock : "MMM d, yyyy, " + clock;
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String getTimeString(Context context, long time) {
        return formatTime(context, time);
    }

    public static String getFormattedTime(Context context, long time) {
        return formatTime(context, time);
    }

    /**
     * Relative time: "just now" up to a minute (and for future times), then minutes, then hours;
     * from a day on the date, with the year only when it is not the current year.
     */
    public static String formatSmartTime(Context context, long time) {
        long millis = toMillis(time);
        long delta = (System.currentTimeMillis() - millis) / 1000L;
        if (delta <= 60) {
            return context.getString(R.string.time_style_justnow);
        }
        if (delta < 3600) {
            long minutes = delta / 60;
            return String.format(context.getString(minutes == 1 ? R.string.time_style_minue : R.string.time_style_minues), minutes);
        }
        if (delta < 86400) {
            long hours = delta / 3600;
            return String.format(context.getString(hours == 1 ? R.string.time_style_hour : R.string.time_style_hours), hours);
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        String pattern = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) ? "MMM d" : "MMM d, yyyy";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String getSmartTime(Context context, long time) {
        return formatSmartTime(context, time);
    }

    public static String getSmartTimeString(Context context, long time) {
        return formatSmartTime(context, time);
    }

    public static String getSmartTimeText(Context context, long time) {
        return formatSmartTime(context, time);
    }

    public static String formatRelativeTime(Context context, long time) {
        return formatSmartTime(context, time);
    }

    public static String formatTimeAgo(Context context, long time) {
        return formatSmartTime(context, time);
    }

    /** A chat line's time: the clock only for today, otherwise the full date and time. */
    public static String getChatTimeString(Context context, int time) {
        long millis = toMillis(time);
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR) && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            String clock = DateSettings.isTwentyFourHour(context) ? "HH:mm" : "h:mm a";
            return new SimpleDateFormat(clock, Locale.getDefault()).format(new Date(millis));
        }
        return formatTime(context, time);
    }

    /**
     * Splits a date written in a field format into {year, month, day}. The format is made of
     * runs of one letter: y, m and d name their part; n is a digit, and a run of four n is the
     * year while the other n runs are month, then day ("nnnn-nn-nn", "nn/nn/nnnn").
     * Gives null when the date does not fit the format.
     */
    public static String[] parseDateParts(String format, String date) {
        int[][] runs = dateRuns(format);
        if (runs == null || isEmpty(date)) {
            return null;
        }
        StringBuilder regex = new StringBuilder();
        int last = 0;
        for (int[] run : runs) {
            if (run[0] > last) {
                regex.append(Pattern.quote(format.substring(last, run[0])));
            }
            regex.append("(\\d{1,").append(Math.max(run[1] - run[0], 2)).append("})");
            last = run[1];
        }
        if (last < format.length()) {
            regex.append(Pattern.quote(format.substring(last)));
        }
        Matcher matcher = Pattern.compile(regex.toString()).matcher(date.trim());
        if (!matcher.matches()) {
            return null;
        }
        String[] parts = new String[3];
        for (int g = 0; g < 3; g++) {
            parts[runs[g][2]] = matcher.group(g + 1);
        }
        return parts;
    }

    /** Writes year, month and day into a field format (see parseDateParts), zero padded. */
    public static String formatDate(String format, int year, int month, int day) {
        int[][] runs = dateRuns(format);
        if (runs == null) {
            return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
        }
        int[] values = {year, month, day};
        StringBuilder out = new StringBuilder();
        int last = 0;
        for (int[] run : runs) {
            out.append(format, last, run[0]);
            StringBuilder value = new StringBuilder(String.valueOf(values[run[2]]));
            while (value.length() < run[1] - run[0]) {
                value.insert(0, '0');
            }
            out.append(value);
            last = run[1];
        }
        out.append(format.substring(last));
        return out.toString();
    }

    /**
     * The three letter runs of a date format as {start, end, part} (part 0 year, 1 month,
     * 2 day); null when the format does not have exactly one run for each part.
     */
    private static int[][] dateRuns(String format) {
        if (format == null) {
            return null;
        }
        List<int[]> runs = new ArrayList<>();
        boolean[] used = new boolean[3];
        int i = 0;
        while (i < format.length()) {
            char c = Character.toLowerCase(format.charAt(i));
            if (c != 'n' && c != 'y' && c != 'm' && c != 'd') {
                i++;
                continue;
            }
            int j = i;
            while (j < format.length() && Character.toLowerCase(format.charAt(j)) == c) {
                j++;
            }
            int part = c == 'y' ? 0 : c == 'm' ? 1 : c == 'd' ? 2 : (j - i == 4 ? 0 : -1);
            if (part >= 0) {
                if (used[part]) {
                    return null;
                }
                used[part] = true;
            }
            runs.add(new int[]{i, j, part});
            i = j;
        }
        if (runs.size() != 3) {
            return null;
        }
        // Short n runs take the free parts in order: month, then day, then year.
        for (int[] run : runs) {
            if (run[2] < 0) {
                run[2] = !used[1] ? 1 : !used[2] ? 2 : 0;
                if (used[run[2]]) {
                    return null;
                }
                used[run[2]] = true;
            }
        }
        return runs.toArray(new int[3][]);
    }

    // ---------------------------------------------------------------- text, bytes and tokens

    /** Server text bytes, with a leading UTF-8 byte order mark taken off. Null gives none. */
    public static byte[] decode(byte[] bytes) {
        if (bytes == null) {
            return new byte[0];
        }
        if (bytes.length >= 3 && (bytes[0] & 0xff) == 0xef && (bytes[1] & 0xff) == 0xbb && (bytes[2] & 0xff) == 0xbf) {
            byte[] out = new byte[bytes.length - 3];
            System.arraycopy(bytes, 3, out, 0, out.length);
            return out;
        }
        return bytes;
    }

    /**
     * Server text bytes without the control characters that can't be shown (tab, line feed and
     * carriage return stay). Null gives none.
     */
    public static byte[] sanitize(byte[] bytes) {
        byte[] source = decode(bytes);
        byte[] out = new byte[source.length];
        int n = 0;
        for (byte b : source) {
            int v = b & 0xff;
            if (v < 0x20 && v != '\t' && v != '\n' && v != '\r') {
                continue;
            }
            if (v == 0x7f) {
                continue;
            }
            out[n++] = b;
        }
        if (n == out.length) {
            return out;
        }
        byte[] trimmed = new byte[n];
        System.arraycopy(out, 0, trimmed, 0, n);
        return trimmed;
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 (no line breaks) of the UTF-8 text, as tokens travel in requests. */
    public static String encodeToken(String text) {
        try {
            return Base64.encodeToString((text == null ? "" : text).getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A typed field value ready to send: trimmed, line breaks made "\n", other control
     * characters removed. Null gives "".
     */
    public static String escapeValue(String value) {
        if (value == null) {
            return "";
        }
        String v = value.trim().replace("\r\n", "\n").replace('\r', '\n');
        return v.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F\\x7F]", "");
    }

    /** A tag as the server keys it: trimmed and lower case. */
    public static String formatTag(String tag) {
        return tag == null ? "" : tag.trim().toLowerCase(Locale.US);
    }

    /** Recipient names joined with ", ". */
    public static String formatRecipients(List<String> names) {
        if (isEmpty(names)) {
            return "";
        }
        return TextUtils.join(", ", names);
    }

    /** The auids of the users not followed yet, comma separated. */
    public static String toFollowList(List<UserBean> users) {
        StringBuilder ids = new StringBuilder();
        if (users == null) {
            return "";
        }
        for (UserBean user : users) {
            if (user == null || user.isFollowing() || user.getAuid() <= 0) {
                continue;
            }
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(user.getAuid());
        }
        return ids.toString();
    }

    /** Something@host.tld. */
    public static boolean isValidEmail(String email) {
        return email != null && email.trim().matches("[^\\s@]+@[^\\s@]+\\.[^\\s@]+");
    }

    /** A forum user name: 3 to 50 characters, not only spaces, without '<', '>' or '"'. */
    public static boolean isValidUsername(String username) {
        if (username == null) {
            return false;
        }
        String u = username.trim();
        return u.length() >= 3 && u.length() <= 50 && !u.matches(".*[<>\"].*");
    }

    /**
     * The origin extra of a screen: "FromTK-"+source when it was opened from the app's own
     * lists (the opened forum is then counted as visited), the source itself otherwise.
     */
    public static String buildOrigin(boolean fromApp, String source) {
        String s = source == null ? "" : source;
        return fromApp ? "FromTK-" + s : s;
    }

    public static String getOrigin(boolean fromApp, String source) {
        return buildOrigin(fromApp, source);
    }

    // ---------------------------------------------------------------- URLs

    /** An http(s) URL with a host. */
    public static boolean isValidUrl(String url) {
        if (isEmpty(url)) {
            return false;
        }
        String u = url.trim();
        if (!u.regionMatches(true, 0, "http://", 0, 7) && !u.regionMatches(true, 0, "https://", 0, 8)) {
            return false;
        }
        return !isEmpty(getHost(u));
    }

    /** The host of a URL ("" when there is none); a URL without scheme is read as http. */
    public static String getHost(String url) {
        URI uri = toUri(url);
        if (uri == null || uri.getHost() == null) {
            return "";
        }
        return uri.getHost();
    }

    /** Scheme, host and port: "https://host:8080/". "" when the URL has no host. */
    public static String getBaseUrl(String url) {
        URI uri = toUri(url);
        if (uri == null || uri.getHost() == null) {
            return "";
        }
        return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "") + "/";
    }

    private static URI toUri(String url) {
        if (isEmpty(url)) {
            return null;
        }
        String u = url.trim();
        if (!u.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) {
            u = "http://" + u;
        }
        try {
            return new URI(u.replace(" ", "%20"));
        } catch (Exception e) {
            return null;
        }
    }

    /** A URL shortened for display: no scheme, no "www.", no trailing slash. */
    public static String formatUrl(String url) {
        if (url == null) {
            return "";
        }
        String u = url.trim().replaceFirst("(?i)^[a-z][a-z0-9+.-]*://", "").replaceFirst("(?i)^www\\.", "");
        while (u.endsWith("/")) {
            u = u.substring(0, u.length() - 1);
        }
        return u;
    }

    /** A web address the app opens: trimmed, and given "http://" when it has no scheme. */
    public static String processUrl(String url) {
        if (isEmpty(url)) {
            return "";
        }
        String u = url.trim();
        return u.matches("(?i)^[a-z][a-z0-9+.-]*:(?!\\d+([/?#]|$)).*") ? u : "http://" + u;
    }

    /** A title for a web tab: its last path segment, or its host when the path is empty. */
    public static String titleFromUrl(String url) {
        URI uri = toUri(url);
        if (uri == null) {
            return url == null ? "" : url;
        }
        String path = uri.getPath();
        if (path != null) {
            String[] segments = path.split("/");
            for (int i = segments.length - 1; i >= 0; i--) {
                if (segments[i].length() > 0) {
                    return segments[i];
                }
            }
        }
        return uri.getHost() == null ? url : uri.getHost();
    }

    /** The Accept-Language header for the device language, e.g. "en-US,en;q=0.8". */
    public static String getAcceptLanguage(Context context) {
        Locale locale = context != null ? context.getResources().getConfiguration().locale : Locale.getDefault();
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String language = locale.getLanguage();
        String country = locale.getCountry();
        if (isEmpty(country)) {
            return language;
        }
        return language + "-" + country + "," + language + ";q=0.8";
    }

    /** The store page of this app, for sharing. */
    public static String getShareAppUrl() {
        return "https://play.google.com/store/apps/details?id=" + appPackage();
    }

    /** The package of this build, read off its resource class. */
    private static String appPackage() {
        return R.class.getPackage().getName();
    }

    /** The forum's own licence page, under the forum's address. */
    public static String getLicenseUrl(Context context, ForumStatus forumStatus) {
        return forumPage(forumStatus, "license.php?from=app", "https://forum-app.example/license.php?from=app");
    }

    /** The forum's own privacy page, under the forum's address. */
    public static String getPrivacyPolicyUrl(Context context, ForumStatus forumStatus) {
        return forumPage(forumStatus, "privacy.php?from=app", "https://forum-app.example/privacy.php?from=app");
    }

    private static String forumPage(ForumStatus forumStatus, String page, String fallback) {
        String url = forumStatus == null ? null : forumStatus.getUrl();
        if (isEmpty(url)) {
            return fallback;
        }
        String base = url.trim();
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        return processUrl(base + page);
    }

    // ---------------------------------------------------------------- build and app facts

    /** This build is the branded build of one forum. */
    private static final boolean BRANDED_BUILD = true;

    public static boolean isByoApp() {
        return BRANDED_BUILD;
    }

    public static boolean isBrandedApp() {
        return BRANDED_BUILD;
    }

    public static boolean isBrandedVersion() {
        return BRANDED_BUILD;
    }

    /** The branded build is the paid edition. */
    public static boolean isProVersion() {
        return BRANDED_BUILD;
    }

    /** Debug output is on when the StringUtils log tag is set loggable at DEBUG. */
    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    /** The app's label. */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label == null ? context.getPackageName() : label.toString();
    }

    /**
     * The forum software family the build was made for, from the manifest meta-data
     * "app_type" (for example "proboards"); "" when unset.
     */
    public static String getAppType(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("app_type") != null) {
                return String.valueOf(info.metaData.get("app_type"));
            }
        } catch (Exception e) {
            Log.w(TAG, "no app type", e);
        }
        return "";
    }

    /** Images are loaded unless the connection is slow and the user turned photos off for it. */
    public static boolean shouldLoadImages(Context context) {
        return ThemeSettings.isPhotoEnabled(context);
    }

    // ---------------------------------------------------------------- screen and views

    public static int dpToPx(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    /** {width, height} of the window in pixels. */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** A large or extra large screen. */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The soft keyboard is taken to be up when it hides more than a quarter of the window. */
    public static boolean isKeyboardShown(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getRootView().getHeight();
        return height > 0 && height - visible.bottom > height / 4;
    }

    public static void showToast(Context context, String text) {
        if (context != null && !isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, int textRes) {
        if (context != null) {
            Toast.makeText(context, textRes, Toast.LENGTH_SHORT).show();
        }
    }

    /** Shows a server message that came as UTF-8 bytes. */
    public static void showBytesToast(Context context, byte[] text) {
        if (text == null) {
            return;
        }
        try {
            showToast(context, new String(decode(text), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            showToast(context, new String(text));
        }
    }

    /** An error stays up longer than a plain message. */
    public static void showErrorToast(Context context, String text) {
        if (context != null && !isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    /** A progress dialog with the message; style 0 spins, 1 is a bar. Not shown yet. */
    public static ProgressDialog createProgressDialog(Context context, String message, int style) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(style == 1 ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static void setToolbarBackground(Toolbar toolbar, Drawable drawable) {
        if (toolbar != null) {
            ViewCompat.setBackground(toolbar, drawable);
        }
    }

    public static void setViewBackground(View view, Drawable drawable) {
        if (view != null) {
            ViewCompat.setBackground(view, drawable);
        }
    }

    public static void setViewBackground(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    /** A button filled with the colour, white text. */
    public static void setButtonBackground(View button, int color) {
        if (button == null) {
            return;
        }
        button.setBackgroundColor(color);
        if (button instanceof TextView) {
            ((TextView) button).setTextColor(Color.WHITE);
        }
    }

    public static void styleButton(View button, int color) {
        setButtonBackground(button, color);
    }

    /** Gives the button the state drawable as its background. */
    public static void applyTint(View button, Drawable background) {
        setViewBackground(button, background);
    }

    /** The background of an unselected menu row in the current theme. */
    public static int getItemBackground(Context context) {
        return ContextCompat.getColor(context,
                ThemeSettings.isLightTheme(context) ? R.color.background_white_l : R.color.background_white_d);
    }

    /** The drawable of that name in this app, 0 when there is none. */
    public static int getDrawableIdByName(Context context, String name) {
        if (context == null || isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return getDrawableIdByName(context, name);
    }

    /** A picture file scaled down to at most 1024 pixels a side; null when it can't be read. */
    public static Bitmap decodeBitmap(String path) {
        if (isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (bounds.outWidth / sample > 1024 || bounds.outHeight / sample > 1024) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The eye icon next to a password field: a tap switches between masked and plain text.
     * shown says how the field starts; cursorToStart puts the cursor at the start after a
     * switch instead of at the end.
     */
    public static void setupPasswordToggle(final ImageView toggle, final EditText field, boolean shown, final boolean cursorToStart) {
        if (toggle == null || field == null) {
            return;
        }
        setPasswordShown(toggle, field, shown, cursorToStart);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordShown(toggle, field, !toggle.isSelected(), cursorToStart);
            }
        });
    }

    private static void setPasswordShown(ImageView toggle, EditText field, boolean shown, boolean cursorToStart) {
        toggle.setSelected(shown);
        field.setInputType(shown ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        int length = field.getText() == null ? 0 : field.getText().length();
        field.setSelection(cursorToStart ? 0 : length);
    }

    /** The forum header when the forum has no header image: the forum's default cover. */
    public static void loadDefaultHeader(Activity activity, ForumStatus forumStatus, ImageView imageView) {
        if (imageView != null) {
            imageView.setImageResource(R.drawable.home_cover_default_bg);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /** Vertical card margins: none, top, top and bottom, or bottom, each 12dp. */
    public static void setCardMargin(Context context, View card, CardPositionStatus status) {
        if (card == null || !(card.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) card.getLayoutParams();
        int margin = dpToPx(context, 12f);
        CardPositionStatus s = status == null ? CardPositionStatus.no_margin : status;
        params.topMargin = s == CardPositionStatus.margin_top || s == CardPositionStatus.margin_top_bottom ? margin : 0;
        params.bottomMargin = s == CardPositionStatus.margin_bottom || s == CardPositionStatus.margin_top_bottom ? margin : 0;
        card.setLayoutParams(params);
    }

    public static void applyCardPosition(Activity activity, View card, CardPositionStatus status) {
        setCardMargin(activity, card, status);
    }

    public static void applyBottomMargin(Activity activity, View card, CardPositionStatus status) {
        setCardMargin(activity, card, status);
    }

    // ---------------------------------------------------------------- screen transitions

    /** The new screen fades in over the one that opened it, which stays still. */
    public static void applyOpenTransition(Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(android.R.anim.fade_in, R.anim.activity_not_move);
        }
    }

    public static void afterStartActivity(Activity activity) {
        applyOpenTransition(activity);
    }

    public static void applyOpenAnimation(Activity activity) {
        applyOpenTransition(activity);
    }

    public static void onActivityOpened(Activity activity) {
        applyOpenTransition(activity);
    }

    /** Leaving a screen: it slides out to the right. */
    public static void overrideTransition(Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(R.anim.activity_not_move, R.anim.activity_right_out);
        }
    }

    // ---------------------------------------------------------------- composer

    /** Opens the reply composer for the topic, filled with the title and text (quotes). */
    public static void startReply(Fragment fragment, ForumStatus forumStatus, Topic topic, String title, String content, int cursorOffset, boolean canUpload) {
        openCompose(fragment, COMPOSE_REPLY, forumStatus == null ? null : forumStatus.getId(), topic, title, content, cursorOffset, canUpload, null);
    }

    /** Like startReply; the text typed in the quick reply box is carried over. */
    public static void startReplyWithText(Fragment fragment, TapatalkForum forum, Topic topic, String title, String content, int cursorOffset, boolean canUpload, String typedText) {
        openCompose(fragment, COMPOSE_REPLY, forum == null ? null : forum.getId(), topic, title, content, cursorOffset, canUpload, typedText);
    }

    /** Opens the composer to edit a post, filled with its current title and text. */
    public static void openComposer(Fragment fragment, ForumStatus forumStatus, Topic topic, String title, String content, int cursorOffset, boolean canUpload) {
        openCompose(fragment, COMPOSE_EDIT, forumStatus == null ? null : forumStatus.getId(), topic, title, content, cursorOffset, canUpload, null);
    }

    /**
     * Composer extras: modifytype, tapatalk_forum_id, topicid, subforum_id, countdown (cursor
     * offset into the text), canUpload, title, content and, when there is one, reply_text.
     * Started for result with the mode as request code.
     */
    private static void openCompose(Fragment fragment, int mode, Integer forumId, Topic topic, String title, String content, int cursorOffset, boolean canUpload, String typedText) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), CreateTopicActivity.class);
        intent.putExtra("modifytype", mode);
        if (forumId != null) {
            intent.putExtra("tapatalk_forum_id", forumId.intValue());
        }
        if (topic != null) {
            intent.putExtra("topicid", topic.getId());
            intent.putExtra("subforum_id", topic.getForumId());
        }
        intent.putExtra("countdown", cursorOffset);
        intent.putExtra("canUpload", canUpload);
        intent.putExtra("title", title == null ? "" : title);
        intent.putExtra("content", content == null ? "" : content);
        if (typedText != null) {
            intent.putExtra("reply_text", typedText);
        }
        fragment.startActivityForResult(intent, mode);
    }

    // ---------------------------------------------------------------- reports and traces

    /** Sends an error report to the log with the forum it happened on. */
    public static void reportError(String message, ForumStatus forumStatus) {
        Log.e(TAG, message + (forumStatus == null ? "" : " (forum " + forumStatus.getId() + ")"));
    }

    /**
     * The call sites below keep empty hooks of the original code (theme preparation, trace and
     * log points, refresh notices). Each one writes its name and caller to the debug log.
     */
    private static void hook(String name) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            StackTraceElement[] stack = new Throwable().getStackTrace();
            String caller = stack.length > 2 ? stack[2].getClassName() + "." + stack[2].getMethodName() : "?";
            Log.d(TAG, name + " from " + caller);
        }
    }

    public static void prepareTheme() { hook("prepareTheme"); }
    public static void prepareTextTheme() { hook("prepareTextTheme"); }
    public static void prepareResources() { hook("prepareResources"); }
    public static void prepareTracking() { hook("prepareTracking"); }
    public static void prepareActivity(Activity activity) { hook("prepareActivity"); }
    public static void initScreen(Activity activity) { hook("initScreen"); }
    public static void handleSpecialForum(Activity activity) { hook("handleSpecialForum"); }
    public static void init() { hook("init"); }
    public static void initialize() { hook("initialize"); }
    public static void onPushOpened() { hook("onPushOpened"); }
    public static void onBackNavigated() { hook("onBackNavigated"); }
    public static void showHomeAsUp() { hook("showHomeAsUp"); }
    public static void checkBuildFlag() { hook("checkBuildFlag"); }
    public static void checkPolicyFlag() { hook("checkPolicyFlag"); }
    public static void log() { hook("log"); }
    public static void logEvent() { hook("logEvent"); }
    public static void logStep() { hook("logStep"); }
    public static void trace() { hook("trace"); }
    public static void refresh() { hook("refresh"); }
    public static void markRefresh() { hook("markRefresh"); }
    public static void notifyThreadClosed() { hook("notifyThreadClosed"); }
    public static void notifyMessageReady() { hook("notifyMessageReady"); }
    public static void notifyFeedAction() { hook("notifyFeedAction"); }
    public static void markForumOpened(Integer forumId) { hook("markForumOpened " + forumId); }

    /** The setting switches these names stood for; each reads as on in this build. */
    public static boolean isOtherCategoryShown() { hook("isOtherCategoryShown"); return true; }
    public static boolean isActionBarTitleShown() { hook("isActionBarTitleShown"); return true; }
    public static boolean isLikeEnabled() { hook("isLikeEnabled"); return true; }
    public static boolean isTapatalkNotificationEnabled() { hook("isTapatalkNotificationEnabled"); return true; }
    public static boolean useDirectShareLink() { hook("useDirectShareLink"); return BRANDED_BUILD; }
    /** Signed in with the app's own account (not only to a forum). */
    public static boolean isTapatalkLogin() { return UserSession.getInstance().isLoggedIn(); }
    public static boolean isTidLogin() { return isTapatalkLogin(); }

    public static void prepare() { hook("prepare"); }
    public static void reset() { hook("reset"); }

    /** Chat is part of this build; the chat service itself decides per user. */
    public static boolean hasChatPermission() { hook("hasChatPermission"); return true; }

    /**
     * Storage access for picking a picture. When it is missing it is asked for, with request
     * code 2, and false is returned; the fragment's permission result handles the answer.
     */
    public static boolean checkPermission(Activity activity, Fragment fragment) {
        if (activity == null) {
            return false;
        }
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (fragment != null) {
            fragment.requestPermissions(new String[]{permission}, 2);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 2);
        }
        return false;
    }

    /** The password of this forum account can be reset from the app while the screen is up. */
    public static boolean canResetPassword(Activity activity, TapatalkForum forum) {
        return forum != null && activity != null && !activity.isFinishing();
    }

    /** Whether the user is signed in to the forum. */
    public static boolean isLoggedIn(ForumStatus forumStatus) {
        return forumStatus != null && forumStatus.isLogin();
    }
}
