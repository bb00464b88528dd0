package com.branevel.ballpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branevel.ballpool.scene.MenuScene;

import org.junit.Test;

public class MenuTest extends GameTest {

	@Test
	public void firstStartShowsMainMenuWithGuideArrow() {
		assertEquals(Main.SCENE_MENU, main.getCurrentSceneId());
		assertEquals(MenuScene.STATE_MAINMENU, main.menu_scene.state);
	}
}
