/*
 * Feeds a RecyclerView with a member's profile: an optional header row, then detail rows, then
 * recent topics, then recent posts. The constructor asks the forum for the topics and posts at
 * once, setUserInfo fills the details from a get_user_info map, and setHeaderView installs the
 * header. Each of these refills its own section list and calls rebuild, which joins details,
 * topics and posts into rows, so the sections keep that order whatever order the answers arrive
 * in. When a header is set it sits at position 0 and shifts every other row down by one.
 */
package com.syledor.tapatalkpro.adapter.profile;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syledor.tapatalkpro.action.TopicOpener;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.ProfileUserInfoBean;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.attachment.AttachmentInfo;
import com.syledor.tools.net.ParamReader;
import com.syledor.tools.net.ValueConverter;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The rows of a member's profile: the profile header (the fragment's header view), the member's
 * details from get_user_info (post count, join date, last seen or online, custom fields), then
 * their recent topics (get_user_topic) and recent posts (get_user_reply_post), each a tap away
 * from the topic.
 */
public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These double as Row.type values; TYPE_HEADER is never stored in a Row, only returned for
     * position 0.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_DETAIL = 2;
    private static final int TYPE_TOPIC = 3;

    /** What the viewer may do to the member, from get_user_info. */
    public static final class UserInfo {
        private boolean canBan;
        private boolean ban;

        /**
         * A null map reads as an empty one, so both flags default to false.
         */
        UserInfo(HashMap info) {
            ParamReader reader = new ParamReader(info == null ? new HashMap() : info);
            canBan = reader.getBoolean("can_ban", Boolean.FALSE).booleanValue();
            ban = reader.getBoolean("is_ban", Boolean.FALSE).booleanValue();
        }

        public boolean isCanBan() {
            return canBan;
        }

        public boolean isBan() {
            return ban;
        }

        public void setBan(boolean ban) {
            this.ban = ban;
        }
    }

    /** The header's avatar: a picture just picked shows before the forum has it. */
    public static final class AvatarHolder {
        private ImageView avatarView;
        /**
         * The picture waiting to be shown, kept so bind can apply it to a header view that appears
         * later.
         */
        private AttachmentInfo pending;

        /**
         * The picture is always remembered but drawn only when a view is bound and the attachment
         * has a bitmap; otherwise the view keeps what it showed.
         */
        public void setAvatar(AttachmentInfo avatar) {
            pending = avatar;
            if (avatarView != null && avatar != null && avatar.getBitmap() != null) {
                avatarView.setImageBitmap(avatar.getBitmap());
            }
        }

        /**
         * A null header unbinds; any pending picture is reapplied, so one picked before the header
         * existed still appears.
         */
        void bind(View header) {
            avatarView = header == null ? null : (ImageView) header.findViewById(R.id.profile_rv_avatar);
            setAvatar(pending);
        }
    }

    public static final class HeadHolder extends RecyclerView.ViewHolder {
        public final AvatarHolder avatarHolder = new AvatarHolder();
        public UserInfo userInfo = new UserInfo(null);

        HeadHolder(View itemView) {
            super(itemView);
        }
    }

    /** One row below the header: a section title, a detail (label and value) or a topic/post. */
    private static final class Row {
        final int type;
        final String title;
        final String text;
        /**
         * Set only on topic and post rows; a non-null topic is what makes onBindViewHolder attach
         * a click handler.
         */
        final Topic topic;

        Row(int type, String title, String text, Topic topic) {
            this.type = type;
            this.title = title;
            this.text = text;
            this.topic = topic;
        }
    }

    private static final class TextHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView text;

        TextHolder(LinearLayout view, TextView title, TextView text) {
            super(view);
            this.title = title;
            this.text = text;
        }
    }

    private final Activity activity;
    private final String userName;
    private final String userId;
    private final ForumStatus forumStatus;
    private View headerView;
    /**
     * Public and replaced by setHeaderView, so a reference taken earlier points at the old holder.
     */
    public HeadHolder headHolder;
    private ProfileUserInfoBean profileInfo;
    private final List<Row> details = new ArrayList<>();
    private final List<Row> topics = new ArrayList<>();
    private final List<Row> posts = new ArrayList<>();
    /**
     * The flattened details, topics and posts that adapter positions index into after the header
     * offset; only rebuild fills it.
     */
    private final List<Row> rows = new ArrayList<>();

    public ProfileAdapter(Activity activity, String userName, String userId, ForumStatus forumStatus) {
        this.activity = activity;
        this.userName = userName;
        this.userId = userId;
        this.forumStatus = forumStatus;
        // A placeholder on a blank view, so user info and avatar state exist before the real
        // header arrives.
        headHolder = new HeadHolder(new View(activity));
        // Both requests start here; each answer arrives through a callback that calls rebuild.
        loadTopics("get_user_topic", topics, R.string.profile_recent_topics);
        loadTopics("get_user_reply_post", posts, R.string.profile_recent_posts);
    }

    /** The fragment's header (avatar, name, follow counts, buttons) as the list's first row. */
    public void setHeaderView(View header) {
        // A view may have only one parent, so the header leaves any earlier parent before
        // RecyclerView takes it.
        if (header.getParent() instanceof ViewGroup) {
            ((ViewGroup) header.getParent()).removeView(header);
        }
        header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        headerView = header;
        UserInfo info = headHolder.userInfo;
        AvatarHolder avatar = headHolder.avatarHolder;
        // The new holder wraps the real header but carries over the user info and pending avatar
        // from the old one.
        headHolder = new HeadHolder(header);
        // onCreateViewHolder returns this same holder for every header request, so it must not be
        // recycled.
        headHolder.setIsRecyclable(false);
        headHolder.userInfo = info;
        headHolder.avatarHolder.setAvatar(avatar.pending);
        headHolder.avatarHolder.bind(header);
        rebuild();
    }

    public void setProfileInfo(ProfileUserInfoBean profileInfo) {
        this.profileInfo = profileInfo;
    }

    /** The get_user_info answer: what the viewer may do, and the detail rows. */
    public void setUserInfo(HashMap info) {
        // A null map still resets both permissions to false and clears the details, leaving only
        // topics and posts.
        headHolder.userInfo = new UserInfo(info);
        details.clear();
        if (info != null) {
            ParamReader reader = new ParamReader(info);
            details.add(new Row(TYPE_DETAIL, activity.getString(R.string.profile_post_count),
                    String.valueOf(ValueConverter.convert(info.get("post_count"), 0)), null));
            // The join date is used only when the value is a Date; any other type or no value
            // skips the row.
            Date joined = info.get("reg_time") instanceof Date ? (Date) info.get("reg_time") : null;
            if (joined != null) {
                details.add(new Row(TYPE_DETAIL, activity.getString(R.string.profile_join_date),
                        DateUtils.formatDateTime(activity, joined.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR), null));
            }
            // An online member shows the online text and no last-seen row; otherwise a relative
            // span such as "5 minutes ago" appears when last_activity_time is a Date.
            if (reader.getBoolean("is_online", Boolean.FALSE).booleanValue()) {
                details.add(new Row(TYPE_DETAIL, activity.getString(R.string.profile_status),
                        activity.getString(R.string.profile_online), null));
            } else if (info.get("last_activity_time") instanceof Date) {
                details.add(new Row(TYPE_DETAIL, activity.getString(R.string.profile_last_seen),
                        DateUtils.getRelativeTimeSpanString(((Date) info.get("last_activity_time")).getTime()).toString(), null));
            }
            String display = reader.getString("display_text", "");
            if (display.length() > 0) {
                details.add(new Row(TYPE_DETAIL, activity.getString(R.string.profile_signature_text), display, null));
            }
            Object fields = info.get("custom_fields_list");
            // Each custom field that is a map becomes a label and value row, with missing keys
            // read as empty strings; other entries are skipped.
            if (fields instanceof Object[]) {
                for (Object field : (Object[]) fields) {
                    if (field instanceof HashMap) {
                        ParamReader f = new ParamReader((HashMap) field);
                        details.add(new Row(TYPE_DETAIL, f.getString("name", ""), f.getString("value", ""), null));
                    }
                }
            }
        }
        rebuild();
    }

    /** Asks the forum for the member's topics or posts and lists them under their title. */
    private void loadTopics(String method, final List<Row> into, final int titleRes) {
        // Without a forum nothing is requested; topicRow also reads forumStatus.
        if (forumStatus == null) {
            return;
        }
        ArrayList<Object> params = new ArrayList<>();
        // The user name is sent as UTF-8 bytes and the id as a string; a null for either becomes
        // empty.
        params.add(bytes(userName == null ? "" : userName));
        params.add(userId == null ? "" : userId);
        new TapatalkEngine(new EngineListener() {
            @Override
            public void onResponse(EngineResponse response) {
                Object answer = response.getResponse();
                if (!response.isSuccess()) {
                    return;
                }
                // The answer may be a bare array or a map holding one under "topics"; anything
                // else counts as an empty list.
                Object[] list = answer instanceof Object[] ? (Object[]) answer
                        : answer instanceof HashMap && ((HashMap) answer).get("topics") instanceof Object[]
                        ? (Object[]) ((HashMap) answer).get("topics") : new Object[0];
                into.clear();
                for (Object entry : list) {
                    if (entry instanceof HashMap) {
                        into.add(topicRow((HashMap) entry));
                    }
                }
                // The title row goes first only when an entry was added, so an empty section shows
                // no heading.
                if (!into.isEmpty()) {
                    into.add(0, new Row(TYPE_TITLE, activity.getString(titleRes), null, null));
                }
                rebuild();
            }
        }, forumStatus, activity).call(method, params);
    }

    private Row topicRow(HashMap entry) {
        ParamReader reader = new ParamReader(entry);
        Topic topic = new Topic();
        topic.setId(reader.getString("topic_id", ""));
        topic.setForumId(reader.getString("forum_id", ""));
        // Entries without topic_title fall back to post_title, then to an empty string.
        String title = reader.getString("topic_title", reader.getString("post_title", ""));
        topic.setTitle(title);
        if (forumStatus.getId() != null) {
            topic.setTapatalkForumId(String.valueOf(forumStatus.getId()));
        }
        // The text reads "forum name · relative time", with the separator only when a forum name
        // exists, and short_content on its own line after it.
        StringBuilder line = new StringBuilder(reader.getString("forum_name", ""));
        Object time = entry.get("post_time");
        if (time instanceof Date) {
            line.append(line.length() > 0 ? " · " : "")
                    .append(DateUtils.getRelativeTimeSpanString(((Date) time).getTime()));
        }
        String content = reader.getString("short_content", "");
        if (content.length() > 0) {
            line.append('\n').append(content);
        }
        return new Row(TYPE_TOPIC, title, line.toString(), topic);
    }

    private void rebuild() {
        rows.clear();
        rows.addAll(details);
        rows.addAll(topics);
        rows.addAll(posts);
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // A layout manager set by the caller is kept; one is added only when there is none.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        }
    }

    private boolean hasHeader() {
        return headerView != null;
    }

    @Override
    public int getItemCount() {
        return rows.size() + (hasHeader() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader() && position == 0) {
            return TYPE_HEADER;
        }
        // With a header, positions shift down by one before indexing rows: position 3 reads
        // rows[2]; without one, position 3 reads rows[3].
        return rows.get(position - (hasHeader() ? 1 : 0)).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // This type is only requested once hasHeader is true, that is after setHeaderView, so
            // headHolder then wraps the real header.
            return headHolder;
        }
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, activity.getResources().getDisplayMetrics());
        LinearLayout row = new LinearLayout(activity);
        // Detail rows put label and value side by side; title and topic rows stack them.
        row.setOrientation(viewType == TYPE_DETAIL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(activity);
        TextView text = new TextView(activity);
        if (viewType == TYPE_TITLE) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            title.setAllCaps(true);
        } else if (viewType == TYPE_TOPIC) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            title.setPadding(0, 0, pad, 0);
        }
        row.addView(title);
        row.addView(text);
        return new TextHolder(row, title, text);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header holder is filled by the fragment, not bound here.
        if (!(holder instanceof TextHolder)) {
            return;
        }
        final Row row = rows.get(position - (hasHeader() ? 1 : 0));
        TextHolder textHolder = (TextHolder) holder;
        textHolder.title.setText(row.title);
        textHolder.text.setText(row.text);
        // Null or empty text hides the second view, so title rows show only their heading.
        textHolder.text.setVisibility(row.text == null || row.text.length() == 0 ? View.GONE : View.VISIBLE);
        // Holders are reused across rows, so rows without a topic clear the listener; otherwise a
        // detail row could open a topic from an earlier bind.
        if (row.topic != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicOpener.openTopic(activity, row.topic, forumStatus, "profile", "forum_profile", 0);
                }
            });
        } else {
            holder.itemView.setOnClickListener(null);
        }
    }

    /**
     * The named-charset getBytes declares an encoding exception; if it is thrown, the platform
     * default charset is used.
     */
    private static byte[] bytes(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return text.getBytes();
        }
    }
}
