/*
 * Draws a table-select button; when index is below 7 it also draws four images and two counters,
 * levels out of 30 and stars out of 90. commit draws the button and then those six children with a
 * forced recommit. setPosition places the children from the offset arrays at slots 0 through 5, so
 * both arrays need six entries whenever index is below 7.
 */
package com.branevel.ballpool.sprite;

import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;

public class TableSelectButton extends ButtonSprite {
    private final float[] offset_x;
    private final float[] offset_y;
    private int index;
    private TextSprite star_got;
    private TextSprite level_passed;
    private ImageSprite level_pre;
    private ImageSprite stage_index;
    private ImageSprite stage_pre;

    private ImageSprite star_pre;

    public TableSelectButton(Texture bg, TextureRegion pre, TextureRegion text, TextureRegion levelPre, TextureRegion starPre, int index, float[] x, float[] y, TileTextureFont font) {
        super(bg);

        this.index = index;
        // The arrays are kept by reference, so later changes by the caller move the children on
        // the next setPosition.
        offset_x = x;
        offset_y = y;
        // With index 7 or more no child exists; commit and setPosition test index, and
        // setLevelUnLocked tests for null, before touching them.
        if (index < 7) {
            stage_index = new ImageSprite(text);
            stage_pre = new ImageSprite(pre);
            level_pre = new ImageSprite(levelPre);
            star_pre = new ImageSprite(starPre);
            level_passed = new TextSprite(font);
            // Initial counter text, kept until setLevelUnLocked replaces it.
            level_passed.setText("01/30");
            star_got = new TextSprite(font);
            star_got.setText("01/90");
        }
    }

    @Override
    public void commit(Engine engine, RenderQueueManager manager) {
        super.commit(engine, manager);
        if (index < 7) {
            stage_pre.setNeedRecommit();
            stage_pre.commit(engine, manager);

            level_pre.setNeedRecommit();
            level_pre.commit(engine, manager);

            star_pre.setNeedRecommit();
            star_pre.commit(engine, manager);

            stage_index.setNeedRecommit();
            stage_index.commit(engine, manager);

            level_passed.setNeedRecommit();
            level_passed.commit(engine, manager);

            star_got.setNeedRecommit();
            star_got.commit(engine, manager);
        }
    }

    public void setLevelUnLocked(int level, int star) {
        if (level_passed != null) {
            // Level 5 with 12 stars gives "5/30" and "12/90", without the leading zero of the
            // initial text.
            level_passed.setText(level + "/30");
            star_got.setText(star + "/90");
        }
    }

    public void setPosition(float x, float y) {
        super.setPosition(x, y);

        if (index < 7) {
            // Slots map to stage_pre, stage_index, level_pre and star_pre, then level_passed and
            // star_got; the text sprites are placed through their fields.
            stage_pre.setPosition(offset_x[0] + x, offset_y[0] + y);
            stage_index.setPosition(offset_x[1] + x, offset_y[1] + y);
            level_pre.setPosition(offset_x[2] + x, offset_y[2] + y);
            star_pre.setPosition(offset_x[3] + x, offset_y[3] + y);
            level_passed.x = offset_x[4] + x;
            level_passed.y = offset_y[4] + y;
            star_got.x = offset_x[5] + x;
            star_got.y = offset_y[5] + y;
        }
    }
}
