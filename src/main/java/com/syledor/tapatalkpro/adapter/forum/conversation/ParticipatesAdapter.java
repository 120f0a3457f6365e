/*
 * Shows a conversation's participants as avatar-and-name rows in a ListView and opens a member's
 * profile on tap. The constructor copies the given participants into its own list and registers
 * itself as both adapter and item-click listener of the list view, so no further wiring is needed.
 * addParticipants merges later members into that same list and refreshes the rows, and getView
 * builds each row in code through the inner Row holder.
 */
package com.syledor.tapatalkpro.adapter.forum.conversation;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Participant;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The participants of a conversation in a list: avatar and name; a tap opens the member's profile.
 * It puts itself on the list view it is given. Members invited later are added to it.
 */
public class ParticipatesAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private final Activity activity;
    private final ForumStatus forumStatus;
    private final ListView listView;
    /**
     * Owned copy of the participants; getParticipants hands out this live list, so changes made
     * through it show only after the next notifyDataSetChanged.
     */
    private final ArrayList<Participant> participants = new ArrayList<Participant>();

    public ParticipatesAdapter(Activity activity, ForumStatus forumStatus, ListView listView,
            List<Participant> participants) {
        this.activity = activity;
        this.forumStatus = forumStatus;
        this.listView = listView;
        // A null list starts the adapter empty instead of failing.
        if (participants != null) {
            this.participants.addAll(participants);
        }
        // The adapter is live as soon as it is constructed; a later setAdapter on the same list
        // view replaces it.
        listView.setAdapter(this);
        listView.setOnItemClickListener(this);
    }

    public ArrayList<Participant> getParticipants() {
        return participants;
    }

    /** Adds the members not in the list yet. */
    public void addParticipants(List<Participant> added) {
        // Duplicates are judged by Participant's equals through contains, so each check scans the
        // whole list; new members are appended, keeping existing positions unchanged.
        for (Participant participant : added) {
            if (!participants.contains(participant)) {
                participants.add(participant);
            }
        }
        notifyDataSetChanged();
    }

    public boolean contains(String userName) {
        for (Participant participant : participants) {
            // Names match ignoring case, so "Bob" and "bob" count as one member; participants
            // without a user name never match, and a null argument gives false.
            if (participant.getUserName() != null && participant.getUserName().equalsIgnoreCase(userName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return participants.size();
    }

    @Override
    public Participant getItem(int position) {
        return participants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row;
        // A recycled view is reused only when its tag is the Row that built it; any other view
        // gets a fresh row.
        if (convertView != null && convertView.getTag() instanceof Row) {
            row = (Row) convertView.getTag();
        } else {
            row = new Row(parent);
        }
        Participant participant = getItem(position);
        row.name.setText(participant.getUserName());
        ImageUtil.loadUserAvatar(forumStatus.getId(), participant.getUserId(), participant.getIcon_url(), row.avatar,
                ThemeSettings.isLightTheme(activity) ? R.drawable.default_avatar : R.drawable.default_avatar_dark);
        return row.view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header views, so the header count is subtracted; a tap on a
        // header (negative index) or a footer (past the end) is ignored.
        int index = position - listView.getHeaderViewsCount();
        if (index < 0 || index >= participants.size()) {
            return;
        }
        Participant participant = participants.get(index);
        new OpenForumProfileBuilder(activity, forumStatus.getId())
                .setUserName(participant.getUserName())
                .setUserId(participant.getUserId())
                .setForum(forumStatus.tapatalkForum)
                .open();
    }

    private final class Row {
        final LinearLayout view;
        final ImageView avatar;
        final TextView name;

        Row(ViewGroup parent) {
            // Sizes are given in dp and scaled by density; at density 2.0 the padding is 24 px and
            // the avatar 80 px square.
            float density = parent.getResources().getDisplayMetrics().density;
            view = new LinearLayout(parent.getContext());
            view.setOrientation(LinearLayout.HORIZONTAL);
            view.setGravity(Gravity.CENTER_VERTICAL);
            int padding = (int) (12 * density);
            view.setPadding(padding, padding, padding, padding);
            avatar = new ImageView(parent.getContext());
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int size = (int) (40 * density);
            view.addView(avatar, new LinearLayout.LayoutParams(size, size));
            name = new TextView(parent.getContext());
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            name.setPadding(padding, 0, 0, 0);
            view.addView(name);
            view.setTag(this);
        }
    }
}
