package app.game;

import javax.microedition.lcdui.Font;

/** Text metrics and palettes of the 640x384 screen. */
public class ScreenConfig {
	public static Font font = Font.getDefaultFont();
	/** Fixed width of one (CJK) character and the line height of the system font. */
	public static int charWidth = font.charWidth('\u56fd');
	public static int fontHeight = font.getHeight();
	/**
	 * Two pixels between lines, e.g. a 16 px font gives 18 px lines.
	 */
	public static int lineHeight = fontHeight + 2;
	/** "@n" text colours, the last entry is used: white, green, blue, purple, orange, red. */
	public static int[][] colorTable = { { 0xffffff }, { 0x33ff33 }, { 0x3399ff }, { 0xcc66ff }, { 0xff9900 }, { 0xff3333 } };
}
