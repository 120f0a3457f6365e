/*
 * Builds the public profile settings screen: a master switch, a description line, one switch for
 * each loaded forum, blog or chat room, and a block-user entry. onActivityCreated puts the screen
 * together and reads the stored master value to decide whether buildForumPreferences shows the
 * per-item switches at once. Turning the master switch on or off adds or removes those switches
 * and sends the setting through NotificationAction. Turning one item on or off goes to
 * onPreferenceChange, which finds the item from the key and sends a profile update or a chat room
 * request. forumItems and forumPreferences are shared by the builder and the handlers, so items
 * must be loaded before any change arrives.
 */
package com.syledor.tapatalkpro.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalkpro.action.NotificationAction;
import com.syledor.tapatalkpro.action.ProfileUpdateAction;
import com.syledor.tapatalkpro.data.ForumRepository;
import com.syledor.tapatalkpro.bean.ForumItem;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.chat.ChatBlockListActivity;
import com.syledor.tapatalkpro.chat.ChatRoomListBean;
import com.syledor.tapatalkpro.chat.action.ChatRoomActionTask;
import com.syledor.tapatalkpro.view.CustomSwitchPreference;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listens for changes on every per-item switch and for clicks on the block-user entry; the master
 * switch has its own anonymous listener.
 */
public final class PublicProfileSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Per-item switches stay in this list even while off screen, so the master switch can add or
     * remove them without rebuilding.
     */
    List<CustomSwitchPreference> forumPreferences = new ArrayList<>();
    PreferenceScreen preferenceScreen;
    private Activity activity;
    /**
     * Read only by buildForumPreferences; onActivityCreated sets it from the stored master value
     * before that call and back to true after it.
     */
    private boolean publicProfileEnabled = true;
    private PreferenceCategory blockUserCategory;


    public static PublicProfileSettingsFragment newInstance() {
        return new PublicProfileSettingsFragment();
    }

    /**
     * Joins the two ids and the visibility word with pipes, e.g. id 42, "0" and true give
     * "42|0|public".
     */
    private static String buildAccountKey(String str, String str2, boolean publicProfileEnabled) {
        return str + "|" + str2 + "|" + (publicProfileEnabled ? "public" : "private");
    }

    /**
     * Sends one visibility change as the "account" parameter of a ProfileUpdateAction; both
     * branches use "0" as the second key part.
     */
    private void updateVisibility(Object forumsOrChatRoom, boolean isPublic) {
        String accountKey = null;
        if (forumsOrChatRoom instanceof TapatalkForum) {
            accountKey = buildAccountKey(String.valueOf(((TapatalkForum) forumsOrChatRoom).getId()), "0", isPublic);
        } else if (forumsOrChatRoom instanceof InterestTag) {
            accountKey = buildAccountKey(String.valueOf(((InterestTag) forumsOrChatRoom).getId()), "0", isPublic);
        }
        ProfileUpdateAction action = new ProfileUpdateAction(activity);
        HashMap<String, String> params = new HashMap<>();
        params.put("account", accountKey);
        action.update(params, null);

    }

    /**
     * Filled from ForumRepository in onActivityCreated; onPreferenceChange searches it to turn a
     * switch key back into its item.
     */
    private List<ForumItem> forumItems = new ArrayList<>();

    /**
     * Creates one switch per item without touching the screen; the key holds the item kind and id
     * so onPreferenceChange can find the item again. Items that are neither TapatalkForum nor
     * ChatRoomListBean get an empty key and title.
     */
    private void buildForumPreferences() {
        for (ForumItem forumItem : forumItems) {
            CustomSwitchPreference customSwitchPreference = new CustomSwitchPreference(activity);
            String key = "";
            String title = "";
            boolean isPrivate = false;
            if (forumItem instanceof TapatalkForum) {
                TapatalkForum tfItem = ((TapatalkForum) forumItem);
                key = String.valueOf(tfItem.getId());
                title = tfItem.getName();
                isPrivate = tfItem.isHide();
                // Site type 3 gets the blogs prefix and any other type the forum prefix, e.g.
                // forum id 42 becomes "setting_public_profile_forum42".
                if (tfItem.getSiteType() == 3) {
                    key = "setting_public_profile_blogs" + key;
                } else {
                    key = "setting_public_profile_forum" + key;
                }
            } else if (forumItem instanceof ChatRoomListBean) {
                ChatRoomListBean roomItem = ((ChatRoomListBean) forumItem);
                key = "SETTING_PUBLIC_PROFILE_CHATROOM" + roomItem.getRoomId();
                title = roomItem.getRoomName();
                isPrivate = roomItem.isprivate() != 0;
            }
            customSwitchPreference.setKey(key);
            customSwitchPreference.setTitle(title);
            // Hidden or private items default to off; a default only applies while nothing is
            // stored under the key.
            if (isPrivate) {
                customSwitchPreference.setDefaultValue(false);
            } else {
                customSwitchPreference.setDefaultValue(true);
            }
            customSwitchPreference.setOnPreferenceChangeListener(this);
            forumPreferences.add(customSwitchPreference);
        }
        // When the master switch was off, the switches wait in forumPreferences until it is turned
        // on.
        if (publicProfileEnabled) {
            addForumPreferences();
        }
    }

    void addForumPreferences() {
        for (CustomSwitchPreference f : forumPreferences) {
            preferenceScreen.addPreference(f);
        }
    }

    /**
     * Sends the master state as 1 or 0; the local value is stored by the switch itself when its
     * listener returns true.
     */
    public void savePublicProfileEnabled(boolean enabled) {
        new NotificationAction(activity).updateSetting("public_profile_enabled", enabled ? 1 : 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners and actions use this cached activity; if no activity is attached, nothing is
        // built.
        activity = getActivity();
        if (activity != null) {
            preferenceScreen = getPreferenceManager().createPreferenceScreen(activity);
            setPreferenceScreen(preferenceScreen);
            SwitchPreference publicProfile = new SwitchPreference(activity);
            publicProfile.setTitle(activity.getString(R.string.setting_public_profile));

            // The default of true means a first run starts public, and the switch's default value
            // follows the stored value under the same key.
            boolean enabled = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("public_profile_enabled", true);
            publicProfile.setKey("public_profile_enabled");

            if (enabled) {
                publicProfile.setDefaultValue(true);
                publicProfileEnabled = true;
            } else {
                publicProfile.setDefaultValue(false);
                publicProfileEnabled = false;
            }

            publicProfile.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // On sends the state and puts every per-item switch back on screen; off sends
                    // the state and takes them all off. Returning true lets the new value be
                    // stored.
                    if ((Boolean) newValue) {
                        addForumPreferences();
                        savePublicProfileEnabled(true);
                    } else {
                        savePublicProfileEnabled(false);
                        for (CustomSwitchPreference f : forumPreferences) {
                            preferenceScreen.removePreference(f);
                        }
                    }
                    return true;
                }
            });
            preferenceScreen.addPreference(publicProfile);
            // add description
            Preference description = new Preference(activity);
            description.setSummary(activity.getString(R.string.setting_public_profile_description));
            description.setOnPreferenceClickListener(null);
            preferenceScreen.addPreference(description);

            forumItems.clear();
            forumItems = ForumRepository.loadForums(activity);

            buildForumPreferences();

            // add block user settings
            if (blockUserCategory == null) {
                blockUserCategory = new PreferenceCategory(activity);
                blockUserCategory.setTitle(activity.getString(R.string.social_setting_title_block_user));
                preferenceScreen.addPreference(blockUserCategory);

                Preference itemClickBlockUser = new Preference(activity);
                itemClickBlockUser.setTitle(activity.getString(R.string.blocked_list_users));
                itemClickBlockUser.setKey("item_click_block_user");
                itemClickBlockUser.setOnPreferenceClickListener(this);
                blockUserCategory.addPreference(itemClickBlockUser);
            }
            // set default true
            publicProfileEnabled = true;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        if (key.contains("setting_public_profile_forum")) {
            boolean enabled = (Boolean) newValue;
            TapatalkForum tapatalkForum = null;
            for (ForumItem forumItem : forumItems) {
                if (forumItem instanceof TapatalkForum) {
                    TapatalkForum temp = ((TapatalkForum) forumItem);
                    // The forum and blog prefixes are both 28 characters long, so
                    // "setting_public_profile_forum42" gives "42". The site type check keeps a
                    // blog with the same id from matching here.
                    if (temp.getSiteType() == 3 || (!String.valueOf(temp.getId()).equals(key.substring(28)))) {
                        continue;
                    }
                    tapatalkForum = temp;
                    break;
                }
            }
            if (tapatalkForum != null) updateVisibility(tapatalkForum, enabled);
        } else if (key.contains("setting_public_profile_blogs")) {
            boolean enabled = (Boolean) newValue;
            TapatalkForum tapatalkForum = null;
            for (ForumItem forumItem : forumItems) {
                if (forumItem instanceof TapatalkForum) {
                    TapatalkForum temp = ((TapatalkForum) forumItem);
                    if (temp.getSiteType() != 3 || (!String.valueOf(temp.getId()).equals(key.substring(28)))) {
                        continue;
                    }
                    tapatalkForum = temp;
                    break;
                }
            }
            if (tapatalkForum != null) updateVisibility(tapatalkForum, enabled);
        } else if (key.contains("SETTING_PUBLIC_PROFILE_CHATROOM")) {
            boolean enabled = (Boolean) newValue;
            ChatRoomListBean roomItem = null;
            for (ForumItem forumItem : forumItems) {
                if (forumItem instanceof ChatRoomListBean) {
                    ChatRoomListBean temp = ((ChatRoomListBean) forumItem);
                    // The chat room prefix is 31 characters long, so substring(31) leaves only the
                    // room id.
                    if (!String.valueOf(temp.getRoomId()).equals(key.substring(31))) continue;
                    roomItem = temp;
                    break;
                }
            }
            if (roomItem != null) {
                String roomId = roomItem.getRoomId();
                // On sends request code 10 and off sends 9, both with 0 as the last argument.
                new ChatRoomActionTask(activity).send(ForumRequestBuilder.build(activity, roomId, (enabled) ? 10 : 9, Integer.valueOf(0)), null);

            }
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final String key = preference.getKey();
        // Only the block-user entry opens a screen; returning false leaves the click to the
        // default handling.
        if ("item_click_block_user".equals(key)) {
            startActivity(new Intent(activity, ChatBlockListActivity.class));
        }
        return false;
    }
}
