/*
 * Runs one scene that shows either the matchmaking animation or a finished game's result, chosen
 * by the static scene_current when show(isWin) is called. The constructor builds the whole sprite
 * tree once, and later methods only move, show, hide and retext those sprites. In matching,
 * startMatching bounces the panels in and spins the opponent wheel, and prepareGame's action chain
 * calls startShowMoney, whose chain calls startVSShaker. In the result view, showResult snaps the
 * panels to their final places and uses action callbacks to send the reward coins, particles and
 * XP text toward the winner. ItemManager change callbacks update name, icon, level and coins, and
 * tick eases the shown coin count toward target_coin.
 */
package com.branevel.ballpool.scene;

import android.view.KeyEvent;

import com.privalor.basket.Layer;
import com.privalor.basket.SimpleContainer;
import com.privalor.basket.particle.StaticImageParticle;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.actions.AnimationAction;
import com.zentelio.actions.Delay;
import com.zentelio.actions.FadeIn;
import com.zentelio.actions.FadeOut;
import com.zentelio.actions.MoveBy;
import com.zentelio.actions.MoveTo;
import com.zentelio.actions.Parallel;
import com.zentelio.actions.RunnableAction;
import com.zentelio.actions.Sequence;
import com.zentelio.actions.interpolator.BackInterpolator;
import com.zentelio.actions.interpolator.BounceInterpolator;
import com.zentelio.model.ItemManager;
import com.zentelio.net.ApiCode;
import com.zentelio.net.NetConnect;
import com.zentelio.utils.Utils;
import com.zentelio.utils.Var;
import com.branevel.ballpool.Main;
import com.branevel.ballpool.PoolHelper;
import com.branevel.ballpool.R;
import com.branevel.ballpool.sprite.BitmapFont;
import com.branevel.ballpool.sprite.BitmapFontSprite;
import com.branevel.ballpool.sprite.ButtonSprite;
import com.branevel.ballpool.sprite.ProgressSprite;
import com.branevel.ballpool.sprite.Wheel;

import java.util.Random;

