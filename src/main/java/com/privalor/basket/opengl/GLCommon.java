/*
 * Declares the OpenGL ES calls and texture filter constants that GL20 builds on: texture binding,
 * blending, clearing, depth, stencil, culling, drawing, error and string queries, and viewport and
 * scissor. By extending the platform GL type, any implementation can be passed wherever that type
 * is expected.
 */
package com.privalor.basket.opengl;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL;

/**
 * The platform GL type declares no methods, so every call available here is one listed in this
 * interface.
 */
public interface GLCommon extends GL{


		//-----------------------------------
		//OpenGL ES 共通
		//-----------------------------------

		public final static int GL_TEXTURE_2D = 0x0DE1;
		/**
		 * These texture names and values equal the ones in GL20. GL20's declarations hide these
		 * for GL20 references, but since the values match, either gives the same int.
		 */
		public final static int GL_TEXTURE_MAG_FILTER = 0x2800;
		public final static int GL_TEXTURE_MIN_FILTER = 0x2801;
		public final static int GL_LINEAR = 0x2601;
		public final static int GL_NEAREST_MIPMAP_LINEAR = 0x2702;
		public final static int GL_LINEAR_MIPMAP_LINEAR = 0x2703;
		public final static int GL_NEAREST = 0x2600;
		public final static int GL_LINEAR_MIPMAP_NEAREST = 0x2701;
		public final static int GL_NEAREST_MIPMAP_NEAREST = 0x2700;

		public int glVersion() ;

		public void glActiveTexture(int texture) ;

		public void glBindTexture(int target, int texture) ;

		public void glBlendFunc(int sfactor, int dfactor) ;

		public void glClear(int mask) ;

		public void glClearColor(float red, float green, float blue, float alpha) ;

		/**
		 * The x suffix means 16.16 fixed point, so full intensity 1.0 is passed as 0x10000, which
		 * is 65536.
		 */
		public void glClearColorx(int red, int green, int blue, int alpha) ;

		public void glClearDepthf(float depth) ;


		public void glClearStencil(int s) ;

		public void glColorMask(boolean red, boolean green, boolean blue, boolean alpha) ;

		public void glCopyTexImage2D(int target, int level, int internalformat, int x, int y,
									 int width, int height, int border) ;

		public void glCopyTexSubImage2D(int target, int level, int xoffset, int yoffset, int x, int y,
										int width, int height) ;

		public void glCullFace(int mode) ;

		/**
		 * This frees one texture name per call, matching glGenTexture, which returns one new name
		 * as an int.
		 */
		public void glDeleteTexture(int texture) ;

		public void glDepthFunc(int func) ;

		public void glDepthMask(boolean flag) ;

		public void glDepthRangef(float zNear, float zFar) ;

		public void glDisable(int cap) ;

		/**
		 * This draws count vertices starting at index first, using a mode from GL20's BeginMode
		 * group.
		 */
		public void glDrawArrays(int mode, int first, int count) ;

		public void glEnable(int cap) ;

		public void glFinish() ;

		public void glFlush() ;

		public void glFrontFace(int mode) ;

		public int glGenTexture() ;

		public int glGetError() ;

		public String glGetString(int name) ;


		public void glHint(int target, int mode) ;

		public void glLineWidth(float width) ;

		public void glPixelStorei(int pname, int param) ;

		public void glPolygonOffset(float factor, float units) ;

		/**
		 * The scissor box clips drawing only while GL_SCISSOR_TEST is enabled.
		 */
		public void glScissor(int x, int y, int width, int height) ;

		public void glStencilFunc(int func, int ref, int mask) ;

		public void glStencilMask(int mask) ;

		public void glStencilOp(int fail, int zfail, int zpass) ;

		public void glTexParameterf(int target, int pname, float param) ;

		/**
		 * This maps normalised device coordinates to this window rectangle, in pixels from the
		 * lower-left corner.
		 */
		public void glViewport(int x, int y, int width, int height) ;

		public void bglWriteRect2DPoint(Buffer direct, float x, float y, float width, float height);

}
