/* Stand-in for Play Games' GamesClient: keeps the view that Play Games popups are shown over. */
package com.google.android.gms.games;

import android.util.Log;
import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {
	private View mPopupView;

	GamesClient() {}

	public Task<Void> setViewForPopups(View view) {
		mPopupView = view;
		Log.d(Games.TAG, "setViewForPopups " + mPopupView);
		return Tasks.forResult(null);
	}
}
