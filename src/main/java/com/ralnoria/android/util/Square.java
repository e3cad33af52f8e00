package com.ralnoria.android.util;

/**
 * A rectangle: top-left corner (x, y), width w and height h.
 */
public class Square {
	public int x;
	public int y;
	public int w;
	public int h;

	public Square(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}
}
