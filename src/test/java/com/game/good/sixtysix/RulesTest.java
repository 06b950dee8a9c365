/*
 * Each test deals a game with deal(), then lays out hands, stock and scores with the
 * ComputerGameTest helpers. It then drives play by tapping the view's areas or by calling the
 * engine directly, and reads back the engine's state, scores and layout. Seats are numbered 1 for
 * S and 2 for N throughout, which is how the leader argument, motionTrickWinner, the closer and
 * the level check's seat compare. The resume test runs two games side by side and passes the
 * host's table through NetResumeData. The log test counts the headers and the data files that
 * savePlayLogAndStats leaves behind.
 */
package com.game.good.sixtysix;

import static com.game.good.sixtysix.ComputerGameTest.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;

import com.game.good.common.Common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rules the games rest on, each where the program applies it: tricks, marriage, exchange and
 * close through the view's taps, game points and the game's end in the engine, the net resume
 * message, the game log's size, and the computer's levels. Spades are trumps unless said.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
	/**
	 * Card keys shared by the rigs below. AS is the card the open-phase rigs put in the trump
	 * slot, and the exchange test reads it back from l.trump.
	 */
	static final int AS = k(1, 1), NS = k(1, 9), AH = k(2, 1), NH = k(2, 9), TH = k(2, 10), JH = k(2, 11),
			QH = k(2, 12), KH = k(2, 13), NC = k(4, 9);

	// a game dealt, N at level 1 (it never closes), then laid out anew by the tests
	static Main deal() {
		Main main = start();
		// The first button press moves past the start, so a game is running before the level is
		// set.
		tap(main, main.vPanel.bmpAreaBtn1);
		// Set after the tap so that level 1 replaces whatever brain the game started with.
		main.brain.initLevel(1);
		return main;
	}

	// one trick of the open phase: N holds one card; the leader's card, then S's or N's reply
	static int trick(Main main, int leader, int[] s, int n, int play) {
		// The fourth argument is 4 with 'P' for the open phase; the strict-phase rigs pass 16. N
		// is given the single card n, so its reply is fixed.
		rig(main, leader, 4, AS, 'P', s, new int[] {n});
		// Called before S's tap so that, when N leads, N's card is already down.
		settle(main);
		tap(main, hand(main, play));
		// State 6 is where the played cards lie on the table waiting to be collected. A null toast
		// shows the tap was not refused as an illegal card.
		assertEquals(6, main.engine.getState());
		assertNull(toast());
		// This is the seat that takes the trick. For example, S's ten against N's king gives 1
		// below.
		return main.vPanel.motionTrickWinner;
	}

	@Test
	public void tricksGoToTheHigherCardOfTheLedSuitOrTheTrumpAndTheOpenPhaseAsksNoFollowing() {
		Main main = deal();
		// the ten outranks the king, whoever leads
		assertEquals(1, trick(main, 1, new int[] {TH, NC}, KH, TH));
		assertEquals(1, trick(main, 2, new int[] {TH, NC}, KH, TH));
		// a trump takes a card of another suit
		assertEquals(2, trick(main, 1, new int[] {NH, NC}, NS, NH));
		// while the stock is open S may throw off a club though it holds a heart: the lead wins
		assertEquals(2, trick(main, 2, new int[] {JH, k(4, 1)}, NH, k(4, 1)));
		// in the strict phase a lower heart is fine while S holds no higher one, and any card
		// without the suit or a trump
		GameEngine en = main.engine;
		// The first hand holds hearts lower than N's ten; the second holds no heart. S plays its
		// first card in each case.
		for (int[] s : new int[][] {{NH, JH, NC}, {NC, k(3, 10)}}) {
			// The strict phase with N to lead TH; settle runs before S answers, as in the other
			// N-led rigs.
			rig(main, 2, 16, NS, 'N', s, new int[] {TH});
			settle(main);
			tap(main, hand(main, s[0]));
			assertNull(toast());
			// The card reaching cardS shows the engine took the play, not only that no toast
			// appeared.
			assertEquals(s[0], en.layout.cardS.getKey());
		}
	}

	@Test
	public void marriageOnlyWhenLeadingWithTheStockOpenAndCountsOnceATrickIsTaken() {
		Main main = deal();
		GameEngine en = main.engine;
		CardLayout l = en.layout;
		// S has taken no card yet: the 20 wait for its first trick
		rig(main, 1, 4, AS, 'P', new int[] {KH, QH, NC}, new int[] {k(4, 11)});
		// Leading a king whose queen is in the hand stops at state 12, where the marriage is
		// asked, instead of playing the card.
		tap(main, hand(main, KH));
		assertEquals(12, en.getState());
		// Button 1 answers the question and the king goes to the table. No points are added yet
		// because S's waste is empty.
		tap(main, main.vPanel.bmpAreaBtn1);
		assertEquals(6, en.getState());
		assertEquals(0, en.getScoreS());
		// Collecting the trick gives S both cards' points plus the 20 that were held back.
		tap(main, main.vPanel.bmpAreaCardS);
		assertEquals(4 + 2 + 20, en.getScoreS());
		// following, or after the close, a king with its queen is only a card
		rig(main, 2, 4, AS, 'P', new int[] {KH, QH}, new int[] {NC});
		settle(main);
		// S follows N's card, so the king is played as a plain card: state 6 with no question.
		tap(main, hand(main, KH));
		assertEquals(6, en.getState());
		rig(main, 1, 16, AS, 'S', new int[] {KH, QH}, new int[] {NC});
		// The stock is closed ('S' with 16), so the led king goes straight on to 18.
		tap(main, hand(main, KH));
		assertEquals(18, en.getState());
		// a marriage that brings 66 ends the deal at once
		rig(main, 1, 4, AS, 'P', new int[] {k(1, 13), k(1, 12), NC}, new int[] {NH, JH});
		// One card in each waste means both seats have taken a trick, so the marriage's points
		// count at once.
		move(l.pile, l.wasteS, k(3, 1));
		move(l.pile, l.wasteN, k(3, 9));
		en.setScore(1, 30);
		en.setScore(2, 10);
		// S leads the queen of the trump marriage. The 40 for it on top of the 30 set above gives
		// the 70 that the dialog shows.
		tap(main, hand(main, k(1, 12)));
		tap(main, main.vPanel.bmpAreaBtn1);
		AlertDialog d = dialog();
		assertEquals("70", text(d, R.id.score_s));
		assertEquals("+2", text(d, R.id.point_s));
		// The two cards left in S's hand are the ones not led, with the queen on the table.
		assertEquals(2, en.getHandCountS());
	}

	@Test
	public void exchangeNeedsATakenCardAndOnlyTheLeaderCloses() {
		Main main = deal();
		PanelView v = main.vPanel;
		GameEngine en = main.engine;
		CardLayout l = en.layout;
		// S leads with the nine of trumps but has taken no card: the one button closes
		rig(main, 1, 4, AS, 'P', new int[] {NS, NC}, new int[] {NH});
		tap(main, v.bmpAreaTrump);
		// No exchange happened on the trump tap, so the single button acts as the close. The
		// closer becomes 1 and the state becomes 16.
		tap(main, v.bmpAreaBtn1);
		assertEquals(1, en.getCloser());
		assertEquals(16, en.getState());
		// The trump card is still on top of the stock and NS is still in S's first slot, so no
		// swap took place.
		assertEquals(AS, l.pile.cards.get(l.pile.size() - 1).getKey());
		assertEquals(NS, l.handS[0].getKey());
		// S follows: neither close nor, with no card taken, exchange
		rig(main, 2, 4, AS, 'P', new int[] {NS, NC}, new int[] {NH});
		settle(main);
		tap(main, v.bmpAreaTrump);
		tap(main, v.bmpAreaBtn1);
		// With N leading, the closer stays 3 rather than S's 1, and the state stays at 4.
		assertEquals(3, en.getCloser());
		assertEquals(4, en.getState());
		assertEquals(AS, l.trump.getKey());
	}

	@Test
	public void gamePointsAtTheirBoundariesAndTheTargetEndsTheGame() {
		Main main = deal();
		GameEngine en = main.engine;
		CardLayout l = en.layout;
		// 66 reached in the open phase ends the deal with the stock left
		rig(main, 2, 4, AS, 'P', new int[] {AH, NC}, new int[] {NH});
		move(l.pile, l.wasteS, k(3, 1));
		en.setScore(1, 60);
		settle(main);
		// S answers N's nine with AH and takes the trick. Sixty plus the trick passes 66 while N
		// has taken nothing, which gives +3 even though the stock is left.
		tap(main, hand(main, AH));
		tap(main, main.vPanel.bmpAreaCardS);
		assertEquals("+3", text(dialog(), R.id.point_s));
		assertTrue(l.pile.size() > 0);

		// S's score before the last trick's 10, N's score, the closer, whether N took a trick; S's
		// points, N's, carried
		int[][] deals = {{56, 33, 3, 1, 1, 0, 0}, {56, 32, 3, 1, 2, 0, 0}, {66, 0, 1, 0, 3, 0, 0},
				{56, 0, 1, 0, 0, 3, 0}, {55, 30, 3, 1, 0, 0, 1}, {55, 30, 3, 1, 0, 0, 1}};
		// Called once before the rows, so their points add up to the totals that the target check
		// uses.
		en.newgame();
		for (int i = 0; i < deals.length; i++) {
			int[] d = deals[i];
			// the last deal is drawn with no point to carry
			main.settings.extraGamePoints = i == deals.length - 1 ? 0 : 1;
			// A closed stock with empty hands, so calculateScore uses only the scores, closer and
			// wastes set next.
			rig(main, 1, 16, NS, 'S', new int[0], new int[0]);
			// Flag 1 moves AH into N's waste, so N counts as having taken a trick.
			if (d[3] == 1) {
				move(l.wasteS, l.wasteN, AH);
			}
			en.setCloser(d[2]);
			en.setScore(1, d[0]);
			en.setScore(2, d[1]);
			// This gives S the last trick's 10. In row 0, 56 + 10 = 66 wins 1 point, but in row 3,
			// with S as closer, the same 56 loses 3 points to N.
			en.setLastTrickPoint(1);
			en.calculateScore();
			assertArrayEquals("deal " + i, new int[] {d[4], d[5], d[6]},
					new int[] {en.getGamePointS(), en.getGamePointN(), en.getExtraGamePoint()});
		}
		// 6 points; the next win of 1 with the carried point reaches a target of 8 exactly
		main.settings.targetGamePoints = 8;
		assertFalse(en.checkGameEnd());
		rig(main, 1, 16, NS, 'S', new int[0], new int[0]);
		move(l.wasteS, l.wasteN, AH);
		en.setScore(1, 66);
		en.setScore(2, 40);
		en.calculateScore();
		// S's 6 from the rows, plus 1 for 66 against N's 40, plus the point carried from the drawn
		// deals, makes 8.
		assertEquals(8, en.getTotalS());
		assertTrue(en.checkGameEnd());
		assertEquals(1, en.checkGameWinner());
	}

	/**
	 * The same key goes to encrypt and decrypt; the test only needs the round trip to agree.
	 */
	static final String NET_KEY = "$+!%(+*!/(%-*$";

	// the host's game as the joiner loads it on a resume: sent as one line with the game's key, and
	// read into the other seat
	static void resume(Main host, Main joiner) {
		NetResumeData data = new NetResumeData(host);
		// Must run before getDataString so that the string holds the host's table as it is now.
		data.setData();
		String message = Common.encrypt(data.getDataString(), NET_KEY);
		// The message is sent as one line, so the encrypted text must not contain a newline.
		assertFalse(message.contains("\n"));
		NetResumeData read = new NetResumeData(joiner);
		read.setDataString(Common.decrypt(message, NET_KEY));
		// Read for seat 2, which is why the asserts find the host's S cards in the joiner's N hand
		// and the host's N cards in its S hand.
		read.loadData(2);
	}

	static String sorted(Card... cards) {
		// Hands are compared through NetPlay.keys with its flag set, so hands whose slots hold the
		// same cards in another order or with gaps still match.
		return NetPlay.keys(cards, true);
	}

	static Card[] plus(Card[] hand, Card card) {
		// A copy one slot longer with the card in the last slot; the given hand array is not
		// changed.
		Card[] h = Arrays.copyOf(hand, hand.length + 1);
		h[hand.length] = card;
		return h;
	}

	@Test
	public void aResumedNetGameMirrorsTheHostsTableWhileAMarriageIsAskedOrAfterTheClose() {
		Main h = deal();
		// A second game launched on its own, which acts as the joiner.
		Main c = StartGame.launch().main;
		GameEngine he = h.engine;
		GameEngine ce = c.engine;
		CardLayout hl = he.layout;
		// S has led a king and is asked about its marriage: the joiner gets the king back in N's
		// hand and waits for it, without its log entry; also with the host's log off
		for (int logSize : new int[] {20, 0}) {
			// The log size takes 20 and then 0. With 0 the host keeps no entries, so the expected
			// slice below is empty.
			h.settings.logSize = logSize;
			h.log.initData(h.settings);
			h.log.data.addData("d:string", "draw");
			rig(h, 1, 4, AS, 'P', new int[] {KH, QH, NC, TH, JH, NH},
					new int[] {k(3, 9), k(3, 10), k(3, 11), k(3, 12), k(3, 13), k(4, 10)});
			tap(h, hand(h, KH));
			assertEquals(12, he.getState());
			resume(h, c);
			assertEquals(4, ce.getState());
			assertEquals(2, ce.getTurn());
			assertNull(ce.layout.cardN);
			// While the marriage is being asked, the led king counts as still in the hand, so S's
			// hand plus cardS equals the joiner's N hand.
			assertEquals(sorted(plus(hl.handS, hl.cardS)), sorted(ce.layout.handN));
			assertEquals(sorted(hl.handN), sorted(ce.layout.handS));
			assertEquals(AS, ce.layout.trump.getKey());
			List<String> log = h.log.data.dataList;
			// All entries but the host's newest; Math.max keeps the bound at 0 when the log is
			// empty.
			assertEquals(log.subList(0, Math.max(0, log.size() - 1)), c.log.data.dataList);
		}
		// S closed with N not having a card, then both played to the last trick: no trump card,
		// hands with empty slots, and the joiner collects the trick it lost
		rig(h, 1, 16, NS, 'S', new int[] {AH, TH}, new int[] {NH, NC});
		// S closed in the strict phase with 40 points. S leads AH and N answers, which reaches
		// state 18.
		he.setCloser(1);
		he.setScore(1, 40);
		tap(h, hand(h, AH));
		assertEquals(18, he.getState());
		resume(h, c);
		assertEquals(18, ce.getState());
		assertEquals(1, ce.getTurn());
		assertNull(ce.layout.trump);
		// The host's closer 1 is read as seat 2 in the mirrored seats.
		assertEquals(2, ce.getCloser());
		assertTrue(ce.allWin && ce.getLastTrickFlg());
		// The host's S took the trick, which is seat 2 on the joiner.
		assertEquals(2, c.vPanel.motionTrickWinner);
		assertEquals(AH, ce.layout.cardN.getKey());
		assertEquals(hl.cardN.getKey(), ce.layout.cardS.getKey());
		assertEquals(sorted(hl.handS), sorted(ce.layout.handN));
		assertEquals(sorted(hl.handN), sorted(ce.layout.handS));
		assertEquals(hl.wasteS.size(), ce.layout.wasteN.size());
		// The host's N took nothing and the stock was empty, so the joiner's own waste and the
		// pile hold no cards.
		assertEquals(0, ce.layout.wasteS.size() + ce.layout.pile.size());
		assertEquals("0 40", ce.getScoreS() + " " + ce.getScoreN());
	}

	@Test
	public void theLogKeepsTheNewestLogSizeGamesAndNoneAtZero() {
		// A log size of 2 comes from the preferences, so the three saves below must drop the
		// oldest game.
		Main main = start("log_size", "2");
		for (int i = 0; i < 3; i++) {
			main.log.initData(main.settings);
			// The date string marks each saved game so that the kept games can be told apart.
			main.log.data.setDate("game " + i);
			main.vPanel.savePlayLogAndStats();
		}
		// the two newest, each with its data file; the oldest's file is gone
		List<String> dates = new ArrayList<>();
		TreeSet<String> files = new TreeSet<>();
		for (GameLogHeader header : main.log.getGameLogHeaderList()) {
			dates.add(main.log.getGameLogData(header.getFileName()).getDate());
			files.add(header.getFileName());
		}
		assertEquals(Arrays.asList("game 1", "game 2"), dates);
		// Every kept header has its data file, and no data file is left without a header.
		assertEquals(files, dataFiles(main));
		main.settings.logSize = 0;
		main.log.initData(main.settings);
		main.log.data.addData("d:string", "draw");
		// With size 0, the save keeps nothing and also removes the two earlier games' files.
		main.vPanel.savePlayLogAndStats();
		assertEquals(0, main.log.getGameLogHeaderList().size());
		assertEquals(0, main.log.getDataSize());
		assertTrue(dataFiles(main).isEmpty());
	}

	static TreeSet<String> dataFiles(Main main) {
		TreeSet<String> files = new TreeSet<>();
		for (String f : main.context.fileList()) {
			// Only names with the log data prefix count, so the other files in the app's directory
			// are ignored.
			if (f.startsWith(GameLog.LOG_FILE_DATA)) {
				files.add(f);
			}
		}
		return files;
	}

	@Test
	public void theRandomLevelPicksEachLevelAndEveryLevelPlaysOnlyLegalCardsWhenTheStockIsGone() {
		Main main = deal();
		// With AI_LEVEL_X, each initBrain call picks a level. The assert below expects all five
		// classes among 200 picks.
		main.settings.aiLevel = GameSettings.AI_LEVEL_X;
		TreeSet<String> levels = new TreeSet<>();
		for (int i = 0; i < 200; i++) {
			main.vPanel.initBrain();
			levels.add(main.brain.brain.getClass().getSimpleName());
		}
		assertEquals("[BrainLv1, BrainLv2, BrainLv3, BrainLv4, BrainLv5]", levels.toString());

		GameEngine en = main.engine;
		CardLayout l = en.layout;
		// A fixed seed deals the same positions on every run, so a failing position printed below
		// can be repeated.
		Random random = new Random(66);
		List<Integer> deck = new ArrayList<>();
		for (int key = 1; key <= 24; key++) {
			deck.add(key);
		}
		for (int level = 1; level <= 5; level++) {
			main.brain.initLevel(level);
			for (int i = 0; i < 80; i++) {
				// a random deal down to n cards each, S having led one of its own when sLeads
				Collections.shuffle(deck, random);
				// Each hand gets 1 to 5 cards.
				int n = 1 + random.nextInt(5);
				boolean sLeads = random.nextBoolean();
				int[] s = deck.subList(1, 1 + n).stream().mapToInt(Integer::intValue).toArray();
				int[] north = deck.subList(1 + n, 1 + 2 * n).stream().mapToInt(Integer::intValue).toArray();
				// deck[0] goes to the trump argument, the next n keys to S and the n after them to
				// N; the rest of the deck takes no part.
				rig(main, 2, 16, deck.get(0), random.nextBoolean() ? 'S' : 'N', s, north);
				if (sLeads) {
					// S's first card moves to the table, and getLeftAlignedCardList closes the gap
					// it leaves. With the lead player set to 1, N must then answer it.
					l.cardS = l.handS[0];
					l.handS[0] = null;
					l.handS = en.getLeftAlignedCardList(l.handS);
					en.setLeadPlayer(1);
				}
				Card card = main.brain.checkLastTrickCard();
				String position = "level " + level + " S " + Arrays.toString(s) + " N " + Arrays.toString(north)
						+ " trump " + en.getTrumpSuit() + " led " + sLeads;
				assertTrue(position, en.containCardInList(l.handN, card));
				// For seat 2, TRICK_OK means the card N chose keeps the rules against whatever S
				// led, or fits a lead of N's own.
				assertEquals(position, GameEngine.TRICK_OK, en.checkValidTrickCard(card, 2));
			}
		}
	}
}
