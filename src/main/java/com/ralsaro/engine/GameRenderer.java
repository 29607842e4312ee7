/*
 * Connects the GLSurfaceView render-thread callbacks to the native engine. The first surface
 * creation passes the APK path, the internal files directory and the expansion file name to
 * nativeInit. Any later creation only asks native code to reload GL resources. The first size
 * change reports the resolution to nativeResize, and later changes reload GL resources only when
 * the EGL context is not preserved. Each frame delivers a pending player authorization, renders,
 * then reports a shown video ad. The flags are static, so a new renderer in the same process skips
 * initialization.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GameRenderer implements GLSurfaceView.Renderer {
	
	/***********************
	 * STATIC VARIABLES
	 ***********************/

	static boolean		firstCreated = true;
	/**
	 * Static, so nativeResize runs once per process and later sizes are never forwarded.
	 */
	private static boolean		firstChange = true;
	/**
	 * Polled on the GL thread in onDrawFrame: setting it true yields exactly one
	 * nativePlayerAuthorized call on the next frame, after which it is cleared.
	 */
	public static boolean		authorizePlayer = false;

	/***********************
	 * INSTANCE VARIABLES
	 ***********************/

	private Context context;
	/**
	 * Recorded only on the first size change.
	 */
	private int width;
	private int height;
	private static GameRenderer instance;

	
	/***********************
	 * PUBLIC METHODS
	 ***********************/

	public GameRenderer(Context context)
	{
		this.context = context;
		// Points at the most recently constructed renderer.
		instance = this;
	}

	@Override
	public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
		
		if (firstCreated) {

			String sourcePath = "";
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo;
			try {
				// Assets are read from the running package's own APK. If it cannot be found,
				// startup aborts with a RuntimeException.
				applicationInfo = packageManager.getApplicationInfo(EngineActivity.getInstance().getPackageName(), 0);
			} catch(PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				throw new RuntimeException("Unable to locate assets, abort...");
			}
			// sourceDir is the path of the installed APK, which is handed to native code as its
			// source path.
			sourcePath = applicationInfo.sourceDir;
						
			File internalPath = EngineActivity.getInstance().getApplicationContext().getFilesDir();
			Log.i("file path",internalPath.toString());
			Log.i("JAVA","nativeInit");
			nativeInit(sourcePath, internalPath.toString(), EngineActivity.getMainExpansionAPKFileName());
			
			firstCreated = false;
		}
		else {
			// The GL context was recreated, so the native side has to reload its GL resources.
			System.gc();
			Log.i("SURFACE", "*** Created multiple times ***");
			nativeReloadGLResources();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl10, int w, int h) {
		Log.i("JAVA","onSurfaceChanged");
		if(firstChange){
			firstChange = false;
						
			Log.i("JAVA","nativeResize");
			
			int res = w;
			// res becomes the longer side: 800x480 gives 800 and no alert, while 240x320 gives
			// 320, which is below 480 and triggers the alert.
			if(w<h)
				res=h;

			Log.i("JAVA","resolution:" + w + "x" + h);
			
			if(res < 480){
				EngineActivity.alertSmallResolution();
			}
			nativeResize(w, h);
			width = w;
			height = h;
		}
		else {
			System.gc();
			
			// With a preserved context the GL objects survive, so nothing is reloaded.
			if (!EngineActivity.CanPreserveContext) {
				Log.i("TESZT", "onSurfaceChanged()");
				nativeReloadGLResources();
			}
		}
	}

	@Override
	public void onDrawFrame(GL10 gl10) {
		if(authorizePlayer){
			authorizePlayer = false;
			EngineActivity.nativePlayerAuthorized();
		}
		nativeRender();
		// Checked after rendering, and the flag is reset right after the native call so each shown
		// ad is reported once.
		if(EngineActivity.WasAdShown()){
			EngineActivity.nativeAdVideoShown();
			EngineActivity.resetVideoAdShown();
		}
	}
	
	public static native void nativeInit(String sourcePath, String internalPath, String expansionFileName);
	public static native void nativeResize(int w, int h);
	public static native void nativeRender();
	public static native void nativeReloadGLResources();
	
}
