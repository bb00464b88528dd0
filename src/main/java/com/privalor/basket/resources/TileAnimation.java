/*
 * Plays a sprite-sheet animation from a grid of equal tiles on one texture. The texture
 * coordinates of every tile are built once into buffers. Each State object from createState
 * carries elapsed time, current frame and a repeat flag; tickState advances it, and commitWith
 * fills a SpriteSnapshot to draw the current frame's tile as a four-vertex triangle strip.
 */
package com.privalor.basket.resources;

import android.opengl.GLES11;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Animation;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.sprites.ImageSprite;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

public class TileAnimation implements Animation {
	private ByteBuffer[] buffers;
	private long[] frameIntervals;
	private int[] frameIndices;
	private Texture texture;
	
	public TileAnimation(Texture texture, int tileWidth, int tileHeight, int rows, int cols, long[] frameIntervals) {
		setTexture(texture, tileWidth, tileHeight, rows, cols, frameIntervals, null);
	}
	
	public TileAnimation(Texture texture, int tileWidth, int tileHeight, int rows, int cols, long[] frameIntervals, int[] frameIndices) {
		setTexture(texture, tileWidth, tileHeight, rows, cols, frameIntervals, frameIndices);
	}
	
	/**
	 * Tiles are numbered row by row from the top-left as i*cols+j, with edges divided by the
	 * padded texture size: a 32-pixel tile on a 128-wide texture puts column 1 at 0.25 to 0.5.
	 */
	private void initBuffer(int tileWidth, int tileHeight, int rows, int cols)
	{
		buffers = new ByteBuffer[rows * cols];
		
		float topy = 0f;
		for (int i = 0; i < rows; i++) {
			float bottomy = ((i + 1) * tileHeight) / (float) texture.height;
			float leftx = 0f;
			for (int j = 0; j < cols; j++) {
				float rightx = ((j + 1) * tileWidth) / (float) texture.width;
				
				// The vertex order left-top, left-bottom, right-top, right-bottom forms the quad
				// as a triangle strip.
				float[] coordinates = { leftx, topy,
										leftx, bottomy,
										rightx, topy,
										rightx, bottomy };
				
				buffers[ i * cols + j] = Util.createFloatBuffer(coordinates);
				leftx = rightx;
			}
			
			topy = bottomy;
		}
	}
		
	@Override
	public boolean commitWith(Engine engine, int frameNo, Object sprite) {
		// The frame count is frameIntervals.length; frameIndices, when given, maps frame numbers
		// to tile numbers and must cover every frame.
		if (frameNo < frameIntervals.length) {			
			SpriteBase.SpriteSnapshot spriteData = (SpriteBase.SpriteSnapshot)sprite;
			if (spriteData.vertexMatrix == null) {
				// Allocated once per snapshot and reused on later frames.
				spriteData.vertexMatrix = new Matrix();
			}
			
			engine.getMatrixStack().top().copyTo(spriteData.vertexMatrix);
			spriteData.vertexBuffer = ImageSprite.vertexBuffer;
			
			if (frameIndices == null)
				spriteData.texcoordBuffer = buffers[frameNo];
			else
				spriteData.texcoordBuffer = buffers[frameIndices[frameNo]];
			
			spriteData.mode = GLES11.GL_TRIANGLE_STRIP;
			spriteData.texture = texture;
			spriteData.start = 0;
			spriteData.count = 4;
			
			return true;
		}
		
		return false;
	}

	@Override
	public boolean commitWith(Engine engine, Object state, Object sprite) {
		State localState = (State)state;
		// False past the last frame, when nothing was filled in.
		return commitWith(engine, localState.curFrame, sprite);
	}

	@Override
	public Object createState() {		
		return new State();
	}

	protected ByteBuffer getBuffer(int i) {
		return buffers[i];
	}

	@Override
	public void restart(Object state) {
		State localState = (State)state;
		localState.curFrameTime = 0;
		localState.curFrame = 0;
	}

	@Override
	public void setRepeat(Object state, boolean repeat) {
		State localState = (State)state;
		localState.repeat = repeat;
	}
	
	public void setTexture(Texture texture, int tileWidth, int tileHeight, int rows, int cols, long[] frameIntervals, int[] frameIndices) {
		this.texture = texture;
		this.frameIntervals = frameIntervals;
		this.frameIndices = frameIndices;
		this.initBuffer(tileWidth, tileHeight, rows, cols);		
	}

	@Override
	public boolean tickState(Object state, long delta) {
		State localState = (State)state;
		// A non-repeating animation that has ended stays ended.
		if (localState.curFrame >= frameIntervals.length) {
			return false;
		}
		
		localState.curFrameTime += delta;
		// One tick can pass several frames: with intervals {100, 50}, repeat on and delta 170, the
		// loop stops at frame 0 with 20 left over. Without repeat, curFrame stays at the length,
		// so commitWith draws nothing.
		while (localState.curFrameTime >= frameIntervals[localState.curFrame]) {
			localState.curFrameTime -= frameIntervals[localState.curFrame];
			localState.curFrame++;
			if (localState.curFrame >= frameIntervals.length) {
				if (localState.repeat) {
					localState.curFrame = 0;
				} else {
					return false;
				}
			}
		}
		
		return true;
	}

	private static class State {
		public long curFrameTime;
		public int curFrame;
		public boolean repeat;
		
		State() {
			this.curFrameTime = 0;
			this.curFrame = 0;
			// New states repeat by default, and restart keeps the flag.
			this.repeat = true;
		}
	}
}
