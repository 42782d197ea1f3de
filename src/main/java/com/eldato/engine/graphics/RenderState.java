package com.eldato.engine.graphics;

/** What a scene shows while it draws: its viewport on the map. */
public class RenderState {

	public final Viewport viewport = new Viewport();
}
