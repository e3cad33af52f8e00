package com.ralnoria.android.util;

/**
 * Up to 32 flags packed in an int, such as the keys held down in one frame: bit i is flag i.
 */
public class BitSet {
	private int bits;

	public BitSet(int bits) {
		this.bits = bits;
	}

	public boolean getBit(int index) {
		return ((bits >>> index) & 1) != 0;
	}
}
