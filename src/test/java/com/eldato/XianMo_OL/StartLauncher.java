package com.eldato.XianMo_OL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The start command (see README): runs the program with the script in the system property
 * start.script — a number runs that many frames, x,y taps there — and prints the game's log.
 * Its name keeps it out of the test suite; surefire runs it when named with -Dtest.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class StartLauncher {

	@Test
	public void run() throws Exception {
		String script = System.getProperty("start.script", "120");
		GameHarness game = new GameHarness().launch();
		try {
			for (String step : script.trim().split("\\s+")) {
				if (step.isEmpty())
					continue;
				if (step.contains(",")) {
					String[] xy = step.split(",");
					game.tap(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
				} else {
					game.frames(Integer.parseInt(step));
					System.out.println("[start] " + game.frames + " frames, screen "
							+ MainView.getInstance().currentView + ", requests " + game.server.received());
				}
			}
		} finally {
			game.close();
		}
	}
}
