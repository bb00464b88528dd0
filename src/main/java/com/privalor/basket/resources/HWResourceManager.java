/*
 * Tracks GL resources in two static lists: those that loaded, which register themselves, and those
 * marked active. startLoadResource runs the Loading screen's load and finds the first active
 * resource not yet loaded. Each loadResourceTick then draws the screen, loads that resource and
 * moves past the loaded ones. onDeviceLost resets every registered resource, so a later pass
 * rebuilds them.
 */
package com.privalor.basket.resources;

import com.privalor.basket.interfaces.Loading;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.util.FastList;

public class HWResourceManager {
	public final static int MAX_RESOURCE_COUNT = 1024;
	public final static int MAX_ACTIVE_RESOURCE_COUNT = 512;
	protected static FastList<HWResource> resources = new FastList<HWResource>(
			MAX_RESOURCE_COUNT);
	protected static FastList<HWResource> activeResources = new FastList<HWResource>(
			MAX_ACTIVE_RESOURCE_COUNT);

	protected static void registerResource(HWResource resource) {
		resources.push(resource);
	}

	protected static void activeResource(HWResource resource) {
		activeResources.push(resource);
	}

	
	/**
	 * The previous slot is tracked and passed with p to release. The walk stops at the first
	 * match, so a duplicate entry stays in the list.
	 */
	protected static void unLoadActive(HWResource resource) {
		int p = activeResources.first();
		int prev = -1;
		while (p != -1) {
			if (activeResources.get(p) == resource) {
				activeResources.release(prev, p);
				break;
			}
			prev = p;
			p = activeResources.next(p);
		}
	}

	
	protected static void unLoadResource(HWResource resource) {
		int p = resources.first();
		int prev = -1;
		while (p != -1) {
			if (resources.get(p) == resource) {
				resources.release(prev, p);
				break;
			}
			prev = p;
			p = resources.next(p);
		}
	}

	/**
	 * Each flag is cleared first so that a later active() can push the resource again.
	 */
	public static void clearActive() {
		for (int p = activeResources.first(); p != -1; p = activeResources
				.next(p)) {
			activeResources.get(p).onDeactive();
		}

		activeResources.clear();
	}

	/**
	 * No GL call is made here. The ids are reset and the list emptied, and resources register
	 * again as they load.
	 */
	public static void onDeviceLost() {
		for (int p = resources.first(); p != -1; p = resources.next(p)) {
			resources.get(p).setUnloaded();
		}
		resources.clear();
	}

	private static int resourceLoaded = 0;
	/**
	 * Slot in activeResources of the next resource to load, or -1 once every active resource is
	 * loaded.
	 */
	private static int loadingResource = -1;
	private static float fraction = 0;

	public static float getLoadingFraction() {
		return fraction;
	}

	public static boolean startLoadResource(GLCommon gl, Loading loading) {
		if (loading != null) {
			if (gl.glVersion() >= GL20.version) {
				loading.load((GL20) gl);
			} else {
				loading.load((GL10) gl);
			}

		}

		loadingResource = -1;
		resourceLoaded = 0;
		fraction = 0;
		loadingResource = activeResources.first();
		// Loaded resources at the head are counted and passed. True means at least one active
		// resource still needs loading.
		while (loadingResource >= 0) {
			HWResource resource = activeResources.get(loadingResource);
			if (resource != null && resource.isLoaded()) {
				++resourceLoaded;
				loadingResource = activeResources.next(loadingResource);
			} else {
				break;
			}
		}

		return loadingResource >= 0;
	}

	public static boolean loadResourceTick(GLCommon gl, Loading loading) {
		if (loadingResource < 0) {
			return false;
		}

		if (loading != null) {
			if (gl.glVersion() >= GL20.version) {
				loading.render((GL20) gl);
			} else {
				loading.render((GL10) gl);
			}
		}

		HWResource hwr = activeResources.get(loadingResource);
		if (hwr != null && !hwr.isLoaded()) {
			// Taken before the load, which may drop a failing resource from this list; a resource
			// that does not load is passed over, so loading still ends.
			int next = activeResources.next(loadingResource);
			activeResources.get(loadingResource).load(gl);
			if (!hwr.isLoaded()) {
				loadingResource = next;
			}
		}

		while (loadingResource >= 0) {
			HWResource resource = activeResources.get(loadingResource);
			if (resource != null && resource.isLoaded()) {
				++resourceLoaded;
				loadingResource = activeResources.next(loadingResource);
			} else {
				break;
			}

		}

		// Example: 3 of 4 active resources counted gives 0.75. True is returned even on the tick
		// that finishes loading, and the next call returns false.
		fraction = (float) resourceLoaded / activeResources.getCount();
		return true;
	}

}
