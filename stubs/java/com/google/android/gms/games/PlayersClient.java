/*
 * Stand-in for Play Games' PlayersClient: the current player is the signed-in account; there are
 * no friends here, so loadFriends answers an empty buffer.
 */
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class PlayersClient {
	private final Player mPlayer;

	PlayersClient(Player player) {
		mPlayer = player;
	}

	public Task<Player> getCurrentPlayer() {
		return Tasks.forResult(mPlayer);
	}

	public Task<AnnotatedData<PlayerBuffer>> loadFriends(int pageSize, boolean forceReload) {
		Log.d(Games.TAG, "loadFriends pageSize=" + pageSize + ": 0 friends");
		return Tasks.forResult(new AnnotatedData<PlayerBuffer>(
				new PlayerBuffer(Collections.<Player>emptyList())));
	}
}
