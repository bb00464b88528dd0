package com.branevel.ballpool;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.privalor.basket.GameActivity;
import com.privalor.basket.MotionService;
import com.privalor.basket.audio.SoundManager;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.standin.store.Store;
import com.zentelio.model.ItemManager;
import com.zentelio.net.NetManager;
import com.zentelio.utils.LogUtils;
import com.branevel.ballpool.ads.AdsManager;
import com.branevel.ballpool.ads.InterstitialAd;
import com.branevel.ballpool.rules.LevelRule;
import com.branevel.ballpool.rules.PoolRule;
import com.branevel.ballpool.rules.Time8Ball1P;
import com.branevel.ballpool.rules.Time9Ball1P;
import com.branevel.ballpool.rules.TutorialRule;
import com.branevel.ballpool.scene.DialogBuyCoin;
import com.branevel.ballpool.scene.DialogProfile;
import com.branevel.ballpool.scene.DialogRating;
import com.branevel.ballpool.scene.DialogShop;
import com.branevel.ballpool.scene.GameScene;
import com.branevel.ballpool.scene.IDialog;
import com.branevel.ballpool.scene.LevelScene;
import com.branevel.ballpool.scene.MatchingScene;
import com.branevel.ballpool.scene.MenuScene;
import com.branevel.ballpool.scene.StageScene;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The game's activity: builds the scenes, dialogs and rules, routes touches and keys to the dialog
 * stage and then the current scene, and keeps the flags and settings in the preferences file
 * PREFS_NAME. Layers work in a VIRTUAL_WIDTH x VIRTUAL_HEIGHT space stretched over the surface.
 */
public class Main extends GameActivity {
	/**
	 * Scene ids for gotoScene and getCurrentSceneId. A current_scene_id of -1 means no scene has
	 * been shown yet.
	 */
	public static final int SCENE_MENU = 0;
	public static final int SCENE_GAME = 1;
	public static final int SCENE_MATCHING = 2;
	public static final int SCENE_LEVEL = 3;
	public static final int SCENE_STAGE = 4;

	/**
	 * All layers are laid out in this space. setSurfaceSize maps touches back to it: on a
	 * 1280-wide surface, xScale = 800 / 1280 = 0.625.
	 */
	public static final float VIRTUAL_WIDTH = 800, VIRTUAL_HEIGHT = 480;
	public static final String PREFS_NAME = "GameSetting";
	/**
	 * Free continues of a new player.
	 */
	public static final int FREE_COUNT_START = 3;

	/**
	 * Set in onCreate, before any scene is built.
	 */
	public static Main app;
	public static boolean rated = false;
	public static int gameTimes = 0;
	/**
	 * Quantity per product, index code - 100001: 0..5 free continues (GameScene's sale panel),
	 * 6..11 coins (DialogBuyCoin).
	 */
	public static int[] COUNT = { 5, 15, 35, 80, 220, 500, 2000, 6000, 13000, 30000, 80000, 180000 };
	/**
	 * GL surface size in pixels.
	 */
	public static int width, height;

	public MenuScene menu_scene;
	public GameScene game_scene;
	public LevelScene level_scene;
	public StageScene stage_scene;
	public MatchingScene matching_scene;
	public Time8Ball1P rule8;
	public Time9Ball1P rule9;
	public TutorialRule tutorial_rule;
	public boolean guideShowed = false;
	public boolean guideVSOnlineShowed = false;
	/**
	 * Kept in sync with "free_count" in PREFS_NAME by saveCount and savePreference.
	 */
	public int free_count = FREE_COUNT_START;
	public int contest_type = 0;

	private GameLoading loading;
	private DialogProfile dialog_profile;
	private DialogBuyCoin dialog_buy_coin;
	private DialogShop dialog_shop;
	private DialogRating dialog_rating;
	private DialogEditName dialog_edit_name;
	private FrameLayout ads_layout;
	private int current_scene_id = -1;
	private int arcade_table, arcade_level;
	/**
	 * This is a concurrent queue because it is filled from other threads (onKeyDown posts from the
	 * UI thread) and drained by tick on the logic thread.
	 */
	private final ConcurrentLinkedQueue<Runnable> runnables = new ConcurrentLinkedQueue<Runnable>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = this;
		GamePreferences.init(this);

