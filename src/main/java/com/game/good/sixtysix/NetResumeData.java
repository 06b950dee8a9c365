/*
 * Captures the state of a two-player card game, turns it into text and back, and applies it to the
 * local game from either seat. On the sending side, setData fills the fields from the engine, its
 * card layout, the panel view and the log. getDataString then writes those fields as key=value
 * lines. On the receiving side, setDataString parses the lines back into the same fields, and
 * loadData writes them into the engine, swapping south and north when asked. The fields are the
 * only state these steps share, so each side must fill them before it reads them.
 */
package com.game.good.sixtysix;

import com.game.good.common.Common;

import java.util.ArrayList;

public class NetResumeData {
	/**
	 * Ends each key=value entry in the full text, so a value that contained a newline would be
	 * split into a broken entry.
	 */
	static final String DELIM_DATA = "\n";
	/**
	 * Separates log entries inside the log_data value, which keeps the whole log on one line of
	 * the full text.
	 */
	static final String DELIM_LOG = "\t";
	static final String DELIM_VALUE = "=";
	
	/**
	 * getDataString writes these keys and setDataString matches them; a key ending in _s or _n
	 * holds the sender's south or north value.
	 */
	static final String KEY_LAYOUT_PILE = "layout_pile";
	static final String KEY_LAYOUT_TRUMP = "layout_trump";
	static final String KEY_LAYOUT_HAND_S = "layout_hand_s";
	static final String KEY_LAYOUT_HAND_N = "layout_hand_n";
	static final String KEY_LAYOUT_WASTE_S = "layout_waste_s";
	static final String KEY_LAYOUT_WASTE_N = "layout_waste_n";
	static final String KEY_LAYOUT_CARD_S = "layout_card_s";
	static final String KEY_LAYOUT_CARD_N = "layout_card_n";
	static final String KEY_LAYOUT_MARRIAGE_S = "layout_marriage_s";
	static final String KEY_LAYOUT_MARRIAGE_N = "layout_marriage_n";
	static final String KEY_LAYOUT_CUT_S = "layout_cut_s";
	static final String KEY_LAYOUT_CUT_N = "layout_cut_n";
	static final String KEY_PLAYING = "playing";
	static final String KEY_STATE = "state";
	static final String KEY_DEAL = "deal";
	static final String KEY_DEALER = "dealer";
	static final String KEY_TURN = "turn";
	static final String KEY_TOTAL_S = "total_s";
	static final String KEY_TOTAL_N = "total_n";
	static final String KEY_SCORE_S = "score_s";
	static final String KEY_SCORE_N = "score_n";
	static final String KEY_MARRIAGE_S = "marriage_s";
	static final String KEY_MARRIAGE_N = "marriage_n";
	static final String KEY_GAME_POINT_S = "game_point_s";
	static final String KEY_GAME_POINT_N = "game_point_n";
	static final String KEY_EXTRA_GAME_POINT = "extra_game_point";
	static final String KEY_TRUMP_SUIT = "trump_suit";
	static final String KEY_LAST_TRICK_FLG = "last_trick_flg";
	static final String KEY_LEAD_PLAYER = "lead_player";
	static final String KEY_CLOSER = "closer";
	static final String KEY_ALL_WIN = "allWin";
	static final String KEY_MOTION_TRICK_WINNER = "motion_trick_winner";
	static final String KEY_MOTION_TRICK_ARROW_FLG = "motion_trick_arrow_flg";
	static final String KEY_LOG_DATA = "log_data";
	
	/**
	 * Gives setData, loadData and setHandReverse's callers access to the engine, layout, view, log
	 * and settings.
	 */
	Main main;
	
