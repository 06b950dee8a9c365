package com.game.good.sixtysix;

/**
 * Chooses cards, closing and exchange for one player by keeping a memory of unseen cards and
 * running a fixed chain of candidate filters, each returning null to pass control to the next.
 */
public class BrainLv4 implements Brain {
	Main main;
	/**
	 * Cards not yet seen by this player. Removed cards become null slots, and memoryUpcard refills
	 * the first null slot.
	 */
	Card[] remainingCardList;
	/**
	 * Cards still counted as possible marriage partners, where a marriage is a rank 12 and rank 13
	 * card of the same suit. It is kept apart from remainingCardList because memoryHand removes
	 * the trump card from remainingCardList only.
	 */
	Card[] remainingMeldList;
	/**
	 * Indexed by Card.getSuitIndex. A suit becomes false when, in the last-trick phase, the
	 * opponent answered our lead in that suit with another suit. initGame sets every suit back to
	 * true.
	 */
	boolean[] suitCheckList;
	/**
	 * Set by checkTrickCard and checkLastTrickCard and read later by memoryTrick. Those calls must
	 * come before memoryTrick for the same trick.
	 */
	boolean lead;
	static final int MARRIAGE_CHECK_SIZE = 3;
	static final int MARRIAGE_CHECK_SIZE_2 = 7;
	static final int CARD_VALUE_TRUMP = 1;
	static final int CARD_VALUE_MARRIAGE = 20;
	static final int CARD_VALUE_MARRIAGE_TRUMP = 40;
	static final float CARD_VALUE_MARRIAGE_RATE = 0.3f;
	static final int LOSE_POINT = 5;
	static final int BEAT_TRUMP_SIZE = 1;
	static final int CRITICAL_SCORE = 46;
	
	public BrainLv4(Main main) {
		this.main = main;
		initGame();
	}

	@Override
	public void initGame() {
		// Each list gets its own getInitCardList call, so nulling a slot in one list is meant not
		// to disturb the other.
		initCardList();
		int[] suiteList = Card.getAllSuitList();
		suitCheckList = new boolean[suiteList.length];
		for(int i = 0; i < suiteList.length; i++)
			suitCheckList[Card.getSuitIndex(suiteList[i])] = true;
	}

	@Override
	public boolean checkMarriage() {
		return true;
	}

	@Override
	public boolean checkExchange() {
		return main.engine.checkExchange();
	}

	@Override
	public Card checkTrickCard() {
		Card[] hand = main.engine.getHand();
		// checkValidTrick limits choices in checkLastTrickCard. Here every non-null slot counts as
		// playable.
		boolean[] checkList = setCheckValidAll(hand);
		// Own cards are removed from both memories before any filter runs, so getLeadLoseCount and
		// existMarriageCardInRemaining only see cards the opponent could hold.
		memoryHand(hand);

		if(main.engine.checkLead()) {
			lead = true;

			Card result = getLeadWinAll(hand); // check : WinAll
			if(result != null)
				return result;
			result = getLeadMarriage(hand, true); // check : Marriage Trump
			if(result != null)
				return result;
			result = getLeadMarriage(hand, false); // check : Marriage
			if(result != null)
				return result;
			result = getLeadMinCard(hand); // check : MinCard
			if(result != null)
				return result;
		} else {
			lead = false;
			Card leadCard = main.engine.getLeadCard();
			// The lead card is dropped from memory before evaluation, so it is not counted as an
			// unseen card that could beat ours.
			discardFromRemaining(remainingCardList, leadCard);
			discardFromRemaining(remainingMeldList, leadCard);

			Card result = getFollowWinAll(hand, checkList, leadCard); // check : WinAll
			if(result != null)
				return result;
			result = getFollowWinBrisque(hand, checkList, leadCard); // check : WinBrisque
			if(result != null)
				return result;
			result = getFollowWinMarriageLast(hand, checkList, leadCard); // check : Last Marriage
			if(result != null)
				return result;
			result = getFollowWinMarriage(hand, checkList, leadCard, true); // check : Marriage Trump
			if(result != null)
				return result;
			result = getFollowWinMarriage(hand, checkList, leadCard, false); // check : Marriage
			if(result != null)
				return result;
			result = getFollowWin(hand, checkList, leadCard, false); // check : Win
			if(result != null)
				return result;
			// The non-critical win and lose filters run before their critical versions.
			// getFollowWin may still switch itself to critical mode on its own conditions.
			result = getFollowLose(hand, checkList, leadCard, false); // check : Lose
			if(result != null)
				return result;
			result = getFollowWin(hand, checkList, leadCard, true); // check : Critical Turn
			if(result != null)
				return result;
			result = getFollowLose(hand, checkList, leadCard, true); // check : Critical Turn
			if(result != null)
				return result;
		}

		// Reached when every filter returned null. It plays the lowest card by checkRank among the
		// playable slots.
		return getMinCard(hand, checkList);
	}
	
