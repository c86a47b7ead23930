/*
 * Drives the numbered menu scenes drawn over the game world: equipment (8), suit (9), skill (10),
 * achievement (11), task (12), trade (13), shop (14), stage select (15), result (16), save prompt
 * (39), settings and help (41) and the purchase screens (52, 96, 98). Every field is static, so
 * tap handlers and drawing share one set of state, and handlers mostly change selection, page and
 * mode fields that paint reads on the next frame. switchScene skips the closing animation and
 * queueScene plays it; paint then steps currentScene's closing until sceneDone, runs exitScene and
 * initScene, and steps nextScene's opening until nextSceneReady makes it current. Setting
 * transitionFrames instead closes the scene and, after a countdown, hands control back through
 * Game.setState(Game.returnState). The list builders (buildCategoryLists, buildTradeLists,
 * buildTaskList) run from initScene and must run before their lists are drawn or indexed.
 */
package app.game;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

import app.shop.Shop;
import app.sound.MusicManager;
import app.sound.SoundIds;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Has only static members, so fields keep their values across scene changes unless initScene,
 * exitScene or a handler resets them; the static block at the end gives the later fields their
 * starting values.
 */
public final class GameScene {
    /**
     * True while a scene change runs: paint first closes currentScene (until sceneDone), then
     * opens nextScene (until nextSceneReady). handleTouch and dragScroll ignore all input while it
     * is set.
     */
    public static boolean transitioning;
    /**
     * Set when the closing animation of the current scene has finished; in the transitionFrames
     * path it also starts the frame countdown. switchScene sets it at once so that the closing
     * step is skipped and only the opening plays.
     */
    public static boolean sceneDone;
    /**
     * Per-frame result of nextScene's opening animation; the frame it turns true, paint makes
     * nextScene current and clears it, sceneDone and transitioning together.
     */
    public static boolean nextSceneReady;
    /**
     * Call counter for waitElapsed and for the third panel of the result opening; reset to 0 each
     * time a transition step completes, so every step counts from zero.
     */
    public static int waitCounter;
    public static int stageCursorX;
    public static int stageCursorY;
    /**
     * Badge drawn on each stage card whose Progress.stagePassed entry is set; loaded on the first
     * carousel visit and kept.
     */
    public static Image passedImage;
    /**
     * True while drawBattleScene slides scrollPosition toward scrollTarget; dragScroll ignores
     * drags while it is set.
     */
    public static boolean scrollAnimating;
    /**
     * Resting offset of the stage carousel, always -scrollStep * scrollPage; with a step of 145,
     * page 2 rests at -290.
     */
    public static int scrollTarget;
    /**
     * Current horizontal offset of the stage cards. dragScroll moves it by a third of each drag,
     * handleStageSelect reads its distance from scrollTarget on the next tap, and drawBattleScene
     * slides it back 30 pixels per frame.
     */
    public static int scrollPosition;
    /**
     * Distance between neighbouring stage cards: the first card image's width plus 25, set by
     * loadBattleAssets.
     */
    public static int scrollStep;
    /**
     * Shop wares per shop tab (Shop.tapCount 0 to 2), rebuilt by initShopItems each time the shop
     * scene opens.
     */
    public static Equipment[][] shopItems;
    /**
     * Whether a pointer is down; while set, pointerX and pointerY drive every hover highlight
     * drawn in this class.
     */
    public static boolean pointerActive;
    public static int pointerX;
    public static int pointerY;
    /**
     * Last x seen by dragScroll; each drag event scrolls by the distance from this value and then
     * replaces it, so movement is counted once.
     */
    public static int dragLastX;
    public static int dragLastY;
    public static boolean stageTapPending;
    /**
     * While set, the next tap does nothing but send key 6 to the game and clear the flag;
     * drawTradeList shows statusMessage in a message box for as long as it is set.
     */
    public static boolean messagePending;
    public static int lastChapterIndex;
    /**
     * Zero-based chapter of the stage last entered, taken from Game.chapter - 1; setChapter and
     * getChapterIndex also write and read it.
     */
    public static int chapterIndex;
    /**
     * Carousel page (0 to 2) of the stage last entered, which is also the row of Game.stageTable
     * its map and scene ids came from.
     */
    public static int stageIndex;
    /**
     * Which of the two stage buttons (0 or 1) was used to enter; loadBattleAssets resets it to -1.
     */
    public static int stageSlot;
    /**
     * Shop purchase prompt (group 37) is open; while it or buyConfirmOpen is set, shop taps reach
     * only the prompt's confirm and cancel items.
     */
    public static boolean buyPromptOpen;
    /**
     * Second confirmation step. Scenes 96 and 98 switch their text and buttons on it, and the shop
     * draws its own confirm box while it is set.
     */
    public static boolean buyConfirmOpen;
    /**
     * Full-screen help picture, loaded by drawHelpPanel when the help view opens and set back to
     * null when it closes.
     */
    public static Image helpImage;
    /**
     * Achievement page, zero-based, five rows per page; listPageCount is fixed at 7 by
     * drawAchievementList.
     */
    public static int listPage;
    public static int listPageCount;
    public static boolean hintShown;
    /**
     * Selected tab 0 to 3, matching scenes 8 to 11; the tab button highlighted is item tabIndex +
     * 2 of group 18.
     */
    public static int tabIndex;
    public static byte cursorMark;
    /**
     * In the bag category, the selected entry's description is printed only when this is neither 1
     * nor 2.
     */
    public static byte equipViewMode;
    /**
     * Equipment popup (group 36) is in its fully shown state; drawDetailPopup clears it when the
     * step it runs for detailPending completes.
     */
    public static boolean detailOpen;
    /**
     * Asks drawDetailPopup to step group 36 with true as the last argument, the value paint uses
     * for closing animations.
     */
    public static boolean detailShowSecond;
    /**
     * Asks drawDetailPopup to step group 36 with false as the last argument, the value paint uses
     * for opening animations; the scene 8 tap handler and drawDetailPopup flip these two flags
     * between them.
     */
    public static boolean detailPending;
    /**
     * Item the popup is about; the scene 8 handler moves the old value to previousItem before
     * replacing it, and drawDetailPopup chooses between the two with detailShowSecond.
     */
    public static Equipment selectedItem;
    public static Equipment previousItem;
    /**
     * Page count of whichever list was drawn last: drawCategoryList sets it for 15 entries per
     * page (at least 1) and drawTradeList for 6 per page. The next-page checks in handleTouch and
     * handleTradeClick rely on paint having run for the list currently shown.
     */
    private static int pageCount;
    /**
     * Current page of the equipment or trade list; reset to 0 when those scenes open and when the
     * category changes.
     */
    private static int pageIndex;
    /**
     * Map id that scene 52 reloads the player into; saveReturnPosition writes it together with
     * Game.returnX and Game.returnY.
     */
    public static int pendingSceneId;
    /**
     * Makes the result reward pay once even though every tap after timeUp reaches the reward code.
     */
    public static boolean rewardClaimed;
    /**
     * Level column 0 to 2 of the selected skill button; with selectedSkillGroup it picks the
     * button and the portrait animation.
     */
    public static int skillLevel;
    /**
     * Skill upgrade dialog (group 37) is open; skill taps then reach only its three items, and the
     * hover highlights of groups 18 and 24 are not drawn.
     */
    public static boolean skillDetailOpen;
    /**
     * Any of these three blocks every tap in handleTouch except the dismissal of a pending
     * message, which is checked first.
     */
    public static boolean inputBusy;
    public static boolean inputModal;
    public static boolean inputFrozen;
    /**
     * Random buy-list stock kept between trade visits; buildTradeLists replaces it only when none
     * exists or the refresh interval has run out.
     */
    private static short[] cachedShopList;
    /**
     * Card, name and background images of the three carousel stages, index matching the
     * Game.stageTable row.
     */
    public static Image[] battleHeroImages;
    public static Image[] battleNameImages;
    public static Image[] battleBgImages;
    static Image hasBoughtImage;
    /**
     * Result figures: kills and coins are printed as they are, and elapsedTicks is shown as mm:ss
     * using 1000 / Game.frameMillis ticks per second and also sets difficultyLevel.
     */
    public static int killCount;
    public static int earnedCoins;
    public static long elapsedTicks;
    public static int maxCombo;
    /**
     * Result rating 1 to 3 chosen in initScene from elapsedTicks; row difficultyLevel - 1 of
     * difficultyRewards is the reward and it also picks the rating frame.
     */
    public static int difficultyLevel;
    /**
     * Set once the result screen has been painted 50 times; until then taps on it are ignored.
     */
    public static boolean timeUp;
    public static int timeoutTicks;
    /**
     * Bar image for the suit progress meter, loaded when the suit scene first opens and kept.
     */
    public static Image loadingImage;
    /**
     * Ten suit pieces shown in scene 9: indices 0 to 4 are outfit group 0 and 5 to 9 group 1.
     * Collected pieces are the hero's own equipment objects, the rest fresh templates.
     */
    public static Equipment[] suitItems;
    /**
     * Background picture of scene 98, loaded when it opens and released by exitScene.
     */
    static Image buyScreenImage;
    public static byte tradeNotice;
    /**
     * Trade mode: 0 buys from the stage stock and deducts gold, 1 sells owned items and adds gold;
     * buildTradeLists also builds lists for 2 and 3. It indexes tradeVerbs and picks the panel
     * groups 42/43 or 44/45.
     */
    public static byte tradeMode;
    public static byte lastTradeMode;
    /**
     * Selected trade list 0 to 5. In mode 0, list 0 is the random stock, lists 1 to 4 equipment by
     * type and list 5 consumables.
     */
    public static int tradeCategory;
    /**
     * Row of ItemTables that supplies the buy stock and the budget.
     */
    public static byte stageId;
    /**
     * Ten times the first ItemTables.stageBudgets entry of the stage, set when the buy lists are
     * built.
     */
    public static short stageBudget;
    /**
     * Up to six items of the visible trade page, filled by fillTradePage; slots past the end of
     * the list stay null.
     */
    public static Equipment[] tradeItems;
    /**
     * Scene ids, -1 meaning none; previousScene is recorded only by switchScene.
     */
    public static int currentScene = -1;
    public static int previousScene = -1;
    public static int nextScene = -1;
    /**
     * Indexed by tradeMode to start the success message of a deal.
     */
    private static final String[] tradeVerbs = new String[]{"买入", "卖出", "存入", "取出"};
    /**
     * Absolute index of the selected trade entry in tradeLists[tradeCategory], so page 1 row 2 is
     * index 8; -1 when nothing is selected.
     */
    public static int tradeItemIndex = -1;
    /**
     * Item the trade detail panel shows and the deal button acts on: a new template in buy mode,
     * the owned object itself in sell mode.
     */
    public static Equipment tradeItem = null;
    /**
     * Units to buy or sell. Only category 5 lets the quantity buttons change it, and it goes back
     * to 1 on each new selection and after a sale.
     */
    private static short tradeQuantity = 1;
    /**
     * Six trade lists rebuilt by buildTradeLists. In mode 0 they hold table ids; in the other
     * modes they hold getPacked keys that are looked up as strings in the hero's equipped and bag
     * tables.
     */
    private static short[][] tradeLists = new short[6][];
    static boolean equipFailed = false;
    static boolean unequipFailed = false;
    static boolean sellFailed = false;
    static boolean buyFailed = false;
    private static int[] tradeCountsCache = null;
    /**
     * Set when canEquip answers 1 for the gear tapped in scene 8.
     */
    static boolean levelTooLow = false;
    static boolean classMismatch = false;
    static boolean trialLocked = false;
    static boolean bagFull = false;
    static boolean noticePending = false;
    public static short noticeTimer = 0;
    /**
     * Frames still to wait, after the closing animation has finished, before
     * Game.setState(Game.returnState); nonzero selects that exit path in paint, and close buttons
     * set it to transitionLength.
     */
    public static int transitionFrames = 0;
    public static int transitionLength = 4;
    /**
     * waitElapsed turns true after requiredWaitFrames - 4 calls, so the default of 5 holds a
     * transition step for one extra frame.
     */
    public static int requiredWaitFrames = 5;
    public static int stagePageCount = 3;
    /**
     * Carousel page 0 to 2 the stage scene is showing; handleStageSelect keeps it in that range.
     */
    public static int scrollPage = 0;
    /**
     * Selected ware 0 to 4 on the current shop tab, -1 when none; the buy button does nothing
     * while it is -1.
     */
    public static int selectedGoldIndex = -1;
    /**
     * Result rewards by difficultyLevel - 1: column 0 is paid through gainGold and column 1 is
     * added to Game.iron, so level 2 pays 200 and 10.
     */
    public static final int[][] difficultyRewards = new int[][]{{100, 5}, {200, 10}, {300, 15}};
    private static int taskScroll = 0;
    private static boolean taskListLocked = false;
    /**
     * Tasks in display order, built by buildTaskList and shown five per page.
     */
    public static Vector taskList = null;
    /**
     * Pages of five tasks, rounded up; 0 for an empty list, which hides the page label.
     */
    private static byte taskPageCount = 0;
    private static byte taskPage = 0;
    /**
     * Selected row 0 to 4 on the current task page; -1 after a page change.
     */
    private static int taskSelectedRow = -1;
    private static byte shopSortKey = -1;
    /**
     * Written by buildTaskList: 0 when the task count is a positive multiple of 3, otherwise 1.
     */
    private static int shopSpecialFlag = 1;
    private static int shopRefreshFlag = 0;
    public static boolean tradeAvailable = true;
    public static int selectedAchievementRow = -1;
    public static int selectedSuit = -1;
    public static int lastGoldIndex = -1;
    /**
     * Equipment scene category 0 to 4 and thereby the row of categoryItemIds shown.
     */
    public static int equipCategory = -1;
    /**
     * Absolute index of the selected bag entry that drawCategoryList turns into selectedItem.
     */
    public static int equipSelected = -1;
    public static int equipHighlight = -1;
    /**
     * Slot 0 to 14 on the current equipment page, -1 when none; previousSlot lets a repeated tap
     * on the same slot be recognised.
     */
    public static int selectedSlot = -1;
    public static int previousSlot = -1;
    /**
     * Equipment scene categories: rows 0 to 3 are keys of the hero's equipped gear with slot 0, 1,
     * 2 and 4, row 4 keys of bag items with slot 0; rebuilt by buildCategoryLists.
     */
    public static int[][] categoryItemIds = new int[5][];
    public static byte equipOrderKey = 0;
    public static byte equipKeyState = -1;
    public static final int[] levelThresholds;
    public static byte shopDragState;
    public static boolean dealPending;
    public static byte[] equipSlotOrder;
    public static int lastSkillSlot;
    public static int lastBagSlot;
    public static int lastHeroSlot;
    /**
     * Frame state shared by every hero portrait draw: each frame the animation's advance call
     * updates it, and element 0 is the frame the next draw uses.
     */
    public static short[] heroPortraitFrame;
    /**
     * Player stat indices printed top to bottom in the stat panels of scenes 8 and 9.
     */
    public static short[] statIndices;
    /**
     * Last outcome text of a menu action; handlers set it beside Game.showMessage, and
     * drawTradeList shows it while messagePending is set.
     */
    public static String statusMessage;
    public static int messageTicks;
    private static int equipScrollTick;
    private static int skillScrollTick;
    public static boolean helpOpen;
    private static boolean hasActiveGame;
    private static boolean exitLocked;
    private static int pendingSkillType;
    private static int pendingSkillValue;
    public static int selectedMenuIndex;
    public static boolean dialogFlag;
    public static int defaultTabs;
    static Image helpImageCache;
    private static byte selectedSkillGroup;
    private static byte pendingGroup;
    private static byte pendingSlot;
    public static byte defaultTabCount;
    public static byte statusMode;
    public static int pendingLevelValue;
    public static int maxSlotsValue;

    /**
     * Price used by the trade scene: half the item value, rounded down, in list 0 (the random
     * stock) and the full value in the other lists, so a value of 151 costs 75 there. Sell prices
     * shown are this value divided by 10 again.
     */
    private static short adjustedPrice(Equipment item) {
        short price = item.getValue();
        return tradeCategory == 0 ? (short)(price / 2) : price;
    }

    /**
     * Rebuilds taskList from TaskInfo.tasks and resets page, selection and scroll; initScene runs
     * it when scene 12 opens. The two initAnimation calls rearm the list and detail panels so that
     * their opening plays again.
     */
    public static void buildTaskList() {
        TextRenderer.initAnimation(27, 1);
        TextRenderer.initAnimation(28, 0);
        taskSelectedRow = 0;
        shopSpecialFlag = 0;
        shopRefreshFlag = 0;
        taskScroll = 0;
        TaskInfo[] tasks = TaskInfo.tasks;
        taskList = new Vector();

        int idx;
        // The three passes order the list: statuses 1 to 98 first, then 99, then 100. Entries with
        // status 0 or below, or above 100, are left out. Within a pass the order follows
        // TaskInfo.tasks.
        for(idx = 0; idx < tasks.length; ++idx) {
            if (tasks[idx] != null && tasks[idx].status > 0 && tasks[idx].status < 99) {
                taskList.addElement(tasks[idx]);
            }
        }

        for(idx = 0; idx < tasks.length; ++idx) {
            if (tasks[idx] != null && tasks[idx].status == 99) {
                taskList.addElement(tasks[idx]);
            }
        }

        for(idx = 0; idx < tasks.length; ++idx) {
            if (tasks[idx] != null && tasks[idx].status == 100) {
                taskList.addElement(tasks[idx]);
            }
        }

        // Ceiling of size / 5: 7 tasks give 2 pages, 10 tasks also 2, none gives 0.
        taskPageCount = (byte)(taskList.size() % 5 == 0 ? taskList.size() / 5 : taskList.size() / 5 + 1);
        // The second condition keeps an empty list at 1, so the flag is 0 only for 3, 6, 9 and so
        // on tasks.
        if (taskList.size() % 3 == 0 && taskPageCount != 0) {
            shopSpecialFlag = 0;
        } else {
            shopSpecialFlag = 1;
        }

        taskPage = 0;
        taskSelectedRow = 0;
    }

    /**
     * Jumps straight to a scene: the old scene is exited and the new one initialised in this call,
     * and sceneDone is set so that paint skips the closing step and only plays sceneId's opening.
     * Scene 98 has no opening, so for it the transition is dropped and the scene is drawn
     * directly.
     */
    public static void switchScene(int sceneId) {
        MusicManager.effectPlayer.play(SoundIds.click);
        previousScene = currentScene;
        exitScene(previousScene);
        currentScene = sceneId;
        initScene(sceneId);
        // Rearms the header group 17 and tab bar 18 that most scenes open with.
        TextRenderer.initAnimation(17, 3);
        TextRenderer.initAnimation(18, 3);
        transitioning = true;
        sceneDone = true;
        if (sceneId == 98) {
            transitioning = false;
            transitionFrames = 0;
        }

        // nextScene equals currentScene here; paint's opening branch runs on nextScene.
        nextScene = sceneId;
    }

