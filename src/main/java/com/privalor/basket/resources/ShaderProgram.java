/*
 * A GL20 shader program built from vertex and fragment source read from two Locations, with a
 * fixed list of attribute names. load compiles and links the program, binds attribute i to slot i,
 * relinks, caches the locations and registers itself with HWResourceManager. active adds it once
 * to the manager's active list, which loads it during a loading pass. use requires a loaded
 * program.
 */
package com.privalor.basket.resources;

import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.util.GLHelper;

public class ShaderProgram implements HWResource {
	protected String[] attributes;
	protected Location vShaderSrc;
	protected Location fShaderSrc;
	protected int shaderId = 0;
	protected int[] attributesIndex;

	public  ShaderProgram(Location vShader, Location fShader,
			String[] attribs) {
		vShaderSrc = vShader;
		fShaderSrc = fShader;
		attributes = attribs;
		attributesIndex = new int[attribs.length];
	}

	public void load(GLCommon gl) {

		// Does nothing when the program is already loaded or the context is below GL20, so on such
		// a context the program stays unloaded.
		if (shaderId == 0 && gl.glVersion() >= GL20.version) {
			GL20 gl20 = (GL20) gl;

			int vid = gl20.bglCompileShader(GL20.GL_VERTEX_SHADER, vShaderSrc.content());
			int fid = gl20.bglCompileShader(GL20.GL_FRAGMENT_SHADER,
					fShaderSrc.content());

			shaderId = gl20.bglLinkProgram(vid, fid);
			gl20.glDeleteShader(vid);
			gl20.glDeleteShader(fid);

			// Attribute i is bound to slot i and the program linked again, since bindings take
			// effect only at a link; the locations are then read back into attributesIndex.
			for (int i = 0; i < attributes.length; i++) {
				gl20.glBindAttribLocation(shaderId, i, attributes[i]);
			}
			gl20.glLinkProgram(shaderId);
			for (int i = 0; i < attributes.length; i++) {
				attributesIndex[i] = gl20.glGetAttribLocation(shaderId,
						attributes[i]);
			}

			HWResourceManager.registerResource(this);
		}

	}

	boolean isActived = false;

	public boolean isLoaded() {
		return shaderId != 0;
	}

	public void setUnloaded() {
		shaderId = 0;
	}

	public void unload(GLCommon gl) {
		// The id is cleared, so isLoaded reports false and a later load makes the program again.
		if (shaderId != 0 && gl.glVersion() >= GL20.version) {
			GL20 gl20 = (GL20) gl;
			gl20.glDeleteProgram(shaderId);
			shaderId = 0;
		}
	}

	public void active() {
		if (!isActived) {
			HWResourceManager.activeResource(this);
			isActived = true;
		}
	}

	public void onDeactive() {
		isActived = false;
	}

	public boolean isActived() {
		return isActived;
	}

	
	/**
	 * Returns the location cached at the last load, indexed by position in the constructor's
	 * attribute array.
	 */
	public int getAttribLocation(int index) {
		return attributesIndex[index];
	}

	/**
	 * Asks GL on each call, through GLHelper's context, rather than using the cache.
	 */
	public int getAttribLocation(String name) {
		return GLHelper.gl20.glGetAttribLocation(shaderId, name);
	}

	public void use(GL20 gl) {
		if (!isLoaded()) {
			throw new RuntimeException("must load before use!");
		}

		gl.glUseProgram(shaderId);

	}

}
