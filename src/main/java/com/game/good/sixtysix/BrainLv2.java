package com.game.good.sixtysix;

/**
 * Picks a card by trying a fixed order of strategies and playing the first non-null result, so
 * reordering the calls in a method changes how the player behaves.
 */
public class BrainLv2 implements Brain {
    Main main;
    //리드인지(true), 팔로우 상황인지(false)
    boolean lead;
    //상대편 점수가 이 이상이면 무조건 이기려고 한다
    static final int CRITICAL_SCORE = 46;
    static final int MARRIAGE_CHECK_SIZE = 3;   //덱이 몇 장보다 많을 때 마리지를 고려할지
    static final int MARRIAGE_CHECK_SIZE_2 = 7; //덱이 이보다 많으면 마리지 카드로 이기지 않는다
    static final int CARD_VALUE_TRUMP = 1;      //트럼프 값
    static final int CARD_VALUE_MARRIAGE = 20;
    static final int CARD_VALUE_MARRIAGE_TRUMP = 40;
    static final int LOSE_POINT = 5; //질 때 두 카드의 포인트 합이 이 이하여야 됨

    public BrainLv2(Main main) {
        this.main = main;
        initGame();
    }

    @Override
    public void initGame() {

    }

    @Override
    public boolean checkExchange() {

        // The decision is left entirely to the engine.
        return main.engine.checkExchange();
    }

    @Override
    public boolean checkMarriage() {

        // A marriage is always declared when offered.
        return true;
    }

    @Override
    public void memoryUpcard(Card upCard) {

    }

    @Override
    public void memoryTrick(Card ownCard, Card opponentCard, boolean lastTrickFlg) {

    }

    @Override
    public Card checkTrickCard() {
        Card[] hand = main.engine.getHand();
        // Outside the last-trick phase every held card counts as playable; only checkLastTrickCard
        // filters by the follow rules.
        boolean[] valid = setCheckValidAll(hand);
        if(main.engine.checkLead()) {
            lead = true;

            //트럼프 마리지 카드 중 낮은 카드를 낸다
            Card card = getLeadMarriage(hand, true); if(card != null) return card;
            //그 외 마리지 카드 중 낮은 카드를 낸다
            card = getLeadMarriage(hand, false); if(card != null) return card;
            //내가 가진 카드 중 가치가 제일 낮은 카드를 찾는다
            card = getLeadMinCard(hand); if(card != null) return card;

        } else {
            lead = false;

            Card leadCard = main.engine.getLeadCard();
            //이길 수 있는 A/10(트럼프 제외)을 낸다
            Card card = getFollowWinBrisque(hand, valid, leadCard); if(card != null) return card;
            //트럼프 마리지를 남겨 둘 수 있는 카드로 이긴다
            card = getFollowWinMarriage(hand, valid, leadCard, true); if(card != null) return card;
            //마리지를 남겨 둘 수 있는 카드로 이긴다
            card = getFollowWinMarriage(hand, valid, leadCard, false); if(card != null) return card;
            //아껴야 할 카드를 쓰지 않고 이긴다
            card = getFollowWin(hand, valid, leadCard, false); if(card != null) return card;
            //점수를 적게 주면서 진다 (받아줌)
            card = getFollowLose(hand, valid, leadCard, false); if(card != null) return card;
            //아무 카드로나 이긴다
            card = getFollowWin(hand, valid, leadCard, true); if(card != null) return card;
            //아무 카드로나 진다
            card = getFollowLose(hand, valid, leadCard, true); if(card !=null) return card;
        }
        //최후의 수단으로 제일작은 카드를 낸다
        return getMinCard(hand, valid);
    }

