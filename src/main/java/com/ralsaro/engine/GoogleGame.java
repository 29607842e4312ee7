/*
 * Connects the game to Google Play Games and bridges its results to native code through the static
 * native callbacks. The constructor builds the sign-in client and calls login. Login tries the
 * cached account, then a silent sign-in, then the interactive screen, whose result comes back
 * through onActivityResult and handleSignInResult. Every path that succeeds ends in onConnected,
 * which creates the achievement, leaderboard, event and player clients that later calls depend on.
 * The flags initialized, loggedIn and loginInProgress gate each entry point, and public calls made
 * while signed out post a login attempt to the engine's job handler instead of doing their work.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.FriendsResolutionRequiredException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class GoogleGame {
	private final String TAG = "[DEBUG][Games Services]";
	/**
	 * Tables that map the game's own names (gameId) to Play Games ids (apiId); either may be null,
	 * and showOverlay picks its menu from which ones are present.
	 */
	EngineActivity.IdPair[] mLeaderboardIds;
	EngineActivity.IdPair[] mAchievementIds;
	private AchievementsClient mAchievementsClient;
	private GoogleSignInAccount signedInAccount;
	private EventsClient mEventsClient;
	private PlayersClient mPlayersClient;
	private LeaderboardsClient mLeaderboardsClient;
	Activity mActivity;
	/**
	 * Set only after the sign-in client is built, so a failing constructor leaves login and
	 * onResume as no-ops.
	 */
	protected boolean initialized = false;
	protected boolean loggedIn = false;
	private LinearLayout mPopupView;
	private GoogleSignInOptions signInOptions;
	private GoogleSignInClient mGoogleSignInClient;

	/**
	 * Set at the start of login and cleared by onConnected or by the failure dialog's Ok button;
	 * while set, later login and onResume calls return at once.
	 */
	protected boolean loginInProgress = false;
	/**
	 * Counts login attempts; onResume retries only while it is below 4 and the failure dialog only
	 * while it is below 3, and nothing resets it.
	 */
	protected int loginTries = 0;
	/**
	 * Incremented on each friends load; consent is requested only while it is below 4, so at most
	 * three consent screens are shown.
	 */
	protected int requestFriendsAttempts = 0;

	/**
	 * Request codes must stay distinct, because onActivityResult tells the sign-in and
	 * friends-consent results apart only by this value.
	 */
	private static final int RC_SIGN_IN = 9001;
	private static final int REQUEST_CODE_GOOGLE_SIGN_IN = 9002;
	private static final int RC_ACHIEVEMENT_UI = 9003;
	private static final int RC_LEADERBOARD_UI = 9004;
	private static final int SHOW_SHARING_FRIENDS_CONSENT = 3001;
	private static final int RC_UNUSED = 5001;
	/**
	 * One player's entry on a leaderboard; the no-argument form gives empty id and name, score 0
	 * and isMe false.
	 */
	protected class FriendScore {
		public String id;
		public String name;
		public int score;
		public boolean isMe;
		public FriendScore() {
			id = "";
			name = "";
			score = 0;
			isMe = false;
		}
		public FriendScore(String id, String name, int score, boolean isMe) {
			this.id = id;
			this.name = name;
			this.score = score;
			this.isMe = isMe;
		}
	};
	/**
	 * Groups the scores of one leaderboard under its name; scores stays null until a list is
	 * assigned.
	 */
	protected class LeaderBoardScores {
		public String name = "";
		public Vector<FriendScore> scores = null;
	};
	/**
	 * Searched by getFriendScores, which returns the scores of the first entry whose name matches.
	 */
	protected Vector<LeaderBoardScores> mFriendScores = new Vector<LeaderBoardScores>();

	/**
	 * Sign-in asks for the games scopes plus email; login later compares the cached account
	 * against this same scope array.
	 */
	public GoogleGame(Activity activity, EngineActivity.IdPair[] leaderboardIds,
					  EngineActivity.IdPair[] achievementIds) {
		try {
			Log.d(TAG, "Start");
			mActivity = activity;
			mLeaderboardIds = leaderboardIds;
			mAchievementIds = achievementIds;
			signInOptions =
					new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
							.requestEmail()
							.build();
			mGoogleSignInClient = GoogleSignIn.getClient(mActivity, signInOptions);
			initialized = true;
			// Runs last, so that login finds initialized already true.
			login();
		} catch (Exception e) {
			Log.w(TAG, "error:" + e);
		}
	}

	public void onStart(Activity a) {
	}
	public void onStop() {
	}
	public void onSignInFailed() {
		loggedIn = false;
	}
	public void onExit() {}
	public void onPause() {}

	/**
	 * Guards run in order: not initialized, already logged in, or already in progress each return
	 * without counting a try.
	 */
	public void login() {
		Log.d(TAG, "Called login");
		try {
			if (!initialized) return;
			if (loggedIn) return;
			if (loginInProgress) return;
			loginInProgress = true;
			loginTries++;
			GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
			// A cached account counts only if it still holds every requested scope; otherwise the
			// code falls through to silent sign-in.
			if(account != null && GoogleSignIn.hasPermissions(account, signInOptions.getScopeArray()))
			{
				Log.d(TAG, "Already logged in");
				onConnected(account, true);
			}
			else {
				// Clears any stale clients and state before the asynchronous sign-in, so nothing
				// uses an old account meanwhile.
				onDisconnected();
				Log.d(TAG, "Not logged in. Try to silentSignIn");
				mGoogleSignInClient.silentSignIn().addOnCompleteListener(mActivity,
					new OnCompleteListener<GoogleSignInAccount>() {
						@Override
						public void onComplete(Task<GoogleSignInAccount> task) {
							// The listener was registered with mActivity, so it runs on that
							// activity's thread.
							if (task.isSuccessful()) {
								Log.d(TAG, "silentSignIn successfull");
								onConnected(task.getResult(), true);
							} else {
								Log.d(TAG, "silentSignIn failed. Show Sign-in UI");
								// The interactive flow's result only arrives if the hosting
								// activity forwards it to onActivityResult with RC_SIGN_IN.
								EngineActivity.getInstance().startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
							}
						}
					});
			}
		} catch (Exception e) {
			Log.w(TAG, "error:" + e);
		}
	}
	/**
	 * Retries a sign-in that ended without success when the activity returns, up to the fourth
	 * attempt overall, and not while one is already running.
	 */
	public void onResume() {
		if (!initialized) return;
		if (loginInProgress) return;
		if (loginTries < 4)
			login();
	}
	/**
	 * Needs both the platform's cached account and the local flag, so a session cleared only by
	 * onDisconnected reads as signed out.
	 */
	public boolean IsLoggedIn() { return (GoogleSignIn.getLastSignedInAccount(mActivity) != null) && loggedIn; }

	/**
	 * Drops the client references but leaves loggedIn and initialized unchanged; after this, calls
	 * that check only loggedIn find null clients.
	 */
	public void onDestroy() {

		if (mAchievementsClient != null) {
			mAchievementsClient = null;
		}

		if(mGoogleSignInClient != null) {
			mGoogleSignInClient = null;
		}

		if(mLeaderboardsClient != null) {
			mLeaderboardsClient = null;
		}

		if(mEventsClient != null) {
			mEventsClient = null;
		}

		if(mPlayersClient != null) {
			mPlayersClient = null;
		}

		if(signedInAccount != null) {
			signedInAccount = null;
		}
	}
	/**
	 * Only the sign-in and friends-consent request codes are handled; results from the leaderboard
	 * and achievement screens are ignored.
	 */
	public void onActivityResult(int request, int response, Intent i) {
		if (request == RC_SIGN_IN) {
			Log.d(TAG, "onActivityResult called");
			try {
				Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(i);
				handleSignInResult(task);
			} catch (Exception e) {
				Log.w(TAG, e.toString());
				onDisconnected();
			}
		}
		else if (request == SHOW_SHARING_FRIENDS_CONSENT) {
			// Retrying after consent raises requestFriendsAttempts again, which is what bounds the
			// consent loop.
			if (response == Activity.RESULT_OK)
			{
				requestGCFriends();
			}
		}
	}

	/**
	 * On failure, the dialog's Ok button re-enables sign-in and retries while loginTries < 3.
	 * The dialog can be left only through Ok, so loginInProgress is always cleared.
	 */
	private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
		try {
			// Throws ApiException when the interactive sign-in failed or was cancelled, sending
			// control to the failure branch.
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);
			Log.d(TAG, "Success login");
			onConnected(account, true);
		} catch (ApiException e) {
			Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
			Log.d(TAG, "Login failed");
			String message;
			// Turns the status code into a readable message; any code not listed shows its number,
			// for example "Unknown error (8)".
			switch (e.getStatusCode()) {
				case GoogleSignInStatusCodes.SIGN_IN_FAILED:
					message = "The sign in attempt didn't succeed with the current account.";
					break;
				case CommonStatusCodes.INVALID_ACCOUNT:
					message = "The client attempted to connect to the service with an invalid account name specified.";
					break;
				case CommonStatusCodes.INTERNAL_ERROR:
					message = "An internal error occurred.";
					break;
				case CommonStatusCodes.NETWORK_ERROR:
					message = "A network error occurred.";
					break;
				case GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS:
					message = "A sign in process is currently in progress and the current one cannot continue.";
					break;
				case GoogleSignInStatusCodes.SIGN_IN_CANCELLED:
					message = "The sign in was cancelled by the user.";
					break;
				default:
					message = "Unknown error (" + e.getStatusCode() + ")";
			}
			new AlertDialog.Builder(mActivity).setMessage(message).setCancelable(false).setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loginInProgress = false;
					if (loginTries < 3)
						login();
				}
			}).show();
			// Runs right after show() returns, before the user presses Ok, so the clients are
			// already cleared while the dialog is up.
			onDisconnected();
		}
	}
	/**
	 * showGamePopup controls whether a full-screen layout is added to host the Play Games pop-ups;
	 * every current caller passes true, so each new connection adds another layout.
	 */
	private void onConnected(GoogleSignInAccount account, boolean showGamePopup) {
		signedInAccount = account;
		loggedIn = true;
		if (showGamePopup) {
			mPopupView = new LinearLayout(mActivity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mActivity.addContentView(mPopupView, params);
			// Without a view for pop-ups, the Play Games welcome and achievement banners have
			// nowhere to appear.
			Games.getGamesClient(mActivity, signedInAccount).setViewForPopups(mPopupView);
		}
		mAchievementsClient = Games.getAchievementsClient(mActivity, signedInAccount);
		mLeaderboardsClient = Games.getLeaderboardsClient(mActivity, signedInAccount);
		mEventsClient = Games.getEventsClient(mActivity, signedInAccount);
		mPlayersClient = Games.getPlayersClient(mActivity, signedInAccount);
		// Asynchronous: the native side learns of the login only when the player lookup succeeds,
		// and a failure gives no callback at all.
		mPlayersClient.getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
			@Override
			public void onSuccess(Player player) {
				loginDoneCallback(player.getPlayerId(), player.getDisplayName());
			}
		});
		// Cleared synchronously, so login may be called again before loginDoneCallback has fired.
		loginInProgress = false;
	}
	/**
	 * Resets the session so that calls checking loggedIn or a null client skip their work;
	 * mEventsClient is not touched here.
	 */
	private void onDisconnected() {
		Log.d(TAG, "onDisconnected()");
		loggedIn = false;
		mAchievementsClient = null;
		mLeaderboardsClient = null;
		mPlayersClient = null;
		signedInAccount = null;
	}
	/**
	 * Linear scan where the first matching gameId wins; an empty string means unmapped, and every
	 * caller tests isEmpty before using the result.
	 */
	private String getLeaderboardId(String name) {
		String lbid = "";
		if (mLeaderboardIds == null)
			return lbid;
		for (int i = 0; i < mLeaderboardIds.length; ++i) {
			if (mLeaderboardIds[i].gameId.equals(name)) {
				lbid = mLeaderboardIds[i].apiId;
				break;
			}
		}
		return lbid;
	}

	public void startDownloadBuddyScores(String leaderboard) {
	}

	private String getAchievementId(String name) {
		String achid = "";
		if (mAchievementIds == null)
			return achid;
		for (int i = 0; i < mAchievementIds.length; ++i) {
			if (mAchievementIds[i].gameId.equals(name)) {
				achid = mAchievementIds[i].apiId;
				break;
			}
		}
		return achid;
	}

	/**
	 * Fire-and-forget: the submit task is not observed, so a failed upload leaves no trace here;
	 * an unmapped name only logs.
	 */
	public void reportScore(long score, String leaderboard) {
		if (loggedIn && mLeaderboardsClient != null) {
			String lbid = getLeaderboardId(leaderboard);
			if (lbid.isEmpty() == false) {
				Log.w(TAG, " report " + score + " score to " + lbid + " table");
				mLeaderboardsClient.submitScore(lbid, score);
			} else
				Log.w(TAG, " no leaderboard id in map named:" + leaderboard);
		}
	}
	/**
	 * A mapped name opens that single board, an unmapped one opens the list of all boards; when
	 * signed out the call posts a login instead of showing anything.
	 */
	public void showLeaderboard(String leaderboard) {
		if (loggedIn) {
			String lbid = getLeaderboardId(leaderboard);
			if (lbid.isEmpty() == false) {
				mLeaderboardsClient.getLeaderboardIntent(lbid)
						.addOnSuccessListener(new OnSuccessListener<Intent>() {
							@Override
							public void onSuccess(Intent intent) {
								Log.w(TAG, "getLeaderboardIntent success!");
								mActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
							}
						});
			} else {
				// Unlike the single-board branch, which starts from mActivity, this one starts
				// from the engine activity.
				mLeaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						EngineActivity.getInstance().startActivityForResult(intent, RC_LEADERBOARD_UI);
					}
				});
			}
		} else {
			Log.w(TAG, " Not logged in. Try to log in.");
			// Posting defers login to the job handler rather than running it inside this caller.
			EngineActivity.getInstance().getJobHandler().post(new Runnable() {
				@Override
				public void run() {
					login();
				}
			});
		}
	}
	/**
	 * Silently returns when signed out; any exception from the clients is caught and only logged.
	 */
	public void reportAchievement(String achievement, double percent) {
		Log.d(TAG, "report achievement:" + achievement + " percent:" + percent);
		try {
			if (!loggedIn) return;
			if (mAchievementsClient == null) return;
			String achid = getAchievementId(achievement);
			if (achid.isEmpty() == false) {
				// At 100 or more the steps are set to 100 and the achievement unlocked; below that
				// the value is truncated to an int, so 42.9 sets 42 steps, while 0.7 truncates to
				// 0 and reports nothing.
				if (percent >= 100.0) {
					mAchievementsClient.setSteps(achid, 100);
					mAchievementsClient.unlock(achid);
				}
				else if (((int)percent) > 0) {
					mAchievementsClient.setSteps(achid, (int)percent);
				}
			}
		} catch (Exception e) {
			Log.w(TAG, e.toString());
		}
	}
	/**
	 * The achievements client is used without a null check, so this relies on loggedIn never being
	 * true while that client is null.
	 */
	public void showAchievements() {
		if (loggedIn == false) {
			EngineActivity.getInstance().getJobHandler().post(new Runnable() {
				@Override
				public void run() {
					login();
				}
			});
			return;
		}
		mAchievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent) {
				EngineActivity.getInstance().startActivityForResult(intent, RC_ACHIEVEMENT_UI);
			}
		});
	}
	/**
	 * Both tables present gives a menu dialog; only leaderboards opens all boards directly;
	 * otherwise the achievements screen opens. A missing player client counts as signed out.
	 */
	public void showOverlay() {
		if (!loggedIn || mPlayersClient == null) {
			EngineActivity.getInstance().getJobHandler().post(new Runnable() {
				@Override public void run() {
					login();
				}
			});
			return;
		} else if (mLeaderboardIds != null && mAchievementIds != null) {
			// The dialog is built inside a posted Runnable and uses the engine activity as its
			// context.
			EngineActivity.getInstance().getJobHandler().post(new Runnable() {
				@Override
				public void run() {
					ArrayList<CharSequence> items = new ArrayList<CharSequence>();
					items.add("Leaderboards");
					items.add("Achievements");
					items.add("Back");
					AlertDialog.Builder builder = new AlertDialog.Builder(EngineActivity.getInstance());
					builder.setTitle("Google Play Game")
							.setItems(items.toArray(new CharSequence[items.size()]), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Indexes follow the order the items were added: 0
									// Leaderboards, 1 Achievements, 2 Back; any other index also
									// just dismisses.
									switch (which) {
										case 0:
											mLeaderboardsClient.getAllLeaderboardsIntent()
													.addOnSuccessListener(new OnSuccessListener<Intent>() {
														@Override
														public void onSuccess(Intent intent) {
															Log.w(TAG, "getAllLeaderboardsIntent success");
															EngineActivity.getInstance().startActivityForResult(intent, RC_LEADERBOARD_UI);
														}
													})
													.addOnFailureListener(new OnFailureListener() {
														@Override
														public void onFailure(Exception e) {
															Log.w(TAG, "getAllLeaderboardsIntent failed: " + e.getMessage());
														}
													});
											break;
										case 1:
											mAchievementsClient.getAchievementsIntent()
													.addOnSuccessListener(new OnSuccessListener<Intent>() {
														@Override
														public void onSuccess(Intent intent) {
															Log.w(TAG, "getAchievementsIntent success");
															EngineActivity.getInstance().startActivityForResult(intent, RC_ACHIEVEMENT_UI);
														}
													})
													.addOnFailureListener(new OnFailureListener() {
														@Override
														public void onFailure(Exception e) {
															Log.w(TAG, "getAchievementsIntent failed: " + e.getMessage());
														}
													});
											break;
										case 2:
											dialog.dismiss();
											break;
										default:
											dialog.dismiss();
											break;
									}
								}
							});
					builder.create().show();
				}
			});
		} else if (mLeaderboardIds != null) {
			// Reached when leaderboards are mapped but achievements are not.
			mLeaderboardsClient.getAllLeaderboardsIntent()
					.addOnSuccessListener(new OnSuccessListener<Intent>() {
													@Override
													public void onSuccess(Intent intent) {
														Log.w(TAG, "getAllLeaderboardsIntent success");
														EngineActivity.getInstance().startActivityForResult(intent, RC_LEADERBOARD_UI);
													}
												})
											.addOnFailureListener(new OnFailureListener() {
												@Override
												public void onFailure(Exception e) {
													Log.w(TAG, "getAllLeaderboardsIntent failed: " + e.getMessage());
												}
											});
		} else {
			// Reached when the leaderboard table is null, whether or not achievements are mapped.
			mAchievementsClient.getAchievementsIntent()
					.addOnSuccessListener(new OnSuccessListener<Intent>() {
														@Override
														public void onSuccess(Intent intent) {
															Log.w(TAG, "getAchievementsIntent success");
															EngineActivity.getInstance().startActivityForResult(intent, RC_ACHIEVEMENT_UI);
														}
													})
				.addOnFailureListener(new OnFailureListener() {
										   @Override
										   public void onFailure(Exception e) {
											   Log.w(TAG, "getAchievementsIntent failed: " + e.getMessage());
										   }
									   });
		}
	}
	/**
	 * Implemented in native code and called from the task listeners here, so they run on the
	 * thread that delivers each task result.
	 */
	public static native void loginDoneCallback(String playerId, String playerName);
	public static native void addFriendCallback(String id, String name);
	public static native void requestGCFriendsDoneCallback();
	public static native void updateGCFScoresCallback(String game, String id, long score, long rank);
	public static native void updateGCSScoresCallback(String game, String id, String name, long score, long rank);
	public static native void updateGCScoresDoneCallback(String game, boolean isFriends);
	/**
	 * Loads the first page of friends, reports each one to native code, then signals completion;
	 * when friends-list consent is missing, it asks for consent and onActivityResult retries.
	 */
	public void requestGCFriends() {

		Log.w(TAG, " requestGCFriends() is try to run");
		try {
			if (!loggedIn) return;
			if (mPlayersClient == null) return;
			Log.w(TAG, " requestGCFriends() is running");
			requestFriendsAttempts++;
			// Asks for a page of up to 25 friends; false means a cached list may be used.
			mPlayersClient.loadFriends(25, false)
					.addOnSuccessListener(new OnSuccessListener<AnnotatedData<PlayerBuffer>>() {
						@Override
						public void onSuccess(AnnotatedData<PlayerBuffer> players) {
							final PlayerBuffer buffer = players.get();
							for (int i = 0; i < buffer.getCount(); ++i) {
								Player p = buffer.get(i);
								Log.w(TAG, "NEW friend, id: " + p.getPlayerId() + ", name: " + p.getDisplayName());
								addFriendCallback(p.getPlayerId(), p.getDisplayName());
							}
							requestGCFriendsDoneCallback();
							// Release the PlayerBuffer to avoid memory leaks
							buffer.release();
						}
					}).addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
							// Ask the user for friends-list consent, then retry from onActivityResult
							if (e instanceof FriendsResolutionRequiredException && requestFriendsAttempts < 4) {
								// Only this exception type carries a consent intent; any other
								// failure, or a fourth attempt, ends with no callback to native
								// code.
								PendingIntent pendingIntent =((FriendsResolutionRequiredException) e).getResolution();
								try {
									EngineActivity.getInstance().startIntentSenderForResult(pendingIntent.getIntentSender(), SHOW_SHARING_FRIENDS_CONSENT, null, 0, 0, 0, null);
								} catch (Exception e1) {
									Log.w(TAG, e1.toString());
								}
							}
						}
					});
		} catch (Exception e) {
			Log.w(TAG, e.toString());
		}
	}
	/**
	 * Sends one leaderboard's scores to native code: the player's own entry and the top 25, from
	 * either the friends or the public collection. A signed-out call posts a login instead.
	 */
	public void updateGCByLeaderboard(final String game, final boolean friends) {
		if (!loggedIn) {
			EngineActivity.getInstance().getJobHandler().post(new Runnable() {
				@Override public void run() {
					login();
				}
			});
			return;
		}
		try {
			Log.w(TAG, "Get request on " + game);
			final String lb = getLeaderboardId(game);
			if (lb.isEmpty() == false) {
				// A player-centered load with one result returns the signed-in player's own row,
				// which is reported through the same callback as the other rows.
				mLeaderboardsClient.loadPlayerCenteredScores(lb, LeaderboardVariant.TIME_SPAN_ALL_TIME, friends?LeaderboardVariant.COLLECTION_FRIENDS:LeaderboardVariant.COLLECTION_PUBLIC, 1).addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
					@Override
					public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {
						try {
							LeaderboardsClient.LeaderboardScores leaderboardScores = leaderboardScoresAnnotatedData.get();
							LeaderboardScoreBuffer scoreBuffer = leaderboardScores.getScores();
							for (int i = 0; i < scoreBuffer.getCount(); i++) {
								LeaderboardScore fs = scoreBuffer.get(i);
								// Rows with invalid data are skipped; the friends callback omits
								// the display name, while the public one passes it.
								if (fs.isDataValid()) {
									Log.w(TAG, "My score on " + game + ": Rank: " + fs.getDisplayRank() + ", score: " + fs.getDisplayScore());
									if (friends) {
										updateGCFScoresCallback(game, fs.getScoreHolder().getPlayerId(), fs.getRawScore(), fs.getRank());
									} else {
										updateGCSScoresCallback(game, fs.getScoreHolder().getPlayerId(), fs.getScoreHolder().getDisplayName(), fs.getRawScore(), fs.getRank());
									}
								}
							}
							scoreBuffer.release();
							leaderboardScores.release();
						} catch (Exception e) {
							Log.w(TAG, e.toString());
						}
					}
				}).addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						Log.w(TAG, "Error on " + game + " when try to load Player score");
				}});
				// Issued right after the first request without waiting, so the two result sets may
				// reach native code in either order.
				mLeaderboardsClient.loadTopScores(lb, LeaderboardVariant.TIME_SPAN_ALL_TIME, friends?LeaderboardVariant.COLLECTION_FRIENDS:LeaderboardVariant.COLLECTION_PUBLIC, 25).addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
					@Override
					public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {
						try {
							LeaderboardsClient.LeaderboardScores leaderboardScores = leaderboardScoresAnnotatedData.get();
							LeaderboardScoreBuffer scoreBuffer = leaderboardScores.getScores();
							for (int i = 0; i < scoreBuffer.getCount(); i++) {
								LeaderboardScore fs = scoreBuffer.get(i);
								if (fs.isDataValid()) {
									Log.w(TAG, (friends?"Friend":"Stranger")+" score on " + game + ": Rank: " + fs.getDisplayRank() + ", score: " + fs.getDisplayScore());
									if (friends) {
										updateGCFScoresCallback(game, fs.getScoreHolder().getPlayerId(), fs.getRawScore(), fs.getRank());
									} else {
										updateGCSScoresCallback(game, fs.getScoreHolder().getPlayerId(), fs.getScoreHolder().getDisplayName(), fs.getRawScore(), fs.getRank());
									}
								}
							}
							scoreBuffer.release();
							leaderboardScores.release();
							// Completion is signalled only from this request, and only on success,
							// so it says nothing about whether the player's own row has arrived
							// yet.
							updateGCScoresDoneCallback(game, friends);
						} catch (Exception e) {
							Log.w(TAG, e.toString());
						}
					}
				}).addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						Log.w(TAG, "Error on " + game + " when try to load Friends score");
					}});
			} else {
				Log.w(TAG, " no leaderboard id in map named:" + game);
			}
		} catch (Exception e) {
			Log.w(TAG, e.toString());
		}
	}
	/**
	 * Returns null both when no entry has the name and when the matching entry's scores were never
	 * set.
	 */
	public Vector<FriendScore> getFriendScores(String name) {
		for (LeaderBoardScores fs : mFriendScores) {
			if (fs.name.equals(name))
				return fs.scores;
		}
		return null;
	}
	public void cloudSync() {
	}
	public void cloudSetValue(String key, String jsonData) {
	}
	public String cloudGetValue(String gameId) {
		return "";
	}
	/**
	 * Key/value store for the cloud methods; the two helpers below convert such a map to and from
	 * bytes with Java object serialization.
	 */
	private Map<String, String> mCloudValues = new HashMap<String, String>();
	private final int StateKey = 0;
	/**
	 * Returns null instead of throwing when serialization fails.
	 */
	private byte[] mapToByteArray(Map<String, String> map) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(map);
			oos.flush();
			return bos.toByteArray();
		} catch (Exception e) {
			Log.w("Google Game Sync", "mapToByteArray error:" + e);
		}
		return null;
	}
	/**
	 * Returns null when the bytes cannot be read back as an object.
	 */
	private Map<String, String> byteArrayToMap(byte[] bytes) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			ObjectInputStream ois = new ObjectInputStream(bis);
			// A non-Map object fails this cast inside the try and yields null, but the String
			// types inside the map are not checked here.
			return (Map<String, String>) ois.readObject();
		} catch (Exception e) {
			Log.w("Google Game Sync", "byteArrayToMap error:" + e);
		}
		return null;
	}
}