	/**
	 * Snapshot fields, filled by setData or setDataString and read by getDataString and loadData.
	 */
	CardPile layoutPile;
	Card layoutTrump;
	Card[] layoutHandS;
	Card[] layoutHandN;
	CardPile layoutWasteS;
	CardPile layoutWasteN;
	Card layoutCardS;
	Card layoutCardN;
	Card layoutMarriageS;
	Card layoutMarriageN;
	Card layoutCutS;
	Card layoutCutN;
	boolean playing;
	int state;
	int deal;
	int dealer;
	int turn;
	int totalS;
	int totalN;
	int scoreS;
	int scoreN;
	int marriageS;
	int marriageN;
	int gamePointS;
	int gamePointN;
	int extraGamePoint;
	int trumpSuit;
	boolean lastTrickFlg;
	int leadPlayer;
	int closer;
	boolean allWin;
	int motionTrickWinner;
	boolean motionTrickArrowFlg;
	
	/**
	 * setData shares the live log's object here, while setDataStringLog replaces it with a freshly
	 * built GameLogData.
	 */
	GameLogData logData;
	
	public NetResumeData(Main main) {
		this.main = main;
	}
	
	/**
	 * Assigns references rather than copies, so the piles, hands and log stay the live objects and
	 * later play changes what getDataString writes.
	 */
	public void setData() {
		PanelView vPanel = main.vPanel;
		GameEngine engine = main.engine;
		CardLayout layout = main.engine.layout;
		GameLog log = main.log;
		
		layoutPile = layout.pile;
		layoutTrump = layout.trump;
		layoutHandS = layout.handS;
		layoutHandN = layout.handN;
		layoutWasteS = layout.wasteS;
		layoutWasteN = layout.wasteN;
		layoutCardS = layout.cardS;
		layoutCardN = layout.cardN;
		layoutMarriageS = layout.marriageS;
		layoutMarriageN = layout.marriageN;
		layoutCutS = layout.cutS;
		layoutCutN = layout.cutN;
		playing = engine.playing;
		state = engine.state;
		deal = engine.deal;
		dealer = engine.dealer;
		turn = engine.turn;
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
		motionTrickWinner = vPanel.motionTrickWinner;
		motionTrickArrowFlg = vPanel.motionTrickArrowFlg;
		logData = log.data;
	}
	
