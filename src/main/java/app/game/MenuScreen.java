/*
 * Runs the main menu as a state machine keyed by menuState: 0 is the main menu, 2 and 3 show the
 * pause-back image, 3 also shows a mirrored copy and wrapped info text, 4 shows the help image,
 * and 5 shows the reset dialog. initMainMenu loads the menu art, skeletons and music and checks
 * whether the role record loads. onPointer maps taps to DialogRenderer hit regions and then
 * switches state, starts a new game, continues a save or wipes the records. paint draws whatever
 * menuState selects, then counts down any popup. All state is static and shared with Game,
 * SaveManager and GameScene.
 */
package app.game;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import yc.res.ResPaths;
import app.shop.Shop;
import app.sound.MusicManager;
import app.sound.SoundIds;

public final class MenuScreen {

	/**
	 * paint and onPointer act only on 0, 2, 3, 4 and 5; any other value draws nothing and ignores
	 * taps.
	 */
	public static byte menuState;
	private static byte resetFlag;
	public static byte difficulty;

	public static boolean needsRedraw;

	public static int cursor;
	public static int defaultState;
	/**
	 * Set when a new game is tapped while a role save exists; while true, state 0 sends taps on to
	 * the reset-dialog handling and paint draws that dialog over the menu.
	 */
	public static boolean pendingConfirm;
	public static Image mainMenuImage;
	public static Image moreGameImage;
	public static Image helpImage;

	public static Image pauseImage;

	public static String[] menuLabels = { "开始游戏", "继续游戏", "设置", "帮助", "关于" };

	/**
	 * A value of 1 to 3 draws sprite 1 to 3 of group 3 on every paint until popupTimer runs out.
	 */
	public static int popupType = 0;
	public static int popupTimer = 0;
	private static Image[] cachedImages = new Image[2];

	public static boolean soundOn = false;
	public static boolean musicOn = false;

	static int offsetX = 0;
	static int offsetY = 0;

	static int titleState = 0;
	static int frameCount = 0;
	static int subPhase = 0;
	static int phase = 0;
	static boolean loaded = true;

	static int tickCount = 0;
	private static int fontSize = 21;

	public static boolean hasSave = false;
	static byte slot = 0;

	public static int lastKey = 0;
	private static final String[] optionLabels = { "声音开启", "声音关闭" };
	private static int focusIndex = 0;

	public static short selectedIndex = 0;
	static boolean focus = true;
	static int fadeStep = 0;

	// Animation state arrays for sprite drawing
	static short[] leftAnimState = new short[2];
	/**
	 * Both arrays hold the two shorts that menuSkeletons[0].advance updates for the left and right
	 * menu sprites.
	 */
	static short[] rightAnimState = new short[2];
	static short[] otherPositions = new short[2];

	/**
	 * One two-short animation state for each of the four decorative sprites, which use animations
	 * 4 to 7 on the main menu.
	 */
	static short[][] decorFrames = new short[4][2];

	public static boolean loggedIn = false;

	/**
	 * drawTransition raises this by 8 per call, up to half of the frame entry's index-4 value.
	 */
	public static int fadeAlpha = 8;
	public static int textColor = 0xAF0D002C;
	public static int whiteColor = 0xFFFFFF;
	public static int shadowColor = 0x252437;

	/**
	 * drawValue steps this toward 0 and multiplies it into the gold text's x position.
	 */
	public static byte valueIndex = 0;
	public static byte valueMax = 100;

	// Animation frame data
	private static int[][][] frameTable = {
		{{0xFFFFFFFF, 225, 265, 400, 50}, {0xFFFFFFFF, 2, 318, 103, 16}},
		{{0xFFFFFFFF, 150, 219, 480, 60}, {0xFFFFFFFF, 523, 318, 103, 16}},
		{{0xFFFFFFFF, 0, 326, 640, 58}, {0xFFFFFFFF, 0, 310, 16, 16}},
		{{0xFFFFFFFF, 8, 128, 624, 78}},
	};

	static short[] counters = new short[2];

	private static short maxLevel = 0xFF;
	private static short maxAlpha = 0xFF;
	private static byte minLevel = 0;

