/*
 * Decisions for a computer player: exchange, close and marriage choices, card picks for normal and
 * last tricks, and hooks for recording seen cards.
 */
package com.game.good.sixtysix;

interface Brain{
    //交換チェック
    boolean checkExchange();
    //クローズチェック
    boolean checkClose();
    //マリッジチェック
    boolean checkMarriage();
    //トリックカードチェック
    Card checkTrickCard();
    //ラストトリックカードチェック
    Card checkLastTrickCard();
    //場札記憶
    void memoryUpcard(Card card);
    //トリック記憶
    void memoryTrick(Card ownCard, Card opponentCard, boolean lastTrickFlg);
    //ゲーム開始処理
    void initGame();
}
