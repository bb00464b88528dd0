/*
 * Stage-selection screen layer. The constructor builds the background, navigation and shop
 * buttons, three stage buttons with prize and fee labels, a coin counter, a collect timer and a
 * player badge. show later places the screen-edge items using the layer's half width and height.
 * Button presses arrive through onButtonClick, identified by the ids assigned here. Each tick
 * moves the displayed coin count toward the value passed to addCoin and refreshes the collect
 * countdown, pulsing the collect button once it is ready.
 */
package com.branevel.ballpool.scene;

import android.util.Log;
import android.view.KeyEvent;

import com.privalor.basket.Layer;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.actions.ColorAction;
import com.zentelio.actions.Sequence;
import com.zentelio.model.ItemManager;
import com.zentelio.utils.Utils;
import com.branevel.ballpool.Main;
import com.branevel.ballpool.PoolHelper;
import com.branevel.ballpool.R;
import com.branevel.ballpool.sprite.BitmapFont;
import com.branevel.ballpool.sprite.BitmapFontSprite;
import com.branevel.ballpool.sprite.ButtonSprite;
import com.branevel.ballpool.sprite.ProgressSprite;

public class StageScene extends Layer implements
		ButtonSprite.Handler, ItemManager.ChangeListener{
	/**
	 * Ids for the fixed buttons; onButtonClick switches on them, so each must stay below
	 * BT_STAGE_BASE.
	 */
	private static final int BT_ID_BACK = 1;
	private static final int BT_ID_COIN = 2;
	private static final int BT_ID_SHOP = 3;
	private static final int BT_ID_PROFILE = 4;
	private static final int BT_ID_FREE_COIN = 5;
	
	/**
	 * The stage buttons get ids 100, 101 and 102; onButtonClick takes no action for ids at or
	 * above this base.
	 */
	private static final int BT_STAGE_BASE = 100;
	
	private ButtonSprite button_back;
	private ButtonSprite button_coin;
	private ButtonSprite button_shop;
	private ButtonSprite button_free_coin;
	
	private ButtonSprite buttons[] = new ButtonSprite[3];
	private BitmapFontSprite text_free_coin;
	private BitmapFontSprite[] text_prize = new BitmapFontSprite[3];
	private BitmapFontSprite[] text_fee = new BitmapFontSprite[3];
	
	private ImageSprite player_head;
	private ImageSprite player_level_bg;
	private ButtonSprite button_profile;
	private BitmapFontSprite player_name, player_level;
	private ProgressSprite player_level_progress;
	
	private BitmapFontSprite text_coin;
	
	/**
	 * A target_coin of -1 means no value has been set yet; tick moves current_coin toward
	 * target_coin whenever they differ.
	 */
	private long current_coin = 0, target_coin = -1;
	
	public void addCoin(long coin) {
		
        // Keep the coin if target_coin != -1 (not setting), it means there
        // is coin animation in progress, but only keep in stage
        // let the stage to run the recalc and display steps.
        if(target_coin != -1 && target_coin != 0 && Main.app.getCurrentSceneId() == Main.SCENE_STAGE){
            target_coin = coin;
        }else{
            current_coin = coin;
            target_coin = coin;
            if(text_coin!=null)
                text_coin.setText(""+coin);
        }
    }

	/**
	 * Shows the level label and the progress fill from level and percent.
	 */
	public void addExp(int level, long exp, long exp_next, float percent) {
		if(player_level!=null)
			player_level.setText(""+level);
		if(player_level_progress!=null)
			player_level_progress.setProgress(percent);
	}

	public StageScene(){
		super(30);
		Log.e("SCreen","Stage Screen ");
		
		addChild(new ImageSprite(PoolHelper.loadTexture(R.drawable.bg_carpet)));
		
		TextureAtlas ta = PoolHelper.loadTextureAtlas("matching.pack");

		ImageSprite logo = new ImageSprite(
				ta.findRegion("ttstage"));
		logo.setPosition(0, -130);
		addChild(logo);
		
		button_back = new ButtonSprite(PoolHelper.loadTexture(R.drawable.button_back));
		button_back.setPosition(-325, -190);
		button_back.id = BT_ID_BACK;
		button_back.handler = this;
		addChild(button_back);
		
		button_coin = Utils.bt(ta.findRegion("btcoin"), 0, 1.0f, 1.2f, 1.2f, this);
		button_coin.id = BT_ID_COIN;
		addChild(button_coin);
		
		button_shop = Utils.bt(ta.findRegion("btshop"), 0, 1.0f, 1.2f, 1.2f, this);
		button_shop.id = BT_ID_SHOP;
		addChild(button_shop);
		
		button_free_coin = Utils.bt(ta.findRegion("btcollect"), 0, 1.4f, 1.1f, 1.2f, this);
		button_free_coin.setTouchable(true, 1.2f);
		button_free_coin.id = BT_ID_FREE_COIN;
		addChild(button_free_coin);

		for(int i=0;i<3;++i){
			buttons[i] = Utils.bt(ta.findRegion("bts"+i), 0, 1.4f, 1.0f, 1.0f, this);
			// The stage buttons sit 230 apart at x -230, 0 and 230; the prize and fee labels below
			// reuse these x values, with the fee shifted 20 to the right.
			buttons[i].setPosition(-230+230*i, 16);
			buttons[i].id = i + BT_STAGE_BASE;
			addChild(buttons[i]);
		}

		BitmapFont text_font = PoolHelper.loadBitmapFont("mistral22.fnt", ta.findRegion("mistral22"));
		for(int i=0;i<3;++i){
			text_prize[i] = new BitmapFontSprite(text_font);
			text_prize[i].anchor = 5;
			text_prize[i].setPosition(-230+230*i, 21);
			text_fee[i] = new BitmapFontSprite(text_font);
			text_fee[i].anchor = 5;
			text_fee[i].setPosition(-230+230*i + 20, 60);
			
			addChild(text_prize[i]);
			addChild(text_fee[i]);
		}
		
		text_prize[0].setText("180"); text_prize[1].setText("1800"); text_prize[2].setText("9000");
		text_fee[0].setText("100"); 	text_fee[1].setText("1000");  text_fee[2].setText("5000");
		
		text_coin = new BitmapFontSprite(
				PoolHelper.loadBitmapFont("mistral22.fnt", ta.findRegion("mistral22")));
		text_coin.anchor = 5;
		text_coin.setText("1234");
		addChild(text_coin);
		
		text_free_coin = new BitmapFontSprite(PoolHelper.loadBitmapFont("franklin22.fnt", ta.findRegion("franklin22")));
		text_free_coin.anchor = 5;
		text_free_coin.setText("COLLECT");
		addChild(text_free_coin);
		
		
		// The player badge sprites are created without positions; show places them near the corner
		// at -hwidth, -hheight.
		TextureAtlas roleTa = PoolHelper.loadTextureAtlas("roleicons.pack");
		player_head = new ImageSprite(roleTa.findRegion("icon0"));
		player_head.setSize(36,36);
		
		player_level_bg = new ImageSprite(ta.findRegion("star"));
		
		button_profile = Utils.bt(ta.findRegion("btprofile"), 0, 1.4f, 1.0f, 2.0f, this);
		button_profile.id = BT_ID_PROFILE;

		player_name = new BitmapFontSprite(text_font);
		player_name.anchor = 5;
		player_name.setText("text_name");
		
		// text_font is replaced only after player_name is built, so the name uses mistral22 and
		// the level number uses the smaller mistral14.
		text_font = PoolHelper.loadBitmapFont("mistral14.fnt", ta.findRegion("mistral14"));
		player_level = new BitmapFontSprite(text_font);
		player_level.setColor(0, 0, 0, 1);
		player_level.anchor = 5;
		player_level.setText("30");
		
		player_level_progress = new ProgressSprite(ta.findRegion("pro"));
		player_level_progress.setProgress(1);
		
		addChild(player_head);
		addChild(button_profile);
		addChild(player_level_progress);
		addChild(player_level_bg);
		addChild(player_name);
		addChild(player_level);
	}
	
	public void onButtonClick(int id) {
		if(id < BT_STAGE_BASE){
			switch(id){
			case BT_ID_BACK:
				Main.app.hideFeatureGame();
				Main.app.gotoScene(Main.SCENE_MENU);
				break;
			case BT_ID_COIN:
				Main.app.showDialogX(4, true);
				break;
			case BT_ID_FREE_COIN:
				// Collecting needs an elapsed collect time of 7200, the same threshold tick uses
				// for the countdown; earlier presses show a toast instead.
				if(ItemManager.getInstance().getCollectTimeElapsed()>=7200){
					Main.app.flurryLogEvent(6);
				}else{
					Main.app.showToast(14, null);
				}
				break;
			case BT_ID_SHOP:
				Main.app.hideFeatureGame();
				Main.app.showDialogX(6, true);
				break;
			case BT_ID_PROFILE:
				// The dialog is filled with the player's own data before it is shown.
				DialogProfile df = (DialogProfile)Main.app.getDialog(3);
                df.init(ItemManager.getInstance().getSelf(), true);
				Main.app.showDialogX(3, true);
				break;
			}
		}
	}

	public boolean onKeyEvent(int keycode, KeyEvent event){
		if(keycode == KeyEvent.KEYCODE_BACK){
			onButtonClick(BT_ID_BACK);
		}
		// Returns true for every key, so this layer consumes all key events, not only back.
		return true;
	}

	public void setIconIndex(int index) {
		// Indexes outside 0..10 fall back to icon0.
		if(index >= 11 || index < 0)index = 0;
		TextureAtlas ta = PoolHelper.loadTextureAtlas("roleicons.pack");
		if(player_head!=null){
			player_head.setTextureRegion(ta.findRegion("icon"+index));
			// The size is reapplied after the region changes, keeping the head at 36x36 as in the
			// constructor.
			player_head.setSize(36,36);
		}
	}

	public void setUserName(String username) {
		if(player_name!=null)
			player_name.setText(username);
	}

	/**
	 * Depends on hwidth and hheight, so it must run once the layer size is known.
	 */
	public void show() {
		button_coin.setPosition(hwidth - 100, -hheight+50);
		text_coin.setPosition(hwidth - 90, -hheight+50 - 3);

		button_shop.setPosition(hwidth - 260, -hheight+50);
		
		button_free_coin.setPosition(hwidth - 90, hheight - 40);
		text_free_coin.setPosition(hwidth - 74, hheight - 40 - 8);
		
		float x = -hwidth + 140;
		float y = -hheight + 50;
		
		button_profile.setPosition(x, y);
		player_head.setPosition(x - 70, y - 2);
		player_name.setPosition(x + 15, y + 5);
		player_level_bg.setPosition(x - 38, y - 9);
		player_level.setPosition(x - 38, y - 9);
		player_level_progress.setPosition(x - 37, y - 14);
		
		// Disable the buttons without network access
		if(!Main.app.isNetworkAccess()){
			button_profile.setTouchable(false, 1.1f);
			for(int i = 0; i < 3; i++){
				buttons[i].setTouchable(false, 1.4f);
			}
		}else{
			// Touchability is set again each time show runs, so a change in network access is
			// picked up on every entry.
			button_profile.setTouchable(true, 1.2f);
			for(int i = 0; i < 3; i++){
				buttons[i].setTouchable(true, 1.4f);
			}
		}
		Main.app.showFeatureGame();
	}
	
	public void tick(long delta){
		super.tick(delta);
		
		// Steps halve the gap while it exceeds 100 and then move by one: going from 0 to 1000, the
		// display shows 500, 750, 875 and 937, then climbs by 1 per tick.
		if(target_coin != -1 && current_coin != target_coin){
			long coin_step = target_coin - current_coin;
			if(Math.abs(coin_step)>100) coin_step = coin_step / 2;
			else if(coin_step>0) coin_step = 1;
			else coin_step = -1;
			current_coin += coin_step;
			text_coin.setText(""+current_coin);
		}
		
		// 更新倒计时
		int remain_collect = ItemManager.getInstance().getCollectTimeElapsed();
		// Negative elapsed values count as 0, which gives the full countdown.
		if(remain_collect < 0) remain_collect = 0;
		if(remain_collect >= 7200){
			text_free_coin.setText("COLLECT");
			// The pulse starts only when no action is running, so it is not restarted on every
			// tick while the collect button is ready.
			if(!button_free_coin.hasActions()){
				button_free_coin.action(Sequence.$(ColorAction.$(1,1,1,1,1,1,1,1.5f,0.5f),
						ColorAction.$(1,1,1,1.5f,1,1,1,1,0.5f)));
				text_free_coin.action(Sequence.$(ColorAction.$(1,1,1,1,1,1,1,1.5f,0.5f),
						ColorAction.$(1,1,1,1.5f,1,1,1,1,0.5f)));
			}
		}else{
			button_free_coin.clearActions();
			text_free_coin.clearActions();
			// Turns elapsed time into remaining time: an elapsed 7000 displays 200, formatted by
			// formatTimeInHour.
			remain_collect = 7200 - remain_collect;
			text_free_coin.setText(Utils.formatTimeInHour(remain_collect));
		}
	}
}
