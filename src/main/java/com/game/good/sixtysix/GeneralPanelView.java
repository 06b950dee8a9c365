/*
 * Runs the game on a background thread that calls tick at the configured frame rate, under the
 * same lock on main that touches and the activity take. The state field picks each tick's work: in
 * state 4 the running animation phase is advanced by elapsed time and, once its duration is over,
 * the subclass's process() picks what comes next; states 5, 6 and 10 call the turn and net hooks.
 * A phase is set up by a setMotion method, which fills a Motion and its Layout, then begun by
 * startAnimation, which picks the duration from the manager's type. Frames are drawn in layers:
 * background, cards on layer 1, layout, cards on layer 0, foreground, button bar.
 */
package com.game.good.sixtysix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextPaint;
import android.view.SurfaceHolder;
import android.widget.Toast;

/**
 * Base of the game view: the view state, the game loop, the animation driver and the frame
 * drawing. PanelView supplies the game through the hooks declared abstract here.
 *
 * View state: 0 idle, 4 animation phase running, 5 the opponent's move, 6 the local player's move,
 * 9/10 net connection and handshake.
 */
public abstract class GeneralPanelView {
	// base durations in ms: flip, move, stagger between the cards of a deal
	static final int DURATION_FLIP = 200;
	static final int DURATION_MOVE = 300;
	static final int DURATION_STAGGER = 70;

	Main main;
	int state;
	AnimationManager anmManager;
	int canvasWidth;
	int cardWidth;
	DrawBitmap bmpCardBack;
	DrawBitmap[] bmpCardFace;

	/**
	 * checkNet also needs main.net, so this flag alone doesn't mean a connection exists.
	 */
	boolean netFlg;
	boolean errorNetFlg;
	NetOnlineNotify onlineNotify;
	/**
	 * When set, the next resume rebuilds brain, game and connection.
	 */
	boolean newLevelFlg;
	/**
	 * Asks for one redraw on the next tick outside an animation.
	 */
	boolean initDrawViewFlg;
	boolean replayStopFlg;
	boolean replayWaitFlg;
	/**
	 * While set, every duration is 0 and drawView paints nothing, so a replay can jump ahead
	 * without waiting.
	 */
	boolean skipReplayFlg;

	// motions (see AnimationManager)
	AnimationManager.Motion mMove;
	AnimationManager.Motion mFlip;
	AnimationManager.Motion mFlipAndMove;
	AnimationManager.MotionAll mMoveAll;
	AnimationManager.MotionAll mMoveAllTypeB;
	AnimationManager.MotionAll mMoveAllTypeC;
	AnimationManager.MotionAll mFlipAll;
	AnimationManager.Layout mMoveLayout;
	AnimationManager.Layout mFlipLayout;
	AnimationManager.LayoutAll mMoveAllLayout;
	AnimationManager.LayoutAll mFlipAllLayout;
	/**
	 * Length in ms of a type 4 phase; the animation rate does not scale it.
	 */
	int motionWait;
	// set by startAnimation, cleared when the phase's process() runs
	boolean anmRunning;

	// loop
	Thread loopThread;
	/**
	 * volatile because stopLoop clears it from a thread other than the loop's.
	 */
	volatile boolean loopFlg;
	/**
	 * Set between onPause and onResume; the loop still paints animation frames but runs no game
	 * step.
	 */
	boolean pauseFlg;
	boolean runStopFlg;

	public GeneralPanelView(Main main) {
		this.main = main;
		anmManager = new AnimationManager();
		// The motions must exist before any hook or draw reads them.
		initAnimation();
	}

