/*
 * Tracks achievement progress and unlocks entries of a fixed table. Game code calls
 * checkAchievement with a check code, and each case reads shared static game state: gold, combo,
 * kills, shop purchases, stage and map progress, and the per-run flags held here. Any met entry
 * that is not yet achieved goes to unlock, which marks AchievementData.achieved, grants the
 * reward, shows the entry name, plays a sound and records the id in unlocked. Each entry has the
 * form name|description||reward, which getName, getDescription and getReward split at the first |
 * and the first ||.
 */
package app.game;

import app.shop.Shop;
import app.sound.MusicManager;
import app.sound.SoundIds;

public final class AchievementManager {
	/**
	 * Counted up by each check with code 0 and compared with 100 and 300.
	 */
	public static int critCount;
	/**
	 * Read by check code 6; a false value at that point unlocks entry 24.
	 */
	public static boolean tookDamage;
	/**
	 * Read by check code 6; a false value at that point unlocks entry 21.
	 */
	public static boolean usedSupply;
	/**
	 * Recomputed by each check with code 6 from the player's current stats; true at 10 percent or
	 * below.
	 */
	public static boolean lowHealthFinish;
	public static boolean quickFinish;
	/**
	 * Compared with 8 by check code 7 to unlock entry 26.
	 */
	public static int demonizeCount;
	/**
	 * Indexed by achievement id, the same id used in AchievementData.achieved and in unlocked.
	 */
	public static final String[] entries={ 
		 "勇猛无匹|在战斗中暴击次数达到100次||经验：100，金钱：100  " ,//0
		 "嗜血魔兽|在战斗中暴击次数达到300次||经验：100，金钱：100",
		 "旅行者    |开启所有关卡地图||经验：100，金钱：100 ",//2
		 "美人如玉|完成大关卡：“宿命相逢”获得||经验：100，金钱：100",//3
		 "初显锋芒|完成大关卡：“吴中起事”获得||经验：100，金钱：100 ",//4
		 "破釜沉舟|完成大关卡：“巨鹿之战”获得||经验：100，金钱：100 ",//5
		 "势不可挡|完成大关卡：“关中之战”获得||经验：100，金钱：100 ",
		 "雷厉风行|完成大关卡：“大破彭越”获得||经验：100，金钱：100 ",
		 "暗度陈仓|完成大关卡：“韩地灭信”获得||经验：100，金钱：100 ",
		 "霸王在临|完成大关卡：“垓下会战”获得||经验：100，金钱：100 ",
		 "万物归墟|完成全部关卡获得||经验：100，金钱：100 ",
		 "略有富余|金币数量达到1000||经验：100，金钱：100 ",
		 "财大气粗|金币数量达到5000||经验：100，金钱：100 ",
		 "富甲天下|金币数量达到10000||经验：100，金钱：100 ",
		 "华丽连击|连击数达80||经验：100，金钱：100 ",
		 "完美连击|连击数达200||经验：100，金钱：100 ",
		 "梦幻连击|连击数达500||经验：100，金钱：100 ",
		 "渐入佳境|游戏时长超过20分钟||经验：100，金钱：100 ",
		 "感谢支持|游戏时长超过1小时||经验：100，金钱：100 ",
		 "尊贵玩家|游戏时长超过2小时||经验：100，金钱：100 ",
		 "至尊玩家|游戏时长超过3小时||经验：100，金钱：100 ",
		 "游刃有余|不使用任意补给品完成任意一个副本关卡||经验：100，金钱：100 ",
		 "速战速决|在3分钟之类完成任意一个副本关卡||经验：100，金钱：100 ",
		 "千钧一发|在10%血量以下完成任意副本关卡||经验：100，金钱：100 ",
		 "完美无伤|不受到任何伤害完成任意一个副本关卡||经验：100，金钱：100 ",
		 "千锤百炼|累积死亡达到30次||经验：100，金钱：100 ",
		 "魔王降临|任意一次副本关卡中魔化次数超过8次||经验：100，金钱：100 ",
		 "最强装备|使用玄铁将一件装备升级至顶级||经验：100，金钱：100 ",
		 "神兵出世|获得一件枪类神器||经验：100，金钱：100 ",
		 "霸王战甲|获得的一件防具神器||经验：100，金钱：100 ",
		 "武器收集者|获得所有武器||经验：100，金钱：100 ",
		 "铠甲收集者|获得所有铠甲||经验：100，金钱：100 ",
		 "一人之军|击杀敌方士兵超过100人||经验：100，金钱：100 ",
		 "无可匹敌|击杀敌方士兵超过200人||经验：100，金钱：100 ",
		 "战神|击杀敌方士兵超过500人||经验：100，金钱：100 "
		
	 }; 
	
	/**
	 * Ids of the entries unlocked at 100 crits, at 300 crits and when every map is open.
	 */
	private static final byte UNLOCK_CRIT_100=0;
	private static final byte UNLOCK_CRIT_300=1;
	private static final byte UNLOCK_MAP=2;
	/**
	 * Order in which achievements were unlocked; a free slot holds -1 (AchievementData.reset fills them), and with 30 slots an unlock
	 * past the thirtieth is still marked achieved but not recorded here.
	 */
	public static int[] unlocked = new int[30];