	/**
	 * Selects trump cards that no unseen card beats, meaning getLeadLoseCount is 0. If getScore
	 * plus their points reaches CHECK_SIXTY_SIX, it leads the highest of them by checkRank. For
	 * example, a score of 50 plus safe trumps worth 11 and 10 gives 71, which is compared with the
	 * constant.
	 */
	Card getLeadWinAll(Card[] hand) {
		boolean[] selected = new boolean[hand.length];
		int trumpSuit = main.engine.getTrumpSuit();
		int selectedCount = 0;
		int score = 0;

		for(int i = 0; i < hand.length; i++) {
			selected[i] = false;
			if(hand[i] == null)
				continue;
			if(hand[i].getSuit() == trumpSuit && getLeadLoseCount(hand[i]) == 0) {
				selected[i] = true;
				selectedCount++;
				score += main.engine.getCardPoint(hand[i]);
			}
		}
		int opponentScore = main.engine.getScore();
		if(selectedCount <= 0 || opponentScore + score < GameEngine.CHECK_SIXTY_SIX)
			return null;

		return getMaxCard(hand, selected);
	}

	/**
	 * Selects cards whose marriage partner is also in hand, limited to the trump suit when trump
	 * is true. It leads the lowest of them by checkRank.
	 */
	Card getLeadMarriage(Card[] hand, boolean trump) {
		boolean[] selected = new boolean[hand.length];
		int trumpSuit = main.engine.getTrumpSuit();
		int selectedCount = 0;
		
		for(int i = 0; i < hand.length; i++) {
			selected[i] = false;
			if(hand[i] == null || (trump && hand[i].getSuit() != trumpSuit))
				continue;
			if(main.engine.checkMarriageIndex(hand[i], hand) >= 0) {
				selected[i] = true;
				selectedCount++;
			}
		}
		
		if(selectedCount > 0)
			return getMinCard(hand, selected);
		else
			return null;
	}

	/**
	 * Picks the lowest getCardValue. On equal values the earlier slot is kept, because a
	 * replacement needs a strictly positive comparison.
	 */
	Card getLeadMinCard(Card[] hand) {
		Card result = null;
		
		for(int i = 0; i < hand.length; i++)
		{
			if(hand[i] == null)
				continue;
			if(result == null || compareCardValue(result, hand[i]) > 0)
				result = hand[i];
		}
		
		return result;
	}

	/**
	 * For each playable card where checkTrickCard(leadCard, card) is not positive, it adds both
	 * trick cards' points to the points of the other hand trumps that no unseen card beats. The
	 * card is kept if getScore plus that sum reaches CHECK_SIXTY_SIX. For example, a score of 30,
	 * trick points of 10 and 11, and one safe trump worth 11 gives 62, which is compared with the
	 * constant.
	 */
	Card getFollowWinAll(Card[] hand, boolean[] checkList, Card leadCard) {
		boolean[] selected = new boolean[hand.length];
		int trumpSuit = main.engine.getTrumpSuit();
		int selectedCount = 0;

		for(int i = 0; i < hand.length; i++)
		{
			selected[i] = false;
			if(hand[i] == null || !checkList[i] || main.engine.checkTrickCard(leadCard, hand[i]) > 0)
				continue;
			int score = main.engine.getCardPoint(hand[i]) + main.engine.getCardPoint(leadCard);
			for(int j = 0; j < hand.length; j++)
			{
				if(hand[j] == null)
					continue;
				if(hand[i].equalKey(hand[j]))
					continue;
				if(hand[j].getSuit() == trumpSuit && getLeadLoseCount(hand[j]) == 0)
					score += main.engine.getCardPoint(hand[j]);
			}
			int opponentScore = main.engine.getScore();
			if(opponentScore + score >= GameEngine.CHECK_SIXTY_SIX) {
				selected[i] = true;
				selectedCount++;
			}
		}
		if(selectedCount > 0)
			return getMinCard(hand, selected);
		else
			return null;
	}

