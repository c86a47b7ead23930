package yc.res;

/** Names of the data files in assets (written by tools/DataGen.java). */
public final class ResPaths {
	/** UI layout: groups of 18-short items (SpriteManager). */
	public static final String uiLayout = "/bin/ui.lay";
	/** UI skeleton: actions drawn by the layout's items. */
	public static final String uiAnim = "/bin/ui.ani";
	/** Title menu skeleton, actions 0-7. */
	public static final String menuAnim = "/bin/menu.ani";
	/** Hero skeletons: normal, special mode, aura (Game.sprites 0, 50, 63), then item icons. */
	public static final String heroAnim = "/bin/hero.ani";
	/** Actor skeletons: enemy, heavy, elite, crate, effects (Game.sprites 1-4, 60). */
	public static final String actorAnim = "/bin/actor.ani";
	/** Task list (TaskInfo.loadTasks). */
	public static final String tasks = "/bin/task.dat";
}
