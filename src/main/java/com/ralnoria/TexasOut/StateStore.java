/*
 * Runs the honor store screen: it requests the goods list when entered, draws a scrollable list of
 * goods under a single tab, and walks a modal exchange flow from asking for confirmation to a
 * success or failure dialog. A drag is handled over three calls: touch-down events add up the
 * finger movement in fingerOffsetY, tick applies it to itemListStartY and clamps it, and paint
 * measures itemListLength, which the next tick uses for clamping. The state field picks which
 * dialog paint draws and which buttons receive touches. Network replies arrive through callBack,
 * which fills the goods list or moves an exchange request to STATE_SUCCESS or STATE_FAIL.
 */
package com.ralnoria.TexasOut;

import android.graphics.Rect;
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

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class StateStore extends AGState implements AGNetworkDelegate{

	/**
	 * Creates the single shared screen object on first use, so its fields and buttons keep their
	 * values between visits.
	 */
	public static StateStore instance() {
		if(instance == null) {
			instance = new StateStore();
		}
		return instance;
	}

	private static StateStore instance = null;


	@Override
	public void clear() {
		// Frees only the success symbol; the buttons stay alive because the same instance is
		// reused.
		if(imgSuccess != null)
			imgSuccess = ImageManager.clear(imgSuccess);
	}

	/**
	 * Sends the goods request first, so its reply may arrive while the rest of the setup runs;
	 * goods stays null and nothing is listed until callBack fills it.
	 */
	@Override
	public void init(Map<Object, Object> paras) {
		//get goods list
		AGNetwork.instance().getGoodsList(this, "5");

		currCategory = 0;
		itemListStartY = ITEM_LIST_RECT.top * CONST.DP_RATE;
		bt_back = new AGButton(gameMIDlet.density, ImageManager.createImage(MainCanvas.res, R.drawable.bt_back));

		// The dialog buttons are built once per instance and reused on later visits, while bt_back
		// above is rebuilt on every init.
		if(btAskConfirm == null) {
			btAskConfirm = new AGButton(gameMIDlet.density, ImageManager.createImage(MainCanvas.res, R.drawable.bt_item_use));
			btAskConfirm.setText("确定", 20, 0xffffffff);
		}

		if(btAskCancel == null) {
			btAskCancel = new AGButton(gameMIDlet.density, ImageManager.createImage(MainCanvas.res, R.drawable.bt_item_use));
			btAskCancel.setText("取消", 20, 0xffffffff);
		}

		if(btSuccessOk == null) {
			btSuccessOk = new AGButton(gameMIDlet.density, ImageManager.createImage(MainCanvas.res, R.drawable.bt_item_use));
			btSuccessOk.setText("确定", 20, 0xffffffff);
		}

		if(btFailOk == null) {
			btFailOk = new AGButton(gameMIDlet.density, ImageManager.createImage(MainCanvas.res, R.drawable.bt_item_use));
			btFailOk.setText("确定", 20, 0xffffffff);
		}

		state = STATE_NORMAL;
	}

	@Override
	public void start() {
	}

	@Override
	public void tick() {
		// apply the finger drag and keep the item list inside its visible area
		itemListStartY += fingerOffsetY;
		// Pins the list to the top edge when it was dragged below it or when the whole list fits.
		// With DP_RATE 1 the visible height is 455 - 185 = 270, so a list 200 tall always stays at
		// 185.
		if(itemListStartY >= ITEM_LIST_RECT.top * CONST.DP_RATE || itemListLength <= (ITEM_LIST_RECT.bottom - ITEM_LIST_RECT.top) * CONST.DP_RATE){
			itemListStartY = ITEM_LIST_RECT.top * CONST.DP_RATE;
		}else{
			if(itemListLength > (ITEM_LIST_RECT.bottom - ITEM_LIST_RECT.top) * CONST.DP_RATE){
				// Stops the list from scrolling past its end. For a list 600 tall dragged to -200:
				// -200 + 600 = 400 is at most 455, so the start is set to 455 - 600 = -145.
				if(itemListStartY + itemListLength <= ITEM_LIST_RECT.bottom * CONST.DP_RATE){
					itemListStartY = ITEM_LIST_RECT.bottom * CONST.DP_RATE - itemListLength;
				}
			}
		}

		// Resets the pending drag so each movement is applied only once.
		fingerOffsetY = 0;
	}

	@Override
	public void paint(Graphics g) {
		//背景图
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		g.setColor(0xffffff);
		g.fillRect(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);

		g.drawImage(MainCanvas.instance().imgBGMain, 0, 0);

		//Menu基本信息显示
		StateMenu.instance().paintBasic(g);

		//Tab
		float titleY = TAB_POS[1] * CONST.DP_RATE;

		//btMore
		if(btMore == null) {
			btMore = new AGButton(gameMIDlet.density, ImageManager.createImage(MainCanvas.res, R.drawable.bt_wide));
			btMore.setText("更多商品", 22, 0xffffffff);
		}
		btMore.paint(g, TAB_POS[0] + 164 * CONST.DP_RATE, titleY);

		//textExchange
 		float textExchangeX = (562 - CONST.CANVAS_WIDTH_OFFSET) * CONST.DP_RATE;
 		if(gameMIDlet.instance().screenSize == gameMIDlet.SCREEN_SIZE_480_320){
			textExchangeX = (522 - CONST.CANVAS_WIDTH_OFFSET) * CONST.DP_RATE;
		}
 		float textExchangeY = 108 * CONST.DP_RATE;
 		Utils.paintParagraph(g, "荣誉商城", 28, textExchangeX, textExchangeY, 0xff00ccff);

 		//兑换页面---begin
 		boolean isPaintTabs = true;

 		if(btTabs == null){
			String[] tabsType = {"实时兑换"};
			if(tabsType != null){
				btTabs = new AGButton[tabsType.length];
				for(int i = 0; i < btTabs.length; i++){
					btTabs[i] = new AGButton(gameMIDlet.density, ImageManager.createImage(MainCanvas.res, new int[]{R.drawable.bt_item_480_320, R.drawable.bt_item, R.drawable.bt_item}));
					btTabs[i].setText(tabsType[i], 22, 0xffffff);
				}
				isPaintTabs = true;
			}else{
				isPaintTabs = false;
			}
		}

		if(isPaintTabs){
			float paintX;
			for(int i = 0; i < btTabs.length; i++){
				// Tabs are spaced 156 units apart starting at TAB_POS[0], with the sum scaled by
				// DP_RATE.
				paintX = (TAB_POS[0] + i * 156) * CONST.DP_RATE;
				btTabs[i].paint(g, paintX, titleY);
			}
			btTabs[currCategory].paintSelected(g);

			// Moves titleY down to the lower part of the tab row, which is where the cover image
			// and the list header are placed.
			titleY += btTabs[0].getImg().getHeight() / 2 - 4;
			g.setClip(0, 0, CONST.CANVAS_WIDTH - 9, CONST.CANVAS_HEIGHT);
			if(MainCanvas.instance().imgCoverUnderTabs != null) {
				g.drawImage(MainCanvas.instance().imgCoverUnderTabs, TAB_POS[0] * CONST.DP_RATE, titleY);
			}

			if(goods != null){
				//表头
				float tableY = titleY + 31 * CONST.DP_RATE;

				//---begin to paint the table content
				float startX = TAB_POS[0] * CONST.DP_RATE;
				float startY = itemListStartY;
				float width = CONST.CANVAS_WIDTH - 24 * CONST.DP_RATE;
				if(gameMIDlet.instance().screenSize == gameMIDlet.SCREEN_SIZE_480_320){
					width = 464;
				}

				Good tmpGood = null;
				for(int i = 0; i< goods.size(); i++){
					tmpGood = goods.elementAt(i);
					// Each Good draws itself and returns the height it used, which is added to
					// startY so the next good is drawn directly below it. The list rectangle is
					// passed along for clipping.
					startY += tmpGood.paint(g, startX, startY, TAB_POS[0] * CONST.DP_RATE, ITEM_LIST_RECT.top * CONST.DP_RATE, width, (ITEM_LIST_RECT.bottom - ITEM_LIST_RECT.top) * CONST.DP_RATE);
				}
				// Saves the total height drawn so tick can clamp the scroll on the next frame.
				itemListLength = startY - itemListStartY;
			}
		}

 		//兑换页面---end

		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		float paintX = CONST.CANVAS_WIDTH - 5 - bt_back.getImg().getWidth();
		float paintY = 5;
		bt_back.paint(g, paintX, paintY);


		switch(state){
			case STATE_ASK:
				g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
				// Dims the whole screen with a translucent black layer behind the dialog.
				g.setColor(0x99000000);
				g.fillRect(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
				int[] windowSize = MainCanvas.instance().paintWindow(g, "荣誉兑换", new AGButton[]{btAskConfirm, btAskCancel});
				String info = "请问您要将"+((int)currentSelectGood.getGold())+"金豆+"+((int)currentSelectGood.getHonor())+"荣誉兑换成"+currentSelectGood.getName()+"吗？点击确定后，您的金豆和荣誉将被扣除，请您按提示联系客服领取奖品。";
				int size = 20;
				// Starts the text 25dp inside the left edge of the centered window; the wrap width
				// below takes off 50dp, which leaves the same margin on each side.
				float x = CONST.CANVAS_WIDTH/2 - windowSize[0] * CONST.DP_RATE / 2.0f + 25 * CONST.DP_RATE;
				float y = CONST.CANVAS_HEIGHT/2 - 80 * CONST.DP_RATE;
				Utils.paintParagraphCharArrayType(g, info.toCharArray(), size,
						0, (int)(windowSize[0] * CONST.DP_RATE - 50 * CONST.DP_RATE),
						x, y, 0, 0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT,0xffffffff, true, false, 0);
				break;
			case STATE_SUCCESS:
				g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
				g.setColor(0x99000000);
				g.fillRect(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);

				windowSize = MainCanvas.instance().paintWindow(g, "提交成功", new AGButton[]{btSuccessOk});
				if(imgSuccess == null) {
					imgSuccess = ImageManager.createImage(MainCanvas.res, R.drawable.symbol_success);
				}
				g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
				g.drawImage(imgSuccess, CONST.CANVAS_WIDTH / 2 - imgSuccess.getWidth() / 2, CONST.CANVAS_HEIGHT / 2 - 100 * CONST.DP_RATE);


				size = 16;
				 info = "您提交的兑换请求已发送，请您拨打客服电话4001234567验证身份，以便获取卡密。";
				y = CONST.CANVAS_HEIGHT/2 + 20 * CONST.DP_RATE;
				x = CONST.CANVAS_WIDTH/2 - windowSize[0] * CONST.DP_RATE / 2.0f + 25 * CONST.DP_RATE;
				Utils.paintParagraphCharArrayType(g, info.toCharArray(), size,
						0, (int)(windowSize[0] * CONST.DP_RATE - 50 * CONST.DP_RATE),
						x, y, 0, 0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT,0xffffffff, true, false, 0);

				break;
			case STATE_FAIL:
				g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
				g.setColor(0x99000000);
				g.fillRect(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);

				MainCanvas.instance().paintWindow(g, "兑换失败", new AGButton[]{btFailOk});
				size = 20;
				 // Shows the shortfall as the good's price minus the user's balance, cut to whole
				 // numbers. Example: a price of 500 gold with 320 held shows 180.
				 info = "您还差"+((int)(currentSelectGood.getGold() - User.instance().getGold()))+"金豆+"+((int)(currentSelectGood.getHonor() - User.instance().getHonor()))+"荣誉";
				x = CONST.CANVAS_WIDTH/2 - g.getTextWidth(info.toCharArray(), size) / 2;
				y = CONST.CANVAS_HEIGHT/2 - 14 ;
				Utils.paintParagraph(g, info, size, x, y, 0xffffffff);

				info = "才能兑换"+currentSelectGood.getName();
				x = CONST.CANVAS_WIDTH/2 - g.getTextWidth(info.toCharArray(), size) / 2;
				// The second line sits one text line below the first, using size times TXT_RATE as
				// the line height.
				y = CONST.CANVAS_HEIGHT/2 - 14 + size * CONST.TXT_RATE;
				Utils.paintParagraph(g, info, size, x, y, 0xffffffff);
				break;
		}
	}


	public void pointerProc(int x, int y) {
	}


	@Override
	public boolean onKeyDownBack() {
		// Back leaves for the menu only in the normal state; while a dialog is open the key is
		// consumed and does nothing.
		switch(state){
		case STATE_NORMAL:
			MainCanvas.instance().nextState(StateMenu.instance(), null);
			break;
		}

		return true;
	}

	@Override
	public boolean onTouchEventDown(MotionEvent event) {
		switch(state){
		case STATE_NORMAL:
			onTouchEventDownNormal(event);
			break;
		case STATE_ASK:
			btAskConfirm.onTouchEventDown(event);
			btAskCancel.onTouchEventDown(event);
			break;
		case STATE_SUCCESS:
			btSuccessOk.onTouchEventDown(event);
			break;
		case STATE_FAIL:
			btFailOk.onTouchEventDown(event);
			break;
		}

		return super.onTouchEventDown(event);
	}

	private void onTouchEventDownNormal(MotionEvent event){
 		// A drag starts only when the first touch falls inside the list rectangle. The touch point
 		// is multiplied by density before the test, while the rectangle itself is not scaled.
 		// Later down events while the finger is held add their movement to fingerOffsetY.
 		if(!isFingerDown){
			if(AGMath.isPointInRect(event.getX() * gameMIDlet.density, event.getY() *gameMIDlet.density, ITEM_LIST_RECT.left, ITEM_LIST_RECT.top, ITEM_LIST_RECT.right - ITEM_LIST_RECT.left, ITEM_LIST_RECT.bottom - ITEM_LIST_RECT.top)){
				fingerStartY = event.getY();
				isFingerDown = true;
			}
		}else{
			fingerOffsetY += event.getY() - fingerStartY;
			fingerStartY = event.getY();
		}

		bt_back.onTouchEventDown(event);
		btMore.onTouchEventDown(event);

		int i;

		for(i = 0; i < btTabs.length; i++) {
			btTabs[i].onTouchEventDown(event);
		}

		if(goods != null) {
			for(i = 0; i< goods.size(); i++){
				goods.elementAt(i).onTouchEventDown(event);
			}
		}
 	}

	@Override
	public boolean onTouchEventUp(MotionEvent event) {
		switch(state){
			case STATE_NORMAL:
				onTouchEventUpNormal(event);
				break;
			case STATE_ASK:
				btAskConfirm.onTouchEventUp(event);
				btAskCancel.onTouchEventUp(event);
				// Cancel is checked first. Confirm sends the exchange request and leaves the
				// dialog open until callBack switches to success or failure.
				if(btAskCancel.isPressedUp()) {
					state = STATE_NORMAL;
				} else {
					if(btAskConfirm.isPressedUp()) {
						//exchange good
						AGNetwork.instance().getGoodsExchange(this, currentSelectGood.getId(), User.instance().getSessionIDWeb());
					}
				}
				break;
			case STATE_SUCCESS:
				btSuccessOk.onTouchEventUp(event);
				if(btSuccessOk.isPressedUp()) {
					state = STATE_NORMAL;
				}
				break;
			case STATE_FAIL:
				btFailOk.onTouchEventUp(event);
				if(btFailOk.isPressedUp()) {
					state = STATE_NORMAL;
				}
				break;
		}
		return super.onTouchEventUp(event);
	}

	private void onTouchEventUpNormal(MotionEvent event){
		// Ends the drag, so the next down event has to start inside the list again.
		isFingerDown = false;
		int i;

		//tab
		for(i = 0; i < btTabs.length; i++){
			btTabs[i].onTouchEventUp(event);
			if(btTabs[i].isPressedUp()){
				currCategory = i;
				// Choosing a tab scrolls the list back to its top.
				itemListStartY = ITEM_LIST_RECT.top * CONST.DP_RATE;
			}
		}

		if(goods != null) {
			for(i = 0; i< goods.size(); i++){
				goods.elementAt(i).onTouchEventUp(event);
			}
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		switch(state){
			case STATE_NORMAL:
				onSingleTapUpNormal(e);
				break;
		}
		return super.onSingleTapUp(e);
	}

	private void onSingleTapUpNormal(MotionEvent e){
		//to show good info
		if(goods != null) {
			for(int i = 0; i< goods.size(); i++){
				goods.elementAt(i).onSingleTapUp(e);
			}
		}


		//more goods
		btMore.onTouchEventUp(e);
		// The more-goods and back buttons react to a single tap rather than to a touch-up; the
		// more-goods button opens the store web page.
		if(btMore.isPressedUp()){
			gameMIDlet.instance().openWeb("http://www.store.example/goods/");
		}

		bt_back.onTouchEventUp(e);
		if(bt_back.isPressedUp()) {
			MainCanvas.instance().nextState(StateMenu.instance(), null);
		}
	}

	@Override
	public void callBack(int functionID, JSONObject jsonObject) {
		JSONArray jsonArray;
		int i;
		String op = "";
		try {
			op = jsonObject.getString("op");

			// A reply with op set to "0" or "false" counts as a failure. Only a failed exchange is
			// handled; a failed goods list leaves goods as it was.
			if(op.equals("0") || op.equals("false")) {
				//error happens

				switch(functionID) {
				case AGNetwork.FUNCTION_GET_GOODS_EXCHANGE:
					state = STATE_FAIL;
					break;
				}
			} else {
				//get info success
				switch(functionID) {
				case AGNetwork.FUNCTION_GOODS_LIST:
					jsonArray = jsonObject.getJSONArray("goods_list");
					// Replaces the whole list on each successful reply, building one Good from
					// each JSON entry in order.
					goods = new Vector<Good>();
					for(i = 0; i < jsonArray.length(); i++) {
						goods.add(new Good(jsonArray.getJSONObject(i)));
					}
					break;
				case AGNetwork.FUNCTION_GET_GOODS_EXCHANGE:
					state = STATE_SUCCESS;
					if(jsonObject.has("url")) {
						goodsURL = jsonObject.getString("url");
					}
					break;
				}
			}
		} catch (JSONException e) {
			// A malformed reply is only logged, and state is left unchanged.
			e.printStackTrace();
		}
	}

//***************attributes***************

	public float fingerStartY;
	/**
	 * Drag distance taken in since the last tick; tick adds it to itemListStartY and then sets it
	 * back to zero.
	 */
	public float fingerOffsetY;
	private boolean isFingerDown;

	public static final int STATE_NORMAL = 0;
	public static final int STATE_ASK = 1;
	public static final int STATE_SUCCESS = 2;
	public static final int STATE_FAIL = 3;

	/**
	 * One of the STATE_ constants; it selects which dialog is drawn and which buttons receive
	 * touches.
	 */
	public int state;

	//tab
	private int[] TAB_POS = {12, 102};
	private AGButton[] btTabs;
	/**
	 * Index into btTabs for the selected tab; it must stay below btTabs.length for paintSelected.
	 */
	private int currCategory;
	private AGButton bt_back;

	//button
	public AGButton btMore;
	private AGButton btAskConfirm;
	private AGButton btAskCancel;
	private AGButton btSuccessOk;
	private AGButton btFailOk;

	//attributes for itemlist
	private static final Rect ITEM_LIST_RECT = new Rect(0, 185, 854, 455);

	private Vector<Good> goods;

	/**
	 * The good offered in the ask and fail dialogs; it must be set before state becomes STATE_ASK
	 * or STATE_FAIL.
	 */
	public Good currentSelectGood;

	private String goodsURL;

	/**
	 * Top of the first good, in screen pixels; goes below ITEM_LIST_RECT.top as the list scrolls
	 * up.
	 */
	private float itemListStartY;
	/**
	 * Total height of the goods as measured by the last paint; it is zero until then.
	 */
	private float itemListLength;

	private ImageManager imgSuccess;
}
