/*
 * Drives the new-topic composer, CreateTopicActivity, against the ForumTestSupport server, logged
 * in as carol. Three cases are covered: a blank title stopped on the device, an emoji and an
 * uploaded picture placed at the cursor and saved with the post, and a forum refusal shown as a
 * toast while the draft stays. login() runs before each test and records topicsBefore from the
 * server's state, so each test can check whether a topic was created. The server's state is only
 * read while holding its monitor, both here and in topics().
 */
package com.syledor.tapatalkpro.topics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.EditText;

import com.syledor.tapatalkpro.ForumTestSupport;
import com.syledor.tapatalkpro.action.ForumLoginTask;
import com.syledor.tapatalkpro.activity.forum.newtopic.CreateTopicActivity;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalksdnmcharge.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.List;

import stubserver.ForumState;

/** The new-topic composer's checks and the forum's refusals, with BBCode insertion. */
@RunWith(RobolectricTestRunner.class)
public class ComposerRulesTest {
    /**
     * A new server helper for each test, stopped in stop().
     */
    private ForumTestSupport support;
    /**
     * Topic count on the server right after login, the baseline each test compares against.
     */
    private int topicsBefore;

    @Before
    public void login() throws Exception {
        support = new ForumTestSupport();
        // a fresh login to this test's stand-in replaces any session an earlier test left cached
        new ForumLoginTask(RuntimeEnvironment.getApplication(), support.forum("carol", "singer3")).login()
                .subscribe(status -> ForumStatusCache.getInstance().putStatus(status));
        // The cached status must be logged in and point at this test's server URL. A status with
        // another URL, left by an earlier test, does not pass, even if it is logged in.
        assertTrue(ForumTestSupport.await(() -> {
            ForumStatus status = ForumStatusCache.getInstance().getStatus(ForumTestSupport.FORUM_ID);
            return status != null && status.isLogin() && support.server.getUrl().equals(status.tapatalkForum.getUrl());
        }, 15000));
        // The server's state object is locked for the read, as every read of it in these tests is.
        synchronized (support.server.getState()) {
            topicsBefore = support.server.getState().topics.size();
        }
    }

    @After
    public void stop() {
        support.stop();
    }

    /** The composer as a subforum's "New topic" starts it. */
    private CreateTopicActivity compose(String subforumId) {
        // The intent carries the same extras a subforum's "New topic" button sends: the new-topic
        // mode, the forum id used for the login cache, and the target subforum id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateTopicActivity.class);
        intent.putExtra("modifytype", CreateTopicActivity.MODE_NEW_TOPIC);
        intent.putExtra("tapatalk_forum_id", ForumTestSupport.FORUM_ID);
        intent.putExtra("forumid", subforumId);
        return Robolectric.buildActivity(CreateTopicActivity.class, intent).setup().get();
    }

    /**
     * Counts the server's topics under the state's lock, for comparison with topicsBefore.
     */
    private int topics() {
        synchronized (support.server.getState()) {
            return support.server.getState().topics.size();
        }
    }

    @Test
    public void emptyTitleIsNotSentAndTagsGoAroundTheCursor() throws Exception {
        CreateTopicActivity composer = compose("3");
        // edits() collects the visible EditTexts in view-tree order; these tests use index 0 as
        // the title and index 1 as the body.
        List<EditText> fields = TopicJobsTest.edits(composer.getWindow().getDecorView(), new ArrayList<EditText>());
        EditText content = fields.get(1);
        content.setText("See ");
        // Puts the cursor after "See ", at offset 4.
        content.setSelection(4);
        // Taps the toolbar button whose label is "[URL]".
        TopicJobsTest.click(composer.getWindow().getDecorView(), "[URL]");
        assertEquals("See [URL][/URL]", content.getText().toString());
        // The tag pair goes in at the cursor, and the cursor lands between the two tags: 4 + the 5
        // characters of "[URL]" = 9.
        assertEquals(9, content.getSelectionStart());
        content.getText().insert(content.getSelectionStart(), "http://example.org");

        // Post is tapped with the title still empty.
        assertTrue(shadowOf(composer).clickMenuItem(R.id.threads_menu_post));
        // The condition never holds, so this simply waits out its 500 ms before the toast is read.
        ForumTestSupport.await(() -> false, 500);
        assertEquals("Write a title first", ShadowToast.getTextOfLatestToast());
        assertFalse(composer.isFinishing());
        // Nothing reached the server: the topic count is unchanged.
        assertEquals(topicsBefore, topics());
    }

