/*
 * Holds the whole state of a two-player trick-taking game on a 24-card deck and applies its rules:
 * it builds and shuffles the card list into a CardLayout, and tracks the dealer, turn, leader,
 * closer, trump suit, per-deal scores, pending marriage points, game points and running totals.
 * Hands are fixed-length Card arrays in which null marks an empty slot, and most list helpers work
 * on such arrays or on copies of them. During play, checkValidTrickCard decides whether a response
 * obeys the suit and trump constraints, and checkTrickCard and checkTrickWinner decide who takes
 * the trick by the strength order of getCardRankStrength. At the end of a deal, calculateScore
 * runs calcGamePoint and then calcTotalPoint, which folds that deal's game points into the totals
 * or carries them over. newgame resets everything, while setDealer and changeDealer reset only
 * per-deal values through initGame.
 */
package com.game.good.sixtysix;

import java.util.Random;

// ゲーム実行エンジン
//   ゲームに必要な情報を保持して、ルールに従ってゲームを実行する
//
//   ・ゲームに使用するカードリストの準備
//   ・ゲームごとの得点と合計点の管理
//   ・カードの点数の付加
//   ・ゲームおよびトリックの終了の判定

public class GameEngine implements Cloneable {

    // メイン
    Main main;

    // カードレイアウト
    CardLayout layout;

    // プレイ中フラグ
    boolean playing;
    // 現在のゲーム状態
    int state;
    // ゲーム状態の定数
    static final int STATE_NONE = 0;
    /**
     * Each state constant is a distinct int from 0 to 19. The engine itself only assigns
     * STATE_NONE, in newgame, so every other value reaches the state field through setState.
     */
    static final int STATE_CUT = 1;
    static final int STATE_DEAL = 2;
    static final int STATE_MESSAGE = 3;
    static final int STATE_TRICK = 4;
    static final int STATE_TRICK_MOVE = 5;
    static final int STATE_TRICK_CHECK = 6;
    static final int STATE_TRICK_CHECK_MOVE = 7;
    static final int STATE_DRAW1 = 8;
    static final int STATE_DRAW1_MOVE = 9;
    static final int STATE_DRAW2 = 10;
    static final int STATE_DRAW2_MOVE = 11;
    static final int STATE_MARRIAGE = 12;
    static final int STATE_MARRIAGE_MOVE = 13;
    static final int STATE_EXCHANGE = 14;
    static final int STATE_CLOSE = 15;
    static final int STATE_LAST_TRICK = 16;
    static final int STATE_LAST_TRICK_MOVE = 17;
    static final int STATE_LAST_TRICK_CHECK = 18;
    static final int STATE_SCORE = 19;

    // 現在のディール
    int deal;
    // 現在のディーラー
    int dealer;
    // プレイヤーの順番
    int turn;

    // プレイヤー数
    static final int MAX_PLAYER_NUMBER = 2;
    // プレイヤーの定数
    static final int PLAYER_S = 1;
    /**
     * PLAYER_S is 1 and PLAYER_N is 2. NO_PLAYER (3) is what getOpponent, getCutWinner,
     * checkGameWinner and calcGamePoint produce when there is no player or no winner, and the
     * player-indexed getters return null or 0 for it.
     */
    static final int PLAYER_N = 2;
    static final int NO_PLAYER = 3;

    // カードリストの要素数
    static final int CARD_COUNT = 24;
    // スート数
    static final int CARD_SUIT_COUNT = 4;
    // ランクの要素数
    static final int CARD_RANK_COUNT = 13;
    // 各スートの最下位ランク
    static final int LOWEST_RANK = 9;
    // 各プレイヤーの配札枚数
    static final int HAND_SIZE = 6;
    // 最終トリックの獲得点
    static final int POINT_LAST_TRICK = 10;
    // ゲームの終了条件となる得点
    static final int CHECK_SIXTY_SIX = 66;
    /**
     * In calcGamePoint, a losing side that reached 33 points cuts the winner's game points to 1.
     */
    static final int CHECK_SCHNEIDER = 33;

    // カードの数字の点数の定数
    static final int POINT_NINE = 0;
    /**
     * These values make the whole deck worth 120: each suit holds 11+10+4+3+2+0 = 30, and there
     * are four suits.
     */
    static final int POINT_JACK = 2;
    static final int POINT_QUEEN = 3;
    static final int POINT_KING = 4;
    static final int POINT_TEN = 10;
    static final int POINT_ACE = 11;
    // マリッジの得点の定数
    static final int POINT_MARRIAGE = 20;
    /**
     * setMarriagePoint gives 40 when the marriage card's suit equals the suit of the face-up trump
     * card, and 20 otherwise.
     */
    static final int POINT_ROYAL_MARRIAGE = 40;

    // 配札のベースの枚数の定数
    static final int[] CARD_DEAL = {3, 3, 3, 3};

    // シャッフルの回数の定数
    static final int SHUFFLE_COUNT1 = 60000;
    /**
     * count1 is the number of random swaps and count2 is the interval between riffles. With 60000
     * and 1000, the riffle runs at i = 0, 1000, ..., 59000, which is 60 times. The little pair,
     * 600 and 10, also gives 60 riffles, but only a hundredth of the swaps.
     */
    static final int SHUFFLE_COUNT2 = 1000;
    static final int SHUFFLE_COUNT1_LITTLE = 600;
    static final int SHUFFLE_COUNT2_LITTLE = 10;

    // トリックカードの判定結果の定数
    static final int TRICK_OK = 1;
    /**
     * These are the results of checkValidTrickCard. TRICK_OK means the response is allowed and
     * TRICK_NO means no card was given. The other three name the rule that was broken: following
     * suit was possible, a higher card of the led suit was held, or a trump was held.
     */
    static final int TRICK_NO = 2;
    static final int TRICK_SUIT = 3;
    static final int TRICK_SUIT_HIGHER = 4;
    static final int TRICK_TRUMP = 5;
    // トランプスート
    int trumpSuit;
    // ラストカードの判定
    boolean lastTrickFlg;

    // トリックをリードするプレイヤー
    int leadPlayer;
    // トリックをクローズするプレイヤー
    int closer;
    // オールウィンの判定
    boolean allWin;

    // 南家
    // 現在の南家のゲームの得点
    int scoreS;
    // 現在の南家のマリッジ点
    int marriageS;
    // 現在の南家のゲームのポイント
    int gamePointS;
    // 現在の南家の合計のポイント
    int totalS;

    // 北家
    // 現在の北家のゲームの得点
    int scoreN;
    // 現在の北家のマリッジ点
    int marriageN;
    // 現在の北家のゲームのポイント
    int gamePointN;
    // 現在の北家の合計のポイント
    int totalN;

    // 次のゲームへ持ち越すゲームポイント
    int extraGamePoint;

    // コンストラクタ
    public GameEngine(Main main) {
        // Only main and an empty CardLayout are set here. All scores, players and the state stay
        // at Java's default of 0 until newgame runs, and the layout gets cards only when
        // initLayout is called.
        this.main = main;
        // カードレイアウト
        layout = new CardLayout();
        // The game starts not in play; the engine itself never sets playing to true, so callers
        // use setPlaying for that.
        playing = false;
    }

    // クローンメソッド
    public GameEngine clone() {
        // スーパーメソッド呼び出し
        Object obj = null;
        // super.clone makes a field-by-field copy, so the clone shares the same main object and
        // starts with the same int and boolean values.
        try {
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
            // GameEngine implements Cloneable, so super.clone does not throw here, and this branch
            // returns null only in that excluded case.
            return null;
        }
        // オブジェクトのキャスト
        GameEngine clone = (GameEngine) obj;
        // レイアウトをクローンする
        clone.layout = layout.clone();

        // The clone's layout is replaced with layout.clone(), so the two engines hold different
        // CardLayout objects and moves made on a clone (for example, in a simulation) go to its
        // own layout object.
        return clone;
    }

    // 各プレイヤーのベースの配札状況の取得
    public int[] getCardDeal() {
        // Returns the static array itself, not a copy. Its four entries of 3 add up to 12, which
        // is two hands of HAND_SIZE 6.
        return CARD_DEAL;
    }

