/*
 * Shows a player's profile card: head icon, name, level, a rank title derived from wins, the win
 * record and the chosen stick image. init fills the card from a Player, or blanks it for null, and
 * whether the card is the viewer's own decides if the icon controls appear. On the own profile the
 * left and right buttons cycle through eleven head icons. setHeadIcon keeps the overlapping
 * confirm and edit buttons in step: confirm shows while the icon differs from the saved one, and
 * pressing it saves the icon through ItemManager.
 */
package com.branevel.ballpool.scene;

import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.model.ItemManager;
import com.zentelio.model.Player;
import com.zentelio.utils.LogUtils;
import com.zentelio.utils.Utils;
import com.branevel.ballpool.Main;
import com.branevel.ballpool.PoolHelper;
import com.branevel.ballpool.R;
import com.branevel.ballpool.sprite.BitmapFont;
import com.branevel.ballpool.sprite.BitmapFontSprite;
import com.branevel.ballpool.sprite.ButtonSprite;
import com.branevel.ballpool.sprite.StickProSprite;

public class DialogProfile extends IDialog implements ButtonSprite.Handler {
	private static final int BUTTON_ID_CLOSE = 1;
	private static final int BUTTON_ID_CONFIRM = 2;
	private static final int BUTTON_ID_EDIT = 3;
	private static final int BUTTON_ID_LEFT = 4;
	private static final int BUTTON_ID_RIGHT = 5;

	private ImageSprite player_head;
	private BitmapFontSprite player_name;
	private ImageSprite image_level_bg;
	private BitmapFontSprite text_level;
	private BitmapFontSprite text_rank;
	private BitmapFontSprite text_wins;
	private BitmapFontSprite text_coins;
	private StickProSprite stick_force;
	private StickProSprite stick_aim;
	private ButtonSprite button_close;
	private ButtonSprite button_confirm;
	private ButtonSprite button_edit;
	private ButtonSprite button_left;
	private ButtonSprite button_right;
	private ImageSprite stick_show;

	/**
	 * base_y and head_offset_x shift the whole left column together: head, name, level badge and
	 * the confirm and edit buttons.
	 */
	private static final float base_y = -19;

	private static final float head_offset_x = -4;
	private int icon_index;
	private boolean is_self;
	private int init_index;

