/*
 * Chooses moves for a computer player in a trick-taking card game: which card to play under normal
 * and final-stage rules, whether to close, and whether to exchange or declare a marriage.
 * checkTrickCard and checkLastTrickCard first build a mask of playable cards. They then try a
 * fixed priority list of strategy methods, each of which returns null when it does not apply, and
 * fall back to the weakest playable card. Every decision reads live game state through
 * main.engine. getMinCard, getMaxCard and getMaxPointCard reduce a candidate mask to one card
 * using the engine's rank and point functions.
 */
package com.game.good.sixtysix;

public class BrainLv3 implements Brain {
  Main main;
  /**
   * Set on each call to checkTrickCard or checkLastTrickCard from engine.checkLead(), so it
   * records the role held in the latest decision.
   */
  boolean lead;

  /**
   * Once the opponent's score reaches this, getFollowWin treats every call as forced and may spend
   * trumps to win.
   */
  final static int CRITICAL_SCORE = 46;
  /**
   * When getFollowLose is not forced, it only throws a trick away if the two cards together are
   * worth at most this many points.
   */
  final static int LOSE_POINT = 5;
  /**
   * Bonuses added in getCardValue, and in getFollowWinMarriageLast for marriages, so cards that
   * are trumps or belong to a marriage count as more valuable to keep.
   */
  final static int CARD_VALUE_TRUMP = 1;
  final static int CARD_VALUE_MARRIAGE = 20;
  final static int CARD_VALUE_MARRIAGE_TRUMP = 40;
  /**
   * Pile-size thresholds. Marriage strategies need at least MARRIAGE_CHECK_SIZE cards in the pile,
   * and marriage cards are protected above it. Above MARRIAGE_CHECK_SIZE_2, the lowest trump is
   * held back and getFollowWinMarriage also protects marriage halves.
   */
  final static int MARRIAGE_CHECK_SIZE = 3;
  final static int MARRIAGE_CHECK_SIZE_2 = 7;

  public BrainLv3(Main main) {
    this.main = main;
    initGame();
  }

  @Override
  public void initGame() {
    // do nothing
  }

  @Override
  public void memoryUpcard(Card upcard) {
    // do nothing
  }

  @Override
  public boolean checkExchange() {
    // The exchange decision is left entirely to the engine.
    return main.engine.checkExchange();
  }

  /**
   * 出すカードを決める。
   *
   * @return 出すカードを返す
   */
  @Override
  public Card checkTrickCard() {
    // 手札・有効フラグをセットする
    Card[] hand = main.engine.getHand();
    // Under normal rules every non-null card may be played; checkLastTrickCard uses
    // setCheckValidTrick instead.
    boolean[] valid = setCheckValidAll(hand);
    // 親か
    if (main.engine.checkLead()) {
      lead = true;
      Card ret;
      // 和了を狙う
      ret = getLeadWinAll(hand);
      if (ret != null) return ret;
      // マリッジ切り札
      ret = getLeadMarriage(hand, true);
      if (ret != null) return ret;
      // マリッジ全体
      ret = getLeadMarriage(hand, false);
      if (ret != null) return ret;
      // 最小価値のカード
      ret = getLeadMinCard(hand);
      if (ret != null) return ret;
    } else {
      // 子
      lead = false;
      Card leadCard = main.engine.getLeadCard();
      Card ret;
      // 和了を狙う
      ret = getFollowWinAll(hand, valid, leadCard);
      if (ret != null) return ret;
      // ブリスクを狙う
      ret = getFollowWinBrisque(hand, valid, leadCard);
      if (ret != null) return ret;
      // マリッジ勝ち狙い
      ret = getFollowWinMarriageLast(hand, valid, leadCard);
      if (ret != null) return ret;
      // マリッジ勝ち狙い、切り札のマリッジのみ
      ret = getFollowWinMarriage(hand, valid, leadCard, true);
      if (ret != null) return ret;
      // マリッジ勝ち狙い全体
      ret = getFollowWinMarriage(hand, valid, leadCard, false);
      if (ret != null) return ret;
      // 通常勝ち狙い
      ret = getFollowWin(hand, valid, leadCard, false);
      if (ret != null) return ret;
      // 通常負け狙い
      ret = getFollowLose(hand, valid, leadCard, false);
      if (ret != null) return ret;
      // 絶対勝ち狙い
      ret = getFollowWin(hand, valid, leadCard, true);
      if (ret != null) return ret;
      // 絶対負け狙い
      ret = getFollowLose(hand, valid, leadCard, true);
      if (ret != null) return ret;
    }
    // Reached only when every strategy returned null; it returns null when nothing in the mask is
    // valid.
    return getMinCard(hand, valid);
  }