    // トランプ未初期化のカードリストの作成
    public Card[] getInitCardList() {
        // Suits 1..4 and ranks 1..13 are walked, but only rank 1 and ranks 9..13 are kept, so 4
        // suits × 6 ranks fill exactly CARD_COUNT 24 slots. Keys run from 1 to 24 in suit-major
        // order: suit 1 gets key 1 for rank 1, then keys 2..6 for ranks 9..13, and suit 2 starts
        // at key 7.
        Card[] list = new Card[CARD_COUNT];
        int cn_no = 0;
        for (int i = 1; i <= CARD_SUIT_COUNT; i++) {
            for (int j = 1; j <= CARD_RANK_COUNT; j++) {
                // This skips ranks 2 to 8. Rank 1 (the ace) is the only rank below LOWEST_RANK
                // that is kept.
                if (j != 1 && j < LOWEST_RANK) {
                    continue;
                }
                Card card = new Card();
                // カードNo
                cn_no = cn_no + 1;
                card.setKey(cn_no);
                // カード名（スート・ランク）
                card.setSuit(i);
                card.setRank(j);
                // 裏面の設定（true）
                card.setReverse(true);
                // カードリストに加算
                list[cn_no - 1] = card;
            }
        }
        return list;
    }

    // レイアウトの初期設定
    public void initLayout(boolean shuffle) {
        // カードリストの作成
        Card[] list = getInitCardList();
        // シャッフルあり
        if (shuffle) {
            // カードリストのシャッフル
            shuffleCard(list);
        }
        // カードリストの設定
        layout.setLayoutData(list);
    }

    // シャッフル状態のカードレイアウトの設定
    public void initLayoutShuffle() {
        // initLayout with true shuffles the fresh list with the full SHUFFLE_COUNT1/SHUFFLE_COUNT2
        // pass before the layout receives it. newgame uses false, so a new game begins with the
        // cards in key order until this method is called.
        initLayout(true);
    }

    // カードリストのシャッフル
    public void shuffleCard(Card[] cardList) {
        // This overload and shuffleCardLittle differ only in the counts they pass to the
        // three-argument shuffleCard.
        shuffleCard(cardList, SHUFFLE_COUNT1, SHUFFLE_COUNT2);
    }

    // カードリストのシャッフル（少）
    public void shuffleCardLittle(Card[] cardList) {
        // This gives 600 swaps with a riffle every 10 iterations, which is 60 riffles in all.
        shuffleCard(cardList, SHUFFLE_COUNT1_LITTLE, SHUFFLE_COUNT2_LITTLE);
    }

    // カードリストのシャッフル
    //   cardList：カードリスト
    //   count1：入れ替えの回数
    //   count2：二分割シャッフルの間隔
    public void shuffleCard(Card[] cardList, int count1, int count2) {
        // Each of the count1 iterations swaps two randomly chosen positions. On every iteration
        // where i is a multiple of count2, the whole list is then riffled in place. Because i
        // starts at 0, the first iteration always riffles.
        int no1; // 入れ替えるカードNoのインデックス
        int no2; // 入れ替えるカードNoのインデックス
        // 指定した回数でカードリストのインデックスの入れ替えを行う
        // 一定の間隔でカードリストをⅡ分割シャッフルする
        for (int i = 0; i < count1; i++) {
            // シャッフルするインデックスの取得
            no1 = (new Random()).nextInt(cardList.length);
            // The two indices are drawn independently, so both can land on the same position. The
            // swap is skipped in that case, and the iteration does nothing except the possible
            // riffle.
            no2 = (new Random()).nextInt(cardList.length);
            // 同じではない場合に入れ替えを行う
            if (no1 != no2) {
                // カードリストの保存
                Card card = cardList[no1];
                // The card at no1 is saved first, because it would otherwise be lost when the no1
                // slot is overwritten.
                cardList[no1] = cardList[no2];
                cardList[no2] = card;
            }
            // カードのⅡ分割シャッフル
            if (i % count2 == 0) {
                // 一時用カードリストの作成
                int length = cardList.length;
                // The riffle fills even positions from the first part of the list and odd
                // positions from the rest. For 24 cards, cards 0..11 go to positions 0, 2, ..., 22
                // and cards 12..23 go to positions 1, 3, ..., 23. With an odd length such as 5,
                // positions 0, 2 and 4 take cards 0..2 and positions 1 and 3 take cards 3 and 4.
                Card[] tmpList = new Card[length];
                int cnt = 0;
                // 一時カードリストの設定
                for (int j = 0; j < length; j = j + 2) {
                    // cnt runs through the source list in order; here it takes indices 0 up to
                    // half the length, rounded up.
                    tmpList[j] = cardList[cnt];
                    cnt++;
                }
                for (int j = 1; j < length; j = j + 2) {
                    // cnt continues from where the even pass stopped, so every source card is used
                    // exactly once.
                    tmpList[j] = cardList[cnt];
                    cnt++;
                }
                // 元のカードリストの設定
                for (int j = 0; j < cardList.length; j++) {
                    // The result is copied back into the caller's array, so the shuffle takes
                    // effect in the array the caller passed rather than in a new one.
                    cardList[j] = tmpList[j];
                }
            }
        }
    }

    // ■■■新しいゲームの設定
    public void newgame() {
        // ゲーム状態
        state = STATE_NONE;
        // ディール
        deal = 0;
        // ディーラーの設定
        dealer = PLAYER_S;
        // ゲームのプレイヤーのターンの初期化
        turn = NO_PLAYER;
        // 合計点の初期化
        totalS = 0;
        // Totals and the carried game points are cleared only here. initGame, which runs on every
        // dealer change, leaves them alone, so they build up across deals.
        totalN = 0;
        // 持ち越しのゲームポイントの初期化
        extraGamePoint = 0;
        // The layout is refilled in key order without shuffling. Dealer is left at PLAYER_S and
        // turn at NO_PLAYER, because initTurn is not called here; a later setDealer or
        // changeDealer sets the turn to the dealer.
        initLayout(false);
        // 各種の変数の初期設定
        initGame();
    }

    // 各種の情報の初期設定
    public void initGame() {
        // ゲームの得点の初期化
        scoreS = 0;
        // initGame resets only per-deal values. Totals, deal count, dealer, turn and
        // extraGamePoint survive it.
        scoreN = 0;
        // ゲームのマリッジ点の初期化
        marriageS = 0;
        marriageN = 0;
        // ゲームのポイントの初期化
        gamePointS = 0;
        gamePointN = 0;
        // トランプスートとラストトリックの初期化
        trumpSuit = 0;
        // A trumpSuit of 0 matches no suit from 1 to 4, so isLowestTrump and every trump
        // comparison fail until setTrumpSuit is called.
        lastTrickFlg = false;
        // リードとクローズの初期化
        leadPlayer = NO_PLAYER;
        // With closer at NO_PLAYER, calcGamePoint scores by comparing the two scores, and
        // setLastTrickPoint awards its 10-point bonus.
        closer = NO_PLAYER;
        // オールウィンの判定に初期化
        allWin = false;
        // トリックの初期設定
        initTrick();
    }

    // カードレイアウトの取得
    public CardLayout getCardLayout() {
        return layout;
    }
    // カードレイアウトの設定
    public void setCardLayout(CardLayout layout1) {
        // Every getter that reads cards (getHand, getWaste, getPile, getTrickCard and others) then
        // reads from this layout.
        this.layout = layout1;
    }
    // プレイ中フラグの取得
    public boolean getPlaying() {
        return playing;
    }
    // プレイ中フラグの設定
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    // 状態の取得
    public int getState() {
        return state;
    }
    // 状態の設定
    public void setState(int state) {
        this.state = state;
    }

