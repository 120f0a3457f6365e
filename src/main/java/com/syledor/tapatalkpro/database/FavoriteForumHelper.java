package com.syledor.tapatalkpro.database;

import android.content.Context;

import com.syledor.tapatalkpro.data.ForumLoader;

/**
 * Tells whether the user has a forum among the forums they follow.
 */
public class FavoriteForumHelper {

    public boolean isFavorite(Context context, Integer forumId) {
        return forumId != null && new ForumLoader().isFollowing(context, forumId);
    }
}
