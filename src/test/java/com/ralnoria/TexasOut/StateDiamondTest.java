/*
 * Drives the diamond purchase screen from the menu ring by taps and typing. It follows
 * StateDiamond's state field through normal, card input, confirm, and then fail or success. open()
 * logs in, opens the ring entry, and waits until the screen is normal with its layout shown.
 * waitState polls the state for up to 15 seconds. Alipay's result is switched through
 * MobileSecurePayer.answerPaidForTest.
 */
package com.ralnoria.TexasOut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnoria.TexasOut.alipay.MobileSecurePayer;

import org.junit.After;
import org.junit.Test;

/**
 * Job 11: the diamond screen opened from the menu, its goods from the stand-in, paying by card
 * or by Alipay; Alipay's answers reach the screen through gameMIDlet.mHandler.
 */
public class StateDiamondTest extends AppTestBase {

	private static final int MENU_DIAMOND = 2;

	/**
	 * Runs after every test, so a test that set the answer to paid does not leak into the next
	 * one.
	 */
	@After
	public void answerUnpaid() {
		MobileSecurePayer.answerPaidForTest(false);
	}

	private StateDiamond open() {
		login("demo", "demo123");
		openRingEntry(MENU_DIAMOND, "StateDiamond");
		StateDiamond diamond = StateDiamond.instance();
		assertTrue(waitFor(() -> diamond.state == StateDiamond.STATE_NORMAL, 15000));
		assertTrue(gameMIDlet.instance().findViewById(R.id.layout_rmb_main).isShown());
		return diamond;
	}

	private void waitState(StateDiamond diamond, int state) {
		assertTrue("state " + state, waitFor(() -> diamond.state == state, 15000));
	}

	@Test
	public void cardPaymentEndsUnpaidWithServersMessage() {
		StateDiamond diamond = open();
		host.click("bt_rmb_50");
		// the stand-in's good for 50 yuan
		assertEquals(55, ((RMB_Good) screenField(diamond, "currentGood")).diamond);
		host.tap(320, 435);
		waitState(diamond, StateDiamond.STATE_CARD_INPUT);
		assertTrue(waitFor(() -> gameMIDlet.instance().findViewById(R.id.layout_two_input).isShown(), 5000));
		host.type("et_input_2_1", "1234567890");
		host.type("et_input_2_2", "888888");
		host.tap(250, 345);
		waitState(diamond, StateDiamond.STATE_CONFIRM);
		host.tap(250, 345);
		waitState(diamond, StateDiamond.STATE_FAIL);
		// Only the prefix of the server's message is checked.
		assertTrue((String) screenField(diamond, "txtFail"), ((String) screenField(diamond, "txtFail")).startsWith("支付未完成"));
		host.tap(400, 345);
		waitState(diamond, StateDiamond.STATE_NORMAL);
		host.back();
		assertTrue(host.waitForState("StateMenu", 15000));
		// The unpaid card attempt leaves the account at its 20 diamonds.
		assertEquals(20, (int) User.instance().getDiamond());
	}

	@Test
	public void alipayAnswersUnpaidUnlessTheTestSetsPaid() {
		StateDiamond diamond = open();
		host.tap(480, 435);
		waitState(diamond, StateDiamond.STATE_CONFIRM);
		host.tap(250, 345);
		waitState(diamond, StateDiamond.STATE_FAIL);
		host.tap(400, 345);
		waitState(diamond, StateDiamond.STATE_NORMAL);

		// From here the payer answers paid, so the same confirm tap ends in STATE_SUCCESS instead
		// of STATE_FAIL.
		MobileSecurePayer.answerPaidForTest(true);
		host.tap(480, 435);
		waitState(diamond, StateDiamond.STATE_CONFIRM);
		host.tap(250, 345);
		waitState(diamond, StateDiamond.STATE_SUCCESS);
	}

	@Test
	public void malformedAlipayAnswerReturnsToConfirm() {
		StateDiamond diamond = open();
		// Posts an RQF_PAY message directly to the handler, with no tap. The test expects this
		// answer to put the screen in STATE_CONFIRM.
		gameMIDlet.instance().mHandler.obtainMessage(gameMIDlet.RQF_PAY, "resultStatus={9000}").sendToTarget();
		waitState(diamond, StateDiamond.STATE_CONFIRM);
	}
}
