/*
 * Declares hooks called around a commit to a RenderQueueManager, plus a tick taking elapsed time.
 */
package com.privalor.basket.interfaces;

import com.privalor.basket.RenderQueueManager;

public interface Modifier {
    void precommit(Engine engine, RenderQueueManager renderQueueManager);
    void postcommit(Engine engine, RenderQueueManager renderQueueManager);

    void tick(long deltaTime);

}
