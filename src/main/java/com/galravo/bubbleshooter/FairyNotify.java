/*
 * A timed notification effect: an animated sprite with an extra region and the value multi minus
 * one drawn on it. render advances _animTime each frame through In (0.33 s), Active (0.6 s) and
 * Out; only during Out do the sprite and labels fly off along a random offset of 300 to 400
 * horizontally either way and up to 300 vertically, after which isFinish reports true.
 */
package com.galravo.bubbleshooter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

public class FairyNotify implements IActivityRequestHandler.IEffect {
	private final float FRAME_LENGTH = 0.03f;
	
	private PikachuApp _game;
	private float _x, _y;
	private int _multi, _dw, _dh;
	private BitmapFont _font;
	private TextureRegion _extra;
	
	private double _animTime;
	private State _state;
	ImageSprite spSprite;
	enum State {
		In, Active, Out, Finish
	}

	public FairyNotify(PikachuApp game, TextureAtlas atlas, String pack, TextureRegion extra, int x, int y, int multi, BitmapFont font) {
		_game = game;
		_x = x;
		_y = y;
		_multi = multi;
		
		_animTime = 0;
		_state = State.In;
		_font = font;
		_extra = extra;
		
		_dw = MathUtils.random(300, 400);
		if (MathUtils.randomBoolean())
			_dw = -_dw;
		_dh = MathUtils.random(-300, 300);
		
		spSprite = new ImageSprite(game, atlas, pack, x, y, FRAME_LENGTH);
		spSprite.setRepeatRange(11, -1);
	}

	@Override
	public void render() {
		SpriteBatch batch = _game.getSpriteBatch();
		
		_animTime += Gdx.graphics.getDeltaTime();
		
		float dx = _x, dy = _y;
		if (_state == State.In) {
			if (_animTime >= 0.33f) {
				_animTime = 0;
				_state = State.Active;
			}
		} else if (_state == State.Active) {
			if (_animTime >= 0.6f) {
				_animTime = 0;
				_state = State.Out;
			}
		} else if (_state == State.Out) {
			if (_animTime >= 0.4f) {
				// On the frame Out ends, only the labels take this end position; the sprite keeps
				// its last one.
				dx = Animation.easeOutQuad(_animTime, _x, _dw, 0.4f);
				dy = Animation.easeInBack(_animTime, _y, _dh, 0.4f);
				
				_animTime = 0;
				_state = State.Finish;
			} else {
				dx = Animation.easeOutQuad(_animTime, _x, _dw, 0.3f);
				dy = Animation.easeOutBack(_animTime, _y, _dh, 0.3f);
				spSprite.setPosition(dx, dy);
			}
		}
		
		spSprite.render();
		
		// The labels are placed from dx, dy, which stay at _x, _y during In and Active.
		batch.draw(_extra, dx + 52, dy + 97);
		
		// Scale is put back to 1 after drawing so later users of the same font draw at normal
		// size.
		_font.setScale(0.9f);
		BitmapFont.TextBounds bound = _font.getBounds("" + (_multi - 1));
		_font.draw(batch, "" + (_multi - 1), dx + 52 + (80 - bound.width) / 2, dy + 113);
		_font.setScale(1.0f);
	}

	@Override
	public boolean isFinish() {
		return _state == State.Finish;
	}

	@Override
	public void setPosition(float x, float y) {
		_x = x;
		_y = y;
	}

}
