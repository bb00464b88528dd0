/*
 * Declares an engine offering a matrix stack, a loading hook, texture unloading and lifecycle
 * calls.
 */
package com.privalor.basket.interfaces;

import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.MatrixStack;

public interface Engine {

    MatrixStack getMatrixStack();
    void setLoading(Loading loading);
    void unLoadTexture(Texture texture);
    void pause();
    void resume();
    void destroy();

}
