package com.renrafen.lightningstorm.live.wallpaper;

/** The scene's particles: each one moves and ages in its own update. */
public class ParticleSystem extends ObjectManager {
}
