/*
 * Cancel handler for the report dialog: hides the soft keyboard tied to the reason field, then
 * dismisses the dialog.
 */
package com.syledor.tapatalkpro.bean;

import android.content.DialogInterface;
import android.widget.EditText;

import com.syledor.tapatalkpro.forum.thread.ThreadFragment2;
import com.syledor.tapatalkpro.util.tk.KeyboardUtil;

final class ReportCancelListener implements DialogInterface.OnClickListener {
    final PostData postData;
    final ThreadFragment2 fragment;
    final EditText reasonInput;

    ReportCancelListener(PostData postData, ThreadFragment2 fragment, EditText reasonInput) {
        this.postData = postData;
        this.fragment = fragment;
        this.reasonInput = reasonInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any exception from hiding the keyboard or dismissing is swallowed, and one thrown by the
        // keyboard step also skips the dismiss.
        try {
            KeyboardUtil.hideKeyboard(this.fragment.activity, this.reasonInput);
            dialog.dismiss();
        } catch (Exception e) {
        }
    }
}
