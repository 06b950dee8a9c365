/*
 * Plays a whole Bluetooth game between two launched instances that share one shadow adapter. The
 * adapter starts switched off with one paired phone, and the turning-on setting is what has it
 * enabled after launch. The host asks to be discoverable and listens, and the joiner picks the
 * paired phone. The host's server socket is then handed a connected socket, and from there the two
 * pumps carry all traffic. Deals are played until the game ends, and destroying the host must
 * leave the joiner with the lost-link toast and no connection.
 */
package com.game.good.sixtysix;

import static com.game.good.sixtysix.NetPlay.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/**
 * Opponent 2 (Bluetooth) between two instances through Robolectric's shadow Bluetooth adapter, the
 * radio's stand-in. The shadows connect the joiner's socket at once and hand the host a socket
 * from its server socket (deviceConnected), but carry nothing between the two: each socket's
 * streams are pipes of their own, so the test pumps what each side writes into the other's input.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetBluetoothTest {
	/**
	 * Fails the test with a ClassCastException if the chosen opponent did not give the game a
	 * Bluetooth service.
	 */
	static NetBluetoothService net(Main m) {
		return (NetBluetoothService) m.net;
	}

	// what one socket writes goes into the other's input; when the writer is gone, the input ends
	static void pump(InputStream in, OutputStream out) {
		// Each direction gets its own thread because read blocks until the writer sends or closes.
		// A read of zero or less ends the loop, and a swallowed IOException likewise just ends the
		// copy, which closes the output.
		new Thread(() -> {
			try (OutputStream o = out) {
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0;) {
					o.write(b, 0, n);
					o.flush();
				}
			} catch (IOException e) {
			}
		}).start();
	}

	@Test
	public void aGameOverTheAdapterRunsToItsEndAndTheHostDroppingIsReported() {
		prefs("2").putBoolean("turning_on", true).commit();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(false);
		BluetoothDevice phone = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(phone).setName("host phone");
		shadowOf(adapter).setBondedDevices(Set.of(phone));
		ActivityController<GeneralActivity> hc = launch();
		Main h = hc.get().main;
		Main c = launch().get().main;
		assertTrue(adapter.isEnabled());

		// the host asks to be discoverable for the setting's 120 s and listens
		click(net(h).dialog, DialogInterface.BUTTON_POSITIVE);
		Intent i = shadowOf(h.context).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, i.getAction());
		assertEquals(120, i.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
		until(() -> net(h).serverSocket != null);
		// the joiner picks the host's phone from the paired devices
		click(net(c).dialog, DialogInterface.BUTTON_NEUTRAL);
		AlertDialog d = net(c).dialog;
		assertEquals("host phone", d.getListView().getAdapter().getItem(0));
		shadowOf(d).clickOnItem(0);
		until(() -> net(c).link != null, c);
		// The joiner's side is already connected; only now does the host's listening socket
		// receive a connection, which comes from a second device.
		BluetoothSocket s = shadowOf(net(h).serverSocket).deviceConnected(ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB"));
		BluetoothSocket j = net(c).socket;
		pump(shadowOf(j).getOutputStreamSink(), shadowOf(s).getInputStreamFeeder());
		pump(shadowOf(s).getOutputStreamSink(), shadowOf(j).getInputStreamFeeder());
		until(() -> connected(h, c), h, c);
		assertEquals(6, h.vPanel.state);
		assertEquals(5, c.vPanel.state);

		// playDeal is true only for the deal that ends the game, so this empty loop plays every
		// deal and closes its dialogs.
		while (!playDeal(h, c)) {
		}
		// the joiner waits for the next game's cut when the host's app is closed
		assertEquals(5, c.vPanel.state);
		hc.pause().stop().destroy();
		until(() -> c.vPanel.errorNetFlg, c);
		assertTrue(ShadowToast.showedToast(string(R.string.net_msg_lost)));
		assertFalse(c.vPanel.checkNetConnection());
	}
}
