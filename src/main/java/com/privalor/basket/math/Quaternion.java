package com.privalor.basket.math;

public class Quaternion {
    public float c = 1, x = 0, y = 0, z = 0;

    public void copyFrom(Quaternion a) {
        this.c = a.c;
        this.x = a.x;
        this.y = a.y;
        this.z = a.z;
    }

    /**
     * Replaces this with this times a. The old components are saved first because each new one
     * reads all four old values.
     */
    public void mulWith(Quaternion a) {
        final float ac = this.c;
        final float ax = this.x;
        final float ay = this.y;
        final float az = this.z;

        final float bc = a.c;
        final float bx = a.x;
        final float by = a.y;
        final float bz = a.z;

        this.c = ac * bc - ax * bx - ay * by - az * bz;
        this.x = ac * bx + ax * bc + ay * bz - by * az;
        this.y = ac * by - ax * bz + ay * bc + az * bx;
        this.z = ac * bz + ax * by - ay * bx + az * bc;
    }

    public void loadWith(float angle, float x, float y, float z) {
        // The inverse axis length, so the axis needs no prior normalizing, and half the angle, as
        // a unit quaternion holds. For axis (0, 0, 2) it is 0.5, giving z = sin(angle / 2). A zero
        // axis divides by zero and yields non-finite values.
        final float ilen2 = 1f / MathUtil.sqrt(x * x + y * y + z * z);
        final float cos = MathUtil.cos(angle / 2);
        final float sin = MathUtil.sin(angle / 2);

        this.c = cos;
        this.x = ilen2 * x * sin;
        this.y = ilen2 * y * sin;
        this.z = ilen2 * z * sin;
    }

    public void normalize() {
        // A zero quaternion gives an infinite scale and NaN components.
        final float s = 1f / MathUtil.sqrt(this.c * this.c + this.x * this.x
                + this.y * this.y + this.z * this.z);

        this.c *= s;
        this.x *= s;
        this.y *= s;
        this.z *= s;
    }

    /**
     * For a unit quaternion the conjugate is its inverse rotation.
     */
    public void getConjugate(Quaternion out) {
        out.c = this.c;
        out.x = -this.x;
        out.y = -this.y;
        out.z = -this.z;
    }

    public void getMatrix(Matrix out) {
        out.nativeWriteMatrixFromQuaternion(out.getBuffer(), c, x, y, z);
    }

}
