package com.ralnoria.android.engine;

import android.view.MotionEvent;

import com.ralnoria.android.util.Graphics;

import java.util.Map;

/**
 * Base of every state. MainCanvas ticks and paints the current state and passes it the touch,
 * gesture and back-key events; gameMIDlet stops and starts its music on pause and resume. The
 * event handlers here handle nothing and return false, and a state without music does nothing in
 * startMusic and stopMusic; states override what they use and may call these through super.
 */
public abstract class AGState {

	/**
	 * Loads the state's resources. paras may be null.
	 */
	public abstract void init(Map<Object, Object> paras);

	/**
	 * Frees what init loaded.
	 */
	public abstract void clear();

	public abstract void paint(Graphics g);

	public abstract void tick();

	/**
	 * Called once the state is open, after init.
	 */
	public abstract void start();

	/**
	 * Gets ACTION_DOWN and ACTION_MOVE.
	 */
	public boolean onTouchEventDown(MotionEvent event) {
		return false;
	}

	public boolean onTouchEventUp(MotionEvent event) {
		return false;
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	/**
	 * Returns true when the back key was handled.
	 */
	public boolean onKeyDownBack() {
		return false;
	}

	public void startMusic() {
	}

	public void stopMusic() {
	}
}
