package com.game.good.sixtysix;

import com.game.good.common.Common;

import java.io.IOException;

public class PanelView extends GeneralPanelView {
	
	boolean motionChangeTurn;
	int motionNextState;
	int motionSeq;
	int motionCardIndex;
	
	boolean netSaveFlg = false;
	boolean netMarriage;
	
	String netPlayerNameS;
	String netPlayerNameN;
	int netFirstDealer;
	int netInitStage;
	String netResumingData;
	
	/**
	 * Runs one handshake step per call: even stages write a request, odd stages read its reply. A
	 * null read means no reply has arrived yet, so the stage stays and the read is retried on the
	 * next call.
	 */
	void netClient() throws IOException {
		
		if (netInitStage == 0) { // version check
			main.net.write(getNetInitText());
			netInitStage++;
			
		} else if (netInitStage == 1) { // version check
			String s = main.net.read();
			if (s == null) {
				return;
			}
			if (checkNetProtocolClient(s) == false) {
				return;
			}
			netInitStage++;
			
		} else if (netInitStage == 2) { // name
			String my = netGetName();
			
			main.net.write(my);
			netInitStage++;
			
		} else if (netInitStage == 3) { // name
			String s = main.net.read();
			if (s == null) {
				return;
			}
			String my = netGetName();
			netSetName(my,s,false);
			netInitStage++;
			
		} else if (netInitStage == 4) { // position
			main.net.write("position");
			netInitStage++;
			
		} else if (netInitStage == 5) { // position
			String s = main.net.read();
			if (s == null) {
				return;
			}
			// The client always takes the non-dealer seat, so any other reply ends the handshake
			// with an IOException.
			if (s.equals("non-dealer") == false) {
				throw new IOException();
			}
			netInitStage++;
			
		} else if (netInitStage == 6) { // target game points
			main.net.write("target game points");
			
			netInitStage++;
			
		} else if (netInitStage == 7) { // target game points
			String s = main.net.read();
			if (s == null) {
				return;
			}
			// "disable" keeps the local setting. Any other reply must be an integer, or parseInt
			// throws NumberFormatException rather than IOException.
			if (s.equals("disable") == false) {
				int gamePoints = Integer.parseInt(s);
				main.settings.setNetTargetGamePoints(gamePoints);
			}
			netInitStage++;
			
		} else if (netInitStage == 8) { // extra game points
			main.net.write("extra game points");
			
			netInitStage++;
			
		} else if (netInitStage == 9) { // extra game points
			String s = main.net.read();
			if (s == null) {
				return;
			}
			if (s.equals("disable") == false) {
				int gamePoints = Integer.parseInt(s);
				main.settings.setNetExtraGamePoints(gamePoints);
			}
			netInitStage++;

		} else if (netInitStage == 10) { // resuming
			main.net.write("resuming");
			
			netInitStage++;
			
		} else if (netInitStage == 11) { // resuming
			String s = main.net.read();
			if (s == null) {
				return;
			}
			// The client is always dealer 2, whatever the resume reply says.
			main.engine.setDealer(2);
			
			// "disable" leaves netResumingData as it was, "none" clears it, and anything else is
			// decrypted resume data that netReadSettings loads.
			if (s.equals("disable") == false) {
				if (s.equals("none") == false) {
					netResumingData = Common.decrypt(s,"$+!%(+*!/(%-*$");
				} else {
					netResumingData = null;
				}
			}
			netInitStage++;
			
		} else if (netInitStage == 12) { // end options
			main.net.write("end options");
			
			netInitStage++;
			
		} else if (netInitStage == 13) { // end options
			String s = main.net.read();
			if (s == null) {
				return;
			}
			if (s.equals("ok")==false) {
				throw new IOException();
			}
			netInitStage++;
			
		} else if (netInitStage == 14) { // ok
			main.net.write("ok");
			netReadSettings();
		}
		
		
	}
	
	
	/**
	 * Host side: it saves the game, counts as first dealer 1 and waits in state 6, while the
	 * client side in netReadSettings uses dealer 2 and state 5.
	 */
	void netWriteSettings() throws IOException {
		netSaveFlg = true;
		netFirstDealer = 1;
		
		if (main.net.checkResume() == false) {
			// no resuming
			dismissDialog();
			initFlg();

			main.log.initData(main.settings);
			main.log.data.setDealer(1);
			main.log.data.setGameSettings(main.settings);

			main.engine.newgame();
			main.engine.setDealer(1);
			main.engine.setState(0);
			state = 6;
			
			main.net.showConnected();
			
		} else {
			state = getThinkState();
			setTitleBar();
		}
		drawView();
	}
	
