/*
 * Builds and runs the pool game's front-end menu layer: a main menu, the VS-AI and single-mode
 * pick panels, a settings page, and table, cue-stick and high-score sub-pages, each held in its
 * own container. Touches are hit-tested by hand in onTouchDown for whichever state is current, and
 * the chosen button then reports back through onButtonClick. That method changes state, slides
 * panels, or starts a game on the Main instance. Every state switch is deferred: changeState only
 * records the leaving and entering states, and the next tick calls hide the old panel and then
 * show the new one. Scores and the table and stick choices persist in one SharedPreferences file,
 * and the score labels mirror highscoreValue.
 */
package com.branevel.ballpool.scene;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.privalor.basket.Layer;
import com.privalor.basket.MotionService;
import com.privalor.basket.SimpleContainer;
import com.privalor.basket.audio.SoundManager;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.actions.MoveTo;
import com.zentelio.actions.interpolator.BackInterpolator;
import com.zentelio.model.ItemManager;
import com.zentelio.utils.LogUtils;
import com.zentelio.utils.Utils;
import com.branevel.ballpool.Main;
import com.branevel.ballpool.PoolHelper;
import com.branevel.ballpool.R;
import com.branevel.ballpool.rules.RuleImplBase;
import com.branevel.ballpool.rules.Vsai8Ball;
import com.branevel.ballpool.rules.Vsai9Ball;
import com.branevel.ballpool.rules.VsaiRuleBase;
import com.branevel.ballpool.sprite.ButtonSprite;
import com.branevel.ballpool.sprite.IntegerSprite;
import com.branevel.ballpool.sprite.TileTextureFont;

public class MenuScene extends Layer implements ButtonSprite.Handler{
	
	/**
	 * One preferences file holds the score keys "HS0" to "HS17" and also the "STICK" and "TABLE"
	 * selections.
	 */
	static final String PREFS_NAME = "Highscore";
	
	/**
	 * While a transition is pending, state is -1, so no case in the state switches matches it.
	 */
	public static final int STATE_MAINMENU = 0;
	public static final int STATE_SINGLE_MODE = 1;
	public static final int STATE_VSAI_MODE = 2;
	public static final int STATE_SETTING = 3;
	public static final int STATE_HIGHSCORE = 4;
	public static final int STATE_TABLE_CHOOSE = 5;
	public static final int STATE_STICK_CHOOSE = 6;
	
	/**
	 * The constructor gives the five main-menu buttons ids i+1, so their order there must match
	 * these values 1 to 5.
	 */
	public static final int BUTTON_ID_SINGLE_PLAY = 1;
	public static final int BUTTON_ID_VSAI = 2;
	public static final int BUTTON_ID_ARCADE_MODE = 3;
	public static final int BUTTON_ID_SETTING = 4;
	
	public static final int BUTTON_ID_HIGHSCORE = 5;
	public static final int BUTTON_ID_RATING_GAME = 6;
	public static final int BUTTON_ID_BACK = 10;
	public static final int BUTTON_ID_RESETALL = 11;
	public static final int BUTTON_ID_SUBMIT = 12;
	public static final int BUTTON_ID_COIN = 13;
	public static final int BUTTON_ID_SHOP = 14;
	public static final int BUTTON_ID_PROFILE = 15;
	
	/**
	 * These eight ids are consecutive, because the mode buttons are given ids by adding the loop
	 * index to BUTTON_ID_MODE8_PRACTICE or BUTTON_ID_MODE8_VSAI.
	 */
	public static final int BUTTON_ID_MODE8_PRACTICE = 101;
	public static final int BUTTON_ID_MODE9_PRACTICE = 102;
	public static final int BUTTON_ID_MODE8 = 103;
	public static final int BUTTON_ID_MODE9 = 104;
	public static final int BUTTON_ID_MODE8_VSAI = 105;
	public static final int BUTTON_ID_MODE9_VSAI = 106;
	public static final int BUTTON_ID_MODE8_2PLAYER = 107;
	public static final int BUTTON_ID_MODE9_2PLAYER = 108;
	
	/**
	 * The table ids and stick ids are also handed out as the base value plus the loop index.
	 */
	public static final int BUTTON_ID_TABLE_ONE = 120;
	public static final int BUTTON_ID_TABLE_TWO = 121;
	public static final int BUTTON_ID_TABLE_THREE = 122;
	public static final int BUTTON_ID_TABLE_FOUR = 123;
	
	public static final int BUTTON_ID_STICK_ONE = 130;
	public static final int BUTTON_ID_STICK_TWO = 131;
	public static final int BUTTON_ID_STICK_THREE = 132;
	public static final int BUTTON_ID_STICK_FOUR = 133;
	public static final int BUTTON_ID_STICK_FIVE = 134;
	
