/*
 * Receives the two-factor dialog's result: a cancel, or the code and the checkbox state.
 */
package com.syledor.tapatalkpro.view;

public interface TwoFactorAuthCallback {
	void onCancel();

	void onPasswordEntered(String pass, boolean rememberForOneSession);
}
