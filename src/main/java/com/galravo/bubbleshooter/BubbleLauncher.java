/*
 * Draws a launcher built from several atlas regions and frame sprites, all rotated by the same
 * angle _dir, and reports the screen point it turns about. The caller sets the angle with
 * changeDirection and the frame with setIdx, then calls render and, separately, renderDayCung,
 * which lets that layer take its own place in the draw order.
 */
package com.galravo.bubbleshooter;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

public class BubbleLauncher {
	private int _idx = 0;
	
	/**
	 * Offset of the pivot from _cPos; each rotated draw uses an origin that lands at or near it,
	 * e.g. the bow drawn at x+0 with origin 102,13 turns about (x+102, y+37).
	 */
	private int _xCenter = 102;
	private int _yCenter = 37;
	
	private Coord _cPos;
	private TextureRegion _trTru;
	private TextureRegion _trTru1;
	private TextureRegion _trArrow;
	
	private Array<Sprite> _lstDayCung;
	private Array<Sprite> _lstCanhCung;
	
	private float _dir;
	
	public BubbleLauncher(Coord cPos, TextureAtlas atAll) {
		_cPos = cPos;
		
		_trTru = atAll.findRegion("tru");
		_trTru1 = atAll.findRegion("tru1");
		_trArrow = atAll.findRegion("arrow");
		
		_lstDayCung = atAll.createSprites("daycung");
		_lstCanhCung = atAll.createSprites("cung");
		
		_dir = 0;
	}
	
	public void render(SpriteBatch batch) {
		batch.draw(_trTru1, _cPos.x + 67, _cPos.y + 24);
		batch.draw(_trTru, _cPos.x + 67, _cPos.y + 24, 36, 6, 72, 174, 1, 1, _dir);
		
		batch.draw(_lstCanhCung.get(_idx), _cPos.x, _cPos.y + 24, 102, 13, 204, _lstCanhCung.get(_idx).getHeight(), 1, 1, _dir);
		batch.draw(_trArrow, _cPos.x + 74, _cPos.y + 4, 28, 32, 56, 41, 1, 1, _dir);
	}
	
	public void renderDayCung(SpriteBatch batch) {
		batch.draw(_lstDayCung.get(_idx), _cPos.x, _cPos.y + 92, 102, -55, 204, _lstDayCung.get(_idx).getHeight(), 1, 1, _dir);
	}
	
	public void changeDirection(float dir) {
		_dir = dir;
	}
	
	/**
	 * No range check here: idx must be valid in both sprite arrays when render and renderDayCung
	 * run.
	 */
	public void setIdx(int idx) {
		_idx = idx;
	}
	
	public int getRealCenterX() {
		return _cPos.x + _xCenter;
	}
	
	public int getRealCenterY() {
		return _cPos.y + _yCenter;
	}
	
	public float getDirection() {
		return _dir;
	}
	
	public Coord getPosition() {
		return _cPos;
	}
}
