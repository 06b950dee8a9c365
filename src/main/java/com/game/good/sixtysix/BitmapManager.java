/*
 * Decodes every drawable named by the current settings into BasicBitmap fields that the drawing
 * classes read directly. load chains decode, scale and registration in loaded, so recycleAll can
 * free them all in one pass. The score image is kept out of loaded so that loadScore and
 * recycleScore can swap it on its own. The background image is registered in loaded but never
 * scaled.
 */
package com.game.good.sixtysix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.util.ArrayList;

/**
 * Loads the game images from res/drawable-nodpi. Each image file is at its base-layout size
 * (100%) and is scaled once to base size x getRate() x getRatioX(), so DrawBitmap draws it 1:1.
 * Call loadAll() after Main.setSize, and recycleAll() before reloading or on destroy.
 */
public class BitmapManager {
	Main main;
	// 読み込んだ画像（スコア以外）
	ArrayList<BasicBitmap> loaded = new ArrayList<BasicBitmap>();

	// カード
	BasicBitmap bmpCard1;
	BasicBitmap bmpCard2;
	BasicBitmap bmpCard3;
	BasicBitmap bmpCard7;
	BasicBitmap bmpCardBack;
	// index = カードキー - 1
	BasicBitmap[] bmpCardFace;
	// ボタン
	BasicBitmap bmpBtn1;
	BasicBitmap bmpBtnCut;
	BasicBitmap bmpBtnReplay;
	BasicBitmap bmpBtnExchange;
	BasicBitmap bmpBtnClose;
	BasicBitmap bmpBtnMarriage;
	BasicBitmap bmpBtnCancel;
	BasicBitmap bmpBtnArrow;
	BasicBitmap bmpBtnArrowS;
	BasicBitmap bmpBtnArrowN;
	BasicBitmap bmpBtnSquare;
	BasicBitmap bmpBtnSquareSpade;
	BasicBitmap bmpBtnSquareHeart;
	BasicBitmap bmpBtnSquareDiamond;
	BasicBitmap bmpBtnSquareClub;
	// ボタンバー（ボタン画像設定 1..2）
	BasicBitmap bmpButtonBar;
	// メッセージ
	BasicBitmap bmpMsg11;
	BasicBitmap bmpMsg12;
	BasicBitmap bmpMsg13;
	BasicBitmap bmpMsg21;
	BasicBitmap bmpMsg22;
	BasicBitmap bmpMsg23;
	BasicBitmap bmpMsg31;
	BasicBitmap bmpMsg32;
	BasicBitmap bmpMsg33;
	BasicBitmap bmpMsgMarriage;
	BasicBitmap bmpMsgTrumpNine;
	// スコア
	BasicBitmap bmpScore;
	BasicBitmap[] bmpScoreNum;
	BasicBitmap bmpScoreBoard;
	BasicBitmap bmpScoreDirectionS;
	BasicBitmap bmpScoreDirectionN;
	BasicBitmap bmpScoreDealer;
	// アイコン
	BasicBitmap bmpIconDisconnect;
	BasicBitmap bmpIconWarning;
	BasicBitmap bmpIconRematch;
	BasicBitmap bmpIconRematchCancel;
	// 背景画像（設定 100..109）、元のサイズのまま。それ以外は null
	BasicBitmap bmpBackground;

	public BitmapManager(Main main) {
		this.main = main;
	}