	public DialogProfile() {
		super(20);

		ImageSprite image_bg = new ImageSprite(PoolHelper.loadTexture(R.drawable.bgshop));
		image_bg.setSize(590, 300);
		addChild(image_bg);

		TextureAtlas atlas = PoolHelper.loadTextureAtlas("matching.pack");
		TextureAtlas role_atlas = PoolHelper.loadTextureAtlas("roleicons.pack");

		player_head = new ImageSprite(role_atlas.findRegion("icon0"));
		ImageSprite image_level_mark = new ImageSprite(atlas.findRegion("iconbg"));
		image_level_bg = new ImageSprite(atlas.findRegion("star"));

		BitmapFont font0 = new BitmapFont("mistral32.fnt", atlas.findRegion("mistral32"), true);
		BitmapFont font1 = new BitmapFont("mistral22.fnt", atlas.findRegion("mistral22"), true);
		BitmapFont font2 = new BitmapFont("mistral14.fnt", atlas.findRegion("mistral14"), true);
		
		player_name = new BitmapFontSprite(font0);
        player_name.anchor = 5;
		player_name.setText("player0");
		
		text_level = new BitmapFontSprite(font2);
		text_level.setColor(0,0,0,1);
        text_level.anchor = 5;
		text_level.setText("" + 30);
            
		image_level_mark.setPosition(head_offset_x - 136, base_y - 1);
		player_head.setPosition(head_offset_x - 140, base_y - 20);
		player_name.setPosition(head_offset_x - 141, base_y + 59);
		image_level_bg.setPosition(head_offset_x - 198, base_y - 73);
		text_level.setPosition(head_offset_x - 198, base_y - 73);

		text_rank = new BitmapFontSprite(font1);
		text_wins = new BitmapFontSprite(font1);
		text_coins = new BitmapFontSprite(font1);

        text_rank.anchor = 0;
        text_wins.anchor = 0;
        text_coins.anchor = 5;

        text_rank.setText("Junior");
        text_wins.setText("50/100 (50%)");
        text_coins.setText("12312312");

		ImageSprite image_rank = new ImageSprite(atlas.findRegion("ttrank"));
		ImageSprite image_wins = new ImageSprite(atlas.findRegion("ttwins"));
		ImageSprite image_coins = new ImageSprite(atlas.findRegion("ttcoins"));
		
		TextureAtlas.AtlasRegion region_b = atlas.findRegion("pb");
        TextureAtlas.AtlasRegion region_a = atlas.findRegion("pa");

        stick_force = new StickProSprite(region_a, region_b, 10);
        stick_aim = new StickProSprite(region_a, region_b, 10);
        
        image_rank.setPosition(20 + 35, 0-70 - 20);
		text_rank.setPosition(20 + 10, 0-70 - 20 + 20);

		image_wins.setPosition(20 + 74, 30-50);
		text_wins.setPosition(20 + 10, 30-50 + 20);

		image_coins.setPosition(20 + 62, 90-20);
		text_coins.setPosition(20 + 170, 90-20 -1);

		stick_force.setPosition(20 - 90, 120-20);
		stick_aim.setPosition(20 - 90, 140-20);

		button_close = Utils.bt(
				atlas.findRegion("btclose"), 0, 1.4f, 1.2f, 3.0f,this);
		button_close.id = BUTTON_ID_CLOSE;
	    button_close.setPosition(265, -120);
		addChild(button_close);

		// Confirm and edit share one position, and for the own profile setHeadIcon shows only one
		// of them at a time.
		button_confirm = Utils.bt(atlas.findRegion("btconfirm"), 0, 1, 1.2f, 1.4f, this);
		button_confirm.id = BUTTON_ID_CONFIRM;
		button_confirm.setPosition(head_offset_x - 136, base_y + 129);
		addChild(button_confirm);
		
		button_edit = Utils.bt(atlas.findRegion("btedit"), 0, 1, 1.2f, 1.4f, this);
		button_edit.id = BUTTON_ID_EDIT;
		button_edit.setPosition(head_offset_x - 136, base_y + 129);
		addChild(button_edit);
		
		// The left and right arrows flank the head icon, sitting at x -240 and -44 around its x of
		// -144.
		button_left = Utils.bt(atlas.findRegion("btll"), 0, 0.5f, 1f, 2f, this);
		button_left.id = BUTTON_ID_LEFT;
		button_left.setPosition(head_offset_x - 236, base_y - 14);
		
		button_right = Utils.bt(atlas.findRegion("btrr"), 0, 0.5f, 1f, 2f, this);
		button_right.id = BUTTON_ID_RIGHT;
		button_right.setPosition(head_offset_x - 40, base_y - 14);

		addChild(player_head);
		addChild(image_level_mark);
		addChild(image_level_bg);
		addChild(text_level);
		addChild(image_rank);
		addChild(image_wins);
		addChild(image_coins);
		addChild(player_name);
		addChild(text_rank);
		addChild(text_wins);
		addChild(text_coins);

		addChild(button_left);
		addChild(button_right);
		
		TextureAtlas atlas_gameend = PoolHelper.loadTextureAtlas("gameendbutton.pack");
		
		stick_show = new ImageSprite(atlas_gameend.findRegion("stick0"));
		stick_show.setPosition(head_offset_x + 124, base_y + 129);		
		addChild(stick_show);
	}

	private void setHeadIcon(int index) {
		// Out-of-range indices fall back to 0, so only regions "icon0" to "icon10" are ever looked
		// up.
		if ( index<0 || index>=11 ) index = 0;
		icon_index = index;
		TextureAtlas role_atlas = PoolHelper.loadTextureAtlas("roleicons.pack");
		player_head.setTextureRegion(role_atlas.findRegion("icon" + index));
		// Only the own profile toggles the buttons: edit shows when the icon matches init_index,
		// the last saved one, and confirm shows once the icon has been changed.
		if ( is_self ) {
			LogUtils.out("============= " + icon_index + "  " + init_index);
			if ( icon_index==init_index ) {
				button_confirm.setVisible(false);
				button_edit.setVisible(true);
			} else {
				button_confirm.setVisible(true);
				button_edit.setVisible(false);
			}
		}
	}

