package com.game.good.sixtysix;

/**
 * Each animation is a set/exit pair driven by motionSeq. When a phase ends, exit either advances
 * motionSeq and calls set again, or on the last phase sets the next engine state and stops. Player
 * 1 is the S side and 2 the N side.
 */
public class PanelView extends GeneralPanelView{
    DrawBitmap bmpMsgMarriage;
    Card motionCard;
    int motionCardIndex;
    int motionSeq;
    boolean motionTrickArrowFlg;
    int motionTrickWinner;
    int posMsgWidthSmall;

    void exitAnimationTrickS(){
        if(motionSeq == 0){
            main.soundManager.play(1);
            CardLayout cl = main.engine.getCardLayout();
            cl.cardS = cl.handS[motionCardIndex];
            cl.handS[motionCardIndex] = null;
            cl.handS = main.engine.getLeftAlignedCardList(cl.handS);

            initDrawMessage();

            boolean marriage = main.engine.checkMarriage(cl.cardS, cl.handS);

            // ** 結婚 **
            if( marriage ){
                // Auto meld applies only outside replay mode. clickMarriage then takes over and
                // stopAnimation is not called here.
                if( !main.context.isReplayMode() && main.settings.getAutoMeld() ) {
                    clickMarriage();
                    return;
                }
                main.engine.setState(12);
            }
            // ** トリック **
            else if(cl.cardS != null && cl.cardN != null){
                // Both slots filled means S's card completed the trick. With auto face-down on,
                // clickTrickCheck continues directly and stopAnimation is skipped.
                motionTrickWinner = main.engine.checkTrickWinner(2);
                motionTrickArrowFlg = true;
                if( main.settings.getAutoFaceDown() ) {
                    clickTrickCheck();
                    return;
                }
                main.engine.setTurn(1);
                if( main.engine.getLastTrickFlg() == false ){
                    main.engine.setState(6);
                } else {
                    main.engine.setState(18);
                }
            } else {
                // Only S's card is down, so the turn changes; state 4, or 16 once the last-trick
                // flag is set.
                changeTurn();
                if( main.engine.getLastTrickFlg() == false ){
                    main.engine.setState(4);
                } else {
                    main.engine.setState(16);
                }
            }
            stopAnimation(getThinkState());
        } else {
            setAnimationTrickS();
        }
    }

    void setAnimationTrickN(){
        if(motionSeq == 0){
            Card[] handCard = main.engine.getCardLayout().handN;
            // count includes the card being played, so it must be at least 1, or new Card[count-1]
            // throws NegativeArraySizeException. With count 6, the other 5 cards move from 6 hand
            // positions to 5.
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
            anmManager.init(4, 14);
        }
        startAnimation();
    }

    void exitAnimationTrickN(){
        if(motionSeq == 0){
            main.soundManager.play(1);
            CardLayout cl = main.engine.getCardLayout();
            cl.cardN = cl.handN[motionCardIndex];
            // N's card turns face up when it reaches the trick slot.
            cl.cardN.setReverse(false);
            cl.handN[motionCardIndex] = null;
            cl.handN = main.engine.getLeftAlignedCardList(cl.handN);

            initDrawMessage();

            boolean marriage = main.engine.checkMarriage(cl.cardN, cl.handN);

            // ** 結婚 **
            if( marriage ){
                // N's marriage goes straight to state 12, with no auto-meld check, unlike S.
                main.engine.setState(12);
                stopAnimation(getThinkState());
            }
            // ** トリック **
            else {
                if(cl.cardS != null && cl.cardN != null){
                    motionTrickWinner = main.engine.checkTrickWinner(1);
                    motionTrickArrowFlg = true;
                    if( main.settings.getAutoFaceDown() ) {
                        clickTrickCheck();
                    } else {
                        main.engine.setTurn(1);
                        if( main.engine.getLastTrickFlg() == false ){
                            main.engine.setState(6);
                        } else {
                            main.engine.setState(18);
                        }
                        stopAnimation(getThinkState());
                    }
                } else {
                    changeTurn();
                    if( main.engine.getLastTrickFlg() == false ){
                        main.engine.setState(4);
                    } else {
                        main.engine.setState(16);
                    }
                    stopAnimation(getThinkState());
                }
            }
        } else {
            setAnimationTrickN();
        }
    }

