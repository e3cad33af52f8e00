package com.ralnoria.android.engine;

import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;

/**
 * A tile map's blocks. mapBlocks holds each block by its ID (0 stays empty); AGTile.initBlock fills
 * it. A block is a BLOCK_SIZE square cut from its block's image, which is read left to right and
 * top to bottom: block ID 1 is the image's first square, ID 2 the next, and so on.
 */
public class AGMapTop {
	public static final int BLOCK_SIZE = 16;
	public AGBlock[] mapBlocks;

	/**
	 * blockSum is the highest block ID the map uses.
	 */
	public AGMapTop(int blockSum) {
		mapBlocks = new AGBlock[blockSum + 1];
	}

	/**
	 * Draws block ID with its top-left corner at (nStartX, nStartY), clipped to the visible area
	 * (nBeginX, nBeginY, nWidth, nHeight), mirrored left-right and/or top-bottom as asked. Returns
	 * true when the image has no square for this ID: the block is empty, nothing is drawn and
	 * nothing there can collide.
	 */
	public boolean paintBlock(Graphics g, short ID, int nStartX, int nStartY,
			int nBeginX, int nBeginY, int nWidth, int nHeight,
			boolean vFlipLR, boolean vFlipTB) {
		ImageManager img = mapBlocks[ID].img;
		int columns = img.getWidth() / BLOCK_SIZE;
		int index = ID - 1;
		if (index < 0 || index >= columns * (img.getHeight() / BLOCK_SIZE)) {
			return true;
		}
		int transform = Graphics.TRANS_NONE;
		if (vFlipLR && vFlipTB) {
			transform = Graphics.TRANS_ROT180;
		} else if (vFlipLR) {
			transform = Graphics.TRANS_MIRROR;
		} else if (vFlipTB) {
			transform = Graphics.TRANS_MIRROR_ROT180;
		}
		g.setClip(nBeginX, nBeginY, nWidth, nHeight);
		g.drawRegion(img, (index % columns) * BLOCK_SIZE, (index / columns) * BLOCK_SIZE,
				BLOCK_SIZE, BLOCK_SIZE, transform, nStartX, nStartY, Graphics.TOP | Graphics.LEFT);
		return false;
	}
}
