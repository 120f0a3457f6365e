/*
 * Picks colours, drawables and styles depending on whether ThemeSettings reports a light or dark
 * theme, and applies them to views, action bars, the status bar and floating buttons. Light-theme
 * values mostly come from ByoManager's primary, overlay and secondary colours, and dark-theme
 * values from fixed colour resources. Most methods that read ByoManager colours call
 * StringUtils.prepareTheme first. The light action-bar drawable is cached in a static field and
 * reused across activities.
 */
package com.syledor.tapatalkpro.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syledor.tapatalkpro.byo.ByoManager;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.view.FloatingActionButton;
import com.syledor.tapatalkpro.view.FloatingActionMenu;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.base.BaseActivity;

public final class ThemeUtils
{
	/**
	 * Built from the primary colour the first time applyActionBarBackground runs in a light theme,
	 * then reused; nothing in this class resets it, so later primary-colour changes do not reach
	 * it.
	 */
	private static ColorDrawable cachedDrawable = null;
	private static String cachedString = null;

	/**
	 * A primary colour of -1 gives text_orange; any other value gives the primary colour in a
	 * light theme and text_white in a dark one.
	 */
	@ColorInt
	public static int getThemeTextColor(Context context)
	{
		@ColorInt
		int textColor;
		textColor = ByoManager.getPrimaryColor(context);
		StringUtils.prepareTextTheme();
		if (textColor != -1)
		{
			if (!ThemeSettings.isLightTheme(context))
			{
				textColor = context.getResources().getColor(R.color.text_white);
			}
		}
		else
		{
			textColor = context.getResources().getColor(R.color.text_orange);
		}
		return textColor;
	}

	public static int selectByFlag(boolean value, int val1, int val2)
	{
		return value ? val1 : val2;
	}

	/**
	 * Returns the first value for a light theme and the second for a dark one.
	 */
	public static int selectByTheme(Context paramContext, int paramInt1, int paramInt2)
	{
		if (!ThemeSettings.isLightTheme(paramContext))
			return paramInt2;
		return paramInt1;
	}

	/**
	 * Resolves the light or dark colour resource to a colour int.
	 */
	@ColorInt
	public static int getBackgroundWhite(Context context)
	{
		return ContextCompat.getColor(context, ThemeUtils.selectObjectByTheme(context, R.color.background_white_l, R.color.background_white_d));
	}

	@ColorInt
	public static int getBackgroundGray(Context context)
	{
		return ContextCompat.getColor(context, ThemeUtils.selectObjectByTheme(context, R.color.background_gray_l, R.color.background_gray_d));
	}

	/**
	 * Makes the same choice as selectByTheme: the first value in a light theme, the second
	 * otherwise.
	 */
	public static int selectByThemeInverse(Context paramContext, int paramInt1, int paramInt2)
	{
		if (!ThemeSettings.isLightTheme(paramContext))
			return paramInt2;
		return paramInt1;
	}

	/**
	 * Generic form, used below with boxed colour ints and resource ids; the caller unboxes the
	 * chosen value.
	 */
	public static <T> T selectObjectByTheme(Context paramContext, T paramT1, T paramT2)
	{
		if (!ThemeSettings.isLightTheme(paramContext))
			return paramT2;
		return paramT1;
	}

	/**
	 * Picks the light or dark colour resource, resolves it, and wraps the text in a font tag of
	 * that colour.
	 */
	public static String wrapWithThemeColor(Context paramContext, String paramString, @ColorRes int paramInt1, @ColorRes int paramInt2, boolean paramBoolean)
	{
		return wrapWithFontColor(paramString, paramContext.getResources().getColor(selectObjectByTheme(paramContext, Integer.valueOf(paramInt1), Integer.valueOf(paramInt2)).intValue()), paramBoolean);
	}