    //선일 때 마리지 카드를 낸다(trump 이면 트럼프 마리지만)
    Card getLeadMarriage(Card[] hand, boolean trump) {
        boolean[] checkCard = new boolean[hand.length];
        int counter = 0;
        int trumpSuit = main.engine.getTrumpSuit();
        for(int i=0; i<hand.length; i++) {
            checkCard[i] = false;
            if(hand[i] == null) continue;
            //트럼프체크 조건이 있는데 트럼프 아님
            if(trump && hand[i].getSuit() != trumpSuit) continue;
            // A non-negative result is an index into hand of the marriage partner.
            if(main.engine.checkMarriageIndex(hand[i], hand) >= 0) {
                checkCard[i] = true;
                counter++;
            }
        }
        // When trump is true, only trump-suit cards can be marked.
        if(counter > 0) return getMinCard(hand, checkCard);
        else return null;
    }

    Card getLeadMinCard(Card[] hand) {
        Card result = null;
        for(int i=0; i<hand.length; i++) {
            if(hand[i] == null) continue;
            if(result == null) {
                result = hand[i];
            } else {
                //낮은 카드를 선호
                if(compareCardValue(result, hand[i]) > 0) {
                    result = hand[i];
                }
            }
        }

        return result;
    }

    //이길 수 있는 에이스 또는 텐이 있으면 낸다(트럼프 제외)
    Card getFollowWinBrisque(Card[] hand, boolean[] valid, Card leadCard) {
        boolean[] checkCard = new boolean[hand.length];
        int counter = 0;
        int trumpSuit = main.engine.getTrumpSuit();
        for(int i=0; i<hand.length; i++) {
            checkCard[i] = false;
            if(hand[i] == null || !valid[i]) continue;
            if(hand[i].getRank() == 1 || hand[i].getRank() == 10) {
                if(hand[i].getSuit() == trumpSuit) continue;
                // The card is skipped when checkTrickCard returns a positive value. A result of 0
                // passes this test and also the losing test in getFollowLose.
                if(main.engine.checkTrickCard(leadCard, hand[i]) > 0) continue;
                checkCard[i] = true;
                counter++;
            }
        }
        if(counter > 0) return getMaxCard(hand, checkCard);
        else return null;
    }

    //다른 마리지를 남겨 둘 수 있는 카드로 이긴다
    //rookie : 남겨 둘 마리지가 트럼프 마리지여야 하는 옵션
    Card getFollowWinMarriage(Card[] hand, boolean[] valid, Card leadCard, boolean rookie) {
        //덱이 적으면 고려하지 않는다
        if(main.engine.getPile().size() < MARRIAGE_CHECK_SIZE)
            return null;

        boolean[] checkCard = new boolean[hand.length];
        int counter = 0;
        int trumpSuit = main.engine.getTrumpSuit();
        for(int i=0; i<hand.length; i++) {
            checkCard[i] = false;
            if(hand[i] == null || !valid[i]) continue;
            //잡을 수 없는 경우
            if(main.engine.checkTrickCard(leadCard, hand[i]) > 0)
                continue;
            //아껴야 할 가장 낮은 트럼프
            if(!checkPlayLowestTrump(hand[i])) continue;

            //덱이 많으면 마리지 카드는 내지 않는다
            if (main.engine.getPile().size() > MARRIAGE_CHECK_SIZE_2
                    && main.engine.checkMarriageIndex(hand[i], hand) >= 0) continue;

            for(int j=0; j<hand.length; j++) {
                // hand[j] is the card whose marriage must survive, so hand[i] itself is never a
                // candidate.
                if (hand[j] == null || hand[i].equalKey(hand[j])) continue;
                //두번째 마리지 카드가 트럼프여야 하는 조건인데 트럼프가 아닌 카드
                if(rookie && hand[j].getSuit() != trumpSuit) continue;
                //마리지인지 확인
                int marriageIndex = main.engine.checkMarriageIndex(hand[j], hand);
                //마리지를 가지고 있지 않음
                if(marriageIndex < 0) continue;
                //마리지가 자기자신
                if(hand[i].equalKey(hand[marriageIndex])) continue;

                checkCard[i] = true;
                counter++;
                // One kept marriage is enough to mark hand[i], so the search stops here.
                break;
            }
        }

        if(counter > 0) return getMaxPointCard(hand, checkCard);
        else return null;
    }


