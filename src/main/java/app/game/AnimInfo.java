package app.game;

/** Per-group display offset state */
final class AnimInfo {
	public int tick;
	public int offset;
	public int countdown;
	public boolean active;
}
