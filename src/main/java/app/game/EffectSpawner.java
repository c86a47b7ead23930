package app.game;

/** Effects started by animation frame events; they follow their owner. */
public final class EffectSpawner {
	public static void spawn(short id, Hero owner) {
		// The position 0,0 is not used: an owner makes Effects draw at the owner's place.
		Game.effectLayer.addElement(new Effects(4, id, 0, 0, owner, 1));
	}
}
