package app.game;

import javax.microedition.lcdui.Graphics;

/** An ActionPlayer placed at a point: the UI animations of SpriteManager. */
public class AnimPlayer extends ActionPlayer {

	public int x, y;
	/** Animation set by setAnimation (-1: none). */
	public int animId = -1;

	public AnimPlayer(Skeleton model) {
		super(model);
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	/**
	 * Until this is called, animId stays -1 and update and paint do nothing.
	 */
	public void setAnimation(short id) {
		animId = id;
		start(id);
	}

	public void update() {
		if (animId >= 0) {
			advance();
		}
	}

	public void paint(Graphics g) {
		if (animId >= 0) {
			// UI animations are never mirrored.
			draw(g, actionId, frameIndex, x, y, false);
		}
	}
}
