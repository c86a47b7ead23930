package app.sound;

/**
 * Sound on/off flag, set together with the music and effect players by MusicManager.setEnabled.
 */
public final class SfxManager {
	public static boolean enabled = true;

	/**
	 * Only the flag changes here; the players are switched by MusicManager.setEnabled.
	 */
	public static void setEnabled(boolean on) {
		enabled = on;
	}
}