  // 親：切り札１を出す
  Card getLeadWinAll(Card[] hand) {
    // Sums the points of every trump ace in hand. If score plus that sum reaches
    // GameEngine.CHECK_SIXTY_SIX, the strongest of them is led. For example, a score of 50 and an
    // ace worth 11 gives 61, which is compared against that constant.
    boolean[] valid = new boolean[hand.length];
    int leadPoint = 0;
    int count = 0;
    for (int i = 0; i < hand.length; i++) {
      valid[i] = false;
      if (hand[i] == null) continue;
      // 切り札１を集める
      if (hand[i].getSuit() == main.engine.getTrumpSuit() && hand[i].getRank() == 1) {
        valid[i] = true;
        leadPoint += main.engine.getCardPoint(hand[i]);
        count++;
      }
    }
    int score = main.engine.getScore();
    // The count check guarantees that getMaxCard sees at least one true entry and so returns a
    // card.
    if (count > 0 && score + leadPoint >= GameEngine.CHECK_SIXTY_SIX) {
      // 最大の切り札１
      return getMaxCard(hand, valid);
    }
    return null;
  }

  // 親：マリッジを出す
  Card getLeadMarriage(Card[] hand, boolean trumpFlag) {
    // A candidate is any card for which engine.checkMarriageIndex finds a partner in hand, limited
    // to the trump suit when trumpFlag is set. The lowest-ranked candidate is led.
    boolean[] valid = new boolean[hand.length];
    int trumpSuit = main.engine.getTrumpSuit();
    int count = 0;
    for (int i = 0; i < hand.length; i++) {
      valid[i] = false;
      if (hand[i] == null) continue;
      if (trumpFlag && hand[i].getSuit() != trumpSuit) continue;
      int index = main.engine.checkMarriageIndex(hand[i], hand);
      if (index >= 0) {
        valid[i] = true;
        count++;
      }
    }
    if (count > 0) {
      return getMinCard(hand, valid);
    }
    return null;
  }

  // 親：最小価値のカード
  Card getLeadMinCard(Card[] hand) {
    Card answer = null;
    for (int i = 0; i < hand.length; i++) {
      if (hand[i] == null) continue;
      // The strict comparison keeps the earliest card when several share the lowest value.
      if (answer == null || compareCardValue(answer, hand[i]) > 0) {
        answer = hand[i];
      }
    }
    return answer;
  }

  /**
   * A positive checkTrickCard result is treated as losing the trick. For each card that does not
   * lose, the estimate is its points plus the lead card's points plus every other trump ace still
   * in hand. If score plus that estimate reaches the threshold, the card is a candidate, and the
   * weakest candidate is played.
   */
  Card getFollowWinAll(Card[] hand, boolean[] valid, Card leadCard) {
    boolean[] valid2 = new boolean[hand.length];
    int count = 0;
    for (int i = 0; i < hand.length; i++) {
      valid2[i] = false;
      if (hand[i] == null) continue;
      if (!valid[i]) continue;
      // 負けるカードは除外
      if (main.engine.checkTrickCard(leadCard, hand[i]) > 0) continue;
      int point = main.engine.getCardPoint(hand[i]);
      point += main.engine.getCardPoint(leadCard);
      // 切り札１を集める
      for (int j = 0; j < hand.length; j++) {
        if (hand[j] == null) continue;
        // Skips the candidate itself, so a trump ace being played is not counted twice.
        if (hand[i].equalKey(hand[j])) continue;
        if (hand[j].getSuit() == main.engine.getTrumpSuit() && hand[j].getRank() == 1) {
          point += main.engine.getCardPoint(hand[j]);
        }
      }
      int score = main.engine.getScore();
      if (score + point >= GameEngine.CHECK_SIXTY_SIX) {
        valid2[i] = true;
        count++;
      }
    }
    if (count > 0) {
      return getMinCard(hand, valid2);
    }
    return null;
  }

