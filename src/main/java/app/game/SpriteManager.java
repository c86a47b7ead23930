/*
 * Reads a UI layout resource into static arrays and draws its items. The layout is a string table
 * plus, for each group, items of 18 shorts each. Fields 9 to 12 give an item's bounds, fields 3
 * and 16 give animation ids and field 14 gives a text mode. The constructor, or prepare, must run
 * first: it reads the layout and builds shared AnimPlayers on skeletons[0]. The draw methods move
 * item bounds into screen space by subtracting cameraX and cameraY and adding each item's
 * SpriteOffset. They then place a shared player at the item's centre; frameStates lets animations
 * that share a player keep their frame.
 */
package app.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class SpriteManager {

	public static int cameraX;
	public static int cameraY;
	/**
	 * Added only to text drawn by drawRowText and drawTextAligned, never to sprites.
	 */
	public static int padX;
	public static int padY;
	public static int scrollX;
	/**
	 * Any nonzero value stops mode-1 text in drawText from scrolling.
	 */
	public static int loopFlag;
	public static int scrollDelay = 1500;
	static long defaultDelay = 1500L;

	public static String spriteFile;
	public static String imageFile;
	public static short[][][] itemData;
	private static String[] strings;
	public static Skeleton[] skeletons;
	public static SpriteRenderer[] renderers;
	public static short[][] stringRefs;
	public static SpriteOffset[][] partOffsets;
	public static AnimInfo[] animInfos;
	public static String scrollText = "";
	public static long scrollStartTime;
	public static AnimPlayer framePlayer;
	private static AnimPlayer iconPlayer;
	private static AnimPlayer[] counterPlayers;
	public static Skeleton sharedSkeleton;
	/**
	 * Maps an animation id, as a string, to "frameIndex|tick" so a shared player can resume that
	 * animation.
	 */
	public static Hashtable frameStates;
	public static short animId;
	public static short currentAnimId;

	/**
	 * The file names are set first because loadData and init read them. cameraX = -200 and cameraY
	 * = -32 shift every item 200 right and 32 down on screen. Each construction starts an empty
	 * frameStates map.
	 */
	public SpriteManager(String spriteFile, String imageFile) {
		SpriteManager.spriteFile = spriteFile;
		SpriteManager.imageFile = imageFile;
		loadData(SpriteManager.spriteFile);
		init();
		frameStates = new Hashtable();
		cameraX = -200;
		cameraY = -32;
	}

	/**
	 * Both steps do nothing once skeletons and skeletons[0] are set, so repeat calls are cheap.
	 */
	public static void prepare() {
		loadData(spriteFile);
		init();
	}

	/**
	 * Format: a short count, then for each entry a short length, that many shorts of references,
	 * and a readUTF string.
	 */
	private static void readStringTable(DataInputStream s) throws IOException {
		short count = s.readShort();
		strings = new String[count];
		stringRefs = new short[count][];
		for (int i = 0; i < count; ++i) {
			short length = s.readShort();
			stringRefs[i] = new short[length];
			for (int j = 0; j < length; ++j) {
				stringRefs[i][j] = s.readShort();
			}
			strings[i] = s.readUTF();
		}
	}

	/**
	 * Runs only while skeletons is null. The arrays are allocated before the read, so after a
	 * failed read later calls skip loading too; the exception is only printed.
	 */
	private static void loadData(String filename) {
		if (skeletons == null) {
			skeletons = new Skeleton[300];
			renderers = new SpriteRenderer[300];
			try (DataInputStream s = new DataInputStream(GameUtil.openResource(filename))) {
				readStringTable(s);
				readFrames(s);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Draws the item's field-3 animation centred on its bounds. Item -1 only logs a message, and a
	 * negative field 2 draws nothing.
	 */
	public static void drawFrame(Graphics g, int group, int item) {
		if (item == -1) {
			System.out.println("ui数据已经被逻辑删除");
		} else if (itemData[group][item][2] < 0) {
			/* empty */
		} else {
			animId = itemData[group][item][3];
			if (currentAnimId < 0) {
				System.out.println("动画ID不存在");
			} else {
				short[] bounds = getSpriteBounds(group, item);
				int x = bounds[0] + bounds[2] / 2 - cameraX;
				short top = bounds[1];
				int y = bounds[3] / 2 + top - cameraY;
				if (animInfos[group].active) {
					// The group offset applies only when animInfos.tick is a multiple of 3.
					if (animInfos[group].tick % 3 == 0) {
						x -= animInfos[group].offset;
						y -= animInfos[group].offset;
					}
				}
				framePlayer.setX(x);
				framePlayer.setY(y);
				framePlayer.setAnimation(animId);
				Skeleton.renderers = renderers;
			}
			// Here the player advances before painting; drawActiveFrame paints first and then
			// advances.
			framePlayer.update();
			framePlayer.paint(g);
		}
	}

	/**
	 * Draws the text in colour 0 at the four one-pixel neighbours and then in color on top, which
	 * gives an outline. It is centred on group 27's item at its top edge plus py.
	 */
	public static void drawRowText(Graphics g, String text, int item, int color, int py) {
		short[] bounds = getSpriteBounds(27, item);
		int x = bounds[0] + bounds[2] / 2 - cameraX;
		int y = bounds[1] - cameraY;
		TextDrawer.draw(g, text, x + 1 + padX, padY + y + py, 17, 0);
		TextDrawer.draw(g, text, x - 1 + padX, padY + y + py, 17, 0);
		TextDrawer.draw(g, text, x + padX, y + 1 + padY + py, 17, 0);
		TextDrawer.draw(g, text, x + padX, y - 1 + padY + py, 17, 0);
		TextDrawer.draw(g, text, x + padX, padY + y + py, 17, color);
	}

	/**
	 * Anchor 17 centres the text on the item's width; any other anchor starts at the left edge. A
	 * negative outlineColor skips the outline.
	 */
	public static void drawTextAligned(Graphics g, String s, int group, int item, int anchor, int color, int outlineColor) {
		short[] bounds = getSpriteBounds(group, item);
		int x;
		int y;
		if (anchor == 17) {
			x = bounds[0] + bounds[2] / 2 - cameraX;
			y = bounds[1] - cameraY;
		} else {
			x = bounds[0] - cameraX;
			y = bounds[1] - cameraY;
		}
		if (outlineColor >= 0) {
			TextDrawer.draw(g, s, x + 1 + padX, y + padY, anchor, outlineColor);
			TextDrawer.draw(g, s, x - 1 + padX, y + padY, anchor, outlineColor);
			TextDrawer.draw(g, s, x + padX, y + 1 + padY, anchor, outlineColor);
			TextDrawer.draw(g, s, x + padX, y - 1 + padY, anchor, outlineColor);
		}
		TextDrawer.draw(g, s, x + padX, y + padY, anchor, color);
	}

	/**
	 * Returns a new array copied from fields 9 to 12 with the SpriteOffset added to x and y. The
	 * camera is not applied, and sums are truncated to short.
	 */
	public static short[] getSpriteBounds(int group, int item) {
		short[] bounds = new short[4];
		System.arraycopy(itemData[group][item], 9, bounds, 0, 4);
		bounds[0] = (short) (bounds[0] + partOffsets[group][item].offsetX);
		bounds[1] = (short) (bounds[1] + partOffsets[group][item].offsetY);
		return bounds;
	}

	/**
	 * Built only while skeletons[0] is empty. The five counterPlayers limit drawSlotMarker's slot
	 * to 0 to 4.
	 */
	private static void init() {
		if (skeletons[0] == null) {
			sharedSkeleton = new Skeleton();
			Skeleton.loadAll(imageFile, new int[1], skeletons, renderers);
			framePlayer = new AnimPlayer(skeletons[0]);
			iconPlayer = new AnimPlayer(skeletons[0]);
			counterPlayers = new AnimPlayer[5];
			for (int i = 0; i < counterPlayers.length; i++) {
				counterPlayers[i] = new AnimPlayer(skeletons[0]);
			}
		}
	}

	/**
	 * Format: a short group count, then for each group a short item count and 18 shorts per item.
	 * Offsets start at zero and each AnimInfo starts inactive.
	 */
	private static void readFrames(DataInputStream s) throws IOException {
		short count = s.readShort();
		itemData = new short[count][][];
		partOffsets = new SpriteOffset[count][];
		animInfos = new AnimInfo[count];
		for (int i = 0; i < count; ++i) {
			short itemCount = s.readShort();
			itemData[i] = new short[itemCount][];
			partOffsets[i] = new SpriteOffset[itemCount];
			animInfos[i] = new AnimInfo();
			for (int item = 0; item < itemCount; ++item) {
				partOffsets[i][item] = new SpriteOffset();
				partOffsets[i][item].offsetX = 0;
				partOffsets[i][item].offsetY = 0;
				itemData[i][item] = new short[18];
				for (int field = 0; field < 18; ++field) {
					itemData[i][item][field] = s.readShort();
				}
			}
		}
	}

	/**
	 * Field 14 picks the mode. 0 hands the screen-space rect to drawScrollingText, 1 wraps the
	 * text with a vertical scroll and any other value draws it through drawTextAligned.
	 */
	public static void drawText(Graphics g, String text, int group, int item, int anchor, int color, int outlineColor) {
		short[] bounds = getSpriteBounds(group, item);
		switch (itemData[group][item][14]) {
			case 0 :
				TextRenderer.drawScrollingText(g, text, new Rect(bounds[0] - cameraX, bounds[1] - cameraY,
						bounds[2], bounds[3]), color, outlineColor);
				break;
			case 1 :
				// New text restarts the scroll. Example: box height 100 and text height 160. After
				// scrollDelay ms, scrollX falls by 1 per call, and once it passes -160 it resets
				// to 100.
				if (!scrollText.equals(text)) {
					scrollX = 0;
					scrollText = text;
					scrollStartTime = System.currentTimeMillis();
				}
				int textHeight = TextRenderer.drawWrappedText(g, text, scrollX, bounds[0] - cameraX, bounds[1] - cameraY,
						bounds[2], bounds[3], anchor, color, outlineColor);
				if (System.currentTimeMillis() - scrollStartTime >= scrollDelay) {
					if (textHeight > bounds[3]) {
						if (loopFlag == 0) {
							scrollX--;
						}
					}
				}
				if (-scrollX > textHeight) {
					scrollX = bounds[3];
				}
				break;
			default :
				drawTextAligned(g, text, group, item, anchor, color, outlineColor);
				break;
		}
	}

	/**
	 * The same bounds as getSpriteBounds, but already in screen space with the camera subtracted.
	 */
	public static short[] frameRect(int group, int item) {
		short[] bounds = new short[4];
		System.arraycopy(itemData[group][item], 9, bounds, 0, 4);
		bounds[0] = (short) (bounds[0] - cameraX);
		bounds[1] = (short) (bounds[1] - cameraY);
		bounds[0] = (short) (bounds[0] + partOffsets[group][item].offsetX);
		bounds[1] = (short) (bounds[1] + partOffsets[group][item].offsetY);
		return bounds;
	}

	private static short getFrameKey(int group, int item) {
		return itemData[group][item][16];
	}

	/**
	 * Every item shares the one iconPlayer. When it switches animation it restores that id's saved
	 * "frame|tick", and after each draw it saves it again. For example, frame 3 at tick 1 of
	 * animation 12 is stored as "3|1" under "12". A negative field 16 draws nothing.
	 */
	public static void drawActiveFrame(Graphics g, int group, int item) {
		animId = getFrameKey(group, item);
		if (animId < 0) {
			/* empty */
		} else {
		short[] bounds = getSpriteBounds(group, item);
		int x = bounds[0] + bounds[2] / 2 - cameraX;
		short top = bounds[1];
		int y = bounds[3] / 2 + top - cameraY;
		iconPlayer.setX(x);
		iconPlayer.setY(y);
		String key = "" + animId;
		if (iconPlayer.animId != animId) {
			iconPlayer.setAnimation(animId);
			if (frameStates.get(key) != null) {
				String state = (String) frameStates.get(key);
				iconPlayer.frameIndex = Integer.parseInt(state.substring(0, state.indexOf("|")));
				iconPlayer.tick = Integer.parseInt(state.substring(state.indexOf("|") + 1, state.length()));
			}
		}
		Skeleton.renderers = renderers;
		iconPlayer.paint(g);
		iconPlayer.update();
		frameStates.put(key, new StringBuilder(String.valueOf(iconPlayer.frameIndex)).append("|").append(iconPlayer.tick).toString());
	}
	}

	/**
	 * Uses the same save and restore as drawActiveFrame for group 30, with counterPlayers[slot].
	 * It shares keys in frameStates, so an animation id drawn by both resumes from whichever drew
	 * it last.
	 */
	public static void drawSlotMarker(Graphics g, int item, int slot) {
		animId = getFrameKey(30, item);
		if (animId < 0) {
			/* empty */
		} else {
		short[] bounds = getSpriteBounds(30, item);
		int x = bounds[0] + bounds[2] / 2 - cameraX;
		short top = bounds[1];
		int y = bounds[3] / 2 + top - cameraY;
		counterPlayers[slot].setX(x);
		counterPlayers[slot].setY(y);
		String key = "" + animId;
		if (counterPlayers[slot].animId != animId) {
			counterPlayers[slot].setAnimation(animId);
			if (frameStates.get(key) != null) {
				String state = (String) frameStates.get(key);
				counterPlayers[slot].frameIndex = Integer.parseInt(state.substring(0, state.indexOf("|")));
				counterPlayers[slot].tick = Integer.parseInt(state.substring(state.indexOf("|") + 1, state.length()));
			}
		}
		Skeleton.renderers = renderers;
		counterPlayers[slot].paint(g);
		counterPlayers[slot].update();
		frameStates.put(key, new StringBuilder(String.valueOf(counterPlayers[slot].frameIndex)).append("|").append(counterPlayers[slot].tick).toString());
	}
	}

	/**
	 * Centres the mark on a box the item's size whose top-left is anchorItem's. Unlike
	 * drawActiveFrame, it updates before painting and saves nothing in frameStates.
	 */
	public static void drawLevelMark(Graphics g, int item, int anchorItem) {
		short[] anchorBounds = getSpriteBounds(24, anchorItem);
		short left = anchorBounds[0];
		short top = anchorBounds[1];
		animId = getFrameKey(24, item);
		if (animId < 0) {
			/* empty */
		} else {
		short[] bounds = getSpriteBounds(24, item);
		int x = left + bounds[2] / 2 - cameraX;
		int y = top + bounds[3] / 2 - cameraY;
		iconPlayer.setX(x);
		iconPlayer.setY(y);
		if (iconPlayer.animId != animId) {
			iconPlayer.setAnimation(animId);
		}
		Skeleton.renderers = renderers;
		iconPlayer.update();
		iconPlayer.paint(g);
	}
	}
}
