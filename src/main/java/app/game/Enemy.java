package app.game;

/**
 * A fighter that walks up to the hero along its depth lane and strikes when close. Record
 * entries beyond Actor's: [14] experience, [17] gold, [18] drop chance %, [19] dropped item
 * (type << 12 | table id, as Equipment keys). States: 0 idle, 1 walk, 2 attack, 10 dodge,
 * 11 dying, 12 and up hit reaction (12 + the attacker's frame id). The action played is the
 * state number, and 12 for every hit reaction.
 */
public class Enemy extends Actor {
	/** Ground line; a y off it means the enemy is held or thrown. */
	public short groundY;
	/** The last hit taken was critical. */
	public boolean criticalHit;
	/** Hero state a hit of this enemy puts the hero in: 14 stunned, 15 launched, 16 knocked down. */
	short knock = 14;
	int attackWait;

	@Override
	public void init() {
		super.init();
		groundY = attrs[9];
	}

	@Override
	public void onActionSelected() {
		// Every hit reaction (12 and up) plays action 12.
		applyAction((short) Math.min(attrs[3], 12));
	}

	/** Enemies always look the way they head. */
	@Override
	public void refreshSprite() {
		attrs[16] = mirrorFor(direction);
	}

	@Override
	public boolean tickAll() {
		Hero hero = Game.player;
		if (hasFlag(8192)) {
			return false;
		}
		if (hasFlag(16384)) {
			vanishWhenPlayed();
			return false;
		}
		// While the hero holds this enemy, it does nothing.
		if (hero != null && hero.pickedObject == attrs[1]) {
			return false;
		}
		groundY = attrs[9];
		// attackWait counts down every frame, even below 0, so an attack is ready as soon as the
		// hero is in reach.
		--attackWait;
		if (isHitFrame()) {
			onHitFrame();
		}
		switch (attrs[3]) {
			case 0:
			case 1: {
				if (hero == null || !hero.isActive()) {
					if (attrs[3] == 1) {
						setState((short) 0);
					}
					break;
				}
				int dx = hero.attrs[8] - attrs[8];
				int dy = hero.attrs[9] - attrs[9];
				direction = directionTo(attrs[8], hero.attrs[8]);
				// Within 60 px sideways and 8 px in depth it attacks, at most once every 30 frames
				// (1.5 s at 50 ms per frame).
				if (Math.abs(dx) <= 60 && Math.abs(dy) <= 8) {
					if (attackWait <= 0) {
						attackWait = 30;
						setState((short) 2);
					} else if (attrs[3] != 0) {
						setState((short) 0);
					}
					break;
				}
				if (attrs[3] != 1) {
					setState((short) 1);
				}
				// heads for a point beside the hero on its lane: sideways first, depth as it goes
				int dir = Math.abs(dx) > 50 ? direction : -1;
				if (Math.abs(dy) > 4) {
					// Adding 4 or 6 to 0 (left) or 1 (right) gives the diagonals: heading right
					// and up is 4 + 1 = 5, up-right.
					dir = dir == -1 ? (dy < 0 ? 2 : 3) : (dy < 0 ? 4 : 6) + dir;
				}
				if (dir != -1) {
					// Sideways it moves at half speed, and in depth at a quarter plus one: walking
					// stats[1] 8 gives 4 and 3.
					move((short) dir, stats[1] / 2, stats[1] / 4 + 1);
				}
				applyDirection();
				refreshSprite();
				break;
			}
			default:
				onTick();
				break;
		}
		return false;
	}

	/** On its own attack frames the enemy hurts the hero when the attack box reaches it. */
	@Override
	public void onHitFrame() {
		Hero hero = Game.player;
		if (attrs[3] == 2 && hero != null && hero.isActive() && isInFront(hero) && GameUtil.rectsOverlap(attackBox(), hero.bodyBox())) {
			// A stun (14) leaves the hero on the ground. Other knocks set launch -10 for this hit
			// only, and it is cleared again after.
			hero.launch = knock == 14 ? 0 : -10;
			// The hero reacts only when the hit landed and HP is still above 0.
			if (hero.takeHit(this, stats[6]) && hero.stats[2] > 0) {
				// the hero turns to the enemy and is driven back
				hero.direction = hero.directionTo(hero.attrs[8], attrs[8]);
				hero.mirror = hero.mirrorFor(hero.direction);
				hero.setState(knock);
			}
			hero.launch = 0;
		}
	}

	/** Pays experience, gold and the kill, and may drop its item. */
	@Override
	public void die() {
		super.die();
		Hero hero = Game.player;
		if (hero != null) {
			hero.addExp(attrs[14]);
			hero.addGold(attrs[17], null);
		}
		// The stage tallies count the gold and the kill even without a hero.
		GameScene.earnedCoins += attrs[17];
		++GameScene.killCount;
		++Game.killCount;
		AchievementManager.checkAchievement((byte) 9);
		if (GameUtil.chance(attrs[18])) {
			Monster.drop(2, attrs[19], attrs[8], attrs[9]);
		}
	}
}
