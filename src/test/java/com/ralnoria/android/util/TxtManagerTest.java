package com.ralnoria.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import com.ralnoria.android.engine.AGRoll;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TxtManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** A TxtManager reading text as a UTF-16LE raw resource, as res/raw/system.txt is stored. */
	private TxtManager txt(String text) {
		final byte[] bytes = text.getBytes(StandardCharsets.UTF_16LE);
		Resources base = context.getResources();
		return new TxtManager(new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				return new ByteArrayInputStream(bytes);
			}
		}, 0);
	}

	@Test
	public void entriesKeepEveryCharacterUpToTheEndOfTheFile() {
		// 上 is stored as 0x0A 0x4E and н ends in 0x04; the last entry has no line break.
		TxtManager manager = txt("# names\r\nup=上下\r\nname=Иван\r\nlast=end");
		assertEquals("上下", manager.getString("up"));
		assertEquals("Иван", manager.getString("name"));
		assertEquals("end", manager.getString("last"));
	}

	@Test
	public void rollEndsAtTheMinusOneEntry() {
		TxtManager manager = txt("roll1.1=Hello\r\nroll1.2=-1\r\nroll1.3=Unused\r\n");
		AGRoll roll = new AGRoll(context.getResources(), context, 1, 0, manager, false, false);
		// One sentence: 8 ticks to fade in, one to end its wait, 8 to fade out.
		for (int i = 0; i < 16; i++) {
			roll.tick();
		}
		assertFalse(roll.rollDone);
		roll.tick();
		assertTrue(roll.rollDone);
	}
}
