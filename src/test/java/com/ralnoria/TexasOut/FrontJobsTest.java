package com.ralnoria.TexasOut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** Start, login, register, the menu, free gold, settings and the warning window. */
public class FrontJobsTest extends AppTestBase {

	@Test
	public void startPaintsLoginFormAndBackLeaves() {
		assertTrue(formShown(R.id.layout_login_in_game));
		// the shared images are loaded and the loop paints the login background
		assertTrue(MainCanvas.instance().imgBGMain != null && MainCanvas.instance().btBack != null);
		int background = MainCanvas.instance().imgBGLogin.getBitmap().getPixel(20, 20);
		assertTrue(waitFor(() -> near(host.shot().getPixel(20, 20), background), 5000));
		host.back();
		assertTrue(host.frontActivity().isFinishing());
	}

	@Test
	public void wrongPasswordShowsServerMessageThenStoredLoginOnNextStart() {
		host.type("login_name", "demo");
		host.type("password", "wrong");
		host.click("button_login");
		// the window "登录失败" replaces the form and shows the server's err_msg in white
		assertTrue(waitFor(() -> !formShown(R.id.layout_login_in_game), 15000));
		assertTrue(waitFor(() -> whitePixels(host.shot(), 150, 222, 650, 262) > 50, 5000));
		host.tap(400, 345);
		assertTrue(waitFor(() -> formShown(R.id.layout_login_in_game), 5000));
		assertEquals("StateLogin", host.stateName());

		login("demo", "demo123");
		restartApp();
		// the credentials come back from the app's files and log in by themselves
		assertTrue(host.waitForState("StateMenu", 20000));
		menuReady();
		assertEquals("Demo", User.instance().getNickName());
	}

	@Test
	public void loginTriesAgainEverySecondUntilTheServerAnswers() throws IOException {
		AtomicInteger tries = new AtomicInteger();
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", exchange -> {
			tries.incrementAndGet();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		System.setProperty("texasout.server", "http://127.0.0.1:" + failing.getAddress().getPort());
		host.type("login_name", "demo");
		host.type("password", "demo123");
		host.click("button_login");
		host.pump(2500);
		failing.stop(0);
		assertTrue(tries.get() + " tries", tries.get() >= 2 && tries.get() <= 4);
		// the server is back: the next try logs in
		System.setProperty("texasout.server", "http://127.0.0.1:" + server.port());
		assertTrue(host.waitForState("StateMenu", 15000));
	}

	@Test
	public void registerValidatesFieldsThenLogsNewUserIn() {
		String name = "reg" + System.nanoTime() % 1000000;
		host.click("button_register");
		assertTrue(waitFor(() -> formShown(R.id.layout_register), 15000));
		// server messages on the field left, ticks on the fields before it
		host.type("reg_et_email", "ab");
		assertLabel(R.id.reg_label_email_exist, "4-20字符", Color.MAGENTA);
		host.type("reg_et_email", "demo");
		assertLabel(R.id.reg_label_email_exist, "用户名已存在", Color.MAGENTA);
		host.type("reg_et_email", name);
		assertLabel(R.id.reg_label_email_exist, "√", Color.GREEN);
		host.type("reg_et_nick", "Demo");
		assertLabel(R.id.reg_label_nick_exist, "昵称已存在", Color.MAGENTA);
		typeChecked("reg_et_nick", "N" + name, R.id.reg_label_nick_exist);
		assertLabel(R.id.reg_label_email_exist, "√", Color.GREEN);
		// the password's length and the repeat are checked here
		host.type("reg_et_password", "123");
		assertLabel(R.id.reg_label_password_simple, "6-20字符", Color.MAGENTA);
		// '&' and '=' reach the server as part of the password
		String password = "pa&ss=wd 1";
		typeChecked("reg_et_password", password, R.id.reg_label_password_simple);
		host.type("reg_et_repassword", "secretX");
		assertLabel(R.id.reg_label_repassword_error, "两次输入不同", Color.MAGENTA);
		typeChecked("reg_et_repassword", password, R.id.reg_label_repassword_error);
		// the first password changed after the repeat: the repeat registers, and is kept
		typeChecked("reg_et_password", "secretY", R.id.reg_label_password_simple);

		host.click("button_register_confirm");
		assertTrue(waitFor(() -> host.frontActivity() instanceof ActivityWarning, 15000));
		assertEquals("注册成功!", text(R.id.warning_content));
		host.click("bt_warning_ok");
		// back at login, which logs the new user in; the first login opens the news window
		assertTrue(host.waitForState("StateMenu", 20000));
		assertTrue(host.frontActivity() instanceof gameMIDlet);
		assertTrue(waitFor(() -> StateMenu.instance().state == StateMenu.STATE_NEWS, 15000));
		assertEquals("N" + name, User.instance().getNickName());
		assertEquals(password, User.instance().getPassword());
		menuReady();
		assertNull(User.instance().txtFirstLogin);
	}

