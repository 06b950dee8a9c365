package com.game.good.sixtysix;

/**
 * Online room notification. roomCount is the number of rooms waiting for an opponent, as last
 * reported by the online server.
 */
public class NetOnlineNotify {
	static int roomCount;

	public static int getRoomCount() {
		return roomCount;
	}
}
