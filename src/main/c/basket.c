/*
 * Native part of the basket engine.
 *
 * Buffers are direct, native-order ByteBuffers; offsets and counts are in floats (index buffers:
 * bytes). Matrices are 16 floats, column-major, as glUniformMatrix4fv(transpose=false) and
 * glLoadMatrixf read them. Quads are written in strip order (x,y),(x,y+h),(x+w,y),(x+w,y+h).
 */
#include <jni.h>
#include <math.h>
#include <string.h>

#define DEG2RAD 0.017453292519943295f

static float *fbuf(JNIEnv *env, jobject buffer)
{
	return (float *) (*env)->GetDirectBufferAddress(env, buffer);
}

/* Six byte indices per quad, stitching the quads into one triangle strip with degenerate
 * triangles: 4k,4k,4k+1,4k+2,4k+3,4k+3. */
static void write_rects_index(unsigned char *p, int count)
{
	int k;
	for (k = 0; k < count; k++) {
		unsigned char b = (unsigned char) (4 * k);
		*p++ = b;
		*p++ = b;
		*p++ = b + 1;
		*p++ = b + 2;
		*p++ = b + 3;
		*p++ = b + 3;
	}
}

static void write_rect(float *p, float x, float y, float w, float h)
{
	p[0] = x;
	p[1] = y;
	p[2] = x;
	p[3] = y + h;
	p[4] = x + w;
	p[5] = y;
	p[6] = x + w;
	p[7] = y + h;
}

static void load_identity(float *m)
{
	memset(m, 0, 16 * sizeof(float));
	m[0] = m[5] = m[10] = m[15] = 1.0f;
}

/* com.privalor.basket.util.Util */

