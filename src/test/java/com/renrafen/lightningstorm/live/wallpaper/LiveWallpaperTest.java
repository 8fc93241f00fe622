/*
 * Checks the wallpaper's behaviour through engines attached by WallpaperHost or created straight
 * from the service: touch sparkles, per-frame movement and ageing, falling-star frequency,
 * particle paths and expiry, texture unloading, the settings screen feeding the renderer, and
 * visibility and offsets. Time moves only when the main looper is idled, which runs the frames the
 * engine has posted. Settings are written straight into the "WallpaperPrefs" shared preferences,
 * and their effect is read back from the renderer or from static fields of liveWallpaper.
 */
package com.renrafen.lightningstorm.live.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EmptyWallpaperManagerShadow.class, qualifiers = "w360dp-h640dp-xhdpi")
public class LiveWallpaperTest {

	/**
	 * Runs every main-looper task due within millis of simulated time, including each frame
	 * requested in that span.
	 */
	static void runFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static SharedPreferences prefs(liveWallpaper.DeepEngine engine) {
		return engine.renderer.mContext.getSharedPreferences("WallpaperPrefs", 0);
	}

	/**
	 * Positions are compared exactly, so only particles that have not moved since they were placed
	 * at the touch point are found.
	 */
	static List<sObject> sparklesAt(liveWallpaper.DeepEngine engine, float x, float y) {
		List<sObject> found = new ArrayList<sObject>();
		for (sObject particle : engine.renderer.particleSystem.objects)
			if (particle.origin.x == x && particle.origin.y == y)
				found.add(particle);
		return found;
	}

