/*
 * Turns each drawable named in NAMES into a GL texture and stores its id under that same name, so
 * bind can select a texture by the texName an object carries. loadTextures must run with a current
 * GL context before any bind, and unload deletes every stored id and empties the map, so a later
 * loadTextures starts again from nothing.
 */
package com.renrafen.lightningstorm.live.wallpaper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.opengl.GLUtils;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/** The GL textures of the drawables that objects name in texName. */
public class TextureManager {
	static final String[] NAMES = { "star", "cloud1", "cloud3", "lightning", "grid" };

	final Context context;
	final Map<String, Integer> textures = new HashMap<String, Integer>();

	public TextureManager(Context context) {
		this.context = context;
	}

	public void loadTextures(GL10 gl) {
		Resources res = context.getResources();
		int[] ids = new int[NAMES.length];
		// One glGenTextures call reserves an id per name, and ids[i] belongs to NAMES[i] from here
		// on.
		GLES10.glGenTextures(ids.length, ids, 0);
		for (int i = 0; i < NAMES.length; i++) {
			Bitmap bitmap = BitmapFactory.decodeResource(res,
					res.getIdentifier(NAMES[i], "drawable", context.getPackageName()));
			GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, ids[i]);
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
			GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);
			// texImage2D has already copied the pixels into the texture, so the bitmap can be
			// released here.
			bitmap.recycle();
			textures.put(NAMES[i], ids[i]);
		}
	}

	public void unload(GL10 gl) {
		int[] ids = new int[textures.size()];
		int i = 0;
		for (int id : textures.values())
			ids[i++] = id;
		GLES10.glDeleteTextures(ids.length, ids, 0);
		textures.clear();
	}

	void bind(String texName) {
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textures.get(texName));
	}
}
