package com.ralnoria.TexasOut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.ralnoria.TexasOut.network.RefreshNetwork;
import com.ralnoria.android.util.AGAudioManager;

import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;

/**
 * Jobs 12, 13 and 15: the lobby, hands played at the table against the stand-in's house player,
 * and the table's sounds and vibration, all by taps as the user plays.
 */
public class TableJobsTest extends AppTestBase {

	/** The quick-bet buttons' purple, painted only while it is the user's turn. */
	private static final int QUICK_BET = 0xff6a1b9a;
	/** The blue of a window button, here the rebuy window's confirm. */
	private static final int BUTTON_BLUE = 0xff1565c0;
	private static final int RAISE_X = 470, CALL_X = 610, FOLD_X = 735, BAR_Y = 455;

	@Test
	public void lobbyShowsRoomDetailScrollsAndRefusesARoomAboveTheGold() {
		login("demo", "demo123");
		openLobby();
		assertEquals(4, User.instance().getRooms().size());
		// the lobby's poll waits between its checks instead of spinning
		ThreadMXBean cpu = ManagementFactory.getThreadMXBean();
		long poll = RefreshNetwork.instance().refreshThread.getId(), before = cpu.getThreadCpuTime(poll);
		host.pump(2000);
		assertTrue(cpu.getThreadCpuTime(poll) - before < 200_000_000L);
		Room second = User.instance().getRooms().elementAt(1);
		host.tap(300, 330);
		assertTrue("the tapped room opens its detail", second.isPressed);
		assertSame(second, StateHall.instance().currentDetailedRoom);
		// the list scrolls to its end, where the last room needs 5000 gold
		host.drag(300, 440, 300, 200);
		host.pump(300);
		host.tap(715, 405);
		assertTrue("gold-lack window", StateHall.instance().isGoldLack);
		assertFalse(StateHall.instance().isConnecting);
		host.back();
		assertFalse(StateHall.instance().isGoldLack);
		assertEquals("StateHall", host.stateName());
		host.tap(240, 125);
		assertFalse("another tab closes the detail", second.isPressed);
	}

	@Test
	public void handGoesToShowdownPaysThePotAndLeavesForTheLobby() {
		enterTable();
		StateBattle battle = StateBattle.instance();
		Player me = User.instance().getPlayerMe();
		assertEquals("small blind posted", 199, me.stack);
		act(CALL_X);
		// "call any bet" chosen before the next turn answers the flop by itself
		host.tap(RAISE_X, BAR_Y);
		waitTurn();
		assertEquals("turn card dealt without a tap on the flop", 4, battle.cardsCenter.size());
		act(CALL_X);
		waitTurn();
		act(CALL_X);
		Player house = other(me);
		// a best hand is named only among two, so once the house has shown its hole cards
		assertTrue("showdown", waitFor(() -> battle.theHighestGroup != null && battle.cardsCenter.size() == 5, 20000));
		CardGroup best = battle.theHighestGroup;
		assertEquals(5, best.size());
		for (Card card : best.cardsInGroup)
			assertTrue("the best hand's cards are highlighted", card.isShowGroup);
		assertTrue("pot of 4 paid out", waitFor(() -> me.getBetValue() + house.getBetValue() == 4, 20000));
		int won = (int) me.getBetValue();
		// the next hand: the seats come again with the server's stacks, the user on the big blind
		waitTurn();
		Player meNow = User.instance().getPlayerMe();
		assertEquals(0, battle.cardsCenter.size());
		assertEquals(198 + won, meNow.stack + (int) meNow.getBetValue());
		host.tap(767, 25);
		assertTrue("gameClose leads back to the lobby", host.waitForState("StateHall", 20000));
		// the lobby asks the account again: the chips left at the table are back in the header
		assertTrue(waitFor(() -> User.instance().getGold() > 800, 15000));
	}

