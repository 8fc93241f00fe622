/*
 * Plays the wallpaper system's part for tests. It creates a liveWallpaper service, binds it
 * through the wallpaper service interface, and attaches a connection whose attachEngine callback
 * records the engine wrapper the service reports. Once the main looper has run the attach, the
 * service's own engine is read from that wrapper's mEngine field and marked visible, so frames
 * begin at the next idle. Each attach builds a new service, and engine keeps the wrapper from the
 * latest call.
 */
package com.renrafen.lightningstorm.live.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperColors;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Binder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Does the wallpaper system's part: binds liveWallpaper, attaches an engine through its binder and shows it. */
class WallpaperHost {
	IWallpaperEngine engine;

	liveWallpaper.DeepEngine attach(boolean preview) throws Exception {
		liveWallpaper service = Robolectric.buildService(liveWallpaper.class).create().get();
		IWallpaperService.Stub.asInterface(service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)))
				.attach(new IWallpaperConnection.Stub() {
					public void attachEngine(IWallpaperEngine attached, int displayId) {
						engine = attached;
					}

					public void engineShown(IWallpaperEngine shown) {
					}

					public ParcelFileDescriptor setWallpaper(String name) {
						return null;
					}

					public void onWallpaperColorsChanged(WallpaperColors colors, int displayId) {
					}

					public void onLocalWallpaperColorsChanged(RectF area, WallpaperColors colors, int displayId) {
					}
				}, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, 720, 1280, new Rect(),
						Display.DEFAULT_DISPLAY, 1, null);
		// The attach is carried out on the main looper, so engine is set only after the looper
		// idles.
		shadowOf(Looper.getMainLooper()).idle();
		liveWallpaper.DeepEngine attached = ReflectionHelpers.getField(engine, "mEngine");
		// Robolectric never reports the display as on, so the host tells the engine it is shown.
		attached.onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		return attached;
	}
}
