package com.renrafen.lightningstorm.live.wallpaper;

/**
 * Four floats: a colour (r g b a in x y z w), a point or a scale (x y z), or a turn (w degrees
 * about the axis x y z, as glRotatef takes it).
 */
public class Vector4 {
	public float x, y, z, w;

	public Vector4(float x, float y, float z, float w) {
		set(x, y, z, w);
	}

	public void set(float x, float y, float z, float w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	public void set(float x, float y, float z) {
		set(x, y, z, w);
	}

	public void setAngle(float angle, float x, float y, float z) {
		set(x, y, z, angle);
	}
}
