/*
 * Declares the OpenGL ES 2.0 enumerants as int constants, along with the ES 2.0 calls that take
 * them, on top of GLCommon's texture, clear, depth, stencil, draw and viewport calls. Callers hold
 * a GL20 reference and pass these constants as plain int arguments. Blend, stencil, buffer,
 * framebuffer and uniform state is set through these calls, and programs are built in the standard
 * order: create shader, source, compile, create program, attach, link, use. The interface itself
 * keeps no state; all GL state belongs to the object that implements it. Several constants share a
 * numeric value, so a raw int alone cannot always tell them apart.
 */
package com.privalor.basket.opengl;

import java.nio.Buffer;

/**
 * Because it extends GLCommon, a GL20 reference also exposes every GLCommon call and constant.
 */
public interface GL20 extends GLCommon {
	
	public final static int version = 0x20000;


	
		//-----------------------------------
		//OpenGL ES 2.0 特有(Provided By Specification)
		//-----------------------------------
		/* AttribMask */
		public final static int GL_DEPTH_BUFFER_BIT = 0x00000100;
		/**
		 * Each of the three masks is a single bit (0x100, 0x400, 0x4000), so they combine with |
		 * into one glClear argument. For example, GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT gives
		 * 0x4100 and clears both buffers in one call.
		 */
		public final static int GL_STENCIL_BUFFER_BIT = 0x00000400;
		public final static int GL_COLOR_BUFFER_BIT = 0x00004000;
	
		

		/* Boolean */
		public final static int GL_FALSE = 0;
		/**
		 * GL_FALSE has the same value as GL_ZERO, GL_NONE and GL_NO_ERROR, and GL_TRUE has the
		 * same value as GL_ONE. A 0 or 1 read back therefore cannot be mapped to a single name.
		 */
		public final static int GL_TRUE = 1;

		/* BeginMode */
		public final static int GL_POINTS = 0x0000;
		/**
		 * These are the primitive modes for glDrawArrays and glDrawElements. They run
		 * consecutively from GL_POINTS at 0 to GL_TRIANGLE_FAN at 6.
		 */
		public final static int GL_LINES = 0x0001;
		public final static int GL_LINE_LOOP = 0x0002;
		public final static int GL_LINE_STRIP = 0x0003;
		public final static int GL_TRIANGLES = 0x0004;
		public final static int GL_TRIANGLE_STRIP = 0x0005;
		public final static int GL_TRIANGLE_FAN = 0x0006;


		/* BlendingFactorDest */
		public final static int GL_ZERO = 0;
		/**
		 * GL_ZERO and GL_ONE serve both as blend factors and as the boolean values. The factors
		 * from 0x0300 upward are valid on both sides of glBlendFunc, as the commented names under
		 * BlendingFactorSrc record.
		 */
		public final static int GL_ONE = 1;
		public final static int GL_SRC_COLOR = 0x0300;
		public final static int GL_ONE_MINUS_SRC_COLOR = 0x0301;
		public final static int GL_SRC_ALPHA = 0x0302;
		public final static int GL_ONE_MINUS_SRC_ALPHA = 0x0303;
		public final static int GL_DST_ALPHA = 0x0304;
		public final static int GL_ONE_MINUS_DST_ALPHA = 0x0305;

		/* BlendingFactorSrc */
		public final static int GL_DST_COLOR = 0x0306;
		public final static int GL_ONE_MINUS_DST_COLOR = 0x0307;
		/**
		 * In OpenGL ES, GL_SRC_ALPHA_SATURATE is accepted only as a source factor, which is why it
		 * appears only under BlendingFactorSrc.
		 */
		public final static int GL_SRC_ALPHA_SATURATE = 0x0308;
		// ZERO
		// ONE
		// SRC_COLOR
		// ONE_MINUS_SRC_COLOR
		// SRC_ALPHA
		// ONE_MINUS_SRC_ALPHA
		// DST_ALPHA
		// ONE_MINUS_DST_ALPHA

		/* BlendEquationSeparate */
		public final static int GL_FUNC_ADD = 0x8006;
		public final static int GL_BLEND_EQUATION = 0x8009;
		/**
		 * GL_BLEND_EQUATION_RGB has the same value as GL_BLEND_EQUATION, so a Java switch cannot
		 * list both as case labels; the compiler rejects duplicate cases.
		 */
		public final static int GL_BLEND_EQUATION_RGB = 0x8009; /* same as BLEND_EQUATION */
		public final static int GL_BLEND_EQUATION_ALPHA = 0x883D;

		/* BlendSubtract */
		public final static int GL_FUNC_SUBTRACT = 0x800A;
		/**
		 * These modes go to glBlendEquation, or to either argument of glBlendEquationSeparate,
		 * alongside GL_FUNC_ADD.
		 */
		public final static int GL_FUNC_REVERSE_SUBTRACT = 0x800B;


