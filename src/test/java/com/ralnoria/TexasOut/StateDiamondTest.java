package com.ralnoria.TexasOut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralnoria.TexasOut.alipay.MobileSecurePayer;
import com.ralnoria.TexasOut.network.AGNetwork;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Alipay's answer reaching StateDiamond through gameMIDlet.mHandler. The web server's part (the
 * payment list, the order, the account) is played by a local responder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StateDiamondTest {

	private HttpServer server;
	private gameMIDlet activity;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String body;
			if (query.startsWith("method=getPaymentList"))
				body = "{\"op\":1,\"payment_list\":[{\"type\":\"card\",\"value\":\"10\",\"diamond\":100,\"item\":\"100\",\"id\":1},"
						+ "{\"type\":\"card\",\"value\":\"50\",\"diamond\":500,\"item\":\"500\",\"id\":2}]}";
			else if (query.startsWith("method=getSecureOrder"))
				body = "{\"op\":1,\"out_trade_no\":\"T1\"}";
			else
				body = "{\"op\":1,\"diamond\":500,\"gold\":0,\"honor\":0}";
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		System.setProperty("texasout.server", "http://127.0.0.1:" + server.getAddress().getPort());
		activity = Robolectric.buildActivity(gameMIDlet.class).setup().get();
	}

	@After
	public void tearDown() {
		MobileSecurePayer.answerPaidForTest(false);
		server.stop(0);
	}

	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Opens the screen, picks 50 yuan and asks the order the Alipay confirm sends for. */
	private StateDiamond payFiftyByAlipay() throws InterruptedException {
		StateDiamond diamond = StateDiamond.instance();
		diamond.init(null);
		diamond.start();
		waitFor(() -> diamond.state == StateDiamond.STATE_NORMAL);
		activity.findViewById(R.id.bt_rmb_50).performClick();
		AGNetwork.instance().getSecureOrder(diamond, 2, User.instance().getSessionIDWeb());
		return diamond;
	}

	@Test
	public void unpaidAnswerShowsFail() throws Exception {
		StateDiamond diamond = payFiftyByAlipay();
		waitFor(() -> diamond.state == StateDiamond.STATE_FAIL);
	}

	@Test
	public void paidAnswerShowsSuccessAndAsksTheAccountAgain() throws Exception {
		MobileSecurePayer.answerPaidForTest(true);
		StateDiamond diamond = payFiftyByAlipay();
		waitFor(() -> diamond.state == StateDiamond.STATE_SUCCESS);
		waitFor(() -> User.instance().getDiamond() == 500);
	}

	@Test
	public void malformedAnswerReturnsToConfirm() throws Exception {
		activity.mHandler.obtainMessage(gameMIDlet.RQF_PAY, "resultStatus={9000}").sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(StateDiamond.STATE_CONFIRM, StateDiamond.instance().state);
	}
}
