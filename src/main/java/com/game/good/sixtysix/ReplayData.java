/*
 * Keeps GameEngine snapshots in the order they were added, each paired with a log index, plus a
 * one-based cursor in which 0 means before the first entry. getGameEngine and getLogIndex return
 * the entry at index - 1, or null and -1 when no entry is selected. next moves the cursor up to
 * the list size and back moves it down but never below 1.
 */
package com.game.good.sixtysix;

import java.util.ArrayList;

public class ReplayData {
	Main main;
	ArrayList<GameEngine> engineList;
	ArrayList<Integer> logIndexList;
	int index;
	
	public ReplayData(Main main) {
		this.main = main;
		engineList = new ArrayList<GameEngine>();
		logIndexList = new ArrayList<Integer>();
		index = 0;
	}
	
	public void addData(GameEngine engine, int logIndex) {
		engineList.add(engine);
		logIndexList.add(logIndex);
	}
	
	public GameEngine getGameEngine() {
		if (index > 0 && engineList.size() > 0) {
			if (index <= engineList.size()) {
				return engineList.get(index - 1);
			}
		}
		return null;
	}
	
	public int getLogIndex() {
		if (index > 0 && logIndexList.size() > 0) {
			if (index <= logIndexList.size()) {
				return logIndexList.get(index - 1);
			}
		}
		return -1;
	}
	
	public boolean containLogIndex(int logIndex) {
		for (int i : logIndexList) {
			if (i == logIndex) {
				return true;
			}
		}
		return false;
	}
	
	public int getSize() {
		return engineList.size();
	}
	
	public int getIndex() {
		return index;
	}
	
	/**
	 * Once an entry is selected, back never returns to 0, so a getter cannot give null or -1 again
	 * through back alone.
	 */
	public void back() {
		if (index > 1) {
			index -= 1;
		}
	}
	
	public void next() {
		if (engineList.size() > index) {
			index += 1;
		}
	}
}