	/**
	 * Must run after netInitStage 11 has set or cleared netResumingData, since that value picks a
	 * new game or a resumed one.
	 */
	void netReadSettings() throws IOException {
		netSaveFlg = false;
		netFirstDealer = 2;
		
		main.log.initData(main.settings);
		main.log.data.setDealer(2);
		main.log.data.setGameSettings(main.settings);

		dismissDialog();
		initFlg();

		if (netResumingData == null) {
			// no resuming
			main.engine.newgame();
			main.engine.setDealer(2);
			main.engine.setState(0);
			state = 5;
			
			main.net.showConnected();
		} else {
			// resuming
			NetResumeData data = new NetResumeData(main);
			data.setDataString(netResumingData);
			data.loadData(2);
			state = getThinkState();
			setTitleBar();
			main.context.setShowBanner(false);
		}
		drawView();
	}
	
	void netWriteCut() throws IOException {
		String cardLayout = main.engine.getCardLayout().pile.getDataString();
		main.net.write(
				Common.encrypt(cardLayout, "$+!%(+*!/(%-*$"));
	}
	
	/**
	 * Returns false while nothing has arrived. The state and title change before the layout is
	 * replaced, and motionSeq is reset so the cut animation starts at its first step.
	 */
	boolean netReadCut() throws IOException {
		String s = main.net.read();
		if (s == null) {
			return false;
		}
		main.engine.setState(1);
		setTitleBar();
		main.engine.getCardLayout().setDataString(Common.decrypt(s,"$+!%(+*!/(%-*$"));
		
		motionSeq = 0;
		setAnimationCut();
		return true;
	}
	
	void netWriteDeal() throws IOException {
		String cardLayout = main.engine.getCardLayout().getDataString();
    	main.net.write(
    			Common.encrypt(cardLayout, "$+!%(+*!/(%-*$"));
	}
	
	boolean netReadDeal() throws IOException {
		String s = main.net.read();
		if (s == null) {
			return false;
		}
		main.engine.setState(2);
		setTitleBar();
		main.engine.getCardLayout().setDataString(Common.decrypt(s,"$+!%(+*!/(%-*$"));
		
		motionSeq = 0;
		setAnimationDeal();
		return true;
	}
	
	/**
	 * The "name:key" format here must match what netReadHandIndex splits apart.
	 */
	void netWriteTrick(Card card) throws IOException {
		main.net.write("trick:" + card.getKey());
	}
	
	void netWriteMarriage(Card card) throws IOException {
		main.net.write("marriage:" + card.getKey());
	}
	
	void netWriteMarriageCancel(Card card) throws IOException {
		main.net.write("cancel:" + card.getKey());
	}
	
	void netWriteExchange() throws IOException {
		main.net.write("exchange");
	}
	
	void netWriteClose() throws IOException {
		main.net.write("close");
	}
	
	/**
	 * A marriage or cancel message is played as a trick click and also records netMarriage, which
	 * netReadMarriage replays later without reading the connection.
	 */
	boolean netReadTrick() throws IOException {
		
		String s = main.net.read();
		if (s == null) {
			return false;
		}
		if (s.startsWith("trick")) {
			int i = netReadHandIndex(s);
			Card card = main.engine.getHandCardByIndex(i);
			clickTrickCard(card,i);
			
		} else if (s.startsWith("marriage")) {
			netMarriage = true;
			int i = netReadHandIndex(s);
			Card card = main.engine.getHandCardByIndex(i);
			clickTrickCard(card,i);
			
		} else if (s.startsWith("cancel")) {
			netMarriage = false;
			int i = netReadHandIndex(s);
			Card card = main.engine.getHandCardByIndex(i);
			clickTrickCard(card,i);
			
		} else if (s.equals("exchange")) {
			clickExchange();
			
		} else if (s.equals("close")) {
			clickClose();
			
		} else {
			throw new IOException();
		}
		
		return true;
	}
	