		// The guide flags must be known before MenuScene is built: its constructor reads them.
		SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		guideShowed = pref.getBoolean("guide", false);
		guideVSOnlineShowed = pref.getBoolean("guide_vs_online", false);
		rated = pref.getBoolean("rated", false);
		free_count = pref.getInt("free_count", FREE_COUNT_START);
		SoundManager.setMusicOn(pref.getBoolean("music", false));
		SoundManager.setSoundOn(pref.getBoolean("sound", true));

		loading = new GameLoading();
		engine.setLoading(loading);

		menu_scene = new MenuScene(this);
		menu_scene.difficulty = pref.getInt("difficulty", 0);
		menu_scene.show_aim_out_line = pref.getBoolean("aim_line", false);
		menu_scene.auto_rotation = pref.getBoolean("auto_rotation", false);
		menu_scene.resetPitchons();
		game_scene = new GameScene(this);
		level_scene = new LevelScene(this);
		stage_scene = new StageScene();
		matching_scene = new MatchingScene(this);

		dialog_profile = new DialogProfile();
		// These ids must match the cases in getDialog. Ids 5 and 8 are not stage dialogs.
		dialog_profile.setDialogId(3);
		dialog_buy_coin = new DialogBuyCoin();
		dialog_buy_coin.setDialogId(4);
		dialog_shop = new DialogShop();
		dialog_shop.setDialogId(6);
		dialog_rating = new DialogRating();
		dialog_rating.setDialogId(7);

		rule8 = new Time8Ball1P();
		rule9 = new Time9Ball1P();
		tutorial_rule = new TutorialRule();

		// Both scenes hear item changes until onDestroy disposes the ItemManager.
		ItemManager.getInstance().registerChangeListener(stage_scene);
		ItemManager.getInstance().registerChangeListener(matching_scene);

		// The engine made the GL view the content; the banner goes over it at the bottom.
		ads_layout = new FrameLayout(this);
		addContentView(ads_layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

		SoundManager.prepareSound(0, this, R.raw.ball_hit);
		SoundManager.prepareSound(1, this, R.raw.cushion_hit);
		SoundManager.prepareSound(2, this, R.raw.pocket);
		SoundManager.prepareSound(3, this, R.raw.cue_strike);
		SoundManager.prepareSound(4, this, R.raw.fanfare);
		SoundManager.prepareSound(5, this, R.raw.stamp);

		// Applies the saved orientation. The switch is posted to the UI thread.
		setAutoRotation(menu_scene.auto_rotation);
	}

	@Override
	public void onPause() {
		// Music, sound and difficulty are changed without a save call, so they are kept here.
		savePreference();
		engine.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		engine.resume();
		SoundManager.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PoolHelper.onDestory();
		GameHelper.dispose();
		ItemManager.dispose();
		NetManager.dispose();
		SoundManager.dispose();
		GamePreferences.dispose();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		super.onSurfaceChanged(gl, w, h);
		setSurfaceSize(w, h);
	}

	@Override
	public void onSurfaceChanged(GL20 gl, int w, int h) {
		super.onSurfaceChanged(gl, w, h);
		setSurfaceSize(w, h);
	}

