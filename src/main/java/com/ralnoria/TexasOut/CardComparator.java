/*
 * Orders cards by rank alone, the same ordering as Card.compareTo, for use where a Comparator is
 * needed.
 */
package com.ralnoria.TexasOut;

import java.util.Comparator;

public class CardComparator implements Comparator<Card>{

	public CardComparator() {

	}

	@Override
	public int compare(Card card1, Card card2) {
		return new Integer(card1.number).compareTo(new Integer(card2.number));
	}

}
