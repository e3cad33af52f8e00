/*
 * Holds one lobby room's settings parsed from a JSON object and draws it as a row of the hall list
 * with a join button. paint lazily builds the shared background images and this room's panel and
 * join buttons, so the touch handlers only act once the row has been painted. A tap on the small
 * panel makes this room the selected one in StateHall and unselects the previous one, and a
 * release on the join button either starts opening the room over AGNetwork or flags a gold
 * shortage. clearImage releases both the shared images and this room's buttons.
 */
package com.ralnoria.TexasOut;

import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import com.ralnoria.TexasOut.network.AGNetwork;
import com.ralnoria.android.util.AGButton;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.Utils;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Room {
	/**
	 * Shared by every Room, so one instance's clearImage affects the images all rows draw with.
	 */
	private static ImageManager imgBGL = null, imgBGS = null;
	/**
	 * True while this row is the selected one; paint uses it to pick the large background.
	 */
	public boolean isPressed;
	private int id;
	private float ante;
	private int buyinMax;
	private int buyinMin;
	private String currency;
	private int isPlaying;
	private int limit;
	private String name;
	private int players;
	private int seats;
	private float stakeMax;
	private float stakeMin;
	private int type;

	// 显示加入
	private AGButton btJoin;

	private AGButton btLargePanel;

	private AGButton btSmallPanel;

	/**
	 * Every value is read as a string and then parsed. A missing key throws JSONException, which
	 * is caught after the fields set so far, leaving the rest at 0 or null; for example a missing
	 * "limit" also leaves name, players, seats, stakes and type unset. A non-numeric value throws
	 * NumberFormatException, which this catch does not cover, so it leaves the constructor.
	 */
	public Room(JSONObject finalResult) {
		super();
		isPressed = false;
		try {
			this.setId(Integer.parseInt(finalResult.getString("id")));
			this.setAnte(Float.parseFloat(finalResult.getString("ante")));
			this.setBuyinMax(Integer.parseInt(finalResult.getString("buyinMax")));
			this.setBuyinMin(Integer.parseInt(finalResult.getString("buyinMin")));
			this.setCurrency(finalResult.getString("currency"));
			this.setIsPlaying(Integer.parseInt(finalResult.getString("isPlaying")));
			this.setLimit(Integer.parseInt(finalResult.getString("limit")));
			this.setName(finalResult.getString("name"));
			this.setPlayers(Integer.parseInt(finalResult.getString("players")));
			this.setSeats(Integer.parseInt(finalResult.getString("seats")));
			this.setStakeMin(Float.parseFloat(finalResult.getString("stakeMin")));
			this.setStakeMax(Float.parseFloat(finalResult.getString("stakeMax")));
			this.setType(Integer.parseInt(finalResult.getString("type")));
			Log.i("room", "added " + name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates only the keys present, so a partial object such as {"players":"5"} changes just the
	 * player count and keeps every other field.
	 */
	public void refreshParaments(JSONObject finalResult) {
		try {
			if (finalResult.has("id"))
				this.setId(Integer.parseInt(finalResult.getString("id")));
			if (finalResult.has("ante"))
				this.setAnte(Float.parseFloat(finalResult.getString("ante")));
			if (finalResult.has("buyinMax"))
				this.setBuyinMax(Integer.parseInt(finalResult.getString("buyinMax")));
			if (finalResult.has("buyinMin"))
				this.setBuyinMin(Integer.parseInt(finalResult.getString("buyinMin")));
			if (finalResult.has("currency"))
				this.setCurrency(finalResult.getString("currency"));
			if (finalResult.has("isPlaying"))
				this.setIsPlaying(Integer.parseInt(finalResult.getString("isPlaying")));
			if (finalResult.has("limit"))
				this.setLimit(Integer.parseInt(finalResult.getString("limit")));
			if (finalResult.has("name"))
				this.setName(finalResult.getString("name"));
			if (finalResult.has("players"))
				this.setPlayers(Integer.parseInt(finalResult.getString("players")));
			if (finalResult.has("seats"))
				this.setSeats(Integer.parseInt(finalResult.getString("seats")));
			if (finalResult.has("stakeMin"))
				this.setStakeMin(Float.parseFloat(finalResult.getString("stakeMin")));
			if (finalResult.has("stakeMax"))
				this.setStakeMax(Float.parseFloat(finalResult.getString("stakeMax")));
			if (finalResult.has("type"))
				this.setType(Integer.parseInt(finalResult.getString("type")));
			Log.i("room", "added " + name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public float getAnte() {
		return ante;
	}

	public void setAnte(float ante) {
		this.ante = ante;
	}

	public int getBuyinMax() {
		return buyinMax;
	}

	public void setBuyinMax(int buyingMax) {
		this.buyinMax = buyingMax;
	}

	public int getBuyinMin() {
		return buyinMin;
	}

	public void setBuyinMin(int buyingMin) {
		this.buyinMin = buyingMin;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public int getIsPlaying() {
		return isPlaying;
	}

	public void setIsPlaying(int isPlaying) {
		this.isPlaying = isPlaying;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPlayers() {
		return players;
	}

	public void setPlayers(int players) {
		this.players = players;
	}

	public int getSeats() {
		return seats;
	}

	public void setSeats(int seats) {
		this.seats = seats;
	}

	public float getStakeMax() {
		return stakeMax;
	}

	public void setStakeMax(float stakeMax) {
		this.stakeMax = stakeMax;
	}

	public float getStakeMin() {
		return stakeMin;
	}

	public void setStakeMin(float stakeMin) {
		this.stakeMin = stakeMin;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public float paint(Graphics g, float x0, float y_room, float clipX, float clipY, float clipW, float clipH) {
		if (imgBGS == null) {
			imgBGS = ImageManager.createImage(MainCanvas.res, new int[] { R.drawable.bg_item_normal_480_320, R.drawable.bg_item_normal,R.drawable.bg_item_normal });
		}
		if (imgBGL == null) {
			imgBGL = ImageManager.createImage(MainCanvas.res, new int[] { R.drawable.bg_item_selected_480_320, R.drawable.bg_item_selected,R.drawable.bg_item_selected });
		}

		ImageManager imgPaint;
		if (isPressed) {
			imgPaint = imgBGL;
		} else {
			imgPaint = imgBGS;
		}
		// Half the chosen background's height in scaled units, used to place the text within the
		// row.
		float bgH = imgPaint.getHeight() * CONST.DP_RATE / 2;

		// The clip holds for every later draw call in this method, so all text and buttons stay
		// inside the given area.
		g.setClip(clipX, clipY, clipW, clipH);

		if (btSmallPanel == null)
			btSmallPanel = new AGButton(gameMIDlet.density, imgBGS);
		if (btLargePanel == null)
			btLargePanel = new AGButton(gameMIDlet.density, imgBGL);
		if (isPressed) {
			btLargePanel.paint(g, x0, y_room, new RectF(clipX,clipY, clipX+clipW, clipY+clipH));
		} else {
			btSmallPanel.paint(g, x0, y_room, new RectF(clipX,clipY, clipX+clipW, clipY+clipH));
		}

		int paraSize = 20;
		// Vertical text offset is half of bgH minus half the scaled text size plus 4; with bgH 100
		// and DP_RATE 1, offsetY is 50 - 10 + 4 = 44.
		float offsetY = bgH / 2.0f - (float)paraSize*CONST.DP_RATE / 2f + 2f*2f;
		
		int textY = (int) (y_room + offsetY);
		// 最大
		float textX = x0 + 18 * CONST.DP_RATE;
		Utils.paintParagraphCharArrayType(g, ("" + this.buyinMax)
				.toCharArray(), paraSize, 0, 2048, textX, textY,
				0, (int) clipX, (int) clipY, (int) clipW, (int) clipH,
				0xffffff, true, false, 0);

		// 盲注
		if (gameMIDlet.instance().screenSize == gameMIDlet.SCREEN_SIZE_480_320) 
			textX += 88;
		else
			textX += 191 * CONST.DP_RATE;
		
		// Stakes are cast to int before joining, so 2.5 and 5.0 show as 2/5.
		Utils.paintParagraphCharArrayType(g,
				(((int) this.stakeMin) + "/" + (int) this.stakeMax)
						.toCharArray(), paraSize, 0, 2048, textX, textY, 0,
				(int) clipX, (int) clipY, (int) clipW, (int) clipH, 0xffffff,
				true, false, 0);

		// 座位
		if (gameMIDlet.instance().screenSize == gameMIDlet.SCREEN_SIZE_480_320) 
			textX += 93;
		else
			textX += 191 * CONST.DP_RATE;
		
		Utils.paintParagraphCharArrayType(g, ("" + this.seats).toCharArray(),
				paraSize, 0, 2048, textX, textY, 0, (int) clipX,
				(int) clipY, (int) clipW, (int) clipH, 0xffffff, true, false, 0);

		if (gameMIDlet.instance().screenSize == gameMIDlet.SCREEN_SIZE_480_320) 
			textX += 88;
		else
			textX += 158 * CONST.DP_RATE;
		
		// 玩家
		Utils.paintParagraphCharArrayType(g, ("" + this.players).toCharArray(),
				paraSize, 0, 2048, textX, textY, 0, (int) clipX,
				(int) clipY, (int) clipW, (int) clipH, 0xffffff, true, false, 0);

		// Built on the first paint only; until then the touch handlers skip the join button.
		if (btJoin == null) {
			// 加入
			ImageManager imgBtBack = ImageManager.createImage(MainCanvas.res, new int[] {
					R.drawable.bt_item_use_480_320,
					R.drawable.bt_item_use,R.drawable.bt_item_use });
			btJoin = new AGButton(gameMIDlet.density, imgBtBack);
			btJoin.setText("加入>", 20, 0xffffff);
		}
		float offsetJoinY = 5;
		// The join button sits 120 * DP_RATE right of the players column, pulled 44 pixels left on
		// the 480x800 size.
		float joinX = textX + 120 * CONST.DP_RATE;
		if (gameMIDlet.instance().screenSize == gameMIDlet.SCREEN_SIZE_480_800) 
			joinX -= 44;
		btJoin.paint(g, joinX, y_room+offsetJoinY, new RectF(clipX,clipY, clipX+clipW, clipY+clipH));

		// Returns half the raw image height, without the DP_RATE factor applied to bgH.
		return imgPaint.getHeight() / 2;

	}

	/**
	 * Only the join button sees presses here; row selection goes through onSingleTapUp instead.
	 */
	public boolean onTouchEventDown(MotionEvent event) {
		if (btJoin != null) {
			btJoin.onTouchEventDown(event);
		}
		return true;
	}

	public boolean onTouchEventUp(MotionEvent event) {
		if (btJoin != null) {
			btJoin.onTouchEventUp(event);
			if (btJoin.isPressedUp()) {

				// 验证成功后 进入一个房间
				if (User.instance().getGold() >= getBuyinMax()) {
					StateHall.instance().currentDetailedRoom = this;
					// Sends the open request with this room's id as a string and the game session
					// id; isConnecting and STATE_JOIN_ROOM_OPEN are set after the call.
					AGNetwork.instance().gameOpen(StateHall.instance(),
							"" + id, User.instance().getSessionIDGame());
					StateHall.instance().isConnecting = true;
					StateHall.instance().stateJoinRoom = StateHall.STATE_JOIN_ROOM_OPEN;
				}else{
					StateHall.instance().isGoldLack = true;
				}
			}

		}
		return true;
	}

	public boolean onSingleTapUp(MotionEvent event) {
		// btSmallPanel is created in paint, so this needs at least one paint first. A row that is
		// already selected ignores taps.
		if (!isPressed) {
			btSmallPanel.onTouchEventUp(event);
			if (btSmallPanel.isPressedUp()) {
				isPressed = true;
				// 取消对大房间的引用
				if (StateHall.instance().currentDetailedRoom != null)
					StateHall.instance().currentDetailedRoom.isPressed = false;
				StateHall.instance().currentDetailedRoom = this;
			}
		}
		return true;
	}

	/**
	 * Buttons are set to null so the next paint rebuilds them; the images take
	 * ImageManager.clear's result and are rebuilt only if that result is null.
	 */
	public void clearImage() {
		if (imgBGL != null) {
			imgBGL = ImageManager.clear(imgBGL);
		}
		if (imgBGS != null) {
			imgBGS = ImageManager.clear(imgBGS);
		}

		if (btJoin != null) {
			btJoin.clear();
			btJoin = null;
		}
		if (btLargePanel != null) {
			btLargePanel.clear();
			btLargePanel = null;
		}
		if (btSmallPanel != null) {
			btSmallPanel.clear();
			btSmallPanel = null;
		}
		
	}
	
}
