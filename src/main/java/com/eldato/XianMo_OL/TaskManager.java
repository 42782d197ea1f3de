/*
 * Keeps the player's quest list and finished quest ids, and routes game events to the quests that
 * have been accepted. onTasksChanged scans Task's static tables and adds each acceptable
 * non-bounty quest in state 1; bounty quests (category 4) enter only through acceptReward and are
 * dropped by initTask. The location lookups map a map and NPC pair to quests that can be accepted
 * or handed in there. Changes reach the UI through notifyChanged, which calls the one listener.
 */
package com.eldato.XianMo_OL;

import android.util.Log;

import com.eldato.engine.GameUtil;

public class TaskManager extends TaskManager2 {

	/**
	 * Receives every change notice; null means notices are dropped.
	 */
	public ActionCallback listener;

	/** Dropped with the listener when the game's data is released; nothing in the files sets it. */
	public ActionCallback callback;

	/**
	 * Ids of quests already completed; they block re-adding and satisfy type-1 prerequisites in
	 * canAccept.
	 */
	public int finishedIds[];

	/**
	 * 说明：加入当前可接的任务
	 */
	@Override
	public void onTasksChanged() {
		if (Task.taskIds != null) {
			for (int i = 0; i < Task.taskIds.length; i++) {
				// A quest is added only if it is not a bounty, is not already held, is not
				// finished, and its prerequisites are met.
				if (Task.taskCategories[i] != 4
						&& !hasTaskId(tasks, Task.taskIds[i])
						&& !GameUtil.contains(
								finishedIds, Task.taskIds[i])
						&& canAccept(Task.taskIds[i])) {
					BaseTask task = new Task(Task.taskIds[i]);
					tasks = appendTask(tasks, task);
					// Each added quest's setState fires a separate notice through
					// Task.taskManager.
					task.setState((byte) 1);
				}
			}
			// Sorting after additions keeps the list in the sort order.
			GameUtil.sortTasks(tasks, 0);
		} else {
			DebugLog.error("初始化任务数据失败，任务数据为空。");
		}
	}

	public void setListener(ActionCallback l) {
		listener = l;
	}

	@Override
	public void finishTask(BaseTask task) {
		// The id is recorded before the base handling, so finishedIds already includes it when the
		// base class processes the task.
		finishedIds = GameUtil.appendInt(
				finishedIds, task.taskId);

		super.finishTask(task);
		GameUtil.sortTasks(tasks, 0);
		notifyChanged();
	}

	/**
	 * 说明： 记录击杀
	 * @param killedIds
	 *            击杀目标编号
	 */
	public void recordKills(int[] killedIds) {
		for (int i = 0; tasks != null && i < tasks.length; i++) {
			// Only accepted quests receive kill events; entries are cast to Task, so the list must
			// hold Task objects.
			if (tasks[i].state == 2) {
				((Task) tasks[i]).recordKills(killedIds);
			}
		}
	}

	/**
	 * 说明： 根据前置任务判断是否可接取
	 * @param taskId
	 *            任务编号
	 * @return:true--可接取
	 */
	public boolean canAccept(int taskId) {
		int index = CommonUtil.indexOf(Task.taskIds, taskId);
		if (index >= 0) {
			int[][] prerequisites = Task.prerequisites[index];
			for (int i = 0; prerequisites != null && i < prerequisites.length; i++) {
				// Only type-1 prerequisites (a quest id that must be finished) are checked; other
				// types are ignored.
				if (prerequisites[i][0] == 1) {
					if (!GameUtil.contains(
							finishedIds, prerequisites[i][1])) {
						return false;
					}
				}
			}
		} else {
			// An unknown id is logged and still reported as acceptable.
			DebugLog.error("检测可接任务出错，不存在的任务编号：" + taskId);
		}
		return true;
	}

	/**
	 * 说明： 获取指定分类的任务
	 * 
	 * @param state
	 *            任务分类
	 */
	public BaseTask[] getTasksByState(byte state) {
		BaseTask list[] = null;
		for (int i = 0; tasks != null && i < tasks.length; i++) {
			// Matches the argument against category, not state; returns null when no quest
			// matches.
			if (tasks[i].category == state) {
				list = appendTask(list, tasks[i]);
			}
		}
		return list;
	}

