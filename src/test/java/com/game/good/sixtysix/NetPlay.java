/*
 * Lets the net tests run two game instances side by side. A step moves the clock, ticks each game
 * and then drains the main looper, and until repeats steps against a condition. act turns a side's
 * move into taps, and showDeal alternates act on both sides until both deal-end dialogs appear.
 * showDeal then checks that the dialogs mirror each other and that the host's table equals the
 * joiner's with seats swapped.
 */
package com.game.good.sixtysix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Helpers of the net tests: two instances of the game in one test, both loops ticked in turn, moves
 * tapped through each view's touch handling, and the two sides' deal-end dialogs compared.
 */
class NetPlay {
	// the opponent, and no animation waits
	static SharedPreferences.Editor prefs(String opponent) {
		// Returns the editor uncommitted so callers can add settings; nothing takes effect until
		// they commit.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("opponent", opponent).putString("animation", "60").putString("animation_rate", "0")
				.putString("animation_cut", "0").putString("animation_message", "0").putString("animation_trick", "0");
	}

	static ActivityController<GeneralActivity> launch() {
		ActivityController<GeneralActivity> c = Robolectric.buildActivity(GeneralActivity.class).setup();
		c.get().main.initSize(StartGame.WIDTH, StartGame.HEIGHT);
		return c;
	}

	// a tick of each game, then what the links' and the games' threads have posted
	static void step(Main... mains) {
		// The 50 ms passes on Android's clock, the millisecond of real time lets the link threads
		// run, and idle then runs what they and the ticks posted to the main thread.
		SystemClock.sleep(50);
		for (Main m : mains) {
			m.vPanel.tick();
		}
		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void until(BooleanSupplier done, Main... mains) {
		// At most 5000 steps, or at least 250 s of clock, after which the final assert fails
		// instead of the test hanging.
		for (int i = 0; i < 5000 && !done.getAsBoolean(); i++) {
			step(mains);
		}
		assertTrue(done.getAsBoolean());
	}

	static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Draining the looper makes the click's posted work happen before the caller checks
		// anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	// both sides have left the connection and handshake states
	static boolean connected(Main h, Main c) {
		return h.vPanel.state != 9 && h.vPanel.state != 10 && c.vPanel.state != 9 && c.vPanel.state != 10;
	}

	static void tap(Main m, DrawBitmap area) {
		// A frame is drawn before each tap, so the tap hits the area where the current frame put
		// it.
		StartGame.draw(m);
		StartGame.tap(m, area);
	}

	// the move of a side whose turn it is and that shows no dialog, by taps
	static void act(Main m) {
		PanelView v = m.vPanel;
		GameEngine e = m.engine;
		if (v.state != 6 || v.isShowingDialog) {
			return;
		}
		int s = e.getState();
		// The engine state picks the tap: the first button in 0 and 12; the trump and then that
		// button when an exchange is allowed and the pile has cards; a hand card in 4 and 16; the
		// pile, or the trump once the pile is empty, in 8 and 10; bmpAreaCardS in 6 and 18.
		if (s == 0 || s == 12) {
			tap(m, v.bmpAreaBtn1);
		} else if (s == 4 && e.layout.pile.size() > 0 && e.checkExchange()) {
			tap(m, v.bmpAreaTrump);
			tap(m, v.bmpAreaBtn1);
		} else if (s == 4 || s == 16) {
			Card[] h = e.getHand();
			// Cards are tried from the left; a refused card leaves view state 6 and the next one
			// is tapped, while the first accepted card changes the state and ends the loop.
			for (int i = 0; i < h.length && v.state == 6; i++) {
				if (h[i] != null) {
					tap(m, v.bmpAreaHandS[i]);
				}
			}
		} else if (s == 8 || s == 10) {
			tap(m, e.layout.pile.size() > 0 ? v.bmpAreaPile : v.bmpAreaTrump);
		} else if (s == 6 || s == 18) {
			tap(m, v.bmpAreaCardS);
		}
	}

	static String keys(Card[] cards, boolean sort) {
		// Empty slots are dropped; hands and wastes are sorted so that only their contents are
		// compared, while the pile keeps its order.
		int[] k = Arrays.stream(cards).filter(c -> c != null).mapToInt(Card::getKey).toArray();
		if (sort) {
			Arrays.sort(k);
		}
		return Arrays.toString(k);
	}

	// the table as the host sees it; the joiner's seats are swapped
	static String table(Main m, boolean joiner) {
		GameEngine e = m.engine;
		CardLayout l = e.layout;
		String s = keys(l.handS, true) + keys(l.wasteS.getCardList(), true) + e.getScoreS() + "/" + e.getTotalS();
		String n = keys(l.handN, true) + keys(l.wasteN.getCardList(), true) + e.getScoreN() + "/" + e.getTotalN();
		// Turns 1 and 2 swap for the joiner and other values stay: a joiner turn of 1 becomes 2,
		// and 3 stays 3.
		int turn = joiner && e.getTurn() < 3 ? 3 - e.getTurn() : e.getTurn();
		return (joiner ? n + " " + s : s + " " + n) + " pile" + keys(l.pile.getCardList(), false) + " trump "
				+ keys(new Card[] { l.trump }, false) + " state " + e.getState() + " turn " + turn + " deal " + e.getDeal() + " log "
				+ m.log.data.dataList;
	}

	static String text(AlertDialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	// plays both sides until their deal-end dialogs show the same deal; true at the game's end
	static boolean showDeal(Main h, Main c) {
		until(() -> {
			act(h);
			act(c);
			return h.vPanel.dialogScore != null && c.vPanel.dialogScore != null;
		}, h, c);
		AlertDialog dh = h.vPanel.dialogScore;
		AlertDialog dc = c.vPanel.dialogScore;
		// Each pair is the south and north field of one row; the host's south must equal the
		// joiner's north, and the other way round.
		int[][] ids = { { R.id.name_s, R.id.name_n }, { R.id.score_s, R.id.score_n }, { R.id.point_s, R.id.point_n },
				{ R.id.total_s, R.id.total_n }, { R.id.winner_s, R.id.winner_n } };
		for (int[] id : ids) {
			assertEquals(text(dh, id[0]), text(dc, id[1]));
			assertEquals(text(dh, id[1]), text(dc, id[0]));
		}
		assertEquals(String.valueOf(h.engine.getTotalS()), text(dh, R.id.total_s));
		assertEquals(table(h, false), table(c, true));
		return h.engine.checkGameEnd();
	}

	// a deal, its dialogs closed (the host's first); true at the game's end
	static boolean playDeal(Main h, Main c) {
		boolean end = showDeal(h, c);
		close(h);
		close(c);
		return end;
	}

	// the deals until the last one's dialogs show
	static void playGame(Main h, Main c) {
		while (!showDeal(h, c)) {
			close(h);
			close(c);
		}
	}

	static void close(Main m) {
		click(m.vPanel.dialogScore, DialogInterface.BUTTON_POSITIVE);
	}

	// the host cuts the next game and the joiner follows it to the first trick
	static void playToFirstTrick(Main h, Main c) {
		until(() -> {
			if (h.engine.getState() == 0) {
				act(h);
			}
			// Both engines must be in state 4 while neither view is in state 4 before the tables
			// are compared.
			return h.engine.getState() == 4 && c.engine.getState() == 4 && h.vPanel.state != 4 && c.vPanel.state != 4;
		}, h, c);
		assertEquals(table(h, false), table(c, true));
	}
}
