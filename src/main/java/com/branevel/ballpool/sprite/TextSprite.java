/*
 * Draws a line of text as one textured quad per character, using glyph tiles from a
 * TileTextureFont. setText lays the quads out left to right and records the text's width and
 * height. commitTo then captures the transform, colour, buffers and quad count into a snapshot,
 * and one of the two render methods draws that snapshot through either the fixed-function or the
 * shader pipeline. Both renderers split the text into batches of MAX_SINGLE_DRAW_COUNT quads that
 * share one static index buffer.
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

public class TextSprite extends SpriteBase {
	/**
	 * Quads per draw call. With four vertices each, 32 quads use vertex indices up to 127, which
	 * fit the unsigned-byte indices passed to glDrawElements.
	 */
	public static final int MAX_SINGLE_DRAW_COUNT = 32;

	public static final int TEXT_ANCHOR_LEFT_TOP = 0;
	public static final int TEXT_ANCHOR_TOP = 1;
	public static final int TEXT_ANCHOR_RIGHT_TOP = 2;
	public static final int TEXT_ANCHOR_CENTER = 5;

	/**
	 * Shared by every instance: six byte indices per quad, enough for one full batch. It is filled
	 * once in the static block and read from its start by every draw, whichever batch is drawn.
	 */
	static ByteBuffer indexBuffer = ByteBuffer.allocateDirect(6 * MAX_SINGLE_DRAW_COUNT);

	protected TileTextureFont font;

	protected Texture texture;

	public int anchor = TEXT_ANCHOR_LEFT_TOP;

	public float angle = 0;

	/**
	 * Number of quads in the buffers. It stays -1 until setText runs, so commitTo draws nothing
	 * before then.
	 */
	int count = -1;

	/**
	 * Gap added between neighbouring characters, in the same units as glyph width.
	 */
	public float distance = 0;

	protected float height = 0;

	public float scalex = 1.0f;

	public float scaley = 1.0f;

	protected ByteBuffer texcoordBuffer = null;

	protected ByteBuffer vertexBuffer = null;

	protected float width = 0;

	static {
		indexBuffer.order(ByteOrder.nativeOrder());
		Util.writeRectsIndexBuffer(indexBuffer, MAX_SINGLE_DRAW_COUNT);
	}

	public TextSprite(TileTextureFont font) {
		setFont(font);
	}

	@Override
	protected boolean commitTo(Engine engine, Object snapshot) {
		// Returns false and leaves the snapshot unchanged when the sprite is hidden or has no
		// characters. That includes before the first setText and after setText with empty text.
		if (isVisible() && count > 0) {
			MatrixStack matrixStack = engine.getMatrixStack();

			matrixStack.push();

			// The steps run translate, rotate, scale, then the anchor shift. So x, y is where the
			// anchor point lands, the text rotates and scales about it, and the shift is in
			// unscaled text units. Example: CENTER with width 80 and height 16 shifts by (-40, -8)
			// before scaling.
			matrixStack.top().pushTranslate2D(x, y);
			matrixStack.top().pushRotation2D(angle);
			matrixStack.top().pushScale2D(scalex, scaley);

			// Anchor values other than these four apply no shift, the same as LEFT_TOP.
			switch (anchor) {
			case TEXT_ANCHOR_CENTER:
				matrixStack.top().pushTranslate2D(-width * 0.5f, -height * 0.5f);
				break;

			case TEXT_ANCHOR_RIGHT_TOP:
				matrixStack.top().pushTranslate2D(-width, 0);
				break;

			case TEXT_ANCHOR_TOP:
				matrixStack.top().pushTranslate2D(-width * 0.5f, 0);
				break;

			case TEXT_ANCHOR_LEFT_TOP:
				break;
			}

			SpriteSnapshot spriteSnapshot = (SpriteSnapshot) snapshot;

			if (spriteSnapshot.vertexMatrix == null) {
				spriteSnapshot.vertexMatrix = new Matrix();
			}
			matrixStack.top().copyTo(spriteSnapshot.vertexMatrix);

			// The snapshot takes the sprite's own buffer objects, not copies.
			spriteSnapshot.vertexBuffer = vertexBuffer;
			spriteSnapshot.texcoordBuffer = texcoordBuffer;

			spriteSnapshot.red = red;
			spriteSnapshot.green = green;
			spriteSnapshot.blue = blue;
			spriteSnapshot.alpha = alpha;

			spriteSnapshot.texture = texture;

			spriteSnapshot.count = count;

			// Undoes the push above, so the caller's matrix stack ends as it began.
			engine.getMatrixStack().pop();

			return true;
		}

		return false;
	}

	public float getWidth() {
		return width;
	}

	@Override
	public void render(GL10 gl, Object snapshot) {
		SpriteSnapshot spriteSnapshot = (SpriteSnapshot) snapshot;

		// Replaces the current matrix outright with the captured one.
		gl.glLoadMatrixf(spriteSnapshot.vertexMatrix.getBuffer());

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		spriteSnapshot.texture.bind();
		// Nearest filtering samples single texels, so glyph edges stay hard when the text is
		// scaled.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);

		// The colour is premultiplied by alpha. Example: red 1 with alpha 0.5 gives (0.5,
		// green·0.5, blue·0.5, 0.5).
		gl.glColor4f(spriteSnapshot.red * spriteSnapshot.alpha,
				spriteSnapshot.green * spriteSnapshot.alpha,
				spriteSnapshot.blue * spriteSnapshot.alpha, spriteSnapshot.alpha);
		// With the colour array off, the single colour set above applies to every vertex.
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		

		
		// Splits count into k full batches and a remainder d. Example: 70 characters give k = 2
		// and d = 6.
		int k = spriteSnapshot.count / MAX_SINGLE_DRAW_COUNT;
		int d = spriteSnapshot.count % MAX_SINGLE_DRAW_COUNT;

		int i = 0;
		for (i = 0; i < k; i++) {
			// Each quad holds 4 vertices of 2 floats, which is 32 bytes, so batch i starts i ×
			// 1024 bytes in. Both buffers share that layout.
			gl.glVertexPointerV(2, GL10.GL_FLOAT, 0, spriteSnapshot.vertexBuffer, i * MAX_SINGLE_DRAW_COUNT * 4 * 2 * Float.SIZE / 8);
			gl.glTexCoordPointerV(2, GL10.GL_FLOAT, 0, spriteSnapshot.texcoordBuffer, i * MAX_SINGLE_DRAW_COUNT * 4 * 2 * Float.SIZE / 8);
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, MAX_SINGLE_DRAW_COUNT * 6, GL10.GL_UNSIGNED_BYTE, indexBuffer);
		}
		
		// After the loop i equals k, so the remainder starts right after the last full batch. For
		// 70 characters, its 36 indices read from byte offset 2048.
		if (d > 0) {
			gl.glVertexPointerV(2, GL10.GL_FLOAT, 0, spriteSnapshot.vertexBuffer, i * MAX_SINGLE_DRAW_COUNT * 4 * 2 * Float.SIZE / 8);
			gl.glTexCoordPointerV(2, GL10.GL_FLOAT, 0, spriteSnapshot.texcoordBuffer, i * MAX_SINGLE_DRAW_COUNT * 4 * 2 * Float.SIZE / 8);
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 6 * d, GL10.GL_UNSIGNED_BYTE, indexBuffer);
		}
	}

	@Override
	public void render(GL20 gl, Object snapshot) {
		SpriteSnapshot spriteSnapshot = (SpriteSnapshot) snapshot;
		
		checkProgram(gl);

		SpriteShaderProgram shader = spriteShaderProgramWithTexture;
		shader.use(gl);

		shader.setUniformTexture(spriteSnapshot.texture);
		// Falls back to the identity matrix when no matrix was ever captured into this snapshot.
		if (spriteSnapshot.vertexMatrix != null) {
			shader.setUniformVertexMatrix(spriteSnapshot.vertexMatrix);
		} else {
			shader.setUniformVertexMatrix(Matrix.IdentityMatrix);
		}

		shader.setUniformColor(spriteSnapshot.red * spriteSnapshot.alpha,
				spriteSnapshot.green * spriteSnapshot.alpha,
				spriteSnapshot.blue * spriteSnapshot.alpha, spriteSnapshot.alpha);

		int k = spriteSnapshot.count / MAX_SINGLE_DRAW_COUNT;
		int d = spriteSnapshot.count % MAX_SINGLE_DRAW_COUNT;
		int i = 0;

		// attribute 0: vertex position, attribute 1: texture coordinate
		gl.glEnableVertexAttribArray(shader.getAttribLocation(0));
		gl.glEnableVertexAttribArray(shader.getAttribLocation(1));

		for (i = 0; i < k; i++) {
			int offset = i * MAX_SINGLE_DRAW_COUNT * 4 * 2 * Float.SIZE / 8;

			gl.glVertexAttribPointerV(shader.getAttribLocation(0),
					2, GL10.GL_FLOAT, false, 0, spriteSnapshot.vertexBuffer, offset);
			gl.glVertexAttribPointerV(shader.getAttribLocation(1),
					2, GL10.GL_FLOAT, false, 0, spriteSnapshot.texcoordBuffer, offset);

			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, MAX_SINGLE_DRAW_COUNT * 6,
					GL10.GL_UNSIGNED_BYTE, indexBuffer);
		}
		

		if (d > 0) {
			int offset = i * MAX_SINGLE_DRAW_COUNT * 4 * 2 * Float.SIZE / 8;
			gl.glVertexAttribPointerV(shader.getAttribLocation(0),
					2, GL10.GL_FLOAT, false, 0, spriteSnapshot.vertexBuffer, offset);
			gl.glVertexAttribPointerV(shader.getAttribLocation(1),
					2, GL10.GL_FLOAT, false, 0, spriteSnapshot.texcoordBuffer, offset);
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 6 * d, GL10.GL_UNSIGNED_BYTE, indexBuffer);
		}
	}

	public void setFont(TileTextureFont font) {
		this.font = font;
		if (font != null) {
			// A null font leaves the previous texture in place.
			texture = font.getTexture();
		}
	}

	public void setText(CharSequence text) {
		// Buffers are reallocated only when the text is longer than the last one. Shorter text
		// reuses the larger buffers, and only the first count quads are drawn. Each character
		// takes eight floats: four 2D corners.
		if (vertexBuffer == null || count < text.length()) {
			vertexBuffer = Util.createFloatBuffer(text.length() * 8);
			texcoordBuffer = Util.createFloatBuffer(text.length() * 8);
		}

		count = text.length();
		float x = 0;
		height = 0;
		for (int i = 0; i < count; i++) {
			// The gap goes before every character after the first, including characters the font
			// lacks.
			if (i > 0)
				x += distance;

			int n = font.getIndexOf(text.charAt(i));
			// A character missing from the font gets a zero-size quad, so every later quad keeps
			// its index position.
			if (n < 0) {
				Util.writeRect2D(texcoordBuffer, i * 2 * 4, 0, 0, 0, 0);
				Util.writeRect2D(vertexBuffer, i * 2 * 4, 0, 0, 0, 0);
				continue;
			}

			float glyphWidth = font.getWidth(n);
			float glyphHeight = font.getHeight(n);

			Util.copyFloatBuffer(texcoordBuffer, i * 2 * 4, font.getBuffer(n),
					0, 8);
			Util.writeRect2D(vertexBuffer, i * 2 * 4, x, 0, glyphWidth, glyphHeight);
			x += glyphWidth;

			if (height < glyphHeight) {
				height = glyphHeight;
			}
		}

		// Example: two glyphs 10 wide with distance 2 occupy 0 to 10 and 12 to 22, so the width is
		// 22.
		width = x;
	}

}
