package com.renrafen.lightningstorm.live.wallpaper;

import android.opengl.GLES10;

/** A tinted object that moves by its direction and is dropped when its time runs out. */
public class Particles extends sObject {
	/**
	 * Speed per second in view units (x, y) by direction: 0 stays, 1 to 4 fall on their own
	 * slants, 5 drifts right.
	 */
	static final float[][] VELOCITY = { { 0, 0 }, { -0.2f, -1.6f }, { 0.2f, -1.8f }, { -0.4f, -1.4f },
			{ 0.4f, -2f }, { 0.35f, 0 } };

	public int direction;
	public float timeAlive;
	public Vector4 color = new Vector4(1, 1, 1, 1);

	@Override
	void render(TextureManager textures, MeshManager meshes) {
		GLES10.glColor4f(color.x, color.y, color.z, color.w);
		super.render(textures, meshes);
		GLES10.glColor4f(1, 1, 1, 1);
	}

	@Override
	boolean update(float dt, float fw, float fh) {
		// Dividing by the long-over-short ratios keeps the on-screen speed alike in both axes.
		origin.x += VELOCITY[direction][0] * dt / fw;
		origin.y += VELOCITY[direction][1] * dt / fh;
		timeAlive -= dt;
		return timeAlive > 0;
	}
}
