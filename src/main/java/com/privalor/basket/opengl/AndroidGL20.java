/*
 * Adapts the engine's GL20 interface to Android's static GLES20 bindings, so each call acts on
 * whatever GL context is current on the calling thread. Most methods pass their arguments straight
 * through. A few change types on the way: single texture names are wrapped in one-element arrays,
 * fixed-point clear colours are scaled to floats, byte-array shader sources are decoded as UTF-8,
 * and matrix and vertex buffers are reinterpreted or repositioned. The bgl-prefixed methods bundle
 * several steps into one call: compile or link, check the status, log and delete on failure, and
 * return 0 in that case.
 */
package com.privalor.basket.opengl;

import android.opengl.GLES20;
import android.util.Log;

import com.privalor.basket.util.Util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * GL20 over android.opengl.GLES20. Stateless; use it on the GL thread only.
 */
public class AndroidGL20 implements GL20 {

	@Override
	public int glVersion() {
		// Reports the version constant declared on the GL20 interface; the driver is not queried.
		return GL20.version;
	}

	@Override
	public void glActiveTexture(int texture) {
		GLES20.glActiveTexture(texture);
	}

	@Override
	public void glBindTexture(int target, int texture) {
		GLES20.glBindTexture(target, texture);
	}

	@Override
	public void glBlendFunc(int sfactor, int dfactor) {
		GLES20.glBlendFunc(sfactor, dfactor);
	}

	@Override
	public void glClear(int mask) {
		GLES20.glClear(mask);
	}

	@Override
	public void glClearColor(float red, float green, float blue, float alpha) {
		GLES20.glClearColor(red, green, blue, alpha);
	}

	@Override
	public void glClearColorx(int red, int green, int blue, int alpha) {
		// GLfixed values carry 16 fraction bits, so 65536 stands for 1.0: a red of 32768 becomes
		// 0.5f. GLES20 has no fixed-point clear call, so the conversion is done here.
		GLES20.glClearColor(red / 65536f, green / 65536f, blue / 65536f, alpha / 65536f);
	}

	@Override
	public void glClearDepthf(float depth) {
		GLES20.glClearDepthf(depth);
	}

	@Override
	public void glClearStencil(int s) {
		GLES20.glClearStencil(s);
	}

	@Override
	public void glColorMask(boolean red, boolean green, boolean blue, boolean alpha) {
		GLES20.glColorMask(red, green, blue, alpha);
	}

	@Override
	public void glCopyTexImage2D(int target, int level, int internalformat, int x, int y,
								 int width, int height, int border) {
		GLES20.glCopyTexImage2D(target, level, internalformat, x, y, width, height, border);
	}

	@Override
	public void glCopyTexSubImage2D(int target, int level, int xoffset, int yoffset, int x, int y,
									int width, int height) {
		GLES20.glCopyTexSubImage2D(target, level, xoffset, yoffset, x, y, width, height);
	}

	@Override
	public void glCullFace(int mode) {
		GLES20.glCullFace(mode);
	}

	@Override
	public void glDeleteTexture(int texture) {
		// GLES20 deletes names only from an array, so the single name is wrapped in one; GL
		// silently ignores name 0.
		GLES20.glDeleteTextures(1, new int[] { texture }, 0);
	}

	@Override
	public void glDepthFunc(int func) {
		GLES20.glDepthFunc(func);
	}

	@Override
	public void glDepthMask(boolean flag) {
		GLES20.glDepthMask(flag);
	}

	@Override
	public void glDepthRangef(float zNear, float zFar) {
		GLES20.glDepthRangef(zNear, zFar);
	}

	@Override
	public void glDisable(int cap) {
		GLES20.glDisable(cap);
	}

	@Override
	public void glDrawArrays(int mode, int first, int count) {
		GLES20.glDrawArrays(mode, first, count);
	}

	@Override
	public void glEnable(int cap) {
		GLES20.glEnable(cap);
	}

	@Override
	public void glFinish() {
		GLES20.glFinish();
	}

	@Override
	public void glFlush() {
		GLES20.glFlush();
	}

	@Override
	public void glFrontFace(int mode) {
		GLES20.glFrontFace(mode);
	}

	@Override
	public int glGenTexture() {
		// glGenTextures writes one new name at index 0 of this array, and that name is the value
		// returned.
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		return textures[0];
	}

	@Override
	public int glGetError() {
		// Each call returns and clears a single error flag; GL may hold several, so callers that
		// want all of them must call until GL_NO_ERROR comes back.
		return GLES20.glGetError();
	}

