/*
 * Holds the game's user settings as plain fields that load() fills from the app's default shared
 * preferences, and hands them out through getters. Each preference is read by key, and a string
 * resource supplies the default when the key is absent. Integer settings are stored as strings and
 * parsed. Two extra fields hold the target and extra game points used in network play. setNetValue
 * copies the local values into them, and the net getters pick net or local values based on netFlg
 * and opponent. Until load() runs, every field keeps its Java default: 0, false or null.
 */
package com.game.good.sixtysix;

import android.content.Context;
import android.preference.PreferenceManager;

public class GameSettings implements Cloneable {
	/**
	 * Opponent codes stored in opponent; within this class only OPPONENT_AI is tested, by the net
	 * game-point getters.
	 */
	static final int OPPONENT_AI = 1;
	static final int OPPONENT_BLUETOOTH = 2;
	static final int OPPONENT_TCPIP = 3;
	static final int OPPONENT_ONLINE_PRIVATE = 4;
	static final int OPPONENT_ONLINE_PUBLIC = 5;
	static final int AI_LEVEL_1 = 1;
	static final int AI_LEVEL_2 = 2;
	static final int AI_LEVEL_3 = 3;
	static final int AI_LEVEL_4 = 4;
	static final int AI_LEVEL_5 = 5;
	static final int AI_LEVEL_X = 6;
	static final int EXTRA_GAME_POINTS_ENABLE = 1;
	static final int EXTRA_GAME_POINTS_DISABLE = 2;
	static final int ASC_SORT_SUITS_RANKS = 1;
	static final int ASC_SORT_RANKS_SUITS = 2;
	static final int DEC_SORT_SUITS_RANKS = 3;
	static final int DEC_SORT_RANKS_SUITS = 4;
	static final int SORT_DISABLE = 5;
	static final int ASC_SORT_ALTERNATE_SUITS = 6;
	static final int DEC_SORT_ALTERNATE_SUITS = 7;
	/**
	 * Animation codes rise with speed, from VERY_SLOW at 10 through FAST at 40 and VERY_FAST at
	 * 50, then DISABLE at 60 and CUSTOM at 70, even though the slower ones are declared further
	 * down.
	 */
	static final int ANIMATION_FAST = 40;
	static final int ANIMATION_VERY_FAST = 50;
	static final int ANIMATION_DISABLE = 60;
	static final int ANIMATION_CUSTOM = 70;
	static final int BUTTON_POSITION_TOP = 1;
	static final int BUTTON_POSITION_BOTTOM = 2;
	static final int BUTTON_POSITION_DISABLE = 3;
	static final int BUTTON_SIZE_SMALL = 1;
	static final int BUTTON_SIZE_LARGE = 2;
	static final int BUTTON_IMAGE1 = 1;
	static final int BUTTON_IMAGE2 = 2;
	static final int CONTROL_TAP1 = 1;
	static final int CONTROL_TAP2 = 2;
	static final int CONTROL_TAP_AND_DRAG = 3;
	static final int BACKGROUND_DEFAULT = 1;
	/**
	 * Background choices are a separate code space from the colour components, so
	 * BACKGROUND_CUSTOM (34) and the image codes (100 to 109) only need to stay distinct from one
	 * another.
	 */
	static final int BACKGROUND_CUSTOM = 34;
	static final int BACKGROUND_IMAGE1 = 100;
	static final int BACKGROUND_IMAGE2 = 101;
	static final int BACKGROUND_IMAGE3 = 102;
	static final int BACKGROUND_IMAGE4 = 103;
	static final int BACKGROUND_IMAGE5 = 104;
	static final int BACKGROUND_IMAGE6 = 105;
	static final int BACKGROUND_IMAGE7 = 106;
	static final int BACKGROUND_IMAGE8 = 107;
	static final int BACKGROUND_IMAGE9 = 108;
	static final int BACKGROUND_IMAGE10 = 109;
	static final int CARD_BACK_IMAGE1 = 1;
	static final int CARD_BACK_IMAGE2 = 2;
	static final int CARD_BACK_IMAGE3 = 3;
	static final int CARD_BACK_IMAGE4 = 4;
	static final int CARD_BACK_IMAGE5 = 5;
	static final int CARD_BACK_IMAGE6 = 6;
	static final int CARD_BACK_IMAGE7 = 7;
	static final int CARD_BACK_IMAGE8 = 8;
	static final int CARD_BACK_IMAGE9 = 9;
	static final int CARD_BACK_IMAGE10 = 10;
	static final int CARD_BACK_IMAGE11 = 11;
	static final int CARD_BACK_IMAGE12 = 12;
	static final int CARD_BACK_IMAGE13 = 13;
	static final int CARD_BACK_IMAGE14 = 14;
	static final int CARD_BACK_IMAGE15 = 15;
	static final int CARD_BACK_IMAGE16 = 16;
	static final int CARD_FACE_IMAGE1 = 1;
	static final int CARD_FACE_IMAGE2 = 2;
	static final int CARD_FACE_IMAGE3 = 3;
	static final int CARD_FACE_IMAGE4 = 4;
	static final int GRAPHICS_QUALITY_HIGH = 1;
	static final int GRAPHICS_QUALITY_LOW = 2;
	static final int SCREEN_AUTO = 1;
	static final int SCREEN_PORTRAIT1 = 2;
	static final int SCREEN_LANDSCAPE1 = 3;
	static final int SCREEN_PORTRAIT2 = 4;
	static final int SCREEN_LANDSCAPE2 = 5;
	static final int SCREEN_SIZE_AUTO_LAYOUT = 1;
	static final int SCREEN_SIZE_AUTO_DISPLAY = 2;
	static final int SCREEN_SIZE_AUTO_LAYOUT_2 = 3;
	static final int THEME_DEFAULT = 1;
	static final int THEME_DEFAULT_LIGHT = 2;
	static final int THEME_DEFAULT_DAYNIGHT = 3;
	static final int THEME_BASE = 4;
	static final int THEME_HOLO = 5;
	static final int THEME_HOLO_LIGHT = 6;
	static final int THEME_MATERIAL = 7;
	static final int THEME_MATERIAL_LIGHT = 8;
	static final int ZOOM_STRETCH1 = 1;
	static final int ZOOM_STRETCH2 = 2;
	static final int ZOOM_DISABLE = 3;
	static final int ZOOM_CUSTOM = 4;
	/**
	 * Discoverable codes are mapped to seconds by getDiscoverableDuration; DISCOVERABLE_DISABLE
	 * has no mapping and yields 0 there.
	 */
	static final int DISCOVERABLE_120 = 1;
	static final int DISCOVERABLE_180 = 2;
	static final int DISCOVERABLE_240 = 3;
	static final int DISCOVERABLE_300 = 4;
	static final int DISCOVERABLE_DISABLE = 5;
	static final int ANIMATION_SLOW = 20;
	static final int ANIMATION_VERY_SLOW = 10;
	static final int ANIMATION_MEDIUM = 30;
	static final int SCORE_IMAGE1 = 1;
	static final int SCORE_IMAGE2 = 2;
	static final int SCORE_IMAGE3 = 3;
	static final int LANGUAGE_AUTO = 1;
	static final int LANGUAGE_DEFAULT = 2;
	static final int LANGUAGE_JAPANESE = 3;
	static final String APPLICATION_NAME = "sixty-six";
	static final String ONLINE_START_HOST = "online.example";
	static final int ONLINE_START_PORT = 14438;
	static final String ONLINE_GAME_NAME = "sixty-six";
	static final String NET_PROTOCOL_VERSION = "1.20";
	static final int ONLINE_NOTIFY_INTERVAL = 15;
	/**
	 * Each of these fields mirrors one preference key read in load(), and its getter returns it
	 * unchanged unless noted otherwise.
	 */
	int opponent;
	int aiLevel;
	String playerName;
	String aiName;
	boolean showingNames;
	int playerNameSize;
	int targetGamePoints;
	int extraGamePoints;
	boolean score;
	boolean autoDraw;
	boolean autoMeld;
	boolean autoFaceDown;
	int autoSort;
	int animation;
	int animationCut;
	int animationMessage;
	int animationTrick;
	int animationRate;
	int frameRate;
	int buttonPosition;
	int buttonSize;
	int buttonImage;
	boolean confirm;
	int control;
	int background;
	int bgColorRed;
	int bgColorGreen;
	int bgColorBlue;
	int cardBack;
	int cardFace;
	int scoreImage;
	int graphicsQuality;
	boolean save;
	int screenOrientation;
	int screenSize;
	boolean sound;
	int soundVolume;
	boolean titleBar;
	boolean fullScreen;
	int theme;
	int zoom;
	int zoomWidth;
	int zoomHeight;
	boolean zoomStretch;
	boolean turningOn;
	int discoverable;
	int port;
	String onlineName;
	int logSize;
	int language;
	/**
	 * Every preference read goes through this context, so it must be non-null before load() is
	 * called.
	 */
	Context context;
	/**
	 * When true, the net game-point getters return the net values even when the opponent is the
	 * AI.
	 */
	boolean netFlg;
	/**
	 * Agreed values for network play, filled by setNetValue or by the explicit setters, and read
	 * only through the net getters.
	 */
	int netTargetGamePoints;
	int netExtraGamePoints;