    // ディールの取得
    public int getDeal() {
        return deal;
    }
    // ディールの設定
    public void setDeal(int deal) {
        this.deal = deal;
    }
    // ディールの加算
    public void countDeal() {
        // The engine only resets deal, in newgame, and increments it here; it does not read deal
        // elsewhere.
        deal = deal + 1;
    }
    // ゲームのディーラーの取得
    public int getDealer() {
        return dealer;
    }
    // ゲームのディーラーの設定
    public void setDealer(int dealer) {
        // Besides storing the dealer, this sets the turn to the dealer and wipes all per-deal
        // scores, trump, lead and closer. Calling it in the middle of a deal discards that deal's
        // progress.
        this.dealer = dealer;
        // ゲームのプレイヤーのターンの初期化
        initTurn();
        // 各種の変数の初期設定
        initGame();
    }
    // ディーラーの変更（ディールの更新）
    public void changeDealer() {
        // This swaps between PLAYER_S and PLAYER_N, so after newgame the first change makes
        // PLAYER_N the dealer. It then resets the turn and the per-deal values just as setDealer
        // does.
        dealer = getOpponent(dealer);
        // ゲームのプレイヤーのターンの初期化
        initTurn();
        // 各種の変数の初期設定
        initGame();
    }
    // ゲームのプレイヤーのターンの初期化
    public void initTurn() {
        // The turn always starts with the dealer.
        turn = dealer;
    }
    // ゲームのプレイヤーのターンの取得
    public int getTurn() {
        return turn;
    }
    // ゲームのプレイヤーのターンの設定
    public void setTurn(int turn) {
        this.turn = turn;
    }

    // ゲームのプレイヤーのターンの変更
    public void changeTurn() {
        // This flips between S and N; a turn of NO_PLAYER stays NO_PLAYER.
        turn = getOpponent(turn);
    }
    // 対戦相手を取得
    public int getOpponent() {
        // This returns the opponent of the current turn player, not of a given player.
        return getOpponent(turn);
    }

    // トランプスートの取得
    public int getTrumpSuit() {
        return trumpSuit;
    }
    // トランプスートの設定
    public void setTrumpSuit(int trumpSuit) {
        this.trumpSuit = trumpSuit;
    }

    // ラストカードフラグの取得
    public boolean getLastTrickFlg() {
        return lastTrickFlg;
    }
    // ラストカードフラグの設定
    public void setLastTrickFlg(boolean lastTrickFlg) {
        this.lastTrickFlg = lastTrickFlg;
    }

    // リード側のプレイヤーの取得
    public int getLeadPlayer() {
        return leadPlayer;
    }
    // リード側のプレイヤーの設定
    public void setLeadPlayer(int lead) {
        this.leadPlayer = lead;
    }

    // トリックをクローズするプレイヤーを設定する
    public void setCloser(int closer) {
        // オールウィンの判定を取得する
        if ((closer == PLAYER_S && layout.wasteN.size() == 0) ||
                (closer == PLAYER_N && layout.wasteS.size() == 0)) {
            // allWin records whether the closer's opponent had taken no trick at the moment of
            // closing. For example, if S closes while wasteN is empty and S then fails to reach
            // 66, calcGamePoint gives N 3 game points instead of 2. Passing NO_PLAYER always sets
            // allWin to false.
            allWin = true;
        }
        else {
            allWin = false;
        }
        this.closer = closer;
    }

    // トリックをクローズするプレイヤーを取得する
    public int getCloser() {
        return closer;
    }

    // 山札を取得する
    public CardPile getPile() {
        // This returns the layout's pile object itself, so changes made through it change the
        // game's draw pile.
        return layout.pile;
    }

    // トランプを取得する
    public Card getTrump() {
        // This is the face-up trump card. checkExhaustedPile treats a null value, together with an
        // empty pile, as an exhausted pile.
        return layout.trump;
    }

    // プレイヤーのゲット済みカードリストを取得する
    public CardPile getWaste() {
        // This uses the current turn player's waste pile.
        return getWaste(turn);
    }
    // プレイヤーのゲット済みカードリストを取得する
    public CardPile getWaste(int player) {
        // Any value other than PLAYER_S or PLAYER_N returns null.
        if (player == PLAYER_S) {
            return layout.wasteS;
        }
        else if (player == PLAYER_N) {
            return layout.wasteN;
        }
        else {
            return null;
        }
    }
    // プレイヤーの手札を取得する
    public Card[] getHand() {
        // This returns the layout's own array, so writing into it changes the player's actual
        // hand.
        return getHand(turn);
    }
    // 対戦相手の手札を取得する
    public Card[] getOpponentHand() {
        return getHand(getOpponent(turn));
    }
    // 指定したプレイヤーの手札を取得する
    public Card[] getHand(int player) {
        if (player == PLAYER_S) {
            return layout.handS;
        }
        else if (player == PLAYER_N) {
            return layout.handN;
        }
        else {
            return null;
        }
    }
    // null（無効カード）を削除したカードリストを取得する
    public Card[] getCardListWithoutNull(Card[] cardList) {
        // The result has exactly as many slots as there are cards, in their original order; for
        // example, [A, null, B] becomes [A, B].
        int cNum = getCardCount(cardList);
        Card[] list = new Card[cNum];
        int cnt = 0;
        // 手札のカードから有効カードのカードリストを作成する
        for (int i = 0; i < cardList.length; i++) {
            // 有効なカードが存在する場合に追加する
            if (cardList[i] != null) {
                list[cnt] = cardList[i];
                cnt++;
            }
        }
        return list;
    }

    // 手札のカードをクリアしてカードリストをセットする
    public void setCardListToHand(Card[] hand, Card[] cardList) {
        // The hand array is changed in place, so the layout keeps the same array object. Cards
        // beyond hand.length are dropped, and a shorter list leaves nulls at the end of the hand.
        for (int i = 0; i < hand.length; i++) {
            hand[i] = null;
        }
        for (int i = 0; i < hand.length && i < cardList.length; i++) {
            hand[i] = cardList[i];
        }
    }

    // 指定カードを差し込んだ手札のコピーの取得
    public Card[] copyHandWithAddedCard(Card[] hand, Card card) {
        // 手札のコピーの作成
        Card[] copyHand = copyCardList(hand);
        // 手札にカードを加える
        addCardListToHand(copyHand, new Card[]{card});
        // The card goes into the first null slot of the copy. If the copy has no null slot, the
        // card is not added and the returned copy matches the input.
        return copyHand;
    }

    // 指定カード群を差し込んだ手札のコピーの取得
    public Card[] copyHandWithAddedList(Card[] hand, Card[] cardList) {
        // 手札のコピーの作成
        Card[] copyHand = copyCardList(hand);
        // 手札にカードを加える
        addCardListToHand(copyHand, cardList);
        // Each card in cardList takes the next free slot of the copy. Cards that find no free slot
        // are left out.
        return copyHand;
    }

    // 指定カードを差し抜いた手札のコピーの取得
    public Card[] copyHandWithRemovedCard(Card[] hand, Card card) {
        // 手札のコピーの作成
        Card[] copyHand = copyCardList(hand);
        // 手札からカードを除く
        removeCardListFromHand(copyHand, new Card[]{card});
        // The card is matched by key, not by reference, and only its first occurrence is removed.
        // If the card is absent, the copy matches the input.
        return copyHand;
    }

    // 指定カード群を差し抜いた手札のコピーの取得
    public Card[] copyHandWithRemovedList(Card[] hand, Card[] cardList) {
        // 手札のコピーの作成
        Card[] copyHand = copyCardList(hand);
        // 手札からカードを除く
        removeCardListFromHand(copyHand, cardList);
        // Each listed card is removed independently by key, so cards not found in the hand are
        // ignored.
        return copyHand;
    }

    // 指定カード群を手札状態のカードリストに追加する
    public void addCardListToHand(Card[] hand, Card[] cardList) {
        // Order matters only for where the cards land: each card fills the lowest free slot left
        // after the cards before it.
        for (int i = 0; i < cardList.length; i++) {
            addCardToHand(hand, cardList[i]);
        }
    }

    // 指定カードを手札状態のカードリストに追加する
    public void addCardToHand(Card[] hand, Card card) {
        // 配列がnullの空白のインデックスを特定して、指定したカードをセットする
        for (int i = 0; i < hand.length; i++) {
            if (hand[i] == null) {
                // The return stops after the first empty slot, so one card never fills two slots.
                // If no slot is empty, the card is dropped.
                hand[i] = card;
                return;
            }
        }
    }