  /**
   * Looks for non-trump aces or tens that do not lose the trick and plays the highest-ranked one,
   * capturing those points without spending a trump.
   */
  Card getFollowWinBrisque(Card[] hand, boolean[] valid, Card leadCard) {
    boolean[] valid2 = new boolean[hand.length];
    int trumpSuit = main.engine.getTrumpSuit();
    int count = 0;
    for (int i = 0; i < hand.length; i++) {
      valid2[i] = false;
      if (hand[i] == null) continue;
      if (!valid[i]) continue;
      if (hand[i].getRank() != 1 && hand[i].getRank() != 10) continue;
      if (hand[i].getSuit() == trumpSuit) continue;
      if (main.engine.checkTrickCard(leadCard, hand[i]) > 0) continue;
      valid2[i] = true;
      count++;
    }
    if (count > 0) {
      return getMaxCard(hand, valid2);
    }
    return null;
  }

  Card getFollowWinMarriageLast(Card[] hand, boolean[] valid, Card leadCard) {
    // Plays a non-losing card only if the trick's points plus a marriage kept in hand reach the
    // threshold. For example, a score of 30 plus a 10 played on a lead worth 4 gives 44, and a
    // trump marriage adds 40 for 84.
    if (main.engine.getPile().size() < MARRIAGE_CHECK_SIZE) return null;
    boolean[] valid2 = new boolean[hand.length];
    int trumpSuit = main.engine.getTrumpSuit();
    int count = 0;
    for (int i = 0; i < hand.length; i++) {
      valid2[i] = false;
      if (hand[i] == null) continue;
      if (!valid[i]) continue;
      if (main.engine.checkTrickCard(leadCard, hand[i]) > 0) continue;
      if (!checkPlayLowestTrump(hand[i])) continue;
      int point = main.engine.getCardPoint(hand[i]);
      point += main.engine.getCardPoint(leadCard);
      for (int j = 0; j < hand.length; j++) {
        if (hand[j] == null) continue;
        if (hand[i].equalKey(hand[j])) continue;
        int index = main.engine.checkMarriageIndex(hand[j], hand);
        if (index < 0) continue;
        // A marriage whose partner is the card being played no longer counts, because playing
        // either half breaks the pair.
        if (hand[i].equalKey(hand[index])) continue;
        int score = main.engine.getScore();
        if (hand[j].getSuit() == trumpSuit) {
          score += CARD_VALUE_MARRIAGE_TRUMP;
        } else {
          score += CARD_VALUE_MARRIAGE;
        }
        if (score + point >= GameEngine.CHECK_SIXTY_SIX) {
          valid2[i] = true;
          count++;
          // One qualifying marriage is enough, so each card is counted at most once.
          break;
        }
      }
    }
    if (count > 0) {
      return getMinCard(hand, valid2);
    }
    return null;
  }

  Card getFollowWinMarriage(Card[] hand, boolean[] valid, Card leadCard, boolean trumpFlag) {
    if (main.engine.getPile().size() < MARRIAGE_CHECK_SIZE) return null;
    boolean[] valid2 = new boolean[hand.length];
    int trumpSuit = main.engine.getTrumpSuit();
    int count = 0;
    for (int i = 0; i < hand.length; i++) {
      valid2[i] = false;
      if (hand[i] == null) continue;
      if (!valid[i]) continue;
      if (main.engine.checkTrickCard(leadCard, hand[i]) > 0) continue;
      if (!checkPlayLowestTrump(hand[i])) continue;
      // In the early game, a card that is itself half of a marriage is not used to win the trick.
      if ((main.engine.getPile().size() > MARRIAGE_CHECK_SIZE_2)
          && (main.engine.checkMarriageIndex(hand[i], hand) >= 0)) continue;
      for (int j = 0; j < hand.length; j++) {
        if (hand[j] == null) continue;
        if (hand[i].equalKey(hand[j])) continue;
        if (trumpFlag && hand[j].getSuit() != trumpSuit) continue;
        int index = main.engine.checkMarriageIndex(hand[j], hand);
        if (index < 0) continue;
        if (hand[i].equalKey(hand[index])) continue;
        valid2[i] = true;
        count++;
        break;
      }
    }
    if (count > 0) {
      // Among cards that win while keeping some marriage in hand, the one worth the most points is
      // played.
      return getMaxPointCard(hand, valid2);
    }
    return null;
  }

