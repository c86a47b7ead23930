package yc.chcq.appsms.mmzzly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.game.AchievementData;
import app.game.AchievementManager;
import app.game.Actor;
import app.game.Game;
import app.game.Equipment;
import app.game.GameScene;
import app.game.Hero;
import app.game.PlayRecord;
import app.game.Progress;
import app.game.SpriteManager;
import app.game.TaskInfo;
import app.shop.Shop;
import app.sound.MusicManager;
import mm.sms.purchasesdk.SMSPurchase;

/** Chapters and stages: stage select, a stage from entry to result, chapter maps, the trial wall. */
@RunWith(LcduiRunner.class)
public class StageTest {
	static void tap(int group, int item) {
		short[] r = SpriteManager.frameRect(group, item);
		Host.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
		Host.frames(2);
	}

	static void stepTo(int x, int y) {
		Game.player.moveTo((short) x, (short) y);
		Host.frames(2);
	}

	/** Title menu -> 开始游戏 -> the hero walks into the chapter 1 camp (map 1). */
	static void newGameInCamp() {
		Host.start();
		tap(3, 1);
		stepTo(1250, 300);
		assertEquals(1, Game.currentLevel);
	}

	/** Steps on the camp's stage point and lets the stage select settle. */
	static void openStageSelect() {
		stepTo(160, 230);
		assertEquals(9, Game.state);
		assertEquals(15, GameScene.currentScene);
		Host.frames(20);
	}

	/** Swipes the card strip by (to - from) px. */
	static void swipe(int from, int to) {
		// Press, a midpoint drag, then release: 400 to 230 moves one card forward, and 230 to 400
		// moves one card back.
		Host.press(from, 200);
		Host.drag((from + to) / 2, 200);
		Host.drag(to, 200);
		Host.release(to, 200);
		Host.frames(10);
	}

	/** Stage select -> card `page` -> 进入. */
	static void enterStage(int page) {
		openStageSelect();
		for (int i = 0; i < page; i++) {
			swipe(400, 230);
		}
		tap(31, 9);
	}

	/** Leaves the stage's enemies with no HP and attacks until the result scene opens. */
	static void beatStage() {
		// Zero HP alone ends nothing; the attack button (49, 2) makes the game count the kills.
		// The loop is capped at 60 taps.
		for (int i = 0; i < Game.enemyCount; i++) {
			Game.actors[Game.enemySlots[i]].stats[2] = 0;
		}
		for (int k = 0; k < 60 && Game.state == 4; k++) {
			tap(49, 2);
		}
		assertEquals(16, GameScene.currentScene);
	}

	/** Taps the result scene until it has settled and pays, once more (it pays once), and lets it close. */
	static void takeResult() {
		int iron = Game.iron;
		for (int i = 0; i < 40 && Game.iron == iron; i++) {
			tap(33, 1);
		}
		tap(33, 1);
		Host.frames(20);
	}

	/** Holds the pad to the right for n frames. */
	static void walkRight(int n) {
		// Holding the pad at (150, 240) walks the hero right.
		Host.press(150, 240);
		Host.frames(n);
		Host.release(150, 240);
	}

	@Test
	public void theStagePointOpensTheStageSelect() {
		newGameInCamp();
		openStageSelect();
		assertNotNull(GameScene.battleHeroImages[2]);
		swipe(400, 230);
		assertEquals(1, GameScene.scrollPage);
		// stage 2 is locked: refused with GameScene's notice
		tap(31, 9);
		assertEquals("关卡尚未开启", Game.message);
		assertEquals(9, Game.state);
		swipe(230, 400);
		assertEquals(0, GameScene.scrollPage);
		tap(31, 3);
		Host.frames(10);
		assertEquals(4, Game.state);
		assertEquals(1, Game.currentLevel);
	}

