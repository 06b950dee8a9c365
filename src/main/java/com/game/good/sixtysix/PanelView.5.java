package com.game.good.sixtysix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.good.common.Common;

import java.io.IOException;

public class PanelView extends GeneralPanelView {
	static int DRAW_MSG_PLAYER_S = 1;
	static int DRAW_MSG_PLAYER_N = 2;
	DrawBitmap bmpMsg11, bmpMsg12, bmpMsg13;
	DrawBitmap bmpMsg21, bmpMsg22, bmpMsg23;
	DrawBitmap bmpMsg31, bmpMsg32, bmpMsg33;
	int posMsgYS, posMsgYN;
	int posMsgXSmall, posMsgWidthSmall;
	int posMsgXMedium, posMsgWidthMedium;
	int posMsgXLarge;
	DrawBitmap bmpIconWarning;
	DrawBitmap bmpIconDisconnect;
	DrawBitmap bmpIconRematch;
	DrawBitmap bmpIconRematchCancel;
	GameStatsData statsData = new GameStatsData();
	AlertDialog dialogScore;
	int netFirstDealer;
	boolean netOnlineRematch;
	int netOnlineState;
	int netOnlineStateRematch;
	int netInitStage;
	boolean isShowingDialog;

	/**
	 * Wraps a single bitmap so both overloads share one layout path.
	 */
	void drawMessage(Canvas canvas, DrawBitmap bmp, int width, int player) {
		drawMessage(canvas, new DrawBitmap[] { bmp }, width, player);
	}

	// player: DRAW_MSG_PLAYER_*
	void drawMessage(Canvas canvas, DrawBitmap[] bmp, int width, int player) {
		int y;
		int x;
		DrawBitmap bmpBack;
		float direction = 0;
		// A width matching neither the small nor the medium width uses the large layout. A player
		// other than S or N leaves a null background at 0,0.
		if (player == DRAW_MSG_PLAYER_S) {
			y = posMsgYS;
			if (width == posMsgWidthSmall) {
				x = posMsgXSmall;
				bmpBack = bmpMsg11;
			} else if (width == posMsgWidthMedium) {
				x = posMsgXMedium;
				bmpBack = bmpMsg12;
			} else {
				x = posMsgXLarge;
				bmpBack = bmpMsg13;
			}
			direction = 1;
		} else if (player == DRAW_MSG_PLAYER_N) {
			y = posMsgYN;
			if (width == posMsgWidthSmall) {
				x = posMsgXSmall;
				bmpBack = bmpMsg21;
			} else if (width == posMsgWidthMedium) {
				x = posMsgXMedium;
				bmpBack = bmpMsg22;
			} else {
				x = posMsgXLarge;
				bmpBack = bmpMsg23;
			}
			direction = -1;
		} else {
			y = 0;
			x = 0;
			bmpBack = null;
		}
		// Orientation 2 swaps only the background bitmap and keeps the position and direction.
		if (main.getOrientation() == 2) {
			if (width == posMsgWidthSmall) {
				bmpBack = bmpMsg31;
			} else if (width == posMsgWidthMedium) {
				bmpBack = bmpMsg32;
			} else {
				bmpBack = bmpMsg33;
			}
		}

		int ratioX = getMulRatioX(x);
		int ratioY = getMulRatioY(y);
		int allWidth = 0;
		for (int i = 0; i < bmp.length; i++) {
			DrawBitmap b = bmp[i];
			// Null entries take no width and are skipped again when drawing.
			if (b != null) {
				allWidth += b.getWidth();
			}
		}
		// centre the message bitmaps inside the background
		int startX = (int)((getMulRatioX(width) - allWidth) / 2.0F) + ratioX;
		// The background is drawn first so the message bitmaps appear on top.
		main.drawBitmapWithoutRatio(canvas, bmpBack, ratioX, ratioY, 0, direction);
		int stringWidth = 0;
		for (int i = 0; i < bmp.length; i++) {
			DrawBitmap b = bmp[i];
			if (b != null) {
				main.drawBitmapWithoutRatio(canvas, bmp[i], startX + stringWidth, ratioY, 0, direction);
				stringWidth += b.getWidth();
			}
		}
	}

	DrawBitmap drawButton(Canvas canvas, DrawBitmap bmpBack, DrawBitmap bmpFront, int x, int y) {
		return drawButton(canvas, bmpBack, bmpFront, x, y, 0, 0);
	}

