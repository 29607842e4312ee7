/*
 * Stand-in for Google Sign-In's GoogleSignInOptions: the list of scopes a sign-in asks for.
 * DEFAULT_GAMES_SIGN_IN asks for "https://www.googleapis.com/auth/games_lite"; requestEmail() adds
 * "email".
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
			new GoogleSignInOptions(new Scope("https://www.googleapis.com/auth/games_lite"));

	private final Set<Scope> mScopes = new LinkedHashSet<Scope>();

	private GoogleSignInOptions(Scope... scopes) {
		for (Scope s : scopes) mScopes.add(s);
	}

	public Scope[] getScopeArray() {
		return mScopes.toArray(new Scope[mScopes.size()]);
	}

	public static final class Builder {
		private final Set<Scope> mScopes = new LinkedHashSet<Scope>();

		public Builder(GoogleSignInOptions options) {
			mScopes.addAll(options.mScopes);
		}

		public Builder requestEmail() {
			mScopes.add(new Scope("email"));
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(mScopes.toArray(new Scope[mScopes.size()]));
		}
	}
}
