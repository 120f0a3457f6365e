/*
 * Builds a forumId-fuid list from a list of users, sends it through
 * FollowStatusRequest.checkFollow, and merges the returned follow and profile data onto the
 * matching UserBeans. checkFollowStatus leaves the merge to FollowStatusCallback and reports
 * through onComplete, or through onSkipped when no user has an id. refreshFollowStatus merges here
 * with mergeFollowStatus and reports every outcome through onProgress. Both hand the callback a
 * fresh ArrayList, while the caller's UserBeans are updated in place.
 */
package com.syledor.tapatalkpro.util;

import android.content.Context;

import com.syledor.tapatalkpro.action.follow.FollowStatusRequest;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.action.follow.ProfilesCheckCallback;
import com.syledor.tapatalkpro.bean.UserBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class FollowStatusHelper {

    private Context context;
    private ForumStatus forumStatus;

    public FollowStatusHelper(Context context, ForumStatus forumStatus) {
        this.context = context;
        this.forumStatus = forumStatus;
    }

    /**
     * Joins forumId-fuid pairs with commas, skipping entries that are not UserBeans or have fuid
     * 0. For example, forum 12 with fuids 5, 0 and 9 gives "12-5,12-9"; a list with no usable user
     * gives "".
     */
    private String buildUserIdsParam( ArrayList userList) {
        String userIdParam="";
        for (int i = 0;i < userList.size();++i) {
            if (userList.get(i) instanceof UserBean) {
                UserBean user = (UserBean)userList.get(i);
                if (user.getFuid() != 0) {
                    if (userIdParam.length() == 0) {
                        userIdParam = userIdParam + forumStatus.getForumId() + "-" + user.getFuid();
                    } else {
                        userIdParam = userIdParam + "," + forumStatus.getForumId() + "-" + user.getFuid();
                    }
                }
            }
        }
        return userIdParam;
    }

    /**
     * Does the same merge as FollowStatusCallback, with these differences: the display name fills
     * both name fields, and VIP becomes a flag that is true for any status other than "0",
     * including null.
     */
    private static List<UserBean> mergeFollowStatus(List<ProfilesCheckFollowBean> profilesList, List<UserBean> paramUserList) {
        Map<String,UserBean> userMap = new HashMap<String,UserBean>();
        for(int i=0;i<paramUserList.size();++i){
            if(paramUserList.get(i) instanceof UserBean){
                UserBean user =( UserBean)paramUserList.get(i);
                userMap.put(String.valueOf(user.getFuid()), user);
            }
        }
        if (profilesList != null) {
            for (int j=0;j<profilesList.size();++j) {
                ProfilesCheckFollowBean profileBean =  profilesList.get(j);
                if (userMap.containsKey(profileBean.getUid()) ) {
                    UserBean user = userMap.get(profileBean.getUid());
                    user.setIsFollowing(profileBean.isIs_following());
                    try {
                        // parseInt throws on null or non-numeric text; the catch keeps the old
                        // auid and moves on to the remaining fields.
                        user.setAuid(Integer.parseInt(profileBean.getTarget_au_id()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    user.setIsTapaUser(profileBean.isTid());
                    user.setForumUserDisplayName(profileBean.getDisplay_name());
                    user.setTapaUsername(profileBean.getDisplay_name());
                    user.setForumProfileEnable(profileBean.isForumProfileEnable());
                    if(!"0".equals(profileBean.getVipStatus())){
                        user.setIsVip(true);
                    }else{
                        user.setIsVip(false);
                    }
                }
            }

        }
        // Result order comes from the HashMap keys, and users sharing an fuid appear only once.
        Iterator<String> iterator=userMap.keySet().iterator();
        ArrayList<UserBean> userList=new ArrayList<UserBean>();
        while(iterator.hasNext()){
            userList.add(userMap.get(iterator.next()));
        }
        return userList;
    }

    public final void checkFollowStatus(final List<UserBean> paramUserList, final UserListCallback callback) {
        final ArrayList<UserBean> userList = new ArrayList<>();
        String userIdParam = buildUserIdsParam((ArrayList)paramUserList);
        // An empty parameter means no user has a nonzero fuid, so no request is sent.
        if (StringUtils.isEmpty((CharSequence) userIdParam)) {
            // onSkipped receives the caller's own list, not the empty userList.
            callback.onSkipped(paramUserList);
        } else {
            // FollowStatusCallback fills userList and calls onComplete only if the context is
            // still reachable when the results arrive.
            new FollowStatusRequest(context).checkFollow(userIdParam, false, new FollowStatusCallback(context, this, paramUserList, userList, callback));
        }
    }

    public final void refreshFollowStatus(final List<UserBean> paramUserList, final UserListCallback callback) {
        final List<UserBean> userList =new ArrayList<>();
        String userIdParam = buildUserIdsParam((ArrayList)paramUserList);
        if (StringUtils.isEmpty((CharSequence) userIdParam)) {
            // Unlike checkFollowStatus, the no-id case here reports a copy of the input through
            // onProgress.
            for (int i=0;i<paramUserList.size();++i) {
                userList.add(paramUserList.get(i));
            }
            callback.onProgress(userList);
        } else {
            new FollowStatusRequest(context).checkFollow(userIdParam,false, new ProfilesCheckCallback() {
                @Override
                public void onProfilesLoaded(List<ProfilesCheckFollowBean> profilesList) {
                    // For null results the input users are copied unmerged.
                    if (profilesList != null) {
                        List<UserBean> tempList = mergeFollowStatus(profilesList, paramUserList);
                        for (int i=0;i < tempList.size();++i) {
                            userList.add(tempList.get(i));
                        }
                    } else {
                        for (int i=0;i < paramUserList.size();++i) {
                            userList.add(paramUserList.get(i));
                        }
                    }
                    // This callback runs without checking whether the context is still reachable.
                    callback.onProgress(userList);
                }
            });
        }
    }
}
