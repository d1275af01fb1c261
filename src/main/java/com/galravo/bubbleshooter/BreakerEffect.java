/*
 * Scatters the sprites of an atlas region outward from a point over 0.9 s, advanced by render each
 * frame until isFinish. In break mode pieces use fixed offsets mirrored between halves and spin;
 * otherwise each piece gets a random reach chosen in the constructor and a side picked at random
 * on every frame.
 */
package com.galravo.bubbleshooter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.List;

public class BreakerEffect implements IActivityRequestHandler.IEffect {
	private PikachuApp _game;
	private boolean _isBreak;
	private Array<Sprite> pieces;
	private float _x, _y;
	private List<Integer> _lstWidth, _lstHeight;
	private double _animTime;
	private double _animTotalTime;
	
	public BreakerEffect(PikachuApp game, TextureAtlas atlas, String pack, int x, int y, boolean isBreak) {
		_game = game;
		_x = x;
		_y = y;
		_isBreak = isBreak;
		
		pieces = atlas.createSprites(pack);
		// Random reach lists exist only outside break mode, which uses fixed offsets instead.
		if (!_isBreak) {
			_lstWidth = new ArrayList<Integer>(pieces.size);
			_lstHeight = new ArrayList<Integer>(pieces.size);
		}
		for (int i = 0; i < pieces.size; i++) {
			pieces.get(i).setPosition(_x, _y);
			if (!_isBreak) {
				pieces.get(i).setScale(0.9f);
				// Per piece, horizontal reach is 106 to 320 and vertical reach 480 to 960.
				_lstWidth.add(MathUtils.random(106, 320));
				_lstHeight.add(MathUtils.random(480, 960));
			}
		}
		_animTime = 0.0;
		_animTotalTime = 0.9f;
	}

	@Override
	public void setPosition(float x, float y) {
		_x = x; _y = y;
		for (int i = 0; i < pieces.size; i++) {
			pieces.get(i).setPosition(_x, _y);
		}
	}

	@Override
	public void render() {
		SpriteBatch batch = _game.getSpriteBatch();
		_animTime += Gdx.graphics.getDeltaTime();
		if (_animTime < _animTotalTime) {
			float dx, dy;
			int count = pieces.size;
			if (_isBreak) {
				for (int i = 0; i < count; i++) {
					// Rotation reaches 720 degrees, two full turns, at the end.
					float angel = (float) (_animTime/_animTotalTime * 720);
					// Even-indexed pieces travel farther (150, 960) than odd ones (100, 640).
					if (i%2 == 0) {
						dx = 150; dy = 960;
					}
					else {
						dx = 100; dy = 640;
					}
					
					dy = (float) Animation.easeInBack(_animTime, _y, dy, _animTotalTime);
					// after two thirds of the animation the horizontal offset stays at its full width
					if (_animTime < _animTotalTime*2/3) {
						dx = (float) Animation.easeInQuad(_animTime, _x, dx, _animTotalTime*2/3) - _x;
					}
					
					// The first half of the pieces is mirrored to the left and spins the other
					// way.
					if (i < count/2) {
						dx = -dx;
						angel = -angel;
					}
					pieces.get(i).setPosition(_x + dx, dy);
					pieces.get(i).setRotation(angel);
					pieces.get(i).draw(batch);
				}
			} else {
				float angel = (float) (_animTime/_animTotalTime * 180);
				for (int i = 0; i < count; i++) {
					dy = (float) Animation.easeInBack(_animTime, _y, _lstHeight.get(i), _animTotalTime);
					
					if (_animTime < _animTotalTime*2/3) {
						dx = (float) Animation.easeInQuad(_animTime, _x, _lstWidth.get(i), _animTotalTime*2/3) - _x;
					} else dx = _lstWidth.get(i);
					
					// The side is drawn again every frame, so a piece may switch sides between
					// frames.
					if (MathUtils.random(1, 2) == 1) {
						dx = -dx;
						angel = -angel;
					}
					pieces.get(i).setPosition(_x + dx, dy);
					pieces.get(i).draw(batch);
				}
			}
		}
	}

	@Override
	public boolean isFinish() {
		// render stops drawing at the same time, so a finished effect shows nothing.
		return _animTime >= _animTotalTime;
	}
}
