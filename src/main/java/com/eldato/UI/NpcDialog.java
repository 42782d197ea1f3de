/*
 * Shows the talk panel for an NPC as one shared instance. open resets it and fills the option list
 * from the NPC's task and menu data, draw loads and lays out its images on the first visible
 * frame, and OptionTouchListener routes taps back to selectOption. Each option carries a type
 * code: negative codes step through a task's talk lines, details, acceptance or completion and the
 * daily reward entry, while other codes go to shops or feature checks. Options are rebound through
 * refreshOptionView, which also drops the cached talk text so the next draw lays it out again.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.UI.NoteView;
import com.eldato.XianMo_OL.NpcTask;
import com.eldato.XianMo_OL.Task;
import com.eldato.engine.Config;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.ImageLoader;

import javax.microedition.khronos.opengles.GL10;

public class NpcDialog extends Widget {
	private static final String logTag = NpcDialog.class.getSimpleName() + " ";
	/**
	 * Row background shared with every DialogOption, which sizes and draws itself from it; loaded
	 * in initLayout.
	 */
	com.eldato.engine.graphics.Image panelBackground;
	/**
	 * Number of talk lines in the selected task's descriptions; showTalkStep(1) compares talkIndex
	 * against it.
	 */
	private byte optionCount;
	/**
	 * Position of the next talk line to show; reset to 0 on open and after the last line.
	 */
	private byte talkIndex;
	private com.eldato.XianMo_OL.Task currentTask;
	private NoteView detailText;
	private Button2 closeButton;
	private com.eldato.engine.graphics.Image shadow;
	private com.eldato.engine.graphics.Image frame;
	private com.eldato.engine.graphics.Image background;
	/**
	 * Layout stage: 0 means images still need loading and positioning, -1 means ready, and draw
	 * renders the contents only at -1.
	 */
	private byte state;
	private com.eldato.engine.graphics.Image closeIcon;
	private com.eldato.engine.graphics.Image closePressIcon;
	public NpcTask talkSource;
	private String talkText;
	private ButtonListener optionList;
	public DialogOption[] options;
	static NpcDialog instance;
	/**
	 * Rows reserved for options in draw; also caps how many task entries buildOptions adds.
	 */
	private byte maxOptions = 4;

	/**
	 * Reuses the shared dialog or creates it, and resets state to 0 so the next draw reruns
	 * initLayout for the new NPC. setTalkSource builds the options before optionCount and
	 * talkIndex are cleared.
	 */
	public static NpcDialog open(Context context, NpcTask t) {
		if (instance == null) {
			instance = new NpcDialog(context);
		}
		instance.state = 0;
		instance.setTalkSource(t);
		instance.setHidden(false);
		instance.setActive(true);
		instance.optionCount = 0;
		instance.talkIndex = 0;
		return instance;
	}

	/**
	 * Acts on a tapped option by its type. -1 advances a task's talk, -2 shows details, -5
	 * accepts, -4 completes and -3 closes. -6 reports a level shortfall, -7 handles the daily
	 * reward, 9 and 10 open a shop, and other codes go to CityScene.checkAccess. Out-of-range
	 * indexes and null entries are ignored.
	 */
	void selectOption(int seleect) {
		if ((options != null) && (seleect < options.length) && (options[seleect] != null)) {
			this.currentTask = options[seleect].task;
			if (this.currentTask != null) {
				String[] descriptions = this.currentTask.descriptions;
				if (descriptions != null) {
					// Takes the talk length from the chosen task so showTalkStep knows which line
					// is the last.
					this.optionCount = ((byte) descriptions.length);
				}
			}

			com.eldato.XianMo_OL.DebugLog.verboseCall(logTag, "select", "options[" + seleect + "].nextACT=" + options[seleect].type);
			if (options[seleect].type == -1) {
				// An acceptable task shows talk lines, and an accepted unfinished one shows its
				// hint. A finished task also reaches step 4 after any earlier branch, so the
				// completion step is what remains shown.
				if (this.currentTask.getState() == 1) {
					showTalkStep(1);
				} else if ((this.currentTask.getState() == 2) && (!this.currentTask.isFinished())) {
					showTalkStep(3);
				}
				if (this.currentTask.isFinished()) {
					showTalkStep(4);
				}
			} else if (options[seleect].type == -5) {
				CityScene.getInstance().sendAcceptTask(this.currentTask);
				instance.close();
			} else if (options[seleect].type == -2) {
				showTalkStep(2);
			} else if (options[seleect].type == -3) {
				instance.close();
			} else if (options[seleect].type == -4) {
				CityScene.getInstance().sendCompleteTask(this.currentTask, this.talkSource);
				instance.close();
			} else if (options[seleect].type == -6) {
				com.eldato.UI.MessageBox.show("", "等级不足", null);
			} else if (options[seleect].type == -7) {
				// With uses left, an existing state-4 task is shown if there is one; otherwise
				// CityScene.sendGetNewRewardTask is called.
				if (GameData.getInstance().dailyCount > 0) {
					if (!addTaskOption()) {
						CityScene.getInstance().sendGetNewRewardTask(true);
					}
				} else {
					MessageBox.show("提示", "次数增加倒计时中", null);
				}
			} else if ((options[seleect].type == 10) || (options[seleect].type == 9)) {
				// getFunctionRects returning null means the feature is open. Otherwise a first row
				// starting with 1 holds the unlock level in its second cell, so {{1, 30}} gives a
				// level-30 message; anything else means not yet open.
				int[][] facout = PowerPanel.getCurrent().getFunctionRects(options[seleect].type);
				if (facout == null) {
					instance.close();
					CityScene.getInstance().openNormalShop(options[seleect].type, this.talkSource);
				} else if ((facout.length > 0) && (facout[0].length >= 2) && (facout[0][0] == 1)) {
					MessageBox.show("提示", facout[0][1] + "级开启", null);
				} else {
					MessageBox.show("提示", "暂未开启", null);
				}
			} else {
				// Same gate as the shop branch, then CityScene.checkAccess with the option type.
				int[][] cond = PowerPanel.getCurrent().getFunctionRects(options[seleect].type);
				if (cond == null) {
					instance.close();
					CityScene.getInstance().checkAccess(options[seleect].type, 0);
				} else if ((cond.length > 0) && (cond[0].length >= 2) && (cond[0][0] == 1)) {
					MessageBox.show("提示", cond[0][1] + "级开启", null);
				} else {
					MessageBox.show("提示", "暂未开启", null);
				}
			}
		}
	}

	/**
	 * Private so instances come only from open; it also registers itself as the shared instance.
	 */
	private NpcDialog(Context context) {
		super(context);
		instance = this;
	}

	/**
	 * Chooses the option set for a new NPC; a null source leaves the previous talk and options in
	 * place. The daily reward NPC, when function 66 is open, gets one reward row with the
	 * remaining count if there is no state-4 task or that task is in state 1, and otherwise that
	 * task's own entry. Every other case uses buildOptions.
	 */
	private void setTalkSource(NpcTask source) {
		if (source != null) {
			this.talkSource = source;
			this.talkText = source.getTalk();
			if (source.getNpcId() == GameData.dailyRewardNpcId) {
				int[][] facout = PowerPanel.getCurrent().getFunctionRects(66);
				if (facout == null) {
					Task t = findTask();
					boolean isCompleted = ((t == null) || (t.state == 1));
					if (isCompleted) {
						this.options = null;
						DialogOption opt = new DialogOption(this, instance.getContext());
						opt.type = -7;
						opt.text = ("每日悬赏<0xff00ff00>(剩余" + GameData.getInstance().dailyCount + "次)</>");
						this.options = appendOption(this.options, opt);

						refreshOptionView();
					} else {
						addTaskOption();
					}
				} else {
					buildOptions();
				}
			} else {
				buildOptions();
			}
		}
	}

	/**
	 * Returns a new array one longer with opt at the end, or a one-element array when options is
	 * null; the array passed in is left unchanged.
	 */
	private DialogOption[] appendOption(DialogOption[] options, DialogOption opt) {
		DialogOption[] newOptions;
		if (options == null) {
			newOptions = new DialogOption[] { opt };
		} else {
			newOptions = new DialogOption[options.length + 1];
			System.arraycopy(options, 0, newOptions, 0, options.length);
			newOptions[(newOptions.length - 1)] = opt;
		}
		return newOptions;
	}

	/**
	 * Replaces the options with one follow-up for the current task and sets the talk text. With
	 * three descriptions, step 1 gives option types -1, -1, then -2 and wraps talkIndex to 0, so
	 * the third line's option leads to the details. Step 2 joins summary and reward with commas
	 * and offers acceptance. Step 3 shows subtitle and hint with a close option. Step 4 shows the
	 * task's url and iconName with a complete option.
	 */
	private void showTalkStep(int type) {
		this.options = null;
		this.options = new DialogOption[1];
		if (type == 1) {
			this.talkText = this.currentTask.descriptions[this.talkIndex];
			this.options[0] = new DialogOption(this, instance.getContext());
			this.options[0].text = this.currentTask.tips[this.talkIndex];
			com.eldato.XianMo_OL.DebugLog.verboseCall(logTag, "upNpcTalk", "count_allowAcceptChat=" + this.optionCount);
			com.eldato.XianMo_OL.DebugLog.verboseCall(logTag, "upNpcTalk", "index_allowAcceptChat=" + this.talkIndex);
			if (this.talkIndex < this.optionCount - 1) {
				this.talkIndex = ((byte) (this.talkIndex + 1));
				this.options[0].type = -1;
			} else {
				this.options[0].type = -2;
				this.talkIndex = 0;
			}
		} else if (type == 2) {
			this.talkText = ("详情：" + this.currentTask.getSummary() + ",<0xffff0000>奖励：</>," + this.currentTask.getRewardText());
			this.options[0] = new DialogOption(this, instance.getContext());
			this.options[0].type = -5;
			this.options[0].text = "接受任务";
		} else if (type == 3) {
			this.talkText = this.currentTask.subtitle;
			this.options[0] = new DialogOption(this, instance.getContext());
			this.options[0].type = -3;
			this.options[0].text = this.currentTask.hint;
		} else if (type == 4) {
			this.talkText = this.currentTask.url;
			this.options[0] = new DialogOption(this, instance.getContext());
			this.options[0].type = -4;
			this.options[0].text = this.currentTask.iconName;
		}

		// Each step option keeps the task so the next tap acts on the same task.
		this.options[0].task = this.currentTask;

		refreshOptionView();
	}

	public static NpcDialog getInstance() {
		return instance;
	}

	public static void reserved() {
	}

	/**
	 * Returns the first task the task manager lists in state 4, or null when there is none.
	 */
	public static com.eldato.XianMo_OL.Task findTask() {
		com.eldato.XianMo_OL.BaseTask[] tasks = com.eldato.XianMo_OL.Task.taskManager.getTasksByState((byte) 4);
		if ((tasks != null) && (tasks.length >= 1) && (tasks[0] != null)) {
			return (com.eldato.XianMo_OL.Task) tasks[0];
		}
		return null;
	}

	/**
	 * Updates the daily reward row's remaining count in place; clearing textView makes
	 * DialogOption.draw rebuild the text on the next frame. Only the first -7 entry is updated,
	 * and nothing happens while the dialog or its list does not exist.
	 */
	public static void refreshRewardOption() {
		if ((instance == null) || (instance.optionList == null))
			return;
		for (byte i = 0; i < instance.optionList.size(); i = (byte) (i + 1)) {
			DialogOption opt = (DialogOption) instance.optionList.get(i);
			if (opt.type == -7) {
				opt.text = ("每日悬赏<0xff00ff00>(剩余" + GameData.getInstance().dailyCount + "次)</>");
				opt.textView = null;
				break;
			}
		}
	}

	/**
	 * Releases the dialog's image groups under both the dialog id and its negative, and drops the
	 * shared instance.
	 */
	public static void unregisterListeners() {
		App.getInstance().getImageCache().releaseGroup(getDialogId());
		App.getInstance().getImageCache().releaseGroup(-getDialogId());

		App.getInstance().getImageCache().releaseGroup(getDialogId());
		App.getInstance().getImageCache().releaseGroup(-getDialogId());

		instance = null;
	}

	/**
	 * Fixed group id for images and NoteViews created by this dialog, so they can be released
	 * together.
	 */
	static int getDialogId() {
		return 1037;
	}

	/**
	 * At state 0 it loads the panel images and centres the dialog on screen by the background
	 * size. It then builds the close button and loads the talk source's image. Finally it sets
	 * state to -1 so later frames return at once.
	 */
	private void initLayout() {
		if (this.state < 0)
			return;
		if (this.state == 0) {
			this.background = ImageLoader.load("/ui/menu_bg51.png", getDialogId());
			int x = (Graphics.getWidth() - this.background.getWidth()) / 2;
			int y = (Graphics.getHeight() - this.background.getHeight()) / 2;
			instance.setPosition(x, y);
			instance.setSize(this.background.getWidth(), this.background.getHeight());
			this.state = 1;
			this.frame = ImageLoader.load("/ui/menu_bg18new.png", getDialogId());
			this.closeIcon = ImageLoader.load("/btn/menu_close.png", getDialogId());
			this.closePressIcon = ImageLoader.load("/btn/menu_closepress.png", getDialogId());
			this.closeButton = new Button2(com.eldato.XianMo_OL.CityScene.getInstance().context);
			this.closeButton.setText("");
			this.closeButton.setPressedImage(this.closePressIcon);
			this.closeButton.setImage(this.closeIcon);
			this.closeButton.setClickListener(new NpcDialogCloseListener(this));

			this.panelBackground = ImageLoader.load("/ui/menu_bg50.png", getDialogId());
			this.shadow = instance.talkSource.loadImage(getDialogId());
			this.state = -1;
		}
	}

	/**
	 * Builds the standard list: task entries first, up to maxOptions minus the number of menu
	 * strings, then every menu entry. With 4 rows and two menu strings at most two tasks are
	 * listed; five strings make the count negative and list no tasks.
	 */
	private void buildOptions() {
		this.options = null;
		String[] strs = this.talkSource.getOptions();
		int[] actions = this.talkSource.getOpActs();
		com.eldato.XianMo_OL.BaseTask[] tasks = com.eldato.XianMo_OL.Task.taskManager.getTasksAt(this.talkSource.getCityId(), this.talkSource.getNpcId());
		int count = this.maxOptions;
		if (strs != null) {
			com.eldato.XianMo_OL.DebugLog.dumpStrings(logTag, "setOption", strs, "DialogWithNpcUI getOption() NPC普通选项strs");
			com.eldato.XianMo_OL.DebugLog.dumpInts(logTag, "setOption", actions, "DialogWithNpcUI getOption() opActs");
			count -= strs.length;
		} else {
			com.eldato.XianMo_OL.DebugLog.verboseCall(logTag, "setOption", "DialogWithNpcUI getOption() NPC普通选项=null");
		}
		com.eldato.XianMo_OL.DebugLog.verboseCall(logTag, "setOption", "DialogWithNpcUI getOption() 可加的任务选项个数=" + count);

		int count1 = count;
		if (tasks != null) {
			com.eldato.XianMo_OL.DebugLog.verboseCall(logTag, "setOption", "DialogWithNpcUI getOption() 当前城市" + this.talkSource.getCityId() + "NPC" + this.talkSource.getNpcId() + "的任务个数=" + tasks.length);
			com.eldato.XianMo_OL.BaseTask[] des1 = null;
			com.eldato.XianMo_OL.BaseTask[] des2 = null;
			com.eldato.XianMo_OL.BaseTask[] des3 = null;
			// Sorts the NPC's tasks into finished, acceptable (state 1) and the rest, keeping
			// order within each group, so finished ones are listed first.
			for (int i = 0; i < tasks.length; i++) {
				com.eldato.XianMo_OL.Task task = (com.eldato.XianMo_OL.Task) tasks[i];
				com.eldato.XianMo_OL.DebugLog.verboseCall(logTag, "setOption", "tasks" + i + "=" + task.name + "，编号=" + task.taskId + ",isFinished()=" + task.isFinished() + ",getState()=" + task.getState());
				if (task != null) {
					if (task.isFinished()) {
						des1 = com.eldato.XianMo_OL.GameData.appendTask(des1, task);
					} else if (task.getState() == 1) {
						des2 = com.eldato.XianMo_OL.GameData.appendTask(des2, task);
					} else {
						des3 = com.eldato.XianMo_OL.GameData.appendTask(des3, task);
					}
				}
			}
			// Same length as before; null entries skipped above leave trailing nulls, which the
			// option loop below checks for.
			tasks = new com.eldato.XianMo_OL.BaseTask[tasks.length];
			int index = 0;
			if (des1 != null) {
				System.arraycopy(des1, 0, tasks, 0, des1.length);
				index = des1.length;
			}
			if (des2 != null) {
				System.arraycopy(des2, 0, tasks, index, des2.length);
				index += des2.length;
			}
			if (des3 != null)
				System.arraycopy(des3, 0, tasks, index, des3.length);
		} else {
			com.eldato.XianMo_OL.DebugLog.verboseCall(logTag, "setOption", "DialogWithNpcUI getOption() 当前城市" + this.talkSource.getCityId() + "NPC" + this.talkSource.getNpcId() + "的任务个数=0");
		}

		for (int i = 0; i < count1; i++) {
			if ((tasks != null) && (i < tasks.length) && (tasks[i] != null)) {
				DialogOption opt = new DialogOption(this, instance.getContext());
				com.eldato.XianMo_OL.Task task = (com.eldato.XianMo_OL.Task) tasks[i];
				StringBuffer sb = new StringBuffer();
				// Tasks above the player's level get type -6 and a required-level tag; others get
				// -1 and a tag for finished, accepted (state 2) or acceptable (state 1).
				if (!task.isLevelReached()) {
					opt.type = -6;

					sb.append(task.getTitle()).append("<0xffff0000>(需要" + task.levelCap + "级)</>");
				} else {
					opt.type = -1;

					sb.append(task.getTitle());
					if (task.isFinished()) {
						sb.append("<0xff00ff00>(已完成)</>");
					} else if (task.getState() == 2) {
						sb.append("<0xfff0ff00>(已接)</>");
					} else if (task.getState() == 1) {
						sb.append("<0xff4f9aff>(可接)</>");
					}
				}
				opt.text = sb.toString();
				opt.task = task;
				this.options = appendOption(this.options, opt);
			}
		}
		for (int i = 0; (strs != null) && (actions != null) && (i < strs.length); i++) {
			DialogOption opt = new DialogOption(this, instance.getContext());
			// Menu entries take their action code from the parallel actions array; a locked
			// feature keeps its entry but gains an unlock-level or not-open tag.
			opt.type = actions[i];
			int[][] facout = PowerPanel.getCurrent().getFunctionRects(opt.type);
			if (facout == null) {
				opt.text = strs[i];
			} else if ((facout.length > 0) && (facout[0].length >= 2) && (facout[0][0] == 1)) {
				opt.text = (strs[i] + "<0xffff0000>(" + facout[0][1] + "级开启)</>");
			} else {
				opt.text = (strs[i] + "<0xffff0000>(暂未开启)</>");
			}

			// Type 70 is listed only while bonusCount is between 1 and 500, and type 73 only while
			// the role has a gift (hasGift).
			if (opt.type == 70) {
				if ((GameData.getInstance().bonusCount > 0) && (GameData.getInstance().bonusCount <= 500))
					this.options = appendOption(this.options, opt);
			} else if (opt.type == 73) {
				if (GameData.getInstance().hasGift)
					this.options = appendOption(this.options, opt);
			} else {
				this.options = appendOption(this.options, opt);
			}
		}
		refreshOptionView();
	}

	/**
	 * Loads the options into optionList, reusing the list widget. Each option gets a touch
	 * listener bound to its index so selectOption receives the right entry. Setting detailText to
	 * null makes draw lay out talkText again.
	 */
	private void refreshOptionView() {
		if (this.options != null) {
			com.eldato.XianMo_OL.DebugLog.verboseCall(logTag, "setOptionView", "DialogWithNpcUI setOptionView() 当前城市" + this.talkSource.getCityId() + "NPC" + this.talkSource.getNpcId() + "的最终选项个数=" + this.options.length);
			if (this.optionList == null)
				this.optionList = new ButtonListener(instance.getContext());
			else
				this.optionList.clear();
			byte i = 0;
			while (i < this.options.length) {
				this.options[i].setTouchListener(new OptionTouchListener(this, i));
				this.optionList.add(this.options[i]);
				i = (byte) (i + 1);
			}
		} else if (this.optionList != null) {
			this.optionList.clear();
		}
		this.detailText = null;
	}

	/**
	 * Shows the state-4 task from findTask as the only option and returns true; returns false and
	 * leaves the options untouched when there is none.
	 */
	public boolean addTaskOption() {
		Task t = findTask();
		if (t != null) {
			this.options = null;
			DialogOption opt = new DialogOption(this, instance.getContext());
			StringBuffer sb = new StringBuffer();
			opt.type = -1;
			sb.append(t.getTitle());
			if (t.isFinished()) {
				sb.append("<0xff00ff00>(已完成)</>");
			} else if (t.getState() == 2) {
				sb.append("<0xfff0ff00>(已接)</>");
			} else if (t.getState() == 1) {
				sb.append("<0xff4f9aff>(可接)</>");
			}
			opt.text = sb.toString();
			opt.task = t;
			this.options = appendOption(this.options, opt);

			refreshOptionView();
			return true;
		}
		return false;
	}

	@Override
	public void draw(GL10 gl) {
		// Draws nothing while hidden; the first visible frame runs initLayout, and the contents
		// appear only once state is -1.
		if (!isVisible())
			return;
		initLayout();
		if (this.background != null)
			this.background.draw(gl, getX(), getY(), 20);
		if (this.state == -1) {
			int x = getX() + 8;
			int y = getY() + 8;
			if ((this.shadow != null) && (this.frame != null)) {
				this.shadow.draw(gl, x, y, 20);
				CityScene.getInstance().paint.setColor(-592021);
				Graphics.getGraphics(gl).drawText(gl, this.talkSource.title, x + this.shadow.getWidth() / 2, y + this.shadow.getHeight() + 5, 17, CityScene.getInstance().paint);

				// The talk frame is placed from a point 25 px in from the dialog's right edge and
				// top.
				int p4X = getX() + this.background.getWidth() - 25;
				int p4Y = getY() + 25;
				this.frame.draw(gl, p4X, p4Y, 24);
				// Talk text is laid out only after refreshOptionView has dropped detailText. Its
				// area is the frame width less 68 by four font lines, and it is then centred by
				// its real text height. Text containing 奖励, as built by step 2, splits on commas;
				// other text splits on |.
				if (this.detailText == null) {
					int textWidth = this.frame.getWidth() - 52;

					textWidth -= 16;
					int textHeight = (GameUtil.getFontHeight(CityScene.getInstance().paint) * 4);

					int textX = p4X - 16 - textWidth;
					int textY = p4Y + (this.frame.getHeight() - textHeight) / 2;

					this.detailText = new NoteView(getContext(), CityScene.getInstance().paint, getDialogId());
					this.detailText.setSize(textWidth, textHeight);

					if (this.talkText.indexOf("奖励") >= 0)
						this.detailText.setText(this.talkText, ",", -16580608);
					else {
						this.detailText.setText(this.talkText, "|", -16580608);
					}

					int height = this.detailText.getTextHeight();
					textY = p4Y + (this.frame.getHeight() - height) / 2;
					this.detailText.setPosition(textX, textY);
				}

				if (this.detailText != null) {
					this.detailText.draw(gl, 0);
				}

				// Option rows start 10 px under the frame, placed so each row ends at the frame's
				// anchor.
				int pointX = p4X - this.panelBackground.getWidth();
				int pointY = p4Y + this.frame.getHeight() + 10;

				if ((this.optionList != null) && (this.optionList.size() > 0)) {
					this.optionList.setPosition(pointX, pointY);
					this.optionList.setColumnCount(4);
					// The height keeps room for maxOptions rows whatever the current count.
					this.optionList.setSize(-1, this.options[0].getHeight() * this.maxOptions + this.optionList.getSpacing() * (this.maxOptions - 1));
					this.optionList.setSpacing(0);
					this.optionList.setGravity(-1);
					this.optionList.draw(gl);

					// For the daily reward NPC with function 66 open, a footer gives the maximum
					// stored reward count; debug builds add the current count and the time until
					// the next use.
					if (this.talkSource.getNpcId() == GameData.dailyRewardNpcId) {
						int[][] facout = PowerPanel.getCurrent().getFunctionRects(66);
						if (facout == null) {
							CityScene.getInstance().paint.setColor(-592021);
							String str = "最大累计悬赏次数：" + GameData.getInstance().getRewardTaskTimesLimit() + "次";
							if (Config.debug)
								str = str + "，当前次数" + GameData.getInstance().dailyCount;
							Graphics.getGraphics(gl).drawText(gl, str, pointX, pointY + this.panelBackground.getHeight() + 8, 20, CityScene.getInstance().paint);

							if ((Config.debug) && (GameData.getInstance().everydayInfo != null) && (!GameData.getInstance().everydayInfo.isFinished())) {
								CityScene.getInstance().paint.setColor(-592021);
								str = GameData.getInstance().everydayInfo.getFormattedTime(0) + "后增加1次";
								Graphics.getGraphics(gl).drawText(gl, str, pointX, pointY + this.panelBackground.getHeight() * 2, 20, CityScene.getInstance().paint);
							}
						}
					}
				}

			}

			if (this.closeButton != null) {
				this.closeButton.setPosition(getX() + this.background.getWidth() - this.closeButton.getWidth(), getY());
				this.closeButton.draw(gl);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isVisible())
			return false;
		// the close button gets the touch first, then the option list; a visible dialog always consumes it
		if ((!CityScene.getInstance().awardFlag) && ((this.closeButton == null) || (!this.closeButton.onTouchEvent(event))) && (!CityScene.getInstance().awardMarked) && (!CityScene.getInstance().awardAvailable) && (!CityScene.getInstance().awardExpired) && (this.optionList != null)) {
			// Reached only while none of the four CityScene award flags is set.
			this.optionList.onTouchEvent(event);
		}
		return true;
	}

	@Override
	public void onEnter() {
		// Releases this dialog's image group; close calls it to free the images when the dialog
		// hides.
		App.getInstance().getImageCache().releaseGroup(getDialogId());
		App.getInstance().getImageCache().releaseGroup(getDialogId());
	}

	@Override
	public void close() {
		// Hands menu focus back to the parent, hides, frees images and clears the shared instance
		// so the next open builds a new dialog.
		PowerPanel.currentMenu = getParentMenu();
		setHidden(true);
		onEnter();
		instance = null;
	}
}
