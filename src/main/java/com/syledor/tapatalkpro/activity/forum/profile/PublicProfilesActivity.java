/*
 * Builds, in code, a list with a non-selectable header holding the avatar, name, counts, follow
 * button and a spinner. It fills the list from one request to the people service for the account
 * in EXTRA_AUID. parse turns the JSON data into a PublicProfilesBean with one
 * PublicProfilesForumAccount per forum entry, and show copies that bean into the views and the
 * adapter's list. Follow and unfollow are sent without waiting for an answer, and the counts
 * change locally at once. Tapping the counts opens the follower list, and tapping a row opens that
 * forum profile.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syledor.tapatalkpro.action.follow.FollowActionHelper;
import com.syledor.tapatalkpro.action.follow.FollowUserTask;
import com.syledor.tapatalkpro.action.follow.UnfollowUserTask;
import com.syledor.tapatalkpro.bean.PublicProfilesBean;
import com.syledor.tapatalkpro.bean.PublicProfilesForumAccount;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.follow.FollowListActivity;
import com.syledor.tapatalkpro.net.NetworkResponse;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The public profile of an account, as the people service answers it
 * ("/api/people/public_profile"): avatar, name, follower and following counts, a follow button,
 * and the account's forum profiles across forums (a tap opens that forum profile).
 */
public class PublicProfilesActivity extends BaseActivity {

    public static final String EXTRA_AUID = "public_profile_auid";
    public static final String EXTRA_ORIGIN = "public_profile_origin";

    /**
     * The account id as text from the intent. It may be null; load then sends an empty
     * target_au_id.
     */
    private String auid;
    /**
     * Null until the first good answer, so the counts tap and the follow button do nothing before
     * then.
     */
    private PublicProfilesBean profile;
    /**
     * Backs the adapter; show clears and refills it, so a second show replaces the rows instead of
     * adding to them.
     */
    private final List<PublicProfilesForumAccount> accounts = new ArrayList<>();
    private ImageView avatarView;
    private TextView nameView;
    private TextView countsView;
    private Button followButton;
    private ProgressBar progress;
    private BaseAdapter accountAdapter;

    /**
     * Opens the public profile of the account auid; origin names where it was opened from (for
     * the analytics), may be null.
     */
    public static void start(Context context, String auid, String origin) {
        // A null, empty or "0" id opens nothing, so callers may pass an unset id without checking
        // it.
        if (context == null || auid == null || auid.length() == 0 || "0".equals(auid)) {
            return;
        }
        Intent intent = new Intent(context, PublicProfilesActivity.class);
        intent.putExtra(EXTRA_AUID, auid);
        if (origin != null) {
            intent.putExtra(EXTRA_ORIGIN, origin);
        }
        // A start from a context that is not an activity, such as the application context, needs a
        // new task, or Android refuses it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        auid = getIntent().getStringExtra(EXTRA_AUID);

        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        header.setPadding(pad, pad, pad, pad);
        avatarView = new ImageView(this);
        // The avatar is 72dp square; at density 3.0 that is 216 px.
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        header.addView(avatarView, new LinearLayout.LayoutParams(size, size));
        nameView = new TextView(this);
        nameView.setTextSize(20);
        header.addView(nameView);
        countsView = new TextView(this);
        header.addView(countsView);
        followButton = new Button(this);
        followButton.setVisibility(View.GONE);
        header.addView(followButton);
        progress = new ProgressBar(this);
        // The spinner shows from the start and is hidden when the answer arrives, whether good or
        // bad.
        header.addView(progress);

        ListView list = new ListView(this);
        // With null data and false, the header is unselectable, and getItemAtPosition returns null
        // for it, so the instanceof check below skips it.
        list.addHeaderView(header, null, false);
        accountAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return accounts.size();
            }

