/*
 * Checks that ImageManager chooses a drawable from the list according to the screen size it was
 * given, and that an image name with no matching resource throws.
 */
package com.ralnoria.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.res.Resources;

import com.ralnoria.TexasOut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ImageManagerTest {

	@Test
	public void screenSizePicksItsImageAndAnUnknownNameThrows() {
		Context context = RuntimeEnvironment.getApplication();
		Resources res = context.getResources();
		int[] ids = { R.drawable.bg_battle_480_320, R.drawable.bg_battle, R.drawable.bg_battle_854_480 };
		// These line up with ids by index: screen size 0 must yield the 480-wide image, 1 the
		// 800-wide one and 2 the 854-wide one.
		int[] widths = { 480, 800, 854 };
		for (int size = 0; size < 3; size++) {
			ImageManager.setScreenSize(size);
			assertEquals(widths[size], ImageManager.createImage(res, ids).getWidth());
		}
		// Sets a known size again before the name lookup, because setScreenSize is a static
		// setting.
		ImageManager.setScreenSize(0);
		try {
			ImageManager.createImage(res, context, "head_999");
			// This is reached only if createImage returned for the unknown name instead of
			// throwing NotFoundException.
			fail();
		} catch (Resources.NotFoundException expected) {
		}
	}
}
