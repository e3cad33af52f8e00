/*
 * Keeps one shared, lazily created object holding the user's profile values, session identifiers,
 * preferences and lists built from JSON, which other code reads and changes through getters and
 * setters. Item, medal and room lists are rebuilt from JSON, one object per element, and item or
 * medal records that fail to parse are skipped. Daily free-gold counters, login name and password,
 * the sound, vibration and table settings and the game session ID are written as a fixed sequence
 * of typed values to record 1 of a record store and read back in the same order. Loading also
 * zeroes the daily free-gold count when the stored date is not today.
 */
package com.ralnoria.TexasOut;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The constructor is private, so every caller shares the object returned by instance().
 */
public class User {

    /**
     * Stored in betTool and written to the record as an int, so renumbering these changes how
     * earlier saved records are read.
     */
    public static final int BET_TOOL_WITH_GOLD = 0;
    public static final int BET_TOOL_WITH_BAR = 1;

    private String userName;
    private String password;
    private String nickName;
    private String avatar;
    private float honor;
    private float diamond;
    private float gold;
    private float propos;
    private String medal;
    private String[] itemCategoryNames;
    private Vector<Item> items;
    private Vector<Medal> medals;
    /**
     * Starts as "0", so the getter returns a non-null string before any setter call;
     * timeMedalUpdated starts the same way.
     */
    private String sessionIDWeb = "0";
    private String sessionIDGame;
    private String childSessionId;
    private String serverVersion;
    private String serverThreadID;
    private String serverInfoLastRequestTime;
    private Vector<Room> rooms;
    private Room myRoom;
    /**
     * Saved and loaded with the other free-gold counters; the setter never stores zero.
     */
    private int allFreeGoldToday;

    private Player playerMe;
    private static User instance;
    public boolean isSound = true;
    public boolean isViberate = true;
    public boolean isWatchAfterFold = true;
    public int betTool = BET_TOOL_WITH_BAR;

    public boolean isAutoRebuy = false;
    public boolean isLogedIn = false;
    private String loginEmail;
    private String loginMobile;
    private String loginSN;

    /**
     * loadSystemData compares the three date fields with Date.getYear, getMonth and getDate, so
     * they must use that form (years since 1900, months from 0) or every load will zero
     * freeGoldGotToday.
     */
    public int freeGoldGotToday;
    public int freeGoldYear;
    public int freeGoldMonth;
    public int freeGoldDate;
    public String txtFirstLogin;
    private String timeMedalUpdated = "0";

    private User() {
    }

    /**
     * The first call creates the object and later calls return that same one.
     */
    public static User instance() {
        if (instance == null)
            instance = new User();
        return instance;

    }

    public int getAllFreeGoldToday() {
        return allFreeGoldToday;
    }

    public void setAllFreeGoldToday(int allFreeGoldToday) {
        // A zero argument leaves the old value: after set(500) then set(0), the getter still
        // returns 500.
        if (allFreeGoldToday != 0) {
            this.allFreeGoldToday = allFreeGoldToday;
        }
    }

    public Player getPlayerMe() {
        return playerMe;
    }

    public void clearPlayerMe() {
        playerMe = null;
    }

