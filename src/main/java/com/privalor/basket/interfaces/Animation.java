/*
 * Declares an animation whose progress lives in opaque state objects from createState, advanced by
 * tickState and committed to an Engine.
 */
package com.privalor.basket.interfaces;

public interface Animation {

    boolean tickState(Object animState, long deltaTime);
    boolean commitWith(Engine engine, int frameNo, Object drawData);
    boolean commitWith(Engine engine, Object animState, Object drawData);

    Object createState();
    void setRepeat(Object animState, boolean isInfinity);
    void restart(Object animState);

}
