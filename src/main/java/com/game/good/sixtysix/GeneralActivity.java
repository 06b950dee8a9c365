/*
 * Hosts the Main surface as its content view and forwards lifecycle events to it: pause stops game
 * steps and saves, resume restarts them, and destroy stops the loop before freeing sounds and
 * bitmaps. Menu items mirror the button bar's commands, and both routes end in doCommand, which
 * takes the lock on main before touching the panel. The settings screen returns flags that either
 * recreate the activity, start a replay, or apply the changed settings in place. During a replay
 * main.settings holds the log's settings, and the user's own settings wait in normalSettings until
 * exitReplay puts them back.
 */
package com.game.good.sixtysix;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import ads.AdStandIn;

/**
 * The game's activity: it shows the game view, the title bar texts and the menu, and hands the
 * settings screen's result on to the game.
 */
public class GeneralActivity extends Activity {
	public static final String INTENT_KEY_REPLAY = "replay";
	public static final String INTENT_KEY_REPLAY_FILENAME = "replay_filename";
	public static final String INTENT_KEY_RESTART = "restart";

	static final int REQUEST_PREFERENCES = 1;

	static final int MENU_NEWGAME = 1;
	static final int MENU_OPPONENTS = 2;
	static final int MENU_RULES = 3;
	static final int MENU_SETTINGS = 4;
	static final int MENU_REPLAY_PLAY = 5;
	static final int MENU_REPLAY_BACK = 6;
	static final int MENU_REPLAY_NEXT = 7;
	static final int MENU_REPLAY_EXIT = 8;

	// テーマ設定 1..8
	static final int[] THEMES = {android.R.style.Theme_DeviceDefault, android.R.style.Theme_DeviceDefault_Light,
			Build.VERSION.SDK_INT >= 29 ? android.R.style.Theme_DeviceDefault_DayNight : android.R.style.Theme_DeviceDefault,
			android.R.style.Theme, android.R.style.Theme_Holo, android.R.style.Theme_Holo_Light,
			android.R.style.Theme_Material, android.R.style.Theme_Material_Light};
	// 画面の向き設定 1..5
	static final int[] ORIENTATIONS = {ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
			ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
			ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE};

