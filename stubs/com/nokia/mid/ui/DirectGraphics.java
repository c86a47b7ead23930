// Stand-in for com.nokia.mid.ui.DirectGraphics (Nokia UI API): the one member the game calls.
package com.nokia.mid.ui;

public interface DirectGraphics {
	/** Fills the polygon (xPoints[xOffset+i], yPoints[yOffset+i]) with an ARGB colour, alpha kept. */
	void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
