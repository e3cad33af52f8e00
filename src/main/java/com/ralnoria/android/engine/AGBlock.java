/*
 * A map tile holding an image and a short ID. Painting passes the ID, screen position, source
 * rectangle and flip flags to the owning map's paintBlock.
 */
package com.ralnoria.android.engine;

import android.content.Context;
import android.content.res.Resources;

import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;

public class AGBlock {
	public ImageManager img;
	public short ID;
	
	AGMapTop map;
	
	public AGBlock(AGMapTop _map, ImageManager _img, int _ID) {
		map = _map;
		// The int ID is narrowed to short, so values outside the short range wrap.
		ID = (short)_ID;
		img = _img;
	}
	
	/**
	 * This constructor sets no map, so paint can only be used on blocks built with the other
	 * constructor.
	 */
	public AGBlock(Resources r, Context c, String _path) {
		img = ImageManager.createImage(r, c, _path);
	}
	
	public boolean
		paint(Graphics g, int nStartX, int nStartY,
			int nBeginX, int nBeginY, int nWidth, int nHeight,
			boolean vFlipLR, boolean vFlipTB) {
		
		return map.paintBlock(g, ID, nStartX, nStartY, 
				nBeginX, nBeginY, nWidth, nHeight,
				vFlipLR, vFlipTB);
	}
	
	public ImageManager getImg() { return img; }
}
