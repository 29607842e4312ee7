package com.ralsaro.engine;

import android.app.Activity;

/**
 * Basic ad-network abstraction.
 */
public abstract class AdHandler {
	/** Create and load add view */
	public abstract void onCreate(Activity context, int gravity);

	/** Activity lifecycle callback. Must free all resources */
	public abstract void onDestroy();

	/** Shows ad */
	public abstract void show();

	/** Hides ad */
	public abstract void hide();

	/** Returns true if ad is visible at the moment. */
	public abstract boolean isVisible();
}
