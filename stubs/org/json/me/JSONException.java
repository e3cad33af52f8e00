/*
 * Stand-in for the J2ME JSON API (org.json.me), which no registry serves: only the members this
 * app calls. The parsing is handed to the org.json that Android itself carries.
 */
package org.json.me;

public class JSONException extends Exception {

	public JSONException(String message) {
		super(message);
	}

	JSONException(org.json.JSONException cause) {
		super(cause.getMessage(), cause);
	}
}
