package com.renrafen.lightningstorm.live.wallpaper;

import android.opengl.GLES10;

/** One textured mesh in the scene. */
public class sObject {
	public String targetName;
	public String meshName;
	public String texName;
	public final Vector4 origin = new Vector4(0, 0, 0, 1);
	public final Vector4 angles = new Vector4(1, 0, 0, 0);
	public final Vector4 scale = new Vector4(1, 1, 1, 1);

	void render(TextureManager textures, MeshManager meshes) {
		textures.bind(texName);
		GLES10.glPushMatrix();
		GLES10.glTranslatef(origin.x, origin.y, origin.z);
		// The scale applies after the turn, so a Y scale stretches the quad on screen.
		GLES10.glScalef(scale.x, scale.y, scale.z);
		GLES10.glRotatef(angles.w, angles.x, angles.y, angles.z);
		meshes.draw(meshName);
		GLES10.glPopMatrix();
	}

	/** Moves the object on by dt seconds; false once it is to be dropped. */
	boolean update(float dt, float fw, float fh) {
		return true;
	}
}
