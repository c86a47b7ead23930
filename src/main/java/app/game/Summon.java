/*
 * Runs a companion actor that stays near the player and, each tick, picks what to pursue: the
 * player when at least 300 away, else the first attackable enemy while the player attacks and
 * stats[2] is above 10, else a nearby idle Monster from the static summons list, else the player
 * when 80 or more away. attrs[3] holds the state. In state 0 it reacts to that choice, in state 1
 * it moves toward target, in state 2 it collects a touched monster once the animation ends, and
 * state 16 waits for its animation. reset sets level 1, derives stats from ItemData.summonGrowth
 * and places the summon beside the hero. Movement speed comes from the static attackRange, which
 * all instances share.
 */
package app.game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Summon extends Actor {
	public int rank;
	public byte targetType;
	private byte targetKind;
	private Actor target;
	public static final short[] stateCodes = new short[]{0, 1, 2};
	public static Vector summons = new Vector();
	public static Hashtable registry = new Hashtable(2);
	/** Quests waiting for the hero to press attack (see Hero.dispatchPending). */
	public static Vector pendingQuests = new Vector();
	/** Bound to a hero as its pet. */
	public boolean bound;
	public static int attackRange = 4;
	public static final int[] classMap = new int[] {
			0, 1, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1, 0, 1, 2, 3, 0, 1, 2, 3, 4, 5
	};
	public static final int[] valueMap = new int[] {
			0, 0, 1, 1, 2, 7, 3, 3, 4, 4, 5, 5, 6, 6, 3, 3, 8, 8, 8, 8, 8, 8
	};
	public boolean hidden = false;
	public final boolean[] flags = new boolean[22];
	public int velX = 0;
	public int velY = 0;
	public int lastX = 0;
	public int lastY = 0;

	public Summon() {
		stats = new int[25];
	}

	private void recalcStats() {
		short level = (short) stats[0];
		short cubic = ItemData.summonGrowth[stats[14]][11][0];
		short square = ItemData.summonGrowth[stats[14]][11][1];
		short linear = ItemData.summonGrowth[stats[14]][11][2];
		short constant = ItemData.summonGrowth[stats[14]][11][3];
		// Each term is divided by 100 and truncated separately. Example: level 1 with coefficients
		// 0, 0, 200 and 500 gives 0 + 0 + 2 + 5 = 7.
		stats[16] = (short) (cubic * (level * level * level) / 100 + square * (level * level) / 100 + level * linear / 100 + constant / 100);
		applyStats();
	}

	/** The growth value is the ceiling of stats[2]; reset starts stats[2] there. */
	private void applyStats() {
		stats[3] = stats[16];
	}

	private int distanceToPlayer() {
		int dx = attrs[8] - Game.heroes[0].attrs[8];
		int dy = attrs[9] - Game.heroes[0].attrs[9];
		return GameUtil.isqrt(dx * dx + dy * dy);
	}

	@Override
	public final void onActionSelected() {
		// States at or beyond stateCodes.length, such as 16, skip applyAction entirely.
		if (attrs[3] < stateCodes.length) {
			super.applyAction(stateCodes[attrs[3]]);
		}
	}

	@Override
	public final void draw(Graphics graphics, int screenX, int screenY) {
		if (hasFlag(16) && !hasFlag(8192) && !Game.player.dead) {
			HeroPainter painter = getAnimation();
			if (painter != null) {
				painter.drawFrame(graphics, attrs[7], anim[0], screenX, screenY, attrs[16] == 0);
				if (!hasFlag(8192)) {
					drawStatus(graphics, screenX, screenY - 50);
				}
			}
		}
	}

	@Override
	public final void setState(short newState) {
		// While stats[2] is 10 or less, only states 0, 2 and 16 are accepted, and state 1 only
		// when the target is not an enemy.
		if (stats[2] <= 10 && newState != 0 && (newState != 1 || targetKind == 1) && newState != 2 && newState != 16) {
			return;
		}
		// The previous state is saved in both prevState and oldState before attrs[3] is
		// overwritten. stats[1] is read only after onActionSelected has run for the new state.
		requestedState = newState;
		prevState = attrs[3];
		oldState = attrs[3];
		attrs[3] = newState;
		onActionSelected();
		stats[1] = (short) stateParam();
	}

	@Override
	public final void reset() {
		// stats[0] is zeroed then incremented, so every reset works at level 1. The growth row
		// comes from attrs[17] copied into stats[14].
		int defaultRange = 8;
		if (stats == null) {
			stats = new int[25];
		}
		stats[14] = attrs[17];
		stats[15] = 0;
		stats[0] = 0;
		short level = (short) (++stats[0]);
		stats[15] = 0;
		recalcStats();
		if (stats[14] == 3) {
			stats[23] = level;
			// At level 1 this is (2*10)/100 = 0, and stats[24] is 1/100 = 0.
			stats[22] = (short) ((level + 1) * 10 / 100);
			stats[24] = (short) (level / 100);
		} else {
			// At level 1 these give stats[19]=0 and stats[20]=3.
			stats[19] = (short) (level * 10 / 100);
			stats[20] = (short) (level * 3);
			if (level > 5) {
				stats[21] = 2;
			} else {
				stats[21] = 3;
			}
		}
		// Stats are recomputed once more now that the level-based stats are set.
		recalcStats();
		// Starts at the value held in stats[3].
		stats[2] = stats[3];
		if (Game.heroes[0] != null) {
			// Places the summon near the hero, offset by a random amount minus 15 on each axis.
			// Velocity is cleared so no earlier motion carries over.
			short offsetX = (short) (GameUtil.nextRandom(11) - 15);
			short offsetY = (short) (GameUtil.nextRandom(11) - 15);
			attrs[8] = (short) (offsetX + Game.heroes[0].attrs[8]);
			attrs[9] = (short) (offsetY + Game.heroes[0].attrs[9]);
			velX = 0;
			velY = 0;
		}
		attrs[7] = 0;
		// A stateParam of zero falls back to 8. Because the field is static, this reset changes
		// the speed of every summon.
		attackRange = (short) stateParam();
		attackRange = attackRange != 0 ? attackRange : defaultRange;
		attrs[4] = 0;
		// State 0 always passes the setState filter, so the summon ends reset idle.
		setState((short) 0);
	}

	@Override
	public final byte[][] getData() {
		return null;
	}

	@Override
	public final boolean isAttackable() {
		return false;
	}

	@Override
	public final boolean tickAll() {
		// Entries flagged 8192 are dropped first. Decrementing i after removal keeps the next
		// element from being skipped.
		for (int i = 0; i < summons.size(); i++) {
			Monster monster = (Monster) summons.elementAt(i);
			if (monster != null && monster.hasFlag(8192)) {
				summons.removeElementAt(i--);
			}
		}
		if (hasFlag(16) && !hasFlag(8192) && !Game.player.dead) {
			targetType = -1;
			// The else-if chain sets the priority: distance from the player first, then combat,
			// then collection, then a looser 80-unit follow.
			if (distanceToPlayer() >= 300) {
				targetKind = 0;
				target = Game.player;
				targetType = 1;
			} else if (Game.player.isAttackState() && stats[2] > 10) {
				for (int i = 0; i < Game.enemyCount; i++) {
					Actor enemy = Game.actors[Game.enemySlots[i]];
					if (enemy != null && enemy.isActive() && enemy.isAttackable()) {
						target = enemy;
						targetKind = 1;
						targetType = 2;
						break;
					}
				}
			} else if (summons.size() != 0) {
				for (int i = 0; i < summons.size(); i++) {
					Monster monster = (Monster) summons.elementAt(i);
					if (monster.attrs[3] == 0) {
						int dx = Game.player.attrs[8] - monster.attrs[8];
						int dy = Game.player.attrs[9] - monster.attrs[9];
						if (GameUtil.isqrt(dx * dx + dy * dy) < 300) {
							target = monster;
							targetKind = 2;
							targetType = 0;
							break;
						}
					}
				}
			} else if (distanceToPlayer() >= 80) {
				targetType = 4;
			}
			if (updateEffects()) {
				clearEffects();
			}
			switch (attrs[3]) {
				case 0:
					switch (targetType) {
						case 0:
						case 2:
							setState((short) 1);
							break;
						case 1:
							moveTo((short) (Game.player.attrs[8] + 15), (short) (Game.player.attrs[9] - 2));
							mirror = Game.player.attrs[16];
							direction = directionForMirror(mirror);
							if (attrs[15] != direction) {
								refreshSprite();
								applyDirection();
							}
							setState((short) 16);
							break;
						case 4:
							target = Game.player;
							targetKind = 0;
							setState((short) 1);
							break;
					}
					break;
				case 1:
					attrs[8] += velX;
					attrs[9] += velY;
					int dx = attrs[8] - lastX;
					int dy = attrs[9] - lastY;
					// arrival distance depends on what is being followed
					if (GameUtil.isqrt(dx * dx + dy * dy) < (targetKind == 0 ? 60 : (targetKind == 1 ? 25 : 6))) {
						velX = 0;
						velY = 0;
						lastX = 0;
						lastY = 0;
						switch (targetKind) {
							case 0:
								// The summon goes idle only when the player is in state 0, 4, 5, 6
								// or 7. Arriving at an enemy changes no state here.
								if (Game.player.attrs[3] == 0 || Game.player.attrs[3] == 4 || Game.player.attrs[3] == 5 || Game.player.attrs[3] == 6 || Game.player.attrs[3] == 7) {
									setState((short) 0);
								}
								break;
							case 2:
								if (summons.size() != 0) {
									setState((short) 2);
								} else {
									targetKind = 0;
									target = Game.player;
									targetType = 4;
								}
								break;
						}
						break;
					}
					// The heading is recomputed each tick from the target's current position. That
					// point is kept in lastX and lastY for the next arrival check.
					lastX = target.attrs[8];
					lastY = target.attrs[9];
					int angle = GameUtil.angleOf(lastX - attrs[8], lastY - attrs[9]);
					velX = GameUtil.cosScaled(attackRange, angle);
					velY = GameUtil.sinScaled(attackRange, angle);
					// The facing follows the sign of velX, with negative meaning mirror 0.
					if (velX < 0) {
						mirror = 0;
					} else {
						mirror = 1;
					}
					direction = directionForMirror(mirror);
					if (attrs[15] != direction) {
						refreshSprite();
						applyDirection();
					}
					break;
				case 2:
					if (isAnimationDone()) {
						// Only the first monster touched is collected per pass, because of the
						// break. Flagged entries met on the way are removed.
						for (int i = 0; i < summons.size(); i++) {
							Monster monster = (Monster) summons.elementAt(i);
							if (monster != null) {
								if (monster.hasFlag(8192)) {
									summons.removeElementAt(i--);
								} else if (monster.isTouchedBy(this)) {
									monster.collectBy(Game.player);
									summons.removeElementAt(i);
									break;
								}
							}
						}
						lastX = 0;
						lastY = 0;
						setState((short) 0);
					}
					break;
				case 16:
					if (isAnimationDone()) {
						setState((short) 0);
					}
					break;
			}
			updateEffects();
		}
		// Always returns false, whatever the summon did this tick.
		return false;
	}

	@Override
	public final void onTick() {
		if (isAnimationDone()) {
			setState((short) 0);
		}
	}
}
