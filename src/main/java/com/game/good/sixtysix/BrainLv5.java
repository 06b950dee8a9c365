/*
 * Picks cards, trump exchanges, marriages and closing decisions for a computer player in the
 * Sixty-Six card game, using the shared engine reached through main. It keeps two card lists: the
 * cards it has not yet seen in its own hand or played, and the cards that could still complete a
 * marriage. checkTrickCard and checkLastTrickCard each refresh these lists from the hand, then try
 * a fixed order of lead or follow strategies and take the first card one returns, falling back to
 * the lowest-ranked allowed card. memoryTrick, memoryUpcard and memoryHand must be called as play
 * goes on to keep the lists matching the game.
 */
package com.game.good.sixtysix;

public class BrainLv5 implements Brain {

    final static float CARD_VALUE_MARRIAGE_RATE = 0.3f;

    /**
     * Bonus added to a card's value and to score estimates for a non-trump marriage; the trump
     * marriage uses CARD_VALUE_MARRIAGE_TRUMP instead.
     */
    final static int CARD_VALUE_MARRIAGE = 20;
    final static int CARD_VALUE_MARRIAGE_TRUMP = 40;
    final static int CARD_VALUE_TRUMP = 1;
    /**
     * Extra trumps the hand must hold beyond the unseen trump count before
     * getLeadLastTrickBeatTrump leads a trump.
     */
    final static int BEAT_TRUMP_SIZE = 1;
    /**
     * Opponent score at or above which follow and last-trick strategies stop saving cards and play
     * to win.
     */
    final static int CRITICAL_SCORE = 46;

    /**
     * Most combined points (own card plus lead card) that getFollowLose gives away in a trick it
     * chooses to lose without the allow flag.
     */
    final static int LOSE_POINT = 5;
    /**
     * Pile sizes that gate marriage logic: marriage bonuses apply only above 3 cards, and the
     * lowest trump is held back and marriage cards are protected from 7 or 8 cards up.
     */
    final static int MARRIAGE_CHECK_SIZE = 3;
    final static int MARRIAGE_CHECK_SIZE_2 = 7;
    Main main;

    /**
     * Cards this player has not yet seen (opponent hand and stock), with seen cards nulled out in
     * place.
     */
    Card[] remainingCardList;
    /**
     * Marriage partners still possibly in play; unlike remainingCardList, it keeps the face-up
     * trump card.
     */
    Card[] remainingMeldList;
    /**
     * Whether this player led the current trick; memoryTrick reads it to narrow the unseen list
     * after a strict-rule trick.
     */
    boolean lead;

    public BrainLv5(Main main) {
        this.main = main;
        // Fills both tracking lists before any decision method reads them.
        initGame();
    }

    @Override
    public void initGame() {
        initCardList();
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
        Card card;

        Card[] hand = main.engine.getHand();
        boolean[] check = setCheckValidAll(hand);

        // Removes own hand cards from the tracking lists so every helper below sees only unseen
        // cards.
        memoryHand(hand);

        if (main.engine.checkLead()) {
            lead = true;
            // Lead Win All
            if ((card = getLeadWinAll(hand)) != null)
                return card;
            // Lead Marriage Trump
            if ((card = getLeadMarriage(hand, true)) != null)
                return card;
            // Lead Marriage No Trump
            if ((card = getLeadMarriage(hand, false)) != null)
                return card;
            // Lead Min Card
            if ((card = getLeadMinCard(hand)) != null)
                return card;
        } else {
            lead = false;
            Card leadCard;
            leadCard = main.engine.getLeadCard();
            // The lead card is now seen, so it leaves both lists before the follow strategies
            // count unseen cards that could beat ours.
            discardFromRemaining(remainingCardList, leadCard);
            discardFromRemaining(remainingMeldList, leadCard);

            // Follow WinAll
            if ((card = getFollowWinAll(hand, check, leadCard)) != null)
                return card;
            // Follow WinBrisque
            if ((card = getFollowWinBrisque(hand, check, leadCard)) != null)
                return card;

            // Follow WinMarriageLast
            if ((card = getFollowWinMarriageLast(hand, check, leadCard)) != null)
                return card;
            // Follow WinMarriage Trump
            if ((card = getFollowWinMarriage(hand, check, leadCard, true)) != null)
                return card;
            // Follow WinMarriage No Trump
            if ((card = getFollowWinMarriage(hand, check, leadCard, false)) != null)
                return card;

            // Follow Win No Trump
            if ((card = getFollowWin(hand, check, leadCard, false)) != null)
                return card;
            // Follow Lose No Trump
            if ((card = getFollowLose(hand, check, leadCard, false)) != null)
                return card;

            // Follow Win With Trump
            if ((card = getFollowWin(hand, check, leadCard, true)) != null)
                return card;
            // Follow Lose With Trump
            if ((card = getFollowLose(hand, check, leadCard, true)) != null)
                return card;
        }

        // Reached only if every strategy returned null; picks the lowest-ranked playable card.
        return getMinCard(hand, check);
    }

