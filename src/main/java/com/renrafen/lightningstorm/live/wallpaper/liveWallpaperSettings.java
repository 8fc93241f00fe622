package com.renrafen.lightningstorm.live.wallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The wallpaper's settings screen; it stores into "WallpaperPrefs", which the renderer reads. */
public class liveWallpaperSettings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName("WallpaperPrefs");
		addPreferencesFromResource(R.xml.settings);
	}
}
