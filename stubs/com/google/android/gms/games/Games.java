// Stand-in for Google Play services' Games (com.google.android.gms.games), which no Maven registry
// serves: Achievements and Leaderboards record each call on the GoogleApiClient they are given
// and give Intents with this file's actions for the boards.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.stub.SHOW_ACHIEVEMENTS";
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.stub.SHOW_LEADERBOARD";
	/** The extra of a leaderboard Intent holding the board's id. */
	public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";

	private Games() {
	}

	public static final class Achievements {
		private Achievements() {
		}

		public static void unlock(GoogleApiClient client, String id) {
			client.getUnlocked().add(id);
		}

		public static void increment(GoogleApiClient client, String id, int numSteps) {
			client.addIncrement(id, numSteps);
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent(ACTION_SHOW_ACHIEVEMENTS);
		}
	}

	public static final class Leaderboards {
		private Leaderboards() {
		}

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			client.addScore(leaderboardId, score);
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
		}
	}
}
