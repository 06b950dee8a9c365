/*
 * Checks one cut: the game is launched at the test size, its first button is tapped and the loop
 * is run until idle. The engine must then be in state 4 with six cards in each hand, a face-up
 * trump and eleven cards in the pile.
 */
package com.game.good.sixtysix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
	@Test
	public void cutTapDealsToTheFirstTrick() {
		Main main = StartGame.launch().main;
		StartGame.tap(main, main.vPanel.bmpAreaBtn1);
		StartGame.runUntilIdle(main, 2000);
		CardLayout layout = main.engine.getCardLayout();
		assertEquals(4, main.engine.getState());
		assertEquals(6, main.engine.getHandCountS());
		assertEquals(6, main.engine.getHandCountN());
		assertNotNull(layout.trump);
		assertFalse(layout.trump.getReverse());
		assertEquals(11, layout.pile.size());
	}
}
