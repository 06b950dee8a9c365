package com.game.good.sixtysix;

import android.app.AlertDialog;

import java.io.IOException;

public class PanelView extends GeneralPanelView {
	DrawBitmap bmpAreaBtn1;
	DrawBitmap bmpAreaBtn2;
	DrawBitmap bmpAreaCardS;
	DrawBitmap[] bmpAreaHandS;
	DrawBitmap bmpAreaPile;
	DrawBitmap bmpAreaScore;
	DrawBitmap bmpAreaTrump;

	AlertDialog dialogScore;
	boolean isShowingDialog;

	Card dragCard;
	Card selectedCard;
	int selectedCardIndex;
	boolean selectedTrump;

	Card motionCard;
	int motionCardIndex;

	int motionSeq;
	int motionNextState;
	boolean motionTrickArrowFlg;

	int netFirstDealer;
	int netInitStage;
	boolean netOnlineRematch;
	int netOnlineStateRematch;
	boolean netSaveFlg = false;

	ReplayData replayData;
	boolean replayNextCancelFlg;

	int posMsgWidthSmall;
	int posMsgWidthMedium;
	int posMsgWidthLarge;

	int getValueFromWidth(int pos_width) {
		// Inverse of getWidthFromValue: 1 to 3 for the known widths, and 0 otherwise. If two
		// widths are equal, the smaller size value wins.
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

	int getSoundDealLoopCount(int count) {
		// Scales the count by the animation rate, truncating. For example, 6 at rate 50 gives 3,
		// and 6 at rate 16 gives 0.96, which truncates to 0.
		return (int) ((float) count * ((float) getAnimationRate() / 100f));
	}

	@Override
	void initNewgame(boolean online) {
		if (!main.context.isReplayMode()) {
			main.log.initData(main.settings);
		}

		if (online) {
			initAnimation();
		}

		dismissDialog();
		initFlg();

		main.engine.newgame();
		main.engine.setPlaying(false);
		setTitleBar();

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

		if (!main.context.isReplayMode()) {
			if (!online) {
				main.log.data.setDealer(main.engine.getDealer());
			} else {
				// Online games log the dealer agreed over the network rather than the one
				// newgame() picked.
				main.log.data.setDealer(netFirstDealer);
			}
			main.context.setShowBanner(true);
		} else {
			replayData = new ReplayData(main);
			replayNextCancelFlg = false;
			replayStopFlg = false;
			replayWaitFlg = false;
			// Runs after engine.newgame(), so a replay uses the logged dealer. The log index is
			// reset so popping starts at the first logged value.
			main.engine.setDealer(main.log.data.getDealer());
			main.log.resetDataIndex();
			main.context.setShowBanner(false);
		}
	}

	void initFlg() {
		initSelectedCard();
		initDrawMessage();

		isShowingDialog = false;
		motionTrickArrowFlg = false;
	}

	@Override
	void initNewgameEnd() {
		if (main.engine.getPlaying()) {
			main.context.loadInterstitial();
		}
	}

	@Override
	void doNewgame() {
		if (!main.context.isReplayMode()) {
			if (main.engine.getPlaying()) {
				main.context.showInterstitial();
			}
		}
	}

	@Override
	void initBrain() {
		if (main.context.isReplayMode()) {
			return;
		}

		int level = main.settings.getAILevel();

		main.brain.initLevel(level);
	}

	@Override
	boolean isSaved() {
		// Saving needs the save setting and either opponent 1 or a net game flagged for saving.
		if (!main.settings.getSave()) {
			return false;
		}

		if (main.settings.getOpponent() == 1) {
			return true;
		}

		if (netSaveFlg) {
			return true;
		}

		return false;
	}

	void dismissDialog() {
		// Locks on the engine so dismissal does not race other code synchronized on it.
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
		switch (anmManager.getCategory()) {
		case 1:
			exitAnimationCut();
			break;
		case 2:
			exitAnimationDeal();
			break;
		case 3:
			exitAnimationMessageWait();
			break;
		case 4:
			exitAnimationTrick();
			break;
		case 5:
			exitAnimationTrickCheck();
			break;
		case 6:
			exitAnimationDraw();
			break;
		case 7:
			exitAnimationExchange();
			break;
		case 8:
			exitAnimationClose();
			break;
		case 9:
			exitAnimationMarriage();
			break;
		}
	}

	@Override
	void aiturn() {
		closeBanner();

		if (main.context.isReplayMode()) {
			aiturnLog();
			return;
		}

		if (checkNet() == true) {
			doNetRead();
			return;
		}

		if (main.engine.getState() == 4) {
			if (main.brain.checkExchange()) {
				clickExchange();
			} else if (main.brain.checkClose()) {
				clickClose();
			} else {
				Card card;
				card = main.brain.checkTrickCard();
				clickTrickCard(card, main.engine.getHandIndexByKey(card.getKey()));
			}
		} else if (main.engine.getState() == 8 || main.engine.getState() == 10) {
			// With auto draw on, the AI draws without considering exchange or close.
			if (main.settings.getAutoDraw()) {
				clickDraw();
			} else if (main.brain.checkExchange()) {
				clickExchange();
			} else if (main.brain.checkClose()) {
				clickClose();
			} else {
				clickDraw();
			}
		} else if (main.engine.getState() == 12) {
			if (main.brain.checkMarriage()) {
				clickMarriage();
			} else {
				clickMarriageCancel();
			}
		} else if (main.engine.getState() == 16) {
			Card card;
			card = main.brain.checkLastTrickCard();
			clickLastTrick(card, main.engine.getHandIndexByKey(card.getKey()));
		}
	}

	@Override
	void myturn() {
		closeBanner();

		if (main.context.isReplayMode()) {
			myturnLog();
			return;
		}
	}

	// Replays the next logged action for the current engine state
	void aiturnLog() {
		if (replayStopFlg) {
			return;
		}

		if (main.engine.getState() == 4
				|| main.engine.getState() == 8
				|| main.engine.getState() == 10) {

			if (main.log.getLogValue() instanceof String) {
				String string = (String) main.log.popLogValue();
				if (string.equals("exchange")) {
					clickExchange();
				} else if (string.equals("close")) {
					clickClose();
				} else if (string.equals("draw")) {
					clickDraw();
				}
			} else {
				// Replay pops values in the order the click methods logged them: a String for
				// exchange, close and draw, otherwise an Integer card key. Popping out of order
				// would desynchronise the replay from the log.
				int key = (int) (Integer) main.log.popLogValue();
				int index = main.engine.getHandIndexByKey(key);
				clickTrickCard(main.engine.getHandCardByIndex(index), index);
			}

		} else if (main.engine.getState() == 12) {
			String string = (String) main.log.popLogValue();
			if (string.equals("marriage")) {
				clickMarriage();
			} else if (string.equals("cancel")) {
				clickMarriageCancel();
			}
		} else if (main.engine.getState() == 16) {
			int key = (int) (Integer) main.log.popLogValue();
			int index = main.engine.getHandIndexByKey(key);
			clickLastTrick(main.engine.getHandCardByIndex(index), index);
		} else if (main.engine.getState() == 6 || main.engine.getState() == 18) {
			clickTrickCheck();
		}
	}

	/**
	 * Replay drives both sides through the same log.
	 */
	void myturnLog() {
		aiturnLog();
	}

	void closeBanner() {
		if (main.engine.getPlaying()) {
			return;
		}

		// The first action after the deal start marks the game as playing and hides the banner.
		// Later calls return early.
		if (main.engine.getState() != 0) {
			main.engine.setPlaying(true);
			main.context.setShowBanner(false);
		}
	}

	void brainInitGame() {
		if (main.context.isReplayMode()) {
			return;
		}
		if (main.settings.getOpponent() != 1) {
			return;
		}

		main.brain.initGame();
	}

	/**
	 * Brain memory is updated only outside replay and only against opponent 1.
	 */
	void brainMemoryTrick(Card cardMine, Card cardYour, boolean isMineWin) {
		if (main.context.isReplayMode()) {
			return;
		}
		if (main.settings.getOpponent() != 1) {
			return;
		}

		main.brain.memoryTrick(cardMine, cardYour, isMineWin);
	}

	void memoryUpcard(Card card) {
		if (main.context.isReplayMode()) {
			return;
		}
		if (main.settings.getOpponent() != 1) {
			return;
		}

		main.brain.memoryUpcard(card);
	}

	@Override
	boolean clickEvent(int x, int y) {
		// Play handlers get the tap first. The score area is checked only if they did not consume
		// it.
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
		if (state == 9) {
			return false;
		}

		else if (state == 10) {
			return false;
		}

		else {
			if (main.context.isReplayMode()) {
				return clickEventLog(x, y);
			}

			if (clickEventDragMove(x, y)) {
				return true;
			}

			if (clickExchangeCard(x, y)) {
				return true;
			}

			// A tap during a drag that neither handler consumed only cancels the drag.
			if (dragCard != null) {
				dragCard = null;
				return false;
			}

			if (state == 4) {
				return false;
			}

			if (checkGameStateNone()) {
				if (bmpAreaBtn1.containsPos(x, y)) {
					clickCut();
					return true;
				}
			}

			if (main.engine.getTurn() != 1) {
				return false;
			}

			if (state != 6) {
				return false;
			}

			if (main.engine.getState() == 4) {
				Card[] hand = main.engine.getHand();
				// The highest index is tested first, so where hit areas overlap, the higher index
				// wins.
				for (int i = hand.length - 1; i >= 0; i--) {
					if (hand[i] == null) {
						continue;
					}

					if (bmpAreaHandS[i].containsPos(x, y)) {
						// Control 1 plays a tapped card at once. Other modes select it first, and
						// a tap on the cardS area then plays the selection.
						if (main.settings.getControl() == 1) {
							clickTrickCard(hand[i], i);
						} else {
							clickHand(hand[i], i);
						}
						return true;
					}
				}
				if (main.engine.layout.pile.size() > 0) {
					if (bmpAreaTrump.containsPos(x, y)) {
						clickTrump();
						return true;
					}

					if (checkTrumpButton(x, y)) {
						return true;
					}
				}
				if (bmpAreaCardS.containsPos(x, y)) {
					if (selectedCard != null) {
						clickTrickCard(selectedCard, selectedCardIndex);
						return true;
					}
				}
			}

			else if (main.engine.getState() == 8
					|| main.engine.getState() == 10) {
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
					// With the pile empty, tapping the trump area draws instead of toggling the
					// trump selection.
					if (bmpAreaTrump.containsPos(x, y)) {
						clickDraw();
						return true;
					}
				}
			}

			else if (main.engine.getState() == 12) {
				if (bmpAreaBtn1.containsPos(x, y)) {
					clickMarriage();
					return true;
				}
				if (bmpAreaBtn2.containsPos(x, y)) {
					clickMarriageCancel();
					return true;
				}
			}

			else if (main.engine.getState() == 16) {
				Card[] hand = main.engine.getHand();
				for (int i = hand.length - 1; i >= 0; i--) {
					if (hand[i] == null) {
						continue;
					}

					if (bmpAreaHandS[i].containsPos(x, y)) {
						if (main.settings.getControl() == 1) {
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

			else if (main.engine.getState() == 6
					|| main.engine.getState() == 18) {
				clickTrickCheck();
				return true;
			}
		}

		return false;
	}

	boolean checkTrumpButton(int x, int y) {
		if (!selectedTrump) {
			return false;
		}

		boolean closeFlg = main.engine.checkClose();
		boolean exchangeFlg = main.engine.checkExchange();
		// Button layout depends on what is allowed. With both allowed, btn1 exchanges and btn2
		// closes. With only one allowed, it sits on btn1.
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
		if (main.engine.getState() != 0) {
			return false;
		}

		if (checkNet()) {
			// In a net game, the cut button works only when connected, dealer is 1, netFirstDealer
			// is not 3 and netInitStage is non-zero. It is blocked while an online rematch is
			// pending and its state is not 5.
			if (checkNetOnline() && netOnlineRematch && netOnlineStateRematch != 5) {
				return false;
			}
			if (checkNetConnection() && main.engine.getDealer() == 1
					&& netFirstDealer != 3 && netInitStage != 0) {
				return true;
			}
			return false;
		}

		return true;
	}

	boolean clickEventLog(int x, int y) {
		// In replay, only the score area and the cut button respond.
		if (bmpAreaScore.containsPos(x, y)) {
			showScoreDialog();
			return true;
		}

		if (state == 4) {
			return false;
		}

		if (main.engine.getState() == 0) {
			if (bmpAreaBtn1.containsPos(x, y)) {
				clickCut();
				return true;
			}
		}

		return false;
	}

	void initCut() {
		setPlaying();
		setTitleBar();

		if (checkNet()) {
			initNetGame();
		}

		if (!main.context.isReplayMode()) {
			main.log.data.addData("d:layout", main.engine.getCardLayout());
			main.context.loadInterstitial();
		} else {
			// The first cut of a replay gets a checkpoint only when none exist yet.
			if (replayData.getSize() == 0) {
				setCheckpoint();
			}
			nextCheckpoint();
			// The logged layout replaces whatever the engine holds, so the replay follows the
			// recorded card order.
			CardLayout layout = (CardLayout) main.log.popLogValue();
			main.engine.setCardLayout(layout);
		}
	}

	void clickCut() {
		try {
			if (!main.context.isReplayMode()) {
				main.engine.initLayoutShuffle();
				if (checkNet()) {
					// If this write throws, setState(1) is skipped and the game stays in state 0.
					netWriteCut();
				}
			}

			main.engine.setState(1);
			motionSeq = 0;
			setAnimationCut();
		} catch (IOException e) {
			errorNet();
		}
	}

	void initDeal() {
		if (!main.context.isReplayMode()) {
			main.log.data.addData("d:layout", main.engine.getCardLayout());
		} else {
			// Sets a checkpoint only the first time each deal is reached, when the stored
			// checkpoints are no more than the deal count.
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
			if (!main.context.isReplayMode()) {
				main.engine.initLayoutShuffle();
				if (checkNet()) {
					netWriteDeal();
				} else {
					// The brain is reset only for games that are not networked.
					brainInitGame();
				}
			}

			main.engine.setState(2);
			motionSeq = 0;
			setAnimationDeal();
		} catch (IOException e) {
			errorNet();
		}
	}

	void clickHand(Card card, int index) {
		// Tapping the already selected card deselects it. A new selection clears the trump
		// selection.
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
				main.log.data.addData("d:int", card.getKey());
				// Only the local player's moves are written to the network, since the opponent's
				// arrive from it.
				if (main.engine.getTurn() == 1 && checkNet()) {
					// A marriage card is not sent here; clickMarriage sends it.
					if (!main.engine.checkMarriage(card)) {
						netWriteTrick(card);
					}
				}
			}

			initSelectedCard();

			motionCard = card;
			motionCardIndex = cardIndex;

			main.engine.setState(5);
			motionSeq = 0;
			setAnimationTrick();
		} catch (IOException e) {
			errorNet();
		}
	}

	boolean clickLastTrick(Card card, int cardIndex) {
		try {
			// Results 3 to 5 reject the card with a warning. A rejected card is neither logged nor
			// sent, and the method returns false.
			switch (main.engine.checkValidTrickCard(card)) {
			case 3:
				showToast(R.string.str_warning1);
				return false;
			case 4:
				showToast(R.string.str_warning2);
				return false;
			case 5:
				showToast(R.string.str_warning3);
				return false;
			}

			if (!main.context.isReplayMode()) {
				main.log.data.addData("d:int", card.getKey());
				if (main.engine.getTurn() == 1 && checkNet()) {
					netWriteLastTrick(card);
				}
			}

			initSelectedCard();

			motionCard = card;
			motionCardIndex = cardIndex;

			main.engine.setState(17);
			motionSeq = 0;
			setAnimationTrick();
			return true;
		} catch (IOException e) {
			errorNet();
			return false;
		}
	}

	void clickTrickEnd() {
		main.engine.calculateScore();
		setDealEnd();
	}

	void clickTrickCheck() {
		main.engine.setState(7);
		motionSeq = 0;
		setAnimationTrickCheck();
	}

	void clickDraw() {
		try {
			if (!main.context.isReplayMode()) {
				main.log.data.addData("d:string", "draw");
				if (main.engine.getTurn() == 1 && checkNet()) {
					netWriteDraw();
				}
			}

			if (main.engine.getTurn() == 1) {
				if (main.settings.getControl() == 3) {
					initDragCard();
				}
			}

			initSelectedCard();
			main.engine.initTrick();

			if (main.engine.getState() == 8) {
				// State 8 moves to 9, and state 10 moves to 11.
				main.engine.setState(9);
			} else {
				main.engine.setState(11);
			}
			motionSeq = 0;
			setAnimationDraw();
		} catch (IOException e) {
			errorNet();
		}
	}

	void clickMarriage() {
		try {
			Card trick_marriage = main.engine.getTrickCard();
			if (!main.context.isReplayMode()) {
				main.log.data.addData("d:string", "marriage");
				if (main.engine.getTurn() == 1 && checkNet()) {
					netWriteMarriage(trick_marriage);
				}
			}

			motionCard = trick_marriage;
			motionCardIndex = main.engine.checkMarriageIndex(trick_marriage);
			// Records the state to return to once the animation ends.
			motionNextState = main.engine.getState();

			main.engine.setState(13);
			motionSeq = 0;
			setAnimationMarriage();
		} catch (IOException e) {
			errorNet();
		}
	}

	void clickMarriageCancel() {
		try {
			if (!main.context.isReplayMode()) {
				main.log.data.addData("d:string", "cancel");
				if (main.engine.getTurn() == 1 && checkNet()) {
					netWriteMarriageCancel(main.engine.getTrickCard());
				}
			}

			CardLayout layout = main.engine.layout;
			// If either played-card slot is empty, the turn passes straight back to state 4 with
			// no animation.
			if (layout.cardS == null || layout.cardN == null) {
				changeTurn();
				main.engine.setState(4);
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
		selectedTrump = !selectedTrump;

		forceDrawView();
	}

	void clickExchange() {
		try {
			if (!main.context.isReplayMode()) {
				main.log.data.addData("d:string", "exchange");
				if (main.engine.getTurn() == 1 && checkNet()) {
					netWriteExchange();
				}
			}

			selectedTrump = false;

			motionCardIndex = main.engine.getLowestTrumpIndex();
			motionNextState = main.engine.getState();

			main.engine.setState(14);
			motionSeq = 0;
			setAnimationExchange();
		} catch (IOException e) {
			errorNet();
		}
	}

	void clickClose() {
		try {
			if (!main.context.isReplayMode()) {
				main.log.data.addData("d:string", "close");
				if (main.engine.getTurn() == 1 && checkNet()) {
					netWriteClose();
				}
			}

			selectedTrump = false;

			// The player whose turn it is becomes the closer.
			main.engine.setCloser(main.engine.getTurn());
			motionNextState = main.engine.getState();

			main.engine.setState(15);
			motionSeq = 0;
			setAnimationClose();
		} catch (IOException e) {
			errorNet();
		}
	}

	// Cards may be moved while waiting for input, or during the opponent's animations
	boolean checkMoveableCard() {
		int state = main.engine.getState();
		// This local state shadows the view's state field and holds the engine state.
		if (state == 4 || state == 6
				|| state == 7 || state == 16
				|| state == 18
				|| state == 8 || state == 10) {
			return true;
		} else if (main.engine.getTurn() == 2) {
			if (state == 5 || state == 17
					|| state == 9 || state == 11
					|| state == 12 || state == 13
					|| state == 14 || state == 15) {
				return true;
			}
		}

		return false;
	}
}
