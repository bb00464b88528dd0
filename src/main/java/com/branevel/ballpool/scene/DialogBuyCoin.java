/*
 * Builds a coin shop dialog with six purchasable packs in a three-by-two grid and forwards a click
 * on a pack to Main.app.shopping. Each pack's button id is its grid index, which also selects its
 * price and its coin count, read from Main.COUNT starting at index 6. Showing the dialog also
 * calls Main.app.hideFeatureGame.
 */
package com.branevel.ballpool.scene;

import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.utils.Utils;
import com.branevel.ballpool.Main;
import com.branevel.ballpool.PoolHelper;
import com.branevel.ballpool.R;
import com.branevel.ballpool.sprite.BitmapFont;
import com.branevel.ballpool.sprite.BitmapFontSprite;
import com.branevel.ballpool.sprite.ButtonSprite;

public class DialogBuyCoin extends IDialog implements ButtonSprite.Handler {
	private static final int BUTTON_ID_BUY_0 = 0;
	private static final int BUTTON_ID_BUY_1 = 1;
	private static final int BUTTON_ID_BUY_2 = 2;
	private static final int BUTTON_ID_BUY_3 = 3;
	private static final int BUTTON_ID_BUY_4 = 4;
	private static final int BUTTON_ID_BUY_5 = 5;
	private static final int BUTTON_ID_CLOSE = 6;
	private static final int BUTTON_ID_ADDMONEY = 7;
	/**
	 * Whole-dollar parts of the pack prices; each is shown with ".99" appended, so 19 becomes
	 * "$19.99".
	 */
	private static final int[] price = { 1, 4, 9, 19, 49, 99};
	private ButtonSprite[] buttons = new ButtonSprite[6];
	private BitmapFontSprite[] text_count = new BitmapFontSprite[6];
	private BitmapFontSprite[] text_price = new BitmapFontSprite[6];
	private ButtonSprite button_close;
	private ButtonSprite button_addmoney;
	
	public DialogBuyCoin(){
		super(40);
		ImageSprite image_shop = new ImageSprite(PoolHelper.loadTexture(R.drawable.bgshop));
		image_shop.setSize(600, 320);
		image_shop.setPosition(0,10);
		addChild(image_shop);
		
		TextureAtlas atlas = PoolHelper.loadTextureAtlas("matching.pack");
		ImageSprite image_buycoin = new ImageSprite(atlas.findRegion("ttcash"));
		image_buycoin.setPosition(0,-100);
		addChild(image_buycoin);
		
		button_close = Utils.bt(
				atlas.findRegion("btclose"), 0, 1.4f, 1.2f, 3.0f,this);
		button_close.id = BUTTON_ID_CLOSE;
	    button_close.setPosition(270, -120);
		addChild(button_close);
		
		button_addmoney = Utils.bt(
				atlas.findRegion("btclose"), 0, 1.4f, 1.2f, 3.0f,this);
		button_addmoney.id = BUTTON_ID_ADDMONEY;
	    button_addmoney.setPosition(270, 180);
		
		
		
		TextureAtlas.AtlasRegion region_buttonbg = atlas.findRegion("bgcoin");
		TextureAtlas.AtlasRegion region_coin = atlas.findRegion("iconcoinb");
		TextureAtlas.AtlasRegion sale = atlas.findRegion("ttadfree");
		
		// Shared grid offsets: index i sits in column -180, 0 or 180 and in row -20 (first three)
		// or 90 (last three), so pack 4 is at (0, 90). Every sprite for a pack is placed relative
		// to these values.
		float[] offset_x = new float[] { -180, 0, 180, -180, 0, 180 };
		float[] offset_y = new float[] { -20, -20, -20, 90, 90, 90 };
		
		for ( int i=0; i<6; i++ ) {
			buttons[i] = new ButtonSprite(region_buttonbg);
			buttons[i].setPosition(offset_x[i], offset_y[i]);
			buttons[i].handler = this;
			buttons[i].insideScale = 1.1f;
			// The id equals the grid index, which lines up with BUTTON_ID_BUY_0 through
			// BUTTON_ID_BUY_5 in onButtonClick.
			buttons[i].id = i;
			addChild(buttons[i]);
		}
		
		for ( int i=0; i<6; i++ ) {
			ImageSprite coinpic = new ImageSprite(region_coin);
			coinpic.setPosition(38 + offset_x[i], offset_y[i] - 16);
			coinpic.setSize(40, 38);
			addChild(coinpic);
		}
		BitmapFont font = new BitmapFont("mistral32.fnt", atlas.findRegion("mistral32"), true);
		BitmapFont font2 = new BitmapFont("mistral22.fnt", atlas.findRegion("mistral22"), true);

		
		for ( int i=0; i<6; i++ ) {
			text_count[i] = new BitmapFontSprite(font);
			text_count[i].anchor = 5;
			// Pack i shows Main.COUNT[i + 6], so pack 0 reads COUNT[6] and pack 5 reads COUNT[11].
			text_count[i].setText("" + Main.COUNT[i + 6]);
			// The first pack's count is placed six units higher than the counts of the other
			// packs.
			if (i==0)
			text_count[i].setPosition(offset_x[i] - 25, offset_y[i] - 17);
			else
			text_count[i].setPosition(offset_x[i] -25,offset_y[i]-11);
			addChild(text_count[i]);
		}
		
		for ( int i=0; i<6; i++ ) {
			text_price[i] = new BitmapFontSprite(font2);
			text_price[i].anchor = 5;
			text_price[i].setText("$" + price[i] + ".99");
			text_price[i].setPosition(offset_x[i] + 10, offset_y[i] + 20);
			text_price[i].setColor(0,0,0,1);
			addChild(text_price[i]);
		}
		// Starts at 1, so every pack except the first gets the sale badge, placed at its top-left
		// corner.
		for ( int i=1; i<6; i++ ) {
			ImageSprite badge = new ImageSprite(sale);
			badge.setPosition(offset_x[i] - 36,offset_y[i] - 35);
			addChild(badge);
		}
	}
	
	@Override
	public void onButtonClick(int buttonId) {
		switch ( buttonId ) {
		case BUTTON_ID_CLOSE:
			dismiss();
			break;
		case BUTTON_ID_BUY_0:
		case BUTTON_ID_BUY_1:
		case BUTTON_ID_BUY_2:
		case BUTTON_ID_BUY_3:
		case BUTTON_ID_BUY_4:
		case BUTTON_ID_BUY_5:
			// Purchase codes run from 100007 for pack 0 to 100012 for pack 5; for example, pack 2
			// sends 100009.
			Main.app.shopping(100000 + 7 + buttonId);
			break;
		}
	}
	
	@Override
	public void show() {
		super.show();
		Main.app.hideFeatureGame();
	}
}
