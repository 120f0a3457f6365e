package com.syledor.tapatalkpro.forum.home.blog;

/**
 * The like state of the blog being read: whether the user likes it and how many do.
 */
final class LoginFragmentFactory {
    private boolean liked;
    private int count;

    boolean isLiked() {
        return liked;
    }

    void setLiked(boolean liked) {
        this.liked = liked;
    }

    int getCount() {
        return count;
    }

    /** Never below 0. */
    void setCount(int count) {
        this.count = Math.max(0, count);
    }
}
