package com.renrafen.lightningstorm.live.wallpaper;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implements;

/**
 * Takes the place of Robolectric 4.18.1's own WallpaperManager shadow, which names a class that
 * SDK 35 lacks, so that an engine can be attached through the service's binder.
 */
@Implements(WallpaperManager.class)
public class EmptyWallpaperManagerShadow {
}