	/**
	 * Writes the snapshot into the local game. With direction PLAYER_S every side stays as stored,
	 * and with PLAYER_N every S/N pair and player number swaps. With any other value, the per-side
	 * fields become null or 0 and dealer, lead player, closer and trick winner become NO_PLAYER.
	 */
	public void loadData(int direction) {
		PanelView vPanel = main.vPanel;
		GameEngine engine = main.engine;
		CardLayout layout = main.engine.layout;
		GameLog log = main.log;
		
		// directionS names the stored side that feeds local south, and directionN is its opposite.
		// For example, direction PLAYER_N gives directionS = PLAYER_N and directionN = PLAYER_S,
		// so layout.handS receives layoutHandN.
		int directionS = getActualDirection(direction, GameEngine.PLAYER_S);
		int directionN = getActualDirection(direction, GameEngine.PLAYER_N);
		
		layout.pile = layoutPile;
		layout.trump = layoutTrump;
		layout.handS = (Card[]) convertDirectionObject(directionS, layoutHandS, layoutHandN);
		layout.handN = (Card[]) convertDirectionObject(directionN, layoutHandS, layoutHandN);
		layout.wasteS = (CardPile) convertDirectionObject(directionS, layoutWasteS, layoutWasteN);
		layout.wasteN = (CardPile) convertDirectionObject(directionN, layoutWasteS, layoutWasteN);
		layout.cardS = (Card) convertDirectionObject(directionS, layoutCardS, layoutCardN);
		layout.cardN = (Card) convertDirectionObject(directionN, layoutCardS, layoutCardN);
		layout.marriageS = (Card) convertDirectionObject(directionS, layoutMarriageS, layoutMarriageN);
		layout.marriageN = (Card) convertDirectionObject(directionN, layoutMarriageS, layoutMarriageN);
		layout.cutS = (Card) convertDirectionObject(directionS, layoutCutS, layoutCutN);
		layout.cutN = (Card) convertDirectionObject(directionN, layoutCutS, layoutCutN);
		engine.playing = playing;
		// State is converted without regard to direction; only STATE_MARRIAGE changes.
		engine.state = convertState(direction, state);
		engine.deal = deal;
		// Player numbers go through convertDirection, so a north view maps a stored PLAYER_S
		// dealer to PLAYER_N.
		engine.dealer = convertDirection(direction, dealer);
		// Passes the stored state rather than the converted one, so in the trick-check states the
		// local player gets the turn whatever turn was stored.
		engine.turn = convertDirectionForTurn(direction, turn, state);
		engine.totalS = convertDirectionInteger(directionS, totalS, totalN);
		engine.totalN = convertDirectionInteger(directionN, totalS, totalN);
		engine.scoreS = convertDirectionInteger(directionS, scoreS, scoreN);
		engine.scoreN = convertDirectionInteger(directionN, scoreS, scoreN);
		engine.marriageS = convertDirectionInteger(directionS, marriageS, marriageN);
		engine.marriageN = convertDirectionInteger(directionN, marriageS, marriageN);
		engine.gamePointS = convertDirectionInteger(directionS, gamePointS, gamePointN);
		engine.gamePointN = convertDirectionInteger(directionN, gamePointS, gamePointN);
		// These values have no side, so they copy over unchanged whatever the direction.
		engine.extraGamePoint = extraGamePoint;
		engine.trumpSuit = trumpSuit;
		engine.lastTrickFlg = lastTrickFlg;
		engine.leadPlayer = convertDirection(direction, leadPlayer);
		engine.closer = convertDirection(direction, closer);
		engine.allWin = allWin;
		vPanel.motionTrickWinner = convertDirection(direction, motionTrickWinner);
		vPanel.motionTrickArrowFlg = motionTrickArrowFlg;
		
		// in STATE_MARRIAGE the north card goes back to the hand and its log entry, if the host logs
		// (log size above 0), is dropped
		if( state == GameEngine.STATE_MARRIAGE ) {
			// The test above reads the stored state, because engine.state has already been turned
			// into STATE_TRICK. Clearing layout.cardN after adding it to handN leaves the card
			// only in the hand.
			main.engine.addCardToHand(layout.handN, layout.cardN);
			layout.cardN = null;
			if (logData.dataList.size() > 0) {
				logData.dataList.remove(logData.dataList.size() - 1);
			}
		}

		// South is sorted according to the auto-sort setting. North first goes through
		// shuffleCardLittle, and getLeftAlignedCardList then works on that shuffled order.
		layout.handS = engine.getSortedHand(layout.handS, false, main.settings.getAutoSort());
		engine.shuffleCardLittle(layout.handN);
		layout.handN = engine.getLeftAlignedCardList(layout.handN);
		// South cards get setReverse(false) and north cards setReverse(true), whatever flag each
		// card had in the snapshot.
		setHandReverse(layout.handS, false);
		setHandReverse(layout.handN, true);
		// The live log takes the snapshot's entry list, including any removal made in the marriage
		// step above.
		log.data.dataList = logData.dataList;
	}
	
	/**
	 * Gives every non-null card the same reverse flag, skipping empty slots; hand itself must not
	 * be null because its length is read.
	 */
	void setHandReverse(Card[] hand, boolean flg) {
		int len = hand.length;
		for (int i = 0; i < len; i++) {
			Card card = hand[i];
			if (card == null) continue;
			card.setReverse(flg);
		}
	}
	
	/**
	 * Returns PLAYER_S in STATE_TRICK_CHECK and STATE_LAST_TRICK_CHECK whatever the direction and
	 * value; otherwise it maps value as convertDirection does.
	 */
	int convertDirectionForTurn(int direction, int value, int state) {
		if (state == GameEngine.STATE_TRICK_CHECK || state == GameEngine.STATE_LAST_TRICK_CHECK) {
			return GameEngine.PLAYER_S;
		}
		return convertDirection(direction, value);
	}
	
