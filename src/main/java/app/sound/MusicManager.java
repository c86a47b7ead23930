/*
 * Plays looping background music with a single static MediaPlayer, and loads sound effects into a
 * shared EffectPlayer. Music is built from a raw resource with the game activity's application
 * context. Each new track releases the previous player first, so no more than one player is held
 * at a time. loadEffects must run before setEnabled, which passes the enabled flag to the effect
 * player and to SfxManager.
 */
package app.sound;

import android.media.MediaPlayer;
import android.util.Log;

import com.yc.framework.core.YiCaiGameActivity;

import yc.chcq.appsms.mmzzly.R;

public final class MusicManager {
    /**
     * The one live music player, or null when nothing has been created or the last player was
     * released.
     */
    public static MediaPlayer musicPlayer = null;
    public static EffectPlayer effectPlayer = null;
    /**
     * Starts true, so music starts before setEnabled is ever called.
     */
    public static boolean musicEnabled = true;
    /**
     * Index into musicTracks of the track last asked for, or -1 after menu music starts.
     */
    public static int currentTrack = -1;
    public static int pendingTrack = -1;
    /**
     * Valid playTrack indexes are 0 to 5; sound_gameworld is also loaded as an effect.
     */
    public final static int[] musicTracks = {R.raw.sound0, R.raw.sound1, R.raw.sound2, R.raw.sound3, R.raw.sound4, R.raw.sound_gameworld, };
    /**
     * Defaults to false, so resumeMusic does nothing until setEnabled has run at least once.
     */
    static boolean enabled;

    /**
     * Replaces any earlier EffectPlayer and pairs each raw resource with its SoundIds slot.
     */
    public static void loadEffects() {
        effectPlayer = new EffectPlayer();
        effectPlayer.loadSound(R.raw.effect_attack1, SoundIds.attack1);
        effectPlayer.loadSound(R.raw.effect_attack2, SoundIds.attack2);
        effectPlayer.loadSound(R.raw.effect_attack3, SoundIds.attack3);
        effectPlayer.loadSound(R.raw.effect_attack4, SoundIds.attack4);
        effectPlayer.loadSound(R.raw.effect_click, SoundIds.click);
        effectPlayer.loadSound(R.raw.effect_dead, SoundIds.dead);
        effectPlayer.loadSound(R.raw.effect_skillpre, SoundIds.skillPre);
        effectPlayer.loadSound(R.raw.effect_skill0, SoundIds.skill0);
        effectPlayer.loadSound(R.raw.effect_skill1, SoundIds.skill1);
        effectPlayer.loadSound(R.raw.effect_skill2, SoundIds.skill2);
        effectPlayer.loadSound(R.raw.effect_skill3, SoundIds.skill3);
        effectPlayer.loadSound(R.raw.effect_tongji, SoundIds.tally);
        effectPlayer.loadSound(R.raw.effect_ui, SoundIds.ui);
        effectPlayer.loadSound(R.raw.effect_weponlevelup, SoundIds.weaponLevelUp);
        effectPlayer.loadSound(R.raw.effect_gettask, SoundIds.getTask);
        effectPlayer.loadSound(R.raw.effect_finishtask, SoundIds.finishTask);
        effectPlayer.loadSound(R.raw.effect_guwu, SoundIds.cheer);
        effectPlayer.loadSound(R.raw.effect_levelup, SoundIds.levelUp);
        effectPlayer.loadSound(R.raw.effect_select, SoundIds.select);
        effectPlayer.loadSound(R.raw.effect_tip, SoundIds.tip);
        effectPlayer.loadSound(R.raw.effect_useitem, SoundIds.useItem);
        effectPlayer.loadSound(R.raw.effect_save, SoundIds.save);
        effectPlayer.loadSound(R.raw.effect_battel, SoundIds.battle);
        effectPlayer.loadSound(R.raw.effect_ac, SoundIds.achievement);

        // These three longer sounds take slots 22 to 24, after battle and achievement, whose ids
        // are 25 and 26.
        effectPlayer.loadSound(R.raw.sound_dead, SoundIds.soundDead);
        effectPlayer.loadSound(R.raw.sound_gameworld, SoundIds.soundGameWorld);
        effectPlayer.loadSound(R.raw.sound_loading, SoundIds.soundLoading);
    }

    public static void playTrack(int trackId) {
        // Recorded before the range check, so an index such as 6 or -1 is still stored but stops
        // the music and plays nothing.
        currentTrack = trackId;

        try {
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.release();
                musicPlayer = null;
            }

            MusicManager.releasePlayer();

            if (trackId < musicTracks.length && trackId >= 0) {
                musicPlayer = MediaPlayer.create(YiCaiGameActivity.instance.getApplicationContext(), musicTracks[trackId]);
                musicPlayer.setLooping(true);
                // A newly created player is not playing, so this starts it whenever music is
                // enabled.
                if (!musicPlayer.isPlaying() && musicEnabled == true) {
                    musicPlayer.seekTo(0);
                    musicPlayer.start();
                }
            }
        } catch (Exception e) {
            Log.d("music", "load music error!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!111");
        }
    }

    public static void setEnabled(boolean enabled) {
        musicEnabled = enabled;
        MusicManager.enabled = enabled;
        // Throws if loadEffects has not run, because effectPlayer is still null.
        MusicManager.effectPlayer.setEnabled(MusicManager.enabled);
        SfxManager.setEnabled(MusicManager.enabled);

        if (enabled) {
            resumeMusic();
        } else if (musicPlayer != null) {
            musicPlayer.pause();
        }
    }

    public static void playMenuMusic() {
        // -1 marks that no musicTracks entry is playing.
        currentTrack = -1;
        releasePlayer();
        musicPlayer = MediaPlayer.create(YiCaiGameActivity.instance.getApplicationContext(), R.raw.sound_menu);
        musicPlayer.setLooping(true);

        if (!musicPlayer.isPlaying() && musicEnabled == true) {
            musicPlayer.seekTo(0);
            musicPlayer.start();
        }
    }

    /**
     * Restarts a paused player from where it stopped, not from the start.
     */
    public static void resumeMusic() {
        if (null != musicPlayer && enabled) {
            musicPlayer.start();
        }
    }

    public static void pauseMusic() {
        if (null != musicPlayer) {
            musicPlayer.pause();
        }
    }

    private static void releasePlayer() {
        if (null != musicPlayer) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
    }
}
