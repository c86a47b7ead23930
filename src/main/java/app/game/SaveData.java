package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Saved hero-side data: the outfit, the collected shop suits, the death count, and the hero
 * snapshot written to the RMS_SJL_ROL_HD2 record.
 */
public final class SaveData {
	// outfit level per slot type: [0] weapon (parts 0 and 3), [1] armour (part 5)
	public static int[][] appearance = new int[6][2];
	// shop suits 0-4 = gear 6-10, 5-9 = gear 18-22: owned flag, equipped key, gear id
	public static boolean[] collected = new boolean[10];
	public static int[] collectedIds = new int[10];
	public static int[] collectedTypes = new int[10];
	public static int deathCount;
	/** Hero snapshot (role record payload), null until captured or loaded. */
	public static byte[] hero;

	/**
	 * Serializes the hero: money and iron, stats, experience, play time, skills, slots, extra
	 * stats, outfit, then the equipped and bag entries.
	 */
	public static void captureHero(Hero h) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(Game.gold);
			out.writeInt(Game.iron);
			GameUtil.writeIntArray(h.stats, out);
			out.writeInt(h.exp);
			out.writeInt(h.animTime);
			out.writeInt(h.goldTotal);
			// The count goes first so applyHero can loop by it; it must not exceed h.skills.length
			// of the hero it is applied to.
			out.writeShort(h.skills.length);
			for (int i = 0; i < h.skills.length; ++i) {
				out.writeInt(h.skills[i].level);
				out.writeInt(h.skills[i].getSpent());
			}
			GameUtil.writeShortArray(h.skillSlotIds, out);
			GameUtil.writeShortArray(h.skillSlotLevels, out);
			GameUtil.writeIntArray(h.slotItemIds, out);
			GameUtil.writeShortArray(h.statExtra, out);
			// Rows are written in index order; applyHero replaces each row with the array read
			// back, whatever its length.
			for (int i = 0; i < appearance.length; ++i) {
				GameUtil.writeIntArray(appearance[i], out);
			}
			writeEntries(h.equipped, out);
			writeEntries(h.bag, out);
			// hero is replaced only after every write succeeded; a failed capture leaves the
			// previous snapshot.
			hero = bytes.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void writeEntries(Hashtable table, DataOutputStream out) throws Exception {
		// Count as a short, then the entries in enumeration order; readEntries re-keys them, so
		// the order does not matter.
		out.writeShort(table.size());
		Enumeration elements = table.elements();
		while (elements.hasMoreElements()) {
			Equipment entry = (Equipment) elements.nextElement();
			GameUtil.writeShortArray(entry.attrs, out);
			GameUtil.writeShortArray(entry.stats, out);
		}
	}

	private static void readEntries(Hashtable table, DataInputStream in) throws Exception {
		// Cleared first, so what Hero.init put in the table is replaced, not added to.
		table.clear();
		// A count of zero or below leaves the table empty.
		for (int left = in.readShort(); left > 0; --left) {
			Equipment entry = new Equipment();
			entry.attrs = GameUtil.readShortArray(in);
			entry.stats = GameUtil.readShortArray(in);
			// Keyed by the packed value: two entries that pack alike keep only the one read last.
			table.put(String.valueOf(entry.getPacked()), entry);
		}
	}

	/**
	 * Puts the loaded snapshot on a freshly built hero (continue), replacing what Hero.init set
	 * up, then recomputes the derived stats keeping HP and MP.
	 */
	public static void applyHero(Hero h) {
		// No snapshot: the hero keeps what Hero.init set up.
		if (hero == null) {
			return;
		}
		try {
			// Reads in exactly the order captureHero writes; a change to one must be made to the
			// other.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(hero));
			Game.gold = in.readInt();
			Game.iron = in.readInt();
			h.stats = GameUtil.readIntArray(in);
			h.exp = in.readInt();
			h.animTime = in.readInt();
			h.goldTotal = in.readInt();
			for (int count = in.readShort(), i = 0; i < count; ++i) {
				h.skills[i].setLevel(in.readInt());
				h.skills[i].setSpent(in.readInt());
			}
			h.skillSlotIds = GameUtil.readShortArray(in);
			h.skillSlotLevels = GameUtil.readShortArray(in);
			h.slotItemIds = GameUtil.readIntArray(in);
			h.statExtra = GameUtil.readShortArray(in);
			for (int i = 0; i < appearance.length; ++i) {
				appearance[i] = GameUtil.readIntArray(in);
			}
			readEntries(h.equipped, in);
			readEntries(h.bag, in);
			// h is Game.player: the outfit goes on as GameScene puts it on
			GameScene.applyDefaultOutfit();
			// Only after both tables are read, so the recount and the stats see the loaded gear.
			h.recountBag();
			h.applyStats((byte) 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
