package com.privalor.basket.opengl;

import java.nio.Buffer;

/**
 * OpenGL ES 1.x fixed-function calls used by the GL10 render paths. The constants carry the
 * standard GL values, so the GL20 paths may use them too.
 */
public interface GL10 extends GLCommon {

		public final static int GL_ONE = 1;
		public final static int GL_TRIANGLE_STRIP = 0x0005;
		public final static int GL_ONE_MINUS_SRC_ALPHA = 0x0303;
		public final static int GL_FRONT = 0x0404;
		/**
		 * GL_CW sets clockwise front faces through glFrontFace; with GL_CULL_FACE on, the winding
		 * of every quad has to agree with it.
		 */
		public final static int GL_CW = 0x0900;
		public final static int GL_CULL_FACE = 0x0B44;
		public final static int GL_LIGHTING = 0x0B50;
		public final static int GL_BLEND = 0x0BE2;
		public final static int GL_SCISSOR_TEST = 0x0C11;
		public final static int GL_AMBIENT = 0x1200;
		public final static int GL_DIFFUSE = 0x1201;
		public final static int GL_POSITION = 0x1203;
		public final static int GL_UNSIGNED_BYTE = 0x1401;
		public final static int GL_UNSIGNED_SHORT = 0x1403;
		public final static int GL_FLOAT = 0x1406;
		public final static int GL_LIGHT0 = 0x4000;
		/**
		 * This has the same value as GL_LIGHT0. One is a light name and the other is a glClear
		 * mask bit, so the two never meet in one call.
		 */
		public final static int GL_COLOR_BUFFER_BIT = 0x4000;
		public final static int GL_VERTEX_ARRAY = 0x8074;
		public final static int GL_NORMAL_ARRAY = 0x8075;
		public final static int GL_COLOR_ARRAY = 0x8076;
		public final static int GL_TEXTURE_COORD_ARRAY = 0x8078;

		/**
		 * Gives the current colour, which is used while GL_COLOR_ARRAY is disabled.
		 */
		public void glColor4f(float red, float green, float blue, float alpha) ;

		public void glEnableClientState(int array) ;

		public void glDisableClientState(int array) ;

		/**
		 * m is a Matrix buffer: 16 native-order floats, column-major.
		 */
		public void glLoadMatrixf(Buffer m) ;

		/**
		 * glLightfv with the four values {p0, p1, p2, p3}.
		 */
		public void glLightf4(int light, int pname, float p0, float p1, float p2, float p3) ;

		/**
		 * These pointer calls read client memory. A stride of 0 means the elements are tightly
		 * packed.
		 */
		public void glVertexPointer(int size, int type, int stride, Buffer pointer) ;

		public void glTexCoordPointer(int size, int type, int stride, Buffer pointer) ;

		public void glNormalPointer(int type, int stride, Buffer pointer) ;

		/**
		 * The array starts offset bytes into pointer; so do the two calls below.
		 */
		public void glVertexPointerV(int size, int type, int stride, Buffer pointer, int offset) ;

		public void glTexCoordPointerV(int size, int type, int stride, Buffer pointer, int offset) ;

		public void glColorPointerV(int size, int type, int stride, Buffer pointer, int offset) ;

		/**
		 * count is the number of indices. type is GL_UNSIGNED_BYTE or GL_UNSIGNED_SHORT, and it
		 * must match the element width of the indices buffer.
		 */
		public void glDrawElements(int mode, int count, int type, Buffer indices) ;
}
