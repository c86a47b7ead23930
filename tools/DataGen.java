import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Writes every binary data file and placeholder image into src/main/assets/bin/ from the readable
 * sources in tools/data/. Run from the repository root: java tools/DataGen.java
 * One method per output file; add a method (and a call in main) for a new file.
 * Animation files follow the format documented in app.game.HeroPainter.
 */
public class DataGen {

	/**
	 * Both paths are relative to the working directory, so the tool only finds its files when run
	 * from the repository root.
	 */
	static final String OUT = "src/main/assets/bin/", DATA = "tools/data/";
	static final String CJK = "WenQuanYi Micro Hei";

	public static void main(String[] args) throws Exception {
		// Creates bin/ and bin/anim/; battel/ is made later by stageCard.
		new File(OUT + "anim").mkdirs();
		uiFiles();
		menuAnim();
		heroAnim();
		// Must run after uiFiles, because buttons reads the BOXES and WORDS that uiFiles fills.
		menuImages();
		writeLevels();
		actorAnim();
		writeTasks();
	}

	// ---------------------------------------------------------------- animation file builder

	/** One animation file: strips shared by its skeletons. */
	static class AnimFile {
		List<String> stripNames = new ArrayList<>();
		List<List<Integer>> stripRects = new ArrayList<>();
		List<Skel> skels = new ArrayList<>();

		/**
		 * Strip indices follow call order, and a name is not looked up, so adding the same image
		 * twice gives two strips.
		 */
		int strip(String image) {
			stripNames.add(image);
			stripRects.add(new ArrayList<>());
			return stripNames.size() - 1;
		}

		/** Frame (x,y,w,h) of strip s, reused when already there. */
		int rect(int s, int x, int y, int w, int h) {
			List<Integer> r = stripRects.get(s);
			for (int i = 0; i < r.size(); i += 4) {
				if (r.get(i) == x && r.get(i + 1) == y && r.get(i + 2) == w && r.get(i + 3) == h) {
					return i / 4;
				}
			}
			r.add(x); r.add(y); r.add(w); r.add(h);
			return r.size() / 4 - 1;
		}

		Skel skel() {
			Skel k = new Skel();
			skels.add(k);
			return k;
		}

		void write(String name) throws Exception {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(bytes);
			// Every list goes out as a short count followed by its values, in exactly this field
			// order; the reader depends on the order.
			o.writeShort(stripNames.size());
			for (int s = 0; s < stripNames.size(); s++) {
				o.writeUTF(stripNames.get(s));
				shorts(o, stripRects.get(s));
			}
			o.writeShort(skels.size());
			for (Skel k : skels) {
				ints(o, k.modules); ints(o, k.pieces);
				shorts(o, k.pieceCounts); shorts(o, k.pieceOffsets);
				shorts(o, k.frameBoxes); shorts(o, k.bodyBoxes); shorts(o, k.attackBoxes);
				shorts(o, k.actionOffsets); shorts(o, k.actionCounts); ints(o, k.actionFrames);
				shorts(o, k.defaultParts);
				// No count precedes the variant lists. A reader can take it from defaultParts,
				// whose count equals it in every skeleton built here (7 for the heroes, 0
				// elsewhere).
				for (List<Integer> v : k.variants) {
					shorts(o, v);
				}
			}
			Files.write(new File(OUT + name).toPath(), bytes.toByteArray());
		}
	}

	/** One skeleton: modules, frames of pieces, boxes, actions of steps, parts. */
	static class Skel {
		List<Integer> modules = new ArrayList<>(), pieces = new ArrayList<>(), pieceCounts = new ArrayList<>(),
				pieceOffsets = new ArrayList<>(), frameBoxes = new ArrayList<>(), bodyBoxes = new ArrayList<>(),
				attackBoxes = new ArrayList<>(), actionOffsets = new ArrayList<>(), actionCounts = new ArrayList<>(),
				actionFrames = new ArrayList<>(), defaultParts = new ArrayList<>();
		List<List<Integer>> variants = new ArrayList<>();
		List<int[]> cur = new ArrayList<>();

		/** Adds a piece to the frame being built: strip frame f of strip s, top-left (dx,dy). */
		Skel piece(int s, int f, int dx, int dy) {
			// A module is strip in the high bits and strip frame in the low 16, so f must stay
			// below 65536; e.g. s=2, f=5 gives 0x20005.
			int module = modules.indexOf(s << 16 | f);
			if (module < 0) {
				modules.add(s << 16 | f);
				module = modules.size() - 1;
			}
			cur.add(new int[] { module, dx, dy });
			return this;
		}

