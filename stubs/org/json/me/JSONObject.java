/*
 * Stand-in for the J2ME JSON API (org.json.me), which no registry serves: only the members this
 * app calls. The parsing is handed to the org.json that Android itself carries.
 */
package org.json.me;

public class JSONObject {

	private final org.json.JSONObject object;

	public JSONObject(String source) throws JSONException {
		try {
			object = new org.json.JSONObject(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	JSONObject(org.json.JSONObject object) {
		this.object = object;
	}

	public int length() {
		return object.length();
	}

	public boolean has(String key) {
		return object.has(key);
	}

	/** Any value as text: numbers, booleans and nested objects give their JSON text. */
	public String getString(String key) throws JSONException {
		try {
			return object.get(key).toString();
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public int getInt(String key) throws JSONException {
		try {
			return object.getInt(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONObject getJSONObject(String key) throws JSONException {
		try {
			return new JSONObject(object.getJSONObject(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		try {
			return new JSONArray(object.getJSONArray(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public String toString() {
		return object.toString();
	}
}