    // 指定カード群を手札状態のカードリストから除く
    public void removeCardListFromHand(Card[] hand, Card[] cardList) {
        // Removals are done one card at a time, so each listed card clears at most one slot.
        for (int i = 0; i < cardList.length; i++) {
            removeCardFromHand(hand, cardList[i]);
        }
    }

    // 指定カードを手札状態のカードリストから除く
    public void removeCardFromHand(Card[] hand, Card card) {
        // 配列の指定したカードを特定する
        for (int i = 0; i < hand.length; i++) {
            // Null slots are skipped before equalKey is called, and the return means only the
            // first matching slot is cleared.
            if (hand[i] != null && hand[i].equalKey(card)) {
                hand[i] = null;
                return;
            }
        }
    }
    // カードリストのコピーを作成する
    public Card[] copyCardList(Card[] cardList) {
        // The new array holds the same Card references as the source, so a copy can be added to or
        // removed from without touching the original array, while the cards themselves are shared.
        Card[] copyCardList = null; // 戻り値
        // 配列を作成する
        copyCardList = new Card[cardList.length];
        // カードリストからカードリストのコピーを作成する
        for (int i = 0; i < cardList.length; i++) {
            copyCardList[i] = cardList[i];
        }
        return copyCardList;
    }

    // カードリストの指定カードのインデックスを取得する
    public int getListIndex(Card[] cardList, Card card) {
        // This returns the first slot whose card has the same key, or -1 when the card is not
        // present; empty slots never match.
        for (int i = 0; i < cardList.length; i++) {
            if (cardList[i] != null && cardList[i].equalKey(card)) {
                return i;
            }
        }
        return -1;
    }
    // カードリストの指定カードNoのインデックスを取得する
    public int getListIndexByKey(Card[] cardList, int cNo) {
        // This is the same as getListIndex, except that the search uses a raw key number instead
        // of a Card.
        for (int i = 0; i < cardList.length; i++) {
            if (cardList[i] != null && cardList[i].getKey() == cNo) {
                return i;
            }
        }
        return -1;
    }
    // カードリストの中に指定したカードが存在するかチェックする
    public boolean containCardInList(Card[] cardList, Card card) {
        // Membership is decided by key, so a different Card object that carries the same key
        // counts as present.
        for (int i = 0; i < cardList.length; i++) {
            if (cardList[i] != null && cardList[i].equalKey(card)) {
                return true;
            }
        }
        return false;
    }
    // カードリストの中に指定したランクが存在するかチェックする
    public boolean containRankInList(Card[] cardList, int rank) {
        // Any suit matches; only the raw rank number is compared.
        for (int i = 0; i < cardList.length; i++) {
            if (cardList[i] != null && cardList[i].getRank() == rank) {
                return true;
            }
        }
        return false;
    }
    // カードリストの中に指定したスートとランクが存在するかチェックする
    public boolean containSuitAndRankInList(Card[] cardList, int suit, int rank) {
        for (int i = 0; i < cardList.length; i++) {
            if (cardList[i] != null && cardList[i].equalSuitAndRank(suit, rank)) {
                return true;
            }
        }
        return false;
    }
    // カードリストの中にいくつ指定したランクが存在するかを取得する
    public int getCountByRankInList(Card[] cardList, int rank) {
        // Null slots are ignored, so the count can range from 0 to the number of cards in the
        // list.
        int count = 0;
        for (int i = 0; i < cardList.length; i++) {
            if (cardList[i] != null && cardList[i].getRank() == rank) {
                count++;
            }
        }
        return count;
    }
    // カードリストの中にいくつ指定したスートとランクが存在するかを取得する
    public int getCountBySuitAndRankInList(Card[] cardList, int suit, int rank) {
        int count = 0;
        for (int i = 0; i < cardList.length; i++) {
            if (cardList[i] != null && cardList[i].equalSuitAndRank(suit, rank)) {
                count++;
            }
        }
        return count;
    }

