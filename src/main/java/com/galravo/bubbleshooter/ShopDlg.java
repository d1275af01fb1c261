/*
 * A shop dialog that lets the player spend coins, read from the "Coin" preference, on colour,
 * boom, long-line and more-bubble items. touchDown accepts at most one pending press, takes the
 * price off the local balance and plays a coin sound. render runs a 0.5 s fade-in (In to Active)
 * and waits for the pressed button's own animation to finish. Long-line and more-bubble purchases
 * are then applied at once and the dialog stays open. Colour, boom and close start a fade-out
 * (Out), after which StateGame applies the purchase and closes the dialog, receiving the remaining
 * balance.
 */
package com.galravo.bubbleshooter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ShopDlg {

	public enum State{
		In,
		Out,
		Active
	}
	
	/**
	 * Working copy of the stored coin count; each purchase lowers it, and the buy calls on
	 * StateGame receive the balance left.
	 */
	private int nCoin=0;
	
	private final int COLOR_PRICE=10;
	private final int BOOM_PRICE=15;
	private final int MORE_BUBBLE_PRICE=20;
	private final int LONG_LINE_PRICE=20;
	
	private LevelInfo _lvInfo;
	
	private  double animTime=0;
	/**
	 * Length in seconds of both the fade-in and the fade-out; animTime accumulates frame deltas
	 * against it.
	 */
	private final double animTotalTime=0.5f;
	
	
	private PikachuApp _game;
	
	/**
	 * True means the item is already owned, so its button shows the "_dis" region and touchDown
	 * refuses it.
	 */
	private boolean _isLongLine;
	private boolean _isMoreBubble;
	
	private StateGame _stateGame;
	private Preferences prefs;
	private boolean _playSoundEffect;
	
	private TextureAtlas _atAll;
	private final int CONST_X=428;
	
	private Coord initPos;
	
	private TextureRegion _trBackground;
	
	private Sound _sfClick;
	
	private Button _btnColor;
	private Button _btnBoom;
	private Button _btnLongLine;
	private Button _btnMoreBubble;
	private Button _btnClose;
	/**
	 * Button accepted by the last touchDown; while it is non-null, further touches are ignored
	 * until render resolves the purchase.
	 */
	private Button _clickButton;
	
	public ShopDlg(PikachuApp game,StateGame _gameState,LevelInfo lvInfo
			,boolean isLongLine,boolean isMoreBubble) {
		
		_lvInfo=lvInfo;
		_game=game;
		
		_isLongLine=isLongLine;
		_isMoreBubble=isMoreBubble;
		
		_stateGame=_gameState;
		prefs=_gameState.prefs;
		_playSoundEffect=prefs.getBoolean("Effect",true);
		
		nCoin=prefs.getInteger("Coin");

		AssetManager assetManager=_game.getAssetManager();
		_atAll=assetManager.get("all.pak",TextureAtlas.class);
		// The dialog is anchored at (428, 686) and every button is placed relative to it; the
		// close button sits 15 left of and 21 below the anchor.
		initPos=new Coord(CONST_X,86+600);
		
		_trBackground=_atAll.findRegion("shop_dialog_bg");
		
		_sfClick=assetManager.get("sounds/coin.ogg",Sound.class);
		
		TextureRegion icTemp=_atAll.findRegion("btn_color");
		_btnColor=new Button(game,initPos.x+10,initPos.y+11,0);
		_btnColor.setBackground(icTemp);
		
		icTemp=_atAll.findRegion("btn_boom");
		_btnBoom=new Button(game,initPos.x+106,initPos.y+11,0);
		_btnBoom.setBackground(icTemp);
		
		if(_isLongLine)
			icTemp=_atAll.findRegion("btn_long_line_dis");
		else
			icTemp=_atAll.findRegion("btn_long_line");
		_btnLongLine=new Button(game,initPos.x+10,initPos.y+93,0);
		_btnLongLine.setBackground(icTemp);
		
		if(_isMoreBubble)
			icTemp=_atAll.findRegion("btn_morebubble_dis");
		else
			icTemp=_atAll.findRegion("btn_morebubble");
		_btnMoreBubble=new Button(game,initPos.x+106,initPos.y+93,0);
		_btnMoreBubble.setBackground(icTemp);
		
		icTemp=_atAll.findRegion("btn_close2");
		_btnClose=new Button(game,initPos.x-15,initPos.y-21,0);
		_btnClose.setBackground(icTemp);
		
		
		_clickButton=null;
		
		animTime=0;
		_state=State.In;
	}
	
	public void renderBg(SpriteBatch batch){
	}
	
	private State _state;
	
	private void updatePosition(){
		
	}
	
	public void render(SpriteBatch batch){
		// Alpha eases from 0 to 1; once more than 0.5 s has passed the dialog becomes Active and
		// draws with the tint left from the last frame.
		if(_state==State.In){
			animTime+=Gdx.graphics.getDeltaTime();
			if(animTime>animTotalTime){
				animTime=0f;
				_state=State.Active;
			}
			else{
				float p=Animation.easeOutQuad(animTime, 0, 1, animTotalTime);
				batch.setColor(1, 1, 1, p);
			}
		}
		else if(_state==State.Out){
			animTime+=Gdx.graphics.getDeltaTime();
			// When the fade-out ends, a pending colour or boom purchase is applied, and the dialog
			// closes even when the close button was the one pressed.
			if(animTime>animTotalTime){
				if(_clickButton==_btnColor){
					_stateGame.buyColor(nCoin);
				}
				else if(_clickButton==_btnBoom){
					_stateGame.buyBoom(nCoin);
				}
				_stateGame.closeShopDlg();
				_clickButton=null;
			}
			else{
				// Start value 1 with change -1, so alpha eases from 1 down to 0.
				float p=Animation.easeOutQuad(animTime,1, -1, animTotalTime);
				batch.setColor(1, 1, 1, p);
			}
		}
		batch.draw(_trBackground,initPos.x,initPos.y);
		_btnBoom.render();
		_btnColor.render();
		_btnLongLine.render();
		_btnMoreBubble.render();
		_btnClose.render();
		// Waits for the pressed button's animation; in the Out state nothing more happens here,
		// because the purchase is handled when the fade ends.
		if(_clickButton!=null && _clickButton.isAnimFinish()){
			if(_state==State.Out);
			else if(_clickButton==_btnMoreBubble || _clickButton==_btnLongLine){
				if(_clickButton==_btnMoreBubble)
					_stateGame.buyMoreBubble(nCoin);
				else if(_clickButton==_btnLongLine)
					_stateGame.buyLongLine(nCoin);
				_clickButton=null;
			}
			else{
				animTime=0;
				_state=State.Out;
			}
		}
		// Restores an opaque white tint so later draws in the batch are not faded.
		batch.setColor(new Color(1,1,1,1));
	}
	
	public void touchDown(int x,int y){
		if(_clickButton!=null)
			return;
		// Branches are checked in order and the first match wins; an item is taken only when the
		// balance covers its price, e.g. with 12 coins colour (10) leaves 2 while boom (15) is
		// ignored.
		if(nCoin>=COLOR_PRICE && _btnColor.isClicked(x, y)){
			_clickButton=_btnColor;
			nCoin-=COLOR_PRICE;
		}
		else if(nCoin>=BOOM_PRICE && _btnBoom.isClicked(x, y)){
			_clickButton=_btnBoom;
			nCoin-=BOOM_PRICE;
		}
		else if(nCoin>=LONG_LINE_PRICE && _btnLongLine.isClicked(x, y) && !_isLongLine){
			_clickButton=_btnLongLine;
			_isLongLine=true;
			nCoin-=LONG_LINE_PRICE;
			_btnLongLine.setBackground(_atAll.findRegion("btn_long_line_dis"));
		}
		else if(nCoin>=MORE_BUBBLE_PRICE && _btnMoreBubble.isClicked(x, y) && !_isMoreBubble){
			_clickButton=_btnMoreBubble;
			_isMoreBubble=true;
			nCoin-=MORE_BUBBLE_PRICE;
			_btnMoreBubble.setBackground(_atAll.findRegion("btn_morebubble_dis"));
		}
		else if(_btnClose.isClicked(x, y)){
			_clickButton=_btnClose;	
		}
		// The coin sound plays only for purchases, not for closing.
		if(_clickButton!=null && _clickButton!=_btnClose){
			if(_playSoundEffect){
				_sfClick.play();
			}
		}
	}
}
