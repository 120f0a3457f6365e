/*
 * Builds a tip bar. The constructor reads the message, icon and action settings from XML
 * attributes, inflates the tip layout, fills it, colours it for the current theme and adds it as a
 * child. The public setters change the shown text, icon and click listeners after construction.
 * setActionStringText shows the action even when the attribute left it hidden. Close handling
 * comes only from a listener passed to setCloseClickListener.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

public class TapatalkTipView extends RelativeLayout {
	private ImageView iconView;
	private RelativeLayout tipLayout;
	private TextView messageView;
	private ImageView closeIconView;
	private Drawable iconDrawable;
	private String messageString = "";

	private TextView actionView;
	private boolean actionVisible = false;
	private String actionString = "";

	public TapatalkTipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TapatalkTipView);
		// Attribute indices 0 to 3 must match the entry order in R.styleable.TapatalkTipView.
		messageString = a.getString(0);
		iconDrawable = a.getDrawable(3);
		// The action defaults to hidden; when the attribute is false, the action view keeps the
		// visibility the layout declares.
		actionVisible = a.getBoolean(1, false);
		actionString = a.getString(2);
		a.recycle();

		// Inflated with no parent and then added with addView, so the whole tip view is wrapped
		// inside this RelativeLayout.
		View tipView = LayoutInflater.from(getContext()).inflate(R.layout.tapatalk_tip_layout, null);
		tipLayout = (RelativeLayout) tipView.findViewById(R.id.tip_layout);
		iconView = (ImageView) tipView.findViewById(R.id.tip_icon);
		closeIconView = (ImageView) tipView.findViewById(R.id.tip_close_icon);
		messageView = (TextView) tipView.findViewById(R.id.tip_message_string);
		actionView = (TextView) tipView.findViewById(R.id.tip_string_action);
		messageView.setText(messageString);
		iconView.setImageDrawable(iconDrawable);
		if (actionVisible) {
			actionView.setVisibility(View.VISIBLE);
			actionView.setText(actionString);
		}
		// Under the dark theme the tip uses the background_gray_f0 and text_black_3b colours; any
		// other theme gets black_2c2e and text_white.
		if (ThemeSettings.isDarkTheme(getContext())) {
			tipLayout.setBackgroundColor(getContext().getResources().getColor(R.color.background_gray_f0));
			messageView.setTextColor(getContext().getResources().getColor(R.color.text_black_3b));
		} else {
			tipLayout.setBackgroundColor(getContext().getResources().getColor(R.color.black_2c2e));
			messageView.setTextColor(getContext().getResources().getColor(R.color.text_white));
		}
		closeIconView.setImageResource(ThemeUtils.selectByTheme(getContext(), R.drawable.tip_close, R.drawable.tip_close_dark));
		addView(tipView);
	}

	public TapatalkTipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TapatalkTipView(Context context) {
		this(context, null);
	}

	public final void hideCloseIcon() {
		closeIconView.setVisibility(View.GONE);
	}

	public void setActionStringText(String text) {
		actionView.setVisibility(View.VISIBLE);
		actionView.setText(text);
	}

	public void setCloseClickListener(View.OnClickListener listener) {
		closeIconView.setOnClickListener(listener);
	}

	public void setIcon(int drawable) {
		iconView.setImageResource(drawable);
	}

	/**
	 * Sets the listener on this whole view, not on any one child.
	 */
	public void setItemClick(View.OnClickListener listener) {
		setOnClickListener(listener);
	}

	public void setMessageText(String text) {
		messageView.setText(text);
	}

	public void setStringActionClickListener(View.OnClickListener listener) {
		actionView.setOnClickListener(listener);
	}
}
