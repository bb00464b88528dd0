/*
 * Exposes float trigonometric functions and square root as native methods.
 */
package com.privalor.basket.math;

public class MathUtil {

    static {
        // Binds these native methods when the class initializes; if the library cannot be found,
        // loading throws.
        System.loadLibrary("basket");
    }

    public static native float sin(float x);
    public static native float cos(float x);
    public static native float tan(float x);

    public static native float atan(float x);
    public static native float atan2(float y, float x);

    public static native float asin(float x);
    public static native float acos(float x);

    public static native float sqrt(float x);
}
