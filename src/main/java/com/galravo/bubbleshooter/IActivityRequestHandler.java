/*
 * Declares the platform services the game calls, such as leaderboards, achievements, ads, social
 * posting, score storage and progress reports like submitFail. It also holds small callback
 * interfaces used by effects, dialogs and asynchronous storage and social requests.
 */
package com.galravo.bubbleshooter;

import java.util.ArrayList;
import java.util.List;

public interface IActivityRequestHandler {
	void submitScoreGamePlayServices(int score, int mode);
	void unlockAchievePlayer(int level);
	void unlockAchieveCombo(int combo);
	void increaseCollect();
	void increaseKillMonter();
	void showAchivementBoard();
	void showLeaderboard();
	void gotoApp();
	void moreApp();
	void showAds(final boolean show);	
	void showRateDialog();
	void submitScore(int score, int level, boolean isLastLevel, int star, App42StorageServiceListener handler);
	void postOnFacebook(int score, int mode, int level, int star);
	void postOnFacebookHome();
	void onFacebookLogout();
	void submitWin(int level, int move, int score, int fail);
	void submitFail(int level, int item);
	void getFriendBestScore(int level, App42StorageServiceListener handler);
	void getListFriendLastLevel(App42StorageServiceListener handler);
	String readUpdateLevel(int level);
	public boolean onFacebookLogin(IActivityRequestHandler.App42SocialServiceListener handler);
	public boolean isFacebookLogin();
	void linkUserFacebookAccount(IActivityRequestHandler.App42SocialServiceListener handler);
	void showSmartWall();
	void synScoreServerToLocal(App42SocialServiceListener handler);
	
	/**
	 * ImageSprite implements this interface. isFinish turns true once its passes run out or
	 * forceFinish is called.
	 */
	public interface IEffect {
    	public void render();
    	public boolean isFinish();
    	public void setPosition(float x, float y);
    }
    
    /**
     * InformationDlg calls yes() once its OK button's animation has finished.
     */
    public interface IConfirmHandler {
    	public void yes();
    	public void no();
    }
    
    /**
     * Passed to submitScore and to the friend queries so that they can deliver their results.
     */
    public interface App42StorageServiceListener {
        public void onSaveUserScoreSuccess();
		public void onGetLastLevelOfFriendsSuccess(List<String> strUser, List<Integer> intLevel);
		public void onGetTopNRankersFromFacebookSuccess(List<String> strUser, List<Integer> intScore);
    }
    
    public interface App42SocialServiceListener {
    	public void onLinkUserFacebookAccountSuccess();
    	public void onSynScoreServerToLocalSuccess(ArrayList<Integer> scores);
	}
    
    /**
     * ImageSprite calls onCompleted(0, 0) once, when its last pass ends.
     */
    interface ICompleted {
    	public void onCompleted(float x, float y);
    }
}
