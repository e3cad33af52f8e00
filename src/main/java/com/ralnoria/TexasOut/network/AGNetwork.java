package com.ralnoria.TexasOut.network;

import android.os.Looper;
import android.util.Log;

import com.ralnoria.TexasOut.User;
import com.ralnoria.android.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.HttpClient;
import org.apache.http.params.HttpParams;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The FUNCTION_ ids run from 0 through 32 with no two alike. Each request thread hands its id back
 * to the delegate with the reply, so one delegate can tell which call answered. Each public
 * request method returns OP_CODE_REQUEST_SENT as soon as its thread starts, so that return value
 * does not mean a reply has arrived.
 */
public class AGNetwork {

    public static final String WEB_SERVER_URL = "http://www.pokerhost.example/api/webservice.php";
    public static final String WEB_SERVER_PREFIX = "";
    private static final String GAME_SERVER_URL = "http://www.pokerhost.example/api/gameservice.php";
    private static final String GAME_SERVER_PREFIX = "";
    private static final String STATISTIC_SERVER_URL = "http://www.pokerhost.example/market/lp/";

    // -Dtexasout.server=http://127.0.0.1:PORT points every server address at that base instead
    public static String serverUrl(String url) {
        // Read on every call, so the system property can be set or changed at runtime and later
        // requests pick it up.
        String base = System.getProperty("texasout.server");
        return base == null ? url : url.replaceFirst("^https?://[^/]+", base);
    }
    
    // 指令定义
    // 与web服务器交互
    // 登录信息
    public final static int FUNCTION_GET_LOGIN = 0;
    public final static int FUNCTION_GET_REG = 1;
    public final static int FUNCTION_GET_INFO = 2;
    public final static int FUNCTION_GET_ACCOUNT = 3;

    public final static int FUNCTION_GET_PROPS = 4;

    public static final int FUNCTION_GOODS_LIST = 5;
    public static final int FUNCTION_GET_GOODS_EXCHANGE = 15;
    public static final int FUNCTION_GET_PROPS_USE = 16;
    public static final int FUNCTION_GET_GOLD_EXCHANGE = 23;
    public static final int FUNCTION_GET_ACTIVE_GOLD = 19;

    public static final int FUNCTION_GET_USER_MEDAL = 13;
    public static final int FUNCTION_SET_USER_AVATAR = 31;
    // 大厅刷新
    public static final int FUNCTION_REFRESH = 7;
    // 游戏服务器相关

    // 大厅操作
    public static final int FUNCTION_USER_SETTINGS = 10;
    public static final int FUNCTION_GAME_LIST = 6;
    public static final int FUNCTION_GAME_OPEN = 11;

    // 房间登录
    public static final int FUNCTION_GAME_JOIN = 9;
    public static final int FUNCTION_USER_BUYIN = 12;
    public static final int FUNCTION_AUTHENTICATE = 8;
    public static final int FUNCTION_GAME_SETTING = 22;
    public static final int FUNCTION_GAME_LEAVE = 21;

    // 牌局操作
    public static final int FUNCTION_GAME_ACTION = 14;

    /**
     * These values are sent as the "action" parameter of gameAction. Some strings match
     * GAME_EVENT_SYMBOL_ constants: ACTION_FOLD and GAME_EVENT_SYMBOL_ACTION_FOLD are both
     * "actionFold", and the post blind pair is shared too.
     */
    public static final String ACTION_POST_SMALL = "postSmall";
    public static final String ACTION_POST_BIG = "postBig";
    public static final String ACTION_POST_NOW_WAIT = "postNowWait";
    public static final String ACTION_FOLD = "actionFold";
    public static final String ACTION_CHECK_CALL = "actionCheckCall";
    public static final String ACTION_BET_RAISE = "actionBetRaise";
    public static final String ACTION_SHOW_MUCK = "showMuck";
    public static final String ACTION_REGISTER = "register";
    public static final String ACTION_RETURN = "return";
    public static final String ACTION_SIT_OUT = "sitout";
    public static final String ACTION_FOLD_AND_LEAVE = "foldAndLeave";
    public static final String ACTION_UNREGISTER = "unregister";

    public static final String EVENT_GAME_PARAMETERS = "gameParameters";
    public static final String EVENT_USER_BUYIN = "userBuyin";
    public static final String EVENT_GAME_JOIN = "gameJoin";
    public static final String EVENT_AUTHENTICATE = "authenticate";
    public static final String EVENT_GAME_OPEN = "gameOpen";
    public static final String EVENT_GAME_REQUEST = "gameRequest";
    public static final String EVENT_GAME_EVENT = "gameEvent";
    public static final String EVENT_GAME_STATUS_INFO = "statusInfo";
    public static final String EVENT_REFRESH_SERVER_INFO = "serverInfo";
    
