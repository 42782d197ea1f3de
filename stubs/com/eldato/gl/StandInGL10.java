/*
 * Texture ids, the bound id and one error slot are state shared by the calls: newTexture and
 * deleteTexture keep the texture map, while integer, glBindTexture and glGetString set the error
 * slot that glGetError reads and clears.
 */
package com.eldato.gl;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * STAND-IN renderer GL10 (no OpenGL under Robolectric): accepts every GL10 call so that the real
 * frame loop runs, drawing nothing. What a call hands back is real bookkeeping, not a canned
 * answer: glGenTextures hands out fresh ids, glDeleteTextures frees them, glBindTexture of an
 * unknown id sets GL_INVALID_OPERATION, glTexImage2D records the bound texture's size,
 * glGetIntegerv answers from the limits below, glGetError reports and clears the last error.
 * drawCalls, clears and viewport tell what a frame did.
 */
public class StandInGL10 implements GL10 {

	/** Largest texture side reported for GL_MAX_TEXTURE_SIZE. */
	public static final int MAX_TEXTURE_SIZE = 2048;

	/** Live textures: id -> {width, height} (0, 0 until glTexImage2D). */
	private final Map<Integer, int[]> textures = new HashMap<Integer, int[]>();
	private int lastTexture;
	private int bound;
	/**
	 * Only the latest error is kept here, as each new one overwrites it, unlike OpenGL ES, which
	 * keeps the first error until glGetError reads it.
	 */
	private int error = GL_NO_ERROR;
	public int drawCalls;
	public int clears;
	public int[] viewport = new int[4];

	private int newTexture() {
		int id = ++lastTexture;
		textures.put(id, new int[2]);
		return id;
	}

	private void deleteTexture(int id) {
		textures.remove(id);
		if (bound == id)
			bound = 0;
	}

	private int integer(int name) {
		switch (name) {
		case GL_MAX_TEXTURE_SIZE:
			return MAX_TEXTURE_SIZE;
		case GL_MAX_TEXTURE_UNITS:
			// This is a fixed count of 2, where real GL reports the device's own number of texture
			// units.
			return 2;
		// Any other name gives 0 and GL_INVALID_ENUM here, though real GL answers many more
		// queries.
		default:
			error = GL_INVALID_ENUM;
			return 0;
		}
	}

	/** Number of live textures. */
	public int textureCount() {
		return textures.size();
	}

	/** {width, height} of a live texture, or null. */
	public int[] textureSize(int id) {
		return textures.get(id);
	}

	@Override
	public void glActiveTexture(int p0) {
	}

	@Override
	public void glAlphaFunc(int p0, float p1) {
	}

	@Override
	public void glAlphaFuncx(int p0, int p1) {
	}

	@Override
	public void glBindTexture(int p0, int p1) {
		// In OpenGL ES 1.x, binding a name not yet in use creates that texture. Here, an id that
		// glGenTextures did not hand out only sets GL_INVALID_OPERATION and keeps the old binding.
		if (p1 != 0 && !textures.containsKey(p1))
			error = GL_INVALID_OPERATION;
		else
			bound = p1;
	}

	@Override
	public void glBlendFunc(int p0, int p1) {
	}

	@Override
	public void glClear(int p0) {
		clears++;
	}

	@Override
	public void glClearColor(float p0, float p1, float p2, float p3) {
	}

	@Override
	public void glClearColorx(int p0, int p1, int p2, int p3) {
	}

	@Override
	public void glClearDepthf(float p0) {
	}

	@Override
	public void glClearDepthx(int p0) {
	}

	@Override
	public void glClearStencil(int p0) {
	}

	@Override
	public void glClientActiveTexture(int p0) {
	}

	@Override
	public void glColor4f(float p0, float p1, float p2, float p3) {
	}

	@Override
	public void glColor4x(int p0, int p1, int p2, int p3) {
	}

	@Override
	public void glColorMask(boolean p0, boolean p1, boolean p2, boolean p3) {
	}

	@Override
	public void glColorPointer(int p0, int p1, int p2, Buffer p3) {
	}

