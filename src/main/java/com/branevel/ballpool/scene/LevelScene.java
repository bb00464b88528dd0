/*
 * Shows a row of eight table cards and, once a card is picked, a two-page panel of 30 level
 * buttons, with previous, next and back buttons on top. Best results live in a 7 by 30 array and
 * in the private SharedPreferences file LEVEL_DATA; each value packs stars times 100000000 plus
 * the raw score, and -1 marks an unplayed level. initTable loads that data on its first call and
 * sums each table's progress onto its card. A card click fills the level panel with initLevelPanel
 * and swaps the two selectors, and a level click starts arcade play. Touches go to the first
 * visible control hit, and only the visible selector is ticked.
 */
package com.branevel.ballpool.scene;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;

import com.privalor.basket.Layer;
import com.privalor.basket.MotionService;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.utils.Utils;
import com.branevel.ballpool.Main;
import com.branevel.ballpool.PoolHelper;
import com.branevel.ballpool.R;
import com.branevel.ballpool.ResourceFileManager;
import com.branevel.ballpool.sprite.ButtonSprite;
import com.branevel.ballpool.sprite.LevelButton;
import com.branevel.ballpool.sprite.TableSelectButton;
import com.branevel.ballpool.sprite.TileTextureFont;

public class LevelScene extends Layer implements ButtonSprite.Handler, ScrollHContainer.PageIndexChangeListener {

	public static final int BUTTON_BACK = 2;
	/**
	 * Number of tables with stored scores; the table selector holds one extra card at index
	 * MAX_TABLE.
	 */
	public static final int MAX_TABLE = 7;
	
	private static final int BUTTON_PAGE_PRE = 0;
	private static final int BUTTON_PAGE_NEXT = 1;

	private static final String FILE_NAME = "LEVEL_DATA";

	private boolean score_loaded;
	private ButtonSprite button_back;
	private ButtonSprite button_pre;
	private ButtonSprite button_next;

	/**
	 * Indexed by table, then by level from 0 to 29. It holds zeros until loadPreference runs, and
	 * -1 for each unplayed level after that.
	 */
	private int[][] score=new int[MAX_TABLE][30];
	private ScrollHContainer table_selector;
	
	private Main main;
	private ScrollHContainer level_selector;

