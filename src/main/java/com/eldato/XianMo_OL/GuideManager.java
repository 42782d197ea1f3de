package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;

/**
 * Runs the tutorial of a newly opened function. The script /teach/ID.txt holds one step a line,
 * "type,target": the step waits until a screen reports that event (type 1 a menu opened, 2 a
 * function screen opened, 3 a task accepted, 4 a task completed, with the menu, function or task
 * id as target). The guide ends after its last step.
 */
public class GuideManager {
	static final String logTag = GuideManager.class.getSimpleName() + " ";
	private static GuideManager instance;

	/** The function whose tutorial runs. */
	public int id;
	/** The target id of the step now shown. */
	public int functionId;
	/** Index of the step now shown. */
	public int step;
	/** Target id of the step now shown, as the screens compare it. */
	public int currentStep;
	private final int[][] steps;

	private GuideManager(int id, int[][] steps) {
		this.id = id;
		this.steps = steps;
		showStep(0);
	}

	public static GuideManager getInstance() {
		return instance;
	}

	/** The running guide, or null. */
	public static GuideManager getCurrent() {
		return instance;
	}

	/** Starts the tutorial of function id; a function without a script starts none. */
	public static void startGuide(int id) {
		String text = GameUtil.readTextFile("/teach/" + id + ".txt");
		int[][] steps = null;
		String[] lines = text == null ? null : GameUtil.split(text.trim(), "\n");
		for (int i = 0; lines != null && i < lines.length; i++) {
			String[] pair = GameUtil.split(lines[i].trim(), ",");
			if (pair.length >= 2) {
				int[][] grown = new int[steps == null ? 1 : steps.length + 1][];
				if (steps != null) {
					System.arraycopy(steps, 0, grown, 0, steps.length);
				}
				grown[grown.length - 1] = new int[] { GameUtil.parseInt(pair[0].trim()), GameUtil.parseInt(pair[1].trim()) };
				steps = grown;
			}
		}
		DebugLog.verboseCall(logTag, "startGuide", "教学" + id + ",步数=" + (steps == null ? 0 : steps.length));
		instance = steps == null ? null : new GuideManager(id, steps);
	}

	public static void start(int id) {
		startGuide(id);
	}

	/** A screen reports an event; the running guide moves on when its step waits for it. */
	public static void trigger(int type, int target) {
		if (instance != null && instance.waitsFor(type, target)) {
			instance.proceed();
		}
	}

	public static void trigger(int type, int target, int param) {
		trigger(type, target);
	}

	public static void markStep(int type, int target) {
		trigger(type, target);
	}

	public static void notifyMenuClosed(int type, int target) {
		trigger(type, target);
	}

	/** Goes back to the step that waits for this event, e.g. after its dialog was cancelled. */
	public static void show(int type, int target) {
		for (int i = 0; instance != null && i < instance.steps.length; i++) {
			if (instance.steps[i][0] == type && instance.steps[i][1] == target) {
				instance.showStep(i);
				return;
			}
		}
	}

	/** Ends a guide whose function is no longer the newly opened one. */
	public static void update() {
		CityScene scene = CityScene.getInstance();
		if (instance != null && scene != null && scene.bgAnim != null && scene.bgAnim.id != instance.id) {
			instance = null;
		}
	}

	private boolean waitsFor(int type, int target) {
		return step < steps.length && steps[step][0] == type && steps[step][1] == target;
	}

	private void showStep(int index) {
		step = index;
		functionId = index < steps.length ? steps[index][1] : 0;
		currentStep = functionId;
	}

	boolean canProceed() {
		return step < steps.length;
	}

	void proceed() {
		showStep(step + 1);
		if (step >= steps.length) {
			DebugLog.verboseCall(logTag, "proceed", "教学" + id + "结束");
			instance = null;
		}
	}

}
