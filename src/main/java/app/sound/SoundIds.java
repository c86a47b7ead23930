/*
 * Fixed integer slots for the effect sounds, each given to EffectPlayer.loadSound by
 * MusicManager.loadEffects. The values run from 0 to 26 with no gaps or repeats. The fields are
 * not final, so changing one changes which slot a sound is loaded into and played from.
 */
package app.sound;

public final class SoundIds {
    public static int attack1 = 0;
    public static int attack2 = 1;
    public static int attack3 = 2;
    public static int attack4 = 3;
    public static int click = 4;
    public static int dead = 5;
    public static int skillPre = 6;
    public static int skill0 = 7;
    public static int skill1 = 8;
    public static int skill2 = 9;
    public static int skill3 = 10;
    public static int tally = 11;
    public static int ui = 12;
    public static int weaponLevelUp = 13;
    public static int getTask = 14;
    public static int finishTask = 15;
    public static int cheer = 16;
    public static int levelUp = 17;
    public static int select = 18;
    public static int tip = 19;
    public static int useItem = 20;
    public static int save = 21;
    public static int soundDead = 22;
    public static int soundGameWorld = 23;
    public static int soundLoading = 24;
    public static int battle = 25;
    public static int achievement = 26;
}
