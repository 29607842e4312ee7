/*
 * Stand-in for Play Games' AchievementsClient: keeps steps and unlocks per player in memory
 * (process-wide; steps never go down) and logs, tag "PlayGames":
 *   "setSteps id=<id> value=<steps> (kept <steps now>)"
 *   "unlock id=<id> value=true (was unlocked: <true|false>)"
 * getAchievementsIntent answers an Intent with action "com.google.android.gms.games.VIEW_ACHIEVEMENTS".
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {
	/** Keyed by "playerId/achievementId". */
	private static final Map<String, Integer> sSteps = new HashMap<String, Integer>();
	private static final Set<String> sUnlocked = new HashSet<String>();

	private final Player mPlayer;

	AchievementsClient(Player player) {
		mPlayer = player;
	}

	public void setSteps(String id, int numSteps) {
		int kept;
		synchronized (sSteps) {
			String key = mPlayer.getPlayerId() + "/" + id;
			Integer old = sSteps.get(key);
			kept = old == null ? numSteps : Math.max(old, numSteps);
			sSteps.put(key, kept);
		}
		Log.i(Games.TAG, "setSteps id=" + id + " value=" + numSteps + " (kept " + kept + ")");
	}

	public void unlock(String id) {
		boolean was;
		synchronized (sSteps) {
			was = !sUnlocked.add(mPlayer.getPlayerId() + "/" + id);
		}
		Log.i(Games.TAG, "unlock id=" + id + " value=true (was unlocked: " + was + ")");
	}

	public Task<Intent> getAchievementsIntent() {
		return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
	}
}