	/**
	 * Builds one key=value line per field and joins them with DELIM_DATA. For example, a deal of 2
	 * becomes the line deal=2. Cards, piles and hands go through the convert helpers, so absent
	 * ones are written as the text null. The log is written last as one tab-joined value.
	 */
	public String getDataString() {
		ArrayList<String> datas = new ArrayList<String>();
		
		datas.add(getDataValue(KEY_LAYOUT_PILE, convertCardPileToString(layoutPile)));
		datas.add(getDataValue(KEY_LAYOUT_TRUMP, convertCardToString(layoutTrump)));
		datas.add(getDataValue(KEY_LAYOUT_HAND_S, convertCardArrayToString(layoutHandS)));
		datas.add(getDataValue(KEY_LAYOUT_HAND_N, convertCardArrayToString(layoutHandN)));
		datas.add(getDataValue(KEY_LAYOUT_WASTE_S, convertCardPileToString(layoutWasteS)));
		datas.add(getDataValue(KEY_LAYOUT_WASTE_N, convertCardPileToString(layoutWasteN)));
		datas.add(getDataValue(KEY_LAYOUT_CARD_S, convertCardToString(layoutCardS)));
		datas.add(getDataValue(KEY_LAYOUT_CARD_N, convertCardToString(layoutCardN)));
		datas.add(getDataValue(KEY_LAYOUT_MARRIAGE_S, convertCardToString(layoutMarriageS)));
		datas.add(getDataValue(KEY_LAYOUT_MARRIAGE_N, convertCardToString(layoutMarriageN)));
		datas.add(getDataValue(KEY_LAYOUT_CUT_S, convertCardToString(layoutCutS)));
		datas.add(getDataValue(KEY_LAYOUT_CUT_N, convertCardToString(layoutCutN)));
		datas.add(getDataValue(KEY_PLAYING, Common.convertBooleanToString(playing)));
		datas.add(getDataValue(KEY_STATE, String.valueOf(state)));
		datas.add(getDataValue(KEY_DEAL, String.valueOf(deal)));
		datas.add(getDataValue(KEY_DEALER, String.valueOf(dealer)));
		datas.add(getDataValue(KEY_TURN, String.valueOf(turn)));
		datas.add(getDataValue(KEY_TOTAL_S, String.valueOf(totalS)));
		datas.add(getDataValue(KEY_TOTAL_N, String.valueOf(totalN)));
		datas.add(getDataValue(KEY_SCORE_S, String.valueOf(scoreS)));
		datas.add(getDataValue(KEY_SCORE_N, String.valueOf(scoreN)));
		datas.add(getDataValue(KEY_MARRIAGE_S, String.valueOf(marriageS)));
		datas.add(getDataValue(KEY_MARRIAGE_N, String.valueOf(marriageN)));
		datas.add(getDataValue(KEY_GAME_POINT_S, String.valueOf(gamePointS)));
		datas.add(getDataValue(KEY_GAME_POINT_N, String.valueOf(gamePointN)));
		datas.add(getDataValue(KEY_EXTRA_GAME_POINT, String.valueOf(extraGamePoint)));
		datas.add(getDataValue(KEY_TRUMP_SUIT, String.valueOf(trumpSuit)));
		datas.add(getDataValue(KEY_LAST_TRICK_FLG, Common.convertBooleanToString(lastTrickFlg)));
		datas.add(getDataValue(KEY_LEAD_PLAYER, String.valueOf(leadPlayer)));
		datas.add(getDataValue(KEY_CLOSER, String.valueOf(closer)));
		datas.add(getDataValue(KEY_ALL_WIN, Common.convertBooleanToString(allWin)));
		datas.add(getDataValue(KEY_MOTION_TRICK_WINNER, String.valueOf(motionTrickWinner)));
		datas.add(getDataValue(KEY_MOTION_TRICK_ARROW_FLG, Common.convertBooleanToString(motionTrickArrowFlg)));
		datas.add(getDataValue(KEY_LOG_DATA, getDataStringLog()));
		
		return Common.joinStringArray(datas.toArray(new String[0]), DELIM_DATA);
	}
	