	/**
	 * Keeps playable non-trump cards of rank 1 or 10 that are not beaten by the lead card, and
	 * plays the one highest by checkRank.
	 */
	Card getFollowWinBrisque(Card[] hand, boolean[] checkList, Card leadCard) {
		boolean[] selected = new boolean[hand.length];
		int trumpSuit = main.engine.getTrumpSuit();
		int selectedCount = 0;
		
		for(int i = 0; i < hand.length; i++) {
			selected[i] = false;
			if(hand[i] == null || !checkList[i] || (hand[i].getRank() != 1 && hand[i].getRank() != 10) || hand[i].getSuit() == trumpSuit || main.engine.checkTrickCard(leadCard, hand[i]) > 0)
				continue;
			selected[i] = true;
			selectedCount++;
		}
		if(selectedCount > 0)
			return getMaxCard(hand, selected);
		else
			return null;
	}

	/**
	 * Only works while the pile holds at least MARRIAGE_CHECK_SIZE cards. A card qualifies if it
	 * takes the trick and leaves in hand a different card whose partner is also held, so the
	 * marriage stays intact. Its bonus is 40 for trump and 20 otherwise. The bonus plus both trick
	 * points plus getScore must reach CHECK_SIXTY_SIX.
	 */
	Card getFollowWinMarriageLast(Card[] hand, boolean[] checkList, Card leadCard) {
		if(main.engine.getPile().size() < MARRIAGE_CHECK_SIZE)
			return null;
		boolean[] selected = new boolean[hand.length];
		int trumpSuit = main.engine.getTrumpSuit();
		int selectedCount = 0;

		end:
		for(int i = 0; i < hand.length; i++) {
			selected[i] = false;
			if(hand[i] == null || !checkList[i] || main.engine.checkTrickCard(leadCard, hand[i]) > 0 || !checkPlayLowestTrump(hand[i]))
				continue;
			int score = main.engine.getCardPoint(hand[i]) + main.engine.getCardPoint(leadCard);
			for(int j = 0; j < hand.length; j++) {
				if(hand[j] == null || hand[i].equalKey(hand[j]))
					continue;
				int marriageIndex = main.engine.checkMarriageIndex(hand[j], hand);
				// The card being played must not be the partner, or the marriage would be broken
				// by playing it.
				if(marriageIndex < 0 || hand[i].equalKey(hand[marriageIndex]))
					continue;
				int opponentScore = main.engine.getScore(); 
				if(hand[j].getSuit() == trumpSuit)
					opponentScore += CARD_VALUE_MARRIAGE_TRUMP;
				else
					opponentScore += CARD_VALUE_MARRIAGE;
				if(opponentScore + score >= GameEngine.CHECK_SIXTY_SIX) {
					selected[i] = true;
					selectedCount++;
					// One qualifying marriage is enough, so the outer loop moves on to the next
					// card without counting it twice.
					continue end;
				}
			}
		}
		if(selectedCount > 0)
			return getMinCard(hand, selected);
		else
			return null;
	}
	
