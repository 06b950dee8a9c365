/*
 * Copies an AI brain's state into a serializable holder and back, choosing fields by which of five
 * brain classes the object is. Levels 1 to 3 keep only lead. Level 4 also keeps both remaining
 * lists and suitCheckList, and level 5 keeps the lists without suitCheckList. level records the
 * class so the loader can build the same kind of brain before loadData runs.
 */
package com.game.good.sixtysix;

import java.io.Serializable;

// データ保存用クラス
class GameSaveBrain implements Serializable {
    private static final long serialVersionUID = 1L;

    // AIデータ
    Card[] remainingCardList;       // 残っているカード
    Card[] remainingMeldList;       // 残っている役札
    boolean lead;                   // リード時
    boolean[] suitCheckList;        // マークチェックリスト
    /**
     * Stays 0 when saveData meets a brain of none of the five classes, and then no other field is
     * set either.
     */
    int level;                      // 保存した AI のレベル (1..5; ランダムでも実際のクラス)

    // データ保存
    public void saveData(Brain brain) {
        if (brain instanceof BrainLv1) {
            lead = ((BrainLv1)brain).lead;
            level = GameSettings.AI_LEVEL_1;
        }
        else if (brain instanceof BrainLv2) {
            lead = ((BrainLv2)brain).lead;
            level = GameSettings.AI_LEVEL_2;
        }
        else if (brain instanceof BrainLv3) {
            lead = ((BrainLv3)brain).lead;
            level = GameSettings.AI_LEVEL_3;
        }
        else if (brain instanceof BrainLv4) {
            BrainLv4 lv4 = (BrainLv4)brain;
            // The arrays are stored by reference, so they are written as they stand when the
            // holder is serialized.
            remainingCardList = lv4.remainingCardList;
            remainingMeldList = lv4.remainingMeldList;
            lead = lv4.lead;
            suitCheckList = lv4.suitCheckList;
            level = GameSettings.AI_LEVEL_4;
        }
        else if (brain instanceof BrainLv5) {
            BrainLv5 lv5 = (BrainLv5)brain;
            remainingCardList = lv5.remainingCardList;
            remainingMeldList = lv5.remainingMeldList;
            lead = lv5.lead;
            level = GameSettings.AI_LEVEL_5;
        }
    }

    // データ読み込み
    public void loadData(Brain brain) {
        // GameSave.loadData first makes a brain of the saved class (level), so the lists go back
        // into the class they came from, also at the random level.
        if (brain instanceof BrainLv1) {
            ((BrainLv1)brain).lead = lead;
        }
        else if (brain instanceof BrainLv2) {
            ((BrainLv2)brain).lead = lead;
        }
        else if (brain instanceof BrainLv3) {
            ((BrainLv3)brain).lead = lead;
        }
        else if (brain instanceof BrainLv4) {
            // For any other brain class nothing is restored, and fields saved from one class are
            // dropped if loaded into another.
            BrainLv4 lv4 = (BrainLv4)brain;
            lv4.remainingCardList = remainingCardList;
            lv4.remainingMeldList = remainingMeldList;
            lv4.lead = lead;
            lv4.suitCheckList = suitCheckList;
        }
        else if (brain instanceof BrainLv5) {
            BrainLv5 lv5 = (BrainLv5)brain;
            lv5.remainingCardList = remainingCardList;
            lv5.remainingMeldList = remainingMeldList;
            lv5.lead = lead;
        }
    }
}