	@Test
	public void menuHeaderRingFlingsAndBackLeaves() {
		String name = newAccount();
		User user = User.instance();
		assertEquals(Arrays.asList("N" + name, "15", 1000f, 20f, 50f),
				Arrays.asList(user.getNickName(), user.getAvatar(), user.getGold(), user.getDiamond(), user.getHonor()));
		// a fast drag: the ring rolls on after the finger has left
		host.drag(660, 240, 660, 90);
		int atRelease = StateMenu.instance().currentMenu;
		host.pump(3000);
		assertNotEquals(atRelease, StateMenu.instance().currentMenu);
		host.back();
		assertTrue(host.frontActivity().isFinishing());
	}

	@Test
	public void freeGoldRefusedThenClaimedRefreshesBalance() throws Exception {
		String name = newAccount();
		scroll(-70);
		assertEquals(1, StateMenu.instance().currentMenu);
		openMenuEntry(1, "freeGoldY");
		host.tap(562, 397);
		assertEquals(Arrays.asList("http://www.play.example/earn/"), host.takeOpened());
		// 1000 gold: the server refuses, the fail window shows its gold_info
		host.tap(270, 175);
		assertTrue(waitFor(() -> StateMenu.instance().state == 3, 15000));
		host.tap(693, 28);
		assertEquals(0, StateMenu.instance().state);

		setServerGold(name, 10);
		openMenuEntry(1, "freeGoldY");
		host.tap(270, 175);
		assertTrue(waitFor(() -> StateMenu.instance().state == 2, 15000));
		assertTrue(waitFor(() -> User.instance().getGold() == 70, 15000));
		assertEquals(1, User.instance().freeGoldGotToday);
		host.tap(693, 28);
		assertEquals(0, StateMenu.instance().state);
	}

	@Test
	public void settingsSavedAndReadBackAfterRestart() {
		login("demo", "demo123");
		scroll(70);
		openMenuEntry(StateMenu.STATE_SETTING, "settingWinY");
		host.tap(170, 64);
		host.tap(240, 236);
		host.tap(240, 322);
		host.tap(170, 391);
		assertEquals(Arrays.asList("http://www.play.example"), host.takeOpened());
		host.tap(693, 28);
		assertEquals(0, StateMenu.instance().state);

		restartApp();
		assertTrue(host.waitForState("StateMenu", 20000));
		menuReady();
		User user = User.instance();
		assertEquals(Arrays.asList(false, true, User.BET_TOOL_WITH_GOLD, true),
				Arrays.asList(user.isSound, user.isViberate, user.betTool, user.isAutoRebuy));
	}

	/** Issue 8 items 1 and 2. */
	@Test
	public void logoutAfterManualLoginShowsFormAndKeepAliveRunsOnce() {
		login("demo", "demo123");
		assertEquals(1, keepAliveThreads());
		scroll(70);
		openMenuEntry(StateMenu.STATE_SETTING, "settingWinY");
		host.tap(590, 391);
		assertTrue(host.waitForState("StateLogin", 15000));
		// the form stays: no login by itself with the stored credentials
		host.pump(3000);
		assertEquals("StateLogin", host.stateName());
		assertTrue(formShown(R.id.layout_login_in_game));
		login("demo", "demo123");
		assertEquals(1, keepAliveThreads());
	}

	@Test
	public void warningOkCloses() {
		int game = MainCanvas.instance().imgBGLogin.getBitmap().getPixel(20, 20);
		assertTrue(waitFor(() -> near(host.shot().getPixel(20, 20), game), 5000));
		gameMIDlet.instance().warningDialog("玩家已在线，请退出后再试");
		assertTrue(waitFor(() -> host.frontActivity() instanceof ActivityWarning, 5000));
		assertEquals("玩家已在线，请退出后再试", text(R.id.warning_content));
		// the shot shows the dimmed game, the window in the middle and the white text on it
		Bitmap shot = host.shot();
		int backdrop = 0x99000000;
		assertTrue(near(shot.getPixel(20, 20), over(backdrop, game)));
		Bitmap window = BitmapFactory.decodeResource(host.frontActivity().getResources(), R.drawable.window_popup);
		int gameBelow = MainCanvas.instance().imgBGLogin.getBitmap().getPixel(400, 100);
		assertTrue(near(shot.getPixel(400, 100), over(window.getPixel(300, 30), over(backdrop, gameBelow))));
		assertTrue(whitePixels(shot, 124, 94, 676, 338) > 50);
		host.click("bt_warning_ok");
		assertTrue(host.frontActivity() instanceof gameMIDlet);
		assertEquals("StateLogin", host.stateName());
		assertTrue(near(host.shot().getPixel(20, 20), game));
	}

