package com.privalor.basket.resources;

/**
 * A region cut into nine pieces by fixed borders in pixels (the atlas split order: left, right,
 * top, bottom). Corners keep their size, edges stretch along one axis, the centre along both.
 */
public class NinePatch {
	protected TextureRegion region;
	protected int left, right, top, bottom;
	/**
	 * Only stored here. setPosition lays the pieces out by the borders alone.
	 */
	protected int padLeft, padRight, padTop, padBottom;
	/**
	 * Nine pieces of 8 floats each, 72 in all. getVertices hands out this same array, and the next
	 * setPosition overwrites it.
	 */
	protected float[] vertices = new float[9 * 8];

	public NinePatch(TextureRegion region, int left, int right, int top, int bottom) {
		this.region = region;
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	public void setPadding(int left, int right, int top, int bottom) {
		padLeft = left;
		padRight = right;
		padTop = top;
		padBottom = bottom;
	}

	public Texture getTexture() {
		return region.getTexture();
	}

	/**
	 * Lays the pieces out over width by height, y up from the bottom-left corner (x, y). Each
	 * piece gives 8 floats for Util.writeRect2D: the quad x, y, width, height, then u, v, du, dv,
	 * where v is the piece's bottom edge on the image, so dv is negative (v grows downwards).
	 */
	public void setPosition(float x, float y, float width, float height) {
		Texture texture = region.getTexture();
		float tw = texture.getTextureWidth();
		float th = texture.getTextureHeight();
		int sx = region.getRegionSrcX();
		int sy = region.getRegionSrcY();
		int sw = region.getRegionSrcWidth();
		int sh = region.getRegionSrcHeight();
		// columns left to right, rows bottom to top
		float[] px = { x, x + left, x + width - right, x + width };
		float[] py = { y, y + bottom, y + height - top, y + height };
		int[] ux = { sx, sx + left, sx + sw - right, sx + sw };
		// The image v grows downwards, so the bottom row starts at the bottom of the region. For
		// example, with a 64-pixel-high region at sy = 0 in a 128-pixel texture and bottom = 8,
		// row 0 has v = 64/128 = 0.5 and dv = (56 - 64)/128 = -0.0625.
		int[] vy = { sy + sh, sy + sh - bottom, sy + top, sy };
		int n = 0;
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				vertices[n++] = px[col];
				vertices[n++] = py[row];
				vertices[n++] = px[col + 1] - px[col];
				vertices[n++] = py[row + 1] - py[row];
				vertices[n++] = ux[col] / tw;
				vertices[n++] = vy[row] / th;
				vertices[n++] = (ux[col + 1] - ux[col]) / tw;
				vertices[n++] = (vy[row + 1] - vy[row]) / th;
			}
		}
	}

	public float[] getVertices() {
		return vertices;
	}
}
