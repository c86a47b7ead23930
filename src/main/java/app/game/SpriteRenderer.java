package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** An image strip: one Image cut into frames by x,y,w,h rectangles. */
public class SpriteRenderer {

	/** Skeleton transform code (see HeroPainter) to MIDP Sprite transform. */
	private static final int[] MIDP = { 0, 5, 3, 6, 2, 1, 4, 7 };

	public Image image;
	/**
	 * Four shorts per frame, x, y, w, h: frame 3 starts at index 12.
	 */
	public short[] rects;
	/** Source row: a variant part image holds its colourings stacked, one image height apart. */
	private int rowY;

	public SpriteRenderer(Image image, short[] rects) {
		this.image = image;
		this.rects = rects;
	}

	public int getWidth(int frame) {
		return rects[(frame << 2) + 2];
	}

	public int getHeight(int frame) {
		return rects[(frame << 2) + 3];
	}

	/** Draws frame `frame` with the top-left of the transformed frame at (x,y). */
	public void draw(Graphics g, int frame, int x, int y, int transform) {
		int i = frame << 2;
		if (image != null) {
			// Anchor 20 is TOP|LEFT; rowY moves the source down to the chosen colouring row.
			g.drawRegion(image, rects[i], rects[i + 1] + rowY, rects[i + 2], rects[i + 3], MIDP[transform], x, y, 20);
		}
	}

	/** Takes the frame layout of the default part src; param picks the colouring row. */
	public void copyFrom(SpriteRenderer src, int param) {
		rects = src.rects;
		// Row 2 of a 40 px tall default image starts at y 80; rects is the same array as src's, so
		// a change to one shows in both.
		rowY = param * src.image.getHeight();
	}
}