	// 全画像の読み込み
	public void loadAll() {
		GameSettings settings = main.settings;
		bmpCard1 = load(R.drawable.card_1);
		bmpCard2 = load(R.drawable.card_2);
		bmpCard3 = load(R.drawable.card_3);
		bmpCard7 = load(R.drawable.card_7);
		// Resources chosen by a setting are found by name, e.g. card back setting 2 looks up
		// drawable card_back_2.
		bmpCardBack = load(getId("card_back_" + settings.getCardBack()));
		bmpCardFace = new BasicBitmap[24];
		for (int i = 0; i < bmpCardFace.length; i++) {
			// Face i + 1 goes to index i, so key 1 is card_face_<face setting>_1 at index 0.
			bmpCardFace[i] = load(getId("card_face_" + settings.getCardFace() + "_" + (i + 1)));
		}
		bmpBtn1 = load(R.drawable.btn_1);
		bmpBtnCut = load(R.drawable.btn_cut);
		bmpBtnReplay = load(R.drawable.btn_replay);
		bmpBtnExchange = load(R.drawable.btn_exchange);
		bmpBtnClose = load(R.drawable.btn_close);
		bmpBtnMarriage = load(R.drawable.btn_marriage);
		bmpBtnCancel = load(R.drawable.btn_cancel);
		bmpBtnArrow = load(R.drawable.btn_arrow);
		bmpBtnArrowS = load(R.drawable.btn_arrow_s);
		bmpBtnArrowN = load(R.drawable.btn_arrow_n);
		bmpBtnSquare = load(R.drawable.btn_square);
		bmpBtnSquareSpade = load(R.drawable.btn_square_spade);
		bmpBtnSquareHeart = load(R.drawable.btn_square_heart);
		bmpBtnSquareDiamond = load(R.drawable.btn_square_diamond);
		bmpBtnSquareClub = load(R.drawable.btn_square_club);
		bmpButtonBar = load(getId("btn_bar_" + settings.getButtonImage()));
		bmpMsg11 = load(R.drawable.msg_11);
		bmpMsg12 = load(R.drawable.msg_12);
		bmpMsg13 = load(R.drawable.msg_13);
		bmpMsg21 = load(R.drawable.msg_21);
		bmpMsg22 = load(R.drawable.msg_22);
		bmpMsg23 = load(R.drawable.msg_23);
		bmpMsg31 = load(R.drawable.msg_31);
		bmpMsg32 = load(R.drawable.msg_32);
		bmpMsg33 = load(R.drawable.msg_33);
		bmpMsgMarriage = load(R.drawable.msg_marriage);
		bmpMsgTrumpNine = load(R.drawable.msg_trump_nine);
		bmpScoreNum = new BasicBitmap[10];
		for (int i = 0; i < bmpScoreNum.length; i++) {
			// Digits 0..9 come from score_num_0 to score_num_9, indexed by the digit itself.
			bmpScoreNum[i] = load(getId("score_num_" + i));
		}
		bmpScoreBoard = load(R.drawable.score_board);
		bmpScoreDirectionS = load(R.drawable.score_direction_s);
		bmpScoreDirectionN = load(R.drawable.score_direction_n);
		bmpScoreDealer = load(R.drawable.score_dealer);
		bmpIconDisconnect = load(R.drawable.icon_disconnect);
		bmpIconWarning = load(R.drawable.icon_warning);
		bmpIconRematch = load(R.drawable.icon_rematch);
		bmpIconRematchCancel = load(R.drawable.icon_rematch_cancel);
		loadScore();
		// Reset first so that a colour setting keeps no image from an earlier load.
		bmpBackground = null;
		int background = settings.getBackgroundColor();
		if (background >= GameSettings.BACKGROUND_IMAGE1) {
			// Decoded at its own size, without scale, and the first image setting maps to drawable
			// background_1.
			bmpBackground = new BasicBitmap(decode(getId("background_" + (background - GameSettings.BACKGROUND_IMAGE1 + 1))));
			loaded.add(bmpBackground);
		}
	}

	// 全画像の解放
	public void recycleAll() {
		for (BasicBitmap bmp : loaded) {
			bmp.recycle();
		}
		// Clearing the list stops a second call from recycling the same bitmaps again.
		loaded.clear();
		recycleScore();
	}

	// スコア画像（設定 1..3）
	public void loadScore() {
		bmpScore = new BasicBitmap(scale(decode(getId("score_" + main.settings.getScoreImage()))));
	}

	public void recycleScore() {
		if (bmpScore != null) {
			bmpScore.recycle();
			// Nulling the field makes a second call do nothing.
			bmpScore = null;
		}
	}

	int getId(String name) {
		// Looks up the name among this package's drawables; getIdentifier returns 0 when no such
		// resource exists.
		return main.getResources().getIdentifier(name, "drawable", main.getContext().getPackageName());
	}

	BasicBitmap load(int id) {
		BasicBitmap bmp = new BasicBitmap(scale(decode(id)));
		loaded.add(bmp);
		return bmp;
	}

	Bitmap decode(int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Turns off density scaling, so the bitmap has the file's pixel size on any screen and
		// scale alone sets the final size.
		options.inScaled = false;
		return BitmapFactory.decodeResource(main.getResources(), id, options);
	}

	// 画面上のサイズ（基準サイズ x 拡大率 x 端末倍率）に縮小・拡大する
	Bitmap scale(Bitmap src) {
		// Width uses getRatioX and height uses getRatioY, each rounded; e.g. a 100x150 image at
		// rate 1.5 with both ratios 1.0 gives 150x225.
		int w = Math.round(src.getWidth() * main.getRate() * main.getRatioX());
		int h = Math.round(src.getHeight() * main.getRate() * main.getRatioY());
		// Bilinear filtering is used only when the graphics quality setting is high.
		Bitmap dst = Bitmap.createScaledBitmap(src, w, h, main.settings.getGraphicsQuality() == GameSettings.GRAPHICS_QUALITY_HIGH);
		// createScaledBitmap may return the source itself when the size is unchanged, so the
		// source is recycled only when a new bitmap was made.
		if (dst != src) {
			src.recycle();
		}
		return dst;
	}
}
