package app.game;

/**
 * A pending errand in Summon.pendingQuests: pressing attack within 40 pixels of its point
 * completes it and pays its reward.
 */
public class Quest {
	public int x;
	public int y;
	public int gold;
	public int exp;

	/**
	 * Square test, not a circle: 40 px off on both axes at once still completes.
	 */
	public boolean canComplete(Actor hero) {
		return Math.abs(hero.attrs[8] - x) <= 40 && Math.abs(hero.attrs[9] - y) <= 40;
	}

	public void complete(Hero hero) {
		hero.addExp(exp);
		hero.addGold(gold, this);
	}
}
