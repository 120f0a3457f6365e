/*
 * Binds one conversation message row by looking up each view by id and creating plain views for
 * any the layout lacks, so binding code can set every field without null checks. The like and
 * thank buttons are hidden. A click on the quote view, avatar or author name is resolved when it
 * happens. The holder gets the adapter from its parent RecyclerView and takes the ConversationData
 * at its current position. The quote view leads to a quote callback; the other two pass the
 * message's participant to the listener. The holder stores no message of its own, so after items
 * move a click still reaches the right one.
 */
package com.syledor.tapatalkpro.forum.conversation;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * One message of a conversation, in the post row layout (threaditem): author, avatar, time,
 * number, content and attachments. Tapping the quote button or the author goes to the listener.
 */
public final class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    View quoteIcon;
    TextView replyTimeView;
    TextView authorNameView;
    ImageView avatarView;
    TextView floorNumberView;
    TextView titleView;
    ImageView tapatalkIcon;
    ViewGroup attachLayout;
    ViewGroup contentLayout;
    ImageView vipIcon;
    View adminLogo;
    View moderatorLogo;
    /**
     * May be null, in which case every click is ignored.
     */
    private final ConversationActionListener listener;

    public ConversationViewHolder(View view, ConversationActionListener listener) {
        super(view);
        this.listener = listener;
        quoteIcon = view.findViewById(R.id.quote_icon);
        replyTimeView = (TextView) view.findViewById(R.id.post_reply_time);
        authorNameView = (TextView) view.findViewById(R.id.post_author_name);
        avatarView = (ImageView) view.findViewById(R.id.icon_lay);
        floorNumberView = (TextView) view.findViewById(R.id.post_reply_floornumber);
        titleView = (TextView) view.findViewById(R.id.topic_title);
        tapatalkIcon = (ImageView) view.findViewById(R.id.tapatalk_icon);
        attachLayout = (ViewGroup) view.findViewById(R.id.post_attach);
        contentLayout = (ViewGroup) view.findViewById(R.id.post_content);
        vipIcon = (ImageView) view.findViewById(R.id.vip_icon);
        adminLogo = view.findViewById(R.id.admin_logo);
        moderatorLogo = view.findViewById(R.id.moderator_logo);
        // Must run before the click listeners are attached, since the quote, avatar and author
        // views may only exist after it.
        fillMissingViews(view);
        // a conversation message can be quoted, not liked or thanked: the post row's buttons go
        for (int id : new int[]{R.id.like_action, R.id.like_action_point, R.id.thankuser_action, R.id.thank_action_point}) {
            if (view.findViewById(id) != null) {
                view.findViewById(id).setVisibility(View.GONE);
            }
        }
        quoteIcon.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        authorNameView.setOnClickListener(this);
    }

    /** A row layout without some of its views gets plain ones, so every field can be bound. */
    private void fillMissingViews(View view) {
        LinearLayout column = null;
        // A column is made only when the author name or content is missing; otherwise it stays
        // null, and any other view created below is kept as a field but never shown.
        if (authorNameView == null || contentLayout == null) {
            column = new LinearLayout(view.getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (12 * view.getResources().getDisplayMetrics().density);
            column.setPadding(padding, padding, padding, padding);
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).addView(column);
            }
        }
        if (avatarView == null) {
            avatarView = new ImageView(view.getContext());
            // A 36dp square avatar: at density 3.0 it is 108 px on each side.
            int size = (int) (36 * view.getResources().getDisplayMetrics().density);
            avatarView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            add(column, avatarView);
        }
        if (authorNameView == null) {
            authorNameView = new TextView(view.getContext());
            add(column, authorNameView);
        }
        if (replyTimeView == null) {
            replyTimeView = new TextView(view.getContext());
            add(column, replyTimeView);
        }
        if (floorNumberView == null) {
            floorNumberView = new TextView(view.getContext());
            add(column, floorNumberView);
        }
        if (titleView == null) {
            titleView = new TextView(view.getContext());
            add(column, titleView);
        }
        if (contentLayout == null) {
            LinearLayout content = new LinearLayout(view.getContext());
            content.setOrientation(LinearLayout.VERTICAL);
            contentLayout = content;
            add(column, content);
        }
        if (attachLayout == null) {
            LinearLayout attach = new LinearLayout(view.getContext());
            attach.setOrientation(LinearLayout.VERTICAL);
            attachLayout = attach;
            add(column, attach);
        }
        if (quoteIcon == null) {
            // The fallback quote control is a text label and takes the quote clicks in place of
            // the icon.
            TextView quote = new TextView(view.getContext());
            quote.setText(R.string.conversation_quote);
            quoteIcon = quote;
            add(column, quote);
        }
        // These icons and logos are never added to a layout; they exist so code that sets them
        // needs no null check.
        if (tapatalkIcon == null) {
            tapatalkIcon = new ImageView(view.getContext());
        }
        if (vipIcon == null) {
            vipIcon = new ImageView(view.getContext());
        }
        if (adminLogo == null) {
            adminLogo = new View(view.getContext());
        }
        if (moderatorLogo == null) {
            moderatorLogo = new View(view.getContext());
        }
    }

    private static void add(LinearLayout column, View child) {
        if (column != null) {
            column.addView(child);
        }
    }

    @Override
    public void onClick(View v) {
        // NO_POSITION comes back while the holder is unbound or its position is not settled; such
        // clicks do nothing.
        int position = getAdapterPosition();
        if (listener == null || position == RecyclerView.NO_POSITION || !(itemView.getParent() instanceof RecyclerView)) {
            return;
        }
        RecyclerView.Adapter adapter = ((RecyclerView) itemView.getParent()).getAdapter();
        // Rows whose item is not ConversationData, or a parent whose adapter is not
        // ConversationAdapter, ignore the click.
        if (!(adapter instanceof ConversationAdapter)
                || !(((ConversationAdapter) adapter).getItem(position) instanceof ConversationData)) {
            return;
        }
        ConversationData data = (ConversationData) ((ConversationAdapter) adapter).getItem(position);
        // Views are compared by reference: the quote view quotes, while the avatar and author name
        // open the participant, and do nothing when the message has none.
        if (v == quoteIcon) {
            listener.onQuoteClick(data);
        } else if (data.getParticipant() != null) {
            listener.onParticipantClick(data.getParticipant());
        }
    }
}
