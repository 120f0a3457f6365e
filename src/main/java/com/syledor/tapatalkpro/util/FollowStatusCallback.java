/*
 * Receives follow-status results for a list of users. Each result is copied onto the UserBean with
 * the same forum user id, and the users are appended to a caller-supplied list that goes to
 * onComplete. If the context has been collected, nothing is added and no callback runs. If the
 * results are null, the source users are appended unchanged.
 */
package com.syledor.tapatalkpro.util;

import android.content.Context;

import com.syledor.tapatalkpro.action.follow.ProfilesCheckCallback;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.bean.UserBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class FollowStatusCallback extends ProfilesCheckCallback {
    
	/**
	 * Held weakly so a pending request does not keep the context alive; a cleared reference makes
	 * onProfilesLoaded return without doing anything.
	 */
	private WeakReference<Context> contextRef;
	private FollowStatusHelper owner;
	private List<UserBean> resultList;
	private UserListCallback callback;
	private List<UserBean> sourceList;

    public FollowStatusCallback(Context context, FollowStatusHelper owner,List<UserBean> sourceList, List<UserBean> resultList, UserListCallback callback) {
        contextRef = new WeakReference<>(context);
        this.owner = owner;
        this.resultList = resultList;
        this.callback = callback;
		this.sourceList = sourceList;
    }

    @Override
    public final void onProfilesLoaded(List<ProfilesCheckFollowBean> profilesList) {
        List<UserBean> list = resultList;
        if (!(contextRef == null || contextRef.get() == null)) {
            if (profilesList != null) {
				// Keys are fuid as text, matching the uid strings in the results; users who share
				// an fuid collapse to the last one in sourceList.
				Map<String,UserBean> userMap=new HashMap<String,UserBean>();
				for(int i=0;i<sourceList.size();i++){
					if(sourceList.get(i) instanceof UserBean){
						UserBean user=(UserBean)sourceList.get(i);
						userMap.put(String.valueOf(user.getFuid()), user);
					}
				}
				for(int i=0;i<profilesList.size();i++){
					ProfilesCheckFollowBean profileBean=profilesList.get(i);
					if(userMap.containsKey(profileBean.getUid())){
						UserBean user=userMap.get(profileBean.getUid());
						user.setIsFollowing(profileBean.isIs_following());
						user.setAuid(StringUtils.toInt(profileBean.getTarget_au_id()));
						user.setIsTapaUser(profileBean.isTid());
						user.setVipStatus(StringUtils.toInt(profileBean.getVipStatus()));
						user.setForumProfileEnable(profileBean.isForumProfileEnable());
						user.setTapaUsername(profileBean.getDisplay_name());
					}
				}
				// Output order follows the HashMap, not sourceList, and users with an equal fuid
				// appear only once.
				Iterator<String> iterator=userMap.keySet().iterator();
				ArrayList<UserBean> userList=new ArrayList<UserBean>();
				while(iterator.hasNext()){
					userList.add(userMap.get(iterator.next()));
				}
				
				for(int i=0;i<userList.size();i++){
					list.add(userList.get(i));
    	        }
				
            }else{
            	// With null results every source entry is passed through as given, duplicates
            	// included.
            	for(int i=0;i<sourceList.size();i++){
					list.add(sourceList.get(i));
            	}
            }
            // The callback is optional; without it the result list is still filled.
            if (callback != null) {
                callback.onComplete(list);
            }
        }
    }
}
