/*
 * A dialog shown before a level. The constructor loads assets, reads the effect and star
 * preferences, and prepares a score strip. That strip is either a single Guest row with the
 * locally saved score or, when _isFacebookLogin is set, avatars for the user and saved friends
 * plus a server request whose callback fills names, avatars and scores. render both advances and
 * draws: In slides the dialog in, Active waits, and once a clicked button's animation finishes it
 * switches to Out, which slides away and then calls closeMissionDlg or changes to StateLevel.
 * touchDown, touchDragged and touchUp let the strip be dragged sideways, and touchUp starts a
 * snap-back that render plays out.
 */
package com.galravo.bubbleshooter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

public class MissionDlg implements IActivityRequestHandler.App42StorageServiceListener{
	public enum State
	{
		In,Out,Active
	}
	/**
	 * Moves from In to Active on its own; it moves to Out only after a button click.
	 */
	private State _state;
	private PikachuApp _game;
	private Preferences prefs;
	private StateGame _stateGame;
	private LevelInfo _lvInfo;
	private TextureAtlas	_atAll, _atCharacter;
	/**
	 * Only x is animated, while y stays 248; the buttons, texts and stars are placed relative to
	 * this point.
	 */
	private Coord initPos;
	private final int CONST_X;
	private BitmapFont      _fntMission;
	private TextureRegion	_trBackground, _trDialog, _trLevelBg, _trHighScoreBg, _trCharacter, _trUserDefault, _trFacePos1;
	private BitmapFont	_fntUserName,_fntUserScore,_fntUserPos;
	private Button			_btnPlay, _btnClose;
	private TextureRegion   _trStar1, _trStar2, _trStar3;
	private TextureRegion   _trStar1Active, _trStar2Active, _trStar3Active;	
	private Sound			_sfClick;
	private boolean			_playSoundEffect,_isClicking=false;
	private int	_nStar;
	private BitmapFont      _fntLevel;
	/**
	 * animTime is shared by the In and Out slides and is reset to 0 at each switch; gapAnimTime
	 * times only the strip snap-back.
	 */
	private double			animTime,gapAnimTime;
	private double			animTotalTime;
	private Button			_clickButton;
	/**
	 * lstFullName, lstTexture and lstScore are parallel by index. render loops over
	 * lstScore.size() and indexes the other two, so they must be at least as long.
	 */
	private ArrayList<String>       lstFullName;
	private ArrayList<WebTexture>       lstTexture;
	private List<Integer>       lstScore;
	/**
	 * Built from the same UserName+ListFriend string that the callback splits, so the callback can
	 * pick an avatar from it by position.
	 */
	private ArrayList<WebTexture>   lstFriendWebTexture;
	private int 				nCurrentUserIndex;
	/**
	 * The width of one strip slot in pixels, used for drawing and for the snap-back limits.
	 */
	private final int GAP_USER_WIDTH=147;
	private int		nDownX;
	/**
	 * nGapX is the strip's current horizontal offset. nCacheGapX holds the offset when a drag or
	 * snap-back starts, and nGapLength holds the snap distance.
	 */
	private float 	nGapX,nCacheGapX,nGapLength;
	private boolean	isGapAnim;
	public MissionDlg(PikachuApp game,StateGame _gameState, LevelInfo lvInfo)
	{
		animTime=0;
		animTotalTime=0.5;
		_lvInfo=lvInfo;
		_game=game;
		_stateGame=_gameState;
		prefs=_gameState.prefs;
		_playSoundEffect=prefs.getBoolean("Effect",true);
		// The saved star count is keyed "Star"+level and defaults to 0, which draws all three
		// stars grey.
		this._nStar = prefs.getInteger("Star" + _lvInfo.level, 0);
		AssetManager assetManager = _game.getAssetManager();		
		
		_atAll = assetManager.get("all.pak", TextureAtlas.class);
		_atCharacter = assetManager.get("character.pak", TextureAtlas.class);
		CONST_X=98;
		initPos=new Coord(CONST_X,248);
		
		_trHighScoreBg = StateGame.loadTexture(assetManager,"backgrounds/high_score_bg.png");		
		_trHighScoreBg.setRegion(0,0,512,186);		
		_trHighScoreBg.flip(false, true);
		
		_trBackground = StateGame.loadTexture(assetManager, "backgrounds/dialog_bg.jpg");		
		_trBackground.setRegion(0,0,512,768);	
		_trBackground.flip(false, true);		
		
		_trDialog=_atAll.findRegion("dialog_bg");
		_trLevelBg=_atAll.findRegion("dialog_level");
		_trCharacter=_atCharacter.findRegion("character_mission");
		_trFacePos1=_atAll.findRegion("face_posbg");
		_trUserDefault =_atAll.findRegion("fb_user");
		
		_fntUserName=assetManager.get("fonts/face2.fnt",BitmapFont.class);
		_fntUserScore=assetManager.get("fonts/face3.fnt",BitmapFont.class);
		_fntUserPos=assetManager.get("fonts/fpos.fnt",BitmapFont.class);
		
		_sfClick = assetManager.get("sounds/click.ogg",Sound.class);
		TextureRegion icTemp=_atAll.findRegion("btn_play");
		_btnPlay=new Button(_game,initPos.x+50,initPos.y+242,0);
		_btnPlay.setBackground(icTemp);
		
		icTemp=_atAll.findRegion("btn_close");
		_btnClose=new Button(_game,initPos.x+397,initPos.y+4,0);
		_btnClose.setBackground(icTemp);
		
		_trStar1 = _atAll.findRegion("star1_grey");
		_trStar1Active = _atAll.findRegion("star1");
		_trStar2 = _atAll.findRegion("star2_grey");
		_trStar2Active = _atAll.findRegion("star2");
		_trStar3 = _atAll.findRegion("star3_grey");
		_trStar3Active = _atAll.findRegion("star3");
		
		_clickButton=null;
		_fntLevel=assetManager.get("fonts/score4.fnt",BitmapFont.class);
		_fntMission=assetManager.get("fonts/mission.fnt",BitmapFont.class);
		
		lstFullName=new ArrayList<String>();
        lstTexture=new ArrayList<WebTexture>();
        lstScore=new ArrayList<Integer>();
		if(_stateGame._isFacebookLogin)
        {
            // Get list of friend Ids, get their Score from server on this level
            String[] lstFriendUserId=(prefs.getString("UserName")+","+ prefs.getString("ListFriend")).split(",",-1);
            lstFriendWebTexture=new ArrayList<WebTexture>();
            for(int i=0;i<lstFriendUserId.length;i++)
            {
                if(!lstFriendUserId[i].equals(""))
                    lstFriendWebTexture.add(new WebTexture(lstFriendUserId[i],_trUserDefault));
            }
            // Stays -1 until the callback finds the user's id in the result.
            nCurrentUserIndex=-1;
            //Get from server
            _game.getFriendBestScore(_lvInfo.level, this);
            nDownX=0;
            nGapX=0;
		}
        else
        {
            lstFullName.add("Guest");
            lstScore.add(prefs.getInteger("Score" + _lvInfo.level, 0));
            nCurrentUserIndex=0;
            lstTexture.add(new WebTexture("", _trUserDefault));
        }		
		
		animTime=0;
		_state=State.In;
	}
	public void renderBg(SpriteBatch batch)
	{
		batch.draw(_trBackground, 0,0,640,960);
	}	
	/**
	 * Called after every change to initPos so the buttons' drawing and hit areas follow the
	 * dialog.
	 */
	private void updatePosition()
	{
		_btnPlay.setPosition(initPos.x+49,initPos.y+304);
		_btnClose.setPosition(initPos.x+397,initPos.y+4);
	}
	public void render(SpriteBatch batch)
	{
		////Update
		if(_state==State.In)
		{
			animTime+=Gdx.graphics.getDeltaTime();
			// Once 0.5 s has passed, x is set exactly to CONST_X so the slide ends on 98 however
			// long the last frame was.
			if(animTime>animTotalTime)
			{
				initPos.x=CONST_X;
				animTime=0;
				_state=State.Active;
			}
			else
			{
				// At t=0 x is -640, fully off screen, and as t nears 0.5 s it eases toward
				// -640+738=98.
				initPos.x=(int) Animation.easeOutQuad(animTime, -640, CONST_X+640, animTotalTime);
			}
			updatePosition();
		}
		else if(_state==State.Out)
		{
			animTime+=Gdx.graphics.getDeltaTime();
			if(animTime>animTotalTime)
			{
				// _clickButton is cleared so the close or state change fires once; _state stays
				// Out, so later frames only hold x at 640.
				initPos.x=640;
				if(_clickButton==_btnPlay)
				{
					_stateGame.closeMissionDlg();
				}
				else if(_clickButton==_btnClose)
				{
					_game.changeState("StateLevel");
				}
				_clickButton=null;
			}
			else
			{
				initPos.x=(int) Animation.easeOutQuad(animTime, CONST_X, 640, animTotalTime);
			}
			updatePosition();
		}
	
		//Draw
		batch.draw(_trCharacter,507,470);
		batch.draw(_trDialog,initPos.x,initPos.y);
		//Draw Background
		batch.draw(_trHighScoreBg,0,640,640,233);
		_fntMission.draw(batch,"Rescue the egg.", initPos.x+55, initPos.y+126);
		_fntMission.draw(batch,"You have "+_lvInfo.nMove +" bubbles.", initPos.x+55, initPos.y+176);
		
		/////Draw User    
		float dx,dy;    
		String fullName;            
		for(int i=0;i<lstScore.size();i++)
		{
			// For example, i=2 with nGapX=-50 gives dx=28+294-50=272.
			dx=28+(i)*GAP_USER_WIDTH+nGapX;dy=710;
			if(i==nCurrentUserIndex)
				batch.draw(_trFacePos1,dx,dy);
			else
				batch.draw(_trFacePos1,dx,dy);
			batch.draw(lstTexture.get(i).getTexture(),dx+52,dy+6,40,40);
			fullName=lstFullName.get(i);
			
			// Names of 12 or more characters are cut to their first 10 plus "...".
			if(fullName.length()>=12)
                fullName=fullName.substring(0,10)+"...";
            
            BitmapFont.TextBounds bound=_fntUserName.getBounds(fullName);
            // Name and score are centred in a 141-pixel slot, and the rank i+1 in a 48-pixel area
            // over the avatar.
            _fntUserName.draw(batch, fullName, dx+(141-bound.width)/2 , dy+47);                
            bound=_fntUserScore.getBounds(""+lstScore.get(i));
            _fntUserScore.draw(batch, ""+lstScore.get(i), dx+(141-bound.width)/2 , dy+66);
            bound=_fntUserPos.getBounds(""+(i+1));
            _fntUserPos.draw(batch, ""+(i+1), dx+52+(48-bound.width)/2 , dy+98);
		}
		
		
		//// Draw Level
		batch.draw(_trLevelBg, 206,0);
		BitmapFont.TextBounds b = _fntLevel.getBounds("Level "+_lvInfo.level);
		_fntLevel.draw(batch, "Level "+_lvInfo.level,239+ (184 - b.width) / 2,88);
		
		// Star k lights when the saved count is at least k, so 2 lights the first two.
		if (_nStar > 0) batch.draw(_trStar1Active,initPos.x+106,initPos.y-19); else batch.draw(_trStar1,initPos.x+106,initPos.y-19);			
		if (_nStar > 1) batch.draw(_trStar2Active,initPos.x+182,initPos.y-45); else batch.draw(_trStar2,initPos.x+182,initPos.y-45);
		if (_nStar > 2) batch.draw(_trStar3Active,initPos.x+266,initPos.y-19); else batch.draw(_trStar3,initPos.x+266,initPos.y-19);
		
		/////Draw Button
		_btnPlay.render();
		_btnClose.render();
		// Snap-back animation of the friend score strip
        if(isGapAnim)
        {
            gapAnimTime+=Gdx.graphics.getDeltaTime();
            // A timer of its own, apart from the slide animation. touchUp resets it to 0 when a
            // snap-back starts, and the snap-back takes 0.3 s.
            if(gapAnimTime>=.3)
            {
            	isGapAnim=false;
                nGapX=nCacheGapX+nGapLength;
            }
            else
                nGapX=Animation.easeOutQuad(gapAnimTime,nCacheGapX,nGapLength,.3);
        }
		// Out starts only after the clicked button's own animation ends; the _state check stops
		// animTime being reset on every later frame.
		if(_clickButton!=null&&_clickButton.isAnimFinish()&&_state!=State.Out)
		{
			animTime=0;
			_state=State.Out;
		}
		batch.setColor(new Color(1,1,1,1));
	}	
	
