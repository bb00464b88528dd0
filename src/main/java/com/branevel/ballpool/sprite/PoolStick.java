/*
 * Draws a pool cue as a textured quad pivoting on the sprite position and turns touch drags into
 * changes of the game scene's aim angle. The draw transform rotates the quad by the sprite angle
 * and slides it out by distance along the cue axis. onMotionBegin stores the offset between the
 * current aim and the touch's polar angle, and onMotionMove adds that offset to each new touch
 * angle so the aim turns with the finger. currentMotionId holds the active touch id, with -1
 * meaning none.
 */
package com.branevel.ballpool.sprite;

import android.opengl.GLES20;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;
import com.branevel.ballpool.scene.GameScene;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class PoolStick extends ImageSprite implements Motionable
{
    public ByteBuffer vertexBuffer;
    public float distance;

    float angleBase;
    public int currentMotionId;

    GameScene game;


    public PoolStick(TextureRegion texture_region, GameScene p_game)
    {
        super(texture_region);
        // Unit quad in strip order covering x 0..1 and y -0.5..0.5, so after scaling the cue runs
        // lengthwise along x from its pivot and is centred across its width.
        vertexBuffer = Util.createFloatBuffer(new float[]{0, -0.5f, 0, 0.5f, 1, -0.5f, 1, 0.5f});

        distance = 0;
        currentMotionId = -1;

        game = p_game;
    }


    @Override
    protected boolean commitTo(Engine engine, Object sprite_snapshot)
    {
        boolean rtn = false;
        MatrixStack ms = engine.getMatrixStack();

        if (texture_region != null && isOnScreen())
        {
            SpriteBase.SpriteSnapshot s = (SpriteBase.SpriteSnapshot) sprite_snapshot;

            if (s.vertexMatrix == null)
            {
                s.vertexMatrix = new Matrix();
            }

            // Order matters: move to the pivot, rotate, slide out by distance along the rotated
            // axis, then scale the unit quad to texture size; push and pop leave the shared stack
            // as they found it.
            ms.push();
            ms.top().pushTranslate2D(x, y);
            ms.top().pushRotation2D(180 - angle);
            ms.top().pushTranslate2D(distance, 0);
            ms.top().pushScale2D(width, height);
            ms.top().copyTo(s.vertexMatrix);
            ms.pop();
            s.vertexBuffer = vertexBuffer;
            s.texcoordBuffer = texcoordBuffer;
            s.mode = GLES20.GL_TRIANGLE_STRIP;
            s.texture = texture_region.getTexture();
            s.start = 0;
            s.count = 4;
            s.red = red;
            s.green = green;
            s.blue = blue;
            s.alpha = alpha;

            rtn = true;
        }

        return rtn;
    }

    public boolean isInside(float x, float y)
    {
        return false;
    }


    public boolean isMotioning()
    {
        return currentMotionId != -1;
    }

    @Override
    public void onMotionBegin(int id, float x, float y)
    {
        currentMotionId = id;
        float a = game.getAimAngle();
        // Wraps the aim into [0, 360), e.g. -30 becomes -30 - 360 * -1 = 330.
        a = a - 360 * ((float)Math.floor(a / 360));
        game.setAimAngle(a);

        float b = MathUtil.atan2(y, x);
        // The two loops bring this offset into the range 0 to 360.
        angleBase = game.getAimAngle() - b;

        while (angleBase < 0)
        {
            angleBase += 360.0f;
        }

        while (angleBase > 360.0f)
        {
            angleBase -= 360.0f;
        }


        // Offsets that are not near 0 or 180 are reset to 0, so the aim follows the finger's own
        // direction; e.g. aim 90 with a touch at angle 0 gives offset 90, which becomes 0.
        if ((angleBase > 15 && angleBase < 150) || (angleBase > 210  && angleBase < 345))
        {
            angleBase = 0.0f;
        }
    }

    @Override
    public void onMotionCancel(int id)
    {
        // A cancel ends the motion just like a release.
        onMotionOver(id, 0, 0);
    }

    @Override
    public void onMotionMove(int id, float x, float y)
    {
        // Moves are ignored while the scene is not touchable, but the motion stays active.
        if (game.isTouchable())
        {
            float b = MathUtil.atan2(y, x);
            game.setAimAngle(angleBase + b);
        }
    }


    @Override
    public void onMotionOver(int id, float x, float y)
    {
        currentMotionId = -1;
    }



    public void setTextureRegion(TextureRegion tr)
    {
        if (texture_region != tr)
        {
            texture_region = tr;

            if (tr != null)
            {
                // The view shares the texcoord bytes; u2 goes on the x=0 vertices and u1 on the
                // x=1 vertices, which flips the image along the cue.
                FloatBuffer buffer = texcoordBuffer.asFloatBuffer();

                final float u1 = tr.getU();
                final float v1 = tr.getV();

                final float u2 = tr.getU2();
                final float v2 = tr.getV2();


                buffer.put(u2);
                buffer.put(v1);
                buffer.put(u2);
                buffer.put(v2);
                buffer.put(u1);
                buffer.put(v1);
                buffer.put(u1);
                buffer.put(v2);

                ((Buffer) buffer).position(0);

                width = tr.getRegionSrcWidth();
                height = tr.getRegionSrcHeight();
            }
            // Forces commitTo to run again so the snapshot picks up the new texture and size.
            setNeedRecommit();
        }
    }
}
