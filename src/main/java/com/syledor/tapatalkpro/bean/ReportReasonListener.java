/*
 * Sends a report_post call for the post through the engine of the post's mAdapter, then shows the
 * report-successful message at once, without waiting for the call's result.
 */
package com.syledor.tapatalkpro.bean;

import android.widget.EditText;
import android.widget.Toast;
import android.content.DialogInterface;

import com.syledor.tapatalkpro.forum.thread.ThreadPageAdapter;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;

final class ReportReasonListener implements DialogInterface.OnClickListener {
    final PostData postData;
    final EditText reasonInput;

    ReportReasonListener(PostData postData, EditText reasonInput) {
        this.postData = postData;
        this.reasonInput = reasonInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Parameters go in order: post id, then the reason text as bytes in the default charset,
        // or null when the field's text is null.
        ArrayList<Object> params = new ArrayList();
        params.add(this.postData.postId);
        if (this.reasonInput.getText() != null) {
            params.add(this.reasonInput.getText().toString().getBytes());
        } else {
            params.add(null);
        }
        ThreadPageAdapter adapter = this.postData.mAdapter;
        adapter.setLoading(false);
        adapter.engine.call("report_post", params);
        Toast.makeText(this.postData.outFragment.getActivity(), this.postData.outFragment.getActivity().getString(R.string.report_successful), Toast.LENGTH_LONG).show();
    }
}
