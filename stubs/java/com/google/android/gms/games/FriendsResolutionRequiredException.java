/*
 * Stand-in for Play Games' FriendsResolutionRequiredException: the ApiException a friends load fails
 * with when the user must first consent; getResolution() (inherited) is the consent screen. The
 * stand-in PlayersClient never needs consent, so it does not throw it.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;

public class FriendsResolutionRequiredException extends ResolvableApiException {
	public FriendsResolutionRequiredException(Status status) {
		super(status);
	}
}
