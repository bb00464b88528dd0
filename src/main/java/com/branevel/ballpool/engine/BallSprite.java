/*
 * Draws a textured, lit ball in one of two ways. On GL10 it draws an indexed sphere mesh, built
 * once in the static initializer, with fixed-function lighting. On GL20 it draws a four-vertex
 * square, and the fragment shader turns each pixel into a point on a sphere, rotates it and
 * samples the texture by latitude and longitude. commitTo copies position, scale, orientation and
 * colour into a Snapshot, and both render methods draw only from that snapshot. All instances
 * share one shader program, loaded on the first GL20 render.
 */
package com.branevel.ballpool.engine;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.math.Quaternion;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.resources.Location;
import com.privalor.basket.resources.ShaderProgram;
import com.privalor.basket.resources.StringCodeLocation;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.GLHelper;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

public class BallSprite extends SpriteBase {
	/**
	 * State that render needs, copied by commitTo so that drawing does not read the live sprite
	 * fields.
	 */
	private static class Snapshot {
		float alpha;
		float blue;
		float green;
		float red;
		Matrix matrix = new Matrix();
		Quaternion quat = new Quaternion();
	}
	/**
	 * Caches the uniform locations after linking; the setters write to whichever program use()
	 * last made current.
	 */
	protected static class SpriteShaderProgram extends ShaderProgram {
		private int uniform_ballMatrix;
		private int uniform_color;
		private int uniform_texture;
		private int uniform_vmatrix;
		boolean withTexture;
		
		public SpriteShaderProgram(Location source1,
				Location source2, String[] attributeLocation, boolean withTexture) {
			super(source1, source2, attributeLocation);
			this.withTexture = withTexture;
		}
		
		@Override
		public void load(GLCommon gl) {
			// GLES 2.0 or newer
			if (this.shaderId == 0 && gl.glVersion() >= GL20.version) {
				GL20 gl2 = (GL20)gl;
				// Uniform locations can only be queried once super.load has produced shaderId.
				super.load(gl);
				if (this.withTexture) {
					this.uniform_texture = gl2.glGetUniformLocation(this.shaderId, "u_texture");
				}
				this.uniform_vmatrix = gl2.glGetUniformLocation(this.shaderId, "u_vmatrix");
				this.uniform_ballMatrix = gl2.glGetUniformLocation(this.shaderId, "u_ballMatrix");
				this.uniform_color = gl2.glGetUniformLocation(this.shaderId, "u_Color");
			}
		}
		
		public void setUniformBallMatrix(Matrix matrix) {
			GLHelper.gl20.glUniformMatrix4fv(this.uniform_ballMatrix, 1, false, matrix.getBuffer());
		}
		
		public void setUniformColor(float r, float g , float b, float a) {
			GLHelper.gl20.glUniform4f(this.uniform_color, r, g, b, a);
		}
		
		/**
		 * Does nothing for a program built without a texture; otherwise binds the texture to unit
		 * 0 and points the sampler at unit 0.
		 */
		public void setUniformTexture(Texture texture) {
			if (this.withTexture) {
				GLHelper.gl20.glActiveTexture(GL20.GL_TEXTURE0);
				texture.bind();
				GLHelper.gl20.glUniform1i(this.uniform_texture, 0);
			}
		}
		
		public void setUniformVertexMatrix(Matrix matrix) {
			GLHelper.gl20.glUniformMatrix4fv(this.uniform_vmatrix, 1, false, matrix.getBuffer());
		}
	}
	public static final int BALL_LEVELNUM = 6;
	public static final int BALL_LEVELS = 6;
	/**
	 * The quad coordinate is treated as a point on the unit disc, and r is its squared length, so
	 * pixels with r above 0.9 (radius about 0.95) are discarded. The depth sqrt(1 - r) gives
	 * lighting z*0.7+0.3: 1.0 at the centre and about 0.52 at the rim. The point is then rotated
	 * by u_ballMatrix and mapped to longitude for x and latitude for y.
	 */
	private static final String fShaderSrc =
			"precision mediump float;"
			+"uniform sampler2D u_texture;"
			+"uniform mat4 u_ballMatrix;"
			+"uniform vec4 u_Color;"
			+"varying vec2 v_ballPosition;"
			+"void main()"
			+"{"
			+"\tfloat r = dot(v_ballPosition.xy, v_ballPosition.xy);"
			+"\tif (r > 0.9){"
			+"\t\tdiscard;"
			+"\t} else {"
			+"\t\tvec4 realP = vec4(v_ballPosition.x, v_ballPosition.y, sqrt(1.0 - r), 1.0);"
			+"\t\tfloat lightv = dot(realP.xyz, vec3(0.0, 0.0, 1.0)) * 0.7 + 0.3;"
			+"\t\trealP = u_ballMatrix * realP;"
			+"\t\tvec2 texcoord = vec2(acos(clamp(realP.z/ sqrt(max(1.0 - realP.y * realP.y, 0.0)), -1.0, 1.0))"
						+" / 6.283185307179586476925286766559"
						+"\t\t\t\t\t,acos(-realP.y) / 3.1415926535897932384626433832795);"
			+"\t\ttexcoord.x = texcoord.x * (1.0 - step(realP.x, 0.0)*2.0) + 0.5;"
			+"\t\tvec4 retColor = texture2D(u_texture, texcoord);"
			+"\t\tgl_FragColor = u_Color * vec4(lightv * retColor.xyz, retColor.w); "
			+"\t}"
			+"}";
	protected static ByteBuffer indexBuffer;
	protected static int indexCount;
	protected static int pointCount;
	public static ByteBuffer texcoordBuffer;
	/**
	 * Passes the untransformed corner xy on, so each pixel knows where it lies on the ball's disc.
	 */
	private static final String vShaderSrc =
			"precision mediump float;"
			+"uniform mat4 u_vmatrix;"
			+"attribute vec4 a_Position;"
			+"varying vec2 v_ballPosition;"
			+"void main()"
			+"{"
			+"\tgl_Position = u_vmatrix * a_Position;"
			+"\tv_ballPosition = a_Position.xy;"
			+"}";
	public static ByteBuffer vertexBuffer;
	/**
	 * Square corners from -1 to 1 in triangle-strip order, two floats each, matching the
	 * 2-component attribute pointer in the GL20 render.
	 */
	protected static ByteBuffer vertexBufferForGL2 = Util.createFloatBuffer(new float[]{-1, -1, -1, 1, 1, -1, 1, 1});
	protected static SpriteShaderProgram program;
	
