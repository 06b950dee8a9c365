/*
 * Wraps one Bitmap so that drawing code can read its size and free it through a single owner.
 */
package com.game.good.sixtysix;

import android.graphics.Bitmap;

/**
 * Holder of one loaded image, already at its on-screen size.
 */
public class BasicBitmap {
	Bitmap bitmap;

	public BasicBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public void recycle() {
		bitmap.recycle();
	}
}
