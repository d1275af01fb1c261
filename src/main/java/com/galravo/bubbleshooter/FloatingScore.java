/*
 * A short-lived animated label, either text drawn with a font or an image region or ImageSprite,
 * that scales, fades and moves according to its AnimType. Each constructor picks the type, the
 * duration and, for image falls, a random rise. draw runs once per frame: it advances _time by the
 * frame delta, derives a scale ratio, an alpha and a position, and draws centred there. isFinished
 * then reports completion and passes the last drawn position to the handler once; ZoomInOut and
 * ZoomStar never finish.
 */
package com.galravo.bubbleshooter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class FloatingScore {
	public enum AnimType {
		Floating, Hole, ZoomOut, ZoomIn, ZoomFall, ZoomInOut, ZoomStar, Perfect, Fall, FallEnd, Transition
	}
	
	private ImageSprite _isSprite;
	private PikachuApp _game;
	private BitmapFont _font;
	private boolean _isImage;
	private String _text;
	private Vector2 _pos, _curPos, _desPos;
	private float _time;
	/**
	 * Each instance keeps its own duration; the text Floating constructor leaves it at 1.0.
	 */
	private float duration = 1.0f;
	
	public AnimType _animType;
	public Square.Type bubbleType = Square.Type.sqEmpty;
	
	private float _startZoom = 1.2f;
	private IActivityRequestHandler.ICompleted _handler = null;
	/**
	 * Rise height and the time spent rising in the first phase of Fall and FallEnd.
	 */
	private float upHeight = 0, upTime = 0;
	
	TextureRegion _image;
	
	/**
	 * Text that moves to the destination in 0.9 s while its scale eases from the default 1.2 down
	 * by 0.2.
	 */
	public FloatingScore(PikachuApp game, BitmapFont font, String score, float x, float y, float desX, float desY, Square.Type bbType, IActivityRequestHandler.ICompleted handler) {
		_handler = handler;
		_game = game;
		_font = font;
		_text = score;
		_pos = new Vector2(x, y);
		_curPos = new Vector2(x, y);
		_time = 0;
		_isImage = false;
		_desPos = new Vector2(desX, desY);
		_animType = AnimType.Transition;
		duration = 0.9f;
		bubbleType = bbType;
	}
	
	public FloatingScore(PikachuApp game, BitmapFont font, String score, float x, float y, AnimType type, IActivityRequestHandler.ICompleted handler) {
		_handler = handler;
		_game = game;
		
		_pos = new Vector2(x, y);
		_curPos = new Vector2(x, y);
		_time = 0;
		_isImage = false;
		_font = font;
		_text = score;
		duration = 0.9f;
		_animType = type;
		
		if (_animType == AnimType.ZoomOut) {
			// With 0.5 s the 0.6 s hold in draw starts below zero, so ZoomOut text shows at scale
			// 1.3 from the first frame.
			duration = 0.5f;
		} else if (_animType == AnimType.ZoomOut) {
			duration = 1.0f;
		}
	}
	
	public FloatingScore(PikachuApp game, BitmapFont font, String score, float x, float y, IActivityRequestHandler.ICompleted handler) {
		_handler = handler;
		_game = game;
		_font = font;
		_text = score;		
		_pos = new Vector2(x, y);
		_curPos = new Vector2(x, y);
		_time = 0;
		_isImage = false;
		_animType = AnimType.Floating;
	}
	
	public FloatingScore(PikachuApp game, TextureRegion image, float x, float y, float desX, float desY, Square.Type bbType, 
			float startZoom, AnimType anim, IActivityRequestHandler.ICompleted handler) {
		_handler = handler;
		_game = game;
		_image = image;
		_pos = new Vector2(x, y);
		_curPos = new Vector2(x, y);
		_time = 0;
		_isImage = true;
		_desPos = new Vector2(desX, desY);
		bubbleType = bbType;
		_animType = anim;
		duration = 1.0f;
		_startZoom = startZoom;
		if (_animType == AnimType.FallEnd) {
			duration = 1.3f;
			// FallEnd rises for a time in proportion to its height, e.g. 480 gives upTime
			// 0.5*480/500 = 0.48 s of the 1.3 s.
			upHeight = MathUtils.random(450, 500);
			
			float time = 0.5f;
			upTime = time * upHeight / 500;
		} else if (_animType == AnimType.Fall) {
			upHeight = MathUtils.random(30, 60);
			float time = 0.2f;
			upTime = time * upHeight / 60;
			// Fall lasts as long as its whole vertical path, upHeight out and then back past the
			// start to desY, at 500 units per second, e.g. y 200, desY 600 and upHeight 50 give
			// (600-150+50)/500 = 1.0 s.
			duration = (_desPos.y - (_pos.y - upHeight) + upHeight) * 1.0f / 500;
		} else if (_animType == AnimType.Transition) {
			duration = 0.9f;
		}
	}
	
	public FloatingScore(PikachuApp game, TextureRegion image, float x, float y, AnimType type, IActivityRequestHandler.ICompleted handler) {
		_handler = handler;
		_game = game;
		_image = image;
		_pos = new Vector2(x, y);
		_curPos = new Vector2(x, y);
		_time = 0;
		_isImage = true;
		duration = 0.9f;
		_animType = type;
		
		if (_animType == AnimType.ZoomInOut) {
			duration = 2.0f;
		} else if (_animType == AnimType.ZoomOut) {
			duration = 1.3f;
		} else if (_animType == AnimType.ZoomStar) {
			duration = 0.4f;
		}
	}

	public void draw() {
		SpriteBatch batch = _game.getSpriteBatch();
		
		_time += Gdx.graphics.getDeltaTime();
		// a negative time means the animation is still waiting to start
		if (_time < 0) {
			return;
		}

		if (_animType == AnimType.ZoomInOut && _time > duration) {
			_time = 0;
		}
		
		int w = 0, h = 0;
		// ratio scales the image or font and p is the alpha; both stay 1 for a type that sets
		// neither.
		float ratio = 1, p = 1, x = _pos.x, y = _pos.y;
		if (_animType == AnimType.Floating) {
			ratio = Animation.easeOutElastic(_time, 0.1f, 0.8f, duration - 0.2f);
			// Floating finishes its elastic growth 0.2 s early and fades over that last 0.2 s,
			// e.g. with 1.0 s, p is 0.5 at 0.9 s.
			if (_time >= duration - 0.2) {
				p = 1 - (float)(_time - duration + 0.2) / 0.2f;
			}
		} else if (_animType == AnimType.Hole) {
			ratio = Animation.easeInQuad(_time, _startZoom, -_startZoom + 0.05f, duration);
			x = Animation.easeInQuad(_time, _pos.x, _desPos.x - _pos.x, duration);
			y = Animation.easeInQuad(_time, _pos.y, _desPos.y - _pos.y, duration);
		} else if (_animType == AnimType.Transition) {
			ratio = Animation.easeInQuad(_time, _startZoom, -0.2f, duration);
			x = Animation.easeInQuad(_time, _pos.x, _desPos.x - _pos.x, duration);
			y = Animation.easeInQuad(_time, _pos.y, _desPos.y - _pos.y, duration);
		} else if (_animType == AnimType.Fall) {
			ratio = _startZoom;
			// The first phase rises by upHeight and covers a quarter of the x distance. The second
			// phase covers the other three quarters from that point.
			if (_time <= upTime) {
				x = Animation.easeLinear(_time, _pos.x, (_desPos.x - _pos.x) / 4, upTime);
				y = Animation.easeOutQuad(_time, _pos.y, -upHeight, upTime);
			} else {
				x = Animation.easeLinear(_time - upTime, _pos.x + (_desPos.x - _pos.x) / 4, (_desPos.x - _pos.x) * 3 / 4, 
						duration - upTime);
				y = Animation.easeInQuad(_time - upTime, _pos.y - upHeight, _desPos.y - (_pos.y - upHeight), 
						duration - upTime);
			}
		} else if (_animType == AnimType.FallEnd) {
			ratio = _startZoom;
			// FallEnd holds at the start for 0.1 s, then covers half the x distance while rising
			// and the other half while falling to desY.
			if (_time >= 0.1) {
				if (_time <= upTime) {
					x = Animation.easeLinear(_time - 0.1, _pos.x, (_desPos.x - _pos.x) / 2, upTime - 0.1);
					y = Animation.easeOutQuad(_time - 0.1, _pos.y, -upHeight, upTime - 0.1);
				} else {
					x = Animation.easeLinear(_time - upTime, _pos.x + (_desPos.x - _pos.x) / 2, (_desPos.x - _pos.x) / 2, 
							duration - upTime);
					y = Animation.easeInQuad(_time - upTime, _pos.y - upHeight, _desPos.y - (_pos.y - upHeight), 
							duration - upTime);
				}
			}
		} else if (_animType == AnimType.ZoomOut) {
			if (_time >= duration - 0.6) {
				ratio = 1.3f;
			} else {
				ratio = Animation.easeOutBounce(_time, 0.1f, 1.3f, duration - 0.6);
			}
		} else if (_animType == AnimType.ZoomFall) {
			// Grows from scale 1 by a change of 6 while the alpha drops linearly to 0 at the
			// duration.
			ratio = Animation.easeOutQuart(_time, 1, 6, duration);
			p = 1 - _time / duration;
		} else if (_animType == AnimType.ZoomIn) {
			ratio = Animation.easeInQuad(_time, 1, -0.9f, duration);
		} else if (_animType == AnimType.ZoomStar) {
			if (_time <= duration) {
				// Shrinks from 8 by 7 while fading in, e.g. p is 0.7 at 0.2 s of 0.4; past the
				// duration both fall back to 1.
				ratio = Animation.easeInQuad(_time, 8, -7, duration);
				p = _time / duration + 0.2f;
				if (p > 1) {
					p = 1;
				}
			}
		} else if (_animType == AnimType.ZoomInOut) {
			ratio = Animation.easeInOutZoom(_time, 1, 0.042f, duration);
		} else if (_animType == AnimType.Perfect) {
			// Perfect grows from 0.7 by 0.3 in all but the last 0.3 s, fades over those 0.3 s and
			// moves by -80 in y throughout; at 0.75 s of 0.9, p is 0.5.
			if (_time < duration - 0.3f) {
				ratio = Animation.easeOutQuad(_time, 0.7f, 0.3f, duration - 0.3f);
			} else {
				ratio = 1;
			}
			
			if (_time >= duration - 0.3) {
				p = 1 - (float)(_time - duration + 0.3) / 0.3f;
			}
			
			y = Animation.easeInQuad(_time, _pos.y, -80, duration);
		}
		
		if (_isImage) {
			if (_image != null) {
				w = Math.round(_image.getRegionWidth() * ratio);
				h = Math.round(Math.abs(_image.getRegionHeight()) * ratio);
			} else if (_isSprite != null) {
				w = _isSprite.getSize().x;
				h = _isSprite.getSize().y;
			}
		} else {
			// The scale affects both the measured bounds and the drawn glyphs, and is reset to 1
			// after drawing.
			_font.setScale(ratio);
			BitmapFont.TextBounds bound = _font.getBounds(_text);
			w = Math.round(bound.width);
			h = Math.round(bound.height);
		}
		
		_curPos.x = x;
		_curPos.y = y;
		
		if (_isImage) {
			// The batch colour carries the alpha and is set back to opaque so later draws are
			// unaffected.
			batch.setColor(new Color(1, 1, 1, p));
			if (_isSprite == null) {
				if (_image != null)
					batch.draw(_image, x - w / 2, y - h / 2, w, h);
			} else {
				_isSprite.setPosition(x - w / 2, y - h / 2);
				_isSprite.render();
			}
			batch.setColor(new Color(1, 1, 1, 1));
		} else {
			_font.setColor(new Color(1, 1, 1, p));
			_font.draw(batch, _text, x - w / 2, y - h / 2);
			_font.setScale(1);
			_font.setColor(new Color(1, 1, 1, 1));
		}
	}

	/**
	 * Meant to be called after draw, since the handler receives the position draw last recorded.
	 */
	public boolean isFinished() {
		boolean flag = _time >= duration && _animType != AnimType.ZoomInOut && _animType != AnimType.ZoomStar;
		if (flag && _handler != null) {
			_handler.onCompleted(_curPos.x, _curPos.y);
			_handler = null;
		}
		return flag;
	}
	
	public void setPosition(int x, int y) {
		_pos.x = x;
		_pos.y = y;
	}
	
	public Vector2 getCurrentPos() {
		return _curPos;
	}
	
	public float getX() {
		return _pos.x;
	}
	
	public float getY() {
		return _pos.y;
	}
	
	public void setWaitTime(float _waitTime) {
		// A negative value delays the start, e.g. -0.3 keeps the label hidden for 0.3 s of frames.
		this._time = _waitTime;
	}

	public void setImageSprite(ImageSprite sprite) {
		// A sprite, when set, is drawn instead of _image; if _image is also set, the centring
		// offset uses the scaled image size.
		_isSprite = sprite;
	}
}
