/*
 * Runs the main menu screen of a card game as a single shared state. The screen shows the player's
 * avatar, name and balances, a rolling ring of menu entries, and slide-in panels for settings,
 * news and free gold. init builds the buttons and starts a chain of network requests whose replies
 * arrive in callBack; touches wait until isConnecting clears. tick eases each panel toward a
 * position chosen by the state field, applies drag and fling motion to the menu, and snaps it
 * back. paint then draws every layer at those positions, and the touch handlers switch on state.
 */
package com.ralnoria.TexasOut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.ralnoria.TexasOut.network.AGNetwork;
import com.ralnoria.TexasOut.network.AGNetworkDelegate;
import com.ralnoria.TexasOut.network.AGNetworkProc;
import com.ralnoria.TexasOut.network.RefreshNetwork;
import com.ralnoria.android.engine.AGState;
import com.ralnoria.android.util.AGButton;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Implements the network delegate so request replies reach callBack, and Runnable so the
 * keep-alive poll can run this object on its own thread.
 */
public class StateMenu extends AGState implements AGNetworkDelegate ,Runnable{

	/**
	 * Created lazily by instance() and reused for every later call.
	 */
	private static StateMenu instance;
	/**
	 * Values of the state field, which paint, tick and every input handler branch on. Only NORMAL
	 * lets the menu roll; each other value shows a panel whose back button returns to NORMAL.
	 */
	private static final int STATE_NORMAL=0;
	private static final int STATE_GET_GOLD=1;
	private static final int STATE_GET_GOLD_SUCCESS=2;
	private static final int STATE_GET_GOLD_FAIL=3;
	public static final int STATE_SETTING=4;
	public static final int STATE_NEWS=5;
	
	/**
	 * Indices into buttonMenus. onTouchEventUp compares currentMenu with them, and init loads the
	 * image "menu_" plus the index for each one.
	 */
	private static final int MENU_START=0;
	private static final int MENU_FREE_GOLD=1;
	private static final int MENU_DIAMOND=2;
	private static final int MENU_EXCHANGE_GOLD=3;
	private static final int MENU_ITEMS=4;
	private static final int MENU_HONOR=5;
	private static final int MENU_SHOP=6;
	private static final int MENU_SETTING=7;
	/**
	 * Sizes buttonMenus, so init builds RollButtons for indices 0 to 7.
	 */
	private static int MENU_SUM=8;
	
	/**
	 * Positions in design units {x, y}; paintBasic multiplies each by CONST.DP_RATE before
	 * drawing.
	 */
	private static final int[] POS_NICK_NAME=new int[]{104,20};
	private static final int[] POS_GOLD=new int[]{168,60};
	private static final int[] POS_DIAMOND=new int[]{410,22};
	private static final int[] POS_HONOR=new int[]{410,60};
	
	private static final String txtHelp="德克萨斯扑克全称为Texas Hold’em poker，中文简称为德州扑克。是一种玩家对玩家的公共牌类游戏。"
			+"一张台面上少则2人，多则可以容纳22人，而一般是由2到10人参加。"
			+"德州扑克一共有52张扑克牌，没有王牌。每个玩家分两张牌作为“底牌”，五张由荷官陆续朝上发出的公共牌。"
			+"在牌局开始的时候，每个玩家都会发得两张面朝下的底牌。在经过所有的押注圈以后，若仍不能分出胜负，游戏则会进入“摊牌”阶段，也就是让所剩的玩家亮出各自的底牌以较高下，持大牌者获胜。";
	private AGButton btGetGold;
	private AGButton btBindPhone;
	private AGButton btMoreGold;
	
	private ImageManager imgAvatar;
	private ImageManager imgAvatarDefault;
	private boolean isUserInfoGot;
	private boolean isUserAccountGot;
	public int state;
	private Vector<RollButton> vectorButtonMenus;
	public RollButton[] buttonMenus;
	/**
	 * Menu roll speed in pixels per second. onFling sets it, clamped to ±500, and tick decays it
	 * by menuRollVV per second.
	 */
	private float menuRollV;
	private boolean isFingerDown;
	/**
	 * Density-scaled y of the first touch-down of a gesture; onTouchEventUp uses it to tell a tap
	 * from a drag.
	 */
	public float fingerStartY;
	/**
	 * Last sampled touch y, so each touch-down only adds the movement since the previous sample.
	 */
	public float fingerStepStartY;
	/**
	 * Drag distance not yet applied; procOnScroll adds it to menuStartY and resets it to zero.
	 */
	public float fingerStepOffsetY;
	/**
	 * Resting top y of the selected entry, half of 480 design units; init sets it.
	 */
	public float STANDARD_SELECT_MENU_Y;
	public int currentMenu;
	/**
	 * Height returned when the current entry was last painted. procOnScroll uses 3/5 of it as the
	 * switch threshold, so it is 0 until the first paint.
	 */
	private float currentMenuHeight;
	/**
	 * Top y at which the current entry is drawn; drag, fling and snapping all move it.
	 */
	private float menuStartY;
	/**
	 * True only when the touch-down landed on the current entry, so a release on an entry the
	 * finger did not start on fires nothing.
	 */
	private boolean isCurrentMenuDown=false;
	/**
	 * Wall-clock time of the previous tick, so roll distance depends on elapsed time and not on
	 * frame rate.
	 */
	private long tickTime;
	/**
	 * Deceleration of menuRollV, in pixels per second per second.
	 */
	private float menuRollVV=300;
	public int helpTextOffsetY;
	private static final int HELP_TEXT_OFFSET_Y_DEFAULT=66;
	/**
	 * Top-news reply, read by paintNews through the keys "0", "1" and so on.
	 */
	private JSONObject jsonActivities;
	/**
	 * Server text from a failed claim's gold_info, shown by paintGetGoldFail.
	 */
	private String txtGoldFail;
	/**
	 * True while the startup request chain runs. Touch and fling handling are skipped and a
	 * connecting notice is painted over everything.
	 */
	private boolean isConnecting;
	/**
	 * Top y of the settings panel; -CANVAS_HEIGHT is fully above the screen and 0 is fully shown.
	 * newsY and freeGoldY below work the same way.
	 */
	public int settingWinY;
	private int newsY;
	private int freeGoldY;
	private AGButton bt_setting_sound;
	private AGButton bt_setting_vibrate;
	private AGButton bt_setting_watch_after_fold;
	private AGButton bt_setting_bet_with_gold;
	private AGButton bt_setting_bet_with_bar;
	private AGButton bt_setting_auto_buyin;
	private AGButton bt_setting_web;
	private AGButton bt_setting_gm;
	private AGButton bt_setting_rule;
	private AGButton bt_setting_logout;
	/**
	 * One minute, in milliseconds, between keep-alive account polls.
	 */
	private static final long TIME_KEEP_WEB_CONNECT_INTERVAL=1000*60;
	public static StateMenu instance() {
		if(instance==null) {
			instance=new StateMenu();
		}
		return instance;
	}