	/**
	 * The back is drawn before the front, and the front is returned for hit-testing.
	 */
	DrawBitmap drawButton(Canvas canvas, DrawBitmap bmpBack, DrawBitmap bmpFront, int x, int y, float offX, float offY) {
		main.drawBitmap(canvas, bmpBack, x, y, offX, offY);
		main.drawBitmap(canvas, bmpFront, x, y, offX, offY);
		return bmpFront;
	}

	DrawBitmap getBitmapAreaCard(int x, int y) {
		return getBitmapAreaCard(x, y, 0, 0);
	}

	DrawBitmap getBitmapAreaCard(int x, int y, float offX, float offY) {
		return getBitmapArea(main.bmpManager.bmpCard1, x, y, offX, offY);
	}

	DrawBitmap getBitmapAreaCardWithoutRatio(int x, int y) {
		return getBitmapAreaCardWithoutRatio(x, y, 0, 0);
	}

	DrawBitmap getBitmapAreaCardWithoutRatio(int x, int y, float offX, float offY) {
		return getBitmapAreaWithoutRatio(main.bmpManager.bmpCard1, x, y, offX, offY);
	}

	DrawBitmap getBitmapArea(BasicBitmap bmp, int x, int y) {
		return getBitmapArea(bmp, x, y, 0, 0);
	}

	DrawBitmap getBitmapArea(BasicBitmap bmp, int x, int y, float offX, float offY) {
		DrawBitmap button = new DrawBitmap(main, bmp);
		main.setPosition(button, x, y, offX, offY);
		return button;
	}

	DrawBitmap getBitmapAreaWithoutRatio(BasicBitmap bmp, int x, int y) {
		return getBitmapAreaWithoutRatio(bmp, x, y, 0, 0);
	}

	DrawBitmap getBitmapAreaWithoutRatio(BasicBitmap bmp, int x, int y, float offX, float offY) {
		DrawBitmap button = new DrawBitmap(main, bmp);
		main.setPositionWithoutRatio(button, x, y, offX, offY);
		return button;
	}

	/**
	 * The cast truncates, so 101 at ratio 1.5 gives 151.
	 */
	int getMulRatioX(int x) {
		return (int)(x * main.getRatioX());
	}

	int getMulRatioY(int y) {
		return (int)(y * main.getRatioY());
	}