	boolean netReadMarriage() throws IOException {
		if (netMarriage) {
			clickMarriage();
		} else {
			clickMarriageCancel();
		}
		return true;
	}
	
	void netWriteDraw() throws IOException {
		main.net.write("draw");
	}
	
	boolean netReadDraw() throws IOException {

		String s = main.net.read();
		if (s == null) {
			return false;
		}
		if (s.equals("draw")) {
			clickDraw();
		} else if (s.equals("exchange")) {
			clickExchange();
		} else if (s.equals("close")) {
			clickClose();
		} else {
			throw new IOException();
		}
		
		return true;
	}
	
	void netWriteLastTrick(Card card) throws IOException {
		main.net.write("last trick:" + card.getKey());
	}
	
	boolean netReadLastTrick() throws IOException {

		String s = main.net.read();
		if (s == null) {
			return false;
		}
		if (s.startsWith("last trick")) {
			// do nothing
		} else {
			throw new IOException();
		}
		
		int i = netReadHandIndex(s);
		Card card = main.engine.getHandCardByIndex(i);
		clickLastTrick(card,i);
		
		return true;
	}
	
	/**
	 * Expects exactly one colon, for example "trick:12" gives key 12. The key must map to an
	 * occupied hand slot, or the message is rejected.
	 */
	private int netReadHandIndex(String s) throws IOException {
		String[] ss = s.split(":");
		if (ss.length != 2) {
			throw new IOException();
		}
		int key;
		try {
			key = Integer.parseInt(ss[1]);
		} catch (NumberFormatException e) {
			throw new IOException();
		}
		int i = main.engine.getHandIndexByKey(key);
		if (i < 0 || main.engine.getHandCardByIndex(i) == null) {
			throw new IOException();
		}
		return i;
	}
	

	String netGetName() {
		if (checkNetOnline()) {
			return main.settings.getOnlineName();
		} else {
			return main.settings.getPlayerName();
		}
	}
	
	/**
	 * Both names are cut to lengthMax characters before comparing. Equal names get suffixes: with
	 * "Ann" on both sides, the logSelf side shows "Ann1"/"Ann2" and the other side shows
	 * "Ann2"/"Ann1". A suffix can make a name one character longer than lengthMax.
	 */
	void netSetName(String s, String n, boolean logSelf) {
		int lengthMax = main.getResources().getInteger(R.integer.max_length_net_name);
		if (s.length() >= lengthMax) {
			s = s.substring(0, lengthMax);
		}
		if (n.length() >= lengthMax) {
			n = n.substring(0, lengthMax);
		}
		
		if (s.equals(n)) {
			if (logSelf) {
				netPlayerNameS = s + "1";
				netPlayerNameN = n + "2";
			} else {
				netPlayerNameS = s + "2";
				netPlayerNameN = n + "1";
			}
		} else {
			netPlayerNameS = s;
			netPlayerNameN = n;
		}
	}
	
	//--------------------------------------------
	/*
	 * WAIT
	 */
	void setAnimationMessageWait() {
		drawView();
		setMotionWait(getAnimationSpeedMessage());
		anmManager.init(3, 4);
		startAnimation();
	}

	/**
	 * Applies motionNextState and the optional turn change, which must be set before the wait
	 * starts.
	 */
	void exitAnimationMessageWait() {
		main.engine.setState(motionNextState);
        if (motionChangeTurn) {
        	changeTurn();
        }
        stopAnimation(getThinkState());
	}

