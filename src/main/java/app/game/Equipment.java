/*
 * Wraps one owned item whose category in attrs[0] (0, 1 or 2) and index in attrs[1] pick rows from
 * the ItemData tables, so most getters just switch on the category and read a text or info column.
 * For category 1 (gear), stats holds a private copy of the table row that upgrades change in
 * place, and attrs[12] holds the level. getUpgradeState moves iron from Game.iron into attrs[15]
 * until it reaches the cost in stats[11], then raises the level and every positive stat. describe
 * and buildAttrText build display text from these values, split into pieces by "&", with lines
 * prefixed by "@" and the level.
 */
package app.game;

import app.sound.MusicManager;
import app.sound.SoundIds;

public final class Equipment {
	static String[] statNames = new String[] {
			"生命值", "最大生命值", "魔法值", "最大魔法值", "攻击力", "防御力", "暴击率", "回避值", "幸运值", "攻击加成", "防御力加成", "升级经验",
	};

	static String[] attrNames = new String[] {
			"力量", "敏捷", "耐力", "精准",
	};

	static String[] resistNames = new String[] {
			"抗性燃烧", "抗性冰冻", "抗性中毒", "抗性眩晕", "抗性减速",
	};

	public static final String[] elementNames = new String[] {
			"燃烧", "冰冻", "中毒", "眩晕", "减速", "吸红", "吸蓝",
	};

	public short[] attrs = new short[18];
	public short[] stats = new short[12];
	public short[] bonusPairs;
	public short[] specialBonuses;
	public short[] resistBonuses;
	public static short[] upgradeCost = {0, 30};
	private static final int[][] upgradeRates = {
			{15, 75}, {15, 75}, {10, 65}, {10, 55}, {10, 45}, {10, 35}, {10, 25},
	};
	public static final String[] gemNames = {
			"攻击石", "防御石", "回避石", "暴击石", "幸运之石", "宝箱之石", "精华之石",
	};
	public static final String[] gemStatNames = {
			"攻击力", "防御力", "回避率", "暴击率", "幸运值", "宝箱等级", "宝箱随机概率",
	};
	public static final String[] upgradeEffects = {
			"攻击+10%", "防御+5", "回避+1", "暴击+1%", "幸运值+1", "宝箱升一级", "",
	};
	public static final String[] upgradeMessages = {
			"该装备已到顶级,不能升级了!", "宝石不足,不能升级!", "恭喜你,升级成功了!",
	};
	public static final String[] upgradeResults = {
			"玄铁不足", "升级成功", "等级已满", "尚未购买此装备，请到商城购买",
	};

	public static Equipment create(short type, short id) {
		Equipment equipment = new Equipment();
		equipment.attrs[0] = type;
		equipment.attrs[1] = id;
		// packed key: type in the high bits, id in the low bits
		equipment.attrs[3] = (short) (type << 12 | id);
		if(equipment.attrs[0] == 1) {
			// The row is copied, not shared, so upgrades scale this item's stats without touching
			// ItemData.gearStats. The row needs at least 12 entries. Categories other than 0 and 1
			// keep all-zero stats and default attrs.
			System.arraycopy(ItemData.gearStats[equipment.attrs[1]], 0, equipment.stats, 0, equipment.stats.length);
			equipment.attrs[4] = 1;
			equipment.attrs[5] = 10;
			equipment.attrs[11] = -1;
			equipment.attrs[12] = 0;
			equipment.attrs[14] = 0;
		} else {
			if(equipment.attrs[0] == 0) {
				System.arraycopy(ItemData.itemStats[equipment.attrs[1]], 0, equipment.stats, 0, equipment.stats.length);
				equipment.attrs[4] = 1;
				equipment.attrs[5] = 6;
			}
		}
		return equipment;
	}

	/**
	 * Compares the plain names from getName, which carry no level prefix, so gear of the same id
	 * at different levels counts as the same kind.
	 */
	public static final boolean isSameKind(Equipment first, Equipment second) {
		return first.getName().equals(second.getName());
	}

	public String getDescription() {
		String text;
		switch(this.attrs[0]) {
			case 0:
				text = ItemData.itemTexts[this.attrs[1]][1];
				break;
			case 1:
				text = ItemData.gearTexts[this.attrs[1]][1];
				break;
			case 2:
				text = ItemData.otherTexts[this.attrs[1]][1];
				break;
			default:
				text = "无描述";
		}
		return text;
	}

