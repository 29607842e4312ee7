/*
 * Stand-in for Google Sign-In's GoogleSignIn: no account can sign in here. The signed-in account is
 * the one kept in the app's SharedPreferences, as the real library keeps it.
 *
 * Test-facing hook: SharedPreferences file "gms_signin_account" (Context.MODE_PRIVATE), keys
 *   "id"             account id (required; no id means nobody is signed in)
 *   "display_name"   display name
 *   "email"          email address
 *   "granted_scopes" granted scope URIs separated by spaces, e.g.
 *                    "https://www.googleapis.com/auth/games_lite email"
 *                    (those two are what DEFAULT_GAMES_SIGN_IN + requestEmail() ask for).
 * getSignedInAccountFromIntent always answers "cancelled" (ApiException, status 12501).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {
	static final String TAG = "GoogleSignIn";
	private static final String PREFS = "gms_signin_account";

	private GoogleSignIn() {}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(activity, options);
	}

	/** The account stored in the "gms_signin_account" preferences, or null. */
	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = p.getString("id", null);
		if (id == null || id.isEmpty()) return null;
		Set<String> scopes = new HashSet<String>();
		String granted = p.getString("granted_scopes", "").trim();
		if (!granted.isEmpty()) scopes.addAll(Arrays.asList(granted.split("\\s+")));
		return new GoogleSignInAccount(id, p.getString("display_name", null),
				p.getString("email", null), scopes);
	}

	/** True if the account was granted every one of the scopes. */
	public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
		if (account == null) return false;
		for (Scope s : scopes) {
			if (!account.grantedScopes.contains(s.getScopeUri())) return false;
		}
		return true;
	}

	/** The sign-in screen never completes here: the user "cancelled" (status 12501). */
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		Log.d(TAG, "sign-in result: cancelled (12501)");
		return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
	}
}