		/* Separate Blend Functions */
		public final static int GL_BLEND_DST_RGB = 0x80C8;
		public final static int GL_BLEND_SRC_RGB = 0x80C9;
		public final static int GL_BLEND_DST_ALPHA = 0x80CA;
		public final static int GL_BLEND_SRC_ALPHA = 0x80CB;
		/**
		 * The four constant-colour factors read their colour from the last glBlendColor call. The
		 * GL_BLEND_* names just above are query names, not factors.
		 */
		public final static int GL_CONSTANT_COLOR = 0x8001;
		public final static int GL_ONE_MINUS_CONSTANT_COLOR = 0x8002;
		public final static int GL_CONSTANT_ALPHA = 0x8003;
		public final static int GL_ONE_MINUS_CONSTANT_ALPHA = 0x8004;
		public final static int GL_BLEND_COLOR = 0x8005;

		/* Buffer Objects */
		public final static int GL_ARRAY_BUFFER = 0x8892;
		/**
		 * These are targets for glBindBuffer. Vertex attributes come from the GL_ARRAY_BUFFER
		 * binding, and glDrawElements reads indices from the GL_ELEMENT_ARRAY_BUFFER binding.
		 */
		public final static int GL_ELEMENT_ARRAY_BUFFER = 0x8893;
		public final static int GL_ARRAY_BUFFER_BINDING = 0x8894;
		public final static int GL_ELEMENT_ARRAY_BUFFER_BINDING = 0x8895;
		/**
		 * These are usage hints describing how often the buffer contents change. They affect only
		 * performance, not correctness.
		 */
		public final static int GL_STREAM_DRAW = 0x88E0;
		public final static int GL_STATIC_DRAW = 0x88E4;
		public final static int GL_DYNAMIC_DRAW = 0x88E8;
		public final static int GL_BUFFER_SIZE = 0x8764;
		public final static int GL_BUFFER_USAGE = 0x8765;

		public final static int GL_CURRENT_VERTEX_ATTRIB = 0x8626;

		/* CullFaceMode */
		public final static int GL_FRONT = 0x0404;
		/**
		 * These are the modes for glCullFace; culling happens only while GL_CULL_FACE is enabled.
		 */
		public final static int GL_BACK = 0x0405;
		public final static int GL_FRONT_AND_BACK = 0x0408;

		/* DepthFunction */
		public final static int GL_NEVER = 0x0200;
		/**
		 * These comparison functions serve both glDepthFunc and glStencilFunc, as the comment list
		 * under StencilFunction repeats.
		 */
		public final static int GL_LESS = 0x0201;
		public final static int GL_EQUAL = 0x0202;
		public final static int GL_LEQUAL = 0x0203;
		public final static int GL_GREATER = 0x0204;
		public final static int GL_NOTEQUAL = 0x0205;
		public final static int GL_GEQUAL = 0x0206;
		public final static int GL_ALWAYS = 0x0207;

		/* EnableCap */
		// TEXTURE_2D
		public final static int GL_CULL_FACE = 0x0B44;
		public final static int GL_BLEND = 0x0BE2;
		public final static int GL_DITHER = 0x0BD0;
		public final static int GL_STENCIL_TEST = 0x0B90;
		public final static int GL_DEPTH_TEST = 0x0B71;
		public final static int GL_SCISSOR_TEST = 0x0C11;
		public final static int GL_POLYGON_OFFSET_FILL = 0x8037;
		public final static int GL_SAMPLE_ALPHA_TO_COVERAGE = 0x809E;
		public final static int GL_SAMPLE_COVERAGE = 0x80A0;

		/* ErrorCode */
		public final static int GL_NO_ERROR = 0;
		/**
		 * These are the results of glGetError. GL_NO_ERROR is 0, so a check reads glGetError() !=
		 * GL_NO_ERROR. GL_INVALID_FRAMEBUFFER_OPERATION, declared further down at 0x0506, belongs
		 * to the same set.
		 */
		public final static int GL_INVALID_ENUM = 0x0500;
		public final static int GL_INVALID_VALUE = 0x0501;
		public final static int GL_INVALID_OPERATION = 0x0502;
		public final static int GL_OUT_OF_MEMORY = 0x0505;

		/* FrontFaceDirection */
		public final static int GL_CW = 0x0900;
		/**
		 * These are the windings for glFrontFace. With GL_CCW, the standard default,
		 * counter-clockwise triangles count as front faces for culling.
		 */
		public final static int GL_CCW = 0x0901;