JNIEXPORT void JNICALL Java_com_privalor_basket_util_Util_nativeClassInit(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_privalor_basket_util_Util_copyFloatBuffer(JNIEnv *env, jclass cls,
		jobject dst, jint dstPos, jobject src, jint srcPos, jint count)
{
	memmove(fbuf(env, dst) + dstPos, fbuf(env, src) + srcPos, count * sizeof(float));
}

JNIEXPORT void JNICALL Java_com_privalor_basket_util_Util_writeLine2D(JNIEnv *env, jclass cls,
		jobject buffer, jint offset, jfloat x0, jfloat y0, jfloat x1, jfloat y1)
{
	float *p = fbuf(env, buffer) + offset;
	p[0] = x0;
	p[1] = y0;
	p[2] = x1;
	p[3] = y1;
}

JNIEXPORT void JNICALL Java_com_privalor_basket_util_Util_writeRect2D(JNIEnv *env, jclass cls,
		jobject buffer, jint offset, jfloat x, jfloat y, jfloat width, jfloat height)
{
	write_rect(fbuf(env, buffer) + offset, x, y, width, height);
}

JNIEXPORT void JNICALL Java_com_privalor_basket_util_Util_writeRectsIndexBuffer(JNIEnv *env, jclass cls,
		jobject buffer, jint count)
{
	write_rects_index((unsigned char *) (*env)->GetDirectBufferAddress(env, buffer), count);
}

/* com.privalor.basket.math.MathUtil (degrees, as the game passes them) */

JNIEXPORT jfloat JNICALL Java_com_privalor_basket_math_MathUtil_sin(JNIEnv *env, jclass cls, jfloat x)
{
	return sinf(x * DEG2RAD);
}

JNIEXPORT jfloat JNICALL Java_com_privalor_basket_math_MathUtil_cos(JNIEnv *env, jclass cls, jfloat x)
{
	return cosf(x * DEG2RAD);
}

JNIEXPORT jfloat JNICALL Java_com_privalor_basket_math_MathUtil_tan(JNIEnv *env, jclass cls, jfloat x)
{
	return tanf(x * DEG2RAD);
}

JNIEXPORT jfloat JNICALL Java_com_privalor_basket_math_MathUtil_atan(JNIEnv *env, jclass cls, jfloat x)
{
	return atanf(x) / DEG2RAD;
}

JNIEXPORT jfloat JNICALL Java_com_privalor_basket_math_MathUtil_atan2(JNIEnv *env, jclass cls, jfloat y, jfloat x)
{
	return atan2f(y, x) / DEG2RAD;
}

JNIEXPORT jfloat JNICALL Java_com_privalor_basket_math_MathUtil_asin(JNIEnv *env, jclass cls, jfloat x)
{
	return asinf(x) / DEG2RAD;
}

JNIEXPORT jfloat JNICALL Java_com_privalor_basket_math_MathUtil_acos(JNIEnv *env, jclass cls, jfloat x)
{
	return acosf(x) / DEG2RAD;
}

JNIEXPORT jfloat JNICALL Java_com_privalor_basket_math_MathUtil_sqrt(JNIEnv *env, jclass cls, jfloat x)
{
	return sqrtf(x);
}

/* com.privalor.basket.math.Matrix: the push calls post-multiply, as glTranslatef/glRotatef/glScalef */

JNIEXPORT void JNICALL Java_com_privalor_basket_math_Matrix_nativeClassInit(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_privalor_basket_math_Matrix_nativeWriteMatrixFromQuaternion(JNIEnv *env,
		jobject thiz, jobject matrixBuffer, jfloat w, jfloat x, jfloat y, jfloat z)
{
	float *m = fbuf(env, matrixBuffer);
	m[0] = 1.0f - 2.0f * (y * y + z * z);
	m[1] = 2.0f * (x * y + w * z);
	m[2] = 2.0f * (x * z - w * y);
	m[3] = 0.0f;
	m[4] = 2.0f * (x * y - w * z);
	m[5] = 1.0f - 2.0f * (x * x + z * z);
	m[6] = 2.0f * (y * z + w * x);
	m[7] = 0.0f;
	m[8] = 2.0f * (x * z + w * y);
	m[9] = 2.0f * (y * z - w * x);
	m[10] = 1.0f - 2.0f * (x * x + y * y);
	m[11] = 0.0f;
	m[12] = m[13] = m[14] = 0.0f;
	m[15] = 1.0f;
}

JNIEXPORT void JNICALL Java_com_privalor_basket_math_Matrix_nativeLoadIdentity(JNIEnv *env, jclass cls, jobject m)
{
	load_identity(fbuf(env, m));
}

/* m1 = m1 * m2 */
JNIEXPORT void JNICALL Java_com_privalor_basket_math_Matrix_nativeMultiWith(JNIEnv *env, jclass cls,
		jobject m1, jobject m2)
{
	float *a = fbuf(env, m1);
	float *b = fbuf(env, m2);
	float r[16];
	int c, i;
	for (c = 0; c < 4; c++)
		for (i = 0; i < 4; i++)
			r[c * 4 + i] = a[i] * b[c * 4] + a[4 + i] * b[c * 4 + 1]
					+ a[8 + i] * b[c * 4 + 2] + a[12 + i] * b[c * 4 + 3];
	memcpy(a, r, sizeof(r));
}

/* The callers pass the centre and the size of the view (Layer.java:62, GameLoading.java:168):
 * x grows to the right and y grows downwards, (cx, cy) lands in the middle of the viewport. */
JNIEXPORT void JNICALL Java_com_privalor_basket_math_Matrix_nativeLoadOrtho2D(JNIEnv *env, jclass cls,
		jobject m, jfloat cx, jfloat cy, jfloat width, jfloat height)
{
	float *p = fbuf(env, m);
	load_identity(p);
	p[0] = 2.0f / width;
	p[5] = -2.0f / height;
	p[12] = -2.0f * cx / width;
	p[13] = 2.0f * cy / height;
}

/* angle in degrees, counter-clockwise on the y-down screen: PoolStick turns by 180 - aim to lie
 * behind the cue ball */
JNIEXPORT void JNICALL Java_com_privalor_basket_math_Matrix_nativePushRotation2D(JNIEnv *env, jclass cls,
		jobject m, jfloat angle)
{
	float *p = fbuf(env, m);
	float c = cosf(angle * DEG2RAD);
	float s = -sinf(angle * DEG2RAD);
	int i;
	for (i = 0; i < 4; i++) {
		float a0 = p[i];
		float a1 = p[4 + i];
		p[i] = c * a0 + s * a1;
		p[4 + i] = c * a1 - s * a0;
	}
}

JNIEXPORT void JNICALL Java_com_privalor_basket_math_Matrix_nativePushScale2D(JNIEnv *env, jclass cls,
		jobject m, jfloat x, jfloat y)
{
	float *p = fbuf(env, m);
	int i;
	for (i = 0; i < 4; i++) {
		p[i] *= x;
		p[4 + i] *= y;
	}
}

JNIEXPORT void JNICALL Java_com_privalor_basket_math_Matrix_nativePushTranslate2D(JNIEnv *env, jclass cls,
		jobject m, jfloat x, jfloat y)
{
	float *p = fbuf(env, m);
	int i;
	for (i = 0; i < 4; i++)
		p[12 + i] += p[i] * x + p[4 + i] * y;
}

JNIEXPORT void JNICALL Java_com_privalor_basket_math_Matrix_nativeCopy(JNIEnv *env, jclass cls,
		jobject dest, jobject src)
{
	memmove(fbuf(env, dest), fbuf(env, src), 16 * sizeof(float));
}

/* com.privalor.basket.particle.StaticImageParticle: per sprite 4 vertices in strip order, at
 * sprite id * 8 floats (positions) and id * 16 floats (RGBA colours). */

JNIEXPORT void JNICALL Java_com_privalor_basket_particle_StaticImageParticle_nativeClassInit(JNIEnv *env, jclass cls)
{
}

/* A radiusx by radiusy half-size quad centred on (x, y), turned by angle degrees. */
JNIEXPORT void JNICALL Java_com_privalor_basket_particle_StaticImageParticle_nativeWriteVertexBuffer(JNIEnv *env,
		jclass cls, jobject vertexBuffer, jint id, jfloat x, jfloat y, jfloat radiusx, jfloat radiusy,
		jfloat angle)
{
	float *p = fbuf(env, vertexBuffer) + id * 8;
	float c = cosf(angle * DEG2RAD);
	float s = sinf(angle * DEG2RAD);
	float cx = c * radiusx, sx = s * radiusx;
	float cy = c * radiusy, sy = s * radiusy;
	/* (-rx,-ry), (-rx,ry), (rx,-ry), (rx,ry) */
	p[0] = x - cx + sy;
	p[1] = y - sx - cy;
	p[2] = x - cx - sy;
	p[3] = y - sx + cy;
	p[4] = x + cx + sy;
	p[5] = y + sx - cy;
	p[6] = x + cx - sy;
	p[7] = y + sx + cy;
}

JNIEXPORT void JNICALL Java_com_privalor_basket_particle_StaticImageParticle_nativeWriteColorBuffer(JNIEnv *env,
		jclass cls, jobject buffer, jint id, jfloat r, jfloat g, jfloat b, jfloat a)
{
	float *p = fbuf(env, buffer) + id * 16;
	int i;
	for (i = 0; i < 4; i++) {
		*p++ = r;
		*p++ = g;
		*p++ = b;
		*p++ = a;
	}
}

/* count quads covering (0,0)-(w,h) of the texture, v = 0 at the top of the image */
JNIEXPORT void JNICALL Java_com_privalor_basket_particle_StaticImageParticle_nativeWriteTexcoordBuffer(JNIEnv *env,
		jclass cls, jobject buffer, jint count, jfloat w, jfloat h)
{
	float *p = fbuf(env, buffer);
	int i;
	for (i = 0; i < count; i++)
		write_rect(p + i * 8, 0.0f, 0.0f, w, h);
}

JNIEXPORT void JNICALL Java_com_privalor_basket_particle_StaticImageParticle_nativeWriteIndexBuffer(JNIEnv *env,
		jclass cls, jobject buffer, jint count)
{
	write_rects_index((unsigned char *) (*env)->GetDirectBufferAddress(env, buffer), count);
}
