/*
 * Holds one game's log: settings and result fields that are written as named key=value lines, plus
 * an ordered list of typed entry lines recorded during play. addData encodes a value by its type
 * tag into a tag=value string and getValue decodes it back. setDataString parses a stored line and
 * either sets the matching field or appends the line to the entry list. Per-player arrays are
 * indexed through getPlayerIndex, with PLAYER_S at 0 and PLAYER_N at 1, and getGameSettings turns
 * the stored settings into a settings copy for replay.
 */
package com.game.good.sixtysix;

import com.game.good.common.Common;

import java.util.ArrayList;

public class GameLogData {

	static final String KEY_LOG_SIZE = "log_size";
	static final String KEY_OPPONENT = "opponent";
	static final String KEY_AI_LEVEL = "ai_level";
	static final String KEY_TARGET_GAME_POINTS = "targetGamePoints";
	static final String KEY_EXTRA_GAME_POINTS = "extraGamePoints";
	static final String KEY_MAX_DEAL = "max_deal";
	static final String KEY_DEALER = "dealer";
	static final String KEY_DATE = "date";
	static final String KEY_PLAYER_NUMBER = "player_number";
	static final String KEY_NAME_LIST = "name_list";
	static final String KEY_TOTAL_LIST = "total_list";
	static final String KEY_RANK_LIST = "rank_list";
	static final String KEY_WINNER_LIST = "winner_list";

	/**
	 * Type tags for entry lines; the tag is the part before DELIM_PARAM and chooses how getValue
	 * rebuilds the object.
	 */
	static final String DATA_NULL = "d:null";
	static final String DATA_LAYOUT = "d:layout";
	static final String DATA_INT = "d:int";
	static final String DATA_BOOL = "d:bool";
	static final String DATA_STRING = "d:string";
	static final String DATA_DEBUG = "d:debug";

	static final String VALUE_EXCHANGE = "exchange";
	static final String VALUE_MARRIAGE = "marriage";
	static final String VALUE_DRAW = "draw";
	static final String VALUE_CLOSE = "close";
	static final String VALUE_CANCEL = "cancel";

	/**
	 * DELIM_PARAM separates name from value; DELIM_NAME joins player names with tabs and
	 * DELIM_VALUE joins the other per-player lists with commas.
	 */
	static final String DELIM_PARAM = "=";
	static final String DELIM_NAME = "\t";
	static final String DELIM_VALUE = ",";

	/**
	 * A logSize of 0 makes addData return at once, so no entries are recorded.
	 */
	int logSize;
	int opponent;
	int aiLevel;
	int targetGamePoints;
	int extraGamePoints;

	int maxDeal = 0;
	int dealer = GameEngine.NO_PLAYER;
	String date = "";

	int playerNumber = 0;

	// [0] は自分、[1] は相手.
	String[] nameList = new String[2];
	String[] totalList = new String[2];
	int[] rankList = new int[2];
	boolean[] winnerList = new boolean[2];

	/**
	 * Entry lines in recording order, each already encoded as tag=value.
	 */
	ArrayList<String> dataList;

	public GameLogData() {
		for (int i = 0; i < 2; i++) {
			nameList[i] = "";
			totalList[i] = "";
			rankList[i] = 0;
			winnerList[i] = false;
		}
		dataList = new ArrayList<String>();
	}

	/**
	 * Stores the net point values from getNetTargetGamePoints and getNetExtraGamePoints;
	 * getGameSettings later writes them into the plain targetGamePoints and extraGamePoints fields
	 * of its copy.
	 */
	public void setGameSettings(GameSettings settings) {
		logSize = settings.logSize;
		opponent = settings.opponent;
		aiLevel = settings.aiLevel;
		targetGamePoints = settings.getNetTargetGamePoints();
		extraGamePoints = settings.getNetExtraGamePoints();
	}

	// ログ再生用のゲーム設定を返す.
	public GameSettings getGameSettings(GameSettings settings) {
		GameSettings _settings = settings.clone();

		// Opponent is always forced to OPPONENT_AI and control to CONTROL_TAP2. Only aiLevel and the
		// two point values come from the log.
		_settings.opponent = GameSettings.OPPONENT_AI;
		_settings.aiLevel = aiLevel;
		_settings.targetGamePoints = targetGamePoints;
		_settings.extraGamePoints = extraGamePoints;

		_settings.control = GameSettings.CONTROL_TAP2;
		// SORT_DISABLE is replaced by DEC_SORT_RANKS_SUITS for replay. Other values pass through unchanged.
		if (_settings.autoSort == GameSettings.SORT_DISABLE) {
			_settings.autoSort = GameSettings.DEC_SORT_RANKS_SUITS;
		}
		return _settings;
	}

	public void setMaxDeal(int maxDeal) {
		this.maxDeal = maxDeal;
	}

	public int getMaxDeal() {
		return maxDeal;
	}

	public void setDealer(int position) {
		dealer = position;
	}