  Card getFollowWin(Card[] hand, boolean[] valid, Card leadCard, boolean forceFlag) {
    // A lead ace or ten, or an opponent close to winning, makes any winning card acceptable,
    // whatever forceFlag was passed.
    if ((leadCard.getRank() == 1) || (leadCard.getRank() == 10)) forceFlag = true;
    if (main.engine.getOpponentScore() >= CRITICAL_SCORE) forceFlag = true;
    boolean[] valid2 = new boolean[hand.length];
    int trumpSuit = main.engine.getTrumpSuit();
    int count = 0;
    for (int i = 0; i < hand.length; i++) {
      valid2[i] = false;
      if (hand[i] == null) continue;
      if (!valid[i]) continue;
      if (main.engine.checkTrickCard(leadCard, hand[i]) > 0) continue;
      // When not forced, trumps are never used, and the lowest trump is subject to the pile rule
      // in checkPlayLowestTrump.
      if (!forceFlag) {
        if (!checkPlayLowestTrump(hand[i])) continue;
        if (hand[i].getSuit() == trumpSuit) continue;
      }
      // This marriage protection applies even when forced, so getFollowWin can return null and
      // pass control to getFollowLose.
      int index = main.engine.getPile().size();
      if ((index > MARRIAGE_CHECK_SIZE) && (main.engine.checkMarriageIndex(hand[i], hand) >= 0))
        continue;
      valid2[i] = true;
      count++;
    }
    if (count > 0) {
      return getMaxPointCard(hand, valid2);
    }
    return null;
  }

  /**
   * Keeps only cards with a non-negative checkTrickCard result, which are the cards not judged to
   * win. It returns the lowest-valued one by getCardValue. When not forced, a lead worth 3 plus a
   * card worth 2 passes the LOSE_POINT test, while 4 plus 2 does not.
   */
  Card getFollowLose(Card[] hand, boolean[] valid, Card leadCard, boolean forceFlag) {
    Card answer = null;
    for (int i = 0; i < hand.length; i++) {
      if (hand[i] == null) continue;
      if (!valid[i]) continue;
      if (main.engine.checkTrickCard(leadCard, hand[i]) < 0) continue;
      if (!forceFlag) {
        if (!checkPlayLowestTrump(hand[i])) continue;
        if ((main.engine.getCardPoint(hand[i]) + main.engine.getCardPoint(leadCard)) > LOSE_POINT)
          continue;
      }
      if (answer == null || compareCardValue(answer, hand[i]) > 0) {
        answer = hand[i];
      }
    }
    return answer;
  }

  /**
   * 値比較
   *
   * @return 1：カード１のほう高い、-1：カード２のほう高い、0：同値
   */
  int compareCardValue(Card card1, Card card2) {
    // Returns 1, -1 or 0 according to which card has the higher getCardValue.
    int value1 = getCardValue(card1);
    int value2 = getCardValue(card2);
    if (value1 > value2) return 1;
    if (value1 < value2) return -1;
    return 0;
  }

  /** カードの値を算出する */
  int getCardValue(Card card) {
    // 最低切り札は通常切り札と同値
    if (main.engine.isLowestTrump(card)) card = main.engine.getTrump();

    Card[] hand = main.engine.getHand();
    int trumpSuit = main.engine.getTrumpSuit();
    int point = main.engine.getCardPoint(card);
    // 切り札は＋１
    if (card.getSuit() == trumpSuit) {
      point += CARD_VALUE_TRUMP;
    }
    // マリッジ判定
    int index = main.engine.getPile().size();
    // With a pile of 5, a non-trump card worth 3 that has a marriage partner in hand is valued at
    // 3 + 20 = 23.
    if ((index > MARRIAGE_CHECK_SIZE) && (main.engine.checkMarriageIndex(card, hand) >= 0)) {
      if (card.getSuit() == trumpSuit) {
        point += CARD_VALUE_MARRIAGE_TRUMP;
      } else {
        point += CARD_VALUE_MARRIAGE;
      }
    }
    return point;
  }

