/*
 * Polls the online server for the number of rooms waiting for an opponent, on a timer the
 * activity's handler drives and a fresh thread per query. roomCount is static and volatile because
 * a worker writes it and the table reads it on the UI thread; start() asks at once, stop() ends
 * the timer.
 */
package com.game.good.sixtysix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Online room notification. While started, it asks the online server at once and then every
 * ONLINE_NOTIFY_INTERVAL seconds how many rooms wait for an opponent; roomCount keeps the last
 * answer, which the table shows while not connected.
 */
public class NetOnlineNotify {
	static volatile int roomCount;

	Main main;
	/**
	 * Each run asks once and then reschedules itself; stop() removes only the pending run, so a
	 * query already under way still finishes.
	 */
	Runnable poll = new Runnable() {
		public void run() {
			ask();
			main.context.handler.postDelayed(this, GameSettings.ONLINE_NOTIFY_INTERVAL * 1000L);
		}
	};

	NetOnlineNotify(Main main) {
		this.main = main;
	}

	public static int getRoomCount() {
		return roomCount;
	}

	void start() {
		poll.run();
	}

	void stop() {
		main.context.handler.removeCallbacks(poll);
	}

	// asks on a worker thread; when the server cannot be reached the last count stays
	void ask() {
		new Thread(new Runnable() {
			public void run() {
				try {
					Socket s = NetOnlineServicePrivate.openServer();
					try {
						NetStreamService.writeMessage(new DataOutputStream(s.getOutputStream()), "count");
						String m = NetStreamService.readMessage(new DataInputStream(s.getInputStream()));
						// The reply is split on tabs and its second field is parsed, so a reply
						// whose second field is "3" sets the count to 3; the view's
						// initDrawViewFlg is then raised.
						roomCount = Integer.parseInt(m.split("\t")[1]);
						main.vPanel.initDrawViewFlg = true;
					} finally {
						s.close();
					}
				} catch (IOException e) {
				}
			}
		}).start();
	}
}
