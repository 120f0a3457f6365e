package com.syledor.tapatalkpro.activity.forum;

/**
 * A screen that shows one blocking progress dialog for the forum requests its fragments start
 * (login, register, password reset, account prefetch).
 */
public interface ProgressDialogHost {

    /** Shows the dialog (the host chooses its text; callers may pass one). */
    void showProgressDialog(String... message);

    void hideProgressDialog();

    /** The forum login went through: the dialog is no longer needed. */
    default void onForumLoggedIn() {
        hideProgressDialog();
    }
}
