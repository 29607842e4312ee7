/*
 * Wraps the Facebook SDK session for the engine: logging in, logging out, renewing the token and
 * posting a feed story. The access token and its expiry are kept in the activity's private
 * preferences. The constructor restores them, login rewrites them and logout clears them.
 * mIsLoggedIn mirrors that stored state and gates publishing. Login and logout results go to
 * native code through the Fb* methods.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookHandler 
{   
	private static final String FACEBOOK_ID = "YOUR_FACEBOOK_APP_ID";    
	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;
	/**
	 * True only while both a token and a nonzero expiry are stored; it is not checked against the
	 * session's validity.
	 */
	private boolean mIsLoggedIn;
	private SharedPreferences mPrefs;

	class StreamInfo 
	{
		String attachName, attachCaption, attachDescription, attachLink;
		StreamInfo(String attachName, String attachCaption, String attachDescription, String attachLink)
		{
			this.attachName = attachName;
			this.attachCaption = attachCaption;
			this.attachDescription = attachDescription;
			this.attachLink = attachLink;
		}
	}

	public FacebookHandler() 
	{
		mFacebook = new Facebook(FACEBOOK_ID);
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		mIsLoggedIn = false;
		mPrefs = EngineActivity.getInstance().getPreferences(Activity.MODE_PRIVATE);
		String access_token = mPrefs.getString("access_token", null);
		if (access_token != null) 
		{
			mFacebook.setAccessToken(access_token);
		}
		long access_expires = mPrefs.getLong("access_expires", 0);
		if (access_expires != 0) 
		{
			mFacebook.setAccessExpires(access_expires);
		}

		// Both saved values must be present for the user to count as logged in; a token without an
		// expiry leaves mIsLoggedIn false.
		if (access_token != null && access_expires != 0)
		{
			mIsLoggedIn = true;
		}   
	}

	public void login()
	{
        Log.i("JAVA", "Facebook.login()");
		// With a still-valid session nothing happens and no native callback fires.
		if(!mFacebook.isSessionValid())
		{
			// Requests the publish_stream permission so publishStream can post to the feed.
			mFacebook.authorize(EngineActivity.getInstance(), new String[] {"publish_stream"}, new Facebook.DialogListener() 
			{
				@Override
				public void onComplete(Bundle values) 
				{
					// The new token and expiry are saved before native code is told, so a restart
					// restores this login.
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putString("access_token", mFacebook.getAccessToken());
					editor.putLong("access_expires", mFacebook.getAccessExpires());
					editor.commit(); 
					mIsLoggedIn = true;
					FbDidLogin();
				}

				@Override
				public void onFacebookError(FacebookError e) 
				{
                    Log.w("JAVA", e.toString());
					FbDidNotLogin();
				}

				@Override
				public void onError(DialogError e)
				{ 
                    Log.w("JAVA", e.toString());
                	FbDidNotLogin();
				}

				@Override
				public void onCancel()
				{
					// Cancelling is reported the same way as an error.
					FbDidNotLogin();
				}

			});
		}
	}

	public void logout() 
	{
        Log.i("JAVA", "Facebook.logout()");
		// Logout runs asynchronously. Only onComplete clears the stored credentials and notifies
		// native code, so after any error the handler stays logged in.
		mAsyncRunner.logout(EngineActivity.getInstance(), new AsyncFacebookRunner.RequestListener() 
		{
			@Override
			public void onMalformedURLException(MalformedURLException e, Object state) 
			{
                Log.w("JAVA", e.toString());
			}
			@Override
			public void onIOException(IOException e, Object state) 
			{
                Log.w("JAVA", e.toString());
			}
			@Override
			public void onFileNotFoundException(FileNotFoundException e, Object state)
			{
                Log.w("JAVA", e.toString());
			}
			@Override
			public void onFacebookError(FacebookError e, Object state) 
			{
                Log.w("JAVA", e.toString());
			}
			@Override
			public void onComplete(String response, Object state) 
			{
				mPrefs.edit().remove("access_token").remove("access_expires").commit();
				mIsLoggedIn = false;
				FbDidLogout();
			}
		});
	}



	public void onResume() 
	{
		// With a null listener, a refreshed token is not written back to the preferences here.
		mFacebook.extendAccessTokenIfNeeded(EngineActivity.getInstance(), null);   
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if( isLoggedIn() )
			mFacebook.authorizeCallback(requestCode, resultCode, data);
	}    

	public void publishStream(final String attachName, final String attachCaption, final String attachDescription, final String attachLink) 
	{
        Log.i("JAVA", "Facebook.publish()");
		// Does nothing when logged out; the four strings become the story's name, caption,
		// description and link fields.
		if( mIsLoggedIn )
		{
			Bundle params = new Bundle();
			params.putString("name", attachName);
			params.putString("caption", attachCaption);
			params.putString("description", attachDescription);
			params.putString("link", attachLink);

			mAsyncRunner.request( "me/feed", params, "POST", new AsyncFacebookRunner.RequestListener() 
			{
				@Override
				public void onMalformedURLException(MalformedURLException e,Object state) 
				{

				}

				@Override
				public void onIOException(IOException e, Object state) 
				{
                    Log.w("JAVA", e.toString());
				}

				@Override
				public void onFileNotFoundException(FileNotFoundException e, Object state) 
				{
                    Log.w("JAVA", e.toString());
				}

				@Override
				public void onFacebookError(FacebookError e, Object state) 
				{
                    Log.w("JAVA", e.toString());
				}

				@Override
				public void onComplete(String response, Object state) 
				{
					// Request callbacks arrive on the runner's background thread, so the toast is
					// posted through EngineActivity's job handler.
					EngineActivity.getInstance().getJobHandler().post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(EngineActivity.getInstance(), "Message published!", Toast.LENGTH_SHORT).show();
						}
					});
				}     
			}, null );
		}
	}

	/**
	 * Implemented in the engine's native library and called after a login, a logout or a failed
	 * login.
	 */
	private static native void FbDidLogin();
	private static native void FbDidLogout();
	private static native void FbDidNotLogin();

	public boolean isLoggedIn()
	{
        Log.i("JAVA", "Facebook.isLoggedIn():" + mIsLoggedIn);
		return mIsLoggedIn;
	}
}
