/*
 * Ranks a set of poker cards: getCardGroup sorts the caller's vector in descending order and tries
 * each hand type from strongest to weakest, returning the first group found. getGardGroup5 trims
 * that group to its five leading cards and fills any shortfall with the highest cards left over.
 * The helpers, getSameNumbers and getSubStraight among them, depend on that descending sort, and
 * getStraight briefly rewrites ace numbers on the shared Card objects. compareTo orders groups by
 * type constant first, then card by card, and the type also indexes the name drawn by
 * paintTypeName.
 */
package com.ralnoria.TexasOut;

import android.util.Log;

import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.Utils;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

public class CardGroup implements Comparable<CardGroup> {
	public Vector<Card> cardsInGroup;
	/**
	 * One of the TYPE_ constants, whose numeric order is hand strength; compareTo relies on it, so
	 * each five-high straight type ranks just below its ordinary counterpart.
	 */
	public int type;
	public final static int TYPE_HIGHER = 0;
	public final static int TYPE_PAIR = 1;
	public final static int TYPE_TWO_PAIR = 2;
	public final static int TYPE_THREE_SAME = 3;
	public final static int TYPE_STRAIGHT_A2345 = 4;
	public final static int TYPE_STRAIGHT = 5;
	public final static int TYPE_SUITED = 6;
	public final static int TYPE_FULL_HOUSE = 7;
	public final static int TYPE_QUADS = 8;
	public final static int TYPE_STRAIGHT_FLUSH_A2345 = 9;
	public final static int TYPE_STRAIGHT_FLUSH = 10;
	public final static int TYPE_ROYAL_STRAIGHT_FLUSH = 11;
	/**
	 * Display names indexed by type, so the array needs one entry per constant in the same order;
	 * the two straight types share a name, as do the two straight-flush types.
	 */
	private final static String[] NAMES = new String[] { "高牌", "一对", "两对",
		"三条", "顺子", "顺子", "同花", "葫芦", "四条", "同花顺", "同花顺", "皇家同花顺" };

	/**
	 * Cards beyond five are dropped from the end, which after the descending sort removes the
	 * lowest ones, so a seven-card flush keeps its top five. Free slots, such as the three after a
	 * pair, are filled one at a time with the highest card not yet in the group; if the input runs
	 * out, the null is skipped and the result stays under five. cardsOri is reordered as a side
	 * effect.
	 */
	public static CardGroup getGardGroup5(Vector<Card> cardsOri) {
		CardGroup cardsAsGroup = getCardGroup(cardsOri);

		while (cardsAsGroup.size() > 5) {
			cardsAsGroup.cardsInGroup.remove(cardsAsGroup.size() - 1);
		}

		for (int cardsNeedToAdd = 5 - cardsAsGroup.size(); cardsNeedToAdd > 0; cardsNeedToAdd--) {
			Card tmpCard = getHighestCardNotInGroup(cardsOri, cardsAsGroup);
			if (tmpCard != null) {
				cardsAsGroup.add(tmpCard);
			}
		}
		Log.e("Error", "我是" + NAMES[cardsAsGroup.type]);

		return cardsAsGroup;
	}

	private void add(Card card) {
		cardsInGroup.add(card);
	}

	/**
	 * Linear scan for the card ranking highest under Card.compareTo that is not already in the
	 * group; returns null when every card is used.
	 */
	private static Card getHighestCardNotInGroup(Vector<Card> cardsOri,
			CardGroup compareGroup) {
		Card highestCard = null;
		Iterator<Card> i = cardsOri.iterator();
		while (i.hasNext()) {
			Card tmpCard = i.next();

			if (!compareGroup.isCardInMyGroup(tmpCard)
					&& (highestCard == null || tmpCard.compareTo(highestCard) > 0)) {
				highestCard = tmpCard;
			}
		}
		return highestCard;
	}

