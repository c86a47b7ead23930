package app.game;

import javax.microedition.lcdui.Graphics;

/** Notice box over the play field: the sliding dialog band. */
public class TextBox {
	public static void draw(Graphics g, String text) {
		DialogRenderer.drawMessage(g, text);
	}
}
