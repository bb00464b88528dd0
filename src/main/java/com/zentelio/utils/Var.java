package com.zentelio.utils;

public class Var {
	/** Height of one wheel icon, set by MatchingScene from icon0. */
	public static int CARD_LENGTH;
	/** Length of the wheel strip, ten cards. */
	public static int WHEEL_LENGTH;

	/**
	 * Per stick 0..4 ("stick"+i): aim sets the PVP guide length (8 matches the default) and force
	 * raises the max strength to 4000 + 2000 * force / 10.
	 */
	public static int[] stick_aim = { 4, 5, 6, 7, 8 };
	/**
	 * Index i here goes with index i of stick_aim.
	 */
	public static int[] stick_force = { 3, 4, 6, 8, 10 };

	/** Preset chat lines; index i is sent as button id 500 + i. Robots pick 0..9. */
	public static String[] chat = {
		"Hello!",
		"Good luck!",
		"Nice shot!",
		"Well played!",
		"Oops!",
		"Lucky!",
		"Hurry up!",
		"Thanks!",
		"Good game!",
		"Bye!",
	};
}
