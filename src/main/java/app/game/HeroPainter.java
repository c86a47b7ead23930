package app.game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * One animation set (skeleton): image strips cut into modules, frames built of pieces, actions
 * made of timed steps. Skeleton, the hero and actor painters, the UI and menu animations all use
 * this one model; Skeleton extends it.
 *
 * Animation file (big-endian DataInputStream, arrays as GameUtil.readShortArray/readIntArray,
 * i.e. a short count then the values):
 * <pre>
 * short stripCount
 *   per strip: UTF image name ("/bin/NAME.png" through GameUtil.loadImage)
 *              shortArray rects        x,y,w,h per strip frame
 * short skeletonCount
 *   per skeleton:
 *     intArray   modules               spriteId(strip) &lt;&lt; 16 | strip frame
 *     intArray   pieces                transform &lt;&lt; 28 | module &lt;&lt; 18 | dx(9 bit) &lt;&lt; 9 | dy(9 bit)
 *     shortArray framePieceCounts      per frame
 *     shortArray framePieceOffsets     per frame, index into pieces
 *     shortArray frameBoxes            2 per frame: body box no, attack box no
 *     shortArray bodyBoxes             4 per box: left, top, right, bottom
 *     shortArray attackBoxes           4 per box
 *     shortArray actionOffsets         per action, index into actionFrames (in ints)
 *     shortArray actionFrameCounts     steps per action
 *     intArray   actionFrames          2 ints per step: duration &lt;&lt; 10 | frame,
 *                                      offset(16 bit) &lt;&lt; 16 | id(8 bit) &lt;&lt; 8 | event(8 bit)
 *     shortArray defaultParts          part id (strip) of each swappable part
 *     per part: shortArray variants    alternative part ids, variant 1..n
 * </pre>
 * Transforms: 0 none, 1 rot90, 2 rot180, 3 rot270, 4 mirror, 5 mirror-V, 6 mirror+rot90,
 * 7 mirror+rot270.
 */
public class HeroPainter {

	/** Strip table bound for painters that carry none of their own. */
	public static SpriteRenderer[] renderers;
	/** Strips of the skeleton being drawn; swappable parts copy their layout from the default. */
	public static SpriteRenderer[] partImages;

	public int[] modules, pieces, actionFrames;
	public short[] framePieceCounts, framePieceOffsets, frameBoxes, bodyBoxes, attackBoxes;
	public short[] actionOffsets, actionFrameCounts;
	public int partCount;
	public short[] partStates, defaultParts, currentParts;
	public short[][] partVariants;
	/** Strips loaded with this skeleton. */
	public SpriteRenderer[] strips;
	/** Step data cached by prepare: event, id, forward offset, body and attack box. */
	public int stepEvent, stepId, stepOffset;
	public short[] stepBody = new short[4], stepAttack = new short[4];

	private AnimPlayer player;

	public static void bindRenderers(SpriteRenderer[] table) {
		renderers = table;
	}

