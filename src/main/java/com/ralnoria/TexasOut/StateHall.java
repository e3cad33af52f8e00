/*
 * Runs the room-list lobby and the network handshake that leads into a table. init either asks for
 * server info, when there are no rooms and no game session, or reuses the stored session to start
 * polling and request the game list. Direct answers arrive in callBack and polled events in
 * refreshCallBack. Together they walk serverInfo, then authenticate, then gameList and account,
 * and for a room gameOpen, userBuyin and gameJoin, then switch to StateBattle. Touch handlers feed
 * drag distance into fingerOffsetY, tick applies and clamps it, and session, rooms and gold live
 * in the User singleton.
 */
package com.ralnoria.TexasOut;

import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

import com.ralnoria.TexasOut.network.AGNetwork;
import com.ralnoria.TexasOut.network.AGNetworkDelegate;
import com.ralnoria.TexasOut.network.AGNetworkProc;
import com.ralnoria.TexasOut.network.RefreshDelegate;
import com.ralnoria.TexasOut.network.RefreshNetwork;
import com.ralnoria.android.engine.AGState;
import com.ralnoria.android.util.AGButton;
import com.ralnoria.android.util.AGMath;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.Utils;

import java.util.Map;
import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class StateHall extends AGState implements AGNetworkDelegate,
		RefreshDelegate {
	/**
	 * Created on the first instance() call and reused afterwards, so fields survive leaving and
	 * re-entering the lobby; init resets most of them.
	 */
	private static StateHall instance;

	/**
	 * Handshake phase. The refresh branch of callBack only passes events to
	 * getSessionIDGameFromServer while the phase is STATE_NETWORK_SERVER_INFO.
	 */
	private static final int STATE_NETWORK_SERVER_INFO = 0;
	private static final int STATE_NETWORK_USER_INFO = 2;
	private static final int STATE_NETWORK_AUTHENTICATE = 1;
	private int stateNetwork;
	private long timeAuthenticateStart;

	private AGButton[] btTabs;
	private int currCategory;
	/**
	 * Tab row x and y in design units; every use multiplies by CONST.DP_RATE.
	 */
	private int[] TAB_POS = { 12, 102 };
	/**
	 * Room-list viewport in design units, 237 high (455 - 218). Touch tests scale event
	 * coordinates by gameMIDlet.density, while painting and tick scale the rect by CONST.DP_RATE.
	 */
	private static final Rect ITEM_LIST_RECT = new Rect(0, 218, 854, 455);
	/**
	 * fingerOffsetY collects drag distance between ticks; tick adds it to roomListStartY and
	 * zeroes it.
	 */
	public float fingerStartY, fingerOffsetY;
	/**
	 * Screen y of the first room. tick keeps it between the viewport top and the value that puts
	 * the list's end on the viewport bottom.
	 */
	private float roomListStartY;
	private ImageManager imgCover;
	private boolean isFingerDown;
	/**
	 * Total height of all rooms measured in the last paint, used by tick for clamping.
	 */
	private float roomListLength;

	public static StateHall instance() {
		if (instance == null)
			instance = new StateHall();
		return instance;
	}

	private String log = "";
	/**
	 * Set when gameOpen fails on the session. After re-authentication the same room is opened
	 * again instead of reloading the game list.
	 */
	private boolean isRefreshingWhenSessidErrorWhenGameOpen;

	private AGButton btGoldLackOk;
	public boolean isConnecting;
	/**
	 * Room used for that gameOpen retry; a tab switch also clears its pressed flag.
	 */
	public Room currentDetailedRoom;

	@Override
	public void clear() {
		User.instance().clearRoosImage();
		if (imgCover != null)
			imgCover = ImageManager.clear(imgCover);
	}

	@Override
	public void init(Map<Object, Object> parameters) {
		isRefreshingWhenSessidErrorWhenGameOpen = false;
		// With no rooms and no game session the full handshake starts from a refresh with no
		// session. Otherwise the saved session is reused: the poller starts and the game list is
		// requested directly.
		if (User.instance().getRooms() == null
				&& User.instance().getSessionIDGame() == null) {
			stateNetwork = STATE_NETWORK_SERVER_INFO;
			AGNetwork.instance().refresh(this, null);
			isConnecting = true;
		} else {
			Log.e("Error", "记有session了，直接刷新");
			RefreshNetwork.instance().start(this,
					User.instance().getSessionIDGame(),
					5000L, 10000L, 1500L);
			AGNetwork.instance().gameList(this,
					User.instance().getSessionIDGame());
			isConnecting = true;
		}
		isGoldLack = false;
		imgCover = ImageManager.createImage(MainCanvas.res, new int[] { R.drawable.cover_room_480,
				R.drawable.cover_room, R.drawable.cover_room });
		if (gameMIDlet.instance().screenSize == gameMIDlet.SCREEN_SIZE_480_320) {
			imgCover = ImageManager.createImage(MainCanvas.res,
					R.drawable.cover_room_480);
		} else {
			imgCover = ImageManager.createImage(MainCanvas.res,
					R.drawable.cover_room);
		}
		currCategory = 0;
		roomListStartY = ITEM_LIST_RECT.top * CONST.DP_RATE;
		// Both branches leave the handshake in the server-info phase, so a serverInfo event can
		// start authentication again.
		stateNetwork = STATE_NETWORK_SERVER_INFO;
		isWaitingEventDoneToGoToBattle = false;
		// OPEN selects the connecting-to-server notice in paint.
		stateJoinRoom = StateHall.STATE_JOIN_ROOM_OPEN;
		btGoldLackOk = new AGButton(
				gameMIDlet.density,
				ImageManager.createImage(MainCanvas.res,
						R.drawable.bt_item_use));
		btGoldLackOk.setText("确定", 18, -1);
	}

	public boolean isGoldLack;

	@Override
	public void paint(Graphics g) {
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		g.setColor(0xffffff);
		g.fillRect(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		if (MainCanvas.instance().imgBGMain != null)
			g.drawImage(MainCanvas.instance().imgBGMain, 0, 0);

		StateMenu.instance().paintBasic(g);

		float offsetY;
		// Tab row y; 480x320 screens shift it down 6 px.
		offsetY = TAB_POS[1] * CONST.DP_RATE;
		if (gameMIDlet.instance().screenSize == gameMIDlet.SCREEN_SIZE_480_320)
			offsetY += 6;
		boolean isPaintTabs = true;
		// Tabs are built on the first paint and kept. onTouchEventDown iterates btTabs, so it
		// depends on paint having run once.
		if (btTabs == null) {
			String[] bts = new String[] { "极速德州扑克", "极速比赛" };
			btTabs = new AGButton[bts.length];
			for (int i = 0; i < btTabs.length; i++) {
				btTabs[i] = new AGButton(
						gameMIDlet.density,
						ImageManager
								.createImage(MainCanvas.res, new int[] {
										R.drawable.bt_item_480_320,
										R.drawable.bt_item, R.drawable.bt_item }));
				btTabs[i].setText(bts[i], 16, 0xffffff);
			}
		}
		// Tabs, cover header and room list are drawn only after a game list has filled the rooms.
		if (User.instance().getRooms() == null)
			isPaintTabs = false;
		if (isPaintTabs) {
			if (currCategory == 1) {
				g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
				g.drawImage(MainCanvas.instance().imgBGBlue, TAB_POS[0]
						* CONST.DP_RATE, offsetY
						+ btTabs[0].getImg().getHeight() / 2 - 4f);
			}
			for (int i = 0; i < btTabs.length; i++) {
				btTabs[i]
						.paint(g, (TAB_POS[0] + i * 156) * CONST.DP_RATE,
								offsetY);
			}
			btTabs[currCategory].paintSelected(g);
			// The cover starts at the vertical middle of the tabs minus 4, overlapping their lower
			// half.
			offsetY += btTabs[0].getImg().getHeight() / 2 - 4;
			// Clip trims the right 9 px so rooms do not draw to the canvas edge.
			g.setClip(0, 0, CONST.CANVAS_WIDTH - 9, CONST.CANVAS_HEIGHT);
			if (imgCover != null)
				g.drawImage(imgCover, TAB_POS[0] * CONST.DP_RATE, offsetY);
			int i;
			String[] txtOnCover = new String[] { "买入", "盲注", "每桌人数", "激战人数" };
			float[] txtOffsetX = new float[] { 0, 191, 382, 540 };
			// On 480x320 the offsets are pixel values divided by DP_RATE, because the paint call
			// below multiplies them back. For example 88 / DP_RATE ends up as 88 px beyond the
			// scaled base x.
			if (gameMIDlet.instance().screenSize == gameMIDlet.SCREEN_SIZE_480_320) {
				txtOffsetX = new float[] { 0, 88 / CONST.DP_RATE,
						184 / CONST.DP_RATE, 273 / CONST.DP_RATE };
			}
			for (i = 0; i < txtOnCover.length; i++) {
				Utils.paintParagraph(g, txtOnCover[i], 16, (TAB_POS[0] + 18
						+ txtOffsetX[i])
						* CONST.DP_RATE, offsetY + 12f * CONST.DP_RATE,
						0xffffff);
			}
			switch (currCategory) {
			case 0:
				offsetY += 56f * CONST.DP_RATE;
				if (User.instance().getRooms() != null) {
					float tmpItemTop = roomListStartY;
					// Right edge handed to each room: (829 - CANVAS_WIDTH_OFFSET) * DP_RATE, or a
					// fixed 464 on 480x320.
					float clientRight = 829;
					clientRight -= CONST.CANVAS_WIDTH_OFFSET;
					clientRight *= CONST.DP_RATE;
					if (gameMIDlet.instance().screenSize == gameMIDlet.SCREEN_SIZE_480_320)
						clientRight = 464f;
					
					for (i = 0; i < User.instance().getRooms().size(); i++) {
						Room tmpRoom = User.instance().getRooms()
								.elementAt(i);
						// Room.paint returns the height it used, so rooms stack downward from
						// roomListStartY. The viewport top and height are passed with it.
						float tmpOffsetY = tmpRoom.paint(g, TAB_POS[0]
								* CONST.DP_RATE, tmpItemTop, TAB_POS[0]
								* CONST.DP_RATE, (ITEM_LIST_RECT.top)
								* CONST.DP_RATE, clientRight,
								(ITEM_LIST_RECT.bottom - ITEM_LIST_RECT.top)
										* CONST.DP_RATE);
						tmpItemTop += tmpOffsetY;
					}
					// Sum of all returned heights, which tick uses for the bottom limit.
					roomListLength = tmpItemTop - roomListStartY;
				}
				break;
			case 1:
				String txt = "开发中";
				Utils.paintParagraph(g, txt, 20,
						(CONST.CANVAS_WIDTH / 2 - g.getTextWidth(
								txt.toCharArray(), 20) / 2),
						CONST.CANVAS_HEIGHT / 2, -1);
				break;
			default:
				break;
			}
		}
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		// Back button sits in the top-right corner with a 5 px margin.
		float x = CONST.CANVAS_WIDTH - 5
				- MainCanvas.instance().btBack.getImg().getWidth();
		MainCanvas.instance().btBack.paint(g, x, 5);
		Utils.paintParagraph(g, log, 12, 2, (CONST.CANVAS_HEIGHT - 14), 0xffffff);
		// The notice text follows the join stage: OPEN gives connecting, BUYIN gives fetching
		// data, JOIN and any other value give entering the room.
		if (isConnecting) {
			String txt;
			switch (stateJoinRoom) {
			case STATE_JOIN_ROOM_OPEN:
				txt = "正在连接服务器";
				break;
			case STATE_JOIN_ROOM_BUYIN:
				txt = "正在获取数据";
				break;
			default:
				txt = "正在登陆游戏房间";
				break;
			}
			MainCanvas.instance().paintNotify(g, txt);
		}
		// Drawn last so the gold-lack window covers everything. The text is centered vertically by
		// half the scaled font height.
		if (isGoldLack) {
			MainCanvas.instance().paintWindow(g, "进入房间", new AGButton[]{btGoldLackOk});
			String txt = "金币不足，无法进入此房间";
			int fontSize = 18;
			Utils.paintParagraph(g, txt, fontSize, (CONST.CANVAS_WIDTH / 2 - g
					.getTextWidth(txt.toCharArray(), fontSize) / 2), (CONST.CANVAS_HEIGHT / 2-fontSize*CONST.TXT_RATE/2f), -1);
		}
	}

	public int stateJoinRoom;
	public static final int STATE_JOIN_ROOM_OPEN = 0;
	public static final int STATE_JOIN_ROOM_BUYIN = 1;
	public static final int STATE_JOIN_ROOM_JOIN = 2;

	public void pointerProc(int eventType, int pointerIndex) {
	}

	@Override
	public boolean onTouchEventDown(MotionEvent event) {
		// All down input is ignored while a request is pending.
		if (!isConnecting) {
			if (!isFingerDown)
				MainCanvas.instance().btBack.onTouchEventDown(event);
			if (!isFingerDown)
				for (int i = 0; i < btTabs.length; i++) {
					btTabs[i].onTouchEventDown(event);
				}
			// A first down inside the viewport starts a drag. Each later down while dragging adds
			// the y change since the previous one, e.g. 300 then 280 adds -20, moving the list up
			// 20 on the next tick.
			if (!isFingerDown) {
				if (AGMath.isPointInRect(event.getX() * gameMIDlet.density,
						event.getY() * gameMIDlet.density, ITEM_LIST_RECT.left,
						ITEM_LIST_RECT.top, ITEM_LIST_RECT.right
								- ITEM_LIST_RECT.left, ITEM_LIST_RECT.bottom
								- ITEM_LIST_RECT.top)) {
					fingerStartY = event.getY() * gameMIDlet.density;
					isFingerDown = true;
				}
			} else {
				fingerOffsetY += event.getY() * gameMIDlet.density
						- fingerStartY;
				fingerStartY = event.getY() * gameMIDlet.density;
			}
			// Rooms get every down, drag or not.
			Vector<Room> userRooms = User.instance().getRooms();
			if (userRooms != null) {
				for (int i = 0; i < userRooms.size(); i++) {
					Room tmpRoom = userRooms.elementAt(i);
					tmpRoom.onTouchEventDown(event);

				}
			}
			if (isGoldLack) {
				btGoldLackOk.onTouchEventDown(event);
			}
		}
		return super.onTouchEventDown(event);
	}

	@Override
	public boolean onTouchEventUp(MotionEvent event) {
		if (!isConnecting) {
			MainCanvas.instance().btBack.onTouchEventUp(event);
			// Back only triggers when the finger was not dragging the list.
			if (!isFingerDown && MainCanvas.instance().btBack.isPressedUp())
				MainCanvas.instance().nextState(StateMenu.instance(), null);
			if (!isFingerDown)
				for (int i = 0; i < btTabs.length; i++) {
					btTabs[i].onTouchEventUp(event);
					// Switching tabs scrolls the list back to the top.
					if (btTabs[i].isPressedUp()) {
						currCategory = i;
						if (currentDetailedRoom != null) {
							currentDetailedRoom.isPressed = false;
						}
						roomListStartY = ITEM_LIST_RECT.top * CONST.DP_RATE;
					}
				}
			if (isGoldLack){
				btGoldLackOk.onTouchEventUp(event);
				if(btGoldLackOk.isPressedUp()){
					isGoldLack = false;
				}
			}
			// Every up ends a drag, so the next down inside the list starts a new one.
			isFingerDown = false;
		}
		return super.onTouchEventUp(event);
	}

	@Override
	public boolean onKeyDownBack() {
		if (isGoldLack) {
			isGoldLack = false;
		} else {
			MainCanvas.instance().nextState(StateMenu.instance(), null);
		}
		return super.onKeyDownBack();
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Not gated by isConnecting, so rooms still receive taps while a request is pending.
		Vector<Room> userRooms = User.instance().getRooms();
		if (userRooms != null) {
			for (int i = 0; i < userRooms.size(); i++) {
				Room tmpRoom = userRooms.elementAt(i);
				tmpRoom.onTouchEventUp(e);
				tmpRoom.onSingleTapUp(e);
			}
		}
		isFingerDown = false;
		return super.onSingleTapUp(e);
	}

	@Override
	public void tick() {
		roomListStartY += fingerOffsetY;
		// Clamp after the drag. The list may not move below the viewport top, and a list no taller
		// than the viewport stays pinned there. Example with DP_RATE 1 and length 400: the lowest
		// start is 455 - 400 = 55, so a drag of -200 from 218 gives 18, which is raised to 55.
		if (roomListStartY >= ITEM_LIST_RECT.top * CONST.DP_RATE
				|| roomListLength <= (ITEM_LIST_RECT.bottom - ITEM_LIST_RECT.top) * CONST.DP_RATE) {
			roomListStartY = ITEM_LIST_RECT.top * CONST.DP_RATE;
		} else if (roomListLength > (ITEM_LIST_RECT.bottom - ITEM_LIST_RECT.top)
				* CONST.DP_RATE) {
			if (roomListStartY + roomListLength <= ITEM_LIST_RECT.bottom
					* CONST.DP_RATE) {
				roomListStartY = ITEM_LIST_RECT.bottom * CONST.DP_RATE
						- roomListLength;
			}
		}
		fingerOffsetY = 0;
	}

	@Override
	public void start() {

	}

	/**
	 * Session id is stored and saved before it is used by authenticate and the poller. The
	 * authenticate answer comes back as a polled event handled in procRefreshEvent.
	 */
	private void getSessionIDGameFromServer(String event, JSONObject result)
			throws JSONException {
		if (event.equals("serverInfo")) {
			User.instance().setSessionIDGame(result.getString("sessid"));

			User.instance().setServerThreadID(result.getString("id"));
			User.instance().setServerInfoLastRequestTime(
					result.getString("timestamp"));
			User.instance().setServerVersion(result.getString("version"));
			Log.w("refreshResult", "got Server Info.");
			User.instance().saveSystemData(MainCanvas.instance().context);
			// Leaving the server-info phase makes callBack skip any later serverInfo entries,
			// including ones in the same batch.
			stateNetwork = STATE_NETWORK_AUTHENTICATE;
			AGNetwork.instance()
					.authenticate(this, User.instance().getSessionIDGame(),
							User.instance().getUserName(),
							User.instance().getPassword(),
							gameMIDlet.instance().getIMEI());
			RefreshNetwork.instance().start(this,
					User.instance().getSessionIDGame(),
					5000L, 10000L, 1500L);
			timeAuthenticateStart = System.currentTimeMillis();
		}
	}

	@Override
	public void callBack(int function, JSONObject result) {
		try {
			boolean isSuccess = true;
			String op = result.getString("op");
			// An op of "0" or "false" means failure. A failed game list or gameOpen restarts the
			// handshake with a session-less refresh.
			if (op.equals("0") || op.equals("false")) {
				isSuccess = false;
				switch (function) {
				case AGNetwork.FUNCTION_GAME_LIST:
					stateNetwork = STATE_NETWORK_SERVER_INFO;
					AGNetwork.instance().refresh(this, null);
					break;
				case AGNetwork.FUNCTION_GAME_OPEN:
					stateNetwork = STATE_NETWORK_SERVER_INFO;
					AGNetwork.instance().refresh(this, null);
					// The poller is stopped here; getSessionIDGameFromServer starts it again with
					// the new session.
					isRefreshingWhenSessidErrorWhenGameOpen = true;
					RefreshNetwork.instance().stop();
					break;
				default:
					break;
				}
			}
			if (isSuccess)
				switch (function) {
				case AGNetwork.FUNCTION_GET_ACCOUNT: {
					AGNetworkProc.instance().procAccount(result);
				}
					break;

				case AGNetwork.FUNCTION_GAME_LIST:
					// Rooms are replaced from the answer, and clearing isConnecting re-enables
					// touch input.
					User.instance().setRooms(result);
					isConnecting = false;
					// then the header's balances, which a table changes. Asked only now: a request
					// sent while another is answered is dropped as busy
					AGNetwork.instance().getUserAccount(this, User.instance().getSessionIDWeb());
					break;
				case AGNetwork.FUNCTION_REFRESH: {
					Log.w("refreshResult", "got refresh result in direct request.");
					// Entries are keyed "0", "1", … and the loop stops at the first missing key;
					// with keys 0 and 1, key 2 ends it.
					for (int p = 0; result.has("" + p); p++) {
						JSONObject tmpJsonResult = result.getJSONObject(""
								+ p);
						String event = tmpJsonResult.getString("event");
						switch (stateNetwork) {
						case STATE_NETWORK_SERVER_INFO:
							getSessionIDGameFromServer(event, tmpJsonResult);
							break;
						}
					}
				}
					break;
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private boolean isWaitingEventDoneToGoToBattle;

	private void procRefreshEvent(JSONObject result) throws JSONException {
		if (result.has("event")) {
			String event;
			event = result.getString("event");
			Log.e("event", event);
			// On success, a pending gameOpen retry for currentDetailedRoom takes priority over
			// reloading the game list.
			if (event.equals("authenticate")) {
				System.out.println("get auth");
				if (result.getInt("ok") == 1) {
					System.out.println("auth ok");
					if (isRefreshingWhenSessidErrorWhenGameOpen) {
						AGNetwork.instance().gameOpen(instance(),
								"" + currentDetailedRoom.getId(),
								User.instance().getSessionIDGame());
						isRefreshingWhenSessidErrorWhenGameOpen = false;
					} else {
						AGNetwork.instance().gameList(this,
								User.instance().getSessionIDGame());
					}
				} else {
					gameMIDlet.instance().warningDialog("玩家已在线，请退出后再试");
				}
			} else if (event.equals("gameOpen")) {
				// myRoom becomes the listed room whose id equals selection; if none matches it
				// keeps its previous value.
				User.instance().setChildSessionId(
						result.getString("childSessionId"));
				if (User.instance().getRooms() != null) {
					for (int i = 0; i < User.instance().getRooms().size(); i++) {
						Room tmpRoom = User.instance().getRooms()
								.elementAt(i);
						if (tmpRoom.getId() == Integer.parseInt(result
								.getString("selection"))) {
							User.instance().setMyRoom(tmpRoom);
							break;
						}
					}
				}
				if (User.instance().getMyRoom() != null)// 必须首先进入房间后才能使用下面的方法
					AGNetwork
							.instance()
							.userBuyin(this,
									User.instance().getMyRoom().getBuyinMax(),
									User.instance().getSessionIDGame());

				// The stage becomes BUYIN even when no buy-in request was sent.
				stateJoinRoom = STATE_JOIN_ROOM_BUYIN;
			} else if (event.equals("userBuyin")) {
				if (Integer.parseInt(result.getString("ok")) == 1) {
					// Gold is lowered locally by the room's maximum buy-in, the same amount that
					// was requested.
					User.instance().setGold(
							User.instance().getGold()
									- User.instance().getMyRoom().getBuyinMax());

					// 买入成功后就可以加入游戏了
					AGNetwork.instance().gameJoin(this,
							"" + User.instance().getMyRoom().getId(),
							User.instance().getSessionIDGame());
					stateJoinRoom = STATE_JOIN_ROOM_JOIN;
				} else {
					// A refused buy-in closes the overlay and shows the gold-lack window, as the
					// room's own gold check does.
					isConnecting = false;
					isGoldLack = true;
				}
			} else if (event.equals("gameJoin")) {
				Log.e("Hall", "gameJoin");
				if (Integer.parseInt(result.getString("ok")) == 1) {
					// 到这里基本上算是成功了
					Log.e("Hall", "gameJoin ok");
					// Only flagged here; refreshCallBack switches state after the whole batch is
					// processed.
					isWaitingEventDoneToGoToBattle = true;
				}
			} else if (event.equals("gameParameters")) {
				if (User.instance().getMyRoom() != null)
					User.instance().getMyRoom().refreshParaments(result);

			} else if (event.equals("gameEvent") || event.equals("gameRequest")) {
				// Table events are queued for StateBattle and may arrive in the same batch as
				// gameJoin, before the switch.
				StateBattle.instance().addRefreshEventToQueue(result);
			} else if (event.equals("serverInfo")) {

			}
		}
	}

	@Override
	public void refreshCallBack(int function, JSONObject result) {
		Log.w("refreshNetwork", "get response to RefreshNetworkDelegate");

		switch (function) {
		case AGNetwork.FUNCTION_REFRESH:
			try {
				String op = result.getString("op");
				// A failed poll restarts the handshake; the break leaves the switch without
				// reading any entries.
				if (op.equals("0") || op.equals("false")) {
					stateNetwork = STATE_NETWORK_SERVER_INFO;
					AGNetwork.instance().refresh(this, null);
					break;
				}
				for (int p = 0; result.has("" + p); p++) {
					JSONObject tmpJsonResult = result.getJSONObject("" + p);
					procRefreshEvent(tmpJsonResult);
				}
				// After the batch, a successful join restarts the poller with StateBattle as its
				// delegate and different timings, then changes state.
				if (isWaitingEventDoneToGoToBattle) {
					isWaitingEventDoneToGoToBattle = false;
					isConnecting = false;
					RefreshNetwork.instance().start(StateBattle.instance(),
							User.instance().getSessionIDGame(),
							3000L, 6000L, 0L);
					MainCanvas.instance().nextState(StateBattle.instance(),
							null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
