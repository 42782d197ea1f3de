package com.eldato.XianMo_OL;

/**
 * Task data for concrete task types. Each condition and action row's first column selects its
 * kind.
 */
public abstract class BaseTask implements com.eldato.engine.Rankable {
	public int taskId;
	public String name;
	public byte category;
	public int count;
	public int limit;
	public int cost;
	public int amount;
	public int levelCap;
	public int[][] conditions;
	public int[][] actions;
	public String[] descriptions;
	public String[] tips;
	public String title;
	public String subtitle;

	public String hint;

	public String url;

	public String iconName;

	public byte state;

	public boolean finished;

	public int[] progress;

	public BaseTask() {

	}

	public void setState(byte state) {
		this.state = state;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public abstract boolean checkCondition(int conditionIndex);

	/**
	 * Each row is [kind, value], as Task's reward table reads it: kind 1 adds value exp to the role;
	 * kinds 2, 3 and 4 add value copper, prestige or gold with fixed arguments 703 and 1. Other kinds
	 * are ignored.
	 */
	public void applyActions() {
		for (int i = 0; actions != null && i < actions.length; ++i) {
				if (actions[i][0] == 1) {

					GameData.getInstance().addExp(
							actions[i][1], 1);

				} else if (actions[i][0] == 2) {
					GameData.getInstance().addMoney(703, 1, this.actions[i][1]);
                } else if (actions[i][0] == 3) {
                     GameData.getInstance().addReputation(703, 1, this.actions[i][1]);
                }else if (actions[i][0] == 4) {
					GameData.getInstance().addCoin(703, 1, this.actions[i][1]);

				}
		}
	}

	/**
	 * True only when every condition passes. A null or empty condition list counts as met.
	 */
	public boolean allConditionsMet() {
		boolean result = false;

		for (int i = 0; conditions != null && i < conditions.length; ++i) {
			if (!checkCondition(i)) {
				return result;
			}
		}
		result = true;
		return result;
	}

	/**
	 * Category in millions, unfinished tasks 100000 later, then taskId. For example, category 2,
	 * unfinished, id 15 gives 2100015. Groups stay apart only while taskId is below 100000.
	 */
	@Override
	public int getSortKey() {
		int categoryKey = 1000000 * category;
		return categoryKey + (finished ? 0 : 100000) + this.taskId;
	}

	public int getTaskId() {
		return this.taskId;
	}

	/** The task's number (the accept request sends it). */
	@Override
	public int getId() {
		return this.taskId;
	}

	public byte getState() {
		return this.state;
	}

	public boolean isFinished() {
		return this.finished;
	}

}
