/*
 * Opens each in-game panel as a player would, by tapping frame-rectangle centres, then checks
 * GameScene, Game and Hero fields, pixel colours and record files. The helpers build on each
 * other: newGame starts play from the title, newGameInCamp walks the hero to x 1250 so level 1
 * loads, and stepOn moves the hero into a camp point's trigger band so that its scene opens with
 * state 9. tap advances two frames after each touch, and hold keeps the finger down for a chosen
 * number of frames, which drives the stepwise upgrade. The later tests call model methods directly
 * (canEquip, getUpgradeState, tryUpgrade, buildTaskList) to pin down the rules the panels use.
 */
package yc.chcq.appsms.mmzzly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.game.AchievementManager;
import app.game.Equipment;
import app.game.Game;
import app.game.GameScene;
import app.game.Hero;
import app.game.SpriteManager;
import app.game.TaskInfo;
import app.shop.Shop;
import app.sound.MusicManager;
import mm.sms.purchasesdk.SMSPurchase;

/** The in-game panels (GameScene scenes 8-14, 39, 41) as a player opens and uses them. */
@RunWith(LcduiRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelTest {

	static void tap(int group, int item) {
		short[] r = SpriteManager.frameRect(group, item);
		Host.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
		// Two frames let the panel react before the caller asserts anything.
		Host.frames(2);
	}

	/** Holds the finger on an item for n frames, then lifts it. */
	static void hold(int group, int item, int n) {
		short[] r = SpriteManager.frameRect(group, item);
		Host.press(r[0] + r[2] / 2, r[1] + r[3] / 2);
		// The number of frames held sets how many upgrade steps run; the suit test holds 12 frames
		// and sees 20 iron spent in steps of 10.
		Host.frames(n);
		Host.release(r[0] + r[2] / 2, r[1] + r[3] / 2);
		Host.frames(1);
	}

	/** The colour shown at the top-left corner of an item, inset by 3 px. */
	static int corner(int group, int item) {
		short[] r = SpriteManager.frameRect(group, item);
		// Masking off alpha lets results be compared with plain 0xRRGGBB literals.
		return Host.app.screen.getBitmap().getPixel(r[0] + 3, r[1] + 3) & 0xFFFFFF;
	}

	static Hero newGame() {
		Host.start();
		tap(3, 1);
		Host.frames(5);
		return Game.player;
	}

	/** A new game, walked on into the chapter 1 camp. */
	static Hero newGameInCamp() {
		Hero h = newGame();
		h.moveTo((short) 1250, (short) 300);
		Host.frames(3);
		assertEquals(1, Game.currentLevel);
		return Game.player;
	}

	/** The hero steps onto a camp point (trigger rect at y 200-260) and its scene opens. */
	static void stepOn(Hero h, int x) {
		// Starts at y 300, outside the 200-260 band, before moving in; the 20 frames give the
		// scene time to open.
		h.moveTo((short) x, (short) 300);
		Host.frames(2);
		h.moveTo((short) x, (short) 230);
		Host.frames(20);
		assertEquals(9, Game.state);
	}

	static void openRoleTab(int tab) {
		// The role menu opens on tab 2, so only other tabs need a tab tap.
		tap(48, 4);
		Host.frames(20);
		if (tab != 2) {
			tap(18, tab);
			Host.frames(20);
		}
	}

	static int slotOf(Equipment e) {
		// Matches by packed id in the current category's list and returns -1 if the item is
		// absent; callers tap cell 8 + slot because the grid's cells start at item 8.
		int[] ids = GameScene.categoryItemIds[GameScene.equipCategory];
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == e.getPacked()) {
				return i;
			}
		}
		return -1;
	}

	static File record(String name) {
		return new File(Host.app.getDir("rms", 0), name + 1);
	}

	@Test
	public void roleMenuTabsSwitchAndCloseReturnsToPlay() {
		newGame();
		tap(48, 4);
		Host.frames(20);
		assertEquals(9, Game.state);
		assertEquals(8, GameScene.currentScene);
		// Each tab maps to scene tab + 6 and tabIndex tab - 2, e.g. tab 5 gives scene 11 and index
		// 3; ending on 2 checks the way back.
		int[] tabs = { 3, 4, 5, 2 };
		for (int i = 0; i < tabs.length; i++) {
			tap(18, tabs[i]);
			Host.frames(20);
			assertEquals(tabs[i] + 6, GameScene.currentScene);
			assertEquals(tabs[i] - 2, GameScene.tabIndex);
		}
		tap(17, 3);
		Host.frames(20);
		assertEquals(4, Game.state);
	}

	@Test
	public void equipmentAndBagShowDetailRefuseEquipUseAndDiscard() {
		Hero h = newGame();
		Equipment spear = Equipment.create((short) 1, (short) 0), iron = Equipment.create((short) 1, (short) 1);
		h.addEquipped(spear, false, null);
		h.addEquipped(iron, false, null);
		h.addBagItem(Equipment.create((short) 0, (short) 0), 2);
		// HP is set to 100 so the herb's effect shows as 100 -> 200.
		h.stats[2] = 100;
		openRoleTab(2);
		// weapons: the worn starter first, with its mark at the cell's lower right
		assertEquals(3, GameScene.categoryItemIds[0].length);
		// attrs[6] of 1 marks an item as worn.
		assertEquals(1, ((Equipment) h.equipped.get("" + GameScene.categoryItemIds[0][0])).attrs[6]);
		short[] c = SpriteManager.frameRect(20, 8);
		assertEquals(0x30d060, Host.app.screen.getBitmap().getPixel(c[0] + c[2] - 4, c[1] + c[3]) & 0xFFFFFF);
		// a finger on the detail's equip button before any item is chosen
		hold(36, 4, 2);
		assertNull(GameScene.selectedItem);
		tap(20, 8 + slotOf(iron));
		Host.frames(5);
		assertSame(iron, GameScene.selectedItem);
		tap(36, 3);
		assertEquals("所需等级不够!", Game.message);
		tap(36, 9);
		Host.frames(5);
		tap(20, 8 + slotOf(spear));
		Host.frames(10);
		assertSame(spear, GameScene.selectedItem);
		tap(36, 3);
		assertEquals("试玩装备无法替换!", Game.message);
		// The refused swap leaves the spear unworn (attrs[6] still 0).
		assertEquals(0, spear.attrs[6]);
		// Discarding removes the spear from equipped and shrinks the weapon list from 3 to 2.
		tap(36, 7);
		assertNull(h.equipped.get("" + spear.getPacked()));
		assertEquals(2, GameScene.categoryItemIds[0].length);
		// the bag: use one of two herbs
		tap(20, 7);
		Host.frames(5);
		tap(20, 8);
		Host.frames(10);
		tap(36, 3);
		assertEquals(200, h.stats[2]);
		// One of the two herbs is used, so the stack count in attrs[2] drops from 2 to 1.
		assertEquals(1, GameScene.selectedItem.attrs[2]);
		// a pill of 300 HP and 100 MP heals its HP once
		Equipment pill = Equipment.create((short) 0, (short) 6);
		h.addBagItem(pill, 1);
		h.stats[2] = 10;
		h.stats[4] = 0;
		// A return of 0 is the success seen here: HP 10 + 300 = 310 and MP 0 + 100 = 100.
		assertEquals(0, h.useBagItem(pill));
		assertEquals(310, h.stats[2]);
		assertEquals(100, h.stats[4]);
		// 16 weapons fill a second page
		for (int i = 0; i < 14; i++) {
			h.addEquipped(Equipment.create((short) 1, (short) (i % 5 + 2)), false, null);
		}
		tap(17, 3);
		Host.frames(20);
		openRoleTab(2);
		tap(20, 24);
		tap(20, 8);
		Host.frames(5);
		// After paging, the first cell holds index 15, so the first page shows indexes 0 to 14.
		assertEquals(GameScene.categoryItemIds[0][15], GameScene.selectedItem.getPacked());
	}

	@Test
	public void suitsPreviewTheOutfitAndHoldingUpgradeSpendsIron() {
		Hero h = newGame();
		openRoleTab(3);
		assertEquals(9, GameScene.currentScene);
		tap(22, 10);
		// The preview writes 1 << 8 (256) into the hero's frame set without buying anything.
		assertEquals(1 << 8, h.frameSet[5]);
		tap(22, 5);
		assertEquals(1 << 8, h.frameSet[0]);
		assertEquals(1 << 8, h.frameSet[3]);
		hold(22, 15, 3);
		assertEquals("尚未购买此装备，请到商城购买", Game.message);
		// a bought suit (what a paid order adds)
		Equipment suit = Equipment.create((short) 1, (short) 6);
		h.addEquipped(suit, false, null);
		// Switching to tab 2 and back to tab 3 rebuilds the suit list so that it includes the
		// added suit.
		tap(18, 2);
		Host.frames(20);
		tap(18, 3);
		Host.frames(20);
		tap(22, 5);
		Game.iron = 25;
		hold(22, 15, 12);
		assertEquals("玄铁不足", Game.message);
		assertEquals(20, suit.attrs[15]);
		// 25 iron covers two steps of 10: progress 20 in attrs[15], 5 iron left, and then the
		// shortage message.
		assertEquals(5, Game.iron);
		// the bar shows two thirds
		short[] bar = SpriteManager.frameRect(22, 28);
		assertEquals(0xff4060, Host.app.screen.getBitmap().getPixel(bar[0] + 4, bar[1] + 8) & 0xFFFFFF);
		// The left end of the bar has the fill colour and the right end does not.
		assertNotEquals(0xff4060, Host.app.screen.getBitmap().getPixel(bar[0] + bar[2] - 4, bar[1] + 8) & 0xFFFFFF);
		Game.iron = 40;
		hold(22, 15, 4);
		assertEquals("升级成功", Game.message);
		assertEquals(1, suit.attrs[12]);
		assertEquals(110, suit.stats[4]);
		assertEquals(30, Game.iron + suit.attrs[15]);
		// At level 3 the upgrade is refused and no iron is taken.
		suit.attrs[12] = 3;
		Game.iron = 50;
		hold(22, 15, 4);
		assertEquals("等级已满", Game.message);
		assertEquals(50, Game.iron);
		// leaving puts the hero's own outfit back
		tap(17, 3);
		Host.frames(20);
		// Closing the panel clears the preview from frame set 0.
		assertEquals(0, h.frameSet[0]);
	}

	@Test
	public void skillGridLearnsAndRaisesWithSkillPoints() {
		Hero h = newGame();
		// a new hero has every skill at its top level (Hero.init); skill 2 is taken back to unlearned
		h.skills[1].setLevel(0);
		h.skills[2].setLevel(0);
		// Three points pay for levels 1 and 2 (1 + 2) but not level 3.
		h.stats[11] = 3;
		openRoleTab(4);
		assertEquals(10, GameScene.currentScene);
		tap(24, 5);
		assertFalse(GameScene.skillDetailOpen);
		tap(24, 11);
		assertEquals("技能尚未习得", Game.message);
		tap(24, 6);
		assertTrue(GameScene.skillDetailOpen);
		// This item closes the detail without spending, so the level stays 0.
		tap(37, 4);
		assertFalse(GameScene.skillDetailOpen);
		assertEquals(0, h.skills[1].getLevel());
		tap(24, 6);
		tap(37, 3);
		assertEquals("加点成功!", Game.message);
		assertEquals(1, h.skills[1].getLevel());
		// Level 1 costs one point: 3 -> 2.
		assertEquals(2, h.stats[11]);
		tap(24, 7);
		tap(37, 3);
		assertEquals(2, h.skills[1].getLevel());
		// Level 2 costs two points: 2 -> 0.
		assertEquals(0, h.stats[11]);
		tap(24, 8);
		tap(37, 3);
		// Level 3 needs three points, and with none left the level stays 2.
		assertEquals("技能点不够!", Game.message);
		assertEquals(2, h.skills[1].getLevel());
	}

	@Test
	public void achievementsPageThroughThirtyFiveWithMarksDescriptionAndReward() {
		Hero h = newGame();
		// 略有富余 (money 1000), entry 11: second row of the third page
		h.gainGold(1500);
		openRoleTab(5);
		assertEquals(11, GameScene.currentScene);
		for (int i = 0; i < 8; i++) {
			tap(25, 9);
		}
		// Eight forward taps stop at page 6, so paging does not go past the last page; 35 entries
		// at five per page fill pages 0 to 6.
		assertEquals(6, GameScene.listPage);
		tap(25, 8);
		tap(25, 8);
		tap(25, 8);
		tap(25, 8);
		// Four taps back reach page 2, whose second row is entry 2 * 5 + 1 = 11.
		assertEquals(2, GameScene.listPage);
		// entry 10 is locked: no mark in the detail
		tap(25, 3);
		int noMark = corner(26, 5);
		tap(25, 4);
		assertEquals(1, GameScene.selectedAchievementRow);
		assertNotEquals(corner(25, 12), corner(25, 11));
		int mark = corner(26, 5);
		// Either of two colours is accepted for the mark.
		assertTrue(Integer.toHexString(mark), mark == 0x40b040 || mark == 0x9fd79f);
		assertNotEquals(noMark, mark);
	}

	@Test
	public void taskBoardListsTasksByStatusWithTheirDetail() {
		Hero h = newGameInCamp();
		TaskInfo.tasks[1].status = 100;
		TaskInfo.tasks[2].status = 99;
		stepOn(h, 380);
		assertEquals(12, GameScene.currentScene);
		// Task 1 (status 100) comes last and task 2 (status 99) before it, in line with the
		// ordering pinned down in the last test.
		assertEquals(3, GameScene.taskList.size());
		assertSame(TaskInfo.tasks[0], GameScene.taskList.elementAt(0));
		assertSame(TaskInfo.tasks[2], GameScene.taskList.elementAt(1));
		assertSame(TaskInfo.tasks[1], GameScene.taskList.elementAt(2));
		// the done task's detail carries its mark
		tap(27, 3);
		int open = corner(28, 5);
		tap(27, 5);
		assertNotEquals(open, corner(28, 5));
		tap(17, 3);
		Host.frames(20);
		assertEquals(4, Game.state);
	}

	@Test
	public void traderBuysAndSellsWithQuantitiesPricesAndMoneyChecks() {
		Hero h = newGameInCamp();
		h.bag.clear();
		// The bag is cleared and gold set to 1000 so that every price can be checked exactly.
		Game.gold = 1000;
		stepOn(h, 470);
		assertEquals(13, GameScene.currentScene);
		// the random stock sells at half price
		tap(43, 10);
		Equipment e = GameScene.tradeItem;
		int n = h.equipped.size();
		tap(42, 5);
		assertEquals("买入成功!", Game.message);
		// The stock item costs half its value, e.g. a value of 200 leaves 900 gold.
		assertEquals(1000 - e.getValue() / 2, Game.gold);
		assertEquals(n + 1, h.equipped.size());
		// three herbs at 20: only the whole quantity is bought, into one stack
		tap(43, 9);
		tap(43, 10);
		tap(42, 4);
		// Quantity starts at 1, so two taps make 3 herbs at 20 each, 60 in all.
		tap(42, 4);
		Game.gold = 59;
		tap(42, 5);
		assertEquals("金钱不足!", Game.message);
		// With 59 gold the whole order is refused and nothing reaches the bag.
		assertTrue(h.bag.isEmpty());
		Game.gold = 60;
		tap(42, 5);
		assertEquals(0, Game.gold);
		assertEquals(1, h.bag.size());
		Equipment herbs = (Equipment) h.bag.elements().nextElement();
		assertEquals(3, herbs.attrs[2]);
		// selling: two herbs at a tenth of their price, never more than the stack
		tap(43, 19);
		// Item 19 switches to selling (tradeMode 1).
		Host.frames(20);
		assertEquals(1, GameScene.tradeMode);
		tap(43, 9);
		tap(43, 10);
		for (int i = 0; i < 4; i++) {
			tap(42, 4);
		}
		// Four taps on plus stop at the stack of 3, and one tap on minus leaves 2; selling 2 at a
		// tenth of 20 gives 4 gold and leaves 1 herb.
		tap(42, 3);
		tap(42, 5);
		assertEquals("卖出成功!", Game.message);
		assertEquals(4, Game.gold);
		assertEquals(1, herbs.attrs[2]);
		// the trial gear cannot be sold
		tap(43, 5);
		// Finds the trial gear by isUsed and selects its cell.
		for (int i = 0; i < GameScene.tradeItems.length; i++) {
			if (GameScene.tradeItems[i] != null && GameScene.tradeItems[i].isUsed()) {
				tap(43, 10 + i);
			}
		}
		tap(42, 5);
		assertEquals("当前物品不可卖出！", Game.message);
		// the random stock lasts 1200 s, then it is drawn again
		tap(17, 3);
		Host.frames(20);
		assertEquals(4, Game.state);
		stepOn(h, 470);
		assertTrue(Game.shopRefreshTicks > 40);
		tap(17, 3);
		Host.frames(20);
		// 1200 s at 20 ticks per second is 24000 ticks; reaching it redraws the stock and restarts
		// the counter, so it falls below 40.
		Game.shopRefreshTicks = 1200 * 20;
		stepOn(h, 470);
		assertTrue(Game.shopRefreshTicks < 40);
	}

	@Test
	public void shopShowsItsPacksAsksTheBillingAndMarksBoughtOnes() {
		Hero h = newGame();
		tap(49, 10);
		Host.frames(20);
		assertEquals(14, GameScene.currentScene);
		tap(30, 5);
		// Tapping a pack counts one tap in Shop.tapCount.
		assertEquals(1, Shop.tapCount);
		tap(30, 7);
		assertEquals(1 << 8, h.frameSet[5]);
		tap(30, 31);
		tap(37, 3);
		Host.frames(3);
		// Without a test result set, billing fails, so nothing is marked bought, equipped stays at
		// 4 and the red mark is absent.
		assertFalse(Shop.purchased[1][0]);
		assertEquals(4, h.equipped.size());
		assertNotEquals(0xd02020, corner(30, 16));
		// With a successful result the pack is marked bought and its corner turns 0xd02020.
		SMSPurchase.setTestResult(true);
		tap(30, 31);
		tap(37, 3);
		Host.frames(3);
		assertTrue(Shop.purchased[1][0]);
		assertEquals(0xd02020, corner(30, 16));
		tap(30, 7);
		assertEquals("已经购买", Game.message);
		tap(17, 3);
		Host.frames(20);
		assertEquals(4, Game.state);
		// Leaving the shop clears the preview.
		assertEquals(0, h.frameSet[5]);
	}

	@Test
	public void savePointAsksAndSavesOnlyWhenTold() {
		Hero h = newGameInCamp();
		stepOn(h, 290);
		assertEquals(39, GameScene.currentScene);
		// Declining closes the scene without writing the role record.
		tap(39, 4);
		Host.frames(20);
		assertEquals(4, Game.state);
		assertFalse(record("RMS_SJL_ROL_HD2").exists());
		h.stats[2] = 10;
		stepOn(h, 290);
		tap(39, 3);
		Host.frames(20);
		assertEquals("成功存档", Game.message);
		assertEquals(4, Game.state);
		// Saving also restores HP (stats[2]) to the value in stats[3].
		assertEquals(h.stats[3], h.stats[2]);
		assertTrue(record("RMS_SJL_ROL_HD2").exists());
	}

	@Test
	public void systemMenuHelpMusicAndQuitToTitle() {
		newGame();
		tap(48, 6);
		Host.frames(20);
		assertEquals(41, GameScene.currentScene);
		// Item 2 opens help and item 3 toggles music; item 1 resumes play.
		tap(41, 2);
		assertTrue(GameScene.helpOpen);
		tap(7, 1);
		assertFalse(GameScene.helpOpen);
		tap(41, 3);
		assertFalse(MusicManager.musicEnabled);
		tap(41, 3);
		assertTrue(MusicManager.musicEnabled);
		tap(41, 1);
		Host.frames(20);
		assertEquals(4, Game.state);
		tap(48, 6);
		Host.frames(20);
		tap(41, 4);
		Host.frames(2);
		assertEquals(2, Game.state);
		// Quitting clears the player and the track index, and the title music plays again.
		assertNull(Game.player);
		assertEquals(-1, MusicManager.currentTrack);
		assertTrue(MusicManager.musicPlayer.isPlaying());
	}

	@Test
	public void equippingNeedsLevelAFreeSlotAndSwapsTheWornItem() {
		Hero h = newGame();
		Equipment a = Equipment.create((short) 1, (short) 0), b = Equipment.create((short) 1, (short) 0);
		Equipment high = Equipment.create((short) 1, (short) 5);
		h.addEquipped(a, false, null);
		h.addEquipped(b, false, null);
		h.addEquipped(high, false, null);
		// a and b are the same kind; high returns 1 and a returns 4 while the starter is worn.
		assertEquals(4, h.canEquip(a));
		assertEquals(1, h.canEquip(high));
		// with bought gear worn instead of the trial gear, another one replaces it
		h.equipItem(a);
		// Once a is worn, a returns 3 and b returns 0, and the panel then swaps b in.
		assertEquals(3, h.canEquip(a));
		assertEquals(0, h.canEquip(b));
		int attack = h.stats[6];
		openRoleTab(2);
		tap(20, 8 + slotOf(b));
		Host.frames(10);
		tap(36, 3);
		assertEquals("装备成功!", Game.message);
		assertEquals(1, b.attrs[6]);
		assertEquals(0, a.attrs[6]);
		// Swapping one item for another of the same kind leaves attack unchanged.
		assertEquals(attack, h.stats[6]);
		// a worn item is not sold
		assertFalse(h.consumeEquipped(b, 1));
		assertTrue(h.consumeEquipped(a, 1));
		assertNull(h.equipped.get("" + a.getPacked()));
	}

	@Test
	public void bagStacksByKindAndEmptiesAtZero() {
		Hero h = newGame();
		h.bag.clear();
		h.addToBag(Equipment.create((short) 0, (short) 4), false, null);
		h.addToBag(Equipment.create((short) 0, (short) 4), false, null);
		h.addBagItem(Equipment.create((short) 0, (short) 4), 5);
		h.addToBag(Equipment.create((short) 0, (short) 1), false, null);
		assertEquals(2, h.bag.size());
		Equipment potions = (Equipment) h.bag.get("" + Equipment.create((short) 0, (short) 4).getPacked());
		// 1 + 1 + 5 of kind 4 stack into one entry of 7, and kind 1 makes the second entry.
		assertEquals(7, potions.attrs[2]);
		// Consuming the whole stack removes the entry, so a further consume finds nothing and
		// returns false.
		assertTrue(h.consumeItem(potions, 7));
		assertNull(h.bag.get("" + potions.getPacked()));
		assertFalse(h.consumeItem(potions, 1));
	}

	@Test
	public void upgradeStepsTenIronEveryThirdFrameUpToLevelThree() {
		Hero h = newGame();
		Equipment e = Equipment.create((short) 1, (short) 0);
		h.addEquipped(e, false, null);
		// as selected in the suit panel
		GameScene.suitItems = new Equipment[] { e };
		GameScene.selectedSuit = 0;
		assertEquals(20, e.stats[11]);
		Game.iron = 100;
		Game.tickCount = 1;
		// At tickCount 1 no step runs and iron stays 100.
		assertEquals(-1, e.getUpgradeState());
		assertEquals(100, Game.iron);
		Game.tickCount = 3;
		assertEquals(-1, e.getUpgradeState());
		assertEquals(10, e.attrs[15]);
		// At tickCount 3 each call adds 10 progress; the second reaches the cost of 20, levels up,
		// spends 20 iron (100 -> 80) and resets progress.
		assertEquals(1, e.getUpgradeState());
		assertEquals(80, Game.iron);
		assertEquals(0, e.attrs[15]);
		// +10 % per level, truncated, the iron cost too: attack 20 -> 22, crit 2 stays 2, cost 22
		assertEquals(22, e.stats[4]);
		assertEquals(2, e.stats[6]);
		// Each level multiplies by 110 and divides by 100: attack and cost 20 -> 22, crit 2 * 110
		// / 100 = 2.
		assertEquals(22, e.stats[11]);
		while (!e.isMaxLevel()) {
			e.getUpgradeState();
		}
		// Levels 2 and 3 cost 22 and 24 (22 * 1.1 truncated), leaving 34 iron, and attack goes 22
		// -> 24 -> 26; reaching the top unlocks achievement 27.
		assertEquals(100 - 20 - 22 - 24, Game.iron);
		assertEquals(26, e.stats[4]);
		assertTrue(AchievementManager.isUnlocked((byte) 27));
		// At the top level it returns 2 and keeps the iron.
		assertEquals(2, e.getUpgradeState());
		assertEquals(34, Game.iron);
		Game.iron = 9;
		assertEquals(0, e.getUpgradeState());
		// the next level's preview
		assertEquals(e.stats[4] * 110 / 100, e.getNextStat(4));
	}

	@Test
	public void skillLevelsCostOneTwoThreePointsUpToThree() {
		Hero h = newGame();
		h.skills[0].setLevel(0);
		assertFalse(h.skills[0].isActive());
		h.stats[11] = 5;
		assertEquals(0, h.skills[0].tryUpgrade());
		assertTrue(h.skills[0].isActive());
		// Level 1 costs one point: 5 -> 4.
		assertEquals(4, h.stats[11]);
		assertEquals(0, h.skills[0].tryUpgrade());
		assertEquals(2, h.stats[11]);
		// Level 3 needs 3 and only 2 are left, so it returns 1 and keeps the points.
		assertEquals(1, h.skills[0].tryUpgrade());
		assertEquals(2, h.stats[11]);
		h.stats[11] = 3;
		assertEquals(0, h.skills[0].tryUpgrade());
		assertEquals(0, h.stats[11]);
		h.stats[11] = 9;
		// At level 3 it returns 2 and spends nothing; the 6 spent are 1 + 2 + 3.
		assertEquals(2, h.skills[0].tryUpgrade());
		assertEquals(9, h.stats[11]);
		assertEquals(6, h.skills[0].getSpent());
	}

	@Test
	public void taskListKeepsUnderWayThenReadyThenDoneAndHidesTheRest() {
		newGame();
		byte[] status = { 100, 5, 99, 0, 1, -1, 99, 101 };
		for (int i = 0; i < status.length; i++) {
			TaskInfo.tasks[i].status = status[i];
		}
		GameScene.buildTaskList();
		Object[] order = GameScene.taskList.toArray();
		TaskInfo[] t = TaskInfo.tasks;
		// Under-way tasks (1 and 4) come first in index order, then ready ones (99: tasks 2 and
		// 6), then done (100: task 0); statuses 0, -1 and 101 are left out.
		assertArrayEquals(new Object[] { t[1], t[4], t[2], t[6], t[0] }, order);
	}
}
