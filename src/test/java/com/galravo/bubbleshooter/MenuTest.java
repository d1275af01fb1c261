package com.galravo.bubbleshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.badlogic.gdx.audio.Music;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.galravo.bubbleshooter.IActivityRequestHandler.App42SocialServiceListener;
import com.galravo.util.AsyncApp42ServiceApi;
import com.google.android.gms.games.Games;
import com.shephertz.app42.paas.sdk.android.game.ScoreBoardService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The menu. Button centres are the constructor positions plus half the atlas region
 * sizes (music 128,9 / effect 17,9 / share 330,9 / leaderboard 439,9 / achievements 547,9: 80x80;
 * play 215,464: 210x90; Facebook 151,354: 340x70).
 */
public class MenuTest extends GameDriver {
	private SharedPreferences prefs;

	@Before
	public void clearScores() {
		ScoreBoardService.clear();
		AsyncApp42ServiceApi.instance().fbUserID = "";
	}

	private StateMenu menu() {
		startGame();
		assertTrue(runUntil(StateMenu.class, 6000));
		frames(4);
		prefs = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		return (StateMenu) current();
	}

	/** A tap, then the frames the button's press animation takes before its action runs. */
	private void press(int x, int y) {
		tap(x, y);
		frames(24);
	}

	private String nextBoard() {
		return shadowOf(activity).getNextStartedActivityForResult().intent.getAction();
	}

	@Test
	public void togglesSavedButtonsReachHostAndPlayOpensMap() {
		StateMenu menu = menu();
		Music song = (Music) field(menu, "_song");
		assertTrue(song.isPlaying());
		tap(168, 49);
		assertFalse(prefs.getBoolean("Music", true));
		assertFalse(song.isPlaying());
		tap(168, 49);
		assertTrue(prefs.getBoolean("Music", false));
		assertTrue(song.isPlaying());
		tap(57, 49);
		assertFalse(prefs.getBoolean("Effect", true));

		// Not signed in to Play Games: the helper signs in, then the board opens.
		press(479, 49);
		assertEquals(Games.ACTION_SHOW_LEADERBOARD, nextBoard());
		press(587, 49);
		assertEquals(Games.ACTION_SHOW_ACHIEVEMENTS, nextBoard());
		// Share offline: the host's postOnFacebookHome warns before trying the share dialog.
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		press(370, 49);
		assertEquals("Error with Connection: No Connection Found!", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(online);
		press(321, 389);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertSame(menu, field(activity, "fbCallBack"));

		press(320, 509);
		assertTrue(runUntil(StateLevel.class, 10));
	}

	private int serverScore(int level) {
		try {
			return new ScoreBoardService().getHighestScoreByUser("BubbleDragonShooter" + level, "100").getValue();
		} catch (RuntimeException none) {
			return 0;
		}
	}

	@Test
	public void facebookLinkMergesServerScoresOnceAndLogoutLogsInAgain() {
		StateMenu menu = menu();
		ScoreBoardService server = new ScoreBoardService();
		server.saveUserScore("BubbleDragonShooter1", "100", 300);
		server.saveUserScore("BubbleDragonShooter2", "100", 400);
		server.saveUserScore("BubbleDragonShooter5", "100", 50);
		prefs.edit().putInt("Coin", 10).putBoolean("Active1", true).putBoolean("Active2", true).putBoolean("Active3", true)
				.putInt("Score1", 500).putInt("Score2", 100).putInt("Score3", 70).commit();

		// The Facebook button hands the menu to the login; once the session is open and the
		// profile known, the friend list's answer links the account with that listener.
		press(321, 389);
		Session.openActiveSessionWithAccessToken(activity, AccessToken.createFromExistingAccessToken("t", null, null,
				AccessTokenSource.TEST_USER, Arrays.asList("public_profile")), null);
		AsyncApp42ServiceApi.instance().fbUserID = "100";
		activity.linkUserFacebookAccount((App42SocialServiceListener) field(activity, "fbCallBack"));
		await(() -> prefs.getBoolean("PlusCoin", false));
		assertTrue(prefs.getBoolean("IsSyn", false));
		assertEquals(50, prefs.getInt("Coin", 0));
		assertEquals(500, prefs.getInt("Score1", 0));
		assertEquals(400, prefs.getInt("Score2", 0));
		assertEquals(50, prefs.getInt("Score5", 0));
		for (int i = 1; i <= 7; i++)
			assertEquals("Active" + i, i <= 6, prefs.getBoolean("Active" + i, false));
		// Local scores higher than the server's, or missing there, are sent back.
		await(() -> serverScore(1) == 500 && serverScore(3) == 70);

		// A later sync merges again without a second bonus.
		server.saveUserScore("BubbleDragonShooter7", "100", 90);
		activity.synScoreServerToLocal(menu);
		await(() -> prefs.getInt("Score7", 0) == 90);
		assertTrue(prefs.getBoolean("Active8", false));
		assertEquals(50, prefs.getInt("Coin", 0));

		// The button, now "disconnect", logs out; pressed again, it starts the login.
		press(320, 410);
		assertFalse(activity.isFacebookLogin());
		press(321, 389);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