	public static Hashtable recordCache = new Hashtable();
	public static Hashtable stringCache = new Hashtable();

	/**
	 * Must run before state 0 is painted, because paint draws mainMenuImage and menuSkeletons,
	 * which are loaded here. loggedIn records whether the role record loads. That decides whether
	 * a new game asks for confirmation first.
	 */
	public static void initMainMenu() {
		Game.eventQueue.removeAllElements();
		cursor = 0;
		SaveManager.needsLoad = true;
		fadeStep = 0;
		HeroPainter.loadAll(ResPaths.menuAnim, new int[1], Game.menuSkeletons, Game.menuRenderers);
		Game.flags[44] = 0;
		mainMenuImage = GameUtil.loadImageIfMissing("mainmenu", mainMenuImage);
		moreGameImage = GameUtil.loadImageIfMissing("moregame", moreGameImage);
		loggedIn = SaveManager.load("RMS_SJL_ROL_HD2", SaveManager.slot);
		MusicManager.playMenuMusic();
		SaveManager.load("RMS_SJF_SMS", SaveManager.slot);
		// Input is unlocked only after the records are read; until then, onPointer's state 0
		// ignores every tap.
		Game.inputLocked = false;
	}

	/**
	 * Group 3 regions 1 to 6 are the main-menu buttons. Group 52 regions 3 to 5 are the
	 * reset-dialog buttons, and group 7 region 1 closes an overlay.
	 */
	public static void onPointer(int px, int py) {
		switch (menuState) {
		case 0:
			if (Game.inputLocked) return;
			// While the dialog is up, control falls through into case 5, so the dialog buttons
			// handle the tap.
			if (!pendingConfirm) {
				// Index i tests region i + 1, so region 3 gives i = 2, which opens help. The first
				// hit plays the click and returns, so one tap runs at most one action.
				for (int i = 0; i < 6; i++) {
					if (DialogRenderer.hitTest(3, i + 1, px, py)) {
						switch (i) {
							case 0:
								// When a role save exists, a new game first raises the
								// confirmation dialog. Otherwise it reads the public and SMS
								// records, sets Game.frameMillis to 50 and enters game state 15.
								if (loggedIn) {
									pendingConfirm = true;
								} else {
									restoreDefaults();
									Game.currentLevel = 0;
									difficulty = 0;
									Game.smsState = 0;
									SaveManager.load("RMS_SJL_PUB_HD2", SaveManager.slot);
									SaveManager.load("RMS_SJF_SMS", SaveManager.slot);
									Game.frameMillis = 50;
									Game.setState((byte) 15);
								}
								Shop.isSmsEnabled();
								break;
							case 1:
								continueGame();
								break;
							case 2:
								menuState = 4;
								helpImage = GameUtil.loadImageIfMissing("help", helpImage);
								break;
							case 3:
								menuState = 3;
								break;
							case 4:
								MusicManager.setEnabled(!MusicManager.musicEnabled);
								break;
							case 5:
								Shop.clearSmsState();
								break;
						}
						MusicManager.effectPlayer.play(SoundIds.click);
						return;
					}
				}
				return;
			}
			// fall through to dialog handling
		case 5:
			// Item 4 confirms: every record that loads is deleted, except the SMS record, which is
			// rewritten with its counters zeroed and its full-version flag recomputed: bought only
			// when SMS billing is off.
			if (DialogRenderer.hitTest(52, 4, px, py)) {
				// Each record is loaded only to test that it exists, so a record that does not
				// load is skipped rather than deleted.
				SaveManager.openStore();
				if (SaveManager.load("RMS_SJL_ROL_HD2", SaveManager.slot)) {
					SaveManager.delete("RMS_SJL_ROL_HD2", SaveManager.slot);
				}
				if (SaveManager.load("RMS_SJL_PUB_HD2", SaveManager.slot)) {
					SaveManager.delete("RMS_SJL_PUB_HD2", SaveManager.slot);
				}
				if (SaveManager.load("RMS_SJF_PEIYANG", SaveManager.slot)) {
					SaveManager.delete("RMS_SJF_PEIYANG", SaveManager.slot);
					// Stat bonuses are cleared in memory together with their deleted record.
					Hero.statBonus = new int[4];
				}
				if (SaveManager.load("RMS_SJF_BATTLE", SaveManager.slot)) {
					SaveManager.delete("RMS_SJF_BATTLE", SaveManager.slot);
					Game.resetBattleData();
					AchievementData.reset();
				}
				if (SaveManager.load("RMS_SJF_SMS", SaveManager.slot)) {
					Shop.purchased[2][7] = !Shop.isSmsEnabled();
					Game.smsState = 0;
					Game.smsCount = 0;
					SaveManager.save("RMS_SJF_SMS", SaveManager.slot);
				}
				// Checked again after the deletes, so the next new-game tap asks for confirmation
				// only if the role record still loads.
				loggedIn = SaveManager.load("RMS_SJL_ROL_HD2", SaveManager.slot);
				menuState = 0;
				Game.showMessage("已删除存档！");
				pendingConfirm = false;
			} else if (DialogRenderer.hitTest(52, 5, px, py) || DialogRenderer.hitTest(52, 3, px, py)) {
				menuState = 0;
				pendingConfirm = false;
			}
			break;
		// Closing drops pauseImage; paint loads it again the next time state 2 or 3 is shown.
		case 2:
			for (int j = 0; j < 2; j++) {
				if (DialogRenderer.hitTest(7, 1, px, py)) {
					menuState = 0;
					MusicManager.effectPlayer.play(SoundIds.click);
					pauseImage = null;
					break;
				}
			}
			break;
		// clearOverlay also resets the cursor and drops the help and pause images, so reopening
		// reloads them.
		case 3:
			if (DialogRenderer.hitTest(7, 1, px, py)) {
				clearOverlay();
				menuState = 0;
				MusicManager.effectPlayer.play(SoundIds.click);
			}
			break;
		case 4:
			if (DialogRenderer.hitTest(7, 1, px, py)) {
				clearOverlay();
				menuState = 0;
				MusicManager.effectPlayer.play(SoundIds.click);
			}
			break;
		}
	}

