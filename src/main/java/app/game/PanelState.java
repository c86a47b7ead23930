package app.game;

/**
 * A bare static flag, false until something sets it.
 */
public final class PanelState {
	/** The in-level panel is shown. */
	public static boolean visible;
}
