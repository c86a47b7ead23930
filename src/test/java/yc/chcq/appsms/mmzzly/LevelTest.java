package yc.chcq.appsms.mmzzly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Vibrator;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

import app.game.Actor;
import app.game.BgmPlayer;
import app.game.Breakable;
import app.game.Enemy;
import app.game.Equipment;
import app.game.Game;
import app.game.GameScene;
import app.game.GameUtil;
import app.game.Hero;
import app.game.Monster;
import app.game.Popup;
import app.game.SkillBarRenderer;
import app.game.SpriteManager;
import app.game.Summon;
import app.sound.MusicManager;

/** Level play: a new game's first level, moving, fighting, skills, transform, death. */
@RunWith(LcduiRunner.class)
public class LevelTest {

	/** Taps the centre of UI item (group, item). */
	private static void tapItem(int group, int item) {
		// frameRect gives x, y, w, h; the tap lands on its centre.
		short[] r = SpriteManager.frameRect(group, item);
		Host.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
	}

	/** 开始游戏 on the title menu: level 0 in play. */
	private static Hero newGame() {
		Host.start();
		tapItem(3, 1);
		// Two frames for the level to load and enter play.
		Host.frames(2);
		return Game.player;
	}

	/** An actor from a level record (kind, sprite) put `dx` px in front of the hero. */
	private static Actor place(int kind, int dx, int hp, int defense) {
		// Only the fields the tests rely on are set; the rest of the record stays 0.
		short[] r = new short[28];
		r[0] = (short) kind;
		r[6] = (short) (kind == 4 ? 4 : 1);
		r[8] = (short) (Game.player.attrs[8] + dx);
		// On the hero's row, dx to the side.
		r[9] = Game.player.attrs[9];
		r[10] = (short) hp;
		r[11] = 30;
		r[12] = (short) defense;
		r[17] = 20;
		// enough experience for the next level
		r[14] = 120;
		return Game.actors[Actor.spawn(r)];
	}

	/** Taps attack and runs frames until `a` has been hit (at most 12). */
	private static void attackUntilHit(Actor a) {
		int hp = a.stats[2];
		tapItem(49, 2);
		// Stops as soon as HP changes or the actor is gone, so a kill also ends the wait.
		for (int i = 0; i < 12 && a.stats[2] == hp && a.isActive(); i++) {
			Host.frames(1);
		}
	}

	/** Runs frames until skill k has cooled down, at most twice its cooldown. */
	private static void coolDown(Hero h, int k) {
		// Bounded at twice the max cooldown so a cooldown that never ends fails the assert instead
		// of looping.
		for (int i = 0; i < 2 * h.skills[k].getMaxCooldown() && h.skills[k].getCooldown() > 0; i++) {
			Host.frames(1);
		}
		assertTrue(h.skills[k].getCooldown() <= 0);
	}

