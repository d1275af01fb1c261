/*
 * Plays a frame animation built from every atlas region that shares one name, with all frames
 * drawn at a common position. It runs a set number of passes over a frame range, optionally after
 * a delay and with an extra image drawn at an offset. render advances frames by elapsed time. When
 * the pass count runs out, it marks the sprite finished and fires the ICompleted handler once.
 */
package com.galravo.bubbleshooter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

public class ImageSprite implements IActivityRequestHandler.IEffect {
    private PikachuApp _game;
    private float _x;
    private float _y;
    private Array<Sprite> frames;

    private float _frameLength;
    private float animationElapsed = 0;
    private int currentFrame = 0;
    /**
     * Number of passes left. The short constructor sets Integer.MAX_VALUE, so that sprite
     * effectively loops forever.
     */
    private int nRepeat;
       
    private int nRepeatFrom = 0;
    private int nRepeatTo = 0;
    private double delayTime = 0.0;
    private TextureRegion trExtraImage = null;
    private Coord cExtraPos;
    private boolean isFinish = false;
    
    private IActivityRequestHandler.ICompleted _handler = null;
    
    public ImageSprite(PikachuApp game, TextureAtlas atlas, String pack, int x, int y, float frameLength, int repeat, IActivityRequestHandler.ICompleted handler) {
    	_handler = handler;
        _game = game;
        _x = x;
        _y = y;
        
        frames = atlas.createSprites(pack);
        
        for (int i = 0; i < frames.size; i++)
        {
        	frames.get(i).setPosition(_x, _y);
        }
        
        _frameLength = frameLength;
        nRepeat = repeat;
        // By default the loop covers all the frames.
        nRepeatTo = frames.size - 1;
    }
    
    public ImageSprite(PikachuApp game, TextureAtlas atlas, String pack, int x, int y, float frameLength) {
    	_game = game;
        _x = x;
        _y = y;
        frames = atlas.createSprites(pack);
        
        for (int i = 0; i < frames.size; i++)
        {
        	frames.get(i).setPosition(_x, _y);
        }
        
        _frameLength = frameLength;
        nRepeat = Integer.MAX_VALUE;
        nRepeatTo = frames.size - 1;
    }

    public void render() {
    	// A negative delayTime means the sprite is still waiting, and nothing is drawn until it
    	// rises past zero.
    	if(delayTime < 0) {
    		delayTime += Gdx.graphics.getDeltaTime();
    		return;
    	}
    	
        SpriteBatch batch = _game.getSpriteBatch();
        animationElapsed += Gdx.graphics.getDeltaTime();
        // Whole frame lengths are consumed, so a long gap can skip frames. With 0.1 s frames and
        // 0.25 s elapsed, it advances two frames and carries 0.05 over.
        while(animationElapsed > _frameLength){
            animationElapsed -= _frameLength;
            currentFrame++;
            // Going past the end of the range wraps to nRepeatFrom and uses up one pass. At zero
            // the handler is called and then cleared so it fires only once, and the method returns
            // without drawing.
            if(currentFrame > nRepeatTo){
                currentFrame = nRepeatFrom;
                nRepeat--;
                if(nRepeat == 0) {
                	if(_handler != null) {
                		_handler.onCompleted(0, 0);
                    	_handler = null;
                	}
                	isFinish = true;                	
                	return;
                }
            }
        }
        
        if(currentFrame <= nRepeatTo) frames.get(currentFrame).draw(batch);
        
        if(trExtraImage != null)
        	batch.draw(trExtraImage, _x + cExtraPos.x,  _y + cExtraPos.y);
    }
    
	public boolean isFinish() {
		return isFinish;
	}

	public void setPosition(float x, float y) {
		_x = x;
		_y = y;
		for(int i = 0; i < frames.size; i++) frames.get(i).setPosition(_x, _y);
	}
	
	public void setSize(int w, int h) {
		for(int i = 0; i < frames.size; i++) frames.get(i).setSize(w, h);
	}
	
	public Coord getSize() {
		// Reads frame 0, so at least one frame must exist.
		Coord c = new Coord((int)frames.get(0).getWidth(), (int)frames.get(0).getHeight());
		return c;
	}
	
	public void setRepeatTime(int repeat) {
		nRepeat = repeat;
	}
	
	public void setExtraImage(TextureRegion trImage, Coord pos) {
		trExtraImage = trImage;
		cExtraPos = pos;
	}
	
	public void reset() {
		currentFrame = 0;
		animationElapsed = 0;
		// Resets to a single pass rather than to the repeat count given to the constructor.
		nRepeat = 1;
		isFinish = false;
	}

	// stored negative; render counts it up to zero before the animation starts
	public void setDelayTime(double d) {
		delayTime = -d;
	}

	public void setRepeatRange(int i, int j) {
		// A negative argument leaves that end of the range unchanged.
		if(i >= 0) nRepeatFrom = i;
		if(j >= 0) nRepeatTo = j;
	}

	public void setInitFrame(int idxFrame) {
		currentFrame = idxFrame;
	}
	
	public void forceFinish() {
		isFinish = true;
	}
}