		/* GetPName */
		public final static int GL_LINE_WIDTH = 0x0B21;
		/**
		 * These GetPName values name state to read back. The two *_RANGE names each yield a pair
		 * of values, a minimum and a maximum.
		 */
		public final static int GL_ALIASED_POINT_SIZE_RANGE = 0x846D;
		public final static int GL_ALIASED_LINE_WIDTH_RANGE = 0x846E;
		public final static int GL_CULL_FACE_MODE = 0x0B45;
		public final static int GL_FRONT_FACE = 0x0B46;
		public final static int GL_DEPTH_RANGE = 0x0B70;
		public final static int GL_DEPTH_WRITEMASK = 0x0B72;
		public final static int GL_DEPTH_CLEAR_VALUE = 0x0B73;
		public final static int GL_DEPTH_FUNC = 0x0B74;
		public final static int GL_STENCIL_CLEAR_VALUE = 0x0B91;
		public final static int GL_STENCIL_FUNC = 0x0B92;
		public final static int GL_STENCIL_FAIL = 0x0B94;
		public final static int GL_STENCIL_PASS_DEPTH_FAIL = 0x0B95;
		public final static int GL_STENCIL_PASS_DEPTH_PASS = 0x0B96;
		public final static int GL_STENCIL_REF = 0x0B97;
		public final static int GL_STENCIL_VALUE_MASK = 0x0B93;
		public final static int GL_STENCIL_WRITEMASK = 0x0B98;
		/**
		 * The back-face stencil state is what the *Separate stencil calls change when given
		 * GL_BACK as the face. The front-face names above cover GL_FRONT.
		 */
		public final static int GL_STENCIL_BACK_FUNC = 0x8800;
		public final static int GL_STENCIL_BACK_FAIL = 0x8801;
		public final static int GL_STENCIL_BACK_PASS_DEPTH_FAIL = 0x8802;
		public final static int GL_STENCIL_BACK_PASS_DEPTH_PASS = 0x8803;
		public final static int GL_STENCIL_BACK_REF = 0x8CA3;
		public final static int GL_STENCIL_BACK_VALUE_MASK = 0x8CA4;
		public final static int GL_STENCIL_BACK_WRITEMASK = 0x8CA5;
		public final static int GL_VIEWPORT = 0x0BA2;
		public final static int GL_SCISSOR_BOX = 0x0C10;
//		GL_SCISSOR_TEST
		public final static int GL_COLOR_CLEAR_VALUE = 0x0C22;
		public final static int GL_COLOR_WRITEMASK = 0x0C23;
		/**
		 * The alignment is set with glPixelStorei and defaults to 4. An RGB byte row 3 pixels wide
		 * is 9 bytes, so it is read as padded to 12 unless the alignment is first set to 1.
		 */
		public final static int GL_UNPACK_ALIGNMENT = 0x0CF5;
		public final static int GL_PACK_ALIGNMENT = 0x0D05;
		public final static int GL_MAX_TEXTURE_SIZE = 0x0D33;
		public final static int GL_MAX_VIEWPORT_DIMS = 0x0D3A;
		public final static int GL_SUBPIXEL_BITS = 0x0D50;
		public final static int GL_RED_BITS = 0x0D52;
		public final static int GL_GREEN_BITS = 0x0D53;
		public final static int GL_BLUE_BITS = 0x0D54;
		public final static int GL_ALPHA_BITS = 0x0D55;
		public final static int GL_DEPTH_BITS = 0x0D56;
		public final static int GL_STENCIL_BITS = 0x0D57;
		public final static int GL_POLYGON_OFFSET_UNITS = 0x2A00;
//		GL_POLYGON_OFFSET_FILL
		public final static int GL_POLYGON_OFFSET_FACTOR = 0x8038;
		public final static int GL_TEXTURE_BINDING_2D = 0x8069;
		public final static int GL_SAMPLE_BUFFERS = 0x80A8;
		public final static int GL_SAMPLES = 0x80A9;
		public final static int GL_SAMPLE_COVERAGE_VALUE = 0x80AA;
		public final static int GL_SAMPLE_COVERAGE_INVERT = 0x80AB;

		/* GetTextureParameter */
		//      GL_TEXTURE_MAG_FILTER
		//      GL_TEXTURE_MIN_FILTER
		//      GL_TEXTURE_WRAP_S
		//      GL_TEXTURE_WRAP_T

		public final static int GL_NUM_COMPRESSED_TEXTURE_FORMATS = 0x86A2;
		/**
		 * This pair of queries gives the count of compressed formats and then the list of them.
		 */
		public final static int GL_COMPRESSED_TEXTURE_FORMATS = 0x86A3;

		/* HintMode */
		public final static int GL_DONT_CARE = 0x1100;
		/**
		 * These hint modes go with GL_GENERATE_MIPMAP_HINT in glHint and influence how
		 * glGenerateMipmap trades speed for quality.
		 */
		public final static int GL_FASTEST = 0x1101;
		public final static int GL_NICEST = 0x1102;