	//--------------------------------------------
	/*
	 * CUT
	 */
	void setAnimationCut() {
		if (motionSeq == 0) {
			initCut();
			CardLayout cardLayout = main.engine.getCardLayout();
			Card[] card = new Card[2];
			DrawBitmap[] from = new DrawBitmap[2];
			DrawBitmap[] to = new DrawBitmap[2];
			
			Card cutCard0;
			Card cutCard1;
			int placeS = 0;
			int placeN = 1;
			// When the dealer is 1, the first card popped goes to the N cut area. Otherwise it
			// goes to the S area.
			if (main.engine.getDealer() == 1) {
				placeS = 1;
				placeN = 0;
				cutCard0 = cardLayout.pile.popCard();
				cutCard1 = cardLayout.pile.popCard();
			} else {
				cutCard1 = cardLayout.pile.popCard();
				cutCard0 = cardLayout.pile.popCard();
			}
			
			card[placeS] = cutCard1;
			from[placeS] = getBitmapAreaPile();
			to[placeS] = getBitmapAreaCutS();
			
			card[placeN] = cutCard0;
			from[placeN] = getBitmapAreaPile();
			to[placeN] = getBitmapAreaCutN();
			
			setMotionMoveAllTypeC(card, from, to, 0);
			main.soundManager.play(2);
			anmManager.init(1, 8);
		} else if (motionSeq == 1) {
			CardLayout cardLayout = main.engine.getCardLayout();
			Card[] cutCard = new Card[2];
			cutCard[0] = cardLayout.cutS;
			cutCard[1] = cardLayout.cutN;

			DrawBitmap[] flipBitmap0 = new DrawBitmap[2];
			flipBitmap0[0] = getBitmapAreaCutS();
			flipBitmap0[1] = getBitmapAreaCutN();

			setMotionFlipAll(cutCard, flipBitmap0, 2); 
			anmManager.init(1, 3);
		} else if (motionSeq == 2) {
			drawView();
			setMotionWait(getAnimationSpeedCut());
			animationWait();
			anmManager.init(1, 4);
		}
		startAnimation();
	}

	void exitAnimationCut() {
		if (motionSeq == 0) {
			CardLayout cardLayout = main.engine.getCardLayout();
			int placeS = 0;
			int placeN = 1;
			// Uses the same slot choice as setAnimationCut, so each cut card is read back from the
			// slot it was animated into.
			if (main.engine.getDealer() == 1) {
				placeS = 1;
				placeN = 0;
			}
			cardLayout.cutS = mMoveAllTypeC.card[placeS];
			cardLayout.cutN = mMoveAllTypeC.card[placeN];
			motionSeq++;
		} else if (motionSeq == 1) {
			main.soundManager.play(1);
			CardLayout cardLayout = main.engine.getCardLayout();
			cardLayout.cutS.setReverse(false);
			cardLayout.cutN.setReverse(false);
			motionSeq++;
		} else if (motionSeq == 2) {
			CardLayout cardLayout = main.engine.getCardLayout();
			int dealer = main.engine.getCutWinner(cardLayout.cutS,cardLayout.cutN);
			// getCutWinner returns 3 for a tie.
			if (dealer != 3) {
				main.engine.setDealer(dealer);
				main.engine.countDeal();
				main.engine.setState(2);
				// Online, only the first dealer starts the next step. The other side stops in
				// state 5 and waits for the peer's data.
				if (checkNet()) {
					if (netFirstDealer == 1) {
						clickDeal();
					} else {
						stopAnimation(5);
					}
				} else {
					clickDeal();
				}
				return;
			} else {
				// tie with an empty pile: cut again from the start
				if (main.engine.layout.pile.size() == 0) {
					if (checkNet()) {
						if (netFirstDealer == 1) {
							clickCut();
						} else {
							stopAnimation(5);
						}
					} else {
						clickCut();
					}
					return;
				}
				// A tie with cards left is resolved by cutting again from the remaining pile.
				cardLayout.cutS = null;
				cardLayout.cutN = null;
				motionSeq = 0;
				setAnimationCut();
				return;
			}
		}
		setAnimationCut();
	}