    /**
     * Sums the points of the hand cards that no unseen card can beat when led. If the current
     * score plus that sum reaches CHECK_SIXTY_SIX, it leads the highest-ranked of those sure
     * winners. With no sure winner it returns null even when the score alone would reach the
     * target.
     */
    Card getLeadWinAll(Card[] hand) {

        boolean[] check = new boolean[hand.length];
        int size = 0;
        int point_all = 0;

        for (int i = 0 ; i < hand.length ; i++) {
            check[i] = false;
            if ( hand[i] != null && getLeadLoseCount(hand[i]) == 0) {
                check[i] = true;
                point_all += main.engine.getCardPoint(hand[i]);
                size++;
            }
        }
        int score = main.engine.getScore();
        if (size > 0 && ( score + point_all ) >= GameEngine.CHECK_SIXTY_SIX )
            return getMaxCard(hand, check);

        return null;
    }

    /**
     * Finds cards whose marriage partner is also in hand, limited to the trump suit when trump is
     * true, and leads the lower-ranked card of the pair. Called first with true, so a trump
     * marriage is preferred.
     */
    Card getLeadMarriage(Card[] hand, boolean trump) {

        boolean[] check = new boolean[hand.length];
        int trumpsuit = main.engine.getTrumpSuit();
        int size = 0;

        for (int i = 0 ; i < hand.length ; i++) {
            check[i] = false;
            if ( hand[i] != null &&
                    (!trump || hand[i].getSuit() == trumpsuit) &&
                    main.engine.checkMarriageIndex(hand[i], hand) >= 0 ) {
                check[i] = true;
                size++;
            }
        }

        if (size > 0)
            return getMinCard(hand, check);

        return null;
    }

    /**
     * Uses getCardValue rather than rank, so the cheapest card counts trump and marriage bonuses.
     * Ties keep the earlier card because only a strictly greater value replaces it.
     */
    Card getLeadMinCard(Card[] hand) {

        Card min_card = null;
        for (int i = 0 ; i < hand.length ; i++ ) {
            if (hand[i] == null)
                continue;
            if ( min_card == null || compareCardValue(min_card, hand[i]) > 0)
                min_card = hand[i];
        }
        return min_card;
    }

    /**
     * For each card that takes the lead card, adds its points, the lead card's points and the
     * points of every other hand card no unseen card beats. If the score plus that total reaches
     * CHECK_SIXTY_SIX, the card qualifies, and the lowest-ranked qualifier is played. Example:
     * score 40, a winner worth 10, lead 4, one sure winner of 11 gives 65, short of a target of
     * 66.
     */
    Card getFollowWinAll(Card[] hand, boolean[] check, Card leadCard) {

        boolean[] win_all = new boolean[hand.length];
        int size = 0;

        for (int i = 0 ; i < hand.length ; i++) {

            win_all[i] = false;
            int point_all = 0;

            // A positive checkTrickCard result means the lead card keeps the trick, so this card
            // would not win.
            if ( hand[i] == null || !check[i] || main.engine.checkTrickCard(leadCard, hand[i]) > 0)
                continue;

            point_all += main.engine.getCardPoint(hand[i]);
            point_all += main.engine.getCardPoint(leadCard);

            for (int j = 0 ; j < hand.length ; j++) {
                if (hand[j] == null || hand[i].equalKey(hand[j]) || getLeadLoseCount(hand[j]) != 0)
                    continue;
                point_all += main.engine.getCardPoint(hand[j]);
            }
            int score = main.engine.getScore();
            if ( (score + point_all) >= GameEngine.CHECK_SIXTY_SIX ) {
                win_all[i] = true;
                size++;
            }

        }

        if (size > 0)
            return getMinCard(hand, win_all);

        return null;
    }

