package yc.chcq.appsms.mmzzly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSoundPool;
import android.app.Instrumentation;
import android.media.SoundPool;

import app.game.AchievementData;
import app.game.AchievementManager;
import app.game.Equipment;
import app.game.Game;
import app.game.GameScene;
import app.game.Hero;
import app.game.MenuScreen;
import app.game.Progress;
import app.game.SaveData;
import app.game.SpriteManager;
import app.game.TaskInfo;
import app.shop.Shop;
import app.sound.EffectPlayer;
import app.sound.MusicManager;
import mm.sms.purchasesdk.SMSPurchase;

@RunWith(LcduiRunner.class)
public class SaveTest {
	static final String[] RECORDS = { "RMS_SJL_SEN_HD2", "RMS_SJL_ROL_HD2", "RMS_SJL_PUB_HD2", "RMS_SJF_PEIYANG", "RMS_SJF_BATTLE", "RMS_SJF_SMS", "RMS_SJF_HEROSMS" };

	/**
	 * Taps the centre of the frame's rectangle (x, y, w, h), then runs two frames so the tap is
	 * handled; a rectangle {100, 50, 40, 20} is tapped at (120, 60).
	 */
	static void tap(int group, int item) {
		short[] r = SpriteManager.frameRect(group, item);
		Host.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
		Host.frames(2);
	}

	/**
	 * Record stores are files in the app's "rms" folder, with "1" appended to the store name, so
	 * "RMS_SJF_SMS" is the file RMS_SJF_SMS1.
	 */
	static File record(String name) {
		return new File(Host.app.getDir("rms", 0), name + 1);
	}

	/** Title menu -> 开始游戏 -> the hero walks into the chapter 1 camp (map 1). */
	static Hero newGameInCamp() {
		Host.start();
		tap(3, 1);
		Hero h = Game.player;
		// Walking to x 1250 on the first map leads into the camp, map 1.
		h.moveTo((short) 1250, (short) 300);
		Host.frames(2);
		assertEquals(1, Game.currentLevel);
		return Game.player;
	}

	/** Steps on the save point (scene 39) and taps its save button. */
	static void saveAtSavePoint(Hero h) {
		h.moveTo((short) 290, (short) 230);
		Host.frames(10);
		// State 9 means the save point's scene is open; state 4 means play has resumed after
		// saving.
		assertEquals(9, Game.state);
		tap(39, 3);
		Host.frames(20);
		assertEquals(4, Game.state);
	}

	/** Leaves the app and clears what a fresh process would not hold, so only the files can restore it. */
	static void leaveApp() {
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		Host.app.finish();
		in.callActivityOnPause(Host.app);
		in.callActivityOnStop(Host.app);
		in.callActivityOnDestroy(Host.app);
		// Static fields outlive the activity in one test process, so everything a save restores is
		// cleared here; otherwise continuing would pass from memory and prove nothing about the
		// files.
		Game.resetSession();
		Game.heroes[0] = null;
		Game.currentLevel = 0;
		Game.chapter = 1;
		Game.killCount = 0;
		Game.state = 2;
		SaveData.hero = null;
		AchievementData.reset();
		Progress.reset();
		// Same row shapes as a fresh game: 5 weapons, 5 armours, 8 other packs, with [2][7] being
		// the full version.
		Shop.purchased = new boolean[][] { new boolean[5], new boolean[5], new boolean[8] };
		Hero.statBonus = new int[4];
	}

	static HashSet<String> keys(java.util.Hashtable t) {
		return new HashSet<String>(t.keySet());
	}

	@Test
	public void savedGameContinuesInANewRunWhereItWasSaved() {
		Hero h = newGameInCamp();
		h.levelUp(3);
		h.addExp(55);
		h.stats[11] = 10;
		h.skills[1].setLevel(1);
		h.addBagItem(Equipment.create((short) 0, (short) 4), 3);
		h.gainGold(1500); // unlocks 略有富余 (+100 gold)
		Game.iron = 77;
		Game.killCount = 42;
		// The bonus only reaches the hero's stats through applyStats.
		Hero.statBonus[2] = 9;
		h.applyStats((byte) 1);
		Progress.stagePassed[0][0] = true;
		Progress.stageUnlocked[0][1] = true;
		saveAtSavePoint(h);
		assertEquals("成功存档", Game.message);
		for (String r : RECORDS) {
			assertTrue(r, record(r).exists());
		}
		// a purchase after the save rewrites the purchase and role records
		Game.iron = 88;
		SMSPurchase.setTestResult(true);
		Shop.requestPurchase(2, 3);
		Host.frames(3);
		assertTrue(Shop.purchased[2][3]);
		int x = h.attrs[8], y = h.attrs[9], exp = h.exp, gold = Game.gold, iron = Game.iron;
		int[] stats = Arrays.copyOf(h.stats, 12); // level, HP, MP, attack, defense ... skill points
		HashSet<String> equipped = keys(h.equipped), bag = keys(h.bag);
		int[] unlocked = AchievementManager.unlocked.clone();
		// The first unlocked slot holds achievement 11, unlocked by the gold gain.
		assertEquals(11, unlocked[0]);

		leaveApp();
		Host.start();
		// The menu finds the save on start and marks the player as logged in.
		assertTrue(MenuScreen.loggedIn);
		tap(3, 2); // 继续游戏
		Hero c = Game.player;
		assertEquals(4, Game.state);
		assertEquals(1, Game.currentLevel);
		assertEquals(x, c.attrs[8]);
		assertEquals(y, c.attrs[9]);
		assertArrayEquals(stats, Arrays.copyOf(c.stats, 12));
		// A new hero starts at level 1, so levelUp(3) gives level 4.
		assertEquals(4, c.stats[0]);
		assertEquals(exp, c.exp);
		assertEquals(1, c.skills[1].getLevel());
		assertEquals(equipped, keys(c.equipped));
		assertEquals(bag, keys(c.bag));
		assertEquals(gold, Game.gold);
		assertEquals(iron, Game.iron);
		assertEquals(42, Game.killCount);
		assertEquals(9, Hero.statBonus[2]);
		assertTrue(Progress.stagePassed[0][0] && Progress.stageUnlocked[0][1]);
		assertTrue(AchievementData.achieved[11]);
		assertArrayEquals(unlocked, AchievementManager.unlocked);
		assertTrue(Shop.purchased[2][3]);
	}

