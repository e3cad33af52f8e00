/*
 * Part of the stand-in for the game's web and game servers (StubServer), used under Robolectric
 * and in tests; it is not the real server. One table: the user plays heads-up hold'em against one
 * house player who only checks or calls. Events go into the session's queue, which the client
 * reads by polling refresh. The hand moves on when the client polls or acts, never on a timer,
 * and it stops at each of the user's gameRequests until the user's gameAction has arrived.
 */
package com.ralnoria.stub.server;

import static com.ralnoria.stub.server.StubServer.o;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class StubTable {

	private static final int USER = 0, HOUSE = 1;
	private static final int OPEN = 0, JOINING = 1, READY = 2, PLAYING = 3, WAIT_USER = 4, WAIT_REBUY = 5,
			IDLE = 6;
	private static final String HOUSE_NAME = "电脑玩家";

	final StubServer.Room room;
	private final StubServer.Account user;
	private final List<Map<String, Object>> out;
	private final Random random = new Random();

	/** 1-based seats, chips behind, chips bet this round and in the whole hand; index USER, HOUSE. */
	final int[] stack = new int[2];
	private final int[] pos = new int[2], bet = new int[2], total = new int[2];
	private final boolean[] acted = new boolean[2], folded = new boolean[2], allIn = new boolean[2];
	/** Hole cards of the user (0, 1) and the house (2, 3), then the board (4-8); codes 1-52. */
	private final int[] cards = new int[9];
	private int phase = OPEN, hand, dealer = HOUSE, street, toAct, lastRaise;
	private boolean sitting = true;

	StubTable(StubServer.Room room, StubServer.Account user, List<Map<String, Object>> out) {
		this.room = room;
		this.user = user;
		this.out = out;
		pos[USER] = 1;
		pos[HOUSE] = room.seats / 2 + 1;
	}

	boolean joined() {
		return phase != OPEN;
	}

	/** Takes the chips from the account's gold, at the lobby or when asked to rebuy. */
	void buyin(int amount) {
		boolean ok = amount > 0 && amount <= user.gold && phase != PLAYING && phase != WAIT_USER;
		if (ok) {
			user.gold -= amount;
			stack[USER] += amount;
		}
		out.add(o("event", "userBuyin", "ok", ok ? "1" : "0"));
		if (ok && phase == WAIT_REBUY) {
			seat(USER);
			phase = READY;
		}
	}

	/** gameJoin, then both players' seats; the first hand starts on the poll after this one. */
	void join() {
		out.add(o("event", "gameJoin", "ok", "1"));
		seat(USER);
		seat(HOUSE);
		phase = JOINING;
	}

	void poll() {
		if (phase == JOINING)
			phase = READY;
		else
			advance();
	}

	/**
	 * foldAndLeave: the user stands up. In a hand the client answers the request it holds with
	 * actionFold itself (StateBattle.isFoldedOut), and the seat comes back as stood up after it.
	 */
	void standUp() {
		sitting = false;
		if (phase == WAIT_USER)
			return;
		out.add(event("userStatusChange", "2", USER));
		if (phase == READY || phase == WAIT_REBUY)
			phase = IDLE;
	}

	/** return: the user sits down again and is dealt in from the next poll. */
	void sitDown() {
		sitting = true;
		out.add(event("userStatusChange", "1", USER));
		if (phase == IDLE)
			phase = READY;
	}

	/** The user's answer to a gameRequest; null when accepted, else the error text. */
	String userAction(String action, int value) {
		if (phase != WAIT_USER)
			return "还没有轮到您行动";
		int toCall = Math.min(bet[HOUSE] - bet[USER], stack[USER]);
		if (action.equals("actionFold")) {
			fold(USER);
		} else if (action.equals("actionCheckCall") || action.equals("actionBetRaise")
				&& (value <= toCall || allIn[HOUSE])) {
			checkOrCall(USER);
		} else if (action.equals("actionBetRaise")) {
			boolean open = bet[USER] == 0 && bet[HOUSE] == 0;
			int amount = Math.min(value, stack[USER]);
			put(USER, amount);
			lastRaise = Math.max(lastRaise, bet[USER] - bet[HOUSE]);
			out.add(event(allIn[USER] ? "actionAllIn" : open ? "actionBet" : "actionRaise", "" + amount, USER));
			acted[USER] = true;
			toAct = HOUSE;
			phase = PLAYING;
		} else {
			return "未知的操作" + action;
		}
		advance();
		return null;
	}

	private void advance() {
		while (true) {
			if (phase == READY) {
				if (!sitting) {
					phase = IDLE;
					return;
				}
				if (stack[USER] == 0) {
					out.add(o("event", "gameRequest", "position", "" + pos[USER], "rebuy", "1"));
					phase = WAIT_REBUY;
					return;
				}
				startHand();
			} else if (phase == PLAYING) {
				int p = needsAction(toAct) ? toAct : needsAction(1 - toAct) ? 1 - toAct : -1;
				if (p < 0) {
					endRound();
				} else if (p == USER) {
					request(USER);
					phase = WAIT_USER;
					return;
				} else {
					request(HOUSE);
					checkOrCall(HOUSE);
				}
			} else {
				return;
			}
		}
	}

	private void startHand() {
		hand++;
		dealer = 1 - dealer;
		List<Integer> deck = new ArrayList<Integer>();
		for (int c = 1; c <= 52; c++)
			deck.add(c);
		Collections.shuffle(deck, random);
		for (int i = 0; i < cards.length; i++)
			cards[i] = deck.get(i);
		Arrays.fill(bet, 0);
		Arrays.fill(total, 0);
		Arrays.fill(acted, false);
		Arrays.fill(folded, false);
		Arrays.fill(allIn, false);
		street = 0;
		lastRaise = room.big;
		out.add(event("handStatus", "100", -1));
		out.add(event("handID", "" + hand, -1));
		out.add(event("setDealer", "1", dealer));
		// heads-up: the dealer posts the small blind and acts first before the flop
		put(dealer, Math.min(room.small, stack[dealer]));
		out.add(event("postSmall", "" + bet[dealer], dealer));
		put(1 - dealer, Math.min(room.big, stack[1 - dealer]));
		out.add(event("postBig", "" + bet[1 - dealer], 1 - dealer));
		out.add(event("dealHole", cards(0, 2), USER));
		out.add(event("handStatus", "200", -1));
		toAct = dealer;
		phase = PLAYING;
	}

	private boolean needsAction(int p) {
		int q = 1 - p;
		if (folded[p] || allIn[p] || allIn[q] && bet[p] >= bet[q])
			return false;
		return !acted[p] || bet[p] < bet[q];
	}

	private void request(int p) {
		int toCall = Math.min(bet[1 - p] - bet[p], stack[p]);
		int min = Math.min(toCall + Math.max(room.big, lastRaise), stack[p]);
		int potLimit = Math.min(stack[p], toCall + total[USER] + total[HOUSE] + toCall);
		out.add(o("event", "gameRequest", "position", "" + pos[p], "timeout", "20", "canRaise",
				stack[p] > toCall && !allIn[1 - p] ? "1" : "0", "isAllIn", toCall >= stack[p] ? "1" : "0", "value",
				"" + toCall, "valueMax", "" + stack[p], "valueMin", "" + min, "valuePotLimit", "" + potLimit));
	}

	/** The house's whole strategy, and the user's check/call: amounts are the chips added now. */
	private void checkOrCall(int p) {
		int toCall = Math.min(bet[1 - p] - bet[p], stack[p]);
		if (toCall <= 0) {
			out.add(event("actionCheck", "0", p));
		} else {
			put(p, toCall);
			out.add(event(allIn[p] ? "actionAllIn" : "actionCall", "" + toCall, p));
		}
		acted[p] = true;
		toAct = 1 - p;
		phase = PLAYING;
	}

	private void put(int p, int amount) {
		stack[p] -= amount;
		bet[p] += amount;
		total[p] += amount;
		if (stack[p] == 0)
			allIn[p] = true;
	}

	/** Collects the round's bets, then deals the next street or goes to the showdown. */
	private void endRound() {
		collect();
		if (street == 3) {
			showdown();
			return;
		}
		street++;
		out.add(o("event", "gameEvent", "dealCommunity", street == 1 ? cards(4, 3) : cards(5 + street, 1)));
		Arrays.fill(acted, false);
		lastRaise = 0;
		toAct = 1 - dealer;
	}

	private void collect() {
		List<Object> positions = new ArrayList<Object>();
		for (int p = USER; p <= HOUSE; p++)
			if (bet[p] > 0)
				positions.add("" + pos[p]);
		out.add(o("event", "gameEvent", "bettingDone", Collections.singletonList(o("value", ""
				+ (total[USER] + total[HOUSE]), "rake", "0", "positions", positions))));
		Arrays.fill(bet, 0);
	}

	private void fold(int p) {
		folded[p] = true;
		out.add(event("actionFold", "1", p));
		collect();
		out.add(event("handStatus", "400", -1));
		int[] win = new int[2];
		win[1 - p] = total[USER] + total[HOUSE];
		give(win);
	}

	private void showdown() {
		out.add(event("handStatus", "300", -1));
		out.add(event("actionShow", cards(2, 2), HOUSE));
		int u = best(cards[0], cards[1]), h = best(cards[2], cards[3]);
		// what one player put in beyond the other's total is not contested and goes back
		int matched = Math.min(total[USER], total[HOUSE]);
		int[] win = new int[2];
		for (int p = USER; p <= HOUSE; p++)
			win[p] = total[p] - matched;
		if (u == h) {
			win[USER] += matched;
			win[HOUSE] += matched;
		} else {
			win[u > h ? USER : HOUSE] += 2 * matched;
		}
		out.add(event("handStatus", "400", -1));
		give(win);
	}

	private void give(int[] win) {
		List<Object> gives = new ArrayList<Object>();
		for (int p = USER; p <= HOUSE; p++) {
			if (win[p] > 0) {
				gives.add(o("position", "" + pos[p], "amount", "" + win[p]));
				stack[p] += win[p];
			}
		}
		out.add(o("event", "gameEvent", "potGive", gives));
		// 500 empties the client's seats, so both are sent again
		out.add(event("handStatus", "500", -1));
		seat(USER);
		seat(HOUSE);
		if (!sitting)
			out.add(event("userStatusChange", "2", USER));
		phase = READY;
	}

	/** Seats a player; the house tops its stack up so that it can always cover the user. */
	private void seat(int p) {
		if (p == HOUSE)
			stack[HOUSE] = Math.max(stack[HOUSE], Math.max(room.buyinMax, stack[USER]));
		out.add(o("event", "gameEvent", "userDisplayName", p == USER ? user.nickname : HOUSE_NAME, "userName",
				p == USER ? user.username : "#house", "userStack", "" + stack[p], "userStatus", p == USER
						&& !sitting ? "2" : "1", "userAvatarId", p == USER ? user.avatar : "30", "position", ""
						+ pos[p]));
	}

	private Map<String, Object> event(String key, String value, int p) {
		Map<String, Object> e = o("event", "gameEvent", key, value);
		if (p >= 0)
			e.put("position", "" + pos[p]);
		return e;
	}

	/** One character per card, its code 1-52, as the client reads them. */
	private String cards(int from, int count) {
		StringBuilder s = new StringBuilder();
		for (int i = from; i < from + count; i++)
			s.append((char) cards[i]);
		return s.toString();
	}

	// ---------------------------------------------------------------- hand evaluation

	/** The best five of two hole cards and the five on the board, as a comparable score. */
	private int best(int hole1, int hole2) {
		int[] seven = { hole1, hole2, cards[4], cards[5], cards[6], cards[7], cards[8] };
		int best = 0;
		for (int skip1 = 0; skip1 < 7; skip1++) {
			for (int skip2 = skip1 + 1; skip2 < 7; skip2++) {
				int[] five = new int[5];
				for (int i = 0, n = 0; i < 7; i++)
					if (i != skip1 && i != skip2)
						five[n++] = seven[i];
				best = Math.max(best, score(five));
			}
		}
		return best;
	}

	/**
	 * Category (0 high card .. 8 straight flush) in bits 20-23, then the five ranks (2-14, ace
	 * high) ordered by how often they occur and then by rank, four bits each.
	 */
	static int score(int[] five) {
		Integer[] r = new Integer[5];
		int[] count = new int[15];
		boolean flush = true;
		for (int i = 0; i < 5; i++) {
			int rank = (five[i] - 1) / 4 + 1;
			r[i] = rank == 1 ? 14 : rank;
			count[r[i]]++;
			flush &= five[i] % 4 == five[0] % 4;
		}
		Arrays.sort(r, (a, b) -> count[a] != count[b] ? count[b] - count[a] : b - a);
		boolean straight = count[r[0]] == 1 && r[0] - r[4] == 4;
		if (count[r[0]] == 1 && r[0] == 14 && r[1] == 5) {
			straight = true;
			r = new Integer[] { 5, 4, 3, 2, 1 };
		}
		int category;
		if (straight && flush)
			category = 8;
		else if (count[r[0]] == 4)
			category = 7;
		else if (count[r[0]] == 3 && count[r[3]] == 2)
			category = 6;
		else if (flush)
			category = 5;
		else if (straight)
			category = 4;
		else if (count[r[0]] == 3)
			category = 3;
		else if (count[r[0]] == 2 && count[r[2]] == 2)
			category = 2;
		else if (count[r[0]] == 2)
			category = 1;
		else
			category = 0;
		int score = category;
		for (int rank : r)
			score = score << 4 | rank;
		return score;
	}
}