    /** Slides in the skill bar of the hero's current mode (0 normal, 1 special). */
    public static void refreshHud() {
        SkillBarRenderer.selectIfChanged(Hero.specialMode ? 1 : 0);
    }

    /**
     * Horizontal drag on the stage carousel (scene 15). Ignored during transitions, outside item 4
     * of group 31 and while a snap animation runs.
     */
    public static void dragScroll(int x, int y) {
        if (!transitioning) {
            switch(currentScene) {
                case 15:
                    if (DialogRenderer.hitTest(31, 4, x, y) && !scrollAnimating) {
                        // Moves by a third of the drag since the last event, with integer
                        // division: a 30-pixel drag to the right shifts the cards 10 pixels. The
                        // leftover offset from scrollTarget is what handleStageSelect judges on
                        // the next tap.
                        scrollPosition += (x - dragLastX) / 3;
                        dragLastX = x;
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Draws the menu layer every frame and advances its transitions by one step. While
     * transitioning it steps the current scene's closing and then nextScene's opening; while
     * transitionFrames is nonzero it steps the closing and counts down to the return; otherwise it
     * draws the current scene at rest with hover highlights. In the transition paths stepAnimation
     * gets true as its last argument for closing and false for opening, and a step completes only
     * when every group that decides it reports done.
     */
    public static void paint(Graphics graphics) {
        // 1 while every panel of the current step has finished its animation; also reused as a loop index
        int ready = 1;
        if (transitioning) {
            if (!sceneDone) {
                // With no current scene there is nothing to close, so the opening starts at once.
                if (currentScene == -1) {
                    sceneDone = true;
                }

                switch(currentScene) {
                    // Scenes 8 to 11 share header group 17 and tab bar 18; only the results of
                    // their two content panels decide sceneDone.
                    case 8: {
                        drawMenuGroup(graphics, 17);
                        TextRenderer.stepAnimation(17, false, true, false);
                        drawMenuGroup(graphics, 18);
                        // The tab highlight follows tabIndex, which handleTabClick has already
                        // moved to the target tab.
                        SpriteManager.drawActiveFrame(graphics, 18, tabIndex + 2);
                        TextRenderer.stepAnimation(18, false, true, false);
                        drawMenuGroup(graphics, 19);
                        drawEquipStats(graphics);
                        boolean anim1Done = TextRenderer.stepAnimation(19, true, false, true);
                        drawMenuGroup(graphics, 20);
                        drawCategoryList(graphics);
                        sceneDone = TextRenderer.stepAnimation(20, true, false, true) && anim1Done;
                        break;
                    }
                    case 9: {
                        drawMenuGroup(graphics, 17);
                        TextRenderer.stepAnimation(17, false, true, false);
                        drawMenuGroup(graphics, 18);
                        SpriteManager.drawActiveFrame(graphics, 18, tabIndex + 2);
                        TextRenderer.stepAnimation(18, false, true, false);
                        drawMenuGroup(graphics, 21);
                        drawStatPanel(graphics);
                        boolean anim1Done = TextRenderer.stepAnimation(21, true, false, true);
                        drawMenuGroup(graphics, 22);
                        drawSuitInfo(graphics);
                        sceneDone = TextRenderer.stepAnimation(22, true, false, true) && anim1Done;
                        break;
                    }
                    case 10: {
                        drawMenuGroup(graphics, 17);
                        TextRenderer.stepAnimation(17, false, true, false);
                        drawMenuGroup(graphics, 18);
                        SpriteManager.drawActiveFrame(graphics, 18, tabIndex + 2);
                        TextRenderer.stepAnimation(18, false, true, false);
                        drawMenuGroup(graphics, 23);
                        drawHeroStats(graphics);
                        boolean anim1Done = TextRenderer.stepAnimation(23, true, false, true);
                        drawMenuGroup(graphics, 24);
                        drawSkillLevels(graphics);
                        sceneDone = TextRenderer.stepAnimation(24, true, false, true) && anim1Done;
                        break;
                    }
                    case 11: {
                        drawMenuGroup(graphics, 17);
                        TextRenderer.stepAnimation(17, false, true, false);
                        drawMenuGroup(graphics, 18);
                        SpriteManager.drawActiveFrame(graphics, 18, tabIndex + 2);
                        TextRenderer.stepAnimation(18, false, true, false);
                        drawMenuGroup(graphics, 25);
                        drawAchievementList(graphics);
                        boolean anim1Done = TextRenderer.stepAnimation(25, true, false, true);
                        drawMenuGroup(graphics, 26);
                        drawAchievementDetail(graphics);
                        sceneDone = TextRenderer.stepAnimation(26, true, false, true) && anim1Done;
                        break;
                    }
                    case 12:
                        sceneDone = drawTaskScreen(graphics);
                        break;
                    case 13: {
                        drawMenuGroup(graphics, 17);
                        TextRenderer.stepAnimation(17, false, true, false);
                        // The trade scene uses groups 42 and 43 in mode 0 and 44 and 45 in the
                        // other modes; all four are stepped, but only 44 and 45 decide the result.
                        if (tradeMode == 0) {
                            drawMenuGroup(graphics, 42);
                        } else {
                            drawMenuGroup(graphics, 44);
                        }

                        drawTradeDetail(graphics);
                        TextRenderer.stepAnimation(42, true, false, true);
                        boolean anim1Done = TextRenderer.stepAnimation(44, true, false, true);
                        if (tradeMode == 0) {
                            drawMenuGroup(graphics, 43);
                        } else {
                            drawMenuGroup(graphics, 45);
                        }

                        drawTradeList(graphics);
                        TextRenderer.stepAnimation(43, true, false, true);
                        sceneDone = TextRenderer.stepAnimation(45, true, false, true) && anim1Done;
                        break;
                    }
                    case 14:
                        sceneDone = drawShopScreen(graphics);
                        break;
                    case 16:
                        sceneDone = drawResultScreen(graphics);
                        break;
                    case 41:
                        sceneDone = drawHelpScreen(graphics);
                        break;
                    default:
                        break;
                }

                // Closing finished: tear down the old scene and set up nextScene before its
                // opening starts on the next frame.
                if (sceneDone) {
                    MusicManager.effectPlayer.play(SoundIds.ui);
                    waitCounter = 0;
                    // A mode switch closes and reopens scene 13 itself. Instead of exitScene,
                    // which would set mode 0, the mode flips: 0 becomes ready, still 1 here, and
                    // any other value becomes 0; initScene then rebuilds the lists for the new
                    // mode.
                    if (currentScene == 13) {
                        tradeMode = tradeMode != 0 ? (byte) 0 : (byte) ready;
                    } else {
                        exitScene(currentScene);
                    }

                    initScene(nextScene);
                }
            } else if (nextScene != -1) {
                switch(nextScene) {
                    case 8: {
                        drawMenuGroup(graphics, 17);
                        boolean anim1Done = TextRenderer.stepAnimation(17, false, true, false);
                        drawMenuGroup(graphics, 18);
                        SpriteManager.drawActiveFrame(graphics, 18, 2);
                        boolean anim2Done = TextRenderer.stepAnimation(18, false, true, false);
                        // Header done and the wait frame passed: the content panels are drawn and
                        // stepped from here on.
                        if (anim1Done && anim2Done ? waitElapsed() : false) {
                            drawMenuGroup(graphics, 19);
                            drawEquipStats(graphics);
                            boolean anim3Done = TextRenderer.stepAnimation(19, true, false, false);
                            drawMenuGroup(graphics, 20);
                            drawCategoryList(graphics);
                            boolean anim4Done = TextRenderer.stepAnimation(20, true, false, false);
                            if (!anim1Done || !anim2Done || !anim3Done || !anim4Done) {
                                ready = 0;
                            }
                        } else {
                            ready = 0;
                        }

                        nextSceneReady = ready != 0;
                        break;
                    }
                    case 9: {
                        drawMenuGroup(graphics, 17);
                        boolean anim1Done = TextRenderer.stepAnimation(17, false, true, false);
                        drawMenuGroup(graphics, 18);
                        SpriteManager.drawActiveFrame(graphics, 18, tabIndex + 2);
                        boolean anim2Done = TextRenderer.stepAnimation(18, false, true, false);
                        if (anim1Done && anim2Done ? waitElapsed() : false) {
                            drawMenuGroup(graphics, 21);
                            drawStatPanel(graphics);
                            boolean anim3Done = TextRenderer.stepAnimation(21, true, false, false);
                            drawMenuGroup(graphics, 22);
                            drawSuitInfo(graphics);
                            boolean anim4Done = TextRenderer.stepAnimation(22, true, false, false);
                            if (!anim1Done || !anim2Done || !anim3Done || !anim4Done) {
                                ready = 0;
                            }
                        } else {
                            ready = 0;
                        }

                        nextSceneReady = ready != 0;
                        break;
                    }
                    case 10: {
                        drawMenuGroup(graphics, 17);
                        boolean anim1Done = TextRenderer.stepAnimation(17, false, true, false);
                        drawMenuGroup(graphics, 18);
                        SpriteManager.drawActiveFrame(graphics, 18, tabIndex + 2);
                        boolean anim2Done = TextRenderer.stepAnimation(18, false, true, false);
                        if (anim1Done && anim2Done ? waitElapsed() : false) {
                            drawMenuGroup(graphics, 23);
                            drawHeroStats(graphics);
                            boolean anim3Done = TextRenderer.stepAnimation(23, true, false, false);
                            drawMenuGroup(graphics, 24);
                            drawSkillLevels(graphics);
                            boolean anim4Done = TextRenderer.stepAnimation(24, true, false, false);
                            if (!anim1Done || !anim2Done || !anim3Done || !anim4Done) {
                                ready = 0;
                            }
                        } else {
                            ready = 0;
                        }

                        nextSceneReady = ready != 0;
                        break;
                    }
                    case 11: {
                        drawMenuGroup(graphics, 17);
                        boolean anim1Done = TextRenderer.stepAnimation(17, false, true, false);
                        drawMenuGroup(graphics, 18);
                        SpriteManager.drawActiveFrame(graphics, 18, tabIndex + 2);
                        boolean anim2Done = TextRenderer.stepAnimation(18, false, true, false);
                        if (anim1Done && anim2Done ? waitElapsed() : false) {
                            drawMenuGroup(graphics, 25);
                            drawAchievementList(graphics);
                            boolean anim3Done = TextRenderer.stepAnimation(25, true, false, false);
                            drawMenuGroup(graphics, 26);
                            drawAchievementDetail(graphics);
                            boolean anim4Done = TextRenderer.stepAnimation(26, true, false, false);
                            if (!anim1Done || !anim2Done || !anim3Done || !anim4Done) {
                                ready = 0;
                            }
                        } else {
                            ready = 0;
                        }

                        nextSceneReady = ready != 0;
                        break;
                    }
                    case 12: {
                        drawMenuGroup(graphics, 17);
                        boolean anim1Done = TextRenderer.stepAnimation(17, false, true, false);
                        if (anim1Done ? waitElapsed() : false) {
                            drawMenuGroup(graphics, 27);
                            drawTaskList(graphics);
                            boolean anim2Done = TextRenderer.stepAnimation(27, true, false, false);
                            drawMenuGroup(graphics, 28);
                            drawTaskDetail(graphics);
                            boolean anim3Done = TextRenderer.stepAnimation(28, true, false, false);
                            if (!anim1Done || !anim2Done || !anim3Done) {
                                ready = 0;
                            }
                        } else {
                            ready = 0;
                        }

                        nextSceneReady = ready != 0;
                        break;
                    }
                    case 13: {
                        drawMenuGroup(graphics, 17);
                        boolean anim1Done = TextRenderer.stepAnimation(17, false, true, false);
                        if (anim1Done ? waitElapsed() : false) {
                            if (tradeMode == 0) {
                                drawMenuGroup(graphics, 42);
                            } else {
                                drawMenuGroup(graphics, 44);
                            }

                            drawTradeDetail(graphics);
                            TextRenderer.stepAnimation(42, true, false, false);
                            boolean anim3Done = TextRenderer.stepAnimation(44, true, false, false);
                            if (tradeMode == 0) {
                                drawMenuGroup(graphics, 43);
                            } else {
                                drawMenuGroup(graphics, 45);
                            }

                            drawTradeList(graphics);
                            TextRenderer.stepAnimation(43, true, false, false);
                            boolean anim5Done = TextRenderer.stepAnimation(45, true, false, false);
                            if (!anim1Done || !anim3Done || !anim5Done) {
                                ready = 0;
                            }
                        } else {
                            ready = 0;
                        }

                        nextSceneReady = ready != 0;
                        break;
                    }
                    case 14: {
                        drawMenuGroup(graphics, 17);
                        boolean anim1Done = TextRenderer.stepAnimation(17, false, true, false);
                        if (anim1Done ? waitElapsed() : false) {
                            drawMenuGroup(graphics, 29);
                            boolean anim2Done = TextRenderer.stepAnimation(29, true, false, false);
                            drawMenuGroup(graphics, 30);
                            drawShopDetail(graphics);
                            boolean anim3Done = TextRenderer.stepAnimation(30, true, false, false);
                            if (!anim1Done || !anim2Done || !anim3Done) {
                                ready = 0;
                            }
                        } else {
                            ready = 0;
                        }

                        nextSceneReady = ready != 0;
                        break;
                    }
                    // The carousel has no header; its two groups open together.
                    case 15: {
                        drawMenuGroup(graphics, 31);
                        drawBattleScene(graphics);
                        boolean anim1Done = TextRenderer.stepAnimation(31, false, true, false);
                        drawMenuGroup(graphics, 32);
                        boolean anim2Done = TextRenderer.stepAnimation(32, false, true, false);
                        // ready is still 1 here, so the scene is ready exactly when both groups
                        // are done.
                        nextSceneReady = !anim1Done || !anim2Done ? false : ready != 0;
                        break;
                    }
                    case 16: {
                        drawMenuGroup(graphics, 33);
                        TextRenderer.stepAnimation(33, true, false, false);
                        drawMenuGroup(graphics, 34);
                        boolean panelsDone;
                        // The third panel waits until group 34 is done and then for six more
                        // calls; the && keeps waitCounter from counting before that.
                        if (!(TextRenderer.stepAnimation(34, true, false, false) && waitCounter++ >= 5)) {
                            panelsDone = false;
                        } else {
                            drawMenuGroup(graphics, 35);
                            panelsDone = TextRenderer.stepAnimation(35, false, true, false);
                        }

                        nextSceneReady = panelsDone;
                        break;
                    }
                    case 39:
                        drawMenuGroup(graphics, 39);
                        nextSceneReady = TextRenderer.stepAnimation(39, false, true, false);
                        break;
                    case 41: {
                        drawMenuGroup(graphics, 17);
                        boolean anim1Done = TextRenderer.stepAnimation(17, false, true, false);
                        if (anim1Done ? waitElapsed() : false) {
                            drawMenuGroup(graphics, 41);
                            drawHelpPanel(graphics);
                            boolean anim2Done = TextRenderer.stepAnimation(41, true, false, false);
                            if (!anim1Done || !anim2Done) {
                                ready = 0;
                            }
                        } else {
                            ready = 0;
                        }

                        nextSceneReady = ready != 0;
                        break;
                    }
                    // Scenes 52 and 96 both open group 52 and differ only in the text drawn on it.
                    case 52: {
                        drawMenuGroup(graphics, 52);
                        boolean anim1Done = TextRenderer.stepAnimation(52, false, true, false);
                        drawPriceLabel(graphics);
                        nextSceneReady = anim1Done;
                        break;
                    }
                    case 96: {
                        drawMenuGroup(graphics, 52);
                        boolean anim1Done = TextRenderer.stepAnimation(52, false, true, false);
                        drawPurchasePrompt(graphics);
                        nextSceneReady = anim1Done;
                        break;
                    }
                    default:
                        break;
                }

                // Opening done: the scene becomes current and every transition flag returns to
                // idle, ready for the next change.
                if (nextSceneReady) {
                    waitCounter = 0;
                    transitioning = false;
                    sceneDone = false;
                    nextSceneReady = false;
                    currentScene = nextScene;
                }
            }
        } else if (transitionFrames != 0) {
            if (!sceneDone) {
                switch(currentScene) {
                    case 8: {
                        boolean anim1Done = TextRenderer.stepAnimation(19, true, false, true);
                        boolean anim2Done = TextRenderer.stepAnimation(20, true, false, true);
                        // The panels are stepped before this test. Until both are done and
                        // waitElapsed has passed, the scene is redrawn without stepping the
                        // header, and the frame counts as not done; after that only the header and
                        // tab bar close.
                        if (anim1Done && anim2Done ? !waitElapsed() : true) {
                            drawMenuGroup(graphics, 17);
                            drawMenuGroup(graphics, 18);
                            drawMenuGroup(graphics, 19);
                            drawEquipStats(graphics);
                            drawMenuGroup(graphics, 20);
                            drawCategoryList(graphics);
                            SpriteManager.drawActiveFrame(graphics, 18, tabIndex + 2);
                            ready = 0;
                        } else {
                            drawMenuGroup(graphics, 17);
                            boolean anim3Done = TextRenderer.stepAnimation(17, false, true, true);
                            drawMenuGroup(graphics, 18);
                            SpriteManager.drawActiveFrame(graphics, 18, tabIndex + 2);
                            boolean anim4Done = TextRenderer.stepAnimation(18, false, true, true);
                            if (!anim2Done || !anim1Done || !anim3Done || !anim4Done) {
                                ready = 0;
                            }
                        }

                        sceneDone = ready != 0;
                        break;
                    }
                    case 9: {
                        boolean anim1Done = TextRenderer.stepAnimation(21, true, false, true);
                        boolean anim2Done = TextRenderer.stepAnimation(22, true, false, true);
                        if (anim1Done && anim2Done ? !waitElapsed() : true) {
                            drawMenuGroup(graphics, 17);
                            drawMenuGroup(graphics, 18);
                            SpriteManager.drawActiveFrame(graphics, 18, tabIndex + 2);
                            drawMenuGroup(graphics, 21);
                            drawStatPanel(graphics);
                            drawMenuGroup(graphics, 22);
                            drawSuitInfo(graphics);
                            ready = 0;
                        } else {
                            drawMenuGroup(graphics, 17);
                            boolean anim3Done = TextRenderer.stepAnimation(17, false, true, true);
                            drawMenuGroup(graphics, 18);
                            SpriteManager.drawActiveFrame(graphics, 18, tabIndex + 2);
                            boolean anim4Done = TextRenderer.stepAnimation(18, false, true, true);
                            if (!anim2Done || !anim1Done || !anim4Done || !anim3Done) {
                                ready = 0;
                            }
                        }

                        sceneDone = ready != 0;
                        break;
                    }
                    case 10: {
                        boolean anim1Done = TextRenderer.stepAnimation(23, true, false, true);
                        boolean anim2Done = TextRenderer.stepAnimation(24, true, false, true);
                        if (anim1Done && anim2Done ? !waitElapsed() : true) {
                            drawMenuGroup(graphics, 17);
                            drawMenuGroup(graphics, 18);
                            SpriteManager.drawActiveFrame(graphics, 18, tabIndex + 2);
                            drawMenuGroup(graphics, 23);
                            drawHeroStats(graphics);
                            drawMenuGroup(graphics, 24);
                            ready = 0;
                        } else {
                            drawMenuGroup(graphics, 17);
                            boolean anim3Done = TextRenderer.stepAnimation(17, false, true, true);
                            drawMenuGroup(graphics, 18);
                            SpriteManager.drawActiveFrame(graphics, 18, tabIndex + 2);
                            boolean anim4Done = TextRenderer.stepAnimation(18, false, true, true);
                            if (!anim2Done || !anim1Done || !anim3Done || !anim4Done) {
                                ready = 0;
                            }
                        }

                        sceneDone = ready != 0;
                        break;
                    }
                    case 11: {
                        boolean anim1Done = TextRenderer.stepAnimation(25, true, false, true);
                        boolean anim2Done = TextRenderer.stepAnimation(26, true, false, true);
                        if (anim1Done && anim2Done ? !waitElapsed() : true) {
                            drawMenuGroup(graphics, 17);
                            drawMenuGroup(graphics, 18);
                            SpriteManager.drawActiveFrame(graphics, 18, tabIndex + 2);
                            drawMenuGroup(graphics, 25);
                            drawAchievementList(graphics);
                            drawMenuGroup(graphics, 26);
                            drawAchievementDetail(graphics);
                            ready = 0;
                        } else {
                            drawMenuGroup(graphics, 17);
                            boolean anim3Done = TextRenderer.stepAnimation(17, false, true, true);
                            drawMenuGroup(graphics, 18);
                            SpriteManager.drawActiveFrame(graphics, 18, tabIndex + 2);
                            boolean anim4Done = TextRenderer.stepAnimation(18, false, true, true);
                            if (!anim2Done || !anim1Done || !anim3Done || !anim4Done) {
                                ready = 0;
                            }
                        }

                        sceneDone = ready != 0;
                        break;
                    }
                    case 12:
                        sceneDone = drawTaskScreen(graphics);
                        break;
                    case 13: {
                        // Trade closing mirrors its opening: only groups 44 and 45 decide when the
                        // panels are done.
                        TextRenderer.stepAnimation(42, true, false, true);
                        boolean anim2Done = TextRenderer.stepAnimation(44, true, false, true);
                        TextRenderer.stepAnimation(43, true, false, true);
                        boolean anim4Done = TextRenderer.stepAnimation(45, true, false, true);
                        if (anim2Done && anim4Done ? !waitElapsed() : true) {
                            drawMenuGroup(graphics, 17);
                            if (tradeMode == 0) {
                                drawMenuGroup(graphics, 42);
                            } else {
                                drawMenuGroup(graphics, 44);
                            }

                            drawTradeDetail(graphics);
                            if (tradeMode == 0) {
                                drawMenuGroup(graphics, 43);
                            } else {
                                drawMenuGroup(graphics, 45);
                            }

                            drawTradeList(graphics);
                            ready = 0;
                        } else {
                            drawMenuGroup(graphics, 17);
                            boolean anim5Done = TextRenderer.stepAnimation(17, false, true, true);
                            if (!anim4Done || !anim2Done || !anim5Done) {
                                ready = 0;
                            }
                        }

                        sceneDone = ready != 0;
                        break;
                    }
                    case 14:
                        sceneDone = drawShopScreen(graphics);
                        break;
                    case 15: {
                        drawMenuGroup(graphics, 31);
                        drawBattleScene(graphics);
                        boolean anim1Done = TextRenderer.stepAnimation(31, false, true, true);
                        drawMenuGroup(graphics, 32);
                        sceneDone = !TextRenderer.stepAnimation(32, false, true, true) || !anim1Done ? false : ready != 0;
                        break;
                    }
                    case 16:
                        sceneDone = drawResultScreen(graphics);
                        break;
                    case 39:
                        drawMenuGroup(graphics, 39);
                        sceneDone = TextRenderer.stepAnimation(39, false, true, true);
                        break;
                    case 41:
                        sceneDone = drawHelpScreen(graphics);
                        break;
                    case 52: {
                        drawMenuGroup(graphics, 52);
                        boolean anim1Done = TextRenderer.stepAnimation(52, false, true, true);
                        drawPriceLabel(graphics);
                        sceneDone = anim1Done;
                        break;
                    }
                    case 96: {
                        drawMenuGroup(graphics, 52);
                        boolean anim1Done = TextRenderer.stepAnimation(52, false, true, true);
                        drawPurchasePrompt(graphics);
                        sceneDone = anim1Done;
                        break;
                    }
                    default:
                        break;
                }
            }

            // The countdown runs only after the closing has finished, so with transitionLength 4
            // control returns on the fourth frame counting the one on which it finished. Leaving
            // the result scene also calls AchievementManager.checkAchievement with 6.
            if (sceneDone && --transitionFrames <= 0) {
                MusicManager.effectPlayer.play(SoundIds.ui);
                sceneDone = false;
                transitionFrames = 0;
                Game.setState(Game.returnState);
                if (currentScene == 16) {
                    AchievementManager.checkAchievement((byte)6);
                }
            }
        } else {
            // Resting state: every panel static, plus per-scene values and hover highlights.
            switch(currentScene) {
                case 8:
                    drawMenuGroup(graphics, 17);
                    drawMenuGroup(graphics, 18);
                    drawMenuGroup(graphics, 19);
                    drawMenuGroup(graphics, 20);
                    SpriteManager.drawActiveFrame(graphics, 18, tabIndex + 2);
                    drawEquipStats(graphics);
                    drawCategoryList(graphics);
                    break;
                case 9:
                    drawMenuGroup(graphics, 17);
                    drawMenuGroup(graphics, 18);
                    drawMenuGroup(graphics, 21);
                    drawMenuGroup(graphics, 22);
                    SpriteManager.drawActiveFrame(graphics, 18, tabIndex + 2);
                    drawStatPanel(graphics);
                    drawSuitInfo(graphics);
                    drawHighlightedItems(graphics, 18);
                    if (pointerActive) {
                        // Hover highlight for group 22, skipping item 0 and the last five items.
                        for(; ready < SpriteManager.itemData[22].length - 5; ++ready) {
                            if (DialogRenderer.hitTest(22, ready, pointerX, pointerY)) {
                                SpriteManager.drawActiveFrame(graphics, 22, ready);
                            }
                        }
                    }
                    break;
                case 10:
                    drawMenuGroup(graphics, 17);
                    drawMenuGroup(graphics, 18);
                    drawMenuGroup(graphics, 23);
                    drawMenuGroup(graphics, 24);
                    SpriteManager.drawActiveFrame(graphics, 18, tabIndex + 2);
                    drawHeroStats(graphics);
                    drawSkillLevels(graphics);
                    // The hover highlights are left out while the upgrade dialog draws its own.
                    if (!skillDetailOpen) {
                        drawHighlightedItems(graphics, 18);
                        drawHighlightedItems(graphics, 24);
                    }
                    break;
                case 11:
                    drawMenuGroup(graphics, 17);
                    drawMenuGroup(graphics, 18);
                    drawMenuGroup(graphics, 25);
                    drawMenuGroup(graphics, 26);
                    SpriteManager.drawActiveFrame(graphics, 18, tabIndex + 2);
                    drawAchievementList(graphics);
                    drawAchievementDetail(graphics);
                    break;
                case 12:
                    drawMenuGroup(graphics, 17);
                    drawMenuGroup(graphics, 27);
                    drawMenuGroup(graphics, 28);
                    drawTaskList(graphics);
                    drawTaskDetail(graphics);
                    break;
                case 13:
                    drawMenuGroup(graphics, 17);
                    if (tradeMode == 0) {
                        drawMenuGroup(graphics, 42);
                        drawMenuGroup(graphics, 43);
                    } else {
                        drawMenuGroup(graphics, 44);
                        drawMenuGroup(graphics, 45);
                    }

                    drawTradeList(graphics);
                    drawTradeDetail(graphics);
                    break;
                case 14: {
                    drawMenuGroup(graphics, 17);
                    drawMenuGroup(graphics, 29);
                    // Values of the hero's item ids 22, 23, 24 and 26, then the portrait standing
                    // 50 pixels right of item 9's left edge with its feet 15 pixels above its
                    // bottom edge.
                    DialogRenderer.drawValue(graphics, 29, 11, Game.heroes[0].slotItemId(22));
                    DialogRenderer.drawValue(graphics, 29, 12, Game.heroes[0].slotItemId(23));
                    DialogRenderer.drawValue(graphics, 29, 14, Game.heroes[0].slotItemId(24));
                    DialogRenderer.drawValue(graphics, 29, 13, Game.heroes[0].slotItemId(26));
                    short[] portraitRect = SpriteManager.frameRect(29, 9);
                    Game.player.getAnimation().draw(graphics, 0, heroPortraitFrame[0], portraitRect[0] + 50, portraitRect[1] + portraitRect[3] - 15, false, Game.player.frameSet);
                    Game.player.getAnimation().advance((short)0, heroPortraitFrame);
                    NumberRenderer.drawNumber(graphics, Game.player.stats[0] + "", 29, 7, 2);
                    drawMenuGroup(graphics, 30);
                    drawShopDetail(graphics);
                    break;
                }
                case 15:
                    drawMenuGroup(graphics, 31);
                    drawMenuGroup(graphics, 32);
                    drawBattleScene(graphics);
                    break;
                case 16: {
                    // Counts painted frames; taps on the result screen are accepted after 50 of
                    // them.
                    if (++timeoutTicks >= 50) {
                        timeUp = true;
                    }

                    drawMenuGroup(graphics, 33);
                    drawMenuGroup(graphics, 34);
                    drawMenuGroup(graphics, 35);
                    NumberRenderer.drawNumber(graphics, killCount + "", 35, 3, 6);
                    NumberRenderer.drawNumber(graphics, earnedCoins + "", 35, 4, 6);
                    // Ticks to seconds: with Game.frameMillis 50 there are 20 ticks per second, so
                    // 2500 ticks are 125 seconds and print as 02:05.
                    long totalSeconds = elapsedTicks / (1000L / Game.frameMillis);
                    long minutes = totalSeconds / 60L;
                    long seconds = totalSeconds % 60L;
                    String minutesStr = minutes + ":";
                    String secondsStr = seconds + "";
                    if (minutes < 10L) {
                        minutesStr = "0" + minutes + ":";
                    }

                    if (seconds < 10L) {
                        secondsStr = "0" + seconds;
                    }

                    String timeStr = minutesStr + secondsStr;
                    SpriteManager.frameRect(35, 5);
                    NumberRenderer.drawNumber(graphics, timeStr, 35, 5, 6);
                    // Rating frame: level 1 uses item 5 of group 33, level 3 item 3.
                    SpriteManager.drawActiveFrame(graphics, 33, 5 - difficultyLevel + 1);
                    // The reward amounts shown are the same row handleTouch pays when the screen
                    // is tapped.
                    NumberRenderer.drawNumber(graphics, difficultyRewards[difficultyLevel - 1][0] + "", 35, 6, 7);
                    NumberRenderer.drawNumber(graphics, difficultyRewards[difficultyLevel - 1][1] + "", 35, 7, 7);
                    break;
                }
                case 39:
                    drawMenuGroup(graphics, 39);
                    drawHighlightedItems(graphics, 39);
                    SpriteManager.drawText(graphics, "是否存档？", 39, 6, 17, 62203, -1);
                    break;
                case 41:
                    drawMenuGroup(graphics, 17);
                    drawMenuGroup(graphics, 41);
                    drawHelpPanel(graphics);
                    break;
                case 52:
                    drawMenuGroup(graphics, 52);
                    drawPriceLabel(graphics);
                    break;
                case 96:
                    drawPurchasePrompt(graphics);
                    break;
                case 98:
                    if (buyScreenImage != null) {
                        graphics.drawImage(buyScreenImage, 0, 0, 0);
                    }

                    // The confirm box of scene 98 is drawn over its background picture.
                    if (buyConfirmOpen) {
                        drawMenuGroup(graphics, 52);
                        SpriteManager.drawText(graphics, "是否确认购买", 52, 6, 17, 16764023, 0);
                        drawHighlightedItems(graphics, 37);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Hover feedback: draws the active frame of each item of the group that the pointer lies on.
     * Item 0 is never tested, and nothing is drawn while no pointer is down.
     */
    public static void drawHighlightedItems(Graphics graphics, int group) {
        if (pointerActive) {
            for(int i = 1; i < SpriteManager.itemData[group].length; ++i) {
                if (DialogRenderer.hitTest(group, i, pointerX, pointerY)) {
                    SpriteManager.drawActiveFrame(graphics, group, i);
                }
            }

        }
    }

    /**
     * The two ints are the frame group and item that place the number, as in every other
     * NumberRenderer.drawNumber call here.
     */
    public static void drawCoinText(Graphics graphics, int x, int y) {
        NumberRenderer.drawNumber(graphics, Game.gold + "", x, y, 7);
    }

    /**
     * Routes a tap to the current scene. Nothing happens during transitions; a pending message is
     * dismissed first, with the tap sent to the game as key 6, and the three input locks block
     * everything else.
     */
    public static void handleTouch(Game game, int x, int y) {
        if (!transitioning) {
            if (messagePending) {
                game.keyPressed(6);
                MusicManager.effectPlayer.play(SoundIds.click);
                messagePending = false;
            } else if (!inputBusy && !inputFrozen && !inputModal) {
                switch(currentScene) {
                    case 8:
                        // Close button and tabs are tested first; a tab tap queues another scene
                        // but the checks below still run for this tap.
                        handleTabClick(x, y);
                        int i;
                        // Page arrows also clear the slot highlight so that it never points at an
                        // item of another page.
                        if (DialogRenderer.hitTest(20, 23, x, y)) {
                            if (pageIndex > 0) {
                                MusicManager.effectPlayer.play(SoundIds.select);
                                --pageIndex;
                                selectedSlot = -1;
                                MusicManager.effectPlayer.play(SoundIds.click);
                            }
                        } else if (DialogRenderer.hitTest(20, 24, x, y)) {
                            if (pageIndex < pageCount - 1) {
                                MusicManager.effectPlayer.play(SoundIds.select);
                                ++pageIndex;
                                selectedSlot = -1;
                                MusicManager.effectPlayer.play(SoundIds.click);
                            }
                        } else {
                            // Category buttons are items 3 to 7 of group 20, giving equipCategory
                            // 0 to 4; a change goes back to the first page and sets
                            // detailShowSecond.
                            for(i = 0; i < 5; ++i) {
                                if (DialogRenderer.hitTest(20, i + 3, x, y)) {
                                    MusicManager.effectPlayer.play(SoundIds.select);
                                    pageIndex = 0;
                                    equipCategory = i;
                                    selectedSlot = -1;
                                    detailShowSecond = true;
                                    detailPending = false;
                                    return;
                                }
                            }

                            // Fifteen slot buttons per page, items 8 to 22; the list index is slot
                            // + page * 15, so slot 4 with pageIndex 1 reads index 19.
                            for(i = 0; i < 15; ++i) {
                                if (DialogRenderer.hitTest(20, i + 8, x, y)) {
                                    MusicManager.effectPlayer.play(SoundIds.select);
                                    previousSlot = selectedSlot;
                                    selectedSlot = i;
                                    // A tap on the same slot while detailPending is set changes
                                    // nothing.
                                    if (i == previousSlot && detailPending) {
                                        return;
                                    }

                                    Equipment item;
                                    if (selectedSlot + pageIndex * 15 < categoryItemIds[equipCategory].length) {
                                        // Category 4 lists bag items and the others equipped gear;
                                        // both tables are keyed by the id as a string.
                                        if (equipCategory == 4) {
                                            item = (Equipment)Game.heroes[0].bag.get("" + categoryItemIds[equipCategory][selectedSlot + pageIndex * 15]);
                                        } else {
                                            item = (Equipment)Game.heroes[0].equipped.get("" + categoryItemIds[equipCategory][selectedSlot + pageIndex * 15]);
                                        }

                                        if (item != null) {
                                            previousItem = selectedItem;
                                            selectedItem = item;
                                            // The first pick sets detailPending and clears
                                            // detailShowSecond. A further pick while
                                            // detailPending, with an earlier item present, sets
                                            // detailShowSecond and detailOpen instead;
                                            // drawDetailPopup turns the flags back as each step of
                                            // group 36 completes.
                                            if (!detailPending) {
                                                detailPending = true;
                                                detailShowSecond = false;
                                            } else if (selectedItem != null && previousItem != null) {
                                                detailShowSecond = true;
                                                detailPending = false;
                                                detailOpen = true;
                                            } else {
                                                detailShowSecond = false;
                                                detailPending = true;
                                            }
                                        }
                                    } else {
                                        // A slot past the end of the list clears selectedItem and
                                        // sets detailShowSecond, keeping the old item in
                                        // previousItem for drawDetailPopup.
                                        previousItem = selectedItem;
                                        selectedItem = null;
                                        detailShowSecond = true;
                                        detailPending = false;
                                    }

                                    return;
                                }
                            }

                            // Popup buttons of group 36: item 9 sets detailShowSecond, item 7
                            // discards, item 3 uses or equips.
                            if (selectedItem != null) {
                                if (DialogRenderer.hitTest(36, 9, x, y)) {
                                    MusicManager.effectPlayer.play(SoundIds.select);
                                    detailShowSecond = true;
                                    detailPending = false;
                                }

                                if (DialogRenderer.hitTest(36, 7, x, y)) {
                                    MusicManager.effectPlayer.play(SoundIds.select);
                                    // Bound or in-use items are not discarded; a discard drops one
                                    // unit and rebuilds the category lists so the slot content
                                    // updates.
                                    if (!selectedItem.isBound() && !selectedItem.isUsed()) {
                                        Game.heroes[0].removeEquip(selectedItem);
                                        Game.heroes[0].consumeEquipped(selectedItem, 1);
                                        buildCategoryLists();
                                        detailShowSecond = true;
                                        detailPending = false;
                                    }
                                } else if (DialogRenderer.hitTest(36, 3, x, y)) {
                                    MusicManager.effectPlayer.play(SoundIds.select);
                                    if (selectedItem != null) {
                                        // Type 1 is gear and is only equipped while attrs[6] is 0,
                                        // the value buildCategoryLists treats as not in use; type
                                        // 0 is a bag item.
                                        if (selectedItem.getType() == 1) {
                                            if (selectedItem.attrs[6] == 0) {
                                                // canEquip codes: 0 equips; 1 also sets levelTooLow;
                                                // 2 sets messagePending so the next tap only
                                                // dismisses; 4 shows its message only; any other
                                                // code sets equipFailed without a message.
                                                switch(Game.heroes[0].canEquip(selectedItem)) {
                                                    case 0:
                                                        Game.heroes[0].equipItem(selectedItem);
                                                        statusMessage = "装备成功!";
                                                        Game.showMessage("装备成功!");
                                                        break;
                                                    case 1:
                                                        statusMessage = "所需等级不够!";
                                                        Game.showMessage("所需等级不够!");
                                                        levelTooLow = true;
                                                        break;
                                                    case 2:
                                                        messagePending = true;
                                                        statusMessage = "当前职业无法装备!";
                                                        break;
                                                    case 4:
                                                        statusMessage = "试玩装备无法替换!";
                                                        Game.showMessage("试玩装备无法替换!");
                                                        break;
                                                    default:
                                                        equipFailed = true;
                                                        break;
                                                }
                                            }
                                        } else if (selectedItem.getType() == 0) {
                                            MusicManager.effectPlayer.play(SoundIds.click);
                                            // useBagItem returns an index into Hero.useMessages;
                                            // when the stack count attrs[2] reaches 0 the lists
                                            // are rebuilt and detailShowSecond is set.
                                            statusMessage = Hero.useMessages[Game.heroes[0].useBagItem(selectedItem)];
                                            if (selectedItem.attrs[2] == 0) {
                                                buildCategoryLists();
                                                detailShowSecond = true;
                                                detailPending = false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 9:
                        handleSuitClick(x, y);
                        break;
                    case 10:
                        handleSkillClick(x, y);
                        break;
                    case 11:
                        handleAchievementClick(x, y);
                        break;
                    case 12:
                        handleTaskClick(x, y);
                        break;
                    case 13:
                        handleTradeClick(x, y);
                        break;
                    case 14:
                        handleShopClick(x, y);
                        break;
                    case 15:
                        handleStageSelect(x, y);
                        break;
                    case 16:
                        // Taps before timeUp are ignored. Afterwards the scene closes and the
                        // reward for difficultyLevel is paid once, so level 3 adds 300 gold and 15
                        // iron.
                        if (timeUp) {
                            transitionFrames = transitionLength;
                            if (!rewardClaimed) {
                                rewardClaimed = true;
                                Game.heroes[0].gainGold(difficultyRewards[difficultyLevel - 1][0]);
                                Game.iron += difficultyRewards[difficultyLevel - 1][1];
                            }
                        }
                        break;
                    case 39:
                        // Items 5 and 4 of group 39 close without saving and item 3 saves first;
                        // all three run exitScene and start the return countdown.
                        if (DialogRenderer.hitTest(39, 5, x, y)) {
                            MusicManager.effectPlayer.play(SoundIds.select);
                            transitionFrames = transitionLength;
                            exitScene(currentScene);
                        } else if (DialogRenderer.hitTest(39, 3, x, y)) {
                            MusicManager.effectPlayer.play(SoundIds.save);
                            // Before storing, stats[2] takes the value of stats[3] and stats[4]
                            // that of stats[5]; then the hero's progress and the save file are
                            // written.
                            Game.heroes[0].stats[2] = (short)Game.heroes[0].stats[3];
                            Game.heroes[0].stats[4] = (short)Game.heroes[0].stats[5];
                            Game.heroes[0].storeProgress();
                            Game.writeSave();
                            Game.showMessage("成功存档");
                            MusicManager.effectPlayer.play(SoundIds.select);
                            transitionFrames = transitionLength;
                            exitScene(currentScene);
                        } else if (DialogRenderer.hitTest(39, 4, x, y)) {
                            MusicManager.effectPlayer.play(SoundIds.select);
                            transitionFrames = transitionLength;
                            exitScene(currentScene);
                        }
                        break;
                    case 41:
                        // While the help picture is open only its close item (group 7, item 1)
                        // responds; closing drops the picture.
                        if (helpOpen) {
                            if (DialogRenderer.hitTest(7, 1, x, y)) {
                                helpOpen = false;
                                helpImage = null;
                                MusicManager.effectPlayer.play(SoundIds.click);
                            }
                        } else if (DialogRenderer.hitTest(17, 3, x, y)) {
                            MusicManager.effectPlayer.play(SoundIds.click);
                            transitionFrames = transitionLength;
                            exitScene(currentScene);
                        } else if (DialogRenderer.hitTest(41, 1, x, y)) {
                            MusicManager.effectPlayer.play(SoundIds.click);
                            transitionFrames = transitionLength;
                            exitScene(currentScene);
                        } else if (DialogRenderer.hitTest(41, 2, x, y)) {
                            MusicManager.effectPlayer.play(SoundIds.click);
                            helpOpen = true;
                        } else if (DialogRenderer.hitTest(41, 3, x, y)) {
                            MusicManager.effectPlayer.play(SoundIds.click);
                            // Flips the music setting and applies it through
                            // MusicManager.setEnabled; drawHelpPanel shows item 3 of group 41
                            // while it is off.
                            MusicManager.musicEnabled = !MusicManager.musicEnabled;
                            MusicManager.setEnabled(MusicManager.musicEnabled);
                        } else if (DialogRenderer.hitTest(41, 4, x, y)) {
                            // Leaves for the main menu: hero and battle state, resources and the
                            // world are released, then the game switches to state 2 with menu
                            // music.
                            MusicManager.effectPlayer.play(SoundIds.click);
                            hasActiveGame = false;
                            PanelState.visible = false;
                            if (Game.player != null) {
                                Hero.releaseAll();
                            }

                            if (Game.battle != null) {
                                BattleManager.reset();
                            }

                            Game.releaseResources();
                            Game.resetWorld();
                            MenuScreen.soundOn = false;
                            Game.setState((byte)2);
                            MusicManager.playMenuMusic();
                        }
                        break;
                    case 52:
                        // Item 4 requests purchase 2, 5; items 5 and 3 leave the screen without
                        // buying.
                        if (DialogRenderer.hitTest(52, 4, x, y)) {
                            MusicManager.effectPlayer.play(SoundIds.select);
                            Shop.requestPurchase(2, 5);
                        }

                        if (DialogRenderer.hitTest(52, 5, x, y) || DialogRenderer.hitTest(52, 3, x, y)) {
                            MusicManager.effectPlayer.play(SoundIds.select);
                            Effects.reset();
                            // Before leaving, player flags 16384 and 8192 are cleared and stats[5]
                            // and stats[3] are kept as Game.savedMp and Game.savedHp.
                            Game.player.clearFlag(16384);
                            Game.player.clearFlag(8192);
                            Game.savedMp = (short)Game.player.stats[5];
                            Game.savedHp = (short)Game.player.stats[3];
                            // With flag 71 clear, the player returns to the map and position
                            // recorded by saveReturnPosition; otherwise the game continues from
                            // the menu path.
                            if (Game.flags[71] == 0) {
                                Game.loadMap(pendingSceneId, Game.returnX, Game.returnY, 1, false);
                            } else {
                                MenuScreen.continueGame();
                            }
                        }
                        break;
                    case 96:
                        // Item 4 requests purchase 2, 6 unless the confirm box is already open;
                        // either way it closes the confirm box.
                        if (DialogRenderer.hitTest(52, 4, x, y)) {
                            MusicManager.effectPlayer.play(SoundIds.select);
                            if (!buyConfirmOpen) {
                                Shop.requestPurchase(2, 6);
                            }

                            buyConfirmOpen = false;
                        }

                        if (DialogRenderer.hitTest(52, 5, x, y) || DialogRenderer.hitTest(52, 3, x, y)) {
                            MusicManager.effectPlayer.play(SoundIds.select);
                            buyConfirmOpen = false;
                            Effects.reset();
                            Game.setState((byte)4);
                        }
                        break;
                    case 98:
                        // With the confirm box open, item 4 of group 52 buys (purchase 2, 7) and
                        // items 5 and 3 decline; otherwise item 3 of group 55 opens the box and
                        // item 4 declines.
                        if (buyConfirmOpen) {
                            if (DialogRenderer.hitTest(52, 4, x, y)) {
                                MusicManager.effectPlayer.play(SoundIds.select);
                                buyConfirmOpen = false;
                                Shop.requestPurchase(2, 7);
                            }

                            if (DialogRenderer.hitTest(52, 5, x, y) || DialogRenderer.hitTest(52, 3, x, y)) {
                                MusicManager.effectPlayer.play(SoundIds.select);
                                buyConfirmOpen = false;
                                // Writes 515 into attrs[8] before going back to state 4.
                                Game.player.attrs[8] = 515;
                                Game.setState((byte)4);
                            }
                        } else if (DialogRenderer.hitTest(55, 3, x, y)) {
                            MusicManager.effectPlayer.play(SoundIds.select);
                            if (!buyConfirmOpen) {
                                buyConfirmOpen = true;
                            } else {
                                Shop.requestPurchase(2, 7);
                                buyConfirmOpen = false;
                            }
                        } else if (DialogRenderer.hitTest(55, 4, x, y)) {
                            MusicManager.effectPlayer.play(SoundIds.select);
                            // Same exit as declining inside the confirm box; attrs[8] is the field
                            // saveReturnPosition copies into Game.returnX.
                            Game.player.attrs[8] = 515;
                            Game.setState((byte)4);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Puts appearance slots 0, 3 and 5 back to the saved outfit, undoing previewOutfit; exitScene
     * runs the same steps when the suit or shop scene closes.
     */
    public static void applyDefaultOutfit() {
        Game.player.setAppearance(0, SaveData.appearance[0][0]);
        Game.player.setAppearance(3, SaveData.appearance[0][1]);
        Game.player.setAppearance(5, SaveData.appearance[1][0]);
    }

    public static void setChapter(int chapter) {
        chapterIndex = chapter;
    }

    /**
     * Tap in the stage carousel. A tap that arrives with the cards away from scrollTarget (after a
     * drag, or during a snap) only decides the page: more than 30 pixels either way turns it, less
     * snaps back. Only a tap at rest reaches the buttons.
     */
    private static void handleStageSelect(int x, int y) {
        if (stageTapPending) {
            stageTapPending = false;
        }

        if (scrollPosition != scrollTarget) {
            scrollAnimating = true;
            // Cards moved right by more than 30 pixels: previous page. With step 145 on page 1 the
            // target is -145; a position of -100 differs by 45, so page 0 and target 0 follow.
            // Without a page change the target stays and drawBattleScene slides back to it.
            if (scrollPosition - scrollTarget > 30) {
                if (scrollPage > 0) {
                    --scrollPage;
                    scrollTarget = -scrollStep * scrollPage;
                }
            } else if (scrollPosition - scrollTarget < -30 && scrollPage < 2) {
                ++scrollPage;
                scrollTarget = -scrollStep * scrollPage;
            }
        } else {
            // Item 3 of group 31 closes the carousel; items 9 and 10 are the two stage buttons.
            if (!DialogRenderer.hitTest(31, 3, x, y)) {
                for(int i = 0; i < 2; ++i) {
                    if (DialogRenderer.hitTest(31, i + 9, x, y)) {
                        // A locked stage only shows a message and plays the tip sound.
                        if (!Progress.stageUnlocked[Game.chapter - 1][scrollPage]) {
                            Game.showMessage("关卡尚未开启");
                            MusicManager.effectPlayer.play(SoundIds.tip);
                            return;
                        }

                        // Records where to come back to (chapter id and the player's attrs[8] and
                        // attrs[9]), which stage was entered, and stats[4] and stats[2] as
                        // Game.savedMp and Game.savedHp. Column 1 of the stage row becomes
                        // Game.stageSceneId and column 0 is the map loaded at 146, 293.
                        chapterIndex = Game.chapter - 1;
                        saveReturnPosition(Game.chapter);
                        stageIndex = scrollPage;
                        stageSlot = i;
                        Game.savedMp = Game.player.stats[4];
                        Game.savedHp = Game.player.stats[2];
                        Game.stageSceneId = Integer.parseInt(Game.stageTable[scrollPage][1]);
                        Game.loadMap(Integer.parseInt(Game.stageTable[scrollPage][0]), 146, 293, 1, true);
                        return;
                    }
                }

            } else {
                // Closing the carousel also clears Game.flags[80] and the battle readiness fields.
                MusicManager.effectPlayer.play(SoundIds.click);
                transitionFrames = transitionLength;
                exitScene(currentScene);
                Game.flags[80] = 0;
                Game.battleReady = false;
                Game.battleCounter = 0;
            }
        }
    }

    /**
     * Scene 96's panel: while buyConfirmOpen it shows the confirm text with the name of purchase
     * 2, 6 and the group 37 hovers, otherwise Shop.confirmMessages[2][6].
     */
    private static void drawPurchasePrompt(Graphics graphics) {
        drawMenuGroup(graphics, 52);
        if (buyConfirmOpen) {
            SpriteManager.drawText(graphics, "是否确认购买" + Shop.itemNames[2][6], 52, 6, 17, 16764023, 0);
            drawHighlightedItems(graphics, 37);
        } else {
            SpriteManager.drawText(graphics, Shop.confirmMessages[2][6], 52, 6, 20, 62203, -1);
        }

    }

    /**
     * Draws every item of a group after advancing its timed activation: while active, tick counts
     * calls and countdown drops on every third call, and once countdown is at or below zero the
     * group deactivates. A countdown of 2 stays active for six calls and deactivates on the
     * seventh.
     */
    public static void drawMenuGroup(Graphics graphics, int group) {
        SpriteManager.prepare();
        int frameCount = SpriteManager.itemData[group].length;
        if (SpriteManager.animInfos[group].active) {
            ++SpriteManager.animInfos[group].tick;
            if (SpriteManager.animInfos[group].countdown <= 0) {
                SpriteManager.animInfos[group].tick = 0;
                SpriteManager.animInfos[group].active = false;
            }

            if (SpriteManager.animInfos[group].tick % 3 == 0) {
                --SpriteManager.animInfos[group].countdown;
            }
        }

        for(int i = 0; i < frameCount; ++i) {
            SpriteManager.drawFrame(graphics, group, i);
        }

    }

    /**
     * Prints Game.iron; the two ints are the frame group and item, as in drawCoinText.
     */
    private static void drawIronText(Graphics graphics, int x, int y) {
        NumberRenderer.drawNumber(graphics, Game.iron + "", x, y, 7);
    }

    /**
     * Runs exitScene for the current scene without changing currentScene.
     */
    public static void reloadScene() {
        exitScene(currentScene);
    }

    /**
     * Records the return target used by scene 52: the given id and the player's attrs[8] and
     * attrs[9] as Game.returnX and Game.returnY.
     */
    public static void saveReturnPosition(int sceneId) {
        pendingSceneId = sceneId;
        Game.returnX = Game.player.attrs[8];
        Game.returnY = Game.player.attrs[9];
    }

    /**
     * Shop taps. Without a prompt: close (group 17 item 3), tabs (items 4 to 6 of group 30), wares
     * (items 7 to 11) or the buy button (item 31). With the prompt or confirm box open only its
     * confirm and cancel items count.
     */
    private static void handleShopClick(int x, int y) {
        int i;
        if (!buyPromptOpen && !buyConfirmOpen) {
            if (DialogRenderer.hitTest(17, 3, x, y)) {
                MusicManager.effectPlayer.play(SoundIds.click);
                transitionFrames = transitionLength;
                exitScene(currentScene);
            } else {
                for(i = 0; i < 3; ++i) {
                    if (DialogRenderer.hitTest(30, i + 4, x, y)) {
                        // Shop.tapCount holds the selected tab 0 to 2; switching tabs clears the
                        // ware selection.
                        Shop.tapCount = i;
                        selectedGoldIndex = -1;
                        return;
                    }
                }

                for(i = 0; i < 5; ++i) {
                    if (DialogRenderer.hitTest(30, i + 7, x, y)) {
                        // Tapping the selected ware again acts as the buy button; wares already
                        // bought only show a message.
                        if (selectedGoldIndex == i) {
                            if (Shop.purchased[Shop.tapCount][i]) {
                                Game.showMessage("已经购买");
                            } else {
                                buyPromptOpen = true;
                            }
                        }

                        selectedGoldIndex = i;
                        // On tabs 0 and 1 the ware is previewed on the player: ware 2 shows outfit
                        // level 3.
                        if (Shop.tapCount != 2) {
                            previewOutfit(Shop.tapCount, selectedGoldIndex + 1);
                        }

                        return;
                    }
                }

                // The buy button needs a ware to be selected.
                if (DialogRenderer.hitTest(30, 31, x, y) && selectedGoldIndex != -1) {
                    if (Shop.purchased[Shop.tapCount][selectedGoldIndex]) {
                        Game.showMessage("已经购买");
                    } else {
                        buyPromptOpen = true;
                    }
                }
            }
        } else {
            // Both confirm paths send the same purchase request and differ only in whether
            // buyConfirmOpen is cleared; items 4 and 2 cancel.
            if (DialogRenderer.hitTest(37, 3, x, y)) {
                if (!buyConfirmOpen) {
                    buyPromptOpen = false;
                    Shop.requestPurchase(Shop.tapCount, selectedGoldIndex);
                } else {
                    Shop.requestPurchase(Shop.tapCount, selectedGoldIndex);
                    buyPromptOpen = false;
                    buyConfirmOpen = false;
                }
            } else if (DialogRenderer.hitTest(37, 4, x, y) || DialogRenderer.hitTest(37, 2, x, y)) {
                buyPromptOpen = false;
                buyConfirmOpen = false;
            }

        }
    }

    /**
     * Scene 52's text: Shop.confirmMessages[2][5].
     */
    private static void drawPriceLabel(Graphics graphics) {
        SpriteManager.drawText(graphics, Shop.confirmMessages[2][5], 52, 6, 20, 62203, -1);
    }

    public static void initScene_unused() {
        int sceneId = currentScene;
    }

    /**
     * Per-scene setup run when a scene is about to open: rearms its panel animations, resets
     * selections and builds the lists and images the drawing code indexes.
     */
    private static void initScene(int sceneId) {
        int i;
        switch(sceneId) {
            case 8:
                TextRenderer.initAnimation(19, 1);
                TextRenderer.initAnimation(20, 0);
                TextRenderer.initAnimation(36, 1);
                tabIndex = 0;
                equipCategory = 0;
                equipSelected = -1;
                selectedSlot = -1;
                pageIndex = 0;
                // Must run before drawCategoryList, which indexes categoryItemIds[equipCategory].
                buildCategoryLists();
                break;
            case 9:
                tabIndex = 1;
                TextRenderer.initAnimation(21, 1);
                TextRenderer.initAnimation(22, 0);
                selectedSuit = -1;
                suitItems = new Equipment[10];

                // Collected pieces are looked up in the hero's equipped table by
                // SaveData.collectedIds; the rest are templates with ids 6 to 10 and 18 to 22, the
                // ids initShopItems offers.
                for(i = 0; i < 5; ++i) {
                    if (SaveData.collected[i]) {
                        suitItems[i] = (Equipment)Game.heroes[0].equipped.get("" + SaveData.collectedIds[i]);
                    } else {
                        suitItems[i] = Equipment.create((short)1, (short)(i + 6));
                    }
                }

                for(i = 0; i < 5; ++i) {
                    if (SaveData.collected[i + 5]) {
                        suitItems[i + 5] = (Equipment)Game.heroes[0].equipped.get("" + SaveData.collectedIds[i + 5]);
                    } else {
                        suitItems[i + 5] = Equipment.create((short)1, (short)(i + 18));
                    }
                }

                if (loadingImage == null) {
                    loadingImage = GameUtil.loadImage("eloading");
                }
                break;
            case 10:
                tabIndex = 2;
                TextRenderer.initAnimation(23, 1);
                TextRenderer.initAnimation(24, 0);
                selectedSkillGroup = -1;
                skillLevel = 0;
                break;
            case 11:
                tabIndex = 3;
                TextRenderer.initAnimation(25, 1);
                TextRenderer.initAnimation(26, 0);
                listPage = 0;
                selectedAchievementRow = -1;
                break;
            case 12:
                buildTaskList();
                break;
            case 13:
                TextRenderer.initAnimation(42, 1);
                TextRenderer.initAnimation(43, 0);
                TextRenderer.initAnimation(44, 1);
                TextRenderer.initAnimation(45, 0);
                pageIndex = 0;
                // pageIndex is reset first because buildTradeLists fills the first page of the
                // list it builds.
                buildTradeLists();
                break;
            case 14:
                TextRenderer.initAnimation(29, 1);
                TextRenderer.initAnimation(30, 0);
                initShopItems();
                hasBoughtImage = GameUtil.loadImageIfMissing("hasbuy", hasBoughtImage);
                break;
            case 15:
                loadBattleAssets();
                break;
            case 16:
                // Resets the result state, so timeUp has to be earned again by 50 painted frames.
                timeoutTicks = 0;
                difficultyLevel = -1;
                rewardClaimed = false;
                timeUp = false;
                MusicManager.effectPlayer.play(SoundIds.tally);
                TextRenderer.initAnimation(33, 0);
                TextRenderer.initAnimation(34, 1);
                // The three tests cover every value, so difficultyLevel always ends between 1 and
                // 3: 4000 ticks give 1, 2000 give 2, 1800 or fewer give 3.
                if (elapsedTicks > 3600L) {
                    difficultyLevel = 1;
                }

                if (elapsedTicks <= 3600L) {
                    difficultyLevel = 2;
                }

                if (elapsedTicks <= 1800L) {
                    difficultyLevel = 3;
                }
                break;
            case 39:
                TextRenderer.initAnimation(39, 3);
                break;
            case 41:
                TextRenderer.initAnimation(41, 1);
                break;
            case 52:
                TextRenderer.initAnimation(52, 3);
                break;
            case 96:
                TextRenderer.initAnimation(52, 3);
                break;
            case 98:
                buyScreenImage = GameUtil.loadImage("buygame");
                break;
            default:
                break;
        }

    }

    /**
     * Task taps: items 3 to 7 of group 27 select a row, items 8 and 9 page within 0 to
     * taskPageCount - 1, and group 17 item 3 closes the scene.
     */
    private static void handleTaskClick(int x, int y) {
        if (!DialogRenderer.hitTest(17, 3, x, y)) {
            for(int i = 0; i < 5; ++i) {
                if (DialogRenderer.hitTest(27, i + 3, x, y)) {
                    taskSelectedRow = i;
                }
            }

            if (DialogRenderer.hitTest(27, 8, x, y)) {
                MusicManager.effectPlayer.play(SoundIds.select);
                if (taskPage > 0) {
                    --taskPage;
                    taskSelectedRow = -1;
                }
            } else if (DialogRenderer.hitTest(27, 9, x, y)) {
                MusicManager.effectPlayer.play(SoundIds.select);
                if (taskPage < taskPageCount - 1) {
                    ++taskPage;
                    taskSelectedRow = -1;
                }
            }

        } else {
            MusicManager.effectPlayer.play(SoundIds.click);
            transitionFrames = transitionLength;
            exitScene(currentScene);
        }
    }

    /**
     * Draws the three stage cards inside a clip window, shifted by scrollPosition, shades around a
     * middle opening with translucent quads, and advances the snap animation by one step.
     */
    private static void drawBattleScene(Graphics graphics) {
        // Clip to the carousel window; Game.resetClip lifts it again before the stage buttons are
        // drawn.
        graphics.setClip(105, 135, 432, 154);
        short[] battleRect = SpriteManager.frameRect(31, 6);

        for(int i = 0; i < battleHeroImages.length; ++i) {
            if (battleHeroImages[i] != null) {
                // Card i sits scrollStep * i to the right of the first; its name, passed badge and
                // background are offset from that same origin.
                graphics.drawImage(battleHeroImages[i], battleRect[0] + SpriteManager.partOffsets[31][6].offsetX + scrollPosition + scrollStep * i, battleRect[1] + SpriteManager.partOffsets[31][6].offsetY, 0);
                graphics.drawImage(battleNameImages[i], battleRect[0] + SpriteManager.partOffsets[31][6].offsetX + scrollPosition + scrollStep * i + 23, battleRect[1] + SpriteManager.partOffsets[31][6].offsetY + 75, 0);
                if (Progress.stagePassed[Game.chapter - 1][i]) {
                    graphics.drawImage(passedImage, battleRect[0] + SpriteManager.partOffsets[31][6].offsetX + scrollPosition + scrollStep * i + 10, battleRect[1] + SpriteManager.partOffsets[31][6].offsetY + 5, 0);
                }

                graphics.drawImage(battleBgImages[i], battleRect[0] + SpriteManager.partOffsets[31][6].offsetX + scrollPosition + scrollStep * i + 23, battleRect[1] + SpriteManager.partOffsets[31][6].offsetY + 20, 0);
            }
        }

        // Four quads (top strip, left block up to x 254, right block from x 387, bottom strip)
        // shade everything except the middle opening.
        int rectTop = SpriteManager.partOffsets[31][1].offsetY;
        GameUtil.fillTranslucentQuad(graphics, 105, rectTop + 135, 538, rectTop + 149);
        GameUtil.fillTranslucentQuad(graphics, 105, rectTop + 149, 254, rectTop + 247);
        GameUtil.fillTranslucentQuad(graphics, 387, rectTop + 149, 538, rectTop + 247);
        GameUtil.fillTranslucentQuad(graphics, 105, rectTop + 247, 538, rectTop + 290);
        Game.resetClip(graphics);
        SpriteManager.drawFrame(graphics, 31, 9);
        SpriteManager.drawFrame(graphics, 31, 10);
        // Snap: 30 pixels per frame toward scrollTarget, landing exactly on it with a sound. From
        // -160 to 0 the steps are -130, -100, -70, -40, -10 and then 20, which is set to 0 on the
        // sixth frame.
        if (scrollAnimating) {
            if (scrollPosition != scrollTarget) {
                if (scrollPosition >= scrollTarget) {
                    scrollPosition -= 30;
                    if (scrollPosition > scrollTarget) {
                        return;
                    }

                    MusicManager.effectPlayer.play(SoundIds.battle);
                    scrollPosition = scrollTarget;
                } else {
                    scrollPosition += 30;
                    if (scrollPosition < scrollTarget) {
                        return;
                    }

                    MusicManager.effectPlayer.play(SoundIds.battle);
                    scrollPosition = scrollTarget;
                }
            }

            scrollAnimating = false;
        } else if (scrollPosition == scrollTarget) {
            // At rest the selection frame is drawn.
            SpriteManager.drawActiveFrame(graphics, 31, 8);
        }

    }

    public static int getChapterIndex() {
        return chapterIndex;
    }

    /**
     * Per-scene teardown: clears the equipment popup state, restores the outfit after the suit and
     * shop previews, returns trade to mode 0, clears Actor.resultPending after the result and
     * drops the purchase background.
     */
    private static void exitScene(int sceneId) {
        switch(sceneId) {
            case 8:
                detailShowSecond = false;
                detailPending = false;
                detailOpen = false;
                selectedItem = null;
                previousItem = null;
                break;
            case 9:
                applyDefaultOutfit();
                break;
            case 13:
                tradeMode = 0;
                break;
            case 14:
                // Same steps as applyDefaultOutfit.
                Game.player.setAppearance(0, SaveData.appearance[0][0]);
                Game.player.setAppearance(3, SaveData.appearance[0][1]);
                Game.player.setAppearance(5, SaveData.appearance[1][0]);
                break;
            case 16:
                Actor.resultPending = false;
                break;
            case 98:
                buyScreenImage = null;
                break;
            default:
                break;
        }

    }

    /**
     * Trade taps, tested in order: close, mode tabs, category buttons, list rows, quantity minus
     * and plus, page arrows, then the deal button.
     */
    private static void handleTradeClick(int x, int y) {
        if (!DialogRenderer.hitTest(17, 3, x, y)) {
            int i;
            // Mode tabs are items 18 and 19 of group 43; picking the other mode queues scene 13
            // again, and paint flips tradeMode when that closing ends.
            for(i = 0; i < 2; ++i) {
                if (DialogRenderer.hitTest(43, i + 18, x, y)) {
                    if (i != tradeMode) {
                        queueScene(13);
                    }

                    return;
                }
            }

            for(i = 0; i < 6; ++i) {
                if (DialogRenderer.hitTest(43, i + 4, x, y)) {
                    MusicManager.effectPlayer.play(SoundIds.select);
                    // Sell mode has no list 0, so its button is ignored.
                    if (tradeMode == 1 && i == 0) {
                        return;
                    }

                    tradeCategory = i;
                    pageIndex = 0;
                    // A category change shows its first page and drops the selection.
                    fillTradePage();
                    tradeItem = null;
                    return;
                }
            }

            for(i = 0; i < 6; ++i) {
                // Rows 10 to 15 respond only up to the entries left on the page: with 8 entries
                // and pageIndex 1, rows 0 and 1.
                if (DialogRenderer.hitTest(43, i + 10, x, y) && i < tradeLists[tradeCategory].length - pageIndex * 6) {
                    MusicManager.effectPlayer.play(SoundIds.select);
                    tradeItemIndex = i + pageIndex * 6;
                    if (tradeItemIndex < tradeLists[tradeCategory].length) {
                        tradeQuantity = 1;
                        // Buy mode makes a template from the table id (kind 0 for categories 5 and
                        // 6, else 1); the other modes look up the owned object by its key in the
                        // bag or the equipped table.
                        tradeItem = tradeMode == 0 ? Equipment.create(tradeCategory != 5 && tradeCategory != 6 ? (short)1 : (short)0, tradeLists[tradeCategory][tradeItemIndex]) : (tradeCategory != 5 && tradeCategory != 6 ? (Equipment)Game.heroes[0].equipped.get("" + tradeLists[tradeCategory][tradeItemIndex]) : (Equipment)Game.heroes[0].bag.get("" + tradeLists[tradeCategory][tradeItemIndex]));
                    } else {
                        tradeItem = null;
                    }

                    return;
                }
            }

            // Quantity only changes for category 5. Buying has no upper bound; selling stops at
            // the owned count attrs[2], so with 3 owned the quantity can reach 3.
            if (DialogRenderer.hitTest(42, 3, x, y)) {
                if (tradeMode == 0 && tradeCategory == 5 && tradeItem != null) {
                    MusicManager.effectPlayer.play(SoundIds.select);
                    if (tradeQuantity > 1) {
                        --tradeQuantity;
                    }
                }

                if (tradeMode == 1 && tradeCategory == 5 && tradeItem != null) {
                    if (tradeQuantity > 1) {
                        --tradeQuantity;
                    }

                    MusicManager.effectPlayer.play(SoundIds.select);
                }

            } else if (DialogRenderer.hitTest(42, 4, x, y)) {
                if (tradeMode == 0 && tradeCategory == 5) {
                    ++tradeQuantity;
                    MusicManager.effectPlayer.play(SoundIds.select);
                }

                if (tradeMode == 1 && tradeCategory == 5 && tradeItem != null) {
                    if (tradeQuantity <= tradeItem.attrs[2] - 1) {
                        ++tradeQuantity;
                    }

                    MusicManager.effectPlayer.play(SoundIds.select);
                }

            } else if (DialogRenderer.hitTest(43, 16, x, y)) {
                if (pageIndex > 0) {
                    --pageIndex;
                    fillTradePage();
                    tradeItemIndex = -1;
                    tradeItem = null;
                    MusicManager.effectPlayer.play(SoundIds.select);
                }

            } else if (DialogRenderer.hitTest(43, 17, x, y)) {
                if (pageIndex < pageCount - 1) {
                    ++pageIndex;
                    fillTradePage();
                    tradeItemIndex = -1;
                    tradeItem = null;
                    MusicManager.effectPlayer.play(SoundIds.select);
                }

            } else if (DialogRenderer.hitTest(42, 5, x, y)) {
                // Deal button: mode 0 buys and mode 1 sells; with no selected item nothing
                // happens.
                MusicManager.effectPlayer.play(SoundIds.select);
                short price;
                Equipment bought;
                if (tradeMode == 0 && tradeItem != null) {
                    price = adjustedPrice(tradeItem);
                    // The whole quantity must be affordable: a price of 40 times 3 units needs 120
                    // gold.
                    if (Game.gold >= tradeQuantity * price) {
                        for(i = 0; i < tradeQuantity; ++i) {
                            // Consumables are added one new object per unit, made from attrs[1];
                            // gear adds tradeItem itself and then replaces it with a fresh
                            // instance, so each unit bought is a separate object.
                            if (tradeCategory == 5) {
                                bought = Equipment.create((short)0, tradeItem.attrs[1]);
                                Game.heroes[0].addToBag(bought, false, null);
                            } else {
                                Game.heroes[0].addEquipped(tradeItem, false, null);
                                tradeItem = tradeMode == 0 ? Equipment.create(tradeCategory == 5 ? (short)0 : (short)1, tradeLists[tradeCategory][tradeItemIndex]) : (tradeCategory == 5 ? (Equipment)Game.heroes[0].bag.get("" + tradeLists[tradeCategory][tradeItemIndex]) : (Equipment)Game.heroes[0].equipped.get("" + tradeLists[tradeCategory][tradeItemIndex]));
                            }
                        }

                        Game.heroes[0].gainGold(-price * tradeQuantity);
                        statusMessage = tradeVerbs[tradeMode] + "成功!";
                        Game.showMessage(statusMessage);
                        tradeNotice = 1;
                    } else {
                        statusMessage = "金钱不足!";
                        Game.showMessage("金钱不足!");
                    }
                } else if (tradeMode == 1 && tradeItem != null) {
                    // Bound, in-use and zero-value items are refused.
                    if (!tradeItem.isBound() && !tradeItem.isUsed()) {
                        if (tradeItem.getValue() == 0) {
                            statusMessage = "当前物品不可卖出！";
                            Game.showMessage("当前物品不可卖出！");
                            return;
                        }

                        // Consumables drop by the quantity; gear goes through consumeEquipped, and
                        // a failed removal of gear with attrs[6] 1 is refused before any gold is
                        // paid.
                        if (tradeItem.attrs[2] >= tradeQuantity) {
                            if (tradeCategory == 5) {
                                Game.player.consumeItem(tradeItem, tradeQuantity);
                            } else if (!Game.heroes[0].consumeEquipped(tradeItem, tradeQuantity) && tradeItem.attrs[6] == 1) {
                                statusMessage = "不能出售正在使用的装备!";
                                Game.showMessage("不能出售正在使用的装备!");
                                tradeNotice = 1;
                                return;
                            }

                            // Each unit pays a tenth of the value, rounded down before
                            // multiplying: a value of 255 sold twice gives 25 * 2 = 50.
                            Game.heroes[0].gainGold(tradeItem.getValue() / 10 * tradeQuantity);
                            statusMessage = tradeVerbs[tradeMode] + "成功!";
                            Game.showMessage(statusMessage);
                            tradeQuantity = 1;
                            // A sold-out stack clears the selection and rebuilds the lists without
                            // it.
                            if (tradeItem != null) {
                                if (tradeItem.attrs[2] == 0) {
                                    tradeItem = null;
                                    buildTradeLists();
                                }
                            } else {
                                buildTradeLists();
                            }
                        } else {
                            // Not enough owned units: the selection is dropped and the shortage
                            // reported.
                            statusMessage = "对不起,数量不足!";
                            tradeNotice = 1;
                            tradeItem = null;
                            Game.showMessage(statusMessage);
                        }
                    } else {
                        statusMessage = "当前物品不可卖出！";
                        Game.showMessage("当前物品不可卖出！");
                    }
                }

            }
        } else {
            MusicManager.effectPlayer.play(SoundIds.click);
            transitionFrames = transitionLength;
        }
    }

    /**
     * Shop panel: balances, tab and selection frames, the ware rows of the current tab, stats of
     * the selected ware, then the prompt or confirm box on top.
     */
    private static void drawShopDetail(Graphics graphics) {
        drawCoinText(graphics, 30, 14);
        drawIronText(graphics, 30, 15);
        SpriteManager.drawActiveFrame(graphics, 30, Shop.tapCount + 4);
        // Hover highlights are left out while the buy prompt is open.
        if (!buyPromptOpen) {
            drawHighlightedItems(graphics, 30);
        }

        if (selectedGoldIndex != -1) {
            SpriteManager.drawActiveFrame(graphics, 30, selectedGoldIndex + 7);
        }

        int i;
        // Row i uses icon item i % 10 + 16, name item i + 21, price item i + 26 and slot marker i
        // + 32 of group 30.
        for(i = 0; i < shopItems[Shop.tapCount].length; ++i) {
            short iconId = shopItems[Shop.tapCount][i].getBaseValue();
            DialogRenderer.drawIcon(graphics, 30, i % 10 + 16, iconId);
            SpriteManager.drawText(graphics, shopItems[Shop.tapCount][i].getName(), 30, i + 21, 17, 16764023, 0);
            SpriteManager.drawText(graphics, Shop.smsPrices[Shop.tapCount][i] + "元", 30, i + 26, 17, 16764023, 0);
            if (Shop.purchased[Shop.tapCount][i]) {
                DialogRenderer.drawOverlay(graphics, hasBoughtImage, i % 10 + 16);
            }

            SpriteManager.drawSlotMarker(graphics, i + 32, i);
        }

        if (selectedGoldIndex != -1 && selectedGoldIndex < shopItems[Shop.tapCount].length) {
            Equipment item = shopItems[Shop.tapCount][selectedGoldIndex];
            // Slot 0 wares show the required level, stats 4 and 6 and the element name; slot 1
            // wares show the required level and stats 5, 7 and 1.
            switch(item.getSlot()) {
                case 0:
                    SpriteManager.drawActiveFrame(graphics, 29, 15);
                    SpriteManager.drawActiveFrame(graphics, 29, 16);
                    SpriteManager.drawActiveFrame(graphics, 29, 20);
                    SpriteManager.drawActiveFrame(graphics, 29, 18);
                    SpriteManager.drawText(graphics, item.getReqLevel() + "", 29, 10, 17, 16764023, 0);
                    SpriteManager.drawText(graphics, item.getStat(4) + "", 29, 21, 17, 16764023, 0);
                    SpriteManager.drawText(graphics, item.getStat(6) + "", 29, 22, 17, 16764023, 0);
                    SpriteManager.drawText(graphics, item.getElementName(), 29, 23, 17, 16764023, 0);
                    break;
                case 1:
                    SpriteManager.drawActiveFrame(graphics, 29, 15);
                    SpriteManager.drawActiveFrame(graphics, 29, 19);
                    SpriteManager.drawActiveFrame(graphics, 29, 17);
                    SpriteManager.drawActiveFrame(graphics, 29, 25);
                    SpriteManager.drawText(graphics, item.getReqLevel() + "", 29, 10, 17, 16764023, 0);
                    SpriteManager.drawText(graphics, item.getStat(5) + "", 29, 21, 17, 16764023, 0);
                    SpriteManager.drawText(graphics, item.getStat(7) + "", 29, 22, 17, 16764023, 0);
                    SpriteManager.drawText(graphics, item.getStat(1) + "", 29, 23, 17, 16764023, 0);
                    break;
                default:
                    break;
            }
        }

        // Tab 2 has no Equipment wares (initShopItems gives it an empty array); its five rows come
        // from Shop.itemNames with icons 135 to 139, and row 0 shows a fixed price text.
        if (Shop.tapCount == 2) {
            for(i = 0; i < 5; ++i) {
                DialogRenderer.drawIcon(graphics, 30, i % 10 + 16, i + 135);
                SpriteManager.drawText(graphics, Shop.itemNames[Shop.tapCount][i], 30, i + 21, 17, 16764023, 0);
                if (i == 0) {
                    SpriteManager.drawText(graphics, "0.1元", 30, i + 26, 17, 16764023, 0);
                } else {
                    SpriteManager.drawText(graphics, Shop.smsPrices[Shop.tapCount][i] + "元", 30, i + 26, 17, 16764023, 0);
                }

                if (Shop.purchased[Shop.tapCount][i]) {
                    DialogRenderer.drawOverlay(graphics, hasBoughtImage, i % 10 + 16);
                }

                SpriteManager.drawSlotMarker(graphics, i + 32, i);
            }

            if (selectedGoldIndex != -1) {
                SpriteManager.drawText(graphics, Shop.descriptions[Shop.tapCount][selectedGoldIndex], 29, 24, 17, 16764023, 0);
            }
        }

        if (buyPromptOpen) {
            drawMenuGroup(graphics, 37);
            SpriteManager.drawText(graphics, Shop.confirmMessages[Shop.tapCount][selectedGoldIndex], 37, 5, 17, 16764023, 0);
            drawHighlightedItems(graphics, 37);
        }

        if (buyConfirmOpen) {
            drawMenuGroup(graphics, 37);
            SpriteManager.drawText(graphics, "是否确认购买" + Shop.itemNames[Shop.tapCount][selectedGoldIndex], 37, 5, 17, 16764023, 0);
            drawHighlightedItems(graphics, 37);
        }

    }

    public static int getStageIndex() {
        return stageIndex;
    }

    /**
     * Starts a scene change that plays the current scene's closing first: sceneDone stays false,
     * so paint closes, exits and initialises before opening sceneId.
     */
    private static void queueScene(int sceneId) {
        transitioning = true;
        nextScene = sceneId;
        MusicManager.effectPlayer.play(SoundIds.click);
    }

    /**
     * Achievement taps: tab bar, page arrows (items 8 and 9 of group 25) within listPageCount, and
     * rows 3 to 7.
     */
    private static void handleAchievementClick(int x, int y) {
        handleTabClick(x, y);
        if (DialogRenderer.hitTest(25, 8, x, y)) {
            if (listPage > 0) {
                MusicManager.effectPlayer.play(SoundIds.select);
                --listPage;
                selectedAchievementRow = -1;
            }
        } else if (DialogRenderer.hitTest(25, 9, x, y)) {
            if (listPage < listPageCount - 1) {
                MusicManager.effectPlayer.play(SoundIds.select);
                ++listPage;
                selectedAchievementRow = -1;
            }
        } else {
            for(int i = 0; i < 5; ++i) {
                if (DialogRenderer.hitTest(25, i + 3, x, y)) {
                    MusicManager.effectPlayer.play(SoundIds.select);
                    selectedAchievementRow = i;
                }
            }
        }

    }

    /**
     * Closing step of the shop: both panels are stepped each frame; once they are done and one
     * wait frame has passed, only the header closes, and true is returned when all three are done.
     */
    private static boolean drawShopScreen(Graphics graphics) {
        boolean result = false;
        boolean anim1 = TextRenderer.stepAnimation(29, true, false, true);
        boolean anim2 = TextRenderer.stepAnimation(30, true, false, true);
        if (anim1 && anim2 ? !waitElapsed() : true) {
            drawMenuGroup(graphics, 17);
            drawMenuGroup(graphics, 29);
            drawMenuGroup(graphics, 30);
            drawShopDetail(graphics);
        } else {
            drawMenuGroup(graphics, 17);
            boolean anim3 = TextRenderer.stepAnimation(17, false, true, true);
            if (anim2 && anim1 && anim3) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Loads card, name and background images for stage rows 0 to 2 and resets the carousel to page
     * 0 at rest. Game.stageTable needs at least three rows, with columns 1 and 2 parsable as
     * integers.
     */
    private static void loadBattleAssets() {
        TextRenderer.initAnimation(31, 3);
        TextRenderer.initAnimation(32, 3);
        battleHeroImages = new Image[3];
        battleNameImages = new Image[3];
        battleBgImages = new Image[3];

        for(int i = 0; i < battleHeroImages.length; ++i) {
            battleHeroImages[i] = GameUtil.loadImage("battel/" + Integer.parseInt(Game.stageTable[i][1]));
            battleNameImages[i] = GameUtil.loadImage("battel/mingzi_" + Integer.parseInt(Game.stageTable[i][2]));
            battleBgImages[i] = GameUtil.loadImage("battel/scene" + i);
        }

        if (passedImage == null) {
            passedImage = GameUtil.loadImage("passed");
        }

        stageSlot = -1;
        stageCursorX = 0;
        scrollPage = 0;
        stageCursorY = 0;
        // Spacing is the first card's width plus 25, so a 120-pixel card gives 145.
        scrollStep = battleHeroImages[0].getWidth() + 25;
        SpriteManager.frameRect(31, 6);
        scrollTarget = 0;
        scrollPosition = 0;
    }

    /**
     * Skill taps. Twelve buttons form four groups of three levels: button i is group i / 3 and
     * level i % 3, so button 7 is group 2, level 1.
     */
    private static void handleSkillClick(int x, int y) {
        if (!skillDetailOpen) {
            handleTabClick(x, y);

            for(int i = 0; i < 12; ++i) {
                if (DialogRenderer.hitTest(24, i + 3, x, y)) {
                    MusicManager.effectPlayer.play(SoundIds.select);
                    selectedSkillGroup = (byte)(i / 3);
                    skillLevel = i % 3;
                    // A level below the skill's current level is already learned and only
                    // selected; the one equal to it is the next to learn and opens the upgrade
                    // dialog; higher ones show a message.
                    if (Game.player.skills[selectedSkillGroup].getLevel() > skillLevel) {
                        skillDetailOpen = false;
                    } else if (Game.player.skills[selectedSkillGroup].getLevel() == skillLevel) {
                        skillDetailOpen = true;
                    } else if (Game.player.skills[selectedSkillGroup].getLevel() < skillLevel) {
                        skillDetailOpen = false;
                        Game.showMessage("技能尚未习得");
                    }

                    return;
                }
            }

        } else {
            if (DialogRenderer.hitTest(37, 2, x, y)) {
                MusicManager.effectPlayer.play(SoundIds.select);
                skillDetailOpen = false;
            }

            // Upgrade: tryUpgrade's result indexes SkillLevel.messages. Items 2 and 4 only close
            // the dialog.
            if (DialogRenderer.hitTest(37, 3, x, y)) {
                MusicManager.effectPlayer.play(SoundIds.select);
                skillDetailOpen = false;
                int result = Game.player.skills[selectedSkillGroup].tryUpgrade();
                Game.showMessage(SkillLevel.messages[result]);
            }

            if (DialogRenderer.hitTest(37, 4, x, y)) {
                MusicManager.effectPlayer.play(SoundIds.select);
                skillDetailOpen = false;
            }

        }
    }

    /**
     * Settings panel: the music-off frame, hover highlights and, while open, the help picture with
     * its close group 7.
     */
    private static void drawHelpPanel(Graphics graphics) {
        if (!MusicManager.musicEnabled) {
            SpriteManager.drawActiveFrame(graphics, 41, 3);
        }

        drawHighlightedItems(graphics, 41);
        if (helpOpen) {
            if (helpImage == null) {
                helpImage = GameUtil.loadImageIfMissing("help", helpImage);
            }

            graphics.drawImage(helpImage, 0, 0, 0);
            drawMenuGroup(graphics, 7);
        }

    }

    /**
     * Shop wares: tab 0 offers gear ids 6 to 10 and tab 1 ids 18 to 22 (both kind 1), tab 2 none;
     * the selection goes back to tab 0 with nothing selected.
     */
    private static void initShopItems() {
        shopItems = new Equipment[3][];
        shopItems[0] = new Equipment[5];

        int row;
        for(row = 0; row < 5; ++row) {
            shopItems[0][row] = Equipment.create((short)1, (short)(row + 6));
        }

        shopItems[1] = new Equipment[5];

        for(row = 0; row < 5; ++row) {
            shopItems[1][row] = Equipment.create((short)1, (short)(row + 18));
        }

        shopItems[2] = new Equipment[0];
        selectedGoldIndex = -1;
        Shop.tapCount = 0;
    }

    private static void handleSuitClick(int x, int y) {
        // a release ends the hover session of the upgrade button
        hintShown = false;
        handleTabClick(x, y);

        // Ten suit buttons, items 5 to 14 of group 22: button i previews group i / 5 at level i %
        // 5 + 1, so button 7 shows group 1 at level 3. Re-tapping the selected button does not
        // preview again.
        for(int i = 0; i < 10; ++i) {
            if (DialogRenderer.hitTest(22, i + 5, x, y)) {
                MusicManager.effectPlayer.play(SoundIds.select);
                if (selectedSuit != i) {
                    previewOutfit(i / 5, i % 5 + 1);
                }

                MusicManager.effectPlayer.play(SoundIds.click);
                selectedSuit = i;
            }
        }

    }

    /**
     * Closing step of the help scene, the same pattern as drawShopScreen with the single panel 41.
     */
    private static boolean drawHelpScreen(Graphics graphics) {
        boolean result = false;
        boolean anim1Done = TextRenderer.stepAnimation(41, true, false, true);
        if (anim1Done ? !waitElapsed() : true) {
            drawMenuGroup(graphics, 17);
            drawMenuGroup(graphics, 41);
            drawHelpPanel(graphics);
        } else {
            drawMenuGroup(graphics, 17);
            boolean anim2Done = TextRenderer.stepAnimation(17, false, true, true);
            if (anim1Done && anim2Done) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Fills the six trade lists for tradeMode and resets the selection. Buckets are sized for the
     * worst case, every entry in one bucket, and then trimmed into the lists with
     * System.arraycopy.
     */
    private static void buildTradeLists() {
        tradeItemIndex = -1;
        tradeLists = new short[6][];
        lastTradeMode = tradeMode;
        tradeItemIndex = -1;
        tradeItem = null;
        switch(tradeMode) {
            case 0: {
                // Buy mode: budget and stock come from ItemTables row stageId.
                stageBudget = ItemTables.stageBudgets[stageId][0];
                stageBudget = (short)(stageBudget * 10);
                tradeLists[0] = new short[0];
                int[] dimensions = new int[]{5, ItemTables.equipStock[stageId].length};
                short[][] byType = (short[][])Array.newInstance(short.class, dimensions);
                short[] typeCounts = new short[5];

                // Gear is bucketed by column 3 of ItemData.gearInfo; types 0, 1 and 2 become lists
                // 1, 2 and 3, and type 4 becomes list 4.
                for(int i = 0; i < byType[0].length; ++i) {
                    short id = ItemTables.equipStock[stageId][i];
                    short type = ItemData.gearInfo[id][3];
                    byType[type][typeCounts[type]++] = id;
                }

                for(int i = 1; i <= 3; ++i) {
                    tradeLists[i] = new short[typeCounts[i - 1]];
                    System.arraycopy(byType[i - 1], 0, tradeLists[i], 0, typeCounts[i - 1]);
                }

                tradeLists[4] = new short[typeCounts[4]];
                System.arraycopy(byType[4], 0, tradeLists[4], 0, typeCounts[4]);
                int[] itemDimensions = new int[]{2, ItemTables.itemStock[stageId].length};
                short[][] itemsByType = (short[][])Array.newInstance(short.class, itemDimensions);
                short[] itemCounts = new short[2];

                // Consumables are split by slot, and slot 0 items become list 5.
                for(int i = 0; i < itemsByType[0].length; ++i) {
                    short id = ItemTables.itemStock[stageId][i];
                    Equipment item = Equipment.create((short)0, id);
                    if (item.getSlot() == 0) {
                        itemsByType[0][itemCounts[0]++] = id;
                    } else if (item.getSlot() == 2) {
                        itemsByType[1][itemCounts[1]++] = id;
                    }
                }

                for(int i = 0; i <= 0; ++i) {
                    tradeLists[5] = new short[itemCounts[0]];
                    System.arraycopy(itemsByType[0], 0, tradeLists[5], 0, itemCounts[0]);
                }

                short[] nonEmpty = new short[6];
                int nonEmptyCount = 0;

                // Lists 0 to 4 that have entries are pooled in order; list 0 is still empty here,
                // so the pool is the equipment of lists 1 to 4.
                for(int i = 0; i < tradeLists.length - 1; ++i) {
                    if (tradeLists[i].length > 0) {
                        nonEmpty[nonEmptyCount] = (short)i;
                        ++nonEmptyCount;
                    }
                }

                short[] categories = new short[nonEmptyCount];
                System.arraycopy(nonEmpty, 0, categories, 0, nonEmptyCount);
                int total = 0;

                for(int i = 0; i < categories.length; ++i) {
                    total += tradeLists[categories[i]].length;
                }

                short[] pool = new short[total];
                int offset = 0;

                for(int i = 0; i < categories.length; ++i) {
                    System.arraycopy(tradeLists[categories[i]], 0, pool, offset, tradeLists[categories[i]].length);
                    offset += tradeLists[categories[i]].length;
                }

                // the random stock is kept until the refresh timer runs out
                if (Game.shopRefreshTicks < 1200L * (1000L / Game.frameMillis) && cachedShopList != null) {
                    tradeLists[0] = new short[cachedShopList.length];
                    tradeLists[0] = cachedShopList;
                } else {
                    // The interval is 1200 seconds' worth of ticks, 24000 with Game.frameMillis
                    // 50. Regenerating resets Game.shopRefreshTicks and takes a random subset of
                    // the pool, of a size from GameUtil.randomRange(3, 8), as list 0.
                    Game.shopRefreshTicks = 0L;
                    int count = GameUtil.randomRange(3, 8);
                    cachedShopList = new short[count];
                    cachedShopList = GameUtil.randomSubset(pool, count);
                    tradeLists[0] = new short[count];
                    tradeLists[0] = cachedShopList;
                }

                fillTradePage();
                break;
            }
            case 1:
            case 2: {
                // Owned modes have no list 0, so category 0 becomes 1.
                tradeCategory = tradeCategory == 0 ? 1 : tradeCategory;
                int[] dimensions = new int[]{5, Game.heroes[0].equipped.size()};
                short[][] byType = (short[][])Array.newInstance(short.class, dimensions);
                short[] typeCounts = new short[5];
                Enumeration equippedGear = Game.heroes[0].equipped.elements();

                while(equippedGear.hasMoreElements()) {
                    Equipment item = (Equipment)equippedGear.nextElement();
                    short type = ItemData.gearInfo[item.getId()][3];
                    // Owned lists store getPacked keys, which the tap and draw code use as string
                    // keys for table lookups.
                    byType[type][typeCounts[type]++] = item.getPacked();
                }

                for(int i = 1; i <= 3; ++i) {
                    tradeLists[i] = new short[typeCounts[i - 1]];
                    System.arraycopy(byType[i - 1], 0, tradeLists[i], 0, typeCounts[i - 1]);
                }

                tradeLists[4] = new short[typeCounts[4]];
                System.arraycopy(byType[4], 0, tradeLists[4], 0, typeCounts[4]);
                int[] itemDimensions = new int[]{2, Game.heroes[0].bag.size()};
                short[][] itemsByType = (short[][])Array.newInstance(short.class, itemDimensions);
                short[] itemCounts = new short[2];
                Enumeration bagItems = Game.heroes[0].bag.elements();

                while(bagItems.hasMoreElements()) {
                    Equipment item = (Equipment)bagItems.nextElement();
                    if (item.getSlot() == 0) {
                        itemsByType[0][itemCounts[0]++] = item.getPacked();
                    }

                    if (item.getSlot() == 4) {
                        itemsByType[1][itemCounts[1]++] = item.getPacked();
                    }
                }

                for(int i = 0; i <= 0; ++i) {
                    tradeLists[5] = new short[itemCounts[0]];
                    System.arraycopy(itemsByType[0], 0, tradeLists[5], 0, itemCounts[0]);
                }

                fillTradePage();
                break;
            }
            case 3: {
                // Mode 3 fills list 0 from slot 0 items of MenuScreen.recordCache and lists 1 to 5
                // from MenuScreen.stringCache by gear type 0 to 4.
                tradeLists[0] = new short[MenuScreen.recordCache.size()];
                Enumeration recordItems = MenuScreen.recordCache.elements();
                int count = 0;

                while(recordItems.hasMoreElements()) {
                    Equipment item = (Equipment)recordItems.nextElement();
                    if (item.getSlot() == 0) {
                        tradeLists[0][count] = item.getPacked();
                        ++count;
                    }
                }

                int[] dimensions = new int[]{5, MenuScreen.stringCache.size()};
                short[][] byType = (short[][])Array.newInstance(short.class, dimensions);
                short[] typeCounts = new short[5];
                Enumeration storedItems = MenuScreen.stringCache.elements();

                while(storedItems.hasMoreElements()) {
                    Equipment item = (Equipment)storedItems.nextElement();
                    short type = ItemData.gearInfo[item.getId()][3];
                    byType[type][typeCounts[type]++] = item.getPacked();
                }

                for(int i = 0; i < 5; ++i) {
                    tradeLists[i + 1] = new short[typeCounts[i]];
                    System.arraycopy(byType[i], 0, tradeLists[i + 1], 0, typeCounts[i]);
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Dresses the player for a preview: group 0 sets appearance slots 0 and 3, group 1 slot 5, to
     * the given level; applyDefaultOutfit undoes it.
     */
    private static void previewOutfit(int group, int level) {
        switch(group) {
            case 0:
                Game.player.setAppearance(0, level);
                Game.player.setAppearance(3, level);
                break;
            case 1:
                Game.player.setAppearance(5, level);
                break;
            default:
                break;
        }

    }

    /**
     * Closing step of the result scene: panels 33 and 34, then group 35 after one wait frame.
     */
    private static boolean drawResultScreen(Graphics graphics) {
        boolean result = false;
        boolean anim1Done = TextRenderer.stepAnimation(33, true, false, true);
        boolean anim2Done = TextRenderer.stepAnimation(34, true, false, true);
        if (anim1Done && anim2Done ? !waitElapsed() : true) {
            drawMenuGroup(graphics, 33);
            drawMenuGroup(graphics, 34);
            drawMenuGroup(graphics, 35);
        } else {
            drawMenuGroup(graphics, 35);
            boolean anim3Done = TextRenderer.stepAnimation(35, false, true, true);
            if (anim2Done && anim1Done && anim3Done) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Shared by scenes 8 to 11. The close button (group 17 item 3) exits the scene at once and
     * starts the return countdown; tab buttons 2 to 5 of group 18 queue scenes 8 to 11. tabIndex
     * moves immediately, so the highlight switches while the old scene is still closing.
     */
    private static void handleTabClick(int x, int y) {
        if (DialogRenderer.hitTest(17, 3, x, y)) {
            MusicManager.effectPlayer.play(SoundIds.click);
            transitionFrames = transitionLength;
            exitScene(currentScene);
        } else {
            for(int i = 0; i < 4; ++i) {
                if (DialogRenderer.hitTest(18, i + 2, x, y) && i != tabIndex) {
                    tabIndex = i;
                    detailShowSecond = true;
                    detailPending = false;
                    queueScene(i + 8);
                }
            }

        }
    }

    /**
     * Shows name and description of the selected task on the current page; tasks at status 100
     * also get item 5 of group 28.
     */
    private static void drawTaskDetail(Graphics graphics) {
        for(int i = 0; i < 5; ++i) {
            if (taskPage * 5 + i < taskList.size()) {
                TaskInfo task = (TaskInfo)taskList.elementAt(taskPage * 5 + i);
                if (taskSelectedRow == i) {
                    graphics.setClip(0, 0, 640, 384);
                    SpriteManager.drawText(graphics, task.getName(), 28, 3, 20, 16777215, 0);
                    SpriteManager.drawText(graphics, task.getDescription(), 28, 4, 20, 16777215, 0);
                    if (task.status == 100) {
                        SpriteManager.drawActiveFrame(graphics, 28, 5);
                    }
                }
            }
        }

    }

    /**
     * Counts calls and turns true once the count reaches requiredWaitFrames - 4; callers reset
     * waitCounter when their transition step completes.
     */
    private static boolean waitElapsed() {
        return waitCounter++ >= requiredWaitFrames - 4;
    }

    /**
     * Builds categoryItemIds from the hero's tables: equipped gear with slot 0, 1, 2 and 4 fills
     * categories 0 to 3, keys parsed as ints, and bag items with slot 0 fill category 4. Run it
     * again after any equip, discard or use that changes the tables.
     */
    private static void buildCategoryLists() {
        int[] counts = new int[4];
        int[] dimensions = new int[]{4, Game.heroes[0].equipped.size()};
        int[][] buckets = (int[][])Array.newInstance(int.class, dimensions);
        Enumeration keys = Game.heroes[0].equipped.keys();

        while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            Equipment item = (Equipment)Game.heroes[0].equipped.get(key);
            if (item.getSlot() == 0) {
                buckets[0][counts[0]++] = (short)Integer.parseInt(key);
            }

            if (item.getSlot() == 1) {
                buckets[1][counts[1]++] = (short)Integer.parseInt(key);
            }

            if (item.getSlot() == 2) {
                buckets[2][counts[2]++] = (short)Integer.parseInt(key);
            }

            if (item.getSlot() == 4) {
                buckets[3][counts[3]++] = (short)Integer.parseInt(key);
            }
        }

        for(int category = 0; category < 4; ++category) {
            categoryItemIds[category] = new int[counts[category]];
            System.arraycopy(buckets[category], 0, categoryItemIds[category], 0, counts[category]);
            int[] source = categoryItemIds[category];
            // items in use go to the front, the rest fill in from the back
            int[] sorted = new int[source.length];
            int backIndex = sorted.length - 1;
            int frontIndex = 0;

            // Example: [a in use, b, c in use, d] becomes [a, c, d, b]; items in use keep their
            // order, the rest come out reversed.
            for(int i = 0; i < sorted.length; ++i) {
                Equipment item = (Equipment)Game.heroes[0].equipped.get("" + source[i]);
                if (item != null && item.attrs[6] == 1) {
                    sorted[frontIndex] = source[i];
                    ++frontIndex;
                } else {
                    sorted[backIndex] = source[i];
                    --backIndex;
                }
            }

            categoryItemIds[category] = sorted;
        }

        Enumeration bagKeys = Game.heroes[0].bag.keys();
        int[] bagItems = new int[Game.heroes[0].bag.size()];
        int bagCount = 0;

        while(bagKeys.hasMoreElements()) {
            String key = (String)bagKeys.nextElement();
            if (((Equipment)Game.heroes[0].bag.get(key)).getSlot() == 0) {
                bagItems[bagCount] = Integer.parseInt(key);
                ++bagCount;
            }
        }

        categoryItemIds[4] = new int[bagCount];
        System.arraycopy(bagItems, 0, categoryItemIds[4], 0, bagCount);
    }

    /**
     * Task list panel: row highlight, hovers, the page label and up to five labels; tasks at
     * status 100 use another colour and layout argument.
     */
    private static void drawTaskList(Graphics graphics) {
        if (taskSelectedRow != -1) {
            SpriteManager.drawActiveFrame(graphics, 27, taskSelectedRow + 3);
        }

        drawHighlightedItems(graphics, 27);
        if (shopRefreshFlag != 0) {
            shopRefreshFlag = 0;
        }

        if (taskPageCount > 0) {
            // Shown one-based: page index 0 of 3 reads 1/3.
            SpriteManager.drawText(graphics, taskPage + 1 + "/" + taskPageCount, 27, 15, 17, 16764023, 0);
        }

        for(int i = 0; i < 5; ++i) {
            if (taskPage * 5 + i < taskList.size()) {
                TaskInfo task = (TaskInfo)taskList.elementAt(taskPage * 5 + i);
                if (task.status == 100) {
                    SpriteManager.drawRowText(graphics, task.label, i + 10, 6906456, 9);
                } else {
                    SpriteManager.drawRowText(graphics, task.label, i + 10, 16777215, 7);
                }
            }
        }

    }

    /**
     * Creates the up to six Equipment objects of the visible trade page: templates in mode 0,
     * owned objects in mode 1, nothing in other modes. Page index 2 covers entries 12 to 17.
     */
    private static void fillTradePage() {
        tradeItems = new Equipment[6];
        int i;
        if (tradeMode == 0) {
            for(i = 0; i < tradeItems.length; ++i) {
                if (pageIndex * 6 + i < tradeLists[tradeCategory].length) {
                    tradeItems[i] = Equipment.create(tradeCategory == 5 ? (short)0 : (short)1, tradeLists[tradeCategory][pageIndex * 6 + i]);
                }
            }
        } else if (tradeMode == 1) {
            for(i = 0; i < tradeItems.length; ++i) {
                if (pageIndex * 6 + i < tradeLists[tradeCategory].length) {
                    tradeItems[i] = tradeCategory == 5 ? (Equipment)Game.heroes[0].bag.get("" + tradeLists[tradeCategory][pageIndex * 6 + i]) : (Equipment)Game.heroes[0].equipped.get("" + tradeLists[tradeCategory][pageIndex * 6 + i]);
                }
            }
        }

    }

    /**
     * Closing step of the task scene, the same pattern as drawShopScreen with panels 27 and 28.
     */
    private static boolean drawTaskScreen(Graphics graphics) {
        boolean result = false;
        boolean anim1Done = TextRenderer.stepAnimation(27, true, false, true);
        boolean anim2Done = TextRenderer.stepAnimation(28, true, false, true);
        if (anim1Done && anim2Done ? !waitElapsed() : true) {
            drawMenuGroup(graphics, 17);
            drawMenuGroup(graphics, 27);
            drawTaskList(graphics);
            drawMenuGroup(graphics, 28);
            drawTaskDetail(graphics);
        } else {
            drawMenuGroup(graphics, 17);
            boolean anim3Done = TextRenderer.stepAnimation(17, false, true, true);
            if (anim2Done && anim1Done && anim3Done) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Detail panel of the selected trade item: balances, hovers, icon, name, description, total
     * price and quantity. attrs[12] selects one of four text colours and attrs[13] equal to 1
     * overrides it.
     */
    private static void drawTradeDetail(Graphics graphics) {
        int color = 62203;
        drawIronText(graphics, 42, 6);
        drawCoinText(graphics, 42, 7);
        drawHighlightedItems(graphics, 42);
        if (tradeItem != null) {
            switch(tradeItem.attrs[12]) {
                case 0:
                    graphics.setColor(62203);
                    break;
                case 1:
                    graphics.setColor(3248705);
                    color = 3248705;
                    break;
                case 2:
                    graphics.setColor(3057625);
                    color = 3057625;
                    break;
                case 3:
                    graphics.setColor(16696880);
                    color = 16696880;
                    break;
                default:
                    break;
            }

            if (tradeItem.attrs[13] == 1) {
                graphics.setColor(8604854);
                color = 8604854;
            }

            DialogRenderer.drawIcon(graphics, 42, 8, tradeItem.getBaseValue());
            SpriteManager.drawText(graphics, tradeItem.getName(), 42, 9, 20, color, 0);
            SpriteManager.drawText(graphics, tradeItem.describe(), 42, 10, 20, color, 0);
            // Total for the quantity: mode 0 shows adjustedPrice * quantity, other modes a tenth
            // of adjustedPrice per unit, matching what the deal button charges or pays.
            SpriteManager.drawText(graphics, tradeMode == 0 ? adjustedPrice(tradeItem) * tradeQuantity + "" : adjustedPrice(tradeItem) / 10 * tradeQuantity + "", 42, 11, 17, color, 0);
            SpriteManager.drawText(graphics, tradeQuantity + "", 42, 12, 17, color, 0);
        }

    }

    /**
     * List panel of the trade scene; it also sets pageCount for the list shown, so the arrows in
     * handleTradeClick use the value from the last paint.
     */
    private static void drawTradeList(Graphics graphics) {
        SpriteManager.drawActiveFrame(graphics, 43, tradeMode + 18);
        if (tradeCategory != -1) {
            SpriteManager.drawActiveFrame(graphics, 43, tradeCategory + 4);
            if (tradeItem != null) {
                SpriteManager.drawActiveFrame(graphics, 43, tradeItemIndex % 6 + 10);
            }

            // Ceiling of length / 6: 13 entries give 3 pages; the label is hidden for an empty
            // list.
            int pages;
            if (tradeLists[tradeCategory].length % 6 == 0) {
                pages = tradeLists[tradeCategory].length / 6;
            } else {
                pages = tradeLists[tradeCategory].length / 6 + 1;
            }

            pageCount = pages;
            if (pages > 0) {
                SpriteManager.drawText(graphics, pageIndex + 1 + "/" + pageCount, 43, 38, 17, 16764023, 0);
            }

            drawHighlightedItems(graphics, 43);

            short tableIconId;
            Equipment ownedItem;
            // Only entries of the current page are drawn, at items i % 6 + 20.
            for(int i = pageIndex * 6; i < tradeLists[tradeCategory].length && i < (pageIndex + 1) * 6; ++i) {
                if (tradeMode == 0) {
                    // Buy mode takes the icon from column 0 of the item or gear table; owned modes
                    // take it from the owned object and add the worn mark and the consumable
                    // count.
                    tableIconId = tradeCategory == 5 ? ItemData.itemInfo[tradeLists[tradeCategory][i]][0] : ItemData.gearInfo[tradeLists[tradeCategory][i]][0];
                    ownedItem = null;
                } else if (tradeMode != 1 && tradeMode != 2) {
                    ownedItem = null;
                    tableIconId = -1;
                } else {
                    ownedItem = (Equipment)(tradeCategory == 5 ? Game.heroes[0].bag.get("" + tradeLists[tradeCategory][i]) : Game.heroes[0].equipped.get("" + tradeLists[tradeCategory][i]));
                    tableIconId = -1;
                }

                if (ownedItem != null) {
                    short icon = ownedItem.getBaseValue();
                    int index = i % 6 + 20;
                    DialogRenderer.drawIcon(graphics, 43, i % 6 + 20, icon);
                    if (ownedItem.attrs[6] == 1) {
                        short[] slotBounds = SpriteManager.getSpriteBounds(43, index);
                        // Anchor 40 is Graphics.BOTTOM | Graphics.RIGHT, so the mark sits in the
                        // slot's bottom-right corner in screen coordinates, camera offset removed.
                        graphics.drawImage(Game.equippedMark, slotBounds[0] + slotBounds[2] - SpriteManager.cameraX, slotBounds[1] + slotBounds[3] - SpriteManager.cameraY + 3, 40);
                    }

                    if (tradeCategory == 5) {
                        NumberRenderer.drawNumberAt(graphics, "" + ownedItem.attrs[2], 43, index, 34, 35, 0);
                    }
                } else {
                    DialogRenderer.drawIcon(graphics, 43, i % 6 + 20, tableIconId);
                }
            }

            // Names and unit prices come from tradeItems, so fillTradePage must have run for the
            // current page.
            for(int i = 0; i < tradeItems.length; ++i) {
                if (tradeItems[i] != null) {
                    SpriteManager.drawText(graphics, tradeItems[i].getName(), 43, i % 6 + 26, 20, 16764023, 0);
                    if (tradeMode == 0) {
                        SpriteManager.drawText(graphics, "" + adjustedPrice(tradeItems[i]), 43, i % 6 + 32, 20, 16764023, 0);
                    } else {
                        SpriteManager.drawText(graphics, "" + adjustedPrice(tradeItems[i]) / 10, 43, i % 6 + 32, 20, 16764023, 0);
                    }
                }
            }
        }

        if (messagePending) {
            DialogRenderer.drawMessage(graphics, statusMessage);
        }

    }

    /**
     * Description, reward and unlocked mark of the selected achievement; its id is row + page * 5,
     * so row 3 on page index 2 is 13.
     */
    private static void drawAchievementDetail(Graphics graphics) {
        if (selectedAchievementRow != -1) {
            short[] rect = SpriteManager.frameRect(26, 3);
            TextRenderer.drawMarquee(graphics, AchievementManager.getDescription((byte)(selectedAchievementRow + listPage * 5)), rect, 982766);
            rect = SpriteManager.frameRect(26, 4);
            TextRenderer.drawMarquee(graphics, AchievementManager.getReward((byte)(selectedAchievementRow + listPage * 5)), rect, 982766);
            if (AchievementManager.isUnlocked((byte)(selectedAchievementRow + listPage * 5))) {
                SpriteManager.drawActiveFrame(graphics, 26, 5);
            }

        }
    }

    /**
     * Achievement list: seven fixed pages of five, ids 0 to 34; unlocked names get their row frame
     * and a different colour.
     */
    private static void drawAchievementList(Graphics graphics) {
        drawHighlightedItems(graphics, 18);
        listPageCount = 7;
        if (selectedAchievementRow != -1) {
            SpriteManager.drawActiveFrame(graphics, 25, selectedAchievementRow + 3);
        }

        if (listPageCount > 0) {
            SpriteManager.drawText(graphics, listPage + 1 + "/" + listPageCount, 25, 15, 17, 16764023, 0);
        }

        drawHighlightedItems(graphics, 25);

        for(int i = listPage * 5; i < listPage * 5 + 5 && i < 35; ++i) {
            SpriteManager.getSpriteBounds(25, i % 5 + 10);
            short[] rect;
            if (AchievementManager.isUnlocked((byte)i)) {
                rect = SpriteManager.frameRect(25, i % 5 + 10);
                SpriteManager.drawActiveFrame(graphics, 25, i % 5 + 10);
                TextRenderer.drawMarquee(graphics, AchievementManager.getName((byte)i), rect, 16711680);
            } else {
                rect = SpriteManager.frameRect(25, i % 5 + 10);
                TextRenderer.drawMarquee(graphics, AchievementManager.getName((byte)i), rect, 65535);
            }
        }

    }

    /**
     * Skill panel: stats[11] of the first hero, a level mark per learned skill, the selected
     * button with its name, and the upgrade dialog while open.
     */
    private static void drawSkillLevels(Graphics graphics) {
        NumberRenderer.drawNumber(graphics, Game.heroes[0].stats[11] + "", 24, 16, 8);

        for(int i = 0; i < 4; ++i) {
            if (Game.player.skills[i].getLevel() > 0) {
                // The mark sits on the button of the highest learned level: group i at level L
                // uses button 3 + i * 3 + L - 1, the layout handleSkillClick reads.
                SpriteManager.drawLevelMark(graphics, Game.player.skills[i].getLevel() + 17 - 1, Game.player.skills[i].getLevel() + 3 + i * 3 - 1);
            }
        }

        if (selectedSkillGroup != -1) {
            SpriteManager.drawActiveFrame(graphics, 24, skillLevel + 3 + selectedSkillGroup * 3);
            SpriteManager.drawText(graphics, Game.player.skills[selectedSkillGroup].getName() + Game.player.skills[selectedSkillGroup].levelLabel(skillLevel), 23, 6, 20, 62203, -1);
        }

        if (skillDetailOpen) {
            drawMenuGroup(graphics, 37);
            SpriteManager.drawText(graphics, Game.player.skills[selectedSkillGroup].getName() + Game.player.skills[selectedSkillGroup].getUpgradeText() + "," + Game.player.skills[selectedSkillGroup].getValueText(skillLevel), 37, 5, 20, 62203, -1);
            drawHighlightedItems(graphics, 37);
        }

    }

    /**
     * Animated hero portrait: with a skill button selected it plays animation skillLevel + 21 +
     * group * 3 (group 1, level 2 gives 26), otherwise animation 0.
     */
    private static void drawHeroStats(Graphics graphics) {
        short[] heroRect = SpriteManager.frameRect(23, 5);
        if (selectedSkillGroup != -1) {
            Game.player.getAnimation().draw(graphics, skillLevel + 21 + selectedSkillGroup * 3, heroPortraitFrame[0], heroRect[0] + 50, heroRect[1] + heroRect[3] - 15, false, Game.player.frameSet);
            Game.player.getAnimation().advance((short)(skillLevel + 21 + selectedSkillGroup * 3), heroPortraitFrame);
        } else {
            Game.player.getAnimation().draw(graphics, 0, heroPortraitFrame[0], heroRect[0] + 50, heroRect[1] + heroRect[3] - 15, false, Game.player.frameSet);
            Game.player.getAnimation().advance((short)0, heroPortraitFrame);
        }

        NumberRenderer.drawNumber(graphics, Game.player.stats[0] + "", 23, 3, 2);
    }

    /**
     * Suit panel: icons of the ten pieces, uncollected ones drawn with the icon id one lower; for
     * the selected piece its stats, description and progress bar.
     */
    private static void drawSuitInfo(Graphics graphics) {
        SpriteManager.drawActiveFrame(graphics, 22, 16);
        SpriteManager.drawActiveFrame(graphics, 22, 17);

        int i;
        for(i = 0; i < suitItems.length; ++i) {
            int iconId = suitItems[i].getBaseValue();
            if (!SaveData.collected[i]) {
                --iconId;
            }

            DialogRenderer.drawIcon(graphics, 22, i % 10 + 29, iconId);
        }

        if (selectedSuit != -1) {
            SpriteManager.drawActiveFrame(graphics, 22, selectedSuit + 5);
            i = suitItems[selectedSuit].getBaseValue();
            DialogRenderer.drawIcon(graphics, 22, 24, !SaveData.collected[selectedSuit] ? i - 1 : i);
            Equipment item = suitItems[selectedSuit];
            switch(item.getSlot()) {
                case 0:
                    SpriteManager.drawActiveFrame(graphics, 22, 40);
                    SpriteManager.drawActiveFrame(graphics, 22, 41);
                    SpriteManager.drawActiveFrame(graphics, 22, 42);
                    SpriteManager.drawText(graphics, item.getName(), 22, 20, 17, 16764023, 0);
                    SpriteManager.drawText(graphics, item.getStat(4) + "", 22, 21, 17, 16764023, 0);
                    SpriteManager.drawText(graphics, item.getStat(6) + "", 22, 22, 17, 16764023, 0);
                    SpriteManager.drawText(graphics, item.getElementName(), 22, 23, 17, 16764023, 0);
                    SpriteManager.drawText(graphics, item.getLevelText(), 22, 26, 17, 16764023, 0);
                    break;
                case 1:
                    SpriteManager.drawActiveFrame(graphics, 22, 43);
                    SpriteManager.drawActiveFrame(graphics, 22, 44);
                    SpriteManager.drawActiveFrame(graphics, 22, 45);
                    SpriteManager.drawText(graphics, item.getName(), 22, 20, 17, 16764023, 0);
                    SpriteManager.drawText(graphics, item.getStat(5) + "", 22, 21, 17, 16764023, 0);
                    SpriteManager.drawText(graphics, item.getStat(7) + "", 22, 22, 17, 16764023, 0);
                    SpriteManager.drawText(graphics, item.getStat(1) + "", 22, 23, 17, 16764023, 0);
                    SpriteManager.drawText(graphics, item.getLevelText(), 22, 26, 17, 16764023, 0);
                    break;
                default:
                    break;
            }

            SpriteManager.drawText(graphics, suitItems[selectedSuit].getDescription(), 22, 27, 17, 16764023, 0);
            short[] barRect = SpriteManager.frameRect(22, 28);
            if (suitItems[selectedSuit].stats[11] != 0) {
                // Percentage of attrs[15] over stats[11], so 30 of 120 clips the bar to 25 % of
                // its width; the zero check above keeps the division defined.
                int progress = suitItems[selectedSuit].attrs[15] * 100 / suitItems[selectedSuit].stats[11];
                graphics.setClip(barRect[0], barRect[1], progress * loadingImage.getWidth() / 100, loadingImage.getHeight());
                graphics.drawImage(loadingImage, barRect[0], barRect[1], 0);
                graphics.setClip(0, 0, 640, 384);
                // Hovering the upgrade item of a collected piece highlights it and reports its
                // upgrade state once; for an uncollected piece the fixed result 3 is reported.
                if (pointerActive && DialogRenderer.hitTest(22, 15, pointerX, pointerY)) {
                    if (SaveData.collected[selectedSuit]) {
                        SpriteManager.drawActiveFrame(graphics, 22, 15);
                        int upgradeState = suitItems[selectedSuit].getUpgradeState();
                        // hintShown limits the hover toast to one per hover session; the
                        // release resets it (handleSuitClick).
                        if (upgradeState != -1 && !hintShown) {
                            hintShown = true;
                            Game.showMessage(Equipment.upgradeResults[upgradeState]);
                        }
                    } else if (!hintShown) {
                        hintShown = true;
                        Game.showMessage(Equipment.upgradeResults[3]);
                    }
                }
            }
        }

    }

    /**
     * Stat panel of the suit scene: balances, item values, portrait, stats and, for a selected
     * piece below max level, its next-level stats.
     */
    private static void drawStatPanel(Graphics graphics) {
        drawCoinText(graphics, 22, 18);
        drawIronText(graphics, 22, 19);
        DialogRenderer.drawValue(graphics, 21, 11, Game.heroes[0].slotItemId(22));
        DialogRenderer.drawValue(graphics, 21, 12, Game.heroes[0].slotItemId(23));
        DialogRenderer.drawValue(graphics, 21, 14, Game.heroes[0].slotItemId(24));
        DialogRenderer.drawValue(graphics, 21, 13, Game.heroes[0].slotItemId(26));
        short[] heroRect = SpriteManager.frameRect(21, 9);
        Game.player.getAnimation().draw(graphics, 0, heroPortraitFrame[0], heroRect[0] + 50, heroRect[1] + heroRect[3] - 15, false, Game.player.frameSet);
        Game.player.getAnimation().advance((short)0, heroPortraitFrame);

        int i;
        for(i = 0; i < statIndices.length; ++i) {
            NumberRenderer.drawNumber(graphics, Game.player.stats[statIndices[i]] + "", 19, i + 7, 2);
        }

        NumberRenderer.drawNumber(graphics, Game.player.stats[0] + "", 19, 14, 2);
        if (pointerActive) {
            // Hovers for group 21 skip item 0 and the last eight items.
            for(i = 1; i < SpriteManager.itemData[21].length - 8; ++i) {
                if (DialogRenderer.hitTest(21, i, pointerX, pointerY)) {
                    SpriteManager.drawActiveFrame(graphics, 21, i);
                }
            }
        }

        NumberRenderer.drawNumber(graphics, Game.player.stats[0] + "", 21, 7, 2);
        if (selectedSuit != -1) {
            SpriteManager.drawActiveFrame(graphics, 21, 15);
            Equipment item = suitItems[selectedSuit];
            if (!suitItems[selectedSuit].isMaxLevel()) {
                switch(suitItems[selectedSuit].getSlot()) {
                    case 0:
                        SpriteManager.drawActiveFrame(graphics, 21, 16);
                        SpriteManager.drawActiveFrame(graphics, 21, 17);
                        SpriteManager.drawActiveFrame(graphics, 21, 18);
                        SpriteManager.drawText(graphics, item.getNextStat(4) + "", 21, 21, 17, 16764023, 0);
                        SpriteManager.drawText(graphics, item.getNextStat(6) + "", 21, 22, 17, 16764023, 0);
                        SpriteManager.drawText(graphics, item.getElementName(), 21, 23, 17, 16764023, 0);
                        break;
                    case 1:
                        SpriteManager.drawActiveFrame(graphics, 21, 19);
                        SpriteManager.drawActiveFrame(graphics, 21, 20);
                        SpriteManager.drawActiveFrame(graphics, 21, 24);
                        SpriteManager.drawText(graphics, item.getNextStat(5) + "", 21, 21, 17, 16764023, 0);
                        SpriteManager.drawText(graphics, item.getNextStat(7) + "", 21, 22, 17, 16764023, 0);
                        SpriteManager.drawText(graphics, item.getNextStat(1) + "", 21, 23, 17, 16764023, 0);
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Equipment popup (group 36). With detailOpen it shows previousItem while detailShowSecond is
     * set and selectedItem otherwise; without it, selectedItem or, if that is null, previousItem.
     * It then steps group 36 for whichever flag is set and finally draws its button hovers.
     */
    private static void drawDetailPopup(Graphics graphics) {
        if (detailOpen) {
            if (selectedItem != null && previousItem != null) {
                drawMenuGroup(graphics, 36);
                DialogRenderer.drawIcon(graphics, 36, 10, detailShowSecond ? previousItem.getBaseValue() : selectedItem.getBaseValue());
                if (equipCategory == 4) {
                    SpriteManager.drawText(graphics, detailShowSecond ? previousItem.getName() : selectedItem.getDisplayName(), 36, 11, 20, 16764536, -1);
                    SpriteManager.drawText(graphics, detailShowSecond ? previousItem.describe() : selectedItem.describe(), 36, 12, 20, 16764536, -1);
                } else {
                    SpriteManager.drawText(graphics, detailShowSecond ? previousItem.getName() : selectedItem.getDisplayName(), 36, 11, 20, -1, -1);
                    SpriteManager.drawText(graphics, detailShowSecond ? previousItem.describe() : selectedItem.describe(), 36, 12, 20, -1, -1);
                }

                if (detailShowSecond ? previousItem.attrs[6] == 0 : selectedItem.attrs[6] == 0) {
                    if (equipCategory == 4) {
                        SpriteManager.drawActiveFrame(graphics, 36, 5);
                    } else {
                        SpriteManager.drawActiveFrame(graphics, 36, 3);
                    }
                }

                // The discard frame is shown unless the selected item is bound or in use.
                if (selectedItem == null || !selectedItem.isBound() && !selectedItem.isUsed()) {
                    SpriteManager.drawActiveFrame(graphics, 36, 7);
                }
            }

            // With detailOpen, a completed step for detailPending clears detailOpen; a completed
            // step for detailShowSecond sets detailPending and clears itself, so the other step
            // follows.
            if (detailPending && TextRenderer.stepAnimation(36, true, false, false)) {
                detailOpen = false;
                return;
            }

            if (detailShowSecond && TextRenderer.stepAnimation(36, true, false, true)) {
                detailPending = true;
                detailShowSecond = false;
                return;
            }
        } else {
            if (selectedItem != null || previousItem != null && selectedItem == null) {
                drawMenuGroup(graphics, 36);
                DialogRenderer.drawIcon(graphics, 36, 10, selectedItem != null ? selectedItem.getBaseValue() : previousItem.getBaseValue());
                if (equipCategory == 4) {
                    SpriteManager.drawText(graphics, selectedItem != null ? selectedItem.getName() : previousItem.getDisplayName(), 36, 11, 20, 16764536, -1);
                    SpriteManager.drawText(graphics, selectedItem != null ? selectedItem.describe() : previousItem.describe(), 36, 12, 20, 16764536, -1);
                } else {
                    SpriteManager.drawText(graphics, selectedItem != null ? selectedItem.getName() : previousItem.getDisplayName(), 36, 11, 20, -1, -1);
                    SpriteManager.drawText(graphics, selectedItem != null ? selectedItem.describe() : previousItem.describe(), 36, 12, 20, -1, -1);
                }

                if (selectedItem != null ? selectedItem.attrs[6] == 0 : previousItem.attrs[6] == 0) {
                    if (equipCategory == 4) {
                        SpriteManager.drawActiveFrame(graphics, 36, 5);
                    } else {
                        SpriteManager.drawActiveFrame(graphics, 36, 3);
                    }
                }

                if (selectedItem == null || !selectedItem.isBound() && !selectedItem.isUsed()) {
                    SpriteManager.drawActiveFrame(graphics, 36, 7);
                }
            }

            // Without detailOpen the flags only step the animation; the scene 8 tap handler
            // changes them.
            if (detailShowSecond) {
                TextRenderer.stepAnimation(36, true, false, true);
            }

            if (detailPending) {
                TextRenderer.stepAnimation(36, true, false, false);
            }
        }

        // Button hovers: item 9 always, 6 only in the bag category, 4 only for gear not in use, 8
        // when discarding is allowed.
        if (pointerActive) {
            if (DialogRenderer.hitTest(36, 9, pointerX, pointerY)) {
                SpriteManager.drawActiveFrame(graphics, 36, 9);
            }

            if (DialogRenderer.hitTest(36, 6, pointerX, pointerY) && equipCategory == 4) {
                SpriteManager.drawActiveFrame(graphics, 36, 6);
            }

            if (DialogRenderer.hitTest(36, 4, pointerX, pointerY) && equipCategory != 4 && (selectedItem != null ? selectedItem.attrs[6] == 0 : previousItem != null && previousItem.attrs[6] == 0)) {
                SpriteManager.drawActiveFrame(graphics, 36, 4);
            }

            if (DialogRenderer.hitTest(36, 8, pointerX, pointerY) && (selectedItem == null || !selectedItem.isBound() && !selectedItem.isUsed())) {
                SpriteManager.drawActiveFrame(graphics, 36, 8);
            }
        }

    }

    /**
     * Equipment list: category frames and balances, the page label, the icons of the current page
     * and the popup. In the bag category, drawing also sets selectedItem to the entry at
     * equipSelected.
     */
    private static void drawCategoryList(Graphics graphics) {
        SpriteManager.drawActiveFrame(graphics, 20, 25);
        SpriteManager.drawActiveFrame(graphics, 20, 26);
        drawCoinText(graphics, 20, 28);
        drawIronText(graphics, 20, 29);
        SpriteManager.drawActiveFrame(graphics, 20, equipCategory + 3);
        int totalEntries = categoryItemIds[equipCategory].length;
        int pages;
        // Fifteen per page, rounded up: 16 items give 2 pages; none gives 0, which is raised to 1
        // so the label reads 1/1.
        if (totalEntries % 15 == 0) {
            pages = totalEntries / 15;
        } else {
            pages = totalEntries / 15 + 1;
        }

        pageCount = pages;
        if (pages == 0) {
            pageCount = 1;
        }

        if (pageCount > 0) {
            SpriteManager.drawText(graphics, pageIndex + 1 + "/" + pageCount, 20, 27, 17, 16764023, 0);
        }

        Equipment item;
        int i;
        if (equipCategory == 4) {
            if (selectedSlot != -1) {
                SpriteManager.drawActiveFrame(graphics, 20, selectedSlot + 8);
            }

            for(i = pageIndex * 15; i < categoryItemIds[equipCategory].length && i < (pageIndex + 1) * 15; ++i) {
                item = (Equipment)Game.heroes[0].bag.get("" + categoryItemIds[equipCategory][i]);
                int slot = i % 15 + 30;
                DialogRenderer.drawIcon(graphics, 20, slot, item.getBaseValue());
                NumberRenderer.drawCount(graphics, item.attrs[2] + "", slot);
                if (equipSelected == i) {
                    selectedItem = item;
                    if (equipViewMode != 2 && equipViewMode != 1) {
                        SpriteManager.drawText(graphics, item.describe(), 20, 20, 20, 62203, -1);
                    }
                }

                if (equipSelected != -1) {
                    SpriteManager.drawActiveFrame(graphics, 20, equipSelected + 20);
                }
            }
        } else {
            for(i = pageIndex * 15; i < categoryItemIds[equipCategory].length && i < (pageIndex + 1) * 15; ++i) {
                item = (Equipment)Game.heroes[0].equipped.get("" + categoryItemIds[equipCategory][i]);
                if (item.attrs[12] != 0 || item.attrs[13] == 1) {
                    SpriteManager.getSpriteBounds(20, i % 15 + 8);
                }

                DialogRenderer.drawIcon(graphics, 20, i % 15 + 8, item.getBaseValue());
                if (item.attrs[6] == 1) {
                    short[] slotBounds = SpriteManager.getSpriteBounds(20, i % 15 + 8);
                    graphics.drawImage(Game.equippedMark, slotBounds[0] + slotBounds[2] - SpriteManager.cameraX + 1, slotBounds[1] + slotBounds[3] - SpriteManager.cameraY + 3, 40);
                }
            }

            if (selectedSlot != -1) {
                SpriteManager.drawActiveFrame(graphics, 20, selectedSlot + 8);
            }
        }

        drawHighlightedItems(graphics, 20);
        drawDetailPopup(graphics);
    }

    /**
     * Stat panel of the equipment scene: item values, portrait, the statIndices stats and hovers
     * for groups 18 and 19.
     */
    private static void drawEquipStats(Graphics graphics) {
        DialogRenderer.drawValue(graphics, 19, 3, Game.heroes[0].slotItemId(22));
        DialogRenderer.drawValue(graphics, 19, 4, Game.heroes[0].slotItemId(23));
        DialogRenderer.drawValue(graphics, 19, 5, Game.heroes[0].slotItemId(26));
        DialogRenderer.drawValue(graphics, 19, 6, Game.heroes[0].slotItemId(24));
        short[] heroRect = SpriteManager.frameRect(19, 13);
        Game.player.getAnimation().draw(graphics, 0, heroPortraitFrame[0], heroRect[0] + 50, heroRect[1] + heroRect[3] - 15, false, Game.player.frameSet);
        Game.player.getAnimation().advance((short)0, heroPortraitFrame);

        for(int i = 0; i < statIndices.length; ++i) {
            NumberRenderer.drawNumber(graphics, Game.player.stats[statIndices[i]] + "", 19, i + 7, 8);
        }

        NumberRenderer.drawNumber(graphics, Game.player.stats[0] + "", 19, 14, 2);
        drawHighlightedItems(graphics, 18);
        drawHighlightedItems(graphics, 19);
    }

    static {
        // Starting values; -1 marks "no selection" in the selection fields.
        levelThresholds = new int[]{0, 100, 1500};
        shopDragState = -1;
        dealPending = false;
        equipSlotOrder = new byte[]{-1, -1, -1, -1, -1};
        lastSkillSlot = -1;
        lastBagSlot = -1;
        lastHeroSlot = -1;
        heroPortraitFrame = new short[2];
        statIndices = new short[]{3, 5, 6, 8, 13, 7};
        statusMessage = "";
        messageTicks = 0;
        equipScrollTick = 0;
        skillScrollTick = 0;
        helpOpen = false;
        hasActiveGame = false;
        exitLocked = false;
        pendingSkillType = 0;
        pendingSkillValue = 0;
        selectedMenuIndex = -1;
        dialogFlag = false;
        defaultTabs = 0;
        helpImageCache = null;
        selectedSkillGroup = -1;
        pendingGroup = -1;
        pendingSlot = -1;
        defaultTabCount = 4;
        statusMode = 0;
        pendingLevelValue = 0;
        maxSlotsValue = 31;
    }
}
