/*
 * Sets the footer text under one page of a thread. A thread with exactly one post gets a
 * first-to-reply prompt, the last page gets an end marker, and other pages get the number of posts
 * still after them. In dark theme the text color is changed once at construction.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.TopicController;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalksdnmcharge.activity.R;

public final class ThreadFooterViewHolder extends RecyclerView.ViewHolder {

	private TextView textView;

	private Context context;

	public ThreadFooterViewHolder(View itemView) {
		super(itemView);
		this.context = itemView.getContext();
		textView = (TextView) itemView.findViewById(R.id.text);
		if (!ThemeSettings.isLightTheme(context)) {
			textView.setTextColor(ActivityCompat.getColor(context, R.color.dark_page_color));
		}
	}

	public void bind(TopicController controller, int position) {
		if (controller.getTotal_post_num() == 1) {
			textView.setText(context.getResources().getString(R.string.thread_first_to_reply));
		} else if (controller.getPageNum() > 1) {
			if (position == controller.getPageNum() - 1) {
				textView.setText(context.getResources().getString(R.string.thread_end));
			} else {
				// Remaining posts after this page: with 95 posts, 20 per page and position 1, that
				// is 95 - 2*20 = 55.
				textView.setText(String.format(context.getResources().getString(R.string.thread_more_post),
						controller.getTotal_post_num() - (position + 1) * controller.getCountPerPage()));
			}
		} else {
			// With one page only position 0 gets text; any other position keeps whatever text the
			// view already held.
			if (position == controller.getPageNum() - 1) {
				textView.setText(context.getResources().getString(R.string.thread_end));
			}
		}
	}
}
