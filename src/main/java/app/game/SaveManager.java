/*
 * Maps each record name plus a 1-based slot number to a file, opening the "rms" directory on first
 * use. load buffers the whole file, then parses it by record name into the game's static fields.
 * save writes the same fields from those statics, so each record's load branch and save branch
 * must stay in step, field for field, in the same order and types. The role record is the
 * exception: load keeps its raw bytes for SaveData.applyHero, and save recaptures Game.player
 * first. Both methods print and swallow any exception.
 */
package app.game;

import android.content.Context;

import com.yc.framework.core.YiCaiGameActivity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import app.shop.Shop;

/**
 * Save records, one file per record name and slot in the app's private "rms" directory. load
 * applies a record to the game state, save writes it from the game state.
 * RMS_SJL_SEN_HD2: where to resume (level, chapter, return point, flags, stage).
 * RMS_SJL_ROL_HD2: the hero snapshot (SaveData.hero, see SaveData.captureHero).
 * RMS_SJL_PUB_HD2: per-slot progress and dirty flags.
 * RMS_SJF_PEIYANG: training bonuses (Hero.statBonus, baseBonus, bonusPoints).
 * RMS_SJF_BATTLE: achievements, stage progress, kills, best combo, play times, task states.
 * RMS_SJF_SMS: shop purchases, SMS counters and the collected suits.
 * RMS_SJF_HEROSMS: holds nothing yet; it exists once written.
 */
public final class SaveManager {
	/** Current slot, 1-based. */
	public static int slot = 1;
	/**
	 * Replaced by whatever array the PUB record holds, so after a load its length is the saved
	 * length and may differ from 3.
	 */
	public static int[] slotProgress = new int[3];
	public static boolean needsLoad;
	private static File store;

	public static void openStore() {
		store = YiCaiGameActivity.instance.getDir("rms", Context.MODE_PRIVATE);
	}

	private static File file(String name, int slot) {
		if (store == null) {
			openStore();
		}
		// The slot number is appended to the record name, e.g. "RMS_SJF_SMS" in slot 2 is the file
		// "RMS_SJF_SMS2".
		return new File(store, name + slot);
	}

