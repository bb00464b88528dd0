/*
 * Maps each character of a list string to one tile of a texture laid out as a grid. setTexture
 * records the tile size, texture and list, then builds one texture-coordinate buffer per
 * character, in list order and reading the grid row by row. Every glyph shares the same width and
 * height. commitWith fills a snapshot that draws a single glyph as a unit quad.
 */
package com.branevel.ballpool.sprite;

import com.privalor.basket.GameEngine;
import com.privalor.basket.SpriteBase;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

public class TileTextureFont {
	/**
	 * Unit quad in triangle-strip order (0,0), (0,1), (1,0), (1,1). The per-glyph coordinate
	 * buffers use the same corner order.
	 */
	public static ByteBuffer vertexBuffer = Util.createFloatBuffer(new float[] { 0, 0, 0, 1, 1, 0, 1, 1, });

	private ByteBuffer[] buffers;

	private String fontList;

	private Texture texture;

	private float tileHeight;

	private float tileWidth;

	public TileTextureFont(Texture texture, int width, int height,
			int cellHeight, int cellWidth, int rowCount, int colCount, String list) {
		setTexture(texture, width, height, cellHeight, cellWidth, rowCount, colCount, list);
	}

	public TileTextureFont(Texture texture, int width, int height,
			int rowCount, int colCount, String list) {
		setTexture(texture, width, height, height, width, rowCount, colCount, list);
	}

	private void initBuffer(int width, int height, int cellHeight,
			int cellWidth, int rowCount, int colCount) {
		// Builds only as many tiles as both the grid and the list allow. Grid cells past the end
		// of the list get no buffer.
		buffers = new ByteBuffer[Math.min(rowCount * colCount, fontList.length())];

		// each tile is centred inside its grid cell
		float v1 = 0.5f * (cellHeight - height) / texture.getTextureHeight();
		for (int i = 0; i < rowCount; i++) {
			if (i * colCount >= fontList.length())
				break;
			float v2 = v1 + (float) height / texture.getTextureHeight();

			// Example: a texture 256 wide with tile width 16 and cell width 20 gives u1 = 2/256
			// and u2 = 18/256, and the next cell's u1 is 22/256.
			float u1 = 0.5f * (cellWidth - width) / texture.getTextureWidth();
			for (int j = 0; j < colCount; j++) {
				if (i * colCount + j >= fontList.length())
					break;
				float u2 = u1
						+ (float) width
						/ texture.getTextureWidth();

				buffers[i * colCount + j] = Util.createFloatBuffer(new float[] {
						u1, v1, u1, v2, u2, v1, u2, v2, });

				u1 += (float) cellWidth / texture.getTextureWidth();
			}
			v1 += (float) cellHeight / texture.getTextureHeight();
		}
	}
	
	public boolean commitWith(GameEngine engine, int fontId, Object snapshot) {
		// Out-of-range ids, including negative ones, return false and leave the snapshot
		// unchanged.
		if (fontId < buffers.length && fontId >= 0) {
			SpriteBase.SpriteSnapshot spriteSnapshot = (SpriteBase.SpriteSnapshot) snapshot;
			
			if (spriteSnapshot.vertexMatrix == null) {
				spriteSnapshot.vertexMatrix = new Matrix();
			}
			// The unit quad is sized and placed only by this matrix, so the stack top must already
			// hold the glyph's size and position.
			engine.getMatrixStack().top().copyTo(spriteSnapshot.vertexMatrix);

			spriteSnapshot.vertexBuffer = vertexBuffer;
			spriteSnapshot.texcoordBuffer = buffers[fontId];
			
			spriteSnapshot.mode = GL10.GL_TRIANGLE_STRIP;
			spriteSnapshot.texture = texture;
			spriteSnapshot.start = 0;
			spriteSnapshot.count = 4;
			
			return true;
		}
		
		return false;
	}

	public ByteBuffer getBuffer(int index) {
		return buffers[index];
	}

	public String getCharList() {
		return fontList;
	}

	/**
	 * The index is ignored, and every glyph reports the single tile height; the same holds for
	 * getWidth.
	 */
	public float getHeight(int index) {
		return tileHeight;
	}

	public int getIndexOf(char c) {
		return fontList.indexOf(c);
	}

	public Texture getTexture() {
		return texture;
	}

	public float getWidth(int index) {
		return tileWidth;
	}

	public void setTexture(Texture texture, int width, int height,
			int cellHeight, int cellWidth, int rowCount, int colCount, String list) {
		this.tileWidth = width;
		this.tileHeight = height;

		// These must be set before initBuffer, which reads texture and fontList.
		this.texture = texture;
		this.fontList = list;

		initBuffer(width, height, cellHeight, cellWidth, rowCount, colCount);
	}
}
