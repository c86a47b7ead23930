// Stand-in for javax.microedition.lcdui.Graphics (MIDP), drawing onto an android.graphics.Canvas.
package javax.microedition.lcdui;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	private final Canvas canvas;
	private final Paint paint = new Paint();
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect srcRect = new Rect();
	private final Rect dstRect = new Rect();
	private final Matrix matrix = new Matrix();
	private final int baseCount;
	private int color;
	private Font font = Font.getDefaultFont();
	private int clipX, clipY, clipW, clipH;

	public Graphics(Canvas canvas) {
		this.canvas = canvas;
		paint.setStrokeWidth(0);
		baseCount = canvas.save();
		setClip(0, 0, canvas.getWidth(), canvas.getHeight());
	}

	/** The Canvas drawn on (for DirectGraphics). */
	public Canvas getCanvas() {
		return canvas;
	}

	public void setColor(int RGB) {
		color = RGB & 0xFFFFFF;
	}

	public int getColor() {
		return color;
	}

	public void setFont(Font f) {
		font = f == null ? Font.getDefaultFont() : f;
	}

	public Font getFont() {
		return font;
	}

	/** Replaces the clip (MIDP), not an intersection with the old one. */
	public void setClip(int x, int y, int width, int height) {
		canvas.restoreToCount(baseCount);
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
		clipX = x;
		clipY = y;
		clipW = width;
		clipH = height;
	}

	public int getClipX() {
		return clipX;
	}

	public int getClipY() {
		return clipY;
	}

	public int getClipWidth() {
		return clipW;
	}

	public int getClipHeight() {
		return clipH;
	}

	private Paint fill() {
		paint.setColor(0xFF000000 | color);
		paint.setStyle(Paint.Style.FILL);
		return paint;
	}

	public void fillRect(int x, int y, int width, int height) {
		canvas.drawRect(x, y, x + width, y + height, fill());
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		if (x1 == x2 || y1 == y2) {
			// Both end points included, as MIDP draws them.
			canvas.drawRect(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2) + 1, Math.max(y1, y2) + 1, fill());
		} else {
			Paint p = fill();
			p.setStyle(Paint.Style.STROKE);
			canvas.drawLine(x1 + .5f, y1 + .5f, x2 + .5f, y2 + .5f, p);
		}
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		// A null image is skipped here, where MIDP throws NullPointerException.
		if (img == null) {
			return;
		}
		// Anchors are not checked: MIDP throws IllegalArgumentException for illegal combinations.
		canvas.drawBitmap(img.getBitmap(), left(x, img.getWidth(), anchor), top(y, img.getHeight(), anchor), bitmapPaint);
	}

	/** Transforms use MIDP Sprite numbering: 0 none, 1 vertical flip, 2 mirror, 3 rot180, 4-7 swap w/h. */
	public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
		// A null source is skipped here instead of throwing NullPointerException as MIDP does.
		if (src == null) {
			return;
		}
		boolean swap = transform >= 4;
		int w = swap ? height : width;
		int h = swap ? width : height;
		// (x,y) in the region -> (a*x + b*y + c, d*x + e*y + f), rows of the table in MIDP order
		float a = 1, b = 0, c = 0, d = 0, e = 1, f = 0;
		// A transform outside 0-7 draws untransformed here, and the source region is not checked
		// against the image, where MIDP throws IllegalArgumentException for both.
		switch (transform) {
		case 1: e = -1; f = height; break;
		case 2: a = -1; c = width; break;
		case 3: a = -1; c = width; e = -1; f = height; break;
		case 4: a = 0; b = 1; d = 1; e = 0; break;
		case 5: a = 0; b = -1; c = height; d = 1; e = 0; break;
		case 6: a = 0; b = 1; d = -1; e = 0; f = width; break;
		case 7: a = 0; b = -1; c = height; d = -1; e = 0; f = width; break;
		}
		matrix.setValues(new float[] {a, b, c, d, e, f, 0, 0, 1});
		canvas.save();
		canvas.translate(left(x_dest, w, anchor), top(y_dest, h, anchor));
		canvas.concat(matrix);
		srcRect.set(x_src, y_src, x_src + width, y_src + height);
		dstRect.set(0, 0, width, height);
		canvas.drawBitmap(src.getBitmap(), srcRect, dstRect, bitmapPaint);
		canvas.restore();
	}

	/** Accepts VCENTER too (the baseline goes half the text height below y). */
	public void drawString(String str, int x, int y, int anchor) {
		Paint p = font.paint;
		p.setColor(0xFF000000 | color);
		Paint.FontMetricsInt fm = p.getFontMetricsInt();
		float base;
		if ((anchor & BASELINE) != 0) {
			base = y;
		} else if ((anchor & BOTTOM) != 0) {
			base = y - fm.descent;
		} else if ((anchor & VCENTER) != 0) {
			base = y - (fm.ascent + fm.descent) / 2f;
		} else {
			base = y - fm.ascent;
		}
		canvas.drawText(str, left(x, font.stringWidth(str), anchor), base, p);
	}

	private static int left(int x, int w, int anchor) {
		return (anchor & HCENTER) != 0 ? x - w / 2 : (anchor & RIGHT) != 0 ? x - w : x;
	}

	private static int top(int y, int h, int anchor) {
		return (anchor & VCENTER) != 0 ? y - h / 2 : (anchor & BOTTOM) != 0 ? y - h : y;
	}
}
