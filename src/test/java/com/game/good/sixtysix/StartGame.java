/*
 * Drives the game without a device: launch builds the activity, sizes its view and runs twenty
 * loop ticks, and the test then renders one frame off-screen. Every helper acts on the activity's
 * Main: run and runUntilIdle step its view by hand, tap feeds touches through Main's own handler,
 * and draw renders while holding Main's lock.
 */
package com.game.good.sixtysix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the game's activity in Robolectric, lets its game loop run, and writes
 * what the game view draws to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {
	static final int WIDTH = 600;
	static final int HEIGHT = 812;

	// 起動してゲームループを回す
	static GeneralActivity launch() {
		GeneralActivity activity = Robolectric.buildActivity(GeneralActivity.class).setup().get();
		// The view gets the same size as the bitmap that draw renders into, before the first tick
		// runs.
		activity.main.initSize(WIDTH, HEIGHT);
		run(activity.main, 20);
		return activity;
	}

	// ticks of the game loop, 50 ms apart
	static void run(Main main, int ticks) {
		for (int i = 0; i < ticks; i++) {
			// With 50 ms between ticks, the twenty ticks in launch span about one second.
			SystemClock.sleep(50);
			main.vPanel.tick();
		}
	}

	// runs the loop until the view waits for a move, at most the given ticks
	static void runUntilIdle(Main main, int ticks) {
		// The state is checked before every tick, so no tick runs if it is already not 4.
		for (int i = 0; i < ticks && main.vPanel.state == 4; i++) {
			run(main, 1);
		}
	}

	// a tap at the centre of a drawn bitmap, through the view's own touch handling
	static void tap(Main main, DrawBitmap bmp) {
		// For example, startX 100, x 20 and width 80 put the tap at 160.
		float x = bmp.startX + bmp.x + bmp.getWidth() / 2f;
		float y = bmp.startY + bmp.y + bmp.getHeight() / 2f;
		main.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		main.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	static Bitmap draw(Main main) {
		Bitmap bmp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		// The lock keeps drawAll from overlapping any other code that locks the same Main.
		synchronized (main) {
			main.vPanel.drawAll(new Canvas(bmp));
		}
		return bmp;
	}

	@Test
	public void writesTheTable() throws Exception {
		GeneralActivity activity = launch();
		Main main = activity.main;
		assertEquals(0, main.engine.getState());
		Bitmap bmp = draw(main);
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// folder does not exist.
		File file = new File("target/start.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The game's table: " + file);
		assertTrue(file.length() > 0);
	}
}