	Handler handler;
	Main main;
	AdStandIn ads = new AdStandIn();
	boolean replayMode;
	// 再生中に退避する通常の設定
	GameSettings normalSettings;
	String titleCenterText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GameSettings settings = new GameSettings(this);
		settings.load();
		// Theme settings are 1-based, so setting 1 picks THEMES[0]; setTheme has to run before
		// super.onCreate for the theme to apply to this window.
		setTheme(THEMES[settings.getTheme() - 1]);
		Preferences.setLanguage(this);
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, which is why the title bar is
		// dropped here and not in setWindow.
		if (!settings.getTitleBar()) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		// Main-looper handler, so the panel can post toasts from its loop thread.
		handler = new Handler(Looper.getMainLooper());
		main = new Main(this);
		setContentView(main);
		setWindow(settings);
	}

	// 全画面と画面の向き
	void setWindow(GameSettings settings) {
		if (settings.getFullScreen()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Orientation settings are also 1-based: setting 2 maps to ORIENTATIONS[1], portrait.
		setRequestedOrientation(ORIENTATIONS[settings.getScreenOrientation() - 1]);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause first so the loop stops running game steps, then saveGame finishes any animation
		// and writes the game under the lock on main.
		main.vPanel.pausePanelView();
		main.saveGame();
		if (main.net != null) {
			main.net.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		main.vPanel.resumePanelView();
		if (main.net != null) {
			main.net.resume();
		}
	}

	@Override
	protected void onDestroy() {
		// The loop thread is stopped and joined before sounds and bitmaps are freed, so no tick
		// draws with released bitmaps.
		main.vPanel.stopLoop();
		if (main.net != null) {
			main.net.clean();
		}
		main.soundManager.release();
		main.bmpManager.recycleAll();
		super.onDestroy();
	}

	public boolean isReplayMode() {
		return replayMode;
	}

	public void setShowBanner(boolean show) {
		ads.setBannerVisible(show);
	}

	public void loadInterstitial() {
		ads.loadInterstitial();
	}

	public void showInterstitial() {
		ads.showInterstitial();
	}

	public void showTitleBarCenterText(String text) {
		titleCenterText = text;
		// An empty text falls back to the app name as the title.
		setTitle(text.length() == 0 ? getString(R.string.app_name) : text);
	}

	public void showTitleBarRightText(String text) {
		ActionBar bar = getActionBar();
		// getActionBar gives null when the window has no action bar, for example with the title
		// bar turned off.
		if (bar != null) {
			bar.setSubtitle(text);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Every command from MENU_NEWGAME to MENU_REPLAY_EXIT is added once; onPrepareOptionsMenu
		// decides which ones are shown.
		for (int id = MENU_NEWGAME; id <= MENU_REPLAY_EXIT; id++) {
			menu.add(0, id, 0, main.buttonBar.getLabel(id));
		}
		return true;
	}

	// the commands the button bar shows, enabled and labelled as there
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		ButtonBar bar = main.buttonBar;
		// Same monitor as the loop thread and touch handling, so the bar's command list can't
		// change while it is read.
		synchronized (main) {
			for (int id = MENU_NEWGAME; id <= MENU_REPLAY_EXIT; id++) {
				// Hide everything first, so a command that left the bar also leaves the menu.
				menu.findItem(id).setVisible(false);
			}
			for (int id : bar.getCommands()) {
				menu.findItem(id).setVisible(true).setEnabled(bar.isEnabled(id)).setTitle(bar.getLabel(id));
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return doCommand(item.getItemId());
	}

	// メニューとボタンバーのコマンド
	boolean doCommand(int id) {
		PanelView v = main.vPanel;
		switch (id) {
		case MENU_NEWGAME:
			// With confirm on and a game in progress, ask first; the yes handler runs later on the
			// UI thread, so it takes the lock itself.
			if (main.settings.getConfirm() && main.engine.getState() != GameEngine.STATE_NONE) {
				new AlertDialog.Builder(this)
						.setMessage(R.string.msg_newgame)
						.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								synchronized (main) {
									main.vPanel.newgame();
								}
							}
						})
						.setNegativeButton(R.string.str_no, null)
						.show();
			} else {
				synchronized (main) {
					v.newgame();
				}
			}
			return true;
		case MENU_OPPONENTS:
			v.clickOpponents();
			return true;
		case MENU_RULES:
			v.clickRules();
			return true;
		case MENU_SETTINGS:
			// The answer comes back through onActivityResult under REQUEST_PREFERENCES.
			startActivityForResult(new Intent(this, Preferences.class), REQUEST_PREFERENCES);
			return true;
		}
		// All replay commands run under the lock on main; exitReplay takes no lock of its own and
		// relies on this.
		synchronized (main) {
			switch (id) {
			case MENU_REPLAY_PLAY:
				v.clickReplayPlay();
				break;
			case MENU_REPLAY_BACK:
				v.clickReplayBack();
				break;
			case MENU_REPLAY_NEXT:
				v.clickReplayNext();
				break;
			case MENU_REPLAY_EXIT:
				exitReplay();
				break;
			}
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled return without data changes nothing.
		if (requestCode != REQUEST_PREFERENCES || data == null) {
			return;
		}
		// Restart wins over replay: the activity is recreated and any replay request is dropped.
		if (data.getBooleanExtra(INTENT_KEY_RESTART, false)) {
			recreate();
		} else if (data.getBooleanExtra(INTENT_KEY_REPLAY, false)) {
			// Settings are applied first, so startReplay parks the freshly loaded settings in
			// normalSettings.
			applySettings();
			startReplay(data.getStringExtra(INTENT_KEY_REPLAY_FILENAME));
		} else {
			applySettings();
		}
	}

	// 設定画面から戻った後の設定反映
	void applySettings() {
		synchronized (main) {
			// In replay the user's settings live in normalSettings, so those are reloaded; the
			// clone keeps the old values to compare against.
			GameSettings settings = replayMode ? normalSettings : main.settings;
			GameSettings old = settings.clone();
			settings.load();
			// 再生中は棋譜の値 (相手、レベル、得点、操作) を残して、見た目の設定を反映する
			if (replayMode) {
				main.settings = main.log.data.getGameSettings(settings);
			}
			// Theme and title bar are fixed in onCreate, so changing either needs a full recreate,
			// and nothing after this runs.
			if (old.getTheme() != settings.getTheme() || old.getTitleBar() != settings.getTitleBar()) {
				recreate();
				return;
			}
			setWindow(settings);
			// 画像と画面サイズに関わる設定が変わったら読み込み直す。スコア画像だけなら差し替える
			if (main.getCanvasWidth() > 0) {
				if (old.getCardBack() != settings.getCardBack() || old.getCardFace() != settings.getCardFace()
						|| old.getBackgroundColor() != settings.getBackgroundColor()
						|| old.getGraphicsQuality() != settings.getGraphicsQuality()
						|| old.getButtonPosition() != settings.getButtonPosition()
						|| old.getButtonSize() != settings.getButtonSize() || old.getButtonImage() != settings.getButtonImage()
						|| old.getScreenSize() != settings.getScreenSize() || old.getZoom() != settings.getZoom()
						|| old.getZoomWidth() != settings.getZoomWidth() || old.getZoomHeight() != settings.getZoomHeight()
						|| old.getZoomStretch() != settings.getZoomStretch()) {
					// Rebuilds all bitmaps and components at the last raw view size.
					main.initSize(main.layoutWidth, main.layoutHeight);
				} else if (old.getScoreImage() != settings.getScoreImage()) {
					main.vPanel.changeBitmapScore();
				}
			}
			// A new opponent or AI level discards the current game and rebuilds brain and
			// connection; in replay these come from the log, so it is skipped.
			if (!replayMode && (old.getOpponent() != settings.getOpponent() || old.getAILevel() != settings.getAILevel())) {
				main.vPanel.initBrain();
				main.vPanel.newgame();
				main.createNet();
			}
			main.vPanel.setTitleBar();
		}
	}

	// 棋譜の再生開始
	void startReplay(String fileName) {
		synchronized (main) {
			if (!replayMode) {
				// Only the first replay parks the user's settings; a replay started during another
				// keeps those already parked rather than the replay's.
				normalSettings = main.settings;
			}
			main.log.loadDataByFileName(fileName);
			// If the file can't be loaded, main.settings and replayMode stay as they were.
			if (main.log.data == null) {
				return;
			}
			main.settings = main.log.data.getGameSettings(normalSettings);
			replayMode = true;
			main.vPanel.newgame();
		}
	}

	// 棋譜の再生終了
	void exitReplay() {
		// Restores the parked settings; loadGame then starts a new game and reloads the saved one
		// if there is one, so an interrupted saved game comes back.
		replayMode = false;
		main.vPanel.skipReplayFlg = false;
		main.settings = normalSettings;
		main.vPanel.initBrain();
		main.loadGame();
		main.createNet();
	}
}
