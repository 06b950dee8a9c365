package com.game.good.sixtysix;

/**
 * Drives the multi-step card animations. Each setAnimation method starts the step chosen by
 * motionSeq. Its matching exitAnimation method applies that step's result to the CardLayout,
 * advances motionSeq and starts the next step. The last step sets the engine state and returns
 * without starting another.
 */
public class PanelView extends GeneralPanelView {
	int posMsgWidthSmall;
	int posMsgWidthMedium;
	DrawBitmap bmpMsgMarriage;
	DrawBitmap bmpMsgTrumpNine;
	Card motionCard;
	int motionCardIndex;
	int motionNextState;
	int motionSeq;

	void initLanguage() {
	}

	
	void setAnimationMarriageN() {
		
		// Animation for marriage of North
		
		if (motionSeq == 0) {
			// Move North card to marriage area
			
			Card[] hand = main.engine.getCardLayout().handN;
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
			DrawBitmap bmpTo = getBitmapAreaMarriage(2);
			setAnimationDataHandMove(moveCard, moveFromBitmap, moveToBitmap, hand, cardListTo,
					fromBmpList, toBmpList, 0);
				
			setMotionPlayCardFlip(motionCard, bmpFrom, bmpTo, 2, false,
					0.0F, 0.0F, moveCard, moveFromBitmap, moveToBitmap,
					false, 0.0F);
			// Every step of this sequence passes the same first argument to anmManager.init.
			anmManager.init(9, 14);
		} else if (motionSeq == 1){
			// Add marriage point and display message
			
			main.engine.setMarriagePoint(2, motionCard);
			setDrawMessage(bmpMsgMarriage, posMsgWidthSmall);
			drawView();
			setMotionWait(getAnimationSpeedMessage());
			anmManager.init(9, 4);
			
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
			DrawBitmap bmpFrom = getBitmapAreaMarriage(2);
			DrawBitmap bmpTo = toBmpList[index];
			
			setAnimationDataHandMove(moveCard, moveFromBitmap, moveToBitmap,
					hand, cardListTo, fromBmpList, toBmpList, 0);

			cardLayout.handN[index] = motionCard;
			cardLayout.marriageN = null;
			setMotionPlayCardFlip(motionCard, bmpFrom, bmpTo, 2, false,
					0.0F, 0.0F, moveCard, moveFromBitmap, moveToBitmap,
					false, 0.0F);
			anmManager.init(9, 14);
		}
		startAnimation();
	}

	
	void exitAnimationMarriageN() {
		if (motionSeq == 0) {
			main.soundManager.play(1);
			CardLayout cardLayout = main.engine.getCardLayout();
			// The card stays in marriageN and out of the hand while the message shows. Step 2
			// returns it to the hand.
			cardLayout.marriageN = motionCard;
			cardLayout.handN[motionCardIndex] = null;
			motionCard.setReverse(false);
			motionSeq++;
		} else if (motionSeq == 1) {
			initDrawMessage();
			motionSeq++;
		} else if (motionSeq == 2){
			motionCard.setReverse(true);
			// If the trick is over, the turn is not changed here. clickTrickEnd takes over
			// instead.
			if (main.engine.checkTrickEnd()) {
				cancelAnimation(0);
				clickTrickEnd();
			} else {
				changeTurn();
				main.engine.setState(4);
				stopAnimation(getThinkState());
			}
			return;
		}
		setAnimationMarriageN();		
	}
	
	
	void setAnimationExchange() {
		// Turn 1 is South and turn 2 is North. Any other turn starts no animation.
		if (main.engine.getTurn() == 1) {
			setAnimationExchangeS();
		} else if (main.engine.getTurn() == 2) {
			setAnimationExchangeN();
		}
	}
	
	
	void exitAnimationExchange() {
		if (main.engine.getTurn() == 1) {
			exitAnimationExchangeS();
		} else if (main.engine.getTurn() == 2) {
			exitAnimationExchangeN();
		}	
	}

	
	void setAnimationExchangeS() {
		
		// Animation for exchange of South
		
		if (motionSeq == 0) {
			// Move the selected South card to trick area and the remaining cards to their new places
			
			main.soundManager.play(2);
			
			Card[] hand = main.engine.getHand();
			Card swapCard = hand[motionCardIndex];
			int row = main.engine.getCardCount(hand);
			// Sized for the full hand because the outgoing card also takes a slot. For example,
			// with 6 cards, 5 slide to their new places and 1 goes to the trick area.
			Card[] moveCard = new Card[row];
			DrawBitmap[] moveFromBitmap = new DrawBitmap[row];
			DrawBitmap[] moveToBitmap = new DrawBitmap[row];
			DrawBitmap[] fromBmpList = getBitmapAreaHandS(row);
			DrawBitmap[] toBmpList = getBitmapAreaHandS(row - 1);
			DrawBitmap bmpTo = getBitmapAreaTrickCardS();
			
			setAnimationDataHandMoveOutSingle(moveCard, moveFromBitmap, moveToBitmap,
				hand, swapCard, fromBmpList, toBmpList, bmpTo, 0);

			setMotionMoveAll(moveCard, moveFromBitmap, moveToBitmap, 2);
			anmManager.init(7, 6);
		} else if (motionSeq == 1) {
			// Display message
			
			setDrawMessage(bmpMsgTrumpNine, posMsgWidthMedium);
			drawView();
			setMotionWait(getAnimationSpeedMessage());
			anmManager.init(7, 4);
		} else if (motionSeq == 2) {
			// Swap South card and trump card
			
			CardLayout cardLayout = main.engine.getCardLayout();
			// The trump is recorded before it moves into South's hand, and only when the opponent
			// setting is 1.
			if (main.settings.getOpponent() == 1) {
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
			// The two destinations are crossed: the South card goes to the trump spot and the
			// trump goes to the trick area.
			moveToBitmap[0] = moveFromBitmap[1];
			moveToBitmap[1] = moveFromBitmap[0];
			// The fields are cleared during the move. The exit step stores the swapped pair back
			// from mMoveAll.
			cardLayout.cardS = null;
			cardLayout.trump = null;
			setMotionMoveAll(moveCard, moveFromBitmap, moveToBitmap, 1);
			anmManager.init(7, 6);
		} else if (motionSeq == 3) {
			// Add South card to hand
			
			CardLayout cardLayout = main.engine.getCardLayout();
			Card[] cardList = main.engine.getHand();
			Card cardClick = cardLayout.cardS;
			Card[] cardListTo = main.engine.copyHandWithAddedCard(cardList, cardClick);
			// The hand is re-sorted after the new card is added. Its position comes from the
			// sorted list, so it is animated in with the other cards.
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
			anmManager.init(7, 6);
		}
		startAnimation();
	}

	
	
	void exitAnimationExchangeS() {
		if (motionSeq == 0) {
			CardLayout cardLayout = main.engine.getCardLayout();
			cardLayout.cardS = cardLayout.handS[motionCardIndex];
			// Leaves a null hole in the hand. The next steps strip nulls before laying out the
			// cards.
			cardLayout.handS[motionCardIndex] = null;
			motionSeq++;
		} else if (motionSeq == 1){ 
			motionSeq++;
		} else if (motionSeq == 2){
			CardLayout cardLayout = main.engine.getCardLayout();
			// card[1] was the trump and now sits in the trick area. card[0] now becomes the trump.
			cardLayout.cardS = mMoveAll.card[1];
			cardLayout.trump = mMoveAll.card[0];
			motionSeq++;
		} else if (motionSeq == 3){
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
			
			main.soundManager.play(2);
			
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
			anmManager.init(7, 14);
		} else if (motionSeq == 1){
			// Display message
			
			setDrawMessage(bmpMsgTrumpNine, posMsgWidthMedium);
			drawView();
			setMotionWait(getAnimationSpeedMessage());
			anmManager.init(7, 4);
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
			anmManager.init(7, 6);
		} else if (motionSeq == 3){
			// Add North card to hand
			
			CardLayout cardLayout = main.engine.getCardLayout();
			Card[] cardList = main.engine.getHand();
			Card cardClick = cardLayout.cardN;
			Card[] cardListTo = main.engine.copyHandWithAddedCard(cardList, cardClick);
			int index = main.engine.getListIndex(cardListTo, cardClick);
			int column = main.engine.getCardCount(cardListTo);
			// One slot fewer than the new hand, because the incoming card is animated separately
			// by the flip.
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
			anmManager.init(7, 14);
		}
		startAnimation();
	}
	
	
	void exitAnimationExchangeN() {
		if (motionSeq == 0) {
			CardLayout cardLayout = main.engine.getCardLayout();
			cardLayout.cardN = cardLayout.handN[motionCardIndex];
			// North's card is shown face up in the trick area. It is turned back to face down once
			// it reaches the hand.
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
			// mFlipAndMove still holds the card flipped back into North's hand in step 3.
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
		if (motionSeq == 0) {
			// The trump field is cleared while the card moves, so it is shown only by the motion.
			Card moveCard = cardLayout.trump;
			DrawBitmap bmpFrom = getBitmapAreaTrump();
			DrawBitmap bmpTo = getBitmapAreaTrumpMove();
			cardLayout.trump = null;
			setMotionMove(moveCard, bmpFrom, bmpTo, 1);
			anmManager.init(8, 5);
		} else	if (motionSeq == 1) {
			DrawBitmap bmpTo = getBitmapAreaTrumpMove();
			setMotionFlip(mMove.card, bmpTo);
			anmManager.init(8, 2);
		} else	if (motionSeq == 2) {
			DrawBitmap bmpFrom = getBitmapAreaTrumpMove();
			DrawBitmap bmpTo = getBitmapAreaPile();
			setMotionMove(mFlip.card, bmpFrom, bmpTo, 0);
			anmManager.init(8, 5);
		} 
		startAnimation();
	}
	
	
	void exitAnimationClose() {
		if (motionSeq == 0) {
			motionSeq++;
		} else	if (motionSeq == 1) {
			// The card is face down from the flip step onward, before it reaches the pile.
			Card card = mFlip.card;
			card.setReverse(true);
			motionSeq++;
		} else	if (motionSeq == 2) {
			CardLayout cardLayout = main.engine.getCardLayout();
			main.soundManager.play(1);
			// mMove now holds the card moved to the pile in step 2. After this the last-trick flag
			// is set.
			cardLayout.pile.pushCard(mMove.card);
			main.engine.setLastTrickFlg(true);
			main.engine.setState(16);
			stopAnimation(getThinkState());
			return;
		} 
		setAnimationClose();
	}
	
	
	/**
	 * Returns 1 for turn 1, -1 for turn 2 and 0 for any other value.
	 */
	float getHandRateY(int turnNext) {
		if (turnNext == 1) {
			return 1f;
		} else if (turnNext == 2) {
			return -1f;
		}
		return 0;
	}
	
	
	int getGameRank(int handType, int player) {
		// Rank 0: none (player 3), 1: win, 2: loss
		
		if (player == 3) {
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

	
	
	/**
	 * The single incoming card starts at bmpTo and ends at its slot in cardListTo. With bmpTo null
	 * it is not animated at all.
	 */
	int setAnimationDataHandMoveInSingle(Card[] moveCard, DrawBitmap[] moveFromBitmap,
			DrawBitmap[] moveToBitmap, Card[] cardListFrom, Card[] cardListTo,
			Card card, DrawBitmap[] fromBmpList, DrawBitmap[] toBmpList, DrawBitmap bmpTo, int index) {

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
		
		// Works on a copy so the caller's hand is left unchanged. If the card is not found,
		// nothing is removed.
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


	/**
	 * Fills the parallel move arrays from slot index onward and returns the next free slot, so
	 * callers can append more moves. The arrays must hold every card kept plus every card listed
	 * in cardListIn or cardListOut.
	 */
	int setAnimationDataHandMove(Card[] moveCard, DrawBitmap[] moveFromBitmap,
			DrawBitmap[] moveToBitmap, Card[] cardListFrom, Card[] cardListTo,
			DrawBitmap[] fromBmpList, DrawBitmap[] toBmpList,
			Card[] cardListIn, Card[] cardListOut, 
			DrawBitmap[]inFromBmp, DrawBitmap[]outToBmp, int index) {

		// Hands can hold null holes after a card is lifted out. Compacting first makes list
		// positions match the bitmap slots from getBitmapAreaHand*(count).
		cardListFrom = main.engine.getCardListWithoutNull(cardListFrom);
		cardListTo = main.engine.getCardListWithoutNull(cardListTo);
		int i = index;
		
		// Setting moving data for the same cards
		
		for (int fromIndex = 0; fromIndex < cardListFrom.length; fromIndex++) {
			Card baseCard = cardListFrom[fromIndex];
			// A card missing from cardListTo is the one leaving the hand. It gets no slot here,
			// which is why callers size the arrays as hand count minus one.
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
		if (cardListIn != null) {
			// inFromBmp is indexed by position in this compacted list, so it must line up with
			// cardListIn after nulls are removed.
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
			cardListOut = main.engine.getCardListWithoutNull(cardListOut);
			for (fromIndex = 0; fromIndex < cardListOut.length; fromIndex++) {
				card = cardListOut[fromIndex];
				
				// Check card exist
				
				toIndex = main.engine.getListIndex(cardListFrom, card);
				// An outgoing card starts from its slot in the compacted old hand and ends at the
				// matching outToBmp entry.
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
