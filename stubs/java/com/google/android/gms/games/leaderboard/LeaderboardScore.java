/*
 * Stand-in for Play Games' LeaderboardScore: one ranked row (rank, raw score, holder). It stops
 * being valid once its LeaderboardScoreBuffer is released.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
	private final long mRank;
	private final long mRawScore;
	private final Player mHolder;
	boolean valid = true;

	/** Built by the stand-in LeaderboardsClient. */
	public LeaderboardScore(long rank, long rawScore, Player holder) {
		mRank = rank;
		mRawScore = rawScore;
		mHolder = holder;
	}

	public boolean isDataValid() { return valid; }
	public long getRank() { return mRank; }
	public String getDisplayRank() { return String.valueOf(mRank); }
	public long getRawScore() { return mRawScore; }
	public String getDisplayScore() { return String.valueOf(mRawScore); }
	public Player getScoreHolder() { return mHolder; }
}