		/** Covers w x h at (x,y) with pieces cut from the 64x64 colour block at (bx,by) of strip s. */
		Skel fill(AnimFile a, int s, int bx, int by, int x, int y, int w, int h) {
			for (int py = 0; py < h; py += 64) {
				for (int px = 0; px < w; px += 64) {
					piece(s, a.rect(s, bx, by, Math.min(64, w - px), Math.min(64, h - py)), x + px, y + py);
				}
			}
			return this;
		}

		/**
		 * Boxes are deduplicated, so equal boxes share one index.
		 */
		static int box(List<Integer> boxes, int[] b) {
			for (int i = 0; i < boxes.size(); i += 4) {
				if (boxes.get(i) == b[0] && boxes.get(i + 1) == b[1] && boxes.get(i + 2) == b[2] && boxes.get(i + 3) == b[3]) {
					return i / 4;
				}
			}
			for (int v : b) {
				boxes.add(v);
			}
			return boxes.size() / 4 - 1;
		}

		/** Ends the frame being built; body and attack boxes are left, top, right, bottom. */
		int frame(int[] body, int[] attack) {
			// Pieces added with piece() since the last frame() belong to this frame; cur is
			// cleared afterwards so the next frame starts empty.
			pieceOffsets.add(pieces.size());
			pieceCounts.add(cur.size());
			for (int[] p : cur) {
				// Packs module<<18, then dx and dy as 9-bit two's complement, so offsets must lie
				// in -256..255. E.g. module 3, dx -8, dy -88 gives 786432 + 504<<9 + 424 =
				// 1044904.
				pieces.add(p[0] << 18 | (p[1] & 511) << 9 | (p[2] & 511));
			}
			cur.clear();
			// Two entries per frame: the body box index, then the attack box index.
			frameBoxes.add(box(bodyBoxes, body));
			frameBoxes.add(box(attackBoxes, attack));
			return pieceCounts.size() - 1;
		}

		/** Adds an action; each step is {frame, duration, event, id, offset}. */
		int action(int[]... steps) {
			// actionFrames holds two ints per step, so an offset is twice the number of earlier
			// steps.
			actionOffsets.add(actionFrames.size());
			actionCounts.add(steps.length);
			for (int[] st : steps) {
				// The frame must stay below 1024 because the duration takes the bits above it;
				// e.g. frame 2 for 3 ticks gives 3<<10|2 = 3074.
				actionFrames.add(st[1] << 10 | st[0]);
				// Event and id keep only their low 8 bits; e.g. event 5, id 6, offset 0 gives
				// 6<<8|5 = 1541.
				actionFrames.add(st[4] << 16 | (st[3] & 255) << 8 | (st[2] & 255));
			}
			return actionCounts.size() - 1;
		}
	}

	static void shorts(DataOutputStream o, List<Integer> v) throws Exception {
		o.writeShort(v.size());
		for (int x : v) {
			// writeShort keeps only the low 16 bits of each value.
			o.writeShort(x);
		}
	}

	static void ints(DataOutputStream o, List<Integer> v) throws Exception {
		o.writeShort(v.size());
		for (int x : v) {
			o.writeInt(x);
		}
	}

	static int[] step(int frame, int duration) {
		return new int[] { frame, duration, 0, 0, 0 };
	}

	// ---------------------------------------------------------------- images

