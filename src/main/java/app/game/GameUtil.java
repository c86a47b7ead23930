package app.game;

import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import yc.c.ResourceLoader;

/**
 * General static utility methods for the game. Provides random number helpers, 
 * math tables, geometry, string parsing, stream I/O convenience functions,
 * and drawing helpers.
 */
public final class GameUtil  {

    public static final String[] ELEMENT_NAMES = new String[] {"(\u91d1)", "(\u6728)", "(\u6c34)", "(\u706b)", "(\u571f)"};
    private static final byte[][] ELEMENT_TABLE = new byte[][] {{1, 3, 2, 4}, {4, 0, 3, 2}, {3, 4, 1, 0}, {0, 2, 4, 1}, {2, 1, 0, 3}};
    public static final Random RANDOM = new Random();
    public static Image backImage = null;
    static int halfWidth = 320;
    static int halfHeight = 192;
    private static String scrollText = "";
    private static int scrollOffset;
    // Tangent table (4096 = 1.0) for angle steps 0..32, searched when computing angles
    private static final short[] TAN_TABLE = new short[] {0, 100, 201, 302, 403, 505, 607, 710, 814, 919, 1025, 1133, 1242, 1353, 1465, 1580, 1696, 1815, 1937, 2061, 2189, 2320, 2455, 2593, 2736, 2884, 3037, 3196, 3361, 3533, 3712, 3899, 4095};
    // Sine lookup table: precomputed sine values for quarter wave, used to accelerate sin/cos calculations
    private static final short[] SIN_TABLE = new short[] {0, 100, 200, 301, 401, 501, 601, 700, 799, 897, 995, 1092, 1189, 1284, 1379, 1474, 1567, 1659, 1751, 1841, 1930, 2018, 2105, 2191, 2275, 2358, 2439, 2519, 2598, 2675, 2750, 2824, 2896, 2966, 3034, 3101, 3166, 3229, 3289, 3348, 3405, 3460, 3513, 3563, 3612, 3658, 3702, 3744, 3784, 3821, 3856, 3889, 3919, 3947, 3973, 3996, 4017, 4035, 4051, 4065, 4076, 4084, 4091, 4094, 4096};
    // Cosine lookup table: precomputed cosine values for quarter wave, used to accelerate cos/sin calculations
    private static final short[] COS_TABLE = new short[] {4096, 4094, 4091, 4084, 4076, 4065, 4051, 4035, 4017, 3996, 3973, 3947, 3919, 3889, 3856, 3821, 3784, 3744, 3702, 3658, 3612, 3563, 3513, 3460, 3405, 3348, 3289, 3229, 3166, 3101, 3034, 2966, 2896, 2824, 2750, 2675, 2598, 2519, 2439, 2358, 2275, 2191, 2105, 2018, 1930, 1841, 1751, 1659, 1567, 1474, 1379, 1284, 1189, 1092, 995, 897, 799, 700, 601, 501, 401, 301, 200, 100, 0};
    static int counter = 0;
    static String sharedText = "";

    /**
     * Converts a time value in milliseconds to different time units.
     * Extracts seconds, minutes, or hours from the input time.
     * 
     * @param timeFormat Time format constant: 0 for seconds, 1 for minutes, 2 for hours
     * @param timeMillis Time value in milliseconds
     * @return The extracted time component (0-59 for seconds/minutes, hours value otherwise)
     */
    public static int timePart(byte timeFormat, long timeMillis) {
        long seconds = timeMillis / 1000;
        switch(timeFormat) {
            case 0:
                // Negative times give negative parts, since the remainder keeps the sign.
                return (int)(seconds % 60);
            case 1:
                // Remainder by an hour, then divide, gives the minutes within the hour; 3725000 ms
                // gives 2.
                return ((int)(seconds % 3600) / 60);
            case 2:
                // Hours are not wrapped at 24.
                return (int)(seconds / 3600);
            default:
                return 0;
        }
    }

    /**
     * Draws text wrapped within a rectangular region.
     * 
     * This method renders text to a Graphics context, wrapping it after a fixed
     * per-character width and at every '&' character. The text is drawn
     * using the TextDrawer class's rendering functionality.
     * 
     * @param graphics The Graphics context to draw on
     * @param textString The text string to draw
     * @param verticalOffset Vertical offset added to each line's y-position
     * @param boundsRect Rectangle bounds; elements 1 to 4 hold x, y, width, height
     * @return The y-position below the last drawn line, or 0 if nothing was drawn
     */
    public static final int drawWrappedText(Graphics graphics, String textString, int verticalOffset, short[] boundsRect) {
        // Element 0 of boundsRect is not read; the rectangle starts at element 1.
        graphics.setClip(boundsRect[1], boundsRect[2], boundsRect[3], boundsRect[4]);
        String currentLine = null;
        int currentWidth = 0;
        short currentLeft = boundsRect[1];
        short currentTop = boundsRect[2];
        short maxWidth = boundsRect[3];
        short finalTop = 0;
        int lineStart = 0;
        for (int i = 0; i < textString.length(); i++) {
            // Every character is counted with the same fixed width for wrapping
            currentWidth += ScreenConfig.charWidth;
            if (textString.charAt(i) == '&') {
                // The '&' itself is left out of the line; the substring ends just before it.
                currentLine = textString.substring(lineStart, i - 1 + 1);
                currentWidth = 0;
                lineStart = i + 1;
            } else if (currentWidth > maxWidth) {
                // The current character no longer fits; it starts the next line
                i--;
                currentLine = textString.substring(lineStart, i + 1);
                currentWidth = 0;
                lineStart = i + 1;
            } else if (i == textString.length() - 1) {
                currentLine = textString.substring(lineStart, i + 1);
                currentWidth = 0;
            }
            if (currentLine != null) {
                short[] textPosition = TextRenderer.copyPair(new short[] {(currentLeft), (currentTop), boundsRect[3], (short)(ScreenConfig.fontHeight + 2)});
                TextDrawer.drawString(graphics, currentLine, textPosition[0], textPosition[1] + verticalOffset, 20, 16777215);
                // Each line moves down by the font height plus 2 pixels of spacing.
                finalTop = (short)(ScreenConfig.fontHeight + 2 + currentTop);
                currentLine = null;
                currentTop = finalTop;
            }
        }
        // The clip is reset to the full 640 by 384 screen, not to whatever clip the caller had.
        graphics.setClip(0, 0, 640, 384);
        return finalTop;
    }