		/* HintTarget */
		public final static int GL_GENERATE_MIPMAP_HINT = 0x8192;

		/* DataType */
		public final static int GL_BYTE = 0x1400;
		/**
		 * These are the component types for vertex, index and pixel data. GL_FIXED is 16.16 fixed
		 * point.
		 */
		public final static int GL_UNSIGNED_BYTE = 0x1401;
		public final static int GL_SHORT = 0x1402;
		public final static int GL_UNSIGNED_SHORT = 0x1403;
		public final static int GL_INT = 0x1404;
		public final static int GL_UNSIGNED_INT = 0x1405;
		public final static int GL_FLOAT = 0x1406;
		public final static int GL_FIXED = 0x140C;

		/* PixelFormat */
		public final static int GL_STENCIL_INDEX = 0x1901;
		/**
		 * These pixel formats are used with glCopyTexImage2D and the other texture image calls.
		 * GL_LUMINANCE and GL_LUMINANCE_ALPHA spread one grey value across the RGB channels.
		 */
		public final static int GL_DEPTH_COMPONENT = 0x1902;
		public final static int GL_ALPHA = 0x1906;
		public final static int GL_RGB = 0x1907;
		public final static int GL_RGBA = 0x1908;
		public final static int GL_LUMINANCE = 0x1909;
		public final static int GL_LUMINANCE_ALPHA = 0x190A;

		/* PixelType */
		// GL_UNSIGNED_BYTE
		public final static int GL_UNSIGNED_SHORT_4_4_4_4 = 0x8033;
		public final static int GL_UNSIGNED_SHORT_5_5_5_1 = 0x8034;
		public final static int GL_UNSIGNED_SHORT_5_6_5 = 0x8363;

		/* Shaders */
		public final static int GL_FRAGMENT_SHADER = 0x8B30;
		/**
		 * GL_VERTEX_SHADER and GL_FRAGMENT_SHADER are the values for the type parameter of
		 * glCreateShader and bglCompileShader.
		 */
		public final static int GL_VERTEX_SHADER = 0x8B31;
		/**
		 * These are per-implementation limits to read back before sizing attribute or uniform
		 * arrays or choosing texture units.
		 */
		public final static int GL_MAX_VERTEX_ATTRIBS = 0x8869;
		public final static int GL_MAX_VERTEX_UNIFORM_VECTORS = 0x8DFB;
		public final static int GL_MAX_VARYING_VECTORS = 0x8DFC;
		public final static int GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS = 0x8B4D;
		public final static int GL_MAX_VERTEX_TEXTURE_IMAGE_UNITS = 0x8B4C;
		public final static int GL_MAX_TEXTURE_IMAGE_UNITS = 0x8872;
		public final static int GL_MAX_FRAGMENT_UNIFORM_VECTORS = 0x8DFD;
		public final static int GL_SHADER_TYPE = 0x8B4F;
		public final static int GL_DELETE_STATUS = 0x8B80;
		/**
		 * After glLinkProgram, reading GL_LINK_STATUS back tells whether the link succeeded.
		 * GL_VALIDATE_STATUS does the same for glValidateProgram.
		 */
		public final static int GL_LINK_STATUS = 0x8B82;
		public final static int GL_VALIDATE_STATUS = 0x8B83;
		public final static int GL_ATTACHED_SHADERS = 0x8B85;
		public final static int GL_ACTIVE_UNIFORMS = 0x8B86;
		public final static int GL_ACTIVE_UNIFORM_MAX_LENGTH = 0x8B87;
		public final static int GL_ACTIVE_ATTRIBUTES = 0x8B89;
		public final static int GL_ACTIVE_ATTRIBUTE_MAX_LENGTH = 0x8B8A;
		public final static int GL_SHADING_LANGUAGE_VERSION = 0x8B8C;
		public final static int GL_CURRENT_PROGRAM = 0x8B8D;

		/* StencilFunction */
		//     GL_NEVER
		//     GL_LESS
		//     GL_EQUAL
		//     GL_LEQUAL
		//     GL_GREATER
		//     GL_NOTEQUAL
		//     GL_GEQUAL
		//     GL_ALWAYS

		/* StencilOp */
		//   GL_ZERO
		public final static int GL_KEEP = 0x1E00;
		/**
		 * These are the stencil actions for glStencilOp and glStencilOpSeparate. GL_INCR and
		 * GL_DECR clamp at the ends of the stencil range, while GL_INCR_WRAP and GL_DECR_WRAP wrap
		 * past them.
		 */
		public final static int GL_REPLACE = 0x1E01;
		public final static int GL_INCR = 0x1E02;
		public final static int GL_DECR = 0x1E03;
		/**
		 * GL_INVERT flips every bit of the stencil value, and its number sits outside the 0x1E00
		 * run.
		 */
		public final static int GL_INVERT = 0x150A;
		public final static int GL_INCR_WRAP = 0x8507;
		public final static int GL_DECR_WRAP = 0x8508;

