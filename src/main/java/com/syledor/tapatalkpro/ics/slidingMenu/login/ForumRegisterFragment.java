/*
 * Builds and runs a forum account registration form. newInstance packs the account info, forum and
 * single-sign-on flag into arguments; onCreateView binds the layout and the sign-in button, and
 * onActivityCreated restores that state and either builds the form at once from a cached forum
 * status or loads the status first. setupForm adds the username, e-mail and password rows, then
 * one row per custom field from the prefetched account info, and chains their keyboard Next
 * actions through the shared inputFields list. submitLogin validates the fields, gathers the
 * custom values and hands everything to ForumLoginFlow with a progress dialog shown on the host
 * activity.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syledor.tapatalkpro.action.register.UsernameCheckFragment;
import com.syledor.tapatalkpro.activity.forum.ProgressDialogHost;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserInfoPrefs;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.forum.BaseForumActivity;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdHelper;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.legal.PolicyTextLinker;
import com.syledor.tools.base.BaseFragment;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.util.tk.KeyboardUtil;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tools.net.BundleHelper;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class ForumRegisterFragment extends BaseFragment {
    /**
     * Stays null until onActivityCreated finds it in ForumStatusCache or it arrives from
     * loadForumStatus; setupForm is only called once it is set.
     */
    ForumStatus forumStatus;
    private TapatalkForum forum;
    private boolean ssoRegister;
    private PrefetchAccountInfo accountInfo;
    private TapatalkIdHelper tapatalkIdHelper;
    private LinearLayout fieldContainer;
    private EditText usernameField;
    private EditText emailField;
    private View emailRow;
    private EditText passwordField;
    private ImageView passwordToggle;
    private View registerButton;
    private TextView policyText;
    private ViewStub oauthStub;
    private View orLayout;
    private View orDivider;
    /**
     * Replaced in onActivityCreated by the prefetched account info's list, which may be null;
     * addCustomFields checks for that.
     */
    private ArrayList<CustomRegisterField> customFields = new ArrayList<>();
    private ArrayList<CustomFieldView> customFieldViews = new ArrayList<>();
    FragmentActivity activity;
    /**
     * Created fresh in each setupForm call and filled in on-screen order: username, e-mail,
     * password, then the custom fields, which is the order the Next key walks.
     */
    ArrayList<EditText> inputFields;

    /**
     * Inflates without attaching so the caller decides where the row goes, and registers the row's
     * EditText in inputFields, so inputFields must already exist when this runs.
     */
    private ViewGroup createRequiredFieldRow(String fieldName) {
        ViewGroup row = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.requied_field_item, fieldContainer, false);
        TextView nameView = (TextView) row.findViewById(R.id.required_field_item_name_tv);
        TextView descriptionView = (TextView) row.findViewById(R.id.required_field_item_description_tv);
        nameView.setText(fieldName);
        descriptionView.setVisibility(View.VISIBLE);
        descriptionView.setText(R.string.required);
		EditText editText = (EditText) row.findViewById(R.id.required_field_item_value_et);
		inputFields.add(editText);
        return row;
    }

    /**
     * Uses the same three keys that onSaveInstanceState writes and onActivityCreated reads back.
     */
    public static ForumRegisterFragment newInstance(PrefetchAccountInfo accountInfo, TapatalkForum forum, boolean ssoRegister) {
        ForumRegisterFragment fragment = new ForumRegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("account_info", accountInfo);
        bundle.putSerializable("tapatalkforum", forum);
        bundle.putBoolean("forum_login_should_sso_register", ssoRegister);
        fragment.setArguments(bundle);
        return fragment;
    }

    final void setupForm() {
        setupActionBar();
		inputFields = new ArrayList<>();
		StringUtils.checkBuildFlag();
		// Session values are copied in only when the user is signed in or the form is in
		// single-sign-on mode, and only when they are non-empty, so a blank session never clears a
		// field.
		boolean prefill = UserSession.getInstance().isLoggedIn() || ssoRegister;
        ViewGroup usernameRow = createRequiredFieldRow(getString(R.string.username));
        fieldContainer.addView(usernameRow);
        usernameField = (EditText) usernameRow.findViewById(R.id.required_field_item_value_et);
        usernameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Leaving the name field asks whether the name is free; the answer replaces "Required" under the row.
        final TextView usernameNote = (TextView) usernameRow.findViewById(R.id.required_field_item_description_tv);
        final UsernameCheckFragment usernameCheck = new UsernameCheckFragment(activity, new UsernameCheckFragment.UsernameCheckListener() {
            @Override
            public void onResult(Boolean failed, boolean exists, String message, String suggestion) {
                // failed is a Boolean, so both true and null leave the "Required" note as it is;
                // only an explicit false shows the taken or free message.
                if (Boolean.FALSE.equals(failed)) {
                    usernameNote.setText(exists ? activity.getString(R.string.websvc_username_taken, suggestion) : activity.getString(R.string.websvc_username_free));
                }
            }
        });
        usernameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks only when focus leaves a non-empty field, so tabbing through an empty
                // name makes no request.
                if (!hasFocus && usernameField.length() > 0) {
                    usernameCheck.check(usernameField.getText().toString());
                }
            }
        });
        if (prefill) {
            String username = UserSession.getInstance().getUserName();
            if (!StringUtils.isEmpty(username)) usernameField.setText(username);
        }
        emailRow = createRequiredFieldRow(getString(R.string.email));
        fieldContainer.addView(emailRow);
        emailField = (EditText) emailRow.findViewById(R.id.required_field_item_value_et);
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        if (prefill) {
            String email = UserSession.getInstance().getEmail();
            if (!StringUtils.isEmpty(email)) emailField.setText(email);
        }
        ViewGroup passwordRow = createRequiredFieldRow(getString(R.string.password));
        fieldContainer.addView(passwordRow);
        passwordField = (EditText) passwordRow.findViewById(R.id.required_field_item_value_et);
        passwordToggle = (ImageView) passwordRow.findViewById(R.id.required_field_pwd_btn);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // With no custom fields the password is the last field and its key reads Done instead of
        // Next.
        passwordField.setImeOptions(StringUtils.isEmpty(customFields) ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);
        passwordToggle.setVisibility(View.VISIBLE);
        StringUtils.setupPasswordToggle(passwordToggle, passwordField, false, false);

        addCustomFields();

		// "Next" moves focus to the following editable field, or hides the keyboard on the last one
		TextView.OnEditorActionListener fieldsActionListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
				boolean result = false;
				// For Next, the match for v moves focus on and consumes the event unless v is the
				// last field or the next field has TYPE_NULL input; in those cases the keyboard is
				// hidden and false is returned so default handling still runs. Other actions, such
				// as Done, fall through with false.
				if (actionId == EditorInfo.IME_ACTION_NEXT)
					for (int i = 0; i < inputFields.size(); i++) {
						if (inputFields.get(i).equals(v)) {
							if (i != inputFields.size() - 1 && inputFields.get(i+1).getInputType() != InputType.TYPE_NULL) {
								inputFields.get(i + 1).requestFocus();
								return true;
							}
							KeyboardUtil.hideKeyboard(activity, v);
						}
					}
				return result;
			}
		};
		for (int i = 0; i<inputFields.size(); i++) {
			inputFields.get(i).setOnEditorActionListener(fieldsActionListener);
		}

        registerButton.setVisibility(View.VISIBLE);
        StringUtils.setButtonBackground(registerButton, ThemeUtils.getAccentColor(activity));
        registerButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                submitLogin();
            }

        });
        StringUtils.checkPolicyFlag();
        policyText.setVisibility(View.VISIBLE);
        PolicyTextLinker.setLicenseText(activity, policyText, forumStatus);
        StringUtils.checkBuildFlag();
        // The alternative-sign-in separator is hidden once the form is built.
        hideOrLayout();
    }

    private void hideOrLayout() {
        orLayout.setVisibility(View.GONE);
        // orDivider is only hidden when it has been bound.
        if (orDivider != null) {
            orDivider.setVisibility(View.GONE);
        }
    }

    private void setupActionBar() {
        // Does nothing unless the host is a BaseActivity with a support action bar.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            ActionBar supportActionBar = baseActivity.getSupportActionBar();
            if (supportActionBar != null) {
                baseActivity.resetActionBar();
                supportActionBar.setDisplayShowCustomEnabled(false);
                supportActionBar.setDisplayShowTitleEnabled(true);
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setSubtitle((CharSequence) null);
                supportActionBar.setTitle(R.string.joinforum_text_createaccountdial_title);
            }
        }
    }

    /**
     * Each field gets a CustomFieldView kept in customFieldViews, which collectCustomFieldValues
     * later reads in the same order.
     */
    private void addCustomFields() {
        if (customFields != null) {
            for (int i = 0; i < customFields.size(); i++) {
				CustomFieldView view = new CustomFieldView(activity, customFields.get(i));
				customFieldViews.add(view);
				View customFieldRow = view.createView(fieldContainer);
				fieldContainer.addView(customFieldRow);
				// The cast is guarded so a row whose value view is not an EditText stays out of
				// the Next chain without stopping the loop.
				try {
					inputFields.add((EditText)customFieldRow.findViewById(R.id.required_field_item_value_et));
				} catch (Exception e) { }
			}
        }
    }

    /**
     * Returns true when the request was handed to ForumLoginFlow, not when registration succeeded;
     * the outcome arrives later in the listener.
     */
    final boolean submitLogin() {
        boolean result = false;
        KeyboardUtil.hideKeyboard(activity, usernameField);
        boolean validInput = true;
        // Checks stop at the first failure so only one toast appears: username first, then
        // password presence, then password length.
        if (StringUtils.isEmpty(usernameField.getText().toString().trim())) {
            StringUtils.showToast(activity, getString(R.string.username) + getString(R.string.requied_field_cannot_empty));
            validInput = false;
        }
        if (validInput) {
            String password = passwordField.getText().toString().trim();
            if (StringUtils.isEmpty(password)) {
                StringUtils.showToast(activity, R.string.tapatalkid_usernameorpassword_empty);
                validInput = false;
            }
            else if (password.length() <= 3) {
                StringUtils.showToast(activity, R.string.tapatalkid_password_lenght);
                validInput = false;
            }
        }
        if (validInput) {
            HashMap<String, Object> customFieldValues = collectCustomFieldValues();
            // A null map means a custom field was empty and its toast has already been shown, so
            // nothing is sent.
            if (customFieldValues != null) {
                result = true;
                String username = usernameField.getText().toString().trim();
                String email = emailField.getText().toString().trim();
                String userPassword = passwordField.getText().toString().trim();
                KeyboardUtil.hideKeyboard(activity, usernameField);
                if (activity instanceof ProgressDialogHost) {
                    ((ProgressDialogHost) activity).showProgressDialog(new String[0]);
                }
                LoginParams loginParams = new LoginParams();
                loginParams.isRegister = true;
                loginParams.isSsoRegister = ssoRegister && email.equalsIgnoreCase(UserSession.getInstance().getEmail());
                loginParams.userName = username;
                loginParams.forumId = email;
                loginParams.password = userPassword;
                loginParams.extraParams = customFieldValues;
                loginParams.shouldOpenThread = true;
                ForumLoginFlow.newInstance(activity).performLogin(forumStatus, loginParams, new LoginResultListener() {
					@Override
					public void onLoginResult(boolean successful, ForumStatus forumStatus, String errorMsg, String detail, boolean registered) {
						if (activity instanceof ProgressDialogHost) {
							((ProgressDialogHost) activity).hideProgressDialog();
						}

						// Failures show the server message or, when that is empty, a generic
						// login-failed string; success is left to ForumLoginFlow.
						if (!successful) {
							String errorMessage = errorMsg;
							if (StringUtils.isEmpty(errorMessage)) {
								errorMessage = activity.getString(R.string.forum_login_failed);
							}
							StringUtils.showToast(activity, errorMessage);
						}
					}
				});
            }
        }
        return result;
    }

    /**
     * Returns a map from each custom field's key to its value, or null as soon as one field has an
     * empty value, after a toast naming that field.
     */
    private HashMap<String, Object> collectCustomFieldValues() {
        HashMap<String, Object> customFieldValues = new HashMap<>();

        for (int i = 0; i < customFieldViews.size(); i++) {
            CustomFieldView view = customFieldViews.get(i);
            CustomRegisterField field = view.getField();
            String fieldKey = field.key;
            String value = view.getValue();
            // Empty fields end the scan, so fields after it are neither checked nor collected.
            if (value.equals("")) {
                String textLabel = field.name + getString(R.string.requied_field_cannot_empty);
                StringUtils.showToast(activity, textLabel);
                customFieldValues = null;
                break;
            }
            else {
                // A birthday value is written to UserInfoPrefs as soon as it is read, even when a
                // later field is empty and the map is thrown away.
                if (field.isBirthday()) {
                    UserInfoPrefs.getInstance(activity).updateBirthday(value, field.format);
                }
                // The type checks are separate ifs, so a field matching more than one writes its
                // key again and the last matching put wins; text values are escaped and the others
                // come straight from the view.
                if (field.isInputType() || field.isTextAreaType()) {
                    customFieldValues.put(fieldKey, StringUtils.escapeValue(value));
                }
                if (field.isCheckBoxType()) {
                    customFieldValues.put(fieldKey, view.getCheckBoxValue());
                }
                if (field.isRadioType() || field.isDropType()) {
                    customFieldValues.put(fieldKey, view.getSelectedValue());
                }
            }
        }
        return customFieldValues;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = this.getActivity();
        // A restored state takes priority; on a first start the construction arguments are read
        // instead, with the same keys.
        if (savedInstanceState == null) {
            savedInstanceState = this.getArguments();
        }

        if (savedInstanceState != null) {
            BundleHelper bundleHelper = new BundleHelper(savedInstanceState);
            // Any failure while reading is swallowed, leaving forumStatus null so the load path
            // below runs.
            try {
                ssoRegister = bundleHelper.getBoolean("forum_login_should_sso_register");
                forum = (TapatalkForum) savedInstanceState.getSerializable("tapatalkforum");
                forumStatus = ForumStatusCache.getInstance().getStatus(forum.getId().intValue());
                accountInfo = (PrefetchAccountInfo) savedInstanceState.getSerializable("account_info");
                if (accountInfo != null) {
                    customFields = accountInfo.customFields;
                }
            } catch (Exception ignored) {
            }
        }

        // A cached status builds the form at once; otherwise the host must be a BaseForumActivity,
        // because the load below casts it to one.
        if (forumStatus != null) {
            setupForm();
        }
        else {
            if (activity instanceof ProgressDialogHost) {
                ((ProgressDialogHost) activity).showProgressDialog(new String[0]);
            }

            ((BaseForumActivity)activity).loadForumStatus(forum)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ForumStatus>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed load hides the progress dialog and finishes the host
                            // activity, since the form cannot be built without a forum status.
                            try {
                                if (activity instanceof ProgressDialogHost)
                                    ((ProgressDialogHost) activity).hideProgressDialog();
                                if (activity != null && !activity.isFinishing())
                                    activity.finish();
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onNext(ForumStatus status) {
                            if (activity instanceof ProgressDialogHost) {
                                ((ProgressDialogHost) activity).hideProgressDialog();
                            }
                            // Work runs on the io scheduler and results are observed on the main
                            // thread, so the form is built on the UI thread once the status
                            // arrives.
                            forumStatus = status;
                            setupForm();
                        }
                    });
        }
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for these two request codes go to tapatalkIdHelper when it exists; any other
        // code is only passed to the superclass.
        switch (requestCode) {
            case 4097:
            case 4098:
                if (tapatalkIdHelper == null) break;
                tapatalkIdHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views here; the field rows are added later by setupForm, after the forum
        // status is known.
        View layout = inflater.inflate(R.layout.required_field_view, container, false);
        fieldContainer = (LinearLayout) layout.findViewById(R.id.required_field_container);
        registerButton = layout.findViewById(R.id.forumreg_register_btn);
        policyText = (TextView) layout.findViewById(R.id.forumreg_policy_text);
        oauthStub = ((ViewStub) layout.findViewById(R.id.stub_oauth_layout));
        orLayout = (layout.findViewById(R.id.or_layout));
        // Signed in to the app account (or with Facebook), the form takes its name and e-mail and registers with its token.
        tapatalkIdHelper = new TapatalkIdHelper(getActivity(), new TapatalkIdSignHelper.SignCallback() {
            @Override
            public void onSignResult(boolean success, String message) {
                // A successful sign-in switches the form to single-sign-on mode and fills the name
                // and e-mail fields from the session; a failure with a message shows it as a
                // toast.
                if (success) {
                    ssoRegister = true;
                    usernameField.setText(UserSession.getInstance().getUserName());
                    emailField.setText(UserSession.getInstance().getEmail());
                } else if (message != null) {
                    StringUtils.showToast(activity, message);
                }
            }
        });
        // The stub is inflated right away, so the sign-in button always exists and starts sign-in
        // for this forum's id.
        oauthStub.inflate().findViewById(R.id.oauth_sign_in_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapatalkIdHelper.start(forum.getId().intValue());
            }
        });
        return layout;
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The action bar belongs to the host activity, so the register title and up arrow are
        // applied again whenever this fragment is shown.
        if (!hidden) setupActionBar();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // forumStatus is not saved; onActivityCreated gets it again from the cache or by loading
        // it.
        outState.putBoolean("forum_login_should_sso_register", ssoRegister);
        outState.putSerializable("tapatalkforum", forum);
        outState.putSerializable("account_info", accountInfo);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Cancels the sign-in helper's pending work when the fragment stops; a result that arrives
        // later goes through onActivityResult.
        if (tapatalkIdHelper != null) {
            tapatalkIdHelper.cancel();
        }

    }

}