	@Override
	public void clear() {
		
	}

	@Override
	public void init(Map<Object, Object> paras) {
		// Rebuilt on every init, so the menu always has MENU_SUM fresh entries.
		buttonMenus=new RollButton[MENU_SUM];
		for(int i=0;i<buttonMenus.length;i++) {
			String buttonMenuName="menu_"+i;
			// On the small screen size the image name gains a suffix; index 3 loads
			// "menu_3_480_320".
			if(gameMIDlet.instance().screenSize==gameMIDlet.SCREEN_SIZE_480_320) {
				buttonMenuName+="_480_320";
			}
			// With the store hidden, the shop slot shows the website image, and onTouchEventUp
			// opens a web page instead of the store state.
			if(i==MENU_SHOP&&CONST.isHideStore) {
				buttonMenus[i]=new RollButton(i, ImageManager.createImage(R.drawable.menu_website), 
						CONST.DP_RATE*856, CONST.DP_RATE*480/2, 0);
			}
			else {
				buttonMenus[i]=new RollButton(i, ImageManager.createImage(MainCanvas.res,  
					MainCanvas.instance().context,buttonMenuName), CONST.DP_RATE*856, CONST.DP_RATE*480/2, 0);
			}
		}
		
		// Every panel starts one canvas height above the screen, out of view.
		settingWinY=-CONST.CANVAS_HEIGHT;
		helpTextOffsetY=HELP_TEXT_OFFSET_Y_DEFAULT;
		newsY=-CONST.CANVAS_HEIGHT;
		freeGoldY=-CONST.CANVAS_HEIGHT;
		STANDARD_SELECT_MENU_Y=CONST.DP_RATE*480/2;
		menuStartY=STANDARD_SELECT_MENU_Y;
		isUserInfoGot=false;
		isUserAccountGot=false;
		isFingerDown=false;
		menuRollV=0;
		// First request of the load chain. callBack goes on with the account and, on first login,
		// news requests; isConnecting is set right after so input waits for them.
		AGNetwork.instance().getUserInfo(this, User.instance().getSessionIDWeb());
		isConnecting=true;
		currentMenu=0;
		btGetGold=new AGButton(gameMIDlet.density, ImageManager.createImage(MainCanvas.res,  
				new int[]{R.drawable.bt_item_use_480_320,R.drawable.bt_item_use,R.drawable.bt_item_use}));
		btBindPhone=new AGButton(gameMIDlet.density, ImageManager.createImage(MainCanvas.res,  
				new int[]{R.drawable.bt_item_use_480_320,R.drawable.bt_item_use,R.drawable.bt_item_use}));
		btMoreGold=new AGButton(gameMIDlet.density, ImageManager.createImage(MainCanvas.res,  
				new int[]{R.drawable.bt_wide_480_320,R.drawable.bt_wide,R.drawable.bt_wide}));
		btGetGold.setText("点击领取", 16, Color.WHITE);
		btBindPhone.setText("绑定手机", 16,Color.WHITE);
		btMoreGold.setText("获取更多免费金豆", 13,Color.WHITE);
		
		// loadSettingRes only creates buttons that are still null, so repeated inits keep the
		// existing settings buttons.
		loadSettingRes();

		state=STATE_NORMAL;
	}
	

	/**
	 * Builds the settings buttons once. The press states set here are only defaults; initSetting
	 * overwrites the toggles from User each time the panel opens.
	 */
	private void loadSettingRes() {
		ImageManager img_bt_setting_s=ImageManager.createImage(MainCanvas.res,  
				new int[]{R.drawable.bt_setting_s_480_320, R.drawable.bt_setting_s,R.drawable.bt_setting_s});
		ImageManager img_bt_setting_l=ImageManager.createImage(MainCanvas.res,  
				new int[]{R.drawable.bt_setting_l_480_320, R.drawable.bt_setting_l,R.drawable.bt_setting_l});
		// Text size and offsets shared by every toggle button, so the labels line up.
		int txtSize=14;
		int txtOffsetX=22;
		int txtOffsetY=-2;
		if(bt_setting_sound==null) {
			bt_setting_sound=new AGButton(gameMIDlet.density, img_bt_setting_s);
			bt_setting_sound.setText("声音", txtSize, Color.WHITE, 0x00a0a0a0, txtOffsetX, txtOffsetY);
			bt_setting_sound.setType(AGButton.TYPE_NOT_UP_1);
			bt_setting_sound.setPressDown();
		}
		if(bt_setting_vibrate==null) {
			bt_setting_vibrate=new AGButton(gameMIDlet.density, img_bt_setting_s);
			bt_setting_vibrate.setText("震动", txtSize, Color.WHITE, 0x00A0A0A0, txtOffsetX, txtOffsetY);
			bt_setting_vibrate.setType(AGButton.TYPE_NOT_UP_1);
			bt_setting_vibrate.setPressDown();
		}
		if(bt_setting_watch_after_fold==null) {
			bt_setting_watch_after_fold=new AGButton(gameMIDlet.density, img_bt_setting_l);
			bt_setting_watch_after_fold.setText("弃牌后旁观", txtSize, Color.WHITE, 0x00A0A0A0, txtOffsetX, txtOffsetY);
			bt_setting_watch_after_fold.setType(AGButton.TYPE_NOT_UP_1);
			bt_setting_watch_after_fold.setPressDown();
		}
		if(bt_setting_bet_with_gold==null) {
			bt_setting_bet_with_gold=new AGButton(gameMIDlet.density, img_bt_setting_l);
			bt_setting_bet_with_gold.setText("用金豆下注", txtSize, Color.WHITE, 0x00A0A0A0, txtOffsetX, txtOffsetY);
			bt_setting_bet_with_gold.setType(AGButton.TYPE_NOT_UP_2);
		}
		if(bt_setting_bet_with_bar==null) {
			bt_setting_bet_with_bar=new AGButton(gameMIDlet.density, img_bt_setting_l);
			bt_setting_bet_with_bar.setText("用滚动条下注", txtSize, Color.WHITE, 0x00A0A0A0, txtOffsetX, txtOffsetY);
			bt_setting_bet_with_bar.setType(AGButton.TYPE_NOT_UP_2);
			bt_setting_bet_with_bar.setPressDown();
		}
		if(bt_setting_auto_buyin==null) {
			bt_setting_auto_buyin=new AGButton(gameMIDlet.density, img_bt_setting_l);
			bt_setting_auto_buyin.setText("自动买入", txtSize, Color.WHITE, 0x00A0A0A0, txtOffsetX, txtOffsetY);
			bt_setting_auto_buyin.setType(AGButton.TYPE_NOT_UP_1);
		}
		
		// The four action buttons share one image, which paintSetting also uses to space them
		// along a row.
		ImageManager img_bt=ImageManager.createImage(MainCanvas.res,  
				new int[]{R.drawable.bt_item_use_480_320,R.drawable.bt_item_use,R.drawable.bt_item_use});
		if(bt_setting_web==null) {
			bt_setting_web=new AGButton(gameMIDlet.density, img_bt);
			bt_setting_web.setText("访问官网", txtSize, Color.WHITE, 0, txtOffsetY);
		}
		if(bt_setting_gm==null) {
			bt_setting_gm=new AGButton(gameMIDlet.density, img_bt);
			bt_setting_gm.setText("联系客服", txtSize, Color.WHITE, 0, txtOffsetY);
		}
		if(bt_setting_rule==null) {
			bt_setting_rule=new AGButton(gameMIDlet.density, img_bt);
			bt_setting_rule.setText("德州扑克规则", txtSize-2, Color.WHITE, 0, txtOffsetY);
		}
		if(bt_setting_logout==null) {
			bt_setting_logout=new AGButton(gameMIDlet.density, img_bt);
			bt_setting_logout.setText("登出", txtSize, Color.WHITE, 0, txtOffsetY);
		}
	}


