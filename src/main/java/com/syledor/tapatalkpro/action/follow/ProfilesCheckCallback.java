package com.syledor.tapatalkpro.action.follow;

import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;

import java.util.List;

/**
 * Receives the follow state of the users asked about by FollowStatusRequest, on the main thread:
 * one bean per user the service knows, or null when the request failed.
 */
public abstract class ProfilesCheckCallback {
    public abstract void onProfilesLoaded(List<ProfilesCheckFollowBean> profilesList);
}