	/**
	 * Stops before the last stat name (index 11, which getUpgradeState uses as the upgrade cost),
	 * so at most indices 0 to 10 are listed. It then appends the three bonus arrays. Each bonus
	 * array is read as (index, amount) pairs, so it must have even length.
	 */
	private String buildAttrText() {
		StringBuffer text = new StringBuffer();
		String[] names = statNames;
		int statIndex = 0;
		while(true) {
			if(statIndex >= statNames.length - 1) {
				// The header is added when any bonus array is non-empty, even if none of its
				// amounts turn out to be positive.
				if(this.bonusPairs != null && this.bonusPairs.length != 0 || this.specialBonuses != null && this.specialBonuses.length != 0 || this.resistBonuses != null && this.resistBonuses.length != 0) {
					text.append("@附加数值: &");
				}
				if(this.bonusPairs != null) {
					for(int index = 0; index < this.bonusPairs.length; index += 2) {
						if(this.bonusPairs[index + 1] > 0) {
							text.append(attrNames[this.bonusPairs[index]] + ": +" + this.bonusPairs[index + 1]);
							text.append("&");
						}
					}
				}
				if(this.specialBonuses != null) {
					for(int index = 0; index < this.specialBonuses.length; index += 2) {
						// Stat indices 0 and 2 are never listed as special bonuses, whatever their
						// amount.
						if(this.specialBonuses[index] != 0 && this.specialBonuses[index] != 2 && this.specialBonuses[index + 1] > 0) {
							text.append(statNames[this.specialBonuses[index]] + ": +" + this.specialBonuses[index + 1]);
							text.append("&");
						}
					}
				}
				if(this.resistBonuses != null) {
					for(int index = 0; index < this.resistBonuses.length; index += 2) {
						if(this.resistBonuses[index + 1] > 0) {
							text.append(resistNames[this.resistBonuses[index]] + ": +" + this.resistBonuses[index + 1] + "%");
							text.append("&");
						}
					}
				}
				return text.toString();
			}
			short value;
			// For gear, a stat the instance holds above zero wins; otherwise the table value is
			// used. Other categories always read their itemStats row.
			if(this.attrs[0] == 1) {
				if(this.stats[statIndex] > 0) {
					value = this.stats[statIndex];
				} else {
					value = ItemData.gearStats[this.attrs[1]][statIndex];
				}
			} else {
				value = ItemData.itemStats[this.attrs[1]][statIndex];
			}
			// A stat line appears only when this id is within gearStats, that row's entry is
			// positive, and the chosen value is positive.
			if(this.attrs[1] < ItemData.gearStats.length && ItemData.gearStats[this.attrs[1]][statIndex] > 0 && value > 0) {
				text.append("@" + this.attrs[12] + statNames[statIndex] + ": +" + value);
				if(statNames[statIndex].equals("整体防御力")) {
					text.append("%");
				}
				text.append("&");
			}
			++statIndex;
		}
	}

	public final int getStat(int index) {
		return this.stats[index];
	}

	public final short getType() {
		return this.attrs[0];
	}

	/**
	 * Previews the next upgrade's 10% raise with integer truncation: 25 gives 275 / 100 = 27.
	 */
	public final int getNextStat(int index) {
		return this.stats[index] * 110 / 100;
	}

	public final short getId() {
		return this.attrs[1];
	}

	public final String getName() {
		StringBuffer text = new StringBuffer();
		switch(this.attrs[0]) {
			case 0:
				text.append(ItemData.itemTexts[this.attrs[1]][0]);
				break;
			case 1:
				text.append(ItemData.gearTexts[this.attrs[1]][0]);
				break;
			case 2:
				text.append(ItemData.otherTexts[this.attrs[1]][0]);
				break;
			default:
				text.append("未命名");
		}
		return text.toString();
	}

	public final String getDisplayName() {
		StringBuffer text = new StringBuffer();
		switch(this.attrs[0]) {
			case 0:
				text.append(ItemData.itemTexts[this.attrs[1]][0]);
				break;
			case 1:
				text.append("@" + this.attrs[12] + ItemData.gearTexts[this.attrs[1]][0]);
				break;
			case 2:
				text.append(ItemData.otherTexts[this.attrs[1]][0]);
				break;
			default:
				text.append("未命名");
		}
		return text.toString();
	}

