package com.branevel.ballpool;

/** What the game shows, in words: the current scene and its state. */
public class Screen {
	static final String[] SCENES = { "menu", "game", "matching", "level select", "stage" };

	public static String describe(Main main) {
		int id = main.getCurrentSceneId();
		StringBuilder s = new StringBuilder("scene " + id + " (" + (id >= 0 ? SCENES[id] : "loading") + ")");
		if (id == Main.SCENE_MENU) {
			s.append(", menu state ").append(main.menu_scene.state);
		} else if (id == Main.SCENE_GAME) {
			s.append(", rule ").append(main.game_scene.rule.getClass().getSimpleName());
		}
		return s.toString();
	}
}
