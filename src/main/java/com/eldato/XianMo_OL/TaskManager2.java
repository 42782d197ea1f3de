/*
 * Keeps the task list as an array in which null means no tasks. The helpers never resize an array
 * in place: each returns a new array or null, which callers must store. initTask sets state 1;
 * activateTask sets state 2 and marks the task finished once every condition holds. refreshStates
 * re-evaluates finished for state 2 tasks, and finishTask pays rewards, drops the task and calls
 * the subclass hook.
 */
package com.eldato.XianMo_OL;

public abstract class TaskManager2 {

	public BaseTask[] tasks;

	public abstract void onTasksChanged();

	/**
	 * Rewards are applied before removal, and onTasksChanged runs only after tasks holds the
	 * shortened array.
	 */
	public void finishTask(BaseTask task) {
		task.applyActions();
		this.tasks = removeTask(this.tasks, task);
		this.onTasksChanged();
	}

	/**
	 * Shifts later entries left inside the passed array, so the caller's array changes too, then
	 * returns a copy one shorter, or null once none is left (as a list with no task stands). An
	 * index past the end is logged and the array returned unchanged.
	 */
	public BaseTask[] removeAt(BaseTask[] entries, int index) {
		if (entries == null) {
			DebugLog.log("移除任务失败，任务数组为空");
		} else if (index <= entries.length - 1) {
			for (int i = index; i < entries.length - 1; ++i) {
				entries[i] = entries[i + 1];
			}

			BaseTask[] shrunk = new BaseTask[entries.length - 1];
			System.arraycopy(entries, 0, shrunk, 0, entries.length - 1);
			entries = shrunk.length > 0 ? shrunk : null;
		} else {
			DebugLog.log("要移除的任务下标超出数组范围，错误码：" + index);
		}

		return entries;
	}

	/**
	 * A null task returns entries unchanged; otherwise a new array with the task last, so
	 * duplicates are allowed.
	 */
	public BaseTask[] appendTask(BaseTask[] entries, BaseTask task) {
		if (task == null) {
			DebugLog.log("加入任务失败，要加入的任务为空");
		} else {
			BaseTask[] grown;
			if (entries == null) {
				grown = new BaseTask[] { task };
			} else {
				grown = new BaseTask[entries.length + 1];
				System.arraycopy(entries, 0, grown, 0, entries.length);
				grown[grown.length - 1] = task;
			}

			entries = grown;
		}

		return entries;
	}

	/**
	 * conditions must be non-null; progress gets one zeroed slot per condition row.
	 */
	public void initTask(BaseTask task) {
		task.setState((byte) 1);
		task.setFinished(false);
		task.progress = new int[task.conditions.length];
	}

	/**
	 * True when any entry's taskId matches; a null array gives false.
	 */
	public boolean hasTaskId(BaseTask[] array, int taskId) {
		boolean found = false;

		int index;
		for (index = 0; array != null && index < array.length; ++index) {
			if (array[index].taskId == taskId) {
				break;
			}
		}

		if (array == null || index == array.length) {
			index = -1;
		}

		return index != -1 ? true : found;
	}

	/**
	 * Collects tasks in list order; null when none has the state.
	 */
	public BaseTask[] filterByState(byte state) {
		BaseTask[] result = null;

		for (int i = 0; this.tasks != null && i < this.tasks.length; ++i) {
			if (this.tasks[i].state == state) {
				result = appendTask(result, this.tasks[i]);
			}
		}

		return result;
	}

	/**
	 * Removes the first entry equal to task; a task that is not found leaves the array unchanged
	 * apart from a log line.
	 */
	public BaseTask[] removeTask(BaseTask[] entries, BaseTask task) {
		if (task == null) {
			DebugLog.log("移除任务失败，要移除的任务为空");
		} else {
			int index = indexOfTask(entries, task);
			if (index >= 0) {
				entries = removeAt(entries, index);
			} else {
				DebugLog.log("移除任务失败");
			}
		}

		return entries;
	}

	public int indexOfTask(BaseTask[] array, BaseTask task) {
		for (int i = 0; array != null && i < array.length; ++i) {
			if (array[i].equals(task)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * finished is only ever set to true here; refreshStates can clear it later.
	 */
	public void activateTask(BaseTask task) {
		task.setState((byte) 2);
		if (task.allConditionsMet()) {
			task.setFinished(true);
		}

	}

	/**
	 * Returns the first task with the id, or null.
	 */
	public BaseTask findById(int taskId) {
		for (int i = 0; this.tasks != null && i < this.tasks.length; ++i) {
			if (this.tasks[i].taskId == taskId) {
				return this.tasks[i];
			}
		}

		return null;
	}

	/**
	 * Only state 2 tasks are checked, and finished is synced both ways, so a condition that stops
	 * holding unfinishes a task.
	 */
	public void refreshStates() {
		for (int i = 0; this.tasks != null && i < this.tasks.length; ++i) {
			if (this.tasks[i].state == 2) {
				boolean met = this.tasks[i].allConditionsMet();
				if (this.tasks[i].finished != met) {
					this.tasks[i].setFinished(met);
				}
			}
		}

	}

	public BaseTask[] getTasks() {
		return this.tasks;
	}
}
