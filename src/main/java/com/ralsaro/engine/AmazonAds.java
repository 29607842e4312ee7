/*
 * Shows a banner from the ad SDK over the activity's content, implementing the AdHandler
 * lifecycle. onCreate must run first: it builds the ad view, wraps it in a full-screen
 * LinearLayout placed by gravity, and starts loading. show and hide post their work to
 * EngineActivity's job handler, where they attach or detach the view and flip its visibility.
 * isVisible reads that visibility directly.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;

public class AmazonAds extends AdHandler {

	private AdLayout mAdView;
	private LinearLayout mLinearLayout;

	@Override
	public void onCreate(Activity activity, final int gravity) {
		AdRegistration.setAppKey("YOUR_AMAZON_APP_KEY");

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int h = metrics.heightPixels;
		int w = metrics.widthPixels;
		
		// The size comes from the shorter screen side, so it fits in either orientation. A
		// 720x1280 display gives 720, which picks 320x50; below 320 the 300x50 default stays.
		int minimalSize = w < h ? w : h;
		AdSize adSize = AdSize.SIZE_300x50;
		
		if (minimalSize >= 1024) {
		    adSize = AdSize.SIZE_1024x50;
		} else if(minimalSize>=320) {
		    adSize = AdSize.SIZE_320x50;
		}
		
		mAdView = new AdLayout(activity, adSize);
		
		mLinearLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mLinearLayout.setGravity(gravity);
		// The container fills the activity and its gravity places the wrapped ad, so the ad floats
		// above the existing content instead of replacing it.
		activity.addContentView(mLinearLayout, params);

		LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mLinearLayout.addView(mAdView, adParams);
		 
		mAdView.setListener(new AdListener() {
		  @Override
		  public void onAdLoaded(AdLayout adLayout, AdProperties adProperties) {
		      Log.i("AmazonAds", "Loaded!");
		  }
		 
		  @Override
		  public void onAdFailedToLoad(AdLayout adLayout, AdError error) {
		      Log.w("AmazonAds Error", "type:"+error.getCode().toString()+" msg:"+error.getMessage());
		  }
		 
		  @Override
		  public void onAdExpanded(AdLayout adLayout) {}
		 
		  @Override
		  public void onAdCollapsed(AdLayout adLayout) {}
		});
		 
		AdTargetingOptions adOptions = new AdTargetingOptions();
		 
        mAdView.loadAd(adOptions);		                    
		
	}

	@Override
	public void show() {
		EngineActivity.getInstance().getJobHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					// Re-attaching is needed because hide removes the view from the container. The
					// gravity is then recomputed from EngineActivity.sAdPosition: centred, and
					// pinned to the top or bottom.
					if (mAdView.getVisibility() != View.VISIBLE)
					{
						mAdView.setVisibility(View.VISIBLE);
						mLinearLayout.addView(mAdView);
		                int flag = Gravity.CENTER;
		                if (EngineActivity.sAdPosition == EngineActivity.AdPosition.Top)
		                {
		                    flag |= Gravity.TOP;
		                } else {
		                    flag |= Gravity.BOTTOM;
		                }
		                mLinearLayout.setGravity(flag);
					}
				} catch (Exception ex) {
					// Any failure inside the posted job is only logged, so callers get no signal.
					Log.i("Ad Exception", ex.toString());
				}		
			}
		});
	}

	@Override
	public void hide() {
		EngineActivity.getInstance().getJobHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					if (mAdView.getVisibility() == View.VISIBLE)
					{
						mAdView.setVisibility(View.GONE);
						mLinearLayout.removeView(mAdView);
					}
				} catch (Exception ex) {
					Log.i("Ad Exception", ex.toString());
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		mAdView.destroy();	
	}

	@Override
	public boolean isVisible() {
		// Returns false before onCreate has created the view.
		return (mAdView != null) && (mAdView.getVisibility() == View.VISIBLE);
	}
}
