/*
 * Draws the loading screen: a background, a logo, a progress track and a knob that slides along it
 * as resources load. Drawing goes through a fixed-function GL10 path or a shader-based GL20 path,
 * whichever render overload the caller invokes. The constructor only creates the two textures;
 * load uploads them to the current context, and the GL20 variant also builds the shared shader.
 * Every element is one unit square, scaled and moved on a two-level matrix stack over a 2D
 * orthographic projection of width by height. A single texture coordinate buffer is rewritten
 * before each draw.
 */
package com.branevel.ballpool;

import com.privalor.basket.interfaces.Loading;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.resources.HWResourceManager;
import com.privalor.basket.resources.Location;
import com.privalor.basket.resources.ShaderProgram;
import com.privalor.basket.resources.StringCodeLocation;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.GLHelper;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

public class GameLoading implements Loading {
	
	
	private Texture back,loading;
	
	/**
	 * Each element is drawn between push and pop, so its scale and translation do not carry into
	 * the next element.
	 */
	MatrixStack stack = new MatrixStack(2);
	
	Matrix texcoordMatrix = new Matrix();
	
	/**
	 * Projection extent, 800 x 480 until setSize replaces it; the next render picks up new values.
	 */
	private float width = 800, height = 480;
	
	public static final String vShaderSrcWithTexture = 
		"precision mediump float;" +			
		"uniform mat4 u_vmatrix;" +
		"attribute vec4 a_Position;" +
		"attribute vec2 a_texcoord;" +
		"varying vec2 v_texcoord;" +
		"void main(){" +
		"\tgl_Position = u_vmatrix * a_Position;" +
		"\tv_texcoord = a_texcoord;" +
		"}";
	
	
	
	private static final String fShaderSrcWithTexture = 
							"precision mediump float;" +
							"uniform sampler2D u_texture;" +
							"varying vec2 v_texcoord;" +
							"void main(){" +
							"\tgl_FragColor = texture2D(u_texture, v_texcoord);" +
							"}";
	
	
	
	
	/**
	 * Static, so all instances share one program; it is compiled by the first load(GL20) that
	 * finds shaderId still 0.
	 */
	protected static SpriteShaderProgram program;
	
	
	protected static class SpriteShaderProgram extends ShaderProgram{
		private int uniform_texture,uniform_vmatrix;
		public SpriteShaderProgram(Location vShaderlocation, Location fShaderlocation, String[] attribNames) {
			super(vShaderlocation, fShaderlocation, attribNames);
			
		}
		@Override
		public void load(GLCommon gl) {
			// only for GL 2.0 contexts
			if (this.shaderId == 0 && gl.glVersion() >= GL20.version) {
				GL20 gl20 = (GL20) gl;
				super.load(gl);
				uniform_texture = gl20.glGetUniformLocation(this.shaderId, "u_texture");
				uniform_vmatrix = gl20.glGetUniformLocation(this.shaderId, "u_vmatrix");
			}


		}
		
		
		public void setUniformTexture(Texture texture){
			// Binds the texture to unit 0 and points the sampler there; later draws keep sampling
			// it until another call replaces it.
			GLHelper.gl20.glActiveTexture(GL20.GL_TEXTURE0);
			texture.bind();
			GLHelper.gl20.glUniform1i(this.uniform_texture, 0);
		}
		
		public void setUniformVertexMatrix(Matrix matrix){
			GLHelper.gl20.glUniformMatrix4fv(this.uniform_vmatrix, 1, false, matrix.getBuffer());
		}
	}
	
	
	
	
	static{
		StringCodeLocation vShader = new StringCodeLocation(vShaderSrcWithTexture);
		StringCodeLocation fShader = new StringCodeLocation(fShaderSrcWithTexture);
		program = new SpriteShaderProgram(vShader, fShader, new String[]{"a_Position","a_texcoord"});
	}
	
	
	/**
	 * A unit square from -0.5 to 0.5, drawn as a four-vertex triangle strip; scaling by (w, h)
	 * turns it into a w by h rectangle around the current origin.
	 */
	ByteBuffer vertexBuffer = Util.createFloatBuffer(new float[]{-0.5f,-0.5f,-0.5f,0.5f,0.5f,-0.5f,0.5f,0.5f});
	/**
	 * Texture coordinates for the same four corners. Each draw overwrites them with its own region
	 * through bglWriteRect2DPoint, so that write must come before the pointer setup and the draw.
	 */
	ByteBuffer texcoordBuffer = Util.createFloatBuffer(new float[]{0,0,0,1,1,0,1,1});
	
	
	public GameLoading() {
		back = PoolHelper.loadTexture(R.drawable.bg_carpet);
		loading = PoolHelper.loadTexture(R.drawable.loading);
		
	}
	
	
	private void load(GLCommon gl){
		// The isLoaded checks let load run again without re-uploading textures already loaded.
		if (!back.isLoaded()) {
			back.load(gl);
		}
		if (!loading.isLoaded()) {
			loading.load(gl);
		}
	}
	
	@Override
	public void load(GL10 gl) {
		load((GLCommon)gl);
	}

	@Override
	public void load(GL20 gl20) {
		load((GLCommon)gl20);
		program.load(gl20);
	}

