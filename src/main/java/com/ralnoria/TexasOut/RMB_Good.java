/*
 * Builds one good from a JSON object, copying its type, value, diamond count, item text and id
 * into public fields.
 */
package com.ralnoria.TexasOut;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class RMB_Good {
	public RMB_Good(JSONObject jsonRMBGood) throws JSONException  {
		type = jsonRMBGood.getString("type");
		// The value is read as a string and parsed, so non-numeric text throws
		// NumberFormatException, not JSONException.
		value = Float.parseFloat(jsonRMBGood.getString("value"));
		diamond = jsonRMBGood.getInt("diamond");
		itemInfo = jsonRMBGood.getString("item");
		ID = jsonRMBGood.getInt("id");
	}
	
	public String type;
	public float value;
	public int diamond;
	public String itemInfo;
	public int ID;
}
