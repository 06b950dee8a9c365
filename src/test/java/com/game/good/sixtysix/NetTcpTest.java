/*
 * Finds a free loopback port for each test and stores it in the preferences, so both instances use
 * it. The first test plays a whole game and then the next one up to its first trick on one link.
 * The second destroys the host mid-deal, relaunches it from its save, rejoins and checks both
 * tables against a snapshot. The third checks a join with nobody hosting and a joiner that sends
 * another version.
 */
package com.game.good.sixtysix;

import static com.game.good.sixtysix.NetPlay.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
		// Binding port 0 gets a free port from the system; the socket is closed at once so that
		// the host can bind that port.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		prefs("3").putString("port", String.valueOf(port)).commit();
	}

	static NetTcpService net(Main m) {
		return (NetTcpService) m.net;
	}

	// "Host" in the host/join dialog; the host listens once its server socket is there
	static void host(Main m) {
		click(net(m).dialog, DialogInterface.BUTTON_POSITIVE);
		// With no games passed, each step only waits and drains the main looper while the
		// listening socket comes up.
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
		until(() -> connected(h, c), h, c);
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
		// The last deal counts too: playDeal returns true for it without the body running, so a
		// game that ends on its third deal prints 3.
		int deals = 1;
		while (!playDeal(h, c)) {
			deals++;
		}
		System.out.println("net game: " + deals + " deals");
		// the host cuts the next game and the joiner follows it to the first trick
		assertEquals(5, c.vPanel.state);
		playToFirstTrick(h, c);
		assertEquals(0, h.engine.getTotalS() + h.engine.getTotalN());
	}

	@Test
	public void aGameCutOffIsReportedAndResumedFromTheHostsSave() {
		ActivityController<GeneralActivity> hc = launch();
		Main h = hc.get().main;
		Main c = launch().get().main;
		connect(h, c);
		until(() -> {
			// Play stops once the pile holds 7 cards or fewer, with the host's view in state 6,
			// its engine in state 4 and the joiner in state 5, so a deal is under way when the
			// host goes.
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
		// Both the relaunched host and the joiner, with its seats swapped, must show the table
		// exactly as it was before the cut.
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
			// The greeting is a big-endian int length followed by that many UTF-8 bytes: the
			// application name and a version string that is not this build's.
			byte[] b = (GameSettings.APPLICATION_NAME + " 1.10").getBytes(StandardCharsets.UTF_8);
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			out.writeInt(b.length);
			out.write(b);
			out.flush();
			until(() -> h.vPanel.errorNetFlg, h);
			assertTrue(ShadowToast.showedToast(string(R.string.net_msg_version)));
			assertTrue(ShadowToast.showedToast(string(R.string.net_msg_lost)));
			assertEquals(0, h.vPanel.state);
			assertFalse(h.vPanel.checkNetConnection());
			// The timeout keeps the read from blocking forever; a result of -1 shows the host has
			// closed its end.
			s.setSoTimeout(5000);
			assertEquals(-1, s.getInputStream().read());
		}
	}
}