	public void init(Player player, boolean is_it_self) {
		is_self = is_it_self;
		// A null player blanks every text and shows stick 0 and icon 0. Arrow visibility from the
		// previous init is kept, while the confirm and edit pair is reset by setHeadIcon when
		// is_self is true.
		if ( player==null ) {
			init_index = 0;
			icon_index = 0;
			player_name.setText("");
			text_level.setText("");
			text_rank.setText("");
			text_wins.setText("");
			text_coins.setText("");
			TextureAtlas atlas_gameend = PoolHelper.loadTextureAtlas("gameendbutton.pack");
			stick_show.setTextureRegion(atlas_gameend.findRegion("stick" + 0));
			setHeadIcon(init_index);
		} else {
			// For another player's profile all four icon controls are hidden, and setHeadIcon
			// below leaves them hidden because is_self is false.
			button_confirm.setVisible(is_it_self);
			button_edit.setVisible(is_it_self);
			button_left.setVisible(is_it_self);
			button_right.setVisible(is_it_self);
			
			icon_index = player.icon_index;
			// init_index records the saved icon so that later browsing can be compared against it.
			init_index = icon_index;
			stick_force.setProgress(3);
			stick_aim.setProgress(4);

			text_level.setText( "" + player.level);
			player_name.setText(player.user_name);
            // The rank comes from total wins, with thresholds at 20, 50, 100, 500, 1000, 5000 and
            // 10000; for example, 75 wins gives "Senior" and 10000 gives "Godlike".
            if ( player.wins<20 ) {
                text_rank.setText("FreshMan");
            } else if ( player.wins<50 ) {
                text_rank.setText("Junior");
            } else if ( player.wins<100 ) {
                text_rank.setText("Senior");
            } else if ( player.wins<500 ) {
                text_rank.setText("Graduate");
            } else if ( player.wins<1000 ) {
                text_rank.setText("Bachelor");
            } else if ( player.wins<5000 ) {
                text_rank.setText("Master");
            } else if ( player.wins<10000 ) {
                text_rank.setText("Ph.D");
            } else {
                text_rank.setText("Godlike");
            }

			// The rate is an integer percentage that rounds down, and it shows 0% when no games
			// were played: 7 wins of 9 gives "7/9(77%)", with no space before the bracket.
			text_wins.setText("" + player.wins + "/"
					+ player.total_game + "("
					+ (player.total_game==0 ? "0%" : ((player.wins*100/player.total_game)) + "%") + ")");
			setHeadIcon(icon_index);
			TextureAtlas atlas_gameend = PoolHelper.loadTextureAtlas("gameendbutton.pack");
			stick_show.setTextureRegion(atlas_gameend.findRegion("stick" + player.stick_index));
		}
	}

	@Override
	public void onButtonClick(int buttonId) {
		LogUtils.out("=========onbuttonclick: " + buttonId);
		switch ( buttonId ) {
		case BUTTON_ID_CLOSE:
			dismiss();
			break;
		case BUTTON_ID_CONFIRM:
			// init_index is updated before setHeadIcon, so the freshly saved icon counts as
			// unchanged and the edit button comes back.
			init_index = icon_index;
			setHeadIcon(icon_index);
			ItemManager.getInstance().setIconIndex(icon_index);
			break;
		case BUTTON_ID_LEFT:
			icon_index--;
			// Browsing wraps around: left from icon 0 goes to 10, and right from icon 10 goes back
			// to 0.
			if ( icon_index<0 ) icon_index = 10;
			setHeadIcon(icon_index);
			break;
		case BUTTON_ID_RIGHT:
			icon_index++;
			if ( icon_index>=11 ) icon_index = 0;
			setHeadIcon(icon_index);
			break;
		case BUTTON_ID_EDIT:
			Main.app.popOriginalDialog(8);
			break;
		}
	}

	public void setUserName(String name) {
		if ( player_name!=null ) {
			player_name.setText(name);
		}
	}
}