    // プレイヤーの手札の枚数を取得する
    public int getHandCountS() {
        // This counts the non-null slots of the south hand.
        return getHandCount(PLAYER_S);
    }
    // プレイヤーの手札の枚数を取得する
    public int getHandCountN() {
        return getHandCount(PLAYER_N);
    }
    // プレイヤーの手札の枚数を取得する
    public int getHandCount(int player) {
        // 有効カードの枚数を算出する
        return getCardCount(getHand(player));
    }
    // カードの枚数を取得する
    public int getCardCount(Card[] cardList) {
        // Both the hand-count helpers and getCardListWithoutNull rely on this count of non-null
        // slots, which sizes the compacted array.
        int cNum = 0;
        // カードがnullでない場合に加算する
        for (int i = 0; i < cardList.length; i++) {
            if (cardList[i] != null) {
                cNum++;
            }
        }
        return cNum;
    }
    // 手札から指定したカードNoの位置を取得する
    public int getHandIndexByKey(int cNo) {
        // This searches the current turn player's hand by key and returns -1 when the key is
        // absent.
        return getListIndexByKey(getHand(), cNo);
    }
    // カードリストの指定インデックスのカードを取得する
    public Card getHandCardByIndex(int index) {
        Card[] hand = getHand();
        // The index must be inside the hand array; an empty slot returns null.
        return hand[index];
    }
    // カットの勝者を取得する
    public int getCutWinner(Card cardS, Card cardN) {
        // The cut is decided by rank strength alone, with suits ignored. For example, S's 10
        // (strength 14) beats N's king (13), so S wins; two cards of equal rank give NO_PLAYER.
        int result = checkRank(cardS, cardN);
        if (result > 0) {
            return PLAYER_S;
        }
        else if (result < 0) {
            return PLAYER_N;
        }
        return NO_PLAYER;
    }
    // ターンのプレイヤーのトリックカードを取得する
    public Card getTrickCard() {
        // This returns the trick card already played by the current turn player, or null if that
        // player has not played.
        return getTrickCard(turn);
    }
    // 指定したプレイヤーのトリックカードを取得する
    public Card getTrickCard(int player) {
        if (player == PLAYER_S) {
            return layout.cardS;
        }
        else if (player == PLAYER_N) {
            return layout.cardN;
        }
        else {
            return null;
        }
    }
    // 反対側のトリックカードを取得する
    public Card getTrickCardOpponent(int player) {
        // This is handy for a following player: it returns the card the other side has put on the
        // table.
        return getTrickCard(getOpponent(player));
    }
    // リード側を判定する
    public boolean checkLead() {
        // 双方のトリックカードが未設定の場合にtrue
        if (layout.cardS == null && layout.cardN == null) {
            // Both table slots must be empty. In that case the next card played starts a new
            // trick, so the player to move is leading.
            return true;
        }
        else {
            return false;
        }
    }
    // リードになったカードを取得する
    public Card getLeadCard() {
        // While only one card is on the table, that card is the lead. When both cards are present,
        // cardS is returned whichever player led.
        if (layout.cardS != null) {
            return layout.cardS;
        }
        else if (layout.cardN != null) {
            return layout.cardN;
        }
        else {
            return null;
        }
    }
    // 指定したプレイヤーによるトリック勝者の取得
    public int checkTrickWinner(int player) {
        // 指定したプレイヤーの対戦相手を取得する
        int opponent = getOpponent(player);
        // The given player's card is passed as card1, which wins when suits differ and neither
        // card is trump. The given player should therefore be the one who led. checkTrickCard
        // returns only 1 or -1, so NO_PLAYER is not reached here.
        int result = checkTrickCard(getTrickCard(player), getTrickCard(opponent));
        if (result > 0) {
            return player;
        }
        else if (result < 0) {
            return opponent;
        }
        return NO_PLAYER;
    }
    // 指定したプレイヤーによるトリック勝者の取得
    public int checkTrickWinner(Card card1, Card card2, int player) {
        // The same rule applies: card1 belongs to the given player, and a result of 0 would also
        // count for that player.
        int result = checkTrickCard(card1, card2);
        // 引数の優先カードが勝利する
        if (result >= 0) {
            return player;
        }
        // 反対側が勝利する
        return getOpponent(player);
    }
    // カード1とカード2について、スートとランクを条件にトリックの勝利を判定する
    //   返り値：カード1が勝つ場合に正方向、カード2が勝つ場合に負方向で判定
    public int checkTrickCard(Card card1, Card card2) {
        // 引数が同じスートの場合に、ランクで判定する
        if (card1.getSuit() == card2.getSuit()) {
            // When suits match, the card with the higher strength wins. A strength tie, which is
            // possible only when a card is compared with itself, counts as a win for card1.
            if (checkRank(card1, card2) < 0) {
                return -1;
            }
            else {
                return 1;
            }
        }
        // それ以外の区分については、カード1が優先される
        else {
            // カード1がトランプの場合
            if (trumpSuit == card1.getSuit()) {
                // A trump card beats any card of another suit. For example, with trump suit 2,
                // card1 an ace of suit 1 and card2 a 9 of suit 2 returns -1.
                return 1;
            }
            // カード2がトランプの場合
            else if (trumpSuit == card2.getSuit()) {
                return -1;
            }
        }
        // カード1が優先される
        return 1;
    }
    // カード1とカード2のランク強弱を判定する
    public int checkRank(Card card1, Card card2) {
        // カードの強さに変換する
        int rank1 = getCardRankStrength(card1.getRank());
        // The comparison uses strengths rather than raw ranks, because the ace (1) and the ten
        // (10) would otherwise order wrongly. For example, a king (13) against a ten (14) returns
        // -1.
        int rank2 = getCardRankStrength(card2.getRank());
        // 強さを判定する
        if (rank1 > rank2) {
            return 1;
        }
        else if (rank1 < rank2) {
            return -1;
        }
        return 0;
    }
    // 手持のスート条件を考慮したトリックカードの判定
    public int checkValidTrickCard(Card card) {
        // The check is made for the current turn player.
        return checkValidTrickCard(card, turn);
    }
    // 指定したプレイヤーの手持のスート条件を考慮したトリックカードの判定
    public int checkValidTrickCard(Card card, int player) {
        // カードが未設定
        if (card == null) {
            // A missing card is reported as TRICK_NO before any hand is read.
            return TRICK_NO;
        }
        // リード側の場合は無条件でtrue
        int opponent = getOpponent(player);
        Card leadCard = getTrickCard(opponent);
        if (leadCard == null) {
            // With no opponent card on the table, the player is leading, so any card is allowed.
            return TRICK_OK;
        }
        // 追って側のカードの条件を取得するための手持カードを取得する
        Card[] handS = getHand(player);
        // スート条件つきのトリックカードの判定
        return checkValidTrickCard(leadCard, card, getHand(opponent), handS);
    }
    // 指定したカード1とカード2が条件に適合しているかを判定する
    //   条件が合う場合はTRICK_OK
    //   p1:リードカード、p2：応答カード
    public int checkValidTrickCard(Card p1, Card p2, Card[] h1, Card[] h2) {
        // 引数のスート判定
        if (p1.getSuit() == p2.getSuit()) {
            // 応答カードの方が強い場合はok
            if (checkRank(p1, p2) < 0) {
                // A response of the led suit that beats the lead is always allowed. The method
                // never looks at the pile or the closer, so the caller decides when these stricter
                // rules apply.
                return TRICK_OK;
            }
            // 応答側の手持のスートで条件チェック
            for (int i = 0; i < h2.length; i++) {
                // Empty slots are skipped, and so is the played card itself (by key), because h2
                // may still contain the card being tested.
                if (h2[i] == null || h2[i].equalKey(p2)) {
                    continue;
                }
                if (p1.getSuit() == h2[i].getSuit() && checkRank(p1, h2[i]) < 0) {
                    // This case is a response of the led suit that loses while a higher card of
                    // that suit is still held. For example, a king led and a 9 of that suit
                    // answered, while the ace of the suit is held, gives TRICK_SUIT_HIGHER.
                    return TRICK_SUIT_HIGHER;
                }
            }
        }
        else {
            // 応答側のスートで判定
            for (int i = 0; i < h2.length; i++) {
                if (h2[i] == null || h2[i].equalKey(p2)) {
                    continue;
                }
                if (p1.getSuit() == h2[i].getSuit()) {
                    // The response is off-suit although the hand still holds a card of the led
                    // suit.
                    return TRICK_SUIT;
                }
            }
            // 応答側がトランプの場合はokになる
            if (trumpSuit == p2.getSuit()) {
                // Trumping is allowed once the hand holds no card of the led suit.
                return TRICK_OK;
            }
            // 応答側の手持のトランプスートで判定
            for (int i = 0; i < h2.length; i++) {
                if (h2[i] == null || h2[i].equalKey(p2)) {
                    continue;
                }
                if (trumpSuit == h2[i].getSuit()) {
                    // The response is neither the led suit nor trump, although a trump is still
                    // held.
                    return TRICK_TRUMP;
                }
            }
        }
        // Every remaining case is legal, for example a lower card of the led suit with no higher
        // card held, or an off-suit card with no led suit and no trump left in hand.
        return TRICK_OK;
    }
    // クローズできるかを判定する
    //    リード側のプレイヤーのターンの場合にクローズできる
    public boolean checkClose() {
        // プレイヤーのターンでクローズになる
        if (leadPlayer == turn) {
            // Only the player who leads the trick may close, and only on their own turn.
            return true;
        }
        else {
            // 継続
            return false;
        }
    }
    // 山札の枯渇の判定
    public boolean checkExhaustedPile() {
        // 山札が存在しない場合を判定する
        if (layout.pile.size() == 0 && layout.trump == null) {
            // The pile counts as exhausted only when the draw pile is empty and the face-up trump
            // card has also been taken.
            return true;
        }
        else {
            // 継続
            return false;
        }
    }
    // ゲームのトリック終了判定
    public boolean checkTrickEnd() {
        // 各プレイヤーの点数が66に達した場合
        if (scoreS >= CHECK_SIXTY_SIX || scoreN >= CHECK_SIXTY_SIX) {
            // Scores count as soon as they are added. Marriage points still pending in marriageS
            // or marriageN are left out until setCardPoint moves them into the score.
            return true;
        }
        else {
            // 継続
            return false;
        }
    }
    // ゲームのディール終了判定
    public boolean checkDealEnd() {
        // プレイヤーの手札が空の場合
        for (int i = 0; i < layout.handS.length; i++) {
            // The deal is over only when every slot of both hands is null and no trick card is
            // left on the table.
            if (layout.handS[i] != null) {
                // 継続
                return false;
            }
        }
        for (int i = 0; i < layout.handN.length; i++) {
            if (layout.handN[i] != null) {
                // 継続
                return false;
            }
        }
        // 場にトリックカードが残っている場合
        if (layout.cardS != null) {
            // 継続
            return false;
        }
        if (layout.cardN != null) {
            // 継続
            return false;
        }
        return true;
    }
    // ゲームの終了判定
    public boolean checkGameEnd() {
        // 目標のゲームポイント数を取得する
        int gamePoint = main.settings.getNetTargetGamePoints();
        // The target comes from the settings; reaching it exactly ends the game, and both sides
        // may pass it at the same time.
        if (totalS >= gamePoint || totalN >= gamePoint) {
            // 終了
            return true;
        }
        else {
            // 継続
            return false;
        }
    }
    // ゲームの勝者を判定する
    public int checkGameWinner() {
        // Equal totals give NO_PLAYER.
        if (totalS > totalN) {
            return PLAYER_S;
        }
        else if (totalS < totalN) {
            return PLAYER_N;
        }
        return NO_PLAYER;
    }
    // プレイヤーのスコアを取得する
    public int getScoreS() {
        return getScore(PLAYER_S);
    }
    // プレイヤーのスコアを取得する
    public int getScoreN() {
        return getScore(PLAYER_N);
    }
    // ターンのプレイヤーのスコアを取得する
    public int getScore() {
        return getScore(turn);
    }
    // 対戦相手のスコアを取得する
    public int getOpponentScore() {
        return getScore(getOpponent(turn));
    }
    // 指定したプレイヤーのスコアを取得する
    public int getScore(int player) {
        // Any other player value returns 0 instead of failing.
        if (player == PLAYER_S) {
            return scoreS;
        }
        else if (player == PLAYER_N) {
            return scoreN;
        }
        return 0;
    }
    // 指定したプレイヤーのスコアを設定する
    public void setScore(int player, int score) {
        if (player == PLAYER_S) {
            scoreS = score;
        }
        else if (player == PLAYER_N) {
            scoreN = score;
        }
    }
    // 指定したプレイヤーのスコアを加算する
    public void addScore(int player, int score) {
        // An unknown player value is ignored without error.
        if (player == PLAYER_S) {
            scoreS = scoreS + score;
        }
        else if (player == PLAYER_N) {
            scoreN = scoreN + score;
        }
    }
    // 南側のゲームポイントを取得する
    public int getGamePointS() {
        return getGamePoint(PLAYER_S);
    }
    // 北側のゲームポイントを取得する
    public int getGamePointN() {
        return getGamePoint(PLAYER_N);
    }
    // 指定したプレイヤーのゲームポイントを取得する
    public int getGamePoint(int player) {
        if (player == PLAYER_S) {
            return gamePointS;
        }
        else if (player == PLAYER_N) {
            return gamePointN;
        }
        return 0;
    }
    // 指定したプレイヤーのゲームポイントを設定する
    public void setGamePoint(int player, int point) {
        if (player == PLAYER_S) {
            gamePointS = point;
        }
        else if (player == PLAYER_N) {
            gamePointN = point;
        }
    }
    // 南側の合計ポイントを取得する
    public int getTotalS() {
        // The total counts game points over the whole game and is cleared only by newgame or
        // setTotal.
        return getTotal(PLAYER_S);
    }
    // 北側の合計ポイントを取得する
    public int getTotalN() {
        return getTotal(PLAYER_N);
    }
    // 指定したプレイヤーの合計ポイントを取得する
    public int getTotal(int player) {
        if (player == PLAYER_S) {
            return totalS;
        }
        else if (player == PLAYER_N) {
            return totalN;
        }
        return 0;
    }
    // 指定したプレイヤーの合計ポイントを設定する
    public void setTotal(int player, int point) {
        if (player == PLAYER_S) {
            totalS = point;
        }
        else if (player == PLAYER_N) {
            totalN = point;
        }
    }
    // 持ち越しのゲームポイントを取得する
    public int getExtraGamePoint() {
        // The carried value grows by 1 for each deal that gives no game points while the setting
        // is on, and calcTotalPoint clears it when a deal is won.
        return extraGamePoint;
    }

