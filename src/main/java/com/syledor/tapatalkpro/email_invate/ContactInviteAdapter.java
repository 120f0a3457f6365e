/*
 * Shows contacts in two sections, each headed by a label string, and records which contacts the
 * user has selected. The data list lives in BaseFeedAdapter and mixes the section label strings
 * with UserBean contacts. getItemViewType turns each item into a view type, and onCreateViewHolder
 * and onBindViewHolder use it to build title or contact rows, handing any other type to the base
 * class. Selections are kept in two lists, one for Tapatalk users and one for everyone else, and
 * each contact row's follow button reflects membership in the matching list.
 */
package com.syledor.tapatalkpro.email_invate;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.directory.feed.BaseFeedAdapter;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;

import java.util.ArrayList;

public final class ContactInviteAdapter extends BaseFeedAdapter {

    /**
     * Marker items in the data list for the section headers. They are matched by equals, and
     * onBindViewHolder replaces them with the localized title.
     */
    public static String onTapatalkLabel = "on_tapatalk";
    public static String notOnTapatalkLabel = "not_on_tapatalk";

    private ArrayList<UserBean> selectedTapatalkUsers = new ArrayList<>();
    private ArrayList<UserBean> selectedOtherUsers = new ArrayList<>();
    private LayoutInflater inflater;
    private Activity activity;

    public ContactInviteAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
        inflater = activity.getLayoutInflater();
    }

    /**
     * Toggles the contact at this position in or out of the selection list for its kind, with
     * membership decided by UserBean.equals. It then rebinds all rows so the follow buttons
     * update. A null item is ignored.
     */
    void toggleSelection(int position) {
        UserBean user = (UserBean) getItem(position);
        if (user != null) {
            if (user.isTapaUser()) {
                if (getSelectedTapatalkUsers().contains(user)) {
                    getSelectedTapatalkUsers().remove(user);
                } else {
                    getSelectedTapatalkUsers().add(user);
                }
            } else if (getSelectedOtherUsers().contains(user)) {
                getSelectedOtherUsers().remove(user);
            } else {
                getSelectedOtherUsers().add(user);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public final Object getItem(int position) {
        return getDataList().get(position);
    }

    /**
     * Created on first use if null, so callers always get a list.
     */
    public final ArrayList<UserBean> getSelectedTapatalkUsers() {
        if (selectedTapatalkUsers == null)
            selectedTapatalkUsers = new ArrayList<UserBean>();
        return selectedTapatalkUsers;
    }

    /**
     * Copies the given elements into the existing selection list rather than keeping the caller's
     * list, so clearing the selection later leaves the source list intact.
     */
    public final void setSelectedTapatalkUsers(ArrayList<UserBean> selectedTapatalkUserList) {
        this.getSelectedTapatalkUsers().clear();
        this.getSelectedTapatalkUsers().addAll(selectedTapatalkUserList);
    }

    public final ArrayList<UserBean> getSelectedOtherUsers() {
        if (selectedOtherUsers == null)
            selectedOtherUsers = new ArrayList<UserBean>();
        return selectedOtherUsers;
    }

    public final void setSelectedOtherUsers(ArrayList<UserBean> selectedOtherUserList) {
        this.getSelectedOtherUsers().clear();
        this.getSelectedOtherUsers().addAll(selectedOtherUserList);
    }

    /**
     * Labels give type 0. Tapatalk users give 1, or 3 when already followed, and other contacts
     * give 2. Any other item, including an unknown string, falls back to the base class type.
     */
    @Override
    public final int getItemViewType(int position) {
        if (getItem(position) instanceof String) {
            if (notOnTapatalkLabel.equals(getItem(position)) || onTapatalkLabel.equals(getItem(position))) {
                return 0;
            }
        } else if (getItem(position) instanceof UserBean){
            UserBean user = (UserBean) getItem(position);
            return user.isTapaUser() ? (user.isFollowing() ? 3 : 1) : 2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        int viewType = getItemViewType(position);

        if (viewType == 0) {
            ContactTitleViewHolder titleHolder = (ContactTitleViewHolder) viewholder;
            String title = (String) getItem(position);
            if (notOnTapatalkLabel.equals(title)) {
                titleHolder.titleText.setText(activity.getString(R.string.not_on_tapatalk));
            } else {
                titleHolder.titleText.setText(activity.getString(R.string.on_tapatalk));
            }
        } else if (viewType == 1 || viewType == 2 || viewType == 3) {
            ContactViewHolder userHolder = (ContactViewHolder) viewholder;
            UserBean user = (UserBean) getItem(position);
            ImageUtil.loadImageWithPlaceholder(activity, user.getTapaAvatarUrl(), userHolder.avatarView, ThemeUtils.selectByTheme(activity, R.drawable.default_avatar, R.drawable.default_avatar_dark));
            userHolder.nameText.setText(user.getUserName());
            userHolder.emailText.setText(user.getEmail());
            // Only unfollowed Tapatalk users and non-Tapatalk contacts have their follow button
            // set from the selection lists; the button of already-followed users (type 3) is not
            // touched here.
            if (user.isTapaUser()) {
                if (!user.isFollowing()) {
                    userHolder.followButton.setFollow(getSelectedTapatalkUsers().contains(user));
                }
            } else {
                userHolder.followButton.setFollow(getSelectedOtherUsers().contains(user));
            }
        }
        // The base class binding runs after this for every type, including the types it creates
        // itself.
        super.onBindViewHolder(viewholder, position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 1 to 3 share one contact layout, and the holder receives the type. Types 0 to 3
        // are built here and every other type by the base class.
        if (viewType == 0) {
            return new ContactTitleViewHolder(this, inflater.inflate(R.layout.people_online_title, parent, false));
        } else if (viewType == 1 || viewType == 2 || viewType == 3) {
            return new ContactViewHolder(inflater.inflate(R.layout.layout_person_item, parent, false), viewType, this);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

}