	@Test
	public void aCardEntersItsStageWithFreshCounters() {
		newGameInCamp();
		Game.player.stats[2] = 50;
		GameScene.killCount = 5;
		GameScene.earnedCoins = 7;
		GameScene.elapsedTicks = 999;
		AchievementManager.tookDamage = AchievementManager.usedSupply = true;
		AchievementManager.demonizeCount = 3;
		enterStage(0);
		assertEquals(4, Game.state);
		assertEquals(1, GameScene.pendingSceneId);
		// The return point is the stage point (160, 230), where the hero is put back after the
		// stage.
		assertEquals(160, Game.returnX);
		assertEquals(230, Game.returnY);
		assertEquals(146, Game.player.attrs[8]);
		// HP carries into the stage unchanged; only the stage counters are reset.
		assertEquals(50, Game.player.stats[2]);
		assertEquals(1, PlayRecord.currentStage);
		assertEquals(2, Game.enemyCount);
		assertEquals(0, GameScene.killCount + GameScene.earnedCoins);
		// The timer restarted on entry and has run only a few frames since.
		assertTrue(GameScene.elapsedTicks < 10);
		assertFalse(AchievementManager.tookDamage || AchievementManager.usedSupply);
		assertEquals(0, AchievementManager.demonizeCount);
	}

	@Test
	public void beatingTheEnemiesShowsTheResultAndGoesBackToTheCamp() {
		newGameInCamp();
		enterStage(0);
		beatStage();
		assertTrue(Actor.resultPending);
		assertEquals(2, GameScene.killCount);
		assertTrue(Progress.stagePassed[0][0]);
		assertTrue(Progress.stageUnlocked[0][1]);
		assertFalse(Progress.stageUnlocked[0][2]);
		// taps are ignored until the screen has settled; then the first one pays, once
		tap(33, 1);
		// This tap came before the screen settled, so no iron was paid.
		assertEquals(0, Game.iron);
		Host.frames(60);
		assertFalse(AchievementData.achieved[22]);
		takeResult();
		assertEquals(15, Game.iron);
		// closing checks the stage achievements (22: within 3 minutes)
		assertTrue(AchievementData.achieved[22]);
		assertEquals(4, Game.state);
		assertEquals(1, Game.currentLevel);
		assertEquals(160, Game.player.attrs[8]);
		assertEquals(230, Game.player.attrs[9]);
		assertEquals(15, Game.iron);
		// the next stage now enters
		stepTo(300, 300);
		enterStage(1);
		assertEquals(4, Game.state);
		assertEquals(1, GameScene.stageIndex);
		assertEquals(2, PlayRecord.currentStage);
	}

	@Test
	public void theRatingFollowsTheStageTime() {
		newGameInCamp();
		// 1800 ticks or fewer gives rating 3, up to 3600 gives 2, and more gives 1; each bound is
		// inclusive.
		long[] ticks = { 1800, 1801, 3600, 3601 };
		int[] rating = { 3, 2, 2, 1 };
		for (int i = 0; i < ticks.length; i++) {
			GameScene.elapsedTicks = ticks[i];
			GameScene.switchScene(16);
			assertEquals(rating[i], GameScene.difficultyLevel);
		}
	}

	@Test
	public void eachMapIsMarkedOpenedAndPlaysItsTrack() {
		Host.start();
		tap(3, 1);
		assertTrue(AchievementData.mapsOpened[0]);
		assertEquals(0, MusicManager.currentTrack);
		assertFalse(AchievementData.mapsOpened[1]);
		stepTo(1250, 300);
		assertTrue(AchievementData.mapsOpened[1]);
		// Map 0 plays track 0 and the camp plays track 5.
		assertEquals(5, MusicManager.currentTrack);
	}

	@Test
	public void theTrialWallStaysShutWhileUnpaid() {
		newGameInCamp();
		stepTo(505, 300);
		// Walking right from x 505 runs into the trial wall at 515.
		walkRight(10);
		assertEquals(98, GameScene.currentScene);
		assertEquals(9, Game.state);
		tap(55, 4);
		assertEquals(4, Game.state);
		assertEquals(515, Game.player.attrs[8]);
		// buying: the billing stand-in answers unpaid
		walkRight(10);
		assertEquals(9, Game.state);
		tap(55, 3);
		tap(52, 4);
		Host.frames(10);
		assertFalse(Shop.purchased[2][7]);
		assertEquals(9, Game.state);
		tap(55, 4);
		assertEquals(515, Game.player.attrs[8]);
		walkRight(10);
		assertEquals(98, GameScene.currentScene);
		assertEquals(9, Game.state);
	}