    /**
     * Takes the trick with a non-trump card of rank 1 or 10 when one beats the lead, choosing the
     * highest-ranked such card.
     */
    Card getFollowWinBrisque(Card[] hand, boolean[] check, Card leadCard) {

        boolean[] win_brisque = new boolean[hand.length];
        int trumpsuit = main.engine.getTrumpSuit();
        int size = 0;

        for (int i = 0 ; i < hand.length ; i++) {
            win_brisque[i] = false;
            if (hand[i] != null && check[i] &&
                    (hand[i].getRank() == 1 || hand[i].getRank() == 10) &&
                    hand[i].getSuit() != trumpsuit &&
                    main.engine.checkTrickCard(leadCard, hand[i]) <= 0 ) {

                win_brisque[i] = true;
                size++;
            }
        }

        if (size > 0)
            return getMaxCard(hand, win_brisque);

        return null;
    }

    /**
     * Looks for a card that wins the trick while another pair in hand forms a marriage. The trick
     * points plus the marriage bonus must lift the score to CHECK_SIXTY_SIX. The marriage is
     * checked only by its first card j; its partner at index2 must differ from the winning card,
     * so the meld stays intact.
     */
    Card getFollowWinMarriageLast(Card[] hand, boolean[] check, Card leadCard) {

        // With fewer than MARRIAGE_CHECK_SIZE cards in the pile, marriage strategies are skipped.
        if (main.engine.getPile().size() < MARRIAGE_CHECK_SIZE)
            return null;

        boolean[] win_marriage_last = new boolean[hand.length];
        int trumpsuit = main.engine.getTrumpSuit();
        int size = 0;

        for (int i = 0 ; i < hand.length ; i++) {

            win_marriage_last[i] = false;

            if ( hand[i] == null || !check[i] || main.engine.checkTrickCard(leadCard, hand[i]) > 0
                    || !checkPlayLowestTrump(hand[i]))
                continue;

            int point = main.engine.getCardPoint(hand[i]);
            point += main.engine.getCardPoint(leadCard);

            for (int j = 0 ; j < hand.length ; j++) {
                if ( hand[j] == null || hand[i].equalKey(hand[j]))
                    continue;

                int index2 = main.engine.checkMarriageIndex(hand[j], hand);
                if (index2 < 0 || hand[i].equalKey(hand[index2]))
                    continue;

                // Example: score 30 plus 40 for a trump marriage reaches 70 before trick points,
                // so any winning card qualifies.
                int marriage_point = main.engine.getScore();
                if (hand[j].getSuit() == trumpsuit)
                    marriage_point += CARD_VALUE_MARRIAGE_TRUMP;
                else
                    marriage_point += CARD_VALUE_MARRIAGE;

                if ( (marriage_point + point) >= GameEngine.CHECK_SIXTY_SIX) {
                    win_marriage_last[i] = true;
                    size++;
                    break;
                }
            }
        }

        if (size > 0)
            return getMinCard(hand, win_marriage_last);

        return null;
    }

    /**
     * Wins the trick with a card outside a marriage that stays in hand, so the marriage remains
     * available after the trick. With the trump flag, only trump-suit marriages count. Among
     * qualifying cards, it plays the one with the most points.
     */
    Card getFollowWinMarriage(Card[] hand, boolean[] check, Card leadCard, boolean trump) {

        if (main.engine.getPile().size() < MARRIAGE_CHECK_SIZE)
            return null;

        boolean[] win_marriage = new boolean[hand.length];
        int trumpsuit = main.engine.getTrumpSuit();
        int size = 0;

        for (int i = 0 ; i < hand.length ; i++) {

            win_marriage[i] = false;

            if ( hand[i] == null || !check[i] || main.engine.checkTrickCard(leadCard, hand[i]) > 0
                    || !checkPlayLowestTrump(hand[i]) ||
                    main.engine.getPile().size() > MARRIAGE_CHECK_SIZE_2 &&
                    ( main.engine.checkMarriageIndex(hand[i], hand) >= 0 || existMarriageCardInRemaining(hand[i]) )
                    )
                continue;

            for (int j = 0 ; j < hand.length ; j++) {

                if ( hand[j] == null || hand[i].equalKey(hand[j]) ||
                        (trump && hand[j].getSuit() != trumpsuit) )
                    continue;

                int index2 = main.engine.checkMarriageIndex(hand[j], hand);
                if (index2 < 0 || hand[i].equalKey(hand[index2]))
                    continue;

                win_marriage[i] = true;
                size++;
                break;
            }
        }

        if (size > 0)
            return getMaxPointCard(hand, win_marriage);

        return null;
    }

