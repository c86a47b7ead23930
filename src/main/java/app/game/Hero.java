/*
 * Runs the player character in a beat-'em-up loop. Each frame tickAll reads keys into actionTick,
 * advances the key sequences in skillTable, drives the state machine in attrs[3] and handles
 * regeneration, the transform gauge and the knockback arc; draw then handles level-ups, combo
 * digits and hit bursts. Strikes go through attackEnemies, which rolls evade, critical, combo and
 * skill bonuses before calling takeHit on each overlapping target. Worn gear sits in the equipped
 * table keyed by packed id, with slotItemIds holding the worn id per slot, and applyStats rebuilds
 * derived stats from growth tables, worn items, consumables, bonuses and buffs. Consumables sit in
 * bag and are tallied in the static bagWeight, and many fields are static, so they hold one shared
 * hero's state.
 */
package app.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.yc.framework.plugin.feedback.Vibration;

import app.shop.Shop;
import app.shop.ShopCache;
import app.sound.MusicManager;
import app.sound.SoundIds;

/**
 * Builds on Actor's arrays: attrs[3] is the state, attrs[6] the sprite set, attrs[7] the
 * animation, attrs[8]/attrs[9] the position, attrs[15] the facing and attrs[16] the mirror;
 * stats[2]/stats[3] are current and maximum HP and stats[4]/stats[5] current and maximum mana.
 */
public final class Hero extends Actor {
    
    /**
     * Consecutive picks of state 4 by chooseAttack; a pick of state 8 resets it to 0, and a value
     * of 2 forces the next pick to be 8.
     */
    public static int lightCombo;
    /**
     * Consecutive picks of state 8 by chooseAttack; a pick of state 4 resets it, and a value of 2
     * forces the next pick to be 4.
     */
    public static int heavyCombo;
    static boolean skipInput;
    /**
     * Running count of bag units of type 0 with ids 0 to 7. addToBag and addBagItem raise it, a
     * HP-restoring useBagItem lowers it, and recountBag recomputes it from the bag.
     */
    public static int bagWeight;
    /**
     * True while transformed: sprite set 50 is used, attackEnemies doubles the damage dealt, and
     * tickAll drains the gauge in stats[48] and HP by stats[53] on each drain tick.
     */
    public static boolean specialMode;
    /**
     * When set, draw spawns the combo-count digits once and clears it.
     */
    static boolean comboChanged;
    /**
     * Set by a critical hit in attackEnemies. draw consumes it to spawn a burst at hitX/hitY and
     * shake the screen, but waits while effect slot 5 is still playing.
     */
    static boolean hitEffect;
    static boolean missFlash;
    /**
     * Frames counted by draw since the last level-up; statsDirty can only be cleared once this is
     * non-zero.
     */
    static int idleFrames;
    /**
     * Position of the last target struck in attackEnemies, read later by draw to place the
     * critical burst.
     */
    static int hitX;
    static int hitY;
    /**
     * Extra percentage added to base damage before the critical roll; 20 turns 210 into 252.
     */
    public static int critBonus;
    /**
     * Highest bestCombo seen, kept in a static field so it outlives the instance.
     */
    static int recordCombo;
    /**
     * Action handed to applyAction for each state 0 to 42. It is built as the identity map, and an
     * entry below 0 would skip the call in onActionSelected.
     */
    public static final short[][] stateActions;
    /**
     * Flat additions applied last in applyStats, to stats 3, 5, 6 and 7 in index order.
     */
    public static int[] statBonus;
    /**
     * First of the three states of each skill. A skill at level L enters code + L % 4 - 1, so
     * levels 1, 2 and 3 pick its first, second and third state.
     */
    public static final short[] skillSlotCodes;
    /**
     * Per-stat flat bonuses; applyStats reads indices 3, 5, 6 and 7.
     */
    public static short[] baseBonus;
    public static int bonusPoints;
    public static short maxLevel;
    /**
     * While set, tickAll refills stats[2] and stats[4] to their maxima every frame.
     */
    public static boolean syncHpFlag;
    public static boolean readyFlag;
    public static boolean enabled;
    public static byte dropState;
    /**
     * When set, the attack action goes straight to chooseAttack without first offering pending
     * quests to dispatchPending.
     */
    public static boolean skipDispatch;
    private static final int rangeLimit;
    /**
     * Column indices into each skillTable row: phase is the next expected key (-1 once the
     * sequence is complete, -2 for a disabled row), then priority, frame count, type, resulting
     * action and timeout period.
     */
    public static int phaseIndex;
    public static int priorityIndex;
    public static int countIndex;
    public static int typeIndex;
    public static int stateIndex;
    public static int periodIndex;
    /**
     * While set, setState ignores the requested state: it keeps striking and drops to state 0 once
     * the current animation ends.
     */
    public static boolean inSequence;
    public static boolean hiddenFlag;
    public static final String[] equipMessages;
    /**
     * Shown by useBagItem; the index matches the code it returns: 3 when HP is full, 2 when mana
     * is full and 4 when stats[47] is at 300.
     */
    public static final String[] useMessages;
    public static boolean debugFlag;
    int mark;
    /**
     * Frames since the knockback arc started; the arc only moves on even values.
     */
    public int fallTicks;
    /**
     * Lets state 19 play its animation twice: the first finish sets this, and the second finish
     * moves on to state 17 and clears it.
     */
    boolean recoveryReplayed;
    /**
     * Set when a skill state is entered straight from another skill state. If a skill animation
     * ends while it is set, the flag is cleared and the hero stays in the state for that frame
     * instead of returning to idle.
     */
    public boolean usedSkill;
    public int dataU;
    public int dataV;
    public int dataW;
    public int dataX;
    /**
     * Added to fallVelocity on each moving frame of the knockback arc, acting as gravity.
     */
    public short fallSpeed;
    /**
     * Set by levelUp; draw clears it once effect slot 0 is free and idleFrames is non-zero.
     */
    boolean statsDirty;
    public String showingText;
    /**
     * Unclamped mirror of Game.gold kept by gainGold; stats[10] holds the same amount clamped to
     * 32767.
     */
    public int goldTotal;
    /**
     * Accumulates Game.frameMillis in draw, including frames where the hero is dead.
     */
    public int animTime;
    /**
     * When set, draw returns before painting and tickAll runs its free-move branch instead of the
     * state machine.
     */
    public boolean dead;
    boolean skillEffectShowing;
    boolean hasSpeech;
    boolean hasPopup;
    /**
     * Set when a skill state is entered fresh; draw spawns effect 53 into slot 2 as soon as that
     * slot is free, then clears it.
     */
    boolean skillEffectPending;
    /**
     * actionTick from the previous call of updateInput.
     */
    int lastAction;
    /**
     * Ground line for the knockback arc. It follows attrs[9] while the hero is not airborne, and
     * landing snaps back onto it.
     */
    public short baseY;
    /**
     * True while the knockback arc started by takeHit is running.
     */
    public boolean rising;
    /**
     * Vertical step added to attrs[9] on each moving frame of the arc; negative values move
     * upwards first.
     */
    public short fallVelocity;
    /**
     * Action chosen this frame by updateInput. 0 is none, 1 to 4 come from the four key masks, and
     * other values come from Game.pollInput or a completed skillTable row; it is read by the state
     * switch in tickAll and by updateWalking.
     */
    public int actionTick;
    /**
     * Set when the input direction is opposite the current facing; walking and sliding then drop
     * to idle.
     */
    public boolean reversing;
    /**
     * Position 0 to 3 in the four-hit chain; light hits run as state attackStep + 4 and heavy hits
     * as attackStep + 8.
     */
    public int attackStep;
    /**
     * Combo score: 50 per landed hit plus 2 or 3 with a pet, so combo / 50 is the hit count shown.
     * It resets once comboTimer reaches 49 modulo 50.
     */
    public int combo;
    public int exp;
    /**
     * Growth-table value at index 11 for the current level; draw calls levelUp when exp reaches
     * it.
     */
    public int expNeeded;
    int stamina;
    int damageTaken;
    int bestCombo;
    public int currentSkill;
    /**
     * Packed id worn in each of the six slots, or -1 when the slot is empty. The index into it for
     * a slot type comes from stats[22] to stats[27].
     */
    public int[] slotItemIds;
    /**
     * Skill index bound to each of the four skill buttons (actions 19 to 22), or -1 when the
     * button is unbound.
     */
    public short[] skillSlotIds;
    public short[] skillSlotLevels;
    public final int modeCount;
    /**
     * Lock counter. While it is above 0, takeHit refuses damage and canAct reports false; tickAll
     * counts it down to -1.
     */
    public int cooldown;
    /**
     * Notice ids stored as strings, each at most once.
     */
    public Vector notices;
    public SkillLevel[] skills;
    short[] skillIds;
    /**
     * Stat totals from the growth tables, worn items and statExtra, rebuilt by applyStats. Growth
     * index 11 goes to expNeeded instead.
     */
    public short[] computedStats;
    /**
     * Lasting additions from consumables, indexed like computedStats and summed in by applyStats.
     */
    public short[] statExtra;
    /**
     * Frames since the last attack, skill, dying or transform state; tickAll zeroes it while one
     * of those states runs.
     */
    int ticks;
    /**
     * Frames of ignored input; updateInput counts it down before it polls keys again.
     */
    int waitTimer;
    /**
     * Whether the current strike hit anything. tickAll only advances anim[1] by frameStep on hit
     * frames that struck nothing.
     */
    boolean hitThisTurn;
    /**
     * Follow-up hits queued while an attack animation runs; each finished hit consumes one to move
     * attackStep on.
     */
    int attackCount;
    public short[] buffTimes;
    public short[] buffValues;
    public short[] buffMax;
    public short[] buffStep;
    /**
     * Frames since the last landed hit. draw counts it up to 49 within each block of 50, and
     * tickAll clears combo at 49, so starting at 49 means no combo is live.
     */
    public int comboTimer;
    /**
     * Key masks each skillTable row expects, in order. The last mask of a row is also checked by
     * updateInput to tell a held key from a tap.
     */
    public int[][] skillFrames;
    /**
     * One row per key sequence, with columns named by the static index fields.
     */
    public int[][] skillTable;
    int pickedObject;
    public boolean showingTextFlag;
    public Hashtable equipped;
    public Hashtable bag;
    public Hashtable shop;
    /**
     * Bound summon, attached and released through attachPet and releasePet.
     */
    public Summon pet;
    public int turnStep;
    boolean autoMove;
    /**
     * Packed id of the item equipItem last took off, left at -1 when nothing was replaced.
     */
    public int replacedItemId;
    /**
     * Kind of the outgoing and incoming item while equipItem runs. The appearance is only changed
     * when they differ, and resetting them to -1 and -2 afterwards makes a standalone unequip
     * always reset the appearance.
     */
    public int replacedItemType;
    public int newItemType;
    private int lastHeal;
    
    public static Hero asHero(final Hero hero) {
        return hero == null ? null : hero;
    }

    /**
     * Adds amount to stats[2] without clamping. Zero is ignored, so no popup or bar refresh
     * happens, and the special-mode drain passes negative amounts.
     */
    private void changeHp(final int amount, final boolean showPopup) {
        if (amount != 0) {
            this.stats[2] += amount;
            if (showPopup) {
                Game.popups.addElement(new Popup(0, amount, this.attrs[8], this.attrs[9]));
            }
            this.updateBars();
        }
    }
    
    /**
     * Picks a light opener (state 4) or a heavy opener (state 8) from a GameUtil.rollPercent roll,
     * bounded so neither runs three times in a row. After 4, 4 the next pick is 8, and after 8, 8
     * it is 4.
     */
    private void chooseAttack() {
        if (GameUtil.rollPercent(GameUtil.randomRange(0, 100), 50) && Hero.lightCombo < 2 || Hero.heavyCombo >= 2) {
            this.setState((short)4);
            ++Hero.lightCombo;
            Hero.heavyCombo = 0;
        }
        else {
            this.setState((short)8);
            ++Hero.heavyCombo;
            Hero.lightCombo = 0;
        }
    }
    
    /**
     * Completes the first pending quest whose canComplete accepts the player and removes it. At
     * most one quest is handled per call, which is why the loop stops right after the removal.
     */
    private static boolean dispatchPending() {
        boolean dispatched = false;
        for (int i = 0; i < Summon.pendingQuests.size(); ++i) {
            final Quest quest = (Quest) Summon.pendingQuests.elementAt(i);
            if (quest != null && quest.canComplete(Game.player)) {
                quest.complete(Game.player);
                Summon.pendingQuests.removeElementAt(i);
                dispatched = true;
                break;
            }
        }
        return dispatched;
    }
    
