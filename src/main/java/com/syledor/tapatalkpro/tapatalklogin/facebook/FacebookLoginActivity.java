/*
 * Runs a Facebook sign-in and returns the user's profile to the calling activity. onCreate either
 * starts the login flow through a hidden LoginButton or, with a current token that has
 * permissions, goes straight to fetchProfile. fetchProfile asks the Graph "me" endpoint for id,
 * name, email, birthday and picture. On success it sets RESULT_OK with those values as extras and
 * finishes. With no email it offers one retry; if the email is still missing, it logs out and
 * finishes. onActivityResult has to forward results to callbackManager, or the login callback
 * never runs.
 */
package com.syledor.tapatalkpro.tapatalklogin.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginActivity extends Activity {
    private ProgressDialog progressDialog;
    /**
     * Seeded in onCreate from the current token and replaced by the tracker whenever the SDK
     * reports a new one.
     */
    AccessToken accessToken;
    private CallbackManager callbackManager;
    private LoginButton loginButton;
    /**
     * Set after the first missing-email result. It makes the second missing email show the
     * fallback dialog instead of another retry, and it lasts for this activity instance.
     */
    boolean hasCheckedEmail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StringUtils.prepareActivity(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.facebook_oauth_lay);
        // Shared by the LoginButton callback and onActivityResult; results reach the callback only
        // through this manager.
        callbackManager = CallbackManager.Factory.create();
        loginButton = new LoginButton(this);
        // The button is never added to the layout; it is created only so performClick can start
        // the SDK login flow.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                fetchProfile(result.getAccessToken());
            }

            @Override
            public void onCancel() {
                // A cancelled or failed login ends the activity without calling setResult.
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                finish();
            }
        });

        new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                accessToken = currentAccessToken;
            }
        };
        // Permissions have to be set before performClick below, because the login request asks for
        // whatever is set at click time.
        loginButton.setReadPermissions("email", "public_profile", "user_birthday");

        accessToken = AccessToken.getCurrentAccessToken();
        // A token counts as logged in only if it exists and holds at least one permission;
        // otherwise the login flow starts.
        boolean isLoggedIn = accessToken != null && !accessToken.getPermissions().isEmpty();
        if (!isLoggedIn) {
            loginButton.performClick();
        } else {
            fetchProfile(accessToken);
        }
    }

    /**
     * Shows a non-cancelable spinner, then runs the Graph request asynchronously. The dialog is
     * created once and reused, because the retry path can call this again.
     */
    final void fetchProfile(final AccessToken token) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.facebook_progress_dialog_style);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing())
            progressDialog.show();

        // Read before the request so the callback can return the exact token used to fetch the
        // profile.
        final String ssoToken = token.getToken();
        GraphRequest request = GraphRequest.newMeRequest(
                token, new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                        // Stays null unless parsing reaches it; a null fb_id after the try means
                        // the response could not be read.
                        String fb_id = null, name = null, fb_email = null, bd = null, pic = null;
                        try {
                            fb_id = jsonObject.getString("id");
                            name = jsonObject.getString("name");
                            // Birthday, email and picture become "" when the response omits them
                            // or holds JSON null, so only id and name are required to parse.
                            bd = jsonObject.isNull("birthday") ? "" : jsonObject.getString("birthday");
                            fb_email = jsonObject.isNull("email") ? "" : jsonObject.getString("email");
                            // The picture URL is read from the nested picture.data.url object
                            // returned for the picture.type(large) field.
                            pic = jsonObject.isNull("picture") ? "" : jsonObject.getJSONObject("picture").getJSONObject("data").getString("url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            finish();
                        }

                        if (fb_id == null) return;

                        // An empty email covers both a declined permission and an account without
                        // one, and the result is never returned without an email.
                        if (StringUtils.isEmpty(fb_email)) {
                            dismissProgress();
                            // Ask once more for the email permission, then fall back to email login
                            if (!hasCheckedEmail) {
                                hasCheckedEmail = true;
                                showRequireEmailDialog();
                            } else {
                                showUseEmailLoginDialog();
                            }
                            return;
                        }

                        // The caller reads these extra keys: token, fb_id, fb_name, fb_email,
                        // fb_bd and fb_pic; the last three may be "".
                        Intent intent = new Intent();
                        intent.putExtra("token", ssoToken);
                        intent.putExtra("fb_id", fb_id);
                        intent.putExtra("fb_name", name);
                        intent.putExtra("fb_email", fb_email);
                        intent.putExtra("fb_bd", bd);
                        intent.putExtra("fb_pic", pic);
                        dismissProgress();
                        setResult(RESULT_OK, intent);
                        FacebookLoginActivity.this.finish();
                    }
                });

        Bundle parameters = new Bundle();
        // These field names have to match the keys read in onCompleted; the picture size is chosen
        // here.
        parameters.putString("fields", "id,name,email,birthday,picture.type(large)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void showRequireEmailDialog() {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.TapatalkBaseLightStyle))
                .setTitle(R.string.opps).setMessage(getString(R.string.facebook_require_email))
                .setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs the login flow again so the user can grant the email permission; a
                        // new success calls fetchProfile again.
                        loginButton.performClick();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FacebookLoginActivity.this.finish();
                    }
                }).create()
                .show();
    }

    private void showUseEmailLoginDialog() {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.TapatalkBaseLightStyle))
                .setTitle(R.string.aargh).setMessage(getString(R.string.use_email_login))
                .setPositiveButton(getString(R.string.post_countdown_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logs out first so the next visit starts a fresh login instead of reusing
                        // the token that lacks email.
                        LoginManager.getInstance().logOut();
                        FacebookLoginActivity.this.finish();
                    }
                }).create().show();
    }

    /**
     * Safe to call when the dialog was never created; any exception from dismiss is ignored.
     */
    public final void dismissProgress() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this, the SDK login activity's result never reaches the FacebookCallback
        // registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back ends the activity without a result.
            finish();
        }
        return false;
    }
}