	/**
	 * Fetches each entry with getData(i) for every index of the log's list and joins them with
	 * DELIM_LOG.
	 */
	String getDataStringLog() {
		ArrayList<String> datas = new ArrayList<String>();
		
		int size = logData.getDataList().size();
		for (int i = 0; i < size; i++) {
			datas.add(logData.getData(i));
		}
		return Common.joinStringArray(datas.toArray(new String[0]), DELIM_LOG);
	}
	
	/**
	 * Example: key state with value 4 gives state=4.
	 */
	String getDataValue(String key, String value) {
		return key + DELIM_VALUE + value;
	}
	
	/**
	 * Parses text made by getDataString into the fields. Lines are matched by key, so their order
	 * does not matter. A line with an unknown key changes nothing, and a missing key leaves its
	 * field as it was.
	 */
	public void setDataString(String data) {
		String[] datas = data.split(DELIM_DATA, -1);
		for (int i = 0; i < datas.length; i++) {
			String[] s = Common.splitString(datas[i], DELIM_VALUE, 1);
			String key = s[0];
			String value = s[1];
			
			if (key.equals(KEY_LAYOUT_PILE)) {
				layoutPile = convertStringToCardPile(value);
			} else if (key.equals(KEY_LAYOUT_TRUMP)) {
				layoutTrump = convertStringToCard(value);
			} else if (key.equals(KEY_LAYOUT_HAND_S)) {
				layoutHandS = convertStringToCardArray(value);
			} else if (key.equals(KEY_LAYOUT_HAND_N)) {
				layoutHandN = convertStringToCardArray(value);
			} else if (key.equals(KEY_LAYOUT_WASTE_S)) {
				layoutWasteS = convertStringToCardPile(value);
			} else if (key.equals(KEY_LAYOUT_WASTE_N)) {
				layoutWasteN = convertStringToCardPile(value);
			} else if (key.equals(KEY_LAYOUT_CARD_S)) {
				layoutCardS = convertStringToCard(value);
			} else if (key.equals(KEY_LAYOUT_CARD_N)) {
				layoutCardN = convertStringToCard(value);
			} else if (key.equals(KEY_LAYOUT_MARRIAGE_S)) {
				layoutMarriageS = convertStringToCard(value);
			} else if (key.equals(KEY_LAYOUT_MARRIAGE_N)) {
				layoutMarriageN = convertStringToCard(value);
			} else if (key.equals(KEY_LAYOUT_CUT_S)) {
				layoutCutS = convertStringToCard(value);
			} else if (key.equals(KEY_LAYOUT_CUT_N)) {
				layoutCutN = convertStringToCard(value);
			} else if (key.equals(KEY_PLAYING)) {
				playing = Common.convertStringToBoolean(value);
			} else if (key.equals(KEY_STATE)) {
				// Integer.parseInt throws NumberFormatException on non-numeric text, which stops
				// parsing with the earlier lines already applied.
				state = Integer.parseInt(value);
			} else if (key.equals(KEY_DEAL)) {
				deal = Integer.parseInt(value);
			} else if (key.equals(KEY_DEALER)) {
				dealer = Integer.parseInt(value);
			} else if (key.equals(KEY_TURN)) {
				turn = Integer.parseInt(value);
			} else if (key.equals(KEY_TOTAL_S)) {
				totalS = Integer.parseInt(value);
			} else if (key.equals(KEY_TOTAL_N)) {
				totalN = Integer.parseInt(value);
			} else if (key.equals(KEY_SCORE_S)) {
				scoreS = Integer.parseInt(value);
			} else if (key.equals(KEY_SCORE_N)) {
				scoreN = Integer.parseInt(value);
			} else if (key.equals(KEY_MARRIAGE_S)) {
				marriageS = Integer.parseInt(value);
			} else if (key.equals(KEY_MARRIAGE_N)) {
				marriageN = Integer.parseInt(value);
			} else if (key.equals(KEY_GAME_POINT_S)) {
				gamePointS = Integer.parseInt(value);
			} else if (key.equals(KEY_GAME_POINT_N)) {
				gamePointN = Integer.parseInt(value);
			} else if (key.equals(KEY_EXTRA_GAME_POINT)) {
				extraGamePoint = Integer.parseInt(value);
			} else if (key.equals(KEY_TRUMP_SUIT)) {
				trumpSuit = Integer.parseInt(value);
			} else if (key.equals(KEY_LAST_TRICK_FLG)) {
				lastTrickFlg = Common.convertStringToBoolean(value);
			} else if (key.equals(KEY_LEAD_PLAYER)) {
				leadPlayer = Integer.parseInt(value);
			} else if (key.equals(KEY_CLOSER)) {
				closer = Integer.parseInt(value);
			} else if (key.equals(KEY_ALL_WIN)) {
				allWin = Common.convertStringToBoolean(value);
			} else if (key.equals(KEY_MOTION_TRICK_WINNER)) {
				motionTrickWinner = Integer.parseInt(value);
			} else if (key.equals(KEY_MOTION_TRICK_ARROW_FLG)) {
				motionTrickArrowFlg = Common.convertStringToBoolean(value);
			} else if (key.equals(KEY_LOG_DATA)) {
				setDataStringLog(value);
			}
		}
	}
	