    // ゲームのスコア状況で点数を決めて加算する
    public void calculateScore() {
        // ゲーム内のポイントを算出する
        calcGamePoint();
        // 総合ポイントを算出する
        calcTotalPoint();
    }

    // ゲームのスコアによって、ゲーム内のポイントを決める
    void calcGamePoint() {
        // ゲーム内のポイントを0に初期化する
        gamePointS = 0;
        // Both sides are reset first, so at most one side ends up with game points from the
        // branches below.
        gamePointN = 0;
        // クローズしたプレイヤー
        int player = closer;
        // クローズ側が66未満の場合
        if (player != NO_PLAYER && getScore(player) < CHECK_SIXTY_SIX) {
            // クローズ側の反対側にゲーム内ポイントを加算する
            int point = 2;
            // オールウィンの判定を行う
            if (allWin) {
                // If the closer's opponent had taken no trick when the close was declared, the
                // penalty rises to 3.
                point = 3;
            }
            // A closer who fails to reach 66 gives the opponent the points whatever the opponent's
            // own score is. For example, if S closes and finishes on 58, N receives 2.
            setGamePoint(getOpponent(player), point);
            // Returning here skips the normal comparison. A closer who did reach 66 falls through
            // and is scored like any other winner.
            return;
        }
        // 得点の多い側を勝者とする
        if (scoreS > scoreN) {
            player = PLAYER_S;
        }
        else if (scoreS < scoreN) {
            player = PLAYER_N;
        }
        else {
            // Equal scores mean no game points this deal, which lets calcTotalPoint carry points
            // over.
            player = NO_PLAYER;
        }
        // 勝者が66以上の場合に処理する
        if (player != NO_PLAYER && getScore(player) >= CHECK_SIXTY_SIX) {
            // The higher side must also have at least 66. For example, a deal that ends with 62
            // against 58 gives no game points at all.
            int opp = getOpponent(player);
            // 反対側の獲得カードが無い場合は3点、33点以上の場合は1点
            int point = 2;
            if (getWaste(opp).size() == 0) {
                // The opponent won no card, so the winner takes 3.
                point = 3;
            }
            else if (getScore(opp) >= CHECK_SCHNEIDER) {
                // An opponent on 33 or more limits the winner to 1. For example, 70 against 40
                // gives 1; 70 against 20 with some tricks gives 2; 70 against an opponent with no
                // tricks gives 3.
                point = 1;
            }
            setGamePoint(player, point);
        }
    }

    // ゲーム内のポイントを合計ポイントに加算する
    //   どちらもポイントが無い場合は設定により次のゲームへ持ち越す
    void calcTotalPoint() {
        // calcGamePoint leaves at most one side nonzero, so these branches cover every outcome.
        // Calling calculateScore twice would add the same deal to the totals twice.
        if (gamePointS == 0 && gamePointN == 0) {
            if (main.settings.getNetExtraGamePoints() == GameSettings.EXTRA_GAME_POINTS_ENABLE) {
                // One point is carried for each deal that gives no game points, but only while the
                // setting is enabled.
                extraGamePoint++;
            }
        }
        else if (gamePointS > 0) {
            // The winner also collects every carried point. For example, after two deals without
            // game points (extra = 2), S winning 2 gets gamePointS = 4 and totalS rises by 4.
            gamePointS = gamePointS + extraGamePoint;
            totalS = totalS + gamePointS;
            extraGamePoint = 0;
        }
        else if (gamePointN > 0) {
            gamePointN = gamePointN + extraGamePoint;
            totalN = totalN + gamePointN;
            extraGamePoint = 0;
        }
    }

    // 獲得カードの合計ポイントを指定したプレイヤーに設定する
    //   保留中のマリッジ点もあわせて加算する
    public void setCardPoint(int player, Card card1, Card card2) {
        // Both trick cards go to the trick winner, together with any pending marriage points,
        // which are then cleared. For example, ace (11) plus ten (10) plus a pending 20 adds 41.
        int total = getCardPoint(card1) + getCardPoint(card2);
        addScore(player, total);
        addScore(player, getMarriage(player));
        setMarriage(player, 0);
    };

    // カードの数字によるポイントを取得する
    public int getCardPoint(Card card) {
        // The rank codes follow the deck built by getInitCardList: 1 for the ace and 9 to 13 for
        // the others.
        int rank = card.getRank();
        switch (rank) {
            case 9: // 9
                return POINT_NINE;
            case 10: // 10
                return POINT_TEN;
            case 11: // J
                return POINT_JACK;
            case 12: // Q
                return POINT_QUEEN;
            case 13: // K
                return POINT_KING;
            case 1: // エース
                return POINT_ACE;
            // Ranks outside the deck are worth 0.
            default:
                return 0;
        }
    }

    // 指定したプレイヤーのラストトリックボーナスを設定する
    public void setLastTrickPoint(int player) {
        // トリッククローズ時
        if (closer != NO_PLAYER) {
            // A deal that was closed earns no last-trick bonus.
            return;
        }
        // Without a close, the winner of the last trick gets 10 extra points.
        addScore(player, POINT_LAST_TRICK);
    }

