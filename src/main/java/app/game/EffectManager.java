package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Starts effects into a layer (Game.effectLayer) and draws them. Slot effects are also kept in
 * slots so their owner can test them: 0 level-up, 1 buff aura, 2 skill start, 5 speech, 8 input
 * lock (kind 5). Game calls draw once per frame after the actors.
 */
public final class EffectManager {
	public static Effects[] slots = new Effects[9];

	/** A screen-position effect held in slot `slot`; loops -1 repeats it until the slot is cleared. */
	public static void spawn(byte slot, Vector layer, short id, int x, int y, Actor owner, byte loops) {
		// This replaces whatever the slot held. draw never removes a slot effect; it only skips it
		// once finished.
		slots[slot] = new Effects(0, id, x, y, owner, loops);
	}

	public static void spawnAt(Vector layer, short id, int x, int y) {
		layer.addElement(new Effects(1, id, x, y, null, 1));
	}

	public static void spawnDigit(Vector layer, short id, int x, int y) {
		layer.addElement(new Effects(2, id, x, y, null, 1));
	}

	public static void spawnBurst(Vector layer, short id, int x, int y) {
		layer.addElement(new Effects(3, id, x, y, null, 1));
	}

	/** Draws and advances the slot effects and the layer, dropping finished layer effects. */
	public static void draw(Graphics g) {
		for (int i = 0; i < slots.length; ++i) {
			if (slots[i] != null && !slots[i].isFinished()) {
				slots[i].draw(g);
			}
		}
		// The loop runs backwards so that removing the current effect does not skip the next one.
		for (int i = Game.effectLayer.size() - 1; i >= 0; --i) {
			Effects e = (Effects) Game.effectLayer.elementAt(i);
			e.draw(g);
			if (e.isFinished()) {
				// An effect is removed after the draw that finished it, so its last step is still
				// shown.
				Game.effectLayer.removeElement(e);
			}
		}
	}
}