	public int getDealer() {
		return dealer;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	public void setPlayerNumber(int num) {
		playerNumber = num;
	}

	public int getPlayerNumber() {
		return playerNumber;
	}

	/**
	 * Rank and win of player S, kept in slot 0 of the per-player arrays.
	 */
	public void setRankS(int rank) {
		int index = getPlayerIndex(GameEngine.PLAYER_S);
		rankList[index] = rank;
	}

	public int getRankS() {
		int index = getPlayerIndex(GameEngine.PLAYER_S);
		return rankList[index];
	}

	public void setWinS(boolean winner) {
		int index = getPlayerIndex(GameEngine.PLAYER_S);
		winnerList[index] = winner;
	}

	public boolean getWinS() {
		int index = getPlayerIndex(GameEngine.PLAYER_S);
		return winnerList[index];
	}

	public void setName(int agent, String value) {
		int index = getPlayerIndex(agent);
		nameList[index] = value;
	}

	public String getName(int agent) {
		int index = getPlayerIndex(agent);
		return nameList[index];
	}

	public void setTotal(int agent, String value) {
		int index = getPlayerIndex(agent);
		totalList[index] = value;
	}

	public String getTotal(int agent) {
		int index = getPlayerIndex(agent);
		return totalList[index];
	}

	public void setRank(int agent, int value) {
		int index = getPlayerIndex(agent);
		rankList[index] = value;
	}

	public int getRank(int agent) {
		int index = getPlayerIndex(agent);
		return rankList[index];
	}

	public void setWinner(int agent, boolean value) {
		int index = getPlayerIndex(agent);
		winnerList[index] = value;
	}

	public boolean getWinner(int agent) {
		int index = getPlayerIndex(agent);
		return winnerList[index];
	}

	public void setDataList(ArrayList<String> list) {
		dataList = list;
	}

	public ArrayList<String> getDataList() {
		return dataList;
	}

	/**
	 * Appends key=value with value encoded per tag: addData(DATA_INT, 7) appends "d:int=7" and
	 * DATA_NULL appends "d:null=". The value must have the tag's type or the cast throws
	 * ClassCastException; an unknown tag is stored with an empty value.
	 */
	public void addData(String key, Object value) {
		if (logSize == 0) {
			return;
		}
		String dataValue = "";
		if (key.equals(DATA_NULL)) {
			dataValue = "";
		} else if (key.equals(DATA_LAYOUT)) {
			dataValue = ((CardLayout)value).getDataString();
		} else if (key.equals(DATA_INT)) {
			dataValue = String.valueOf(((Integer)value).intValue());
		} else if (key.equals(DATA_BOOL)) {
			dataValue = Common.convertBooleanToString((Boolean)value);
		} else if (key.equals(DATA_STRING)) {
			dataValue = String.valueOf(value);
		} else if (key.equals(DATA_DEBUG)) {
			dataValue = value.toString();
		}
		String dataString = getDataString(key, dataValue);
		dataList.add(dataString);
	}

	public String getData(int index) {
		String dataString = dataList.get(index);
		return dataString;
	}

	/**
	 * A line splits via getDataArray into the tag at index 0 and the value at index 1.
	 */
	public String getKey(int index) {
		String dataString = dataList.get(index);
		String dataValues[] = getDataArray(dataString);
		String key = dataValues[0];
		return key;
	}

	/**
	 * Reverses addData: "d:int=7" yields Integer 7, a layout value is parsed into a new
	 * CardLayout, and d:null or an unknown tag yields null.
	 */
	public Object getValue(int index) {
		Object ret = null;
		String dataString = dataList.get(index);
		String dataValues[] = getDataArray(dataString);
		String key = dataValues[0];
		String dataValue = dataValues[1];
		if (key.equals(DATA_NULL)) {
			ret = null;
		} else if (key.equals(DATA_LAYOUT)) {
			CardLayout layout = new CardLayout();
			layout.setDataString(dataValue);
			ret = layout;
		} else if (key.equals(DATA_INT)) {
			ret = Integer.valueOf(dataValue);
		} else if (key.equals(DATA_BOOL)) {
			ret = Common.convertStringToBoolean(dataValue);
		} else if (key.equals(DATA_STRING)) {
			ret = dataValue;
		} else if (key.equals(DATA_DEBUG)) {
			ret = dataValues[1];
		}
		return ret;
	}

	/**
	 * Order in which saveData writes the setting lines; setDataString accepts them in any order.
	 */
	public String[] getKeyList() {
		String[] keys = new String[] {
			KEY_LOG_SIZE,
			KEY_OPPONENT,
			KEY_AI_LEVEL,
			KEY_TARGET_GAME_POINTS,
			KEY_EXTRA_GAME_POINTS,
			KEY_MAX_DEAL,
			KEY_DEALER,
			KEY_DATE,
			KEY_PLAYER_NUMBER,
			KEY_NAME_LIST,
			KEY_TOTAL_LIST,
			KEY_RANK_LIST,
			KEY_WINNER_LIST,
		};
		return keys;
	}

	/**
	 * Formats one setting as name=value; with playerNumber 2 the KEY_PLAYER_NUMBER line is
	 * "player_number=2". An unknown name gives the name followed by "=" and an empty value.
	 */
	public String getDataString(String name) {
		String value;
		if (name.equals(KEY_LOG_SIZE)) {
			value = String.valueOf(logSize);
		} else if (name.equals(KEY_OPPONENT)) {
			value = String.valueOf(opponent);
		} else if (name.equals(KEY_AI_LEVEL)) {
			value = String.valueOf(aiLevel);
		} else if (name.equals(KEY_TARGET_GAME_POINTS)) {
			value = String.valueOf(targetGamePoints);
		} else if (name.equals(KEY_EXTRA_GAME_POINTS)) {
			value = String.valueOf(extraGamePoints);
		} else if (name.equals(KEY_MAX_DEAL)) {
			value = String.valueOf(maxDeal);
		} else if (name.equals(KEY_DEALER)) {
			value = String.valueOf(dealer);
		} else if (name.equals(KEY_DATE)) {
			value = date;
		} else if (name.equals(KEY_PLAYER_NUMBER)) {
			value = String.valueOf(playerNumber);
		} else if (name.equals(KEY_NAME_LIST)) {
			// Names use tabs and the other lists use commas, matching the splits in setDataString.
			value = Common.joinStringArray(nameList, DELIM_NAME);
		} else if (name.equals(KEY_TOTAL_LIST)) {
			value = Common.joinStringArray(totalList, DELIM_VALUE);
		} else if (name.equals(KEY_RANK_LIST)) {
			value = Common.joinIntegerArray(rankList, DELIM_VALUE);
		} else if (name.equals(KEY_WINNER_LIST)) {
			value = Common.joinBooleanArray(winnerList, DELIM_VALUE);
		} else {
			value = "";
		}
		return getDataString(name, value);
	}

	public String getDataString(String name, String value) {
		String ret = name + DELIM_PARAM + value;
		return ret;
	}

	/**
	 * A setting key sets its field and an entry tag appends the whole line unchanged to dataList;
	 * any other name, d:debug included, is dropped. A non-numeric value for an int setting throws
	 * NumberFormatException.
	 */
	public void setDataString(String dataString) {
		String[] dataValues = getDataArray(dataString);
		String name = dataValues[0];
		String value = dataValues[1];

		if (name.equals(KEY_LOG_SIZE)) {
			logSize = Integer.parseInt(value);
		} else if (name.equals(KEY_OPPONENT)) {
			opponent = Integer.parseInt(value);
		} else if (name.equals(KEY_AI_LEVEL)) {
			aiLevel = Integer.parseInt(value);
		} else if (name.equals(KEY_TARGET_GAME_POINTS)) {
			targetGamePoints = Integer.parseInt(value);
		} else if (name.equals(KEY_EXTRA_GAME_POINTS)) {
			extraGamePoints = Integer.parseInt(value);
		} else if (name.equals(KEY_MAX_DEAL)) {
			maxDeal = Integer.parseInt(value);
		} else if (name.equals(KEY_DEALER)) {
			dealer = Integer.parseInt(value);
		} else if (name.equals(KEY_DATE)) {
			date = value;
		} else if (name.equals(KEY_PLAYER_NUMBER)) {
			playerNumber = Integer.parseInt(value);
		} else if (name.equals(KEY_NAME_LIST)) {
			// The -1 limit keeps trailing empty parts, so two empty names still split into a
			// two-element array; the per-player arrays take the length found in the line.
			nameList = value.split(DELIM_NAME, -1);
		} else if (name.equals(KEY_TOTAL_LIST)) {
			totalList = value.split(DELIM_VALUE, -1);
		} else if (name.equals(KEY_RANK_LIST)) {
			rankList = Common.splitToIntegerArray(value, DELIM_VALUE);
		} else if (name.equals(KEY_WINNER_LIST)) {
			winnerList = Common.splitToBooleanArray(value, DELIM_VALUE);
		} else if (
			name.equals(DATA_NULL)
			|| name.equals(DATA_LAYOUT)
			|| name.equals(DATA_INT)
			|| name.equals(DATA_BOOL)
			|| name.equals(DATA_STRING)
		) {
			dataList.add(dataString);
		}
	}

	public String[] getDataArray(String dataString) {
		return Common.splitString(dataString, DELIM_PARAM, 1);
	}

	/**
	 * PLAYER_S maps to 0 and PLAYER_N to 1; any other agent gives -1, and the array accessors
	 * above then throw ArrayIndexOutOfBoundsException.
	 */
	int getPlayerIndex(int agent) {
		int id;
		switch (agent) {
			case GameEngine.PLAYER_S:
				id = 0;
				break;
			case GameEngine.PLAYER_N:
				id = 1;
				break;
			default:
				id = -1;
				break;
		}
		return id;
	}
}
