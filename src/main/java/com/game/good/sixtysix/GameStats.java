/*
 * Counts each finished game under its type id with setGameStatsData, and turns the counts into
 * totals and win rates. The three arrays are indexed alike and are written and read as three
 * objects in the same order. load replaces the counts with the file's contents, and save writes
 * them back.
 */
package com.game.good.sixtysix;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Games played and won per game type, kept in a private file. Type 0 is every network game,
 * types 1..6 are the AI levels (6 = random). The IDs are stored, so they must not change.
 */
public class GameStats {
	// Must not start with GameLog's "log_sixty-six_data_", whose files GameLog deletes.
	static final String FILENAME = "stats_sixty-six.dat";
	static final int TYPE_NETWORK = 0;
	static final int TYPE_COUNT = 7;

	Context context;
	long[] total;
	long[] wins;
	// [id][0] tie, [id][1] first, [id][2] second.
	long[][] ranks;

	public GameStats(Context context) {
		this.context = context;
		clear();
	}

	void clear() {
		total = new long[TYPE_COUNT];
		wins = new long[TYPE_COUNT];
		// Each array has one slot per type id, 0..6.
		ranks = new long[TYPE_COUNT][3];
	}

	// Opponent 1 is the AI, counted by level; 2..5 are Bluetooth, TCP/IP and online.
	public int getGameTypeID(int opponent, int level) {
		return (opponent == GameSettings.OPPONENT_AI) ? level : TYPE_NETWORK;
	}

	public void setGameStatsData(GameStatsData data) {
		int id = data.getGameTypeID();
		total[id]++;
		// getRank must be 0..2, an index into the inner array.
		ranks[id][data.getRank()]++;
		if (data.getWinner()) {
			wins[id]++;
		}
	}

	// A missing or unreadable file gives empty stats.
	public void load() {
		clear();
		try (ObjectInputStream is = new ObjectInputStream(context.openFileInput(FILENAME))) {
			long[] t = (long[]) is.readObject();
			long[] w = (long[]) is.readObject();
			long[][] r = (long[][]) is.readObject();
			// Assigned only after all three reads succeed, so a failed read leaves all-zero counts
			// rather than a mix of old and new.
			total = t;
			wins = w;
			ranks = r;
		} catch (IOException | ClassNotFoundException e) {
		}
	}

	// A failed write is ignored; the counts stay in memory.
	public void save() {
		// MODE_PRIVATE replaces the whole file on each save.
		try (ObjectOutputStream os = new ObjectOutputStream(context.openFileOutput(FILENAME, Context.MODE_PRIVATE))) {
			os.writeObject(total);
			os.writeObject(wins);
			os.writeObject(ranks);
		} catch (IOException e) {
		}
	}

	public long[] getRank(int id) {
		return ranks[id];
	}

	public long getTotal(int id) {
		return total[id];
	}

	public long getTotal(int[] ids) {
		return sum(total, ids);
	}

	public long getWins(int id) {
		return wins[id];
	}

	public long getWins(int[] ids) {
		return sum(wins, ids);
	}

	static long sum(long[] counts, int[] ids) {
		long sum = 0;
		for (int id : ids) {
			// e.g. ids {1, 2, 3, 4, 5, 6} sum every AI level.
			sum += counts[id];
		}
		return sum;
	}

	// Whole percent, rounded down; 0 when there are no games.
	public int getWinsRate(int id) {
		return getRate(getWins(id), getTotal(id));
	}

	public int getWinsRate(int[] ids) {
		return getRate(getWins(ids), getTotal(ids));
	}

	static int getRate(long wins, long games) {
		// Multiplies before dividing, e.g. 7 wins of 9 games gives 700 / 9 = 77.
		return (games == 0) ? 0 : (int) (wins * 100 / games);
	}
}
