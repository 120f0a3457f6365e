package com.syledor.tapatalkpro.forum;

import android.view.View;

/**
 * A view in a post that shows an image (a link card with a preview), loaded when it scrolls near
 * the screen.
 */
public interface ForumBean {

    /**
     * The view whose position on screen decides whether to load.
     */
    View getDisplayedView();

    /**
     * Loads (or reloads) the image into the view.
     */
    void refreshPreview();
}