	/** A row of 64x64 solid blocks, one per colour. */
	static void blocks(String name, int[] colors) throws Exception {
		BufferedImage img = new BufferedImage(64 * colors.length, 64, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		for (int i = 0; i < colors.length; i++) {
			g.setColor(new Color(colors[i]));
			g.fillRect(i * 64, 0, 64, 64);
		}
		ImageIO.write(img, "png", new File(OUT + name + ".png"));
	}

	static int lighter(int c) {
		// Averages each channel with 255; e.g. 0x2b3a5c becomes 0x959cad.
		return ((c >> 16 & 255) + 255) / 2 << 16 | ((c >> 8 & 255) + 255) / 2 << 8 | ((c & 255) + 255) / 2;
	}

	static void word(Graphics2D g, String s, int x, int y, int w, int h, int size, int color) {
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setFont(new Font(CJK, Font.BOLD, size));
		g.setColor(new Color(color));
		FontMetrics fm = g.getFontMetrics();
		// Centres the text in the w x h box; the baseline is the top of the centred line plus the
		// ascent.
		g.drawString(s, x + (w - fm.stringWidth(s)) / 2, y + (h - fm.getHeight()) / 2 + fm.getAscent());
	}

	// ---------------------------------------------------------------- UI layout + UI skeleton

	/** Looks of tools/data/ui_layout.txt: letter, colour, text colour. */
	static final String LOOKS = "PQBHTSDMXGN";
	/**
	 * The index of a letter in LOOKS selects both colours, so LOOKS, LOOK_COLORS and TEXT_COLORS
	 * must keep the same length and order.
	 */
	static final int[] LOOK_COLORS = { 0x2b3a5c, 0x1c2233, 0x8a5a2b, 0xf0c040, 0xe07020, 0x305080, 0x4a4a58, 0x40b040, 0xd02020, 0xff4060, 0x707070 };
	static final int[] TEXT_COLORS = { 0xffffff, 0xffffff, 0xffffff, 0x202020, 0x202020, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0x202020, 0xdddddd };

	/**
	 * ui.lay: string table (empty), then per group the items of 18 shorts; ui.ani: one skeleton
	 * with one action per distinct look (base looks one step, active looks blink in two steps);
	 * anim/ui.png colour blocks, anim/uitext.png the words.
	 */
	/** Boxes and words of the items "group item", for the images that carry their buttons. */
	static Map<String, int[]> BOXES = new HashMap<>();
	static Map<String, String> WORDS = new HashMap<>();

	static void uiFiles() throws Exception {
		// Group numbers in ui_layout.txt must lie in 0..55.
		short[][][] groups = new short[56][][];
		AnimFile a = new AnimFile();
		int blocks = a.strip("anim/ui"), words = a.strip("anim/uitext");
		Skel k = a.skel();
		Map<String, Integer> actions = new HashMap<>();
		List<String> texts = new ArrayList<>();
		List<int[]> textRects = new ArrayList<>();
		for (String line : Files.readAllLines(new File(DATA + "ui_layout.txt").toPath(), StandardCharsets.UTF_8)) {
			// Fields: group, item, x, y, w, h, base look, active look, then an optional value for
			// field 14 and an optional label, where "_" means no label.
			String[] f = line.trim().split("\\s+");
			// Only an untrimmed leading "#" marks a comment; lines with fewer than 8 fields are
			// skipped.
			if (line.startsWith("#") || f.length < 8) {
				continue;
			}
			int group = Integer.parseInt(f[0]), item = Integer.parseInt(f[1]);
			int x = Integer.parseInt(f[2]), y = Integer.parseInt(f[3]), w = Integer.parseInt(f[4]), h = Integer.parseInt(f[5]);
			// Labels come from a whitespace split, so they never contain spaces. That is what lets
			// split(" ")[0] recover them from textKey below.
			String label = f.length > 9 && !f[9].equals("_") ? f[9] : "";
			BOXES.put(group + " " + item, new int[] { x, y, w, h });
			WORDS.put(group + " " + item, label);
			// Grows the group to item + 1 slots; items never named are written as empty().
			if (groups[group] == null || groups[group].length <= item) {
				short[][] grown = new short[item + 1][];
				if (groups[group] != null) {
					System.arraycopy(groups[group], 0, grown, 0, groups[group].length);
				}
				groups[group] = grown;
			}
			short[] it = empty();
			// Stored relative to (200, 32); e.g. x=260, y=40 is stored as 60, 8. BOXES keeps the
			// raw values.
			it[9] = (short) (x - 200);
			it[10] = (short) (y - 32);
			it[11] = (short) w;
			it[12] = (short) h;
			it[14] = (short) (f.length > 8 ? Integer.parseInt(f[8]) : 2);
			// Column 6 (base look) goes to field 3 and column 7 (active look) to field 16; "-"
			// leaves the -1 from empty().
			for (int field = 3, col = 6; col <= 7; field = 16, col++) {
				if (f[col].equals("-")) {
					continue;
				}
				int look = LOOKS.indexOf(f[col]);
				boolean blink = col == 7;
				// Items with the same look, size, label and blink share one action.
				String key = look + " " + w + " " + h + " " + label + " " + blink;
				Integer id = actions.get(key);
				if (id == null) {
					int textFrame = -1;
					if (!label.isEmpty()) {
						// Text is capped at 160 wide, the width of uitext.png. Each distinct word
						// gets a 24-pixel row at y = index * 24, drawn at size 13 when the item is
						// under 28 high, else 17.
						String textKey = label + " " + TEXT_COLORS[look] + " " + (h < 28) + " " + Math.min(w, 160);
						if (!texts.contains(textKey)) {
							texts.add(textKey);
							textRects.add(new int[] { TEXT_COLORS[look], h < 28 ? 13 : 17, Math.min(w, 160) });
						}
						textFrame = a.rect(words, 0, texts.indexOf(textKey) * 24, Math.min(w, 160), 24);
					}
					// w - w/2 keeps odd widths whole; e.g. w=45 spans -22..23.
					int[] box = { -w / 2, -h / 2, w - w / 2, h - h / 2 };
					int[][] steps = new int[blink ? 2 : 1][];
					for (int s = 0; s < steps.length; s++) {
						// The second, blinking step uses the block LOOKS.length() further on, the
						// lighter copy written at 632.
						k.fill(a, blocks, (look + s * LOOKS.length()) * 64, 0, -w / 2, -h / 2, w, h);
						if (textFrame >= 0) {
							k.piece(words, textFrame, -Math.min(w, 160) / 2, -12);
						}
						steps[s] = step(k.frame(box, box), 4);
					}
					id = k.action(steps);
					actions.put(key, id);
				}
				it[field] = (short) (int) id;
			}
			groups[group][item] = it;
		}
		// layout file
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bytes);
		// Empty string table.
		o.writeShort(0);
		o.writeShort(groups.length);
		for (short[][] g : groups) {
			if (g == null) {
				// A group never named is written as one empty item.
				g = new short[1][];
			}
			o.writeShort(g.length);
			for (short[] it : g) {
				for (short v : it != null ? it : empty()) {
					o.writeShort(v);
				}
			}
		}
		Files.write(new File(OUT + "ui.lay").toPath(), bytes.toByteArray());
		a.write("ui.ani");
		int[] colors = new int[LOOK_COLORS.length * 2];
		for (int i = 0; i < LOOK_COLORS.length; i++) {
			colors[i] = LOOK_COLORS[i];
			colors[i + LOOK_COLORS.length] = lighter(LOOK_COLORS[i]);
		}
		blocks("anim/ui", colors);
		// Needs at least one label, since BufferedImage rejects a height of 0.
		BufferedImage img = new BufferedImage(160, 24 * texts.size(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		for (int i = 0; i < texts.size(); i++) {
			word(g, texts.get(i).split(" ")[0], 0, i * 24, textRects.get(i)[2], 24, textRects.get(i)[1], textRects.get(i)[0]);
		}
		ImageIO.write(img, "png", new File(OUT + "anim/uitext.png"));
	}

	/** An item with no look and a 1x1 box at the layout origin. */
	static short[] empty() {
		short[] it = new short[18];
		// -1 means no look in either field.
		it[3] = it[16] = -1;
		it[11] = it[12] = 1;
		it[14] = 2;
		return it;
	}

	// ---------------------------------------------------------------- title menu skeleton

	/**
	 * menu.ani: actions 0 and 1 the intro pair (played once), 2 and 3 their loops, 4-7 the four
	 * decorations; anim/menu.png colour blocks.
	 */
	static void menuAnim() throws Exception {
		int[] colors = { 0xc03030, 0x3050c0, 0x30a050, 0x9040b0, 0xff8080, 0x8090ff, 0x80e0a0, 0xd090f0 };
		blocks("anim/menu", colors);
		AnimFile a = new AnimFile();
		int s = a.strip("anim/menu");
		Skel k = a.skel();
		int[] box = { -30, -55, 30, 55 };
		for (int fig = 0; fig < 2; fig++) {
			// The intro alternates the base block with its lighter copy (fig + 4), raised 5
			// pixels.
			int f0 = k.fill(a, s, fig * 64, 0, -30, -55, 60, 110).frame(box, box);
			int f1 = k.fill(a, s, (fig + 4) * 64, 0, -30, -60, 60, 110).frame(box, box);
			k.action(step(f0, 6), step(f1, 6), step(f0, 6), step(f1, 6));
		}
		for (int fig = 0; fig < 2; fig++) {
			int f0 = k.fill(a, s, fig * 64, 0, -30, -55, 60, 110).frame(box, box);
			int f1 = k.fill(a, s, fig * 64, 0, -30, -58, 60, 110).frame(box, box);
			k.action(step(f0, 8), step(f1, 8));
		}
		int[] small = { -12, -12, 12, 12 };
		for (int d = 0; d < 4; d++) {
			// Decorations alternate blocks 2 and 3 with their lighter copies 6 and 7. Durations of
			// 5 to 8 ticks keep the four out of step.
			int f0 = k.fill(a, s, (d % 2 + 2) * 64, 0, -12, -12, 24, 24).frame(small, small);
			int f1 = k.fill(a, s, (d % 2 + 6) * 64, 0, -14, -14, 28, 28).frame(small, small);
			k.action(step(f0, 5 + d), step(f1, 5 + d));
		}
		a.write("menu.ani");
	}

	// ---------------------------------------------------------------- hero skeletons

	/**
	 * hero.ani, skeletons in order: hero normal, hero special mode, special-mode aura, item icons
	 * (for Game.sprites 0, 50, 63 and the icon painter). The hero has 7 swappable parts (0 and 3
	 * weapon, 5 armour, 6 class-1 look, others unused), each with 15 variants; actions 0-40 (the
	 * hero's states), the attacks hit on their middle step (id = action % 8): the light combo 4-7
	 * and the get-up attack 17 with event 1, the heavy combo 8-11 and the skills 21-40 with event 5,
	 * whose hits shake the screen.
	 */
	static void heroAnim() throws Exception {
		int[] body = { 0x3060d0, 0x282828, 0xffe040, 0xffffff };
		blocks("anim/hero", body);
		int[] partColors = new int[16];
		for (int i = 0; i < 16; i++) {
			partColors[i] = Color.HSBtoRGB(i / 16f, 0.8f, 0.9f) & 0xffffff;
			BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(partColors[i]));
			g.fillRect(0, 0, 16, 16);
			ImageIO.write(img, "png", new File(OUT + "anim/pc" + i + ".png"));
		}
		AnimFile a = new AnimFile();
		int bodyStrip = a.strip("anim/hero");
		int[] partStrip = new int[7];
		for (int p = 0; p < 7; p++) {
			partStrip[p] = a.strip("anim/pc" + p);
			// Frame 0 of each part strip, which the piece calls at 726 and 728 refer to.
			a.rect(partStrip[p], 0, 0, 16, 16);
		}
		List<Integer> variants = new ArrayList<>();
		for (int v = 1; v < 16; v++) {
			// Separate strip entries for pc1..pc15, even where pc1..pc6 already have strips above;
			// entries are strip indices.
			variants.add(a.strip("anim/pc" + v));
			a.rect(variants.get(v - 1), 0, 0, 16, 16);
		}
		int iconStrip = a.strip("anim/icons");
		int[] bodyBox = { -18, -72, 18, 0 }, none = { 0, 0, 0, 0 }, hit = { 0, -60, 60, -10 };
		for (int mode = 0; mode < 2; mode++) {
			Skel k = a.skel();
			int[] frames = new int[3];
			for (int f = 0; f < 3; f++) {
				// Frame 0 idle, 1 bobbed up 2 pixels, 2 the strike with the weapon out and the hit
				// box.
				int bob = f == 1 ? -2 : 0;
				k.fill(a, bodyStrip, mode * 64, 0, -18, -72 + bob, 36, 72);
				k.piece(partStrip[3], 0, -8, -88 + bob).piece(partStrip[5], 0, -8, -60 + bob).piece(partStrip[6], 0, -24, -60 + bob);
				int wx = f == 2 ? 30 : 14;
				k.piece(partStrip[0], 0, wx, -50 + bob).piece(partStrip[0], 0, wx + (f == 2 ? 16 : 0), f == 2 ? -50 : -34);
				frames[f] = k.frame(bodyBox, f == 2 ? hit : none);
			}
			for (int act = 0; act <= 40; act++) {
				if (act >= 4 && act <= 11 || act == 17 || act >= 21) {
					// E.g. act 22 gets event 5 and id 6; act 17 gets event 1 and id 1.
					k.action(step(frames[0], 2), new int[] { frames[2], 3, act >= 8 && act != 17 ? 5 : 1, act % 8, 0 }, step(frames[0], 2));
				} else {
					k.action(step(frames[0], 4), step(frames[1], 4));
				}
			}
			for (int p = 0; p < 7; p++) {
				k.defaultParts.add(partStrip[p]);
				// The same list object serves all 7 parts of both skeletons.
				k.variants.add(variants);
			}
		}
		Skel aura = a.skel();
		int[] auraFrames = new int[4];
		for (int f = 0; f < 4; f++) {
			auraFrames[f] = aura.fill(a, bodyStrip, (2 + f % 2) * 64, 0, -30 - f * 2, -4, 60 + f * 4, 8).frame(none, none);
		}
		aura.action(step(auraFrames[0], 2), step(auraFrames[1], 2), step(auraFrames[2], 2), step(auraFrames[3], 2));
		// item icons: action n shows colour block n % 16
		Skel icons = a.skel();
		int[] iconFrames = new int[16];
		for (int i = 0; i < 16; i++) {
			iconFrames[i] = icons.piece(iconStrip, a.rect(iconStrip, i * 28, 0, 28, 28), -14, -14).frame(none, none);
		}
		for (int n = 0; n < 256; n++) {
			// Action n shows frame n % 16; e.g. action 37 shows block 5.
			icons.action(step(iconFrames[n % 16], 4));
		}
		BufferedImage img = new BufferedImage(16 * 28, 28, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		for (int i = 0; i < 16; i++) {
			g.setColor(new Color(partColors[i]));
			g.fillRect(i * 28, 0, 28, 28);
		}
		ImageIO.write(img, "png", new File(OUT + "anim/icons.png"));
		a.write("hero.ani");
	}

	// ---------------------------------------------------------------- menu images

	/**
	 * mainmenu and buygame carry group 3's and group 55's buttons with their words, as in the
	 * layout; moregame, help, pauseback (half width, mirrored by MenuScreen); eloading (progress
	 * bar), hasbuy and passed (stamps).
	 */
	static void menuImages() throws Exception {
		// The returned Graphics draws on the image page just made; buttons writes that image
		// again, so it must follow its page call directly.
		buttons(page("mainmenu", 640, 384, 0x203048, ""), 3, 1, 6);
		buttons(page("buygame", 640, 384, 0x302030, "购买完整版，继续征程"), 55, 3, 4);
		page("moregame", 640, 384, 0x304020, "更多游戏");
		page("help", 640, 384, 0x283848, "帮助：点击按钮攻击、施放技能，拖动移动");
		page("pauseback", 320, 384, 0x182030, "");
		page("eloading", 230, 16, 0xff4060, "");
		page("hasbuy", 32, 32, 0xd02020, "已购");
		page("passed", 60, 24, 0x30a050, "通关");
	}

	/** Draws items first..last of a group as buttons on the image last made by page. */
	static void buttons(Graphics2D g, int group, int first, int last) throws Exception {
		for (int i = first; i <= last; i++) {
			// Raw layout coordinates, so a button lands where the layout puts it. The item must
			// exist in ui_layout.txt, or b is null.
			int[] b = BOXES.get(group + " " + i);
			g.setColor(new Color(LOOK_COLORS[2]));
			g.fillRect(b[0], b[1], b[2], b[3]);
			word(g, WORDS.get(group + " " + i), b[0], b[1], b[2], b[3], 20, 0xffffff);
		}
		ImageIO.write(lastPage, "png", new File(OUT + lastName + ".png"));
	}

	static BufferedImage lastPage;
	static String lastName;

	/** A solid image with a centred word, written to bin/NAME.png. */
	static Graphics2D page(String name, int w, int h, int color, String text) throws Exception {
		lastPage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		lastName = name;
		Graphics2D g = lastPage.createGraphics();
		g.setColor(new Color(color));
		g.fillRect(0, 0, w, h);
		// The word is centred in at most the top 200 pixels, at size 13 on images under 40 high.
		word(g, text, 0, 0, w, Math.min(h, 200), h < 40 ? 13 : 22, 0xffffff);
		ImageIO.write(lastPage, "png", new File(OUT + name + ".png"));
		return g;
	}

	// ---------------------------------------------------------------- levels (app.game.Game.loadMap)

	/**
	 * tools/data/levels.txt -> mapN.dat / stageN.dat; also the stage cards and name images of
	 * the hub's stage rows and the "equipped" badge (Game.equippedMark).
	 */
	static void writeLevels() throws Exception {
		// A small state machine: "map N" or "stage N" opens a file, the directives fill it, and
		// "end" writes it. A directive before the first open has no stream.
		ByteArrayOutputStream buf = null, acts = new ByteArrayOutputStream(), trig = new ByteArrayOutputStream();
		DataOutputStream o = null, a = null, t = null;
		List<String[]> stages = new ArrayList<>();
		String file = null;
		int nActs = 0, nTrig = 0;
		for (String line : Files.readAllLines(new File(DATA + "levels.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] w = line.trim().split("\\s+");
			if (w[0].isEmpty() || w[0].startsWith("#")) {
				continue;
			}
			switch (w[0]) {
			case "map":
			case "stage":
				// With more than two words the line adds a stage row of chapter, scene and name
				// instead of opening a file.
				if (w.length == 2) {
					file = w[0] + w[1] + ".dat";
					o = new DataOutputStream(buf = new ByteArrayOutputStream());
					a = new DataOutputStream(acts = new ByteArrayOutputStream());
					t = new DataOutputStream(trig = new ByteArrayOutputStream());
					nActs = nTrig = 0;
					stages.clear();
				} else {
					stages.add(new String[] { w[1], w[2], w[3] });
				}
				break;
			case "back":
				o.writeUTF(w[1].equals("-") ? "" : w[1]);
				// Integer.decode also accepts 0x and # colour notation.
				o.writeInt(Integer.decode(w[2]));
				break;
			case "music":
				o.writeByte(Integer.parseInt(w[1]));
				break;
			case "actor":
				// the 28-short record Actor.spawn takes
				short[] r = new short[28];
				// Maps the 14 input numbers to their record slots; e.g. word 1 goes to slot 0,
				// word 2 to slot 6, word 5 to slot 2. An actor line needs 15 words.
				int[] at = { 0, 6, 8, 9, 2, 10, 11, 12, 13, 15, 14, 17, 18, 19 };
				for (int i = 0; i < at.length; i++) {
					r[at[i]] = Short.parseShort(w[i + 1]);
				}
				r[16] = r[15];
				// Every record is preceded by its length, 28.
				a.writeShort(28);
				for (short v : r) {
					a.writeShort(v);
				}
				nActs++;
				break;
			case "trigger":
				for (int i = 1; i <= 6; i++) {
					t.writeShort(Integer.parseInt(w[i]));
				}
				t.writeUTF(w.length > 7 ? w[7] : "");
				nTrig++;
				break;
			case "end":
				// Only map files carry stage rows and triggers; stage files end with their actors.
				if (file.startsWith("map")) {
					o.writeByte(stages.size());
					for (int i = 0; i < stages.size(); i++) {
						for (String v : stages.get(i)) {
							o.writeUTF(v);
						}
						stageCard(stages.get(i)[0], i, stages.get(i)[1], stages.get(i)[2]);
					}
				}
				o.writeShort(nActs);
				o.write(acts.toByteArray());
				if (file.startsWith("map")) {
					o.writeShort(nTrig);
					o.write(trig.toByteArray());
				}
				Files.write(new File(OUT + file).toPath(), buf.toByteArray());
				break;
			default:
				// size, walk, start: plain shorts
				for (int i = 1; i < w.length; i++) {
					o.writeShort(Integer.parseInt(w[i]));
				}
			}
		}
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x30d060));
		g.fillRect(0, 0, 16, 16);
		ImageIO.write(img, "png", new File(OUT + "equipped.png"));
	}

	/**
	 * Stage select card battel/SCENE.png (133x98, the size of UI item 31/6) naming chapter MAP, its
	 * name image battel/mingzi_NAME.png and the picture of card slot ROW, battel/sceneROW.png, drawn
	 * over the card at 23,75 and 23,20 (GameScene.drawBattleScene).
	 */
	static void stageCard(String map, int row, String scene, String name) throws Exception {
		// Every card name is drawn over the card at 23,75 and the picture at 23,20.
		new File(OUT + "battel").mkdirs();
		int[][] parts = { { 133, 98, 0x8a4a2b }, { 87, 20, 0x2b3a5c }, { 87, 50, 0x40708a } };
		String[] files = { scene, "mingzi_" + name, "scene" + row };
		String[] words = { "第" + map + "章", "第" + name + "关", "" };
		for (int i = 0; i < 3; i++) {
			BufferedImage img = new BufferedImage(parts[i][0], parts[i][1], BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(parts[i][2]));
			g.fillRect(0, 0, parts[i][0], parts[i][1]);
			// the card's word sits right of the "passed" badge (60x24 at 10,5)
			word(g, words[i], i == 0 ? 70 : 0, 0, parts[i][0] - (i == 0 ? 70 : 0), i == 0 ? 20 : parts[i][1], 14, 0xffffff);
			ImageIO.write(img, "png", new File(OUT + "battel/" + files[i] + ".png"));
		}
	}

	/**
	 * actor.ani, skeletons in order: enemy, heavy enemy, elite enemy, crate (Game.sprites 1-4;
	 * actions 0-12 = Enemy states, 2 strikes on its middle step), effects (Game.sprites 60:
	 * 64 actions, a growing flash) and the pet (Game.sprites 5: actions 0-2 = Summon states).
	 */
	static void actorAnim() throws Exception {
		int[] colors = { 0xb03030, 0x703080, 0xd08020, 0x8a6a3a, 0xffff80, 0x40e0d0 };
		blocks("anim/actor", colors);
		AnimFile a = new AnimFile();
		int s = a.strip("anim/actor");
		int[] none = { 0, 0, 0, 0 }, hit = { 0, -60, 50, -10 };
		for (int kind = 0; kind < 4; kind++) {
			Skel k = a.skel();
			// The crate is 40x40 and the heavy enemy 44 wide; the others are 36x72.
			int w = kind == 3 ? 40 : kind == 1 ? 44 : 36, h = kind == 3 ? 40 : 72;
			int[] body = { -w / 2, -h, w / 2, 0 };
			int f0 = k.fill(a, s, kind * 64, 0, -w / 2, -h, w, h).frame(body, none);
			int f1 = k.fill(a, s, kind * 64, 0, -w / 2, -h - 2, w, h).frame(body, none);
			int f2 = k.fill(a, s, kind * 64, 0, -w / 2 + 6, -h, w, h).frame(body, hit);
			for (int act = 0; act <= 12; act++) {
				// The crate never strikes; the other kinds hit with event 1, id 0.
				if (act == 2 && kind != 3) {
					k.action(step(f0, 3), new int[] { f2, 3, 1, 0, 0 }, step(f0, 3));
				} else {
					k.action(step(f0, 4), step(f1, 4));
				}
			}
		}
		Skel fx = a.skel();
		int[] flashFrames = new int[3];
		for (int f = 0; f < 3; f++) {
			// Flash squares of 16, 32 and 48.
			int d = 8 + f * 8;
			flashFrames[f] = fx.fill(a, s, 4 * 64, 0, -d, -d, d * 2, d * 2).frame(none, none);
		}
		for (int n = 0; n < 64; n++) {
			// All 64 actions are the same flash.
			fx.action(step(flashFrames[0], 2), step(flashFrames[1], 2), step(flashFrames[2], 2));
		}
		Skel pet = a.skel();
		// it floats above the head of whoever it stands beside
		int[] petBody = { -12, -112, 12, -88 };
		int p0 = pet.fill(a, s, 5 * 64, 0, -12, -112, 24, 24).frame(petBody, none);
		int p1 = pet.fill(a, s, 5 * 64, 0, -12, -116, 24, 24).frame(petBody, none);
		for (int act = 0; act < 3; act++) {
			pet.action(step(p0, 3), step(p1, 3));
		}
		a.write("actor.ani");
	}

	// ---------------------------------------------------------------- tasks

	/** task.dat for TaskInfo.loadTasks from tasks.txt (format in its header). */
	static void writeTasks() throws Exception {
		List<String> lines = new ArrayList<>();
		for (String line : Files.readAllLines(new File(DATA + "tasks.txt").toPath(), StandardCharsets.UTF_8)) {
			// Lines are not trimmed, so a line of spaces is read as a task.
			if (!line.isEmpty() && !line.startsWith("#")) {
				lines.add(line);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bytes);
		o.writeShort(lines.size());
		for (String line : lines) {
			// split drops trailing empty fields, so every field must be non-empty; "-" marks an
			// absent one.
			String[] f = line.split("\\|");
			o.writeByte(Integer.parseInt(f[0]));
			o.writeByte(Integer.parseInt(f[1]));
			for (int i = 2; i < 6; i++) {
				o.writeUTF(f[i]);
			}
			for (int i = 6; i < 10; i++) {
				// Flag byte 0 and nothing else for "-".
				if (f[i].equals("-")) {
					o.writeByte(0);
					continue;
				}
				String[] v = f[i].split(",");
				o.writeByte(1);
				o.writeShort(Integer.parseInt(v[0]));
				// Fields 6 and 7 need at least two values for this byte. Fields 8 and 9 write
				// first and last, so a single "5" is written as 5, 5; "12,3,40" in field 6 gives
				// 12, 3, 40.
				if (i < 8) {
					o.writeByte(Integer.parseInt(v[1]));
				}
				o.writeShort(Integer.parseInt(v[v.length - 1]));
			}
		}
		Files.write(new File(OUT + "task.dat").toPath(), bytes.toByteArray());
	}
}
