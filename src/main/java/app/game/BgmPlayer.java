package app.game;

import app.sound.MusicManager;

/**
 * Background music by hero mode: 0 normal (the level's track), 1 special ("demon") mode with its
 * own track. Selecting the current mode does nothing; a switch keeps music paused if it was.
 */
public final class BgmPlayer {
	public static final int DEMON_TRACK = 4;
	/**
	 * Starts at 0, so selecting mode 0 before any switch does nothing.
	 */
	private static int mode;

	public static void select(int newMode) {
		if (newMode == mode) {
			return;
		}
		mode = newMode;
		if (newMode == 1) {
			// remember the level's track to return to
			MusicManager.pendingTrack = MusicManager.currentTrack;
			play(DEMON_TRACK);
		} else if (MusicManager.currentTrack == DEMON_TRACK && MusicManager.pendingTrack >= 0) {
			play(MusicManager.pendingTrack);
		}
	}

	private static void play(int track) {
		// Checked before the switch, because playTrack may start music. Music that was stopped is
		// paused again.
		boolean playing = MusicManager.musicPlayer != null && MusicManager.musicPlayer.isPlaying();
		MusicManager.playTrack(track);
		if (!playing && MusicManager.musicPlayer != null && MusicManager.musicPlayer.isPlaying()) {
			MusicManager.pauseMusic();
		}
	}
}