	/**
	 * 
	 * 说明：
	 * 
	 * @param plotId
	 *            地点编号
	 * @param npcId
	 *            NPC编号
	 * @return:匹配的任务
	 */
	public BaseTask[] getTasksAt(int plotId, int npcId) {
		BaseTask list[] = null;
		for (int i = 0; tasks != null && i < tasks.length; i++) {
			// Acceptable quests match on their contact location, accepted ones on their hand-in
			// location.
			boolean match1 = tasks[i].state == 1
					&& (tasks[i].count == plotId && tasks[i].limit == npcId);
			boolean match2 = tasks[i].state == 2
					&& (tasks[i].cost == plotId && tasks[i].amount == npcId);
			if (match1 || match2) {
				list = appendTask(list, tasks[i]);
			}
		}
		return list;
	}

	/**
	 * 说明：
	 * 
	 * @param plotId
	 *            地点编号
	 * @param npcId
	 *            NPC编号
	 */
	public BaseTask getTaskAt(int plotId, int npcId) {
		BaseTask k = null;
		int priority = 0;
		for (int i = 0; tasks != null && i < tasks.length; i++) {
			boolean match1 = tasks[i].state == 1
					&& (tasks[i].count == plotId && tasks[i].limit == npcId);
			boolean match2 = tasks[i].state == 2
					&& (tasks[i].cost == plotId && tasks[i].amount == npcId);
			if (match1 || match2) {
				// 优先级：已完成3 > 可接2 > 进行中1
				int newPri = 0;
				if (tasks[i].state == 2) {
					if (tasks[i].finished) {
						newPri = 3;
					} else {
						newPri = 1;
					}
				}
				if (tasks[i].state == 1) {
					newPri = 2;
				}
				// Strict comparison keeps the earliest quest among equal priorities.
				if (newPri > priority) {
					k = tasks[i];
					priority = newPri;

					// A finished quest can't be outranked, so the scan stops early.
					if (priority == 3) {
						break;
					}
				}
			}
		}
		return k;
	}

	/**
	 * 
	 * 说明：悬赏任务直接移除，其余交给父类处理
	 * 
	 * @param task
	 *            任务
	 */
	@Override
	public void initTask(BaseTask task) {
		if (task.category != 4) {
			super.initTask(task);
		} else {
			// Removing a bounty here sends its own change notice.
			tasks = removeTask(tasks, task);
			notifyChanged();
		}
	}

	/**
	 * 说明： 接取悬赏
	 * 
	 * @param taskId
	 *            任务编号
	 */
	public void acceptReward(int taskId) {
		BaseTask task = new Task(taskId);
		// Non-bounty ids are only logged and never added.
		if (task.category == 4) {
			tasks = appendTask(tasks, task);
			task.setState((byte) 1);
		} else {
			Log.d("TASK", "不是悬赏任务 " + taskId);
		}
	}

	/**
	 * 说明： 记录招募
	 */
	public void recordRecruits() {
		for (int i = 0; tasks != null && i < tasks.length; i++) {
			if (tasks[i].state == 2) {
				((Task) tasks[i]).recordRecruit();
			}
		}
	}

	/**
	 * 说明： 判断编号是否为目标并完成
	 * 
	 * @param cityId 目标编号
	 */
	public void completeStepForAll(int cityId) {
		for (int i = 0; tasks != null && i < tasks.length; i++) {
			if (tasks[i].state == 2) {
				((Task) tasks[i]).completeStep(cityId);
			}
		}
	}

	/**
	 * 说明：
	 * 
	 * @return:已完成任务编号
	 */
	public int[] getFinishedIds() {
		return finishedIds;
	}

	/**
	 * Records a task the server reports finished (act 705) by its id.
	 */
	public void markDone(int taskId) {
		// Records the id and notifies without touching the quest list or calling onTasksChanged.
		finishedIds = GameUtil.appendInt(finishedIds, taskId);
		notifyChanged();
	}

	/**
	 * 说明： 通知
	 */
	public void notifyChanged() {
		if (listener != null) {
			// Every notice uses code 0 with no payload.
			listener.onCallback(0, null);
		}
	}
}