	/**
	 * Opens the settings panel: setting the state makes tick slide it in, and each toggle is
	 * synced from saved User values. The gold and bar buttons are always left in opposite states.
	 */
	public void initSetting() {
		state=STATE_SETTING;
		if(User.instance().isSound) {
			bt_setting_sound.setPressDown();
		}
		else {
			bt_setting_sound.setPressNormal();
		}
		if(User.instance().isViberate) {
			bt_setting_vibrate.setPressDown();
		}
		else {
			bt_setting_vibrate.setPressNormal();
		}
		if(User.instance().isWatchAfterFold) {
			bt_setting_watch_after_fold.setPressDown();
		}
		else {
			bt_setting_watch_after_fold.setPressNormal();
		}
		if(User.instance().betTool==User.BET_TOOL_WITH_GOLD) {
			bt_setting_bet_with_gold.setPressDown();
			bt_setting_bet_with_bar.setPressNormal();
		}
		else {
			bt_setting_bet_with_gold.setPressNormal();
			bt_setting_bet_with_bar.setPressDown();
		}
		if(User.instance().isAutoRebuy) {
			bt_setting_auto_buyin.setPressDown();
		}
		else {
			bt_setting_auto_buyin.setPressNormal();
		}
	}
	
	/**
	 * Painted every frame at settingY, including while hidden above the screen. Toggles sit in two
	 * columns 300 dp apart with rows 86 dp apart, and the four action buttons follow side by side.
	 */
	public void paintSetting(Graphics g,int settingY) {
		
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		if(MainCanvas.instance().imgBGWindow2!=null&&MainCanvas.instance().imgBGWindow2.getBitmap()!=null)
			g.drawImage(MainCanvas.instance().imgBGWindow2, CONST.CANVAS_WIDTH/2-MainCanvas.instance().imgBGWindow2.getWidth()/2, settingY);
		
		// With settingY 0 and DP_RATE 1, the toggle rows sit at y 34, 120, 206 and 292 and the
		// action row at 366.
		float btY=settingY+34*CONST.DP_RATE;
		float btX=CONST.CANVAS_WIDTH/2-CONST.DP_RATE*300;
		bt_setting_sound.paint(g, btX, btY);
		bt_setting_vibrate.paint(g, btX+CONST.DP_RATE*300, btY);
		
		btY+=CONST.DP_RATE*86;
		bt_setting_watch_after_fold.paint(g, btX, btY);
		
		btY+=CONST.DP_RATE*86;
		bt_setting_bet_with_gold.paint(g, btX, btY);	
		bt_setting_bet_with_bar.paint(g, btX+CONST.DP_RATE*300, btY);	
		
		btY+=CONST.DP_RATE*86;
		bt_setting_auto_buyin.paint(g, btX, btY);

		btY+=CONST.DP_RATE*74;
		bt_setting_web.paint(g, btX, btY);
		// Each action button starts where the previous image ends, so the row's width follows the
		// image width.
		btX+=bt_setting_web.getImg().getWidth();
		bt_setting_gm.paint(g, btX, btY);
		btX+=bt_setting_gm.getImg().getWidth();
		bt_setting_rule.paint(g, btX, btY);
		btX+=bt_setting_rule.getImg().getWidth();
		bt_setting_logout.paint(g, btX, btY);
		
		// The back button is only drawn while the panel is the active mode, not during its
		// slide-out.
		if(state==STATE_SETTING) {
			MainCanvas.instance().btBack.paint(g, CONST.CANVAS_WIDTH/2+265*CONST.DP_RATE, settingY+8);
		}
	}
	