  /** 最低切り札を場に出してよいか判断 */
  boolean checkPlayLowestTrump(Card card) {
    // 山札が多いうちは、点数のある切り札と交換できる最低切り札を出さない
    if ((main.engine.getPile().size() < MARRIAGE_CHECK_SIZE_2)
        || (!main.engine.isLowestTrump(card))
        || (main.engine.getCardPoint(main.engine.getTrump()) <= 0)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * 最終ルールで出すカードを決める。
   *
   * @return 出すカードを返す
   */
  @Override
  public Card checkLastTrickCard() {
    // 手札・有効フラグをセットする（最終ルール）
    Card[] hand = main.engine.getHand();
    // Under the final rules, only cards that engine.checkValidTrickCard reports as TRICK_OK for
    // the current turn are playable.
    boolean[] valid = setCheckValidTrick(hand);
    // 親か
    if (main.engine.checkLead()) {
      lead = true;
      Card ret;
      // While the pile still holds cards, the strongest trump is led before any other option is
      // tried.
      if (main.engine.getPile().size() > 0) {
        // 終盤は追い込み
        ret = getLeadLastTrickClose(hand);
        if (ret != null) return ret;
      }
      // 和了を狙う
      ret = getLeadWinAll(hand);
      if (ret != null) return ret;
      // 負けのカードを出す
      ret = getLeadLastTrick(hand);
      // When every card is an ace or ten, the mask is all false, getLeadLastTrick returns null and
      // the general fallback applies.
      if (ret != null) return ret;
    } else {
      // 子
      lead = false;
      Card leadCard = main.engine.getLeadCard();
      Card ret;
      // 和了を狙う
      ret = getFollowWinAll(hand, valid, leadCard);
      if (ret != null) return ret;
      // ブリスクを狙う
      ret = getFollowWinBrisque(hand, valid, leadCard);
      if (ret != null) return ret;
      // 勝てるなら勝ちにいく
      ret = getFollowLastTrickWin(hand, valid, leadCard);
      if (ret != null) return ret;
    }
    return getMinCard(hand, valid);
  }

  // 親：最大の切り札を出す
  Card getLeadLastTrickClose(Card[] hand) {
    boolean[] valid = new boolean[hand.length];
    int trumpSuit = main.engine.getTrumpSuit();
    int count = 0;
    for (int i = 0; i < hand.length; i++) {
      valid[i] = false;
      if (hand[i] == null) continue;
      // 切り札を集める
      if (hand[i].getSuit() == trumpSuit) {
        valid[i] = true;
        count++;
      }
    }
    if (count > 0) {
      // 最大の切り札
      return getMaxCard(hand, valid);
    }
    return null;
  }

  // 親：A・10以外で一番弱いカード
  Card getLeadLastTrick(Card[] hand) {
    // Aces and tens are excluded so that high-point cards are not given away on a lead that may
    // lose.
    boolean[] valid = new boolean[hand.length];
    int trumpSuit = main.engine.getTrumpSuit();
    for (int i = 0; i < hand.length; i++) {
      valid[i] = false;
      if (hand[i] == null) continue;
      if (hand[i].getRank() == 1) continue;
      if (hand[i].getRank() == 10) continue;
      valid[i] = true;
    }
    return getMinCard(hand, valid);
  }

  // 子：勝てるカードのうち点数の高いカードを出す
  Card getFollowLastTrickWin(Card[] hand, boolean[] valid, Card leadCard) {
    boolean[] valid2 = new boolean[hand.length];
    int count = 0;
    for (int i = 0; i < hand.length; i++) {
      valid2[i] = false;
      if (hand[i] == null) continue;
      if (!valid[i]) continue;
      if (main.engine.checkTrickCard(leadCard, hand[i]) > 0) continue;
      valid2[i] = true;
      count++;
    }
    if (count > 0) {
      return getMaxPointCard(hand, valid2);
    }
    return null;
  }

  /** 手札の有効フラグをセットする 念のためnullでないチェックも行う */
  boolean[] setCheckValidAll(Card[] hand) {
    // Only null slots are excluded, so the mask matches the hand's occupied positions.
    boolean[] valid = new boolean[hand.length];
    for (int i = 0; i < hand.length; i++) {
      if (hand[i] != null) {
        valid[i] = true;
      } else {
        valid[i] = false;
      }
    }
    return valid;
  }

  /** 手札の有効フラグをセットする 念のためnullでないチェックも行う */
  boolean[] setCheckValidTrick(Card[] hand) {
    boolean[] valid = new boolean[hand.length];
    int turn = main.engine.getTurn();
    for (int i = 0; i < hand.length; i++) {
      if (hand[i] == null || main.engine.checkValidTrickCard(hand[i], turn) != GameEngine.TRICK_OK) {
        valid[i] = false;
      } else {
        valid[i] = true;
      }
    }
    return valid;
  }

  // 点数の高いカードを抽出
  Card getMaxPointCard(Card[] hand, boolean[] valid) {
    // The mask must be false for null slots, because hand[i] is read without a null check. Ties on
    // points go to the lower-ranked card by checkRank, which is the same replacement rule used in
    // getMinCard.
    Card answer = null;
    int max = 0;
    for (int i = 0; i < hand.length; i++) {
      if (!valid[i]) continue;
      int value = main.engine.getCardPoint(hand[i]);
      if ((answer == null)
          || (value > max)
          || (value == max) && (main.engine.checkRank(answer, hand[i]) > 0)) {
        answer = hand[i];
        max = value;
      }
    }
    return answer;
  }

  // 一番弱いカードを抽出
  Card getMinCard(Card[] hand, boolean[] valid) {
    // A positive checkRank(answer, x) means answer outranks x, so x replaces it and the weakest
    // card remains. The method returns null on an empty mask.
    Card answer = null;
    for (int i = 0; i < hand.length; i++) {
      if (!valid[i]) continue;
      if ((answer == null) || (main.engine.checkRank(answer, hand[i]) > 0)) {
        answer = hand[i];
      }
    }
    return answer;
  }

  // 一番強いカードを抽出
  Card getMaxCard(Card[] hand, boolean[] valid) {
    Card answer = null;
    for (int i = 0; i < hand.length; i++) {
      if (!valid[i]) continue;
      // This uses the opposite sign to getMinCard, so the highest-ranked valid card remains.
      if ((answer == null) || (main.engine.checkRank(answer, hand[i]) < 0)) {
        answer = hand[i];
      }
    }
    return answer;
  }

  /**
   * クローズの判断を行う、点数が足りてるか、取れる確率が高いかで判断
   *
   * @return true:クローズ false:継続
   */
  @Override
  public boolean checkClose() {
    // Trumps count at full points and other cards at half, using integer division, so a non-trump
    // card worth 11 adds 5. Closing also requires the opponent to be below CHECK_SCHNEIDER and one
    // of the listed trump holdings.
    if (!main.engine.checkClose()) return false;
    Card[] hand = main.engine.getHand();
    int trumpSuit = main.engine.getTrumpSuit();
    int point = 0;
    int count = 0;
    boolean flagTrumpA = false;
    boolean flagTrumpT = false;
    for (int i = 0; i < hand.length; i++) {
      if (hand[i] == null) continue;
      // 切り札
      if (trumpSuit == hand[i].getSuit()) {
        // 切り札のA、T
        if (hand[i].getRank() == 1) flagTrumpA = true;
        else if (hand[i].getRank() == 10) flagTrumpT = true;
        point += main.engine.getCardPoint(hand[i]);
        count++;
      } else {
        // 切り札以外の得点は半分
        point += main.engine.getCardPoint(hand[i]) / 2;
      }
    }
    int score = main.engine.getScore();
    // 相手が33点未満で自分が66点以上
    if (main.engine.getOpponentScore() < GameEngine.CHECK_SCHNEIDER && score + point >= GameEngine.CHECK_SIXTY_SIX) {
      // 切り札のA、T組
      if (flagTrumpA && flagTrumpT) return true;
      // 切り札Aと３枚以上
      if (flagTrumpA && (count >= 3)) return true;
      // 切り札Tと４枚以上
      if (flagTrumpT && (count >= 4)) return true;
      // 切り札が５枚以上
      if ((count >= 5)) return true;
    }
    return false;
  }

  /**
   * マリッジを宣言するか判断
   *
   * @return 宣言する場合true
   */
  @Override
  public boolean checkMarriage() {
    // A marriage is always declared whenever the engine asks.
    return true;
  }

  @Override
  public void memoryTrick(Card ownCard, Card opponentCard, boolean lastTrickFlg) {} // do nothing
}
