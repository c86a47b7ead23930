// Stand-in for javax.microedition.lcdui.Font (MIDP), measuring text with an android.graphics.Paint.
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

public class Font {
	public static final int FACE_SYSTEM = 0;
	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_BOLD = 1;
	public static final int SIZE_SMALL = 8;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_LARGE = 16;

	private static Font defaultFont;
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int height;

	private Font(int style, float px) {
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, (style & STYLE_BOLD) != 0 ? Typeface.BOLD : Typeface.NORMAL));
		paint.setTextSize(px);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		height = fm.descent - fm.ascent;
	}

	public static Font getDefaultFont() {
		if (defaultFont == null) {
			defaultFont = new Font(STYLE_PLAIN, 18);
		}
		return defaultFont;
	}

	/** Size SMALL 16 px, MEDIUM 18 px, LARGE 21 px on the 640x384 screen. */
	public static Font getFont(int face, int style, int size) {
		if (style == STYLE_PLAIN && size == SIZE_MEDIUM) {
			return getDefaultFont();
		}
		// Face is ignored and unknown style or size values still give a font, where MIDP throws
		// IllegalArgumentException; only the bold bit of style is applied.
		return new Font(style, size == SIZE_SMALL ? 16 : size == SIZE_LARGE ? 21 : 18);
	}

	public int stringWidth(String str) {
		return (int) Math.ceil(paint.measureText(str));
	}

	public int charWidth(char ch) {
		return (int) Math.ceil(paint.measureText(String.valueOf(ch)));
	}

	public int getHeight() {
		return height;
	}
}
