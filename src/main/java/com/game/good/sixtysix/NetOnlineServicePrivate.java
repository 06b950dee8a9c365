/*
 * Connects to the online server. The log-in dialog stores the account, then either asks for a
 * public pairing or falls through to the host/join dialog of NetStreamService. enter() signs in on
 * a worker thread and returns a Link whose receive() splits traffic: game messages prefixed "line"
 * go to the read queue, and everything else goes to control() on the UI thread. write() adds that
 * prefix, so both players' game code sees bare messages. resume() and pause() start and stop the
 * room-count poller around the activity's life.
 */
package com.game.good.sixtysix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Opponents 4 and 5, online: the game's own client of the online game server, and the account it
 * signs in with (GameSave keeps it in its system file when saveId is set). After the log-in, a
 * private room is hosted under the host's ID and joined by giving that ID; public players are
 * paired by the server, which makes the first one the host. The server then passes the game's
 * messages on ("line"), answers rematch requests and tells when the other player has left. While
 * the service is in use, NetOnlineNotify asks the server how many rooms are waiting.
 *
 * The server is GameSettings.ONLINE_START_HOST/ONLINE_START_PORT unless the system properties
 * sixtysix.online.host and sixtysix.online.port name another (the stand-in server in the tests).
 */
public class NetOnlineServicePrivate extends NetStreamService {
	// Whether the ID and password are kept between runs.
	boolean saveId;
	String userID = "";
	String userPassword = "";
	volatile Socket socket;

	public NetOnlineServicePrivate(Main main) {
		super(main, R.string.online_title_private);
		joinTitleId = R.string.online_host_id;
	}

	/**
	 * Integer.getInteger also falls back to ONLINE_START_PORT when the property holds no number.
	 */
	static Socket openServer() throws IOException {
		return new Socket(System.getProperty("sixtysix.online.host", GameSettings.ONLINE_START_HOST),
				Integer.getInteger("sixtysix.online.port", GameSettings.ONLINE_START_PORT));
	}

	boolean isPublic() {
		return main.settings.getOpponent() == GameSettings.OPPONENT_ONLINE_PUBLIC;
	}

	@Override
	public void init() {
		// The title follows the opponent setting at each init, and resume() starts the room-count
		// polling at once.
		titleId = isPublic() ? R.string.online_title_public : R.string.online_title_private;
		resume();
	}

