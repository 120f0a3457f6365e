/*
 * Hosts the forum login or registration screens as a stack of fragments inside one content frame.
 * onCreate reads the account info and the register flags from the intent, then picks a register or
 * login fragment and pushes it as the first one. pushFragment stacks a fragment and shows it.
 * goBack runs from the back key or the toolbar home button; it pops the top fragment and reshows
 * the one below, or finishes the activity when only one is left. Activity results go to the top
 * fragment, and a single spinner progress dialog serves the host interface.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.syledor.tapatalkpro.activity.forum.ProgressDialogHost;
import com.syledor.tapatalkpro.forum.BaseForumActivity;
import com.syledor.tapatalkpro.ui.base.BaseFragment2;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.util.tk.KeyboardUtil;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.Stack;

public class ForumLoginActivity extends BaseForumActivity
    implements ProgressDialogHost {

    private PrefetchAccountInfo accountInfo;
    private boolean shouldRegister;
    private boolean shouldSsoRegister;
    /**
     * Fragments in push order; the top is the one treated as current by goBack and
     * onActivityResult.
     */
    private Stack<BaseFragment2> fragmentStack = new Stack<BaseFragment2>();

    private void goBack() {
        // Hiding the keyboard is best effort: any exception is swallowed so going back still
        // happens.
        try {
            KeyboardUtil.hideKeyboard(this, getWindow().getDecorView());
        } catch(Exception e) {
            //ignore
        }

        // With two or more fragments, the top is popped, removed, and the new top shown, e.g.
        // [login, register] becomes [login]; with one, the stack is cleared and the activity
        // finishes.
        if (fragmentStack.size() > 1) {
            FragmentTransaction fragractionTransaction = getSupportFragmentManager().beginTransaction();

            BaseFragment2 baseFragment2 = fragmentStack.pop();
            fragractionTransaction.remove(baseFragment2);
            fragractionTransaction.commitAllowingStateLoss();
            showFragment(fragmentStack.peek());
        } else {
            fragmentStack.clear();
            finish();
        }
    }

    private void showFragment(BaseFragment2 fragment) {
        FragmentTransaction fragractionTransaction = getSupportFragmentManager().beginTransaction();
        fragractionTransaction.setCustomAnimations(R.anim.pop_in, R.anim.pop_out);
        Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

        // Fragments are tagged by simple class name; if a fragment with that tag already exists it
        // is shown instead of the argument, so a second instance of the same class is not added.
        String className = fragment.getClass().getSimpleName();
        if (mainFragment == null) {
            fragractionTransaction.add(R.id.content_frame, fragment, className);

        } else {
            // When the frame already holds a fragment of the same class, nothing is hidden, shown
            // or added; only the commit and menu refresh below run.
            if (!mainFragment.getClass().getSimpleName().equals(className)) {
                fragractionTransaction.hide(mainFragment);

                Fragment f = getSupportFragmentManager().findFragmentByTag(className);
                if (f != null) {
                    fragractionTransaction.show(f);
                } else {
                    fragractionTransaction.add(R.id.content_frame, fragment, className);
                }
            }
        }

        // commitAllowingStateLoss lets the change go through even after the activity state is
        // saved; the options menu is then invalidated so it is rebuilt.
        fragractionTransaction.commitAllowingStateLoss();
        invalidateOptionsMenu();
    }

    /**
     * Built on the first showProgressDialog call and reused afterwards; null until then.
     */
    private ProgressDialog progressDialog;
    @Override
    public final void hideProgressDialog() {
        // Does nothing when the dialog was never built or is not showing; exceptions from dismiss
        // are swallowed.
        try {
            if (this.progressDialog != null && progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public final void showProgressDialog(String... message) {
        // The spinner is built once with the connecting-to-server text and shown only if it is not
        // showing and the activity is not finishing, so repeated calls do not stack dialogs.
        try {
            if (this.progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                this.progressDialog.setMessage(getString(R.string.connecting_to_server));
                this.progressDialog.setIndeterminate(true);
            }
            if (!this.progressDialog.isShowing() && !isFinishing()) {
                this.progressDialog.setCanceledOnTouchOutside(false);
                this.progressDialog.show();
            }

        } catch (Exception e) {
            //ignore
        }
    }

    public final void pushFragment(BaseFragment2 fragment) {
        // Pushing before showing keeps the stack top in step with the fragment just displayed.
        fragmentStack.push(fragment);
        showFragment(fragment);
    }

    @Override
    public void finish() {
        super.finish();
        try {
            // The exit animation is set right after super.finish so that it applies to this
            // activity's closing.
            overridePendingTransition(R.anim.activity_not_move, R.anim.activity_right_out);
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results reach only the top fragment, after the base class has seen them; with an empty
        // stack nothing is forwarded.
        if (!fragmentStack.isEmpty() && fragmentStack.peek() != null) {
            fragmentStack.peek().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the views created afterwards pick it up.
        ThemeUtils.refreshActivityTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        setToolbar(findViewById(R.id.toolbar));

        accountInfo = (PrefetchAccountInfo) getIntent().getSerializableExtra("account_info");
        // Both flags default to false when the extras are missing; the SSO flag matters only on
        // the register path.
        shouldRegister = getIntent().getBooleanExtra("should_register", false);
        shouldSsoRegister =
            getIntent().getBooleanExtra("forum_login_should_sso_register", false);

        BaseFragment2 firstFragment;
        if (shouldRegister) {
            firstFragment =
                ForumRegisterFragment.newInstance(accountInfo, getCurrentForum(), shouldSsoRegister);
        } else {
            firstFragment = ForumLoginFragment.newInstance(getCurrentForum(), accountInfo);
        }

        pushFragment(firstFragment);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the back key runs goBack; false is returned for every key, back included.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            goBack();
        }
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button goes back one fragment, the same as the back key.
            case android.R.id.home:
                goBack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