	public static final int BUTTON_ID_SINGLE_PRE = 200;
	public static final int BUTTON_ID_VSAI_NEXT = 201;
	
	
	/**
	 * Holds five buttons with ids 1 to 5; entries 1 and 4 are hidden right after they are created.
	 */
	ButtonSprite[] button_main;
	ButtonSprite[] button_single;
	ButtonSprite[] button_vsai;
	ButtonSprite[] button_table;
	/**
	 * Ten entries: 0 to 4 are the stick pictures and 5 to 9 are the background slots beside them,
	 * and each pair shares the id BUTTON_ID_STICK_ONE+i.
	 */
	ButtonSprite[] button_stick;
	ButtonSprite button_reset ;
	ButtonSprite button_back;
	ButtonSprite button_single_pre;
	ButtonSprite button_vsai_next;
	ImageSprite pitchon_on_table;
	ImageSprite pitchon_on_stick;
	/**
	 * Holds one marker per settings row (music, sound, difficulty, aim line, auto rotation),
	 * placed from pitchonsPos by resetPitchons.
	 */
	ImageSprite[] pitchons;
	ImageSprite guide_arrow ;
	ImageSprite title;
	ImageSprite difficultyback;
	SimpleContainer mainmenu;
	SimpleContainer vsai_mode;
	SimpleContainer single_mode;
	SimpleContainer highscore;
	SimpleContainer table_choose;
	SimpleContainer setting;
	SimpleContainer stick_choose;
	/**
	 * Holds twelve labels: 0 to 5 show best scores and 6 to 11 show "wins/losses" text.
	 */
	IntegerSprite[] scores;
	/**
	 * Layout by index: 0 to 5 are best scores, 6 to 11 are wins and 12 to 17 are losses, each slot
	 * found as mode*3+difficulty, plus 6 for wins or 12 for losses. For example, mode 1 at
	 * difficulty 2 reads best score 5, wins 11 and losses 17.
	 */
	public int[] highscoreValue = new int[18];
	public boolean auto_rotation = false;
	/**
	 * Once the hidden touch gesture sets this, VS-AI games start with zero non-AI players; nothing
	 * in this class clears it again.
	 */
	boolean bIsEasterEggs = false;
	public boolean isFirstOpen = false;
	
	/**
	 * Set to 0 or 1 for the timed 8-ball and 9-ball modes and to -1 for VS and tutorial games;
	 * saveScore uses it to choose a score slot.
	 */
	int rule ;
	
	Main main;
	
	/**
	 * Ranges from 0 to 2, set from the settings page, and passed to every rule that is started.
	 */
	public int difficulty = 0;
	/**
	 * Only onMotionOver acts here; all other callbacks are empty and isInside always returns
	 * false, so this handler is started by hand from onTouchDown.
	 */
	private Motionable easterEggs = new Motionable(){

		@Override
		public boolean isInside(float x, float y) {
			return false;
		}

		@Override
		public void onMotionBegin(int pid, float x, float y) {
			
		}

		@Override
		public void onMotionCancel(int pid) {
			
		}

		@Override
		public void onMotionMove(int pid, float x, float y) {
			
		}

		@Override
		public void onMotionOver(int pid, float x, float y) {
			// On release within 30 by 23 units of (159, -143), this opens the VS-AI panel with the
			// flag set; a release anywhere else does nothing.
			float dx = x - 159;
			float dy = y + 143;
			if (Math.abs(dx) < 30 && Math.abs(dy) < 23){
				bIsEasterEggs = true;
				changeState(STATE_VSAI_MODE);
				vsai_mode.setVisible(true);
				vsai_mode.setPosition(0, 0);
			}
		}
		
	};
	
