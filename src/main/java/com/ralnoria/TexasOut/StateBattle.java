/*
 * Runs the poker table screen as one shared state object that the engine drives through tick,
 * paint and the touch handlers, while network replies bring in server events. refreshCallBack
 * filters each polled batch and queues its events. tick takes at most one queued event per pacing
 * interval, and procRefreshEvent applies it to the players array, the community cards and the
 * centre chip stack. Releasing an action button applies the local player's move at once and sends
 * it to the server, so server echoes for the local seat are skipped. Boolean flags open overlay
 * panels, and tick slides them in and out.
 */
package com.ralnoria.TexasOut;

import android.util.Log;
import android.view.MotionEvent;

import com.ralnoria.TexasOut.network.AGNetwork;
import com.ralnoria.TexasOut.network.AGNetworkDelegate;
import com.ralnoria.TexasOut.network.RefreshDelegate;
import com.ralnoria.android.engine.AGState;
import com.ralnoria.android.util.AGAudioManager;
import com.ralnoria.android.util.AGButton;
import com.ralnoria.android.util.AGMath;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Serves as the delegate both for one-shot network replies, through callBack, and for the polling
 * refresh, through refreshCallBack.
 */
public class StateBattle extends AGState implements AGNetworkDelegate,
		RefreshDelegate {

	/**
	 * Created on first call and reused afterwards, so buttons that init builds only when null keep
	 * their earlier instances across later init calls.
	 */
	private static StateBattle instance;

	public static StateBattle instance() {
		if (instance == null) {
			instance = new StateBattle();
		}
		return instance;
	}

	/**
	 * Indexed by seat. Server positions are 1-based, so position p lives at players[p - 1]. An
	 * empty seat is null, and the length equals the room's seat count.
	 */
	public Player[] players;

	private ImageManager imgBG;
	private ImageManager imgBgBetBar;
	private ImageManager imgCoverBetBar;

	public float fingerStartY;
	/**
	 * tick sets this back to 0 on every frame.
	 */
	public float fingerOffsetY;

	/**
	 * Community cards in deal order. dealCommunity appends to them and re-centres the row, and
	 * compareCards runs once three or more are present.
	 */
	public Vector<Card> cardsCenter;

	/**
	 * The pot shown in the middle of the table. bettingDone moves the listed players' bets into
	 * it, and resetAllOthers replaces it with an empty stack.
	 */
	public ChipStack chipsCenter;

	/**
	 * Time of the last refresh reply. tick shows the slow-network notice once more than
	 * TIME_REFRESH_FAIL_INTERVAL ms have passed. Because this starts at 0, the notice shows until
	 * the first reply arrives.
	 */
	private long timeLastRefresh;
	/**
	 * Event pacing. A queued event is taken only after timeProcEventInterval ms have passed since
	 * the last handled one. Show and potGive events raise the gap to 2000 ms, and tick sets it
	 * back to 50 just before the next event is taken.
	 */
	private long timeLastProcEvent;
	private long timeProcEventInterval;

	private long timeRebuyStart;
	private long timeRebuyWait;

	/**
	 * Bet slider drag state. The start value holds the last applied finger x, scaled by density,
	 * and 0 means no drag is recorded. The now value holds the latest x from a press. Each tick
	 * moves the knob by their difference.
	 */
	private boolean isTouchingBtBetBar;
	private float fingerTouchingBtBetBarStart;
	private float fingerTouchingBtBetBarNow;

	/**
	 * Avatar scroll bar drag state. It works the same way as the bet slider fields, with 0 in the
	 * start value meaning no drag is recorded.
	 */
	private boolean isTouchBarAvatar;
	private float fingerTouchingBtAvatarBarStart;
	private float fingerTouchingBtAvatarBarNow;

	/**
	 * Five quick-bet buttons, in the order the switch in onTouchEventUp handles them: half the
	 * total on the table, the total, double, quadruple and all in.
	 */
	private AGButton[] btQuickBet;
	private AGButton btBetBar;
	/**
	 * Knob x in pixels, kept between BT_BET_BAR_LEFT_X and BT_BET_BAR_RIGHT_X times DP_RATE.
	 * valueRaise maps linearly onto this range.
	 */
	private float btBetBarX;

	private AGButton btBetFollow;
	private AGButton btBetAddTo;
	private AGButton btFold;

	/**
	 * Drawn in place of the action buttons while it is not the local turn. At most one of the two
	 * stays pressed, because a press on one releases the other in onTouchEventDown.
	 */
	public AGButton btNonPlayerAlwaysFollow;
	public AGButton btNonPlayerCheckOrFold;

	private AGButton btSetup;

	private AGButton btLeave;
	private AGButton btSitDown;

	/**
	 * Amounts for the current turn. valueMin comes from the server's minimum, valueMax from the
	 * local player's stack, valueRaise is the amount on the slider, and valueFollow is the amount
	 * needed to call, with 0 meaning a check.
	 */
	public float valueMin;
	public float valueMax;
	public float valueRaise;
	public float valueFollow;

	/**
	 * The room's seat count. seatsNumType picks the row of the POS_ tables: 0 for 5 seats up to 5
	 * for 10 seats. A count outside 5 to 10 leaves seatsNumType unchanged.
	 */
	private int seats;
	public int seatsNumType;
	/**
	 * Layout tables indexed as [seatsNumType][seat][0 for x, 1 for y] and rebuilt by init. Each
	 * row has as many entries as its seat count, so a seat index beyond the room size has no
	 * entry.
	 */
	public static float[][][] POS_PLAYER_INFO;
	public static float[][][] POS_PLAYER_CHIPSTACK_OFFSET;
	public static float[][][] POS_PLAYER_CARDS;

	/**
	 * While isConnecting, isQuiting or isConnectFail is set, paint draws a notice over the table.
	 * onTouchEventUp ignores touches while any of the three is set. onTouchEventDown ignores them
	 * for isConnecting and isConnectFail.
	 */
	public boolean isConnecting;

	public boolean isQuiting;
	private boolean isConnectFail;

	/**
	 * Top y of the rebuy panel. -CANVAS_HEIGHT keeps it above the screen, and tick eases it toward
	 * 0 while isRebuying is set.
	 */
	private int rebuyY;
	private boolean isRebuying;
	private AGButton btRebuyConfirm;
	private AGButton btRebuyCancel;

	/**
	 * Set from the userBuyin reply. While it is set, the failure window is drawn, and its confirm
	 * button starts leaving the table.
	 */
	private boolean isRebuyFailed;

	/**
	 * The best hand found by compareCards. Its type name is drawn above the community cards, and
	 * resetAllOthers clears it.
	 */
	public CardGroup theHighestGroup;

	/**
	 * FIFO of server events, created on the first add. refreshCallBack fills it, and
	 * procRefreshEvent drains it one event at a time.
	 */
	private Queue<JSONObject> queueEvent;

	/**
	 * initSounds recreates these on every init call.
	 */
	public AGAudioManager sfx_alert_0;
	public AGAudioManager sfx_alert_1;
	public AGAudioManager sfx_bet;
	public AGAudioManager sfx_blind;
	public AGAudioManager sfx_check;
	public AGAudioManager sfx_chips;
	public AGAudioManager sfx_count_time;
	public AGAudioManager sfx_fold;
	public AGAudioManager sfx_muck;

	/**
	 * isFoldedOut is set when fold is released outside the local turn and cleared by
	 * resetAllOthers. While isPlayerStandUp is set, the stand-up overlay is drawn and its two
	 * buttons take touches, and either button clears the flag.
	 */
	public boolean isFoldedOut;
	public boolean isPlayerStandUp;

	/**
	 * True from playerStartActing until playerStopActing. It switches paint and touch handling
	 * between the betting controls and the non-player buttons.
	 */
	private boolean isPlayerActing;

	/**
	 * The last handStatus sent by the server. Of these values, procRefreshEvent resets state only
	 * for START and DONE.
	 */
	private int gameStatus;
	private final static int GAME_STATUS_START = 100;
	private final static int GAME_STATUS_PLAYING = 200;
	private final static int GAME_STATUS_SHOWDOWN = 300;
	private final static int GAME_STATUS_GIVE = 400;
	private final static int GAME_STATUS_DONE = 500;

	/**
	 * Row indices into the POS_ tables for rooms of 5 to 10 seats.
	 */
	private final static int SEATS_NUM_TYPE_5 = 0;
	private final static int SEATS_NUM_TYPE_6 = 1;
	private final static int SEATS_NUM_TYPE_7 = 2;
	private final static int SEATS_NUM_TYPE_8 = 3;
	private final static int SEATS_NUM_TYPE_9 = 4;
	private final static int SEATS_NUM_TYPE_10 = 5;

	/**
	 * Milliseconds without a refresh reply before the slow-network notice appears.
	 */
	private final static long TIME_REFRESH_FAIL_INTERVAL = 5000;
	/**
	 * Default gap in milliseconds between two handled events.
	 */
	private final static long TIME_PROC_EVENT_INTERVAL = 50;

	private String log = "";

	/**
	 * Ends of the bet slider in dp; multiplying by CONST.DP_RATE gives pixels. The 340 dp between
	 * them spans the whole range from valueMin to valueMax.
	 */
	private static final float BT_BET_BAR_LEFT_X = 32;
	private static final float BT_BET_BAR_RIGHT_X = 372;

	/**
	 * yChooseAvatars slides the avatar panel in the same way rebuyY slides the rebuy panel. While
	 * isChooseAvatar is set, the touch handlers serve only this panel.
	 */
	private boolean isChooseAvatar;
	private int yChooseAvatars;
	private AGButton btBarAvatar;
	private AGButton btAvatarConfirm;
	private AGButton btAvatarCancel;
	public Avatar avatarSelected;

	/**
	 * Pixel bounds of the avatar scroll bar, set 86 dp in from each side of the window image. They
	 * are static, so they keep their earlier values when init finds no window bitmap. wAvatars is
	 * the total width of the avatar grid, and xAvatars is the grid's scrolled left edge.
	 */
	private static float BT_AVATAR_BAR_LEFT_X;
	private static float BT_AVATAR_BAR_RIGHT_X;
	private float btBarAvatarX;
	private float wAvatars;
	private float xAvatars;

	/**
	 * Releases the three table images by storing what ImageManager.clear returns. It also clears
	 * the local player record in User and the menu state.
	 */
	@Override
	public void clear() {
		User.instance().clearPlayerMe();
		if (null != imgBG) {
			imgBG = ImageManager.clear(imgBG);
		}
		if (null != imgBgBetBar) {
			imgBgBetBar = ImageManager.clear(imgBgBetBar);
		}
		if (null != imgCoverBetBar) {
			imgCoverBetBar = ImageManager.clear(imgCoverBetBar);
		}
		StateMenu.instance().clear();
	}

	/**
	 * Rebuilds the layout tables, buttons, sounds and per-hand state for the user's current room.
	 * Buttons behind a null check are built once for the life of the shared instance, and the rest
	 * are rebuilt on every call. players and seatsNumType are set only when User has a room.
	 */
	@Override
	public void init(Map<Object, Object> paras) {
		// Info-box positions per seat. Seat 0 is at bottom centre with y 358, and the other seats
		// run clockwise: left side, top, right side. For example, in the 5-seat row, seats 2 and 3
		// sit 140 either side of centre at y 62.
		POS_PLAYER_INFO = new float[][][] {
				{
						{ CONST.CANVAS_WIDTH_PIXEL / 2.0F, 358 },
						{ 74, 212 },
						{ CONST.CANVAS_WIDTH_PIXEL / 2.0F - 140, 62 },
						{ CONST.CANVAS_WIDTH_PIXEL / 2.0F + 140, 62 },
						{ CONST.CANVAS_WIDTH_PIXEL - 74, 212 } },
				{
						{ CONST.CANVAS_WIDTH_PIXEL / 2.0F, 358 },
						{ 74, 212 },
						{ CONST.CANVAS_WIDTH_PIXEL / 2.0F - 200, 62 },
						{ CONST.CANVAS_WIDTH_PIXEL / 2.0F, 62 },
						{ CONST.CANVAS_WIDTH_PIXEL / 2.0F + 200, 62 },
						{ CONST.CANVAS_WIDTH_PIXEL - 74, 212 } },
				{
						{ CONST.CANVAS_WIDTH_PIXEL / 2.0F, 358 },
						{ 74, 322 },
						{ 74, 152 },
						{ CONST.CANVAS_WIDTH_PIXEL / 2.0F - 120, 62 },
						{ CONST.CANVAS_WIDTH_PIXEL / 2.0F + 120, 62 },
						{ CONST.CANVAS_WIDTH_PIXEL - 74, 172 },
						{ CONST.CANVAS_WIDTH_PIXEL - 74, 322 } },
				{
						{ CONST.CANVAS_WIDTH_PIXEL / 2.0F, 358 },
						{ 104, 332 },
						{ 44, 202 },
						{ CONST.CANVAS_WIDTH_PIXEL / 2.0F - 200, 62 },
						{ CONST.CANVAS_WIDTH_PIXEL / 2.0F, 62 },
						{ CONST.CANVAS_WIDTH_PIXEL / 2.0F + 200, 62 },
						{ CONST.CANVAS_WIDTH_PIXEL - 44, 202 },
						{ CONST.CANVAS_WIDTH_PIXEL - 104, 332 } },
				{
						{ CONST.CANVAS_WIDTH_PIXEL / 2.0F, 358 },
						{ 104, 332 },
						{ 74, 202 },
						{ CONST.CANVAS_WIDTH_PIXEL / 2.0F - 240, 62 },
						{ CONST.CANVAS_WIDTH_PIXEL / 2.0F - 80, 62 },
						{ CONST.CANVAS_WIDTH_PIXEL / 2.0F + 80, 62 },
						{ CONST.CANVAS_WIDTH_PIXEL / 2.0F + 240, 62 },
						{ CONST.CANVAS_WIDTH_PIXEL - 74, 202 },
						{ CONST.CANVAS_WIDTH_PIXEL - 104, 332 } },
				{
						{ CONST.CANVAS_WIDTH_PIXEL / 2.0F, 358 },
						{ CONST.CANVAS_WIDTH_PIXEL / 2.0F - 200, 358 },
						{ 74, 282 },
						{ 74, 172 },
						{ CONST.CANVAS_WIDTH_PIXEL / 2.0F - 200, 62 },
						{ CONST.CANVAS_WIDTH_PIXEL / 2.0F, 62 },
						{ CONST.CANVAS_WIDTH_PIXEL / 2.0F + 200, 62 },
						{ CONST.CANVAS_WIDTH_PIXEL - 74, 172 },
						{ CONST.CANVAS_WIDTH_PIXEL - 74, 282 },
						{ CONST.CANVAS_WIDTH_PIXEL / 2.0F + 200, 358 } }, };

		// Offset of each seat's bet chips from its info position, pointing toward the table
		// centre. Bottom seats use -62 on y, left seats +64 on x, top seats +62 on y and right
		// seats -124 on x.
		POS_PLAYER_CHIPSTACK_OFFSET = new float[][][] {
				{
						{ -25, -62 },
						{ 64, 0 },
						{ -25, 62 },
						{ -25, 62 },
						{ -124, 0 } },
				{
						{ -25, -62 },
						{ 64, 0 },
						{ -25, 62 },
						{ -25, 62 },
						{ -25, 62 },
						{ -124, 0 } },
				{
						{ -25, -62 },
						{ 64, 0 },
						{ 64, 0 },
						{ -25, 62 },
						{ -25, 62 },
						{ -124, 0 },
						{ -124, 0 } },
				{
						{ -25, -62 },
						{ 64, 0 },
						{ 64, 0 },
						{ -25, 62 },
						{ -25, 62 },
						{ -25, 62 },
						{ -124, 0 },
						{ -124, 0 } },
				{
						{ -25, -62 },
						{ 64, 0 },
						{ 64, 0 },
						{ -25, 62 },
						{ -25, 62 },
						{ -25, 62 },
						{ -25, 62 },
						{ -124, 0 },
						{ -124, 0 } },
				{
						{ -25, -62 },
						{ -25, -62 },
						{ 64, 0 },
						{ 64, 0 },
						{ -25, 62 },
						{ -25, 62 },
						{ -25, 62 },
						{ -124, 0 },
						{ -124, 0 },
						{ -25, -62 } }, };

		// Offset of each seat's cards from its info position: 104 on x for most seats, -104 for
		// seats on the right edge, and 4 on y for every seat.
		POS_PLAYER_CARDS = new float[][][] {
				{
						{ 52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 },
						{ -52 * 2, 2 * 2 } },
				{
						{ 52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 },
						{ -52 * 2, 2 * 2 } },
				{
						{ 52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 },
						{ -52 * 2, 2 * 2 },
						{ -52 * 2, 2 * 2 } },
				{
						{ 52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 },
						{ -52 * 2, 2 * 2 },
						{ -52 * 2, 2 * 2 } },
				{
						{ 52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 },
						{ -52 * 2, 2 * 2 },
						{ -52 * 2, 2 * 2 } },
				{
						{ 52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 },
						{ -52 * 2, 2 * 2 },
						{ -52 * 2, 2 * 2 },
						{ 52 * 2, 2 * 2 } }, };

		imgBG = ImageManager.createImage(MainCanvas.res, new int[] {
				R.drawable.bg_battle_480_320, R.drawable.bg_battle,
				R.drawable.bg_battle_854_480 });

		isQuiting = false;
		isConnectFail = false;

		// Both sliding panels start a full screen height above the top, so they are hidden until
		// their flags are set.
		rebuyY = -CONST.CANVAS_HEIGHT;

		timeProcEventInterval = TIME_PROC_EVENT_INTERVAL;

		// The empty centre pot is placed at half the canvas width, 266 dp down, with a null first
		// argument.
		chipsCenter = new ChipStack(null, CONST.CANVAS_WIDTH / 2, 266
				* CONST.DP_RATE);

		// The labels follow the switch order in onTouchEventUp: half, pot, 2X, 4X and all in.
		btQuickBet = new AGButton[5];
		String[] btText = new String[] { "1/2", "底池", "2X", "4X", "全下" };
		for (int i = 0; i < btQuickBet.length; i++) {
			btQuickBet[i] = new AGButton(gameMIDlet.density,
					ImageManager.createImage(MainCanvas.res,
							new int[] { R.drawable.bt_button_round_s_480_320,
									R.drawable.bt_button_round_s,
									R.drawable.bt_button_round_s }));
			btQuickBet[i].setText(btText[i], 10, 0xffffff);
		}

		// The three action buttons and the two rebuy buttons share this one image.
		ImageManager imgBt = ImageManager.createImage(MainCanvas.res,
				new int[] { R.drawable.bt_item_use_480_320,
						R.drawable.bt_item_use, R.drawable.bt_item_use });
		btBetAddTo = new AGButton(gameMIDlet.density, imgBt);
		btBetAddTo.setText("加注到", 16, 0xffffff);
		btBetFollow = new AGButton(gameMIDlet.density, imgBt);
		btBetFollow.setText("跟注", 16, 0xffffff);
		btFold = new AGButton(gameMIDlet.density, imgBt);
		btFold.setText("弃牌", 16, 0xffffff);

		ImageManager imgBtNonPlayer = ImageManager.createImage(MainCanvas.res,
				new int[] { R.drawable.bt_battle_unplayer_480_320,
						R.drawable.bt_battle_unplayer,
						R.drawable.bt_battle_unplayer });
		btNonPlayerAlwaysFollow = new AGButton(gameMIDlet.density,
				imgBtNonPlayer);
		btNonPlayerAlwaysFollow.setText("跟任何注", 12, 0xffffffff, 12,
				-2);
		btNonPlayerAlwaysFollow.setType(AGButton.TYPE_NOT_UP_1);
		btNonPlayerCheckOrFold = new AGButton(gameMIDlet.density,
				imgBtNonPlayer);
		btNonPlayerCheckOrFold.setText("看牌/弃牌", 12, 0xffffffff,
				12, -2);
		btNonPlayerCheckOrFold.setType(AGButton.TYPE_NOT_UP_1);

		// These are built only when null, so later init calls reuse them.
		if (null == btRebuyConfirm) {
			btRebuyConfirm = new AGButton(gameMIDlet.density, imgBt);
			btRebuyConfirm.setText("确定", 16, 0xffffffff);
		}

		if (null == btRebuyCancel) {
			btRebuyCancel = new AGButton(gameMIDlet.density, imgBt);
			btRebuyCancel.setText("取消", 16, 0xffffffff);
		}

		if (null == btSetup) {
			btSetup = new AGButton(gameMIDlet.density,
					ImageManager.createImage(MainCanvas.res, new int[] {
							R.drawable.bt_setup_480_320, R.drawable.bt_setup,
							R.drawable.bt_setup }));
		}

		btBetBar = new AGButton(gameMIDlet.density,
				ImageManager.createImage(MainCanvas.res, new int[] {
						R.drawable.cover_bar_480_320, R.drawable.cover_bar,
						R.drawable.cover_bar }));
		isTouchingBtBetBar = false;

		// Seats start empty, and addPlayer fills them as join events arrive.
		if (null != User.instance().getMyRoom()) {
			players = new Player[User.instance().getMyRoom().getSeats()];
		}

		if (User.instance().getMyRoom() != null) {
			seats = User.instance().getMyRoom().getSeats();
			if (seats == 5) {
				seatsNumType = SEATS_NUM_TYPE_5;
			} else if (seats == 6) {
				seatsNumType = SEATS_NUM_TYPE_6;
			} else if (seats == 7) {
				seatsNumType = SEATS_NUM_TYPE_7;
			} else if (seats == 8) {
				seatsNumType = SEATS_NUM_TYPE_8;
			} else if (seats == 9) {
				seatsNumType = SEATS_NUM_TYPE_9;
			} else if (seats == 10) {
				seatsNumType = SEATS_NUM_TYPE_10;
			}
		}

		// A new table starts with no turn in progress, no connect notice and the knob at the
		// slider's left end.
		isPlayerActing = false;
		isConnecting = false;

		cardsCenter = new Vector<Card>();

		btBetBarX = BT_BET_BAR_LEFT_X * CONST.DP_RATE;

		if (null == btLeave) {
			btLeave = new AGButton(gameMIDlet.density,
					ImageManager.createImage(MainCanvas.res, new int[] {
							R.drawable.bt_item_use_480_320,
							R.drawable.bt_item_use, R.drawable.bt_item_use }));
			btLeave.setText("离开", 18, 0xffffffff);
		}
		if (null == btSitDown) {
			btSitDown = new AGButton(gameMIDlet.density,
					ImageManager.createImage(MainCanvas.res, new int[] {
							R.drawable.bt_item_use_480_320,
							R.drawable.bt_item_use, R.drawable.bt_item_use }));
			btSitDown.setText("坐下", 18, 0xffffffff);
		}

		initSounds();

		if (null == btBarAvatar) {
			btBarAvatar = new AGButton(gameMIDlet.density,
					ImageManager.createImage(MainCanvas.res, new int[] {
							R.drawable.bar_avatar,
							R.drawable.bar_avatar,
							R.drawable.bar_avatar, }));
		}
		isTouchBarAvatar = false;

		isChooseAvatar = false;
		yChooseAvatars = -CONST.CANVAS_HEIGHT;
		// The avatar bar bounds need the window image's width. Without its bitmap, the static
		// bounds keep their earlier values, which are 0 if they were never set.
		if (MainCanvas.instance().imgBGWindow2 != null
				&& MainCanvas.instance().imgBGWindow2.getBitmap() != null) {
			BT_AVATAR_BAR_LEFT_X = CONST.CANVAS_WIDTH / 2
					- MainCanvas.instance().imgBGWindow2.getWidth() / 2 + 86
					* CONST.DP_RATE;
			BT_AVATAR_BAR_RIGHT_X = CONST.CANVAS_WIDTH / 2
					+ MainCanvas.instance().imgBGWindow2.getWidth() / 2 - 86
					* CONST.DP_RATE;
		}

		// The panel opens scrolled to the start, with the grid's left edge and the knob both at
		// the bar's left end.
		xAvatars = BT_AVATAR_BAR_LEFT_X;

		btBarAvatarX = BT_AVATAR_BAR_LEFT_X;

		if (null == btAvatarConfirm) {
			btAvatarConfirm = new AGButton(gameMIDlet.density, ImageManager
					.createImage(MainCanvas.res, new int[] {
							R.drawable.bt_item_use_480_320,
							R.drawable.bt_item_use, R.drawable.bt_item_use }));
			btAvatarConfirm.setText("确定", 18, 0xffffff);
		}

		if (null == btAvatarCancel) {
			btAvatarCancel = new AGButton(gameMIDlet.density, ImageManager
					.createImage(MainCanvas.res, new int[] {
							R.drawable.bt_item_use_480_320,
							R.drawable.bt_item_use, R.drawable.bt_item_use }));
			btAvatarCancel.setText("取消", 18, 0xffffff);
		}

		// Marks the avatar whose ID matches the user's stored avatar and makes it the current
		// choice. Integer.parseInt throws NumberFormatException out of init when the stored value
		// is not a whole number.
		Iterator<Avatar> i = MainCanvas.instance().listAvatar.iterator();
		while (i.hasNext()) {
			Avatar tmpAvatar = i.next();
			if (tmpAvatar.ID == Integer.parseInt(User.instance().getAvatar())) {
				tmpAvatar.isSelected = true;
				avatarSelected = tmpAvatar;
			}
		}
	}

	/**
	 * Builds a new audio player for each of the nine effects from raw resources, replacing any
	 * players from an earlier init.
	 */
	private void initSounds() {
		sfx_alert_0 = new AGAudioManager(MainCanvas.instance().context,
				R.raw.sfx_alert_0, false);
		sfx_alert_1 = new AGAudioManager(MainCanvas.instance().context,
				R.raw.sfx_alert_1, false);
		sfx_bet = new AGAudioManager(MainCanvas.instance().context,
				R.raw.sfx_bet, false);
		sfx_blind = new AGAudioManager(MainCanvas.instance().context,
				R.raw.sfx_blind, false);
		sfx_check = new AGAudioManager(MainCanvas.instance().context,
				R.raw.sfx_check, false);
		sfx_chips = new AGAudioManager(MainCanvas.instance().context,
				R.raw.sfx_chips, false);
		sfx_count_time = new AGAudioManager(MainCanvas.instance().context,
				R.raw.sfx_count_time, false);
		sfx_fold = new AGAudioManager(MainCanvas.instance().context,
				R.raw.sfx_fold, false);
		sfx_muck = new AGAudioManager(MainCanvas.instance().context,
				R.raw.sfx_muck, false);
	}

	/**
	 * Lays out fold, call or check, and raise from the right edge leftward. Each step is the image
	 * width minus 8, so neighbouring buttons overlap slightly. The labels are rebuilt every frame
	 * from valueFollow and valueRaise, cut to whole numbers.
	 */
	private void paintButtonsPlayer(Graphics g) {
		int btWidth = btFold.getImg().getWidth() - 8;
		float x = CONST.CANVAS_WIDTH - btWidth;
		float y = CONST.CANVAS_HEIGHT - btFold.getImg().getHeight() / 2;
		btFold.paint(g, x, y);
		x -= btWidth;

		// A follow amount of 0 means there is nothing to call, so the button offers a check.
		if (valueFollow == 0) {
			btBetFollow.setText("看牌", 14, 0xffffffff);
		} else {
			btBetFollow.setText("跟注" + (int) valueFollow, 14, 0xffffffff);
		}
		btBetFollow.paint(g, x, y);
		x -= btWidth;

		btBetAddTo.setText("加注到" + (int) valueRaise, 14, 0xffffffff);
		btBetAddTo.paint(g, x, y);
	}

	/**
	 * Uses the same right-to-left layout as paintButtonsPlayer, with the two toggle buttons in
	 * place of call and raise.
	 */
	private void paintButtonsNonplayer(Graphics g) {
		int btWidth = btFold.getImg().getWidth() - 8;
		float x = CONST.CANVAS_WIDTH - btWidth;
		float y = CONST.CANVAS_HEIGHT - btFold.getImg().getHeight() / 2;
		btFold.paint(g, x, y);
		x -= btWidth;
		btNonPlayerCheckOrFold.paint(g, x, y);
		x -= btWidth;
		btNonPlayerAlwaysFollow.paint(g, x, y);
	}

	/**
	 * Draws in layers, each over the ones before: background, community cards, seats, betting or
	 * non-player controls, pot, hand name, top buttons, then the stand-up, rebuy, rebuy-failure,
	 * avatar and settings overlays, and finally the connection and leaving notices.
	 */
	@Override
	public void paint(Graphics g) {

		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		g.setColor(0xffffff);
		g.fillRect(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);

		g.drawImage(imgBG, 0, 0);

		// 绘制公共牌
		for (int i = 0; i < cardsCenter.size(); i++) {
			cardsCenter.elementAt(i).paint(g);
		}

		// 绘制玩家信息
		if (players != null) {
			for (int i = 0; i < players.length; i++) {
				if (players[i] != null) {
					players[i].paintInfo(g);
				}
			}
		}

		// This second pass after all info boxes draws every banker symbol above all of the boxes.
		if (players != null) {
			for (int i = 0; i < players.length; i++) {
				if (players[i] != null) {
					players[i].paintBankerSymbol(g);
				}
			}
		}

		// Betting controls for the local turn: quick-bet buttons in a row 64 dp apart, then the
		// slider.
		if (isPlayerActing) {
			g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
			for (int i = 0; i < btQuickBet.length; i++) {
				btQuickBet[i].paint(g, i * 64 * CONST.DP_RATE + 4,
						350 * CONST.DP_RATE);
			}

			// The slider images are loaded on first use, and clear releases them.
			if (null == imgBgBetBar) {
				imgBgBetBar = ImageManager.createImage(MainCanvas.res,
						new int[] { R.drawable.bg_bet_bar_480_320,
								R.drawable.bg_bet_bar, R.drawable.bg_bet_bar });
			}
			g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
			g.drawImage(imgBgBetBar, BT_BET_BAR_LEFT_X * CONST.DP_RATE,
					425 * CONST.DP_RATE);

			if (null == imgCoverBetBar) {
				imgCoverBetBar = ImageManager.createImage(MainCanvas.res,
						new int[] { R.drawable.cover_bet_bar_480_320,
								R.drawable.cover_bet_bar,
								R.drawable.cover_bet_bar });
			}
			// The clip ends at the knob, so only the part of the cover image left of the knob
			// shows, filling the bar in step with valueRaise. For example, with the knob at 202
			// dp, the cover is visible from 39 dp to 202 dp.
			g.setClip((BT_BET_BAR_LEFT_X + 7) * CONST.DP_RATE, 0,
					btBetBarX - (BT_BET_BAR_LEFT_X + 7) * CONST.DP_RATE,
					CONST.CANVAS_HEIGHT);
			g.drawImage(imgCoverBetBar, (BT_BET_BAR_LEFT_X + 6) * CONST.DP_RATE,
					433 * CONST.DP_RATE);
			btBetBar.paint(g, btBetBarX - 35 * CONST.DP_RATE, 395
					* CONST.DP_RATE);

			// The raise amount is centred horizontally on btBetBarX, just above the knob.
			String valueTxt = "" + (int) valueRaise;
			int fontSize = 14;
			Utils.paintParagraph(g, valueTxt, fontSize, btBetBarX
					- g.getTextWidth(valueTxt.toCharArray(), fontSize) / 2,
					396 * CONST.DP_RATE, 0xffffffff);

			paintButtonsPlayer(g);
		} else {
			paintButtonsNonplayer(g);
		}

		chipsCenter.paint(g);

		// Drawn only after compareCards has found a best hand.
		if (theHighestGroup != null) {
			theHighestGroup.paintTypeName(g, CONST.CANVAS_WIDTH / 2,
					CONST.CANVAS_HEIGHT / 2 - 100 * CONST.DP_RATE);
		}

		// 绘制右上角返回大厅按钮
		if (StateMenu.instance().state != StateMenu.STATE_SETTING) {
            // Restores the full clip, which the slider drawing narrows to the knob.
            g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
			int xBt = CONST.CANVAS_WIDTH - 5
					- MainCanvas.instance().btBack.getImg().getWidth();
			MainCanvas.instance().btBack.paint(g, xBt, 5);
		}

		Utils.paintParagraph(g, log, 12, 2, CONST.CANVAS_HEIGHT - 14, 0xffffff);

		// ---------------
		// 绘制设置按钮
		// ---------------
		btSetup.paint(g, 4, 4);

		// The overlays that follow are drawn only while their flags or positions bring them on
		// screen.
		if (isPlayerStandUp) {
			paintUserStandUp(g);
		}

		// ---------------
		// 绘制补充金豆界面
		// ---------------
		paintRebuy(g, rebuyY);

		if (isRebuyFailed) {
			paintRebuyFail(g);
		}

		// 绘制选择头像面板
		paintChooseAvatar(g, yChooseAvatars);

		// 绘制菜单栏(包括设置)
		StateMenu.instance().paintSetting(g, StateMenu.instance().settingWinY);

		// ---------------
		// 绘制连接界面
		// ---------------
		if (isConnecting) {
			// The notices come last so they cover everything else, including the open panels.
			MainCanvas.instance().paintNotify(g, "正在连接...");
		}

		if (isQuiting) {
			MainCanvas.instance().paintNotify(g,
					new String[] { "正在返回大厅", "请等待此局结束" });
		}

		if (isConnectFail) {
			MainCanvas.instance().paintNotify(g, "网速较慢,请稍等");
		}
	}

	/**
	 * Avatars are placed column by column, three per column, in 92 dp cells (70 + 22). Drawing is
	 * clipped to the bar's horizontal range. wAvatars is set from the number of columns, the last
	 * one counted even when it is not full; for example, 7 avatars give 3 * 92 dp.
	 */
	private void paintChooseAvatar(Graphics g, float topY) {
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		if (MainCanvas.instance().imgBGWindow2 != null
				&& MainCanvas.instance().imgBGWindow2.getBitmap() != null) {
			g.drawImage(MainCanvas.instance().imgBGWindow2,
					CONST.CANVAS_WIDTH / 2
							- MainCanvas.instance().imgBGWindow2.getWidth() / 2,
					topY);
		}
		// The avatar grid starts 40 dp below the window top. Each avatar is placed at column p / 3
		// and row p % 3, and the clip passes the bar's left bound and width, so avatars scrolled
		// outside the bar are cut off.
		topY += 40 * CONST.DP_RATE;
		if (MainCanvas.instance().listAvatar != null) {
			Iterator<Avatar> i = MainCanvas.instance().listAvatar.iterator();
			int p = 0;
			wAvatars = 0;
			while (i.hasNext()) {
				Avatar avatar = i.next();
				avatar.paint(g,
						(int) (xAvatars + p / 3 * (70 + 22) * CONST.DP_RATE),
						(int) (topY + p % 3 * (70 + 22) * CONST.DP_RATE),
						(int) (70 * CONST.DP_RATE),
						(int) (72 * CONST.DP_RATE), (int) (BT_AVATAR_BAR_LEFT_X),
						0,
						(int) (BT_AVATAR_BAR_RIGHT_X - BT_AVATAR_BAR_LEFT_X),
						CONST.CANVAS_HEIGHT);
				p++;
				wAvatars = (p + 2) / 3 * (70 + 22) * CONST.DP_RATE;
			}
		}

		// The scroll knob is drawn 296 dp below the grid top and 50 dp left of btBarAvatarX.
		// Confirm and cancel sit side by side at the canvas centre below it.
		btBarAvatar.paint(g, btBarAvatarX - 50 * CONST.DP_RATE, topY + 296
				* CONST.DP_RATE);
		btAvatarConfirm.paint(g, CONST.CANVAS_WIDTH / 2
				- btAvatarConfirm.getImg().getWidth(), topY + 328
				* CONST.DP_RATE);
		btAvatarCancel.paint(g, CONST.CANVAS_WIDTH / 2, topY + 328
				* CONST.DP_RATE);
	}

	/**
	 * Draws the failure window with only the confirm button. The message wraps to the window width
	 * less 70 dp and starts 45 dp in from the window's left edge; windowSize[0] is scaled by
	 * DP_RATE before use.
	 */
	private void paintRebuyFail(Graphics g) {
		int[] windowSize = MainCanvas
				.instance()
				.paintWindow(g, "买入失败", new AGButton[] { btRebuyConfirm });
		String txt = "余额不足，增加金币失败$您可以在主页面“免费得金豆”处领取救济金豆，或充值获得更多金豆。";
		int fontSize = 16;
		float txtX = CONST.CANVAS_WIDTH / 2 - windowSize[0] * CONST.DP_RATE
				/ 2 + 45 * CONST.DP_RATE;
		Utils.paintParagraphCharArrayType(g, txt.toCharArray(), fontSize, 0,
				(int) (windowSize[0] * CONST.DP_RATE - 70 * CONST.DP_RATE),
				txtX, CONST.CANVAS_HEIGHT / 2 - 80 * CONST.DP_RATE, 0, 0, 0,
				CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT, 0xffffffff, true, false,
				0);
	}

	/**
	 * Draws the rebuy panel with its top at y. Below the title are two columns centred at one
	 * quarter and three quarters of the window width. For example, with winW 800 on an 854-wide
	 * canvas, the columns centre on 227 and 627. Each column shows a heading above a value.
	 */
	private void paintRebuy(Graphics g, float y) {
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		if (MainCanvas.instance().imgBGWindow2 != null
				&& MainCanvas.instance().imgBGWindow2.getBitmap() != null) {
			g.drawImage(MainCanvas.instance().imgBGWindow2,
					CONST.CANVAS_WIDTH / 2
							- MainCanvas.instance().imgBGWindow2.getWidth() / 2,
					y);
		}

		float txtY = y + 34 * CONST.DP_RATE;
		int winW;
		if (MainCanvas.instance().imgBGWindow2 != null
				&& MainCanvas.instance().imgBGWindow2.getBitmap() != null) {
			winW = MainCanvas.instance().imgBGWindow2.getWidth();
		} else {
			// Used when the window image is missing: the columns are laid out as if the window
			// were 780 dp wide.
			winW = (int) (780 * CONST.DP_RATE);
		}

		int fontSize = 20;
		String txt = "增加金豆";

		Utils.paintParagraph(g, txt, fontSize, CONST.CANVAS_WIDTH / 2 - g
				.getTextWidth(txt.toCharArray(), fontSize) / 2, txtY,
				0xff00ffff);

		txtY += 100 * CONST.DP_RATE;
		txt = "账户金豆总量";
		Utils.paintParagraph(
				g,
				txt,
				fontSize,
				CONST.CANVAS_WIDTH / 2
						- winW
						/ 2
						+ winW
						/ 4
						- g.getTextWidth(txt.toCharArray(), fontSize) / 2,
				txtY, 0xffffffff);
		txt = "增加金豆数量";
		Utils.paintParagraph(g, txt, fontSize, CONST.CANVAS_WIDTH / 2 - winW
				/ 2 + winW * 3 / 4
				- g.getTextWidth(txt.toCharArray(), fontSize) / 2, txtY,
				0xffffffff);

		txtY += 70 * CONST.DP_RATE;
		// The left column shows the user's current gold.
		txt = "" + (int) User.instance().getGold();
		Utils.paintParagraph(
				g,
				txt,
				fontSize,
				CONST.CANVAS_WIDTH / 2
						- winW
						/ 2
						+ winW
						/ 4
						- g.getTextWidth(txt.toCharArray(), fontSize) / 2,
				txtY, 0xffffff00);
		// The right column always shows the room's minimum buy-in, which is the same amount that
		// onTouchEventUp and an auto rebuy send.
		txt = "" + User.instance().getMyRoom().getBuyinMin();
		Utils.paintParagraph(g, txt, fontSize, CONST.CANVAS_WIDTH / 2 - winW
				/ 2 + winW * 3 / 4
				- g.getTextWidth(txt.toCharArray(), fontSize) / 2, txtY,
				0xffffff00);

		fontSize = 13;
		// The hint and the buttons are placed from the window image's height, so they are drawn
		// only when its bitmap is loaded.
		if (MainCanvas.instance().imgBGWindow2 != null
				&& MainCanvas.instance().imgBGWindow2.getBitmap() != null) {
			txtY = MainCanvas.instance().imgBGWindow2.getHeight() + y - 115
					* CONST.DP_RATE - fontSize * gameMIDlet.density;
			txt = "\"友情提醒：您添加的金豆会在下一轮游戏开始之前添加到您的账户中\"";
			Utils.paintParagraph(g, txt, fontSize, CONST.CANVAS_WIDTH / 2
					- g.getTextWidth(txt.toCharArray(), fontSize) / 2, txtY,
					0xffffff00);

			txtY = MainCanvas.instance().imgBGWindow2.getHeight() + y - 106
					* CONST.DP_RATE;
			btRebuyConfirm.paint(
					g,
					CONST.CANVAS_WIDTH / 2
							- winW
							/ 2
							+ winW
							/ 4
							- btRebuyConfirm.getImg().getWidth() / 2,
					txtY);
			btRebuyCancel.paint(
					g,
					CONST.CANVAS_WIDTH / 2 - winW / 2 + winW * 3 / 4
							- btRebuyConfirm.getImg().getWidth() / 2, txtY);
		}
	}

	/**
	 * Draws the stand-up notice over the notify background, with leave just left of centre and
	 * sit-down just right of it.
	 */
	private void paintUserStandUp(Graphics g) {
		MainCanvas.instance().paintNotifyBG(g);
		String txt = "您已站起";
		int fontSize = 20;
		float txtLeftX = CONST.CANVAS_WIDTH / 2
				- g.getTextWidth(txt.toCharArray(), fontSize) / 2;

		Utils.paintParagraph(g, txt, fontSize, txtLeftX, CONST.CANVAS_HEIGHT
				/ 2 - 40 * CONST.DP_RATE, 0xffffffff);

		btLeave.paint(g, CONST.CANVAS_WIDTH / 2 - btLeave.getImg().getWidth(),
				CONST.CANVAS_HEIGHT / 2 + 10 * CONST.DP_RATE);
		btSitDown.paint(g, CONST.CANVAS_WIDTH / 2, CONST.CANVAS_HEIGHT / 2 + 10
				* CONST.DP_RATE);
	}

	// 触摸事件处理
	@Override
	public boolean onTouchEventDown(MotionEvent event) {
		// While connecting, on a slow link or with the avatar panel open, only the avatar panel
		// receives the press, and every other control is skipped. The method returns true in every
		// case.
		if (isConnecting || isConnectFail || isChooseAvatar) {
			if (isChooseAvatar) {
				//触摸头像面板
				btBarAvatar.onTouchEventDown(event);
				if (btBarAvatar.isPressedDown()) {
					isTouchBarAvatar = true;
					// The start is recorded only when none is pending, so a second press before a
					// release keeps the pending start, and tick advances it from there.
					if (fingerTouchingBtAvatarBarStart == 0) {
						fingerTouchingBtAvatarBarStart = event.getX()
								* gameMIDlet.density;
					}
				}
				fingerTouchingBtAvatarBarNow = event.getX()
						* gameMIDlet.density;

				// A press that grabbed the scroll knob is not passed on to the avatars or the
				// panel buttons.
				if (!isTouchBarAvatar) {
					btAvatarCancel.onTouchEventDown(event);
					btAvatarConfirm.onTouchEventDown(event);
					Iterator<Avatar> i = MainCanvas.instance().listAvatar
							.iterator();
					while (i.hasNext()) {
						Avatar tmpAvatar = i.next();
						tmpAvatar.onTouchEventDown(event);
					}
				}
			}

			return true;
		}

		if (isPlayerActing) {
			btBetAddTo.onTouchEventDown(event);
			btBetFollow.onTouchEventDown(event);
			btFold.onTouchEventDown(event);
			for (AGButton tmpButton : btQuickBet) {
				tmpButton.onTouchEventDown(event);
			}

			btBetBar.onTouchEventDown(event);
			if (btBetBar.isPressedDown()) {
				isTouchingBtBetBar = true;
				// Same rule as for the avatar bar: a start is recorded only when none is pending,
				// and the latest x is stored on every press.
				if (fingerTouchingBtBetBarStart == 0) {
					fingerTouchingBtBetBarStart = event.getX()
							* gameMIDlet.density;
				}
			}
			fingerTouchingBtBetBarNow = event.getX() * gameMIDlet.density;
		} else {
			// Pressing either toggle releases the other, so at most one stays selected.
			btNonPlayerAlwaysFollow.onTouchEventDown(event);
			if (btNonPlayerAlwaysFollow.isPressedDown()) {
				btNonPlayerCheckOrFold.setPressNormal();
			}
			btNonPlayerCheckOrFold.onTouchEventDown(event);
			if (btNonPlayerCheckOrFold.isPressedDown()) {
				btNonPlayerAlwaysFollow.setPressNormal();
			}
			btFold.onTouchEventDown(event);
		}

		if (isPlayerStandUp) {
			btLeave.onTouchEventDown(event);
			btSitDown.onTouchEventDown(event);
		}

		btSetup.onTouchEventDown(event);

		MainCanvas.instance().btBack.onTouchEventDown(event);

		// Presses also reach the settings panel while it is open.
		if (StateMenu.instance().state == StateMenu.STATE_SETTING) {
			StateMenu.instance().onTouchEventDownSetting(event);
		}

		if (isRebuying) {
			btRebuyConfirm.onTouchEventDown(event);
			btRebuyCancel.onTouchEventDown(event);
		}

		if (isRebuyFailed) {
			btRebuyConfirm.onTouchEventDown(event);
		}

		return true;
	}

	@Override
	public boolean onTouchEventUp(MotionEvent event) {
		// Releases are ignored while connecting, on a slow link or while leaving. Throughout this
		// method, each button is given the release before its isPressedUp is read.
		if (isConnecting || isConnectFail || isQuiting || isChooseAvatar) {
			if (isChooseAvatar) {
				btBarAvatar.onTouchEventUp(event);
				if (!isTouchBarAvatar) {
					btAvatarCancel.onTouchEventUp(event);
					if (btAvatarCancel.isPressedUp()) {
						isChooseAvatar = false;
					}
					btAvatarConfirm.onTouchEventUp(event);
					if (btAvatarConfirm.isPressedUp()) {
						// The choice is applied to User, the local player and the menu image, then
						// sent to the server with the web session ID. With no avatar selected,
						// confirm only closes the panel.
						if (avatarSelected != null) {
							User.instance().setAvatar(""+avatarSelected.ID);
							User.instance().getPlayerMe().avatarID = avatarSelected.ID;
							StateMenu.instance().setImgAvatar(avatarSelected.ID);
							User.instance().getPlayerMe().setImgAvatar(avatarSelected.ID);
							AGNetwork.instance().setUserAvatar(this, avatarSelected.ID, User.instance().getSessionIDWeb());
						}
						isChooseAvatar = false;
					}
					Iterator<Avatar> i = MainCanvas.instance().listAvatar
							.iterator();
					while (i.hasNext()) {
						Avatar tmpAvatar = i.next();
						tmpAvatar.onTouchEventUp(event);
					}
				}
				// Clearing the knob flag here makes the next press on the panel reach the avatars
				// again.
				isTouchBarAvatar = false;
				// as the bet bar: the next press records a fresh start
				fingerTouchingBtAvatarBarStart = 0;
			}

			return true;
		}

		if (isPlayerActing) {
			btBetAddTo.onTouchEventUp(event);
			if (btBetAddTo.isPressedUp()) {
				// A raise at or above the stack is shown locally as all-in. For example, with a
				// stack of 500, a slider at 500 is all-in and 499 is a raise. Either way, the
				// server receives actionBetRaise with the same amount.
				if (valueRaise >= User.instance().getPlayerMe().stack) {
					User.instance().getPlayerMe()
							.actionAllIn((int) valueRaise);
				} else {
					User.instance().getPlayerMe().actionRaise((int) valueRaise);
				}
				AGNetwork.instance().gameAction(this, "actionBetRaise",
						(int) valueRaise,
						User.instance().getSessionIDGame());
			}
			btBetFollow.onTouchEventUp(event);
			if (btBetFollow.isPressedUp()) {
				// A follow amount of 0 is applied as a check and anything else as a call. Both are
				// sent to the server as actionCheckCall.
				if (valueFollow == 0) {
					User.instance().getPlayerMe()
							.actionCheck((int) valueFollow);
				} else {
					User.instance().getPlayerMe().actionCall((int) valueFollow);
				}
				AGNetwork.instance().gameAction(this, "actionCheckCall",
						(int) valueFollow,
						User.instance().getSessionIDGame());
			}
			btFold.onTouchEventUp(event);
			if (btFold.isPressedUp()) {
				User.instance().getPlayerMe().actionFold();
				AGNetwork.instance().gameAction(this, "actionFold", 0,
						User.instance().getSessionIDGame());
			}

			btBetBar.onTouchEventUp(event);

			for (int i = 0; i < btQuickBet.length; i++) {
				btQuickBet[i].onTouchEventUp(event);
				if (btQuickBet[i].isPressedUp()) {
					switch (i) {
					// Quick bets are fractions or multiples of the current total. For example,
					// with 400 on the table, 1/2 gives 200 and 2X gives 800; all are clamped to
					// valueMin and valueMax by valueRaiseTo.
					case 0: // 1/2
						valueRaiseTo(getBetAll() / 2);
						break;

					case 1: // pot
						valueRaiseTo(getBetAll());
						break;

					case 2: // x2
						valueRaiseTo(getBetAll() * 2);
						break;

					case 3: // x4
						valueRaiseTo(getBetAll() * 4);
						break;

					case 4: // all in
						valueRaiseTo(valueMax);
						break;
					}
				}
			}

			// Every release ends a slider drag, so the next press records a new start.
			isTouchingBtBetBar = false;
			fingerTouchingBtBetBarStart = 0;
			fingerTouchingBtBetBarNow = 0;
		} else {
			btNonPlayerAlwaysFollow.onTouchEventUp(event);
			btNonPlayerCheckOrFold.onTouchEventUp(event);
			btFold.onTouchEventUp(event);
			// Folding outside the local turn folds the local player, if there is one, sends
			// foldAndLeave, and sets isFoldedOut until resetAllOthers clears it.
			if (btFold.isPressedUp()) {
				if (User.instance().getPlayerMe() != null) {
					User.instance().getPlayerMe().actionFold();
				}
				AGNetwork.instance().gameSetting(this, "foldAndLeave",
						User.instance().getSessionIDGame());
				isFoldedOut = true;
			}
		}

		// Tapping the local player's info box opens the avatar panel, unless a rebuy,
		// rebuy-failure or stand-up overlay is showing. Touch coordinates are multiplied by
		// density before the hit test.
		if (User.instance().getPlayerMe() != null && !isRebuying && !isPlayerStandUp && !isRebuyFailed) {
			if (AGMath.isPointInRect(
					event.getX() * gameMIDlet.density,
					event.getY() * gameMIDlet.density,
					User.instance().getPlayerMe().infoLeftX,
					User.instance().getPlayerMe().infoTopY,
					Player.imgInfoBack.getWidth(),
					Player.imgInfoBack.getHeight())) {
				isChooseAvatar = true;
			}
		}
		
		if (isPlayerStandUp) {
			btLeave.onTouchEventUp(event);
			// Leave starts leaving the table, and sit-down sends a return setting. Both hide the
			// overlay.
			if (btLeave.isPressedUp()) {
				isQuiting = true;
				AGNetwork.instance().gameLeave(this,
						User.instance().getSessionIDGame());
				isPlayerStandUp = false;
			}
			btSitDown.onTouchEventUp(event);
			if (btSitDown.isPressedUp()) {
				AGNetwork.instance().gameSetting(this, "return",
						User.instance().getSessionIDGame());
				isPlayerStandUp = false;
			}
		}

		btSetup.onTouchEventUp(event);
		if (btSetup.isPressedUp()) {
			StateMenu.instance().initSetting();
		}

		MainCanvas.instance().btBack.onTouchEventUp(event);
		// The back button leaves the table only while settings are closed.
		if (StateMenu.instance().state != StateMenu.STATE_SETTING) {
			if (MainCanvas.instance().btBack.isPressedUp()) {
				isQuiting = true;
				AGNetwork.instance().gameLeave(this,
						User.instance().getSessionIDGame());
			}
		}

		if (StateMenu.instance().state == StateMenu.STATE_SETTING) {
			StateMenu.instance().onTouchEventUpSetting(event);
		}

		if (isRebuying) {
			btRebuyConfirm.onTouchEventUp(event);
			// Confirm buys in the room's minimum, and cancel leaves the table. Both close the
			// panel.
			if (btRebuyConfirm.isPressedUp()) {
				AGNetwork.instance().userBuyin(this,
						User.instance().getMyRoom().getBuyinMin(),
						User.instance().getSessionIDGame());

				isRebuying = false;
			}
			btRebuyCancel.onTouchEventUp(event);
			if (btRebuyCancel.isPressedUp()) {
				isRebuying = false;
				isQuiting = true;
				AGNetwork.instance().gameLeave(this,
						User.instance().getSessionIDGame());
			}
		}

		if (isRebuyFailed) {
			btRebuyConfirm.onTouchEventUp(event);
			// Confirming the failure window also leaves the table.
			if (btRebuyConfirm.isPressedUp()) {
				isQuiting = true;
				AGNetwork.instance().gameLeave(this,
						User.instance().getSessionIDGame());
			}
		}

		return true;
	}

	/**
	 * Adds up every seated player's current bet and the pot. For example, bets of 50 and 100 with
	 * 250 in the pot give 400, which is the figure the quick-bet buttons scale.
	 */
	public float getBetAll() {
		float betAll = 0;
		if (players != null) {
			for (Player tmpPlayer : players) {
				if (null != tmpPlayer) {
					betAll += tmpPlayer.getBetValue();
				}
			}
		}
		if (chipsCenter != null) {
			betAll += chipsCenter.getValue();
		}
		return betAll;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Each of the user's items gets the tap before the engine's default handling runs.
		Vector<Item> userItems = User.instance().getItems();
		if (null != userItems) {
			for (int i = 0; i < userItems.size(); i++) {
				userItems.elementAt(i).onSingleTapUp(e);
			}
		}

		return super.onSingleTapUp(e);
	}

	@Override
	public boolean onKeyDownBack() {
		// Back closes the settings panel when it is open; otherwise it starts leaving the table,
		// in the same way as the back button.
		if (StateMenu.instance().state == StateMenu.STATE_SETTING) {
			StateMenu.instance().onKeyDownBackSetting();
		} else {
			isQuiting = true;
			AGNetwork.instance().gameLeave(this,
					User.instance().getSessionIDGame());
		}
		return true;
	}

	public void pointerProc(int pointerIndex, int pointerAction) {
	}

	@Override
	public void start() {
	}

	/**
	 * Moves the raise slider to match a chosen amount, clamped to valueMin and valueMax, on the
	 * scale the slider's drag uses. A non-positive valueMax is replaced by 1 before dividing. For
	 * example, with valueMin 100, valueMax 1000 and an amount of 550, the slider is at (32 + 0.5 *
	 * 340) * DP_RATE = 202 * DP_RATE.
	 */
	private void valueRaiseTo(float betValue) {
		valueRaise = betValue;
		if (valueRaise < valueMin) {
			valueRaise = valueMin;
		}
		if (valueRaise > valueMax) {
			valueRaise = valueMax;
		}
		// This runs after the clamps, so it changes only the divisor below, not this call's
		// valueRaise.
		if (valueMax <= 0) {
			valueMax = 1;
		}
		// Math.max keeps the divisor at 1 or more, so when min and max are equal the knob stays at
		// the left end.
		btBetBarX = (BT_BET_BAR_LEFT_X + (valueRaise - valueMin)
				/ Math.max(valueMax - valueMin, 1)
				* (BT_BET_BAR_RIGHT_X - BT_BET_BAR_LEFT_X))
				* CONST.DP_RATE;
	}

	/**
	 * Advances one frame: network watchdog, panel slides, card and pot animations, slider drags,
	 * at most one queued event, then player updates. A seat whose player reaches STATUS_LEAVE
	 * during its tick is emptied.
	 */
	@Override
	public void tick() {
		if (System.currentTimeMillis() - timeLastRefresh > TIME_REFRESH_FAIL_INTERVAL) {
			isConnectFail = true;
		} else {
			isConnectFail = false;
		}

		// Panels that are shown move toward y 0, and hidden ones move back toward -CANVAS_HEIGHT.
		if (isRebuying) {
			rebuyY = Utils.aMoveTob(rebuyY, 0, 4);
		} else {
			rebuyY = Utils.aMoveTob(rebuyY, -CONST.CANVAS_HEIGHT, 4);
		}

		if (isChooseAvatar) {
			yChooseAvatars = Utils.aMoveTob(yChooseAvatars, 0, 4);
		} else {
			yChooseAvatars = Utils.aMoveTob(yChooseAvatars, -CONST.CANVAS_HEIGHT, 4);
		}
		
		StateMenu.instance().tickSetting();

		for (Card tmpCard : cardsCenter) {
			tmpCard.tick();
		}
		chipsCenter.tick();

		// Adds the finger's movement since the last tick to the knob, then makes the current
		// position the new start, so each movement is applied once. The clamped x maps back to an
		// amount: with valueMin 100, valueMax 1000 and the knob at 202 dp, valueRaise is 100 + 170
		// * 900 / 340 = 550.
		if (isPlayerActing && isTouchingBtBetBar) {
			float dist = fingerTouchingBtBetBarNow - fingerTouchingBtBetBarStart;
			btBetBarX += dist;
			fingerTouchingBtBetBarStart = fingerTouchingBtBetBarNow;

			if (btBetBarX < BT_BET_BAR_LEFT_X * CONST.DP_RATE) {
				btBetBarX = BT_BET_BAR_LEFT_X * CONST.DP_RATE;
			} else if (btBetBarX > BT_BET_BAR_RIGHT_X * CONST.DP_RATE) {
				btBetBarX = BT_BET_BAR_RIGHT_X * CONST.DP_RATE;
			}
			valueRaise = valueMin
					+ (btBetBarX - BT_BET_BAR_LEFT_X * CONST.DP_RATE)
					* (valueMax - valueMin)
					/ (BT_BET_BAR_RIGHT_X * CONST.DP_RATE - BT_BET_BAR_LEFT_X
							* CONST.DP_RATE);
		}

		// Scrolls the grid in proportion to the knob. For example, with a 300 px bar, a 552 px
		// grid and the knob halfway, xAvatars is the left bound minus 126. At the right end, the
		// grid's right edge meets the bar's right end.
		if (isChooseAvatar && isTouchBarAvatar) {
			float dist = fingerTouchingBtAvatarBarNow - fingerTouchingBtAvatarBarStart;
			btBarAvatarX += dist;
			fingerTouchingBtAvatarBarStart = fingerTouchingBtAvatarBarNow;

			if (btBarAvatarX < BT_AVATAR_BAR_LEFT_X) {
				btBarAvatarX = BT_AVATAR_BAR_LEFT_X;
			} else if (btBarAvatarX > BT_AVATAR_BAR_RIGHT_X) {
				btBarAvatarX = BT_AVATAR_BAR_RIGHT_X;
			}
			float barWidth = BT_AVATAR_BAR_RIGHT_X - BT_AVATAR_BAR_LEFT_X;
			float barMoved = btBarAvatarX - BT_AVATAR_BAR_LEFT_X;
			float movedRate = barMoved / barWidth;
			xAvatars = BT_AVATAR_BAR_LEFT_X - (wAvatars - barWidth) * movedRate;
		}

		fingerOffsetY = 0;

		// Only a handled event restarts the timer, so after an idle spell the next event runs at
		// once. A parse error is printed, and the event already taken from the queue is dropped.
		if (System.currentTimeMillis() - timeLastProcEvent >= timeProcEventInterval) {
			timeProcEventInterval = TIME_PROC_EVENT_INTERVAL;
			try {
				if (procRefreshEvent()) {
					timeLastProcEvent = System.currentTimeMillis();
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (players != null) {
			for (int i = 0; i < players.length; i++) {
				if (players[i] != null) {
					players[i].tick();
					if (players[i].status == Player.STATUS_LEAVE) {
						players[i] = null;
					}
				}
			}
		}
	}

	/**
	 * Opens the local turn with the knob at the left and valueRaise at the minimum. valueFollow is
	 * the amount to call, and valueMax is the local player's stack.
	 */
	public void playerStartActing(float actingValue, float actingValueMin,
			float actingValueMax) {
		isPlayerActing = true;
		btBetBarX = BT_BET_BAR_LEFT_X * CONST.DP_RATE;
		valueMin = actingValueMin;
		valueMax = User.instance().getPlayerMe().stack;
		valueFollow = actingValue;
		valueRaise = valueMin;
	}

	public void playerStopActing() {
		isPlayerActing = false;
	}

	/**
	 * Empties every seat by making a new array sized by the room, which addPlayer then fills
	 * again.
	 */
	public void resetAllPlayer() {
		players = null;
		players = new Player[User.instance().getMyRoom().getSeats()];
	}

	/**
	 * Clears the hand: each player's action and cards, the community cards, the pot, the
	 * non-player toggles, the best hand and isFoldedOut. players must be non-null here, because
	 * the loop reads it directly.
	 */
	public void resetAllOthers() {
		for (Player tmpPlayer : players) {
			if (null != tmpPlayer) {
				tmpPlayer.clearAction();
				tmpPlayer.removeAllCards();
			}
		}
		isFoldedOut = false;

		cardsCenter = null;
		cardsCenter = new Vector<Card>(5);
		chipsCenter = null;
		chipsCenter = new ChipStack(null, CONST.CANVAS_WIDTH / 2, 266
				* CONST.DP_RATE);
		btNonPlayerAlwaysFollow.setPressNormal();
		btNonPlayerCheckOrFold.setPressNormal();
		theHighestGroup = null;
	}

	/**
	 * Handles the oldest queued event and reports whether there was one. The event field picks the
	 * family. Inside gameEvent, the first key present, in the order tested below, decides the
	 * action. Seat positions arrive 1-based and become indices by subtracting 1.
	 */
	private boolean procRefreshEvent() throws NumberFormatException,
			JSONException {
		boolean isProcedEvent = false;
		JSONObject jsonEvent = null;
		if (queueEvent != null && !queueEvent.isEmpty()) {
			jsonEvent = queueEvent.poll();
		}
		if (null != jsonEvent) {
			isProcedEvent = true;

			// Every game event first stops the acting timer on every seat.
			if (jsonEvent.getString("event").equals("gameEvent")) {
				if (players != null) {
					for (int i = 0; i < players.length; i++) {
						if (players[i] != null) {
							players[i].stopActing();
						}
					}
				}

				if (jsonEvent.has("handStatus")) { // 当前局状况
					gameStatus = Integer.parseInt(jsonEvent
							.getString("handStatus"));
					// DONE clears the hand and then every seat. START clears only the hand and
					// keeps the seated players.
					if (gameStatus == GAME_STATUS_DONE) {
						resetAllOthers();
						resetAllPlayer();
					} else if (gameStatus == GAME_STATUS_START) {
						resetAllOthers();
					}
					Log.e("StateBattle", "Battle State -> " + gameStatus);
				} else if (jsonEvent.has("userDisplayName")) { // 玩家登陆/退出
					// Join and status updates create or refresh a seat through addPlayer.
					addPlayer(jsonEvent);
					Log.e("StateBattle", jsonEvent.getString("userDisplayName")
							+ "'s update:" + jsonEvent.getString("userStatus"));

				} else if (jsonEvent.has("postSmall")) {// 小盲注
					if (jsonEvent.has("position")) {
						int playerSeatID = Integer.parseInt(jsonEvent
								.getString("position")) - 1;
						if (players[playerSeatID] != null) {
							players[playerSeatID].postSmall(Integer
									.parseInt(jsonEvent.getString("postSmall")));
							Log.e("StateBattle", Integer.parseInt(jsonEvent
									.getString("position"))
									+ "小盲注");
						} else {
							Log.e("Error", "postSmall时不存在这个玩家位置："
									+ playerSeatID);
						}
					} else {
						Log.e("Error", "postSmall时未提供玩家位置");
					}
				} else if (jsonEvent.has("postBig")) {// 大盲注
					if (jsonEvent.has("position")) {
						int playerSeatID = Integer.parseInt(jsonEvent
								.getString("position")) - 1;
						if (players[playerSeatID] != null) {
							players[playerSeatID].postBig(Integer
									.parseInt(jsonEvent.getString("postBig")));
							Log.e("StateBattle", Integer.parseInt(jsonEvent
									.getString("position"))
									+ "大盲注");
						} else {
							Log.e("Error", "postBig时不存在这个玩家位置："
									+ playerSeatID);
						}
					} else {
						Log.e("Error", "postBig时未提供玩家位置");
					}
				} else if (jsonEvent.has("handID")) {
					Log.e("StateBattle", "handId -> "
							+ jsonEvent.getString("handID"));
				} else if (jsonEvent.has("setDealer")) {
					// Only a setDealer value of 1 marks the seat as dealer.
					if (Integer.parseInt(jsonEvent.getString("setDealer")) == 1) {
						if (jsonEvent.has("position")) {
							int playerSeatID = Integer.parseInt(jsonEvent
									.getString("position")) - 1;
							if (players[playerSeatID] != null) {
								players[playerSeatID].setDealer();
							} else {
								Log.e("Error", "setDealer时不存在这个玩家位置："
										+ playerSeatID);
							}
						} else {
							Log.e("Error", "setDealer时未提供玩家位置");
						}
					} else {
						Log.e("Error", "setDealer的值不是1");
					}
					Log.e("StateBattle", Integer.parseInt(jsonEvent
							.getString("position"))
							+ " is banker!");
				} else if (jsonEvent.has("dealCommunity")) {
					// Each byte of the string's UTF-8 form is passed to Card as one card. New
					// cards start above the screen at the centre, then every community card moves
					// to a centred row with 70 dp steps. With three cards, the first sits 105 dp
					// left of centre.
					String deal = jsonEvent.getString("dealCommunity");
					try {
						byte[] dealByte = deal.getBytes("UTF-8");
						for (int i = 0; i < dealByte.length; i++) {
							Card tmpCard = new Card(0, null, dealByte[i], true,
									Card.SIZE_LARGE);
							cardsCenter.add(tmpCard);
							tmpCard.setPos(CONST.CANVAS_WIDTH / 2, -100);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					float leftX = CONST.CANVAS_WIDTH / 2 - cardsCenter.size()
							* 70 * CONST.DP_RATE / 2;
					for (int i = 0; i < cardsCenter.size(); i++) {
						Card tmpCard = cardsCenter.elementAt(i);
						tmpCard.moveTo((int) (leftX + i * 70 * CONST.DP_RATE),
								(int) (CONST.CANVAS_HEIGHT / 2 - 80 * CONST.DP_RATE));
					}

					// Hands are compared once the first three community cards are out.
					if (cardsCenter.size() >= 3) {
						compareCards();
					}
				} else if (jsonEvent.has("actionFold")) {
					if (Integer.parseInt(jsonEvent.getString("actionFold")) == 1) {
						if (jsonEvent.has("position")) {
							int playerSeatID = Integer.parseInt(jsonEvent
									.getString("position")) - 1;
							// Only seats other than the local one are updated, because the local
							// fold was already applied when its button was released.
							if (players[playerSeatID] != null) {
								if (players[playerSeatID] != User.instance()
										.getPlayerMe()) {
									players[playerSeatID].actionFold();
									Log.e("StateBattle",
											players[playerSeatID]
													.getDisplayName() + " 弃牌!");
								}
							} else {
								Log.e("Error", "actionFold时不存在这个玩家位置："
										+ playerSeatID);
							}
						} else {
							Log.e("Error", "actionFold时未提供玩家位置");
						}
					} else {
						Log.e("Error", "actionFold值不为1");
					}
				} else if (jsonEvent.has("actionCheck")) {
					if (jsonEvent.has("position")) {
						int playerSeatID = Integer.parseInt(jsonEvent
								.getString("position")) - 1;
						// A check, call, raise, bet or all-in for the local seat is not applied
						// again here. The call, raise, bet and all-in branches log the sent amount
						// and the pot instead.
						if (players[playerSeatID] != null) {
							if (players[playerSeatID] != User.instance()
									.getPlayerMe()) {
								players[playerSeatID].actionCheck(0);
								Log.e("StateBattle",
										players[playerSeatID].getDisplayName()
												+ (players[playerSeatID] == User
														.instance()
														.getPlayerMe() ? "[P]"
														: "") + " 看牌");
							}
						} else {
							Log.e("Error", "actionCheck时不存在这个玩家位置："
									+ playerSeatID);
						}
					} else {
						Log.e("Error", "actionCheck时未提供玩家位置");
					}
				} else if (jsonEvent.has("actionCall")) {
					if (jsonEvent.has("position")) {
						int playerSeatID = Integer.parseInt(jsonEvent
								.getString("position")) - 1;
						if (players[playerSeatID] != null) {
							if (players[playerSeatID] != User.instance()
									.getPlayerMe()) {
								players[playerSeatID]
										.actionCall(Integer
												.parseInt(jsonEvent
														.getString("actionCall")));
								Log.e("StateBattle",
										players[playerSeatID].getDisplayName()
												+ (players[playerSeatID] == User
														.instance()
														.getPlayerMe() ? "[P]"
														: "")
												+ " 跟牌!"
												+ Integer
														.parseInt(jsonEvent
																.getString("actionCall")));
							} else {
								Log.w("Chip",
										"实际:+" + Integer.parseInt(jsonEvent.getString("actionCall")) + "|" + 
												instance().chipsCenter.getValue());
								Log.e("Error", "actionCall时玩家指令不符："
										+ playerSeatID);
							}
						} else {
							Log.e("Error", "actionCall时不存在这个玩家位置："
									+ playerSeatID);
						}
					} else {
						Log.e("Error", "actionCall时未提供玩家位置");
					}
				} else if (jsonEvent.has("actionRaise")) {
					if (jsonEvent.has("position")) {
						int playerSeatID = Integer.parseInt(jsonEvent
								.getString("position")) - 1;
						if (players[playerSeatID] != null) {
							if (players[playerSeatID] != User.instance()
									.getPlayerMe()) {
								players[playerSeatID] .actionRaise(Integer.parseInt(jsonEvent .getString("actionRaise")));
								Log.e("StateBattle", players[playerSeatID].getDisplayName()
												+ " 加注到"
												+ Integer.parseInt(jsonEvent.getString("actionRaise")));
							} else {
								Log.w("Chip", "实际:+" + Integer.parseInt(jsonEvent.getString("actionRaise")) + "|" + 
										instance().chipsCenter.getValue());
							}
						} else {
							Log.e("Error", "actionCall时不存在这个玩家位置："
									+ playerSeatID);
						}
					} else {
						Log.e("Error", "actionCall时未提供玩家位置");
					}
				} else if (jsonEvent.has("actionBet")) {
					if (jsonEvent.has("position")) {
						int playerSeatID = Integer.parseInt(jsonEvent
								.getString("position")) - 1;
						if (players[playerSeatID] != null) {
							if (players[playerSeatID] != User.instance()
									.getPlayerMe()) {
								players[playerSeatID].actionBet(Integer
										.parseInt(jsonEvent
												.getString("actionBet")));
								Log.e("StateBattle",
										players[playerSeatID].getDisplayName()
												+ " 下注!"
												+ Integer
														.parseInt(jsonEvent
																.getString("actionBet")));
							} else {
								Log.w("Chip",
										"实际:+" + Integer.parseInt(jsonEvent.getString("actionBet")) + "|" + 
												instance().chipsCenter.getValue());
							}
						} else {
							Log.e("Error", "actionBet时不存在这个玩家位置："
									+ playerSeatID);
						}
					} else {
						Log.e("Error", "actionBet时未提供玩家位置");
					}
				} else if (jsonEvent.has("actionMuck")) {
					if (jsonEvent.has("position")) {
						int playerSeatID = Integer.parseInt(jsonEvent
								.getString("position")) - 1;
						if (players[playerSeatID] != null) {
							// Muck receives the whole event, and the seat's own code reads it.
							players[playerSeatID].actionMuck(jsonEvent);
							Log.e("Error", players[playerSeatID]
									.getDisplayName()
									+ (players[playerSeatID] == User.instance()
											.getPlayerMe() ? "[P]" : "")
									+ "Muck");
						} else {
							Log.e("Error", "actionMuck时不存在这个玩家位置："
									+ playerSeatID);
						}
					} else {
						Log.e("Error", "actionMuck时未提供玩家位置");
					}
				} else if (jsonEvent.has("potReturnUncalled")) {
					if (jsonEvent.has("position")) {
						int playerSeatID = Integer.parseInt(jsonEvent
								.getString("position")) - 1;
						if (players[playerSeatID] != null) {
							// Gives an uncalled bet back to that seat.
							players[playerSeatID].potReturnUncalled(Integer
									.parseInt(jsonEvent
											.getString("potReturnUncalled")));
							Log.e("StateBattle",
									players[playerSeatID].getDisplayName()
											+ "底注撤回!");
						} else {
							Log.e("Error", "potReturnUncalled时"
									+ "不存在这个玩家位置：" + playerSeatID);
						}
					} else {
						Log.e("Error", "potReturnUncalled时未提供玩家位置");
					}
				} else if (jsonEvent.has("actionAllIn")) {
					if (jsonEvent.has("position")) {
						int playerSeatID = Integer.parseInt(jsonEvent
								.getString("position")) - 1;
						if (players[playerSeatID] != null) {
							if (players[playerSeatID] != User.instance()
									.getPlayerMe()) {
								players[playerSeatID].actionAllIn(Integer
										.parseInt(jsonEvent
												.getString("actionAllIn")));
								Log.e("StateBattle",
										players[playerSeatID].getDisplayName()
												+ " 全下!");
							} else {
								Log.w("Chip",
										"实际:+" + Integer.parseInt(jsonEvent.getString("actionAllIn")) + "|" + 
												instance().chipsCenter.getValue());
							}
						} else {
							Log.e("Error", "actionAllIn时不存在这个玩家位置："
									+ playerSeatID);
						}
					} else {
						Log.e("Error", "actionAllIn时未提供玩家位置");
					}
				} else if (jsonEvent.has("actionShow")) {
					// Bytes greater than zero are added to the seat's cards. The next event then
					// waits 2000 ms, and the hands are compared again once there are three or more
					// community cards.
					String deal = jsonEvent.getString("actionShow");
					byte[] dealByte = deal.getBytes();
					if (jsonEvent.has("position")) {
						int playerSeatID = Integer.parseInt(jsonEvent
								.getString("position")) - 1;
						if (players[playerSeatID] != null) {
							for (int i = 0; i < dealByte.length; i++) {
								if (dealByte[i] > 0) {
									players[playerSeatID].addCard(dealByte[i]);
									Log.e("Error", players[playerSeatID]
											.getDisplayName()
											+ " add card " + dealByte[i]);
								}
							}
							timeProcEventInterval = 2000;
							players[playerSeatID].actionShow();
							if (cardsCenter.size() >= 3) {
								compareCards();
							}
						} else {
							Log.e("Error", "actionShow时不存在这个玩家位置："
									+ playerSeatID);
						}
					} else {
						Log.e("Error", "actionShow时未提供玩家位置");
					}
				} else if (jsonEvent.has("bettingDone")) {
					// Only the first entry of bettingDone is read. In this branch, the local name
					// players refers to the JSON array of positions, so the seats are reached
					// through this.players. Each listed seat pays its rake and its bet moves into
					// the pot, then resetValue is called with the pot's own value.
					JSONObject bettingDone = jsonEvent
							.getJSONArray("bettingDone").getJSONObject(0);
					@SuppressWarnings("unused")
					int value = Integer.parseInt(bettingDone.getString("value"));
					int rake = Integer.parseInt(bettingDone.getString("rake"));
					JSONArray players = bettingDone.getJSONArray("positions");
					for (int i = 0; i < players.length(); i++) {
						int idPlayer = Integer.parseInt(players.getString(i)) - 1;
						if (idPlayer >= 0 && idPlayer < this.players.length) {
							Player betPlayer = this.players[idPlayer];
							if (null != betPlayer) {
								Log.e("StateBattle", betPlayer.getDisplayName() + "|" + "请求筹码汇总");
								betPlayer.bettingDone(rake);
								betPlayer.potTogether(chipsCenter);
							}
						}
					}
					chipsCenter.resetValue(chipsCenter.getValue());
					// With all five community cards out, the hands are compared again.
					if (cardsCenter.size() == 5) {
						compareCards();
					}
					Log.e("StateBattle", "下注结束!");
				} else if (jsonEvent.has("userStatusChange")) {
					if (jsonEvent.has("position")) {
						int playerSeatID = Integer.parseInt(jsonEvent
								.getString("position")) - 1;
						// This branch checks the seat index against the array bounds before using
						// it.
						if (playerSeatID >= 0 && playerSeatID < players.length
								&& players[playerSeatID] != null) {
							players[playerSeatID].statusChange(Integer
									.parseInt(jsonEvent
											.getString("userStatusChange")));
							Log.e("StateBattle", players[playerSeatID]
									.getDisplayName()
									+ " status -> "
									+ players[playerSeatID].getStatus());
						} else {
							Log.e("Error", "userStatusChange时"
									+ "不存在这个玩家位置：" + playerSeatID);
						}
					} else {
						Log.e("Error", "userStatusChange时未提供玩家位置");
					}
				} else if (jsonEvent.has("potGive")) { // 分配底池
					// Pays each winner entry its amount. Any payout makes the next event wait 2000
					// ms.
					JSONArray potGiveArray = jsonEvent
							.getJSONArray("potGive");
					for (int i = 0; i < potGiveArray.length(); i++) {
						JSONObject potPlayer = potGiveArray.getJSONObject(i);
						if (potPlayer.has("position")) {
							int playerSeatID = Integer.parseInt(potPlayer
									.getString("position")) - 1;
							if (players[playerSeatID] != null) {
								timeProcEventInterval = 2000;
								players[playerSeatID].potGive(Integer.parseInt(potPlayer
										.getString("amount")));
								Log.e("StateBattle",
										players[playerSeatID]
												.getDisplayName()
												+ " 得到奖金"
												+ Integer.parseInt(potPlayer
														.getString("amount"))
												+ "!");
							} else {
								Log.e("Error", "potGive时不存在这个玩家位置："
										+ playerSeatID);
							}
						} else {
							Log.e("Error", "potGive时未提供玩家位置");
						}
					}
					if (cardsCenter.size() == 5) {
						compareCards();
					}
				} else if (jsonEvent.has("dealHole")) { // 发牌
					// Hole cards use the same byte-per-card reading as community cards. Only bytes
					// greater than zero are added to the seat.
					String deal = jsonEvent.getString("dealHole");
					try {
						byte[] dealByte = deal.getBytes("UTF-8");
						if (jsonEvent.has("position")) {
							int playerSeatID = Integer.parseInt(jsonEvent
									.getString("position")) - 1;
							if (players[playerSeatID] != null) {
								for (int i = 0; i < dealByte.length; i++) {
									if (dealByte[i] > 0) {
										players[playerSeatID]
												.addCard(dealByte[i]);
										Log.e("StateBattle",
												players[playerSeatID]
														.getDisplayName()
														+ " add card "
														+ dealByte[i]);
									}
								}
							} else {
								Log.e("Error", "dealHole时不存在这个玩家位置："
										+ playerSeatID);
							}
						} else {
							Log.e("Error", "dealHole时未提供玩家位置");
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					Log.e("StateBattle", "[UNKNOWN!]" + jsonEvent.toString());
				}
			} else if (jsonEvent.getString("event").equals("gameRequest")) {
				if (players != null) {
					for (int i = 0; i < players.length; i++) {
						if (players[i] != null) {
							players[i].stopActing();
						}
					}
				}
				if (jsonEvent.has("position")) { // 行动权
					int playerSeatID = Integer.parseInt(jsonEvent
							.getString("position")) - 1;
					if (playerSeatID >= 0 && playerSeatID < players.length
							&& players[playerSeatID] != null) {
						if (!jsonEvent.has("foldAndLeave")) {
							if (jsonEvent.has("timeout")) {
								players[playerSeatID].startActing(jsonEvent);
								Log.e("StateBattle", players[playerSeatID]
										.getDisplayName() + " 开始行动!");
							}
						}
					} else {
						Log.e("Error", "postSmall时不存在这个玩家位置："
								+ playerSeatID);
					}
				}
				// A rebuy key buys in the room's minimum at once when auto rebuy is on; otherwise
				// it opens the rebuy panel.
				if (jsonEvent.has("rebuy")) { // 补金
					Log.e("StateBattle", "补金!" + jsonEvent);
					if (User.instance().isAutoRebuy) {
						AGNetwork.instance().userBuyin(this,
								User.instance().getMyRoom().getBuyinMin(),
								 User.instance().getSessionIDGame());
					} else {
						isRebuying = true;
					}
				}
			} else if (jsonEvent.getString("event").equals("statusInfo")) {
				Log.e("StateBattle", "[UNKNOWN!]" + jsonEvent.toString());
			} else if (jsonEvent.getString("event").equals("userBuyin")) { // 补金回调
				// A missing ok field, or an ok of 0, counts as a failed buy-in.
				isRebuyFailed = false;
				if (jsonEvent.has("ok")) {
					if (Integer.parseInt(jsonEvent.getString("ok")) == 0) {
						isRebuyFailed = true;
					}
				} else {
					isRebuyFailed = true;
				}
			} else if (jsonEvent.getString("event").equals("gameClose")) { // 房间关闭时
				Log.e("StateBattle", "收到房间关闭消息");
				// A room-close event switches to the hall state.
				MainCanvas.instance().nextState(StateHall.instance(),
						null);
			} else if(jsonEvent.getString("event").equals("gameParameters")){
				// New game parameters clear the hand state, but the seats stay as they are.
				resetAllOthers();
			} else {
				Log.e("StateBattle", "[UNKNOWN!]" + jsonEvent.toString());
			}
		}
		return isProcedEvent;
	}

	// 比较各玩家手牌并标记最大牌型
	private void compareCards() {
		Vector<CardGroup> compareGroups = new Vector<CardGroup>();
		if (players != null) {
			for (int i = 0; i < players.length; i++) {
				if (players[i] != null) {
					CardGroup tmpGroup = players[i].getMyCardGroup();
					if (tmpGroup != null) {
						compareGroups.add(tmpGroup);
					}
				}
			}
		}
		if (compareGroups.size() >= 2) {
			Collections.sort(compareGroups, Collections.reverseOrder());
			for (int i = 0; i < cardsCenter.size(); i++) {
				cardsCenter.elementAt(i).isShow = true;
				cardsCenter.elementAt(i).isShowGroup = false;
			}

			if (null != players) {
				for (int i = 0; i < players.length; i++) {
					if (null != players[i]) {
						players[i].setAllCardNotGroup();
					}
				}
			}

			theHighestGroup = compareGroups.elementAt(0);
			theHighestGroup.setCardShow();
			for (CardGroup tmpGroup : compareGroups) {
				if (tmpGroup != theHighestGroup) {
					if (theHighestGroup.compareTo(tmpGroup) == 0) {
						tmpGroup.setCardShow();
					}
				}
			}
		}
	}

	// 加入玩家信息
	private void addPlayer(JSONObject jsonPlayer) {
		try {
			int position = Integer.parseInt(jsonPlayer.getString("position")) - 1;
			if (position >= 0 && position < players.length) {
				if (players[position] == null) {
					players[position] = new Player(jsonPlayer);
				} else {
					players[position].updateInfo(jsonPlayer);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("StateBattle", "玩家数：" + getPlayerSum());
	}

	/**
	 * Reply handler for one-shot requests. An op of "0" or "false" shows the server's err_msg as a
	 * warning and skips the rest. A JSONException, for example from a missing op, is printed.
	 */
	@Override
	public void callBack(int functionID, JSONObject jsonObject) {
		boolean isSuccess = true;
		try {
			String op = jsonObject.getString("op"); // "0" 或 "false" 表示失败
			if (op.equals("0") || op.equals("false")) {
				isSuccess = false;
				gameMIDlet.instance().warningDialog(
						jsonObject.getString("err_msg"));
			}

			if (isSuccess) {
				switch (functionID) {
				case AGNetwork.FUNCTION_GAME_LIST:
					User.instance().setRooms(jsonObject);
					break;
				case AGNetwork.FUNCTION_REFRESH:
					jsonObject.getString("event");
					break;

				case AGNetwork.FUNCTION_GAME_SETTING:
					Log.e("Error", jsonObject.toString());
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only objects that carry an event key are queued, and the queue is created on first use.
	 */
	public void addRefreshEventToQueue(JSONObject jsonObject)
			throws JSONException {
		if (jsonObject.has("event")) {
			if (queueEvent == null) {
				queueEvent = new LinkedList<JSONObject>();
			}
			queueEvent.offer(jsonObject);
		}
	}

	/**
	 * Counts the occupied seats; it returns 0 when there is no seat array.
	 */
	public int getPlayerSum() {
		int sum = 0;
		if (players != null) {
			for (int i = 0; i < players.length; i++) {
				if (players[i] != null) {
					sum++;
				}
			}
		}
		return sum;
	}

	@Override
	public void refreshCallBack(int functionID, JSONObject jsonObject) {
		// Any reply restarts the slow-network timer, whatever its function ID.
		timeLastRefresh = System.currentTimeMillis();
		Log.w("refreshNetwork", "get response to RefreshNetworkDelegate");

		switch (functionID) {
		case AGNetwork.FUNCTION_REFRESH: // 刷新
			boolean isIgnoreFoldAndLeave = false;
			int p = 0;
			int foldAndLeaveSum = 0;
			try {
				// Events arrive under the keys "0", "1" and onward, and reading stops at the first
				// missing key.
				while (jsonObject.has("" + p)) {
					JSONObject jsonEvent = jsonObject.getJSONObject("" + p);
					Log.e("StateBattleRefresh", jsonEvent.toString());
					if (jsonEvent.has("event")) {
						if (jsonEvent.getString("event").equals("gameRequest")) {
							if (jsonEvent.has("foldAndLeave")) {
								if (Integer.parseInt(jsonEvent
										.getString("foldAndLeave")) == 1) {
									foldAndLeaveSum++;
								}
							}
						}
					}
					p++;
				}
				// When the foldAndLeave requests cover all seated players but two or fewer, every
				// event carrying a foldAndLeave key is dropped from the batch. For example, with 5
				// seated players, 3 such requests meet 3 >= 5 - 2 and are dropped, while 2 are
				// queued.
				if (getPlayerSum() > 1 && foldAndLeaveSum >= getPlayerSum() - 2) {
					isIgnoreFoldAndLeave = true;
				}
				p = 0;
				// The second pass queues the events that remain, in their original order.
				while (jsonObject.has("" + p)) {
					JSONObject jsonEvent = jsonObject.getJSONObject("" + p);
					if (!isIgnoreFoldAndLeave || !jsonEvent.has("foldAndLeave")) {
						addRefreshEventToQueue(jsonEvent);
					}
					p++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
