/*
 * Draws a capped pool of textured, tinted sprites as one particle system, with a fixed-function
 * GL10 path and a shader GL20 path. Sprites come from a reusable array kept dense by swap-removal,
 * and tick moves, fades and shrinks them and drops dead ones. commitTo copies the live sprites and
 * the current 2D transform into a SpriteSnapshot through native buffer writers. render then draws
 * that snapshot in batches of MAX_SINGLE_DRAW_COUNT sprites, sharing one static index buffer and
 * one per-texture texcoord buffer. The static blocks fill the index buffer and build the shader
 * program when the class loads, before any instance exists.
 */
package com.privalor.basket.particle;

import com.privalor.basket.DrawableObject;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.resources.Location;
import com.privalor.basket.resources.ShaderProgram;
import com.privalor.basket.resources.StringCodeLocation;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.GLHelper;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 普通图片粒子
 * 彩色可调
 */
public class StaticImageParticle extends DrawableObject {

    /**
     * Batch size for one draw call. Indices are unsigned bytes and each sprite has 4 vertices, so
     * 64 sprites use 256 vertices with indices 0..255, the full byte range.
     */
    public static final int MAX_SINGLE_DRAW_COUNT = 64;

    private static final String vShaderSrcWithTexture =
            "precision mediump float;"
                    + "uniform mat4 u_vmatrix;"
                    + "attribute vec4 a_Position;"
                    + "attribute vec4 a_color;"
                    + "attribute vec2 a_texcoord;"
                    + "varying vec4 v_color;"
                    + "varying vec2 v_texcoord;"
                    + "void main()"
                    + "{"
                    + "\tgl_Position = u_vmatrix * a_Position;"
                    + "\tv_texcoord = a_texcoord;"
                    + "\tv_color = a_color;"
                    + "}"
                    ;
    private static final String fShaderSrcWithTexture =
            "precision mediump float;"
                    + "uniform sampler2D u_texture;"
                    + "varying vec2 v_texcoord;"
                    + "varying vec4 v_color;"
                    + "void main()"
                    + "{"
                    + "\tgl_FragColor = v_color * texture2D(u_texture, v_texcoord);"
                    + "}"
                    ;
    /**
     * Six byte indices per sprite, 64 * 6 = 384 bytes. Every batch reuses the same buffer because
     * render rebases the vertex and color pointers to the start of each batch.
     */
    static ByteBuffer indexBuffer = ByteBuffer.allocateDirect((MAX_SINGLE_DRAW_COUNT) * 6 * 1);

    static {
        indexBuffer.order(ByteOrder.nativeOrder());
        nativeWriteIndexBuffer(indexBuffer, MAX_SINGLE_DRAW_COUNT);
    }

    /**
     * The id argument selects the sprite's slot in the snapshot buffers, which hold 4 vertices per
     * sprite (2 floats each for position, 4 each for color).
     */
    protected static native void nativeWriteVertexBuffer(Buffer vertexBuffer, int id, float x,
                                                         float y, float radiusx, float radiusy, float angle);

    protected static native void nativeWriteColorBuffer(Buffer buffer, int id, float r, float g,
                                                        float b, float a);

    protected static native void nativeWriteTexcoordBuffer(Buffer buffer, int count, float w, float h);

    protected static native void nativeWriteIndexBuffer(Buffer buffer, int count);

    private static native void nativeClassInit();

    /**
     * Shared by all instances and built once in the static block below.
     */
    protected static SpriteShaderProgram spriteShaderProgramWithTexture;

    static {
        Location vLocation = new StringCodeLocation(vShaderSrcWithTexture);
        Location fLocation = new StringCodeLocation(fShaderSrcWithTexture);
        String[] attribIds = {"a_Position", "a_color", "a_texcoord"};
        // The attribute order fixes getAttribLocation indices used in render: 0 position, 1 color,
        // 2 texcoord.
        spriteShaderProgramWithTexture = new SpriteShaderProgram(vLocation, fLocation, attribIds, true);
        nativeClassInit();
    }

    protected Texture texture;
    /**
     * Covers only one batch. Every sprite gets identical texcoords, so the same buffer serves each
     * batch.
     */
    ByteBuffer texcoordBuffer;
    /**
     * Slots [0, spriteCount) are live, and objects past that are kept for reuse by alloc.
     */
    protected int spriteCount = 0;
    protected ParticleSprite[] sprites;
    /**
     * Fixed maximum sprite count, which also sizes the snapshot buffers.
     */
    protected final int cap;
    /**
     * While false, tick leaves every sprite unchanged.
     */
    public boolean update = false;