	//--------------------------------------------
	/*
	 * DEAL
	 */
	void setAnimationDeal () {
		if (motionSeq == 0) {
			initDeal();
			CardLayout cardLayout = main.engine.getCardLayout();
			int handMaxIndex = main.engine.getMaxHandSize();
			DrawBitmap[] toS = getBitmapAreaHandS(handMaxIndex);
			DrawBitmap[] toN = getBitmapAreaHandN(handMaxIndex);
			Card[] card = new Card[handMaxIndex * 2];
			DrawBitmap[] from = new DrawBitmap[handMaxIndex * 2];
			DrawBitmap[] to = new DrawBitmap[handMaxIndex * 2];
			
			int turn = 1;
			// The first packet goes to N when the dealer is 1, and to S otherwise.
			if (main.engine.getDealer() == 1) {
				turn = 0;
			}
			
			// cardDeal holds packet sizes, and the receiving hand switches each time a packet is
			// full. With packets of 3, cards 0–2 go to one hand and 3–5 to the other. Together the
			// packets must cover all handMaxIndex * 2 cards, or cardDeal is indexed past its end.
			int[] cardDeal = main.engine.getCardDeal();
			
			int countDeal = 0;
			int indexDeal = 0;
			int indexS = 0;
			int indexN = 0;
			for (int i=0; i<card.length; i++) {
				if (countDeal == cardDeal[indexDeal]) {
					turn ^= 1;
					indexDeal++;
					countDeal = 0;
				}
				if (turn == 1) {
					from[i] = getBitmapAreaPile();
					to[i] = toS[indexS];
					indexS++;
				} else {
					from[i] = getBitmapAreaPile();
					to[i] = toN[indexN];
					indexN++;
				}
				card[i] = cardLayout.pile.popCard();
		
				countDeal++;
			}
			
			setMotionMoveAllTypeC(card, from, to, 0);
			main.soundManager.play(2, getSoundDealLoopCount());
			
			anmManager.init(2, 8);
		} else if (motionSeq == 1) {
			CardLayout cardLayout = main.engine.getCardLayout();
			Card trump = cardLayout.pile.popCard();
			DrawBitmap from = getBitmapAreaPile();
			DrawBitmap to = getBitmapAreaTrumpMove();
			setMotionMove(trump, from, to);
			
			anmManager.init(2, 5);
		} else if (motionSeq == 2) {
			DrawBitmap flipBitmap = getBitmapAreaTrumpMove();
			setMotionFlip(mMove.card, flipBitmap);
			
			anmManager.init(2, 2);
		} else if (motionSeq == 3) {
			DrawBitmap from = getBitmapAreaTrumpMove();
			DrawBitmap to = getBitmapAreaTrump();
			setMotionMove(mFlip.card,from,to, 1);
			
			anmManager.init(2, 5);
		} else if (motionSeq == 4) {
			CardLayout cardLayout = main.engine.getCardLayout();
			Card[] cardS = main.engine.getCardListWithoutNull(cardLayout.handS);
			DrawBitmap[] flipBitmap1 = getBitmapAreaHandS(cardS.length);
			
			setMotionFlipAll(cardS, flipBitmap1, 2);
			
			anmManager.init(2, 3);
		} else if (motionSeq == 5) {
			CardLayout cardLayout = main.engine.getCardLayout();
			Card[] cardSorted = main.engine.getSortedHandS(main.settings.getAutoSort());
			DrawBitmap[] bitmapAll = getBitmapAreaHandS(cardSorted.length);
			DrawBitmap[] from = new DrawBitmap[cardSorted.length];
			DrawBitmap[] to = new DrawBitmap[cardSorted.length];
			for (int i=0; i<cardSorted.length; i++) {
				from[i] = bitmapAll[main.engine.getListIndex(cardLayout.handS,cardSorted[i])];
				to[i] = bitmapAll[i];
			}
			// handS is emptied so the hand is drawn only by the sort animation. exitAnimationDeal
			// then refills it in sorted order.
			for (int i=0; i<cardLayout.handS.length; i++) {
				cardLayout.handS[i] = null;
			}
			setMotionMoveAll(cardSorted, from, to);
			anmManager.init(2, 6);
		}
		startAnimation();
	}

