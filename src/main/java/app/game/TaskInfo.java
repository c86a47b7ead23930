/*
 * Holds the task table: loadTasks fills the static tasks array from a binary stream, and each
 * TaskInfo then builds its display text and pays its rewards. Reward and item slots use -32768 to
 * mean absent. The constructor sets that value, and loadTasks replaces it only when a record's
 * flag byte is 1. describeReward and complete both skip slots still holding it, so the listed text
 * and the payment cover the same rewards.
 */
package app.game;

import java.io.DataInputStream;

import app.sound.MusicManager;
import app.sound.SoundIds;

public final class TaskInfo {
    public static TaskInfo[] tasks;
    public short id;
    public String briefText;
    public static String introLabel;
    public String detail;
    public short itemCount;
    public short rewardAmount1;
    public byte status;
    public String rewardNote;
    public static String rewardLabel;

    public short itemId;
    
    
    public String label;
    
    public short rewardAmount2;
    public short gearId;
    public short rewardKind2;
    public byte rewardAmount2Unit;
    public short rewardKind1;
    public short gearCount;
    
    public byte rewardAmount1Unit;

    static {
        // Fixed capacity of 127 slots, so record indexes 0 to 126 fit; the index is read as a
        // signed byte, and a negative one would throw ArrayIndexOutOfBoundsException.
        tasks = new TaskInfo[127];
        selectedIndex = -1;
        introLabel = "任务简介:";
        rewardLabel = "任务奖励:";
    }

    public TaskInfo() {
        super();
        // Stays -1 until loadTasks reads the stored status; complete sets it to 100.
        this.status = -1;
        this.rewardKind1 = -32768;
        this.rewardKind2 = -32768;
        this.itemId = -32768;
        this.gearId = -32768;
    }

    public static void loadTasks(DataInputStream stream) throws Exception {
        // Per record the stream holds an index byte, a status byte, four UTF strings, then four
        // optional blocks.
        short count = stream.readShort();
        int i;
        for(i = 0; i < count; ++i) {
        	// Records may arrive in any order and may skip indexes; an index seen twice keeps only
        	// the later object.
        	int index = stream.readByte();
            TaskInfo.tasks[index] = new TaskInfo();
            TaskInfo.tasks[index].status = stream.readByte();
            TaskInfo.tasks[index].label = stream.readUTF();
            TaskInfo.tasks[index].detail = stream.readUTF();
            TaskInfo.tasks[index].briefText = stream.readUTF();
            TaskInfo.tasks[index].rewardNote = stream.readUTF();
            // Each optional block is preceded by a flag byte, and only the value 1 reads the
            // block, so with any other flag the block's bytes must be absent or every later field
            // is misread.
            if(stream.readByte() == 1) {
            	TaskInfo.tasks[index].rewardKind1 = stream.readShort();
            	TaskInfo.tasks[index].rewardAmount1Unit = stream.readByte();
            	TaskInfo.tasks[index].rewardAmount1 = stream.readShort();
            }

            if(stream.readByte() == 1) {  //奖励2
            	TaskInfo.tasks[index].rewardKind2 = stream.readShort();
            	TaskInfo.tasks[index].rewardAmount2Unit = stream.readByte();
            	TaskInfo.tasks[index].rewardAmount2 = stream.readShort();
            }

            if(stream.readByte() == 1) {
            	TaskInfo.tasks[index].itemId = stream.readShort();
            	TaskInfo.tasks[index].itemCount = stream.readShort();
            }

            if(stream.readByte() == 1) {
            	TaskInfo.tasks[index].gearId = stream.readShort();
            	TaskInfo.tasks[index].gearCount = stream.readShort();
            }
        }
    }