	/**
	 * This filter is like getFollowWinMarriageLast but needs no score threshold. While the pile is
	 * larger than MARRIAGE_CHECK_SIZE_2, it also avoids playing cards that belong to a held or
	 * still-possible marriage. With existRequire set, only trump-suit marriages count. It plays
	 * the highest-point qualifier.
	 */
	Card getFollowWinMarriage(Card[] hand, boolean[] checkList, Card leadCard, boolean existRequire) {
		if(main.engine.getPile().size() < MARRIAGE_CHECK_SIZE)
			return null;
		boolean[] selected = new boolean[hand.length];
		int trumpSuit = main.engine.getTrumpSuit();
		int selectedCount = 0;

		end:
		for(int i = 0; i < hand.length; i++) {
			selected[i] = false;
			if(hand[i] == null || !checkList[i] || main.engine.checkTrickCard(leadCard, hand[i]) > 0 || !checkPlayLowestTrump(hand[i]))
				continue;
			if(main.engine.getPile().size() > MARRIAGE_CHECK_SIZE_2 && (main.engine.checkMarriageIndex(hand[i], hand) >= 0 || existMarriageCardInRemaining(hand[i])))
				continue;
			for(int j = 0; j < hand.length; j++) {
				if(hand[j] == null || hand[i].equalKey(hand[j]) || (existRequire && hand[j].getSuit() != trumpSuit))
					continue;
				int marriageIndex = main.engine.checkMarriageIndex(hand[j], hand);
				if(marriageIndex < 0 || hand[i].equalKey(hand[marriageIndex]))
					continue;
				selected[i] = true;
				selectedCount++;
				continue end;
			}
		}
		
		if(selectedCount > 0)
			return getMaxPointCard(hand, selected);
		else
			return null;
	}

	Card getFollowWin(Card[] hand, boolean[] checkList, Card leadCard, boolean criticalTurn) {
		// A lead of rank 1 or 10, or an opponent score of at least CRITICAL_SCORE (46), forces
		// critical mode whatever the caller passed.
		if(leadCard.getRank() == 1 || leadCard.getRank() == 10 || main.engine.getOpponentScore() >= CRITICAL_SCORE)
			criticalTurn = true;
		boolean[] selected = new boolean[hand.length];
		int trumpSuit = main.engine.getTrumpSuit();
		int selectedCount = 0;

		for(int i = 0; i < hand.length; i++) {
			selected[i] = false;
			// Outside critical mode, trumps, rank 1 cards and a held-back lowest trump are never
			// used to win.
			if(hand[i] == null || !checkList[i] || main.engine.checkTrickCard(leadCard, hand[i]) > 0 || (!criticalTurn && (!checkPlayLowestTrump(hand[i]) || hand[i].getSuit() == trumpSuit || hand[i].getRank() == 1)))
				continue;
			// While the pile is larger than MARRIAGE_CHECK_SIZE, cards tied to a held or unseen
			// marriage partner are kept back, even in critical mode.
			if(main.engine.getPile().size() > MARRIAGE_CHECK_SIZE && (main.engine.checkMarriageIndex(hand[i], hand) >= 0 || existMarriageCardInRemaining(hand[i])))
				continue;
			selected[i] = true;
			selectedCount++;
		}
		
		if(selectedCount > 0)
			return getMaxPointCard(hand, selected);
		else
			return null;
	}

	/**
	 * Keeps cards where checkTrickCard(leadCard, card) is not negative and returns the one with
	 * the lowest getCardValue. Outside critical mode, the trick's combined points must not exceed
	 * LOSE_POINT. For example, a lead worth 4 and our card worth 2 make 6, which is over 5, so
	 * that card is skipped.
	 */
	Card getFollowLose(Card[] hand, boolean[] checkList, Card leadCard, boolean criticalTurn) {
		Card result = null;

		for(int i = 0; i < hand.length; i++) {
			if(hand[i] == null || !checkList[i] || main.engine.checkTrickCard(leadCard, hand[i]) < 0 || (!criticalTurn && (!checkPlayLowestTrump(hand[i]) || main.engine.getCardPoint(hand[i]) + main.engine.getCardPoint(leadCard) > LOSE_POINT)))
				continue;
			if(result == null || compareCardValue(result, hand[i]) > 0)
				result = hand[i];
		}
		
		return result;
	}

	int compareCardValue(Card card1, Card card2) {
		int value1 = getCardValue(card1);
		int value2 = getCardValue(card2);
		
		if(value1 > value2)
			return 1;
		else if(value1 < value2)
			return -1;
		else
			return 0;
	}

