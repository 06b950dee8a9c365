/*
 * Holds one finished game's record, filled through the setters and read back through the getters;
 * the fields carry no checks, so any int rank is kept as given.
 */
package com.game.good.sixtysix;

/**
 * One finished game for GameStats: its bucket, the local player's rank (0 tie, 1 first,
 * 2 second) and whether the local player won.
 */
public class GameStatsData {
	int gameTypeID;
	int rank;
	boolean winner;

	public int getGameTypeID() {
		return gameTypeID;
	}

	public void setGameTypeID(int gameTypeID) {
		this.gameTypeID = gameTypeID;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public boolean getWinner() {
		return winner;
	}

	public void setWinner(boolean winner) {
		this.winner = winner;
	}
}