    /**
     * Takes the trick with the highest-point winning card. Unless allow_marriage is true, only
     * non-trump cards that checkPlayLowestTrump permits are used. Once the pile is above
     * MARRIAGE_CHECK_SIZE, cards in or possibly forming a marriage are excluded.
     */
    Card getFollowWin(Card[] hand, boolean[] check, Card leadCard, boolean allow_marriage) {

        // A rank 1 or 10 lead, or an opponent within reach of the target, lifts the restriction,
        // so trumps may be used to win.
        if ( leadCard.getRank() == 1 || leadCard.getRank() == 10 ||
                main.engine.getOpponentScore() >= CRITICAL_SCORE)
            allow_marriage = true;

        boolean[] win = new boolean[hand.length];
        int trumpsuit = main.engine.getTrumpSuit();
        int size = 0;

        for (int i = 0 ; i < hand.length ; i++) {
            win[i] = false;
            if ( hand[i] != null && check[i] && (
                    main.engine.checkTrickCard(leadCard, hand[i]) <= 0 &&
                            (allow_marriage || (checkPlayLowestTrump(hand[i])
                                    && hand[i].getSuit() != trumpsuit))) &&
                    (main.engine.getPile().size() <= MARRIAGE_CHECK_SIZE ||
                            (main.engine.checkMarriageIndex(hand[i], hand) < 0 && !existMarriageCardInRemaining(hand[i])))
                ) {
                win[i] = true;
                size++;
            }
        }

        if (size > 0)
            return getMaxPointCard(hand, win);

        return null;
    }

    /**
     * Chooses the lowest-valued card that does not beat the lead. Without allow_marriage, the card
     * must pass checkPlayLowestTrump and the trick must carry at most LOSE_POINT points. Example:
     * lead worth 3 and card worth 2 gives 5, which is allowed, while 3 plus 3 is not.
     */
    Card getFollowLose(Card[] hand, boolean[] check, Card leadCard, boolean allow_marriage) {

        Card result = null;

        for (int i = 0 ; i < hand.length ; i++) {
            if ( hand[i] != null && check[i] &&
                    main.engine.checkTrickCard(leadCard, hand[i]) >= 0 &&
                    ( allow_marriage ||
                            (checkPlayLowestTrump(hand[i]) &&
                                    main.engine.getCardPoint(hand[i]) + main.engine.getCardPoint(leadCard) <= LOSE_POINT ))
                ) {
                if ( result == null || compareCardValue(result, hand[i]) > 0)
                    result = hand[i];
            }
        }
        return result;
    }

    /**
     * Returns 1, -1 or 0 by comparing getCardValue results, so trump and marriage bonuses affect
     * ordering.
     */
    int compareCardValue(Card card1, Card card2) {

        int value1 = getCardValue(card1);
        int value2 = getCardValue(card2);

        if (value1 > value2)
            return 1;
        else if (value1 < value2)
            return -1;
        return 0;
    }

    /**
     * Value is the engine's card points, plus CARD_VALUE_TRUMP for trumps, plus marriage bonuses
     * while the pile holds more than MARRIAGE_CHECK_SIZE cards. Example: a non-trump card worth 4
     * whose partner is in hand scores 4 + 20 = 24, and it scores 4 + 6 = 10 if the partner is only
     * unseen.
     */
    int getCardValue(Card card) {

        // The lowest trump is valued as the face-up trump card it can be exchanged for.
        if (main.engine.isLowestTrump(card))
            card = main.engine.getTrump();

        Card[] hand = main.engine.getHand();
        int trumpsuit = main.engine.getTrumpSuit();
        int point = main.engine.getCardPoint(card);
        if (card.getSuit() == trumpsuit)
            point += CARD_VALUE_TRUMP;

        if (main.engine.getPile().size() > MARRIAGE_CHECK_SIZE) {
            if (main.engine.checkMarriageIndex(card, hand) >= 0) {

                if (card.getSuit() == trumpsuit)
                    point += CARD_VALUE_MARRIAGE_TRUMP;
                else
                    point += CARD_VALUE_MARRIAGE;
            } else if (existMarriageCardInRemaining(card)) {
                // the partner card may still come, so a possible marriage counts partly
                if (card.getSuit() == trumpsuit)
                    point += 12;
                else
                    point += 6;
            }
        }

        return point;
    }

