package com.zentelio.utils;

import com.branevel.ballpool.sprite.ButtonSprite;
import com.privalor.basket.resources.TextureRegion;

public class Utils {

	public static ButtonSprite bt(TextureRegion region, int id, ButtonSprite.Handler handler) {
		ButtonSprite button = new ButtonSprite(region);
		button.id = id;
		button.handler = handler;
		return button;
	}

	/**
	 * touchRgb tints the pressed state.
	 */
	public static ButtonSprite bt(TextureRegion region, int id, float touchRgb, ButtonSprite.Handler handler) {
		// Both scales are 1.0 here.
		return bt(region, id, touchRgb, 1.0f, 1.0f, handler);
	}

	/**
	 * touchRgb tints the pressed state, insideScale enlarges the pressed button and captureScale
	 * widens its hit box.
	 */
	public static ButtonSprite bt(TextureRegion region, int id, float touchRgb, float insideScale,
			float captureScale, ButtonSprite.Handler handler) {
		ButtonSprite button = bt(region, id, handler);
		button.setTouchable(true, touchRgb);
		button.insideScale = insideScale;
		button.captureScale = captureScale;
		return button;
	}

	/**
	 * Reads the first four bytes as a big-endian (network order) int.
	 */
	public static int byteArrayToInt(byte[] b) {
		// The & 0xff stops a negative byte from sign-extending. For example, {0, 0, 1, 2} gives
		// 258. The array needs at least four bytes.
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	/**
	 * Formats seconds as HH:MM:SS, for example 7199 as "01:59:59".
	 */
	public static String formatTimeInHour(int seconds) {
		// Hours do not wrap: 360000 seconds gives "100:00:00".
		int h = seconds / 3600;
		int m = seconds / 60 % 60;
		int s = seconds % 60;
		return two(h) + ":" + two(m) + ":" + two(s);
	}

	private static String two(int v) {
		return v < 10 ? "0" + v : "" + v;
	}

	/**
	 * Text for PoolRule.RoundState.lastFouledReason, shown after "name fouled, ".
	 */
	public static String getFouledReason(int reason) {
		switch (reason) {
		case 1:
			return "cue ball potted";
		case 2:
			return "no ball hit";
		case 3:
			return "no ball potted and no cushion hit";
		// Any other code gets the generic text.
		default:
			return "foul";
		}
	}
}
