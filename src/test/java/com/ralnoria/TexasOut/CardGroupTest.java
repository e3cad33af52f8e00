package com.ralnoria.TexasOut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/**
 * The hand that CardGroup names and highlights at the showdown, from seven cards. Cards need the
 * running app for their images, hence AppTestBase.
 */
public class CardGroupTest extends AppTestBase {

	@Test
	public void onlyTheAceHighStraightFlushIsRoyal() {
		CardGroup tenHigh = CardGroup.getGardGroup5(cards("6s 7s 8s 9s Ts 2h Kd"));
		assertEquals(CardGroup.TYPE_STRAIGHT_FLUSH, tenHigh.type);
		assertEquals(Arrays.asList(10, 9, 8, 7, 6), ranks(tenHigh));
		CardGroup royal = CardGroup.getGardGroup5(cards("Ts Js Qs Ks As 2h 3d"));
		assertEquals(CardGroup.TYPE_ROYAL_STRAIGHT_FLUSH, royal.type);
		assertTrue(royal.compareTo(tenHigh) > 0);
		// an ace of another suit on top of a king-high straight flush makes it no royal one
		CardGroup kingHigh = CardGroup.getGardGroup5(cards("Ah Ks Qs Js Ts 9s 2d"));
		assertEquals(CardGroup.TYPE_STRAIGHT_FLUSH, kingHigh.type);
		assertEquals(Arrays.asList(13, 12, 11, 10, 9), ranks(kingHigh));
		// an off-suit card of a rank in the run does not break the straight flush
		CardGroup nineHigh = CardGroup.getGardGroup5(cards("9s 8h 8s 7s 6s 5s 2d"));
		assertEquals(CardGroup.TYPE_STRAIGHT_FLUSH, nineHigh.type);
	}

	@Test
	public void sevenCardsWithSeveralRepeatedRanks() {
		CardGroup quads = CardGroup.getGardGroup5(cards("9s 9h 9d 9c Ks Kh 3d"));
		assertEquals(CardGroup.TYPE_QUADS, quads.type);
		assertEquals(Arrays.asList(9, 9, 9, 9, 13), ranks(quads));
		// trips with two higher and lower pairs: the trips lead, then the higher pair
		CardGroup fullHouse = CardGroup.getGardGroup5(cards("7s 7h 7d Ks Kh 4s 4h"));
		assertEquals(CardGroup.TYPE_FULL_HOUSE, fullHouse.type);
		assertEquals(Arrays.asList(7, 7, 7, 13, 13), ranks(fullHouse));
		// three pairs: the two highest, and the ace as kicker rather than a card of the third pair
		CardGroup twoPair = CardGroup.getGardGroup5(cards("Ks Kh 7s 7d 4c 4h As"));
		assertEquals(CardGroup.TYPE_TWO_PAIR, twoPair.type);
		assertEquals(Arrays.asList(13, 13, 7, 7, 14), ranks(twoPair));
	}

	/** Cards as the server codes them: (rank - 1) * 4 + suit, ace rank 1, suit club 1 .. spade 4. */
	private static Vector<Card> cards(String hand) {
		Vector<Card> cards = new Vector<Card>();
		for (String c : hand.split(" ")) {
			int rank = "A23456789TJQK".indexOf(c.charAt(0)) + 1;
			int suit = "cdhs".indexOf(c.charAt(1)) + 1;
			cards.add(new Card(0, null, (rank - 1) * 4 + suit, true, 1));
		}
		return cards;
	}

	private static List<Integer> ranks(CardGroup group) {
		List<Integer> ranks = new ArrayList<Integer>();
		for (Card card : group.cardsInGroup)
			ranks.add(card.number);
		return ranks;
	}
}