    /**
     * Returns false only when the pile holds at least MARRIAGE_CHECK_SIZE_2 cards, the card is the
     * lowest trump, and the face-up trump scores points. In that case callers keep the lowest
     * trump in hand.
     */
    boolean checkPlayLowestTrump(Card card) {

        if ( main.engine.getPile().size() < MARRIAGE_CHECK_SIZE_2 ||
                !main.engine.isLowestTrump(card) ||
                main.engine.getCardPoint(main.engine.getTrump()) <= 0)
            return true;
        return false;
    }

    @Override
    public Card checkLastTrickCard() {
        Card card;

        Card[] hand = main.engine.getHand();
        boolean[] check = setCheckValidTrick(hand);

        memoryHand(hand);

        if (main.engine.checkLead()) {
            lead = true;

            // A non-empty pile here means play continues under strict rules while cards remain in
            // the stock.
            if (main.engine.getPile().size() > 0) {
                // Lead Last Trick Close
                if ((card = getLeadLastTrickClose(hand)) != null)
                    return card;
            }

            // Lead Win All
            if ((card = getLeadWinAll(hand)) != null)
                return card;

            // Lead Last Trick Beat Trump
            if ((card = getLeadLastTrickBeatTrump(hand)) != null)
                return card;

            // Lead Last Trick Win
            if ((card = getLeadLastTrickWin(hand)) != null)
                return card;

            // Lead Last Trick No Suit
            if ((card = getLeadLastTrickNoSuit(hand)) != null)
                return card;

            // Lead Last Trick
            if ((card = getLeadLastTrick(hand)) != null)
                return card;

        } else {
            lead = false;
            Card leadCard;
            leadCard = main.engine.getLeadCard();
            discardFromRemaining(remainingCardList, leadCard);
            discardFromRemaining(remainingMeldList, leadCard);

            // Follow WinAll
            if ((card = getFollowWinAll(hand, check, leadCard)) != null)
                return card;

            // Follow WinBrisque
            if ((card = getFollowWinBrisque(hand, check, leadCard)) != null)
                return card;

            // Follow Last Trick Win
            if ((card = getFollowLastTrickWin(hand, check, leadCard)) != null)
                return card;
        }

        return getMinCard(hand, check);
    }


    /**
     * Tries four tiers in order and leads the highest-ranked card of the first non-empty tier. The
     * tiers are: trumps no unseen card outranks, any trump, any suit's top card, and cards of a
     * suit with no unseen cards left. count is still zero when each later tier starts, because a
     * positive count returns immediately.
     */
    Card getLeadLastTrickClose(Card[] hand) {

        boolean[] win = new boolean[hand.length];
        int trumpsuit = main.engine.getTrumpSuit();
        int count = 0;

        for (int i = 0 ; i < hand.length ; i++) {
            win[i] = false;
            if (hand[i] != null && hand[i].getSuit() == trumpsuit &&
                    checkMaxRank(hand[i]) ) {

                win[i] = true;
                count++;
            }
        }
        if (count > 0)
            return getMaxCard(hand, win);

        for (int i = 0 ; i < hand.length ; i++) {
            win[i] = false;
            if (hand[i] != null && hand[i].getSuit() == trumpsuit ) {
                win[i] = true;
                count++;
            }
        }
        if (count > 0)
            return getMaxCard(hand, win);

        for (int i = 0 ; i < hand.length ; i++) {
            win[i] = false;
            if (hand[i] != null && checkMaxRank(hand[i]) ) {
                win[i] = true;
                count++;
            }
        }
        if (count > 0)
            return getMaxCard(hand, win);

        for (int i = 0 ; i < hand.length ; i++) {
            win[i] = false;
            if (hand[i] != null && getRemainingSuitCount(hand[i].getSuit()) == 0) {
                win[i] = true;
                count++;
            }
        }
        if (count > 0)
            return getMaxCard(hand, win);

        return null;
    }

    /**
     * Leads the top trump only when the hand holds at least as many unbeatable trumps as there are
     * unseen trumps, and at least BEAT_TRUMP_SIZE more trumps in total. Example: hand trumps of
     * ranks 1, 10 and 13 with two lower trumps unseen gives three top trumps against two unseen,
     * and 2 + 1 ≤ 3, so a trump is led.
     */
    Card getLeadLastTrickBeatTrump(Card[] hand) {

        int trumpsuit = main.engine.getTrumpSuit();
        int hand_trump_size = getMaxRankCount(hand, trumpsuit);
        int remaining_trump_size = getRemainingTrumpCount();
        if ( hand_trump_size == 0 || remaining_trump_size == 0 ||
                remaining_trump_size > hand_trump_size)
            return null;

        int hand_trump_num = getSuitCount(hand, trumpsuit);
        if ( remaining_trump_size + BEAT_TRUMP_SIZE > hand_trump_num)
            return null;

        boolean[] win  = new boolean[hand.length];
        int count = 0;

        for (int i = 0 ; i < hand.length ; i++) {
            win[i] = false;
            if (hand[i] != null && hand[i].getSuit() == trumpsuit &&
                    checkMaxRank(hand[i]) ) {

                win[i] = true;
                count++;
            }
        }
        if (count > 0)
            return getMaxCard(hand, win);

        return null;
    }