	/**
	 * Runs every frame, so the advance calls here also set the pace of the menu animations.
	 */
	public static void paint(Graphics g) {
		switch (menuState) {
		case 0:
			Game.drawBackground(g, 0);
			Game.drawBackground(g, 0);
			HeroPainter.bindRenderers(Game.menuRenderers);
			g.drawImage(mainMenuImage, 0, 0, 0);
			// Screen positions for the four decorative sprites, in the same order as decorFrames.
			int[][] positions = { { 287, 270 }, { 426, 250 }, { 606, 110 }, { 606, 230 } };
			for (int i = 0; i < 4; i++) {
				Game.menuSkeletons[0].drawFrame(g, i + 4, decorFrames[i][0], positions[i][0], positions[i][1], false);
				Game.menuSkeletons[0].advance((short)(i + 4), decorFrames[i]);
			}
			// Each sprite is drawn with its current frame before advance moves it on.
			Game.menuSkeletons[0].drawFrame(g, selectedIndex, leftAnimState[0], 170, 190, false);
			Game.menuSkeletons[0].drawFrame(g, selectedIndex + 1, rightAnimState[0], 420, 192, false);
			Game.menuSkeletons[0].advance(selectedIndex, leftAnimState);
			Game.menuSkeletons[0].advance((short)(selectedIndex + 1), rightAnimState);
			// When both entries of leftAnimState reach 0, the pair of sprites switches to index 2,
			// which gives a one-time change in the animation.
			if (leftAnimState[0] == 0 && leftAnimState[1] == 0) {
				selectedIndex = 2;
			}
			// While music is off, sprite 5 of group 3 is drawn over the music button.
			if (!MusicManager.musicEnabled) {
				SpriteManager.drawActiveFrame(g, 3, 5);
			}
			// Hover feedback: the button under an active pointer draws its highlighted frame,
			// except while the dialog is open.
			if (GameScene.pointerActive && !pendingConfirm) {
				for (int item = 1; item <= 5; item++) {
					if (DialogRenderer.hitTest(3, item, GameScene.pointerX, GameScene.pointerY)) {
						SpriteManager.drawActiveFrame(g, 3, item);
					}
				}
			}
			if (pendingConfirm) {
				drawResetDialog(g);
			}
			break;
		case 2:
			Game.drawBackground(g, 0);
			// The image is loaded lazily and set to null when the overlay closes, so it is held
			// only while state 2 or 3 is showing.
			if (pauseImage == null) {
				pauseImage = GameUtil.loadImage("pauseback");
			}
			g.drawImage(pauseImage, 0, 0, 0);
			break;
		case 3:
			Game.drawBackground(g, 0);
			if (pauseImage == null) {
				pauseImage = GameUtil.loadImage("pauseback");
			}
			g.drawImage(pauseImage, 0, 0, 0);
			// Transform 2 of MIDP drawRegion is a horizontal mirror. Drawn at x = width with a
			// top-left anchor, the mirrored copy sits to the right of the original.
			g.drawRegion(pauseImage, 0, 0, pauseImage.getWidth(), pauseImage.getHeight(), 2, pauseImage.getWidth(), 0, 0);
			GameScene.drawMenuGroup(g, 7);
			String aboutText = "游戏：西楚风云&游戏类型：动作角色&公司名称：示例互动娱乐&客服电话：000--00000000&免责声明：本游戏的版权归示例互动娱乐所有，游戏中的文字、图片等内容均为游戏版权所有者的个人态度或立场";
			// Wraps the text into a 447 by 299 box at (92, 85) with anchor 17 (HCENTER | TOP), in
			// colour 16764536 with outline 0.
			TextRenderer.drawWrappedText(g, aboutText, -1, 92, 85, 447, 299, 17, 16764536, 0);
			break;
		case 4:
			if (helpImage != null) {
				g.drawImage(helpImage, 0, 0, 0);
			}
			GameScene.drawMenuGroup(g, 7);
			break;
		case 5:
			drawResetDialog(g);
			break;
		}

		if (popupType != 0) {
			switch (popupType) {
			case 1:
				SpriteManager.drawActiveFrame(g, 3, 1);
				break;
			case 2:
				SpriteManager.drawActiveFrame(g, 3, 2);
				break;
			case 3:
				SpriteManager.drawActiveFrame(g, 3, 3);
				break;
			}
			// The timer drops after each draw; for example, a timer of 30 shows the popup for 30
			// paints. On the 30th paint it clears the popup and sends key code 7 to the canvas.
			popupTimer--;
			if (popupTimer <= 0) {
				popupType = 0;
				popupTimer = 0;
				AppMain.canvas.keyPressed(7);
			}
		}
	}

