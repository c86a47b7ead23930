/*
 * Sells weapons, armour and consumables through SMS billing orders, using parallel tables indexed
 * [category][item]. requestPurchase stores the chosen pair in selectedCategory and selectedItem
 * and places an order through PurchaseManager. purchaseSelected is then polled, and once
 * PurchaseManager reports state 100 it grants the stored item, flags one-time items in purchased,
 * shows a success message and saves. The purchased flags for consumables 3 and 4 are read back
 * through hasDemonTransform and hasVigorRestore.
 */
package app.shop;

import yc.chcq.appsms.mmzzly.CHCQAPP;
import app.game.AchievementManager;
import app.game.Effects;
import app.game.Equipment;
import app.game.Game;
import app.game.GameScene;
import app.game.SaveManager;
import app.sound.MusicManager;

public final class Shop {
    // Billing codes sent with an order, indexed like the item tables below
    private static final String[][] smsCodes = {
        {"PAYCODE_01", "PAYCODE_02", "PAYCODE_04", "PAYCODE_05", "PAYCODE_06"},
        {"PAYCODE_03", "PAYCODE_07", "PAYCODE_08", "PAYCODE_09", "PAYCODE_10"},
        {"PAYCODE_11", "PAYCODE_12", "PAYCODE_13", "PAYCODE_14", "PAYCODE_15", "PAYCODE_16", "PAYCODE_17", "null"}
    };

    public static int tapCount;
    public static int retryCount;
    /**
     * Rows 0 and 1 hold five entries and row 2 holds eight, matching the smsCodes rows; every
     * [category][item] table must keep this shape or lookups go out of bounds.
     */
    public static final String[][] confirmMessages = {
        {"购买天龙破城枪，点击确定将会发送一条2元短信，不含通信费。", "购买霹雳锐锋枪，点击确定将会发送一条5元短信，不含通信费。", "购买龙胆风牙枪，点击确定将会发送一条10元短信，不含通信费。", "购买幽冥玄火枪，点击确定将会发送一条15元短信，不含通信费。", "购买霸王烈焰枪，点击确定将会发送一条20元短信，不含通信费。"},
        {"购买腾龙甲，点击确定将会发送一条2元短信，不含通信费。", "购买雷霆甲，点击确定将会发送一条5元短信，不含通信费。", "购买刑天甲，点击确定将会发送一条10元短信，不含通信费。", "购买玄火甲，点击确定将会发送一条15元短信，不含通信费。", "购买七海蛟龙甲，点击确定将会发送一条20元短信，不含通信费。"},
        {"立即获得10枚玄铁晶石，点击确定将会发送一条0.1元短信，不含通信费。", "立即获得5000金币，点击确定将会发送一条5元短信，不含通信费。", "立即连升5级，点击确定将会发送一条5元短信，不含通信费。", "魔神降临，点击确定将会发送一条10元短信，不含通信费。", "活力恢复，点击确定将会发送一条10元短信，不含通信费。", "立即复活项羽，点击确定将会发送一条2元短信，不含通信费。", "立即获得20瓶天仙玉露（生命+500），点击确定将会发送一条5元短信，不含通信费。", "恭喜您成功通关游戏试玩关卡，只需6元购买正版，开启魔王变身，经历垓下之战等著名战役，体验一代霸王项羽传奇一生，我们将会赠送您500金钱以感谢您的支持，您的支持将是我们最大的动力。"}
    };
    public static final String[][] descriptions = {
        {"天龙破城枪。攻击100，暴击10，特效眩晕。", "霹雳锐锋枪。攻击120，暴击12。", "龙胆风牙枪。攻击150，暴击15。", "幽冥玄火枪。攻击180，暴击20，特效眩晕。", "霸王烈焰枪。攻击210，暴击25，特效燃烧。"},
        {"腾龙甲。防御30，生命加成150。。", "雷霆甲。防御40，回避10，生命加成150。", "刑天甲。防御50，回避15，生命加成200。", "玄火甲。防御50，生命加成300。", "七海蛟龙甲。防御50，回避20，生命加成450。"},
        {"立即获得10枚玄铁晶石。", "立即获得5000金币。", "立即连升5级。", "魔神降临。魔化值的消耗速度减半，恢复速度加倍。", "活力恢复，生命和怒气的恢复速度翻倍。", "立即复活项羽，仅需2元", "立即获得20瓶天仙玉露（生命+500）。",
            "恭喜您成功通关游戏试玩关卡，只需6元购买正版，开启魔王变身，经历垓下之战等著名战役，体验一代霸王项羽传奇一生，我们将会赠送您500金钱以感谢您的支持，您的支持将是我们最大的动力。"}
    };
    public static final String[][] itemNames = {
        {"天龙破城枪", "霹雳锐锋枪", "龙胆风牙枪", "幽冥玄火枪", "霸王烈焰枪"},
        {"腾龙甲", "雷霆甲", "刑天甲", "玄火甲", "七海蛟龙甲"},
        {"玄铁晶石", "富甲天下", "连升5级", "魔神降世", "活力恢复", "人物复活", "补充血量", "硬卡"}
    };
    public static final String[][] successMessages = {
        {"天龙破城枪购买成功", "霹雳锐锋枪购买成功", "龙胆风牙枪购买成功", "幽冥玄火枪购买成功", "霸王烈焰枪购买成功"},
        {"腾龙甲购买成功", "雷霆甲购买成功", "刑天甲购买成功", "玄火甲购买成功", "七海蛟龙甲购买成功"},
        {"购买玄铁成功", "购买金钱成功", "恭喜购买成功，人物等级已经提升5级", "魔化消耗减半,恢复加倍", "快速回复", "复活成功", "购买药水成功", "恭喜购买成功，继续畅游精彩冒险之旅"}
    };
    /**
     * True marks items that can be ordered again: rows 0 and 1 are all false, so each equipment
     * piece sells once, while consumables 0, 1, 2, 5 and 6 stay orderable after a purchase.
     */
    public static final boolean[][] freeItems = {
        new boolean[5],
        new boolean[5],
        new boolean[]{true, true, true, false, false, true, true, false}
    };
    /**
     * Set only for items whose freeItems entry is false, and checked by requestPurchase to refuse
     * a second order.
     */
    public static boolean[][] purchased = {new boolean[5], new boolean[5], new boolean[8]};
    public static final int[][] smsPrices = {
        {2, 5, 10, 15, 20},
        {2, 5, 10, 15, 20},
        {5, 5, 5, 10, 10, 2, 5, 6}
    };
    /**
     * Each coin price is 100 times the matching smsPrices entry, for example 15 becomes 1500.
     */
    public static final int[][] coinPrices = {
        {200, 500, 1000, 1500, 2000},
        {200, 500, 1000, 1500, 2000},
        {500, 500, 500, 1000, 1000, 200, 500, 600}
    };