    /**
     * Reads a specified number of bytes from a byte array as an integer.
     * Processes bytes in big-endian order (most significant byte first).
     * 
     * This method reads bytes from the source array and combines them into an
     * integer value, with the first byte in the sequence becoming the most
     * significant byte of the result. One- and two-byte values are sign-extended.
     * 
     * @param sourceBytes The byte array to read from
     * @param startOffset The starting offset in the byte array
     * @param byteCount Number of bytes to read (1, 2, or 4)
     * @return The integer value represented by the bytes
     */
    public static final int readBytesAsInt(byte[] sourceBytes, int startOffset, int byteCount) {
        int result = 0;
        // Process bytes in big-endian order (most significant byte first)
        for (int byteIndex = byteCount - 1; byteIndex >= 0; byteIndex--) {
            // byteIndex counts down, so the last byte gets shift 0 and the first byte the largest
            // shift; with three bytes 0x01 0x02 0x03 the shifts are 16, 8, 0 and the result is
            // 0x010203.
            int bitShift = (byteCount - byteIndex - 1) << 3;
            // Masking with 0xFF at the shifted position drops the sign bits that the byte picks up
            // when promoted to int, so each byte adds only its own eight bits.
            result |= (0xFF << bitShift) & (sourceBytes[startOffset + byteIndex] << bitShift);
        }
        // Only one- and two-byte results are narrowed back and sign-extended; a three-byte read
        // stays unsigned and a four-byte read already fills the int.
        switch(byteCount) {
            case 1:
                result = (byte)result;
                break;
            case 2:
                result = (short)result;
        }
        return result;
    }

    /**
     * Loads an image from the resources with the given path.
     * 
     * This method attempts to load an image from the application's resources.
     * The image path is constructed as "/bin/[path].png". If loading fails,
     * null is returned.
     * 
     * @param path The path of the image to load (without extension)
     * @return The loaded image, or null if loading failed
     */
    public static final Image loadImage(String path) {
        Image image = null;
        try {
            // Attempt to create an image from the specified path
            image = Image.createImage("/bin/" + path + ".png");
        } catch (Exception e) {
        // Return null if image loading fails
        }
        return image;
    }

    /**
     * Loads an image if the provided image reference is null.
     * 
     * This method checks if the provided image reference is null, and if so,
     * attempts to load a new image from the application's resources. If the
     * image is already loaded, it returns the existing image reference.
     * 
     * @param path The path of the image to load (without extension)
     * @param existingImage The image reference to check
     * @return The loaded image, the existing image if not null, or null if loading failed
     */
    public static final Image loadImageIfMissing(String path, Image existingImage) {
        Image image = existingImage;
        if (image == null) {
            try {
                // Attempt to create an image from the specified path
                image = Image.createImage("/bin/" + path + ".png");
            } catch (Exception e) {
            // Return null if image loading fails
            }
        }
        return image;
    }

    /**
     * Fills a full-width horizontal band with a specified color.
     * 
     * This method draws a filled rectangle using polygon fill.
     * 
     * @param bandGraphics The Graphics context to draw on
     * @param bandTop The top y-coordinate of the band
     * @param bandHeight The height of the band
     * @param bandColor The color to fill the band with (ARGB format)
     */
    public static final void fillBand(Graphics bandGraphics, int bandTop, int bandHeight, int bandColor) {
        // Define the four corners of a rectangle for polygon fill
        int[] x = new int[] {0, 640, 640, 0};
        int[] y = new int[] {bandTop, bandTop, bandTop + bandHeight, bandTop + bandHeight};
        // The band always spans the full 640-pixel width.
        DirectUtils.getDirectGraphics(bandGraphics).fillPolygon(x, 0, y, 0, 4, bandColor);
    }

    /**
     * Fills a quadrilateral with a semi-transparent black color.
     * 
     * This method draws a quadrilateral using polygon fill with a semi-transparent
     * black color (0x8F000000).
     * 
     * @param quadGraphics The Graphics context to draw on
     * @param left The left x-coordinate of the quadrilateral
     * @param top The top y-coordinate of the quadrilateral
     * @param right The right x-coordinate of the quadrilateral
     * @param bottom The bottom y-coordinate of the quadrilateral
     */
    public static final void fillTranslucentQuad(Graphics quadGraphics, int left, int top, int right, int bottom) {
        // Define the four corners of the quadrilateral for polygon fill
        int[] x = new int[] {left, right, right, left};
        int[] y = new int[] {top, top, bottom, bottom};
        // The top byte 0x8F is the alpha, so the fill is partly see-through black.
        DirectUtils.getDirectGraphics(quadGraphics).fillPolygon(x, 0, y, 0, 4, 0x8F000000);
    }

