/*
 * Keeps the size and placement used both for drawing and for hit tests, so containsPos always
 * tests the same rectangle that drawBitmap fills. Layout code places each image with setPosition,
 * and AnimationManager reads the offsets to move cards between places.
 */
package com.game.good.sixtysix;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A placed image: the layout origin (startX, startY) plus an offset (x, y) in screen pixels.
 * The image is drawn 1:1 (BitmapManager loads it at its on-screen size). Cheap to create; a null
 * image has size 0 and draws nothing.
 */
public class DrawBitmap {
	/**
	 * One Paint is shared by every placed image and is used only when quality is high.
	 */
	static final Paint PAINT_FILTER = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

	Main main;
	BasicBitmap bmp;
	int startX;
	int startY;
	int x;
	int y;

	public DrawBitmap(Main main, BasicBitmap bmp) {
		this.main = main;
		this.bmp = bmp;
	}

	public void setBitmap(BasicBitmap bmp) {
		this.bmp = bmp;
	}

	public void setPosition(int startX, int startY, int x, int y) {
		this.startX = startX;
		this.startY = startY;
		this.x = x;
		this.y = y;
	}

	// 原点からのオフセット（絶対座標ではない）
	public int getPosX() {
		return x;
	}

	public int getPosY() {
		return y;
	}

	public int getWidth() {
		return bmp == null ? 0 : bmp.getWidth();
	}

	public int getHeight() {
		return bmp == null ? 0 : bmp.getHeight();
	}

	public boolean containsPos(int px, int py) {
		int left = startX + x;
		int top = startY + y;
		// Half-open rectangle: the pixel at left + width is already outside.
		return left <= px && px < left + getWidth() && top <= py && py < top + getHeight();
	}

	// 画質設定 1 = フィルタあり
	Paint getPaint() {
		return main.settings.getGraphicsQuality() == GameSettings.GRAPHICS_QUALITY_HIGH ? PAINT_FILTER : null;
	}

	public void drawBitmap(Canvas canvas) {
		if (bmp == null) {
			return;
		}
		canvas.drawBitmap(bmp.getBitmap(), startX + x, startY + y, getPaint());
	}

	// 中心を基準に拡大・縮小、左右反転、回転して描画
	public void drawBitmapResize(Canvas canvas, float magnifyX, float magnifyY, boolean flipX, float angle) {
		if (bmp == null) {
			return;
		}
		float cx = getWidth() / 2.0f;
		float cy = getHeight() / 2.0f;
		Matrix matrix = new Matrix();
		// The image is scaled and mirrored about its centre, then rotated about the same centre,
		// and only then moved to its screen position. Translating first would make the scale and
		// rotation happen about the wrong point.
		matrix.setScale(flipX ? -magnifyX : magnifyX, magnifyY, cx, cy);
		matrix.postRotate(angle, cx, cy);
		matrix.postTranslate(startX + x, startY + y);
		canvas.drawBitmap(bmp.getBitmap(), matrix, getPaint());
	}

	public void drawBitmapRotate(Canvas canvas, float angle) {
		drawBitmapResize(canvas, 1.0f, 1.0f, false, angle);
	}
}
