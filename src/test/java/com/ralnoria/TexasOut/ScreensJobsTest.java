package com.ralnoria.TexasOut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import java.net.URL;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 7-10 and 14's popup: gold exchange, items, medals, store, reached from the menu's ring. */
public class ScreensJobsTest extends AppTestBase {

	// the menu's entries (StateMenu.MENU_*)
	private static final int EXCHANGE = 3, ITEMS = 4, MEDALS = 5, SHOP = 6;

	/** True once the screen's (or a sub-dialog's) state field holds the named constant. */
	private boolean waitState(Object screen, String field, String constant) {
		return waitFor(() -> screenField(screen, field).equals(screenField(screen.getClass(), constant)), 15000);
	}

	private boolean shown(int id) {
		return gameMIDlet.instance().findViewById(id).getVisibility() == View.VISIBLE;
	}

	private Item item(String name) {
		for (Item item : User.instance().getItems())
			if (item.getName().equals(name))
				return item;
		return null;
	}

	// ---------------------------------------------------------------- 7 gold exchange

	@Test
	public void goldExchangeOfCustomAmount() {
		newAccount();
		openRingEntry(EXCHANGE, "StateGold");
		StateGold gold = StateGold.instance();
		assertTrue(waitFor(() -> shown(R.id.layout_gold), 5000));
		assertEquals("2000", ((TextView) gameMIDlet.instance().findViewById(R.id.txt_gold_exchange)).getText().toString());
		host.type("input_gold_custom", "5");
		assertEquals("500", ((TextView) gameMIDlet.instance().findViewById(R.id.txt_gold_exchange)).getText().toString());
		host.click("bt_gold_exchange");
		assertTrue(waitState(gold, "state", "STATE_CONFIRM"));
		assertTrue(waitFor(() -> !shown(R.id.layout_gold), 5000));
		host.tap(250, 345);
		assertTrue(waitState(gold, "state", "STATE_SUCCESS"));
		host.tap(400, 345);
		assertTrue(waitFor(() -> shown(R.id.layout_gold), 5000));
		host.back();
		assertTrue(host.waitForState("StateMenu", 15000));
		menuReady();
		assertEquals(1500, (int) User.instance().getGold());
		assertEquals(15, (int) User.instance().getDiamond());
	}

	@Test
	public void goldExchangeRefusesEmptyZeroAndMissingDiamonds() {
		login("demo", "demo123");
		openRingEntry(EXCHANGE, "StateGold");
		StateGold gold = StateGold.instance();
		for (String amount : new String[] { "", "0" }) {
			host.type("input_gold_custom", amount);
			host.click("bt_gold_exchange");
			assertTrue(amount, waitState(gold, "state", "STATE_ILLEGAL"));
			host.tap(400, 345);
			assertTrue(waitState(gold, "state", "STATE_NORMAL"));
		}
		// a preset the user cannot pay: the server's refusal in the warning window
		host.click("bt_gold_100");
		host.click("bt_gold_exchange");
		assertTrue(waitState(gold, "state", "STATE_CONFIRM"));
		host.tap(250, 345);
		assertTrue(waitFor(() -> host.frontActivity() instanceof ActivityWarning, 15000));
		String text = ((TextView) host.frontActivity().findViewById(R.id.warning_content)).getText().toString();
		assertTrue(text, text.contains("钻石不足"));
		host.click("bt_warning_ok");
		assertTrue(waitFor(() -> host.frontActivity() instanceof gameMIDlet, 5000));
	}

	// ---------------------------------------------------------------- 8 items