	/**
	 * Builds every panel up front with each one hidden, then queues the main-menu state and loads
	 * the saved scores. The table and stick markers read preferences here, so main must already be
	 * able to return them.
	 */
	public MenuScene(Main main){
		super(80);
		this.main = main;
		addChild(new ImageSprite(PoolHelper.loadTexture(R.drawable.bg_carpet)));
		TextureAtlas atlas = PoolHelper.loadTextureAtlas("menu_button.pack");
		mainmenu = new SimpleContainer(8);
		mainmenu.setVisible(false);
		addChild(mainmenu);
		title = new ImageSprite(PoolHelper.loadTexture(R.drawable.logo_game));
		title.setPosition(0, -150);
		mainmenu.addChild(title);
		button_main = new ButtonSprite[5];
		String[] name = {"btsingle", "btvs", "btarcade", "btsetting", "btgame"};
		// Holds x,y pairs, one per button; for example, button 2 (arcade) sits at (0, 47).
		float[] pos = {-230, 84, 288, 47, 0, 47, 230, 47, 142, 47};
		int i=0;
		for (; i<5; i++){
			TextureAtlas.AtlasRegion r = atlas.findRegion(name[i]);
			button_main[i] = Utils.bt(r, i+1, 1.4f, 1.2f,1.0f, this);
			button_main[i].setPosition(pos[i*2], pos[i*2+1]);
			mainmenu.addChild(button_main[i]);
		}
		// The VS button and the last button stay hidden but remain in button_main, and onTouchDown
		// still tests them.
		button_main[1].setVisible(false);
		button_main[4].setVisible(false);
		//single mode
		ImageSprite bg = new ImageSprite(PoolHelper.loadTexture(R.drawable.bg_single));
		bg.setPosition(0, -8);
		single_mode = new SimpleContainer(10);
		single_mode.setVisible(false);
		addChild(single_mode);
		single_mode.addChild(bg);
		
		ImageSprite titlesingle = new ImageSprite(PoolHelper.loadTexture(R.drawable.timemode));
		titlesingle.setPosition(15, -180);
		single_mode.addChild(titlesingle);
		button_single_pre = Utils.bt(atlas.findRegion("btpre"), 0, 1.2f, 1.3f,3, this);
		button_single_pre.id = BUTTON_ID_SINGLE_PRE;
		button_single_pre.setPosition(-321.5f, 24);
		single_mode.addChild(button_single_pre);
		
		// Ids run 101 to 104: 8-ball practice, 9-ball practice, 8-ball, 9-ball; the top row is at
		// y -25 and the bottom row at y 115.
		button_single = new ButtonSprite[4];
		button_single[0]= new ButtonSprite(atlas.findRegion("button_xmode8ball"));
		button_single[1] = new ButtonSprite(atlas.findRegion("button_xmode9ball"));
		button_single[2]= new ButtonSprite(atlas.findRegion("button_xmode8ball"));
		button_single[3] = new ButtonSprite(atlas.findRegion("button_xmode9ball"));
		for (i=0; i<4; i++){
			button_single[i].insideAlpha = 1.2f;
			button_single[i].handler = this;
			button_single[i].id = BUTTON_ID_MODE8_PRACTICE+i;
			single_mode.addChild(button_single[i]);
		}
		button_single[0].setPosition(-126, -25);
		button_single[1].setPosition(113, -25);
		button_single[2].setPosition(-126, 115);
		button_single[3].setPosition(113, 115);
		
		//VsAI MODE
		vsai_mode = new SimpleContainer(10);
		addChild(vsai_mode);
		bg = new ImageSprite(PoolHelper.loadTexture(R.drawable.bg_vsmode));
		bg.setPosition(0, -8);
		vsai_mode.addChild(bg);
		button_vsai_next = Utils.bt(atlas.findRegion("btnext"), 0, 1.2f, 1.3f,3, this);
		button_vsai_next.id = BUTTON_ID_VSAI_NEXT;
		button_vsai_next.setPosition(321.5f, 24);
		vsai_mode.addChild(button_vsai_next);
		
		// Ids run 105 to 108: 8-ball VS AI, 9-ball VS AI, 8-ball two-player, 9-ball two-player;
		// the layout matches button_single.
		button_vsai = new ButtonSprite[4];
		button_vsai[0]= new ButtonSprite(atlas.findRegion("button_xmode8ball"));
		button_vsai[1] = new ButtonSprite(atlas.findRegion("button_xmode9ball"));
		button_vsai[2]= new ButtonSprite(atlas.findRegion("button_xmode8ball"));
		button_vsai[3] = new ButtonSprite(atlas.findRegion("button_xmode9ball"));
		
		for (i=0; i<4; i++){
			button_vsai[i].insideAlpha = 1.2f;
			button_vsai[i].handler = this;
			button_vsai[i].id = BUTTON_ID_MODE8_VSAI+i;
			vsai_mode.addChild(button_vsai[i]);
		}
		button_vsai[0].setPosition(-126, -25);
		button_vsai[1].setPosition(113, -25);
		button_vsai[2].setPosition(-126, 115);
		button_vsai[3].setPosition(113, 115);
		
		vsai_mode.setVisible(false);
		
		//setting
		bg = new ImageSprite(PoolHelper.loadTexture(R.drawable.bg_setting));
		bg.setPosition(0, -8);
		setting = new SimpleContainer(6);
		setting.addChild(bg);
		setting.setVisible(false);
		addChild(setting);
		pitchons = new ImageSprite[5];
		TextureAtlas.AtlasRegion button_on = atlas.findRegion("pitchon");
		for (i=0; i<5; i++){
			pitchons[i] = new ImageSprite(button_on);
			setting.addChild(pitchons[i]);
		}
		// This runs before the static pitchonsPos and show_aim_out_line are read, so the markers
		// start from the current sound settings and the field defaults.
		resetPitchons();

		//arrow
		TextureAtlas guideAtlas  = PoolHelper.loadTextureAtlas("guide.pack");
		// This override makes the arrow bob vertically below the y value given to setPosition;
		// each call to setPosition resets the bobbing.
		guide_arrow = new ImageSprite(guideAtlas.findRegion("arrow")){

			private float last_y;
			private float offset ;
			private float max_offset = 0;
			private float offset_speed = 0.2f;
			@Override
			public void setPosition(float x, float y){
				super.setPosition(x, y);
				last_y = y;
				offset = 0;
				offset_speed = 0.2f;
			}
			@Override
			public void tick(long tick){
				offset += offset_speed;
				if (offset_speed > 0 && offset > max_offset){
					offset = max_offset;
					offset_speed = -0.2f;
				}else{
					if (offset_speed < 0 && offset < -10){
						offset = -10;
						offset_speed = 0.3f;
					}
				}
				// Writing y directly skips the reset done by the overridden setPosition, and
				// setNeedRecommit is called so the change is picked up.
				y = last_y+offset;
				super.tick(tick);
				setNeedRecommit();
			}
		};
		guide_arrow.setPosition(-100, -60);
		addChild(guide_arrow);
		
		//table mode
		table_choose = new SimpleContainer(6);
		addChild(table_choose);
		table_choose.setVisible(false);
		button_table = new ButtonSprite[4];
		for (i=0; i<4; i++){
			// The tables are spaced 130 units apart starting at x -195, so table 2 sits at x 65;
			// the selection marker uses the same formula.
			button_table[i] = Utils.bt(atlas.findRegion("table"+i), BUTTON_ID_TABLE_ONE+i, 1.2f, 1.2f,1, this);
			button_table[i].setPosition(-195+i*130, 20);
			table_choose.addChild(button_table[i]);
		}
		pitchon_on_table = new ImageSprite(atlas.findRegion("pitchon"));
		pitchon_on_table.setPosition(-195+_getTableChoosed()*130, 20);
		table_choose.addChild(pitchon_on_table);
		
		//select stick
		stick_choose = new SimpleContainer(11);
		addChild(stick_choose);
		stick_choose.setVisible(false);
		TextureAtlas.AtlasRegion button_off = atlas.findRegion("pitch_background");
		// Sticks are stacked 52 units apart from y -100, and the marker is drawn 6 units higher at
		// i*52-106.
		button_stick = new ButtonSprite[10];
		TextureAtlas gameEndAtlas = PoolHelper.loadTextureAtlas("gameendbutton.pack");
		for (i=0; i<5; i++){
			button_stick[i] = new ButtonSprite(gameEndAtlas.findRegion("stickx"+i));
			button_stick[i].handler = this;
			button_stick[i].id = BUTTON_ID_STICK_ONE+i;
			button_stick[i].setPosition(-85, i * 52-100);
			button_stick[i].insideScale = 1.2f;
			stick_choose.addChild(button_stick[i]);
			button_stick[i+5] = new ButtonSprite( button_off);
			button_stick[i+5].handler = this;
			button_stick[i+5].id = BUTTON_ID_STICK_ONE+i;
			button_stick[i+5].setPosition(220, i * 52-100);
			stick_choose.addChild(button_stick[i+5]);
		}
		pitchon_on_stick = new ImageSprite(atlas.findRegion("pitchon"));
		pitchon_on_stick.setPosition(220, _getStickChoosed() * 52-106);
		stick_choose.addChild(pitchon_on_stick);
		
		//high score
		highscore = new SimpleContainer(16);
		addChild(highscore);
		highscore.setVisible(false);
		bg = new ImageSprite(PoolHelper.loadTexture(R.drawable.bg_highscore));
		bg.setPosition(0, -9);
		highscore.addChild(bg);
		button_reset = Utils.bt(atlas.findRegion("btreset"),BUTTON_ID_RESETALL,this);
		button_reset.setPosition(120, -113);
		highscore.addChild(button_reset);
		// The glyph string has 11 characters, digits and the slash used in the win/loss text,
		// which matches the 11 passed to the font.
		String allnumber = "0123456789/";
		int drawstringsize = 25;
		TileTextureFont textpure = new TileTextureFont(
				PoolHelper.loadTexture(R.drawable.font_white_letter),
				drawstringsize, 45, 1, 11, allnumber);
		int count = 0;
		// The labels fill a grid of four rows by three columns at x = -25+98*j and y = -9+51*i,
		// numbered row by row. Rows 0 and 1 hold the six best scores and rows 2 and 3 hold the six
		// win/loss pairs; label 4, for example, sits at (73, 42).
		scores = new IntegerSprite[12];
		for (i=0; i<4; i++){
			int j=0;
			float y = -9+51*i;
			for (; j<3; j++){
				float x = -25+98*j;
				scores[count] = new IntegerSprite("", textpure, 20);
				scores[count].x = x;
				scores[count].y = y;
				scores[count].anchor = 5;
				scores[count].distance = -8;
				scores[count].setFillZero(false);
				highscore.addChild(scores[count]);
				count++;
			}
		}
		
		button_back = new ButtonSprite(PoolHelper.loadTexture(R.drawable.button_back));
		addChild(button_back);
		button_back.insideScale = 1.2f;
		button_back.captureScale = 1.5f;
		button_back.id = BUTTON_ID_BACK;
		button_back.handler = this;
		button_back.setPosition(-325, -190);
		button_back.setVisible(false);
		button_back.captureScale = 2.0f;
		// This only queues the transition; the main menu becomes visible after the next two ticks.
		changeState(STATE_MAINMENU);
		_loadScore();
	}
	
