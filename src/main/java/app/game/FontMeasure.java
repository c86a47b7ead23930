package app.game;

/** Pixel width of text in the font TextDrawer uses. */
public class FontMeasure {
	public static int stringWidth(String s) {
		// The custom font has a fixed width: 5 characters at width 8 are 40 px.
		return TextDrawer.useCustomFont ? s.length() * TextDrawer.customCharWidth : ScreenConfig.font.stringWidth(s);
	}
}
