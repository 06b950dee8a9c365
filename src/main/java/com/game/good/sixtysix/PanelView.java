package com.game.good.sixtysix;

import android.app.AlertDialog;

public class PanelView extends GeneralPanelView {
    /**
     * Not a card or layout value; it is not read anywhere in this file.
     */
    static final String ENCRYPT_KEY = "ENCRYPT_KEY_PLACEHOLDER";

    // 相対位置計算用ビットマップ
    DrawBitmap bmpAreaPile;
    DrawBitmap bmpAreaTrump;
    DrawBitmap bmpAreaCardS;
    DrawBitmap[] bmpAreaHandS;
    DrawBitmap bmpAreaBtn1;
    DrawBitmap bmpAreaBtn2;
    DrawBitmap bmpAreaScore;

    // Zカードコピー
    DrawBitmap bmpCard2;
    DrawBitmap bmpCard3;
    DrawBitmap bmpCard7;
    // Zボタンコピー
    DrawBitmap bmpBtn1;
    DrawBitmap bmpBtnCut;
    DrawBitmap bmpBtnExchange;
    DrawBitmap bmpBtnMarriage;
    DrawBitmap bmpBtnClose;
    DrawBitmap bmpBtnCancel;
    DrawBitmap bmpBtnArrow;
    DrawBitmap bmpBtnArrowS;
    DrawBitmap bmpBtnArrowN;
    DrawBitmap bmpBtnSquare;
    DrawBitmap bmpBtnSquareSpade;
    DrawBitmap bmpBtnSquareHeart;
    DrawBitmap bmpBtnSquareDiamond;
    DrawBitmap bmpBtnSquareClub;
    DrawBitmap bmpBtnReplay;
    // Zメッセージコピー
    DrawBitmap bmpMsg11;
    DrawBitmap bmpMsg12;
    DrawBitmap bmpMsg13;
    DrawBitmap bmpMsg21;
    DrawBitmap bmpMsg22;
    DrawBitmap bmpMsg23;
    DrawBitmap bmpMsg31;
    DrawBitmap bmpMsg32;
    DrawBitmap bmpMsg33;
    DrawBitmap bmpMsgMarriage;
    DrawBitmap bmpMsgTrumpNine;
    // Zスコアコピー
    DrawBitmap bmpScore;
    DrawBitmap[] bmpScoreNum = new DrawBitmap[10];
    DrawBitmap bmpScoreDealer;
    DrawBitmap bmpScoreBoard;
    DrawBitmap bmpScoreDirectionS;
    DrawBitmap bmpScoreDirectionN;
    // アイコン
    DrawBitmap bmpIconDisconnect;
    DrawBitmap bmpIconWarning;
    DrawBitmap bmpIconRematch;
    DrawBitmap bmpIconRematchCancel;
    final static int MAX_DRAW_PILE = 6;
    DrawBitmap[] bmpDrawMsgS;
    DrawBitmap[] bmpDrawMsgN;
    int[] backupDrawMsgS;
    int[] backupDrawMsgN;
    int drawMsgWidthS;
    int drawMsgWidthN;
    int backupDrawMsgWidthS;
    int backupDrawMsgWidthN;
    /**
     * The AC_ codes are not in numeric order (AC_CLOSE is 8, between AC_EXCHANGE and AC_MARRIAGE),
     * so each one must keep a distinct value and must not be assumed to follow the list order.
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

    static int DRAW_MSG_PLAYER_S = 1;
    static int DRAW_MSG_PLAYER_N = 2;

    // 座標
    int posCutSX;
    int posCutSY;
    int posCutNX;
    int posCutNY;
    int posHandSY;
    int posHandNY;
    int posPileX;
    int posPileY;
    int posTrumpX;
    int posTrumpY;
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
    int posMsgWidthSmall;
    int posMsgWidthMedium;
    int posMsgWidthLarge;
    int posScoreBoardX;
    int posScoreBoardY;
    int posScoreDirectionX;
    int posScoreNumX;
    int posScoreNumYS;
    int posScoreNumYN;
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
    int dragCardIndex;
    int dragMoveDiffX;
    int dragMoveDiffY;
    int dragDiffX;
    int dragDiffY;
    int opponentsIndex;

    int opponentsIndexCurrent;

    /**
     * AI levels take 0 to 5 in order, and the network types follow from 6. NONE is -1, so it falls
     * outside every valid index.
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
    String netPlayerNameN;
    String netPlayerNameS;
    int netFirstDealer;
    String netResumingData;
    boolean netMarriage;
    int netOnlineState;
    boolean netOnlineRematch;
    int netOnlineStateRematch;
    boolean netSaveFlg = false;

    // アニメーション制御用
    Card motionCard;
    int motionCardIndex;
    int motionSeq;
    int motionNextState;
    boolean motionChangeTurn;
    boolean motionTrickArrowFlg;
    int motionTrickWinner;
    Card selectedCard;
    int selectedCardIndex;
    boolean selectedTrump;

    // Replay用データ
    ReplayData replayData;
    boolean replayNextCancelFlg;

    // ダイアログ
    AlertDialog dialogScore;
    boolean isShowingDialog;

    // 成績データ
    GameStatsData statsData = new GameStatsData();

    public PanelView(Main main) {
        super(main);

        // ネット対戦状態の初期化
        initNetOnlineState();

        // 言語設定
        initLanguage();
    }

    // 座標初期化
    void initComponentPos() {
        // Orientation 1 uses the portrait table. Both tables hold base coordinates that are scaled
        // below unless getSize() is 2.
        if (main.getOrientation() == 1) {
            // 縦向きモードの座標
            posCutSX = 518;     posCutSY = 837;
            posCutNX = 518;     posCutNY = 548;
            posHandSY = 1380;   posHandNY = 5;
            posPileX = 8;       posPileY = 692;
            posTrumpX = 8;      posTrumpY = 576;
            posTrumpMoveX = 8;  posTrumpMoveY = 409;
            // In portrait the trick card slots match the cut slots, so cut and trick cards land on
            // the same spot.
            posCardSX = 518;    posCardSY = 837;
            posCardNX = 518;    posCardNY = 548;
            posWasteSX = 1029;  posWasteSY = 837;
            posWasteNX = 1029;  posWasteNY = 548;
            posMarriageSX = 727;  posMarriageSY = 837;
            posMarriageNX = 727;  posMarriageNY = 548;


            posBtn1X = 373;     posBtn1Y = 743;
            posBtn21X = 129;    posBtn21Y = 743;
            posBtn22X = 617;    posBtn22Y = 743;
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
            posCardSX = 1003;   posCardSY = 331;
            posCardNX = 756;    posCardNY = 331;
            posWasteSX = 8;     posWasteSY = 658;
            posWasteNX = 8;     posWasteNY = 5;
            // In landscape the marriage slots are swapped with the trick card slots: south's
            // marriage sits at north's card X (756), and north's at south's (1003).
            posMarriageSX = 756;  posMarriageSY = 331;
            posMarriageNX = 1003;  posMarriageNY = 331;

            posBtn1X = 733;     posBtn1Y = 380;
            posBtn21X = 489;    posBtn21Y = 380;
            posBtn22X = 977;    posBtn22Y = 380;
            // A negative Y makes the north message start above the top edge, so only its lower
            // part is on screen.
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
        // At size 2 the base values are used unchanged. Any new pos field must be set in both
        // orientation tables and scaled here, or it will stay at base size on other screens.
        if (main.getSize() != 2) {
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
        return (int)(pos * main.getRate() + 0.5f);
    }

    // 初期化(コンポーネント)
    @Override
    void initComponent() {

        // Positions are computed before any bitmap is wrapped, so they are ready as soon as this
        // method returns.
        initComponentPos();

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
        // The loop is bounded by the manager's array but writes into a fixed array of 10. The
        // manager must hold no more than 10 score digits, or this throws
        // ArrayIndexOutOfBoundsException.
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
        bmpAreaTrump = new DrawBitmap(main, bmpManager.bmpCard1);
        bmpAreaCardS = new DrawBitmap(main, bmpManager.bmpCard1);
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
        BitmapManager bmpManager = main.bmpManager;
        // The old score image is recycled before the new one loads. The bmpScore wrapper is then
        // re-pointed, because it still refers to the recycled bitmap.
        bmpManager.recycleScore();
        bmpManager.loadScore();
        bmpScore.setBitmap(bmpManager.bmpScore);
    }

    // 解像度変更直前処理
    public void resizeBitmapPre() {

        backupDrawMsgS = encDrawBitmapMsg(bmpDrawMsgS);
        backupDrawMsgN = encDrawBitmapMsg(bmpDrawMsgN);
        backupDrawMsgWidthS = getValueFromWidth(drawMsgWidthS);
        backupDrawMsgWidthN = getValueFromWidth(drawMsgWidthN);
    }

    // 解像度変更後処理
    public void resizeBitmapPost() {

        bmpDrawMsgS = decDrawBitmapMsg(backupDrawMsgS);
        bmpDrawMsgN = decDrawBitmapMsg(backupDrawMsgN);
        drawMsgWidthS = getWidthFromValue(backupDrawMsgWidthS);
        drawMsgWidthN = getWidthFromValue(backupDrawMsgWidthN);
    }

    // DrawBitmap配列の参照データを変換する
    public int[] encDrawBitmapMsg(DrawBitmap[] msg) {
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
        // Any code other than 1 or 2 gives null, matching the encoder's use of 0 for everything
        // unrecognised.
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


}
