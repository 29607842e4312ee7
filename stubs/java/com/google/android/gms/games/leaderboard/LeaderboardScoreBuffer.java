/* Stand-in for Play Games' LeaderboardScoreBuffer: a list of score rows; release() invalidates them. */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.Releasable;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardScoreBuffer implements Releasable {
	private final List<LeaderboardScore> mScores;

	/** Built by the stand-in LeaderboardsClient. */
	public LeaderboardScoreBuffer(List<LeaderboardScore> scores) {
		mScores = new ArrayList<LeaderboardScore>(scores);
	}

	public int getCount() { return mScores.size(); }
	public LeaderboardScore get(int i) { return mScores.get(i); }

	public void release() {
		for (LeaderboardScore s : mScores) s.valid = false;
		mScores.clear();
	}
}