    //이길 수 있는 카드 중 포인트가 가장 높은 카드를 던진다
    //rookie : 마음대로 던지는 옵션
    //리드 카드가 A/10이거나 상대 점수가 CRITICAL_SCORE 이상이면 무조건 이기는 카드를 던진다
    Card getFollowWin(Card[] hand, boolean[] valid, Card leadCard, boolean rookie) {
        // A lead of rank 1 or 10, or an opponent at CRITICAL_SCORE or more, overrides the caller's
        // rookie flag.
        if(leadCard.getRank() == 1 || leadCard.getRank() == 10)
            rookie = true;
        else if(main.engine.getOpponentScore() >= CRITICAL_SCORE)
            rookie = true;

        boolean[] checkCard = new boolean[hand.length];
        int counter = 0;
        int trumpSuit = main.engine.getTrumpSuit();
        for(int i=0; i<hand.length; i++) {
            checkCard[i] = false;
            if(hand[i] == null || !valid[i]) continue;
            if(main.engine.checkTrickCard(leadCard, hand[i]) > 0)
                continue;
            //모험(rookie)안하면 트럼프 Q/K는 제외
            if(rookie || (checkPlayLowestTrump(hand[i]) && (hand[i].getSuit() != trumpSuit
                    || (hand[i].getRank() != 12 && hand[i].getRank() != 13))));
            else continue;
            //덱이 많으면 마리지 카드는 내지 않는다
            if(main.engine.getPile().size() <= MARRIAGE_CHECK_SIZE
                    || main.engine.checkMarriageIndex(hand[i], hand) < 0) {
                checkCard[i] = true;
                counter++;
            }
        }
        if(counter > 0) return getMaxPointCard(hand, checkCard);
        else return null;
    }

    //지는 카드 중 가치가 가장 낮은 카드를 낸다
    //rookie가 아니면 두 카드의 포인트 합이 LOSE_POINT 이하일 때만 진다
    //rookie : 아무렇게나 지는 옵션
    Card getFollowLose(Card[] hand, boolean[] valid, Card leadCard, boolean rookie) {
        Card result = null;
        for(int i=0; i<hand.length; i++) {
            if(hand[i] == null || !valid[i]) continue;
            if(main.engine.checkTrickCard(leadCard, hand[i]) < 0) continue;
            if(!rookie) {
                // Without rookie the loss must give away few points. For example, 2 + 3 = 5 is
                // accepted, but 4 + 3 = 7 exceeds LOSE_POINT.
                if (!checkPlayLowestTrump(hand[i]) ||
                        main.engine.getCardPoint(hand[i]) + main.engine.getCardPoint(leadCard) > LOSE_POINT)
                    continue;
            }
            if(result == null) {
                result = hand[i];
            } else {
                //가진 카드 중 최소의 피해로 지는 선택
                if(compareCardValue(result, hand[i]) > 0) {
                    result = hand[i];
                }
            }
        }

        return result;
    }

    //카드 가치 비교(포인트, 트럼프, 마리지 고려)
    int compareCardValue(Card card1, Card card2) {
        int c1 = getCardValue(card1);
        int c2 = getCardValue(card2);

        if(c1 > c2)
            return 1;
        else
        if(c1 < c2)
            return -1;
        else
            return 0;
    }

    int getCardValue(Card card) {
        // The lowest trump is valued as the card returned by getTrump(), not by its own points.
        if(main.engine.isLowestTrump(card))
            card = main.engine.getTrump();
        Card[] hand = main.engine.getHand();
        int trumpSuit = main.engine.getTrumpSuit();
        int result = main.engine.getCardPoint(card);
        if(card.getSuit() == trumpSuit)
            result = result + CARD_VALUE_TRUMP;

        //덱이 적으면 마리지를 고려하지 않는다
        if(main.engine.getPile().size() > MARRIAGE_CHECK_SIZE) {
            if (main.engine.checkMarriageIndex(card, hand) >= 0) {
                // For example, a trump card worth 4 points with its partner in hand scores 4 + 1 +
                // 40 = 45. A non-trump card of the same points in a marriage scores 4 + 20 = 24.
                if (card.getSuit() == trumpSuit)
                    result += CARD_VALUE_MARRIAGE_TRUMP;
                else
                    result += CARD_VALUE_MARRIAGE;
            }
        }
        return result;
    }