	/**
	 * onTouchDown subtracts half of these values to move touch points to a center origin, so this
	 * must be called before any touch.
	 */
	public void setSize(float w, float h){
		this.width = w;
		this.height = h;
	}
	
	/**
	 * Missing keys read as 0. Labels 0 to 5 show the best scores, and each label i from 6 to 11
	 * shows values i and i+6 as "wins/losses".
	 */
	private void _loadScore(){
		SharedPreferences setting = main.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		int i=0;
		for (; i<18; i++){
			highscoreValue[i] = setting.getInt("HS"+i, 0);
		}
		for (i=0; i<6; i++){
			scores[i].setText(""+highscoreValue[i]);
		}
		for (i=6; i<12; i++){
			scores[i].setText(String.format("%d/%d", highscoreValue[i], highscoreValue[i+6]));
		}
	}
	
	/**
	 * mode and diff must each give an index from 0 to 5, since nothing here checks the range; the
	 * new totals are written straight to preferences.
	 */
	public void onWin(int mode, int diff){
		int index = mode*3+diff;
		highscoreValue[index+6]++;
		scores[index+6].setText(String.format("%d/%d", highscoreValue[index+6], highscoreValue[index+12]));
		_saveScore();
	}
	
	/**
	 * The loss counter sits at index+12, but the label is still index+6, the same one that shows
	 * that mode's wins.
	 */
	public void onLose(int mode, int diff){
		int index = mode*3+diff;
		highscoreValue[index+12]++;
		scores[index+6].setText(String.format("%d/%d", highscoreValue[index+6], highscoreValue[index+12]));
		_saveScore();
	}

	/**
	 * Writes all 18 values on each call, even when only one has changed.
	 */
	private void _saveScore(){
		SharedPreferences setting = main.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		for (int i=0; i<18; i++){
			editor.putInt("HS"+i, highscoreValue[i]);
		}
		editor.commit();
	}
	
	private int _getStickChoosed(){
		SharedPreferences setting = main.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return setting.getInt("STICK", 0);
	}
	
	/**
	 * Moves the marker and saves the choice right away, so the selection outlives the scene.
	 */
	private void _setStickChoose(int i){
		pitchon_on_stick.setPosition(220, i * 52-106);
		main.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("STICK", i).commit();
	}
	
	private int _getTableChoosed(){
		SharedPreferences setting = main.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return setting.getInt("TABLE", 0);
	}
	
	private void _setTableChoose(int i){
		pitchon_on_table.setPosition(-195+i*130, 20);
		main.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("TABLE", i).commit();
	}
	
