/*
 * Copies server JSON replies into the shared User singleton and loads the user's avatar image in
 * the background. procUserInfo and procAccount read fixed keys from a reply and write them into
 * User. getUserAvatar is meant to be polled: the first call starts one worker thread that runs
 * run(), which fetches the image named by User's avatar value into imgAvatar. Until that thread
 * finishes, getUserAvatar returns null.
 */
package com.ralnoria.TexasOut.network;

import android.os.Looper;
import android.util.Log;

import com.ralnoria.TexasOut.MainCanvas;
import com.ralnoria.TexasOut.User;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.NetImage;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class AGNetworkProc implements Runnable {
	
	private static AGNetworkProc instance;
	
	private ImageManager imgAvatar;
	private boolean isGetingAvatar = false;
	
	private AGNetworkProc() {
		
	}
	
	public static AGNetworkProc instance() {
		if (instance == null) {
			instance = new AGNetworkProc();	
		}
		return instance;
	}
	
	/**
	 * Each getString throws JSONException if its key is absent, so a reply missing any field stops
	 * the copy partway, with the earlier fields already written.
	 */
	public void procUserInfo(JSONObject data) throws JSONException {
		Log.e("System.err", data.toString());
		User.instance().setUserName(data.getString("username"));
		User.instance().setNickName(data.getString("nickname"));
		User.instance().setLoginEmail(data.getString("login_email"));
		User.instance().setLoginMobile(data.getString("login_mobile"));
		User.instance().setLoginSN(data.getString("login_sn"));
		// An empty avatar string is stored as "0", so User always holds a non-empty avatar value
		// after this call.
		if (data.getString("avatar").length() > 0) {
			User.instance().setAvatar(data.getString("avatar"));
		} else {
			User.instance().setAvatar("0");
		}
	}
	
	public void procAccount(JSONObject data) throws JSONException {

		// A JSON null comes back from getString as the text "null"; such fields are skipped and
		// keep their old value, while any other non-numeric text makes parseInt throw.
		String sDiamond = data.getString("diamond");
		if (!sDiamond.equals("null")) {
			User.instance().setDiamond(Integer.parseInt(sDiamond));
		}

		String sGold = data.getString("gold");
		if (!sGold.equals("null")) {
			User.instance().setGold(Integer.parseInt(sGold));
		}	
		
		String sHonor = data.getString("honor");
		if (!sHonor.equals("null")) {
			User.instance().setHonor(Integer.parseInt(sHonor));
		}
	}
	
	public ImageManager getUserAvatar() {
		// The flag keeps repeated polls from starting a second download while one is running.
		if (imgAvatar == null && !isGetingAvatar) {
			if (User.instance().getAvatar() != null) {
				
				Thread geting = new Thread(this);
				isGetingAvatar = true;
				geting.start();
			} else
				return imgAvatar;
		}
		
		return imgAvatar;
	}
	
	public void run() {
		// Gives this new worker thread its own message loop; it runs once per thread, since
		// preparing a Looper twice on one thread throws.
		Looper.prepare();
		Log.w("User","geting avatar");
		imgAvatar = NetImage.getImage(User.instance().getAvatar(), MainCanvas.instance().context);
		
		// If the download yields null, the next getUserAvatar call starts another attempt.
		isGetingAvatar = false;
	}
}