	@Test
	public void itemsUseAndSell() {
		StateItem items = openItems();
		// the first row, 金豆礼包 x2, opens; its use button
		host.tap(200, 225);
		assertTrue(item("金豆礼包").isPressed);
		host.pump(300);
		host.tap(405, 258);
		assertTrue(waitState(items, "stateItemUse", "STATE_ITEM_USE_CONFIRM"));
		host.tap(250, 345);
		assertTrue(waitState(items, "stateItemUse", "STATE_ITEM_USE_SUCCESS"));
		assertTrue(waitFor(() -> User.instance().getGold() == 1500 && item("金豆礼包").getNumber() == 1, 15000));
		assertEquals("使用成功，获得500金豆", screenField(items, "succ_info"));
		host.tap(400, 345);
		// the same row again: sold for 200 gold, the last one leaves the list
		host.tap(200, 225);
		host.pump(300);
		host.tap(545, 258);
		assertTrue(waitState(items, "stateItemSale", "STATE_ITEM_SALE_CONFIRM"));
		host.tap(250, 345);
		assertTrue(waitState(items, "stateItemSale", "STATE_ITEM_SALE_SUCCESS"));
		assertTrue(waitFor(() -> User.instance().getGold() == 1700 && item("金豆礼包") == null, 15000));
	}

	@Test
	public void itemsGiftFromCategoryTab() {
		StateItem items = openItems();
		// the gifts tab shows only the roses (x5), a list shorter than its area: a drag up keeps it
		host.tap(400, 125);
		Object top = screenField(items, "itemListStartY");
		host.drag(400, 400, 400, 250);
		host.pump(300);
		assertEquals(top, screenField(items, "itemListStartY"));
		give("Nobody");
		// the unknown nickname: the server's 不存在 text, nothing given
		assertTrue((String) screenField(items, "succ_info"), ((String) screenField(items, "succ_info")).contains("不存在"));
		assertEquals(5, item("玫瑰花").getNumber());
		give("Friend");
		assertEquals("已将2个玫瑰花赠送给Friend", screenField(items, "succ_info"));
		assertEquals(3, item("玫瑰花").getNumber());
		// no amount: the server's refusal in the fail window
		host.tap(200, 225);
		host.pump(300);
		host.tap(684, 258);
		assertTrue(waitFor(() -> shown(R.id.layout_item_give), 5000));
		host.type("item_give_name", "Friend");
		host.type("item_give_amount", "");
		host.tap(250, 345);
		assertTrue(waitState(items, "stateItemGive", "STATE_ITEM_GIVE_FAIL"));
		assertEquals(3, item("玫瑰花").getNumber());
	}

	/** A new account's items, its three kinds listed. */
	private StateItem openItems() {
		newAccount();
		openRingEntry(ITEMS, "StateItem");
		assertTrue(waitFor(() -> User.instance().getItems() != null && User.instance().getItems().size() == 3, 15000));
		host.pump(300);
		return StateItem.instance();
	}

	/** Opens the first row of the list, gives two of it, waits for the list to come again. */
	private void give(String to) {
		StateItem items = StateItem.instance();
		Vector<Item> before = User.instance().getItems();
		host.tap(200, 225);
		assertTrue(item("玫瑰花").isPressed);
		host.pump(300);
		host.tap(684, 258);
		assertTrue(waitState(items, "stateItemGive", "STATE_ITEM_GIVE_CONFIRM"));
		assertTrue(waitFor(() -> shown(R.id.layout_item_give), 5000));
		host.type("item_give_name", to);
		host.type("item_give_amount", "2");
		host.tap(250, 345);
		assertTrue(waitState(items, "stateItemGive", "STATE_ITEM_GIVE_SUCCESS"));
		assertFalse(shown(R.id.layout_item_give));
		// the list comes again from the server; the next tap on it reaches only the shown rows
		assertTrue(waitFor(() -> User.instance().getItems() != before, 15000));
		host.pump(300);
		host.tap(400, 345);
	}

	// ---------------------------------------------------------------- 9 medals

	/** The colour of the stand-in's placeholder icon for that path (StubServer.png). */
	private static int iconColour(String path) {
		return 0xff000000 | 0x404040 | (path.hashCode() & 0xbfbfbf);
	}

