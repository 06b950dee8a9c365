/*
 * Plays online games between two launched instances against a local game server that is started
 * for each test and found through system properties. The first test logs both players in to a
 * public game, plays it out, runs a rematch to its first trick and then drops the joiner. The
 * second test leaves one player waiting in a private room, joins that room by the host's ID and
 * cancels the rematch with a new game.
 */
package com.game.good.sixtysix;

import static com.game.good.sixtysix.NetPlay.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.OnlineServerStandIn;

/**
 * Opponents 4 and 5 (online) between two instances through the stand-in game server on 127.0.0.1,
 * which the system properties sixtysix.online.host/port point the client at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetOnlineTest {
	OnlineServerStandIn server;

	@Before
	public void setUp() throws IOException {
		// Built on port 0, the server's own getPort is what the client is pointed at, so no port
		// is fixed.
		server = new OnlineServerStandIn(0);
		System.setProperty("sixtysix.online.host", "127.0.0.1");
		System.setProperty("sixtysix.online.port", String.valueOf(server.getPort()));
		// The count is static and so outlives an earlier test in the same process; the second test
		// waits for it to be exactly 1.
		NetOnlineNotify.roomCount = 0;
	}

	// the properties stay: a late notifier asks this machine
	@After
	public void tearDown() throws IOException {
		server.close();
	}

	static NetOnlineServicePrivate net(Main m) {
		return (NetOnlineServicePrivate) m.net;
	}

	static View field(Main m, int i) {
		// Assumes the open dialog's view is a LinearLayout; any other dialog fails the cast.
		return ((LinearLayout) shadowOf(net(m).dialog).getView()).getChildAt(i);
	}

	// the log-in dialog: ID, password, "save ID"
	static void login(Main m, String id, boolean save) {
		((EditText) field(m, 0)).setText(id);
		((EditText) field(m, 1)).setText(id + "'s password");
		((CheckBox) field(m, 2)).setChecked(save);
		click(net(m).dialog, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void aPublicGameRunsToItsEndARematchStartsTheNextAndADroppedPlayerIsReported() {
		prefs("5").putString("online_name", "Ann").commit();
		Main h = launch().get().main;
		login(h, "ann", true);
		// Both instances read the same preferences, so the name is changed after the host launches
		// and before the joiner does; each side then shows the other's name.
		prefs("5").putString("online_name", "Bob").commit();
		ActivityController<GeneralActivity> cc = launch();
		Main c = cc.get().main;
		// the saved account is offered
		assertEquals("ann", ((EditText) field(c, 0)).getText().toString());
		assertTrue(((CheckBox) field(c, 2)).isChecked());
		login(c, "bob", false);
		// the first one waiting hosts
		until(() -> connected(h, c), h, c);
		assertEquals(6, h.vPanel.state);
		assertEquals(5, c.vPanel.state);
		assertEquals("Bob", h.vPanel.netPlayerNameN);
		assertEquals("Ann", c.vPanel.netPlayerNameN);

		// playGame leaves the last deal's dialogs open, so the close below is the host's rematch
		// request.
		playGame(h, c);
		// the host asks for a rematch, which the joiner sees; once both have, the next game starts
		close(h);
		until(() -> c.vPanel.netOnlineStateRematch == 5, h, c);
		close(c);
		until(() -> h.vPanel.state == 6 && c.vPanel.state == 5, h, c);
		playToFirstTrick(h, c);
		// Zero totals show that the rematch is a new game.
		assertEquals(0, h.engine.getTotalS() + h.engine.getTotalN());
		until(() -> h.vPanel.netOnlineStateRematch == 4 && c.vPanel.netOnlineStateRematch == 4, h, c);

		// the joiner's app is closed: the host is told, and its table shows the disconnect icon
		cc.pause().stop().destroy();
		until(() -> h.vPanel.errorNetFlg, h);
		assertTrue(ShadowToast.showedToast(string(R.string.net_msg_lost)));
		assertEquals(3, h.vPanel.netOnlineState);
		assertTrue(h.vPanel.checkNetOnline());
		assertFalse(h.vPanel.checkNetConnection());
	}

	@Test
	public void aWaitingPrivateRoomShowsOnTheTableIsJoinedByTheHostsIdAndItsRematchIsCancelledWhenTheOtherLeaves() {
		prefs("4").commit();
		Main h = launch().get().main;
		login(h, "ann", false);
		// This second positive click goes to whatever dialog the log-in left open.
		click(net(h).dialog, DialogInterface.BUTTON_POSITIVE);
		// another player leaves the log-in and sees one room waiting
		Main c = launch().get().main;
		click(net(c).dialog, DialogInterface.BUTTON_NEGATIVE);
		until(() -> NetOnlineNotify.getRoomCount() == 1, c);
		Bitmap shown = StartGame.draw(c);
		NetOnlineNotify.roomCount = 0;
		// The same table drawn with the count at 1 and then at 0 must differ, so the waiting room
		// shows in the drawing.
		assertFalse(shown.sameAs(StartGame.draw(c)));

		// then chooses the private room again, logs in and joins the host's ID
		shadowOf(c.context).clickMenuItem(GeneralActivity.MENU_OPPONENTS);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(d).clickOnItem(PanelView.OPPONENT_INDEX_ONLINE_PRIVATE);
		click(d, DialogInterface.BUTTON_POSITIVE);
		login(c, "bob", false);
		// Neutral opens the field for the room to join, which is filled with the host's log-in ID.
		click(net(c).dialog, DialogInterface.BUTTON_NEUTRAL);
		((EditText) shadowOf(net(c).dialog).getView()).setText("ann");
		click(net(c).dialog, DialogInterface.BUTTON_POSITIVE);
		until(() -> connected(h, c), h, c);
		assertEquals(6, h.vPanel.state);
		assertEquals(5, c.vPanel.state);

		playGame(h, c);
		// the host asks for a rematch, the joiner starts a new game instead
		close(h);
		shadowOf(c.context).clickMenuItem(GeneralActivity.MENU_NEWGAME);
		click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		// Only the host is stepped: its pending rematch must end by itself once the joiner's new
		// game is confirmed.
		until(() -> !h.vPanel.netFlg, h);
		assertEquals(0, h.vPanel.state);
		assertFalse(h.vPanel.checkNetConnection());
		assertFalse(c.vPanel.netFlg);
	}
}
