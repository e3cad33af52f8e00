package com.ralnoria.android.util;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An animated sprite: frames cut from one image, and actions that are sequences of those frames.
 * The current action plays one sequence entry per update and starts again after its last entry.
 *
 * Its data is the raw resource named by spriteXName: UTF-8 text of whitespace-separated integers,
 * where '#' starts a comment running to the end of the line:
 * <pre>
 * frameCount
 * srcX srcY width height offsetX offsetY    (frameCount lines)
 * actionCount
 * length frame frame ...                    (actionCount lines, length frame indexes each)
 * </pre>
 * A frame is the rectangle (srcX, srcY, width, height) of the image, drawn with its top-left
 * corner at the paint position plus (offsetX, offsetY). A frame index may repeat in a sequence to
 * hold that frame longer.
 */
public class SpriteX {
	private ImageManager img;
	// frames[i] = {srcX, srcY, width, height, offsetX, offsetY}
	private int[][] frames;
	// actions[a] = the frame indexes of action a, in play order
	private int[][] actions;
	private int action;
	private int frame;
	private boolean isEnableUpdate = true;

	/**
	 * Reads the data from the raw resource spriteXName and the image from the drawable imageName.
	 */
	public SpriteX(Resources r, Context context, String spriteXName, String imageName) {
		this(r, context, spriteXName, ImageManager.createImage(r, context, imageName));
	}

	/**
	 * Reads the data from the raw resource spriteXName and cuts the frames from imageFrom, which
	 * stays shared with the caller.
	 */
	public SpriteX(Resources r, Context context, String spriteXName, ImageManager imageFrom) {
		img = imageFrom;
		int id = r.getIdentifier(spriteXName, "raw", context.getPackageName());
		if (id == 0) {
			throw new Resources.NotFoundException("raw " + spriteXName);
		}
		readData(r.openRawResource(id));
	}

	/**
	 * Shares the source's image, frames and actions, and starts from its action, frame and update
	 * mode.
	 */
	public SpriteX(SpriteX copySrc) {
		img = copySrc.img;
		frames = copySrc.frames;
		actions = copySrc.actions;
		action = copySrc.action;
		frame = copySrc.frame;
		isEnableUpdate = copySrc.isEnableUpdate;
	}

	private void readData(InputStream is) {
		String txt;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = is.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			txt = bytes.toString("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException("SpriteX data unreadable", e);
		} finally {
			try {
				is.close();
			} catch (IOException ignored) {
			}
		}
		String[] tokens = txt.replaceAll("#[^\n]*", " ").trim().split("\\s+");
		int p = 0;
		frames = new int[Integer.parseInt(tokens[p++])][6];
		for (int i = 0; i < frames.length; i++) {
			for (int j = 0; j < 6; j++) {
				frames[i][j] = Integer.parseInt(tokens[p++]);
			}
		}
		actions = new int[Integer.parseInt(tokens[p++])][];
		for (int i = 0; i < actions.length; i++) {
			actions[i] = new int[Integer.parseInt(tokens[p++])];
			for (int j = 0; j < actions[i].length; j++) {
				actions[i][j] = Integer.parseInt(tokens[p++]);
			}
		}
	}

	/**
	 * Switching to another action starts it from its first entry; setting the current action
	 * again changes nothing.
	 */
	public void setAction(int actionID) {
		if (actionID != action) {
			action = actionID;
			frame = 0;
		}
	}

	public int getAction() {
		return action;
	}

	/**
	 * sequenceIndex is the position in the current action's sequence.
	 */
	public void setFrame(int sequenceIndex) {
		frame = sequenceIndex;
	}

	public int getFrame() {
		return frame;
	}

	public int getSequenceLength() {
		return actions[action].length;
	}

	/**
	 * Width of the frame now shown.
	 */
	public int getFrameWidth() {
		return frames[actions[action][frame]][2];
	}

	public int getFrameHeight() {
		return frames[actions[action][frame]][3];
	}

	/**
	 * While update is disabled the sprite stays on its frame.
	 */
	public void enableUpdate(boolean playMode) {
		isEnableUpdate = playMode;
	}

	public boolean isEnableUpdate() {
		return isEnableUpdate;
	}

	/**
	 * Moves to the next sequence entry, back to the first after the last.
	 */
	public void update() {
		if (isEnableUpdate) {
			frame++;
			if (frame >= actions[action].length) {
				frame = 0;
			}
		}
	}

	/**
	 * True while action actionID is playing its last sequence entry.
	 */
	public boolean isAnimationEnd(int actionID) {
		return action == actionID && frame == actions[action].length - 1;
	}

	/**
	 * Drops the image, frames and actions; the sprite cannot be painted or updated afterwards.
	 * An image shared with others is not recycled.
	 */
	public void releaseAllAction() {
		img = null;
		frames = null;
		actions = null;
	}

	/**
	 * Paints at (0, 0), so the frame offsets are screen positions.
	 */
	public void paint(Graphics g) {
		paint(g, 0, 0);
	}

	public void paint(Graphics g, int screenX, int screenY) {
		int[] f = frames[actions[action][frame]];
		g.drawRegion(img, f[0], f[1], f[2], f[3], Graphics.TRANS_NONE,
				screenX + f[4], screenY + f[5], Graphics.TOP | Graphics.LEFT);
	}
}
