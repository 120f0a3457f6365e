package com.syledor.tapatalkpro.follow;

/**
 * What a FollowListActivity lists: the members who liked or thanked a post (handed over by the
 * caller), the followers or followed people of a profile, the accounts the signed-in user
 * follows, or the people who liked a blog entry. The last four are asked from the people service
 * under {@link #serviceType()}.
 */
public enum FollowListType {
    LIKES_LIST(null),
    FORUM_PROFILE_FOLLOWERS("followers"),
    FORUM_PROFILE_FOLLOWING("following"),
    AUID_PROFILE_FOLLOWING("following"),
    BLOG_LIKER_LIST("blog_likers");

    private final String serviceType;

    FollowListType(String serviceType) {
        this.serviceType = serviceType;
    }

    /** The "type" of the people service's list, or null for a list the caller hands over. */
    public String serviceType() {
        return serviceType;
    }
}
