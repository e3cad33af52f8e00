/*
 * Runs the login screen. init loads the stored credentials into the form, styles and wires the
 * buttons, and may send an automatic login; onClick sends a login built from the typed fields.
 * Both paths pass this object to AGNetwork as the delegate, so the reply arrives in callBack.
 * callBack either opens the failure window, which paint draws and a release of its OK button
 * closes, or stores the session and moves to StateMenu. isConnecting drops clicks while a manual
 * request is pending, and isConnectFail switches paint and touch handling to the failure window.
 */
package com.ralnoria.TexasOut;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoria.TexasOut.network.AGNetwork;
import com.ralnoria.TexasOut.network.AGNetworkDelegate;
import com.ralnoria.TexasOut.network.RefreshNetwork;
import com.ralnoria.android.engine.AGState;
import com.ralnoria.android.util.AGButton;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.Utils;

import java.util.Map;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class StateLogin extends AGState implements View.OnClickListener,
		AGNetworkDelegate {
	/**
	 * Created lazily by instance(); the private constructor leaves instance() as the only way to
	 * obtain this state.
	 */
	private static StateLogin instance;

	/**
	 * Drawable IDs given to MyButton.setbg for the login and cancel button backgrounds; public
	 * static, so other code can use the same style.
	 */
	public static Integer[] btStyleL = { R.drawable.bg_button_l,
			R.drawable.bg_button_l_d, R.drawable.bg_button_l_u };
	/**
	 * Background set for the register and forget-password buttons; its first two entries are the
	 * same drawable.
	 */
	private Integer[] btStyleS = { R.drawable.bg_button_s,
			R.drawable.bg_button_s, R.drawable.bg_button_s_u };

	/**
	 * True from a manual login click until a failed reply or the next init; while it is set,
	 * onClick ignores every button.
	 */
	private boolean isConnecting;
	/**
	 * Set by a failed reply: paint then draws the failure window, and touches go to btFailOk until
	 * it is released.
	 */
	private boolean isConnectFail;
	private AGButton btFailOk;

	/**
	 * Server err_msg text, read by paint only while isConnectFail is set.
	 */
	private String infoFail;

	private StateLogin() {

	}

	public static StateLogin instance() {
		if (instance == null) {
			instance = new StateLogin();
		}
		return instance;
	}

	@Override
	public void clear() {

	}

	@Override
	public void init(Map<Object, Object> mapInitParas) {
		// Loads the stored credentials before the form is filled and before the auto-login check
		// below reads them.
		User.instance().loadSystemData(
				gameMIDlet.instance().getApplicationContext());
		gameMIDlet.instance().setLoginUsername();
		gameMIDlet.instance().setLoginPassword();
		gameMIDlet.instance().hideLoginingNotify();

		// One MyButton instance builds all four backgrounds.
		MyButton style = new MyButton(MainCanvas.instance().context);
		Button buttonLogin = (Button) gameMIDlet.instance().findViewById(
				R.id.button_login);
		buttonLogin.setBackgroundDrawable(style.setbg(btStyleL));
		buttonLogin.setOnClickListener(this);
		Button buttonCancel = (Button) gameMIDlet.instance().findViewById(
				R.id.button_cancel_login);
		buttonCancel.setBackgroundDrawable(style.setbg(btStyleL));
		buttonCancel.setOnClickListener(this);
		Button buttonRegister = (Button) gameMIDlet.instance().findViewById(
				R.id.button_register);
		buttonRegister.setBackgroundDrawable(style.setbg(btStyleS));
		buttonRegister.setOnClickListener(this);
		Button buttonForgetPassword = (Button) gameMIDlet.instance()
				.findViewById(R.id.button_forget_password);
		buttonForgetPassword.setBackgroundDrawable(style.setbg(btStyleS));
		buttonForgetPassword.setOnClickListener(this);

		TextView notify = (TextView) gameMIDlet.instance().findViewById(
				R.id.notify);

		// Only the 480x320 layout swaps the notify background; other sizes keep the layout's own.
		if (gameMIDlet.instance().screenSize == gameMIDlet.SCREEN_SIZE_480_320) {
			notify.setBackgroundResource(R.drawable.bg_notify_h_480_320);
		}

		// Built on the first init only and reused on later visits.
		if (btFailOk == null) {
			btFailOk = new AGButton(gameMIDlet.density,
					ImageManager.createImage(MainCanvas.res, new int[] {
							R.drawable.bt_item_use_480_320,
							R.drawable.bt_item_use, R.drawable.bt_item_use }));
			btFailOk.setText("确定", 20, -1);
		}

		// Auto-login runs only when both stored credentials exist and the user is not yet marked
		// logged in. The flag is set before the request, so a later init does not send it again,
		// and by every successful login, so that a logout shows the form.
		if (User.instance().getUserName() != null
				&& User.instance().getPassword() != null
				&& !User.instance().isLogedIn) {
			User.instance().isLogedIn = true;
			gameMIDlet.instance().showLoginingNotify();
			int nRet = AGNetwork.instance().getUserLogin(this,
					User.instance().getUserName(),
					User.instance().getPassword());
			// A return of 0 is only logged as busy; nothing retries the request.
			if (nRet == 0) {
				Log.w("network", "busy");
			}
		}

		// Both flags are reset on every init, so a failure window or a blocked click from an
		// earlier visit does not carry over.
		isConnecting = false;
		isConnectFail = false;
	}

	@Override
	public void paint(Graphics g) {
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		g.setColor(-1);
		// The background is cached on MainCanvas, so it is decoded once and shared.
		if (MainCanvas.instance().imgBGLogin == null) {
			MainCanvas.instance().imgBGLogin = ImageManager.createImage(
					MainCanvas.res, new int[] { R.drawable.bg_login_l,
							R.drawable.bg_login, R.drawable.bg_login });
		}
		g.drawImage(MainCanvas.instance().imgBGLogin, 0, 0);

		if (isConnectFail) {
			MainCanvas.instance().paintWindow(g, "登录失败",
					new AGButton[] { btFailOk });

			int txtSize = 16;
			// Centres the message horizontally: with a canvas width of 800 and a text width of
			// 200, txtX = 400 - 100 = 300. The top sits half the text size above the vertical
			// centre.
			int txtX = CONST.CANVAS_WIDTH / 2
					- g.getTextWidth(infoFail.toCharArray(), txtSize) / 2;
			Utils.paintParagraph(g, infoFail, txtSize, txtX, CONST.CANVAS_HEIGHT
					/ 2 - txtSize / 2, -1);
		}
	}

	@Override
	public void start() {
		gameMIDlet.instance().showLoginFrame();
	}

	@Override
	public void tick() {

	}

	@Override
	public boolean onKeyDownBack() {
		// Stops the refresh poller before finishing the activity, then defers to the base handler
		// for the return value.
		RefreshNetwork.instance().stop();
		gameMIDlet.instance().finish();
		return super.onKeyDownBack();
	}

	@Override
	public void onClick(View v) {
		if (!isConnecting) {
			switch (v.getId()) {
			// 点击注册
			case R.id.button_register: {
				gameMIDlet.instance().hideLoginFrame();
				MainCanvas.instance().nextState(StateRegister.instance(), null);
			}
				break;
			// 点击登陆
			case R.id.button_login: {
				// Set before the request is sent, so a second tap cannot send another login before
				// callBack runs.
				isConnecting = true;
				gameMIDlet.instance().showLoginingNotify();

				Log.w("network", "Start");
				EditText et_username = (EditText) gameMIDlet.instance()
						.findViewById(R.id.login_name);
				String userName = et_username.getText().toString();
				EditText et_pw = (EditText) gameMIDlet.instance().findViewById(
						R.id.password);
				String password = et_pw.getText().toString();

				// The typed values go into User first, so a successful callBack persists them
				// through saveSystemData.
				User.instance().setUserName(userName);
				User.instance().setPassword(password);

				int nRet = AGNetwork.instance().getUserLogin(this, userName,
						password);
				if (nRet == 0) {
					Log.w("network", "busy");
				}
			}
				break;
			}
		}
	}

	@Override
	public boolean onTouchEventDown(MotionEvent ev) {
		if (isConnectFail) {
			btFailOk.onTouchEventDown(ev);
		}
		return super.onTouchEventDown(ev);
	}

	@Override
	public boolean onTouchEventUp(MotionEvent ev) {
		if (isConnectFail) {
			btFailOk.onTouchEventUp(ev);
			// Releasing OK closes the window and shows the login frame again, which callBack had
			// hidden on failure.
			if (btFailOk.isPressedUp()) {
				isConnectFail = false;
				gameMIDlet.instance().showLoginFrame();
			}
		}
		return super.onTouchEventUp(ev);
	}

	@Override
	public void callBack(int functionID, JSONObject jsonObject) {
		Log.w("login", "called back");

		try {
			int op = jsonObject.getInt("op");
			// An op of 0 means failure, and any other value counts as success. On failure, both
			// Android frames are hidden so that the canvas failure window is visible.
			if (op == 0) {
				Log.w("login", jsonObject.getString("err_msg"));
				isConnecting = false;
				isConnectFail = true;
				infoFail = jsonObject.getString("err_msg");
				gameMIDlet.instance().hideLoginingNotify();
				gameMIDlet.instance().hideLoginFrame();
			} else {
				// Success is handled only for FUNCTION_GET_LOGIN; replies for other function IDs
				// change nothing.
				switch (functionID) {
				case AGNetwork.FUNCTION_GET_LOGIN: {
					// save Username and Password
					User.instance().saveSystemData(MainCanvas.instance().context);
					User.instance().isLogedIn = true;

					// Save SessionID (Web)
					User.instance().setSessionIDWeb(
							jsonObject.getString("session_id"));
					StateMenu.instance().keepWebConnect();

					// Save Free Gold Remain Today
					User.instance().setAllFreeGoldToday(
							Integer.parseInt(jsonObject.getString("at")));

					// First login
					if (jsonObject.has("first_login")) {
						JSONObject jsonFirstLogin = jsonObject
								.getJSONObject("first_login");
						// txtFirstLogin is set only when first equals 1 and msg is present;
						// otherwise it keeps its previous value.
						if (jsonFirstLogin.has("first")) {
							if (jsonFirstLogin.getInt("first") == 1) {
								if (jsonFirstLogin.has("msg")) {
									User.instance().txtFirstLogin = jsonFirstLogin
											.getString("msg");
								}
							}
						}
					}
					gameMIDlet.instance().hideLoginFrame();
					// Next State
					MainCanvas.instance().nextState(StateMenu.instance(), null);
				}
					break;
				}
			}
		} catch (JSONException ex) {
			// A missing key or a wrong type stops processing at that point, and the exception is
			// only printed.
			ex.printStackTrace();
		}
	}
}
