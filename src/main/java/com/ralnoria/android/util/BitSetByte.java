package com.ralnoria.android.util;

/**
 * Eight flags in a byte, such as a tile's controller: bit i is flag i. Only the low byte of the
 * value given to the constructor is kept.
 */
public class BitSetByte {
	private byte bits;

	public BitSetByte(short bits) {
		this.bits = (byte) bits;
	}

	public boolean getBit(int index) {
		return (((bits & 0xFF) >> index) & 1) != 0;
	}

	/**
	 * A value of 0 clears the bit, any other value sets it.
	 */
	public void setBit(int index, int value) {
		if (value != 0) {
			bits |= (1 << index);
		} else {
			bits &= ~(1 << index);
		}
	}
}
