/*
 * Shows the player's medals by category. init requests the medal data, and callBack adds each
 * returned medal to User. paint draws the tabs and the scrolled list, and measures the list height
 * into medalListLength. The touch handlers turn finger movement into fingerOffsetY and tab
 * releases into currCategory. tick then applies and clamps the scroll, using the length measured
 * by the last paint. The back key and a single tap on the back button both return to StateMenu.
 */
package com.ralnoria.TexasOut;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;

import com.ralnoria.TexasOut.network.AGNetwork;
import com.ralnoria.TexasOut.network.AGNetworkDelegate;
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

public class StateMedal extends AGState implements AGNetworkDelegate {
	private static StateMedal instance;

	/**
	 * Pixel Y of the first medal. paint advances it for each medal drawn but restores it
	 * afterwards, so only tick and a tab change move it.
	 */
	private float medalListStartY;

	/**
	 * X of the first tab and Y of the tab row, in design units that are scaled by DP_RATE.
	 */
	private int[] TAB_POS = { 12, 102 };
	private AGButton[] btTabs;

	/**
	 * List area in design units; touches are compared after multiplying by density, and drawing is
	 * scaled by DP_RATE.
	 */
	private static final Rect ITEM_LIST_RECT = new Rect(0, 185, 854, 455);

	public static StateMedal instance() {
		if (instance == null) {
			instance = new StateMedal();
		}
		return instance;
	}

	@Override
	public void clear() {

	}

	private int currCategory;

	@Override
	public void init(Map<Object, Object> paras) {
		// Sends the session ID and the time stored from the last reply's update_time.
		AGNetwork.instance().getUserMedal(this,
				User.instance().getSessionIDWeb(),
				User.instance().getTimeMedalUpdated());
		currCategory = 0;

		// The scroll position returns to the top of the list area on every entry.
		medalListStartY = ITEM_LIST_RECT.top * CONST.DP_RATE;
	}

	/**
	 * Total height of the medals drawn for the current category in the last paint.
	 */
	private float medalListLength;