	/**
	 * Uses only the first row of the entry. getFrameData returns null for any id outside 0x50000
	 * to 0x50003.
	 */
	public static final void drawAnimFrame(Graphics g, int id) {
		drawTransition(g, getFrameData(id)[0]);
	}

	public static final void drawTransition(Graphics g, int[] frame) {
		// With frame[4] = 50 the cap is 25, so fadeAlpha goes 8, 16, 24, 25 and then holds at 25.
		// A value already above the cap drops straight to it.
		if (fadeAlpha < (frame[4] >> 1)) {
			fadeAlpha = Math.min(fadeAlpha + 8, frame[4] >> 1);
		} else {
			fadeAlpha = frame[4] >> 1;
			needsRedraw = true;
		}
		needsRedraw = true;
		GameScene.drawMenuGroup(g, 54);
		needsRedraw = true;
	}

	/**
	 * Maps ids 0x50000 to 0x50003 onto frameTable entries 0 to 3 in order.
	 */
	public static final int[][] getFrameData(int id) {
		switch (id) {
		case 0x50000:
			return frameTable[0];
		case 0x50001:
			return frameTable[1];
		case 0x50002:
			return frameTable[2];
		case 0x50003:
			return frameTable[3];
		}
		return null;
	}

	/**
	 * Undoes initMainMenu's loading and also drops GameUtil.backImage. The null checks let it run
	 * even if the skeletons were never loaded.
	 */
	public static void releaseImages() {
		mainMenuImage = null;
		moreGameImage = null;
		cursor = 0;
		Game.animationsLoaded = false;
		fadeStep = 0;
		GameUtil.backImage = null;
		if (Game.menuSkeletons != null && Game.menuRenderers != null) {
			HeroPainter.releaseAll(new int[1], Game.menuSkeletons, Game.menuRenderers);
		}
	}

