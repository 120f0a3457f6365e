/*
 * Turns recipients into tokens in a token-completing text field, each token backed by a UserBean.
 * Typed text is completed either to the first adapter suggestion or to a new bean holding only a
 * display name. convertSelectionToString stores the chosen bean in selectedObject, and replaceText
 * consumes and clears it, so replaceText depends on that earlier call. getViewForObject draws each
 * token, and back-key presses before the IME are passed to an optional listener.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.QwertyKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.activity.forum.autocompleteview.TokenCompleteTextView;
import com.syledor.tapatalkpro.activity.forum.autocompleteview.Token;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;

import java.io.File;

public class RecipientsCompletionView extends TokenCompleteTextView {

	private OnKeyPreImeListener keyPreImeListener;
	private View.OnClickListener clickListener;

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setOnKeyPreImeListener(OnKeyPreImeListener keyPreImeListener) {
		this.keyPreImeListener = keyPreImeListener;
	}

	public RecipientsCompletionView(Context context) {
		super(context);
	}

	public RecipientsCompletionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecipientsCompletionView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The label uses the display name, or the username when the display name is empty. When the
	 * disk cache holds a file for the avatar URL, the avatar is decoded synchronously; otherwise
	 * ImageUtil loads it. Both paths fall back to the default avatar for the current theme. The
	 * bean becomes the view's tag, and every token shares the one optional click listener.
	 */
	@Override
	protected final View getViewForObject(Object object) {

		LayoutInflater l = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout) l.inflate(
				R.layout.autocomplete_msgview, (ViewGroup) getParent(), false);
		UserBean p = (UserBean) object;
		String name ;
		if (StringUtils.isEmpty((CharSequence) p.getForumUserDisplayName()))
			name = p.getForumUsername();
		else
			name  = p.getForumUserDisplayName();

		((TextView) view.findViewById(R.id.name)).setText(name);
		ImageView i = (ImageView) view.findViewById(R.id.imageview);

		File file = StringUtils.isEmpty(p.getForumAvatarUrl()) ? null : TapatalkApp.getInstance().imageLoader.getDiskCache()
				.get(p.getForumAvatarUrl());
		if (file != null && file.exists()) {
            Bitmap avatar = TapatalkApp.getInstance().imageLoader.loadImageSync("file://" + file.getPath());
			if (avatar != null) {
				i.setImageBitmap(avatar);
			} else {
				i.setImageResource(ThemeSettings.isLightTheme(getContext()) ? R.drawable.default_avatar
						: R.drawable.default_avatar_dark);
			}
		} else {
			ImageUtil.loadUserAvatar(p.getFid(), String.valueOf(p.getFuid()),
					p.getForumAvatarUrl(), i,
					ThemeSettings.isLightTheme(getContext()) ? R.drawable.default_avatar
							: R.drawable.default_avatar_dark);
		}
		view.setTag(p);
		if (clickListener != null) {
			view.setOnClickListener(clickListener);
		}
		return view;
	}

	@Override
	protected final Object buildObjectFromString(String text) {

		return createUserBean(text);
	}

	/**
	 * Empty text yields null, so no token is built. For example, "bob" yields a bean whose display
	 * name is "bob" and whose other fields are left unset.
	 */
	private static UserBean createUserBean(String user) {
		if (StringUtils.isEmpty((CharSequence) user)) { return null; }

		UserBean p = new UserBean();
		p.setForumUserDisplayName(user);
		return p;
	}

	/**
	 * Records the bean for replaceText and returns the text that replaceText builds the token's
	 * spannable from, chosen by tokenDeleteStyle.
	 */
	@Override
	protected CharSequence convertSelectionToString(Object object) {
		selectedObject = (UserBean) object;
		switch (tokenDeleteStyle) {
			case Clear:
				return "";
			case PartialCompletion:
				return getCurrentCompletionText();
			case ToString:
				return object.toString();
			default:
				return super.convertSelectionToString(object);
		}
	}

	/**
	 * An empty field always counts as enough, so suggestions can appear before typing. Otherwise
	 * the current token runs from its start, clamped to after the prefix, to the cursor, and must
	 * reach the threshold with a floor of one. Example: a 4-character prefix, text "To: bo",
	 * cursor 6 and threshold 2 give start 4, and 6 - 4 = 2 passes.
	 */
	@Override
	public boolean enoughToFilter() {
		Editable text = getText();
		if (text.length() == 0) {return true;}

		int end = getSelectionEnd();
		if (end < 0 || tokenizer == null) { return false; }

		int start = tokenizer.findTokenStart(text, end);

		// The token may not start inside the prefix
        if (start < prefix.length())
            start = prefix.length();

		return end - start >= Math.max(getThreshold(), 1);
	}

	/**
	 * With no highlighted row, the first suggestion is used when one exists, best guess is on and
	 * the view has focus; otherwise a bean is built from the typed text. Both go through
	 * convertSelectionToString before replaceText.
	 */
	@Override
	public void performCompletion() {
		if (getListSelection() == ListView.INVALID_POSITION
				&& enoughToFilter()) {
			Object bestGuess = null;
			if (getAdapter().getCount() > 0 && performBestGuess
					&& hasFocus()) {
				bestGuess = getAdapter().getItem(0);
			} else {
				String text = getCurrentCompletionText();
				bestGuess = createUserBean(text);
			}

			replaceText(convertSelectionToString(bestGuess));
		} else {
			super.performCompletion();
		}
	}

	@Override
	protected void replaceText(CharSequence text) {

		clearComposingText();

		// With no usable bean, the typed text stays as plain text.
		if (selectedObject == null
				|| ((UserBean) selectedObject).toString().equals("")) { return; }
		SpannableStringBuilder ssb = buildSpannableForText(text);
		Token token = buildSpanForObject(selectedObject);
		// Cleared at once so a later call cannot reuse this bean.
		selectedObject = null;
		Editable editable = getText();
		int end = getSelectionEnd();
		int tokenStart = tokenizer.findTokenStart(editable, end);

        if (tokenStart < prefix.length())
            tokenStart = prefix.length();

		// Replace the typed text with the tokenized version
		TextUtils.substring(editable, tokenStart, end);
		if (editable != null) {
			if (token == null) {
				// If no token could be created, just remove the typed text
				editable.replace(tokenStart, end, "");
			} else if (!allowDuplicates
					&& objects.contains(token.getObject())) {
				// If the token is already in the list, we just remove the
				// original text
				editable.replace(tokenStart, end, "");
			} else {
				// The token span ends one character short of the inserted spannable. For example,
				// 6 characters inserted at 10 get a span from 10 to 15.
				QwertyKeyListener.markAsReplaced(editable, tokenStart, end, "");
				editable.replace(tokenStart, end, ssb);
				editable.setSpan(token, tokenStart, tokenStart + ssb.length()
						- 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
	/**
	 * The listener is only notified: the event still reaches the superclass.
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && keyPreImeListener != null) {
			keyPreImeListener.onBackKeyPreIme();
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