	/**
	 * The buttons take priority; a strip drag starts only when logged in and the touch lies in y
	 * 747–945. The click sound plays only when a button is hit.
	 */
	public void touchDown(int x,int y)
	{
		_isClicking=false;
		if(_btnPlay.isClicked(x, y))
			_clickButton=_btnPlay;
		else if(_btnClose.isClicked(x, y))
			_clickButton=_btnClose;
		else if(_stateGame._isFacebookLogin&&x>=0&&x<=640&&y>=747&&y<=945)
		{
			_isClicking=true;
			nDownX=x;
			nCacheGapX=nGapX;
		}
		if(_clickButton!=null&&_playSoundEffect)
		{
			_sfClick.play();
		}		
	}
    public void touchDragged(int x,int y)
    {
        if(_isClicking && _stateGame._isFacebookLogin)
        {
            // The offset is the offset at touch-down plus the finger's horizontal travel.
            nGapX=nCacheGapX+x-nDownX;
        }
    }
	public void touchUp(int x,int y)
	{
        if(_isClicking && _stateGame._isFacebookLogin)
        {
            // A strip pulled right of its start snaps back so that nCacheGapX+nGapLength ends at
            // 0.
            if(nGapX>0)
            {
                nCacheGapX=nGapX;
                nGapLength=-nGapX;
                gapAnimTime=0;
                isGapAnim=true;
            }
            else if(nGapX+lstTexture.size()*GAP_USER_WIDTH<351)
            {
                nCacheGapX=nGapX;
                // A strip of three or fewer goes back to its resting offset 0.
                nGapLength=Math.min(0,-((lstTexture.size()-3)*GAP_USER_WIDTH-90))-nCacheGapX;
                gapAnimTime=0;
                isGapAnim=true;
            }
        }	
	}
	