    /**
     * Leads the highest-point card that checkWinCard expects to win. Trumps are used only when the
     * opponent has reached CRITICAL_SCORE.
     */
    Card getLeadLastTrickWin(Card[] hand ) {

        boolean[] win = new boolean[hand.length];
        int trumpsuit = main.engine.getTrumpSuit();
        int count = 0;

        for (int i = 0 ; i < hand.length ; i++) {
            win[i] = false;
            if ( hand[i] != null ) {
                if ( main.engine.getOpponentScore() >= CRITICAL_SCORE ||
                        hand[i].getSuit() != trumpsuit ) {
                    if (checkWinCard(hand[i])) {
                        win[i] = true;
                        count++;
                    }
                }
            }
        }
        if (count > 0)
            return getMaxPointCard(hand, win);
        return null;
    }

    /**
     * Leads the lowest-ranked non-trump card outside ranks 1 and 10 whose suit has no unseen cards
     * left.
     */
    Card getLeadLastTrickNoSuit(Card[] hand) {

        boolean[] win = new boolean[hand.length];
        int trumpsuit = main.engine.getTrumpSuit();
        int count = 0;

        for (int i = 0 ; i < hand.length ; i++) {
            win[i] = false;
            if (hand[i] != null && hand[i].getSuit() != trumpsuit &&
                    hand[i].getRank() != 1 && hand[i].getRank() != 10 &&
                    getRemainingSuitCount(hand[i].getSuit()) <= 0 ) {
                win[i] = true;
                count++;
            }
        }
        if (count > 0)
            return getMinCard(hand, win);
        return null;
    }

    /**
     * Leads the lowest-ranked card outside ranks 1 and 10; returns null when every card is rank 1
     * or 10.
     */
    Card getLeadLastTrick(Card[] hand) {

        boolean[] win = new boolean[hand.length];
        main.engine.getTrumpSuit();

        for (int i = 0 ; i < hand.length ; i++) {
            win[i] = false;
            if (hand[i] != null && hand[i].getRank() != 1 && hand[i].getRank() != 10) {
                win[i] = true;
            }
        }
        return getMinCard(hand, win);
    }

    /**
     * Plays the highest-point allowed card that beats the lead. Unset entries of win stay false
     * because new boolean arrays start false.
     */
    Card getFollowLastTrickWin(Card[] hand, boolean[] check, Card leadCard) {

        boolean[] win = new boolean[hand.length];
        int count = 0;

        for (int i = 0 ; i < hand.length ; i++) {
            if ( hand[i] != null && check[i] &&
                    main.engine.checkTrickCard(leadCard, hand[i]) <= 0 ) {
                win[i] = true;
                count++;
            }
        }
        if (count > 0)
            return getMaxPointCard(hand, win);

        return null;
    }

    boolean[] setCheckValidAll(Card[] hand) {
        boolean[] check = new boolean[hand.length];
        for (int i = 0 ; i < hand.length ;  i++ ) {
            if (hand[i] != null)
                check[i] = true;
            else
                check[i] = false;
        }
        return check;
    }

    /**
     * Marks only the cards the engine accepts for this turn under the current trick rules.
     */
    boolean[] setCheckValidTrick(Card[] hand) {
        boolean[] check = new boolean[hand.length];
        int turn = main.engine.getTurn();

        for (int i = 0 ; i < hand.length ;  i++ ) {
            if ( hand[i] != null && main.engine.checkValidTrickCard(hand[i], turn) == GameEngine.TRICK_OK)
                check[i] = true;
            else
                check[i] = false;
        }
        return check;
    }

    /**
     * Counts unseen cards that would beat this card if it were led; zero means it is a sure
     * winner.
     */
    int getLeadLoseCount(Card card) {
        int count = 0;
        for (int i = 0 ; i < remainingCardList.length ; i++) {
            if ( remainingCardList[i] != null &&
                    main.engine.checkTrickCard(card, remainingCardList[i]) < 0 )
                    count++;
        }
        return count;
    }