	/**
	 * Reads marker coordinates as pairs from pitchonsPos, where each row has an "on" pair followed
	 * by an "off" pair. Difficulty uses three pairs starting at index 8; difficulty 2, for
	 * example, reads indexes 12 and 13, which is (160, -56).
	 */
	public void resetPitchons(){
		if (SoundManager.isMusicOn()){
			pitchons[0].setPosition(pitchonsPos[0], pitchonsPos[1]);
		}else{
			pitchons[0].setPosition(pitchonsPos[2], pitchonsPos[3]);
		}
		if (SoundManager.isSoundOn()){
			pitchons[1].setPosition(pitchonsPos[4], pitchonsPos[5]);
		}else{
			pitchons[1].setPosition(pitchonsPos[6], pitchonsPos[7]);
		}
		pitchons[2].setPosition(pitchonsPos[8+difficulty*2], pitchonsPos[9+difficulty*2]);
		if (show_aim_out_line){
			pitchons[3].setPosition(pitchonsPos[14], pitchonsPos[15]);
		}else{
			pitchons[3].setPosition(pitchonsPos[16], pitchonsPos[17]);
		}
		if (auto_rotation){
			pitchons[4].setPosition(pitchonsPos[18], pitchonsPos[19]);
		}else{
			pitchons[4].setPosition(pitchonsPos[20], pitchonsPos[21]);
		}
	}
	//=============================================state==========================================
	public int state = -1;
	public int leavingstate = -1;
	public int enteringstate = -1;
	public int laststate = -1;
	//=======================================state func============================================
	
	private void updateState(int state, long tick){
		
	}
	/**
	 * Entering has no animation, so it completes on the same tick it starts.
	 */
	private void enteringState(int state, long tick){
		finishEntering();
	}
	
	/**
	 * The VS and single panels are not hidden here, because their visibility and sliding are
	 * managed in onButtonClick.
	 */
	private void leavingState(int state, long tick){
		switch (state){
		case STATE_MAINMENU:
			mainmenu.setVisible(false);
			break;
		case STATE_VSAI_MODE:
			button_back.setVisible(false);
			break;
		case STATE_SINGLE_MODE:
			button_back.setVisible(false);
			break;
		case STATE_TABLE_CHOOSE:
			button_back.setVisible(false);
			table_choose.setVisible(false);
			break;
		case STATE_HIGHSCORE:
			button_back.setVisible(false);
			highscore.setVisible(false);
			break;
		case STATE_STICK_CHOOSE:
			button_back.setVisible(false);
			stick_choose.setVisible(false);
			break;
		case STATE_SETTING:
			setting.setVisible(false);
			button_back.setVisible(false);
			break;
		}
		finishLeaving();
	}
	
	/**
	 * Must run only after leaving has cleared, because it takes state from enteringstate and
	 * resets enteringstate to -1.
	 */
	public void finishEntering(){
		state = enteringstate;
		enteringstate = -1;
		switch (state){
		// Entering the main menu hides every sub-panel, which also clears any panels left visible
		// by the slide transitions.
		case STATE_MAINMENU:
			Main.app.hideFeatureGame();
			mainmenu.setVisible(true);
			setting.setVisible(false);
			vsai_mode.setVisible(false);
			single_mode.setVisible(false);
			highscore.setVisible(false);
			table_choose.setVisible(false);
			stick_choose.setVisible(false);
			button_back.setVisible(false);
			break;
		case STATE_VSAI_MODE:
			Main.app.showFeatureGame();
			button_back.setVisible(true);
			break;
		case STATE_SINGLE_MODE:
			button_back.setVisible(true);
			break;
		case STATE_SETTING:
			Main.app.hideFeatureGame();
			setting.setVisible(true);
			button_back.setVisible(true);
			break;
		case STATE_HIGHSCORE:
			button_back.setVisible(true);
			highscore.setVisible(true);
			break;
		case STATE_TABLE_CHOOSE:
			Main.app.showFeatureGame();
			button_back.setVisible(true);
			table_choose.setVisible(true);
			break;
		case STATE_STICK_CHOOSE:
			Main.app.showFeatureGame();
			button_back.setVisible(true);
			stick_choose.setVisible(true);
			break;
		}
	}
	public void finishLeaving(){
		leavingstate = -1;
	}
	
	/**
	 * Returns true only for a new record in a timed mode. rule -1, used by VS games, skips saving,
	 * and an out-of-range index falls back to slot 0. For example, rule 1 at difficulty 2 writes
	 * slot 5.
	 */
	public boolean saveScore(int value){
		boolean ret = false;
		if (rule>= 0){
			int index = (rule*3+difficulty);
			
			if (index <0 || index>5) index = 0;
			if (value > highscoreValue[index]) {
				highscoreValue[index] = value;
				scores[index].setText(value+"");
				_saveScore();
				ret = true;
			}
		}
		return ret;
	}
	
	@Override
	public boolean onKeyEvent(int key, KeyEvent ke){
		if (key == KeyEvent.KEYCODE_BACK&&state!= STATE_MAINMENU){
			onButtonClick(BUTTON_ID_BACK);
			return true;
		}
		return false;
	}
	
