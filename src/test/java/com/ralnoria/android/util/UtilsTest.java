/*
 * Unit tests on the plain JVM for Utils, AGMath and BitSetByte. They cover stepwise approach to a
 * target, literal text replacement, nearest-entry search in a sorted table, fixed-point sine and
 * cosine where 16384 stands for 1, the bounds of a random draw, and single-bit access.
 */
package com.ralnoria.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void aMoveTobClosesInOnBExactlyWithoutPassingIt() {
		// A long gap closes by a quarter each time; a gap smaller than n still moves by one.
		int[][] cases = { { -480, 0, 4 }, { 10, 7, 6 } };
		for (int[] c : cases) {
			int a = c[0];
			int steps = 0;
			while (a != c[1]) {
				int next = Utils.aMoveTob(a, c[1], c[2]);
				// Every step must shrink the gap. The product check keeps next on the same side of
				// b, and the long cast keeps the product from overflowing.
				assertTrue(Math.abs(c[1] - next) < Math.abs(c[1] - a));
				assertTrue((long) (c[1] - next) * (c[1] - a) >= 0);
				a = next;
				// Caps the loop so that a step that stops making progress fails the test instead
				// of looping forever.
				assertTrue(++steps < 100);
			}
			// Once a equals b, a further call must return b unchanged.
			assertEquals(c[1], Utils.aMoveTob(a, c[1], c[2]));
		}
	}

	@Test
	public void changeTxtReplacesLiterallyAndRoundTrips() {
		String link = "method=a&name=$1.*&v=(x)|y";
		// The link holds $ . * ( ) | and the replacement holds $, so the test passes only if both
		// strings are taken literally rather than as a regex or a replacement pattern.
		String encoded = Utils.changeTxt(link, "&", "#@$");
		assertEquals("method=a#@$name=$1.*#@$v=(x)|y", encoded);
		assertEquals(link, Utils.changeTxt(encoded, "#@$", "&"));
	}

	@Test
	public void searchFindsTheNearestEntryWithinItsRange() {
		// sin 30 is 1/2 and sin 45 is 0.7071.
		assertEquals(30, AGMath.getAngleFromSinTable(1, 2));
		assertEquals(45, AGMath.getAngleFromSinTable(7071, 10000));
		int[] table = { 0, 10, 20, 30 };
		// In {0, 10, 20, 30}, 14 is nearer 10 (index 1), 16 is nearer 20 (index 2) and -5 falls to
		// index 0. With bounds 1 and 3, a value past every entry gives 2.
		assertEquals(1, Utils.search(table, 0, 4, 14));
		assertEquals(2, Utils.search(table, 0, 4, 16));
		assertEquals(0, Utils.search(table, 0, 4, -5));
		assertEquals(2, Utils.search(table, 1, 3, 99));
	}

	@Test
	public void sin14IsNegativeBelowTheAxis() {
		// sin 359 is -sin 1 and sin 270 is -1.
		assertEquals(-286, AGMath.sin14(359));
		assertEquals(-16384, AGMath.sin14(270));
	}

	@Test
	public void cos14IsNegativeLeftOfTheAxis() {
		// cos 200 is -cos 20 (-sin 70) and cos 300 is 1/2.
		assertEquals(-15396, AGMath.cos14(200));
		assertEquals(8192, AGMath.cos14(300));
		assertEquals(0, AGMath.cos14(270));
	}

	@Test
	public void createRdmReachesBothBoundsAndNothingOutside() {
		boolean sawMin = false, sawMax = false;
		// Three hundred draws make it very unlikely that either bound 1 or 3 fails to appear.
		for (int i = 0; i < 300; i++) {
			int r = Utils.createRdm(1, 3);
			assertTrue(r >= 1 && r <= 3);
			sawMin |= r == 1;
			sawMax |= r == 3;
		}
		assertTrue(sawMin && sawMax);
	}

	@Test
	public void bitSetByteKeepsTheLowByteAndSetsOrClearsOneBit() {
		// 0x1C1 is binary 1 1100 0001, so bits 0, 6, 7 and 8 are given. Only the low byte 0xC1 is
		// kept, so bit 8 reads false.
		BitSetByte bits = new BitSetByte((short) 0x1C1);
		assertTrue(bits.getBit(0) && bits.getBit(6) && bits.getBit(7));
		assertTrue(!bits.getBit(1) && !bits.getBit(8));
		bits.setBit(0, 0);
		// A value of 0 clears bit 0, and a value of 2 sets bit 3, as the next check shows.
		bits.setBit(3, 2);
		assertTrue(!bits.getBit(0) && bits.getBit(3) && bits.getBit(7));
	}
}