    public void setPlayerMe(Player playerMe) {
        this.playerMe = playerMe;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getLoginEmail() {
        return loginEmail;
    }

    public void setLoginEmail(String loginEmail) {
        this.loginEmail = loginEmail;
    }

    public String getLoginMobile() {
        return loginMobile;
    }

    public void setLoginMobile(String loginMobile) {
        this.loginMobile = loginMobile;
    }

    public String getLoginSN() {
        return loginSN;
    }

    public void setLoginSN(String loginSN) {
        this.loginSN = loginSN;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public float getDiamond() {
        return diamond;
    }

    public void setDiamond(float diamond) {
        this.diamond = diamond;
    }

    public float getHonor() {
        return honor;
    }

    public void setHonor(float honor) {
        this.honor = honor;
    }

    public float getGold() {
        return gold;
    }

    public void setGold(float gold) {
        this.gold = gold;
    }

    public float getPropos() {
        return propos;
    }

    public void setPropos(float propos) {
        this.propos = propos;
    }

    public String getMedal() {
        return medal;
    }

    public void setMedal(String medal) {
        this.medal = medal;
    }

    public String[] getItemCategoryNames() {
        return itemCategoryNames;
    }

    public void setItemCategoryNames(String[] itemCategoryNames) {
        this.itemCategoryNames = itemCategoryNames;
    }

    public Vector<Item> getItems() {
        return items;
    }

    /**
     * @param itemArray
     *            the items to set
     * @throws JSONException
     */
    public void setItems(JSONArray itemArray) throws JSONException {
        // Replaces the previous list rather than extending it; an empty array leaves an empty
        // vector, and an element that is not an object makes getJSONObject throw, leaving the
        // items added so far.
        this.items = new Vector<Item>();
        for (int i = 0; i < itemArray.length(); i++) {
            addItem(itemArray.getJSONObject(i));
        }
    }

    public void setMedals(JSONArray medalArray) throws JSONException {
        // Same replace-then-fill pattern as setItems, with parse failures of single medals dropped
        // inside addMedal.
        this.medals = new Vector<Medal>();
        for (int i = 0; i < medalArray.length(); i++) {
            addMedal(medalArray.getJSONObject(i));
        }
    }

    public Vector<Medal> getMedals() {
        return medals;
    }

    public void addMedal(JSONObject jsonMedal) {
        // Lazily creating the vector lets addMedal be called before setMedals has ever run.
        if (medals == null)
            medals = new Vector<Medal>();
        try {
            Medal tmpMedal = new Medal(jsonMedal);
            medals.add(tmpMedal);
        } catch (JSONException e) {
            // a record with a missing key is left out, and the others are kept
        } catch (NumberFormatException e) {
            // so is one with a field that is no number
        }
    }

    public void addItem(JSONObject jsonItem) {
        // Only JSONException is caught here; any other exception from the Item constructor reaches
        // the caller.
        if (items == null)
            items = new Vector<Item>();
        try {
            Item tmpItem = new Item(jsonItem);
            items.add(tmpItem);
        } catch (JSONException e) {
            // a record with a missing key is left out, and the others are kept
        }
    }

    public String getSessionIDWeb() {
        return sessionIDWeb;
    }

    public void setSessionIDWeb(String sessionIDWeb) {
        this.sessionIDWeb = sessionIDWeb;
    }

    public String getSessionIDGame() {
        return sessionIDGame;
    }

    public void setSessionIDGame(String sessionIDGame) {
        this.sessionIDGame = sessionIDGame;
    }

    public String getServerThreadID() {
        return serverThreadID;
    }

    public void setServerThreadID(String serverThreadID) {
        this.serverThreadID = serverThreadID;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public String getServerInfoLastRequestTime() {
        return serverInfoLastRequestTime;
    }

    public void setServerInfoLastRequestTime(String serverInfoLastRequestTime) {
        this.serverInfoLastRequestTime = serverInfoLastRequestTime;
    }

    public Vector<Room> getRooms() {
        return rooms;
    }

    public void setRooms(JSONObject jsonRooms) throws JSONException {
        this.rooms = new Vector<Room>();
        // Reads keys "0", "1", "2" and so on and stops at the first missing one: for keys "0", "1"
        // and "3" only two rooms are built.
        for (int p = 0; jsonRooms.has(p + ""); p++) {
            addRoom(jsonRooms.getJSONObject(p + ""));
        }
    }

    public void addRoom(JSONObject jsonRoom) {
        // rooms must already exist, so this works only after setRooms; before that it throws
        // NullPointerException.
        rooms.add(new Room(jsonRoom));
    }

    public Room getMyRoom() {
        return myRoom;
    }

    public void setMyRoom(Room myRoom) {
        this.myRoom = myRoom;
    }

    public String getTimeMedalUpdated() {
        return timeMedalUpdated;
    }

    public void setTimeMedalUpdated(String timeMedalUpdated) {
        this.timeMedalUpdated = timeMedalUpdated;
    }

    public String getChildSessionId() {
        return childSessionId;
    }

    public void setChildSessionId(String childSessionId) {
        this.childSessionId = childSessionId;
    }

    static final String SYSTEM_DATA = "AGPoker";

    /**
     * Serialises the persistent fields into one byte array and stores it as record 1, creating the
     * store if needed.
     */
    public void saveSystemData(Context context) {
        RecordStore rs = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            rs = RecordStore.openRecordStore(context, SYSTEM_DATA, true);
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            // The write order here must match the read order in loadSystemData exactly, since the
            // record has no field names or markers.
            dos.writeInt(freeGoldGotToday);
            dos.writeInt(freeGoldYear);
            dos.writeInt(freeGoldMonth);
            dos.writeInt(freeGoldDate);
            dos.writeInt(allFreeGoldToday);
            dos.writeUTF(userName);
            dos.writeUTF(password);
            dos.writeBoolean(isSound);
            dos.writeBoolean(isViberate);
            dos.writeBoolean(isWatchAfterFold);
            dos.writeInt(betTool);
            dos.writeBoolean(isAutoRebuy);

            // The session ID is written only when set, so a record saved without it ends after
            // isAutoRebuy.
            if (sessionIDGame != null)
                dos.writeUTF(sessionIDGame);

            byte[] data = baos.toByteArray();
            // Overwrites record 1 in place, so each save replaces the previous one.
            rs.setRecord(1, data, 0, data.length);
        } catch (IOException ioe) {
            System.out.println(ioe);
        } finally {

            try {
                if (dos != null)
                    dos.close();
            } catch (IOException ignored) {
            }
            try {
                if (baos != null)
                    baos.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void loadSystemData(Context context) {

        RecordStore rs = null;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            // Opened without creating, so on first run a missing store or record raises an
            // exception, which the catch blocks below absorb, and the fields keep their current
            // values.
            rs = RecordStore.openRecordStore(context, SYSTEM_DATA, false);
            byte[] data = rs.getRecord(1);
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);

            freeGoldGotToday = dis.readInt();
            freeGoldYear = dis.readInt();
            freeGoldMonth = dis.readInt();
            freeGoldDate = dis.readInt();

            // Reset the daily free gold count when the saved date is not today
            int curYear = Calendar.getInstance().getTime().getYear();
            int curMonth = Calendar.getInstance().getTime().getMonth();
            int curDate = Calendar.getInstance().getTime().getDate();
            if (curYear != freeGoldYear || curMonth != freeGoldMonth
                    || curDate != freeGoldDate) {
                freeGoldGotToday = 0;
            }

            // Assigned directly, so unlike setAllFreeGoldToday a stored zero is taken as is.
            allFreeGoldToday = dis.readInt();

            instance().setUserName(dis.readUTF());
            instance().setPassword(dis.readUTF());
            isSound = dis.readBoolean();
            isViberate = dis.readBoolean();
            isWatchAfterFold = dis.readBoolean();
            betTool = dis.readInt();
            isAutoRebuy = dis.readBoolean();
            // Read last; when the save skipped it, this throws EOFException, which the IOException
            // handler catches, and every field read before it keeps its loaded value.
            sessionIDGame = dis.readUTF();
        } catch (IOException e) {
            System.out.println(e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // Each stream is closed in its own try so a failure closing one does not stop the
            // other from closing.
            try {
                if (dis != null)
                    dis.close();
            } catch (IOException ignored) {
            }
            try {
                if (bais != null)
                    bais.close();
            } catch (IOException ignored) {
            }

        }

    }

    /**
     * Calls clearImage on every room in the list and then on myRoom, skipping whichever is null.
     */
    public void clearRoosImage() {
        if (rooms != null) {
            Iterator<Room> i = rooms.iterator();
            while (i.hasNext()) {
                Room tmpRoom = i.next();
                tmpRoom.clearImage();
            }
        }
        if (myRoom != null) {
            myRoom.clearImage();
        }
    }

}
