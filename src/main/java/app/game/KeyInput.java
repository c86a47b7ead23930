package app.game;

/**
 * Key state for Hero's key controls and key combos (masks: 1 up, 2 down, 4 left, 8 right,
 * 32..8192 keypad 1..9, 262144 fire). The game is played by touch (Game.pollInput and the HUD
 * buttons): no key reaches it, so none is ever pressed.
 */
public final class KeyInput {
	public static boolean isPressed(int mask) {
		return false;
	}

	/** Once per frame: true when a key went down since the last call. */
	public static boolean hasNewInput() {
		return false;
	}
}
