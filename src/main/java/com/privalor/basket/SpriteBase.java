/*
 * Draws one sprite from a SpriteSnapshot, through either the fixed-function GL10 path or a GL20
 * shader path, depending on which render overload is called. Both paths read the same snapshot:
 * two floats per vertex in vertexBuffer, an optional texture with two-float texture coordinates,
 * an RGBA color, and mode, start and count for glDrawArrays. Texturing is used only when both
 * texture and texcoordBuffer are set; otherwise the surface is filled with the flat color. The
 * GL20 path shares two static shader programs across every sprite, and checkProgram readies them
 * before each draw.
 */
package com.privalor.basket;

import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.resources.Location;
import com.privalor.basket.resources.ShaderProgram;
import com.privalor.basket.resources.StringCodeLocation;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.GLHelper;

import java.nio.ByteBuffer;

public abstract class SpriteBase extends DrawableObject {
	/**
	 * Tints each texel by u_Color, so a white color with alpha 1 shows the texture unchanged.
	 */
	private static final String fShaderSrcWithTexture = "precision mediump float;"
			+ "uniform sampler2D u_texture;"
			+ "uniform vec4 u_Color;"
			+ "varying vec2 v_texcoord;"
			+ "void main(){"
			+ "\t gl_FragColor = u_Color * texture2D(u_texture, v_texcoord);"
			+ "}";

	private static final String fShaderSrcWithoutTexture = "precision mediump float;"
			+ "uniform vec4 u_Color;"
			+ "void main(){"
			+ "\tgl_FragColor = u_Color;"
			+ "}";

	public static final String vShaderSrcWithTexture = "precision mediump float;"
			+ "uniform mat4 u_vmatrix;"
			+ "attribute vec4 a_Position;"
			+ "attribute vec2 a_texcoord;"
			+ "varying vec2 v_texcoord;"
			+ "void main(){"
			+ "\t gl_Position = u_vmatrix * a_Position;"
			+ "\t v_texcoord = a_texcoord;"
			+ "}";

	private static final String vShaderSrcWithoutTexture = "precision mediump float;"
			+ "uniform mat4 u_vmatrix;"
			+ "attribute vec4 a_Position;"
			+ "void main(){"
			+ "\tgl_Position = u_vmatrix * a_Position;"
			+ "}";

	/**
	 * One program of each kind serves every sprite; the last constructor argument tells load
	 * whether to look up u_texture.
	 */
	protected static SpriteShaderProgram spriteShaderProgramWithTexture = new SpriteShaderProgram(
			new StringCodeLocation(vShaderSrcWithTexture),
			new StringCodeLocation(fShaderSrcWithTexture),
			new String[] { "a_Position", "a_texcoord" }, true);

	protected static SpriteShaderProgram spriteShaderProgramWithoutTexture = new SpriteShaderProgram(
			new StringCodeLocation(vShaderSrcWithoutTexture),
			new StringCodeLocation(fShaderSrcWithoutTexture),
			new String[] { "a_Position", }, false);

	/**
	 * Called at the start of every GL20 render; load returns at once when a program already has a
	 * shader id, so repeated calls cost only the checks.
	 */
	protected void checkProgram(GL20 gl) {
		if (!spriteShaderProgramWithTexture.isActived()) {
			spriteShaderProgramWithTexture.active();
		}
		if (!spriteShaderProgramWithTexture.isLoaded()) {
			spriteShaderProgramWithTexture.load(gl);
		}
		if (!spriteShaderProgramWithoutTexture.isActived()) {
			spriteShaderProgramWithoutTexture.active();
		}
		if (!spriteShaderProgramWithoutTexture.isLoaded()) {
			spriteShaderProgramWithoutTexture.load(gl);
		}
	}

	@Override
	protected Object createSnapshotData() {
		return new SpriteSnapshot();
	}

	public boolean isOnScreen() {
		return isVisible();
	}