    public static final String GAME_EVENT_SYMBOL_DEAL_HOLE = "dealHole";
    public static final String GAME_EVENT_SYMBOL_DEAL_COMMUNITY = "dealCommunity";
    public static final String GAME_EVENT_SYMBOL_USER_STATUS_CHANGE = "userStatusChange";
    public static final String GAME_EVENT_SYMBOL_ACTION_FOLD = "actionFold";
    public static final String GAME_EVENT_SYMBOL_ACTION_ALL_IN = "actionAllIn";
    public static final String GAME_EVENT_SYMBOL_ACTION_BET = "actionBet";
    public static final String GAME_EVENT_SYMBOL_ACTION_CALL = "actionCall";
    public static final String GAME_EVENT_SYMBOL_ACTION_CHECK = "actionCheck";
    public static final String GAME_EVENT_SYMBOL_ACTION_RAISE = "actionRaise";
    public static final String GAME_EVENT_SYMBOL_GAME_CLOSE = "gameClose";
    public static final String GAME_EVENT_SYMBOL_BETTING_DONE = "bettingDone";
    public static final String GAME_EVENT_SYMBOL_HAND_STATUS = "handStatus";
    public static final String GAME_EVENT_SYMBOL_PLAYER_INFO = "userDisplayName";
    public static final String GAME_EVENT_SYMBOL_POST_SMALL = "postSmall";
    public static final String GAME_EVENT_SYMBOL_POST_BIG = "postBig";
    public static final String GAME_EVENT_SYMBOL_HAND_ID = "handID";
    public static final String GAME_EVENT_SYMBOL_SET_DEALER = "setDealer";
    public static final String GAME_EVENT_SYMBOL_ACTION_MUCK = "actionMuck";
    public static final String GAME_EVENT_SYMBOL_ACTION_SHOW = "actionShow";
    public static final String GAME_EVENT_SYMBOL_POT_GIVE = "potGive";
    public static final String GAME_EVENT_SYMBOL_POT_RETURN_UNCALLED = "potReturnUncalled";
    /**
     * The five GAME_SETTING_ values equal ACTION_FOLD_AND_LEAVE, ACTION_RETURN, ACTION_SIT_OUT,
     * ACTION_REGISTER and ACTION_UNREGISTER, so either set yields the same "action" string for
     * gameSetting.
     */
    public static final String GAME_SETTING_FOLD_AND_LEAVE = "foldAndLeave";
    public static final String GAME_SETTING_RETURN = "return";
    public static final String GAME_SETTING_SIT_OUT = "sitout";
    public static final String GAME_SETTING_REGISTER = "register";
    public static final String GAME_SETTING_UNREGISTER = "unregister";

    // 新闻
    public static final int FUNCTION_GET_NEWS_SORT = 26;
    public static final int FUNCTION_GET_TOP_NEWS = 27;
    public static final int FUNCTION_GET_NEWS_DETAIL = 28;
    // 支付方式
    public static final int FUNCTION_GET_PAYMENT_LIST = 24;
    public static final int FUNCTION_GET_SECURE_ORDER = 25;
    public static final int FUNCTION_GET_CARD_PAY = 29;
    public static final int FUNCTION_GET_ALI_PAY = 30;
    /**
     * This URL is not passed through serverUrl anywhere in this class, so the texasout.server
     * property does not redirect it.
     */
    public static final String ALIPAY_NOTIFY_URL = "http://www.pokerhost.example/pay/secure_notify_url.php";
    public static final int FUNCTION_GET_PROPS_SALE = 17;
    public static final int FUNCTION_GET_PROPS_GIFT = 18;
    public static final int FUNCTION_GET_USER_MOBILE_BIND = 20;

    // 统计
    public static final int FUNCTION_STATISTIC = 32;

    /**
     * networkPrepare compares only against STATE_STANDBY. The worker thread sets CONNECTING before
     * each attempt and RESPONSING while it handles a reply. STATE_INIT is never assigned in this
     * class.
     */
    private static final int STATE_STANDBY = 0;
    private static final int STATE_INIT = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_RESPONSING = 3;

    /**
     * Every public request method returns one of these two codes. THREAD_BUSY means no thread was
     * started and the delegate will not be called for that request.
     */
    public static final int OP_CODE_THREAD_BUSY = 0;
    public static final int OP_CODE_REQUEST_SENT = 1;

    // 重发请求前的等待(毫秒)
    private static final long RETRY_DELAY = 1000;

    /**
     * Shared by the caller's thread, which reads it in networkPrepare, and by each NetworkThread,
     * which writes it. This one field is the only gate that holds requests back while another is
     * in flight.
     */
    private int state;
    private HttpClient httpClient;

    private HttpParams httpParams;

    /**
     * Set lazily by instance(). The public constructor can still make other objects, and each of
     * those has its own state gate.
     */
    private static AGNetwork instance;

    /**
     * Every call runs init(null), which puts state back to STATE_STANDBY. Fetching the instance
     * therefore re-opens the gate even if a request thread is still retrying.
     */
    public static AGNetwork instance() {
        if (instance == null) {
            instance = new AGNetwork();
        }
        instance.init(null);
        return instance;
    }

    /**
     * Starts in STATE_STANDBY so the first request is accepted.
     */
    public AGNetwork() {
        init(null);
    }

    public void clear() {
    }

    public void init(Map<Object, Object> params) {
        // The params map is not read; the only effect is resetting the busy gate.
        state = STATE_STANDBY;
    }

