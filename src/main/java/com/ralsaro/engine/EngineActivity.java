/*
 * Runs a native game inside one full-screen Android activity. The constructor stores the instance
 * in sInstance and creates a Handler on the main thread. onCreate then sizes the screen and builds
 * the GL surface, renderer, sensor, music and FacebookHandler objects, and the lifecycle callbacks
 * pass pause, resume, start, stop and destroy on to each object that exists and to the native
 * layer. The many static methods reach the live activity through sInstance; view, dialog and ad
 * display work is posted to mJobHandler so it runs on the main thread. The game-services,
 * purchase, consent and ad handlers start as null and are created by init calls, so forwarding
 * methods test them for null and return a neutral value otherwise. Other helpers fetch a news file
 * and its images into the cache, pass server variables to native code, and schedule local
 * notifications through AlarmManager with ids kept in shared preferences.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

public class EngineActivity extends Activity
{
	/**
	 * Banner placement choice; sAdPosition holds the current value and starts as Top.
	 */
	public enum AdPosition {
		Top,
		Bottom
	}
	
	/**
	 * Built in onCreate inside one try block, so if a constructor there throws, that field and the
	 * ones built after it stay null; the lifecycle methods test each before use.
	 */
	private GLSurfaceView mGLView;
	private GameRenderer mRenderer;
	private SensorHandler mAccelerometer;
	private MusicPlayer mMusicPlayer;
	private GoogleGame mGameCenter;
	private String mFileDirPath;
	
	/**
	 * The single live activity, set in the constructor; most static methods dereference it
	 * directly, so they need an EngineActivity to have been constructed first.
	 */
	private static EngineActivity sInstance;
	/**
	 * Decides the requested orientation, the width/height swap in onCreate and the portrait banner
	 * suffix in newsUpdate; nothing in this class sets it to true, so the activity runs in
	 * portrait.
	 */
	private boolean mLandscapeOriented = false;
	
	public static final boolean AmazonVersion = false;
	public static final boolean DebugVersion = false;
	public static final boolean hasExpansion = false;
	
	/**
	 * Base address for the news file and the images that newsUpdate fetches.
	 */
	private static final String HOST = "http://games.example";
	
	// <editor-fold defaultstate="collapsed" desc="Get setup">
	//*** GET SETUP ***//
	private Object mExpansionDownload = null;
	
	/**
	 * Banner size reported through getAdWidth and getAdHeight.
	 */
	private int mAdWidth = 350;
	private int mAdHeight = 50;
	public static AdPosition sAdPosition = AdPosition.Top;
	
	private boolean mAllowBannerAd = true;
	private boolean mAllowInterstitialAd = true; 
	private boolean mUseAmazonAd = AmazonVersion;

	private VungleHandler mVungleHandler = null;
	private boolean mAllowVideoAd = false;
	private AdmobHandler mAdmobHandler = null;
	private UnityAdsHandler mUnityAdsHandler = null;
	private AdsConsentHandler mAdsConsentHandler = null;
	private FacebookHandler mFacebookHandler = null;
	
	private boolean EnableGoogleAnalytics = false;
	/**
	 * Changed by the static enablePersonalizedAds and disablePersonalizedAds calls.
	 */
	private boolean mEnablePersonalizedAds = true;
	
	public static final String PackageName = "com.ralsaro.tappynyan";
	public static final String NotificationTitle = "Flappy Nyan";
	public static final int majorVersion = 1;
	public static final int minorVersion = 0;

	/**
	 * When IAPFeatures is null, onCreate builds no GoogleIAP, and the purchase methods below fall
	 * back to their default results.
	 */
	public static final String[] IAPFeatures = null; //products which support PURCHASE
	public static final String[] IAPConsumables = null; //products which support MULTI PURCHASE
	private static final String Base64PublicKey = null; //Google Play Licence Key
	
	// GOOGLE PLAY ID //	
	public static final EnumSet<GameFeatures> sGameFeatures = EnumSet.of(GameFeatures.Leaderboards, GameFeatures.Achievements, GameFeatures.Sync);
	
	// Leaderboard ID					// leaderboard: [game id, google api id]
	public static final IdPair[] GoogleLeaderboardIds = { 
		id("FlappyNyan_Scores", 		"LEADERBOARD_ID_1"),
		id("FlappyNyan_T9Scores", 		"LEADERBOARD_ID_2"),
		id("FlappyNyan_ScoresTurbo", 	"LEADERBOARD_ID_3"),
		id("FlappyNyan_T9ScoresTurbo", 	"LEADERBOARD_ID_4"),
	};
	
	// Achievement ID					// achi: [game id, google api id]
	public static final IdPair[] GoogleAchievementIds = { 
		id("achi_5_classic", 			"ACHIEVEMENT_ID_1"),
		id("achi_10_classic", 			"ACHIEVEMENT_ID_2"),
		id("achi_25_classic", 			"ACHIEVEMENT_ID_3"),
		id("achi_50_classic", 			"ACHIEVEMENT_ID_4"),
		id("achi_100_classic", 			"ACHIEVEMENT_ID_5"),
		id("achi_150_classic", 			"ACHIEVEMENT_ID_6"),
		id("achi_250_classic", 			"ACHIEVEMENT_ID_7"),
		id("achi_5_classic_turbo", 		"ACHIEVEMENT_ID_8"),
		id("achi_10_classic_turbo", 	"ACHIEVEMENT_ID_9"),
		id("achi_20_classic_turbo", 	"ACHIEVEMENT_ID_10"),
		id("achi_50_classic_turbo", 	"ACHIEVEMENT_ID_11"),
		id("achi_5_t9", 				"ACHIEVEMENT_ID_12"),
		id("achi_10_t9", 				"ACHIEVEMENT_ID_13"),
		id("achi_25_t9", 				"ACHIEVEMENT_ID_14"),
		id("achi_50_t9", 				"ACHIEVEMENT_ID_15"),
		id("achi_100_t9", 				"ACHIEVEMENT_ID_16"),
		id("achi_150_t9", 				"ACHIEVEMENT_ID_17"),
		id("achi_250_t9", 				"ACHIEVEMENT_ID_18"),
		id("achi_5_t9_turbo", 			"ACHIEVEMENT_ID_19"),
		id("achi_10_t9_turbo", 			"ACHIEVEMENT_ID_20"),
		id("achi_20_t9_turbo", 			"ACHIEVEMENT_ID_21"),
		id("achi_50_t9_turbo", 			"ACHIEVEMENT_ID_22"),
	};
	// </editor-fold>
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		CanPreserveContext = true;
		// Window flags and the no-title feature come before setContentView further down, because
		// Android rejects requestWindowFeature once content has been added.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Set orientation
		setRequestedOrientation(mLandscapeOriented ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Dynamic Navigation Bar
		View decorView = getWindow().getDecorView();
		// Hides the status and navigation bars from the start; onWindowFocusChanged applies the
		// same flags again later.
		decorView.setSystemUiVisibility(GetFullscreenFlags());

		// Set screen size
		Display display = getWindowManager().getDefaultDisplay();
		// Real metrics include the areas under the system bars, so this is the full panel size.
		Point size = getSize(display);
	
		ScreenWidth = size.x;
		ScreenHeight = size.y;
		// The larger edge becomes the height in portrait and the width in landscape, whatever
		// order the display reported them in; for example, a 1920x1080 report gives ScreenWidth
		// 1080 and ScreenHeight 1920 in portrait.
		int maxEdge = ScreenWidth < ScreenHeight ? ScreenHeight : ScreenWidth;
		int minEdge = ScreenWidth > ScreenHeight ? ScreenHeight : ScreenWidth;

		if (mLandscapeOriented) {
			ScreenWidth = maxEdge;
			ScreenHeight = minEdge;
		}
		else {
			ScreenWidth = minEdge;
			ScreenHeight = maxEdge;
		}
		
		// Computed after the size fields are fixed and before the renderer and view below are
		// constructed.
		ViewScale = calcViewScale();

		// Create game controllers
		try {
			// Any exception in this block is only logged, and the remaining constructors in it are
			// skipped.
			mAccelerometer = new SensorHandler((SensorManager)getSystemService(Context.SENSOR_SERVICE),  false, true);
			mMusicPlayer = new MusicPlayer(this);
			mRenderer = new GameRenderer(this);
			mGLView = new GameSurfaceView(this);
			mGLView.setRenderer(mRenderer);
			setContentView(mGLView);
			// Created last, so it stays null if any earlier constructor in the block throws.
			mFacebookHandler = new FacebookHandler();
		}
		catch (Exception e) {
			Log.e("JAVA", e.getMessage());
		}
		
		//init puchase
		if (IAPFeatures != null)
		{
			try {
				// Purchase support is built only when product lists are configured.
				mIAPHandler = new GoogleIAP(this, IAPConsumables, IAPFeatures, Base64PublicKey);
			} 
			catch (Exception e) {
				Log.e("JAVA", e.getMessage());
			} 
		}
	
		// Google Play Game handler is created by initGameCenter
		if (mGameCenter == null)
			Log.w("GAME CENTER", "*** NO GAME CENTER HAS BEEN SELECTED! ***");
		
		// Kept for getFileDirPath and newsUpdate, which writes into its cache subdirectory.
		mFileDirPath = this.getApplicationContext().getFilesDir().toString();
		
		// Runs on every creation, so the copy in the data directory is refreshed from the assets
		// at each launch.
		SaveCertPemFile();
	}
	
	// Copies the bundled CA certificate file from the assets into the app data directory
	private void SaveCertPemFile(){
		Context ctx = getApplicationContext();
		// Only files at the root of the assets tree are found, because FileExistInAssets lists the
		// empty path; if the asset is absent, nothing is written.
		if (null != ctx && FileExistInAssets("cacert.pem", ctx)){
			String dataDir = getApplicationContext().getApplicationInfo().dataDir;
			String file = dataDir + "/cacert.pem";
			File cert = new File(file);
			if (cert.exists()){
				cert.delete();
			}
			CopyAssets(ctx, "cacert.pem", file);
		}
	}
	
	/**
	 * Streams the asset to targetname in 1 KB chunks and returns 1 on success, or 0 after logging
	 * any exception. createNewFile only makes sure the file exists; the FileOutputStream then
	 * truncates it and writes it.
	 */
	private int CopyAssets(Context context,String filename,String targetname){ 

		 AssetManager assetmanager = context.getAssets(); 
		 try { 
			 InputStream is = assetmanager.open(filename);
	    
			 File outFile = new File(targetname);
			 outFile.createNewFile();
	    
			 FileOutputStream fos = new FileOutputStream(targetname);
	                
			 byte[] buffer = new byte[1024];
	                  int length = 0;
	            
			 while ((length = is.read(buffer)) != -1) {
				 fos.write(buffer, 0, length);
			 }
			 is.close();
			 fos.flush();
			 fos.close();

			 return 1;}
		 catch (Exception ex){
			 Log.e("tag","CopyAssets"+ex.getMessage());
			 return 0;}
	 }

	/**
	 * Checks only the top level of the assets directory; an IO failure while listing counts as not
	 * found.
	 */
	private boolean FileExistInAssets(String fileName, Context c){
		 try {
			 String[] allFileNames = c.getResources().getAssets().list("");
			 return Arrays.asList(allFileNames).contains(fileName);}
			 catch (IOException e) { 
			 Log.e("tag","FileExistInAssets"+e.getMessage());return false;
			 }
	}
	
	/**
	 * Reads the raw display size through reflection, so it returns null instead of throwing when
	 * getRawWidth or getRawHeight is missing or the call fails.
	 */
	public static Point getRealSize(Display display) {
		Point outPoint = new Point();
		try {
			outPoint.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
			outPoint.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
			return outPoint;
		} catch (Throwable e) {
			return null;
		}
	}
	
	/**
	 * Uses getRealMetrics, so the size includes the areas under the system bars; the orientation
	 * is not normalised here, onCreate does that.
	 */
	public static Point getSize(Display display) {
		Point outPoint = new Point();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getRealMetrics(metrics);
		outPoint.x = metrics.widthPixels;
		outPoint.y = metrics.heightPixels;
		return outPoint;
	}
	
    @Override
    protected void onPause() {
    	Log.i("JAVA", "onPause");
        super.onPause();
        
        // Everything is paused only when no expansion download is pending; GLSurfaceView.onPause
        // also suspends its render thread.
        if (mExpansionDownload == null) {
			if (mGLView != null)
				mGLView.onPause();
			
			if (mAccelerometer != null)
				mAccelerometer.pause();
			
	        if (mGameCenter != null)
	        	mGameCenter.onPause();
	        
			if (mIAPHandler != null)
				mIAPHandler.onPause();
			
			if (mAdmobHandler != null)
				mAdmobHandler.onPause();
			
			if (mUnityAdsHandler != null)
				mUnityAdsHandler.onPause();
			
			if (mVungleHandler != null)
				mVungleHandler.onPause();
        }
    }

    @Override
    protected void onResume() {	
    	Log.i("JAVA", "onResume");
        super.onResume();
        
        // Mirrors onPause under the same mExpansionDownload condition, and also resumes the
        // FacebookHandler.
        if (mExpansionDownload == null) {
	        if (mGLView != null)
	        	mGLView.onResume();
	        
			if (mAccelerometer != null)
				mAccelerometer.resume();
			
			if (mGameCenter != null)
				mGameCenter.onResume();
			
			if (mIAPHandler != null)
				mIAPHandler.onResume();
			
			if (mAdmobHandler != null)
				mAdmobHandler.onResume();
			
			if (mUnityAdsHandler != null)
				mUnityAdsHandler.onResume();
			
			if (mVungleHandler != null)
				mVungleHandler.onResume();
			
			if (mFacebookHandler != null)
				mFacebookHandler.onResume();
        }
    }
    
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
	   super.onWindowFocusChanged(hasFocus);
       // The fullscreen flags are applied again on each focus change, because the system can show
       // the bars once the window loses focus, for example behind a dialog.
       if (mGLView != null) {
    	   int flags = GetFullscreenFlags();
    	   Log.i("JAVA", "set system flag onWindowFocusChanged:" + flags);
    	   mGLView.setSystemUiVisibility(flags);
       }
	}
    
    @Override
	protected void onStart() {
		Log.i("JAVA", "onStart");
		super.onStart();
		
		// Pairs with the release call in onStop, so the music player is reloaded each time the
		// activity becomes visible again.
		if (mMusicPlayer != null)
			mMusicPlayer.reload();
		
        if (mGameCenter != null)
        	mGameCenter.onStart(this);
        
		// Native start and stop come after the Java handlers in both onStart and onStop.
		nativeStart();
	}
    
    @Override
	protected void onRestart() {
		Log.i("JAVA", "onRestart");
		super.onRestart();
	}

    @Override
	protected void onStop() {
		Log.i("JAVA", "onStop");
		super.onStop();
		
		if (mMusicPlayer != null)
			mMusicPlayer.release();
		
        if (mGameCenter != null)
        	mGameCenter.onStop();
		
		nativeStop();
	}
    
    @Override
    protected void onDestroy() {
    	Log.i("JAVA", "onDestory");
        super.onDestroy();
        // Cleanup runs on every destroy; the process is killed only when sExited has been set, as
        // the Yes button of the exit dialog does.
        beforeExit();
        if (sExited)
			android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    /**
     * Releases the music and shuts down each existing handler, then native code. A single try
     * covers all steps, so an exception logs a warning and skips every step after the failing one,
     * including nativeDestroy.
     */
    public void beforeExit() {
    	try {
			if (mMusicPlayer != null)
				mMusicPlayer.release();
			
			if (mGameCenter != null)
				mGameCenter.onExit();
			
			if (mIAPHandler != null)
				mIAPHandler.onDestroy();
			
			if (mAdsConsentHandler != null)
				mAdsConsentHandler.onDestroy();
			
			if (mAdmobHandler != null)
				mAdmobHandler.onDestroy();
			
			if (mUnityAdsHandler != null)
				mUnityAdsHandler.onDestroy();
		
			if (mVungleHandler != null)
				mVungleHandler.onDestroy();
			
			nativeDestroy();
    	} catch (Exception e) {
    		 Log.w("JAVA", "beforeExit:" + e.toString());
    	}
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Each activity result is passed to both the game-services handler and the FacebookHandler
		// when they exist.
		super.onActivityResult(requestCode, resultCode, intent);
	    if (mGameCenter != null)
	    	mGameCenter.onActivityResult(requestCode, resultCode, intent);
	    if (mFacebookHandler != null)
	    	mFacebookHandler.onActivityResult(requestCode, resultCode, intent);
	}  
	
	// Volume keys are left to the system, all others go to the game
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false lets the system change the volume; any other key is queued for the game
        // with the up flag false and is consumed.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) 
        	|| (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        	|| (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)) {
            return false;
        }
		GameSurfaceView.addKeyEvent(keyCode, false);
        return true; 
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	// Same split as onKeyDown, with the up flag true for key releases.
    	if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) 
            	|| (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
            	|| (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)) {
                return false;
            }
    	GameSurfaceView.addKeyEvent(keyCode, true);
        return true;
    }
	
