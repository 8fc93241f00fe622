/*
 * Drives the wallpaper through an attached engine: a short touch drag, then a page offset, then
 * the main looper advanced one second at a time. After each second it prints how many scene
 * objects and particles exist, grouped by texture. It asserts nothing; the printed lines show how
 * the scene fills and drains over time.
 */
package com.renrafen.lightningstorm.live.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the wallpaper for five seconds as Android's wallpaper system would, with Robolectric as
 * the host: mvn -q test -Dtest=LiveWallpaperExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EmptyWallpaperManagerShadow.class, qualifiers = "w360dp-h640dp-xhdpi")
public class LiveWallpaperExample {

	/**
	 * A TreeMap keeps texture names sorted, so two stars and a cloud print as "3 {cloud1=1,
	 * star=2}".
	 */
	static String byTexture(ObjectManager scene) {
		Map<String, Integer> counts = new TreeMap<String, Integer>();
		for (sObject object : scene.objects)
			counts.merge(object.texName, 1, Integer::sum);
		return scene.objects.size() + " " + counts;
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		WallpaperHost host = new WallpaperHost();
		liveWallpaper.DeepEngine engine = host.attach(false);

		for (int i = 0; i <= 6; i++) {
			// The first event is a press, the last a release, and the five between are moves, with
			// x stepping 50 px each time from 200 to 500 while y stays at 600.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(0, i * 20, action, 200 + i * 50, 600, 0);
			event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
			host.engine.dispatchPointer(event);
			shadowOf(Looper.getMainLooper()).idle();
		}
		engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, -180, 0);

		for (int second = 1; second <= 5; second++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			System.out.println("second " + second + ": objects " + byTexture(engine.renderer.objectManager)
					+ ", particles " + byTexture(engine.renderer.particleSystem));
		}
	}
}