	public final String getDetail() {
		String text;
		switch(this.attrs[0]) {
			case 0:
				text = ItemData.itemTexts[this.attrs[1]][2];
				break;
			case 1:
				text = ItemData.gearTexts[this.attrs[1]][2];
				break;
			case 2:
				text = ItemData.otherTexts[this.attrs[1]][2];
				break;
			default:
				text = "无描述";
		}
		return text;
	}

	/**
	 * Category 2 reads column 6 here, the same column getElementCode reads for it.
	 */
	public final short getValue() {
		short value;
		switch(this.attrs[0]) {
			case 0:
				value = ItemData.itemInfo[this.attrs[1]][1];
				break;
			case 1:
				value = ItemData.gearInfo[this.attrs[1]][1];
				break;
			case 2:
				value = ItemData.otherInfo[this.attrs[1]][6];
				break;
			default:
				value = -1;
		}
		return value;
	}

	public final short getElementCode() {
		short code;
		switch(this.attrs[0]) {
			case 0:
				code = ItemData.itemInfo[this.attrs[1]][6];
				break;
			case 1:
				code = ItemData.gearInfo[this.attrs[1]][6];
				break;
			case 2:
				code = ItemData.otherInfo[this.attrs[1]][6];
				break;
			default:
				code = -1;
		}
		return code;
	}

	public final String getElementName() {
		short code = this.getElementCode();
		// Any code other than -1 indexes elementNames directly, so it must lie between 0 and 6.
		return code != -1 ? elementNames[code] : "无";
	}

	public final short getSlot() {
		short slot;
		switch(this.attrs[0]) {
			case 0:
				slot = ItemData.itemInfo[this.attrs[1]][3];
				break;
			case 1:
				slot = ItemData.gearInfo[this.attrs[1]][3];
				break;
			case 2:
				slot = ItemData.otherInfo[this.attrs[1]][1];
				break;
			default:
				slot = -1;
		}
		return slot;
	}

	/**
	 * Gear adds its level to the table value, so a level-2 item with base 40 returns 42. Category
	 * 3 returns 0 and unknown categories return -1.
	 */
	public final short getBaseValue() {
		short value = 0;
		switch(this.attrs[0]) {
			case 0:
				value = ItemData.itemInfo[this.attrs[1]][0];
				break;
			case 1:
				value = (short) (ItemData.gearInfo[this.attrs[1]][0] + this.attrs[12]);
				break;
			case 2:
				value = ItemData.otherInfo[this.attrs[1]][0];
				break;
			case 3:
				break;
			default:
				value = -1;
		}
		return value;
	}

	public final short getReqLevel() {
		short level;
		switch(this.attrs[0]) {
			case 0:
				level = ItemData.itemInfo[this.attrs[1]][2];
				break;
			case 1:
				level = ItemData.gearInfo[this.attrs[1]][2];
				break;
			case 2:
				level = ItemData.otherInfo[this.attrs[1]][2];
				break;
			default:
				level = -1;
		}
		return level;
	}

	/**
	 * Gear returns its own live stats array. Categories 0 and 2 return the shared table rows, so
	 * writing into the result changes ItemData for every item with that id.
	 */
	public final short[] getStatArray() {
		short[] values;
		switch(this.attrs[0]) {
			case 0:
				values = ItemData.itemStats[this.attrs[1]];
				break;
			case 1:
				values = this.stats;
				break;
			case 2:
				values = ItemData.otherStats[this.attrs[1]];
				break;
			default:
				values = null;
		}
		return values;
	}

	public final short getPacked() {
		return this.attrs[3];
	}

	final String describe() {
		StringBuffer text = new StringBuffer();
		switch(this.attrs[0]) {
			case 0:
				// Layout depends on the slot. Slot 2 shows only the description, slots 1 and 4
				// join name and description with two spaces, and any other slot separates them
				// with "&".
				switch(this.getSlot()) {
					case 2:
						text.append(this.getDescription());
						break;
					case 4:
					case 1:
						text.append(this.getName());
						text.append("  ");
						text.append(this.getDescription());
						break;
					default:
						text.append(this.getName());
						text.append("&");
						text.append(this.getDescription());
				}
				break;
			case 1:
				text.append("@" + this.attrs[12] + this.getDescription() + "&");
				text.append("@" + this.attrs[12] + "需要等级: " + this.getReqLevel());
				text.append("&");
				text.append("@" + this.attrs[12] + "级别: ");
				// Levels 2 and 4 both show 金色. A level outside 0 to 4 appends no colour name.
				// Categories other than 0 and 1 produce an empty string.
				switch(this.attrs[12]) {
					case 1:
						text.append("蓝色");
						break;
					case 2:
						text.append("金色");
						break;
					case 3:
						text.append("红色");
						break;
					case 0:
						text.append("白色");
						break;
					case 4:
						text.append("金色");
				}
				text.append("&");
				text.append(this.buildAttrText());
				text.append("附加特效：" + this.getElementName());
		}
		return text.toString();
	}

