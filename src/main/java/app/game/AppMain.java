package app.game;

/** Holds the one game canvas, created by the activity. */
public class AppMain {
	/**
	 * Null until the activity sets it.
	 */
	public static Game canvas;
}
