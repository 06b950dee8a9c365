/*
 * Drives full games under Robolectric. start() writes preferences and launches the app; settle()
 * steps the game loop, runs posted work and draws a frame, so that the tap areas exist. rig()
 * replaces the engine's layout with a chosen deal, and k() gives card keys for it. Then tap(),
 * drag() and play() act as the player while dialog(), toast() and the title bar are checked. Games
 * share the static frame and canvas, which draw() renders into under the main lock.
 */
package com.game.good.sixtysix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Games against the computer from the program's start: taps through the view's own touch
 * handling, the activity's menu and the dialogs. Settings are written to the preferences before
 * the start; animation 60 with no waits keeps the games fast.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComputerGameTest {

	static Main start(String... kv) {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		e.putString("animation", "60").putString("animation_rate", "0").putString("animation_cut", "0")
				.putString("animation_message", "0").putString("animation_trick", "0");
		for (int i = 0; i < kv.length; i += 2) {
			// The arguments come as key-value pairs, and "true" and "false" become booleans;
			// start("control", "2", "sort", "5") stores two strings.
			if (kv[i + 1].equals("true") || kv[i + 1].equals("false")) {
				e.putBoolean(kv[i], Boolean.parseBoolean(kv[i + 1]));
			} else {
				e.putString(kv[i], kv[i + 1]);
			}
		}
		// The preferences are committed before the launch, so the activity reads them when it
		// starts.
		e.commit();
		frame = Bitmap.createBitmap(StartGame.WIDTH, StartGame.HEIGHT, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(frame);
		Main main = StartGame.launch().main;
		settle(main);
		return main;
	}

	// runs the loop while cards move (drawn frame by frame when animated) or the computer is to
	// move, then what the threads post, and draws a frame: the tap areas are set while a frame
	// is drawn, as on the screen
	static void settle(Main main) {
		// The cap of 5000 steps keeps a stuck state from hanging the test; the assertions that
		// follow then fail instead.
		for (int i = 0; i < 5000 && (main.vPanel.state == 4 || main.vPanel.state == 5); i++) {
			StartGame.run(main, 1);
			if (main.settings.getAnimationRate() > 0) {
				draw(main);
			}
		}
		// Idling the looper runs what the game threads have posted.
		idle();
		draw(main);
	}

	static void draw(Main main) {
		synchronized (main) {
			main.vPanel.drawAll(canvas);
		}
	}

	static Bitmap frame;
	static Canvas canvas;

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// waits for what a thread of the game posts to the main looper
	static void await(BooleanSupplier done) {
		// The check is retried at most 500 times, with a 2 ms sleep and a looper idle each time,
		// and is asserted once more at the end.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
			}
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static void tap(Main main, DrawBitmap area) {
		StartGame.tap(main, area);
		settle(main);
	}

	static void touch(Main main, int action, DrawBitmap at) {
		// The touch lands at the centre of the area: its start plus its offset plus half its size.
		main.onTouchEvent(MotionEvent.obtain(0, 0, action, at.startX + at.x + at.getWidth() / 2f,
				at.startY + at.y + at.getHeight() / 2f, 0));
	}

	// control 3: a card is picked up, dragged and let go
	static void drag(Main main, DrawBitmap from, DrawBitmap to) {
		touch(main, MotionEvent.ACTION_DOWN, from);
		touch(main, MotionEvent.ACTION_MOVE, to);
		// A card is being dragged after the move, and the up event must let it go.
		assertNotNull(main.vPanel.dragCard);
		draw(main);
		touch(main, MotionEvent.ACTION_UP, to);
		assertNull(main.vPanel.dragCard);
		settle(main);
	}

	static AlertDialog dialog() {
		// Dialogs can be shown from posted work, so the test waits until the newest one is
		// showing.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static void close(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static String plus(int point) {
		// For example, plus(2) gives "+2", and 0 gives an empty string.
		return point > 0 ? "+" + point : "";
	}

	// plays the player's turns by taps until the deal ends; true when the game has ended
	static boolean playDeal(Main main) {
		for (int i = 0; i < 500; i++) {
			settle(main);
			// A showing dialog means that the deal has ended.
			if (main.vPanel.isShowingDialog) {
				return closeDealEnd(main);
			}
			play(main);
		}
		throw new AssertionError("the deal does not end");
	}

	// the deal-end dialog shows the engine's scores; closing it deals anew or ends the game
	static boolean closeDealEnd(Main main) {
		GameEngine en = main.engine;
		AlertDialog d = dialog();
		assertEquals(String.valueOf(en.getScoreS()), text(d, R.id.score_s));
		assertEquals(String.valueOf(en.getScoreN()), text(d, R.id.score_n));
		assertEquals(plus(en.getGamePointS()), text(d, R.id.point_s));
		assertEquals(plus(en.getGamePointN()), text(d, R.id.point_n));
		assertEquals(String.valueOf(en.getTotalS()), text(d, R.id.total_s));
		assertEquals(String.valueOf(en.getTotalN()), text(d, R.id.total_n));
		boolean end = en.checkGameEnd();
		// A winner of 1 is expected under S and a winner of 2 under N.
		int w = end ? en.checkGameWinner() : 0;
		assertEquals(w == 1 ? "Winner" : "", text(d, R.id.winner_s));
		assertEquals(w == 2 ? "Winner" : "", text(d, R.id.winner_n));
		int deal = en.getDeal();
		close(d);
		settle(main);
		// The deal number rises by one, or goes back to 0 when the game has ended.
		assertEquals(end ? 0 : deal + 1, en.getDeal());
		return end;
	}

	// one move of the player by taps: exchange when it can, meld, collect, draw, or the first
	// card that is taken
	static void play(Main main) {
		PanelView v = main.vPanel;
		GameEngine en = main.engine;
		assertEquals(6, v.state);
		int s = en.getState();
		GameSettings g = main.settings;
		// In these states the auto settings would act for the player, so the test must never be
		// asked to.
		assertFalse(g.getAutoFaceDown() && (s == 6 || s == 18) || g.getAutoDraw() && (s == 8 || s == 10)
				|| g.getAutoMeld() && s == 12);
		if (s == 4 && en.layout.pile.size() > 0 && en.checkExchange()) {
			tap(main, v.bmpAreaTrump);
			tap(main, v.bmpAreaBtn1);
		} else if (s == 4 || s == 16) {
			Card[] h = en.getHand();
			// The cards are tried from the left until one is accepted, which moves the view out of
			// state 6.
			for (int i = 0; i < h.length && v.state == 6; i++) {
				if (h[i] != null) {
					tap(main, v.bmpAreaHandS[i]);
				}
			}
		} else if (s == 8 || s == 10) {
			// The player draws from the stock, or takes the turned-up trump when the stock is
			// empty.
			tap(main, en.layout.pile.size() > 0 ? v.bmpAreaPile : v.bmpAreaTrump);
		} else if (s == 12) {
			tap(main, v.bmpAreaBtn1);
		} else {
			assertTrue(s == 6 || s == 18);
			tap(main, v.bmpAreaCardS);
		}
	}

	// card key: suits 1-4 (spades, hearts, diamonds, clubs) of A, 9, 10, J, Q, K
	static int k(int suit, int rank) {
		// Ranks 1, 9, 10, 11, 12, 13 map to 1 to 6 within a suit: k(2, 1) = 7, k(2, 9) = 8, k(4,
		// 10) = 21.
		return (suit - 1) * 6 + (rank == 1 ? 1 : rank - 7);
	}

	// Lays a deal out anew as if played up to here: S's and N's hands, the trump card turned up
	// on a stock ('P') or a stock used up into a waste ('S', 'N'); turn leads in the engine state.
	static void rig(Main main, int turn, int state, int trump, char rest, int[] s, int[] n) {
		GameEngine en = main.engine;
		CardLayout l = en.layout;
		// The list is indexed by key − 1; each card placed is set to null, so that only the rest
		// remain.
		Card[] all = en.getInitCardList();
		en.initGame();
		l.pile.cards.clear();
		l.wasteS.cards.clear();
		l.wasteN.cards.clear();
		l.cardS = l.cardN = l.marriageS = l.marriageN = l.trump = null;
		l.handS = new Card[6];
		l.handN = new Card[6];
		for (int i = 0; i < s.length; i++) {
			l.handS[i] = all[s[i] - 1];
			l.handS[i].setReverse(false);
			all[s[i] - 1] = null;
		}
		for (int i = 0; i < n.length; i++) {
			l.handN[i] = all[n[i] - 1];
			all[n[i] - 1] = null;
		}
		// The suit comes from the key: k(2, 1) = 7 gives (7 − 1) / 6 + 1 = 2.
		en.setTrumpSuit((trump - 1) / 6 + 1);
		if (rest == 'P') {
			l.trump = all[trump - 1];
			l.trump.setReverse(false);
			all[trump - 1] = null;
		}
		for (Card c : all) {
			if (c != null) {
				(rest == 'P' ? l.pile : rest == 'S' ? l.wasteS : l.wasteN).pushCard(c);
			}
		}
		// The last-trick flag is set when the stock is gone.
		en.setLastTrickFlg(rest != 'P');
		en.setTurn(turn);
		en.setLeadPlayer(turn);
		en.setState(state);
		// The brain is initialised for the rigged deal, and the view state is taken from
		// getThinkState() for the player on turn.
		main.vPanel.brainInitGame();
		main.vPanel.state = main.vPanel.getThinkState();
		draw(main);
	}

	// moves cards of the stock to a waste, or the given card to the top of the stock
	static void move(CardPile from, CardPile to, int key) {
		for (Card c : from.getCardList()) {
			if (c.getKey() == key) {
				from.cards.remove(c);
				to.pushCard(c);
			}
		}
	}

	static int[] keys(Card[] hand) {
		return java.util.Arrays.stream(hand).filter(c -> c != null).mapToInt(Card::getKey).toArray();
	}

	static DrawBitmap hand(Main main, int key) {
		Card[] h = main.engine.layout.handS;
		for (int i = 0; i < h.length; i++) {
			if (h[i] != null && h[i].getKey() == key) {
				return main.vPanel.bmpAreaHandS[i];
			}
		}
		throw new AssertionError("no card " + key);
	}

	static String toast() {
		idle();
		String t = ShadowToast.getTextOfLatestToast();
		// The reset lets a later call return null when no new toast has come.
		ShadowToast.reset();
		return t;
	}

	@Test
	public void playsWholeGamesAgainstEachLevelChosenFromTheMenu() {
		// A target of 3 game points keeps each game short.
		Main main = start("target_game_points", "3");
		GeneralActivity activity = main.context;
		for (int level = 1; level <= 6; level++) {
			shadowOf(activity).clickMenuItem(GeneralActivity.MENU_OPPONENTS);
			AlertDialog d = dialog();
			// The list items are zero-based, so level n is item n − 1.
			shadowOf(d).clickOnItem(level - 1);
			close(d);
			assertEquals(level, main.settings.getAILevel());
			if (level < 6) {
				assertEquals("BrainLv" + level, main.brain.brain.getClass().getSimpleName());
			} else {
				// the last game is animated, and the trick, the draw and the marriage go by
				// themselves
				GameSettings g = main.settings;
				g.animation = 30;
				g.animationRate = 100;
				g.autoFaceDown = g.autoDraw = g.autoMeld = true;
			}
			settle(main);
			tap(main, main.vPanel.bmpAreaBtn1);
			while (!playDeal(main)) {
			}
			assertEquals(0, main.engine.getState());
			// Once a game has ended, the engine is back in state 0 with both totals cleared.
			assertEquals(0, main.engine.getTotalS() + main.engine.getTotalN());
		}
	}

	@Test
	public void playerExchangesMeldsCancelsAndClosesByTaps() {
		Main main = start();
		PanelView v = main.vPanel;
		GameEngine en = main.engine;
		CardLayout l = en.layout;
		tap(main, v.bmpAreaBtn1);
		// hearts are trumps, the ace turned up; S has taken four cards
		rig(main, 1, 4, k(2, 1), 'P', new int[] {k(2, 9), k(2, 13), k(2, 12), k(1, 13), k(1, 12), k(4, 10)},
				new int[] {k(3, 11), k(3, 9), k(3, 12), k(3, 13), k(4, 9), k(4, 11)});
		for (int key : new int[] {k(1, 1), k(1, 10), k(2, 10), k(2, 11)}) {
			move(l.pile, l.wasteS, key);
		}
		tap(main, v.bmpAreaTrump);
		assertTrue(v.selectedTrump);
		tap(main, v.bmpAreaBtn1);
		// The nine of trumps, k(2, 9), replaces the turned-up ace.
		assertEquals(k(2, 9), l.trump.getKey());
		assertEquals(4, en.getState());
		tap(main, hand(main, k(2, 13)));
		// The king of hearts is played with its queen in hand, so the engine asks about the
		// marriage.
		assertEquals(12, en.getState());
		tap(main, v.bmpAreaBtn1);
		assertEquals(6, en.getState());
		assertEquals(k(2, 13), l.cardS.getKey());
		// The marriage counts 40 at once, and collecting the trick adds both cards' points.
		int points = 40 + en.getCardPoint(l.cardS) + en.getCardPoint(l.cardN);
		assertEquals(40, en.getScoreS());
		tap(main, v.bmpAreaCardS);
		assertEquals(points, en.getScoreS());
		tap(main, v.bmpAreaPile);
		assertEquals(6, en.getHandCountS());
		tap(main, hand(main, k(1, 13)));
		assertEquals(12, en.getState());
		// The second button declines the king-and-queen meld of spades, so the score stays the
		// same.
		tap(main, v.bmpAreaBtn2);
		assertEquals(6, en.getState());
		assertEquals(points, en.getScoreS());
		tap(main, v.bmpAreaCardS);
		tap(main, v.bmpAreaPile);
		assertEquals(4, en.getState());
		assertEquals(1, en.getTurn());
		tap(main, v.bmpAreaTrump);
		tap(main, v.bmpAreaBtn1);
		// Closing with S on lead makes S the closer, and the exchanged nine goes to the top of the
		// stock.
		assertEquals(1, en.getCloser());
		assertTrue(en.getLastTrickFlg());
		assertEquals(16, en.getState());
		assertNull(l.trump);
		assertEquals(k(2, 9), l.pile.cards.get(l.pile.size() - 1).getKey());
		// with auto meld the marriage is declared without asking
		main.settings.autoMeld = true;
		rig(main, 1, 4, k(2, 1), 'P', new int[] {k(3, 13), k(3, 12)}, new int[] {k(4, 9), k(4, 11)});
		move(l.pile, l.wasteS, k(1, 1));
		tap(main, hand(main, k(3, 13)));
		assertEquals(6, en.getState());
		// A marriage outside trumps counts 20.
		assertEquals(20, en.getScoreS());
	}

	@Test
	public void lastTrickRefusesWrongCardsWithAWarning() {
		Main main = start();
		PanelView v = main.vPanel;
		GameEngine en = main.engine;
		tap(main, v.bmpAreaBtn1);
		// spades are trumps; N leads its last card, the ten of hearts
		rig(main, 2, 16, k(1, 9), 'N', new int[] {k(2, 9), k(2, 1), k(1, 13), k(4, 12)}, new int[] {k(2, 10)});
		settle(main);
		assertEquals(k(2, 10), en.layout.cardN.getKey());
		tap(main, hand(main, k(2, 9)));
		assertEquals("You must beat the led card when you can.", toast());
		tap(main, hand(main, k(1, 13)));
		assertEquals("You must follow suit.", toast());
		assertNull(en.layout.cardS);
		tap(main, hand(main, k(2, 1)));
		assertEquals(k(2, 1), en.layout.cardS.getKey());
		assertEquals(18, en.getState());
		// The same position is rigged again without hearts, so S can neither follow suit nor beat
		// but holds a trump.
		rig(main, 2, 16, k(1, 9), 'N', new int[] {k(1, 13), k(4, 12)}, new int[] {k(2, 10)});
		settle(main);
		tap(main, hand(main, k(4, 12)));
		assertEquals("You must play a trump when you cannot follow suit.", toast());
		tap(main, hand(main, k(1, 13)));
		assertEquals(k(1, 13), en.layout.cardS.getKey());
		// A valid play raises no warning.
		assertNull(toast());
	}

	@Test
	public void computerExchangesMeldsAndClosesAtEachLevel() {
		Main main = start();
		PanelView v = main.vPanel;
		GameEngine en = main.engine;
		CardLayout l = en.layout;
		tap(main, v.bmpAreaBtn1);
		int[] s = {k(1, 1), k(1, 10), k(4, 1), k(4, 10), k(3, 1), k(3, 10)};
		for (int level = 1; level <= 5; level++) {
			main.brain.initLevel(level);
			// hearts are trumps, the queen turned up; N leads, has taken two cards and holds the
			// nine of trumps and three pairs of king and queen
			rig(main, 2, 4, k(2, 12), 'P', s, new int[] {k(2, 9), k(2, 13), k(1, 13), k(1, 12), k(3, 13), k(3, 12)});
			move(l.pile, l.wasteN, k(4, 9));
			move(l.pile, l.wasteN, k(4, 11));
			settle(main);
			assertEquals(k(2, 9), l.trump.getKey());
			// N has exchanged and then melded, leading the king or queen: 40 points for the trump
			// pair, 20 for another.
			assertEquals(l.cardN.getSuit() == 2 ? 40 : 20, en.getScoreN());
			assertTrue(l.cardN.getRank() >= 12);
			// N holds five trumps with the ace and the ten, and 40 points
			rig(main, 2, 4, k(2, 9), 'P', s, new int[] {k(2, 1), k(2, 10), k(2, 13), k(2, 12), k(2, 11), k(4, 12)});
			move(l.pile, l.wasteN, k(4, 9));
			// setScore(2, …) sets N's score, as setScore(1, …) sets S's in the deal-end test.
			en.setScore(2, 40);
			settle(main);
			// level 1 never closes; level 5 counts the cards it has not seen, and knows its hand
			// once it has played a card
			for (int i = 0; i < 8 && level > 1 && en.getCloser() == 3; i++) {
				play(main);
				settle(main);
			}
			// Closer 2 is N: levels 2 to 5 close within eight of S's moves.
			assertEquals("level " + level, level == 1 ? 3 : 2, en.getCloser());
		}
	}

	@Test
	public void upperLevelsCountTheirOwnHandAsSeenWhenTheStockIsGone() {
		Main main = start();
		tap(main, main.vPanel.bmpAreaBtn1);
		for (int level = 4; level <= 5; level++) {
			main.brain.initLevel(level);
			// hearts are trumps; N leads with 45 points and the three highest trumps left, whose
			// 25 points win the deal: it leads the ace
			rig(main, 2, 16, k(2, 9), 'N', new int[] {k(1, 1), k(1, 10), k(3, 1)},
					new int[] {k(2, 1), k(2, 10), k(2, 13)});
			main.engine.setScore(2, 45);
			settle(main);
			assertEquals("level " + level, k(2, 1), main.engine.layout.cardN.getKey());
		}
	}

	@Test
	public void cutTieCutsAgainThenDeals() {
		Main main = start();
		PanelView v = main.vPanel;
		CardLayout l = main.engine.layout;
		StartGame.tap(main, v.bmpAreaBtn1);
		// the second cut card is swapped for a card of the first one's rank from the stock
		Card[] cut = v.mMoveAllTypeC.card;
		// The first stock card of the same rank as the first cut card is swapped in, which forces
		// a tie.
		for (int i = 0; i < l.pile.size(); i++) {
			Card c = l.pile.cards.get(i);
			if (c.getRank() == cut[0].getRank()) {
				l.pile.cards.set(i, cut[1]);
				cut[1] = c;
				break;
			}
		}
		boolean again = false;
		for (int i = 0; i < 100 && main.engine.getState() == 1; i++) {
			StartGame.run(main, 1);
			// The flag records whether the stock ever held 20 cards while the engine stayed in
			// state 1.
			again |= l.pile.size() == 20;
		}
		assertTrue(again);
		settle(main);
		assertEquals(4, main.engine.getState());
		// After the second cut the deal goes on to state 4 with six cards in S's hand.
		assertEquals(6, main.engine.getHandCountS());
	}

	@Test
	public void controlsPlayByTapSelectionAndDragAndMoveCardsInTheHand() {
		Main main = start("control", "2", "sort", "5");
		PanelView v = main.vPanel;
		GameEngine en = main.engine;
		CardLayout l = en.layout;
		tap(main, v.bmpAreaBtn1);
		int[] h = {k(1, 1), k(1, 10), k(2, 13), k(3, 12), k(4, 11), k(4, 9)};
		int[] n = {k(1, 9), k(2, 9), k(3, 9), k(2, 11), k(3, 11), k(1, 11)};
		rig(main, 1, 4, k(2, 1), 'P', h, n);
		// control 2 with sort 5: a tap selects a card, a tap on another slot moves it there
		tap(main, v.bmpAreaHandS[0]);
		assertEquals(h[0], v.selectedCard.getKey());
		tap(main, v.bmpAreaHandS[2]);
		// h[0] has moved to slot 2 and the cards between have shifted left.
		assertArrayEquals(new int[] {h[1], h[2], h[0], h[3], h[4], h[5]}, keys(l.handS));
		assertEquals(4, en.getState());
		// a tap selects, a tap on the table plays the selected card
		tap(main, v.bmpAreaHandS[1]);
		assertEquals(4, en.getState());
		tap(main, v.bmpAreaCardS);
		// Slot 1 now holds h[2], so that is the card played.
		assertEquals(h[2], l.cardS.getKey());
		// control 3: a tap collects the trick; cards are dragged within the hand and to the table
		main.settings.control = 3;
		assertEquals(6, en.getState());
		tap(main, v.bmpAreaCardS);
		// A single tap collects the trick, which leaves the engine in state 8.
		assertEquals(8, en.getState());
		rig(main, 1, 4, k(2, 1), 'P', h, n);
		drag(main, v.bmpAreaHandS[0], v.bmpAreaHandS[3]);
		// Dragging slot 0 to slot 3 gives {h1, h2, h3, h0, h4, h5}; slot 1, h[2], is then dragged
		// onto the table.
		assertArrayEquals(new int[] {h[1], h[2], h[3], h[0], h[4], h[5]}, keys(l.handS));
		drag(main, v.bmpAreaHandS[1], v.bmpAreaCardS);
		assertEquals(h[2], l.cardS.getKey());
	}

	@Test
	public void handIsSortedBySetting() {
		Main main = start();
		CardLayout l = main.engine.layout;
		tap(main, main.vPanel.bmpAreaBtn1);
		int as = k(1, 1), qs = k(1, 12), nh = k(2, 9), nd = k(3, 9), td = k(3, 10), kc = k(4, 13);
		// Each row is the hand expected after the draw under sort settings 1 to 7 in turn.
		int[][] sorted = {{qs, as, nh, nd, td, kc}, {nh, nd, qs, kc, td, as}, {as, qs, nh, td, nd, kc},
				{as, td, kc, qs, nh, nd}, {as, nh, td, kc, qs, nd}, {qs, as, nh, kc, nd, td},
				{as, qs, nh, kc, td, nd}};
		for (int sort = 1; sort <= 7; sort++) {
			main.settings.autoSort = sort;
			// S has won the trick and draws the nine of diamonds
			rig(main, 1, 8, k(4, 11), 'P', new int[] {as, nh, td, kc, qs},
					new int[] {k(3, 11), k(3, 12), k(3, 13), k(1, 9), k(1, 11)});
			// Moving the nine within the stock puts it on top, so the tap on the stock draws it.
			move(l.pile, l.pile, nd);
			tap(main, main.vPanel.bmpAreaPile);
			assertArrayEquals("sort " + sort, sorted[sort - 1], keys(l.handS));
		}
	}

	@Test
	public void dealEndScoresGamePointsPenaltyAndExtraPoint() {
		Main main = start("target_game_points", "20");
		GameEngine en = main.engine;
		tap(main, main.vPanel.bmpAreaBtn1);
		// S leads the last trick with the ace of hearts and takes it with 11 points (and 10 for the
		// last trick without a closer): a drawn deal, a carried point, 2, 3, and the closer's loss,
		// 3 when N had taken no cards at the close
		Object[][] deals = {{'N', 0, 40, 40, "", "", 0, 0}, {'N', 0, 50, 40, "+2", "", 2, 0},
				{'N', 0, 50, 20, "+2", "", 4, 0}, {'S', 0, 50, 0, "+3", "", 7, 0}, {'N', 1, 20, 40, "", "+2", 7, 2},
				{'S', 1, 20, 0, "", "+3", 7, 5}};
		for (Object[] d : deals) {
			rig(main, 1, 16, k(1, 9), (char) d[0], new int[] {k(2, 1)}, new int[] {k(2, 9)});
			en.setScore(1, (int) d[2]);
			en.setScore(2, (int) d[3]);
			if ((int) d[1] == 1) {
				en.setCloser(1);
			}
			tap(main, main.vPanel.bmpAreaHandS[0]);
			tap(main, main.vPanel.bmpAreaCardS);
			AlertDialog dialog = dialog();
			assertEquals(d[4], text(dialog, R.id.point_s));
			assertEquals(d[5], text(dialog, R.id.point_n));
			assertEquals(String.valueOf(d[6]), text(dialog, R.id.total_s));
			assertEquals(String.valueOf(d[7]), text(dialog, R.id.total_n));
			assertFalse(closeDealEnd(main));
		}
	}

	@Test
	public void titleBarScoreButtonAndTrickArrow() {
		Main main = start("animation", "30");
		PanelView v = main.vPanel;
		GameEngine en = main.engine;
		ActionBar bar = main.context.getActionBar();
		tap(main, v.bmpAreaBtn1);
		rig(main, 1, 4, k(1, 9), 'P', new int[] {k(2, 9), k(2, 10)}, new int[] {k(2, 1), k(2, 11)});
		v.setTitleBar();
		await(() -> "▼ Player".equals(String.valueOf(bar.getSubtitle())));
		StartGame.tap(main, v.bmpAreaHandS[0]);
		StartGame.runUntilIdle(main, 100);
		assertEquals(5, v.state);
		await(() -> "▲ Computer".equals(String.valueOf(bar.getSubtitle())));
		settle(main);
		// N has taken the trick: the arrow points at it until the trick is collected
		assertEquals(2, v.motionTrickWinner);
		// The arrow button's centre is sampled before and after the trick is collected.
		int x = v.bmpBtnArrowN.startX + v.bmpBtnArrowN.x + v.bmpBtnArrowN.getWidth() / 2;
		int y = v.bmpBtnArrowN.startY + v.bmpBtnArrowN.y + v.bmpBtnArrowN.getHeight() / 2;
		int arrow = frame.getPixel(x, y);
		tap(main, v.bmpAreaCardS);
		assertNotEquals(arrow, frame.getPixel(x, y));
		// N has drawn, S is to draw
		assertEquals(10, en.getState());
		await(() -> "▼ Player".equals(String.valueOf(bar.getSubtitle())));
		// the opponent's name and the score board are drawn on the table
		Bitmap shown = frame.copy(Bitmap.Config.ARGB_8888, false);
		main.settings.showingNames = false;
		draw(main);
		// Turning a setting off must change the drawn frame, which shows that the frame drew it.
		assertFalse(shown.sameAs(frame));
		shown = frame.copy(Bitmap.Config.ARGB_8888, false);
		main.settings.score = false;
		draw(main);
		assertFalse(shown.sameAs(frame));
		// the score button shows the names and the game points
		tap(main, v.bmpAreaScore);
		AlertDialog d = dialog();
		assertEquals("Player", text(d, R.id.name_s));
		assertEquals("Computer", text(d, R.id.name_n));
		assertEquals("0", text(d, R.id.total_s));
		assertEquals("0", text(d, R.id.total_n));
		close(d);
		assertFalse(d.isShowing());
		assertNull(v.dialogScore);
	}

	@Test
	public void menuNewGameRulesAndSettings() {
		Main main = start();
		PanelView v = main.vPanel;
		GeneralActivity a = main.context;
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		for (int id = GeneralActivity.MENU_NEWGAME; id <= GeneralActivity.MENU_REPLAY_EXIT; id++) {
			// The items up to Settings are visible, and those after it are hidden.
			assertEquals(id <= GeneralActivity.MENU_SETTINGS, menu.findItem(id).isVisible());
		}
		tap(main, v.bmpAreaBtn1);
		// a game is running and the confirm setting is on
		shadowOf(a).clickMenuItem(GeneralActivity.MENU_NEWGAME);
		AlertDialog d = dialog();
		assertEquals(a.getString(R.string.msg_newgame), shadowOf(d).getMessage().toString());
		close(d);
		assertEquals(0, main.engine.getState());
		shadowOf(a).clickMenuItem(GeneralActivity.MENU_RULES);
		d = dialog();
		assertEquals("Rules", shadowOf(d).getTitle().toString());
		assertFalse(shadowOf(d).getMessage().toString().isEmpty());
		close(d);
		// Settings opens Preferences for a result; the changed settings apply on return
		shadowOf(a).clickMenuItem(GeneralActivity.MENU_SETTINGS);
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Preferences.class.getName(), r.intent.getComponent().getClassName());
		Preferences p = Robolectric.buildActivity(Preferences.class, r.intent).setup().get();
		// These preferences are written while Preferences is open, so the activity applies them
		// when the result comes back.
		PreferenceManager.getDefaultSharedPreferences(p).edit().putBoolean("confirm", false).putString("ai_level", "5").commit();
		p.finish();
		shadowOf(a).receiveResult(r.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("BrainLv5", main.brain.brain.getClass().getSimpleName());
		// without the confirm setting a new game starts at once
		tap(main, v.bmpAreaBtn1);
		int dialogs = ShadowDialog.getShownDialogs().size();
		shadowOf(a).clickMenuItem(GeneralActivity.MENU_NEWGAME);
		assertEquals(0, main.engine.getState());
		// No dialog was added, so the new game started without confirmation.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}
}
