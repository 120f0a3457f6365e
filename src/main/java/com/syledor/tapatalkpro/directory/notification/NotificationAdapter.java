/*
 * Backs a notification screen's RecyclerView with one mixed list of NotificationData and marker
 * strings. getItemViewType reduces the list to three row kinds: inflated notification rows, a
 * spinner row for the loading marker, and a message row for every other item. Notification rows
 * build their first line through describe, from the type, author and title. Message rows show
 * either the no-permission tip or the empty text. Taps go through the listener as it is at tap
 * time: notification rows report their data and position, and message rows ask for a retry.
 */
package com.syledor.tapatalkpro.directory.notification;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.NotificationData;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;

import java.util.ArrayList;

/**
 * The rows of a notification list: NotificationData entries, and marker strings for a full-screen
 * loading row ("full_screen_loading"), the not-signed-in row ("no_permission_view") and the
 * empty row ("empty_view"). A tap on a notification goes to the adapter listener.
 */
public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Taps on the rows. */
    public interface AdapterListener {
        /**
         * Receives the tapped row's data and its adapter position at tap time.
         */
        void onNotificationClick(NotificationData data, int position);

        /**
         * Called on a tap of any message row, the not-signed-in row and the empty row alike.
         */
        void onRetry();
    }

    /**
     * Markers are compared with equals, so any equal string in the list acts as that marker.
     */
    public static final String LOADING = "full_screen_loading";
    public static final String NO_PERMISSION = "no_permission_view";
    public static final String EMPTY = "empty_view";

    /**
     * Only three kinds exist: every item that is neither NotificationData nor LOADING, including
     * NO_PERMISSION and EMPTY, shares the message type.
     */
    private static final int TYPE_NOTIFICATION = 0;
    private static final int TYPE_LOADING = 1;
    private static final int TYPE_MESSAGE = 2;

    private final Activity activity;
    private final ForumStatus forumStatus;
    /**
     * Holds NotificationData entries and marker strings; callers can change it directly through
     * getDataList.
     */
    private final ArrayList<Object> dataList = new ArrayList<Object>();
    private String feedType;
    private AdapterListener adapterListener;

    public NotificationAdapter(Activity activity, String feedType, Fragment fragment, ForumStatus forumStatus) {
        this.activity = activity;
        this.feedType = feedType;
        this.forumStatus = forumStatus;
    }

    public ArrayList<Object> getDataList() {
        return dataList;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    public String getFeedType() {
        return feedType;
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    public AdapterListener getAdapterListener() {
        return adapterListener;
    }

    /** Replaces the rows with one loading row. */
    public void showLoadingView() {
        // Clearing first drops any notifications and markers, so the list becomes exactly one
        // spinner row.
        dataList.clear();
        dataList.add(LOADING);
        notifyDataSetChanged();
    }

    /** Adds the empty row (after the rows there are). */
    public void showEmptyView(String tag) {
        // Drops the loading row and appends EMPTY only if it is absent, after any notifications
        // already in the list.
        dataList.remove(LOADING);
        if (!dataList.contains(EMPTY)) {
            dataList.add(EMPTY);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // NotificationData gets the notification type and LOADING gets the spinner; anything else,
        // null included, gets the message type.
        Object item = dataList.get(position);
        if (item instanceof NotificationData) {
            return TYPE_NOTIFICATION;
        }
        return LOADING.equals(item) ? TYPE_LOADING : TYPE_MESSAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Notification rows come from the inflated layout; the other two kinds are built in code.
        if (viewType == TYPE_NOTIFICATION) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notification_messagetab_layout, parent, false);
            return new NotificationViewHolder(view);
        }
        LinearLayout layout = new LinearLayout(parent.getContext());
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setGravity(Gravity.CENTER);
        // 24 dp converted to pixels with the display density and truncated, for example 48 px at
        // density 2.0 or 36 px at 1.5.
        int padding = (int) (24 * parent.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        if (viewType == TYPE_LOADING) {
            layout.addView(new ProgressBar(parent.getContext()));
            // onBindViewHolder leaves this holder alone, so an anonymous subclass with no fields
            // is enough.
            return new RecyclerView.ViewHolder(layout) {
            };
        }
        TextView text = new TextView(parent.getContext());
        text.setGravity(Gravity.CENTER);
        layout.addView(text);
        return new MessageViewHolder(layout, text);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = dataList.get(position);
        // The cast holds because only NotificationData items get the notification type, and only
        // that type gets this holder.
        if (holder instanceof NotificationViewHolder) {
            ((NotificationViewHolder) holder).bind((NotificationData) item);
        } else if (holder instanceof MessageViewHolder) {
            ((MessageViewHolder) holder).text.setText(NO_PERMISSION.equals(item)
                    ? R.string.forum_no_permission_tip : R.string.notification_empty);
        }
    }

    /** The line that says what happened, from the notification's type. */
    String describe(NotificationData data) {
        // The display name wins when it is non-empty; otherwise the last author's name is used.
        String who = !StringUtils.isEmpty(data.getDisplayAuthorName()) ? data.getDisplayAuthorName()
                : data.getLastAuthorName();
        String type = data.getNotificationType();
        int res;
        // Each known type picks its own string; any other type, null included, reads as a reply.
        if (NotificationData.NOTIFICATION_LIKE.equals(type)) {
            res = R.string.notification_liked;
        } else if (NotificationData.NOTIFICATION_THANK.equals(type)) {
            res = R.string.notification_thanked;
        } else if (NotificationData.NOTIFICATION_QUOTE.equals(type)) {
            res = R.string.notification_quoted;
        } else if (NotificationData.NOTIFICATION_PM.equals(type)) {
            res = R.string.notification_new_pm;
        } else if (NotificationData.NOTIFICATION_CONV.equals(type)) {
            res = R.string.notification_conv_message;
        } else {
            res = R.string.notification_replied;
        }
        // The string is formatted with the author first and the title second; for example, a like
        // by A on T fills the liked string's two arguments with A and T.
        return activity.getString(res, who, data.getTitle());
    }

    final class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView avatar;
        private TextView username;
        private TextView time;
        private TextView title;
        private TextView content;
        private View unreadIcon;

        NotificationViewHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.notificationmessage_usericon);
            username = (TextView) view.findViewById(R.id.notificationmessage_username);
            time = (TextView) view.findViewById(R.id.notificationmessage_time);
            title = (TextView) view.findViewById(R.id.notificationmessage_title);
            content = (TextView) view.findViewById(R.id.notificationmessage_content);
            unreadIcon = view.findViewById(R.id.uneadicon);
            // When the layout lacks the title view, title, content and time are replaced by plain
            // TextViews in a vertical block added to the row; avatar, username and the unread icon
            // keep what the lookup found. A row that is not a ViewGroup leaves title null, and
            // bind skips it.
            if (title == null && view instanceof ViewGroup) {
                // a row layout without its views: plain lines instead
                LinearLayout lines = new LinearLayout(view.getContext());
                lines.setOrientation(LinearLayout.VERTICAL);
                // 12 dp in pixels, truncated; for example 24 px at density 2.0.
                int padding = (int) (12 * view.getResources().getDisplayMetrics().density);
                lines.setPadding(padding, padding, padding, padding);
                title = new TextView(view.getContext());
                content = new TextView(view.getContext());
                time = new TextView(view.getContext());
                lines.addView(title);
                lines.addView(content);
                lines.addView(time);
                ((ViewGroup) view).addView(lines);
            }
            // The whole row is the tap target.
            view.setOnClickListener(this);
        }

        void bind(NotificationData data) {
            if (title != null) {
                // Each view is set only when present, so a row missing any of them still binds.
                title.setText(describe(data));
            }
            if (content != null) {
                content.setText(data.getContent());
            }
            if (username != null) {
                username.setText(data.getLastAuthorName());
            }
            if (time != null) {
                // A time of 0 or less clears the text instead of formatting a date.
                time.setText(data.getTime() > 0 ? StringUtils.formatRelativeTime(activity, (long) data.getTime()) : "");
            }
            if (unreadIcon != null) {
                unreadIcon.setVisibility(data.isUnread() ? View.VISIBLE : View.GONE);
            }
            // Read rows are dimmed to 75% opacity and unread ones stay fully opaque; the alpha is
            // set on every bind, so a reused row does not keep an earlier value.
            itemView.setAlpha(data.isUnread() ? 1f : 0.75f);
            // The avatar loads only with a forum id to key it by; otherwise the image view keeps
            // what it already showed.
            if (avatar != null && forumStatus != null && forumStatus.getId() != null) {
                ImageUtil.loadUserAvatar(forumStatus.getId(), data.getLastAuthorId(), data.getLastAuthorAvtar(), avatar,
                        ThemeSettings.isLightTheme(activity) ? R.drawable.default_avatar : R.drawable.default_avatar_dark);
            }
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time and NO_POSITION is ignored; the instanceof check
            // keeps a tap from reporting a row that no longer holds a notification.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && adapterListener != null
                    && dataList.get(position) instanceof NotificationData) {
                adapterListener.onNotificationClick((NotificationData) dataList.get(position), position);
            }
        }
    }

    final class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView text;

        MessageViewHolder(View view, TextView text) {
            super(view);
            this.text = text;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps on message rows do nothing.
            if (adapterListener != null) {
                adapterListener.onRetry();
            }
        }
    }
}