	/**
	 * The value is the card's points, plus CARD_VALUE_TRUMP for trump, plus a marriage bonus while
	 * the pile is larger than MARRIAGE_CHECK_SIZE. A lowest trump is valued as the trump card
	 * itself. The compound += truncates the float products, so a possible partner adds 12 for
	 * trump (40 × 0.3f) or 6 otherwise. For example, a trump worth 3 points whose partner is in
	 * hand scores 3 + 1 + 40 = 44.
	 */
	int getCardValue(Card card) {
		if(main.engine.isLowestTrump(card))
			card = main.engine.getTrump();

		Card[] hand = main.engine.getHand();
		int trumpSuit = main.engine.getTrumpSuit();
		int value = main.engine.getCardPoint(card);
		if(card.getSuit() == trumpSuit)
			value += CARD_VALUE_TRUMP;
		if(main.engine.getPile().size() > MARRIAGE_CHECK_SIZE) {
			if(main.engine.checkMarriageIndex(card, hand) >= 0) {
				if(card.getSuit() == trumpSuit)
					value += CARD_VALUE_MARRIAGE_TRUMP;
				else
					value += CARD_VALUE_MARRIAGE;
			} else if(existMarriageCardInRemaining(card)) {
				if(card.getSuit() == trumpSuit)
					value += CARD_VALUE_MARRIAGE_TRUMP * CARD_VALUE_MARRIAGE_RATE;
				else
					value += CARD_VALUE_MARRIAGE * CARD_VALUE_MARRIAGE_RATE;
			}
		}
		
		return value;
	}

	boolean checkPlayLowestTrump(Card card) {
		// Returns false only when the pile has at least MARRIAGE_CHECK_SIZE_2 cards, the card is
		// the lowest trump, and the trump card is worth more than 0 points. In that case the
		// lowest trump is held back.
		return main.engine.getPile().size() < MARRIAGE_CHECK_SIZE_2 || !main.engine.isLowestTrump(card) || main.engine.getCardPoint(main.engine.getTrump()) <= 0;
	}

	// ---------------------------------------------------------------------------------LAST TRICK

	@Override
	public Card checkLastTrickCard() {
		Card[] hand = main.engine.getHand();
		// In this phase playability comes from the engine's checkValidTrickCard for the current
		// turn, not merely from non-null slots.
		boolean[] checkList = setCheckValidTrick(hand);
		memoryHand(hand);

		if(main.engine.checkLead()) {
			lead = true;

			Card result = null;
			// While cards remain in the pile, the highest trump is led first, before any other
			// last-trick filter runs.
			if(main.engine.getPile().size() > 0) {
				result = getLeadLastTrickClose(hand); // check : Close
				if(result != null)
					return result;
			}
			result = getLeadWinAll(hand); // check : WinAll
			if(result != null)
				return result;
			result = getLeadLastTrickWin(hand); // check : Lead & Win
			if(result != null)
				return result;
			result = getLeadLastTrickNoSuit(hand); // check : Lead & Not Suit
			if(result != null)
				return result;
			result = getLeadLastTrick(hand); // check : Lead MinCard
			if(result != null)
				return result;
		} else {
			lead = false;
			Card leadCard = main.engine.getLeadCard();
			discardFromRemaining(remainingCardList, leadCard);
			discardFromRemaining(remainingMeldList, leadCard);

			Card result = getFollowWinAll(hand, checkList, leadCard); // check : WinAll
			if(result != null)
				return result;
			result = getFollowWinBrisque(hand, checkList, leadCard); // check : WinBrisque
			if(result != null)
				return result;
			result = getFollowLastTrickWin(hand, checkList, leadCard); // check : Follow & Win
			if(result != null)
				return result;
		}

		return getMinCard(hand, checkList);
	}