	/**
	 * Runs only check code 0, so every call also adds one to critCount.
	 */
	public static void checkAll() {
		checkAchievement((byte) 0);
	}


	/**
	 * The check code selects one group of related entries, and a code with no case does nothing.
	 * Every path returns false.
	 */
	public static boolean checkAchievement(byte index) {
		Shop.isSmsEnabled();
		switch (index) {
		case 0:{
			// Counted before the thresholds, so the hundredth call unlocks entry 0 and the three
			// hundredth unlocks entry 1.
			critCount++;
			if(!AchievementData.achieved[UNLOCK_CRIT_100]&&critCount>=100){
				unlock(UNLOCK_CRIT_100);
			}
			if(!AchievementData.achieved[UNLOCK_CRIT_300]&&critCount>=300){
				unlock(UNLOCK_CRIT_300);
			}
			break;
		}
		case 10:{
			boolean maxed=false;
			// Looks only at the currently selected suit item; reaching max level unlocks entry 27.
			if(GameScene.suitItems[GameScene.selectedSuit].isMaxLevel()){
				maxed=true;
			}
			if(!AchievementData.achieved[27]&&maxed){
				unlock((byte) 27);
			}
			break;
		}
		case 1:{
			boolean allOpened=true;
			// map 0 is not counted; every opened map from index 2 on also unlocks its own achievement
			for(int c=1;c<AchievementData.mapsOpened.length;c++){	
				// Map c unlocks entry c+1, so map 2 gives entry 3 and map 3 gives entry 4.
				if(c>=2&& AchievementData.mapsOpened[c] &&
						!AchievementData.achieved[c + 3 - 2]&&AchievementData.mapsOpened[c]){
					unlock((byte) (c + 3 - 2));
				}
				if(AchievementData.mapsOpened[c] == false){
					allOpened=false;
					
				}
			}
			// Entry 2 needs every map from index 1 on to be open; a single closed map clears
			// allOpened.
			if(!AchievementData.achieved[UNLOCK_MAP] && allOpened == true){
				unlock(UNLOCK_MAP);
			}
			break;
		}
		case 2:{
			// One flag per stage group; Progress.stagePassed may hold at most 8 groups, and group g
			// unlocks achievement g+3, so group 7 gives entry 10.
			boolean[] groupPassed={true,true,true,true,true,true,true,true};
			// A single unpassed stage clears its group's flag; groups beyond stagePassed.length
			// keep their initial true.
			for(int group=0;group<Progress.stagePassed.length;group++){
				for(int stage=0;stage<Progress.stagePassed[group].length;stage++){
					if(Progress.stagePassed[group][stage] == false){
						groupPassed[group] = false;
					}
				}
			}
			for(int group=0;group<groupPassed.length;group++){
				if(!AchievementData.achieved[group + 3] && groupPassed[group] == true){
					unlock((byte) (group + 3));
				}
			}
			
			break;
		}
		case 3:{
			// Thresholds are tested with >= in ascending order, so jumping straight to 10000 gold
			// unlocks entries 11, 12 and 13 in one call.
			if(!AchievementData.achieved[11]&&Game.gold>=1000){
				unlock((byte) 11);
			}
			if(!AchievementData.achieved[12]&&Game.gold>=5000){
				unlock((byte) 12);
			}
			if(!AchievementData.achieved[13]&&Game.gold>=10000){
				unlock((byte) 13);
			}
			break;
		}
		case 4:{
			if(!AchievementData.achieved[14]&&GameScene.maxCombo>=80){
				unlock((byte) 14);
			}
			if(!AchievementData.achieved[15]&&GameScene.maxCombo>=200){
				unlock((byte) 15);
			}
			if(!AchievementData.achieved[16]&&GameScene.maxCombo>=500){
				unlock((byte) 16);
			}
			break;
		}
		case 5:{
			// Both values come from GameUtil.timePart on the player's animTime. Entry 18 needs a
			// nonzero part 2, and entries 19 and 20 need at least 2 and 3.
			int hours=GameUtil.timePart((byte) 2,Game.player.animTime);
			int minutes=GameUtil.timePart((byte) 1,Game.player.animTime);
			if(!AchievementData.achieved[17]&&minutes>=20){
				unlock((byte) 17);
			}
			if(!AchievementData.achieved[18]&&hours>0){
				unlock((byte) 18);
			}
			if(!AchievementData.achieved[19]&&hours>=2){
				unlock((byte) 19);
			}
			if(!AchievementData.achieved[20]&&hours>=3){
				unlock((byte) 20);
			}
			break;
		}
		case 6:{
			// Both flags are reset first so a previous finish cannot carry over into this one.
			lowHealthFinish=false;
			quickFinish=false;
			// Ticks are divided by frames per second, then by 60. With frameMillis 50, 3600 ticks
			// give 3600/20/60 = 3 minutes, which still counts as quick because the test is <= 3.
			long minutes=GameScene.elapsedTicks/(1000L/Game.frameMillis)/60L;
			if(minutes<=3){
				quickFinish=true;
			}
			// Integer percentage of stats[2] over stats[3]: 9 of 100 gives 9 and sets the flag,
			// while 11 of 100 gives 11 and does not.
			if(Game.player.stats[2] *100/ Game.player.stats[3] <=10){
				lowHealthFinish=true;
			}
			if(!AchievementData.achieved[21]&&!usedSupply){
				unlock((byte) 21);
			}
			if(!AchievementData.achieved[22]&&quickFinish){
				unlock((byte) 22);
			}
			if(!AchievementData.achieved[23]&&lowHealthFinish){
				unlock((byte) 23);
			}
			if(!AchievementData.achieved[24]&&!tookDamage){
				unlock((byte) 24);
			}
			
			break;
			
		}
		case 7:{
			if(!AchievementData.achieved[25]&&SaveData.deathCount>=30){
				unlock((byte) 25);
			}
			if(!AchievementData.achieved[26]&&demonizeCount>=8){
				unlock((byte) 26);
			}
			break;
		}case 8:{
			// allWeapons and allArmor stay true only if every item of that row is purchased; anyWeapon
			// and anyArmor become 1 once any item in the row is.
			boolean allWeapons=true;
			int anyWeapon=0;
			for(int c=0;c<Shop.purchased[0].length;c++){
				if(Shop.purchased[0][c]==true){
					anyWeapon=1;
					
				}
				if(Shop.purchased[0][c]==false){
					allWeapons=false;
				}
			}
			boolean allArmor=true;
			int anyArmor=0;
			for(int c=0;c<Shop.purchased[1].length;c++){
				if(Shop.purchased[1][c]==true){
					anyArmor=1;
				}
				if(Shop.purchased[1][c]==false){
					allArmor=false;
				}
			}
			// An empty row leaves anyWeapon or anyArmor at 0 but the matching all-flag true, so
			// entry 30 or 31 unlocks while 28 or 29 does not.
			if(!AchievementData.achieved[28]&&anyWeapon==1){
				unlock((byte) 28);
			}
			if(!AchievementData.achieved[29]&&anyArmor==1){
				unlock((byte) 29);
			}
			if(!AchievementData.achieved[30]&&allWeapons==true){
				unlock((byte) 30);
			}
			if(!AchievementData.achieved[31]&&allArmor==true){
				unlock((byte) 31);
			}
			break;
			}
		case 9:{
			if(!AchievementData.achieved[32]&&Game.killCount>=100){
				unlock((byte) 32);
			}
			if(!AchievementData.achieved[33]&&Game.killCount>=200){
				unlock((byte) 33);
			}
			if(!AchievementData.achieved[34]&&Game.killCount>=500){
				unlock((byte) 34);
			}
			break;
		}
		}
		return false;
	}