	@Override
	public void render(GL10 gl) {
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		
		
		stack.reset();
		
		stack.top().loadOrtho2D(0, 0, width, height);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		
		
		//画背景
		stack.push();
		// Sized by the background's image dimensions in projection units.
		stack.top().pushScale2D(back.getImageWidth(), back.getImageHeight());
		gl.glLoadMatrixf(stack.top().getBuffer());
		back.bind();
		gl.bglWriteRect2DPoint(texcoordBuffer, 0, 0, back.getImageWidthProportion(), back.getImageHeightProportion());
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texcoordBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		stack.pop();
		
		//画logo
		stack.push();
		// In this path the logo is moved 80 units along y, while the GL20 path uses 100. Region
		// coordinates are given in 256ths.
		stack.top().pushTranslate2D(0, -80);
		stack.top().pushScale2D(127, 49);
		gl.glLoadMatrixf(stack.top().getBuffer());
		loading.bind();
		gl.bglWriteRect2DPoint(texcoordBuffer, 0, 56f/256, 127f/256, 196f/256);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texcoordBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		stack.pop();
		
		//进度条背景
		stack.push();
		// There is no bind here, so the track samples the texture still bound from the logo draw;
		// the logo step must stay before it.
		stack.top().pushScale2D(396, 24);
		gl.glLoadMatrixf(stack.top().getBuffer());
		gl.bglWriteRect2DPoint(texcoordBuffer, 0, 0, 253f/256, 48f/256);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texcoordBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		stack.pop();
		
		
		//进度条
		float p = HWResourceManager.getLoadingFraction() - 0.5f;
		if (p>0.5f) {
			p = 0.5f;
		}
		stack.push();
		stack.top().pushTranslate2D(p * 380, 0);
		stack.top().pushScale2D(48, 48);
		gl.glLoadMatrixf(stack.top().getBuffer());
		gl.bglWriteRect2DPoint(texcoordBuffer, 129f/256, 56f/256, 48f/256, 192f/256);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texcoordBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		stack.pop();
		
		// Turns texturing and the client arrays back off so later fixed-function drawing does not
		// inherit them.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		
	}

	@Override
	public void render(GL20 gl20) {
		gl20.glClearColor(0, 0, 0, 0);
		gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// The program must be in use before its uniforms are set below.
		program.use(gl20);
		
		stack.reset();
		
		stack.top().loadOrtho2D(0, 0, width, height);
		// Positions feed attribute 0 and texture coordinates feed attribute 1. The position
		// pointer is set once per frame; attribute 1 is re-pointed after each rewrite of
		// texcoordBuffer.
		gl20.glEnableVertexAttribArray(program.getAttribLocation(0));
		gl20.glEnableVertexAttribArray(program.getAttribLocation(1));
		gl20.glVertexAttribPointer(program.getAttribLocation(0), 2, GL20.GL_FLOAT, false, 0, vertexBuffer);
		
		
		//画背景
		stack.push();
		stack.top().pushScale2D(back.getImageWidth(), back.getImageHeight());
		gl20.bglWriteRect2DPoint(texcoordBuffer, 0, 0, back.getImageWidthProportion(), back.getImageHeightProportion());
		
		gl20.glVertexAttribPointer(program.getAttribLocation(1), 2, GL20.GL_FLOAT, false, 0, texcoordBuffer);
		program.setUniformVertexMatrix(stack.top());
		// Leaves back on unit 0 until the logo step binds loading.
		program.setUniformTexture(back);
		gl20.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
		stack.pop();
		
		//画logo
		stack.push();
		stack.top().pushTranslate2D(0, -100);
		stack.top().pushScale2D(127, 49);
		gl20.bglWriteRect2DPoint(texcoordBuffer, 0, 56f/256, 127f/256, 196f/256);
		gl20.glVertexAttribPointer(program.getAttribLocation(1), 2, GL20.GL_FLOAT, false, 0, texcoordBuffer);
		program.setUniformVertexMatrix(stack.top());
		program.setUniformTexture(loading);
		gl20.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
		stack.pop();
		
		//进度条背景
		stack.push();
		stack.top().pushScale2D(396, 24);
		gl20.bglWriteRect2DPoint(texcoordBuffer, 0, 0, 253f/256, 48f/256);
		gl20.glVertexAttribPointer(program.getAttribLocation(1), 2, GL20.GL_FLOAT, false, 0, texcoordBuffer);
		// No setUniformTexture here, so the track, and the knob after it, sample loading, which
		// the logo step left on unit 0.
		program.setUniformVertexMatrix(stack.top());
		gl20.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
		stack.pop();
		
		
		//进度条
		float p = HWResourceManager.getLoadingFraction() - 0.5f;
		if (p>0.5f) {
			p = 0.5f;
		}
		stack.push();
		stack.top().pushTranslate2D(p * 380, 0);
		stack.top().pushScale2D(48, 48);
		gl20.bglWriteRect2DPoint(texcoordBuffer, 129f/256, 56f/256, 48f/256, 192f/256);
		
		
		gl20.glVertexAttribPointer(program.getAttribLocation(1), 2, GL20.GL_FLOAT, false, 0, texcoordBuffer);
		program.setUniformVertexMatrix(stack.top());
		gl20.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
		stack.pop();
		
		
		// Disables both attribute arrays again once the four elements are drawn.
		gl20.glDisableVertexAttribArray(program.getAttribLocation(0));
		gl20.glDisableVertexAttribArray(program.getAttribLocation(1));
		
	}

	/**
	 * Only stores the extent; the next render call builds its projection from it.
	 */
	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}
	

}
