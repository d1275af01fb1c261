package com.galravo.util;

import android.app.Activity;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.galravo.bubbleshooter.IActivityRequestHandler.App42SocialServiceListener;
import com.galravo.bubbleshooter.IActivityRequestHandler.App42StorageServiceListener;
import com.shephertz.app42.paas.sdk.android.App42Exception;
import com.shephertz.app42.paas.sdk.android.game.Score;
import com.shephertz.app42.paas.sdk.android.game.ScoreBoardService;
import com.shephertz.app42.paas.sdk.android.social.SocialService;
import com.shephertz.app42.paas.sdk.android.storage.StorageService;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's access to the App42 scores, last levels and Facebook links. Each call runs on a new
 * thread and answers its listener (which may be null) on the game's thread through
 * Gdx.app.postRunnable. Service errors are logged; the lists are then answered empty.
 */
public class AsyncApp42ServiceApi {
	private static final String TAG = "AsyncApp42ServiceApi";
	private static final String DB_NAME = "BUBBLEDRAGONSHOOTER";
	private static final String LAST_LEVEL = "LastLevel";
	private static final int MAX_LEVEL = 120;

	private static final AsyncApp42ServiceApi INSTANCE = new AsyncApp42ServiceApi();

	public Activity activity;
	/** The Facebook id of the user, "" until the profile arrives. */
	public String fbUserID = "";
	/** The friends' Facebook ids joined by ",". */
	public String strListFriends = "";

	private final ScoreBoardService scoreBoardService = new ScoreBoardService();
	private final StorageService storageService = new StorageService();
	private final SocialService socialService = new SocialService();

	private AsyncApp42ServiceApi() {
	}

	public static AsyncApp42ServiceApi instance() {
		return INSTANCE;
	}

	private static void answer(Runnable runnable) {
		Gdx.app.postRunnable(runnable);
	}

	private List<String> friends() {
		List<String> ids = new ArrayList<String>();
		for (String id : strListFriends.split(",")) {
			if (!id.equals(""))
				ids.add(id);
		}
		return ids;
	}

	public void saveUserScore(final String gameName, final String userName, final int score,
			final App42StorageServiceListener listener) {
		new Thread(new Runnable() {
			public void run() {
				try {
					scoreBoardService.saveUserScore(gameName, userName, score);
				} catch (App42Exception e) {
					Log.e(TAG, "saveUserScore: " + e.getMessage());
					return;
				}
				if (listener != null)
					answer(new Runnable() {
						public void run() {
							listener.onSaveUserScoreSuccess();
						}
					});
			}
		}).start();
	}

	/** Stores the level as the user's last one unless a higher one is stored already. */
	public void updateLastLevel(final int level, final String userName) {
		new Thread(new Runnable() {
			public void run() {
				try {
					if (level > lastLevel(userName))
						storageService.saveDocument(DB_NAME, LAST_LEVEL, userName, String.valueOf(level));
				} catch (App42Exception e) {
					Log.e(TAG, "updateLastLevel: " + e.getMessage());
				}
			}
		}).start();
	}

	/** The stored last level of the user, 0 when there is none. */
	private int lastLevel(String userName) {
		try {
			return Integer.parseInt(storageService.findDocumentByKey(DB_NAME, LAST_LEVEL, userName));
		} catch (App42Exception e) {
			return 0;
		}
	}

	/**
	 * Best score of the user and of each friend in strListFriends for the game, best first. The
	 * friends come from strListFriends, so the token is not needed here.
	 */
	public void getTopNRankersFromFacebook(final String gameName, String fbAccessToken,
			final App42StorageServiceListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final List<String> names = new ArrayList<String>();
				final List<Integer> scores = new ArrayList<Integer>();
				List<String> users = friends();
				if (!fbUserID.equals(""))
					users.add(0, fbUserID);
				try {
					for (Score s : scoreBoardService.getTopRankersByGroup(gameName, users)) {
						names.add(s.getUserName());
						scores.add(s.getValue());
					}
				} catch (App42Exception e) {
					Log.e(TAG, "getTopNRankersFromFacebook: " + e.getMessage());
				}
				if (listener != null)
					answer(new Runnable() {
						public void run() {
							listener.onGetTopNRankersFromFacebookSuccess(names, scores);
						}
					});
			}
		}).start();
	}

	/** Each friend's last level; friends with none are left out. */
	public void getLastLevelOfFriends(final App42StorageServiceListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final List<String> names = new ArrayList<String>();
				final List<Integer> levels = new ArrayList<Integer>();
				for (String id : friends()) {
					try {
						levels.add(Integer.parseInt(storageService.findDocumentByKey(DB_NAME, LAST_LEVEL, id)));
						names.add(id);
					} catch (App42Exception e) {
						Log.d(TAG, "getLastLevelOfFriends: " + e.getMessage());
					}
				}
				if (listener != null)
					answer(new Runnable() {
						public void run() {
							listener.onGetLastLevelOfFriendsSuccess(names, levels);
						}
					});
			}
		}).start();
	}

	public void linkUserFacebookAccount(final String userName, final String accessToken,
			final App42SocialServiceListener listener) {
		new Thread(new Runnable() {
			public void run() {
				try {
					socialService.linkUserFacebookAccount(userName, accessToken);
				} catch (App42Exception e) {
					Log.e(TAG, "linkUserFacebookAccount: " + e.getMessage());
					return;
				}
				if (listener != null)
					answer(new Runnable() {
						public void run() {
							listener.onLinkUserFacebookAccountSuccess();
						}
					});
			}
		}).start();
	}

	/** The user's best score of levels 1 to 120, index level - 1, 0 where there is none. */
	public void synScoreServerToLocal(final String userName, final App42SocialServiceListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final ArrayList<Integer> scores = new ArrayList<Integer>();
				for (int level = 1; level <= MAX_LEVEL; level++) {
					try {
						// Keyed as PikachuActivity.submitScore keys them.
						scores.add(scoreBoardService.getHighestScoreByUser("BubbleDragonShooter" + level, userName).getValue());
					} catch (App42Exception e) {
						scores.add(0);
					}
				}
				if (listener != null)
					answer(new Runnable() {
						public void run() {
							listener.onSynScoreServerToLocalSuccess(scores);
						}
					});
			}
		}).start();
	}
}