public class MatchingScene extends Layer implements ButtonSprite.Handler, NetConnect.SocketCallBack,
		ItemManager.ChangeListener {
	/**
	 * Scene modes read by show(): SCENE_MATCHING runs startMatching, and any other value runs
	 * showResult.
	 */
	public final static int SCENE_MATCHING = 0;
	public final static int SCENE_GAMERESULT = 1;
	/**
	 * Matching time budget, copied into time_matching on each startMatching.
	 */
	public final static long TIME_MAX_MATCHING = 58000;
	public static int scene_current = SCENE_GAMERESULT;
	private Main main;
	private ImageSprite winner_bg;
	private SimpleContainer info_left;
	private SimpleContainer info_right;
	private Wheel icon_oppo;
	private ImageSprite icon_mine;
	private ImageSprite image_level_bg_mine;
	private BitmapFontSprite text_level_mine;
	private BitmapFontSprite text_name_mine;
	private ImageSprite image_level_bg_oppo;
	private BitmapFontSprite text_level_oppo;
	private BitmapFontSprite text_name_oppo;
	private SimpleContainer container_left;
	private SimpleContainer container_right;
	private SimpleContainer container_center;
	private BitmapFontSprite text_coin_left;
	private BitmapFontSprite text_coin_right;
	private ImageSprite coin_center_bg;
	private ImageSprite coin_center;
	private BitmapFontSprite text_coin_center;
	private BitmapFontSprite text_time_counting;
	private BitmapFontSprite text_expr;
	private ImageSprite winner_text;
	private ButtonSprite button_regame;
	private ButtonSprite button_accept;
	private ButtonSprite button_reject;
	private ImageSprite text_rematch;
	private ImageSprite text_reject;
	/**
	 * Each player's stake and the center reward, set in show() from contest_type; for example,
	 * type 2 gives 1000 per side and 1800 in the center.
	 */
	private int contest_money = 0;
	private int contest_money_reward = 0;
	/**
	 * Coin value currently shown in text_coin; tick steps it toward target_coin.
	 */
	private long current_coin = 0;
	private ButtonSprite button_coin;
	private ButtonSprite button_shop;
	private ButtonSprite button_back;
	private BitmapFontSprite text_coin;
	private ImageSprite player_head;
	private ImageSprite player_level_bg;
	private ButtonSprite button_profile;
	private BitmapFontSprite player_name;
	private BitmapFontSprite player_level;
	private ProgressSprite player_level_progress;
	/**
	 * Ids handed to the buttons and dispatched in onButtonClick; showButton also takes REGAME and
	 * ACCEPT as mode values.
	 */
	private static final int BUTTON_ID_BACK = 1;
	private static final int BUTTON_ID_REGAME = 2;
	private static final int BUTTON_ID_ACCEPT = 3;
	private static final int BUTTON_ID_REJECT = 4;
	private static final int BUTTON_ID_COIN = 5;
	private static final int BUTTON_ID_SHOP = 6;
	private static final int BUTTON_ID_PROFILE = 7;
	private boolean is_matched = true;
	/**
	 * Y_COIN is the row used by the timer and coin stacks, X_ICON is the side stacks' horizontal
	 * offset, and base_y is the vertical slot of the opponent wheel and of icon_mine.
	 */
	private static final float Y_COIN = 165;
	private static final float X_ICON = 170;
	private static final float base_y = -19;
	private static final float head_offset_x = -4;
	private Random random = new Random();
	private static final float info_offset_y = 0;
	private float shakeStrength = 5;
	private float shakeTime = 0;
	/**
	 * Every sprite is created and attached here; later methods reuse them.
	 */
	public MatchingScene(Main main) {
		super(30);
		this.main = main;
		ImageSprite back = new ImageSprite(PoolHelper.loadTexture(R.drawable.bg_carpet));
		addChild(back);
		TextureAtlas atlas_bg = 
				PoolHelper.loadTextureAtlas("matching.pack");
		TextureAtlas role_atlas = 
				PoolHelper.loadTextureAtlas("roleicons.pack");
		BitmapFont bitmap_mistral22 = 
				PoolHelper.loadBitmapFont("mistral22.fnt", 
						atlas_bg.findRegion("mistral22"));
		BitmapFont bitmap_mistral32 = 
				PoolHelper.loadBitmapFont("mistral32.fnt", 
						atlas_bg.findRegion("mistral32"));
		BitmapFont bitmap_mistral14 = 
				PoolHelper.loadBitmapFont("mistral14.fnt", 
						atlas_bg.findRegion("mistral14"));
		winner_bg = 
				new ImageSprite(atlas_bg.findRegion("iconbgx"));
		addChild(winner_bg);
		info_left = 
				new SimpleContainer(5);
		info_right 
		= new SimpleContainer(5);
		info_left.y = info_offset_y;
		info_right.y = info_offset_y;
		{
			// Builds the opponent wheel from the eleven role icons icon0 to icon10.
			TextureRegion iconregions[] = new TextureRegion[11];
			for(int i=0; i<11; i++) {
				iconregions[i] = 
						role_atlas.findRegion("icon"+i);
			}
			// Var.CARD_LENGTH and Var.WHEEL_LENGTH are set here from the first icon's height, so
			// startMatching, which reads CARD_LENGTH, depends on this constructor having run.
			Var.CARD_LENGTH  = iconregions[0].getRegionSrcHeight();
			Var.WHEEL_LENGTH = 10*Var.CARD_LENGTH;
			icon_oppo = new Wheel(11, this, iconregions);
			icon_oppo.windoww = iconregions[0].getRegionSrcWidth();
			icon_oppo.windowh = Var.CARD_LENGTH;
			// With base_y = -19, this is CARD_LENGTH + 19.
			icon_oppo.relative_y = Var.CARD_LENGTH-base_y;
			addChild(icon_oppo);		
		}
		addChild(info_left);
		addChild(info_right);
		{
			ImageSprite bg = 
					new ImageSprite(atlas_bg.findRegion("iconbg"));
			icon_mine = 
					new ImageSprite(role_atlas.findRegion("icon0"));
			// icon_mine sits at (-4, -19) inside info_left.
			icon_mine.setPosition(head_offset_x, base_y);		
			image_level_bg_mine 
			= new ImageSprite(atlas_bg.findRegion("star"));
			text_level_mine = 
					new BitmapFontSprite(bitmap_mistral14);
			text_level_mine.setColor(0,0,0,1);
			text_level_mine.anchor = 5;
			text_level_mine.setText("30");
			text_name_mine = 
					new BitmapFontSprite(bitmap_mistral32);
			text_name_mine.anchor = 5;
			text_name_mine.setText("player0");
			text_name_mine.setPosition(0-5, 60);
			// 124/2 is integer division, so the star and level text both sit at (-62, -72).
			image_level_bg_mine.setPosition(0-124/2, -72);
			text_level_mine.setPosition(0-124/2, -72);
			info_left.addChild(icon_mine);
			info_left.addChild(bg);
			info_left.addChild(image_level_bg_mine);
			info_left.addChild(text_name_mine);		
			info_left.addChild(text_level_mine);
		}
		{
			ImageSprite bg = 
					new ImageSprite(atlas_bg.findRegion("iconbg"));
			image_level_bg_oppo = new ImageSprite(atlas_bg.findRegion("star"));
			text_level_oppo = 
					new BitmapFontSprite(bitmap_mistral14);
			text_level_oppo.setColor(0,0,0,1);
			text_level_oppo.anchor = 5;
			text_level_oppo.setText("30");
			text_name_oppo = 
					new BitmapFontSprite(bitmap_mistral22);
			text_name_oppo.anchor = 5;
			text_name_oppo.setText("player1");
			text_name_oppo.setPosition(0-5, 60);
			image_level_bg_oppo.setPosition(0-124/2, -72);
			text_level_oppo.setPosition(0-124/2, -72);
			info_right.addChild(bg);
			info_right.addChild(image_level_bg_oppo);
			info_right.addChild(text_name_oppo);		
			info_right.addChild(text_level_oppo);
		}
		{
			container_left = 
					new SimpleContainer(3);
			container_right = 
					new SimpleContainer(3);
			container_center = 
					new SimpleContainer(3);
			addChild(container_left);
			addChild(container_right);
			addChild(container_center);
			// Starting positions only; startShowMoney and showResult move these containers to the
			// Y_COIN row.
			container_left.setPosition(-X_ICON, 145);
			container_right.setPosition(X_ICON, 145);
			container_center.setPosition(0, Y_COIN-135);
			{
				ImageSprite bg = 
						new ImageSprite(atlas_bg.findRegion("bgrect0"));
				ImageSprite icon = 
						new ImageSprite(atlas_bg.findRegion("iconcoinb"));
				text_coin_left = 
						new BitmapFontSprite(bitmap_mistral22);
				text_coin_left.anchor = 5;
				// Initial text; startShowMoney and showResult overwrite it with contest_money and
				// contest_money_reward.
				text_coin_left.setText("100");
				text_coin_left.setPosition(0, 27);
				icon.setPosition(0, -8);
				container_left.addChild(bg);		
				container_left.addChild(icon);		
				container_left.addChild(text_coin_left);		
			}
			{
				ImageSprite bg = 
						new ImageSprite(atlas_bg.findRegion("bgrect0"));
				ImageSprite icon = 
						new ImageSprite(atlas_bg.findRegion("iconcoinb"));
				text_coin_right = 
						new BitmapFontSprite(bitmap_mistral22);
				text_coin_right.anchor = 5;
				text_coin_right.setText("100");
				text_coin_right.setPosition(0, 27);	
				icon.setPosition(0, -8); 
				container_right.addChild(bg);		
				container_right.addChild(icon);		
				container_right.addChild(text_coin_right);		
			}
			coin_center_bg = 
					new ImageSprite(atlas_bg.findRegion("bgrect0"));
			coin_center = 
					new ImageSprite(atlas_bg.findRegion("iconcoinb"));
			text_coin_center = 
					new BitmapFontSprite(bitmap_mistral22);
			text_coin_center.anchor = 5;
			text_coin_center.setText("200");
			text_coin_center.setPosition(0, 27);	
			coin_center.setPosition(0, -8); 
			container_center.addChild(coin_center_bg);		
			container_center.addChild(coin_center);		
			container_center.addChild(text_coin_center);		
		}
		{
			text_time_counting = 
					new BitmapFontSprite(bitmap_mistral32);
			text_time_counting.anchor = 5;
			text_time_counting.setText("");
			text_time_counting.setPosition(0, Y_COIN);
			addChild(text_time_counting);			
		}
		{
			text_expr = 
					new BitmapFontSprite(bitmap_mistral32);
			text_expr.anchor = 5;
			text_expr.setText("+10XP");
			text_expr.setPosition(-320, 100);
			addChild(text_expr);
		}		
		{
			winner_text = 
					new ImageSprite(atlas_bg.findRegion("winner"));
			addChild(winner_text);
		}
		{
			button_regame = 
					Utils.bt(atlas_bg.findRegion("btregame"), BUTTON_ID_REGAME,2,this);
			button_regame.insideScale =  1.2f;
			addChild(button_regame);
			button_accept = 
					Utils.bt(atlas_bg.findRegion("btaccept"), BUTTON_ID_ACCEPT,1.5f,this);
			button_accept.insideScale =  1.2f;
			addChild(button_accept);
			button_reject = 
					Utils.bt(atlas_bg.findRegion("btreject"), BUTTON_ID_REJECT,1.5f,this);
			button_reject.insideScale =  1.2f;
			addChild(button_reject);
			// text_rematch and text_reject share (200, 100); show() hides both.
			text_rematch = 
					new ImageSprite(atlas_bg.findRegion("textmatch"));
			text_rematch.setPosition(200, 100);
			addChild(text_rematch);
			text_reject = 
					new ImageSprite(atlas_bg.findRegion("textreject"));
			text_reject.setPosition(200, 100);
			addChild(text_reject);
		}
		{
			// Created with id 0, then given BUTTON_ID_COIN on the next lines so that onButtonClick
			// can route it.
			button_coin = 
					Utils.bt(atlas_bg.findRegion("btcoin"), 
							0, 
							1f,1.2f,1.2f,this);	
			button_coin.id = BUTTON_ID_COIN;
			addChild(button_coin);
			button_shop = 
					Utils.bt(atlas_bg.findRegion("btshop"), 
							0, 
							1f,1.2f,1.2f,this);
			button_shop.id = BUTTON_ID_SHOP;
			addChild(button_shop);
			// Built directly rather than through Utils.bt, so its id, handler and scale are set by
			// hand.
			button_back = new ButtonSprite(PoolHelper.loadTexture(R.drawable.button_back));
			addChild(button_back);
			button_back.id = BUTTON_ID_BACK;
			button_back.handler = this;
			button_back.setPosition(-325, -190);
			button_back.insideScale = 1.2f;
			text_coin = 
					new BitmapFontSprite(bitmap_mistral22);
			text_coin.anchor = 5;
			text_coin.setText("1234123");
			addChild(text_coin);
		}
		{
			// setIconIndex repeats this 36x36 setSize after every texture swap.
			player_head = new ImageSprite(role_atlas.findRegion("icon0"));
			player_head.setSize(36,36);
			player_level_bg = new ImageSprite(atlas_bg.findRegion("star"));
			button_profile = Utils.bt(atlas_bg.findRegion("btprofile"), 0, 1.4f, 1, 2, this);
			button_profile.id = BUTTON_ID_PROFILE;
			player_name = 
					new BitmapFontSprite(bitmap_mistral22);
			player_name.anchor = 5;
			player_name.setText("text_name");
			player_level = 
					new BitmapFontSprite(bitmap_mistral14);
			player_level.setColor(0,0,0,1);
			player_level.anchor = 5;
			player_level.setText("30");
			player_level_progress = new ProgressSprite(atlas_bg.findRegion("pro"));
			// Starts full; addExp replaces the value with the reported percent.
			player_level_progress.setProgress(1);
			addChild(player_head);
			addChild(button_profile);
			addChild(player_level_progress);
			addChild(player_level_bg);
			addChild(player_name);
			addChild(player_level);
			
		}	
		{
				// The source size of the vs image is stored so that startVSShaker can scale it to
				// four times that size.
				TextureAtlas.AtlasRegion r = atlas_bg.findRegion("vs");
				vs_shaker = new ImageSprite(r);
				vs_shaker_width = r.getRegionSrcWidth();
				vs_shaker_height = r.getRegionSrcHeight();
				
				addChild(vs_shaker);
		}
		{
			// Particle layer shared by the result bursts; tick advances it explicitly after
			// super.tick.
			particle = new StaticImageParticle(50, PoolHelper.loadTexture(R.drawable.spark));
			particle.update = true;
			addChild(particle);
		}
	}
	StaticImageParticle particle;
	private void startGame() {

	}
	/**
	 * Resets the matching view: it hides result and coin sprites, restarts the timer text and
	 * bounces the panels in from off screen.
	 */
	private void startMatching() {
		is_matched = true;
		time_elapsed = 0;
		// Clearing before setting alpha stops a fade left over from prepareGame from hiding the
		// timer again.
		text_time_counting.clearActions();
		text_time_counting.setText("00:00");
		text_time_counting.setVisible(true);
		text_time_counting.setAlpha(1);
		vs_shaker.setVisible(false);
		winner_text.setVisible(false);
		winner_bg.setVisible(false);
		container_center.setVisible(false);
		container_left.setVisible(false);
		container_right.setVisible(false);	
		// Each panel starts just past the edge and bounces to its slot over time_bounce; for
		// example, with width 800 the wheel goes from x=496 to x=96.
		icon_oppo.x = 96+width/2f;
		// Each clearActions comes before the new action so that an earlier pending move cannot
		// keep running against it.
		icon_oppo.clearActions();
		icon_oppo.action(MoveTo.$(96, base_y, time_bounce).setInterpolator(BounceInterpolator.$(1)));
		info_right.x = 100+width/2f;	
		info_right.clearActions();
		info_right.action(MoveTo.$(100, info_offset_y, time_bounce).setInterpolator(BounceInterpolator.$(1)));
		info_left.x = -100-width/2f;
		info_left.clearActions();
		info_left.action(MoveTo.$(-100, info_offset_y, time_bounce).setInterpolator(BounceInterpolator.$(1)));
		text_name_mine.setText(ItemManager.getInstance().getUserName());
		text_name_oppo.setText(null);
		// The opponent's level stays hidden until prepareGame shows it.
		text_level_oppo.setVisible(false);
		image_level_bg_oppo.setVisible(false);
		time_matching = TIME_MAX_MATCHING;
		icon_oppo.init();
		icon_oppo.start(1000000*Var.CARD_LENGTH, 2, 2);
	}
	/**
	 * time_bounce is the slide-in length in startMatching, and time_delay is the pause before
	 * prepareGame's slide-out.
	 */
	private float time_bounce = 1.5f;
	private float time_delay = 0.4f;
	private int time_elapsed = 0;
	private long time_matching = 0;
	private ImageSprite vs_shaker;
	private float vs_shaker_width;
	private float vs_shaker_height;
	/**
	 * The visibility check makes repeat calls harmless: the first call sets the size to 4x the
	 * source size and alpha 0.25, and later calls change nothing.
	 */
	private void startVSShaker() {
		if(!vs_shaker.isVisible()) {
			vs_shaker.setVisible(true);
			vs_shaker.setWidth(vs_shaker_width*4);
			vs_shaker.setHeight(vs_shaker_height*4);
			vs_shaker.setAlpha(0.25f);
		}
	}
	/**
	 * Timeline for the animation: the side stacks fade in (0–0.5s), slide to x=0 (0.5–1.0s) and
	 * fade out (1.0–1.5s), while the center stack waits 1s, fades in (1.0–1.5s) and then starts
	 * the vs image.
	 */
	private void startShowMoney() {
		container_center.setVisible(true);
		container_left.setVisible(true);
		container_right.setVisible(true);	
		container_center.clearActions();
		container_left.clearActions();
		container_right.clearActions();
		container_center.setPosition(0, Y_COIN);
		container_left.setPosition(-X_ICON, Y_COIN);
		container_right.setPosition(X_ICON, Y_COIN);
		// Containers are made visible at alpha 0 so that the FadeIn actions start from
		// transparent.
		container_center.setAlpha(0);
		container_left.setAlpha(0);
		container_right.setAlpha(0);
		text_coin_left.setText(contest_money+"");
		text_coin_right.setText(contest_money+"");
		text_coin_center.setText(contest_money_reward+"");
		container_left.action(Sequence.$(FadeIn.$(0.5f), MoveTo.$(0, Y_COIN, 0.5f), FadeOut.$(0.5f)));
		container_right.action(Sequence.$(FadeIn.$(0.5f), MoveTo.$(0, Y_COIN, 0.5f), FadeOut.$(0.5f)));
		container_center.action(Sequence.$(Delay.$(1f), FadeIn.$(0.5f), RunnableAction.$(new Runnable() {

			@Override
			public void run() {
				startVSShaker();
			}
			
		})));
	}
	/**
	 * Reveals the opponent level, fades the timer and, after time_delay, slides the wheel and both
	 * panels 70 px outward (96→166, 100→170, -100→-170); these are the same positions showResult
	 * snaps to.
	 */
	private void prepareGame() {
		image_level_bg_oppo.setVisible(true);
		text_level_oppo.setVisible(true);
		text_time_counting.clearActions();
		text_time_counting.action(FadeOut.$(0.5f));
		icon_oppo.clearActions();
		icon_oppo.action(Sequence.$(Delay.$(time_delay), MoveTo.$(96+70, base_y, 0.5f)));
		info_right.clearActions();
		info_right.action(Sequence.$(Delay.$(time_delay), MoveTo.$(100+70, info_offset_y, 0.5f)));
		info_left.clearActions();
		// Only the left panel's sequence carries the callback, so the money display starts once
		// that slide ends, about 0.9s later.
		info_left.action(Sequence.$(Delay.$(time_delay), MoveTo.$(-100-70, info_offset_y, 0.5f), RunnableAction.$(new Runnable() {

			@Override
			public void run() {
				text_time_counting.setVisible(false);
				startShowMoney();
			}
					
		})));
	}
	@Override
	public void tick(long elapsedTime) {
		super.tick(elapsedTime);
		particle.tick(elapsedTime);
		// move the displayed coin count toward the target: halve big gaps, then step by one
		if(current_coin != target_coin) {
			long coin_gap = target_coin - current_coin;
			long coin_step;
			// Worked example: 0 toward 1000 goes 500, 750, 875, 937, and then the remaining gap of
			// 63 closes one per tick; a gap of exactly 100 already uses unit steps. Integer
			// halving makes negative gaps move the same way.
			if(Math.abs(coin_gap) > 100) {
				coin_step = coin_gap/2;
			} else {
				if(coin_gap>0) {
					coin_step = 1;
				} else {
					coin_step = -1;
				}
			}
			current_coin = current_coin + coin_step;
			text_coin.setText(current_coin+"");
		}
	}
	/**
	 * REGAME mode drops the rematch button from y=height to (0,150) after 0.2s. ACCEPT mode fades
	 * the center coins, swaps the regame button for accept/reject plus the rematch text, and
	 * slides them to x=120 and x=220. Any other mode does nothing.
	 */
	private void showButton(int mode) {
		if(mode == BUTTON_ID_REGAME) {
			button_regame.setVisible(true);
			button_regame.setPosition(0, height);
			button_regame.action(Sequence.$(Delay.$(0.2f),MoveTo.$(0, 150, 0.5f).setInterpolator(BackInterpolator.$(1,1))));
		} else if (mode == BUTTON_ID_ACCEPT) {
			container_center.action(FadeOut.$(0.2f));
			button_regame.setVisible(false);
			button_accept.setVisible(true);
			button_reject.setVisible(true);
			button_accept.setPosition(100, height);
			button_reject.setPosition(200, height);
			text_rematch.setVisible(true);
			button_accept.action(MoveTo.$(120, 150, 0.5f).setInterpolator(BackInterpolator.$(1,1)));
			button_reject.action(MoveTo.$(220, 150, 0.5f).setInterpolator(BackInterpolator.$(1,1)));
		}
	}
	/**
	 * Emits up to 30 particles at (x,y), stopping early when the pool has no free sprite.
	 */
	private void showParticles(float x, float y) {
		for(int i=0;i<30;i++) {
			StaticImageParticle.ParticleSprite s = 
						particle.alloc();
			if(s==null) {
				return;
			}
        	s.x = x;
        	s.y = y;
        	// Velocity lies in [-1.5, 1.5) on each axis, radius in 15–20, dismiss in 0.2–0.8, and
        	// each colour channel in 0.4–1.2.
        	s.vx = (random.nextFloat()-0.5f)*3;
        	s.vy = (random.nextFloat()-0.5f)*3;
        	s.angle = 360*random.nextFloat();
        	s.radiusx = 15+5*random.nextFloat();
        	s.radiusy = s.radiusx;
        	s.dismiss = 0.2f + 0.6f*random.nextFloat();
        	s.alpha = 1f;
        	s.red= 0.4f+0.8f*random.nextFloat();
        	s.blue= 0.4f+0.8f*random.nextFloat();
        	s.green= 0.4f+0.8f*random.nextFloat();
        }
	}
	/**
	 * Shows the result with no entry animation: the wheel and panels jump to their
	 * post-prepareGame places, and names and levels are refreshed from ItemManager.
	 */
	private void showResult(final boolean result_win) {
		icon_oppo.init();
		icon_oppo.setCurrentShowIcon(ItemManager.getInstance().getIconIndex(1));
		icon_oppo.clearActions();
		info_left.clearActions();
		info_right.clearActions();
		icon_oppo.setPosition(96+70, base_y);
		info_right.setX(100+70);
		info_left.setX(-100-70);
		container_left.setVisible(false);
		container_right.setVisible(false);
		container_center.setVisible(true);
		container_center.clearActions();
		container_center.setAlpha(1);
		container_center.setPosition(0, Y_COIN);
		text_name_mine.setText(ItemManager.getInstance().getUserName());
		text_name_oppo.setText(ItemManager.getInstance().getOppoUserName());
		text_level_oppo.setText(""+ItemManager.getInstance().getOppoLevel());
		text_level_mine.setText(""+ItemManager.getInstance().getLevel());
		text_coin_center.setText(""+contest_money_reward);
		vs_shaker.setVisible(true);
		winner_bg.setVisible(true);
		winner_text.setVisible(true);
		winner_text.clearActions();
		final AnimationAction show_action;
		// A win uses the left side (x≈-170, this player's panel) and a loss the right side
		// (x=170). The banner drops from -height to y=-135.
		if(result_win) {
			winner_bg.setPosition(-170-3, 0);
			winner_text.setPosition(-170, -height);
			show_action = MoveTo.$(-170, -135, 0.5f).setInterpolator(BackInterpolator.$(1,1));
		} else {
			winner_bg.setPosition(167, 0);
			winner_text.setPosition(170, -height);
			show_action = MoveTo.$(170, -135, 0.5f).setInterpolator(BackInterpolator.$(1,1));
		}
		// After the banner lands, the callback moves the center coin stack to the winner's x and
		// bursts particles there. The XP text fades in after 0.5s, then rises 250 px while fading
		// out over 3s.
		winner_text.action(Sequence.$(show_action, RunnableAction.$(new Runnable() {

			@Override
			public void run() {
				if(result_win) {
					container_center.action(Sequence.$(MoveTo.$(-170, Y_COIN, 0.5f).setInterpolator(BackInterpolator.$(1,1)), RunnableAction.$(new Runnable() {

						@Override
						public void run() {
							showParticles(-170, Y_COIN);
						}
						
					})));
				} else {
					container_center.action(Sequence.$(MoveTo.$(170, Y_COIN, 0.5f).setInterpolator(BackInterpolator.$(1,1)), RunnableAction.$(new Runnable() {

						@Override
						public void run() {
							showParticles(170, Y_COIN);
						}
						
					})));
				}
				text_expr.setText("+"+ItemManager.getInstance().getRewardExp()+"XP");
				text_expr.setVisible(true);
				text_expr.setAlpha(0);
				text_expr.setPosition(-320-10, 100);
				text_expr.action(Sequence.$(Delay.$(0.5f),FadeIn.$(0.3f),Parallel.$(MoveBy.$(0, -250, 3f),FadeOut.$(3f))));
				// The rematch button is offered only if the opponent is still present and neither
				// accept nor regame is showing, so a repeated result does not slide it in again.
				if(!ItemManager.is_oppo_left) {
					if(!button_accept.isVisible() && !button_regame.isVisible()) {
						showButton(BUTTON_ID_REGAME);
					}
				}
			}
			
		})));
		// Once rated is true, each result adds 3 and every second result crosses 6 (0→3→6), which
		// shows the feature screen and keeps the remainder.
		if(Main.rated) {
			Main.gameTimes+=3;
			if(Main.gameTimes>=6) {
				Main.gameTimes-=6;
				Main.app.showFeatureScreen(1000);
			}
		}
		// This check follows the counter block, so the first result with rated false only sets the
		// flag, saves and shows dialog 7, without counting toward gameTimes.
		if(!Main.rated) {
			Main.rated = true;
			Main.app.savePreference();
			Main.app.showDialogX(7,true);
		}
	}
	/**
	 * Skips the update when player_name has not been built yet.
	 */
	@Override
	public void setUserName(String username) {
		if(player_name!=null) {
			player_name.setText(username);
		}
	}



	/**
	 * ACCEPT and REGAME both require coins by contest_type (1→100, 2→1000, 3→5000, otherwise 0,
	 * which any balance meets), matching the stakes set in show().
	 */
	@Override
	public void onButtonClick(int id) {
		switch (id) {
		case BUTTON_ID_ACCEPT:
			short need = 0;
			if(Main.app.contest_type == 1) {
				need = 100;
			} else if(Main.app.contest_type == 2) {
				need = 1000;
			} else if(Main.app.contest_type == 3) {
				need = 5000;
			} 
			boolean has_coin = ItemManager.getInstance().getCoin() >= need;
			if(has_coin) {
				// With enough coins the buttons just hide; without them, the same dialog 4 as the
				// coin button opens.
				button_accept.setVisible(false);
				button_reject.setVisible(false);
			} else {
				Main.app.showDialogX(4,true);
			}
			break;
		case BUTTON_ID_REGAME:
			// A rematch is refused with toast 10 when the opponent has left, before any coin
			// check.
			if(ItemManager.is_oppo_left) {
				Main.app.showToast(10,null);
				return;
			}
			short need2 = 0;
			if(Main.app.contest_type == 1) {
				need2 = 100;
			} else if(Main.app.contest_type == 2) {
				need2 = 1000;
			} else if(Main.app.contest_type == 3) {
				need2 = 5000;
			} 
			boolean has_coin2 = ItemManager.getInstance().getCoin() >= need2;
			if(has_coin2) {
				button_regame.setVisible(false);
			} else {
				Main.app.showDialogX(4,true);
			}
			break;
		case BUTTON_ID_BACK:
			main.gotoScene(Main.SCENE_STAGE);
			break;
		case BUTTON_ID_REJECT:
			button_accept.setVisible(false);
			button_reject.setVisible(false);	
			main.gotoScene(Main.SCENE_MENU);
			break;
		case BUTTON_ID_COIN:
			Main.app.showDialogX(4,true);
			break;
		case BUTTON_ID_SHOP:
			Main.app.showDialogX(6,true);
			break;
		case BUTTON_ID_PROFILE:
			// Dialog 3 is cast to DialogProfile and filled with the player's own data before it is
			// shown.
			DialogProfile dp = (DialogProfile)Main.app.getDialog(3);
			dp.init(ItemManager.getInstance().getSelf(),true);
			Main.app.showDialogX(3,true);
			break;
		default:
			break;
		}
	}


	/**
	 * When false, onTouchDown swallows every touch by returning true without passing it on; show()
	 * sets it back to true.
	 */
	private boolean touchable = true;
	@Override
	public boolean onTouchDown(int index) {
		if(!touchable) {
			return true;
		}
		return super.onTouchDown(index);
	}

	// message types this scene handles
	public boolean accept(int id) {
		// Match, accept and rematch responses are accepted; all others are refused.
		if(id==ApiCode.API_MATCH_RESPONSE||id==ApiCode.API_ACCEPT_RESPONSE) {
			return true;
		}
		if(id==ApiCode.API_REMATCH_RESPONSE) {
			return true;
		}
		return false;
	}

	/**
	 * Back goes through the same path as the back button, and every key returns true, so no key
	 * event reaches other handlers.
	 */
	@Override
	public boolean onKeyEvent(int keycode, KeyEvent event) {
		if(keycode == KeyEvent.KEYCODE_BACK) {
			onButtonClick(BUTTON_ID_BACK);
			return true;
		}
		return true;
	}
	/**
	 * An out-of-range index falls back to icon0; for example, 11 or -1 shows icon0. It updates
	 * both the HUD head and this player's match icon.
	 */
	@Override
	public void setIconIndex(int index) {
		if(index>=11||index<0) {
			index = 0;
		}
		TextureAtlas role_atlas = 
				PoolHelper.loadTextureAtlas("roleicons.pack");
		if(player_head!=null) {
			player_head.setTextureRegion(role_atlas.findRegion("icon"+index));
			player_head.setSize(36,36);
		}
		if(icon_mine!=null) {
			icon_mine.setTextureRegion(role_atlas.findRegion("icon"+index));
		}
	}
	/**
	 * Only level and percent are shown; exp_current and exp_to_next are not displayed.
	 */
	@Override
	public void addExp(int level, long exp_current, long exp_to_next, float percent) {
		if(player_level!=null) {
			player_level.setText(""+level);
		}
		if(text_level_mine!=null) {
			text_level_mine.setText(""+level);
		}
		if(player_level_progress!=null) {
			player_level_progress.setProgress(percent);
		}
	}
	/**
	 * -1 means no coin value has arrived yet.
	 */
	private long target_coin = -1;
	@Override
	public void addCoin(long coin) {
		// Animated counting happens only when a real nonzero target already exists and this scene
		// is current. Otherwise the value snaps. Example: the first addCoin(500) snaps to 500; a
		// later addCoin(800) here counts 650, 725, then one per tick.
		if(target_coin!=-1&&target_coin!=0&&Main.app.getCurrentSceneId() == Main.SCENE_MATCHING) {
			target_coin = coin;
		} else {
			this.current_coin = coin;	
			target_coin = coin;	
			if(text_coin!=null) {
				text_coin.setText(""+coin);
			}
		}
	}
	/**
	 * Entry point each time the scene opens: it resets touch, particles and buttons, lays out the
	 * HUD from the scene size, and sets stakes before branching.
	 */
	public void show(boolean isWin) {
		touchable = true;
		particle.clearAll();
		text_time_counting.setVisible(false);
		text_expr.setVisible(false);
		button_coin.setPosition(width/2f-100,-height/2f+50);
		text_coin.setPosition(width/2f-100+10,-height/2f+50-3);
		button_shop.setPosition(width/2f-260,-height/2f+50);
		// The profile cluster is anchored 140 px in from the left half-width, and the head, name,
		// star and progress bar are offset from that point.
		float x = -hwidth+90+50;
		float y = -hheight+50;
		button_profile.setPosition(x, y);
		player_head.setPosition(x-70, y-2);
		player_name.setPosition(x+15, y+5);
		player_level_bg.setPosition(x-38, y-10);
		player_level.setPosition(x-38, y-10);
		player_level_progress.setPosition(x-37, y-14);
		button_back.setVisible(true);
		button_regame.setVisible(false);
		button_reject.setVisible(false);
		button_accept.setVisible(false);
		text_rematch.setVisible(false);
		text_reject.setVisible(false);			
		container_center.setVisible(false);
		container_left.setVisible(false);
		container_right.setVisible(false);		
		// The reward is 1.8 times the stake (100→180, 1000→1800, 5000→9000); an unknown type gives
		// 0 and 0.
		if(Main.app.contest_type == 1) {
			contest_money = 100;
			contest_money_reward = 180;
		} else if (Main.app.contest_type == 2) {
			contest_money = 1000;
			contest_money_reward = 1800;
		}else if (Main.app.contest_type == 3) {
			contest_money = 5000;
			contest_money_reward = 9000;
		}else {
			contest_money = 0;
			contest_money_reward = 0;
		}
		// The stakes must be set before this branch because startShowMoney and showResult read
		// them.
		if(scene_current == SCENE_MATCHING) {
			is_matched = true;
			this.startMatching();
		} else {
			showResult(isWin);
		}
	}
}
