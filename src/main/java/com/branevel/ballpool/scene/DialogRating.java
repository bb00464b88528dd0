/*
 * Rating prompt shown as a dialog: a 400 by 200 background, a title image, a row of five star
 * images and two buttons from the menu_button.pack atlas. Clicks come back through onButtonClick,
 * where the left-hand confirm button calls Main.app.ratingGame() before the dismiss animation
 * starts, and the right-hand later button only dismisses.
 */
package com.branevel.ballpool.scene;

import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.utils.LogUtils;
import com.zentelio.utils.Utils;
import com.branevel.ballpool.Main;
import com.branevel.ballpool.PoolHelper;
import com.branevel.ballpool.R;
import com.branevel.ballpool.sprite.ButtonSprite;

public class DialogRating extends IDialog implements ButtonSprite.Handler{
	private final int BUTTON_ID_CLOSE = 0;
	private final int BUTTON_ID_CONFIRM = 1;

	private ButtonSprite button_close;
	private ButtonSprite button_confirm;

	public DialogRating() {
		super(20);
		ImageSprite bg = new ImageSprite(PoolHelper.loadTexture(R.drawable.bgshop));
		bg.setSize(400, 200);
		addChild(bg);
		TextureAtlas atlas = PoolHelper.loadTextureAtlas("menu_button.pack");
		ImageSprite title = new ImageSprite(atlas.findRegion("btratetitle"));
		title.setPosition(0, -60);
		addChild(title);
		TextureAtlas.AtlasRegion starregion = atlas.findRegion("starx"); 
		for(int i = 0; i < 5; i++){
			ImageSprite m = new ImageSprite(starregion);
			// Stars sit 60 apart around x 0, so i = 0 is placed at -120 and i = 4 at 120.
			m.setPosition(-120 + 60 * i, 0);
			addChild(m);
		}
		button_close = Utils.bt(atlas.findRegion("btratelater"), BUTTON_ID_CLOSE, this);
		button_close.captureScale = 1.5f;
		button_close.insideScale = 1.2f;
		button_close.setPosition(60, 60);
		addChild(button_close);
		button_confirm = Utils.bt(atlas.findRegion("btrateok"), BUTTON_ID_CONFIRM, this);
		button_confirm.captureScale = 1.5f;
		button_confirm.insideScale = 1.2f;
		button_confirm.setPosition(-60, 60);
		addChild(button_confirm);
	}

	@Override
	public void onButtonClick(int buttonId){
		LogUtils.out("=========onbuttonclick: " + buttonId);
		switch (buttonId) {
		case BUTTON_ID_CLOSE:
			dismiss();
			break;
		case BUTTON_ID_CONFIRM:
			// The rating call returns before dismiss() starts the fade, so the dialog stays
			// visible while it runs.
			Main.app.ratingGame();
			dismiss();
		default:
			break;
		}
	}
}
