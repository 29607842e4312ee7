/*
 * Stand-in for the old Facebook SDK's AsyncFacebookRunner. Logout clears the session's token and
 * expiry and reports onComplete; Graph requests fail with onIOException, as no network service
 * answers here. Answers come on the main looper.
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
	private final Facebook mFacebook;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	public void logout(Context context, final RequestListener listener) {
		mFacebook.setAccessToken(null);
		mFacebook.setAccessExpires(0);
		Log.i(Facebook.TAG, "logout: session cleared");
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete("true", null);
			}
		});
	}

	public void request(final String graphPath, Bundle parameters, String httpMethod,
			final RequestListener listener, final Object state) {
		Log.w(Facebook.TAG, httpMethod + " " + graphPath + ": no network service");
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIOException(new IOException("No network service for Graph request " + graphPath), state);
			}
		});
	}

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}
}
