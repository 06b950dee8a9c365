/*
 * Runs the game table screen for a two-player trick-taking card game: it lays out scaled
 * coordinates, turns taps and drags into moves, logs moves for replay and exchanges moves with a
 * network peer. Each move starts in a click method. That method logs the move outside replay,
 * sends it when South plays in a network game, sets an engine state, resets motionSeq to 0 and
 * starts the matching setAnimation method. When an animation ends, process dispatches by category
 * to an exitAnimation method, which commits that step to the card layout, advances motionSeq and
 * calls setAnimation again, until a last step sets the next engine state and stops the animation.
 * aiturn feeds moves from the replay log, the network reader or the AI brain into the same click
 * methods, so all three sources share one path. Drawing rebuilds the hit areas (hand slots, trick
 * slot, trump, buttons) on every frame, and taps are tested against the areas from the last frame
 * drawn.
 */
package com.game.good.sixtysix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.game.good.common.Common;
import java.io.IOException;

public class PanelView extends GeneralPanelView {
    static final String ENCRYPT_KEY = "ENCRYPT_KEY_PLACEHOLDER";

    // 相対位置計算用ビットマップ
    DrawBitmap bmpAreaPile;
    /**
     * Hit area of the face-up trump card; drawStockPile replaces it on every frame, and
     * clickEventPlay tests taps against it to toggle the trump selection or, with the stock empty,
     * to draw.
     */
    DrawBitmap bmpAreaTrump;
    /**
     * Hit area of South's trick slot; drawTrickCard replaces it on every frame, and it is the
     * target for playing a selected card by tap or dropping a dragged card.
     */
    DrawBitmap bmpAreaCardS;
    /**
     * One hit area per hand slot, indexed like the engine's hand array rather than by on-screen
     * position; drawHand overwrites the entries for non-null cards on every frame, and click
     * handlers skip null hand slots so stale entries are never tested.
     */
    DrawBitmap[] bmpAreaHandS;
    /**
     * Hit area of the single or left button; drawLayoutButton reassigns it to the front bitmap of
     * whichever button it just drew, so what a tap on it means (cut, exchange, close, marriage)
     * depends on the current state.
     */
    DrawBitmap bmpAreaBtn1;
    /**
     * Hit area of the right-hand button, set only when two buttons are drawn side by side
     * (exchange and close, or marriage and cancel).
     */
    DrawBitmap bmpAreaBtn2;
    /**
     * Tap area of the score button; drawScore repositions it on every frame, and a tap on it opens
     * the score dialog in play and in replay.
     */
    DrawBitmap bmpAreaScore;

    // Zカードコピー
    DrawBitmap bmpCard2;
    /**
     * Overlay drawn on top of a face-up card when drawCardWithoutRatio is told the card is
     * selected.
     */
    DrawBitmap bmpCard3;
    DrawBitmap bmpCard7;
    // Zボタンコピー
    DrawBitmap bmpBtn1;
    DrawBitmap bmpBtnCut;
    DrawBitmap bmpBtnExchange;
    DrawBitmap bmpBtnMarriage;
    DrawBitmap bmpBtnClose;
    DrawBitmap bmpBtnCancel;
    /**
     * Base of the trick-winner arrow; drawArrow draws it and then bmpBtnArrowS or bmpBtnArrowN on
     * top at the same spot.
     */
    DrawBitmap bmpBtnArrow;
    DrawBitmap bmpBtnArrowS;
    DrawBitmap bmpBtnArrowN;
    /**
     * Frame for the trump suit badge; drawTrumpSuit draws it and then overlays one of the four
     * suit bitmaps that follow.
     */
    DrawBitmap bmpBtnSquare;
    DrawBitmap bmpBtnSquareSpade;
    DrawBitmap bmpBtnSquareHeart;
    DrawBitmap bmpBtnSquareDiamond;
    DrawBitmap bmpBtnSquareClub;
    DrawBitmap bmpBtnReplay;
    // Zメッセージコピー
    DrawBitmap bmpMsg11;
    /**
     * Message bubble backgrounds: the 1x set is used for South and the 2x set for North in
     * portrait, and the 3x set for either player in landscape; the last digit picks the small,
     * medium or large width (see drawMessage).
     */
    DrawBitmap bmpMsg12;
    DrawBitmap bmpMsg13;
    DrawBitmap bmpMsg21;
    DrawBitmap bmpMsg22;
    DrawBitmap bmpMsg23;
    DrawBitmap bmpMsg31;
    DrawBitmap bmpMsg32;
    DrawBitmap bmpMsg33;
    /**
     * The only two message bitmaps that getDrawBitmapMsgValue can encode, so these are the only
     * messages that survive a resolution change.
     */
    DrawBitmap bmpMsgMarriage;
    DrawBitmap bmpMsgTrumpNine;
    // Zスコアコピー
    DrawBitmap bmpScore;
    /**
     * One digit bitmap per value 0 to 9, indexed directly by the digits that Common.getNumberArray
     * returns for scores and the card counter.
     */
    DrawBitmap[] bmpScoreNum = new DrawBitmap[10];
    DrawBitmap bmpScoreDealer;
    DrawBitmap bmpScoreBoard;
    DrawBitmap bmpScoreDirectionS;
    DrawBitmap bmpScoreDirectionN;
    // アイコン
    DrawBitmap bmpIconDisconnect;
    /**
     * Status icons centred at the top by drawNetOnlineState: warning and disconnect show the
     * connection state, rematch and rematch-cancel show the rematch state.
     */
    DrawBitmap bmpIconWarning;
    DrawBitmap bmpIconRematch;
    DrawBitmap bmpIconRematchCancel;
    final static int MAX_DRAW_PILE = 6;
    /**
     * Message currently shown for South, or null for none; drawn as a row of bitmaps centred
     * inside the bubble chosen by drawMsgWidthS.
     */
    DrawBitmap[] bmpDrawMsgS;
    DrawBitmap[] bmpDrawMsgN;
    /**
     * Int forms of the message arrays and widths saved by resizeBitmapPre, because the DrawBitmap
     * objects and the scaled widths are replaced when the resolution changes.
     */
    int[] backupDrawMsgS;
    int[] backupDrawMsgN;
    /**
     * Bubble width in scaled pixels; it must equal one of posMsgWidthSmall, Medium or Large for
     * getValueFromWidth to encode it, and drawMessage treats any other value as large.
     */
    int drawMsgWidthS;
    int drawMsgWidthN;
    int backupDrawMsgWidthS;
    int backupDrawMsgWidthN;
    /**
     * Animation categories passed to anmManager.init; process maps each one back to its
     * exitAnimation method, so a new category also needs a case there.
     */
    public final static int AC_CLOSE = 8;
    public final static int AC_CUT = 1;
    public final static int AC_DEAL = 2;
    public final static int AC_MSG_WAIT = 3;
    public final static int AC_TRICK = 4;
    public final static int AC_TRICK_CHECK = 5;
    public final static int AC_DRAW = 6;
    public final static int AC_EXCHANGE = 7;
    public final static int AC_MARRIAGE = 9;

    /**
     * Player selectors for drawMessage; drawMessage compares its player argument against these,
     * not against the engine's player constants.
     */
    static int DRAW_MSG_PLAYER_S = 1;
    static int DRAW_MSG_PLAYER_N = 2;

    // 座標
    int posCutSX;
    /**
     * Layout coordinates in base units, filled by initComponentPos for the current orientation and
     * then scaled; names ending in S are South positions near the bottom and names ending in N are
     * North positions near the top.
     */
    int posCutSY;
    int posCutNX;
    int posCutNY;
    int posHandSY;
    int posHandNY;
    int posPileX;
    int posPileY;
    int posTrumpX;
    int posTrumpY;
    /**
     * Intermediate spot where the trump card stops to flip, both while it is turned up during the
     * deal and while it is turned down on a close.
     */
    int posTrumpMoveX;
    int posTrumpMoveY;
    int posCardSX;
    int posCardSY;
    int posCardNX;
    int posCardNY;
    int posWasteSX;
    int posWasteSY;
    int posWasteNX;
    int posWasteNY;
    int posMarriageSX;
    int posMarriageSY;
    int posMarriageNX;
    int posMarriageNY;
    int posBtn1X;
    int posBtn1Y;
    int posBtn21X;
    int posBtn21Y;
    int posBtn22X;
    int posBtn22Y;
    int posMsgYS;
    int posMsgYN;
    int posMsgXSmall;
    int posMsgXMedium;
    int posMsgXLarge;
    /**
     * Three bubble widths; drawMessage picks the bubble background and left edge by comparing a
     * stored width with exactly these values.
     */
    int posMsgWidthSmall;
    int posMsgWidthMedium;
    int posMsgWidthLarge;
    int posScoreBoardX;
    int posScoreBoardY;
    int posScoreDirectionX;
    /**
     * Right edge of the score digits relative to the board; drawInformationScore writes the digits
     * leftward from here.
     */
    int posScoreNumX;
    int posScoreNumYS;
    int posScoreNumYN;
    /**
     * Card-counter position; posCountCard1X is used for a one-digit count and posCountCard2X for
     * two digits, which starts further left to make room for the extra digit.
     */
    int posCountCardY;
    int posCountCard1X;
    int posCountCard2X;
    int posTrumpSuitX;
    int posTrumpSuitY;
    int posBtnArrowSX;
    int posBtnArrowSY;
    int posBtnArrowNX;
    int posBtnArrowNY;
    int posScoreX;
    int posScoreY;

    // ドラッグ中のカード
    Card dragCard;
    /**
     * Hand slot of dragCard while a card is held in tap-and-drag mode.
     */
    int dragCardIndex;
    /**
     * Top-left of the held card in screen pixels; touchEventMove recomputes it from the finger
     * position and the grab offset.
     */
    int dragMoveDiffX;
    int dragMoveDiffY;
    /**
     * Offset from the held card's top-left corner to where the finger first touched it, kept so
     * the card does not jump under the finger.
     */
    int dragDiffX;
    int dragDiffY;
    /**
     * List row chosen in the opponents dialog, or OPPONENT_INDEX_NONE while the user has not
     * touched the list.
     */
    int opponentsIndex;

    /**
     * List row that was checked when the opponents dialog opened, used to tell an unchanged choice
     * from a new one.
     */
    int opponentsIndexCurrent;

    /**
     * Row positions in the opponents dialog list; clickOpponents fills its item array in this same
     * order, so these values must match those array indexes.
     */
    public final static int  OPPONENT_INDEX_NONE = -1;
    public final static int  OPPONENT_INDEX_AI_LEVEL_1 = 0;
    public final static int  OPPONENT_INDEX_AI_LEVEL_2 = 1;
    public final static int  OPPONENT_INDEX_AI_LEVEL_3 = 2;
    public final static int  OPPONENT_INDEX_AI_LEVEL_4 = 3;
    public final static int  OPPONENT_INDEX_AI_LEVEL_5 = 4;
    public final static int  OPPONENT_INDEX_AI_LEVEL_X = 5;
    public final static int  OPPONENT_INDEX_BLUETOOTH = 6;
    public final static int  OPPONENT_INDEX_TCPIP = 7;
    public final static int  OPPONENT_INDEX_ONLINE_PRIVATE = 8;
    public final static int  OPPONENT_INDEX_ONLINE_PUBLIC = 9;

    // NetGame
    int netInitStage;
    /**
     * Names shown for each side in a network game, set by netSetName during the handshake;
     * netInitStage above is the step counter of netServer or netClient and initNet resets it to 0.
     */
    String netPlayerNameN;
    String netPlayerNameS;
    /**
     * Player who dealt first in the current network game: PLAYER_S on the server side, PLAYER_N on
     * the client side and NO_PLAYER before the handshake finishes.
     */
    int netFirstDealer;
    /**
     * Decrypted resume string received by the client, or null when the server answered none.
     */
    String netResumingData;
    /**
     * Set by netReadTrick when the peer's card came as a marriage or a cancel; netReadMarriage
     * then replays that choice without reading the network again.
     */
    boolean netMarriage;
    /**
     * Online connection status: 2 draws the warning icon, 3 the disconnect icon, and 0 or 1 draw
     * nothing.
     */
    int netOnlineState;
    boolean netOnlineRematch;
    /**
     * Online rematch status: 4 draws nothing, 5 the rematch icon and 6 the rematch-cancel icon;
     * checkGameStateNone also holds back the cut button during a rematch until this is 5.
     */
    int netOnlineStateRematch;
    /**
     * True only on the side that ran netWriteSettings, so isSaved lets only that side of a network
     * game save it.
     */
    boolean netSaveFlg = false;

    // アニメーション制御用
    Card motionCard;
    /**
     * Hand slot of motionCard, the card being animated; the click methods set both before
     * resetting motionSeq.
     */
    int motionCardIndex;
    /**
     * Step counter within the current animation category; each exitAnimation method commits a
     * step, advances this and calls its setAnimation method for the next step.
     */
    int motionSeq;
    /**
     * Engine state saved by clickExchange, clickClose and clickMarriage before they set a
     * temporary animation state; the exchange exits and exitAnimationMessageWait restore it.
     */
    int motionNextState;
    /**
     * Read by exitAnimationMessageWait to decide whether the turn passes once the wait ends.
     */
    boolean motionChangeTurn;
    /**
     * While true, drawArrow points at the winner held in motionTrickWinner; set when a trick
     * completes and cleared when the trick check starts.
     */
    boolean motionTrickArrowFlg;
    int motionTrickWinner;
    /**
     * Hand card highlighted by a first tap in the modes that select before playing; null when
     * nothing is selected.
     */
    Card selectedCard;
    int selectedCardIndex;
    /**
     * Toggled by tapping the trump card; while true, drawButtonTrump draws the exchange and close
     * buttons and checkTrumpButton tests taps on them.
     */
    boolean selectedTrump;

    // Replay用データ
    ReplayData replayData;
    /**
     * Set when the user jumps to a checkpoint, so the next nextCheckpoint call does not move the
     * replay index a second time.
     */
    boolean replayNextCancelFlg;

    // ダイアログ
    AlertDialog dialogScore;
    /**
     * True from the moment setDealEnd queues the deal-end dialog until that dialog is closed, so
     * showScoreDialog cannot open a second dialog over it.
     */
    boolean isShowingDialog;

    // 成績データ
    GameStatsData statsData = new GameStatsData();

    /**
     * Starts with the online and rematch status cleared so nothing stale is drawn on the first
     * frame.
     */
    public PanelView(Main main) {
        super(main);

        // ネット対戦状態の初期化
        initNetOnlineState();

        // 言語設定
        initLanguage();
    }

    // 座標初期化
    void initComponentPos() {
        // ORIENTATION_PORTRAIT uses the portrait table. Both tables hold base coordinates that are
        // scaled below unless getSize() is SIZE_100.
        if (main.getOrientation() == BasicCanvas.ORIENTATION_PORTRAIT) {
            // 縦向きモードの座標
            posCutSX = 518;     posCutSY = 837;
            posCutNX = 518;     posCutNY = 548;
            posHandSY = 1380;   posHandNY = 5;
            posPileX = 8;       posPileY = 692;
            posTrumpX = 8;      posTrumpY = 576;
            posTrumpMoveX = 8;  posTrumpMoveY = 409;
            posCardSX = 518;    posCardSY = 837;
            posCardNX = 518;    posCardNY = 548;
            posWasteSX = 1029;  posWasteSY = 837;
            posWasteNX = 1029;  posWasteNY = 548;
            posMarriageSX = 727;  posMarriageSY = 837;
            posMarriageNX = 727;  posMarriageNY = 548;


            posBtn1X = 373;     posBtn1Y = 743;
            posBtn21X = 129;    posBtn21Y = 743;
            posBtn22X = 617;    posBtn22Y = 743;
            // Message rows: the S row sits above South's hand and the N row below North's hand;
            // the landscape N row is a negative base value.
            posMsgYS = 1073;    posMsgYN = 246;
            posMsgXSmall = 395;  posMsgXMedium = 319;  posMsgXLarge = 209;
            posMsgWidthSmall = 410;  posMsgWidthMedium = 562;  posMsgWidthLarge = 774;
            posScoreBoardX = 0;  posScoreBoardY = 0;
            posScoreDirectionX = 34;  posScoreNumX = 199;  posScoreNumYS = 117;  posScoreNumYN = 37;
            posCountCardY = 936;  posCountCard1X = 67;  posCountCard2X = 43;
            posTrumpSuitX = 283;  posTrumpSuitY = 52;

            posBtnArrowSX = 529;  posBtnArrowSY = 1101;
            posBtnArrowNX = 529;  posBtnArrowNY = 381;
            posScoreX = 1079;   posScoreY = 1481;
        }
        else {
            // 横向きモードの座標
            posCutSX = 298;     posCutSY = 476;
            posCutNX = 298;     posCutNY = 187;
            posHandSY = 658;    posHandNY = 5;
            posPileX = 8;       posPileY = 331;
            posTrumpX = 8;      posTrumpY = 259;
            posTrumpMoveX = 8;  posTrumpMoveY = 48;
            // In landscape the two trick slots sit side by side in the middle row rather than one
            // above the other, and the waste piles move to the left edge beside each hand.
            posCardSX = 1003;   posCardSY = 331;
            posCardNX = 756;    posCardNY = 331;
            posWasteSX = 8;     posWasteSY = 658;
            posWasteNX = 8;     posWasteNY = 5;
            // In landscape each side's marriage spot is the same point as the other side's trick
            // slot.
            posMarriageSX = 756;  posMarriageSY = 331;
            posMarriageNX = 1003;  posMarriageNY = 331;

            posBtn1X = 733;     posBtn1Y = 380;
            posBtn21X = 489;    posBtn21Y = 380;
            posBtn22X = 977;    posBtn22Y = 380;
            posMsgYS = 627;     posMsgYN = -27;
            posMsgXSmall = 755;  posMsgXMedium = 679;  posMsgXLarge = 573;
            posMsgWidthSmall = 410;  posMsgWidthMedium = 562;  posMsgWidthLarge = 774;
            posScoreBoardX = 0;  posScoreBoardY = 0;
            posScoreDirectionX = 34;  posScoreNumX = 199;  posScoreNumYS = 117;  posScoreNumYN = 37;
            posCountCardY = 575;  posCountCard1X = 67;  posCountCard2X = 43;
            posTrumpSuitX = 283;  posTrumpSuitY = 52;

            posBtnArrowSX = 890;  posBtnArrowSY = 595;
            posBtnArrowNX = 890;  posBtnArrowNY = 164;
            posScoreX = 1797;   posScoreY = 759;
        }
        // At SIZE_100 the base values are used unchanged. Any new pos field must be set in both
        // orientation tables and scaled here, or it will stay at base size on other screens.
        if (main.getSize() != BasicCanvas.SIZE_100) {
            posCutSX = mulRateToPos(posCutSX);     posCutSY = mulRateToPos(posCutSY);
            posCutNX = mulRateToPos(posCutNX);     posCutNY = mulRateToPos(posCutNY);
            posHandSY = mulRateToPos(posHandSY);    posHandNY = mulRateToPos(posHandNY);
            posPileX = mulRateToPos(posPileX);      posPileY = mulRateToPos(posPileY);
            posTrumpX = mulRateToPos(posTrumpX);      posTrumpY = mulRateToPos(posTrumpY);
            posTrumpMoveX = mulRateToPos(posTrumpMoveX);  posTrumpMoveY = mulRateToPos(posTrumpMoveY);
            posCardSX = mulRateToPos(posCardSX);    posCardSY = mulRateToPos(posCardSY);
            posCardNX = mulRateToPos(posCardNX);    posCardNY = mulRateToPos(posCardNY);
            posWasteSX = mulRateToPos(posWasteSX);  posWasteSY = mulRateToPos(posWasteSY);
            posWasteNX = mulRateToPos(posWasteNX);  posWasteNY = mulRateToPos(posWasteNY);
            posMarriageSX = mulRateToPos(posMarriageSX);
            posMarriageSY = mulRateToPos(posMarriageSY);
            posMarriageNX = mulRateToPos(posMarriageNX);
            posMarriageNY = mulRateToPos(posMarriageNY);

            posBtn1X = mulRateToPos(posBtn1X);      posBtn1Y = mulRateToPos(posBtn1Y);
            posBtn21X = mulRateToPos(posBtn21X);    posBtn21Y = mulRateToPos(posBtn21Y);
            posBtn22X = mulRateToPos(posBtn22X);    posBtn22Y = mulRateToPos(posBtn22Y);
            posMsgYS = mulRateToPos(posMsgYS);      posMsgYN = mulRateToPos(posMsgYN);
            posMsgXSmall = mulRateToPos(posMsgXSmall);  posMsgXMedium = mulRateToPos(posMsgXMedium);
            posMsgXLarge = mulRateToPos(posMsgXLarge);
            posMsgWidthSmall = mulRateToPos(posMsgWidthSmall);
            posMsgWidthMedium = mulRateToPos(posMsgWidthMedium);
            posMsgWidthLarge = mulRateToPos(posMsgWidthLarge);
            posScoreBoardX = mulRateToPos(posScoreBoardX);
            posScoreBoardY = mulRateToPos(posScoreBoardY);
            posScoreDirectionX = mulRateToPos(posScoreDirectionX);
            posScoreNumX = mulRateToPos(posScoreNumX);
            posScoreNumYS = mulRateToPos(posScoreNumYS);
            posScoreNumYN = mulRateToPos(posScoreNumYN);
            posCountCardY = mulRateToPos(posCountCardY);
            posCountCard1X = mulRateToPos(posCountCard1X);
            posCountCard2X = mulRateToPos(posCountCard2X);
            posTrumpSuitX = mulRateToPos(posTrumpSuitX);
            posTrumpSuitY = mulRateToPos(posTrumpSuitY);

            posBtnArrowSX = mulRateToPos(posBtnArrowSX);  posBtnArrowSY = mulRateToPos(posBtnArrowSY);
            posBtnArrowNX = mulRateToPos(posBtnArrowNX);  posBtnArrowNY = mulRateToPos(posBtnArrowNY);
            posScoreX = mulRateToPos(posScoreX);   posScoreY = mulRateToPos(posScoreY);
        }
    }

    // 画面倍率を掛けて四捨五入する
    int mulRateToPos(int pos) {
        // Adds 0.5 before truncating, which rounds to the nearest integer for non-negative values:
        // at rate 0.75, 837 becomes 627.75 + 0.5 = 628.25, so 628. For a negative base such as -27
        // the same rule gives -19 (from -19.75) rather than -20.
        return (int)(pos * main.getRate() + 0.5f);
    }

    // 初期化(コンポーネント)
    @Override
    void initComponent() {

        initComponentPos();

        // Each DrawBitmap wraps one of the manager's bitmaps and carries its own position, so this
        // view can place copies without moving the manager's objects.
        BitmapManager bmpManager = main.bmpManager;
        // カードコピー
        bmpCard2 = new DrawBitmap(main, bmpManager.bmpCard2);
        bmpCard3 = new DrawBitmap(main, bmpManager.bmpCard3);
        bmpCard7 = new DrawBitmap(main, bmpManager.bmpCard7);
        // ボタンコピー
        bmpBtn1 = new DrawBitmap(main, bmpManager.bmpBtn1);
        bmpBtnCut = new DrawBitmap(main, bmpManager.bmpBtnCut);
        bmpBtnExchange = new DrawBitmap(main, bmpManager.bmpBtnExchange);
        bmpBtnMarriage = new DrawBitmap(main, bmpManager.bmpBtnMarriage);
        bmpBtnClose = new DrawBitmap(main, bmpManager.bmpBtnClose);
        bmpBtnCancel = new DrawBitmap(main, bmpManager.bmpBtnCancel);
        bmpBtnArrow = new DrawBitmap(main, bmpManager.bmpBtnArrow);
        bmpBtnArrowS = new DrawBitmap(main, bmpManager.bmpBtnArrowS);
        bmpBtnArrowN = new DrawBitmap(main, bmpManager.bmpBtnArrowN);
        bmpBtnSquare = new DrawBitmap(main, bmpManager.bmpBtnSquare);
        bmpBtnSquareSpade = new DrawBitmap(main, bmpManager.bmpBtnSquareSpade);
        bmpBtnSquareHeart = new DrawBitmap(main, bmpManager.bmpBtnSquareHeart);
        bmpBtnSquareDiamond = new DrawBitmap(main, bmpManager.bmpBtnSquareDiamond);
        bmpBtnSquareClub = new DrawBitmap(main, bmpManager.bmpBtnSquareClub);
        bmpBtnReplay = new DrawBitmap(main, bmpManager.bmpBtnReplay);
        // メッセージコピー
        bmpMsg11 = new DrawBitmap(main, bmpManager.bmpMsg11);
        bmpMsg12 = new DrawBitmap(main, bmpManager.bmpMsg12);
        bmpMsg13 = new DrawBitmap(main, bmpManager.bmpMsg13);
        bmpMsg21 = new DrawBitmap(main, bmpManager.bmpMsg21);
        bmpMsg22 = new DrawBitmap(main, bmpManager.bmpMsg22);
        bmpMsg23 = new DrawBitmap(main, bmpManager.bmpMsg23);
        bmpMsg31 = new DrawBitmap(main, bmpManager.bmpMsg31);
        bmpMsg32 = new DrawBitmap(main, bmpManager.bmpMsg32);
        bmpMsg33 = new DrawBitmap(main, bmpManager.bmpMsg33);
        bmpMsgMarriage = new DrawBitmap(main, bmpManager.bmpMsgMarriage);
        bmpMsgTrumpNine = new DrawBitmap(main, bmpManager.bmpMsgTrumpNine);
        // スコアコピー
        bmpScore = new DrawBitmap(main, bmpManager.bmpScore);
        // The loop is bounded by the manager's array, so that array must not hold more than the
        // ten slots allocated here.
        for (int i=0; i < bmpManager.bmpScoreNum.length; i++) {
            bmpScoreNum[i] = new DrawBitmap(main, bmpManager.bmpScoreNum[i]);
        }
        bmpScoreDealer = new DrawBitmap(main, bmpManager.bmpScoreDealer);
        bmpScoreBoard = new DrawBitmap(main, bmpManager.bmpScoreBoard);
        bmpScoreDirectionS = new DrawBitmap(main, bmpManager.bmpScoreDirectionS);
        bmpScoreDirectionN = new DrawBitmap(main, bmpManager.bmpScoreDirectionN);
        // アイコン
        bmpIconDisconnect = new DrawBitmap(main, bmpManager.bmpIconDisconnect);
        bmpIconWarning = new DrawBitmap(main, bmpManager.bmpIconWarning);
        bmpIconRematch = new DrawBitmap(main, bmpManager.bmpIconRematch);
        bmpIconRematchCancel = new DrawBitmap(main, bmpManager.bmpIconRematchCancel);

        // 領域を求めるためのビットマップ
        bmpAreaPile = new DrawBitmap(main, bmpManager.bmpCard1);
        // Hit areas for the time before the first frame; each draw replaces these with areas
        // placed at the current layout, sized like a card, a button or the score image.
        bmpAreaTrump = new DrawBitmap(main, bmpManager.bmpCard1);
        bmpAreaCardS = new DrawBitmap(main, bmpManager.bmpCard1);
        // Six slots, so South's hand array must not be longer than six or drawHand would index
        // past the end.
        bmpAreaHandS = new DrawBitmap[6];
        for (int i=0; i < bmpAreaHandS.length; i++) {
            bmpAreaHandS[i] = new DrawBitmap(main, bmpManager.bmpCard1);
        }
        bmpAreaBtn1 = new DrawBitmap(main, bmpManager.bmpBtn1);
        bmpAreaBtn2 = new DrawBitmap(main, bmpManager.bmpBtn1);
        bmpAreaScore = new DrawBitmap(main, bmpManager.bmpScore);
    }

