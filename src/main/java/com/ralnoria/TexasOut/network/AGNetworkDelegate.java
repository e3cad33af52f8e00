/*
 * Callback contract for network replies, giving the request's function ID and the parsed JSON
 * payload.
 */
package com.ralnoria.TexasOut.network;

import org.json.me.JSONObject;

public interface AGNetworkDelegate {
	public void callBack(int functionID, JSONObject data);
}
