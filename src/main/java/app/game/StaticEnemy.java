package app.game;

/** An enemy that stays where it stands and is not staggered; it strikes whoever comes close. */
public class StaticEnemy extends Enemy {
	@Override
	public boolean move(short dir, int speedX, int speedY) {
		return false;
	}
}
