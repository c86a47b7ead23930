// Stand-in for com.nokia.mid.ui.DirectUtils (Nokia UI API), drawing through the Graphics' Canvas.
package com.nokia.mid.ui;

import android.graphics.Paint;
import android.graphics.Path;
import javax.microedition.lcdui.Graphics;

public class DirectUtils {
	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
				Path path = new Path();
				path.moveTo(xPoints[xOffset], yPoints[yOffset]);
				for (int i = 1; i < nPoints; i++) {
					path.lineTo(xPoints[xOffset + i], yPoints[yOffset + i]);
				}
				path.close();
				Paint p = new Paint();
				p.setStyle(Paint.Style.FILL);
				p.setColor(argbColor);
				g.getCanvas().drawPath(path, p);
			}
		};
	}
}
