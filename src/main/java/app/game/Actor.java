package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * Anything placed in Game.actors: the hero, the pet, enemies, objects and pickups. attrs is the
 * actor's record as the level gives it: [0] kind (see spawn), [1] slot in Game.actors, [3] state,
 * [4] 100 while airborne, [6] animation set (Game.sprites index), [7] action, [8],[9] world x,y,
 * [15] direction (0 left, 1 right, 2 up, 3 down, 4 up-left, 5 up-right, 6 down-left,
 * 7 down-right), [16] mirror (0 faces left, 1 right). stats is the int table built from it by
 * init (0 level, 1 speed, 2 HP, 3 max HP, 6 attack, 7 defense, 13 dodge %).
 * Flag bits: 8 active, 16 shown, 2048 scripted move pending, 8192 hidden, 16384 dead.
 * Each frame Game calls tickAll() then animate() on every actor, and draws it at its world
 * position minus the camera.
 */
public abstract class Actor {
	/** Set when the stage is won; the result scene (16) clears it. */
	public static boolean resultPending;
	/**
	 * Unit step per direction, indexed like attrs[15]. For example, direction 4 (up-left) moves by
	 * (-1, -1) times the speeds.
	 */
	private static final byte[] stepX = {-1, 1, 0, 0, -1, 1, -1, 1};
	private static final byte[] stepY = {0, 0, -1, 1, -1, -1, 1, 1};
	public short[] attrs = new short[28];
	public int[] stats;
	/** {step, tick} of action attrs[7]. */
	public short[] anim = new short[2];
	/** Part looks passed to HeroPainter.draw. */
	public short[] frameSet;
	public short direction;
	public short mirror;
	public short targetDir;
	public short targetX;
	public short targetY;
	public short homeX;
	public short homeY;
	public short requestedState;
	public short prevState;
	public short oldState;
	/** Position reached by the last move. */
	public int lastX;
	public int lastY;
	public int stateTicks;
	public int blockedSteps;
	public int pendingMoves;
	/** Upward speed given by the attacker for the next takeHit (negative lifts). */
	public int launch;
	public int status;
	/** Frames left of a timed status effect. */
	public int effectTicks;
	boolean animDone;
	boolean stepStarted;
	boolean fresh;

	/** Builds stats from attrs: [10] max HP, [11] attack, [12] defense, [13] dodge %, [2] level. */
	public void init() {
		stats = new int[54];
		stats[0] = attrs[2];
		// A new actor starts at full HP.
		stats[3] = stats[2] = attrs[10];
		stats[6] = attrs[11];
		stats[7] = attrs[12];
		stats[13] = attrs[13];
		direction = attrs[15];
		mirror = attrs[16];
		// 24 is 8 | 16, so the actor starts active and shown.
		setFlag(24);
		setState(attrs[3]);
	}

	public void reset() {
	}

	public byte[][] getData() {
		return null;
	}

	/** Per-frame update; the result is not used. */
	public boolean tickAll() {
		onTick();
		return false;
	}

	/** Default state handler: back to idle once the action has played. */
	public void onTick() {
		if (isAnimationDone()) {
			setState((short) 0);
		}
	}

	/** Hook run at the end of setState: plays the action of the new state. */
	public void onActionSelected() {
		applyAction(attrs[3]);
	}

	public void setState(short state) {
		requestedState = state;
		// prevState and oldState both receive the state being left. resetMotion runs between the
		// two writes.
		prevState = attrs[3];
		resetMotion();
		oldState = attrs[3];
		attrs[3] = state;
		stateTicks = 0;
		refreshSprite();
		applyDirection();
		onActionSelected();
		if (stats != null) {
			// stats[1] is twice the state's speed: walking gives 8, running 12, and knocked back
			// -2, which moves it backwards.
			stats[1] = stateParam() * 2;
		}
	}

	/** Movement speed of the current state: walking 4, running (3) 6, knocked back 1 backwards, else 0. */
	public int stateParam() {
		switch (attrs[3]) {
			case 1:
			case 100:
				return 4;
			case 3:
				return 6;
			case 14:
			case 15:
			case 16:
				return -1;
		}
		return 0;
	}

