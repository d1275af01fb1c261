package com.galravo.bubbleshooter;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Base of the game's screens. PikachuApp draws _trMainBg full screen, then calls renderBg,
 * renderBg1 and, while _isRenderDetail is set, render (else renderDialog). Input methods return
 * false unless a screen overrides them.
 */
public abstract class State implements InputProcessor {
	protected PikachuApp _parent;
	public TextureRegion _trMainBg = null;
	public boolean _isRenderDetail = true;

	public State(PikachuApp parent) {
		_parent = parent;
	}

	/**
	 * A new region over the loaded texture on each call, so callers may crop and flip it.
	 */
	public static TextureRegion loadTexture(AssetManager manager, String fileName) {
		return new TextureRegion(manager.get(fileName, Texture.class));
	}

	public void load() {
	}

	public void unload() {
	}

	public void assignResources() {
	}

	public void update(double deltaT) {
	}

	public void render() {
	}

	public void renderBg() {
	}

	public void renderBg1() {
	}

	public void renderDialog() {
	}

	// Called when the app switches away from this screen and back to it.
	public void pause() {
	}

	public void resume() {
	}

	// Called when the whole application is paused or resumed.
	public void pauseEvent() {
	}

	public void resumeEvent() {
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}
}
