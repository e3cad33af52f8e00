/*
 * Models one chip of a fixed denomination: it loads its image at construction and animates toward
 * a target point. moveTo sets the target and a tick budget, and tick advances the chip one step
 * per call until it arrives; setPos places it at rest instead. paint draws the image centered on
 * the position while visible, and a chip flagged isThrowing hides itself on arrival.
 */
package com.ralnoria.TexasOut;

import com.ralnoria.android.util.AGMath;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;

public class Chip {
	public float value;
	public final static float VALUE_500000 = 500000;
	public final static float VALUE_100000 = 100000;
	public final static float VALUE_25000 = 25000;
	public final static float VALUE_5000 = 5000;
	public final static float VALUE_1000 = 1000;
	public final static float VALUE_500 = 500;
	public final static float VALUE_100 = 100;
	public final static float VALUE_25 = 25;
	public final static float VALUE_5 = 5;
	public final static float VALUE_1 = 1f;
	public final static float VALUE_0D25 = 0.25f;
	public final static float VALUE_0D05 = 0.05f;
	public final static float VALUE_0D01 = 0.01f;
	/**
	 * Denominations ordered from largest to smallest.
	 */
	public final static float[] CHIP_VALUE = { VALUE_500000, VALUE_100000,
			VALUE_25000,
			VALUE_5000, VALUE_1000, VALUE_500,
			VALUE_100, VALUE_25, VALUE_5,
			VALUE_1, VALUE_0D25, VALUE_0D05, VALUE_0D01 };
	ImageManager img;
	private float centerX;
	private float centerY;
	final static int CHIP_WIDTH = 20;
	final static int CHIP_HEIGHT = 20;
	final static int THICKNESS = 2;
	Player owner;

	/**
	 * The three fractional values map to fixed drawables; any other value is looked up by name as
	 * chip_ plus its integer value, with a suffix on the 480x320 screen size, so 500 becomes
	 * chip_500 or chip_500_480_320.
	 */
	public Chip(float value) {
		this.value = value;
		int id = 0;
		String suffix = "";
		if (gameMIDlet.instance().screenSize == gameMIDlet.SCREEN_SIZE_480_320) {
			suffix = "_480_320";
		}
		if (value == VALUE_0D01) {
			id = R.drawable.chip_0d01;
		} else if (value == VALUE_0D05) {
			id = R.drawable.chip_0d05;
		} else if (value == VALUE_0D25) {
			id = R.drawable.chip_0d25;
		} else {
			id = MainCanvas.res.getIdentifier("chip_" + (int) value + suffix,
					"drawable", MainCanvas.instance().context.getPackageName());
		}
		img = ImageManager.createImage(MainCanvas.res, id);
		isVisible = true;
	}

	/**
	 * Copies the image, position and target but not owner or movement state, so the copy starts
	 * idle and visible.
	 */
	public Chip(Chip oriChip) {

		value = oriChip.value;
		img = oriChip.img;
		centerX = oriChip.centerX;
		centerY = oriChip.centerY;
		targetX = oriChip.targetX;
		targetY = oriChip.targetY;
		isVisible = true;
	}

	/**
	 * Setting the target along with the position leaves the chip at rest here, so atPos holds for
	 * this point.
	 */
	public void setPos(float x, float y) {
		centerX = x;
		centerY = y;
		targetX = x;
		targetY = y;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public void paint(Graphics g) {
		if (isVisible) {
			g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
			g.drawImage(img, (centerX - img.getWidth() / 2), (centerY - img
					.getHeight() / 2));
		}
	}

	public boolean atPos(float targetX, float targetY) {
		return centerX == targetX && centerY == targetY;
	}

	public float getX() {
		return centerX;
	}

	public float getY() {
		return centerY;
	}

	private float targetX;
	private float targetY;

	/**
	 * The tick budget is the distance divided by MOVE_SPEED, rounded up and at least one. For
	 * example, a distance of 40 gives 40/16 = 2 remainder 8, so 3 ticks. The distance is measured
	 * on truncated integer coordinates.
	 */
	public void moveTo(float targetX, float targetY) {
		this.targetX = targetX;
		this.targetY = targetY;
		int distance = AGMath.getDistance((int) centerX, (int) centerY,
				(int) targetX, (int) targetY);
		stepsToTarget = distance / MOVE_SPEED;
		if (distance % MOVE_SPEED != 0) {
			stepsToTarget++;
		}
		if (stepsToTarget == 0) {
			stepsToTarget = 1;
		}
		isMoving = true;
	}

	private int stepsToTarget;
	boolean isMoving;
	boolean isThrowing;
	private boolean isVisible;
	/**
	 * Only moveTo reads this, to size the tick budget; the actual per-tick steps are worked out in
	 * tickMoving.
	 */
	private static int MOVE_SPEED = 16;

	public void tick() {
		tickMoving();
	}

	/**
	 * Each tick moves each axis by its remaining gap divided by the ticks left, at least 1, so the
	 * steps stay roughly even. Moving x from 0 to 40 over 3 ticks: 40/3 = 13 gives 13, then 27/2 =
	 * 13 gives 26, then 14/1 gives 40 and the budget reaches 0.
	 */
	private void tickMoving() {
		if (isMoving) {
			boolean ifMoved = false;
		
			if (centerX != targetX) {
				int stepX = (Math.abs((int) targetX - (int) centerX) / stepsToTarget);

				if (stepX < 1) {
					stepX = 1;
				}
				if (centerX > targetX) {
					centerX -= stepX;
				} else if (centerX < targetX) {
					centerX += stepX;
				}
				ifMoved = true;
			}

			if (targetY != centerY) {
				int step = Math.abs((int) targetY - (int) centerY)
						/ stepsToTarget;
				if (step < 1) {
					step = 1;
				}
				if (centerY > targetY) {
					centerY -= step;
				} else if (centerY < targetY) {
					centerY += step;
				}
				ifMoved = true;
			}

			if (ifMoved) {
				stepsToTarget--;
			}
			// The last tick, or one with nothing left to move, snaps to the exact target, absorbing
			// rounding or a 1 px overshoot. A throwing chip is hidden on arrival.
			if (stepsToTarget == 0 || !ifMoved) {
				centerX = targetX;
				centerY = targetY;
				isMoving = false;
				if (isThrowing) {
					isVisible = false;
				}
			}

		}
	}

}
