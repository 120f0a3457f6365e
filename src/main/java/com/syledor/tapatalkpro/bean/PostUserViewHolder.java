/*
 * Plain holder of the views making up a post's user row, so the views are looked up once and then
 * reused. The fields are public and filled and read by the caller.
 */
package com.syledor.tapatalkpro.bean;

import android.view.View;
import android.widget.ImageView;

import com.syledor.tapatalkpro.ui.FollowButton;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.syledor.tools.roundedimageview.RoundedImageView;

public final class PostUserViewHolder {
    public View contentView;
    public View footerView;
    public View dividerView;

    public RoundedImageView avatarView;
    public ImageView arrowView;
    public TtfTypeTextView nameView;
    public FollowButton followButton;
    public TtfTypeTextView infoView;
    public ImageView badgeView;
}