	static {
		// The program object is only constructed here; checkProgram loads it later.
		prepareBuffer();
		Location vertexLocation = new StringCodeLocation(vShaderSrc);
		Location fragmentLocation = new StringCodeLocation(fShaderSrc);
		String[] attributes = new String[]{
			"a_Position"
		};
		program = new SpriteShaderProgram(vertexLocation, fragmentLocation, attributes, true);
	}
	
	/**
	 * Builds a unit sphere for GL10 from the south pole, rings whose last point repeats the first
	 * so the texture seam gets its own vertices, and the north pole. With both constants at 6 this
	 * gives 37 points and 84 indices.
	 */
	private static void prepareBuffer() {
		// two poles plus (BALL_LEVELNUM - 1) rings of (BALL_LEVELS + 1) points
		pointCount = (BALL_LEVELNUM - 1) * (BALL_LEVELS + 1) + 2;
		float[] vbuffer = new float[pointCount*3];
		float[] tbuffer = new float[pointCount*2];
		short[] ibuffer = new short[BALL_LEVELS * (BALL_LEVELS+1) * 2];
		float[] sin_y = new float[BALL_LEVELS+1];
		float[] cos_x = new float[BALL_LEVELS+1];
		int indexi = 0;
		for (int i = 0; i < BALL_LEVELS; i++) {
			// Integer arithmetic, exact for 6, giving angle steps 0, 60, ..., 300.
			float angle = i * 360 /BALL_LEVELS;
			sin_y[i] = MathUtil.sin(angle);
			cos_x[i] = MathUtil.cos(angle);
		}
		// Slot BALL_LEVELS copies slot 0, so each ring closes at the same position but with
		// texture x of 1 instead of 0.
		sin_y[BALL_LEVELS] = sin_y[0];
		cos_x[BALL_LEVELS] = cos_x[0];
		int pointi = 0;
		int texi = 0;
		for (int j = 0; j <= BALL_LEVELS; ++j) {
			if (j == 0) {
				vbuffer[pointi++] = 0; // x
				vbuffer[pointi++] = -1; // y
				vbuffer[pointi++] = 0; // z
				tbuffer[texi++] = 0.5f;
				tbuffer[texi++] = 0;
			} else if (j == BALL_LEVELS) {
				vbuffer[pointi++] = 0; // x
				vbuffer[pointi++] = 1; // y
				vbuffer[pointi++] = 0; // z
				tbuffer[texi++] = 0.5f;
				tbuffer[texi++] = 1;
			} else {
				// Scaling the sine and cosine of the same angle k by r = sqrt(1 - cosy^2) keeps
				// every ring point at distance 1 from the centre.
				float cosy = MathUtil.cos(180 - j * (180 /BALL_LEVELS));
				float r = MathUtil.sqrt(1 - cosy * cosy);
				float texcoord_xy = j * (1.0f / BALL_LEVELS);
				for (int k = 0; k <= BALL_LEVELS; k++) {
					vbuffer[pointi++] = -r* sin_y[k]; // x
					vbuffer[pointi++] = cosy; // y
					vbuffer[pointi++] = -r* cos_x[k]; // z
					tbuffer[texi++] = k * (1.0f / BALL_LEVELS);
					tbuffer[texi++] = texcoord_xy;
				}
			}
		}
		
		// Recounted from the floats actually written; with the loops above it matches the
		// formula's 37.
		pointCount = pointi/3;
		indexi = 0;
		// Each band emits BALL_LEVELS + 1 pairs, one lower and one upper vertex each. Band 0 pairs
		// the south pole 0 with 1 + k, a middle band pairs 1 + (j-1)*7 + k with 1 + j*7 + k, and
		// the last band pairs 29 + k with the north pole 36.
		for (int j = 0; j < BALL_LEVELS; ++j) {
			short offset = 0;
			if (j > 0) {
				offset = (short) (1 + (j-1) * (BALL_LEVELS+1));
			}
			short offset2 = (short) (1 + j * (BALL_LEVELS+1));
			if (j+ 1 == BALL_LEVELS) {
				offset2 = (short) (pointCount-1);
			}
			for (int k = 0; k <= BALL_LEVELS; ++k) {
				short t = offset;
				short t2 = offset2;
				if (j == 0) {
					t = 0;
				} else {
					t += k;
				}
				if (j + 1 == BALL_LEVELS) {
					t2 = (short) (pointCount-1);
				} else {
					t2 += k;
				}
				ibuffer[indexi++] = t;
				ibuffer[indexi++] = t2;
				
			}
		}
		// All bands share one index buffer, which the GL10 render draws as a single triangle
		// strip.
		indexCount = indexi;
		texcoordBuffer = Util.createFloatBuffer(tbuffer);
		vertexBuffer = Util.createFloatBuffer(vbuffer);
		indexBuffer = Util.createShortBuffer(ibuffer);
	}
	