	/**
	 * Uses reference equality, so a different Card object with the same number and suit counts as
	 * absent.
	 */
	private boolean isCardInMyGroup(Card card) {
		Iterator<Card> i = this.cardsInGroup.iterator();
		while (i.hasNext()) {
			Card tmpCard = i.next();
			if (card == tmpCard) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Groups with a null card list add zero through size().
	 */
	public static int getCardsSum(Vector<CardGroup> vectorGroup) {
		int sum = 0;
		Iterator<CardGroup> i = vectorGroup.iterator();
		while (i.hasNext()) {
			CardGroup tmpCardGroup = i.next();
			sum += tmpCardGroup.size();
		}
		return sum;
	}

	public int size() {
		return cardsInGroup != null ? cardsInGroup.size() : 0;
	}

	public void setCardShow() {
		Iterator<Card> i = cardsInGroup.iterator();
		while (i.hasNext()) {
			Card tmpCard = i.next();
			tmpCard.isShowGroup = true;
		}
	}

	/**
	 * Centers the type name horizontally on centerX and places it one density-scaled font height
	 * above centerY, after resetting the clip to the full canvas.
	 */
	public void paintTypeName(Graphics g, float centerX, float centerY) {
		g.setClip(0, 0, CONST.CANVAS_WIDTH, CONST.CANVAS_HEIGHT);
		int fontSize = 16;
		float x = centerX - g.getTextWidth(NAMES[type].toCharArray(), fontSize)
				/ 2;
		Utils.paintParagraph(g, NAMES[type], fontSize, x, centerY - fontSize
				* gameMIDlet.density, 0xffffffff);
	}

	/**
	 * The order of checks sets precedence: royal flush, straight flush, quads, full house, flush,
	 * straight, trips, two pair, one pair, then the highest card. The sort must come first,
	 * because every helper expects equal numbers to be adjacent and higher cards earlier.
	 */
	private static CardGroup getCardGroup(Vector<Card> cardsOri) {
		Collections.sort(cardsOri, Collections.reverseOrder());
		Log.e("Error", "开始检查牌型" + cardsOri.size() + "," + cardsOri.toString());

		CardGroup resultCardGroup = isRoyalStraightFlush(cardsOri);
		if (resultCardGroup == null) {
			resultCardGroup = isStraightFlush(cardsOri);
			if (resultCardGroup == null) {
				// Each entry is a run of two or more equal numbers, typed by its length and listed
				// highest number first.
				Vector<CardGroup> tmpCardGroups = getSameNumbers(cardsOri);
				CardGroup quads = getFirstOfType(tmpCardGroups, TYPE_QUADS);
				CardGroup trips = getFirstOfType(tmpCardGroups, TYPE_THREE_SAME);
				// Quads count whatever other groups there are.
				if (quads != null) {
					resultCardGroup = quads;
				} else if (trips != null && tmpCardGroups.size() >= 2) {
					// A three of a kind with any other repeated group, for example trips with a
					// pair, with two pairs or two sets of trips. The highest trips lead, then the
					// highest other group; the extra cards are trimmed later.
					tmpCardGroups.remove(trips);
					// For example, groups [KK, 999, 44] become [999, KK, 44]; combined, these
					// seven cards are trimmed by getGardGroup5 to 999KK. Two sets of trips [KKK,
					// 999] give KKK999, trimmed to KKK99.
					tmpCardGroups.add(0, trips);
					resultCardGroup = new CardGroup(TYPE_FULL_HOUSE,
							tmpCardGroups, 1);
				} else {
					resultCardGroup = getSuited(cardsOri);
					if (resultCardGroup == null) {
						resultCardGroup = getStraight(cardsOri);
						if (resultCardGroup == null) {
							tmpCardGroups = getSameNumbers(cardsOri);
							// A single trips group reaches this point only when no other pair
							// exists, since trips with any other group was taken as a full house
							// above.
							if (tmpCardGroups != null
									&& tmpCardGroups.size() == 1
									&& tmpCardGroups.elementAt(0).type == TYPE_THREE_SAME) {
								resultCardGroup = tmpCardGroups
										.elementAt(0);
							} else {
								tmpCardGroups = getSameNumbers(cardsOri);
								if (tmpCardGroups != null
										&& tmpCardGroups.size() >= 2
										&& tmpCardGroups.elementAt(0).type == TYPE_PAIR
										&& tmpCardGroups.elementAt(1).type == TYPE_PAIR) {
									// With three pairs only the two highest count; the kicker is
									// added later from the cards left.
									resultCardGroup = new CardGroup(TYPE_TWO_PAIR,
											new Vector<CardGroup>(tmpCardGroups.subList(0, 2)), 1);
								} else {
									tmpCardGroups = getSameNumbers(cardsOri);
									// Only zero or one group can reach here: two leading pairs
									// matched above, and trips or quads were taken earlier.
									if (tmpCardGroups != null
											&& tmpCardGroups.size() == 1
											&& tmpCardGroups.elementAt(0).type == TYPE_PAIR) {
										resultCardGroup = tmpCardGroups
												.elementAt(0);
									} else {
										resultCardGroup = getBigestCard(cardsOri);
									}
								}
							}
						}
					}
				}
			}
		}

		return resultCardGroup;
	}

	/** The first (highest) group of that type, or null. */
	private static CardGroup getFirstOfType(Vector<CardGroup> groups, int type) {
		for (CardGroup group : groups) {
			if (group.type == type) {
				return group;
			}
		}
		return null;
	}

	/**
	 * Keeps the given vector itself as the card list, so later edits such as the trimming in
	 * getGardGroup5 act on that vector.
	 */
	private CardGroup(int type, Vector<Card> cards) {
		this.type = type;
		cardsInGroup = cards;
	}

	/**
	 * Concatenates the groups' cards in list order into a new vector; FLAG_COMBINE is not read and
	 * only separates this overload from the one taking cards.
	 */
	private CardGroup(int type, Vector<CardGroup> groups, int FLAG_COMBINE) {
		this.type = type;
		Iterator<CardGroup> i = groups.iterator();
		cardsInGroup = new Vector<Card>();
		while (i.hasNext()) {
			CardGroup addGroup = i.next();
			cardsInGroup.addAll(addGroup.cardsInGroup);
		}
	}

	/**
	 * Walks the sorted cards once, collecting runs of equal numbers; when the number changes, the
	 * finished run becomes quads, trips or a pair by its length, and single cards are dropped.
	 * E.g. K K 9 9 9 4 2 yields [KK pair, 999 trips]. The last run is never closed inside the
	 * loop, so it is classified after it.
	 */
	private static Vector<CardGroup> getSameNumbers(Vector<Card> cardsOri) {
		Vector<CardGroup> tmpGroups = new Vector<CardGroup>();
		Iterator<Card> i = cardsOri.iterator();
		Card preCard = null;
		Vector<Card> tmpCards = new Vector<Card>();
		while (i.hasNext()) {
			Card card = i.next();
			if (preCard == null || card.number != preCard.number) {
				if (preCard != null) {
					if (tmpCards.size() >= 4) {
						tmpGroups.add(new CardGroup(TYPE_QUADS, tmpCards));
					} else if (tmpCards.size() >= 3) {
						tmpGroups
								.add(new CardGroup(TYPE_THREE_SAME, tmpCards));
					} else if (tmpCards.size() >= 2) {
						tmpGroups.add(new CardGroup(TYPE_PAIR, tmpCards));
					}
					tmpCards = new Vector<Card>();
				}
			} else {
				// A run's first card is added only when a second equal card arrives, so lone cards
				// never enter tmpCards.
				if (tmpCards.size() == 0) {
					tmpCards.add(preCard);
				}
				tmpCards.add(card);
			}
			preCard = card;
		}
		if (tmpCards.size() >= 4) {
			tmpGroups.add(new CardGroup(TYPE_QUADS, tmpCards));
		} else if (tmpCards.size() >= 3) {
			tmpGroups.add(new CardGroup(TYPE_THREE_SAME, tmpCards));
		} else if (tmpCards.size() >= 2) {
			tmpGroups.add(new CardGroup(TYPE_PAIR, tmpCards));
		}
		return tmpGroups;
	}

	/**
	 * A suited straight counts as royal only when its leading card is an ace (14). A five-high
	 * suited straight is stored as 5 4 3 2 A, so it fails this test.
	 */
	private static CardGroup isRoyalStraightFlush(Vector<Card> cardsOri) {
		CardGroup tmpCardGroup = getSuitedStraight(cardsOri);
		if (tmpCardGroup != null
				&& tmpCardGroup.cardsInGroup.elementAt(0).number == 14) {
			tmpCardGroup.type = TYPE_ROYAL_STRAIGHT_FLUSH;
		} else {
			tmpCardGroup = null;
		}
		return tmpCardGroup;
	}

	/**
	 * The straight is looked for among the cards of one suit, so all of its cards share it.
	 */
	private static CardGroup getSuitedStraight(Vector<Card> cardsOri) {
		CardGroup suited = getSuited(cardsOri);
		return suited == null ? null : getStraight(suited.cardsInGroup);
	}

	/**
	 * This runs after the royal test, so any suited straight that reaches here is not ace-high,
	 * and the five-high variant gets its own, lower type.
	 */
	private static CardGroup isStraightFlush(Vector<Card> cardsOri) {
		CardGroup tmpCardGroup = getSuitedStraight(cardsOri);
		if (tmpCardGroup != null
				&& tmpCardGroup.size() >= 1) {
			if (tmpCardGroup.type == TYPE_STRAIGHT_A2345) {
				tmpCardGroup.type = TYPE_STRAIGHT_FLUSH_A2345;
			} else {
				tmpCardGroup.type = TYPE_STRAIGHT_FLUSH;
			}
		} else {
			tmpCardGroup = null;
		}
		return tmpCardGroup;
	}

	/**
	 * Returns the highest-numbered card whose owner is set, ignoring unowned cards; the strict
	 * greater-than keeps the earlier card when numbers tie.
	 */
	private static CardGroup getBigestCard(Vector<Card> cardsOri) {
		Iterator<Card> i = cardsOri.iterator();
		Card biggestCard = null;
		Vector<Card> tmpCards = new Vector<Card>();
		while (i.hasNext()) {
			Card card = i.next();
			if (biggestCard == null) {
				if (card.owner != null) {
					biggestCard = card;
				}
			} else {
				if (card.owner != null && card.number > biggestCard.number) {
					biggestCard = card;
				}
			}
		}
		tmpCards.add(biggestCard);
		return new CardGroup(TYPE_HIGHER, tmpCards);
	}

	/**
	 * Buckets cards by their type field, which must lie in 0 to 3. The first bucket in index order
	 * with five or more cards is returned whole and in input order, so a six- or seven-card flush
	 * is trimmed later.
	 */
	private static CardGroup getSuited(Vector<Card> cardsOri) {
		// one bucket per suit
		@SuppressWarnings("unchecked")
		Vector<Card>[] cardsInSameType = (Vector<Card>[]) new Vector[4];
		for (int i = 0; i < cardsInSameType.length; i++) {
			cardsInSameType[i] = new Vector<Card>();
		}
		Iterator<Card> i = cardsOri.iterator();
		while (i.hasNext()) {
			Card tmpCard = i.next();
			cardsInSameType[tmpCard.type].add(tmpCard);
		}

		for (Vector<Card> tmpVector : cardsInSameType) {
			if (tmpVector.size() >= 5) {
				return new CardGroup(TYPE_SUITED, tmpVector);
			}
		}
		return null;
	}

	/**
	 * When no straight is found, aces (14) are set to 1 and the cards re-sorted, so A 2 3 4 5
	 * appears as the run 5 4 3 2 1 and is tagged TYPE_STRAIGHT_A2345. Numbers are restored to 14
	 * and the vector re-sorted before returning, whether or not this second pass succeeds, because
	 * these Card objects are shared with the caller.
	 */
	private static CardGroup getStraight(Vector<Card> cardsOri) {
		CardGroup tmpCardGroup = getSubStraight(cardsOri);
		if (tmpCardGroup == null) {
			boolean hasA = false;
			Iterator<Card> i = cardsOri.iterator();
			while (i.hasNext()) {
				Card card = i.next();
				if (card.number == 14) {
					card.number = 1;
					hasA = true;
				}
			}
			if (hasA) {
				Collections.sort(cardsOri, Collections.reverseOrder());

				tmpCardGroup = getSubStraight(cardsOri);

				Iterator<Card> i2 = cardsOri.iterator();
				while (i2.hasNext()) {
					Card card = i2.next();
					if (card.number == 1) {
						card.number = 14;
					}
				}

				Collections.sort(cardsOri, Collections.reverseOrder());

				if (tmpCardGroup != null) {
					return tmpCardGroup;
				} else {
					return null;
				}

			}
			return null;
		}
		return tmpCardGroup;
	}

	/**
	 * Scans for consecutive descending numbers, skipping duplicates without breaking the run, and
	 * returns the first run of five or more, which on sorted input is the highest. E.g. A K Q Q J
	 * 10 9 yields A K Q J 10 9, later trimmed to the ace-high five. A run led by 5 is typed as the
	 * five-high straight.
	 */
	private static CardGroup getSubStraight(Vector<Card> cardsOri) {
		Iterator<Card> i = cardsOri.iterator();
		Card preCard = null;
		Vector<Card> tmpCards = new Vector<Card>();
		while (i.hasNext()) {
			Card card = i.next();
			if (preCard == null || card.number == preCard.number - 1) {
				if (preCard != null) {
					if (tmpCards.size() == 0) {
						tmpCards.add(preCard);
					}
					tmpCards.add(card);
				}
			} else if (preCard == null || card.number == preCard.number) {

			} else {
				if (preCard != null) {
					if (tmpCards.size() >= 5) {
						if (tmpCards.elementAt(0).number == 5) {
							return new CardGroup(TYPE_STRAIGHT_A2345, tmpCards);
						}
						return new CardGroup(TYPE_STRAIGHT, tmpCards);
					}
					tmpCards = new Vector<Card>();
				}
			}
			preCard = card;
		}
		if (tmpCards.size() >= 5) {
			if (tmpCards.elementAt(0).number == 5) {
				return new CardGroup(TYPE_STRAIGHT_A2345, tmpCards);
			}
			return new CardGroup(TYPE_STRAIGHT, tmpCards);
		}

		return null;
	}

	/**
	 * Different types compare by the difference of their type constants, so a positive result
	 * means this group is stronger. Equal types compare cards pairwise in stored order up to the
	 * shorter group and return the first non-zero Card comparison, else 0. The card order inside a
	 * group, such as trips before the pair or the higher pair first, therefore decides ties.
	 */
	@Override
	public int compareTo(CardGroup another) {
		int singleCardResult;
		if (type == another.type) {
			Iterator<Card> i = cardsInGroup.iterator();
			int p = 0;
			while (i.hasNext()) {
				if (p < another.cardsInGroup.size()) {
					singleCardResult = i.next().compareTo(
							another.cardsInGroup.elementAt(p));
					if (singleCardResult != 0) {
						return singleCardResult;
					}
					p++;
				} else {
					break;
				}
			}
		} else {
			singleCardResult = type - another.type;
			return singleCardResult;
		}

		return 0;
	}
}
