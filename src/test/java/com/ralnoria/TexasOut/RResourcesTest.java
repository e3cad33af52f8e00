/*
 * Checks under Robolectric that the packaged resources match the generated R class, and that the
 * raw system text can be read as key-value lines. The first test walks every nested class of R by
 * reflection and compares each id's type and entry name with the class and field names. The second
 * test loads the raw resource through TxtManager and reads two keys.
 */
package com.ralnoria.TexasOut;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.ralnoria.android.util.TxtManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The packaged resources give every id of R the type and name R gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class RResourcesTest {

	@Test
	public void everyIdInRNamesItsPackagedResource() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field field : type.getDeclaredFields()) {
				// getInt(null) works because R's id fields are static.
				int id = field.getInt(null);
				String what = type.getSimpleName() + "." + field.getName();
				assertEquals(what, type.getSimpleName(), res.getResourceTypeName(id));
				assertEquals(what, field.getName(), res.getResourceEntryName(id));
				checked++;
			}
		}
		// The count covers every field visited, so adding or removing any resource changes 441.
		assertEquals(441, checked);
	}

	@Test
	public void systemTextReadsAsKeyValueLines() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		TxtManager txt = new TxtManager(res, res.getIdentifier("system", "raw", "com.ralnoria.TexasOut"));
		assertEquals("德州扑克", txt.getString("APP_NAME"));
		assertEquals("正在连接...", txt.getString("connecting"));
	}
}
