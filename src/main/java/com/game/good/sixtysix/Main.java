/*
 * Creates and wires every part of one game in a fixed order: settings first, as engine, save,
 * bitmaps and brain read them, then the panel and button bar, then the saved game and the
 * connection. It is also its own surface callback: a size change reloads bitmaps through initSize
 * and starts the panel loop, and destruction stops it. Touches, resizes and saves run under the
 * lock on this object, the same lock the loop thread holds for each tick.
 */
package com.game.good.sixtysix;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * The game's drawing surface. It owns the engine, the settings and the other parts of one game,
 * and hands touches and surface changes on to the panel view.
 */
public class Main extends BasicCanvas implements SurfaceHolder.Callback {
	GeneralActivity context;
	GameSettings settings;
	GameEngine engine;
	GameLog log;
	GameSave save;
	GameStats stats;
	NetService net;
	NetOnlineServicePrivate onlinePrivate;
	SoundManager soundManager;
	BitmapManager bmpManager;
	BrainManager brain;
	PanelView vPanel;
	ButtonBar buttonBar;
	// ビューの大きさ（画面サイズ設定 2 ではディスプレイの大きさを使う）
	int layoutWidth;
	int layoutHeight;

	public Main(GeneralActivity context) {
		super(context);
		this.context = context;
		settings = new GameSettings(context);
		settings.load();
		engine = new GameEngine(this);
		log = new GameLog(context);
		save = new GameSave(this);
		stats = new GameStats(context);
		stats.load();
		onlinePrivate = new NetOnlineServicePrivate(this);
		save.loadSystemData();
		soundManager = new SoundManager(this);
		bmpManager = new BitmapManager(this);
		brain = new BrainManager(this);
		vPanel = new PanelView(this);
		buttonBar = new ButtonBar(this);
		// The brain is built before loadGame so a resumed game has its AI ready.
		vPanel.initBrain();
		loadGame();
		getHolder().addCallback(this);
		createNet();
	}

	// The connection for the chosen opponent (2 Bluetooth, 3 TCP/IP, 4/5 online); none against the computer
	void createNet() {
		if (net != null) {
			// The old connection is cleaned up before being replaced, whatever its type.
			net.clean();
		}
		int opponent = settings.getOpponent();
		// Both online types reuse the one onlinePrivate created in the constructor.
		net = (opponent == GameSettings.OPPONENT_BLUETOOTH) ? new NetBluetoothService(this) : (opponent == GameSettings.OPPONENT_TCPIP) ? new NetTcpService(this)
				: (opponent == GameSettings.OPPONENT_ONLINE_PRIVATE || opponent == GameSettings.OPPONENT_ONLINE_PUBLIC) ? onlinePrivate : null;
		if (net != null) {
			net.init();
			net.prepare();
		}
	}

	// 新しいゲームを始め、保存したゲームがあればそれを再開する
	void loadGame() {
		vPanel.newgame();
		// 通信対戦の保存はパネルの netSaveFlg で分かるので、保存設定だけで読み込む
		if (settings.getSave() && save.existData() && log.existSaveFile()) {
			GameLogData data = log.getGameLogData(GameLog.LOG_FILE_SAVE);
			// GameSave は AI レベルが違うと読み込まないので、棋譜も同じ条件で読み込む
			if (data != null && data.aiLevel == settings.getAILevel()) {
				log.data = data;
				save.loadData();
			}
		}
	}

	// 中断時の保存 (再生中は保存しない)
	void saveGame() {
		synchronized (this) {
			save.saveSystemData();
			// Nothing is saved in replay or when isSaved says no; finishAnimation runs first so
			// the saved state is the end of any running phase.
			if (!context.isReplayMode() && vPanel.isSaved()) {
				vPanel.finishAnimation();
				save.saveData();
				log.saveData();
			}
		}
	}

	@Override
	public boolean checkStretchPosition() {
		int zoom = settings.getZoom();
		return zoom == GameSettings.ZOOM_STRETCH2 || (zoom == GameSettings.ZOOM_CUSTOM && settings.getZoomStretch());
	}

	/**
	 * Zoom 1 stretches the layout to fill the canvas on both axes; 4 scales it by the width and
	 * height percentages, centred. 2 and the custom stretch move the parts out to the canvas edges
	 * (checkStretchPosition); 3 leaves the fitted layout.
	 */
	void setZoom() {
		int zoom = settings.getZoom();
		if (zoom == GameSettings.ZOOM_STRETCH1) {
			// Independent ratios: a 1080x1920 canvas over a 540x900 base gives 2.0 across and
			// about 2.13 down.
			ratioX = (float) width / baseWidth;
			ratioY = (float) height / baseHeight;
		} else if (zoom == GameSettings.ZOOM_CUSTOM) {
			// Scales the fitted ratios: 1.5 with width 80 gives 1.2.
			ratioX = ratioX * settings.getZoomWidth() / 100;
			ratioY = ratioY * settings.getZoomHeight() / 100;
		} else {
			return;
		}
		// Centres the scaled layout; one wider than the canvas gets a negative start.
		startPosX = (int) ((width - baseWidth * ratioX) / 2);
		startPosY = (int) ((height - baseHeight * ratioY) / 2);
	}

	// 画面サイズ設定とビットマップの読み込み
	public void initSize(int w, int h) {
		synchronized (this) {
			// bmpCardBack exists only after an earlier initSize, which tells a resize from the
			// first sizing.
			boolean resize = (vPanel.bmpCardBack != null);
			if (resize) {
				vPanel.resizeBitmapPre();
			}
			// The raw view size is kept so applySettings can run initSize with it again.
			layoutWidth = w;
			layoutHeight = h;
			if (settings.getScreenSize() == GameSettings.SCREEN_SIZE_AUTO_DISPLAY) {
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				w = metrics.widthPixels;
				h = metrics.heightPixels;
			}
			setSize(w, h, settings.getButtonPosition(), settings.getButtonSize());
			setZoom();
			buttonBar.initSize();
			vPanel.canvasWidth = w;
			// All bitmaps are recycled and reloaded at the new size before the card DrawBitmaps
			// and components are rebuilt from them.
			bmpManager.recycleAll();
			bmpManager.loadAll();
			vPanel.initCardBitmaps();
			vPanel.initComponent();
			if (resize) {
				vPanel.resizeBitmapPost();
			}
		}
		// Drawn outside this lock; forceDrawView locks only the holder.
		vPanel.forceDrawView();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		initSize(w, h);
		vPanel.startLoop();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		vPanel.stopLoop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();
		synchronized (this) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The button bar gets the press first; the panel sees it only if no button took
				// it.
				if (!buttonBar.clickEvent(x, y)) {
					vPanel.clickEvent(x, y);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				vPanel.touchEventMove(x, y);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				vPanel.touchEventUp(x, y);
				break;
			}
		}
		// Always consumed, so move and up events keep arriving.
		return true;
	}
}
