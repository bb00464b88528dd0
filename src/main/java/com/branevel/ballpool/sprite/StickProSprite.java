/*
 * Draws a row of segment images spaced 5 units apart, each showing either the normal or the active
 * region. setProgress lights the first index segments and resets the rest, and commit forwards to
 * each segment with a forced recommit.
 */
package com.branevel.ballpool.sprite;

import com.privalor.basket.DrawableObject;
import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;

public class StickProSprite extends DrawableObject {

    private ImageSprite[] progress;
    private int index_max;
    private TextureRegion region_normal, region_light;

    /**
     * The active region becomes the lit look and the normal region the unlit look; every segment
     * starts unlit.
     */
    public StickProSprite(TextureRegion active, TextureRegion normal, int max) {
        index_max = max;
        region_normal = normal;
        region_light = active;
        progress = new ImageSprite[max];
        for (int i = 0; i < max; i++) {
            progress[i] = new ImageSprite(normal);
        }
    }

    @Override
    public void commit(Engine engine, RenderQueueManager manager) {
        for (int i = 0; i < index_max; i++) {
            if (progress[i] != null) {
                progress[i].setNeedRecommit();
                progress[i].commit(engine, manager);
            }
        }
    }

    public void setAlpha(float alpha) {
        for (int i = 0; i < index_max; i++) {
            progress[i].setAlpha(alpha);
        }
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        for (int i = 0; i < index_max; i++) {
            // Segment i sits 5 * i to the right, e.g. the third segment at x + 10, all on the same
            // y.
            progress[i].setPosition(x + i * 5, y);
        }
    }

    public void setProgress(int index) {
        // An index outside 0 to max - 1 becomes 0, which unlights every segment. With max 5,
        // setProgress(3) lights segments 0 to 2, while setProgress(5) lights none, so a full row
        // cannot be shown.
        if (index < 0 || index >= index_max) {
            index = 0;
        }
        for (int i = 0; i < index; i++) {
            progress[i].setTextureRegion(region_light);
        }
        for (int i = index; i < index_max; i++) {
            progress[i].setTextureRegion(region_normal);
        }
    }
}
