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

/**
 * Draws a white badge with an accent-colored outline and text in the upper-right quadrant of its
 * bounds.
 */
public final class BadgeDrawable extends Drawable
{
	private Context context;
	private Paint fillPaint;
	private Paint strokePaint;
	private Paint textPaint;

	private Rect textBounds = new Rect();

	private float textSize;

	private String badgeText = "";

	public BadgeDrawable(Context context)
	{
		this.context = context;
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

	/**
	 * Alpha and color filters are ignored; the paints keep their own colors.
	 */
	public final void setAlpha(int paramInt)
	{
	}

	public final void setBadgeText(String paramString)
	{
		badgeText = paramString;
		invalidateSelf();
	}

	public final void setColorFilter(ColorFilter paramColorFilter)
	{
	}

	public final void draw(Canvas paramCanvas)
	{
		Rect localRect = getBounds();
		float f1 = localRect.right - localRect.left;
		float f2 = localRect.bottom - localRect.top;

		float f3;
		float f4;
		float f5;
		float f6;
		// multi-character text gets a rounded rectangle, a single character a circle
		if (this.badgeText.length() > 1)
		{
			// The rectangle spans 14.8dp right of center and 12.5dp above it; the text is centered
			// at half those offsets, 7.4dp and 6.25dp.
			f3 = f1 / 2.0F;
			f4 = f2 / 2.0F - DensityUtils.dpToPx(context, 12.5F);
			f5 = f1 / 2.0F + DensityUtils.dpToPx(context, 14.8F);
			f6 = f2 / 2.0F;
			RectF localRectF2 = new RectF(f3, f4, f5, f6);
			float f15 = f2 / 2.0F - DensityUtils.dpToPx(this.context, 6.25F);
			// Fill first, then stroke, so the outline stays on top.
			paramCanvas.drawRoundRect(localRectF2, DensityUtils.dpToPx(this.context, 3.0F), DensityUtils.dpToPx(this.context, 3.0F), fillPaint);
			paramCanvas.drawRoundRect(localRectF2, DensityUtils.dpToPx(this.context, 3.0F), DensityUtils.dpToPx(this.context, 3.0F), strokePaint);
			this.textPaint.getTextBounds(this.badgeText, 0, this.badgeText.length(), this.textBounds);
			float f16 = this.textBounds.bottom - this.textBounds.top;
			// Baseline is the vertical center plus half the text height, which roughly centers the
			// glyphs.
			float f17 = f16 / 2.0F + f15;
			float f18 = f1 / 2.0F + DensityUtils.dpToPx(this.context, 7.4F);
			paramCanvas.drawText(this.badgeText, f18, f17, this.textPaint);
		}
		else
		{
			// Empty text also takes this branch. The 6.25dp circle sits 1dp right of and above the
			// center, so its center is offset 7.25dp each way.
			float f7 = DensityUtils.dpToPx(this.context, 6.25F);
			float f8 = f1 / 2.0F + f7 + DensityUtils.dpToPx(this.context, 1.0F);
			float f9 = f2 / 2.0F - f7 - DensityUtils.dpToPx(this.context, 1.0F);
			paramCanvas.drawCircle(f8, f9, f7, this.fillPaint);
			paramCanvas.drawCircle(f8, f9, f7, this.strokePaint);
			this.textPaint.getTextBounds(this.badgeText, 0, this.badgeText.length(), this.textBounds);
			float f10 = this.textBounds.bottom - this.textBounds.top;
			float f11 = f9 + f10 / 2.0F;
			float f12 = f8;
			paramCanvas.drawText(this.badgeText, f12, f11, this.textPaint);
		}
	}

	public final int getOpacity()
	{
		return 0;
	}
}
