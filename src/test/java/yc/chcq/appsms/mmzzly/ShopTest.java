/*
 * Orders each kind of SMS pack through the game's own buttons (shop weapon, armour and
 * consumables, the revive offer, potions and the full version) by tapping the centres of sprite
 * frames, then checks the game state. Small helpers each open one offer scene and tap through it,
 * and every order ends with frames that let the billing answer be polled. The first test never
 * calls SMSPurchase.setTestResult(true) and requires gold, iron, level, equipment, Shop.purchased
 * and the SMS record file to stay unchanged. The others call it and check that each pack applies
 * once and writes its records.
 */
package yc.chcq.appsms.mmzzly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import app.game.AchievementData;
import app.game.Equipment;
import app.game.Game;
import app.game.GameScene;
import app.game.Hero;
import app.game.SpriteManager;
import app.shop.PurchaseManager;
import app.shop.Shop;
import mm.sms.purchasesdk.SMSPurchase;

/** SMS packs ordered through the real buttons: the stand-in answers unpaid unless the test says paid. */
@RunWith(LcduiRunner.class)
public class ShopTest {
	/**
	 * Taps the centre of the frame: frameRect gives x, y, width and height, so a frame at (100,
	 * 50) sized 40x20 is tapped at (120, 60); no frame runs after the tap, so callers advance
	 * frames themselves.
	 */
	static void tap(int group, int item) {
		short[] r = SpriteManager.frameRect(group, item);
		Host.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
	}

	/** Lets a scene finish sliding in; it takes no taps before. */
	static void settle() {
		// Capped at 40 frames so a transition that never ends fails the scene assert that follows
		// instead of hanging the test.
		for (int i = 0; i < 40 && GameScene.transitioning; i++) {
			Host.frames(1);
		}
	}

	static Hero newGame() {
		Host.start();
		tap(3, 1); // 开始游戏
		// State 4 is the playing state that the checks below expect again once an offer closes.
		assertEquals(4, Game.state);
		return Game.player;
	}

	/** The shop (scene 14) opens from the HUD's shop button (group 49 item 10). */
	static void openShop() {
		tap(49, 10);
		settle();
		assertEquals(14, GameScene.currentScene);
	}

	/** In the open shop: tab, pack, 购买, 确定; then the answer arrives and is polled. */
	static void order(int tab, int pack) {
		// Tabs start at frame 4 and packs at frame 7 of group 30, so order(2, 3) taps frames 6 and
		// 10; frame 31 is 购买 and group 37 frame 3 confirms.
		tap(30, tab + 4);
		tap(30, pack + 7);
		tap(30, 31);
		tap(37, 3);
		// Two frames: the answer arrives, and a later frame's poll applies it and clears
		// PurchaseManager.state, as the end of the first test shows.
		Host.frames(2);
	}

	/** The hero falls; the revive offer (scene 52) opens. */
	static void die() {
		Game.player.suffer();
		// Up to 120 frames for the fall to reach state 17; if it never does, the asserts below
		// fail.
		for (int i = 0; i < 120 && Game.state != 17; i++) {
			Host.frames(1);
		}
		settle();
		assertEquals(17, Game.state);
		assertEquals(52, GameScene.currentScene);
	}

	/** Potions used up, 药 opens the potion offer (scene 96); 确定. */
	static void orderPotions() {
		// Drinks until useHealing reports none left, so the 药 button opens the offer and the bag
		// count starts at 0; that is why a paid order then expects exactly 20.
		while (Game.player.useHealing()) {
		}
		tap(48, 3);
		settle();
		assertEquals(96, GameScene.currentScene);
		tap(52, 4);
		Host.frames(2);
	}

	/** Past x 515 of the chapter 1 camp: the full-version screen (98); 购买 then 确定. */
	static void orderFullVersion() {
		// Walking to x 1250 first enters the chapter 1 camp map; the second step to x 560 crosses
		// 515 and opens scene 98.
		Game.player.moveTo((short) 1250, (short) 300);
		Host.frames(2);
		Game.player.moveTo((short) 560, (short) 300);
		Host.frames(2);
		assertEquals(98, GameScene.currentScene);
		tap(55, 3);
		tap(52, 4);
		Host.frames(2);
	}

