/*
 * Checks two rules under the thread screen. TopicController turns a post total and a page size
 * into a page count, and raises a refresh flag only when that count changes. PostDataParser splits
 * a post's BBCode content into typed blocks, and ForumContentViewBuilder turns each block into its
 * own view. The first test needs no Android objects. The second builds a Robolectric Activity and
 * hands it to both the parser and the view builder.
 */
package com.syledor.tapatalkpro.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syledor.tapatalkpro.ForumTestSupport;
import com.syledor.tapatalkpro.adapter.content.ForumContentViewBuilder;
import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.bean.TopicController;
import com.syledor.tapatalkpro.bean.parser.PostDataParser;
import com.syledor.tapatalkpro.util.BBcodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

/** The rules the thread screen rests on: page count math, and BBCode blocks becoming views. */
@RunWith(RobolectricTestRunner.class)
public class ThreadRulesTest {

    @Test
    public void pageCountFollowsPostCountAndAsksForRefreshOnlyWhenItChanges() {
        // 20 posts to a page; every page count below is the post total divided by 20, rounded up.
        TopicController pages = new TopicController(20);
        // With no total set yet, there is still one page, and one page needs no page footer.
        assertEquals(1, pages.getPageNum());
        assertFalse(pages.isFootNeeded());
        // 47 posts at 20 a page is 20 + 20 + 7, so three pages, and more than one page brings the
        // footer.
        pages.setTotal_post_num(47);
        assertEquals(3, pages.getPageNum());
        assertTrue(pages.isFootNeeded());
        // The page labels are indexed from 0, so index 2 holds the third page's label, "3".
        assertEquals("3", pages.getPageView()[2].toString());
        assertTrue(pages.isNeedNotifyDataSetChanged());
        // The flag is cleared by hand here, so the next assertion shows whether a new total raises
        // it again.
        pages.setNeedNotifyDataSetChanged(false);
        // 60 posts fill exactly three pages, so the count stays at 3 and the flag stays down.
        pages.setTotal_post_num(60);
        assertEquals(3, pages.getPageNum());
        assertFalse("same page count: no refresh", pages.isNeedNotifyDataSetChanged());
        // 61 posts spill one post onto a fourth page, which changes the count and raises the flag.
        pages.setTotal_post_num(61);
        assertEquals(4, pages.getPageNum());
        assertTrue(pages.isNeedNotifyDataSetChanged());
        // A page size of 0 would divide by zero in the page math, and the controller replaces it
        // with 20.
        assertEquals("bad size falls back to 20 a page", 20, new TopicController(0).getCountPerPage());
    }

    @Test
    public void quotesCodeAndSpoilersBecomeTheirOwnViews() {
        // setup() carries the activity through create, start and resume, so views can be inflated
        // against it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("post_id", "9");
        // The author name and the content go in as byte arrays, the form the parser reads from the
        // map.
        map.put("post_author_name", "dave".getBytes());
        // One post holds every case: a quote with a name and post attribute that wraps a nested
        // quote, a spoiler, a code block right after it, and a spoiler that is never closed.
        map.put("post_content", ("Before [quote name=\"bob\" post=210]Top is [quote]older[/quote] flat[/quote] middle "
                + "[spoiler]the ending[/spoiler][code]int x = 1;[/code] [spoiler]unclosed").getBytes());
        PostData post = PostDataParser.parse(map, activity, null, new BBcodeUtil());
        ArrayList<String> types = new ArrayList<String>();
        for (BBcodeUtil.BBElement e : post.posts) {
            types.add(e.getType());
        }
        // Six blocks: the leading "Before ", the outer quote, " middle ", the spoiler, the code,
        // then " [spoiler]unclosed" as plain text. No text block sits between spoiler and code
        // because nothing separates them.
        assertEquals("[text, quote, text, spoiler, code, text]", types.toString());
        // The inner quote is not split out; it stays as raw BBCode inside the outer quote's value.
        assertTrue("nested quote stays inside the outer one", post.posts.get(1).getValue().contains("[quote]older[/quote] flat"));

        // buildViews returns one view per block, in block order, so views[i] draws
        // post.posts.get(i).
        View[] views = new ForumContentViewBuilder(activity, null, null, false).buildViews(post.posts, post, 0, false);
        String quote = ForumTestSupport.texts(views[1]);
        // The quote's name attribute becomes a "bob:" header line above the quoted text.
        assertTrue(quote, quote.startsWith("bob:\n"));
        // The spoiler is a ViewGroup whose first child is the toggle; the hidden text is not shown
        // until it is clicked.
        ViewGroup spoiler = (ViewGroup) views[3];
        assertFalse(ForumTestSupport.texts(spoiler).contains("the ending"));
        // One click reveals the spoiler's text, and a second click hides it again.
        spoiler.getChildAt(0).performClick();
        assertTrue(ForumTestSupport.texts(spoiler).contains("the ending"));
        spoiler.getChildAt(0).performClick();
        assertFalse(ForumTestSupport.texts(spoiler).contains("the ending"));
        // A code block is drawn as a single TextView holding the code verbatim, with no tags.
        assertEquals("int x = 1;", ((TextView) views[4]).getText().toString());
        assertTrue("an unclosed tag stays text", ForumTestSupport.texts(views[5]).contains("unclosed"));
    }
}
