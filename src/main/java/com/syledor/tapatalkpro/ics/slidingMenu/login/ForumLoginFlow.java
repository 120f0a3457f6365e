package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.syledor.menu.IconMenuItem;
import com.syledor.tapatalkpro.action.LoginAction;
import com.syledor.tapatalkpro.action.LoginCallback;
import com.syledor.tapatalkpro.action.LoginTopicListener;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.ics.slidingMenu.OnLoginFlowFinishListener;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.ics.slidingMenu.login.prefetch.PrefetchAccountAction;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * Handles forum login/register flow with prefetch.
 */
public final class ForumLoginFlow {

    /**
     * Set by each entry point before any dialog or activity opens. The openers and callbacks read
     * it without a null check, so they must run only after loginWithAccountInfo,
     * openLoginAfterCheck or registerForum.
     */
    ForumStatus forumStatus;
    Activity activity;
    /**
     * 0 is none, 1 shows the login menu, 2 opens the login activity, 3 starts register after prefetch.
     */
    int loginMode = 0;
    /**
     * Null until given or prefetched. The done callbacks replace it with the prefetch result, and
     * it is passed to the login activity as "account_info".
     */
    PrefetchAccountInfo accountInfo;
    /**
     * Notified only when a prefetch returns an account info object other than the one already
     * held.
     */
    PrefetchAccountInfoListener accountInfoListener;
    /**
     * Each showProgressDialog call replaces this with a new dialog. The prefetch and login result
     * callbacks cancel whichever one it holds.
     */
    ProgressDialog progressDialog;

    private ForumLoginFlow(Activity activity) {
        this.activity = activity;
    }

    /**
     * Create new instance of this loginFlow handler.
     *
     * @param activity the activity to show necessary dialogs.
     * @return the loginFlow handler.
     */
    public static ForumLoginFlow newInstance(Activity activity) {
        return new ForumLoginFlow(activity);
    }

