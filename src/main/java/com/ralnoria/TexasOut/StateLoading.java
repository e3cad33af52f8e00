/*
 * Splash state that shows a loading background while a worker thread loads shared resources. It
 * waits two seconds and then moves to the login state. init also marks the user as logged out.
 */
package com.ralnoria.TexasOut;

import com.ralnoria.android.engine.AGState;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;

import java.util.Map;

public class StateLoading extends AGState implements Runnable{
	private static StateLoading instance;

	private StateLoading() {
	}

	public static StateLoading instance() {
		if (instance == null)
			instance = new StateLoading();
		return instance;
	}
	private ImageManager imgBG;
	@Override
	public void clear() {
		if (imgBG != null)
			imgBG = ImageManager.clear(imgBG);
	}

	@Override
	public void init(Map<Object, Object> mapInitParas) {
		if (imgBG == null)
			imgBG = ImageManager.createImage(MainCanvas.res, new int[] { R.drawable.bg_loading_l,
					R.drawable.bg_loading ,R.drawable.bg_loading});
		User.instance().isLogedIn = false;
		new Thread(this).start();
	}

	@Override
	public void paint(Graphics g) {
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		g.setColor(-1);
		g.drawImage(imgBG, 0, 0);
	}

	@Override
	public void start() {
	}

	@Override
	public void tick() {
	}

	@Override
	public void run() {
		// Resource loading, the pause and the state change all run on the worker thread started by
		// init.
		MainCanvas.instance().loadShareRes();
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		MainCanvas.instance().nextState(StateLogin.instance(), null);
	}

}
