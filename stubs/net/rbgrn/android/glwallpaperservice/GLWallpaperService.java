/*
 * Stand-in for the outside GLWallpaperService library, which no package registry serves. It runs
 * no EGL: it hands the engine's own surface callbacks to the renderer, and a requested frame is
 * drawn soon after, on the engine's thread, as a GL thread would, with a null GL10 (the renderer
 * makes its GL calls through GLES10). Only what liveWallpaper calls is here.
 */
package net.rbgrn.android.glwallpaperservice;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public abstract class GLWallpaperService extends WallpaperService {

	public interface Renderer extends GLSurfaceView.Renderer {
	}

	public class GLEngine extends Engine {
		public static final int RENDERMODE_WHEN_DIRTY = 0;

		private Renderer renderer;
		private boolean hasSurface;
		private boolean paused;
		private final Handler handler = new Handler();
		private final Runnable drawFrame = new Runnable() {
			public void run() {
				if (hasSurface && !paused)
					renderer.onDrawFrame(null);
			}
		};

		public void setRenderer(Renderer renderer) {
			this.renderer = renderer;
		}

		public void setRenderMode(int renderMode) {
		}

		public void requestRender() {
			handler.removeCallbacks(drawFrame);
			handler.post(drawFrame);
		}

		public void onPause() {
			paused = true;
		}

		public void onResume() {
			paused = false;
			requestRender();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			hasSurface = true;
			renderer.onSurfaceCreated(null, null);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			renderer.onSurfaceChanged(null, width, height);
			requestRender();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			hasSurface = false;
			super.onSurfaceDestroyed(holder);
		}
	}
}