    // 指定したプレイヤーのマリッジ点を取得する
    public int getMarriage(int player) {
        // This value holds points that are announced but not yet added to the score. It is 0 for
        // NO_PLAYER.
        if (player == PLAYER_S) {
            return marriageS;
        }
        else if (player == PLAYER_N) {
            return marriageN;
        }
        return 0;
    }
    // 指定したプレイヤーのマリッジ点を設定する
    public void setMarriage(int player, int marriage) {
        if (player == PLAYER_S) {
            marriageS = marriage;
        }
        else if (player == PLAYER_N) {
            marriageN = marriage;
        }
    }
    // 指定したプレイヤーのマリッジ点を加算する
    public void addMarriage(int player, int marriage) {
        // Announcements add up, so two marriages before the first trick give 40 or more pending.
        if (player == PLAYER_S) {
            marriageS += marriage;
        }
        else if (player == PLAYER_N) {
            marriageN += marriage;
        }
    }

    // マリッジの点数を指定したプレイヤーに設定する
    //   トランプスートなら40点、それ以外は20点
    //   ゲットした場合は即加算、それ以外はマリッジ獲得点として管理する
    public void setMarriagePoint(int player, Card card) {
        int point = 0;
        // トランプスートによるポイントの設定
        if (card.getSuit() == layout.trump.getSuit()) {
            // The royal check compares against the suit of layout.trump, the face-up trump card,
            // not the trumpSuit field.
            point = POINT_ROYAL_MARRIAGE;
        }
        else {
            point = POINT_MARRIAGE;
        }
        // 獲得済みカードがある場合に、即スコアに加算する
        if (getWaste(player).size() > 0) {
            // A player who has already won a card scores the marriage at once. Otherwise the
            // points wait in the marriage field until setCardPoint adds them at that player's next
            // won trick. For example, N announcing 40 before any trick leaves scoreN unchanged,
            // and checkTrickEnd does not see those 40.
            addScore(player, point);
        }
        // まだ獲得カードが無い場合はマリッジ獲得点とする
        else {
            addMarriage(player, point);
        }
    }

    // マリッジのカード関係をチェックする
    public boolean checkMarriage(Card card) {
        return checkMarriage(card, getHand());
    }


    // 入力されたカードに対してのマリッジ判定
    //   trueは該当するカードが存在するとき
    public boolean checkMarriage(Card card, Card[] hand) {
        // ラストトリック
        if (lastTrickFlg) {
            // No marriage can be announced once the last-trick flag is set.
            return false;
        }
        // リード側でない場合
        if (leadPlayer != turn) {
            // Only the leading player, on their own turn, can announce.
            return false;
        }
        // Any match of the queen-and-king pair in the hand counts.
        return checkMarriageIndex(card, hand) >= 0;
    }


    // 入力されたカードに対してのマリッジインデックスを取得する
    public int checkMarriageIndex(Card card) {
        return checkMarriageIndex(card, getHand());
    }

    // 入力されたカードに対してのマリッジインデックスを取得する
    public int checkMarriageIndex(Card card, Card[] hand) {
        for (int i = 0; i < hand.length; i++) {
            // The card itself is skipped, so a hand that still contains it is not matched against
            // itself.
            if (hand[i] == null || card.equalKey(hand[i])) {
                continue;
            }
            // 同じスートの場合
            if (card.getSuit() == hand[i].getSuit()){
                // QとKの組み合わせの場合
                if (card.getRank() == 12 && hand[i].getRank() == 13) {
                    // A queen (12) pairs with the king (13) of the same suit, and the index of the
                    // partner card is returned.
                    return i;
                }
                else if (card.getRank() == 13 && hand[i].getRank() == 12) {
                    // The pairing also works the other way round, from a king to its queen.
                    return i;
                }
            }
        }
        // 自分のカードに存在しない場合
        return -1;
    }

    // 交換をするかを判定する
    public boolean checkExchange() {
        // This checks the current turn player's hand and waste pile.
        return checkExchange(getHand(), getWaste());
    }

    // 交換をするかを判定する
    //    trueは該当するカードが存在するとき
    public boolean checkExchange(Card[] hand, CardPile waste) {
        // 獲得済みカードが無い場合は交換できない
        if (waste.size() == 0) {
            // A player must have won at least one trick before exchanging.
            return false;
        }
        for (int i = 0; i < hand.length; i++) {
            if (hand[i] == null) {
                continue;
            }
            // 最低のトランプがある場合
            if (isLowestTrump(hand[i])) {
                // Holding the 9 of the trump suit is enough.
                return true;
            }
        }
        return false;
    }

    // 交換する最低のトランプのインデックスを取得する
    public int getLowestTrumpIndex() {
        // The search covers the current turn player's hand.
        return getLowestTrumpIndex(getHand());
    }

    // 交換する最低のトランプのインデックスを取得する
    public int getLowestTrumpIndex(Card[] hand) {
        for (int i = 0; i < hand.length; i++) {
            if (hand[i] == null) {
                continue;
            }
            // 最低のトランプがある場合
            if (isLowestTrump(hand[i])) {
                // This returns the position of the first trump 9; the deck holds only one.
                return i;
            }
        }
        // 存在しない場合
        return -1;
    }

    // トランプスートで最低のカードかを判定する
    public boolean isLowestTrump(Card card) {
        // The lowest trump is rank 9 (LOWEST_RANK) of trumpSuit. While trumpSuit is 0, no card
        // qualifies.
        return card.equalSuitAndRank(trumpSuit, LOWEST_RANK);
    }

    // nullを除いて左詰めしたカードリストを取得する
    public Card[] getLeftAlignedCardList(Card[] cardList) {
        // The output has the same length as the input, with all cards moved to the front in order
        // and nulls at the end. For example, [null, A, null, B] becomes [A, B, null, null].
        int length = cardList.length;
        Card[] sortedCardList = new Card[length];
        // 配列を初期化
        for (int i = 0; i < length; i++) {
            sortedCardList[i] = null;
        }
        // 手札のカードから有効カードを抽出しカードリストを更新する
        int cnt = 0;
        for (int i = 0; i < cardList.length; i++) {
            if (cardList[i] == null) {
                continue;
            }
            sortedCardList[cnt] = cardList[i];
            cnt++;
        }
        return sortedCardList;
    }

    // ソートされた南カードを取得する
    public Card[] getSortedHandS(int sortType) {
        // Passing true returns only the cards, with no trailing empty slots.
        return getSortedHand(getHand(PLAYER_S), true, sortType);
    }

    // 手札のカードをソートしたカードリストを取得する
    public Card[] getSortedHand(Card[] hand, boolean flag, int sortType) {
        // null（無効カード）を削除したカードリストを取得する
        Card[] list = getCardListWithoutNull(hand);
        // カードのソートが5の場合はソートなし設定とする
        if (sortType != GameSettings.SORT_DISABLE) {
            // カードのソートを行う
            sortCard(list, sortType);
        }
        // 有効カードのみのリストを返す場合
        if (flag) {
            // With flag set, the result's length equals the card count, not the hand size.
            return list;
        }
        // 指定した要素数でソートしたカードリストを作成する
        int length = hand.length;
        // Otherwise the sorted cards are padded with nulls back to the hand's length, so the
        // result can stand in for a hand array.
        Card[] sortedCardList = new Card[length];
        // 配列を初期化
        for (int i = 0; i < length; i++) {
            sortedCardList[i] = null;
        }
        // 当該の有効カードをセットする
        for (int i = 0; i < list.length; i++) {
            sortedCardList[i] = list[i];
        }
        return sortedCardList;
    }

