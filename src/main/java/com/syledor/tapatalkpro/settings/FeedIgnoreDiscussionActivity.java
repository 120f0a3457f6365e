/*
 * Shows the hidden discussions as a list and lets each one be restored. onCreate builds the
 * RecyclerView in code and calls load, which fills the adapter from the service answer. A tap
 * reaches onItemSelected through the adapter listener, the confirm dialog calls unignore, and
 * unignore calls load again once the service answers, so the list is refetched rather than edited
 * in place. The adapter's item list is the only state these methods share.
 */
package com.syledor.tapatalkpro.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.Toast;

import com.syledor.tapatalkpro.bean.KeyValueBean;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The discussions the user hid from the feed, from the account service
 * ("/api/user/feed/ignored", answering data.discussions [{fid, tid, title, forum_name}]). A tap asks
 * whether to show the discussion in the feed again ("/api/user/feed/unignore" with fid=, tid=).
 * Rows are KeyValueBeans: key "fid|tid", hint the title, label the forum.
 */
public class FeedIgnoreDiscussionActivity extends BaseActivity implements OnItemSelectedListener {

    static final String IGNORED_URL = ForumRequestBuilder.DEFAULT_BASE_URL + "/api/user/feed/ignored";
    static final String UNIGNORE_URL = ForumRequestBuilder.DEFAULT_BASE_URL + "/api/user/feed/unignore";

    /**
     * Created in onCreate before load runs; load and its callback replace its items wholesale.
     */
    IgnoreDiscussionAdapter adapter;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, FeedIgnoreDiscussionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new IgnoreDiscussionAdapter(this);
        adapter.setListener(this);
        list.setAdapter(adapter);
        // Must come before the toolbar lookup and the addView below, since both find their views
        // in this layout.
        setContentView(R.layout.content_frame);
        setToolbar(findViewById(R.id.toolbar));
        ((android.view.ViewGroup) findViewById(R.id.content_frame)).addView(list);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.settings_ignored_discussions);
        }
        load();
    }

    @SuppressWarnings("unchecked")
    void load() {
        // Clears the previous rows and leaves only the loadingMoreKey entry until the answer
        // arrives.
        adapter.getItems().clear();
        adapter.getItems().add(IgnoreDiscussionAdapter.loadingMoreKey);
        adapter.notifyDataSetChanged();
        ServiceRequest.get(ForumRequestBuilder.build(this, IGNORED_URL), new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                // The answer can arrive after the user has left; a finishing activity's adapter is
                // not touched.
                if (isFinishing()) {
                    return;
                }
                adapter.getItems().clear();
                // data stays null unless the answer is a JSONObject with result true; any other
                // answer (error object, null, another type) leaves the list empty and leads to the
                // network-error toast below.
                JSONObject data = obj instanceof JSONObject && ((JSONObject) obj).optBoolean("result", false)
                        ? ((JSONObject) obj).optJSONObject("data") : null;
                JSONArray discussions = data == null ? null : data.optJSONArray("discussions");
                // The null check sits in the loop condition, so a missing discussions array gives
                // zero rows; entries that are not objects are skipped.
                for (int i = 0; discussions != null && i < discussions.length(); i++) {
                    JSONObject json = discussions.optJSONObject(i);
                    if (json == null) {
                        continue;
                    }
                    KeyValueBean row = new KeyValueBean();
                    // The key joins fid and tid with a pipe: fid 12 and tid 345 give "12|345".
                    // unignore splits it back, so the two must change together. Missing fields
                    // become "" through optString.
                    row.setKey(json.optString("fid") + "|" + json.optString("tid"));
                    row.setValue(json.optString("tid"));
                    row.setHint(json.optString("title"));
                    row.setLabel(json.optString("forum_name"));
                    adapter.getItems().add(row);
                }
                adapter.notifyDataSetChanged();
                // An empty list from a successful answer gets its own message, distinct from a
                // failed request.
                if (data == null) {
                    Toast.makeText(FeedIgnoreDiscussionActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                } else if (adapter.getItems().isEmpty()) {
                    Toast.makeText(FeedIgnoreDiscussionActivity.this, R.string.settings_no_ignored_discussions, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onItemSelected(final KeyValueBean item) {
        // The dialog names the discussion by its title, which load stored in the row's hint.
        new AlertDialog.Builder(this).setMessage(getString(R.string.settings_unignore_discussion, item.getHint()))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unignore(item);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    void unignore(KeyValueBean item) {
        // Splits at the first pipe only: "12|345" gives ["12", "345"]; a key with no pipe gives
        // one element, and tid is then sent empty.
        String[] ids = item.getKey().split("\\|", 2);
        String url = ForumRequestBuilder.build(this, UNIGNORE_URL) + "&fid=" + android.net.Uri.encode(ids[0])
                + "&tid=" + android.net.Uri.encode(ids.length > 1 ? ids[1] : "");
        // The answer is not inspected: the list is reloaded either way, so it shows whatever the
        // service now holds.
        ServiceRequest.get(url, new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                if (!isFinishing()) {
                    load();
                }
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
}