	public LevelScene(Main main_) {
		super(30);

		Log.e("SCreen", "Level Screen ");
		this.main = main_;

		ImageSprite bg = new ImageSprite(
				PoolHelper.loadTexture(R.drawable.bg_carpet));
		this.addChild(bg);

		TextureAtlas pack = PoolHelper.loadTextureAtlas("menu_button.pack");

		button_pre = Utils.bt(pack.findRegion("btpre"), 0, 1.2f, 1.3f, 3f, this);
		button_pre.id = BUTTON_PAGE_PRE;
		button_pre.setPosition(-321.5f, 24f);
		button_next = Utils.bt(pack.findRegion("btnext"), 0, 1.2f, 1.3f, 3f, this);
		button_next.id = BUTTON_PAGE_NEXT;
		button_next.setPosition(321.5f, 24f);

		// One slot for each of the eight table cards.
		table_selector = new ScrollHContainer(8);
		// isInside compares touches against these fixed bounds without adding the scroll offset.
		// Any touch with x from -400 to 6000 and y within 240 of the centre hits this selector.
		table_selector.setBound(-400, -240, 800 * 7 + 400, 240);
		float[] ideal_pos = new float[8];
		for (int i = 0; i < ideal_pos.length; ++i) {
			// Card i rests at 800 * i, so the container scrolls to x = -800 * i to centre it.
			ideal_pos[i] = i * 800;
		}
		table_selector.setIdealPos(ideal_pos);
		table_selector.setPageIndexChangeListener(this);
		addChild(table_selector);

		TileTextureFont font = new TileTextureFont(
				PoolHelper.loadTexture(R.drawable.font_small_letter), 15, 22,
				1, 12, "0123456789-/");
		float[] font_ox = { -25.3f, 125f, -113f, 66f, -70f, 90f };
		float[] font_oy = { -9.5f, -9.5f, 67.5f, 67.5f, 56.5f, 56.5f };

		TextureAtlas.AtlasRegion stage = pack.findRegion("stage_title_stage");
		TextureAtlas.AtlasRegion level = pack.findRegion("stage_title_level");

		for (int i = 0; i < MAX_TABLE + 1; ++i) {
			int id;

			// The extra last card uses its own texture, and the others cycle through four. For
			// example, card 5 uses table_1.
			if (i == MAX_TABLE) {
				id = ResourceFileManager.getResourceId(null, "drawable",
						"table_x");
			} else {
				id = ResourceFileManager.getResourceId(null, "drawable",
						"table_" + (i % 4));
			}
			TableSelectButton sel = new TableSelectButton(
					PoolHelper.loadTexture(id), stage, pack
							.findRegion("stagetitle" + i), level, pack
							.findRegion("star_b"), i, font_ox, font_oy, font);
			sel.setPosition(i * 800, 23);
			sel.insideAlpha = 1.4f;
			// onButtonClick subtracts 10 from this id to get the table index back.
			sel.id = 10 + i;
			sel.handler = this;
			table_selector.addChild(sel);
		}

		// One slot for each of the 30 level buttons.
		level_selector = new ScrollHContainer(30);
		level_selector.setBound(-400, -240, 1200, 240);
		// Two pages 800 apart, each holding 15 buttons.
		level_selector.setIdealPos(new float[] { 0, 800 });
		// Hidden until a table card is clicked.
		level_selector.setVisible(false);
		level_selector.setPageIndexChangeListener(this);
		addChild(level_selector);

		TextureAtlas.AtlasRegion lock = pack.findRegion("select_lock");
		TextureAtlas.AtlasRegion bg_bt = pack.findRegion("select_bg");
		TextureAtlas.AtlasRegion star_a = pack.findRegion("star_a");
		TextureAtlas.AtlasRegion star_b = pack.findRegion("star_b");
		TileTextureFont bt_font = new TileTextureFont(PoolHelper
				.loadTexture(R.drawable.font_big_letter), 16, 34, 34, 18, 1, 11,
				"0123456789-");
		float[] font_bx = { -17, -22, 0, 22 };
		float[] font_by = { -18, 22, 22, 22 };

		for (int i = 0; i < 15; ++i) {
			LevelButton bt = new LevelButton(bg_bt, star_a, star_b, lock,
					font_bx, font_by, bt_font);
			// Five columns 100 apart and three rows 90 apart. For example, i = 7 lands at (0, 20).
			bt.setPosition(i % 5 * 100 - 200, i / 5 * 90 - 70);
			bt.captureScale = 1.2f;
			bt.insideAlpha = 1.2f;
			// Ids 100 to 114 carry levels 1 to 15. onButtonClick turns any id at or above 100 into
			// level id - 99.
			bt.id = i + 100;
			bt.setLevel(i + 1);
			bt.handler = this;
			level_selector.addChild(bt);
		}

		for (int i = 0; i < 15; ++i) {
			LevelButton bt = new LevelButton(bg_bt, star_a, star_b, lock,
					font_bx, font_by, bt_font);
			// Same grid shifted 800 right, which puts it on the second page.
			bt.setPosition(i % 5 * 100 + 600, i / 5 * 90 - 70);
			bt.captureScale = 1.2f;
			bt.insideAlpha = 1.2f;
			bt.id = i + 115;
			bt.setLevel(i + 16);
			bt.handler = this;
			level_selector.addChild(bt);
		}

		ImageSprite top_bar = new ImageSprite(
				PoolHelper.loadTexture(R.drawable.bg_select));
		top_bar.setPosition(0, -8);
		addChild(top_bar);

		ImageSprite title = new ImageSprite(
				PoolHelper.loadTexture(R.drawable.arcade));
		title.setPosition(15, -180);
		addChild(title);

		addChild(button_pre);
		addChild(button_next);

		button_back = new ButtonSprite(PoolHelper
				.loadTexture(R.drawable.button_back));
		button_back.id = BUTTON_BACK;
		button_back.handler = this;
		button_back.setPosition(-325, -190);
		button_back.captureScale = 2f;
		addChild(button_back);
	}

	public int getTableIndex() {
		return table_selector.getPageIndex();
	}

	/**
	 * Child i is level i + 1 because the buttons were added in order. This relies on scores being
	 * loaded, since zeros would count as played. An index outside 0 to MAX_TABLE - 1 leaves the
	 * buttons unchanged.
	 */
	public void initLevelPanel(int index) {
		int count = 0;
		if (index >= 0 && index < MAX_TABLE) {
			for (int i = 0; i < 30; ++i) {
				LevelButton bt = (LevelButton) level_selector.getChild(i);
				if (score[index][i] != -1) {
					// Integer division by 100000000 drops the raw score and keeps the packed star
					// count.
					bt.setStarCount(score[index][i] / 100000000);
					bt.setUnlock(true);
					count++;
				} else {
					bt.setStarCount(0);
					// i - count is the number of unplayed levels before this one. At most three
					// unplayed levels stay open: with levels 0 to 4 played, levels 5 to 7 unlock
					// and level 8 locks.
					if ((i - count) > 2) {
						bt.setUnlock(false);
					} else {
						bt.setUnlock(true);
					}
				}
			}
		}
	}

	public void initTable() {
		if (!score_loaded) {
			loadPreference();
		}

		// Only the first MAX_TABLE cards get progress, and the extra card is left as built.
		for (int i = 0; i < MAX_TABLE; ++i) {
			int count = 0;
			int star = 0;
			for (int k = 0; k < 30; ++k) {
				if (score[i][k] != -1) {
					count++;
					// For example, a stored 300012345 adds 3 stars.
					star += score[i][k] / 100000000;
				}
			}
			TableSelectButton bt = (TableSelectButton) table_selector
					.getChild(i);
			bt.setLevelUnLocked(count, star);
		}
	}

