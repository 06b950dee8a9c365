/*
 * Opens a direct TCP/IP link. The worker thread blocks in accept() or connect(), and
 * closeListener() closes whichever socket is open so that the blocked call ends.
 */
package com.game.good.sixtysix;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Opponent 3, TCP/IP: the host listens on the port setting, the joiner gives the host's address
 * and connects to it on the same port.
 */
public class NetTcpService extends NetStreamService {
	volatile ServerSocket serverSocket;
	volatile Socket socket;

	public NetTcpService(Main main) {
		super(main, R.string.tcp_title);
	}

	@Override
	Link accept() throws IOException {
		ServerSocket ss = new ServerSocket(main.settings.getPort());
		serverSocket = ss;
		try {
			// The server socket closes after the first joiner arrives, which frees the port and
			// accepts no other player.
			return open(ss.accept());
		} finally {
			ss.close();
		}
	}

	@Override
	Link connect(String address) throws IOException {
		Socket s = new Socket();
		socket = s;
		s.connect(new InetSocketAddress(address, main.settings.getPort()));
		return open(s);
	}

	Link open(Socket s) throws IOException {
		return new Link(s.getInputStream(), s.getOutputStream(), s);
	}

	@Override
	void closeListener() {
		// Either field may be null, and closeSockets skips the null one.
		closeSockets(serverSocket, socket);
	}
}
