/*
 * Parses a plain-text atlas description into named regions of page textures. A non-blank line read
 * while no page is current names a page image; its three header lines are skipped and the texture
 * is loaded. Each later line names a region whose fields follow as key: value lines, and a blank
 * line ends the page. Regions are kept in file order and found by linear name search.
 */
package com.privalor.basket.resources;

import com.zentelio.utils.Array;
import com.branevel.ballpool.PoolHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextureAtlas {
	/**
	 * Shared by every atlas as readTuple's output; it holds only the last tuple read, so parses
	 * must not overlap.
	 */
	static final String[] tuple = new String[4];
	
	private final Array<AtlasRegion> regions = new Array<AtlasRegion>();
	protected Location location;
		
	public static class AtlasRegion extends TextureRegion {
		public String name;		
		public int[] pads;
		public int[] splits;
		
		public int original_width, original_height, offset_x, offset_y;
		public int index; 
		public boolean rotate = false;
		
		/**
		 * Leaves the texture unset because setRegion divides by the texture size; the parser fills
		 * it later through init.
		 */
		public AtlasRegion() {}
		
		public AtlasRegion(int index, Texture texture, boolean rotate, int x, int y, int width, int height, int offset_x, int offset_y, int original_width, int original_height) {
			super(texture, x, y, width, height);
			
			this.index = index;
			this.rotate = rotate;
			this.offset_x = offset_x;
			this.offset_y = offset_y;
			this.original_width = original_width;
			this.original_height = original_height;
		}
		
		public AtlasRegion(Texture texture, int x, int y, int width, int height) {
			super(texture, x, y, width, height);
			this.original_width = width;
			this.original_height = height;
		}
		
		/** Copy constructor **/
		public AtlasRegion(AtlasRegion region) {
			// The superclass constructor throws if the source has no texture, and setRegion then
			// replaces its full-image bounds with the source's. The splits array is shared, not
			// copied.
			super(region._texture);
			setRegion(region);
			
			this.index = region.index;
			this.name = region.name;
			this.offset_x = region.offset_x;
			this.offset_y = region.offset_y;
			this.original_height = region.original_height;
			this.original_width = region.original_width;
			this.rotate = region.rotate;
			this.splits = region.splits;
		}
		
		/**
		 * Used by the parser.
		 */
		public void init(int index, Texture texture, boolean rotate, int x, int y, int width, int height, int offset_x, int offset_y, int original_width, int original_height) {
			this._texture = texture;
			this.setRegion(x, y, width, height);
			
			this.index = index;
			this.rotate = rotate;
			this.offset_x = offset_x;
			this.offset_y = offset_y;
			this.original_width = original_width;
			this.original_height = original_height;
		}
	}
	
	
	public TextureAtlas(Location location) {
		this.location = location;
		
		init();
	}
	
	private void init() {
		InputStream inputStream;
		
		inputStream = null;
		try {
			inputStream = location.open();
		}catch (Exception e) {
		}
		
		// If the file cannot be opened, the stack trace is printed and the atlas stays empty.
		if (inputStream == null) {
			new RuntimeException("" + this).printStackTrace();
			return;
		}
			
		BufferedReader reader;
		reader = new BufferedReader(new InputStreamReader(inputStream), 64);
				
		String line = null;
		Texture texture = null;
		AtlasRegion region = null;
		try {
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() == 0) {
					// A blank line ends the page, so the next non-blank line is read as a new page
					// file name.
					texture = null;
				}else if (texture == null) {
					// The three header lines after the page name are read and discarded.
					readValue(reader);
					readTuple(reader);					
					readValue(reader);

					texture = PoolHelper.loadTextureFromAsset(line);
				}else {
					boolean rotate = Boolean.valueOf(readValue(reader));					
					readTuple(reader);
					int x = Integer.parseInt(tuple[0]);
					int y = Integer.parseInt(tuple[1]);					
					readTuple(reader);
					int width = Integer.parseInt(tuple[0]);
					int height = Integer.parseInt(tuple[1]);
					
					region = new AtlasRegion();
					region.name = line;
					
					// A count of 4 means a split line; otherwise the line just read was the
					// two-value original size, which is already in tuple.
					if (readTuple(reader) == 4) { // split is optional
						region.splits = new int[] {Integer.parseInt(tuple[0]), Integer.parseInt(tuple[1]), Integer.parseInt(tuple[2]), Integer.parseInt(tuple[3])};
						
						if (readTuple(reader) == 4) { // pad is optional, but only present with splits
							region.pads = new int[] {Integer.parseInt(tuple[0]), Integer.parseInt(tuple[1]), Integer.parseInt(tuple[2]), Integer.parseInt(tuple[3])};
							// When pads are present, this reads the original-size line into tuple.
							readTuple(reader);
						}
					}
					
					int original_width = Integer.parseInt(tuple[0]);
					int original_height = Integer.parseInt(tuple[1]);
					
					readTuple(reader);
					int offset_x = Integer.parseInt(tuple[0]);
					int offset_y = Integer.parseInt(tuple[1]);
					
					int index = Integer.parseInt(readValue(reader));
					
					region.init(index, texture, rotate, x, y, width, height, offset_x, offset_y, original_width, original_height);
					regions.add(region);
				}
			}
		} catch (Exception ex) {
			// A malformed line or an early end of input stops parsing here; regions added before
			// it stay in the atlas.
			ex.printStackTrace();
		}
		
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Splits the text after the first colon at up to three commas into tuple and returns the
	 * count, from 2 to 4: 'xy: 10, 20' gives tuple[0] = '10', tuple[1] = '20' and returns 2. A
	 * line with no colon or no comma throws. With more than four values the last slot keeps the
	 * rest, commas included. A null line at end of input throws NullPointerException.
	 */
	static int readTuple (BufferedReader reader) throws IOException {
		String line = reader.readLine();
		int colon = line.indexOf(':');
		if (colon == -1) throw new RuntimeException("Invalid line: " + line);
		int i = 0, lastMatch = colon + 1;
		for (i = 0; i < 3; i++) {
			int comma = line.indexOf(',', lastMatch);
			if (comma == -1) {
				if (i == 0) throw new RuntimeException("Invalid line: " + line);
				break;
			}
			tuple[i] = line.substring(lastMatch, comma).trim();
			lastMatch = comma + 1;
		}
		tuple[i] = line.substring(lastMatch).trim();
		return i + 1;
	}
	
	private static String readValue (BufferedReader reader) throws IOException {
		String line = reader.readLine();
		int colon = line.indexOf(':');
		if (colon == -1) throw new RuntimeException("Invaild line in texture atlas: " + line);
		return line.substring(colon + 1).trim();
	}
	
	/**
	 * Uses the first region with that name; throws if it has no splits and returns null if no
	 * region matches.
	 */
	public NinePatch createPatch (String name) {
		int regionCount = regions.size;
		for (int i = 0; i < regionCount; i++) {
			AtlasRegion region = regions.get(i);
			if (!region.name.equals(name)) continue;
			int[] splits = region.splits;
			if (splits == null) throw new IllegalArgumentException("Region does not have ninepatch splits: " + name);
			NinePatch patch = new NinePatch(region, splits[0], splits[1], splits[2], splits[3]);
			if (region.pads != null) patch.setPadding(region.pads[0], region.pads[1], region.pads[2], region.pads[3]);
			return patch;
		}
		return null;
	}
	
	public AtlasRegion findRegion (String name) {
		int regionCount = regions.size;
		for (int i = 0; i < regionCount; i++) {
			if (regions.get(i).name.equals(name)) return regions.get(i);
		}
		return null;
	}
	
	public AtlasRegion findRegion(String name, int index) {
		int regionCount = regions.size;
		for (int i = 0; i < regionCount; i++) {
			AtlasRegion region = regions.get(i);
			// Returns the first region matching both name and index, in file order.
			if (region.name.equals(name) && region.index == index)
				return region;
		}
		return null;
	}
}