	/**
	 * Turns a bag or equipped table into a plain map from key to attrs[2] of its Equipment, so
	 * assertEquals can compare snapshots taken before and after an order.
	 */
	static HashMap<String, Integer> items(Hashtable t) {
		HashMap<String, Integer> m = new HashMap<String, Integer>();
		for (Enumeration e = t.keys(); e.hasMoreElements();) {
			Object k = e.nextElement();
			m.put((String) k, (int) ((Equipment) t.get(k)).attrs[2]);
		}
		return m;
	}

	static File smsRecord() {
		// The SMS record in the app's rms directory; unpaid orders must leave it absent and paid
		// ones must create it.
		return new File(Host.app.getDir("rms", 0), "RMS_SJF_SMS1");
	}

	static int potions(Hero h) {
		HashMap<String, Integer> bag = items(h.bag);
		// Looks the bag up under the packed key of the item created from (0, 4); a missing entry
		// counts as 0.
		Integer n = bag.get(String.valueOf(Equipment.create((short) 0, (short) 4).getPacked()));
		return n == null ? 0 : n;
	}

	@Test
	public void unpaidOrdersOfEveryKindOfPackChangeNothing() {
		Hero h = newGame();
		int gold = Game.gold, iron = Game.iron, level = h.stats[0];
		HashMap<String, Integer> equipped = items(h.equipped);
		openShop();
		order(0, 0); // weapon
		order(1, 4); // armour
		for (int i = 0; i < 5; i++) {
			order(2, i); // iron, gold, levels, demon form, vigour
		}
		// Group 17 frame 3 closes the shop; after ten frames play is back in state 4.
		tap(17, 3);
		Host.frames(10);
		assertEquals(4, Game.state);
		orderPotions();
		// An unpaid potion order leaves the offer open in state 9 with no potions added.
		assertEquals(9, Game.state);
		assertEquals(0, potions(h));
		tap(52, 5);
		die();
		tap(52, 4); // revive
		Host.frames(2);
		assertEquals(17, Game.state);
		// An unpaid revive keeps the game in state 17 with the hero's stats[2] still at or below
		// 0.
		assertTrue(h.stats[2] <= 0);
		tap(52, 5);
		orderFullVersion();
		assertEquals(98, GameScene.currentScene);

		assertEquals(0, PurchaseManager.state);
		assertEquals(gold, Game.gold);
		assertEquals(iron, Game.iron);
		assertEquals(level, Game.player.stats[0]);
		assertEquals(equipped, items(Game.player.equipped));
		for (boolean[] row : Shop.purchased) {
			assertArrayEquals(new boolean[row.length], row);
		}
		assertFalse(smsRecord().exists());
		// the unpaid answer sets -1; the next frame's poll clears it
		Shop.requestPurchase(2, 1);
		// Idling the main Looper delivers the posted answer without running a frame, so the raw -1
		// is visible before the poll clears it.
		ShadowLooper.idleMainLooper();
		assertEquals(-1, PurchaseManager.state);
		Host.frames(1);
		assertEquals(0, PurchaseManager.state);
		assertEquals(gold, Game.gold);
	}