	/**
	 * Leads the highest trump by checkRank, or returns null when the hand holds no trump.
	 */
	Card getLeadLastTrickClose(Card[] hand) {
		boolean[] selected = new boolean[hand.length];
		int trumpSuit = main.engine.getTrumpSuit();
		int selectedCount = 0;
		
		for(int i = 0; i < hand.length; i++) {
			selected[i] = false;
			if(hand[i] == null || hand[i].getSuit() != trumpSuit)
				continue;
			selected[i] = true;
			selectedCount++;
		}
		
		if(selectedCount > 0)
			return getMaxCard(hand, selected);
		else
			return null;
	}

	/**
	 * Uses checkWinCard on each card. Trumps are excluded unless the opponent score has reached
	 * CRITICAL_SCORE. It leads the highest-point candidate.
	 */
	Card getLeadLastTrickWin(Card[] hand) {
		boolean[] selected = new boolean[hand.length];
		int trumpSuit = main.engine.getTrumpSuit();
		int selectedCount = 0;
		
		for(int i = 0; i < hand.length; i++) {
			selected[i] = false;
			if(hand[i] == null || (main.engine.getOpponentScore() < CRITICAL_SCORE && hand[i].getSuit() == trumpSuit) || !checkWinCard(hand[i]))
				continue;
			selected[i] = true;
			selectedCount++;
		}

		if(selectedCount > 0)
			return getMaxPointCard(hand, selected);
		else
			return null;
	}

	/**
	 * Leads the lowest non-trump card, other than rank 1 or 10, in a suit whose suitCheckList
	 * entry is false.
	 */
	Card getLeadLastTrickNoSuit(Card[] hand) {
		boolean[] selected = new boolean[hand.length];
		int trumpSuit = main.engine.getTrumpSuit();
		int selectedCount = 0;
		
		for(int i = 0; i < hand.length; i++) {
			selected[i] = false;
			if(hand[i] == null || hand[i].getSuit() == trumpSuit || hand[i].getRank() == 1 || hand[i].getRank() == 10 || suitCheckList[Card.getSuitIndex(hand[i].getSuit())])
				continue;
			selected[i] = true;
			selectedCount++;
		}

		if(selectedCount > 0)
			return getMinCard(hand, selected);
		else
			return null;
	}

	/**
	 * Can return null if every card is rank 1 or 10. The caller then falls back to getMinCard over
	 * checkList.
	 */
	Card getLeadLastTrick(Card[] hand) {
		boolean[] selected = new boolean[hand.length];
		main.engine.getTrumpSuit();
		
		for(int i = 0; i < hand.length; i++) {
			selected[i] = false;
			if(hand[i] == null || hand[i].getRank() == 1 || hand[i].getRank() == 10)
				continue;
			selected[i] = true;
		}

		return getMinCard(hand, selected);
	}

	/**
	 * Plays the highest-point playable card that the lead card does not beat. Entries left unset
	 * stay false by Java array default.
	 */
	Card getFollowLastTrickWin(Card[] hand, boolean[] checkList, Card leadCard) {
		boolean[] selected = new boolean[hand.length];
		int selectedCount = 0;
		
		for(int i = 0; i < hand.length; i++) {
			if(hand[i] == null || !checkList[i] || main.engine.checkTrickCard(leadCard, hand[i]) > 0)
				continue;
			selected[i] = true;
			selectedCount++;
		}
		
		if(selectedCount > 0)
			return getMaxPointCard(hand, selected);
		else
			return null;
	}

	boolean[] setCheckValidAll(Card[] hand) {
		boolean[] checkList = new boolean[hand.length];

		for(int i = 0; i < hand.length; i++) {
			if(hand[i] != null)
				checkList[i] = true;
			else
				checkList[i] = false;
		}

		return checkList;
	}

	boolean[] setCheckValidTrick(Card[] hand) {
		boolean[] checkList = new boolean[hand.length];
		int turn = main.engine.getTurn();

		for(int i = 0; i < hand.length; i++) {
			if(hand[i] != null && main.engine.checkValidTrickCard(hand[i], turn) == GameEngine.TRICK_OK)
				checkList[i] = true;
			else
				checkList[i] = false;
		}

		return checkList;
	}

