/*
 * Builds display text for the point settings from Android resources. getSettingInfo writes each
 * label and its value on separate lines, followed by a blank line, first for target points and
 * then for extra points. Target points are shown as the number itself, while extra points are
 * looked up in a pair of resource arrays.
 */
package com.game.good.sixtysix;

import android.content.Context;
import android.content.res.Resources;

public class GameRules {
	Context context;

	public GameRules(Context context) {
		this.context = context;
	}

	public String getSettingInfo(GameSettings settings) {
		String space = "\n";
		String infoString = "";
		Resources rs = context.getResources();
		infoString += rs.getString(R.string.p_target_game_points) + space;
		infoString += getTargetGamePoints(settings.getNetTargetGamePoints()) + space;
		infoString += space;
		infoString += rs.getString(R.string.p_extra_game_points) + space;
		infoString += getExtraGamePoints(settings.getNetExtraGamePoints()) + space;
		infoString += space;
		return infoString;
	}

	public String getTargetGamePoints(int targetGamePoints) {
		return getTargetGamePoints(String.valueOf(targetGamePoints));
	}

	public String getExtraGamePoints(int extraGamePoints) {
		return getExtraGamePoints(String.valueOf(extraGamePoints));
	}

	public String getExtraGamePoints(String extraGamePoints) {
		String pe_extra_game_points = getEntryFromArray(
			R.array.pe_extra_game_points, R.array.pv_extra_game_points, extraGamePoints);
		return pe_extra_game_points;
	}

	/**
	 * entries and values are parallel arrays: the entry at the index of the first equal value is
	 * returned, and an empty string when nothing matches, so an extra-points value missing from
	 * pv_extra_game_points shows as blank.
	 */
	String getEntryFromArray(int entries_id, int values_id, String value) {
		Resources rs = context.getResources();
		String[] entries = rs.getStringArray(entries_id);
		String[] values = rs.getStringArray(values_id);
		for (int i = 0; i < values.length; i++) {
			if (value.equals(values[i])) {
				return entries[i];
			}
		}
		return "";
	}

	public String getTargetGamePoints(String targetGamePoints) {
		return targetGamePoints;
	}
}