	// hooks
	abstract void initComponent();
	abstract void initNewgame(boolean online);
	abstract void initNewgameEnd();
	abstract void doNewgame();
	abstract void initBrain();
	abstract boolean isSaved();
	abstract void process();
	abstract void aiturn();
	abstract void myturn();
	abstract boolean clickEvent(int x, int y);
	abstract void setTitleBar();
	abstract void clickOpponents();
	abstract void clickRules();
	abstract void clickReplayPlay();
	abstract boolean checkReplayPlay();
	abstract void clickReplayBack();
	abstract boolean checkReplayBack();
	abstract void clickReplayNext();
	abstract boolean checkReplayNext();
	abstract void drawLayout(Canvas canvas);
	abstract void drawLayoutForeground(Canvas canvas);
	abstract void doNet();
	abstract void doNetInit();
	abstract void doNetError();

	// カード画像（BitmapManager の読み込み後）
	void initCardBitmaps() {
		// Must run after bmpManager.loadAll, since these DrawBitmaps wrap the manager's bitmaps;
		// initSize calls it right after loading.
		BitmapManager bmpManager = main.bmpManager;
		bmpCardBack = new DrawBitmap(main, bmpManager.bmpCardBack);
		bmpCardFace = new DrawBitmap[bmpManager.bmpCardFace.length];
		for (int i = 0; i < bmpCardFace.length; i++) {
			bmpCardFace[i] = new DrawBitmap(main, bmpManager.bmpCardFace[i]);
		}
		cardWidth = new DrawBitmap(main, bmpManager.bmpCard1).getWidth();
	}

	DrawBitmap getDrawBitmapCard(Card card) {
		// Card keys start at 1: key 1 maps to bmpCardFace[0].
		return bmpCardFace[card.getKey() - 1];
	}

	void newgame() {
		// Order matters: the motions are reset and state returns to 0 after doNewgame, so
		// initNewgameEnd sees a fresh, idle view.
		doNewgame();
		initAnimation();
		initNewgame(false);
		state = 0;
		initNewgameEnd();
		drawView();
	}

	//--------------------------------------------
	// loop

	void startLoop() {
		// Only one loop thread: a repeated surfaceChanged keeps the running one.
		if (loopThread != null) {
			return;
		}
		loopFlg = true;
		loopThread = new Thread(new Runnable() {
			public void run() {
				while (loopFlg) {
					long start = SystemClock.uptimeMillis();
					tick();
					// The frame budget is 1000 / frame rate minus the tick's own time: at 30 fps a
					// 12 ms tick sleeps 21 ms, and a tick over budget starts the next one at once.
					long rest = 1000 / main.settings.getFrameRate() - (SystemClock.uptimeMillis() - start);
					if (rest > 0) {
						try {
							Thread.sleep(rest);
						} catch (InterruptedException e) {
							// An interrupt from stopLoop ends the thread even in the middle of a
							// sleep.
							return;
						}
					}
				}
			}
		});
		loopThread.start();
	}

	void stopLoop() {
		Thread t = loopThread;
		if (t == null) {
			return;
		}
		loopFlg = false;
		// Cleared before the join, so a later startLoop can create a new thread.
		loopThread = null;
		t.interrupt();
		try {
			// Waits for the current tick to end; a caller holding the lock on main here would wait
			// on a tick that is itself waiting for that lock.
			t.join();
		} catch (InterruptedException e) {
			// Keeps the interrupt status for the caller.
			Thread.currentThread().interrupt();
		}
	}

	// One loop iteration without the sleep
	void tick() {
		synchronized (main) {
			// Paused or stopped: no game step runs, though a running animation is still painted
			// below.
			if (!pauseFlg && !runStopFlg) {
				if (state == 4) {
					long elapsed = anmManager.getElapsed();
					updateMotion(elapsed);
					// When the phase has had its full duration, paint its last frame and let
					// process() choose the next; clearing anmRunning first keeps process() from
					// running twice for one phase.
					if (anmRunning && elapsed >= anmManager.duration) {
						anmRunning = false;
						drawView();
						process();
					}
				} else if (state == 5) {
					aiturn();
				} else if (state == 6) {
					myturn();
				} else if (state == 10) {
					doNetInit();
				}
			}
			// State 4 repaints every tick; other states repaint only when initDrawViewFlg asks,
			// otherwise frames come from explicit drawView calls.
			if (state == 4 || initDrawViewFlg) {
				initDrawViewFlg = false;
				drawView();
			}
		}
	}

