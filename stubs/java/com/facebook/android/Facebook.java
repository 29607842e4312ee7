/*
 * Stand-in for the old Facebook SDK's Facebook session. Facebook sign-in is not rebuilt here, so no
 * account signs in: authorize reports onCancel. The session keeps the stored access token and expiry,
 * and is valid while it has a token whose expiry is in the future (or 0, never).
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Facebook {
	static final String TAG = "FacebookSDK";

	private final String mAppId;
	private String mAccessToken;
	private long mAccessExpires;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessExpires(long timeMillis) {
		mAccessExpires = timeMillis;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	/** No sign-in service: the login is reported as canceled. */
	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		Log.i(TAG, "authorize app " + mAppId + ": no sign-in service, canceled");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCancel();
			}
		});
	}

	/** No token service to extend the token with: returns false. */
	public boolean extendAccessTokenIfNeeded(Context context, ServiceListener listener) {
		Log.d(TAG, "extendAccessTokenIfNeeded: no token service");
		return false;
	}

	/** No login activity is ever started, so there is no result to take. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/** Listener type of extendAccessTokenIfNeeded; it is never called here. */
	public interface ServiceListener {
	}
}
