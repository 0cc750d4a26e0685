// Stand-in for Google Sign-In (play-services-auth): it signs nobody in without Google's sign-in service (Google Play services), which can't be had here.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

/**
 * Stand-in for Google Sign-In's entry point (play-services-auth needs the sign-in service, which
 * can't be had here; GoogleSignInAccount and GoogleSignInOptions are the real classes from
 * play-services-base): the account comes from the sign-in result intent, which carries it in
 * the extras below, and is remembered in the app's shared preferences for
 * {@link #getLastSignedInAccount} until {@link GoogleSignInClient#signOut()}.
 */
public final class GoogleSignIn {

    /**
     * Action of the intent from {@link GoogleSignInClient#getSignInIntent()}.
     */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /**
     * Result intent extras carrying the signed-in account; the id token is required.
     */
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "display_name";

    private static final String PREFS_NAME = "google_sign_in";

    /**
     * Application context of the last client or look-up, where a signed-in account is kept.
     */
    private static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(appContext, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        appContext = context.getApplicationContext();
        SharedPreferences prefs = prefs(appContext);
        return createAccount(prefs.getString(EXTRA_ID_TOKEN, null),
                prefs.getString(EXTRA_EMAIL, null),
                prefs.getString(EXTRA_DISPLAY_NAME, null));
    }

    /**
     * The account carried by the sign-in result intent, which is then remembered; a failed task
     * with an ApiException when the intent carries none (sign-in cancelled).
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (idToken == null || idToken.isEmpty()) {
            return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        }
        String email = data.getStringExtra(EXTRA_EMAIL);
        String displayName = data.getStringExtra(EXTRA_DISPLAY_NAME);
        if (appContext != null) {
            prefs(appContext).edit()
                    .putString(EXTRA_ID_TOKEN, idToken)
                    .putString(EXTRA_EMAIL, email)
                    .putString(EXTRA_DISPLAY_NAME, displayName)
                    .apply();
        }
        return Tasks.forResult(createAccount(idToken, email, displayName));
    }

    static void forgetAccount(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static GoogleSignInAccount createAccount(String idToken, String email, String displayName) {
        if (idToken == null) {
            return null;
        }
        // The real account's own constructor (same package): version 3, no id, photo or server
        // auth code, never expiring, no granted scopes; the email (or the token) identifies it.
        return new GoogleSignInAccount(3, null, idToken, email, displayName, null, null,
                Long.MAX_VALUE, email != null ? email : idToken, new ArrayList<>(), null, null);
    }
}
