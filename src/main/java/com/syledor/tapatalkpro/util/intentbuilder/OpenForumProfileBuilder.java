package com.syledor.tapatalkpro.util.intentbuilder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syledor.tapatalkpro.activity.forum.profile.ProfilesActivity;
import com.syledor.tapatalkpro.bean.TapatalkForum;

/**
 * Opens a user's profile on a forum (ProfilesActivity). Set what is known about the user, then
 * open(). The extras are the arguments the profile screen reads: tapatalk_forum_id, userid,
 * iconusername, usericon, forum and need_get_config, plus is_own_profile, is_tapatalk_profile
 * and from ("blog", "feed" or "card").
 */
public final class OpenForumProfileBuilder {
    /** Request code when the profile is opened for a result. */
    public static final int REQUEST_PROFILE = 1010;

    private final Context context;
    private final Integer forumId;
    private String userName;
    private String userId;
    private String avatarUrl;
    private TapatalkForum forum;
    private boolean ownProfile;
    private boolean tapatalkProfile;
    private String from;
    private boolean startForResult;
    private boolean animated = true;

    public OpenForumProfileBuilder(Context context, Integer forumId) {
        this.context = context;
        this.forumId = forumId;
    }

    public OpenForumProfileBuilder setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public OpenForumProfileBuilder setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public OpenForumProfileBuilder setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        return this;
    }

    /** The forum, when it is at hand; the profile screen then loads the forum's config itself. */
    public OpenForumProfileBuilder setForum(TapatalkForum forum) {
        this.forum = forum;
        return this;
    }

    /** The signed-in user's own profile. */
    public OpenForumProfileBuilder setOwnProfile(boolean ownProfile) {
        this.ownProfile = ownProfile;
        return this;
    }

    /** Show the user's app-wide profile rather than the forum one. */
    public OpenForumProfileBuilder setTapatalkProfile(boolean tapatalkProfile) {
        this.tapatalkProfile = tapatalkProfile;
        return this;
    }

    public OpenForumProfileBuilder setFromBlog(boolean fromBlog) {
        return setFrom(fromBlog, "blog");
    }

    public OpenForumProfileBuilder setFromFeed(boolean fromFeed) {
        return setFrom(fromFeed, "feed");
    }

    public OpenForumProfileBuilder setFromCard(boolean fromCard) {
        return setFrom(fromCard, "card");
    }

    private OpenForumProfileBuilder setFrom(boolean value, String source) {
        if (value) {
            this.from = source;
        } else if (source.equals(this.from)) {
            this.from = null;
        }
        return this;
    }

    /** Open with startActivityForResult (request REQUEST_PROFILE); needs an Activity. */
    public OpenForumProfileBuilder setStartForResult(boolean startForResult) {
        this.startForResult = startForResult;
        return this;
    }

    /** false opens the profile without the screen transition. */
    public OpenForumProfileBuilder setAnimated(boolean animated) {
        this.animated = animated;
        return this;
    }

    /** The intent open() starts. */
    private Intent buildIntent() {
        Intent intent = new Intent(context, ProfilesActivity.class);
        int id = forumId != null ? forumId.intValue() : forum != null && forum.getId() != null ? forum.getId().intValue() : 0;
        intent.putExtra("tapatalk_forum_id", id);
        intent.putExtra("userid", userId);
        intent.putExtra("iconusername", userName);
        intent.putExtra("usericon", avatarUrl);
        if (forum != null) {
            intent.putExtra("forum", forum);
        }
        intent.putExtra("need_get_config", forum != null);
        intent.putExtra("is_own_profile", ownProfile);
        intent.putExtra("is_tapatalk_profile", tapatalkProfile);
        if (from != null) {
            intent.putExtra("from", from);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** Starts the profile screen. Nothing happens without a context or a user. */
    public void open() {
        if (context == null || (userId == null && userName == null)) {
            return;
        }
        Intent intent = buildIntent();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (startForResult) {
                activity.startActivityForResult(intent, REQUEST_PROFILE);
            } else {
                activity.startActivity(intent);
            }
            if (!animated) {
                activity.overridePendingTransition(0, 0);
            }
        } else {
            context.startActivity(intent);
        }
    }
}