	@Override
	public void paint(Graphics g) {
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		g.setColor(0xffffff);
		g.fillRect(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		g.drawImage(MainCanvas.instance().imgBGMain, 0, 0);

		StateMenu.instance().paintBasic(g);

		float y = TAB_POS[1] * CONST.DP_RATE;

		float nameX = (666 - CONST.CANVAS_WIDTH_OFFSET) * CONST.DP_RATE;
		if (gameMIDlet.instance().screenSize == gameMIDlet.SCREEN_SIZE_480_320) {
			nameX = (592 - CONST.CANVAS_WIDTH_OFFSET) * CONST.DP_RATE;
		}
		float nameY = 108 * CONST.DP_RATE;

		Utils.paintParagraph(g, "我的勋章", 28, nameX, nameY,
				0xff00ccff);

		boolean isPaintTabs = false;
		// Built on the first paint: index 0 is the all tab, and 1 to 4 follow the category names.
		// So currCategory ranges from 0 to 4, and a nonzero value is matched against
		// Medal.getSort_id.
		if (btTabs == null) {
			String[] medalCategory = new String[] { "战斗", "社交", "隐藏", "传奇" };
			if (medalCategory != null) {
				isPaintTabs = true;
				btTabs = new AGButton[medalCategory.length + 1];
				for (int i = 0; i < btTabs.length; i++) {
					btTabs[i] = new AGButton(gameMIDlet.density,
							ImageManager.createImage(MainCanvas.res,
									new int[] {
											R.drawable.bt_item_small_480_320,
											R.drawable.bt_item_small,
											R.drawable.bt_item_small }));
					if (i == 0) {
						btTabs[i].setText("所有", 24, 0xffffff);
					} else {
						btTabs[i].setText(medalCategory[i - 1], 24,
								0xffffff);
					}
				}
			}
		} else {
			isPaintTabs = true;
		}

		// Neither the tabs nor the list are drawn until User holds medals.
		if (User.instance().getMedals() == null) {
			isPaintTabs = false;
		}

		int i;

		if (isPaintTabs) {
			int TAB_WIDTH = 120;
			if (gameMIDlet.instance().screenSize == gameMIDlet.SCREEN_SIZE_480_320) {
				TAB_WIDTH = 100;
			}

			// Drawn from last to first, so a lower-index tab lands on top where tabs overlap.
			for (i = btTabs.length - 1; i >= 0; i--) {
				btTabs[i].paint(g, (TAB_POS[0] + i * TAB_WIDTH)
						* CONST.DP_RATE, y);
			}
			btTabs[currCategory].paintSelected(g);

			y += btTabs[0].getImg().getHeight() / 2 - 4;

			g.setClip(0, 0, CONST.CANVAS_WIDTH - 9, CONST.CANVAS_HEIGHT);
			g.drawImage(MainCanvas.instance().imgCoverUnderTabs,
					TAB_POS[0] * CONST.DP_RATE, y);

			y += 31 * CONST.DP_RATE;

			float oldY = medalListStartY;
			Medal tmpMedal;
			float clipW = (829 - CONST.CANVAS_WIDTH_OFFSET) * CONST.DP_RATE;
			if (gameMIDlet.instance().screenSize == gameMIDlet.SCREEN_SIZE_480_320) {
				clipW = 464;
			}
			for (i = 0; i < User.instance().getMedals().size(); i++) {
				tmpMedal = User.instance().getMedals().elementAt(i);

				// Category 0 shows every medal; other categories show only medals whose sort id
				// equals the tab index.
				if (currCategory == 0 || currCategory == tmpMedal.getSort_id()) {
					// Medal.paint receives the list area as its clip and returns the height it
					// used; summing these heights gives the list length.
					medalListStartY += tmpMedal.paint(g,
							TAB_POS[0] * CONST.DP_RATE, medalListStartY,
							TAB_POS[0] * CONST.DP_RATE,
							ITEM_LIST_RECT.top * CONST.DP_RATE, clipW,
							(ITEM_LIST_RECT.bottom - ITEM_LIST_RECT.top)
									* CONST.DP_RATE);
				}
			}

			// For example, three medals of 90 px each give a length of 270, and the start Y is
			// restored for the next frame.
			medalListLength = medalListStartY - oldY;
			medalListStartY = oldY;
		}

		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		int xBt = CONST.CANVAS_WIDTH - 5
				- MainCanvas.instance().btBack.getImg().getWidth();
		MainCanvas.instance().btBack.paint(g, xBt, 5);
	}

	private boolean isFingerDown;
	public float fingerOffsetY;
	public float fingerStartY;

	@Override
	public boolean onTouchEventDown(MotionEvent ev) {
		MainCanvas.instance().btBack.onTouchEventDown(ev);

		// A down inside the list area starts a drag. Any further call while isFingerDown is set
		// adds the movement since the last call: from 300 to 280, the offset gains -20, and the
		// list moves up 20 px on the next tick.
		if (!isFingerDown) {
			if (AGMath.isPointInRect(ev.getX() * gameMIDlet.density,
					ev.getY() * gameMIDlet.density, ITEM_LIST_RECT.left,
					ITEM_LIST_RECT.top, ITEM_LIST_RECT.right
							- ITEM_LIST_RECT.left, ITEM_LIST_RECT.bottom
							- ITEM_LIST_RECT.top)) {
				fingerStartY = ev.getY();
				isFingerDown = true;
			}
		} else {
			fingerOffsetY += ev.getY() - fingerStartY;
			fingerStartY = ev.getY();
		}

		int i;
		// Tabs do not receive the press when a list drag is in progress.
		if (!isFingerDown) {
			for (i = 0; i < btTabs.length; i++) {
				btTabs[i].onTouchEventDown(ev);
			}
		}

		Vector<Item> userItems = User.instance().getItems();
		if (userItems != null) {
			for (i = 0; i < userItems.size(); i++) {
				userItems.elementAt(i).onTouchEventDown(ev);
			}
		}

		return super.onTouchEventDown(ev);
	}

	@Override
	public boolean onTouchEventUp(MotionEvent ev) {
		MainCanvas.instance().btBack.onTouchEventUp(ev);

		if (!isFingerDown) {
			int i;
			// tabs
			for (i = 0; i < btTabs.length; i++) {
				btTabs[i].onTouchEventUp(ev);
				if (btTabs[i].isPressedUp()) {
					// Switching category unpresses the detailed item and scrolls the list back to
					// the top.
					currCategory = i;

					if (currentDetailedItem != null) {
						currentDetailedItem.isPressed = false;
					}

					// Reset
					medalListStartY = ITEM_LIST_RECT.top * CONST.DP_RATE;
				}
			}

			Vector<Item> userItems = User.instance().getItems();
			if (userItems != null) {
				for (i = 0; i < userItems.size(); i++) {
					userItems.elementAt(i).onTouchEventUp(ev);
				}
			}
		}
		// Every up event ends the drag, whether or not one had started.
		isFingerDown = false;
		return super.onTouchEventUp(ev);
	}

	public void pointerProc(int x, int y) {

	}

	@Override
	public void start() {

	}

	public Item currentDetailedItem;

	@Override
	public boolean onKeyDownBack() {
		MainCanvas.instance().nextState(StateMenu.instance(), null);
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		MainCanvas.instance().btBack.onTouchEventUp(e);
		if (MainCanvas.instance().btBack.isPressedUp()) {
			MainCanvas.instance().nextState(StateMenu.instance(), null);
		}

		return super.onSingleTapUp(e);
	}

	@Override
	public void tick() {
		// Applies the drag gathered since the last tick, then clamps the list. Its top may not
		// move below the area top, and a list no taller than the area stays pinned there. A list
		// taller than the area may not leave a gap at the bottom; for example, with DP_RATE 1 and a
		// 500-high list, the lowest start is 455 - 500 = -45.
		medalListStartY += fingerOffsetY;

		if (medalListStartY >= ITEM_LIST_RECT.top * CONST.DP_RATE
				|| medalListLength <= (ITEM_LIST_RECT.bottom - ITEM_LIST_RECT.top) * CONST.DP_RATE) {
			medalListStartY = ITEM_LIST_RECT.top * CONST.DP_RATE;
		} else if (medalListLength > (ITEM_LIST_RECT.bottom - ITEM_LIST_RECT.top)
				* CONST.DP_RATE
				&& medalListStartY + medalListLength <= ITEM_LIST_RECT.bottom
						* CONST.DP_RATE) {
			medalListStartY = ITEM_LIST_RECT.bottom * CONST.DP_RATE
					- medalListLength;
		}
		fingerOffsetY = 0;
	}

	@Override
	public void callBack(int functionID, JSONObject jsonObject) {
		try {
			String op = jsonObject.getString("op");
			// op is read as a string; both "0" and "false" count as failure and open
			// ActivityWarning showing err_msg.
			if (op.equals("0") || op.equals("false")) {
				Intent i = new Intent(gameMIDlet.instance(),
						ActivityWarning.class);
				Bundle bundle = new Bundle();
				bundle.putCharSequence("msg", jsonObject.getString("err_msg"));
				i.putExtras(bundle);
				gameMIDlet.instance().startActivity(i);
			} else {
				switch (functionID) {
				case AGNetwork.FUNCTION_GET_USER_MEDAL:
					User.instance().setTimeMedalUpdated(
							jsonObject.getString("update_time"));
					JSONObject medalAll = jsonObject
							.getJSONObject("succ_info");
					// Reads the keys "1", "2", and so on in order until the first missing number;
					// with keys 1, 2 and 4, only 1 and 2 are added.
					for (int p = 1; medalAll.has(p + ""); p++) {
						User.instance().addMedal(
								medalAll.getJSONObject(p + ""));
					}
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