	/**
	 * Loads the drawable "head_<id>". On any failure imgAvatar is left null, and paintBasic then
	 * draws the default head.
	 */
	public void setImgAvatar(int avatarID) {
		try {
			imgAvatar=ImageManager.createImage(MainCanvas.res, MainCanvas.instance().context,"head_"+avatarID);
		}
		catch (Exception e) {
			imgAvatar=null;
			e.printStackTrace();
			Log.e("avatar", "missed:"+avatarID);
		}
	}
	/**
	 * Draws the header: avatar once user info has arrived, then the nickname, then the gold,
	 * diamond and honor counts once the account has arrived.
	 */
	public void paintBasic(Graphics g) {
		if(isUserInfoGot) {
			if(imgAvatarDefault==null) {
				imgAvatarDefault=ImageManager.createImage(MainCanvas.res, R.drawable.head_0);
			}
			// A missing avatar id is stored as "0", which gives the parse below a number.
			if(User.instance().getAvatar()==null) {
				User.instance().setAvatar("0");
			}
			int avatarID=Integer.parseInt(User.instance().getAvatar());
			if(imgAvatar==null) {

				// Only ids 15 to 54 load a custom head. Any other id leaves imgAvatar null, the
				// drawBitmap call below then throws, and its catch draws the default.
				if(avatarID>=15&&avatarID<=54) {
					setImgAvatar(avatarID);
				}
 
			}
			g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
			try {
				// Scales the avatar into a 62 dp square from (18, 18) to (80, 80), whatever the
				// source image size.
				g.canvas.drawBitmap(imgAvatar.getBitmap(), new Rect(0, 0, imgAvatar.getWidth(), imgAvatar.getHeight()), new RectF(18*CONST.DP_RATE, 
						18*CONST.DP_RATE, 80*CONST.DP_RATE, 80*CONST.DP_RATE), g.paint);
			}
			catch (Exception e) {
				// no usable avatar image: fall back to the default head
				if(imgAvatarDefault!=null) {
					g.canvas.drawBitmap(imgAvatarDefault.getBitmap(), new Rect(0, 0, imgAvatarDefault.getWidth(), imgAvatarDefault.getHeight()), new RectF(18*CONST.DP_RATE, 
							18*CONST.DP_RATE, 80*CONST.DP_RATE, 80*CONST.DP_RATE), g.paint);
				}
			}
			
		}
		if(isUserInfoGot) {
			if(User.instance().getNickName()!=null) {				
				String nickName=User.instance().getNickName();
				Utils.paintParagraph(g, nickName, 16, POS_NICK_NAME[0]*CONST.DP_RATE, POS_NICK_NAME[1]*CONST.DP_RATE, 0xFFFFFF);
			}
		}
		
		if(isUserAccountGot) {
			// The int cast drops fractions, so a gold value of 1234.9 shows as "1234".
			String goldText=((int)User.instance().getGold())+"";
			float goldX=POS_GOLD[0];
			// Design units times DP_RATE; with DP_RATE 1.5 the gold text is drawn at (252, 90).
			float goldDrawX=goldX*CONST.DP_RATE;
			float goldY=POS_GOLD[1];
			Utils.paintParagraph(g, goldText, 10, goldDrawX, goldY*CONST.DP_RATE, 0xFFFFFF);
			String diamondText=(int)(User.instance().getDiamond())+"";
			float diamondX=POS_DIAMOND[0];
			float diamondDrawX=diamondX*CONST.DP_RATE;
			float diamondY=POS_DIAMOND[1];
			Utils.paintParagraph(g, diamondText, 10, diamondDrawX, diamondY*CONST.DP_RATE, 0xFFFFFF);
			String honorText=(int)(User.instance().getHonor())+"";
			float honorX=POS_HONOR[0];
			float honorDrawX=honorX*CONST.DP_RATE;
			float honorY=POS_HONOR[1];
			Utils.paintParagraph(g, honorText, 10, honorDrawX, honorY*CONST.DP_RATE, 0xFFFFFF);
		}
		
		
	}
	/**
	 * Layers, back to front: white fill and background, header, menu ring, back button, footer
	 * text and version, the three sliding panels, the claim result overlay, and last the
	 * connecting notice.
	 */
	@Override
	public void paint(Graphics g) {
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		if(MainCanvas.instance().imgBGMain!=null)
			g.drawImage(MainCanvas.instance().imgBGMain, 0, 0);
		paintBasic(g);
		
		if(buttonMenus!=null) {
			// The current entry is painted first because its returned height sets where its
			// neighbours start.
			if(buttonMenus[currentMenu]!=null)
				currentMenuHeight=buttonMenus[currentMenu].paint(g, CONST.CANVAS_WIDTH, menuStartY);
			
			// the menu is a ring: paint the neighbours below and above the current entry
			float menuYDown=menuStartY+currentMenuHeight;
			float menuYUp=menuStartY-currentMenuHeight;
			// With 8 entries i runs 1 to 4, giving four entries below and four above. For
			// currentMenu 6 the loop paints 7, 0, 1, 2 below and 5, 4, 3, 2 above, so the opposite
			// entry appears on both sides.
			for(int i=1;i<(buttonMenus.length/2+1);i++) {
				int iDown=currentMenu+i;
				if(iDown>=buttonMenus.length)
					iDown-=buttonMenus.length;
				// Each paint returns the height drawn, which moves the next entry's y along.
				menuYDown+=buttonMenus[iDown].paint(g, CONST.CANVAS_WIDTH, menuYDown);
				int iUp=currentMenu-i;
				if(iUp<0)
					iUp+=buttonMenus.length;
				menuYUp-=buttonMenus[iUp].paint(g, CONST.CANVAS_WIDTH, menuYUp);

			}
		}
		
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		if(MainCanvas.instance().btBack!=null&&MainCanvas.instance().btBack.getImg()!=null) {
			
			// Right-aligned 5 px from the edge. It is hidden while any panel mode is active, since
			// each panel paints its own back button.
			int xBt=CONST.CANVAS_WIDTH-5-MainCanvas.instance().btBack.getImg().getWidth();
			if(state!=STATE_SETTING&&state!=STATE_GET_GOLD&&state!=STATE_GET_GOLD_SUCCESS&&
					state!=STATE_GET_GOLD_FAIL&&state!=STATE_NEWS) {
				MainCanvas.instance().btBack.paint(g, xBt, 5);
			}
			xBt-=MainCanvas.instance().btBack.getImg().getWidth()+5;
		}
		
		String txt[]={"使用电脑访问 ", "play.example", " 体验游戏网页版"};
		int color[]={0x01b5ff, 0xFF0096, 0x01b5ff};
		int fontSize[]={14,14,14};
		// The first footer line sits one font size plus 10 dp above the second, which ends 18 dp
		// above the bottom edge.
		Utils.paintParagraphs(g, txt, fontSize, CONST.DP_RATE*12, CONST.CANVAS_HEIGHT-18*CONST.DP_RATE-fontSize[0]*2-10*CONST.DP_RATE, color);
		String txtNext="手机用户用同一账户登陆 无需下载 点击即玩";
		Utils.paintParagraph(g, txtNext, fontSize[0], CONST.DP_RATE*12, CONST.CANVAS_HEIGHT-18*CONST.DP_RATE-fontSize[0], color[0]);
		if(gameMIDlet.instance().txtVersion!=null){
			String txtVersion="Ver."+gameMIDlet.instance().txtVersion;
			int txtSize=14;
			// The text width is measured so the version ends 18 dp from the right edge.
			Utils.paintParagraph(g, txtVersion, txtSize, CONST.CANVAS_WIDTH-18*CONST.DP_RATE-g.getTextWidth(txtVersion.toCharArray(), txtSize), CONST.CANVAS_HEIGHT-18*CONST.DP_RATE-txtSize, 0x01b5ff);
		}

		// Panels are drawn every frame; a hidden one sits at -CANVAS_HEIGHT and is off-screen.
		paintSetting(g, settingWinY);
		paintGetGold(g, CONST.CANVAS_WIDTH/2, freeGoldY);
		
		paintNews(g, newsY);
		
		// The result overlays are drawn at top 0 with no slide, over a dimmed screen.
		switch (state) {
		case STATE_GET_GOLD_SUCCESS:
			paintGetGoldSuccess(g, CONST.CANVAS_WIDTH/2, 0);
			break;
		case STATE_GET_GOLD_FAIL:
			paintGetGoldFail(g, CONST.CANVAS_WIDTH/2, 0);
			break;

		default:
			break;
		}
		
		if(isConnecting) {
			MainCanvas.instance().paintNotify(g, "正在连接...");
		}
		
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
	}
	
	/**
	 * Shows the first-login text wrapped to 600 dp, then a heading and one line per activity,
	 * formatted as "title  <createdate>".
	 */
	private void paintNews(Graphics g,float topY) {
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);

		if(MainCanvas.instance().imgBGWindow2!=null&&MainCanvas.instance().imgBGWindow2.getBitmap()!=null)
			g.drawImage(MainCanvas.instance().imgBGWindow2, CONST.CANVAS_WIDTH/2-MainCanvas.instance().imgBGWindow2.getWidth()/2, topY);
		
