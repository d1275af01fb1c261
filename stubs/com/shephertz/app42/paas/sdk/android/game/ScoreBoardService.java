// Stand-in for the App42 cloud SDK's ScoreBoardService (com.shephertz.app42.paas.sdk.android.game),
// which no Maven registry serves: keeps every saved score per game in memory, shared by all
// instances, and ranks them. Asking for scores where there are none throws App42Exception.
package com.shephertz.app42.paas.sdk.android.game;

import com.shephertz.app42.paas.sdk.android.App42Exception;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreBoardService {
	private static final Map<String, List<Score>> SCORES = new HashMap<String, List<Score>>();

	public Score saveUserScore(String gameName, String userName, int score) {
		Score saved = new Score(userName, score);
		synchronized (SCORES) {
			List<Score> scores = SCORES.get(gameName);
			if (scores == null) {
				scores = new ArrayList<Score>();
				SCORES.put(gameName, scores);
			}
			scores.add(saved);
		}
		return saved;
	}

	public Score getHighestScoreByUser(String gameName, String userName) {
		List<Score> best = getTopRankersByGroup(gameName, Collections.singletonList(userName));
		return best.get(0);
	}

	/** The best score of each listed user who has one in the game, best first. */
	public List<Score> getTopRankersByGroup(String gameName, List<String> userNames) {
		Map<String, Score> best = new HashMap<String, Score>();
		synchronized (SCORES) {
			List<Score> scores = SCORES.get(gameName);
			if (scores != null) {
				for (Score s : scores) {
					Score b = best.get(s.getUserName());
					if (userNames.contains(s.getUserName()) && (b == null || s.getValue() > b.getValue()))
						best.put(s.getUserName(), s);
				}
			}
		}
		if (best.isEmpty())
			throw new App42Exception("No scores found for game " + gameName);
		List<Score> ranked = new ArrayList<Score>(best.values());
		Collections.sort(ranked, new Comparator<Score>() {
			@Override
			public int compare(Score a, Score b) {
				return Integer.compare(b.getValue(), a.getValue());
			}
		});
		return ranked;
	}

	/** Forgets every score (for tests). */
	public static void clear() {
		synchronized (SCORES) {
			SCORES.clear();
		}
	}
}