	public void loadPreference() {
		SharedPreferences pref = main.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		for (int i = 0; i < MAX_TABLE; ++i) {
			for (int k = 0; k < 30; ++k) {
				// The key is table * 100 + level, so table 2, level 5 is read as SCORE_205. A
				// missing key reads as -1.
				score[i][k] = pref.getInt("SCORE_" + (i * 100 + k), -1);
			}
		}
		score_loaded = true;
	}

	@Override
	public void onButtonClick(int id) {
		if (id == BUTTON_PAGE_NEXT) {
			// Paging goes to whichever selector is showing.
			if (table_selector.isVisible()) {
				table_selector.gotoNextPage();
			} else {
				level_selector.gotoNextPage();
			}
		} else if (id == BUTTON_PAGE_PRE) {
			if (table_selector.isVisible()) {
				table_selector.gotoPrePage();
			} else {
				level_selector.gotoPrePage();
			}
		} else if (id == BUTTON_BACK) {
			if (level_selector.isVisible()) {
				level_selector.setVisible(false);
				table_selector.setVisible(true);
				// Re-registering makes the table selector report its page at once, so the arrows
				// match the table row again.
				table_selector.setPageIndexChangeListener(this);
			} else if (table_selector.isVisible()) {
				main.gotoScene(Main.SCENE_MENU);
			}
		} else if (id > 9 && id < 17) {
			table_selector.setVisible(false);
			// The table index is the card id minus 10.
			initLevelPanel(id - 10);
			level_selector.setVisible(true);
			// init resets to page 0 and notifies the listener. The listener is then set again,
			// which reports once more.
			level_selector.init();
			level_selector.setPageIndexChangeListener(this);
		} else if (id >= 100) {
			int level;
			// The table comes from the selector's current page, not from the id of the card that
			// was clicked.
			int tb = table_selector.getPageIndex();

			level = id - 100 + 1;
			main.startGameInArcadeMode(tb, level);
		}
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		// Back acts like the back button. Returning true consumes every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onButtonClick(BUTTON_BACK);
		}
		return true;
	}

	@Override
	public boolean onTouchDown(int id) {
		MotionService.MotionPoint p = MotionService.getPoint(id);

		float x = p.x - hwidth;
		float y = p.y - hheight;

		// The buttons are checked before the selectors because the selectors' bounds cover the
		// whole width. Without that order, a tap on an arrow would start a drag.
		if (button_pre.isVisible() && button_pre.isInside(x, y)) {
			MotionService.startMotion(id, button_pre, hwidth, hheight);
		} else if (button_next.isVisible() && button_next.isInside(x, y)) {
			MotionService.startMotion(id, button_next, hwidth, hheight);
		} else if (button_back.isVisible() && button_back.isInside(x, y)) {
			MotionService.startMotion(id, button_back, hwidth, hheight);
		} else if (table_selector.isVisible() && table_selector.isInside(x, y)) {
			MotionService.startMotion(id, table_selector, hwidth, hheight);
		} else if (level_selector.isVisible() && level_selector.isInside(x, y)) {
			MotionService.startMotion(id, level_selector, hwidth, hheight);
		}
		return true;
	}

	@Override
	public void pageIndexChange(ScrollHContainer who, int page) {
		if (who == table_selector) {
			if (page == 0) {
				button_pre.setVisible(false);
				button_next.setVisible(true);
			} else if (page == MAX_TABLE) {
				button_next.setVisible(false);
				button_pre.setVisible(true);
			} else {
				button_next.setVisible(true);
				button_pre.setVisible(true);
			}
		} else {
			// The level panel has only pages 0 and 1.
			if (page == 0) {
				button_pre.setVisible(false);
				button_next.setVisible(true);
			} else if (page == 1) {
				button_pre.setVisible(true);
				button_next.setVisible(false);
			}
		}
	}

	public void saveScore(int table, int level, int score_, int star) {
		// stars are packed above the raw score
		score_ += 100000000 * star;
		try {
			// The comparison uses packed values, so more stars always win. For example, 2 stars
			// with score 0 (200000000) beats 1 star with 90000000 (190000000). Any result beats an
			// unplayed -1.
			if (score_ > score[table][level]) {
				score[table][level] = score_;
				SharedPreferences pref = main.getSharedPreferences(FILE_NAME,
						Context.MODE_PRIVATE);
				// commit writes synchronously. An out-of-range table or level throws and is caught
				// below.
				pref.edit().putInt("SCORE_" + (table * 100 + level), score_)
						.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void tick(long span) {
		super.tick(span);
		// The hidden selector is not ticked, so its easing pauses until it is shown again.
		if (table_selector.isVisible()) {
			table_selector.tick(span);
		} else if (level_selector.isVisible()) {
			level_selector.tick(span);
		}
	}
}