	@Test
	public void theFullVersionOpensTheWayToTheNextChapterOnceItsStagesArePassed() {
		newGameInCamp();
		stepTo(505, 300);
		walkRight(10);
		SMSPurchase.setTestResult(true);
		tap(55, 3);
		tap(52, 4);
		Host.frames(10);
		assertTrue(Shop.purchased[2][7]);
		assertEquals(4, Game.state);
		// the chapter's last stage is not passed: the way on is refused
		stepTo(860, 300);
		// The exit is at x 910; coming from 860 triggers it again.
		stepTo(910, 300);
		assertEquals("关卡尚未开启", Game.message);
		assertEquals(1, Game.currentLevel);
		// Replaces the whole row, so all three stages of chapter 1 count as passed.
		Progress.stagePassed[0] = new boolean[] { true, true, true };
		stepTo(860, 300);
		stepTo(910, 300);
		assertEquals(2, Game.currentLevel);
		assertEquals(2, Game.chapter);
		assertEquals(1, MusicManager.currentTrack);
		assertTrue(AchievementData.mapsOpened[2]);
		// map 2 is reached once chapter 1 is done: its achievement
		assertTrue(AchievementData.achieved[3]);
		assertEquals(1, TaskInfo.tasks[1].status);
		assertTrue(Host.played(R.raw.effect_gettask));
		openStageSelect();
		// Stage numbers are strings, three per chapter: card p of chapter c is 3(c - 1) + p + 1,
		// so chapter 2 opens at "4" and chapter 7's card 2 is "21".
		assertEquals("4", Game.stageTable[0][1]);
	}

	static int achieved() {
		int n = 0;
		for (boolean a : AchievementData.achieved) {
			n += a ? 1 : 0;
		}
		return n;
	}

	/** How many of consumable `id` the hero's bag holds. */
	static int inBag(int id) {
		Equipment e = (Equipment) Game.player.bag.get(String.valueOf(Equipment.create((short) 0, (short) id).getPacked()));
		return e == null ? 0 : e.attrs[2];
	}

	/** Beats stage card `page` with its enemies paying nothing: the result opens. */
	static void beatStageUnpaid(int page) {
		enterStage(page);
		for (int i = 0; i < Game.enemyCount; i++) {
			// With attrs[14] and [17] set to zero, these enemies pay nothing, so any gold comes
			// from the task or achievements.
			Game.actors[Game.enemySlots[i]].attrs[14] = Game.actors[Game.enemySlots[i]].attrs[17] = 0;
		}
		beatStage();
	}

	@Test
	public void aChaptersLastStageDoneCompletesItsTaskWhichPaysItsRewardOnce() {
		newGameInCamp();
		Hero h = Game.player;
		Progress.stagePassed[0] = new boolean[] { true, true, false };
		Progress.stageUnlocked[0][2] = true;
		int gold = Game.gold, level = h.stats[0], ach = achieved();
		int potions = inBag(0);
		beatStageUnpaid(2);
		// 任务奖励: 经验值+200 (a level up), 金钱+300, the consumable 0 * 5; each new achievement pays 100 gold
		assertEquals(100, TaskInfo.tasks[0].status);
		assertTrue(Host.played(R.raw.effect_finishtask));
		assertTrue(h.stats[0] > level);
		// Two new achievements, for example, give gold + 300 + 200.
		assertEquals(gold + 300 + 100 * (achieved() - ach), Game.gold);
		assertEquals(potions + 5, inBag(0));
		// the result's own reward taken, the stage once more: the task is not paid again
		takeResult();
		assertEquals(4, Game.state);
		gold = Game.gold;
		ach = achieved();
		stepTo(300, 300);
		beatStageUnpaid(2);
		assertEquals(gold + 100 * (achieved() - ach), Game.gold);
		assertEquals(potions + 5, inBag(0));
	}

	@Test
	public void theLastChapterPassedCompletesTheGame() {
		newGameInCamp();
		for (int c = 0; c < 6; c++) {
			Progress.stagePassed[c] = new boolean[] { true, true, true };
		}
		Progress.stagePassed[6] = new boolean[] { true, true, false };
		Progress.stageUnlocked[6][2] = true;
		// Puts the hero straight onto chapter 7's map, skipping the walk.
		Game.loadMap(7, -1, -1, 1, false);
		enterStage(2);
		assertEquals("21", Game.stageTable[2][1]);
		beatStage();
		assertTrue(Progress.stagePassed[7][0]);
		assertTrue(AchievementData.achieved[9]);
		assertTrue(AchievementData.achieved[10]);
		assertEquals(100, TaskInfo.tasks[6].status);
		assertEquals(100, TaskInfo.tasks[7].status);
	}
}
