/*
 * Draws a message band that slides open over several calls around screen row 192, and draws sprite
 * icons at the centre of sprite part bounds. It also tests screen points against those bounds
 * after subtracting the camera. drawMessage and hideDialog share slideOffset, dialogHeight,
 * dialogActive and Game.dialogLines: drawMessage narrows the slide each call and sets dialogActive
 * once open. hideDialog puts those values back so the next drawMessage slides the band open again.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogRenderer {

	public static boolean dialogActive = false;
	/**
	 * Read from Game.sprites with Game.painterIndex when the class is first loaded, so both must
	 * already be set by then.
	 */
	static HeroPainter painter = Game.sprites[Game.painterIndex];
	static short[] rectBuffer = new short[4];
	static Image[] images = new Image[4];
	public static short offsetX = 0, slideOffset = 20, dialogHeight = 20;
	private static short[] layoutData = new short[60 - 6];
	public static int[] valuesA = new int[4], valuesB = new int[4];
	public static int countA = 0, countB = 0;
	private static int cursorX = 0, cursorY = 0, cursorW = 0, cursorH = 0;
	private static int flagA = 0, flagB = 0;
	private static int gapX = 10, gapY = 10;
	private static boolean visible = true;
	private static short phase = 0;
	private static String label = "";

	public static void hideDialog() {

		dialogActive = false;
		slideOffset = 20;
		dialogHeight = 20;
		Game.dialogLines = null;

	}

	public static void drawValue(Graphics graphics, int frameIndex,
			int partIndex, int itemType) {

		if (itemType != -1) {

			// The map key is the item type written as a decimal string, and the entry's base value
			// is drawn as the sprite id.
			Equipment equip = (Equipment) Game.heroes[0].equipped.get(String
					.valueOf(itemType));
			int iconId = equip.getBaseValue();
			DialogRenderer.drawIcon(graphics, frameIndex, partIndex,
					iconId);
		}
	}

	public static void drawMessage(Graphics graphics, String message) {


		// Starting from 20 and dropping 5 per call, the slide reaches 0 on the fourth call (15,
		// 10, 5, 0), which is when dialogActive turns true.
		slideOffset -= 5;

		if (slideOffset <= 0) {
			slideOffset = 0;
			dialogActive = true;
		}

		if (Game.useBitmapFont)
			Game.dialogLines = GameUtil.splitByWidth(message,
					615);
		else
			Game.dialogLines = GameUtil.splitByWidth(message,
					545);

		final int lineSpacing = Game.useBitmapFont ? ScreenConfig.lineHeight : (ScreenConfig.font
				.getHeight() - 1 - 8);
		// One wrapped line gives 20; three lines with a spacing of 12 give 12*2+20 = 44.
		dialogHeight = (short) (lineSpacing * (Game.dialogLines.length - 1) + 20);

		// The band is centred on row 192. With dialogHeight 20 and slideOffset 10 it spans rows
		// 182 to 202, and it grows to 172..212 when the slide reaches 0.
		GameUtil.fillBand(graphics, 192 - dialogHeight + slideOffset, dialogHeight * 2 - slideOffset * 2, 0xD0292429);
		graphics.setColor(0xABE53C);
		graphics.drawLine(0, 192 - dialogHeight + slideOffset, 640,
				192 - dialogHeight + slideOffset);
		graphics.drawLine(0, 192 - dialogHeight - 1 + slideOffset, 640,
				192 - dialogHeight - 1 + slideOffset);

		graphics.drawLine(0, dialogHeight + 192 - 1 - slideOffset, 640,
				dialogHeight + 192 - 1 - slideOffset);
		graphics.drawLine(0, dialogHeight + 192 - slideOffset, 640,
				dialogHeight + 192 - slideOffset);

		// text appears only once the band has fully slid open
		if (slideOffset != 0)
			return;

		for (int i = 0; i < Game.dialogLines.length; i++) {
			if (Game.useBitmapFont) {
				TextDrawer.drawString(graphics, Game.dialogLines[i], 320,
						192 - (ScreenConfig.lineHeight >> 1) * (Game.dialogLines.length - 1)
								+ (lineSpacing * i), 3,
						0xffcc77);
			} else {
				graphics.setColor(0xffcc77);
				// Anchor 17 is HCENTER|TOP, so each line is centred on x = 320.
				graphics.drawString(Game.dialogLines[i], 320, 192 - dialogHeight + 3
						+ (ScreenConfig.font.getHeight() - 1) * i, 17);
			}
		}

	}

	public static void drawOverlay(Graphics graphics, Image image, int frameIndex) {
		short[] framePos = SpriteManager.frameRect(30, frameIndex);

		// Anchor 20 is TOP|LEFT, so the image's corner sits at the frame position of frame 30.
		graphics.drawImage(image, 0 + framePos[0], 0 + framePos[1],
				20);

	}

	public static boolean hitTest(int frameIndex, int partIndex, int x, int y) {

		short[] spriteRect = SpriteManager.getSpriteBounds(frameIndex, partIndex);

		// Rectangle is converted to screen space with the camera before the point test.
		final int left = spriteRect[0] - SpriteManager.cameraX;
		final int top = spriteRect[1] - SpriteManager.cameraY;
		final int right = spriteRect[0] + spriteRect[2] - SpriteManager.cameraX;
		final int bottom = spriteRect[1] + spriteRect[3] - SpriteManager.cameraY;

		return GameUtil.isPointInBox(x, y, left, top, right, bottom);
	}

	public static void drawIcon(Graphics graphics, int frameIndex,
			int partIndex, int spriteId) {

		if (spriteId != -1) {
			DialogRenderer.rectBuffer = SpriteManager.getSpriteBounds(
					frameIndex, partIndex);
			// The icon is centred on the part's bounds rather than placed at their corner.
			int centerX = (DialogRenderer.rectBuffer[0] + (DialogRenderer.rectBuffer[2] / 2)
					- SpriteManager.cameraX);
			int centerY = (DialogRenderer.rectBuffer[1] + (DialogRenderer.rectBuffer[3] / 2)
					- SpriteManager.cameraY);

			painter.drawFrame(graphics, spriteId, 0, centerX, centerY, false);
		}
	}

}
