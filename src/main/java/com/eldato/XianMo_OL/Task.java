/*
 * Holds the static quest table read from /data/task.txt, builds each quest from one row of it, and
 * tracks its progress against typed completion conditions. loadTaskTable fills parallel static
 * arrays once, and the constructor copies one row out of them by matching its quest id.
 * loadProgress rebuilds in-progress quests and finished ids from saved JSON into the shared
 * taskManager, then lets the manager add any newly acceptable quests. Kill, recruit and defeat
 * events raise the per-condition progress counters. The text, icon and pathfinding getters read
 * state 1 as acceptable and state 2 as accepted.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.PowerPanel;
import com.eldato.engine.GameUtil;

import org.json.JSONArray;

public class Task extends BaseTask {
	private String headIcon; // 说明：任务头像（可接状态）。
	private String headIconDefault; // 说明：未完成头像
	private String headIconAlt; // 说明：已完成头像
	private String dialogIcon; // 说明：任务对话场景（可接状态）。
	private String dialogIconDefault; // 说明：未完成任务对话场景
	private String dialogIconAlt; // 说明：已完成任务对话场景
	public int sortOrder;

	/**
	 * Every static table below is indexed by the same row number, so index i in each array
	 * describes the quest whose id is taskIds[i]; all stay null until loadTaskTable runs.
	 */
	static int taskIds[]; // 说明：任务编号。
	private static String taskNames[]; // 说明：任务名称。
	static byte taskCategories[]; // 说明：任务分类，1主，2支，3精，4悬。
	private static int contactMaps[]; // 说明：任务接取。接取地点。
	private static int contactNpcs[]; // 说明：任务接取。接取NPC。
	private static int submitMaps[]; // 说明：任务提交。提交地点。
	private static int submitNpcs[]; // 说明：任务提交。提交NPC。
	private static int minLevels[]; // 说明：任务接取。最低等级要求。
	/**
	 * One entry per quest: an array of [type, value, ...] rows, or null when the file cell was
	 * "0".
	 */
	static int prerequisites[][][]; // 说明：任务接取条件。条件类型1为前置任务编号。
	/**
	 * Row layouts as read here: type 1 uses [2] map, [3],[4] item keys and [5] required count;
	 * type 2 uses [2] map, [3] monster and [4] kills needed; type 3 uses [1] recruits needed;
	 * types 4 and 5 use [2] as the id matched by completeStep and [3] as the monster.
	 */
	private static int conditionTable[][][]; // 说明：任务完成条件。条件类型1为物品，2为击杀，3为招募，4、5为击败。
	private static int rewardTable[][][]; // 说明：任务奖赏。奖赏类型1为经验，2为铜钱，3为声望，4为金锭。
	private static String descriptionTable[][];
	private static String tipTable[][];
	private static String titleTable[];
	private static String subtitleTable[];
	private static String hintTable[];
	private static String urlTable[];
	private static String iconNameTable[];
	private static String headIconTable[];
	private static String headIconDefaultTable[];
	private static String headIconAltTable[];
	private static String dialogIconTable[];
	private static String dialogIconDefaultTable[];
	private static String dialogIconAltTable[];
	private static int sortOrderTable[];

	/**
	 * Shared by every Task: setState and setFinished notify it, and loadProgress fills its task
	 * and finished-id lists.
	 */
	public static TaskManager taskManager = new TaskManager();

	@Override
	public void setState(byte state) {
		// The listener is notified only after the base state is updated, so callbacks see the new
		// state.
		super.setState(state);
		Task.taskManager.notifyChanged();
	}

	/**
	 * 说明： 设置是否完成
	 * 
	 * @param isFinished
	 *            是否完成
	 */
	@Override
	public void setFinished(boolean isFinished) {
		// Only a true value touches the power panel; clearing the flag leaves that function
		// enabled.
		if (isFinished) {
			PowerPanel.getCurrent().setFunctionEnabled(8, true);
		}
		super.setFinished(isFinished);
		taskManager.notifyChanged();
	}

	/**
	 * Expects [[[taskId, [progress...]], ...], [finishedId, ...]], with in-progress quests first
	 * and finished ids second.
	 */
	public static void loadProgress(String jsonStr) {
		// A null or empty string skips restoring, but onTasksChanged still runs below.
		if (jsonStr != null && !jsonStr.equals("")) {
			try {
				JSONArray jsonObj = new JSONArray(jsonStr);
				/* 读取进行中的任务列表 */
				JSONArray jsonTasks = jsonObj.optJSONArray(0);
				for (int i = 0; jsonTasks != null && i < jsonTasks.length(); i++) {
					JSONArray json = jsonTasks.optJSONArray(i);
					Task task = new Task(json.optInt(0));
					taskManager.tasks = taskManager.appendTask(
							taskManager.tasks, task);
					JSONArray jsonCond = json.optJSONArray(1);
					for (int k = 0; jsonCond != null && k < jsonCond.length(); k++) {
						// Saved counters are copied by position, so progress[k] lines up with
						// conditions[k] of the freshly built quest.
						task.progress[k] = jsonCond.getInt(k);
					}
					// Restored quests go straight to the accepted state; setState also fires the
					// manager's listener.
					task.setState((byte) 2);
					// A quest whose restored progress already meets every condition is marked
					// finished at once, so it can be handed in without further events.
					if (task.allConditionsMet()) {
						task.setFinished(true);
					}
				}
				JSONArray jsonFinishedTasks = jsonObj.optJSONArray(1);
				if (jsonFinishedTasks != null) {
					// The finished list is replaced wholesale rather than merged with any earlier
					// one.
					taskManager.finishedIds = new int[jsonFinishedTasks
							.length()];
					for (int i = 0; i < jsonFinishedTasks.length(); i++) {
						taskManager.finishedIds[i] = jsonFinishedTasks.getInt(i);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Adds every non-bounty quest whose prerequisites are met and that is not yet held or
		// finished; with no save, this gives a new game its starting quests.
		taskManager.onTasksChanged();
	}

	/**
	 * 说明：从/data/task.txt中读取任务数据
	 */
	public static void loadTaskTable() {
		// The null check makes loading happen once; later calls return without rereading the file.
		if (taskIds == null) {
			String treeStr[][] = GameUtil.parseTable(GameUtil.readResource("/data/task.txt"),
					"data:", "dataEnd", null, "\t");
			if (treeStr != null) {
				// These three are sized up front and filled by row index, because a "0" cell must
				// leave a null slot that keeps later rows aligned.
				prerequisites = new int[treeStr.length][][];
				conditionTable = new int[treeStr.length][][];
				rewardTable = new int[treeStr.length][][];
				// Each append adds exactly one element per row, keeping all tables the same length
				// and index-aligned.
				for (int i = 0; i < treeStr.length; i++) {
					taskIds = GameUtil.appendInt(taskIds,
							GameUtil.parseInt(treeStr[i][0]));
					taskNames = GameUtil.appendString(taskNames, treeStr[i][1]);
					taskCategories = GameUtil.appendByte(taskCategories,
							GameUtil.parseByte(treeStr[i][2]));
					contactMaps = GameUtil.appendInt(contactMaps,
							GameUtil.parseInt(treeStr[i][3]));
					contactNpcs = GameUtil.appendInt(contactNpcs,
							GameUtil.parseInt(treeStr[i][4]));
					submitMaps = GameUtil.appendInt(submitMaps,
							GameUtil.parseInt(treeStr[i][5]));
					submitNpcs = GameUtil.appendInt(submitNpcs,
							GameUtil.parseInt(treeStr[i][6]));
					minLevels = GameUtil.appendInt(minLevels,
							GameUtil.parseInt(treeStr[i][7]));
					if (!treeStr[i][8].equals("0")) {
						// A cell splits on "|" into rows and on "," into values; for example
						// "2,0,3,40,5" becomes one kill condition for monster 40 on map 3, needing
						// 5 kills.
						prerequisites[i] = GameUtil.parseIntMatrix(
								treeStr[i][8], "|", ",");
					}
					if (!treeStr[i][9].equals("0")) {
						conditionTable[i] = GameUtil.parseIntMatrix(
								treeStr[i][9], "|", ",");
					}
					if (!treeStr[i][10].equals("0")) {
						rewardTable[i] = GameUtil.parseIntMatrix(
								treeStr[i][10], "|", ",");
					}
					descriptionTable = GameUtil.appendStringArray(descriptionTable,
							GameUtil.split(treeStr[i][11], "|"));
					tipTable = GameUtil.appendStringArray(tipTable,
							GameUtil.split(treeStr[i][12], "|"));
					titleTable = GameUtil.appendString(titleTable, treeStr[i][13]);
					subtitleTable = GameUtil.appendString(subtitleTable,
							treeStr[i][14]);
					hintTable = GameUtil.appendString(hintTable, treeStr[i][15]);
					urlTable = GameUtil.appendString(urlTable,
							treeStr[i][16]);
					iconNameTable = GameUtil.appendString(iconNameTable,
							treeStr[i][17]);
					headIconTable = GameUtil.appendString(headIconTable,
							treeStr[i][18]);
					headIconDefaultTable = GameUtil.appendString(
							headIconDefaultTable, treeStr[i][19]);
					headIconAltTable = GameUtil.appendString(headIconAltTable,
							treeStr[i][20]);
					dialogIconTable = GameUtil.appendString(dialogIconTable,
							treeStr[i][21]);
					dialogIconDefaultTable = GameUtil.appendString(
							dialogIconDefaultTable, treeStr[i][22]);
					dialogIconAltTable = GameUtil.appendString(dialogIconAltTable,
							treeStr[i][23]);
					sortOrderTable = GameUtil.appendInt(sortOrderTable,
							GameUtil.parseInt(treeStr[i][24]));
				}
			} else {
				DebugLog.error("读取任务数据失败，数据为空。");
			}
		}
	}

	/**
	 * 说明： 构造函数。
	 * 
	 * @param taskId
	 *            任务编号
	 */
	public Task(int taskId) {
		// Looks up the row by quest id; an unknown id only logs an error and leaves every field at
		// its default.
		int index = CommonUtil.indexOf(taskIds, taskId);
		if (index >= 0) {
			this.taskId = taskIds[index];	//任务编号
			name = taskNames[index];		//任务名称
			category = taskCategories[index];	//任务分类
			count = contactMaps[index];	//接取地点
			limit = contactNpcs[index];		//接取NPC
			cost = submitMaps[index];  	    //提交地点
			amount = submitNpcs[index];			//提交NPC
			levelCap = minLevels[index];		//最低等级
			
			conditions = conditionTable[index];		//完成条件
			// Gets one counter per condition, so a quest without conditions gets an empty array
			// rather than null.
			progress = new int[conditions != null ? conditions.length : 0];	//进度
			actions = rewardTable[index];					//任务奖赏
			
			descriptions = descriptionTable[index];
			tips = tipTable[index];
			title = titleTable[index];
			subtitle = subtitleTable[index];
			hint = hintTable[index];
			url = urlTable[index];
			iconName = iconNameTable[index];
			
			headIcon = headIconTable[index]; 		//任务头像
			headIconDefault = headIconDefaultTable[index];	// 未完成头像
			headIconAlt = headIconAltTable[index];	//已完成头像
			dialogIcon = dialogIconTable[index];	// 任务对话场景
			dialogIconDefault = dialogIconDefaultTable[index];				//未完成任务对话场景
			dialogIconAlt = dialogIconAltTable[index];						//已完成任务对话场景
			sortOrder = sortOrderTable[index];
		} else {
			DebugLog.error("指定任务编号不存在，错误码：" + taskId);
		}
	}

	/**
	 * 说明： 记录击杀
	 * 
	 * @param killedTasks
	 *            击杀目标编号
	 */
	public void recordKills(int[] killedTasks) {
		// Every matching entry in the kill list counts, so duplicates count twice, capped at the
		// target; with a target of 5 and progress 4, a list of [40, 40] gives 5, not 6.
		for (int i = 0; conditions != null && i < conditions.length; i++) {
			if (conditions[i][0] == 2) {
				for (int j = 0; killedTasks != null && j < killedTasks.length; j++) {
					if (conditions[i][3] == killedTasks[j]
							&& progress[i] < conditions[i][4]) {
						++progress[i];
					}
				}
			}
		}
	}

	/**
	 * 说明： 检查单个条件是否满足
	 * 
	 * @param index
	 *            条件编号
	 * @return:是否满足
	 */
	@Override
	public boolean checkCondition(int index) {
		// Starts true, so a condition type not handled below always counts as met.
		boolean isMet = true;
		int condition[] = conditions[index];
		if (condition[0] == 1) {
			// Item conditions read the current inventory through Item.sumCounts rather than a
			// stored counter, so they can stop being met if the items are lost.
			if (Item.sumCounts(condition[3], condition[4]) < condition[5]) {
				isMet = false;
			}
		} else if (condition[0] == 2) {
			if (progress[index] < condition[4]) {
				isMet = false;
			}
		} else if (condition[0] == 3) {
			if (progress[index] < condition[1]) {
				isMet = false;
			}
		} else if (condition[0] == 4) {
			// Types 4 and 5 are met only once completeStep has set their counter to exactly 1.
			if (progress[index] != 1) {
				isMet = false;
			}
		} else if (condition[0] == 5) {
			if (progress[index] != 1) {
				isMet = false;
			}
		}
		return isMet;
	}

	/**
	 * 说明： 获取任务头像路径
	 * 
	 * @return:路径
	 */
	public String getHeadPath() {
		String headIconName = null;
		// An acceptable quest shows the accept portrait; an accepted one picks the completed or
		// uncompleted portrait from the finished flag.
		if (state == 1) {
			headIconName = headIcon;
		} else if (state == 2) {
			if (finished) {
				headIconName = headIconAlt;
			} else {
				headIconName = headIconDefault;
			}
		}
		// A "0" entry in the table means no portrait, giving a null path.
		if (headIconName.equals("0")) {
			headIconName = null;
		}
		return headIconName == null ? null : "/taskhead/" + headIconName;
	}

	/**
	 * 说明： 完成当前目标
	 * 
	 * @param cityId
	 *            与条件第三项比较的编号
	 */
	public void completeStep(int cityId) {
		// Only the first type-4 or type-5 condition whose id matches is completed per call, even
		// if later conditions share the id.
		for (int i = 0; conditions != null && i < conditions.length; i++) {
			if ((conditions[i][0] == 4 || conditions[i][0] == 5)
					&& conditions[i][2] == cityId) {
				progress[i] = 1;
				break;
			}
		}
	}

	/**
	 * 说明： 获取对话路径
	 * @return:路径
	 */
	public String getDialogPath() {
		String iconName = null;
		if (state == 1) {
			iconName = dialogIcon;
		} else if (state == 2) {
			if (finished) {
				iconName = dialogIconAlt;
			} else {
				iconName = dialogIconDefault;
			}
		}
		if (iconName.equals("0")) {
			iconName = null;
		}
		// Unlike getHeadPath, the dialog name is returned without a folder prefix.
		return iconName;
	}

	/**
	 * 说明： 获取题目
	 * @return:题目
	 */
	public String getTitle() {
		// Category 2 with name "X" gives "(支)X"; any other category value leaves empty brackets
		// before the name.
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		if (category == 1) {
			sb.append("主");
		} else if (category == 2) {
			sb.append("支");
		} else if (category == 3) {
			sb.append("精");
		} else if (category == 4) {
			sb.append("悬");
		}
		sb.append(")");
		sb.append(name);
		return sb.toString();
	}

	/**
	 * 说明： 获取当前条件或目标的描述
	 * @return:描述
	 */
	public String getDescription() {
		StringBuffer sb = new StringBuffer();
		// An acceptable quest points to its contact map and NPC; any state other than 1 or 2
		// yields an empty string.
		if (state == 1) {
			sb.append("去" + CityData.getName(count) + "找"
					+ NpcTask.getName(limit) + "对话");
		} else if (state == 2) {
			if (conditions != null) {
				for (int i = 0; i < conditions.length; i++) {
					if (conditions[i][0] == 1) {
						int curCount = Item.sumCounts(conditions[i][3],
								conditions[i][4]);
						// Shows at most the required count, so holding 5 of 3 needed items reads
						// (3/3).
						if (curCount > conditions[i][5]) {
							curCount = conditions[i][5];
						}
						sb.append("去" + CopyMap.getName(conditions[i][2])
								+ "寻找"
								+ Item.describe(conditions[i][3],
										conditions[i][4]) + "(" + curCount
								+ "/" + conditions[i][5] + ")");
					} else if (conditions[i][0] == 2) {
						sb.append("去" + CopyMap.getName(conditions[i][2])
								+ "击杀" + Battle.getMonsterName(conditions[i][3])
								+ "(" + progress[i] + "/" + conditions[i][4]
								+ ")");
					} else if (conditions[i][0] == 3) {
						sb.append("去酒馆招募伙伴(" + progress[i] + "/"
								+ conditions[i][1] + ")");
					} else if (conditions[i][0] == 4) {
						sb.append("去" + CopyMap.getName(conditions[i][2])
								+ "击败" + Battle.getMonsterName(conditions[i][3]));
					} else if (conditions[i][0] == 5) {
						sb.append("去击败" + Battle.getMonsterName(conditions[i][3]));
					}
					// Parts are joined with a full-width comma, with none after the last.
					if (i < conditions.length - 1) {
						sb.append("，");
					}
				}
			} else {
				// An accepted quest with no conditions only asks for a visit to its hand-in map
				// and NPC.
				sb.append("去" + CityData.getName(cost) + "找"
						+ NpcTask.getName(amount) + "对话");
			}
		}
		return sb.toString();
	}

	/**
 * 说明：
 * @return:简介
 */
	public String getSummary() {
		// Describes the required amounts only, ignoring state and progress, unlike getDescription.
		StringBuffer sb = new StringBuffer();
		if (conditions != null) {
			for (int i = 0; i < conditions.length; ++i) {
				if (conditions[i][0] == 1) {
					sb.append("去" + CopyMap.getName(conditions[i][2])
							+ "寻找" + conditions[i][5] + "个"
							+ Item.describe(conditions[i][3], conditions[i][4]));
				} else if (conditions[i][0] == 2) {
					sb.append("去" + CopyMap.getName(conditions[i][2])
							+ "击杀" + conditions[i][4] + "个"
							+ Battle.getMonsterName(conditions[i][3]));
				} else if (conditions[i][0] == 3) {
					sb.append("去酒馆招募" + conditions[i][1] + "个伙伴");
				} else if (conditions[i][0] == 4) {
					sb.append("去" + CopyMap.getName(conditions[i][2])
							+ "击败" + Battle.getMonsterName(conditions[i][3]));
				} else if (conditions[i][0] == 5) {
					sb.append("去击败" + Battle.getMonsterName(conditions[i][3]));
				}
				if (i < conditions.length - 1) {
					sb.append("，");
				}
			}
		} else {
			sb.append("去" + CityData.getName(cost) + "找"
					+ NpcTask.getName(amount) + "对话");
		}
		return sb.toString();
	}

	/**
 * 说明：   获取任务奖赏文本
 * @return:任务奖赏文本 
 */
	public String getRewardText() {
		StringBuffer sb = new StringBuffer();
		// Rewards [[1,100],[2,50]] give "经验100，铜钱50"; an unknown type adds only its separator.
		for (int i = 0; actions != null && i < actions.length; i++) {
			if (actions[i][0] == 1) {
				sb.append("经验" + actions[i][1]);
			} else if (actions[i][0] == 2) {
				sb.append("铜钱" + actions[i][1]);
			} else if (actions[i][0] == 3) {
				// Types 3 and 4 carry inline image markup for the text renderer.
				sb.append("<img>/ui/menu_icon_sw.png</>声望"
						+ actions[i][1]);
			} else if (actions[i][0] == 4) {
				sb.append("<img>/ui/menu_icon_yb.png</>金锭"
						+ actions[i][1]);
			}
			if (i < actions.length - 1) {
				sb.append("，");
			}
		}
		return sb.toString();
	}

	/**
 * 说明：
 * @return:[寻路类型,寻路目标1,寻路目标2]
 */
	public int[] getNextTarget() {
		// The first element picks the kind of target: 1 is a map and NPC, 2 and 3 take the
		// condition's [1] and [2], 4 and 5 carry no coordinates; any state other than 1 or 2
		// returns null.
		int[] nextTarget = null;
		if (state == 1) {
			if (category == 4) {
				// Category 4 quests return the single-element target {5} instead of a contact
				// location.
				nextTarget = new int[] { 5 };
			} else {
				nextTarget = new int[] { 1,
						count, limit };
			}
		} else if (state == 2) {
			if (!finished) {
				// 取第一个未满足的条件作为寻路目标
				for (int i = 0; i < conditions.length; i++) {
					// Conditions are checked in table order, and the first unmet one decides the
					// target.
					if (!checkCondition(i)) {
						if (conditions[i][0] == 1) {
							nextTarget = new int[] { 2,
									conditions[i][1], conditions[i][2] };
						} else if (conditions[i][0] == 2) {
							nextTarget = new int[] { 2,
									conditions[i][1], conditions[i][2] };
						} else if (conditions[i][0] == 3) {
							nextTarget = new int[] { 4 };
						} else if (conditions[i][0] == 4) {
							nextTarget = new int[] { 2,
									conditions[i][1], conditions[i][2] };
						} else if (conditions[i][0] == 5) {
							nextTarget = new int[] { 3,
									conditions[i][1], conditions[i][2] };
						}
						break;
					}
				}
				// Reached when every condition is met but the quest is not yet marked finished.
				if (nextTarget == null) {
					DebugLog.error("任务获取寻路数据为空，错误码：" + taskId);
				}
			} else {
				// A finished quest targets its hand-in map and NPC, or {5} for category 4.
				if (category == 4) {
					nextTarget = new int[] { 5 };
				} else {
					nextTarget = new int[] { 1,
							cost, amount };
				}
			}
		}
		return nextTarget;
	}

	/**
	 * 
	 * 说明： 记录招募
	 * 
	 */
	public void recordRecruit() {
		// Adds one recruit to the first type-3 condition still below its target; others wait for
		// later calls.
		for (int i = 0; conditions != null && i < conditions.length; i++) {
			if (conditions[i][0] == 3 && progress[i] < conditions[i][1]) {
				++progress[i];
				break;
			}
		}
	}

	/**
	 * 说明： 判断队员等级是否满足任务最低等级要求
	 * 
	 * @return true--任务最低等级<=队员等级
	 */
	public boolean isLevelReached() {
		// Compares against the level of the team member at GameData.selfIndex.
		return levelCap <= GameData.getInstance().teamRoles[GameData.selfIndex]
				.getLevel();
	}
}
