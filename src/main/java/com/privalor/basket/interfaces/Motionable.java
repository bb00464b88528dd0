/*
 * Declares motion callbacks keyed by pointer id, plus an isInside hit test for a point.
 */
package com.privalor.basket.interfaces;

public interface Motionable {
    void onMotionBegin(int pointerId, float x, float y);
    void onMotionOver(int pointerId, float x, float y);
    void onMotionMove(int pointerId, float x, float y);
    void onMotionCancel(int pointerId);

    boolean isInside(float x, float y);
}
