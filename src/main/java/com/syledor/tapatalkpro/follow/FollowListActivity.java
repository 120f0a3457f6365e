/*
 * Shows a paged or fixed list of people and follows or unfollows them from the rows. The static
 * start methods put the list type and ids in the intent. onCreate reads them back and builds a
 * FrameLayout with the list, an empty-state text and a progress spinner on top of each other. The
 * likes list is filled once from the intent. Every other type is loaded by FollowListLoader: page
 * 1 first, then further pages through the scroll listener, with each page handed to a
 * PageCallback. Row taps arrive through the FollowListener methods, and follow taps keep two
 * running counters that are written into the activity result.
 */
package com.syledor.tapatalkpro.follow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syledor.tapatalkpro.action.follow.FollowUserTask;
import com.syledor.tapatalkpro.action.follow.UnfollowUserTask;
import com.syledor.tapatalkpro.activity.forum.profile.ProfilesActivity;
import com.syledor.tapatalkpro.activity.forum.profile.PublicProfilesActivity;
import com.syledor.tapatalkpro.bean.FollowListItem;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tools.net.ValueConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * A list of people (FollowAdapter rows): the members who liked or thanked a post, handed over by
 * the caller, or a list the people service keeps (a profile's followers or followed people, the
 * people who liked a blog entry), loaded a page at a time as the list scrolls. A tap opens the
 * person's profile: the forum one for a forum member, the public one for an account. Started for
 * a result, it returns how many people were unfollowed (tag_follow_count) and followed
 * (tag_follower_count) from it.
 */
public class FollowListActivity extends BaseActivity implements FollowListener {

    public static final String EXTRA_TYPE = "follow_list_type";
    public static final String EXTRA_AUID = "follow_list_auid";
    public static final String EXTRA_FID = "follow_list_fid";
    public static final String EXTRA_UID = "follow_list_uid";
    public static final String EXTRA_COUNT = "follow_list_count";
    public static final String EXTRA_USERS = "follow_list_users";
    public static final String EXTRA_BLOG_ID = "tag_string_blogid";
    /**
     * Request code used by startList, so the calling screen can pick out this activity's result.
     */
    public static final int REQUEST_FOLLOW_LIST = 100;
    /**
     * Number of people asked for in each page request.
     */
    private static final int PAGE_SIZE = 20;

    private FollowListType type;
    private int auid;
    private int fid;
    private int uid;
    private String blogId;
    private FollowAdapter adapter;
    private FollowListLoader loader;
    private LinearLayoutManager layoutManager;
    private ProgressBar progress;
    private TextView emptyView;
    /**
     * Running totals for this visit. Each follow tap rewrites the activity result with both of
     * them.
     */
    private int unfollowed;
    private int followed;

