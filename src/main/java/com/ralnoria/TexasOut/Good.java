/*
 * Holds one exchangeable item read from a JSON object and draws it as a row of a scrolling list
 * with its name, gold and honor prices and an exchange button. The list calls paint with the row's
 * position and the visible area, and forwards touch events here. A tap released on the button
 * stores this item as StateStore's selected good and switches the state to STATE_ASK. Images load
 * on first paint; the background and icons are static and shared by all items, while each item has
 * its own button.
 */
package com.ralnoria.TexasOut;

import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import com.ralnoria.android.util.AGButton;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.Utils;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Good {
	private int id;
	private String name;
	public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getGold() {
        return gold;
    }

    public void setGold(float gold) {
        this.gold = gold;
    }

    public float getHonor() {
        return honor;
    }

    public void setHonor(float honor) {
        this.honor = honor;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    private float gold;
	private float honor;
    private String type;
    private String intro;
	private String img;

	/**
	 * Every field is read as a string; id, gold and honor go through Integer.parseInt, so a
	 * non-integer string throws NumberFormatException out of the constructor, while a
	 * JSONException is only printed and leaves the fields after it unset.
	 */
	public Good(JSONObject jsonObject) {
		try {
			setId(Integer.parseInt(jsonObject.getString("goods_id")));
			setName(jsonObject.getString("name"));
			setGold(Integer.parseInt(jsonObject.getString("gold")));
			setHonor(Integer.parseInt(jsonObject.getString("honor")));
			setType(jsonObject.getString("type"));
			setIntro(jsonObject.getString("intro"));
			setImg(jsonObject.getString("img"));
			Log.i("good", "added "+name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by all items and created on first paint.
	 */
	private static ImageManager imgBGS;
	private static ImageManager imgIconGold;
	private static ImageManager imgIconHonor;
	/**
	 * Per item and created on first paint; the touch handlers do nothing until then.
	 */
	private AGButton btGet;

	/**
	 * @param g
	 *            Graphics
	 * @param x
	 *            在整个列表画布中的显示x
	 * @param y
	 *            在整个列表画布中的显示y
	 * @param cx
	 *            可见区的偏移x
	 * @param cy
	 *            可见区的偏移y
	 * @param cw
	 *            可见区的宽度
	 * @param ch
	 *            可见区的高度
	 * @return float 一条记录占据的高度
	 */
	public float paint(Graphics g, float x, float y, float cx, float cy, float cw, float ch) {
		float itemTotal_height;
		if (imgBGS == null) {
			imgBGS = ImageManager
					.createImage(MainCanvas.res, new int[] {
							R.drawable.bg_item_normal_480_320,
							R.drawable.bg_item_normal,
							R.drawable.bg_item_normal });
		}
		// A row's height is half the background image height; the same value bounds the row's clip
		// and is returned so the caller can advance to the next row.
		itemTotal_height = imgBGS.getHeight() / 2;
		// Sets the visible area as the clip, then calls clipRect with this row's rectangle, whose
		// width is the visible width cw.
		g.setClip(cx, cy, cw, ch);

		g.clipRect((int) x, (int) y, (int) cw, imgBGS.getHeight() / 2);

		imgBGS.paint(g, (int) x, (int) y, 0);

		// 记录名字
		int txtSize = 20;
		float txtX = x + 34 * CONST.DP_RATE;
		float txtY = y + 4;
		Utils.paintParagraphCharArrayType(g, name.toCharArray(), txtSize, 0,
				2048, txtX, (int) txtY, 0, (int) cx, (int) cy,
				(int) cw, (int) ch, 0xffffff, true, false, 0);

		txtY = y + 54 * CONST.DP_RATE;
		if (imgIconGold == null) {
			imgIconGold = ImageManager.createImage(MainCanvas.res, new int[] {
					R.drawable.icon_gold_480_320, R.drawable.icon_gold,
					R.drawable.icon_gold });
		}
		g.drawImage(imgIconGold, txtX, txtY + 3);

		txtSize = 12;
		txtX += 14 * CONST.DP_RATE;

		// Prices are stored as float but shown truncated to integers.
		String txt = "金豆" + (int) gold;
		Utils.paintParagraphCharArrayType(g, txt.toCharArray(), txtSize, 0,
				2048, txtX, (int) txtY, 0, (int) cx, (int) cy,
				(int) cw, (int) ch, 0xffffff00, true, false, 0);

		if (imgIconHonor == null) {
			imgIconHonor = ImageManager.createImage(MainCanvas.res, new int[] {
					R.drawable.icon_honor_480_320, R.drawable.icon_honor,
					R.drawable.icon_honor });
		}
		txtX = x + 188 * CONST.DP_RATE;
		g.drawImage(imgIconHonor, txtX, txtY + 3);

		txtX += 14 * CONST.DP_RATE;

		txt = "荣誉" + (int) honor;
		Utils.paintParagraphCharArrayType(g, txt.toCharArray(), txtSize, 0,
				2048, txtX, (int) txtY, 0, (int) cx, (int) cy,
				(int) cw, (int) ch, 0xffffff00, true, false, 0);

		// bt按钮
		{
			// The button's x depends on the screen size; on 480x320 screens the smaller base
			// offset puts it further left.
			float btX = (678 - CONST.CANVAS_WIDTH_OFFSET) * CONST.DP_RATE + x;
			if (gameMIDlet.instance().screenSize == gameMIDlet.SCREEN_SIZE_480_320) {
				btX = (594 - CONST.CANVAS_WIDTH_OFFSET) * CONST.DP_RATE + x;
			}
			if (btGet == null) {
				btGet = new AGButton(
						gameMIDlet.density,
						ImageManager
								.createImage(
										MainCanvas.res,
										new int[] {
												R.drawable.bt_item_use_480_320,
												R.drawable.bt_item_use,
												R.drawable.bt_item_use }));
				btGet.setText("兑换", 20, -1);
			}
			// Centers the button vertically on the row by subtracting a quarter of the button
			// image height from the row's middle, and passes the visible area as a rectangle.
			btGet.paint(g, btX,
					y + itemTotal_height / 2 - btGet.getImg().getHeight() / 4,
					new RectF(cx, cy, cx + cw, cy + ch));
		}

		return itemTotal_height;
	}

	/**
	 * Returns true whether or not the button exists, so the caller treats each event as handled.
	 */
	public boolean onTouchEventDown(MotionEvent event) {
		// 按钮按下效果
		if (btGet != null) {
			btGet.onTouchEventDown(event);
		}
		return true;
	}

	public boolean onTouchEventUp(MotionEvent event) {
		if (btGet != null) {
			btGet.onTouchEventUp(event);
		}
		return true;
	}

	/**
	 * Passes the release to the button and, only if it reports a press released on it, selects
	 * this item in StateStore and switches to STATE_ASK.
	 */
	public boolean onSingleTapUp(MotionEvent event) {
		if (btGet != null) {
			btGet.onTouchEventUp(event);
			if (btGet.isPressedUp()) {
				StateStore.instance().currentSelectGood = this;
				StateStore.instance().state = StateStore.STATE_ASK;
			}
		}
		return true;
	}

}
