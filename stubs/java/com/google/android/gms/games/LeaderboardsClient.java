/*
 * Stand-in for Play Games' LeaderboardsClient: submitted scores are kept in memory (process-wide,
 * per leaderboard id, best = highest score per player) and the loads rank them (ties share a rank,
 * earlier submitter listed first). Only all-time scores exist, so the time span is ignored.
 * COLLECTION_FRIENDS holds only the player's own row (no friends here). Screens are Intents with
 * action "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES" (extra
 * "com.google.android.gms.games.LEADERBOARD_ID") or "com.google.android.gms.games.VIEW_LEADERBOARDS".
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient {
	/** leaderboard id -> player id -> that player's best score. */
	private static final Map<String, Map<String, Best>> sBoards = new HashMap<String, Map<String, Best>>();

	private static final class Best {
		final Player player;
		final long score;
		Best(Player player, long score) { this.player = player; this.score = score; }
	}

	private final Player mPlayer;

	LeaderboardsClient(Player player) {
		mPlayer = player;
	}

	public void submitScore(String leaderboardId, long score) {
		synchronized (sBoards) {
			Map<String, Best> board = sBoards.get(leaderboardId);
			if (board == null) sBoards.put(leaderboardId, board = new LinkedHashMap<String, Best>());
			Best best = board.get(mPlayer.getPlayerId());
			if (best == null || score > best.score)
				board.put(mPlayer.getPlayerId(), new Best(mPlayer, score));
		}
		Log.d(Games.TAG, "submitScore id=" + leaderboardId + " score=" + score + " player=" + mPlayer.getPlayerId());
	}

	public Task<Intent> getLeaderboardIntent(String leaderboardId) {
		return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
				.putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId));
	}

	public Task<Intent> getAllLeaderboardsIntent() {
		return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
	}

	public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int span,
			int leaderboardCollection, int maxResults) {
		return load(leaderboardId, leaderboardCollection, maxResults, false);
	}

	/** The window of up to maxResults rows around the player's row; empty if the player has none. */
	public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId,
			int span, int leaderboardCollection, int maxResults) {
		return load(leaderboardId, leaderboardCollection, maxResults, true);
	}

	private Task<AnnotatedData<LeaderboardScores>> load(String id, int collection, int max, boolean centred) {
		List<Best> rows = new ArrayList<Best>();
		Best mine = null;
		synchronized (sBoards) {
			Map<String, Best> board = sBoards.get(id);
			if (board != null) {
				mine = board.get(mPlayer.getPlayerId());
				if (collection != LeaderboardVariant.COLLECTION_FRIENDS) rows.addAll(board.values());
				else if (mine != null) rows.add(mine);
			}
		}
		Collections.sort(rows, new Comparator<Best>() {
			@Override
			public int compare(Best a, Best b) {
				return b.score < a.score ? -1 : (b.score == a.score ? 0 : 1);
			}
		});
		int start = 0;
		if (centred) {
			int me = rows.indexOf(mine);
			start = me < 0 ? rows.size() : Math.max(0, Math.min(me - (max - 1) / 2, rows.size() - max));
		}
		List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
		long rank = 0;
		for (int i = 0; i < rows.size() && i < start + max; i++) {
			Best row = rows.get(i);
			if (i == 0 || row.score != rows.get(i - 1).score) rank = i + 1;
			if (i >= start) scores.add(new LeaderboardScore(rank, row.score, row.player));
		}
		return Tasks.forResult(new AnnotatedData<LeaderboardScores>(
				new LeaderboardScores(new LeaderboardScoreBuffer(scores))));
	}

	/** The rows a leaderboard load answered. */
	public static class LeaderboardScores implements Releasable {
		private final LeaderboardScoreBuffer mScores;

		LeaderboardScores(LeaderboardScoreBuffer scores) {
			mScores = scores;
		}

		public LeaderboardScoreBuffer getScores() { return mScores; }
		public void release() { mScores.release(); }
	}
}