//******** GETTERS ******************************************************************************
	public boolean isLandscapeOriented() {
		return mLandscapeOriented;
	}
	
	public GoogleGame getGameCenterHandler() {
		return mGameCenter;
	}
	
	public static EngineActivity getInstance() {
		return sInstance;
	}

	public int getAdWidth() {
		return mAdWidth;
	}
	
	public int getAdHeight() { 
		return mAdHeight;
	}

	/**
	 * Handler on the main thread; static methods post UI and ad work to it.
	 */
	public Handler getJobHandler() {
		return mJobHandler;
	}
	
	public String getFileDirPath() {
		return mFileDirPath;
	}
	
	public GLSurfaceView getGLView() {
		return mGLView;
	}

	//******** METHODS TO CALL FROM NATIVE **************************************************************
	public static void showErrorMessage(final String msg) {
		// Posted through mJobHandler so the toast is shown on the main thread, whichever thread
		// calls this method.
		sInstance.mJobHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(sInstance, "error: " + msg, Toast.LENGTH_LONG).show();
			}
	    });
	}
	
	public static void alertSmallResolution() {
		// The dialog is built and shown on the main thread; any exception from building or showing
		// it is only logged.
		sInstance.mJobHandler.post(new Runnable() {
			public void run() {
				try {
					AlertDialog.Builder alert = new AlertDialog.Builder(sInstance);
					alert.setTitle("Small Resolution").setMessage("The resolution of your phone is not officially supported. You can still play but you may experience problems and graphical errors.")		
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}});
					alert.create().show();	
				} catch(Exception e) { Log.i("Exception", e.toString()); }
			}
	    });
	}
	
	/**
	 * The music calls act on the player directly from the calling thread, and do nothing when
	 * onCreate failed to create it.
	 */
	public static void loadMusic(String musicName) {
		if (sInstance.mMusicPlayer != null) {
			sInstance.mMusicPlayer.load(musicName);
			Log.i("MUSIC", "load music:" + musicName);
		}
	}
	
	public static void startMusic() {
		if (sInstance.mMusicPlayer != null)
			sInstance.mMusicPlayer.start();
	}
	
	public static void stopMusic() {
		if (sInstance.mMusicPlayer != null)
			sInstance.mMusicPlayer.stop();
	}
	
	public static void pauseMusic() {
		if (sInstance.mMusicPlayer != null)
			sInstance.mMusicPlayer.pause();
	}
	
	public static void setVolume(float v) {
		if (sInstance.mMusicPlayer != null) {
			sInstance.mMusicPlayer.setVolume(v);
			Log.i("MUSIC", "set volume:" + v);
		}
	}
	
	public static void openURL(String url) {
		try {
			if (!url.startsWith("http://") && !url.startsWith("https://"))
				url = "http://" + url;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			sInstance.startActivity(intent);
		}
		catch (Exception e) {
			Log.i("OPENURL", "OpenURL failed: " + url);
		}
	}
	
	public static void sendMail(String subject, String text) {
		// An ACTION_SEND intent with only a subject and body and no recipient, so the user picks
		// the app and the address.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);

		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_TEXT, text);
		
		sInstance.startActivity(emailIntent);
	}
	
	public static void sendTweet(String text) {
		// The same plain-text share intent as sendMail, carrying only the text.
		Intent tweetIntent = new Intent(Intent.ACTION_SEND);
		tweetIntent.setType("text/plain");
		tweetIntent.putExtra(Intent.EXTRA_TEXT, text);
		sInstance.startActivity(tweetIntent);
	}
	
	public static void initGameCenter() {
		// GoogleGame is created later on the main thread, so the game-services calls made right
		// after this returns find it null and do nothing until the posted job has run.
		sInstance.mJobHandler.post(new Runnable() {
			public void run() {
		        sInstance.mGameCenter = new GoogleGame(sInstance, GoogleLeaderboardIds, GoogleAchievementIds);
			}
	    });
	}
	
	public static void gameCenterLogin() {
		if (sInstance.mGameCenter != null)
			sInstance.mGameCenter.login();
	}
	
	public static void showLeaderboard(String leaderboard) {
        if (sInstance.mGameCenter != null)
        	sInstance.mGameCenter.showOverlay();
	}
	
	public static void reportScore(long score, String boardId) {
        if (sInstance.mGameCenter != null)
        	sInstance.mGameCenter.reportScore(score, boardId);
	}
	
	public static void showAchievements() {
		if (sInstance.mGameCenter != null)
			sInstance.mGameCenter.showAchievements();
	}
	
	public static void reportAchievement(String achievement, double value) {
		if (sInstance.mGameCenter != null)
			sInstance.mGameCenter.reportAchievement(achievement, value);
	}
	
	static void startPlayerFriendDownload(String boardId) {
		if (sInstance.mGameCenter != null)
			sInstance.mGameCenter.startDownloadBuddyScores(boardId);
	}
	
	/**
	 * This count and the three accessors below read the friend scores GoogleGame holds for
	 * boardId; with no handler or no list they return 0, 0, an empty string and false.
	 */
	static int getPlayerFriendCount(String boardId) {
		if (sInstance.mGameCenter != null) {
			Vector<GoogleGame.FriendScore> scores = sInstance.mGameCenter.getFriendScores(boardId);
			if (scores != null)
				return scores.size();
		}
		return 0;
	}
	
	static int getPlayerFriendScore(String boardId, int index) {
		if (sInstance.mGameCenter != null) {
			Vector<GoogleGame.FriendScore> scores = sInstance.mGameCenter.getFriendScores(boardId);
			// An index at or beyond the list size returns 0.
			if (scores != null && index < scores.size()) {
				Log.i("GAME CENTER", "friend index:" + index + " score:" + scores.get(index).score);
				return scores.get(index).score;
			}
		}
		return 0;
	}
	
	static String getPlayerFriendName(String boardId, int index) {
		if (sInstance.mGameCenter != null) {
			Vector<GoogleGame.FriendScore> scores = sInstance.mGameCenter.getFriendScores(boardId);
			if (scores != null && index < scores.size()) {
				Log.i("GAME CENTER", "friend index:" + index + " name:" + scores.get(index).name);
				return scores.get(index).name;
			}
		}
		return "";
	}
	
	static boolean getPlayerFriendIsMe(String boardId, int index) {
		if (sInstance.mGameCenter != null) {
			Vector<GoogleGame.FriendScore> scores = sInstance.mGameCenter.getFriendScores(boardId);
			if (scores != null && index < scores.size()) {
				Log.i("GAME CENTER", "friend index:" + index + " isMe:" + scores.get(index).isMe);
				return scores.get(index).isMe;
			}
		}
		return false;
	}
	
	public static void cloudSync() {
		if (sInstance.mGameCenter != null)
			sInstance.mGameCenter.cloudSync();
	}
	
	public static void cloudSetValue(String key, String value) {
		if (sInstance.mGameCenter != null)
			sInstance.mGameCenter.cloudSetValue(key, value);
	}
	
	public static String cloudGetValue(String key) {
		if (sInstance.mGameCenter != null)
			return sInstance.mGameCenter.cloudGetValue(key);
		// Empty string when there is no game-services handler.
		return "";
	}
	
	public static String GetCountryCode() {
		// Country of the configuration locale, which can itself be empty; also empty when the
		// activity or its configuration is unavailable.
		if (sInstance != null && sInstance.getResources() != null && sInstance.getResources().getConfiguration() != null)
			return sInstance.getResources().getConfiguration().locale.getCountry();
		return "";
	}
	
	public static void enablePersonalizedAds() {
		if (sInstance != null)
			sInstance.mEnablePersonalizedAds = true;
	}
	
	public static void disablePersonalizedAds() {
		if (sInstance != null)
			sInstance.mEnablePersonalizedAds = false;
	}
	
	public static void InitAdsConsent() {
		// The consent handler is created on the main thread; AdsConsent_isSubject returns false
		// until that posted job has run.
		sInstance.mJobHandler.post(new Runnable() {
			public void run() {
				sInstance.mAdsConsentHandler = new AdsConsentHandler(sInstance, sInstance);
			}
	    });
	}
	
	public static boolean AdsConsent_isSubject() {
		return sInstance.mAdsConsentHandler != null ? sInstance.mAdsConsentHandler.isSubject() : false;
	}
	
	public static void AdsConsent_loadForm(final boolean forceShow) {
		// forceShow is captured through the final parameter and passed to loadForm on the main
		// thread.
		sInstance.mJobHandler.post(new Runnable() {
			public void run() {
				if (sInstance.mAdsConsentHandler != null)
					sInstance.mAdsConsentHandler.loadForm(forceShow);
			}
	    });
	}
	
	public static void InitUnityAds(String idAndroid, String gameId, String videoId, String rewardId, boolean subjectToGDPR) {
		// Created on the calling thread, unlike the show calls below, which are posted; a second
		// call replaces the field with a new handler.
		sInstance.mUnityAdsHandler = new UnityAdsHandler(sInstance, idAndroid, gameId, videoId, rewardId, subjectToGDPR);
	}
	
	public static boolean UnityAds_isInitialized() {
		// The availability queries run directly and return false while no handler exists.
		return sInstance.mUnityAdsHandler != null ? sInstance.mUnityAdsHandler.isInitialized() : false;
	}
	
	public static boolean UnityAds_isInterstitialAvailable() {
		return sInstance.mUnityAdsHandler != null ? sInstance.mUnityAdsHandler.isInterstitialAvailable() : false;
	}
	
	public static boolean UnityAds_isRewardedVideoAvailable() {
		return sInstance.mUnityAdsHandler != null ? sInstance.mUnityAdsHandler.isRewardedVideoAvailable() : false;
	}
	
	public static void UnityAds_showInterstitial() {
		sInstance.mJobHandler.post(new Runnable() {
			public void run() {
				if (sInstance.mUnityAdsHandler != null)
					sInstance.mUnityAdsHandler.showInterstitial();
			}
	    });

	}
	
	public static void UnityAds_showRewardedVideo() {
		sInstance.mJobHandler.post(new Runnable() {
			public void run() {
				if (sInstance.mUnityAdsHandler != null)
					sInstance.mUnityAdsHandler.showRewardedVideo();
			}
	    });
	}
	
	public static void UnityAds_UpdateConsentStatus(boolean personalized) {
		// Consent updates run on the calling thread and are dropped while the handler does not
		// exist yet.
		if (sInstance.mUnityAdsHandler != null) {
			sInstance.mUnityAdsHandler.updateConsentStatus(personalized);
		}
	}
	
	public static void InitAdmob(String idAndroid, String bannerId, String interstitialId, boolean gdpr) {
		// Created directly on the calling thread; the show, cache and banner calls below are
		// posted to the main thread instead.
		sInstance.mAdmobHandler = new AdmobHandler(sInstance, sInstance, idAndroid, bannerId, interstitialId, gdpr);
	}
	
	public static boolean Admob_isInterstitialAvailable() {
		return sInstance.mAdmobHandler != null ? sInstance.mAdmobHandler.isInterstitialAvailable() : false;
	}
	
	public static boolean Admob_isRewardedVideoAvailable() {
		return sInstance.mAdmobHandler != null ? sInstance.mAdmobHandler.isRewardedVideoAvailable() : false;
	}
	
	public static void Admob_showInterstitial() {
		sInstance.mJobHandler.post(new Runnable() {
			public void run() {
				if (sInstance.mAdmobHandler != null)
					sInstance.mAdmobHandler.showInterstitial();
			}
	    });
	}
	
	public static void Admob_cacheInterstitial() {
		sInstance.mJobHandler.post(new Runnable() {
			public void run() {
				if (sInstance.mAdmobHandler != null)
					sInstance.mAdmobHandler.cacheInterstitial();
			}
	    });
	}
	
	public static void Admob_showRewardedVideo() {
		sInstance.mJobHandler.post(new Runnable() {
			public void run() {
				if (sInstance.mAdmobHandler  != null)
					sInstance.mAdmobHandler.showRewardedVideo();
			}
	    });
	}
	
	public static void Admob_cacheRewardedVideo() {
		sInstance.mJobHandler.post(new Runnable() {
			public void run() {
				if (sInstance.mAdmobHandler != null)
					sInstance.mAdmobHandler.cacheRewardedVideo();
			}
	    });
	}
	
	public static void Admob_showBanner(final int position) {
		sInstance.mJobHandler.post(new Runnable() {
			public void run() {
				if (sInstance.mAdmobHandler  != null)
					sInstance.mAdmobHandler.showBanner(position);
			}
	    });
	}
	
	public static void Admob_hideBanner() {
		sInstance.mJobHandler.post(new Runnable() {
			public void run() {
				if (sInstance.mAdmobHandler != null)
					sInstance.mAdmobHandler.hideBanner();
			}
	    });
	}
	
	public static void Admob_UpdateConsentStatus(boolean personalized) {
		if (sInstance.mAdmobHandler != null) {
			sInstance.mAdmobHandler.updateConsentStatus(personalized);
		}
	}
	
	/**
	 * Native methods declared here are implemented in the library loaded by the static
	 * initialiser.
	 */
	public static native void nativePlayerAuthorized();
	
	public static void InitChartboost(String appId, String appSignature, boolean gdpr) {
		Log.d("[DEBUG][ChartBoost]", "Start initialize");
	}
	
	public static boolean CB_isInterstitialAvailable() {
		return false;
	}
	
	public static boolean CB_isRewardedVideoAvailable() {
		return false;
	}
	
	public static void CB_showInterstitial() {
	}
	
	public static void CB_showRewardedVideo() {
	}
	
	public static void CB_UpdateConsentStatus(boolean personalized) {
	}
	
	public static void InitVungle(String appID, String vungleID, String vungleRewardedVideoID, boolean gdpr) {
		// Same pattern as the other ad handlers: created on the calling thread, queried directly,
		// and shown through the main-thread handler.
		sInstance.mVungleHandler = new VungleHandler(sInstance, appID, vungleID, vungleRewardedVideoID, gdpr);
	}
	
	public static boolean Vungle_isInterstitialAvailable() {
		return sInstance.mVungleHandler != null ? sInstance.mVungleHandler.isInterstitialAvailable() : false;
	}
	
	public static boolean Vungle_isRewardedVideoAvailable() {
		return sInstance.mVungleHandler != null ? sInstance.mVungleHandler.isRewardedVideoAvailable() : false;
	}
	
	public static void Vungle_showInterstitial() {
		sInstance.mJobHandler.post(new Runnable() {
			public void run() {
				if (sInstance.mVungleHandler != null)
					sInstance.mVungleHandler.showInterstitial();
			}
	    });
	}
	
	public static void Vungle_showRewardedVideo() {
		sInstance.mJobHandler.post(new Runnable() {
			public void run() {
				if (sInstance.mVungleHandler  != null)
					sInstance.mVungleHandler.showRewardedVideo();
			}
	    });
	}
	
	public static void Vungle_UpdateConsentStatus(boolean personalized) {
		if (sInstance.mVungleHandler != null) {
			sInstance.mVungleHandler.updateConsentStatus(personalized);
		}
	}
	
	public static void gaLogEvent(String eventCategory, String eventAction, String eventLabelName, int eventValue) {
		
	}
	
	public static void gaLogTiming(String timingCategory, int timingIntervalInMilliseconds, String timingName, String timingLabel) {
		
	}
	
	/**
	 * Created in onCreate only when IAPFeatures is set; otherwise it stays null.
	 */
	private GoogleIAP mIAPHandler = null;
	
	public static void purchase(String feature) {
        // A purchase that throws is reported to native code as failed with error code 0, so the
        // game gets an answer even when the request never started. With no handler, nothing is
        // reported.
        if (sInstance.mIAPHandler != null)
          	try {
          		sInstance.mIAPHandler.purchase(feature);
          	} catch (Exception e) {
          		Log.e("IAP", "purchase failed, feature: '" + feature + "' exception: '" + e + "'");
          		nativePurchaseFailed(feature, 0);	
          	}
	}
	
	public static boolean isPurchased(String feature) {
        if (sInstance.mIAPHandler != null)
        	return sInstance.mIAPHandler.isPurchased(feature);
		return false;
	}
	
	public static void restorePurchases() {
		// Cloud sync runs before purchases are restored, even when there is no purchase handler.
		cloudSync();
		Log.i("IAP", "restorePurchases");
        if (sInstance.mIAPHandler != null)
        	sInstance.mIAPHandler.restorePurchases();
	}
	
	public static float getIAPValue(String feature) {
		if (sInstance.mIAPHandler != null)
			return sInstance.mIAPHandler.getIAPValue(feature);
		return 0;
	}
	
	public static String getCurrency() {
		if (sInstance.mIAPHandler != null)
			return sInstance.mIAPHandler.getCurrency();
		return "";
	}
	
	//////АД//////
	private static boolean mVideoAdShown = false;
	
	/**
	 * Static flag shared across activity instances: videoAdShown sets it, WasAdShown reads it, and
	 * resetVideoAdShown clears it.
	 */
	public static boolean WasAdShown() {
		return mVideoAdShown;
	}
	
	public static void resetVideoAdShown() {
		mVideoAdShown = false;
	}
	
	public static void videoAdShown() {
		mVideoAdShown = true;
	}
	
	public static void videoAdCached() {
		// The native callback is posted, so it runs on the main thread rather than on the thread
		// that reported the cached video.
		getInstance().getJobHandler().post(new Runnable() {
			public void run() {
				nativeAdVideoCached();
			}
	    });
	}
	
	public static native void nativeAdVideoCached();
	
	public static void initIAP() {
	}
	
	public static void iapPopup() {
		// Unlike most dialogs here, this one is built and shown directly, so it must be called on
		// the main thread. Close only dismisses it; Help opens a support page in the browser.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(sInstance);
		alertDialogBuilder
			.setMessage("Please update PlayStore app")
            .setNeutralButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) { }
            }).setPositiveButton("Help", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.google.com/googleplay/answer/113412?hl=en"));
                	sInstance.startActivity(browserIntent);
                }
            }).show();
	}
	
	public static native void nativePurchaseSucceeded(String feature, int type);
	public static native void nativePurchaseFailed(String feature, int error);

	public static native void nativeRestoreFailed(int errCode);
	public static native void nativeRestoreSucceeded(int type);
	
	private static native void nativeStart();
	private static native void nativeStop();
	private static native void nativeDestroy();
		
	public static int getMajorVersion() {
		try {
		    PackageInfo pInfo = sInstance.getPackageManager().getPackageInfo(sInstance.getPackageName(), 0);
		    // Takes the text before the first dot, so "2.15.3" gives 2. Any failure, such as a
		    // name without a dot or a non-numeric part, is logged and returns the majorVersion
		    // constant.
		    String v = pInfo.versionName.substring(0, pInfo.versionName.indexOf('.'));
		    return Integer.parseInt(v);
		} catch (Exception e) {
			Log.w("JAVA", e.toString());
			return majorVersion;
		}
	}
	
	public static int getMinorVersion() {
		try {
		    PackageInfo pInfo = sInstance.getPackageManager().getPackageInfo(sInstance.getPackageName(), 0);
		    // Takes the text after the first dot, up to the next dot, so "2.15.3" gives 15; a
		    // parse failure returns the minorVersion constant.
		    String v = pInfo.versionName.substring(pInfo.versionName.indexOf('.') + 1).split("\\.")[0];
		    return Integer.parseInt(v);
		} catch (Exception e) {
			Log.w("JAVA", e.toString());
			return minorVersion;
		}
	}
		
	public static void displayExitDialog() {
		sInstance.mJobHandler.post(new Runnable() {
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(sInstance).create();
		        alertDialog.setTitle("Quit");
		        alertDialog.setMessage("Are you sure you want to quit?");
		        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes, quit!", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	// sExited is set before finish, so onDestroy kills the process after
		            	// beforeExit; the No button only dismisses the dialog.
		            	EngineActivity.sExited = true;
		            	EngineActivity.getInstance().finish();
		            }
		        });
		        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No, keep playing...", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		            }
		        });
		        alertDialog.show();
			}
		});
	}
	
	public static boolean isOnMobileNet() {
		ConnectivityManager connMgr = (ConnectivityManager) sInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
		// With no active network the answer is false; any active network other than Wi-Fi,
		// Bluetooth or Ethernet counts as mobile.
		if (activeNetwork == null)
			return false;
		
		int networkType = activeNetwork.getType();

		return (networkType != ConnectivityManager.TYPE_WIFI 
				&& networkType != ConnectivityManager.TYPE_BLUETOOTH 
				&& networkType != ConnectivityManager.TYPE_ETHERNET);
	}

	public static void fbPublish(String link, String name, String caption, String description) {
		// The arguments are reordered for publishStream, which takes the link last.
		if (sInstance.mFacebookHandler != null)
			sInstance.mFacebookHandler.publishStream(name, caption, description, link);
	}

	public static boolean fbIsLoggedIn() {
		return sInstance.mFacebookHandler != null && sInstance.mFacebookHandler.isLoggedIn();
	}

	public static void fbLogin() {
		if (sInstance.mFacebookHandler != null)
			sInstance.mFacebookHandler.login();
	}

	public static void fbLogout() {
		if (sInstance.mFacebookHandler != null)
			sInstance.mFacebookHandler.logout();
	}
	
	/**
	 * Receives one key, value and hash for each netvar line parsed by ProcessNetVar.
	 */
	public static native void nativeAddNetVar(String key, String value, String md5);
	
	public static void newsUpdate() {
		// Runs on a new background thread because every step does network or file IO: fetch the
		// news file, scan it for image names and netvar lines, append the download time, then
		// fetch each missing image. Any exception logs a warning and ends the whole update, so
		// images after the failing one are not fetched.
		new Thread(new Runnable() {
			public void run() {
				try {
					String cachePath = sInstance.mFileDirPath;
					// Both branches build files/cache/last_news.txt whether or not the stored path
					// ends in a slash; the cache directory must already exist, since nothing here
					// creates it.
					if (cachePath.endsWith("/"))
						cachePath = cachePath + "cache/last_news.txt"; 
					else
						cachePath = cachePath + "/cache/last_news.txt";
					
					URL url = new URL(HOST + "/android_news/news.txt");
					InputStream is = new BufferedInputStream(url.openStream());
					
					// The previous news file is overwritten, so the line appended by an earlier
					// run is gone before parsing.
					OutputStream os = new FileOutputStream(cachePath);
					byte data[] = new byte[1024];
					int count;
					while ((count = is.read(data, 0, 1024)) != -1)
						os.write(data, 0, count);
					
					is.close();
		            os.close();
		            
					Vector<String> imageNames = new Vector<String>();
		            BufferedReader br = new BufferedReader(new FileReader(cachePath));
		            String line;
		            
		            while ((line = br.readLine()) != null) {	
	    				line = line.trim();
	    				
	    				// Lines starting with // are comments in the news file and are skipped.
	    				if (line.startsWith("//"))
	    					continue;
	    				
	    				// Lines with the [netvar] prefix go to ProcessNetVar. Other lines are
	    				// checked for filename first, so a line that contains both words is
	    				// handled as a filename line.
	    				if (!line.startsWith("[netvar]")) { 
	    				
			    			if (line.contains("filename")) {
			        			// The name sits between <t> and </t>. A banner_base_filename also
			        			// gets _p in portrait plus the width suffix, so promo becomes
			        			// promo_p_ip on a display narrower than 960 pixels.
			        			int s0 = line.indexOf("<t>") + 3;
			        			int e0 = line.indexOf("</t>");
			        			String fname = line.substring(s0, e0);
			        			if (line.contains("banner_base_filename")) {
			        				if (!sInstance.mLandscapeOriented)
			        					fname += "_p";
			        				fname += GetBannerPicPostFix();
			        			}
			        			imageNames.add(fname);
			    			} else if (line.contains("image")) {
			    				// For image lines the name is everything between the first and
			    				// last double quote, plus the width suffix but no orientation
			    				// marker.
			    				int s0 = line.indexOf('"') + 1;
			        			int e0 = line.lastIndexOf('"');
			        			String fname = line.substring(s0, e0);
			        			
			        			// Download the special-sized pic
			        			fname += GetBannerPicPostFix();
			        			imageNames.add(fname);
			    			}
	    				}
	    				else {
	    					ProcessNetVar(line);
	    				}	
		            }
		            br.close();
		            
		            // Add download time first
		            Date now = new Date();
		            // The timestamp, in milliseconds since the epoch, is appended only after
		            // parsing, so the loop above never reads it; opening in append mode keeps the
		            // downloaded content.
		            BufferedWriter bw = new BufferedWriter(new FileWriter(cachePath, true)); 
		            bw.newLine();
		            bw.append("downloaded = " + now.getTime());
		            bw.newLine();		            
		            bw.close();
		            
		            for (int i = 0; i < imageNames.size(); i++) {
		            
		            	String imgsrc = HOST + "/android_news/" + imageNames.get(i) + ".png";  
		            	String picPath = sInstance.mFileDirPath;
		            	// The names come from the server file and can contain path separators, so
		            	// the final path is checked below before anything is written.
		            	if (picPath.charAt(picPath.length() - 1) != '/')
		            		picPath += '/';
		            	picPath += "cache/" + imageNames.get(i) + ".png";
		            	
		            	File picFile = new File(picPath);
		            	// Canonical paths resolve .. and symbolic links, so a name such as ../x
		            	// that would land outside files/cache is logged and skipped.
		            	if (!isInsideDir(new File(sInstance.mFileDirPath, "cache"), picFile)) {
		            		Log.w("DOWNLOAD", "image skipped:" + imgsrc + " (invalid name)");
		            		continue;
		            	}
		            	// An image already in the cache is never fetched again, so a changed image
		            	// needs a new name on the server.
		            	if (!picFile.exists()) {
		            		Log.i("DOWNLOAD", "start image:" + imgsrc);
							url = new URL(imgsrc);
			            	is = new BufferedInputStream(url.openStream());
			    			// Data goes to a .part file and is renamed only after a full copy, so
			    			// an interrupted transfer never leaves a file under the final name
			    			// that the exists check would then skip.
			    			os = new FileOutputStream(picPath + ".part");
				            data = new byte[1024];
				    		while ((count = is.read(data, 0, 1024)) != -1)
				    			os.write(data, 0, count);
				    		
				    		is.close();
				    		os.close();
				    		new File(picPath + ".part").renameTo(picFile);
				    		Log.i("DOWNLOAD", "image downloaded:" + imgsrc);
		            	} else {
		            		Log.i("DOWNLOAD", "image skipped:" + imgsrc + " (already exists)");
		            	}
		            }
				} catch ( Exception e ) {
						Log.w("JAVA", "update chache error:" + e.toString());
				}
			}
	    }).start();
	}
	
	/**
	 * The trailing separator stops a sibling such as cache2 from passing as inside cache; an
	 * IOException from canonicalisation propagates to the catch in newsUpdate.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
	private static void ProcessNetVar(String line) {
//		<t>netvar_val</t><t>10</t><t>md5hash</t> 
		String[] parts = line.split("<t>");

		String key = "";
		String value = "";
		String md5hash = "";
		for (int i = 1; i < parts.length; i++) {
			String part = parts[i].trim(); 
			if (part.contains("</t>")) {
				part = part.substring(0, part.lastIndexOf("</t>"));
				switch (i) {
				case 1:
					key = part.trim();
					break;
				case 2:
					value = part.trim();
					break;
				case 3:
					md5hash = part.trim();
					break;
				default:
					Log.w("JAVA", "ProcessNetVar error!");
				}
			}
		}

		Log.i("JAVA", "ProcessNetVar key:" + key + " value:" + value + " md5:" + md5hash);
		nativeAddNetVar(key, value, md5hash);
	}
	
	public static native void nativeAdSucceeded();
	public static native void nativeAdFailed();
	public static native void nativeAdVideoShown();
	
	private static String GetBannerPicPostFix() {
		String ret = "";
		DisplayMetrics metrics = new DisplayMetrics();
	    // Uses getMetrics, whose width can be smaller than the real panel width used in onCreate;
	    // 960 pixels or more gives _ip4, anything narrower gives _ip.
	    EngineActivity.getInstance().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    if (metrics.widthPixels >= 960)
	    	ret = "_ip4";
	    else
	    	ret = "_ip";
	    
	    return ret;
	}
	
    /**
     * Preference file that maps each notification text to the alarm request id used for it.
     */
    private static final String SHARED_NOTIF_PREF = "shared_notification_preferences";
    
	public static void scheduleNotification(int wait, String text, boolean loopSound, String soundName) {
		// wait is in seconds from now. The same text always reuses its stored id, so scheduling it
		// again replaces the pending alarm: FLAG_UPDATE_CURRENT with an equal intent and request
		// code returns the existing PendingIntent.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, wait);

		Intent intent = new Intent(sInstance, NotificationReceiver.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(NotificationReceiver.NotificationMessage, text);
		intent.putExtra(NotificationReceiver.NotificationUseSound, loopSound);
		intent.putExtra(NotificationReceiver.NotificationSoundName, soundName);

        SharedPreferences notif_prefs = sInstance.getSharedPreferences(SHARED_NOTIF_PREF, Context.MODE_PRIVATE);
        int id = notif_prefs.getInt(text, -1);
        // A new text gets a random, non-negative id, so it can never equal the -1 used as the
        // not-found marker; commit writes it synchronously before the alarm is set.
        if (id == -1) {
            Random ran = new Random();
            id = (int) (Integer.MAX_VALUE * ran.nextFloat());
            SharedPreferences.Editor editor = notif_prefs.edit();
            editor.putInt(text, id);
            editor.commit();
        }

        Log.i("JAVA", "Schedule notification wait:" + wait + " id:" + id);

        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
		// FLAG_IMMUTABLE is added from API 23, where it exists; newer platform versions require a
		// mutability flag on every PendingIntent.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
			flag |= PendingIntent.FLAG_IMMUTABLE;

		PendingIntent pendingIntent = PendingIntent.getBroadcast(sInstance, id, intent, flag);
		AlarmManager alarm = (AlarmManager)sInstance.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
		alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
	}
	
	/**
	 * Rebuilds an intent that matches the scheduled one; extras take no part in intent matching,
	 * so the same component and request id let cancel find the alarm. Unknown text only logs id
	 * -1.
	 */
	public static void clearNotification(String text) {
        SharedPreferences notif_prefs = sInstance.getSharedPreferences(SHARED_NOTIF_PREF, Context.MODE_PRIVATE);
        int id = notif_prefs.getInt(text, -1);
        Log.i("JAVA", "clear notification id:" + id);
        if (id != -1) {
            SharedPreferences.Editor editor = notif_prefs.edit();
            editor.remove(text);
            editor.commit();

            Intent intent = new Intent(sInstance, NotificationReceiver.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                flag = PendingIntent.FLAG_IMMUTABLE;

            PendingIntent pi = PendingIntent.getBroadcast(sInstance, id, intent, flag);
            AlarmManager alarmManager = (AlarmManager)sInstance.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pi);
        }
	}

    /**
     * Cancels the alarm for every stored text, then empties the preference file.
     */
    public static void clearAllNotification() {
        SharedPreferences notif_prefs = sInstance.getSharedPreferences(SHARED_NOTIF_PREF, Context.MODE_PRIVATE);

        Map<String, ?> allEntries = notif_prefs.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            clearNotification(entry.getKey());
        }

        SharedPreferences.Editor editor = notif_prefs.edit();
        editor.clear();
        editor.commit();
    }
	
	//*** HELPERS ***//
	private float calcViewScale() {
		// The diagonal in inches comes from the real pixel counts divided by densityDpi. The scale
		// is the target DPI divided by the device DPI, clamped to 0.5..1. For example, 1080x1920
		// at 480 dpi is about 4.6 inches, and 250/480 gives 0.52; 1200x1920 at 213 dpi is about
		// 10.6 inches, and 190/213 gives 0.89; a 160 dpi phone is clamped to 1.0.
		Display display = getWindowManager().getDefaultDisplay();
		
		DisplayMetrics dm = new DisplayMetrics();
		display.getRealMetrics(dm);
	
		double x = (double)dm.widthPixels / dm.densityDpi;
		double y = (double)dm.heightPixels / dm.densityDpi;
		
		double screenInch = Math.sqrt(x * x + y * y);
		float viewScale = 1.0f;

		// Larger screens use a lower target DPI
		if (screenInch > 6.0) {
			float targetDPI = 190f;
			float dpi = dm.densityDpi;
		
			viewScale = Math.max(0.5f, targetDPI / dpi);
			viewScale = Math.min(1.0f, viewScale);
		}
		else {
			float targetDPI = 250f;
			float dpi = dm.densityDpi;
		
			viewScale = Math.max(0.5f, targetDPI / dpi);
			viewScale = Math.min(1.0f, viewScale);
		}
		
		Log.i("INFO", "density: " + dm.density 
				+ " density DPI: " + dm.densityDpi
				+ " screenInch: " + screenInch
				+ " viewScale: " + viewScale);
	
		return viewScale;
	}
	
	public static int GetFullscreenFlags() {
		// IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again; the LAYOUT
		// flags lay the content out as if the bars were absent, so the view size stays stable when
		// they appear.
		return View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
				| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
	}
	
	public static String getMainExpansionAPKFileName() {
		return "";
	}
	
	public static void PlayerAuthorized() {
		// Sets the static GameRenderer.authorizePlayer flag directly on the calling thread.
		GameRenderer.authorizePlayer = true;		
	}
	
	/**
	 * Hold 10, 10 and 1.0 until onCreate overwrites them with the normalised screen size and the
	 * view scale.
	 */
	public static int ScreenWidth = 10;
	public static int ScreenHeight = 10;
	public static float ViewScale = 1.0f;
	public static boolean CanPreserveContext = false;
	public static boolean sExited = false;
	private Handler mJobHandler;
	
	public enum GameFeatures {
		Leaderboards,
		Achievements,
		Sync
	}
	
	/**
	 * Builds one IdPair for the id tables, storing game as gameId and platform as apiId.
	 */
	static IdPair id(String game, String platform) {
		return new IdPair(game, platform);
	}
	
	/**
	 * Immutable pair of identifiers; the tables above hold these and are handed to GoogleGame by
	 * initGameCenter.
	 */
	public static class IdPair {
		public final String gameId;
		public final String apiId;
		
		public IdPair(String game, String platform) {
			this.gameId = game;
			this.apiId = platform;
		}
	}
	
	static {
		// Loads the native library when the class is initialised, before any native method
		// declared here can be called.
		System.loadLibrary("game");
	}

	public EngineActivity() {
		// The activity registers itself as sInstance when constructed. new Handler() binds to the
		// looper of the constructing thread, which for an activity is the main thread, so posted
		// jobs run there.
		sInstance = this;
		mJobHandler = new Handler();
	}

}
