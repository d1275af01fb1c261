// Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api), which no
// Maven registry serves: a connection flag, and the record of what the Games calls sent through
// it (achievements unlocked, running totals of increments, scores submitted per leaderboard).
package com.google.android.gms.common.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoogleApiClient {
	private boolean connected;
	private final Set<String> unlocked = new LinkedHashSet<String>();
	private final Map<String, Integer> increments = new HashMap<String, Integer>();
	private final Map<String, List<Long>> submittedScores = new HashMap<String, List<Long>>();

	public void connect() {
		connected = true;
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	/** Achievement ids unlocked, in order of first unlock. */
	public Set<String> getUnlocked() {
		return unlocked;
	}

	/** Every score submitted, per leaderboard id, in order. */
	public Map<String, List<Long>> getSubmittedScores() {
		return submittedScores;
	}

	/** Sum of the steps sent to the achievement. */
	public int getIncrement(String achievementId) {
		Integer total = increments.get(achievementId);
		return total == null ? 0 : total;
	}

	public void addIncrement(String achievementId, int steps) {
		increments.put(achievementId, getIncrement(achievementId) + steps);
	}

	public void addScore(String leaderboardId, long score) {
		List<Long> scores = submittedScores.get(leaderboardId);
		if (scores == null) {
			scores = new ArrayList<Long>();
			submittedScores.put(leaderboardId, scores);
		}
		scores.add(score);
	}
}