    // スコア画像を変更する
    public void changeBitmapScore() {
        // Recycles and reloads the manager's score image, then points the existing bmpScore at the
        // new bitmap so the rest of the view keeps working with the same object.
        BitmapManager bmpManager = main.bmpManager;
        bmpManager.recycleScore();
        bmpManager.loadScore();
        bmpScore.setBitmap(bmpManager.bmpScore);
    }

    // 解像度変更直前処理
    public void resizeBitmapPre() {

        // Turns the current messages into small int codes and the widths into size codes 1 to 3,
        // because both refer to objects and scaled values the resize replaces; resizeBitmapPost
        // turns them back against whatever is current then.
        backupDrawMsgS = encDrawBitmapMsg(bmpDrawMsgS);
        backupDrawMsgN = encDrawBitmapMsg(bmpDrawMsgN);
        backupDrawMsgWidthS = getValueFromWidth(drawMsgWidthS);
        backupDrawMsgWidthN = getValueFromWidth(drawMsgWidthN);
    }

    // 解像度変更後処理
    public void resizeBitmapPost() {

        // Rebuilds the messages and widths from the codes; a null code array gives a null message,
        // meaning no message for that side.
        bmpDrawMsgS = decDrawBitmapMsg(backupDrawMsgS);
        bmpDrawMsgN = decDrawBitmapMsg(backupDrawMsgN);
        drawMsgWidthS = getWidthFromValue(backupDrawMsgWidthS);
        drawMsgWidthN = getWidthFromValue(backupDrawMsgWidthN);
    }

    // DrawBitmap配列の参照データを変換する
    public int[] encDrawBitmapMsg(DrawBitmap[] msg) {
        // A null array stays null; otherwise each entry becomes 1 for bmpMsgMarriage, 2 for
        // bmpMsgTrumpNine and 0 for anything else, including a null entry.
        if (msg == null) {
            return null;
        }
        int size = msg.length;
        int[] value = new int[size];
        for (int i=0; i < size; i++) {
            value[i] = getDrawBitmapMsgValue(msg[i]);
        }
        return value;
    }

    // intデータからDrawBitmap配列を解決する
    public DrawBitmap[] decDrawBitmapMsg(int[] value) {
        // Inverse of encDrawBitmapMsg using the bitmap fields as they are now; code 0 or any
        // unknown value becomes a null entry, which drawMessage skips.
        if (value == null) {
            return null;
        }
        int size = value.length;
        DrawBitmap[] msg = new DrawBitmap[size];
        for (int i=0; i < size; i++) {
            msg[i] = getDrawBitmapMsgBmp(value[i]);
        }
        return msg;
    }

    // DrawBitmapからint値を取得する
    int getDrawBitmapMsgValue(DrawBitmap bmp) {
        // Compares by identity, so only the exact DrawBitmap instances held in bmpMsgMarriage and
        // bmpMsgTrumpNine are recognised.
        if (bmp == null) {
            return 0;
        }
        if (bmp == bmpMsgMarriage) {
            return 1;
        }
        else if (bmp == bmpMsgTrumpNine) {
            return 2;
        }
        return 0;
    }

    // int値からDrawBitmapを取得する
    DrawBitmap getDrawBitmapMsgBmp(int value) {
        if (value == 0) {
            return null;
        }
        else if (value == 1) {
            return bmpMsgMarriage;
        }
        else if (value == 2) {
            return bmpMsgTrumpNine;
        }
        return null;
    }





	/**
	 * Encodes a bubble width as 1, 2 or 3 by exact match with the small, medium and large widths,
	 * and anything else as 0. With the base widths 410, 562 and 774 at scale 1, a stored 562
	 * becomes 2.
	 */
	int getValueFromWidth(int pos_width) {
		if (pos_width == posMsgWidthSmall) {
			return 1;
		} else if (pos_width == posMsgWidthMedium) {
			return 2;
		} else if (pos_width == posMsgWidthLarge) {
			return 3;
		} else {
			return 0;
		}
	}

	/**
	 * Decodes 1 to 3 to the current scaled widths, so a message saved as medium comes back at the
	 * new medium width; 0 or an unknown code gives width 0, which drawMessage then treats as
	 * large.
	 */
	int getWidthFromValue(int size) {
		if (size == 1) {
			return posMsgWidthSmall;
		} else if (size == 2) {
			return posMsgWidthMedium;
		} else if (size == 3) {
			return posMsgWidthLarge;
		} else {
			return 0;
		}
	}

	/**
	 * Wait lengths read from the settings and passed to setMotionWait for the cut result, the
	 * message bubbles and the trick display.
	 */
	int getAnimationSpeedCut() {
		return main.settings.getAnimationCut();
	}

	int getAnimationSpeedMessage() {
		return main.settings.getAnimationMessage();
	}

	int getAnimationSpeedTrick() {
		return main.settings.getAnimationTrick();
	}

	int getSoundDealLoopCount() {
		return getSoundDealLoopCount(6);
	}

	/**
	 * Scales a loop count by the animation rate taken as a percentage and truncates it: with count
	 * 6 and rate 50 the result is 6 * 0.5 = 3, and with rate 40 it is 2 (from 2.4).
	 */
	int getSoundDealLoopCount(int count) {
		return (int) ((float) count * ((float) getAnimationRate() / 100f));
	}

	@Override
	void initNewgame(boolean online) {
		// The log is reset only in normal play; in replay the loaded log must stay intact because
		// the replay reads moves from it.
		if (!main.context.isReplayMode()) {
			main.log.initData(main.settings);
		}

		// online is true when a new game starts on a connection that is kept (setGameEnd on a
		// direct connection, setOnlineRematch), so only running animations are cleared.
		if (online) {
			initAnimation();
		}

		dismissDialog();
		initFlg();

		main.engine.newgame();
		// Playing stays false until closeBanner or setPlaying sees the game actually start, which
		// is when the banner is hidden.
		main.engine.setPlaying(false);
		setTitleBar();

		// A new game that is not on a kept connection closes any network dialog and connection,
		// then resets the handshake and the online status.
		if (!online) {
			if (netFlg) {
				if (main.net != null) {
					main.net.closeDialog();
					main.net.releaseConnection();
				}
				setNetFlg(false);
			}
			initNet();

			initNetOnlineState();
		}

		// Normal play records the starting dealer in the new log, using netFirstDealer on a kept
		// connection; replay instead takes the logged dealer and rewinds the log to its start.
		if (!main.context.isReplayMode()) {
			if (!online) {
				main.log.data.setDealer(main.engine.getDealer());
			} else {
				main.log.data.setDealer(netFirstDealer);
			}
			main.context.setShowBanner(true);
		} else {
			// Replay starts with an empty checkpoint list that initCut and initDeal fill as the
			// game is replayed.
			replayData = new ReplayData(main);
			replayNextCancelFlg = false;
			replayStopFlg = false;
			replayWaitFlg = false;
			main.engine.setDealer(main.log.data.getDealer());
			main.log.resetDataIndex();
			main.context.setShowBanner(false);
		}
	}

	/**
	 * Clears per-deal view state: the selection, the message bubbles, the dialog flag and the
	 * trick arrow.
	 */
	void initFlg() {
		initSelectedCard();
		initDrawMessage();

		isShowingDialog = false;
		motionTrickArrowFlg = false;
	}

	@Override
	void initNewgameEnd() {
		// Loads an interstitial only when a game was already in progress.
		if (main.engine.getPlaying()) {
			main.context.loadInterstitial();
		}
	}

	@Override
	void doNewgame() {
		// Shows the interstitial only in normal play and only when a game was in progress.
		if (!main.context.isReplayMode()) {
			if (main.engine.getPlaying()) {
				main.context.showInterstitial();
			}
		}
	}

	@Override
	void initBrain() {
		// Replay never asks the AI for moves, so the level is not applied there.
		if (main.context.isReplayMode()) {
			return;
		}

		int level = main.settings.getAILevel();

		main.brain.initLevel(level);
	}

	@Override
	boolean isSaved() {
		// Saving must be enabled; then AI games are always saved, and network games only on the
		// side where netSaveFlg is set.
		if (!main.settings.getSave()) {
			return false;
		}

		if (main.settings.getOpponent() == GameSettings.OPPONENT_AI) {
			return true;
		}

		if (netSaveFlg) {
			return true;
		}

		return false;
	}

	void dismissDialog() {
		// Holds the engine lock while dismissing; clearing dialogScore also makes the dialog's own
		// close handler return at once if it fires afterwards.
		synchronized (main.engine) {
			if (dialogScore != null) {
				dialogScore.dismiss();
				dialogScore = null;
			}
		}
	}

	// Finishes the animation category that has just ended
	@Override
	void process() {
		// Only the category is needed here, because each exit method reads motionSeq to learn
		// which step just ended; a category without a case is not finished by this view.
		switch (anmManager.getCategory()) {
		case AC_CUT:
			exitAnimationCut();
			break;
		case AC_DEAL:
			exitAnimationDeal();
			break;
		case AC_MSG_WAIT:
			exitAnimationMessageWait();
			break;
		case AC_TRICK:
			exitAnimationTrick();
			break;
		case AC_TRICK_CHECK:
			exitAnimationTrickCheck();
			break;
		case AC_DRAW:
			exitAnimationDraw();
			break;
		case AC_EXCHANGE:
			exitAnimationExchange();
			break;
		case AC_CLOSE:
			exitAnimationClose();
			break;
		case AC_MARRIAGE:
			exitAnimationMarriage();
			break;
		}
	}

	@Override
	void aiturn() {
		// Called first so the first move of a game hides the banner, whether the move comes from
		// the log, the network or the AI.
		closeBanner();

		// Moves come from one of three sources in this order of priority: the replay log, the
		// network peer, then the local AI brain.
		if (main.context.isReplayMode()) {
			aiturnLog();
			return;
		}

		if (checkNet() == true) {
			doNetRead();
			return;
		}

		// In a trick the AI prefers exchanging the trump, then closing, and only then plays a
		// card; the card's slot is looked up by key because the brain returns a card, not a slot.
		if (main.engine.getState() == GameEngine.STATE_TRICK) {
			if (main.brain.checkExchange()) {
				clickExchange();
			} else if (main.brain.checkClose()) {
				clickClose();
			} else {
				Card card;
				card = main.brain.checkTrickCard();
				clickTrickCard(card, main.engine.getHandIndexByKey(card.getKey()));
			}
		} else if (main.engine.getState() == GameEngine.STATE_DRAW1 || main.engine.getState() == GameEngine.STATE_DRAW2) {
			// With auto-draw on, the AI draws at once without considering an exchange or a close.
			if (main.settings.getAutoDraw()) {
				clickDraw();
			} else if (main.brain.checkExchange()) {
				clickExchange();
			} else if (main.brain.checkClose()) {
				clickClose();
			} else {
				clickDraw();
			}
		} else if (main.engine.getState() == GameEngine.STATE_MARRIAGE) {
			if (main.brain.checkMarriage()) {
				clickMarriage();
			} else {
				clickMarriageCancel();
			}
		} else if (main.engine.getState() == GameEngine.STATE_LAST_TRICK) {
			Card card;
			card = main.brain.checkLastTrickCard();
			clickLastTrick(card, main.engine.getHandIndexByKey(card.getKey()));
		}
	}

	@Override
	void myturn() {
		closeBanner();

		// Outside replay nothing happens here on South's turn; South's input arrives through
		// clickEvent.
		if (main.context.isReplayMode()) {
			myturnLog();
			return;
		}
	}

	// Replays the next logged action for the current engine state
	void aiturnLog() {
		// A set replayStopFlg pauses the replay by making this call do nothing.
		if (replayStopFlg) {
			return;
		}

		if (main.engine.getState() == GameEngine.STATE_TRICK
				|| main.engine.getState() == GameEngine.STATE_DRAW1
				|| main.engine.getState() == GameEngine.STATE_DRAW2) {

			// In trick and draw states the log holds either a String action (exchange, close or
			// draw) or an Integer card key, so the next value is peeked before it is popped.
			if (main.log.getLogValue() instanceof String) {
				String string = (String) main.log.popLogValue();
				if (string.equals(GameLogData.VALUE_EXCHANGE)) {
					clickExchange();
				} else if (string.equals(GameLogData.VALUE_CLOSE)) {
					clickClose();
				} else if (string.equals(GameLogData.VALUE_DRAW)) {
					clickDraw();
				}
			} else {
				// Card keys are resolved against the hand of the player to move, so the log must
				// be read back in exactly the recorded order.
				int key = (Integer) main.log.popLogValue();
				int index = main.engine.getHandIndexByKey(key);
				clickTrickCard(main.engine.getHandCardByIndex(index), index);
			}

		} else if (main.engine.getState() == GameEngine.STATE_MARRIAGE) {
			String string = (String) main.log.popLogValue();
			if (string.equals(GameLogData.VALUE_MARRIAGE)) {
				clickMarriage();
			} else if (string.equals(GameLogData.VALUE_CANCEL)) {
				clickMarriageCancel();
			}
		} else if (main.engine.getState() == GameEngine.STATE_LAST_TRICK) {
			int key = (Integer) main.log.popLogValue();
			int index = main.engine.getHandIndexByKey(key);
			clickLastTrick(main.engine.getHandCardByIndex(index), index);
		} else if (main.engine.getState() == GameEngine.STATE_TRICK_CHECK || main.engine.getState() == GameEngine.STATE_LAST_TRICK_CHECK) {
			clickTrickCheck();
		}
	}

	void myturnLog() {
		// Both players' moves come from the same log stream, so South's turn in replay is handled
		// exactly like North's.
		aiturnLog();
	}

	void closeBanner() {
		// Acts once per game: after playing is set, later calls return immediately; in STATE_NONE
		// no cut has happened yet, so the banner stays up.
		if (main.engine.getPlaying()) {
			return;
		}

		if (main.engine.getState() != GameEngine.STATE_NONE) {
			main.engine.setPlaying(true);
			main.context.setShowBanner(false);
		}
	}

	void brainInitGame() {
		// The brain hooks do nothing in replay or against a non-AI opponent, so callers need not
		// check either case.
		if (main.context.isReplayMode()) {
			return;
		}
		if (main.settings.getOpponent() != GameSettings.OPPONENT_AI) {
			return;
		}

		main.brain.initGame();
	}

	/**
	 * Callers pass the AI's card first; setAnimationTrickCheck passes North's trick card as
	 * ownCard and South's as opponentCard.
	 */
	void brainMemoryTrick(Card ownCard, Card opponentCard, boolean lastTrickFlg) {
		if (main.context.isReplayMode()) {
			return;
		}
		if (main.settings.getOpponent() != GameSettings.OPPONENT_AI) {
			return;
		}

		main.brain.memoryTrick(ownCard, opponentCard, lastTrickFlg);
	}

	/**
	 * Tells the AI about a card it can then know: the trump South takes in an exchange, or the
	 * last card South draws when the stock runs out.
	 */
	void memoryUpcard(Card card) {
		if (main.context.isReplayMode()) {
			return;
		}
		if (main.settings.getOpponent() != GameSettings.OPPONENT_AI) {
			return;
		}

		main.brain.memoryUpcard(card);
	}

	@Override
	boolean clickEvent(int x, int y) {
		// Game input gets the tap first; only a tap the game did not use can open the score
		// dialog.
		if (clickEventPlay(x, y)) {
			return true;
		}

		if (bmpAreaScore.containsPos(x, y)) {
			showScoreDialog();
			return true;
		}

		return false;
	}

	boolean clickEventPlay(int x, int y) {
		// States 9 and 10 are the ones in which drawNetNotification shows the connection message;
		// all taps are ignored then.
		if (state == 9) {
			return false;
		}

		else if (state == 10) {
			return false;
		}

		else {
			// Replay accepts only the score button and the replay start button.
			if (main.context.isReplayMode()) {
				return clickEventLog(x, y);
			}

			// Drag moves and two-tap reordering are tried before the turn checks because
			// checkMoveableCard allows them during North's turn too.
			if (clickEventDragMove(x, y)) {
				return true;
			}

			if (clickExchangeCard(x, y)) {
				return true;
			}

			// A drag that neither handler used is cancelled here, and the tap is reported as not
			// handled.
			if (dragCard != null) {
				dragCard = null;
				return false;
			}

			// State 4 is the state in which drawCardWithoutRatio follows running animations; taps
			// are ignored while it lasts.
			if (state == 4) {
				return false;
			}

			// The cut button is tested before the turn check because it is offered whoever has the
			// turn.
			if (checkGameStateNone()) {
				if (bmpAreaBtn1.containsPos(x, y)) {
					clickCut();
					return true;
				}
			}

			if (main.engine.getTurn() != GameEngine.PLAYER_S) {
				return false;
			}

			// Only state 6 accepts South's game moves.
			if (state != 6) {
				return false;
			}

			if (main.engine.getState() == GameEngine.STATE_TRICK) {
				Card[] hand = main.engine.getHand();
				// Searches from the last slot down and skips empty slots; with CONTROL_TAP1 a tap
				// on a hand card plays it, and in the other modes it only selects it.
				for (int i = hand.length - 1; i >= 0; i--) {
					if (hand[i] == null) {
						continue;
					}

					if (bmpAreaHandS[i].containsPos(x, y)) {
						if (main.settings.getControl() == GameSettings.CONTROL_TAP1) {
							clickTrickCard(hand[i], i);
						} else {
							clickHand(hand[i], i);
						}
						return true;
					}
				}
				// The trump card and its buttons respond only while the stock still has cards.
				if (main.engine.layout.pile.size() > 0) {
					if (bmpAreaTrump.containsPos(x, y)) {
						clickTrump();
						return true;
					}

					if (checkTrumpButton(x, y)) {
						return true;
					}
				}
				// Tapping the trick slot plays the card selected earlier; with nothing selected
				// the tap falls through.
				if (bmpAreaCardS.containsPos(x, y)) {
					if (selectedCard != null) {
						clickTrickCard(selectedCard, selectedCardIndex);
						return true;
					}
				}
			}

			else if (main.engine.getState() == GameEngine.STATE_DRAW1
					|| main.engine.getState() == GameEngine.STATE_DRAW2) {
				if (main.engine.layout.pile.size() > 0) {
					if (bmpAreaPile.containsPos(x, y)) {
						clickDraw();
						return true;
					}
					if (bmpAreaTrump.containsPos(x, y)) {
						clickTrump();
						return true;
					}
					if (checkTrumpButton(x, y)) {
						return true;
					}
				} else {
					// With the stock empty, the face-up trump is the card left to draw, so tapping
					// it draws.
					if (bmpAreaTrump.containsPos(x, y)) {
						clickDraw();
						return true;
					}
				}
			}

			else if (main.engine.getState() == GameEngine.STATE_MARRIAGE) {
				if (bmpAreaBtn1.containsPos(x, y)) {
					clickMarriage();
					return true;
				}
				if (bmpAreaBtn2.containsPos(x, y)) {
					clickMarriageCancel();
					return true;
				}
			}

			else if (main.engine.getState() == GameEngine.STATE_LAST_TRICK) {
				// Same as the trick case but through clickLastTrick, which may reject the card;
				// there is no trump interaction in the last trick phase.
				Card[] hand = main.engine.getHand();
				for (int i = hand.length - 1; i >= 0; i--) {
					if (hand[i] == null) {
						continue;
					}

					if (bmpAreaHandS[i].containsPos(x, y)) {
						if (main.settings.getControl() == GameSettings.CONTROL_TAP1) {
							clickLastTrick(hand[i], i);
						} else {
							clickHand(hand[i], i);
						}
						return true;
					}
				}
				if (bmpAreaCardS.containsPos(x, y)) {
					if (selectedCard != null) {
						clickLastTrick(selectedCard, selectedCardIndex);
						return true;
					}
				}
			}

			else if (main.engine.getState() == GameEngine.STATE_TRICK_CHECK
					|| main.engine.getState() == GameEngine.STATE_LAST_TRICK_CHECK) {
				// Any tap during a trick check moves on to collecting the cards.
				clickTrickCheck();
				return true;
			}
		}

		return false;
	}

	boolean checkTrumpButton(int x, int y) {
		// Mirrors the layout of drawButtonTrump: with both close and exchange allowed, button 1 is
		// exchange and button 2 is close; with only one allowed it is the single button 1.
		// Changing one method without the other makes taps fire the wrong action.
		if (!selectedTrump) {
			return false;
		}

		boolean closeFlg = main.engine.checkClose();
		boolean exchangeFlg = main.engine.checkExchange();
		if (closeFlg) {
			if (exchangeFlg) {
				if (bmpAreaBtn1.containsPos(x, y)) {
					clickExchange();
					return true;
				} else if (bmpAreaBtn2.containsPos(x, y)) {
					clickClose();
					return true;
				}
			} else {
				if (bmpAreaBtn1.containsPos(x, y)) {
					clickClose();
					return true;
				}
			}
		} else {
			if (exchangeFlg) {
				if (bmpAreaBtn1.containsPos(x, y)) {
					clickExchange();
					return true;
				}
			}
		}

		return false;
	}

	boolean checkGameStateNone() {
		// Decides whether the cut button is offered; in a local game it is offered whenever no cut
		// has happened yet.
		if (main.engine.getState() != GameEngine.STATE_NONE) {
			return false;
		}

		if (checkNet()) {
			// During an online rematch the cut waits until the rematch status reaches 5.
			if (checkNetOnline() && netOnlineRematch && netOnlineStateRematch != 5) {
				return false;
			}
			// In a network game only the side whose engine dealer is South cuts, and only once the
			// handshake has set netFirstDealer and moved netInitStage past 0.
			if (checkNetConnection() && main.engine.getDealer() == GameEngine.PLAYER_S
					&& netFirstDealer != GameEngine.NO_PLAYER && netInitStage != 0) {
				return true;
			}
			return false;
		}

		return true;
	}

	boolean clickEventLog(int x, int y) {
		// In replay the score button works at any time, while the replay start button works only
		// before the first cut and not while state is 4.
		if (bmpAreaScore.containsPos(x, y)) {
			showScoreDialog();
			return true;
		}

		if (state == 4) {
			return false;
		}

		if (main.engine.getState() == GameEngine.STATE_NONE) {
			if (bmpAreaBtn1.containsPos(x, y)) {
				clickCut();
				return true;
			}
		}

		return false;
	}

	void initCut() {
		// Runs at the start of the cut animation, both for a live cut and for a replayed or
		// received one.
		setPlaying();
		setTitleBar();

		// Ends an online rematch phase before the new game is laid out.
		if (checkNet()) {
			initNetGame();
		}

		if (!main.context.isReplayMode()) {
			// Normal play logs the shuffled layout so a replay can restore the exact deck later.
			main.log.data.addData(GameLogData.DATA_LAYOUT, main.engine.getCardLayout());
			main.context.loadInterstitial();
		} else {
			// Replay stores a checkpoint before the first cut, advances the checkpoint index, and
			// replaces the engine's layout with the logged one.
			if (replayData.getSize() == 0) {
				setCheckpoint();
			}
			nextCheckpoint();
			CardLayout layout = (CardLayout) main.log.popLogValue();
			main.engine.setCardLayout(layout);
		}
	}

	void clickCut() {
		try {
			// Replay does not shuffle because initCut loads the logged layout when the animation
			// starts.
			if (!main.context.isReplayMode()) {
				main.engine.initLayoutShuffle();
				if (checkNet()) {
					// If this write throws, STATE_CUT is not set and the game stays in STATE_NONE.
					netWriteCut();
				}
			}

			main.engine.setState(GameEngine.STATE_CUT);
			// motionSeq must be reset before every new animation chain, because setAnimationCut
			// reads it to pick its first step.
			motionSeq = 0;
			setAnimationCut();
		} catch (IOException e) {
			errorNet();
		}
	}

	void initDeal() {
		// Each deal's layout is logged in normal play, so a replay can restore it.
		if (!main.context.isReplayMode()) {
			main.log.data.addData(GameLogData.DATA_LAYOUT, main.engine.getCardLayout());
		} else {
			// Replay stores a checkpoint the first time a deal number is reached: at deal 1 with
			// only the cut checkpoint stored, size 1 <= 1 adds one, while a second pass through
			// deal 1 finds size 2 and adds none.
			if (replayData.getSize() <= main.engine.getDeal()) {
				setCheckpoint();
			}
			nextCheckpoint();
			CardLayout layout = (CardLayout) main.log.popLogValue();
			main.engine.setCardLayout(layout);
		}
	}

	void clickDeal() {
		try {
			// The dealer shuffles; in a network game the layout is sent to the peer, and in a
			// local game the AI brain is reset for the new deal instead.
			if (!main.context.isReplayMode()) {
				main.engine.initLayoutShuffle();
				if (checkNet()) {
					netWriteDeal();
				} else {
					brainInitGame();
				}
			}

			main.engine.setState(GameEngine.STATE_DEAL);
			motionSeq = 0;
			setAnimationDeal();
		} catch (IOException e) {
			errorNet();
		}
	}

	void clickHand(Card card, int index) {
		// Tapping the selected card again clears the selection; tapping another card selects it
		// and clears the trump selection, so the trump buttons disappear.
		if (selectedCard != null && selectedCard.equalKey(card)) {
			initSelectedCard();
		} else {
			selectedCard = card;
			selectedCardIndex = index;

			selectedTrump = false;
		}

		forceDrawView();
	}

	void clickTrickCard(Card card, int cardIndex) {
		try {
			if (!main.context.isReplayMode()) {
				// The move is logged before the animation starts, so the log holds moves in the
				// order they were made.
				main.log.data.addData(GameLogData.DATA_INT, card.getKey());
				if (main.engine.getTurn() == GameEngine.PLAYER_S && checkNet()) {
					// A card that can form a marriage is not sent here; clickMarriage or
					// clickMarriageCancel sends it later together with the decision, which the
					// peer's netReadTrick reads as a marriage or cancel message.
					if (!main.engine.checkMarriage(card)) {
						netWriteTrick(card);
					}
				}
			}

			initSelectedCard();

			motionCard = card;
			motionCardIndex = cardIndex;

			// The move state keeps further taps from acting on this card while it travels to the
			// trick slot.
			main.engine.setState(GameEngine.STATE_TRICK_MOVE);
			motionSeq = 0;
			setAnimationTrick();
		} catch (IOException e) {
			errorNet();
		}
	}