    /** The members who liked or thanked a post: maps of userid/user_id and username, or names. */
    public static void start(Context context, Integer forumId, int myUid, ArrayList<?> users) {
        Intent intent = new Intent(context, FollowListActivity.class);
        intent.putExtra(EXTRA_TYPE, FollowListType.LIKES_LIST);
        // A missing forum id is stored as 0, which later keeps a row from opening a forum profile.
        intent.putExtra(EXTRA_FID, forumId == null ? 0 : forumId.intValue());
        intent.putExtra(EXTRA_UID, myUid);
        // The entries are copied into a new ArrayList, and null becomes an empty list. This way
        // the extra is always a list that usersOf can read.
        intent.putExtra(EXTRA_USERS, users == null ? new ArrayList<Object>() : new ArrayList<Object>(users));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK on Android.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startFollowerList(Activity activity, int auid, int count) {
        startList(activity, FollowListType.FORUM_PROFILE_FOLLOWERS, auid, count);
    }

    public static void startFollowingList(Activity activity, int auid, int count) {
        startList(activity, FollowListType.FORUM_PROFILE_FOLLOWING, auid, count);
    }

    private static void startList(Activity activity, FollowListType type, int auid, int count) {
        Intent intent = new Intent(activity, FollowListActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_AUID, auid);
        intent.putExtra(EXTRA_COUNT, count);
        // Started for a result, so the caller later gets the follow and unfollow counts from
        // onFollowClicked.
        activity.startActivityForResult(intent, REQUEST_FOLLOW_LIST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Serializable extraType = intent.getSerializableExtra(EXTRA_TYPE);
        // When the type extra is missing or of another class, the screen falls back to the likes
        // list.
        type = extraType instanceof FollowListType ? (FollowListType) extraType : FollowListType.LIKES_LIST;
        auid = intent.getIntExtra(EXTRA_AUID, 0);
        // The forum id is read as whatever object the extras hold and converted to an int, with 0
        // as the default.
        Object extraFid = intent.getExtras() == null ? null : intent.getExtras().get(EXTRA_FID);
        fid = ValueConverter.convert(extraFid, 0);
        uid = intent.getIntExtra(EXTRA_UID, 0);
        blogId = intent.getStringExtra(EXTRA_BLOG_ID);

        FrameLayout root = new FrameLayout(this);
        RecyclerView list = new RecyclerView(this);
        layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        root.addView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(this);
        emptyView.setText(R.string.follow_list_empty);
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        progress = new ProgressBar(this);
        root.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        // The progress spinner stays on top of the list until the first page or the likes list is
        // shown.
        ProfilesActivity.withToolbar(this, root);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(titleOf(type));
        }

        adapter = new FollowAdapter(this);
        adapter.setFollowListType(type);
        adapter.setListener(this);
        // The adapter starts with an empty list, so it has rows to count before any data arrives.
        adapter.replaceUsers(new ArrayList<UserBean>(), false);
        list.setAdapter(adapter);

        // The likes list is shown at once from the intent. The early return means no loader is
        // made and no scroll paging is set up.
        if (type == FollowListType.LIKES_LIST) {
            showUsers(usersOf(intent.getSerializableExtra(EXTRA_USERS)), true);
            return;
        }
        loader = new FollowListLoader(this, "FollowListActivity");
        // Asks for page 1 with PAGE_SIZE 20. Its callback replaces the rows instead of adding to
        // them.
        loader.load(type, auid, fid, uid, 1, PAGE_SIZE, blogId, "", new PageCallback(true));
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // More is loaded when the last row comes into view. For example, with 20 rows a
                // last visible position of 19 meets 20 - 1 and asks for the next page, unless the
                // loader reports that everything is loaded.
                if (loader != null && !loader.isHasLoadedAll()
                        && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loader.loadMoreUser(type, auid, fid, uid, 0, PAGE_SIZE, blogId, "", 1, new PageCallback(false));
                }
            }
        });
    }

    /**
     * The followers type gets its own title, and both following types share one. Every other type,
     * including the likes list, is titled as likes.
     */
    private int titleOf(FollowListType type) {
        switch (type) {
            case FORUM_PROFILE_FOLLOWERS:
                return R.string.follow_list_followers;
            case FORUM_PROFILE_FOLLOWING:
            case AUID_PROFILE_FOLLOWING:
                return R.string.follow_list_following;
            default:
                return R.string.follow_list_likes;
        }
    }

    /** Forum members from a post's like or thank list, on this list's forum. */
    private ArrayList<UserBean> usersOf(Serializable extra) {
        ArrayList<UserBean> users = new ArrayList<>();
        if (!(extra instanceof ArrayList)) {
            return users;
        }
        // Each entry becomes one user tied to this list's forum, even a null entry, which adds a
        // user with only the forum id set.
        for (Object entry : (ArrayList<?>) extra) {
            UserBean user = new UserBean();
            user.setFid(fid);
            if (entry instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) entry;
                // Both key spellings are accepted, with "userid" and "username" taking priority
                // over "user_id" and "user_name". The id is read as text before it is converted to
                // a number.
                Object id = map.get("userid") != null ? map.get("userid") : map.get("user_id");
                Object name = map.get("username") != null ? map.get("username") : map.get("user_name");
                user.setFuid(ValueConverter.convert(id == null ? null : ValueConverter.asString(id), 0));
                user.setForumUsername(ValueConverter.asString(name));
                user.setForumUserDisplayName(ValueConverter.asString(name));
                Object icon = map.get("icon_url");
                if (icon != null) {
                    user.setForumAvatarUrl(ValueConverter.asString(icon));
                }
            } else if (entry != null) {
                // A plain entry is taken as a name only, so it gets no forum user id.
                user.setForumUsername(entry.toString());
                user.setForumUserDisplayName(entry.toString());
            }
            users.add(user);
        }
        return users;
    }

    private void showUsers(ArrayList<UserBean> users, boolean first) {
        progress.setVisibility(View.GONE);
        // The first result replaces the rows and later pages are added after them. The empty text
        // is shown only when no rows are left afterwards.
        if (first) {
            adapter.replaceUsers(users, false);
        } else {
            adapter.addUsers(users, false);
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private final class PageCallback implements FollowListLoader.FollowDataAdapterCallback {
        private final boolean first;

        PageCallback(boolean first) {
            this.first = first;
        }

        @Override
        public void onUserLoaded(ArrayList<UserBean> users) {
            showUsers(users, first);
        }

        @Override
        public void onError(String error) {
            progress.setVisibility(View.GONE);
            // Only a failed first load shows an error, in the empty text, using a generic network
            // error when the message is missing or empty. A failed later page just hides the
            // spinner and keeps the rows.
            if (first) {
                emptyView.setText(error == null || error.length() == 0 ? getString(R.string.network_error) : error);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    private UserBean userAt(int position) {
        // Returns null for an index outside the adapter's rows, or for a row whose data is not a
        // UserBean, so callers just ignore the tap.
        if (position < 0 || adapter.getItems() == null || position >= adapter.getItems().size()) {
            return null;
        }
        FollowListItem item = adapter.getItems().get(position);
        return item.getData() instanceof UserBean ? (UserBean) item.getData() : null;
    }

    /** A forum member opens on their forum profile; an account on its public profile. */
    @Override
    public void onItemClicked(int position, View view) {
        UserBean user = userAt(position);
        if (user == null) {
            return;
        }
        // The forum profile needs both a forum id and a forum user id. Otherwise a positive
        // account id opens the public profile. A likes-list row with neither, for example a
        // name-only entry with no account id, opens nothing.
        if (user.getFid() > 0 && user.getFuid() > 0) {
            new OpenForumProfileBuilder(this, user.getFid()).setUserId(String.valueOf(user.getFuid()))
                    .setUserName(user.getForumUsername()).setAvatarUrl(user.getForumAvatarUrl()).open();
        } else if (user.getAuid() > 0) {
            PublicProfilesActivity.start(this, String.valueOf(user.getAuid()), null);
        }
    }

    @Override
    public void onAvatarClicked(int position, View view) {
        // A tap on the avatar does the same as a tap on the row.
        onItemClicked(position, view);
    }

    /** Follows or unfollows the row's person; the counts go back to the caller. */
    @Override
    public void onFollowClicked(int position, View view) {
        UserBean user = userAt(position);
        if (user == null) {
            return;
        }
        // The ids are sent as text, with an empty string wherever an id is not positive.
        String forumId = user.getFid() > 0 ? String.valueOf(user.getFid()) : "";
        if (user.isFollowing()) {
            new UnfollowUserTask(this).unfollow(forumId, user.getFuid() > 0 ? String.valueOf(user.getFuid()) : "",
                    user.getAuid() > 0 ? String.valueOf(user.getAuid()) : "", null);
            // The row is marked as not followed right away, so the redraw below shows the change
            // without waiting for the request.
            user.setIsFollowing(false);
            unfollowed++;
        } else {
            new FollowUserTask(this).follow(forumId, user, false, null);
            followed++;
        }
        adapter.notifyItemChanged(position);
        // The result is rebuilt after every tap with the running totals. For example, two
        // unfollows and one follow leave tag_follow_count at 2 and tag_follower_count at 1.
        Intent result = new Intent();
        result.putExtra("tag_follow_count", unfollowed);
        result.putExtra("tag_follower_count", followed);
        setResult(RESULT_OK, result);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the list, returning whatever result the follow taps last
        // set.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
