/* Stand-in for Google Sign-In's GoogleSignInAccount: an id, display name, email and granted scopes. */
package com.google.android.gms.auth.api.signin;

import java.util.Set;

public class GoogleSignInAccount {
	private final String mId;
	private final String mDisplayName;
	private final String mEmail;
	/** Granted scope URIs. */
	final Set<String> grantedScopes;

	GoogleSignInAccount(String id, String displayName, String email, Set<String> scopes) {
		mId = id;
		mDisplayName = displayName;
		mEmail = email;
		grantedScopes = scopes;
	}

	public String getId() { return mId; }
	public String getDisplayName() { return mDisplayName; }
	public String getEmail() { return mEmail; }
}
