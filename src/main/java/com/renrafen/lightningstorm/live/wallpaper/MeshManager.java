package com.renrafen.lightningstorm.live.wallpaper;

import android.content.Context;
import android.opengl.GLES10;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

/** The meshes that objects name in meshName: vertices, texture coordinates and normals. */
public class MeshManager {
	final Map<String, FloatBuffer[]> meshes = new HashMap<String, FloatBuffer[]>();

	public MeshManager(Context context) {
		// A quad in the XZ plane, facing +Y, as a triangle strip; the far edge (z = -1) is the
		// texture's top row, which the 90 degree turn about X puts at the top of the screen.
		meshes.put("planef", new FloatBuffer[] {
				buffer(-1, 0, -1, 1, 0, -1, -1, 0, 1, 1, 0, 1),
				buffer(0, 0, 1, 0, 0, 1, 1, 1),
				buffer(0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0) });
	}

	static FloatBuffer buffer(float... values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	void draw(String meshName) {
		FloatBuffer[] mesh = meshes.get(meshName);
		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, mesh[0]);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, mesh[1]);
		GLES10.glNormalPointer(GLES10.GL_FLOAT, 0, mesh[2]);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
	}
}