	/**
	 * Returns when a deal-end dialog is pending or a score dialog is already open.
	 */
	void showScoreDialog() {
		if (isShowingDialog || dialogScore != null)
			return;
		LayoutInflater li = LayoutInflater.from(main.context);
		View v = li.inflate(R.layout.score_info, (ViewGroup)main.context.findViewById(R.id.layout_root));

		String name_s = getPlayerName(1);
		String name_n = getPlayerName(2);
		String total_s = String.valueOf(main.engine.getTotalS());
		String total_n = String.valueOf(main.engine.getTotalN());

		((TextView)v.findViewById(R.id.name_s)).setText(getPlayerName(1));
		((TextView)v.findViewById(R.id.name_n)).setText(getPlayerName(2));
		((TextView)v.findViewById(R.id.total_s)).setText(total_s);
		((TextView)v.findViewById(R.id.total_n)).setText(total_n);

		AlertDialog.Builder dialog = new AlertDialog.Builder(main.context);
		dialog.setView(v);
		dialog.setTitle(R.string.str_score);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.str_close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A null dialogScore means the close was already handled, so a second click does
				// nothing.
				if (dialogScore == null)
					return;
				dialogScore = null;
				dialog.dismiss();
			}
		});
		dialogScore = dialog.show();
	}

	/**
	 * During a skipped replay, an unfinished game goes straight to the next deal with no dialog.
	 */
	void setDealEnd() {
		setTurn(3);
		main.engine.setState(19);
		drawView();
		if (!main.engine.checkGameEnd()) {
			if (main.context.isReplayMode() && skipReplayFlg) {
				main.engine.changeDealer();
				main.engine.countDeal();
				clickDeal();
				return;
			}
		}
		// This is set before the dialog is posted, so showScoreDialog cannot open a second dialog
		// while this one is pending.
		isShowingDialog = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The dialog is built and shown through the handler, not on the worker thread.
				main.context.handler.post(new Runnable() {
					@Override
					public void run() {
						showDealEndDialog();
					}
				});
			}
		}).start();
	}

	void showDealEndDialog() {
		LayoutInflater li = LayoutInflater.from(main.context);
		View v = li.inflate(R.layout.score, (ViewGroup)main.context.findViewById(R.id.layout_root));

		String name_s = getPlayerName(1);
		String name_n = getPlayerName(2);
		String total_s = String.valueOf(main.engine.getTotalS());
		String total_n = String.valueOf(main.engine.getTotalN());

		((TextView)v.findViewById(R.id.name_s)).setText(getPlayerName(1));
		((TextView)v.findViewById(R.id.name_n)).setText(getPlayerName(2));
		((TextView)v.findViewById(R.id.score_s)).setText(String.valueOf(main.engine.getScoreS()));
		((TextView)v.findViewById(R.id.score_n)).setText(String.valueOf(main.engine.getScoreN()));
		((TextView)v.findViewById(R.id.point_s)).setText(getPointStringWithPlusSign(main.engine.getGamePointS()));
		((TextView)v.findViewById(R.id.point_n)).setText(getPointStringWithPlusSign(main.engine.getGamePointN()));
		((TextView)v.findViewById(R.id.total_s)).setText(total_s);
		((TextView)v.findViewById(R.id.total_n)).setText(total_n);

		if (main.engine.checkGameEnd()) {
			int playerID = main.engine.checkGameWinner();
			String str_s = getWinnerString(1, playerID);
			String str_n = getWinnerString(2, playerID);
			((TextView)v.findViewById(R.id.winner_s)).setText(str_s);
			((TextView)v.findViewById(R.id.winner_n)).setText(str_n);

			// Log and stats fields are filled only outside replay, matching savePlayLogAndStats.
			if (!main.context.isReplayMode()) {
				// Log
				main.log.data.setMaxDeal(main.engine.getDeal());
				main.log.data.setDate(Common.getDateTimeString());
				main.log.data.setPlayerNumber(2);
				main.log.data.setName(1, name_s);
				main.log.data.setName(2, name_n);
				main.log.data.setTotal(1, total_s);
				main.log.data.setTotal(2, total_n);
				int rank_s = getGameRank(1, playerID);
				int rank_n = getGameRank(2, playerID);
				boolean winner_s = getGameWinner(1, playerID);
				boolean winner_n = getGameWinner(2, playerID);
				main.log.data.setRank(1, rank_s);
				main.log.data.setRank(2, rank_n);
				main.log.data.setWinner(1, winner_s);
				main.log.data.setWinner(2, winner_n);
				statsData.setRank(rank_s);
				statsData.setWinner(winner_s);
			}
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(main.context);
		dialog.setView(v);
		dialog.setTitle(R.string.str_score);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.str_close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A null dialogScore means this click was already handled.
				if (dialogScore == null)
					return;
				isShowingDialog = false;
				if (main.engine.checkGameEnd()) {
					// Stats and log are saved before setGameEnd, because setGameEnd may start a
					// new game.
					savePlayLogAndStats();
					main.engine.setState(0);
					state = 0;
					setGameEnd();
				} else {
					main.engine.changeDealer();
					main.engine.countDeal();
					// In a net game only dealer 1 deals locally. Otherwise it waits in engine
					// state 2, where doNetRead reads the peer's deal.
					if (checkNet()) {
						if (main.engine.getDealer() == 1) {
							clickDeal();
						} else {
							main.engine.setState(2);
							state = getThinkState();
						}
					} else {
						clickDeal();
					}
				}
				dialog.dismiss();
				dialogScore = null;
			}
		});
		dialogScore = dialog.show();
	}

	String getWinnerString(int p, int playerID) {
		if (p == playerID)
			return main.context.getResources().getString(R.string.str_winner);
		return "";
	}

	/**
	 * Zero or negative points show as an empty string.
	 */
	String getPointStringWithPlusSign(int point) {
		if (point > 0)
			return "+" + String.valueOf(point);
		return "";
	}

	/**
	 * A replay restarts at once. An online net game flags a rematch and advances the connection,
	 * and initNetGame later sends state 4 when the flag is set.
	 */
	void setGameEnd() {
		if (main.context.isReplayMode()) {
			newgame();
			return;
		}
		main.context.showInterstitial();
		if (checkNet()) {
			if (checkNetOnline()) {
				netOnlineRematch = true;
				main.net.next();
			} else {
				initNewgame(true);
				main.engine.setDealer(netFirstDealer);
				// The game restarts with the first net dealer, using state 6 when it is 1 and
				// state 5 otherwise.
				if (netFirstDealer == 1)
					state = 6;
				else
					state = 5;
				drawView();
			}
		} else {
			// net == false
			newgame();
		}
	}

	void setOnlineRematch() {
		initNewgame(true);
		main.engine.setDealer(netFirstDealer);
		if (netFirstDealer == 1)
			state = 6;
		else
			state = 5;
		drawView();
	}

	void setOnlineRematchCancel() {
		main.net.end();
		initNewgame(false);
		state = 0;
		drawView();
	}

	void savePlayLogAndStats() {
		if (main.context.isReplayMode())
			return;
		int opponent = main.settings.getOpponent();
		// Opponent 1 played over the net is recorded under opponent 5 for stats.
		if (opponent == 1 && netFlg)
			opponent = 5;
		int level = main.settings.getAILevel();
		int gameTypeID = main.stats.getGameTypeID(opponent, level);
		statsData.setGameTypeID(gameTypeID);
		main.stats.setGameStatsData(statsData);
		main.stats.save();
		// The resumable save is deleted only after stats are stored, and the log save file only
		// after the log entry is added.
		main.save.deleteData();
		int maxlog = main.settings.getLogSize();
		main.log.addGameLogData(maxlog);
		main.log.deleteSaveFile();
	}

	void drawPlayerName(Canvas canvas) {
		if (main.engine.getState() == 0)
			return;
		String name = getPlayerName(2);
		if (name == null || name.equals(""))
			return;
		TextPaint p = getInfoLineTextPaint(getFontSizeName());
		int width = getInfoLineTextWidth(p, name);
		int height = getInfoLineTextHeight(p);
		// Centred on the canvas, so with canvasWidth 800 and text width 100, x is 350 plus the X
		// offset.
		int x = (canvasWidth / 2 - width / 2) + main.getDiffX();
		int y = main.getDiffY();
		drawInfoLineText(canvas, p, name, width, height, x, y, x + width, y);
	}

	void drawNetNotification(Canvas canvas) {
		if (main.context.isReplayMode()) {
			return;
		}
		// doNet sets state 10, so the init message shows until the handshake leaves these states.
		if (state == 9 || state == 10) {
			drawNotification(canvas, main.context.getString(R.string.net_msg_init));
		} else if (!checkNetConnection()) {
			if (onlineNotify != null) {
				int count = NetOnlineNotify.getRoomCount();
				if (count > 0) {
					// A room count of zero draws no notification.
					String s = main.context.getString(R.string.online_notify).replace("#count#", String.valueOf(count));
					drawNotification(canvas, s);
				}
			}
		}
	}

	void drawNetOnlineState(Canvas canvas) {
		if (!checkNetOnline())
			return;
		if (main.net == null || !checkNet()) {
			return;
		}
		// 4 is the reset value from initNetOnlineStateRematch and draws no rematch icon.
		if (netOnlineStateRematch != 4) {
			int x = (canvasWidth - bmpIconRematch.getWidth()) / 2;
			int y = main.getDiffY();
			if (netOnlineStateRematch == 5) {
				main.drawBitmapWithoutStart(canvas, bmpIconRematch, x, y);
			} else if (netOnlineStateRematch == 6) {
				main.drawBitmapWithoutStart(canvas, bmpIconRematchCancel, x, y);
			}
		}
		// Connection states 0 and 1 draw nothing, and only 2 and 3 have icons.
		if (netOnlineState == 0 || netOnlineState == 1) {
			return;
		}
		// The warning icon is also centred using the disconnect icon's width.
		int x = (canvasWidth - bmpIconDisconnect.getWidth()) / 2;
		int y = main.getDiffY();
		if (netOnlineState == 2) {
			main.drawBitmapWithoutStart(canvas, bmpIconWarning, x, y);
		} else if (netOnlineState == 3) {
			main.drawBitmapWithoutStart(canvas, bmpIconDisconnect, x, y);
		}
	}

	void initNet() {
		netFirstDealer = 3;
		netInitStage = 0;
		main.settings.setNetValue();
	}

	void initNetOnlineState() {
		netOnlineState = 0;
		initNetOnlineStateRematch();
	}

	void initNetOnlineStateRematch() {
		netOnlineStateRematch = 4;
		netOnlineRematch = false;
	}

	void initNetGame() {
		if (checkNetOnline()) {
			if (netOnlineRematch) {
				main.net.changeState(4);
				netOnlineRematch = false;
			}
		}
	}

	@Override
	void doNet() {
		state = 10;
		errorNetFlg = false;
		setNetFlg(true);
		initNet();
		initNetOnlineState();
		drawView();
	}

	@Override
	void doNetInit() {
		// Connection type 0 runs the server side. IOException from either side goes to errorNet.
		try {
			if (main.net.getConnectionType() == 0) {
				netServer();
			} else {
				netClient();
			}
		} catch (IOException e) {
			errorNet();
		}
	}

	@Override
	void doNetError() {
		initNet();
		forceDrawView();
	}

	/**
	 * 4, 5 and 6 are rematch states and every other value is a connection state. They are kept
	 * apart so a rematch icon and a warning can show at once.
	 */
	void doNetOnlineChangeState(int st) {
		if (st == 5 || st == 6 || st == 4) {
			netOnlineStateRematch = st;
		} else {
			netOnlineState = st;
		}
		forceDrawView();
	}

	void doNetOnlineDisconnect(int category, int st) {
		errorNet();
		// A new game is reset only for category 0 or st 1. errorNet runs in every case.
		if (category == 0 || st == 1) {
			main.vPanel.initNewgame(false);
		}
		forceDrawView();
	}

	/**
	 * Reads are dispatched by engine state, and states 8 and 10 both expect a draw. Any other
	 * state reads nothing and returns false.
	 */
	boolean doNetRead() {
		boolean drawflg = false;
		try {
			if (main.engine.getState() == 0) {
				drawflg = netReadCut();
			} else if (main.engine.getState() == 2) {
				drawflg = netReadDeal();
			} else if (main.engine.getState() == 4) {
				drawflg = netReadTrick();
			} else if (main.engine.getState() == 8 || main.engine.getState() == 10) {
				drawflg = netReadDraw();
			} else if (main.engine.getState() == 12) {
				drawflg = netReadMarriage();
			} else if (main.engine.getState() == 16) {
				drawflg = netReadLastTrick();
			}
		} catch (IOException e) {
			errorNet();
		}
		return drawflg;
	}

	/**
	 * Each call runs at most one handshake stage. A null read returns without advancing, so the
	 * same stage is retried on the next call.
	 */
	void netServer() throws IOException {
		if (netInitStage == 0) {
			// net protocol
			String msg = main.net.read();
			if (msg == null)
				return;
			if (!checkNetProtocolServer(msg))
				return;
			netInitStage++;
		} else if (netInitStage == 1) {
			main.net.write(getNetInitText());
			netInitStage++;
		} else if (netInitStage == 2) {
			String name = main.net.read();
			if (name == null)
				return;
			netSetName(netGetName(), name, true);
			netInitStage++;
		} else if (netInitStage == 3) {
			String msg = netGetName();
			main.net.write(msg);
			netInitStage++;
		} else if (netInitStage == 4) {
			// options
			String msg = main.net.read();
			if (msg == null)
				return;
			// Any reply other than "position" throws, and doNetInit turns that into errorNet.
			if (!msg.equals("position"))
				throw new IOException();
			netInitStage++;
		} else if (netInitStage == 5) {
			main.net.write("non-dealer");
			netInitStage++;
		} else if (netInitStage == 6) {
			String msg = main.net.read();
			if (msg == null)
				return;
			// Stage 6 answers option queries one at a time and stays here until "end options".
			// Each value is stored as the net setting before it is sent, so both sides play with
			// the same number.
			if (msg.equals("target game points")) {
				int target = main.settings.getTargetGamePoints();
				main.settings.setNetTargetGamePoints(target);
				main.net.write(String.valueOf(target));
			} else if (msg.equals("extra game points")) {
				int extra = main.settings.getExtraGamePoints();
				main.settings.setNetExtraGamePoints(extra);
				main.net.write(String.valueOf(extra));
			} else if (msg.equals("resuming")) {
				String s;
				if (main.net.checkResume()) {
					NetResumeData data = new NetResumeData(main);
					data.setData();
					String key = "$+!%(+*!/(%-*$";
					s = Common.encrypt(data.getDataString(), key);
				} else {
					// When there is nothing to resume, the local player is set as dealer before
					// "none" is sent.
					main.engine.setDealer(1);
					s = "none";
				}
				main.net.write(s);
			} else if (msg.equals("end options")) {
				main.net.write("ok");
				netInitStage++;
			} else {
				// An unknown option is refused with "disable" without advancing, so the peer can
				// keep asking.
				main.net.write("disable");
			}
		} else if (netInitStage == 7) {
			String msg = main.net.read();
			if (msg == null)
				return;
			if (!msg.equals("ok"))
				throw new IOException();
			// netInitStage is not advanced here.
			netWriteSettings();
		}
	}
}