	@Test
	public void paidShopPacksApplyOnceAndAreRecorded() {
		Hero h = newGame();
		SMSPurchase.setTestResult(true);
		openShop();
		int level = h.stats[0];
		// Tab 2 pack 2 is the level pack: five levels at once.
		order(2, 2);
		assertEquals(level + 5, h.stats[0]);
		assertEquals("恭喜购买成功，人物等级已经提升5级", Game.message);
		int iron = Game.iron;
		order(2, 0);
		assertEquals(iron + 10, Game.iron);
		assertEquals("购买玄铁成功", Game.message);
		int gold = Game.gold;
		order(2, 1);
		// plus 100 each for 略有富余 and 财大气粗
		assertEquals(gold + 5200, Game.gold);
		assertTrue(AchievementData.achieved[11] && AchievementData.achieved[12]);
		HashMap<String, Integer> equipped = items(h.equipped);
		order(0, 0);
		HashMap<String, Integer> now = items(h.equipped);
		// Dropping the keys that were there before leaves only the newly equipped weapon, whose
		// attrs[1] must be 6.
		now.keySet().removeAll(equipped.keySet());
		assertEquals(1, now.size());
		assertEquals(6, ((Equipment) h.equipped.get(now.keySet().iterator().next())).attrs[1]);
		assertTrue(Shop.purchased[0][0]);
		assertTrue(AchievementData.achieved[28]);
		assertEquals("天龙破城枪购买成功", Game.message);
		order(2, 3);
		assertTrue(Shop.hasDemonTransform());
		order(2, 4);
		assertTrue(Shop.hasVigorRestore());
		// The iron, gold and level packs are not marked in Shop.purchased, unlike the weapon at
		// [0][0].
		assertFalse(Shop.purchased[2][0] || Shop.purchased[2][1] || Shop.purchased[2][2]);
		// Extra frames must not apply any answer a second time: level and iron stay where the
		// single orders put them.
		Host.frames(5);
		assertEquals(level + 5, h.stats[0]);
		assertEquals(iron + 10, Game.iron);
		assertEquals(0, PurchaseManager.state);
		assertTrue(smsRecord().exists());
		assertTrue(new File(Host.app.getDir("rms", 0), "RMS_SJL_ROL_HD21").exists());
	}

	@Test
	public void paidReviveRefillsAndPlaysOn_potionsAndFullVersionToo() {
		Hero h = newGame();
		SMSPurchase.setTestResult(true);
		die();
		tap(52, 4);
		Host.frames(2);
		assertEquals(4, Game.state);
		// A paid revive sets stats[2] equal to stats[3] and returns to play in state 4.
		assertEquals(h.stats[3], h.stats[2]);
		assertEquals("复活成功", Game.message);
		assertTrue(smsRecord().exists());
		// The revive writes the SMS record, but not RMS_SJL_ROL_HD21, which the paid shop test
		// does find.
		assertFalse(new File(Host.app.getDir("rms", 0), "RMS_SJL_ROL_HD21").exists());
		Host.frames(20);
		assertEquals(4, Game.state);
		assertTrue(h.stats[2] > 0);

		orderPotions();
		assertEquals(4, Game.state);
		assertEquals(20, potions(h));
		assertEquals("购买药水成功", Game.message);

		int gold = Game.gold;
		orderFullVersion();
		assertEquals(4, Game.state);
		assertTrue(Shop.purchased[2][7]);
		// The full-version pack marks purchased[2][7] and adds 500 gold.
		assertEquals(gold + 500, Game.gold);
		assertEquals("恭喜购买成功，继续畅游精彩冒险之旅", Game.message);
		// past the trial's end now
		Game.player.moveTo((short) 600, (short) 300);
		Host.frames(3);
		assertEquals(4, Game.state);
		// Crossing x 515 now opens no offer, and the potion count is untouched.
		assertEquals(20, potions(h));
	}

	@Test
	public void refusalsAtMaxLevelAndForAPackAlreadyBought() {
		Hero h = newGame();
		SMSPurchase.setTestResult(true);
		// At level 100 the level pack is refused with 等级已满, and neither level nor gold changes.
		h.levelUp(99);
		assertEquals(100, h.stats[0]);
		openShop();
		int gold = Game.gold;
		order(2, 2);
		assertEquals("等级已满", Game.message);
		assertEquals(100, h.stats[0]);
		assertEquals(gold, Game.gold);
		order(1, 0);
		assertTrue(Shop.purchased[1][0]);
		HashMap<String, Integer> equipped = items(h.equipped);
		// Tapping 购买 on a pack already owned is refused at once with 已经购买, without any confirm.
		tap(30, 31); // 购买 again
		assertEquals("已经购买", Game.message);
		// Clearing the message shows that the direct request also returns false and sets the same
		// notice again, with no change to the equipment.
		Game.message = null;
		assertFalse(Shop.requestPurchase(1, 0));
		Host.frames(3);
		assertEquals("已经购买", Game.message);
		assertEquals(equipped, items(h.equipped));
	}
}
