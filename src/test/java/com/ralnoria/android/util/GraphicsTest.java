/*
 * Checks, under Robolectric with native graphics, that Graphics.getTextPaintHeight counts one row
 * per character for "abc" when the given width is too narrow for a single character. The count
 * runs on a separate daemon thread that is joined for at most ten seconds.
 */
package com.ralnoria.android.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {

	@Test
	public void aLineNarrowerThanOneCharacterHoldsOneCharacter() throws InterruptedException {
		Graphics g = new Graphics(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)), new Paint());
		int[] rows = new int[1];
		// The count runs on its own thread, so that a count that never ends fails the test.
		Thread count = new Thread(() -> rows[0] = g.getTextPaintHeight("abc".toCharArray(), 20, 0, 1));
		// As a daemon, a count that never returns cannot keep the JVM alive once the test ends.
		count.setDaemon(true);
		count.start();
		// If the join times out, rows[0] is still 0, so the assertion fails instead of the test
		// hanging.
		count.join(10000);
		assertEquals(3, rows[0]);
	}
}
