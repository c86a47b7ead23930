package app.game;

/**
 * Key state for Hero's key controls and key combos (masks: 1 up, 2 down, 4 left, 8 right,
 * 32..8192 keypad 1..9, 16384 star, 32768 pound, 262144 fire). Game.frame sets it from the keys
 * queued by Game.keyPressed and keyReleased.
 */
public final class KeyInput {
	/** the keys held now */
	static int held;
	/** a key went down since the last hasNewInput call */
	static boolean pressed;

	public static boolean isPressed(int mask) {
		// True when any bit of the mask is held, not all of them.
		return (held & mask) != 0;
	}

	/** Once per frame: true when a key went down since the last call. */
	public static boolean hasNewInput() {
		// Read-and-clear: a second call in the same frame returns false.
		boolean wasPressed = pressed;
		pressed = false;
		return wasPressed;
	}
}