	@Test
	public void medalsTabsWithIconsFromServer() {
		login("demo", "demo123");
		openRingEntry(MEDALS, "StateMedal");
		assertTrue(waitFor(() -> User.instance().getMedals() != null && User.instance().getMedals().size() == 5, 15000));
		// rows 1-3 of all medals, each with its icon fetched by NetImage
		assertTrue(waitFor(() -> {
			Bitmap screen = host.shot();
			return screen.getPixel(62, 219) == iconColour("/images/medal/1.png")
					&& screen.getPixel(62, 299) == iconColour("/images/medal/2.png")
					&& screen.getPixel(62, 379) == iconColour("/images/medal/3.png");
		}, 15000));
		// the tab 社交 (sort 2) holds medal 3 alone
		host.tap(310, 125);
		assertTrue(waitFor(() -> host.shot().getPixel(62, 219) == iconColour("/images/medal/3.png"), 5000));
		assertNotEquals(iconColour("/images/medal/2.png"), host.shot().getPixel(62, 299));
		// a list shorter than its area: a drag up keeps it in place
		host.drag(400, 400, 400, 250);
		host.pump(300);
		assertEquals(iconColour("/images/medal/3.png"), host.shot().getPixel(62, 219));
	}

	// ---------------------------------------------------------------- 10 store

	@Test
	public void storeExchangeShortfallAndMoreGoods() {
		newAccount();
		openRingEntry(SHOP, "StateStore");
		StateStore store = StateStore.instance();
		assertTrue(waitFor(() -> screenField(store, "goods") != null, 15000));
		host.pump(300);
		// row 1: 金豆礼包 for 30 honor
		host.tap(705, 225);
		assertEquals(StateStore.STATE_ASK, store.state);
		assertEquals("金豆礼包", store.currentSelectGood.getName());
		host.tap(250, 345);
		assertTrue(waitFor(() -> store.state == StateStore.STATE_SUCCESS, 15000));
		host.tap(400, 345);
		// row 3: 10元话费卡 for 20000 gold and 200 honor
		host.tap(705, 385);
		assertEquals("10元话费卡", store.currentSelectGood.getName());
		host.tap(250, 345);
		assertTrue(waitFor(() -> store.state == StateStore.STATE_FAIL, 15000));
		host.tap(400, 345);
		assertEquals(StateStore.STATE_NORMAL, store.state);
		// the three goods are shorter than their area: a drag up keeps them in place
		Object top = screenField(store, "itemListStartY");
		host.drag(400, 400, 400, 250);
		host.pump(300);
		assertEquals(top, screenField(store, "itemListStartY"));
		host.takeOpened();
		host.tap(285, 125);
		assertEquals("[http://www.store.example/goods/]", host.takeOpened().toString());
		host.back();
		assertTrue(host.waitForState("StateMenu", 15000));
		menuReady();
		assertEquals(20, (int) User.instance().getHonor());
	}

	// ---------------------------------------------------------------- 14 popup

	@Test
	public void windowPopupOkCloses() {
		Intent intent = new Intent(gameMIDlet.instance(), ActivityWindowPopup.class).putExtra("id", 0);
		ActivityWindowPopup popup = Robolectric.buildActivity(ActivityWindowPopup.class, intent).setup().get();
		popup.findViewById(R.id.bt_warning_ok).performClick();
		assertTrue(popup.isFinishing());
	}

	/** Both 金豆礼包 sold meanwhile through the web API: use and sale show the server's refusal. */
	@Test
	public void itemsUseAndSaleRefused() throws Exception {
		StateItem items = openItems();
		new URL(System.getProperty("texasout.server") + "/api/webservice.php?method=getPropsSale&pid=1&number=2"
				+ "&session_id=" + User.instance().getSessionIDWeb()).openStream().close();
		host.tap(200, 225);
		host.pump(300);
		host.tap(405, 258);
		host.pump(300);
		host.tap(250, 345);
		assertTrue(waitState(items, "stateItemUse", "STATE_ITEM_USE_FAIL"));
		assertEquals("您没有这个道具", screenField(items, "txtFail"));
		host.tap(400, 345);
		host.tap(545, 258);
		host.pump(300);
		host.tap(250, 345);
		assertTrue(waitState(items, "stateItemSale", "STATE_ITEM_SALE_FAIL"));
		assertEquals("道具数量不足", screenField(items, "txtFail"));
	}
}
