package com.ralsaro.engine;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one looping music track from the app's assets. release() frees the player when the activity
 * stops but keeps the track and whether it was playing, so reload() can continue it on start.
 */
public class MusicPlayer {
	private EngineActivity mActivity;
	private MediaPlayer mPlayer;
	private String mTrack;
	private boolean mPlaying = false;
	private float mVolume = 1.0f;

	public MusicPlayer(EngineActivity activity) {
		mActivity = activity;
	}

	/** Replaces the loaded track. A name that is not an asset is logged and leaves no player. */
	public void load(String name) {
		release();
		mTrack = name;
		mPlaying = false;
		try {
			AssetFileDescriptor afd = mActivity.getAssets().openFd(name);
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mPlayer.setLooping(true);
			mPlayer.setVolume(mVolume, mVolume);
			mPlayer.prepare();
		} catch (Exception e) {
			Log.w("MUSIC", "load failed:" + name + " " + e);
			release();
		}
	}

	public void start() {
		if (mPlayer != null) {
			mPlayer.start();
			mPlaying = true;
		}
	}

	public void pause() {
		if (mPlayer != null && mPlayer.isPlaying())
			mPlayer.pause();
		mPlaying = false;
	}

	/** Stops and rewinds, so the next start plays the track from its beginning. */
	public void stop() {
		pause();
		if (mPlayer != null)
			mPlayer.seekTo(0);
	}

	public void setVolume(float v) {
		mVolume = v;
		if (mPlayer != null)
			mPlayer.setVolume(v, v);
	}

	public void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	public void reload() {
		if (mPlayer == null && mTrack != null) {
			boolean wasPlaying = mPlaying;
			load(mTrack);
			if (wasPlaying)
				start();
		}
	}
}