	/** Whether Game.popups holds a popup of `type` showing `text`, wherever it stands. */
	private static boolean hasPopup(int type, String text) {
		for (Object o : Game.popups) {
			if (((Popup) o).type == type && ((Popup) o).text.equals(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void newGameReachesPlayWithTheLevelsActors() {
		Hero h = newGame();
		assertEquals(4, Game.state);
		assertEquals(0, Game.currentLevel);
		assertSame(h, Game.actors[0]);
		// Three enemies; the level's crate is counted separately in Game.objectCount.
		assertEquals(3, Game.enemyCount);
		// the pet is in the world beside the hero; loot and a quest lie on the map
		assertNotNull(h.pet);
		// The pet's attrs[1] is its own index in Game.actors.
		assertSame(h.pet, Game.actors[h.pet.attrs[1]]);
		assertEquals(2, Summon.summons.size());
		assertEquals(1, Summon.pendingQuests.size());
		assertEquals(0, MusicManager.currentTrack);
		assertTrue(MusicManager.musicPlayer.isPlaying());
		assertEquals(h.stats[3], h.stats[2]);
	}

	@Test
	public void thePadWalksRunsAndTheCameraFollows() {
		Hero h = newGame();
		int x = h.attrs[8], y = h.attrs[9];
		// up-left, less than 45 px from the pad's centre: a walk
		Host.press(70, 220);
		Host.frames(5);
		Host.release(70, 220);
		assertTrue(h.attrs[8] < x && h.attrs[9] < y);
		assertEquals(4, h.attrs[15]);
		// far right: a run, faster than the walk; the camera goes along
		x = h.attrs[8];
		Host.press(160, 240);
		// Runs until 200 px are covered and the camera has moved, for at most 80 frames.
		for (int i = 0; i < 80 && (h.attrs[8] - x <= 200 || Game.cameraX == 0); i++) {
			Host.frames(1);
		}
		Host.release(160, 240);
		assertTrue(h.attrs[8] - x > 200);
		assertTrue(Game.cameraX > 0);
		// the gold lying on the way was picked up
		assertEquals(15, Game.gold);
	}

	@Test
	public void attacksKillAnEnemyWhichPaysAndIsCounted() {
		Hero h = newGame();
		// 60 HP, no defence, 30 px ahead: within reach of plain attacks.
		Actor e = place(0, 30, 60, 0);
		for (int i = 0; i < 10 && e.isActive(); i++) {
			attackUntilHit(e);
		}
		assertFalse(e.isActive());
		assertEquals(0, e.stats[2]);
		assertEquals(1, Game.killCount);
		// Both the total saved in RMS_SJF_BATTLE and GameScene's own count go up.
		assertEquals(1, GameScene.killCount);
		assertEquals(20, GameScene.earnedCoins);
		assertEquals(20, Game.gold);
		// the body goes once its dying action has played; the hero has gone up a level
		for (int i = 0; i < 40 && !e.hasFlag(8192); i++) {
			Host.frames(1);
		}
		assertTrue(e.hasFlag(8192));
		assertEquals(2, h.stats[0]);
		assertEquals(1, h.stats[11]);
	}

	@Test
	public void anEnemysAttackLowersHp() {
		Hero h = newGame();
		place(0, 40, 500, 0);
		int hp = h.stats[2];
		boolean stunned = false;
		// Up to 100 frames for the enemy to land a hit; 500 HP keeps it alive meanwhile.
		for (int i = 0; i < 100 && h.stats[2] == hp; i++) {
			Host.frames(1);
			// State 14 may show on the hit frame or the next one, so both are checked.
			stunned |= h.attrs[3] == 14;
		}
		assertTrue(h.stats[2] < hp);
		Host.frames(1);
		assertTrue(stunned || h.attrs[3] == 14);
	}

	@Test
	public void aSkillAndTheTransformRun() {
		Hero h = newGame();
		// skills start cooling down
		coolDown(h, 0);
		int mp = h.stats[4];
		tapItem(49, 3);
		Host.frames(1);
		assertTrue(h.attrs[3] >= 21 && h.attrs[3] <= 23);
		// Popup type 1 shows the MP spent as a negative number, taken from the skill's stats at
		// its current level.
		assertTrue(hasPopup(1, String.valueOf(-h.skills[0].getStats(h.skills[0].getLevel() - 1)[0])));
		assertTrue(h.stats[4] < mp);
		assertTrue(h.skills[0].getCooldown() > 0);
		Host.frames(20);
		// transform: the form, HUD bar and music change; the gauge then drains
		h.stats[48] = h.stats[49];
		tapItem(48, 5);
		Host.frames(30);
		assertTrue(Hero.specialMode);
		assertEquals(50, h.attrs[6]);
		assertEquals(1, SkillBarRenderer.mode);
		assertEquals(BgmPlayer.DEMON_TRACK, MusicManager.currentTrack);
		// Turning into the form vibrates for 80 ms.
		assertEquals(80, Shadows.shadowOf((Vibrator) Host.app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(h.stats[48] < h.stats[49]);
		// pressed again it turns back
		tapItem(50, 5);
		Host.frames(30);
		assertFalse(Hero.specialMode);
		assertEquals(0, SkillBarRenderer.mode);
		assertEquals(0, MusicManager.currentTrack);
	}

	@Test
	public void deathOffersRevivalWhichIsNotGrantedUnpaidAndReturnRestores() {
		Hero h = newGame();
		place(0, 40, 500, 0);
		// One HP left, so the enemy's next hit is fatal.
		h.stats[2] = 1;
		for (int i = 0; i < 80 && Game.state == 4; i++) {
			Host.frames(1);
		}
		// State 17 with scene 52 is the revival offer.
		assertEquals(17, Game.state);
		assertEquals(52, GameScene.currentScene);
		// Frames for the offer to finish opening before its buttons are tapped.
		Host.frames(20);
		// 确定: the billing stand-in answers unpaid, nothing is granted
		tapItem(52, 4);
		Host.frames(10);
		assertEquals(17, Game.state);
		assertTrue(h.hasFlag(16384));
		// 取消: back to the level with full HP and MP
		tapItem(52, 5);
		Host.frames(2);
		assertEquals(4, Game.state);
		assertFalse(h.hasFlag(16384));
		assertEquals(h.stats[3], h.stats[2]);
		assertEquals(h.stats[5], h.stats[4]);
	}

	@Test
	public void heavyAndStaticEnemiesAreNotStaggeredDodgesFailCritsDoubleDefenceFloorsAndCratesOpen() {
		Hero h = newGame();
		// With 100 in stats[8] the hit below is expected to be critical.
		h.stats[8] = 100;
		Actor normal = place(0, 30, 1000, 0);
		Actor heavy = place(1, 30, 1000, 0);
		Actor fixed = place(3, 30, 1000, 0);
		// Defence 30000 exceeds any damage dealt here.
		Actor armoured = place(0, 30, 1000, 30000);
		// an enemy winning its dodge roll is hit all the same
		normal.stats[13] = 100;
		attackUntilHit(normal);
		// States from 12 up are the stagger; heavy and static enemies stay below it even though
		// they lose HP.
		assertTrue(normal.attrs[3] >= 12);
		assertTrue(heavy.attrs[3] < 12 && heavy.stats[2] < 1000);
		assertTrue(fixed.attrs[3] < 12 && fixed.stats[2] < 1000);
		// a critical hit doubles at least the attack; it vibrates and is marked
		assertTrue(1000 - normal.stats[2] >= 2 * h.stats[6]);
		assertTrue(((Enemy) normal).criticalHit);
		assertTrue(hasPopup(6, String.valueOf(1000 - normal.stats[2])));
		// more defence than damage still costs 1 to 6
		assertTrue(armoured.stats[2] >= 994 && armoured.stats[2] < 1000);
	}

	@Test
	public void theLevelsCrateIsAnObjectThatAHitOpens() {
		Hero h = newGame();
		assertEquals(1, Game.objectCount);
		Actor crate = Game.actors[Game.objectSlots[0]];
		assertTrue(crate instanceof Breakable);
		// 30 px to the left of the crate, on its row.
		h.moveTo((short) (crate.attrs[8] - 30), crate.attrs[9]);
		for (int i = 0; i < 5 && !crate.hasFlag(16384); i++) {
			attackUntilHit(crate);
		}
		// opened, not hurt, and its gold lies there
		assertTrue(crate.hasFlag(16384));
		assertEquals(30, crate.stats[2]);
		boolean gold = false;
		for (Object o : Summon.summons) {
			gold |= ((Monster) o).kind == 0 && ((Monster) o).value == 20 && ((Monster) o).attrs[8] == crate.attrs[8];
		}
		assertTrue(gold);
		// no enemy: the enemies' own count is unchanged
		assertEquals(3, Game.enemyCount);
	}

	@Test
	public void heavyHitsCostMpAndShortMpIsShownWhileTheHitLands() {
		Hero h = newGame();
		Actor e = place(0, 30, 1000, 0);
		// the next attack is heavy (state 8)
		Hero.lightCombo = 2;
		// 3 MP is less than the heavy hit's cost of 5: the hit lands, but no cost is spent or
		// shown.
		h.stats[4] = 3;
		attackUntilHit(e);
		assertEquals(8, h.attrs[3]);
		assertTrue(e.stats[2] < 1000);
		assertTrue(hasPopup(9, "怒气不足"));
		assertFalse(hasPopup(1, "-5"));
		// Waits for the heavy attack to end, back at state 0, before the second try.
		for (int i = 0; i < 60 && h.attrs[3] != 0; i++) {
			Host.frames(1);
		}
		h.stats[4] = h.stats[5];
		Hero.lightCombo = 2;
		attackUntilHit(e);
		assertTrue(hasPopup(1, "-5"));
		assertTrue(h.stats[4] < h.stats[5]);
	}

	@Test
	public void aHeavyAttackWithTheRunHeldGoesOnAsARunFasterThanTheWalk() {
		Hero h = newGame();
		Hero.lightCombo = 2;
		tapItem(49, 2);
		assertEquals(8, h.attrs[3]);
		// the pad pushed far right: a run
		Host.press(160, 240);
		for (int i = 0; i < 40 && h.attrs[3] != 3; i++) {
			Host.frames(1);
		}
		assertEquals(3, h.attrs[3]);
		int x = h.attrs[8];
		Host.frames(3);
		Host.release(160, 240);
		// More than 8 px per frame over three frames.
		assertTrue(h.attrs[8] - x > 3 * 8);
	}

	/** A key event handed to the running activity, as Android delivers it, then a frame. */
	private static void key(int action, int code) {
		// Goes through dispatchKeyEvent so CHCQAPP's key filter runs as it does on a device.
		Host.app.dispatchKeyEvent(new KeyEvent(action, code));
		Host.frames(1);
	}

	@Test
	public void keysWalkTheHeroAndKeyOneFiresTheFirstSkill() {
		Hero h = newGame();
		int x = h.attrs[8];
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		Host.frames(4);
		assertEquals(1, h.attrs[3]);
		assertEquals(1, h.attrs[16]);
		assertTrue(h.attrs[8] > x);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
		x = h.attrs[8];
		Host.frames(3);
		// Releasing the key stops the hero at once.
		assertEquals(x, h.attrs[8]);
		assertEquals(0, h.attrs[3]);
		// skills start cooling down; key 1 then fires the first one
		coolDown(h, 0);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1);
		assertTrue(h.attrs[3] >= 21 && h.attrs[3] <= 23);
	}

	@Test
	public void theHerosDefenceLeavesAtMostFiveAndHitsWithinTheCooldownAreIgnored() {
		Hero h = newGame();
		Actor e = place(0, 200, 100, 0);
		// the start's cooldown ends first
		h.stats[7] = 30000;
		int hp = h.stats[2];
		boolean hit = false;
		for (int i = 0; i < 60 && !hit; i++) {
			Host.frames(1);
			hp = h.stats[2];
			// takeHit is tried every frame until one is taken; hp is sampled just before each try.
			hit = h.takeHit(e, 50);
		}
		assertTrue(hit);
		assertTrue(hp - h.stats[2] <= 5);
		hp = h.stats[2];
		h.stats[7] = 0;
		// With stats[7] at 0, a hit right after the last one is refused and HP stays.
		assertFalse(h.takeHit(e, 50));
		assertEquals(hp, h.stats[2]);
	}

	@Test
	public void potionsHealAndWithNoneLeftTheOfferOpens() {
		Hero h = newGame();
		tapItem(48, 3);
		assertEquals("药品不足", Game.message);
		assertEquals(9, Game.state);
		assertEquals(96, GameScene.currentScene);
		Host.frames(20);
		tapItem(52, 5);
		assertEquals(4, Game.state);
		// One potion into the bag; the same item is what the next tap drinks.
		h.addBagItem(Equipment.create((short) 0, (short) 1), 1);
		h.stats[2] = 10;
		tapItem(48, 3);
		// 10 + 200 = 210: one potion heals 200.
		assertEquals(210, h.stats[2]);
		assertEquals(4, Game.state);
	}

	@Test
	public void skillsAreRefusedWhileCoolingDownAndWithoutMp() {
		Hero h = newGame();
		int mp = h.stats[4];
		tapItem(49, 4);
		assertEquals("技能还在冷却中", Game.message);
		assertEquals(mp, h.stats[4]);
		coolDown(h, 1);
		// No MP: the skill is refused with the short-MP popup and no cost popup.
		h.stats[4] = 0;
		tapItem(49, 4);
		assertTrue(hasPopup(9, "怒气不足"));
		assertFalse(hasPopup(1, String.valueOf(-h.skills[1].getStats(h.skills[1].getLevel() - 1)[0])));
	}

	@Test
	public void attackAtAQuestCompletesItAndThePetFetchesLoot() {
		Hero h = newGame();
		// the pet fetches the gold and the potion lying near the start
		for (int i = 0; i < 150 && Summon.summons.size() > 0; i++) {
			Host.frames(1);
		}
		assertEquals(0, Summon.summons.size());
		assertEquals(15, Game.gold);
		// Onto the quest's point, within the 40 px that Quest.canComplete allows.
		h.moveTo((short) 1080, (short) 260);
		Host.frames(1);
		tapItem(49, 2);
		Host.frames(1);
		assertEquals(0, Summon.pendingQuests.size());
		// 15 gold from the pickups plus the quest's 50; its 30 experience is added too.
		assertEquals(65, Game.gold);
		assertEquals(30, h.exp);
		assertEquals(12, h.attrs[3]);
		// the pet's follow and arrival distances are square roots rounded down
		assertEquals(1, GameUtil.isqrt(3));
		assertEquals(2, GameUtil.isqrt(8));
		assertEquals(3, GameUtil.isqrt(9));
	}
}
