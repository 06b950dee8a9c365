package com.game.good.sixtysix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.preference.PreferenceManager;

public class PanelView extends GeneralPanelView {
	
	// click 
	
	DrawBitmap[] bmpAreaHandS;
	DrawBitmap bmpAreaCardS;
	
	/**
	 * Tap-to-move sorting, active only with control 2 and auto sort 5. The first tap selects a
	 * card through clickHand. A second tap on another slot moves the selected card there.
	 */
	boolean clickExchangeCard(int x, int y) {
		if (main.context.isReplayMode()) { return false; }
		if (main.settings.getControl() != 2) { return false; }
		if (main.settings.getAutoSort() != 5) { return false; }
		if (checkMoveableCard() == false) { return false; }
		
		Card[] hand = main.engine.getHand(1);
		// Scans from the highest index down, so where hand areas overlap, the highest index
		// containing the point wins.
		for (int i = (hand.length -1); i >= 0; i--) {
			if (hand[i] == null) { continue; }
			if (bmpAreaHandS[i].containsPos(x, y)) {
				if ((selectedCard != null)&&(selectedCardIndex != i)) {
					// The hand is reordered and the selection cleared while holding the holder
					// lock, so other code holding that lock never sees one change without the
					// other.
					synchronized (main.getHolder()) {
						exchangeHandCard(hand, selectedCardIndex, i);
						initSelectedCard();
					}
					forceDrawView();
				}else {
			  		clickHand(hand[i], i);
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Drag control (control 3). In states 6 and 18 any tap goes to clickTrickCheck. Otherwise a
	 * hand tap picks up a card, and a later hand tap moves the held card to that slot.
	 */
	boolean clickEventDragMove(int x, int y) {
		if (main.context.isReplayMode()) { return false; }
		if (main.settings.getControl() != 3) { return false; }
		if (checkMoveableCard() == false) { return false; }
		
		if ((main.engine.getState() == 6)||(main.engine.getState() == 18)) {
			clickTrickCheck();
			return true;
		}else {
			Card[] hand = main.engine.getHand(1);
			// Rearranging the hand happens before the turn check, so it works on the opponent's
			// turn too.
			for (int i = (hand.length -1); i >= 0; i--) {
				if (hand[i] == null) { continue; }
				if (bmpAreaHandS[i].containsPos(x, y)) {
					if (dragCard != null) {
						synchronized (main.getHolder()) {
							// Dropping on the card's own slot is a no-op move that just ends the
							// drag.
							exchangeHandCard(hand, dragCardIndex, i);
							initDragCard();
						}
					}else {
						setDragCard(bmpAreaHandS[i], hand[i], x, y);
						dragCardIndex = i;
					}
					return true;
				}
			}
			
			// Playing a dragged card onto the trick area needs player 1's turn.
			if (main.engine.getTurn() != 1) { return false; }
			
			if (dragCard != null) {
				if (main.engine.getState() == 4) {
					if (bmpAreaCardS.containsPos(x, y)) {
						clickTrickCard(dragCard, dragCardIndex);
						initDragCard();
						return true;
					}
				}else if (main.engine.getState() == 16) {
					if (bmpAreaCardS.containsPos(x, y)) {
						// If clickLastTrick refuses the card, the drag is kept and false is
						// returned.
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
	
	/**
	 * Moves the card at index1 to index2 and shifts the cards between them by one; this is not a
	 * swap. Example: [A,B,C,D] with index1=0, index2=2 gives [B,C,A,D]. Equal indexes leave the
	 * hand unchanged.
	 */
	void exchangeHandCard(Card[] hand, int index1, int index2) {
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
	
	Card dragCard;
	int dragCardIndex;
	int dragDiffX;
	int dragDiffY;
	int dragMoveDiffX;
	int dragMoveDiffY;
	
	void initDragCard() {
		dragCard = null;
	}
	
	/**
	 * dragDiff is the touch offset from the card's corner, and dragMove starts at the card's own
	 * position. Example: touch (120,300) on a card at (100,280) gives diff (20,20) and dragMove
	 * (100,280).
	 */
	void setDragCard(DrawBitmap bmpArea, Card card, int x, int y) {
		dragCard = card;
		dragDiffX = x - bmpArea.getPosX();
		dragDiffY = y - bmpArea.getPosY();
		dragMoveDiffX = x - dragDiffX;
		dragMoveDiffY = y - dragDiffY;
	}
	
	public void touchEventMove(int x, int y) {
		if (dragCard == null) { return; }
		
		// Keeps the same offset, so the card follows the finger without jumping.
		dragMoveDiffX = x - dragDiffX;
		dragMoveDiffY = y - dragDiffY;
		
		initDrawViewFlg = true;
	}
	
	public void touchEventUp(int x, int y) {
		if (dragCard == null) { return; }
		
		// clickEvent runs while dragCard is still set, so the drop is handled by the drag logic.
		// The drag is cleared afterwards whatever the result.
		clickEvent(x, y);
		synchronized(main.getHolder()) {
			initDragCard();
		}
		forceDrawView();
	}
	
	// select card 
	
	Card selectedCard;
	int selectedCardIndex;
	boolean selectedTrump;
	
	void initSelectedCard() {
		selectedCard = null;
		selectedTrump = false;
	}
	
	// game state 
	
	void setTurn(int i) {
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
	
	String netPlayerNameS;
	String netPlayerNameN;
	
	@Override
	void setTitleBar() {
		// While skipping through a replay, title bar updates are suppressed.
		if ((main.context.isReplayMode()) && (skipReplayFlg == true)) { return; }
		
		new Thread(new Runnable() {
			public void run() {
				// The text is shown from a Runnable posted to the context's handler, so the view
				// calls run on that handler's thread.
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
		
		if (turn == 1) {
			main.context.showTitleBarRightText(getTitleBarRightText(1));
		}else {
			// With animation 60 and no active net connection, player 1's name is shown even on the
			// other turn.
			if (main.settings.getAnimation() == 60) {
				if ((checkNet() == false) || (checkNetConnection() == false)) {
					main.context.showTitleBarRightText(getTitleBarRightText(1));
					return;
				}
			}
			// Turn 3 leaves the right text unchanged.
			if (turn != 3) {
				main.context.showTitleBarRightText(getTitleBarRightText(turn));
			}
		}
	}
	
	String getTitleBarCenterText() {
		if (main.engine.getState() == 0) { return ""; }
		
		String text = "";
		if (main.context.isReplayMode() == true) {
			text = main.context.getString(R.string.title_bar_center_replay)
					.replace("#moves#", String.valueOf(main.engine.getDeal()))
					.replace("#max_moves#", String.valueOf(main.log.data.getMaxDeal()));
		}
		return text;
	}
	
	String getTitleBarRightText(int turn) {
		if (main.engine.getState() == 0) { return ""; }
		
		String text = "";
		String turnName = getPlayerName(turn);
		String arrow = getPlayerArrow(turn);
		if (turnName == null) { return text; }
		text = main.context.getString(R.string.title_bar_name).replace("#name#", turnName).replace("#arrow#", arrow);
		return text;
	}
	
	String getPlayerName(int player) {
		if (main.engine.getState() == 0) { return ""; }
		
		if (main.context.isReplayMode() == true) {
			return main.log.data.getName(player);
		}else {
			if (checkNet() == false) {
				return getPlayerNameFromSettings(player);
			}else {
				// Net names are given only while netFlg is set or a connection is up; otherwise
				// the name is empty.
				if ((netFlg == true)||(checkNetConnection() == true)) {
					if (player == 1) { return netPlayerNameS; }
					else if (player == 2) { return netPlayerNameN; }
					else { return ""; }
				}else {
					return "";
				}
			}
		}
	}
	
	String getPlayerNameFromSettings(int player) {
		if (player == 1) { return main.settings.getPlayerName(); }
		else if (player == 2) { return main.settings.getAIName(); }
		else { return ""; } 
	}
	
	String getPlayerArrow(int player) {
		if (player == 1) {
			return main.context.getResources().getString(R.string.arrow_s);
		}else if (player == 2) {
			return main.context.getResources().getString(R.string.arrow_n);
		}else { return "";}
	}
	
	// opponent level 
	
	int opponentsIndex;
	int opponentsIndexCurrent;
	
	@Override
	void clickOpponents() {
		pausePanelView();
		
		Context context = main.context;
		int opponent = main.settings.getOpponent();
		int aiLevel = main.settings.getAILevel();
		
		// Positions 0-5 are AI levels 1-6 and positions 6-9 are opponents 2-5. An unknown AI level
		// maps to position 2. An opponent outside 1-5 leaves -1, so nothing is preselected.
		int currentPos = -1;
		if (opponent == 1) {
			if (aiLevel == 1) { currentPos = 0;
			}else if (aiLevel == 2) { currentPos = 1;
			}else if (aiLevel == 3) { currentPos = 2;
			}else if (aiLevel == 4) { currentPos = 3;
			}else if (aiLevel == 5) { currentPos = 4;
			}else if (aiLevel == 6) { currentPos = 5;
			}else { currentPos = 2; }
		}else if (opponent == 2) {
			currentPos = 6;
		}else if (opponent == 3) {
			currentPos = 7;
		}else if (opponent == 4) {
			currentPos = 8;
		}else if (opponent == 5) {
			currentPos = 9;
		}
		
		// -1 means the user confirmed without touching the list.
		opponentsIndex = -1;
		opponentsIndexCurrent = currentPos;
		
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
					// Positions 6-9 are applied again even when unchanged, which also stops any
					// running net.
					if ((opponentsIndex == 6)||((opponentsIndex == -1)&&(opponentsIndexCurrent == 6))) {
						setOpponents(2, 0);
					}else if ((opponentsIndex == 7)||((opponentsIndex == -1)&&(opponentsIndexCurrent == 7))) {
						setOpponents(3, 0);
					}else if ((opponentsIndex == 8)||((opponentsIndex == -1)&&(opponentsIndexCurrent == 8))) {
						setOpponents(4, 0);
					}else if ((opponentsIndex == 9)||((opponentsIndex == -1)&&(opponentsIndexCurrent == 9))) {
						setOpponents(5, 0);
					}else if ((opponentsIndex == -1)||(opponentsIndex == opponentsIndexCurrent)) {
						// selection unchanged
					}else if (opponentsIndex == 0) {
						setOpponents(1, 1);
					}else if (opponentsIndex == 1) {
						setOpponents(1, 2);
					}else if (opponentsIndex == 2) {
						setOpponents(1, 3);
					}else if (opponentsIndex == 3) {
						setOpponents(1, 4);
					}else if (opponentsIndex == 4) {
						setOpponents(1, 5);
					}else if (opponentsIndex == 5) {
						setOpponents(1, 6);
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
		// Any running net session is stopped before the opponent changes.
		if (main.net != null) {
			main.net.stop();
		}
		
		SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(main.context);
		SharedPreferences.Editor editor = spref.edit();
		
		editor.putString("opponent", String.valueOf(opponent));
		// ai_level is written only for opponent 1; other opponents keep the stored level.
		if (opponent == 1) {
			editor.putString("ai_level", String.valueOf(aiLevel));
		}
		
		// commit writes synchronously, so settings.load reads the new values.
		editor.commit();
		main.settings.load();
		newLevelFlg = true;
	}
	
	// game rules 
	
	@Override
	void clickRules() {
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
	
	ReplayData replayData;
	boolean replayNextCancelFlg;
	
	@Override
	void clickReplayPlay() {
		// Toggles pause while a game is shown. At state 0 it always un-pauses.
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
		if (main.engine.getState() == 0) { 
			if (replayStopFlg) {
				setReplayStopFlg(false);
			}
			return false; 
		}
		return true;
	}
	
	@Override
	void clickReplayBack() {
		main.soundManager.stop();
		replayData.back();
		setReplayData();
	}
	
	@Override
	boolean checkReplayBack() {
		if (replayStopFlg) { return false; }
		if (replayData.getIndex() > 0) { return true; }
		return false;
	}
	
	@Override
	void clickReplayNext() {
		main.soundManager.stop();
		// At the last checkpoint, Next sets skipReplayFlg instead of advancing.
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
		// Index 0 cannot step forward with Next.
		if (replayData.getIndex() == 0) { return false; }
		if (main.engine.getDeal() < main.log.data.getMaxDeal()) { return true; }
		return false;
	}
	
	void setReplayData() {
		// The engine is swapped under the main lock with the run state stopped.
		synchronized (main) {
			stopRunState();
			
			// Makes the next nextCheckpoint skip its advance, because this jump already moved the
			// index.
			replayNextCancelFlg= true;
			skipReplayFlg = false;
			replayWaitFlg = false;
			
			initAnimation();
			dismissDialog();
			initFlg();
			
			// A clone is played, so replaying never changes the stored checkpoint.
			main.engine = replayData.getGameEngine().clone();
			main.log.setDataIndex(replayData.getLogIndex());
			
			setTitleBar();
			
			state = getThinkState();
			
			resumeRunState();
		}
		
		// Log index 0 is the start of the game, so it restarts from the cut rather than a deal.
		if (replayData.getLogIndex() == 0) {
			clickCut();
		}else {
			clickDeal();
		}
	}
	
	void setCheckpoint() {
		int index = main.log.getDataIndex();
		// One checkpoint per log index; repeated calls are ignored.
		if (replayData.containLogIndex(index) == true) { return; }
		
		// Cloned so later moves do not alter the saved state.
		GameEngine engine = main.engine.clone();
		replayData.addData(engine, index);
	}
	
	void nextCheckpoint() {
		// Advances unless a jump through setReplayData already did. The cancel applies only once.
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
		// Draw order sets stacking; later items are painted over earlier ones.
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
		// The dragged card is drawn in the foreground so it stays above the table.
		drawDragCard(canvas);
		drawNetNotification(canvas);
		if (main.settings.getShowingNames() == true) {
			drawPlayerName(canvas);
		}
		if (checkNet()) {
			drawNetOnlineState(canvas);
		}
	}
	
	static int DRAW_MSG_PLAYER_S = 1;
	static int DRAW_MSG_PLAYER_N = 2;
	DrawBitmap[] bmpDrawMsgS;
	DrawBitmap[] bmpDrawMsgN;
	int drawMsgWidthS;
	int drawMsgWidthN;
	
	void drawLayoutMessage(Canvas canvas) {
		if (bmpDrawMsgS != null) {
			drawMessage(canvas, bmpDrawMsgS, drawMsgWidthS, DRAW_MSG_PLAYER_S);
		}
		if (bmpDrawMsgN != null) {
			drawMessage(canvas, bmpDrawMsgN, drawMsgWidthN, DRAW_MSG_PLAYER_N);
		}
	}
	
	// button 
	
	DrawBitmap bmpAreaBtn1;
	DrawBitmap bmpAreaBtn2;
	DrawBitmap bmpBtn1;
	DrawBitmap bmpBtnCancel;
	DrawBitmap bmpBtnClose;
	DrawBitmap bmpBtnCut;
	DrawBitmap bmpBtnExchange;
	DrawBitmap bmpBtnMarriage;
	DrawBitmap bmpBtnReplay;
	int posBtn1X;
	int posBtn1Y;
	int posBtn21X;
	int posBtn21Y;
	int posBtn22X;
	int posBtn22Y;
	
	void drawLayoutButton(Canvas canvas) {
		// At state 0 the cut or replay button is drawn regardless of turn or replay mode.
		if (main.engine.getState() == 0) {
			drawButtonCut(canvas);
		}
		if (main.engine.getTurn() != 1) { return; }
		if (main.context.isReplayMode() == true) { return; }
		
		if ((main.engine.getState() == 4)||
				(main.engine.getState() == 8)||
				(main.engine.getState() == 10)) {
			drawButtonTrump(canvas);
		}else if (main.engine.getState() == 12) {
			// The button hit areas are taken from what was drawn, so clicks match the buttons on
			// screen.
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
		if (selectedTrump == false) { return; }
		
		boolean close = main.engine.checkClose();
		boolean exchange = main.engine.checkExchange();
		
		// Two buttons use the paired positions; a single button uses the centred posBtn1 position.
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
	
	DrawBitmap bmpAreaPile;
	DrawBitmap bmpAreaTrump;
	int posPileX;
	int posPileY;
	int posTrumpX;
	int posTrumpY;
	int posTrumpMoveX;
	int posTrumpMoveY;
	
	void drawStockPile(Canvas canvas, Card trump, CardPile pile) {
		DrawBitmap trumpBitmap = getBitmapAreaTrump();
		// The trump is drawn before the pile, so the pile paints over it where they overlap.
		drawCardByDrawBitmap(canvas, trump, trumpBitmap, selectedTrump);
		// The drawn areas are kept for hit testing.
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
	
	void drawWaste(Canvas canvas, CardPile wastS, CardPile wastN) {
		drawPileByDrawBitmap(canvas, wastS, getBitmapAreaWasteS());
		drawPileByDrawBitmap(canvas, wastN, getBitmapAreaWasteN());
	}
}
