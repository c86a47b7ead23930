/*
 * Tracks one skill's level and the points spent on it. It reads the skill's texts, stats and
 * upgrade cost from ItemData tables in which a skill's rows sit four apart, at baseIndex + level *
 * 4. tryUpgrade pays the current level's cost from the first hero's stats[11], raises the level up
 * to 3 and marks the skill pending. advance and reset set and clear a pending level without
 * paying. isActive counts a skill as usable once its level is above 0 or it is pending, and
 * buildDescription fills a level-independent template with getStats values.
 */
package app.game;

public final class SkillLevel {

    /**
     * Indices 0 to 2 match tryUpgrade's return codes; no method here yields index 3.
     */
    public static final String[] messages = {"加点成功!", "技能点不够!", "等级已满!", "无此技能"};

    private int baseIndex;
    public int level;
    private boolean pending;
    private int spent;
    private int cap;
    private int cooldown;
    private int bonus;
    /**
     * Starts at -1; setBonus sets it to 0 for a positive bonus and back to -1 for a negative one.
     */
    byte flag = -1;
    // 1 once the cooldown has run out (set by the hero)
    public int ready;

    /**
     * Constant column indices 0 to 5 into the ItemData tables, also used as positions in the
     * getStats array; costColumn is 6.
     */
    private final byte kindZero;
    private final byte kindOne;
    private final byte kindTwo;
    private final byte kindThree;
    private final byte kindFour;
    private final byte kindFive;
    private final byte costColumn;

    public SkillLevel(int baseIndex) {
        this(baseIndex, 5);
    }

    public SkillLevel(int baseIndex, int cap) {
        this.kindZero = (byte) 0;
        this.kindOne = (byte) 1;
        this.kindTwo = (byte) 2;
        this.kindThree = (byte) 3;
        this.kindFour = (byte) 4;
        this.kindFive = (byte) 5;
        this.costColumn = (byte) 6;
        this.baseIndex = baseIndex;
        this.level = 0;
        this.pending = false;
        this.spent = 0;
        this.cap = cap;
        this.cooldown = 60;
        this.bonus = 0;
    }

    /**
     * Skill-point cost from the row for lvl, e.g. baseIndex 1 and lvl 2 read skillTable row 9,
     * column 6.
     */
    private int costAt(int lvl) {
        return ItemData.skillTable[this.baseIndex + (lvl * 4)][this.costColumn];
    }

    public final int getBaseIndex() {
        return this.baseIndex;
    }

    public final void setCap(int cap) {
        this.cap = cap;
    }

    public final void setPending(boolean pending) {
        this.pending = pending;
    }

    public final int getLevel() {
        return this.level;
    }

    public final void setSpent(int spent) {
        this.spent = spent;
    }

    public final String levelLabel(int lvl) {
        // Shown levels start at 1, so level 0 reads as level 1.
        return "等级" + (lvl + 1);
    }

    // The level an upgrade reaches, for the upgrade dialog.
    public final String getUpgradeText() {
        return "升至" + levelLabel(this.level);
    }

    public final void setBaseIndex(int baseIndex) {
        this.baseIndex = baseIndex;
    }

