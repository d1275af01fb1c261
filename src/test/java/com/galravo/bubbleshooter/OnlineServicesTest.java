package com.galravo.bubbleshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.galravo.bubbleshooter.IActivityRequestHandler.App42SocialServiceListener;
import com.galravo.bubbleshooter.IActivityRequestHandler.App42StorageServiceListener;
import com.galravo.server.GameServer;
import com.galravo.util.AsyncApp42ServiceApi;
import com.galravo.util.GameHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.shephertz.app42.paas.sdk.android.game.ScoreBoardService;
import com.shephertz.app42.paas.sdk.android.social.SocialService;
import com.shephertz.app42.paas.sdk.android.storage.StorageService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.IntConsumer;

/** Facebook, scores, Play Games and level updates, from PikachuActivity. */
public class OnlineServicesTest extends GameDriver {
	/**
	 * Set only by the level-update test; stopServer checks for null because every other test
	 * leaves it unset.
	 */
	private GameServer server;
	/**
	 * A shared singleton whose fbUserID and strListFriends the tests overwrite, which is why
	 * resetServices empties both before each test.
	 */
	private final AsyncApp42ServiceApi api = AsyncApp42ServiceApi.instance();
	private final Answers answers = new Answers();

	/** Records what the score services answer, in order. */
	class Answers implements App42StorageServiceListener, App42SocialServiceListener {
		/**
		 * Callbacks append and next() removes from the front, so the answers come out in the order
		 * they arrived.
		 */
		final List<Object> got = new ArrayList<Object>();
		public void onSaveUserScoreSuccess() { got.add("saved"); }
		/**
		 * Joins the two lists' toString forms, giving texts such as "[f1]=[8]" that the tests
		 * compare whole.
		 */
		public void onGetLastLevelOfFriendsSuccess(List<String> u, List<Integer> l) { got.add(u + "=" + l); }
		public void onGetTopNRankersFromFacebookSuccess(List<String> u, List<Integer> s) { got.add(u + "=" + s); }
		public void onLinkUserFacebookAccountSuccess() { got.add("linked"); }
		/**
		 * The synced list itself is kept, not a text, so the test can cast it back to a List and
		 * read single levels.
		 */
		public void onSynScoreServerToLocalSuccess(ArrayList<Integer> s) { got.add(s); }

		/** The next answer, arriving on the game's thread. */
		Object next() {
			// Blocks through GameDriver's await until a callback has added something; remove(0)
			// then hands back the oldest answer.
			await(() -> !got.isEmpty());
			return got.remove(0);
		}
	}

