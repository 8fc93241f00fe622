package com.renrafen.lightningstorm.live.wallpaper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/** The scene's objects, drawn in the order they were added. */
public class ObjectManager {
	final List<sObject> objects = new ArrayList<sObject>();

	public void clearObjects() {
		objects.clear();
	}

	public void add(sObject object) {
		objects.add(object);
	}

	public void render(GL10 gl, TextureManager textures, MeshManager meshes) {
		for (sObject object : objects)
			object.render(textures, meshes);
	}

	/** Moves every object on by dt seconds and drops those that are done; density is not used. */
	public void update(float dt, float fw, float fh, String density) {
		for (Iterator<sObject> it = objects.iterator(); it.hasNext();)
			if (!it.next().update(dt, fw, fh))
				it.remove();
	}
}
