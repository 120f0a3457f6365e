/*
 * Drives the forum's login, registration, password reset, mailed-code and app-account sign-in
 * flows under Robolectric against the stub forum server, checking both the screens and the
 * server's state. chooseFromLoginMenu opens a guest home through ForumHomeTest.open and returns
 * the intent for the login form, which typeLogin and the tests build into ForumLoginActivity
 * instances. Activities started for a result are built by hand from their intents, and their
 * results are passed back with receiveResult in the reverse order of starting. Because homes come
 * from ForumHomeTest.open, tearDown here empties that class's shared OPENED list.
 */
package com.syledor.tapatalkpro.home;

import static com.syledor.tapatalkpro.ForumTestSupport.await;
import static com.syledor.tapatalkpro.ForumTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jungly.gridpasswordview.GridPasswordView;
import com.syledor.tapatalkpro.ForumTestSupport;
import com.syledor.tapatalkpro.util.TwoFactorCache;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.forum.thread.ThreadActivity;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.ics.slidingMenu.login.ForumLoginActivity;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkEmailActivity;
import com.syledor.tapatalkpro.tapatalklogin.facebook.FacebookLoginActivity;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;

import stubserver.AccountApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Logging in from the forum home: the Login / Register / Not now choice and the login form. */
@RunWith(RobolectricTestRunner.class)
public class ForumLoginTest {
    private ForumTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ForumTestSupport();
    }

    @After
    public void tearDown() {
        // Uses ForumHomeTest's shared list, because every home in this class is opened through
        // ForumHomeTest.open.
        for (ActivityController<SlidingMenuActivity> home : ForumHomeTest.OPENED) {
            if (!home.get().isDestroyed()) home.pause().stop().destroy();
        }
        ForumHomeTest.OPENED.clear();
        support.stop();
    }

    /** As a guest, taps "Log in" in the drawer, then the given row of the choice the forum shows. */
    static Intent chooseFromLoginMenu(ForumTestSupport support, int choice) throws Exception {
        // No stored user name or password, so the home starts as a guest and its drawer offers Log
        // in.
        final SlidingMenuActivity home = ForumHomeTest.open(support, support.forum(null, null)).get();
        final ListView[] drawer = new ListView[1];
        // The drawer list is passed out of the lambda through a one-element array, since a lambda
        // can only assign through an effectively final reference.
        assertTrue(await(() -> (drawer[0] = (ListView) home.findViewById(R.id.menu_list)) != null
                && texts(drawer[0]).contains("Log in"), 15000));
        // Keeps the last row that mentions Log in.
        int row = -1;
        for (int i = 0; i < drawer[0].getAdapter().getCount(); i++) {
            if (texts(drawer[0].getChildAt(i)).contains("Log in")) row = i;
        }
        drawer[0].performItemClick(drawer[0].getChildAt(row), row, row);
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null, 15000));
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Log in\nRegister\nNot now\n", texts(choices));
        // choice picks a row: 0 Log in, 1 Register, 2 Not now.
        choices.performItemClick(choices.getChildAt(choice), choice, choice);
        // The chosen row must start an activity; Robolectric only records the intent, so the
        // caller builds the activity from it.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    public static ForumLoginActivity typeLogin(Intent intent, String user, String password) {
        // Each call builds a new login activity from the same intent, fills both fields, then
        // clicks login; the caller awaits the outcome.
        ForumLoginActivity login = Robolectric.buildActivity(ForumLoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.forum_login_username_et)).setText(user);
        ((EditText) login.findViewById(R.id.forum_login_password_et)).setText(password);
        login.findViewById(R.id.forum_login_btn).performClick();
        return login;
    }

    @Test
    public void logsInFromTheLoginChoiceThenRefusesAWrongPassword() throws Exception {
        Intent form = chooseFromLoginMenu(support, 0);
        assertEquals(ForumLoginActivity.class.getName(), form.getComponent().getClassName());

        // This password is refused: the form shows the toast, stays open, and the server keeps
        // user id 3 offline.
        final ForumLoginActivity wrong = typeLogin(form, "carol", "singer4");
        assertTrue(await(() -> "Incorrect username or password.".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertFalse(wrong.isFinishing());
        assertFalse(support.server.getState().isOnline(3));

        // A second activity from the same intent, with the right password, signs in and finishes
        // itself.
        final ForumLoginActivity right = typeLogin(form, "carol", "singer3");
        assertTrue(await(() -> right.isFinishing(), 15000));
        assertTrue(support.server.getState().isOnline(3));
    }

    @Test
    public void signsInWithFacebookFromTheLoginFormThenLogsIntoTheForum() throws Exception {
        final ForumLoginActivity login = Robolectric.buildActivity(ForumLoginActivity.class, chooseFromLoginMenu(support, 0)).setup().get();
        login.findViewById(R.id.oauth_sign_in_btn).performClick();
        // The oauth button starts the e-mail sign-in page for a result; that page is built from
        // its intent.
        Intent toSignIn = shadowOf(login).getNextStartedActivityForResult().intent;
        final TapatalkEmailActivity signIn = Robolectric.buildActivity(TapatalkEmailActivity.class, toSignIn).setup().get();
        // An e-mail that no account uses is refused, and the page stays open with the error text.
        facebook(signIn, "nobody@example.org");
        assertTrue(await(() -> texts(signIn).contains("Sign-in failed: No account uses that Facebook e-mail."), 10000));
        facebook(signIn, "alice@example.org");
        assertTrue(await(signIn::isFinishing, 10000));
        // The app-wide UserSession now holds the matched user; passing the page's result back lets
        // the login form log into the forum.
        assertEquals("alice", UserSession.getInstance().getUserName());
        shadowOf(login).receiveResult(toSignIn, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        assertTrue(await(login::isFinishing, 15000));
        assertTrue(support.server.getState().isOnline(1));
    }

    /** Taps "Sign in with Facebook" and logs in to the Facebook stand-in, signed out first, with the e-mail. */
    private static void facebook(TapatalkEmailActivity signIn, String email) throws Exception {
        // Logs out of the Facebook SDK's LoginManager first, so the attempt does not start already
        // logged in.
        LoginManager.getInstance().logOut();
        ArrayList<View> buttons = new ArrayList<>();
        // The button is found by its visible text, and the first match is clicked.
        signIn.getWindow().getDecorView().findViewsWithText(buttons, signIn.getString(R.string.websvc_sign_in_facebook), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        // Three activities chain here: the sign-in page starts FacebookLoginActivity, which starts
        // the SDK's FacebookActivity; results go back in reverse order below.
        Intent toFacebook = shadowOf(signIn).getNextStartedActivityForResult().intent;
        final FacebookLoginActivity login = Robolectric.buildActivity(FacebookLoginActivity.class, toFacebook).setup().get();
        ShadowActivity.IntentForResult sdk = shadowOf(login).getNextStartedActivityForResult();
        FacebookActivity form = Robolectric.buildActivity(FacebookActivity.class, sdk.intent).setup().get();
        // The first EditText in the form takes the name, and the one right after it in the same
        // parent takes the e-mail.
        EditText name = find(form.getWindow().getDecorView(), EditText.class);
        name.setText("A Maker");
        ViewGroup box = (ViewGroup) name.getParent();
        ((EditText) box.getChildAt(box.indexOfChild(name) + 1)).setText(email);
        ArrayList<View> logIn = new ArrayList<>();
        form.getWindow().getDecorView().findViewsWithText(logIn, "Log in", View.FIND_VIEWS_WITH_TEXT);
        // More than one view may read Log in; the last one found is clicked.
        logIn.get(logIn.size() - 1).performClick();
        shadowOf(login).receiveResult(sdk.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // FacebookLoginActivity must finish with the form's result before its own result is handed
        // to the sign-in page.
        assertTrue(await(login::isFinishing, 5000));
        shadowOf(signIn).receiveResult(toFacebook, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    @Test
    public void tellsWhetherTheNewUserNameIsFree() throws Exception {
        ForumLoginActivity register = Robolectric.buildActivity(ForumLoginActivity.class, chooseFromLoginMenu(support, 1)).setup().get();
        final ViewGroup rows = (ViewGroup) register.findViewById(R.id.required_field_container);
        // More than one row means the forum's required fields have arrived; row 0 is the user
        // name, and row 1 is used only to take focus away.
        assertTrue(await(() -> rows.getChildCount() > 1, 15000));
        EditText name = (EditText) rows.getChildAt(0).findViewById(R.id.required_field_item_value_et);
        final TextView note = (TextView) rows.getChildAt(0).findViewById(R.id.required_field_item_description_tv);
        String[][] answers = {{"bob", "This user name is taken; bob1 is free."}, {"frank", "This user name is free."}};
        for (final String[] answer : answers) {
            name.requestFocus();
            name.setText(answer[0]);
            // Moving focus out of the name row starts the name check, and the note under row 0
            // reports the answer; a taken name gets a suggestion, bob1 for bob.
            rows.getChildAt(1).findViewById(R.id.required_field_item_value_et).requestFocus();
            assertTrue(await(() -> answer[1].equals(note.getText().toString()), 10000));
        }
    }

    @Test
    public void registersWithTheForumsExtraFieldsAndLogsInAsTheNewUser() throws Exception {
        Intent intent = chooseFromLoginMenu(support, 1);
        // The Register choice marks the intent with should_register true; the same intent is
        // reused for login below with it set to false.
        assertTrue(intent.getBooleanExtra("should_register", false));
        final ForumLoginActivity register = Robolectric.buildActivity(ForumLoginActivity.class, intent).setup().get();
        final ViewGroup rows = (ViewGroup) register.findViewById(R.id.required_field_container);
        // Five rows: user name, e-mail, password and Location are typed, and Main craft is picked
        // in row 4.
        assertTrue(await(() -> rows.getChildCount() == 5, 15000));
        assertTrue(texts(rows).contains("Location\nWhere you make things"));
        String[] typed = {"frank", "frank@example.org", "plane77", "Riverside"};
        for (int i = 0; i < typed.length; i++) {
            ((EditText) rows.getChildAt(i).findViewById(R.id.required_field_item_value_et)).setText(typed[i]);
        }
        // "Main craft" is picked from the forum's options.
        rows.getChildAt(4).findViewById(R.id.required_field_item_value_et).performClick();
        android.app.AlertDialog pick = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = find(pick.getWindow().getDecorView(), ListView.class);
        shadowOf(options).populateItems();
        // Option 1 shows as Electronics, while the server receives elec, as the registered fields
        // check shows.
        options.getChildAt(1).performClick();
        pick.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        final EditText craft = (EditText) rows.getChildAt(4).findViewById(R.id.required_field_item_value_et);
        assertTrue(await(() -> "Electronics".equals(craft.getText().toString()), 2000));

        register.findViewById(R.id.forumreg_register_btn).performClick();
        assertTrue(await(() -> support.server.getState().userByName("frank") != null, 15000));
        // registeredFields holds only the forum's extra fields, not the name, e-mail or password.
        assertEquals("{location=Riverside, craft=elec}", AccountApi.of(support.server.getState()).registeredFields("frank").toString());
        // The new member is shown the forum's welcome topic, with the welcome notice over it.
        final Intent[] thread = new Intent[1];
        // Each poll consumes one started intent, so any that start before the thread page are
        // passed over.
        assertTrue(await(() -> (thread[0] = shadowOf(register).getNextStartedActivity()) != null
                && thread[0].getComponent().getClassName().equals(ThreadActivity.class.getName()), 15000));
        assertEquals("12", thread[0].getStringExtra("topic_id"));
        ThreadActivity welcome = Robolectric.buildActivity(ThreadActivity.class, thread[0]).setup().get();
        // The welcome notice is a DialogFragment under the tag dailog.
        android.support.v4.app.DialogFragment notice = (android.support.v4.app.DialogFragment) welcome.getSupportFragmentManager().findFragmentByTag("dailog");
        assertTrue(texts(notice.getDialog().getWindow().getDecorView()).contains(welcome.getString(R.string.forceview_welcome)));

        // Logging in with the new name and password through the same intent, now with
        // should_register false, proves the account works.
        final ForumLoginActivity login = typeLogin(intent.putExtra("should_register", false), "frank", "plane77");
        assertTrue(await(() -> login.isFinishing(), 15000));
        assertTrue(support.server.getState().isOnline(support.server.getState().userByName("frank").id));
    }

    /**
     * Searches depth-first, the view itself before its children in order, and returns the first
     * instance of type, or null when there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void resetsAForgottenPasswordFromTheLoginForm() throws Exception {
        // Signed in to the app account, the forum lets the user choose a new password at once.
        final boolean[] signed = new boolean[1];
        // The sign-in callback runs later, so its success flag is stored in an array and awaited.
        new TapatalkIdSignHelper(RuntimeEnvironment.getApplication()).signIn("", "alice", "wonder1", (ok, text) -> signed[0] = ok);
        assertTrue(await(() -> signed[0], 15000));

        final ForumLoginActivity login = Robolectric.buildActivity(ForumLoginActivity.class, chooseFromLoginMenu(support, 0)).setup().get();
        ((EditText) login.findViewById(R.id.forum_login_username_et)).setText("dave");
        // The menu item is chosen by its numeric id; clickMenuItem returns true only when the
        // activity handled it.
        assertTrue(shadowOf(login).clickMenuItem(37378));
        assertTrue(await(() -> login.findViewById(R.id.forum_forget_pwd_reset_btn) != null, 5000));
        // The user name typed into the login form is carried over into the reset form.
        assertEquals("dave", ((EditText) login.findViewById(R.id.forum_forget_pwd_username_et)).getText().toString());
        login.findViewById(R.id.forum_forget_pwd_reset_btn).performClick();

        final android.app.AlertDialog[] reset = new android.app.AlertDialog[1];
        // Waits for the dialog with the new-password fields; both get the same value before the
        // positive button is pressed.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && (reset[0] = (android.app.AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.reset_password) != null, 15000));
        ((EditText) reset[0].findViewById(R.id.reset_password)).setText("calm4455");
        ((EditText) reset[0].findViewById(R.id.reset_confirm_password)).setText("calm4455");
        reset[0].getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> "Password changed.".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // The server's stored password for that user is now the new one.
        assertEquals("calm4455", support.server.getState().userByName("dave").password);
    }

    @Test
    public void asksForTheMailedCodeAndThenTrustsTheDevice() throws Exception {
        Intent form = chooseFromLoginMenu(support, 0);
        final ForumLoginActivity login = typeLogin(form, "greta", "secure55");
        final AlertDialog[] ask = new AlertDialog[1];
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && (ask[0] = (AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_fa_password_view) != null, 15000));
        // The confirm button stays disabled until a code is entered.
        assertFalse(ask[0].getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // The code is read from the server's record of what it mailed to that user.
        String mailed = AccountApi.of(support.server.getState()).mailedCode("greta");
        ((GridPasswordView) ask[0].findViewById(R.id.dialog_fa_password_view)).setPassword(mailed);
        ((CheckBox) ask[0].findViewById(R.id.dialog_fa_checkbox)).setChecked(true);
        ask[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> login.isFinishing(), 15000));
        assertFalse(TwoFactorCache.getCachedValue(ForumTestSupport.FORUM_ID).isEmpty());

        // The trusted device logs in again without a code.
        final ForumLoginActivity again = typeLogin(form, "greta", "secure55");
        assertTrue(await(() -> again.isFinishing(), 15000));
        // With the device trusted, the second login finishes and mailedCode returns null for the
        // user.
        assertEquals(null, AccountApi.of(support.server.getState()).mailedCode("greta"));
    }
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, so a tap finds its link
    public void registerFormLinksTheForumsTermsAndPrivacyPages() throws Exception {
        ForumLoginActivity register = Robolectric.buildActivity(ForumLoginActivity.class, chooseFromLoginMenu(support, 1)).setup().get();
        // GraphicsMode NATIVE gives real text widths, so the coordinates tap computes fall on the
        // intended words.
        final TextView policy = (TextView) register.findViewById(R.id.forumreg_policy_text);
        assertTrue(await(() -> policy.getText().length() > 0, 15000));
        assertEquals("By continuing you agree to the Terms of Use and Privacy Policy", policy.getText().toString());
        // Each link text maps to a path on the forum server; the page intent carries the full URL
        // and the link text as its title.
        String[][] links = {{"Terms of Use", "/license.php?from=app"}, {"Privacy Policy", "/privacy.php?from=app"}};
        for (String[] link : links) {
            tap(policy, link[0]);
            Intent page = shadowOf(register).getNextStartedActivity();
            assertEquals(support.server.getUrl() + link[1], page.getStringExtra("finest.url"));
            assertEquals(link[0], page.getStringExtra("finest.title"));
        }
    }

    /** A finger on the words in the text view. */
    static void tap(TextView view, String words) {
        // A view not yet laid out has no Layout; it is measured at exactly 1000 px wide with any
        // height, then laid out at that size.
        if (view.getLayout() == null) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // Aims one character into the words, so the point lies inside the link and not on its
        // edge: in the policy text Terms starts at 31 and Privacy at 48, giving 32 and 49, and
        // words that are not found give -1 + 1 = 0, the first character.
        int at = view.getText().toString().indexOf(words) + 1;
        android.text.Layout layout = view.getLayout();
        int line = layout.getLineForOffset(at);
        // x adds the left padding plus one pixel past the character's leading edge; y is the
        // middle of that line plus the top padding.
        float x = layout.getPrimaryHorizontal(at) + view.getTotalPaddingLeft() + 1;
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
        // A down at time 0, then an up at 10 ms at the same point, forms one tap.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }
    @Test
    public void asksAgainWhenTheStoredPasswordIsRefused() throws Exception {
        // The stored password is refused, so the home shows the login choice instead of signing in
        // and marks the login as expired.
        final SlidingMenuActivity home = ForumHomeTest.open(support, support.forum("bob", "wrong")).get();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null, 15000));
        assertEquals("Log in\nRegister\nNot now\n", texts(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()));
        assertTrue(home.forumStatus.loginExpire);
        assertFalse(support.server.getState().isOnline(2));
    }

    /** alice is kept without a password on a forum that signs in with the app account, signed in as account. */
    private SlidingMenuActivity openSsoForumAs(String account, String password) throws Exception {
        // The sign-in config must be set before the home opens.
        support.server.getState().config.put("sso_login", new Object[]{"1", "string"});
        final boolean[] signed = new boolean[1];
        // Signs in to the app account, then opens a home that stores alice with no password.
        new TapatalkIdSignHelper(RuntimeEnvironment.getApplication()).signIn("", account, password, (ok, text) -> signed[0] = ok);
        assertTrue(await(() -> signed[0], 15000));
        return ForumHomeTest.open(support, support.forum("alice", null)).get();
    }

    @Test
    public void signsTheStoredUserInWithTheAppAccountOnAnSsoForum() throws Exception {
        SlidingMenuActivity home = openSsoForumAs("alice", "wonder1");
        // The home signs in with the app account alone, without asking for anything.
        assertTrue(support.awaitLogin(15000));
        assertTrue(support.server.getState().isOnline(1));
        assertFalse(home.forumStatus.loginExpire);
    }

    @Test
    public void asksForThePasswordWhenTheForumRefusesTheAppAccount() throws Exception {
        // The app account is not the stored forum user, so the forum refuses it and asks for the
        // stored user's password.
        openSsoForumAs("erin", "north55");
        final AlertDialog[] ask = new AlertDialog[1];
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && (ask[0] = (AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.password_et) != null, 15000));
        assertTrue(texts(ask[0].getWindow().getDecorView()).contains("Enter the password of alice on Riverside Makers."));
        assertFalse(support.server.getState().isOnline(1));
        ((EditText) ask[0].findViewById(R.id.password_et)).setText("wonder1");
        // Entering the forum password by hand signs the stored user in.
        ask[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(support.awaitLogin(15000));
        assertTrue(support.server.getState().isOnline(1));
    }

    @Test
    public void triesTheAppAccountAgainAfterTheForumCouldNotBeReached() throws Exception {
        // A browser check starts in front of the forum after its config came: the sign-in can't get through.
        support.server.browserCheck().setOnAfter("get_config");
        // setOnAfter starts the browser check once get_config has been answered, so the config
        // arrives but the sign-in cannot get through.
        SlidingMenuActivity home = openSsoForumAs("alice", "wonder1");
        final android.app.Dialog[] failed = new android.app.Dialog[1];
        // The failure dialog has its own CANCEL and TRY AGAIN buttons; positive_btn is the one
        // clicked to retry.
        assertTrue(await(() -> (failed[0] = ShadowDialog.getLatestDialog()) != null && failed[0].findViewById(R.id.positive_btn) != null, 15000));
        assertEquals("Single sign-on failed. You can sign in with your forum account.\nCANCEL\nTRY AGAIN\n", texts(failed[0].getWindow().getDecorView()));
        assertTrue(home.forumStatus.loginExpire);
        // The check is turned off before the retry, so the second attempt reaches the forum.
        support.server.browserCheck().setOn(false);
        failed[0].findViewById(R.id.positive_btn).performClick();
        assertTrue(support.awaitLogin(15000));
        assertTrue(support.server.getState().isOnline(1));
    }
}
