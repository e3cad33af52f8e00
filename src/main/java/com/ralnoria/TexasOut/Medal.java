/*
 * Holds one medal's record, built from a JSON object whose fields all arrive as strings (numeric
 * ones parsed to int), and paints it as one list row: a background panel, the icon, the name, the
 * description and a status image picked by view_status. The icon is loaded lazily: the first paint
 * without it starts a background thread (run) that fetches it over the network and stores it in a
 * volatile field, and later paints draw it. The background and status images are static, so every
 * medal shares them once loaded. paint returns the row's height so a caller can stack rows.
 */
package com.ralnoria.TexasOut;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.util.Log;

import com.ralnoria.TexasOut.network.AGNetwork;
import com.ralnoria.android.util.AGButton;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.NetImage;
import com.ralnoria.android.util.Utils;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Medal implements Runnable{
	private int id; 
	private String name; 
	private String pic_url; 
	private String description; 
	private int min_value; 
	private int max_value; 
	private int view_status; 
	private int sort_id;
	/**
	 * Set before the fetch thread starts and cleared when it ends, so paint starts no second fetch
	 * while one is running; if the fetch leaves imgIcon null, a later paint tries again.
	 */
	private volatile boolean isGetingImgIconFromNet;
	private volatile ImageManager imgIcon;
	/**
	 * Loaded once on first paint and shared by all medals; indexed by view_status, so view_status
	 * must be 0 to 3.
	 */
	private static ImageManager[] imgStatus;
	private AGButton btPanel;
	private static ImageManager imgBGS;
	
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
	public String getPic_url() {
		return pic_url;
	}
	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}


	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getMin_value() {
		return min_value;
	}
	public void setMin_value(int min_value) {
		this.min_value = min_value;
	}
	public int getMax_value() {
		return max_value;
	}
	public void setMax_value(int max_value) {
		this.max_value = max_value;
	}
	public int getView_status() {
		return view_status;
	}
	public void setView_status(int view_status) {
		this.view_status = view_status;
	}
	public int getSort_id() {
		return sort_id;
	}
	public void setSort_id(int sort_id) {
		this.sort_id = sort_id;
	}
	
	/**
	 * A bad number or missing key is printed and thrown on, so no half-built medal is kept.
	 */
	public Medal(JSONObject obj) throws JSONException {
		// Every field is read with getString, so numeric values are parsed from their string form.
		try {
			setId(Integer.parseInt(obj.getString("id")));
			setName(obj.getString("medal_name"));
			setPic_url(obj.getString("pic_url"));
			setDescription(obj.getString("description"));
			setMin_value(Integer.parseInt(obj.getString("min_value")));
			setMax_value(Integer.parseInt(obj.getString("max_value")));
			setView_status(Integer.parseInt(obj.getString("view_status")));
			setSort_id(Integer.parseInt(obj.getString("sort_id")));
			Log.i("medal", "added " + name);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw e;
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public float paint(Graphics g, float x, float y, float clipX, float clipY, float clipWidth, float clipHeight) {
		if (imgBGS == null) {
			imgBGS = ImageManager.createImage(MainCanvas.res, new int[]{R.drawable.bg_item_normal_480_320, R.drawable.bg_item_normal, R.drawable.bg_item_normal});
		}
		// Half the background image height is the row height; text and status image are centred on
		// it, e.g. height 100 and font 20 put the name at y + 50 - 10 = y + 40.
		float height = imgBGS.getHeight() / 2;
		
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		if (btPanel == null) {
			btPanel = new AGButton(gameMIDlet.density, imgBGS);
		}
		btPanel.paint(g, x, y, new RectF(clipX, clipY, clipX + clipWidth, clipY + clipHeight));
		
		float p_x = x + 18 * CONST.DP_RATE;
		float p_y = y + 2 * CONST.DP_RATE;
		float p_w = 64 * CONST.DP_RATE;
		float p_h = 64 * CONST.DP_RATE;
		// Without an icon the slot stays empty this frame and the fetch is started; the icon shows
		// on a later repaint.
		if (imgIcon == null) {
		    if (!isGetingImgIconFromNet) getImgIconFromNet();
		} else {
		    // The whole bitmap is scaled into a 64 by 64 dp box.
		    g.canvas.drawBitmap(imgIcon.getBitmap(), 
					new Rect(0, 0, imgIcon.getWidth(), imgIcon.getHeight()), 
					new RectF(p_x, p_y, p_x + p_w, p_y + p_h), g.paint);
		}
		float font_size = 20;
		float text_x = x + 92 * CONST.DP_RATE;
		p_y = y + height / 2 - font_size / 2;
		Utils.paintParagraphCharArrayType(g, name.toCharArray(), (int)font_size, 0, 
				1024 * 2, text_x, (int)(p_y - 0), 0, 
				(int)clipX, (int)clipY, (int)clipWidth, (int)clipHeight, 0xff9a9a9a, 
				true,  false, 0);
		text_x = x + 348 * CONST.DP_RATE;
		// Smaller screens pull the description column left, from 348 to 288 dp.
		if (gameMIDlet.instance().screenSize == gameMIDlet.SCREEN_SIZE_480_320) {
			text_x = x + 288 * CONST.DP_RATE;
		}
		font_size = 14;
		p_y = y + height / 2 - font_size / 2;
		Utils.paintParagraphCharArrayType(g, description.toCharArray(), (int)font_size, 0, 
				1024 * 2, text_x, (int)(p_y - 0), 0, 
				(int)clipX, (int)clipY, (int)clipWidth, (int)clipHeight, 0xff9a9a9a, 
				true,  false, 0); 
		if (imgStatus == null) { 
			imgStatus = new ImageManager[4]; 
			for (int i = 0; i < imgStatus.length; i++) {
				imgStatus[i] = ImageManager.createImage(MainCanvas.res, MainCanvas.instance().context, "medal_status_" + i);
			}
		}
		// Centres the status image on a fixed column (760, or 670 on 480x320, less
		// CANVAS_WIDTH_OFFSET, in dp) by subtracting half its width.
		p_x = (760 - CONST.CANVAS_WIDTH_OFFSET) * CONST.DP_RATE + x - (imgStatus[view_status].getWidth() / 2);
		if (gameMIDlet.instance().screenSize == gameMIDlet.SCREEN_SIZE_480_320) {
			p_x = (670 - CONST.CANVAS_WIDTH_OFFSET) * CONST.DP_RATE + x - (imgStatus[view_status].getWidth() / 2);
		}
		p_y = y + height / 2 - imgStatus[view_status].getHeight() / 2;
		g.drawImage(imgStatus[view_status], p_x, p_y);
		return imgBGS.getHeight() / 2;
	}
	private void getImgIconFromNet() {
	    // An empty URL starts no thread and sets no flag, so each paint calls here again and
	    // returns at once.
	    if (!pic_url.equals("")) {
    	    isGetingImgIconFromNet = true;
    	    Thread getImg = new Thread(this);
    	    getImg.start();
	    }
	}
    public void run() {
	    // Gives this new thread its own Looper; Looper.prepare may be called only once per thread,
	    // which holds since each fetch runs on a fresh thread.
	    Looper.prepare();
	    Log.w("Medal", "geting icon");
	    imgIcon = NetImage.getImage(AGNetwork.serverUrl("http://game-server.example:26" + pic_url), MainCanvas.instance().context);
	    // Cleared only after imgIcon is assigned, so paint never sees the flag off while a fetch
	    // it started is still running.
	    isGetingImgIconFromNet = false;
	    Log.w("Medal", "icon got!");
    }
}
