/*
 * Listens for "quote_auto_follow" broadcasts and follows the quoted user through
 * FollowActionHelper when the user's auto-follow-on-quote preference is on and follow is not
 * hidden. After a successful follow it marks the cached follow profile as following and redraws
 * the owner's adapter. ThreadFragment registers it in onActivityCreated and unregisters it in
 * onDestroy. The owner's activity, adapter and threadData are read at receive time, so they must
 * still be set when a broadcast arrives.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.syledor.tapatalkpro.action.follow.ActionCallback;
import com.syledor.tapatalkpro.action.follow.FollowActionHelper;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.settings.ThemeSettings;

final class QuoteAutoFollowReceiver extends BroadcastReceiver {
    final ThreadFragment owner;

    private QuoteAutoFollowReceiver(ThreadFragment fragment) {
        super();
        this.owner = fragment;
    }

    /**
     * The byte argument is ignored; this package-level constructor only forwards to the private
     * one.
     */
    QuoteAutoFollowReceiver(ThreadFragment fragment, byte unused) {
        this(fragment);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            if(intent == null || intent.getAction() == null) {
                return;
            }
            if(!"quote_auto_follow".equals(intent.getAction())) {
                return;
            }
            String userId = intent.getStringExtra("broadcast_userid");
            String name = intent.getStringExtra("broadcast_username");

            FragmentActivity activity = owner.getActivity();
            if(activity == null) {
                return;
            }
            // The preference defaults to true, so auto-follow stays on unless the user turned it
            // off.
            boolean isAutoFollow = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("social_setting_auto_follow_when_quoted_posts", true) && !ThemeSettings.isFollowHidden(activity);
            if(!isAutoFollow) {
                return;
            }
            if(ThemeSettings.isFollowHidden(this.owner.threadData.activity)) {
                return;
            }
            // Only a user who already has an entry in the adapter's follow-profile map, and is not
            // yet followed, is followed; any other user is skipped.
            final ProfilesCheckFollowBean bean = owner.adapter.getFollowProfiles().get(userId);
            if(bean == null) {
                return;
            }
            if(bean.isIs_following()) {
                return;
            }
            // The callback changes the same bean object held in the map, so the entry shows the
            // new state without another lookup.
            FollowActionHelper.followUser(activity, owner.threadData.forumStatus, userId, bean.getDisplay_name(), bean.getTarget_au_id(), bean.isTid(), new ActionCallback() {
                @Override
                public void onSuccess() {
                    bean.setIs_following(true);
                    owner.adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            // Any exception raised while handling, such as a null adapter or threadData, is
            // printed and dropped here instead of leaving onReceive.
            e.printStackTrace();
        }
    }
}