		/* StringName */
		public final static int GL_VENDOR = 0x1F00;
		/**
		 * These are the names passed to glGetString, which returns the matching text.
		 */
		public final static int GL_RENDERER = 0x1F01;
		public final static int GL_VERSION = 0x1F02;
		public final static int GL_EXTENSIONS = 0x1F03;

		/* TextureMagFilter */
		public final static int GL_NEAREST = 0x2600;
		public final static int GL_LINEAR = 0x2601;

		/* TextureMinFilter */
		//   GL_NEAREST
		//   GL_LINEAR
		public final static int GL_NEAREST_MIPMAP_NEAREST = 0x2700;
		/**
		 * Every mipmap minifying filter needs a full mip chain, for example one built by
		 * glGenerateMipmap. Without it the texture is incomplete for sampling.
		 */
		public final static int GL_LINEAR_MIPMAP_NEAREST = 0x2701;
		public final static int GL_NEAREST_MIPMAP_LINEAR = 0x2702;
		public final static int GL_LINEAR_MIPMAP_LINEAR = 0x2703;

		/* TextureParameterName */
		public final static int GL_TEXTURE_MAG_FILTER = 0x2800;
		/**
		 * These parameter names go to glTexParameteri or glTexParameterf for the bound texture.
		 */
		public final static int GL_TEXTURE_MIN_FILTER = 0x2801;
		public final static int GL_TEXTURE_WRAP_S = 0x2802;
		public final static int GL_TEXTURE_WRAP_T = 0x2803;

		/* TextureTarget */
		public final static int GL_TEXTURE_2D = 0x0DE1;
		public final static int GL_TEXTURE = 0x1702;

		/**
		 * The six cube faces are consecutive, so face i is GL_TEXTURE_CUBE_MAP_POSITIVE_X + i for
		 * i from 0 to 5. For example, 0x8515 + 3 = 0x8518 is GL_TEXTURE_CUBE_MAP_NEGATIVE_Y.
		 */
		public final static int GL_TEXTURE_CUBE_MAP = 0x8513;
		public final static int GL_TEXTURE_BINDING_CUBE_MAP = 0x8514;
		public final static int GL_TEXTURE_CUBE_MAP_POSITIVE_X = 0x8515;
		public final static int GL_TEXTURE_CUBE_MAP_NEGATIVE_X = 0x8516;
		public final static int GL_TEXTURE_CUBE_MAP_POSITIVE_Y = 0x8517;
		public final static int GL_TEXTURE_CUBE_MAP_NEGATIVE_Y = 0x8518;
		public final static int GL_TEXTURE_CUBE_MAP_POSITIVE_Z = 0x8519;
		public final static int GL_TEXTURE_CUBE_MAP_NEGATIVE_Z = 0x851A;
		public final static int GL_MAX_CUBE_MAP_TEXTURE_SIZE = 0x851C;

		/* TextureUnit */
		public final static int GL_TEXTURE0 = 0x84C0;
		/**
		 * Each unit is GL_TEXTURE0 + n, so GL_TEXTURE5 = 0x84C0 + 5 = 0x84C5 and goes to
		 * glActiveTexture. A sampler uniform set with glUniform1i takes the plain n, here 5, not
		 * the enum.
		 */
		public final static int GL_TEXTURE1 = 0x84C1;
		public final static int GL_TEXTURE2 = 0x84C2;
		public final static int GL_TEXTURE3 = 0x84C3;
		public final static int GL_TEXTURE4 = 0x84C4;
		public final static int GL_TEXTURE5 = 0x84C5;
		public final static int GL_TEXTURE6 = 0x84C6;
		public final static int GL_TEXTURE7 = 0x84C7;
		public final static int GL_TEXTURE8 = 0x84C8;
		public final static int GL_TEXTURE9 = 0x84C9;
		public final static int GL_TEXTURE10 = 0x84CA;
		public final static int GL_TEXTURE11 = 0x84CB;
		public final static int GL_TEXTURE12 = 0x84CC;
		public final static int GL_TEXTURE13 = 0x84CD;
		public final static int GL_TEXTURE14 = 0x84CE;
		public final static int GL_TEXTURE15 = 0x84CF;
		public final static int GL_TEXTURE16 = 0x84D0;
		public final static int GL_TEXTURE17 = 0x84D1;
		public final static int GL_TEXTURE18 = 0x84D2;
		public final static int GL_TEXTURE19 = 0x84D3;
		public final static int GL_TEXTURE20 = 0x84D4;
		public final static int GL_TEXTURE21 = 0x84D5;
		public final static int GL_TEXTURE22 = 0x84D6;
		public final static int GL_TEXTURE23 = 0x84D7;
		public final static int GL_TEXTURE24 = 0x84D8;
		public final static int GL_TEXTURE25 = 0x84D9;
		public final static int GL_TEXTURE26 = 0x84DA;
		public final static int GL_TEXTURE27 = 0x84DB;
		public final static int GL_TEXTURE28 = 0x84DC;
		public final static int GL_TEXTURE29 = 0x84DD;
		public final static int GL_TEXTURE30 = 0x84DE;
		public final static int GL_TEXTURE31 = 0x84DF;
		/**
		 * Reading this back gives the unit last chosen with glActiveTexture.
		 */
		public final static int GL_ACTIVE_TEXTURE = 0x84E0;

