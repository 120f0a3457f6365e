/*
 * Gray text view that defines only the three-argument constructor and stores its context and the
 * paint flags it starts with.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class TimeStampView extends BaseTextView {

	private Context context;
	private int paintFlags = 0;

	public TimeStampView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.setTextColor(Color.GRAY);
		paintFlags = this.getPaintFlags();
	}
}
