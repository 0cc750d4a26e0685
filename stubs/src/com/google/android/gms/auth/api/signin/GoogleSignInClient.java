// Stand-in for Google Sign-In (play-services-auth): it signs nobody in without Google's sign-in service (Google Play services), which can't be had here.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In's client (play-services-auth needs the sign-in service, which
 * can't be had here): the sign-in intent names the sign-in action only, and its result intent
 * carries the account (see {@link GoogleSignIn}).
 */
public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    /**
     * Forgets the signed-in account; the returned task is already complete.
     */
    public Task<Void> signOut() {
        GoogleSignIn.forgetAccount(context);
        return Tasks.forResult(null);
    }
}
