/*
 * Defines the common contract for a game-service backend. Sign-in, leaderboards, achievements,
 * overlays and key/value cloud storage are abstract. The activity lifecycle hooks default to doing
 * nothing, so a subclass overrides only the ones it needs. The base class keeps the context, a
 * sign-in flag read through IsLoggedIn, and a per-leaderboard cache of friend scores that
 * getFriendScores looks up by board name.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Vector;

public abstract class GameCenterHandler {
	protected Context mContext = null;
	/**
	 * Starts false and is returned unchanged by IsLoggedIn; nothing in this class sets it.
	 */
	protected boolean loggedIn = false;
	
	public GameCenterHandler(Context context) {
		mContext = context;
	}
	
	public abstract void login();
	public abstract void reportScore(long score, String LeaderBoardID);
	public abstract void showOverlay();
	public abstract void showLeaderboard(String leaderBoardId);
	public abstract void reportAchievement(String achievementName, double percentComplete);
	public abstract void showAchievements();
	public abstract void startDownloadBuddyScores(String boardID);
	public abstract String cloudGetValue(String strKey);
	public abstract void cloudSetValue(String strKey, String strValue);
	public abstract void cloudSync();
	
	public void onResume() { }
	public void onPause() { }
	public void onStop() { }
	public void onStart(Activity activity) { }
	public void onExit() { }
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {}
	
	protected class LeaderBoardScores {
		public String name = "";
		public Vector<FriendScore> scores = null;
	}
	
	protected class FriendScore {
		public FriendScore() { }
		public FriendScore(String _id, String _name, int _score, boolean _isMe) { 
			id = _id; 
			name = _name;
			score = _score;
			isMe = _isMe;
		}
		
		public String id = "";
		public String name = "";
		public int score = 0;
		public boolean isMe = false;
	}
	
	/**
	 * Each entry pairs a board name with its list of friend scores.
	 */
	protected Vector<LeaderBoardScores> mFriendScores = new Vector<LeaderBoardScores>();
	
	/**
	 * Scans the entries in order and returns the first one whose name matches. Returns null when
	 * no entry matches, including when the cache is empty.
	 */
	public Vector<FriendScore> getFriendScores(String name) {
		for (LeaderBoardScores item : mFriendScores) {
			if (item.name.equals(name)) {
				return item.scores;
			}
		}
		
		return null;
	}
	
	public boolean IsLoggedIn() {
		return loggedIn;
	}
}
