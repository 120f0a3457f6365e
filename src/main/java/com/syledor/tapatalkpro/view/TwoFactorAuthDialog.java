/*
 * Builds, but does not show, a non-cancelable dialog that asks for a six-digit code and a remember
 * checkbox, then reports the result to a TwoFactorAuthCallback. setCallback must be called before
 * createDialog, which otherwise returns null. The OK button starts disabled. It is enabled by
 * typing six characters or by copying a six-digit code to the clipboard, which the dialog fills in
 * while its clipboard listener is registered. That listener is removed when the dialog is
 * dismissed.
 */
package com.syledor.tapatalkpro.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.jungly.gridpasswordview.GridPasswordView;
import com.jungly.gridpasswordview.GridPasswordView.OnPasswordChangedListener;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.tk.KeyboardUtil;
import com.syledor.tapatalksdnmcharge.activity.R;

public final class TwoFactorAuthDialog {

	Activity activity;
	TwoFactorAuthCallback callback;

	public TwoFactorAuthDialog(Activity activity) {
		this.activity = activity;
	}

	public final AlertDialog createDialog() {
		if (activity == null || callback == null) return null;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View view = View.inflate(activity, R.layout.dialog_two_factor_auth, null);
		final GridPasswordView passwordView = (GridPasswordView) view.findViewById(R.id.dialog_fa_password_view);
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.dialog_fa_checkbox);
		builder.setView(view);
		// Back presses and outside touches do not close it; cancelling goes through the negative
		// button.
		builder.setCancelable(false);
		passwordView.setPasswordVisibility(true);
		builder.setPositiveButton(R.string.Okay, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				KeyboardUtil.hideKeyboard(activity, passwordView);
				String code = passwordView.getPassWord();
				boolean remember = checkBox.isChecked();
				callback.onPasswordEntered(code, remember);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				KeyboardUtil.hideKeyboard(activity, passwordView);
				dialog.dismiss();
				callback.onCancel();
			}
		});

		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog1) {
				// Runs on each show, so OK starts disabled until six characters are typed or
				// pasted.
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			}
		});

		passwordView.setOnPasswordChangedListener(new OnPasswordChangedListener() {
			@Override
			public void onTextChanged(String psw) {
				// Six characters after trimming, such as "123456", enable OK; any other length
				// disables it again.
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(psw.trim().length() == 6);
			}

			@Override
			public void onInputFinish(String psw) {
				if (!psw.matches("^\\d{6}$")) return;
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
			}
		});

		final ClipboardManager clipboardManager = (ClipboardManager)
				activity.getSystemService(Context.CLIPBOARD_SERVICE);
		final ClipboardManager.OnPrimaryClipChangedListener clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
			@Override
			public void onPrimaryClipChanged() {
				// Fills in a six-digit code copied to the clipboard
				String password = "";
				ClipData clipData = clipboardManager.getPrimaryClip();
				if (clipData != null &&
						clipData.getItemCount() != 0 &&
						clipData.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
					password = clipData.getItemAt(0).getText().toString();
				}

				// Keeps only exactly six digits. "123456" is filled in, while "12345" or "12345a"
				// is ignored and the current entry is left as it is.
				if (StringUtils.isEmpty(password) || password.length() != 6)
					password = "";

				if (!password.matches("^\\d{6}$"))
					password = "";

				if (!StringUtils.isEmpty(password)) {
					passwordView.setPassword(password);
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
				}
			}
		};
		// Registered as soon as the dialog is built, before it is shown; the dismiss listener
		// below is what unregisters it.
		clipboardManager.addPrimaryClipChangedListener(clipListener);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog1) {
				clipboardManager.removePrimaryClipChangedListener(clipListener);
			}
		});

		// new Handler() binds to the calling thread's Looper, so createDialog must run on such a
		// thread. Focus is requested 100 ms after building, whether or not the dialog has been
		// shown.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				passwordView.forceInputViewGetFocus();
			}
		}, 100);

		return dialog;
	}

	public final TwoFactorAuthDialog setCallback(TwoFactorAuthCallback callback) {
		this.callback = callback;
		return this;
	}
}
