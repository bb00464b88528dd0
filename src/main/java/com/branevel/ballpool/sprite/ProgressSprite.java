/*
 * Draws a horizontal progress bar as one textured triangle strip whose right edge and right
 * texture coordinate move with a progress fraction. Setters store size, angle, region or progress
 * and call setNeedRecommit. When commitTo runs with a region set and the sprite on screen, and
 * needRecommit reports a change, it rebuilds the four corners through updateBuffer and fills the
 * snapshot with the engine's current matrix, these buffers, the texture and the colour.
 * updateBuffer reads the u and v bounds that setTextureRegion caches, so a region must have been
 * set before drawing.
 */
package com.branevel.ballpool.sprite;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ProgressSprite extends SpriteBase {

    protected float angle;
    protected ByteBuffer texcoordBuffer;
    protected float[] texcoords;
    protected TextureRegion texture_region;
    public ByteBuffer vertexBuffer;
    protected float[] vertices;
    protected float width, height;
    /**
     * Fraction of width to fill, e.g. 0.5 fills half; setProgress does not clamp it, so values
     * above 1 reach past width.
     */
    protected float percent;

    /**
     * Cached in setTextureRegion: u_start and v_start are one corner, v_end the opposite v, and
     * region_u_width the full u span that updateBuffer scales by percent.
     */
    protected float u_start;
    protected float v_start;
    protected float region_u_width;
    protected float region_width;
    protected float region_height;
    protected float v_end;

    public ProgressSprite(Texture texture) {
        angle = 0;
        texcoordBuffer = Util.createFloatBuffer(8);
        texcoords = new float[8];
        vertexBuffer = Util.createFloatBuffer(8);
        vertices = new float[8];
        setTexture(texture);
        // setTexture has already set width and height from the wrapped region; these lines replace
        // them with the texture's image size.
        if (texture != null) {
            width = texture.getImageWidth();
            height = texture.getImageHeight();
        }
    }

    public ProgressSprite(TextureRegion texture_region) {
        angle = 0;
        texcoordBuffer = Util.createFloatBuffer(8);
        texcoords = new float[8];
        vertexBuffer = Util.createFloatBuffer(8);
        vertices = new float[8];
        setTextureRegion(texture_region);
        if (texture_region != null) {
            width = texture_region.getRegionSrcWidth();
            height = texture_region.getRegionSrcHeight();
        }
    }

    /**
     * The limit is set to the i floats' bytes. The float view is written from position 0 whatever
     * the byte buffer's position is.
     */
    private void setVerticeTexCoord(int i) {
        vertexBuffer.clear();
        vertexBuffer.asFloatBuffer().put(vertices, 0, i);
        vertexBuffer.position(0);
        vertexBuffer.limit(i * 4);
        // The texture coordinates go through the same steps so both buffers expose the same number
        // of floats to the draw call.
        texcoordBuffer.clear();
        texcoordBuffer.asFloatBuffer().put(texcoords, 0, i);
        texcoordBuffer.position(0);
        texcoordBuffer.limit(i * 4);
    }

    /**
     * Corner index 0 to 3 selects a pair of floats, so index 3 writes elements 6 and 7 of both
     * arrays.
     */
    private void setVertices(int index, float x1, float y1, float tu, float tv) {
        vertices[index * 2 + 0] = x1;
        vertices[index * 2 + 1] = y1;
        texcoords[index * 2 + 0] = tu;
        texcoords[index * 2 + 1] = tv;
    }

    protected boolean commitTo(Engine engine, Object snapshot) {
        // Returning false means nothing is queued for this frame.
        if (texture_region == null || !isOnScreen()) {
            return false;
        }

        SpriteSnapshot s = (SpriteSnapshot) snapshot;
        // An unchanged snapshot keeps the buffers and matrix from the last commit, so no rebuild
        // is needed.
        if (!needRecommit(s)) {
            return true;
        }
        updateBuffer();

        MatrixStack m = engine.getMatrixStack();

        // The matrix is allocated once per snapshot and reused on later commits.
        if (s.vertexMatrix == null) {
            s.vertexMatrix = new Matrix();
        }
        // The vertex positions already include x and y, so the current top matrix is copied as it
        // is; push and pop leave the engine's stack as it was.
        m.push();
        m.top().copyTo(s.vertexMatrix);
        m.pop();

        // The snapshot holds references to this sprite's own buffers, so a later updateBuffer
        // rewrites what the snapshot draws.
        s.vertexBuffer = vertexBuffer;
        s.texcoordBuffer = texcoordBuffer;
        // Four vertices in strip order 0, 1, 2, 3 make two triangles that cover the rectangle.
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

    public float getAlpha() {
        return alpha;
    }

    public float getAngle() {
        return angle;
    }

    public float getHeight() {
        return height;
    }

    public float getLeft() {
        return x - width / 2f;
    }

    public Texture getTexture() {
        Texture texture;
        if (texture_region == null) {
            texture = null;
        } else {
            texture = texture_region.getTexture();
        }
        return texture;
    }

    public float getTop() {
        return y - height / 2f;
    }

    public float getWidth() {
        return width;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * Once angle drops below -360 or rises above 720, it wraps into [0, 360): 730 becomes 730 -
     * 360 * 2 = 10, and -370 becomes -370 + 720 = 350.
     */
    public void rotate(float speed) {
        boolean min = true;
        angle += speed;
        boolean max = angle > 360f * 2f;
        if (angle >= -360f) {
            min = false;
        }
        if (min | max) {
            angle -= 360 * Math.floor(angle / 360);
        }
        setNeedRecommit();
    }

    public void setAngle(float angle) {
        this.angle = angle;
        setNeedRecommit();
    }

    public void setHeight(float height) {
        this.height = height;
        setNeedRecommit();
    }

    public void setProgress(float percent) {
        this.percent = percent;
        setNeedRecommit();
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
        setNeedRecommit();
    }

    public void setTexture(Texture texture) {
        if (texture == null) {
            texture_region = null;
        } else {
            setTextureRegion(new TextureRegion(texture));
        }
    }

    /**
     * Passing the current region again does nothing and does not trigger a recommit; passing null
     * keeps the old cached bounds.
     */
    public void setTextureRegion(TextureRegion region) {
        if (texture_region != region) {
            texture_region = region;
            if (region != null) {
                width = region.getRegionSrcWidth();
                height = region.getRegionSrcHeight();
                u_start = region.getU();
                v_start = region.getV();
                region_u_width = region.getU2() - region.getU();
                v_end = region.getV2();
            }
            setNeedRecommit();
        }
    }

    public void setWidth(float width) {
        this.width = width;
        setNeedRecommit();
    }

    void updateBuffer() {
        // The pixel width is truncated but the u coordinate is not. With width 100 and percent
        // 0.375, the edge is at x + 37 while u_end = u_start + 0.375 * region_u_width.
        int progress_region_width = (int) (width * percent);
        float u_end = u_start + region_u_width * percent;
        // Corners 0 and 1 form the left edge at x, and corners 2 and 3 the right edge at x +
        // progress_region_width. Each edge runs from y to y + height, pairing v_start with y and
        // v_end with y + height.
        setVertices(0,
                x,
                y,
                u_start,
                v_start);
        setVertices(1,
                x,
                y + height,
                u_start,
                v_end);
        setVertices(2,
                x + progress_region_width,
                y,
                u_end,
                v_start);
        setVertices(3,
                x + progress_region_width,
                y + height,
                u_end,
                v_end);
        // Eight floats are the four x,y pairs written above.
        setVerticeTexCoord(8);
    }
}
