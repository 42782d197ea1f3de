package com.eldato.XianMo_OL;

/**
 * Starts a copy's start or end event: the scene's event walker (CityScene.battleHud, made when
 * the scene has none) runs it, as it runs a city's events.
 */
public class EventRunner {

	public void start(CityEvent event) {
		CityScene scene = CityScene.getInstance();
		if (scene.battleHud == null) {
			scene.battleHud = new PathWalker();
		}
		scene.battleHud.setPath(event);
	}
}