		/* TextureWrapMode */
		public final static int GL_REPEAT = 0x2901;
		/**
		 * In ES 2.0, a texture whose sides are not powers of two needs GL_CLAMP_TO_EDGE on both
		 * wrap axes and a non-mipmap filter.
		 */
		public final static int GL_CLAMP_TO_EDGE = 0x812F;
		public final static int GL_MIRRORED_REPEAT = 0x8370;

		/* Uniform Types */
		public final static int GL_FLOAT_VEC2 = 0x8B50;
		/**
		 * These type codes describe active uniforms and attributes. For example, GL_FLOAT_MAT4 is
		 * the type glUniformMatrix4fv writes.
		 */
		public final static int GL_FLOAT_VEC3 = 0x8B51;
		public final static int GL_FLOAT_VEC4 = 0x8B52;
		public final static int GL_INT_VEC2 = 0x8B53;
		public final static int GL_INT_VEC3 = 0x8B54;
		public final static int GL_INT_VEC4 = 0x8B55;
		public final static int GL_BOOL = 0x8B56;
		public final static int GL_BOOL_VEC2 = 0x8B57;
		public final static int GL_BOOL_VEC3 = 0x8B58;
		public final static int GL_BOOL_VEC4 = 0x8B59;
		public final static int GL_FLOAT_MAT2 = 0x8B5A;
		public final static int GL_FLOAT_MAT3 = 0x8B5B;
		public final static int GL_FLOAT_MAT4 = 0x8B5C;
		public final static int GL_SAMPLER_2D = 0x8B5E;
		public final static int GL_SAMPLER_CUBE = 0x8B60;

		/* Vertex Arrays */
		public final static int GL_VERTEX_ATTRIB_ARRAY_ENABLED = 0x8622;
		public final static int GL_VERTEX_ATTRIB_ARRAY_SIZE = 0x8623;
		public final static int GL_VERTEX_ATTRIB_ARRAY_STRIDE = 0x8624;
		public final static int GL_VERTEX_ATTRIB_ARRAY_TYPE = 0x8625;
		public final static int GL_VERTEX_ATTRIB_ARRAY_NORMALIZED = 0x886A;
		public final static int GL_VERTEX_ATTRIB_ARRAY_POINTER = 0x8645;
		public final static int GL_VERTEX_ATTRIB_ARRAY_BUFFER_BINDING = 0x889F;

		/* Read Format */
		public final static int GL_IMPLEMENTATION_COLOR_READ_TYPE = 0x8B9A;
		/**
		 * This pair gives the one extra format and type combination the implementation reads
		 * pixels back in, beyond GL_RGBA with GL_UNSIGNED_BYTE.
		 */
		public final static int GL_IMPLEMENTATION_COLOR_READ_FORMAT = 0x8B9B;

		/* Shader Source */
		public final static int GL_COMPILE_STATUS = 0x8B81;
		/**
		 * After glCompileShader, GL_COMPILE_STATUS reports success, and the log itself comes from
		 * glGetShaderInfoLog as a String.
		 */
		public final static int GL_INFO_LOG_LENGTH = 0x8B84;
		public final static int GL_SHADER_SOURCE_LENGTH = 0x8B88;
		public final static int GL_SHADER_COMPILER = 0x8DFA;

		/* Shader Binary */
		public final static int GL_SHADER_BINARY_FORMATS = 0x8DF8;
		public final static int GL_NUM_SHADER_BINARY_FORMATS = 0x8DF9;

		/* Shader Precision-Specified Types */
		public final static int GL_LOW_FLOAT = 0x8DF0;
		/**
		 * These name the float and int precisions (low, medium, high) that a shader can declare.
		 */
		public final static int GL_MEDIUM_FLOAT = 0x8DF1;
		public final static int GL_HIGH_FLOAT = 0x8DF2;
		public final static int GL_LOW_INT = 0x8DF3;
		public final static int GL_MEDIUM_INT = 0x8DF4;
		public final static int GL_HIGH_INT = 0x8DF5;

