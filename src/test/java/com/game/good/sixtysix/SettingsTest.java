/*
 * These tests cover the Preferences screen and what GameSettings and the running game make of it.
 * open clicks the game's settings menu item and builds the screen from the intent that item
 * started. set sends a value through the entry's change listener, as the entry's dialog would, and
 * stores it only if the listener accepts it. close hands the screen's result code and data back to
 * the game and runs the main looper so the game applies them. The checks read summaries and
 * enabled states, reload GameSettings from the stored preferences, or compare pixels of a drawn
 * frame with resource images.
 */
package com.game.good.sixtysix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The settings screen started as the game starts it: its checks, summaries, enabled states and
 * reset, and each setting read back by GameSettings and seen in the game.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
	// the game's menu opens the settings screen for a result
	static Preferences open(GeneralActivity game) {
		shadowOf(game).clickMenuItem(GeneralActivity.MENU_SETTINGS);
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		// The screen is built from the game's own intent, so it starts just as the game starts it.
		return Robolectric.buildActivity(Preferences.class, intent).setup().get();
	}

	// Back: the screen's result goes to the game
	static void close(GeneralActivity game, Preferences prefs) {
		ShadowActivity s = shadowOf(prefs);
		// The intent passed here only carries the result back; the result code and data are the
		// screen's own.
		shadowOf(game).receiveResult(new Intent(game, Preferences.class), s.getResultCode(), s.getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	// a change as the item's dialog makes it: stored only when the change listener accepts it
	static boolean set(Preferences prefs, String key, Object value) {
		Preference p = prefs.getPreference(key);
		Preference.OnPreferenceChangeListener listener = p.getOnPreferenceChangeListener();
		// A refusing listener leaves the stored value as it was, and set returns false.
		if (listener != null && !listener.onPreferenceChange(p, value)) {
			return false;
		}
		// The value's type must fit the kind of entry: a String for list and text entries, a
		// Boolean otherwise. Any other kind of entry is cast to CheckBoxPreference.
		if (p instanceof ListPreference) {
			((ListPreference) p).setValue((String) value);
		} else if (p instanceof EditTextPreference) {
			((EditTextPreference) p).setText((String) value);
		} else {
			((CheckBoxPreference) p).setChecked((Boolean) value);
		}
		return true;
	}

	static String summary(Preferences prefs, String key) {
		return String.valueOf(prefs.getPreference(key).getSummary());
	}

	static boolean enabled(Preferences prefs, String key) {
		return prefs.getPreference(key).isEnabled();
	}

	static GameSettings load(android.content.Context context) {
		GameSettings settings = new GameSettings(context);
		settings.load();
		return settings;
	}

	// the pixel at a fraction f across and down a drawn image, and the same in a resource image
	static int pixel(Bitmap picture, DrawBitmap bmp, float f) {
		// startX plus x, and startY plus y, place the image on the picture; the fraction f of its
		// size picks the point, so 0.5 is the centre.
		return picture.getPixel(bmp.startX + bmp.x + (int) (bmp.getWidth() * f), bmp.startY + bmp.y
				+ (int) (bmp.getHeight() * f));
	}

	static int pixel(int id, float f) {
		Bitmap b = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id);
		// The resource image is sampled at the same fractions, with no offset.
		return b.getPixel((int) (b.getWidth() * f), (int) (b.getHeight() * f));
	}

	@Test
	public void screenChecksShowsAndResets() throws Exception {
		// Built without an intent, as if opened on its own; its first open writes the defaults
		// checked next.
		Preferences prefs = Robolectric.buildActivity(Preferences.class).setup().get();
		// the first open stores every default
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(prefs).getString("card_back", null));
		assertEquals("7 points", summary(prefs, "target_game_points"));

		// presets fill and lock the dependent fields, custom choices unlock them
		assertTrue(set(prefs, "animation", "10"));
		// Preset 10 writes 150% into animation_rate. This is the 150 that
		// settingsTakeEffectInTheGame reads back through getAnimationRate.
		assertEquals("150%", summary(prefs, "animation_rate"));
		assertFalse(enabled(prefs, "animation_rate"));
		assertEquals("Very slow", summary(prefs, "pre_animation"));
		set(prefs, "animation", "70");
		assertTrue(enabled(prefs, "animation_rate"));
		set(prefs, "background", "9");
		assertEquals("255", summary(prefs, "bg_color_red"));
		assertFalse(enabled(prefs, "bg_color_red"));
		set(prefs, "background", "34");
		assertTrue(enabled(prefs, "bg_color_blue"));
		set(prefs, "button_position", "3");
		assertFalse(enabled(prefs, "button_size"));
		assertEquals("No buttons", summary(prefs, "pre_button"));
		set(prefs, "button_position", "1");
		assertTrue(enabled(prefs, "button_image"));
		assertEquals("Top / Small", summary(prefs, "pre_button"));
		set(prefs, "sound", false);
		assertFalse(enabled(prefs, "sound_volume"));
		assertEquals("Sound off", summary(prefs, "pre_sound"));
		set(prefs, "zoom", "4");
		assertTrue(enabled(prefs, "zoom_stretch"));

		// refused values leave the old one
		assertFalse(set(prefs, "player_name", "  "));
		assertFalse(set(prefs, "frame_rate", "0"));
		assertFalse(set(prefs, "bg_color_red", "256"));
		assertFalse(set(prefs, "zoom_width", "151"));
		assertFalse(set(prefs, "animation_rate", "05"));
		assertFalse(set(prefs, "animation_cut", ""));
		assertTrue(set(prefs, "zoom_width", "120"));
		assertEquals("120%", summary(prefs, "zoom_width"));
		// The reloaded settings keep the defaults for every refused key (for example a frame rate
		// of 30 and a cut of 1000) and 120 for the width.
		GameSettings settings = load(prefs);
		assertEquals("Player", settings.getPlayerName());
		assertEquals(30, settings.getFrameRate());
		assertEquals(255, settings.getBackgroundColorRed());
		assertEquals(1000, settings.getAnimationCut());
		assertEquals(120, settings.getZoomWidth());

		// reset asks first: No keeps the settings, Yes brings back every default
		Preferences.MyPreferenceFragment fragment = (Preferences.MyPreferenceFragment) prefs.getFragmentManager()
				.findFragmentById(android.R.id.content);
		// The entry is clicked through the fragment's screen, which opens the confirmation dialog
		// read next.
		prefs.getPreference("reset").performClick(fragment.getPreferenceScreen());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// Answering No leaves the width at 120.
		assertEquals(120, load(prefs).getZoomWidth());
		prefs.getPreference("reset").performClick(fragment.getPreferenceScreen());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(enabled(prefs, "sound_volume"));
		assertFalse(enabled(prefs, "zoom_width"));
		settings = load(prefs);
		// Clearing the store and loading again gives the plain defaults to compare against.
		PreferenceManager.getDefaultSharedPreferences(prefs).edit().clear().commit();
		GameSettings defaults = load(prefs);
		// Every instance field except context is compared, so a new field in GameSettings is
		// checked without changing this loop.
		for (Field f : GameSettings.class.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !f.getName().equals("context")) {
				f.setAccessible(true);
				assertEquals(f.getName(), f.get(defaults), f.get(settings));
			}
		}
	}

	@Test
	public void settingsTakeEffectInTheGame() {
		GeneralActivity game = StartGame.launch();
		Main main = game.main;
		Preferences prefs = open(game);
		set(prefs, "card_back", "11");
		set(prefs, "background", "34");
		set(prefs, "bg_color_red", "10");
		set(prefs, "bg_color_green", "20");
		set(prefs, "bg_color_blue", "30");
		set(prefs, "button_position", "1");
		set(prefs, "button_size", "2");
		set(prefs, "button_image", "2");
		set(prefs, "animation", "10");
		set(prefs, "animation_cut", "300");
		set(prefs, "player_name", "Alice");
		// Ten digits is beyond the int range; the listener refuses it and 50 is set next.
		assertFalse(set(prefs, "sound_volume", "9999999999"));
		set(prefs, "sound_volume", "50");
		set(prefs, "screen_orientation", "3");
		set(prefs, "full_screen", true);
		close(game, prefs);

		GameSettings settings = main.settings;
		assertEquals(11, settings.getCardBack());
		assertEquals(34, settings.getBackgroundColor());
		assertEquals(150, settings.getAnimationRate());
		assertEquals("Alice", settings.getPlayerName());
		// a picture: the pile shows back 11, the table the custom colour, the bar on top plate 2
		Bitmap picture = StartGame.draw(main);
		assertEquals(pixel(R.drawable.card_back_11, 0.5f), pixel(picture, main.vPanel.bmpCardBack, 0.5f));
		int bar = main.buttonBar.height;
		// Two pixels below the bar lie on the table, which shows the custom colour.
		assertEquals(Color.rgb(10, 20, 30), picture.getPixel(StartGame.WIDTH / 2, bar + 2));
		// This point, an eighth across and a fifth of the bar down, lies on the bar's plate.
		assertEquals(Color.rgb(0xB5, 0x65, 0x1D), picture.getPixel(StartGame.WIDTH / 8, bar / 5));
		// a size: the large bar's height, and the layout moved down by it
		assertEquals((int) (180 * main.getRate() * main.getRatioY()), bar);
		assertEquals(bar, main.getDiffY());
		// a speed: the cut's cards move at 150 %, and its wait is the cut setting
		StartGame.tap(main, main.vPanel.bmpAreaBtn1);
		// The cut's move and its wait together at the 150% rate.
		assertEquals(105 + 450, main.vPanel.anmManager.duration);
		// Runs one frame at a time, for at most 100, until the manager's type is 4; that phase
		// lasts for the 300 set in animation_cut.
		for (int i = 0; i < 100 && main.vPanel.anmManager.getType() != 4; i++) {
			StartGame.run(main, 1);
		}
		assertEquals(300, main.vPanel.anmManager.duration);
		// the window and the sound
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		main.soundManager.play(SoundManager.SOUND_PUT);
		// The volume is applied when a sound is played.
		assertEquals(50, main.soundManager.toneVolume);

		// a tap on the bar's last button runs its command: Settings opens the screen again
		main.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, StartGame.WIDTH - 5, bar / 2, 0));
		prefs = Robolectric.buildActivity(Preferences.class,
				shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
		// zoom 1 stretches the layout over the display's size (screen size 2), without a bar
		set(prefs, "zoom", "1");
		set(prefs, "screen_size", "2");
		set(prefs, "button_position", "3");
		close(game, prefs);
		// Zoom 1 with screen size 2 stretches the canvas over the display, so both ratios are the
		// display's size over the base size and no bar shifts the layout.
		int w = game.getResources().getDisplayMetrics().widthPixels;
		int h = game.getResources().getDisplayMetrics().heightPixels;
		assertEquals(w, main.getCanvasWidth());
		assertEquals((float) w / main.getBaseWidth(), main.getRatioX(), 1e-4);
		assertEquals((float) h / main.getBaseHeight(), main.getRatioY(), 1e-4);
		assertEquals(0, main.getDiffY());
	}

	@Test
	public void restartSettingsRecreateTheGame() {
		ActivityController<GeneralActivity> controller = Robolectric.buildActivity(GeneralActivity.class).setup();
		GeneralActivity game = controller.get();
		// The controller is kept so that the game can be read again after a restart.
		game.main.initSize(StartGame.WIDTH, StartGame.HEIGHT);
		// the score image alone is swapped in place
		Preferences prefs = open(game);
		set(prefs, "score_image", "3");
		close(game, prefs);
		// Sampled at 0.15 in both images, and the same activity is still in use.
		assertEquals(pixel(R.drawable.score_3, 0.15f), pixel(StartGame.draw(game.main), game.main.vPanel.bmpScore, 0.15f));

		// the title bar and the theme restart the game
		assertNotNull(game.getActionBar());
		prefs = open(game);
		set(prefs, "title_bar", false);
		set(prefs, "theme", "5");
		assertEquals("Holo", summary(prefs, "pre_display"));
		close(game, prefs);
		// The title bar and theme recreate the activity, so the game must be taken from the
		// controller again.
		game = controller.get();
		assertTrue(game.getActionBar() == null);
		assertEquals(android.R.style.Theme_Holo, game.getThemeResId());

		// a language closes the screen with the restart flag, and the game comes back in it
		prefs = open(game);
		set(prefs, "language", "3");
		// Choosing a language finishes the screen at once, before close is called.
		assertTrue(prefs.isFinishing());
		close(game, prefs);
		// The recreated activity reads its strings in the chosen language.
		assertEquals("新しいゲーム", controller.get().getString(R.string.menu_newgame));
	}
}
