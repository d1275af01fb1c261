/*
 * Plays a frame-by-frame sprite effect over one board row and, during the first 0.4 seconds,
 * deletes that row's cells outward from the source column towards both row ends. The constructor
 * removes the booster at the source, loads the frames from the atlas and places them over the
 * source row. Each render call advances time, draws the current frame and asks the shared
 * StateGame to delete newly reached cells. isFinish reports the end of the effect, and setSize
 * places the frames again for a new height.
 */
package com.galravo.bubbleshooter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public class ThunderAnim implements IActivityRequestHandler.IEffect {

    private float animationElapsed = 0;
    private int currentFrame = 0;
    private Array<Sprite> frames;
    public double _animTotalTime = 0.6f;
    public double _animTime = 0;
    private float _frameLength;
    private int _height = 0;
    private Coord _pos;
    private PikachuApp _game;
    private Match _mResult = new Match();
    private StateGame _state;
    private Coord _cSource;
    private int _col;

    public ThunderAnim(PikachuApp game, StateGame state, TextureAtlas atlas, String pack, Coord source, int col, int row) {
        _game = game;
        _state = state;
        _cSource = source;
        _col = col;
        state.removeBooster(_cSource);
        frames = atlas.createSprites(pack);
        if (frames.size > 0)
            _height = (int) frames.get(0).getHeight();
        // Frames are shifted up by half the extra height: with a frame height of 80 and CELL_W of
        // 60, the integer offset (80 - 60) / 2 = 10 is subtracted from the row's y.
        _pos = new Coord(0, (int) (StateGame.gemsInitial.y + (source.y) * _state.CELL_H - ((_height - StateGame.CELL_W) / 2 )));
        for (int i = 0; i < frames.size; i++) {
            frames.get(i).setPosition(_pos.x, _pos.y);
        }
        // Spreads the 0.6 s over all frames, so 12 frames last 0.05 s each; with no frames the
        // length is infinite and nothing is ever drawn.
        _frameLength = (float) (_animTotalTime / frames.size);
    }

    public void render() {
        SpriteBatch batch = _game.getSpriteBatch();
        _animTime += Gdx.graphics.getDeltaTime();
        animationElapsed += Gdx.graphics.getDeltaTime();
        while (animationElapsed > _frameLength) { // use while not if, to cater for low FPS..
            animationElapsed -= _frameLength;
            currentFrame++;
        }
        // After the last frame nothing is drawn, but the sweep and isFinish keep running on time
        // alone.
        if (currentFrame < frames.size)
            frames.get(currentFrame).draw(batch);
        // Example with source.x = 3, col = 8 at 0.2 s: right target round(3 + 4 * 0.5) = 5, left
        // round(3 - 3 * 0.5) = 2. Every cell between the two targets is swept, and the frame that
        // passes 0.4 s sweeps to the row ends, so a long frame skips no cell.
        if (_animTime - Gdx.graphics.getDeltaTime() <= 0.4) {
            double time = Math.min(_animTime, 0.4);
            // The right target runs from the source column to the last column, col - 1, and the
            // left target runs to column 0, both over 0.4 s.
            int right = MathUtils.round((float) Animation.easeLinear(time, _cSource.x, _col - 1 - _cSource.x, 0.4));
            int left = MathUtils.round((float) Animation.easeLinear(time, _cSource.x, -_cSource.x, 0.4));
            for (int x = left; x <= right; x++) {
                Coord target = new Coord(x, _cSource.y);
                // _mResult ensures each cell is deleted only once, even though the sweep covers
                // it again on later frames.
                if (!_mResult.isMatched(target)) {
                    _mResult.add(target);
                    _state.deleteOneCell(target, StateGame.DelType.Thunder);
                }
            }
        }
    }

    /**
     * Finishes after 0.6 s of summed delta time, whatever the frame count.
     */
    public boolean isFinish() {
        return _animTime > _animTotalTime;
    }

    /**
     * Moves only the sprites and leaves _pos as it is, so a later setSize puts the frames back at
     * x 0 over the source row.
     */
    public void setPosition(float x, float y) {
        for (int i = 0; i < frames.size; i++) {
            frames.get(i).setPosition(x, y);
        }
    }

    public void setSize(int w, int h) {
        this._height = h;
        _pos = new Coord(0, (int) (StateGame.gemsInitial.y + (_cSource.y) * _state.CELL_H - ((_height - StateGame.CELL_W) / 2 )));
        for (int i = 0; i < frames.size; i++) {
            frames.get(i).setSize(w, h);
            frames.get(i).setPosition(_pos.x, _pos.y);
        }
    }
}