	public static String wrapWithFontColor(String paramString, @ColorInt int paramInt, boolean paramBoolean)
	{
		// Hex of the ARGB int: 0xFF336699 gives ff336699, which is trimmed to 336699, so the tag
		// carries color #336699 around the text.
		String str = Integer.toHexString(paramInt);
		// drop the alpha byte of an ARGB value
		if (str.length() == 8)
			str = str.substring(2);
		StringBuilder localStringBuilder = new StringBuilder("<font color = ").append("#").append(str).append(">");
		// Bold tags go inside the font tag, around the text only.
		if (paramBoolean)
			paramString = "<b>" + paramString + "</b>";
		return localStringBuilder.append(paramString).append("</font>").toString();
	}

	/**
	 * Before Lollipop a flat colour is used; from Lollipop on, the rounded-corner drawable is
	 * tinted with SRC_IN, which keeps its shape and replaces the colour of its pixels.
	 */
	private static Drawable createBackground(Context context, @ColorInt int color)
	{
		Drawable drawable;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			drawable = new ColorDrawable(color);
		else
		{
			drawable = ContextCompat.getDrawable(context, R.drawable.bg_rectangle_corner_btn);
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
		return drawable;
	}

	/**
	 * State sets are matched in order and the first match wins. Enabled and not pressed uses the
	 * primary colour, enabled and pressed the overlay colour, and disabled the secondary colour. A
	 * negative attribute means that state must be absent.
	 */
	public static StateListDrawable createButtonStateList(Context context)
	{
		StateListDrawable stateListDrawable;
		StringUtils.prepareTheme();
		Drawable normal = createBackground(context, ByoManager.getPrimaryColor(context));
		Drawable pressed = createBackground(context, ByoManager.getOverlayColor(context));
		Drawable disabled = createBackground(context, ByoManager.getSecondaryColor(context));

		stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed}, normal);
		stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, pressed);
		stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabled);

		return stateListDrawable;
	}

	/**
	 * Sets the light-theme or dark-theme colour resource as the view's background colour.
	 */
	public static void setThemeBackground(Activity paramActivity, View paramView)
	{
		paramView.setBackgroundColor(selectObjectByTheme(paramActivity, Integer.valueOf(paramActivity.getResources().getColor(R.color.blue_dff1fa)), Integer.valueOf(paramActivity.getResources().getColor(R.color.background_black_383e43))).intValue());
	}

	/**
	 * Light themes use the cached primary-colour drawable, which stays unset while the primary
	 * colour is -1, so nothing is applied until a later call finds another value. Dark themes get
	 * a new text_black drawable on each call.
	 */
	public static void applyActionBarBackground(Activity paramActivity)
	{
		ColorDrawable localDrawable = null;
		if (ThemeSettings.isLightTheme(paramActivity))
		{
			StringUtils.prepareTheme();
			if (cachedDrawable == null)
			{
				@ColorInt
				int localInt = ByoManager.getPrimaryColor(paramActivity);
				if (localInt != -1)
				{
					cachedDrawable = new ColorDrawable(localInt);
				}
			}
			localDrawable = cachedDrawable;
		}
		else
		{
			localDrawable = new ColorDrawable(paramActivity.getResources().getColor(R.color.text_black));
		}
		if (localDrawable != null)
		{
			// Targets are tried in order: a BaseActivity's toolbar, then an AppCompat support
			// action bar, then the framework action bar. The method returns after the first
			// matching activity type, even when its bar is null.
			if ((paramActivity instanceof BaseActivity))
			{
				Toolbar localToolbar = ((BaseActivity) paramActivity).getToolbar();
				if (localToolbar != null)
					StringUtils.setToolbarBackground(localToolbar, localDrawable);
				return;
			}
			if ((paramActivity instanceof AppCompatActivity))
			{
				ActionBar localActionBar2 = ((AppCompatActivity) paramActivity).getSupportActionBar();
				if (localActionBar2 != null)
					localActionBar2.setBackgroundDrawable(localDrawable);
				return;
			}
			android.app.ActionBar localActionBar1 = paramActivity.getActionBar();
			if (localActionBar1 != null)
				localActionBar1.setBackgroundDrawable(localDrawable);
		}
	}

	/**
	 * Acts only from Lollipop on, where Window.setStatusBarColor exists. true makes the bar
	 * transparent; otherwise it takes the overlay colour in a light theme or all_black in a dark
	 * one.
	 */
	public static void setStatusBarColor(Activity paramActivity, boolean paramBoolean)
	{
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			Window window = paramActivity.getWindow();
			int color;
			if(paramBoolean)
				color = Color.TRANSPARENT;
			else
			{
				if(ThemeSettings.isLightTheme(paramActivity))
				{
					StringUtils.prepareTheme();
					color = ByoManager.getOverlayColor(paramActivity);
				}
				else
					color = paramActivity.getResources().getColor(R.color.all_black);
			}
			window.setStatusBarColor(color);
			return;
		}
	}

	public static void setCheckBoxTextColor(Activity activity, CheckBox checkBox)
	{
		if (ThemeSettings.isLightTheme(activity))
			checkBox.setTextColor(activity.getResources().getColor(R.color.all_black));
		else
			checkBox.setTextColor(activity.getResources().getColor(R.color.all_white));
		return;
	}

	/**
	 * Any exception is printed and swallowed, leaving the activity's theme as it was; as with any
	 * setTheme call, the new theme affects only views inflated afterwards.
	 */
	public static void refreshActivityTheme(Activity activity)
	{
		try
		{
			StringUtils.prepareTheme();
			ThemeSettings.isLightTheme(activity);
			applyDismissTheme(activity);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same as refreshActivityTheme, without the separate theme query.
	 */
	public static void refreshActivityStyle(Activity activity)
	{
		try
		{
			StringUtils.prepareTheme();
			applyDismissTheme(activity);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the light or dark transparent dismiss style, then recolours the status bar with the
	 * transparent flag off.
	 */
	private static void applyDismissTheme(Activity activity)
	{
		if(ThemeSettings.isLightTheme(activity))
			activity.setTheme(R.style.actionbar_transparent_dismiss);
		else
			activity.setTheme(R.style.actionbar_transparent_dark_dismiss);
		ThemeUtils.setStatusBarColor(activity, false);
	}

	/**
	 * Returns the primary colour in a light theme and text_blue_14B6DA in a dark one.
	 */
	public static int getBlueTextColor(Context paramContext)
	{
		StringUtils.prepareTheme();
		if (ThemeSettings.isLightTheme(paramContext))
			return ByoManager.getPrimaryColor(paramContext);
		return paramContext.getResources().getColor(R.color.text_blue_14B6DA);
	}

	/**
	 * Same choice as getBlueTextColor, but resolves the dark colour through ContextCompat.
	 */
	@ColorInt
	public static int getBlueTextColorInt(Context paramContext)
	{
		@ColorInt
		int c;
		StringUtils.prepareTheme();
		if (ThemeSettings.isLightTheme(paramContext))
			c = ByoManager.getPrimaryColor(paramContext);
		else
			c = ContextCompat.getColor(paramContext, R.color.text_blue_14B6DA);
		return c;
	}

	/**
	 * Returns the primary colour whatever the theme, read without prepareTheme.
	 */
	public static int getAccentColor(Context paramContext)
	{
		return ByoManager.getPrimaryColor(paramContext);
	}

	/**
	 * Any exception while resolving or setting the colour is ignored, and the view keeps its
	 * colour.
	 */
	public static void setTextThemeColor(Context paramContext, TextView paramTextView)
	{
		try
		{
			paramTextView.setTextColor(getThemeTextColor(paramContext));
		}
		catch (Exception localException)
		{
		}
	}

	/**
	 * Returns four framework colour resource ids, not resolved colours, in a new array on each
	 * call, so callers may change it; getDefaultHoloColors returns the same ids.
	 */
	public static int[] getHoloColors()
	{
		return new int[] { android.R.color.holo_blue_dark, android.R.color.holo_orange_dark, android.R.color.holo_green_dark, android.R.color.holo_red_light };
	}

	public static int[] getDefaultHoloColors()
	{
		return new int[] { android.R.color.holo_blue_dark, android.R.color.holo_orange_dark, android.R.color.holo_green_dark, android.R.color.holo_red_light };
	}

	/**
	 * Both candidate colours are read before the theme choice, so ByoManager is queried even in a
	 * dark theme. Light uses primary for normal and overlay for pressed and ripple; dark uses
	 * accent_dark and accent.
	 */
	public static void applyFabColors(Context paramContext, FloatingActionButton paramFloatingActionButton)
	{
		StringUtils.prepareTheme();
		paramFloatingActionButton.setColorNormal(selectObjectByTheme(paramContext, Integer.valueOf(ByoManager.getPrimaryColor(paramContext)), Integer.valueOf(ContextCompat.getColor(paramContext, R.color.accent_dark))).intValue());
		paramFloatingActionButton.setColorPressed(selectObjectByTheme(paramContext, Integer.valueOf(ByoManager.getOverlayColor(paramContext)), Integer.valueOf(ContextCompat.getColor(paramContext, R.color.accent))).intValue());
		paramFloatingActionButton.setColorRipple(selectObjectByTheme(paramContext, Integer.valueOf(ByoManager.getOverlayColor(paramContext)), Integer.valueOf(ContextCompat.getColor(paramContext, R.color.accent))).intValue());
	}

	public static void applyFabMenuColors(Context paramContext, FloatingActionMenu paramFloatingActionMenu)
	{
		StringUtils.prepareTheme();
		paramFloatingActionMenu.setMenuButtonColorNormal(selectObjectByTheme(paramContext, Integer.valueOf(ByoManager.getPrimaryColor(paramContext)), Integer.valueOf(ContextCompat.getColor(paramContext, R.color.accent_dark))).intValue());
		paramFloatingActionMenu.setMenuButtonColorPressed(selectObjectByTheme(paramContext, Integer.valueOf(ByoManager.getOverlayColor(paramContext)), Integer.valueOf(ContextCompat.getColor(paramContext, R.color.accent))).intValue());
		paramFloatingActionMenu.setMenuButtonColorRipple(selectObjectByTheme(paramContext, Integer.valueOf(ByoManager.getOverlayColor(paramContext)), Integer.valueOf(ContextCompat.getColor(paramContext, R.color.accent))).intValue());
		// Only the dark theme sets the menu background; in a light theme the menu keeps its
		// current one.
		if (!ThemeSettings.isLightTheme(paramContext))
			paramFloatingActionMenu.setBgColor(paramContext.getResources().getColor(R.color.composebtn_bg));
	}

	/**
	 * Returns the primary colour in a light theme and text_black in a dark one.
	 */
	public static int getTextColorByTheme(Context paramContext)
	{
		int i;
		if (ThemeSettings.isLightTheme(paramContext))
		{
			StringUtils.prepareTheme();
			i = ByoManager.getPrimaryColor(paramContext);
		}
		else
		{
			i = paramContext.getResources().getColor(R.color.text_black);
		}
		return i;
	}

	public static void applyOnboardingTheme(Activity paramActivity)
	{
		paramActivity.setTheme(R.style.onboarding_style);
	}

	public static void setBackgroundByTheme(View paramView, @DrawableRes int paramInt1, @DrawableRes int paramInt2)
	{
		// The theme is read from the view's own context; the first resource is used for light and
		// the second for dark.
		boolean bool = ThemeSettings.isLightTheme(paramView.getContext());
		if (!bool)
			paramInt1 = paramInt2;
		paramView.setBackgroundResource(paramInt1);
	}
}
