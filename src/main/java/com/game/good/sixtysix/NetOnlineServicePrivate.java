package com.game.good.sixtysix;

/**
 * The online account for private rooms. GameSave keeps it in its system file.
 */
public class NetOnlineServicePrivate {
	// Whether the ID and password are kept between runs.
	boolean saveId;
	String userID = "";
	String userPassword = "";
}