	@Override
	public void render(GL10 gl, Object snapshotData) {
		SpriteSnapshot data = (SpriteSnapshot) snapshotData;
		// vertex positions
		if (data.vertexMatrix != null) {
			gl.glLoadMatrixf(data.vertexMatrix.getBuffer());
		} else {
			gl.glLoadMatrixf(Matrix.IdentityMatrix.getBuffer());
		}
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// texture coords
		if (data.texture != null && data.texcoordBuffer != null) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			data.texture.bind();
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, data.texcoordBuffer);
		} else {
			// Texturing is switched off explicitly because GL state left by a previous textured
			// sprite would otherwise apply to this one.
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
		// colors for surface and alpha for texture
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		// Color channels are multiplied by alpha first, so red 1 with alpha 0.5 gives a red of 0.5
		// and an alpha of 0.5. The GL20 path sends the same products as u_Color.
		gl.glColor4f(data.red * data.alpha, data.green * data.alpha, data.blue
				* data.alpha, data.alpha);
		// draw
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, data.vertexBuffer);
		gl.glDrawArrays(data.mode, data.start, data.count);
	}

	@Override
	public void render(GL20 gl, Object snapshotData) {
		SpriteSnapshot data = (SpriteSnapshot) snapshotData;
		checkProgram(gl);
		SpriteShaderProgram program = null;
		// texture coords
		if (data.texture != null && data.texcoordBuffer != null) {
			program = spriteShaderProgramWithTexture;
			// The program is put in use before any uniform is set, because glUniform calls act on
			// the program currently in use.
			program.use(gl);
			// texture coords
			gl.glEnableVertexAttribArray(program
					.getAttribLocation(1));
			gl.glVertexAttribPointer(
					program.getAttribLocation(1), 2,
					GL20.GL_FLOAT, false, 0, data.texcoordBuffer);
			program.setUniformTexture(data.texture);
		} else {
			program = spriteShaderProgramWithoutTexture;
			program.use(gl);
			gl.glDisableVertexAttribArray(1);
		}
		if (data.vertexMatrix != null) {
			program.setUniformVertexMatrix(data.vertexMatrix);
		} else {
			program.setUniformVertexMatrix(Matrix.IdentityMatrix);
		}
		// colors for surface and alpha for texture
		program.setUniformColor(data.red * data.alpha, data.green * data.alpha,
				data.blue * data.alpha, data.alpha);

		// draw
		gl.glEnableVertexAttribArray(program
				.getAttribLocation(0));
		gl.glVertexAttribPointer(
				program.getAttribLocation(0), 2,
				GL20.GL_FLOAT, false, 0, data.vertexBuffer);
		gl.glDrawArrays(data.mode, data.start, data.count);
	}

	public static class SpriteShaderProgram extends ShaderProgram {
		private int uniform_texture;
		private int uniform_vmatrix;
		private int uniform_color;
		boolean withTexture;

		public SpriteShaderProgram(Location vertexShader,
				Location fragmentShader, String[] attributes,
				boolean withTexture) {
			super(vertexShader, fragmentShader, attributes);
			this.withTexture = withTexture;
		}

		@Override
		public void load(GLCommon gl) {
			// Returns early when already loaded or when the context is below GL20.version. This
			// means the GL20 cast below is reached only for a GL20-capable context, and each
			// program looks up its uniforms once.
			if (shaderId != 0 || gl.glVersion() < GL20.version) {
				return;
			}
			GL20 gl20 = (GL20) gl;
			super.load(gl);
			// The untextured fragment shader declares no u_texture, so its location is looked up
			// only for the textured program.
			if (withTexture) {
				uniform_texture = gl20.glGetUniformLocation(shaderId,
						"u_texture");
			}
			uniform_vmatrix = gl20.glGetUniformLocation(shaderId, "u_vmatrix");
			uniform_color = gl20.glGetUniformLocation(shaderId, "u_Color");
		}

		/**
		 * The uniform setters use the shared GLHelper.gl20 rather than a passed context, and they
		 * affect whichever program is in use.
		 */
		public void setUniformColor(float r, float g, float b, float a) {
			GLHelper.gl20.glUniform4f(uniform_color, r, g, b, a);
		}

		public void setUniformTexture(Texture texture) {
			if (withTexture) {// use texture GL_TEXTUR0
				GLHelper.gl20.glActiveTexture(GL20.GL_TEXTURE0);
				texture.bind();
				GLHelper.gl20.glUniform1i(uniform_texture, 0);// set sampler2D
																// use same
																// texture with
																// glActiveTexture
			}
		}

		public void setUniformVertexMatrix(Matrix matrix) {
			GLHelper.gl20.glUniformMatrix4fv(uniform_vmatrix, 1, false,
					matrix.getBuffer());
		}

	}

	/**
	 * Per-draw data for render. Color defaults to opaque white, a null vertexMatrix means the
	 * identity matrix, and mode, start and count go straight to glDrawArrays.
	 */
	public static class SpriteSnapshot {
		public Matrix vertexMatrix;
		public float red = 1.0f;
		public float green = 1.0f;
		public float blue = 1.0f;
		public float alpha = 1.0f;
		public ByteBuffer vertexBuffer;
		public ByteBuffer texcoordBuffer;
		public Texture texture;
		public int start;
		public int count;
		public int mode;
		public int datastamp = -1;
	}
}