	@Override
	public void glCompressedTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, Buffer p7) {
	}

	@Override
	public void glCompressedTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) {
	}

	@Override
	public void glCopyTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) {
	}

	@Override
	public void glCopyTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) {
	}

	@Override
	public void glCullFace(int p0) {
	}

	@Override
	public void glDeleteTextures(int p0, int[] p1, int p2) {
		for (int i = 0; i < p0; i++)
			deleteTexture(p1[p2 + i]);
	}

	@Override
	public void glDeleteTextures(int p0, IntBuffer p1) {
		for (int i = 0; i < p0; i++)
			deleteTexture(p1.get(p1.position() + i));
	}

	@Override
	public void glDepthFunc(int p0) {
	}

	@Override
	public void glDepthMask(boolean p0) {
	}

	@Override
	public void glDepthRangef(float p0, float p1) {
	}

	@Override
	public void glDepthRangex(int p0, int p1) {
	}

	@Override
	public void glDisable(int p0) {
	}

	@Override
	public void glDisableClientState(int p0) {
	}

	@Override
	public void glDrawArrays(int p0, int p1, int p2) {
		drawCalls++;
	}

	@Override
	public void glDrawElements(int p0, int p1, int p2, Buffer p3) {
		drawCalls++;
	}

	@Override
	public void glEnable(int p0) {
	}

	@Override
	public void glEnableClientState(int p0) {
	}

	@Override
	public void glFinish() {
	}

	@Override
	public void glFlush() {
	}

	@Override
	public void glFogf(int p0, float p1) {
	}

	@Override
	public void glFogfv(int p0, float[] p1, int p2) {
	}

	@Override
	public void glFogfv(int p0, FloatBuffer p1) {
	}

	@Override
	public void glFogx(int p0, int p1) {
	}

	@Override
	public void glFogxv(int p0, int[] p1, int p2) {
	}

	@Override
	public void glFogxv(int p0, IntBuffer p1) {
	}

	@Override
	public void glFrontFace(int p0) {
	}

	@Override
	public void glFrustumf(float p0, float p1, float p2, float p3, float p4, float p5) {
	}

	@Override
	public void glFrustumx(int p0, int p1, int p2, int p3, int p4, int p5) {
	}

	@Override
	public void glGenTextures(int p0, int[] p1, int p2) {
		for (int i = 0; i < p0; i++)
			p1[p2 + i] = newTexture();
	}

	@Override
	public void glGenTextures(int p0, IntBuffer p1) {
		for (int i = 0; i < p0; i++)
			p1.put(p1.position() + i, newTexture());
	}

	@Override
	public int glGetError() {
		int e = error;
		error = GL_NO_ERROR;
		return e;
	}

	@Override
	public void glGetIntegerv(int p0, int[] p1, int p2) {
		p1[p2] = integer(p0);
	}

	@Override
	public void glGetIntegerv(int p0, IntBuffer p1) {
		p1.put(p1.position(), integer(p0));
	}

	@Override
	public java.lang.String glGetString(int p0) {
		switch (p0) {
		case GL_VENDOR:
			// These are fixed strings, unlike a real driver, which reports its own vendor,
			// renderer and version.
			return "stand-in";
		case GL_RENDERER:
			return "stand-in GL10 (no drawing)";
		case GL_VERSION:
			return "OpenGL ES-CM 1.0";
		case GL_EXTENSIONS:
			return "";
		default:
			error = GL_INVALID_ENUM;
			return null;
		}
	}

	@Override
	public void glHint(int p0, int p1) {
	}

	@Override
	public void glLightModelf(int p0, float p1) {
	}

	@Override
	public void glLightModelfv(int p0, float[] p1, int p2) {
	}

	@Override
	public void glLightModelfv(int p0, FloatBuffer p1) {
	}

	@Override
	public void glLightModelx(int p0, int p1) {
	}

	@Override
	public void glLightModelxv(int p0, int[] p1, int p2) {
	}

	@Override
	public void glLightModelxv(int p0, IntBuffer p1) {
	}

	@Override
	public void glLightf(int p0, int p1, float p2) {
	}

	@Override
	public void glLightfv(int p0, int p1, float[] p2, int p3) {
	}

	@Override
	public void glLightfv(int p0, int p1, FloatBuffer p2) {
	}

	@Override
	public void glLightx(int p0, int p1, int p2) {
	}

	@Override
	public void glLightxv(int p0, int p1, int[] p2, int p3) {
	}

	@Override
	public void glLightxv(int p0, int p1, IntBuffer p2) {
	}

	@Override
	public void glLineWidth(float p0) {
	}

	@Override
	public void glLineWidthx(int p0) {
	}

	@Override
	public void glLoadIdentity() {
	}

	@Override
	public void glLoadMatrixf(float[] p0, int p1) {
	}

	@Override
	public void glLoadMatrixf(FloatBuffer p0) {
	}

	@Override
	public void glLoadMatrixx(int[] p0, int p1) {
	}

	@Override
	public void glLoadMatrixx(IntBuffer p0) {
	}

	@Override
	public void glLogicOp(int p0) {
	}

	@Override
	public void glMaterialf(int p0, int p1, float p2) {
	}

	@Override
	public void glMaterialfv(int p0, int p1, float[] p2, int p3) {
	}

	@Override
	public void glMaterialfv(int p0, int p1, FloatBuffer p2) {
	}

	@Override
	public void glMaterialx(int p0, int p1, int p2) {
	}

	@Override
	public void glMaterialxv(int p0, int p1, int[] p2, int p3) {
	}

	@Override
	public void glMaterialxv(int p0, int p1, IntBuffer p2) {
	}

	@Override
	public void glMatrixMode(int p0) {
	}

	@Override
	public void glMultMatrixf(float[] p0, int p1) {
	}

	@Override
	public void glMultMatrixf(FloatBuffer p0) {
	}

	@Override
	public void glMultMatrixx(int[] p0, int p1) {
	}

	@Override
	public void glMultMatrixx(IntBuffer p0) {
	}

	@Override
	public void glMultiTexCoord4f(int p0, float p1, float p2, float p3, float p4) {
	}

	@Override
	public void glMultiTexCoord4x(int p0, int p1, int p2, int p3, int p4) {
	}

	@Override
	public void glNormal3f(float p0, float p1, float p2) {
	}

	@Override
	public void glNormal3x(int p0, int p1, int p2) {
	}

	@Override
	public void glNormalPointer(int p0, int p1, Buffer p2) {
	}

	@Override
	public void glOrthof(float p0, float p1, float p2, float p3, float p4, float p5) {
	}

	@Override
	public void glOrthox(int p0, int p1, int p2, int p3, int p4, int p5) {
	}

	@Override
	public void glPixelStorei(int p0, int p1) {
	}

	@Override
	public void glPointSize(float p0) {
	}

	@Override
	public void glPointSizex(int p0) {
	}

	@Override
	public void glPolygonOffset(float p0, float p1) {
	}

	@Override
	public void glPolygonOffsetx(int p0, int p1) {
	}

	@Override
	public void glPopMatrix() {
	}

	@Override
	public void glPushMatrix() {
	}

	@Override
	public void glReadPixels(int p0, int p1, int p2, int p3, int p4, int p5, Buffer p6) {
	}

	@Override
	public void glRotatef(float p0, float p1, float p2, float p3) {
	}

	@Override
	public void glRotatex(int p0, int p1, int p2, int p3) {
	}

	@Override
	public void glSampleCoverage(float p0, boolean p1) {
	}

	@Override
	public void glSampleCoveragex(int p0, boolean p1) {
	}

	@Override
	public void glScalef(float p0, float p1, float p2) {
	}

	@Override
	public void glScalex(int p0, int p1, int p2) {
	}

	@Override
	public void glScissor(int p0, int p1, int p2, int p3) {
	}

	@Override
	public void glShadeModel(int p0) {
	}

	@Override
	public void glStencilFunc(int p0, int p1, int p2) {
	}

	@Override
	public void glStencilMask(int p0) {
	}

	@Override
	public void glStencilOp(int p0, int p1, int p2) {
	}

	@Override
	public void glTexCoordPointer(int p0, int p1, int p2, Buffer p3) {
	}

	@Override
	public void glTexEnvf(int p0, int p1, float p2) {
	}

	@Override
	public void glTexEnvfv(int p0, int p1, float[] p2, int p3) {
	}

	@Override
	public void glTexEnvfv(int p0, int p1, FloatBuffer p2) {
	}

	@Override
	public void glTexEnvx(int p0, int p1, int p2) {
	}

	@Override
	public void glTexEnvxv(int p0, int p1, int[] p2, int p3) {
	}

	@Override
	public void glTexEnvxv(int p0, int p1, IntBuffer p2) {
	}

	@Override
	public void glTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) {
		// Only level 0 with a texture bound records a size; the target, format and pixel data are
		// ignored, and uploads to texture 0 are not tracked.
		if (bound != 0 && p1 == 0)
			textures.put(bound, new int[] { p3, p4 });
	}

	@Override
	public void glTexParameterf(int p0, int p1, float p2) {
	}

	@Override
	public void glTexParameterx(int p0, int p1, int p2) {
	}

	@Override
	public void glTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) {
	}

	@Override
	public void glTranslatef(float p0, float p1, float p2) {
	}

	@Override
	public void glTranslatex(int p0, int p1, int p2) {
	}

	@Override
	public void glVertexPointer(int p0, int p1, int p2, Buffer p3) {
	}

	@Override
	public void glViewport(int p0, int p1, int p2, int p3) {
		viewport = new int[] { p0, p1, p2, p3 };
	}
}
