/*
 * Stand-in for BaseHelper of the Alipay secure-payment client (com.alipay's MSP demo helpers),
 * which no registry serves: only the log call gameMIDlet.mHandler makes.
 */
package com.ralnoria.TexasOut.alipay;

import android.util.Log;

public class BaseHelper {

	public static void log(String tag, String info) {
		Log.d(tag, info);
	}
}
