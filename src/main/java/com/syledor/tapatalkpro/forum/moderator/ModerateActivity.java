/*
 * Hosts ModerateFragment, whose adapter holds what the user picks, and turns each pick into a
 * forum request. In mode 0 a chosen subforum goes straight back as the result, while a picked
 * topic opens a confirm dialog. The move and merge steps run through managed dialogs whose confirm
 * buttons call the forum through TapatalkEngine or PostActionEngine. Each request reports to a
 * listener from done, which closes the screen with RESULT_OK on success and otherwise shows the
 * forum's message. The forum status must be in ForumStatusCache under the given id before the
 * screen starts.
 */
package com.syledor.tapatalkpro.forum.moderator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.Toast;

import com.syledor.tapatalkpro.action.topic.PostActionEngine;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Picks a subforum or topic for a moderation step (ModerateFragment) and runs it. mode
 * (extra select_forum_action): 0 pick the subforum of a new topic (result: subforum, forumid),
 * 2 move the topic (m_move_topic), 3 move the post into a new topic of the picked subforum
 * (m_move_post), 4 merge the topic into a picked topic (m_merge_topic), 5 merge posts into a
 * picked topic's first post (m_merge_post), 6 merge topics. Extras: tapatalk_forum_id, topic,
 * post.
 */
public class ModerateActivity extends BaseActivity {
    public int mode;
    public Topic topic;
    public Topic mergeTarget;
    private PostData post;
    private ForumStatus forumStatus;
    private ModerateFragment fragment;
    private Topic pickedTopic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the views inflated below use it.
        ThemeUtils.refreshActivityTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // The layout's own toolbar becomes the action bar only when the theme provides none;
        // otherwise it is hidden so that only one bar shows.
        if (getSupportActionBar() == null) {
            setToolbar((Toolbar) findViewById(R.id.toolbar));
        } else if (findViewById(R.id.toolbar) != null) {
            findViewById(R.id.toolbar).setVisibility(android.view.View.GONE);
        }
        Intent intent = getIntent();
        mode = intent.getIntExtra("select_forum_action", 0);
        topic = (Topic) intent.getSerializableExtra("topic");
        post = (PostData) intent.getSerializableExtra("post");
        mergeTarget = topic;
        // Without a cached status for that id no request can be made, so the screen closes at
        // once.
        forumStatus = ForumStatusCache.getInstance().getStatus(intent.getIntExtra("tapatalk_forum_id", 0));
        if (forumStatus == null) {
            finish();
            return;
        }
        fragment = ModerateFragment.newInstance(forumStatus, topic);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /** Mode 0: the subforum for the new topic goes back to the composer. */
    public void onForumPicked(Subforum subforum) {
        if (mode != 0) {
            return;
        }
        Intent result = new Intent();
        result.putExtra("subforum", subforum);
        result.putExtra("forumid", subforum.getSubforumId());
        setResult(RESULT_OK, result);
        finish();
    }

    /** Modes 4 and 5: the topic to merge into. */
    public void onTopicPicked(Topic target) {
        pickedTopic = target;
        // Mode 5 asks to confirm merging posts (dialog 83); every other mode asks to confirm
        // merging the topic (dialog 82).
        showDialog(mode == 5 ? 83 : 82);
    }

    private String target() {
        // The subforum id currently selected in the picker's adapter, or null while the fragment
        // or its adapter is not there.
        return fragment == null || fragment.adapter == null ? null : fragment.adapter.selectedForumId;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The activity builds each id's dialog once and then reuses it, so the actions read topic,
        // post, pickedTopic and target() when the button is tapped, not when the dialog is built.
        switch (id) {
            case 80:
                return confirm(getString(R.string.move), new Runnable() {
                    @Override
                    public void run() {
                        // Moves the topic into the subforum currently selected in the picker.
                        call("m_move_topic", list(topic.getId(), target()));
                    }
                });
            case 81: {
                final EditText title = new EditText(this);
                title.setHint(R.string.threads_new_topic_title);
                // The new topic's title is prefilled with the post's title, or else the topic's
                // title, and can be edited before confirming.
                if (post != null && post.title != null) {
                    title.setText(post.title);
                } else if (topic != null) {
                    title.setText(topic.getTitle());
                }
                return new AlertDialog.Builder(this).setTitle(R.string.threads_move_to).setView(title)
                        .setPositiveButton(R.string.threads_done, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new PostActionEngine(forumStatus, ModerateActivity.this).movePost(post.getPostId(), "",
                                        title.getText().toString(), target(), done());
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null).create();
            }
            case 82:
                return confirm(getString(R.string.moderation_merge_topic), new Runnable() {
                    @Override
                    public void run() {
                        // Merges into the picked topic; when no topic has been picked, the
                        // selected subforum id is sent in its place.
                        call("m_merge_topic", list(topic.getId(), pickedTopic == null ? target() : pickedTopic.getId()));
                    }
                });
            case 83:
                return confirm(getString(R.string.moderation_merge_post), new Runnable() {
                    @Override
                    public void run() {
                        // A missing post sends an empty post id.
                        call("m_merge_post", list(post == null ? "" : post.getPostId(), pickedTopic.getId()));
                    }
                });
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * A two-button dialog in which only the confirm button runs the action; cancel just closes it.
     */
    private Dialog confirm(String title, final Runnable action) {
        return new AlertDialog.Builder(this).setTitle(title)
                .setPositiveButton(R.string.threads_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        action.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    /**
     * Copies the arguments into a raw ArrayList in the order given, which TapatalkEngine.call
     * receives as its parameter list.
     */
    private static ArrayList list(Object... values) {
        ArrayList params = new ArrayList();
        for (Object v : values) {
            params.add(v);
        }
        return params;
    }

    private void call(String method, ArrayList params) {
        // Each request gets a new engine that reports to a fresh done listener.
        new TapatalkEngine(done(), forumStatus, this).call(method, params);
    }

    /** The forum's answer: success closes with RESULT_OK (a merged topic hands back the one it went into), else its message. */
    private EngineListener done() {
        return new EngineListener() {
            @Override
            public void onResponse(EngineResponse response) {
                Object data = response == null ? null : response.getResponse();
                // The success flag alone is not enough: a response map whose result is
                // Boolean.FALSE counts as a failure. For example, a successful response holding
                // result false falls through to the message below.
                boolean ok = response != null && response.isSuccess()
                        && !(data instanceof HashMap && Boolean.FALSE.equals(((HashMap) data).get("result")));
                if (ok) {
                    Intent result = new Intent();
                    result.putExtra("cookie", forumStatus.getCookie());
                    // Only mode 4 with a picked topic adds that topic to the result; every success
                    // also carries the forum's cookie.
                    if (mode == 4 && pickedTopic != null) {
                        result.putExtra("topic", pickedTopic);
                    }
                    setResult(RESULT_OK, result);
                    finish();
                    return;
                }
                // The message comes from the map's result_text bytes, decoded with the platform
                // default charset. Without them it is the response's error message, or empty text
                // when there is no response.
                String message = data instanceof HashMap && ((HashMap) data).get("result_text") instanceof byte[]
                        ? new String((byte[]) ((HashMap) data).get("result_text"))
                        : (response == null ? "" : response.getErrorMessage());
                Toast.makeText(ModerateActivity.this, message, Toast.LENGTH_LONG).show();
            }
        };
    }
}
