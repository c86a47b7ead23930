package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * Loot lying on the ground: gold (kind 0), iron (1) or an item (2, value = type << 12 | table
 * id). It sits in Game.actors and Summon.summons; the hero takes it by walking over it, the pet
 * by fetching it. State 0 means it can be taken.
 */
public class Monster extends Actor {
	public int kind;
	public int value;

	/** Puts a pickup at x,y in a free actor slot; nothing happens when none is free. */
	public static void drop(int kind, int value, int x, int y) {
		int slot = Game.findFreeSlot();
		// With no free slot the loot is dropped silently.
		if (slot != -1) {
			Monster loot = new Monster();
			loot.kind = kind;
			loot.value = value;
			// The slot is kept so collectBy can clear its Game.actors entry.
			loot.attrs[1] = (short) slot;
			loot.moveTo((short) x, (short) y);
			loot.setFlag(24);
			Game.actors[slot] = loot;
			Summon.summons.addElement(loot);
		}
	}

	public boolean isTouchedBy(Actor a) {
		// Touching means within 24 on attrs[8] and 16 on attrs[9], edges included.
		return Math.abs(a.attrs[8] - attrs[8]) <= 24 && Math.abs(a.attrs[9] - attrs[9]) <= 16;
	}

	/** Hands the contents to the hero with a popup and removes the pickup. */
	public void collectBy(Hero hero) {
		if (hasFlag(8192)) {
			return;
		}
		// The flag is set before handing anything out, so a second call cannot pay twice.
		setFlag(8192);
		// Only the actors slot is cleared; the entry stays in Summon.summons.
		Game.actors[attrs[1]] = null;
		if (kind == 0) {
			hero.addGold(value, null);
			GameScene.earnedCoins += value;
		} else if (kind == 1) {
			hero.addIron(value, null);
		} else {
			// For example, type 1 with table id 5 is stored as 0x1005. Table ids must stay below
			// 4096.
			Equipment item = Equipment.create((short) (value >> 12), (short) (value & 0xFFF));
			// Type 1 goes straight to the equipped gear; every other type goes to the bag.
			if (value >> 12 == 1) {
				hero.addEquipped(item, true, null);
			} else {
				hero.addToBag(item, true, null);
			}
		}
	}

	@Override
	public boolean tickAll() {
		if (!hasFlag(8192) && Game.player != null && Game.player.isActive() && isTouchedBy(Game.player)) {
			collectBy(Game.player);
		}
		return false;
	}

	/** A small coin, iron or item block. */
	@Override
	public void draw(Graphics g, int x, int y) {
		if (!hasFlag(8192)) {
			g.setColor(kind == 0 ? 0xFFD700 : kind == 1 ? 0x8090A0 : 0x40C040);
			g.fillRect(x - 6, y - 12, 12, 12);
		}
	}
}
