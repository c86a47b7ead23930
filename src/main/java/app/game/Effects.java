package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * One running effect: action `id` of the effect animation set Game.sprites[SPRITE], played
 * `loops` times (-1 forever). Kinds: 0 screen position, 1 world position, 2 combo digit (screen),
 * 3 hit burst (world), 4 follows its owner.
 */
public class Effects {
	public static final int SPRITE = 60;
	public int kind;
	public short id;
	public int x;
	public int y;
	public Actor owner;
	public int loops;
	public short[] anim = new short[2];
	boolean finished;

	public Effects(int kind, short id, int x, int y, Actor owner, int loops) {
		this.kind = kind;
		this.id = id;
		this.x = x;
		this.y = y;
		this.owner = owner;
		this.loops = loops;
	}

	public boolean isFinished() {
		return finished;
	}

	/** Draws the current step and moves the animation on; a missing action ends at once. */
	public void draw(Graphics g) {
		HeroPainter p = Game.sprites[SPRITE];
		// A missing set or action finishes the effect without drawing it.
		if (p == null || p.actionFrameCounts == null || id >= p.actionFrameCounts.length) {
			finished = true;
			return;
		}
		int sx = x;
		int sy = y;
		boolean flip = false;
		if (owner != null) {
			// The owner's position is in world coordinates, so the camera is subtracted. The
			// owner's facing mirrors the effect.
			sx = owner.attrs[8] - Game.cameraX;
			sy = owner.attrs[9] - Game.cameraY;
			flip = owner.attrs[16] == 0;
		} else if (kind == 1 || kind == 3) {
			sx -= Game.cameraX;
			sy -= Game.cameraY;
		}
		p.drawFrame(g, id, anim[0], sx, sy, flip);
		p.advance(id, anim);
		// One loop ends when advance wraps to step 0, tick 0. With loops -1 this never counts
		// down, so the effect repeats.
		if (anim[0] == 0 && anim[1] == 0 && loops > 0 && --loops == 0) {
			finished = true;
		}
	}

	/** Drops every running effect. */
	public static void reset() {
		for (int i = 0; i < EffectManager.slots.length; ++i) {
			EffectManager.slots[i] = null;
		}
		Game.effectLayer.removeAllElements();
	}
}
