/*
 * Double-buffers a list of drawables with per-item data. The logic side calls Clear, then add,
 * filling backup. Swap then exchanges the backup and rendering arrays and counts, so the renderer
 * draws the last committed list while the next one is built. bDirty is the handshake between them:
 * Clear marks a new list, and Swap consumes it. A separate locked queue defers texture unloads to
 * the renderer.
 */
package com.privalor.basket;

import com.privalor.basket.interfaces.Drawable;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.GLHelper;

public class RenderQueueManager{

	/**
	 * add has no bound check, so each frame must stay within 2048 entries.
	 */
	private static final int MAX_QUEUE_COUNT = 2048;

	/**
	 * True means the current list has already been swapped out; Swap waits until Clear resets it.
	 */
	private boolean bDirty = true;
	private Drawable [] backup = new Drawable[MAX_QUEUE_COUNT];
	private Drawable [] rendering = new Drawable[MAX_QUEUE_COUNT];

	private Object[] backupData = new Object[MAX_QUEUE_COUNT];
	private Object[] renderingData = new Object[MAX_QUEUE_COUNT]; 

	private int backupCount = 0;
	private int renderingCount = 0;
	
	public boolean paused = false;
	
	private Texture[] unLoadTexture = new Texture[1000];
	private int unloadCount = 0;	
	private byte[] lock = new byte[0];

	public void add(Drawable drawable , Object data ){
		backup[ backupCount ] = drawable;
		backupData[backupCount] = data;
		backupCount ++;
	}

 	public int getRenderingCount() {
		return renderingCount;
	}

 	public Object[] getRenderingData(){
 		return renderingData;
 	}
 	
	public Drawable[] getRenderingList() {
		return rendering;
	}
	
	/**
	 * backup now holds the list swapped out by the previous Swap. Each entry gets releaseData for
	 * the data it was added with before the slot is emptied.
	 */
	public void Clear(){
		bDirty = false;
		for ( int i = 0 ; i < backupCount ; i ++ ){
			backup[i].releaseData(backupData[i]);
			backup[i] = null;
			backupData[i] = null;
		}
		backupCount = 0;
	}

	public boolean Swap()
	{
		synchronized(this)
		{
		
	    // A wake-up while paused returns false without swapping. The paused flag is checked only
	    // after a wait.
	    while (bDirty) {
	        try {
	            // Wait for the logic frame to tell us it's cool to swap buffers
	            wait();
	        } catch (InterruptedException e) {
	        }
	        if (paused) {
	            return false;
	        }
	        
	    }
	    bDirty = true;
			
	    Drawable[] tempdb= backup;
	    backup= rendering;
	    rendering = tempdb;

	    Object[] tempdb2 = backupData;
	    backupData = renderingData;
	    renderingData = tempdb2;
	    
	    int temp = backupCount;
	    backupCount = renderingCount;
	    renderingCount = temp;
		}
		
		return true;
	}
	
	/**
	 * Same unchecked pattern as add, with room for 1000 textures between drains.
	 */
	public void unLoadTexture(Texture t){
		synchronized(lock){
			unLoadTexture[unloadCount] = t;
			unloadCount++;
		}
	}
	/**
	 * Unloads with the GL object stored in GLHelper, then empties the queue.
	 */
	public void unLoadTextureInRender() {
		synchronized(lock){
			for(int i = 0;i<unloadCount;i++){
				unLoadTexture[i].unload(GLHelper.gl);
			}
			unloadCount = 0;	
		}
	}

}
