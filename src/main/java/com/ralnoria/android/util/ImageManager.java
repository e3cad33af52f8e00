package com.ralnoria.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Holds one bitmap. Images are decoded at the PNG's own pixel size (no density scaling), since
 * Graphics places them by getWidth and getHeight.
 */
public class ImageManager {
	private static Resources res;
	/**
	 * gameMIDlet's screen size: 0 for 480x320, 1 for 800x480, 2 for 854x480. It picks the id in
	 * createImage(Resources, int[]).
	 */
	private static int screenSize;

	private Bitmap bitmap;

	public ImageManager(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Stores the resources that createImage(int) decodes from. The context is not needed for that.
	 */
	public static void setRes(Resources r, Context c) {
		res = r;
	}

	public static void setScreenSize(int size) {
		screenSize = size;
	}

	/**
	 * Throws Resources.NotFoundException for an unknown id.
	 */
	public static ImageManager createImage(Resources r, int id) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(r, id, opts);
		if (bitmap != null) {
			// No canvas scales it either: drawn size stays the pixel size.
			bitmap.setDensity(Bitmap.DENSITY_NONE);
		}
		return new ImageManager(bitmap);
	}

	/**
	 * ids holds one image per screen size, indexed by the size set with setScreenSize.
	 */
	public static ImageManager createImage(Resources r, int[] ids) {
		return createImage(r, ids[screenSize]);
	}

	/**
	 * Looks the name up among the drawables of the context's package. An unknown name throws
	 * Resources.NotFoundException.
	 */
	public static ImageManager createImage(Resources r, Context c, String name) {
		int id = r.getIdentifier(name, "drawable", c.getPackageName());
		if (id == 0) {
			throw new Resources.NotFoundException("drawable " + name);
		}
		return createImage(r, id);
	}

	/**
	 * Uses the resources given to setRes.
	 */
	public static ImageManager createImage(int id) {
		return createImage(res, id);
	}

	/**
	 * Recycles the image's bitmap and returns null, for the caller to assign.
	 */
	public static ImageManager clear(ImageManager img) {
		if (img != null && img.bitmap != null) {
			img.bitmap.recycle();
			img.bitmap = null;
		}
		return null;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	/**
	 * anchor combines the Graphics flags TOP, BOTTOM, VCENTER, LEFT, RIGHT and HCENTER.
	 */
	public void paint(Graphics g, int x, int y, int anchor) {
		g.drawImage(this, x, y, anchor);
	}
}
