/*
 * Top-level object of the game file: GameSave writes and reads one of these, bundling screen
 * state, AI level and three part holders that are created with it, so none starts null.
 */
package com.game.good.sixtysix;

import java.io.Serializable;

// データ保存用クラス
class GameSaveData implements Serializable {
    private static final long serialVersionUID = 1L;
    int state;                                          // ゲーム状況
    int aiLevel;                                        // AIレベル(保存時のAIレベルが変わった場合はロードしない)

    // 保存データ
    GameSaveDataEngine engine = new GameSaveDataEngine();     // エンジンデータ
    GameSaveBrain brain = new GameSaveBrain();                // AIデータ
    GameSavePanel panel = new GameSavePanel();                // 画面表示データ

    public GameSaveData() {
    }
}
