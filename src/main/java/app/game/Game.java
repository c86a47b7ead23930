package app.game;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import android.view.KeyEvent;

import yc.res.ResPaths;
import app.shop.Shop;
import app.sound.MusicManager;
import app.sound.SoundIds;

/**
 * The game canvas: the activity creates one (AppMain.canvas), feeds it touches and calls frame()
 * every frameMillis ms on the main thread. Everything else is static game state.
 * States: 2 title menu, 4 play, 9 a GameScene scene over the level, 15 new game, 17 dead (revive
 * scene 52 over the level).
 */
public class Game {

	// the player: player == heroes[0], null outside a game
	public static Hero player;
	/**
	 * player and heroes[0] are the same hero. resetWorld nulls player, and loadMap takes it back
	 * from heroes[0].
	 */
	public static Hero[] heroes = new Hero[1];

	// level model
	public static Actor[] actors = new Actor[64];
	public static int enemyCount;
	public static int[] enemySlots = new int[64];
	public static int objectCount;
	public static int[] objectSlots = new int[64];
	/** walkable rect: left, top, right, bottom */
	public static short[] collisionMap = new short[4];
	/** [0][8], [0][9]: where the hero revives */
	public static short[][] startPoints = new short[1][10];
	public static int cameraX, cameraY;
	public static Vector effectLayer = new Vector();
	public static Vector popups = new Vector();
	/** animation sets: 0 hero, 1-4 enemies and crate, 5 pet, 50 hero special mode, 60 effects, 63 aura, painterIndex item icons */
	public static HeroPainter[] sprites = new HeroPainter[64];
	public static int painterIndex = 62;
	/** global script flags: 44 survive a fatal hit, 60 hero mode, 62-66 HUD parts, 71, 80 */
	public static int[] flags = new int[128];
	public static boolean grabEnabled;
	public static boolean hudDirty;
	public static int levelUpTimer;
	public static int iron;
	public static int gold;
	public static int killCount;

	// timing
	public static long frameCounter = 1;
	public static long secondaryCounter;
	public static long baseTicks;
	public static long tickCount;
	public static long shopRefreshTicks;
	/** ms per frame: 50 = 20 frames per second */
	public static int frameMillis = 50;

	// state machine and flow
	public static byte state = 2;
	public static byte returnState;
	public static int currentLevel;
	public static int chapter = 1;
	/** stages of the chapter hub: map id, stage scene id, name image id */
	public static String[][] stageTable;
	public static int stageSceneId;
	public static Object battle;
	public static boolean battleReady;
	public static int battleCounter;
	public static int savedHp, savedMp;
	public static int returnX, returnY;
	public static boolean inputLocked;
	public static boolean animationsLoaded;
	public static HeroPainter[] menuSkeletons = new HeroPainter[1];
	public static SpriteRenderer[] menuRenderers = new SpriteRenderer[64];
	/** touches and keys waiting for the next frame: {kind 0 press / 1 drag / 2 release, x, y} or {3 key down / 4 key up, KeyInput mask, 0} */
	public static Vector eventQueue = new Vector();
	public static Image overlay;
	public static Image equippedMark;
	public static int smsState, smsCount;
	public static boolean[] slotDirty = new boolean[3];
	public static String successMessage;
	public static boolean showSuccess;
	public static String dialogText = "";
	public static int dialogLine, dialogStep;
	public static String[] dialogLines;
	public static boolean useBitmapFont;

	/** the state whose entry has been handled */
	private static byte shownState = -1;
	/** the notice in the message band while messageTimer runs */
	public static String message;
	private static int messageTimer;
	private static int shakeAmount, shakeFrames;
	private static Actor focus;
	private static int focusSteps = 1;
	/** the level: background, map size, triggers {left, top, right, bottom, action, value} and their marks */
	private static Image background;
	private static int backColor, mapWidth = 640, mapHeight = 384;
	private static short[][] triggers = new short[0][];
	private static String[] triggerLabels;
	private static int lastTrigger = -1;
	private static boolean inStage, stageDone;
	/** action of the HUD button pressed, taken once by pollInput */
	private static int tapAction;
	private static int[] drawOrder = new int[64];
	/** The steering pad: centre, and squared radius of the pad and of its walk part. */
	private static final int PAD_X = 90, PAD_Y = 240, PAD_R2 = 5625, WALK_R2 = 2025;
	/** Pad sectors of 45 degrees clockwise from right (y grows downwards) to walk directions. */
	private static final int[] PAD_DIRS = { 4, 8, 2, 7, 3, 5, 1, 6 };

