package app.game;

/**
 * tileSize is not final, so tile maths should read it rather than hard-code 16.
 */
public final class MapConfig {
	/** Map tile edge in pixels. */
	public static int tileSize = 16;
}
