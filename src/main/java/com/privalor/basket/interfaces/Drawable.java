package com.privalor.basket.interfaces;

import android.view.KeyEvent;

import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;

public interface Drawable {
    /**
     * Draw data prepared here is later handed back to render and, once done, to releaseData.
     */
    void commit(Engine engine, RenderQueueManager renderQueueManager);
    void releaseData(Object drawData);
    void render(GL10 gl10, Object drawData);
    void render(GL20 gl20, Object drawData);

    /**
     * deltaTime is the elapsed time since the last tick.
     */
    void tick(long deltaTime);

    /**
     * Called when engine receives touch down event.
     * @param pointerID id of the touching pointer
     * @return returns true if event was consumed
     */
    boolean onTouchDown(int pointerID);
    /**
     * Return true if the key event was consumed.
     */
    boolean onKeyEvent(int keyCode, KeyEvent event);
}
