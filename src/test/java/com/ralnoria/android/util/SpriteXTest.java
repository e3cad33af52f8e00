/*
 * Runs a SpriteXShell built from the defender_valkyrie resources through action 2. It checks frame
 * stepping, the end-of-sequence test, wrapping back to the first frame, how setAction treats the
 * same and a different action, and that a sprite with updates disabled stays on its frame.
 */
package com.ralnoria.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SpriteXTest {

	@Test
	public void spriteActionPlaysItsSequenceThenStartsAgain() {
		Context context = RuntimeEnvironment.getApplication();
		SpriteXShell shell = new SpriteXShell(context.getResources(), context, "defender_valkyrie",
				"defender_valkyrie", false);
		// Action 2 of defender_valkyrie plays its 32x32 frames 1 2 3 3.
		shell.setAction(2);
		assertEquals(4, shell.getSequenceLength());
		assertEquals(32, shell.getSprite().getFrameWidth());
		shell.update();
		shell.update();
		shell.update();
		// After three updates the shell is on index 3, the last of the four steps, so only the
		// current action reports its end.
		assertTrue(shell.isAnimationEnd(2));
		assertFalse(shell.isAnimationEnd(1));
		shell.update();
		// A fourth update wraps from index 3 back to 0.
		assertEquals(0, shell.getFrame());
		// Setting the same action keeps the frame, another starts it over; a stopped sprite stays.
		shell.update();
		shell.setAction(2);
		// One update has moved to index 1, and setting the current action again leaves it there.
		assertEquals(1, shell.getFrame());
		shell.setAction(1);
		assertEquals(0, shell.getFrame());
		shell.enableUpdate(false);
		// With updates disabled, this update must not advance from frame 0.
		shell.update();
		assertEquals(0, shell.getFrame());
	}
}
