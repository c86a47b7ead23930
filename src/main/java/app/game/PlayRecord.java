package app.game;

/** Play time per stage; currentStage is 1-based and indexes stageTimes[currentStage - 1]. */
public final class PlayRecord {
	/**
	 * It starts at 1, so 0 would index stageTimes[-1] and throw.
	 */
	public static int currentStage = 1;
	// milliseconds played, 8 chapters of 3 stages
	public static int[] stageTimes = new int[24];
}