    public float centerx = 0.0f;
    public float centery = 0.0f;
    public float scalex = 1.0f;
    public float scaley = 1.0f;

    public StaticImageParticle(int maxsize, Texture texture) {
        // Builds texcoordBuffer from the texture's image proportions before any sprite exists.
        setTexture(texture);
        cap = maxsize;
        sprites = new ParticleSprite[cap];
    }

    /**
     * Returns null when the pool is full. A reused slot hands back the old object with its
     * previous field values, so the caller must set every field it relies on.
     */
    public ParticleSprite alloc() {
        if (spriteCount >= cap) {
            return null;
        }
        int id = spriteCount;
        spriteCount++;
        if (sprites[id] == null) {
            sprites[id] = create();
            sprites[id].id = id;
        }
        return sprites[id];
    }

    /**
     * Removes in constant time by swapping with the last live sprite, which changes sprite order.
     * For example, with 5 live sprites, deleting 1 moves sprite 4 into slot 1 and the dead one
     * into slot 4, and the count becomes 4. ids are rewritten to match the new indices. id must be
     * below spriteCount.
     */
    public void deleteAt(int id) {
        ParticleSprite spriteTemp = sprites[id];
        sprites[id] = sprites[spriteCount - 1];
        sprites[spriteCount - 1] = spriteTemp;
        sprites[id].id = id;
        sprites[spriteCount - 1].id = spriteCount - 1;
        spriteCount--;
    }

    /**
     * Keeps the sprite objects so alloc can reuse them.
     */
    public void clearAll() {
        spriteCount = 0;
    }

    @Override
    public void tick(long timeMillis) {
        if (!update) {
            return;
        }
        // Velocity is applied per 10 ms, so 16 ms moves a sprite 1.6 * v. Alpha and radius shrink
        // by a fixed step per tick regardless of elapsed time.
        float op = timeMillis * 0.1f;
        for (int i = 0; i < spriteCount; i++) {
            ParticleSprite sprite = sprites[i];
            sprite.x += op * sprite.vx;
            sprite.y += op * sprite.vy;
            sprite.alpha -= 0.01f;
            sprite.radiusx -= sprite.dismiss;
            sprite.radiusy -= sprite.dismiss;
            if(sprite.radiusx<=0 || sprite.radiusy<=0 || sprite.alpha < 0){
                deleteAt(i);
                // Revisits index i, which now holds the sprite swapped in from the end.
                i--;
            }
        }
    }

    @Override
    protected Object createSnapshotData() {
        return new SpriteSnapshot();
    }

    @Override
    protected boolean commitTo(Engine engine, Object data) {
        // Reports nothing to draw and leaves the snapshot untouched.
        if (spriteCount == 0) {
            return false;
        }
        MatrixStack matrixStack = engine.getMatrixStack();
        SpriteSnapshot snapshot = (SpriteSnapshot) data;
        if (snapshot.vertexBuffer == null) {
            // Buffers are allocated lazily for the full cap: 4 vertices * 2 floats per sprite
            // here, 4 vertices * 4 floats for color.
            snapshot.vertexBuffer = Util.createFloatBuffer(cap * 4 * 2);
        }
        if (snapshot.colorBuffer == null) {
            snapshot.colorBuffer = Util.createFloatBuffer(cap * 4 * 4);
        }
        // The push/pop pair confines the translate and scale to the copy stored in the snapshot,
        // leaving the engine's stack as it was.
        matrixStack.push();
        matrixStack.top().pushTranslate2D(centerx, centery);
        matrixStack.top().pushScale2D(scalex, scaley);
        matrixStack.top().copyTo(snapshot.vertexMatrix);
        matrixStack.pop();
        for (int i = 0; i < spriteCount && i < cap; i++) {
            ParticleSprite r = sprites[i];
            nativeWriteVertexBuffer(snapshot.vertexBuffer, i, r.x, r.y, r.radiusx, r.radiusy, r.angle);
            nativeWriteColorBuffer(snapshot.colorBuffer, i, r.red, r.green, r.blue, r.alpha);
        }
        // render derives its batch count from this value.
        snapshot.count = spriteCount;
        return true;
    }