	@Test
	public void resetLeavesNoSavedGameAndTheNextGameStartsFresh() {
		Host.start();
		tap(3, 1);
		Game.player.gainGold(1000);
		Game.killCount = 5;
		Progress.stagePassed[0][0] = true;
		// Status 100 marks a task as done; resetting must put both tasks back to their starting
		// values.
		TaskInfo.tasks[0].status = 100;
		TaskInfo.tasks[1].status = 1;
		Game.smsCount = 3;
		// Saves directly, without walking to a save point.
		Game.writeSave();
		tap(48, 6); // system menu
		Host.frames(10);
		tap(41, 4); // 退出
		Host.frames(5);
		assertEquals(2, Game.state);
		assertTrue(MenuScreen.loggedIn);
		tap(3, 1); // 开始游戏 over a save asks first
		assertTrue(MenuScreen.pendingConfirm);
		tap(52, 4);
		assertEquals("已删除存档！", Game.message);
		assertFalse(MenuScreen.loggedIn);
		for (String r : RECORDS) {
			// the scene and hero-purchase records stay; the purchase record is rewritten
			assertEquals(r, r.endsWith("SEN_HD2") || r.endsWith("SMS"), record(r).exists());
		}
		assertEquals(0, Game.smsCount);
		assertFalse(AchievementData.achieved[11]);
		assertEquals(-1, AchievementManager.unlocked[0]);
		assertFalse(Progress.stagePassed[0][0]);
		assertEquals(0, Game.killCount);
		// the tasks stand as a new game finds them
		assertEquals(1, TaskInfo.tasks[0].status);
		assertEquals(0, TaskInfo.tasks[1].status);
		tap(3, 2); // 继续游戏 without a save
		assertEquals("存档为空", Game.message);
		assertEquals(2, Game.state);
		tap(3, 1);
		Host.frames(2);
		assertEquals(4, Game.state);
		assertEquals(0, Game.currentLevel);
		// A fresh game starts on map 0 at x 120, at level 1, with no gold.
		assertEquals(120, Game.player.attrs[8]);
		assertEquals(1, Game.player.stats[0]);
		assertEquals(0, Game.gold);
	}

	@Test
	public void decliningTheReviveWithFlag71ContinuesFromTheSave() {
		Host.start();
		tap(3, 1);
		Hero h = Game.player;
		h.moveTo((short) 300, (short) 320);
		Game.flags[71] = 1;
		// The save holds (300, 320) and the gold from before the 40 below, so declining the revive
		// must bring back both.
		Game.writeSave();
		int gold = Game.gold;
		h.gainGold(40);
		h.moveTo((short) 600, (short) 250);
		// the hero cannot be hit for a while after entering the map
		for (int i = 0; i < 60 && !h.takeHit(h, 99999); i++) {
			Host.frames(1);
		}
		for (int i = 0; i < 120 && Game.state != 17; i++) {
			Host.frames(1);
		}
		assertEquals(17, Game.state);
		// the revive offer slides in
		Host.frames(20);
		tap(52, 5); // 取消: no revive
		assertEquals(4, Game.state);
		// Continuing from the save builds a new Hero object instead of reusing the dead one.
		assertTrue(Game.player != h);
		assertEquals(300, Game.player.attrs[8]);
		assertEquals(320, Game.player.attrs[9]);
		assertEquals(gold, Game.gold);
	}

	/** Runs a check group and tells whether achievement id is then unlocked. */
	static boolean check(int group, int id) {
		AchievementManager.checkAchievement((byte) group);
		return AchievementData.achieved[id];
	}