	@Before
	public void resetServices() {
		ScoreBoardService.clear();
		StorageService.clear();
		SocialService.clear();
		api.fbUserID = "";
		api.strListFriends = "";
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	private SharedPreferences prefs() {
		return activity.getSharedPreferences("Settings", Context.MODE_PRIVATE);
	}

	/**
	 * Carries the profile and friends permissions, the two Graph reads the login flow makes.
	 */
	private AccessToken token() {
		return AccessToken.createFromExistingAccessToken("test-token", null, null, AccessTokenSource.TEST_USER,
				Arrays.asList("public_profile", "user_friends"));
	}

	/** The activity's own Graph callback of that type, as its Graph request would call it. */
	@SuppressWarnings("unchecked")
	private <T> T graphCallback(Class<T> type) throws Exception {
		// Walks the activity's numbered anonymous classes $1, $2, and so on, returning the first
		// that implements the type; the loop has no bound, so a missing match ends it with a
		// ClassNotFoundException.
		for (int i = 1;; i++) {
			Class<?> c = Class.forName(PikachuActivity.class.getName() + "$" + i);
			if (type.isAssignableFrom(c)) {
				// The first declared constructor is called with the activity and a new preferences
				// editor, so the matching class must take exactly those two arguments.
				Constructor<?> k = c.getDeclaredConstructors()[0];
				k.setAccessible(true);
				return (T) k.newInstance(activity, prefs().edit());
			}
		}
	}

	private static GraphUser user(String id, String name) throws Exception {
		// Wraps a JSON object with an id and a name as a GraphUser, the shape the Graph callbacks
		// expect.
		return GraphObject.Factory.create(new JSONObject().put("id", id).put("name", name), GraphUser.class);
	}

	private String nextStarted() {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void facebookLoginProfileFriendsLinkAndLogout() throws Exception {
		launch();
		// Not yet logged in: the call returns true and starts the Facebook LoginActivity, checked
		// next.
		assertTrue(activity.onFacebookLogin(answers));
		assertEquals(LoginActivity.class.getName(), nextStarted());
		assertFalse(activity.isFacebookLogin());

		// Facebook can't be reached: the session opens with the test's token, and the Graph
		// answers (profile, then friends) go to the activity's own callbacks.
		Session session = Session.openActiveSessionWithAccessToken(activity, token(),
				(Session.StatusCallback) field(activity, "callback"));
		// The profile goes first and the friends second; in the reverse order the link is dropped,
		// as the next test shows. With user 100 "Me Test" and friends 11 Ann and 22 Bob, ids are
		// saved as "11,22" and names as "Ann##Bob".
		graphCallback(Request.GraphUserCallback.class).onCompleted(user("100", "Me Test"), null);
		graphCallback(Request.GraphUserListCallback.class)
				.onCompleted(Arrays.asList(user("11", "Ann"), user("22", "Bob")), null);
		assertEquals("linked", answers.next());
		assertTrue(activity.isFacebookLogin());
		SharedPreferences p = prefs();
		assertEquals("100", p.getString("UserName", null));
		assertEquals("Me Test", p.getString("FullName", null));
		assertEquals("11,22", p.getString("ListFriend", null));
		assertEquals("Ann##Bob", p.getString("ListFullName", null));
		assertEquals("100", api.fbUserID);
		assertEquals("11,22", api.strListFriends);

		// idle lets queued work finish, so the closed session and the empty cache can be checked
		// right after.
		activity.onFacebookLogout();
		idle();
		assertFalse(activity.isFacebookLogin());
		assertNull(Session.getActiveSession());
		assertTrue(session.isClosed());
		assertNull(Session.openActiveSessionFromCache(activity));
	}

	@Test
	public void emptyFriendListBeforeProfileClearsListAndDropsLink() throws Exception {
		launch();
		// A friend list is seeded so that its clearing to an empty string can be seen.
		prefs().edit().putString("ListFriend", "9").commit();
		activity.onFacebookLogin(answers);
		graphCallback(Request.GraphUserListCallback.class).onCompleted(new ArrayList<GraphUser>(), null);
		assertEquals("", prefs().getString("ListFriend", null));
		assertEquals("", prefs().getString("ListFullName", null));
		// With the listener gone, no "linked" answer can follow.
		assertNull(field(activity, "fbCallBack"));
	}

	/** The device's Facebook app answers the protocol versions it speaks. */
	public static class PlatformProvider extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Returns a cursor with a single "version" column holding three fixed rows, read by the
		 * Facebook SDK once the provider is registered under the app's authority.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "version" });
			for (int v : new int[] { 20141218, 20130618, 20121101 })
				c.addRow(new Object[] { v });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The next share handed to the Facebook app, with all its texts. */
	private String nextShare() {
		// Takes the next activity started for result, checks it goes to the Facebook app, and
		// returns its extras as one text so the share texts can be searched.
		Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.facebook.katana", share.getPackage());
		return share.getExtras().toString();
	}

	@Test
	public void sharingHandsTheFacebookAppTheResultAndTheInvitation() {
		launch();
		// The device's part: the Facebook app, accepted unsigned for a debuggable app on an emulator.
		ShadowBuild.setBrand("generic");
		activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		ComponentName platform = new ComponentName("com.facebook.katana", "com.facebook.katana.Platform");
		// Registers the platform activity with its action and the default category so the share
		// intent resolves to it.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(platform);
		IntentFilter filter = new IntentFilter("com.facebook.platform.PLATFORM_ACTIVITY");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(platform, filter);
		Robolectric.setupContentProvider(PlatformProvider.class, "com.facebook.katana.provider.PlatformProvider");

		activity.postOnFacebook(1200, 0, 5, 3);
		idle();
		String share = nextShare();
		assertTrue(share, share.contains("I have passed level 5 and got 1200 points with three star."));
		activity.postOnFacebookHome();
		idle();
		assertTrue(nextShare().contains("Play Bubble Dragon Shooter with me & ur Facebook friends"));
	}

	/**
	 * Each submission waits for its "saved" answer, so the scores are stored in call order under
	 * the id set just before.
	 */
	private void submitAs(String user, int score, int level, boolean last) {
		api.fbUserID = user;
		activity.submitScore(score, level, last, 3, answers);
		assertEquals("saved", answers.next());
	}

	@Test
	public void scoresRankFriendsLastLevelsLinkAndSync() {
		launch();
		api.strListFriends = "f1,f2,f3";
		// Friends are set but nothing has been submitted, so both lists come back empty.
		activity.getFriendBestScore(7, answers);
		assertEquals("[]=[]", answers.next());

		submitAs("f1", 300, 7, true);
		submitAs("f1", 200, 7, false);
		submitAs("f1", 100, 3, true);
		submitAs("f2", 900, 7, false);
		submitAs("me", 500, 7, true);
		submitAs("me", 50, 120, false);
		// At level 7 each user's best counts: f1 300 (its 200 is lower, its 100 is for level 3),
		// f2 900, me 500; sorted from high to low this gives f2, me, f1.
		activity.getFriendBestScore(7, answers);
		assertEquals("[f2, me, f1]=[900, 500, 300]", answers.next());
		// Last levels are raised off the UI thread without an answer: ask until they are in.
		Object levels = null;
		// Up to 100 asks, each waiting for its answer. Only f1 appears: its last-flagged level 7
		// is reported as 8, while f2 never sent the flag and me is not listed.
		for (int i = 0; i < 100 && !"[f1]=[8]".equals(levels); i++) {
			activity.getListFriendLastLevel(answers);
			levels = answers.next();
		}
		assertEquals("[f1]=[8]", levels);

		// A session is opened before linking; no status callback is needed here.
		Session.openActiveSessionWithAccessToken(activity, token(), null);
		activity.linkUserFacebookAccount(answers);
		assertEquals("linked", answers.next());
		activity.synScoreServerToLocal(answers);
		List<?> synced = (List<?>) answers.next();
		// One entry per level, indexed from zero: index 6 is level 7 with 500, index 119 is level
		// 120 with 50, and level 1, never scored, gives 0.
		assertEquals(120, synced.size());
		assertEquals(500, synced.get(6));
		assertEquals(50, synced.get(119));
		assertEquals(0, synced.get(0));
	}

	private String s(int id) {
		return activity.getString(id);
	}

	@Test
	public void playGamesSignsInForBoardsAndSubmits() {
		launch();
		GoogleApiClient client = ((com.google.example.games.basegameutils.GameHelper) field(activity, "aHelper")).getApiClient();
		// Sent before sign-in; the empty submitted list at 413 shows this score of 40 is not kept.
		activity.submitScoreGamePlayServices(40, 0);
		activity.showLeaderboard();
		idle();
		IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Games.ACTION_SHOW_LEADERBOARD, board.intent.getAction());
		assertEquals(s(R.string.leaderboard_star_collector), board.intent.getStringExtra(Games.EXTRA_LEADERBOARD_ID));
		// Only the leaderboard was started; nothing else is waiting.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(client.getSubmittedScores().isEmpty());

		activity.submitScoreGamePlayServices(42, 0);
		idle();
		// Now signed in, 42 is recorded as a long under the star-collector leaderboard.
		assertEquals(Arrays.asList(42L), client.getSubmittedScores().get(s(R.string.leaderboard_star_collector)));

		// Signed out on the board: the next board signs in first again.
		activity.onActivityResult(board.requestCode, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		assertFalse(client.isConnected());
		activity.showAchivementBoard();
		idle();
		assertEquals(Games.ACTION_SHOW_ACHIEVEMENTS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	/** Each value alone unlocks only the achievement of its tier (0: none). */
	private void tiers(GoogleApiClient client, IntConsumer unlock, int[] values, int... ids) {
		for (int i = 0; i < values.length; i++) {
			// The unlocked set is cleared for each value, so each check sees only what that one
			// value unlocked.
			client.getUnlocked().clear();
			unlock.accept(values[i]);
			idle();
			assertEquals("value " + values[i], ids[i] == 0 ? Collections.emptySet()
					: Collections.singleton(s(ids[i])), client.getUnlocked());
		}
	}

	@Test
	public void achievementTiersAndCountsKeptWhileSignedOut() {
		launch();
		com.google.example.games.basegameutils.GameHelper helper =
				(com.google.example.games.basegameutils.GameHelper) field(activity, "aHelper");
		GoogleApiClient client = helper.getApiClient();
		activity.unlockAchieveCombo(10);
		activity.increaseKillMonter();
		activity.increaseKillMonter();
		activity.increaseCollect();
		idle();
		// Signed out, nothing unlocks; the counts wait in the preferences instead.
		assertTrue(client.getUnlocked().isEmpty());
		assertEquals(2, prefs().getInt("KillMonster", 0));
		assertEquals(1, prefs().getInt("CollectGold", 0));
		assertEquals(0, client.getIncrement(s(R.string.achievement_beginner_killer)));

		// After sign-in one more kill makes 2 + 1 = 3, sent as the increment to all three killer
		// tiers, and the saved count drops to 0; gold gives 1 + 1 = 2 the same way.
		helper.beginUserInitiatedSignIn();
		activity.increaseKillMonter();
		activity.increaseCollect();
		idle();
		assertEquals(0, prefs().getInt("KillMonster", -1));
		assertEquals(0, prefs().getInt("CollectGold", -1));
		for (int id : new int[] { R.string.achievement_beginner_killer, R.string.achievement_professional_killer,
				R.string.achievement_expert_killer })
			assertEquals(3, client.getIncrement(s(id)));
		for (int id : new int[] { R.string.achievement_beginner_gold_collector,
				R.string.achievement_professional_gold_collector, R.string.achievement_expert_gold_collector })
			assertEquals(2, client.getIncrement(s(id)));

		// Combo 4 unlocks nothing, 5 the beginner tier, 9 the professional and 10 the expert;
		// player values 24, 25, 45 and 75 follow the same pattern.
		tiers(client, activity::unlockAchieveCombo, new int[] { 4, 5, 9, 10 }, 0, R.string.achievement_beginner_combo,
				R.string.achievement_professional_combo, R.string.achievement_expert_combo);
		tiers(client, activity::unlockAchievePlayer, new int[] { 24, 25, 45, 75 }, 0,
				R.string.achievement_beginner_player, R.string.achievement_professional_player,
				R.string.achievement_expert_player);
	}

	@Test
	public void updatedLevelKeptReadByLevelInfoAndResultsReported() throws Exception {
		// The server's sample data updates level 5 to 77 moves.
		server = GameServer.start(8642);
		launch();
		// Waits until the update for level 5 is stored; level 6 has none, so it reads as an empty
		// string.
		await(() -> !activity.readUpdateLevel(5).equals(""));
		assertEquals("", activity.readUpdateLevel(6));
		LevelInfo info = new LevelInfo();
		// LevelInfo reads the stored update: 77 moves and a first matrix row of "1" and "2".
		info.Load((PikachuApp) activity.getApplicationListener(), 5);
		assertEquals(77, info.nMove);
		assertEquals(Arrays.asList("1", "2"), Arrays.asList(info.matrix[0]));

		// The arguments map into the query in order: level 5, move 12, score 3400, fail 2; each
		// post is awaited before the next, so the list order is fixed.
		activity.submitWin(5, 12, 3400, 2);
		await(() -> server.posts().size() == 1);
		activity.submitFail(6, 3);
		await(() -> server.posts().size() == 2);
		assertEquals(Arrays.asList("/win level=5&move=12&score=3400&fail=2", "/fail level=6&item=3"),
				server.posts());
	}

	@Test
	public void noServerKeepsNothing() {
		// No server is running here, so this direct update stores nothing for level 5.
		launch();
		((GameHelper) field(activity, "gameHelper")).updateLevel(activity);
		assertEquals("", activity.readUpdateLevel(5));
	}
}
