package app.game;

/**
 * Stage progress, [Game.chapter - 1][stage]: 8 chapter rows of 3 stages. Row b all passed
 * unlocks achievement b + 3 (AchievementManager group 2), so row 7 is achievement 10.
 */
public final class Progress {
	public static boolean[][] stagePassed;
	public static boolean[][] stageUnlocked;

	static {
		// Runs on first use of the class, so the arrays are never null.
		reset();
	}

	/** Clears the stage progress; the first stage of every chapter is open. */
	public static void reset() {
		// New arrays are allocated, so references held elsewhere keep the old progress.
		stagePassed = new boolean[8][3];
		stageUnlocked = new boolean[8][3];
		for (int i = 0; i < stageUnlocked.length; ++i) {
			stageUnlocked[i][0] = true;
		}
	}
}
