/*
 * Stand-in for the Umeng analytics SDK (com.mobclick.android), which no registry serves: the
 * members the activities call, doing nothing, so that they run. It sends nothing anywhere.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	public static void update(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
