/*
 * Holds a rectangle of a texture in pixels together with its normalized coordinates, which every
 * setRegion call recomputes.
 */
package com.privalor.basket.resources;

public class TextureRegion {
	protected Texture _texture;
	
	protected int src_x, src_y, src_width, src_height;
	protected float u, v, u2, v2;
	
	/**
	 * Leaves _texture null, so a setRegion overload taking a region must run before any other use.
	 */
	public TextureRegion() {}
	
	/**
	 * Covers the whole image, not the padded texture.
	 */
	public TextureRegion(Texture _texture) {
		if (_texture == null) throw new IllegalArgumentException();
		
		this._texture = _texture;
		this.setRegion(0, 0, _texture.getImageWidth(), _texture.getImageHeight());
	}
	
	public TextureRegion(Texture _texture, int x, int y, int width, int height) {
		this._texture = _texture;
		this.setRegion(x, y, width, height);
	}
	
	public TextureRegion(TextureRegion region, int src_x, int src_y, int src_width, int src_height) {
		this.setRegion(region, src_x, src_y, src_width, src_height);
	}
	
	public int getRegionSrcHeight() {
		return src_height;
	}
	
	public int getRegionSrcWidth() {
		return src_width;
	}
	
	public int getRegionSrcX() {
		return src_x;
	}
	
	public int getRegionSrcY() {
		return src_y;
	}
	
	public Texture getTexture() {
		return this._texture;
	}
	
	public float getU() {
		return this.u;
	}
	
	public float getU2() {
		return this.u2;
	}
	
	public float getV() {
		return this.v;
	}
	
	public float getV2() {
		return this.v2;
	}
	
	/**
	 * u and v divide by the padded texture size, not the image size: x 32 and width 64 on a
	 * 100-pixel image padded to 128 give u 0.25 and u2 0.75. _texture must already be set, and no
	 * bounds are checked.
	 */
	public void setRegion(int src_x, int src_y, int src_width, int src_height) {		
		this.src_x = src_x;
		this.src_y = src_y;
		this.src_width = src_width;
		this.src_height = src_height;

		u = this.src_x*1f/_texture.getTextureWidth();
		u2 = (this.src_x+this.src_width)*1f/_texture.getTextureWidth();
		v = this.src_y*1f/_texture.getTextureHeight();
		v2 = (this.src_y+this.src_height)*1f/_texture.getTextureHeight();
	}
	
	public void setRegion(TextureRegion region) {
		this._texture = region._texture;
		this.setRegion(region.src_x, region.src_y, region.src_width, region.src_height);
	}
	
	/**
	 * Coordinates are relative to the given region's origin: a parent at x 32 with src_x 8 starts
	 * at 40.
	 */
	public void setRegion(TextureRegion region, int src_x, int src_y, int src_width, int src_height) {
		this._texture = region._texture;
		this.setRegion(region.getRegionSrcX()+src_x, region.getRegionSrcY()+src_y, src_width, src_height);
	}
	
}
