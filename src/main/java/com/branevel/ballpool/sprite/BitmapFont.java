package com.branevel.ballpool.sprite;

import com.privalor.basket.resources.AssetsLocation;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureRegion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Font read from an AngelCode BMFont text file ("common lineHeight=..", "char id=.. x=.. y=..
 * width=.. height=.. xoffset=.. yoffset=.. xadvance=.."), whose glyph page is a region of an
 * atlas; glyph x and y are relative to that region.
 */
public class BitmapFont {
	public static class TextBounds {
		public float width;
		public float height;
	}

	/**
	 * One "char" line of the font file. x and y are relative to the atlas region.
	 */
	private static class Glyph {
		int id, x, y, width, height, xoffset, yoffset, xadvance;
	}

	private final TextureRegion region;
	private final boolean flip;
	private Glyph[] glyphs;
	private int lineHeight;

	/**
	 * Grown and never shrunk, and reused by every setText. The array returned is overwritten by
	 * the next call.
	 */
	private float[] vertices = new float[0];
	private int count;
	private final TextBounds bounds = new TextBounds();

	public BitmapFont(String fontFile, TextureRegion region, boolean flip) {
		this.region = region;
		this.flip = flip;

		ArrayList<Glyph> list = new ArrayList<Glyph>();
		int maxId = 0;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new AssetsLocation(fontFile).open()));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("common ")) {
					lineHeight = value(line, "lineHeight");
				} else if (line.startsWith("char ")) {
					Glyph g = new Glyph();
					g.id = value(line, "id");
					g.x = value(line, "x");
					g.y = value(line, "y");
					g.width = value(line, "width");
					g.height = value(line, "height");
					g.xoffset = value(line, "xoffset");
					g.yoffset = value(line, "yoffset");
					g.xadvance = value(line, "xadvance");
					list.add(g);
					maxId = Math.max(maxId, g.id);
				}
			}
			reader.close();
		} catch (IOException e) {
			throw new RuntimeException("Cannot read font " + fontFile, e);
		}

		// Indexed by char code, one past the largest id. Codes with no "char" line stay null.
		glyphs = new Glyph[maxId + 1];
		for (Glyph g : list) {
			glyphs[g.id] = g;
		}
	}

	/**
	 * Reads the integer after " key=" in a line; 0 if the key is absent.
	 */
	private static int value(String line, String key) {
		// The leading space and the '=' keep a key from matching inside a longer one, so "x" never
		// matches " xoffset=".
		int start = line.indexOf(" " + key + "=");
		if (start < 0) return 0;
		// Skips the space, the key and the '='. For " x=12 y=3", start lands on "12".
		start += key.length() + 2;
		int end = line.indexOf(' ', start);
		// A value that is not an integer throws NumberFormatException.
		return Integer.parseInt(end < 0 ? line.substring(start) : line.substring(start, end));
	}

	public Texture getTexture() {
		return region.getTexture();
	}

	/**
	 * Lays the text out on one line from (0,0): y grows downward when flip is set, upward
	 * otherwise. Returns 8 floats per drawn glyph, the quad (x, y, w, h) then its texture rect
	 * (u, v, du, dv); only the first getVerticesCount() glyphs are valid. Characters the font lacks
	 * are skipped and do not advance.
	 */
	public float[] setText(CharSequence text) {
		int n = text.length();
		// Sized for the worst case, where every character draws a quad.
		if (vertices.length < n * 8) {
			vertices = new float[n * 8];
		}
		float texWidth = region.getTexture().getTextureWidth();
		float texHeight = region.getTexture().getTextureHeight();

		float x = 0;
		count = 0;
		for (int i = 0; i < n; i++) {
			char c = text.charAt(i);
			Glyph g = c < glyphs.length ? glyphs[c] : null;
			if (g == null) continue;

			// Glyphs with no pixels, such as a space, advance the pen without a quad.
			if (g.width > 0 && g.height > 0) {
				float v = (region.getRegionSrcY() + g.y) / texHeight;
				float dv = g.height / texHeight;
				int d = count * 8;
				vertices[d] = x + g.xoffset;
				// Unflipped, a quad's y is its bottom edge: yoffset 4 and height 20 give -24.
				vertices[d + 1] = flip ? g.yoffset : -g.yoffset - g.height;
				vertices[d + 2] = g.width;
				vertices[d + 3] = g.height;
				vertices[d + 4] = (region.getRegionSrcX() + g.x) / texWidth;
				// Unflipped, v starts at the glyph's bottom and dv is negative, so the image is
				// not upside down.
				vertices[d + 5] = flip ? v : v + dv;
				vertices[d + 6] = g.width / texWidth;
				vertices[d + 7] = flip ? dv : -dv;
				count++;
			}
			x += g.xadvance;
		}

		// The width includes the last glyph's advance. The height is lineHeight whatever the text
		// is.
		bounds.width = x;
		bounds.height = lineHeight;
		return vertices;
	}

	/**
	 * Number of glyph quads from the last setText.
	 */
	public int getVerticesCount() {
		return count;
	}

	public TextBounds getTextBound() {
		return bounds;
	}
}