	void pausePanelView() {
		synchronized (main) {
			pauseFlg = true;
		}
	}

	void resumePanelView() {
		synchronized (main) {
			pauseFlg = false;
			// A level change noted while paused takes effect here as a fresh game with a new brain
			// and connection.
			if (newLevelFlg) {
				newLevelFlg = false;
				initBrain();
				newgame();
				main.createNet();
			}
			// forceDrawView ignores skipReplayFlg, so the screen is always repainted on resume.
			forceDrawView();
		}
	}

	// 保存の前に、実行中のアニメーションを最後まで進める
	void finishAnimation() {
		// A process() can start the next phase and set anmRunning again, so this runs the whole
		// chain of phases to its end without drawing or waiting.
		while (state == 4 && anmRunning) {
			anmRunning = false;
			process();
		}
	}

	void stopRunState() {
		runStopFlg = true;
	}

	void resumeRunState() {
		runStopFlg = false;
	}

	void setReplayStopFlg(boolean flg) {
		replayStopFlg = flg;
	}

	//--------------------------------------------
	// animation

	int getThinkState() {
		return (main.engine.getTurn() == GameEngine.PLAYER_S) ? 6 : 5;
	}

	int getAnimationRate() {
		return main.settings.getAnimationRate();
	}

	// base duration scaled by the animation rate; nothing lasts while a replay skips ahead
	long scaleDuration(int ms) {
		if (skipReplayFlg) {
			return 0;
		}
		// At rate 50, DURATION_MOVE 300 lasts 150 ms; at rate 200, 600 ms.
		return (long) ms * getAnimationRate() / 100;
	}

	void startAnimation() {
		int type = anmManager.getType();
		long duration = 0;
		if (type == 4) {
			duration = skipReplayFlg ? 0 : motionWait;
		} else if (type == 2 || type == 3) {
			duration = scaleDuration(DURATION_FLIP);
		} else if (type == 5 || type == 6 || type == 14) {
			duration = scaleDuration(DURATION_MOVE);
		} else if (type == 8) {
			// Count the cards up to the first null; each starts one stagger after the previous, so
			// at rate 100 five cards take 4 * 70 + 300 = 580 ms.
			int n = 0;
			while (n < mMoveAllTypeC.card.length && mMoveAllTypeC.card[n] != null) {
				n++;
			}
			duration = scaleDuration(DURATION_STAGGER) * (n - 1) + scaleDuration(DURATION_MOVE);
		}
		// Types not listed get duration 0 and end on the next tick.
		anmManager.start(duration);
		anmRunning = true;
		state = 4;
		// Puts the cards at their start positions before the first frame.
		updateMotion(0);
	}

	void stopAnimation(int next) {
		// stopAnimation ends the phase and repaints; cancelAnimation is the same without the
		// repaint.
		cancelAnimation(next);
		drawView();
	}

	void cancelAnimation(int next) {
		anmManager.clear();
		anmRunning = false;
		state = next;
	}

	void initAnimation() {
		// Fresh Motion and Layout objects, so nothing from an earlier game lingers in them.
		anmManager.clear();
		anmRunning = false;
		mMove = new AnimationManager.Motion();
		mFlip = new AnimationManager.Motion();
		mFlipAndMove = new AnimationManager.Motion();
		mMoveAll = new AnimationManager.MotionAll();
		mMoveAllTypeB = new AnimationManager.MotionAll();
		mMoveAllTypeC = new AnimationManager.MotionAll();
		mFlipAll = new AnimationManager.MotionAll();
		mMoveLayout = new AnimationManager.Layout();
		mFlipLayout = new AnimationManager.Layout();
		mMoveAllLayout = new AnimationManager.LayoutAll();
		mFlipAllLayout = new AnimationManager.LayoutAll();
	}