	public final String getLevelText() {
		return new StringBuilder(String.valueOf(this.attrs[12])).toString();
	}

	/**
	 * Returns 1 on a level-up, 0 when iron is below 10, 2 at level 3 or more, and -1 when it did
	 * nothing or made progress without levelling. Callers can poll it every tick.
	 */
	public final int getUpgradeState() {
		int result = -1;
		int amount;
		// Only every third tick does any work, which paces the iron transfer.
		if(Game.tickCount % 3L == 0L) {
			if(Game.iron < 10) {
				result = 0;
			} else if(this.attrs[12] >= 3) {
				result = 2;
			} else {
				// Moves at most 10 iron per acting call. Example: cost stats[11] = 30 and progress
				// 25 give amount 5, so iron drops by 5 and progress reaches 30, which triggers the
				// level-up. At least 10 iron must be held even when fewer are needed.
				amount = this.stats[11] - this.attrs[15];
				if(amount >= 10) {
					amount = 10;
				}
				this.attrs[15] = (short) (this.attrs[15] + amount);
				Game.iron -= amount;
				if(this.attrs[15] >= this.stats[11]) {
					++this.attrs[12];
					if(this.attrs[12] == 3) {
						AchievementManager.checkAchievement((byte) 10);
					}
					// Progress restarts at zero, and any overshoot is discarded.
					this.attrs[15] = 0;
					// each level raises every positive stat of a gear item by 10%
					for(int statIndex = 0; statIndex < statNames.length; ++statIndex) {
						// Every case applies the same ×110/100, so the switch has the same effect
						// for levels 0 to 4. The loop also covers index 11, so the cost grows as
						// well: 30 becomes 33, and a stat of 15 becomes 16.
						if(this.attrs[0] == 1 && this.stats[statIndex] > 0) {
							switch(this.attrs[12]) {
								case 1:
									this.stats[statIndex] = (short) ((int) ((long) (this.stats[statIndex] * 110) / 100L));
									break;
								case 0:
									this.stats[statIndex] = (short) ((int) ((long) (this.stats[statIndex] * 110) / 100L));
									break;
								case 2:
									this.stats[statIndex] = (short) ((int) ((long) (this.stats[statIndex] * 110) / 100L));
									break;
								case 3:
									this.stats[statIndex] = (short) ((int) ((long) (this.stats[statIndex] * 110) / 100L));
									break;
								default:
									break;
								case 4:
									this.stats[statIndex] = (short) ((int) ((long) (this.stats[statIndex] * 110) / 100L));
							}
						}
					}
					// The hero's stats are reapplied after the change so the new values take
					// effect.
					Game.heroes[0].applyStats((byte) 1);
					MusicManager.effectPlayer.play(SoundIds.weaponLevelUp);
					result = 1;
				} else {
					result = -1;
				}
			}
		}
		return result;
	}

	/**
	 * Example: 25 of 30 paid reads "25/30".
	 */
	public final String getUpgradeProgress() {
		return new StringBuilder(String.valueOf(this.attrs[15])).append("/").append(this.stats[11]).toString();
	}

	/**
	 * Level 3 is the same cap that getUpgradeState enforces.
	 */
	public final boolean isMaxLevel() {
		return this.attrs[12] == 3;
	}

	/**
	 * attrs[16] and attrs[17] are flags where the value 1 means set. The setters only ever set
	 * them, never clear them.
	 */
	public final boolean isBound() {
		return this.attrs[16] == 1;
	}

	public final void bind() {
		this.attrs[16] = 1;
	}

	public final boolean isUsed() {
		return this.attrs[17] == 1;
	}

	public final void markUsed() {
		this.attrs[17] = 1;
	}
}
