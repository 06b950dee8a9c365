/*
 * Holds the full card state of a deal in named slots and converts it as a whole. clone copies
 * every card so that the copy can be changed on its own. getDataString and setDataString write and
 * read the twelve slots in the CardPile and Card formats. Null cards and empty hand slots become
 * empty strings and come back as null, which keeps hand arrays at their length across a round
 * trip.
 */
package com.game.good.sixtysix;

import com.game.good.common.Common;

import java.io.Serializable;

/**
 * Every card position on the table. S is the local player (bottom), N the opponent (top).
 */
public class CardLayout implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	// Separator between the twelve parts of the data string, in the order of getDataString.
	static final String DELIM = ";";
	// Separator between hand slots; an empty slot, like a null card, is "".
	static final String DELIM_HAND = ",";

	CardPile pile;
	Card trump;
	Card[] handS;
	Card[] handN;
	CardPile wasteS;
	CardPile wasteN;
	Card cardS;
	Card cardN;
	Card marriageS;
	Card marriageN;
	Card cutS;
	Card cutN;

	public CardLayout() {
		// Starts with an empty pile and every other slot empty.
		setLayoutData(new Card[0]);
	}

	// Clears every position and puts the list on the pile, the last card on top.
	public void setLayoutData(Card[] list) {
		pile = new CardPile();
		for (Card card : list) {
			pile.pushCard(card);
		}
		trump = null;
		// Hands are fixed-size arrays of HAND_SIZE slots, where null marks an empty slot.
		handS = new Card[GameEngine.HAND_SIZE];
		handN = new Card[GameEngine.HAND_SIZE];
		wasteS = new CardPile();
		wasteN = new CardPile();
		cardS = null;
		cardN = null;
		marriageS = null;
		marriageN = null;
		cutS = null;
		cutN = null;
	}

	@Override
	public CardLayout clone() {
		// Fills every slot with fresh copies, so no Card object is shared with the original.
		CardLayout layout = new CardLayout();
		layout.pile = pile.clone();
		layout.trump = copyCard(trump);
		layout.handS = copyHand(handS);
		layout.handN = copyHand(handN);
		layout.wasteS = wasteS.clone();
		layout.wasteN = wasteN.clone();
		layout.cardS = copyCard(cardS);
		layout.cardN = copyCard(cardN);
		layout.marriageS = copyCard(marriageS);
		layout.marriageN = copyCard(marriageN);
		layout.cutS = copyCard(cutS);
		layout.cutN = copyCard(cutN);
		return layout;
	}

	/**
	 * pile;trump;handS;handN;wasteS;wasteN;cardS;cardN;marriageS;marriageN;cutS;cutN
	 * Piles and hands use CardPile's and DELIM_HAND's "," between cards, cards use Card's format.
	 */
	public String getDataString() {
		return Common.joinStringArray(new String[] {
			pile.getDataString(),
			getCardString(trump),
			getHandString(handS),
			getHandString(handN),
			wasteS.getDataString(),
			wasteN.getDataString(),
			getCardString(cardS),
			getCardString(cardN),
			getCardString(marriageS),
			getCardString(marriageN),
			getCardString(cutS),
			getCardString(cutN),
		}, DELIM);
	}

	// Replaces every position with the ones in the string.
	public void setDataString(String data) {
		// The limit -1 keeps trailing empty parts; without it, a layout ending with no cut cards
		// would lose its last fields and s[11] would throw.
		String[] s = data.split(DELIM, -1);
		pile = new CardPile();
		pile.setDataString(s[0]);
		trump = getCard(s[1]);
		handS = getHand(s[2]);
		handN = getHand(s[3]);
		wasteS = new CardPile();
		wasteS.setDataString(s[4]);
		wasteN = new CardPile();
		wasteN.setDataString(s[5]);
		cardS = getCard(s[6]);
		cardN = getCard(s[7]);
		marriageS = getCard(s[8]);
		marriageN = getCard(s[9]);
		cutS = getCard(s[10]);
		cutN = getCard(s[11]);
	}

	static Card copyCard(Card card) {
		return card == null ? null : card.clone();
	}

	static Card[] copyHand(Card[] hand) {
		Card[] ret = new Card[hand.length];
		for (int i = 0; i < hand.length; i++) {
			ret[i] = copyCard(hand[i]);
		}
		return ret;
	}

	static String getCardString(Card card) {
		return card == null ? "" : card.getDataString();
	}

	static Card getCard(String data) {
		// An empty part stands for null, the way getCardString writes it.
		if (data.length() == 0) {
			return null;
		}
		Card card = new Card();
		card.setDataString(data);
		return card;
	}

	static String getHandString(Card[] hand) {
		String[] s = new String[hand.length];
		for (int i = 0; i < hand.length; i++) {
			s[i] = getCardString(hand[i]);
		}
		return Common.joinStringArray(s, DELIM_HAND);
	}

	static Card[] getHand(String data) {
		// Here too -1 keeps empty trailing slots, e.g. one card then two empty slots, "1:1:1:0,,",
		// gives three slots.
		String[] s = data.split(DELIM_HAND, -1);
		Card[] hand = new Card[s.length];
		for (int i = 0; i < s.length; i++) {
			hand[i] = getCard(s[i]);
		}
		return hand;
	}
}
