/*
 * Describes one indexed game (date, whether player S won, rank and data file name) and converts it
 * to and from a single tab-separated index line. setDataString needs at least four fields and a
 * numeric rank, otherwise it throws; a winner field other than "true" in any letter case reads as
 * false.
 */
package com.game.good.sixtysix;

import com.game.good.common.Common;

public class GameLogHeader {
	static final String DELIM = "\t";

	String date;
	boolean winner;
	int rank;
	String fileName;

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	public void setWinner(boolean winner) {
		this.winner = winner;
	}

	public boolean getWinner() {
		return winner;
	}	

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getRank() {
		return rank;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setDataString(String dataString) {
		String[] dataList = dataString.split(DELIM, -1);
		date = dataList[0];
		winner = Boolean.parseBoolean(dataList[1]);
		rank = Integer.parseInt(dataList[2]);
		fileName = dataList[3];
	}

	public String getDataString() {
		String dataString = Common.joinStringArray(new String[] {
			date,
			String.valueOf(winner),
			String.valueOf(rank),
			fileName
		}, DELIM);
		return dataString;
	}
}
