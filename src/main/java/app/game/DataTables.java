package app.game;

/**
 * Per-class tables, indexed by hero stats[20] (class 0 only). growth rows follow
 * Equipment.statNames (row 11 = experience to the next level); each row is (cubic, square,
 * linear, constant), value = sum of coef * L^k / 100.
 */
public final class DataTables {
	/**
	 * Row 0 at level 10 is (5000*10 + 30000)/100 = 800. Experience row 11 at level 2 is (100*8 +
	 * 2000*4 + 5000*2 + 3000)/100 = 218.
	 */
	public static final short[][][] growth = {
			{
					{0, 0, 5000, 30000}, {0, 0, 5000, 30000}, {0, 0, 500, 10000}, {0, 0, 500, 10000},
					{0, 0, 500, 2000}, {0, 0, 200, 500}, {0, 0, 10, 500}, {0, 0, 0, 500},
					{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {100, 2000, 5000, 3000},
			},
	};

	// Pairs: even entries are the skill base indices of ItemData's skill tables.
	public static final short[][] classSkills = {{0, 0, 1, 0, 2, 0, 3, 0}};

	public static final short[][] classEquip = {{}};
}