    void setAnimationTrickCheck() {
        if(motionSeq == 0){
            CardLayout cl = main.engine.getCardLayout();
            // Points are set while cl.cardS and cl.cardN still hold the trick. Phase 2 nulls them.
            main.engine.setCardPoint(motionTrickWinner, cl.cardS, cl.cardN);

            if(main.settings.getOpponent() == 1) {
                brainMemoryTrick(cl.cardN, cl.cardS, main.engine.getLastTrickFlg());
            }

            drawView();
            // In replay or auto face-down mode, phase 0 waits for the trick-speed delay. Otherwise
            // it is initialised with 0 and no wait is set.
            if(main.context.isReplayMode() || main.settings.getAutoFaceDown()) {
                setMotionWait(getAnimationSpeedTrick());
                anmManager.init(5, 4);
            } else {
                anmManager.init(5, 0);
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
            anmManager.init(5, 3);
        } else {
            CardLayout cl = main.engine.getCardLayout();
            Card[] card = new Card[2];
            DrawBitmap startArea[] = new DrawBitmap[2];
            DrawBitmap endArea[] = new DrawBitmap[2];
            if( motionTrickWinner == 1) {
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
            // Both trick slots are emptied before the move starts. From here the two cards live
            // only in the move data, until exitAnimationTrickCheck pushes them from mMoveAll.card.
            cl.cardS = null;
            cl.cardN = null;

            setMotionMoveAll(card, startArea, endArea);
            anmManager.init(5, 6);
        }
        startAnimation();
    }

    void exitAnimationTrickCheck() {
        if(motionSeq == 0){
            // The winner arrow, on since the trick resolved, is hidden after phase 0.
            motionTrickArrowFlg = false;
            motionSeq++;
        } else if(motionSeq == 1){
            CardLayout cl = main.engine.getCardLayout();
            cl.cardS.setReverse(true);
            cl.cardN.setReverse(true);
            motionSeq++;
        } else {
            CardLayout cl = main.engine.getCardLayout();

            if(motionTrickWinner == 1) {
                // The loser's card is pushed first, so the winner's own card ends on top of the
                // waste. For winner 1, card[0] is cardN; for winner 2, card[0] is cardS.
                cl.wasteS.pushCard(mMoveAll.card[0]);
                cl.wasteS.pushCard(mMoveAll.card[1]);
                setTurn(1);
            } else if(motionTrickWinner == 2) {
                cl.wasteN.pushCard(mMoveAll.card[0]);
                cl.wasteN.pushCard(mMoveAll.card[1]);
                setTurn(2);
            } else {
                return;
            }
            main.engine.setLeadPlayer(motionTrickWinner);

            // On the last trick with the deal over, last-trick points are set first. In both end
            // paths, cancelAnimation(0) precedes clickTrickEnd.
            if( main.engine.getLastTrickFlg() && main.engine.checkDealEnd()) {
                main.engine.setLastTrickPoint(motionTrickWinner);
                cancelAnimation(0);
                clickTrickEnd();

            } else if( main.engine.checkTrickEnd() ){
                cancelAnimation(0);
                clickTrickEnd();

            } else {
                // With the pile not yet exhausted, state 8 follows. Auto draw starts only for
                // winner 1 outside replay mode, and then stopAnimation is skipped.
                if (main.engine.getLastTrickFlg() == false) {
                    main.engine.setState(8);
                    if (!main.context.isReplayMode()
                            && (motionTrickWinner == 1 )
                            && main.settings.getAutoDraw()) {
                        clickDraw();
                        return;
                    }
                } else {
                    main.engine.setState(16);
                }
                stopAnimation(getThinkState());
            }
            return;
        }

        setAnimationTrickCheck();
    }


    void setAnimationDraw() {
        // A turn value other than 1 or 2 starts nothing.
        if(main.engine.getTurn() == 1){
            setAnimationDrawS();
        } else if(main.engine.getTurn() == 2){
            setAnimationDrawN();
        }
    }

    void exitAnimationDraw() {
        if(main.engine.getTurn() == 1){
            exitAnimationDrawS();
        } else if(main.engine.getTurn() == 2){
            exitAnimationDrawN();
        }
    }

    void setAnimationDrawS() {
        if(motionSeq == 0) {
            CardLayout cl = main.engine.getCardLayout();
            // With an empty pile, S draws the trump, and phase 0 runs with no flip motion.
            if(cl.pile.size() == 0) {
                motionCard = cl.trump;
                anmManager.init(6, 0);
                startAnimation();
                return;
            }
            else motionCard = cl.pile.popCard();
            DrawBitmap startPos = getBitmapAreaPile();
            setMotionFlip(motionCard, startPos);
            anmManager.init(6,2);

        } else if(motionSeq == 1) {
            CardLayout cl = main.engine.getCardLayout();
            Card[] newHand = main.engine.copyHandWithAddedCard(cl.handS, motionCard);
            Card[] sortHand = main.engine.getSortedHand(newHand, false, main.settings.getAutoSort());
            // count includes the drawn card. For example, 5 cards plus 1 gives 6, laid out from 5
            // positions into 6.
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
            // The match uses equalKey. A drawn trump slides from the trump area, and clearing
            // cl.trump stops that slot from being drawn again.
            if( cl.trump != null && motionCard.equalKey(cl.trump) ) {
                gotoArea = getBitmapAreaTrump();
                cl.trump = null;
            } else {
                gotoArea = getBitmapAreaPile();
            }

            // アニメーションのデータを設定
            setAnimationDataHandMoveInSingle(moveCard,startArea,endArea,cl.handS,sortHand,motionCard,area,areaR,gotoArea, 0);
            // setAnimationDataHandMoveInSingle reads the old handS above, so the hand is replaced
            // only after that call.
            main.engine.setCardListToHand(cl.handS, sortHand);
            setMotionMoveAll(moveCard, startArea, endArea,2);
            main.soundManager.play(2);
            anmManager.init(6,6);
        }
        startAnimation();
    }

    void exitAnimationDrawS() {
        if(motionSeq == 0) {
            // S's drawn card is shown face up, which also covers the trump path that skipped the
            // flip.
            motionCard.setReverse(false);
            motionSeq++;
        } else if(motionSeq == 1) {
            changeTurn();
            // With the pile exhausted, play moves to state 16 with the last-trick flag set,
            // skipping the 9/10 states. When the opponent setting is 1, the card S just drew is
            // recorded.
            if( main.engine.checkExhaustedPile() == true ){
                if(main.settings.getOpponent() == 1) {
                    memoryUpcard(motionCard);
                }
                main.engine.setLastTrickFlg(true);
                main.engine.setState(16);
                stopAnimation(getThinkState());
                return ;
            }
            // State 9 moves to 10; any other state goes to 4.
            if(main.engine.getState() == 9){
                main.engine.setState(10);
            } else {
                main.engine.setState(4);
            }
            stopAnimation(getThinkState());
            return ;
        }

        setAnimationDrawS();
    }

    void setAnimationDrawN() {
        if(motionSeq == 0) {
            CardLayout cl = main.engine.getCardLayout();
            // This is the reverse of S. A pile card goes to N with no flip, and only the trump,
            // taken when the pile is empty, is flipped at the trump area.
            if(cl.pile.size() > 0) {
                motionCard = cl.pile.popCard();
                anmManager.init(6, 0);
                startAnimation();
                return;
            }
            else motionCard = cl.trump;
            DrawBitmap startPos = getBitmapAreaTrump();
            setMotionFlip(motionCard, startPos, 2);
            anmManager.init(6,2);

        } else if(motionSeq == 1) {
            CardLayout cl = main.engine.getCardLayout();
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
            main.soundManager.play(2);
            anmManager.init(6,6);
        }
        startAnimation();
    }

    void exitAnimationDrawN() {
        if(motionSeq == 0) {
            // The drawn card stays face down in N's hand, including a trump that was face up.
            motionCard.setReverse(true);
            motionSeq++;
        } else if(motionSeq == 1) {
            changeTurn();
            if( main.engine.checkExhaustedPile() == true ){
                main.engine.setLastTrickFlg(true);
                main.engine.setState(16);
                stopAnimation(getThinkState());
                return ;
            }

            if( main.engine.getState() == 9 ){
                main.engine.setState(10);
                // Outside replay mode with auto draw on, clickDraw runs at once and stopAnimation
                // is not called.
                if( !main.context.isReplayMode() && main.settings.getAutoDraw()) {
                    clickDraw();
                    return ;
                }
            } else {
                main.engine.setState(4);
            }
            stopAnimation(getThinkState());
            return ;
        }

        setAnimationDrawN();
    }

    void setAnimationMarriage() {
        if(main.engine.getTurn() == 1){
            setAnimationMarriageS();
        } else if(main.engine.getTurn() == 2){
            setAnimationMarriageN();
        }
    }

    void exitAnimationMarriage() {
        if(main.engine.getTurn() == 1){
            exitAnimationMarriageS();
        } else if(main.engine.getTurn() == 2){
            exitAnimationMarriageN();
        }
    }

    void setAnimationMarriageS(){
        if(motionSeq == 0){
            Card[] handCard = main.engine.getCardLayout().handS;
            // count includes the melded card. The arrays hold count entries, laid out from count
            // positions to count-1.
            int count = main.engine.getHandCountS();              // 原来的手牌数目（包括要放出的牌）

            motionCard = handCard[motionCardIndex];                   // 移动的卡片

            Card[] moveCard = new Card[count];                        // 移动卡片的列表
            DrawBitmap[] startArea = new DrawBitmap[count];           // 移动剩下的卡片时的初始位置
            DrawBitmap[] endArea = new DrawBitmap[count];             // 移动剩下的卡片时的结束位置

            DrawBitmap[] gotoArea = getBitmapAreaHandS(count);          // 原来的手牌位置
            DrawBitmap[] backArea = getBitmapAreaHandS(count-1);        // 移动后的手牌位置

            setAnimationDataHandMoveOutSingle(moveCard, startArea, endArea, handCard, motionCard, gotoArea, backArea, getBitmapAreaMarriage(1), 0);
            setMotionMoveAll(moveCard, startArea, endArea,2);
            anmManager.init(9,6);

        } else if(motionSeq == 1){
            // Marriage points go to player 1 while the card sits in the marriage area.
            main.engine.setMarriagePoint(1, motionCard);
            setDrawMessage(bmpMsgMarriage, posMsgWidthSmall);
            drawView();

            setMotionWait(getAnimationSpeedMessage());
            anmManager.init(9, 4);

        } else if(motionSeq == 2){
            CardLayout cl = main.engine.getCardLayout();
            Card[] newHand = main.engine.copyHandWithAddedCard(cl.handS, motionCard);

            // newHand includes the returning card. With count 6, the hand goes from 5 positions to
            // 6.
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

            gotoArea = getBitmapAreaMarriage(1);

            setAnimationDataHandMoveInSingle(moveCard,startArea,endArea,cl.handS,newHand,motionCard,area,areaR,gotoArea, 0);

            int index;
            index = main.engine.getListIndex(newHand, motionCard);
            // The card is written back into the existing handS array at its index in newHand,
            // rather than replacing the array.
            cl.handS[index] = motionCard;
            cl.marriageS = null;

            setMotionMoveAll(moveCard, startArea, endArea,2);

            anmManager.init(9,6);
        }
        startAnimation();
    }

    void exitAnimationMarriageS(){
        if(motionSeq == 0){
            main.soundManager.play(1);
            CardLayout cl = main.engine.getCardLayout();
            cl.marriageS = motionCard;
            // Unlike the trick paths, the hand is not left-aligned here. The emptied slot stays in
            // handS until phase 2 of setAnimationMarriageS writes the card back.
            cl.handS[motionCardIndex] = null;
            motionSeq++;
        } else if(motionSeq == 1){
            initDrawMessage();
            motionSeq++;
        } else if(motionSeq == 2){
            // If checkTrickEnd holds, clickTrickEnd takes over. Otherwise the turn changes and
            // state 4 follows.
            if( main.engine.checkTrickEnd() ){
                cancelAnimation(0);
                clickTrickEnd();
            } else {
                changeTurn();
                main.engine.setState(4);
                stopAnimation(getThinkState());
            }
            return;
        }

        setAnimationMarriageS();
    }


}
