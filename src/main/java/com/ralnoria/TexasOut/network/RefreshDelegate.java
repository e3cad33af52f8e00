/*
 * Receives refresh replies that the polling loop forwards, with function ID and data.
 */
package com.ralnoria.TexasOut.network;

import org.json.me.JSONObject;

public interface RefreshDelegate {
	public void refreshCallBack(int functionID, JSONObject data);
}
