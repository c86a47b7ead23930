package app.game;

/** Per-group display offset state */
final class AnimInfo {
	public int x;
	public int offset;
	public int frameCount;
	public boolean active;
}
