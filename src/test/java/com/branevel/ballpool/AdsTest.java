package com.branevel.ballpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.branevel.ballpool.ads.AdsManager;
import com.branevel.ballpool.scene.MenuScene;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.standin.store.Store;

import org.junit.Test;

public class AdsTest extends GameTest {

	/**
	 * The welcome interstitial from the menu's first frame; the banner on the VS panel, gone on
	 * the main menu and in play, back on the pause menu and on a lost level's end menu, which
	 * also brings the interstitial for a loss.
	 */
	@Test
	public void bannerFollowsTheScreensAndInterstitialsComeAtStartAndAfterALoss() {
		InterstitialAd welcome = (InterstitialAd) Cue.get(interstitials(), "googleAdsWelcome");
		assertFalse(welcome.isLoading()); // loaded,
		assertFalse(welcome.isLoaded()); // and shown at once
		ViewGroup ads = main.getAdsLayout();
		// No banner on the main menu.
		assertEquals(0, ads.getChildCount());

		tap(-230, 84); // the VS panel
		assertTrue(until(() -> main.menu_scene.state == MenuScene.STATE_VSAI_MODE, 10));
		idleUi();
		assertEquals(1, ads.getChildCount());
		View banner = ads.getChildAt(0);
		assertTrue(banner instanceof AdView);
		assertEquals(View.VISIBLE, ads.getVisibility());
		back();
		assertTrue(until(() -> main.menu_scene.state == MenuScene.STATE_MAINMENU, 10));
		assertEquals(View.GONE, ads.getVisibility());

		tap(0, 47); // arcade
		tap(0, 23);
		tap(-200, -70); // table 0, level 1
		assertEquals(Main.SCENE_GAME, main.getCurrentSceneId());
		assertEquals(View.GONE, ads.getVisibility());
		tap(-27, -212); // pause
		assertTrue(main.game_scene.paused());
		assertEquals(View.VISIBLE, ads.getVisibility());
		// The pause menu shows the same banner view again rather than a new one.
		assertSame(banner, ads.getChildAt(0));
		tap(-32, -14); // continue
		assertEquals(View.GONE, ads.getVisibility());

		// This may be null if no loss interstitial had been made yet; the check further down
		// allows for that.
		Object before = Cue.get(interstitials(), "googleAdsLose");
		Cue.loseByMisses(this);
		idleUi();
		assertEquals(View.VISIBLE, ads.getVisibility());
		// Still one banner after the end menu, not a second one.
		assertEquals(1, ads.getChildCount());
		// The loss's interstitial was shown and closed: its close listener loads the next one.
		InterstitialAd next = (InterstitialAd) Cue.get(interstitials(), "googleAdsLose");
		assertNotSame(before, next);
		assertTrue(next.isLoaded());
		// The one shown has been used up and is not loaded any more.
		if (before != null) {
			assertFalse(((InterstitialAd) before).isLoaded());
		}
	}

	/**
	 * Only a paid pack carries the ad-free badge, and not the first pack of its group; with the
	 * badge neither the banner nor the welcome interstitial is asked for.
	 */
	@Test
	public void paidPacksAfterTheFirstTakeTheAdsAway() {
		// Without Store.payNext the store leaves the purchase unpaid, so nothing is granted.
		main.shopping(100002);
		assertFalse(GamePreferences.isAdFree());
		Store.payNext();
		// A paid first pack of its group gives no badge.
		main.shopping(100001);
		assertFalse(GamePreferences.isAdFree());
		Store.payNext();
		main.shopping(100002);
		assertTrue(GamePreferences.isAdFree());

		Object welcome = Cue.get(interstitials(), "googleAdsWelcome");
		main.showFeatureScreen();
		idleUi();
		// The same object means no new welcome interstitial was asked for.
		assertSame(welcome, Cue.get(interstitials(), "googleAdsWelcome"));
		tap(-230, 84); // the VS panel
		assertTrue(until(() -> main.menu_scene.state == MenuScene.STATE_VSAI_MODE, 10));
		idleUi();
		// No banner is added at all, not just hidden.
		assertEquals(0, main.getAdsLayout().getChildCount());
	}

	private Object interstitials() {
		return Cue.get(AdsManager.getInstance(main), "interstitialAd");
	}

	private void back() {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Waits two frames before the caller checks the result.
		frames(2);
	}
}