	@Test
	public void raiseWithQuickBetAndBarThenFoldStandUpAndSitDown() {
		enterTable();
		StateBattle battle = StateBattle.instance();
		Player me = User.instance().getPlayerMe();
		host.tap(36, 370);
		assertEquals("half the pot is below the minimum raise", battle.valueMin, battle.valueRaise, 0f);
		host.tap(100, 370);
		assertEquals("pot quick bet: both blinds", 3f, battle.valueRaise, 0f);
		slideBar(35, 205);
		int raise = (int) battle.valueRaise;
		assertTrue("bar moved the raise to " + raise, raise > 3 && raise < me.stack);
		act(RAISE_X);
		waitTurn();
		assertEquals(3, battle.cardsCenter.size());
		assertEquals("the house called the raise", 2 * (1 + raise), (int) battle.chipsCenter.getValue());
		assertEquals(199 - raise, me.stack);
		act(FOLD_X);
		assertTrue("next hand", waitFor(() -> myTurn() && User.instance().getPlayerMe() != me, 30000));
		Player meNow = User.instance().getPlayerMe();
		assertEquals("the folded pot went to the house", 197 - raise, meNow.stack);
		// checked, then fold out of turn: the user stands up after the hand
		act(CALL_X);
		host.tap(FOLD_X, BAR_Y);
		assertTrue("stood up", waitFor(() -> battle.isPlayerStandUp, 30000));
		assertEquals("no error window", Collections.emptyList(), host.takeOpened());
		host.tap(470, 275);
		assertTrue("sat down and dealt in", waitFor(() -> !battle.isPlayerStandUp && myTurn(), 30000));
		leave();
	}

	@Test
	public void rebuyAfterLosingAllChips() {
		enterTable();
		for (int hand = 1;; hand++) {
			assertTrue("all chips lost within 10 all-ins", hand <= 10);
			Player allIn = User.instance().getPlayerMe();
			host.tap(290, 370);
			act(RAISE_X);
			// the seats come again after the hand, with the server's stacks
			assertTrue(waitFor(() -> User.instance().getPlayerMe() != allIn, 40000));
			if (User.instance().getPlayerMe().stack == 0)
				break;
			waitTurn();
		}
		assertTrue("rebuy window", waitFor(() -> pixel(180, 345) == BUTTON_BLUE, 20000));
		host.pump(1000);
		host.tap(240, 359);
		waitTurn();
		Player me = User.instance().getPlayerMe();
		assertEquals("bought in the room's minimum", 100, me.stack + (int) me.getBetValue());
		leave();
	}

	@Test
	public void settingsFromTheTableRuleSoundAndVibrationAndTheAvatarIsSaved() throws Exception {
		enterTable();
		ShadowSoundPool sounds = shadowOf(soundPool());
		Vibrator vibrator = (Vibrator) gameMIDlet.instance().getSystemService("vibrator");
		setSoundAndVibration(false, true);
		sounds.clearPlayed();
		ShadowVibrator.reset();
		act(CALL_X);
		waitTurn();
		assertFalse(sounds.wasResourcePlayed(R.raw.sfx_alert_0));
		assertFalse(sounds.wasResourcePlayed(R.raw.sfx_check));
		assertEquals("vibrates on the user's turn", 500, shadowOf(vibrator).getMilliseconds());
		setSoundAndVibration(true, false);
		ShadowVibrator.reset();
		act(CALL_X);
		waitTurn();
		assertTrue("turn alert", sounds.wasResourcePlayed(R.raw.sfx_alert_0));
		assertTrue("the house's check", sounds.wasResourcePlayed(R.raw.sfx_check));
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
		// avatar 20 from the chooser opened on the user's own seat
		host.tap(380, 350);
		host.pump(1500);
		host.tap(385, 75);
		host.tap(330, 395);
		assertEquals(20, User.instance().getPlayerMe().avatarID);
		assertEquals("20", User.instance().getAvatar());
		assertTrue("kept by the server", waitFor(() -> serverAvatar().equals("20"), 10000));
		leave();
	}