    public int getUserLogin(AGNetworkDelegate delegate, String username, String password) {
        // The same shape repeats in every request method. If the gate is open, build the query,
        // start a NetworkThread and return REQUEST_SENT; otherwise return THREAD_BUSY and build
        // nothing.
        if (networkPrepare(delegate)) {

            StringBuffer url = new StringBuffer("");

            url = addPara(url, "method", "getUserLogin");
            // Only free-text values go through URLEncoder.encode. Values that addPara appends as
            // given would break the query if they held "&" or "=".
            url = addPara(url, "username", URLEncoder.encode(username));

            // The server receives a 40-character lowercase hex SHA-1 of the password, never the
            // password text itself.
            url = addPara(url, "password", sha1Hex(password));
            new NetworkThread(delegate, FUNCTION_GET_LOGIN, WEB_SERVER_URL, url.toString()).start();
            return OP_CODE_REQUEST_SENT;
        } else {
            Log.e("Error", "上次请求尚未获得结果");
            return OP_CODE_THREAD_BUSY;
        }
    }

    // SHA1摘要, as 40 hex digits
    private static String sha1Hex(String password) {
        // Starts as the raw password so the method still has a value to pad and return when the
        // digest call throws.
        String passwordSecured = password;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(password.getBytes());
            // BigInteger with signum 1 treats the 20 digest bytes as an unsigned number.
            // toString(16) drops leading zero digits, so a digest whose first byte is 0x0a yields
            // 39 hex digits.
            passwordSecured = new BigInteger(1, md.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // 返回的值位数少于40时补0
        for (; passwordSecured.length() < 40;) {
            // Pads on the left back to 40 digits. In the 0x0a case one '0' is added, giving "0a…".
            passwordSecured = '0' + passwordSecured;
        }
        return passwordSecured;
    }

    /**
     * Puts "&" before a pair only when the buffer already holds text. For example, "" plus
     * method=getUserLogin gives "method=getUserLogin", then "&username=bob" follows. The same
     * buffer is changed and returned, so callers' reassignment of url is harmless.
     */
    private StringBuffer addPara(StringBuffer txtPara, String key, String value) {
        if (txtPara.toString().length() > 0)
            txtPara.append("&");
        txtPara.append(key);
        txtPara.append("=");
        txtPara.append(value);
        return txtPara;
    }

    /**
     * username, password and nickname are URL-encoded. card_no, login_sn and stats_id (from
     * txtStatistic) are appended exactly as passed.
     */
    public int getUserReg(AGNetworkDelegate delegate, String username, String password, String nickname,
            String card_no, String login_sn, String txtStatistic) {
        if (networkPrepare(delegate)) {

            StringBuffer url = new StringBuffer("");

            url = addPara(url, "method", "getUserReg");
            url = addPara(url, "username", URLEncoder.encode(username));

            url = addPara(url, "password", URLEncoder.encode(password));

            url = addPara(url, "nickname", URLEncoder.encode(nickname));

            url = addPara(url, "card_no", card_no);
            url = addPara(url, "login_sn", login_sn);
            url = addPara(url, "stats_id", txtStatistic);
            new NetworkThread(delegate, FUNCTION_GET_REG, WEB_SERVER_URL, url.toString()).start();
            return OP_CODE_REQUEST_SENT;
        } else {
            return OP_CODE_THREAD_BUSY;
        }
    }

    public int setUserAvatar(AGNetworkDelegate delegate, int avatarID, String sessionID) {
        if (networkPrepare(delegate)) {

            StringBuffer url = new StringBuffer("");

            url = addPara(url, "method", "setUserAvatar");
            // The empty-string concatenation turns the int id into decimal text, for example 7
            // becomes "7".
            url = addPara(url, "avatarid", "" + avatarID);
            url = addPara(url, "session_id", sessionID);

            new NetworkThread(delegate, FUNCTION_SET_USER_AVATAR, WEB_SERVER_URL, url.toString()).start();
            return OP_CODE_REQUEST_SENT;
        } else {
            return OP_CODE_THREAD_BUSY;
        }
    }

    public int getUserAccount(AGNetworkDelegate delegate, String sessionID) {
        if (networkPrepare(delegate)) {

            StringBuffer url = new StringBuffer("");
            url = addPara(url, "method", "getUserAccount");
            url = addPara(url, "session_id", sessionID);

            new NetworkThread(delegate, FUNCTION_GET_ACCOUNT, WEB_SERVER_URL, url.toString()).start();
            return OP_CODE_REQUEST_SENT;
        } else {
            return OP_CODE_THREAD_BUSY;
        }
    }

    public int getUserMedal(AGNetworkDelegate delegate, String sessionID, String updateTime) {
        if (networkPrepare(delegate)) {

            StringBuffer url = new StringBuffer("");
            url = addPara(url, "method", "getUserMedal");
            url = addPara(url, "session_id", sessionID);

            url = addPara(url, "update_time", updateTime);

            new NetworkThread(delegate, FUNCTION_GET_USER_MEDAL, WEB_SERVER_URL, url.toString()).start();
            return OP_CODE_REQUEST_SENT;
        } else {
            return OP_CODE_THREAD_BUSY;
        }
    }

    public int getGoodsList(AGNetworkDelegate delegate, String type) {
        if (networkPrepare(delegate)) {
            StringBuffer url = new StringBuffer("");

            url = addPara(url, "method", "getGoodsList");
            url = addPara(url, "type", type);

            new NetworkThread(delegate, FUNCTION_GOODS_LIST, WEB_SERVER_URL, url.toString()).start();
            return OP_CODE_REQUEST_SENT;
        } else {
            return OP_CODE_THREAD_BUSY;
        }
    }

    public int getGoodsExchange(AGNetworkDelegate delegate, int goodsID, String sessionID) {
        if (networkPrepare(delegate)) {
            StringBuffer url = new StringBuffer("");

            url = addPara(url, "method", "getGoodsExchange");
            url = addPara(url, "goods_id", "" + goodsID);
            url = addPara(url, "session_id", sessionID);

            new NetworkThread(delegate, FUNCTION_GET_GOODS_EXCHANGE, WEB_SERVER_URL, url.toString()).start();
            return OP_CODE_REQUEST_SENT;
        } else {
            return OP_CODE_THREAD_BUSY;
        }
    }

    public int getGoldExchange(AGNetworkDelegate delegate, int number, String sessionID) {
        if (networkPrepare(delegate)) {
            StringBuffer url = new StringBuffer("");

            url = addPara(url, "method", "getGoldExchange");
            url = addPara(url, "number", "" + number);
            url = addPara(url, "session_id", sessionID);

            new NetworkThread(delegate, FUNCTION_GET_GOLD_EXCHANGE, WEB_SERVER_URL, url.toString()).start();
            return OP_CODE_REQUEST_SENT;
        } else {
            return OP_CODE_THREAD_BUSY;
        }
    }

    public int getActiveGold(AGNetworkDelegate delegate, String sessionID) {
        if (networkPrepare(delegate)) {
            StringBuffer url = new StringBuffer("");

            url = addPara(url, "method", "getActiveGold");
            url = addPara(url, "session_id", sessionID);

            new NetworkThread(delegate, FUNCTION_GET_ACTIVE_GOLD, WEB_SERVER_URL, url.toString()).start();
            return OP_CODE_REQUEST_SENT;
        } else {
            return OP_CODE_THREAD_BUSY;
        }
    }

    public int getUserProps(AGNetworkDelegate delegate, String sessionID) {
        if (networkPrepare(delegate)) {

            StringBuffer url = new StringBuffer("");
            url = addPara(url, "method", "getUserProps");
            url = addPara(url, "session_id", sessionID);

            new NetworkThread(delegate, FUNCTION_GET_PROPS, WEB_SERVER_URL, url.toString()).start();
            return OP_CODE_REQUEST_SENT;
        } else {
            return OP_CODE_THREAD_BUSY;
        }
    }

    public int getPropsUse(AGNetworkDelegate delegate, int pid, String sessionID) {
        if (networkPrepare(delegate)) {
            StringBuffer url = new StringBuffer("");
            url = addPara(url, "method", "getPropsUse");
            url = addPara(url, "pid", "" + pid);
            url = addPara(url, "session_id", sessionID);

            new NetworkThread(delegate, FUNCTION_GET_PROPS_USE, WEB_SERVER_URL, url.toString()).start();
            return OP_CODE_REQUEST_SENT;
        } else {
            return OP_CODE_THREAD_BUSY;
        }
    }

    /**
     * 获取支付列表
     * 
     * @param delegate
     * @param sessionID
     * @return
     */
    public int getPaymentList(AGNetworkDelegate delegate, String sessionID) {
        // Like all web-server calls here, it sends the session as "session_id". The game-server
        // calls further down use "sessid" instead.
        if (networkPrepare(delegate)) {
            StringBuffer url = new StringBuffer("");

            url = addPara(url, "method", "getPaymentList");
            url = addPara(url, "session_id", sessionID);

            new NetworkThread(delegate, FUNCTION_GET_PAYMENT_LIST, WEB_SERVER_URL, url.toString()).start();
            return OP_CODE_REQUEST_SENT;
        } else {
            return OP_CODE_THREAD_BUSY;
        }
    }

    /**
     * 在发起支付之前，从服务器获得相关信息
     * 
     * @param delegate
     * @param goodID
     * @param sessionID
     * @return
     */
    public int getSecureOrder(AGNetworkDelegate delegate, int goodID, String sessionID) {
        if (networkPrepare(delegate)) {
            StringBuffer url = new StringBuffer("");

            url = addPara(url, "method", "getSecureOrder");
            url = addPara(url, "pay_goods_id", "" + goodID);
            url = addPara(url, "session_id", sessionID);

            new NetworkThread(delegate, FUNCTION_GET_SECURE_ORDER, WEB_SERVER_URL, url.toString()).start();
            return OP_CODE_REQUEST_SENT;
        } else {
            return OP_CODE_THREAD_BUSY;
        }
    }

    /**
     * 卡支付
     * 
     * @param delegate
     * @param card
     * @param card_passwor
     * @param pay_goods_id
     * @param card_type
     * @param sessionID
     * @return
     */
    public int getCardPay(AGNetworkDelegate delegate, String card, String card_passwor, int pay_goods_id,
            String card_type, String sessionID) {
        if (networkPrepare(delegate)) {
            StringBuffer url = new StringBuffer("");

            url = addPara(url, "method", "getCardPay");
            // Card number and card password are URL-encoded. card_type and session_id are appended
            // as given.
            url = addPara(url, "card_no", URLEncoder.encode(card));
            url = addPara(url, "card_password", URLEncoder.encode(card_passwor));
            url = addPara(url, "pay_goods_id", "" + pay_goods_id);
            url = addPara(url, "card_type", card_type);
            url = addPara(url, "session_id", sessionID);

            new NetworkThread(delegate, FUNCTION_GET_CARD_PAY, WEB_SERVER_URL, url.toString()).start();
            return OP_CODE_REQUEST_SENT;
        } else {
            return OP_CODE_THREAD_BUSY;
        }
    }

    public int getAliPay(AGNetworkDelegate delegate, int pay_goods_id, String sessionID) {
        if (networkPrepare(delegate)) {
            StringBuffer url = new StringBuffer("");

            url = addPara(url, "method", "getAliPay");
            url = addPara(url, "pay_goods_id", "" + pay_goods_id);
            url = addPara(url, "session_id", sessionID);

            new NetworkThread(delegate, FUNCTION_GET_ALI_PAY, WEB_SERVER_URL, url.toString()).start();
            return OP_CODE_REQUEST_SENT;
        } else {
            return OP_CODE_THREAD_BUSY;
        }
    }

    public int getUserMobileBind(AGNetworkDelegate delegate, int pid, String sessionID) {
        if (networkPrepare(delegate)) {
            StringBuffer url = new StringBuffer("");
            url = addPara(url, "method", "getUserMobileBind");
            url = addPara(url, "pid", "" + pid);
            url = addPara(url, "session_id", sessionID);

            new NetworkThread(delegate, FUNCTION_GET_USER_MOBILE_BIND, WEB_SERVER_URL, url.toString()).start();
            return OP_CODE_REQUEST_SENT;
        } else {
            return OP_CODE_THREAD_BUSY;
        }
    }

    public int getPropsSale(AGNetworkDelegate delegate, int pid, int number, String sessionID) {
        if (networkPrepare(delegate)) {
            StringBuffer url = new StringBuffer("");
            url = addPara(url, "method", "getPropsSale");
            url = addPara(url, "pid", "" + pid);
            url = addPara(url, "number", "" + number);
            url = addPara(url, "session_id", sessionID);

            new NetworkThread(delegate, FUNCTION_GET_PROPS_SALE, WEB_SERVER_URL, url.toString()).start();
            return OP_CODE_REQUEST_SENT;
        } else {
            return OP_CODE_THREAD_BUSY;
        }
    }

    public int getPropsGift(AGNetworkDelegate delegate, int pid, String nickname, int number, String sessionID) {
        if (networkPrepare(delegate)) {
            StringBuffer url = new StringBuffer("");
            url = addPara(url, "method", "getPropsGift");
            url = addPara(url, "pid", "" + pid);
            // The recipient nickname is free text, so it is encoded. The numeric pid and number
            // are sent in decimal.
            url = addPara(url, "nickname", URLEncoder.encode(nickname));
            url = addPara(url, "number", "" + number);
            url = addPara(url, "session_id", sessionID);

            new NetworkThread(delegate, FUNCTION_GET_PROPS_GIFT, WEB_SERVER_URL, url.toString()).start();
            return OP_CODE_REQUEST_SENT;
        } else {
            return OP_CODE_THREAD_BUSY;
        }
    }

    public int getUserInfo(AGNetworkDelegate delegate, String sessionID) {
        if (networkPrepare(delegate)) {
            StringBuffer url = new StringBuffer("");

            url = addPara(url, "method", "getUserInfo");
            url = addPara(url, "session_id", sessionID);

            new NetworkThread(delegate, FUNCTION_GET_INFO, WEB_SERVER_URL, url.toString()).start();
            return OP_CODE_REQUEST_SENT;
        } else {
            return OP_CODE_THREAD_BUSY;
        }
    }

    public int getNewsSort(AGNetworkDelegate delegate, String sessionID) {
        if (networkPrepare(delegate)) {
            StringBuffer url = new StringBuffer("");
            url = addPara(url, "method", "getNewsSort");
            url = addPara(url, "session_id", sessionID);

            new NetworkThread(delegate, FUNCTION_GET_NEWS_SORT, WEB_SERVER_URL, url.toString()).start();
            return OP_CODE_REQUEST_SENT;
        } else {
            return OP_CODE_THREAD_BUSY;
        }
    }

    /**
     * page and pageNum are sent as the "page" and "page_num" parameters. This code does not check
     * their range.
     */
    public int getTopNews(AGNetworkDelegate delegate, int sort, int page, int pageNum, String sessionID) {
        if (networkPrepare(delegate)) {

            StringBuffer url = new StringBuffer("");

            url = addPara(url, "method", "getTopNews");
            url = addPara(url, "sort", "" + sort);
            url = addPara(url, "page", "" + page);
            url = addPara(url, "page_num", "" + pageNum);
            url = addPara(url, "session_id", sessionID);

            new NetworkThread(delegate, FUNCTION_GET_TOP_NEWS, WEB_SERVER_URL, url.toString()).start();
            return OP_CODE_REQUEST_SENT;
        } else {
            return OP_CODE_THREAD_BUSY;
        }
    }

    public int getNewsDetail(AGNetworkDelegate delegate, int news_id, String sessionID) {
        if (networkPrepare(delegate)) {

            StringBuffer url = new StringBuffer("");

            url = addPara(url, "method", "getNewsDetail");
            url = addPara(url, "news_id", "" + news_id);
            url = addPara(url, "session_id", sessionID);

            new NetworkThread(delegate, FUNCTION_GET_NEWS_DETAIL, WEB_SERVER_URL, url.toString()).start();
            return OP_CODE_REQUEST_SENT;
        } else {
            return OP_CODE_THREAD_BUSY;
        }
    }

    public int gameList(AGNetworkDelegate delegate, String sessionID) {
        if (networkPrepare(delegate)) {
            StringBuffer url = new StringBuffer("");
            url = addPara(url, "method", "gameList");
            // Game-server methods name the session parameter "sessid" and send to GAME_SERVER_URL.
            // Every method from here through refresh does the same.
            url = addPara(url, "sessid", sessionID);
            new NetworkThread(delegate, FUNCTION_GAME_LIST, GAME_SERVER_URL, url.toString()).start();
            return OP_CODE_REQUEST_SENT;
        } else {
            Log.e("AGNetwork", "上次请求尚未完成！");
            return OP_CODE_THREAD_BUSY;
        }
    }

    public int gameOpen(AGNetworkDelegate delegate, String selection, String sessID) {
        if (networkPrepare(delegate)) {
            StringBuffer url = new StringBuffer("");
            url = addPara(url, "method", "gameOpen");
            url = addPara(url, "selection", selection);
            url = addPara(url, "sessid", sessID);
            new NetworkThread(delegate, FUNCTION_GAME_OPEN, GAME_SERVER_URL, url.toString()).start();

            return OP_CODE_REQUEST_SENT;
        } else {
            Log.e("AGNetwork", "上次请求尚未完成！");
            return OP_CODE_THREAD_BUSY;
        }
    }

    /*
     * 统计 ?do=stats&u1=...&u2=...
     */
    public int statistic(AGNetworkDelegate delegate, String u1, String u2) {
        if (networkPrepare(delegate)) {
            StringBuffer url = new StringBuffer("");
            url = addPara(url, "do", "stats");
            url = addPara(url, "u1", u1);
            url = addPara(url, "u2", u2);
            new NetworkThread(delegate, FUNCTION_STATISTIC, STATISTIC_SERVER_URL, url.toString()).start();
            return OP_CODE_REQUEST_SENT;
        } else {
            Log.e("AGNetwork", "上次请求尚未完成！");
            return OP_CODE_THREAD_BUSY;
        }
    }

    /**
     * @param delegate
     * @param action
     * @param value
     * @param childSessionID
     * @return
     */
    public int gameAction(AGNetworkDelegate delegate, String action, int value, String childSessionID) {
        if (networkPrepare(delegate)) {
            StringBuffer url = new StringBuffer("");
            url = addPara(url, "method", "gameAction");
            url = addPara(url, "action", action);
            // String.valueOf gives the decimal form of value, so a bet of 200 goes out as
            // "value=200".
            url = addPara(url, "value", String.valueOf(value));
            url = addPara(url, "sessid", childSessionID);
            // Runs on the caller's thread before the request thread starts. It runs only when the
            // gate accepted the request, so a THREAD_BUSY return leaves the player untouched.
            User.instance().getPlayerMe().stopActing();
            new NetworkThread(delegate, FUNCTION_GAME_ACTION, GAME_SERVER_URL, url.toString()).start();

            return OP_CODE_REQUEST_SENT;
        } else {
            Log.e("AGNetwork", "上次请求尚未完成！");
            return OP_CODE_THREAD_BUSY;
        }
    }

    public int gameSetting(AGNetworkDelegate delegate, String action, String sessid) {
        if (networkPrepare(delegate)) {
            StringBuffer url = new StringBuffer("");
            url = addPara(url, "method", "gameSetting");
            url = addPara(url, "action", action);
            url = addPara(url, "sessid", sessid);
            // Same order as in gameAction: the local player object is updated first, then the
            // settings request is sent.
            User.instance().getPlayerMe().stopActing();
            new NetworkThread(delegate, FUNCTION_GAME_SETTING, GAME_SERVER_URL, url.toString()).start();

            return OP_CODE_REQUEST_SENT;
        } else {
            Log.e("AGNetwork", "上次请求尚未完成！");
            return OP_CODE_THREAD_BUSY;
        }
    }

    public int userBuyin(AGNetworkDelegate delegate, int amount, String sessID) {
        if (networkPrepare(delegate)) {
            StringBuffer url = new StringBuffer("");
            url = addPara(url, "method", "userBuyin");
            url = addPara(url, "amount", "" + amount);
            url = addPara(url, "sessid", sessID);

            new NetworkThread(delegate, FUNCTION_USER_BUYIN, GAME_SERVER_URL, url.toString()).start();

            return OP_CODE_REQUEST_SENT;
        } else {
            Log.e("AGNetwork", "上次请求尚未完成！");
            return OP_CODE_THREAD_BUSY;
        }
    }

    public int gameJoin(AGNetworkDelegate delegate, String selection, String sessID) {
        if (networkPrepare(delegate)) {
            StringBuffer url = new StringBuffer("");
            url = addPara(url, "method", "gameJoin");
            // selection is optional. With null, the query carries only method and sessid.
            if (selection != null)
                url = addPara(url, "selection", selection);
            url = addPara(url, "sessid", sessID);

            new NetworkThread(delegate, FUNCTION_GAME_JOIN, GAME_SERVER_URL, url.toString()).start();

            return OP_CODE_REQUEST_SENT;
        } else {
            Log.e("AGNetwork", "上次请求尚未完成！");
            return OP_CODE_THREAD_BUSY;
        }
    }

    public int gameLeave(AGNetworkDelegate delegate, String sessID) {
        if (networkPrepare(delegate)) {
            StringBuffer url = new StringBuffer("");
            url = addPara(url, "method", "gameLeave");
            url = addPara(url, "sessid", sessID);

            new NetworkThread(delegate, FUNCTION_GAME_LEAVE, GAME_SERVER_URL, url.toString()).start();

            return OP_CODE_REQUEST_SENT;
        } else {
            Log.e("AGNetwork", "上次请求尚未完成！");
            return OP_CODE_THREAD_BUSY;
        }
    }

    public int userSettings(AGNetworkDelegate delegate, Boolean isSave, String setting, String sessionIDGame) {
        if (networkPrepare(delegate)) {
            StringBuffer url = new StringBuffer("");
            url = addPara(url, "method", "userSettings");

            // isSave is a boxed Boolean, so passing null throws NullPointerException when it is
            // unboxed here. key1 is sent only on save.
            if (isSave) {
                url = addPara(url, "isSave", "1");
                url = addPara(url, "key1", setting);
                url = addPara(url, "sessid", sessionIDGame);
            } else {
                url = addPara(url, "isSave", "0");
                url = addPara(url, "sessid", sessionIDGame);
            }

            new NetworkThread(delegate, FUNCTION_USER_SETTINGS, GAME_SERVER_URL, url.toString()).start();
            return OP_CODE_REQUEST_SENT;
        } else {
            Log.e("AGNetwork", "上次请求尚未完成！");
            return OP_CODE_THREAD_BUSY;
        }
    }

    public int authenticate(AGNetworkDelegate delegate, String sessionIDGame, String username, String password,
            String imei) {
        if (networkPrepare(delegate)) {
            StringBuffer url = new StringBuffer("");
            url = addPara(url, "method", "authenticate");
            url = addPara(url, "sessid", sessionIDGame);
            url = addPara(url, "username", URLEncoder.encode(username));
            url = addPara(url, "password", sha1Hex(password));
            // The value passed as imei is sent under the parameter name "mac".
            url = addPara(url, "mac", imei);
            new NetworkThread(delegate, FUNCTION_AUTHENTICATE, GAME_SERVER_URL, url.toString()).start();
            return OP_CODE_REQUEST_SENT;
        } else {
            return OP_CODE_THREAD_BUSY;
        }
    }

    public int refresh(AGNetworkDelegate delegate, String sessionIDGame) {
        if (networkPrepare(delegate)) {
            StringBuffer url = new StringBuffer("");
            url = addPara(url, "method", "refresh");
            // Without a game session, refresh sends only method=refresh.
            if (sessionIDGame != null)
                url = addPara(url, "sessid", sessionIDGame);
            new NetworkThread(delegate, FUNCTION_REFRESH, GAME_SERVER_URL, url.toString()).start();
            return OP_CODE_REQUEST_SENT;
        }
        return OP_CODE_THREAD_BUSY;
    }

    /**
     * The delegate argument is not read; the answer depends only on state. state becomes
     * CONNECTING when the new thread runs, not when a request method returns.
     */
    private boolean networkPrepare(AGNetworkDelegate delegate) {
        return state == STATE_STANDBY;
    }

    /**
     * Holds one request: its delegate, target server, query string and function id. The background
     * thread is created in start(), not by the constructor.
     */
    private class NetworkThread implements Runnable {

        private AGNetworkDelegate delegate;
        private String serverURL;
        private String url;
        private int functionID;
        /**
         * Loop flag for run(). It stays false until a usable reply arrives, and while it is false
         * the request is sent again.
         */
        private boolean isReceivedData;

        public NetworkThread(AGNetworkDelegate delegate, int functionID, String serverUrl, String order) {
            this.functionID = functionID;
            this.delegate = delegate;
            this.serverURL = serverUrl;
            this.url = order;
        }

        public void start() {
            // Reset before the thread is created, so run() always makes at least one attempt.
            isReceivedData = false;
            new Thread(this).start();
        }

        // 拼接完整请求地址，参数未加密
        private String fullRequestUrl(String link) {
            // The link is first run through Utils.changeTxt, "&" to "#@$" and back again. The
            // parameters go out as plain query text.
            String encoded = link;
            encoded = Utils.changeTxt(encoded, "&", "#@$");
            encoded = Utils.changeTxt(encoded, "#@$", "&");
            // The server address passes through serverUrl here for every request, so the
            // texasout.server property reaches web, game and statistics calls alike.
            return serverUrl(serverURL) + "?" + encoded;
        }

        private String getRequest(String link) {
            String requestUrl = fullRequestUrl(link);
            // Only the server address is logged; the query with its parameters is not.
            Log.e("Order", "最终指令|" + serverURL);
            String result = "";
            BufferedReader reader = null;
            HttpURLConnection conn = null;
            try {
                URL url = new URL(requestUrl);
                conn = (HttpURLConnection) url.openConnection();
                // The 6-second limit covers only opening the connection. No read timeout is set,
                // so a server that accepts and then stalls can block readLine.
                conn.setConnectTimeout(6 * 1000);
                conn.connect();

                InputStream urlStream = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(urlStream));
                String sLine = "";
                // Lines are joined with no separator, so a multi-line reply becomes one string
                // before JSON parsing.
                while ((sLine = reader.readLine()) != null) {
                    result += sLine;
                }
                Log.e("Order", "服务器反馈|" + result);
                reader.close();

                urlStream.close();

                conn.disconnect();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null)
                    conn.disconnect();
            }

            // Stays "" when the connection or read fails before any line arrives, and run() treats
            // that as a failed attempt.
            return result;
        }

