/*
 * A tappable element that draws an optional background region and an optional number, with zero
 * shown as "+". isClicked tests a point against the bounds and, on a hit, starts a short squash
 * animation; autoZoom starts a repeating pulse instead. Both animations share _animTime, which
 * render advances by the frame delta after drawing, so a click restarts the timing, and once the
 * squash ends the pulse starts again from zero.
 */
package com.galravo.bubbleshooter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class Button {
	private PikachuApp _game;
	private BitmapFont _font;
	private TextureRegion _background;
	private int _number;
	
	private Vector2 _pos;
	private int _width, _height;
	
	private double _animTime, _animTotalTime, _animZoomTime;
	private int _extraWidth;
	private boolean _isAnim;
	public boolean _isZoom;
	
	private int _extraEdge;
	
	public Button(PikachuApp game, int x, int y, int number, TextureRegion background, BitmapFont font) {
		_game = game;
		setBackground(background);
		_font = font;
		_number = number;
		
		_pos = new Vector2(x, y);
		_width = 0;
		_height = 0;
		_animTime = 0;
		_animTotalTime = 0.4f;
		_animZoomTime = 1;
		_isAnim = false;
		_isZoom = false;
		_extraEdge = 0;
	}
	
	/**
	 * Leaves _width and _height at 0 until setBackground is called, so with no extra edge
	 * isClicked matches nothing.
	 */
	public Button(PikachuApp game, int x, int y, int number) {
		_game = game;
		_number = number;
		_background = null;
		_font = null;
		
		_pos = new Vector2(x, y);
		
		_animTime = 0;
		_animTotalTime = 0.3f;
		_animZoomTime = 1.3f;
		_extraWidth = 5;
		_isZoom = false;
		_extraEdge = 0;
	}
	
	public void render() {
		SpriteBatch batch = _game.getSpriteBatch();
		
		if (_background != null) {
			if (_isAnim) {
				// The squash narrows the button by extra_w on each side and grows it by extra_h
				// top and bottom, e.g. extra_h 2 gives extra_w round(6.6) = 7.
				int extra_h = Math.round(Animation.easeInOutZoom(_animTime, 0, _extraWidth, _animTotalTime));
				int extra_w = Math.round(3.3f * extra_h);
				batch.draw(_background, extra_w + _pos.x, _pos.y - extra_h, _width - extra_w * 2, _height + extra_h * 2);
			} else if (_isZoom && _animTime <= _animZoomTime) {
				int extra_h = Math.round(Animation.easeInOutZoom(_animTime, 0, 1, _animZoomTime));
				// The pulse grows both axes in proportion to the size, e.g. 200x50 with extra_h 1
				// gives extra_w 4.
				int extra_w = Math.round(extra_h * 1.0f * _width / _height);
				batch.draw(_background, _pos.x - extra_w, _pos.y - extra_h, _width + extra_w * 2, _height + extra_h * 2);
			} else {
				batch.draw(_background, _pos.x, _pos.y, _width, _height);
			}
		}
		
		if (_font != null) {
			String text = "" + _number;
			if (_number == 0)
				text = "+";
			BitmapFont.TextBounds bound = _font.getBounds(text);
			_font.draw(batch, text, _pos.x + (_width - bound.width) / 2, _pos.y + 4);
		}
		
		if (_isAnim) {
			_animTime += Gdx.graphics.getDeltaTime();
			if (_animTime >= _animTotalTime) {
				_isAnim = false;
				_animTime = 0;
			}
		} else if (_isZoom) {
			_animTime += Gdx.graphics.getDeltaTime();
			if (_animTime > _animZoomTime) {
				// Subtracting rather than zeroing keeps the leftover time, so the pulse loops
				// without a jump.
				_animTime -= _animZoomTime;
			}
		}
	}
	
	public int getX() {
		return (int) _pos.x;
	}
	public int getY() {
		return (int) _pos.y;
	}
	
	public int getHeight() {
		return _height;
	}
	
	public void setX(int x) {
		_pos.x = x;
	}
	
	public void setY(int y) {
		_pos.y = y;
	}
	
	public void setExtraEdge(int extra) {
		_extraEdge = extra;
	}
	
	public void setPosition(int x, int y) {
		_pos.x = x;
		_pos.y = y;
	}
	
	public int getNumber() {
		return _number;
	}
	
	public void setNumber(int number) {
		_number = number;
	}
	
	public void descreaseNumber() {
		_number--;
	}
	
	public void increaseNumber() {
		_number++;
	}
	
	public void autoZoom() {
		_animTime = 0;
		_isZoom = true;
	}
	
	public void setBackground(TextureRegion background) {
		_background = background;
		if (background != null) {
			_width = _background.getRegionWidth();
			_height = Math.abs(_background.getRegionHeight());
			// The squash depth is 5% of the height, e.g. a 60-high region gives 3.
			_extraWidth = Math.round(_height * 0.05f);
		}
	}
	
	public void setBackground(TextureRegion background, int width, int height) {
		setBackground(background);
		_width = width;
		_height = height;
	}
	
	public void setFont(BitmapFont font) {
		_font = font;
	}
	
	public boolean isClicked(int mX, int mY) {
		// Strict bounds widened by _extraEdge on every side: at x 100, width 80 and edge 10, only
		// 90 < mX < 190 counts.
		boolean flag = mX > _pos.x - _extraEdge && mX < _pos.x + _width + _extraEdge &&
				mY > _pos.y - _extraEdge && mY < _pos.y + _height + _extraEdge;
		if (flag) {
			_animTime = 0;
			_isAnim = true;
		}
		return flag;
	}
	
	public boolean isAnimFinish() {
		return !_isAnim;
	}
}
