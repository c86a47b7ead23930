package app.game;

/**
 * Trade stock per GameScene.stageId (one row per chapter). Gear ids index ItemData.gearInfo,
 * item ids ItemData.itemInfo; each equipStock row holds at least 8 distinct ids of slot types
 * 0, 1, 2 and 4 for the random tab.
 */
public final class ItemTables {
	/**
	 * One budget per row. All three tables have 8 rows, so a new chapter needs a row in each.
	 */
	public static final short[][] stageBudgets = {{50}, {100}, {150}, {200}, {300}, {400}, {500}, {600}};

	/**
	 * The random tab needs each row's 8 ids distinct. Ids repeat across neighbouring rows on
	 * purpose, and that is fine.
	 */
	public static final short[][] equipStock = {
			{0, 1, 11, 12, 23, 24, 30, 31}, {1, 2, 12, 13, 24, 25, 31, 32}, {2, 3, 13, 14, 25, 26, 32, 33}, {3, 4, 14, 15, 26, 27, 33, 34},
			{4, 5, 15, 16, 27, 28, 34, 35}, {5, 38, 16, 17, 28, 29, 35, 36}, {38, 39, 17, 41, 28, 29, 36, 37}, {39, 40, 41, 42, 29, 36, 37, 30},
	};

	/**
	 * Rows differ in length; code must use row.length, not a fixed count.
	 */
	public static final short[][] itemStock = {
			{0, 1, 2, 5}, {0, 1, 2, 3, 5}, {0, 1, 2, 3, 4, 5}, {1, 2, 3, 4, 5, 6}, {1, 3, 4, 5, 6}, {3, 4, 5, 6, 7}, {4, 5, 6, 7}, {4, 5, 6, 7},
	};
}