	@Test
	public void eachAchievementGroupUnlocksAtItsBound() throws Exception {
		Host.start();
		tap(3, 1);
		Hero h = Game.player;
		// The sound pool is a private field, so reflection is the only way to reach it and check
		// which effect played.
		Field f = EffectPlayer.class.getDeclaredField("pool");
		f.setAccessible(true);
		ShadowSoundPool pool = Shadows.shadowOf((SoundPool) f.get(MusicManager.effectPlayer));
		pool.clearPlayed();
		// an unlock: its name, its sound, 100 exp and 100 gold, the first free slot
		int exp = h.exp, gold = Game.gold;
		Game.killCount = 99;
		assertFalse(check(9, 32));
		Game.killCount = 100;
		assertTrue(check(9, 32));
		assertEquals("一人之军", Game.message);
		assertTrue(pool.wasResourcePlayed(R.raw.effect_ac));
		assertEquals(exp + 100, h.exp);
		assertEquals(gold + 100, Game.gold);
		int used = 0;
		// Unlocks fill the slots in order and -1 marks a free slot, so the slot before the first
		// -1 holds the newest unlock.
		while (AchievementManager.unlocked[used] != -1) {
			used++;
		}
		assertEquals(32, AchievementManager.unlocked[used - 1]);
		Game.killCount = 499;
		assertFalse(check(9, 34));
		Game.killCount = 500;
		assertTrue(check(9, 34));
		// every call of group 0 is one critical hit
		AchievementManager.critCount = 98;
		assertFalse(check(0, 0));
		assertTrue(check(0, 0));
		AchievementManager.critCount = 298;
		assertFalse(check(0, 1));
		assertTrue(check(0, 1));
		// chapter 1's three stages passed
		Progress.stagePassed[0][0] = Progress.stagePassed[0][1] = true;
		assertFalse(check(2, 3));
		Progress.stagePassed[0][2] = true;
		assertTrue(check(2, 3));
		// every map from 1 on opened; map c from 2 on has its own (c + 1)
		int last = AchievementData.mapsOpened.length - 1;
		for (int m = 1; m < last; m++) {
			AchievementData.mapsOpened[m] = true;
		}
		assertTrue(check(1, 4));
		// Achievement 2 also needs the last map opened.
		assertFalse(AchievementData.achieved[2]);
		AchievementData.mapsOpened[last] = true;
		assertTrue(check(1, 2));
		Game.gold = 4999;
		assertFalse(check(3, 12));
		Game.gold = 5000;
		assertTrue(check(3, 12));
		GameScene.maxCombo = 199;
		assertFalse(check(4, 15));
		GameScene.maxCombo = 200;
		assertTrue(check(4, 15));
		// animTime counts milliseconds: 20 minutes is 1,200,000 ms and 2 hours is 7,200,000 ms,
		// each bound reached exactly.
		h.animTime = 20 * 60000 - 1;
		assertFalse(check(5, 17));
		h.animTime = 20 * 60000;
		assertTrue(check(5, 17));
		h.animTime = 2 * 3600000 - 1;
		assertFalse(check(5, 19));
		h.animTime = 2 * 3600000;
		assertTrue(check(5, 19));
		// a stage finished: under 4 minutes, at 10% HP or below, with no supply used, no damage taken
		AchievementManager.usedSupply = AchievementManager.tookDamage = true;
		// 1200 ticks per minute; exactly 4800 ticks fails, and 4799 passes.
		GameScene.elapsedTicks = 4 * 1200;
		h.stats[3] = 1000;
		// 110 of 1000 HP is 11 percent, just above the 10 percent bound.
		h.stats[2] = 110;
		// || stops at the first true result, but all four are expected to be false, so every check
		// runs.
		assertFalse(check(6, 22) || check(6, 23) || check(6, 21) || check(6, 24));
		GameScene.elapsedTicks = 4 * 1200 - 1;
		assertTrue(check(6, 22));
		h.stats[2] = 109; // whole percent: 10
		assertTrue(check(6, 23));
		AchievementManager.usedSupply = false;
		assertTrue(check(6, 21));
		AchievementManager.tookDamage = false;
		assertTrue(check(6, 24));
		SaveData.deathCount = 29;
		AchievementManager.demonizeCount = 7;
		assertFalse(check(7, 25) || check(7, 26));
		SaveData.deathCount = 30;
		assertTrue(check(7, 25));
		AchievementManager.demonizeCount = 8;
		assertTrue(check(7, 26));
		// shop: one weapon, then every weapon
		Shop.purchased[0][0] = true;
		assertTrue(check(8, 28));
		// Buying a single weapon must not unlock the achievements for buying every weapon.
		assertFalse(AchievementData.achieved[30] || AchievementData.achieved[29]);
		Arrays.fill(Shop.purchased[0], true);
		assertTrue(check(8, 30));
		// the suit picked in the upgrade panel at its top level
		GameScene.suitItems = new Equipment[10];
		GameScene.selectedSuit = 2;
		GameScene.suitItems[2] = Equipment.create((short) 1, (short) 8);
		GameScene.suitItems[2].attrs[12] = 2;
		assertFalse(check(10, 27));
		GameScene.suitItems[2].attrs[12] = 3;
		assertTrue(check(10, 27));
	}
}
