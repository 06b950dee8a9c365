/*
 * Lays out, draws and handles taps on the bar from the current settings. initSize fixes the bar's
 * height and edge; draw then splits the canvas width evenly among getCommands. clickEvent maps a
 * tap back to the same slot, so both rely on the same command list and width. A tap runs its menu
 * id through main.context.doCommand.
 */
package com.game.good.sixtysix;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The button bar: the commands of the activity's menu as buttons along the top (button position
 * 1) or bottom (2) edge of the canvas, in the room BasicCanvas.getDefaultBaseHeight adds to the
 * base layout for button size 1 (small) or 2 (large). Position 3 shows no bar. The plates are
 * those of the button image setting (1, 2).
 */
public class ButtonBar {
	Main main;
	// 画面上の位置と高さ（0 はバーなし）
	int top;
	int height;

	public ButtonBar(Main main) {
		this.main = main;
	}

	// Main.setSize の後: バーの位置。上にあるときは画面の使える範囲（変位 Y）をその高さだけ下げる
	void initSize() {
		GameSettings settings = main.settings;
		int position = settings.getButtonPosition();
		height = 0;
		if (position != GameSettings.BUTTON_POSITION_DISABLE) {
			int id = (settings.getButtonSize() == GameSettings.BUTTON_SIZE_LARGE) ? R.integer.button_height_large
					: R.integer.button_height_small;
			// The resource height is scaled like the images and then truncated, e.g. 60 at rate
			// 1.5 and ratio 1.0 gives 90.
			height = (int) (main.getResources().getInteger(id) * main.getRate() * main.getRatioY());
		}
		// With no bar, height is 0 and top becomes the canvas height, so draw and clickEvent do
		// nothing.
		top = (position == GameSettings.BUTTON_POSITION_TOP) ? 0 : main.getCanvasHeight() - height;
		main.setDiffY((position == GameSettings.BUTTON_POSITION_TOP) ? height : 0);
	}

	// メニューで表示される項目
	int[] getCommands() {
		if (main.context.isReplayMode()) {
			return new int[] {GeneralActivity.MENU_RULES, GeneralActivity.MENU_SETTINGS,
					GeneralActivity.MENU_REPLAY_PLAY, GeneralActivity.MENU_REPLAY_BACK,
					GeneralActivity.MENU_REPLAY_NEXT, GeneralActivity.MENU_REPLAY_EXIT};
		}
		return new int[] {GeneralActivity.MENU_NEWGAME, GeneralActivity.MENU_OPPONENTS, GeneralActivity.MENU_RULES,
				GeneralActivity.MENU_SETTINGS};
	}

	boolean isEnabled(int command) {
		PanelView v = main.vPanel;
		switch (command) {
		case GeneralActivity.MENU_REPLAY_PLAY:
			return v.checkReplayPlay();
		case GeneralActivity.MENU_REPLAY_BACK:
			return v.checkReplayBack();
		case GeneralActivity.MENU_REPLAY_NEXT:
			return v.checkReplayNext();
		}
		return true;
	}

	int getLabel(int command) {
		switch (command) {
		case GeneralActivity.MENU_NEWGAME:
			return R.string.menu_newgame;
		case GeneralActivity.MENU_OPPONENTS:
			return R.string.menu_opponents;
		case GeneralActivity.MENU_RULES:
			return R.string.menu_rules;
		case GeneralActivity.MENU_SETTINGS:
			return R.string.menu_settings;
		case GeneralActivity.MENU_REPLAY_PLAY:
			// This slot toggles: it offers play while the replay is stopped and pause while it
			// runs.
			return main.vPanel.replayStopFlg ? R.string.menu_replay_play : R.string.menu_replay_pause;
		case GeneralActivity.MENU_REPLAY_BACK:
			return R.string.menu_replay_back;
		case GeneralActivity.MENU_REPLAY_NEXT:
			return R.string.menu_replay_next;
		}
		return R.string.menu_replay_exit;
	}

	void draw(Canvas canvas) {
		if (height == 0) {
			return;
		}
		int[] commands = getCommands();
		// Integer division: 1000 px shared by 6 commands gives 166 px slots and leaves 4 px free
		// at the right.
		int w = main.getCanvasWidth() / commands.length;
		Paint plate = new Paint(Paint.FILTER_BITMAP_FLAG);
		Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		text.setColor(Color.WHITE);
		text.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < commands.length; i++) {
			Rect r = new Rect(i * w, top, (i + 1) * w, top + height);
			String label = main.context.getString(getLabel(commands[i]));
			// Disabled commands are drawn dimmed, at alpha 96 of 255.
			int alpha = isEnabled(commands[i]) ? 255 : 96;
			plate.setAlpha(alpha);
			text.setAlpha(alpha);
			canvas.drawBitmap(main.bmpManager.bmpButtonBar.getBitmap(), null, r, plate);
			// 文字はボタンの高さの 1/3、収まらなければ幅に合わせる
			text.setTextSize(height / 3.0f);
			// measureText is taken at the full size set just above; e.g. height 90 gives 30, and a
			// label measuring 200 px in a 150 px slot becomes 30 x 150 x 0.9 / 200 = 20.25.
			text.setTextSize(Math.min(height / 3.0f, height / 3.0f * w * 0.9f / text.measureText(label)));
			Paint.FontMetrics fm = text.getFontMetrics();
			// ascent is negative, so subtracting half of ascent + descent puts the middle of the
			// text on the slot's centre line.
			canvas.drawText(label, r.centerX(), r.centerY() - (fm.ascent + fm.descent) / 2, text);
		}
	}

	// バーの中のタップはコマンドとして扱い、true を返す
	boolean clickEvent(int x, int y) {
		if (height == 0 || y < top || y >= top + height) {
			return false;
		}
		int[] commands = getCommands();
		// Uses the same even split as draw, e.g. with width 1000 and 4 commands, x 600 gives slot
		// 2.
		int i = x * commands.length / main.getCanvasWidth();
		if (i >= 0 && i < commands.length && isEnabled(commands[i])) {
			main.context.doCommand(commands[i]);
		}
		// Returns true even for a disabled button, so the tap still counts as handled.
		return true;
	}
}
