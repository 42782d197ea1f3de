package com.eldato.XianMo_OL;

/**
 * What the faction window and the connection window ask of the game as a whole: go back to the
 * city the player stands in (its scene is loaded again), free the scene's resources, and hand a
 * server error to the city first. closeOnLeave closes the faction's screens when the player leaves
 * the faction; kickedPlayers are the members this player removed.
 */
public class GameManager {
    private static final GameManager instance = new GameManager();

    public boolean closeOnLeave = true;
    public int[] kickedPlayers;
    /** The city the player returns to. */
    public CityData mainScreen;

    public static GameManager getInstance() {
        instance.mainScreen = CityScene.getInstance() == null ? null : CityScene.getInstance().cityData;
        return instance;
    }

    /** Loads city cityId again; type as CityScene.switchState takes it. */
    public void switchScreen(int cityId, int type) {
        CityScene.getInstance().switchState(cityId, type);
    }

    public void releaseResources() {
        CityScene.getInstance().releaseResources();
    }

    /** True when the city handled the error text. */
    public boolean handleError(String text) {
        return CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(text);
    }
}