	/**
	 * Draws dialog group 52 with its highlighted items, then writes the confirmation text centred
	 * in item 6.
	 */
	private static void drawResetDialog(Graphics g) {
		GameScene.drawMenuGroup(g, 52);
		GameScene.drawHighlightedItems(g, 52);
		SpriteManager.drawText(g, "开始新的征程，游戏内金币及其他已购买项目将全部重置，是否开始新的征程?", 52, 6, 17, 16774656, 0);
	}

	/**
	 * Example: if valueIndex is 100 (valueMax), id 0x50000 sets it to -2, and later calls step it
	 * to -1 and then 0. Id 0x50001 sets it to 2, then 1, then 0. At 0 it stays at 0. The gold text
	 * then moves sideways by half the sprite height per unit of valueIndex.
	 */
	public static void drawValue(Graphics g, int id) {
		int resetValue = 0;
		short[] bounds = SpriteManager.getSpriteBounds(4, 4);
		switch (id) {
		case 0x50000:
			if (valueIndex == valueMax) {
				resetValue = -2;
				valueIndex = (byte)resetValue;
			} else {
				valueIndex = (++valueIndex < 0) ? valueIndex : (byte)resetValue;
			}
			break;
		case 0x50001:
			if (valueIndex == valueMax) {
				resetValue = 2;
				valueIndex = (byte)resetValue;
			} else {
				valueIndex = (--valueIndex > 0) ? valueIndex : (byte)resetValue;
			}
			break;
		}
		int half = bounds[3] >> 1;
		short[] textBounds = SpriteManager.getSpriteBounds(4, 4);
		TextDrawer.draw(g, new StringBuilder(String.valueOf(Game.gold)).toString(),
				half + textBounds[1] + 7 + half * valueIndex - 150, textBounds[2] - 18 + 140, 20, 0x66FF);
	}

	/**
	 * The public record is saved with this slot's progress zeroed before the role record is
	 * checked. slot is 1-based here: slot 1 uses entry 0. Without a role record only a message is
	 * shown. Otherwise all seven records are read, and the game enters Game.currentLevel as it
	 * stands after those loads.
	 */
	public static void continueGame()
	{
		Game.resetSession();
		SaveManager.openStore();
		Game.smsState = 0;
		SaveManager.slotProgress[SaveManager.slot - 1] = 0;
		Game.slotDirty[SaveManager.slot - 1] = false;
		SaveManager.save("RMS_SJL_PUB_HD2", SaveManager.slot);
		loggedIn = SaveManager.load("RMS_SJL_ROL_HD2", SaveManager.slot);
		if (!loggedIn)
		{
			Game.showMessage("存档为空");
		}
		else
		{
			restoreDefaults();
			difficulty = 1;
			SaveManager.load("RMS_SJL_SEN_HD2", SaveManager.slot);
			SaveManager.load("RMS_SJL_ROL_HD2", SaveManager.slot);
			SaveManager.load("RMS_SJL_PUB_HD2", SaveManager.slot);
			SaveManager.load("RMS_SJF_PEIYANG", SaveManager.slot);
			SaveManager.load("RMS_SJF_BATTLE", SaveManager.slot);
			SaveManager.load("RMS_SJF_SMS", SaveManager.slot);
			SaveManager.load("RMS_SJF_HEROSMS", SaveManager.slot);
			Game.enterLevel(Game.currentLevel);
		}
	}

	public static void clearResetFlag()
	{
		resetFlag = 0;
	}

	/**
	 * Returns to the main menu with the cursor at defaultState.
	 */
	private static void restoreDefaults()
	{
		cursor = defaultState;
		menuState = 0;
	}

	/**
	 * Also clears Game.overlay, so no overlay stays drawn after the menu returns to state 0.
	 */
	private static void clearOverlay()
	{
		menuState = 0;
		Game.overlay = null;
		cursor = defaultState;
		if (helpImage != null)
		{
			helpImage = null;
		}
		pauseImage = null;
	}
}