	// Positions of the running phase after elapsed ms
	void updateMotion(long elapsed) {
		int type = anmManager.getType();
		// Types 2 and 3 flip, 5, 6 and 8 move, 14 flips one card while others move, all with the
		// same scaled timings startAnimation used for the duration.
		long move = scaleDuration(DURATION_MOVE);
		if (type == 2) {
			mFlipLayout.update(AnimationManager.progress(elapsed, scaleDuration(DURATION_FLIP)), true);
		} else if (type == 3) {
			mFlipAllLayout.update(elapsed, 0, scaleDuration(DURATION_FLIP), true);
		} else if (type == 5) {
			mMoveLayout.update(AnimationManager.progress(elapsed, move), false);
		} else if (type == 6) {
			mMoveAllLayout.update(elapsed, 0, move, false);
		} else if (type == 8) {
			// Type 8 passes the stagger to the layout, matching the longer duration startAnimation
			// gave it.
			mMoveAllLayout.update(elapsed, scaleDuration(DURATION_STAGGER), move, false);
		} else if (type == 14) {
			mFlipLayout.update(AnimationManager.progress(elapsed, move), true);
			mMoveAllLayout.update(elapsed, 0, move, false);
		}
	}

	void setMotionWait(int ms) {
		motionWait = ms;
	}

	// Waits are not scaled by the animation rate, so the cut result shows even without animation
	void animationWait() {
	}

	void setMotionMove(Card card, DrawBitmap from, DrawBitmap to) {
		setMotionMove(card, from, to, 0);
	}

	void setMotionMove(Card card, DrawBitmap from, DrawBitmap to, int layer) {
		mMove.card = card;
		// The layer decides where drawMotion paints the card: 1 under the layout, 0 over it.
		mMove.type = layer;
		mMoveLayout.set(card, from, to);
	}

	void setMotionMoveAll(Card[] card, DrawBitmap[] from, DrawBitmap[] to) {
		setMotionMoveAll(card, from, to, 0);
	}

	void setMotionMoveAll(Card[] card, DrawBitmap[] from, DrawBitmap[] to, int layer) {
		mMoveAll.card = card;
		mMoveAll.type = layer;
		mMoveAllLayout.set(card, from, to);
	}

	void setMotionMoveAllTypeC(Card[] card, DrawBitmap[] from, DrawBitmap[] to, int layer) {
		mMoveAllTypeC.card = card;
		mMoveAllTypeC.type = layer;
		// Type C shares mMoveAllLayout with setMotionMoveAll, so only one of the two can be set up
		// at a time.
		mMoveAllLayout.set(card, from, to);
	}

	void setMotionFlip(Card card, DrawBitmap at) {
		setMotionFlip(card, at, 0);
	}

	void setMotionFlip(Card card, DrawBitmap at, int layer) {
		mFlip.card = card;
		mFlip.type = layer;
		// A flip stays in place, so start and end are the same bitmap.
		mFlipLayout.set(card, at, at);
	}

	void setMotionFlipAll(Card[] card, DrawBitmap[] at, int layer) {
		mFlipAll.card = card;
		mFlipAll.type = layer;
		mFlipAllLayout.set(card, at, at);
	}

	/**
	 * card moves from -> to while turning over, and the others move along. The mirror and rotation
	 * options are always off here and are not used.
	 */
	void setMotionPlayCardFlip(Card card, DrawBitmap from, DrawBitmap to, int layer, boolean flipX, float angleFrom,
			float angleTo, Card[] others, DrawBitmap[] othersFrom, DrawBitmap[] othersTo, boolean othersFlipX,
			float othersAngle) {
		mFlipAndMove.card = card;
		mFlipAndMove.type = layer;
		mFlipLayout.set(card, from, to);
		// The other cards use mMoveAll and mMoveAllLayout, which drawMotion paints for type 14
		// alongside the flipping card.
		setMotionMoveAll(others, othersFrom, othersTo, layer);
	}