	/**
	 * Counts unseen cards for which checkTrickCard(card, unseen) is negative. Zero is what the
	 * win-all filters treat as a card nothing left can beat.
	 */
	int getLeadLoseCount(Card card) {
		int count = 0;

		for(int i = 0; i < remainingCardList.length; i++) {
			if(remainingCardList[i] == null)
				continue;
			if(main.engine.checkTrickCard(card, remainingCardList[i]) < 0)
				count++;
		}

		return count;
	}

	/**
	 * Returns true when remainingMeldList still holds the same-suit partner: rank 12 for a rank 13
	 * card, or the other way round. It returns false for every other rank.
	 */
	boolean existMarriageCardInRemaining(Card card) {

		for(int i = 0; i < remainingMeldList.length; i++) {
			if(remainingMeldList[i] == null || remainingMeldList[i].getSuit() != card.getSuit())
				continue;
			if(remainingMeldList[i].getRank() == 12 && card.getRank() == 13)
				return true;
			if(remainingMeldList[i].getRank() == 13 && card.getRank() == 12)
				return true;
		}

		return false;
	}

	/**
	 * Keeps the highest getCardPoint. On equal points, it switches to the card that checkRank puts
	 * lower. The result==null test lets the first selected card replace the starting 0.
	 */
	Card getMaxPointCard(Card[] hand, boolean[] selected) {
		Card result = null;
		int resultPoint = 0;

		for(int i = 0; i < hand.length; i++) {
			if(!selected[i])
				continue;
			int thisPoint = main.engine.getCardPoint(hand[i]);
			if(result == null || thisPoint > resultPoint || (thisPoint == resultPoint && main.engine.checkRank(result, hand[i]) > 0)) {
				result = hand[i];
				resultPoint = thisPoint;
			}
		}
			
		return result;
	}

	/**
	 * If trump may still be held by the opponent, a non-trump card in a suit marked false loses.
	 * If the opponent is marked out of trump, a card in a suit marked false wins. Otherwise only
	 * rank 1 counts as winning.
	 */
	boolean checkWinCard(Card card) {
		int trumpSuitIdx = Card.getSuitIndex(main.engine.getTrumpSuit());
		int thisSuitIdx = Card.getSuitIndex(card.getSuit());

		if(suitCheckList[trumpSuitIdx]) {
			if(card.getSuit() != main.engine.getTrumpSuit() && !suitCheckList[thisSuitIdx])
				return false;
		} else {
			if(!suitCheckList[thisSuitIdx])
				return true;
		}
		if(card.getRank() == 1)
			return true;

		return false;
	}

	/**
	 * Returns null when nothing is selected. On equal rank, the earlier slot is kept.
	 */
	Card getMinCard(Card[] hand, boolean[] selected) {
		Card result = null;
		
		for(int i = 0; i < hand.length; i++) {
			if(!selected[i])
				continue;
			if(result == null || main.engine.checkRank(result, hand[i]) > 0)
				result = hand[i];
		}
			
		return result;
	}

	Card getMaxCard(Card[] hand, boolean[] selected) {
		Card result = null;
		
		for(int i = 0; i < hand.length; i++) {
			if(!selected[i])
				continue;
			if(result == null || main.engine.checkRank(result, hand[i]) < 0)
				result = hand[i];
		}
			
		return result;
	}

	// ---------------------------------------------------------------------------------CLOSE

	@Override
	public boolean checkClose() {
		// The engine must first allow closing. After that, the hand is judged by its trump shape
		// and a score estimate.
		if(!main.engine.checkClose())
			return false;

		Card[] hand = main.engine.getHand();
		int trumpSuit = main.engine.getTrumpSuit();
		int score = 0;
		boolean hasAce = false;
		boolean hasTen = false;
		int trumpCount = 0;

		for(int i = 0; i < hand.length; i++) {
			if(hand[i] == null)
				continue;
			if(trumpSuit == hand[i].getSuit()){
				if(hand[i].getRank() == 1)
					hasAce = true;
				else if(hand[i].getRank() == 10)
					hasTen = true;
				score += main.engine.getCardPoint(hand[i]);
				trumpCount++;
			} else {
				// Non-trump points are halved with integer division, so a card worth 11 adds 5.
				score += main.engine.getCardPoint(hand[i]) / 2;
			}
		}
		int currentScore = main.engine.getScore();

		// Closing needs the opponent below CHECK_SCHNEIDER and getScore plus the estimate at or
		// above CHECK_SIXTY_SIX. One of the trump shapes below must then also hold.
		if(main.engine.getOpponentScore() < GameEngine.CHECK_SCHNEIDER && currentScore + score >= GameEngine.CHECK_SIXTY_SIX) {
			if(hasAce && hasTen)
				return true;
			if(hasAce && trumpCount >= 3)
				return true;
			if(hasTen && trumpCount >= 4)
				return true;
			if(trumpCount >= 5)
				return true;
		}

		return false;
	}