	@Override
	public String glGetString(int name) {
		return GLES20.glGetString(name);
	}

	@Override
	public void glHint(int target, int mode) {
		GLES20.glHint(target, mode);
	}

	@Override
	public void glLineWidth(float width) {
		GLES20.glLineWidth(width);
	}

	@Override
	public void glPixelStorei(int pname, int param) {
		GLES20.glPixelStorei(pname, param);
	}

	@Override
	public void glPolygonOffset(float factor, float units) {
		GLES20.glPolygonOffset(factor, units);
	}

	@Override
	public void glScissor(int x, int y, int width, int height) {
		GLES20.glScissor(x, y, width, height);
	}

	@Override
	public void glStencilFunc(int func, int ref, int mask) {
		GLES20.glStencilFunc(func, ref, mask);
	}

	@Override
	public void glStencilMask(int mask) {
		GLES20.glStencilMask(mask);
	}

	@Override
	public void glStencilOp(int fail, int zfail, int zpass) {
		GLES20.glStencilOp(fail, zfail, zpass);
	}

	@Override
	public void glTexParameterf(int target, int pname, float param) {
		GLES20.glTexParameterf(target, pname, param);
	}

	@Override
	public void glViewport(int x, int y, int width, int height) {
		GLES20.glViewport(x, y, width, height);
	}

	/**
	 * The callers pass x, y, width, height (GameLoading.java:218); same layout as Util.writeRect2D.
	 */
	@Override
	public void bglWriteRect2DPoint(Buffer direct, float x, float y, float width, float height) {
		// Makes no GL call at all; the work is done entirely by Util.writeRect2D.
		Util.writeRect2D(direct, 0, x, y, width, height);
	}

	@Override
	public void glAttachShader(int program, int shader) {
		GLES20.glAttachShader(program, shader);
	}

	@Override
	public void glBindAttribLocation(int program, int index, String name) {
		GLES20.glBindAttribLocation(program, index, name);
	}

	@Override
	public void glBindBuffer(int target, int buffer) {
		GLES20.glBindBuffer(target, buffer);
	}

	@Override
	public void glBindFramebuffer(int target, int framebuffer) {
		GLES20.glBindFramebuffer(target, framebuffer);
	}

	@Override
	public void glBindRenderbuffer(int target, int renderbuffer) {
		GLES20.glBindRenderbuffer(target, renderbuffer);
	}

	@Override
	public void glBlendColor(float red, float green, float blue, float alpha) {
		GLES20.glBlendColor(red, green, blue, alpha);
	}

	@Override
	public void glBlendEquation(int mode) {
		GLES20.glBlendEquation(mode);
	}

	@Override
	public void glBlendEquationSeparate(int modeRGB, int modeAlpha) {
		GLES20.glBlendEquationSeparate(modeRGB, modeAlpha);
	}

	@Override
	public void glBlendFuncSeparate(int srcRGB, int dstRGB, int srcAlpha, int dstAlpha) {
		GLES20.glBlendFuncSeparate(srcRGB, dstRGB, srcAlpha, dstAlpha);
	}

	@Override
	public int glCheckFramebufferStatus(int target) {
		return GLES20.glCheckFramebufferStatus(target);
	}

	@Override
	public void glCompileShader(int shader) {
		GLES20.glCompileShader(shader);
	}

	@Override
	public int glCreateProgram() {
		return GLES20.glCreateProgram();
	}

	@Override
	public int glCreateShader(int type) {
		return GLES20.glCreateShader(type);
	}

	@Override
	public void glDeleteProgram(int program) {
		GLES20.glDeleteProgram(program);
	}

	@Override
	public void glDeleteShader(int shader) {
		GLES20.glDeleteShader(shader);
	}

	@Override
	public void glDetachShader(int program, int shader) {
		GLES20.glDetachShader(program, shader);
	}

	@Override
	public void glDisableVertexAttribArray(int index) {
		GLES20.glDisableVertexAttribArray(index);
	}

	@Override
	public void glDrawElements(int mode, int count, int type, Buffer indices) {
		// indices is read from client memory starting at the buffer's position; count is a number
		// of indices, not bytes.
		GLES20.glDrawElements(mode, count, type, indices);
	}

	@Override
	public void glEnableVertexAttribArray(int index) {
		GLES20.glEnableVertexAttribArray(index);
	}