	/**
	 * Replaces logData with a new GameLogData and feeds it each tab-separated entry in order.
	 * Because the limit is -1, an empty value still passes one empty entry to setDataString.
	 */
	void setDataStringLog(String data) {
		String[] datas = data.split(DELIM_LOG, -1);
		logData = new GameLogData();
		for (int i = 0; i < datas.length; i++) {
			logData.setDataString(datas[i]);
		}
	}
	
	/**
	 * The text null marks an absent card, and convertStringToCard maps it back to null.
	 */
	String convertCardToString(Card card) {
		if (card == null) return "null";
		return card.getDataString();
	}
	
	/**
	 * Any text other than null builds a new Card and lets the card parse the text itself.
	 */
	Card convertStringToCard(String data) {
		if (data.equals("null")) return null;
		Card card = new Card();
		card.setDataString(data);
		return card;
	}
	
	/**
	 * Joins the values with commas, and a null array is written as the text null.
	 */
	String convertIntegerArrayToString(int[] ar) {
		if (ar == null) return "null";
		return Common.joinIntegerArray(ar, ",");
	}
	
	/**
	 * Reverses convertIntegerArrayToString, mapping the text null back to a null array.
	 */
	int[] convertStringToIntegerArray(String data) {
		if (data.equals("null")) return null;
		return Common.splitToIntegerArray(data, ",");
	}
	
	String convertBooleanArrayToString(boolean[] ar) {
		if (ar == null) return "null";
		return Common.joinBooleanArray(ar, ",");
	}
	
	boolean[] convertStringToBooleanArray(String data) {
		if (data.equals("null")) return null;
		return Common.splitToBooleanArray(data, ",");
	}
	
	/**
	 * Follows the same null convention as single cards, with the pile producing its own text.
	 */
	String convertCardPileToString(CardPile pile) {
		if (pile == null) return "null";
		return pile.getDataString();
	}
	
	CardPile convertStringToCardPile(String data) {
		if (data.equals("null")) return null;
		CardPile pile = new CardPile();
		pile.setDataString(data);
		return pile;
	}
	
	/**
	 * Writes each slot with convertCardToString and joins them with &, so empty slots keep their
	 * positions. For example, cards A, empty, B give A&null&B.
	 */
	String convertCardArrayToString(Card[] ar) {
		if (ar == null) return "null";
		
		int len = ar.length;
		String[] s = new String[len];
		for (int i = 0; i < len; i++) {
			s[i] = convertCardToString(ar[i]);
		}
		return Common.joinStringArray(s, "&");
	}
	
	/**
	 * The -1 limit keeps empty trailing parts, so the array has one slot more than the number of &
	 * separators, matching the written hand.
	 */
	Card[] convertStringToCardArray(String data) {
		if (data.equals("null")) return null;
		
		String[] s = data.split("&", -1);
		int len = s.length;
		Card[] ar = new Card[len];
		for (int i = 0; i < len; i++) {
			ar[i] = convertStringToCard(s[i]);
		}
		return ar;
	}
	
