package app.game;

/** An enemy that is not staggered by hits, and whose hits launch the hero. */
public class HeavyEnemy extends Enemy {
	/**
	 * Differs from Enemy only in its knock value; everything else is inherited.
	 */
	public HeavyEnemy() {
		knock = 15;
	}
}
