/*
 * Drives a page bar with five controls: jump back, back, a page label button, forward and jump
 * forward. The constructor keeps each arrow's original icon and resolves the theme-specific
 * disabled icons and backgrounds once. updatePageState then writes the label as page/total,
 * disabling and swapping icons on the arrows that would leave the range. Every click goes through
 * onClick, which maps the view id to an action code and forwards it only if the callback
 * implements PageNavListener.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

public final class PageNavViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	private ImageView fastPrevView;

	private ImageView prevView;

	private TextView pageListText;

	private ImageView nextView;

	private ImageView fastNextView;

	private RelativeLayout pageButton;

	private int transparentBg;

	private int pageNavBg;

	private int fastBackDisable;

	private int backDisable;

	private int forwardDisable;

	private int fastForwardDisable;

	private Drawable fastPrevIcon;

	private Drawable prevIcon;

	private Drawable nextIcon;

	private Drawable fastNextIcon;

	private ThreadCallback listener;

	public PageNavViewHolder(View itemView, ThreadCallback listener) {
		super(itemView);
		this.listener = listener;
		Context context = itemView.getContext();
		fastPrevView = (ImageView) itemView.findViewById(R.id.fast_prev);
		prevView = (ImageView) itemView.findViewById(R.id.prev);
		pageListText = (TextView) itemView.findViewById(R.id.page_list);
		nextView = (ImageView) itemView.findViewById(R.id.next);
		fastNextView = (ImageView) itemView.findViewById(R.id.fast_next);
		pageButton = (RelativeLayout) itemView.findViewById(R.id.page_btn);
		// Original drawables are kept so updatePageState can restore them after an arrow was
		// switched to its disabled resource.
		fastPrevIcon = fastPrevView.getDrawable();
		prevIcon = prevView.getDrawable();
		nextIcon = nextView.getDrawable();
		fastNextIcon = fastNextView.getDrawable();

		// Theme-dependent resource ids are resolved once here and reused on every update.
		transparentBg = ThemeUtils.selectByTheme(context, R.drawable.transparent_button, R.drawable.transparent_button_dark);
		pageNavBg = ThemeSettings.isLightTheme(context) ? R.drawable.page_nv_bg : R.drawable.page_nv_bg_dark;
		fastBackDisable = ThemeUtils.selectByTheme(context, R.drawable.fast_back_disable, R.drawable.fast_back_disable_dark);
		backDisable = ThemeUtils.selectByTheme(context, R.drawable.back_disable, R.drawable.back_disable_dark);
		forwardDisable = ThemeUtils.selectByTheme(context, R.drawable.forward_disable, R.drawable.forward_disable_dark);
		fastForwardDisable = ThemeUtils.selectByTheme(context, R.drawable.fast_forward_disable, R.drawable.fast_forward_disable_dark);

		fastPrevView.setOnClickListener(this);
		prevView.setOnClickListener(this);
		pageButton.setOnClickListener(this);
		nextView.setOnClickListener(this);
		fastNextView.setOnClickListener(this);
	}

	/**
	 * Position is zero-based and size is the page count; position 4 with size 12 shows "5/12".
	 */
	public void updatePageState(int position, int size) {
		// Totals above 10000 switch the label to 12sp so the wider text fits; nothing here sets
		// the size back for smaller totals.
		if (size > 10000) {
			pageListText.setTextSize(12);
		}
		int pageNumber = position + 1;
		pageButton.setBackgroundResource(pageNavBg);
		fastPrevView.setBackgroundResource(transparentBg);
		prevView.setBackgroundResource(transparentBg);
		nextView.setBackgroundResource(transparentBg);
		fastNextView.setBackgroundResource(transparentBg);
		// Only a negative position fails this, e.g. -1 gives page 0, and then the label keeps its
		// previous text.
		if (pageNumber > 0) {
			String pageText = pageNumber + "/" + size;
			pageListText.setText(pageText);
		}
		// Disables and swaps icons at the ends; otherwise re-enables the buttons and restores
		// their original icons.
		if (pageNumber == 1) {
			fastPrevView.setImageResource(fastBackDisable);
			prevView.setImageResource(backDisable);
			fastPrevView.setEnabled(false);
			prevView.setEnabled(false);
		} else {
			fastPrevView.setImageDrawable(fastPrevIcon);
			prevView.setImageDrawable(prevIcon);
			fastPrevView.setEnabled(true);
			prevView.setEnabled(true);
		}

		// With a single page both ends match, so all four arrows end up disabled and only the page
		// button responds.
		if (pageNumber == size) {
			nextView.setImageResource(forwardDisable);
			fastNextView.setImageResource(fastForwardDisable);
			nextView.setEnabled(false);
			fastNextView.setEnabled(false);
		} else {
			nextView.setImageDrawable(nextIcon);
			fastNextView.setImageDrawable(fastNextIcon);
			nextView.setEnabled(true);
			fastNextView.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Action codes: 0 fast prev, 1 prev, 2 next, 3 fast next, 4 page button
		if (listener instanceof PageNavListener) {
			// Ids match the five views wired to this listener in the constructor; any other id is
			// ignored.
			switch (v.getId()) {
				case R.id.prev:
					((PageNavListener) listener).onPageNavigate(1);
					break;
				case R.id.next:
					((PageNavListener) listener).onPageNavigate(2);
					break;
				case R.id.fast_prev:
					((PageNavListener) listener).onPageNavigate(0);
					break;
				case R.id.page_btn:
					((PageNavListener) listener).onPageNavigate(4);
					break;
				case R.id.fast_next:
					((PageNavListener) listener).onPageNavigate(3);
					break;
				default:
					break;
			}
		}
	}
}