		/* Framebuffer Object. */
		public final static int GL_FRAMEBUFFER = 0x8D40;
		/**
		 * These are the targets for glBindFramebuffer and glBindRenderbuffer.
		 */
		public final static int GL_RENDERBUFFER = 0x8D41;

		/**
		 * These are the internalformat values for glRenderbufferStorage. Colour uses the first
		 * three, depth uses GL_DEPTH_COMPONENT16, and stencil uses GL_STENCIL_INDEX8.
		 */
		public final static int GL_RGBA4 = 0x8056;
		public final static int GL_RGB5_A1 = 0x8057;
		public final static int GL_RGB565 = 0x8D62;
		public final static int GL_DEPTH_COMPONENT16 = 0x81A5;
		public final static int GL_STENCIL_INDEX8 = 0x8D48;

		public final static int GL_RENDERBUFFER_WIDTH = 0x8D42;
		public final static int GL_RENDERBUFFER_HEIGHT = 0x8D43;
		public final static int GL_RENDERBUFFER_INTERNAL_FORMAT = 0x8D44;
		public final static int GL_RENDERBUFFER_RED_SIZE = 0x8D50;
		public final static int GL_RENDERBUFFER_GREEN_SIZE = 0x8D51;
		public final static int GL_RENDERBUFFER_BLUE_SIZE = 0x8D52;
		public final static int GL_RENDERBUFFER_ALPHA_SIZE = 0x8D53;
		public final static int GL_RENDERBUFFER_DEPTH_SIZE = 0x8D54;
		public final static int GL_RENDERBUFFER_STENCIL_SIZE = 0x8D55;

		public final static int GL_FRAMEBUFFER_ATTACHMENT_OBJECT_TYPE = 0x8CD0;
		public final static int GL_FRAMEBUFFER_ATTACHMENT_OBJECT_NAME = 0x8CD1;
		public final static int GL_FRAMEBUFFER_ATTACHMENT_TEXTURE_LEVEL = 0x8CD2;
		public final static int GL_FRAMEBUFFER_ATTACHMENT_TEXTURE_CUBE_MAP_FACE = 0x8CD3;

		/**
		 * These are attachment points for glFramebufferRenderbuffer and glFramebufferTexture2D. ES
		 * 2.0 has only the one colour attachment.
		 */
		public final static int GL_COLOR_ATTACHMENT0 = 0x8CE0;
		public final static int GL_DEPTH_ATTACHMENT = 0x8D00;
		public final static int GL_STENCIL_ATTACHMENT = 0x8D20;

		public final static int GL_NONE = 0;

		/**
		 * These are the results of glCheckFramebufferStatus. Only GL_FRAMEBUFFER_COMPLETE means
		 * the bound framebuffer can be drawn to.
		 */
		public final static int GL_FRAMEBUFFER_COMPLETE = 0x8CD5;
		public final static int GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT = 0x8CD6;
		public final static int GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT = 0x8CD7;
		public final static int GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS = 0x8CD9;
		public final static int GL_FRAMEBUFFER_UNSUPPORTED = 0x8CDD;

		public final static int GL_FRAMEBUFFER_BINDING = 0x8CA6;
		public final static int GL_RENDERBUFFER_BINDING = 0x8CA7;
		public final static int GL_MAX_RENDERBUFFER_SIZE = 0x84E8;

		public final static int GL_INVALID_FRAMEBUFFER_OPERATION = 0x0506;



/* Methods */

		public void glAttachShader(int program, int shader) ;

		/**
		 * The binding takes effect at the next glLinkProgram, so this call must come before
		 * linking the program.
		 */
		public void glBindAttribLocation(int program, int index, String name) ;

		/**
		 * Binding 0 unbinds, after which the draw and pointer calls take client-side Buffer data
		 * instead.
		 */
		public void glBindBuffer(int target, int buffer) ;

		public void glBindFramebuffer(int target, int framebuffer) ;

		public void glBindRenderbuffer(int target, int renderbuffer) ;

		/**
		 * This sets the colour read by the GL_CONSTANT_* blend factors.
		 */
		public void glBlendColor(float red, float green, float blue, float alpha) ;

		public void glBlendEquation(int mode) ;

		public void glBlendEquationSeparate(int modeRGB, int modeAlpha) ;

		public void glBlendFuncSeparate(int srcRGB, int dstRGB, int srcAlpha, int dstAlpha) ;


		/**
		 * Call this after attaching images and before drawing; any result other than
		 * GL_FRAMEBUFFER_COMPLETE means draws into it will fail.
		 */
		public int glCheckFramebufferStatus(int target) ;

		public void glCompileShader(int shader) ;


		/**
		 * This returns the new program name as an int. In OpenGL ES, 0 signals failure, and 0 is
		 * also the name glUseProgram treats as "no program".
		 */
		public int glCreateProgram() ;

