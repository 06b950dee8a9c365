package com.game.good.sixtysix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScratchGpvTest {
	void tap(PanelView v, DrawBitmap b) {
		v.clickEvent(b.startX + b.x + 3, b.startY + b.y + 3);
	}

	void step(Main main) {
		main.vPanel.tick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
	}

	void save(Main main, String name) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		synchronized (main) { main.vPanel.drawAll(c); }
		try (FileOutputStream os = new FileOutputStream("/tmp/gpv_" + name + ".png")) {
			Bitmap.createScaledBitmap(bmp, 432, 768, true).compress(Bitmap.CompressFormat.PNG, 100, os);
		}
	}

	@Test
	public void playGame() throws Exception {
		GeneralActivity act = Robolectric.buildActivity(GeneralActivity.class).setup().get();
		Main main = act.main;
		PanelView v = main.vPanel;
		main.initSize(1080, 1920);
		main.settings.control = 1;
		main.settings.autoDraw = true;
		main.settings.autoFaceDown = true;
		main.settings.autoMeld = true;
		save(main, "start");
		tap(v, v.bmpAreaBtn1);
		assertEquals(4, v.state);
		int shots = 0;
		int deals = 0;
		boolean midShot = false;
		for (int n = 0; n < 200000; n++) {
			if (n % 11 == 3 && v.state == 4 && shots < 12 && v.anmManager.getType() != 4 && v.anmManager.getType() != 0) {
				save(main, "anim" + shots + "_c" + v.anmManager.getCategory() + "_t" + v.anmManager.getType());
				shots++;
			}
			int es = main.engine.getState();
			if (v.state == 6 && !midShot && es == 4 && main.engine.getCardLayout().pile.size() < 8) {
				save(main, "midgame");
				midShot = true;
			}
			if (v.state == 6) {
				if (es == 4 || es == 16) {
					Card[] hand = main.engine.getHand();
					for (int i = hand.length - 1; i >= 0 && v.state == 6; i--) {
						if (hand[i] != null) tap(v, v.bmpAreaHandS[i]);
					}
				} else if (es == 6 || es == 18) {
					v.clickEvent(5, 5);
				} else if (es == 8 || es == 10) {
					tap(v, main.engine.getCardLayout().pile.size() > 0 ? v.bmpAreaPile : v.bmpAreaTrump);
				}
			}
			if (es == 19) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
				AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
				if (d != null && d.isShowing()) {
					deals++;
					if (deals == 1) save(main, "dealend");
					synchronized (main) { d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); }
					shadowOf(Looper.getMainLooper()).idle();
					System.out.println("deal " + deals + " totals " + main.engine.getTotalS() + ":" + main.engine.getTotalN() + " engine " + main.engine.getState() + " view " + v.state);
					if (main.engine.getState() == 0) break;
				}
			}
			step(main);
		}
		System.out.println("deals " + deals + " final " + main.engine.getState() + " " + v.state);
		assertTrue(deals >= 1);
	}
}
