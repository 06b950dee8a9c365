/*
 * A real GeneralActivity is driven through Robolectric. start builds one at a fixed size, and step
 * makes one move for whoever must act: it closes a dialog, taps for S or ticks the loop. playUntil
 * and playGame repeat step until a condition holds or the game ends. Tests stop the activity and
 * build a new one to see what the save restores, comparing through snapshot's text. The
 * Preferences screen is reached from the game's menu, and its result is fed back with
 * receiveResult, which leads to the stats, the log and the replay. The idle loops let work that
 * other threads post to the main looper run before the asserts.
 */
package com.game.good.sixtysix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Saved games, the game log with its replay, and the statistics, driven through the activity's
 * life cycle, the view's touch handling, the menu and the Preferences screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveLogTest {
	/**
	 * Holds the latest activity so that stop can finish it; each start replaces it.
	 */
	ActivityController<GeneralActivity> controller;

	@Before
	public void noAnimation() {
		// Runs before every test, so each activity it builds reads these animation values, with
		// all the zeros.
		prefs("animation", "60", "animation_rate", "0", "animation_cut", "0", "animation_message", "0",
				"animation_trick", "0");
	}

	static void prefs(String... kv) {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		// kv alternates key and value, so its length must be even.
		for (int i = 0; i < kv.length; i += 2) {
			e.putString(kv[i], kv[i + 1]);
		}
		// commit writes at once, so the activity built next reads these values.
		e.commit();
	}

	GeneralActivity start() {
		// setup takes the activity through create, start and resume, which is where a saved game
		// comes back, as the restart tests show.
		controller = Robolectric.buildActivity(GeneralActivity.class).setup();
		GeneralActivity a = controller.get();
		// Every activity gets the same canvas size, so the tap areas and snapshots match across
		// restarts.
		a.main.initSize(StartGame.WIDTH, StartGame.HEIGHT);
		idle();
		return a;
	}

	void stop() {
		// The tests rely on this pause to write the save that the next start reads.
		controller.pause().stop().destroy();
	}

	// lets the posted title and dialog threads reach the main looper
	static void idle() {
		// A short sleep before each idle lets a thread that posts late still reach the looper;
		// three rounds cover posts that follow one another.
		for (int i = 0; i < 3; i++) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// the deal-end dialog, once its posting thread has reached the main looper
	static AlertDialog dialog(Main main) {
		// Waits for at most 200 idles; if the dialog never comes, it returns null and the caller's
		// assert fails.
		for (int i = 0; i < 200 && main.vPanel.dialogScore == null; i++) {
			idle();
		}
		return main.vPanel.dialogScore;
	}

	static void assertTitle(GeneralActivity a, String title) {
		// This bounded wait works the same way as the dialog wait, for a title that a posted
		// thread sets.
		for (int i = 0; i < 200 && !title.equals(a.titleCenterText); i++) {
			idle();
		}
		assertEquals(title, a.titleCenterText);
	}

	/**
	 * One step: the deal-end dialog is closed by its button, the local player moves by a tap, or
	 * the loop runs a tick. Returns true when it closed the dialog of the game's end.
	 */
	static boolean step(Main main) {
		PanelView v = main.vPanel;
		GameEngine e = main.engine;
		if (v.isShowingDialog) {
			// The view already counts a dialog as showing before the dialog object exists, so it
			// only idles until it exists.
			if (v.dialogScore == null) {
				idle();
				return false;
			}
			// Taken before the click, so the answer belongs to the deal whose dialog is closing.
			boolean end = e.checkGameEnd();
			click(v.dialogScore, DialogInterface.BUTTON_POSITIVE);
			return end;
		}
		int s = e.getState();
		// In replay the moves come from the log, so only ticks are run.
		if (main.context.isReplayMode()) {
			v.tick();
		} else if (s == 0 && v.checkGameStateNone() || v.state == 6 && e.getTurn() == 1 && s != 0) {
			// S taps when the game waits at state 0 with the view in its none state, or when the
			// view rests at 6 on S's turn. Anything else is the computer or an animation, which
			// ticks advance. The draw gives the areas a fresh frame before the tap.
			StartGame.draw(main);
			StartGame.tap(main, target(v, e));
		} else {
			v.tick();
		}
		return false;
	}

	static DrawBitmap target(PanelView v, GameEngine e) {
		int s = e.getState();
		// States 4 and 16 are S's plays. In 4 any card will do; in 16 it is the first card whose
		// check is below 3. If no card matches, the code falls through to button 1.
		if (s == 4 || s == 16) {
			Card[] hand = e.getHand();
			for (int i = 0; i < hand.length; i++) {
				if (hand[i] != null && (s == 4 || e.checkValidTrickCard(hand[i]) < 3)) {
					return v.bmpAreaHandS[i];
				}
			}
		} else if (s == 8 || s == 10) {
			// States 8 and 10 draw a card, from the pile while it has cards and then the trump
			// card.
			return (e.getCardLayout().pile.size() > 0) ? v.bmpAreaPile : v.bmpAreaTrump;
		} else if (s == 6 || s == 18) {
			return v.bmpAreaCardS;
		}
		return v.bmpAreaBtn1; // cut, marriage
	}

	static void playUntil(Main main, BooleanSupplier done) {
		for (int i = 0; !done.getAsBoolean(); i++) {
			// Steps are bounded so that a stall fails the test instead of hanging it.
			assertTrue(i < 20000);
			step(main);
		}
	}

	// plays a whole game; returns its totals
	static String playGame(Main main) {
		for (int i = 0; ; i++) {
			assertTrue(i < 50000);
			// Read before each step, so the value returned is the pair of totals from when the
			// final dialog was closed.
			String totals = main.engine.getTotalS() + ":" + main.engine.getTotalN();
			if (step(main)) {
				return totals;
			}
		}
	}

	static String snapshot(Main main) {
		GameEngine e = main.engine;
		// What a restored game must match: the layout's text, the state, the turn, the deal, both
		// scores and totals, the view's state and the log's size.
		return e.getCardLayout().getDataString() + "|" + e.getState() + "," + e.getTurn() + "," + e.getDeal() + ","
				+ e.getScoreS() + "," + e.getScoreN() + "," + e.getTotalS() + "," + e.getTotalN() + ","
				+ main.vPanel.state + "," + main.log.getDataSize();
	}

	static String keys(Card[] cards) {
		StringBuilder sb = new StringBuilder();
		for (Card c : cards) {
			// Empty slots print as '-' so that gaps take part in the comparison.
			sb.append(c == null ? "-" : c.getKey()).append(' ');
		}
		return sb.toString();
	}

	static boolean won(String totals) {
		String[] t = totals.split(":");
		// S's total comes first, and a tie counts as not won.
		return Integer.parseInt(t[0]) > Integer.parseInt(t[1]);
	}

	// a dialog button; its listener runs on the main looper
	static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// The button's listener runs on the main looper, so an idle follows the click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(AlertDialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void aGameSavedOnPauseIsResumedByTheNextActivity() {
		prefs("ai_level", "6");
		GeneralActivity a = start();
		// Forced so that the brain is a BrainLv4 whose remainingCardList can be read before and
		// after the restart.
		a.main.brain.initLevel(4); // the random level's pick
		// Stops on S's turn with at least four cards taken, so the save holds a deal in progress
		// and the brain has something to remember.
		playUntil(a.main, () -> a.main.engine.getCardLayout().wasteS.size() + a.main.engine.getCardLayout().wasteN.size() >= 4
				&& a.main.vPanel.state == 6 && a.main.engine.getState() == 4);
		String before = snapshot(a.main);
		// The brain's memory must survive the restart as well as the table.
		String memory = keys(((BrainLv4) a.main.brain.brain).remainingCardList);
		stop();

		GeneralActivity b = start();
		assertEquals(before, snapshot(b.main));
		assertEquals(memory, keys(((BrainLv4) b.main.brain.brain).remainingCardList));

		// with the deal-end dialog open
		playUntil(b.main, () -> b.main.vPanel.isShowingDialog);
		// The totals shown before the stop, to compare with the dialog that the restart brings
		// back.
		String totals = text(dialog(b.main), R.id.total_s) + ":" + text(dialog(b.main), R.id.total_n);
		before = snapshot(b.main);
		int deal = b.main.engine.getDeal();
		stop();

		GeneralActivity c = start();
		assertEquals(before, snapshot(c.main));
		AlertDialog d = dialog(c.main);
		assertTrue(d.isShowing());
		assertEquals(totals, text(d, R.id.total_s) + ":" + text(d, R.id.total_n));
		click(d, DialogInterface.BUTTON_POSITIVE);
		// Once the dialog is closed, the next deal runs until the view rests at 6 or 5.
		playUntil(c.main, () -> c.main.vPanel.state == 6 || c.main.vPanel.state == 5);
		assertEquals(deal + 1, c.main.engine.getDeal());
	}

	@Test
	public void aPauseDuringAnAnimationSavesWhereItEnds() {
		GeneralActivity a = start();
		playUntil(a.main, () -> a.main.vPanel.state == 6 && a.main.engine.getState() == 4);
		int hand = a.main.engine.getHandCountS();
		step(a.main); // the tap starts the card's move
		// The view is at 4 while the card is moving, so the stop falls in the middle of the
		// animation.
		assertEquals(4, a.main.vPanel.state);
		stop();
		Main b = start().main;
		// The restart begins with the card already played, so S holds one card fewer.
		assertEquals(hand - 1, b.engine.getHandCountS());
		// The restored game goes on until the first trick's two cards are collected.
		playUntil(b, () -> b.engine.getCardLayout().wasteS.size() + b.engine.getCardLayout().wasteN.size() == 2);
	}

	@Test
	public void theOnlineAccountIsKeptWhenItsFlagIsSet() {
		NetOnlineServicePrivate account = start().main.onlinePrivate;
		// With saveId on, pausing keeps the id and password for the next start.
		account.saveId = true;
		account.userID = "id";
		account.userPassword = "pw";
		stop();
		account = start().main.onlinePrivate;
		assertEquals("id pw", account.userID + " " + account.userPassword);
		account.saveId = false;
		stop();
		// With saveId off, the next start reads an empty id.
		assertEquals("", start().main.onlinePrivate.userID);
	}

	@Test
	public void nothingIsKeptWithSaveOffNorResumedAtAnotherLevel() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		sp.edit().putBoolean("save", false).commit();
		GeneralActivity a = start();
		playUntil(a.main, () -> a.main.engine.getState() == 4 && a.main.vPanel.state == 6);
		stop();
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		// With save off, pausing writes neither the game file nor the log's save file, and the
		// next start is at state 0.
		assertFalse(new File(dir, GameSave.FILENAME).exists());
		assertFalse(new File(dir, GameLog.LOG_FILE_SAVE).exists());
		assertEquals(0, start().main.engine.getState());
		stop();

		sp.edit().putBoolean("save", true).commit();
		GeneralActivity b = start();
		playUntil(b.main, () -> b.main.engine.getState() == 4 && b.main.vPanel.state == 6);
		stop();
		// A game saved at the default level is not resumed once ai_level is 2: the next start is
		// at state 0 with an empty log.
		prefs("ai_level", "2");
		Main c = start().main;
		assertEquals(0, c.engine.getState());
		assertEquals(0, c.log.getDataSize());
	}

	// opens Preferences from the game's menu and clicks one of its entries
	static Intent settingsMenu(GeneralActivity a) {
		shadowOf(a).clickMenuItem(GeneralActivity.MENU_SETTINGS);
		// The menu starts Preferences for a result; its intent is what the game expects back.
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	Preferences openPreferences(GeneralActivity a, String key) {
		Preferences p = Robolectric.buildActivity(Preferences.class, settingsMenu(a)).setup().get();
		// The screen's fragment sits in android.R.id.content, and onPreferenceTreeClick acts as a
		// tap on the entry.
		PreferenceFragment f = (PreferenceFragment) p.getFragmentManager().findFragmentById(android.R.id.content);
		f.onPreferenceTreeClick(f.getPreferenceScreen(), f.findPreference(key));
		return p;
	}

	static AlertDialog latest() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void finishedGamesAreLoggedCountedAndReplayed() {
		prefs("ai_level", "1");
		GeneralActivity a = start();
		Main main = a.main;
		String first = playGame(main);
		prefs("ai_level", "2");
		// Handing the menu's intent back with RESULT_OK makes the game reload its settings, so the
		// second game runs at level 2.
		shadowOf(a).receiveResult(settingsMenu(a), Activity.RESULT_OK, new Intent());
		String second = playGame(main);

		// stats by level
		openPreferences(a, "games_played");
		boolean won2 = won(second);
		// The games_played figures match only the second game, played at the level now set.
		assertEquals("1", text(latest(), R.id.game_total));
		assertEquals(won2 ? "1" : "0", text(latest(), R.id.game_first));
		openPreferences(a, "games_won");
		assertEquals(won(first) ? "1/1 (100%)" : "0/1 (0%)", text(latest(), R.id.game_difficulty_1));
		assertEquals(won2 ? "1/1 (100%)" : "0/1 (0%)", text(latest(), R.id.game_difficulty_2));
		assertEquals("0/0 (0%)", text(latest(), R.id.game_difficulty_network));

		// a game in progress, then the log: newest first
		playUntil(main, () -> main.engine.getState() == 4 && main.vPanel.state == 6);
		// The game in progress when the log opens must come back unchanged after the replay.
		String running = snapshot(main);
		// Paused as the game would be while the settings screen is in front.
		controller.pause();
		Preferences p = openPreferences(a, "log");
		prefs("player_name", "Ann"); // a setting changed on this visit
		assertEquals(2, latest().getListView().getCount());
		shadowOf(latest()).clickOnItem(0);
		// The dialog lists the newest game first, which getGameLogHeaderList holds at index 1.
		assertEquals(main.log.getGameLogHeaderList().get(1).getFileName(), p.logFileName);
		AlertDialog finalScore = latest();
		assertEquals(second, text(finalScore, R.id.total_s) + ":" + text(finalScore, R.id.total_n));
		// The negative button starts the replay; the screen finishes with the chosen file in its
		// result.
		click(finalScore, DialogInterface.BUTTON_NEGATIVE);
		shadowOf(a).receiveResult(p.getIntent(), Activity.RESULT_OK, shadowOf(p).getResultIntent());
		controller.resume();
		assertTrue(a.isReplayMode());

		// the replay: the Replay button, then Pause/Play, Next and Back from the menu
		StartGame.draw(main);
		// Button 1 starts the replay from its first deal.
		StartGame.tap(main, main.vPanel.bmpAreaBtn1);
		playUntil(main, () -> main.engine.getState() == 4);
		int maxDeal = main.log.data.getMaxDeal();
		assertTitle(a, "Replay: deal 1 of " + maxDeal);
		// While paused the log index does not move over 20 runs; the second click resumes.
		shadowOf(a).clickMenuItem(GeneralActivity.MENU_REPLAY_PLAY);
		int index = main.log.getDataIndex();
		StartGame.run(main, 20);
		assertEquals(index, main.log.getDataIndex());
		shadowOf(a).clickMenuItem(GeneralActivity.MENU_REPLAY_PLAY);
		// Next runs to the next deal without the deal-end dialog; Back goes back to this deal
		shadowOf(a).clickMenuItem(GeneralActivity.MENU_REPLAY_NEXT);
		// Ticks until deal 2, bounded at 5000.
		for (int i = 0; i < 5000 && main.engine.getDeal() < 2; i++) {
			main.vPanel.tick();
		}
		assertEquals(2, main.engine.getDeal());
		// Back returns to deal 1 at the same log index that was read before Next.
		shadowOf(a).clickMenuItem(GeneralActivity.MENU_REPLAY_BACK);
		assertEquals(1, main.engine.getDeal());
		assertEquals(index, main.log.getDataIndex());
		// The replay goes on to the game-end dialog, whose totals must be those of the logged
		// game.
		playUntil(main, () -> main.vPanel.isShowingDialog && main.engine.checkGameEnd());
		AlertDialog end = dialog(main);
		assertEquals(second, text(end, R.id.total_s) + ":" + text(end, R.id.total_n));
		assertTitle(a, "Replay: deal " + maxDeal + " of " + maxDeal);

		// leaving the replay brings back the player's settings and the running game
		click(end, DialogInterface.BUTTON_POSITIVE);
		shadowOf(a).clickMenuItem(GeneralActivity.MENU_REPLAY_EXIT);
		assertFalse(a.isReplayMode());
		// Control goes back to 1; the replay had 2, as the next test shows.
		assertEquals(1, main.settings.getControl());
		assertEquals("Ann", main.settings.getPlayerName());
		assertEquals(2, main.settings.getAILevel());
		assertEquals(running, snapshot(main));
		// The replay added no entry to the log.
		assertEquals(2, main.log.getGameLogHeaderList().size());
	}

	@Test
	public void settingsFromTheReplayAndNewNamesShowAtOnce() {
		Main main = start().main;
		GeneralActivity a = main.context;
		playGame(main);
		replayNewest(a);

		// a card back chosen from the replay's menu shows there and after it; the replay keeps its control
		Preferences p = SettingsTest.open(a);
		SettingsTest.set(p, "card_back", "5");
		SettingsTest.close(a, p);
		// Samples the centre of the resource image and the centre of the drawn card back.
		int back = SettingsTest.pixel(R.drawable.card_back_5, 0.5f);
		assertEquals(back, SettingsTest.pixel(StartGame.draw(main), main.vPanel.bmpCardBack, 0.5f));
		assertEquals(2, main.settings.getControl());
		StartGame.tap(main, main.vPanel.bmpAreaBtn1);
		playUntil(main, () -> main.engine.getState() == 4);
		shadowOf(a).clickMenuItem(GeneralActivity.MENU_REPLAY_NEXT);
		shadowOf(a).clickMenuItem(GeneralActivity.MENU_REPLAY_EXIT);
		assertEquals(back, SettingsTest.pixel(StartGame.draw(main), main.vPanel.bmpCardBack, 0.5f));
		// Exit ends the skip ahead that Next began
		assertFalse(main.vPanel.skipReplayFlg);

		// a new name is in the title bar as soon as the settings screen closes
		playUntil(main, () -> main.engine.getState() == 4 && main.vPanel.state == 6);
		// Lets work still posted from play reach the looper before the settings screen opens.
		idle();
		p = SettingsTest.open(a);
		SettingsTest.set(p, "player_name", "Bob");
		SettingsTest.close(a, p);
		// The subtitle is set by posted work, so it is polled with a bound.
		for (int i = 0; i < 200 && !"▼ Bob".equals(String.valueOf(a.getActionBar().getSubtitle())); i++) {
			idle();
		}
		assertEquals("▼ Bob", String.valueOf(a.getActionBar().getSubtitle()));
	}

	// Replay on the newest game of the Game log
	void replayNewest(GeneralActivity a) {
		Preferences p = openPreferences(a, "log");
		shadowOf(latest()).clickOnItem(0);
		click(latest(), DialogInterface.BUTTON_NEGATIVE);
		shadowOf(a).receiveResult(p.getIntent(), Activity.RESULT_OK, shadowOf(p).getResultIntent());
	}

	@Test
	public void exitReplaySetsUpTheConnectionForTheOpponentChosenInIt() {
		// With a target of 1, one deal ends the game, so playGame returns quickly.
		prefs("target_game_points", "1");
		GeneralActivity a = start();
		playGame(a.main);
		replayNewest(a);
		Preferences p = SettingsTest.open(a);
		SettingsTest.set(p, "opponent", "3");
		SettingsTest.close(a, p);
		// An opponent chosen during the replay sets up no connection yet.
		assertEquals(null, a.main.net);
		shadowOf(a).clickMenuItem(GeneralActivity.MENU_REPLAY_EXIT);
		// Exit sets up the connection for that opponent, and NetTcpService shows its dialog.
		assertTrue(((NetTcpService) a.main.net).dialog.isShowing());
	}

	@Test
	public void netGamesCountInTheNetworkRow() {
		GeneralActivity a = start();
		PanelView v = a.main.vPanel;
		// The net flag sends this save to the network row; rank 1 and the winner flag make it a
		// win.
		v.setNetFlg(true);
		v.statsData.setRank(1);
		v.statsData.setWinner(true);
		v.savePlayLogAndStats();
		openPreferences(a, "games_won");
		assertEquals("1/1 (100%)", text(latest(), R.id.game_difficulty_network));
		// The level rows do not count it, while the total does.
		assertEquals("0/0 (0%)", text(latest(), R.id.game_difficulty_5));
		assertEquals("1/1 (100%)", text(latest(), R.id.game_total));
	}
}
