/*
 * Holds the client's shared game state: static tables parsed from /data text files, static login
 * and account fields, and one lazily created instance with the role list, currencies, counters and
 * server-based countdowns. At startup loadAllConfigs and loadAllConfigs2 parse the tables.
 * loadRoleInfo keeps the login reply and sets the server clock offset, setTeamDataByJson builds
 * and orders the roles, and applyOtherData fills the counters and starts the timers. Counter
 * methods such as addMoney change a value, clamp it, and write an ActionLogger entry only when
 * logKind is nonzero. getServerTime reads the offset, so time-based code needs setServerTimeByJson
 * first; release drops the instance so getInstance builds a fresh one.
 */
package com.eldato.XianMo_OL;

import android.content.Context;
import android.util.Log;

import com.eldato.UI.ArenaScreen;
import com.eldato.UI.BossMapScreen;
import com.eldato.UI.ChatPanel;
import com.eldato.UI.CrossServerContestView;
import com.eldato.UI.DialogManager;
import com.eldato.UI.EventPanel;
import com.eldato.UI.ExchangeActivityView;
import com.eldato.UI.FactionTurnPanel;
import com.eldato.UI.FlowerPhotoScreen;
import com.eldato.UI.GiftInfo;
import com.eldato.UI.GuildPanel;
import com.eldato.UI.ListItem;
import com.eldato.UI.MeleeBattle;
import com.eldato.UI.MemberWindow;
import com.eldato.UI.PowerPanel;
import com.eldato.UI.PvpFaction;
import com.eldato.UI.QualifyPanel;
import com.eldato.UI.RaceScene;
import com.eldato.UI.RankPanel;
import com.eldato.UI.UiDialog;
import com.eldato.engine.GameUtil;
import com.eldato.engine.SoundPlayer;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameData {
	/**
	 * Rows of /data/emotion.txt, read once by loadEmotions and kept until the process ends.
	 */
	static String[][] emotions;
	public static int fubenNpcNumber;
	public static int fuben2NpcNumber;
	public static int recruitNpcNumber;
	public static String loginUrl;
	public static String regUrl;
	public static String[] inBattleTexts;
	public static String winText;
	public static String loseText;
	public static boolean loginFlag;
	/** 服务器和客户端的时间差（毫秒） */
	public static long serverTimeOffset;
	public static JSONObject extraJson;
	/**历练任务可用次数*/
	public static int rewardTaskTotal;
	public static String statusText;
	/**
	 * helpIds, helpTexts and helpTitles are parallel: index i of each comes from one row of
	 * help.txt, and getHelpText and getHelpTitle find that index by id.
	 */
	private static int[] helpIds;
	private static String[] helpTexts;
	private static String[] helpTitles;
	/**
	 * The alert arrays are parallel, one index per alert.txt row; checkAlerts removes fired rows
	 * from all of them together, so they must keep equal lengths.
	 */
	private static int[] alertIds;
	private static String[] alertTitles;
	private static String[] alertTexts;
	/**
	 * Each row is the split condition column: element 0 picks the test (1 level equals, 2 task
	 * finished, 3 city unlocked) and element 1 is its argument.
	 */
	private static int[][] alertConditions;
	private static int[] alertTimes;
	/**信息提示*/
	private static byte[] alertShown;
	/**
	 * Type column of maskword.txt, parallel to maskWords; type 1 or 2 picks maskPrefix1 or
	 * maskPrefix2 when loadMaskWords builds the pattern, and any other type leaves the word out.
	 */
	private static int[] maskWordTypes;
	private static String[] maskWords;
	/**
	 * The alternation built by loadMaskWords; replaceMaskWord checks its length so an empty
	 * pattern masks nothing.
	 */
	private static String maskWordRegex;
	private static Pattern maskPattern;
	public static String[][] soundTable;
	public static int[] musicIds;
	public static String[] compareChatWords;
	/**
	 * Set by the constructor itself and cleared by release; getInstance recreates it whenever it
	 * is null.
	 */
	private static GameData instance;
	public static int extraCount;
	public static String[] extraNames;
	public static String[] extraValues;
	public static boolean[] extraFlags;
	public static boolean[] extraFlags2;
	public static String accountId;
	public static String accountToken;
	public static boolean stateFlag;
	public static boolean modeFlag;
	public static boolean tipFlag;
	public static boolean loadFlag;
	public static boolean syncFlag;
	/**当前可用的充值方式*/
	public static int[] chargeMethods;
	public static String serverText;
	public static int spareStaticS;
	public static String spareStaticT;
	public static String spareStaticU;
	public static String spareStaticV;
	public static int spareStaticW;
	/**
	 * Part of the local storage key accountId_saveSlot that loadGameData and saveGameData both
	 * use, so each slot keeps its own record.
	 */
	public static int saveSlot;
	private static final String LOG_TAG = GameData.class.getSimpleName() + " ";
	public static String versionName = "1.00";
	public static String versionCode = "0";
	public static String storeName = "";
	public static String storePath = "";
	public static String recordName = "";
	/**
	 * Index of the main role in teamRoles; sortTeamRoles puts roles[selfIndex] first, and most
	 * role lookups here read this index.
	 */
	public static byte selfIndex = 0;
	public static int initialSlots = 20;
	/**
	 * Energy below this value runs the half-hour regeneration countdown; when addEnergy ends at or
	 * above it, the countdown is stopped.
	 */
	public static short energyThreshold = 200;
	public static int initialCount = 5;
	private static Timer gameTimer = new Timer();
	public static boolean enabledFlag = true;
	/**
	 * Inserted after every character but the last of a type 1 mask word (the next field does the
	 * same for type 2); while a prefix is empty, words of its type stay out of the pattern.
	 */
	private static String maskPrefix1 = "";
	private static String maskPrefix2 = "";
	public static int type0 = 0;
	public static int type1 = 1;
	public static int type2 = 2;
	public static int type3 = 3;
	public static int type4 = 4;
	public static int type5 = 5;
	public static int type6 = 6;
	public static int type7 = 7;
	public static int type8 = 8;
	public static int type9 = 9;
	public static int type10 = 10;

	/**
	 * Looked up in the reward task VIP table by getRewardTaskTimesLimit; set from the player block
	 * in applyOtherData.
	 */
	public int vipLevel;
	public Countdown mainTimer;
	public boolean firstRecharge;
	public int rechargeRmb;
	public int[] ownedIds;
	/**
	 * The role list built by setTeamDataByJson and ordered by sortTeamRoles; the main role sits at
	 * selfIndex, and most readers check both the array and that entry for null first.
	 */
	public AttributeNames[] teamRoles;
	public AttributeNames[] otherRoles;
	/**
	 * One array for bag and storage: getFreeBagSlots counts items whose marked flag is set,
	 * getFreeStorageSlots counts the others.
	 */
	public GameItem[] bagItems;
	public int lastCityId;
	public int allowNewCityNum;
	public int copyMapNum;
	public int copyMapKillTimes;
	public int pendingCount;
	/**招仙灵次数*/
	public int callGpTimes;
	public int bonusCount;
	/**重置时间戳*/
	public long resetDate;
	/**
	 * Counts down to resetDate and then calls MapReloadListener; applyOtherData creates and
	 * registers a new one on each call.
	 */
	public Countdown resetTimer;
	public DataEntry[] entries;
	public int[] blessingIds;
	public int mountStuff;
	public int[] equipSoulStuffs;
	public int eqMoraTimes;
	public int farmCoinAm;
	public int buAm;
	public int loginDays;
	public int liveness;
	public int dailyCount;
	public long onlineAwardLen;
	public Countdown onlineTimer;
	public byte onlineAwardNum;
	public boolean awardFlag;
	public boolean noticeFlag;
	/**是否已经领过钱*/
	public boolean getSalary;
	public long meriFinishTime;
	public Countdown meridianTimer;
	/**招募阶段*/
	public int recruitPhase;
	public int recruitZone;
	/**打坐状态(-1没开启，0没打坐，1打坐)*/
	public int prState;
	public long prExpTime;
	public Countdown prTimer;
	/**打坐时间上限*/
	public int prMaxTime;
	public int prExp;
	public long energyStartTime;
	/**半小时加体力的倒计时*/
	public Countdown energyTimer;
	public int dayTaskAccepted;
	public int dayTaskRemainTime;
	public int jjcAwardRanking;
	public int jjcAmount;
	/**竞技场奖励发放时间*/
	public long jjcAwardIssueTime;
	public Countdown jjcTimer;
	public boolean jjcAwardHave;
	public int jjcReputation;
	public int jjcMoney;
	public int freeLottery;
	public int spiritDebris;
	public int spiritRole;
	public int spiritFree;
	public String[] photoNames;
	public String[] photoThumbs;
	public String[] photoDescs;
	public int totalFlower;
	public int weekFlower;
	public boolean givedFlower;
	public int mysteryRef;
	public Countdown mysteryTimer;
	public int shareCount;
	public boolean hasScrimSelf;
	public int scrimSlot6;
	public int scrimSlot4;
	public int scrimSlot9;
	public int scrimSlot10;
	public JSONArray rankList;
	public AttributeNames[] towerPartners;
	public boolean hasTowerData;
	public long worldBossRank;
	public String[][] worldBossRankTable;
	public int worldBossPhase;
	public long worldBossTime;
	public int worldBossHp;
	public int worldBossDamage;
	public AttributeNames[] towerRoles;
	public int worldBossY;
	public Prop[] props;
	public int escortCount;
	public int robCount;
	public int helpCount;
	public FriendInvitePanel escortPanel;
	public FriendInvitePanel robPanel;
	public FriendInvitePanel[] escortPanels;
	public int refreshCount;
	public int escortLevel;
	public int buyMoneyAm;
	public int buyEnergyAm;
	public int crossRank;
	public String[][][] textTable3;
	public int[] valueList;
	public String[][] textTable;
	public String[][][][] rewardTree;
	public String[][][][] rankTree;
	public String[][] infoTable;
	public Countdown activityTimer;
	public Countdown bossTimer;
	public Countdown battleTimer;
	public Countdown eventTimer;
	public Countdown refreshTimer;
	public Countdown questTimer;
	public JSONArray photos;
	public int bossCount;
	public long bossStartTime;
	public int rankValue;
	public long rankTime;
	public int teamCount;
	public int extraPoints;
	public int bonusPoints;
	public int rewardPoints;
	public AnimatedNumber moneyView;
	public AnimatedNumber coinView;
	public AnimatedNumber reputationView;
	public String[] worldBossMaps;
	public String worldBossMusic;
	public int[] enterPos;
	public int[] moveRange;
	public String[] worldBossIds;
	public short[] worldBossRange;
	public boolean worldBossMove;
	public String[] worldBossHeads;
	public int[] enemyNums;
	public int[] enemyPos;
	public String[][] worldBossSprites;
	public int[][] worldBossLastRanks;
	public String[] worldBossNames;
	public int copyMapCity;
	public int copyMapFloor;
	public int oArtPhase;
	public int rewardTaskCount;
	public long oArtStartTime;
	/**历练任务次数倒计时*/
	public Countdown rewardTaskTimer;
	public int lastOArtNum;
	public int oArtState;
	public boolean giftChecked;
	public int giftCount;
	public int giftIndex;
	public GiftInfo[] giftItems;
	public boolean hasGift;
	public Timer giftTimer;
	public boolean petFlag;
	public Pet[] pets;
	public Pet petCurrent;
	public boolean petReady;
	public long petTime;
	public int petCount;
	public int petIndex;
	public long feedTime;
	public int feedCount;
	public int feedIndex;
	public long trainTime;
	public int trainCount;
	private int doubleLotteryCount;
	private long spiritExpCount;
	private int[] partnerUpStuffs;
	/**
	 * Server opening time from the player block, the base of getOpenDays and
	 * getServerDaysSinceOpen; those read it through the instance, so it is 0 until applyOtherData
	 * runs.
	 */
	private long openTime;
	/**次数表VIP等级部分*/
	private byte[] rewardTaskVipLevels;
	/**次数表次数部分*/
	private byte[] rewardTaskTimes;
	/**下次获取任务间隔时间（分钟）*/
	private int rewardTaskInterval;
	public int[] worldBossListIds;
	public String[] worldBossStartTimes;
	public int worldBossSustainTime;
	private int buyCoinCount;
	private long moneyCount;
	private int coinAmount;
	private long expPoolCount;
	private int reputationCount;
	private int seeCount;
	private int soulCount;
	/**
	 * Starts at the cap so that, before server data arrives, addEnergy sees no regeneration to
	 * run.
	 */
	private int energyCount = GameData.energyThreshold;
	public int callGpMul = 1;
	/**
	 * getRemainingBlessings subtracts the number of blessingIds from this.
	 */
	public int maxBlessings = 3;
	public int mosaicFreeAm = 2;
	public int mosaicAm = 0;
	public int pageIndex = 1;
	public int crossStatus = -1;
	/**
	 * The constructor replaces this with a 4 by 1 table.
	 */
	public int[][] slotTable;
	/**
	 * Counts indexed directly by kind (kind 0 is index 0, unlike the 1-based stuff arrays);
	 * setItem grows the array to fit any new kind.
	 */
	private int[] itemCounts;
	// Members that the callers across the tree read and write.
	public static String account;
	public static String password;
	public static String roleId;
	/** 登录成功后服务器给的用户标识，之后的请求、心跳和推送连接都带着它 */
	public static String userId;
	public static String resVersion;
	public static String[] userNames;
	public static boolean rememberPassword;
	public static boolean autoLogin;
	public static String[] passwords;
	public static boolean[] rememberFlags;
	public static boolean[] autoLoginFlags;
	public static String userDataFile;
	public static boolean isSingleServer;
	public static int serverId;
	public static String roleName;
	public static byte roleSex;
	public static String serverName;
	public static String lastUserName;
	public static int lastUserIndex;
	public static String loginMusic;
	public static int defaultFontSize;
	public static int defaultTextSize;
	public static String soundA;
	public static String soundB;
	public static String soundWin;
	public static String soundLose;
	public static String noticeSoundId;
	public static String forgeSound;
	/** The battle music, one picked at random a battle (the placeholder data has none: one empty name, which plays nothing). */
	public static String[] battleSounds = { "" };
	public static String countdownSound;
	/** The taunts a spar's show-off (801) adds, one picked at random (the placeholder data has none: one empty text). */
	public static String[] scrollTexts = { "" };
	/** Stamina a copy costs, entered or swept (WipeView counts 5 a sweep); perWipeCost is the same cost. */
	public static int staminaPerWipe = 5;
	public static String levelUpSoundId;
	public static int clientVersion;
	public static String userOption;
	public static int userExtra;
	public static boolean isSimpleServerList;
	public static boolean idCardBound;
	public static boolean phoneBound;
	public static boolean emailBound;
	public static boolean acceleratorWhitelisted;
	public static String lastAccount;
	public static int virtualServerId;
	public static int lastServerId;
	public static String SOUND_EFFECT;
	public static int roleLevelAnim;
	public static int nameFontSize;
	public static String serverAddress;
	public static int serverPort;
	public static int dailyRewardNpcId;
	public static int attrPower;
	public static int EFFECT_LEVEL_UP;
	public static int perWipeCost = 5;
	public static String confirmSound;
	public static String cancelSound;
	public static int bigTextSize;
	public static String soundCopper;
	public static String soundEnergy;
	public static String soundCoin;
	public static String SOUND_UPGRADE;
	public static String SOUND_ACTIVATE;
	public static int serverFlag;
	public static int formationEvent;
	public static int stateConfirm;
	public static int stateWait;
	public static String FIRST_RESULT_SOUND;
	public static String SECOND_RESULT_SOUND;
	public static int textSize;
	public static JSONObject loginData;
	public static int targetRoleId;
	public static int levelUpEffect;
	public static String completeTaskSound;
	public static String acceptTaskSound;
	public static String rewardSound;
	public static boolean firstCheckPassed;
	public static boolean secondCheckPassed;
	public static boolean thirdCheckPassed;
	public static int copyId;
	public static int taskNpcId;
	public static int npcDialogData;
	public static TextListener defaultListener;
	public int beans;
	public int soulFragments;
	public FriendManager[] friends;
	public int maxPartners;
	public int rank;
	public boolean activityDone;
	public boolean offline;
	public boolean rankLoaded;
	public boolean rankFlag;
	public JSONArray rankInfo;
	public long lastTickTime;
	public int mineSlotId;
	public long hpRecoverTime;
	public int hpPercent;
	public long peaceEndTime;
	public long occupyStartTime;
	public int mineAreaNum;
	public int memberCount;
	public long actionRecoverTime;
	public int hpRestoreCount;
	public int mineIncome;
	public boolean mineDataLoaded;
	public int peaceCount;
	public int actionPoints;
	public long mineEventEndTime;
	public int targetLandId;
	public long landStartTime;
	public int targetBlockId;
	public int energy;
	public int occupyCount;
	public int mineCount;
	public int power;
	public long powerRecoverEnd;
	public long protectEnd;
	/** The pet block's three counts (Pet.loadServerPetData): luck charms (幸运符), high luck charms and realm pills (境界丹). */
	public int goldCount;
	public int coinCount;
	public int bindCoinCount;
	public String[][][] rankTable;
	public String[][][][] guessHistory;
	public String[][][][] knockoutData;
	public int guessRound;
	public int[][] areaSignupCounts;
	public Countdown crossServerTimer;
	public String[][] battleResults;
	public String[][] champions;
	public String[][][] prelimRanks;
	/** The contest's players left per area (four), drawn before any reply or push has counted them. */
	public int[] remainingCounts = new int[4];
	public Escort[] escortList;
	public Escort ownEscort;
	public Escort helpEscort;
	public int gallantsHelpTimes;
	public boolean flowerSentToday;
	public int photoInfo;
	public AttributeNames[] team;
	public int achievementCount;
	public int spareCount;
	public String achievementRecord;
	public int[] blessedFriends;
	public int luckPoints;
	public int vitality;
	public int crossServerActivity;
	public int points;
	public int freeRefineLimit;
	public int freeRefinesUsed;
	public int goldHarvestCount;
	public int soulFragmentCount;
	public int dailyHarvestCount;
	public Image iconBar2;
	public Image iconBar1;
	public Image iconBar3;
	public int fragments;
	public int flowerCount;
	public AttributeNames[] fieldRoles;
	public boolean pendingNotice;
	public int meleePrestige;
	public int meleeSeal;
	public int meleeSealTotal;
	public int meleePrestigeTotal;
	public boolean meleeJoined;
	public JSONArray meleeRanking;
	public int superBattleCurrentWinning;
	public int superBattleHighWinning;
	public int superBattleCurrentRe;
	public int superBattleMoney;
	public boolean superBattleInProgress;
	public int refineLevel;
	public Countdown flipCooldown;
	public boolean bonusUnlocked;
	public Countdown everydayInfo;
	public String[][][][] contestRecords;
	public boolean rewardPending;
	public int summonsToday;
	public int dailySummonLimit;
	public int currentCount;
	public int maxCount;
	public Countdown upgradeCooldown;
	public AttributeNames[] roleList;
	public String[][][][] playerInfo;
	public String[] bossImagePaths;
	public CharacterData[] enemyBox;
	public int bossLevel;
	public long bossHpLeft;
	public String[] bossSnapshot;
	public int targetId;
	public int bossWarnMinutes;
	public AttributeNames[] enemyPositions;
	public long myDamageRecord;
	/** The boss battle's enemy positions, from the boss fight reply. */
	public int[] bossBattleConfig;
	public int[][] worldBossAward;
	/** The countdown that the account logout drops from DialogManager (LogoutCallback). */
	public Countdown currentDialog;
	public boolean changeFlag;
	public int stars;
	public int currentMapId;
	public int mineLockFlag;
	public int meleeScore;
	public int meleeWins;
	public int meleeLosses;
	public int meleeRank;
	public Countdown giftCountdown;
	public long giftEndTime;
	public String[][] worldInfo;
	public int worldState;
	public AnimatedNumber couponDisplay;
	public int crossServerState;
	public int pendingTaskId;
	public int pendingTaskState;
	public boolean privilegeRebateClaimed;
	public boolean privilegeRebateOpen;
	public int copyMapId;
	public int copyMapStep;
	public boolean hasNewReward;
	public int maxCityId;
	public AttributeNames[] cityPlayers;
	public boolean onlineRewardDone;
	public boolean onlineRewardReady;
	public GameItem[] items;
	public int maxTaskStage;
	public boolean privilegeClaimed;
	public int tipIconMode;
	public AttributeNames[] floatRoles;
	public short[] spawnArea = {100, 300, 1500, 140};
	public int bestCopyId;
	public int bestCopyWave;
	public int changeMapByOrder;
	public AttributeNames[] npcs;
	public int pendingDrops;
	public int summonFreeUsed;
	public int summonStep;
	public int summonFreeLeft;
	public int staminaBuyTimes;
	public int arenaChallengesLeft;
	public int arenaBuyTimes;
	public int arenaWinTimes;
	public int arenaFreeRefreshes;
	public int signInRewardTaken;
	public int donateTimes;
	public int worshipTimes;
	public boolean dailyChanged;
	public int escortTimes;
	public int robTimes;
	public int rescueTimes;
	public int prayTimes;
	public String[][] dailyRecords;
	public boolean luckyDrawn;
	public int luckyDrawTimes;
	public int giftTimes;
	public int treasureTimes;
	public int treasureBuyTimes;
	public int bossState;
	public int bossHours;
	public int bossExp;
	public boolean awardPending;

	/**
	 * Construction registers the object as instance, which getInstance relies on since it discards
	 * the result of new. upgradeCooldown is created finished with no listener, so it reports done
	 * until something resets it; DialogManager must already exist at this point.
	 */
	private GameData() {
		slotTable = new int[4][1];
		instance = this;
		upgradeCooldown = new Countdown(DialogManager.getInstance(), 0L, null);
		upgradeCooldown.setFinished(true);
	}

	/**
	 * The key joins account and slot, so account 7 in slot 1 reads record "7_1". A missing record
	 * only logs; RaceScene.readData parses the bytes, and any exception from storage or parsing is
	 * printed and dropped, leaving earlier state as it was.
	 */
	public static void loadGameData() {
		try {
			byte[] bytearr = LocalStorage.load(accountId + "_" + saveSlot);
			if(bytearr != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(bytearr);
				RaceScene.readData(new DataInputStream(bais));
			} else {
				DebugLog.log(LOG_TAG, "loadGameData", "");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirror of loadGameData: RaceScene.writeData fills an in-memory stream whose bytes are stored
	 * under the same accountId_saveSlot key, so the write and read sides must agree on field
	 * order. Storage or write failures are printed and swallowed.
	 */
	public static void saveGameData() {
		try {
			String key = accountId + "_" + saveSlot;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			RaceScene.writeData(new DataOutputStream(baos));
			byte[] bytearr = baos.toByteArray();
			if(bytearr != null) {
				LocalStorage.save(key, bytearr);
			} else {
				DebugLog.log(LOG_TAG, "saveGameData", "");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one regex alternation of mask words, once: the null check skips rebuilding, and
	 * loadAllConfigs2 clears maskWords to force a reread. A word longer than one character gets
	 * its type's prefix after every character except the last and except backslashes, so an escape
	 * such as \. stays whole; for word "abc" and prefix P the piece is aPbPc. One-character words
	 * go in unchanged.
	 */
	public static void loadMaskWords() {
		if(maskWords == null) {
			maskWords = null;
			String fileStr = GameUtil.readFile("/data/maskword.txt");
			String[][] temp = GameUtil.parseTable(fileStr, "maskword:", "end", null, "\t");
			if(temp != null) {
				for(int i = 0; i < temp.length; i++) {
					maskWordTypes = CommonUtil.append(maskWordTypes, CommonUtil.parseInt(temp[i][0]));
					maskWords = GameUtil.append(maskWords, temp[i][1]);
				}
			}

			String str = null;
			StringBuilder builder = new StringBuilder();

			String word = null;
			int maskWordType;
			String prefix = "";
			// Walks the two parallel arrays only up to the shorter one, so a type without a
			// matching word, or a word without a type, is ignored.
			for(int i = 0; maskWords != null && maskWordTypes != null && i < maskWords.length && i < maskWordTypes.length; i++) {
				maskWordType = maskWordTypes[i];
				word = maskWords[i];

				if(maskWordType == 1) {
					prefix = maskPrefix1;
				} else if(maskWordType == 2) {
					prefix = maskPrefix2;
				} else {
					prefix = "";
				}

				if(word != null && !prefix.equals("")) {
					String str2 = "";
					if(word.length() > 1) {
						str = "";
						String subStr = null;
						for(int j = 0; j < word.length(); j++) {
							subStr = word.substring(j, j + 1);
							// The last character and any backslash are copied without the prefix;
							// every other character is followed by it.
							if(j != word.length() - 1
									&& subStr != null
									&& !subStr.equals("\\")) {
								subStr += prefix;
							}
							str += subStr;
						}
						str2 = str;
					} else {
						str2 = word;
					}

					// Separates alternatives; the test is on the row index, so only a piece from
					// the file's final row is written without a bar.
					if(i != maskWords.length - 1) {
						str2 += "|";
					}

					builder.append(str2);
				}
			}

			// With both prefixes empty, as they start out, every row is skipped and the regex is
			// the empty string.
			maskWordRegex = builder.toString();

			DebugLog.log(LOG_TAG, "" + maskWordRegex);

			// Compiled here once; replaceMaskWord compiles it itself only if this step has not
			// run.
			if(maskWordRegex != null) {
				maskPattern = Pattern.compile(maskWordRegex);
			}
		}
	}

	/**
	 * Registers each soundTable row's file (column 1, under /music/) with a new SoundPlayer and
	 * keeps the returned handle in musicIds at the row's index, so musicIds[i] plays row i. It
	 * needs loadSetting to have filled soundTable; without it nothing happens and the App's sound
	 * list is left as it was.
	 */
	public static void loadMusic() {
		if(soundTable != null) {
			musicIds = new int[soundTable.length];
			SoundPlayer soundList = new SoundPlayer(10);
			for(int i = 0; i < musicIds.length; i++) {
				musicIds[i] = soundList.add("/music/" + soundTable[i][1]);
			}
			App.getInstance().setSoundList(soundList);
		}
	}

	/**
	 * Tears down per-login state: clears the city scene, hands resource freeing to the game view's
	 * GL thread, closes all dialogs, unhooks the task and action callbacks so they stop calling
	 * into old objects, and finally drops the instance so the next getInstance starts with zeroed
	 * counters. Static fields such as tables and account data are kept.
	 */
	public static void release() {
		CityScene.clear();
		App.getInstance().getGameView().runOnGlThread(new ResourceReleaseTask());
		if(DialogManager.getInstance() != null) {
			DialogManager.getInstance().closeAll();
		}
		if(Task.taskManager != null) {
			Task.taskManager.listener = null;
			Task.taskManager.callback = null;
		}
		if(ActionHandler.instance != null) {
			ActionHandler.instance.callback = null;
		}
		instance = null;
	}

	/**
	 * Columns are id, text and title. The null check makes this run once; a file with no rows
	 * leaves helpIds null, so the next call reads the file again.
	 */
	private static void loadHelp() {
		if(helpIds == null) {
			String fileStr = GameUtil.readFile("/data/help.txt");
			String[][] temp = GameUtil.parseTable(fileStr, "help:", "end", null, "\t");
			if(temp != null) {
				for(int i = 0; i < temp.length; i++) {
					helpIds = GameUtil.append(helpIds, GameUtil.parseInt(temp[i][0]));
					helpTexts = GameUtil.append(helpTexts, temp[i][1]);
					helpTitles = GameUtil.append(helpTitles, temp[i][2]);
				}
			}
		}
	}

	/**
	 * Columns are id, title, text, a condition list and an optional fifth column; every row starts
	 * unshown. Loads only while alertIds is null, which checkAlerts can bring about again by
	 * removing every row.
	 */
	private static void loadAlerts() {
		if (alertIds == null) {
			String fileStr = GameUtil.readFile("/data/alert.txt");
			String[][] temp = GameUtil.parseTable(fileStr, "alert:", "end", null, "\t");
			if (temp != null) {
				for (int i = 0; i < temp.length; i++) {
					alertIds = GameUtil.append(alertIds, GameUtil.parseInt(temp[i][0]));
					alertTitles = GameUtil.append(alertTitles, temp[i][1]);
					alertTexts = GameUtil.append(alertTexts, temp[i][2]);

					// A condition such as "1,10" becomes {1, 10}: kind 1 with argument 10, read by
					// checkAlerts.
					alertConditions = GameUtil.append(alertConditions,
							GameUtil.splitInts(temp[i][3], ","));

					// a row without the column opens no function (0), so every row keeps its own
					alertTimes = GameUtil.append(alertTimes,
							temp[i].length > 4 ? GameUtil.parseInt(temp[i][4]) : 0);
					alertShown = GameUtil.append(alertShown, (byte) 0);
				}
			}
		}
	}

	/**
	 * Reads the daily total and the interval in minutes between grants, then the times table that
	 * pairs a VIP level with a daily limit for getRewardTaskTimesLimit. Both arrays are reset
	 * before appending so a reload does not double them; the null check limits loading to once.
	 */
	private void loadRewardTask() {
		if(rewardTaskVipLevels == null) {
			String data = GameUtil.readFile("/data/oartask.txt");
			rewardTaskTotal = GameUtil.getInt(data, "");
			rewardTaskInterval = GameUtil.getInt(data, "distime");

			String[][] abc = GameUtil.parseTable(data, "times:", "end", null, "\t");

			rewardTaskVipLevels = null;
			rewardTaskTimes = null;
			// One byte per column, so VIP levels and limits must fit in a byte.
			for(byte i = 0; abc != null && i < abc.length; i++) {
				rewardTaskVipLevels = GameUtil.append(rewardTaskVipLevels, GameUtil.parseByte(abc[i][0]));
				rewardTaskTimes = GameUtil.append(rewardTaskTimes, GameUtil.parseByte(abc[i][1]));
			}

			DebugLog.log(LOG_TAG, "loadRewardTaskData", rewardTaskVipLevels, "vipLvArr_RewardTask");
			DebugLog.log(LOG_TAG, "loadRewardTaskData", rewardTaskTimes, "timesArr_RewardTask");
		}
	}

	/**
	 * Merges world bosses with the faction boss: worldboss.txt lists the world bosses and
	 * factionboss.txt adds one entry (its first row or value) to each shared list, so the faction
	 * boss is the last index in worldBossSprites, worldBossNames, worldBossMaps, worldBossIds and
	 * worldBossHeads. Both files must read, or nothing is set and a later call tries again.
	 */
	private void loadWorldBoss() {
		int i = 0;
		if(worldBossMaps == null) {
			String data = GameUtil.readFile("/data/worldboss.txt");
			String data2 = GameUtil.readFile("/data/factionboss.txt");

			if(data != null && data2 != null) {
				worldBossSprites = GameUtil.parseTable(data, "sprite:", "spriteEnd", null, "\t");
				String[][] worldBossSprites2 = GameUtil.parseTable(data2, "sprite:", "spriteEnd", null, "\t");

				worldBossSprites = GameUtil.append(worldBossSprites, worldBossSprites2[0]);
				// Column 0 is overwritten with the 1-based position, so sprite ids follow list
				// order whatever the files hold; with three world bosses the faction boss becomes
				// "4".
				for(int j = 0; worldBossSprites != null && j < worldBossSprites.length; j++) {
					worldBossSprites[j][0] = String.valueOf(j + 1);
				}

				if(worldBossSprites != null) {
					// Names come from the renumbered sprite rows, so they include the faction boss
					// in last place.
					worldBossNames = new String[worldBossSprites.length];
					for(int j = 0; j < worldBossNames.length; j++) {
						worldBossNames[j] = worldBossSprites[j][1];
					}
				}

				worldBossMaps = GameUtil.split(GameUtil.getString(data, "map"), ",");
				String[] worldBossMaps2 = GameUtil.split(GameUtil.getString(data2, "map"), ",");
				worldBossMaps = GameUtil.append(worldBossMaps, worldBossMaps2[0]);

				worldBossMusic = GameUtil.getString(data, "music");

				enterPos = GameUtil.getInts(data, "enterpos");
				moveRange = GameUtil.getInts(data, "moverange");

				worldBossIds = GameUtil.getStrings(data, "");
				String[] worldBossIds2 = GameUtil.getStrings(data2, "");
				worldBossIds = GameUtil.append(worldBossIds, worldBossIds2[0]);

				worldBossRange = GameUtil.getShorts(data, "range");

				worldBossMove = GameUtil.getBoolean(data, "move");

				worldBossHeads = GameUtil.split(GameUtil.getString(data, "head"), ",");
				String[] worldBossHeads2 = GameUtil.split(GameUtil.getString(data2, "head"), ",");
				worldBossHeads = GameUtil.append(worldBossHeads, worldBossHeads2[0]);

				enemyNums = GameUtil.getInts(data, "enemynums");
				// Appended last, in the faction boss's place after the world-boss values.
				enemyNums = GameUtil.append(enemyNums, 3);

				enemyPos = GameUtil.getInts(data, "enemypos");

				worldBossStartTimes = GameUtil.split(GameUtil.getString(data, "starttime"), ",");

				worldBossSustainTime = GameUtil.getInt(data, "sustaintime");

				// Keeps columns 0 and 2 of each last: row as a pair; column 1 is not read.
				if(worldBossLastRanks == null) {
					String[][] boss = GameUtil.parseTable(data, "last:", "lastEnd", null, "\t");
					if(boss != null) {
						worldBossLastRanks = new int[boss.length][2];
						for(int j = 0; j < boss.length; j++) {
							worldBossLastRanks[j][0] = GameUtil.parseInt(boss[j][0]);
							worldBossLastRanks[j][1] = GameUtil.parseInt(boss[j][2]);
						}
					}
				}

				if(worldBossListIds == null) {
					// The faction list keeps column 1 of each row as an id, in file order.
					String[][] boss = GameUtil.parseTable(data2, "list:", "listEnd", null, "\t");
					if(boss != null) {
						worldBossListIds = new int[boss.length];
						for(; i < boss.length; i++) {
							worldBossListIds[i] = GameUtil.parseInt(boss[i][1]);
						}
					}
				}
			}
		}
	}

	/**
	 * Only column 1 of each row is kept; loads while compareChatWords is still null.
	 */
	private static void loadCompareChat() {
		if(compareChatWords == null) {
			String[][] temp = GameUtil.parseTable(GameUtil.readFile("/data/comparechat.txt"), "comparechat:", "end", null,
					"\t");
			if(temp != null) {
				for(int i = 0; i < temp.length; i++) {
					compareChatWords = GameUtil.append(compareChatWords, temp[i][1]);
				}
			}
		}
	}

	/**
	 * Lazy singleton: the constructor stores itself in instance, so the new expression needs no
	 * assignment here.
	 */
	public static GameData getInstance() {
		if(instance == null) {
			new GameData();
		}
		return instance;
	}

	/**
	 * Builds the roster from one server reply: the player object becomes the main role (kind 1),
	 * each partner entry a kind 2 role, and the main role gains skills, meridians, formations,
	 * mount, faction and farm. Returns null when objData or its player object is missing. The
	 * final sort goes through instance, so getInstance must have run earlier.
	 */
	public static AttributeNames[] setTeamDataByJson(JSONObject objData, int dataType) {
		AttributeNames[] roles = null;
		int i = 0;
		if(objData != null) {
			JSONObject playerJO = objData.optJSONObject("player");
			if(playerJO != null) {
				AttributeNames mainRole = new AttributeNames(playerJO, 1, dataType);
				// The main role owns itself, so following ownerPartner from any role, partner or
				// main, reaches the main role.
				mainRole.ownerPartner = mainRole;
				AttributeNames[] trs = AttributeNames.appendPartner(null, mainRole);
				mainRole.extraValue = playerJO.optInt("");
				mainRole.extraTime = playerJO.optLong("");
				mainRole.openedFunctions = CommonUtil.toIntArray(playerJO, "openfunc");
				DebugLog.log(LOG_TAG, "setTeamDataByJson", mainRole.openedFunctions, mainRole.name + "\u5df2\u5f00\u653e\u7684\u529f\u80fd\u6a21\u5757\u53f7");
				// One passive skill per HeartMethod type, numbered from 1 in type order.
				mainRole.passiveSkills = new HeartMethod[HeartMethod.types.length];
				for(int j = 0; j < mainRole.passiveSkills.length; j++) {
					mainRole.passiveSkills[j] = new HeartMethod(mainRole, j + 1, playerJO);
				}
				Meridian.syncFromServer(mainRole, objData.optJSONObject("meridians"));
				Formation.createAll(mainRole);
				JSONArray formations = objData.optJSONArray("formation");
				// Each formation row is [id, level, flag, members]; ids the main role has no
				// formation for are skipped. Element 2 sets both active and selected.
				for(byte k = 0; formations != null && k < formations.length(); k++) {
					JSONArray formationArr = formations.optJSONArray(k);
					Formation formation = Formation.findById(mainRole, formationArr.optInt(0));
					if(formation != null) {
						formation.active = formationArr.optInt(2) == 1;
						formation.setLevel(formationArr.optInt(1));
						formation.selected = formationArr.optInt(2) == 1;
						JSONArray members = formationArr.optJSONArray(3);
						for(int j = 0; j < members.length(); j++) {
							int memberId = members.optInt(j);
							// A member id of 0 stands for the main role, so its real id is stored;
							// slots are numbered from 1.
							if(memberId == 0) {
								formation.setSlotLevel(mainRole.getId(), j + 1);
							} else {
								formation.setSlotLevel(memberId, j + 1);
							}
						}
					}
				}
				Mount.loadMountFromJson(objData.optJSONObject("mount"), mainRole, dataType);
				JSONArray partners = objData.optJSONArray("partner");
				// Partners keep the server's order after the main role, each owned by it;
				// sortTeamRoles reorders them afterwards.
				for(; partners != null && i < partners.length(); i++, i = (byte) i) {
					JSONObject partnerJO = (JSONObject) partners.opt(i);
					AttributeNames partner = new AttributeNames(partnerJO, 2, dataType);
					partner.ownerPartner = mainRole;
					trs = AttributeNames.appendPartner(trs, partner);
				}
				JSONObject factionJO = objData.optJSONObject("faction");
				// A faction member (factionId above 0) gets the whole faction parsed; otherwise
				// the same object supplies only the ids of factions applied to.
				if(factionJO != null && factionJO.length() > 0) {
					if(mainRole.factionId > 0) {
						mainRole.faction = new Faction();
						mainRole.faction.parse(mainRole, factionJO);
						mainRole.faction.id = mainRole.factionId;
					} else {
						mainRole.appliedFactionIds = CommonUtil.toIntArray(factionJO, "myapply");
					}
				}
				mainRole.farm = new Farm();
				mainRole.farm.setOwner(mainRole);
				mainRole.farm.setOwnerLevel(mainRole.getLevel());
				mainRole.farm.loadFromJson(objData);
				// Each crop quality defaults to 1 when the key is missing.
				mainRole.farm.cropQuality1 = (byte) playerJO.optInt("cropqua1", 1);
				mainRole.farm.cropQuality2 = (byte) playerJO.optInt("cropqua2", 1);
				mainRole.farm.cropQuality3 = (byte) playerJO.optInt("cropqua3", 1);
				mainRole.farm.cropQuality4 = (byte) playerJO.optInt("cropqua4", 1);
				mainRole.farm.level = playerJO.optInt("farmlv");
				mainRole.farm.exp = playerJO.optInt("farmexp");
				mainRole.farm.harvestCount = playerJO.optInt("animaed");
				mainRole.farm.level = playerJO.optInt("farmlv");
				mainRole.farm.animaCoolTime = playerJO.optLong("animacooltime");
				// The harvest cooldown timer starts only while teamRoles is still unset, that is
				// while the first roster is being built, and runs until the cooldown's end in
				// server time; an end 10 minutes ahead schedules 600000 ms.
				if(mainRole != null && mainRole.farm.animaCoolTime > 0L && getInstance().teamRoles == null) {
					mainRole.farm.scheduleTimer(mainRole.farm.animaCoolTime - getServerTime());
					DebugLog.log(LOG_TAG, "setTeamDataByJson",
							""
							+ (mainRole.farm.animaCoolTime - getServerTime()) / 1000L / 60L);
				}
				// Orders main role first, then battle roles, then formation roles, then the rest.
				roles = instance.sortTeamRoles(trs);
			}
		}
		return roles;
	}

	/**
	 * Returns a new array one longer with item last; a null array gives a one-element array.
	 * Callers must keep the result, since the old array is not changed.
	 */
	public static ListItem[] appendItem(ListItem[] items, ListItem item) {
		ListItem[] items2;
		if(items == null) {
			items2 = new ListItem[] {item};
		} else {
			items2 = new ListItem[items.length + 1];
			System.arraycopy(items, 0, items2, 0, items.length);
			items2[items2.length - 1] = item;
		}
		return items2;
	}

	/**
	 * Returns {text, marker}: text has each mask match replaced by a single asterisk whatever its
	 * length, so "xaby" with a match on "ab" gives "x*y"; marker is non-null when something
	 * changed and null otherwise. With tms set, apostrophes also become asterisks and count as a
	 * change. Null or empty input comes back unchanged with a null marker.
	 */
	public static String[] replaceMaskWord(String str, boolean tms) {
		if(!CommonUtil.isEmpty(str)) {
			String newStr = null;
			boolean flag = false;

			// Builds the pattern on first use, for callers that run before loadAllConfigs2.
			if (maskWordRegex == null) {
				loadMaskWords();
			}
			if (maskPattern == null) {
				maskPattern = Pattern.compile(maskWordRegex);
			}

			Matcher matcher = maskPattern.matcher(str);
			StringBuffer builder_1 = new StringBuffer();

			// an empty pattern (no mask word) matches nothing, not the empty string at every place
			while(maskWordRegex.length() > 0 && matcher.find()) {
				// appendReplacement copies the text since the previous match, then the asterisk in
				// place of the match.
				matcher.appendReplacement(builder_1, "*");
				flag = true;
			}

			// Copies what follows the last match; with no match this is the whole input.
			matcher.appendTail(builder_1);

			newStr = builder_1.toString();

			// The apostrophe pass runs after masking, on the already masked text.
			if(tms) {
				DebugLog.log(LOG_TAG, "replaceMaskWord", "str=" + newStr);
				String specialChar[] = new String[] {"'"};
				int index = -1;
				for(int i = 0; i < specialChar.length; i++) {
					DebugLog.log(LOG_TAG, "replaceMaskWord", "strings[" + i + "]=" + specialChar[i]);
					index = newStr.indexOf(specialChar[i]);
					DebugLog.log(LOG_TAG, "replaceMaskWord", "index=" + index);
					if(index != -1) {
						flag = true;
					}

					newStr = CommonUtil.replace(newStr, specialChar[i], "*");
				}
			}

			// Callers test the second element for null to learn whether the text was altered.
			if(flag) {
				return new String[] {newStr, ""};
			} else {
				return new String[] {newStr, null};
			}
		}
		return new String[] {str, null};
	}

	/**
	 * Reads gameset.txt on every call: NPC counts, the weather tables CityScene keeps, battle and
	 * result texts, login and register URLs and the sound table. loadMusic reads soundTable, so
	 * this must run before it.
	 */
	public static void loadSetting() {
		String fileStr = GameUtil.readFile("/data/gameset.txt");
		fubenNpcNumber = GameUtil.getInt(fileStr, "fubennpcnumber");
		fuben2NpcNumber = GameUtil.getInt(fileStr, "");
		recruitNpcNumber = GameUtil.getInt(fileStr, "recruitnpcnumber");
		DebugLog.log(LOG_TAG, "initSet", "GameData.fubenNpcNumber=" + fubenNpcNumber + ",GameData.fuben2NpcNumber=" + fuben2NpcNumber);
		CityScene.weatherTypes = GameUtil.getBytes(fileStr, "typeweather");
		CityScene.weatherTimes = GameUtil.parseNumbers(GameUtil.getString(fileStr, "timeweather"));
		inBattleTexts = GameUtil.getStrings(fileStr, "inbattle");
		winText = GameUtil.getString(fileStr, "win");
		loseText = GameUtil.getString(fileStr, "lose");
		loginUrl = GameUtil.getString(fileStr, "login");
		regUrl = GameUtil.getString(fileStr, "reg");
		soundTable = GameUtil.parseTable(fileStr, "sound:", "end", null, "\t");
	}

	/**
	 * Sets serverTimeOffset from the player object's servertime in milliseconds; without a player
	 * object nothing changes. Any exception during parsing or logging is ignored without a trace.
	 */
	public static void setServerTimeByJson(JSONObject objData) {
		if(objData != null) {
			try {
				JSONObject playerJO = objData.optJSONObject("player");
				if(playerJO != null) {
					DebugLog.log(LOG_TAG, "setServerTimeByJson",
							"\u670d\u52a1\u5668\u7ed9\u7684\u65f6\u95f4=" + CommonUtil.formatTime(playerJO.optLong("servertime"))
							+ "" + playerJO.optLong("servertime"));
					DebugLog.log(LOG_TAG, "setServerTimeByJson",
							"\u5f53\u524d\u624b\u673a\u7684\u65f6\u95f4=" + CommonUtil.formatTime(System.currentTimeMillis())
							+ "" + System.currentTimeMillis());
					// Device time minus server time: a device at 1000500 and a server at 1000000
					// give 500, and getServerTime then subtracts 500 from the device clock. A
					// missing servertime reads as 0, which makes server time about zero.
					serverTimeOffset = System.currentTimeMillis() - playerJO.optLong("servertime");
					onServerTimeSynced();
					DebugLog.log(LOG_TAG, "setServerTimeByJson",
							"\u670d\u52a1\u5668\u548c\u5ba2\u6237\u7aef\u65f6\u95f4\u5dee\u503c\u6beb\u79d2\u6570=" + serverTimeOffset);
					DebugLog.log(LOG_TAG, "setServerTimeByJson",
							"\u6700\u7ec8\u5ba2\u6237\u7aef\u751f\u6210\u7684\u670d\u52a1\u5668\u7cfb\u7edf\u65f6\u95f4="
							+ CommonUtil.formatTime(getServerTime()));
				}
			} catch(Exception e) {}
		}
	}

	/**
	 * Called by setServerTimeByJson right after serverTimeOffset changes; the body is empty, so a
	 * sync has no effect beyond the offset.
	 */
	public static void onServerTimeSynced() {
	}

	/**
	 * Opens local storage with storeName and storePath, which loadGameData and saveGameData then
	 * use, and reports whether a record named recordName exists. Any failure prints and returns
	 * false.
	 */
	public static boolean checkLocalData(Context context) {
		try {
			LocalStorage.open(context, storeName, storePath);
			if(LocalStorage.load(recordName) != null) {
				return true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Device clock corrected by the offset; before any sync the offset is 0 and this is plain
	 * device time.
	 */
	public static long getServerTime() {
		return System.currentTimeMillis() - serverTimeOffset;
	}

	/**
	 * SimpleDateFormat writes in the device's default time zone, so the text is server time as
	 * that zone would show it.
	 */
	public static String formatServerTime() {
		Date date_time = new Date();
		date_time.setTime(getServerTime());
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date_time);
	}

	public static String formatServerDate() {
		Date date_time = new Date();
		date_time.setTime(getServerTime());
		return new SimpleDateFormat("yyyy-MM-dd").format(date_time);
	}

	public static String formatServerTime2() {
		Date date_time = new Date();
		date_time.setTime(getServerTime());
		return new SimpleDateFormat("").format(date_time);
	}

	/** 开服天数，不足一天的部分按一天计 */
	public static int getOpenDays() {
		// Whole days since opening; the next line adds one when the leftover whole hours are
		// nonzero. At 50 hours days is 2 and 50 % 24 is 2, giving 3; at 48 hours 30 minutes the
		// hour count is 48, so the result stays 2.
		int days = (int) ((getServerTime() - instance.openTime) / 1000L / 60L / 60L / 24L);
		return (getServerTime() - instance.openTime) / 1000L / 60L / 60L % 24L != 0L ? days + 1 : days;
	}

	/**
	 * @param isUnlock 1:所有满足条件的提示都弹出
	 */
	public static void checkAlerts(int isUnlock) {
		// Does nothing until the main role exists; each alert row is tested, shown if due, and
		// removed once fired.
		if(getInstance().teamRoles != null
				&& getInstance().teamRoles[selfIndex] != null) {

			boolean stringAlert = false;
			boolean current = false;
			for(int i = 0; alertIds != null && i < alertIds.length; i++) {
				stringAlert = false;
				current = false;

				// Kind 1 fires at the exact level only, not at any higher level, and marks the row
				// current so its notice shows even when isUnlock is not 1.
				if(alertConditions[i][0] == 1) {
					current = true;
					stringAlert = getInstance().teamRoles[selfIndex].getLevel() == alertConditions[i][1];
				} else if(alertConditions[i][0] == 2) {
					// Kinds 2 and 3 fire once their task is finished or city unlocked, but post a
					// notice only when isUnlock is 1; rows of any other kind never fire.
					if(CityScene.getInstance().isTaskFinished(alertConditions[i][1])) {
						stringAlert = true;
					}
				} else if(alertConditions[i][0] == 3) {
					if(CityScene.getInstance().isCityUnlocked(alertConditions[i][1])) {
						stringAlert = true;
					}
				}

				if(stringAlert) {
					if(isUnlock == 1 || current) {
						MessageManager2.getInstance().addNoticeSimple(alertTitles[i], alertTexts[i], alertTimes[i], getServerTime(), MessageManager2.TYPE_PRIVATE);
					}

					// A fired row is marked shown either way, so a kind 2 or 3 alert met while
					// isUnlock is not 1 is dropped without a notice.
					alertShown[i] = 1;
				}
			}

			if(alertIds != null) {
				// Removes marked rows from the end backwards so one removal does not shift rows
				// still to be checked; after this each alert fires at most once per load of
				// alert.txt.
				for(int i = alertIds.length - 1; i >= 0; i--) {
					if(alertShown[i] == 1) {
						alertIds = GameUtil.removeAt(alertIds, i);
						alertTitles = GameUtil.removeAt(alertTitles, i);
						alertTexts = GameUtil.removeAt(alertTexts, i);
						alertConditions = GameUtil.removeAt(alertConditions, i);
						if(alertTimes != null && i < alertTimes.length) {
							alertTimes = GameUtil.removeAt(alertTimes, i);
						}
						alertShown = GameUtil.removeAt(alertShown, i);
					}
				}
			}
		}
	}

	public static int getServerDaysSinceOpen() {
		// Days counted from the start of the opening day, rounded down: opened at 23:00, at 00:30
		// the next day this gives 1 although only 1.5 hours have passed.
		long offsetTime = CommonUtil.startOfDay(instance.openTime);
		return (int) ((getServerTime() - offsetTime) / 1000L / 60L / 60L / 24L);
	}

	public static void loadEmotions() {
		// Loads once; later calls keep the rows already read.
		if(emotions == null) {
			emotions = GameUtil.parseRows(GameUtil.readFile("/data/emotion.txt"), "", "emEnd", null);
		}
	}

	public int getReputation() {
		return reputationCount;
	}

	public int getSee() {
		return seeCount;
	}

	public int getEnergy() {
		return energyCount;
	}

	public long getExpPool() {
		return expPoolCount;
	}

	public void notifyWorldBossPromotion() {
		// Posts one notice when some battle role under the main role's level could reach its next
		// level from the pool: needing 1000 exp with 400 held, a pool of 600 or more triggers it.
		// It stops after the first notice; addExpPool calls this on every gain.
		AttributeNames[] roles = getBattleRoles(teamRoles);
		if(roles != null) {
			for(byte i = 0; i < roles.length; i++) {
				if(i != selfIndex
						&& roles[i].getLevel() < teamRoles[selfIndex].getLevel()
						&& roles[i].getCurrentLvUpExp() > 0L
						&& expPoolCount >= roles[i].getCurrentLvUpExp() - roles[i].getExp()) {
					MessageManager2.getInstance().addNoticeSimple("",
							"",
							1, getServerTime(), MessageManager2.TYPE_PRIVATE);
					return;
				}
			}
		}
	}

	public int getRewardTaskTimesLimit() {
		// The limit comes from the row indexOf finds for vipLevel: with levels {0, 3} and limits
		// {5, 8}, VIP 3 gives 8, and a level it does not find gives 0.
		int index = CommonUtil.indexOf(rewardTaskVipLevels, vipLevel);
		return index >= 0 ? (int) rewardTaskTimes[index] : 0;
	}

	/** 有上阵角色未穿齐装备时给出提示 */
	public void checkEquipments() {
		// Checks only from main role level 3; the first battle role with an empty equipment slot
		// posts one notice and ends the check.
		if(getInstance().teamRoles != null && getInstance().teamRoles[selfIndex] != null && getInstance().teamRoles[selfIndex].getLevel() >= 3) {
			AttributeNames[] roles = getInstance().getBattleRoles(getInstance().teamRoles);
			for(byte i = 0; roles != null && i < roles.length; i++) {
				if(roles[i] != null) {
					for(byte j = 0; roles[i].equips != null && j < roles[i].equips.length; j++) {
						if(roles[i].equips[j] == null) {
							MessageManager2.getInstance().addNoticeSimple("",
									"\u60a8\u6709\u4e0a\u9635\u7684\u89d2\u8272\u672a\u7a7f\u6234\u9f50\u88c5\u5907\uff0c\u8bf7\u6253\u5f00\u4eba\u7269\u754c\u9762\uff0c\u70b9\u51fb\u8bf8\u5982<img>/ui/menu_eqp_check03.png</> <img>/ui/menu_eqp_check05.png</>\u8fd9\u4e9b\u89d2\u8272\u7a7a\u88c5\u5907\u680f\u7a7f\u6234\u88c5\u5907\u3002| |\u6ce8\uff1a\u5546\u5e97\u4e2d\u53ef\u8d2d\u4e70\u5230\u5404\u804c\u4e1a\u7684\u88c5\u5907\u3002",
									1, getServerTime(), MessageManager2.TYPE_PRIVATE);
							return;
						}
					}
				}
			}
		}
	}

	public boolean hasFaction() {
		// True only when the main role exists with a faction id above 0.
		return teamRoles != null && teamRoles[selfIndex] != null && teamRoles[selfIndex].factionId > 0;
	}

	/** 计算放入这些可叠加物品后背包的剩余格数 */
	public int getFreeBagSlotsAfter(Item[] items) {
		// Starts from getFreeBagSlots and, for each bag stack of type 2 or 3 that is not full,
		// uses the first incoming item of the same type and id: it takes off count / maxStack
		// slots and gives one back when both the whole count and the remainder fit beside the
		// stack under maxStack. With maxStack 10, a stack of 3 and 5 incoming, full is 0 and 8
		// fits, so count rises by 1; with 25 incoming count falls by 2.
		int count;
		// With no items or no bag data the answer is plain free space, and a missing bag counts as
		// the whole DEFAULT_HEIGHT; incoming items without a matching stack take no slots here.
		if(items == null) {
			if(getInstance().bagItems == null) {
				count = GameItem.DEFAULT_HEIGHT;
			} else {
				count = getFreeBagSlots();
			}
		} else if(getInstance().bagItems == null) {
			count = GameItem.DEFAULT_HEIGHT;
		} else {
			count = getFreeBagSlots();
			for(int i = 0; getInstance().bagItems != null && i < getInstance().bagItems.length; i++) {
				GameItem bagItem = getInstance().bagItems[i];
				if(bagItem != null) {
					if(bagItem.getType() == 2) {
						for(Item item : items) {
							if(item != null && item.getType() == 2 && item.getItemId() == bagItem.getItemId() && item.getMaxStack() > 0) {
								// full is the number of whole stacks the incoming amount fills,
								// rest what is left over.
								int full = item.getCount() / item.getMaxStack();
								int rest = item.getCount() % item.getMaxStack();
								Item stack = (Item) bagItem;
								if(bagItem.getCount() < stack.getMaxStack()) {
									count -= full;
									if(bagItem.getCount() + item.getCount() < item.getMaxStack() && bagItem.getCount() + rest < item.getMaxStack()) {
										count++;
									}
									// Only the first matching incoming item is used for each bag
									// stack.
									break;
								}
							}
						}
					} else if(bagItem.getType() == 3) {
						for(Item item : items) {
							if(item != null && item.getType() == 3 && item.getItemId() == bagItem.getItemId() && item.getMaxStack() > 0) {
								int full = item.getCount() / item.getMaxStack();
								int rest = item.getCount() % item.getMaxStack();
								Item stack = (Item) bagItem;
								if(bagItem.getCount() < stack.getMaxStack()) {
									count -= full;
									if(bagItem.getCount() + item.getCount() < item.getMaxStack() && bagItem.getCount() + rest < item.getMaxStack()) {
										count++;
									}
									break;
								}
							}
						}
					}
				}
			}
		}
		return count;
	}

	public Equipment findBestEquipment(GameItem item) {
		int i = 0;
		Equipment best;
		// Only type 1 items map to equipment; anything else, or null, gives null.
		if(item == null) {
			best = null;
		} else if(item.getType() != 1) {
			best = null;
		} else {
			// An equipped piece with the same base id wins at once, before any catalogue search.
			for(byte r = 0; teamRoles != null && r < teamRoles.length; r++) {
				if(teamRoles[r] != null) {
					for(byte e = 0; teamRoles[r].equips != null && e < teamRoles[r].equips.length; e++) {
						if(teamRoles[r].equips[e] != null && teamRoles[r].equips[e].getBaseId() == item.getItemId()) {
							return teamRoles[r].equips[e];
						}
					}
				}
			}
			// Otherwise the highest star among all pieces with that base id; on equal stars the
			// earlier one stays.
			Equipment[] all = Equipment.getAll();
			best = null;
			for(; all != null && i < all.length; i++) {
				if(all[i] != null && all[i].getBaseId() == item.getItemId()) {
					if(best == null) {
						best = all[i];
					} else if(best.getStar() < all[i].getStar()) {
						best = all[i];
					}
				}
			}
		}
		return best;
	}

	public AttributeNames findRoleForEquipment(Equipment equipment) {
		// Only type 6 equipment is matched; any other type or null gives null.
		AttributeNames role;
		if(equipment == null) {
			role = null;
		} else if(equipment.getType() != 6) {
			role = null;
		} else {
			for(byte i = 0; teamRoles != null && i < teamRoles.length; i++) {
				// A role qualifies when its profession is among the careers, or the careers
				// include 0, and its level meets the requirement.
				if(teamRoles[i] != null
						&& (GameUtil.contains(equipment.getCareers(), teamRoles[i].getProfession()) || CommonUtil.contains(equipment.getCareers(), 0))
						&& teamRoles[i].getLevel() >= equipment.getLevelRequired()) {
					// The first qualifying role whose slot is empty or holds a lower-star piece
					// gets it; roles are tried in teamRoles order.
					if(teamRoles[i].equips[equipment.getSlot()] == null) {
						return teamRoles[i];
					}
					if(teamRoles[i].equips[equipment.getSlot()].getStar() < equipment.getStar()) {
						return teamRoles[i];
					}
				}
			}
			role = null;
		}
		return role;
	}

	public AttributeNames findRoleById(AttributeNames[] roles, int id) {
		AttributeNames teamRole = null;
		// Linear search returning the first role with the id, or null when none matches or roles
		// is null.
		for(byte i = 0; roles != null && i < roles.length; i++) {
			if(id == roles[i].getId()) {
				teamRole = roles[i];
				break;
			}
		}

		return teamRole;
	}

	public void addOwnedId(int id) {
		// Ids of 0 or below and ids already held are ignored, so ownedIds stays free of
		// duplicates.
		if(id > 0 && !GameUtil.contains(getInstance().ownedIds, id)) {
			getInstance().ownedIds = GameUtil.append(getInstance().ownedIds, id);
		}
	}

	public void addPowerToAll(int key, int value) {
		// Calls upgrade on each battle role whose level still has a positive level-up exp,
		// skipping roles where getLvUpExp is 0.
		AttributeNames[] roles = getBattleRoles(teamRoles);
		for(byte i = 0; roles != null && i < roles.length; i++) {
			if(roles[i] != null
					&& AttributeNames.getLvUpExp(roles[i].getLevel()) > 0L) {
				roles[i].upgrade((long) key, value);
			}
		}
	}

	public void addDoubleLottery(int logKind, int logSource, int value) {
		// Shared pattern of the logged counters: with logKind nonzero the log reads the signed
		// change and then old->new, such as "+5" and "10->15"; logKind 0 changes the count with no
		// log. A value of 0 changes and logs nothing here.
		StringBuffer buffer = new StringBuffer();
		if(logKind != 0) {
			buffer.append("" + (value >= 0 ? "+" + value : String.valueOf(value)));
		}
		if(value != 0) {
			if(logKind != 0) {
				buffer.append("" + doubleLotteryCount + "->");
				doubleLotteryCount += value;
				buffer.append(doubleLotteryCount);
			} else {
				doubleLotteryCount += value;
			}
			if(logKind != 0) {
				ActionLogger.log(logKind, logSource, buffer.toString());
				ActionLogger.logToFile("", logKind, logSource, buffer.toString());
			}
		}
	}

	public void addPartnerUpStuff(int logKind, int logSource, int kind, int value) {
		// Kinds 1 to 5 write the signed change; other kinds add no change text before the counts.
		StringBuffer buffer = new StringBuffer();
		if(logKind != 0) {
			if(kind == 1) {
				buffer.append("" + (value >= 0 ? "+" + value : String.valueOf(value)) + "");
			} else if(kind == 2) {
				buffer.append("" + (value >= 0 ? "+" + value : String.valueOf(value)) + "");
			} else if(kind == 3) {
				buffer.append("" + (value >= 0 ? "+" + value : String.valueOf(value)) + "");
			} else if(kind == 4) {
				buffer.append("" + (value >= 0 ? "+" + value : String.valueOf(value)) + "");
			} else if(kind == 5) {
				buffer.append("" + (value >= 0 ? "+" + value : String.valueOf(value)) + "");
			}
		}
		// counted where the god-general pages read the stones (getItemCount)
		DebugLog.log(LOG_TAG, "addPartnerUpStuff", itemCounts, "\u52a0\u524d\u8bf7\u795e\u6750\u6599\u6570");
		DebugLog.log(LOG_TAG, "addPartnerUpStuff", "" + kind + "," + value + "");
		if(logKind != 0) {
			buffer.append("" + getItemCount(kind) + "->");
		}
		// The count changes through setItem without its own log, so changeCount clamps a negative
		// result to 0; partnerUpStuffs is not touched here.
		setItem(0, 0, kind, value);
		if(logKind != 0) {
			buffer.append(getItemCount(kind));
		}
		DebugLog.log(LOG_TAG, "addPartnerUpStuff", itemCounts, "\u52a0\u540e\u8bf7\u795e\u6750\u6599\u6570");
		if(logKind != 0) {
			ActionLogger.log(logKind, logSource, buffer.toString());
			ActionLogger.logToFile("", logKind, logSource, buffer.toString());
		}
	}

	public void addRewardTaskTimes(int logKind, int logSource, int value, long startTime) {
		// Adds value to the available reward task count and keeps the grant countdown in step with
		// getRewardTaskTimesLimit.
		StringBuffer buffer = new StringBuffer();
		if(logKind != 0) {
			buffer.append("" + (value >= 0 ? "+" + value : String.valueOf(value)));
		}
		if(logKind != 0) {
			buffer.append("" + rewardTaskCount + "->");
			rewardTaskCount += value;
			buffer.append(rewardTaskCount);
		} else {
			rewardTaskCount += value;
		}
		// Clamps at 0 only on a decrease; an increase is added as it is.
		if(value <= 0 && rewardTaskCount < 0) {
			rewardTaskCount = 0;
		}
		// Below the limit, the next grant is due interval minutes after startTime; at or above it,
		// the countdown is stopped.
		if(rewardTaskCount < getRewardTaskTimesLimit()) {
			long interval = rewardTaskInterval * 1000 * 60;
			// A 30 minute interval is 1800000 ms; with startTime 10 minutes ago the delay is 20
			// minutes, and a startTime long past gives a negative delay.
			long delay = startTime + interval - getServerTime();
			// The countdown is made and registered once, calling MapSwitchListener when it ends;
			// later calls restart it only when finished, so a running countdown keeps its time.
			if(rewardTaskTimer == null) {
				rewardTaskTimer = new Countdown(DialogManager.getInstance(), delay, new MapSwitchListener(this));
				DialogManager.getInstance().addCountdown(rewardTaskTimer);
				DebugLog.log(LOG_TAG, "111addTimes_rewardTask",
						"\u60ac\u8d4f\u4efb\u52a1\u6b21\u6570\u5012\u8ba1\u65f6\u5f00\u542f\uff0c" + CommonUtil.formatTime(interval + startTime)
						+ "\u52a01\u6b21,\u5f53\u524d\u65f6\u95f4" + CommonUtil.formatTime(getServerTime()));
			} else {
				if(rewardTaskTimer.isFinished()) {
					rewardTaskTimer.reset(delay);
				}
				DebugLog.log(LOG_TAG, "222addTimes_rewardTask",
						"\u60ac\u8d4f\u4efb\u52a1\u6b21\u6570\u5012\u8ba1\u65f6\u5f00\u542f\uff0c" + CommonUtil.formatTime(interval + startTime)
						+ "\u52a01\u6b21,\u5f53\u524d\u65f6\u95f4" + CommonUtil.formatTime(getServerTime()));
			}
		} else {
			if(rewardTaskTimer != null) {
				rewardTaskTimer.setFinished(true);
			}
			DebugLog.log(LOG_TAG, "333addTimes_rewardTask", "");
		}
		if(logKind != 0) {
			ActionLogger.log(logKind, logSource, buffer.toString());
			ActionLogger.logToFile("", logKind, logSource, buffer.toString());
		}
	}

	public void addExpPool(int logKind, int logSource, long value) {
		// Pool exp has no clamp and may go negative; any gain checks whether a battle role can now
		// level up.
		StringBuffer buffer = new StringBuffer();
		if(logKind != 0) {
			buffer.append("\u7ecf\u9a8c\u6c60\u7684\u7ecf\u9a8c\u503c" + (value >= 0L ? "+" + value : String.valueOf(value)));
		}
		if(logKind != 0) {
			buffer.append("" + expPoolCount + "->");
			expPoolCount += value;
			buffer.append(expPoolCount);
		} else {
			expPoolCount += value;
		}
		if(logKind != 0) {
			ActionLogger.log(logKind, logSource, buffer.toString());
			ActionLogger.logToFile("\u7ecf\u9a8c\u6c60\u7684\u7ecf\u9a8c\u503c", logKind, logSource, buffer.toString());
		}
		if(value > 0L) {
			notifyWorldBossPromotion();
		}
	}

	public void loadAllConfigs(Context context) {
		// First of two config passes (loadAllConfigs2 is the other), run before any role data
		// arrives. loadSetting runs last, so soundTable exists only after this returns, and
		// loadMusic is not called here.
		Task.loadTaskTable();
		ImageCache.init(context);
		Equipment.loadConfig();
		Equipment.loadStars();
		Equipment.loadSuits();
		CityData.loadConfig();
		CopyMap.loadConfig();
		Item.loadItemData();
		Meridian.loadMeridians();
		FreeGift.loadConfig();
		Mount.loadMountTable();
		Farm.loadConfig();
		LoginReward.loadConfig();
		PowerPanel.loadFunctionData();
		GuideData.loadConfig();
		loadHelp();
		loadCompareChat();
		Pet.loadPetData();
		loadSetting();
	}

	public void removeRole(AttributeNames role, long value) {
		// Closes the gap left by role by shifting later roles one place left, then shortens
		// teamRoles by one and adds value to the exp pool under log kind 402, source 1. A role in
		// the last place is never shifted; the shortening alone removes it. teamRoles must be
		// non-null.
		if(role != null) {
			boolean found = false;
			for(byte i = 0; getInstance().teamRoles != null && i < getInstance().teamRoles.length; i++) {
				if(found) {
					if(i < getInstance().teamRoles.length - 1) {
						getInstance().teamRoles[i] = getInstance().teamRoles[i + 1];
					} else {
						getInstance().teamRoles[i] = null;
					}
				} else if(getInstance().teamRoles[i] == role && i < getInstance().teamRoles.length - 1) {
					getInstance().teamRoles[i] = getInstance().teamRoles[i + 1];
					found = true;
				}
			}
			AttributeNames[] roles = new AttributeNames[getInstance().teamRoles.length - 1];
			System.arraycopy(getInstance().teamRoles, 0, roles, 0, getInstance().teamRoles.length - 1);
			getInstance().teamRoles = roles;
			addExpPool(402, 1, value);
		}
	}

	public void applyOtherData(JSONObject objData) {
		// Fills the instance from the login reply section by section; any exception prints and
		// stops the rest, leaving earlier sections applied. Many fields go through getInstance and
		// some through this, so calling it on anything but the singleton would split the data
		// between two objects.
		if(objData != null) {
			try {
				chargeMethods = CommonUtil.toIntArray(objData.optJSONArray("charge"));
				DebugLog.log(LOG_TAG, "setOtherDataByJson", chargeMethods, "可使用的支付方式");

				// Gift data is cleared first, so a reply without the list leaves no gifts; hasGift
				// turns true when any entry is active.
				JSONArray array = objData.optJSONArray("hasgiftlist");
				instance.giftItems = null;
				instance.hasGift = false;
				instance.giftTimer = new Timer();
				if(array != null && array.length() > 0) {
					instance.giftItems = new GiftInfo[array.length()];
					for(int i = 0; i < array.length(); i++) {
						instance.giftItems[i] = new GiftInfo(array.optJSONObject(i));
						if(!instance.hasGift
								&& instance.giftItems[i].isActive()) {
							instance.hasGift = true;
						}
					}
				}

				JSONObject scrimObj = objData.optJSONObject("scrim");
				if(scrimObj != null) {
					rankList = scrimObj.optJSONArray("rank");
					JSONArray tmp1 = scrimObj.optJSONArray("self");
					// Any self array sets hasScrimSelf; a missing one zeroes the four slots.
					if(tmp1 != null) {
						hasScrimSelf = true;
					} else {
						scrimSlot6 = 0;
						scrimSlot4 = 0;
						scrimSlot9 = 0;
						scrimSlot10 = 0;
						hasScrimSelf = false;
					}

					// Only positions 4, 6, 9 and 10 are kept; a 7 at index 4 sets scrimSlot4 to 7,
					// and other positions are ignored.
					for(int i = 0; tmp1 != null && i < tmp1.length(); i++) {
						if(i == 6) {
							scrimSlot6 = tmp1.optInt(i);
						} else if(i == 4) {
							scrimSlot4 = tmp1.optInt(i);
						} else if(i == 9) {
							scrimSlot9 = tmp1.optInt(i);
						} else if(i == 10) {
							scrimSlot10 = tmp1.optInt(i);
						}
					}
				}

				AttributeNames[] trs;
				JSONArray array2 = objData.optJSONArray("towerpartners");
				// An empty array builds one placeholder per team role from its number; a missing
				// key takes the other branch, marking hasTowerData with no partners.
				if(array2 != null
						&& array2.length() <= 0) {
					trs = null;
					for(int i = 0; getInstance().teamRoles != null && i < getInstance().teamRoles.length; i++) {
						AttributeNames teamRoleI = getInstance().teamRoles[i];
						trs = AttributeNames.appendPartner(trs, new AttributeNames(teamRoleI.getNum(), 1, 10));
					}
				} else {
					hasTowerData = true;
					trs = null;
					for(int i = 0; array2 != null && i < array2.length(); i++) {
						JSONArray jsonArrayI = array2.optJSONArray(i);
						// Rows need exactly five entries, id, wid, name, level and grade; grade
						// sets both rank and grade, and other rows are skipped.
						if(jsonArrayI != null && jsonArrayI.length() == 5) {
							int id = jsonArrayI.optInt(0);
							int wid = jsonArrayI.optInt(1);
							String name = jsonArrayI.optString(2);
							int level = jsonArrayI.optInt(3);
							int grade = jsonArrayI.optInt(4);

							AttributeNames teamRoleI = new AttributeNames(wid, 1, 10);
							teamRoleI.setId(id);
							teamRoleI.name = name;
							teamRoleI.setLevel(level);
							teamRoleI.setRank(grade);
							teamRoleI.setGrade(grade);

							trs = AttributeNames.appendPartner(trs, teamRoleI);
						}
					}
				}
				towerPartners = trs;

				shareCount = objData.optInt("share");

				JSONObject playerJO = objData.optJSONObject("player");
				if(playerJO != null) {
					// Bag and storage capacities go to GameItem statics, which the free slot
					// counts subtract from.
					GameItem.DEFAULT_HEIGHT = playerJO.optInt("bagzone");
					GameItem.GAP = playerJO.optInt("storzone");
					getInstance().seeCount = playerJO.optInt("see");
					getInstance().soulCount = playerJO.optInt("soul");
					Meridian.initCount = playerJO.optInt("meridians");
					getInstance().moneyCount = playerJO.optLong("money");
					getInstance().coinAmount = playerJO.optInt("coin");
					getInstance().vipLevel = playerJO.optInt("vip");
					getInstance().buyCoinCount = playerJO.optInt("buycoin");
					getInstance().reputationCount = playerJO.optInt("reputation");
					getInstance().expPoolCount = playerJO.optLong("exppool");
					getInstance().energyCount = playerJO.optInt("energy");

					firstRecharge = playerJO.optInt("") == 1;
					rechargeRmb = playerJO.optInt("rechargermb");
					// Runs after the recharge and VIP fields above are set.
					com.eldato.UI.ModeConfig.refreshRecharge();
					com.eldato.UI.ModeConfig.refreshVip();

					getInstance().recruitZone = playerJO.optInt("recruitzone");
					getInstance().recruitPhase = playerJO.optInt("recruitphase");
					DebugLog.log(LOG_TAG, "setOtherDataByJson", "" + getInstance().recruitPhase);

					getInstance().prState = playerJO.optInt("prstate");
					DebugLog.log(LOG_TAG, "setOtherDataByJson", "打坐状态(-1没开启，0没打坐，1打坐)=" + getInstance().prState);
					getInstance().prExpTime = playerJO.optLong("prexptime");
					getInstance().prMaxTime = playerJO.optInt("prmaxtime");
					DebugLog.log(LOG_TAG, "setOtherDataByJson", "打坐时间上限=" + getInstance().prMaxTime);
					getInstance().prExp = playerJO.optInt("prexp");
					// Practice ends prMaxTime hours after prExpTime; started 2 hours ago with an 8
					// hour limit, 6 hours remain and the practice timer starts for them.
					long tmpLong = getInstance().prExpTime + getInstance().prMaxTime * 60 * 60 * 1000 - getServerTime();
					DebugLog.log(LOG_TAG, "setOtherDataByJson", "" + CommonUtil.formatDuration(tmpLong));
					if(tmpLong > 0L) {
						CityScene.getInstance().startPracticeTimer(tmpLong);
					}
					getInstance().dayTaskAccepted = playerJO.optInt("daytaskaccepted");
					getInstance().dayTaskRemainTime = playerJO.optInt("daytaskremaintime");

					getInstance().lastCityId = playerJO.optInt("");
					getInstance().copyMapNum = playerJO.optInt("copymapnum");
					getInstance().copyMapKillTimes = playerJO.optInt("copymapkilltimes");
					getInstance().allowNewCityNum = playerJO.optInt("allownewcitynum");
					DebugLog.log(LOG_TAG, "setOtherDataByJson", "当前到达的最后的城市编号=" + getInstance().lastCityId);
					DebugLog.log(LOG_TAG, "setOtherDataByJson", "当前已经过的最新副本编号=" + getInstance().copyMapNum);
					DebugLog.log(LOG_TAG, "setOtherDataByJson", "当前已经过的最新副本波数=" + getInstance().copyMapKillTimes);
					DebugLog.log(LOG_TAG, "setOtherDataByJson", "" + getInstance().allowNewCityNum);

					getInstance().jjcAmount = playerJO.optInt("jjcamount");
					getInstance().jjcAwardIssueTime = playerJO.optLong("jjcawardissuetime");
					DebugLog.log(LOG_TAG, "setOtherDataByJson", "竞技场奖励发放时间=" + CommonUtil.formatTime(getInstance().jjcAwardIssueTime));
					// 当天已过的毫秒数；72000000为20:00，72900000为20:15
					long dayTime = getServerTime() - CommonUtil.startOfDay(getServerTime());
					// Inside the window the issue time is pinned to today's 20:00 and, below, the
					// award is not yet claimable.
					if(72000000L <= dayTime && dayTime <= 72900000L) {
						getInstance().jjcAwardIssueTime = CommonUtil.startOfDay(getServerTime()) + 72000000L;
					}
					// The award countdown ends 15 minutes (900000 ms) after the issue time: at
					// 20:05 with issue at 20:00 it runs 10 minutes; later than that, no timer
					// starts.
					long awardDelay = getInstance().jjcAwardIssueTime - getServerTime() + 900000L;
					if(awardDelay > 0L) {
						getInstance().jjcTimer = new Countdown(DialogManager.getInstance(), awardDelay, new MapRefreshListener(this));
						DialogManager.getInstance().addCountdown(getInstance().jjcTimer);
					}
					getInstance().jjcAwardRanking = playerJO.optInt("jjcawardranking");
					if(72000000L <= dayTime && dayTime <= 72900000L) {
						getInstance().jjcAwardHave = false;
					} else {
						getInstance().jjcAwardHave = playerJO.optInt("jjcawardhave") == 1;
					}
					// Function 19 is enabled only when the arena award is claimable.
					if(getInstance().jjcAwardHave) {
						PowerPanel.getCurrent().setFunctionEnabled(19, true);
					}

					getInstance().jjcReputation = playerJO.optInt("jjcreputation");
					getInstance().jjcMoney = playerJO.optInt("jjcmoney");

					DebugLog.log(LOG_TAG, "setOtherDataByJson", "" + getInstance().energyCount);
					// Regeneration runs only below the cap. If the next tick, 30 minutes (1800000
					// ms) after energyStartTime, is still ahead, the power timer runs for the rest
					// and energyStartTime moves to that tick: a start of 12:00 read at 12:10 gives
					// a 20 minute timer and a stored time of 12:30, which addEnergy later treats
					// as the tick time.
					if(getInstance().energyCount < energyThreshold) {
						getInstance().energyStartTime = playerJO.optLong("energystarttime");
						DebugLog.log(LOG_TAG, "setOtherDataByJson", "a半小时加5点体力时间=" + CommonUtil.formatTime(getInstance().energyStartTime));
						if(CityScene.getInstance() != null && getInstance().energyStartTime + 1800000L > getServerTime()) {
							CityScene.getInstance().openPowerTimer(getInstance().energyStartTime + 1800000L - getServerTime());
							getInstance().energyStartTime += 1800000L;
							DebugLog.log(LOG_TAG, "setOtherDataByJson", "b半小时加5点体力时间=" + CommonUtil.formatTime(getInstance().energyStartTime));
						}
					}

					getInstance().freeLottery = playerJO.optInt("freelottery");
					getInstance().currentCount = playerJO.optInt("summoncount"); // the day's summons, free below maxCount
					getInstance().maxCount = playerJO.optInt("freesummon");
					getInstance().doubleLotteryCount = playerJO.optInt("doublelottery");
					getInstance().spiritRole = playerJO.optInt("spiritrole");
					getInstance().spiritDebris = playerJO.optInt("spiritdebris");
					getInstance().spiritExpCount = playerJO.optLong("spiritexp");
					spiritFree = playerJO.optInt("spiritfree");
					getInstance().freeRefineLimit = spiritFree; // the free refines left at sign-in; freeRefinesUsed counts them down
					getInstance().meriFinishTime = playerJO.optLong("merifinishtime");
					callGpMul = playerJO.optInt("callgpmul");
					callGpTimes = playerJO.optInt("callgptimes");

					// Pairs [kind, count, kind, count, ...], each added unlogged through
					// addPartnerUpStuff into itemCounts, so counts add to what is already held
					// there.
					int[] data = CommonUtil.toIntArray(objData.optJSONArray("gpitem"));
					DebugLog.log(LOG_TAG, "manageNetSign", data, "");
					for(byte i = 0; data != null && i < data.length; i += 2) {
						int kind = data[i];
						getInstance().addPartnerUpStuff(0, 0, kind, data[i + 1]);
					}

					JSONArray exploreDataA = objData.optJSONArray("exploredata");
					if(exploreDataA != null) {
						// Four or more entries hold state, time, max and guess count.
						if(exploreDataA.length() >= 4) {
							long exploreTime;
							// Mode 0 stretches the time by the refresh interval once for each of
							// max beyond the first: max 3 with an interval of 600000 adds 1200000.
							if(com.eldato.UI.ModeConfig.getValue(7) == 0) {
								int state = exploreDataA.optInt(0);
								exploreTime = exploreDataA.optLong(1);
								int max = exploreDataA.optInt(2);
								int guessCount = exploreDataA.optInt(3);
								GuildPanel.setExploreState(exploreTime, max, state);
								GuildPanel.setGuessCount(guessCount);
								long plusValue = GuildPanel.getRefreshInterval(2, state);
								if(max > 0) {
									exploreTime += plusValue * (max - 1);
								}
							} else {
								exploreTime = exploreDataA.optLong(1);
								GuildPanel.setGuessCount(exploreDataA.optInt(3));
							}
							// A time of 0 makes function 67 visible.
							if(exploreTime == 0L) {
								PowerPanel.getCurrent().setFunctionVisible(67, true);
							}
							GuildPanel.setExploreTime(exploreTime);
							GuildPanel.setExploreData(exploreDataA);
						} else if(com.eldato.UI.ModeConfig.getValue(7) == 0) {
							// Shorter arrays: mode 0 reads a lone guess count; other modes read
							// time and guess count from a two-entry array.
							if(exploreDataA.length() == 1) {
								GuildPanel.setGuessCount(exploreDataA.optInt(0));
							}
						} else if(exploreDataA.length() == 2) {
							long exploreTime = exploreDataA.optLong(0);
							GuildPanel.setGuessCount(exploreDataA.optInt(1));
							GuildPanel.setExploreTime(exploreTime);
						}
					}

					// Pairs [kind, count] with kinds 1 to 5 stored at kind - 1; the array is
					// rebuilt on each call, so unlisted kinds read 0.
					int[] data2 = CommonUtil.toIntArray(objData.optJSONArray("mosaicitem"));
					getInstance().equipSoulStuffs = new int[5]; // the soul stones of kinds 1 to 5 (addEquipSoulStuff)
					for(byte i = 0; data2 != null && i < data2.length; i += 2) {
						int itemKind = data2[i];
						getInstance().equipSoulStuffs[itemKind - 1] = data2[i + 1];
					}

					getInstance().resetDate = playerJO.optLong("resetdate");
					// Counts down to the daily reset and then calls MapReloadListener; a reset
					// time already past gives a negative delay.
					getInstance().resetTimer = new Countdown(DialogManager.getInstance(), getInstance().resetDate - getServerTime(), new MapReloadListener(this));
					DialogManager.getInstance().addCountdown(getInstance().resetTimer);

					// The beans shown by refreshIconBars come from the mountstuff key.
					getInstance().beans = playerJO.optInt("mountstuff");
					getInstance().mosaicAm = playerJO.optInt("mosaicam");
					getInstance().mosaicFreeAm = playerJO.optInt("mosaicfreeam");
					getInstance().eqMoraTimes = playerJO.optInt("eqmorantimes");

					getInstance().escortCount = playerJO.optInt("flescort");
					getInstance().robCount = playerJO.optInt("flrob");
					getInstance().helpCount = playerJO.optInt("flhelp");
					getInstance().refreshCount = playerJO.optInt("flref");
					DebugLog.log(LOG_TAG, "setOtherDataByJson", "" + objData.optJSONObject("escort"));
					FriendInvitePanel.setEscortData(objData.optJSONObject("escort"));

					getInstance().onlineAwardLen = playerJO.optInt("olawardlen");
					getInstance().onlineAwardNum = (byte) playerJO.optInt("olawardnum");
					DebugLog.log(LOG_TAG, "setOtherDataByJson", "在线奖励累计时长=" + CommonUtil.formatDuration(getInstance().onlineAwardLen * 1000L) + "," + getInstance().onlineAwardLen);
					DebugLog.log(LOG_TAG, "setOtherDataByJson", "" + (int) getInstance().onlineAwardNum);
					// Set before the log line below, which calls getOpenDays.
					openTime = playerJO.optLong("opentime");
					DebugLog.log(LOG_TAG, "setOtherDataByJson", "" + CommonUtil.formatTime(openTime) + "" + getOpenDays());

					getInstance().loginDays = playerJO.optInt("logindays");
					getInstance().liveness = playerJO.optInt("liveness");
					DebugLog.log(LOG_TAG, "setOtherDataByJson", "连续登录已领数据=" + objData.optString("logina"));
					// Claimed sign-in days arrive as a comma list, such as "1,2,3".
					SignIn.setClaimed(GameUtil.splitInts(objData.optString("logina"), ","));
					LoginReward.setLiveness(objData.optJSONArray("liveness"));

					// Function 33 is enabled while the salary has not been taken.
					getInstance().getSalary = playerJO.optInt("getsalary") == 1;
					if(!getInstance().getSalary) {
						PowerPanel.getCurrent().setFunctionEnabled(33, true);
					}

					getInstance().blessingIds = CommonUtil.toIntArray(playerJO, "blession");
					// The friend list is cleared before each row is handed to
					// FriendManager.addFriend.
					getInstance().friends = null;
					JSONArray friendRows = playerJO.optJSONArray("friend");
					for(int i = 0; friendRows != null && i < friendRows.length(); i++) {
						FriendManager.addFriend(new FriendManager(friendRows.optJSONArray(i)));
					}
					DebugLog.log(LOG_TAG, "setOtherDataByJson", getInstance().blessingIds, "");
					// Each row [id, text] gives picture "<id>.jpg", thumbnail "<id>s.jpg" and a
					// description; rows shorter than two leave nulls at their index. No photos
					// clears all three arrays.
					photos = objData.optJSONArray("photo");
					if(photos != null && photos.length() > 0) {
						photoNames = new String[photos.length()];
						photoThumbs = new String[photos.length()];
						photoDescs = new String[photos.length()];
						JSONArray tempA = null;

						for(int i = 0; photos != null && i < photos.length(); i++) {
							tempA = photos.optJSONArray(i);
							if(tempA != null && tempA.length() > 1) {
								photoNames[i] = tempA.optLong(0) + ".jpg";
								photoThumbs[i] = tempA.optLong(0) + "s.jpg";
								photoDescs[i] = tempA.optString(1);
							}
						}
					} else {
						photoNames = null;
						photoThumbs = null;
						photoDescs = null;
					}

					getInstance().totalFlower = playerJO.optInt("totalflower");
					getInstance().weekFlower = playerJO.optInt("weekflower");
					getInstance().givedFlower = playerJO.optInt("givedflower") == 1;

					CityScene.getInstance().setAnnouncement(objData.optJSONArray("notice"));

					mysteryRef = playerJO.optInt("mysteryref");
					farmCoinAm = playerJO.optInt("farmcoinam");
					buAm = playerJO.optInt("bumam");
					buyMoneyAm = playerJO.optInt("buymoneyam");
					buyEnergyAm = playerJO.optInt("buyenergyam");
					JSONObject worldBoss = objData.optJSONObject("worldboss");
					// A faction boss block stands in when no world boss block is present.
					if(worldBoss == null) {
						worldBoss = objData.optJSONObject("facboss");
					}
					if(worldBoss != null) {
						JSONArray worldBossPlayers = worldBoss.optJSONArray("rank");
						JSONArray worldBossOwn = worldBoss.optJSONArray("self");
						JSONArray worldBossInfo = worldBoss.optJSONArray("boss");
						JSONArray worldBossRoles = worldBoss.optJSONArray("role");

						// Five text columns per ranking row.
						if(worldBossPlayers != null) {
							worldBossRankTable = new String[worldBossPlayers.length()][5];
							for(int i = 0; i < worldBossPlayers.length(); i++) {
								JSONArray listNode = worldBossPlayers.getJSONArray(i);
								for(int j = 0; j < listNode.length(); j++) {
									worldBossRankTable[i][j] = listNode.optString(j);
								}
							}
						}
						DebugLog.log(worldBossRankTable, "GameData --- worldBossPlayers_three=>");

						if(worldBossOwn != null) {
							worldBossRank = worldBossOwn.optInt(0);
							// Revive countdown: BossMapScreen.oneMinuteMs minus the time since
							// self element 1; once that much time has passed, the delay is zero or
							// negative.
							BossMapScreen.reviveTimer = new Countdown(DialogManager.getInstance(), BossMapScreen.oneMinuteMs
									- (getServerTime() - worldBossOwn.optLong(1)), new ClearDialogListener(this));
							DialogManager.getInstance().addCountdown(BossMapScreen.reviveTimer);
							worldBossY = worldBossOwn.optInt(2);
						}

						// Boss info order is phase, time, damage, hp.
						if(worldBossInfo != null) {
							worldBossPhase = worldBossInfo.optInt(0);
							worldBossTime = worldBossInfo.optLong(1);
							worldBossDamage = worldBossInfo.optInt(2);
							worldBossHp = worldBossInfo.optInt(3);
						}
						if(worldBossRoles != null) {
							for(int i = 0; i < worldBossRoles.length(); i++) {
								JSONArray abc = worldBossRoles.getJSONArray(i);
								AttributeNames bossRole = null;
								for(int j = 0; j < abc.length(); j++) {
									// Element 0 is the role number and element 1 its name; each
									// role is appended to towerRoles.
									if(j == 0) {
										bossRole = new AttributeNames(GameUtil.parseInt(abc.optString(j)), 6, 25);
									}
									if(j == 1) {
										bossRole.name = abc.optString(j);
									}
								}
								towerRoles = AttributeNames.appendPartner(towerRoles, bossRole);
							}
						}
					}

					ExchangeActivityView.resetAll(); // the last sign-in's activities and claims go
					ExchangeActivityView.loadExchangeFile();
					ExchangeActivityView.parseStatusData(objData.optJSONArray("obactivitydata"));

					JSONArray mapEmpire = objData.optJSONArray("copymap");
					// Element 0 is the city and element 1 the floor.
					if(mapEmpire != null) {
						copyMapCity = mapEmpire.optInt(0);
						copyMapFloor = mapEmpire.optInt(1);
					}

					// Reward task data is taken only while PowerPanel has no function 66;
					// addRewardTaskTimes then adds the count without logging and starts the grant
					// countdown from the task start time.
					if(PowerPanel.getCurrent().findFunction(66) == null) {
						oArtPhase = playerJO.optInt("oartaskphase");
						int oArtCount = playerJO.optInt("oartaskam");
						oArtStartTime = playerJO.optLong("oartaskstarttime");
						lastOArtNum = playerJO.optInt("lastoartasknum");
						oArtState = playerJO.optInt("oartaskstate");

						DebugLog.log(LOG_TAG, "setOtherDataByJson", "登录时悬赏任务的阶段=" + oArtPhase);
						DebugLog.log(LOG_TAG, "setOtherDataByJson", "登录时悬赏任务可做次数=" + oArtCount);
						DebugLog.log(LOG_TAG, "setOtherDataByJson", "登录时悬赏任务开始时间=" + CommonUtil.formatTime(oArtStartTime));
						DebugLog.log(LOG_TAG, "setOtherDataByJson", "登录时悬赏任务最后获取的任务编号=" + lastOArtNum);
						DebugLog.log(LOG_TAG, "setOtherDataByJson", "登录时悬赏任务最后获取的任务状态=" + oArtState);
						addRewardTaskTimes(0, 1, oArtCount, oArtStartTime);
					}

					PvpFaction.setBattleData(objData.optJSONArray("factionbattle"));
					PvpFaction.setFactions(objData.optJSONArray("initfactions"));

					DebugLog.log(objData.optJSONArray("initqualify") + "=========帮派小组赛信息");
					QualifyPanel.setQualifyData(objData.optJSONArray("initqualify"));

					DebugLog.log(objData.optJSONArray("qualifyfail") + "");
					QualifyPanel.setFailData(objData.optJSONArray("qualifyfail"));

					com.eldato.UI.LotteryScreen.setFieldBoss(objData.optJSONArray("fieldboss"));

					ExchangeActivityView.parseActivityData(objData.optJSONArray("customacti"));

					Pet.loadServerPetData(objData.optJSONArray(""));

					DebugLog.log(objData.optJSONArray("cross") + "");
					Log.d("NN", objData.optJSONArray("cross") + "==cross===");
					// Only the first element sets crossStatus; a missing or empty array keeps its
					// value, -1 at start.
					JSONArray cross = objData.optJSONArray("cross");
					if(cross != null && cross.length() > 0) {
						crossStatus = cross.optInt(0);
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Whether privilege privilegeId leaves nothing to claim today beyond privilegeClaimed: none is
	 * held (id 0) or the role's privilege has run out (the same end time PowerPanel checks).
	 */
	public boolean isClaimed(int privilegeId) {
		return privilegeId <= 0 || teamRoles == null || teamRoles[selfIndex] == null || isTimeReached(teamRoles[selfIndex].buffTime);
	}

	public boolean isTimeReached(long targetTime) {
		// Inclusive: a target equal to server time counts as reached.
		return targetTime <= getServerTime();
	}

	public boolean isCurrentRole(AttributeNames role) {
		// Identity comparison, so an equal copy of the main role does not count.
		return getInstance().teamRoles != null
				&& getInstance().teamRoles[selfIndex] != null
				&& role == getInstance().teamRoles[selfIndex];
	}

	public AttributeNames[] getBattleRoles(AttributeNames[] roles) {
		// The formation owner is roles[0], so roles must be non-null and non-empty; the active
		// slot values are role ids resolved by getBattleRolesByIds.
		return getBattleRolesByIds(roles, Formation.getActiveSlotValues(roles[0]));
	}

	public AttributeNames[] getBattleRolesByIds(AttributeNames[] roles, int[] ids) {
		Vector<AttributeNames> vector = new Vector<>();
		// Keeps the order of ids and skips ids with no role; gives null, not an empty array, when
		// none match.
		for(byte i = 0; ids != null && i < ids.length; i++) {
			AttributeNames teamRoleI = findRoleById(roles, ids[i]);
			if(teamRoleI != null) {
				vector.addElement(teamRoleI);
			}
		}
		AttributeNames[] roles2 = null;
		if(vector.size() > 0) {
			roles2 = new AttributeNames[vector.size()];
			vector.copyInto(roles2);
		}
		if(roles2 == null) {
			DebugLog.log(LOG_TAG, "getBattleRoleByIdArr", "");
		}
		return roles2;
	}

	public int sumPower(AttributeNames[] roles) {
		// Sum of getPower over the battle roles; 0 when there are none.
		AttributeNames[] roles2 = getBattleRoles(roles);
		int power;
		if(roles2 != null) {
			power = 0;
			for(byte i = 0; i < roles2.length; i++) {
				power += roles2[i].getPower();
			}
		} else {
			power = 0;
		}
		return power;
	}

	public Animation2 getRoleAnimation(AttributeNames role) {
		// null for a null role or one without a model path.
		return role != null && role.modelPath != null ? CommonUtil.loadAnimation((Animation2) null, role.modelPath, 10, false) : null;
	}

	public void setBuyCoinCount(int count) {
		buyCoinCount = count;
	}

	public void addSpiritExp(int logKind, int logSource, int value) {
		// Same logged-counter pattern as addDoubleLottery, on a long with no clamp.
		StringBuffer buffer = new StringBuffer();
		if(logKind != 0) {
			buffer.append("" + (value >= 0 ? "+" + value : String.valueOf(value)));
		}
		if(value != 0) {
			if(logKind != 0) {
				buffer.append("" + spiritExpCount + "->");
				spiritExpCount += (long) value;
				buffer.append(spiritExpCount);
			} else {
				spiritExpCount += (long) value;
			}
			if(logKind != 0) {
				ActionLogger.log(logKind, logSource, buffer.toString());
				ActionLogger.logToFile("", logKind, logSource, buffer.toString());
			}
		}
	}

	public void addEquipSoulStuff(int logKind, int logSource, int kind, int value) {
		// Kinds run from 1 to the array length and are stored at kind - 1; an out of range kind or
		// a missing array changes nothing and only adds to the log text. No clamp is applied.
		StringBuffer buffer = new StringBuffer();
		if(logKind != 0) {
			if(kind == 1) {
				buffer.append("" + (value >= 0 ? "+" + value : String.valueOf(value)) + "");
			} else {
				buffer.append("\u9b42\u77f3\u7f16\u53f7\u4e0d\u5bf9" + (value >= 0 ? "+" + value : String.valueOf(value)) + "");
			}
		}
		if(equipSoulStuffs != null) {
			DebugLog.log(LOG_TAG, "addEquipSoulStuff", equipSoulStuffs, "");
			DebugLog.log(LOG_TAG, "addEquipSoulStuff", "" + kind + "," + value + "");
			if(kind - 1 >= 0 && kind - 1 < equipSoulStuffs.length) {
				if(logKind != 0) {
					buffer.append("" + equipSoulStuffs[kind - 1] + "->");
					equipSoulStuffs[kind - 1] += value;
					buffer.append(equipSoulStuffs[kind - 1]);
				} else {
					equipSoulStuffs[kind - 1] += value;
				}
			} else if(logKind != 0) {
				buffer.append(""
						+ equipSoulStuffs.length);
			}
			DebugLog.log(LOG_TAG, "addEquipSoulStuff", equipSoulStuffs, "");
		} else {
			if(logKind != 0) {
				buffer.append("\uff0c\u6750\u6599\u6570\u636e\u4e3anull");
			}
			DebugLog.log(LOG_TAG, "addEquipSoulStuff", "");
		}
		if(logKind != 0) {
			ActionLogger.log(logKind, logSource, buffer.toString());
			ActionLogger.logToFile("", logKind, logSource, buffer.toString());
		}
	}

	public void loadAllConfigs2(Context context) {
		// Second config pass, after loadAllConfigs. maskWords is cleared just before loadMaskWords
		// so the mask table is read again; loadAlerts, loadWorldBoss and loadRewardTask keep their
		// load-once checks.
		HeartMethod.loadConfig();
		TitleData.loadConfig();
		RankData.loadConfig();
		Faction.loadFactionData();
		Formation.loadTables();
		Battle.init(context);
		loadAlerts();
		com.eldato.UI.SettingPanel.loadConfig();
		FlowerPhotoScreen.loadConfig();
		FarmShop.loadConfig();
		MeleeBattle.loadConfig();
		SuitData.loadSuitData();
		loadWorldBoss();
		PartnerTable.load();
		ChatPanel.loadConfig();
		MemberWindow.loadConfig();
		ArenaScreen.loadTables();
		FactionTurnPanel.loadConfig();
		PvpFaction.loadConfig();
		CrossServerContestView.loadConfig();
		EventPanel.loadConfig();
		ExchangeActivityView.loadExchangeFile();
		RankPanel.loadConfig();

		maskWords = null;

		loadMaskWords();

		loadRewardTask();
		com.eldato.UI.ModeConfig.loadConfig();
		GuildPanel.loadConfig();
		CardFaceValueRequest.loadPayWayConfig();
		com.eldato.UI.LotteryScreen.loadConfig();
		com.eldato.UI.NpcTaskMenu.loadConfig();
		UiDialog.loadConfig();
	}

	public void initPartnerUpStuffs(int count) {
		// A fresh zeroed array of count kinds, read 1-based by getPartnerUpStuffCount.
		partnerUpStuffs = new int[count];
	}

	public void addMoney(int logKind, int logSource, int value) {
		// Logged-counter pattern with clamping: a gain that wraps negative is set to the fixed
		// ceiling 1999999999, a loss below zero to 0, so 100 minus 150 gives 0. moneyView and
		// PowerPanel are refreshed after each change.
		StringBuffer buffer = new StringBuffer();
		if(logKind != 0) {
			buffer.append("" + (value >= 0 ? "+" + value : String.valueOf(value)));
		}
		if(value != 0) {
			if(logKind != 0) {
				buffer.append("" + moneyCount + "->");
				moneyCount += (long) value;
				buffer.append(moneyCount);
			} else {
				moneyCount += (long) value;
			}
			if(value > 0) {
				if(moneyCount < 0L) {
					moneyCount = 1999999999L;
				}
			} else if(moneyCount < 0L) {
				moneyCount = 0L;
			}
			if(moneyView != null) {
				moneyView.setValue(moneyCount);
			}
			if(logKind != 0) {
				ActionLogger.log(logKind, logSource, buffer.toString());
				ActionLogger.logToFile("", logKind, logSource, buffer.toString());
			}
			PowerPanel.getCurrent().refresh();
		}
	}

	public void addRole(AttributeNames role) {
		// Adds role at the end unless a role with the same id is already there; exceptions print
		// and are swallowed.
		if(role != null) {
			try {
				boolean exists = false;
				for(byte i = 0; getInstance().teamRoles != null && i < getInstance().teamRoles.length; i++) {
					if(getInstance().teamRoles[i].getId() == role.getId()) {
						exists = true;
						break;
					}
				}
				if(!exists) {
					if(getInstance().teamRoles == null) {
						getInstance().teamRoles = new AttributeNames[1];
					} else {
						AttributeNames[] roles = new AttributeNames[getInstance().teamRoles.length + 1];
						System.arraycopy(getInstance().teamRoles, 0, roles, 0, getInstance().teamRoles.length);
						getInstance().teamRoles = roles;
					}
					getInstance().teamRoles[getInstance().teamRoles.length - 1] = role;
				}
				return;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 主角在前，其次上阵角色，再次阵法内角色，最后其余角色 */
	public AttributeNames[] sortTeamRoles(AttributeNames[] roles) {
		// Keeps the first occurrence of each role: main role, then battle roles sorted by
		// GameUtil.sort with key 1, then roles that hold a slot in the main role's formations,
		// then the rest. A one-role array comes back holding just that role.
		Vector<AttributeNames> vector = new Vector<>();
		// roles[selfIndex] is taken before roles is sorted, so it stays first whatever the sort
		// does.
		vector.addElement(roles[selfIndex]);
		if(roles.length > 1) {
			AttributeNames[] battleRoles = getBattleRoles(roles);
			GameUtil.sort(battleRoles, 1);
			for(byte i = 0; battleRoles != null && i < battleRoles.length; i++) {
				if(vector.indexOf(battleRoles[i]) < 0) {
					vector.addElement(battleRoles[i]);
				}
			}
			GameUtil.sort(roles, 1);
			for(byte i = 0; roles != null && i < roles.length; i++) {
				// vector.elementAt(0) is the main role, whose formations decide the third group.
				if(vector.indexOf(roles[i]) < 0 && Formation.hasSlot(vector.elementAt(0), roles[i].getId())) {
					vector.addElement(roles[i]);
				}
			}
			for(byte i = 0; roles != null && i < roles.length; i++) {
				if(vector.indexOf(roles[i]) < 0) {
					vector.addElement(roles[i]);
				}
			}
		}
		AttributeNames[] roles2 = null;
		if(vector.size() > 0) {
			roles2 = new AttributeNames[vector.size()];
			vector.copyInto(roles2);
		}
		return roles2;
	}

	public int getPartnerUpStuffCount(int kind) {
		// 1-based: kind 1 reads index 0; an out of range kind or missing array gives 0.
		if(partnerUpStuffs != null) {
			if(kind - 1 >= 0 && kind - 1 < partnerUpStuffs.length) {
				return partnerUpStuffs[kind - 1];
			}
		} else {
			DebugLog.log(LOG_TAG, "getPartnerUpStuffCount", "\u8bf7\u795e\u6750\u6599\u6570\u636e\u4e3anull");
		}
		return 0;
	}

	public void addCoin(int logKind, int logSource, int value) {
		// Logged-counter pattern. A gain that wraps negative resets to value itself, not a
		// ceiling; each loss is reported through ActionHandler.report(8, amount) before clamping
		// at 0.
		StringBuffer buffer = new StringBuffer();
		if(logKind != 0) {
			buffer.append("" + (value >= 0 ? "+" + value : String.valueOf(value)));
		}
		if(value != 0) {
			if(logKind != 0) {
				buffer.append("" + coinAmount + "->");
				coinAmount += value;
				buffer.append(coinAmount);
			} else {
				coinAmount += value;
			}
			if(value > 0) {
				if(getInstance().coinAmount < 0) {
					getInstance().coinAmount = value;
				}
			} else {
				ActionHandler.report(8, Math.abs(value));
				if(getInstance().coinAmount < 0) {
					getInstance().coinAmount = 0;
				}
			}
			if(coinView != null) {
				coinView.setValue((long) getInstance().coinAmount);
			}
			if(logKind != 0) {
				ActionLogger.log(logKind, logSource, buffer.toString());
				ActionLogger.logToFile("", logKind, logSource, buffer.toString());
			}
			PowerPanel.getCurrent().refresh();
		}
	}

	public int getEquipSoulStuffCount(int kind) {
		// 1-based like getPartnerUpStuffCount: kind 1 reads index 0, out of range gives 0.
		if(equipSoulStuffs != null) {
			if(kind - 1 >= 0 && kind - 1 < equipSoulStuffs.length) {
				return equipSoulStuffs[kind - 1];
			}
		} else {
			DebugLog.log(LOG_TAG, "getEquipSoulStuffCount", "");
		}
		return 0;
	}

	public void addExtraPoints(int logKind, int logSource, int value) {
		// Same clamping as addMoney: a wrapped gain goes to 1999999999, a loss below zero to 0,
		// with no view refresh.
		StringBuffer buffer = new StringBuffer();
		if(logKind != 0) {
			buffer.append("" + (value >= 0 ? "+" + value : String.valueOf(value)));
		}
		if(value != 0) {
			if(logKind != 0) {
				buffer.append("" + extraPoints + "->");
				extraPoints += value;
				buffer.append(extraPoints);
			} else {
				extraPoints += value;
			}
			if(value > 0) {
				if(extraPoints < 0) {
					extraPoints = 1999999999;
				}
			} else if(extraPoints < 0) {
				extraPoints = 0;
			}
			if(logKind != 0) {
				ActionLogger.log(logKind, logSource, buffer.toString());
				ActionLogger.logToFile("", logKind, logSource, buffer.toString());
			}
		}
	}

	public String getHelpText(int id) {
		// Empty string for an unknown id.
		int index = CommonUtil.indexOf(helpIds, id);
		return index >= 0 ? helpTexts[index] : "";
	}

	public void addBonusPoints(int logKind, int logSource, int value) {
		// Same clamping as addExtraPoints.
		StringBuffer buffer = new StringBuffer();
		if(logKind != 0) {
			buffer.append("" + (value >= 0 ? "+" + value : String.valueOf(value)));
		}
		if(value != 0) {
			if(logKind != 0) {
				buffer.append("" + bonusPoints + "->");
				bonusPoints += value;
				buffer.append(bonusPoints);
			} else {
				bonusPoints += value;
			}
			if(value > 0) {
				if(bonusPoints < 0) {
					bonusPoints = 1999999999;
				}
			} else if(bonusPoints < 0) {
				bonusPoints = 0;
			}
			if(logKind != 0) {
				ActionLogger.log(logKind, logSource, buffer.toString());
				ActionLogger.logToFile("", logKind, logSource, buffer.toString());
			}
		}
	}

	public String getHelpTitle(int id) {
		int index = CommonUtil.indexOf(helpIds, id);
		return index >= 0 ? helpTitles[index] : "";
	}

	public void addRewardPoints(int logKind, int logSource, int value) {
		// Same clamping as addExtraPoints.
		StringBuffer buffer = new StringBuffer();
		if(logKind != 0) {
			buffer.append("" + (value >= 0 ? "+" + value : String.valueOf(value)));
		}
		if(value != 0) {
			if(logKind != 0) {
				buffer.append("" + rewardPoints + "->");
				rewardPoints += value;
				buffer.append(rewardPoints);
			} else {
				rewardPoints += value;
			}
			if(value > 0) {
				if(rewardPoints < 0) {
					rewardPoints = 1999999999;
				}
			} else if(rewardPoints < 0) {
				rewardPoints = 0;
			}
			if(logKind != 0) {
				ActionLogger.log(logKind, logSource, buffer.toString());
				ActionLogger.logToFile("", logKind, logSource, buffer.toString());
			}
		}
	}

	public void addSoul(int logKind, int logSource, int value) {
		// Logged-counter pattern with no clamp, so soul may go negative; unlike addMoney, a value
		// of 0 is still logged when logKind is nonzero.
		StringBuffer buffer = new StringBuffer();
		if(logKind != 0) {
			buffer.append("" + (value >= 0 ? "+" + value : String.valueOf(value)));
		}
		if(logKind != 0) {
			buffer.append("" + soulCount + "->");
			soulCount += value;
			buffer.append(soulCount);
		} else {
			soulCount += value;
		}
		if(logKind != 0) {
			ActionLogger.log(logKind, logSource, buffer.toString());
			ActionLogger.logToFile("", logKind, logSource, buffer.toString());
		}
	}

	public void addReputation(int logKind, int logSource, int value) {
		// No clamp; afterwards reputationView and PowerPanel are refreshed.
		StringBuffer buffer = new StringBuffer();
		if(logKind != 0) {
			buffer.append("" + (value >= 0 ? "+" + value : String.valueOf(value)));
		}
		if(logKind != 0) {
			buffer.append("" + reputationCount + "->");
			reputationCount += value;
			buffer.append(reputationCount);
		} else {
			reputationCount += value;
		}
		if(logKind != 0) {
			ActionLogger.log(logKind, logSource, buffer.toString());
			ActionLogger.logToFile("", logKind, logSource, buffer.toString());
		}
		if(reputationView != null) {
			reputationView.setValue((long) reputationCount);
		}
		PowerPanel.getCurrent().refresh();
	}

	public void addSee(int logKind, int logSource, int value) {
		// No clamp and no view refresh.
		StringBuffer buffer = new StringBuffer();
		if(logKind != 0) {
			buffer.append("" + (value >= 0 ? "+" + value : String.valueOf(value)));
		}
		if(logKind != 0) {
			buffer.append("" + seeCount + "->");
			seeCount += value;
			buffer.append(seeCount);
		} else {
			seeCount += value;
		}
		if(logKind != 0) {
			ActionLogger.log(logKind, logSource, buffer.toString());
			ActionLogger.logToFile("", logKind, logSource, buffer.toString());
		}
	}

	/** 体力变化，并按是否低于上限开启或关闭半小时加体力的倒计时 */
	public void addEnergy(int logKind, int logSource, int value) {
		// The old value tells whether the cap was crossed.
		int oldEnergy = this.energyCount;
		StringBuffer buffer = new StringBuffer();
		if(logKind != 0) {
			buffer.append("" + (value >= 0 ? "+" + value : String.valueOf(value)));
		}
		if(logKind != 0) {
			buffer.append("" + this.energyCount + "->");
			this.energyCount += value;
			buffer.append(this.energyCount);
		} else {
			this.energyCount += value;
		}
		// Clamps at 0 only on a decrease.
		if(value <= 0 && this.energyCount < 0) {
			this.energyCount = 0;
		}
		// Three cases with a threshold of 200: from 200 down to 190 starts a new 30 minute
		// countdown and sets the next tick to now plus 1800000 ms; from 190 to 180 resumes with
		// energyStartTime minus now; ending at or above 200 finishes energyTimer.
		if(oldEnergy >= energyThreshold) {
			if(this.energyCount < energyThreshold) {
				getInstance().energyStartTime = getServerTime() + 1800000L;
				if(CityScene.getInstance() != null) {
					CityScene.getInstance().openPowerTimer(1800000L);
				}
				DebugLog.log(LOG_TAG, "111addPower",
						"\u534a\u5c0f\u65f6\u52a0\u4f53\u529b\u65f6\u95f4\u5012\u8ba1\u65f6\u5f00\u542f" + CommonUtil.formatTime(getInstance().energyStartTime)
						+ "," + CommonUtil.formatTime(getServerTime()));
			} else {
				DebugLog.log(LOG_TAG, "222addPower",
						"\u534a\u5c0f\u65f6\u52a0\u4f53\u529b\u65f6\u95f4\u5012\u8ba1\u65f6\u7ee7\u7eed\u5173\u95ed");
			}
		} else if(this.energyCount < energyThreshold) {
			long delay = getInstance().energyStartTime - getServerTime();
			if(CityScene.getInstance() != null) {
				CityScene.getInstance().openPowerTimer(delay);
			}
			DebugLog.log(LOG_TAG, "333addPower",
					"\u534a\u5c0f\u65f6\u52a0\u4f53\u529b\u65f6\u95f4\u5012\u8ba1\u65f6\u7ee7\u7eed\u5012\u8ba1\u65f6"
					+ CommonUtil.formatTime(getInstance().energyStartTime) + "," + CommonUtil.formatTime(getServerTime()));
		} else {
			if(getInstance().energyTimer != null) {
				getInstance().energyTimer.setFinished(true);
			}
			DebugLog.log(LOG_TAG, "444addPower", "\u5173\u95ed\u534a\u5c0f\u65f6\u52a0\u4f53\u529b\u65f6\u95f4\u5012\u8ba1\u65f6");
		}
		if(logKind != 0) {
			ActionLogger.log(logKind, logSource, buffer.toString());
			ActionLogger.logToFile("", logKind, logSource, buffer.toString());
		}
		// After every change the quick-add check and panel refresh run, even with logKind 0.
		PowerPanel.getCurrent().checkQuickAddPower();
		PowerPanel.getCurrent().refresh();
	}

	public int[] getEliteCopyMapCities() {
		// Open cities that have at least one copy map of type 2, in open-city order; null when
		// none. CopyMap.loadConfig is called each time before its arrays are read.
		int[] cityArr = null;
		int[] tempArr = CityData.getOpenCities();

		DebugLog.log(LOG_TAG, "getCityNumOfEliteCopyMap", tempArr, "tempArr");
		if(tempArr != null) {
			CopyMap.loadConfig();
			for(int i = 0; i < tempArr.length; i++) {
				for(int j = 0; j < CopyMap.cityIds.length; j++) {
					if(CopyMap.cityIds[j] == tempArr[i] && CopyMap.types[j] == 2) {
						cityArr = GameUtil.append(cityArr, tempArr[i]);
						break;
					}
				}
			}
		}

		return cityArr;
	}

	public Animation2 getMainRoleAnimation() {
		return getInstance().teamRoles != null && getInstance().teamRoles[selfIndex] != null ? CommonUtil.loadAnimation((Animation2) null, getInstance().teamRoles[selfIndex].modelPath, 10, false) : null;
	}

	public AttributeNames[] getOtherRoles() {
		// Every role except the one at selfIndex, in order; null when only the main role or none
		// exists.
		Vector<AttributeNames> vector = new Vector<>();
		for(byte i = 0; getInstance().teamRoles != null && i < getInstance().teamRoles.length; i++) {
			if(i != selfIndex) {
				vector.addElement(getInstance().teamRoles[i]);
			}
		}
		AttributeNames[] roles = null;
		if(vector.size() > 0) {
			roles = new AttributeNames[vector.size()];
			vector.copyInto(roles);
		}
		return roles;
	}

	public int getFreeBagSlots() {
		int i = 0;
		int count;
		// A missing bag counts as fully free; otherwise DEFAULT_HEIGHT minus marked items, so 20
		// with 7 marked gives 13.
		if(getInstance().bagItems == null) {
			count = GameItem.DEFAULT_HEIGHT;
		} else {
			int used = 0;
			for(; i < getInstance().bagItems.length; i++) {
				if(getInstance().bagItems[i].marked) {
					used++;
				}
			}
			count = GameItem.DEFAULT_HEIGHT - used;
		}
		return count;
	}

	public int getFreeStorageSlots() {
		// Storage side: GAP minus unmarked items.
		int i = 0;
		int count;
		if(getInstance().bagItems == null) {
			count = GameItem.GAP;
		} else {
			int used = 0;
			for(; i < getInstance().bagItems.length; i++) {
				if(!getInstance().bagItems[i].marked) {
					used++;
				}
			}
			count = GameItem.GAP - used;
		}
		return count;
	}

	public int getEntryCount() {
		return getInstance().entries == null ? 0 : getInstance().entries.length;
	}

	public int getRemainingBlessings() {
		// maxBlessings minus blessings used, so 3 with one id gives 2.
		return blessingIds != null ? maxBlessings - blessingIds.length : maxBlessings;
	}

	public long getDoubleLottery() {
		return doubleLotteryCount;
	}

	public long getSpiritExp() {
		return spiritExpCount;
	}

	public long getMoney() {
		return moneyCount;
	}

	public int getCoin() {
		return coinAmount;
	}

	/**
	 * The last "money|coin|beans" text drawn into the icon bars, kept to skip redrawing.
	 */
	private String iconBarValues;

	/** The pictures of copper, gold and beans that iconBar1 to iconBar3 show, redrawn when they change. */
	public void refreshIconBars(android.graphics.Paint paint, int group) {
		String values = getMoney() + "|" + getCoin() + "|" + beans;
		// Redraws when any of the three values changed, as from "500|20|3" to "520|20|3", or when
		// an image is missing.
		if (!values.equals(iconBarValues) || iconBar1 == null || iconBar2 == null || iconBar3 == null) {
			iconBarValues = values;
			iconBar1 = com.eldato.engine.graphics.Graphics.createTextImage("铜钱 " + getMoney(), paint, group);
			iconBar2 = com.eldato.engine.graphics.Graphics.createTextImage("金锭 " + getCoin(), paint, group);
			iconBar3 = com.eldato.engine.graphics.Graphics.createTextImage("仙豆 " + beans, paint, group);
		}
	}

	public int getBuyCoinCount() {
		return buyCoinCount;
	}

	public int getExtraPoints() {
		return extraPoints;
	}

	public int getBonusPoints() {
		return bonusPoints;
	}

	public int getRewardPoints() {
		return rewardPoints;
	}

	public int getSoul() {
		return soulCount;
	}

	public static BaseTask[] appendTask(BaseTask[] tasks, Task task) {
		// Copy-and-grow like appendItem; the caller must keep the returned array.
		BaseTask[] tasks2;
		if(tasks == null) {
			tasks2 = new BaseTask[] {task};
		} else {
			tasks2 = new BaseTask[tasks.length + 1];
			System.arraycopy(tasks, 0, tasks2, 0, tasks.length);
			tasks2[tasks.length] = task;
		}
		return tasks2;
	}

	/** 进入游戏时服务器返回的角色数据：留给城市加载时解析，并同步服务器时间 */
	public static void loadRoleInfo(JSONObject objData) {
		loginData = objData;
		setServerTimeByJson(objData);
	}

	public void loadLocalData(Context context) {
		// Reads the save only when checkLocalData finds a record, and that check also opens the
		// storage loadGameData reads.
		if(checkLocalData(context)) {
			loadGameData();
		}
	}

	/** 重置时间已过时（如离线跨过了零点），立即向服务器取新一天的数据 */
	public void checkDailyReset() {
		// Needs a known reset time and a city scene; a resetDate of 0 means none was received.
		if(resetDate > 0L && isTimeReached(resetDate) && CityScene.getInstance() != null) {
			CityScene.getInstance().sendResetData();
		}
	}

	public boolean isRoleLoaded() {
		return teamRoles != null && teamRoles[selfIndex] != null;
	}

	public String getShopTitle(int shopId) {
		return FarmShop.titleOf(shopId);
	}

	/** The goods ids the shop sells (its row of the city shop table), null for an unknown shop. */
	public int[] getShopGoods(int shopId) {
		// Loads the shop table on first use.
		if(ShopTable.shopIds == null) {
			ShopTable.load();
		}
		int index = GameUtil.indexOf(ShopTable.shopIds, shopId);
		// The index is checked against cityGoods so a shop id without a goods row gives null.
		return index >= 0 && ShopTable.cityGoods != null && index < ShopTable.cityGoods.length ? ShopTable.cityGoods[index] : null;
	}

	/**
	 * True while the salary of this office waits to be taken (offered and not yet received) for
	 * the current role.
	 */
	public boolean hasSalaryFor(int officeId) {
		return !getSalary && isRoleLoaded() && teamRoles[selfIndex].officeId == officeId;
	}

	public boolean hasDailyQuest() {
		return isRoleLoaded() && teamRoles[selfIndex].dailyQuest != null;
	}

	public void setItemCount(int count) {
		// Replaces every count with 0.
		itemCounts = new int[count];
	}

	public int getItemCount(int kind) {
		// Out of range or negative kinds read 0.
		return itemCounts != null && kind >= 0 && kind < itemCounts.length ? itemCounts[kind] : 0;
	}

	public void setItem(int logKind, int logSource, int kind, int value) {
		// Grows to kind + 1 entries keeping old counts: length 3 and kind 5 give length 6.
		// changeCount then adds value and clamps at 0.
		if(itemCounts == null || kind >= itemCounts.length) {
			int[] counts = new int[kind + 1];
			if(itemCounts != null) {
				System.arraycopy(itemCounts, 0, counts, 0, itemCounts.length);
			}
			itemCounts = counts;
		}
		itemCounts[kind] = changeCount(logKind, logSource, itemCounts[kind], value);
	}

	public void addItem(int logKind, int logSource, int kind, int value) {
		// All overloads go through setItem; this one logs under logKind and logSource.
		setItem(logKind, logSource, kind, value);
	}

	public void addItem(int kind, int value) {
		setItem(0, 0, kind, value);
	}

	/** One more of kind, logged under logKind and logSource. */
	public void addItem(int logKind, int logSource, int kind) {
		setItem(logKind, logSource, kind, 1);
	}

	public int getLuckCount() {
		return goldCount;
	}

	public int getHighLuckCount() {
		return coinCount;
	}

	public void addLuck(int logKind, int logSource, int value) {
		// Goes through changeCount, so the count never drops below 0.
		goldCount = changeCount(logKind, logSource, goldCount, value);
	}

	public void addHighLuck(int logKind, int logSource, int value) {
		coinCount = changeCount(logKind, logSource, coinCount, value);
	}

	/** 进阶丹数量 */
	public int getJinjiedanCount() {
		return bindCoinCount;
	}

	public void addRealmPill(int logKind, int logSource, int value) {
		bindCoinCount = changeCount(logKind, logSource, bindCoinCount, value);
	}

	/** 一元珠等按种类计数的道具 */
	public void addPearl(int logKind, int logSource, int kind, int value) {
		setItem(logKind, logSource, kind, value);
	}

	public void addPoints(int logKind, int logSource, int kind, int value) {
		// Kind 1 goes to reward points; every other kind, including 0, goes to extra points.
		if(kind == 1) {
			addRewardPoints(logKind, logSource, value);
		} else {
			addExtraPoints(logKind, logSource, value);
		}
	}

	/** 主角获得经验 */
	public void addExp(int value, int logKind) {
		if(isRoleLoaded()) {
			// upgrade receives the gain and logKind as its second argument.
			teamRoles[selfIndex].upgrade((long) value, logKind);
		}
	}

	/** 帮派贡献 */
	public void addContribution(int logKind, int logSource, int value) {
		if(isRoleLoaded()) {
			// Clamped at 0 through changeCount; nothing happens before the main role loads.
			teamRoles[selfIndex].contribution = changeCount(logKind, logSource, teamRoles[selfIndex].contribution, value);
		}
	}

	public void logEvent(int logKind, int logSource, int value, long time) {
		// One log line "value@time" with the time formatted.
		ActionLogger.log(logKind, logSource, value + "@" + CommonUtil.formatTime(time));
	}

	/** 功能图标的位置 */
	public int getFunctionX(int id) {
		// x of the function's first rectangle; 0 when the panel or its rectangles are missing.
		int[][] rects = PowerPanel.getCurrent() != null ? PowerPanel.getCurrent().getFunctionRects(id) : null;
		return rects != null && rects.length > 0 ? rects[0][0] : 0;
	}

	public int getFunctionY(int id) {
		int[][] rects = PowerPanel.getCurrent() != null ? PowerPanel.getCurrent().getFunctionRects(id) : null;
		return rects != null && rects.length > 0 ? rects[0][1] : 0;
	}

	private int changeCount(int logKind, int logSource, int count, int value) {
		// Shared add-and-clamp for item and charm counts: count 3 with value -5 gives 0, logged as
		// "-5" and "3->0" when logKind is nonzero. Returns the new value for the caller to store.
		StringBuffer buffer = new StringBuffer();
		if(logKind != 0) {
			buffer.append("" + (value >= 0 ? "+" + value : String.valueOf(value)));
			buffer.append("" + count + "->");
		}
		count += value;
		if(count < 0) {
			count = 0;
		}
		if(logKind != 0) {
			buffer.append(count);
			ActionLogger.log(logKind, logSource, buffer.toString());
			ActionLogger.logToFile("", logKind, logSource, buffer.toString());
		}
		return count;
	}
}
