/*
 * Tests storage through User and RecordStore on an Android 35 context. The first test saves the
 * settings, overwrites them in memory, and then reloads them, so the assertions see only what came
 * back from storage. The second test checks that three calls throw IOException: opening a missing
 * store without create, reading record 1, and setting record 2.
 */
package com.ralnoria.TexasOut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RecordStoreTest {

	@Test
	public void savedSettingsComeBackThroughANewOpen() {
		Context context = RuntimeEnvironment.getApplication();
		User user = User.instance();
		user.setUserName("demo");
		user.setPassword("demo123");
		user.isSound = false;
		user.saveSystemData(context);
		user.setUserName("other");
		user.setPassword("x");
		user.isSound = true;
		// The reload must replace all three values set just above.
		user.loadSystemData(context);
		assertEquals("demo", user.getUserName());
		assertEquals("demo123", user.getPassword());
		assertFalse(user.isSound);
	}

	@Test
	public void missingStoreOrRecordThrowsIOException() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		try {
			RecordStore.openRecordStore(context, "AGPokerGame", false);
			fail();
		} catch (IOException expected) {
		}
		// With create true, the same name now opens even though the call above failed.
		RecordStore rs = RecordStore.openRecordStore(context, "AGPokerGame", true);
		try {
			rs.getRecord(1);
			fail();
		} catch (IOException expected) {
		}
		try {
			rs.setRecord(2, new byte[1], 0, 1);
			fail();
		} catch (IOException expected) {
		}
	}
}
