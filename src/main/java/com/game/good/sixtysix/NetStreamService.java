/*
 * Provides the shared machinery for byte-stream links. prepare() saves the view state and shows
 * the role dialog; the chosen role runs startConnection(), which opens the link on a worker thread
 * and posts the result to the UI thread. There, under the main lock, it becomes the current link,
 * its reader and writer threads start, and the view's handshake begins. The attempt counter ties
 * each worker to the attempt it belongs to: releasing the connection bumps it, so a late result is
 * closed instead of used. cancel() and stop() release the connection and restore the view.
 */
package com.game.good.sixtysix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The message handling of the services whose link is a pair of byte streams (TCP/IP, Bluetooth's
 * RFCOMM socket). A message goes as the length of its UTF-8 bytes and the bytes, so one write is
 * one read whatever it holds. A reader thread queues what arrives and read() takes it without
 * waiting; a writer thread sends what write() queues, so no socket call runs on the UI thread.
 * The subclass opens the link as host (accept) or joiner (join, then connect).
 */
public abstract class NetStreamService implements NetService {
	Main main;
	// title of the host/join dialog, and of the dialog that asks for the host to join
	int titleId;
	/**
	 * The online service replaces this prompt with the host-ID one.
	 */
	int joinTitleId = R.string.net_address;
	/**
	 * Either TYPE_SERVER or TYPE_CLIENT; checkResume() only offers a resume to the server side.
	 */
	int connectionType;
	int resume = RESUME_NO;
	/**
	 * Other threads read this field, so each reader copies it to a local first; a release that
	 * clears it in between cannot then cause a null dereference.
	 */
	volatile Link link;
	// counts the attempts to connect; a worker whose attempt was cancelled drops what it opened
	volatile int attempt;
	AlertDialog dialog;
	// view state before the connection dialogs, back when they are cancelled
	int waitState;
	// the Cancel button of the connection dialogs
	final DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface d, int which) {
			cancel();
		}
	};

	public NetStreamService(Main main, int titleId) {
		this.main = main;
		this.titleId = titleId;
	}

	// blocks until a joiner has connected (worker thread)
	abstract Link accept() throws IOException;

	// blocks until connected to the host at address (worker thread)
	abstract Link connect(String address) throws IOException;

	// ends a pending accept or connect
	abstract void closeListener();

	public int getConnectionType() {
		return connectionType;
	}

	public void init() {
	}

	// host or join: the view waits in state 9 until the handshake starts
	public void prepare() {
		waitState = main.vPanel.state;
		// cancel() restores the saved state when the dialogs are abandoned or the connection
		// fails.
		main.vPanel.state = 9;
		askRole();
	}

	// host or join
	void askRole() {
		showDialog(new AlertDialog.Builder(main.context)
				.setTitle(titleId)
				.setCancelable(false)
				.setPositiveButton(R.string.net_host, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						// a net game of this host cut off and restored from its save is resumed
						boolean saved = main.vPanel.netSaveFlg && main.engine.getPlaying();
						resume = saved ? RESUME_YES : RESUME_NO;
						startConnection(TYPE_SERVER, null);
					}
				})
				.setNeutralButton(R.string.net_join, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						join();
					}
				})
				.setNegativeButton(R.string.str_cancel, cancelClick));
	}

	// asks for the host to join (its address, an online host's ID), then connects to it
	void join() {
		final EditText text = new EditText(main.context);
		showDialog(new AlertDialog.Builder(main.context)
				.setTitle(joinTitleId)
				.setView(text)
				.setCancelable(false)
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						startConnection(TYPE_CLIENT, text.getText().toString());
					}
				})
				.setNegativeButton(R.string.str_cancel, cancelClick));
	}

	void showDialog(AlertDialog.Builder builder) {
		dialog = builder.show();
	}

	// opens the link on a worker thread; when it is up, the handshake starts (doNet)
	void startConnection(final int type, final String address) {
		// connectionType is set before the worker starts, so getConnectionType() reflects the
		// choice while the attempt is pending.
		connectionType = type;
		// Say this is attempt 3. If the user cancels, releaseConnection() raises attempt to 4, and
		// when the worker later posts with n = 3, the link it opened is closed instead of used.
		final int n = ++attempt;
		showDialog(new AlertDialog.Builder(main.context)
				.setTitle(titleId)
				.setMessage(R.string.net_msg_wait)
				.setCancelable(false)
				.setNegativeButton(R.string.str_cancel, cancelClick));
		new Thread(new Runnable() {
			public void run() {
				Link l = null;
				try {
					// An IOException leaves l null, which the UI thread reports as a failed
					// connection.
					l = (type == TYPE_SERVER) ? accept() : connect(address);
				} catch (IOException e) {
				}
				final Link opened = l;
				main.context.handler.post(new Runnable() {
					public void run() {
						if (n != attempt) {
							if (opened != null) {
								opened.close();
							}
							return;
						}
						if (opened == null) {
							main.vPanel.showToast(R.string.net_msg_failed);
							cancel();
							return;
						}
						// This takes the same lock that control() and the drawing take, so the
						// view never sees a link whose threads have not started.
						synchronized (main) {
							closeDialog();
							link = opened;
							opened.start();
							main.vPanel.doNet();
						}
					}
				});
			}
		}).start();
	}

	void cancel() {
		// Releasing first also invalidates any pending worker, and then the view goes back to the
		// state prepare() saved.
		stop();
		synchronized (main) {
			main.vPanel.state = waitState;
			main.vPanel.drawView();
		}
	}

	public void write(String message) throws IOException {
		if (!send(message)) {
			throw new IOException();
		}
	}

	// queues a message on the link; false without a connection
	boolean send(String message) {
		Link l = link;
		if (l == null || l.lost) {
			return false;
		}
		// The queue is unbounded, so add() never blocks the caller; the writer thread does the
		// socket write.
		l.sending.add(message);
		return true;
	}

	// the next message, null while none has arrived; after those that came, a lost link throws
	public String read() throws IOException {
		Link l = link;
		if (l == null) {
			throw new IOException();
		}
		// lost is read before the poll, so when it was already true every message the reader
		// received is in the queue, and null then really means nothing is left.
		boolean lost = l.lost;
		String s = l.received.poll();
		if (s == null && lost) {
			throw new IOException();
		}
		return s;
	}

	// a stream link has no keep-alive to ignore
	public String read(boolean ignoreAlive) throws IOException {
		return read();
	}

	public void showLostConnectionMessage() {
		releaseConnection();
		main.vPanel.showToast(R.string.net_msg_lost);
	}

	public boolean isConnected() {
		Link l = link;
		return l != null && !l.lost;
	}

	public void releaseConnection() {
		// Bumping attempt discards a worker's pending result, and closeListener() unblocks that
		// worker's accept or connect.
		attempt++;
		closeListener();
		Link l = link;
		// The field is cleared before closing, so send() and isConnected() see no link rather than
		// one being closed.
		link = null;
		if (l != null) {
			l.close();
		}
	}

	public boolean checkResume() {
		return connectionType == TYPE_SERVER && resume == RESUME_YES;
	}

	public void showConnected() {
		main.vPanel.showToast(R.string.net_msg_connected);
	}

	public void resume() {
	}

	public void end() {
	}

	public void stop() {
		releaseConnection();
		closeDialog();
	}

	public void changeState(int requestFlg) {
	}

	public void next() {
	}

	public void pause() {
	}

	public void clean() {
		stop();
	}

	public void closeDialog() {
		// The field is cleared first, so a second call does nothing; the dismiss itself is posted
		// to the activity's handler.
		final AlertDialog d = dialog;
		dialog = null;
		if (d != null) {
			main.context.handler.post(new Runnable() {
				public void run() {
					d.dismiss();
				}
			});
		}
	}

	/**
	 * One connection: its streams, the messages received and those to send.
	 */
	static class Link {
		// tells the writer to end
		static final String END = new String("end");

		final DataInputStream in;
		final DataOutputStream out;
		final Closeable socket;
		/**
		 * The reader thread fills received and read() drains it; send() fills sending and the
		 * writer thread drains it.
		 */
		final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<String>();
		final LinkedBlockingQueue<String> sending = new LinkedBlockingQueue<String>();
		/**
		 * lost is never cleared, so a Link is used for one connection only.
		 */
		volatile boolean lost;

		Link(InputStream in, OutputStream out, Closeable socket) {
			this.in = new DataInputStream(in);
			this.out = new DataOutputStream(out);
			this.socket = socket;
		}

		void start() {
			new Thread(new Runnable() {
				public void run() {
					try {
						while (true) {
							// The loop ends only when readMessage throws, for example when close()
							// or the peer closes the socket.
							receive(readMessage(in));
						}
					} catch (IOException e) {
						close();
					}
				}
			}).start();
			new Thread(new Runnable() {
				public void run() {
					try {
						String s;
						while ((s = sending.take()) != END) {
							writeMessage(out, s);
						}
					} catch (IOException e) {
						close();
					} catch (InterruptedException e) {
						close();
					}
				}
			}).start();
		}

		// a message has arrived (reader thread)
		void receive(String s) {
			received.add(s);
		}

		void close() {
			// Setting lost first stops send() from queueing, END lets the writer finish what was
			// queued before it, and closing the socket breaks the reader's blocking read.
			lost = true;
			sending.add(END);
			closeSockets(socket);
		}
	}

	// closes the sockets that are open
	static void closeSockets(Closeable... sockets) {
		try {
			for (Closeable s : sockets) {
				if (s != null) {
					s.close();
				}
			}
		} catch (IOException e) {
		}
	}

	static String readMessage(DataInputStream in) throws IOException {
		// The length is a four-byte big-endian int, and readFully blocks until that many bytes
		// arrive or the stream ends.
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	static void writeMessage(DataOutputStream out, String s) throws IOException {
		// The length counts bytes, not characters: "é" goes as the length 2 followed by its two
		// UTF-8 bytes.
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.writeInt(b.length);
		out.write(b);
		out.flush();
	}
}
