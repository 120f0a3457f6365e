/*
 * Builds a row of breadcrumb labels from a list of strings, drawn in reverse order so the last
 * list element comes first with a home icon and element 0 comes last in a gray color. The row
 * background is picked by theme once in the constructor, while text colors and icons are picked
 * per label on each rebuild. A tap on a label reports that label's list index, but only when the
 * callback passed in also implements BreadcrumbClickListener.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;

public final class BreadcrumbViewHolder extends RecyclerView.ViewHolder {

	private LinearLayout breadcrumbList;

	private LayoutInflater inflater;

	private Context context;

	ThreadCallback listener;

	public BreadcrumbViewHolder(View itemView, ThreadCallback listener) {
		super(itemView);
		this.context = itemView.getContext();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemView.setBackgroundResource(ThemeSettings.isLightTheme(context) ? R.color.gray_f4f4 : R.color.dark_bg_color);
		breadcrumbList = (LinearLayout) itemView.findViewById(R.id.breadcrumb_list);
		this.listener = listener;
	}

	public void setBreadcrumbs(ArrayList<String> breadcrumbs) {
		// Views are rebuilt on every call, so a new list of any length replaces the shown path.
		// An empty list clears everything.
		if (breadcrumbList.getChildCount() != 0 || breadcrumbs.size() != 0) {
			breadcrumbList.removeAllViews();
			for (int i = 0; i < breadcrumbs.size(); i++) {
				View navigation;
				if (i == 0) {
					navigation = inflater.inflate(R.layout.thread_breadcrumb_forum_detail, breadcrumbList, false);
				} else {
					navigation = inflater.inflate(R.layout.thread_breadcrumb_detail, breadcrumbList, false);
				}
				final TextView forumDescribe = (TextView) navigation.findViewById(R.id.forum_describe);
				// Reversed lookup: with 3 crumbs, view 0 shows element 2 and view 2 shows element
				// 0.
				forumDescribe.setText(breadcrumbs.get(breadcrumbs.size()-i-1));
				// Every label but the last drawn one, list element 0, gets the normal text color;
				// that last one is grayed.
				if (i != breadcrumbs.size() - 1) {
					forumDescribe.setTextColor(ThemeSettings.isLightTheme(context) ? context.getResources().getColor(R.color.text_black) : context.getResources().getColor(R.color.all_white));
				} else {
					forumDescribe.setTextColor(ThemeSettings.isLightTheme(context) ? context.getResources().getColor(R.color.text_gray_a8) : context.getResources().getColor(R.color.text_gray_88));
				}
				ImageView navigationImage = (ImageView) navigation.findViewById(R.id.navigation_image);
				if (i == 0) {
					navigationImage.setImageResource(ThemeSettings.isLightTheme(context) ? R.drawable.bc_home : R.drawable.bc_home_dark);
				} else {
					navigationImage.setImageResource(ThemeSettings.isLightTheme(context) ? R.drawable.bc_arrow : R.drawable.bc_arrow_dark);
				}
				// Equals the index used for the text above, so a tap reports the list index of the
				// label the user sees.
				final int position = breadcrumbs.size()-i-1;
				// Callbacks without this capability leave the labels without a click handler.
				if (listener instanceof BreadcrumbClickListener) {
					forumDescribe.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((BreadcrumbClickListener) listener).onBreadcrumbClick(position);
						}
					});
				}
				breadcrumbList.addView(navigation);
			}
		}
	}
}