	/**
	 * Null elements are written as null and the others as decimal text, joined with &. For
	 * example, [3, null] gives 3&null.
	 */
	String convertArrayListToString(ArrayList<Integer> list) {
		if (list == null) return "null";
		
		int size = list.size();
		String[] s = new String[size];
		for (int i = 0; i < size; i++) {
			Integer val = list.get(i);
			if (val == null) {
				s[i] = "null";
			} else {
				s[i] = String.valueOf(val);
			}
		}
		return Common.joinStringArray(s, "&");
	}
	
	/**
	 * Reverses convertArrayListToString; a part that is neither null nor an integer makes parseInt
	 * throw.
	 */
	ArrayList<Integer> convertStringToArrayList(String data) {
		if (data.equals("null")) return null;
		
		String[] s = data.split("&", -1);
		int len = s.length;
		ArrayList<Integer> ar = new ArrayList<Integer>();
		for (int i = 0; i < len; i++) {
			if (s[i].equals("null")) {
				ar.add(null);
			} else {
				ar.add(Integer.parseInt(s[i]));
			}
		}
		return ar;
	}
	
	// directions: 1 = south, 2 = north, 3 = none
	int convertDirection(int direction, int v) {
		// For a south view every value passes through, NO_PLAYER included. For a north view
		// PLAYER_S and PLAYER_N swap and any other value becomes NO_PLAYER. Any other direction
		// always gives NO_PLAYER.
		if (direction == GameEngine.PLAYER_S) {
			return v;
		} else if (direction == GameEngine.PLAYER_N) {
			if (v == GameEngine.PLAYER_S) {
				return GameEngine.PLAYER_N;
			} else if (v == GameEngine.PLAYER_N) {
				return GameEngine.PLAYER_S;
			}
		}
		
		return GameEngine.NO_PLAYER;
	}
	
	/**
	 * Picks the south or north value by direction, and any other direction gives false.
	 */
	boolean convertDirectionBoolean(int direction, boolean vs, boolean vn) {
		boolean result = false;
		
		switch (direction) {
		case GameEngine.PLAYER_S:
			result = vs;
			break;
			
		case GameEngine.PLAYER_N:
			result = vn;
			break;
		}
		
		return result;
	}
	
	/**
	 * Picks the south or north value by direction, and any other direction gives 0.
	 */
	int convertDirectionInteger(int direction, int vs, int vn) {
		int result = 0;
		
		switch (direction) {
		case GameEngine.PLAYER_S:
			result = vs;
			break;
			
		case GameEngine.PLAYER_N:
			result = vn;
			break;
		}
		
		return result;
	}
	
	/**
	 * Picks the south or north object by direction, and any other direction gives null, which
	 * loadData's casts pass through.
	 */
	Object convertDirectionObject(int direction, Object os, Object on) {
		Object result = null;
		
		switch (direction) {
		case GameEngine.PLAYER_S:
			result = os;
			break;
			
		case GameEngine.PLAYER_N:
			result = on;
			break;
		}
		
		return result;
	}
	
	/**
	 * The direction argument is not read; STATE_MARRIAGE becomes STATE_TRICK and all other states
	 * pass through.
	 */
	int convertState(int direction, int state) {
		if (state == GameEngine.STATE_MARRIAGE) return GameEngine.STATE_TRICK;
		
		return state;
	}
	
	/**
	 * Returns the stored side that feeds local side directionS. For PLAYER_S it returns direction
	 * unchanged. For PLAYER_N it returns the opposite seat, or NO_PLAYER when direction is neither
	 * seat. Any other directionS gives NO_PLAYER.
	 */
	int getActualDirection(int direction, int directionS) {
		if (directionS == GameEngine.PLAYER_S) {
			return direction;
		} else if (directionS == GameEngine.PLAYER_N) {
			if (direction == GameEngine.PLAYER_S) {
				return GameEngine.PLAYER_N;
			} else if (direction == GameEngine.PLAYER_N) {
				return GameEngine.PLAYER_S;
			}
		}
		
		return GameEngine.NO_PLAYER;
	}
	
}