	private void setSurfaceSize(int w, int h) {
		width = w;
		height = h;
		// The GL surface size is never stored anywhere but here, so this runs on every surface
		// change, including rotation.
		MotionService.xScale = VIRTUAL_WIDTH / w;
		MotionService.yScale = VIRTUAL_HEIGHT / h;
		menu_scene.setSize(VIRTUAL_WIDTH, VIRTUAL_HEIGHT);
		level_scene.setSize(VIRTUAL_WIDTH, VIRTUAL_HEIGHT);
		stage_scene.setSize(VIRTUAL_WIDTH, VIRTUAL_HEIGHT);
		matching_scene.setSize(VIRTUAL_WIDTH, VIRTUAL_HEIGHT);
		// GameScene's setSize needs a rule (its table rescales); startGame sizes it otherwise.
		if (game_scene.rule != null) {
			game_scene.setSize(VIRTUAL_WIDTH, VIRTUAL_HEIGHT);
		}
		// The dialogs and the loading screen share the scenes' virtual space.
		dialogStage.setSize(VIRTUAL_WIDTH, VIRTUAL_HEIGHT);
		loading.setSize(VIRTUAL_WIDTH, VIRTUAL_HEIGHT);
	}

	@Override
	public void onResourceLoaded(GL10 gl) {
		showMenuFirstTime();
	}

	@Override
	public void onResourceLoaded(GL20 gl) {
		showMenuFirstTime();
	}

	/**
	 * Later reloads, after a new surface, keep the current scene.
	 */
	private void showMenuFirstTime() {
		// The id is set before the posted switch runs, so a second resource load never queues a
		// second trip to the menu.
		if (current_scene_id == -1) {
			current_scene_id = SCENE_MENU;
			postRunnable(new Runnable() {
				@Override
				public void run() {
					gotoScene(SCENE_MENU);
				}
			});
		}
	}

	@Override
	public void onTouchDown(int pointer) {
		// Dialogs see the touch first. The scene gets it only when no dialog consumed it.
		if (!dialogStage.onTouchDown(pointer) && currentDrawable != null) {
			currentDrawable.onTouchDown(pointer);
		}
	}

	/**
	 * Only Back goes to the scenes (they take every key); it leaves the game where nothing
	 * consumes it, that is on the main menu.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Dialogs and scenes are handled on the logic thread. Back is always reported consumed to
		// Android, and finish is sent back to the UI thread.
		postRunnable(new Runnable() {
			@Override
			public void run() {
				if (!dialogStage.onKeyEvent(keyCode, event)
						&& (currentDrawable == null || !currentDrawable.onKeyEvent(keyCode, event))) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					});
				}
			}
		});
		return true;
	}

	/**
	 * Runs r on the logic thread at the start of the next tick.
	 */
	public void postRunnable(Runnable r) {
		runnables.add(r);
	}

	@Override
	public void tick(long logicTime) {
		Runnable r;
		// poll keeps going until the queue is empty, so a runnable posted by another one also runs
		// in this tick, before the engine's own tick.
		while ((r = runnables.poll()) != null) {
			r.run();
		}
		super.tick(logicTime);
	}

	@Override
	public IDialog getDialog(int dialogId) {
		switch (dialogId) {
		// These cases match the ids given in onCreate. Any other id returns null.
		case 3:
			return dialog_profile;
		case 4:
			return dialog_buy_coin;
		case 6:
			return dialog_shop;
		case 7:
			return dialog_rating;
		}
		return null;
	}

