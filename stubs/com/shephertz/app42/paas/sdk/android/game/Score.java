// Stand-in for the App42 cloud SDK's score entry (com.shephertz.app42.paas.sdk.android.game),
// which no Maven registry serves: one saved score of a user in a game.
package com.shephertz.app42.paas.sdk.android.game;

public class Score {
	private final String userName;
	private final int value;

	public Score(String userName, int value) {
		this.userName = userName;
		this.value = value;
	}

	public String getUserName() {
		return userName;
	}

	public int getValue() {
		return value;
	}
}
