/*
 * Holds the fields of one card, which CardPile and CardLayout copy with clone and write through
 * getDataString and setDataString. Two cards count as the same card when their keys match,
 * whatever their face state.
 */
package com.game.good.sixtysix;

import java.io.Serializable;

/**
 * One playing card. The key (1..24) is its identity; suit 1..4 is spades, hearts, diamonds, clubs;
 * rank 1 is the ace, 9..13 the others; reverse true means face down.
 */
public class Card implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	// Separator inside the data string "key:suit:rank:reverse", reverse as 1 (face down) or 0.
	static final String DELIM = ":";

	int key;
	int suit;
	int rank;
	boolean reverse;

	public Card() {
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public int getSuit() {
		return suit;
	}

	public void setSuit(int suit) {
		this.suit = suit;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public boolean getReverse() {
		return reverse;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	public boolean equalKey(Card card) {
		// Null-safe, and ignores suit, rank and face state.
		return card != null && key == card.key;
	}

	public boolean equalSuitAndRank(int suit, int rank) {
		return this.suit == suit && this.rank == rank;
	}

	public static int[] getAllSuitList() {
		return new int[] {1, 2, 3, 4};
	}

	public static int getSuitIndex(int suit) {
		// Maps suit 1..4 to an array index 0..3.
		return suit - 1;
	}

	// e.g. "13:3:1:1" is key 13, the ace of diamonds, face down.
	public String getDataString() {
		return key + DELIM + suit + DELIM + rank + DELIM + (reverse ? "1" : "0");
	}

	public void setDataString(String data) {
		// Needs all four parts; a shorter string throws ArrayIndexOutOfBoundsException, and any
		// reverse field other than "1" reads as face up.
		String[] s = data.split(DELIM);
		key = Integer.parseInt(s[0]);
		suit = Integer.parseInt(s[1]);
		rank = Integer.parseInt(s[2]);
		reverse = s[3].equals("1");
	}

	@Override
	public Card clone() {
		try {
			// A field copy is enough here because every field is primitive.
			return (Card) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
