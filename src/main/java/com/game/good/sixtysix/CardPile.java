/*
 * Serves as the draw pile and as the waste piles. pushCard and popCard both work at the end of the
 * list, and the data string lists cards bottom first, so setDataString rebuilds the same order.
 */
package com.game.good.sixtysix;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An ordered stack of cards. The list runs bottom to top, so the top card is the last one.
 */
public class CardPile implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	// Separator between card strings, bottom to top; an empty pile is "".
	static final String DELIM = ",";

	ArrayList<Card> cards = new ArrayList<Card>();

	public CardPile() {
	}

	public int size() {
		return cards.size();
	}

	public void pushCard(Card card) {
		cards.add(card);
	}

	// Removes and returns the top card, or null when the pile is empty.
	public Card popCard() {
		if (cards.isEmpty()) {
			return null;
		}
		// Taking the last element means no other element has to shift.
		return cards.remove(cards.size() - 1);
	}

	public Card[] getCardList() {
		// Returns a new array with the bottom card at index 0; the cards themselves are the pile's
		// own.
		return cards.toArray(new Card[0]);
	}

	public String getDataString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cards.size(); i++) {
			if (i > 0) {
				sb.append(DELIM);
			}
			sb.append(cards.get(i).getDataString());
		}
		return sb.toString();
	}

	// Replaces the contents, keeping the order of the string.
	public void setDataString(String data) {
		cards.clear();
		// Needed because "".split gives one empty element, which Card.setDataString could not
		// parse.
		if (data.length() == 0) {
			return;
		}
		for (String s : data.split(DELIM)) {
			Card card = new Card();
			card.setDataString(s);
			cards.add(card);
		}
	}

	@Override
	public CardPile clone() {
		CardPile pile = new CardPile();
		for (Card card : cards) {
			// Copies each card, so changing a card in the copy leaves this pile as it was.
			pile.cards.add(card.clone());
		}
		return pile;
	}
}