    // 手札のカードのソート
    void sortCard(Card[] hand, int sortType) {
        // This is an insertion sort on a list that holds no nulls. Each new card moves left while
        // the comparator says its left neighbour is greater. Equal cards are never swapped, so
        // their order is kept. An unknown sortType causes no swaps and leaves the order as it was.
        for (int i = 1; i < hand.length; i++) {
            // 戻りながらソートを行う
            for (int j = i; j > 0; j--) {
                boolean swap = false;
                // スート・ランク順にソートする
                if (sortType == GameSettings.ASC_SORT_SUITS_RANKS) {
                    // This orders by suit number first, then by rank strength within a suit.
                    if (compareSuitAndRank(hand[j - 1], hand[j]) > 0) {
                        swap = true;
                    }
                }
                // ランク・スート順にソートする
                else if (sortType == GameSettings.ASC_SORT_RANKS_SUITS) {
                    // This orders by rank first, then by suit.
                    if (compareRankAndSuit(hand[j - 1], hand[j]) > 0) {
                        swap = true;
                    }
                }
                // スート・ランク順にソート（降順）
                else if (sortType == GameSettings.DEC_SORT_SUITS_RANKS) {
                    // This sorts suits ascending, with ranks within each suit descending.
                    if (compareSuitAndRankDec(hand[j - 1], hand[j]) > 0) {
                        swap = true;
                    }
                }
                // ランク・スート順にソート（降順）
                else if (sortType == GameSettings.DEC_SORT_RANKS_SUITS) {
                    // This sorts ranks descending, with suits ascending within each rank.
                    if (compareRankAndSuitDec(hand[j - 1], hand[j]) > 0) {
                        swap = true;
                    }
                }
                // 交互スートソート
                else if (sortType == GameSettings.ASC_SORT_ALTERNATE_SUITS) {
                    // This uses the alternate suit order, with ranks ascending.
                    if (compareAlternateSuit(hand[j - 1], hand[j]) > 0) {
                        swap = true;
                    }
                }
                // 交互スートソート（降順）
                else if (sortType == GameSettings.DEC_SORT_ALTERNATE_SUITS) {
                    // This uses the alternate suit order, with ranks descending.
                    if (compareAlternateSuitDec(hand[j - 1], hand[j]) > 0) {
                        swap = true;
                    }
                }
                // 両手札のカードの配置換えを行う
                if (swap == true) {
                    // Adjacent cards are swapped, so the card being inserted moves one position
                    // left.
                    Card tmpCard = hand[j-1];
                    hand[j-1] = hand[j];
                    hand[j] = tmpCard;
                }
                else {
                    // Everything to the left is already sorted, so the inner loop stops at the
                    // first pair that needs no swap.
                    break;
                }
            }
        }
    }

    // ソート比較（スート、ランクユニーク）
    int compareSuitAndRank(Card card1, Card card2) {
        // スートで判断
        if (card1.getSuit() == card2.getSuit()) {
            // ランク順で判断
            if (checkRank(card1, card2) > 0) {
                // Within a suit the order follows strength, so the ten (14) sorts after the king
                // (13) and before the ace (15).
                return 1;
            }
            else if (checkRank(card1, card2) < 0) {
                return -1;
            }
            return 0;
        }
        else {
            // スート順で判断
            if (card1.getSuit() > card2.getSuit()) {
                // Different suits are ordered by their suit number; the lower number returns -1.
                return 1;
            }
        }
        return -1;
    }

    // ソート比較（ランク、スートユニーク）
    int compareRankAndSuit(Card card1, Card card2) {
        // ランクで判断
        if (card1.getRank() == card2.getRank()) {
            // スートで判断
            if (card1.getSuit() > card2.getSuit()) {
                // Equal ranks are ordered by suit number.
                return 1;
            }
            else if (card1.getSuit() < card2.getSuit()) {
                return -1;
            }
            return 0;
        }
        // ランクが異なる場合
        else {
            // ランク順で判断
            if (checkRank(card1, card2) > 0) {
                // Different ranks are ordered by strength, not by raw rank, so the ace sorts last.
                return 1;
            }
        }
        return -1;
    }

    // ソート比較（スート、ランクユニーク、降順）
    int compareSuitAndRankDec(Card card1, Card card2) {
        // スートで判断
        if (card1.getSuit() == card2.getSuit()) {
            // ランク順で判断
            if (checkRank(card1, card2) > 0) {
                // Within a suit, the order is reversed so that the strongest card comes first.
                return -1;
            }
            else if (checkRank(card1, card2) < 0) {
                return 1;
            }
            // Suits still sort in ascending order below, so only the order inside each suit is
            // reversed.
            return 0;
        }
        else {
            // スート順で判断
            if (card1.getSuit() > card2.getSuit()) {
                return 1;
            }
        }
        return -1;
    }

    // ソート比較（ランク、スートユニーク、降順）
    int compareRankAndSuitDec(Card card1, Card card2) {
        // ランクで判断
        if (card1.getRank() == card2.getRank()) {
            // スートで判断
            if (card1.getSuit() > card2.getSuit()) {
                // Equal ranks still sort by ascending suit.
                return 1;
            }
            else if (card1.getSuit() < card2.getSuit()) {
                return -1;
            }
            return 0;
        }
        // ランクが異なる場合
        else {
            // ランク順で判断
            if (checkRank(card1, card2) > 0) {
                // Different ranks sort strongest first, so aces lead.
                return -1;
            }
        }
        return 1;
    }

    // 交互スート順ソート（スート、ランクユニーク）
    int compareAlternateSuit(Card card1, Card card2) {
        // スートで判断
        if (card1.getSuit() == card2.getSuit()) {
            // ランクで判断
            if (checkRank(card1, card2) > 0) {
                // Within a suit the order follows strength, weakest first.
                return 1;
            }
            else if (checkRank(card1, card2) < 0) {

                return -1;
            }
            return 0;
        }
        else {
            // スートで判断
            int order1 = getAlternateSuitOrder(card1.suit);
            // Suits are ordered by getAlternateSuitOrder rather than by suit number.
            int order2 = getAlternateSuitOrder(card2.suit);
            if (order1 < order2) {
                return -1;
            }
            else {
                return 1;
            }
        }
    }

    // 交互スート順ソート（スート、ランクユニーク、降順）
    int compareAlternateSuitDec(Card card1, Card card2) {
        // スートで判断
        if (card1.getSuit() == card2.getSuit()) {
            // ランクで判断
            if (checkRank(card1, card2) > 0) {
                // Within a suit the strongest card comes first.
                return -1;
            }
            else if (checkRank(card1, card2) < 0) {
                return 1;
            }
            return 0;
        }
        else {
            // スートで判断
            int order1 = getAlternateSuitOrder(card1.suit);
            // The suit order is the same as in the ascending alternate sort; only ranks are
            // reversed.
            int order2 = getAlternateSuitOrder(card2.suit);
            if (order1 < order2) {
                return -1;
            }
            else {
                return 1;
            }
        }
    }

    // 交互スート順の定数を取得する
    int getAlternateSuitOrder(int suit) {
        // The resulting suit order is 1, 2, 4, 3. Any other suit value maps to -1 and sorts before
        // all of them.
        switch (suit) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 4;
            case 4:
                return 3;
            default:
                return -1;
        }
    }

    // 指定したカードのランクの強さを取得する
    //   Aが最も強く、次に10が強い
    public int getCardRankStrength(int rank) {
        // エース
        if (rank == 1) {
            // The strength order is ace 15, ten 14, king 13, queen 12, jack 11 and nine 9. Sorting
            // and trick comparisons both use it, so the ace and the ten rank above the face cards.
            return 15;
        }
        // 10
        else if (rank == 10) {
            return 14;
        }
        // それ以外はランク
        return rank;
    }

    // プレイヤーの手札サイズを取得する
    public int getMaxHandSize() {
        // This returns the constant HAND_SIZE of 6 slots per hand, not the number of cards
        // currently held.
        return HAND_SIZE;
    }

    // 指定したランクの次に強いランクを取得する
    public int getNextRank(int rank) {
        switch (rank) {
            // 9の次はJ
            case 9:
                // Following the strength order, this walks 9 → J → Q → K → 10 → A. The ace, like
                // any rank outside the deck, has no next rank and returns 0.
                return 11;
            case 10:
                return 1;
            // 11を12に変換
            case 11:
                return 12;
            case 12:
                return 13;
            case 13:
                return 10;
            default:
                // 該当なしの場合
                return 0;
        }
    }

    // 指定したプレイヤーの対戦相手を取得する
    public int getOpponent(int player) {
        // 南家の場合
        if (player == PLAYER_S) {
            // Only S and N map to each other; any other value, including NO_PLAYER, maps to
            // NO_PLAYER.
            return PLAYER_N;
        }
        // 北家の場合
        else if (player == PLAYER_N) {
            return PLAYER_S;
        }
        // 該当なしの場合
        return NO_PLAYER;
    }

    // トリックの初期化（処理なし）
    public void initTrick() {
    }

}
