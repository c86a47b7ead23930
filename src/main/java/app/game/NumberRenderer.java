package app.game;

import javax.microedition.lcdui.Graphics;

/** Numbers in layout items; the style picks the colour of the digits. */
public class NumberRenderer {
	/**
	 * Indexed by style, 0..8; any other style throws.
	 */
	private static final int[] STYLE_COLORS = { 0xffffff, 0xffffff, 0xffee88, 0xffffff, 0xffffff, 0xffffff, 0x66ff66, 0xffcc33, 0x99ddff };

	/** Centred in the item's screen box. */
	public static void drawNumber(Graphics g, String digits, int group, int item, int style) {
		short[] box = SpriteManager.frameRect(group, item);
		// Anchor 3 is horizontal plus vertical centre, matching the centred box.
		TextDrawer.drawText(g, digits, box[0] + box[2] / 2, box[1] + box[3] / 2, 3, STYLE_COLORS[style], 0);
	}

	/** Right-bottom aligned at the item's top-left plus (dx,dy). */
	public static void drawNumberAt(Graphics g, String digits, int group, int item, int dx, int dy, int style) {
		short[] box = SpriteManager.frameRect(group, item);
		// Anchor 40 is bottom plus right.
		TextDrawer.drawText(g, digits, box[0] + dx, box[1] + dy, 40, STYLE_COLORS[style], 0);
	}

	/** Stack count on a bag cell of group 20. */
	public static void drawCount(Graphics g, String digits, int item) {
		// 34,35 puts the count at the cell's lower right.
		drawNumberAt(g, digits, 20, item, 34, 35, 0);
	}
}
