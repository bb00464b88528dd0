/*
 * Builds a one-line text picture of what Main shows, read straight from its fields: the scene id
 * and name, then details for the menu (its state), the game (rule class, player to move, balls
 * still in play, pause and game-over flags) or level select (table), then the class of each open
 * dialog among ids 3, 4, 6 and 7.
 */
package com.branevel.ballpool;

import com.branevel.ballpool.engine.PoolBall;
import com.branevel.ballpool.scene.GameScene;

/** What the game shows, in words: the current scene, its state and an open dialog. */
public class Screen {
	static final String[] SCENES = { "menu", "game", "matching", "level select", "stage" };
	static final String[] MENU_STATES = { "main menu", "single player panel", "VS panel", "settings", "high scores",
			"table choice", "stick choice" };

	public static String describe(Main main) {
		int id = main.getCurrentSceneId();
		// SCENES and MENU_STATES are indexed by id and state, so a negative value reads as loading
		// or changing instead.
		StringBuilder s = new StringBuilder("scene " + id + " (" + (id >= 0 ? SCENES[id] : "loading") + ")");
		if (id == Main.SCENE_MENU) {
			int state = main.menu_scene.state;
			s.append(": ").append(state >= 0 ? MENU_STATES[state] : "changing");
		} else if (id == Main.SCENE_GAME) {
			GameScene game = main.game_scene;
			s.append(": ").append(game.rule.getClass().getSimpleName());
			int balls = 0;
			for (PoolBall ball : game.table.balls) {
				// Only balls with isAvailable set count, so potted balls drop out of the total.
				balls += ball.isAvailable ? 1 : 0;
			}
			s.append(", player ").append(game.table.roundstate.currentPlayer + 1).append(" to play, ")
					.append(balls).append(" balls on the table");
			if (game.pauseMenu.isVisible()) {
				s.append(", paused");
			}
			if (game.gameEndMenu.isVisible()) {
				s.append(", game over");
			}
		} else if (id == Main.SCENE_LEVEL) {
			s.append(": table ").append(main.level_scene.getTableIndex() + 1);
		}
		for (int dialog : new int[] { 3, 4, 6, 7 }) {
			if (main.isDialogIsShowing(dialog)) {
				s.append(", dialog ").append(main.getDialog(dialog).getClass().getSimpleName());
			}
		}
		return s.toString();
	}
}