	/**
	 * Only stores the context; the settings stay at their defaults until load() is called.
	 */
	public GameSettings(Context context) {
		this.context = context;
		this.netFlg = false;
	}

	public void setNetFlg(boolean flg) {
		this.netFlg = flg;
	}

	@Override
	public GameSettings clone() {
		try {
			return (GameSettings) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Reads the preferences one at a time in this order. If a parse or type error is thrown
	 * partway through, the fields already assigned keep their new values and the later fields keep
	 * whatever they held before. The net fields are not touched here, so call setNetValue
	 * afterwards if they should follow the reloaded values.
	 */
	public void load() {
		opponent = getIntegerPreference("opponent", R.string.pd_opponent);
		aiLevel = getIntegerPreference("ai_level", R.string.pd_ai_level);
		playerName = getStringPreference("player_name", R.string.pd_player_name);
		aiName = getStringPreference("ai_name", R.string.pd_ai_name);
		showingNames = getBooleanPreference("showing_names", R.string.pd_showing_names);
		playerNameSize = getIntegerPreference("player_name_size", R.string.pd_player_name_size);
		targetGamePoints = getIntegerPreference("target_game_points", R.string.pd_target_game_points);
		extraGamePoints = getIntegerPreference("extra_game_points", R.string.pd_extra_game_points);
		score = getBooleanPreference("score", R.string.pd_score);
		autoDraw = getBooleanPreference("auto_draw", R.string.pd_auto_draw);
		autoMeld = getBooleanPreference("auto_meld", R.string.pd_auto_meld);
		autoFaceDown = getBooleanPreference("face_down", R.string.pd_face_down);
		autoSort = getIntegerPreference("sort", R.string.pd_sort);
		animation = getIntegerPreference("animation", R.string.pd_animation);
		animationRate = getIntegerPreference("animation_rate", R.string.pd_animation_rate);
		animationCut = getIntegerPreference("animation_cut", R.string.pd_animation_cut);
		animationMessage = getIntegerPreference("animation_message", R.string.pd_animation_message);
		animationTrick = getIntegerPreference("animation_trick", R.string.pd_animation_trick);
		frameRate = getIntegerPreference("frame_rate", R.string.pd_frame_rate);
		buttonPosition = getIntegerPreference("button_position", R.string.pd_button_position);
		buttonSize = getIntegerPreference("button_size", R.string.pd_button_size);
		buttonImage = getIntegerPreference("button_image", R.string.pd_button_image);
		confirm = getBooleanPreference("confirm", R.string.pd_confirm);
		control = getIntegerPreference("control", R.string.pd_control);
		background = getIntegerPreference("background", R.string.pd_background);
		bgColorRed = getIntegerPreference("bg_color_red", R.string.pd_bg_color_red);
		bgColorGreen = getIntegerPreference("bg_color_green", R.string.pd_bg_color_green);
		bgColorBlue = getIntegerPreference("bg_color_blue", R.string.pd_bg_color_blue);
		cardBack = getIntegerPreference("card_back", R.string.pd_card_back);
		cardFace = getIntegerPreference("card_face", R.string.pd_card_face);
		scoreImage = getIntegerPreference("score_image", R.string.pd_score_image);
		graphicsQuality = getIntegerPreference("graphics_quality", R.string.pd_graphics_quality);
		save = getBooleanPreference("save", R.string.pd_save);
		screenOrientation = getIntegerPreference("screen_orientation", R.string.pd_screen_orientation);
		screenSize = getIntegerPreference("screen_size", R.string.pd_screen_size);
		sound = getBooleanPreference("sound", R.string.pd_sound);
		soundVolume = getIntegerPreference("sound_volume", R.string.pd_sound_volume);
		titleBar = getBooleanPreference("title_bar", R.string.pd_title_bar);
		theme = getIntegerPreference("theme", R.string.pd_theme);
		fullScreen = getBooleanPreference("full_screen", R.string.pd_full_screen);
		zoom = getIntegerPreference("zoom", R.string.pd_zoom);
		zoomWidth = getIntegerPreference("zoom_width", R.string.pd_zoom_width);
		zoomHeight = getIntegerPreference("zoom_height", R.string.pd_zoom_height);
		zoomStretch = getBooleanPreference("zoom_stretch", R.string.pd_zoom_stretch);
		turningOn = getBooleanPreference("turning_on", R.string.pd_turning_on);
		discoverable = getIntegerPreference("discoverable", R.string.pd_discoverable);
		port = getIntegerPreference("port", R.string.pd_port);
		onlineName = getStringPreference("online_name", R.string.pd_online_name);
		logSize = getIntegerPreference("log_size", R.string.pd_log_size);
		language = getIntegerPreference("language", R.string.pd_language);
	}

	/**
	 * Takes a snapshot of the local target and extra points. Later calls to load() do not change
	 * the net values until this method is called again.
	 */
	public void setNetValue() {
		netTargetGamePoints = targetGamePoints;
		netExtraGamePoints = extraGamePoints;
	}

	/**
	 * The stored value and the resource default are both strings. For example, a stored "3"
	 * becomes 3. A missing key falls back to the resource text, which must also be numeric,
	 * because any non-numeric text makes Integer.parseInt throw NumberFormatException.
	 */
	int getIntegerPreference(String key, int id) {
		String defaultValue = context.getResources().getString(id);
		String value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
		return Integer.parseInt(value);
	}

	/**
	 * Boolean.parseBoolean returns true only for "true", ignoring case, so any other resource text
	 * gives a default of false. The stored value itself must be a real boolean entry, because
	 * SharedPreferences.getBoolean throws ClassCastException if the key holds a string.
	 */
	boolean getBooleanPreference(String key, int id) {
		String s = context.getResources().getString(id);
		boolean defaultValue = Boolean.parseBoolean(s);
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
	}

	/**
	 * Returns the stored string, or the resource text when the key is absent.
	 */
	String getStringPreference(String key, int id) {
		String defaultValue = context.getResources().getString(id);
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public int getOpponent() {
		return opponent;
	}

	public int getAILevel() {
		return aiLevel;
	}

	public String getPlayerName() {
		return playerName;
	}

	public String getAIName() {
		return aiName;
	}

	public boolean getShowingNames() {
		return showingNames;
	}

	public int getPlayerNameSize() {
		return playerNameSize;
	}

	public int getTargetGamePoints() {
		return targetGamePoints;
	}

	public int getExtraGamePoints() {
		return extraGamePoints;
	}

	public boolean getShowScore() {
		return score;
	}

	public boolean getAutoDraw() {
		return autoDraw;
	}

	public boolean getAutoMeld() {
		return autoMeld;
	}

	public boolean getAutoFaceDown() {
		return autoFaceDown;
	}

	public int getAutoSort() {
		return autoSort;
	}

	public int getAnimation() {
		return animation;
	}

	public int getAnimationRate() {
		return animationRate;
	}

	public int getAnimationCut() {
		return animationCut;
	}

	public int getAnimationMessage() {
		return animationMessage;
	}

	public int getAnimationTrick() {
		return animationTrick;
	}

	public int getFrameRate() {
		return frameRate;
	}

	public int getButtonPosition() {
		return buttonPosition;
	}

	public int getButtonSize() {
		return buttonSize;
	}

	public int getButtonImage() {
		return buttonImage;
	}

	public boolean getConfirm() {
		return confirm;
	}

	public int getControl() {
		return control;
	}

	/**
	 * Returns the background choice code, one of the BACKGROUND_* values, rather than a packed
	 * colour; the separate red, green and blue components come from the three getters below.
	 */
	public int getBackgroundColor() {
		return background;
	}

	public int getBackgroundColorRed() {
		return bgColorRed;
	}

	public int getBackgroundColorGreen() {
		return bgColorGreen;
	}

	public int getBackgroundColorBlue() {
		return bgColorBlue;
	}

	public int getCardBack() {
		return cardBack;
	}

	public int getCardFace() {
		return cardFace;
	}

	public int getScoreImage() {
		return scoreImage;
	}

	public int getGraphicsQuality() {
		return graphicsQuality;
	}

	public boolean getSave() {
		return save;
	}

	public int getScreenOrientation() {
		return screenOrientation;
	}

	public int getScreenSize() {
		return screenSize;
	}

	public boolean getSound() {
		return sound;
	}

	public int getSoundVolume() {
		return soundVolume;
	}

	public boolean getTitleBar() {
		return titleBar;
	}

	public int getTheme() {
		return theme;
	}

	public boolean getFullScreen() {
		return fullScreen;
	}

	public int getZoom() {
		return zoom;
	}

	public int getZoomWidth() {
		return zoomWidth;
	}

	public int getZoomHeight() {
		return zoomHeight;
	}

	public boolean getZoomStretch() {
		return zoomStretch;
	}

	public boolean getTurningOn() {
		return turningOn;
	}

	public int getDiscoverable() {
		return discoverable;
	}

	/**
	 * Maps the stored discoverable code to seconds. For example, discoverable = DISCOVERABLE_240
	 * (3) gives 240. DISCOVERABLE_DISABLE (5), or any code not listed, leaves duration at 0.
	 */
	public int getDiscoverableDuration() {
		int duration = 0;

		switch (discoverable) {
		case DISCOVERABLE_120:
			duration = 120;
			break;
		case DISCOVERABLE_180:
			duration = 180;
			break;
		case DISCOVERABLE_240:
			duration = 240;
			break;
		case DISCOVERABLE_300:
			duration = 300;
			break;
		}

		return duration;
	}

	public int getPort() {
		return port;
	}

	public String getOnlineName() {
		// Turns null into an empty string, so callers get "" even after setOnlineName(null).
		return onlineName == null ? "" : onlineName;
	}

	/**
	 * Changes only the in-memory value; nothing is written back to preferences, and the next
	 * load() overwrites it.
	 */
	public void setOnlineName(String value) {
		onlineName = value;
	}

	public int getLogSize() {
		return logSize;
	}

	public int getLanguage() {
		return language;
	}

	/**
	 * Overrides whatever setNetValue copied, for example with a value received from the other
	 * side.
	 */
	public void setNetTargetGamePoints(int value) {
		netTargetGamePoints = value;
	}

	// Local games against the AI use the own setting, others the negotiated value.
	public int getNetTargetGamePoints() {
		// Traced cases: with opponent = OPPONENT_BLUETOOTH (2) and netFlg false, the net value is
		// returned. With opponent = OPPONENT_AI and netFlg true, the net value is also returned.
		// Only the AI opponent with netFlg false returns targetGamePoints.
		if (netFlg || opponent != OPPONENT_AI) {
			return netTargetGamePoints;
		} else {
			return targetGamePoints;
		}
	}

	public void setNetExtraGamePoints(int value) {
		netExtraGamePoints = value;
	}

	/**
	 * Applies the same selection rule as getNetTargetGamePoints, but to the extra game points.
	 */
	public int getNetExtraGamePoints() {
		if (netFlg || opponent != OPPONENT_AI) {
			return netExtraGamePoints;
		} else {
			return extraGamePoints;
		}
	}
}