	/**
	 * This only records the transition, setting state to -1 until tick finishes it. It also places
	 * or hides the guide arrow, based on the two guide flags in main, for the state being entered.
	 */
	public void changeState(int newState) {
		laststate = state;
		leavingstate = state;
		enteringstate = newState;
		state = -1;
		LogUtils.out("===========change State: "+newState+"  "+main.guideVSOnlineShowed+"  "+main.guideShowed);
		if (!main.guideShowed && (enteringstate == STATE_MAINMENU || enteringstate == STATE_VSAI_MODE)){
			guide_arrow.setVisible(true);
			if (enteringstate == STATE_MAINMENU){
				guide_arrow.setPosition(-200, -93);
			}else{
				guide_arrow.setPosition(-110, -125);
			}
		}else if (!main.guideVSOnlineShowed && enteringstate == STATE_MAINMENU){
			guide_arrow.setVisible(false);
			guide_arrow.setPosition(-145, -43);
		}else{
			guide_arrow.setVisible(false);
		}
	}
	
	@Override
	public void onButtonClick(int id) {
		LogUtils.out("menu scene onbuttonclick: "+id);
		if (guide_arrow.isVisible()){
			if (!main.guideShowed && id != BUTTON_ID_SINGLE_PLAY && id != BUTTON_ID_MODE8_VSAI ){
				main.guideShowed = true;
			}else if (main.guideShowed && state == STATE_MAINMENU && !main.guideVSOnlineShowed){
				main.guideVSOnlineShowed  = true;
			}
			guide_arrow.setVisible(false);
			main.savePreference();
		}
		switch (id){
		// The button with this id is the hidden fifth main-menu button, and it opens
		// main.showMoreGames.
		case BUTTON_ID_HIGHSCORE:
			main.showMoreGames();
			break;
		// The single-play button opens the VS-AI panel, reset to the origin in case a slide left
		// it offset.
		case BUTTON_ID_SINGLE_PLAY:
			changeState(STATE_VSAI_MODE);
			vsai_mode.setVisible(true);
			vsai_mode.setPosition(0, 0);
			single_mode.setVisible(false);
			break;
		// Only shows toast 9 when there is no network; with a network the button does nothing
		// here.
		case BUTTON_ID_VSAI:
			if(!main.isNetworkAccess()){
				main.showToast(9, null);
			}
			break;
		case BUTTON_ID_ARCADE_MODE:
			main.backToLevelLayer();
			break;
		case BUTTON_ID_SETTING:
			changeState(STATE_SETTING);
			break;
		// From single mode this slides back to the VS-AI panel, the same as the previous button
		// does. From the table, stick or high-score pages it returns to settings, and from every
		// other state it returns to the main menu.
		case BUTTON_ID_BACK:
			if (state == STATE_SINGLE_MODE){
				vsai_mode.clearActions();
				vsai_mode.action(MoveTo.$(0, 0, 0.6f).setInterpolator(BackInterpolator.$(1,1.2f)));
				
				single_mode.clearActions();
				single_mode.action(MoveTo.$(800, 0, 0.6f).setInterpolator(BackInterpolator.$(1,0.5f)));
				changeState(STATE_VSAI_MODE);
			}else if (state == STATE_TABLE_CHOOSE || state == STATE_STICK_CHOOSE || state == STATE_HIGHSCORE){
				changeState(STATE_SETTING);
			}else if (state != STATE_MAINMENU){
				changeState(STATE_MAINMENU);
			}
			break;
		// Clears the labels and all 18 stored values, then writes the zeros to preferences.
		case BUTTON_ID_RESETALL:
			int i=0;
			for (; i<6; i++){
				scores[i].setText(""+0);
			}
			for (i=6; i<12; i++){
				scores[i].setText("0/0");
			}
			for (i=0; i<18; i++){
				highscoreValue[i] = 0;
			}
			_saveScore();
			break;
		case BUTTON_ID_TABLE_ONE:
			_setTableChoose(0);
			break;
		case BUTTON_ID_TABLE_TWO:
			_setTableChoose(1);
			break;
		case BUTTON_ID_TABLE_THREE:
			_setTableChoose(2);
			break;
		case BUTTON_ID_TABLE_FOUR:
			_setTableChoose(3);
			break;
		// Both the stick picture and its background slot send these ids, so a tap on either one
		// picks that stick.
		case BUTTON_ID_STICK_ONE:
			_setStickChoose(0);
			break;
		case BUTTON_ID_STICK_TWO:
			_setStickChoose(1);
			break;
		case BUTTON_ID_STICK_THREE:
			_setStickChoose(2);
			break;
		case BUTTON_ID_STICK_FOUR:
			_setStickChoose(3);
			break;
		case BUTTON_ID_STICK_FIVE:
			_setStickChoose(4);
			break;
		case BUTTON_ID_RATING_GAME:
			main.ratingGame();
			break;
		case BUTTON_ID_SHOP:
			main.showDialogX(6, true);
			break;
		case BUTTON_ID_COIN:
			main.showDialogX(4, true);
			break;
		case BUTTON_ID_PROFILE:
			((DialogProfile)Main.app.getDialog(3)).init(ItemManager.getInstance().getSelf(), true);
			main.showDialogX(3, true);
			break;
		// The practice and timed modes set rule so that saveScore can find the slot, and they
		// return the menu to the main state before the game starts.
		case BUTTON_ID_MODE8_PRACTICE:		
			rule = 0;
			changeState(STATE_MAINMENU);
			RuleImplBase.isPractice = true;
			main.rule8.difficulty = difficulty;
			main.startGame(main.rule8);
			break;
		case BUTTON_ID_MODE9_PRACTICE:
			rule = 1;
			changeState(STATE_MAINMENU);
			RuleImplBase.isPractice = true;
			main.rule9.difficulty = difficulty;
			main.startGame(main.rule9);
			break;
		case BUTTON_ID_SINGLE_PRE:
			vsai_mode.clearActions();
			vsai_mode.action(MoveTo.$(0, 0, 0.6f).setInterpolator(BackInterpolator.$(1,1.2f)));
			
			single_mode.clearActions();
			single_mode.action(MoveTo.$(800, 0, 0.6f).setInterpolator(BackInterpolator.$(1,0.5f)));
			changeState(STATE_VSAI_MODE);
			break;
		case BUTTON_ID_VSAI_NEXT:
			vsai_mode.clearActions();
			vsai_mode.action(MoveTo.$(-800, 0, 0.6f).setInterpolator(BackInterpolator.$(1,0.5f)));
			
			single_mode.setVisible(true);
			single_mode.clearActions();
			single_mode.setPosition(800, 0);
			single_mode.action(MoveTo.$(0, 0, 0.6f).setInterpolator(BackInterpolator.$(1,1.2f)));
			changeState(STATE_SINGLE_MODE);
			break;
		case BUTTON_ID_MODE8:		
			rule = 0;
			changeState(STATE_MAINMENU);
			RuleImplBase.isPractice = false;
			main.rule8.difficulty = difficulty;
			main.startGame(main.rule8);
			break;
		case BUTTON_ID_MODE9:		
			rule = 1;
			changeState(STATE_MAINMENU);
			RuleImplBase.isPractice = false;
			main.rule9.difficulty = difficulty;
			main.startGame(main.rule9);
			break;
		// Until the first guide has been seen, this button starts the tutorial rule instead of a
		// VS-AI game.
		case BUTTON_ID_MODE8_VSAI:		
			if(main.guideShowed){
				rule = -1;
				RuleImplBase.isPractice = true;
				changeState(STATE_MAINMENU);
				Vsai8Ball rr8 = new Vsai8Ball();
				rr8.difficulty = difficulty;
				// Normally one player is human; after the hidden gesture, none are, so the AI
				// plays both sides.
				VsaiRuleBase.not_ai_player_count = bIsEasterEggs ? 0 : 1;
				main.startGame(rr8);
			}else{
				rule = -1;
				changeState(STATE_MAINMENU);
				RuleImplBase.isPractice = true;
				main.startGame(main.tutorial_rule);
			}
			break;
		case BUTTON_ID_MODE9_VSAI:		
			rule = -1;
			RuleImplBase.isPractice = true;
			changeState(STATE_MAINMENU);
			Vsai9Ball rr9 = new Vsai9Ball();
			rr9.difficulty = difficulty;
			VsaiRuleBase.not_ai_player_count = bIsEasterEggs ? 0 : 1;
			main.startGame(rr9);
			break;
		// Both two-player modes set two non-AI players and use the same VS rule classes as the AI
		// games.
		case BUTTON_ID_MODE8_2PLAYER:		
			rule = -1;
			RuleImplBase.isPractice = true;
			changeState(STATE_MAINMENU);
			Vsai8Ball rr82 = new Vsai8Ball();
			rr82.difficulty = difficulty;
			VsaiRuleBase.not_ai_player_count = 2;
			main.startGame(rr82);
			break;
		case BUTTON_ID_MODE9_2PLAYER:		
			rule = -1;
			RuleImplBase.isPractice = true;
			changeState(STATE_MAINMENU);
			Vsai9Ball rr92 = new Vsai9Ball();
			rr92.difficulty = difficulty;
			VsaiRuleBase.not_ai_player_count = 2;
			main.startGame(rr92);
			break;
		}
	}
	
