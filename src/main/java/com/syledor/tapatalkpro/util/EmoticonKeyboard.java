/*
 * Shows an emoticon panel in a fixed-height PopupWindow in place of the soft keyboard for one edit
 * text. The constructor inflates the panel, connects a pager of emoticon pages to an
 * EmoticonInserter, and loads the saved recent names into recentEmoticons. The same list object is
 * given to the pager adapter and changed by the inserter on each click. setKeyboardVisible
 * switches between the popup and the soft keyboard. While the popup shows, it pads the parent view
 * by the popup's height and swaps the toggle button's icon.
 */
package com.syledor.tapatalkpro.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.syledor.emojikeyboard.EmojiPagerAdapter;
import com.syledor.emojikeyboard.TabPageIndicator;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.tk.KeyboardUtil;
import com.syledor.tapatalkpro.view.TtfTypeEditText;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;

public final class EmoticonKeyboard {
	ImageButton emoticonButton;
	TtfTypeEditText editText;
	Activity activity;
	/**
	 * Pixel height from a dimension resource, used both as the popup height and as the parent's
	 * bottom padding while it shows.
	 */
	int keyboardHeight;
	PopupWindow popupWindow;
	View parentView;
	/**
	 * Names, most recent first, with no duplicates; filled from preferences in setupPopup.
	 */
	ArrayList<String> recentEmoticons = new ArrayList<>();
	/**
	 * Holds the delayed show so that hiding can cancel it before it runs.
	 */
	private final Handler mHandler = new Handler();

	public EmoticonKeyboard(Activity act, ImageButton button, TtfTypeEditText editText, View parent) {
		activity = act;
		emoticonButton = button;
		this.editText = editText;
		parentView = parent;
		keyboardHeight = activity.getResources().getDimensionPixelSize(R.dimen.keyboard_height);
		if (ThemeSettings.isLightTheme(activity))
			emoticonButton.setImageResource(R.drawable.chat_emoji_smile);
		else
			emoticonButton.setImageResource(R.drawable.chat_emoji_smile_dark);
		// With a null root the layout's own root params are not applied; the PopupWindow sets the
		// size instead.
		final View popView = activity.getLayoutInflater().inflate(R.layout.emoticons_popup, null);
		setupPopup(popView);
	}

	private void setupPopup(final View popView) {
		ViewPager pager = (ViewPager) popView.findViewById(R.id.emoticons_pager);
		// Keeps up to five pages on each side of the current one alive.
		pager.setOffscreenPageLimit(5);
		final EmojiPagerAdapter adapter = new EmojiPagerAdapter(activity, new EmoticonInserter(this), 2, recentEmoticons);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) popView.findViewById(R.id.emoticons_indicator);
		indicator.setViewPager(pager);
		indicator.setService(2);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Selecting page 0 asks the adapter to refresh, since the inserter may have
				// changed the shared list after that page was built.
				if (position == 0)
					adapter.refreshRecent();
			}

			@Override public void onPageScrollStateChanged (int state) {

			}
		});

		// Mode 0 is MODE_PRIVATE. When no recent string has ever been saved, the indicator moves
		// to page 1 instead of staying on page 0.
		SharedPreferences data = activity.getSharedPreferences("EmojiPrefs", 0);
		if (data.getString("recent_emoticons", null) == null)
			indicator.onPageSelected(1);

		// With focusable false the popup takes no input focus, so the edit text keeps focus while
		// it shows.
		popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, keyboardHeight, false);

		// The back button deletes one character in the edit text
		ImageView back = (ImageView) popView.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A single key-down DEL event, with no matching key-up, makes the edit text delete
				// one character before the cursor.
				KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
				editText.dispatchKeyEvent(event);
			}
		});
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Get SharedPreference
		SharedPreferences pref = activity.getSharedPreferences("EmojiPrefs", 0);
		String emojis = pref.getString("recent_emoticons", null);
		// Splitting on '#' reverses the join done in EmoticonInserter, and the contains check
		// keeps each name once while preserving the saved order.
		if (!StringUtils.isEmpty(emojis)) {
			String[] arr = emojis.split("#");
			for (int i = 0;  i < arr.length; ++i) {
				if (!recentEmoticons.contains(arr[i])) {
					recentEmoticons.add(arr[i]);
				}
			}
		}

	}

	/**
	 * Shows or hides the emoticon popup. When hiding, the system keyboard is
	 * shown again unless {@code andKeyboard} is set.
	 */
	public void setKeyboardVisible(boolean andKeyboard, boolean visible) {
		if (visible) {
			// Hide the system keyboard first, then show the popup after a short delay.
			KeyboardUtil.hideKeyboard(activity, activity.getCurrentFocus());

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Showing a popup for a finishing activity can fail with a bad window token,
					// so the delayed show is dropped.
					if (activity.isFinishing())
						return;
					// Only the bottom padding changes. It lifts the parent's content above the
					// popup, which is drawn over the bottom of the window.
					parentView.setPadding(parentView.getPaddingLeft(), parentView.getPaddingTop(), parentView.getPaddingRight(), keyboardHeight);
					popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					if (ThemeSettings.isLightTheme(activity))
						emoticonButton.setImageResource(R.drawable.chat_emoji_keyboard);
					else
						emoticonButton.setImageResource(R.drawable.chat_emoji_keyboard_dark);

				}
			}, 200);
		} else {
			// Cancels a pending delayed show, so showing and quickly hiding cannot pop the panel
			// up afterwards; null removes every callback on this handler.
			mHandler.removeCallbacksAndMessages(null);
			parentView.setPadding(parentView.getPaddingLeft(), parentView.getPaddingTop(), parentView.getPaddingRight(), 0);
			popupWindow.dismiss();
			if (!andKeyboard)
				KeyboardUtil.showKeyboard(activity, activity.getCurrentFocus());
			if (ThemeSettings.isLightTheme(activity))
				emoticonButton.setImageResource(R.drawable.chat_emoji_smile);
			else
				emoticonButton.setImageResource(R.drawable.chat_emoji_smile_dark);
		}
	}
}