	public int id;
	protected Texture texture;
	Quaternion quat = new Quaternion();
	public float scale = 1;
	
	/**
	 * Scratch values reused by every render call; their contents are not kept between frames.
	 */
	Matrix tmp = new Matrix();
	Quaternion tmp1 = new Quaternion();
	
	public BallSprite() {
		
	}
	
	public BallSprite(Texture texture) {
		setTexture(texture);
	}
	
	@Override
	protected void checkProgram(GL20 gl2) {
		// Activates and loads the shared program on first need, so later calls do nothing.
		if (!program.isActived()) {
			program.active();
		}
		if (!program.isLoaded()) {
			program.load(gl2);
		}	
	}
	
	@Override
	protected boolean commitTo(Engine engine, Object renderData) {
		if (!isVisible()) {
			return false;
		} else {
			Snapshot data = (Snapshot)renderData;
			engine.getMatrixStack().top().copyTo(data.matrix);
			data.matrix.pushTranslate2D(this.x, this.y);
			data.matrix.pushScale2D(this.scale, this.scale);
			data.quat.copyFrom(this.quat);
			data.red = this.red;
			data.blue = this.blue;
			data.green = this.green;
			data.alpha = this.alpha;
			return true;
		}
	}
		
	@Override
	protected Object createSnapshotData() {
		return new Snapshot();
	}

	public Texture getTexture() {
		return texture;
	}
	
	@Override
	public void render(GL10 gl, Object renderData) {
		Snapshot data = (Snapshot)renderData;
		this.tmp1.c = data.quat.z;
		this.tmp1.x = -data.quat.y;
		this.tmp1.y = data.quat.x;
		this.tmp1.z = data.quat.c;
		this.tmp1.mulWith(data.quat);
		data.quat.getConjugate(data.quat);
		data.quat.getMatrix(this.tmp);
		
		data.matrix.multiWith(this.tmp);
		gl.glLoadMatrixf(data.matrix.getBuffer());
		
		texture.bind();
		// A w of 0 makes GL_LIGHT0 a directional light along tmp1's x, y, z.
		gl.glLightf4(GL10.GL_LIGHT0, GL10.GL_POSITION, tmp1.x, tmp1.y, tmp1.z,0);
		// Colour is premultiplied by alpha; for example, white at alpha 0.5 becomes 0.5, 0.5, 0.5,
		// 0.5.
		gl.glColor4f(data.red * data.alpha,  data.green * data.alpha,
				data.blue * data.alpha,data.alpha);
	
		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, indexCount, GL10.GL_UNSIGNED_SHORT, indexBuffer);
	}
	
	@Override
	public void render(GL20 gl2, Object renderData) {
		checkProgram(gl2);
		program.use(gl2);
		program.setUniformTexture(texture);
		
		Snapshot data = (Snapshot)renderData;
		program.setUniformVertexMatrix(data.matrix);
		data.quat.getMatrix(tmp);
		program.setUniformBallMatrix(tmp);
		program.setUniformColor(data.red * data.alpha,  data.green * data.alpha,
				data.blue * data.alpha,data.alpha);
		gl2.glEnableVertexAttribArray(program.getAttribLocation(0));
		gl2.glVertexAttribPointer(program.getAttribLocation(0), 2, GL20.GL_FLOAT, false, 0, vertexBufferForGL2);
		gl2.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
	}

	/**
	 * Requests a recommit only when the texture really changes.
	 */
	public void setTexture(Texture texture) {
		if (this.texture != texture) {
			this.texture = texture;
			setNeedRecommit();
		}
	}
}
