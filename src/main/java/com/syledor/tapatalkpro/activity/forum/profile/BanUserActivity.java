/*
 * Builds a form in code with a reason field, a delete-posts checkbox and a ban button under the
 * shared toolbar. The ban is sent through TapatalkEngine using the forum session looked up in the
 * cache by forum id. The result intent is first set in onCreate with the isBan value passed in, so
 * backing out reports the state unchanged. After a successful answer, banned turns true, the
 * result is set again and the screen closes.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tools.net.ParamReader;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A moderator bans a member of the forum (extras username, tapatalk_forum_id, isBan): with a
 * reason, optionally removing the member's posts too (m_ban_user [name, mode 1 ban or 2 ban and
 * delete posts, reason]). The result carries isBan, true once the forum has banned the member.
 */
public class BanUserActivity extends BaseActivity {

    private String username;
    private ForumStatus forumStatus;
    private EditText reasonEdit;
    private CheckBox deletePosts;
    private Button banButton;
    /**
     * Starts as the isBan extra and turns true only after a forum answer whose result reads true;
     * setResult reports whatever it holds.
     */
    private boolean banned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        username = getIntent().getStringExtra("username");
        banned = getIntent().getBooleanExtra("isBan", false);
        // A missing forum id is still looked up as 0; if the cache has no status for it, ban()
        // stops with the generic error and calls nothing.
        forumStatus = ForumStatusCache.getInstance().getStatus(getIntent().getIntExtra("tapatalk_forum_id", 0));

        // 16dp in pixels; on a screen of density 2.0 the padding is 32 px.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        // A missing username shows as an empty name in the title, not as the text "null".
        title.setText(getString(R.string.ban_user_title, username == null ? "" : username));
        root.addView(title);
        reasonEdit = new EditText(this);
        reasonEdit.setHint(R.string.ban_reason_hint);
        root.addView(reasonEdit);
        deletePosts = new CheckBox(this);
        deletePosts.setText(R.string.ban_delete_posts);
        root.addView(deletePosts);
        banButton = new Button(this);
        banButton.setText(R.string.ban);
        banButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ban();
            }
        });
        root.addView(banButton);
        ProfilesActivity.withToolbar(this, root);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.ban);
        }
        // Setting the result before any ban means leaving by back or up still returns RESULT_OK
        // with the original isBan value.
        setResult();
    }

    private void ban() {
        if (forumStatus == null || username == null) {
            Toast.makeText(this, R.string.forum_error_msg, Toast.LENGTH_LONG).show();
            return;
        }
        String reason = reasonEdit.getText().toString().trim();
        // The reason is trimmed first, so a reason of only spaces counts as empty and nothing is
        // sent.
        if (reason.length() == 0) {
            Toast.makeText(this, R.string.ban_reason_needed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The button stays disabled until the answer arrives, so a second tap cannot send the same
        // ban again.
        banButton.setEnabled(false);
        ArrayList<Object> params = new ArrayList<>();
        // Both texts go through ResetPasswordConfirmListener.bytes, while the mode goes as an
        // Integer.
        params.add(ResetPasswordConfirmListener.bytes(username));
        params.add(Integer.valueOf(deletePosts.isChecked() ? 2 : 1));
        params.add(ResetPasswordConfirmListener.bytes(reason));
        new TapatalkEngine(new EngineListener() {
            @Override
            public void onResponse(EngineResponse response) {
                // The answer can arrive after the user has left; a finishing screen gets no toast
                // and no result change.
                if (isFinishing()) {
                    return;
                }
                banButton.setEnabled(true);
                // Success needs three things: the engine call succeeded, the answer is a map, and
                // its result key reads true. A missing result key counts as false.
                boolean ok = response.isSuccess() && response.getResponse() instanceof HashMap
                        && new ParamReader((HashMap) response.getResponse()).getBoolean("result", Boolean.FALSE).booleanValue();
                if (!ok) {
                    String error = response.getErrorMessage();
                    // The forum's own error text is shown when present; otherwise the generic
                    // message is shown.
                    Toast.makeText(BanUserActivity.this, error == null ? getString(R.string.forum_error_msg) : error,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                banned = true;
                // The result must be set again before finish; otherwise the caller would still see
                // the isBan value from onCreate.
                setResult();
                Toast.makeText(BanUserActivity.this, getString(R.string.ban_user_done, username), Toast.LENGTH_SHORT).show();
                finish();
            }
        }, forumStatus, this).call("m_ban_user", params);
    }

    private void setResult() {
        Intent result = new Intent();
        result.putExtra("isBan", banned);
        setResult(RESULT_OK, result);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only closes the screen, returning whatever result was set last.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