	@Override
	public void glFramebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int renderbuffer) {
		GLES20.glFramebufferRenderbuffer(target, attachment, renderbuffertarget, renderbuffer);
	}

	@Override
	public void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
		GLES20.glFramebufferTexture2D(target, attachment, textarget, texture, level);
	}

	@Override
	public void glGenerateMipmap(int target) {
		GLES20.glGenerateMipmap(target);
	}

	@Override
	public int glGetAttribLocation(int program, String name) {
		return GLES20.glGetAttribLocation(program, name);
	}

	@Override
	public String glGetProgramInfoLog(int program) {
		return GLES20.glGetProgramInfoLog(program);
	}

	@Override
	public String glGetShaderInfoLog(int shader) {
		return GLES20.glGetShaderInfoLog(shader);
	}

	@Override
	public int glGetUniformLocation(int program, String name) {
		return GLES20.glGetUniformLocation(program, name);
	}

	@Override
	public boolean glIsBuffer(int buffer) {
		return GLES20.glIsBuffer(buffer);
	}

	@Override
	public boolean glIsEnabled(int cap) {
		return GLES20.glIsEnabled(cap);
	}

	@Override
	public boolean glIsFramebuffer(int framebuffer) {
		return GLES20.glIsFramebuffer(framebuffer);
	}

	@Override
	public boolean glIsProgram(int program) {
		return GLES20.glIsProgram(program);
	}

	@Override
	public boolean glIsRenderbuffer(int renderbuffer) {
		return GLES20.glIsRenderbuffer(renderbuffer);
	}

	@Override
	public boolean glIsShader(int shader) {
		return GLES20.glIsShader(shader);
	}

	@Override
	public boolean glIsTexture(int texture) {
		return GLES20.glIsTexture(texture);
	}

	@Override
	public void glLinkProgram(int program) {
		GLES20.glLinkProgram(program);
	}

	@Override
	public void glReleaseShaderCompiler() {
		GLES20.glReleaseShaderCompiler();
	}

	@Override
	public void glRenderbufferStorage(int target, int internalformat, int width, int height) {
		GLES20.glRenderbufferStorage(target, internalformat, width, height);
	}

	@Override
	public void glSampleCoverage(float value, boolean invert) {
		GLES20.glSampleCoverage(value, invert);
	}

	@Override
	public void glShaderSource(int shader, String string) {
		GLES20.glShaderSource(shader, string);
	}

	@Override
	public void glShaderSource(int shader, byte[] sourceShader) {
		// Bytes are decoded as UTF-8; malformed sequences become replacement characters instead of
		// raising an error.
		GLES20.glShaderSource(shader, new String(sourceShader, StandardCharsets.UTF_8));
	}

	@Override
	public void glStencilFuncSeparate(int face, int func, int ref, int mask) {
		GLES20.glStencilFuncSeparate(face, func, ref, mask);
	}

	@Override
	public void glStencilMaskSeparate(int face, int mask) {
		GLES20.glStencilMaskSeparate(face, mask);
	}

	@Override
	public void glStencilOpSeparate(int face, int fail, int zfail, int zpass) {
		GLES20.glStencilOpSeparate(face, fail, zfail, zpass);
	}

	@Override
	public void glTexParameteri(int target, int pname, int param) {
		GLES20.glTexParameteri(target, pname, param);
	}

	@Override
	public void glUniform1f(int location, float x) {
		GLES20.glUniform1f(location, x);
	}

	@Override
	public void glUniform1i(int location, int x) {
		GLES20.glUniform1i(location, x);
	}

	@Override
	public void glUniform2f(int location, float x, float y) {
		GLES20.glUniform2f(location, x, y);
	}

	@Override
	public void glUniform2i(int location, int x, int y) {
		GLES20.glUniform2i(location, x, y);
	}

	@Override
	public void glUniform3f(int location, float x, float y, float z) {
		GLES20.glUniform3f(location, x, y, z);
	}

	@Override
	public void glUniform3i(int location, int x, int y, int z) {
		GLES20.glUniform3i(location, x, y, z);
	}

	@Override
	public void glUniform4f(int location, float x, float y, float z, float w) {
		GLES20.glUniform4f(location, x, y, z, w);
	}

	@Override
	public void glUniform4i(int location, int x, int y, int z, int w) {
		GLES20.glUniform4i(location, x, y, z, w);
	}

	/**
	 * value is a Matrix buffer: a native-order ByteBuffer of 16 floats per matrix.
	 */
	@Override
	public void glUniformMatrix4fv(int location, int count, boolean transpose, Buffer value) {
		// asFloatBuffer starts at the ByteBuffer's current position and takes its byte order,
		// which is why a native-order buffer is required. GL reads 16 * count floats from there,
		// so count 2 reads 32 floats, that is 128 bytes. Passing any other Buffer type throws
		// ClassCastException at the cast.
		GLES20.glUniformMatrix4fv(location, count, transpose, ((ByteBuffer) value).asFloatBuffer());
	}

	@Override
	public void glUseProgram(int program) {
		GLES20.glUseProgram(program);
	}

	@Override
	public void glValidateProgram(int program) {
		GLES20.glValidateProgram(program);
	}

	@Override
	public void glVertexAttrib1f(int indx, float x) {
		GLES20.glVertexAttrib1f(indx, x);
	}

	@Override
	public void glVertexAttrib2f(int indx, float x, float y) {
		GLES20.glVertexAttrib2f(indx, x, y);
	}

	@Override
	public void glVertexAttrib3f(int indx, float x, float y, float z) {
		GLES20.glVertexAttrib3f(indx, x, y, z);
	}

	@Override
	public void glVertexAttrib4f(int indx, float x, float y, float z, float w) {
		GLES20.glVertexAttrib4f(indx, x, y, z, w);
	}

	@Override
	public void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride,
									  Buffer ptr) {
		// ptr must be a direct buffer. GL reads it from its position when drawing, not now, so its
		// contents must stay in place until the draw call.
		GLES20.glVertexAttribPointer(indx, size, type, normalized, stride, ptr);
	}

	/**
	 * offset is in bytes. GLES20 reads from the buffer's position, so a view positioned there
	 * is passed; the memory stays the caller's.
	 */
	@Override
	public void glVertexAttribPointerV(int indx, int size, int type,
									   boolean normalized, int stride, Buffer bufferV, int offset) {
		// duplicate shares the caller's memory but has its own position and limit, so moving the
		// view leaves the caller's buffer position untouched. For example, with stride 20 and
		// offset 12, the attribute is read 12 bytes into each 20-byte vertex.
		ByteBuffer view = ((ByteBuffer) bufferV).duplicate();
		((Buffer) view).position(offset);
		// GL keeps a pointer at the view's position and reads the bytes only at draw time, so
		// bufferV's contents must stay unchanged until then.
		GLES20.glVertexAttribPointer(indx, size, type, normalized, stride, view);
	}

	/**
	 * Links the vertex and fragment shaders given (ShaderProgram.java:31) into a new program.
	 * Returns 0 if linking fails.
	 */
	@Override
	public int bglLinkProgram(int vertexShader, int fragmentShader) {
		// A fresh program is created on every call; callers are responsible for deleting it once
		// it is no longer needed.
		int id = GLES20.glCreateProgram();
		// Both shaders stay attached and are not deleted here, so the caller still owns them and
		// decides when to delete them.
		GLES20.glAttachShader(id, vertexShader);
		GLES20.glAttachShader(id, fragmentShader);
		GLES20.glLinkProgram(id);
		int[] status = new int[1];
		// status[0] receives GL_LINK_STATUS; 0 is GL_FALSE, meaning the link failed.
		GLES20.glGetProgramiv(id, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] == 0) {
			// The info log is read before glDeleteProgram, because deleting the program makes its
			// log unavailable.
			Log.e("Basket", "link failed: " + GLES20.glGetProgramInfoLog(id));
			// Deleting the failed program keeps its name from leaking. GL never hands out 0 as a
			// program name, so callers can test the result against 0.
			GLES20.glDeleteProgram(id);
			return 0;
		}
		return id;
	}

	/**
	 * Returns the compiled shader of the given type, or 0 if compiling fails.
	 */
	@Override
	public int bglCompileShader(int type, String source) {
		// As in bglLinkProgram, every call creates a new shader, and the caller owns it on
		// success.
		int id = GLES20.glCreateShader(type);
		// The source must be set before glCompileShader; a shader compiled with no source fails
		// the status check below.
		GLES20.glShaderSource(id, source);
		GLES20.glCompileShader(id);
		int[] status = new int[1];
		// status[0] receives GL_COMPILE_STATUS, where 0 means the compile failed.
		GLES20.glGetShaderiv(id, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) {
			// The log is taken before glDeleteShader, because it cannot be read once the shader is
			// deleted.
			Log.e("Basket", "compile failed: " + GLES20.glGetShaderInfoLog(id));
			GLES20.glDeleteShader(id);
			// 0 is never a valid shader name, so it works as the failure value that callers check
			// for.
			return 0;
		}
		return id;
	}

	@Override
	public int bglCompileShader(int type, byte[] source) {
		// After UTF-8 decoding the bytes take the String path, so failures are logged and cleaned
		// up the same way.
		return bglCompileShader(type, new String(source, StandardCharsets.UTF_8));
	}
}