    //----------------------------------------------------------------------
    //  Text Measurement and Drawing Methods
    //----------------------------------------------------------------------
    /**
     * Draws text that scrolls horizontally to the left.
     * 
     * This method renders text that scrolls horizontally by a fixed step size.
     * It maintains a global scroll position and resets it when the text changes
     * or when the text has fully scrolled off-screen.
     * 
     * @param g The Graphics context to draw on
     * @param text The text string to draw
     * @param x The x-coordinate of the text area's left edge
     * @param y The y-coordinate of the text area's top edge
     * @param maxWidth The maximum width of the text area in pixels
     * @param textHeight The height of the text area in pixels
     */
    public static final void drawScrollingText(Graphics g, String text, int x, int y, int maxWidth, int textHeight) {
        // Exit if there's no text to draw
        if (text == null || text == "") {
            return;
        }
        // Reset scroll position if text has changed
        if (!scrollText.equals(text)) {
            scrollOffset = 0;
            scrollText = text;
        }
        // Three pixels are cut from the right of the clip.
        g.setClip(x, y, maxWidth - 3, textHeight);
        TextDrawer.drawString(g, text, x - scrollOffset, y, 20, (g.getColor()));
        // Update scroll position by 3 pixels each frame
        scrollOffset = scrollOffset + 3;
        // Reset scroll position if text has fully scrolled off-screen
        if (scrollOffset > ScreenConfig.font.stringWidth(text)) {
            // Once the text has gone past its full width, it comes back in from the right edge of
            // the area.
            scrollOffset = -maxWidth;
        }
        // Reset the clip to the full screen
        g.setClip(0, 0, 640, 384);
    }

    /**
     * Draws text with an outline effect.
     * 
     * This method renders text with an outline (stroke) by drawing the same text
     * multiple times with different x/y offsets using the outline color. This creates
     * the impression of outlined text. The outline effect is achieved by drawing the
     * text with a slight offset in all four directions (left, right, up, down) before
     * drawing the main text.
     * 
     * @param g The Graphics context to draw on
     * @param text The text string to draw
     * @param x The x-coordinate where the text should be drawn. If -1, text is centered horizontally
     * @param y The y-coordinate where the text should be drawn
     * @param anchor The anchor point for text alignment 
     * @param color The color of the main text
     * @param outlineColor The color of the text outline/stroke. If negative, no outline is drawn
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int color, int outlineColor) {
        // If x is -1, center the text horizontally
        if (x == -1) {
            // Centering uses the 640-pixel screen width and the system font's measure, whatever
            // font TextDrawer draws with.
            x = (640 - ScreenConfig.font.stringWidth(text)) / 2;
        }
        // Draw the outline by drawing the text with slight offsets in all four directions
        if (outlineColor >= 0) {
            TextDrawer.drawString(g, text, x + 1, y, anchor, outlineColor);
            TextDrawer.drawString(g, text, x - 1, y, anchor, outlineColor);
            TextDrawer.drawString(g, text, x, y + 1, anchor, outlineColor);
            TextDrawer.drawString(g, text, x, y - 1, anchor, outlineColor);
        }
        // Draw the main text on top of the outline
        TextDrawer.drawString(g, text, x, y, anchor, color);
    }

    /**
     * Draws horizontally centered text within a rectangular region.
     * 
     * This method centers the text string in the middle of the specified rectangle.
     * The text is drawn with the given color and clipped to the rectangle.
     * 
     * @param g The Graphics context to draw on
     * @param text The text string to draw
     * @param offsetX Additional horizontal offset to apply to the centered position
     * @param bounds Rectangle bounds as [x, y, width, height] shorts
     * @param color The color to draw the text
     */
    public static final void drawCenteredText(Graphics g, String text, short offsetX, short[] bounds, int color) {
        // Set clip to the specified rectangle bounds
        g.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
        // Calculate centered position
        short x = bounds[0];
        short y = bounds[1];
        // Calculate center x position by adding half width to x
        x = (short)(x + (bounds[2] >> 1));
        // Draw centered text with specified color
        TextDrawer.drawString(g, text, x + offsetX, y, 17, color);
        // Reset the clip to the full screen
        g.setClip(0, 0, 640, 384);
    }

    /**
     * Draws vertical text with an outline effect.
     * 
     * This method renders text vertically (one character per line) with an outline
     * effect. Each character is drawn with the outline color in multiple positions
     * before drawing the main text color. This creates a text outline effect that
     * makes the text more readable against different backgrounds.
     * 
     * @param g The Graphics context to draw on
     * @param text The text string to draw vertically
     * @param anchor Array whose element 2 is the x-coordinate and element 1 the y-coordinate
     * @param lineHeight The vertical spacing between characters (line height)
     */
    public static void drawVerticalOutlinedText(Graphics g, String text, short[] anchor, int lineHeight) {
        // Element 2 is x and element 1 is y; element 0 is not read.
        int x = anchor[2];
        int y = anchor[1];
        // Draw the outline
        int i = 0;
        for (; i < text.length(); ) {
            // Set outline color (gray)
            g.setColor(0x808080);
            // Draw the character in the surrounding positions for outline effect
            g.drawString(new StringBuilder().append((String.valueOf(text.charAt(i)))).toString(), x + 1, y + i * lineHeight, 0);
            g.drawString(new StringBuilder().append((String.valueOf(text.charAt(i)))).toString(), x, y + i * lineHeight - 1, 0);
            g.drawString(new StringBuilder().append((String.valueOf(text.charAt(i)))).toString(), x - 1, y + i * lineHeight, 0);
            g.drawString(new StringBuilder().append((String.valueOf(text.charAt(i)))).toString(), x, y + i * lineHeight + 1, 0);
            g.drawString(new StringBuilder().append((String.valueOf(text.charAt(i)))).toString(), x + 1, y + i * lineHeight + 1, 0);
            g.drawString(new StringBuilder().append((String.valueOf(text.charAt(i)))).toString(), x - 1, y + i * lineHeight - 1, 0);
            g.drawString(new StringBuilder().append((String.valueOf(text.charAt(i)))).toString(), x + 1, y + i * lineHeight - 1, 0);
            g.drawString(new StringBuilder().append((String.valueOf(text.charAt(i)))).toString(), x - 1, y + i * lineHeight + 1, 0);
            // Set main text color (black)
            g.setColor(0x000000);
            // Draw the main character
            g.drawString(new StringBuilder().append((String.valueOf(text.charAt(i)))).toString(), x, y + i * lineHeight, 0);
            i = i + 1;
        }
    }

