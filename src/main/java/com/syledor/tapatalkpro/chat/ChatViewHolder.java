/*
 * Plain holder of the views of one chat row, so binding code can reach them without looking them
 * up again. ChatViewHelper.inflateRow assigns the view fields and sets the holder as the row's
 * tag, and the helper's bind methods read them afterwards.
 */
package com.syledor.tapatalkpro.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syledor.tapatalkpro.view.PercentProgressBar;

import pl.droidsonroids.gif.GifImageView;

/**
 * The views of one chat row (layout chat_list_item): the received side (rec*), the sent side
 * (send*), the notice tip, the time stamp and the like-user strips. Rows are bound by a
 * ChatViewHelper.
 */
public class ChatViewHolder {

    /**
     * The helper this holder was made with; it is set once, in the constructor.
     */
    final ChatViewHelper helper;

    /**
     * The view fields are public and start as null. inflateRow fills them, and a field stays null
     * when the layout has no view with its id.
     */
    public RelativeLayout recLayout;
    public TextView timeStamp;
    public ImageView recUserIcon;
    public TextView recMsgContent;
    public RelativeLayout sendLayout;
    public ImageView sendUserIcon;
    public ImageView adminLogo;
    public TextView senderName;
    public TextView sendMsgContent;
    public View sendFrameLayout;
    public View chatSendArea;
    public GifImageView sendImage;
    public ImageView sendFailed;
    public GifImageView recImage;
    public ProgressBar progressBar;
    public PercentProgressBar sendImageBar;
    public PercentProgressBar recImageBar;
    public View headerChatTip;
    public TextView recProgressText;
    public ImageView chatLikeIcon;
    public TextView sendProgressText;
    public ImageView sendImageBg;
    public ImageView recImageBg;
    public View friendLikeListLayout;
    public View myLikeListLayout;
    public ImageView userIcon1;
    public ImageView userIcon2;
    public ImageView userIcon3;
    public ImageView userIcon4;
    public ImageView userIcon5;
    public ImageView userIcon6;
    public ImageView userIcon7;
    public TextView userNumber;
    public ImageView myUserIcon1;
    public ImageView myUserIcon2;
    public ImageView myUserIcon3;
    public ImageView myUserIcon4;
    public ImageView myUserIcon5;
    public ImageView myUserIcon6;
    public ImageView myUserIcon7;
    public TextView myUserNumber;

    /**
     * Only the helper is set here. The views arrive later from inflateRow, so none of them can be
     * used before that call.
     */
    public ChatViewHolder(ChatViewHelper helper) {
        this.helper = helper;
    }
}