	private boolean formShown(int id) {
		return host.frontActivity().findViewById(id).isShown();
	}

	private String text(int id) {
		return ((TextView) host.frontActivity().findViewById(id)).getText().toString();
	}

	private void assertLabel(int id, String text, int color) {
		assertTrue(text, waitFor(() -> text.equals(text(id)), 15000));
		TextView label = host.frontActivity().findViewById(id);
		assertTrue(label.isShown());
		assertEquals(color, label.getCurrentTextColor());
	}

	/** The same colour, give or take the rounding of the drawing. */
	private static boolean near(int a, int b) {
		for (int shift = 0; shift < 32; shift += 8)
			if (Math.abs((a >> shift & 0xFF) - (b >> shift & 0xFF)) > 3)
				return false;
		return true;
	}

	/** The colour the screen shows where the colour top is drawn over the opaque colour bottom. */
	private static int over(int top, int bottom) {
		float a = Color.alpha(top) / 255f;
		return Color.rgb(Math.round(Color.red(top) * a + Color.red(bottom) * (1 - a)),
				Math.round(Color.green(top) * a + Color.green(bottom) * (1 - a)),
				Math.round(Color.blue(top) * a + Color.blue(bottom) * (1 - a)));
	}

	private static int whitePixels(Bitmap shot, int x1, int y1, int x2, int y2) {
		int n = 0;
		for (int y = y1; y < y2; y++)
			for (int x = x1; x < x2; x++)
				if ((shot.getPixel(x, y) & 0xE0E0E0) == 0xE0E0E0)
					n++;
		return n;
	}

	/** Taps the ring's selected entry, which opens the window of the given menu state. */
	private void openMenuEntry(int windowState, String windowY) {
		host.tap(660, 240);
		assertEquals(windowState, StateMenu.instance().state);
		// the window slides down into place
		assertTrue(waitFor(() -> (Integer) menuField(windowY) == 0, 15000));
	}

	/** Moves the ring with the finger held, then holds still before lifting it: no fling. */
	private void scroll(int dy) {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, 240);
		for (int i = 1; i <= 10; i++) {
			host.pump(30);
			touch(MotionEvent.ACTION_MOVE, down, 240 + dy * i / 10);
		}
		host.pump(300);
		touch(MotionEvent.ACTION_MOVE, down, 240 + dy);
		host.pump(300);
		touch(MotionEvent.ACTION_UP, down, 240 + dy);
		host.pump(1500);
	}

	private void touch(int action, long down, float y) {
		MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 660, y, 0);
		MainCanvas.instance().onTouchEvent(ev);
		ev.recycle();
	}

	/** The threads running the menu's keep-alive poll. */
	private static long keepAliveThreads() {
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(f -> f.getClassName().equals(StateMenu.class.getName()) && f.getMethodName().equals("run")))
				.count();
	}

	@Test
	public void loopStopsWithItsSurfaceAndRunsAgainWithTheNext() {
		MainCanvas canvas = MainCanvas.instance();
		Thread loop = (Thread) screenField(canvas, "th");
		// the app goes to the background: its surface goes, and the loop with it
		canvas.surfaceDestroyed(canvas.sfh);
		assertFalse(loop.isAlive());
		// back in front, a new surface: the loop runs the login on to the menu
		canvas.surfaceCreated(canvas.sfh);
		login("demo", "demo123");
	}

	/** The menu's user info refused (the session ended on the server): its message, then touches. */
	@Test
	public void refusedUserInfoShowsTheMessageAndFreesTheMenu() {
		login("demo", "demo123");
		((Map<?, ?>) screenField(server, "webSessions")).remove(User.instance().getSessionIDWeb());
		// through the lobby and back: the menu asks the user info again
		host.tap(620, 240);
		assertTrue(host.waitForState("StateHall", 15000));
		host.pump(2000);
		host.back();
		assertTrue(waitFor(() -> host.frontActivity() instanceof ActivityWarning, 15000));
		assertEquals("请先登录", text(R.id.warning_content));
		host.click("bt_warning_ok");
		assertTrue(waitFor(() -> !(Boolean) menuField("isConnecting"), 5000));
	}
}