    public String describeReward() {
        StringBuffer buffer = new StringBuffer();
        // Kinds other than 0, 2, 3, 4, 5, 9 and 10 get no label, so only the amount and ';' are
        // appended for them.
        if(this.rewardKind1 != -32768) {
            switch(this.rewardKind1) {
                case 0: {
                    buffer.append("等级+");
                    break;
                }
                case 2: {
                    buffer.append("生命值+");
                    break;
                }
                case 3: {
                    buffer.append("最大生命值+");
                    break;
                }
                case 4: {
                    buffer.append("体力值+");
                    break;
                }
                case 5: {
                    buffer.append("最大体力值+");
                    break;
                }
                case 9: {
                    buffer.append("经验值+");
                    break;
                }
                case 10: {
                    // Last case, so the missing break changes nothing.
                    buffer.append("金钱+");
                }
            }

            buffer.append(this.rewardAmount1);
            buffer.append(";");
        }

        if(this.rewardKind2 != -32768) {
            switch(this.rewardKind2) {
                case 0: {
                    buffer.append("等级+");
                    break;
                }
                case 2: {
                    buffer.append("生命值+");
                    break;
                }
                case 3: {
                    buffer.append("最大生命值+");
                    break;
                }
                case 4: {
                    buffer.append("体力值+");
                    break;
                }
                case 5: {
                    buffer.append("最大体力值+");
                    break;
                }
                case 9: {
                    buffer.append("经验值+");
                    break;
                }
                case 10: {
                    buffer.append("金钱+");
                }
            }

            buffer.append(this.rewardAmount2);
            buffer.append(";");
            
        }

        if(this.itemId != -32768) {
            // An Equipment object is built here only to read its name.
            buffer.append(Equipment.create(((short)0), this.itemId).getName());
            buffer.append(" * ");
            buffer.append(this.itemCount);
            buffer.append(";  ");
        }

        if(this.gearId != -32768) {
            buffer.append(Equipment.create(((short)1), this.gearId).getName());
            buffer.append(" * ");
            buffer.append(this.gearCount);
            buffer.append(" ; ");
        }

        // Reached only when all four slots still hold -32768.
        if(buffer.length() == 0) {
            buffer.append("没有奖励!");
        }

        // Trimming drops the trailing spaces left by the item separators, e.g. kind1 10 with
        // amount 50 plus an item named X with count 3 gives "金钱+50;X * 3;".
        return buffer.toString().trim();
    }

    public String getSummary() {
        // Yields introLabel, "&", detail, then "&&"; a null detail shows up as the text "null"
        // through String.valueOf.
        return new StringBuffer().append(new StringBuilder(String.valueOf(TaskInfo.introLabel)).append("&").toString()).append(new StringBuilder(String.valueOf(this.detail)).append("&&").toString()).toString();
    }

    // Title and detail text for the task list (GameScene scene 12).
    public String getName() {
        return this.label;
    }

    public String getDescription() {
        // Continues the summary with the reward header, a '&', and the same list describeReward
        // shows.
        return this.getSummary() + TaskInfo.rewardLabel + "&" + this.describeReward();
    }

    public String getBriefText() {
        // Returns briefText unchanged, or the text "null" when it was never loaded.
        return new StringBuffer().append(new StringBuilder(String.valueOf(this.briefText)).toString()).toString();
    }

    public String getRewardNote() {
        return new StringBuffer().append(new StringBuilder(String.valueOf(this.rewardNote)).toString()).toString();
    }

    /**
     * Starts at -1, set in the static block.
     */
    public static int selectedIndex;

    /**
     * Done (status 100), once: pays the hero what describeReward lists and plays the task sound.
     */
    public void complete(Hero hero) {
        // Repeat calls return here, so rewards are paid once per task object.
        if (this.status == 100) {
            return;
        }
        // Status is set before any payment.
        this.status = 100;
        // pay has no case for -32768, so an unset reward slot pays nothing.
        pay(hero, this.rewardKind1, this.rewardAmount1);
        pay(hero, this.rewardKind2, this.rewardAmount2);
        if (this.itemId != -32768) {
            hero.addBagItem(Equipment.create((short)0, this.itemId), this.itemCount);
        }
        if (this.gearId != -32768) {
            hero.addBagItem(Equipment.create((short)1, this.gearId), this.gearCount);
        }
        MusicManager.effectPlayer.play(SoundIds.finishTask);
    }

    /** One reward of describeReward's kinds; experience levels up through Hero.draw's check. */
    private static void pay(Hero hero, int kind, int amount) {
        switch(kind) {
            case 0: {
                hero.levelUp(amount);
                break;
            }
            case 2:
            case 4: {
                // The kind number doubles as the index into hero.stats, e.g. kind 4 with amount 20
                // adds 20 to stats[4], and updateBars then refreshes the display.
                hero.stats[kind] += amount;
                hero.updateBars();
                break;
            }
            case 3:
            case 5: {
                // the maxima come from Hero.baseBonus when applyStats recomputes them
                Hero.baseBonus[kind] += amount;
                // Hero.baseBonus is static, so the raised maximum is shared by every Hero
                // instance.
                hero.applyStats((byte)1);
                break;
            }
            case 9: {
                hero.addExp(amount);
                break;
            }
            case 10: {
                hero.gainGold(amount);
                break;
            }
        }
    }
}
