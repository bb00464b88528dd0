package com.branevel.ballpool.scene;

import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.model.ItemManager;
import com.zentelio.net.NetManager;
import com.zentelio.utils.Utils;
import com.zentelio.utils.Var;
import com.branevel.ballpool.PoolHelper;
import com.branevel.ballpool.R;
import com.branevel.ballpool.sprite.BitmapFont;
import com.branevel.ballpool.sprite.BitmapFontSprite;
import com.branevel.ballpool.sprite.ButtonSprite;

/**
 * Stick shop: one row per stick with its state. An owned stick is chosen on click; an unlocked
 * one is bought from the server, and the dialog stays untouchable until the 117 response.
 */
public class DialogShop extends IDialog implements ButtonSprite.Handler {
	private static final int BUTTON_ID_CLOSE = -1;
	/**
	 * Stick i is sold from level i * LEVEL_STEP, so stick 0 is never locked.
	 */
	private static final int LEVEL_STEP = 5;

	private ButtonSprite[] buttons = new ButtonSprite[Var.stick_aim.length];
	private BitmapFontSprite[] text_state = new BitmapFontSprite[Var.stick_aim.length];
	private ButtonSprite button_close;

	public DialogShop() {
		super(40);
		ImageSprite image_shop = new ImageSprite(PoolHelper.loadTexture(R.drawable.bgshop));
		image_shop.setSize(600, 320);
		image_shop.setPosition(0, 10);
		addChild(image_shop);

		TextureAtlas atlas = PoolHelper.loadTextureAtlas("matching.pack");
		TextureAtlas atlas_gameend = PoolHelper.loadTextureAtlas("gameendbutton.pack");

		button_close = Utils.bt(
				atlas.findRegion("btclose"), 0, 1.4f, 1.2f, 3.0f, this);
		button_close.id = BUTTON_ID_CLOSE;
		button_close.setPosition(270, -120);
		addChild(button_close);

		BitmapFont font = new BitmapFont("mistral22.fnt", atlas.findRegion("mistral22"), true);
		// Rows are spread evenly between y -90 and 110 whatever the number of sticks.
		float step = 200f / buttons.length;
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = Utils.bt(atlas_gameend.findRegion("stick" + i), i, 1, 1.1f, 1, this);
			buttons[i].setPosition(-60, -90 + step * i);
			addChild(buttons[i]);
			text_state[i] = new BitmapFontSprite(font);
			text_state[i].anchor = 5;
			text_state[i].setPosition(200, -90 + step * i);
			addChild(text_state[i]);
		}
	}

	public static boolean isLocked(int stick, int level) {
		return level < stick * LEVEL_STEP;
	}

	/**
	 * Refreshes every row from ItemManager; called when the dialog has appeared and after a
	 * successful purchase.
	 */
	@Override
	public void init() {
		ItemManager im = ItemManager.getInstance();
		for (int i = 0; i < text_state.length; i++) {
			if (im.hasStick(i)) {
				text_state[i].setText(im.getStickIndex(0) == i ? "In use" : "Owned");
			} else if (isLocked(i, im.getLevel())) {
				text_state[i].setText("Level " + i * LEVEL_STEP);
			} else {
				text_state[i].setText("Buy");
			}
		}
	}

	@Override
	public void onButtonClick(int buttonId) {
		ItemManager im = ItemManager.getInstance();
		if (buttonId == BUTTON_ID_CLOSE) {
			dismiss();
		} else if (im.hasStick(buttonId)) {
			im.setStickIndex(buttonId);
			NetManager.getInstance().changeStickIndex(buttonId);
			init();
		} else if (im.getSelf() != null && !isLocked(buttonId, im.getLevel())) {
			// Only a player loaded from the server can buy.
			touchable = false;
			NetManager.getInstance().buyStick(buttonId);
		}
	}
}