	void exitAnimationDeal() {
		if (motionSeq == 0) {
			CardLayout cardLayout = main.engine.getCardLayout();
			int handMaxIndex = main.engine.getMaxHandSize();
			Card[] card = new Card[handMaxIndex * 2];
			
			// This loop must match the one in setAnimationDeal exactly, so card i lands in the
			// hand slot it was animated to.
			int turn = 1;
			if (main.engine.getDealer() == 1) {
				turn = 0;
			}
			int[] cardDeal = main.engine.getCardDeal();
			
			int countDeal = 0;
			int indexDeal = 0;
			int indexS = 0;
			int indexN = 0;
			for (int i=0; i<card.length; i++) {
				if (countDeal == cardDeal[indexDeal]) {
					turn ^= 1;
					indexDeal++;
					countDeal = 0;
				}
				if (turn == 1) {
					cardLayout.handS[indexS] = mMoveAllTypeC.card[i];
					indexS++;
				} else {
					cardLayout.handN[indexN] = mMoveAllTypeC.card[i];
					indexN++;
				}
				countDeal++;
			}
			
			motionSeq++;
		} else if (motionSeq == 1) {
			motionSeq++;
		} else if (motionSeq == 2) {
			mFlip.card.setReverse(false);
			motionSeq++;
		} else if (motionSeq == 3) {
			main.soundManager.play(1);
			CardLayout cardLayout = main.engine.getCardLayout();
			cardLayout.trump = mMove.card;
			// The trump suit is set only once the trump card reaches its area.
			main.engine.setTrumpSuit(cardLayout.trump.getSuit());
			motionSeq++;
		} else if (motionSeq == 4) {
			for (int i=0; i<mFlipAll.card.length; i++) {
				mFlipAll.card[i].setReverse(false);
			}	
			motionSeq++;
		} else if (motionSeq == 5) {
			CardLayout cardLayout = main.engine.getCardLayout();
			for (int i=0; i<mMoveAll.card.length; i++) {
				cardLayout.handS[i] = mMoveAll.card[i];
			}
			// The lead player is taken after the turn change, so the turn set here decides who
			// leads.
			changeTurn();
			main.engine.setLeadPlayer(main.engine.getTurn());
			main.engine.setState(4);
			stopAnimation(getThinkState());
			return;
		}
		setAnimationDeal();
	}

	//--------------------------------------------
	/*
	 * TRICK CARD
	 */
	void setAnimationTrick() {
		// Turn 1 is S and turn 2 is N. Any other value starts no animation.
		if (main.engine.getTurn() == 1) {
			setAnimationTrickS();
		} else if (main.engine.getTurn() == 2) {
			setAnimationTrickN();
		}
	}

	void exitAnimationTrick() {
		if (main.engine.getTurn() == 1) {
			exitAnimationTrickS();
		} else if (main.engine.getTurn() == 2) {
			exitAnimationTrickN();
		}
	}

	void setAnimationTrickS() {
		if (motionSeq == 0) {
			CardLayout cardLayout = main.engine.getCardLayout();
			int controlMode = main.settings.getControl();

			// Control mode 3 skips the move with a zero-length animation.
			if (controlMode == 3) {
				anmManager.init(4, 0);
				startAnimation();
				return;
			} else {
				Card[] handS = cardLayout.handS;
				int handCount = main.engine.getHandCountS();
				// motionCardIndex must already point at the played card in handS.
				Card exitCard = handS[motionCardIndex];
				
				Card[] card = new Card[handCount];
				DrawBitmap[] from = new DrawBitmap[card.length];
				DrawBitmap[] to = new DrawBitmap[card.length];
				setAnimationDataHandMoveOutSingle(card, from, to, 
						handS,
						exitCard,
						getBitmapAreaHandS(handCount),
						getBitmapAreaHandS(handCount - 1),
						getBitmapAreaTrickCardS(),
						0);
				setMotionMoveAll(card, from, to, 2);

				anmManager.init(4, 6);
			}
		}
		startAnimation();
	}

	
}
