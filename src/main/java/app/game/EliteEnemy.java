package app.game;

/** A strong enemy the hero reaches from any lane; its hits knock the hero down. */
public class EliteEnemy extends Enemy {
	public EliteEnemy() {
		// Hero state 16 knocks the hero down, and any knock other than 14 also lifts it by -10
		// (see onHitFrame).
		knock = 16;
	}
}