    /**
     * Rebuilds actionTick each frame. Effect slot 8 holding kind 5 freezes input and leaves the
     * previous value, and outside Game.state 4 the action is 0.
     */
    private void updateInput() {
        if (EffectManager.slots[8] == null || EffectManager.slots[8].kind != 5) {
            this.lastAction = this.actionTick;
            if (Game.state != 4) {
                this.actionTick = 0;
            }
            else {
                this.actionTick = 0;
                // While waitTimer runs down, actionTick stays 0 and no sequences are checked.
                if (this.waitTimer > 0) {
                    --this.waitTimer;
                }
                else {
                    // Game.pollInput gives the base action. The four key masks then override it
                    // with 1 to 4, tested in this order so the first pressed mask wins.
                    this.actionTick = Game.pollInput();
                    if (KeyInput.isPressed(65)) {
                        this.actionTick = 1;
                    }
                    else if (KeyInput.isPressed(4098)) {
                        this.actionTick = 2;
                    }
                    else if (KeyInput.isPressed(260)) {
                        this.actionTick = 3;
                    }
                    else if (KeyInput.isPressed(1032)) {
                        this.actionTick = 4;
                    }
                    // index of the completed key sequence with the highest priority so far
                    int bestRow = 0;
                    // Completed rows (phase -1) compete for actionTick by priority, and a row that
                    // fires or is displaced is reset. Rows still in progress count frames and time
                    // out.
                    for (int i = 0; i < this.skillTable.length; ++i) {
                        if (this.skillTable[i][Hero.phaseIndex] == -1) {
                            if (this.actionTick == 0) {
                                this.actionTick = this.skillTable[i][Hero.stateIndex];
                                // A type-1 row whose last key is still held skips the reset and
                                // stays complete, so it keeps firing while held; otherwise the row
                                // fires once and must be entered again.
                                if (this.skillTable[i][Hero.typeIndex] != 1 || !KeyInput.isPressed(this.skillFrames[i][this.skillFrames[i].length - 1])) {
                                    // With Game.grabEnabled off, a type-1 row yielding action 18
                                    // produces no action.
                                    if (!Game.grabEnabled && this.skillTable[i][Hero.typeIndex] == 1 && this.skillTable[i][Hero.stateIndex] == 18) {
                                        this.actionTick = 0;
                                    }
                                    this.resetSlot(i);
                                    bestRow = i;
                                    continue;
                                }
                                // Held type-1 row: with grabbing off an 18 is still cancelled and
                                // the row reset; otherwise it falls through and stays complete as
                                // the best row.
                                if (!Game.grabEnabled && this.skillTable[i][Hero.stateIndex] == 18) {
                                    this.actionTick = 0;
                                    this.resetSlot(i);
                                    bestRow = i;
                                    continue;
                                }
                            }
                            else {
                                // A later completed row only wins with a strictly higher priority,
                                // so ties keep the earlier row. Row 0 is disabled with priority
                                // -1, which lets any completed row override a direction key.
                                if (this.skillTable[i][Hero.priorityIndex] <= this.skillTable[bestRow][Hero.priorityIndex]) {
                                    continue;
                                }
                                // The displaced row is reset so it cannot fire again on a later
                                // frame.
                                this.resetSlot(bestRow);
                                this.actionTick = this.skillTable[i][Hero.stateIndex];
                                if (this.skillTable[i][Hero.typeIndex] != 1 || !KeyInput.isPressed(this.skillFrames[i][this.skillFrames[i].length - 1])) {
                                    if (!Game.grabEnabled && this.skillTable[i][Hero.typeIndex] == 1 && this.skillTable[i][Hero.stateIndex] == 18) {
                                        this.actionTick = 0;
                                    }
                                    this.resetSlot(i);
                                    bestRow = i;
                                    continue;
                                }
                                if (!Game.grabEnabled && this.skillTable[i][Hero.stateIndex] == 18) {
                                    this.actionTick = 0;
                                    this.resetSlot(i);
                                    bestRow = i;
                                    continue;
                                }
                            }
                            bestRow = i;
                        }
                        else if (this.skillTable[i][Hero.phaseIndex] >= 0) {
                            ++this.skillTable[i][Hero.countIndex];
                            if (this.skillTable[i][Hero.countIndex] % this.skillTable[i][Hero.periodIndex] == 0) {
                                this.resetSlot(i);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Resolves one strike on a hit frame that canStrike allows. It applies any lunge, pays the
     * heavy-state mana cost, damages every enemy in front whose body overlaps the attack box, and
     * then hits objects with the same frame.
     */
    private void attackEnemies() {
        if (this.isHitFrame() && this.canStrike()) {
            final int attackType = this.frameEvent();
            // Frame event 2 lunges by frameOffset: facing 0 moves by +rangeX and other facings by
            // -rangeX, but only when the destination lies inside Game.collisionMap.
            if (attackType == 2) {
                Game.sprites[this.attrs[6]].prepare(this.attrs[7], this.anim[0]);
                int rangeX = (short)this.frameOffset();
                if (this.attrs[15] == 0) {
                    if (GameUtil.isPointInRect(this.attrs[8] + rangeX, this.attrs[9], Game.collisionMap)) {
                        this.moveTo((short)(((this.attrs[15] != 0) ? (-rangeX) : rangeX) + this.attrs[8]), this.attrs[9]);
                    }
                }
                else if (GameUtil.isPointInRect(this.attrs[8] - rangeX, this.attrs[9], Game.collisionMap)) {
                    this.moveTo((short)(((this.attrs[15] != 0) ? (-rangeX) : rangeX) + this.attrs[8]), this.attrs[9]);
                }
            }
            // States 8, 9 and 10 cost stats[17] mana. With too little mana popup 9 appears and the
            // strike still goes ahead.
            if (this.attrs[3] == 8 || this.attrs[3] == 9 || this.attrs[3] == 10) {
                if (this.stats[4] < this.stats[17]) {
                    Game.popups.addElement(new Popup(9, -1, this.attrs[8], this.attrs[9]));
                }
                else {
                    this.changeMana(-this.stats[17]);
                }
            }
            // Reset per strike; set below when anything is hit, and read by tickAll after the
            // state switch.
            this.hitThisTurn = false;
            for (int i = 0; i < Game.enemyCount; ++i) {
                final Actor target = Game.actors[Game.enemySlots[i]];
                // A target must be in front, active, able to act and overlapping the attack box.
                if (target != null && this.isInFront(target) && target.isActive() && target.canAct() && GameUtil.rectsOverlap(this.attackBox(), target.bodyBox())) {
                    // Breakable targets are opened instead of damaged.
                    if (target instanceof Breakable) {
                        ((Breakable)target).breakOpen();
                    }
                    else {
                        boolean dodge;
                        // targets in states 3, 4, 5 and 7 dodge at a third of their normal rate
                        if ((target.attrs[3] != 3 && target.attrs[3] != 4 && target.attrs[3] != 5 && target.attrs[3] != 7
                                || !GameUtil.rollPercent(target.stats[13] / 3, 100)) && (target.attrs[3] == 3 || target.attrs[3] == 4 || target.attrs[3] == 5
                                || target.attrs[3] == 7 || !GameUtil.rollPercent(target.stats[13], 100))) {
                            dodge = false;
                        }
                        else {
                            // When the evade roll succeeds, an Enemy is still not set to dodge. If
                            // it is off its groundY it first takes an extra hit of base damage
                            // without bonuses, and it then goes on to the normal hit below.
                            if (target instanceof Enemy) {
                                final Enemy enemy = (Enemy)target;
                                if (enemy.attrs[9] != enemy.groundY) {
                                    target.takeHit(this, GameUtil.nextRandom(10) * this.stats[6] / 100 + this.stats[6]);
                                    if (attackType > 4) {
                                        Game.shake(5, 400);
                                    }
                                    this.hitThisTurn = true;
                                }
                                dodge = false;
                            }
                            else {
                                // Other actors dodge: they enter state 10 and effect 54 appears 40
                                // pixels above them.
                                dodge = true;
                            }
                            if (dodge) {
                                target.setState((short)10);
                                EffectManager.spawnAt(Game.effectLayer, (short)54, target.attrs[8], target.attrs[9] - 40);
                            }
                        }
                        if (!dodge) {
                            // Turns the target to face the hero.
                            target.direction = this.directionTo(target.attrs[8], this.attrs[8]);
                            // Heavy and static enemies keep their state; others enter a reaction
                            // state chosen from the hero's current frame id offset by 12.
                            if (!(target instanceof HeavyEnemy) && !(target instanceof StaticEnemy)) {
                                if (target.attrs[3] != 3 && target.attrs[3] != 4 && target.attrs[3] != 5) {}
                                target.setState((short)(this.getCurrentFrame() + 12));
                            }
                            // Base damage is stats[6] plus nextRandom(10) percent of it, and
                            // critBonus then adds its own percentage. stats[6] 200 with a roll of
                            // 5 gives 210, and critBonus 20 raises that to 252.
                            final int baseDamage = GameUtil.nextRandom(10) * this.stats[6] / 100 + this.stats[6];
                            int damage = Hero.critBonus * baseDamage / 100 + baseDamage;
                            final int critChance = this.stats[8];
                            Hero.hitX = target.attrs[8];
                            Hero.hitY = target.attrs[9];
                            // A critical hit, with stats[8] as its chance, doubles the damage,
                            // vibrates and flags hitEffect for draw. Otherwise one of six hit
                            // effects starting at id 31 spawns on the target.
                            if (GameUtil.chance(critChance)) {
                                Vibration.vibrate();
                                damage <<= 1;
                                Hero.hitEffect = true;
                                AchievementManager.checkAll();
                                Hero.missFlash = false;
                                if (target instanceof Enemy) {
                                    ((Enemy)target).criticalHit = true;
                                }
                            }
                            else {
                                Hero.hitEffect = false;
                                Hero.missFlash = true;
                                final int effectId = GameUtil.nextRandom(6) + 31;
                                EffectManager.spawnAt(Game.effectLayer, (short)effectId, Hero.hitX, Hero.hitY);
                                if (target instanceof Enemy) {
                                    ((Enemy)target).criticalHit = false;
                                }
                            }
                            // Combo level is combo / 50, and levels 20, 50, 100, 150 and 200 add
                            // 5, 10, 30, 50 and 100 percent. Combo 2600 is level 52, so 400 damage
                            // becomes 440.
                            final int comboLevel = this.combo / 50;
                            if (comboLevel >= 200) {
                                damage += damage * 100 / 100;
                            }
                            else if (comboLevel >= 150) {
                                damage += damage * 50 / 100;
                            }
                            else if (comboLevel >= 100) {
                                damage += damage * 30 / 100;
                            }
                            else if (comboLevel >= 50) {
                                damage += damage * 10 / 100;
                            }
                            else if (comboLevel >= 20) {
                                damage += damage * 5 / 100;
                            }
                            // Skill states 21 to 32 map three per skill onto skills[0..3] (state
                            // 25 is skill 1). The skill's current level row adds levelStats[1]
                            // flat and then levelStats[2] percent.
                            if (this.attrs[3] >= 21 && this.attrs[3] <= 32) {
                                final short[] levelStats = this.skills[(this.attrs[3] - 21) / 3].getStats(this.skills[(this.attrs[3] - 21) / 3].level - 1);
                                damage += levelStats[1];
                                damage += levelStats[2] * damage / 100;
                            }
                            // With weapon type 5 in stats[50], a chance(30) roll heals a tenth of
                            // the damage with a popup.
                            if (GameUtil.chance(30) && this.stats[50] == 5) {
                                this.changeHp(damage / 10, true);
                            }
                            if (Hero.specialMode) {
                                target.takeHit(this, damage * 2);
                            }
                            else {
                                target.takeHit(this, damage);
                            }
                            if (attackType > 4) {
                                Game.shake(5, 400);
                            }
                            this.hitThisTurn = true;
                            // Each landed hit adds 50 and restarts comboTimer. A pet whose
                            // stats[14] is not 3 adds 2 more while its stats[0] is below 6,
                            // otherwise 3.
                            this.combo += 50;
                            if (this.pet != null && this.pet.stats[14] != 3) {
                                if (this.pet.stats[0] < 6) {
                                    this.combo += 2;
                                }
                                else {
                                    this.combo += 3;
                                }
                            }
                            this.comboTimer = 0;
                        }
                    }
                }
            }
            this.hitObjects();
        }
    }
    
    /**
     * Only when Shop.purchased[2][7] is set, this recreates each collected item from SaveData as
     * bound type-1 equipment and adds it to equipped without a popup. It does not wear them.
     */
    private void equipSavedItems() {
        if (!Shop.purchased[2][7]) {
            return;
        }
        for (int i = 0; i < SaveData.collected.length; ++i) {
            if (SaveData.collected[i]) {
                final Equipment newItem = Equipment.create((short)1, (short)SaveData.collectedTypes[i]);
                newItem.bind();
                this.addEquipped(newItem, false, null);
            }
        }
    }
    
    public Hero() {
        this.currentSkill = -1;
        this.slotItemIds = new int[6];
        this.skillSlotIds = new short[] { -1, -1, -1, -1 };
        this.skillSlotLevels = new short[4];
        this.modeCount = 2;
        this.cooldown = -1;
        this.notices = new Vector();
        this.skills = null;
        this.skillIds = null;
        this.computedStats = new short[12];
        this.statExtra = new short[12];
        // Starts one below Game.baseTicks.
        this.ticks = (int)(Game.baseTicks - 1L);
        this.waitTimer = 0;
        this.hitThisTurn = false;
        this.attackCount = 0;
        this.buffTimes = new short[2];
        this.buffValues = new short[2];
        this.buffMax = new short[2];
        this.buffStep = new short[2];
        // Starts at 49 so tickAll treats the combo as expired from the first frame.
        this.comboTimer = 49;
        // Row i pairs with skillTable row i. Rows 9 to 12 need the same mask twice, and row 0 is
        // empty and stays disabled through its -2 phase.
        this.skillFrames = new int[][] { new int[0], { 32 }, { 128 }, { 2048 }, { 8192 }, { 16384 }, { 32768 }, { 262656 }, { 262656 }, { 260, 260 }, { 1032, 1032 }, { 65, 65 }, { 4098, 4098 } };
        // Columns are phase, priority, count, type, action and period. Rows 1 to 6 yield 19, 20,
        // 21, 22, 30 and 31, rows 7 and 8 both yield 18 (row 8 also while held), and rows 9 to 12
        // yield 11, 12, 9 and 10 within a 6-frame window.
        this.skillTable = new int[][] { { -2, -1, 0, 1, 0, 1 }, { 0, 1, 0, 0, 19, 6 }, { 0, 1, 0, 0, 20, 6 }, { 0, 1, 0, 0, 21, 6 }, { 0, 1, 0, 0, 22, 6 }, { 0, 1, 0, 0, 30, 6 }, { 0, 1, 0, 0, 31, 6 }, { 0, 2, 0, 0, 18, 1 }, { 0, 2, 0, 1, 18, 1 }, { 0, 1, 0, 1, 11, 6 }, { 0, 1, 0, 1, 12, 6 }, { 0, 1, 0, 1, 9, 6 }, { 0, 1, 0, 1, 10, 6 } };
        this.pickedObject = -1;
        this.showingTextFlag = false;
        this.equipped = new Hashtable();
        this.bag = new Hashtable();
        this.shop = new Hashtable(2);
        this.pet = null;
        this.turnStep = 1;
        this.autoMove = true;
        this.replacedItemId = -1;
        this.replacedItemType = -1;
        this.newItemType = -2;
        this.lastHeal = 0;
    }
    
    static {
        Hero.lightCombo = 0;
        Hero.heavyCombo = 0;
        Hero.skipInput = false;
        Hero.bagWeight = 0;
        Hero.specialMode = false;
        Hero.comboChanged = false;
        Hero.hitEffect = false;
        Hero.missFlash = false;
        Hero.idleFrames = 0;
        Hero.hitX = 0;
        Hero.hitY = 0;
        Hero.recordCombo = 0;
        // Identity mapping: state n plays action n.
        stateActions = new short[][] { new short[1], { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 6 }, { 7 }, { 8 }, { 9 }, { 10 }, { 11 }, { 12 }, { 13 }, { 14 }, { 15 }, { 16 }, { 17 }, { 18 }, { 19 }, { 20 }, { 21 }, { 22 }, { 23 }, { 24 }, { 25 }, { 26 }, { 27 }, { 28 }, { 29 }, { 30 }, { 31 }, { 32 }, { 33 }, { 34 }, { 35 }, { 36 }, { 37 }, { 38 }, { 39 }, { 40 }, { 41 }, { 42 } };
        Hero.statBonus = new int[4];
        skillSlotCodes = new short[] { 21, 24, 27, 30 };
        Hero.baseBonus = new short[12];
        Hero.bonusPoints = 0;
        Hero.maxLevel = 99;
        Hero.syncHpFlag = false;
        Hero.readyFlag = false;
        Hero.enabled = true;
        Hero.dropState = 0;
        Hero.skipDispatch = false;
        // Three times MapConfig.tileSize.
        rangeLimit = MapConfig.tileSize * 3;
        Hero.phaseIndex = 0;
        Hero.priorityIndex = 1;
        Hero.countIndex = 2;
        Hero.typeIndex = 3;
        Hero.stateIndex = 4;
        Hero.periodIndex = 5;
        Hero.inSequence = false;
        Hero.hiddenFlag = false;
        equipMessages = new String[] { "\u88c5\u5907\u6210\u529f!", "\u7b49\u7ea7\u4e0d\u591f!", "\u8fd9\u662f\u5176\u5b83\u804c\u4e1a\u7684\u88c5\u5907!", "\u8fd9\u4ef6\u88c5\u5907\u4f60\u5df2\u7ecf\u7a7f\u4e0a\u4e86!" };
        useMessages = new String[] { "\u4f7f\u7528\u6210\u529f!", "\u6ca1\u6709\u6b64\u7269\u54c1!", "\u9b54\u6cd5\u503c\u5df2\u6ee1!", "\u751f\u547d\u503c\u5df2\u6ee1!", "\u4f53\u529b\u503c\u5df2\u6ee1" };
        Hero.debugFlag = false;
    }
    
    /**
     * Leaves transformation with sprite set 0, a cooldown of 20, music track 0 and Game.flags[60]
     * cleared, matching the leaving half of state 20 in tickAll.
     */
    public final void setNormalMode() {
        Hero.specialMode = false;
        this.cooldown = 20;
        this.attrs[6] = 0;
        BgmPlayer.select(0);
        this.frameSet = Game.sprites[this.attrs[6]].getFrameSet();
        GameScene.refreshHud();
        Game.flags[60] = 0;
    }
    
    /**
     * Enters transformation with sprite set 50, music track 1 and Game.flags[60] set. Unlike state
     * 20, it sets no cooldown and counts no achievement.
     */
    public final void setSpecialMode() {
        Hero.specialMode = true;
        this.attrs[6] = 50;
        this.frameSet = Game.sprites[this.attrs[6]].getFrameSet();
        GameScene.refreshHud();
        Game.flags[60] = 1;
        BgmPlayer.select(1);
    }
    
    public final boolean isMaxLevel() {
        // 100 is the cap levelUp enforces.
        return this.stats[0] == 100;
    }
    
    /**
     * Returns 3 for an item already worn (attrs[6] 1), 1 when the level is below its requirement,
     * 4 when the item worn in the same slot has attrs[17] 1, and otherwise 0. The slot check reads
     * Game.heroes[0]'s equipment rather than this hero's.
     */
    public final int canEquip(final Equipment item) {
        int result = 0;
        if (item.attrs[6] != 1) {
            final short[] classItems = DataTables.classEquip[this.stats[20]];
            for (int i = 0; i < classItems.length; ++i) {
            }
            if (this.stats[0] < item.getReqLevel()) {
                return 1;
            }
            final short type = item.getSlot();
            // Slot type t is looked up through stats[t + 22], the same index equipItem uses for
            // types 0 to 3.
            final int wornId = Game.heroes[0].slotItemId(type + 22);
            final Equipment slotItem = (Equipment)Game.heroes[0].equipped.get(String.valueOf(wornId));
            if (slotItem != null && slotItem.attrs[17] == 1) {
                result = 4;
            }
            return result;
        }
        return 3;
    }
    
    @Override
    public final void onActionSelected() {
        // State 100 (scripted move) maps to action 1 and dying (18) to action 18. Other states use
        // stateActions, and skill states also play their skill sound.
        if (this.attrs[3] == 100) {
            super.applyAction((short)1);
        }
        else if (this.attrs[3] == 18) {
            super.applyAction((short)18);
        }
        else {
            if (this.attrs[3] >= 21 && this.attrs[3] <= 32) {
                // Each skill's three states share one sound: states 21 to 23 play skill0, 24 to 26
                // the next sound, and so on.
                MusicManager.effectPlayer.play((this.attrs[3] - 21) / 3 + SoundIds.skill0);
            }
            if (Hero.stateActions[this.attrs[3]][0] >= 0) {
                super.applyAction(Hero.stateActions[this.attrs[3]][0]);
            }
        }
    }
    
    /**
     * Rebuilds the derived stats from scratch. Modes 0 and 7 also refill HP and mana to the new
     * maxima, while mode 1 (equipping) and mode 6 (consumables) keep the current values.
     */
    public final void applyStats(final byte mode) {
        this.computedStats = new short[12];
        final int level = this.stats[0];
        for (int i = 0; i < 12; ++i) {
            final short cubic = DataTables.growth[this.stats[20]][i][0];
            final short square = DataTables.growth[this.stats[20]][i][1];
            final short linear = DataTables.growth[this.stats[20]][i][2];
            final short constant = DataTables.growth[this.stats[20]][i][3];
            // Growth value is c*L³/100 + s*L²/100 + l*L/100 + k/100, each term truncated on its
            // own. Level 10 with coefficients 1, 20, 500 and 1000 gives 10 + 20 + 50 + 10 = 90.
            final int value = cubic * (level * level * level) / 100 + square * (level * level) / 100 + level * linear / 100 + constant / 100;
            if (i == 11) {
                this.expNeeded = value;
            }
            else {
                this.computedStats[i] = (short)value;
            }
        }
        // For each of the six slots, the slot index in stats[22..27] picks a worn id. The worn
        // item's stat array, plus its specialBonuses pairs of (stat index, amount), is summed into
        // computedStats.
        for (int i = 0; i < 6; ++i) {
            final int slot = this.stats[i + 22];
            final int itemId = this.slotItemIds[slot];
            if (itemId != -1) {
                final Equipment item = (Equipment)this.equipped.get(String.valueOf(itemId));
                final short[] itemStats = item.getStatArray();
                // Summing into a local copy keeps the bonus pairs from being added into the array
                // the item returned.
                final short[] total = new short[itemStats.length];
                for (int j = 0; j < total.length; ++j) {
                    total[j] = itemStats[j];
                }
                final short[] extra = item.specialBonuses;
                if (extra != null) {
                    for (int j = 0; j < extra.length; j += 2) {
                        final short index = extra[j];
                        total[index] = (short)(extra[j + 1] + total[index]);
                    }
                }
                for (int j = 0; j < 12; ++j) {
                    this.computedStats[j] += total[j];
                }
            }
        }
        // Every entry of statExtra is added; useBagItem fills those from index 3 on.
        for (int i = 0; this.statExtra.length != i; ++i) {
            this.computedStats[i] += this.statExtra[i];
        }
        // Maximum HP and mana come from computed indices 1 and 3 plus baseBonus.
        this.stats[3] = (short)(this.computedStats[1] + Hero.baseBonus[3]);
        this.stats[5] = (short)(this.computedStats[3] + Hero.baseBonus[5]);
        if (mode == 0 || mode == 7) {
            this.stats[2] = this.stats[3];
        }
        // stats[6] (damage dealt in attackEnemies) and stats[7] (subtracted from incoming damage
        // in takeHit) get percentage boosts from computed indices 9 and 10; 200 with computed[9]
        // at 15 becomes 230.
        this.stats[6] = this.computedStats[4];
        this.stats[7] = this.computedStats[5];
        this.stats[6] += this.stats[6] * this.computedStats[9] / 100;
        this.stats[7] += this.stats[7] * (this.computedStats[10] + Hero.baseBonus[7]) / 100;
        // stats[8] is the critical chance and stats[13] the evade chance rolled in attackEnemies.
        this.stats[8] = (short)(this.computedStats[6] + Hero.baseBonus[6]);
        this.stats[13] = this.computedStats[7];
        this.stats[3] += Hero.statBonus[0];
        this.stats[5] += Hero.statBonus[1];
        this.stats[6] += Hero.statBonus[2];
        this.stats[7] += Hero.statBonus[3];
        // Active buffs 0 and 3 scale by percent, and buffs 1 and 2 add flat amounts.
        if (Buffs.active[0]) {
            this.stats[6] = this.stats[6] + Buffs.values[0] * this.stats[6] / 100;
        }
        if (Buffs.active[1]) {
            this.stats[13] += Buffs.values[1];
        }
        if (Buffs.active[2]) {
            this.stats[8] += Buffs.values[2];
        }
        if (Buffs.active[3]) {
            this.stats[7] += this.stats[7] * Buffs.values[3] / 100;
        }
        // The refill is repeated after bonuses and buffs so modes 0 and 7 fill to the final
        // maxima; the earlier refill used a maximum without statBonus.
        if (mode == 0 || mode == 7) {
            this.stats[2] = this.stats[3];
            this.stats[4] = this.stats[5];
        }
        // Buffs.refresh runs after the bars are redrawn.
        this.updateBars();
        Buffs.refresh();
    }
    
    /**
     * Builds a level-1 hero: it copies five attrs into stats, sets stats[47] to 300, the gauge to
     * 0 of 100, the drain interval to 2 and the fill interval to 15, and maps the six slots to
     * indices 0 to 5. It then creates the class skills at level 3, wears the four starter items
     * and adds saved collectibles.
     */
    @Override
    public final void init() {
        Hero.syncHpFlag = false;
        Hero.readyFlag = false;
        this.stats = new int[54];
        this.stats[15] = this.attrs[23];
        this.stats[16] = this.attrs[24];
        this.stats[12] = this.attrs[25];
        this.stats[17] = this.attrs[26];
        this.stats[18] = this.attrs[27];
        this.stats[47] = 300;
        this.stats[48] = 0;
        this.stats[49] = 100;
        this.stats[50] = -1;
        this.stats[51] = 2;
        this.stats[52] = 15;
        this.stats[20] = 0;
        this.stats[22] = 0;
        this.stats[23] = 1;
        this.stats[24] = 2;
        this.stats[25] = 3;
        this.stats[26] = 4;
        this.stats[27] = 5;
        // Clears the saved appearance layers for all six slots.
        SaveData.appearance = new int[6][2];
        for (int i = 0; i < SaveData.appearance.length; ++i) {
            for (int j = 0; j < 2; ++j) {
                SaveData.appearance[i][j] = 0;
            }
        }
        for (int i = 0; i < 6; ++i) {
            this.slotItemIds[i] = -1;
        }
        this.goldTotal = Game.gold;
        this.skills = new SkillLevel[4];
        this.skillIds = new short[4];
        final short[] classSkills = DataTables.classSkills[this.stats[20]];
        for (int i = 0; i < 4; ++i) {
            // classSkills holds pairs, and the first value of each pair is the skill id.
            this.skills[i] = new SkillLevel(classSkills[i * 2], i);
            this.skillIds[i] = classSkills[i * 2];
        }
        this.stats[0] = 1;
        // Stats must exist before the starter items are worn, since equipItem calls applyStats.
        this.applyStats((byte)0);
        this.attrs[3] = 0;
        this.direction = this.attrs[15];
        this.mirror = this.attrs[16];
        this.cooldown = -1;
        this.stats[4] = this.stats[5];
        this.stats[2] = this.stats[3];
        for (int i = 0; i < 4; ++i) {
            this.skills[i].level = 3;
        }
        for (int i = 0; i < this.skillSlotIds.length; ++i) {
            this.skillSlotIds[i] = (short)i;
        }
        // Starter items are created as type 1, registered through addEquipped and then worn.
        final short[] starterItems = { 43, 44, 45, 46 };
        for (int i = 0; i < starterItems.length; ++i) {
            final Equipment starterItem = Equipment.create((short)1, starterItems[i]);
            this.addEquipped(starterItem, false, null);
            starterItem.markUsed();
            this.equipItem(starterItem);
        }
        this.equipSavedItems();
        // Refilled after equipping, because equipItem's mode-1 rebuild raised the maxima without
        // filling them.
        this.stats[2] = this.stats[3];
        this.stats[4] = this.stats[5];
    }
    
    public final void addNotice(final int noticeId) {
        // Stored as strings, so duplicate ids are skipped through Vector.contains.
        if (!this.notices.contains(String.valueOf(noticeId))) {
            this.notices.addElement(String.valueOf(noticeId));
        }
    }
    
    @Override
    public final int getCurrentFrame() {
        return Game.sprites[this.attrs[6]].frameId(this.attrs[7], this.anim[0]);
    }
    
    /**
     * Same growth formula as applyStats, for one index at the current level.
     */
    private int statForLevel(final int index) {
        final int level = this.stats[0];
        final short cubic = DataTables.growth[this.stats[20]][index][0];
        final short square = DataTables.growth[this.stats[20]][index][1];
        final short linear = DataTables.growth[this.stats[20]][index][2];
        final short constant = DataTables.growth[this.stats[20]][index][3];
        final int higher = cubic * (level * level * level) / 100 + square * (level * level) / 100;
        return level * linear / 100 + higher + constant / 100;
    }
    
    private static void playSfx(final int index) {
        // Index 0 to 3 selects one of four consecutive attack sounds starting at attack1.
        MusicManager.effectPlayer.play(SoundIds.attack1 + index);
    }
    
    /**
     * Row -1 resets every row. Reset means phase 0 (waiting for the first key) and count 0, and
     * rows with phase -2 stay disabled.
     */
    private void resetSlot(final int row) {
        if (row == -1) {
            for (int i = 0; i < this.skillTable.length; ++i) {
                if (this.skillTable[i][Hero.phaseIndex] != -2) {
                    this.skillTable[i][Hero.phaseIndex] = 0;
                    this.skillTable[i][Hero.countIndex] = 0;
                }
            }
        }
        else if (this.skillTable[row][Hero.phaseIndex] != -2) {
            this.skillTable[row][Hero.phaseIndex] = 0;
            this.skillTable[row][Hero.countIndex] = 0;
        }
    }
    
    public final void addGold(final int amount, final Quest quest) {
        // gainGold applies negative amounts too, but only positive ones get a popup.
        this.gainGold(amount);
        if (amount > 0) {
            Game.popups.addElement(new Popup(3, "+ " + amount + "\u91d1\u5e01", this.attrs[8], this.attrs[9], quest));
        }
    }
    
    public final void addIron(final int amount, final Quest quest) {
        // Negative amounts change Game.iron without a popup.
        Game.iron += amount;
        if (amount > 0) {
            Game.popups.addElement(new Popup(3, "+ " + amount + "\u7384\u94c1", this.attrs[8], this.attrs[9], quest));
        }
    }
    
    /**
     * Caps the target at level 100. Current stats get the growth difference between the old and
     * new level, then applyStats(0) recomputes stats 3, 5, 6, 7, 8 and 13 and refills HP and mana,
     * so the difference step lasts on stats[34], stats[41] and the points in stats[11].
     */
    public final void levelUp(int levels) {
        MusicManager.effectPlayer.play(SoundIds.levelUp);
        // At level 99, levelUp(5) becomes a single level.
        if (this.stats[0] + levels > 100) {
            levels = 100 - this.stats[0];
        }
        if (levels != 0) {
            final short[] before = new short[12];
            for (int i = 0; i < 12; ++i) {
                // Index 11 is the experience requirement and has no "before" value.
                if (i != 11) {
                    before[i] = (short)this.statForLevel(i);
                }
            }
            this.stats[0] += levels;
            final short[] after = new short[12];
            for (int i = 0; i < 12; ++i) {
                final int value = this.statForLevel(i);
                if (i == 11) {
                    this.expNeeded = value;
                }
                else {
                    after[i] = (short)value;
                }
            }
            this.stats[34] += after[8] - before[8];
            this.stats[3] += after[1] - before[1];
            this.stats[5] += after[3] - before[3];
            this.stats[6] += after[4] - before[4];
            this.stats[7] += after[5] - before[5];
            this.stats[6] += this.stats[6] * (after[9] - before[9]) / 100;
            this.stats[7] += this.stats[7] * (after[10] - before[10]) / 100;
            this.stats[8] += after[6] - before[6];
            this.stats[41] = after[7] - before[7] + this.stats[41];
            this.exp = 0;
            // One point per level gained.
            this.stats[11] += levels * 1;
            Game.levelUpTimer = 0;
            this.statsDirty = true;
            this.applyStats((byte)0);
            return;
        }
        // At level 100 no level is gained, and expNeeded is raised so draw stops calling levelUp.
        Game.showMessage("\u7b49\u7ea7\u5df2\u6ee1");
        this.expNeeded = 1000000000;
        this.exp = 0;
    }
    
    @Override
    public final void draw(final Graphics graphics, final int screenX, final int screenY) {
        // Adds the frame time to animTime and to the total of the current stage;
        // PlayRecord.currentStage counts from 1.
        final int delta = Game.frameMillis;
        this.animTime += delta;
        final int[] stageTimes = PlayRecord.stageTimes;
        final int stage = PlayRecord.currentStage - 1;
        stageTimes[stage] = delta + stageTimes[stage];
        if (this.dead) {
            return;
        }
        AchievementManager.checkAchievement((byte)5);
        // While stats[40] is positive, effect 50 is kept in slot 1; otherwise the slot is emptied.
        if (this.stats[40] > 0) {
            if (EffectManager.slots[1] == null) {
                EffectManager.spawn((byte)1, Game.effectLayer, (short)50, 45, 50, null, (byte)(-1));
            }
        }
        else {
            EffectManager.slots[1] = null;
        }
        final HeroPainter painter = this.getAnimation();
        if (painter != null) {
            if (Hero.specialMode) {
                painter.draw(graphics, this.attrs[7], this.anim[0], screenX, screenY, this.attrs[16] == 0, this.frameSet);
                // In special mode outside state 20, an overlay from sprite 63 animates with
                // buffTimes[0] as its frame, 10 pixels above the hero. Event 6 on that frame
                // spawns an effect of frame id + 16.
                if (this.attrs[3] != 20) {
                    final HeroPainter fx = Game.sprites[63];
                    fx.drawFrame(graphics, 0, this.buffTimes[0], this.attrs[8] - Game.cameraX, this.attrs[9] - Game.cameraY - 10, this.attrs[15] == 0);
                    fx.advance((short)0, this.buffTimes);
                    fx.prepare(0, this.buffTimes[0]);
                    if (fx.eventAt(0, this.buffTimes[0]) == 6) {
                        EffectSpawner.spawn((short)(fx.frameId(0, this.buffTimes[0]) + 16), this);
                    }
                }
            }
            else {
                painter.draw(graphics, this.attrs[7], this.anim[0], screenX, screenY, this.attrs[16] == 0, this.frameSet);
            }
        }
        // An empty gauge forces state 20, whose end toggles back to normal mode.
        if (this.stats[48] == 0 && Hero.specialMode && !this.isTransforming()) {
            this.setState((short)20);
        }
        if (!this.hasFlag(8192)) {
            this.drawStatus(graphics, screenX, screenY - 50);
        }
        // At most one level per frame, and any surplus experience is lost because levelUp zeroes
        // exp.
        if (this.exp >= this.expNeeded) {
            this.levelUp(1);
            EffectManager.spawn((byte)0, Game.effectLayer, (short)40, screenX, screenY, null, (byte)1);
            Hero.idleFrames = 0;
        }
        this.hasPopup = (EffectManager.slots[0] != null && !EffectManager.slots[0].isFinished());
        if (this.statsDirty && !this.hasPopup && Hero.idleFrames != 0) {
            this.statsDirty = false;
        }
        ++Hero.idleFrames;
        // Digits are right-aligned to end at x 615 and spaced 30 apart. Character minus 48 plus 20
        // gives effects 20 to 29 for digits 0 to 9, and effect 30 goes at x 540; a count of 12
        // puts '1' at 555 and '2' at 585.
        if (Hero.comboChanged) {
            Hero.comboChanged = false;
            final String comboStr = String.valueOf(this.combo / 50);
            if (this.combo / 50 > GameScene.maxCombo) {
                GameScene.maxCombo = this.combo / 50;
            }
            if (this.combo / 50 != 0) {
                for (int k = 0; k < comboStr.length(); ++k) {
                    EffectManager.spawnDigit(Game.effectLayer, (short)(comboStr.charAt(k) + 20 - 48), 615 - (comboStr.length() - k) * 30, 90);
                    if (k == comboStr.length() - 1) {
                        EffectManager.spawnDigit(Game.effectLayer, (short)30, 540, 90);
                    }
                }
            }
        }
        this.hasSpeech = (EffectManager.slots[5] != null && !EffectManager.slots[5].isFinished());
        if (Hero.hitEffect && !this.hasSpeech) {
            // One of three bursts starting at effect 37, with a short shake.
            final int burstId = GameUtil.nextRandom(3) + 37;
            EffectManager.spawnBurst(Game.effectLayer, (short)burstId, Hero.hitX, Hero.hitY);
            Game.shake(2, 400);
            Hero.hitEffect = false;
        }
        this.skillEffectShowing = (EffectManager.slots[2] != null && !EffectManager.slots[2].isFinished());
        // The skill effect waits until slot 2 is free, so back-to-back skills don't overwrite it.
        if (this.skillEffectPending && !this.skillEffectShowing) {
            EffectManager.spawn((byte)2, Game.effectLayer, (short)53, this.attrs[8] - Game.cameraX, this.attrs[9] - Game.cameraY, this, (byte)1);
            this.skillEffectPending = false;
        }
        // Counts up to 49 within each block of 50 and stops there until a landed hit sets it to 0.
        if (this.comboTimer % 50 < 49) {
            ++this.comboTimer;
        }
        if (this.showingTextFlag) {
            DialogRenderer.drawMessage(graphics, this.showingText);
        }
    }
    
    public static void playOutro() {
    }
    
    public static void playIntro() {
    }
    
    /**
     * true marks death: flags 16 and 8 are set, the state goes to 0, focus moves to the hero and
     * the camera is placed at its position minus (320, 192). false revives it in state 0 with its
     * home at the first start point.
     */
    public final void setDeadState(final boolean dead) {
        if (dead) {
            this.dead = true;
            this.setFlag(16);
            this.setFlag(8);
            this.setState((short)0);
            Game.focusOn(this, 15);
            Game.setCamera(this.attrs[8] - 320, this.attrs[9] - 192);
        }
        else {
            this.dead = false;
            this.attrs[4] = 0;
            this.setState((short)0);
            this.homeX = Game.startPoints[0][8];
            this.homeY = Game.startPoints[0][9];
        }
    }
    
    /**
     * Subtracts amount from the equipped stack; an item whose data[6] is 1 is refused. The entry is
     * removed when the count reaches 0 or below, and true means something was consumed.
     */
    public final boolean consumeEquipped(final Equipment item, final int amount) {
        if (item == null) {
            return false;
        }
        final short itemId = item.getPacked();
        // A negative amount is refused before any lookup.
        if (amount < 0) {
            return false;
        }
        final Equipment slot = (Equipment)this.equipped.get(String.valueOf(itemId));
        if (slot == null || slot.attrs[6] == 1 || slot == null) {
            return false;
        }
        // The count is stored even when it reaches 0 or below, just before the entry is removed.
        final int remaining = slot.attrs[2] - amount;
        if (remaining > 0) {
            slot.attrs[2] = (short)remaining;
        }
        else {
            slot.attrs[2] = (short)remaining;
            this.equipped.remove(String.valueOf(itemId));
        }
        return true;
    }
    
    public final boolean consumeItem(final Equipment item, final int amount) {
        // Goes through the bag, keyed by the item's packed id.
        return this.consumeBagItem(item.getPacked(), amount);
    }
    
    @Override
    public final byte[][] getData() {
        return null;
    }
    
    /**
     * Stacks onto the first same-kind bag entry in enumeration order. Otherwise it stores item
     * under its packed id and raises its own count by one. Either way a type-0 item with id 0 to 7
     * adds one to bagWeight, and the result is true on every path.
     */
    public final boolean addToBag(final Equipment item, final boolean showPopup, final Quest quest) {
        final Enumeration keys = this.bag.keys();
        while (keys.hasMoreElements()) {
            final String key = (String)keys.nextElement();
            final Equipment stack = (Equipment)this.bag.get(key);
            if (!Equipment.isSameKind(stack, item)) {
                continue;
            }
            ++stack.attrs[2];
            if (showPopup) {
                Game.popups.addElement(new Popup(4, item.getName(), this.attrs[8], this.attrs[9], quest));
            }
            if (item.getType() == 0 && item.getId() >= 0 && item.getId() <= 7) {
                ++Hero.bagWeight;
            }
            return true;
        }
        ++item.attrs[2];
        this.bag.put(String.valueOf(item.getPacked()), item);
        if (item.getType() == 0 && item.getId() >= 0 && item.getId() <= 7) {
            ++Hero.bagWeight;
        }
        if (showPopup) {
            Game.popups.addElement(new Popup(4, item.getName(), this.attrs[8], this.attrs[9], quest));
        }
        return true;
    }
    
    /**
     * Slot types 2 and 3 are added as count separate copies through addToBag. Other items stack
     * count at once.
     */
    public final boolean addBagItem(final Equipment item, final int count) {
        if (item.getSlot() == 3 || item.getSlot() == 2) {
            for (int j = 0; j < count; ++j) {
                // Each unit is a fresh type-0 item of the kind in attrs[1], so these kinds do not
                // merge counts here.
                this.addToBag(Equipment.create((short)0, item.attrs[1]), false, null);
            }
            return true;
        }
        final Enumeration keys = this.bag.keys();
        while (keys.hasMoreElements()) {
            final String key = (String)keys.nextElement();
            final Equipment stack = (Equipment)this.bag.get(key);
            if (!Equipment.isSameKind(stack, item)) {
                continue;
            }
            // Stacks count units at once; bagWeight rises by the same count for type-0 ids 0 to 7.
            stack.attrs[2] += count;
            if (item.getType() == 0 && item.getId() >= 0) {
                if (item.getId() <= 7) {
                    Hero.bagWeight += count;
                }
            }
            return true;
        }
        item.attrs[2] += count;
        this.bag.put(String.valueOf(item.getPacked()), item);
        if (item.getType() == 0 && item.getId() >= 0) {
            if (item.getId() <= 7) {
                Hero.bagWeight += count;
            }
        }
        return true;
    }
    
    public final boolean removeEquip(final Equipment item) {
        return this.unequipItem(item.getPacked());
    }
    
    /**
     * Takes off a worn item by packed id, clears its slot and undoes its bonusPairs on
     * stats[36..39], then rebuilds with mode 1 so current HP and mana are kept. Unknown ids return
     * false.
     */
    private boolean unequipItem(final int itemId) {
        // Slot type 3 keeps this default of stats[25].
        int slotStat = 25;
        final Equipment item = (Equipment)this.equipped.get(String.valueOf(itemId));
        if (item == null) {
            return false;
        }
        switch (item.getSlot()) {
            case 0: {
                slotStat = 22;
                break;
            }
            case 1: {
                slotStat = 23;
                break;
            }
            case 2: {
                slotStat = 24;
                break;
            }
            case 3: {
                break;
            }
            case 4: {
                // Kinds 25 to 29 of slot type 4 use the sixth slot (stats[27]); other kinds of
                // that type use stats[26].
                if (item.getId() != 25 && item.getId() != 26 && item.getId() != 27 && item.getId() != 28 && item.getId() != 29) {
                    slotStat = 26;
                    break;
                }
                slotStat = 27;
                break;
            }
            default: {
                slotStat = -1;
                break;
            }
        }
        final int slot = this.stats[slotStat];
        this.slotItemIds[slot] = -1;
        // stats[28..33] shadow the six slot indices at slotStat + 6.
        this.stats[slotStat + 6] = 0;
        // Taking off a slot-type-0 item clears the weapon type read by getWeaponType and the
        // heal-on-hit check.
        if (item.getSlot() == 0) {
            this.stats[50] = -1;
        }
        // -1 marks the item as not worn; equipItem sets 0.
        item.attrs[11] = -1;
        final short[] bonus = item.bonusPairs;
        if (bonus != null) {
            // Pairs of (bonus index, amount), where indices 0 to 3 map to stats[36] to stats[39].
            for (int i = 0; i < bonus.length; i += 2) {
                final short attr = bonus[i];
                final short amount = bonus[i + 1];
                switch (attr) {
                    case 0: {
                        this.stats[36] -= amount;
                        break;
                    }
                    case 1: {
                        this.stats[37] -= amount;
                        break;
                    }
                    case 2: {
                        this.stats[38] -= amount;
                        break;
                    }
                    case 3: {
                        this.stats[39] -= amount;
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
        for (int j = 0; j < 5; ++j) {
            this.stats[j + 42] = 0;
        }
        final short[] resists = item.resistBonuses;
        if (resists != null) {
            for (int k = 0; k < resists.length; k += 2) {
                final short element = resists[k];
                final short resist = resists[k + 1];
                switch (element) {
                    case 0: {
                        this.stats[44] -= resist;
                        break;
                    }
                    case 1: {
                        this.stats[45] -= resist;
                        break;
                    }
                    case 2: {
                        this.stats[46] -= resist;
                        break;
                    }
                    case 3: {
                        this.stats[43] -= resist;
                        break;
                    }
                    case 4: {
                        this.stats[42] -= resist;
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
        this.applyStats((byte)1);
        // Clearing attrs[6] lets canEquip accept the item again.
        item.attrs[6] = 0;
        // Outside equipItem the two types are -1 and -2, so a plain unequip always resets the
        // class-0 appearance for slot types 0 and 1.
        if (this.replacedItemType != this.newItemType) {
            switch (this.stats[20]) {
                case 0: {
                    switch (item.getSlot()) {
                        case 0: {
                            this.setAppearance(0, 0);
                            this.setAppearance(3, 0);
                            SaveData.appearance[item.getSlot()][0] = 0;
                            SaveData.appearance[item.getSlot()][1] = 0;
                            break;
                        }
                        case 1: {
                            this.setAppearance(5, 0);
                            SaveData.appearance[item.getSlot()][0] = 0;
                            SaveData.appearance[item.getSlot()][1] = 0;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        return true;
    }
    
    /**
     * Returns 0 after use, 1 when the item is missing or out of stock, and 2, 3 or 4 when mana, HP
     * or stats[47] is already full. Stat index 0 heals, 1 restores mana, 2 raises stats[47] up to
     * 300, and higher indices add lastingly to statExtra.
     */
    public final byte useBagItem(final Equipment item) {
        final short itemId = item.getPacked();
        final Equipment slot = (Equipment)this.bag.get(String.valueOf(itemId));
        if (slot == null || slot.attrs[2] <= 0) {
            return 1;
        }
        final short[] effects = slot.getStatArray();
        for (int i = 0; i < effects.length; ++i) {
            if (effects[i] != 0) {
                switch (i) {
                    case 0: {
                        // HP counts as full at or above the maximum, while mana below counts only
                        // when exactly equal.
                        if (this.stats[2] >= this.stats[3]) {
                            Game.showMessage(Hero.useMessages[3]);
                            return 3;
                        }
                        this.changeHp(effects[0], true);
                        MusicManager.effectPlayer.play(SoundIds.useItem);
                        // Only the HP effect lowers bagWeight.
                        --Hero.bagWeight;
                        break;
                    }
                    case 1: {
                        if (this.stats[4] == this.stats[5]) {
                            Game.showMessage(Hero.useMessages[2]);
                            return 2;
                        }
                        this.changeMana(effects[i]);
                        MusicManager.effectPlayer.play(SoundIds.useItem);
                        break;
                    }
                    case 2: {
                        if (this.stats[47] == 300) {
                            Game.showMessage(Hero.useMessages[4]);
                            return 4;
                        }
                        // stats[47] is capped at 300; at 290 an effect of 30 stops at 300.
                        this.stats[47] = effects[i] + this.stats[47];
                        if (this.stats[47] >= 300) {
                            this.stats[47] = 300;
                        }
                        break;
                    }
                    default: {
                        this.statExtra[i] += effects[i];
                        // Mode 6 rebuilds stats without refilling HP or mana.
                        this.applyStats((byte)6);
                        break;
                    }
                }
            }
        }
        this.updateBars();
        if (this.pet != null) {
            this.pet.updateBars();
        }
        // One unit is used per call; the stack is dropped when it runs out.
        --slot.attrs[2];
        if (slot.attrs[2] <= 0) {
            this.bag.remove(String.valueOf(itemId));
        }
        AchievementManager.usedSupply = true;
        return 0;
    }
    
    public final boolean consumeBagItem(final int itemId, final int amount) {
        final Equipment slot = (Equipment)this.bag.get(String.valueOf(itemId));
        if (slot == null) {
            // Logs the id masked to its low 12 bits.
            System.out.println("\u4e22\u5f03\u7684\u7269\u54c1\u4e0d\u5b58\u5728\uff0cid =  " + (itemId & 0xFFF));
            return false;
        }
        // The count may go to 0 or below before the entry is removed.
        final int remaining = slot.attrs[2] - amount;
        if (remaining > 0) {
            slot.attrs[2] = (short)remaining;
        }
        else {
            slot.attrs[2] = (short)remaining;
            this.bag.remove(String.valueOf(itemId));
        }
        return true;
    }
    
    public final boolean bindSummon(final Summon summon) {
        // Refuses null and summons already bound; any current pet is released first.
        if (summon == null || summon.bound) {
            return false;
        }
        if (this.pet != null) {
            this.releasePet();
        }
        this.pet = summon;
        this.attachPet();
        return true;
    }
    
    @Override
    public final boolean canAct() {
        // A hero without stats yet skips the HP test. States 14, 17, 18 and 21 and a positive
        // cooldown all block acting.
        return (this.stats == null || this.stats[2] != -1) && this.hasFlag(16) && this.hasFlag(8) && !this.hasFlag(8192) && this.attrs[3] != 18 && this.attrs[3] != 14 && this.attrs[3] != 21 && this.attrs[3] != 17 && this.cooldown <= 0;
    }
    
    /**
     * Refused during flag 8192, a positive cooldown or Game.isInvincible. Otherwise it grants 10
     * frames of cooldown, starts a knockback arc when launchSpeed is non-zero, and removes damage
     * minus stats[7]; 50 against 30 loses 20.
     */
    @Override
    public final boolean takeHit(final Actor attacker, final int damage) {
        if (this.hasFlag(8192) || this.cooldown > 0 || Game.isInvincible()) {
            return false;
        }
        this.cooldown = 10;
        this.fallVelocity = (short)this.launchSpeed();
        this.fallSpeed = (short)this.launchGravity();
        // An arc already in progress is not restarted; only its velocity and gravity are replaced.
        if (!this.rising && this.fallVelocity != 0) {
            this.rising = true;
            this.fallTicks = 0;
            this.attrs[4] = 100;
            this.baseY = this.attrs[9];
        }
        int loss = damage - this.stats[7];
        if (loss <= 0) {
            // When stats[7] absorbs everything, a small random loss from nextRandom(6) still
            // applies.
            loss = GameUtil.nextRandom(6);
        }
        // With Game.flags[44] above 0 a lethal hit leaves 1 HP.
        if (Game.flags[44] > 0 && this.stats[2] <= loss) {
            this.stats[2] = 1;
        }
        else {
            this.stats[2] -= loss;
        }
        AchievementManager.tookDamage = true;
        Game.onHeroDamaged();
        this.damageTaken += loss;
        Game.popups.addElement(new Popup(14, loss, this.attrs[8] - 20, this.attrs[9]));
        // At 0 HP or below, music pauses, both death sounds play, the hero enters state 18 with
        // flag 16384 and track 0 is selected.
        if (this.stats[2] <= 0) {
            MusicManager.pauseMusic();
            MusicManager.effectPlayer.play(SoundIds.dead);
            MusicManager.effectPlayer.play(SoundIds.soundDead);
            this.setState((short)18);
            this.setFlag(16384);
            BgmPlayer.select(0);
        }
        // A held enemy is released into state 0.
        if (this.pickedObject != -1) {
            Game.actors[this.pickedObject].setState((short)0);
            this.pickedObject = -1;
        }
        Game.hudDirty = true;
        return true;
    }
    
    public static void noop() {
    }
    
    /**
     * Copies the hero into the save data before the save is written.
     */
    public final void storeProgress() {
        SaveData.captureHero(this);
    }
    
    /**
     * On quitting to the menu: drops the pet, the loot on the ground, pending quests, effects and
     * popups, and leaves special mode.
     */
    public static void releaseAll() {
        Game.player.releasePet();
        Summon.summons.removeAllElements();
        Summon.pendingQuests.removeAllElements();
        Effects.reset();
        Game.popups.removeAllElements();
        Hero.specialMode = false;
    }
    
    /**
     * An Enemy counts when its stats[50] is 100, when it is heavy or elite, or when within 14
     * pixels of the hero's baseY. Any EliteEnemy counts, and other actors do not.
     */
    public final boolean isTargetable(final Actor target) {
        if (target instanceof Enemy) {
            if (((Enemy)target).stats[50] == 100) {
                return true;
            }
            final Enemy enemy = (Enemy)target;
            if (target instanceof HeavyEnemy || target instanceof EliteEnemy) {
                return true;
            }
            if (Math.abs(this.baseY - enemy.attrs[9]) <= 14) {
                return true;
            }
        }
        if (target instanceof EliteEnemy) {
            if (((EliteEnemy)target).stats[50] == 100) {
                return true;
            }
            final EliteEnemy elite = (EliteEnemy)target;
            if (target instanceof EliteEnemy) {
                return true;
            }
            if (Math.abs(this.baseY - elite.attrs[9]) <= 14) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Registers the item in equipped under a fresh packed id without wearing it. attrs[3] becomes
     * its old value plus 100 plus the largest getPacked() among equipped items with the same
     * getId(), or 0 if there are none; attrs[3] 43 with no copies becomes 143.
     */
    public final boolean addEquipped(final Equipment item, final boolean showPopup, final Quest quest) {
        final Enumeration elements = this.equipped.elements();
        int highestId = 0;
        while (elements.hasMoreElements()) {
            final Equipment slot = (Equipment)elements.nextElement();
            if (slot.getId() == item.getId()) {
                highestId = slot.getPacked() > highestId ? (int)slot.getPacked() : highestId;
            }
        }
        // ids of the same kind are spaced by 100 so that copies stay unique
        final short[] data = item.attrs;
        final short oldId = data[3];
        highestId += 100;
        data[3] = (short)(highestId + oldId);
        // Equipped entries hold a single unit each.
        item.attrs[2] = 1;
        this.equipped.put(String.valueOf(item.getPacked()), item);
        if (showPopup) {
            Game.popups.addElement(new Popup(5, item.getName(), this.attrs[8], this.attrs[9], quest));
        }
        // Kinds 6 to 10 record collectibles 0 to 4 and mark Shop.purchased[0]; kinds 18 to 22
        // record collectibles 5 to 9 and mark Shop.purchased[1]. A collectible is recorded once,
        // and its item is bound.
        for (int j = 6; j < 11; ++j) {
            if (item.attrs[1] == j && !SaveData.collected[j - 6]) {
                SaveData.collected[j - 6] = true;
                SaveData.collectedIds[j - 6] = item.attrs[3];
                SaveData.collectedTypes[j - 6] = item.attrs[1];
                item.bind();
                Shop.purchased[0][j - 6] = true;
            }
        }
        for (int j = 18; j < 23; ++j) {
            if (item.attrs[1] == j && !SaveData.collected[j - 18 + 5]) {
                SaveData.collected[j - 18 + 5] = true;
                SaveData.collectedIds[j - 18 + 5] = item.attrs[3];
                SaveData.collectedTypes[j - 18 + 5] = item.attrs[1];
                item.bind();
                Shop.purchased[1][j - 18] = true;
            }
        }
        return true;
    }
    
    @Override
    public final void setState(short newState) {
        // The loop only allows a retry: an unlearned skill continues with state 0, and every other
        // path breaks or returns after one pass. Negative states do nothing.
        while (newState >= 0) {
            // States 4 to 7 and 8 to 11 play the attack sound for steps 0 to 3.
            if (newState >= 4 && newState <= 7) {
                playSfx(newState - 4);
            }
            if (newState >= 8 && newState <= 11) {
                playSfx(newState - 8);
            }
            // In special mode, states 14, 15 and 16 are ignored.
            if (Hero.specialMode && (newState == 14 || newState == 15 || newState == 16)) {
                break;
            }
            if (Hero.inSequence) {
                this.attackEnemies();
                if (this.isAnimationDone()) {
                    Hero.inSequence = false;
                    this.attrs[3] = 0;
                }
                break;
            }
            // Saves the previous state and restarts the new one from tick 0 with a fresh sprite
            // and direction.
            this.requestedState = newState;
            this.prevState = this.attrs[3];
            int skillIndex = 21;
            this.resetMotion();
            this.oldState = this.attrs[3];
            this.attrs[3] = newState;
            this.stateTicks = 0;
            this.refreshSprite();
            this.applyDirection();
            // Leaving idle restarts the hit chain from its first step.
            switch (this.oldState) {
                case 0: {
                    this.attackStep = 0;
                    break;
                }
                default: {
                    break;
                }
            }
            switch (this.attrs[3]) {
                case 1: {
                    this.pickedObject = -1;
                    break;
                }
                // Light states 4 to 7 reset the queue, set attackStep to match and drop any held
                // enemy.
                case 4: {
                    this.attackCount = 0;
                    this.attackStep = 0;
                    this.pickedObject = -1;
                    break;
                }
                case 5: {
                    this.attackCount = 0;
                    this.attackStep = 1;
                    this.pickedObject = -1;
                    break;
                }
                case 6: {
                    this.attackCount = 0;
                    this.attackStep = 2;
                    this.pickedObject = -1;
                    break;
                }
                case 7: {
                    this.attackCount = 0;
                    this.attackStep = 3;
                    this.pickedObject = -1;
                    break;
                }
                // Dying sets a 40-frame cooldown.
                case 18: {
                    this.cooldown = 40;
                    break;
                }
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                // Finds the skill that owns the state, faces the mirror direction and checks the
                // skill. An inactive skill retries as state 0 with popup 13, a skill on cooldown
                // shows a message, and too little mana shows popup 9; on success the skill
                // cooldown restarts.
                case 32: {
                    if (this.attrs[3] == 21 || this.attrs[3] == 22 || this.attrs[3] == 23) {
                        skillIndex = 0;
                    }
                    if (this.attrs[3] == 24 || this.attrs[3] == 25 || this.attrs[3] == 26) {
                        skillIndex = 1;
                    }
                    if (this.attrs[3] == 27 || this.attrs[3] == 28 || this.attrs[3] == 29) {
                        skillIndex = 2;
                    }
                    if (this.attrs[3] == 30 || this.attrs[3] == 31 || this.attrs[3] == 32) {
                        skillIndex = 3;
                    }
                    this.direction = this.directionForMirror(this.attrs[16]);
                    this.applyDirection();
                    final short manaCost = this.skills[skillIndex].getStats(this.skills[skillIndex].getLevel() - 1)[0];
                    if (!this.skills[skillIndex].isActive()) {
                        Game.popups.addElement(new Popup(13, -1, this.attrs[8], this.attrs[9]));
                        newState = 0;
                        continue;
                    }
                    if (this.skills[skillIndex].getCooldown() > 0) {
                        Game.showMessage("\u6280\u80fd\u8fd8\u5728\u51b7\u5374\u4e2d");
                        return;
                    }
                    if (this.stats[4] - manaCost < 0) {
                        Game.popups.addElement(new Popup(9, -1, this.attrs[8], this.attrs[9]));
                        return;
                    }
                    // Falls through into case 19, so a successful skill also sets the 40-frame
                    // cooldown.
                    this.skills[skillIndex].setCooldown(this.skills[skillIndex].getMaxCooldown());
                }
                case 19: {
                    this.cooldown = 40;
                    break;
                }
                default: {
                    break;
                }
            }
            switch (this.attrs[3]) {
                case 4:
                case 5:
                case 6: {
                    this.skillEffectPending = false;
                    // Light states 4 to 6 need stats[17] mana available but do not spend it here;
                    // without it the hero returns to idle with popup 9.
                    if (this.stats[4] < this.stats[17]) {
                        this.setState((short)0);
                        Game.popups.addElement(new Popup(9, -1, this.attrs[8], this.attrs[9]));
                        return;
                    }
                    break;
                }
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32: {
                    // The skill effect is only queued when the state actually changes, but the
                    // mana cost is paid on every entry.
                    if (this.oldState != newState) {
                        this.skillEffectPending = true;
                    }
                    this.changeMana(-this.skills[skillIndex].getStats(this.skills[skillIndex].getLevel() - 1)[0]);
                    // Chaining from one skill state straight into another sets usedSkill, which
                    // keeps the ending skill from dropping to idle for a frame.
                    if (this.oldState >= 21 && this.oldState <= 32) {
                        this.usedSkill = true;
                    }
                    break;
                }
                default: {
                    this.skillEffectPending = false;
                    break;
                }
            }
            this.onActionSelected();
            // stats[1] becomes the step size the state handlers pass to move.
            this.stats[1] = (short)(this.stateParam() * 2);
            break;
        }
    }
    
    /**
     * Wears an item that is already in equipped, so it must have gone through addEquipped first.
     * It takes off whatever holds the target slot, records the new id, sets the weapon type for
     * slot type 0, rebuilds with mode 1 and changes the appearance when the kind changes. It
     * returns 0.
     */
    public final int equipItem(final Equipment item) {
        final short id = item.getPacked();
        final Equipment owned = (Equipment)this.equipped.get(String.valueOf(id));
        this.replacedItemType = -1;
        this.newItemType = -2;
        this.newItemType = owned.getId();
        int slotStat;
        switch (owned.getSlot()) {
            case 0: {
                slotStat = 22;
                break;
            }
            case 1: {
                slotStat = 23;
                break;
            }
            case 2: {
                slotStat = 24;
                break;
            }
            case 3: {
                slotStat = 25;
                break;
            }
            case 4: {
                // as in unequipItem: kinds 25-29 of slot type 4 go to the sixth slot
                slotStat = owned.getId() >= 25 && owned.getId() <= 29 ? 27 : 26;
                break;
            }
            default: {
                slotStat = -1;
                break;
            }
        }
        final int slot = this.stats[slotStat];
        final int currentId = this.slotItemIds[slot];
        // A replaced item is taken off first, and its id is kept in replacedItemId for callers.
        if (currentId != -1) {
            this.replacedItemId = currentId;
            this.replacedItemType = ((Equipment)this.equipped.get(String.valueOf(currentId))).getId();
            this.unequipItem(currentId);
        }
        this.slotItemIds[slot] = id;
        // 0 marks the item as worn; unequipItem sets -1.
        owned.attrs[11] = 0;
        if (owned.getSlot() == 0) {
            this.stats[50] = owned.getElementCode();
        }
        this.applyStats((byte)1);
        owned.attrs[6] = 1;
        if (this.replacedItemType != this.newItemType) {
            // getDetail holds a number whose thousands part is the skin id, so 12345 gives 12. A
            // blank value returns straight away, leaving replacedItemType and newItemType set.
            final String skin = owned.getDetail();
            if (skin.trim().equals("")) {
                return 0;
            }
            final int skinId = Integer.parseInt(skin) / 1000;
            // Class 0 changes layers 0 and 3 for slot type 0 and layer 5 for slot type 1 and saves
            // them; class 1 changes layer 6 for any slot without saving.
            switch (this.stats[20]) {
                case 0: {
                    switch (owned.getSlot()) {
                        case 0: {
                            this.setAppearance(0, skinId);
                            this.setAppearance(3, skinId);
                            SaveData.appearance[owned.getSlot()][0] = skinId;
                            SaveData.appearance[owned.getSlot()][1] = skinId;
                            break;
                        }
                        case 1: {
                            this.setAppearance(5, skinId);
                            SaveData.appearance[owned.getSlot()][0] = skinId;
                            SaveData.appearance[owned.getSlot()][1] = skinId;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break;
                }
                case 1: {
                    this.setAppearance(6, skinId);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        this.replacedItemType = -1;
        this.newItemType = -2;
        return 0;
    }
    
    /**
     * Item id in the slot whose slotItemIds index is kept in stats[slotStat]. It is -1 when the
     * slot is empty.
     */
    public final int slotItemId(final int slotStat) {
        final int slot = this.stats[slotStat];
        return this.slotItemIds[slot];
    }
    
    @Override
    public final void updateDying() {
        // Runs every frame of state 18. Once the animation ends it leaves special mode, counts the
        // death, moves to state 19 and switches to scene 52 with game state 17.
        Hero.readyFlag = false;
        if (this.isAnimationDone()) {
            if (Hero.specialMode) {
                this.setNormalMode();
            }
            ++SaveData.deathCount;
            AchievementManager.checkAchievement((byte)7);
            Game.player.setState((short)19);
            Game.dialogStep = 0;
            Game.dialogLine = 0;
            Game.dialogText = "";
            GameScene.switchScene(52);
            Game.setState((byte)17);
            ShopCache.initCache();
        }
    }
    
    /**
     * Handles state 1. On a hit frame with nothing held, it grabs the first enemy in front
     * overlapping the attack box, turns it opposite the hero's mirror, puts it one pixel to the
     * side and one above, and returns for this frame. Otherwise the action steers movement,
     * attacks or skills.
     */
    @Override
    public final void updateWalking() {
        if (this.attrs[15] != this.direction) {
            this.refreshSprite();
            this.applyDirection();
        }
        if (this.isHitFrame() && this.pickedObject == -1) {
            this.pickedObject = -1;
            boolean grabbed = false;
            for (int i = 0; i < Game.enemyCount; ++i) {
                if (Game.actors[Game.enemySlots[i]] != null && this.isInFront(Game.actors[Game.enemySlots[i]]) && Game.actors[Game.enemySlots[i]].isActive() && Game.actors[Game.enemySlots[i]].canAct() && GameUtil.rectsOverlap(this.attackBox(), Game.actors[Game.enemySlots[i]].bodyBox())) {
                    this.pickedObject = Game.enemySlots[i];
                    grabbed = true;
                    break;
                }
            }
            if (grabbed) {
                Game.actors[this.pickedObject].mirror = ((this.attrs[16] == 0) ? (short)1 : (short)0);
                if (this.attrs[16] == 0) {
                    Game.actors[this.pickedObject].attrs[8] = (short)(this.attrs[8] - 1);
                }
                else {
                    Game.actors[this.pickedObject].attrs[8] = (short)(this.attrs[8] + 1);
                }
                Game.actors[this.pickedObject].attrs[9] = (short)(this.attrs[9] - 1);
                return;
            }
        }
        if (this.reversing) {
            this.setState((short)0);
        }
        else {
            switch (this.actionTick) {
                case 0: {
                    this.setState((short)0);
                    break;
                }
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8: {
                    if (this.attrs[15] != this.direction) {
                        this.refreshSprite();
                        this.applyDirection();
                    }
                    this.move(this.attrs[15], this.stats[1], this.stats[1]);
                    break;
                }
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16: {
                    if (this.attrs[15] != this.direction) {
                        this.refreshSprite();
                        this.applyDirection();
                    }
                    this.move(this.attrs[15], this.stats[1], this.stats[1]);
                    break;
                }
                case 18: {
                    // The attack action first tries to complete a pending quest (state 12); only
                    // otherwise is an attack chosen.
                    if (!Hero.skipDispatch ? dispatchPending() : false) {
                        this.setState((short)12);
                        break;
                    }
                    this.chooseAttack();
                    break;
                }
                case 19: {
                    // Skill buttons use the skill's first state plus level % 4 - 1, so skill 2 at
                    // level 3 enters 27 + 2 = 29. Unbound buttons and level-0 skills do nothing.
                    if (this.skillSlotIds[0] != -1 && Game.player.skills[this.skillSlotIds[0]].level > 0) {
                        this.setState((short)(Hero.skillSlotCodes[this.skillSlotIds[0]] + Game.player.skills[this.skillSlotIds[0]].level % 4 - 1));
                    }
                    break;
                }
                case 20: {
                    if (this.skillSlotIds[1] != -1 && Game.player.skills[this.skillSlotIds[1]].level > 0) {
                        this.setState((short)(Hero.skillSlotCodes[this.skillSlotIds[1]] + Game.player.skills[this.skillSlotIds[1]].level % 4 - 1));
                    }
                    break;
                }
                case 21: {
                    if (this.skillSlotIds[2] != -1 && Game.player.skills[this.skillSlotIds[2]].level > 0) {
                        this.setState((short)(Hero.skillSlotCodes[this.skillSlotIds[2]] + Game.player.skills[this.skillSlotIds[2]].level % 4 - 1));
                    }
                    break;
                }
                case 22: {
                    if (this.skillSlotIds[3] != -1 && Game.player.skills[this.skillSlotIds[3]].level > 0) {
                        this.setState((short)(Hero.skillSlotCodes[this.skillSlotIds[3]] + Game.player.skills[this.skillSlotIds[3]].level % 4 - 1));
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
    
    /**
     * Scripted step toward targetX/targetY: horizontal first, vertical once x matches. Direction 1
     * is used while x is below the target, and it is also left when x and y already match.
     */
    @Override
    public final void moveToTarget() {
        int dir = 1;
        if (this.attrs[8] >= this.targetX) {
            if (this.attrs[8] > this.targetX) {
                dir = 0;
            }
            else if (this.attrs[9] < this.targetY) {
                dir = 3;
            }
            else if (this.attrs[9] > this.targetY) {
                dir = 2;
            }
        }
        if (dir != this.attrs[15]) {
            this.face((short)dir);
        }
        this.mirror = this.mirrorFor((short)dir);
        this.refreshSprite();
        // A failed move counts as blocked, and four blocked steps end the walk.
        if (!this.move(this.attrs[15], 0, 0)) {
            ++this.blockedSteps;
        }
        // snap onto the target once the last step has passed it
        switch (this.attrs[15]) {
            case 0: {
                if (this.lastX < this.targetX) {
                    this.attrs[8] = this.targetX;
                }
                break;
            }
            case 1: {
                if (this.lastX > this.targetX) {
                    this.attrs[8] = this.targetX;
                }
                break;
            }
            case 2: {
                if (this.lastY < this.targetY) {
                    this.attrs[9] = this.targetY;
                }
                break;
            }
            case 3: {
                if (this.lastY > this.targetY) {
                    this.attrs[9] = this.targetY;
                }
                break;
            }
            default: {
                break;
            }
        }
        // On arrival or after four blocks the hero idles facing targetDir. Flag 2048 marks a move
        // still counted in pendingMoves, so it is cleared and the count lowered.
        if (this.blockedSteps >= 4 || (this.attrs[8] == this.targetX && this.attrs[9] == this.targetY)) {
            this.setState((short)0);
            this.face(this.targetDir);
            this.mirror = this.mirrorFor(this.targetDir);
            this.refreshSprite();
            if (this.hasFlag(2048)) {
                this.clearFlag(2048);
                --this.pendingMoves;
            }
        }
    }
    
    @Override
    public final void onTick() {
        // Keeps moving in the current facing and returns to idle when the animation ends.
        if (this.isAnimationDone()) {
            this.setState((short)0);
        }
        this.move(this.attrs[15], this.stats[1], this.stats[1]);
    }
    
    /**
     * Removes 50000 HP unless flag 8192 is set; at 0 or below the hero enters the dying state.
     */
    public final void suffer() {
        if (!this.hasFlag(8192)) {
            this.stats[2] -= 50000;
            if (this.stats[2] <= 0) {
                this.setState((short)18);
                this.setFlag(16384);
            }
        }
    }
    
    public final void hitObjects() {
        for (int i = 0; i < Game.objectCount; ++i) {
            final Actor target = Game.actors[Game.objectSlots[i]];
            if (target != null && !(target instanceof Summon) && this.isInFront(target) && target.canAct() && GameUtil.rectsOverlap(this.attackBox(), target.bodyBox())) {
                // Object damage is (frame event - 1) * 20, so event 3 deals 40. Summons are
                // skipped.
                target.takeHit(this, (Game.sprites[this.attrs[6]].eventAt(this.attrs[7], this.anim[0]) - 1) * 20);
                final int effectId = GameUtil.nextRandom(6) + 31;
                EffectManager.spawnAt(Game.effectLayer, (short)effectId, target.attrs[8], target.attrs[9]);
                this.hitThisTurn = true;
            }
        }
    }
    
    /**
     * Per-frame update returning false on every path. While alive it handles the gauge, knockback,
     * skill cooldowns, key sequences, facing, combo expiry and the state machine, then
     * regeneration; while dead it moves freely.
     */
    @Override
    public final boolean tickAll() {
        Shop.isSmsEnabled();
        --Game.frameCounter;
        --Game.secondaryCounter;
        ++GameScene.elapsedTicks;
        if (!this.dead) {
            if (Hero.syncHpFlag) {
                this.stats[2] = (short)this.stats[3];
                this.stats[4] = (short)this.stats[5];
            }
            if (!this.hasFlag(8192) && !this.hasFlag(16384)) {
                // Transformed, every stats[51] frames (doubled when Shop.hasDemonTransform) the
                // gauge drops 1 and HP drops by stats[53]. Otherwise every stats[52] frames
                // (halved with the same upgrade, 15 to 7) the gauge rises 1. Neither happens
                // during state 20.
                if (Hero.specialMode) {
                    int drainInterval = this.stats[51];
                    if (Shop.hasDemonTransform()) {
                        drainInterval *= 2;
                    }
                    if (Game.frameCounter % drainInterval == 0L && !this.isTransforming()) {
                        this.changeGauge(-1);
                        this.changeHp(-this.stats[53], false);
                    }
                }
                else {
                    int fillInterval = this.stats[52];
                    if (Shop.hasDemonTransform()) {
                        fillInterval /= 2;
                    }
                    if (Game.frameCounter % fillInterval == 0L && !this.isTransforming()) {
                        this.changeGauge(1);
                    }
                }
            }
            // Every other frame y moves by fallVelocity, which then grows by fallSpeed; velocity
            // -8 with speed 2 moves -8, then -6, then -4. Reaching baseY, or a zero fallSpeed,
            // lands the hero, and state 15 turns into 19.
            if (this.rising) {
                if (this.fallTicks % 2 == 0) {
                    this.attrs[9] += this.fallVelocity;
                    this.fallVelocity += this.fallSpeed;
                }
                if (this.attrs[9] >= this.baseY || this.fallSpeed == 0) {
                    this.attrs[9] = this.baseY;
                    if (this.attrs[3] == 15) {
                        this.setState((short)19);
                    }
                    this.attrs[4] = 0;
                    this.rising = false;
                }
                ++this.fallTicks;
            }
            else {
                this.baseY = this.attrs[9];
            }
            ++this.ticks;
            // ticks only grows in idle, movement and reaction states.
            switch (this.attrs[3]) {
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 18:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32: {
                    this.ticks = 0;
                    break;
                }
                default: {
                    break;
                }
            }
            // Active skills count their cooldown down by one per frame, and ready becomes 1 when
            // it reaches 0.
            for (int i = 0; i < this.skills.length; ++i) {
                if (this.skills[i].isActive()) {
                    this.skills[i].setCooldown(this.skills[i].getCooldown() - 1);
                    if (this.skills[i].ready == 0 && this.skills[i].getCooldown() == 0) {
                        this.skills[i].ready = 1;
                    }
                }
            }
            // On new input, each row in progress advances when its expected key is pressed,
            // restarting its timeout count, and resets otherwise. Passing the last key marks it
            // complete: row 9's first press sets phase 1, and the second reaches its length 2 and
            // sets -1.
            if (KeyInput.hasNewInput()) {
                for (int j = 0; j < this.skillTable.length; ++j) {
                    final int phase = this.skillTable[j][Hero.phaseIndex];
                    if (phase >= 0) {
                        if (KeyInput.isPressed(this.skillFrames[j][phase])) {
                            ++this.skillTable[j][Hero.phaseIndex];
                            this.skillTable[j][Hero.countIndex] = 0;
                            if (this.skillTable[j][Hero.phaseIndex] >= this.skillFrames[j].length) {
                                this.skillTable[j][Hero.phaseIndex] = -1;
                            }
                        }
                        else {
                            this.resetSlot(j);
                        }
                    }
                }
            }
            // Runs after the sequence update so a row completed by this frame's keys is picked up
            // at once.
            this.updateInput();
            // In states 0 to 3, actions 1 to 8 and 9 to 16 map in order to directions 2, 3, 0, 1,
            // 4, 5, 6 and 7. Odd actions from 3 set mirror 0 and even ones from 4 set mirror 1.
            if (this.attrs[3] == 0 || this.attrs[3] == 1 || this.attrs[3] == 2 || this.attrs[3] == 3) {
                this.reversing = false;
                switch (this.actionTick) {
                    case 3:
                    case 5:
                    case 7:
                    case 11:
                    case 13:
                    case 15: {
                        this.mirror = 0;
                        break;
                    }
                    case 4:
                    case 6:
                    case 8:
                    case 12:
                    case 14:
                    case 16: {
                        this.mirror = 1;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                switch (this.actionTick) {
                    case 1:
                    case 9: {
                        this.direction = 2;
                        break;
                    }
                    case 2:
                    case 10: {
                        this.direction = 3;
                        break;
                    }
                    case 3:
                    case 11: {
                        this.direction = 0;
                        break;
                    }
                    case 4:
                    case 12: {
                        this.direction = 1;
                        break;
                    }
                    case 5:
                    case 13: {
                        this.direction = 4;
                        break;
                    }
                    case 6:
                    case 14: {
                        this.direction = 5;
                        break;
                    }
                    case 7:
                    case 15: {
                        this.direction = 6;
                        break;
                    }
                    case 8:
                    case 16: {
                        this.direction = 7;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // input points opposite to the current facing
                if (this.direction == 2 && this.attrs[15] == 3) {
                    this.reversing = true;
                }
                else if (this.direction == 3 && this.attrs[15] == 2) {
                    this.reversing = true;
                }
                else if (this.direction == 0 && this.attrs[15] == 1) {
                    this.reversing = true;
                }
                else if (this.direction == 1 && this.attrs[15] == 0) {
                    this.reversing = true;
                }
                else if (this.direction == 4 && this.attrs[15] == 7) {
                    this.reversing = true;
                }
                else if (this.direction == 7 && this.attrs[15] == 4) {
                    this.reversing = true;
                }
                else if (this.direction == 5 && this.attrs[15] == 6) {
                    this.reversing = true;
                }
                else if (this.direction == 6 && this.attrs[15] == 5) {
                    this.reversing = true;
                }
            }
            // Frame events 6 and 7 spawn the effect named by the frame id; class 1 adds 16 and
            // event 6 adds another 16, so frame 5 in class 1 with event 6 gives 37.
            final int event = this.frameEvent();
            if (event == 7 || event == 6) {
                int effectId = Game.sprites[this.attrs[6]].frameId(this.attrs[7], this.anim[0]);
                if (this.stats[20] == 1) {
                    effectId += 16;
                }
                if (event == 6) {
                    effectId += 16;
                    EffectSpawner.spawn((short)effectId, this);
                }
                else {
                    EffectSpawner.spawn((short)effectId, this);
                }
            }
            // A new best combo updates GameScene.maxCombo and checks achievement 4.
            if (this.combo / 50 > this.bestCombo) {
                this.bestCombo = this.combo / 50;
                GameScene.maxCombo = this.bestCombo;
                AchievementManager.checkAchievement((byte)4);
            }
            if (this.bestCombo > Hero.recordCombo) {
                Hero.recordCombo = this.bestCombo;
            }
            // combo expires once comboTimer, counted up by draw, sits at 49.
            if (this.comboTimer % 50 == 49) {
                this.combo = 0;
            }
            if (this.isHitFrame()) {
                this.onHitFrame();
            }
            // Stops at -1, the value canAct and takeHit treat as free.
            if (this.cooldown >= 0) {
                --this.cooldown;
            }
            // break stateDone skips the idle reset below. break resetToIdle, or a plain break out
            // of the labelled state switch, falls through to setState(0).
            stateDone: {
                resetToIdle: switch (this.attrs[3]) {
                    case 0:
                    case 2: {
                        switch (this.actionTick) {
                            case 0: {
                                // Idle turns into state 2 after 40 frames without input, and state
                                // 2 returns to 0 when its animation ends.
                                ++this.stateTicks;
                                if (this.attrs[3] == 2) {
                                    if (this.isAnimationDone()) {
                                        this.setState((short)0);
                                    }
                                    break;
                                }
                                if (this.stateTicks > 40) {
                                    this.setState((short)2);
                                }
                                break;
                            }
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 13:
                            case 14:
                            case 15:
                            case 16: {
                                if (this.attrs[15] != this.direction) {
                                    this.refreshSprite();
                                    this.applyDirection();
                                    this.setState((short)1);
                                    break;
                                }
                                this.setState((short)1);
                                break;
                            }
                            case 9:
                            case 10:
                            case 11:
                            case 12: {
                                this.setState((short)3);
                                if (this.attrs[15] != this.direction) {
                                    this.refreshSprite();
                                    this.applyDirection();
                                    this.setState((short)1);
                                    break;
                                }
                                this.setState((short)1);
                                break;
                            }
                            case 18: {
                                // Same order as in updateWalking: a pending quest takes precedence
                                // over attacking.
                                if (Hero.skipDispatch || !dispatchPending()) {
                                    this.chooseAttack();
                                    break;
                                }
                                this.setState((short)12);
                                break;
                            }
                            case 19: {
                                if (this.skillSlotIds[0] != -1 && Game.player.skills[this.skillSlotIds[0]].level > 0) {
                                    this.setState((short)(Hero.skillSlotCodes[this.skillSlotIds[0]] + Game.player.skills[this.skillSlotIds[0]].level % 4 - 1));
                                }
                                break;
                            }
                            case 20: {
                                if (this.skillSlotIds[1] != -1 && Game.player.skills[this.skillSlotIds[1]].level > 0) {
                                    this.setState((short)(Hero.skillSlotCodes[this.skillSlotIds[1]] + Game.player.skills[this.skillSlotIds[1]].level % 4 - 1));
                                }
                                break;
                            }
                            case 21: {
                                if (this.skillSlotIds[2] != -1 && Game.player.skills[this.skillSlotIds[2]].level > 0) {
                                    this.setState((short)(Hero.skillSlotCodes[this.skillSlotIds[2]] + Game.player.skills[this.skillSlotIds[2]].level % 4 - 1));
                                }
                                break;
                            }
                            case 22: {
                                if (this.skillSlotIds[3] != -1 && Game.player.skills[this.skillSlotIds[3]].level > 0) {
                                    this.setState((short)(Hero.skillSlotCodes[this.skillSlotIds[3]] + Game.player.skills[this.skillSlotIds[3]].level % 4 - 1));
                                }
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        // The action is consumed here so it is not applied again on the next
                        // frame.
                        this.actionTick = 0;
                        break stateDone;
                    }
                    case 1: {
                        this.updateWalking();
                        break stateDone;
                    }
                    case 3: {
                        // With no input, stateTicks runs down from -1 and the hero goes idle below
                        // -5, giving six frames of slide while moving.
                        if (!this.reversing) {
                            switch (this.actionTick) {
                                case 0: {
                                    if (this.stateTicks > 0) {
                                        this.stateTicks = -1;
                                    }
                                    else {
                                        --this.stateTicks;
                                    }
                                    if (this.stateTicks < -5) {
                                        this.setState((short)0);
                                    }
                                    this.move(this.attrs[15], this.stats[1], this.stats[1]);
                                    break;
                                }
                                case 1:
                                case 2:
                                case 3:
                                case 4: {
                                    if (this.attrs[15] != this.direction) {
                                        this.refreshSprite();
                                        this.applyDirection();
                                    }
                                    this.move(this.attrs[15], this.stats[1], this.stats[1]);
                                    break;
                                }
                                case 9:
                                case 10:
                                case 11:
                                case 12: {
                                    if (this.attrs[15] != this.direction) {
                                        this.refreshSprite();
                                        this.applyDirection();
                                    }
                                    this.move(this.attrs[15], this.stats[1], this.stats[1]);
                                    break;
                                }
                                // Attacking from state 3 faces the mirror direction and opens with
                                // heavy state 8.
                                case 18: {
                                    this.direction = this.directionForMirror(this.attrs[16]);
                                    this.applyDirection();
                                    this.setState((short)8);
                                    break;
                                }
                                case 19: {
                                    this.setState((short)(this.skillSlotIds[0] + this.skillSlotLevels[0]));
                                    break;
                                }
                                case 20: {
                                    this.setState((short)(this.skillSlotIds[1] + this.skillSlotLevels[1]));
                                    break;
                                }
                                case 21: {
                                    this.setState((short)(this.skillSlotIds[2] + this.skillSlotLevels[2]));
                                    break;
                                }
                                case 22: {
                                    this.setState((short)(this.skillSlotIds[3] + this.skillSlotLevels[3]));
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            break stateDone;
                        }
                        // Reversing input drops state 3 to idle through the reset below.
                        break;
                    }
                    case 4:
                    case 5:
                    case 6:
                    case 7: {
                        // On hit frames the bars refresh, the strike resolves and the hero turns
                        // to its mirror facing.
                        if (this.isHitFrame()) {
                            this.updateBars();
                            this.attackEnemies();
                            this.direction = this.directionForMirror(this.attrs[16]);
                            this.applyDirection();
                            if (this.attrs[15] != this.direction) {
                                this.refreshSprite();
                                this.applyDirection();
                            }
                        }
                        switch (this.actionTick) {
                            case 0: {
                                // A finished hit with queued presses moves to the next step.
                                // Passing step 3 ends the chain at idle: attackCount 1 at step 3
                                // gives step 4 and a reset.
                                if (this.isAnimationDone()) {
                                    if (this.attackCount > 0) {
                                        --this.attackCount;
                                        ++this.attackStep;
                                        if (this.attackStep > 3) {
                                            this.attackStep = 0;
                                            break resetToIdle;
                                        }
                                        this.setState((short)(this.attackStep + 4));
                                    }
                                    else {
                                        this.setState((short)0);
                                    }
                                }
                                break;
                            }
                            // Movement input cancels into walking once the hit animation ends.
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8: {
                                if (this.isAnimationDone()) {
                                    this.setState((short)1);
                                }
                                if (this.attrs[15] != this.direction) {
                                    this.refreshSprite();
                                    this.applyDirection();
                                }
                                break;
                            }
                            case 9:
                            case 10:
                            case 11:
                            case 12: {
                                if (this.isAnimationDone()) {
                                    this.setState((short)1);
                                }
                                if (this.attrs[15] != this.direction) {
                                    this.refreshSprite();
                                    this.applyDirection();
                                }
                                break;
                            }
                            case 18: {
                                // Holding the attack action queues one more hit per frame, so at
                                // the end the step advances, wrapping from 3 back to the first
                                // hit.
                                ++this.attackCount;
                                if (this.isAnimationDone()) {
                                    if (this.attackCount > 0) {
                                        --this.attackCount;
                                        ++this.attackStep;
                                    }
                                    else {
                                        this.attackStep = 0;
                                    }
                                    if (this.attackStep > 3) {
                                        this.attackStep = 0;
                                    }
                                    this.setState((short)(this.attackStep + 4));
                                }
                                break;
                            }
                            case 19: {
                                if (this.skillSlotIds[0] != -1 && Game.player.skills[this.skillSlotIds[0]].level > 0) {
                                    this.setState((short)(Hero.skillSlotCodes[this.skillSlotIds[0]] + Game.player.skills[this.skillSlotIds[0]].level % 4 - 1));
                                }
                                break;
                            }
                            case 20: {
                                if (this.skillSlotIds[1] != -1 && Game.player.skills[this.skillSlotIds[1]].level > 0) {
                                    this.setState((short)(Hero.skillSlotCodes[this.skillSlotIds[1]] + Game.player.skills[this.skillSlotIds[1]].level % 4 - 1));
                                }
                                break;
                            }
                            case 21: {
                                if (this.skillSlotIds[2] != -1 && Game.player.skills[this.skillSlotIds[2]].level > 0) {
                                    this.setState((short)(Hero.skillSlotCodes[this.skillSlotIds[2]] + Game.player.skills[this.skillSlotIds[2]].level % 4 - 1));
                                }
                                break;
                            }
                            case 22: {
                                if (this.skillSlotIds[3] != -1 && Game.player.skills[this.skillSlotIds[3]].level > 0) {
                                    this.setState((short)(Hero.skillSlotCodes[this.skillSlotIds[3]] + Game.player.skills[this.skillSlotIds[3]].level % 4 - 1));
                                }
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        break stateDone;
                    }
                    case 8:
                    case 9:
                    case 10:
                    case 11: {
                        // Heavy chain built like the light one, on states 8 to 11. It moves during
                        // hits, lets actions 1 to 8 cancel to idle at once, and sends actions 9 to
                        // 16 into state 3 when the hit ends.
                        if (this.isHitFrame()) {
                            this.updateBars();
                            this.attackEnemies();
                            this.direction = this.directionForMirror(this.attrs[16]);
                            this.applyDirection();
                            if (this.attrs[15] != this.direction) {
                                this.refreshSprite();
                                this.applyDirection();
                            }
                        }
                        switch (this.actionTick) {
                            case 0: {
                                if (this.isAnimationDone()) {
                                    if (this.attackCount > 0) {
                                        --this.attackCount;
                                        ++this.attackStep;
                                        if (this.attackStep <= 3) {
                                            this.setState((short)(this.attackStep + 8));
                                        }
                                        else {
                                            this.attackStep = 0;
                                            this.setState((short)0);
                                        }
                                    }
                                    else {
                                        this.setState((short)0);
                                    }
                                }
                                this.move(this.attrs[15], this.stats[1], this.stats[1]);
                                break;
                            }
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8: {
                                this.setState((short)0);
                                break;
                            }
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16: {
                                if (this.isAnimationDone()) {
                                    this.setState((short)3);
                                }
                                if (this.attrs[15] != this.direction) {
                                    this.refreshSprite();
                                    this.applyDirection();
                                }
                                this.move(this.attrs[15], this.stats[1], this.stats[1]);
                                break;
                            }
                            // Action 17 ends the heavy chain at idle when the animation finishes.
                            case 17: {
                                if (this.isAnimationDone()) {
                                    break resetToIdle;
                                }
                                break;
                            }
                            case 18: {
                                ++this.attackCount;
                                if (this.isAnimationDone()) {
                                    if (this.attackCount > 0) {
                                        --this.attackCount;
                                        ++this.attackStep;
                                    }
                                    else {
                                        this.attackStep = 0;
                                    }
                                    if (this.attackStep > 3) {
                                        this.attackStep = 0;
                                    }
                                    this.setState((short)(this.attackStep + 8));
                                }
                                break;
                            }
                            case 19: {
                                if (this.skillSlotIds[0] != -1 && Game.player.skills[this.skillSlotIds[0]].level > 0) {
                                    this.setState((short)(Hero.skillSlotCodes[this.skillSlotIds[0]] + Game.player.skills[this.skillSlotIds[0]].level % 4 - 1));
                                }
                                break;
                            }
                            case 20: {
                                if (this.skillSlotIds[1] != -1 && Game.player.skills[this.skillSlotIds[1]].level > 0) {
                                    this.setState((short)(Hero.skillSlotCodes[this.skillSlotIds[1]] + Game.player.skills[this.skillSlotIds[1]].level % 4 - 1));
                                }
                                break;
                            }
                            case 21: {
                                if (this.skillSlotIds[2] != -1 && Game.player.skills[this.skillSlotIds[2]].level > 0) {
                                    this.setState((short)(Hero.skillSlotCodes[this.skillSlotIds[2]] + Game.player.skills[this.skillSlotIds[2]].level % 4 - 1));
                                }
                                break;
                            }
                            case 22: {
                                if (this.skillSlotIds[3] != -1 && Game.player.skills[this.skillSlotIds[3]].level > 0) {
                                    this.setState((short)(Hero.skillSlotCodes[this.skillSlotIds[3]] + Game.player.skills[this.skillSlotIds[3]].level % 4 - 1));
                                }
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        break stateDone;
                    }
                    case 12: {
                        if (this.isAnimationDone()) {
                            this.setState((short)0);
                        }
                        break stateDone;
                    }
                    // State 14 moves while playing and then recovers through state 19.
                    case 14: {
                        if (this.isAnimationDone()) {
                            this.setState((short)19);
                        }
                        this.move(this.attrs[15], this.stats[1], this.stats[1]);
                        break stateDone;
                    }
                    case 15:
                    case 16: {
                        // States 15 and 16 wait for both the animation and the landing before
                        // snapping to baseY and idling.
                        if (this.isAnimationDone() && !this.rising) {
                            this.attrs[9] = this.baseY;
                            this.setState((short)0);
                        }
                        this.move(this.attrs[15], this.stats[1], this.stats[1]);
                        break stateDone;
                    }
                    case 17: {
                        this.attackEnemies();
                        if (this.isAnimationDone()) {
                            this.setState((short)0);
                        }
                        this.move(this.attrs[15], this.stats[1], this.stats[1]);
                        break stateDone;
                    }
                    case 18: {
                        this.updateDying();
                        break stateDone;
                    }
                    // Plays its animation twice before moving to state 17, striking on hit frames.
                    case 19: {
                        if (this.isAnimationDone()) {
                            if (this.recoveryReplayed) {
                                this.setState((short)17);
                                this.recoveryReplayed = false;
                                break stateDone;
                            }
                            this.recoveryReplayed = true;
                        }
                        if (this.isHitFrame()) {
                            this.attackEnemies();
                        }
                        break stateDone;
                    }
                    // Held at cooldown 5 throughout. When the animation ends specialMode flips:
                    // entering vibrates, switches to sprite set 50 and counts achievement
                    // progress, while leaving sets cooldown 20 and sprite set 0. Both paths then
                    // reach idle through the reset below.
                    case 20: {
                        this.cooldown = 5;
                        if (this.isAnimationDone()) {
                            Hero.specialMode = !Hero.specialMode;
                            if (Hero.specialMode) {
                                Vibration.vibrate();
                                this.attrs[6] = 50;
                                BgmPlayer.select(1);
                                this.frameSet = Game.sprites[this.attrs[6]].getFrameSet();
                                GameScene.refreshHud();
                                Game.flags[60] = 1;
                                ++AchievementManager.demonizeCount;
                                AchievementManager.checkAchievement((byte)7);
                                break;
                            }
                            this.cooldown = 20;
                            this.attrs[6] = 0;
                            BgmPlayer.select(0);
                            this.frameSet = Game.sprites[this.attrs[6]].getFrameSet();
                            GameScene.refreshHud();
                            Game.flags[60] = 0;
                            break;
                        }
                        break stateDone;
                    }
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32: {
                        // Skill buttons can chain into another skill. attackEnemies runs each
                        // frame and checks for hit frames itself, and at the end the hero idles
                        // unless usedSkill was set.
                        ++this.stateTicks;
                        switch (this.actionTick) {
                            case 19: {
                                if (this.skillSlotIds[0] != -1 && Game.player.skills[this.skillSlotIds[0]].level > 0) {
                                    this.setState((short)(Hero.skillSlotCodes[this.skillSlotIds[0]] + Game.player.skills[this.skillSlotIds[0]].level % 4 - 1));
                                }
                                break;
                            }
                            case 20: {
                                if (this.skillSlotIds[1] != -1 && Game.player.skills[this.skillSlotIds[1]].level > 0) {
                                    this.setState((short)(Hero.skillSlotCodes[this.skillSlotIds[1]] + Game.player.skills[this.skillSlotIds[1]].level % 4 - 1));
                                }
                                break;
                            }
                            case 21: {
                                if (this.skillSlotIds[2] != -1 && Game.player.skills[this.skillSlotIds[2]].level > 0) {
                                    this.setState((short)(Hero.skillSlotCodes[this.skillSlotIds[2]] + Game.player.skills[this.skillSlotIds[2]].level % 4 - 1));
                                }
                                break;
                            }
                            case 22: {
                                if (this.skillSlotIds[3] != -1 && Game.player.skills[this.skillSlotIds[3]].level > 0) {
                                    this.setState((short)(Hero.skillSlotCodes[this.skillSlotIds[3]] + Game.player.skills[this.skillSlotIds[3]].level % 4 - 1));
                                }
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        this.attackEnemies();
                        if (this.isAnimationDone()) {
                            if (!this.usedSkill) {
                                break;
                            }
                            this.usedSkill = false;
                        }
                        break stateDone;
                    }
                    case 100: {
                        this.moveToTarget();
                        break stateDone;
                    }
                    default: {
                        break stateDone;
                    }
                }
                this.setState((short)0);
            }
            // Every 10 frames (5 when Shop.hasVigorRestore) HP and mana rise by 1 with no cap
            // here; a frame counter of 0 is skipped.
            int regenInterval = 10;
            if (Shop.hasVigorRestore()) {
                regenInterval = 5;
            }
            if (Game.frameCounter % regenInterval == 0L && Game.frameCounter != 0L) {
                ++this.stats[2];
                ++this.stats[4];
                this.updateBars();
            }
            if (this.hasFlag(8) && this.isHitFrame() && !this.hitThisTurn) {
                this.anim[1] += this.frameStep();
            }
            return false;
        }
        // While dead, only the four direction actions move the hero freely at speed 6 with
        // animation 0. Left and right flip the mirror opposite to mirrorFor, and action 0 returns
        // without moving.
        this.stats[1] = 6;
        this.updateInput();
        switch (this.actionTick) {
            case 0: {
                return false;
            }
            case 1: {
                this.attrs[7] = 0;
                this.direction = 2;
                break;
            }
            case 2: {
                this.attrs[7] = 0;
                this.direction = 3;
                break;
            }
            case 3: {
                this.attrs[7] = 0;
                this.direction = 0;
                this.mirror = (short)((this.mirrorFor(this.direction) + 1) % 2);
                this.refreshSprite();
                break;
            }
            case 4: {
                this.attrs[7] = 0;
                this.direction = 1;
                this.mirror = (short)((this.mirrorFor(this.direction) + 1) % 2);
                this.refreshSprite();
                break;
            }
            default: {
                break;
            }
        }
        if (this.attrs[15] != this.direction) {
            this.applyDirection();
        }
        this.move(this.attrs[15], this.stats[1], this.stats[1]);
        return false;
    }
    
    public final boolean isAttackState() {
        // Light states 4 to 7, heavy states 8 to 10 and skill states 21 to 32.
        return this.attrs[3] == 4 || this.attrs[3] == 5 || this.attrs[3] == 6 || this.attrs[3] == 7 || this.attrs[3] == 8 || this.attrs[3] == 9 || this.attrs[3] == 10 || this.attrs[3] == 21 || this.attrs[3] == 22 || this.attrs[3] == 23 || this.attrs[3] == 24 || this.attrs[3] == 25 || this.attrs[3] == 26 || this.attrs[3] == 27 || this.attrs[3] == 28 || this.attrs[3] == 29 || this.attrs[3] == 30 || this.attrs[3] == 31 || this.attrs[3] == 32;
    }
    
    public final void addExp(final int amount) {
        // Levelling is left to draw, which compares exp with expNeeded each frame.
        this.exp += amount;
    }
    
    /**
     * goldTotal is first raised to stats[10] when lower. Game.gold then changes by amount,
     * stats[10] gets it clamped to 32767, and goldTotal mirrors it up to Integer.MAX_VALUE.
     */
    @Override
    public final void gainGold(final int amount) {
        if (this.goldTotal < this.stats[10]) {
            this.goldTotal = this.stats[10];
        }
        Game.gold += amount;
        if (Game.gold < Integer.MAX_VALUE) {
            if (Game.gold <= 32767) {
                this.stats[10] = (short)Game.gold;
            }
            else {
                this.stats[10] = 32767;
            }
            this.goldTotal = Game.gold;
        }
        else {
            this.goldTotal = Integer.MAX_VALUE;
        }
        AchievementManager.checkAchievement((byte)3);
    }
    
    public final void recountBag() {
        // Sums the counts of bag stacks whose getId matches one of the templates for kinds 0 to 7;
        // a template is created only to read its id.
        int bagWeight = 0;
        for (short kind = 0; kind <= 7; ++kind) {
            final Equipment template = Equipment.create((short)0, kind);
            final Enumeration elements = this.bag.elements();
            while (elements.hasMoreElements()) {
                final Equipment slot = (Equipment)elements.nextElement();
                if (slot.getId() == template.getId()) {
                    bagWeight = slot.attrs[2] + bagWeight;
                }
            }
        }
        Hero.bagWeight = bagWeight;
    }
    
    public final void changeMana(final int amount) {
        // Losses are ignored while Game.isInvincible. Gains are not capped, and a popup appears
        // even for 0.
        if (Game.isInvincible() && amount < 0) {
            return;
        }
        this.stats[4] += amount;
        Game.popups.addElement(new Popup(1, amount, this.attrs[8], this.attrs[9]));
        this.updateBars();
    }
    
    public final void changeGauge(final int amount) {
        // Clamped to 0 to stats[49]: 99 plus 5 with a maximum of 100 gives 100.
        this.stats[48] += amount;
        if (this.stats[48] < 0) {
            this.stats[48] = 0;
        }
        if (this.stats[48] > this.stats[49]) {
            this.stats[48] = this.stats[49];
        }
    }
    
    /**
     * Uses the first bag stack matching kind 0, then 1, up to 7, through useBagItem. It returns
     * true as soon as a match is found, without checking the code useBagItem returns, and it is
     * blocked by flags 8192 and 16384.
     */
    public final boolean useHealing() {
        if (!this.hasFlag(8192) && !this.hasFlag(16384)) {
            for (short kind = 0; kind <= 7; ++kind) {
                final Equipment template = Equipment.create((short)0, kind);
                final Enumeration elements = this.bag.elements();
                while (elements.hasMoreElements()) {
                    final Equipment slot = (Equipment)elements.nextElement();
                    if (slot.getId() == template.getId()) {
                        this.useBagItem(slot);
                        return true;
                    }
                }
            }
            Game.showMessage("\u836f\u54c1\u4e0d\u8db3");
            return false;
        }
        return false;
    }
    
    public final int getWeaponType() {
        // Element code of the worn slot-type-0 item, or -1 when none is worn.
        return this.stats[50];
    }
    
    /**
     * Resets the hero to level 1 for a new stage, keeping only saved collectibles. The equipped
     * items are unequipped before the stats and tables are cleared, so their bonuses come off the
     * old stats and not twice.
     */
    public final void reinitForStage() {
        Hero.skipDispatch = false;
        Hero.syncHpFlag = false;
        Hero.readyFlag = false;
        // These lookups go through Game.heroes[0], and only the slot indices in stats[22], 23, 24
        // and 26 are taken off.
        this.unequipItem(Game.heroes[0].slotItemId(22));
        this.unequipItem(Game.heroes[0].slotItemId(23));
        this.unequipItem(Game.heroes[0].slotItemId(24));
        this.unequipItem(Game.heroes[0].slotItemId(26));
        this.stats = new int[54];
        this.stats[15] = this.attrs[23];
        this.stats[16] = this.attrs[24];
        this.stats[12] = this.attrs[25];
        this.stats[17] = this.attrs[26];
        this.stats[18] = this.attrs[27];
        this.stats[47] = 300;
        this.stats[50] = -1;
        this.stats[20] = 0;
        this.stats[48] = 0;
        this.stats[49] = 100;
        this.stats[51] = 2;
        this.stats[52] = 15;
        this.stats[22] = 0;
        this.stats[23] = 1;
        this.stats[24] = 2;
        this.stats[25] = 3;
        this.stats[26] = 4;
        this.stats[27] = 5;
        // Collectibles added here are dropped by equipped.clear() below; the call at the end adds
        // them back.
        this.equipSavedItems();
        for (int i = 0; i < 6; ++i) {
            this.slotItemIds[i] = -1;
        }
        this.equipped.clear();
        this.bag.clear();
        this.skills = new SkillLevel[4];
        this.skillIds = new short[4];
        final short[] classSkills = DataTables.classSkills[this.stats[20]];
        for (int j = 0; j < 4; ++j) {
            this.skills[j] = new SkillLevel(classSkills[j * 2], j);
            this.skillIds[j] = classSkills[j * 2];
        }
        this.stats[0] = 1;
        this.exp = 0;
        // Mode 0 refills HP to the new maximum; mana is set again just after.
        this.applyStats((byte)0);
        this.attrs[3] = 0;
        this.direction = this.attrs[15];
        this.mirror = this.attrs[16];
        this.cooldown = -1;
        this.stats[4] = this.stats[5];
        this.equipSavedItems();
    }
    
    /**
     * Entering records stats[53] as HP / 2 / gauge maximum, the HP lost per drain tick, so HP 400
     * with a maximum of 100 gives 2 and 100 drain ticks cost 200. Leaving keeps the old value.
     * Both set cooldown 60 and state 20, and nothing happens while already in state 20.
     */
    public final void startTransform() {
        if (!Hero.specialMode && this.attrs[3] != 20) {
            this.cooldown = 60;
            this.setState((short)20);
            this.stats[53] = this.stats[2] / 2 / this.stats[49];
        }
        else if (Hero.specialMode && this.attrs[3] != 20) {
            this.cooldown = 60;
            this.setState((short)20);
        }
    }
    
    public final boolean isTransforming() {
        return this.attrs[3] == 20;
    }
    
    public final void releasePet() {
        // Unbinds the pet, clears its flags 16 and 8, sets flag 8192 and drops the reference.
        if (this.pet != null) {
            this.pet.bound = false;
            this.pet.clearFlag(16);
            this.pet.clearFlag(8);
            this.pet.setFlag(8192);
            this.pet = null;
        }
    }
    
    /**
     * Ensures the pet occupies Game.actors: if its stored index attrs[1] is out of range or holds
     * no Summon, it takes a free slot, and it gives up silently when none is free. It then sets
     * flags 16 and 8, idles and is placed 10 pixels above the hero.
     */
    public final void attachPet() {
        if (this.pet != null) {
            if (this.pet.attrs[1] >= Game.actors.length || !(Game.actors[this.pet.attrs[1]] instanceof Summon)) {
                final int slot = Game.findFreeSlot();
                if (slot == -1) {
                    return;
                }
                Game.actors[slot] = this.pet;
                this.pet.attrs[1] = (short)slot;
            }
            this.pet.clearFlag(8192);
            this.pet.bound = true;
            if (!this.pet.hasFlag(16)) {
                this.pet.setFlag(16);
            }
            if (!this.pet.hasFlag(8)) {
                this.pet.setFlag(8);
            }
            this.pet.setState((short)0);
            this.pet.moveTo(this.attrs[8], (short)(this.attrs[9] - 10));
        }
    }
}
