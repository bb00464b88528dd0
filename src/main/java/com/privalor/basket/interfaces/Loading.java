/*
 * Declares load and render steps, each in both a GL10 and a GL20 form.
 */
package com.privalor.basket.interfaces;

import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;

public interface Loading {

    void load(GL10 gl10);
    void load(GL20 gl20);

    void render(GL10 gl10);
    void render(GL20 gl20);

}
