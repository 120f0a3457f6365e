/*
 * Bound to the main looper, so the avatar uploader can post its result from any thread and views
 * are changed only on the UI thread. Only messages whose what is 1298 are handled, and none once
 * the activity is finishing. On success, a non-empty URL is stored in the fragment and the loaded
 * user, the header avatar is reloaded with a theme-matched placeholder, and the list's avatar
 * holder is refreshed. On failure, the reason in obj, or a stock text, is toasted.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;
import com.syledor.tools.avatar.AvatarUploader;

/**
 * The profile screen's main-thread messages. 1298 is the end of an avatar upload (arg1
 * AvatarUploader.RESULT_OK with the new avatar's URL in obj, else the forum's reason): the new
 * avatar replaces the old one in the header.
 */
public class ProfileHandler extends Handler {
    public static final int AVATAR_UPLOADED = 1298;

    private final ProfilesActivity activity;
    private final ProfileFragment fragment;

    public ProfileHandler(ProfilesActivity activity, ProfileFragment fragment) {
        // Binding to the main looper rather than the creating thread's looper is what lets
        // background threads post here.
        super(Looper.getMainLooper());
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != AVATAR_UPLOADED || activity == null || activity.isFinishing()) {
            return;
        }
        if (msg.arg1 == AvatarUploader.RESULT_OK) {
            String url = msg.obj == null ? "" : msg.obj.toString();
            // An empty URL on success keeps the old iconUrl, so the reload below shows the
            // previous avatar while the toast still reports success.
            if (url.length() > 0) {
                fragment.iconUrl = url;
                if (fragment.profileLoader != null && fragment.profileLoader.user != null) {
                    fragment.profileLoader.user.setIconUrl(url);
                }
            }
            if (fragment.avatarView != null) {
                ImageUtil.loadImageWithPlaceholder(activity, fragment.iconUrl, fragment.avatarView,
                        ThemeSettings.isLightTheme(activity) ? R.drawable.default_avatar : R.drawable.default_avatar_dark);
            }
            // This needs the list already built and imageTask set; otherwise only the avatarView
            // above changes.
            if (fragment.profileAdapter != null && fragment.profileAdapter.headHolder != null
                    && fragment.profileAdapter.headHolder.avatarHolder != null && fragment.imageTask != null) {
                fragment.profileAdapter.headHolder.avatarHolder.setAvatar(fragment.imageTask);
                // The list rebinds so its header shows the avatar just set on the holder.
                fragment.profileAdapter.notifyDataSetChanged();
            }
            Toast.makeText(activity, R.string.avatar_upload_success, Toast.LENGTH_SHORT).show();
        } else {
            // obj may carry the forum's reason; a null or empty reason falls back to
            // avatar_upload_failed.
            String reason = msg.obj == null ? "" : msg.obj.toString();
            Toast.makeText(activity, reason.length() > 0 ? reason : activity.getString(R.string.avatar_upload_failed),
                    Toast.LENGTH_LONG).show();
        }
    }
}