    /**
     * Both stay -1 until requestPurchase runs; purchaseSelected indexes the tables with them, so
     * state 100 must not arrive before a request.
     */
    public static int selectedCategory = -1;
    public static int selectedItem = -1;

    /**
     * Returns true unconditionally.
     */
    public static boolean isSmsEnabled() {
        return true;
    }

    public static void purchaseSelected() {
        // State 100 marks a completed order; resetting it to 0 before granting keeps later polls
        // from granting the same item again.
        if (PurchaseManager.getState() == 100) {
            PurchaseManager.state = 0;

            int category = selectedCategory;
            int item = selectedItem;
            // Both equipment rows pass the stored indices straight into GameScene.shopItems, so
            // that table must line up with the price tables.
            if (category == 0) {
                Game.player.addEquipped(GameScene.shopItems[category][item], false, null);
            }
            if (category == 1) {
                Game.player.addEquipped(GameScene.shopItems[category][item], false, null);
            }
            // Items 3 and 4 have no branch here; their only effect is the purchased flag set
            // below, which hasDemonTransform and hasVigorRestore read.
            if (category == 2) {
                if (item == 0) {
                    Game.iron += 10;
                }
                if (item == 1) {
                    Game.gold += 5000;
                }
                if (item == 2) {
                    Game.player.levelUp(5);
                }
                // Revive: clears effects and the dead and hidden flags, copies stats 5 into 4 and
                // 3 into 2, sets the player status, then resumes music.
                if (item == 5) {
                    Effects.reset();
                    Game.player.clearFlag(16384);
                    Game.player.clearFlag(8192);
                    Game.player.stats[4] = Game.player.stats[5];
                    Game.player.stats[2] = Game.player.stats[3];
                    Game.player.setState((short) 17);
                    Game.setState((byte) 4);
                    MusicManager.resumeMusic();
                }
                if (item == 6) {
                    Equipment potion = Equipment.create((short) 0, (short) 4);
                    Game.player.addBagItem(potion, 20);
                    Game.setState((byte) 4);
                }
                // freeItems[2][7] is false, so the general step below sets this flag again; this
                // branch also adds 500 gold.
                if (item == 7) {
                    purchased[2][7] = true;
                    Game.gold += 500;
                    Game.setState((byte) 4);
                }
            }

            // Example: category 2 item 1 is repeatable, so only the 5000 gold is granted and no
            // flag is set; category 0 item 4 is not, so it becomes purchased and a later request
            // for it shows the already-bought message.
            if (!freeItems[category][item]) {
                purchased[category][item] = true;
            }

            Game.successMessage = successMessages[category][item];
            // Revive reports through showMessage, while every other item raises the showSuccess
            // flag.
            if (item == 5 && category == 2) {
                Game.showMessage(Game.successMessage);
            } else {
                Game.showSuccess = true;
            }

            AchievementManager.checkAchievement((byte) 8);
            AchievementManager.checkAchievement((byte) 3);
            SaveManager.save("RMS_SJF_SMS", SaveManager.slot);
            // Revive skips this second save key; every other item writes both.
            if (item != 5 || category != 2) {
                SaveManager.save("RMS_SJL_ROL_HD2", SaveManager.slot);
            }
        }

        // State -1 is cleared back to 0 without granting anything.
        if (PurchaseManager.getState() == -1) {
            PurchaseManager.state = 0;
        }
    }

    /**
     * True once consumable 3 has been granted; because it is not repeatable, the flag stays set.
     */
    public static boolean hasDemonTransform() {
        return purchased[2][3];
    }

    public static boolean hasVigorRestore() {
        return purchased[2][4];
    }

    public static boolean requestPurchase(int category, int item) {
        boolean ok = false;
        // At max level, the level-up item is refused before the selection is stored, so no order
        // is placed.
        if (category == 2 && item == 2 && Game.player.isMaxLevel()) {
            Game.showMessage("等级已满");
        } else {
            selectedCategory = category;
            selectedItem = item;
            if (freeItems[category].length > 0) {
                if (freeItems[category][item]) {
                    PurchaseManager.order(CHCQAPP.instance, smsCodes[category][item]);
                    ok = true;
                } else if (!freeItems[category][item] && !purchased[category][item]) {
                    PurchaseManager.order(CHCQAPP.instance, smsCodes[category][item]);
                    ok = true;
                } else {
                    Game.showMessage("已经购买");
                }
            } else {
                ok = true;
            }
        }
        // True means an order was placed, not that it was paid; the grant happens later in
        // purchaseSelected.
        return ok;
    }

    public static void clearSmsState() {
        PurchaseManager.release();
    }
}
