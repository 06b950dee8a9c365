/*
 * Picks the opponent for a level once in initLevel and then forwards every call to that one
 * object, so initLevel must run before any other method. The check methods return the AI's
 * decisions, while the memory methods feed it what was shown and played.
 */
package com.game.good.sixtysix;

import java.util.Random;

/**
 * Holds the computer opponent of the current level and hands every decision on to it. brain is
 * the concrete BrainLvN itself, which GameSaveBrain saves by class.
 */
public class BrainManager implements Brain {
	Main main;
	Brain brain;

	public BrainManager(Main main) {
		this.main = main;
	}

	// Levels 1..5 pick that brain; 6 (random) picks one of them. main.engine must exist.
	public void initLevel(int level) {
		if (level == GameSettings.AI_LEVEL_X) {
			// nextInt(5) + 1 gives 1..5, so the random setting always lands on one of the five
			// real levels.
			level = new Random().nextInt(5) + 1;
		}
		switch (level) {
		case GameSettings.AI_LEVEL_1:
			brain = new BrainLv1(main);
			break;
		case GameSettings.AI_LEVEL_2:
			brain = new BrainLv2(main);
			break;
		case GameSettings.AI_LEVEL_3:
			brain = new BrainLv3(main);
			break;
		case GameSettings.AI_LEVEL_4:
			brain = new BrainLv4(main);
			break;
		// Level 5, and any value not matched above, gets BrainLv5.
		default:
			brain = new BrainLv5(main);
			break;
		}
	}

	public boolean checkExchange() {
		return brain.checkExchange();
	}

	public boolean checkClose() {
		return brain.checkClose();
	}

	public boolean checkMarriage() {
		return brain.checkMarriage();
	}

	public Card checkTrickCard() {
		return brain.checkTrickCard();
	}

	public Card checkLastTrickCard() {
		return brain.checkLastTrickCard();
	}

	public void memoryUpcard(Card card) {
		brain.memoryUpcard(card);
	}

	// The AI's own card, the opponent's card, and whether follow rules were in force.
	public void memoryTrick(Card ownCard, Card opponentCard, boolean lastTrickFlg) {
		brain.memoryTrick(ownCard, opponentCard, lastTrickFlg);
	}

	public void initGame() {
		brain.initGame();
	}
}
