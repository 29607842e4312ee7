/*
 * Backs the game-service contract with the Amazon Games client. login builds a feature set from
 * the engine's enabled features and starts the client once. The ready callback then stores the
 * client, wires up JNI, syncs cloud data and registers a cloud-change listener. Leaderboard and
 * achievement calls act only after that callback has stored the client, and they post their work
 * onto the engine's job handler. The client is released on pause, initialized again on resume and
 * shut down on exit, while cloud values pass through the Whispersync game data map as strings.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.RequestResponse;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.amazon.ags.api.whispersync.GameDataMap;
import com.amazon.ags.api.whispersync.WhispersyncEventListener;
import com.amazon.ags.api.whispersync.model.SyncableString;

import java.util.EnumSet;

public class GameCircle extends GameCenterHandler {	
	public GameCircle(Context context) {
		super(context);
	}

	/**
	 * Stays null until onServiceReady runs, so the score, achievement and leaderboard methods do
	 * nothing before then.
	 */
	AmazonGamesClient agsClient = null;
	AmazonGamesCallback callback = new AmazonGamesCallback() {
		@Override
		public void onServiceNotReady(AmazonGamesStatus status) {
			Toast.makeText(mContext, "Unable to use service!", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onServiceReady(AmazonGamesClient amazonGamesClient) {
			// When the callback hands over a null client, nothing is stored and the
			// client-dependent calls stay inactive.
			if (amazonGamesClient != null) {
				agsClient = amazonGamesClient;
				agsClient.initializeJni();
				Log.d("GAMECIRCLE", "agsClient initializeJni");
				cloudSync();
				AmazonGamesClient.getWhispersyncClient().setWhispersyncEventListener(whisper);
				Log.d("GAMECIRCLE", "AmazonGamesClient setWhispersync");
			}							
		}
	};
	WhispersyncEventListener whisper = new WhispersyncEventListener() {			
		@Override
		public void onNewCloudData() {
			Log.i("GAMECIRCLE CLOUD", "onNewCloudData");
		}
	};
	
	@Override
	public void login() {
		// Each enabled engine feature maps to one client feature, and a feature left out of
		// EngineActivity.sGameFeatures is not requested. With none enabled, an empty set is
		// passed.
		final EnumSet<AmazonGamesFeature> myGameFeatures = EnumSet.noneOf( AmazonGamesFeature.class );
		if(EngineActivity.sGameFeatures.contains(EngineActivity.GameFeatures.Leaderboards))
			myGameFeatures.add( AmazonGamesFeature.Leaderboards);
		if(EngineActivity.sGameFeatures.contains(EngineActivity.GameFeatures.Achievements))
			myGameFeatures.add( AmazonGamesFeature.Achievements);
		if(EngineActivity.sGameFeatures.contains(EngineActivity.GameFeatures.Sync))
			myGameFeatures.add( AmazonGamesFeature.Whispersync);
		// The isInitialized guard stops repeated calls, such as one on every onResume, from
		// initializing twice; readiness is reported later through the callback.
		if (!AmazonGamesClient.isInitialized()) {
			AmazonGamesClient.initialize(EngineActivity.getInstance(), callback, myGameFeatures ); 
		}
		
		Log.d("GAMECIRCLE", "AmazonGamesClient initialize");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onPause releases the client, so resuming runs login again to get a client back through
		// the ready callback.
		login();
		Log.d("GAMECIRCLE", "onResume");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (AmazonGamesClient.isInitialized()) {
			AmazonGamesClient.release();
			Log.d("GAMECIRCLE", "onPause");
		}
	}
	
	@Override
	public void onExit() {
		super.onExit();
		
    	if (AmazonGamesClient.isInitialized()) {
    		AmazonGamesClient.shutdown();
    	}	
	}

	@Override
	public void reportScore(final long score, final String leaderBoardId) {
		if (agsClient != null) {
			// Scores for a board listed in EngineActivity.TimeLeaderBoards are divided by 100
			// using integer division, so 12345 is sent as 123 and 99 is sent as 0. Scores for
			// other boards are sent unchanged.
			long scaledScore = score;
			
			for (String board : EngineActivity.TimeLeaderBoards) {
				if (board.equals(leaderBoardId)) {
					scaledScore = score/100;
					break;
					
				}
			}
			// Copied into a final local so the posted Runnable can capture it.
			final long finalScore = scaledScore;
			EngineActivity.getInstance().getJobHandler().post(new Runnable() {
	            public void run() {
	            	LeaderboardsClient lbClient = agsClient.getLeaderboardsClient();
	            	AGResponseHandle<SubmitScoreResponse> handle = lbClient.submitScore(leaderBoardId, finalScore);
   	            	Log.d("SEND SCORE", leaderBoardId + ":" + finalScore);
	            	handle.setCallback(new AGResponseCallback<SubmitScoreResponse>() {
	            		@Override
	            		public void onComplete(SubmitScoreResponse result) {
	            			// Only failures reach the player, as a short toast.
	            			if (result.isError()) {
	            				Toast.makeText(mContext, "Couldn't send score!", Toast.LENGTH_SHORT).show();
	            			}
	            		}
	            	});				            
	            }
			});
		}
	}

	@Override
	public void showLeaderboard(final String leaderBoardId) {
		if (agsClient != null) {
			EngineActivity.getInstance().getJobHandler().post(new Runnable() {
		        public void run() {
		            LeaderboardsClient lbClient = agsClient.getLeaderboardsClient();
                    lbClient.showLeaderboardsOverlay();
		        }
			});
		}
	}
	
	@Override
	public void reportAchievement(final String achievementName, final double percentComplete) {
		if (agsClient != null) {
			EngineActivity.getInstance().getJobHandler().post(new Runnable() {
		        public void run() {
		        	// The double is narrowed to float and clamped to 0..100, so 150.0 becomes
		        	// 100.0 and -5.0 becomes 0.0.
		        	final float percent = Math.max(0.0f, Math.min((float)percentComplete, 100.0f));
					AchievementsClient acClient = agsClient.getAchievementsClient();
					AGResponseHandle<UpdateProgressResponse> handle = acClient.updateProgress(achievementName, percent);
					handle.setCallback(new AGResponseCallback<UpdateProgressResponse>() {
						@Override
						public void onComplete(UpdateProgressResponse result) {
							result.isError();
						}
					});				   
		        }
			});
		}
	}

	@Override
	public void showAchievements() {
		if (agsClient != null) {
			EngineActivity.getInstance().getJobHandler().post(new Runnable() {
		        public void run() {
		            AchievementsClient acClient = agsClient.getAchievementsClient();
		            acClient.showAchievementsOverlay();
		        }
			});
		}
	}
	
	@Override
	public void showOverlay() {
		// With an initialized client that the callback has stored, the main overlay opens. If the
		// client is initialized but not yet stored, nothing happens. Otherwise the sign-in page is
		// shown.
		if (AmazonGamesClient.isInitialized()) {
			if (agsClient != null) {
				EngineActivity.getInstance().getJobHandler().post(new Runnable() {
			        public void run() {
			            agsClient.showGameCircle(null);
			        }
				});
			}
		} else {
			// Show the sign-in page, then log in again
			EngineActivity.getInstance().getJobHandler().post(new Runnable() {
		        public void run() {
		        	// Both the instance and the handle returned by showSignInPage are checked for
		        	// null before the callback is attached.
		        	if(AmazonGamesClient.getInstance() != null) {
		        		final AGResponseHandle<RequestResponse> response = AmazonGamesClient.getInstance().showSignInPage();
				    	if(response != null) {
				    		response.setCallback(new AGResponseCallback<RequestResponse>() {
				    			@Override
								public void onComplete(RequestResponse result) {
				    				// Runs login on any completion, successful or not, to start
				    				// the client after sign-in.
				    				login();
				    			}
				    		});
				    	}
		        	}
		        }
			});
		}
	}


	@Override
	public void startDownloadBuddyScores(String boardID) {		
	
	}

	@Override
	public void cloudSync() {
		if (AmazonGamesClient.isInitialized()) {
			// Asks Whispersync to synchronize game data; before initialization this only logs.
			AmazonGamesClient.getWhispersyncClient().synchronize();
			Log.i("GAMECIRCLE CLOUD", "Synchronize");
		} else {
			Log.i("GAMECIRCLE CLOUD", "Synchronize was called, GamesClient not initialized");
		}
	}

	@Override
	public void cloudSetValue(String strKey, String strValue) {
		if (AmazonGamesClient.isInitialized()) {
			// getLatestString returns the syncable string for the key, and set updates it. When
			// the client is not initialized, the value is dropped without notice.
			final GameDataMap gameDataMap = AmazonGamesClient.getWhispersyncClient().getGameData();
			SyncableString syncString = gameDataMap.getLatestString(strKey);
			syncString.set(strValue);
			Log.i("GAMECIRCLE CLOUD", "Set " + strKey + " : " + strValue);
		}	
	}

	@Override
	public String cloudGetValue(String strKey) {
		// Callers get this empty string whenever the client is not initialized.
		String strValue = "";
		if (AmazonGamesClient.isInitialized()) {
			final GameDataMap gameDataMap = AmazonGamesClient.getWhispersyncClient().getGameData();
			SyncableString syncString = gameDataMap.getLatestString(strKey);
			strValue = syncString.getValue();
			Log.i("GAMECIRCLE CLOUD", "Get key:" + strKey + " : " + syncString.getValue());
			
		}
		return strValue;
	}

	
}
