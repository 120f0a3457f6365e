/*
 * Forum login screen: username and password fields, a sign-in-with-account button, and menu
 * entries for registering and password recovery. onActivityCreated restores the forum and
 * prefetched info from arguments or saved state, then asks the host to load the ForumStatus.
 * ForumStatusSubscriber stores that status and calls initEngine, which creates the engine and
 * builds the form. Logins go through ForumLoginFlow to LoginResultCallback. Register,
 * forget_password and update_password go through the engine, and its replies arrive in onResponse.
 * The package-private fields are read and written by the helper listener classes.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syledor.tapatalkpro.activity.forum.ProgressDialogHost;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.ForumCacheUtil;
import com.syledor.tapatalkpro.forum.BaseForumActivity;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.ics.slidingMenu.login.prefetch.PrefetchAccountAction;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdHelper;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.base.BaseFragment;
import com.syledor.tapatalkpro.ui.base.BaseFragment2;
import com.syledor.tapatalkpro.util.AppPrefs;
import com.syledor.tapatalkpro.util.EventBusPoster;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.util.tk.KeyboardUtil;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ActionBarSetter;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tools.net.BundleHelper;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class ForumLoginFragment extends BaseFragment implements ActionBarSetter,
        EngineListener {

    /**
     * Cached host activity, filled lazily in onActivityCreated, onHiddenChanged, onResume and
     * onResponse. Most paths cast it to ProgressDialogHost without checking.
     */
    AppCompatActivity activity;
    /**
     * First read from ForumStatusCache in onActivityCreated, then replaced by the freshly loaded
     * status in ForumStatusSubscriber.onNext. setupLoginForm does nothing while it is null.
     */
    ForumStatus forumStatus;
    private TapatalkForum tapatalkForum;
    /**
     * Created in initEngine; it is null before then. The three engine methods are sent through it,
     * and their replies come back to onResponse.
     */
    TapatalkEngine engine;
    /**
     * Prefetched account data. When it is null, the register item fetches it first through
     * AccountFetchCallback.
     */
    PrefetchAccountInfo accountInfo;
    /**
     * Pre-fills the username field of the reset-password dialog.
     */
    private String savedLoginName;
    private View joinContainer;
    ScrollView scrollView;
    EditText usernameEdit;
    EditText passwordEdit;
    Button loginButton;
    private TextView sendPasswordTip;
    TextView headerText;
    private View orLayout;
    private View orDivider;
    private ViewStub oauthStub;
    TapatalkIdHelper oauthHelper;
    /**
     * Last known login name, restored from the bundle, then taken from forumStatus.getUser() if it
     * is empty. LoginTextWatcher updates it as the user types. It pre-fills the username field and
     * the forgot-password screen.
     */
    String userName = "";
    /**
     * True when the bundle says so or a session is logged in; saved and restored with the instance
     * state.
     */
    private boolean isTidLogin = false;
    private AlertDialog dialog = null;
    private LoginTextWatcher loginWatcher;

    /**
     * Uses the same bundle keys that onSaveInstanceState writes, so onActivityCreated reads either
     * bundle the same way.
     */
    public static ForumLoginFragment newInstance(TapatalkForum forum, PrefetchAccountInfo info) {
        ForumLoginFragment fragment = new ForumLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tapatalkforum", forum);
        bundle.putSerializable("account_info", info);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Pushes the registration fragment when the forum allows SSO registration; the push only
     * happens inside a ForumLoginActivity. Otherwise it shows a dialog, titled with the forum
     * name, saying registration is disabled.
     */
    void handleSsoRegister(@NonNull PrefetchAccountInfo info) {
        ForumStatus status = forumStatus;
        PrefetchAccountInfo account = accountInfo;
        StringUtils.logEvent();
        if (forumStatus.isSsoRegister()) {
            forwardToLoginActivity(ForumRegisterFragment.newInstance(info, tapatalkForum, false));
        } else {
            String name = forumStatus.tapatalkForum.getName();
            new AlertDialog.Builder(activity).setTitle(name).setMessage(R.string.forum_sso_register_disable_tip).
                    setNegativeButton(R.string.ok, null).create().show();
        }
    }

    /**
     * Checks input in order and stops at the first failure: all three present, then password
     * longer than three characters, then email and username format. For example, the password
     * "abc" has length 3 and fails the second check. On failure it toasts the message and reopens
     * the dialog with the entered values. On success it shows progress and sends register, whose
     * reply onResponse handles.
     */
    final void validateAndRegister(String email, String username, String password) {
        String message = null;
        if (StringUtils.isEmpty(email) || StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
            message = getResources().getString(R.string.tapatalkid_usernameorpasswordoremail_empty);
        } else if (password.length() <= 3) {
            message = getResources().getString(R.string.tapatalkid_password_lenght);
        } else if (!StringUtils.isValidEmail(email) || !StringUtils.isValidUsername(username)) {
            message = getResources().getString(R.string.tapatalkid_createaccount_error);
        }
        if (!StringUtils.isEmpty(message)) {
            StringUtils.showToast(activity, message);
            showCreateAccountDialog(username, email, password);
        } else {
            ((ProgressDialogHost) activity).showProgressDialog();
            ArrayList<Object> list = new ArrayList<>();
            UserSession session = UserSession.getInstance();
            // A signed-in Tapatalk ID registering under its own name also sends its token and a verification string
            if (session.isLoggedIn() && username.equalsIgnoreCase(session.getUserName())) {
                // Each string goes out as bytes in the platform default charset.
                list.add(email.getBytes());
                list.add(password.getBytes());
                list.add(username.getBytes());
                list.add(session.getToken());
                list.add(StringUtils.encodeToken(forumStatus.getForumId() + "|" + session.getUserId() + "|" + username));
            } else {
                list.add(email.getBytes());
                list.add(password.getBytes());
                list.add(username.getBytes());
            }
            engine.call("register", list);
        }
    }

    /**
     * Hides progress and toasts the message, or the generic login-failed text when the message is
     * empty.
     */
    final void showLoginError(String message, String extra, boolean flag) {
        ((ProgressDialogHost) activity).hideProgressDialog();
        String text = StringUtils.isEmpty(message) ? activity.getString(R.string.forum_login_failed) : message;
        StringUtils.showToast(activity, text);
    }

    /**
     * Both login paths, the form button and account sign-in, end here; the result reaches
     * LoginResultCallback.
     */
    private void doLogin(LoginParams params) {
        ForumLoginFlow.newInstance(activity).performLogin(forumStatus, params,
                new LoginResultCallback(this));
    }

    /**
     * Does nothing when the host is any other activity.
     */
    private void forwardToLoginActivity(BaseFragment2 fragment) {
        if (activity instanceof ForumLoginActivity) {
            ((ForumLoginActivity) activity).pushFragment(fragment);
        }
    }

    /**
     * FetchResultCallback turns the prefetch outcome into exactly one call on the given callback.
     */
    private void fetchAccountInfo(String email, AccountInfoCallback callback) {
        PrefetchAccountAction fetcher = new PrefetchAccountAction(forumStatus, activity);
        fetcher.prefetch(email, new FetchResultCallback(this, callback));
    }

    /**
     * Builds the create-account dialog and fills each field only when a non-empty value is passed.
     * When no email is passed, the saved "register_email" preference is used instead. After a
     * failed register, onResponse calls this with empty strings, so only that saved email comes
     * back. The dialog is not shown while the activity is finishing, and exceptions from show are
     * caught.
     */
    final void showCreateAccountDialog(String username, String email, String password) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = View.inflate(activity, R.layout.createaccountdialog, null);
        TextView titleView = (TextView) view.findViewById(R.id.titletext);
        EditText usernameView = (EditText) view.findViewById(R.id.usernameedit);
        EditText passwordView = (EditText) view.findViewById(R.id.passwordedit);
        EditText emailView = (EditText) view.findViewById(R.id.emailedit);
        CheckBox showPassBox = (CheckBox) view.findViewById(R.id.showpassbox);
        titleView.setText(getString(R.string.joinforum_text_createaccountdial_title));
        if (!StringUtils.isEmpty(email)) {
            emailView.setText(email);
        } else {
            String savedEmail = AppPrefs.getDefaultPrefs(activity).getString("register_email", "");
            if (!StringUtils.isEmpty(savedEmail)) {
                emailView.setText(savedEmail);
            }
        }
        if (!StringUtils.isEmpty(username)) {
            usernameView.setText(username);
        }
        if (!StringUtils.isEmpty(password)) {
            passwordView.setText(password);
        }
        showPassBox.setText(getString(R.string.joinforum_text_createaccountdial_showpass));
        // The password starts masked; PasswordVisibilityListener changes the input type when the
        // box is toggled.
        showPassBox.setChecked(false);
        showPassBox.setOnCheckedChangeListener (new PasswordVisibilityListener(this, passwordView));
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.createaccountdialog_yes),
                new CreateAccountClickListener(this, usernameView, passwordView, emailView));
        builder.setNegativeButton(activity.getString(R.string.createaccountdialog_no),
                new CreateAccountCancelListener(this));
        try {
            if (!activity.isFinishing()) {
                builder.create().show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs after the ForumStatus loads. If no user name was restored, it falls back to the forum's
     * stored user. It then creates the engine with this fragment as listener and sets up the
     * action bar and form. Any engine call before this point would find engine null.
     */
    final void initEngine() {
        if (activity instanceof ProgressDialogHost) {
            ((ProgressDialogHost) activity).hideProgressDialog();
        }
        if (StringUtils.isEmpty(userName) && !StringUtils.isEmpty(forumStatus.getUser())) {
            userName = forumStatus.getUser();
        }
        StringUtils.isEmpty(userName);
        engine = new TapatalkEngine(this, forumStatus, activity);
        setupActionBar();
        setupLoginForm();
    }

    /**
     * Reads getActivity() instead of the cached field, so it works before activity is assigned. A
     * BaseActivity host has its bar reset before the login title and up arrow are shown.
     */
    final void setupActionBar() {
        AppCompatActivity currentActivity = (AppCompatActivity) getActivity();
        if (currentActivity != null) {
            ActionBar supportActionBar = currentActivity.getSupportActionBar();
            if (supportActionBar != null) {
                if (currentActivity instanceof BaseActivity) {
                    ((BaseActivity) currentActivity).resetActionBar();
                }
                supportActionBar.setDisplayShowCustomEnabled(false);
                supportActionBar.setDisplayShowTitleEnabled(true);
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setTitle(R.string.onboarding_login);
            }
        }
    }

    /**
     * With either trimmed field empty, it only toasts. Otherwise it stores the credentials on the
     * forum, clears the forum cache, shows progress and starts a login that opens the thread and
     * finishes on success.
     */
    final void onLoginClicked() {
        String username = usernameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
            StringUtils.showToast(activity, activity.getResources().getString(R.string.register_sgin_empty));
        } else {
            forumStatus.tapatalkForum.setUserName(username);
            forumStatus.tapatalkForum.setUnEncodePassword(password, forumStatus.isSupportMd5());
            forumStatus.clearForumCache(activity);
            ((ProgressDialogHost) activity).showProgressDialog();
            KeyboardUtil.hideKeyboard(activity, loginButton);
            LoginParams params = new LoginParams();
            params.userName = username;
            params.useCredentials = false;
            params.shouldOpenThread = true;
            params.shouldFinishOnSuccess = true;
            doLogin(params);
        }
    }

    /**
     * Hides the "or" separator layout, and its divider when one is set. orLayout must already be
     * inflated by onCreateView.
     */
    private void hideProgress() {
        orLayout.setVisibility(View.GONE);
        if (orDivider != null) {
            orDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Called at the end of setupLoginForm and again whenever a login result arrives.
     */
    final void resetLoadingState() {
        StringUtils.logEvent();
        hideProgress();
    }

    /**
     * Applies the horizontal-margin dimension to the left and right while keeping the top and
     * bottom padding. It runs on resume and on configuration changes, so the value follows the
     * current resources.
     */
    private void updateHorizontalPadding() {
        int horizontalPadding = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
        joinContainer.setPadding(horizontalPadding, joinContainer.getPaddingTop(), horizontalPadding,
                joinContainer.getPaddingBottom());
        joinContainer.invalidate();
    }

    /**
     * Register menu action. Without prefetched info, it shows progress and fetches that info, and
     * AccountFetchCallback continues the flow. With info already present, it goes straight to
     * handleSsoRegister.
     */
    private void startRegister() {
        if (accountInfo == null) {
            ((ProgressDialogHost) activity).showProgressDialog();
            StringUtils.logEvent();
            fetchAccountInfo("abc@abc.abc", new AccountFetchCallback(this));
        } else {
            handleSsoRegister(accountInfo);
        }
    }

    /**
     * First reset-password step: asks for a username, pre-filled from savedLoginName.
     * ResetPasswordClickListener sends forget_password, or reopens this dialog if the field is
     * empty. onResponse also reopens it when the server rejects the request.
     */
    final void showResetPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = View.inflate(activity, R.layout.joindialongresetpass, null);
        TextView titleView = (TextView) view.findViewById(R.id.titletext);
        EditText usernameView = (EditText) view.findViewById(R.id.usernameedit);
        TextView bottomTextView = (TextView) view.findViewById(R.id.botomtext);
        usernameView.setText(savedLoginName);
        titleView.setText(getString(R.string.joinforum_resetpassworddialog_title));
        bottomTextView.setText(getString(R.string.joinforum_forgetpassword_tips));
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.loginerrordialog_yes),
                new ResetPasswordClickListener(this, usernameView));
        builder.setNegativeButton(getResources().getString(R.string.joinforum_resetpassworddialog_cancel),
                new ResetPasswordCancelListener(this));
        try {
            if (!activity.isFinishing()) {
                builder.create().show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Second reset-password step, opened after a verified forget_password reply. The usernameedit
     * view holds the new password, shown as visible text. There is no negative button.
     * UpdatePasswordClickListener sends update_password.
     */
    private void showUpdatePasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = View.inflate(activity, R.layout.joindialongresetpass1, null);
        TextView titleView = (TextView) view.findViewById(R.id.titletext);
        EditText passwordView = (EditText) view.findViewById(R.id.usernameedit);
        TextView bottomTextView = (TextView) view.findViewById(R.id.botomtext);
        titleView.setText(getString(R.string.joinforum_resetpassworddialog_title));
        passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        bottomTextView.setText(getString(R.string.joinforum_text_resetpassstep2_bottomtext));
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.loginerrordialog_yes),
                new UpdatePasswordClickListener(this, passwordView));
        try {
            if (!activity.isFinishing()) {
                builder.create().show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Inside a ForumLoginActivity, it saves the status and closes the screen. In every host it
     * caches the status and posts a login event with the forum id.
     */
    final void onLoginSuccess() {
        if (activity instanceof ForumLoginActivity) {
            ForumCacheUtil.saveForumStatus(activity, forumStatus);
            activity.finish();
        }
        ForumStatusCache.getInstance().putStatus(forumStatus);
        EventBusPoster.loginRequest(forumStatus.getId());
    }

    /**
     * Always returns false, so LoginResultCallback always goes on to onLoginSuccess after a
     * successful login.
     */
    final boolean checkLoginStatus(ForumStatus status) {
        StringUtils.logStep();
        return false;
    }

    /**
     * Receives engine replies. If the activity field is still null, it takes getActivity(), and it
     * returns when the fragment is detached. Progress is hidden and the forum cache cleared for
     * every reply. After that, replies with no method name or no HashMap payload are ignored.
     */
    @Override
    public final void onResponse(EngineResponse response) {
        if (activity == null) {
            if (getActivity() == null) {
                return;
            }
            activity = (AppCompatActivity) getActivity();
        }
        ((ProgressDialogHost) activity).hideProgressDialog();
        forumStatus.clearForumCache(activity);
        String method = response.getMethod();
        if (!StringUtils.isEmpty(method) && response.getResponse() instanceof HashMap) {
            if (method.equals("register")) {
                HashMap responseMap = (HashMap) response.getResponse();
                // A successful register shows nothing here. A failed one toasts the server text
                // and reopens an empty create-account dialog.
                if (!((Boolean) responseMap.get("result")).booleanValue()) {
                    byte[] resultText = (byte[]) responseMap.get("result_text");
                    StringUtils.showBytesToast(activity, resultText);
                    showCreateAccountDialog("", "", "");
                }
            } else if (method.equals("forget_password")) {
                HashMap responseMap = (HashMap) response.getResponse();
                // forget_password has three outcomes. Result true and verified true moves on to
                // the new-password dialog. Result true but unverified only shows a message. Result
                // false shows a message and reopens the username dialog. Each case prefers
                // non-empty server text over a resource default.
                if (((Boolean) responseMap.get("result")).booleanValue()) {
                    if (((Boolean) responseMap.get("verified")).booleanValue()) {
                        byte[] resultText = (byte[]) responseMap.get("result_text");
                        if (resultText != null && resultText.length > 0) {
                            StringUtils.showBytesToast(activity, resultText);
                        } else {
                            String text = activity.getString(R.string.resetpassword_defaulttext_true);
                            StringUtils.showToast(activity, text);
                        }
                        showUpdatePasswordDialog();
                    } else {
                        byte[] resultText = (byte[]) responseMap.get("result_text");
                        if (resultText != null && resultText.length > 0) {
                            StringUtils.showBytesToast(activity, resultText);
                        } else {
                            String text = activity.getString(R.string.resetpassword_defaulttext_true);
                            StringUtils.showToast(activity, text);
                        }
                    }
                } else {
                    byte[] resultText = (byte[]) responseMap.get("result_text");
                    if (resultText != null && resultText.length > 0) {
                        StringUtils.showBytesToast(activity, resultText);
                    } else {
                        String text = activity.getString(R.string.resetpassword_defaulttext_false);
                        StringUtils.showToast(activity, text);
                    }
                    showResetPasswordDialog();
                }
            } else if (method.equals("update_password")) {
                HashMap responseMap = (HashMap) response.getResponse();
                // update_password toasts the server text in both cases and reopens the password
                // dialog only on failure.
                if (((Boolean) responseMap.get("result")).booleanValue()) {
                    byte[] resultText = (byte[]) responseMap.get("result_text");
                    StringUtils.showBytesToast(activity, resultText);
                } else {
                    byte[] resultText = (byte[]) responseMap.get("result_text");
                    StringUtils.showBytesToast(activity, resultText);
                    showUpdatePasswordDialog();
                }
            }
        }
    }

    @Override
    public final void setupActionBar(BaseActivity baseActivity) {
        setupActionBar();
    }

    @Override
    public final void onVisibilityUpdate(boolean visible) {
    }

    /**
     * Login stays enabled for this screen; isRegisterDisabled below does the same for registering.
     */
    @Override
    public final boolean isLoginDisabled() {
        return false;
    }

    @Override
    public final boolean isRegisterDisabled() {
        return false;
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (activity == null) {
            activity = (AppCompatActivity) getActivity();
        }
        if (bundle == null) {
            bundle = getArguments();
        }
        if (bundle != null) {
            new BundleHelper(bundle);
            tapatalkForum = (TapatalkForum) bundle.getSerializable("tapatalkforum");
            forumStatus = ForumStatusCache.getInstance().getStatus((int) tapatalkForum.getId().intValue());
            accountInfo = (PrefetchAccountInfo) bundle.getSerializable("account_info");
            userName = bundle.getString("user");
            // A logged-in session forces isTidLogin to true even when the bundle says false.
            isTidLogin = bundle.getBoolean("isTidLogin") || UserSession.getInstance().isLoggedIn();
        }
        if (activity instanceof BaseForumActivity) {
            if (activity instanceof ProgressDialogHost) {
                ((ProgressDialogHost) activity).showProgressDialog();
            }
            ((BaseForumActivity) activity).loadForumStatus(tapatalkForum)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ForumStatusSubscriber(this));
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 4097:
            case 4098:
                if (oauthHelper != null) {
                    oauthHelper.handleActivityResult(requestCode, resultCode, intent);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateHorizontalPadding();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        menu.add(1, 37377, 0, R.string.register).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(1, 37378, 1, R.string.tapatalk_forget_password_title).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forum_join_layout, container, false);
        joinContainer = view.findViewById(R.id.forum_join_container);
        loginButton = (Button) view.findViewById(R.id.forum_login_btn);
        passwordEdit = (EditText) view.findViewById(R.id.forum_login_password_et);
        usernameEdit = (EditText) view.findViewById(R.id.forum_login_username_et);
        sendPasswordTip = (TextView) view.findViewById(R.id.forum_login_send_password_tip_tv);
        headerText = (TextView) view.findViewById(R.id.forum_login_header_tv);
        orLayout = view.findViewById(R.id.or_layout);
        oauthStub = (ViewStub) view.findViewById(R.id.stub_oauth_layout);
        // Signed in to the app account (or with Facebook), the forum signs its user in with the account token.
        oauthHelper = new TapatalkIdHelper(getActivity(), new TapatalkIdSignHelper.SignCallback() {
            @Override
            public void onSignResult(boolean success, String message) {
                // On success, a useSso login runs as the session's user. On failure, a toast
                // appears only if a message came back.
                if (success) {
                    ((ProgressDialogHost) activity).showProgressDialog();
                    LoginParams params = new LoginParams();
                    params.userName = UserSession.getInstance().getUserName();
                    params.useSso = true;
                    params.shouldFinishOnSuccess = true;
                    doLogin(params);
                } else if (message != null) {
                    showLoginError(message, null, false);
                }
            }
        });
        oauthStub.inflate().findViewById(R.id.oauth_sign_in_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oauthHelper.start(tapatalkForum.getId().intValue());
            }
        });
        usernameEdit.setHint(null);
        passwordEdit.setHint(null);
        headerText.setText(R.string.byo_forum_login_header_text);
        this.scrollView = (ScrollView) view;
        return view;
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (activity == null) {
            activity = (AppCompatActivity) getActivity();
        }
        if (!hidden) {
            setupActionBar();
        } else {
            KeyboardUtil.hideKeyboard(activity, usernameEdit);
        }
        if (UserSession.getInstance().isLoggedIn()) {
            hideProgress();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == 37377) {
            startRegister();
            handled = true;
        } else if (item.getItemId() == 37378) {
            // Forgot password takes the typed username, falling back to userName when the field is
            // empty. It pushes ForgetPasswordFragment only inside a ForumLoginActivity.
            String text = usernameEdit.getText().toString().trim();
            String username = StringUtils.isEmpty(text) ? userName : text;
            ForgetPasswordFragment forgetFragment = ForgetPasswordFragment.newInstance(forumStatus, username);
            if (activity instanceof ForumLoginActivity) {
                ((ForumLoginActivity) activity).pushFragment(forgetFragment);
            }
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (activity == null) {
            activity = (AppCompatActivity) getActivity();
        }
        updateHorizontalPadding();
        setupLoginForm();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("user", userName);
        outState.putBoolean("isTidLogin", isTidLogin);
        outState.putSerializable("tapatalkforum", tapatalkForum);
        outState.putSerializable("account_info", accountInfo);
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (oauthHelper != null) {
            oauthHelper.release();
        }
    }

    /**
     * Guarded so it can run from onResume before the status loads. The username is filled from
     * userName only when the field is empty, so typed text is kept. The button is enabled only
     * when both fields have text: "bob" with an empty password leaves it disabled.
     * LoginTextWatcher keeps that state in sync afterwards.
     */
    final void setupLoginForm() {
        if (activity != null && forumStatus != null && forumStatus.tapatalkForum != null) {
            if (activity instanceof ProgressDialogHost) {
                ((ProgressDialogHost) activity).hideProgressDialog();
            }
            StringUtils.applyTint(loginButton, ThemeUtils.createButtonStateList(activity));
            sendPasswordTip.setText(forumStatus.tapatalkForum.getHostUrl());
            if (!StringUtils.isEmpty(userName) && usernameEdit.getText().toString().length() == 0) {
                usernameEdit.setText(userName);
            }
            loginButton.setOnClickListener(new LoginButtonClickListener(this));
            loginButton.setEnabled(usernameEdit.getText().toString().length() > 0 && passwordEdit.getText().toString().length() > 0);
            // This method runs on every resume and again after initEngine. Removing the previous
            // watcher first stops the fields from collecting duplicates.
            if (loginWatcher != null) {
                usernameEdit.removeTextChangedListener(loginWatcher);
                passwordEdit.removeTextChangedListener(loginWatcher);
            }
            loginWatcher = new LoginTextWatcher(this);
            usernameEdit.addTextChangedListener(loginWatcher);
            passwordEdit.addTextChangedListener(loginWatcher);
            // One focus listener serves both fields.
            FocusScrollListener focusListener = new FocusScrollListener(this);
            usernameEdit.setOnFocusChangeListener(focusListener);
            passwordEdit.setOnFocusChangeListener(focusListener);
            resetLoadingState();
        }
    }
}
