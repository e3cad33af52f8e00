package com.ralnoria.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image over HTTP. It blocks, so callers run it on their own thread.
 */
public class NetImage {

	/**
	 * Returns the decoded image, or null when the address cannot be read, the server does not
	 * answer 200 or the body is not an image. The context is not needed for that.
	 */
	public static ImageManager getImage(String url, Context context) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
			if (bitmap == null) {
				return null;
			}
			return new ImageManager(bitmap);
		} catch (IOException e) {
			Log.w("NetImage", "failed: " + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
