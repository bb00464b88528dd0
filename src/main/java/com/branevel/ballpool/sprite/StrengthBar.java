/*
 * Draws a vertical bar that shows, and sets by touch, the shot strength of a GameScene. On commit
 * it fills the bar in proportion to the scene's aim strength over the rule's maximum, scaling both
 * the quad height and the texture's v extent. Touch moves write a strength taken from the touch y,
 * and a release shoots if that strength is above the rule's minimum. Because drawing reads the
 * same value the touch handlers write, the bar shows the touch on the next commit.
 */
package com.branevel.ballpool.sprite;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.sprites.ImageSprite;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;
import com.branevel.ballpool.scene.GameScene;

import javax.microedition.khronos.opengles.GL10;

public class StrengthBar extends ImageSprite implements Motionable {
    GameScene game;

    public StrengthBar(Texture texture, GameScene game) {
        super(texture);

        this.game = game;
    }

    @Override
    protected boolean commitTo(Engine engine, Object snapshot) {
        // For example, strength 30 with maximum 60 gives 0.5.
        float percent = game.getAimStrength() / game.rule.getMaxStrength();
        MatrixStack m = engine.getMatrixStack();
        // The !(percent > 0) test also rejects NaN, such as 0 / 0 when both values are zero.
        if (texture_region == null ||
                isOnScreen() == false ||
                !(percent > 0)) {
            return false;
        }

        SpriteBase.SpriteSnapshot s = (SpriteBase.SpriteSnapshot) snapshot;
        if (s.vertexMatrix == null) {
            s.vertexMatrix = new Matrix();
        }
        // Translate, optional rotation and scale map the unit square onto the sprite; angles
        // within ±0.01 skip the rotation.
        m.push();
        m.top().pushTranslate2D(x, y);

        if (angle > 0.01f || angle < -0.01f) {
            m.top().pushRotation2D(angle);
        }
        m.top().pushScale2D(width, height);
        m.top().copyTo(s.vertexMatrix);

        m.pop();
        // Clamping comes after the matrix, so any strength above the maximum draws a full bar.
        percent = percent > 1.0f ? 1.0f : percent;
        // Buffers are allocated lazily once per snapshot, with room for four x,y pairs.
        if (s.vertexBuffer == null) {
            s.vertexBuffer = Util.createFloatBuffer(8);
        }
        if (s.texcoordBuffer == null) {
            s.texcoordBuffer = Util.createFloatBuffer(8);
        }
        // The unit rectangle starts at the -0.5 edge with height percent, so after the height
        // scale 0.5 covers half the bar from that edge.
        Util.writeRect2D(s.vertexBuffer, 0, -0.5f, -0.5f, 1.0f, percent);
        // The last value turns the region's pixel height times percent into texture units: a 200
        // px region on a 512 px texture at 0.5 gives 100 / 512 ≈ 0.195.
        Util.writeRect2D(s.texcoordBuffer, 0, texture_region.getU(), texture_region.getV(), texture_region
                .getU2(), (texture_region.getRegionSrcHeight() * percent) / texture_region.getTexture()
                .getTextureHeight());
        s.mode = GL10.GL_TRIANGLE_STRIP;
        s.texture = texture_region.getTexture();
        s.start = 0;
        s.count = 4;
        s.red = red;
        s.green = green;
        s.blue = blue;
        s.alpha = alpha;
        return true;
    }

    /**
     * Only a left limit is checked horizontally. With width 40 and height 200 centred at (100,
     * 300), x must exceed 60 and y must lie strictly between 200 and 400.
     */
    public boolean isInside(float x, float y) {
        float dx = x - this.x;
        float dy = y - this.y;
        return dx > -width && 2 * Math.abs(dy) < height;
    }

    public void onMotionBegin(int pid, float x, float y) {

    }

    @Override
    public void onMotionCancel(int pid) {
        game.setAimStrength(0);
    }

    /**
     * y is capped at height, so strength never exceeds the maximum, and the floor is -0.1. With
     * height 200 and maximum 60, y 50 gives 15, y 300 gives 60, and y -500 gives -0.1.
     */
    public void onMotionMove(int pid, float x, float y) {
        if (!game.isTouchable()) {
            game.setAimStrength(0);
        } else {
            y = y > height ? height : y;
            game.setAimStrength(Math.max(-0.1f, y / height * game.rule.getMaxStrength()));
        }
    }

    /**
     * A release sets nothing when the strength is not above the minimum or not positive, leaving
     * it as the last move set it.
     */
    @Override
    public void onMotionOver(int pid, float x, float y) {
        if (!game.isTouchable()) {
            game.setAimStrength(0);
        } else if (game.getAimStrength() > game.rule.getMinStrength() && game.getAimStrength() > 0) {
            game.shoot(false);
        }
    }
}
