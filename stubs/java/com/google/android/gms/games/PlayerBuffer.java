/* Stand-in for Play Games' PlayerBuffer: a list of players, emptied by release(). */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Releasable;

import java.util.ArrayList;
import java.util.List;

public class PlayerBuffer implements Releasable {
	private final List<Player> mPlayers;

	PlayerBuffer(List<Player> players) {
		mPlayers = new ArrayList<Player>(players);
	}

	public int getCount() { return mPlayers.size(); }
	public Player get(int i) { return mPlayers.get(i); }
	public void release() { mPlayers.clear(); }
}