	//--------------------------------------------
	// draw

	void drawView() {
		if (skipReplayFlg) {
			return;
		}
		forceDrawView();
	}

	void forceDrawView() {
		SurfaceHolder holder = main.getHolder();
		// Locking the holder keeps the loop and UI threads from locking the canvas at the same
		// time.
		synchronized (holder) {
			Canvas canvas = holder.lockCanvas();
			// lockCanvas gives null when there is no surface, before surfaceChanged or after
			// surfaceDestroyed; the frame is dropped.
			if (canvas == null) {
				return;
			}
			try {
				drawAll(canvas);
			} finally {
				// Posted in finally, so a draw that throws still releases the canvas.
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	// One frame
	void drawAll(Canvas canvas) {
		drawBackground(canvas);
		drawMotion(canvas, 1);
		drawLayout(canvas);
		drawMotion(canvas, 0);
		drawLayoutForeground(canvas);
		main.buttonBar.draw(canvas);
	}

	void drawBackground(Canvas canvas) {
		GameSettings settings = main.settings;
		int bg = settings.getBackgroundColor();
		if (bg >= GameSettings.BACKGROUND_IMAGE1 && main.bmpManager.bmpBackground != null) {
			Bitmap bmp = main.bmpManager.bmpBackground.getBitmap();
			// The image is stretched over the whole canvas, its aspect ratio ignored.
			canvas.drawBitmap(bmp, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
		} else if (bg == GameSettings.BACKGROUND_CUSTOM) {
			canvas.drawRGB(settings.getBackgroundColorRed(), settings.getBackgroundColorGreen(),
					settings.getBackgroundColorBlue());
		} else {
			// presets 1..33; 1 (default green) also when an image is missing
			int n = (bg <= 33) ? bg : 1;
			canvas.drawRGB(BackgroundColor.getRed(n), BackgroundColor.getGreen(n), BackgroundColor.getBlue(n));
		}
	}

	// Cards of the running phase that are out of the layout: layer 1 under it, layer 0 on top
	void drawMotion(Canvas canvas, int layer) {
		if (state != 4) {
			return;
		}
		int type = anmManager.getType();
		// Single-card phases are chosen here; the mMoveAll group is checked separately below so
		// type 14 paints both its flipping card and the cards moving along.
		if ((type == 2 && mFlip.type == layer) || (type == 14 && mFlipAndMove.type == layer)) {
			drawMotionCard(canvas, mFlipLayout.card, mFlipLayout.posX, mFlipLayout.posY, mFlipLayout.reverse,
					mFlipLayout.rate);
		} else if (type == 5 && mMove.type == layer) {
			drawMotionCard(canvas, mMoveLayout.card, mMoveLayout.posX, mMoveLayout.posY, mMoveLayout.reverse, 1.0f);
		} else if (type == 3 && mFlipAll.type == layer) {
			drawMotionCards(canvas, mFlipAllLayout, true);
		} else if (type == 8 && mMoveAllTypeC.type == layer) {
			drawMotionCards(canvas, mMoveAllLayout, false);
		}
		if ((type == 6 || type == 14) && mMoveAll.type == layer) {
			drawMotionCards(canvas, mMoveAllLayout, false);
		}
	}

	void drawMotionCards(Canvas canvas, AnimationManager.LayoutAll layout, boolean flip) {
		for (int i = 0; i < layout.card.length && layout.card[i] != null; i++) {
			Card card = layout.card[i];
			// In a flip the whole group shares the layout's side and width; in a move each card
			// shows its own side at full width.
			drawMotionCard(canvas, card, layout.posX[i], layout.posY[i], flip ? layout.reverse : card.getReverse(),
					flip ? layout.rate : 1.0f);
		}
	}

	void drawMotionCard(Canvas canvas, Card card, int x, int y, boolean reverse, float rate) {
		DrawBitmap bmp = reverse ? bmpCardBack : getDrawBitmapCard(card);
		// A rate below 1 narrows the card horizontally for the flip while its height stays.
		if (rate < 1.0f) {
			main.drawBitmapResizeWithoutRatio(canvas, bmp, x, y, rate, 1.0f);
		} else {
			main.drawBitmapWithoutRatio(canvas, bmp, x, y);
		}
	}

	void showToast(final int resId) {
		// Toasts must be shown on the UI thread, so the loop thread posts through the activity's
		// handler.
		main.context.handler.post(new Runnable() {
			public void run() {
				Toast.makeText(main.context, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	//--------------------------------------------
	// text lines (player name, notices)

	int getFontSizeName() {
		// The name size follows main's rate and the horizontal ratio, so names grow with the zoom.
		return (int) (main.settings.getPlayerNameSize() * main.getRate() * main.getRatioX());
	}

	TextPaint getInfoLineTextPaint(int size) {
		TextPaint p = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(size);
		p.setColor(Color.WHITE);
		return p;
	}

	int getInfoLineTextWidth(TextPaint p, String text) {
		return (int) Math.ceil(p.measureText(text));
	}

	int getInfoLineTextHeight(TextPaint p) {
		Paint.FontMetrics fm = p.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	// The text with its top-left at (x1, y1), on a dark box from (x1, y1) to (x2, y2 + h)
	void drawInfoLineText(Canvas canvas, TextPaint p, String text, int w, int h, int x1, int y1, int x2, int y2) {
		Paint box = new Paint();
		box.setColor(Color.argb(128, 0, 0, 0));
		canvas.drawRect(x1, y1, x2, y2 + h, box);
		// drawText takes the baseline; subtracting the negative ascent moves the text down so its
		// top sits at y1.
		canvas.drawText(text, x1, y1 - p.getFontMetrics().ascent, p);
	}

	// A one-line notice in the middle of the canvas
	void drawNotification(Canvas canvas, String text) {
		TextPaint p = getInfoLineTextPaint(getFontSizeName());
		int w = getInfoLineTextWidth(p, text);
		int h = getInfoLineTextHeight(p);
		// Centred: a 300-wide text on a 1080-wide canvas starts at x = 390.
		int x = (canvasWidth - w) / 2;
		int y = (main.getCanvasHeight() - h) / 2;
		drawInfoLineText(canvas, p, text, w, h, x, y, x + w, y);
	}

	//--------------------------------------------
	// net

	boolean checkNet() {
		return netFlg && main.net != null;
	}

	// online private / public
	boolean checkNetOnline() {
		int opponent = main.settings.getOpponent();
		return checkNet() && (opponent == GameSettings.OPPONENT_ONLINE_PRIVATE || opponent == GameSettings.OPPONENT_ONLINE_PUBLIC);
	}

	boolean checkNetConnection() {
		return main.net != null && main.net.isConnected();
	}

	void setNetFlg(boolean flg) {
		netFlg = flg;
		// Stored in the settings object too, besides this view.
		main.settings.setNetFlg(flg);
	}

	// The connection broke: stop reading and tell the user
	void errorNet() {
		errorNetFlg = true;
		// State 0 stops turn and net steps on the loop.
		state = 0;
		main.net.showLostConnectionMessage();
		doNetError();
	}

	String getNetInitText() {
		return GameSettings.APPLICATION_NAME + " " + GameSettings.NET_PROTOCOL_VERSION;
	}

	boolean checkNetProtocolServer(String text) {
		return checkNetProtocol(text);
	}

	boolean checkNetProtocolClient(String text) {
		return checkNetProtocol(text);
	}

	// A peer of another protocol version ends the connection attempt
	boolean checkNetProtocol(String text) {
		// The peer's text must match the application name and protocol version exactly; any
		// difference fails.
		if (getNetInitText().equals(text)) {
			return true;
		}
		showToast(R.string.net_msg_version);
		errorNet();
		return false;
	}
}