		float txtY=topY+60*CONST.DP_RATE;
		float txtX=CONST.CANVAS_WIDTH/2-300*CONST.DP_RATE;
		int fontSize=22;
		if(User.instance().txtFirstLogin!=null) {
			Utils.paintParagraphCharArrayType(
					g, User.instance().txtFirstLogin.toCharArray(), fontSize, 0, (int)(600*CONST.DP_RATE), txtX, txtY,
					0, 0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT, Color.WHITE, true, false, 0);
		}
		fontSize=16;
		txtY=topY+120*CONST.DP_RATE;
		Utils.paintParagraph(g, "[最新活动]", fontSize, txtX, txtY, Color.YELLOW);
		// Line step is the font size times density plus 3 px.
		txtY+=fontSize*gameMIDlet.density+3;
		StringBuffer txtNews;
		int p=0;
		txtNews =new StringBuffer();
		if(jsonActivities!=null) {
			try {
				// Stops at the first missing key or after key "7", so at most eight activities are
				// listed.
				while(jsonActivities.has(p+"")&&p<=7) {
					JSONObject jsonOneActivity=jsonActivities.getJSONObject(p+"");
					if(jsonOneActivity.has("title")) {
						
						txtNews=new StringBuffer(jsonOneActivity.getString("title"));
					}
					if(jsonOneActivity.has("createdate")) {
						txtNews.append("  <"+jsonOneActivity.getString("createdate")+">");
					}
					Utils.paintParagraph(g, txtNews.toString(), fontSize, txtX, txtY, Color.WHITE);
					txtY+=fontSize*gameMIDlet.density+3;
					p++;
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		if(state==STATE_NEWS) {
			MainCanvas.instance().btBack.paint(g, CONST.CANVAS_WIDTH/2+265*CONST.DP_RATE, topY+8);
		}
	}
	
	private void paintGetGoldSuccess(Graphics g,float centerX,float topY) {
		if(MainCanvas.instance().imgBGWindow2!=null&&MainCanvas.instance().imgBGWindow2.getBitmap()!=null) {
			float leftX=centerX-MainCanvas.instance().imgBGWindow2.getWidth()/2;
			
			g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
			// ARGB value: black at alpha 0x99, dimming the menu behind the result window.
			g.setColor(0x99000000);
			g.fillRect(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
			g.setColor(Color.WHITE);
			g.drawImage(MainCanvas.instance().imgBGWindow2, leftX, topY);
		}
		
		int fontSize=26;
		String txt="领取救济金豆";
		float txtLeftX=centerX-g.getTextWidth(txt.toCharArray(), fontSize)/2;
		Utils.paintParagraph(g, txt, fontSize, txtLeftX, topY+38*CONST.DP_RATE, MainCanvas.res.getColor(R.color.blue));
		
		
		fontSize=26;
		txt="成功领取！";
		txtLeftX=centerX-g.getTextWidth(txt.toCharArray(), fontSize)/2;
		Utils.paintParagraph(g, txt, fontSize, txtLeftX, topY+148*CONST.DP_RATE, MainCanvas.res.getColor(R.color.yellow));
		
		if(state==STATE_GET_GOLD_SUCCESS) 
			MainCanvas.instance().btBack.paint(g, CONST.CANVAS_WIDTH/2+265*CONST.DP_RATE, topY+8);

	}
	
	/**
	 * Same window as the success overlay, but the second line is txtGoldFail, which callBack sets
	 * together with the fail state.
	 */
	private void paintGetGoldFail(Graphics g,float centerX,float topY) {
		if(MainCanvas.instance().imgBGWindow2!=null&&MainCanvas.instance().imgBGWindow2.getBitmap()!=null) {
			float leftX=centerX-MainCanvas.instance().imgBGWindow2.getWidth()/2;
			
			g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
			g.setColor(0x99000000);
			g.fillRect(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
			g.setColor(Color.WHITE);
			g.drawImage(MainCanvas.instance().imgBGWindow2, leftX, topY);
		}
		
		int fontSize=26;
		String txt="领取救济金豆";
		float txtLeftX=centerX-g.getTextWidth(txt.toCharArray(), fontSize)/2;
		Utils.paintParagraph(g, txt, fontSize, txtLeftX, topY+38*CONST.DP_RATE, MainCanvas.res.getColor(R.color.blue));
		
		
		fontSize=20;
		txt=txtGoldFail;
		txtLeftX=centerX-g.getTextWidth(txt.toCharArray(), fontSize)/2;
		Utils.paintParagraph(g, txt, fontSize, txtLeftX, topY+148*CONST.DP_RATE, MainCanvas.res.getColor(R.color.yellow));
		if(state==STATE_GET_GOLD_FAIL)
			MainCanvas.instance().btBack.paint(g, CONST.CANVAS_WIDTH/2+265*CONST.DP_RATE, topY+8);

	}
	/**
	 * Free-gold panel: the claim button, today's count, the rules text and two link buttons.
	 * Unlike the result overlays it does not dim the screen.
	 */
	private void paintGetGold(Graphics g,float centerX,float topY) {
		if(MainCanvas.instance().imgBGWindow2!=null&&MainCanvas.instance().imgBGWindow2.getBitmap()!=null) {
			float leftX=centerX-MainCanvas.instance().imgBGWindow2.getWidth()/2;

			g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
			g.setColor(Color.WHITE);
			g.drawImage(MainCanvas.instance().imgBGWindow2, leftX, topY);
		}
		
		int fontSize=26;
		String txt="领取救济金豆";
		float txtLeftX=centerX-g.getTextWidth(txt.toCharArray(), fontSize)/2;
		Utils.paintParagraph(g, txt, fontSize, txtLeftX, topY+38*CONST.DP_RATE, MainCanvas.res.getColor(R.color.blue));
		
		btGetGold.paint(g, centerX-200*CONST.DP_RATE, topY+150*CONST.DP_RATE);

		// Shows claims made today over the day's allowance, for example "2/5".
		Utils.paintParagraph(g, User.instance().freeGoldGotToday+"/"+User.instance().getAllFreeGoldToday(), 
				fontSize, centerX+60*CONST.DP_RATE, topY+150*CONST.DP_RATE, MainCanvas.res.getColor(R.color.yellow));
		
		String txt1="当您的金豆数少于60的时候，按钮亮起。即可免费领取救济金豆，每天五次，一次60金豆。";
		fontSize=16;
		Utils.paintParagraphCharArrayType(g, txt1.toCharArray(), fontSize, 0, (int)(600*CONST.DP_RATE),
				centerX-300*CONST.DP_RATE, topY+306*CONST.DP_RATE, 0, 0, 0,
				CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT, MainCanvas.res.getColor(R.color.yellow), true, false, 0);
		btBindPhone.paint(g, centerX-228*CONST.DP_RATE, topY+372*CONST.DP_RATE);
		btMoreGold.paint(g, centerX+52*CONST.DP_RATE, topY+372*CONST.DP_RATE);
		if(state==STATE_GET_GOLD) 
		MainCanvas.instance().btBack.paint(g, centerX+260*CONST.DP_RATE, topY+20*CONST.DP_RATE);

	}
	/**
	 * All touches are ignored while connecting. In NORMAL the first down of a gesture presses the
	 * current entry and records the start y; if another down arrives before touch-up, only the y
	 * change since the last sample is queued for procOnScroll.
	 */
	@Override
	public boolean onTouchEventDown(MotionEvent event) {  
		if(!isConnecting) {
			switch (state) {
			case STATE_NORMAL:
	
				MainCanvas.instance().btBack.onTouchEventDown(event);
				if(isFingerDown==false) {
					buttonMenus[currentMenu].onTouchEventDown(event);
					if(buttonMenus[currentMenu].isPressedDown()) {
						isCurrentMenuDown=true;
					}

					fingerStartY=event.getY()*gameMIDlet.density;
					fingerStepStartY=event.getY()*gameMIDlet.density;
				}
				isFingerDown=true;
	
				fingerStepOffsetY+=event.getY()*gameMIDlet.density-fingerStepStartY;
				fingerStepStartY=event.getY()*gameMIDlet.density;
				// Touching the menu stops any fling in progress.
				menuRollV=0;
				
				break;
			case STATE_GET_GOLD:
				btGetGold.onTouchEventDown(event);
				btBindPhone.onTouchEventDown(event);
				btMoreGold.onTouchEventDown(event);
				MainCanvas.instance().btBack.onTouchEventDown(event);
				break;
			case STATE_GET_GOLD_FAIL:
				MainCanvas.instance().btBack.onTouchEventDown(event);
				break;
			case STATE_GET_GOLD_SUCCESS:
				MainCanvas.instance().btBack.onTouchEventDown(event);				
				break;
			case STATE_SETTING:
				onTouchEventDownSetting(event);
				break;
			case STATE_NEWS:
				MainCanvas.instance().btBack.onTouchEventDown(event);
				break;
			}
		}
		// The base class is always called, whatever the state.
		return super.onTouchEventDown(event);
	}
	
	/**
	 * Gold and bar act as a radio pair: whichever is pressed after its touch forces the other back
	 * to normal. Auto-buy-in is copied into User at once; the other toggles are only committed by
	 * the back button.
	 */
	public void onTouchEventDownSetting(MotionEvent event) {
		MainCanvas.instance().btBack.onTouchEventDown(event);
		
		bt_setting_sound.onTouchEventDown(event);
		bt_setting_vibrate.onTouchEventDown(event);
		bt_setting_watch_after_fold.onTouchEventDown(event);
		bt_setting_bet_with_gold.onTouchEventDown(event);
		if(bt_setting_bet_with_gold.isPressedDown()) {
			bt_setting_bet_with_bar.setPressNormal();
		}
		bt_setting_bet_with_bar.onTouchEventDown(event);
		if(bt_setting_bet_with_bar.isPressedDown()) {
			bt_setting_bet_with_gold.setPressNormal();
		} 
		
		bt_setting_auto_buyin.onTouchEventDown(event);
		User.instance().isAutoRebuy=bt_setting_auto_buyin.isPressedDown();
		
		bt_setting_web.onTouchEventDown(event);
		bt_setting_gm.onTouchEventDown(event);
		bt_setting_rule.onTouchEventDown(event);
		bt_setting_logout.onTouchEventDown(event);
		
	}
	/**
	 * In NORMAL, a release can exit the app through the back button or fire the current entry. An
	 * entry only fires if the same gesture pressed it down, and isFingerDown is cleared at the end
	 * so the next down starts a new gesture.
	 */
	@Override
	public boolean onTouchEventUp(MotionEvent event) {
		if(!isConnecting) {
			switch (state) {
			case STATE_NORMAL:
				MainCanvas.instance().btBack.onTouchEventUp(event);
				// The app exits only on a tap. With DP_RATE 1 and a down at y 300, a release at
				// 306 exits, but a release at 315 counts as a drag.
				if(MainCanvas.instance().btBack.isPressedUp()&&Math.abs(event.getY()*gameMIDlet.density-fingerStartY)<10*CONST.DP_RATE) {
					RefreshNetwork.instance().stop();
	
					gameMIDlet.instance().finish();
				}
				buttonMenus[currentMenu].onTouchEventUp(event);
				if(isCurrentMenuDown&&buttonMenus[currentMenu].isPressedUp()) {
					switch (currentMenu) {
					case MENU_START:
						isCurrentMenuDown=false;

						MainCanvas.instance().nextState(StateHall.instance(), null);
						
						break;
					case MENU_FREE_GOLD:
						isCurrentMenuDown=false;
						state=STATE_GET_GOLD;
						break;
					case MENU_DIAMOND:
						MainCanvas.instance().nextState(StateDiamond.instance(), null);
						break;
					case MENU_EXCHANGE_GOLD:
						isCurrentMenuDown=false;
						MainCanvas.instance().nextState(StateGold.instance(), null);
						break;
					case MENU_ITEMS:
						isCurrentMenuDown=false;

						MainCanvas.instance().nextState(StateItem.instance(), null);
						break;
					case MENU_HONOR:
						isCurrentMenuDown=false;
						MainCanvas.instance().nextState(StateMedal.instance(), null);
						break;
					case MENU_SHOP:
						isCurrentMenuDown=false;
						if(CONST.isHideStore) {
							gameMIDlet.instance().openWeb("http://www.play.example/");
						}
						else {
							MainCanvas.instance().nextState(StateStore.instance(), null);
						}
						break;
					case MENU_SETTING:
						// Syncs the toggles and sets STATE_SETTING, so tick starts sliding the
						// panel in.
						initSetting();
						break;
					}
				}
				isFingerDown=false;
				break;
	
			case STATE_GET_GOLD:
				btGetGold.onTouchEventUp(event);
				if(btGetGold.isPressedUp()) {
					
					
					
					// Claim request. callBack answers with FUNCTION_GET_ACTIVE_GOLD on success, or
					// with op 0 and a gold_info message on refusal.
					AGNetwork.instance().getActiveGold(this, User.instance().getSessionIDWeb());
				}
				btBindPhone.onTouchEventUp(event);
				if(btBindPhone.isPressedUp()) {
					gameMIDlet.instance().openWeb("http://www.play.example/account/?do=mobile");
				}
				btMoreGold.onTouchEventUp(event);
				if(btMoreGold.isPressedUp()) {
					gameMIDlet.instance().openWeb("http://www.play.example/earn/");
				}
				MainCanvas.instance().btBack.onTouchEventUp(event);
				if(MainCanvas.instance().btBack.isPressedUp()) {
					state=STATE_NORMAL;
					
				}
				
				break;
			case STATE_GET_GOLD_SUCCESS:
				MainCanvas.instance().btBack.onTouchEventUp(event);
				if(MainCanvas.instance().btBack.isPressedUp()) {
					state=STATE_NORMAL;
				}
				break;
			case STATE_GET_GOLD_FAIL:
				MainCanvas.instance().btBack.onTouchEventUp(event);
				if(MainCanvas.instance().btBack.isPressedUp()) {
					state=STATE_NORMAL;
				}
	
				break;
			case STATE_SETTING:
				onTouchEventUpSetting(event);
				break;
			case STATE_NEWS:
				MainCanvas.instance().btBack.onTouchEventUp(event);
				if(MainCanvas.instance().btBack.isPressedUp()) {
					User.instance().txtFirstLogin=null;
					state=STATE_NORMAL;
				}
				break;
			}
		}
		return super.onTouchEventUp(event);
	}
	
	/**
	 * The back button commits every toggle to User, saves it, and tells the game server the
	 * watch-after-fold choice if a battle is the current state. The back check runs before the
	 * toggles get their up event.
	 */
	public void onTouchEventUpSetting(MotionEvent event) {
		MainCanvas.instance().btBack.onTouchEventUp(event);
		if(MainCanvas.instance().btBack.isPressedUp()) {
			User.instance().isSound=bt_setting_sound.isPressedDown();
			User.instance().isViberate=bt_setting_vibrate.isPressedDown();
			User.instance().isWatchAfterFold=bt_setting_watch_after_fold.isPressedDown();
			// Bar is chosen whenever the gold button is not pressed down.
			User.instance().betTool=bt_setting_bet_with_gold.isPressedDown()?User.BET_TOOL_WITH_GOLD:User.BET_TOOL_WITH_BAR;
			User.instance().isAutoRebuy=bt_setting_auto_buyin.isPressedDown();
			User.instance().saveSystemData(MainCanvas.instance().context);
			if(MainCanvas.instance().currentState==StateBattle.instance()) {
				AGNetwork.instance().userSettings(StateBattle.instance(), true, "instaStay:"+User.instance().isWatchAfterFold, 
						User.instance().getSessionIDGame());
			}
			state=STATE_NORMAL;
		}
		bt_setting_sound.onTouchEventUp(event);
		bt_setting_vibrate.onTouchEventUp(event);
		bt_setting_watch_after_fold.onTouchEventUp(event);
		bt_setting_bet_with_gold.onTouchEventUp(event);
		bt_setting_bet_with_bar.onTouchEventUp(event);
		bt_setting_auto_buyin.onTouchEventUp(event);
		
		bt_setting_web.onTouchEventUp(event);
		if(bt_setting_web.isPressedUp()) {
			gameMIDlet.instance().openWeb("http://www.play.example");
		}
		bt_setting_gm.onTouchEventUp(event);
		if(bt_setting_gm.isPressedUp()) {
			gameMIDlet.instance().openWeb("http://www.play.example/help");
		}
		bt_setting_rule.onTouchEventUp(event);
		if(bt_setting_rule.isPressedUp()) {
			gameMIDlet.instance().openWeb("http://www.play.example/news/?do=view&id=52");
		}
		
		bt_setting_logout.onTouchEventUp(event);
		if(bt_setting_logout.isPressedUp()) {
			// Logout moves straight to the login state.
			MainCanvas.instance().nextState(StateLogin.instance(), null);
		}
	}
	
	/**
	 * Only NORMAL uses flings. The vertical velocity is scaled by density and clamped, so 1200 at
	 * density 1.5 gives 1800, which becomes 500. It returns true only when the fling was used.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if(!isConnecting) {
			switch (state) {
			case STATE_NORMAL:	
				menuRollV=gameMIDlet.density*velocityY;
				if(menuRollV>500) {
					menuRollV=500;
				}
				else if (menuRollV<-500) {
					menuRollV=-500;
				}		

				return true;
			}
		}
		return false;
    }
	
	/**
	 * Copies an asset to the given path in 1024-byte chunks. It returns true only after the whole
	 * copy and both closes succeed, and false on an IOException.
	 */
	private boolean retrieveApkFromAssets(Context context,String fileName,String path) {  
	    boolean bRet = false;  
	      
	    try {  
	      InputStream is = context.getAssets().open(fileName);  
	      
	      File file = new File(path);  
	      file.createNewFile();  
	      FileOutputStream fos = new FileOutputStream(file);  
	      byte[] temp = new byte[1024];  
	      int i = 0;  
	      // read returns -1 at end of stream; the loop also stops on a zero-length read.
	      while ((i = is.read(temp)) > 0) {  
	        fos.write(temp, 0, i);  
	      }  
	      
	      fos.close();  
	      is.close();
	      bRet = true;  
	    } catch (IOException e) {  
	      e.printStackTrace();   
	    }     
	    return bRet;  
	  }
	
	/**
	 * Applies the pending drag, then moves the selection one step once the menu is more than 3/5
	 * of an entry height from rest. With rest 240 and height 100 the threshold is 60, so
	 * menuStartY 305 selects the previous entry, and from index 0 that wraps to 7.
	 */
	private void procOnScroll() {
		if(buttonMenus!=null) {
			menuStartY+=fingerStepOffsetY;
			fingerStepOffsetY=0;
			boolean isChange=false;
			if(menuStartY>STANDARD_SELECT_MENU_Y+currentMenuHeight*3/5) {
				buttonMenus[currentMenu].state=AGButton.STATE_UP;
				isCurrentMenuDown=false;
				currentMenu--;
				isChange=true;
			}
			else if (menuStartY<STANDARD_SELECT_MENU_Y-currentMenuHeight*3/5) {
				buttonMenus[currentMenu].state=AGButton.STATE_UP;
				isCurrentMenuDown=false;
				currentMenu++;
				isChange=true;
			}
			if(currentMenu>=buttonMenus.length) {
				currentMenu=0;
			}
			else if(currentMenu<0) {
				currentMenu=buttonMenus.length-1;
			}
			
			if(isChange) {
				// Rebases menuStartY to the new current entry's top y from getTopY.
				menuStartY=buttonMenus[currentMenu].getTopY();
			}
		}
	}
	public void pointerProc(int pointerX, int pointerY) {

	}

	/**
	 * In NORMAL this stops the refresh service and exits; in settings it closes the panel; any
	 * other mode returns to NORMAL. It always returns true.
	 */
	@Override
	public boolean onKeyDownBack() {
		switch (state) {
		case STATE_NORMAL:
			RefreshNetwork.instance().stop();
			gameMIDlet.instance().finish();
			break;
		case STATE_SETTING:
			onKeyDownBackSetting();
			break;
		default:
			state=STATE_NORMAL;
			break;
		}
		
		return true;
	}

	/**
	 * Saves what User already holds. No button states are copied here; only auto-buy-in was
	 * written during touch-down.
	 */
	public void onKeyDownBackSetting() {
		User.instance().saveSystemData(MainCanvas.instance().context);
		state=STATE_NORMAL;
	}
	@Override
	public void start() {

	}
	
	/**
	 * Eases settingWinY toward 0 while settings is open and toward -CANVAS_HEIGHT otherwise, using
	 * Utils.aMoveTob with factor 4.
	 */
	public void tickSetting() {
		if(state==STATE_SETTING) {
			settingWinY=Utils.aMoveTob(settingWinY, 0, 4);
		}
		else {
			settingWinY=Utils.aMoveTob(settingWinY, -CONST.CANVAS_HEIGHT, 4);
		}
	}

	@Override
	public void tick() {
		tickSetting();
		if(state==STATE_NEWS) {
			newsY=Utils.aMoveTob(newsY, 0, 4);
		}
		else {
			newsY=Utils.aMoveTob(newsY, -CONST.CANVAS_HEIGHT, 4);
		}
		// The free-gold panel stays down in GET_GOLD and SUCCESS; in FAIL it slides up while the
		// fail overlay shows.
		if(state==STATE_GET_GOLD||state==STATE_GET_GOLD_SUCCESS) {
			freeGoldY=Utils.aMoveTob(freeGoldY, 0, 4);
		}
		else {
			freeGoldY=Utils.aMoveTob(freeGoldY, -CONST.CANVAS_HEIGHT, 4);
		}

		// Pending drag is applied before the fling step, so both act in the same frame.
		procOnScroll();
		
	
		if(buttonMenus!=null) {
			for(int i=0;i<buttonMenus.length;i++) {
				if(buttonMenus[i]!=null) {
					buttonMenus[i].tick();
				}
			}
		}
		// Elapsed time scales both the move and the decay. After 50 ms at speed 400 the menu moves
		// 20 px, and the speed drops by 15 to 385.
		long timePassed=System.currentTimeMillis()-tickTime;
		float menuRollDist=menuRollV*timePassed/1000;
		float menuRollVDist=menuRollVV*timePassed/1000;
		
		// move by the fling speed, then slow it down
		menuStartY+=menuRollDist;
		// Decay moves the speed toward zero and sets it to zero rather than let it change sign.
		if(menuRollV>=menuRollVDist) {
			menuRollV-=menuRollVDist;
		}
		else if (menuRollV<=-menuRollVDist) {
			menuRollV+=menuRollVDist;
		}
		else {
			menuRollV=0;
		}
		
		// once nearly stopped, snap the menu back to the standard position
		if(menuRollV<=50&&menuRollV>=-50&&
				isFingerDown==false&&buttonMenus[currentMenu]!=null&&buttonMenus[currentMenu].getTopY()!=STANDARD_SELECT_MENU_Y) {

			// Integer easing with factor 6; it only runs while the finger is up and the speed is
			// within ±50.
			menuStartY=Utils.aMoveTob((int)menuStartY, (int)STANDARD_SELECT_MENU_Y, 6);
		}
		
		tickTime=System.currentTimeMillis();
		
	}
	/**
	 * op 0 means failure. A reply with gold_info switches to the fail overlay; otherwise a warning
	 * activity shows err_msg. On success the functionID moves the chain along: info, then account,
	 * then on first login news sort and top news, which opens STATE_NEWS.
	 */
	@Override
	public void callBack(int functionID, JSONObject jsonObject) {
		try {
			int op=jsonObject.getInt("op");
			if(op==0) {
				if(jsonObject.has("gold_info")) {
					state=STATE_GET_GOLD_FAIL;
					txtGoldFail=jsonObject.getString("gold_info");
				}
				else {
					// a failed request ends the load chain: the menu takes touches again
					isConnecting=false;
					Intent i = new Intent(gameMIDlet.instance(), ActivityWarning.class); 
		        	Bundle bundle = new Bundle();  
		            bundle.putCharSequence("msg", jsonObject.getString("err_msg"));  
		            i.putExtras(bundle);
		        	gameMIDlet.instance().startActivity(i);
				}
			}
			else {
				switch (functionID) {
				
				case AGNetwork.FUNCTION_GET_INFO:
					isUserInfoGot=true;
					AGNetworkProc.instance().procUserInfo(jsonObject);
					AGNetwork.instance().getUserAccount(this, User.instance().getSessionIDWeb());
					break;
				case AGNetwork.FUNCTION_GET_ACCOUNT:
					isUserAccountGot=true;
					AGNetworkProc.instance().procAccount(jsonObject);
					if(User.instance().txtFirstLogin!=null) {
						AGNetwork.instance().getNewsSort(this, User.instance().getSessionIDWeb());
						
					}
					else {
						isConnecting=false;
					}
					break;
				case AGNetwork.FUNCTION_GET_ACTIVE_GOLD:
					// Counts the claim and records its day. These are java.util.Date getters, so
					// the year is counted from 1900 and the month from 0.
					User.instance().freeGoldGotToday++;
					User.instance().freeGoldYear=Calendar.getInstance().getTime().getYear();
					User.instance().freeGoldMonth=Calendar.getInstance().getTime().getMonth();
					User.instance().freeGoldDate=Calendar.getInstance().getTime().getDate();
					User.instance().saveSystemData(MainCanvas.instance().context);
					state=STATE_GET_GOLD_SUCCESS;
					// Re-fetches the account so the header shows the new gold.
					AGNetwork.instance().getUserAccount(this, User.instance().getSessionIDWeb());
					break;
					
				case AGNetwork.FUNCTION_GET_NEWS_SORT:
					// The values 2, 1 and 20 are passed through to the top-news request as they
					// are.
					AGNetwork.instance().getTopNews(this, 2, 1, 20, User.instance().getSessionIDWeb());
					break;
					
				case AGNetwork.FUNCTION_GET_TOP_NEWS:
					jsonActivities=jsonObject;
					isConnecting=false;
					if(User.instance().txtFirstLogin!=null) {
						state=STATE_NEWS;
					}
					break;
				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
	/**
	 * Null until keepWebConnect starts the poll thread.
	 */
	private Thread keepConnectThread;

	/** Starts the keep-alive poll once, when the web session begins. */
	public void keepWebConnect() {
		if (keepConnectThread == null) {
			keepConnectThread = new Thread(this);
			keepConnectThread.start();
		}
	}

	@Override
	public void run() {
		// keeps the web session alive by polling the account
		while(true) {
			// Sends no delegate, so this poll reply is not routed into callBack.
			AGNetwork.instance().getUserAccount(null, User.instance().getSessionIDWeb());
			
			Log.e("keepConnect", "keeping");
			
			try {
				// An interrupt is only printed and the loop goes on, so the poll keeps running as
				// long as the process does.
				Thread.sleep(TIME_KEEP_WEB_CONNECT_INTERVAL);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}
	}
}
