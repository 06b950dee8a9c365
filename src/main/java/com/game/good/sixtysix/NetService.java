/*
 * Declares what a network connection offers the game: its role as server or client via the TYPE_
 * constants, string messages written and read with possible IOException, checks and release of the
 * connection, resume handling with the RESUME_ constants, and game-flow steps such as pause, next
 * and end.
 */
package com.game.good.sixtysix;

import java.io.IOException;

public interface NetService {
	public static final int TYPE_SERVER = 0;
	public static final int TYPE_CLIENT = 1;
	
	public static final int RESUME_NO = 0;
	public static final int RESUME_YES = 1;
	
	public int getConnectionType();
	public void init();
	public void write(String message) throws IOException;
	public String read() throws IOException;
	public String read(boolean ignoreAlive) throws IOException;
	public void showLostConnectionMessage();
	public boolean isConnected();
	public void releaseConnection();
	public boolean checkResume();
	public void prepare();
	public void showConnected();
	public void resume();
	public void end();
	public void stop();
	public void changeState(int requestFlg);
	public void next();
	public void pause();
	public void clean();
	public void closeDialog();
}