	/**
	 * A press and two moves at one point with no release, so the finger stays down at (x, y).
	 */
	static void drag(liveWallpaper.DeepEngine engine, float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, y, 0));
	}

	/**
	 * Stores the frequency and calls createGlitter 2000 times without any update, so nothing
	 * expires in between; dividing the growth by four counts drops, because each drop adds four
	 * stars.
	 */
	static int starsFallingIn2000Frames(liveWallpaper.DeepEngine engine, String frequency) {
		prefs(engine).edit().putString("pref_physics_rotation", frequency).commit();
		List<sObject> particles = engine.renderer.particleSystem.objects;
		int before = particles.size();
		for (int frame = 0; frame < 2000; frame++)
			engine.renderer.createGlitter();
		return (particles.size() - before) / 4;
	}

	@Test
	public void startsWithTheStoredSettingsLoaded() {
		RuntimeEnvironment.getApplication().getSharedPreferences("WallpaperPrefs", 0).edit()
				.putString("pref_performance", "PowerSave").commit();
		// PowerSave is stored before the service exists, so the 100 asserted below can only come
		// from settings read at start.
		liveWallpaper service = Robolectric.setupService(liveWallpaper.class);

		liveWallpaper.DeepEngine engine = (liveWallpaper.DeepEngine) service.onCreateEngine();

		assertEquals(100, liveWallpaper.performanceSettings);
		assertEquals("grid", engine.renderer.objectManager.objects.get(0).texName);
	}

	@Test
	public void framesMoveAndAgeTheScene() throws Exception {
		liveWallpaper.DeepEngine engine = new WallpaperHost().attach(false);
		drag(engine, 180, 320);
		Particles star = (Particles) sparklesAt(engine, -0.5f, 0.5f).get(0);
		float y = star.origin.y, timeAlive = star.timeAlive;

		runFor(300);

		assertEquals(1, engine.renderer.objectManager.objects.size());
		assertTrue(star.origin.y < y);
		assertTrue(star.timeAlive < timeAlive);

		// A frame drops four falling stars with a 1 in 10 chance on Fast and 1 in 50 on Slow.
		assertEquals(200, starsFallingIn2000Frames(engine, "Fast"), 80);
		// The delta gives a band round each mean, 2000/10 = 200 on Fast and 2000/50 = 40 on Slow,
		// wide enough for the random draws.
		assertEquals(40, starsFallingIn2000Frames(engine, "Slow"), 30);
	}

	@Test
	public void touchDragLeavesSparklesAtTheFingerUnlessTouchIsOff() throws Exception {
		liveWallpaper.DeepEngine engine = new WallpaperHost().attach(false);
		// (180, 320) on the 720x1280 surface is (-0.5, 0.5) in view units.
		drag(engine, 180, 320);
		assertEquals(3, sparklesAt(engine, -0.5f, 0.5f).size());

		// The touch switch is read as events arrive, so turning it off takes effect without
		// recreating the engine.
		prefs(engine).edit().putBoolean("pref_touchToggle", false).commit();
		drag(engine, 540, 960);
		// By the same mapping, x = 540/720*2-1 = 0.5 and y = 1-960/1280*2 = -0.5.
		assertEquals(0, sparklesAt(engine, 0.5f, -0.5f).size());
	}

	@Test
	public void sceneRules() throws Exception {
		// Movement by direction: 0 stays, 1 to 4 fall each on its own slant, 5 drifts right.
		ParticleSystem particles = new ParticleSystem();
		List<Float> slants = new ArrayList<Float>();
		for (int direction = 0; direction <= 5; direction++) {
			Particles particle = new Particles();
			particle.direction = direction;
			particle.timeAlive = 10;
			particles.add(particle);
		}
		// One second with fw = fh = 1, so each origin ends up exactly at its VELOCITY row.
		particles.update(1, 1, 1, null);
		assertEquals(0, particles.objects.get(0).origin.x + particles.objects.get(0).origin.y, 0);
		for (int direction = 1; direction <= 4; direction++) {
			Vector4 origin = particles.objects.get(direction).origin;
			assertTrue(origin.y < 0);
			assertFalse(slants.contains(origin.x / origin.y));
			slants.add(origin.x / origin.y);
		}
		Vector4 cloud = particles.objects.get(5).origin;
		assertTrue(cloud.x > 0);
		assertEquals(0, cloud.y, 0);
		// x is divided by fw and y by fh, so the on-screen speed is alike in both axes.
		float x = cloud.x;
		// With fw = 2 the second step adds only half of the first x step: 0.35 + 0.175 = 0.525,
		// which is 1.5 times 0.35.
		particles.update(1, 2, 1, "HDPI");
		assertEquals(x * 1.5f, cloud.x, 1e-6);

		// Expiry: a particle is dropped when its time runs out; the grid stays.
		ObjectManager scene = new ParticleSystem();
		Particles spark = new Particles();
		spark.timeAlive = 0.5f;
		scene.add(spark);
		scene.add(new sObject());
		// After 0.3 s the spark has 0.2 s left and stays; the next 0.3 s takes it to about -0.1,
		// so its update returns false and it is removed, while the plain sObject always returns
		// true.
		scene.update(0.3f, 1, 1, null);
		assertSame(spark, scene.objects.get(0));
		scene.update(0.3f, 1, 1, null);
		assertEquals(1, scene.objects.size());
		assertFalse(scene.objects.get(0) instanceof Particles);

		// Unload drops every texture that loadTextures made.
		TextureManager textures = new WallpaperHost().attach(false).renderer.mtextureManager;
		// Attaching shows the engine, and by then one texture is stored for each name in NAMES.
		assertEquals(TextureManager.NAMES.length, textures.textures.size());
		// unload never touches its GL10 argument, so passing null is enough here.
		textures.unload(null);
		assertTrue(textures.textures.isEmpty());
	}

	@Test
	public void settingsScreenStoresWhatTheRendererApplies() {
		liveWallpaper.DeepEngine engine = (liveWallpaper.DeepEngine) Robolectric.setupService(liveWallpaper.class)
				.onCreateEngine();
		// The screen writes to the same "WallpaperPrefs" file that the engine reads, so setting a
		// ListPreference value is enough to reach the renderer.
		liveWallpaperSettings screen = Robolectric.setupActivity(liveWallpaperSettings.class);

		((ListPreference) screen.findPreference("pref_performance")).setValue("Balanced");
		((ListPreference) screen.findPreference("pref_starcolor")).setValue("1 1 0.4 1");

		assertEquals("Balanced", prefs(engine).getString("pref_performance", null));
		assertEquals(75, liveWallpaper.performanceSettings);
		assertEquals(0.4f, ((liveWallpaper) engine.renderer.mContext).pref_starColor.z, 0);

		// A colour that is not four parts, or an unknown performance, keeps the value before it.
		prefs(engine).edit().putString("pref_starcolor", "0 0 1").putString("pref_performance", "Turbo").commit();
		assertEquals(0.4f, ((liveWallpaper) engine.renderer.mContext).pref_starColor.z, 0);
		assertEquals(75, liveWallpaper.performanceSettings);
	}

	@Test
	public void engineVisibilityAndOffsets() throws Exception {
		liveWallpaper.DeepEngine engine = new WallpaperHost().attach(false);
		liveWallpaper service = (liveWallpaper) engine.renderer.mContext;
		drag(engine, 180, 320);
		Particles sparkle = (Particles) sparklesAt(engine, -0.5f, 0.5f).get(0);
		float timeAlive = sparkle.timeAlive;

		// Hidden, no frame is drawn; shown again, the next frame reloads the textures.
		engine.onVisibilityChanged(false);
		runFor(300);
		assertEquals(timeAlive, sparkle.timeAlive, 0);
		engine.onVisibilityChanged(true);
		// Becoming visible sets reloadAssets; the frame run by runFor(0) reloads the textures,
		// clears the flag and ages the sparkle, while the hidden 300 ms left its time untouched.
		assertTrue(service.reloadAssets);
		runFor(0);
		assertFalse(service.reloadAssets);
		assertTrue(sparkle.timeAlive < timeAlive);

		// A screen over 1000 px forces yOffset to 0; a preview's offsets come out 0.
		engine.onOffsetsChanged(0.75f, 0.5f, 0.25f, 0.5f, -540, -640);
		// The surface is 1280 px tall, so yOffset 0.5 is replaced by 0 while xOffset 0.75 is kept.
		assertEquals(0.75f, liveWallpaper.off_x, 0);
		assertEquals(0, service.off_y, 0);
		// off_x is static, so the preview engine's zero overwrites the 0.75 left by the first
		// engine.
		liveWallpaper.DeepEngine preview = new WallpaperHost().attach(true);
		preview.onOffsetsChanged(0.25f, 0.5f, 0.25f, 0.5f, -180, -640);
		assertEquals(0, liveWallpaper.off_x, 0);
	}
}
