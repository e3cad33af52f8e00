/*
 * Animates the transition between game states for the engine's AGStateManager. tickClose raises
 * coverAlpha by 20 per tick, up to 255, while paintClose draws the cover image at that alpha.
 * tickLoading cycles a frame counter, and tickOpen lowers the alpha back to 0 while ticking the
 * incoming state. The close phase and the open phase each report done once COVER_TIME ms have
 * passed since their first tick. notifyMainCanvas makes nextState the current state of MainCanvas.
 */
package com.ralnoria.TexasOut;

import android.graphics.Color;
import android.view.MotionEvent;

import com.ralnoria.android.engine.AGStateManager;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;

import java.util.Map;

public class StateManager extends AGStateManager {
	private static StateManager instance;

	/**
	 * Upper bound of coverSquareWidth; it scales with elapsed time, so 400 ms of 800 gives 400 * 8
	 * / 800 = 4.
	 */
	private final static byte COVER_SQUARE_SIZE = 8;

	private int coverAlpha;

	private final static long COVER_TIME = 800; // msec
	/**
	 * 0 means the phase has not started; the first tick records the time. Only init resets it, so
	 * init must run before each transition for the timing to restart.
	 */
	private long closeStartTime;
	private long openStartTime;

	private byte coverSquareWidth;

	private ImageManager imgCover;
	private int frameChipRun;

	private StateManager() {

	}

	public static StateManager instance() {
		if (instance == null) {
			instance = new StateManager();
		}
		return instance;
	}

	@Override
	public void init(Map<Object, Object> paras) {
		closeStartTime = 0;
		openStartTime = 0;
		coverSquareWidth = 0;
		frameChipRun = 0;
		coverAlpha = 0;
	}

	@Override
	public void notifyMainCanvas() {
		MainCanvas.instance().currentState = nextState;
	}

	@Override
	public void paintClose(Graphics g) {
		paintCover(g);
	}

	@Override
	public void paintLoading(Graphics g) {
		if (imgCover == null) {
			// Created lazily by whichever paint method runs first, and kept afterwards.
			imgCover = ImageManager.createImage(MainCanvas.res, new int[] {
					R.drawable.cover_loading_480_320, R.drawable.cover_loading,
					R.drawable.cover_loading });
		}

		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		g.setColor(Color.BLACK);
		g.drawImage(imgCover, 0, 0);
	}

	@Override
	public void paintLoadDone(Graphics g) {

	}

	private void paintBack(Graphics g) {
	}

	@Override
	public void paintOpen(Graphics g) {
		paintCover(g);
	}

	private void paintCover(Graphics g) {
		if (imgCover == null) {
			imgCover = ImageManager.createImage(MainCanvas.res, new int[] {
					R.drawable.cover_loading_480_320, R.drawable.cover_loading,
					R.drawable.cover_loading });
		}
		
		
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		// The alpha is set on the shared g.paint and is not restored after the draw.
		g.paint.setAlpha(coverAlpha);
		g.drawImage(imgCover, 0, 0);
	}

	@Override
	public boolean tickClose() {
		if (closeStartTime == 0) {
			closeStartTime = System.currentTimeMillis();
		}

		// The fade is counted in ticks while completion is timed: 0 reaches 255 after 13 ticks (13
		// * 20 = 260, clamped). The two can therefore finish at different moments.
		coverAlpha += 20;
		if (coverAlpha >= 255) {
			coverAlpha = 255;
		}

		long pastTime = System.currentTimeMillis() - closeStartTime;
		if (pastTime >= COVER_TIME) {
			return true;
		} else {
			coverSquareWidth = (byte) (pastTime * COVER_SQUARE_SIZE / COVER_TIME);
			return false;
		}
	}

	@Override
	public void tickLoading() {
		// Cycles through the values 0 to 22.
		frameChipRun++;
		if (frameChipRun >= 23) {
			frameChipRun = 0;
		}
	}

	@Override
	public boolean tickLoadDone() {
		return false;
	}

	@Override
	public boolean tickOpen() {
		// The incoming state keeps ticking while the cover fades out.
		nextState.tick();

		if (openStartTime == 0) {
			openStartTime = System.currentTimeMillis();
		}

		coverAlpha -= 20;
		if (coverAlpha <= 0) {
			coverAlpha = 0;
		}

		long pastTime = System.currentTimeMillis() - openStartTime;
		if (pastTime >= COVER_TIME) {
			return true;
		} else {
			// Shrinks from 8 toward 0; at 200 ms, (800 - 200) * 8 / 800 = 6.
			coverSquareWidth = (byte) ((COVER_TIME - pastTime)
					* COVER_SQUARE_SIZE / COVER_TIME);
			return false;
		}
	}

	public void clear() {
		setAutoNext();
	}

	public void pointerProc(int x, int y) {

	}

	@Override
	public void start() {

	}

	@Override
	public boolean onTouchEventDown(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEventUp(MotionEvent ev) {
		return false;
	}
}
