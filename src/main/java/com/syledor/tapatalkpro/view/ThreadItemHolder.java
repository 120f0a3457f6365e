package com.syledor.tapatalkpro.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syledor.tools.roundedimageview.RoundedImageView;

/**
 * The views of one post row (layout threaditem), filled in by PostItemRenderer and kept as the
 * row's tag. The two flag fields hold the paint flags of the author name and the time as inflated,
 * so a reused row can drop a strike-through again.
 */
public class ThreadItemHolder {
    public View itemDivider;
    public RoundedImageView avatar;
    public TextView authorName;
    public TextView replyTime;
    public TextView floorNumber;
    public TextView topicTitle;
    public LinearLayout postContent;
    public LinearLayout postAttach;
    public ImageView onlineStatus;
    public ImageView approveIcon;
    public ImageView likeIcon;
    public TextView editReason;
    public ImageView tapatalkIcon;
    public View quoteIcon;
    public ImageView thankIcon;
    public ImageView followIcon;
    public TextView likeAction;
    public TextView thankUserAction;
    public ImageView vipIcon;
    public View moderatorLogo;
    public View adminLogo;
    public View opLogo;
    public int authorNameFlags;
    public int replyTimeFlags;
}