    /**
     * Draws multiple columns of text with an outline effect.
     * 
     * This method renders multiple columns of text with an outline effect. 
     * Each character is drawn with a black outline and gray text color. The columns
     * are placed 30 pixels apart from right to left, while characters within columns are
     * vertically spaced by the specified line height.
     * 
     * @param g The Graphics context to draw on
     * @param text Array of strings, one per column, containing the text to draw
     * @param anchor Array whose element 2 is the x-coordinate and element 1 the y-coordinate
     * @param lineHeight The vertical spacing between characters in the same column
     */
    public static void drawTextColumns(Graphics g, String[] text, short[] anchor, int lineHeight) {
        // Element 2 is x and element 1 is y; element 0 is not read.
        int x = anchor[2];
        int y = anchor[1];
        // Draw the outline
        for (int i = 0; i < text.length; i++) {
            for (int j = 0; j < text[i].length(); j++) {
                // Set outline color (black)
                g.setColor(0x000000);
                // Draw the character in all 8 surrounding positions for outline effect
                // Each column is offset by 30 pixels horizontally
                // Characters within a column are offset vertically by (j * lineHeight)
                
                g.drawString(new StringBuilder().append((String.valueOf(text[i].charAt(j)))).toString(), (x - i * 30 + 1), (y + j * lineHeight), 0);
                // Columns go right to left, so column i is drawn 30 pixels left of column i minus
                // 1.
                g.drawString(new StringBuilder().append((String.valueOf(text[i].charAt(j)))).toString(), (x - i * 30 - 1), (y + j * lineHeight), 0);
                g.drawString(new StringBuilder().append((String.valueOf(text[i].charAt(j)))).toString(), (x - i * 30), (y + j * lineHeight + 1), 0);
                g.drawString(new StringBuilder().append((String.valueOf(text[i].charAt(j)))).toString(), (x - i * 30), (y + j * lineHeight - 1), 0);
                g.drawString(new StringBuilder().append((String.valueOf(text[i].charAt(j)))).toString(), (x - i * 30 + 1), (y + j * lineHeight + 1), 0);
                g.drawString(new StringBuilder().append((String.valueOf(text[i].charAt(j)))).toString(), (x - i * 30 - 1), (y + j * lineHeight - 1), 0);
                g.drawString(new StringBuilder().append((String.valueOf(text[i].charAt(j)))).toString(), (x - i * 30 + 1), (y + j * lineHeight - 1), 0);
                g.drawString(new StringBuilder().append((String.valueOf(text[i].charAt(j)))).toString(), (x - i * 30 - 1), (y + j * lineHeight + 1), 0);
                // Set main text color (gray)
                g.setColor(0x808080);
                // Draw the main character
                g.drawString(new StringBuilder().append((String.valueOf(text[i].charAt(j)))).toString(), (x - i * 30), (y + j * lineHeight), 0);
            }
        }
    }

    //----------------------------------------------------------------------
    //  Utility Methods
    //----------------------------------------------------------------------
    /**
     * Writes an array of integers to a DataOutputStream.
     * 
     * This method writes the length of the array as a short,
     * followed by each integer in the array as a 32-bit integer.
     * 
     * @param values The array of integers to write
     * @param outputStream The DataOutputStream to write to
     * @throws Exception If an I/O error occurs
     */
    public static final void writeIntArray(int[] values, DataOutputStream outputStream) throws Exception {
        int length = values.length;
        // The count is written as a short, so arrays over 32767 entries write a count that reads
        // back wrong.
        outputStream.writeShort(length);
        for (int i = 0; i < length; i++) {
            outputStream.writeInt(values[i]);
        }
    }

    /**
     * Offsets the coordinates of a rectangle defined by two points.
     * 
     * This method moves a rectangle by adding the specified offsets to its
     * coordinates. The rectangle is defined by two points, typically the top-left
     * and bottom-right corners.
     * 
     * @param rectangle The rectangle coordinates [x1, y1, x2, y2]
     * @param offsetX The horizontal offset to add
     * @param offsetY The vertical offset to add
     */
    public static void offsetRect(short[] rectangle, int offsetX, int offsetY) {
        if (rectangle != null) {
            rectangle[0] = (short) (rectangle[0] + offsetX);
            rectangle[1] = (short) (rectangle[1] + offsetY);
            rectangle[2] = (short) (rectangle[2] + offsetX);
            rectangle[3] = (short) (rectangle[3] + offsetY);
        }
    }

    /**
     * Writes an array of shorts to a DataOutputStream.
     * 
     * This method writes the length of the array as a short,
     * followed by each short in the array.
     * 
     * @param values The array of shorts to write
     * @param outputStream The DataOutputStream to write to
     * @throws Exception If an I/O error occurs
     */
    public static final void writeShortArray(short[] values, DataOutputStream outputStream) throws Exception {
        int length = values.length;
        outputStream.writeShort(length);
        for (int i = 0; i < length; i++) {
            outputStream.writeShort(values[i]);
        }
    }

    /**
     * Checks if an event occurs with a specific probability.
     * 
     * This method is a convenience wrapper around rollPercent with a base of 100.
     * It determines if an event with the given probability occurs by generating
     * a random number between 0 and 99 and checking if it's less than the
     * specified probability.
     * 
     * @param percentage The probability of the event occurring (0-100)
     * @return true if the event occurs, false otherwise
     */
    public static final boolean chance(int percentage) {
        // Delegate to the more general rollPercent method with base 100
        return rollPercent(percentage, 100);
    }