	public void updateDying() {
	}

	public void updateWalking() {
	}

	public void moveToTarget() {
	}

	public void gainGold(int amount) {
	}

	public int getCurrentFrame() {
		return hasAction() ? getAnimation().frameId(attrs[7], anim[0]) : 0;
	}

	public final HeroPainter getAnimation() {
		// Null when attrs[6] is outside Game.sprites.
		return attrs[6] >= 0 && attrs[6] < Game.sprites.length ? Game.sprites[attrs[6]] : null;
	}

	private boolean hasAction() {
		HeroPainter p = getAnimation();
		// Needs a loaded set and an action with at least one frame. Drawing, animating, events and
		// boxes all test this first.
		return p != null && p.actionFrameCounts != null && attrs[7] >= 0 && attrs[7] < p.actionFrameCounts.length && p.actionFrameCounts[attrs[7]] > 0;
	}

	public void draw(Graphics g, int x, int y) {
		if (hasFlag(16) && !hasFlag(8192)) {
			if (hasAction()) {
				// Mirror 0 (facing left) draws the frame flipped.
				getAnimation().drawFrame(g, attrs[7], anim[0], x, y, attrs[16] == 0);
			}
			// The HP bar sits 50 px above the actor's anchor.
			drawStatus(g, x, y - 50);
		}
	}

	/** Overhead HP bar, shown once the actor has been hurt. */
	public void drawStatus(Graphics g, int x, int y) {
		// The bar shows only for 0 < HP < max HP. The max HP test also keeps the width division
		// below from dividing by zero.
		if (stats != null && stats[3] > 0 && stats[2] < stats[3] && stats[2] > 0) {
			g.setColor(0);
			g.fillRect(x - 21, y - 1, 42, 5);
			g.setColor(0xE02020);
			// The fill width is the HP share of 40 px: 30 of 120 HP gives 10 px.
			g.fillRect(x - 20, y, stats[2] * 40 / stats[3], 3);
		}
	}

	/** Moves the animation on by one frame; a missing action counts as played at once. */
	public final void animate() {
		if (!hasAction()) {
			animDone = true;
			return;
		}
		if (fresh) {
			// a newly applied action shows its first step for a whole frame
			fresh = false;
			return;
		}
		getAnimation().advance(attrs[7], anim);
		// the tick only returns to 0 when a step ends; step 0 again means the action wrapped
		stepStarted = anim[1] == 0;
		animDone = stepStarted && anim[0] == 0;
	}

	public void applyAction(short action) {
		attrs[7] = action;
		anim[0] = 0;
		anim[1] = 0;
		// stepStarted true lets step 0 raise isHitFrame. fresh holds that step for one whole
		// frame.
		animDone = false;
		stepStarted = true;
		fresh = true;
	}

	/** True on the frame after the action played to its end. */
	public boolean isAnimationDone() {
		return animDone;
	}

	public int frameEvent() {
		return hasAction() ? getAnimation().eventAt(attrs[7], anim[0]) : 0;
	}

	/** The first frame of a step that carries an event. */
	public boolean isHitFrame() {
		return stepStarted && frameEvent() != 0;
	}

	/** Lunge of the current step (negative is forward), valid after HeroPainter.prepare. */
	public int frameOffset() {
		return getAnimation().stepOffset;
	}

	public int frameStep() {
		return ActionPlayer.fastMode ? 1 : 3;
	}

	public boolean canStrike() {
		return !GameUtil.isEmptyRect(attackBox());
	}

	public short[] attackBox() {
		return box(true);
	}

	public short[] bodyBox() {
		return box(false);
	}