    @Test
    public void emojiAndPictureGoOutWithTheTopic() throws Exception {
        CreateTopicActivity composer = compose("3");
        List<EditText> fields = TopicJobsTest.edits(composer.getWindow().getDecorView(), new ArrayList<EditText>());
        fields.get(0).setText("Photo of my iron");
        fields.get(1).setText("Here it is ");
        // Cursor at the end of "Here it is ", which is 11 characters.
        fields.get(1).setSelection(11);
        // the emoji keyboard: first group page, third emoji
        View emojiButton = TopicJobsTest.byDescription(composer.getWindow().getDecorView(), "Emoji");
        emojiButton.performClick();
        // The main looper is advanced 300 ms so the emoji panel's popup window can open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ForumTestSupport.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 2000);
        ViewPager pages = TopicJobsTest.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ViewPager.class);
        pages.setCurrentItem(1);
        ForumTestSupport.await(() -> false, 200);
        // instantiateItem returns the grid the pager holds for page 1; clicking its position 2
        // inserts that emoji at the cursor.
        GridView grid = (GridView) pages.getAdapter().instantiateItem(pages, 1);
        grid.performItemClick(null, 2, 2);
        // a picture from the picker is uploaded and put at the cursor
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "iron.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(shadowOf(composer).clickMenuItem(R.id.threads_menu_attach_image));
        // Attaching starts a picker for a result; the test answers it with the file's URI, as a
        // picker would.
        Intent pick = shadowOf(composer).getNextStartedActivityForResult().intent;
        shadowOf(composer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The closing [/ATTACH] tag shows the upload has finished and its tag has been inserted
        // into the body.
        assertTrue(ForumTestSupport.await(() -> fields.get(1).getText().toString().contains("[/ATTACH]"), 10000));

        assertTrue(shadowOf(composer).clickMenuItem(R.id.threads_menu_post));
        // The composer finishes only once the server has accepted the post.
        assertTrue(ForumTestSupport.await(composer::isFinishing, 10000));
        synchronized (support.server.getState()) {
            ForumState.Post post = null;
            // The new post is found by its opening text among all posts on the server.
            for (ForumState.Post p : support.server.getState().posts.values()) {
                if (p.content.startsWith("Here it is")) {
                    post = p;
                }
            }
            assertEquals(1, post.attachmentIds.size());
            String id = post.attachmentIds.get(0);
            // The body keeps the order of insertion at the cursor: the text, the emoji tag, then
            // the attachment tag around the id the server gave the upload.
            assertTrue(post.content, post.content.startsWith("Here it is [emoji3][ATTACH]" + id + "[/ATTACH]"));
            // A signature is appended after the user's text.
            assertTrue(post.content, post.content.contains("Sent from my"));
            // The topic was filed under subforum "3", the one the composer was opened for.
            assertEquals("3", support.server.getState().topics.get(post.topicId).forumId);
        }
    }

    @Test
    public void forumRefusalIsShownAndTheDraftStays() throws Exception {
        // Subforum "1" is a category, so the forum refuses to take a topic there.
        CreateTopicActivity composer = compose("1");
        List<EditText> fields = TopicJobsTest.edits(composer.getWindow().getDecorView(), new ArrayList<EditText>());
        fields.get(0).setText("Where do I post this?");
        fields.get(1).setText("A question for the workshop.");
        assertTrue(shadowOf(composer).clickMenuItem(R.id.threads_menu_post));
        // The refusal comes back from the server, so the test waits for the toast rather than
        // reading it at once.
        assertTrue(ForumTestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals("Workshop is a category: please post in one of its subforums.", ShadowToast.getTextOfLatestToast());
        // The composer stays open with the title still filled in, so the user can move the draft,
        // and no topic was created.
        assertFalse(composer.isFinishing());
        assertEquals("Where do I post this?", fields.get(0).getText().toString());
        assertEquals(topicsBefore, topics());
    }
}
