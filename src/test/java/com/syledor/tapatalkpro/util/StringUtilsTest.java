/*
 * Checks StringUtils helpers for birthday field formats, server timestamps, count and size labels,
 * relative times, and URL and email checks. parseDateParts returns year, month and day in that
 * order whatever the pattern's layout. The relative-time test builds its expected text from the
 * app's string resources through Robolectric, so changing that text changes nothing here.
 */
package com.syledor.tapatalkpro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syledor.tapatalksdnmcharge.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StringUtilsTest {

    @Test
    public void birthdayFieldFormatsSplitAndJoin() {
        assertArrayEquals(new String[]{"1990", "01", "05"}, StringUtils.parseDateParts("nnnn-nn-nn", "1990-01-05"));
        // For nn/nn/nnnn the month comes first: "12/31/1999" gives month 12 and day 31.
        assertArrayEquals(new String[]{"1999", "12", "31"}, StringUtils.parseDateParts("nn/nn/nnnn", "12/31/1999"));
        // Single-digit parts are accepted and returned without leading zeros.
        assertArrayEquals(new String[]{"2001", "7", "4"}, StringUtils.parseDateParts("dd.mm.yyyy", "4.7.2001"));
        // A separator that does not match the pattern gives null.
        assertNull(StringUtils.parseDateParts("nnnn-nn-nn", "05/01/1990"));
        // A pattern without three parts gives null.
        assertNull(StringUtils.parseDateParts("nnnn", "1990"));
        assertEquals("1990-01-05", StringUtils.formatDate("nnnn-nn-nn", 1990, 1, 5));
        // formatDate pads day and month to two digits, so 3 becomes "03".
        assertEquals("03.12.1999", StringUtils.formatDate("dd.mm.yyyy", 1999, 12, 3));
        assertEquals("12/31/1999", StringUtils.formatDate("nn/nn/nnnn", 1999, 12, 31));
    }

    @Test
    public void serverTimesAndNumbers() {
        assertEquals(1481911200L, StringUtils.parseTime("20161216T18:00:00+00:00"));
        // 19:00 at +01:00 is 18:00 UTC, so it gives the same seconds as the line above.
        assertEquals(1481911200L, StringUtils.parseTime("20161216T19:00:00+01:00"));
        assertEquals(1481911200L, StringUtils.parseTime("1481911200"));
        // A 13-digit value is read as milliseconds and divided by 1000.
        assertEquals(1481911200L, StringUtils.parseTime("1481911200000"));
        assertEquals(0L, StringUtils.parseTime("yesterday"));
        // Decimals are cut off, while a leading non-digit or null gives 0.
        assertEquals(12, StringUtils.toInt("12.7"));
        assertEquals(0, StringUtils.toInt("x12"));
        assertEquals(0, StringUtils.toInt(null));
        assertEquals("999", StringUtils.formatCount(999));
        // 1250 shows one decimal, "1.2K", but 15000 shows none, "15K".
        assertEquals("1.2K", StringUtils.formatCount(1250));
        assertEquals("15K", StringUtils.formatCount(15000));
        assertEquals("2.5M", StringUtils.formatCount(2500000));
        // 1536 / 1024 = 1.5, so the result is "1.5 KB".
        assertEquals("1.5 KB", StringUtils.formatFileSize(1536));
    }

    @Test
    public void smartTimeCountsFromNowInSecondsOrMillis() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // Times may be in seconds or milliseconds: 30 s ago and one minute in the future both read
        // as just now.
        assertEquals(context.getString(R.string.time_style_justnow), StringUtils.formatSmartTime(context, now / 1000 - 30));
        assertEquals(context.getString(R.string.time_style_justnow), StringUtils.formatSmartTime(context, now + 60000));
        // 5 min 1 s ago counts as 5 whole minutes. The argument is 5L because the resource format
        // expects a long.
        assertEquals(String.format(context.getString(R.string.time_style_minues), 5L),
                StringUtils.formatSmartTime(context, now - 5 * 60000 - 1000));
        // 3700 s ago, about 1 h 1 min, counts as 1 hour.
        assertEquals(String.format(context.getString(R.string.time_style_hour), 1L),
                StringUtils.formatSmartTime(context, now / 1000 - 3700));
    }

    @Test
    public void urlPieces() {
        assertEquals("forum.example", StringUtils.getHost("https://forum.example:8443/board/"));
        // The base URL keeps the scheme and port and ends with a slash.
        assertEquals("https://forum.example:8443/", StringUtils.getBaseUrl("https://forum.example:8443/board/t?x=1"));
        // A host is still found when there is no scheme.
        assertEquals("forum.example", StringUtils.getHost("forum.example/board"));
        assertTrue(StringUtils.isValidUrl("http://forum.example/a.png"));
        assertFalse(StringUtils.isValidUrl("ftp://forum.example/a.png"));
        assertFalse(StringUtils.isValidUrl("not a url"));
        assertEquals("community.example", StringUtils.formatUrl("https://www.community.example/"));
        assertEquals("FromTK-MyHistory", StringUtils.buildOrigin(true, "MyHistory"));
        assertTrue(StringUtils.isValidEmail("a.b@forum.example"));
        // A domain without a dot is rejected.
        assertFalse(StringUtils.isValidEmail("a.b@forum"));
    }

    @Test
    public void linkWithHostAndPortButNoSchemeGetsHttp() {
        // A link with host and port but no scheme gets http added, while an existing scheme is
        // left alone.
        assertEquals("http://forum.example:8080/privacy.php", StringUtils.processUrl("forum.example:8080/privacy.php"));
        assertEquals("https://forum.example:8080/", StringUtils.processUrl("https://forum.example:8080/"));
    }
}