        @Override
        public void run() {

            // Gives this new thread its own Looper, as Android requires before a Handler can be
            // created on it. Each request uses a fresh thread, so prepare is never called twice on
            // one thread.
            Looper.prepare();

            // Keeps retrying the same query until the server gives a usable reply.
            while (!isReceivedData) {

                // Set again at the start of each attempt, so a retry keeps the gate closed to new
                // requests.
                state = STATE_CONNECTING;

                Log.e("request", String.valueOf(functionID));
                String strReturn = getRequest(this.url);

                // A reply counts as usable only when it is non-null, non-empty and not the literal
                // text "error". Anything else triggers another attempt after the delay.
                if (strReturn != null && strReturn.length() > 0 && !strReturn.equals("error")) {
                    isReceivedData = true;
                } else {
                    isReceivedData = false;
                    Log.e("Error", "遇到IOException,正在重发请求！");
                    try {
                        // A one-second pause between attempts. An interrupt only cuts the pause
                        // short; the loop still goes on.
                        Thread.sleep(RETRY_DELAY);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (isReceivedData) {

                    // Marks that a reply is being handled. The gate stays closed until the
                    // callback returns.
                    state = STATE_RESPONSING;

                    // Escapes are decoded before JSON parsing, so the decoded characters end up
                    // inside the JSON text.
                    String result = UnicodeToString(strReturn);

                    // 去除字符串关键字前部的非法字符
                    if (result.length() > 1 && result.charAt(0) != '{' && result.charAt(0) != '['
                            && result.charAt(1) == '{') {
                        // Drops one character only when the second character already starts an
                        // object. "x{\"op\":1}" becomes "{\"op\":1}", while a reply starting with
                        // "[" or with two stray characters is left alone.
                        Log.e("Error", "移除" + result.charAt(0));
                        result = result.substring(1);
                    }

                    // Used only in the log lines below to show which delegate class gets the
                    // reply.
                    String className = "null";
                    if (delegate != null)
                        className = delegate.getClass().getSimpleName();

                    if (functionID == AGNetwork.FUNCTION_STATISTIC)// 统计接口返回是纯文本
                    {
                        // The plain-text statistics reply becomes a small JSON object. "ok"
                        // becomes {"op":1,"info":"ok"}, so the delegate gets the same JSONObject
                        // shape as every other call.
                        result = "{\"op\":1,\"info\":\"" + result + "\"}";
                    }

                    // Refresh replies go to a separate log tag and are also printed to standard
                    // output. All other replies share the directResult tag.
                    if (functionID == FUNCTION_REFRESH) { // 大厅刷新接口
                        Log.w("refreshResult", className + "|" + result);
                        System.out.println(result);
                    } else
                        Log.w("directResult", className + "|" + result);

                    // each request's own reply: requests of several threads run at once
                    JSONObject jsonResponse = null;
                    try {
                        // If parsing fails the exception is only printed, jsonResponse stays null,
                        // and the callback below is skipped.
                        jsonResponse = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (delegate != null && jsonResponse != null) {
                        // Runs on this worker thread, not the UI thread. The delegate gets the
                        // function id chosen by the request method that built this thread.
                        delegate.callBack(functionID, jsonResponse);
                    }
                    // Re-opens the gate only after the callback has returned. It is reached even
                    // when the reply failed to parse, so an unparsable reply still ends the
                    // request.
                    state = STATE_STANDBY;
                }
            }
        }
    }

    private String UnicodeToString(String str) {
        Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
        Matcher matcher = pattern.matcher(str);
        char ch;
        // The matcher walks the original string, while str is rebuilt on each match.
        while (matcher.find()) {
            // Parses the four digits as base 16. "0041" gives 65, which is 'A'.
            ch = (char) Integer.parseInt(matcher.group(2), 16);
            // String.replace swaps every copy of this escape at once. A later match of the same
            // escape finds nothing left to replace, and the result is unchanged.
            str = str.replace(matcher.group(1), ch + "");
        }
        return str;
    }

}
