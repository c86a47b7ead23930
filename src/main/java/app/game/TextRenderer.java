/*
 * Draws text inside clip rectangles: wrapped text split on '&' or at a width limit with inline
 * colour prefixes, a single line that scrolls sideways, and a centred marquee. Every method that
 * changes the clip first calls saveClip and then restoreClip, which keep the caller's clip in
 * shared static fields, so those calls must pair and cannot nest. initAnimation places every part
 * of a sprite frame one box-width or box-height off along a direction. stepAnimation is then
 * called once per frame to move the parts toward their targets or back to zero, returning true on
 * arrival.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer {

	public static int textColor;
	private static int clipX, clipY, clipWidth, clipHeight;
	private static short scrollOffset = 0;
	private static String lastText = "";
	/**
	 * Holds 40 offsets, but drawMarquee resets slot to 0 on every call, so only index 0 is used.
	 */
	private static short[] scrollOffsets = new short[64 - 24];
	public static byte slot = 0;

	public static int drawWrappedText(Graphics graphics, String text,
			int yOffset, int x, int y, int maxWidth, int maxHeight, int anchor,
			int colorCode, int outlineColor) {
		// Extra pixels added below each line's font height.
		byte space = 3;

		saveClip(graphics);
		int lineBottom = y;
		int lineEnd = 0;
		int textWidth = 0;
		int colorTag = colorCode;
		String segment = null;
		int segmentX = x;
		int i;
		int segStart = 0;
		for (i = 0; i < text.length(); i++) {

			textWidth += graphics.getFont().charWidth(text.charAt(i));

			// '&' ends the segment just before it and is itself skipped: segStart moves past it,
			// so it never appears in drawn text.
			if (text.charAt(i) == '&') {
				segment = text.substring(segStart, i - 1 + 1);
				segStart = i + 1;
				textWidth = 0;

			} else if (textWidth > maxWidth) {
				// When a character pushes the width past maxWidth, the segment ends at the
				// previous character. With maxWidth 30 and 8-pixel characters, i=3 gives 32, so
				// characters 0..2 are drawn and the loop's i++ returns to character 3, which then
				// starts the next line.
				i--;
				segment = text.substring(segStart, i + 1);
				segStart = i + 1;
				textWidth = 0;

			} else if (i == text.length() - 1) {
				
				// The final character closes whatever segment is still open.
				segment = text.substring(segStart, i + 1);
				textWidth = 0;

			}
			
			if (segment != null) {
				graphics.setClip(x, y, maxWidth, maxHeight);
				// Anchor 17 centres the segment in maxWidth, and anchor 20 draws it at x. For any
				// other anchor nothing is drawn, but the line still advances below.
				switch (anchor) {

				case 17:
					segmentX = x + (maxWidth >> 1);
					TextDrawer.drawText(graphics, segment, segmentX, lineBottom
							+ yOffset, anchor, colorCode, outlineColor);
					break;
				case 20:
					int[] colors;
					// "@n" prefix: take the last colour of palette n
					if (segment.indexOf("@") != -1) {
						
						int paletteIndex = Integer.parseInt(segment.substring(1,
								2));

						colors = ScreenConfig.colorTable[paletteIndex];

						segment = segment.substring(2);

						textColor = colors[colors.length - 1];
					}

					// "#n" prefix: 0 keeps the current colour, 1 white, 2 red
					else if (segment.indexOf("#") != -1) {
						int colorIndex = Integer.parseInt(segment.substring(1,
								2));
						segment = segment.substring(2);

						// colorTag keeps its new value for later segments, so after "#1" the
						// unprefixed segments that follow are also white.
						switch (colorIndex) {
						case 0:
							TextDrawer.drawText(graphics, segment, segmentX, lineBottom
									+ yOffset, anchor, colorTag, outlineColor);

							break;
						case 1:
							colorTag = 0xffffff;
							TextDrawer.drawText(graphics, segment, segmentX, lineBottom
									+ yOffset, anchor, 0xffffff, outlineColor);
							break;
						case 2:
							colorTag = 0xff0000;
							TextDrawer.drawText(graphics, segment, segmentX, lineBottom
									+ yOffset, anchor, 0xff0000, outlineColor);
							break;
						}
					}
					// -1 means use the palette colour chosen by "@n"
					if (colorTag == -1) {
						TextDrawer.drawText(graphics, segment, segmentX, lineBottom
								+ yOffset, anchor, textColor, outlineColor);
					} else
						TextDrawer.drawText(graphics, segment, segmentX, lineBottom
								+ yOffset, anchor, colorTag, outlineColor);

				}
				// Each drawn segment moves the baseline down by the font height plus 3.
				lineEnd = lineBottom + graphics.getFont().getHeight() + space;
				lineBottom = lineEnd;
				segment = null;
			}

		}

		restoreClip(graphics);
		// The result is the total height used: for two segments with a 12-pixel font it is
		// 2*(12+3) = 30. With empty text no segment is drawn and lineEnd stays 0, so the result is
		// -y.
		return lineEnd - y;

	}

	public static void initAnimation(int frameIndex, int offsetDirection) {
		int partCount = SpriteManager.itemData[frameIndex].length;

		short[] frameBox = SpriteManager.getSpriteBounds(frameIndex, 1);

		// Direction 1 starts the parts one width to the left and 0 one width to the right.
		// Direction 3 starts them one height up and 2 one height down. Offset and target are set
		// equal, and any other value leaves the parts unchanged.
		if (offsetDirection == 1) {
			for (int i = 0; i < partCount; i++) {
				SpriteManager.partOffsets[frameIndex][i].offsetX = -frameBox[2];
				SpriteManager.partOffsets[frameIndex][i].targetX = -frameBox[2];
			}
		}

		if (offsetDirection == 0) {
			for (int i = 0; i < partCount; i++) {
				SpriteManager.partOffsets[frameIndex][i].offsetX = frameBox[2];
				SpriteManager.partOffsets[frameIndex][i].targetX = frameBox[2];
			}
		}

		if (offsetDirection == 3) {
			for (int i = 0; i < partCount; i++) {

				SpriteManager.partOffsets[frameIndex][i].offsetY = -frameBox[3];
				SpriteManager.partOffsets[frameIndex][i].targetY = -frameBox[3];
			}
		}

		if (offsetDirection == 2) {
			for (int i = 0; i < partCount; i++) {

				SpriteManager.partOffsets[frameIndex][i].offsetY = frameBox[3];
				SpriteManager.partOffsets[frameIndex][i].targetY = frameBox[3];
			}
		}

	}

	private static void saveClip(Graphics graphics) {

		clipX = graphics.getClipX();
		clipY = graphics.getClipY();
		clipWidth = graphics.getClipWidth();
		clipHeight = graphics.getClipHeight();
	}

	public static final void drawScrollingText(Graphics graphics, String content, Rect windowRect, int color, int outlineColor) {
		byte scrollSpeed = 3;
		if (content != null && content != "") {
			if (!lastText.equals(content)) {
				// A new string starts half a window width to the right: with width 100 the offset
				// is -50, so the text is drawn at windowRect.x + 51.
				scrollOffset = (short) (-windowRect.width / 2);
				lastText = content;
			}
			saveClip(graphics);
			graphics.setClip(windowRect.x, windowRect.y, windowRect.width - scrollSpeed, windowRect.height);
			TextDrawer.drawText(graphics, content, windowRect.x - scrollOffset + 1, windowRect.y, 20, color, outlineColor);
			final int scrollOverflow = FontMeasure.stringWidth(content);
			scrollOffset += scrollSpeed;
			// Once the whole string has scrolled past the left edge, it re-enters from the right
			// edge of the window.
			if (scrollOffset > scrollOverflow) {
				scrollOffset = (short) (-windowRect.width);
			}
			restoreClip(graphics);
		}
	}

	public static void drawMarquee(Graphics g, String content, short[] box, int color) {
		byte fontWidth = TextDrawer.fontWidth;

		slot = 0;
		// Only when the box is narrower than fontWidth does the offset scroll. It drops by 1 per
		// call down to -fontWidth and then jumps back to the box width. Otherwise the text is
		// drawn centred with offset 0.
		if (box[2] < fontWidth) {
			GameUtil.drawCenteredText(g, content, (short) (scrollOffsets[slot] + (box[2] >> 1)), box, color);
			if (scrollOffsets[slot] > ( - fontWidth)) {
				scrollOffsets[slot]--;
			} else {
				scrollOffsets[slot] = box[2];
			}
			slot++;
		} else {
			scrollOffsets[slot] = 0;
			GameUtil.drawCenteredText(g, content, scrollOffsets[slot], box, color);
		}

	}

	public static boolean stepAnimation(int frameIndex, boolean moveX, boolean moveY, boolean towardTarget) {
		boolean arrived = true;

		int partCount = SpriteManager.itemData[frameIndex].length;

		// Only the last part is used to decide direction. When returning, the distance is the
		// negated offset, which points toward zero. When heading for the target, it is the target
		// itself.
		int distX = 0 - SpriteManager.partOffsets[frameIndex][partCount - 1].offsetX;
		int distY = 0 - SpriteManager.partOffsets[frameIndex][partCount - 1].offsetY;
		
		if (towardTarget) {
			distX = 0
					+ SpriteManager.partOffsets[frameIndex][partCount - 1].targetX;
			distY = 0
					+ SpriteManager.partOffsets[frameIndex][partCount - 1].targetY;
		}

		short[] frameBox = SpriteManager.getSpriteBounds(frameIndex, 1);

		int stepX = 0;
		int stepY = 0;

		// Grows by 15 each call and is reset to 0 once the parts arrive.
		SpriteManager.partOffsets[frameIndex][partCount - 1].progress += 15;

		if (moveX) {
			if (distX > 0) {
				// Only the sign of this value is kept; below it is replaced by a fixed third of
				// the box width (a quarter of the height for Y). With width 90 and distance 60,
				// the step is 30, so crossing 90 pixels takes three calls. A distance of 0 takes
				// the else branch, where (0-3)>>2 is -1, so the step is negative.
				stepX = 0 + ((distX + 3) >> 2);
			} else
				stepX = 0 + ((distX - 3) >> 2);
		}

		if (moveY) {
			if (distY > 0) {
				stepY = 0 + ((distY + 3) >> 2);
			} else
				stepY = 0 + ((distY - 3) >> 2);
		}

		if(stepX < 0){
			stepX = - frameBox[2] / 3;
		}else if(stepX > 0 )
			stepX = frameBox[2] / 3;
		
		if(stepY < 0){
			stepY = - frameBox[3] / 4;
		}
		else if (stepY > 0)
			stepY = frameBox[3] / 4;

		for (int i = 0; i < partCount; i++) {

			if (towardTarget) {
				SpriteManager.partOffsets[frameIndex][i].offsetX += stepX;
				SpriteManager.partOffsets[frameIndex][i].offsetY += stepY;

				// Clamping on the side the part is moving toward stops it from overshooting its
				// target.
				if (stepX >= 0) {
					if (SpriteManager.partOffsets[frameIndex][i].offsetX >= SpriteManager.partOffsets[frameIndex][i].targetX) {
						SpriteManager.partOffsets[frameIndex][i].offsetX = SpriteManager.partOffsets[frameIndex][i].targetX;
					}
				} else if (SpriteManager.partOffsets[frameIndex][i].offsetX <= SpriteManager.partOffsets[frameIndex][i].targetX) {
					SpriteManager.partOffsets[frameIndex][i].offsetX = SpriteManager.partOffsets[frameIndex][i].targetX;
				}

				if (stepY >= 0) {
					if (SpriteManager.partOffsets[frameIndex][i].offsetY >= SpriteManager.partOffsets[frameIndex][i].targetY) {
						SpriteManager.partOffsets[frameIndex][i].offsetY = SpriteManager.partOffsets[frameIndex][i].targetY;
					}
				} else if (SpriteManager.partOffsets[frameIndex][i].offsetY <= SpriteManager.partOffsets[frameIndex][i].targetY) {
					SpriteManager.partOffsets[frameIndex][i].offsetY = SpriteManager.partOffsets[frameIndex][i].targetY;
				}

				// arrived reflects only the last part checked, as each iteration overwrites it.
				if (SpriteManager.partOffsets[frameIndex][i].offsetX == SpriteManager.partOffsets[frameIndex][i].targetX
						&& SpriteManager.partOffsets[frameIndex][i].offsetY == SpriteManager.partOffsets[frameIndex][i].targetY) {
					arrived = true;
				} else
					arrived = false;
			}

			else {
				SpriteManager.partOffsets[frameIndex][i].offsetX += stepX;
				SpriteManager.partOffsets[frameIndex][i].offsetY += stepY;

				// When returning, zero is the goal, so a part at offset 0 that is given a step of
				// -1 is pulled straight back to 0.
				if (stepX >= 0) {
					if (SpriteManager.partOffsets[frameIndex][i].offsetX >= 0) {
						SpriteManager.partOffsets[frameIndex][i].offsetX = 0;
					}
				} else if (SpriteManager.partOffsets[frameIndex][i].offsetX <= 0) {
					SpriteManager.partOffsets[frameIndex][i].offsetX = 0;
				}

				if (stepY >= 0) {
					if (SpriteManager.partOffsets[frameIndex][i].offsetY >= 0) {
						SpriteManager.partOffsets[frameIndex][i].offsetY = 0;
					}
				} else if (SpriteManager.partOffsets[frameIndex][i].offsetY <= 0) {
					SpriteManager.partOffsets[frameIndex][i].offsetY = 0;
				}

				if (SpriteManager.partOffsets[frameIndex][i].offsetX == 0
						&& SpriteManager.partOffsets[frameIndex][i].offsetY == 0)
					arrived = true;
				else
					arrived = false;

			}

		}

		if (arrived) {
			SpriteManager.partOffsets[frameIndex][partCount - 1].progress = 0;
		}

		return arrived;
	}

	/**
	 * Returns a new two-element array, and pair must hold at least two values.
	 */
	public static short[] copyPair(short pair[]){
		short[] copy = new short[2];
		
		copy[0] = pair[0];
		copy[1] = pair[1];
		
		return copy;
	}
	
	private static void restoreClip(Graphics graphics) {
		// Reapplies the clip recorded by the most recent saveClip call.
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
