/*
 * Stand-in for the game's web and game servers (api/webservice.php, api/gameservice.php, the
 * market/lp statistic counter and the hosts of the item and medal icons), used when the app runs
 * under Robolectric and in tests. It is not the real server: it keeps everything in memory and
 * plays one house player at each table (StubTable). Payments always answer unpaid.
 *
 * Seeded accounts: username "demo", password "demo123", nickname "Demo"; and username "friend",
 * password "friend123", nickname "Friend", who can receive gifts.
 *
 * Command line: StubServer PORT (0 = any free port); it prints the port it listens on.
 */
package com.ralnoria.stub.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

	static final int START_GOLD = 1000;
	static final int START_DIAMOND = 20;
	static final int START_HONOR = 50;
	// free gold: only below 60 gold, 5 claims a day, 60 gold each (the menu's own text)
	static final int FREE_GOLD_BELOW = 60;
	static final int FREE_GOLD_CLAIMS = 5;
	static final int FREE_GOLD_AMOUNT = 60;
	// StateGold.RATE: one diamond buys 100 gold
	static final int GOLD_PER_DIAMOND = 100;

	/** Item kinds: id, name, category, usable, sellable, giftable, sale price, gold or honor on use. */
	static final Object[][] PROPS = {
			{ 1, "金豆礼包", 1, 1, 1, 1, 200, 500, 0, "使用后获得500金豆" },
			{ 2, "荣誉卡", 1, 1, 1, 1, 100, 0, 20, "使用后获得20荣誉" },
			{ 3, "玫瑰花", 2, 0, 1, 1, 10, 0, 0, "送给牌友的玫瑰花" }, };
	static final String[] PROPS_SORT = { "道具", "礼物" };

	/** Medals: id, name, description, min, max, sort 1-4 (战斗, 社交, 隐藏, 传奇), status 0-3 of a new account. */
	static final Object[][] MEDALS = {
			{ 1, "初出茅庐", "完成注册", 0, 1, 1, 3 },
			{ 2, "牌桌老手", "累计玩满100手牌", 0, 100, 1, 1 },
			{ 3, "广交牌友", "赠送道具给10位牌友", 0, 10, 2, 0 },
			{ 4, "神秘人", "隐藏勋章", 0, 1, 3, 0 },
			{ 5, "传奇牌王", "赢得100万金豆", 0, 1000000, 4, 2 }, };

	/** Goods: id, name, gold, honor, intro, item id given (0 = none), item count. */
	static final Object[][] GOODS = {
			{ 1, "金豆礼包", 0, 30, "用30荣誉兑换一个金豆礼包", 1, 1 },
			{ 2, "玫瑰花x5", 100, 0, "用100金豆兑换5朵玫瑰花", 3, 5 },
			{ 3, "10元话费卡", 20000, 200, "用20000金豆和200荣誉兑换10元话费", 0, 0 }, };

	/** Diamond packs sold for RMB: id, type, price, diamonds, item text. */
	static final Object[][] PAYMENTS = {
			{ 1, "diamond", "10", 10, "10钻石" },
			{ 2, "diamond", "20", 21, "21钻石(多送1颗)" },
			{ 3, "diamond", "50", 55, "55钻石(多送5颗)" },
			{ 4, "diamond", "100", 115, "115钻石(多送15颗)" },
			{ 5, "diamond", "500", 600, "600钻石(多送100颗)" }, };

	static final String[][] NEWS = {
			{ "新手礼包：注册即送1000金豆和20钻石", "2012-05-01" },
			{ "救济金：金豆少于60时每天可领5次", "2012-05-01" },
			{ "钻石兑换：1钻石兑换100金豆", "2012-04-20" }, };

	/** Rooms: id, name, small blind, big blind, buy-in min, buy-in max, seats. */
	static final Object[][] ROOMS = {
			{ 1, "新手场", 1, 2, 100, 200, 6 },
			{ 2, "快速场", 2, 4, 200, 400, 5 },
			{ 3, "初级场", 5, 10, 500, 1000, 9 },
			{ 4, "高级场", 25, 50, 2500, 5000, 10 }, };

	static final class Account {
		String username, nickname, sha1, avatar = "15";
		int gold = START_GOLD, diamond = START_DIAMOND, honor = START_HONOR;
		boolean firstLogin = true;
		int claims;
		LocalDate claimDay;
		long medalsStamp;
		final Map<Integer, Integer> props = new LinkedHashMap<Integer, Integer>();
	}

	static final class Room {
		final int id, small, big, buyinMin, buyinMax, seats;
		final String name;

		Room(Object[] r) {
			id = (Integer) r[0];
			name = (String) r[1];
			small = (Integer) r[2];
			big = (Integer) r[3];
			buyinMin = (Integer) r[4];
			buyinMax = (Integer) r[5];
			seats = (Integer) r[6];
		}
	}

	static final class GameSession {
		Account account;
		StubTable table;
		final List<Map<String, Object>> queue = new ArrayList<Map<String, Object>>();
		final List<String> settings = new ArrayList<String>();
	}

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Account> webSessions = new HashMap<String, Account>();
	private final Map<String, GameSession> gameSessions = new HashMap<String, GameSession>();
	private final List<Room> rooms = new ArrayList<Room>();
	private int statsId = 1000;
	// medal list versions: a counter from the real time in ms (java.time, which Robolectric does
	// not fake), so that an update_time kept from an earlier server is older than this one's
	private long medalsVersion = Instant.now().toEpochMilli();
	private ServerSocket socket;
	private ExecutorService executor;

	public static void main(String[] args) throws IOException, InterruptedException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("StubServer listening on 127.0.0.1 port " + server.port());
		// the server's threads are daemons (so tests end), so main keeps the process alive
		Thread.currentThread().join();
	}

	/** Starts a server with fresh data on 127.0.0.1; port 0 picks a free port. */
	public static StubServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		StubServer server = new StubServer();
		server.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		server.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		server.executor.execute(server::accept);
		return server;
	}

	public int port() {
		return socket.getLocalPort();
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		executor.shutdownNow();
	}

	StubServer() {
		for (Object[] r : ROOMS)
			rooms.add(new Room(r));
		addAccount("demo", "Demo", "demo123");
		addAccount("friend", "Friend", "friend123");
	}

	private void addAccount(String username, String nickname, String password) {
		Account a = new Account();
		a.username = username;
		a.nickname = nickname;
		a.sha1 = sha1(password);
		a.props.put(1, 2);
		a.props.put(2, 1);
		a.props.put(3, 5);
		a.medalsStamp = ++medalsVersion;
		accounts.put(username, a);
	}

	// ---------------------------------------------------------------- HTTP

	/*
	 * A plain HTTP/1.1 reader on a socket rather than com.sun.net.httpserver: the client puts
	 * some values into the URL unencoded (the ids and texts the servers gave it), which that
	 * server refuses with 400 if they hold spaces or '|', and the client retries a 400 forever.
	 */
	private void accept() {
		while (!socket.isClosed()) {
			try {
				Socket connection = socket.accept();
				executor.execute(() -> serve(connection));
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket connection) {
		try (Socket c = connection) {
			c.setSoTimeout(10000);
			InputStream in = new BufferedInputStream(c.getInputStream());
			String line = readLine(in);
			if (line == null)
				return;
			for (String header = readLine(in); header != null && header.length() > 0; header = readLine(in))
				;
			// "GET <target> HTTP/1.1", where the target itself may hold spaces
			int from = line.indexOf(' ') + 1, to = line.lastIndexOf(' ');
			String target = to > from ? line.substring(from, to) : line.substring(from);
			int mark = target.indexOf('?');
			String path = mark < 0 ? target : target.substring(0, mark);
			Map<String, String> q = query(mark < 0 ? null : target.substring(mark + 1));
			String lower = path.toLowerCase();
			String type = "application/json; charset=utf-8";
			byte[] body;
			try {
				if (path.endsWith("/webservice.php")) {
					body = json(web(q)).getBytes(StandardCharsets.UTF_8);
				} else if (path.endsWith("/gameservice.php")) {
					body = json(game(q)).getBytes(StandardCharsets.UTF_8);
				} else if (path.startsWith("/market/lp")) {
					type = "text/plain; charset=utf-8";
					body = ("" + nextStatsId()).getBytes(StandardCharsets.UTF_8);
				} else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".gif")
						|| path.startsWith("/images/")) {
					type = "image/png";
					body = png(path);
				} else {
					body = json(fail("未知的地址" + path)).getBytes(StandardCharsets.UTF_8);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				body = json(fail("服务器错误")).getBytes(StandardCharsets.UTF_8);
			}
			OutputStream out = c.getOutputStream();
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(body);
			out.flush();
		} catch (IOException e) {
			// the client went away; it sends its request again
		}
	}

	/** One line of the request head, read as UTF-8 without its line end; null at the end. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != '\n') {
			if (b < 0)
				return line.size() > 0 ? line.toString("UTF-8") : null;
			if (b != '\r')
				line.write(b);
		}
		return line.toString("UTF-8");
	}

	/** Every value is URL-decoded, as a web server does with a query string. */
	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null)
			return q;
		for (String part : raw.split("&")) {
			int eq = part.indexOf('=');
			String key = eq < 0 ? part : part.substring(0, eq);
			String value = eq < 0 ? "" : part.substring(eq + 1);
			q.put(key, decode(value));
		}
		return q;
	}

	/** URL-decodes as UTF-8, keeping any character that is not a valid %XX escape as it is. */
	static String decode(String s) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < s.length();) {
			int c = s.codePointAt(i);
			if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
				bytes.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
				i += 3;
				continue;
			}
			byte[] b = (c == '+' ? " " : new String(Character.toChars(c))).getBytes(StandardCharsets.UTF_8);
			bytes.write(b, 0, b.length);
			i += Character.charCount(c);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(char c) {
		return Character.digit(c, 16);
	}

	/** A 48x48 placeholder icon, its colour taken from the path. */
	static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x404040 | (path.hashCode() & 0xbfbfbf)));
		g.fillRoundRect(2, 2, 44, 44, 12, 12);
		g.setColor(Color.WHITE);
		g.drawRoundRect(2, 2, 43, 43, 12, 12);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private synchronized int nextStatsId() {
		return ++statsId;
	}

	// ---------------------------------------------------------------- JSON

	static Map<String, Object> o(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2)
			m.put((String) keyValues[i], keyValues[i + 1]);
		return m;
	}

	static Map<String, Object> fail(String message) {
		return o("op", 0, "err_msg", message);
	}

	/**
	 * The client turns every \\uXXXX into its character before parsing, so only the escapes it
	 * keeps are written (\" \\ \n \r) and everything else, card codes 1-52 included, goes raw.
	 */
	static String json(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	private static void write(StringBuilder b, Object v) {
		if (v instanceof Map) {
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				b.append(sep);
				write(b, e.getKey().toString());
				b.append(':');
				write(b, e.getValue());
				sep = ",";
			}
			b.append('}');
		} else if (v instanceof List) {
			b.append('[');
			String sep = "";
			for (Object e : (List<?>) v) {
				b.append(sep);
				write(b, e);
				sep = ",";
			}
			b.append(']');
		} else if (v instanceof Number) {
			b.append(v);
		} else {
			b.append('"');
			for (char c : String.valueOf(v).toCharArray()) {
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c == '\n')
					b.append("\\n");
				else if (c == '\r')
					b.append("\\r");
				else
					b.append(c);
			}
			b.append('"');
		}
	}

	static String sha1(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			String hex = new BigInteger(1, md.digest(text.getBytes(StandardCharsets.UTF_8))).toString(16);
			while (hex.length() < 40)
				hex = '0' + hex;
			return hex;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return Integer.MIN_VALUE;
		}
	}

	// ---------------------------------------------------------------- web server

	synchronized Map<String, Object> web(Map<String, String> q) {
		String method = String.valueOf(q.get("method"));
		switch (method) {
		case "getUserLogin":
			return login(q.get("username"), String.valueOf(q.get("password")));
		case "getUserReg":
			return register(String.valueOf(q.get("username")), String.valueOf(q.get("nickname")),
					String.valueOf(q.get("password")));
		case "getGoodsList":
			return goodsList(q.get("type"));
		}
		Account a = webSessions.get(q.get("session_id"));
		if (a == null)
			return fail("请先登录");
		switch (method) {
		case "getUserInfo":
			return o("op", 1, "username", a.username, "nickname", a.nickname, "login_email",
					a.username.contains("@") ? a.username : "", "login_mobile", "", "login_sn", "", "avatar", a.avatar);
		case "getUserAccount":
			return o("op", 1, "diamond", a.diamond, "gold", a.gold, "honor", a.honor);
		case "getActiveGold":
			return activeGold(a);
		case "getGoldExchange":
			return goldExchange(a, number(String.valueOf(q.get("number"))));
		case "getUserProps":
			return props(a);
		case "getPropsUse":
			return propsUse(a, number(String.valueOf(q.get("pid"))));
		case "getPropsSale":
			return propsSale(a, number(String.valueOf(q.get("pid"))), number(String.valueOf(q.get("number"))));
		case "getPropsGift":
			return propsGift(a, number(String.valueOf(q.get("pid"))), String.valueOf(q.get("nickname")),
					number(String.valueOf(q.get("number"))));
		case "getUserMedal":
			return medals(a, String.valueOf(q.get("update_time")));
		case "getGoodsExchange":
			return goodsExchange(a, number(String.valueOf(q.get("goods_id"))));
		case "setUserAvatar": {
			int id = number(String.valueOf(q.get("avatarid")));
			if (id < 0)
				return fail("头像不存在");
			a.avatar = "" + id;
			return o("op", 1);
		}
		case "getNewsSort":
			return o("op", 1, "0", o("sort_id", 1, "name", "公告"), "1", o("sort_id", 2, "name", "活动"));
		case "getTopNews":
			return topNews(number(String.valueOf(q.get("page"))), number(String.valueOf(q.get("page_num"))));
		case "getPaymentList": {
			List<Object> list = new ArrayList<Object>();
			for (Object[] p : PAYMENTS)
				list.add(o("id", p[0], "type", p[1], "value", p[2], "diamond", p[3], "item", p[4]));
			return o("op", 1, "payment_list", list);
		}
		case "getSecureOrder":
			// only the order: the Alipay stand-in then answers that it was not paid
			return o("op", 1, "out_trade_no", "T" + System.nanoTime());
		case "getCardPay":
		case "getAliPay":
		case "getUserMobileBind":
			// billing: no payment can be made here, so none is ever recorded as paid
			return fail("支付未完成：没有收到付款，钻石未到账");
		}
		return fail("未知的方法" + method);
	}

	private Map<String, Object> login(String username, String password) {
		Account a = accounts.get(username);
		if (a == null || !a.sha1.equals(password.toLowerCase()))
			return fail("用户名或密码错误");
		String session = UUID.randomUUID().toString().replace("-", "");
		webSessions.put(session, a);
		Map<String, Object> r = o("op", 1, "session_id", session, "at", "" + claimsLeft(a));
		if (a.firstLogin) {
			a.firstLogin = false;
			r.put("first_login", o("first", 1, "msg", "欢迎来到德州扑克，" + a.nickname + "！新账号已送上" + START_GOLD
					+ "金豆、" + START_DIAMOND + "钻石和几件道具。"));
		}
		return r;
	}

	/** Checked in the order username, nickname, password; StateRegister matches these texts. */
	private Map<String, Object> register(String username, String nickname, String password) {
		if (!username.matches("[A-Za-z0-9_@.]*"))
			return fail("用户名只包含字母、数字、下划线、@和点");
		if (username.length() < 4 || username.length() > 20)
			return fail("用户名的长度应为4-20个字符");
		if (accounts.containsKey(username))
			return fail("用户名已存在");
		if (!nickname.matches("[A-Za-z0-9_\\u4e00-\\u9fa5]*"))
			return fail("昵称不合法，只能包含汉字、字母、数字和下划线");
		int length = nickname.length() + nickname.replaceAll("[^\\u4e00-\\u9fa5]", "").length();
		if (length < 4 || length > 20)
			return fail("昵称的长度应为4-20个字符(一个汉字算两个)");
		for (Account other : accounts.values())
			if (other.nickname.equalsIgnoreCase(nickname))
				return fail("昵称已存在");
		if (password.length() < 6 || password.length() > 20)
			return fail("密码的长度应为6-20个字符");
		addAccount(username, nickname, password);
		return o("op", 1, "succ_info", "注册成功");
	}

	private static int claimsLeft(Account a) {
		if (!LocalDate.now().equals(a.claimDay)) {
			a.claimDay = LocalDate.now();
			a.claims = 0;
		}
		return FREE_GOLD_CLAIMS - a.claims;
	}

	private Map<String, Object> activeGold(Account a) {
		String why = null;
		if (claimsLeft(a) <= 0)
			why = "今天的" + FREE_GOLD_CLAIMS + "次救济金豆已经领完了，明天再来吧";
		else if (a.gold >= FREE_GOLD_BELOW)
			why = "您的金豆不少于" + FREE_GOLD_BELOW + "，暂时不能领取救济金豆";
		if (why != null) {
			Map<String, Object> r = fail(why);
			r.put("gold_info", why);
			return r;
		}
		a.claims++;
		a.gold += FREE_GOLD_AMOUNT;
		return o("op", 1, "gold", a.gold, "at", "" + claimsLeft(a));
	}

	private Map<String, Object> goldExchange(Account a, int diamonds) {
		if (diamonds <= 0)
			return fail("兑换数量不合法");
		if (diamonds > a.diamond)
			return fail("钻石不足，您只有" + a.diamond + "钻石");
		a.diamond -= diamonds;
		a.gold += diamonds * GOLD_PER_DIAMOND;
		return o("op", 1, "gold", a.gold, "diamond", a.diamond);
	}

	private static Object[] prop(int id) {
		for (Object[] p : PROPS)
			if ((Integer) p[0] == id)
				return p;
		return null;
	}

	private Map<String, Object> props(Account a) {
		Map<String, Object> sorts = o();
		for (int i = 0; i < PROPS_SORT.length; i++)
			sorts.put("" + (i + 1), PROPS_SORT[i]);
		List<Object> list = new ArrayList<Object>();
		int order = 0;
		for (Map.Entry<Integer, Integer> e : a.props.entrySet()) {
			Object[] p = prop(e.getKey());
			if (e.getValue() <= 0)
				continue;
			int sort = (Integer) p[2];
			list.add(o("id", p[0], "name", p[1], "pic_url", "/images/props/" + p[0] + ".png", "level", 1, "sort", sort,
					"identifier", 100 + (Integer) p[0], "max_number", 999, "expired", "0", "end_date", "",
					"available", p[3], "is_send", p[5], "is_sale", p[4], "gold", p[6], "honor", 0,
					"displayorder", ++order, "description", p[9], "number", e.getValue(), "sort_name",
					PROPS_SORT[sort - 1]));
		}
		return o("op", 1, "props_sort", sorts, "props_list", list);
	}

	private Map<String, Object> propsUse(Account a, int pid) {
		Object[] p = prop(pid);
		if (p == null || a.props.getOrDefault(pid, 0) <= 0)
			return fail("您没有这个道具");
		if ((Integer) p[3] == 0)
			return fail(p[1] + "不能直接使用");
		a.props.put(pid, a.props.get(pid) - 1);
		a.gold += (Integer) p[7];
		a.honor += (Integer) p[8];
		return o("op", 1, "succ_info", "使用成功，获得" + ((Integer) p[7] > 0 ? p[7] + "金豆" : p[8] + "荣誉"));
	}

	private Map<String, Object> propsSale(Account a, int pid, int count) {
		Object[] p = prop(pid);
		if (p == null || count <= 0 || a.props.getOrDefault(pid, 0) < count)
			return fail("道具数量不足");
		if ((Integer) p[4] == 0)
			return fail(p[1] + "不能出售");
		a.props.put(pid, a.props.get(pid) - count);
		int gold = count * (Integer) p[6];
		a.gold += gold;
		return o("op", 1, "succ_info", "出售成功，获得" + gold + "金豆");
	}

	private Map<String, Object> propsGift(Account a, int pid, String nickname, int count) {
		Object[] p = prop(pid);
		if (p == null || count <= 0 || a.props.getOrDefault(pid, 0) < count)
			return fail("道具数量不足");
		if ((Integer) p[5] == 0)
			return fail(p[1] + "不能赠送");
		Account to = null;
		for (Account other : accounts.values())
			if (other.nickname.equals(nickname))
				to = other;
		if (to == null)
			return o("op", 1, "succ_info", "玩家" + nickname + "不存在");
		if (to == a)
			return fail("不能赠送给自己");
		a.props.put(pid, a.props.get(pid) - count);
		to.props.put(pid, to.props.getOrDefault(pid, 0) + count);
		return o("op", 1, "succ_info", "已将" + count + "个" + p[1] + "赠送给" + nickname);
	}

	/** The client appends what it gets, so only medals changed after update_time are sent. */
	private Map<String, Object> medals(Account a, String updateTime) {
		long since;
		try {
			since = Long.parseLong(updateTime.trim());
		} catch (NumberFormatException e) {
			since = 0;
		}
		Map<String, Object> list = o();
		if (a.medalsStamp > since) {
			for (Object[] m : MEDALS)
				list.put("" + (list.size() + 1), o("id", m[0], "medal_name", m[1], "pic_url", "/images/medal/" + m[0]
						+ ".png", "description", m[2], "min_value", m[3], "max_value", m[4], "view_status", m[6],
						"sort_id", m[5]));
		}
		return o("op", 1, "update_time", "" + Math.max(since, medalsVersion), "succ_info", list);
	}

	private static Map<String, Object> goodsList(String type) {
		List<Object> list = new ArrayList<Object>();
		for (Object[] g : GOODS)
			if (type == null || type.equals("5"))
				list.add(o("goods_id", g[0], "name", g[1], "gold", g[2], "honor", g[3], "type", "5", "intro", g[4],
						"img", "/images/goods/" + g[0] + ".png"));
		return o("op", 1, "goods_list", list);
	}

	private Map<String, Object> goodsExchange(Account a, int id) {
		for (Object[] g : GOODS) {
			if ((Integer) g[0] != id)
				continue;
			if (a.gold < (Integer) g[2] || a.honor < (Integer) g[3])
				return fail("金豆或荣誉不足，兑换" + g[1] + "需要" + g[2] + "金豆和" + g[3] + "荣誉");
			a.gold -= (Integer) g[2];
			a.honor -= (Integer) g[3];
			if ((Integer) g[5] > 0)
				a.props.put((Integer) g[5], a.props.getOrDefault((Integer) g[5], 0) + (Integer) g[6]);
			return o("op", 1, "succ_info", "兑换成功");
		}
		return fail("商品不存在");
	}

	private static Map<String, Object> topNews(int page, int perPage) {
		if (page < 1)
			page = 1;
		if (perPage < 1)
			perPage = NEWS.length;
		Map<String, Object> r = o("op", 1);
		for (int i = (page - 1) * perPage; i < NEWS.length && i < page * perPage; i++)
			r.put("" + (r.size() - 1), o("title", NEWS[i][0], "createdate", NEWS[i][1]));
		return r;
	}

	// ---------------------------------------------------------------- game server

	synchronized Map<String, Object> game(Map<String, String> q) {
		String method = String.valueOf(q.get("method"));
		String sessid = q.get("sessid");
		if (method.equals("refresh") && sessid == null) {
			sessid = UUID.randomUUID().toString().replace("-", "");
			gameSessions.put(sessid, new GameSession());
			return o("op", 1, "0", o("event", "serverInfo", "sessid", sessid, "id", "" + gameSessions.size(),
					"timestamp", "" + System.currentTimeMillis() / 1000, "version", "1.0"));
		}
		GameSession s = sessid == null ? null : gameSessions.get(sessid);
		if (s == null)
			// an unknown session has nothing queued; its other calls fail so the lobby starts over
			return method.equals("refresh") ? o("op", 1) : fail("游戏会话已失效");
		if (method.equals("refresh")) {
			if (s.table != null)
				s.table.poll();
			Map<String, Object> r = o("op", 1);
			for (int i = 0; i < s.queue.size(); i++)
				r.put("" + i, s.queue.get(i));
			s.queue.clear();
			return r;
		}
		if (method.equals("authenticate")) {
			Account a = accounts.get(q.get("username"));
			boolean ok = a != null && a.sha1.equals(String.valueOf(q.get("password")).toLowerCase());
			if (ok)
				s.account = a;
			s.queue.add(o("event", "authenticate", "ok", ok ? 1 : 0));
			return o("op", 1);
		}
		if (s.account == null)
			return fail("请先登录游戏服务器");
		switch (method) {
		case "gameList": {
			Map<String, Object> r = o("op", 1);
			for (Room room : rooms) {
				int players = 1;
				for (GameSession other : gameSessions.values())
					if (other.table != null && other.table.room == room && other.table.joined())
						players++;
				r.put("" + (r.size() - 1), o("id", room.id, "ante", 0, "buyinMax", room.buyinMax, "buyinMin",
						room.buyinMin, "currency", "gold", "isPlaying", players > 1 ? 1 : 0, "limit", 0, "name",
						room.name, "players", players, "seats", room.seats, "stakeMin", room.small, "stakeMax",
						room.big, "type", 0));
			}
			return r;
		}
		case "gameOpen": {
			Room room = null;
			for (Room r : rooms)
				if (("" + r.id).equals(q.get("selection")))
					room = r;
			if (room == null)
				return fail("房间不存在");
			leaveTable(s);
			s.table = new StubTable(room, s.account, s.queue);
			s.queue.add(o("event", "gameOpen", "childSessionId", UUID.randomUUID().toString().replace("-", ""),
					"selection", "" + room.id));
			return o("op", 1);
		}
		case "userBuyin":
			if (s.table == null)
				return fail("请先进入房间");
			s.table.buyin(number(String.valueOf(q.get("amount"))));
			return o("op", 1);
		case "gameJoin":
			if (s.table == null)
				return fail("请先进入房间");
			if (s.table.joined())
				return fail("您已经在牌桌上");
			if (s.table.stack[0] <= 0)
				return fail("请先买入");
			s.table.join();
			return o("op", 1);
		case "gameAction": {
			if (s.table == null)
				return fail("您不在牌桌上");
			String error = s.table.userAction(String.valueOf(q.get("action")), number(String.valueOf(q.get("value"))));
			return error == null ? o("op", 1) : fail(error);
		}
		case "gameSetting":
			if (s.table == null)
				return fail("您不在牌桌上");
			if ("foldAndLeave".equals(q.get("action")))
				s.table.standUp();
			else if ("return".equals(q.get("action")))
				s.table.sitDown();
			else
				return fail("未知的设置");
			return o("op", 1);
		case "gameLeave":
			leaveTable(s);
			s.queue.clear();
			s.queue.add(o("event", "gameClose"));
			return o("op", 1);
		case "userSettings":
			if ("1".equals(q.get("isSave")) && q.get("key1") != null)
				s.settings.add(q.get("key1"));
			return o("op", 1);
		}
		return fail("未知的方法" + method);
	}

	/** The chips left at the table go back to the account; a hand in progress is forfeited. */
	private static void leaveTable(GameSession s) {
		if (s.table != null) {
			s.account.gold += s.table.stack[0];
			s.table = null;
		}
	}
}
