/*
 * Fills the views of one chat row for each kind of message. inflateRow inflates chat_list_item,
 * stores each view it finds in a ChatViewHolder and makes that holder the row's tag. The bind
 * methods then show or hide those views and set text or images from the message. The activity
 * given at construction is used for image loading, the theme check and opening the gallery. Each
 * bind method sets the visibility of the views it uses instead of relying on how inflation left
 * them.
 */
package com.syledor.tapatalkpro.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.BBcodeUtil;
import com.syledor.tapatalkpro.view.PercentProgressBar;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;
import com.syledor.tools.SyledorGalleryActivity;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

/**
 * Binds chat rows: room notices, the user's own texts and images, and images received (received
 * texts are bound by the list itself). A tap on an image opens it in the gallery. inflateRow makes
 * a row from layout chat_list_item.
 */
public class ChatViewHelper {

    /**
     * Also the component that startActivity runs on when an image is tapped.
     */
    final Activity activity;

    public ChatViewHelper(Activity activity) {
        this.activity = activity;
    }

    /** A notice of the room (type 6): only the centred tip shows. */
    public void bindSpecialMessage(ChatViewHolder holder, ChatMessage message) {
        // Both message sides are hidden, so a row used earlier for a text or image shows only the
        // tip.
        holder.recLayout.setVisibility(View.GONE);
        holder.sendLayout.setVisibility(View.GONE);
        holder.headerChatTip.setVisibility(View.VISIBLE);
        // headerChatTip is held as a plain View, so the text is set only when the layout's tip is
        // a TextView. Otherwise the tip shows without this message's content.
        if (holder.headerChatTip instanceof TextView) {
            ((TextView) holder.headerChatTip).setText(message.getContent());
        }
    }

    /** The user's own text (type 0); a message the chat service refused shows the failed mark. */
    public void bindSentMessage(ChatViewHolder holder, ChatMessage message) {
        holder.sendMsgContent.setVisibility(View.VISIBLE);
        // Emoji codes in the content are converted first, and the result is then read as HTML.
        holder.sendMsgContent.setText(Html.fromHtml(BBcodeUtil.parseAllEmojiForChat(message.getContent())));
        show(holder.sendImage, false);
        show(holder.sendImageBar, false);
        // The failed mark follows isFailed on every bind, so a row that showed the mark loses it
        // when bound to a message that did not fail.
        show(holder.sendFailed, message.isFailed());
    }

    /** The user's own image (type 2): the content is the image URL. */
    public void bindSentMedia(ChatViewHolder holder, ChatMessage message) {
        // The text is hidden so that only the image shows, and the upload bar stays hidden.
        holder.sendMsgContent.setVisibility(View.GONE);
        show(holder.sendImageBar, false);
        show(holder.sendFailed, message.isFailed());
        bindImage(holder.sendImage, message.getContent());
    }

    /** An image received (type 3). */
    public void bindReceivedMedia(ChatViewHolder holder, ChatMessage message) {
        holder.recMsgContent.setVisibility(View.GONE);
        show(holder.recImageBar, false);
        // The like icon is hidden for received images.
        show(holder.chatLikeIcon, false);
        bindImage(holder.recImage, message.getContent());
    }

    private void bindImage(GifImageView view, final String url) {
        // When the layout lacks the image view, both loading and the click handler are skipped.
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        // The broken-image placeholder is picked to match the light or dark theme.
        ImageUtil.loadImageWithPlaceholder(activity, url, view,
                ThemeSettings.isLightTheme(activity) ? R.drawable.image_broken : R.drawable.image_broken_dark);
        // The listener is replaced on each bind and captures that message's url, so a view bound
        // again opens the image it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery receives a one-item list and position 0, so it opens on this image
                // as its only entry.
                ArrayList<String> urls = new ArrayList<String>();
                urls.add(url);
                Intent intent = new Intent(activity, SyledorGalleryActivity.class);
                intent.putExtra("data", urls);
                intent.putExtra("position", 0);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * findViewById returns null for an id the layout does not contain, so optional views go
     * through this null check.
     */
    private static void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Inflates a chat row (layout chat_list_item) and fills the holder with its views; the row's
     * tag is the holder.
     */
    public View inflateRow(ViewGroup parent, ChatViewHolder holder) {
        // With attachToRoot false, the parent only supplies layout params, and the caller adds the
        // row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list_item, parent, false);
        holder.recLayout = (RelativeLayout) view.findViewById(R.id.rec_layout);
        holder.timeStamp = (TextView) view.findViewById(R.id.chat_time_stamp);
        holder.recUserIcon = (ImageView) view.findViewById(R.id.rec_user_icon);
        holder.recMsgContent = (TextView) view.findViewById(R.id.rec_msg_content);
        holder.sendLayout = (RelativeLayout) view.findViewById(R.id.send_layout);
        holder.sendUserIcon = (ImageView) view.findViewById(R.id.send_user_icon);
        holder.adminLogo = (ImageView) view.findViewById(R.id.admin_logo);
        holder.senderName = (TextView) view.findViewById(R.id.anther_name);
        holder.sendMsgContent = (TextView) view.findViewById(R.id.send_msg_content);
        holder.sendFrameLayout = view.findViewById(R.id.send_frame_layout);
        holder.chatSendArea = view.findViewById(R.id.chat_send_eara);
        holder.sendImage = (GifImageView) view.findViewById(R.id.send_Image);
        holder.sendFailed = (ImageView) view.findViewById(R.id.send_failed);
        holder.recImage = (GifImageView) view.findViewById(R.id.rec_Image);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        holder.sendImageBar = (PercentProgressBar) view.findViewById(R.id.send_img_bar);
        holder.recImageBar = (PercentProgressBar) view.findViewById(R.id.rec_img_bar);
        holder.headerChatTip = view.findViewById(R.id.header_chattip);
        holder.recProgressText = (TextView) view.findViewById(R.id.rec_progress_text);
        holder.chatLikeIcon = (ImageView) view.findViewById(R.id.chat_like_icon);
        holder.sendProgressText = (TextView) view.findViewById(R.id.send_progress_text);
        holder.sendImageBg = (ImageView) view.findViewById(R.id.send_image_bg);
        holder.recImageBg = (ImageView) view.findViewById(R.id.rec_image_bg);
        holder.friendLikeListLayout = view.findViewById(R.id.chat_friend_likelist_layout);
        holder.myLikeListLayout = view.findViewById(R.id.chat_my_likelist_layout);
        // Making the holder the row's tag lets code that is handed this view again get the holder
        // back without repeating the lookups.
        view.setTag(holder);
        return view;
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel for positive values. For example, 5 at
     * density 0.75 gives 3.75 + 0.5 = 4.25, so 4 rather than the truncated 3.
     */
    static int dp(Context context, int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