    ///가장 낮은 트럼프 카드를 내도 되는지 판단한다
    boolean checkPlayLowestTrump(Card card) {
        //아직 덱이 많이 남아 있어 아끼고 싶은 상황
        if(main.engine.getPile().size() >= MARRIAGE_CHECK_SIZE_2 && main.engine.isLowestTrump(card)) {
            //트럼프 카드에 포인트가 있으면 아낀다
            if(main.engine.getCardPoint(main.engine.getTrump()) > 0)
                return false;
        }
        return true;
    }

    @Override
    public Card checkLastTrickCard() {
        Card[] hand = main.engine.getHand();
        //규칙상 낼 수 있는 카드만 표시한다
        boolean[] valid = setCheckValidTrick(hand);
        if(main.engine.checkLead()) {
            lead = true;

            //덱이 남아 있으면 가장 높은 트럼프를 낸다
            if(main.engine.getPile().size() > 0) {
                Card card = getLeadLastTrickClose(hand); if (card != null) return card;
            }

            //A/10을 제외한 가장 낮은 카드를 낸다
            Card card = getLeadLastTrick(hand); if(card != null) return card;
        } else {
            lead = false;

            Card leadCard = main.engine.getLeadCard();
            //이길 수 있는 에이스 또는 텐이 있으면 낸다(트럼프 제외)
            Card card = getFollowWinBrisque(hand, valid, leadCard); if(card != null) return card;
            //잡을 수 있는 카드 중 포인트가 가장 높은 카드로 잡는다
            card = getFollowLastTrickWin(hand, valid, leadCard); if(card != null) return card;
        }
        //제일작은 카드를 낸다
        return getMinCard(hand, valid);
    }

    //가장 높은 트럼프를 낸다
    Card getLeadLastTrickClose(Card[] hand) {
        boolean[] checkCard = new boolean[hand.length];
        int counter = 0;
        int trumpSuit = main.engine.getTrumpSuit();

        for(int i=0; i<hand.length; i++) {
            checkCard[i] = false;
            if(hand[i] == null) continue;
            if(hand[i].getSuit() == trumpSuit) {
                checkCard[i] = true;
                counter++;
            }
        }
        if(counter > 0) return getMaxCard(hand, checkCard);
        else return null;
    }

    Card getLeadLastTrick(Card[] hand) {
        boolean[] checkCard = new boolean[hand.length];
        int trumpSuit = main.engine.getTrumpSuit();

        for(int i=0; i<hand.length; i++) {
            checkCard[i] = false;
            // Ranks 1 and 10 are held back. If every card is one of them, nothing is marked and
            // getMinCard returns null, so the caller falls through to its own getMinCard.
            if(hand[i] == null || hand[i].getRank() == 1 || hand[i].getRank() == 10) continue;
            if(true) {
                checkCard[i] = true;
            }
        }

        return getMinCard(hand, checkCard);
    }

    //잡을 수 있는 카드 중 포인트가 가장 높은 카드로 잡는다
    Card getFollowLastTrickWin(Card[] hand, boolean[] valid, Card leadCard) {
        boolean[] checkCard = new boolean[hand.length];
        int counter = 0;
        for(int i=0; i<hand.length; i++) {
            checkCard[i] = false;
            if(hand[i] == null || !valid[i]) continue;
            if(main.engine.checkTrickCard(leadCard, hand[i]) > 0)
                continue;
            checkCard[i] = true;
            counter++;
        }
        if(counter > 0) return getMaxPointCard(hand, checkCard);
        else return null;
    }

    //손에 있는 카드를 모두 낼 수 있는 카드로 표시한다
    boolean[] setCheckValidAll(Card[] hand) {
        boolean[] result = new boolean[hand.length];
        for(int i=0; i<hand.length; i++) {
            if(hand[i] != null) result[i] = true;
            else result[i] = false;
        }
        return result;
    }

