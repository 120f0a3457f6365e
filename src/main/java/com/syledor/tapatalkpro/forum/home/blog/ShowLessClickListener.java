/*
 * Asks for confirmation before hiding the trending blogs row. Tapping the row's more icon shows a
 * dialog titled with the show-less string; yes runs ShowLessConfirmListener and cancel runs
 * ShowLessCancelListener, both reaching the adapter and row position through this listener.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.syledor.tapatalksdnmcharge.activity.R;

final class ShowLessClickListener implements View.OnClickListener {
    final BlogListAdapter adapter;
    final int position;

    ShowLessClickListener(BlogListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(adapter.context);
        dialog.setTitle(R.string.showless);
        dialog.setPositiveButton(R.string.yes, new ShowLessConfirmListener(this));
        dialog.setNegativeButton(R.string.cancel, new ShowLessCancelListener(this));
        dialog.create().show();
    }
}
