package com.ralnoria.TexasOut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ralnoria.launcher.AppHost;
import com.ralnoria.stub.server.StubServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as ./run does: the stand-in servers on this machine, the app pointed at them,
 * the launcher's host doing the system's part, and waits for the login form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

	/** The password of the accounts newAccount() registers; its SHA-1 begins with zeros. */
	protected static final String PASSWORD = "secret1";
	/** One stand-in for the whole run: the threads of an earlier test's app may still call it. */
	protected static StubServer server;
	private static int accounts;
	protected AppHost host;

	@Before
	public void startApp() throws IOException {
		if (server == null)
			server = StubServer.start(0);
		System.setProperty("texasout.server", "http://127.0.0.1:" + server.port());
		start();
		assertTrue(host.waitForState("StateLogin", 15000));
	}

	@After
	public void stopApp() {
		host.stop();
	}

	/**
	 * Starts the app in a new process, as far as one JVM allows: Robolectric keeps the classes,
	 * so the process-wide User an earlier start left (its name and password) is dropped, and so
	 * are the screens that would paint their old lists over a new user's.
	 */
	private void start() {
		try {
			for (Class<?> kept : new Class<?>[] { User.class, StateGold.class, StateItem.class,
					StateMedal.class, StateStore.class }) {
				Field instance = kept.getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		host = new AppHost();
		host.start();
	}

	/** The user leaves the app and starts it again; what it stored in its files stays. */
	protected void restartApp() {
		host.stop();
		start();
	}

	/** Pumps until the condition holds, for at most ms; true when it does. */
	protected boolean waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			host.pump(50);
		}
		return true;
	}

	/** Logs in through the form and waits for the menu, ready for the user's touches. */
	protected void login(String name, String password) {
		host.type("login_name", name);
		host.type("password", password);
		host.click("button_login");
		assertTrue(host.waitForState("StateMenu", 15000));
		menuReady();
	}

	/**
	 * Waits until the menu has its header from the server and closes the news window that the
	 * first login of an account opens (its back button, top right of the window).
	 */
	protected void menuReady() {
		assertTrue(waitFor(() -> !(Boolean) menuField("isConnecting")
				&& (User.instance().txtFirstLogin == null || StateMenu.instance().state == StateMenu.STATE_NEWS), 15000));
		if (StateMenu.instance().state == StateMenu.STATE_NEWS) {
			// the window slides down from above the screen first
			assertTrue(waitFor(() -> (Integer) menuField("newsY") == 0, 15000));
			host.tap(693, 28);
		}
		assertEquals(0, StateMenu.instance().state);
	}

	/** A field of the menu, where the screen shows it (a window's position, its busy flag). */
	protected Object menuField(String name) {
		return screenField(StateMenu.instance(), name);
	}

	/** A field of a screen (or a static one of a class), where the screen shows it. */
	protected static Object screenField(Object owner, String name) {
		try {
			Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The account has spent its gold elsewhere, as at a table: the stand-in's balance is set. */
	protected static void setServerGold(String name, int gold) throws ReflectiveOperationException {
		Object account = ((Map<?, ?>) screenField(server, "accounts")).get(name);
		Field field = account.getClass().getDeclaredField("gold");
		field.setAccessible(true);
		field.setInt(account, gold);
	}

	/**
	 * Turns the menu's ring as the user does, an entry at a time (a slow drag of more than 3/5 of
	 * an entry, held still before the finger lifts, so that it does not fling), the shorter way
	 * round, until the entry (StateMenu.MENU_*) is in the middle; then taps it.
	 */
	protected void openRingEntry(int entry, String state) {
		menuReady();
		StateMenu menu = StateMenu.instance();
		for (int i = 0; i < 8 && menu.currentMenu != entry; i++) {
			boolean up = (entry - menu.currentMenu + 8) % 8 <= 4;
			slowDrag(240, up ? 120 : 360);
			host.pump(1500);
		}
		assertEquals(entry, menu.currentMenu);
		host.tap(700, 240);
		assertTrue(host.waitForState(state, 15000));
	}

	private void slowDrag(float y1, float y2) {
		long down = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			float y = y1 + (y2 - y1) * Math.min(i, 3) / 3;
			MotionEvent event = MotionEvent.obtain(down, down + i * 500, actions[i], 700, y, 0);
			MainCanvas.instance().onTouchEvent(event);
			event.recycle();
			host.pump(50);
		}
	}

	/**
	 * Registers a new account through the register form, so a test has balances of its own, and
	 * leaves the app in its menu, logged in with it (password PASSWORD); returns its name.
	 */
	protected String newAccount() {
		String name = "tester" + (++accounts) + System.nanoTime() % 100000;
		host.click("button_register");
		assertTrue(host.waitForState("StateRegister", 15000));
		// the form shows once the statistic request is answered
		assertTrue(waitFor(() -> host.frontActivity().findViewById(R.id.layout_register).isShown(), 15000));
		// each field waits for the server's tick, as the user would, before the next one
		typeChecked("reg_et_email", name, R.id.reg_label_email_exist);
		typeChecked("reg_et_nick", "N" + name, R.id.reg_label_nick_exist);
		typeChecked("reg_et_password", PASSWORD, R.id.reg_label_password_simple);
		typeChecked("reg_et_repassword", PASSWORD, R.id.reg_label_repassword_error);
		host.click("button_register_confirm");
		assertTrue(waitFor(() -> host.frontActivity() instanceof ActivityWarning, 15000));
		host.click("bt_warning_ok");
		assertTrue(host.waitForState("StateMenu", 15000));
		menuReady();
		host.takeOpened();
		return name;
	}

	/** Types into a register field and waits for its label to show the tick. */
	protected void typeChecked(String field, String text, int label) {
		host.type(field, text);
		assertTrue(field, waitFor(() -> "√".equals(
				((TextView) host.frontActivity().findViewById(label)).getText().toString()), 15000));
	}
}