    public final int getCap() {
        return this.cap;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final int getSpent() {
        return this.spent;
    }

    public final void setCooldown(int cooldown) {
        this.cooldown = cooldown;
    }

    public final int getCooldown() {
        return this.cooldown;
    }

    // Frames a skill waits after use; the same 60 a new skill starts with.
    public final int getMaxCooldown() {
        return 60;
    }

    /**
     * A negative input clamps to 0 and sets flag to -1, a positive one sets flag to 0, and 0 is
     * stored while flag keeps its value. For example, setBonus(-3) then setBonus(0) leaves flag at
     * -1.
     */
    public final void setBonus(int bonus) {
        this.bonus = bonus;
        if (this.bonus < 0) {
            this.bonus = 0;
            this.flag = (byte) -1;
        }
        if (bonus > 0) {
            this.flag = (byte) 0;
        }
    }

    public final int getBonus() {
        return this.bonus;
    }

    // Fills the "M", "X" and "Y" placeholders of the description template with stat values.
    public final String buildDescription(int lvl) {
        StringBuffer sb = new StringBuffer();
        // The level-specific text from column 2 comes first, with '&' separating it from the
        // filled template.
        sb.append(ItemData.skillTexts[this.baseIndex + (lvl * 4)][this.kindTwo] + "&");
        short[] stats = getStats(lvl);
        // The template always comes from the base row, so only the substituted numbers change with
        // lvl. Example: the template 'M+X%' with stats 30 and 5 becomes '30+5%'.
        String text = ItemData.skillTexts[this.baseIndex][this.kindOne];
        int mPos = ItemData.skillTexts[this.baseIndex][this.kindOne].indexOf("M");
        if (mPos != -1) {
            text = ItemData.skillTexts[this.baseIndex][this.kindOne].substring(0, mPos) + String.valueOf((int) stats[0]) + ItemData.skillTexts[this.baseIndex][this.kindOne].substring(mPos + 1, ItemData.skillTexts[this.baseIndex][this.kindOne].length());
        }
        int xPos = text.indexOf("X");
        if (xPos != -1) {
            text = text.substring(0, xPos) + String.valueOf((int) stats[1]) + text.substring(xPos + 1, text.length());
        }
        int yPos = text.indexOf("Y");
        if (yPos != -1) {
            // A Y value of 0 is shown as 100. M takes stats[0] and X stats[1], and only the first
            // occurrence of each letter is replaced.
            text = text.substring(0, yPos) + String.valueOf((int) stats[2] == 0 ? (short) 100 : stats[2]) + text.substring(yPos + 1, text.length());
        }
        sb.append(text);
        return sb.toString();
    }

    public final String getValueText(int lvl) {
        // Returns the same column-2 text for lvl that buildDescription places before its '&'.
        return new StringBuffer().append(ItemData.skillTexts[this.baseIndex + (lvl * 4)][this.kindTwo]).append("").toString();
    }

    public final boolean isActive() {
        // At level 0 a skill counts as active only while pending is set.
        return this.level > 0 ? true : this.pending;
    }

    public final String getName() {
        return ItemData.skillTexts[this.baseIndex][this.kindZero];
    }

    /**
     * Fills only indices 0, 1, 2 and 6 of an eight-entry array; the rest stay 0.
     */
    public final short[] getStats(int lvl) {
        short[] stats = new short[8];
        int slot = 0;
        while (slot < Game.player.skillIds.length && Game.player.skillIds[slot] != this.baseIndex) {
            slot++;
        }
        stats[this.kindZero] = ItemData.skillTable[this.baseIndex + (lvl * 4)][9];
        stats[this.kindOne] = ItemData.effectTable[this.baseIndex + (lvl * 4)][4];
        stats[this.kindTwo] = ItemData.effectTable[this.baseIndex + (lvl * 4)][9];
        // Index 6 is the cost at the current level, not at lvl, so it is the price tryUpgrade
        // would charge next whatever lvl is asked for.
        stats[this.costColumn] = (short) costAt(this.level);
        costAt(lvl);
        return stats;
    }

    public final void reset() {
        // Only a pending skill is reset, and then all the way to level 0 rather than back one
        // step.
        if (this.pending) {
            this.level = 0;
            this.pending = false;
        }
    }

    /**
     * Raises the level by one unless it is already 3, and marks it pending. Later calls do nothing
     * until reset, so repeated calls add at most one level.
     */
    public final void advance() {
        if (!this.pending) {
            if (!isMaxLevel()) {
                this.level++;
            }
            this.pending = true;
        }
    }

    // Returns 0 on success, 1 if there are not enough skill points, 2 if already at max level.
    public final int tryUpgrade() {
        int result = 1;
        // The cost is read at the level before the increment. Example: at level 1 with cost 4 and
        // 10 points, the points drop to 6, spent grows by 4, the level becomes 2 and 0 is
        // returned.
        if (this.level >= 3) {
            result = 2;
        } else if (Game.heroes[0].stats[11] >= costAt(this.level)) {
            Game.heroes[0].stats[11] -= costAt(this.level);
            this.spent += costAt(this.level);
            this.level++;
            if (this.level > 0) {
                this.pending = true;
            }
            getStats(1);
            // Each successful upgrade triggers an achievement check with id 7.
            AchievementManager.checkAchievement((byte) 7);
            result = 0;
        }
        return result;
    }

    public final boolean isMaxLevel() {
        // The same ceiling of 3 that tryUpgrade enforces, so levels run from 0 to 3.
        return this.level >= 3;
    }
}