    //규칙상 낼 수 있는 카드만 표시한다
    boolean[] setCheckValidTrick(Card[] hand) {
        boolean[] result = new boolean[hand.length];
        int myTurn = main.engine.getTurn();
        for(int i=0; i<hand.length; i++) {
            // Only a return value of exactly 1 counts as a legal play.
            if(hand[i] != null && main.engine.checkValidTrickCard(hand[i], myTurn) == GameEngine.TRICK_OK) {
                result[i] = true;
            } else {
                result[i] = false;
            }
        }
        return result;
    }

    //체크 카드 배열에 따라 포인트가 가장 높은 카드를 뽑아낸다(포인트가 같으면 계급이 낮은 카드)
    //checkCard 배열값이 true 일 경우에 비교한다
    Card getMaxPointCard(Card[] hand, boolean[] checkCard) {
        Card result = null;
        int point = 0;
        for(int i=0; i<hand.length; i++) {
            if(checkCard[i] == true) {
                int cardPoint = main.engine.getCardPoint(hand[i]);
                // The first marked card is always taken, so the starting point value of 0 never
                // rejects it. On equal points the card is replaced when checkRank(result,
                // candidate) > 0, the same test getMinCard uses.
                if (result == null || (cardPoint > point) || (cardPoint == point && main.engine.checkRank(result, hand[i]) > 0)) {
                    result = hand[i];
                    point = cardPoint;
                }
            }
        }

        return result;
    }

    /**
     * Every index marked in checkCard must hold a non-null card. The result is null when nothing
     * is marked.
     */
    Card getMinCard(Card[] hand, boolean[] checkCard) {
        Card result = null;
        for(int i=0; i<hand.length; i++) {
            if(checkCard[i] == false) continue;
            if(result == null || main.engine.checkRank(result, hand[i]) > 0) {
                result = hand[i];
            }
        }

        return result;
    }

    Card getMaxCard(Card[] hand, boolean[] checkCard) {
        Card result = null;
        for(int i=0; i<hand.length; i++) {
            if(checkCard[i] == false) continue;
            // Mirror of getMinCard, replacing the current card when checkRank returns a negative
            // value.
            if(result == null || main.engine.checkRank(result, hand[i]) < 0) {
                result = hand[i];
            }
        }
        return result;
    }


    @Override
    //클로즈 조건: 상대 점수가 33 미만이고, 손패를 간단히 점수화해 현재 점수와 더한 값이 66 이상이며,
    //트럼프 A/10과 트럼프 장수가 충분한 경우
    public boolean checkClose() {
        // The engine's check runs first, so a close it forbids is never requested.
        if(!main.engine.checkClose()) return false;

        Card[] hand = main.engine.getHand();
        int trumpSuit = main.engine.getTrumpSuit();
        int np = 0;
        boolean trump_A = false;
        boolean trump_10 = false;
        int trump_count = 0;
        for(int i=0; i<hand.length; i++) {
            if(hand[i] == null) continue;
            if(trumpSuit == hand[i].getSuit()) {
                if(hand[i].getRank() == 1) trump_A = true;
                else if(hand[i].getRank() == 10) trump_10 = true;
                np = np + main.engine.getCardPoint(hand[i]);
                trump_count++;
            } else {
                // Non-trump points are halved with integer division, so 3 adds 1 and 11 adds 5.
                np = np + (main.engine.getCardPoint(hand[i]) / 2);
            }
        }

        int myScore = main.engine.getScore();
        int oppScore = main.engine.getOpponentScore();
        // For example, a score of 40 plus an estimate of 26 reaches 66. The opponent must be below
        // 33.
        if(oppScore < GameEngine.CHECK_SCHNEIDER && myScore + np >= GameEngine.CHECK_SIXTY_SIX) {
            // A trump 1 and 10 together are enough. Otherwise the more trumps held, the weaker the
            // top trump may be.
            if(trump_A && trump_10) return true;
            if(trump_A && trump_count >= 3) return true;
            if(trump_10 && trump_count >= 4) return true;
            if(trump_count >= 5) return true;
        }
        return false;
    }
}
