/*
 * Contract for a GL-side resource that can be loaded, unloaded and marked active for a manager.
 */
package com.privalor.basket.resources;

import com.privalor.basket.opengl.GLCommon;

public interface HWResource {
	public void load(GLCommon gl);
	public boolean isLoaded();
	public void unload(GLCommon gl);
	public void setUnloaded();
	public void active();
	public void onDeactive();
	public boolean isActived();
}