	boolean clickLastTrick(Card card, int cardIndex) {
		try {
			// TRICK_SUIT, TRICK_SUIT_HIGHER and TRICK_TRUMP reject the card with a warning. A rejected
			// card is neither logged nor sent, and the method returns false.
			switch (main.engine.checkValidTrickCard(card)) {
			case GameEngine.TRICK_SUIT:
				showToast(R.string.str_warning1);
				return false;
			case GameEngine.TRICK_SUIT_HIGHER:
				showToast(R.string.str_warning2);
				return false;
			case GameEngine.TRICK_TRUMP:
				showToast(R.string.str_warning3);
				return false;
			}

			// Only a card that passed the checks above is logged and, for South in a network game,
			// sent.
			if (!main.context.isReplayMode()) {
				main.log.data.addData(GameLogData.DATA_INT, card.getKey());
				if (main.engine.getTurn() == GameEngine.PLAYER_S && checkNet()) {
					netWriteLastTrick(card);
				}
			}

			initSelectedCard();

			motionCard = card;
			motionCardIndex = cardIndex;

			main.engine.setState(GameEngine.STATE_LAST_TRICK_MOVE);
			motionSeq = 0;
			setAnimationTrick();
			// true tells the drag handler the card left the hand, so it can release the held card.
			return true;
		} catch (IOException e) {
			errorNet();
			return false;
		}
	}

	void clickTrickEnd() {
		// Scores the deal and goes to the deal-end dialog.
		main.engine.calculateScore();
		setDealEnd();
	}

	void clickTrickCheck() {
		// The trick winner was already stored in motionTrickWinner when the second card landed;
		// this only starts collecting the two cards.
		main.engine.setState(GameEngine.STATE_TRICK_CHECK_MOVE);
		motionSeq = 0;
		setAnimationTrickCheck();
	}

	void clickDraw() {
		try {
			if (!main.context.isReplayMode()) {
				// The draw is logged and, for South in a network game, sent before anything
				// changes.
				main.log.data.addData(GameLogData.DATA_STRING, GameLogData.VALUE_DRAW);
				if (main.engine.getTurn() == GameEngine.PLAYER_S && checkNet()) {
					netWriteDraw();
				}
			}

			// A card South is holding in tap-and-drag mode is dropped when South draws.
			if (main.engine.getTurn() == GameEngine.PLAYER_S) {
				if (main.settings.getControl() == GameSettings.CONTROL_TAP_AND_DRAG) {
					initDragCard();
				}
			}

			initSelectedCard();
			main.engine.initTrick();

			if (main.engine.getState() == GameEngine.STATE_DRAW1) {
				// STATE_DRAW1 moves to STATE_DRAW1_MOVE, and STATE_DRAW2 to STATE_DRAW2_MOVE.
				main.engine.setState(GameEngine.STATE_DRAW1_MOVE);
			} else {
				main.engine.setState(GameEngine.STATE_DRAW2_MOVE);
			}
			motionSeq = 0;
			setAnimationDraw();
		} catch (IOException e) {
			errorNet();
		}
	}

	void clickMarriage() {
		try {
			// The engine's current trick card is the card the marriage is declared with; it is
			// sent to the peer with the marriage message.
			Card trick_marriage = main.engine.getTrickCard();
			if (!main.context.isReplayMode()) {
				main.log.data.addData(GameLogData.DATA_STRING, GameLogData.VALUE_MARRIAGE);
				if (main.engine.getTurn() == GameEngine.PLAYER_S && checkNet()) {
					netWriteMarriage(trick_marriage);
				}
			}

			motionCard = trick_marriage;
			// checkMarriageIndex gives the hand slot of the card that the marriage animation shows
			// in the marriage spot.
			motionCardIndex = main.engine.checkMarriageIndex(trick_marriage);
			// Saved but not restored by the marriage exit methods, which always go on to
			// STATE_TRICK or the deal end.
			motionNextState = main.engine.getState();

			main.engine.setState(GameEngine.STATE_MARRIAGE_MOVE);
			motionSeq = 0;
			setAnimationMarriage();
		} catch (IOException e) {
			errorNet();
		}
	}

	void clickMarriageCancel() {
		try {
			if (!main.context.isReplayMode()) {
				main.log.data.addData(GameLogData.DATA_STRING, GameLogData.VALUE_CANCEL);
				if (main.engine.getTurn() == GameEngine.PLAYER_S && checkNet()) {
					netWriteMarriageCancel(main.engine.getTrickCard());
				}
			}

			CardLayout layout = main.engine.layout;
			// With only one card on the table the trick continues with the other player; with both
			// cards there the trick is resolved at once.
			if (layout.cardS == null || layout.cardN == null) {
				changeTurn();
				main.engine.setState(GameEngine.STATE_TRICK);
				state = getThinkState();
				forceDrawView();
			} else {
				motionSeq = 0;
				setAnimationTrickCheck();
			}
		} catch (IOException e) {
			errorNet();
		}
	}

	void clickTrump() {
		// Toggles the trump selection that shows the exchange and close buttons on the next frame.
		selectedTrump = !selectedTrump;

		forceDrawView();
	}

	void clickExchange() {
		try {
			if (!main.context.isReplayMode()) {
				main.log.data.addData(GameLogData.DATA_STRING, GameLogData.VALUE_EXCHANGE);
				if (main.engine.getTurn() == GameEngine.PLAYER_S && checkNet()) {
					netWriteExchange();
				}
			}

			selectedTrump = false;

			// Hand slot of the card that is swapped with the face-up trump, taken from the
			// engine's lowest trump.
			motionCardIndex = main.engine.getLowestTrumpIndex();
			// Restored by the exchange exit, so play continues in the state the exchange was made
			// from (a trick or a draw state).
			motionNextState = main.engine.getState();

			main.engine.setState(GameEngine.STATE_EXCHANGE);
			motionSeq = 0;
			setAnimationExchange();
		} catch (IOException e) {
			errorNet();
		}
	}

	void clickClose() {
		try {
			if (!main.context.isReplayMode()) {
				main.log.data.addData(GameLogData.DATA_STRING, GameLogData.VALUE_CLOSE);
				if (main.engine.getTurn() == GameEngine.PLAYER_S && checkNet()) {
					netWriteClose();
				}
			}

			selectedTrump = false;

			// The closer is recorded before the animation moves the trump onto the stock.
			main.engine.setCloser(main.engine.getTurn());
			motionNextState = main.engine.getState();

			main.engine.setState(GameEngine.STATE_CLOSE);
			motionSeq = 0;
			setAnimationClose();
		} catch (IOException e) {
			errorNet();
		}
	}

	// Cards may be moved while waiting for input, or during the opponent's animations
	boolean checkMoveableCard() {
		// This local variable hides the view's state field and holds the engine state instead.
		int state = main.engine.getState();
		if (state == GameEngine.STATE_TRICK || state == GameEngine.STATE_TRICK_CHECK
				|| state == GameEngine.STATE_TRICK_CHECK_MOVE || state == GameEngine.STATE_LAST_TRICK
				|| state == GameEngine.STATE_LAST_TRICK_CHECK
				|| state == GameEngine.STATE_DRAW1 || state == GameEngine.STATE_DRAW2) {
			return true;
		} else if (main.engine.getTurn() == GameEngine.PLAYER_N) {
			if (state == GameEngine.STATE_TRICK_MOVE || state == GameEngine.STATE_LAST_TRICK_MOVE
					|| state == GameEngine.STATE_DRAW1_MOVE || state == GameEngine.STATE_DRAW2_MOVE
					|| state == GameEngine.STATE_MARRIAGE || state == GameEngine.STATE_MARRIAGE_MOVE
					|| state == GameEngine.STATE_EXCHANGE || state == GameEngine.STATE_CLOSE) {
				return true;
			}
		}

		return false;
	}


	// click 
	
	boolean clickExchangeCard(int x, int y) {
		// Two-tap reordering applies only with CONTROL_TAP2, outside replay and with auto-sort
		// off, since sorting would undo a hand order the user chose.
		if (main.context.isReplayMode()) { return false; }
		if (main.settings.getControl() != GameSettings.CONTROL_TAP2) { return false; }
		if (main.settings.getAutoSort() != GameSettings.SORT_DISABLE) { return false; }
		if (checkMoveableCard() == false) { return false; }
		
		Card[] hand = main.engine.getHand(GameEngine.PLAYER_S);
		for (int i = (hand.length -1); i >= 0; i--) {
			if (hand[i] == null) { continue; }
			if (bmpAreaHandS[i].containsPos(x, y)) {
				// A second tap on a different card moves the selected card to that slot; the hand
				// changes under the main.getHolder() lock, the same lock the drag release path
				// takes.
				if ((selectedCard != null)&&(selectedCardIndex != i)) {
					synchronized (main.getHolder()) {
						exchangeHandCard(hand, selectedCardIndex, i);
						initSelectedCard();
					}
					forceDrawView();
				}else {
			  		// A first tap, or a second tap on the same card, toggles the selection through
			  		// clickHand.
			  		clickHand(hand[i], i);
				}
				return true;
			}
		}
		return false;
	}
	
	boolean clickEventDragMove(int x, int y) {
		if (main.context.isReplayMode()) { return false; }
		if (main.settings.getControl() != GameSettings.CONTROL_TAP_AND_DRAG) { return false; }
		if (checkMoveableCard() == false) { return false; }
		
		// In a trick check any tap moves on, as in clickEventPlay.
		if ((main.engine.getState() == GameEngine.STATE_TRICK_CHECK)||(main.engine.getState() == GameEngine.STATE_LAST_TRICK_CHECK)) {
			clickTrickCheck();
			return true;
		}else {
			Card[] hand = main.engine.getHand(GameEngine.PLAYER_S);
			for (int i = (hand.length -1); i >= 0; i--) {
				if (hand[i] == null) { continue; }
				if (bmpAreaHandS[i].containsPos(x, y)) {
					// A tap on a hand card while another is held moves the held card into that
					// slot and releases it.
					if (dragCard != null) {
						synchronized (main.getHolder()) {
							exchangeHandCard(hand, dragCardIndex, i);
							initDragCard();
						}
					}else {
						// Otherwise the tapped card is picked up; it stays held until it is
						// dropped on a target or the drag is cancelled.
						setDragCard(bmpAreaHandS[i], hand[i], x, y);
						dragCardIndex = i;
					}
					return true;
				}
			}
			
			// Hand reordering above works on either turn, but dropping on the trick slot only
			// plays on South's turn.
			if (main.engine.getTurn() != GameEngine.PLAYER_S) { return false; }
			
			if (dragCard != null) {
				if (main.engine.getState() == GameEngine.STATE_TRICK) {
					if (bmpAreaCardS.containsPos(x, y)) {
						clickTrickCard(dragCard, dragCardIndex);
						initDragCard();
						return true;
					}
				}else if (main.engine.getState() == GameEngine.STATE_LAST_TRICK) {
					if (bmpAreaCardS.containsPos(x, y)) {
						// A last-trick card that clickLastTrick rejects stays held, and the tap
						// reports not handled.
						if (clickLastTrick(dragCard, dragCardIndex) == true) {
							initDragCard();
							return true;
						}else {
							return false;
						}
					}
				}
			}
		}
		return false;
	}
	
	void exchangeHandCard(Card[] hand, int index1, int index2) {
		// Moves one card to a new slot and shifts the cards in between by one place, rather than
		// swapping two cards: with [A,B,C,D], moving slot 0 to 2 gives [B,C,A,D], and moving slot
		// 3 to 1 gives [A,D,B,C].
		if (index1 < index2) {
			Card card = hand[index1];
			for (int i = index1; i < index2; i++) {
				hand[i] = hand[i+1];
			}
			hand[index2] = card;
		}else {
			Card card = hand[index1];
			for (int i = index1; i > index2; i--) {
				hand[i] = hand[i-1];
			}
			hand[index2] = card;
		}
	}
	// drag 
	
	void initDragCard() {
		dragCard = null;
	}
	
	void setDragCard(DrawBitmap bmpArea, Card card, int x, int y) {
		dragCard = card;
		// For a card area at (100,500) touched at (130,540), the grab offset is (30,40), and the
		// drawn top-left starts at (100,500), where the card already was.
		dragDiffX = x - bmpArea.getPosX();
		dragDiffY = y - bmpArea.getPosY();
		dragMoveDiffX = x - dragDiffX;
		dragMoveDiffY = y - dragDiffY;
	}
	
	public void touchEventMove(int x, int y) {
		if (dragCard == null) { return; }
		
		// Subtracts the grab offset so the card keeps the same point under the finger while it
		// moves.
		dragMoveDiffX = x - dragDiffX;
		dragMoveDiffY = y - dragDiffY;
		
		initDrawViewFlg = true;
	}
	
	public void touchEventUp(int x, int y) {
		if (dragCard == null) { return; }
		
		// The release is handled as a tap at the release point, so clickEventDragMove can play or
		// move the held card there; any card still held afterwards is dropped.
		clickEvent(x, y);
		synchronized(main.getHolder()) {
			initDragCard();
		}
		forceDrawView();
	}
	// select card 
	
	void initSelectedCard() {
		selectedCard = null;
		selectedTrump = false;
	}
	
	// game state 
	
	void setTurn(int i) {
		// Turn changes go through these wrappers so the title bar is refreshed after each one.
		main.engine.setTurn(i);
		setTitleBar();
	}
	
	void changeTurn() {
		main.engine.changeTurn();
		setTitleBar();
	}
	
	void setPlaying() {
		if (main.engine.getPlaying() == true) { return; }
		
		main.context.setShowBanner(false);
		main.engine.setPlaying(true);
	}
	// title bar 
	
	@Override
	void setTitleBar() {
		// Skipped while skipReplayFlg is set in replay, when deals are run through without
		// stopping.
		if ((main.context.isReplayMode()) && (skipReplayFlg == true)) { return; }
		
		// Posts the update through the context's handler, so the text is set on the handler's
		// thread whichever thread calls this; the new thread only does the posting.
		new Thread(new Runnable() {
			public void run() {
				main.context.handler.post(new Runnable() {
					public void run() {
						showTitleBarText();
					}
				});
			}
		}).start();
	}
	
	void showTitleBarText() {
		int turn = main.engine.getTurn();
		
		main.context.showTitleBarCenterText(getTitleBarCenterText());
		
		// On South's turn the title shows South; on another turn with animation off in a local or
		// unconnected game it still shows South, and otherwise it shows the player to move, unless
		// nobody has the turn.
		if (turn == GameEngine.PLAYER_S) {
			main.context.showTitleBarRightText(getTitleBarRightText(GameEngine.PLAYER_S));
		}else {
			if (main.settings.getAnimation() == GameSettings.ANIMATION_DISABLE) {
				if ((checkNet() == false) || (checkNetConnection() == false)) {
					main.context.showTitleBarRightText(getTitleBarRightText(GameEngine.PLAYER_S));
					return;
				}
			}
			if (turn != GameEngine.NO_PLAYER) {
				main.context.showTitleBarRightText(getTitleBarRightText(turn));
			}
		}
	}
	
	String getTitleBarCenterText() {
		if (main.engine.getState() == GameEngine.STATE_NONE) { return ""; }
		
		String text = "";
		// Only replay has a centre text: the current deal number and the logged maximum, put into
		// the #moves# and #max_moves# placeholders.
		if (main.context.isReplayMode() == true) {
			text = main.context.getString(R.string.title_bar_center_replay)
					.replace("#moves#", String.valueOf(main.engine.getDeal()))
					.replace("#max_moves#", String.valueOf(main.log.data.getMaxDeal()));
		}
		return text;
	}
	
	String getTitleBarRightText(int turn) {
		if (main.engine.getState() == GameEngine.STATE_NONE) { return ""; }
		
		String text = "";
		String turnName = getPlayerName(turn);
		String arrow = getPlayerArrow(turn);
		// A null name, which can come from the log or from network names not yet set, leaves the
		// text empty.
		if (turnName == null) { return text; }
		text = main.context.getString(R.string.title_bar_name).replace("#name#", turnName).replace("#arrow#", arrow);
		return text;
	}
	
	String getPlayerName(int player) {
		// Names come from the log in replay, from the settings in a local game, and from the
		// handshake in a network game; a network game with neither netFlg nor a connection shows
		// empty names.
		if (main.engine.getState() == GameEngine.STATE_NONE) { return ""; }
		
		if (main.context.isReplayMode() == true) {
			return main.log.data.getName(player);
		}else {
			if (checkNet() == false) {
				return getPlayerNameFromSettings(player);
			}else {
				if ((netFlg == true)||(checkNetConnection() == true)) {
					if (player == GameEngine.PLAYER_S) { return netPlayerNameS; }
					else if (player == GameEngine.PLAYER_N) { return netPlayerNameN; }
					else { return ""; }
				}else {
					return "";
				}
			}
		}
	}
	
	String getPlayerNameFromSettings(int player) {
		if (player == GameEngine.PLAYER_S) { return main.settings.getPlayerName(); }
		else if (player == GameEngine.PLAYER_N) { return main.settings.getAIName(); }
		else { return ""; } 
	}
	
	String getPlayerArrow(int player) {
		if (player == GameEngine.PLAYER_S) {
			return main.context.getResources().getString(R.string.arrow_s);
		}else if (player == GameEngine.PLAYER_N) {
			return main.context.getResources().getString(R.string.arrow_n);
		}else { return "";}
	}
	// opponent level 
	
