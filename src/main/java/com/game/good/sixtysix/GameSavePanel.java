/*
 * Captures the view's animation, message and selection state into a serializable holder and
 * rebuilds it on load. Message bitmaps and widths are stored in the form returned by the paired
 * view helpers encDrawBitmapMsg/decDrawBitmapMsg and getValueFromWidth/getWidthFromValue. After
 * restoring the fields, loadData asks the main view to redo the deal-end step when a dialog was
 * showing, and it refreshes the title bar on every load.
 */
package com.game.good.sixtysix;

import java.io.Serializable;

// データ保存用クラス
class GameSavePanel implements Serializable {
    private static final long serialVersionUID = 1L;

    // 画面表示データ
    // モーションデータ
    boolean motionChangeTurn;           // アニメーションフラグ
    int motionNextState;                // アニメーションが終了して切り替える状態
    /**
     * Card objects held here are serialized with the holder, so Card must be Serializable for the
     * save to succeed.
     */
    Card motionCard;                    // アニメーションするカードクラス
    int motionCardIndex;                // プレイヤーのカードインデックス
    int motionTrickWinner;              // トリックをとったプレイヤー
    boolean motionTrickArrowFlg;        // トリック終了時に引く矢印を表示するフラグ
    boolean netSaveFlg;                 // NETで保存時のフラグ

    // SHOW表示
    // ※ビットマップは直接保存できないため、数値配列に変換して保存する
    int[] valueDrawMsgS;                // プレイヤー宣言文字列
    int[] valueDrawMsgN;                // NPCの宣言文字列
    int drawMsgWidthS;                  // プレイヤー宣言文字列の範囲
    int drawMsgWidthN;                  // NPCの宣言文字列の範囲
    
    // 選択カードデータとフラグ
    Card selectedCard;                  // 選択したカード
    int selectedCardIndex;              // 選択中のカードインデックス
    boolean selectedTrump;              // 切りフダ選択フラグ
    boolean isShowingDialog;            // ダイアログ表示フラグ

    // データ保存
    public void saveData(PanelView panel) {

        motionChangeTurn = panel.motionChangeTurn;
        motionNextState = panel.motionNextState;
        motionCard = panel.motionCard;
        motionCardIndex = panel.motionCardIndex;
        motionTrickWinner = panel.motionTrickWinner;
        motionTrickArrowFlg = panel.motionTrickArrowFlg;
        netSaveFlg = panel.netSaveFlg;
        
        // Each encoder here must match its decoder in loadData, and the S and N messages are
        // converted separately.
        valueDrawMsgS = panel.encDrawBitmapMsg(panel.bmpDrawMsgS);
        valueDrawMsgN = panel.encDrawBitmapMsg(panel.bmpDrawMsgN);

        drawMsgWidthS = panel.getValueFromWidth(panel.drawMsgWidthS);
        drawMsgWidthN = panel.getValueFromWidth(panel.drawMsgWidthN);
        
        selectedCard = panel.selectedCard;
        selectedCardIndex = panel.selectedCardIndex;
        selectedTrump = panel.selectedTrump;
        isShowingDialog = panel.isShowingDialog;
    }
    
    // データ読み込み
    public void loadData(PanelView panel) {
        
        panel.motionChangeTurn = motionChangeTurn;
        panel.motionNextState = motionNextState;
        panel.motionCard = motionCard;
        panel.motionCardIndex = motionCardIndex;
        panel.motionTrickWinner = motionTrickWinner;
        panel.motionTrickArrowFlg = motionTrickArrowFlg;
        panel.netSaveFlg = netSaveFlg;
        
        panel.bmpDrawMsgS = panel.decDrawBitmapMsg(valueDrawMsgS);
        panel.bmpDrawMsgN = panel.decDrawBitmapMsg(valueDrawMsgN);

        panel.drawMsgWidthS = panel.getWidthFromValue(drawMsgWidthS);
        panel.drawMsgWidthN = panel.getWidthFromValue(drawMsgWidthN);
        
        panel.selectedCard = selectedCard;
        panel.selectedCardIndex = selectedCardIndex;
        panel.selectedTrump = selectedTrump;
        panel.isShowingDialog = isShowingDialog;
        
        // ダイアログが表示状態のときのみ、局終了の処理を行う
        if (panel.isShowingDialog) {
            // Runs only after every field above, including the decoded bitmaps, has been assigned,
            // so setDealEnd is called with the restored state in place.
            panel.main.vPanel.setDealEnd();
        }

        // 先頭バーの表示内容を設定
        panel.main.vPanel.setTitleBar();
    }
}
