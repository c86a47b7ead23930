package yc.chcq.appsms.mmzzly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowInstrumentation;
import android.app.Instrumentation;

import app.game.AchievementData;
import app.game.AchievementManager;
import app.game.Equipment;
import app.game.Game;
import app.game.Hero;
import app.game.MenuScreen;
import app.game.Progress;
import app.game.SaveData;
import app.game.SpriteManager;
import app.shop.Shop;
import mm.sms.purchasesdk.SMSPurchase;

@RunWith(LcduiRunner.class)
public class SaveTest {
	static final String[] RECORDS = { "RMS_SJL_SEN_HD2", "RMS_SJL_ROL_HD2", "RMS_SJL_PUB_HD2", "RMS_SJF_PEIYANG", "RMS_SJF_BATTLE", "RMS_SJF_SMS", "RMS_SJF_HEROSMS" };

	static void tap(int group, int item) {
		short[] r = SpriteManager.frameRect(group, item);
		Host.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
		Host.frames(2);
	}

	static File record(String name) {
		return new File(Host.app.getDir("rms", 0), name + 1);
	}

	/** Title menu -> 开始游戏 -> the hero walks into the chapter 1 camp (map 1). */
	static Hero newGameInCamp() {
		Host.start();
		tap(3, 1);
		Hero h = Game.player;
		h.moveTo((short) 1250, (short) 300);
		Host.frames(2);
		assertEquals(1, Game.currentLevel);
		return Game.player;
	}

	/** Steps on the save point (scene 39) and taps its save button. */
	static void saveAtSavePoint(Hero h) {
		h.moveTo((short) 290, (short) 230);
		Host.frames(10);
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
		Game.resetSession();
		Game.resetWorld();
		Game.heroes[0] = null;
		Game.currentLevel = 0;
		Game.chapter = 1;
		Game.killCount = 0;
		Game.state = 2;
		SaveData.hero = null;
		AchievementData.reset();
		Progress.reset();
		Shop.purchased = new boolean[][] { new boolean[5], new boolean[5], new boolean[8] };
		Hero.statBonus = new int[4];
	}

	static HashSet<String> keys(java.util.Hashtable t) {
		return new HashSet<String>(t.keySet());
	}

	@Test
	public void savedGameContinuesInANewRunWhereItWasSaved() {
		long t0 = System.currentTimeMillis();
		Hero h = newGameInCamp();
		System.out.println("TIME " + (System.currentTimeMillis() - t0));
		h.levelUp(3);
		h.addExp(55);
		h.stats[11] = 10;
		h.skills[1].setLevel(1);
		h.addBagItem(Equipment.create((short) 0, (short) 4), 3);
		h.gainGold(1500); // unlocks 略有富余 (+100 gold)
		Game.iron = 77;
		Game.killCount = 42;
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
		SMSPurchase.setTestResult(true);
		Shop.requestPurchase(2, 3);
		Host.frames(3);
		assertTrue(Shop.purchased[2][3]);
		int x = h.attrs[8], y = h.attrs[9], exp = h.exp, gold = Game.gold, iron = Game.iron;
		int[] stats = h.stats.clone();
		HashSet<String> equipped = keys(h.equipped), bag = keys(h.bag);
		int[] unlocked = AchievementManager.unlocked.clone();
		assertEquals(11, unlocked[0]);

		leaveApp();
		Host.start();
		assertTrue(MenuScreen.loggedIn);
		tap(3, 2); // 继续游戏
		Hero c = Game.player;
		assertEquals(4, Game.state);
		assertEquals(1, Game.currentLevel);
		assertEquals(x, c.attrs[8]);
		assertEquals(y, c.attrs[9]);
		assertArrayEquals(stats, c.stats);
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
}
