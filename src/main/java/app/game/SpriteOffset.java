package app.game;

/** Per-item position offset data */
final class SpriteOffset {
	public int offsetX;
	public int offsetY;
	public int width;
	public int height;
	public int flags;
}