    /**
     * forumStatus must already be set; only the activity state is checked here.
     */
    final void openLoginActivity() {
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, ForumLoginActivity.class);
            intent.putExtra("tapatalkforum", forumStatus.tapatalkForum);
            intent.putExtra("account_info", accountInfo);
            activity.startActivity(intent);
            StringUtils.applyOpenTransition(activity);
        }
    }

    /**
     * Callers check the activity state first; this method does no check of its own.
     */
    private void openRegisterActivity(boolean isSsoRegister) {
        Intent intent = new Intent(activity, ForumLoginActivity.class);
        intent.putExtra("tapatalkforum", forumStatus.tapatalkForum);
        intent.putExtra("tapatalk_forum_id", forumStatus.getId());
        intent.putExtra("account_info", accountInfo);
        intent.putExtra("should_register", true);
        intent.putExtra("forum_login_should_sso_register", isSsoRegister);
        activity.startActivity(intent);
        StringUtils.applyOpenTransition(activity);
    }

    /**
     * Start register for a forum.
     */
    final void startRegister() {
        // Only a forum whose status reports SSO register gets the register screen. Others get a
        // tip dialog instead.
        if (activity != null && !activity.isFinishing()) {
            StringUtils.log();
            if (forumStatus.isSsoRegister()) {
                openRegisterActivity(false);
            } else {
                showSsoRegisterDisabledTip();
            }
        }
    }

    /**
     * Show login menu dialog after prefetch.
     */
    final void showLoginMenu() {
        if (activity != null && !activity.isFinishing()) {
            // Item order must match the positions handled in LoginMenuClickListener: 0 login, 1
            // register, 2 not now.
            IconMenuItem[] es = {new IconMenuItem(R.string.onboarding_login, ThemeUtils.selectByTheme(activity, R.drawable.menu_moderation, R.drawable.menu_moderation_dark)),
                    new IconMenuItem(R.string.register, ThemeUtils.selectByTheme(activity, R.drawable.slidingmenu_sgin_light, R.drawable.slidingmenu_sgin_dark)),
                    new IconMenuItem(R.string.not_now, ThemeUtils.selectByTheme(activity, R.drawable.menu_notnow, R.drawable.menu_notnow_dark))};
            LoginMenuAdapter adapter = new LoginMenuAdapter(this, activity, R.layout.forummenuitem, es);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(forumStatus.tapatalkForum.getName());
            builder.setAdapter(adapter, new LoginMenuClickListener(this));
            builder.create().show();
        }
    }

    /**
     * Perform prefetch request.
     *
     * @param forumStatus the forumStatus to get list of registered forums.
     * @param accountInfo the prefetch account info to perform.
     * @return the prefetched account info.
     */
    private Promise<PrefetchAccountInfo, Void, Void> fetchAccountInfo(ForumStatus forumStatus, PrefetchAccountInfo accountInfo) {
        // A held account info resolves at once, so done callbacks run inside this call and no
        // spinner is shown.
        Deferred<PrefetchAccountInfo, Void, Void> deferred = new DeferredObject<>();
        if (accountInfo != null) {
            deferred.resolve(accountInfo);
        } else {
            // PrefetchResultCallback cancels the spinner on either outcome. A failed prefetch
            // resolves with null rather than rejecting, so the done callback still runs.
            showProgressDialog();
            StringUtils.log();
            new PrefetchAccountAction(forumStatus, activity).prefetch("abc@abc.abc", new PrefetchResultCallback(this, deferred));
        }
        return deferred.promise();
    }

    /**
     * Show SSO register not enabled tip dialog.
     */
    private void showSsoRegisterDisabledTip() {
        if (activity != null && !activity.isFinishing()) {
            String title = forumStatus.tapatalkForum.getName();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title).setMessage(R.string.forum_sso_register_disable_tip).setNegativeButton(R.string.ok, null).create().show();
        }
    }

    /**
     * 显示进度条
     */
    final void showProgressDialog() {
        // Tapping outside cancels only the spinner, not the prefetch or login already running.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(activity.getString(R.string.tapatalkid_progressbar));
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(true);
        // Show is skipped for a finishing activity and its exceptions are swallowed, so the flow
        // goes on without a spinner.
        if (!activity.isFinishing()) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                // Ignore.
            }
        }
    }

    /**
     * Login forum from outside this handler.
     *
     * @param forumStatus forum to login.
     */
    public final void loginForum(ForumStatus forumStatus) {
        // Reuses the info cached on SlidingMenuActivity so a repeat login skips the prefetch.
        // AccountInfoUpdater writes fresh results back there.
        PrefetchAccountInfo accountInfo = null;
        if (activity instanceof SlidingMenuActivity) {
            accountInfo = ((SlidingMenuActivity) activity).accountInfo;
        }
        // Replaces any listener set earlier through setAccountInfoListener.
        accountInfoListener = new AccountInfoUpdater(this);
        loginWithAccountInfo(forumStatus, accountInfo);
    }

    /**
     * Login flow with prefetch account info.
     * Prefetch
     * Then show menu dialog
     * If choose login, open login activity
     * If choose register, start register
     *
     * @param forumStatus the forum to login.
     * @param accountInfo the prefetch account info which may be null.
     */
    public final void loginWithAccountInfo(ForumStatus forumStatus, PrefetchAccountInfo accountInfo) {
        if (forumStatus != null && activity != null) {
            this.forumStatus = forumStatus;
            this.accountInfo = accountInfo;
            // Mode 1 makes the done callback show the login menu.
            loginMode = 1;
            fetchAccountInfo(this.forumStatus, this.accountInfo).done(new AccountInfoDoneCallback(this));
        }
    }

    /**
     * Perform login from this handler.
     *
     * @param forumStatus the forum to perform login.
     * @param params parameter for login.
     * @param callback 登录结果的回调
     */
    public final void performLogin(ForumStatus forumStatus, LoginParams params, LoginResultListener callback) {
        // Four paths: plain register, SSO register, login with the given credentials, or login
        // with the password stored on the forum.
        LoginAction login = new LoginAction(activity, forumStatus);

        LoginCallback actionListener = new LoginActionListener(this, callback, params);
        LoginTopicListener successListener = new LoginSuccessListener(this, params);
        if (params.isRegister) {
            if (!params.isSsoRegister) {
                login.setUseSso(false);
                login.register(params.userName, params.password, params.forumId, params.extraParams, actionListener, successListener);
            } else {
                login.setUseSso(false);
                login.ssoRegister(params.userName, params.password, params.forumId, true, true, true, params.extraParams, params.rememberPassword, actionListener, successListener);
            }
        } else {
            if (params.useCredentials) {
                login.setUseSso(params.useSso);
                login.login(params.userName, params.password, true, params.rememberPassword, params.extraParams, actionListener, successListener);
            } else {
                // The password retry dialog stores the new password on the forum and then calls
                // here with useCredentials false.
                String password = forumStatus.tapatalkForum.getPassword();
                login.login(params.userName, password, true, false, true, actionListener, successListener);
            }
        }
    }

    /**
     * Set account info listener.
     *
     * @param accountInfoListener account info listener.
     */
    public final void setAccountInfoListener(PrefetchAccountInfoListener accountInfoListener) {
        this.accountInfoListener = accountInfoListener;
    }

    /**
     * Open login activity with the given account info.
     *
     * @param forumStatus the forum to perform login.
     * @param accountInfo prefetched account info.
     */
    public final void openLoginAfterCheck(ForumStatus forumStatus, PrefetchAccountInfo accountInfo) {
        if (forumStatus != null && activity != null) {
            this.forumStatus = forumStatus;
            this.accountInfo = accountInfo;
            // Mode 2 opens the login activity with no prefetch. The mode still steers
            // PasswordRetryClickListener.
            loginMode = 2;
            StringUtils.log();
            openLoginActivity();
        }
    }

    /**
     * Register a forum.
     * If there is no prefetched account info, then perform prefetch for check.
     * Start register after prefetch is done.
     *
     * @param forumStatus the forum to register.
     * @param accountInfo prefetched account info to check.
     */
    public final void registerForum(ForumStatus forumStatus, PrefetchAccountInfo accountInfo) {
        if (forumStatus != null && activity != null) {
            this.forumStatus = forumStatus;
            this.accountInfo = accountInfo;
            loginMode = 3;
            // Mode 3 makes the done callback start register once the prefetch ends.
            fetchAccountInfo(this.forumStatus, this.accountInfo).done(new PrefetchDoneCallback(this));
        }
    }

    /**
     * Told once when this flow ends: logged in through it, or the user chose "Not now" or
     * cancelled the password prompt.
     */
    OnLoginFlowFinishListener finishListener;

    public final void setOnLoginFlowFinishListener(OnLoginFlowFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    final void finishFlow(boolean loginSuccess) {
        OnLoginFlowFinishListener listener = finishListener;
        finishListener = null;
        if (listener != null) {
            listener.onAllFlowFinish(loginSuccess);
        }
    }
}
