/*
 * Draws a button together with a small image and a price text built from texture-region glyphs,
 * both placed at fixed offsets from the button. commit draws the button first, then the image,
 * then the price, forcing each child to recommit so it follows the button's latest position.
 */
package com.branevel.ballpool.sprite;

import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;

public class SaleButton extends ButtonSprite {

    static float[] offset_x;
    static float[] offset_y;

    static {
        offset_x = new float[]{0};
        offset_y = new float[]{0};
    }

    private ImageSprite buy_count;
    private TextRegionFontSprite price;

    public SaleButton(TextureRegion bg, TextureRegion buycount, TextureRegion[] region, String mapping) {
        super(bg);
        buy_count = new ImageSprite(buycount);
        // The price has no tile font; its glyphs come from the regions and character mapping
        // passed to setRegion.
        price = new TextRegionFontSprite(null);
        price.setRegion(region, mapping);
    }

    @Override
    public void commit(Engine engine, RenderQueueManager manager) {
        super.commit(engine, manager);
        if (buy_count != null) {
            buy_count.setNeedRecommit();
            buy_count.commit(engine, manager);
        }
        if (price != null) {
            price.setNeedRecommit();
            price.commit(engine, manager);
        }
    }

    public void setPosition(float x, float y) {
        super.setPosition(x, y);

        if (buy_count != null) {
            // Offsets are fixed: a button at (100, 50) puts the image at (70, 33) and the price at
            // (71, 63).
            buy_count.setPosition(x - 30, y - 17);
        }
        if (price != null) {
            // The price text is placed by setting its fields directly, not through a setPosition
            // call.
            price.x = x - 29;
            price.y = 13+y;
        }
    }

    public void setText(String text) {
        if (price != null) {
            price.setText(text);
        }
    }
}
