/*
 * Draws a small notification badge: a white shape outlined in the accent colour, with bold
 * accent-coloured text centred inside it, placed just above and to the right of the centre of its
 * bounds. setBadgeText stores the text and asks the host to redraw. draw then uses a rounded
 * rectangle for text longer than one character and a circle otherwise. The three paints and the
 * text size are set up once in the constructor and reused on every draw, and textBounds serves as
 * shared scratch space for measuring the text.
 */
package com.syledor.tapatalkpro.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;

import com.syledor.tapatalkpro.util.tk.DensityUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

public final class BadgeDrawable extends Drawable
{
	private Context context;
	private Paint fillPaint;
	private Paint strokePaint;
	private Paint textPaint;

	private Rect textBounds = new Rect();

	private float textSize;

	/**
	 * Starts empty, so a badge with no text set takes the circle branch of draw (length 0) and
	 * writes nothing inside it.
	 */
	private String badgeText = "";

	public BadgeDrawable(Context context)
	{
		this.context = context;
		// Dimension resources come back in pixels, so the text size needs no further conversion.
		textSize = context.getResources().getDimension(R.dimen.menu_badge_textsize);
		StringUtils.prepareTheme();
		@ColorInt
		int drawableColor = ThemeUtils.getAccentColor(context);
		strokePaint = new Paint();
		strokePaint.setColor(drawableColor);
		strokePaint.setStrokeWidth(DensityUtils.dpToPx(context, 1.0F));
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		fillPaint = new Paint();
		fillPaint.setColor(Color.parseColor("#ffffff"));
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		textPaint = new Paint();
		textPaint.setColor(drawableColor);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public final void setAlpha(int alpha)
	{
	}

	/**
	 * The text must not be null, because draw reads its length.
	 */
	public final void setBadgeText(String text)
	{
		badgeText = text;
		invalidateSelf();
	}

	public final void setColorFilter(ColorFilter colorFilter)
	{
	}

	public final void draw(Canvas canvas)
	{
		Rect bounds = getBounds();
		float width = bounds.right - bounds.left;
		float height = bounds.bottom - bounds.top;

		float left;
		float top;
		float right;
		float bottom;
		// multi-character text gets a rounded rectangle, a single character a circle
		if (this.badgeText.length() > 1)
		{
			// The box is 14.8dp wide and 12.5dp tall, with its lower-left corner on the centre; in
			// a 48dp square it spans 24 to 38.8dp across and 11.5 to 24dp down.
			left = width / 2.0F;
			top = height / 2.0F - DensityUtils.dpToPx(context, 12.5F);
			right = width / 2.0F + DensityUtils.dpToPx(context, 14.8F);
			bottom = height / 2.0F;
			RectF badgeRect = new RectF(left, top, right, bottom);
			float textCenterY = height / 2.0F - DensityUtils.dpToPx(this.context, 6.25F);
			// The fill is drawn before the outline so the stroke stays visible on top of it.
			canvas.drawRoundRect(badgeRect, DensityUtils.dpToPx(this.context, 3.0F), DensityUtils.dpToPx(this.context, 3.0F), fillPaint);
			canvas.drawRoundRect(badgeRect, DensityUtils.dpToPx(this.context, 3.0F), DensityUtils.dpToPx(this.context, 3.0F), strokePaint);
			this.textPaint.getTextBounds(this.badgeText, 0, this.badgeText.length(), this.textBounds);
			float textHeight = this.textBounds.bottom - this.textBounds.top;
			float baseline = textHeight / 2.0F + textCenterY;
			// 7.4dp is half the box width, so centred alignment puts the text on the box's middle
			// column; the baseline is 6.25dp above the centre (half the box height) plus half the
			// measured glyph height.
			float textX = width / 2.0F + DensityUtils.dpToPx(this.context, 7.4F);
			canvas.drawText(this.badgeText, textX, baseline, this.textPaint);
		}
		else
		{
			float radius = DensityUtils.dpToPx(this.context, 6.25F);
			// The circle is moved one radius plus 1dp right of and above the centre, so its edge
			// keeps 1dp clear of both centre lines; in a 48dp square its centre lands at 31.25dp
			// across, 16.75dp down.
			float centerX = width / 2.0F + radius + DensityUtils.dpToPx(this.context, 1.0F);
			float centerY = height / 2.0F - radius - DensityUtils.dpToPx(this.context, 1.0F);
			canvas.drawCircle(centerX, centerY, radius, this.fillPaint);
			canvas.drawCircle(centerX, centerY, radius, this.strokePaint);
			this.textPaint.getTextBounds(this.badgeText, 0, this.badgeText.length(), this.textBounds);
			float textHeight = this.textBounds.bottom - this.textBounds.top;
			float baseline = centerY + textHeight / 2.0F;
			canvas.drawText(this.badgeText, centerX, baseline, this.textPaint);
		}
	}

	public final int getOpacity()
	{
		// 0 equals PixelFormat.UNKNOWN.
		return 0;
	}
}
