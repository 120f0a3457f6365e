package com.syledor.tapatalkpro.bean;

import android.widget.Toast;

import com.syledor.tapatalkpro.forum.thread.ThreadAdapter;
import com.syledor.tapatalkpro.forum.thread.ThreadFragment2;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.net.forum.EngineListener;

import java.util.HashMap;

/**
 * Flips the post's approval flag once the server grants an approve or unapprove request. It then
 * shows the matching message and redraws the list. A failed or refused request shows why and
 * changes nothing.
 */
final class PostApproveCallback implements EngineListener {
    final PostData postData;
    final ThreadFragment2 fragment;
    final ThreadAdapter adapter;

    PostApproveCallback(PostData postData, ThreadFragment2 fragment, ThreadAdapter adapter) {
        this.postData = postData;
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public final void onResponse(EngineResponse response) {
        this.fragment.hideProgress();
        if (!response.isSuccess() || response.getResponse() instanceof HashMap
                && Boolean.FALSE.equals(((HashMap) response.getResponse()).get("result"))) {
            Toast.makeText(this.fragment.activity, EngineResponse.defaultErrorMsg(this.fragment.activity, "m_approve_post", null, response.getErrorMessage()), Toast.LENGTH_LONG).show();
            return;
        }
        // The branch is picked from the flag before the flip, so the message describes the new
        // state.
        if (this.postData.isApprove) {
            this.postData.isApprove = false;
            Toast.makeText(this.fragment.activity, this.fragment.activity.getString(R.string.post_unapprove_successful_msg), Toast.LENGTH_LONG).show();
        } else {
            this.postData.isApprove = true;
            Toast.makeText(this.fragment.activity, this.fragment.activity.getString(R.string.post_approve_successful_msg), Toast.LENGTH_LONG).show();
        }
        this.adapter.notifyDataSetChanged();
    }
}