	/** Reads the record and applies it; false (state untouched) when there is none. */
	public static boolean load(String name, int slot) {
		File f = file(name, slot);
		if (!f.exists()) {
			return false;
		}
		try {
			// The file is read fully and closed before parsing, so parsing runs from memory. An
			// empty file gives a zero-length buffer, and the first read then throws EOFException.
			byte[] data = new byte[(int) f.length()];
			FileInputStream stream = new FileInputStream(f);
			new DataInputStream(stream).readFully(data);
			stream.close();
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			if (name.equals("RMS_SJL_SEN_HD2")) {
				Game.currentLevel = in.readInt();
				Game.chapter = in.readInt();
				Game.returnX = in.readInt();
				Game.returnY = in.readInt();
				GameScene.pendingSceneId = in.readInt();
				PlayRecord.currentStage = in.readInt();
				Game.flags = GameUtil.readIntArray(in);
			} else if (name.equals("RMS_SJL_ROL_HD2")) {
				// Nothing is parsed here; the bytes wait in SaveData.hero until applyHero puts
				// them on a hero.
				SaveData.hero = data;
			} else if (name.equals("RMS_SJL_PUB_HD2")) {
				slotProgress = GameUtil.readIntArray(in);
				// The flag count comes from the current Game.slotDirty length, not from the file,
				// so the array must be as long as it was at save time.
				for (int i = 0; i < Game.slotDirty.length; ++i) {
					Game.slotDirty[i] = in.readBoolean();
				}
			} else if (name.equals("RMS_SJF_PEIYANG")) {
				Hero.statBonus = GameUtil.readIntArray(in);
				Hero.baseBonus = GameUtil.readShortArray(in);
				Hero.bonusPoints = in.readInt();
			} else if (name.equals("RMS_SJF_BATTLE")) {
				// readFlags fills the existing arrays in place, one boolean per element; this
				// needs the same lengths as when saving, because no length is stored.
				readFlags(AchievementData.achieved, in);
				readFlags(AchievementData.mapsOpened, in);
				AchievementManager.unlocked = GameUtil.readIntArray(in);
				AchievementManager.critCount = in.readInt();
				SaveData.deathCount = in.readInt();
				Game.killCount = in.readInt();
				GameScene.maxCombo = in.readInt();
				PlayRecord.stageTimes = GameUtil.readIntArray(in);
				for (int i = 0; i < Progress.stagePassed.length; ++i) {
					readFlags(Progress.stagePassed[i], in);
					readFlags(Progress.stageUnlocked[i], in);
				}
				for (int i = 0; i < TaskInfo.tasks.length; ++i) {
					// The byte is consumed even for a null task, matching the 0 that save writes,
					// so the stream stays aligned with the following entries.
					byte status = in.readByte();
					if (TaskInfo.tasks[i] != null) {
						TaskInfo.tasks[i].status = status;
					}
				}
			} else if (name.equals("RMS_SJF_SMS")) {
				for (int i = 0; i < Shop.purchased.length; ++i) {
					readFlags(Shop.purchased[i], in);
				}
				Game.smsState = in.readInt();
				Game.smsCount = in.readInt();
				readFlags(SaveData.collected, in);
				SaveData.collectedIds = GameUtil.readIntArray(in);
				SaveData.collectedTypes = GameUtil.readIntArray(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns true whenever the file exists, even if parsing failed partway, in which case the
		// fields read before the failure are already applied.
		return true;
	}

	/** Writes the record from the current game state (the role record captures Game.player first). */
	public static void save(String name, int slot) {
		try {
			// Opening the stream truncates any existing record, so the new contents replace the
			// old ones entirely.
			FileOutputStream stream = new FileOutputStream(file(name, slot));
			DataOutputStream out = new DataOutputStream(stream);
			if (name.equals("RMS_SJL_SEN_HD2")) {
				out.writeInt(Game.currentLevel);
				out.writeInt(Game.chapter);
				out.writeInt(Game.returnX);
				out.writeInt(Game.returnY);
				out.writeInt(GameScene.pendingSceneId);
				out.writeInt(PlayRecord.currentStage);
				GameUtil.writeIntArray(Game.flags, out);
			} else if (name.equals("RMS_SJL_ROL_HD2")) {
				// With no player, the last captured or loaded snapshot is written. If there is
				// none, the record is left empty, and loading it later still returns true.
				if (Game.player != null) {
					SaveData.captureHero(Game.player);
				}
				if (SaveData.hero != null) {
					out.write(SaveData.hero);
				}
			} else if (name.equals("RMS_SJL_PUB_HD2")) {
				GameUtil.writeIntArray(slotProgress, out);
				for (int i = 0; i < Game.slotDirty.length; ++i) {
					out.writeBoolean(Game.slotDirty[i]);
				}
			} else if (name.equals("RMS_SJF_PEIYANG")) {
				GameUtil.writeIntArray(Hero.statBonus, out);
				GameUtil.writeShortArray(Hero.baseBonus, out);
				out.writeInt(Hero.bonusPoints);
			} else if (name.equals("RMS_SJF_BATTLE")) {
				writeFlags(AchievementData.achieved, out);
				writeFlags(AchievementData.mapsOpened, out);
				GameUtil.writeIntArray(AchievementManager.unlocked, out);
				out.writeInt(AchievementManager.critCount);
				out.writeInt(SaveData.deathCount);
				out.writeInt(Game.killCount);
				out.writeInt(GameScene.maxCombo);
				GameUtil.writeIntArray(PlayRecord.stageTimes, out);
				for (int i = 0; i < Progress.stagePassed.length; ++i) {
					writeFlags(Progress.stagePassed[i], out);
					writeFlags(Progress.stageUnlocked[i], out);
				}
				for (int i = 0; i < TaskInfo.tasks.length; ++i) {
					// A null task is written as 0 so that every task slot takes exactly one byte.
					out.writeByte(TaskInfo.tasks[i] == null ? 0 : TaskInfo.tasks[i].status);
				}
			} else if (name.equals("RMS_SJF_SMS")) {
				for (int i = 0; i < Shop.purchased.length; ++i) {
					writeFlags(Shop.purchased[i], out);
				}
				out.writeInt(Game.smsState);
				out.writeInt(Game.smsCount);
				writeFlags(SaveData.collected, out);
				GameUtil.writeIntArray(SaveData.collectedIds, out);
				GameUtil.writeIntArray(SaveData.collectedTypes, out);
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void delete(String name, int slot) {
		// The boolean result is ignored, so deleting a missing record does nothing.
		file(name, slot).delete();
	}

	/**
	 * Writes no length prefix, only one boolean per element, so readFlags depends on the array
	 * length staying the same.
	 */
	private static void writeFlags(boolean[] flags, DataOutputStream out) throws Exception {
		for (int i = 0; i < flags.length; ++i) {
			out.writeBoolean(flags[i]);
		}
	}

	private static void readFlags(boolean[] flags, DataInputStream in) throws Exception {
		for (int i = 0; i < flags.length; ++i) {
			flags[i] = in.readBoolean();
		}
	}
}
