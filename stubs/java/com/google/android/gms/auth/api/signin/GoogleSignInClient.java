/*
 * Stand-in for Google Sign-In's GoogleSignInClient: silent sign-in always fails with
 * SIGN_IN_REQUIRED (ApiException, status 4); the sign-in screen is an Intent with action
 * "com.google.android.gms.auth.GOOGLE_SIGN_IN" carrying the requested scope URIs in extra "scopes".
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
	private final GoogleSignInOptions mOptions;

	GoogleSignInClient(Context context, GoogleSignInOptions options) {
		mOptions = options;
	}

	public Task<GoogleSignInAccount> silentSignIn() {
		Log.d(GoogleSignIn.TAG, "silentSignIn: no account can sign in (SIGN_IN_REQUIRED)");
		return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
	}

	public Intent getSignInIntent() {
		Scope[] scopes = mOptions.getScopeArray();
		String[] uris = new String[scopes.length];
		for (int i = 0; i < scopes.length; i++) uris[i] = scopes[i].getScopeUri();
		return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra("scopes", uris);
	}
}
