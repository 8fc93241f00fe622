package com.renrafen.lightningstorm.live.wallpaper;

import android.os.SystemClock;

/** The frame clock: sTimeDelta is the seconds between the last two updateTime calls. */
public class GlobalTime {
	public static float sTimeDelta;
	static long sLastTime = SystemClock.uptimeMillis();

	public static void updateTime() {
		long now = SystemClock.uptimeMillis();
		sTimeDelta = (now - sLastTime) / 1000f;
		sLastTime = now;
	}

	public static void reset() {
		sLastTime = SystemClock.uptimeMillis();
		sTimeDelta = 0;
	}
}