	// ---------------------------------------------------------------------------------REMEMBER

	@Override
	public void memoryTrick(Card ownCard, Card opponentCard, boolean lastTrickFlg) {
		discardFromRemaining(remainingCardList, opponentCard);

		// This only applies when we led and lastTrickFlg is set. A lower follow in the same suit
		// removes every unseen card of that suit above ours. A different suit removes the whole led
		// suit.
		if(lead && lastTrickFlg) {
			if(ownCard.getSuit() == opponentCard.getSuit()) {
				if(main.engine.checkRank(ownCard, opponentCard) > 0)
					discardFromRemainingByHigher(remainingCardList, ownCard);
			} else {
				discardFromRemainingBySuit(remainingCardList, ownCard.getSuit());
				suitCheckList[Card.getSuitIndex(ownCard.getSuit())] = false;
			}
		}

		discardFromRemaining(remainingMeldList, opponentCard);
		// Once the lowest trump has been played, the trump card is no longer counted as a possible
		// marriage partner.
		if(main.engine.isLowestTrump(ownCard) || main.engine.isLowestTrump(opponentCard))
			discardFromRemaining(remainingMeldList, main.engine.getTrump());
	}

	@Override
	public void memoryUpcard(Card card) {
		// Puts the card back as unseen in the first null slot, which memoryHand may have freed by
		// removing the trump. If no slot is null, the card is not added.
		for(int i = 0; i < remainingCardList.length; i++) {
			if(remainingCardList[i] == null) {
				remainingCardList[i] = card;
				break;
			}
		}
		discardFromRemaining(remainingMeldList, card);
	}

	public void memoryHand(Card[] hand) {
		for(int i = 0; i < hand.length; i++) {
			discardFromRemaining(remainingCardList, hand[i]);
			discardFromRemaining(remainingMeldList, hand[i]);
		}

		// The trump card is removed as unseen, but it is left in remainingMeldList as a possible
		// partner.
		Card trump = main.engine.getTrump();
		if(trump != null)
			discardFromRemaining(remainingCardList, trump);
	}

	void initCardList() {
		remainingCardList = main.engine.getInitCardList();
		remainingMeldList = main.engine.getInitCardList();
	}

	/**
	 * Removes only the first card matching by suit and rank. A null card is ignored, so empty hand
	 * slots pass through safely.
	 */
	void discardFromRemaining(Card[] cardList, Card card) {
		if(card == null)
			return;
		
		for(int i = 0; i < cardList.length; i++) {
			if(cardList[i] != null && cardList[i].equalSuitAndRank(card.getSuit(), card.getRank())) {
				cardList[i] = null;
				break;
			}
		}
	}

	/**
	 * Unlike discardFromRemaining, this removes every card of the suit.
	 */
	void discardFromRemainingBySuit(Card[] cardList, int suit) {

		for(int i = 0; i < cardList.length; i++)
			if(cardList[i] != null && cardList[i].getSuit() == suit)
				cardList[i] = null;
	}

	/**
	 * Removes every card of the same suit that checkRank places above the given card.
	 */
	void discardFromRemainingByHigher(Card[] cardList, Card card) {

		for(int i = 0; i < cardList.length; i++)
			if(cardList[i] != null && cardList[i].getSuit() == card.getSuit() && main.engine.checkRank(cardList[i], card) > 0)
				cardList[i] = null;
	}

}
