package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the online game server (GameSettings.ONLINE_START_HOST, which is not available): a
 * plain server on this machine (127.0.0.1) for the game's online client, NetOnlineServicePrivate
 * and NetOnlineNotify. Messages are the game's stream framing (length, then UTF-8), fields split by
 * tabs. It signs in any account; pairs two players in a room (public: any two; private: the room
 * is named by its host's ID) and tells each "host" or "join"; passes their lines on; counts the
 * rooms waiting for a player; echoes state changes; answers rematch requests ("next": the other
 * player sees state 5, both get "rematch" once both asked, "cancel" when the other has left). A
 * player who leaves is reported to the other: after a game as state 6, during a game as state 3 and
 * "disconnect".
 *
 * Run alone: java -cp target/classes server.OnlineServerStandIn [port], and start the game with the
 * system properties sixtysix.online.host=127.0.0.1 and sixtysix.online.port=port.
 */
public class OnlineServerStandIn {
	final ServerSocket server;
	final List<Player> players = new ArrayList<Player>();
	final List<Room> rooms = new ArrayList<Room>();

	public OnlineServerStandIn(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Player p = new Player(server.accept());
						new Thread(new Runnable() {
							public void run() {
								p.run();
							}
						}).start();
					}
				} catch (IOException e) {
				}
			}
		}).start();
	}

	public static void main(String[] args) throws IOException {
		new OnlineServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 14438);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	// stops listening and hangs up on every player
	public synchronized void close() throws IOException {
		server.close();
		for (Player p : players) {
			p.socket.close();
		}
	}

	static class Room {
		final String name;
		Player host;
		Player guest;
		// a player has asked for a rematch: the game is over
		boolean over;

		Room(String name, Player host) {
			this.name = name;
			this.host = host;
		}

		Player other(Player p) {
			return p == host ? guest : host;
		}
	}

	class Player {
		final Socket socket;
		final DataInputStream in;
		final DataOutputStream out;
		String id = "";
		Room room;
		boolean next;

		Player(Socket socket) throws IOException {
			this.socket = socket;
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			synchronized (OnlineServerStandIn.this) {
				players.add(this);
			}
		}

		void run() {
			try {
				while (true) {
					byte[] b = new byte[in.readInt()];
					in.readFully(b);
					String[] m = new String(b, StandardCharsets.UTF_8).split("\t", 2);
					synchronized (OnlineServerStandIn.this) {
						handle(m[0], m.length > 1 ? m[1] : "");
					}
				}
			} catch (IOException e) {
				synchronized (OnlineServerStandIn.this) {
					leave();
				}
			}
		}

		void send(String s) {
			try {
				byte[] b = s.getBytes(StandardCharsets.UTF_8);
				out.writeInt(b.length);
				out.write(b);
				out.flush();
			} catch (IOException e) {
			}
		}

		void handle(String command, String arg) throws IOException {
			Player other = (room == null) ? null : room.other(this);
			if (command.equals("login")) {
				id = arg.split("\t")[0];
			} else if (command.equals("count")) {
				int n = 0;
				for (Room r : rooms) {
					if (r.guest == null) {
						n++;
					}
				}
				send("count\t" + n);
			} else if (command.equals("room")) {
				enter(arg);
			} else if (command.equals("line") && other != null) {
				other.send("line\t" + arg);
			} else if (command.equals("state")) {
				send("state\t" + arg);
			} else if (command.equals("next")) {
				next = true;
				room.over = true;
				if (other == null) {
					send("cancel");
				} else if (other.next) {
					next = false;
					other.next = false;
					room.over = false;
					send("rematch");
					other.send("rematch");
				} else {
					other.send("state\t5");
				}
			}
		}

		// "public", "private" (host a room under this ID) or "private\t<host's ID>"
		void enter(String arg) throws IOException {
			boolean hosting = arg.equals("private");
			String name = hosting ? "private\t" + id : arg;
			for (Room r : rooms) {
				if (!hosting && r.name.equals(name) && r.guest == null) {
					r.guest = this;
					room = r;
					r.host.send("host");
					send("join");
					return;
				}
			}
			if (!hosting && !name.equals("public")) {
				send("none");
				socket.close();
				return;
			}
			room = new Room(name, this);
			rooms.add(room);
		}

		void leave() {
			players.remove(this);
			if (room == null) {
				return;
			}
			Player other = room.other(this);
			rooms.remove(room);
			if (room.host == this) {
				room.host = null;
			} else {
				room.guest = null;
			}
			if (other == null) {
				return;
			}
			if (room.over) {
				other.send("state\t6");
				if (other.next) {
					other.send("cancel");
				}
			} else {
				other.send("state\t3");
				other.send("disconnect\t1\t0");
			}
		}
	}
}
