package com.galravo.bubbleshooter;

import java.util.ArrayList;
import java.util.List;

/**
 * Platform services the game calls out to: scores, achievements, ads, social login and storage.
 * The listener interfaces below receive their results.
 */
public interface IActivityRequestHandler {
	void submitScoreGamePlayServices(int levelNum, int score);
	void unlockAchievePlayer(int ibrickRemoved);
	void unlockAchieveCombo(int combo);
	void increaseCollect();
	void increaseKillMonter();
	void showAchivementBoard();
	void showLeaderboard();
	void gotoApp();
	void moreApp();
	void showAds(final boolean show);	
	void showRateDialog();
	void submitScore(int lvIdx, int level, boolean isWin, int nStar, App42StorageServiceListener i);
	void postOnFacebook(int levelNum, int score, int nBonus, int nStar);
	void postOnFacebookHome();
	void onFacebookLogout();
	void submitWin(int levelNum, int score, int nStar, int remainBubble);
	void submitFail(int levelNum, int remainBubble);
	void getFriendBestScore(int level, App42StorageServiceListener i);
	void getListFriendLastLevel(App42StorageServiceListener i);
	String readUpdateLevel(int k);
	public boolean onFacebookLogin(IActivityRequestHandler.App42SocialServiceListener i);
	public boolean isFacebookLogin();
	void linkUserFacebookAccount(IActivityRequestHandler.App42SocialServiceListener i);
	void showSmartWall();
	void synScoreServerToLocal(App42SocialServiceListener i);
	
	/**
	 * Contract for self-drawing timed effects that render each frame and report when they are
	 * done. ImageSprite implements it.
	 */
	public interface IEffect {
    	public void render();
    	public boolean isFinish();
    	public void setPosition(float x, float y);
    }
    
    /**
     * Confirm dialogs call yes or no. InformationDlg only ever calls yes.
     */
    public interface IConfirmHandler {
    	public void yes();
    	public void no();
    }
    
    public interface App42StorageServiceListener {
        public void onSaveUserScoreSuccess();
		public void onGetLastLevelOfFriendsSuccess(List<String> strUser, List<Integer> intLevel);
		public void onGetTopNRankersFromFacebookSuccess(List<String> strUser, List<Integer> intScore);
    }
    
    public interface App42SocialServiceListener {
    	public void onLinkUserFacebookAccountSuccess();
    	public void onSynScoreServerToLocalSuccess(ArrayList<Integer> nLocalIndex);
	}
    
    /**
     * Completion callback with a position. ImageSprite always passes (0, 0).
     */
    interface ICompleted {
    	public void onCompleted(float x, float y);
    }
}
