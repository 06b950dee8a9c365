package com.game.good.sixtysix;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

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

	Handler handler;
	Main main;
	AdStandIn ads = new AdStandIn();
	boolean replayMode;
	// 再生中に退避する通常の設定
	GameSettings normalSettings;
	String titleCenterText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(Looper.getMainLooper());
		main = new Main(this);
		setContentView(main);
	}

	@Override
	protected void onPause() {
		super.onPause();
		main.vPanel.pausePanelView();
		main.saveGame();
	}

	@Override
	protected void onResume() {
		super.onResume();
		main.vPanel.resumePanelView();
	}

	@Override
	protected void onDestroy() {
		main.vPanel.stopLoop();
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
		setTitle(text.length() == 0 ? getString(R.string.app_name) : text);
	}

	public void showTitleBarRightText(String text) {
		ActionBar bar = getActionBar();
		if (bar != null) {
			bar.setSubtitle(text);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_NEWGAME, 0, R.string.menu_newgame);
		menu.add(0, MENU_OPPONENTS, 0, R.string.menu_opponents);
		menu.add(0, MENU_RULES, 0, R.string.menu_rules);
		menu.add(0, MENU_SETTINGS, 0, R.string.menu_settings);
		menu.add(0, MENU_REPLAY_PLAY, 0, R.string.menu_replay_play);
		menu.add(0, MENU_REPLAY_BACK, 0, R.string.menu_replay_back);
		menu.add(0, MENU_REPLAY_NEXT, 0, R.string.menu_replay_next);
		menu.add(0, MENU_REPLAY_EXIT, 0, R.string.menu_replay_exit);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		PanelView v = main.vPanel;
		synchronized (main) {
			menu.findItem(MENU_NEWGAME).setVisible(!replayMode);
			menu.findItem(MENU_OPPONENTS).setVisible(!replayMode);
			menu.findItem(MENU_REPLAY_PLAY).setVisible(replayMode).setEnabled(replayMode && v.checkReplayPlay())
					.setTitle(v.replayStopFlg ? R.string.menu_replay_play : R.string.menu_replay_pause);
			menu.findItem(MENU_REPLAY_BACK).setVisible(replayMode).setEnabled(replayMode && v.checkReplayBack());
			menu.findItem(MENU_REPLAY_NEXT).setVisible(replayMode).setEnabled(replayMode && v.checkReplayNext());
			menu.findItem(MENU_REPLAY_EXIT).setVisible(replayMode);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		PanelView v = main.vPanel;
		switch (item.getItemId()) {
		case MENU_NEWGAME:
			if (main.settings.getConfirm() && main.engine.getState() != 0) {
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
			startActivityForResult(new Intent(this, Preferences.class), REQUEST_PREFERENCES);
			return true;
		}
		synchronized (main) {
			switch (item.getItemId()) {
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
		if (requestCode != REQUEST_PREFERENCES || data == null) {
			return;
		}
		if (data.getBooleanExtra(INTENT_KEY_RESTART, false)) {
			recreate();
		} else if (data.getBooleanExtra(INTENT_KEY_REPLAY, false)) {
			applySettings();
			startReplay(data.getStringExtra(INTENT_KEY_REPLAY_FILENAME));
		} else {
			applySettings();
		}
	}

	// 設定画面から戻った後の設定反映
	void applySettings() {
		synchronized (main) {
			GameSettings settings = replayMode ? normalSettings : main.settings;
			int opponent = settings.getOpponent();
			int level = settings.getAILevel();
			settings.load();
			if (replayMode) {
				return;
			}
			if (main.getCanvasWidth() > 0) {
				main.initSize(main.getCanvasWidth(), main.getCanvasHeight());
			}
			if (opponent != settings.getOpponent() || level != settings.getAILevel()) {
				main.vPanel.initBrain();
				main.vPanel.newgame();
			}
		}
	}

	// 棋譜の再生開始
	void startReplay(String fileName) {
		synchronized (main) {
			if (!replayMode) {
				normalSettings = main.settings;
			}
			main.log.loadDataByFileName(fileName);
			if (main.log.data == null) {
				return;
			}
			main.settings = main.log.data.getGameSettings(normalSettings);
			replayMode = true;
			main.vPanel.initBrain();
			main.vPanel.newgame();
		}
	}

	// 棋譜の再生終了
	void exitReplay() {
		replayMode = false;
		main.settings = normalSettings;
		main.vPanel.initBrain();
		main.loadGame();
	}
}