            @Override
            public Object getItem(int position) {
                return accounts.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Row views come from PublicProfilesForumAccount.getView, which receives the
                // recycled view so it can be reused.
                return PublicProfilesForumAccount.getView(convertView, accounts.get(position), getLayoutInflater(),
                        position, parent, PublicProfilesActivity.this);
            }
        };
        list.setAdapter(accountAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the header, so the item is read through the list view, which
                // accounts for the header. Indexing accounts directly would be off by one.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof PublicProfilesForumAccount) {
                    openForumProfile((PublicProfilesForumAccount) item);
                }
            }
        });
        countsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With zero followers, or before a profile has loaded, a tap opens nothing.
                if (profile != null && profile.getFollowerCount() > 0) {
                    // parseAuid gives 0 when auid is not a number.
                    FollowListActivity.startFollowerList(PublicProfilesActivity.this, parseAuid(), profile.getFollowerCount());
                }
            }
        });
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow();
            }
        });
        ProfilesActivity.withToolbar(this, list);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Shows the theme's default avatar until the profile arrives, since the URL is null.
        ImageUtil.loadImageWithPlaceholder(this, null, avatarView,
                ThemeUtils.selectByTheme(this, R.drawable.default_avatar, R.drawable.default_avatar_dark));
        load();
    }

    /**
     * Integer.parseInt throws NumberFormatException for both null and non-numeric text, so either
     * case gives 0.
     */
    private int parseAuid() {
        try {
            return Integer.parseInt(auid);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void load() {
        // The service URL is the default base URL plus the path, passed through
        // ForumRequestBuilder.build.
        String url = ForumRequestBuilder.build(this, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/people/public_profile");
        HashMap<String, String> form = new HashMap<>();
        form.put("target_au_id", auid == null ? "" : auid);
        FollowActionHelper.addMe(form, null);
        ServiceRequest.send(url, form, new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                // An answer arriving after the screen closes is dropped.
                if (isFinishing()) {
                    return;
                }
                progress.setVisibility(View.GONE);
                NetworkResponse response = NetworkResponse.parse(obj);
                // A response that does not parse, is unsuccessful or has data that is not an
                // object puts a message in the name line and leaves the rest of the header empty.
                if (response == null || !response.isSuccess() || !(response.getData() instanceof JSONObject)) {
                    // The service's own message is used when non-empty; otherwise network_error is
                    // shown.
                    nameView.setText(response == null || response.getMessage().length() == 0
                            ? getString(R.string.network_error) : response.getMessage());
                    return;
                }
                show(parse((JSONObject) response.getData()));
            }
        });
    }

    static PublicProfilesBean parse(JSONObject data) {
        PublicProfilesBean bean = new PublicProfilesBean();
        bean.setUserName(data.optString("username", ""));
        // display_name falls back to username, and that falls back to an empty string.
        bean.setDisplayName(data.optString("display_name", data.optString("username", "")));
        bean.setAvatar(data.optString("avatar", ""));
        // vip is stored as the text of an int, 0 when absent; "vip": 2 becomes "2".
        bean.setVip(String.valueOf(data.optInt("vip", 0)));
        bean.setPostCount(data.optInt("post_count", 0));
        bean.setFollowerCount(data.optInt("followers", 0));
        bean.setFollowingCount(data.optInt("followings", 0));
        bean.setIsFollowing(data.optBoolean("is_following", false));
        // A missing public flag counts as enabled.
        bean.setPublicProfilesEnable(data.optBoolean("public", true));
        List<PublicProfilesForumAccount> list = new ArrayList<>();
        JSONArray forums = data.optJSONArray("forums");
        // A missing forums array gives an empty list. Entries that are not objects are skipped, so
        // the list can be shorter than the array.
        for (int i = 0; forums != null && i < forums.length(); i++) {
            JSONObject f = forums.optJSONObject(i);
            if (f == null) {
                continue;
            }
            PublicProfilesForumAccount account = new PublicProfilesForumAccount();
            // au_id is read from the top-level data, not from the forum entry, so each account
            // gets the same value.
            account.setAuid(data.optString("au_id", ""));
            account.setFid(f.optString("fid", ""));
            account.setForumName(f.optString("forum_name", ""));
            account.setUrl(f.optString("url", ""));
            account.setUid(f.optString("uid", ""));
            account.setUsername(f.optString("username", ""));
            // Same fallback as the profile's own name: display_name, then username, then an empty
            // string.
            account.setDisplayName(f.optString("display_name", f.optString("username", "")));
            account.setAvatar(f.optString("avatar", ""));
            account.setPost(f.optInt("post_count", 0));
            account.setUserIdentity(f.optInt("user_identity", 0));
            list.add(account);
        }
        bean.setPublicProfilesForumAccounts(list);
        return bean;
    }

    private void show(PublicProfilesBean bean) {
        profile = bean;
        nameView.setText(bean.getDisplayName());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(bean.getDisplayName());
        }
        ImageUtil.loadImageWithPlaceholder(this, bean.getAvatar(), avatarView,
                ThemeUtils.selectByTheme(this, R.drawable.default_avatar, R.drawable.default_avatar_dark));
        showCounts();
        // Compares the signed-in user's auid, as text, with the shown id. For example, 55 matches
        // "55", and the follow button then stays hidden.
        boolean me = String.valueOf(UserSession.getInstance().getAuid()).equals(auid);
        followButton.setVisibility(me ? View.GONE : View.VISIBLE);
        accounts.clear();
        if (bean.getPublicProfilesForumAccounts() != null) {
            accounts.addAll(bean.getPublicProfilesForumAccounts());
        }
        accountAdapter.notifyDataSetChanged();
    }

    private void showCounts() {
        // Reads profile directly, so it must only run after show has set it.
        countsView.setText(getString(R.string.public_profile_counts, profile.getFollowerCount(), profile.getFollowingCount()));
        followButton.setText(profile.isFollowing() ? R.string.public_profile_following : R.string.public_profile_follow);
    }

    private void toggleFollow() {
        if (profile == null) {
            return;
        }
        if (profile.isFollowing()) {
            // Sent with empty forum fields and a null callback; the result is never awaited, and
            // the local state changes at once.
            new UnfollowUserTask(this).unfollow("", "", auid, null);
            profile.setIsFollowing(false);
            // The count never drops below zero: 0 stays 0, and 5 becomes 4.
            profile.setFollowerCount(Math.max(0, profile.getFollowerCount() - 1));
        } else {
            new FollowUserTask(this).follow("", "", auid, profile.getUserName(), 0, UserSession.getInstance().getAuid(),
                    false, null);
            profile.setIsFollowing(true);
            // Following adds one to the follower count straight away; 4 becomes 5.
            profile.setFollowerCount(profile.getFollowerCount() + 1);
        }
        // Refreshes the counts text and the button label from the locally changed profile.
        showCounts();
    }

    private void openForumProfile(PublicProfilesForumAccount account) {
        int fid;
        try {
            // A forum id that is not a number makes the tap do nothing.
            fid = Integer.parseInt(account.getFid());
        } catch (NumberFormatException e) {
            return;
        }
        // Opens the member's profile in that forum, with the uid, username and avatar taken from
        // the row.
        new OpenForumProfileBuilder(this, fid).setUserId(account.getUid()).setUserName(account.getUsername())
                .setAvatarUrl(account.getAvatar()).open();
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