	/**
	 * The name is the text before the first |. A negative index yields an empty string, while an
	 * index at or past entries.length throws.
	 */
	public static String getName(byte index) {
		String name = "";
		if (index >= 0) {
			int nameEnd = entries[index].indexOf("|");
			name = (new StringBuffer() ).append(entries[index].substring(0,nameEnd)).toString();
		}
		return name;
	}

	/**
	 * Returns the text between the first | and the first ||; unlike getName there is no guard for
	 * a negative index.
	 */
	public static String getDescription(byte index) {
		int start = entries[index].indexOf("|")+1;
		int end = entries[index].indexOf("||");
		return entries[index].substring(start, end);
	}

	/**
	 * Returns the text from after the first || to the end of the entry, trailing spaces included;
	 * empty for a negative index.
	 */
	public static String getReward(byte index) {
		String reward = "";
		if (index >= 0) {
			int start = entries[index].indexOf("||")+2;
			int end = entries[index].length();
			reward = entries[index].substring(start, end);
		}
		return reward;
	}

	public static boolean isUnlocked(byte id) {
		return AchievementData.achieved[id];
	}

	/**
	 * Returns true only the first time an id is unlocked; the reward of 100 experience and 100
	 * gold is granted only while a player exists.
	 */
	private static boolean unlock(byte id) {
		boolean result = false;
		if (!AchievementData.achieved[id]) {
			int slot = 0;
			result = true;
			// Marked achieved before the reward and message, so the guard in every check prevents
			// a second grant.
			AchievementData.achieved[id] = true;
			if (Game.player != null) {
				 Game.player.addExp(100);
				 Game.player.gainGold(100);
			}
			Game.showMessage(getName(id));
			MusicManager.effectPlayer.play(SoundIds.achievement);
			// remember the new achievement in the first free slot
			while (slot < unlocked.length) {
				if (unlocked[slot] == -1) {
					unlocked[slot] = id;
					return result;
				}
				++slot;
			}
		}
		return result;
	}
}