	/**
	 * Native Android dialogs; 8 is the rename dialog.
	 */
	public void popOriginalDialog(int id) {
		if (id == 8) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (dialog_edit_name == null) {
						// The dialog is built on the UI thread at the first rename and reused
						// afterwards.
						dialog_edit_name = new DialogEditName(Main.this);
					}
					dialog_edit_name.show();
				}
			});
		}
	}

	/**
	 * An unknown id is ignored and current_scene_id stays as it was. SCENE_LEVEL goes through
	 * backToLevelLayer, which sets the id itself.
	 */
	public void gotoScene(int sceneId) {
		switch (sceneId) {
		case SCENE_MENU:
			setCurrentDrawable(menu_scene);
			menu_scene.show();
			break;
		case SCENE_GAME:
			setCurrentDrawable(game_scene);
			break;
		case SCENE_MATCHING:
			setCurrentDrawable(matching_scene);
			matching_scene.show(ItemManager.getInstance().is_win);
			break;
		case SCENE_LEVEL:
			backToLevelLayer();
			return;
		case SCENE_STAGE:
			setCurrentDrawable(stage_scene);
			stage_scene.show();
			break;
		default:
			return;
		}
		current_scene_id = sceneId;
	}

	public int getCurrentSceneId() {
		return current_scene_id;
	}

	public void startGame(PoolRule rule) {
		// Level and tutorial rules report cues and holes only through this listener.
		if (rule instanceof LevelRule) {
			((LevelRule) rule).setEventListener(game_scene);
		} else if (rule instanceof TutorialRule) {
			((TutorialRule) rule).setEventListener(game_scene);
		}
		game_scene.setRule(rule);
		// This comes after setRule because GameScene's setSize needs a rule.
		game_scene.setSize(VIRTUAL_WIDTH, VIRTUAL_HEIGHT);
		// setTables asks the rule whether it is PVP, so it comes after setRule.
		game_scene.setTables(-1);
		game_scene.start();
		// The banner stays hidden during play.
		hideFeatureGame();
		setCurrentDrawable(game_scene);
		current_scene_id = SCENE_GAME;
	}

	/**
	 * table 0..6, level 1..30: line level of assets/data/level_stage_<table>.txt.
	 */
	public void startGameInArcadeMode(int table, int level) {
		LevelRule rule = new LevelRule();
		// When init fails, the current scene and arcade_table/arcade_level are left untouched.
		if (!rule.init(table, level, LevelManager.getInstance().loadData(this, level, table))) {
			return;
		}
		arcade_table = table;
		arcade_level = level;
		startGame(rule);
	}

	/**
	 * After the last level of a table, back to the level select.
	 */
	public void nextLevel() {
		// Levels run 1..30, so 30 is the last on a table.
		if (arcade_level < 30) {
			startGameInArcadeMode(arcade_table, arcade_level + 1);
		} else {
			backToLevelLayer();
		}
	}

	public void backToLevelLayer() {
		level_scene.initTable();
		level_scene.initLevelPanel(level_scene.getTableIndex());
		setCurrentDrawable(level_scene);
		current_scene_id = SCENE_LEVEL;
	}

	/**
	 * Stars for the arcade level just ended, by the cues left (the score counts 10000 a cue): 3
	 * for 5 or more, 2 for 3 or 4, 1 for fewer; 0 when the level was lost. A won level is saved.
	 */
	public int saveScore(int score) {
		PoolRule.RoundState rs = game_scene.table.roundstate;
		int stars = 0;
		if (rs.winner == 0) {
			// For example, a win with restTime 4 gives 2 stars, and a win with restTime 0 gives 1.
			stars = rs.restTime >= 5 ? 3 : (rs.restTime >= 3 ? 2 : 1);
			// arcade_level is 1-based, while level_scene takes the level index from 0.
			level_scene.saveScore(arcade_table, arcade_level - 1, score, stars);
		}
		return stars;
	}

	public void saveCount(int count) {
		// Saved at once rather than at onPause, so a kill cannot lose a change.
		free_count = count;
		savePreference();
	}

	public void savePreference() {
		// commit writes synchronously. The keys must match those read in onCreate.
		getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
				.putBoolean("guide", guideShowed)
				.putBoolean("guide_vs_online", guideVSOnlineShowed)
				.putBoolean("rated", rated)
				.putInt("free_count", free_count)
				.putBoolean("music", SoundManager.isMusicOn())
				.putBoolean("sound", SoundManager.isSoundOn())
				.putInt("difficulty", menu_scene.difficulty)
				.putBoolean("aim_line", menu_scene.show_aim_out_line)
				.putBoolean("auto_rotation", menu_scene.auto_rotation)
				.commit();
	}

	public void setAimOutLineVisible(boolean visible) {
		menu_scene.show_aim_out_line = visible;
		savePreference();
	}

	public void setAutoRotation(final boolean auto) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// SENSOR_LANDSCAPE lets the device turn to either landscape side. LANDSCAPE fixes
				// one side.
				setRequestedOrientation(auto ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		});
	}

	public void showToast(int id, String text) {
		final String message;
		switch (id) {
		case 4:
			message = getString(R.string.toast_you_break);
			break;
		case 5:
			message = getString(R.string.toast_oppo_break, text);
			break;
		case 6:
			message = getString(R.string.toast_wait_server);
			break;
		case 9:
			message = getString(R.string.toast_no_network);
			break;
		case 10:
			message = getString(R.string.toast_oppo_left);
			break;
		case 14:
			message = getString(R.string.toast_collect_not_ready);
			break;
		case 15:
			message = getString(R.string.toast_buy_failed);
			break;
		case 17:
			message = getString(R.string.toast_connection_lost);
			break;
		default:
			// 7: the foul text comes whole
			message = text;
			break;
		}
		if (message == null) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(Main.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public ViewGroup getAdsLayout() {
		return ads_layout;
	}

	/**
	 * Shows the banner.
	 */
	public void showFeatureGame() {
		if (GamePreferences.isAdFree()) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdsManager.getInstance(Main.this).showAdView();
			}
		});
	}

	public void hideFeatureGame() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdsManager.getInstance(Main.this).hideAdView();
			}
		});
	}

	/**
	 * Shows an interstitial.
	 */
	public void showFeatureScreen() {
		showFeatureScreen(0);
	}

	public void showFeatureScreen(int delayMs) {
		if (GamePreferences.isAdFree()) {
			return;
		}
		// Posting to the main looper lets any thread call this and allows a delay. With 0, it
		// still runs on a later pass of the main loop.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				AdsManager.getInstance(Main.this).showInterstitialGoogleAds(InterstitialAd.TYPE_WELCOME);
			}
		}, delayMs);
	}

	/**
	 * Buys product code (100001..100012) from the store. Paid free-continue packs (up to 100006)
	 * add COUNT[code - 100001] continues; coin packs go to the server, whose answer credits the
	 * coins. Every pack but the first of each group carries the ad-free badge.
	 */
	public void shopping(int code) {
		String order = Store.purchase(String.valueOf(code));
		LogUtils.out("shopping " + code + ": " + (order == null ? "unpaid" : order));
		// A null order means nothing was paid, and nothing is granted.
		if (order == null) {
			return;
		}
		// For example, 100003 gives index 2: ad-free plus COUNT[2] = 35 continues. 100007 gives
		// index 6: a coin pack without the badge.
		int index = code - 100001;
		if (index % 6 != 0) {
			GamePreferences.setAdFree(true);
		}
		if (index < 6) {
			saveCount(free_count + COUNT[index]);
		} else {
			// Coins are credited only when the server answers, through ItemManager.
			NetManager.getInstance().buyItemRequest(1, order, String.valueOf(code), null, null, null,
					ItemManager.getInstance());
		}
	}

	public void ratingGame() {
		openStore("market://details?id=" + getPackageName());
	}

	public void showMoreGames() {
		openStore("market://search?q=pub:Branevel");
	}

	private void openStore(final String uri) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public boolean isNetworkAccess() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// null when there is no active network.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Analytics events (5 leave PVP, 6 collect coins) are only logged.
	 */
	public void flurryLogEvent(int eventId) {
		LogUtils.out("event " + eventId);
	}

	/**
	 * Connects to the game server on a thread of its own, away from the logic thread; reconnect
	 * closes the old connection first.
	 */
	public void connect(final boolean reconnect) {
		// This runs on its own thread so that neither the logic thread nor the UI thread waits on
		// the network.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (reconnect) {
					NetManager.getInstance().Close_Connection(true);
				}
				NetManager.getInstance().Connect();
			}
		}).start();
	}

	/**
	 * The server no longer knows this player: back to the menu with the connection-lost toast.
	 */
	public void connectFailed() {
		// The scene switch runs on the logic thread, like every other gotoScene.
		postRunnable(new Runnable() {
			@Override
			public void run() {
				gotoScene(SCENE_MENU);
				showToast(17, null);
			}
		});
	}
}
