/*
 * Checks how BBcodeUtil turns forum BBCode into escaped HTML, plain notification text and YouTube
 * thumbnails, how BBElement splits one tag into type, value and description, and how relative
 * links are resolved. Each test compares exact strings, so any change in spacing or tag output
 * breaks it. The Robolectric runner supplies the Android classes the utility needs.
 */
package com.syledor.tapatalkpro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BBcodeUtilTest {

    @Test
    public void shortContentBecomesSafeHtmlWithEmojiImages() {
        // Raw < and & are escaped, bold stays, the emoji becomes an image, CRLF becomes <br/> and
        // the url becomes an anchor. The img is dropped, size keeps only its text and the unknown
        // [sic] passes through unchanged.
        String html = BBcodeUtil.parseAllShortContentEmoji(
                "a < b & [b]bold[/b] [emoji12]\r\n[url=http://x.example/t?a=1]topic[/url] [img]http://x.example/p.png[/img][size=3]big[/size] [sic]", null);
        assertEquals("a &lt; b &amp; <b>bold</b> <img src='emoji12.png'/><br/>"
                + "<a href=\"http://x.example/t?a=1\">topic</a> big [sic]", html);
        // Text that looks like HTML stays text; nothing comes through as markup.
        assertEquals("&lt;script&gt;x&lt;/script&gt;", BBcodeUtil.parseAllEmojiForChat("<script>x</script>"));
        // Null input yields an empty string, not null.
        assertEquals("", BBcodeUtil.parseEmojiForFeed(null, null));
    }

    @Test
    public void notificationTextDropsEmojiAndTags() {
        // Emoji, img and bold tags are stripped, and the leftover runs of spaces collapse to one:
        // "Hi [emoji3] [b]there" becomes "Hi there".
        assertEquals("Hi there, look", BBcodeUtil.parseAllEmoji("Hi [emoji3] [b]there[/b],  [img]http://x/p.png[/img]look"));
    }

    @Test
    public void youtubeLinksBecomeThumbnailsOthersStay() {
        // The video id is found even when v is not the first query parameter. The thumbnail uses
        // http and an upper-case IMG tag, and the surrounding text is kept.
        assertEquals("see [IMG]http://img.youtube.com/vi/dQw4w9WgXcQ/0.jpg[/IMG]",
                BBcodeUtil.dealWithYoutubeBBCode("see [URL]https://www.youtube.com/watch?feature=share&v=dQw4w9WgXcQ[/URL]"));
        // A short youtu.be link with link text gives the same thumbnail and drops the text "clip".
        assertEquals("[IMG]http://img.youtube.com/vi/abcdefghijk/0.jpg[/IMG]",
                BBcodeUtil.dealWithYoutubeBBCode("[url=https://youtu.be/abcdefghijk]clip[/url]"));
        assertEquals("[URL]https://vimeo.com/123[/URL]", BBcodeUtil.dealWithYoutubeBBCode("[URL]https://vimeo.com/123[/URL]"));
    }

    @Test
    public void elementTakesValueAndDescriptionFromWholeBBCode() {
        BBcodeUtil.BBElement link = new BBcodeUtil.BBElement();
        // Without setType the type comes from the opening tag, and the quotes around the address
        // are removed.
        link.setValue("[url=\"http://x.example/a\"]The text[/url]", null);
        assertEquals("url", link.getType());
        assertEquals("http://x.example/a", link.getValue());
        assertEquals("The text", link.getDescription());

        BBcodeUtil.BBElement quote = new BBcodeUtil.BBElement();
        quote.setType("quote");
        // Quote attributes become the description verbatim, and inner BBCode stays in the value.
        quote.setValue("[quote name=\"Bob\" uid=5 post=12]hello [b]you[/b][/quote]", null);
        assertTrue(quote.isQuote());
        assertEquals("hello [b]you[/b]", quote.getValue());
        assertEquals("name=\"Bob\" uid=5 post=12", quote.getDescription());

        BBcodeUtil.BBElement shortQuote = new BBcodeUtil.BBElement();
        // The [QUOTE=Ann] form is rewritten as the description "name=Ann".
        shortQuote.setValue("[QUOTE=Ann]hi[/QUOTE]", null);
        assertEquals("name=Ann", shortQuote.getDescription());

        BBcodeUtil.BBElement text = new BBcodeUtil.BBElement();
        text.setType("text");
        text.setValue("plain words", null);
        assertEquals("plain words", text.getValue());
        assertNull(text.getDescription());
    }

    @Test
    public void twoBoldBlocksInOneTextStayApart() {
        BBcodeUtil.BBElement text = new BBcodeUtil.BBElement();
        text.setType("text");
        // A match running from the first [b] to the last [/b] would merge both blocks, so the
        // value must come back unchanged.
        text.setValue("[b]a[/b] x [b]b[/b]", null);
        assertEquals("[b]a[/b] x [b]b[/b]", text.getValue());
    }

    @Test
    public void relativeLinksResolveAgainstTheForum() {
        // A leading slash resolves from the host root and drops "/board"; without one, the path is
        // appended to the base. Absolute links pass through, and a null base returns the input as
        // is.
        assertEquals("http://forum.example/t/5", BBcodeUtil.absolute("/t/5", "http://forum.example/board"));
        assertEquals("http://forum.example/board/t/5", BBcodeUtil.absolute("t/5", "http://forum.example/board"));
        assertEquals("https://other.example/x", BBcodeUtil.absolute("https://other.example/x", "http://forum.example/"));
        assertEquals("t/5", BBcodeUtil.absolute("t/5", null));
    }
}
