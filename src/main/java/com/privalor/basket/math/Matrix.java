package com.privalor.basket.math;

import com.privalor.basket.util.Util;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@SuppressWarnings({"unused", "deprecation"})
public class Matrix {
    // Sixteen floats, one 4x4 matrix, held in native-accessible memory so the native calls can
    // work on it directly.
    protected ByteBuffer buffer = Util.createFloatBuffer(16);
    // Shared instance; changing it changes the identity matrix for every user.
    public static final Matrix IdentityMatrix;

    public Matrix(){}

    public void getTransposeTo(Matrix dest) {
    }

    public Buffer getBuffer() {
        return buffer;
    }

    // dest must hold at least 16 floats. The byte buffer's position is left at 0 afterwards, so
    // later native calls see the matrix from its start.
    public void getArray(float[] dest) {
        buffer.asFloatBuffer().get(dest);
        buffer.position(0);
    }

    public void setArray(float[] values) {
        Util.copyFloatBuffer(values, buffer);
    }


    /**
     * Copy this Matrix into dest.
     */
    public void copyTo(Matrix dest) {
        // The native copy takes the destination first and the source second.
        nativeCopy(dest.buffer, buffer);
    }

    /**
     * Returns a new copy of this Matrix.
     */
    public Matrix copy() {
        Matrix dest = new Matrix();
        nativeCopy(dest.buffer, buffer);
        return dest;
    }

    public void loadIdentity() {
        nativeLoadIdentity(buffer);
    }

    /**
     * Replace this Matrix with a 2D orthographic projection.
     */
    public void loadOrtho2D(float centerX, float centerY, float width, float height) {
        nativeLoadOrtho2D(buffer, centerX, centerY, width, height);
    }

    /**
     * Multiply this Matrix with m. Analog to glMultMatrixf
     */
    public void multiWith(Matrix m) {
        nativeMultiWith(buffer, m.buffer);
    }

    /**
     * Push rotation angle to this Matrix. Analog to glRotatef(angle, 0, 0, 1)
     *
     * @param angle
     */
    public void pushRotation2D(float angle) {
        nativePushRotation2D(buffer, angle);
    }

    /**
     * Push (sx, sy) to this Matrix. Analog to glScalef(sx, sy, 1)
     */
    public void pushScale2D(float sx, float sy) {
        nativePushScale2D(buffer, sx, sy);
    }

    /**
     * Push (tx, ty) to this Matrix. Analog to glTranslatef(tx, ty, 0)
     */
    public void pushTranslate2D(float tx, float ty) {
        nativePushTranslate2D(buffer, tx, ty);
    }

    static {
        System.loadLibrary("basket");
        nativeClassInit();
        IdentityMatrix = new Matrix();
        IdentityMatrix.loadIdentity();
    }

    private static native void nativeClassInit();

    /**
     * Write Matrix from Quaterion w, x, y, z
     */
    native void nativeWriteMatrixFromQuaternion(Buffer matrixBuffer,
            float w, float x, float y, float z);


    private static native void nativeLoadIdentity(Buffer m);

    private static native void nativeMultiWith(Buffer m1, Buffer m2);

    private static native void nativeLoadOrtho2D(Buffer m,
            float centerX, float centerY, float width, float height);

    private static native void nativePushRotation2D(Buffer m, float angle);

    private static native void nativePushScale2D(Buffer m, float x, float y);

    private static native void nativePushTranslate2D(Buffer m, float x, float y);

    private static native void nativeCopy(Buffer dest, Buffer src);
}
