// Stand-in for javax.microedition.lcdui.Image (MIDP), holding an android.graphics.Bitmap.
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.IOException;
import java.io.InputStream;

import yc.c.ResourceLoader;

public class Image {
	private final Bitmap bitmap;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** Loads an asset image; "/bin/x.png" is the asset "bin/x.png". */
	public static Image createImage(String name) throws IOException {
		InputStream in = ResourceLoader.open(name);
		if (in == null) {
			throw new IOException(name);
		}
		Bitmap bmp;
		try {
			// without options: ARGB_8888, no density scaling
			bmp = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		if (bmp == null) {
			throw new IOException(name);
		}
		return new Image(bmp);
	}

	/** A mutable, initially transparent image (the back buffer). */
	public static Image createImage(int width, int height) {
		// MIDP fills a new mutable image with white; this one starts transparent.
		return new Image(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	/** A Graphics drawing onto this image. */
	public Graphics getGraphics() {
		return new Graphics(new android.graphics.Canvas(bitmap));
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