	@Override
	void clickOpponents() {
		// Pauses the view while the dialog is open; both buttons resume it.
		pausePanelView();
		
		Context context = main.context;
		int opponent = main.settings.getOpponent();
		int aiLevel = main.settings.getAILevel();
		
		// Maps the saved opponent and AI level to the list row to check; an unknown AI level
		// checks the level 3 row.
		int currentPos = OPPONENT_INDEX_NONE;
		if (opponent == GameSettings.OPPONENT_AI) {
			if (aiLevel == GameSettings.AI_LEVEL_1) { currentPos = OPPONENT_INDEX_AI_LEVEL_1;
			}else if (aiLevel == GameSettings.AI_LEVEL_2) { currentPos = OPPONENT_INDEX_AI_LEVEL_2;
			}else if (aiLevel == GameSettings.AI_LEVEL_3) { currentPos = OPPONENT_INDEX_AI_LEVEL_3;
			}else if (aiLevel == GameSettings.AI_LEVEL_4) { currentPos = OPPONENT_INDEX_AI_LEVEL_4;
			}else if (aiLevel == GameSettings.AI_LEVEL_5) { currentPos = OPPONENT_INDEX_AI_LEVEL_5;
			}else if (aiLevel == GameSettings.AI_LEVEL_X) { currentPos = OPPONENT_INDEX_AI_LEVEL_X;
			}else { currentPos = OPPONENT_INDEX_AI_LEVEL_3; }
		}else if (opponent == GameSettings.OPPONENT_BLUETOOTH) {
			currentPos = OPPONENT_INDEX_BLUETOOTH;
		}else if (opponent == GameSettings.OPPONENT_TCPIP) {
			currentPos = OPPONENT_INDEX_TCPIP;
		}else if (opponent == GameSettings.OPPONENT_ONLINE_PRIVATE) {
			currentPos = OPPONENT_INDEX_ONLINE_PRIVATE;
		}else if (opponent == GameSettings.OPPONENT_ONLINE_PUBLIC) {
			currentPos = OPPONENT_INDEX_ONLINE_PUBLIC;
		}
		
		// OPPONENT_INDEX_NONE means the user confirmed without touching the list.
		opponentsIndex = OPPONENT_INDEX_NONE;
		opponentsIndexCurrent = currentPos;
		
		// The item order here must match the OPPONENT_INDEX constants, because the choice is read
		// back as a row number.
		CharSequence[] t = new CharSequence[10];
		t[0] =  context.getString(R.string.str_game_difficulty_1) + " " + context.getString(R.string.str_game_difficulty_weak);
		t[1] = context.getString(R.string.str_game_difficulty_2);
		t[2] = context.getString(R.string.str_game_difficulty_3);
		t[3] = context.getString(R.string.str_game_difficulty_4);
		t[4] = context.getString(R.string.str_game_difficulty_5) + " " + context.getString(R.string.str_game_difficulty_strong);
		t[5] = context.getString(R.string.str_game_difficulty_random);
		t[6] = context.getString(R.string.bt_title);
		t[7] = context.getString(R.string.tcp_title);
		t[8] = context.getString(R.string.online_title_private);
		t[9] = context.getString(R.string.online_title_public);
		
		new AlertDialog.Builder(context)
			.setTitle(R.string.menu_opponents)
			.setCancelable(false)
			.setSingleChoiceItems(t, currentPos, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					opponentsIndex = which;
				}
			})
			.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// A network row is applied even when it is already the current choice,
					// including OK pressed without touching the list, so confirming it calls
					// setOpponents again; an AI row is applied only when it differs from the row
					// checked at opening.
					if ((opponentsIndex == OPPONENT_INDEX_BLUETOOTH)||((opponentsIndex == OPPONENT_INDEX_NONE)&&(opponentsIndexCurrent == OPPONENT_INDEX_BLUETOOTH))) {
						setOpponents(GameSettings.OPPONENT_BLUETOOTH, 0);
					}else if ((opponentsIndex == OPPONENT_INDEX_TCPIP)||((opponentsIndex == OPPONENT_INDEX_NONE)&&(opponentsIndexCurrent == OPPONENT_INDEX_TCPIP))) {
						setOpponents(GameSettings.OPPONENT_TCPIP, 0);
					}else if ((opponentsIndex == OPPONENT_INDEX_ONLINE_PRIVATE)||((opponentsIndex == OPPONENT_INDEX_NONE)&&(opponentsIndexCurrent == OPPONENT_INDEX_ONLINE_PRIVATE))) {
						setOpponents(GameSettings.OPPONENT_ONLINE_PRIVATE, 0);
					}else if ((opponentsIndex == OPPONENT_INDEX_ONLINE_PUBLIC)||((opponentsIndex == OPPONENT_INDEX_NONE)&&(opponentsIndexCurrent == OPPONENT_INDEX_ONLINE_PUBLIC))) {
						setOpponents(GameSettings.OPPONENT_ONLINE_PUBLIC, 0);
					}else if ((opponentsIndex == OPPONENT_INDEX_NONE)||(opponentsIndex == opponentsIndexCurrent)) {
						// selection unchanged
					}else if (opponentsIndex == OPPONENT_INDEX_AI_LEVEL_1) {
						setOpponents(GameSettings.OPPONENT_AI, GameSettings.AI_LEVEL_1);
					}else if (opponentsIndex == OPPONENT_INDEX_AI_LEVEL_2) {
						setOpponents(GameSettings.OPPONENT_AI, GameSettings.AI_LEVEL_2);
					}else if (opponentsIndex == OPPONENT_INDEX_AI_LEVEL_3) {
						setOpponents(GameSettings.OPPONENT_AI, GameSettings.AI_LEVEL_3);
					}else if (opponentsIndex == OPPONENT_INDEX_AI_LEVEL_4) {
						setOpponents(GameSettings.OPPONENT_AI, GameSettings.AI_LEVEL_4);
					}else if (opponentsIndex == OPPONENT_INDEX_AI_LEVEL_5) {
						setOpponents(GameSettings.OPPONENT_AI, GameSettings.AI_LEVEL_5);
					}else if (opponentsIndex == OPPONENT_INDEX_AI_LEVEL_X) {
						setOpponents(GameSettings.OPPONENT_AI, GameSettings.AI_LEVEL_X);
					}
					
					resumePanelView();
				}
			})
			.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					resumePanelView();
				}
			})
			.show();
	}
	
	void setOpponents(int opponent, int aiLevel) {
		// Stops any running network service before the opponent changes.
		if (main.net != null) {
			main.net.stop();
		}
		
		SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(main.context);
		SharedPreferences.Editor editor = spref.edit();
		
		// Opponent and level are stored as strings under the opponent and ai_level keys and
		// reloaded at once; the AI level is left unchanged for a non-AI opponent, and newLevelFlg
		// is set for the base view to pick up.
		editor.putString("opponent", String.valueOf(opponent));
		if (opponent == GameSettings.OPPONENT_AI) {
			editor.putString("ai_level", String.valueOf(aiLevel));
		}
		
		editor.commit();
		main.settings.load();
		newLevelFlg = true;
	}
	
	// game rules 
	
	@Override
	void clickRules() {
		// Shows the rules for the current settings in a dialog that only closes through its
		// button.
		GameRules rules = new GameRules(main.context);
		new AlertDialog.Builder(main.context)
			.setTitle(R.string.menu_rules)
			.setMessage(rules.getSettingInfo(main.settings))
			.setCancelable(false)
			.setPositiveButton(R.string.str_close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();
	}
	// replay 
	
	@Override
	void clickReplayPlay() {
		// Toggles the pause while a replayed game is on the table; before the first cut it only
		// clears the pause.
		if (checkReplayPlay()) {
			if (replayStopFlg == true) {
				setReplayStopFlg(false);
			}else {
				setReplayStopFlg(true);
			}
		}else {
			setReplayStopFlg(false);
		}
		forceDrawView();
	}
	
	@Override
	boolean checkReplayPlay() {
		// Also clears a pause that is still set once the replay is back at STATE_NONE.
		if (main.engine.getState() == GameEngine.STATE_NONE) { 
			if (replayStopFlg) {
				setReplayStopFlg(false);
			}
			return false; 
		}
		return true;
	}
	
	@Override
	void clickReplayBack() {
		// Stops any sound, steps the checkpoint index back, and replays from that checkpoint.
		main.soundManager.stop();
		replayData.back();
		setReplayData();
	}
	
	@Override
	boolean checkReplayBack() {
		// Back is offered only while not paused and when an earlier checkpoint exists.
		if (replayStopFlg) { return false; }
		if (replayData.getIndex() > 0) { return true; }
		return false;
	}
	
	@Override
	void clickReplayNext() {
		main.soundManager.stop();
		// At the last stored checkpoint there is nothing to jump to, so the rest is run through
		// with skipReplayFlg instead.
		if (replayData.getIndex() == replayData.getSize()) {
			skipReplayFlg = true;
		}else {
			replayData.next();
			setReplayData();
		}
	}
	
	@Override
	boolean checkReplayNext() {
		if (replayStopFlg) { return false; }
		// Next is offered after the first checkpoint, while the current deal is below the logged
		// maximum.
		if (replayData.getIndex() == 0) { return false; }
		if (main.engine.getDeal() < main.log.data.getMaxDeal()) { return true; }
		return false;
	}
	
	void setReplayData() {
		// Everything is swapped while holding the lock on main with the run state stopped.
		synchronized (main) {
			stopRunState();
			
			// replayNextCancelFlg stops the next nextCheckpoint call from moving the index again,
			// since the index already points at this checkpoint.
			replayNextCancelFlg= true;
			skipReplayFlg = false;
			replayWaitFlg = false;
			
			initAnimation();
			dismissDialog();
			initFlg();
			
			// A clone, so playing on from here does not change the engine stored in the
			// checkpoint.
			main.engine = replayData.getGameEngine().clone();
			main.log.setDataIndex(replayData.getLogIndex());
			
			setTitleBar();
			
			state = getThinkState();
			
			resumeRunState();
		}
		
		// Log index 0 is the start of the game, which replays from the cut; any other checkpoint
		// replays from the start of a deal.
		if (replayData.getLogIndex() == 0) {
			clickCut();
		}else {
			clickDeal();
		}
	}
	
	void setCheckpoint() {
		// Stores an engine clone at the current log position unless one already exists there, so
		// revisiting a deal adds no duplicate.
		int index = main.log.getDataIndex();
		if (replayData.containLogIndex(index) == true) { return; }
		
		GameEngine engine = main.engine.clone();
		replayData.addData(engine, index);
	}
	
	void nextCheckpoint() {
		// Advances the replay index unless setReplayData already placed it, then clears both
		// flags.
		if (replayNextCancelFlg == false) {
			replayData.next();
		}
		replayNextCancelFlg = false;
		skipReplayFlg = false;
		
		setTitleBar();
	}
	
	// draw
	
	@Override
	void drawLayout(Canvas canvas) {
		// Draw order sets stacking: table items first, then hands, marriage and cut cards, and the
		// arrow, messages and buttons on top. Several of these calls also store hit areas, so taps
		// are tested against this frame's layout.
		CardLayout layout = main.engine.getCardLayout();
		
		drawScore(canvas);
		drawCardCounter(canvas, layout.pile, layout.trump);
		drawCardFrame(canvas);
		drawStockPile(canvas, layout.trump, layout.pile);
		drawWaste(canvas, layout.wasteS, layout.wasteN);
		drawTrickCard(canvas, layout.cardS, layout.cardN);
		drawHandS(canvas, layout.handS);
		drawHandN(canvas, layout.handN);
		drawMarriageCard(canvas, layout.marriageS, layout.marriageN);
		drawCutCard(canvas, layout.cutS, layout.cutN);
		
		drawArrow(canvas);
		drawLayoutMessage(canvas);
		drawLayoutButton(canvas);
	}
	
	@Override
	void drawLayoutForeground(Canvas canvas) {
		drawInformation(canvas);
		drawDragCard(canvas);
		drawNetNotification(canvas);
		if (main.settings.getShowingNames() == true) {
			drawPlayerName(canvas);
		}
		if (checkNet()) {
			drawNetOnlineState(canvas);
		}
	}
	
	void drawLayoutMessage(Canvas canvas) {
		if (bmpDrawMsgS != null) {
			drawMessage(canvas, bmpDrawMsgS, drawMsgWidthS, DRAW_MSG_PLAYER_S);
		}
		if (bmpDrawMsgN != null) {
			drawMessage(canvas, bmpDrawMsgN, drawMsgWidthN, DRAW_MSG_PLAYER_N);
		}
	}
	// button 
	
	void drawLayoutButton(Canvas canvas) {
		// The cut or replay button shows whenever no cut has happened, whoever has the turn; game
		// buttons show only on South's turn outside replay.
		if (main.engine.getState() == GameEngine.STATE_NONE) {
			drawButtonCut(canvas);
		}
		if (main.engine.getTurn() != GameEngine.PLAYER_S) { return; }
		if (main.context.isReplayMode() == true) { return; }
		
		if ((main.engine.getState() == GameEngine.STATE_TRICK)||
				(main.engine.getState() == GameEngine.STATE_DRAW1)||
				(main.engine.getState() == GameEngine.STATE_DRAW2)) {
			drawButtonTrump(canvas);
		}else if (main.engine.getState() == GameEngine.STATE_MARRIAGE) {
			bmpAreaBtn1 = drawButton(canvas, bmpBtn1, bmpBtnMarriage, posBtn21X, posBtn21Y);
			bmpAreaBtn2 = drawButton(canvas, bmpBtn1, bmpBtnCancel, posBtn22X, posBtn22Y);
		}
	}
	
	void drawButtonCut(Canvas canvas) {
		if (checkGameStateNone() == false) { return; }
		
		if (main.context.isReplayMode() == false) {
			bmpAreaBtn1 = drawButton(canvas, bmpBtn1, bmpBtnCut, posBtn1X, posBtn1Y);
		}else {
			bmpAreaBtn1 = drawButton(canvas, bmpBtn1, bmpBtnReplay, posBtn1X, posBtn1Y);
		}
	}
	
	void drawButtonTrump(Canvas canvas) {
		// Must place the buttons exactly as checkTrumpButton reads them: two buttons at the 21 and
		// 22 positions when both actions are allowed, otherwise one at the centre button position.
		if (selectedTrump == false) { return; }
		
		boolean close = main.engine.checkClose();
		boolean exchange = main.engine.checkExchange();
		
		if (close) {
			if (exchange) {
				bmpAreaBtn1 = drawButton(canvas, bmpBtn1, bmpBtnExchange, posBtn21X, posBtn21Y);
				bmpAreaBtn2 = drawButton(canvas, bmpBtn1, bmpBtnClose, posBtn22X, posBtn22Y);
			}else {
				bmpAreaBtn1 = drawButton(canvas, bmpBtn1, bmpBtnClose, posBtn1X, posBtn1Y);
			}
		}else {
			if (exchange) {
				bmpAreaBtn1 = drawButton(canvas, bmpBtn1, bmpBtnExchange, posBtn1X, posBtn1Y);
			}
		}
	}
	// card pile 
	
	void drawStockPile(Canvas canvas, Card trump, CardPile pile) {
		// Both areas are rebuilt and stored each frame; a selected trump is drawn with the
		// selection overlay.
		DrawBitmap trumpBitmap = getBitmapAreaTrump();
		drawCardByDrawBitmap(canvas, trump, trumpBitmap, selectedTrump);
		bmpAreaTrump = trumpBitmap;
		
		DrawBitmap pileBitmap = getBitmapAreaPile();
		drawPileByDrawBitmap(canvas, pile, pileBitmap);
		bmpAreaPile = pileBitmap;
	}
	
	DrawBitmap getBitmapAreaTrump() {
		return getBitmapAreaCard(posTrumpX, posTrumpY, -1, 0);
	}
	
	DrawBitmap getBitmapAreaTrumpMove() {
		return getBitmapAreaCard(posTrumpMoveX, posTrumpMoveY, -1, 0);
	}
	
	DrawBitmap getBitmapAreaPile() {
		return getBitmapAreaCard(posPileX, posPileY, -1, 0);
	}
	
	void drawWaste(Canvas canvas, CardPile wasteS, CardPile wasteN) {
		drawPileByDrawBitmap(canvas, wasteS, getBitmapAreaWasteS());
		drawPileByDrawBitmap(canvas, wasteN, getBitmapAreaWasteN());
	}


	//・場のカード描画領域(S）
	//・手札描画領域(S）
	//・得点ボタン描画領域
	//・矢印ボタン
	//・スートボタン
	//・カード枠
	//・選択カード枠
	//・ドローメッセージ
	//・得点
	//・ドローメッセージの幅
	//・獲得カード移動時の矢印
	//・矢印ボタン表示位置(N）
	//・矢印ボタン表示位置(S）
	//・カード描画位置(S）
	//・カード描画位置(N）
	//・カード取得位置(S）
	//・カード取得位置(N）
	//・残りカード枚数表示位置(X）
	//・残りカード枚数表示位置(Y）
	//・カット表示位置(S）
	//・カット表示位置(N）
	//・マリッジ表示位置(S）
	//・マリッジ表示位置(N）
	//・得点領域表示位置
	//・得点ボタン表示位置
	//・切り札表示位置
	//・選択カード
	// 選択カード（タップしたかどうかのチェック用）
	//・手札(S)の表示位置(Y）
	//・手札(N)の表示位置(Y）
	//・数字

	/**
	 * 描画領域(S)の取得（捨て札）
	 *
	 * @return 描画領域
	 */
	DrawBitmap getBitmapAreaWasteS() {

		DrawBitmap ret = null;
		float rateX = 1.0f;
		float rateY = 1.0f;

		// The offset factors depend on orientation and are applied by getBitmapAreaCard; in
		// landscape South's pile uses vertical factor 1 and North's -1.
		if (main.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			rateX = 1.0f;
			rateY = 0.0f;
		} else {
			rateX = -1.0f;
			rateY = 1.0f;
		}

		ret = getBitmapAreaCard(posWasteSX, posWasteSY, rateX, rateY);
		return ret;
	}

	/**
	 * 描画領域(N)の取得（捨て札）
	 *
	 * @return 描画領域
	 */
	DrawBitmap getBitmapAreaWasteN() {

		DrawBitmap ret = null;
		float rateX = 1.0f;
		float rateY = 1.0f;

		if (main.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			rateX = 1.0f;
			rateY = 0.0f;
		} else {
			rateX = -1.0f;
			rateY = -1.0f;
		}

		ret = getBitmapAreaCard(posWasteNX, posWasteNY, rateX, rateY);
		return ret;
	}

	/**
	 * 捨て札の描画
	 *
	 * @param canvas
	 *              描画領域
	 * @param cardS
	 *              [In]カード
	 * @param cardN
	 *              [In]カード
	 */
	void drawTrickCard(Canvas canvas, Card cardS, Card cardN) {
		// Both slots are drawn, but only South's slot is kept as a hit area, since only South
		// plays cards by tapping.
		DrawBitmap drawBitmap = null;
		// 場のカード(1)
		drawBitmap = getBitmapAreaTrickCardS();
		drawCardByDrawBitmap(canvas, cardS, drawBitmap);
		bmpAreaCardS = drawBitmap;
		// 場のカード(2)
		drawBitmap = getBitmapAreaTrickCardN();
		drawCardByDrawBitmap(canvas, cardN, drawBitmap);
	}

	/**
	 * 描画領域(S)の取得（捨て札）
	 *
	 * @return 描画領域
	 */
	DrawBitmap getBitmapAreaTrickCardS() {
		DrawBitmap ret = null;
		ret = getBitmapAreaCard(posCardSX, posCardSY, 0.0f, 0.0f);
		return ret;
	}

	/**
	 * 描画領域(N)の取得（捨て札）
	 *
	 * @return 描画領域
	 */
	DrawBitmap getBitmapAreaTrickCardN() {
		DrawBitmap ret = null;
		ret = getBitmapAreaCard(posCardNX, posCardNY, 0.0f, 0.0f);
		return ret;
	}

	/**
	 * 手札の描画(S）
	 *
	 * @param canvas
	 *              [In]描画領域
	 * @param hand
	 *              [In]手札
	 */
	void drawHandS(Canvas canvas, Card[] hand) {
		drawHand(canvas, hand, GameEngine.PLAYER_S);
	}

	/**
	 * 手札の描画(N）
	 *
	 * @param canvas
	 *              [In]描画領域
	 * @param hand
	 *              [In]手札
	 */
	void drawHandN(Canvas canvas, Card[] hand) {
		drawHand(canvas, hand, GameEngine.PLAYER_N);
	}

	/**
	 * 手札の描画
	 *
	 * @param canvas
	 *              [In]描画領域
	 * @param hand
	 *              [In]手札
	 * @param turn
	 *              位置
	 */
	void drawHand(Canvas canvas, Card[] hand, int turn) {
		// Areas are laid out for the number of cards actually held while bmpAreaHandS stays
		// indexed by hand slot; idx walks the compact layout, so empty slots in the hand array
		// leave no visual gap.
		DrawBitmap[] drawBitmap = getBitmapAreaHand(turn, main.engine.getCardCount(hand));
		int idx = 0;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null) {
				continue;
			}
			if (turn == GameEngine.PLAYER_S) {
				// カードを保存（タップ対策）
				bmpAreaHandS[i] = drawBitmap[idx];
			}

			DrawBitmap drawBitmapTmp = drawBitmap[idx];
			// The held card is left out here and drawn under the finger by drawDragCard.
			if ((dragCard == null) || (hand[i].equalKey(dragCard) == false)) {
				boolean cardFrameFlag = false;
				if (selectedCard != null) {
					if (selectedCard.equalKey(hand[i])) {
						cardFrameFlag = true;
					}
				}
				drawCardByDrawBitmap(canvas, hand[i], drawBitmapTmp, cardFrameFlag);
			}
			idx++;
		}
	}

	/**
	 * 描画領域(S)の取得（手札）
	 *
	 * @param maxCard
	 *              [In]最大カード枚数
	 * @return 描画領域
	 */
	DrawBitmap[] getBitmapAreaHandS(int maxCard) {
		return getBitmapAreaHand(GameEngine.PLAYER_S, maxCard);
	}

	/**
	 * 描画領域(N)の取得（手札）
	 *
	 * @param maxCard
	 *              [In]最大カード枚数
	 * @return 描画領域
	 */
	DrawBitmap[] getBitmapAreaHandN(int maxCard) {
		return getBitmapAreaHand(GameEngine.PLAYER_N, maxCard);
	}

	/**
	 * 描画領域の取得（手札）
	 *
	 * @param turn
	 *            位置
	 * @param maxCard
	 *            最大カード枚数
	 * @return 描画領域
	 */
	DrawBitmap[] getBitmapAreaHand(int turn, int maxCard) {
		// Cards are placed one card width apart, starting at the x that centres the whole row,
		// with the vertical factor from getHandRateY.
		float rate = getHandRateY(turn);
		// スタート位置の算出
		int diffX = getHandStartPosX(turn, maxCard);
		int posY = getHandStartPosY(turn);

		DrawBitmap[] ret = null;
		ret = new DrawBitmap[maxCard];
		// 位置情報の変換（カード枚数分）
		for (int i = 0; i < maxCard; i++) {
			ret[i] = getBitmapAreaCardWithoutRatio(diffX + (getHandMargin() * i), posY, 0.0f, rate);
		}
		return ret;
	}

	/**
	 * 描画領域の取得（手札）
	 *
	 * @param idx
	 *              [In]手札インデックス(S）
	 */
	DrawBitmap getBitmapAreaHandByIndexS(int idx) {
		DrawBitmap ret = null;
		ret = getBitmapAreaHandByIndex(GameEngine.PLAYER_S, main.engine.getHandCountS(), idx);
		return ret;
	}

	/**
	 * 描画領域の取得（手札）
	 *
	 * @param idx
	 *              [In]手札インデックス(N）
	 */
	DrawBitmap getBitmapAreaHandByIndexN(int idx) {
		DrawBitmap ret = null;
		ret = getBitmapAreaHandByIndex(GameEngine.PLAYER_N, main.engine.getHandCountN(), idx);
		return ret;
	}

	/**
	 * 描画領域の取得（手札）
	 *
	 * @param turn
	 *            位置
	 * @param idx
	 *            手札インデックス
	 * @return 描画領域
	 */
	DrawBitmap getBitmapAreaHandByIndex(int turn, int maxCard, int idx) {
		float rate = getHandRateY(turn);
		// スタート位置の算出
		int diffX = getHandStartPosX(turn, maxCard);
		int posY = getHandStartPosY(turn);

		DrawBitmap ret = null;
		ret = getBitmapAreaCardWithoutRatio(diffX + (getHandMargin() * idx), posY, 0.0f, rate);
		return ret;
	}

	/**
	 * 手札のX座標(S）を取得
	 *
	 * @param turn
	 *              位置
	 * @return X座標
	 */
	int getHandStartPosX(int turn, int maxCard) {
		// スタート位置の算出
		int margin = getHandMargin();
		// Centres the row: n cards one card width apart span cardWidth * n. With canvas 1080, card
		// width 150 and 6 cards, (1080 - (150 + 150 * 5)) / 2 = 90; the drawing start offset is
		// then subtracted. turn is not used, so both hands share this centring.
		int diffX = (getHandWidthEnd() - (cardWidth + (margin * (maxCard - 1)))) / 2;
		diffX = diffX - main.getStartPosX();

		return diffX;
	}

	/**
	 * 手札のY座標(S)の取得
	 *
	 * @param turn
	 *              位置
	 * @return Y座標
	 */
	int getHandStartPosY(int turn) {
		int ret = 0;
		if (turn == GameEngine.PLAYER_S) {
			ret = posHandSY;
		} else if (turn == GameEngine.PLAYER_N) {
			ret = posHandNY;
		}
		// Hand rows are stored in base units, so they are multiplied by the Y ratio here; an
		// unknown turn gives row 0.
		ret = getMulRatioY(ret);
		return ret;
	}

	/**
	 * 手札の横幅（最終）
	 *
	 * @return 横幅（最終）
	 */
	int getHandWidthEnd() {
		return canvasWidth;
	}

	/**
	 * 手札の幅
	 *
	 * @return 幅
	 */
	int getHandMargin() {
		// Cards are spaced one full card width apart, so hand cards never overlap.
		return cardWidth;
	}

	/**
	 * マリッジ描画情報をセット
	 *
	 * @param canvas
	 *              描画領域
	 * @param cardS
	 *              カード
	 * @param cardN
	 *              カード
	 */
	void drawMarriageCard(Canvas canvas, Card cardS, Card cardN) {
		if (cardS != null) {
			drawCardByDrawBitmap(canvas, cardS, getBitmapAreaMarriage(GameEngine.PLAYER_S));
		}
		if (cardN != null) {
			drawCardByDrawBitmap(canvas, cardN, getBitmapAreaMarriage(GameEngine.PLAYER_N));
		}
	}

	/**
	 * 描画領域取得（マリッジ描画）
	 *
	 * @param turn
	 *            位置
	 * @return 描画領域
	 */
	DrawBitmap getBitmapAreaMarriage(int turn) {
		// An unknown player falls back to position (0,0).
		int posX = 0;
		int posY = 0;
		if (turn == GameEngine.PLAYER_S) {
			posX = posMarriageSX;
			posY = posMarriageSY;
		} else if (turn == GameEngine.PLAYER_N) {
			posX = posMarriageNX;
			posY = posMarriageNY;
		}

		return getBitmapAreaCard(posX, posY);
	}

	/**
	 * カット描画情報をセット
	 *
	 * @param canvas
	 *              描画領域
	 * @param cardS
	 *              カード
	 * @param cardN
	 *              カード
	 */
	void drawCutCard(Canvas canvas, Card cardS, Card cardN) {
		if (cardS != null) {
			drawCardByDrawBitmap(canvas, cardS, getBitmapAreaCutS());
		}
		if (cardN != null) {
			drawCardByDrawBitmap(canvas, cardN, getBitmapAreaCutN());
		}
	}

	/**
	 * 描画領域取得（カット描画）
	 *
	 * @return 描画領域
	 */
	DrawBitmap getBitmapAreaCutS() {
		return getBitmapAreaCard(posCutSX, posCutSY);
	}

	/**
	 * 描画領域取得（カット描画）
	 *
	 * @return 描画領域
	 */
	DrawBitmap getBitmapAreaCutN() {
		return getBitmapAreaCard(posCutNX, posCutNY);
	}

	/**
	 * カード枠の描画
	 *
	 * @param canvas
	 *              描画領域
	 */
	void drawCardFrame(Canvas canvas) {
		if (main.engine.getTurn() != GameEngine.PLAYER_S) {
			// ユーザーの番でない場合には描画なし
			return;
		}

		// Outlines South's trick slot while South chooses or plays a card.
		if ((main.engine.getState() == GameEngine.STATE_TRICK)
		|| (main.engine.getState() == GameEngine.STATE_TRICK_MOVE)
		|| (main.engine.getState() == GameEngine.STATE_LAST_TRICK)
		|| (main.engine.getState() == GameEngine.STATE_LAST_TRICK_MOVE)) {
			main.drawBitmap(canvas, bmpCard2, posCardSX, posCardSY);
		}
	}
	
	/**
	 * 獲得カード移動時）の矢印描画
	 * 
	 * @param canvas
	 *          描画領域
	 */
	void drawArrow(Canvas canvas) {
		if (motionTrickArrowFlg == false) {
			return;
		}

		int x = 0;
		int y = 0;
		// Only PLAYER_S or PLAYER_N draws an arrow; any other winner value draws nothing.
		if (motionTrickWinner == GameEngine.PLAYER_S) {
			x = posBtnArrowSX;
			y = posBtnArrowSY;
			main.drawBitmap(canvas, bmpBtnArrow, x, y);
			main.drawBitmap(canvas, bmpBtnArrowS, x, y);
		} else if (motionTrickWinner == GameEngine.PLAYER_N) {
			x = posBtnArrowNX;
			y = posBtnArrowNY;
			main.drawBitmap(canvas, bmpBtnArrow, x, y);
			main.drawBitmap(canvas, bmpBtnArrowN, x, y);
		}
	}
	
	/**
	 * 得点情報の描画
	 *
	 * @param canvas
	 *              描画領域
	 */
	void drawInformation(Canvas canvas) {
		// Hidden by the score setting, and before the deal starts.
		if (!main.settings.getShowScore()) {
			return;
		}

		if ((this.main.engine.getState() == GameEngine.STATE_NONE)
		|| (this.main.engine.getState() == GameEngine.STATE_CUT)) {
			return;
		}

		float rateX = -1.0f;
		float rateY = -1.0f;

		// 得点領域
		main.drawBitmap(canvas, bmpScoreBoard, posScoreBoardX, posScoreBoardY, rateX, rateY);

		// 得点の描画(S)
		this.drawInformationScore(canvas, GameEngine.PLAYER_S,
		this.main.engine.getScoreS(), posScoreBoardX, posScoreBoardY + posScoreNumYS, rateX, rateY);
		// 得点の描画(N)
		this.drawInformationScore(canvas, GameEngine.PLAYER_N,
		this.main.engine.getScoreN(), posScoreBoardX, posScoreBoardY + posScoreNumYN, rateX, rateY);

		// 切り札
		drawTrumpSuit(canvas, posTrumpSuitX, posTrumpSuitY, rateX, rateY);
	}

	/**
	 * 統計情報の得点描画
	 *
	 * @param canvas
	 *              描画領域
	 * @param turn
	 *              ターン
	 * @param val
	 *              件数
	 * @param diffPosX
	 *              X位置
	 * @param diffPosY
	 *              Y位置
	 * @param rateX
	 *              回転X
	 * @param rateY
	 *              回転Y
	 */
	void drawInformationScore(Canvas canvas, int turn, int val, int diffPosX, int diffPosY, float rateX, float rateY) {
		int[] numberList = null;

		// Caps the shown value at five digits: 100000 or more is shown as 99999.
		if (val >= 100000) {
			val = 99999;
		}
		// 得点(配列)
		numberList = Common.getNumberArray(val);

		// プレイヤーアイコン
		if (turn == GameEngine.PLAYER_S) {
			main.drawBitmap(canvas, bmpScoreDirectionS, diffPosX + posScoreDirectionX, diffPosY, rateX, rateY);
		} else if (turn == GameEngine.PLAYER_N) {
			main.drawBitmap(canvas, bmpScoreDirectionN, diffPosX + posScoreDirectionX, diffPosY, rateX, rateY);
		}

		// スタート位置の算出
		int scoreX = diffPosX + posScoreNumX;
		// Digits are written right to left from posScoreNumX, each step moving left by the digit
		// just drawn: 123 draws 3 at x, 2 at x minus the width of 3, then 1 further left by the
		// width of 2.
		int diffX = getMulRatioX(scoreX);
		int posY = getMulRatioY(diffPosY);
		DrawBitmap drawBitmapNum = null;

		// ・得点(最小の位から書き込み）
		for (int i = numberList.length - 1; i >= 0; i--) {
			// 数字(Bitmap）を選択
			drawBitmapNum = bmpScoreNum[numberList[i]];
			// 描画
			main.drawBitmapWithoutRatio(canvas, drawBitmapNum, diffX, posY, rateX, rateY);
			diffX -= drawBitmapNum.getWidth();
		}
	}

	/**
	 * 描画（スート）
	 *
	 * @param canvas
	 *              描画領域
	 * @param x
	 *              スートの描画位置(X）
	 * @param y
	 *              スートの描画位置(Y）
	 * @param rateX
	 *              回転(X）
	 * @param rateY
	 *              回転(Y）
	 */
	void drawTrumpSuit(Canvas canvas, int x, int y, float rateX, float rateY) {
		int suitType = this.main.engine.getTrumpSuit();
		// Suit 0 means there is no trump yet, so nothing is drawn; values 1 to 4 pick the spade,
		// heart, diamond and club bitmaps.
		if (suitType == 0) {
			return;
		}

		// スート選択
		DrawBitmap drawBitmap = null;
		if (suitType == 1) {
			drawBitmap = bmpBtnSquareSpade;
		} else if (suitType == 2) {
			drawBitmap = bmpBtnSquareHeart;
		} else if (suitType == 3) {
			drawBitmap = bmpBtnSquareDiamond;
		} else if (suitType == 4) {
			drawBitmap = bmpBtnSquareClub;
		}

		// 描画
		main.drawBitmap(canvas, bmpBtnSquare, x, y, rateX, rateY);
		main.drawBitmap(canvas, drawBitmap, x, y, rateX, rateY);
	}

	/**
	 * カードカウンタの描画
	 *
	 * @param canvas
	 *              描画領域
	 * @param stockPile
	 *              カード
	 */
	void drawCardCounter(Canvas canvas, CardPile stockPile, Card flipCard) {
		// No counter before the deal is complete, or once the stock is exhausted.
		if ((this.main.engine.getState() == GameEngine.STATE_NONE)
		|| (this.main.engine.getState() == GameEngine.STATE_CUT)
		|| (this.main.engine.getState() == GameEngine.STATE_DEAL)) {
			return;
		}

		if (this.main.engine.checkExhaustedPile()) {
			return;
		}
		int size = stockPile.size();
		// The face-up trump counts as part of the stock, and so does the trump while STATE_CLOSE
		// moves it back onto the pile: 5 stock cards plus the trump shows 6.
		if ((this.main.engine.getState() == GameEngine.STATE_CLOSE) || (flipCard != null)) {
			// 切り札（めくった札分）を足す
			size++;
		}

		int[] numberList = Common.getNumberArray(size);
		// 全体の座標を変換
		int posX = 0;
		// A two-digit count starts further left than a one-digit count.
		if (numberList.length == 1) {
			posX = posCountCard1X;
		} else if (numberList.length == 2) {
			posX = posCountCard2X;
		}
		posX = getMulRatioX(posX);
		int posY = getMulRatioY(posCountCardY);

		DrawBitmap drawBitmapNum = null;
		// 左（最上位の位）から右に描画
		for (int i = 0; i < numberList.length; i++) {
			// 数字(Bitmap）を選択
			drawBitmapNum = bmpScoreNum[numberList[i]];
			// 描画
			main.drawBitmapWithoutRatio(canvas, drawBitmapNum, posX, posY, -1.0f, 0.0f);
			posX += drawBitmapNum.getWidth();
		}
	}

	/**
	 * 得点（ボタン）の描画
	 *
	 * @param canvas
	 *              描画領域
	 */
	void drawScore(Canvas canvas) {
		// 得点(スコア＋選択ボタン）
		main.drawBitmap(canvas, bmpScore, posScoreX, posScoreY, 1.0f, 1.0f);
		// The tap area is positioned with the same coordinates and factors as the drawn button, so
		// they stay aligned.
		main.setPosition(bmpAreaScore, posScoreX, posScoreY, 1.0f, 1.0f);

	}

	/**
	 * カードの山の描画
	 *
	 * @param canvas
	 *              描画領域
	 * @param pile
	 *              カードの山
	 * @param posX
	 *              描画位置(X)
	 * @param posY
	 *              描画位置(Y)
	 */
	void drawPile(Canvas canvas, CardPile pile, int posX, int posY) {
		drawPileWithoutRatio(canvas, pile, getMulRatioX(posX), getMulRatioY(posY), 0.0f, 0.0f);
	}

	/**
	 * カードの山の描画
	 *
	 * @param canvas
	 *              描画領域
	 * @param pile
	 *              カードの山
	 * @param drawBitmap
	 *              描画領域
	 */
	void drawPileByDrawBitmap(Canvas canvas, CardPile pile, DrawBitmap drawBitmap) {
		drawPileWithoutRatio(canvas, pile, drawBitmap.getPosX(), drawBitmap.getPosY(), 0.0f, 0.0f);
	}

	/**
	 * カードの山の描画
	 * ・倍率計算しません。
	 *
	 * @param canvas
	 *              描画領域
	 * @param pile
	 *              カードの山
	 * @param posX
	 *              描画位置(X)
	 * @param posY
	 *              描画位置(Y)
	 * @param rateX
	 * @param rateY
	 */
	void drawPileWithoutRatio(Canvas canvas, CardPile pile, int posX, int posY, float rateX, float rateY) {
		// Only the top six cards are drawn, all at the same spot, so lower cards would be covered
		// anyway: a 10-card pile draws indexes 4 to 9.
		Card[] cardList = pile.getCardList();
		int startIdx = 0;
		// 6枚を超えている場合
		if (cardList.length > 6) {
			startIdx = cardList.length - 6;
		}
		// 先頭から描画
		for (int i = startIdx; i < cardList.length; i++) {
			drawCardWithoutRatio(canvas, cardList[i], posX, posY, rateX, rateY);
		}
	}

	/**
	 * カードの描画
	 *
	 * @param canvas
	 *              描画領域
	 * @param card
	 *              カード
	 * @param posX
	 *              描画位置(X)
	 * @param posY
	 *              描画位置(Y)
	 */
	void drawCard(Canvas canvas, Card card, int posX, int posY) {
		drawCard(canvas, card, posX, posY, 0.0f, 0.0f, false);
	}

	/**
	 * カードの描画
	 *
	 * @param canvas
	 *              描画領域
	 * @param card
	 *              カード
	 * @param posX
	 *              描画位置(X)
	 * @param posY
	 *              描画位置(Y)
	 * @param rateX
	 *              回転(X）
	 * @param rateY
	 *              回転(Y）
	 */
	void drawCard(Canvas canvas, Card card, int posX, int posY, float rateX, float rateY) {
		drawCard(canvas, card, posX, posY, rateX, rateY, false);
	}

	/**
	 * カードの描画
	 *
	 * @param canvas
	 *              描画領域
	 * @param card
	 *              カード
	 * @param posX
	 *              描画位置(X)
	 * @param posY
	 *              描画位置(Y)
	 * @param rateX
	 *              回転(X）
	 * @param rateY
	 *              回転(Y）
	 * @param selCard
	 *              選択フラグ
	 */
	void drawCard(Canvas canvas, Card card, int posX, int posY, float rateX, float rateY, boolean selCard) {
		drawCardWithoutRatio(canvas, card, getMulRatioX(posX), getMulRatioY(posY), rateX, rateY, selCard);
	}

	/**
	 * カードの描画
	 *
	 * @param canvas
	 *              描画領域
	 * @param card
	 *              カード
	 * @param drawBitmap
	 *              描画領域
	 */
	void drawCardByDrawBitmap(Canvas canvas, Card card, DrawBitmap drawBitmap) {
		drawCardWithoutRatio(canvas, card, drawBitmap.getPosX(), drawBitmap.getPosY(), 0.0f, 0.0f, false);
	}

	/**
	 * カードの描画
	 *
	 * @param canvas
	 *              描画領域
	 * @param card
	 *              カード
	 * @param drawBitmap
	 *              描画領域
	 * @param selCard
	 *              選択フラグ
	 */
	void drawCardByDrawBitmap(Canvas canvas, Card card, DrawBitmap drawBitmap, boolean selCard) {
		drawCardWithoutRatio(canvas, card, drawBitmap.getPosX(), drawBitmap.getPosY(), 0.0f, 0.0f, selCard);
	}

	/**
	 * カードの描画
	 * ・倍率計算しません。
	 *
	 * @param canvas
	 *              描画領域
	 * @param card
	 *              カード
	 * @param posX
	 *              描画位置(X)
	 * @param posY
	 *              描画位置(Y)
	 */
	void drawCardWithoutRatio(Canvas canvas, Card card, int posX, int posY) {
		drawCardWithoutRatio(canvas, card, posX, posY, 0.0f, 0.0f, false);
	}

	/**
	 * カードの描画
	 * ・倍率計算しません。
	 *
	 * @param canvas
	 *              描画領域
	 * @param card
	 *              カード
	 * @param posX
	 *              描画位置(X)
	 * @param posY
	 *              描画位置(Y)
	 * @param rateX
	 *              回転(X）
	 * @param rateY
	 *              回転(Y）
	 */
	void drawCardWithoutRatio(Canvas canvas, Card card, int posX, int posY, float rateX, float rateY) {
		drawCardWithoutRatio(canvas, card, posX, posY, rateX, rateY, false);
	}

	/**
	 * カードの描画
	 * ・倍率計算しません。
	 *
	 * @param canvas
	 *              描画領域
	 * @param card
	 *              カード
	 * @param posX
	 *              描画位置(X)
	 * @param posY
	 *              描画位置(Y)
	 * @param rateX
	 *              回転(X）
	 * @param rateY
	 *              回転(Y）
	 * @param selCard
	 *              選択フラグ
	 */
	void drawCardWithoutRatio(Canvas canvas, Card card, int posX, int posY, float rateX, float rateY, boolean selCard) {
		// Null cards are skipped so callers can pass empty slots; the factor offsets are added to
		// the position first, and a card taking part in a running motion gets its position
		// replaced below.
		if (card == null) {
			return;
		}

		// 描画位置の調整
		posX += main.getDiffPosXWithoutRatio(rateX);
		posY += main.getDiffPosYWithoutRatio(rateY);

		int layoutType = 0;
		float layoutRate = 0.0f;
		boolean layoutReverse = false;
		// While state is 4 and animations are on, a card in the current motion is drawn where the
		// motion has it now rather than at its layout position, matched by card key.
		if ((state == 4)
		&& (main.settings.getAnimation() != GameSettings.ANIMATION_DISABLE)) {
			// 移動先の値に変更
			if ((mMoveLayout != null) && (mMoveLayout.card != null) &&
			(((anmManager.getType() == 5) && (mMove.type == 2))
			|| ((anmManager.getType() == 13) && (mMove.type == 2)))) {
				// Types 5 and 13 use the single-move layout, and only while that motion's own type
				// field is 2.
				if (card.getKey() == mMoveLayout.card.getKey()) {
					posX = mMoveLayout.posX;
					posY = mMoveLayout.posY;
				}
			}
			if ((mMoveAllLayout != null) && (mMoveAllLayout.card != null) &&
			(((anmManager.getType() == 6) && (mMoveAll.type == 2))
			|| ((anmManager.getType() == 7) && (mMoveAllTypeB.type == 2))
			|| ((anmManager.getType() == 8) && (mMoveAllTypeC.type == 2))
			|| ((anmManager.getType() == 13) && (mMoveAll.type == 2))
			|| ((anmManager.getType() == 14) && (mMoveAll.type == 2)))) {
				// Motion card arrays end at the first null entry.
				for (int i = 0; i < mMoveAllLayout.card.length; i++) {
					if (mMoveAllLayout.card[i] == null) {
						break;
					}
					if (card.getKey() == mMoveAllLayout.card[i].getKey()) {
						posX = mMoveAllLayout.posX[i];
						posY = mMoveAllLayout.posY[i];
						break;
					}
				}
			}

			// 反転フラグ設定
			if ((mFlipLayout != null) && (mFlipLayout.card != null) && 
			(((anmManager.getType() == 2) && (mFlip.type == 2))
			|| ((anmManager.getType() == 10) && (mFlipAndMove.type == 2))
			|| ((anmManager.getType() == 14) && (mFlipAndMove.type == 2)))) {
				// A flip motion also supplies a horizontal scale and a reverse flag, so the card
				// is drawn squeezed, showing its back or face as layoutReverse says.
				if (card.getKey() == mFlipLayout.card.getKey()) {
					posX = mFlipLayout.posX;
					posY = mFlipLayout.posY;
					layoutType = 1;
					layoutRate = mFlipLayout.rate;
					layoutReverse = mFlipLayout.reverse;
				}
			}
			if ((mFlipAllLayout != null) && (mFlipAllLayout.card != null) &&
			((anmManager.getType() == 3) && (mFlipAll.type == 2))) {
				for (int i = 0; i < mFlipAllLayout.card.length; i++) {
					if (mFlipAllLayout.card[i] == null) {
						break;
					}
					if (card.getKey() == mFlipAllLayout.card[i].getKey()) {
						posX = mFlipAllLayout.posX[i];
						posY = mFlipAllLayout.posY[i];
						layoutType = 1;
						layoutRate = mFlipAllLayout.rate;
						layoutReverse = mFlipAllLayout.reverse;
						break;
					}
				}
			}
		}

		// カードの描画
		if (layoutType == 1) {
			if (layoutReverse == true) {
				main.drawBitmapResizeWithoutRatio(canvas, bmpCardBack, posX, posY, layoutRate, 1.0f);
			} else {
				main.drawBitmapResizeWithoutRatio(canvas, getDrawBitmapCard(card), posX, posY, layoutRate, 1.0f);
			}
		} else {
			// Without a flip, the card's own reverse flag picks back or face, and only a face-up
			// card gets the selection overlay.
			if (card.getReverse()) {
				main.drawBitmapWithoutRatio(canvas, bmpCardBack, posX, posY);
			} else {
				main.drawBitmapWithoutRatio(canvas, getDrawBitmapCard(card), posX, posY);
				if (selCard == true) {
					main.drawBitmapWithoutRatio(canvas, bmpCard3, posX, posY);
				}
			}
		}
	}

	/**
	 * 選択中カードの描画
	 *
	 * @param canvas
	 *              描画領域
	 */
	void drawDragCard(Canvas canvas) {
		// In tap-and-drag mode the trick slot outline is also drawn here in the foreground while
		// South chooses a card, so it shows above the layout.
		if (main.settings.getControl() == GameSettings.CONTROL_TAP_AND_DRAG) {
			if (((main.engine.getState() == GameEngine.STATE_TRICK)
			|| (main.engine.getState() == GameEngine.STATE_LAST_TRICK))
			&& (main.engine.getTurn() == GameEngine.PLAYER_S)) {
				main.drawBitmap(canvas, bmpCard2, posCardSX, posCardSY);
			}
		}

		if (dragCard == null) {
			return;
		}

		// The held card is drawn at the position touchEventMove keeps, face or back as its own
		// flag says.
		int posX = dragMoveDiffX;
		int posY = dragMoveDiffY;
		if (dragCard.getReverse()) {
			main.drawBitmapWithoutRatio(canvas, bmpCardBack, posX, posY);
		} else {
			main.drawBitmapWithoutRatio(canvas, getDrawBitmapCard(dragCard), posX, posY);
		}
	}

	/**
	 * 「ドローメッセージ」の初期化
	 */
	void initDrawMessage() {
		bmpDrawMsgS = null;
		bmpDrawMsgN = null;
	}

	/**
	 * 「ドローメッセージ」の設定
	 *
	 * @param msg
	 *              [In]メッセージ
	 * @param width
	 *              [In]位置（X)
	 */
	void setDrawMessage(DrawBitmap msg, int width) {
		// Shows the message on the side of the player whose turn it is.
		int turn = main.engine.getTurn();
		setDrawMessage(msg, width, turn);
	}

	/**
	 * 「ドローメッセージ」の設定
	 *
	 * @param msg
	 *              [In]メッセージ
	 * @param width
	 *              [In]位置（X)
	 * @param turn
	 *              [In]ターン
	 */
	void setDrawMessage(DrawBitmap msg, int width, int turn) {
		DrawBitmap[] msgTmp = new DrawBitmap[1];
		msgTmp[0] = msg;
		setDrawMessage(msgTmp, width, turn);
	}

	/**
	 * 「ドローメッセージ」の設定
	 *
	 * @param msg
	 *              [In]メッセージ
	 * @param width
	 *              [In]位置（X)
	 */
	void setDrawMessage(DrawBitmap[] msg, int width) {
		int turn = main.engine.getTurn();
		setDrawMessage(msg, width, turn);
	}

	/**
	 * 「ドローメッセージ」の設定
	 *
	 * @param msg
	 *              [In]メッセージ
	 * @param width
	 *              [In]位置（X)
	 * @param turn
	 *              [In]ターン
	 */
	void setDrawMessage(DrawBitmap[] msg, int width, int turn) {
		// Other turn values, such as no player, are ignored.
		if (turn == GameEngine.PLAYER_S) {
			this.drawMsgWidthS = width;
			this.bmpDrawMsgS = msg;
		} else if (turn == GameEngine.PLAYER_N) {
			this.drawMsgWidthN = width;
			this.bmpDrawMsgN = msg;
		}
	}




	void drawMessage(Canvas canvas, DrawBitmap bmp, int width, int player) {
		drawMessage(canvas, new DrawBitmap[] { bmp }, width, player);
	}

	// player: DRAW_MSG_PLAYER_*
	void drawMessage(Canvas canvas, DrawBitmap[] bmp, int width, int player) {
		int y;
		int x;
		DrawBitmap bmpBack;
		float direction = 0;
		// South uses the lower row and the 1x backgrounds, North the upper row and the 2x ones; a
		// width equal to neither small nor medium falls through to the large layout.
		if (player == DRAW_MSG_PLAYER_S) {
			y = posMsgYS;
			if (width == posMsgWidthSmall) {
				x = posMsgXSmall;
				bmpBack = bmpMsg11;
			} else if (width == posMsgWidthMedium) {
				x = posMsgXMedium;
				bmpBack = bmpMsg12;
			} else {
				x = posMsgXLarge;
				bmpBack = bmpMsg13;
			}
			// direction is passed as the vertical factor: 1 for South and -1 for North.
			direction = 1;
		} else if (player == DRAW_MSG_PLAYER_N) {
			y = posMsgYN;
			if (width == posMsgWidthSmall) {
				x = posMsgXSmall;
				bmpBack = bmpMsg21;
			} else if (width == posMsgWidthMedium) {
				x = posMsgXMedium;
				bmpBack = bmpMsg22;
			} else {
				x = posMsgXLarge;
				bmpBack = bmpMsg23;
			}
			direction = -1;
		} else {
			y = 0;
			x = 0;
			bmpBack = null;
		}
		// Landscape swaps in the 3x background for both players but keeps each player's row and
		// direction.
		if (main.getOrientation() == BasicCanvas.ORIENTATION_LANDSCAPE) {
			if (width == posMsgWidthSmall) {
				bmpBack = bmpMsg31;
			} else if (width == posMsgWidthMedium) {
				bmpBack = bmpMsg32;
			} else {
				bmpBack = bmpMsg33;
			}
		}

		int ratioX = getMulRatioX(x);
		int ratioY = getMulRatioY(y);
		int allWidth = 0;
		for (int i = 0; i < bmp.length; i++) {
			DrawBitmap b = bmp[i];
			if (b != null) {
				allWidth += b.getWidth();
			}
		}
		// centre the message bitmaps inside the background
		int startX = (int)((getMulRatioX(width) - allWidth) / 2.0F) + ratioX;
		main.drawBitmapWithoutRatio(canvas, bmpBack, ratioX, ratioY, 0, direction);
		int stringWidth = 0;
		// Null entries are skipped and take no room in the row.
		for (int i = 0; i < bmp.length; i++) {
			DrawBitmap b = bmp[i];
			if (b != null) {
				main.drawBitmapWithoutRatio(canvas, bmp[i], startX + stringWidth, ratioY, 0, direction);
				stringWidth += b.getWidth();
			}
		}
	}

	DrawBitmap drawButton(Canvas canvas, DrawBitmap bmpBack, DrawBitmap bmpFront, int x, int y) {
		return drawButton(canvas, bmpBack, bmpFront, x, y, 0, 0);
	}

	/**
	 * Draws the back and then the front at the same spot and returns the front, which callers
	 * store as the button's hit area.
	 */
	DrawBitmap drawButton(Canvas canvas, DrawBitmap bmpBack, DrawBitmap bmpFront, int x, int y, float offX, float offY) {
		main.drawBitmap(canvas, bmpBack, x, y, offX, offY);
		main.drawBitmap(canvas, bmpFront, x, y, offX, offY);
		return bmpFront;
	}

	DrawBitmap getBitmapAreaCard(int x, int y) {
		return getBitmapAreaCard(x, y, 0, 0);
	}

	/**
	 * Always sized like the card image, placed by main.setPosition, which applies the screen
	 * ratio; the WithoutRatio variants take positions already in pixels.
	 */
	DrawBitmap getBitmapAreaCard(int x, int y, float offX, float offY) {
		return getBitmapArea(main.bmpManager.bmpCard1, x, y, offX, offY);
	}

	DrawBitmap getBitmapAreaCardWithoutRatio(int x, int y) {
		return getBitmapAreaCardWithoutRatio(x, y, 0, 0);
	}

	DrawBitmap getBitmapAreaCardWithoutRatio(int x, int y, float offX, float offY) {
		return getBitmapAreaWithoutRatio(main.bmpManager.bmpCard1, x, y, offX, offY);
	}

	DrawBitmap getBitmapArea(BasicBitmap bmp, int x, int y) {
		return getBitmapArea(bmp, x, y, 0, 0);
	}

	/**
	 * Builds a new DrawBitmap on every call, so each frame makes fresh area objects instead of
	 * moving shared ones.
	 */
	DrawBitmap getBitmapArea(BasicBitmap bmp, int x, int y, float offX, float offY) {
		DrawBitmap button = new DrawBitmap(main, bmp);
		main.setPosition(button, x, y, offX, offY);
		return button;
	}

	DrawBitmap getBitmapAreaWithoutRatio(BasicBitmap bmp, int x, int y) {
		return getBitmapAreaWithoutRatio(bmp, x, y, 0, 0);
	}

	DrawBitmap getBitmapAreaWithoutRatio(BasicBitmap bmp, int x, int y, float offX, float offY) {
		DrawBitmap button = new DrawBitmap(main, bmp);
		main.setPositionWithoutRatio(button, x, y, offX, offY);
		return button;
	}

	int getMulRatioX(int x) {
		// Truncates rather than rounds, unlike mulRateToPos: 199 at ratio 0.75 gives 149 (from
		// 149.25).
		return (int)(x * main.getRatioX());
	}

	int getMulRatioY(int y) {
		return (int)(y * main.getRatioY());
	}

	void showScoreDialog() {
		// At most one score dialog at a time, and none while the deal-end dialog is pending.
		if (isShowingDialog || dialogScore != null)
			return;
		LayoutInflater li = LayoutInflater.from(main.context);
		View v = li.inflate(R.layout.score_info, (ViewGroup)main.context.findViewById(R.id.layout_root));

		String name_s = getPlayerName(GameEngine.PLAYER_S);
		String name_n = getPlayerName(GameEngine.PLAYER_N);
		String total_s = String.valueOf(main.engine.getTotalS());
		String total_n = String.valueOf(main.engine.getTotalN());

		((TextView)v.findViewById(R.id.name_s)).setText(getPlayerName(GameEngine.PLAYER_S));
		((TextView)v.findViewById(R.id.name_n)).setText(getPlayerName(GameEngine.PLAYER_N));
		((TextView)v.findViewById(R.id.total_s)).setText(total_s);
		((TextView)v.findViewById(R.id.total_n)).setText(total_n);

		AlertDialog.Builder dialog = new AlertDialog.Builder(main.context);
		dialog.setView(v);
		dialog.setTitle(R.string.str_score);
		// Not cancelable, so it closes only through its button, whose handler clears dialogScore.
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.str_close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialogScore == null)
					return;
				dialogScore = null;
				dialog.dismiss();
			}
		});
		// Kept so dismissDialog can close it when a game resets.
		dialogScore = dialog.show();
	}

	void setDealEnd() {
		// Nobody has the turn while the score is shown.
		setTurn(GameEngine.NO_PLAYER);
		main.engine.setState(GameEngine.STATE_SCORE);
		drawView();
		// When replay is skipping, a deal that does not end the game moves straight to the next
		// deal without a dialog.
		if (!main.engine.checkGameEnd()) {
			if (main.context.isReplayMode() && skipReplayFlg) {
				main.engine.changeDealer();
				main.engine.countDeal();
				clickDeal();
				return;
			}
		}
		// Set before the dialog is queued, so no score dialog can open in the meantime.
		isShowingDialog = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				main.context.handler.post(new Runnable() {
					@Override
					public void run() {
						showDealEndDialog();
					}
				});
			}
		}).start();
	}

	void showDealEndDialog() {
		LayoutInflater li = LayoutInflater.from(main.context);
		View v = li.inflate(R.layout.score, (ViewGroup)main.context.findViewById(R.id.layout_root));

		String name_s = getPlayerName(GameEngine.PLAYER_S);
		String name_n = getPlayerName(GameEngine.PLAYER_N);
		String total_s = String.valueOf(main.engine.getTotalS());
		String total_n = String.valueOf(main.engine.getTotalN());

		((TextView)v.findViewById(R.id.name_s)).setText(getPlayerName(GameEngine.PLAYER_S));
		((TextView)v.findViewById(R.id.name_n)).setText(getPlayerName(GameEngine.PLAYER_N));
		((TextView)v.findViewById(R.id.score_s)).setText(String.valueOf(main.engine.getScoreS()));
		((TextView)v.findViewById(R.id.score_n)).setText(String.valueOf(main.engine.getScoreN()));
		((TextView)v.findViewById(R.id.point_s)).setText(getPointStringWithPlusSign(main.engine.getGamePointS()));
		((TextView)v.findViewById(R.id.point_n)).setText(getPointStringWithPlusSign(main.engine.getGamePointN()));
		((TextView)v.findViewById(R.id.total_s)).setText(total_s);
		((TextView)v.findViewById(R.id.total_n)).setText(total_n);

		// At game end the winner label is filled and, outside replay, the final names, totals,
		// ranks and winners are written into the log and the stats.
		if (main.engine.checkGameEnd()) {
			int playerID = main.engine.checkGameWinner();
			String str_s = getWinnerString(GameEngine.PLAYER_S, playerID);
			String str_n = getWinnerString(GameEngine.PLAYER_N, playerID);
			((TextView)v.findViewById(R.id.winner_s)).setText(str_s);
			((TextView)v.findViewById(R.id.winner_n)).setText(str_n);

			if (!main.context.isReplayMode()) {
				// Log
				main.log.data.setMaxDeal(main.engine.getDeal());
				main.log.data.setDate(Common.getDateTimeString());
				main.log.data.setPlayerNumber(GameEngine.MAX_PLAYER_NUMBER);
				main.log.data.setName(GameEngine.PLAYER_S, name_s);
				main.log.data.setName(GameEngine.PLAYER_N, name_n);
				main.log.data.setTotal(GameEngine.PLAYER_S, total_s);
				main.log.data.setTotal(GameEngine.PLAYER_N, total_n);
				int rank_s = getGameRank(GameEngine.PLAYER_S, playerID);
				int rank_n = getGameRank(GameEngine.PLAYER_N, playerID);
				boolean winner_s = getGameWinner(GameEngine.PLAYER_S, playerID);
				boolean winner_n = getGameWinner(GameEngine.PLAYER_N, playerID);
				main.log.data.setRank(GameEngine.PLAYER_S, rank_s);
				main.log.data.setRank(GameEngine.PLAYER_N, rank_n);
				main.log.data.setWinner(GameEngine.PLAYER_S, winner_s);
				main.log.data.setWinner(GameEngine.PLAYER_N, winner_n);
				// Stats record only South's result, the side played on this device.
				statsData.setRank(rank_s);
				statsData.setWinner(winner_s);
			}
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(main.context);
		dialog.setView(v);
		dialog.setTitle(R.string.str_score);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.str_close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// If a reset already dismissed the dialog, dialogScore is null and the click does
				// nothing.
				if (dialogScore == null)
					return;
				isShowingDialog = false;
				// Game over: the log and stats are saved, the engine returns to STATE_NONE and the
				// next game is set up.
				if (main.engine.checkGameEnd()) {
					savePlayLogAndStats();
					main.engine.setState(GameEngine.STATE_NONE);
					state = 0;
					setGameEnd();
				} else {
					// Otherwise the dealer changes and the next deal begins; in a network game
					// only the side whose engine dealer is South deals, while the other waits in
					// STATE_DEAL for netReadDeal.
					main.engine.changeDealer();
					main.engine.countDeal();
					if (checkNet()) {
						if (main.engine.getDealer() == GameEngine.PLAYER_S) {
							clickDeal();
						} else {
							main.engine.setState(GameEngine.STATE_DEAL);
							state = getThinkState();
						}
					} else {
						clickDeal();
					}
				}
				dialog.dismiss();
				dialogScore = null;
			}
		});
		dialogScore = dialog.show();
	}

	String getWinnerString(int p, int playerID) {
		if (p == playerID)
			return main.context.getResources().getString(R.string.str_winner);
		return "";
	}

	String getPointStringWithPlusSign(int point) {
		// Only gains are shown, as +n; zero or a negative value shows nothing.
		if (point > 0)
			return "+" + String.valueOf(point);
		return "";
	}

	void setGameEnd() {
		// Replay starts over from the beginning of the log through newgame.
		if (main.context.isReplayMode()) {
			newgame();
			return;
		}
		main.context.showInterstitial();
		if (checkNet()) {
			// Online play hands over to the service to arrange a rematch; a direct connection
			// starts the next game at once with the same first dealer, in state 6 on the side that
			// deals and 5 on the other.
			if (checkNetOnline()) {
				netOnlineRematch = true;
				main.net.next();
			} else {
				initNewgame(true);
				main.engine.setDealer(netFirstDealer);
				if (netFirstDealer == GameEngine.PLAYER_S)
					state = 6;
				else
					state = 5;
				drawView();
			}
		} else {
			// net == false
			newgame();
		}
	}

	void setOnlineRematch() {
		// Same restart as a direct-connection game end, used for online play.
		initNewgame(true);
		main.engine.setDealer(netFirstDealer);
		if (netFirstDealer == GameEngine.PLAYER_S)
			state = 6;
		else
			state = 5;
		drawView();
	}

	void setOnlineRematchCancel() {
		// Ends the online session and returns to a new game without the connection, which also
		// resets the network state in initNewgame.
		main.net.end();
		initNewgame(false);
		state = 0;
		drawView();
	}

	void savePlayLogAndStats() {
		// An AI opponent with netFlg set is recorded under the online public game type.
		if (main.context.isReplayMode())
			return;
		int opponent = main.settings.getOpponent();
		if (opponent == GameSettings.OPPONENT_AI && netFlg)
			opponent = GameSettings.OPPONENT_ONLINE_PUBLIC;
		int level = main.settings.getAILevel();
		int gameTypeID = main.stats.getGameTypeID(opponent, level);
		statsData.setGameTypeID(gameTypeID);
		main.stats.setGameStatsData(statsData);
		main.stats.save();
		// Deletes the saved game and the log's save file after adding the finished game to the log
		// history, with the log size setting passed as the limit.
		main.save.deleteData();
		int maxlog = main.settings.getLogSize();
		main.log.addGameLogData(maxlog);
		main.log.deleteSaveFile();
	}

	void drawPlayerName(Canvas canvas) {
		// Shows only North's name, centred at the top; empty names are not drawn.
		if (main.engine.getState() == GameEngine.STATE_NONE)
			return;
		String name = getPlayerName(GameEngine.PLAYER_N);
		if (name == null || name.equals(""))
			return;
		TextPaint p = getInfoLineTextPaint(getFontSizeName());
		int width = getInfoLineTextWidth(p, name);
		int height = getInfoLineTextHeight(p);
		int x = (canvasWidth / 2 - width / 2) + main.getDiffX();
		int y = main.getDiffY();
		drawInfoLineText(canvas, p, name, width, height, x, y, x + width, y);
	}

	void drawNetNotification(Canvas canvas) {
		if (main.context.isReplayMode()) {
			return;
		}
		// During connection setup (states 9 and 10) shows the setup message; when not connected
		// and a notifier exists, shows the online room count if it is above zero.
		if (state == 9 || state == 10) {
			drawNotification(canvas, main.context.getString(R.string.net_msg_init));
		} else if (!checkNetConnection()) {
			if (onlineNotify != null) {
				int count = NetOnlineNotify.getRoomCount();
				if (count > 0) {
					String s = main.context.getString(R.string.online_notify).replace("#count#", String.valueOf(count));
					drawNotification(canvas, s);
				}
			}
		}
	}

	void drawNetOnlineState(Canvas canvas) {
		if (!checkNetOnline())
			return;
		if (main.net == null || !checkNet()) {
			return;
		}
		// The rematch icon and the connection icon share the top-centre spot, and both may be
		// drawn in the same frame.
		if (netOnlineStateRematch != 4) {
			int x = (canvasWidth - bmpIconRematch.getWidth()) / 2;
			int y = main.getDiffY();
			if (netOnlineStateRematch == 5) {
				main.drawBitmapWithoutStart(canvas, bmpIconRematch, x, y);
			} else if (netOnlineStateRematch == 6) {
				main.drawBitmapWithoutStart(canvas, bmpIconRematchCancel, x, y);
			}
		}
		if (netOnlineState == 0 || netOnlineState == 1) {
			return;
		}
		int x = (canvasWidth - bmpIconDisconnect.getWidth()) / 2;
		int y = main.getDiffY();
		if (netOnlineState == 2) {
			main.drawBitmapWithoutStart(canvas, bmpIconWarning, x, y);
		} else if (netOnlineState == 3) {
			main.drawBitmapWithoutStart(canvas, bmpIconDisconnect, x, y);
		}
	}

	void initNet() {
		// Returns the handshake to its first step and clears the first dealer.
		netFirstDealer = GameEngine.NO_PLAYER;
		netInitStage = 0;
		main.settings.setNetValue();
	}

	void initNetOnlineState() {
		netOnlineState = 0;
		initNetOnlineStateRematch();
	}

	void initNetOnlineStateRematch() {
		netOnlineStateRematch = 4;
		netOnlineRematch = false;
	}

	void initNetGame() {
		// When a rematch is starting, asks the online service to change to state 4 and clears the
		// rematch flag, so checkGameStateNone stops waiting.
		if (checkNetOnline()) {
			if (netOnlineRematch) {
				main.net.changeState(4);
				netOnlineRematch = false;
			}
		}
	}

	@Override
	void doNet() {
		// State 10 blocks taps and shows the setup message until the handshake completes.
		state = 10;
		errorNetFlg = false;
		setNetFlg(true);
		initNet();
		initNetOnlineState();
		drawView();
	}

	@Override
	void doNetInit() {
		try {
			// Runs one handshake step per call; server and client each track their step in
			// netInitStage, and any IOException ends in errorNet.
			if (main.net.getConnectionType() == NetService.TYPE_SERVER) {
				netServer();
			} else {
				netClient();
			}
		} catch (IOException e) {
			errorNet();
		}
	}

	@Override
	void doNetError() {
		initNet();
		forceDrawView();
	}

	void doNetOnlineChangeState(int st) {
		// 4, 5 and 6 are rematch values; any other value is the connection state.
		if (st == 5 || st == 6 || st == 4) {
			netOnlineStateRematch = st;
		} else {
			netOnlineState = st;
		}
		forceDrawView();
	}

	void doNetOnlineDisconnect(int category, int st) {
		errorNet();
		// Category 0 or state 1 also abandon the game for a new one without the connection.
		if (category == 0 || st == 1) {
			main.vPanel.initNewgame(false);
		}
		forceDrawView();
	}

	boolean doNetRead() {
		boolean drawflg = false;
		try {
			// Reads the peer's move for the current engine state; a null read means no message
			// yet, and the read is tried again on a later call. STATE_MARRIAGE reads nothing from
			// the network.
			if (main.engine.getState() == GameEngine.STATE_NONE) {
				drawflg = netReadCut();
			} else if (main.engine.getState() == GameEngine.STATE_DEAL) {
				drawflg = netReadDeal();
			} else if (main.engine.getState() == GameEngine.STATE_TRICK) {
				drawflg = netReadTrick();
			} else if (main.engine.getState() == GameEngine.STATE_DRAW1 || main.engine.getState() == GameEngine.STATE_DRAW2) {
				drawflg = netReadDraw();
			} else if (main.engine.getState() == GameEngine.STATE_MARRIAGE) {
				drawflg = netReadMarriage();
			} else if (main.engine.getState() == GameEngine.STATE_LAST_TRICK) {
				drawflg = netReadLastTrick();
			}
		} catch (IOException e) {
			errorNet();
		}
		return drawflg;
	}

	void netServer() throws IOException {
		// Each call does one step and advances netInitStage only when the step completes, so a
		// null read simply retries later. Server order: check the protocol line, send its own init
		// text, read the client's name, send its name, answer the position query, answer option
		// queries until end options, then wait for ok.
		if (netInitStage == 0) {
			// net protocol
			String msg = main.net.read();
			if (msg == null)
				return;
			if (!checkNetProtocolServer(msg))
				return;
			netInitStage++;
		} else if (netInitStage == 1) {
			main.net.write(getNetInitText());
			netInitStage++;
		} else if (netInitStage == 2) {
			String name = main.net.read();
			if (name == null)
				return;
			// logSelf true: if both names are equal, the server's own copy gets suffix 1.
			netSetName(netGetName(), name, true);
			netInitStage++;
		} else if (netInitStage == 3) {
			String msg = netGetName();
			main.net.write(msg);
			netInitStage++;
		} else if (netInitStage == 4) {
			// options
			String msg = main.net.read();
			if (msg == null)
				return;
			if (!msg.equals("position"))
				throw new IOException();
			netInitStage++;
		} else if (netInitStage == 5) {
			main.net.write("non-dealer");
			netInitStage++;
		} else if (netInitStage == 6) {
			String msg = main.net.read();
			if (msg == null)
				return;
			// Each known option is answered with the server's value, which the server also stores
			// as the network value; an unknown option gets disable, which the client treats as
			// keeping its own value.
			if (msg.equals("target game points")) {
				int target = main.settings.getTargetGamePoints();
				main.settings.setNetTargetGamePoints(target);
				main.net.write(String.valueOf(target));
			} else if (msg.equals("extra game points")) {
				int extra = main.settings.getExtraGamePoints();
				main.settings.setNetExtraGamePoints(extra);
				main.net.write(String.valueOf(extra));
			} else if (msg.equals("resuming")) {
				String s;
				// The resume answer is the encrypted saved state when the service reports a
				// resume; otherwise it is none, and the server becomes the dealer.
				if (main.net.checkResume()) {
					NetResumeData data = new NetResumeData(main);
					data.setData();
					String key = "$+!%(+*!/(%-*$";
					s = Common.encrypt(data.getDataString(), key);
				} else {
					main.engine.setDealer(GameEngine.PLAYER_S);
					s = "none";
				}
				main.net.write(s);
			} else if (msg.equals("end options")) {
				main.net.write("ok");
				netInitStage++;
			} else {
				main.net.write("disable");
			}
		} else if (netInitStage == 7) {
			String msg = main.net.read();
			if (msg == null)
				return;
			// The client's final ok completes the handshake, and netWriteSettings sets up the new
			// or resumed game.
			if (!msg.equals("ok"))
				throw new IOException();
			netWriteSettings();
		}
	}


	
	void netClient() throws IOException {
		
		// Mirror of netServer: the client sends each query first and reads the reply on a later
		// call. The options are asked in a fixed order (target points, extra points, resuming, end
		// options).
		if (netInitStage == 0) { // version check
			main.net.write(getNetInitText());
			netInitStage++;
			
		} else if (netInitStage == 1) { // version check
			String s = main.net.read();
			if (s == null) {
				return;
			}
			if (checkNetProtocolClient(s) == false) {
				return;
			}
			netInitStage++;
			
		} else if (netInitStage == 2) { // name
			String my = netGetName();
			
			main.net.write(my);
			netInitStage++;
			
		} else if (netInitStage == 3) { // name
			String s = main.net.read();
			if (s == null) {
				return;
			}
			String my = netGetName();
			netSetName(my,s,false);
			netInitStage++;
			
		} else if (netInitStage == 4) { // position
			main.net.write("position");
			netInitStage++;
			
		} else if (netInitStage == 5) { // position
			String s = main.net.read();
			if (s == null) {
				return;
			}
			if (s.equals("non-dealer") == false) {
				throw new IOException();
			}
			netInitStage++;
			
		} else if (netInitStage == 6) { // target game points
			main.net.write("target game points");
			
			netInitStage++;
			
		} else if (netInitStage == 7) { // target game points
			String s = main.net.read();
			if (s == null) {
				return;
			}
			// disable keeps the client's own value; otherwise the server's number is used, and a
			// reply that is not a number throws NumberFormatException from here.
			if (s.equals("disable") == false) {
				int gamePoints = Integer.parseInt(s);
				main.settings.setNetTargetGamePoints(gamePoints);
			}
			netInitStage++;
			
		} else if (netInitStage == 8) { // extra game points
			main.net.write("extra game points");
			
			netInitStage++;
			
		} else if (netInitStage == 9) { // extra game points
			String s = main.net.read();
			if (s == null) {
				return;
			}
			if (s.equals("disable") == false) {
				int gamePoints = Integer.parseInt(s);
				main.settings.setNetExtraGamePoints(gamePoints);
			}
			netInitStage++;

		} else if (netInitStage == 10) { // resuming
			main.net.write("resuming");
			
			netInitStage++;
			
		} else if (netInitStage == 11) { // resuming
			String s = main.net.read();
			if (s == null) {
				return;
			}
			// The client's engine dealer is always North, the mirror of the server's South.
			main.engine.setDealer(GameEngine.PLAYER_N);
			
			if (s.equals("disable") == false) {
				if (s.equals("none") == false) {
					// Resume data arrives encrypted with the same fixed key netServer uses.
					netResumingData = Common.decrypt(s,"$+!%(+*!/(%-*$");
				} else {
					netResumingData = null;
				}
			}
			netInitStage++;
			
		} else if (netInitStage == 12) { // end options
			main.net.write("end options");
			
			netInitStage++;
			
		} else if (netInitStage == 13) { // end options
			String s = main.net.read();
			if (s == null) {
				return;
			}
			if (s.equals("ok")==false) {
				throw new IOException();
			}
			netInitStage++;
			
		} else if (netInitStage == 14) { // ok
			main.net.write("ok");
			netReadSettings();
		}
		
		
	}
	
	
	void netWriteSettings() throws IOException {
		// Server side: keeps saving on this side and makes South the first dealer. Without a
		// resume it resets the log and engine and waits in state 6 with the cut button; with a
		// resume it continues from the current engine state.
		netSaveFlg = true;
		netFirstDealer = GameEngine.PLAYER_S;
		
		if (main.net.checkResume() == false) {
			// no resuming
			dismissDialog();
			initFlg();

			main.log.initData(main.settings);
			main.log.data.setDealer(GameEngine.PLAYER_S);
			main.log.data.setGameSettings(main.settings);

			main.engine.newgame();
			main.engine.setDealer(GameEngine.PLAYER_S);
			main.engine.setState(GameEngine.STATE_NONE);
			state = 6;
			
			main.net.showConnected();
			
		} else {
			state = getThinkState();
			setTitleBar();
		}
		drawView();
	}
	
	void netReadSettings() throws IOException {
		// Client side: no saving, and North is the first dealer. Without resume data the client
		// waits in state 5 for the server's cut; otherwise the received state is loaded with
		// PLAYER_N passed.
		netSaveFlg = false;
		netFirstDealer = GameEngine.PLAYER_N;
		
		main.log.initData(main.settings);
		main.log.data.setDealer(GameEngine.PLAYER_N);
		main.log.data.setGameSettings(main.settings);

		dismissDialog();
		initFlg();

		if (netResumingData == null) {
			// no resuming
			main.engine.newgame();
			main.engine.setDealer(GameEngine.PLAYER_N);
			main.engine.setState(GameEngine.STATE_NONE);
			state = 5;
			
			main.net.showConnected();
		} else {
			// resuming
			NetResumeData data = new NetResumeData(main);
			data.setDataString(netResumingData);
			data.loadData(GameEngine.PLAYER_N);
			state = getThinkState();
			setTitleBar();
			main.context.setShowBanner(false);
		}
		drawView();
	}
	
	void netWriteCut() throws IOException {
		// Sends the whole shuffled layout, encrypted, so both sides cut from the same deck.
		String cardLayout = main.engine.getCardLayout().getDataString();
		main.net.write(
				Common.encrypt(cardLayout, "$+!%(+*!/(%-*$"));
	}
	
	boolean netReadCut() throws IOException {
		String s = main.net.read();
		if (s == null) {
			return false;
		}
		// Applies the peer's layout and runs the same cut animation as the side that cut.
		main.engine.setState(GameEngine.STATE_CUT);
		setTitleBar();
		main.engine.getCardLayout().setDataString(Common.decrypt(s,"$+!%(+*!/(%-*$"));
		
		motionSeq = 0;
		setAnimationCut();
		return true;
	}
	
	void netWriteDeal() throws IOException {
		String cardLayout = main.engine.getCardLayout().getDataString();
    	main.net.write(
    			Common.encrypt(cardLayout, "$+!%(+*!/(%-*$"));
	}
	
	boolean netReadDeal() throws IOException {
		String s = main.net.read();
		if (s == null) {
			return false;
		}
		main.engine.setState(GameEngine.STATE_DEAL);
		setTitleBar();
		main.engine.getCardLayout().setDataString(Common.decrypt(s,"$+!%(+*!/(%-*$"));
		
		motionSeq = 0;
		setAnimationDeal();
		return true;
	}
	
	void netWriteTrick(Card card) throws IOException {
		// Moves travel as text: trick, marriage, cancel and last trick carry the card key after a
		// colon, while exchange, close and draw are sent as bare words.
		main.net.write("trick:" + card.getKey());
	}
	
	void netWriteMarriage(Card card) throws IOException {
		main.net.write("marriage:" + card.getKey());
	}
	
	void netWriteMarriageCancel(Card card) throws IOException {
		main.net.write("cancel:" + card.getKey());
	}
	
	void netWriteExchange() throws IOException {
		main.net.write("exchange");
	}
	
	void netWriteClose() throws IOException {
		main.net.write("close");
	}
	
	boolean netReadTrick() throws IOException {
		
		String s = main.net.read();
		if (s == null) {
			return false;
		}
		if (s.startsWith("trick")) {
			int i = netReadHandIndex(s);
			Card card = main.engine.getHandCardByIndex(i);
			clickTrickCard(card,i);
			
		} else if (s.startsWith("marriage")) {
			// Marriage and cancel still play the card as a trick card; the flag tells
			// netReadMarriage what to do when the engine reaches STATE_MARRIAGE.
			netMarriage = true;
			int i = netReadHandIndex(s);
			Card card = main.engine.getHandCardByIndex(i);
			clickTrickCard(card,i);
			
		} else if (s.startsWith("cancel")) {
			netMarriage = false;
			int i = netReadHandIndex(s);
			Card card = main.engine.getHandCardByIndex(i);
			clickTrickCard(card,i);
			
		} else if (s.equals("exchange")) {
			clickExchange();
			
		} else if (s.equals("close")) {
			clickClose();
			
		} else {
			// An unknown message counts as a protocol error.
			throw new IOException();
		}
		
		return true;
	}
	
	boolean netReadMarriage() throws IOException {
		// Reads nothing: the decision already arrived with the card in netReadTrick.
		if (netMarriage) {
			clickMarriage();
		} else {
			clickMarriageCancel();
		}
		return true;
	}
	
	void netWriteDraw() throws IOException {
		main.net.write("draw");
	}
	
	boolean netReadDraw() throws IOException {

		String s = main.net.read();
		if (s == null) {
			return false;
		}
		if (s.equals("draw")) {
			clickDraw();
		} else if (s.equals("exchange")) {
			clickExchange();
		} else if (s.equals("close")) {
			clickClose();
		} else {
			throw new IOException();
		}
		
		return true;
	}
	
	void netWriteLastTrick(Card card) throws IOException {
		main.net.write("last trick:" + card.getKey());
	}
	
	boolean netReadLastTrick() throws IOException {

		String s = main.net.read();
		if (s == null) {
			return false;
		}
		if (s.startsWith("last trick")) {
			// do nothing
		} else {
			throw new IOException();
		}
		
		int i = netReadHandIndex(s);
		Card card = main.engine.getHandCardByIndex(i);
		clickLastTrick(card,i);
		
		return true;
	}
	
	private int netReadHandIndex(String s) throws IOException {
		// Expects exactly one colon, as in trick:23; a bad number, a key not in the current hand,
		// or an empty slot all become IOException, so the caller reports a network error.
		String[] ss = s.split(":");
		if (ss.length != 2) {
			throw new IOException();
		}
		int key;
		try {
			key = Integer.parseInt(ss[1]);
		} catch (NumberFormatException e) {
			throw new IOException();
		}
		int i = main.engine.getHandIndexByKey(key);
		if (i < 0 || main.engine.getHandCardByIndex(i) == null) {
			throw new IOException();
		}
		return i;
	}
	

	String netGetName() {
		// Online play uses the separate online name from the settings.
		if (checkNetOnline()) {
			return main.settings.getOnlineName();
		} else {
			return main.settings.getPlayerName();
		}
	}
	
	void netSetName(String s, String n, boolean logSelf) {
		// Both names are first cut to the maximum length; equal names get suffixes so the two
		// sides show different names, and logSelf keeps them consistent across devices. With both
		// players named Player, the server shows itself as Player1 and the peer as Player2, and
		// the client shows itself as Player2 and the peer as Player1.
		int lengthMax = main.getResources().getInteger(R.integer.max_length_net_name);
		if (s.length() >= lengthMax) {
			s = s.substring(0, lengthMax);
		}
		if (n.length() >= lengthMax) {
			n = n.substring(0, lengthMax);
		}
		
		if (s.equals(n)) {
			if (logSelf) {
				netPlayerNameS = s + "1";
				netPlayerNameN = n + "2";
			} else {
				netPlayerNameS = s + "2";
				netPlayerNameN = n + "1";
			}
		} else {
			netPlayerNameS = s;
			netPlayerNameN = n;
		}
	}
	
	//--------------------------------------------
	/*
	 * WAIT
	 */
	void setAnimationMessageWait() {
		// Draws the frame with the message, then waits for the message time;
		// exitAnimationMessageWait applies motionNextState afterwards.
		drawView();
		setMotionWait(getAnimationSpeedMessage());
		anmManager.init(AC_MSG_WAIT, 4);
		startAnimation();
	}

	void exitAnimationMessageWait() {
		// Restores the saved state, passes the turn if motionChangeTurn is set, and stops the
		// animation.
		main.engine.setState(motionNextState);
        if (motionChangeTurn) {
        	changeTurn();
        }
        stopAnimation(getThinkState());
	}

	//--------------------------------------------
	/*
	 * CUT
	 */
	void setAnimationCut() {
		// Step 0 moves two cards from the stock to the cut spots, step 1 flips both, and step 2
		// waits so the result can be read; exitAnimationCut advances between the steps.
		if (motionSeq == 0) {
			initCut();
			CardLayout cardLayout = main.engine.getCardLayout();
			Card[] card = new Card[2];
			DrawBitmap[] from = new DrawBitmap[2];
			DrawBitmap[] to = new DrawBitmap[2];
			
			Card cutCard0;
			Card cutCard1;
			int placeS = 0;
			int placeN = 1;
			// The first card popped always goes to slot 0 and to the side that is not the engine
			// dealer. Because the server's engine dealer is South and the client's is North, both
			// devices give the same card to the same person.
			if (main.engine.getDealer() == GameEngine.PLAYER_S) {
				placeS = 1;
				placeN = 0;
				cutCard0 = cardLayout.pile.popCard();
				cutCard1 = cardLayout.pile.popCard();
			} else {
				cutCard1 = cardLayout.pile.popCard();
				cutCard0 = cardLayout.pile.popCard();
			}
			
			card[placeS] = cutCard1;
			from[placeS] = getBitmapAreaPile();
			to[placeS] = getBitmapAreaCutS();
			
			card[placeN] = cutCard0;
			from[placeN] = getBitmapAreaPile();
			to[placeN] = getBitmapAreaCutN();
			
			setMotionMoveAllTypeC(card, from, to, 0);
			main.soundManager.play(SoundManager.SOUND_SLIDE);
			anmManager.init(AC_CUT, 8);
		} else if (motionSeq == 1) {
			CardLayout cardLayout = main.engine.getCardLayout();
			Card[] cutCard = new Card[2];
			cutCard[0] = cardLayout.cutS;
			cutCard[1] = cardLayout.cutN;

			DrawBitmap[] flipBitmap0 = new DrawBitmap[2];
			flipBitmap0[0] = getBitmapAreaCutS();
			flipBitmap0[1] = getBitmapAreaCutN();

			setMotionFlipAll(cutCard, flipBitmap0, 2); 
			anmManager.init(AC_CUT, 3);
		} else if (motionSeq == 2) {
			drawView();
			setMotionWait(getAnimationSpeedCut());
			animationWait();
			anmManager.init(AC_CUT, 4);
		}
		startAnimation();
	}

	void exitAnimationCut() {
		if (motionSeq == 0) {
			CardLayout cardLayout = main.engine.getCardLayout();
			int placeS = 0;
			int placeN = 1;
			// Reads the cards back using the same slot rule as setAnimationCut.
			if (main.engine.getDealer() == GameEngine.PLAYER_S) {
				placeS = 1;
				placeN = 0;
			}
			cardLayout.cutS = mMoveAllTypeC.card[placeS];
			cardLayout.cutN = mMoveAllTypeC.card[placeN];
			motionSeq++;
		} else if (motionSeq == 1) {
			main.soundManager.play(SoundManager.SOUND_PUT);
			CardLayout cardLayout = main.engine.getCardLayout();
			cardLayout.cutS.setReverse(false);
			cardLayout.cutN.setReverse(false);
			motionSeq++;
		} else if (motionSeq == 2) {
			CardLayout cardLayout = main.engine.getCardLayout();
			int dealer = main.engine.getCutWinner(cardLayout.cutS,cardLayout.cutN);
			// getCutWinner returns NO_PLAYER for a tie.
			if (dealer != GameEngine.NO_PLAYER) {
				main.engine.setDealer(dealer);
				main.engine.countDeal();
				main.engine.setState(GameEngine.STATE_DEAL);
				if (checkNet()) {
					if (netFirstDealer == GameEngine.PLAYER_S) {
						clickDeal();
					} else {
						stopAnimation(5);
					}
				} else {
					clickDeal();
				}
				return;
			} else {
				// tie with an empty pile: cut again from the start
				if (main.engine.layout.pile.size() == 0) {
					if (checkNet()) {
						if (netFirstDealer == GameEngine.PLAYER_S) {
							clickCut();
						} else {
							stopAnimation(5);
						}
					} else {
						clickCut();
					}
					return;
				}
				// A tie with cards left clears the cut cards and cuts again from the remaining
				// stock without reshuffling.
				cardLayout.cutS = null;
				cardLayout.cutN = null;
				motionSeq = 0;
				setAnimationCut();
				return;
			}
		}
		setAnimationCut();
	}

	//--------------------------------------------
	/*
	 * DEAL
	 */
	void setAnimationDeal () {
		// Step 0 deals both hands in packets, 1 moves the next stock card to the flip spot, 2
		// flips it, 3 moves it to the trump place, 4 turns South's cards face up and 5 sorts
		// South's hand.
		if (motionSeq == 0) {
			initDeal();
			CardLayout cardLayout = main.engine.getCardLayout();
			int handMaxIndex = main.engine.getMaxHandSize();
			DrawBitmap[] toS = getBitmapAreaHandS(handMaxIndex);
			DrawBitmap[] toN = getBitmapAreaHandN(handMaxIndex);
			Card[] card = new Card[handMaxIndex * 2];
			DrawBitmap[] from = new DrawBitmap[handMaxIndex * 2];
			DrawBitmap[] to = new DrawBitmap[handMaxIndex * 2];
			
			// turn 1 means South receives and 0 means North; the side that is not the dealer
			// receives first.
			int turn = 1;
			if (main.engine.getDealer() == GameEngine.PLAYER_S) {
				turn = 0;
			}
			
			int[] cardDeal = main.engine.getCardDeal();
			
			int countDeal = 0;
			int indexDeal = 0;
			int indexS = 0;
			int indexN = 0;
			for (int i=0; i<card.length; i++) {
				// cardDeal lists packet sizes; after each full packet the receiver changes. If
				// getCardDeal returned {3,3,3,3}, the non-dealer would get cards 1 to 3, the
				// dealer 4 to 6, and so on; cardDeal needs an entry for every packet the loop
				// reaches.
				if (countDeal == cardDeal[indexDeal]) {
					turn ^= 1;
					indexDeal++;
					countDeal = 0;
				}
				if (turn == 1) {
					from[i] = getBitmapAreaPile();
					to[i] = toS[indexS];
					indexS++;
				} else {
					from[i] = getBitmapAreaPile();
					to[i] = toN[indexN];
					indexN++;
				}
				card[i] = cardLayout.pile.popCard();
		
				countDeal++;
			}
			
			setMotionMoveAllTypeC(card, from, to, 0);
			main.soundManager.play(SoundManager.SOUND_SLIDE, getSoundDealLoopCount());
			
			anmManager.init(AC_DEAL, 8);
		} else if (motionSeq == 1) {
			CardLayout cardLayout = main.engine.getCardLayout();
			Card trump = cardLayout.pile.popCard();
			DrawBitmap from = getBitmapAreaPile();
			DrawBitmap to = getBitmapAreaTrumpMove();
			setMotionMove(trump, from, to);
			
			anmManager.init(AC_DEAL, 5);
		} else if (motionSeq == 2) {
			DrawBitmap flipBitmap = getBitmapAreaTrumpMove();
			setMotionFlip(mMove.card, flipBitmap);
			
			anmManager.init(AC_DEAL, 2);
		} else if (motionSeq == 3) {
			DrawBitmap from = getBitmapAreaTrumpMove();
			DrawBitmap to = getBitmapAreaTrump();
			setMotionMove(mFlip.card,from,to, 1);
			
			anmManager.init(AC_DEAL, 5);
		} else if (motionSeq == 4) {
			CardLayout cardLayout = main.engine.getCardLayout();
			Card[] cardS = main.engine.getCardListWithoutNull(cardLayout.handS);
			DrawBitmap[] flipBitmap1 = getBitmapAreaHandS(cardS.length);
			
			setMotionFlipAll(cardS, flipBitmap1, 2);
			
			anmManager.init(AC_DEAL, 3);
		} else if (motionSeq == 5) {
			CardLayout cardLayout = main.engine.getCardLayout();
			Card[] cardSorted = main.engine.getSortedHandS(main.settings.getAutoSort());
			DrawBitmap[] bitmapAll = getBitmapAreaHandS(cardSorted.length);
			DrawBitmap[] from = new DrawBitmap[cardSorted.length];
			DrawBitmap[] to = new DrawBitmap[cardSorted.length];
			for (int i=0; i<cardSorted.length; i++) {
				from[i] = bitmapAll[main.engine.getListIndex(cardLayout.handS,cardSorted[i])];
				to[i] = bitmapAll[i];
			}
			for (int i=0; i<cardLayout.handS.length; i++) {
				cardLayout.handS[i] = null;
			}
			setMotionMoveAll(cardSorted, from, to);
			anmManager.init(AC_DEAL, 6);
		}
		startAnimation();
	}

	void exitAnimationDeal() {
		if (motionSeq == 0) {
			CardLayout cardLayout = main.engine.getCardLayout();
			int handMaxIndex = main.engine.getMaxHandSize();
			Card[] card = new Card[handMaxIndex * 2];
			
			// Repeats the packet walk of setAnimationDeal step 0 so each card lands in the slot it
			// was animated to; the two loops must stay identical.
			int turn = 1;
			if (main.engine.getDealer() == GameEngine.PLAYER_S) {
				turn = 0;
			}
			int[] cardDeal = main.engine.getCardDeal();
			
			int countDeal = 0;
			int indexDeal = 0;
			int indexS = 0;
			int indexN = 0;
			for (int i=0; i<card.length; i++) {
				if (countDeal == cardDeal[indexDeal]) {
					turn ^= 1;
					indexDeal++;
					countDeal = 0;
				}
				if (turn == 1) {
					cardLayout.handS[indexS] = mMoveAllTypeC.card[i];
					indexS++;
				} else {
					cardLayout.handN[indexN] = mMoveAllTypeC.card[i];
					indexN++;
				}
				countDeal++;
			}
			
			motionSeq++;
		} else if (motionSeq == 1) {
			// Moving the card to the flip spot commits nothing.
			motionSeq++;
		} else if (motionSeq == 2) {
			mFlip.card.setReverse(false);
			motionSeq++;
		} else if (motionSeq == 3) {
			main.soundManager.play(SoundManager.SOUND_PUT);
			CardLayout cardLayout = main.engine.getCardLayout();
			// mMove holds the card moved in step 3 (the same card flipped in step 2), which
			// becomes the trump and sets the trump suit.
			cardLayout.trump = mMove.card;
			main.engine.setTrumpSuit(cardLayout.trump.getSuit());
			motionSeq++;
		} else if (motionSeq == 4) {
			for (int i=0; i<mFlipAll.card.length; i++) {
				mFlipAll.card[i].setReverse(false);
			}	
			motionSeq++;
		} else if (motionSeq == 5) {
			CardLayout cardLayout = main.engine.getCardLayout();
			for (int i=0; i<mMoveAll.card.length; i++) {
				// mMoveAll holds South's sorted hand from step 5.
				cardLayout.handS[i] = mMoveAll.card[i];
			}
			// The player chosen by changeTurn is stored as the lead player for the first trick.
			changeTurn();
			main.engine.setLeadPlayer(main.engine.getTurn());
			main.engine.setState(GameEngine.STATE_TRICK);
			stopAnimation(getThinkState());
			return;
		}
		setAnimationDeal();
	}

	//--------------------------------------------
	/*
	 * TRICK CARD
	 */
	void setAnimationTrick() {
		if (main.engine.getTurn() == GameEngine.PLAYER_S) {
			setAnimationTrickS();
		} else if (main.engine.getTurn() == GameEngine.PLAYER_N) {
			setAnimationTrickN();
		}
	}

	void exitAnimationTrick() {
		if (main.engine.getTurn() == GameEngine.PLAYER_S) {
			exitAnimationTrickS();
		} else if (main.engine.getTurn() == GameEngine.PLAYER_N) {
			exitAnimationTrickN();
		}
	}

	void setAnimationTrickS() {
		if (motionSeq == 0) {
			CardLayout cardLayout = main.engine.getCardLayout();
			int controlMode = main.settings.getControl();

			// Control mode value 3 skips the motion: the category ends with no move, and
			// exitAnimationTrickS places the card.
			if (controlMode == 3) {
				anmManager.init(AC_TRICK, 0);
				startAnimation();
				return;
			} else {
				Card[] handS = cardLayout.handS;
				int handCount = main.engine.getHandCountS();
				Card exitCard = handS[motionCardIndex];
				
				Card[] card = new Card[handCount];
				DrawBitmap[] from = new DrawBitmap[card.length];
				DrawBitmap[] to = new DrawBitmap[card.length];
				// Builds moves for the card leaving for the trick slot and for the remaining cards
				// closing up from n to n - 1 positions.
				setAnimationDataHandMoveOutSingle(card, from, to, 
						handS,
						exitCard,
						getBitmapAreaHandS(handCount),
						getBitmapAreaHandS(handCount - 1),
						getBitmapAreaTrickCardS(),
						0);
				setMotionMoveAll(card, from, to, 2);

				anmManager.init(AC_TRICK, 6);
			}
		}
		startAnimation();
	}

	



    void exitAnimationTrickS(){
        if(motionSeq == 0){
            main.soundManager.play(SoundManager.SOUND_PUT);
            // Commits the card to South's trick slot and closes the gap in the hand.
            CardLayout cl = main.engine.getCardLayout();
            cl.cardS = cl.handS[motionCardIndex];
            cl.handS[motionCardIndex] = null;
            cl.handS = main.engine.getLeftAlignedCardList(cl.handS);

            initDrawMessage();

            // A marriage is checked first; with auto-meld outside replay it is declared at once.
            boolean marriage = main.engine.checkMarriage(cl.cardS, cl.handS);

            // ** 結婚 **
            if( marriage ){
                if( !main.context.isReplayMode() && main.settings.getAutoMeld() ) {
                    clickMarriage();
                    return;
                }
                main.engine.setState(GameEngine.STATE_MARRIAGE);
            }
            // ** トリック **
            else if(cl.cardS != null && cl.cardN != null){
                // If North already played, this card completes the trick; the winner is computed
                // with North, who played first, passed to checkTrickWinner.
                motionTrickWinner = main.engine.checkTrickWinner(GameEngine.PLAYER_N);
                motionTrickArrowFlg = true;
                if( main.settings.getAutoFaceDown() ) {
                    clickTrickCheck();
                    return;
                }
                // The turn is set to South so South's tap confirms the trick check.
                main.engine.setTurn(GameEngine.PLAYER_S);
                if( main.engine.getLastTrickFlg() == false ){
                    main.engine.setState(GameEngine.STATE_TRICK_CHECK);
                } else {
                    main.engine.setState(GameEngine.STATE_LAST_TRICK_CHECK);
                }
            } else {
                // Otherwise South led, and the turn passes to North.
                changeTurn();
                if( main.engine.getLastTrickFlg() == false ){
                    main.engine.setState(GameEngine.STATE_TRICK);
                } else {
                    main.engine.setState(GameEngine.STATE_LAST_TRICK);
                }
            }
            stopAnimation(getThinkState());
        } else {
            setAnimationTrickS();
        }
    }

    void setAnimationTrickN(){
        // North's card turns face up while it moves to North's trick slot, and the other North
        // cards close up; type 14 is the combined motion that drawCardWithoutRatio follows.
        if(motionSeq == 0){
            Card[] handCard = main.engine.getCardLayout().handN;
            int count = main.engine.getHandCountN();              // 原来的手牌数目（包括要放出的牌）

            Card card = handCard[motionCardIndex];               // 移动的卡片

            Card[] moveCard = new Card[count-1];              // 移动卡片的列表
            DrawBitmap[] startArea = new DrawBitmap[count-1];    // 移动剩下的卡片时的初始位置
            DrawBitmap[] endArea = new DrawBitmap[count-1];      // 移动剩下的卡片时的结束位置

            DrawBitmap[] area   = getBitmapAreaHandN(count);      // 原来的手牌位置
            DrawBitmap[] areaR  = getBitmapAreaHandN(count-1);    // 移动后的手牌位置
            Card[] cardR        = main.engine.copyHandWithRemovedCard(handCard, card);

            DrawBitmap gotoArea = area[motionCardIndex];           // 移动卡片的初始位置
            DrawBitmap backArea = getBitmapAreaTrickCardN();      // 移动卡片的结束位置

            setAnimationDataHandMove(moveCard, startArea, endArea, handCard, cardR, area, areaR, 0);
            setMotionPlayCardFlip(card,gotoArea,backArea,2,false,0.0f, 0.0f, moveCard, startArea, endArea, false,0.0f);
            anmManager.init(AC_TRICK, 14);
        }
        startAnimation();
    }

    void exitAnimationTrickN(){
        if(motionSeq == 0){
            main.soundManager.play(SoundManager.SOUND_PUT);
            CardLayout cl = main.engine.getCardLayout();
            cl.cardN = cl.handN[motionCardIndex];
            cl.cardN.setReverse(false);
            cl.handN[motionCardIndex] = null;
            cl.handN = main.engine.getLeftAlignedCardList(cl.handN);

            initDrawMessage();

            // A North marriage always waits in STATE_MARRIAGE for aiturn, the log or the network
            // to decide.
            boolean marriage = main.engine.checkMarriage(cl.cardN, cl.handN);

            // ** 結婚 **
            if( marriage ){
                main.engine.setState(GameEngine.STATE_MARRIAGE);
                stopAnimation(getThinkState());
            }
            // ** トリック **
            else {
                if(cl.cardS != null && cl.cardN != null){
                    // If South played first, this card completes the trick.
                    motionTrickWinner = main.engine.checkTrickWinner(GameEngine.PLAYER_S);
                    motionTrickArrowFlg = true;
                    if( main.settings.getAutoFaceDown() ) {
                        clickTrickCheck();
                    } else {
                        main.engine.setTurn(GameEngine.PLAYER_S);
                        if( main.engine.getLastTrickFlg() == false ){
                            main.engine.setState(GameEngine.STATE_TRICK_CHECK);
                        } else {
                            main.engine.setState(GameEngine.STATE_LAST_TRICK_CHECK);
                        }
                        stopAnimation(getThinkState());
                    }
                } else {
                    changeTurn();
                    if( main.engine.getLastTrickFlg() == false ){
                        main.engine.setState(GameEngine.STATE_TRICK);
                    } else {
                        main.engine.setState(GameEngine.STATE_LAST_TRICK);
                    }
                    stopAnimation(getThinkState());
                }
            }
        } else {
            setAnimationTrickN();
        }
    }

    void setAnimationTrickCheck() {
        // Step 0 scores the trick and shows it, either for a timed wait (in replay or with auto
        // face-down) or until a tap; step 1 flips both cards face down; step 2 moves them to the
        // winner's pile.
        if(motionSeq == 0){
            CardLayout cl = main.engine.getCardLayout();
            main.engine.setCardPoint(motionTrickWinner, cl.cardS, cl.cardN);

            // North's card is passed first as the AI's own card.
            if(main.settings.getOpponent() == GameSettings.OPPONENT_AI) {
                brainMemoryTrick(cl.cardN, cl.cardS, main.engine.getLastTrickFlg());
            }

            drawView();
            if(main.context.isReplayMode() || main.settings.getAutoFaceDown()) {
                setMotionWait(getAnimationSpeedTrick());
                anmManager.init(AC_TRICK_CHECK, 4);
            } else {
                anmManager.init(AC_TRICK_CHECK, 0);
            }

        } else if(motionSeq == 1){
            CardLayout cl = main.engine.getCardLayout();

            Card  card[] = new Card[2];
            DrawBitmap area[] = new DrawBitmap[2];
            card[0] = cl.cardS;
            card[1] = cl.cardN;
            area[0] = getBitmapAreaTrickCardS();
            area[1] = getBitmapAreaTrickCardN();
            setMotionFlipAll(card, area, 2);
            anmManager.init(AC_TRICK_CHECK, 3);
        } else {
            CardLayout cl = main.engine.getCardLayout();
            Card[] card = new Card[2];
            DrawBitmap startArea[] = new DrawBitmap[2];
            DrawBitmap endArea[] = new DrawBitmap[2];
            // The winner's own card is listed second, so it lands on top of the winner's pile.
            if( motionTrickWinner == GameEngine.PLAYER_S) {
                card[0] = cl.cardN;
                card[1] = cl.cardS;
                startArea[0] = getBitmapAreaTrickCardN();
                startArea[1] = getBitmapAreaTrickCardS();
                endArea[0] = getBitmapAreaWasteS();
                endArea[1] = getBitmapAreaWasteS();
            } else {
                card[0] = cl.cardS;
                card[1] = cl.cardN;
                startArea[0] = getBitmapAreaTrickCardS();
                startArea[1] = getBitmapAreaTrickCardN();
                endArea[0] = getBitmapAreaWasteN();
                endArea[1] = getBitmapAreaWasteN();
            }
            // The trick slots are cleared before the move so the cards are drawn only by the
            // motion.
            cl.cardS = null;
            cl.cardN = null;

            setMotionMoveAll(card, startArea, endArea);
            anmManager.init(AC_TRICK_CHECK, 6);
        }
        startAnimation();
    }

    void exitAnimationTrickCheck() {
        if(motionSeq == 0){
            // The winner arrow is hidden once the wait or tap ends.
            motionTrickArrowFlg = false;
            motionSeq++;
        } else if(motionSeq == 1){
            CardLayout cl = main.engine.getCardLayout();
            cl.cardS.setReverse(true);
            cl.cardN.setReverse(true);
            motionSeq++;
        } else {
            CardLayout cl = main.engine.getCardLayout();

            // The winner takes both cards and the turn.
            if(motionTrickWinner == GameEngine.PLAYER_S) {
                cl.wasteS.pushCard(mMoveAll.card[0]);
                cl.wasteS.pushCard(mMoveAll.card[1]);
                setTurn(GameEngine.PLAYER_S);
            } else if(motionTrickWinner == GameEngine.PLAYER_N) {
                cl.wasteN.pushCard(mMoveAll.card[0]);
                cl.wasteN.pushCard(mMoveAll.card[1]);
                setTurn(GameEngine.PLAYER_N);
            } else {
                return;
            }
            main.engine.setLeadPlayer(motionTrickWinner);

            // In the last trick phase the deal ends once the engine reports the deal over, with
            // the last-trick bonus to this winner; checkTrickEnd can also end the deal by the
            // engine's own rule.
            if( main.engine.getLastTrickFlg() && main.engine.checkDealEnd()) {
                main.engine.setLastTrickPoint(motionTrickWinner);
                cancelAnimation(0);
                clickTrickEnd();

            } else if( main.engine.checkTrickEnd() ){
                cancelAnimation(0);
                clickTrickEnd();

            } else {
                // With stock left the winner draws first (STATE_DRAW1), and auto-draw draws for
                // South at once outside replay.
                if (main.engine.getLastTrickFlg() == false) {
                    main.engine.setState(GameEngine.STATE_DRAW1);
                    if (!main.context.isReplayMode()
                            && (motionTrickWinner == GameEngine.PLAYER_S )
                            && main.settings.getAutoDraw()) {
                        clickDraw();
                        return;
                    }
                } else {
                    main.engine.setState(GameEngine.STATE_LAST_TRICK);
                }
                stopAnimation(getThinkState());
            }
            return;
        }

        setAnimationTrickCheck();
    }


    void setAnimationDraw() {
        if(main.engine.getTurn() == GameEngine.PLAYER_S){
            setAnimationDrawS();
        } else if(main.engine.getTurn() == GameEngine.PLAYER_N){
            setAnimationDrawN();
        }
    }

    void exitAnimationDraw() {
        if(main.engine.getTurn() == GameEngine.PLAYER_S){
            exitAnimationDrawS();
        } else if(main.engine.getTurn() == GameEngine.PLAYER_N){
            exitAnimationDrawN();
        }
    }

    void setAnimationDrawS() {
        if(motionSeq == 0) {
            CardLayout cl = main.engine.getCardLayout();
            // An empty stock means the trump is the last card; it is already face up, so no flip
            // step runs.
            if(cl.pile.size() == 0) {
                motionCard = cl.trump;
                anmManager.init(AC_DRAW, 0);
                startAnimation();
                return;
            }
            else motionCard = cl.pile.popCard();
            DrawBitmap startPos = getBitmapAreaPile();
            // A stock card is flipped face up in place before it moves into the hand.
            setMotionFlip(motionCard, startPos);
            anmManager.init(AC_DRAW, 2);

        } else if(motionSeq == 1) {
            CardLayout cl = main.engine.getCardLayout();
            // The drawn card is added and the hand sorted by the auto-sort setting before the
            // moves from n - 1 to n positions are computed.
            Card[] newHand = main.engine.copyHandWithAddedCard(cl.handS, motionCard);
            Card[] sortHand = main.engine.getSortedHand(newHand, false, main.settings.getAutoSort());
            int count = main.engine.getCardCount(sortHand);

            // 移动卡片的属性
            Card[] moveCard = new Card[count];              // 移动卡片的列表
            DrawBitmap[] startArea = new DrawBitmap[count];    // 移动剩下的卡片时的初始位置
            DrawBitmap[] endArea = new DrawBitmap[count];      // 移动剩下的卡片时的结束位置

            // 移动前的手牌属性
            DrawBitmap[] area   = getBitmapAreaHandS(count-1);      // 原来的手牌位置
            DrawBitmap[] areaR  = getBitmapAreaHandS(count);        // 移动后的手牌位置

            // 移动卡片的初始位置
            DrawBitmap gotoArea;                  // 移动卡片的初始位置
            // Drawing the trump clears the trump place so the card is not drawn twice.
            if( cl.trump != null && motionCard.equalKey(cl.trump) ) {
                gotoArea = getBitmapAreaTrump();
                cl.trump = null;
            } else {
                gotoArea = getBitmapAreaPile();
            }

            // アニメーションのデータを設定
            setAnimationDataHandMoveInSingle(moveCard,startArea,endArea,cl.handS,sortHand,motionCard,area,areaR,gotoArea, 0);
            main.engine.setCardListToHand(cl.handS, sortHand);
            setMotionMoveAll(moveCard, startArea, endArea,2);
            main.soundManager.play(SoundManager.SOUND_SLIDE);
            anmManager.init(AC_DRAW, 6);
        }
        startAnimation();
    }

    void exitAnimationDrawS() {
        if(motionSeq == 0) {
            // The drawn card becomes face up; for the trump this was already the case.
            motionCard.setReverse(false);
            motionSeq++;
        } else if(motionSeq == 1) {
            // After South's draw the turn passes to North.
            changeTurn();
            // With the stock exhausted, the AI learns the upcard South took, and the last trick
            // phase begins.
            if( main.engine.checkExhaustedPile() == true ){
                if(main.settings.getOpponent() == GameSettings.OPPONENT_AI) {
                    memoryUpcard(motionCard);
                }
                main.engine.setLastTrickFlg(true);
                main.engine.setState(GameEngine.STATE_LAST_TRICK);
                stopAnimation(getThinkState());
                return ;
            }
            // STATE_DRAW1_MOVE moves to STATE_DRAW2; any other state goes to STATE_TRICK.
            if(main.engine.getState() == GameEngine.STATE_DRAW1_MOVE){
                main.engine.setState(GameEngine.STATE_DRAW2);
            } else {
                main.engine.setState(GameEngine.STATE_TRICK);
            }
            stopAnimation(getThinkState());
            return ;
        }

        setAnimationDrawS();
    }

    void setAnimationDrawN() {
        if(motionSeq == 0) {
            CardLayout cl = main.engine.getCardLayout();
            // The reverse of South: a stock card stays face down with no flip step, and only the
            // face-up trump is flipped down before it joins North's hand.
            if(cl.pile.size() > 0) {
                motionCard = cl.pile.popCard();
                anmManager.init(AC_DRAW, 0);
                startAnimation();
                return;
            }
            else motionCard = cl.trump;
            DrawBitmap startPos = getBitmapAreaTrump();
            setMotionFlip(motionCard, startPos, 2);
            anmManager.init(AC_DRAW, 2);

        } else if(motionSeq == 1) {
            CardLayout cl = main.engine.getCardLayout();
            // North's hand is not sorted when drawing.
            Card[] newHand = main.engine.copyHandWithAddedCard(cl.handN, motionCard);
            int count = main.engine.getCardCount(newHand);

            // 移动卡片的属性
            Card[] moveCard = new Card[count];              // 移动卡片的列表
            DrawBitmap[] startArea = new DrawBitmap[count];    // 移动剩下的卡片时的初始位置
            DrawBitmap[] endArea = new DrawBitmap[count];      // 移动剩下的卡片时的结束位置

            // 移动前的手牌属性
            DrawBitmap[] area   = getBitmapAreaHandN(count-1);      // 原来的手牌位置
            DrawBitmap[] areaR  = getBitmapAreaHandN(count);        // 移动后的手牌位置

            // 移动卡片的初始位置
            DrawBitmap gotoArea;                  // 移动卡片的初始位置
            if( cl.trump != null && motionCard.equalKey(cl.trump)) {
                gotoArea = getBitmapAreaTrump();
                cl.trump = null;
            } else {
                gotoArea = getBitmapAreaPile();
            }

            setAnimationDataHandMoveInSingle(moveCard,startArea,endArea,cl.handN,newHand,motionCard,area,areaR,gotoArea, 0);
            main.engine.setCardListToHand(cl.handN, newHand);
            setMotionMoveAll(moveCard, startArea, endArea,2);
            main.soundManager.play(SoundManager.SOUND_SLIDE);
            anmManager.init(AC_DRAW, 6);
        }
        startAnimation();
    }

    void exitAnimationDrawN() {
        if(motionSeq == 0) {
            // The drawn card ends face down in North's hand.
            motionCard.setReverse(true);
            motionSeq++;
        } else if(motionSeq == 1) {
            changeTurn();
            if( main.engine.checkExhaustedPile() == true ){
                main.engine.setLastTrickFlg(true);
                main.engine.setState(GameEngine.STATE_LAST_TRICK);
                stopAnimation(getThinkState());
                return ;
            }

            // North drew first, so South draws second; auto-draw does it at once outside replay.
            if( main.engine.getState() == GameEngine.STATE_DRAW1_MOVE ){
                main.engine.setState(GameEngine.STATE_DRAW2);
                if( !main.context.isReplayMode() && main.settings.getAutoDraw()) {
                    clickDraw();
                    return ;
                }
            } else {
                main.engine.setState(GameEngine.STATE_TRICK);
            }
            stopAnimation(getThinkState());
            return ;
        }

        setAnimationDrawN();
    }

    void setAnimationMarriage() {
        if(main.engine.getTurn() == GameEngine.PLAYER_S){
            setAnimationMarriageS();
        } else if(main.engine.getTurn() == GameEngine.PLAYER_N){
            setAnimationMarriageN();
        }
    }

    void exitAnimationMarriage() {
        if(main.engine.getTurn() == GameEngine.PLAYER_S){
            exitAnimationMarriageS();
        } else if(main.engine.getTurn() == GameEngine.PLAYER_N){
            exitAnimationMarriageN();
        }
    }

    void setAnimationMarriageS(){
        // Step 0 moves the marriage card from the hand to the marriage spot, step 1 scores it and
        // shows the message, and step 2 brings the card back into the hand.
        if(motionSeq == 0){
            Card[] handCard = main.engine.getCardLayout().handS;
            int count = main.engine.getHandCountS();              // 原来的手牌数目（包括要放出的牌）

            motionCard = handCard[motionCardIndex];                   // 移动的卡片

            Card[] moveCard = new Card[count];                        // 移动卡片的列表
            DrawBitmap[] startArea = new DrawBitmap[count];           // 移动剩下的卡片时的初始位置
            DrawBitmap[] endArea = new DrawBitmap[count];             // 移动剩下的卡片时的结束位置

            DrawBitmap[] gotoArea = getBitmapAreaHandS(count);          // 原来的手牌位置
            DrawBitmap[] backArea = getBitmapAreaHandS(count-1);        // 移动后的手牌位置

            setAnimationDataHandMoveOutSingle(moveCard, startArea, endArea, handCard, motionCard, gotoArea, backArea, getBitmapAreaMarriage(GameEngine.PLAYER_S), 0);
            setMotionMoveAll(moveCard, startArea, endArea,2);
            anmManager.init(AC_MARRIAGE, 6);

        } else if(motionSeq == 1){
            // Passes 1 for South; setAnimationMarriageN passes 2 for North.
            main.engine.setMarriagePoint(1, motionCard);
            setDrawMessage(bmpMsgMarriage, posMsgWidthSmall);
            drawView();

            setMotionWait(getAnimationSpeedMessage());
            anmManager.init(AC_MARRIAGE, 4);

        } else if(motionSeq == 2){
            CardLayout cl = main.engine.getCardLayout();
            Card[] newHand = main.engine.copyHandWithAddedCard(cl.handS, motionCard);

            int count = main.engine.getCardCount(newHand);

            // 移动卡片的属性
            Card[] moveCard = new Card[count];              // 移动卡片的列表
            DrawBitmap[] startArea = new DrawBitmap[count];    // 移动剩下的卡片时的初始位置
            DrawBitmap[] endArea = new DrawBitmap[count];      // 移动剩下的卡片时的结束位置

            // 移动前的手牌属性
            DrawBitmap[] area   = getBitmapAreaHandS(count-1);      // 原来的手牌位置
            DrawBitmap[] areaR  = getBitmapAreaHandS(count);        // 移动后的手牌位置

            // 移动卡片的初始位置
            DrawBitmap gotoArea;

            gotoArea = getBitmapAreaMarriage(GameEngine.PLAYER_S);

            setAnimationDataHandMoveInSingle(moveCard,startArea,endArea,cl.handS,newHand,motionCard,area,areaR,gotoArea, 0);

            int index;
            // The card returns to the slot it has in the list copyHandWithAddedCard returns.
            index = main.engine.getListIndex(newHand, motionCard);
            cl.handS[index] = motionCard;
            cl.marriageS = null;

            setMotionMoveAll(moveCard, startArea, endArea,2);

            anmManager.init(AC_MARRIAGE, 6);
        }
        startAnimation();
    }

    void exitAnimationMarriageS(){
        if(motionSeq == 0){
            main.soundManager.play(SoundManager.SOUND_PUT);
            CardLayout cl = main.engine.getCardLayout();
            // The card is held in marriageS and its hand slot emptied until step 2 returns it.
            cl.marriageS = motionCard;
            cl.handS[motionCardIndex] = null;
            motionSeq++;
        } else if(motionSeq == 1){
            initDrawMessage();
            motionSeq++;
        } else if(motionSeq == 2){
            // If the engine reports the deal over, it ends here; otherwise the turn passes so the
            // other player answers the card that was led.
            if( main.engine.checkTrickEnd() ){
                cancelAnimation(0);
                clickTrickEnd();
            } else {
                changeTurn();
                main.engine.setState(GameEngine.STATE_TRICK);
                stopAnimation(getThinkState());
            }
            return;
        }

        setAnimationMarriageS();
    }





	void initLanguage() {
	}

	
	void setAnimationMarriageN() {
		
		// Animation for marriage of North
		
		if (motionSeq == 0) {
			// Move North card to marriage area
			
			Card[] hand = main.engine.getCardLayout().handN;
			// Same three steps as for South, with the card turned face up while it is shown and
			// face down again when it returns.
			int handCount = main.engine.getHandCountN();
			motionCard = hand[motionCardIndex];
			int moveCount = handCount - 1;
			Card[] moveCard = new Card[moveCount];
			DrawBitmap[] moveFromBitmap = new DrawBitmap[moveCount];
			DrawBitmap[] moveToBitmap = new DrawBitmap[moveCount];
			
			DrawBitmap[] fromBmpList = getBitmapAreaHandN(handCount);
			DrawBitmap[] toBmpList = getBitmapAreaHandN(moveCount);
			Card[] cardListTo = main.engine.copyHandWithRemovedCard(hand, motionCard);
			DrawBitmap bmpFrom = fromBmpList[motionCardIndex];
			DrawBitmap bmpTo = getBitmapAreaMarriage(GameEngine.PLAYER_N);
			setAnimationDataHandMove(moveCard, moveFromBitmap, moveToBitmap, hand, cardListTo,
					fromBmpList, toBmpList, 0);
				
			setMotionPlayCardFlip(motionCard, bmpFrom, bmpTo, 2, false,
					0.0F, 0.0F, moveCard, moveFromBitmap, moveToBitmap,
					false, 0.0F);
			anmManager.init(AC_MARRIAGE, 14);
		} else if (motionSeq == 1){
			// Add marriage point and display message
			
			main.engine.setMarriagePoint(2, motionCard);
			setDrawMessage(bmpMsgMarriage, posMsgWidthSmall);
			drawView();
			setMotionWait(getAnimationSpeedMessage());
			anmManager.init(AC_MARRIAGE, 4);
			
		} else if (motionSeq == 2) {
			// Move North marriage card back to hand
			
			CardLayout cardLayout = main.engine.getCardLayout();
			Card[] hand = cardLayout.handN;
			Card[] cardListTo = main.engine.copyHandWithAddedCard(hand, motionCard);
			int index = main.engine.getListIndex(cardListTo, motionCard);
			int toHandCount = main.engine.getCardCount(cardListTo);
			int moveCount = toHandCount - 1;
			Card[] moveCard = new Card[moveCount];
			DrawBitmap[] moveFromBitmap = new DrawBitmap[moveCount];
			DrawBitmap[] moveToBitmap = new DrawBitmap[moveCount];
			DrawBitmap[] fromBmpList = getBitmapAreaHandN(moveCount);
			DrawBitmap[] toBmpList = getBitmapAreaHandN(toHandCount);
			DrawBitmap bmpFrom = getBitmapAreaMarriage(GameEngine.PLAYER_N);
			DrawBitmap bmpTo = toBmpList[index];
			
			setAnimationDataHandMove(moveCard, moveFromBitmap, moveToBitmap,
					hand, cardListTo, fromBmpList, toBmpList, 0);

			cardLayout.handN[index] = motionCard;
			cardLayout.marriageN = null;
			setMotionPlayCardFlip(motionCard, bmpFrom, bmpTo, 2, false,
					0.0F, 0.0F, moveCard, moveFromBitmap, moveToBitmap,
					false, 0.0F);
			anmManager.init(AC_MARRIAGE, 14);
		}
		startAnimation();
	}

	
	void exitAnimationMarriageN() {
		if (motionSeq == 0) {
			main.soundManager.play(SoundManager.SOUND_PUT);
			CardLayout cardLayout = main.engine.getCardLayout();
			cardLayout.marriageN = motionCard;
			cardLayout.handN[motionCardIndex] = null;
			// The card is shown face up while it sits in the marriage spot.
			motionCard.setReverse(false);
			motionSeq++;
		} else if (motionSeq == 1) {
			initDrawMessage();
			motionSeq++;
		} else if (motionSeq == 2){
			motionCard.setReverse(true);
			if (main.engine.checkTrickEnd()) {
				cancelAnimation(0);
				clickTrickEnd();
			} else {
				changeTurn();
				main.engine.setState(GameEngine.STATE_TRICK);
				stopAnimation(getThinkState());
			}
			return;
		}
		setAnimationMarriageN();		
	}
	
	
	void setAnimationExchange() {
		if (main.engine.getTurn() == GameEngine.PLAYER_S) {
			setAnimationExchangeS();
		} else if (main.engine.getTurn() == GameEngine.PLAYER_N) {
			setAnimationExchangeN();
		}
	}
	
	
	void exitAnimationExchange() {
		if (main.engine.getTurn() == GameEngine.PLAYER_S) {
			exitAnimationExchangeS();
		} else if (main.engine.getTurn() == GameEngine.PLAYER_N) {
			exitAnimationExchangeN();
		}	
	}

	
	void setAnimationExchangeS() {
		
		// Animation for exchange of South
		
		if (motionSeq == 0) {
			// Move the selected South card to trick area and the remaining cards to their new places
			
			main.soundManager.play(SoundManager.SOUND_SLIDE);
			
			// Step 0 moves the card to swap from the hand to South's trick slot, step 1 shows the
			// bmpMsgTrumpNine message, step 2 swaps that card with the face-up trump, and step 3
			// takes the old trump into the hand.
			Card[] hand = main.engine.getHand();
			Card swapCard = hand[motionCardIndex];
			int row = main.engine.getCardCount(hand);
			Card[] moveCard = new Card[row];
			DrawBitmap[] moveFromBitmap = new DrawBitmap[row];
			DrawBitmap[] moveToBitmap = new DrawBitmap[row];
			DrawBitmap[] fromBmpList = getBitmapAreaHandS(row);
			DrawBitmap[] toBmpList = getBitmapAreaHandS(row - 1);
			DrawBitmap bmpTo = getBitmapAreaTrickCardS();
			
			setAnimationDataHandMoveOutSingle(moveCard, moveFromBitmap, moveToBitmap,
				hand, swapCard, fromBmpList, toBmpList, bmpTo, 0);

			setMotionMoveAll(moveCard, moveFromBitmap, moveToBitmap, 2);
			anmManager.init(AC_EXCHANGE, 6);
		} else if (motionSeq == 1) {
			// Display message
			
			setDrawMessage(bmpMsgTrumpNine, posMsgWidthMedium);
			drawView();
			setMotionWait(getAnimationSpeedMessage());
			anmManager.init(AC_EXCHANGE, 4);
		} else if (motionSeq == 2) {
			// Swap South card and trump card
			
			CardLayout cardLayout = main.engine.getCardLayout();
			if (main.settings.getOpponent() == GameSettings.OPPONENT_AI) {
				// The AI remembers the trump South is taking.
				memoryUpcard(cardLayout.trump);
			}
			initDrawMessage();
			Card[] moveCard = new Card[2];
			DrawBitmap[] moveFromBitmap = new DrawBitmap[2];
			DrawBitmap[] moveToBitmap = new DrawBitmap[2];
			moveCard[0] = cardLayout.cardS;
			moveCard[1] = cardLayout.trump;
			moveFromBitmap[0] = getBitmapAreaTrickCardS();
			moveFromBitmap[1] = getBitmapAreaTrump();
			// The two cards trade places, each ending where the other started.
			moveToBitmap[0] = moveFromBitmap[1];
			moveToBitmap[1] = moveFromBitmap[0];
			cardLayout.cardS = null;
			cardLayout.trump = null;
			setMotionMoveAll(moveCard, moveFromBitmap, moveToBitmap, 1);
			anmManager.init(AC_EXCHANGE, 6);
		} else if (motionSeq == 3) {
			// Add South card to hand
			
			CardLayout cardLayout = main.engine.getCardLayout();
			Card[] cardList = main.engine.getHand();
			Card cardClick = cardLayout.cardS;
			Card[] cardListTo = main.engine.copyHandWithAddedCard(cardList, cardClick);
			cardListTo = main.engine.getSortedHand(cardListTo, false,
					main.settings.getAutoSort());
			int row = main.engine.getCardCount(cardListTo);
			Card[] moveCard = new Card[row];
			DrawBitmap[] moveFromBitmap = new DrawBitmap[row];
			DrawBitmap[] moveToBitmap = new DrawBitmap[row];
			
			int countFrom = row - 1;
			int countTo = row;
			setAnimationDataHandMoveInSingle(moveCard, moveFromBitmap, moveToBitmap,
					cardList, cardListTo, cardClick,
					getBitmapAreaHandS(countFrom), getBitmapAreaHandS(countTo), 
					getBitmapAreaTrickCardS(), 0);
			main.engine.setCardListToHand(cardLayout.handS, cardListTo);
			cardLayout.cardS = null;
			setMotionMoveAll(moveCard, moveFromBitmap, moveToBitmap, 2);
			anmManager.init(AC_EXCHANGE, 6);
		}
		startAnimation();
	}

	
	
	void exitAnimationExchangeS() {
		if (motionSeq == 0) {
			CardLayout cardLayout = main.engine.getCardLayout();
			cardLayout.cardS = cardLayout.handS[motionCardIndex];
			cardLayout.handS[motionCardIndex] = null;
			motionSeq++;
		} else if (motionSeq == 1){ 
			motionSeq++;
		} else if (motionSeq == 2){
			CardLayout cardLayout = main.engine.getCardLayout();
			// mMoveAll card 0 was the hand card, now in the trump place, and card 1 the old trump,
			// now in the trick slot.
			cardLayout.cardS = mMoveAll.card[1];
			cardLayout.trump = mMoveAll.card[0];
			motionSeq++;
		} else if (motionSeq == 3){
			// Returns to the state the exchange started from.
			main.engine.setState(motionNextState);
			stopAnimation(getThinkState());
			return;
		}
		setAnimationExchangeS();
	}
	
	
	void setAnimationExchangeN() {
		
		// Animation for exchange of North
		
		if (motionSeq == 0) {
			// Move the selected North card to trick area and the remaining cards to their new places
			
			main.soundManager.play(SoundManager.SOUND_SLIDE);
			
			// For North, the card is flipped face up as it leaves the hand, and the old trump is
			// taken in with the combined motion in step 3.
			Card[] hand = main.engine.getHand();
			Card swapCard = hand[motionCardIndex];
			int row = main.engine.getCardCount(hand);
			int countFrom = row;
			int countTo = row - 1;
			Card[] moveCard = new Card[countTo];
			DrawBitmap[] moveFromBitmap = new DrawBitmap[countTo];
			DrawBitmap[] moveToBitmap = new DrawBitmap[countTo];
			DrawBitmap[] fromBmpList = getBitmapAreaHandN(countFrom);
			DrawBitmap[] toBmpList = getBitmapAreaHandN(countTo);
			Card[] cardListTo = main.engine.copyHandWithRemovedCard(hand, swapCard);
			DrawBitmap bmpFrom = fromBmpList[motionCardIndex];
			DrawBitmap bmpTo = getBitmapAreaTrickCardN();
			setAnimationDataHandMove(moveCard, moveFromBitmap, moveToBitmap,
					hand, cardListTo, fromBmpList, toBmpList, 0);
						
			setMotionPlayCardFlip(swapCard, bmpFrom, bmpTo, 2, false,
					0.0F, 0.0F, moveCard, moveFromBitmap, moveToBitmap,
					false, 0.0F);
			anmManager.init(AC_EXCHANGE, 14);
		} else if (motionSeq == 1){
			// Display message
			
			setDrawMessage(bmpMsgTrumpNine, posMsgWidthMedium);
			drawView();
			setMotionWait(getAnimationSpeedMessage());
			anmManager.init(AC_EXCHANGE, 4);
		} else if (motionSeq == 2) {
			// Swap North card and trump card
			
			CardLayout cardLayout = main.engine.getCardLayout();
			initDrawMessage();
			Card[] moveCard = new Card[2];
			DrawBitmap[] moveFromBitmap = new DrawBitmap[2];
			DrawBitmap[] moveToBitmap = new DrawBitmap[2];
			moveCard[0] = cardLayout.cardN;
			moveCard[1] = cardLayout.trump;
			moveFromBitmap[0] = getBitmapAreaTrickCardN();
			moveFromBitmap[1] = getBitmapAreaTrump();
			moveToBitmap[0] = moveFromBitmap[1];
			moveToBitmap[1] = moveFromBitmap[0];
			cardLayout.cardN = null;
			cardLayout.trump = null;
			setMotionMoveAll(moveCard, moveFromBitmap, moveToBitmap, 1);
			anmManager.init(AC_EXCHANGE, 6);
		} else if (motionSeq == 3){
			// Add North card to hand
			
			CardLayout cardLayout = main.engine.getCardLayout();
			Card[] cardList = main.engine.getHand();
			Card cardClick = cardLayout.cardN;
			Card[] cardListTo = main.engine.copyHandWithAddedCard(cardList, cardClick);
			int index = main.engine.getListIndex(cardListTo, cardClick);
			int column = main.engine.getCardCount(cardListTo);
			Card[] moveCard = new Card[column - 1];
			DrawBitmap[] moveFromBitmap = new DrawBitmap[column - 1];
			DrawBitmap[] moveToBitmap = new DrawBitmap[column - 1];
			int countFrom = column - 1;
			int countTo = column;
			DrawBitmap[] fromBmpList = getBitmapAreaHandN(countFrom);
			DrawBitmap[] toBmpList = getBitmapAreaHandN(countTo);
			DrawBitmap bmpFrom = getBitmapAreaTrickCardN();
			DrawBitmap bmpTo = toBmpList[index];
			
			setAnimationDataHandMove(moveCard, moveFromBitmap, moveToBitmap,
					cardList, cardListTo, fromBmpList, toBmpList, 0);

			main.engine.setCardListToHand(cardLayout.handN, cardListTo);
			cardLayout.cardN = null;
			setMotionPlayCardFlip(cardClick, bmpFrom, bmpTo, 2, false,
					0.0F, 0.0F, moveCard, moveFromBitmap, moveToBitmap,
					false, 0.0F);
			anmManager.init(AC_EXCHANGE, 14);
		}
		startAnimation();
	}
	
	
	void exitAnimationExchangeN() {
		if (motionSeq == 0) {
			CardLayout cardLayout = main.engine.getCardLayout();
			cardLayout.cardN = cardLayout.handN[motionCardIndex];
			cardLayout.cardN.setReverse(false);
			cardLayout.handN[motionCardIndex] = null;
			motionSeq++;
		} else if (motionSeq == 1){ 
			motionSeq++;
		} else if (motionSeq == 2){
			CardLayout cardLayout = main.engine.getCardLayout();
			cardLayout.cardN = mMoveAll.card[1];
			cardLayout.trump = mMoveAll.card[0];
			motionSeq++;
		} else if (motionSeq == 3){
			main.engine.getCardLayout();
			// mFlipAndMove holds the old trump from step 3, turned face down once it is in North's
			// hand.
			Card flipCard = mFlipAndMove.card;
			flipCard.setReverse(true);
			main.engine.setState(motionNextState);
			stopAnimation(getThinkState());
			return;
		}
		setAnimationExchangeN();
	}
	

	void setAnimationClose() {
		
		// Animation for closing: the trump card is turned face down onto the pile
		
		CardLayout cardLayout = main.engine.getCardLayout();
		// Step 0 lifts the trump to the flip spot, step 1 turns it face down, and step 2 moves it
		// onto the stock.
		if (motionSeq == 0) {
			Card moveCard = cardLayout.trump;
			DrawBitmap bmpFrom = getBitmapAreaTrump();
			DrawBitmap bmpTo = getBitmapAreaTrumpMove();
			cardLayout.trump = null;
			setMotionMove(moveCard, bmpFrom, bmpTo, 1);
			anmManager.init(AC_CLOSE, 5);
		} else	if (motionSeq == 1) {
			DrawBitmap bmpTo = getBitmapAreaTrumpMove();
			setMotionFlip(mMove.card, bmpTo);
			anmManager.init(AC_CLOSE, 2);
		} else	if (motionSeq == 2) {
			DrawBitmap bmpFrom = getBitmapAreaTrumpMove();
			DrawBitmap bmpTo = getBitmapAreaPile();
			setMotionMove(mFlip.card, bmpFrom, bmpTo, 0);
			anmManager.init(AC_CLOSE, 5);
		} 
		startAnimation();
	}
	
	
	void exitAnimationClose() {
		if (motionSeq == 0) {
			motionSeq++;
		} else	if (motionSeq == 1) {
			Card card = mFlip.card;
			card.setReverse(true);
			motionSeq++;
		} else	if (motionSeq == 2) {
			CardLayout cardLayout = main.engine.getCardLayout();
			main.soundManager.play(SoundManager.SOUND_PUT);
			// The trump goes on top of the stock, and play enters the last trick phase at once.
			cardLayout.pile.pushCard(mMove.card);
			main.engine.setLastTrickFlg(true);
			main.engine.setState(GameEngine.STATE_LAST_TRICK);
			stopAnimation(getThinkState());
			return;
		} 
		setAnimationClose();
	}
	
	
	float getHandRateY(int turnNext) {
		// Turn value 1 gives factor 1, value 2 gives -1 and any other value 0; the result is used
		// as the vertical offset factor for hand areas.
		if (turnNext == 1) {
			return 1f;
		} else if (turnNext == 2) {
			return -1f;
		}
		return 0;
	}
	
	
	/**
	 * The second argument is the winner; NO_PLAYER gives 0 for both players.
	 */
	int getGameRank(int handType, int player) {
		// Rank 0: none (player 3), 1: win, 2: loss
		
		if (player == GameEngine.NO_PLAYER) {
			return 0;
		} else if (handType == player) {
			return 1;
		}
		return 2;
	}

	
	boolean getGameWinner(int player, int winner) {
		if (player == winner) {
			return true;
		}
		return false;
	}

	
	
	int setAnimationDataHandMoveInSingle(Card[] moveCard, DrawBitmap[] moveFromBitmap,
			DrawBitmap[] moveToBitmap, Card[] cardListFrom, Card[] cardListTo,
			Card card, DrawBitmap[] fromBmpList, DrawBitmap[] toBmpList, DrawBitmap bmpTo, int index) {

		// Wraps one incoming card into the general method, with bmpTo used as that card's start
		// area; with bmpTo null no incoming card is added.
		Card[]inCard = null;
		DrawBitmap[]inFromBmp = null;
		if (bmpTo != null) {
			inCard = new Card[1];
			inFromBmp = new DrawBitmap[1];
			inCard[0] = card;
			inFromBmp[0] = bmpTo;
		}
		return setAnimationDataHandMove(moveCard, moveFromBitmap, moveToBitmap, cardListFrom, 
				cardListTo, fromBmpList, toBmpList, inCard, null, inFromBmp, null, index);
	}


	int setAnimationDataHandMoveIn(Card[] moveCard, DrawBitmap[] moveFromBitmap,
			DrawBitmap[] moveToBitmap, Card[] cardListFrom, Card[] cardListTo,
			DrawBitmap[] fromBmpList, DrawBitmap[] toBmpList, 
			Card[] cardList, DrawBitmap[] fromList, int index) {
		return setAnimationDataHandMove(moveCard, moveFromBitmap, moveToBitmap, cardListFrom, 
				cardListTo, fromBmpList, toBmpList, cardList, null, fromList, null, index);
	}


	int setAnimationDataHandMoveOutSingle(Card[] moveCard, DrawBitmap[] moveFromBitmap,
			DrawBitmap[] moveToBitmap, Card[] cardListFrom, Card card,
			DrawBitmap[] fromBmpList, DrawBitmap[] toBmpList, DrawBitmap bmpTo, int index) {
		
		// The target list is a copy of the hand with the outgoing card blanked, so only the
		// remaining cards match as staying; the card itself is added as outgoing with bmpTo as its
		// end area.
		Card[] cardListTo = main.engine.copyCardList(cardListFrom);
		int indexTmp = main.engine.getListIndex(cardListTo, card);
		if (indexTmp >= 0) {
			cardListTo[indexTmp] = null;
		}
		Card[]inCard = null;
		DrawBitmap[]inFromBmp = null;
		if (bmpTo != null) {
			inCard = new Card[1];
			inFromBmp = new DrawBitmap[1];
			inCard[0] = card;
			inFromBmp[0] = bmpTo;
		}
		return setAnimationDataHandMove(moveCard, moveFromBitmap, moveToBitmap, cardListFrom, 
				cardListTo, fromBmpList, toBmpList, null, inCard, null, inFromBmp, index);
	}


	int setAnimationDataHandMoveOut(Card[] moveCard, DrawBitmap[] moveFromBitmap,
			DrawBitmap[] moveToBitmap, Card[] cardListFrom, Card[] cardListTo,
			DrawBitmap[] fromBmpList, DrawBitmap[] toBmpList, Card[] cardList,
			DrawBitmap[] toList, int index) {
		return setAnimationDataHandMove(moveCard, moveFromBitmap, moveToBitmap, cardListFrom, 
				cardListTo, fromBmpList, toBmpList, null, cardList, null, toList, index);
	}


	int setAnimationDataHandMove(Card[] moveCard, DrawBitmap[] moveFromBitmap,
			DrawBitmap[] moveToBitmap, Card[] cardListFrom, Card[] cardListTo,
			DrawBitmap[] fromBmpList, DrawBitmap[] toBmpList, int index) {
		return setAnimationDataHandMove(moveCard, moveFromBitmap, moveToBitmap, cardListFrom, 
				cardListTo, fromBmpList, toBmpList, null, null, null, null, index);
	}


	int setAnimationDataHandMove(Card[] moveCard, DrawBitmap[] moveFromBitmap,
			DrawBitmap[] moveToBitmap, Card[] cardListFrom, Card[] cardListTo,
			DrawBitmap[] fromBmpList, DrawBitmap[] toBmpList,
			Card[] cardListIn, Card[] cardListOut, 
			DrawBitmap[]inFromBmp, DrawBitmap[]outToBmp, int index) {

		// Fills the three parallel arrays starting at index and returns the next free index. Null
		// slots are removed from both lists first, so positions refer to compact layouts, and
		// fromBmpList and toBmpList must be built for those compact counts.
		cardListFrom = main.engine.getCardListWithoutNull(cardListFrom);
		cardListTo = main.engine.getCardListWithoutNull(cardListTo);
		int i = index;
		
		// Setting moving data for the same cards
		
		for (int fromIndex = 0; fromIndex < cardListFrom.length; fromIndex++) {
			// Cards found in both lists move from their old compact position to their new one:
			// from [A,B,C] to [A,C], A moves from area 0 to 0 and C from 2 to 1, while B is not
			// matched here.
			Card baseCard = cardListFrom[fromIndex];
			int toIndex = main.engine.getListIndex(cardListTo, baseCard);
			if (toIndex >= 0) {
				moveCard[i] = baseCard;
				moveFromBitmap[i] = fromBmpList[fromIndex];
				moveToBitmap[i] = toBmpList[toIndex];
				i++;
			}
		}
		
		// Processing parameters 'cardListIn'
		
		Card card;
		int fromIndex;
		int toIndex;
		// Incoming cards are added only if they appear in the target list; each one starts at the
		// inFromBmp entry with the same index.
		if (cardListIn != null) {
			cardListIn = main.engine.getCardListWithoutNull(cardListIn);
			for (fromIndex = 0; fromIndex < cardListIn.length; fromIndex++) {
				card = cardListIn[fromIndex];
				
				// Check exist cards in 'cardListTo'
				
				toIndex = main.engine.getListIndex(cardListTo, card);
				if (toIndex >= 0) {
					moveCard[i] = card;
					
					// location of start point is decided by param.
					
					moveFromBitmap[i] = inFromBmp[fromIndex];
					
					// location of end point is regulate by to-list
					
					moveToBitmap[i] = toBmpList[toIndex];
					i++;
				}
			}
		}

		// Processing parameters 'cardListOut'
		
		if (cardListOut != null) {
			// Outgoing cards must be in the source list; each starts at its old hand area and ends
			// at the outToBmp entry with the same index.
			cardListOut = main.engine.getCardListWithoutNull(cardListOut);
			for (fromIndex = 0; fromIndex < cardListOut.length; fromIndex++) {
				card = cardListOut[fromIndex];
				
				// Check card exist
				
				toIndex = main.engine.getListIndex(cardListFrom, card);
				if (toIndex >= 0) {
					
					moveCard[i] = card;
					
					// location of start point is regulate by from-list
					moveFromBitmap[i] = fromBmpList[toIndex];
					
					// location of end point is decided by param.
					
					moveToBitmap[i] = outToBmp[fromIndex];

					i++;
				}
			}
		} 

		return i;
	}

}
