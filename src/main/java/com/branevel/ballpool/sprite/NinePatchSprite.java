/*
 * Draws a NinePatch stretched to a given width and height. setWidthAndHeight lays the patch out
 * and fills vertex and texture-coordinate buffers with one rectangle per eight floats. commitTo
 * builds a transform that centres the patch on x, y, rotates it and flips Y, then hands the
 * buffers to the snapshot. The GL10 and GL20 render methods draw the rectangles in batches of up
 * to nine, using a shared static index buffer.
 */
package com.branevel.ballpool.sprite;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.resources.NinePatch;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchSprite extends SpriteBase {
    /**
     * This is the number of rectangles per draw call; the static index buffer holds six indices
     * for each of them.
     */
    public static final int MAX_SINGLE_DRAW_COUNT = 9;

    public float angle = 0 ;

    protected ByteBuffer vertexBuffer = null;
    protected ByteBuffer texcoordBuffer  = null;
    protected float width = 0, height = 0;

    protected Texture texture ;

    /**
     * The capacity of the current buffers, in rectangles; they are reallocated only when a layout
     * needs more.
     */
    private int bufferLength = 0 ;
    private NinePatch patch ;

    public NinePatchSprite( NinePatch texture, float width, float height )
    {
        super();
        this.texture = texture.getTexture();

        patch = texture ;

        this.setWidthAndHeight(width, height);
    }

    public NinePatchSprite( NinePatch texture, float x, float y,float width, float height )
    {
        super();
        this.texture = texture.getTexture();
        patch = texture ;
        this.x = x ;
        this.y = y ;
        this.setWidthAndHeight(width, height);
    }




    /**
     * The rectangle count from the last layout. It stays -1 until setWidthAndHeight runs with a
     * patch, and commitTo draws nothing unless it is positive.
     */
    int count = -1 ;
    protected boolean commitTo( Engine engine, Object receiver )
    {
        if( isVisible() && count>0 )
        {
            MatrixStack matrixStack = engine.getMatrixStack();
            matrixStack.push();
            matrixStack.top().pushTranslate2D(x, y);
            matrixStack.top().pushRotation2D(angle);
            // The order matters: translate to x, y, rotate, flip Y, then shift back by half the
            // size so the patch's centre lands on x, y.
            matrixStack.top().pushScale2D(1, -1);
            matrixStack.top().pushTranslate2D(-width/2, -height/2);
            SpriteSnapshot snapshot = (SpriteSnapshot)receiver;
            if(snapshot.vertexMatrix == null)
                snapshot.vertexMatrix = new Matrix();
            matrixStack.top().copyTo(snapshot.vertexMatrix);
            // The snapshot holds references to this sprite's own buffers, not copies, so a later
            // relayout that reuses the buffers changes what the snapshot draws.
            snapshot.vertexBuffer = vertexBuffer ;
            snapshot.texcoordBuffer = texcoordBuffer ;
            snapshot.red = red ;
            snapshot.green = green ;
            snapshot.blue = blue ;
            snapshot.alpha = alpha ;
            snapshot.texture = texture ;
            snapshot.count = count ;

            engine.getMatrixStack().pop();
            return true ;
        }
        return false ;
    }
    public float getHeight() {
        return height;
    }

    public float getWidth() {
        return width;
    }
    public void render( GL10 gl, Object snapshot) {
        SpriteSnapshot ss = (SpriteSnapshot)snapshot;

        gl.glLoadMatrixf(ss.vertexMatrix.getBuffer());

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        ss.texture.bind();
        // Nearest filtering, on the patch texture just bound, keeps the edges of the patch from
        // blurring into each other.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_NEAREST);

        gl.glColor4f(ss.red * ss.alpha, ss.green * ss.alpha
                , ss.blue * ss.alpha, ss.alpha);

        // With the colour array off, the glColor4f value above applies to every vertex.
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

        // For example, 12 rectangles give r9 = 1 full batch of 54 indices, plus rp = 3 rectangles
        // drawn as 18 indices.
        int r9 = ss.count/MAX_SINGLE_DRAW_COUNT ;
        int rp = ss.count % MAX_SINGLE_DRAW_COUNT ;
        int i ;
        for( i=0; i<r9; ++i )
        {
            // The offset grows by 256 * 9 / 8 = 288 per batch, which is the size in bytes of nine
            // rectangles of four two-float vertices (9 * 4 * 2 * 4).
            gl.glVertexPointerV( 2, GL10.GL_FLOAT, 0, ss.vertexBuffer, i*256*MAX_SINGLE_DRAW_COUNT/8 );
            gl.glTexCoordPointerV(2, GL10.GL_FLOAT, 0, ss.texcoordBuffer, i*256*MAX_SINGLE_DRAW_COUNT/8);
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, indexBuffer.capacity(),
                    GL10.GL_UNSIGNED_BYTE, indexBuffer);
        }
        if( rp>0 )
        {
            gl.glVertexPointerV( 2, GL10.GL_FLOAT, 0, ss.vertexBuffer, i*256*MAX_SINGLE_DRAW_COUNT/8 );
            gl.glTexCoordPointerV(2, GL10.GL_FLOAT, 0, ss.texcoordBuffer, i*256*MAX_SINGLE_DRAW_COUNT/8);
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, rp*6,
                    GL10.GL_UNSIGNED_BYTE, indexBuffer);
        }
    }


    /**
     * 54 bytes: six unsigned-byte indices for each of the nine rectangles.
     */
    static ByteBuffer indexBuffer = ByteBuffer.allocateDirect(6*MAX_SINGLE_DRAW_COUNT);


    public void render(GL20 gl20, Object snapshot) {
        SpriteSnapshot ss = (SpriteSnapshot) snapshot;
        checkProgram(gl20);

        SpriteShaderProgram program = spriteShaderProgramWithTexture;

        program.use(gl20);

        //渲染状态更新
        program.setUniformTexture(ss.texture);
        // Uses the identity matrix when no matrix was committed.
        if(ss.vertexMatrix != null)
            program.setUniformVertexMatrix(ss.vertexMatrix);
        else
            program.setUniformVertexMatrix(Matrix.IdentityMatrix);
        program.setUniformColor(ss.red * ss.alpha, ss.green * ss.alpha
                , ss.blue * ss.alpha, ss.alpha);

        int r9 = ss.count/MAX_SINGLE_DRAW_COUNT ;
        int rp = ss.count % MAX_SINGLE_DRAW_COUNT ;
        int i ;

        // Attribute 0 carries positions and attribute 1 texture coordinates, matching the two
        // pointers set for each batch below.
        gl20.glEnableVertexAttribArray(program.getAttribLocation(0));
        gl20.glEnableVertexAttribArray(program.getAttribLocation(1));

        for( i=0; i<r9; ++i )
        {
            gl20.glVertexAttribPointerV(program.getAttribLocation(0), 2, GL20.GL_FLOAT, false, 0, ss.vertexBuffer, i*256*MAX_SINGLE_DRAW_COUNT/8);
            gl20.glVertexAttribPointerV(program.getAttribLocation(1), 2, GL20.GL_FLOAT, false, 0, ss.texcoordBuffer, i*256*MAX_SINGLE_DRAW_COUNT/8);
            //绘制图元
            gl20.glDrawElements(GL20.GL_TRIANGLE_STRIP, indexBuffer.capacity(), GL20.GL_UNSIGNED_BYTE, indexBuffer);
        }

        if( rp>0 )
        {
            gl20.glVertexAttribPointerV(program.getAttribLocation(0), 2, GL20.GL_FLOAT, false, 0, ss.vertexBuffer, i*256*MAX_SINGLE_DRAW_COUNT/8);
            gl20.glVertexAttribPointerV(program.getAttribLocation(1), 2, GL20.GL_FLOAT, false, 0, ss.texcoordBuffer, i*256*MAX_SINGLE_DRAW_COUNT/8);
            //绘制图元
            gl20.glDrawElements(GL20.GL_TRIANGLE_STRIP, rp*6, GL20.GL_UNSIGNED_BYTE, indexBuffer);
        }



    }

    static{
        // This block comes after the field initializer above, and static initializers run in
        // textual order, so the buffer already exists here. It is set to native byte order before
        // the indices are written.
        indexBuffer.order(ByteOrder.nativeOrder());
        Util.writeRectsIndexBuffer(indexBuffer, MAX_SINGLE_DRAW_COUNT);
    }
    public void setWidthAndHeight( float width, float height )
    {
        this.width = width ;
        this.height = height ;

        if( patch!=null ){
            // The patch is laid out at the origin; commitTo adds the position and the centring.
            patch.setPosition(0,0,width,height);
            float[] verts = patch.getVertices();
            // Each rectangle takes eight floats in verts: the first four become its vertex
            // rectangle and the last four its texture rectangle. Both are written at float n * 8
            // in their buffers.
            int len = verts.length/8 ;
            if(vertexBuffer==null || bufferLength<len ){
                vertexBuffer = Util.createFloatBuffer(len*4*2);
                texcoordBuffer = Util.createFloatBuffer(len*4*2);
                bufferLength = len ;
            }
            count = len ;
            for( int n=0; n<count; ++n){
                Util.writeRect2D(texcoordBuffer, n*4*2, verts[n*8+4], verts[n*8+5], verts[n*8+6], verts[n*8+7]);
                Util.writeRect2D(vertexBuffer, n*4*2, verts[n*8+0], verts[n*8+1], verts[n*8+2], verts[n*8+3]);
            }
        }
    }

}
