/* Stand-in for Play Games' Player: a player id and display name (from the signed-in account). */
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Player {
	private final String mId;
	private final String mName;

	Player(String id, String name) {
		mId = id;
		mName = name;
	}

	/** The player of a signed-in account. */
	static Player of(GoogleSignInAccount account) {
		return new Player(account.getId(), account.getDisplayName());
	}

	public String getPlayerId() { return mId; }
	public String getDisplayName() { return mName; }
}