	///***** Listener From PikachuApp *////////
	@Override
	public void onGetTopNRankersFromFacebookSuccess(List<String> lstFacebookId, List<Integer> scores) {
		// The result replaces all three lists rather than adding to them.
		lstScore.clear();
		lstFullName.clear();
        lstTexture.clear();
        String userName=prefs.getString("UserName");
        
        // An empty result becomes one row for the user with the locally saved score; this adds to
        // the lists passed in.
        if(lstFacebookId.size()==0)
        {
            lstFacebookId.add(userName);
            scores.add(prefs.getInteger("Score" + _lvInfo.level,0));
        }
        String[] lstUserId=(userName+","+prefs.getString("ListFriend")).split(",",-1);
        // Full names are "##"-joined in the same order as the ids, so index j of lstUserId matches
        // tempListFullName[j].
        String[] tempListFullName=(prefs.getString("FullName")+"##"+ prefs.getString("ListFullName")).split("##",-1);
         
        boolean result;
        for(int i=0;i<lstFacebookId.size();i++)
        {
            if(lstFacebookId.get(i).equals(userName))
            {
                nCurrentUserIndex=i;
            }                
            result=false;
            for(int j=0;j<lstUserId.length;j++)
            {
                if(lstUserId[j].equals(lstFacebookId.get(i)))
                {
                    lstFullName.add(tempListFullName[j]);
                    result=true;
                    break;
                }                        
            }
            // An id missing from the local list gets an empty name, keeping names in step.
            if(result==false)
                lstFullName.add("");
            
            result=false;
            for(int j=0;j<lstUserId.length;j++)
            {
                if(lstUserId[j].equals(lstFacebookId.get(i)))
                {
                    // The avatar made in the constructor is reused by position j; ids not in the
                    // local list get a new WebTexture with the default image.
                    lstTexture.add(lstFriendWebTexture.get(j));
                    result=true;
                    break;
                }                        
            }                
            if(result==false)
            {
                lstTexture.add(new WebTexture(lstFacebookId.get(i),_trUserDefault));
            }
        }
		// lstScore becomes the passed list itself, so its order matches the names and avatars
		// built above.
		lstScore=scores;
	}
	
	@Override
	public void onGetLastLevelOfFriendsSuccess(List<String> lstFacebookId, List<Integer> lstLevel) {
		
	}
	@Override
	public void onSaveUserScoreSuccess() {
		
	}
}
