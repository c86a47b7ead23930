package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * A floating text at a world position: it rises for 20 frames and is then dropped. Types:
 * 0 HP change, 1 mana change, 2 damage dealt, 3 gold/iron gain, 4 bag item, 5 equipment,
 * 6 critical damage, 9 not enough rage, 13 skill not learned, 14 damage taken by the hero.
 * Game keeps them in Game.popups and calls drawAll every frame.
 */
public class Popup {
	/**
	 * Indexed by type; 15 entries cover types 0..14, and any higher type throws.
	 */
	private static final int[] colors = {0x40FF40, 0x40A0FF, 0xFFFFFF, 0xFFD700, 0xFFFFFF, 0xFF80FF, 0xFF8000, 0, 0, 0xFF4040, 0, 0, 0, 0xFF4040, 0xFF2020};
	public int type;
	public String text;
	public int x;
	public int y;
	public int age;
	public Quest quest;

	public Popup(int type, int value, int x, int y) {
		// Types 9 and 13 ignore value. Only HP and mana gains get "+". Type 14 is negated, so 30
		// shows "-30".
		this(type, type == 9 ? "怒气不足" : type == 13 ? "技能未学会" : (value > 0 && type < 2 ? "+" : "") + (type == 14 ? -value : value), x, y, null);
	}

	public Popup(int type, String text, int x, int y, Quest quest) {
		this.type = type;
		this.text = text;
		this.x = x;
		this.y = y;
		this.quest = quest;
	}

	/** Draws every popup of Game.popups above its point, ages it and drops the expired ones. */
	public static void drawAll(Graphics g) {
		// Walking backwards lets removeElementAt drop an entry without skipping the next one.
		for (int i = Game.popups.size() - 1; i >= 0; --i) {
			Popup p = (Popup) Game.popups.elementAt(i);
			// Starts 60 px above the point and rises 2 px per frame, 38 px more by the last frame.
			GameUtil.drawOutlinedText(g, p.text, p.x - Game.cameraX, p.y - Game.cameraY - 60 - p.age * 2, Graphics.HCENTER | Graphics.BOTTOM, colors[p.type], 0);
			if (++p.age >= 20) {
				Game.popups.removeElementAt(i);
			}
		}
	}
}
