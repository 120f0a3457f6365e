/*
 * Lists the chat users the signed-in account blocked and lets each one be unblocked. onCreate
 * builds a list whose empty view doubles as a status line, then calls load when a chat session
 * exists. load fetches the list through ChatManager.loadBlocked and refills the shared blocked
 * list that BlockedAdapter draws. unblock lifts a block through ChatManager.setBlocked and then
 * reloads. Every answer is ignored once the activity is finishing.
 */
package com.syledor.tapatalkpro.chat;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The users the signed-in user blocked in chat (from the chat service), each with an unblock
 * button. Opened from the public-profile settings and the settings root.
 */
public class ChatBlockListActivity extends BaseActivity {

    /**
     * One entry per blocked user, as {account id, user name}; index 0 goes to the chat service and
     * index 1 is shown on screen.
     */
    final List<String[]> blocked = new ArrayList<String[]>();
    BaseAdapter adapter;
    /**
     * Set as the list's empty view, so it is visible only while blocked is empty; its text carries
     * the loading, sign-in, error and nothing-blocked messages.
     */
    TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        ListView list = new ListView(this);
        emptyView = new TextView(this);
        int pad = ChatViewHelper.dp(this, 16);
        emptyView.setPadding(pad, pad, pad, pad);
        emptyView.setText(R.string.loading);
        frame.addView(list);
        frame.addView(emptyView);
        list.setEmptyView(emptyView);
        adapter = new BlockedAdapter();
        list.setAdapter(adapter);
        // The list frame is added to content_frame only after this layout is set, because
        // findViewById needs the inflated layout.
        setContentView(R.layout.content_frame);
        setToolbar(findViewById(R.id.toolbar));
        ((ViewGroup) findViewById(R.id.content_frame)).addView(frame);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.chat_blocked_users);
        }
        // Without a signed-in account nothing is requested, and the sign-in text stays as the
        // empty view.
        if (ChatManager.getInstance().getSession() == null) {
            emptyView.setText(R.string.chat_sign_in_first);
            return;
        }
        load();
    }

    void load() {
        ChatManager.getInstance().loadBlocked(new ChatManager.ResultListener() {
            @Override
            public void onResult(boolean success, JSONObject data, String message) {
                if (isFinishing()) {
                    return;
                }
                if (!success) {
                    // On failure the old rows are kept, so the error shows only when the list is
                    // empty. message is the service's result text and is empty when the service
                    // gave none, hence the fallback.
                    emptyView.setText(message.length() > 0 ? message : getString(R.string.network_error));
                    return;
                }
                blocked.clear();
                JSONArray users = data.optJSONArray("users");
                // Null entries are skipped and missing fields become empty strings; e.g.
                // [{"au_id":"5","username":"ann"}, null] gives one row {"5", "ann"}.
                for (int i = 0; users != null && i < users.length(); i++) {
                    JSONObject user = users.optJSONObject(i);
                    if (user != null) {
                        blocked.add(new String[]{user.optString("au_id"), user.optString("username")});
                    }
                }
                // Set before the refresh so that, if the list comes back empty, the empty view
                // says nothing is blocked instead of still showing loading.
                emptyView.setText(R.string.chat_no_blocked_users);
                adapter.notifyDataSetChanged();
            }
        });
    }

    void unblock(String[] user) {
        ChatManager.getInstance().setBlocked(user[0], user[1], false, new ChatManager.ResultListener() {
            @Override
            public void onResult(boolean success, JSONObject data, String message) {
                if (isFinishing()) {
                    return;
                }
                if (!success) {
                    Toast.makeText(ChatBlockListActivity.this, message.length() > 0 ? message : getString(R.string.network_error),
                            Toast.LENGTH_SHORT).show();
                }
                // Reloads whether or not the unblock worked, so the rows match the service either
                // way.
                load();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    final class BlockedAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return blocked.size();
        }

        @Override
        public Object getItem(int position) {
            return blocked.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row holds the name TextView at child 0 and the unblock button at child 1; the
            // binding below relies on these positions.
            if (view == null) {
                LinearLayout row = new LinearLayout(parent.getContext());
                int pad = ChatViewHelper.dp(parent.getContext(), 12);
                row.setPadding(pad, pad, pad, pad);
                row.addView(new TextView(parent.getContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                Button button = new Button(parent.getContext());
                button.setText(R.string.chat_unblock_user);
                row.addView(button);
                view = row;
            }
            final String[] user = blocked.get(position);
            ((TextView) ((LinearLayout) view).getChildAt(0)).setText(user[1]);
            ((LinearLayout) view).getChildAt(1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unblock(user);
                }
            });
            return view;
        }
    }
}
