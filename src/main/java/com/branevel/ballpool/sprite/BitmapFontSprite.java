/*
 * Renders a text string as textured quads taken from a BitmapFont. setText asks the font for glyph
 * geometry and copies each glyph's vertex and texture rectangles into direct buffers. commitTo
 * then records a transform built from position, rotation, scale and anchor, together with the
 * colour and references to those buffers, into a snapshot. Either render path draws the snapshot
 * in batches of at most MAX_SINGLE_DRAW_COUNT quads that share one static index buffer.
 */
package com.branevel.ballpool.sprite;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BitmapFontSprite extends SpriteBase {
    public final static int TEXT_ANCHOR_LEFT_TOP = 0;
    public final static int TEXT_ANCHOR_TOP = 1;
    public final static int TEXT_ANCHOR_RIGHT_TOP = 2;
    public final static int TEXT_ANCHOR_CENTER = 5;

    public int anchor = TEXT_ANCHOR_LEFT_TOP;
    public float angle = 0;

    /**
     * Capacity of the current buffers in glyphs, so they are reallocated only when a longer text
     * needs more room.
     */
    private int bufferLength = 0;
    /**
     * Number of glyph quads to draw; -1 until setText runs, and any value of 0 or less makes
     * commitTo skip the sprite.
     */
    int count = -1;

    public float distance = 0;
    BitmapFont font;
    protected float height = 0;
    public float scalex = 1;
    public float scaley = 1;
    protected ByteBuffer texcoordBuffer = null;
    protected Texture texture;
    protected ByteBuffer vertexBuffer = null;
    protected float width = 0;

    public BitmapFontSprite(BitmapFont font){
        setFont(font);
    }

    protected boolean commitTo(Engine engine, Object object) {
        if(!isVisible() || count <= 0) {
            return false;
        }

        MatrixStack stack = engine.getMatrixStack();
        stack.push();

        stack.top().pushTranslate2D(x, y);
        stack.top().pushRotation2D(angle);
        // The anchor shift below is pushed after the scale, so it uses the unscaled text width and
        // height and is scaled together with the text.
        stack.top().pushScale2D(scalex, scaley);

        // Other anchor values leave the text at its left-top origin.
        switch(anchor){
            case TEXT_ANCHOR_LEFT_TOP:
                break;
            case TEXT_ANCHOR_TOP:
                stack.top().pushTranslate2D(-0.5f * width, 0);
                break;
            case TEXT_ANCHOR_RIGHT_TOP:
                stack.top().pushTranslate2D(-width, 0);
                break;
            case TEXT_ANCHOR_CENTER:
                stack.top().pushTranslate2D(-0.5f * width, -0.5f * height);
                break;
        }

        SpriteSnapshot snapshot = (SpriteSnapshot)object;

        if(snapshot.vertexMatrix == null) {
            snapshot.vertexMatrix = new Matrix();
        }
        // The matrix is copied into the snapshot, but the vertex and texcoord buffers are shared
        // by reference with this sprite.
        stack.top().copyTo(snapshot.vertexMatrix);
        snapshot.vertexBuffer = vertexBuffer;
        snapshot.texcoordBuffer = texcoordBuffer;

        snapshot.red = red;
        snapshot.green = green;
        snapshot.blue = blue;
        snapshot.alpha = alpha;

        snapshot.texture = texture;
        snapshot.count = count;

        // Popping balances the push above, so each commit leaves the stack as it found it.
        engine.getMatrixStack().pop();
        return true;
    }

    public float getWidth(){
        return width;
    }

    public void render(GL10 gl, Object object) {
        // Nearest filtering is set on the currently bound texture, before this sprite's texture is
        // bound below.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);

        SpriteSnapshot snapshot = (SpriteSnapshot)object;

        gl.glLoadMatrixf(snapshot.vertexMatrix.getBuffer());

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        snapshot.texture.bind();
        // Colour channels are multiplied by alpha, which gives premultiplied-alpha colour.
        gl.glColor4f(snapshot.red * snapshot.alpha, snapshot.green * snapshot.alpha, snapshot.blue * snapshot.alpha, snapshot.alpha);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

        // draw in batches of MAX_SINGLE_DRAW_COUNT rects, each rect being 8 floats
        int count = snapshot.count / MAX_SINGLE_DRAW_COUNT;
        // For 70 glyphs this gives 2 full batches of 32 and a remainder of 6.
        int remains = snapshot.count % MAX_SINGLE_DRAW_COUNT;

        int offset = 0;
        for(offset = 0; offset < count; offset++) {
            // The byte offset is 8 floats per quad times 32 quads times the batch number times 4
            // bytes per float, so the third batch starts at byte 2048.
            gl.glVertexPointerV(2, GL10.GL_FLOAT, 0, snapshot.vertexBuffer, 8 * MAX_SINGLE_DRAW_COUNT * offset * 4);
            gl.glTexCoordPointerV(2, GL10.GL_FLOAT, 0, snapshot.texcoordBuffer, 8 * MAX_SINGLE_DRAW_COUNT * offset * 4);
            // The same index buffer serves every batch because the vertex and texcoord pointers
            // are moved forward rather than the indices.
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 6 * MAX_SINGLE_DRAW_COUNT, GL10.GL_UNSIGNED_BYTE, indexBuffer);
        }
        if(remains > 0) {
            // offset equals the number of full batches once the loop ends, so the remainder starts
            // straight after them.
            gl.glVertexPointerV(2, GL10.GL_FLOAT, 0, snapshot.vertexBuffer, 8 * MAX_SINGLE_DRAW_COUNT * offset * 4);
            gl.glTexCoordPointerV(2, GL10.GL_FLOAT, 0, snapshot.texcoordBuffer, 8 * MAX_SINGLE_DRAW_COUNT * offset * 4);
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 6 * remains, GL10.GL_UNSIGNED_BYTE, indexBuffer);
        }
    }

    public void render(GL20 gl, Object object) {
        SpriteSnapshot snapshot = (SpriteSnapshot)object;

        // checkProgram runs before the shared textured program is read and used, so that program
        // is ready when it is fetched.
        checkProgram(gl);

        SpriteShaderProgram program = spriteShaderProgramWithTexture;
        program.use(gl);

        program .setUniformTexture(snapshot.texture);

        if(snapshot.vertexMatrix != null){
            program.setUniformVertexMatrix(snapshot.vertexMatrix);
        }
        else {
            // A snapshot without a matrix is drawn with the identity transform.
            program.setUniformVertexMatrix(Matrix.IdentityMatrix);
        }
        program.setUniformColor(snapshot.red * snapshot.alpha, snapshot.green * snapshot.alpha, snapshot.blue * snapshot.alpha, snapshot.alpha);

        int count = snapshot.count / MAX_SINGLE_DRAW_COUNT;
        int remains = snapshot.count % MAX_SINGLE_DRAW_COUNT;

        // Attribute 0 carries positions and attribute 1 carries texture coordinates, as the
        // pointer calls below set them up.
        gl.glEnableVertexAttribArray(program.getAttribLocation(0));
        gl.glEnableVertexAttribArray(program.getAttribLocation(1));

        int offset = 0;
        for(offset = 0; offset < count; offset++) {
            gl.glVertexAttribPointerV(program.getAttribLocation(0), 2, GL10.GL_FLOAT, false, 0, snapshot.vertexBuffer, 8 * MAX_SINGLE_DRAW_COUNT * offset * 4);
            gl.glVertexAttribPointerV(program.getAttribLocation(1), 2, GL10.GL_FLOAT, false, 0, snapshot.texcoordBuffer, 8 * MAX_SINGLE_DRAW_COUNT * offset * 4);
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 6 * MAX_SINGLE_DRAW_COUNT, GL10.GL_UNSIGNED_BYTE, indexBuffer);
        }
        if(remains > 0) {
            gl.glVertexAttribPointerV(program.getAttribLocation(0), 2, GL10.GL_FLOAT, false, 0, snapshot.vertexBuffer, 8 * MAX_SINGLE_DRAW_COUNT * offset * 4);
            gl.glVertexAttribPointerV(program.getAttribLocation(1), 2, GL10.GL_FLOAT, false, 0, snapshot.texcoordBuffer, 8 * MAX_SINGLE_DRAW_COUNT * offset * 4);
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 6 * remains, GL10.GL_UNSIGNED_BYTE, indexBuffer);
        }
    }

    public void setFont(BitmapFont font) {
        this.font = font;
        // A null font leaves the earlier texture in place.
        if(font != null){
            texture = font.getTexture();
        }
    }

    public void setText(CharSequence content) {
        if(content == null) {
            // A null text hides the sprite, because commitTo skips any count of 0 or less.
            count = 0;
        }
        else if(font != null) {
            // The returned array holds 8 floats per glyph: a vertex rectangle at 0 to 3 and a
            // texture rectangle at 4 to 7.
            float[] data = font.setText(content);

            count = font.getVerticesCount();
            // The buffers only ever grow; a shorter text reuses them and only its first count
            // quads are drawn.
            if(vertexBuffer == null || bufferLength < count) {
                // Each glyph needs 4 corners of 2 floats, so 5 glyphs need 40 floats.
                vertexBuffer = Util.createFloatBuffer(count * 2 * 4);
                texcoordBuffer = Util.createFloatBuffer(count * 2 * 4);
                bufferLength = count;
            }

            BitmapFont.TextBounds bounds = font.getTextBound();
            // If the font returns no bounds, the previous width and height remain and the anchor
            // offsets still use them.
            if(bounds != null){
                width = bounds.width;
                height = bounds.height;
            }

            int offset = 0;

            for(offset = 0; offset < count; offset++){
                int d = offset * 8;
                Util.writeRect2D(texcoordBuffer, offset * 2 * 4, data[d + 4], data[d + 5], data[d + 6], data[d + 7]);
                Util.writeRect2D(vertexBuffer, offset * 2 * 4, data[d + 0], data[d + 1], data[d + 2], data[d + 3]);
            }
        }
    }

    static public final int MAX_SINGLE_DRAW_COUNT = 32;

    /**
     * Sized for one batch of 6 indices per quad, each index one unsigned byte, so it is 192 bytes.
     */
    static ByteBuffer indexBuffer = ByteBuffer.allocateDirect(6 * MAX_SINGLE_DRAW_COUNT);
    static {
        // Native byte order is set before the buffer is filled so the indices are written in the
        // order GL reads them.
        indexBuffer.order(ByteOrder.nativeOrder());
        Util.writeRectsIndexBuffer(indexBuffer, BitmapFontSprite.MAX_SINGLE_DRAW_COUNT);
    }
}
