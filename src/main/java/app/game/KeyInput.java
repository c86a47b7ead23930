package app.game;

/**
 * Held keys as a bit mask: 1 up, 2 down, 4 left, 8 right, 32..8192 keypad 1..9, 16384 *,
 * 32768 #, 262144 fire. Game's key and touch handlers call press and release; a key pressed
 * and released between two frames still counts as pressed on the next frame.
 */
public final class KeyInput {
	static int held;
	static int fresh;
	static int tapped;
	static boolean newInput;

	public static void press(int mask) {
		held |= mask;
		fresh |= mask;
		newInput = true;
	}

	public static void release(int mask) {
		held &= ~mask;
	}

	/** True when any key of the mask is held (or was tapped since the last frame). */
	public static boolean isPressed(int mask) {
		return ((held | tapped) & mask) != 0;
	}

	/** Once per frame: true when a key went down since the last call. */
	public static boolean hasNewInput() {
		tapped = fresh;
		fresh = 0;
		boolean b = newInput;
		newInput = false;
		return b;
	}
}
