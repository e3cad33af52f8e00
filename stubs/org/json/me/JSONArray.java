/*
 * Stand-in for the J2ME JSON API (org.json.me), which no registry serves: only the members this
 * app calls. The parsing is handed to the org.json that Android itself carries.
 */
package org.json.me;

public class JSONArray {

	private final org.json.JSONArray array;

	JSONArray(org.json.JSONArray array) {
		this.array = array;
	}

	public int length() {
		return array.length();
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			return new JSONObject(array.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/** Any value as text, as JSONObject.getString. */
	public String getString(int index) throws JSONException {
		try {
			return array.get(index).toString();
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public String toString() {
		return array.toString();
	}
}
