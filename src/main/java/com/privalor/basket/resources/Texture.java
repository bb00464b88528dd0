/*
 * Wraps one image as an OpenGL ES texture whose size is padded up to powers of two. The
 * constructor reads only the image's bounds. The GL texture is made on the first bind or load,
 * which decodes the image, draws it into the top-left of a padded bitmap, uploads it, frees the
 * bitmap and registers with HWResourceManager. The image-to-texture proportions give the texture
 * coordinates the image actually covers.
 */
package com.privalor.basket.resources;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES11;
import android.opengl.GLUtils;
import android.util.Log;

import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.util.GLHelper;

import java.io.InputStream;

public class Texture implements HWResource {
	/**
	 * Read each time load runs, so a change affects only textures created afterwards.
	 */
	public static int texture_filter = GLCommon.GL_NEAREST;
	
	protected int		texture;
	protected int width, height, imageWidth, imageHeight;
	
	Bitmap bmp;
	protected Location location;
	protected boolean isActived;
	
	public Texture(Location location) {
		this.texture = 0;
		this.location = location;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the bounds are decoded here, so no pixel memory is taken until load.
		options.inJustDecodeBounds = true;
		InputStream inputStream = location.open();
		BitmapFactory.decodeStream(inputStream, null, options);
		try {
			inputStream.close();
		} catch (Exception e) {
		}
		initTextureSize(options.outWidth, options.outHeight);
	}
	
	/**
	 * Decodes the stream as ARGB_8888 and draws it at the origin of a new w by h bitmap, so any
	 * extra width or height lies to the right of and below the image. Returns null for a null
	 * stream, a failed decode or any exception, and closes the stream in each case.
	 */
	private static Bitmap getBitmap(InputStream is, int w, int h)
	{
		Bitmap bitmap = null;
		
		if (is != null)
		{
			BitmapFactory.Options o;
			Bitmap bmp;
			
			try
			{
				o = new BitmapFactory.Options();
				o.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
				bmp = BitmapFactory.decodeStream(is, new Rect( ), o);
				if (bmp != null)
				{
					Bitmap padded = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					if (padded != null)
					{
						Canvas canvas = new Canvas(padded);
						Paint paint = new Paint();
						paint.setDither(true);
						canvas.drawBitmap(bmp, 0, 0, paint);
						canvas.save();
						bmp.recycle();
						System.gc( );
						bitmap = padded;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.d("Basket", "Texture.getBitmap() error, bad asset?");
			}
			finally
			{
				// Closed whether or not the decode succeeds.
				try
				{
					is.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		
		return bitmap;
	}
	
	private void initTextureSize(int imageWidth, int imageHeight) {
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		
		width = nextPowerOfTwo(imageWidth);
		height = nextPowerOfTwo(imageHeight);
	}
	
	public static boolean isPowerOfTwo(int i) {
	   return ((i != 0) && (i & (i - 1)) == 0);
	}
	
	/**
	 * Clears the lowest set bit until one bit is left, then doubles it if k was not already a
	 * power of two: for 100 the loop leaves 64, and since 64 < 100 the result is 128. 64 stays 64
	 * and 0 gives 0. The result fits an int only for k up to 2^30.
	 */
	public static int nextPowerOfTwo(int k) {
		int highestBit = k;
		
		// keep only the highest set bit
		while ((highestBit & (highestBit - 1)) != 0) {
			highestBit &= highestBit - 1;
		}
		
		return highestBit < k ? highestBit << 1 : highestBit;
	}

	@Override
	public void active() {	
		// The flag keeps the manager from being told twice; onDeactive and unload clear it.
		if (!isActived) {
			HWResourceManager.activeResource(this);
			isActived = true;
		}
	}
	
	public void bind() {
		// Creates the GL texture lazily on first bind, using the shared GLHelper.gl.
		if (texture == 0)
			load(GLHelper.gl);
		
		GLHelper.gl.glBindTexture(GLES11.GL_TEXTURE_2D, texture);
	}

	public int getImageHeight() {
		return this.imageHeight;
	}
	
	public float getImageHeightProportion() {
		// Fraction of the padded height the image fills, e.g. 100 / 128 = 0.78125.
		return imageHeight/(float)this.height;
	}

	public int getImageWidth() {
		return this.imageWidth;
	}
	
	public float getImageWidthProportion() {
		return imageWidth/(float)this.width;
	}

	public int getTextureHeight() {
		return this.height;
	}

	public int getTextureWidth() {
		return this.width;
	}

	@Override
	public boolean isActived() {
		return isActived;
	}

	@Override
	public boolean isLoaded() {
		return this.texture != 0;
	}
	
	@Override
	public void load(GLCommon gl) {	
		if (texture == 0) {
			gl.glDeleteTexture(texture);			
			texture = gl.glGenTexture();
			
			gl.glBindTexture(GLES11.GL_TEXTURE_2D, texture);
			
			gl.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, texture_filter);
			gl.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, texture_filter);
			gl.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_REPEAT);
			gl.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_REPEAT);
						
			if(bmp == null) {				
				bmp = getBitmap(location.open(), width, height);
				
				// A failed decode unloads, which deletes the new name and sets texture back to 0,
				// so a later bind tries the whole load again.
				if (bmp == null) {
					unload(gl);
				}
			}
			
			if (bmp != null) {
				GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bmp, 0);
				// The pixels now live in GL, so the bitmap is freed at once.
				bmp.recycle();
				bmp = null;
				
				System.gc();
				HWResourceManager.registerResource(this);
			}
		}		
	}

	@Override
	public void onDeactive() {
		isActived = false;
	}

	@Override
	public void setUnloaded() {
		// Forgets the name without any GL call, so the next bind or load creates a new texture.
		this.texture = 0;
	}

	@Override
	public void unload(GLCommon gl) {
		isActived = false;
		
		if (texture != 0) {
			gl.glDeleteTexture(this.texture);
			this.texture = 0;
		}
		
		HWResourceManager.unLoadActive(this);
		HWResourceManager.unLoadResource(this);
	}
}
