package com.eldato.engine.graphics;

/** A timed effect drawn over a scene: an animation played at a point. */
public class Effect extends Sprite {
}