	/**
	 * Returns the highest of the six best scores, indexes 0 to 5; the win and loss counters are
	 * not included.
	 */
	public int getBestScore(){
		int score = highscoreValue[0];
		for(int i = 1 ; i < 6; i++){
			if(score < highscoreValue[i]){
				score = highscoreValue[i];
			}
		}
		return score;
	}
	
	//===============================RULE base scene==========================
	private int getSettingTouchType(float x, float y){
		int i=0;
		for (; i<touchArea.length/4; i++){
			if (x> touchArea[i*4] && x< touchArea[i*4+2] && y> touchArea[i*4+1] && y< touchArea[i*4+3]){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * The matching rectangle's pair in touchResult gives an action code and a value; markers are
	 * refreshed after every hit, including the ones that only change state.
	 */
	private void processSettingTouch(float x, float y){
		int id = getSettingTouchType(x, y);
		if (id != -1){
			switch (touchResult[id*2]){
			case 0:
				SoundManager.setMusicOn(touchResult[id*2+1] != 0);
				break;
			case 1:
				SoundManager.setSoundOn(touchResult[id*2+1] != 0);
				break;
			case 2:
				difficulty = touchResult[id*2+1];
				break;
			case 3:
				changeState(STATE_TABLE_CHOOSE);
				break;
			case 4:
				changeState(STATE_STICK_CHOOSE);
				break;
			case 5:
				show_aim_out_line = touchResult[id*2+1] != 0;
				main.setAimOutLineVisible(show_aim_out_line);
				break;
			case 6:
				changeState(STATE_HIGHSCORE);
				break;
			case 7:
				// Only applies and saves auto rotation when the value actually changes.
				boolean auto = touchResult[id*2+1] != 0;
				if(auto != auto_rotation){
					auto_rotation = auto;
					main.setAutoRotation(auto_rotation);
					main.savePreference();
				}
				
				break;
			}
			resetPitchons();
		}
	}
	public boolean show_aim_out_line = false;
	
	/**
	 * Guards the single call to showFeatureScreen on the first tick.
	 */
	private boolean isFeatureScreenShowed = false;

	//=====================
	@Override
	public boolean onTouchDown(int pid){
		MotionService.MotionPoint p = MotionService.getPoint(pid);
		float x = p.x - width/2;
		float y = p.y - height/2;
		ButtonSprite bt = null;
		switch (state){
		case STATE_MAINMENU:
			for(int i=0; i<button_main.length;i++){
				if (button_main[i].isInside(x, y)){
					bt = button_main[i];
					break;
				}
			}
			// This moves the origin to (-229, -147). A touch within 24 units there starts the
			// hidden gesture, and it takes priority over any main-menu button found above.
			x += 229;
			y += 147;
			if(Math.abs(x) < 24 && Math.abs(y) <24){
				MotionService.startMotion(pid, easterEggs, width/2, height/2); 
				return true;
			}
			break;
		case STATE_SINGLE_MODE:
			if ( button_back.isInside(x, y) ){
				bt = button_back;
			}else if (button_single_pre.isInside(x, y)){
				bt = button_single_pre;
			}else{
				for(int i=0; i<button_single.length;i++){
					if (button_single[i].isInside(x, y)){
						bt = button_single[i];
						break;
					}
				}
			}
			break;
		case STATE_VSAI_MODE:
			if ( button_back.isInside(x, y) ){
				bt = button_back;
			}else  if (button_vsai_next.isInside(x, y)){
				bt = button_vsai_next;
			}else{
				for(int i=0; i<button_vsai.length;i++){
					if (button_vsai[i].isInside(x, y)){
						bt = button_vsai[i];
						break;
					}
				}
			}
			break;
		case STATE_SETTING:
			if (button_back.isInside(x, y)){
				bt = button_back;
			}else{
				processSettingTouch(x, y);
			}
			break;
		case STATE_HIGHSCORE:
			if (button_back.isInside(x, y)){
				bt = button_back;
			}else if (button_reset.isInside(x, y)){
				bt = button_reset;
			}
			break;
		case STATE_TABLE_CHOOSE:
			if (button_back.isInside(x, y)){
				bt = button_back;
			}else{
				for (int i=0; i<4; i++){
					if (button_table[i].isInside(x, y)){
						bt = button_table[i];
						break;
					}
				}
			}
			break;
		case STATE_STICK_CHOOSE:
			if (button_back.isInside(x, y)){
				bt = button_back;
			}else{
				for (int i=0; i<10; i++){
					if (button_stick[i].isInside(x, y)){
						bt = button_stick[i];
						break;
					}
				}
			}
			break;
		}
		if (bt != null){
			MotionService.startMotion(pid, bt, width/2, height/2);
		}
		return true;
	}
	
	/**
	 * Sets the guide arrow from enteringstate, not state, so it reflects a transition that is
	 * still pending.
	 */
	public void show(){
		LogUtils.out("=========show: "+main.guideShowed +"  "+enteringstate+"  "+main.guideVSOnlineShowed);
		int state = enteringstate;
		if (!main.guideShowed && (state == STATE_MAINMENU || state == STATE_VSAI_MODE)){
			if (state == STATE_MAINMENU){
				guide_arrow.setPosition(-200, -93);
				guide_arrow.setVisible(true);
			}else{
				guide_arrow.setPosition(-0, -93);
				guide_arrow.setVisible(false);
			}
		}else if (!main.guideVSOnlineShowed && state == STATE_MAINMENU){
			guide_arrow.setVisible(false);
		}else{
			guide_arrow.setVisible(false);
		}
	}
	
	@Override
	public void tick(long tick) {
		if(!this.isFeatureScreenShowed) {
			this.isFeatureScreenShowed = true;
			Main.app.showFeatureScreen();
		}
		if (leavingstate != -1){
			leavingState(leavingstate, tick);
		}else if (enteringstate != -1){
			enteringState(enteringstate, tick);
		}else if (state != -1){
			updateState(state, tick);
		}
		// The arrow's bobbing is advanced here only while it is visible.
		if (guide_arrow.isVisible()){
			guide_arrow.tick(tick);
		}
		super.tick(tick);
	}
	/**
	 * Defines 14 rectangles in center-origin units; their order must match touchResult pair for
	 * pair. Entries 7, 8 and 9 are the wide table, high-score and stick tiles.
	 */
	static float[] touchArea = {
		12, 32, 132,69,	//music
		140, 32, 235, 69,	
		
		12, -18, 132, 19,	//sound
		140, -18, 235, 19,
		
		-88, -66, 3, -29,	//difficulty
		12, -66, 132, -29,
		140, -66, 235, -29,
		
		-279,112, -90, 200,	//table, highscore, stick
		-90, 112, 99, 200,
		99, 112, 288, 200,
		
		12, 77, 132,114,		//aim line
		140, 77, 235, 114,		
		
		12, -118, 132, -81,	//auto rotation
		140, -118, 235, -81,
		
		
		};
	/**
	 * Holds one (action, value) pair per touchArea rectangle. Actions 0 to 7 are handled in
	 * processSettingTouch, and values that are not zero mean "on".
	 */
	static int[] touchResult = {
		0,1,
		0,0,
		
		1,1,
		1,0,
		
		2,0,
		2,1,
		2,2,
		
		3,0,
		
		6,0,
		
		4,0,
		
		5,1,
		5,0,
		
		7,1,
		7,0,
		};
	/**
	 * Holds 11 marker positions used by resetPitchons: the music and sound on/off pairs, three
	 * difficulty pairs, then the aim-line and auto-rotation on/off pairs.
	 */
	static float[] pitchonsPos={
		32, 42,	//music
		160, 42,	
		
		32, -8,	//sound
		160, -8,
		
		-75, -56,	//difficulty
		32, -56,
		160, -56,
		
		32, 87,	//aim line
		160, 87,
		
		32, -108,		//auto rotation
		160, -108,
		
		};
	
	
}
