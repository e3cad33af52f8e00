/*
 * Item holds one inventory entry parsed from a server JSON object and draws it as a row in a
 * scrolling list. paint picks a collapsed row or an expanded panel according to isPressed.
 * onSingleTapUp expands the tapped item and collapses the one that StateItem held as
 * currentDetailedItem, so the tap path leaves a single expanded item. The expanded panel fetches
 * its icon on a background thread the first time it is drawn. Its three action buttons send a
 * touch release to StateItem's use, sale or give state. The backgrounds are static and shared by
 * every Item, while the buttons are created lazily during painting, so the touch handlers depend
 * on an earlier paint.
 */
package com.ralnoria.TexasOut;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;

import com.ralnoria.TexasOut.network.AGNetwork;
import com.ralnoria.android.util.AGButton;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.NetImage;
import com.ralnoria.android.util.Utils;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Item
implements Runnable {

    private int id;
    private String name;
    private String picUrl;
    private int level;
    /**
     * Holds the JSON "sort" value, not "sort_name".
     */
    private int catergory;
    private int identifier;
    private int maxNumber;
    private String expired;
    private String endDate;
    private int available;
    private int isSend;
    private int isSale;
    private int gold;
    private int honor;
    private int displayOrder;
    private String description;
    private int number;

    /**
     * Created by the first paintSmall call. onSingleTapUp uses it without a null check, so a tap
     * must come after at least one collapsed paint.
     */
    public AGButton btSmallPanel;
    public AGButton btLargePanel;
    /**
     * btUse, btSale and btGive are created together in the first paintLarge call, so the touch
     * handlers test only btUse for null to cover all three.
     */
    public AGButton btUse;
    public AGButton btSale;
    public AGButton btGive;
    /**
     * True while this item is shown expanded. onSingleTapUp sets it, and it is cleared when
     * another item takes currentDetailedItem.
     */
    public boolean isPressed = false;

    private ImageManager imgDetailDown;
    /**
     * Volatile because the loader thread in run writes it and the painting thread reads it.
     */
    private volatile ImageManager imgIcon;
    /**
     * Stops paintLarge from starting a second fetch while one is running. If run finishes and
     * imgIcon is still null, the next expanded paint starts another fetch.
     */
    private volatile boolean isGetingImgIconFromNet;


    /**
     * Static, so each background image is loaded once and shared by every Item instance.
     */
    private static ImageManager imgBGS;
    private static ImageManager imgBGL;
    private String sortName;

    /**
     * Every value is read as a string and then parsed. A missing key is printed and thrown on, so
     * no half-built item is kept. A non-numeric value throws NumberFormatException, which is not
     * caught here.
     */
    public Item(JSONObject jO) throws JSONException {
        try {
            this.setId(Integer.parseInt(jO.getString("id")));
            this.setName(jO.getString("name"));
            this.setPicUrl(jO.getString("pic_url"));
            this.setLevel(Integer.parseInt(jO.getString("level")));
            this.setCatergory(Integer.parseInt(jO.getString("sort")));
            this.setIdentifier(Integer.parseInt(jO.getString("identifier")));
            this.setMaxNumber(Integer.parseInt(jO.getString("max_number")));
            this.setExpired(jO.getString("expired"));
            this.setEndDate(jO.getString("end_date"));
            this.setAvailable(Integer.parseInt(jO.getString("available")));
            this.setIsSend(Integer.parseInt(jO.getString("is_send")));
            this.setIsSale(Integer.parseInt(jO.getString("is_sale")));
            this.setGold(Integer.parseInt(jO.getString("gold")));
            this.setHonor(Integer.parseInt(jO.getString("honor")));
            this.setDisplayOrder(Integer.parseInt(jO.getString("displayorder")));
            this.setDescription(jO.getString("description"));
            this.setNumber(Integer.parseInt(jO.getString("number")));
            this.setSortName(jO.getString("sort_name"));
            Log.i("item", "added " + name);
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * The flag is set on the calling thread before the thread starts, so the very next paintLarge
     * already sees a fetch in progress.
     */
    private void getImgIconFromNet(){
        isGetingImgIconFromNet = true;
        new Thread(this).start();
    }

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

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getCatergory() {
        return catergory;
    }

    public void setCatergory(int catergory) {
        this.catergory = catergory;
    }

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public int getMaxNumber() {
        return maxNumber;
    }

    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
    }

    public String getExpired() {
        return expired;
    }

    public void setExpired(String expired) {
        this.expired = expired;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public int getIsSale() {
        return isSale;
    }

    public void setIsSale(int isSale) {
        this.isSale = isSale;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getHonor() {
        return honor;
    }

    public void setHonor(int honor) {
        this.honor = honor;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }


    /**
     * Returns the height the row used, which lets the caller stack rows one below another.
     * Expanded and collapsed rows return different heights because their background images differ.
     */
    public float paint(Graphics g, float x, float y, float clipX, float clipY, float clipW, float clipH){
        float h = 0;
        if (isPressed){
            h = paintLarge(g , x, y, clipX, clipY, clipW, clipH);
        }else{
            h = paintSmall(g , x, y, clipX, clipY, clipW, clipH);
        }
        return h;
    }

    /**
     * Draws the collapsed row from left to right: background panel, name, count, a fixed label and
     * a detail arrow. x moves forward by fixed amounts scaled by DP_RATE, so with DP_RATE 1.5 the
     * name starts at x + 54.
     */
    public float paintSmall(Graphics g, float x, float y, float clipX, float clipY, float clipW, float clipH){
        if (imgBGS == null){
            imgBGS = ImageManager.createImage(MainCanvas.res, new int[]{R.drawable.bg_item_normal_480_320,
                                                                            R.drawable.bg_item_normal,
                                                                            R.drawable.bg_item_normal});
        }
        // h is half the background height and centres text vertically. For a 120 high image, h is
        // 60 and size-20 text starts at y + 30 - 10 = y + 20.
        float h = imgBGS.getHeight()/ 2;
        // Clips to the list bounds so a row scrolled partly out of view is cut off.
        g.setClip(clipX, clipY, clipW, clipH);
        if (btSmallPanel == null){
            btSmallPanel = new AGButton(gameMIDlet.density, imgBGS);
        }
        btSmallPanel.paint(g, x, y, new RectF(clipX, clipY, clipX + clipW, clipY + clipH));
        int txtSize = 20;
        x += 36 * CONST.DP_RATE;
        char[] name_c = name.toCharArray();
        Utils.paintParagraphCharArrayType(g, name_c, txtSize, 0,
                2048, x, (int)(y + h/2 - txtSize/2), 0,
                (int)clipX,
                (int)clipY,
                (int)clipW,
                (int)clipH, 0x00ffffff, true, false, 0);
        // The count sits 350 dp units right of the name on the 480x320 layout and 446 on larger
        // screens.
        if (gameMIDlet.instance().screenSize == gameMIDlet.SCREEN_SIZE_480_320){
            x +=  (350 * CONST.DP_RATE);
        }else{
            x +=  (446 * CONST.DP_RATE);
        }
        // The count is shown as "x" followed by number, so a number of 3 prints "x3".
        char[] num_c = ("x" + number).toCharArray();
        Utils.paintParagraphCharArrayType(g, num_c, txtSize, 0,
                2048, x, (int)(y + h/2 - txtSize/2), 0,
                (int)clipX,
                (int)clipY,
                (int)clipW,
                (int)clipH, 0x00ffffff, true, false, 0);
        // CANVAS_WIDTH_OFFSET is subtracted before scaling, so the label moves left as the offset
        // grows.
        x +=  ((200 - CONST.CANVAS_WIDTH_OFFSET) * CONST.DP_RATE);
        char[] descr_c = "查看详情".toCharArray();
        Utils.paintParagraphCharArrayType(g, descr_c, 16, 0,
                2048, x, (int)(y + h/2 - 16/2), 0,
                (int)clipX,
                (int)clipY,
                (int)clipW,
                (int)clipH, 0x00ffffff, true, false, 0);
        x += 100 * CONST.DP_RATE;
        if (imgDetailDown == null){
            imgDetailDown = ImageManager.createImage(MainCanvas.res, new int[]{R.drawable.item_detail_480_320,
                                                                            R.drawable.item_detail,
                                                                            R.drawable.item_detail});
        }
        // The +2 moves the arrow slightly below true centre.
        g.drawImage(imgDetailDown, x, y + h/2 - imgDetailDown.getHeight()/2 + 2);

        return imgBGS.getHeight()/ 2;
    }

    /**
     * Draws the expanded panel: name, an 82x82 dp icon box, a wrapped description, and use, sell
     * and give buttons. It returns half the selected background's height.
     */
    public float paintLarge(Graphics g, float x, float y, float clipX, float clipY, float clipW, float clipH){
        if (imgBGL == null){
            imgBGL = ImageManager.createImage(MainCanvas.res, new int[]{R.drawable.bg_item_selected_480_320,
                                                                            R.drawable.bg_item_selected,
                                                                            R.drawable.bg_item_selected});
        }
        float h = (float)imgBGL.getHeight()* CONST.DP_RATE / 2;
        g.setClip(clipX, clipY, clipW, clipH);
        if (btLargePanel == null){
            btLargePanel = new AGButton(gameMIDlet.density, imgBGL);
        }
        btLargePanel.paint(g, x, y, new RectF(clipX, clipY, clipX + clipW, clipY + clipH));
        int txtSize = 20;
        x += 26 * CONST.DP_RATE;
        float nameY = y + 26 * CONST.DP_RATE;
        char[] name_c = name.toCharArray();
        Utils.paintParagraphCharArrayType(g, name_c, txtSize, 0,
                2048, x, (int)nameY, 0,
                (int)clipX,
                (int)clipY,
                (int)clipW,
                (int)clipH, 0x00ffffff, true, false, 0);
        float imgX = x + 12 * CONST.DP_RATE;
        float imgY = y + 60 * CONST.DP_RATE;
        float w = 82 * CONST.DP_RATE;
        float h2 = 82 * CONST.DP_RATE;
        // the icon is loaded lazily on a background thread
        if (imgIcon == null){
            // Starts a fetch only if none is running. Until the icon arrives the icon box is left
            // empty.
            if (!isGetingImgIconFromNet){
                getImgIconFromNet();
            }
        }else{
            // Scales the whole bitmap into the icon box. At DP_RATE 1, a 120x120 icon is shrunk to
            // 82x82.
            Rect src = new Rect(0, 0, imgIcon.getWidth(), imgIcon.getHeight());
            RectF dst = new RectF(imgX, imgY, imgX + w, imgY + h2);
            g.canvas.drawBitmap(imgIcon.getBitmap(), src, dst, g.paint);
        }
        float infoX = x + 100* CONST.DP_RATE;
        float infoY = y + 70* CONST.DP_RATE;
        // Wrap width for the description: 80 on the 480x320 layout and 140 otherwise.
        int w1;
        if (gameMIDlet.instance().screenSize == gameMIDlet.SCREEN_SIZE_480_320){
            w1 = 80;
        }else{
            w1 = 140;
        }
        char[] descr_c = description.toCharArray();
        Utils.paintParagraphCharArrayType(g, descr_c, 14, 0,
                w1, infoX, (int)infoY, 0,
                (int)clipX,
                (int)clipY,
                (int)clipW,
                (int)clipH, 0x006ca4, true, false, 0);
        // The buttons are built only once, so available, isSale and isSend are read at that
        // moment. Changing those fields later does not re-grey or re-enable the buttons.
        if (btUse == null){
            ImageManager imgBtBack = ImageManager.createImage(MainCanvas.res, new int[]{R.drawable.bt_item_use_480_320,
                                                                            R.drawable.bt_item_use,
                                                                            R.drawable.bt_item_use});
            ImageManager imgBtBackUnavailable = ImageManager.createImage(MainCanvas.res, new int[]{R.drawable.bt_item_use_unavailable_480_320,
                                                                                    R.drawable.bt_item_use_unavailable,
                                                                                    R.drawable.bt_item_use_unavailable});
            // All three buttons share the same normal and unavailable images and differ only in
            // their label text.
            btUse = new AGButton(gameMIDlet.density, imgBtBack, imgBtBackUnavailable);
            btSale = new AGButton(gameMIDlet.density, imgBtBack, imgBtBackUnavailable);
            btGive = new AGButton(gameMIDlet.density, imgBtBack, imgBtBackUnavailable);
            btUse.setText("使用", 20, 0xffffffff);
            btSale.setText("出售", 20, 0xffffffff);
            btGive.setText("赠送", 20, 0xffffffff);

            // A zero flag disables the button and redraws its label in grey.
            if (available == 0){
                btUse.setUnavailabe();
                btUse.setText("使用", 20, 0xFFAAAAAA);
            }
            if (isSale == 0){
                btSale.setUnavailabe();
                btSale.setText("出售", 20, 0xFFAAAAAA);
            }
            if (isSend == 0){
                btGive.setUnavailabe();
                btGive.setText("赠送", 20, 0xFFAAAAAA);
            }
        }
        // The first button's x comes from a layout-specific offset. Each later button is placed
        // right after the previous one by adding its image width.
        float x2 = x  + (350 - CONST.CANVAS_WIDTH_OFFSET)* CONST.DP_RATE;
        if (gameMIDlet.instance().screenSize == gameMIDlet.SCREEN_SIZE_480_320){
            x2 = x  + (274 - CONST.CANVAS_WIDTH_OFFSET)* CONST.DP_RATE;
        }
        float y2 = y + 48* CONST.DP_RATE;
        btUse.paint(g, x2, y2, new RectF(clipX, clipY, clipX + clipW, clipY + clipH));

        x2 += btUse.getImg().getWidth();
        btSale.paint(g, x2, y2, new RectF(clipX, clipY, clipX + clipW, clipY + clipH));
        x2 += btSale.getImg().getWidth();
        btGive.paint(g, x2, y2, new RectF(clipX, clipY, clipX + clipW, clipY + clipH));
        return imgBGL.getHeight()/ 2;
    }

    /**
     * Does nothing until the item is expanded and its buttons exist. It always returns true, so
     * the event counts as consumed.
     */
    public boolean onTouchEventDown(MotionEvent event){
        if (!isPressed || (btUse == null)){
            return true;
        }
        btUse.onTouchEventDown(event);
        btSale.onTouchEventDown(event);
        btGive.onTouchEventDown(event);
        return true;
    }

    public boolean onTouchEventUp(MotionEvent event){
        if (!isPressed || (btUse == null)){
            return true;
        }
        btUse.onTouchEventUp(event);
        btSale.onTouchEventUp(event);
        btGive.onTouchEventUp(event);
        // The buttons are checked in order (use, then sale, then give), so one release opens at
        // most one StateItem state.
        if (btUse.isPressedUp()){
            StateItem.instance().initStateItemUse();
        }else if (btSale.isPressedUp()){
            StateItem.instance().initStateItemSale();
        }else if (btGive.isPressedUp()){
            StateItem.instance().initStateItemGive();
        }
        return true;
    }

    /**
     * A tap on a collapsed row expands it. Taps on an already expanded item are ignored here,
     * because its buttons are handled by the touch down and up methods.
     */
    public boolean onSingleTapUp(MotionEvent event){
        if (isPressed){
            return true;
        }
        btSmallPanel.onTouchEventUp(event);
        if (btSmallPanel.isPressedUp()){
            isPressed = true;
            // Collapses the previously expanded item before this one becomes currentDetailedItem.
            if (StateItem.instance().currentDetailedItem != null){
                StateItem.instance().currentDetailedItem.isPressed = false;
            }
            StateItem.instance().currentDetailedItem = this;
        }
        return true;
    }

    @Override
    public void run() {
        // Runs on the thread started by getImgIconFromNet. Each fetch gets a new thread, so
        // Looper.prepare, which throws if called twice on one thread, runs once per thread.
        Looper.prepare();
        Log.w("Item", "geting icon");
        imgIcon = NetImage.getImage(AGNetwork.serverUrl("http://t.cardgame.example:26" + picUrl), MainCanvas.instance().context);
        // The flag is cleared after imgIcon is assigned, so a painter that sees the flag reset
        // also sees the fetched icon, or null if the fetch produced none.
        isGetingImgIconFromNet = false;
        Log.w("Item", "icon got!");
    }
}
