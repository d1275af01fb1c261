/*
 * Hosts the libGDX game in an Android activity and acts as its bridge to platform services: banner
 * and interstitial ads, Facebook login, sharing and friend lists, an App42-backed score store, and
 * Google Play Games leaderboards and achievements. onCreate builds a RelativeLayout holding the
 * game view and a bottom-centred banner, wires up the Facebook UiLifecycleHelper and the Play
 * Games helper, and schedules a reminder alarm; the lifecycle overrides forward to those helpers.
 * Most calls from the game are posted to the uiThread handler, so dialogs, activity launches and
 * Play Games calls run on the main thread, while level-progress reporting runs on new background
 * threads. The "Settings" preferences file is shared state: it holds launch and ad counters, the
 * Facebook identity and friend list, and achievement increments still waiting to be sent. A
 * Facebook session change fetches the user id into scoreManager.fbUserID, which score submission
 * and account linking then read.
 */
package com.galravo.bubbleshooter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galravo.util.AsyncApp42ServiceApi;
import com.galravo.util.Helper;
import com.galravo.util.InternalPrDialog;
import com.galravo.util.InterstitialInsideDialog;
import com.galravo.util.InterstitialPrDialog;
import com.galravo.util.MyReceiver;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.facebook.AppEventsLogger;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.example.games.basegameutils.GameHelper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class PikachuActivity extends AndroidApplication implements IActivityRequestHandler, GameHelper.GameHelperListener {
	protected AdView adView;
	/**
	 * Message codes that showAds sends to handler, so the banner's visibility is changed on the
	 * thread that owns the handler rather than on the caller's thread.
	 */
	private final int SHOW_ADS = 1;
	private final int HIDE_ADS = 0;

	private final String BANNER_KEY = "ca-app-pub-0000000000000000/0000000000";
	private final String SMART_WALL_KEY = "ca-app-pub-0000000000000000/1111111111";
	private final String MORE_APP = "ExampleDev";

	/**
	 * Every Facebook session transition goes through onSessionStateChange. The same instance is
	 * added in onStart and removed in onStop, so this field must keep pointing at one object.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	private UiLifecycleHelper uiHelper;

	private static final int REAUTH_ACTIVITY_CODE = 100;

	private static Boolean isFirstLoaded = true;

	/**
	 * Read permissions asked for on every session open; user_friends is what lets
	 * requestFacebookFriendList get a friend list back.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("public_profile", "user_friends");

	private AsyncApp42ServiceApi scoreManager;

	private InterstitialAd interstitial;
	
	/**
	 * Listener held from onFacebookLogin until the friend-list reply arrives;
	 * requestFacebookFriendList uses it for account linking and then clears it.
	 */
	private App42SocialServiceListener fbCallBack;
	private com.galravo.util.GameHelper gameHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PikachuApp.platform = PikachuApp.Platform.Android;
		SharedPreferences sharedPreferences = getSharedPreferences("Settings", MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// A stored 0 means no first-launch time has been written yet, so the timestamp is written
		// only once and kept on later launches.
		if (sharedPreferences.getLong("date_firstlaunch", 0) == 0)
			editor.putLong("date_firstlaunch", System.currentTimeMillis());

		int launch_count = sharedPreferences.getInt("launch_count", 0);
		editor.putInt("launch_count", launch_count + 1);
		editor.commit();

		// launch_count holds the value from before this launch's increment, so the first two
		// launches read 0 and 1, and interstitials are enabled from the third launch on.
		if (launch_count >= 2)
			isDisplayInterstitalAdv = true;
		else
			isDisplayInterstitalAdv = false;

		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		// Sensors are switched off, and the wakelock keeps the screen on while the game runs.
		cfg.useAccelerometer = false;
		cfg.useCompass = false;
		cfg.useWakelock = true;
		
		RelativeLayout layout = new RelativeLayout(this);

		// Window features must be requested before setContentView further down, or the system
		// rejects the request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(SMART_WALL_KEY);

		// An interstitial object can be shown only once, so closing it starts loading the next one
		// at once.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdClosed() {
				loadAd();
			}
		});

		// Create ad request.
		loadAd();

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		ApplicationListener application = new PikachuApp(this);
		View gameView = initializeForView(application, cfg);
		layout.addView(gameView);
		
		// The banner is added after the game view, so it draws over the game, centred at the
		// bottom edge.
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);		
		adView.setAdUnitId(BANNER_KEY);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		layout.addView(adView, params1);
		setContentView(layout);
		
		// This util GameHelper handles level data and network checks; it is a different class from
		// aHelper, the Play Games helper.
		gameHelper = new com.galravo.util.GameHelper(this);
		// The Handler is created on the main thread here, so it is bound to the main looper; every
		// uiThread.post below depends on it existing, including initConfirmDialog a few lines on.
		uiThread = new Handler ();
		updateLevel();
		
		// uiHelper must exist before onResume, onSaveInstanceState and onActivityResult use it.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		
		// Check for an open session
		Session session = Session.getActiveSession();

		// Only runs when no session is active. It first tries the saved bundle, then a new
		// Session; a state of CREATED_TOKEN_LOADED means a cached token was found, so the session
		// is reopened without showing the login UI.
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, callback, savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this).setCallback(callback).setPermissions(PERMISSIONS));
			}
		}
		scoreManager = AsyncApp42ServiceApi.instance();
		scoreManager.activity = this;
		
		// Create the Helper.
        if (aHelper == null) {
        	// Automatic sign-in is limited to one attempt, and setup registers this activity as
        	// listener, so onSignInSucceeded and onSignInFailed are called back here.
        	aHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
        	aHelper.setMaxAutoSignInAttempts(1);
        	aHelper.setup(this);
        }

        internalPrDialog = new InternalPrDialog(this);
        initConfirmDialog();
        
        // Runs on every onCreate; because the PendingIntent is the same each time, the alarm is
        // replaced rather than added again.
        setupPlayGameNotification();
	}
	
	@Override
	public void onStart() {		
		super.onStart();
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().addCallback(callback);
		}
		
		// Connecting is attempted only with a network, while onStop calls aHelper.onStop without
		// checking one.
		if (aHelper != null && com.galravo.util.GameHelper.isHaveNetwork(this)) {
			aHelper.onStart(this);
		}	
	}
	
	@Override
	public void onStop() {		
		super.onStop();
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().removeCallback(callback);
		}
		if (aHelper != null) {
			aHelper.onStop();
		}
	}

	@Override
	public void showAds(boolean show) {
		handler.sendEmptyMessage(show ? SHOW_ADS : HIDE_ADS);
	}

	@Override
	public void gotoApp() {
		// The "dontshowagain" flag and the achievement are recorded only when a network is
		// present; offline, the user gets just a toast.
		if (!com.galravo.util.GameHelper.isHaveNetwork(this))
    		Toast.makeText(this, "Error with Connection: No Connection Found!", Toast.LENGTH_LONG).show();
		else {
			SharedPreferences sharedPreferences = getSharedPreferences("Settings", MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putBoolean("dontshowagain", true);
			editor.commit();
			unlockFriendlyPlayer();
			Helper.gotoApp(this);
		}
	}
	
	public void unlockFriendlyPlayer() {
		// Posted to the main thread. If the user is not signed in or offline, the unlock is
		// skipped and not retried later.
		uiThread.post(new Runnable() {
			public void run() {
				if (aHelper.isSignedIn() && com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this))
					Games.Achievements.unlock(aHelper.getApiClient(), getString(R.string.achievement_friendly_player));
			}
		});
	}
	
	@Override
	public void moreApp() {
		// Tries the store app's market: scheme first, then the web store address, and shows a
		// toast only when neither intent finds an activity.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://developer?id=" + MORE_APP));
		if (!MyStartActivity(intent)) {
			intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=" + MORE_APP));
			if (!MyStartActivity(intent)) {
				Toast.makeText(this, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Returns true when some activity accepted the intent; ActivityNotFoundException is caught and
	 * turned into false.
	 */
	private boolean MyStartActivity(Intent aIntent) {
		boolean ret = false;
		try {
			startActivity(aIntent);
			ret = true;
		}
		catch (ActivityNotFoundException e) {
		}

		return ret;
	}

	@Override
	public void submitScore(int score, int level, boolean isLastLevel, int star, App42StorageServiceListener handler) {
		// Offline, nothing is sent or queued, and handler is not called.
		if (!com.galravo.util.GameHelper.isHaveNetwork(this))
    		return;
		// The score key is "BubbleDragonShooter" followed by the level, so level 7 is stored under
		// "BubbleDragonShooter7"; getFriendBestScore builds the same key to read it back.
		scoreManager.saveUserScore("BubbleDragonShooter" + level, scoreManager.fbUserID, score, handler);
		if (isLastLevel) {
			// Only on the last level, level + 1 is recorded, so finishing level 7 stores 8.
			scoreManager.updateLastLevel(level + 1, scoreManager.fbUserID);
		}
	}
	
	@Override
	public void getFriendBestScore(int levelId, App42StorageServiceListener handler) {
		if (!com.galravo.util.GameHelper.isHaveNetwork(this))
    		return;
		// Without an active session there is no access token, so no request is made and handler is
		// not called.
		if (Session.getActiveSession() != null) {
			scoreManager.getTopNRankersFromFacebook("BubbleDragonShooter" + levelId, Session.getActiveSession().getAccessToken(), handler);
		}
	}

	@Override
	public void getListFriendLastLevel(App42StorageServiceListener handler) {
		if (!com.galravo.util.GameHelper.isHaveNetwork(this))
    		return;
		scoreManager.getLastLevelOfFriends(handler);
	}
	
	@Override
	public void showRateDialog() {
		uiThread.post(new Runnable() {
			@Override
			public void run() {
				ShowDialogConfirmExit();
			}
		});
	}
	
	@Override
	public void showSmartWall() {
		// PlayAdvCount cycles through 0, 1 and 2. A call that reads 0 stores 1, reads 1 stores 2,
		// and reads 2 resets it to 0 and tries the network interstitial. So one call in three may
		// show it, and the other two fall back to showInterstitialInside.
		uiThread.post(new Runnable() {
			@Override
			public void run() {
				if (isDisplayInterstitalAdv) {
					boolean isShow = false;
					
					SharedPreferences sharedPreferences = getSharedPreferences("Settings", MODE_PRIVATE);
					Editor editor = sharedPreferences.edit();
					int PlayAdvCount = sharedPreferences.getInt("PlayAdvCount", 0);
		
					if (PlayAdvCount == 2) {
						isShow = true;
						editor.putInt("PlayAdvCount", 0);
						editor.commit();
					} else {
						editor.putInt("PlayAdvCount", PlayAdvCount + 1);
						editor.commit();
					}
					if (isShow) {
						try {
							// If no interstitial has loaded yet, a load is started and nothing is
							// shown on this call.
							if (interstitial.isLoaded()) {
								interstitial.show();
							} else {
								loadAd();
							}
						} catch (Exception e) {
		
						}
					} else {
						showInterstitialInside();		
					}					
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Session session = Session.getActiveSession();
		// On resume, the current open or closed state is applied again, so profile and friend data
		// refresh even when no callback fired while paused.
		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}
		uiHelper.onResume();
		AppEventsLogger.activateApp(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	public String readUpdateLevel(int level) {	
		return gameHelper.readUpdateLevel(this, level);
	}

	@Override
	public void submitWin(final int level, final int move, final int score, final int fail) {
		// Each call starts its own thread, so the order in which separate calls reach gameHelper
		// is not fixed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				gameHelper.submitWin(PikachuActivity.this, level, move, score, fail);
			}
		}).start();
	}	

	@Override
	public void submitFail(final int level, final int item) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				gameHelper.submitFail(PikachuActivity.this, level, item);
			}
		}).start();
	}
	
	private void updateLevel() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				gameHelper.updateLevel(PikachuActivity.this);
			}
		}).start();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the Facebook helper save the session into the bundle that onCreate hands to
		// Session.restoreSession.
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		adView.destroy();
	}

	/**
	 * An open session fires two async requests, the profile and the friend list; they are not
	 * ordered against each other, and requestFacebookFriendList reads fbUserID when its own reply
	 * comes in.
	 */
	private void onSessionStateChange(final Session session, SessionState state, Exception exception) {

		if (state.isOpened()) {

			final SharedPreferences sharedPreferences = getSharedPreferences("Settings", MODE_PRIVATE);
			final Editor editor = sharedPreferences.edit();			
			Request.newMeRequest(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {

					// A failed profile request gives a null user, and then the stored names and
					// fbUserID stay as they were.
					if (user != null) {
						if (editor != null) {
							editor.putString("UserName", user.getId());
							editor.putString("FullName", user.getName());
							editor.commit();
						}
						scoreManager.fbUserID = user.getId();
					}

				}
			}).executeAsync();

			requestFacebookFriendList();
		}

		else if (state.isClosed()) {
			Log.i("my error", "Logged out...");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		// A Play Games screen opened with RC_UNUSED that returns RESULT_RECONNECT_REQUIRED leads
		// to a disconnect; any other result goes to aHelper. Both Facebook handlers below get
		// every result as well.
		if (requestCode == RC_UNUSED && resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
        	aHelper.disconnect();
        }
		else {
			aHelper.onActivityResult(requestCode, resultCode, data);
		}
		
		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				Log.e("Activity", String.format("Error: %s", error.toString()));
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				Log.i("Activity", "Success!");
			}
		});
		
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	/**
	 * Created during field setup, which happens as the activity is built on the main thread;
	 * message codes other than the two ad codes are ignored.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_ADS:
				adView.setVisibility(View.VISIBLE);
				break;

			case HIDE_ADS:
				adView.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	public void postOnFacebookHome() {
		uiThread.post(new Runnable() {
			@Override
			public void run() {
				// The offline toast does not return early; the share dialog check below still
				// runs.
				if (!com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this))
		    		Toast.makeText(PikachuActivity.this, "Error with Connection: No Connection Found!", Toast.LENGTH_LONG).show();
					
				// The dialog opens only when the Facebook share dialog can be shown; otherwise the
				// call does nothing. trackPendingDialogCall lets uiHelper match the result in
				// onActivityResult.
				if (FacebookDialog.canPresentShareDialog(getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
					FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(PikachuActivity.this)
							.setApplicationName("Bubble Dragon Shooter")
							.setName("Play Bubble Dragon Shooter with me & ur Facebook friends")
							.setCaption("Bubble Dragon Shooter \u2013 Greate bubble shooter game!")
							.setDescription("Defeat the enemy & rescue your dragon kids in this great Bubble Shooter game! "
											 + "Shoot bubbles, match colors to pop, fight againts the Giant Enemy, save the dragon eggs and drop your way to victory!")
							.setPicture("http://cdn.example/logo/bubbleshooter.png")
							.setLink("https://play.google.com/store/apps/details?id=com.galravo.bubbleshooter").build();
					uiHelper.trackPendingDialogCall(shareDialog.present());
				} 
			}
		});
	}

	@Override
	public void postOnFacebook(final int score, int mode, final int level, final int star) {
		uiThread.post(new Runnable() {
			@Override
			public void run() {
				if (!com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this))
		    		Toast.makeText(PikachuActivity.this, "Error with Connection: No Connection Found!", Toast.LENGTH_LONG).show();
					
				if (FacebookDialog.canPresentShareDialog(getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
					String strStar = "one";
					if (star == 2) {
						strStar = "two";
					} else if (star == 3) {
						strStar = "three";
					}
					FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(PikachuActivity.this)
							.setApplicationName("Bubble Dragon Shooter")
							.setName("Awesome! I have passed level " + level)
							.setCaption("Bubble Dragon Shooter \u2013 a challenging adventure for hunting Treasure!")
							.setDescription("I have passed level " + level + " and got " + score + " points with " + strStar + " star.")
							.setPicture("http://cdn.example/logo/bubbleshooter.png")
							.setLink("https://play.google.com/store/apps/details?id=com.galravo.bubbleshooter")
							.build();
					uiHelper.trackPendingDialogCall(shareDialog.present());
				} 
			}
		});		
	}
	
	/**
	 * Set in onCreate from the launch count; when it is false, showSmartWall does nothing at all.
	 */
	private boolean isDisplayInterstitalAdv = true;
	private InternalPrDialog internalPrDialog;
	
	private void initConfirmDialog() {
		// Posted, so the dialog is built on the main thread after onCreate has returned.
		uiThread.post(new Runnable() {
			@Override
			public void run() {
				internalPrDialog.initConfirmDialog();
			}
		});
	}
	
	private void ShowDialogConfirmExit() {
		Random ran = new Random();
		// nextInt(4) gives 0 to 3. A 0, one time in four, shows the in-house exit dialog;
		// otherwise the interstitial exit dialog is tried, falling back to the in-house one when
		// it returns false.
		int ranVal = ran.nextInt(4);
		if (ranVal == 0) {
			internalPrDialog.ShowDialogConfirmExit();
		} else {
			if (!new InterstitialPrDialog(this).ShowDialogInterstitialExit()) {
				internalPrDialog.ShowDialogConfirmExit();
			}
		}
	}
	
	private void showInterstitialInside() {
		Random ran = new Random();
		// nextInt(20) gives 0 to 19, so only the value 2 shows the dialog: one chance in twenty
		// for each call.
		int ranVal = ran.nextInt(20);
	    if (ranVal == 2) {
	    	new InterstitialInsideDialog(this).ShowDialogInterstitialExit();
	    }
    }

	@Override
	public boolean onFacebookLogin(App42SocialServiceListener handler) {
		// The handler is kept for requestFacebookFriendList, which runs after the session opens.
		fbCallBack = handler;
		Session session = Session.getActiveSession();
		// After a logout there is no active session, so a new one is opened
		if (session == null || session.isOpened() || session.isClosed()) {
			Session.openActiveSession(this, true, PERMISSIONS, callback);
		} else {
			session.openForRead(new Session.OpenRequest(this).setCallback(callback).setPermissions(PERMISSIONS));
		}
		return true;
	}

	@Override
	public void onFacebookLogout() {
		if (Session.getActiveSession() != null) {
			// Clearing the token means the next onCreate does not find CREATED_TOKEN_LOADED, so it
			// will not silently log back in.
			Session.getActiveSession().closeAndClearTokenInformation();
		}
		Session.setActiveSession(null);
	}

	@Override
	public boolean isFacebookLogin() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) 
			return true;
		return false;
	}
	
	@Override
	public void synScoreServerToLocal(App42SocialServiceListener handler) {
		// Offline, nothing happens and handler is not called.
		if (com.galravo.util.GameHelper.isHaveNetwork(this))
			scoreManager.synScoreServerToLocal(scoreManager.fbUserID, handler);	}

	@Override
	public void linkUserFacebookAccount(App42SocialServiceListener handler) {
		if (com.galravo.util.GameHelper.isHaveNetwork(this) && Session.getActiveSession() != null) {
			scoreManager.linkUserFacebookAccount(scoreManager.fbUserID, Session.getActiveSession().getAccessToken(), handler);
		}
	}
	
	private void requestFacebookFriendList() {
		final SharedPreferences sharedPreferences = getSharedPreferences("Settings", MODE_PRIVATE);
		final Editor editor = sharedPreferences.edit();

		// Builds comma-separated ids and "##"-separated names, then trims the trailing separator:
		// ids 11 and 22 with names A and B give "11,22" and "A##B". An empty list stores two empty
		// strings.
		Request myFriendsRequest = Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() {
			@Override
			public void onCompleted(List<GraphUser> users, Response response) {
				if (users != null) {
					String listFriend = "", listFullName = "";
					for (GraphUser user : users) {
						listFriend = listFriend + user.getId() + ",";
						listFullName = listFullName + user.getName() + "##";
					}
					if (!listFriend.equals("")) 
						listFriend = listFriend.substring(0, listFriend.length() - 1);
					if (!listFullName.equals(""))
						listFullName = listFullName.substring(0, listFullName.length() - 2);
					editor.putString("ListFriend", listFriend);
					editor.putString("ListFullName", listFullName);
					editor.commit();
					scoreManager.strListFriends = listFriend;
				}
				// Account linking happens only once fbUserID has been filled in by the profile
				// request; either way the pending listener is dropped.
				if (fbCallBack != null) {
					if (scoreManager.fbUserID.equals("")) {
						
					} else {
						linkUserFacebookAccount(fbCallBack);
						fbCallBack = null;
					}	
				}
				fbCallBack = null;
			}
		});

		Bundle params = myFriendsRequest.getParameters();
		// Limits each friend record in the reply to the two fields read above.
		params.putString("fields", "name,id");
		myFriendsRequest.setParameters(params);
		myFriendsRequest.executeAsync();
	}
	
	/**
	 * Play Games helper, created once in onCreate.
	 */
	private GameHelper aHelper;
	private final int RC_RESOLVE = 5000;
	private final int RC_UNUSED = 5001;
	/**
	 * A board request waiting for sign-in: -1 means none, 0 the achievements board, 1 the
	 * leaderboard. The board methods set it, and onSignInSucceeded uses it and resets it.
	 */
	private int SHOW_GGPLS = -1;
	private Handler uiThread;

	@Override
    public void onSignInFailed() {
    }

	@Override
    public void onSignInSucceeded() {
        // Opens the board whose request started the sign-in, then resets the value so a later
        // automatic sign-in opens nothing.
        if (SHOW_GGPLS == 0)
        	showAchivementBoard();
        else if (SHOW_GGPLS == 1)
        	showLeaderboard();
        
        SHOW_GGPLS = -1;
    }
	
	@Override
	public void showLeaderboard() {
		uiThread.post(new Runnable() {
			@Override
			public void run() {
				// When signed out, the request is remembered in SHOW_GGPLS and a user sign-in
				// starts; onSignInSucceeded opens the board afterwards.
				if (aHelper.isSignedIn()) {
					String leaderBoardid = getString(R.string.leaderboard_star_collector);
					if (leaderBoardid != "")
						startActivityForResult(Games.Leaderboards.getLeaderboardIntent(aHelper.getApiClient(), leaderBoardid), RC_UNUSED);
				} else {
					SHOW_GGPLS = 1;
					aHelper.beginUserInitiatedSignIn();
				}
			}
		});
	}

    @Override
	public void submitScoreGamePlayServices(final int score, final int mode) {
		uiThread.post(new Runnable() {
			@Override
			public void run() {
				// When not signed in, the score is dropped; it is neither stored nor retried.
				if (aHelper.isSignedIn()) {
					String leaderBoard = getString(R.string.leaderboard_star_collector);
					if (leaderBoard != "")
						Games.Leaderboards.submitScore(aHelper.getApiClient(), leaderBoard, score);
				}
			}
		});
    }

	@Override
	public void showAchivementBoard() {
		uiThread.post(new Runnable() {
			@Override
			public void run() {
				// Same deferral as showLeaderboard, with SHOW_GGPLS set to 0 for achievements.
				if (aHelper.isSignedIn())
					startActivityForResult(Games.Achievements.getAchievementsIntent(aHelper.getApiClient()), RC_UNUSED);
				else {
					SHOW_GGPLS = 0;
					aHelper.beginUserInitiatedSignIn();	
				}
				
		  	}
		});
	}
	
	@Override
	public void increaseKillMonter() {
		final SharedPreferences sharedPreferences = getSharedPreferences("Settings", MODE_PRIVATE);
		final Editor editor = sharedPreferences.edit();
		// The count is saved before the post, so the kill is kept even if the flush below is
		// skipped. For example, three kills while offline leave 3, and the next flush sends 3 to
		// each achievement and resets the count to 0.
		editor.putInt("KillMonster", sharedPreferences.getInt("KillMonster", 0) + 1);
		editor.commit();
		uiThread.post(new Runnable() {
			@Override
			public void run() {
				// Increments go out only when signed in and online; otherwise the count keeps
				// growing in preferences. What is stored when this runs is sent.
				int step = sharedPreferences.getInt("KillMonster", 0);
				if (step > 0 && aHelper.isSignedIn() && com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
					Games.Achievements.increment(aHelper.getApiClient(), getString(R.string.achievement_beginner_killer), step);
					Games.Achievements.increment(aHelper.getApiClient(), getString(R.string.achievement_professional_killer), step);
					Games.Achievements.increment(aHelper.getApiClient(), getString(R.string.achievement_expert_killer), step);
					editor.putInt("KillMonster", 0);
					editor.commit();
				}
			}
		});		
	}
	
	@Override
	public void increaseCollect() {
		final SharedPreferences sharedPreferences = getSharedPreferences("Settings", MODE_PRIVATE);
		final Editor editor = sharedPreferences.edit();
		// Same pending-counter pattern as increaseKillMonter, using the "CollectGold" key and the
		// three gold-collector achievements.
		editor.putInt("CollectGold", sharedPreferences.getInt("CollectGold", 0) + 1);
		editor.commit();
		uiThread.post(new Runnable() {
			@Override
			public void run() {
				int step = sharedPreferences.getInt("CollectGold", 0);
				if (step > 0 && aHelper.isSignedIn() && com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
					Games.Achievements.increment(aHelper.getApiClient(), getString(R.string.achievement_beginner_gold_collector), step);
					Games.Achievements.increment(aHelper.getApiClient(), getString(R.string.achievement_professional_gold_collector), step);
					Games.Achievements.increment(aHelper.getApiClient(), getString(R.string.achievement_expert_gold_collector), step);
					editor.putInt("CollectGold", 0);
					editor.commit();
				}
			}
		});		
	}
	
	@Override
	public void unlockAchieveCombo(final int combo) {
		uiThread.post(new Runnable() {
			@Override
			public void run() {
				if (aHelper.isSignedIn() && com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
					// Only the highest tier reached is unlocked: combo 9 unlocks the professional
					// one only, and anything below 5 unlocks nothing.
					if (combo >= 10) {
						Games.Achievements.unlock(aHelper.getApiClient(), getString(R.string.achievement_expert_combo));
					} else if (combo >= 8) {
						Games.Achievements.unlock(aHelper.getApiClient(), getString(R.string.achievement_professional_combo));
					} else if (combo >= 5) { 
						Games.Achievements.unlock(aHelper.getApiClient(), getString(R.string.achievement_beginner_combo));
					}
				}
			}
		});
	}
	
	@Override
	public void unlockAchievePlayer(final int level) {
		uiThread.post(new Runnable() {
			@Override
			public void run() {
				if (aHelper.isSignedIn() && com.galravo.util.GameHelper.isHaveNetwork(PikachuActivity.this)) {
					// Tiers start at levels 25, 45 and 75, and only the highest one reached is
					// unlocked: level 50 unlocks the professional one only.
					if (level >= 75) {
						Games.Achievements.unlock(aHelper.getApiClient(), getString(R.string.achievement_expert_player));
					} else if (level >= 45) {
						Games.Achievements.unlock(aHelper.getApiClient(), getString(R.string.achievement_professional_player));
					} else if (level >= 25) {
						Games.Achievements.unlock(aHelper.getApiClient(), getString(R.string.achievement_beginner_player));
					}
				}
			}
		});
	}
	
	/**
	 * Each call builds a new request; it runs at startup, after an interstitial closes, and when
	 * showSmartWall finds no loaded ad.
	 */
	private void loadAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}
	
    private void setupPlayGameNotification() {
    	Intent myIntent = new Intent(this, MyReceiver.class);
    	// Request code 0 and the same intent give a matching PendingIntent on each launch, which
    	// is what lets the alarm be replaced rather than doubled.
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, myIntent, 0);
  
    	Calendar calendar = Calendar.getInstance();
    	// Second and minute 0, HOUR 0 and PM together give 12:00 noon today, and then two days are
    	// added: a launch at 09:30 on day D fires at noon on day D+2.
    	calendar.set(Calendar.SECOND, 0);
    	calendar.set(Calendar.MINUTE, 0);
    	calendar.set(Calendar.HOUR, 0);
    	calendar.set(Calendar.AM_PM, Calendar.PM);
    	calendar.add(Calendar.DAY_OF_MONTH, 2);
  
    	AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    	// The trigger time is wall-clock time, so an RTC alarm type is needed
    	alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
	}
}
