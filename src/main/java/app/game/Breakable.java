package app.game;

/**
 * A crate or jar in Game.objectSlots. A hit opens it: state 1 plays, then it disappears, leaving
 * its gold (record [17]) and, with chance [18] %, its item [19] on the ground.
 */
public class Breakable extends Actor {
	public void breakOpen() {
		// The dead flag makes opening happen once, even if hits land while state 1 plays.
		if (!hasFlag(16384)) {
			setFlag(16384);
			setState((short) 1);
			if (attrs[17] > 0) {
				Monster.drop(0, attrs[17], attrs[8], attrs[9]);
			}
			if (GameUtil.chance(attrs[18])) {
				// The item lands 12 px right of the gold drop.
				Monster.drop(2, attrs[19], attrs[8] + 12, attrs[9]);
			}
		}
	}

	/** A hit (Hero.hitObjects) opens it and does not hurt it. */
	@Override
	public boolean takeHit(Actor attacker, int damage) {
		breakOpen();
		return true;
	}

	@Override
	public boolean tickAll() {
		if (hasFlag(16384)) {
			vanishWhenPlayed();
		}
		return false;
	}

	@Override
	public boolean isAttackable() {
		return false;
	}
}