    /**
     * Checks if an event occurs with a specific probability out of a given range.
     * 
     * This method determines if an event with the given probability occurs by 
     * generating a random number between 0 and (maxPercent-1) and checking if it's 
     * less than the specified probability.
     * 
     * @param percentage The probability of the event occurring (0-maxPercent)
     * @param maxPercent The maximum percentage range
     * @return true if the event occurs, false otherwise
     */
    public static final boolean rollPercent(int percentage, int maxPercent) {
        boolean result = false;
        // If probability is 0 or negative, the event never occurs
        if (percentage > 0) {
            // If probability is >= maxPercent, the event always occurs
            if (percentage >= maxPercent) {
                result = true;
            } else {
                // Generate a random number between 0 and (maxPercent-1)
                int randomValue = Math.abs(RANDOM.nextInt()) % maxPercent;
                // Event occurs if the random number is less than the probability
                if (randomValue < percentage) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Checks if a point is inside a rectangular region defined by two x-coordinates and two y-coordinates.
     * 
     * This method supports reversed bounding boxes, i.e., if the x or y range 
     * is specified in reverse order, it still works correctly.
     * 
     * @param posX The X-coordinate of the point to test
     * @param posY The Y-coordinate of the point to test
     * @param boxMinX Minimum X-coordinate of the box (or maximum if reversed)
     * @param boxMinY Minimum Y-coordinate of the box (or maximum if reversed)
     * @param boxMaxX Maximum X-coordinate of the box (or minimum if reversed)
     * @param boxMaxY Maximum Y-coordinate of the box (or minimum if reversed)
     * @return true if the point is inside the rectangular region, false otherwise
     */
    public static final boolean isPointInBox(int posX, int posY, int boxMinX, int boxMinY, int boxMaxX, int boxMaxY) {
        boolean isInside = false;
        // Check if x-coordinate is within the box bounds
        boolean inXRange = boxMinX > boxMaxX ? posX <= boxMinX && posX >= boxMaxX : posX >= boxMinX && posX <= boxMaxX;
        if (inXRange) {
            // Check if y-coordinate is within the box bounds
            boolean inYRange = boxMinY > boxMaxY ? posY <= boxMinY && posY >= boxMaxY : posY >= boxMinY && posY <= boxMaxY;
            if (inYRange) {
                isInside = true;
            }
        }
        return isInside;
    }

    /**
     * Checks if a point is inside a rectangle.
     * 
     * This method takes a point's x and y coordinates and checks if they fall
     * within the boundaries defined by a rectangle. The right and bottom edges
     * are exclusive.
     * 
     * @param pointX The x-coordinate of the point to check
     * @param pointY The y-coordinate of the point to check
     * @param rect The rectangle array containing [left, top, right, bottom] coordinates
     * @return true if the point is inside the rectangle, false otherwise
     */
    public static final boolean isPointInRect(int pointX, int pointY, short[] rect) {
        boolean isInside = false;
        int width = rect[2] - rect[0];
        int height = rect[3] - rect[1];
        // Verify rectangle coordinates are valid
        if ((width | height) >= 0) {
            short rectLeft = rect[0];
            short rectTop = rect[1];
            // Check if point is inside the rectangle
            if (pointX >= rectLeft && pointY >= rectTop) {
                int rectRight = width + rectLeft;
                int rectBottom = height + rectTop;
                // An edge below its start can only come from overflow
                if ((rectRight < rectLeft || rectRight > pointX) && (rectBottom < rectTop || rectBottom > pointY)) {
                    isInside = true;
                }
            }
        }
        return isInside;
    }

    /**
     * Checks if a rectangle has zero area.
     * 
     * A rectangle is considered empty if its top-left corner equals its bottom-right corner.
     * 
     * @param rect The rectangle array containing [left, top, right, bottom] coordinates
     * @return true if the rectangle has zero area, false otherwise
     */
    public static final boolean isEmptyRect(short[] rect) {
        // Only a rectangle collapsed to a single point counts; a zero-width but tall one does not.
        return rect[0] == rect[2] && rect[1] == rect[3];
    }

    /**
     * Checks if two rectangles overlap.
     * 
     * This method determines whether two rectangles intersect by checking if
     * their projections overlap on both the x and y axes. Rectangles are defined
     * by their top-left and bottom-right corners.
     * 
     * @param rect1 First rectangle [left, top, right, bottom]
     * @param rect2 Second rectangle [left, top, right, bottom]
     * @return true if the rectangles overlap, false otherwise
     */
    public static final boolean rectsOverlap(short[] rect1, short[] rect2) {
        // Check for null rectangles
        if (rect1 == null || rect2 == null) {
            return false;
        }
        // Two rectangles overlap if:
        // - rect1's left edge is to the left of rect2's right edge
        // - rect2's left edge is to the left of rect1's right edge
        // - rect1's top edge is above rect2's bottom edge
        // - rect2's top edge is above rect1's bottom edge
        return rect1[0] <= rect2[2] && rect2[0] <= rect1[2] && rect1[1] <= rect2[3] && rect2[1] <= rect1[3];
    }

    /**
     * Splits a string into multiple lines based on a maximum width constraint.
     * 
     * This method divides the input string into substrings, each with a maximum
     * width of the specified pixel width. It uses the fixed character width ScreenConfig.charWidth.
     * 
     * @param text The text string to split
     * @param maxWidth Maximum width in pixels for each line
     * @return An array of strings, each representing a line of text
     */
    public static String[] splitByWidth(String text, int maxWidth) {
        // Calculate how many characters can fit in the specified width
        int charactersPerLine = maxWidth / ScreenConfig.charWidth;
        int lineCount = 0;
        // Calculate the number of lines needed
        if (text.length() % charactersPerLine == 0) {
            lineCount = text.length() / charactersPerLine;
        } else {
            lineCount = text.length() / charactersPerLine + 1;
        }
        String[] lines = new String[lineCount];
        // Split the text into lines of charactersPerLine characters each
        for (int i = 0; i < lineCount; i++) {
            // Every line but the last takes exactly charactersPerLine characters; the last takes
            // what remains. For 10 characters and 4 per line the lines are 4, 4 and 2 characters.
            lines[i] = text.substring(i * charactersPerLine, (i + 1) < lineCount ? ((i + 1) * charactersPerLine) : text.length());
        }
        return lines;
    }

    /**
     * Wraps text to fit within a specified pixel width.
     * 
     * This method divides the input string into substrings, each with a maximum
     * width of the specified pixel width. It also handles the '|' character as
     * a special case to force a line break.
     * 
     * @param text The text string to split
     * @param font The font to use for measuring text width
     * @param maxWidth Maximum width in pixels for each line
     * @return An array of strings, each representing a line of text, or null if there are none
     */
    public static String[] wrapText(String text, Font font, int maxWidth) {
        String[] lines = null;
        int lineCount = 0;
        Vector<String> lineVector = new Vector(10, 5);
        StringBuffer lineBuffer = new StringBuffer();
        int textLength = text.length();
        int index = 0;
        while (index < textLength) {
            char currentChar = text.charAt(index);
            // A '|' ends the line even when the buffer is empty, so two in a row add an empty
            // line.
            if (currentChar == '|') {
                lineVector.addElement(lineBuffer.toString());
                lineBuffer.delete(0, lineBuffer.length());
            } else {
                int currentWidth;
                if (!TextDrawer.useCustomFont) {
                    currentWidth = font.stringWidth(lineBuffer.toString()) + font.charWidth(currentChar);
                } else {
                    currentWidth = FontMeasure.stringWidth(lineBuffer.toString()) + TextDrawer.customCharWidth;
                }
                // The width counts the buffer plus the next character; if it would exceed the
                // limit the buffer is flushed first, so one character wider than maxWidth still
                // goes on a line of its own.
                if (currentWidth > maxWidth) {
                    lineVector.addElement(lineBuffer.toString());
                    lineBuffer.delete(0, lineBuffer.length());
                }
                lineBuffer.append(currentChar);
            }
            index++;
        }
        // index always equals textLength after the loop, so this adds only a non-empty trailing
        // line; a text ending in '|' adds no empty line at the end.
        if (index == textLength && lineBuffer.length() > 0) {
            lineVector.addElement(lineBuffer.toString());
        }
        // Convert the vector to an array
        lineCount = lineVector.size();
        // Empty text, or text with nothing that adds a line, returns null, not an empty array.
        if (lineCount > 0) {
            lines = new String[lineCount];
            for (int i = 0; i < lineCount; i++) {
                lines[i] = lineVector.elementAt(i);
            }
        }
        return lines;
    }

    /**
     * Reads an array of shorts from a DataInputStream.
     * 
     * This method reads a short value representing the array length,
     * followed by that many short values.
     * 
     * @param inputStream The DataInputStream to read from
     * @return The array of shorts read from the stream
     * @throws Exception If an I/O error occurs while reading
     */
    public static final short[] readShortArray(DataInputStream inputStream) throws Exception {
        // A negative count read from the stream makes the array allocation throw.
        short length = inputStream.readShort();
        short[] values = new short[length];
        for (int i = 0; i < length; i++) {
            values[i] = inputStream.readShort();
        }
        return values;
    }

    /**
     * Selects 'numberOfElements' random values from an array without repeating a value.
     * 
     * This method keeps a pool of remaining values; each selected value is removed
     * from the pool before the next selection.
     * 
     * @param source The values to select from
     * @param numberOfElements The number of values to select
     * @return An array of shorts containing the selected values
     */
    public static short[] randomSubset(short[] source, int numberOfElements) {
        short[] selectedValues = new short[numberOfElements];
        short[] remainingElements = source;
        // numberOfElements must not exceed the number of distinct values in source, or the pool
        // empties and the random pick fails.
        for (int i = 0; i < numberOfElements; i++) {
            // Select a random value from the remaining values
            selectedValues[i] = remainingElements[randomRange(0, remainingElements.length - 1)];
            // The pool shrinks by one each pass; if the source holds duplicate values, every copy
            // of the chosen one is dropped and the fixed-size copy runs out of room.
            short[] newRemainingElements = new short[remainingElements.length - 1];
            int newArrayIndex = 0;
            for (int j = 0; j < remainingElements.length; j++) {
                if (remainingElements[j] != selectedValues[i]) {
                    newRemainingElements[newArrayIndex] = remainingElements[j];
                    newArrayIndex++;
                }
            }
            remainingElements = newRemainingElements;
        }
        return selectedValues;
    }

    /**
     * Generates a random integer in the range [0, range).
     * 
     * Uses the static Random instance to generate a random integer
     * less than the specified range, made non-negative with Math.abs().
     * 
     * @param range The upper bound (exclusive) for the random number
     * @return A random integer between 0 (inclusive) and range (exclusive)
     */
    public static final int nextRandom(int range) {
        // Handle the special case of zero range to avoid division by zero
        return range == 0 ? 0 : Math.abs(RANDOM.nextInt()) % range;
    }

    /**
     * Calculates the 2D vector angle.
     * 
     * The result is normalized to the range 0-255, where 256 is a full turn.
     * 
     * @param vectorX The x-component of the vector
     * @param vectorY The y-component of the vector
     * @return The angle (0-255) where:
     *         - 0 is positive x-axis
     *         - 64 is positive y-axis
     *         - 128 is negative x-axis
     *         - 192 is negative y-axis
     *         - Returns 0 if vector is zero vector
     */
    public static final int angleOf(int vectorX, int vectorY) {
        int result = 0;
        // Special case: zero vector has undefined angle, return 0
        if (vectorX == 0 && vectorY == 0) {
            result = 0;
        } else {
            int absX = vectorX >= 0 ? vectorX : -vectorX;
            int absY = vectorY >= 0 ? vectorY : -vectorY;
            // Use table lookup to accelerate arctangent calculation
            if (absX >= absY) {
                // The smaller component over the larger, scaled by 4096, keeps the tangent at most
                // 4096 so it stays within the TAN_TABLE range; for (100, 50) it is 2048, which
                // looks up step 19.
                int tangent = (absY << 12) / absX;
                result = atanLookup(tangent);
            } else {
                int tangent = (absX << 12) / absY;
                // When y dominates the tangent is taken of x over y, and the angle is measured
                // back from the quarter turn at 64.
                result = 64 - atanLookup(tangent);
            }
            // Adjust result based on the signs of the components (quadrant)
            if (vectorX >= 0) {
                if (vectorY < 0) {
                    // Quadrant 4: 256 - angle
                    result = 256 - result;
                }
            // Quadrant 1: angle (already in correct range)
            } else {
                if (vectorY >= 0) {
                    // Quadrant 2: 128 - angle
                    result = 128 - result;
                } else {
                    // Quadrant 3: 128 + angle
                    result = 128 + result;
                }
            }
        }
        return result;
    }

    /**
     * Opens an InputStream for the specified resource.
     * 
     * @param resourceName Name of the resource to open
     * @return InputStream for the resource
     */
    public static InputStream openResource(String resourceName) {
        return ResourceLoader.open(resourceName);
    }

    /**
     * Writes a list of integers to a DataOutputStream.
     * 
     * This method writes the length of the array as a short followed by each
     * integer value in the array. The integers are written in big-endian format
     * using the writeInt method of DataOutputStream.
     * 
     * @param intArray The array of integers to write
     * @param os The DataOutputStream to write to
     * @throws Exception If an I/O error occurs during writing
     */
    public static final void writeIntList(int[] intArray, DataOutputStream os) throws Exception {
        int length = intArray.length;
        os.writeShort(length);
        for (int i = 0; i < length; i++) {
            os.writeInt(intArray[i]);
        }
    }

    /**
     * Checks whether the second rectangle lies within the first one.
     * 
     * Right and bottom edges that overflow the int range are taken into account.
     * 
     * @param rect1 Outer rectangle [left, top, right, bottom]
     * @param rect2 Inner rectangle [left, top, right, bottom]
     * @return true if rect2 lies within rect1, false otherwise
     */
    public static final boolean rectContains(short[] rect1, short[] rect2) {
        boolean inside = false;
        // Extract coordinates from the first rectangle
        short x1 = rect1[0];
        short y1 = rect1[1];
        int w1 = rect1[2] - rect1[0];
        int h1 = rect1[3] - rect1[1];
        // Extract coordinates from the second rectangle
        short x2 = rect2[0];
        short y2 = rect2[1];
        int w2 = rect2[2] - rect2[0];
        int h2 = rect2[3] - rect2[1];
        // Verify all dimensions are non-negative and rect2 starts inside rect1
        if ((w1 | h1 | w2 | h2) >= 0 && x2 >= x1 && y2 >= y1) {
            // check containment on the x-axis
            boolean insideX = false;
            // calculate the right edges
            int rightEdge1 = w1 + x1;
            int rightEdge2 = w2 + x2;
            // An edge that ends at or before its own start can only have wrapped past the int
            // range, since the span was checked to be non-negative.
            if (rightEdge2 <= x2) {
                // rect2's right edge overflowed: rect1's must have overflowed too and reach past it
                insideX = rightEdge1 < x1 && rightEdge2 <= rightEdge1;
            } else {
                // rect1's right edge overflowed or lies at or past rect2's
                insideX = rightEdge1 < x1 || rightEdge2 <= rightEdge1;
            }
            if (insideX) {
                // check containment on the y-axis
                boolean insideY = false;
                // calculate the bottom edges
                int bottomEdge1 = h1 + y1;
                int bottomEdge2 = h2 + y2;
                if (bottomEdge2 <= y2) {
                    // rect2's bottom edge overflowed: rect1's must have overflowed too and reach past it
                    insideY = bottomEdge1 < y1 && bottomEdge2 <= bottomEdge1;
                } else {
                    // rect1's bottom edge overflowed or lies at or past rect2's
                    insideY = bottomEdge1 < y1 || bottomEdge2 <= bottomEdge1;
                }
                if (insideY) {
                    inside = true;
                }
            }
        }
        return inside;
    }

    /**
     * Reads an array of integers from a DataInputStream.
     * 
     * This method reads a short value representing the array length,
     * followed by that many integer values.
     * 
     * @param inputStream The DataInputStream to read from
     * @return The array of integers read from the stream
     * @throws Exception If an I/O error occurs while reading
     */
    public static final int[] readIntArray(DataInputStream inputStream) throws Exception {
        // A negative count read from the stream makes the array allocation throw.
        short length = inputStream.readShort();
        int[] values = new int[length];
        for (int i = 0; i < length; i++) {
            values[i] = inputStream.readInt();
        }
        return values;
    }

    /**
     * Calculates the integer square root of a number.
     * 
     * Uses the Babylonian method (Newton's method) to compute the integer square root.
     * The algorithm iteratively refines the estimate until convergence.
     * 
     * @param value The number to calculate the square root for
     * @return The integer square root of the input value, or 0 if it is not positive
     */
    public static final int isqrt(int value) {
        if (value > 0) {
            int guess = value;
            while (true) {
                // Babylonian method: x_{n+1} = (x_n + value/x_n) / 2
                int nextGuess = (value / guess + guess) >> 1;
                // Check for convergence
                if (nextGuess >= guess || nextGuess <= 0) {
                    return nextGuess >= guess ? guess : nextGuess;
                }
                // Update guess for next iteration
                guess = nextGuess;
            }
        } else {
            return 0;
        }
    }

    /**
     * Calculates the cosine of an angle, scaled by the specified value.
     * 
     * This method uses a precomputed cosine lookup table and performs symmetry
     * operations to extend the table beyond the first quadrant.
     * 
     * @param scaleValue The value to scale the result by
     * @param angle The angle in 256ths of a full turn (0-255)
     * @return The cosine of the angle scaled by scaleValue
     */
    public static final int cosScaled(int scaleValue, int angle) {
        int foldedAngle = angle;
        // Mirror angles in the second half of the turn
        if (foldedAngle >= 128) {
            // Cosine is symmetric about a half turn, so 200 maps to 56 with the same value.
            foldedAngle = 256 - foldedAngle;
        }
        // Mirror angles past a quarter turn around 64
        if (foldedAngle > 64) {
            // Angles 65..127 are mirrored to 63..1 and take the magnitude there; the sign is
            // restored below.
            foldedAngle = 128 - foldedAngle;
        }
        // Adjust the result based on the original angle's quadrant
        int result = COS_TABLE[foldedAngle] * scaleValue >> 12;
        // Cosine is negative only strictly between the quarter and three-quarter turns; 64 and 192
        // give a table value of zero anyway.
        if (angle > 64 && angle < 192) {
            result = -result;
        }
        return result;
    }

    /**
     * Opens a DataInputStream for the specified resource.
     * 
     * @param resourceName Name of the resource to open
     * @return DataInputStream for reading the resource
     * @throws Exception If the resource cannot be opened
     */
    public static final DataInputStream openDataStream(String resourceName) throws Exception {
        return new DataInputStream(ResourceLoader.open(resourceName));
    }

    /**
     * Intersects two rectangles and stores the result in the first rectangle.
     * 
     * This method modifies rect1 to contain the intersection of rect1 and rect2.
     * If the rectangles do not intersect, rect1's right or bottom edge ends up
     * before its left or top edge.
     * 
     * @param rect1 First rectangle [left, top, right, bottom], will be modified to
     *              contain the intersection result
     * @param rect2 Second rectangle [left, top, right, bottom]
     */
    public static final void intersectRect(short[] rect1, short[] rect2) {
        short x1 = rect1[0];
        short y1 = rect1[1];
        short x2 = rect2[0];
        short y2 = rect2[1];
        // The right and bottom edges, worked out as left plus span.
        long right1 = x1 + (rect1[2] - rect1[0]);
        long bottom1 = y1 + (rect1[3] - rect1[1]);
        long right2 = x2 + (rect2[2] - rect2[0]);
        long bottom2 = y2 + (rect2[3] - rect2[1]);
        // Compute the intersection coordinates
        if (x1 < x2) {
            x1 = x2;
        }
        if (y1 < y2) {
            y1 = y2;
        }
        long width = (right1 > right2 ? right2 : right1) - x1;
        long height = (bottom1 > bottom2 ? bottom2 : bottom1) - y1;
        // Clamp to the smallest int value
        if (width < 0x80000000) {
            width = 0x80000000;
        }
        if (height < 0x80000000) {
            height = 0x80000000;
        }
        // Update rect1 to contain the intersection result
        rect1[0] = (short) x1;
        rect1[1] = (short) y1;
        // The new edges are cast to short, so spans past the short range wrap.
        rect1[2] = (short) (rect1[0] + width);
        rect1[3] = (short) (rect1[1] + height);
    }

    /**
     * Finds the angle step (0-32) whose tangent in TAN_TABLE is closest to the given value.
     * 
     * @param value The tangent value, scaled so that 4096 is 1.0
     * @return The angle in 256ths of a full turn
     */
    private static final int atanLookup(int value) {
        int lower = 0;
        int upper = 32;
        int middle = 16;
        int step = 16;
        while (step > 0) {
            // Halving before the comparison moves middle by 8, 4, 2, 1 and finally 0, so after
            // five passes lower and upper bracket the value between adjacent table steps.
            step = step >> 1;
            if (TAN_TABLE[middle] > value) {
                upper = middle;
                middle = middle - step;
            } else {
                lower = middle;
                middle = middle + step;
            }
        }
        // Determine which is closer: upper or lower
        return (TAN_TABLE[upper] - value) < (value - TAN_TABLE[lower]) ? upper : lower;
    }

    /**
     * Calculates the sine of an angle, scaled by the specified value.
     * 
     * This method uses a precomputed sine lookup table and performs symmetry
     * operations to extend the table beyond the first quadrant.
     * 
     * @param scaleValue The value to scale the result by
     * @param angle The angle in 256ths of a full turn (0-255)
     * @return The sine of the angle scaled by scaleValue
     */
    public static final int sinScaled(int scaleValue, int angle) {
        int foldedAngle = angle;
        // Mirror angles in the second half of the turn
        if (foldedAngle >= 128) {
            foldedAngle = 256 - foldedAngle;
        }
        // Mirror angles past a quarter turn around 64
        if (foldedAngle > 64) {
            foldedAngle = 128 - foldedAngle;
        }
        // Adjust the result based on the original angle's quadrant
        int result = SIN_TABLE[foldedAngle] * scaleValue >> 12;
        // Sine is negative for the second half of the turn; 128 itself maps to table index 0 and
        // gives zero, so it needs no sign change.
        if (angle > 128) {
            result = -result;
        }
        return result;
    }

    /**
     * Generates a random integer in the range [lower, upper].
     * 
     * @param lower The lower bound (inclusive)
     * @param upper The upper bound (inclusive)
     * @return A random integer in the range [lower, upper]
     */
    public static int randomRange(int lower, int upper) {
        // Math.abs of Integer.MIN_VALUE stays negative, so a value below lower can come out in
        // rare cases; upper must be at least lower or the modulus is zero or negative.
        return Math.abs(RANDOM.nextInt()) % (upper - lower + 1) + lower;
    }

}
