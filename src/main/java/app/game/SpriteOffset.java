package app.game;

/** Per-item position offset data */
final class SpriteOffset {
	public int offsetX;
	public int offsetY;
	public int targetX;
	public int targetY;
	public int progress;
}
