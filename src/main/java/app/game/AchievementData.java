package app.game;

/** Earned achievements and the counters behind them (saved in the RMS_SJF_BATTLE record). */
public final class AchievementData {
	public static boolean[] achieved;
	// Opened maps: the chapter maps 1-7 (map 0 is not counted); map c from 2 on, reached once
	// chapter c - 1 is passed, unlocks achievement c + 1.
	public static boolean[] mapsOpened;

	static {
		// Runs when the class loads, so achieved and mapsOpened are never null when first read.
		reset();
	}

	/**
	 * Clears earned achievements and their counters; a free unlock-order slot holds -1.
	 */
	public static void reset() {
		achieved = new boolean[AchievementManager.entries.length];
		mapsOpened = new boolean[8];
		SaveData.deathCount = 0;
		AchievementManager.critCount = 0;
		// a free slot of the unlock order holds -1
		for (int i = 0; i < AchievementManager.unlocked.length; ++i) {
			AchievementManager.unlocked[i] = -1;
		}
	}
}