	/** Loads what every screen needs; DialogRenderer reads sprites[painterIndex] when first used. */
	public Game() {
		new SpriteManager(ResPaths.uiLayout, ResPaths.uiAnim);
		HeroPainter.loadAll(ResPaths.heroAnim, new int[] { 0, 50, 63, painterIndex }, sprites, new SpriteRenderer[64]);
		HeroPainter.loadAll(ResPaths.actorAnim, new int[] { 1, 2, 3, 4, Effects.SPRITE, 5 }, sprites, new SpriteRenderer[64]);
		equippedMark = GameUtil.loadImage("equipped");
		loadTasks();
	}

	/** The tasks as the task file gives them, statuses included. */
	private static void loadTasks() {
		try {
			TaskInfo.loadTasks(new DataInputStream(GameUtil.openResource(ResPaths.tasks)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setState(byte s) {
		state = s;
	}

	/**
	 * A key went down (Android's key code), taken into KeyInput on the next frame. The codes 6 and
	 * 7 sent when a GameScene message or a menu popup closes have no mask and hold no key.
	 */
	public void keyPressed(int keyCode) {
		// Queued rather than applied, so KeyInput only changes at the start of a frame.
		eventQueue.addElement(new int[] { 3, keyMask(keyCode), 0 });
	}

	public void keyReleased(int keyCode) {
		eventQueue.addElement(new int[] { 4, keyMask(keyCode), 0 });
	}

	/**
	 * KeyInput's mask of a key: the D-pad's up, down, left, right 1, 2, 4, 8 and its centre 262144
	 * (fire); the keypad's 1 to 9, star and pound 32 << 0..10; 0 for any other key.
	 */
	public static int keyMask(int keyCode) {
		if (keyCode >= KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_POUND) {
			// The key codes from 1 to pound are consecutive: KEYCODE_1 gives 32, KEYCODE_9 gives
			// 32 << 8, and pound gives 32 << 10.
			return 32 << (keyCode - KeyEvent.KEYCODE_1);
		} else if (keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT) {
			return 1 << (keyCode - KeyEvent.KEYCODE_DPAD_UP);
		}
		return keyCode == KeyEvent.KEYCODE_DPAD_CENTER ? 262144 : 0;
	}

	public void pointerPressed(int x, int y) {
		eventQueue.addElement(new int[] { 0, x, y });
	}

	public void pointerDragged(int x, int y) {
		eventQueue.addElement(new int[] { 1, x, y });
	}

	public void pointerReleased(int x, int y) {
		eventQueue.addElement(new int[] { 2, x, y });
	}

	/** One frame: queued touches and keys, state entry, update, paint. */
	public void frame(Graphics g) {
		// The whole queue is drained in arrival order before any state runs.
		while (eventQueue.size() > 0) {
			int[] e = (int[]) eventQueue.elementAt(0);
			eventQueue.removeElementAt(0);
			if (e[0] == 3) {
				KeyInput.held |= e[1];
				// A key with mask 0 changes neither held nor pressed.
				KeyInput.pressed |= e[1] != 0;
			} else if (e[0] == 4) {
				KeyInput.held &= ~e[1];
			} else {
				touch(e[0], e[1], e[2]);
			}
		}
		// The title menu's images are loaded or released once, on the first frame of the state
		// change.
		if (state != shownState) {
			if (shownState == 2) {
				MenuScreen.releaseImages();
			}
			shownState = state;
			if (state == 2) {
				MenuScreen.initMainMenu();
			}
		}
		tickCount++;
		shopRefreshTicks++;
		Shop.purchaseSelected();
		resetClip(g);
		// State 15 lasts one frame: enterLevel ends in loadMap, which sets state 4.
		switch (state) {
		case 2:
			MenuScreen.paint(g);
			break;
		case 15:
			drawBackground(g, 0);
			resetSession();
			enterLevel(currentLevel);
			break;
		case 4:
			update();
			paintWorld(g);
			SkillBarRenderer.render(g);
			break;
		// In a scene the level is drawn but not updated, so it stands still.
		case 9:
		case 17:
			paintWorld(g);
			SkillBarRenderer.render(g);
			GameScene.paint(g);
			break;
		}
		if (showSuccess) {
			showSuccess = false;
			showMessage(successMessage);
		}
		if (messageTimer > 0) {
			resetClip(g);
			DialogRenderer.drawMessage(g, message);
			// The band closes on the frame the timer reaches 0.
			if (--messageTimer == 0) {
				DialogRenderer.hideDialog();
			}
		}
	}

	/** Press shows the pointer, drag scrolls a scene, release acts. */
	private void touch(int kind, int x, int y) {
		GameScene.pointerX = x;
		GameScene.pointerY = y;
		// Drags scroll only in a scene. In play, a release does nothing and the pad reads the held
		// pointer.
		boolean scene = state == 9 || state == 17;
		if (kind == 0) {
			GameScene.pointerActive = true;
			GameScene.dragLastX = x;
			GameScene.dragLastY = y;
			if (state == 4) {
				pressHud(x, y);
			}
		} else if (kind == 1) {
			if (scene) {
				GameScene.dragScroll(x, y);
			}
		} else {
			GameScene.pointerActive = false;
			if (state == 2) {
				MenuScreen.onPointer(x, y);
			} else if (scene) {
				GameScene.handleTouch(this, x, y);
			}
		}
	}

	/**
	 * HUD buttons (left bar group 48/50, right bar 49/51, as SkillBarRenderer draws them): left 3
	 * potion (the potion offer, scene 96, when none is left), 4 role menu (scene 8), 5 transform,
	 * 6 system (41); right 2 attack, 3-6 skills, 10 shop (14). Elsewhere the pad steers.
	 */
	private static void pressHud(int x, int y) {
		int bar = SkillBarRenderer.mode == 0 ? 48 : 50;
		// Potion, role, transform and shop each need their HUD flag (62-65) to be 1. System,
		// attack and the skills have no flag.
		if (flags[62] == 1 && DialogRenderer.hitTest(bar, 3, x, y)) {
			if (!player.useHealing()) {
				openScene(96);
			}
		} else if (flags[63] == 1 && DialogRenderer.hitTest(bar, 4, x, y)) {
			openScene(8);
		} else if (flags[64] == 1 && DialogRenderer.hitTest(bar, 5, x, y)) {
			player.startTransform();
		} else if (flags[65] == 1 && DialogRenderer.hitTest(bar + 1, 10, x, y)) {
			openScene(14);
		} else if (DialogRenderer.hitTest(bar, 6, x, y)) {
			openScene(41);
		} else if (DialogRenderer.hitTest(bar + 1, 2, x, y)) {
			// Codes 18 (attack) and 19-22 (skills 0-3) lie above the pad's 1-16.
			tapAction = 18;
		} else {
			for (int i = 0; i < 4; i++) {
				if (player.skills[i].isActive() && DialogRenderer.hitTest(bar + 1, i + 3, x, y)) {
					tapAction = 19 + i;
				}
			}
		}
	}

	/**
	 * The hero's touch action this frame: a pressed attack or skill button, or the pad
	 * (centre 90,240, radius 75): 1-8 walk up, down, left, right, up-left, up-right, down-left,
	 * down-right; pushed past 45 px the same directions run (9-16).
	 */
	public static int pollInput() {
		int action = tapAction;
		tapAction = 0;
		if (action == 0 && GameScene.pointerActive) {
			int dx = GameScene.pointerX - PAD_X, dy = GameScene.pointerY - PAD_Y;
			int dist2 = dx * dx + dy * dy;
			// Nothing happens within 10 px of the centre (100 is 10 squared) or outside the pad.
			if (dist2 > 100 && dist2 < PAD_R2) {
				// The angle is rounded to eighths of a turn. dx 30, dy 30 is 45 degrees, sector 1,
				// down-right. The & 7 folds -4..4 onto 0..7.
				int sector = (int) Math.round(Math.atan2(dy, dx) / (Math.PI / 4)) & 7;
				// Past 45 px the code moves up by 8, so walking down-right (8) becomes running
				// (16).
				action = PAD_DIRS[sector] + (dist2 > WALK_R2 ? 8 : 0);
			}
		}
		return action;
	}

	/** Opens a GameScene scene over the level; it returns to the current state when it closes. */
	public static void openScene(int id) {
		// The state is remembered so that closing the scene returns to play or to the dead state.
		returnState = state;
		setState((byte) 9);
		GameScene.switchScene(id);
	}

	/** Play: actors, triggers, camera, stage end. */
	private static void update() {
		// Every filled slot updates and animates, on screen or not.
		for (int i = 0; i < actors.length; i++) {
			// a pickup may empty its own slot while it updates
			Actor a = actors[i];
			if (a != null) {
				a.tickAll();
				a.animate();
			}
		}
		// If an actor's update left play (a scene opened), triggers, camera and the stage end
		// wait.
		if (state != 4) {
			return;
		}
		int hit = triggerAt(player.attrs[8], player.attrs[9]);
		// A trigger fires once when entered, not on every frame the hero stands in it.
		if (hit != lastTrigger && hit != -1) {
			short[] t = triggers[hit];
			if (t[4] == 0) {
				openScene(t[5]);
			} else if (t[4] == 1 && t[5] > chapter && !Progress.stagePassed[chapter - 1][2]) {
				// the next chapter opens once this one's last stage is passed
				showMessage("关卡尚未开启");
			} else if (t[4] == 1) {
				// HP and MP carry over to the next map.
				savedHp = player.stats[2];
				savedMp = player.stats[4];
				loadMap(t[5], -1, -1, 1, false);
				// loadMap has replaced the level, so the rest of this frame's checks are skipped.
				return;
			} else if (t[4] == 3) {
				GameScene.stageId = (byte) t[5];
				openScene(13);
			} else if (!Shop.purchased[2][7]) {
				openScene(98);
			}
		}
		lastTrigger = hit;
		if (focus != null) {
			// Each frame closes 1/focusSteps of the gap. Integer division stops short: with 4
			// steps, a 3 px gap stays.
			cameraX += (cameraLeft(focus.attrs[8]) - cameraX) / focusSteps;
			cameraY += (cameraTop(focus.attrs[9]) - cameraY) / focusSteps;
		}
		if (stageDone) {
			// back from the result scene: return to the chapter hub
			savedHp = player.stats[2];
			savedMp = player.stats[4];
			loadMap(GameScene.pendingSceneId, returnX, returnY, 1, false);
		} else if (inStage) {
			// Only active enemies count, so breakables left unopened do not hold the stage back.
			int left = 0;
			for (int i = 0; i < enemyCount; i++) {
				Actor a = actors[enemySlots[i]];
				if (a != null && a.isActive()) {
					left++;
				}
			}
			if (left == 0) {
				stageCleared();
			}
		}
	}

	/** The trigger whose rect holds (x,y), or -1. */
	private static int triggerAt(int x, int y) {
		int hit = -1;
		// Where rects overlap, the later trigger wins.
		for (int i = 0; i < triggers.length; i++) {
			if (GameUtil.isPointInRect(x, y, triggers[i])) {
				hit = i;
			}
		}
		return hit;
	}

	/**
	 * Marks the stage passed, opens the next one and shows the result scene. The last stage
	 * finishes the chapter's task (task c is chapter c + 1); with all seven chapters passed, row 7
	 * and task 7 stand for the whole game (achievement 10).
	 */
	private static void stageCleared() {
		stageDone = true;
		Actor.resultPending = true;
		Progress.stagePassed[GameScene.chapterIndex][GameScene.stageIndex] = true;
		if (GameScene.stageIndex + 1 < Progress.stageUnlocked[GameScene.chapterIndex].length) {
			Progress.stageUnlocked[GameScene.chapterIndex][GameScene.stageIndex + 1] = true;
		} else {
			TaskInfo.tasks[GameScene.chapterIndex].complete(player);
		}
		boolean all = true;
		// A chapter counts as passed when its third stage (index 2) is passed.
		for (int c = 0; c < 7; c++) {
			all &= Progress.stagePassed[c][2];
		}
		if (all) {
			Progress.stagePassed[7] = new boolean[] { true, true, true };
			TaskInfo.tasks[7].complete(player);
		}
		AchievementManager.checkAchievement((byte) 2);
		openScene(16);
	}

	/** The level, its actors in depth order, effects and floating texts. */
	private static void paintWorld(Graphics g) {
		int sx = 0, sy = 0;
		if (shakeFrames > 0) {
			shakeFrames--;
			// The sign alternates every frame, and y moves opposite to x.
			sx = (shakeFrames & 1) == 0 ? shakeAmount : -shakeAmount;
			sy = -sx;
		}
		// The shake moves the camera only while drawing and is undone at the end.
		cameraX -= sx;
		cameraY -= sy;
		drawBackground(g, backColor);
		if (background != null) {
			g.drawImage(background, -cameraX, -cameraY, 0);
		}
		for (int i = 0; i < triggers.length; i++) {
			short[] t = triggers[i];
			// A trigger with an empty mark is not drawn.
			if (triggerLabels[i].length() > 0) {
				g.setColor(0xC8A050);
				g.fillRect(t[0] - cameraX, t[1] - cameraY, t[2] - t[0], t[3] - t[1]);
				g.setColor(0xFFFFFF);
				g.drawString(triggerLabels[i], (t[0] + t[2]) / 2 - cameraX, t[1] - cameraY, Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
		// pending quests: a mark on their point
		g.setColor(0xFFFF00);
		for (int i = 0; i < Summon.pendingQuests.size(); i++) {
			Quest q = (Quest) Summon.pendingQuests.elementAt(i);
			g.drawString("!", q.x - cameraX, q.y - cameraY, Graphics.HCENTER | Graphics.BOTTOM);
		}
		int drawCount = 0;
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] != null) {
				// insertion by y: lower actors are drawn later, in front
				int j = drawCount++;
				// The strict > keeps equal y in slot order, so actors on one line do not swap from
				// frame to frame.
				while (j > 0 && actors[drawOrder[j - 1]].attrs[9] > actors[i].attrs[9]) {
					drawOrder[j] = drawOrder[j - 1];
					j--;
				}
				drawOrder[j] = i;
			}
		}
		for (int i = 0; i < drawCount; i++) {
			Actor a = actors[drawOrder[i]];
			a.draw(g, a.attrs[8] - cameraX, a.attrs[9] - cameraY);
		}
		EffectManager.draw(g);
		Popup.drawAll(g);
		cameraX += sx;
		cameraY += sy;
		resetClip(g);
	}

	/** New game or continue: a fresh hero that the save records loaded next are applied to. */
	public static void resetSession() {
		resetWorld();
		gold = 0;
		iron = 0;
		// no saved place yet: the level's start point (a loaded scene record sets it)
		returnX = -1;
		// Every script flag starts at 0 in each session.
		flags = new int[128];
		// the HUD and all its buttons are shown
		for (int i = 62; i <= 66; i++) {
			flags[i] = 1;
		}
		Hero h = new Hero();
		// The new hero faces right.
		h.attrs[15] = 1;
		h.attrs[16] = 1;
		// MP that each hit frame of a heavy attack (states 8-10) costs (Hero.init: stats[17])
		h.attrs[26] = 5;
		h.setFlag(24);
		player = heroes[0] = h;
		h.init();
		h.setNormalMode();
		// the pet (Summon kind 0) goes along; each map puts it back beside the hero
		Summon pet = new Summon();
		pet.attrs[6] = 5;
		pet.reset();
		h.bindSummon(pet);
	}

	/** Starts level `level` (a map id) at the saved place (returnX/Y), else at its start point. */
	public static void enterLevel(int level) {
		// continue: the hero built by resetSession takes the loaded role record
		if (MenuScreen.difficulty == 1) {
			SaveData.applyHero(player);
		}
		savedHp = player.stats[2];
		savedMp = player.stats[4];
		loadMap(level, returnX, returnY, 1, false);
	}

	/**
	 * Leaves the current map (and any open scene) for map `mapId`: the hero stands at (x,y), or at
	 * the map's start point when x is -1, facing `dir` (1 right), with savedHp/savedMp. A stage
	 * (`stage` true) takes its enemies from the stage file of stageSceneId and ends in the result
	 * scene; other maps record themselves as the place to come back to.
	 * <p>
	 * Map file /bin/map&lt;id&gt;.dat (big-endian, written by tools/DataGen.java from
	 * tools/data/levels.txt):
	 * <pre>
	 * UTF    background image under /bin/ ("" none), drawn at the map's top-left
	 * int    background colour 0xRRGGBB, filled first
	 * short  width, height                 map size (camera range)
	 * short  left, top, right, bottom      walkable rect (collisionMap)
	 * short  startX, startY
	 * byte   music track (MusicManager.playTrack; -1 none)
	 * byte   stage count k (a chapter hub: its map id is the chapter number), then k times
	 *        UTF map id, UTF stage scene id, UTF name image id     -> stageTable
	 * actors: short n, then n times a shortArray (GameUtil.readShortArray) of 28: the record
	 *        Actor.spawn takes (0 kind, 2 level, 6 animation set, 8/9 x,y, 10 HP, 11 attack,
	 *        12 defense, 13 dodge %, 14 experience, 15 direction, 16 mirror, 17 gold, 18 drop %,
	 *        19 dropped item); kind 5 is loot on the ground instead (Monster: gold 17, or item 19
	 *        when set) and kind 6 a quest (Quest: pays experience 14 and gold 17)
	 * short  trigger count, then per trigger short left, top, right, bottom, action, value and
	 *        UTF mark (drawn on the rect with its word; "" unmarked):
	 *        action 0 opens GameScene scene value, 1 goes to map value, 2 is the trial's end
	 *        (scene 98 until the full game is bought), 3 the trader (scene 13) with stock value;
	 *        each fires when the hero steps in
	 * </pre>
	 * Stage file /bin/stage&lt;id&gt;.dat: the actors part alone.
	 */
	public static void loadMap(int mapId, int x, int y, int dir, boolean stage) {
		// resetWorld nulls player; it is taken back from heroes[0] on the next line.
		resetWorld();
		player = heroes[0];
		inStage = stage;
		try {
			DataInputStream in = new DataInputStream(GameUtil.openResource("/bin/map" + mapId + ".dat"));
			String bg = in.readUTF();
			background = bg.length() == 0 ? null : GameUtil.loadImage(bg);
			backColor = in.readInt();
			mapWidth = in.readShort();
			mapHeight = in.readShort();
			for (int i = 0; i < 4; i++) {
				collisionMap[i] = in.readShort();
			}
			startPoints[0][8] = in.readShort();
			startPoints[0][9] = in.readShort();
			MusicManager.playTrack(in.readByte());
			int stageCount = in.readByte();
			if (stageCount > 0) {
				// A hub's map id is its chapter number, so chapter c's task is tasks[c - 1].
				chapter = mapId;
				// the chapter's task is under way once its map opens
				if (TaskInfo.tasks[mapId - 1].status == 0) {
					TaskInfo.tasks[mapId - 1].status = 1;
					MusicManager.effectPlayer.play(SoundIds.getTask);
				}
				stageTable = new String[stageCount][3];
				for (int i = 0; i < stageCount; i++) {
					for (int j = 0; j < 3; j++) {
						stageTable[i][j] = in.readUTF();
					}
				}
			}
			if (stage) {
				// A stage keeps the map's look, walk rect and start point, but takes its actors
				// from the stage file. It reads no triggers, so it has none.
				in.close();
				in = new DataInputStream(GameUtil.openResource("/bin/stage" + stageSceneId + ".dat"));
				GameScene.killCount = 0;
				GameScene.earnedCoins = 0;
				GameScene.elapsedTicks = 0;
				AchievementManager.tookDamage = false;
				AchievementManager.usedSupply = false;
				AchievementManager.demonizeCount = 0;
				PlayRecord.currentStage = GameScene.chapterIndex * 3 + GameScene.stageIndex + 1;
			}
			// The hero always takes slot 0 before any spawn, so spawned actors start at slot 1.
			player.attrs[1] = 0;
			actors[0] = player;
			for (int i = in.readShort(); i > 0; i--) {
				short[] r = GameUtil.readShortArray(in);
				if (r[0] == 5) {
					// loot lying there: its gold, or its item
					Monster.drop(r[19] != 0 ? 2 : 0, r[19] != 0 ? r[19] : r[17], r[8], r[9]);
				} else if (r[0] == 6) {
					// a quest, done by pressing attack at its point
					Quest q = new Quest();
					q.x = r[8];
					q.y = r[9];
					q.gold = r[17];
					q.exp = r[14];
					Summon.pendingQuests.addElement(q);
				} else {
					Actor.spawn(r);
				}
			}
			if (!stage) {
				triggers = new short[in.readShort()][6];
				triggerLabels = new String[triggers.length];
				for (int i = 0; i < triggers.length; i++) {
					for (int j = 0; j < 6; j++) {
						triggers[i][j] = in.readShort();
					}
					triggerLabels[i] = in.readUTF();
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// mapsOpened has 8 entries; higher map ids are not tracked.
		if (mapId < AchievementData.mapsOpened.length) {
			AchievementData.mapsOpened[mapId] = true;
			AchievementManager.checkAchievement((byte) 1);
		}
		if (x == -1) {
			x = startPoints[0][8];
			y = startPoints[0][9];
		}
		// A stage is never recorded as the place to come back to.
		if (!stage) {
			// continuing, dying or leaving a stage comes back here
			currentLevel = mapId;
			GameScene.pendingSceneId = mapId;
			returnX = x;
			returnY = y;
		}
		// a trigger the hero is put on does not fire until it is left
		lastTrigger = triggerAt(x, y);
		player.setDeadState(false);
		player.moveTo((short) x, (short) y);
		player.direction = (short) dir;
		player.mirror = (short) dir;
		player.refreshSprite();
		player.applyDirection();
		// HP and MP come from the savedHp and savedMp that the caller set.
		player.stats[2] = savedHp;
		player.stats[4] = savedMp;
		player.attachPet();
		focusOn(player, 4);
		// The camera jumps to the hero at once, and focusOn then keeps it following.
		setCamera(cameraLeft(x), cameraTop(y));
		setState((byte) 4);
	}

	/** The camera position that centres world point x (y) without leaving the map. */
	private static int cameraLeft(int x) {
		// The view is 640 wide. x 1000 on a 1280 map gives 680, capped at 640 (1280 - 640). A map
		// narrower than the view pins the camera at 0.
		return Math.max(0, Math.min(x - 320, mapWidth - 640));
	}

	private static int cameraTop(int y) {
		return Math.max(0, Math.min(y - 192, mapHeight - 384));
	}

	public static void setCamera(int x, int y) {
		cameraX = x;
		cameraY = y;
	}

	/** The camera follows `a`, closing 1/steps of the distance each frame. */
	public static void focusOn(Actor a, int steps) {
		focus = a;
		focusSteps = steps;
	}

	/** Shakes the world view by `amount` px for `millis` ms. */
	public static void shake(int amount, int millis) {
		shakeAmount = amount;
		// Frames round down: 500 ms at 50 ms per frame is 10 frames.
		shakeFrames = millis / frameMillis;
	}

	/** No mode of this game makes the hero invincible. */
	public static boolean isInvincible() {
		return false;
	}

	/** Nothing more to do on a hit: takeHit sets hudDirty, which makes the HP bar flash. */
	public static void onHeroDamaged() {
	}

	public static int findFreeSlot() {
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] == null) {
				return i;
			}
		}
		return -1;
	}

	/** A notice shown in the message band for 2 s. */
	public static void showMessage(String msg) {
		message = msg;
		// 2000 ms at 50 ms per frame is 40 frames.
		messageTimer = 2000 / frameMillis;
	}

	/** Writes every record of the slot (the ones MenuScreen.continueGame loads). */
	public static void writeSave() {
		// the hero's place is where continuing puts it back
		GameScene.saveReturnPosition(currentLevel);
		String[] names = { "RMS_SJL_SEN_HD2", "RMS_SJL_ROL_HD2", "RMS_SJL_PUB_HD2", "RMS_SJF_PEIYANG", "RMS_SJF_BATTLE", "RMS_SJF_SMS", "RMS_SJF_HEROSMS" };
		for (int i = 0; i < names.length; i++) {
			SaveManager.save(names[i], SaveManager.slot);
		}
	}

	/** The battle record was deleted: its counters and the task statuses start again. */
	public static void resetBattleData() {
		killCount = 0;
		GameScene.maxCombo = 0;
		Progress.reset();
		// A new array of the same length, all zeros.
		PlayRecord.stageTimes = new int[PlayRecord.stageTimes.length];
		loadTasks();
	}

	/** Drops the level's images. */
	public static void releaseResources() {
		background = null;
	}

	/** Empties the level: actors, effects, popups, triggers; the hero is kept in heroes[0]. */
	public static void resetWorld() {
		for (int i = 0; i < actors.length; i++) {
			actors[i] = null;
		}
		enemyCount = 0;
		objectCount = 0;
		effectLayer.removeAllElements();
		popups.removeAllElements();
		Summon.summons.removeAllElements();
		Summon.pendingQuests.removeAllElements();
		triggers = new short[0][];
		focus = null;
		shakeFrames = 0;
		tapAction = 0;
		inStage = false;
		stageDone = false;
		Actor.resultPending = false;
		// Code that needs the hero between resetWorld and the next map takes it from heroes[0].
		player = null;
	}

	public static void resetClip(Graphics g) {
		// Clipping and fills assume a 640x384 screen.
		g.setClip(0, 0, 640, 384);
	}

	public static void drawBackground(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, 640, 384);
	}

	/** The steering pad under the skill bars: a frame, a cross and the knob under the finger. */
	public static void drawHudBase(Graphics g) {
		g.setColor(0x808080);
		g.drawLine(35, 185, 145, 185);
		g.drawLine(35, 295, 145, 295);
		g.drawLine(35, 185, 35, 295);
		g.drawLine(145, 185, 145, 295);
		g.drawLine(90, 195, 90, 285);
		g.drawLine(45, 240, 135, 240);
		int dx = GameScene.pointerX - PAD_X, dy = GameScene.pointerY - PAD_Y;
		if (GameScene.pointerActive && dx * dx + dy * dy < PAD_R2) {
			g.setColor(0xE0E0E0);
			g.fillRect(GameScene.pointerX - 12, GameScene.pointerY - 12, 24, 24);
		}
	}

	/** HP and MP bars in the left bar (item 1) beside the portrait (item 2); HP flashes white after a hit. */
	public static void drawSlotOverlay(Graphics g, int hpSlot, short mpSlot) {
		short[] bar = SpriteManager.frameRect(hpSlot, 1), face = SpriteManager.frameRect(hpSlot, 2);
		int x = face[0] + face[2] + 4, w = bar[0] + bar[2] - 4 - x, h = bar[3] / 2 - 6;
		g.setColor(hudDirty ? 0xFFFFFF : 0xD02020);
		// The fill is the HP share of w. Negative HP draws nothing, and a max of 0 counts as 1.
		g.fillRect(x, bar[1] + 4, w * Math.max(0, player.stats[2]) / Math.max(1, player.stats[3]), h);
		g.setColor(0x2050D0);
		g.fillRect(x, bar[1] + bar[3] / 2 + 2, w * Math.max(0, player.stats[4]) / Math.max(1, player.stats[5]), h);
		// The white flash lasts until the next overlay draw.
		hudDirty = false;
	}
}
