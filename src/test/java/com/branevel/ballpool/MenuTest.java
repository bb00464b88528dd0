package com.branevel.ballpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.branevel.ballpool.scene.MenuScene;
import com.privalor.basket.DrawableObject;
import com.privalor.basket.audio.SoundManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class MenuTest extends GameTest {

	@Test
	public void firstStartShowsMainMenuWithGuideArrow() throws Exception {
		assertEquals(Main.SCENE_MENU, main.getCurrentSceneId());
		assertEquals(MenuScene.STATE_MAINMENU, main.menu_scene.state);
		assertTrue(this.<DrawableObject>field("mainmenu").isVisible());
		DrawableObject arrow = field("guide_arrow");
		assertTrue(arrow.isVisible());
		assertEquals(-200, arrow.getX(), 0);
	}

	@Test
	public void settingsAreKeptAcrossARestart() throws Exception {
		SharedPreferences scores = main.getSharedPreferences("Highscore", 0);
		// Nonzero scores are seeded so that the reset later in the test has something to clear.
		scores.edit().putInt("HS0", 1234).putInt("HS6", 3).putInt("HS12", 2).commit();
		restart();
		MenuScene menu = main.menu_scene;
		assertEquals(1234, menu.highscoreValue[0]);

		tapTo(230, 47, MenuScene.STATE_SETTING);
		tap(72, 50);	// music on
		tap(187, 0);	// sound off
		tap(187, -47);	// difficulty 2
		tap(72, 95);	// aim line on
		tap(72, -100);	// auto rotation on
		tapTo(-185, 156, MenuScene.STATE_TABLE_CHOOSE);
		// The third table is saved as TABLE 2, checked after the restart.
		tap(65, 20);	// third table
		tapTo(-325, -190, MenuScene.STATE_SETTING);
		tapTo(193, 156, MenuScene.STATE_STICK_CHOOSE);
		// The fourth stick is saved as STICK 3.
		tap(220, 56);	// fourth stick, by its marker column
		tapTo(-325, -190, MenuScene.STATE_SETTING);
		tapTo(4, 156, MenuScene.STATE_HIGHSCORE);
		assertTrue(this.<DrawableObject>field("highscore").isVisible());
		// The reset zeroes entries 0, 6 and 12, which were seeded above.
		tap(120, -113);	// reset
		tapTo(-325, -190, MenuScene.STATE_SETTING);

		// The new Main reads everything back from preferences.
		restart();
		menu = main.menu_scene;
		// The first press, Settings, dismissed the guide for good.
		assertFalse(this.<DrawableObject>field("guide_arrow").isVisible());
		assertTrue(SoundManager.isMusicOn());
		assertFalse(SoundManager.isSoundOn());
		assertEquals(2, menu.difficulty);
		assertTrue(menu.show_aim_out_line);
		assertTrue(menu.auto_rotation);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
		scores = main.getSharedPreferences("Highscore", 0);
		assertEquals(2, scores.getInt("TABLE", 0));
		assertEquals(3, scores.getInt("STICK", 0));
		assertEquals(0, menu.highscoreValue[0] + menu.highscoreValue[6] + menu.highscoreValue[12]);
	}

	@Test
	public void hiddenSpotsToastNoNetworkAndOpenTheStore() throws Exception {
		// VS online (id 2) and more games (id 5) are hidden in MenuScene's constructor, and
		// ButtonSprite.isInside turns down invisible buttons, so no tap reaches them. They are
		// pressed here as a tap would press them: onButtonClick with their ids, on the logic thread.
		click(MenuScene.BUTTON_ID_VSAI);
		// With the default network, the VS button shows no toast. Only after the network is
		// cleared does it show the no-network toast.
		assertNull(ShadowToast.getLatestToast());
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		click(MenuScene.BUTTON_ID_VSAI);
		assertEquals(main.getString(R.string.toast_no_network), ShadowToast.getTextOfLatestToast());

		// The button with this id opens the store search, as asserted below.
		click(MenuScene.BUTTON_ID_HIGHSCORE);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://search?q=pub:Branevel", store.getDataString());
	}

	@Test
	public void backKeyStepsBackThroughTheMenuAndThenLeaves() throws Exception {
		tapTo(-230, 84, MenuScene.STATE_VSAI_MODE);
		tapTo(321.5f, 24, MenuScene.STATE_SINGLE_MODE);
		DrawableObject vsPanel = field("vsai_mode");
		// With the time-mode panel open, the VS panel sits off-screen at -800.
		assertTrue(until(() -> vsPanel.getX() == -800, 60));
		// Back from the time-mode panel slides the VS panel back in, rather than leaving to the
		// main menu.
		backTo(MenuScene.STATE_VSAI_MODE);
		assertTrue(until(() -> vsPanel.getX() == 0, 60));
		backTo(MenuScene.STATE_MAINMENU);
		assertFalse(main.isFinishing());
		back();
		assertTrue(main.isFinishing());
	}

	/**
	 * The online screens, not reached from the menu today, opened as the game opens them: Back
	 * leaves the matching screen for the stage choice; there, offline (the profile button beside
	 * it takes no touch then), a tap on the back button leaves for the menu.
	 */
	@Test
	public void backLeavesTheOnlineScreens() throws Exception {
		// Offline, so the profile button on the stage screen takes no touch.
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		main.postRunnable(() -> main.gotoScene(Main.SCENE_MATCHING));
		frames(2);
		back(); // closes the rating dialog that the first result brings
		assertTrue(until(() -> !main.isDialogIsShowing(7), 30));
		back();
		assertEquals(Main.SCENE_STAGE, main.getCurrentSceneId());
		tap(-325, -190);
		assertEquals(Main.SCENE_MENU, main.getCurrentSceneId());
	}

	private void tapTo(float x, float y, int state) {
		tap(x, y);
		assertTrue("state " + state, until(() -> main.menu_scene.state == state, 10));
	}

	private void back() {
		// Only the down event is sent. The activity handles Back on key down.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frames(3);
	}

	private void backTo(int state) {
		back();
		assertTrue("state " + state, until(() -> main.menu_scene.state == state, 10));
	}

	private void click(int id) {
		// Posted to run on the engine's thread. The two frames let it run.
		main.postRunnable(() -> main.menu_scene.onButtonClick(id));
		frames(2);
	}

	@SuppressWarnings("unchecked")
	private <T> T field(String name) throws Exception {
		Field f = MenuScene.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(main.menu_scene);
	}
}
