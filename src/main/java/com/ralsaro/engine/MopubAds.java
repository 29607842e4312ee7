/*
 * Shows a banner ad inside a full-screen linear layout laid over the activity, and passes
 * interstitial outcomes on to the engine. onCreate builds the layout and starts loading the
 * banner. show and hide then post onto the engine's job handler to toggle the banner's visibility
 * and whether it is in the layout, catching and logging any exception. isVisible reads the
 * banner's visibility directly.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

public class MopubAds extends AdHandler implements MoPubInterstitial.InterstitialAdListener {
	private MoPubView mMoPubView;
	private LinearLayout mLinearLayout;
	private MoPubInterstitial mInterstitial = null;
	
	@Override
	public void onCreate(Activity activity, int gravity) {
		mMoPubView = new MoPubView(activity);
		mLinearLayout = new LinearLayout(activity);
		// The container fills the content area, so its gravity alone decides where the
		// wrap-content banner sits.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mLinearLayout.setGravity(gravity);
		activity.addContentView(mLinearLayout, params);
		
		LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mLinearLayout.addView(mMoPubView, adParams);

		mMoPubView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
		mMoPubView.loadAd();
	}
	
	@Override
	public boolean isVisible()
	{
		// Returns false before onCreate has created the banner.
		return mMoPubView != null && mMoPubView.getVisibility() == View.VISIBLE;
	}

	@Override
	public void show() {
		EngineActivity.getInstance().getJobHandler().post(new Runnable() {
            public void run() {
            	try{
            		// The visibility check makes a repeated show do nothing while the banner is
            		// visible. hide mirrors it, so a second hide in a row also does nothing.
            		if(mMoPubView.getVisibility() != View.VISIBLE) {
	    		    	mMoPubView.setVisibility(View.VISIBLE);
	    		    	mLinearLayout.addView(mMoPubView);
	    		    	// CENTER is 0x11. OR-ing TOP (0x30) gives 0x31, which is top with
	    		    	// horizontal centering, and OR-ing BOTTOM (0x50) gives 0x51, which is
	    		    	// bottom with horizontal centering. This works because the vertical bits
	    		    	// of TOP or BOTTOM cover CENTER's vertical bit.
	    		    	int gravity = Gravity.CENTER;
	    		    	if (EngineActivity.sAdPosition == EngineActivity.AdPosition.Top) {
	    		    		gravity = gravity | Gravity.TOP;
	    		    	} else {
	    		    		gravity = gravity | Gravity.BOTTOM;
	    		    	}
	    		    	mLinearLayout.setGravity(gravity);
            		}
            	} catch(Exception e)
                {
                	Log.i("Ad Exception", e.toString());
                }
            }
		});
	}
	
	@Override
	public void hide() {
		EngineActivity.getInstance().getJobHandler().post(new Runnable() {
            public void run() {
            	try{
            		if(mMoPubView.getVisibility() == View.VISIBLE) {
	    		    	mMoPubView.setVisibility(View.GONE);
	    		    	mLinearLayout.removeView(mMoPubView);
            		}
            	} catch(Exception e)
                {
                	Log.i("Ad Exception", e.toString());
                }
            }
		});
	}
	
	public void cacheInterstitial() {
		EngineActivity.getInstance().getJobHandler().post(new Runnable() {
            public void run() {
            }
		});
	}
	
	public void showInterstitial() {
		EngineActivity.getInstance().getJobHandler().post(new Runnable() {
            public void run() {
            }
		});
	}
	
	@Override
	public void onDestroy() {
		// Requires onCreate to have run first, since the banner is created there.
		mMoPubView.destroy();
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
		// Failure and successful display are reported to EngineActivity; loading, clicks and
		// dismissal are not acted on.
		EngineActivity.adInterstitialFailed();
		Log.i("INTERSTITIAL", "FAILED");
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
		EngineActivity.adInterstitialSucceeded();
		Log.i("INTERSTITIAL", "SUCCEEDED");
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
	}
}