	/** World rect of the current step's attack or body box, mirrored when facing left. */
	private short[] box(boolean attack) {
		short[] r = new short[4];
		if (hasAction()) {
			HeroPainter p = getAnimation();
			p.prepare(attrs[7], anim[0]);
			short[] stepBox = attack ? p.stepAttack : p.stepBody;
			boolean flip = attrs[16] == 0;
			// Facing left mirrors the box around the actor's x, so left stays below right. A box
			// spanning 5..30 becomes -30..-5, plus x.
			r[0] = (short) ((flip ? -stepBox[2] : stepBox[0]) + attrs[8]);
			r[1] = (short) (stepBox[1] + attrs[9]);
			r[2] = (short) ((flip ? -stepBox[0] : stepBox[2]) + attrs[8]);
			r[3] = (short) (stepBox[3] + attrs[9]);
		} else {
			// Without an action, the box is a zero-size rect at the actor's position.
			r[0] = r[2] = attrs[8];
			r[1] = r[3] = attrs[9];
		}
		return r;
	}

	/** The other actor is on the side this one faces and in about the same depth lane. */
	public boolean isInFront(Actor other) {
		int dx = other.attrs[8] - attrs[8];
		// Facing left, the other may be at most 10 px to the right. Facing right, it may be at
		// most 10 px to the left. Depth must be within 24 px.
		return (attrs[16] == 0 ? dx <= 10 : dx >= -10) && Math.abs(other.attrs[9] - attrs[9]) <= 24;
	}

	public boolean isActive() {
		return hasFlag(16) && !hasFlag(8192) && !hasFlag(16384);
	}

	public boolean canAct() {
		return hasFlag(8) && isActive();
	}

	public boolean isAttackable() {
		return true;
	}

	/** Takes damage less defense (at least 1); at 0 HP the actor dies. */
	public boolean takeHit(Actor attacker, int damage) {
		if (!isActive() || stats == null) {
			return false;
		}
		// Defense is subtracted first. Damage it fully absorbs is replaced by nextRandom(6) + 1,
		// so a hit still does something.
		damage -= stats[7];
		if (damage <= 0) {
			damage = GameUtil.nextRandom(6) + 1;
		}
		stats[2] -= damage;
		// Popup kind 6 marks a critical hit on an enemy; every other hit uses kind 2.
		Game.popups.addElement(new Popup(this instanceof Enemy && ((Enemy) this).criticalHit ? 6 : 2, damage, attrs[8], attrs[9]));
		if (attacker instanceof Hero) {
			Hero.comboChanged = true;
		}
		// HP is clamped at 0 before die(), so a bar never draws a negative share.
		if (stats[2] <= 0) {
			stats[2] = 0;
			die();
		}
		return true;
	}

	/** A dead body disappears once its dying (or breaking) action has played. */
	void vanishWhenPlayed() {
		if (isAnimationDone()) {
			// Not shown and hidden makes isActive false and draw skip it. Its Game.actors slot
			// stays filled.
			clearFlag(16);
			setFlag(8192);
		}
	}

	/** Marks the actor dead and plays its dying state (11). */
	public void die() {
		setFlag(16384);
		setState((short) 11);
	}

	public int launchSpeed() {
		return launch;
	}

	public int launchGravity() {
		// A pending launch adds gravity 2 once. Reading it here consumes it.
		int gravity = launch != 0 ? 2 : 0;
		launch = 0;
		return gravity;
	}

	public void onHitFrame() {
	}

	/** Keeps HP at most its maximum and mana within 0 and its maximum. */
	public void updateBars() {
		if (stats != null) {
			stats[2] = Math.min(stats[2], stats[3]);
			// stats[4] is mana and stats[5] its maximum.
			stats[4] = Math.max(Math.min(stats[4], stats[5]), 0);
		}
	}

	public void setAppearance(int part, int skin) {
		if (frameSet == null && getAnimation() != null) {
			frameSet = getAnimation().getFrameSet();
		}
		if (frameSet != null && part < frameSet.length) {
			// The skin goes in the high byte of the part entry: skin 3 gives 768.
			frameSet[part] = (short) (skin << 8);
		}
	}

	/** Applies the requested mirror. */
	public void refreshSprite() {
		attrs[16] = mirror;
	}

