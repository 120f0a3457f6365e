package com.syledor.tapatalkpro.action.follow;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.net.NetworkResponse;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Asks the people service about forum members, given as "fid-uid" pairs joined by commas: for each
 * one it knows, whether the signed-in user follows them, their account id and name, VIP state and
 * follow counts.
 */
public class FollowStatusRequest {
    private final Context context;

    public FollowStatusRequest(Context context) {
        this.context = context;
    }

    /**
     * @param withCounts true also asks for each member's follower and following counts
     */
    public void checkFollow(String fidUidPairs, boolean withCounts, final ProfilesCheckCallback callback) {
        HashMap<String, String> form = new HashMap<>();
        form.put("users", fidUidPairs == null ? "" : fidUidPairs);
        form.put("counts", withCounts ? "1" : "0");
        String firstPair = fidUidPairs == null ? "" : fidUidPairs.split(",")[0];
        FollowActionHelper.addMe(form, firstPair.indexOf('-') > 0 ? firstPair.substring(0, firstPair.indexOf('-')) : null);
        request(form, callback);
    }

    void request(HashMap<String, String> form, final ProfilesCheckCallback callback) {
        ServiceRequest.send(FollowActionHelper.url(context, "profiles"), form, new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                if (callback != null) {
                    callback.onProfilesLoaded(parse(obj));
                }
            }
        });
    }

    /** The profiles of an answer, or null when the request failed or was refused. */
    static ArrayList<ProfilesCheckFollowBean> parse(Object answer) {
        NetworkResponse response = NetworkResponse.parse(answer);
        if (response == null || !response.isSuccess() || !(response.getData() instanceof JSONObject)) {
            return null;
        }
        ArrayList<ProfilesCheckFollowBean> list = new ArrayList<>();
        JSONArray profiles = ((JSONObject) response.getData()).optJSONArray("profiles");
        for (int i = 0; profiles != null && i < profiles.length(); i++) {
            JSONObject profile = profiles.optJSONObject(i);
            if (profile != null) {
                list.add(FollowActionHelper.toProfile(profile));
            }
        }
        return list;
    }
}