	/** From the menu's first entry, with the rooms painted where the user sees them. */
	private void openLobby() {
		host.tap(620, 240);
		assertTrue(host.waitForState("StateHall", 15000));
		assertTrue(waitFor(() -> User.instance().getRooms() != null && !StateHall.instance().isConnecting, 30000));
		host.pump(500);
	}

	/**
	 * A new account joins the first room; the first hand has the user on the button, to act
	 * first.
	 */
	private void enterTable() {
		newAccount();
		openLobby();
		host.tap(715, 250);
		assertTrue(host.waitForState("StateBattle", 60000));
		waitTurn();
		host.takeOpened();
	}

	/** Drags the bet bar's knob at a finger's pace: the bar follows the finger frame by frame. */
	private void slideBar(int fromX, int toX) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			MotionEvent move = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
					fromX + (toX - fromX) * i / 10, 410, 0);
			MainCanvas.instance().onTouchEvent(move);
			move.recycle();
			host.pump(60);
		}
		MotionEvent up = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, 410, 0);
		MainCanvas.instance().onTouchEvent(up);
		up.recycle();
		host.pump(100);
	}

	private void leave() {
		host.tap(767, 25);
		assertTrue(host.waitForState("StateHall", 20000));
	}

	private void setSoundAndVibration(boolean sound, boolean vibration) {
		host.tap(35, 27);
		assertTrue(waitFor(() -> StateMenu.instance().settingWinY == 0, 5000));
		if (User.instance().isSound != sound)
			host.tap(170, 65);
		if (User.instance().isViberate != vibration)
			host.tap(470, 65);
		host.tap(692, 27);
		assertEquals(sound, User.instance().isSound);
		assertEquals(vibration, User.instance().isViberate);
	}

	/** The avatar the web server keeps for the user. */
	private static String serverAvatar() {
		try (InputStream in = new URL(System.getProperty("texasout.server")
				+ "/api/webservice.php?method=getUserInfo&session_id=" + User.instance().getSessionIDWeb())
				.openStream()) {
			String info = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			return info.replaceAll(".*\"avatar\":\"?(\\d+).*", "$1");
		} catch (Exception e) {
			return e.toString();
		}
	}

	private static SoundPool soundPool() throws ReflectiveOperationException {
		Field pool = AGAudioManager.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		return (SoundPool) pool.get(null);
	}

	private static Player other(Player me) {
		for (Player player : StateBattle.instance().players)
			if (player != null && player != me)
				return player;
		return null;
	}

	private int pixel(int x, int y) {
		return host.shot().getPixel(x, y);
	}

	private boolean myTurn() {
		return pixel(20, 372) == QUICK_BET;
	}

	/** Taps a button of the user's turn; the turn ends at once, before the server answers. */
	private void act(int x) {
		host.tap(x, BAR_Y);
		assertTrue(waitFor(() -> !myTurn(), 5000));
	}

	private void waitTurn() {
		assertTrue("the user's turn", waitFor(this::myTurn, 30000));
	}

	/** The game server dropped the session (as on its restart): the join starts a new one. */
	@Test
	public void joinAfterTheGameSessionEndedOpensTheTable() {
		newAccount();
		openLobby();
		String ended = User.instance().getSessionIDGame();
		((Map<?, ?>) screenField(server, "gameSessions")).remove(ended);
		host.tap(715, 250);
		assertTrue(host.waitForState("StateBattle", 60000));
		assertFalse(ended.equals(User.instance().getSessionIDGame()));
	}

	/** The account spent its gold elsewhere since the lobby asked: the buy-in is refused. */
	@Test
	public void refusedBuyinShowsTheGoldLackWindow() throws Exception {
		String name = newAccount();
		openLobby();
		setServerGold(name, 100);
		host.tap(715, 250);
		assertTrue(waitFor(() -> StateHall.instance().isGoldLack && !StateHall.instance().isConnecting, 15000));
		assertEquals("StateHall", host.stateName());
	}
}
