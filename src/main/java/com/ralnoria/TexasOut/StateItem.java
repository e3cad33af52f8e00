/*
 * A singleton screen state that lists the user's items under category tabs in a scrollable list
 * and runs three modal flows on a chosen item: use, give and sale. init asks the server for the
 * item list, and callBack stores the reply in User; paint builds the tabs once category names
 * exist and sums the list height that tick uses to clamp scrolling. Each flow moves from confirm
 * to connecting when OK is released, then to success or fail when callBack gets the reply. The
 * flows share btOK, btCancel, currentDetailedItem, succ_info and txtFail.
 */
package com.ralnoria.TexasOut;

import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ralnoria.TexasOut.network.AGNetwork;
import com.ralnoria.TexasOut.network.AGNetworkDelegate;
import com.ralnoria.TexasOut.network.AGNetworkProc;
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

public class StateItem extends AGState implements AGNetworkDelegate
{
	/**
	 * Created on the first call to instance() and returned by every later call.
	 */
	private static StateItem instance;
	public static StateItem instance()
	{
		if (instance == null)
			instance = new StateItem();
		return instance;
	}
	
	/**
	 * The value of state while the list is shown; STATE_ITEM_USE, STATE_ITEM_GIVE and
	 * STATE_ITEM_SALE (1, 2, 3) select a flow instead.
	 */
	private static final int STATE_NORMAL = 0;
	
	/**
	 * Picks which overlay paint draws and which handlers get touch events; each flow also keeps
	 * its own sub-state field.
	 */
	private int state;
	
	private AGButton btOK;
	private AGButton btCancel;
	
	/**
	 * The item the flows act on. Flow painting and OK handling dereference it, so it must be set
	 * before any initStateItem method is called.
	 */
	public Item currentDetailedItem;
	
	public void clear()
	{
	
	}
	
	/**
	 * btTabs is not reset here, so tabs built on an earlier visit are kept; all three flow
	 * sub-states return to confirm and the scroll returns to the top.
	 */
	public void init(Map<Object, Object> paras)
	{
		AGNetwork.instance().getUserProps(this, User.instance().getSessionIDWeb());
	
		state = STATE_NORMAL;
		
		stateItemUse = STATE_ITEM_USE_CONFIRM;
		stateItemGive = STATE_ITEM_GIVE_CONFIRM;
		stateItemSale = STATE_ITEM_SALE_CONFIRM;
		
		currCategory = 0;
		itemListStartY = ITEM_LIST_RECT.top * CONST.DP_RATE;
		
		// One OK and one Cancel button serve every flow, so a single press test covers whichever
		// flow is active.
		btOK = new  AGButton(gameMIDlet.density, ImageManager.createImage(MainCanvas.res, new int[]{R.drawable.bt_item_use_480_320, R.drawable.bt_item_use, R.drawable.bt_item_use}));
		btOK.setText("确定", 20, 0xffffffff);
		
		btCancel = new  AGButton(gameMIDlet.density, ImageManager.createImage(MainCanvas.res, new int[]{R.drawable.bt_item_use_480_320, R.drawable.bt_item_use, R.drawable.bt_item_use}));
		btCancel.setText("取消", 20, 0xffffffff);
	}

	public void start()
	{
	
	}

	public void tick()
	{
		// Applies the drag distance the touch handlers gathered since the last tick, then clamps
		// it. The top edge is always a limit, and a list no taller than the viewport stays pinned
		// there. The bottom limit applies only while the list is taller than the viewport. With
		// DP_RATE 1 the viewport is 455 - 185 = 270, so a list 400 long can start no higher than
		// 455 - 400 = 55.
		itemListStartY += fingerOffsetY;
		if (itemListStartY >= ITEM_LIST_RECT.top * CONST.DP_RATE || itemListLength <= (ITEM_LIST_RECT.bottom - ITEM_LIST_RECT.top) * CONST.DP_RATE)
		{
			itemListStartY = ITEM_LIST_RECT.top * CONST.DP_RATE;
		}
		else if (itemListLength > (ITEM_LIST_RECT.bottom - ITEM_LIST_RECT.top) * CONST.DP_RATE)
		{
			if (itemListStartY + itemListLength <= ITEM_LIST_RECT.bottom * CONST.DP_RATE)
				itemListStartY = ITEM_LIST_RECT.bottom * CONST.DP_RATE - itemListLength;
		}
		// Cleared so each drag distance moves the list only once.
		fingerOffsetY = 0;
	}