    /**
     * True when the rank 12 or 13 partner of this card's suit is still in the marriage list.
     */
    boolean existMarriageCardInRemaining(Card card) {

        for (int i = 0 ; i < remainingMeldList.length ; i++) {
            if (remainingMeldList[i] != null &&
                    remainingMeldList[i].getSuit() == card.getSuit() ) {
                if ( (remainingMeldList[i].getRank() == 12 && card.getRank() == 13 ) ||
                        (remainingMeldList[i].getRank() == 13 && card.getRank() == 12 ) )
                    return true;
            }
        }
        return false;
    }

    /**
     * Picks the flagged card with the most points and breaks ties toward the lower rank. Flags are
     * only set for non-null cards, so getCardPoint never sees null here.
     */
    Card getMaxPointCard(Card[] hand, boolean[] list) {
        Card card = null;
        int card_point = 0;

        for (int i = 0; i < hand.length; i++) {
            if (!list[i])
                continue;

            int point = main.engine.getCardPoint(hand[i]);
            if ( card == null ||
                    ( point > card_point ) ||
                    ( point == card_point && main.engine.checkRank(card, hand[i]) > 0 ) ) {
                card = hand[i];
                card_point = point;
            }
        }
        return card;
    }

    /**
     * Counts hand cards of the suit that no unseen card of that suit outranks; several can qualify
     * at once.
     */
    int getMaxRankCount(Card[] hand, int suit) {
        int count = 0;
        for (int i = 0 ; i < hand.length ; i++) {
            if (hand[i] != null &&
                    hand[i].getSuit() == suit &&
                    checkMaxRank(hand[i]) )
                count++;
        }
        return count;
    }

    int getSuitCount(Card[] hand, int suit) {
        int count = 0;
        for (int i = 0 ; i < hand.length ; i++) {
            if (hand[i] != null &&
                    hand[i].getSuit() == suit )
                count++;
        }
        return count;
    }

    int getMaxRankPoint(Card[] hand, int suit) {
        int point = 0;
        for (int i = 0 ; i < hand.length ; i++) {
            if (hand[i] != null &&
                    hand[i].getSuit() == suit &&
                    checkMaxRank(hand[i]) )
                point += main.engine.getCardPoint(hand[i]);
        }
        return point;
    }

    int getSuitPoint(Card[] hand, int suit) {
        int point = 0;
        for (int i = 0 ; i < hand.length ; i++) {
            if (hand[i] != null &&
                    hand[i].getSuit() == suit  )
                point += main.engine.getCardPoint(hand[i]);
        }
        return point;
    }

    /**
     * False for a non-trump card whose suit has no unseen cards while unseen trumps remain, since
     * the reply could be a trump. Otherwise the card must be its suit's top card.
     */
    boolean checkWinCard(Card card) {

        if ( getRemainingTrumpCount() > 0 &&
                card.getSuit() != main.engine.getTrumpSuit() &&
                getRemainingSuitCount(card.getSuit()) == 0 )
            return false;

        if ( !checkMaxRank(card) )
            return false;

        return true;
    }

    /**
     * Compares only against unseen cards, so the cards in the hand never stop each other from
     * counting as top.
     */
    boolean checkMaxRank(Card card) {

        for (int i = 0 ; i < remainingCardList.length ; i++) {

            if (remainingCardList[i] != null &&
                    remainingCardList[i].getSuit() == card.getSuit() &&
                    main.engine.checkRank(remainingCardList[i], card) > 0 ) {
                return false;
            }
        }
        return true;
    }

    int getRemainingTrumpCount() {
        int trumpsuit = main.engine.getTrumpSuit();
        return getRemainingSuitCount(trumpsuit);
    }

    int getRemainingSuitCount(int suit) {
        int count = 0;
        for (int i = 0 ; i < remainingCardList.length ; i++) {
            if (remainingCardList[i] != null && remainingCardList[i].getSuit() == suit)
                count++;
        }
        return count;
    }

    Card getMinCard(Card[] hand, boolean[] list) {
        Card card = null;
        for (int i = 0; i < hand.length; i++) {
            if (!list[i])
                continue;
            if ( card == null || main.engine.checkRank(card, hand[i]) > 0 )
                card = hand[i];
        }
        return card;
    }

