package com.ralnoria.TexasOut;

import static org.junit.Assert.assertTrue;

import com.ralnoria.launcher.AppHost;
import com.ralnoria.stub.server.StubServer;

import java.io.IOException;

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

	/** One stand-in for the whole run: the threads of an earlier test's app may still call it. */
	private static StubServer server;
	private static int accounts;
	protected AppHost host;

	@Before
	public void startApp() throws IOException {
		if (server == null)
			server = StubServer.start(0);
		System.setProperty("texasout.server", "http://127.0.0.1:" + server.port());
		host = new AppHost();
		host.start();
		assertTrue(host.waitForState("StateLogin", 15000));
	}

	@After
	public void stopApp() {
		host.stop();
	}

	/** Logs in through the form and waits for the menu. */
	protected void login(String name, String password) {
		host.type("login_name", name);
		host.type("password", password);
		host.click("button_login");
		assertTrue(host.waitForState("StateMenu", 15000));
	}

	/** Registers a new account through the register form, so a test has balances of its own; returns its name. */
	protected String newAccount() {
		String name = "tester" + (++accounts) + System.nanoTime() % 100000;
		host.click("button_register");
		assertTrue(host.waitForState("StateRegister", 15000));
		host.pump(1500);
		host.type("reg_et_email", name);
		host.type("reg_et_nick", "N" + name);
		host.type("reg_et_password", "secret1");
		host.type("reg_et_repassword", "secret1");
		host.click("button_register_confirm");
		host.pump(2000);
		return name;
	}
}