    @Override
    public void render(GL10 gl, Object data) {
        SpriteSnapshot snapshot = (SpriteSnapshot) data;
        // Replaces the current matrix with the snapshot's translate-and-scale.
        gl.glLoadMatrixf(snapshot.vertexMatrix.getBuffer());
        // blend
        gl.glEnable(GL10.GL_BLEND);
        // Source color is added unscaled by its alpha, which suits premultiplied colors.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // vertex array
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // texture and texcoord
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        texture.bind();
        // Set once, because every batch uses the same per-batch texcoords.
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texcoordBuffer);
        // color array
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        // draw in batches of MAX_SINGLE_DRAW_COUNT sprites
        int bufferCount;
        int lastBufferCount;
        int next = 0;
        // For example, 150 sprites give 2 full batches of 64 and a last batch of 22.
        bufferCount = snapshot.count / MAX_SINGLE_DRAW_COUNT;
        lastBufferCount = snapshot.count % MAX_SINGLE_DRAW_COUNT;
        for (; next < bufferCount; next++) {
            // Byte offset of the batch: for color, 64 sprites * 16 floats * 4 bytes = 4096 per
            // batch. For vertices, 64 * 8 * 4 = 2048 per batch. 32 / 8 is bytes per float.
            gl.glColorPointerV(4, GL10.GL_FLOAT, 0, snapshot.colorBuffer, next * MAX_SINGLE_DRAW_COUNT * 4 * 4 * 32 / 8);
            gl.glVertexPointerV(2, GL10.GL_FLOAT, 0, snapshot.vertexBuffer, next * MAX_SINGLE_DRAW_COUNT * 4 * 2 * 32 / 8);
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, MAX_SINGLE_DRAW_COUNT * 6, GL10.GL_UNSIGNED_BYTE, indexBuffer);
        }
        if (lastBufferCount > 0) {
            gl.glColorPointerV(4, GL10.GL_FLOAT, 0, snapshot.colorBuffer, next * MAX_SINGLE_DRAW_COUNT * 4 * 4 * 32 / 8);
            gl.glVertexPointerV(2, GL10.GL_FLOAT, 0, snapshot.vertexBuffer, next * MAX_SINGLE_DRAW_COUNT * 4 * 2 * 32 / 8);
            // Draws only the remaining sprites, at 6 indices each.
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, lastBufferCount * 6, GL10.GL_UNSIGNED_BYTE, indexBuffer);
        }
    }

    /**
     * Activates the program, then loads it. load itself returns early once compiled or when GL is
     * below 2.0.
     */
    protected void checkProgram(GL20 gl) {
        if (!spriteShaderProgramWithTexture.isActived()) {
            spriteShaderProgramWithTexture.active();
        }
        if (!spriteShaderProgramWithTexture.isLoaded()) {
            spriteShaderProgramWithTexture.load(gl);
        }
    }

    @Override
    public void render(GL20 gl, Object data) {
        SpriteSnapshot snapshot = (SpriteSnapshot) data;
        checkProgram(gl);
        // blend
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        SpriteShaderProgram program = spriteShaderProgramWithTexture;
        program.use(gl);
        program.setUniformTexture(texture);
        if (snapshot.vertexMatrix != null) {
            program.setUniformVertexMatrix(snapshot.vertexMatrix);
        } else {
            program.setUniformVertexMatrix(Matrix.IdentityMatrix);
        }
        // Locations 0..2 follow the attribIds order given when the program was built.
        gl.glEnableVertexAttribArray(program.getAttribLocation(0));
        gl.glEnableVertexAttribArray(program.getAttribLocation(1));
        gl.glEnableVertexAttribArray(program.getAttribLocation(2));
        gl.glVertexAttribPointer(program.getAttribLocation(2), 2, GL20.GL_FLOAT, false, 0, texcoordBuffer);
        // draw in batches of MAX_SINGLE_DRAW_COUNT sprites
        int bufferCount;
        int lastBufferCount;
        int next = 0;
        bufferCount = snapshot.count / MAX_SINGLE_DRAW_COUNT;
        lastBufferCount = snapshot.count % MAX_SINGLE_DRAW_COUNT;
        for (; next < bufferCount; next++) {
            // Same per-batch byte offsets as the GL10 path, with each attribute rebased to the
            // batch start.
            gl.glVertexAttribPointerV(program.getAttribLocation(1), 4, GL20.GL_FLOAT, false, 0, snapshot.colorBuffer, next * MAX_SINGLE_DRAW_COUNT * 4 * 4 * 32 / 8);
            gl.glVertexAttribPointerV(program.getAttribLocation(0), 2, GL20.GL_FLOAT, false, 0, snapshot.vertexBuffer, next * MAX_SINGLE_DRAW_COUNT * 4 * 2 * 32 / 8);
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, MAX_SINGLE_DRAW_COUNT * 6, GL10.GL_UNSIGNED_BYTE, indexBuffer);
        }
        if (lastBufferCount > 0) {
            gl.glVertexAttribPointerV(program.getAttribLocation(1), 4, GL20.GL_FLOAT, false, 0, snapshot.colorBuffer, next * MAX_SINGLE_DRAW_COUNT * 4 * 4 * 32 / 8);
            gl.glVertexAttribPointerV(program.getAttribLocation(0), 2, GL20.GL_FLOAT, false, 0, snapshot.vertexBuffer, next * MAX_SINGLE_DRAW_COUNT * 4 * 2 * 32 / 8);
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, lastBufferCount * 6, GL10.GL_UNSIGNED_BYTE, indexBuffer);
        }
    }

    /**
     * Per-frame copy filled by commitTo, from which render reads all it draws, rather than from
     * the sprite array.
     */
    public static class SpriteSnapshot {

        public ByteBuffer vertexBuffer;
        public ByteBuffer colorBuffer;
        public Matrix vertexMatrix = new Matrix();

        public int count;
    }

    /**
     * Color defaults to opaque white. dismiss is subtracted from both radii on each tick. id
     * mirrors the sprite's index in the pool.
     */
    public static class ParticleSprite {
        public float x;
        public float y;
        public float red = 1.0f;
        public float green = 1.0f;
        public float blue = 1.0f;
        public float alpha = 1.0f;
        public float radiusx;
        public float radiusy;
        public float angle;
        public float vx;
        public float vy;
        public int id;
        public float dismiss;
    }

    /**
     * Subclasses can override this to supply their own sprites. alloc calls it only for empty
     * slots.
     */
    protected ParticleSprite create(){
        return new ParticleSprite();
    }

    protected void setTexture(Texture texture) {
        // Skips rebuilding texcoords when the texture is unchanged.
        if (this.texture == texture) {
            return;
        }
        this.texture = texture;
        // texcoords for one batch of MAX_SINGLE_DRAW_COUNT sprites
        texcoordBuffer = Util.createFloatBuffer(4 * 2 * MAX_SINGLE_DRAW_COUNT);
        // Texcoords are scaled by the image's width and height proportion within the texture.
        StaticImageParticle.nativeWriteTexcoordBuffer(texcoordBuffer, MAX_SINGLE_DRAW_COUNT, texture.getImageWidthProportion(), texture.getImageHeightProportion());
    }

    protected static class SpriteShaderProgram extends ShaderProgram {

        private int uniform_texture; // 纹理
        private int uniform_vmatrix; // 顶点矩阵
        boolean withTexture;

        public SpriteShaderProgram(Location vertexCode, Location fragCode, String[] attributeNames, boolean withTexture) {
            super(vertexCode, fragCode, attributeNames);
            this.withTexture = withTexture;
        }

        @Override
        public void load(GLCommon gl) {
            // A nonzero shaderId means the program has already been compiled.
            if (shaderId != 0) {
                return;
            }
            // requires GLES 2.0 (0x20000)
            if (gl.glVersion() < GL20.version) {
                return;
            }
            // The cast follows the version check above.
            GL20 gl20 = (GL20) gl;
            super.load(gl);
            // Without a texture, uniform_texture stays 0 and setUniformTexture does nothing.
            if (withTexture) {
                uniform_texture = gl20.glGetUniformLocation(shaderId, "u_texture");
            }
            uniform_vmatrix = gl20.glGetUniformLocation(shaderId, "u_vmatrix");
        }

        public void setUniformTexture(Texture texture) {
            if (withTexture) {
                // Binds the texture to unit 0 and points the sampler at unit 0 to match.
                GLHelper.gl20.glActiveTexture(GL20.GL_TEXTURE0);
                texture.bind();
                GLHelper.gl20.glUniform1i(uniform_texture, 0);
            }
        }

        public void setUniformVertexMatrix(Matrix matrix) {
            // Uploads one 4x4 matrix, not transposed.
            GLHelper.gl20.glUniformMatrix4fv(uniform_vmatrix, 1, false, matrix.getBuffer());
        }
    }
}
