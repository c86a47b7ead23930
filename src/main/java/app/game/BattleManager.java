package app.game;

public final class BattleManager {
	/** Drops the running battle when the player quits to the menu. */
	public static void reset() {
		// The battle, its ready flag and its counter are cleared together, so the next one starts
		// from zero.
		Game.battle = null;
		Game.battleReady = false;
		Game.battleCounter = 0;
	}
}