    Card getMaxCard(Card[] hand, boolean[] list) {
        Card card = null;
        for (int i = 0; i < hand.length; i++) {
            if (!list[i])
                continue;
            if ( card == null || main.engine.checkRank(card, hand[i]) < 0 )
                card = hand[i];
        }
        return card;
    }

    @Override
    public boolean checkClose() {
        if (!main.engine.checkClose())
            return false;

        Card[] hand = main.engine.getHand();
        if ( getMaxRankCount(hand, main.engine.getTrumpSuit()) < getRemainingTrumpCount() )
            return false;

        int[] suitList = Card.getAllSuitList();
        int point_all = 0;

        for (int i = 0 ; i < suitList.length ; i++) {
            int suit = suitList[i];
            int point = getMaxRankCount(hand, suit) < getRemainingSuitCount(suit) ?
                    getMaxRankPoint(hand, suit) : getSuitPoint(hand, suit);
            point_all += point;
        }

        int score = main.engine.getScore();
        if ( (score + point_all ) >= GameEngine.CHECK_SIXTY_SIX )
            return true;

        return false;
    }

    @Override
    public void memoryTrick(Card ownCard, Card opponentCard, boolean lastTrickFlg) {

        discardFromRemaining(remainingCardList, opponentCard);
        if (lead && lastTrickFlg ) {
            if (ownCard.getSuit() == opponentCard.getSuit()) {
                if ( main.engine.checkRank(ownCard, opponentCard) > 0 )
                    discardFromRemainingByHigher(remainingCardList, ownCard);
            } else
                discardFromRemainingBySuit(remainingCardList, ownCard.getSuit());
        }
        discardFromRemaining(remainingMeldList, opponentCard);
        // After the lowest trump is played, the face-up trump is also dropped from the marriage
        // list.
        if (main.engine.isLowestTrump(ownCard) || main.engine.isLowestTrump(opponentCard))
            discardFromRemaining(remainingMeldList, main.engine.getTrump());

    }

    @Override
    public void memoryUpcard(Card card) {
        for (int i = 0 ; i < remainingCardList.length ; i++) {
            if (remainingCardList[i] == null) {
                remainingCardList[i] = card;
                break;
            }
        }
        discardFromRemaining(remainingMeldList, card);
    }

    /**
     * The face-up trump leaves only the unseen list, so it can still count as a marriage partner
     * through the marriage list.
     */
    public void memoryHand(Card[] hand) {
        for (int i = 0 ; i < hand.length ; i++) {
            discardFromRemaining(remainingCardList, hand[i]);
            discardFromRemaining(remainingMeldList, hand[i]);
        }
        Card trump = main.engine.getTrump();
        if (trump != null)
            discardFromRemaining(remainingCardList, trump);
    }

    /**
     * Calls the engine twice so the two lists are requested separately; discards later null out
     * entries in each list in place.
     */
    void initCardList() {
        remainingCardList = main.engine.getInitCardList();
        remainingMeldList = main.engine.getInitCardList();
    }

    /**
     * Ignores null and clears only the first entry matching suit and rank, so a card is removed
     * once per call.
     */
    void discardFromRemaining(Card[] list, Card card) {
        if (card == null)
            return;

        for (int i = 0; i < list.length; i++) {
            if (list[i] == null)
                continue;
            if (list[i].equalSuitAndRank(card.getSuit(), card.getRank())) {
                list[i] = null;
                return;
            }
        }
    }

    /**
     * Clears every remaining entry of the suit; continue only moves on to the next slot.
     */
    void discardFromRemainingBySuit(Card[] list, int suit) {
        for (int i = 0; i < list.length; i++) {
            if (list[i] == null)
                continue;
            if ( list[i].getSuit() == suit ) {
                list[i] = null;
                continue;
            }
        }
    }

    /**
     * Clears every same-suit entry that outranks the given card by the engine's checkRank.
     */
    void discardFromRemainingByHigher(Card[] list, Card card) {
        for (int i = 0; i < list.length; i++) {
            if (list[i] == null)
                continue;
            if (list[i].getSuit() == card.getSuit() &&
                    main.engine.checkRank(list[i], card) > 0 ) {
                list[i] = null;
                continue;
            }
        }
    }

    /**
     * True when any non-null entry matches the suit and rank.
     */
    boolean existInRemaining(Card[] cards, int suit, int rank ) {
        for(int i = 0; i < cards.length; i++) {
            if (cards[i] == null)
                continue;
            if (cards[i].equalSuitAndRank(suit, rank))
                return true;
        }
        return false;
    }
}
