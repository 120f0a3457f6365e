/*
 * Fragment screen for resetting a forum password. The user enters a user name, and the button
 * sends forget_password through a TapatalkEngine; this class is the engine's listener, so replies
 * arrive in onResponse. A verified reply opens a dialog that collects and checks a new password,
 * then sends update_password over the same engine. Both calls can carry the session token and a
 * hash of forum id, user id and user name, which onActivityCreated reads from UserSession.
 * onCreateView must run first to find the button and field, and forumStatus comes from newInstance
 * or, after recreation, from the saved bundle.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.ics.slidingMenu.NavigationBackHelper;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.base.BaseFragment;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.tk.DensityUtils;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tools.net.ParamReader;
import com.syledor.tools.net.ValueConverter;
import com.syledor.tools.net.forum.TapatalkEngine;
import com.syledor.tools.net.forum.EngineListener;

import java.util.ArrayList;
import java.util.HashMap;

public final class ForgetPasswordFragment extends BaseFragment
    implements EngineListener
{

    /**
     * Host activity, set in onActivityCreated. It is the context for toasts, dialogs and the
     * engine.
     */
    BaseActivity host;
    ForumStatus forumStatus;
    private Button resetButton;
    EditText usernameField;
    ProgressDialog progressDialog;
    /**
     * Prefilled into the user name field. Only newInstance sets it and it is not saved in the
     * bundle, so a recreated fragment falls back to the empty default.
     */
    private String initialUsername;
    /**
     * Session token, user id and user name, copied from UserSession in onActivityCreated. They
     * feed the extra arguments of both engine calls.
     */
    String ssoToken;
    int ssoUid;
    String ssoKey;
    /**
     * Created at the end of onActivityCreated, and only when forumStatus is known.
     */
    TapatalkEngine engine;

    public ForgetPasswordFragment()
    {
        host = null;
        forumStatus = null;
        resetButton = null;
        usernameField = null;
        progressDialog = null;
        initialUsername = "";
        ssoToken = null;
        ssoUid = 0;
        ssoKey = null;
        engine = null;
    }

    /**
     * Sets state directly on the new instance. Only forumStatus survives recreation, through
     * onSaveInstanceState.
     */
    public static ForgetPasswordFragment newInstance(ForumStatus forumstatus, String s)
    {
        ForgetPasswordFragment forgetpasswordfragment = new ForgetPasswordFragment();
        forgetpasswordfragment.forumStatus = forumstatus;
        forgetpasswordfragment.initialUsername = s;
        return forgetpasswordfragment;
    }

    /**
     * The fragment answers false to both engine listener queries.
     */
    @Override
    public final boolean isCancelled()
    {
        return false;
    }

    @Override
    public final boolean isRetrying()
    {
        return false;
    }

    @Override
    public final void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        host = (BaseActivity)getActivity();
        if (bundle != null)
        {
            // Restores the value that onSaveInstanceState stored under the same key, replacing the
            // one from newInstance.
            forumStatus = (ForumStatus)bundle.getSerializable("forumstatus");
        }
        // Session values are read each time the activity is created, so the hash uses the current
        // user.
        UserSession account = UserSession.getInstance();
        ssoToken = account.getToken();
        ssoUid = account.getUserId();
        ssoKey = account.getUserName();
        StringUtils.styleButton(resetButton, ThemeUtils.getAccentColor(host));
        // The listener reads engine and progressDialog at click time. Assigning them later in this
        // method works because no click arrives before it returns.
        resetButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public final void onClick(View view)
            {
                // The name is trimmed, so input of only spaces counts as empty and shows the
                // register_sgin_empty toast.
                String s = usernameField.getText().toString().trim();
                if (StringUtils.isEmpty(s))
                {
                    Toast.makeText(host, host.getResources().getString(R.string.register_sgin_empty), Toast.LENGTH_LONG).show();
                    return;
                } else
                {
                    ArrayList list = new ArrayList();
                    // The user name is sent as bytes in the platform default charset.
                    list.add(s.getBytes());
                    // Token and hash are added only for forums with SSO registration and a
                    // non-empty session token. Otherwise the call carries just the name.
                    if (forumStatus.isSsoRegister() && !TextUtils.isEmpty(ssoToken))
                    {
                        list.add(ssoToken);
                        // The hash input is forumId|userId|userName. For example, forum 12, user
                        // 34 and name bob give the string 12|34|bob before StringUtils.hash.
                        list.add(StringUtils.hash((new StringBuilder()).append(forumStatus.getForumId()).append("|").append(ssoUid).append("|").append(ssoKey).toString()));
                    }
                    engine.call("forget_password", list);
                    progressDialog.show();
                    return;
                }
            }
        });
        usernameField.setText(initialUsername);
        progressDialog = new ProgressDialog(host);
        progressDialog.setMessage(host.getResources().getString(R.string.tapatalkid_progressbar));
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if (activity != null)
        {
            ActionBar actionbar = activity.getSupportActionBar();
            if (actionbar != null)
            {
                // resetActionBar runs before the flags below, so those flags are applied last.
                if (activity instanceof BaseActivity)
                {
                    ((BaseActivity)activity).resetActionBar();
                }
                actionbar.setDisplayShowCustomEnabled(false);
                actionbar.setDisplayShowTitleEnabled(true);
                actionbar.setDisplayShowCustomEnabled(false);
                actionbar.setDisplayHomeAsUpEnabled(true);
                actionbar.setTitle(getString(R.string.password_reset));
                if (activity instanceof SlidingMenuActivity)
                {
                    NavigationBackHelper.setBackNavigation(activity);
                }
            }
        }
        if (forumStatus != null)
        {
            engine = new TapatalkEngine(this, forumStatus, host);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(R.layout.forum_forget_password_layout, viewgroup, false);
        resetButton = (Button)view.findViewById(R.id.forum_forget_pwd_reset_btn);
        usernameField = (EditText)view.findViewById(R.id.forum_forget_pwd_username_et);
        return view;
    }

    @Override
    public final void onResponse(EngineResponse engineresponse)
    {
        String s = engineresponse.getMethod();
        // Replies with no method name or a body that is not a map return early and leave the
        // progress dialog showing.
        if (StringUtils.isEmpty(s) || !(engineresponse.getResponse() instanceof HashMap))
        {
            return;
        }
        progressDialog.dismiss();
        HashMap response = (HashMap)engineresponse.getResponse();
        ParamReader reader = new ParamReader(response);
        // A false result shows the server's result_text (empty if missing) for either call. It
        // stops before any method-specific handling.
        Boolean result = reader.getBoolean("result");
        String resultText = reader.getString("result_text", "");
        if (!result.booleanValue())
        {
            Toast.makeText(host, resultText, Toast.LENGTH_LONG).show();
            return;
        }
        if (s.equals("forget_password"))
        {
            try
            {
                // The verified flag chooses between the new-password dialog and a toast of
                // result_text. Any exception here, such as a ClassCastException or
                // NullPointerException from the cast when verified is missing or not a Boolean, is
                // printed and otherwise ignored.
                if (((Boolean)response.get("verified")).booleanValue())
                {
                    LinearLayout layout = (LinearLayout)View.inflate(host, R.layout.reset_layout, null);
                    final EditText resetPasswordField = (EditText)layout.findViewById(R.id.reset_password);
                    final EditText rePasswordField = (EditText)layout.findViewById(R.id.reset_confirm_password);
                    // Adds 10 dp of vertical padding, converted to pixels for the current screen
                    // density.
                    resetPasswordField.setPadding(0, DensityUtils.dpToPx(host, 10F), 0, DensityUtils.dpToPx(host, 10F));
                    rePasswordField.setPadding(0, DensityUtils.dpToPx(host, 10F), 0, DensityUtils.dpToPx(host, 10F));
                    (new android.app.AlertDialog.Builder(host)).setTitle(host.getString(R.string.update_password_title)).setView(layout).setPositiveButton(host.getResources().getString(R.string.agree), new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public final void onClick(DialogInterface dialoginterface, int j)
                        {
                            String password = resetPasswordField.getText().toString().trim();
                            String confirmPassword = rePasswordField.getText().toString().trim();
                            // Checks run in order: both fields non-empty, both at least 4
                            // characters after trimming, then equal. For example, abc fails the
                            // length check, and abcd against abce fails the match. The AlertDialog
                            // button closes the dialog whichever check fails.
                            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword))
                            {
                                Toast.makeText(host, host.getResources().getString(R.string.tapatalkid_usernameorpassword_empty), Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (password.length() < 4 || confirmPassword.length() < 4)
                            {
                                Toast.makeText(host, host.getResources().getString(R.string.tapatalkid_password_lenght), Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (!password.equals(confirmPassword))
                            {
                                Toast.makeText(host, host.getResources().getString(R.string.tapatalkid_passwordandconfirm), Toast.LENGTH_LONG).show();
                                return;
                            } else
                            {
                                progressDialog.show();
                                ArrayList list = new ArrayList();
                                list.add(password.getBytes());
                                // Unlike forget_password, update_password always carries the token
                                // and the forumId|userId|userName hash, even when the token is
                                // empty or SSO registration is off.
                                list.add(ssoToken);
                                list.add(StringUtils.hash((new StringBuilder()).append(forumStatus.getForumId()).append("|").append(ssoUid).append("|").append(ssoKey).toString()));
                                engine.call("update_password", list);
                                return;
                            }
                        }
                    }).setNegativeButton(host.getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public final void onClick(DialogInterface dialoginterface, int j)
                        {
                        }
                    }).create().show();
                } else
                {
                    Toast.makeText(host, ValueConverter.asString(response.get("result_text")), Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        } else if (s.equals("update_password"))
        {
            try
            {
                // The success text is shown only when the host is ForumLoginActivity. In other
                // hosts a successful update shows nothing, and exceptions are swallowed.
                if (host instanceof ForumLoginActivity)
                {
                    Toast.makeText(host, host.getResources().getString(R.string.tapatalkid_changepassword_success), Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception exception) { }
        }
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // Only forumStatus is saved, and onActivityCreated reads it back under the same key.
        bundle.putSerializable("forumstatus", forumStatus);
    }

    @Override
    public final void onVisibilityUpdate(boolean flag)
    {
    }
}