	/**
	 * Draws the background, the tabs and the item list, then the back button, then any flow
	 * overlay on top of the list. It also recomputes itemListLength on every frame.
	 */
	public void paint(Graphics g)
	{
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		g.setColor(0xffffff);
		g.fillRect(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		g.drawImage(MainCanvas.instance().imgBGMain, 0, 0);
		StateMenu.instance().paintBasic(g);
		
		float initY = TAB_POS[1] * CONST.DP_RATE;
		boolean isPaintTabs = false;
		// Tabs are built lazily: until User has category names, neither tabs nor list are drawn,
		// and a later frame builds them once the props reply arrives.
		if (btTabs == null)
		{
			String[] tmpCatNames = User.instance().getItemCategoryNames();
			if (tmpCatNames != null)
			{
				// One more button than there are names; index 0 is the tab that shows every
				// category, and tab i shows category i, taking name i - 1.
				btTabs = new AGButton[tmpCatNames.length + 1];
				for (int i = 0; i < btTabs.length; i ++)
				{
					btTabs[i] = new  AGButton(gameMIDlet.density, ImageManager.createImage(MainCanvas.res, new int[]{R.drawable.bt_item_480_320, R.drawable.bt_item, R.drawable.bt_item}));
					if (i == 0)
						btTabs[i].setText("所有", 24, 0xffffff);
					else
						btTabs[i].setText(tmpCatNames[i - 1], 24, 0xffffff);
				}
				isPaintTabs = true;
			}
		}
		else
			isPaintTabs = true;
			
		if (isPaintTabs)
		{
			int tabWidth = 156;
			if (gameMIDlet.instance().screenSize == gameMIDlet.SCREEN_SIZE_480_320) 
				tabWidth = 120;
				
			// Painted from last to first so lower-index tabs are drawn over their right-hand
			// neighbours, and the selected tab is then repainted above all of them.
			for (int i = btTabs.length - 1; i >= 0; i--)
			{
				btTabs[i].paint(g, (TAB_POS[0] + i * tabWidth) * CONST.DP_RATE, initY);
			}
			btTabs[currCategory].paintSelected(g);
			initY += btTabs[0].getImg().getHeight() / 2 - 4;
			
			g.setClip(0, 0, CONST.CANVAS_WIDTH - 9, CONST.CANVAS_HEIGHT);
			g.drawImage(MainCanvas.instance().imgCoverUnderTabs, TAB_POS[0] * CONST.DP_RATE, initY);
			
			initY += 31 * CONST.DP_RATE;
			
			// Each Item.paint returns how far the next item starts below it, so the sum gives the
			// list height. For example, three shown items each returning 120 give itemListLength
			// 360.
			float initYNew = itemListStartY;
			float itemWidth = CONST.CANVAS_WIDTH - 24 * CONST.DP_RATE;
			if (gameMIDlet.instance().screenSize == gameMIDlet.SCREEN_SIZE_480_320)
				itemWidth = 464f;
			Item tmpItem;
			for (int i = 0; i < User.instance().getItems().size(); i ++)
			{
				tmpItem = User.instance().getItems().elementAt(i);
				if (currCategory == 0 || currCategory == tmpItem.getCatergory())
					initYNew += tmpItem.paint(g, TAB_POS[0] * CONST.DP_RATE, initYNew, TAB_POS[0] * CONST.DP_RATE, ITEM_LIST_RECT.top * CONST.DP_RATE, itemWidth, (ITEM_LIST_RECT.bottom - ITEM_LIST_RECT.top) * CONST.DP_RATE);
			}
			itemListLength = initYNew - itemListStartY;
		}
		
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		int xBt = CONST.CANVAS_WIDTH - 5 - MainCanvas.instance().btBack.getImg().getWidth();
		MainCanvas.instance().btBack.paint(g, xBt, 5.0F);
		
		switch (state)
		{
			case STATE_ITEM_USE:
				paintItemUse(g);
				break;
				
			case STATE_ITEM_GIVE:
				paintItemGive(g);
				break;
				
			case STATE_ITEM_SALE:
				paintItemSale(g);
				break;
		}
	}
	
	/**
	 * Tab origin x and y in unscaled units; both are multiplied by DP_RATE where used.
	 */
	private int[] TAB_POS = new int[]{12, 102};
	
	/**
	 * Height of the shown items, set by paint and read by tick for the bottom clamp.
	 */
	private float itemListLength;
	
	/**
	 * The list viewport in unscaled units. Layout scales it by DP_RATE, while the touch test
	 * compares it with event coordinates multiplied by density.
	 */
	private static final Rect ITEM_LIST_RECT = new Rect(0, 185, 854, 455);
	
	/**
	 * Drag distance gathered by the touch handlers between ticks; fingerStartY is the y of the
	 * last touch event seen during the drag.
	 */
	public float fingerOffsetY;
	public float fingerStartY;
	/**
	 * True from a press inside the list viewport until the next release; while it is set, tabs
	 * ignore presses and items ignore releases.
	 */
	private boolean isFingerDown;
	
	/**
	 * Y where the first shown item is drawn; it equals the scaled viewport top when not scrolled
	 * and shrinks as the list is dragged up.
	 */
	private float itemListStartY;
	private int currCategory;
	
	private AGButton[] btTabs;
	
	/**
	 * Routes the press to the handler of the active state before passing it to AGState.
	 */
	public boolean onTouchEventDown(MotionEvent event)
	{
		switch (state)
		{
			case STATE_NORMAL:
				onTouchEventDownNormal(event);
				break;
			case STATE_ITEM_USE:
				onTouchEventDownItemUse(event);
				break;
			case STATE_ITEM_GIVE:
				onTouchEventDownItemGive(event);
				break;
			case STATE_ITEM_SALE:
				onTouchEventDownItemSale(event);
				break;
		}
		return super.onTouchEventDown(event);
	}
	
	/**
	 * In confirm both OK and Cancel take presses, in success or fail only OK does, and while
	 * connecting no button reacts.
	 */
	private void onTouchEventDownItemSale(MotionEvent event) 
	{
		switch (stateItemSale)
		{
			case STATE_ITEM_SALE_CONFIRM:
				btOK.onTouchEventDown(event);
				btCancel.onTouchEventDown(event);
				break;
				
			case STATE_ITEM_SALE_SUCCESS:
			case STATE_ITEM_SALE_FAIL:
				btOK.onTouchEventDown(event);
				break;
		}
	}

	private void onTouchEventDownItemGive(MotionEvent event) 
	{
		switch (stateItemGive)
		{
			case STATE_ITEM_GIVE_CONFIRM:
				btOK.onTouchEventDown(event);
				btCancel.onTouchEventDown(event);
				break;
				
			case STATE_ITEM_GIVE_SUCCESS:
			case STATE_ITEM_GIVE_FAIL:
				btOK.onTouchEventDown(event);
				break;
		}
	}

	private void onTouchEventDownItemUse(MotionEvent event) 
	{
		switch (stateItemUse)
		{
			case STATE_ITEM_USE_CONFIRM:
				btOK.onTouchEventDown(event);
				btCancel.onTouchEventDown(event);
				break;
				
			case STATE_ITEM_USE_SUCCESS:
			case STATE_ITEM_USE_FAIL:
				btOK.onTouchEventDown(event);
				break;
		}
	}

	/**
	 * Every item gets the press whatever its category, as does the back button; a press may then
	 * start a drag or reach the tabs.
	 */
	private void onTouchEventDownNormal(MotionEvent event) 
	{
		Vector<Item> tmpItems = User.instance().getItems();
		if (tmpItems != null)
		{
			for (int i = 0; i < tmpItems.size(); i ++)
				tmpItems.elementAt(i).onTouchEventDown(event);
		}
	
		MainCanvas.instance().btBack.onTouchEventDown(event);
		
		// The first press inside the viewport records the start of a drag; while a drag is active,
		// every further call counts as finger movement.
		if (!isFingerDown)
		{
			boolean bIn = AGMath.isPointInRect(event.getX() * gameMIDlet.density, event.getY() * gameMIDlet.density, ITEM_LIST_RECT.left, ITEM_LIST_RECT.top, ITEM_LIST_RECT.right - ITEM_LIST_RECT.left, ITEM_LIST_RECT.bottom - ITEM_LIST_RECT.top);
			if (bIn)
			{
				// a press on the detailed item's buttons doesn't start a scroll
				boolean isButtonDown = false;
				if (currentDetailedItem != null)
				{
					if (currentDetailedItem.btUse != null && currentDetailedItem.btGive != null && currentDetailedItem.btSale != null && (currentDetailedItem.btUse.isPressedDown() || currentDetailedItem.btGive.isPressedDown() || currentDetailedItem.btSale.isPressedDown()))
					{
						isButtonDown = true;
					}
				}
				if (!isButtonDown)
				{
					fingerStartY = event.getY();
					isFingerDown = true;
				}
			}
		}
		else
		{
			// Adds the movement since the previous event. For example, from y 300 to y 320 adds
			// 20, and tick then moves the list 20 down before clamping.
			fingerOffsetY += event.getY() - fingerStartY;
			fingerStartY = event.getY();
		}
		
		// Tested after the drag check, so a press that has just started a drag is not passed to
		// the tabs.
		if (!isFingerDown)
		{
			if (btTabs != null)
			{
				for (int i = 0; i < btTabs.length; i ++)
				{
					if (btTabs[i] != null)
						btTabs[i].onTouchEventDown(event);
				}
			}
		}
	}

	/**
	 * Routes the release by state the same way as onTouchEventDown, then passes it to AGState.
	 */
	public boolean onTouchEventUp(MotionEvent event)
	{
		switch (state)
		{
			case STATE_NORMAL:
				onTouchEventUpNormal(event);
				break;
			case STATE_ITEM_USE:
				onTouchEventUpItemUse(event);
				break;
			case STATE_ITEM_GIVE:
				onTouchEventUpItemGive(event);
				break;
			case STATE_ITEM_SALE:
				onTouchEventUpItemSale(event);
				break;
		}
		return super.onTouchEventUp(event);
	}
	

	/**
	 * OK sends a sale of one unit and waits in connecting; Cancel, or OK on a result, returns to
	 * the list with the sub-state back at confirm.
	 */
	public void onTouchEventUpItemSale(MotionEvent event) 
	{
		switch (stateItemSale)
		{
			case STATE_ITEM_SALE_CONFIRM:
				btOK.onTouchEventUp(event);
				btCancel.onTouchEventUp(event);
				if (btOK.isPressedUp())
				{
					AGNetwork.instance().getPropsSale(this, currentDetailedItem.getId(), 1, User.instance().getSessionIDWeb());
					stateItemSale = STATE_ITEM_SALE_CONNECTING;
				}
				else if (btCancel.isPressedUp())
				{
					state = STATE_NORMAL;
					stateItemSale = STATE_ITEM_SALE_CONFIRM;
				}
				break;
				
			case STATE_ITEM_SALE_SUCCESS:
			case STATE_ITEM_SALE_FAIL:
				btOK.onTouchEventUp(event);
				if (btOK.isPressedUp())
				{
					state = STATE_NORMAL;
					stateItemSale = STATE_ITEM_SALE_CONFIRM;
				}
				break;
		}
	}

	/**
	 * OK reads the target name and amount from the give frame's two text fields, sends the gift
	 * and hides the frame; Cancel hides it too and returns to the list.
	 */
	public void onTouchEventUpItemGive(MotionEvent event) 
	{
		switch (stateItemGive)
		{
			case STATE_ITEM_GIVE_CONFIRM:
				btOK.onTouchEventUp(event);
				btCancel.onTouchEventUp(event);
				if (btOK.isPressedUp())
				{
					EditText editName = (EditText)gameMIDlet.instance().findViewById(R.id.item_give_name);
					String targetName = editName.getText().toString();
					EditText editAmount = (EditText)gameMIDlet.instance().findViewById(R.id.item_give_amount);
					// An empty or non-numeric amount is sent as 0, for the server to refuse.
					int itemAmount = 0;
					try
					{
						itemAmount = Integer.parseInt(editAmount.getText().toString());
					}
					catch (NumberFormatException e)
					{
					}
					AGNetwork.instance().getPropsGift(this, currentDetailedItem.getId(), targetName, itemAmount, User.instance().getSessionIDWeb());
					
					stateItemGive = STATE_ITEM_GIVE_CONNECTING;
					gameMIDlet.instance().hideItemGiveFrame();
				}				
				else if (btCancel.isPressedUp())
				{
					state = STATE_NORMAL;
					stateItemGive = STATE_ITEM_GIVE_CONFIRM;
					gameMIDlet.instance().hideItemGiveFrame();
				}
				break;
				
			case STATE_ITEM_GIVE_SUCCESS:
			case STATE_ITEM_GIVE_FAIL:
				btOK.onTouchEventUp(event);
				if (btOK.isPressedUp())
				{
					state = STATE_NORMAL;
					stateItemGive = STATE_ITEM_GIVE_CONFIRM;
				}
				break;
		}
	}

	/**
	 * OK sends the use request and waits in connecting; Cancel, or OK on a result, returns to the
	 * list and resets the sub-state to confirm.
	 */
	public void onTouchEventUpItemUse(MotionEvent event)
	{
		switch (stateItemUse)
		{
			case STATE_ITEM_USE_CONFIRM:
				btOK.onTouchEventUp(event);
				btCancel.onTouchEventUp(event);
				if (btOK.isPressedUp())
				{
					AGNetwork.instance().getPropsUse(this, currentDetailedItem.getId(), User.instance().getSessionIDWeb());
					stateItemUse = STATE_ITEM_USE_CONNECTING;
				}
				else if (btCancel.isPressedUp())
				{
					state = STATE_NORMAL;
					stateItemUse = STATE_ITEM_USE_CONFIRM;
				}
				break;
				
			case STATE_ITEM_USE_SUCCESS:
			case STATE_ITEM_USE_FAIL:
				btOK.onTouchEventUp(event);
				if (btOK.isPressedUp())
				{
					state = STATE_NORMAL;
					stateItemUse = STATE_ITEM_USE_CONFIRM;
				}
				break;
		}
	}

	/**
	 * Tabs and items get the release only when no drag was active, so releasing after a scroll
	 * selects nothing.
	 */
	private void onTouchEventUpNormal(MotionEvent event) 
	{
		MainCanvas.instance().btBack.onTouchEventUp(event);
		if (MainCanvas.instance().btBack.isPressedUp())
			MainCanvas.instance().nextState(StateMenu.instance(), null);
		
		Log.e("item", "isFingerDown = " + isFingerDown);
		if (!isFingerDown)
		{
			Log.e("item", "pressed up -2");
			if (btTabs != null)
			{
				for (int i = 0; i < btTabs.length; i ++)
				{
					btTabs[i].onTouchEventUp(event);
					if (btTabs[i].isPressedUp())
					{
						// Switching tab clears the highlight on the detailed item and scrolls back
						// to the top, because the new category has a different list height.
						currCategory = i;
						if (currentDetailedItem != null)
							currentDetailedItem.isPressed = false;
						itemListStartY = ITEM_LIST_RECT.top * CONST.DP_RATE;
					}
				}
			}
			Vector<Item> tmpItems = User.instance().getItems();
			Log.e("item", "pressed up -1");
			if (tmpItems != null)
			{
				for (int i = 0; i < tmpItems.size(); i ++)
					tmpItems.elementAt(i).onTouchEventUp(event);
			}
		}
		// Cleared on every release, so the next press can start a new drag.
		isFingerDown = false;
	}

	public boolean onSingleTapUp(MotionEvent event)
	{
		switch (state)
		{
			// Only the list state forwards taps to the items, and only to those of the shown
			// category: an item that paint has not drawn has no panel to test the tap against.
			case STATE_NORMAL:
				Vector<Item> tmpItems = User.instance().getItems();
				if (tmpItems != null)
				{
					for (int i = 0; i < tmpItems.size(); i ++)
						if (currCategory == 0 || currCategory == tmpItems.elementAt(i).getCatergory())
							tmpItems.elementAt(i).onSingleTapUp(event);
				}
				break;
		}
		return super.onSingleTapUp(event);
	}
	
	public void pointerProc(int x, int y)
	{
		
	}
	
	/**
	 * Back always reports itself handled. In a flow it returns to the list, resets all three
	 * sub-states and hides the give frame; otherwise it leaves for the menu. A reply still in
	 * transit can later set a sub-state, but each initStateItem method resets its sub-state to
	 * confirm first.
	 */
	public boolean onKeyDownBack()
	{
		switch (state)
		{
			case STATE_ITEM_USE:
			case STATE_ITEM_GIVE:
			case STATE_ITEM_SALE:
				state = STATE_NORMAL;
				stateItemGive = STATE_ITEM_GIVE_CONFIRM;
				stateItemSale = STATE_ITEM_SALE_CONFIRM;
				stateItemUse = STATE_ITEM_USE_CONFIRM;
				gameMIDlet.instance().hideItemGiveFrame();
				break;
				
			default:
				MainCanvas.instance().nextState(StateMenu.instance(), null);
		}
		
		return true;
	}

	/**
	 * Handles every server reply for this screen. A missing key throws JSONException, which is
	 * caught and printed, so the state of the flow is left unchanged.
	 */
	public void callBack(int functionID, JSONObject callbackObject)
	{
		try
		{			
			String op = callbackObject.getString("op");
	
			// A reply with op "0" or "false" is a failure. Cases 16, 17 and 18 move their flow to
			// its fail state, using the server's err_msg. Any other failure returns with every
			// state unchanged.
			if (op.equals("0") || op.equals("false"))
			{
				switch (functionID)
				{
					case AGNetwork.FUNCTION_GET_PROPS_GIFT:
						this.txtFail = callbackObject.getString("err_msg");
						stateItemGive = STATE_ITEM_GIVE_FAIL;
						break;
					case AGNetwork.FUNCTION_GET_PROPS_USE:
						this.txtFail = callbackObject.getString("err_msg");
						stateItemUse = STATE_ITEM_USE_FAIL;
						break;
					case AGNetwork.FUNCTION_GET_PROPS_SALE:
						this.txtFail = callbackObject.getString("err_msg");
						stateItemSale = STATE_ITEM_SALE_FAIL;
						break;
				}
				return;
			}	
			
			switch (functionID)
			{
				// An account reply triggers a fresh item list request, so a successful use or sale
				// refreshes the account first and then the items.
				case AGNetwork.FUNCTION_GET_ACCOUNT:
					AGNetworkProc.instance().procAccount(callbackObject);
					AGNetwork.instance().getUserProps(this, User.instance().getSessionIDWeb());
					break;
					
				case AGNetwork.FUNCTION_GET_PROPS:
					JSONObject jsonCategory;
					String[] tmpCategory;
					// Category names arrive keyed "1" to "n" and fill indexes 0 to n - 1; for
					// example {"1":"A","2":"B"} becomes ["A","B"], and a missing key throws.
					if (callbackObject.has("props_sort"))
					{
						jsonCategory = callbackObject.getJSONObject("props_sort");
						tmpCategory = new String[jsonCategory.length()];
						for (int i = 0; i < tmpCategory.length; i ++)
						{
							tmpCategory[i] = jsonCategory.getString("" + (i + 1));
						}
						User.instance().setItemCategoryNames(tmpCategory);
					}
					JSONArray itemArray = callbackObject.getJSONArray("props_list");
					User.instance().setItems(itemArray);
					break;
					
				// A successful gift asks for the item list again, since the user's stock has
				// changed.
				case AGNetwork.FUNCTION_GET_PROPS_GIFT:
					AGNetwork.instance().getUserProps(this, User.instance().getSessionIDWeb());
					this.succ_info = callbackObject.getString("succ_info");
					stateItemGive = STATE_ITEM_GIVE_SUCCESS;
					break;
					
				// Use and sale ask for the account instead; its reply then requests the item list.
				case AGNetwork.FUNCTION_GET_PROPS_USE:
					AGNetwork.instance().getUserAccount(this, User.instance().getSessionIDWeb());
					this.succ_info = callbackObject.getString("succ_info");
					stateItemUse = STATE_ITEM_USE_SUCCESS;
					break;
					
				case AGNetwork.FUNCTION_GET_PROPS_SALE:
					AGNetwork.instance().getUserAccount(this, User.instance().getSessionIDWeb());
					this.succ_info = callbackObject.getString("succ_info");
					stateItemSale = STATE_ITEM_SALE_SUCCESS;
					break;
			}
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		} 
	}
	
	
	// use
	
	private static final int STATE_ITEM_USE = 1;
	
	/**
	 * These sub-state values are shared by name across the three flows but kept in separate
	 * fields.
	 */
	private static final int STATE_ITEM_USE_CONFIRM = 0;
	private static final int STATE_ITEM_USE_CONNECTING = 1;
	private static final int STATE_ITEM_USE_SUCCESS = 2;
	private static final int STATE_ITEM_USE_FAIL = 3;
	
	private int stateItemUse;
	
	/**
	 * Opens the use flow at confirm; currentDetailedItem must already be set.
	 */
	public void initStateItemUse()
	{
		state = STATE_ITEM_USE;
		stateItemUse = STATE_ITEM_USE_CONFIRM;
	}
	
	/**
	 * Confirm draws the item's description in a 520-unit-wide paragraph; success centres succ_info
	 * inside the window that paintWindow returns.
	 */
	private void paintItemUse(Graphics g)
	{
		switch (stateItemUse)
		{
			case STATE_ITEM_USE_CONFIRM:
				int[] winSize = MainCanvas.instance().paintWindow(g, "使用" + currentDetailedItem.getName(), new AGButton[]{btOK, btCancel});
				int fontSize = 20;
				float xTxt = CONST.CANVAS_WIDTH / 2 - 260 * CONST.DP_RATE;
				float yTxt = CONST.CANVAS_HEIGHT / 2 - 90 * CONST.DP_RATE;
				String str = currentDetailedItem.getDescription();
				Utils.paintParagraphCharArrayType(g, str.toCharArray(), fontSize, 0, (int)(520 * CONST.DP_RATE), xTxt, yTxt, 0, 0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT, 0xffffffff, true, false, 0);
				break;
				
			case STATE_ITEM_USE_CONNECTING:
				MainCanvas.instance().paintNotify(g, "正在连接...");
				break;
				
			case STATE_ITEM_USE_SUCCESS:
				winSize = MainCanvas.instance().paintWindow(g, "使用" + currentDetailedItem.getName(), new AGButton[]{btOK});
				fontSize = 18;
				
				str = succ_info;
				// Centres the line horizontally on the canvas by subtracting half its measured
				// width.
				xTxt = CONST.CANVAS_WIDTH / 2 - g.getTextWidth(str.toCharArray(), fontSize) / 2;
				yTxt = CONST.CANVAS_HEIGHT / 2 - fontSize / 2;
				Utils.paintParagraphCharArrayType(g, str.toCharArray(), (int)(fontSize * CONST.TXT_RATE), 0, winSize[0] - 20, xTxt, yTxt, 0, (int) xTxt, (int)yTxt, winSize[0] - 20,winSize[1] - 20, 0xffffffff, true, false, 0);
				break;
				
			case STATE_ITEM_USE_FAIL:
				paintFail(g, "使用");
				break;
		}
	}
	
	
	// give
	
	private static final int STATE_ITEM_GIVE = 2;
	
	/**
	 * Same meaning as the use sub-states, tracked in stateItemGive.
	 */
	private static final int STATE_ITEM_GIVE_CONFIRM = 0;
	private static final int STATE_ITEM_GIVE_CONNECTING = 1;
	private static final int STATE_ITEM_GIVE_SUCCESS = 2;
	private static final int STATE_ITEM_GIVE_FAIL = 3;
	
	private int stateItemGive;
	
	/**
	 * Success text from the most recent successful reply, shared by all three flows.
	 */
	private String succ_info;
	
	/**
	 * Unlike the other flows, the give flow shows the native give frame, whose text fields the
	 * confirm window labels.
	 */
	public void initStateItemGive()
	{
		state = STATE_ITEM_GIVE;
		stateItemGive = STATE_ITEM_GIVE_CONFIRM;
		
		gameMIDlet.instance().showItemGiveFrame();
	}
	
	/**
	 * The labels in confirm sit beside the fields of the give frame, which is shown separately;
	 * success draws a headline and then succ_info one scaled line below it.
	 */
	private void paintItemGive(Graphics g)
	{
		switch (stateItemGive)
		{
			case STATE_ITEM_GIVE_CONFIRM:
				MainCanvas.instance().paintWindow(g, "赠送" + currentDetailedItem.getName(), new AGButton[]{btOK, btCancel});
				int fontSize = 24;
				float xTxt = CONST.CANVAS_WIDTH / 2 - 280 * CONST.DP_RATE;
				float yTxt = CONST.CANVAS_HEIGHT / 2 - 50 * CONST.DP_RATE;
				Utils.paintParagraph(g, "赠送给", fontSize, xTxt, yTxt, MainCanvas.res.getColor(R.color.blue));
				yTxt = CONST.CANVAS_HEIGHT / 2 + 10 * CONST.DP_RATE;
				Utils.paintParagraph(g, "赠送数量", fontSize, xTxt, yTxt, MainCanvas.res.getColor(R.color.blue));
				break;
			
			case STATE_ITEM_GIVE_CONNECTING:
				MainCanvas.instance().paintNotify(g, "正在连接...");
				break;
				
			case STATE_ITEM_GIVE_SUCCESS:
				MainCanvas.instance().paintWindow(g, "赠送" + currentDetailedItem.getName(), new AGButton[]{btOK});
				fontSize = 24;
				String str;
				// The headline depends on whether the server's success text contains a fixed
				// marker; succ_info itself is drawn below either way.
				if (succ_info.contains("不存在"))
					str = "赠送失败";
				else
					str = "成功赠送" + currentDetailedItem.getName();
				xTxt = CONST.CANVAS_WIDTH / 2 - g.getTextWidth(str.toCharArray(), fontSize) / 2;
				yTxt = CONST.CANVAS_HEIGHT / 2 - 10;
				Utils.paintParagraph(g, str, fontSize, xTxt, yTxt, MainCanvas.res.getColor(R.color.white));
				
				xTxt = CONST.CANVAS_WIDTH / 2 - g.getTextWidth(succ_info.toCharArray(), fontSize) / 2;
				Utils.paintParagraph(g, succ_info, fontSize, xTxt, yTxt + fontSize * CONST.TXT_RATE, MainCanvas.res.getColor(R.color.white));
				break;
				
			case STATE_ITEM_GIVE_FAIL:
				paintFail(g, "赠送");
				break;
		}
	}
	
	
	// sale
	
	private static final int STATE_ITEM_SALE = 3;
	
	private static final int STATE_ITEM_SALE_CONFIRM = 0;
	private static final int STATE_ITEM_SALE_CONNECTING = 1;
	private static final int STATE_ITEM_SALE_SUCCESS = 2;
	private static final int STATE_ITEM_SALE_FAIL = 3;
	
	private int stateItemSale;
	
	/**
	 * Opens the sale flow at confirm; the sale request always sends a quantity of one.
	 */
	public void initStateItemSale()
	{
		state = STATE_ITEM_SALE;
		stateItemSale = STATE_ITEM_SALE_CONFIRM;
	}
	
	private void paintItemSale(Graphics g)
	{
		switch (stateItemSale)
		{
			case STATE_ITEM_SALE_CONFIRM:
				MainCanvas.instance().paintWindow(g, "出售" + currentDetailedItem.getName(), new AGButton[]{btOK, btCancel});
				int fontSize = 24;
				float xTxt = CONST.CANVAS_WIDTH / 2 - 270 * CONST.DP_RATE;
				float yTxt = CONST.CANVAS_HEIGHT / 2 - 50;
				Utils.paintParagraph(g, "出售", fontSize, xTxt, yTxt, MainCanvas.res.getColor(R.color.white));
				Utils.paintParagraph(g, currentDetailedItem.getName(), fontSize, xTxt + 150 * CONST.DP_RATE, yTxt, MainCanvas.res.getColor(R.color.blue));
				yTxt = CONST.CANVAS_HEIGHT / 2 + 10;
				StringBuffer strbuf = new StringBuffer("您将获得");
				// The reward line includes gold and honor only when each is positive; with gold 50
				// and honor 0, only the gold amount and its unit are appended.
				int val = currentDetailedItem.getGold();
				if (val > 0)
					strbuf.append("" + currentDetailedItem.getGold() + "金豆");
				val = currentDetailedItem.getHonor();
				if (val > 0)
					strbuf.append("" + currentDetailedItem.getHonor() + "荣誉");
				Utils.paintParagraph(g, strbuf.toString(), fontSize, xTxt, yTxt, MainCanvas.res.getColor(R.color.white));
				break;
				
			case STATE_ITEM_SALE_CONNECTING:
				MainCanvas.instance().paintNotify(g, "正在连接...");
				break;
				
			case STATE_ITEM_SALE_SUCCESS:
				MainCanvas.instance().paintWindow(g, "出售" + currentDetailedItem.getName(), new AGButton[]{btOK});
				fontSize = 24;
				String str = "成功出售" + currentDetailedItem.getName();
				xTxt = CONST.CANVAS_WIDTH / 2 - g.getTextWidth(str.toCharArray(), fontSize) / 2;
				yTxt = CONST.CANVAS_HEIGHT / 2 - 10;
				Utils.paintParagraph(g, str, fontSize, xTxt, yTxt, MainCanvas.res.getColor(R.color.white));
				
				xTxt = CONST.CANVAS_WIDTH / 2 - g.getTextWidth(succ_info.toCharArray(), fontSize) / 2;
				Utils.paintParagraph(g, succ_info, fontSize, xTxt, yTxt + fontSize * CONST.TXT_RATE, MainCanvas.res.getColor(R.color.white));
				break;
				
			case STATE_ITEM_SALE_FAIL:
				paintFail(g, "出售");
				break;
		}
	}


	/**
	 * Failure text from the most recent failed reply, shared by all three flows; it stays empty
	 * until a failure arrives.
	 */
	private String txtFail = "";
	
	/**
	 * Draws the shared failure window, titled with the given action prefix and the item name, with
	 * an OK button only.
	 */
	private void paintFail(Graphics g, String typeUse)
	{
		MainCanvas.instance().paintWindow(g, typeUse + currentDetailedItem.getName(), new AGButton[]{btOK});
		int fontSize = 24;
		// txtFail is set by the failed reply of the flow shown.
		float xTxt = CONST.CANVAS_WIDTH / 2 - g.getTextWidth(txtFail.toCharArray(), fontSize) / 2;
		float yTxt = CONST.CANVAS_HEIGHT / 2 - 10;
		Utils.paintParagraph(g, txtFail, fontSize, xTxt, yTxt, MainCanvas.res.getColor(R.color.white));
	}
}
