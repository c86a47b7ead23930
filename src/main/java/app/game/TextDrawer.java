package app.game;

import javax.microedition.lcdui.Graphics;

/** Draws text in the system font; anchors as MIDP, VCENTER included (the Graphics stand-in takes it). */
public class TextDrawer {
	/**
	 * Cast to byte: a character width over 127 would wrap.
	 */
	public static byte fontWidth = (byte) ScreenConfig.charWidth;
	/** No bitmap font is shipped, so text always goes through the system font. */
	public static boolean useCustomFont = false;
	public static int customCharWidth = ScreenConfig.charWidth;

	/** Colour -1 keeps the current colour. */
	public static void draw(Graphics g, String s, int x, int y, int anchor, int color) {
		if (color != -1) {
			g.setColor(color);
		}
		// The colour set here stays on g for whatever is drawn next.
		g.drawString(s, x, y, anchor);
	}

	public static void drawString(Graphics g, String s, int x, int y, int anchor, int color) {
		draw(g, s, x, y, anchor, color);
	}

	/** Outlined text: four copies one pixel away in outlineColor (none when negative). */
	public static void drawText(Graphics g, String s, int x, int y, int anchor, int color, int outlineColor) {
		// The outline goes first so the main text lands on top; the diagonals are not covered.
		if (outlineColor >= 0) {
			draw(g, s, x + 1, y, anchor, outlineColor);
			draw(g, s, x - 1, y, anchor, outlineColor);
			draw(g, s, x, y + 1, anchor, outlineColor);
			draw(g, s, x, y - 1, anchor, outlineColor);
		}
		draw(g, s, x, y, anchor, color);
	}
}