	// the log-in; then a private room is hosted or joined, a public one asked for
	@Override
	void askRole() {
		Context c = main.context;
		final EditText id = new EditText(c);
		id.setHint(R.string.online_id);
		id.setText(userID);
		final EditText password = new EditText(c);
		password.setHint(R.string.online_password);
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		password.setText(userPassword);
		final CheckBox save = new CheckBox(c);
		save.setText(R.string.online_save_id);
		save.setChecked(saveId);
		LinearLayout layout = new LinearLayout(c);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(id);
		layout.addView(password);
		layout.addView(save);
		showDialog(new AlertDialog.Builder(c)
				.setTitle(titleId)
				.setView(layout)
				.setCancelable(false)
				.setPositiveButton(R.string.online_login, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						userID = id.getText().toString();
						userPassword = password.getText().toString();
						saveId = save.isChecked();
						// The account is stored before any connection is tried, so it is kept even
						// when the log-in later fails.
						main.save.saveSystemData();
						if (isPublic()) {
							// a stranger is not offered a saved game
							resume = RESUME_NO;
							// TYPE_CLIENT is provisional: enter() replaces connectionType with the
							// role the server assigns.
							startConnection(TYPE_CLIENT, null);
						} else {
							// A private game continues with the base host/join dialog, whose join
							// prompt uses joinTitleId to ask for the host's ID.
							NetOnlineServicePrivate.super.askRole();
						}
					}
				})
				.setNegativeButton(R.string.str_cancel, cancelClick));
	}

	@Override
	Link accept() throws IOException {
		return enter("private");
	}

	// address: the ID of the private room's host; null for a public room
	@Override
	Link connect(String address) throws IOException {
		// Joining host ID x1 sends "room\tprivate\tx1", while hosting through accept() sends a
		// bare "private".
		return enter(address == null ? "public" : "private\t" + address);
	}

	// signs in and waits in the room until the server has paired this player (worker thread)
	Link enter(String room) throws IOException {
		Socket s = openServer();
		// The socket is published before anything blocks, so closeListener() on the UI thread can
		// close it and end a wait for pairing.
		socket = s;
		DataInputStream in = new DataInputStream(s.getInputStream());
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		writeMessage(out, "login\t" + userID + "\t" + userPassword);
		writeMessage(out, "room\t" + room);
		String role = readMessage(in);
		// Any other reply becomes an IOException carrying its text; startConnection() then shows
		// the failure toast and cancels.
		if (!role.equals("host") && !role.equals("join")) {
			throw new IOException(role);
		}
		// The server's answer, not the button pressed, decides host or joiner, because a public
		// pairing makes the first player host.
		connectionType = role.equals("host") ? TYPE_SERVER : TYPE_CLIENT;
		return new Link(in, out, s) {
			@Override
			void receive(final String m) {
				// For example, "line\tabc" queues "abc" for read(), since the prefix is five
				// characters.
				if (m.startsWith("line\t")) {
					super.receive(m.substring(5));
					return;
				}
				final Link l = this;
				// Other messages are server notices; "disconnect\t1\t2" reaches control() as
				// {"disconnect", "1", "2"} on the UI thread.
				main.context.handler.post(new Runnable() {
					public void run() {
						control(l, m.split("\t"));
					}
				});
			}
		};
	}

	// what the server tells of the room, on the UI thread
	void control(Link l, String[] m) {
		PanelView v = main.vPanel;
		synchronized (main) {
			// Notices from a link that has since been released or replaced are dropped.
			if (l != link) {
				return;
			}
			if (m[0].equals("state")) {
				v.doNetOnlineChangeState(Integer.parseInt(m[1]));
			} else if (m[0].equals("rematch")) {
				v.doNetOnlineChangeState(5);
				v.setOnlineRematch();
			} else if (m[0].equals("cancel")) {
				v.setOnlineRematchCancel();
			} else if (m[0].equals("disconnect")) {
				v.doNetOnlineDisconnect(Integer.parseInt(m[1]), Integer.parseInt(m[2]));
			}
		}
	}

	@Override
	public void write(String message) throws IOException {
		// Game messages get the prefix that receive() strips on the other side; next() and
		// changeState() use send() directly, so their notices go to the server without it.
		super.write("line\t" + message);
	}

	// asks for a rematch; with the server gone there is none
	@Override
	public void next() {
		// send() fails when there is no link or it is lost, so the view is told that no rematch
		// will come.
		if (!send("next")) {
			main.vPanel.setOnlineRematchCancel();
		}
	}

	@Override
	public void changeState(int requestFlg) {
		send("state\t" + requestFlg);
	}

	@Override
	public void end() {
		releaseConnection();
	}

	// the room count is asked for while the activity shows
	@Override
	public void resume() {
		PanelView v = main.vPanel;
		// Only one poller runs: a repeated resume keeps it, and pause() drops it, so the next
		// resume makes a fresh one.
		if (v.onlineNotify == null) {
			v.onlineNotify = new NetOnlineNotify(main);
			v.onlineNotify.start();
		}
	}

	@Override
	public void pause() {
		PanelView v = main.vPanel;
		if (v.onlineNotify != null) {
			v.onlineNotify.stop();
			v.onlineNotify = null;
		}
	}

	@Override
	public void clean() {
		// Polling is stopped before the base class releases the connection and closes the dialog.
		pause();
		super.clean();
	}

	@Override
	void closeListener() {
		// Closing the socket makes an enter() still waiting for pairing throw, so its worker ends.
		closeSockets(socket);
	}
}
