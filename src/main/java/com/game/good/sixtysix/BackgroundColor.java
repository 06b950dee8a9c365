/*
 * Maps a background setting number to its colour channels. The setting indexes COLORS one-based,
 * and getRed, getGreen and getBlue pick single bytes out of the packed 0xRRGGBB value.
 */
package com.game.good.sixtysix;

/**
 * RGB of the preset background colours 1..33 (34 is the custom colour, 100.. are images).
 */
public class BackgroundColor {
	static final int[] COLORS = {
		0x006400, // 1 default (dark green)
		0x000000, // 2 black
		0x696969, // 3 dim gray
		0x808080, // 4 gray
		0xC0C0C0, // 5 silver
		0xFFFFFF, // 6 white
		0x800000, // 7 maroon
		0x8B0000, // 8 dark red
		0xFF0000, // 9 red
		0xA52A2A, // 10 brown
		0xD2691E, // 11 chocolate
		0xFFA500, // 12 orange
		0xFFD700, // 13 gold
		0xFFFF00, // 14 yellow
		0xF5F5DC, // 15 beige
		0x808000, // 16 olive
		0x228B22, // 17 forest green
		0x008000, // 18 green
		0x00FF00, // 19 lime
		0x90EE90, // 20 light green
		0x008080, // 21 teal
		0x40E0D0, // 22 turquoise
		0x00FFFF, // 23 cyan
		0x87CEEB, // 24 sky blue
		0x000080, // 25 navy
		0x00008B, // 26 dark blue
		0x0000FF, // 27 blue
		0x4169E1, // 28 royal blue
		0x4B0082, // 29 indigo
		0x800080, // 30 purple
		0xEE82EE, // 31 violet
		0xFF00FF, // 32 magenta
		0xFFC0CB, // 33 pink
	};

	public static int getRed(int background) {
		// Settings 1..33 only, one-based; e.g. 9 reads COLORS[8] = 0xFF0000, and shifting by 16
		// and masking gives red 255.
		return (COLORS[background - 1] >> 16) & 0xFF;
	}

	public static int getGreen(int background) {
		return (COLORS[background - 1] >> 8) & 0xFF;
	}

	public static int getBlue(int background) {
		return COLORS[background - 1] & 0xFF;
	}
}
