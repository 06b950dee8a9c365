/*
 * Copies the game engine's round and match fields into a serializable holder and back, field for
 * field, so a stored game resumes with the same turn, dealer, scores, trump and trick leader.
 * Fields ending in S and N come in pairs, one for each of the two sides.
 */
package com.game.good.sixtysix;

import java.io.Serializable;

// データ保存用クラス
class GameSaveDataEngine implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The layout object is serialized along with this holder, so CardLayout must be Serializable
     * or the save returns false.
     */
    CardLayout layout;              // カード配置
    boolean playing;                // ゲーム実行中フラグ
    int turn;                       // 手番
    int dealer;                     // 親
    int state;                      // ゲーム状況
    int deal;                       // 局数
    int totalS;                     // 合計
    int totalN;
    int scoreS;                     // 取り札獲得合計
    int scoreN;
    int marriageS;                  // 宣言獲得点
    int marriageN;
    int gamePointS;                 // ゲームポイント
    int gamePointN;
    int extraGamePoint;             // 追加点
    int trumpSuit;                  // トランプ
    boolean lastTrickFlg;           // ラストトリックフラグ
    int leadPlayer;                 // トリックの先行プレイヤー
    int closer;                     // クローズ
    boolean allWin;                 // オールウィン

    /**
     * Every field copied here must also be set in loadData; a field added to only one of the two
     * methods is lost or left at its default when the game resumes.
     */
    public void saveData(GameEngine engine) {
        layout = engine.layout;
        playing = engine.playing;
        turn = engine.turn;
        dealer = engine.dealer;
        state = engine.state;
        deal = engine.deal;
        totalS = engine.totalS;
        totalN = engine.totalN;
        scoreS = engine.scoreS;
        scoreN = engine.scoreN;
        marriageS = engine.marriageS;
        marriageN = engine.marriageN;
        gamePointS = engine.gamePointS;
        gamePointN = engine.gamePointN;
        extraGamePoint = engine.extraGamePoint;
        trumpSuit = engine.trumpSuit;
        lastTrickFlg = engine.lastTrickFlg;
        leadPlayer = engine.leadPlayer;
        closer = engine.closer;
        allWin = engine.allWin;
    }

    /**
     * Assignment order does not matter here, since these are plain field writes with no calls
     * between them.
     */
    public void loadData(GameEngine engine) {
        engine.layout = layout;
        engine.playing = playing;
        engine.dealer = dealer;
        engine.state = state;
        engine.turn = turn;
        engine.deal = deal;
        engine.totalS = totalS;
        engine.totalN = totalN;
        engine.scoreS = scoreS;
        engine.scoreN = scoreN;
        engine.marriageS = marriageS;
        engine.marriageN = marriageN;
        engine.gamePointS = gamePointS;
        engine.gamePointN = gamePointN;
        engine.extraGamePoint = extraGamePoint;
        engine.trumpSuit = trumpSuit;
        engine.lastTrickFlg = lastTrickFlg;
        engine.leadPlayer = leadPlayer;
        engine.closer = closer;
        engine.allWin = allWin;
    }
}