		public int glCreateShader(int type) ;

		public void glDeleteProgram(int program) ;

		public void glDeleteShader(int shader) ;

		public void glDetachShader(int program, int shader) ;

		public void glDisableVertexAttribArray(int index) ;

		/**
		 * The indices arrive as a Buffer; count is the number of indices, not bytes. In ES 2.0
		 * core, type is GL_UNSIGNED_BYTE or GL_UNSIGNED_SHORT.
		 */
		public void glDrawElements(int mode, int count, int type, Buffer indices) ;

		public void glEnableVertexAttribArray(int index) ;

		public void glFramebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int renderbuffer) ;

		/**
		 * textarget is GL_TEXTURE_2D or one of the cube-face targets, and in ES 2.0 level must be
		 * 0.
		 */
		public void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) ;


		public void glGenerateMipmap(int target) ;

		/**
		 * This returns -1 when the name is not an active attribute of the linked program.
		 */
		public int glGetAttribLocation(int program, String name) ;


		/**
		 * The log comes back as a String, not through a length query plus a buffer.
		 */
		public String glGetProgramInfoLog(int program) ;


		public String glGetShaderInfoLog(int shader) ;



		/**
		 * This returns -1 for a name that is not an active uniform. The glUniform* calls silently
		 * ignore location -1.
		 */
		public int glGetUniformLocation(int program, String name) ;


		public boolean glIsBuffer(int buffer) ;

		public boolean glIsEnabled(int cap) ;

		public boolean glIsFramebuffer(int framebuffer) ;

		public boolean glIsProgram(int program) ;

		public boolean glIsRenderbuffer(int renderbuffer) ;

		public boolean glIsShader(int shader) ;

		public boolean glIsTexture(int texture) ;

		/**
		 * Read GL_LINK_STATUS afterwards; on failure, glGetProgramInfoLog explains why.
		 */
		public void glLinkProgram(int program) ;

		public void glReleaseShaderCompiler() ;

		public void glRenderbufferStorage(int target, int internalformat, int width, int height) ;

		public void glSampleCoverage(float value, boolean invert) ;

		/**
		 * This overload takes the source as a String; the next one takes the same source as a byte
		 * array.
		 */
		public void glShaderSource(int shader, String string) ;

		public void glShaderSource(int shader, byte[] sourceShader);

		public void glStencilFuncSeparate(int face, int func, int ref, int mask) ;

		public void glStencilMaskSeparate(int face, int mask) ;

		public void glStencilOpSeparate(int face, int fail, int zfail, int zpass) ;

		public void glTexParameteri(int target, int pname, int param) ;

		/**
		 * Every glUniform* call writes to the program currently set by glUseProgram, so the
		 * program must be in use first.
		 */
		public void glUniform1f(int location, float x) ;

		public void glUniform1i(int location, int x) ;

		public void glUniform2f(int location, float x, float y) ;

		public void glUniform2i(int location, int x, int y) ;

		public void glUniform3f(int location, float x, float y, float z) ;

		public void glUniform3i(int location, int x, int y, int z) ;

		public void glUniform4f(int location, float x, float y, float z, float w) ;

		public void glUniform4i(int location, int x, int y, int z, int w) ;

		/**
		 * count is the number of 4x4 matrices, each 16 floats read from value. In ES 2.0,
		 * transpose must be false.
		 */
		public void glUniformMatrix4fv(int location, int count, boolean transpose, Buffer value) ;

		public void glUseProgram(int program) ;

		public void glValidateProgram(int program) ;

		/**
		 * These glVertexAttrib*f calls set the constant value an attribute takes while its array
		 * is disabled.
		 */
		public void glVertexAttrib1f(int indx, float x) ;

		public void glVertexAttrib2f(int indx, float x, float y) ;

		public void glVertexAttrib3f(int indx, float x, float y, float z) ;

		public void glVertexAttrib4f(int indx, float x, float y, float z, float w) ;

		/**
		 * A stride of 0 means tightly packed. An xyz position plus a uv pair as floats is 5 × 4 =
		 * 20 bytes per vertex, so interleaved data passes 20.
		 */
		public void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride,
										  Buffer ptr) ;

		/**
		 * This takes the same arguments as glVertexAttribPointer, plus a trailing int offset.
		 */
		public void glVertexAttribPointerV(int indx, int size, int type,
										   boolean normalized, int stride, Buffer bufferV, int offset);

		/**
		 * This takes two shader names and returns an int.
		 */
		public int bglLinkProgram(int vertexShader, int fragmentShader);

		/**
		 * These two overloads take the shader type constant and the source, as a String or as
		 * bytes, and return an int.
		 */
		public int bglCompileShader(int type, String source);

		public int bglCompileShader(int type, byte[] source);
	
}
