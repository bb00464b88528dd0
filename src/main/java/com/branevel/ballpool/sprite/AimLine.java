/*
 * Draws a line sprite whose texture scrolls along its length to make an animated aiming guide. The
 * texture coordinates are rebuilt on each commitTo from the current end points and a phase value
 * that tick advances with elapsed time, so tick must keep being called for the line to move. Both
 * render paths widen the line only for their own draw.
 */
package com.branevel.ballpool.sprite;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.sprites.LineSprite;
import com.privalor.basket.util.Util;

public class AimLine extends LineSprite {

    /**
     * Scroll offset in texture units, kept between 0 and 1 by tick.
     */
    float phase = 0;
    protected Texture texture;

    public AimLine(Texture texture){
        this.texture = texture;
    }

    protected boolean commitTo(Engine engine, Object object) {
        if(super.commitTo(engine, object) == false){
            return false;
        }

        SpriteBase.SpriteSnapshot snapshot = (SpriteBase.SpriteSnapshot)object;
   
        snapshot.texture = texture;
        if(snapshot.texcoordBuffer == null){
            snapshot.texcoordBuffer = Util.createFloatBuffer(4);
        }

        float dx = x1 - x0;
        float dy = y1 - y0;

        float len = MathUtil.sqrt(dx*dx + dy*dy);

        int offset = 0;
        // Scaling by 1/8 makes the texture coordinate advance one unit per 8 length units, so an
        // 80-unit line spans u = 10.
        len *= .125f;
        // Shifting both ends by -phase slides the pattern along the line while its length in
        // texture units stays the same.
        Util.writeLine2D(snapshot.texcoordBuffer, offset, -phase, .5f, len - phase, .5f);

        return true;
    }

    public void render(GL10 gl, Object object) {
        // The width is reset to 1 after drawing so that later lines are not drawn at 1.5.
        gl.glLineWidth(1.5f);
        super.render(gl, object);
        gl.glLineWidth(1);
    }

    public void render(GL20 gl, Object object) {
        gl.glLineWidth(1.5f);
        super.render(gl, object);
        gl.glLineWidth(1);
    }

    public void tick(long ms) {
        // With 250 ms elapsed the phase grows by 0.25, so one full texture unit scrolls past per
        // second.
        phase += ms * 0.001f;
        if(phase > 1){
            phase -= 1;
        }
    }
}