	/**
	 * Reads animation file `file`; skeleton k goes to out[ids[k]] as a new Skeleton (skeletons past
	 * ids.length are skipped) and strip n to strips[n], which must be long enough. Errors are
	 * printed and leave the slots empty.
	 */
	public static void loadAll(String file, int[] ids, HeroPainter[] out, SpriteRenderer[] strips) {
		try {
			DataInputStream s = new DataInputStream(GameUtil.openResource(file));
			// If the strip count exceeds strips.length, the exception is caught and printed, and
			// the strips and skeletons after it stay empty.
			int count = s.readShort();
			for (int i = 0; i < count; i++) {
				String name = s.readUTF();
				strips[i] = new SpriteRenderer(GameUtil.loadImage(name), GameUtil.readShortArray(s));
			}
			count = s.readShort();
			// Skeletons after the ids.length-th are left unread.
			for (int k = 0; k < count && k < ids.length; k++) {
				HeroPainter p = new Skeleton();
				p.strips = strips;
				p.modules = GameUtil.readIntArray(s);
				p.pieces = GameUtil.readIntArray(s);
				p.framePieceCounts = GameUtil.readShortArray(s);
				p.framePieceOffsets = GameUtil.readShortArray(s);
				p.frameBoxes = GameUtil.readShortArray(s);
				p.bodyBoxes = GameUtil.readShortArray(s);
				p.attackBoxes = GameUtil.readShortArray(s);
				p.actionOffsets = GameUtil.readShortArray(s);
				p.actionFrameCounts = GameUtil.readShortArray(s);
				p.actionFrames = GameUtil.readIntArray(s);
				p.defaultParts = GameUtil.readShortArray(s);
				p.partCount = p.defaultParts.length;
				p.partVariants = new short[p.partCount][];
				for (int j = 0; j < p.partCount; j++) {
					p.partVariants[j] = GameUtil.readShortArray(s);
				}
				p.partStates = new short[p.partCount];
				p.currentParts = new short[p.partCount];
				out[ids[k]] = p;
			}
			s.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Opposite of loadAll: drops the listed skeletons and every strip. */
	public static void releaseAll(int[] ids, HeroPainter[] out, SpriteRenderer[] strips) {
		for (int i = 0; i < ids.length; i++) {
			out[ids[i]] = null;
		}
		// Clears the whole strip array, including strips that other painters sharing it still
		// point to.
		for (int i = 0; i < strips.length; i++) {
			strips[i] = null;
		}
	}

	/** The strip for spriteId; a default part is swapped for the part in use. */
	public SpriteRenderer getSprite(int spriteId) {
		// A painter without its own strips uses the table from bindRenderers, so that must run
		// before such a painter draws.
		SpriteRenderer[] table = strips != null ? strips : renderers;
		// There is no break: a swapped id can match a later default entry and be swapped again,
		// and the last match wins.
		for (int p = 0; p < partCount; p++) {
			if (defaultParts[p] == spriteId) {
				spriteId = currentParts[p];
			}
		}
		// Ids past the table give null rather than throwing. currentParts starts all zero in
		// loadAll, so until it is filled a default part maps to strip 0.
		return spriteId < table.length ? table[spriteId] : null;
	}

	/** Draws step `frame` of `action` with its origin at (x,y). */
	public void drawFrame(Graphics g, int action, int frame, int x, int y, boolean flip) {
		// loadAll only ever creates Skeleton instances, which this cast relies on. Any other
		// HeroPainter fails here.
		if (player == null) {
			player = new AnimPlayer((Skeleton) this);
		}
		// partImages is shared by every painter, so it is set to this painter's strips before each
		// draw.
		partImages = strips;
		player.draw(g, action, frame, x, y, flip);
	}

	/** Draws with the given part states (see getFrameSet). */
	public void draw(Graphics g, int action, int frame, int x, int y, boolean flip, short[] frameSet) {
		// A null frameSet keeps the previous states. The array is stored, not copied, so later
		// changes by the caller show in the next draw.
		if (frameSet != null) {
			partStates = frameSet;
		}
		drawFrame(g, action, frame, x, y, flip);
	}

	/** Part states, one short per part: variant &lt;&lt; 8 | param; variant 0 is the default part. */
	public short[] getFrameSet() {
		return partStates;
	}

	/**
	 * Moves state {step, tick} of `action` on by one call: the tick grows by 3 (1 in fast mode)
	 * until it reaches duration * 3, then the next step starts; after the last step it wraps to
	 * {0,0}.
	 */
	public void advance(short action, short[] state) {
		// state is {step, tick}. At duration 4 the step lasts 12 ticks: 4 calls normally, 12 in
		// fast mode.
		state[1] += ActionPlayer.fastMode ? 1 : 3;
		// Each step is two ints, hence step << 1. Duration is 5 bits (0..31). A duration of 0
		// moves on every call.
		if (state[1] >= (actionFrames[actionOffsets[action] + (state[0] << 1)] >> 10 & 31) * 3) {
			state[1] = 0;
			if (++state[0] >= actionFrameCounts[action]) {
				state[0] = 0;
			}
		}
	}

	private int stepData(int action, int frame) {
		// The second int of the step holds offset, id and event.
		return actionFrames[actionOffsets[action] + (frame << 1) + 1];
	}

	public int eventAt(int action, int frame) {
		return stepData(action, frame) & 255;
	}

	public int frameId(int action, int frame) {
		return stepData(action, frame) >> 8 & 255;
	}

	/** Caches the step's event, id, forward offset and boxes in the step* fields. */
	public void prepare(int action, int frame) {
		int data = stepData(action, frame);
		stepEvent = data & 255;
		stepId = data >> 8 & 255;
		// The arithmetic shift keeps the sign, so a negative 16-bit offset comes back negative.
		stepOffset = data >> 16;
		// The frame number is the low 10 bits of the first int, 0..1023.
		int frameNo = actionFrames[actionOffsets[action] + (frame << 1)] & 1023;
		// Frame 3 reads frameBoxes[6] for the body box and [7] for the attack box. Each box number
		// is masked to 8 bits and times 4 gives its first short.
		System.arraycopy(bodyBoxes, (frameBoxes[frameNo << 1] & 255) << 2, stepBody, 0, 4);
		System.arraycopy(attackBoxes, (frameBoxes[(frameNo << 1) + 1] & 255) << 2, stepAttack, 0, 4);
	}
}
