package com.game.good.sixtysix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowToast;

/**
 * Opponent 3 (TCP/IP) between two instances of the game in one test: one hosts, the other joins
 * 127.0.0.1 on a free port. Both loops are ticked in turn, moves are taps through each view's touch
 * handling, and the deal-end dialogs of the two sides must show the same deal mirrored.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetTcpTest {
	int port;

	@Before
	public void setUp() throws Exception {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("opponent", "3").putString("port", String.valueOf(port))
				.putString("animation", "60").putString("animation_rate", "0").putString("animation_cut", "0")
				.putString("animation_message", "0").putString("animation_trick", "0").commit();
	}

	static ActivityController<GeneralActivity> launch() {
		ActivityController<GeneralActivity> c = Robolectric.buildActivity(GeneralActivity.class).setup();
		c.get().main.initSize(StartGame.WIDTH, StartGame.HEIGHT);
		return c;
	}

	// a tick of each game, then what the sockets' and the games' threads have posted
	static void step(Main... mains) {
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
		for (int i = 0; i < 5000 && !done.getAsBoolean(); i++) {
			step(mains);
		}
		assertTrue(done.getAsBoolean());
	}

	static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static NetTcpService net(Main m) {
		return (NetTcpService) m.net;
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	// "Host" in the host/join dialog; the host listens once its server socket is there
	static void host(Main m) {
		click(net(m).dialog, DialogInterface.BUTTON_POSITIVE);
		until(() -> net(m).serverSocket != null);
	}

	// "Join", then the host's address
	static void join(Main m) {
		click(net(m).dialog, DialogInterface.BUTTON_NEUTRAL);
		AlertDialog d = net(m).dialog;
		((EditText) shadowOf(d).getView()).setText("127.0.0.1");
		click(d, DialogInterface.BUTTON_POSITIVE);
	}

	static void connect(Main h, Main c) {
		host(h);
		join(c);
		until(() -> h.vPanel.state != 9 && h.vPanel.state != 10 && c.vPanel.state != 9 && c.vPanel.state != 10, h, c);
	}

	static void tap(Main m, DrawBitmap area) {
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
		if (s == 0 || s == 12) {
			tap(m, v.bmpAreaBtn1);
		} else if (s == 4 && e.layout.pile.size() > 0 && e.checkExchange()) {
			tap(m, v.bmpAreaTrump);
			tap(m, v.bmpAreaBtn1);
		} else if (s == 4 || s == 16) {
			Card[] h = e.getHand();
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
		int turn = joiner && e.getTurn() < 3 ? 3 - e.getTurn() : e.getTurn();
		return (joiner ? n + " " + s : s + " " + n) + " pile" + keys(l.pile.getCardList(), false) + " trump "
				+ keys(new Card[] { l.trump }, false) + " state " + e.getState() + " turn " + turn + " deal " + e.getDeal() + " log "
				+ m.log.data.dataList;
	}

	static String text(AlertDialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	// plays both sides until their deal-end dialogs show the same deal; closes them; true at the game's end
	static boolean playDeal(Main h, Main c) {
		until(() -> {
			act(h);
			act(c);
			return h.vPanel.dialogScore != null && c.vPanel.dialogScore != null;
		}, h, c);
		AlertDialog dh = h.vPanel.dialogScore;
		AlertDialog dc = c.vPanel.dialogScore;
		int[][] ids = { { R.id.name_s, R.id.name_n }, { R.id.score_s, R.id.score_n }, { R.id.point_s, R.id.point_n },
				{ R.id.total_s, R.id.total_n }, { R.id.winner_s, R.id.winner_n } };
		for (int[] id : ids) {
			assertEquals(text(dh, id[0]), text(dc, id[1]));
			assertEquals(text(dh, id[1]), text(dc, id[0]));
		}
		assertEquals(String.valueOf(h.engine.getTotalS()), text(dh, R.id.total_s));
		assertEquals(table(h, false), table(c, true));
		boolean end = h.engine.checkGameEnd();
		click(dh, DialogInterface.BUTTON_POSITIVE);
		click(dc, DialogInterface.BUTTON_POSITIVE);
		return end;
	}

	@Test
	public void hostAndJoinerPlayAWholeGameAndTheNextOnTheSameLink() {
		Main h = launch().get().main;
		Main c = launch().get().main;
		connect(h, c);
		assertTrue(ShadowToast.showedToast(string(R.string.net_msg_connected)));
		assertEquals("Player1", h.vPanel.netPlayerNameS);
		assertEquals("Player1", c.vPanel.netPlayerNameN);
		assertEquals(6, h.vPanel.state);
		assertEquals(5, c.vPanel.state);
		int deals = 1;
		while (!playDeal(h, c)) {
			deals++;
		}
		System.out.println("net game: " + deals + " deals");
		// the host cuts the next game and the joiner follows it to the first trick
		assertEquals(5, c.vPanel.state);
		until(() -> {
			if (h.engine.getState() == 0) {
				act(h);
			}
			return h.engine.getState() == 4 && c.engine.getState() == 4 && h.vPanel.state != 4 && c.vPanel.state != 4;
		}, h, c);
		assertEquals(table(h, false), table(c, true));
		assertEquals(0, h.engine.getTotalS() + h.engine.getTotalN());
	}

	@Test
	public void aGameCutOffIsReportedAndResumedFromTheHostsSave() {
		ActivityController<GeneralActivity> hc = launch();
		Main h = hc.get().main;
		Main c = launch().get().main;
		connect(h, c);
		until(() -> {
			if (h.engine.layout.pile.size() <= 7 && h.vPanel.state == 6 && h.engine.getState() == 4
					&& c.vPanel.state == 5) {
				return true;
			}
			act(h);
			act(c);
			return false;
		}, h, c);
		String before = table(h, false);
		// the host's pause keeps its game, and its app is closed
		hc.pause().stop().destroy();
		until(() -> c.vPanel.errorNetFlg, c);
		assertTrue(ShadowToast.showedToast(string(R.string.net_msg_lost)));
		assertEquals(0, c.vPanel.state);
		assertFalse(c.vPanel.checkNetConnection());

		// the host starts again with its save and hosts; the joiner chooses TCP/IP again and joins
		Main h2 = launch().get().main;
		host(h2);
		shadowOf(c.context).clickMenuItem(GeneralActivity.MENU_OPPONENTS);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(d).clickOnItem(PanelView.OPPONENT_INDEX_TCPIP);
		click(d, DialogInterface.BUTTON_POSITIVE);
		join(c);
		until(() -> h2.vPanel.state == 6 && c.vPanel.state == 5, h2, c);
		assertEquals(before, table(h2, false));
		assertEquals(before, table(c, true));
		// the deal goes on to its end alike on both sides
		playDeal(h2, c);
	}

	@Test
	public void failedAndRefusedConnectionsAreReported() throws Exception {
		Main h = launch().get().main;
		// nobody hosts yet: the joiner cannot connect and is back at the table
		join(h);
		until(() -> ShadowToast.showedToast(string(R.string.net_msg_failed)), h);
		assertEquals(0, h.vPanel.state);
		assertNull(net(h).link);

		// a joiner of another protocol version is refused, and the host hangs up
		h.createNet();
		host(h);
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
			byte[] b = (GameSettings.APPLICATIN_NAME + " 1.10").getBytes(StandardCharsets.UTF_8);
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			out.writeInt(b.length);
			out.write(b);
			out.flush();
			until(() -> h.vPanel.errorNetFlg, h);
			assertTrue(ShadowToast.showedToast(string(R.string.net_msg_version)));
			assertTrue(ShadowToast.showedToast(string(R.string.net_msg_lost)));
			assertEquals(0, h.vPanel.state);
			assertFalse(h.vPanel.checkNetConnection());
			s.setSoTimeout(5000);
			assertEquals(-1, s.getInputStream().read());
		}
	}
}
