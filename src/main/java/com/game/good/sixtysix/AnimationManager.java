/*
 * Tracks one animation phase at a time: init records what is animating, start stamps the uptime
 * clock, and each frame passes getElapsed to progress. Layout or LayoutAll turn that 0..1 value
 * into positions, flip width and the side shown. Both take their end points from DrawBitmap
 * offsets once in set and recompute everything in update, so set must be called before update.
 */
package com.game.good.sixtysix;

import android.os.SystemClock;

/**
 * Category and type of the running animation phase, with its start time and duration. The nested
 * classes hold the motions (which cards, drawn on which layer) and their per-frame positions.
 */
public class AnimationManager {
	int category;
	int type;
	long startTime;
	long duration;

	void init(int category, int type) {
		this.category = category;
		this.type = type;
	}

	int getCategory() {
		return category;
	}

	int getType() {
		return type;
	}

	void start(long duration) {
		// uptimeMillis does not jump when the wall clock is changed, so elapsed time only grows.
		startTime = SystemClock.uptimeMillis();
		this.duration = duration;
	}

	long getElapsed() {
		return SystemClock.uptimeMillis() - startTime;
	}

	/**
	 * Leaves startTime and duration as they were; only category and type mark that nothing is
	 * running.
	 */
	void clear() {
		category = 0;
		type = 0;
	}

	// 0..1 of a span; a span of 0 is already complete
	static float progress(long elapsed, long span) {
		if (span <= 0) {
			return 1.0f;
		}
		// e.g. elapsed 150 of span 300 gives 0.5. A negative elapsed, as for a staggered card not
		// yet started, gives 0, and elapsed past the span gives 1.
		return Math.max(0.0f, Math.min(1.0f, (float) elapsed / span));
	}

	/**
	 * A motion of one card. type is the drawing layer: 0 on top of the layout, 1 under it, 2 in
	 * the layout (PanelView draws the card itself at the layout's position).
	 */
	static class Motion {
		int type;
		Card card;
	}

	// A motion of several cards; the list ends at the first null
	static class MotionAll {
		int type;
		Card[] card;
	}

	/**
	 * Current frame of a single-card motion. posX/posY are offsets from the layout origin, like
	 * DrawBitmap.getPosX/Y. rate is the width factor of a flip, reverse the side shown.
	 */
	static class Layout {
		Card card;
		int fromX, fromY, toX, toY;
		int posX, posY;
		float rate;
		boolean reverse;

		void set(Card card, DrawBitmap from, DrawBitmap to) {
			this.card = card;
			fromX = from.getPosX();
			fromY = from.getPosY();
			toX = to.getPosX();
			toY = to.getPosY();
		}

		void update(float t, boolean flip) {
			// The cast truncates toward zero, so a 99 px move at t 0.5 gives 49.
			posX = fromX + (int) ((toX - fromX) * t);
			posY = fromY + (int) ((toY - fromY) * t);
			// The width factor goes 1 to 0 to 1: t 0.25 gives 0.5 and t 0.5 gives 0, so the card
			// is edge-on at the moment its side changes.
			rate = flip ? Math.abs(1.0f - 2.0f * t) : 1.0f;
			// the card turns over at half time
			reverse = card.getReverse() != (flip && t >= 0.5f);
		}
	}

	// Current frame of a multi-card motion; in a flip one rate/reverse serves every card
	static class LayoutAll {
		Card[] card;
		int[] fromX, fromY, toX, toY;
		int[] posX, posY;
		float rate;
		boolean reverse;

		void set(Card[] card, DrawBitmap[] from, DrawBitmap[] to) {
			int n = card.length;
			this.card = card;
			fromX = new int[n];
			fromY = new int[n];
			toX = new int[n];
			toY = new int[n];
			posX = new int[n];
			posY = new int[n];
			// Stops at the first null card and leaves the remaining array slots 0, matching the
			// bound in update.
			for (int i = 0; i < n && card[i] != null; i++) {
				fromX[i] = from[i].getPosX();
				fromY[i] = from[i].getPosY();
				toX[i] = to[i].getPosX();
				toY[i] = to[i].getPosY();
			}
		}

		/**
		 * Card i moves from elapsed i*stagger for span ms; cards not started yet stay at their
		 * start.
		 */
		void update(long elapsed, long stagger, long span, boolean flip) {
			for (int i = 0; i < card.length && card[i] != null; i++) {
				// e.g. with stagger 100 at elapsed 150, card 0 is at 150 / span and card 2 is at t
				// 0 (elapsed -50).
				float t = progress(elapsed - i * stagger, span);
				posX[i] = fromX[i] + (int) ((toX[i] - fromX[i]) * t);
				posY[i] = fromY[i] + (int) ((toY[i] - fromY[i]) * t);
			}
			if (flip) {
				// The flip follows card 0's unstaggered timing and starts from card 0's side, so
				// every card is expected to start on the same side.
				float t = progress(elapsed, span);
				rate = Math.abs(1.0f - 2.0f * t);
				reverse = card[0].getReverse() != (t >= 0.5f);
			}
		}
	}
}
