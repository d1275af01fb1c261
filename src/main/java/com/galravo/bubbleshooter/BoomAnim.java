/*
 * Plays an explosion as sprite frames over half a second centred on a cell, and uses the frame
 * counter to time board removals: the source cell is deleted once frame 1 is reached, and the
 * neighbour cells gathered in the constructor from frame 4 on.
 */
package com.galravo.bubbleshooter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

public class BoomAnim implements IActivityRequestHandler.IEffect {
	public double _animTime;
	public double _animTotalTime;
	private Array<Sprite> frames;
	private float _frameLength;
	public Coord _cSource;
	public Match _mResult;
	private PikachuApp _game;
	private StateGame _state;
	
	private float animationElapsed = 0.0F;
	private int currentFrame = 0;
	
	public BoomAnim(PikachuApp game, StateGame state, TextureAtlas atlas, String pack, Coord source) {
		_animTotalTime = 0.5;
		_game = game;
		_state = state;
		_cSource = source;
		_mResult = state.getNeightbor(_cSource);
		
		int width = 175;
		int height = 203;
		// Sprites are drawn at 350x406, twice the subtracted width and height, so each frame is
		// centred on the cell centre; odd rows add half a cell.
		int x = (int) (StateGame.gemsInitial.x + (source.x + 0.5f)*StateGame.CELL_W + source.y%2*StateGame.CELL_W/2 - width);
		int y = (int) (StateGame.gemsInitial.y + source.y*_state.CELL_H + StateGame.CELL_W/2 - height);
		
		frames = atlas.createSprites(pack);
		for (int i = 0; i < frames.size; i++) {
			frames.get(i).setPosition(x, y);
			frames.get(i).setSize(350, 406);
		}
		// Each frame gets an equal share of 0.5 s, e.g. 10 frames last 0.05 s each.
		_frameLength = (float) (_animTotalTime/frames.size);
	}
	
	@Override
	public void setPosition(float x, float y) {}
	
	@Override
	public void render() {
		SpriteBatch batch = _game.getSpriteBatch();
		_animTime += Gdx.graphics.getDeltaTime();
		
		animationElapsed += Gdx.graphics.getDeltaTime();
		// A long frame delta can skip several frames in one call.
		while (animationElapsed > _frameLength) {
			animationElapsed -= _frameLength;
			currentFrame ++;
		}
		
		if (currentFrame < frames.size)
			frames.get(currentFrame).draw(batch);
		
		if (currentFrame >= 1 && _cSource != null) {
			_state.deleteOneCell(_cSource, StateGame.DelType.Boom);
			_cSource = null;
		} else if (currentFrame >= 4 && _mResult != null) {
			for (Coord c: _mResult) {
				_state.deleteOneCell(c, StateGame.DelType.Boom);
			}
			_mResult = null;
		}
	}

	@Override
	public boolean isFinish() {
		return _animTime > _animTotalTime;
	}
}