	/** Turns to the requested direction. */
	public void applyDirection() {
		attrs[15] = direction;
	}

	public void face(short dir) {
		direction = dir;
		attrs[15] = dir;
	}

	/** Left-pointing directions mirror to 0, right-pointing to 1; up and down keep it. */
	public short mirrorFor(short dir) {
		// Left-pointing 0, 4 and 6 are even and right-pointing 1, 5 and 7 are odd, so dir & 1 is
		// the mirror.
		return dir == 2 || dir == 3 ? attrs[16] : (short) (dir & 1);
	}

	public short directionForMirror(short facing) {
		// Any facing other than 0 maps to 1.
		return facing == 0 ? (short) 0 : (short) 1;
	}

	/** Direction from x to targetX: 0 left, 1 right. */
	public short directionTo(short x, short targetX) {
		// An equal x counts as right.
		return targetX < x ? (short) 0 : (short) 1;
	}

	/**
	 * One step in direction dir, by the given speeds (0 and 0 use stats[1]). A step that would
	 * leave Game.collisionMap is refused and returns false.
	 */
	public boolean move(short dir, int speedX, int speedY) {
		// Both speeds 0 means use stats[1]. That value is negative while knocked back, which
		// reverses the step.
		if (speedX == 0 && speedY == 0 && stats != null) {
			speedX = speedY = stats[1];
		}
		// The speeds scale the unit step: direction 5 (up-right) with speeds 4 and 2 moves by (+4,
		// -2).
		int x = attrs[8] + stepX[dir] * speedX;
		int y = attrs[9] + stepY[dir] * speedY;
		// A refused step leaves the position and lastX/lastY unchanged.
		if (!GameUtil.isPointInRect(x, y, Game.collisionMap)) {
			return false;
		}
		moveTo((short) x, (short) y);
		lastX = x;
		lastY = y;
		return true;
	}

	public void moveTo(short x, short y) {
		attrs[8] = x;
		attrs[9] = y;
	}

	public void resetMotion() {
		blockedSteps = 0;
		launch = 0;
	}

	public boolean hasFlag(int flag) {
		// Every bit of flag must be set: hasFlag(24) needs both 8 and 16.
		return (status & flag) == flag;
	}

	public void setFlag(int flag) {
		status |= flag;
	}

	public void clearFlag(int flag) {
		status &= ~flag;
	}

	/** Counts down a timed status effect; true when it has just run out. */
	public boolean updateEffects() {
		// effectTicks 0 means no effect. The result is true only on the frame the count reaches 0.
		return effectTicks > 0 && --effectTicks == 0;
	}

	public void clearEffects() {
		effectTicks = 0;
	}

	/**
	 * Creates the actor a level record describes and puts it in a free Game.actors slot, listed
	 * in Game.enemySlots, or for a breakable in Game.objectSlots (Hero.hitObjects opens them).
	 * attrs[0] is the kind: 0 Enemy, 1 HeavyEnemy, 2 EliteEnemy, 3 StaticEnemy, 4 Breakable. The
	 * record is used as the actor's attrs. Returns the slot, or -1 when none is free.
	 */
	public static int spawn(short[] record) {
		int slot = Game.findFreeSlot();
		if (slot == -1) {
			return -1;
		}
		Actor a;
		switch (record[0]) {
			case 1:
				a = new HeavyEnemy();
				break;
			case 2:
				a = new EliteEnemy();
				break;
			case 3:
				a = new StaticEnemy();
				break;
			case 4:
				a = new Breakable();
				break;
			default:
				a = new Enemy();
				break;
		}
		// The record array itself becomes attrs, so writing the slot into it also changes the
		// caller's array.
		a.attrs = record;
		record[1] = (short) slot;
		Game.actors[slot] = a;
		// init runs after attrs[1] holds the slot and the actor is in Game.actors.
		a.init();
		if (a instanceof Breakable) {
			Game.objectSlots[Game.objectCount++] = slot;
		} else {
			Game.enemySlots[Game.enemyCount++] = slot;
		}
		return slot;
	}
}
