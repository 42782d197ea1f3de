/*
 * Shows a modal pet panel with three tabs, kept as a single shared instance that obtain hands out
 * and onRecycle drops. Each frame onDraw loads images and buttons once while State is 0, draws the
 * header, then calls drawPetDetail, drawEvolve or drawSkillPage for State 1, 2 or 3. A nonzero
 * SubState adds a centred overlay on top of that tab. Drawing also records hit rectangles (tabs,
 * boost options, skill slots, refresh options) that onTouchEvent later tests, so a touch area
 * exists only after the code that owns it has drawn once. The send methods write a short opcode,
 * the user id and int arguments, set Busy and hand the bytes to NetRequest with a
 * PetActionListener; while Busy is set every touch is swallowed.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.Battle;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.Item;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.Pet;
import com.eldato.XianMo_OL.PetStage;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

//宠物
public class PetSkillPanel extends Widget {
	/**
	 * Static, so these lists outlive any one panel. drawSkillPage shows SkillBooks[SelectedBook]
	 * in the open bag and searches SkillBooks for a book whose getNum equals the trained skill's
	 * getPower; resetSlots sets SkillBooks and RewardBooks to null.
	 */
	public static Item[] SkillBooks;
	public static Item[] RewardBooks;
	public static Item[] FusionBooks;
	public static Item[] PendingBooks;
	/**
	 * While positive, the two paid refresh options are replaced by one line of text and
	 * RefreshRects is not filled, so those options cannot be tapped until they have been drawn
	 * once.
	 */
	public static int FreeRefreshCount;
	/**
	 * Set by obtain on first use and cleared by onRecycle, so the next obtain after close builds a
	 * new panel with empty caches and rectangles.
	 */
	private static PetSkillPanel instance;
	static final String TAG = PetSkillPanel.class.getSimpleName() + " ";

	/**
	 * Four book rows, each paired with the entry of BookGetButtonsCell at the same index; a null
	 * entry draws an empty frame with no get button, and that button then gets no touches.
	 * resetSlots replaces the array with four new nulls.
	 */
	public static Item[] BookSlots = new Item[4];
	public static int GridCount = 5;
	public static int GridCapacity = PetSkillPanel.GridCount;
	public static int DefaultPage = 1;

	private Image MenuBgNormal;
	private Image MenuBgSelected;
	Image BtnNormal;
	Image BtnPressed;
	Image BtnNormalClip;
	Image BtnPressedClip;
	private Image DataBg;
	private Image PointFilled;
	private Image PointEmpty;
	Image ArrowFrame;
	Image PartFrame;
	private Image DataUp;
	Image BpBg;
	Image ItemLocked;
	Image ItemEmpty;
	private Image YbIcon;
	private Image ZstBg;
	private Image HelpLarge;
	private Image HelpSmall;
	Image OptionNormal;
	Image OptionSelected;
	private Button2 BackButton;
	private Button2 UpgradeButton;
	/**
	 * One flag per stage, Pet.maxStage in all, built by initSkillBookView; selectSkillCell leaves
	 * only one set, and that flag picks the lit dot under the stage list.
	 */
	public boolean[] SkillSelected;
	/**
	 * Index into the current pet's equipment array. onTouchEvent changes it only for an unlocked
	 * slot that holds a skill, and drawSkillPage reads equipment[SelectedSkill] on every frame.
	 */
	int SelectedSkill;
	boolean BookOpen;
	/**
	 * Rows of {attribute id, bonus}; the stage-upgrade overlay draws each row as an attribute name
	 * followed by a green plus value, rows 22 pixels apart.
	 */
	int[][] StatBonuses;
	Animation2 AtlasEqp;
	private Animation2 SelectionAtlas;
	int SelectedGrid;
	/**
	 * Recomputed on every frame of the training overlay. It stays null unless the skill level has
	 * reached MasterLevel and a matching book is found; when it is null at mastery, LockedBook's
	 * name is drawn in red instead.
	 */
	Item NextBook;
	Item LockedBook;
	Image LuckIcon;
	Image HighLuckIcon;
	Image JinjiedanIcon;
	int AuxCount;
	/**
	 * Index into BoostRates for the training overlay, changed only by tapping a TrainBoostRects
	 * row that passes the rate and item-count checks in onTouchEvent.
	 */
	int TrainBoostIndex;
	IconButton BookBackButton;
	private IconButton BookRefreshButton;
	Image PanelTop;
	Image PanelTop2;
	private Image RefreshIcon;
	private Button2 FightButton;
	private Button2 SoulButton;
	private Button2 ReleaseButton;
	private Button2 ConfirmBtn2;
	private Button2 CancelBtn2;
	private Button2 TrainButton;
	private Button2 ForgetButton;
	private Button2 StudyButton;
	private Button2 ConvertButton;
	private Button2 TrainConfirm;
	private Button2 TrainCancel;
	/**
	 * Page-dot flags for the pet list and the two soul lists. The select methods leave at most one
	 * flag set in each, and a dot row is drawn only when its array has more than one entry.
	 */
	boolean[] SelectedPets;
	boolean[] SoulSelected;
	boolean[] ReleaseSelected;
	/**
	 * Rows of {attribute id, bonus} from the current pet's collectStatBonuses; drawPetDetail adds
	 * the matching bonus to each shown value and prints it alone in the third column.
	 */
	int[][] PetStats;
	private IconButton HintFrame;
	private IconButton TipFrame;
	/**
	 * Attribute names, values and plus-bonuses rendered once into bitmaps so the text is not laid
	 * out per frame. A null cache is rebuilt on the next draw; switching to tab 1 or 2 nulls the
	 * last two so the numbers follow the current pet, and onRecycle releases all three.
	 */
	private Image AttrCache;
	Image AttrCache2;
	Image AttrCache3;
	/**
	 * Frame index of the player role's normalAnim before loadResources parked it on frame 0;
	 * onRecycle puts it back.
	 */
	private int OldCacheMark;
	ButtonListener PetListView;
	/**
	 * Holds only the last item that initPetView added; onTouchEvent forwards list touches to this
	 * object rather than to PetListView.
	 */
	private RealmSwipeArea PetListItem;
	int[] PetListRect;
	ButtonListener SoulPetView;
	private ItemSwipeArea SoulPetItem;
	int[] SoulPetRect;
	Pet[] SoulPets;
	ButtonListener SoulTargetView;
	private SoulTargetSwipeArea SoulTargetItem;
	int[] SoulTargetRect;
	Pet[] SoulTargets;
	ButtonListener SkillBookView;
	UpgradePanel[] SkillBookItems;
	int[] SkillBookRect;
	int PendingIndex;
	boolean PendingFlag;
	/** Set with PendingFlag while a page turn runs. */
	boolean Flag;
	ButtonListener BookGridView;
	RefreshGridView[] BookGridItems;
	int[] BookGridRect;
	/**
	 * Set by every send method before its request goes out; while true, onTouchEvent returns true
	 * at once, so no button, tab or list reacts.
	 */
	boolean Busy;
	boolean Dirty;
	/**
	 * 0 means resources are not loaded yet; onDraw loads them and moves to 1. Values 1, 2 and 3
	 * are the tabs, chosen as header index plus one.
	 */
	int State;
	/**
	 * 0 is no overlay; 1 is the level or stage upgrade confirmation, 2 the soul transfer pick and
	 * 3 skill training. Any nonzero value makes onTouchEvent handle only that overlay's controls.
	 */
	int SubState;
	private Button2 ConfirmButton;
	private Button2 CancelButton;
	private Image NormalBg;
	private Image WideBg;
	Image DetailBg;
	private Image PanelBg;
	/**
	 * Hit rectangles of the three header tabs, filled on the first header draw and then kept. Each
	 * rectangle's top is 0 and its height adds py, so it also covers the strip above the tab.
	 */
	private int[][] ChoiceRects = new int[3][];
	/**
	 * Tab labels; index i selects State i + 1 and ElementChecked[i] is its highlight flag.
	 */
	private String[] ElementNames = { "\u80b2 \u6210", "\u5883\u754c", "\u5929\u8d4b" };
	private boolean[] ElementChecked = new boolean[3];
	/**
	 * Attribute ids in display order. Each entry indexes AttributeNames.attributeNames and must match the
	 * order of the values built in drawPetDetail.
	 */
	private int[] AttrOrderValues = { 0, 15, 16, 17, 12, 8, 10, 9, 7, 13, 11 };
	int CurrentPet = 0;
	int SoulPetIndex = 0;
	int SoulTargetIndex = 0;
	/**
	 * Rows of the upgrade boost choice in tab 1, recorded on first draw as {x, y, width, height}
	 * from the radio image to the end of the label.
	 */
	private int[][] BoostCellRects = new int[3][];
	int BoostIndex = 0;
	/**
	 * Success-rate bonus per boost choice: index 0 uses no item, 1 pairs with LuckIcon and
	 * LuckName, 2 with HighLuckIcon and HighLuckName. With BoostIndex 2 the rate line gains "
	 * +50%".
	 */
	int[] BoostRates = { 0, 10, 50 };
	/**
	 * One rectangle per equipment slot, filled by drawSkillPage; there is room for eight, which
	 * bounds how many slots can be drawn.
	 */
	private int[][] SkillCellRects = new int[8][];
	/**
	 * Get buttons for the BookSlots rows, created in initButtons, each with the row index it acts
	 * for.
	 */
	private Button2[] BookGetButtonsCell = new Button2[4];
	/**
	 * Rectangles of the two paid refresh options; RefreshMode holds the index of the row last
	 * tapped and selects which radio image is lit.
	 */
	private int[][] RefreshRects = new int[2][];
	int RefreshMode = 0;
	/**
	 * With 50 cells the book bag gets MaxCells / 5 = 10 list items, and GridRects gets 50 entries.
	 */
	int MaxCells = 50;
	int RefreshGrid = 0;
	int SelectedBook = 0;
	/**
	 * At or above this skill level the training overlay shows the next book, a target level of 1
	 * and a rate of 100%, and the boost options are neither drawn nor touchable.
	 */
	int MasterLevel = 10;
	int ProgressLimit = 50;
	int DefaultLimit = 200;
	public String LuckName = "\u5e78\u8fd0\u7b26";
	public String HighLuckName = "\u9ad8\u7ea7\u5e78\u8fd0\u7b26";
	public String ConvertName = "\u5883\u754c\u4e39";
	int DefaultExp = 2000;
	/** Gold a soul transfer costs. */
	int DefaultCost = 50;
	private int[][] TrainBoostRects = new int[3][];
	/**
	 * Sized from MaxCells, which is declared earlier in the class and so already holds 50 when
	 * this initializer runs.
	 */
	int[][] GridRects = new int[MaxCells][];
	/**
	 * One Paint serves every text call; each draw sets its colour first, and the bitmap caches are
	 * measured and drawn with it as well.
	 */
	Paint paint = GameUtil.createPaint(Paint.Style.FILL, 15.0F);

	public PetSkillPanel(Context context) {
		super(context);
		// Bold text applies to every later draw and to the width measurements the caches and hit
		// rectangles are built from.
		paint.setFakeBoldText(true);
	}

	public static PetSkillPanel obtain(Context context) {
		// Every call resets State to 0, so the next onDraw reloads resources and opens the first
		// tab. The panel is handed back shown and active.
		if (instance == null) {
			instance = new PetSkillPanel(context);
		}
		instance.State = 0;
		instance.setVisible(true);
		instance.setActive(true);
		return instance;
	}

	/**
	 * 绑定仙灵的经验与成功率
	 * 
	 * @param pet
	 */
	void bindPetStats(Pet pet) {
		// Scans Pet.expLevels for the pet's level and uses the found index into expValues and
		// expBonuses. For a level found at index 2 of five entries, current exp is expValues[2],
		// next exp is expValues[3] and the bonus is expBonuses[2].
		int stageInfo = 0;
		while (true) {
			if (Pet.expLevels == null || stageInfo >= Pet.expLevels.length) {
				stageInfo = -1;
				break;
			}
			if (Pet.expLevels[stageInfo] == pet.level) {
				break;
			}
			stageInfo++;
		}
		pet.setCurrentLevelExp(Pet.expValues[stageInfo]);
		// 最高等级时没有下一级
		pet.setNextLevelExp(stageInfo >= Pet.expValues.length - 1 ? -1L
				: Pet.expValues[stageInfo + 1]);
		pet.setExpBonus(Pet.expBonuses[stageInfo]);
	}

	private void drawHeader(GL10 g, int x, int y) {
		// Tab 3 lays out two wide columns and so takes the wider background; tabs 1 and 2 use
		// NormalBg.
		if (State == 3)
			WideBg.draw(g, x, y, 20);
		else
			NormalBg.draw(g, x, y, 20);
		BackButton.draw(g);
		paint.setColor(0xffffffff);
		int px = getX() + 11;
		int py = getY() + 11 + MenuBgNormal.getHeight() / 2;
		// Tabs run left to right from getX() + 11, each starting one tab width plus 5 after the
		// last; with 100-wide tabs the second starts 105 pixels after the first.
		for (int i = 0; i < ElementNames.length; i++) {
			if (ElementChecked[i]) {
				MenuBgSelected.draw(g, px, py, 6);
			} else {
				MenuBgNormal.draw(g, px, py, 6);
			}
			Graphics.getGraphics(g).drawText(g, ElementNames[i],
					px + MenuBgNormal.getWidth() / 2, py, 3, paint);
			if (ChoiceRects[i] == null) {
				ChoiceRects[i] = new int[] { px, 0, MenuBgNormal.getWidth(),
						MenuBgNormal.getHeight() + py };
			}
			px += MenuBgNormal.getWidth() + 5;
		}

		// After the tabs, 15 pixels of gap, then the counts of the two luck items, each an icon
		// followed by a number centred on a DataBg box.
		px += 15;
		py = getY() + 11 + MenuBgNormal.getHeight() / 2;
		paint.setColor(0xFFFFFF00);
		LuckIcon.draw(g, px, py, 6);
		px += LuckIcon.getWidth() + 5;
		DataBg.draw(g, px, py, 6);
		px += DataBg.getWidth() / 2;
		Graphics.getGraphics(g).drawText(g, "" + GameData.getInstance().getLuckCount(), px, py,
				3, paint);
		px += DataBg.getWidth() / 2 + 10;
		HighLuckIcon.draw(g, px, py, 6);
		px += HighLuckIcon.getWidth() + 5;
		DataBg.draw(g, px, py, 6);
		px += DataBg.getWidth() / 2;
		Graphics.getGraphics(g).drawText(g, "" + GameData.getInstance().getHighLuckCount(), px, py,
				3, paint);

		// The help icon sits at x + 585; HintFrame is moved there on every frame, so its touch
		// area tracks the panel.
		px = x + 585;
		py = y + 40;
		HelpSmall.draw(g, TipFrame.getWidth() / 2 + px, py, 3);
		HintFrame.setPosition(px, py - HintFrame.getHeight() / 2);
		HintFrame.draw(g);
	}

	/**
	 * 仙灵列表和翻页点
	 */
	private void drawPetFlags(GL10 g) {
		// Draws the list, then a dot row only when there is more than one pet. The row is (dot
		// width + 8) × count − 8 wide; with 12-pixel dots and three pets that is 52, centred under
		// the list and 10 pixels below it.
		if (GameData.getInstance().pets != null && PetListView != null) {
			PetListView.draw(g);
			if (SelectedPets != null && SelectedPets.length > 1) {
				int w = (PointFilled.getWidth() + 8)
						* GameData.getInstance().pets.length - 8;
				int center = PetListRect[2] / 2 + PetListRect[0];
				for (int j = 0; j < SelectedPets.length; j++) {
					int start = center - w / 2;
					int px = (PointFilled.getWidth() + 8) * j + start;
					Image img = PointEmpty;
					if (SelectedPets[j]) {
						img = PointFilled;
					}
					img.draw(g, px, PetListRect[1] + PetListRect[3] + 10, 20);
				}
			}
		}
	}

	private void drawPetDetail(GL10 g, int x, int y) {
		// Draws tabs 1 and 2: a left attribute table, the pet's name and stage lines, the pet
		// list, the right column for the current State, then any SubState overlay. The attribute
		// numbers start from the player's own role, not the pet.
		Pet pet = GameData.getInstance().pets[CurrentPet];
		int left = x + 37;
		int top = y + 125;
		int space = GameUtil.getTextHeight(paint) + 12;
		AttributeNames a = GameData.getInstance().teamRoles[GameData.selfIndex];
		int[] values = { a.getCurrentHp(), a.forceValue(), a.skillValue(), a.magicValue(),
				a.blockingValue(), a.toughValue(), a.dodgeValue(), a.hitValue(),
				a.critValue(), a.killValue(), a.destroyValue() };
		// The bitmap holds one row per value; its width comes from measuring a fixed sample
		// string, and it is built only while the cache is null.
		if (AttrCache == null) {
			int maxLength = values.length * space;
			Bitmap bm = Bitmap.createBitmap(CommonUtil.measureText(paint, "\u4eba\u7269\u5c5e\u6027"),
					maxLength, Bitmap.Config.ARGB_4444);
			Canvas canvas1 = new Canvas(bm);
			int of = 2;
			paint.setColor(0xffffffff);
			for (int i = 0; i < AttrOrderValues.length; i++) {
				GameUtil.drawCanvasText(canvas1, paint,
						AttributeNames.attributeNames[AttrOrderValues[i]], 0, of, 20);
				of += space;
			}
			AttrCache = Graphics.createImage(bm);
		}
		if (AttrCache != null) {
			AttrCache.draw(g, left, top + 2, 20);
		}

		if (AttrCache2 == null) {
			int maxLength = values.length * space;
			Bitmap bm = Bitmap.createBitmap(CommonUtil.measureText(paint, "1234567"), maxLength,
					Bitmap.Config.ARGB_4444);
			Canvas canvas1 = new Canvas(bm);
			paint.setColor(0xffffffff);
			int[][] allSkills = GameData.getInstance().teamRoles[GameData.selfIndex].getSkillTable();
			int of = 1;
			for (int i = 0; i < AttrOrderValues.length; i++) {
				int tempValue = values[i];
				// The main pet shows the role's values as they are. Otherwise the PetStats bonus
				// for that attribute is added and the role's own skill-table entry for it
				// subtracted; a value of 500 with a +40 bonus and a skill entry of 30 shows 510.
				if (!pet.isMain) {
					for (int j = 0; PetStats != null && j < PetStats.length; j++) {
						if (AttrOrderValues[i] == PetStats[j][0]) {
							tempValue = PetStats[j][1] + tempValue;
							for (int k = 0; allSkills != null
									&& k < allSkills.length; k++) {
								if (allSkills[k][0] == AttrOrderValues[i]) {
									tempValue -= allSkills[k][1];
									break;
								}
							}
							break;
						}
					}
				}
				GameUtil.drawCanvasText(canvas1, paint, "" + tempValue, 0,
						GameUtil.getTextHeight(paint) / 2 + of, 6);
				of += space;
			}
			AttrCache2 = Graphics.createImage(bm);
		}
		if (AttrCache2 != null) {
			AttrCache2.draw(g, left + 50, top, 20);
		}

		// Value boxes sit 60 pixels right of a fixed label's width, one per attribute row at the
		// same spacing as the cached text.
		int markX = GameUtil.getTextWidth(paint, "\u4eba\u7269\u5c5e\u6027") + left + 60;
		int currentTop = top;
		for (int m = 0; m < AttrOrderValues.length; m++) {
			DataBg.draw(g, markX, GameUtil.getTextHeight(paint) / 2 + currentTop, 6);
			currentTop += space;
		}

		// The third column holds only the PetStats bonus per attribute, "+ 0" where the pet has
		// none for it.
		if (AttrCache3 == null) {
			int maxLength = values.length * space;
			Bitmap bm = Bitmap.createBitmap(CommonUtil.measureText(paint, "+ 123456"), maxLength,
					Bitmap.Config.ARGB_4444);
			Canvas canvas1 = new Canvas(bm);
			int of = 2;
			for (int i = 0; i < AttrOrderValues.length; i++) {
				paint.setColor(-13599205);
				int addPoints = 0;
				for (int j = 0; PetStats != null && j < PetStats.length; j++) {
					if (AttrOrderValues[i] == PetStats[j][0]) {
						addPoints = PetStats[j][1];
						break;
					}
				}
				GameUtil.drawCanvasText(canvas1, paint, "+ " + addPoints, 0,
						GameUtil.getTextHeight(paint) / 2 + of, 6);
				of += space;
			}
			AttrCache3 = Graphics.createImage(bm);
		}
		if (AttrCache3 != null) {
			AttrCache3.draw(g, GameUtil.getTextWidth(paint, "\u4eba\u7269\u5c5e\u6027") + left + 70, top, 20);
		}

		// Name and stage lines take the colour returned by the pet's getTalent.
		paint.setColor(pet.getTalent());
		Graphics.getGraphics(g).drawText(g,
				pet.getName() + "   "
						+ GameData.getInstance().pets[CurrentPet].level + "\u7ea7",
				344, 82, 6, paint);
		// The stage line joins the remark, the stage name and the progress number within the
		// stage.
		Graphics.getGraphics(g).drawText(g,
				pet.getRemark() + "   " + pet.currentStageInfo.stageName
						+ pet.stageProgress + "\u9636",
				344, 112, 6, paint);
		drawPetFlags(g);
		// Tab 1 buttons are centred under the pet list, the first 40 pixels below it and each next
		// one 50 further down.
		int fx = PetListRect[0] + PetListRect[2] / 2 - FightButton.getWidth() / 2;
		int fy = PetListRect[1] + PetListRect[3] + 40;
		if (State == 1) {
			// The main pet gets a red label in place of the fight button; onTouchEvent also skips
			// FightButton for it.
			if (pet.isMain) {
				paint.setColor(0xffff0000);
				Graphics.getGraphics(g).drawText(g, "\u5df2\u51fa\u6218",
						fx + FightButton.getWidth() / 2,
						fy + FightButton.getHeight() / 2, 3, paint);
			} else {
				FightButton.setPosition(fx, fy);
				FightButton.draw(g);
			}
			fy += 50;
			SoulButton.setPosition(fx, fy);
			SoulButton.draw(g);
			ReleaseButton.setPosition(fx, fy + 50);
			ReleaseButton.draw(g);
		} else if (State == 2) {
		}
		paint.setColor(0xffffffff);
		if (State == 1) {
			Graphics.getGraphics(g).drawText(g, "\u6280\u80fd", 652, 103, 3, paint);
			ArrowFrame.draw(g, 0, 0, ArrowFrame.getWidth(),
					ArrowFrame.getHeight(), 2, 622, 103, 10, 255, 1.0, 1.0);
			ArrowFrame.draw(g, 682, 103, 6);

			paint.setColor(-1712622);
			// The avatar anchors the skill block at x = 526, and the skill name and wrapped
			// description start just right of it.
			Image avatar = pet.getAvatar(designWidth());
			avatar.draw(g, 526, 123, 20);
			int px = avatar.getWidth() + 526 + 5;
			Graphics.getGraphics(g).drawText(g,
					Battle.getSkillName(pet.getBaseImageId()), px, 123, 20, paint);
			Graphics.getGraphics(g).drawText(g,
					"\u653b\u51fb\u529b\uff1a" + pet.computeCurrentStat(), 768, 123, 24, paint);
			paint.setColor(0xffffffff);

			// The description wraps to the width left between the text start and x = 768.
			String[] lines = pet.wrapDescription(paint, 768 - px);
			int pheight = GameUtil.getTextHeight(paint) + 123 + 2;
			for (int j = 0; lines != null && j < lines.length; j++) {
				Graphics.getGraphics(g).drawText(g, lines[j], px, pheight, 20, paint);
				pheight += GameUtil.getTextHeight(paint) + 2;
			}

			Graphics.getGraphics(g).drawText(g, "\u5347\u7ea7", 652, 208, 3, paint);
			ArrowFrame.draw(g, 0, 0, ArrowFrame.getWidth(), ArrowFrame.getHeight(),
					2, 622, 208, 10, 255, 1.0, 1.0);
			ArrowFrame.draw(g, 682, 208, 6);
			paint.setColor(-1712622);
			Graphics.getGraphics(g).drawText(g, "\u7ecf\u9a8c\u6c60", 526, 228, 20, paint);
			paint.setColor(0xffffffff);
			Graphics.getGraphics(g).drawText(g, "" + GameData.getInstance().getExpPool(),
					624, 228, 20, paint);
			paint.setColor(-1712622);
			// pet.level + 1 is added before the string join, so a level 9 pet shows 10 followed by
			// the label.
			Graphics.getGraphics(g).drawText(g, pet.level + 1 + "\u7ea7\u6240\u9700",
					526, 256, 20, paint);
			paint.setColor(0xffffffff);
			// At Pet.maxLevel a fixed label replaces the next-level exp.
			if (pet.level >= Pet.maxLevel) {
				Graphics.getGraphics(g).drawText(g, "\u5df2\u8fbe\u9876\u7ea7",
						624, 256, 20, paint);
			} else {
				Graphics.getGraphics(g).drawText(g, "" + pet.getNextLevelExp(),
						624, 256, 20, paint);
			}

			paint.setColor(-1712622);
			Graphics.getGraphics(g).drawText(g, "\u6210\u529f\u7387", 526, 284, 20, paint);
			paint.setColor(0xffffffff);
			Graphics.getGraphics(g).drawText(g, pet.getExpBonus() + "%", 624, 284, 20, paint);
			// The bonus is drawn directly after the measured width of the base rate text.
			if (BoostRates[BoostIndex] > 0) {
				paint.setColor(-12678609);
				Graphics.getGraphics(g).drawText(g,
						" +" + BoostRates[BoostIndex] + "%",
						GameUtil.getTextWidth(paint, pet.getExpBonus() + "%") + 624,
						284, 20, paint);
			}

			int cx = OptionNormal.getWidth() + 531;
			int cy = 324;
			paint.setColor(0xffffffff);
			// Three boost rows, each one option height plus 10 below the last. A rectangle is
			// recorded only on its first draw, so the touch area keeps its first position.
			for (int i = 0; i < BoostCellRects.length; i++) {
				Image img = OptionNormal;
				if (BoostIndex == i) {
					img = OptionSelected;
				}
				// Row 0 shows text only; rows 1 and 2 add the item icon and a label built from the
				// item name and BoostRates[i].
				if (i == 0) {
					img.draw(g, 526, cy, 6);
					Graphics.getGraphics(g).drawText(g,
							"\u4e0d\u4f7f\u7528\u9053\u5177", cx, cy, 6, paint);
					if (BoostCellRects[i] == null) {
						BoostCellRects[i] = new int[] { 526,
								cy - OptionNormal.getHeight() / 2,
								cx - 526 + GameUtil.getTextWidth(paint, "\u4e0d\u4f7f\u7528\u9053\u5177"),
								OptionNormal.getHeight() };
					}
				} else if (i == 1) {
					img.draw(g, 526, cy, 6);
					Graphics.getGraphics(g).drawText(g, "\u4f7f\u7528", cx, cy, 6, paint);
					LuckIcon.draw(g, GameUtil.getTextWidth(paint, "\u4f7f\u7528") + cx, cy, 6);
					int tx = GameUtil.getTextWidth(paint, "\u4f7f\u7528") + cx + LuckIcon.getWidth();
					Graphics.getGraphics(g).drawText(g,
							LuckName + "\u63d0\u5347" + BoostRates[i] + "%", tx, cy, 6, paint);
					if (BoostCellRects[i] == null) {
						BoostCellRects[i] = new int[] { 526,
								cy - OptionNormal.getHeight() / 2,
								tx - 526 + GameUtil.getTextWidth(paint,
										LuckName + "\u63d0\u5347" + BoostRates[i] + "%"),
								OptionNormal.getHeight() };
					}
				} else if (i == 2) {
					img.draw(g, 526, cy, 6);
					Graphics.getGraphics(g).drawText(g, "\u4f7f\u7528", cx, cy, 6, paint);
					HighLuckIcon.draw(g, GameUtil.getTextWidth(paint, "\u4f7f\u7528") + cx, cy, 6);
					int tx = GameUtil.getTextWidth(paint, "\u4f7f\u7528") + cx + HighLuckIcon.getWidth();
					Graphics.getGraphics(g).drawText(g,
							HighLuckName + "\u63d0\u5347" + BoostRates[i] + "%", tx, cy, 6, paint);
					if (BoostCellRects[i] == null) {
						BoostCellRects[i] = new int[] { 526,
								cy - OptionNormal.getHeight() / 2,
								tx - 526 + GameUtil.getTextWidth(paint,
										HighLuckName + "\u63d0\u5347" + BoostRates[i] + "%"),
								OptionNormal.getHeight() };
					}
				}
				cy += OptionNormal.getHeight() + 10;
			}

			// The upgrade button is centred on x = 652 with its bottom edge at y = 460.
			UpgradeButton.setPosition(652 - UpgradeButton.getWidth() / 2,
					460 - UpgradeButton.getHeight());
			UpgradeButton.draw(g);
		} else if (State == 2 && SkillBookView != null) {
			// 右侧境界列表
			SkillBookView.draw(g);
			// Same centred dot layout as the pet list, one dot per stage, 5 pixels below the stage
			// list.
			if (SkillSelected != null) {
				int w = (PointFilled.getWidth() + 8) * SkillSelected.length - 8;
				int center = SkillBookRect[0] + SkillBookRect[2] / 2;
				for (int j = 0; j < SkillSelected.length; j++) {
					int start = center - w / 2;
					int px = (PointFilled.getWidth() + 8) * j + start;
					Image img = PointEmpty;
					if (SkillSelected[j]) {
						img = PointFilled;
					}
					img.draw(g, px, SkillBookRect[1] + SkillBookRect[3] + 5, 20);
				}
			}
		}

		// The overlay is centred on the panel: stat gains on the left (a plain label for a
		// level-up), before-and-after values and costs on the right, buttons at the bottom.
		if (SubState == 1) {
			int px = getX() + (getWidth() - PanelBg.getWidth()) / 2;
			int py = getY() + (getHeight() - PanelBg.getHeight()) / 2;
			paint.setColor(-2304456);
			PanelBg.draw(g, px, py, 20);
			Graphics.getGraphics(g).drawText(g, pet.getName() + "\u5347\u7ea7",
					px + PanelBg.getWidth() / 2, py + 16, 3, paint);
			paint.setColor(-1712622);
			int ty = py + 72;
			if (State == 1) {
				Graphics.getGraphics(g).drawText(g, "\u65e0", px + 50, ty, 20, paint);
			} else if (State == 2) {
				int bx = px + 50;
				int by = ty;
				for (int i = 0; StatBonuses != null && i < StatBonuses.length; i++) {
					paint.setColor(0xffffffff);
					String text = AttributeNames.attributeNames[StatBonuses[i][0]];
					Graphics.getGraphics(g).drawText(g, text, bx, by, 20, paint);
					paint.setColor(-12678609);
					Graphics.getGraphics(g).drawText(g, "+" + StatBonuses[i][1],
							GameUtil.getTextWidth(paint, text) + bx + 16, by, 20, paint);
					by += 22;
				}
			}
			paint.setColor(0xffffffff);
			int rx = px + 270;
			// A level-up shows level and attack now and after one more level, with an arrow
			// between the columns.
			if (State == 1) {
				Graphics.getGraphics(g).drawText(g, "\u7b49\u7ea7", rx, ty, 20, paint);
				Graphics.getGraphics(g).drawText(g, pet.level + "\u7ea7", rx + 55, ty, 20, paint);
				DataUp.draw(g, rx + 109, GameUtil.getTextHeight(paint) / 2 + ty, 6);
				Graphics.getGraphics(g).drawText(g, pet.level + 1 + "\u7ea7", rx + 129, ty, 20, paint);
				ty += 25;
				Graphics.getGraphics(g).drawText(g, "\u653b\u51fb\u529b", rx, ty, 20, paint);
				Graphics.getGraphics(g).drawText(g, "" + pet.computeCurrentStat(), rx + 55, ty, 20, paint);
				DataUp.draw(g, rx + 109, GameUtil.getTextHeight(paint) / 2 + ty, 6);
				Graphics.getGraphics(g).drawText(g, "" + pet.computeNextStat(), rx + 129, ty, 20, paint);
			} else {
				Graphics.getGraphics(g).drawText(g, "\u65e0", rx, ty, 20, paint);
			}
			ty += 67;

			// Boost index used for the bonus text; tab 1 keeps BoostIndex.
			int bp1 = BoostIndex;
			int successRate = pet.getExpBonus();
			int add;
			if (State == 1) {
				add = 72;
				Graphics.getGraphics(g).drawText(g, "\u7ecf\u9a8c\u6c60", rx, ty, 20, paint);
				// The pool turns red when it is below the pet's shown exp cost.
				if (GameData.getInstance().getExpPool() < GameData.getInstance().pets[CurrentPet]
						.getNextLevelExp()) {
					paint.setColor(0xffff0000);
				}
				Graphics.getGraphics(g).drawText(g, "" + GameData.getInstance().getExpPool(),
						rx + 72, ty, 20, paint);
				ty += 25;
				paint.setColor(0xffffffff);
				Graphics.getGraphics(g).drawText(g, "\u6d88\u8017\u7ecf\u9a8c", rx, ty, 20, paint);
				Graphics.getGraphics(g).drawText(g, "" + pet.getNextLevelExp(),
						rx + 72, ty, 20, paint);
			} else {
				// In State 2 the luck item choice comes from the list item at the pet's
				// nextStageIndex, not from BoostIndex. The shown bonus follows that item's selected
				// slot.
				bp1 = SkillBookItems[GameData.getInstance().pets[CurrentPet].nextStageIndex].selectedSlot;
				PetStage nsi = pet.nextStageInfo;
				// While the next step stays inside the current stage (stageProgress + 1 <
				// Pet.maxStage) the rate is the current stage's unlockValue, otherwise the next
				// stage's. With maxStage 10, progress 8 reads the current stage and progress 9 the
				// next one.
				successRate = (pet.stageProgress + 1 < Pet.maxStage ? pet.currentStageInfo : nsi).unlockValue;
				ty += 25;
				// The item cost follows the same split, reading statBonuses[0] of the current or
				// the next stage.
				String tupo = "\u6d88\u8017" + ConvertName + pet.currentStageInfo.statBonuses[0] + "\u4e2a";
				String shown = pet.stageProgress + 1 >= Pet.maxStage
						? "\u6d88\u8017" + ConvertName + pet.nextStageInfo.statBonuses[0] + "\u4e2a"
						: tupo;
				Graphics.getGraphics(g).drawText(g, shown, rx, ty, 20, paint);
				add = 85;
			}
			ty += 25;
			Graphics.getGraphics(g).drawText(g, "\u6210\u529f\u7387", rx, ty, 20, paint);
			Graphics.getGraphics(g).drawText(g, successRate + "%", rx + add, ty, 20, paint);
			// The bonus index comes from the tab-specific choice above, so the shown bonus matches
			// the option the player picked in that tab.
			if (BoostRates[bp1] > 0) {
				paint.setColor(-12678609);
				Graphics.getGraphics(g).drawText(g, " +" + BoostRates[bp1] + "%",
						rx + add + GameUtil.getTextWidth(paint, successRate + "%"), ty, 20, paint);
			}

			if (State == 2) {
				ty += 25;
				paint.setColor(0xffffffff);
				Graphics.getGraphics(g).drawText(g, "\u5ba0\u7269\u7b49\u7ea7", rx, ty, 20, paint);
				// At the last step of a stage the required level is the current stage's expEnd,
				// drawn red while the pet is below it; otherwise expStart is shown.
				if (pet.stageProgress + 1 >= Pet.maxStage
						&& pet.currentStageInfo.expEnd > pet.level) {
					paint.setColor(0xffff0000);
				}
				if (pet.stageProgress + 1 >= Pet.maxStage) {
					Graphics.getGraphics(g).drawText(g,
							pet.currentStageInfo.expEnd + "\u7ea7", rx + add, ty, 20, paint);
				} else {
					Graphics.getGraphics(g).drawText(g,
							pet.currentStageInfo.expStart + "\u7ea7", rx + add, ty, 20, paint);
				}
			}

			int bx = getX() + (getWidth() - PanelBg.getWidth()) / 2;
			int by = getY() + (getHeight() - PanelBg.getHeight()) / 2;
			// Confirm and cancel sit 80 pixels either side of the overlay's centre, 31 pixels
			// above its bottom.
			ConfirmBtn2.setPosition(
					PanelBg.getWidth() / 2 + bx - 80 - ConfirmBtn2.getWidth(),
					PanelBg.getHeight() + by - 31 - ConfirmBtn2.getHeight() / 2);
			ConfirmBtn2.draw(g);
			CancelBtn2.setPosition(bx + PanelBg.getWidth() / 2 + 80,
					by + PanelBg.getHeight() - 31 - ConfirmBtn2.getHeight() / 2);
			CancelBtn2.draw(g);
		} else if (SubState == 2) {
			// 仙灵传灵选择界面
			int px = getX() + (getWidth() - DetailBg.getWidth()) / 2;
			int py = getY() + (getHeight() - DetailBg.getHeight()) / 2;
			DetailBg.draw(g, px, py, 20);
			paint.setColor(0xFFFFFF00);
			Graphics.getGraphics(g).drawText(g, "\u4f20\u9b42",
					px + DetailBg.getWidth() / 2, py + 16, 3, paint);
			// The help image and TipFrame sit 60 pixels in from the overlay's right edge, level
			// with the title.
			HelpSmall.draw(g, DetailBg.getWidth() + px - 60
					+ TipFrame.getWidth() / 2, py + 16, 3);
			TipFrame.setPosition(DetailBg.getWidth() + px - 60, py + 16
					- TipFrame.getHeight() / 2);
			TipFrame.draw(g);

			int cx = px + DetailBg.getWidth() / 2;
			int cy = py + 40;

			paint.setColor(0xffff0000);
			Graphics.getGraphics(g).drawRoundRect(g, cx - 35 - 130, cy, 130, 30, 10,
					0xFF000000, true, 1);
			paint.setColor(SoulPets[SoulPetIndex].getTalent());
			Graphics.getGraphics(g).drawText(g,
					SoulPets[SoulPetIndex].getName() + " "
							+ SoulPets[SoulPetIndex].level + "\u7ea7",
					cx - 35 - 65, cy + 15, 3, paint);

			Graphics.getGraphics(g).drawRoundRect(g, cx + 35, cy, 130, 30, 10,
					0xFF000000, true, 1);
			paint.setColor(SoulTargets[SoulTargetIndex].getTalent());
			Graphics.getGraphics(g).drawText(g,
					SoulTargets[SoulTargetIndex].getName() + " "
							+ SoulTargets[SoulTargetIndex].level + "\u7ea7",
					cx + 35 + 65, cy + 15, 3, paint);

			Graphics.getGraphics(g).drawRoundRect(g, cx - 35 - 130, cy + 30 + 5, 130, 30, 10,
					0xFF000000, true, 1);
			paint.setColor(SoulPets[SoulPetIndex].getTalent());
			Graphics.getGraphics(g).drawText(g,
					SoulPets[SoulPetIndex].getRemark() + " "
							+ SoulPets[SoulPetIndex].currentStageInfo.stageName
							+ SoulPets[SoulPetIndex].stageProgress + "\u9636",
					cx - 35 - 65, cy + 30 + 5 + 15, 3, paint);
			Graphics.getGraphics(g).drawRoundRect(g, cx + 35, cy + 30 + 5, 130, 30, 10,
					0xFF000000, true, 1);
			paint.setColor(SoulTargets[SoulTargetIndex].getTalent());
			Graphics.getGraphics(g).drawText(g,
					SoulTargets[SoulTargetIndex].getRemark() + " "
							+ SoulTargets[SoulTargetIndex].currentStageInfo.stageName
							+ SoulTargets[SoulTargetIndex].stageProgress + "\u9636",
					cx + 35 + 65, cy + 30 + 5 + 15, 3, paint);

			// The two lists are drawn over the boxes, then a fixed notice near the overlay's
			// bottom.
			SoulPetView.draw(g);
			SoulTargetView.draw(g);

			paint.setColor(0xFFFFFF00);
			Graphics.getGraphics(g).drawText(g,
					"\u88ab\u4f20\u9b42\u5ba0\u7269\u7684\u7b49\u7ea7\u3001\u5883\u754c\u3001\u6280\u80fd\u5c06\u5b8c\u5168\u7b49\u4e8e\u4f20\u9b42\u5ba0\u7269\u539f\u672c\u7684\u3002",
					px + DetailBg.getWidth() / 2, DetailBg.getHeight() + py - 80, 33, paint);

			// Dot rows under each soul list use the pet list's centred layout, sized from the
			// SoulPets and SoulTargets lengths.
			if (SoulSelected != null && SoulSelected.length > 1) {
				int w = (PointFilled.getWidth() + 8) * SoulPets.length - 8;
				int center = SoulPetRect[0] + SoulPetRect[2] / 2;
				for (int j = 0; j < SoulSelected.length; j++) {
					int start = center - w / 2;
					int bpx = (PointFilled.getWidth() + 8) * j + start;
					Image img = PointEmpty;
					if (SoulSelected[j]) {
						img = PointFilled;
					}
					img.draw(g, bpx, SoulPetRect[1] + SoulPetRect[3] + 10, 20);
				}
			}
			if (ReleaseSelected != null && ReleaseSelected.length > 1) {
				int w = (PointFilled.getWidth() + 8) * SoulTargets.length - 8;
				int center = SoulTargetRect[0] + SoulTargetRect[2] / 2;
				for (int j = 0; j < ReleaseSelected.length; j++) {
					int start = center - w / 2;
					int bpx = (PointFilled.getWidth() + 8) * j + start;
					Image img = PointEmpty;
					if (ReleaseSelected[j]) {
						img = PointFilled;
					}
					img.draw(g, bpx, SoulTargetRect[1] + SoulTargetRect[3] + 10, 20);
				}
			}

			// Confirm and cancel are 40 pixels either side of centre; both use ConfirmButton's
			// height for their vertical place.
			ConfirmButton.setPosition(DetailBg.getWidth() / 2 + px - 40 - ConfirmButton.getWidth(),
					DetailBg.getHeight() + py - 31 - ConfirmButton.getHeight() / 2);
			ConfirmButton.draw(g);
			CancelButton.setPosition(DetailBg.getWidth() / 2 + px + 40,
					DetailBg.getHeight() + py - 31 - ConfirmButton.getHeight() / 2);
			CancelButton.draw(g);
		}
	}

	private void drawEvolve(GL10 g, int x, int y) {
		// Adds a translucent box of stage text, positioned from WideBg's size, then reuses
		// drawPetDetail for everything else in tab 2.
		Pet pet = GameData.getInstance().pets[CurrentPet];
		int px = WideBg.getWidth() / 2 + x - 119;
		int py = WideBg.getHeight() + y - 180;
		Graphics.getGraphics(g).drawRoundRect(g, px, py, 220, 170, 20,
				0xBB000000, true, 1);
		int tx = px + 20;
		int ty = py + 18;
		paint.setColor(0xffffffff);
		Graphics.getGraphics(g).drawText(g,
				"\u5ba0\u7269\u5883\u754c\u5171\u6709" + Pet.maxRealm + "\u91cd", tx, ty, 20, paint);
		ty += 30;
		Graphics.getGraphics(g).drawText(g,
				"\u5f53\u524d\u4f4d\u4e8e\u7b2c" + pet.stage + "\u91cd\u7b2c" + pet.stageProgress + "\u9636",
				tx, ty, 20, paint);
		Graphics.getGraphics(g).drawText(g,
				"\u5883\u754c\u8d8a\u9ad8\uff0c\u63d0\u5347\u6210\u529f\u7387\u8d8a\u4f4e", tx, ty + 30, 20, paint);
		drawPetDetail(g, x, y);
	}

	/**
	 * Returns the current instance without touching State or visibility, unlike obtain; it is null
	 * after close.
	 */
	public static PetSkillPanel peek() {
		return instance;
	}

	private void drawSkillPage(GL10 g, int x, int y) {
		Pet pet = GameData.getInstance().pets[CurrentPet];
		int top = y + 68;
		// Slots alternate between two columns, x + 24 for even and x + 295 for odd, and move down
		// one row after each odd slot.
		for (int i = 0; i < pet.equipment.length; i++) {
			int px;
			if (i % 2 == 1) {
				px = x + 295;
			} else {
				px = x + 24;
			}
			// Slot i is open when role level / 5 − 15 > i: level 85 gives 2, so slots 0 and 1 are
			// open, and level 90 opens slot 2 too. onTouchEvent tests the same boundary as level /
			// 5 − 16 < i.
			if (GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() / 5 - 15 > i) {
				if (pet.equipment[i] == null) {
					ItemEmpty.draw(g, px, top, 20);
				} else {
					pet.equipment[i].loadIcon(designWidth()).draw(g, px, top, 20);
				}
			} else {
				ItemLocked.draw(g, px, top, 20);
			}
			// Slot rectangles use the empty-slot image size and are stored on the first draw only.
			if (SkillCellRects[i] == null) {
				SkillCellRects[i] = new int[] { px, top, ItemEmpty.getWidth(),
						ItemEmpty.getHeight() };
			}
			if (SelectedSkill == i && pet.equipment[i] != null) {
				SelectionAtlas.setPosition(px + ItemEmpty.getWidth() / 2,
						ItemEmpty.getHeight() / 2 + top);
				SelectionAtlas.draw(g);
				// Playing is set again on every even value of CityScene.frameCounter while the
				// slot stays selected.
				if (CityScene.frameCounter % 2 == 0) {
					SelectionAtlas.setPlaying(true);
				}
			}
			if (i % 2 == 1) {
				top += ItemLocked.getHeight() + 5;
			}
		}

		paint.setColor(pet.getTalent());
		Graphics.getGraphics(g).drawText(g,
				pet.getName() + "   "
						+ GameData.getInstance().pets[CurrentPet].level + "\u7ea7",
				150, 83, 6, paint);
		Graphics.getGraphics(g).drawText(g,
				pet.getRemark() + "   " + pet.currentStageInfo.stageName
						+ pet.stageProgress + "\u9636",
				150, 113, 6, paint);
		drawPetFlags(g);

		// The detail block for the selected skill appears only when that slot holds a skill.
		if (pet.equipment[SelectedSkill] != null) {
			paint.setColor(0xffffffff);
			Image eqpIcon = pet.equipment[SelectedSkill].loadIcon(designWidth());
			eqpIcon.draw(g, 36, 358, 20);
			String eqpName = pet.equipment[SelectedSkill].getName() + "\u7b2c"
					+ pet.equipment[SelectedSkill].getLevel() + "\u91cd";
			Graphics.getGraphics(g).drawText(g, eqpName, eqpIcon.getWidth() + 36 + 10, 358, 20, paint);
			// A skill with no power left and a level at Pet.maxSkillSlots gets the capped label,
			// and the train button switches to the clipped image pair.
			if (pet.equipment[SelectedSkill].getPower() <= 0
					&& pet.equipment[SelectedSkill].getLevel() >= Pet.maxSkillSlots) {
				paint.setColor(0xffffff00);
				Graphics.getGraphics(g).drawText(g, "(\u9876\u7ea7)",
						eqpIcon.getWidth() + 36 + 10 + GameUtil.getTextWidth(paint, eqpName),
						358, 20, paint);
				TrainButton.setNormalImage(BtnNormalClip);
				TrainButton.setPressedImage(BtnPressedClip);
			} else {
				TrainButton.setNormalImage(BtnNormal);
				TrainButton.setPressedImage(BtnPressed);
			}
			paint.setColor(0xffffffff);
			Graphics.getGraphics(g).drawText(g, pet.equipment[SelectedSkill].getDescription(),
					eqpIcon.getWidth() + 36 + 10, GameUtil.getTextHeight(paint) + 360, 20, paint);
			// getLocation gives {attribute id, value}; index 0 names the attribute through
			// AttributeNames.
			int[] effects = pet.equipment[SelectedSkill].getLocation();
			Graphics.getGraphics(g).drawText(g,
					AttributeNames.attributeNames[effects[0]] + "    " + effects[1],
					eqpIcon.getWidth() + 36 + 10,
					358 + (GameUtil.getTextHeight(paint) + 2) * 2, 20, paint);

			TrainButton.setPosition(eqpIcon.getWidth() + 36 + 20,
					(GameUtil.getTextHeight(paint) + 12) * 2 + 358);
			TrainButton.draw(g);
			ForgetButton.setPosition(eqpIcon.getWidth() + 36 + 50 + ForgetButton.getWidth(),
					(GameUtil.getTextHeight(paint) + 12) * 2 + 358);
			ForgetButton.draw(g);
		}
		paint.setColor(-1252329);
		// BookOpen switches the right half between the book bag grid and the four fetch rows;
		// BookBackButton is drawn in both views with a different label.
		if (BookOpen) {
			Graphics.getGraphics(g).drawText(g, "\u6280\u80fd\u4e66\u5305\u88f9", 578, 86, 3, paint);
			if (BookGridView != null) {
				BookGridView.draw(g);
			}

			int py = WideBg.getHeight() + y - 40;
			BookBackButton.setPosition(384, py - BookBackButton.getHeight() / 2);
			BookBackButton.draw(g);
			paint.setColor(0xffffff00);
			Graphics.getGraphics(g).drawText(g, "\u8f6c\u5230\u83b7\u53d6\u6280\u80fd",
					BookBackButton.getWidth() + 384 - 10, py, 10, paint);
			int left = BookGridView.getX();
			int boxTop = BookGridView.getY() + BookGridView.getHeight() + 15;
			Graphics.getGraphics(g).drawRoundRect(g, left, boxTop, 400, 130, 10,
					0xFF000000, true, 1);
			// Book details need a valid SelectedBook, checked against SkillBooks before use.
			if (SkillBooks != null && SelectedBook < SkillBooks.length && SkillBooks[SelectedBook] != null) {
				paint.setColor(0xffffffff);
				Image bookImage = SkillBooks[SelectedBook].getIconTexture();
				bookImage.draw(g, left + 10, boxTop + 10, 20);
				Graphics.getGraphics(g).drawText(g, SkillBooks[SelectedBook].getName(),
						left + 10 + bookImage.getWidth(), boxTop + 10, 20, paint);
				Graphics.getGraphics(g).drawText(g, SkillBooks[SelectedBook].getDescription(),
						left + 20 + bookImage.getWidth(),
						boxTop + 16 + GameUtil.getTextHeight(paint), 20, paint);

				// Study and convert buttons sit along the bottom right of the 400 × 130 detail
				// box, study left of convert.
				StudyButton.setPosition(left + 400 - ConvertButton.getWidth() - 35 - StudyButton.getWidth(),
						boxTop + 130 - 10 - StudyButton.getHeight());
				StudyButton.draw(g);
				ConvertButton.setPosition(left + 400 - ConvertButton.getWidth() - 20,
						boxTop + 130 - 10 - StudyButton.getHeight());
				ConvertButton.draw(g);
			}
		} else {
			Graphics.getGraphics(g).drawText(g, "\u6280\u80fd\u4e66\u83b7\u53d6", 578, 86, 3, paint);

			paint.setColor(0xffffffff);
			int rowY = 141;
			// Each row is a ZstBg strip with a slot frame, the book icon, the name above and
			// description below the row centre, and a get button 20 pixels in from the strip's
			// right edge; rows are 1 pixel apart.
			for (int i = 0; BookSlots != null && i < BookSlots.length; i++) {
				ZstBg.draw(g, 382, rowY, 6);
				ItemEmpty.draw(g, 386, rowY, 6);
				if (BookSlots[i] != null) {
					Image bookImage = BookSlots[i].getIconTexture();
					if (bookImage != null) {
						bookImage.draw(g, 386, rowY, 6);
					}
					Graphics.getGraphics(g).drawText(g, BookSlots[i].getName(),
							ItemEmpty.getWidth() + 384 + 3, rowY - 2, 36, paint);
					Graphics.getGraphics(g).drawText(g, BookSlots[i].getDescription(),
							ItemEmpty.getWidth() + 384 + 3, rowY + 2, 20, paint);
					BookGetButtonsCell[i].setPosition(ZstBg.getWidth() + 382
							- BookGetButtonsCell[i].getWidth() - 20,
							rowY - BookGetButtonsCell[i].getHeight() / 2);
					BookGetButtonsCell[i].draw(g);
				}
				rowY += ZstBg.getHeight() + 1;
			}
			int py = WideBg.getHeight() + y - 40;
			BookBackButton.setPosition(384, py - BookBackButton.getHeight() / 2);
			BookBackButton.draw(g);
			paint.setColor(0xffffff00);
			Graphics.getGraphics(g).drawText(g, "\u8f6c\u5230\u6280\u80fd\u5305\u88f9",
					BookBackButton.getWidth() + 384 - 10, py, 10, paint);
			// The refresh button sits 30 pixels in from the wide background's right edge.
			BookRefreshButton.setPosition(WideBg.getWidth() + x - 30 - BookRefreshButton.getWidth(),
					py - BookBackButton.getHeight() / 2);
			BookRefreshButton.draw(g);

			int index = BookBackButton.getWidth() + 384 + 20;
			// Free refreshes hide both paid options, so RefreshMode keeps its last value.
			if (FreeRefreshCount > 0) {
				Graphics.getGraphics(g).drawText(g,
						"\u8fd8\u67091\u6b21\u514d\u8d39\u5237\u65b0\u6b21\u6570", index + 20, py, 6, paint);
			} else {
				Image pointImg = OptionNormal;
				if (RefreshMode == 0) {
					pointImg = OptionSelected;
				}
				pointImg.draw(g, index, py - 12, 6);
				YbIcon.draw(g, index + 30, py - 12, 6);
				Graphics.getGraphics(g).drawText(g,
						"50\u5237\u65b0\u4e00\u4e2a\u683c\u5b50", index + 60, py - 12, 6, paint);
				// Each option rectangle spans the radio image, 60 pixels of icon space and the
				// label width, and is recorded once.
				if (RefreshRects[0] == null) {
					RefreshRects[0] = new int[] { index,
							py - 12 - pointImg.getHeight() / 2,
							GameUtil.getTextWidth(paint, "50\u5237\u65b0\u4e00\u4e2a\u683c\u5b50") + 60,
							pointImg.getHeight() };
				}

				Image pointImg2 = OptionNormal;
				if (RefreshMode == 1) {
					pointImg2 = OptionSelected;
				}
				pointImg2.draw(g, index, py + 12, 6);
				YbIcon.draw(g, 30 + index, py + 12, 6);
				Graphics.getGraphics(g).drawText(g,
						"200\u5237\u65b0\u6240\u6709\u683c\u5b50", index + 60, py + 12, 6, paint);
				if (RefreshRects[1] == null) {
					RefreshRects[1] = new int[] { index,
							12 + py - pointImg2.getHeight() / 2,
							GameUtil.getTextWidth(paint, "200\u5237\u65b0\u6240\u6709\u683c\u5b50") + 60,
							pointImg2.getHeight() };
				}
			}
		}

		// Training overlay; it reads equipment[SelectedSkill], so it relies on that slot holding a
		// skill.
		if (SubState == 3) {
			int px = getX() + (getWidth() - DetailBg.getWidth()) / 2;
			int py = getY() + (getHeight() - DetailBg.getHeight()) / 2;
			DetailBg.draw(g, px, py, 20);
			paint.setColor(0xffffff00);
			Graphics.getGraphics(g).drawText(g, "\u4fee\u70bc",
					px + DetailBg.getWidth() / 2, py + 16, 3, paint);

			// 达到精通层数后，查找下一阶的技能书
			NextBook = null;
			if (pet.equipment[SelectedSkill].getLevel() >= MasterLevel) {
				NextBook = null;
				// The next book is the first entry of SkillBooks whose getNum equals the skill's
				// getPower.
				for (int i = 0; SkillBooks != null && i < SkillBooks.length; i++) {
					if (SkillBooks[i].getNum() == pet.equipment[SelectedSkill].getPower()) {
						NextBook = SkillBooks[i];
						break;
					}
				}
			}

			int left = px + 20;
			int line = py + 65;
			int arrowOffset = DetailBg.getWidth() / 2 - DataUp.getWidth() / 2 - 80;
			int valueOffset = arrowOffset + 50;
			paint.setColor(0xffffffff);
			Graphics.getGraphics(g).drawText(g, pet.equipment[SelectedSkill].getName(), left, line, 6, paint);
			// Below mastery the right side shows level + 1; at mastery it shows 1.
			int effect = pet.equipment[SelectedSkill].getLevel() + 1;
			if (pet.equipment[SelectedSkill].getLevel() >= MasterLevel) {
				DataUp.draw(g, left + arrowOffset, line, 6);
				if (NextBook != null) {
					paint.setColor(0xffffffff);
					Graphics.getGraphics(g).drawText(g, NextBook.getName(), left + valueOffset, line, 6, paint);
				} else {
					paint.setColor(0xffff0000);
					if (LockedBook != null) {
						Graphics.getGraphics(g).drawText(g, LockedBook.getName(),
								left + valueOffset, line, 6, paint);
					}
				}
				effect = 1;
			}
			paint.setColor(0xffffffff);
			line += GameUtil.getTextHeight(paint) + 8;
			Graphics.getGraphics(g).drawText(g,
					"\u7b2c" + pet.equipment[SelectedSkill].getLevel() + "\u91cd", left, line, 6, paint);
			DataUp.draw(g, left + arrowOffset, line, 6);
			Graphics.getGraphics(g).drawText(g, "\u7b2c" + effect + "\u91cd",
					left + valueOffset, line, 6, paint);

			line += GameUtil.getTextHeight(paint) + 8;
			int[] effects = pet.equipment[SelectedSkill].getLocation();
			Graphics.getGraphics(g).drawText(g,
					AttributeNames.attributeNames[effects[0]] + "    " + effects[1], left, line, 6, paint);
			DataUp.draw(g, left + arrowOffset, line, 6);
			// The new value is the current value plus getPerLevelGain; 120 with a gain of 15 shows
			// 135.
			Graphics.getGraphics(g).drawText(g,
					"" + (effects[1] + pet.equipment[SelectedSkill].getPerLevelGain()),
					left + valueOffset, line, 6, paint);

			line += GameUtil.getTextHeight(paint) + 8;
			// Mastery shows a fixed 100% and leaves out the boost bonus.
			int rate = pet.equipment[SelectedSkill].getSuccessRate();
			if (pet.equipment[SelectedSkill].getLevel() >= MasterLevel) {
				rate = 100;
			}
			Graphics.getGraphics(g).drawText(g, "\u6210\u529f\u7387\uff1a" + rate + "%", left, line, 6, paint);
			if (BoostRates[TrainBoostIndex] > 0 && pet.equipment[SelectedSkill].getLevel() < MasterLevel) {
				paint.setColor(-12678609);
				Graphics.getGraphics(g).drawText(g, "+" + BoostRates[TrainBoostIndex] + "%",
						left + GameUtil.getTextWidth(paint, "\u6210\u529f\u7387\uff1a" + rate + "%"),
						line, 6, paint);
			}
			paint.setColor(0xffffffff);
			line += GameUtil.getTextHeight(paint) + 8;
			Graphics.getGraphics(g).drawText(g,
					"\u6d88\u8017\u7ecf\u9a8c\uff1a" + pet.equipment[SelectedSkill].getDamage(),
					left, line, 6, paint);

			line += GameUtil.getTextHeight(paint) + 8;
			Graphics.getGraphics(g).drawText(g,
					"\u5f53\u524d\u7ecf\u9a8c\u6c60\u7ecf\u9a8c\uff1a", left, line, 6, paint);
			paint.setColor(0xffffffff);
			// The pool turns red when the skill's getDamage cost is greater than it.
			if (pet.equipment[SelectedSkill].getDamage() > GameData.getInstance().getExpPool()) {
				paint.setColor(0xffff0000);
			}
			Graphics.getGraphics(g).drawText(g, "" + GameData.getInstance().getExpPool(),
					left + GameUtil.getTextWidth(paint, "\u5f53\u524d\u7ecf\u9a8c\u6c60\u7ecf\u9a8c\uff1a"),
					line, 6, paint);
			// Boost options are laid out only below mastery, starting two lines above the pool
			// line to the right of the overlay's centre, one line apart; rectangles are recorded
			// on first draw.
			if (pet.equipment[SelectedSkill].getLevel() < MasterLevel) {
				int optX = DetailBg.getWidth() / 2 + px + 10;
				int lineH = GameUtil.getTextHeight(paint) + 8;
				int cy = line - lineH * 2;
				for (int i = 0; i < TrainBoostRects.length; i++) {
					Image img = OptionNormal;
					if (TrainBoostIndex == i) {
						img = OptionSelected;
					}
					if (i == 0) {
						int cx = optX + 10;
						int tx = cx + 6 + img.getWidth();
						img.draw(g, cx, cy, 6);
						Graphics.getGraphics(g).drawText(g, "\u4e0d\u4f7f\u7528\u9053\u5177", tx, cy, 6, paint);
						if (TrainBoostRects[i] == null) {
							TrainBoostRects[i] = new int[] { cx,
									cy - OptionNormal.getHeight() / 2,
									tx + GameUtil.getTextWidth(paint, "\u4e0d\u4f7f\u7528\u9053\u5177") - cx,
									OptionNormal.getHeight() };
						}
					} else if (i == 1) {
						int cx = optX + 10;
						int tx = cx + 6 + img.getWidth();
						int iconX = tx + GameUtil.getTextWidth(paint, "\u4f7f\u7528");
						int labelX = iconX + LuckIcon.getWidth();
						img.draw(g, cx, cy, 6);
						Graphics.getGraphics(g).drawText(g, "\u4f7f\u7528", tx, cy, 6, paint);
						LuckIcon.draw(g, iconX, cy, 6);
						String txt2 = LuckName + "\u63d0\u5347" + BoostRates[i] + "%";
						Graphics.getGraphics(g).drawText(g, txt2, labelX, cy, 6, paint);
						if (TrainBoostRects[i] == null) {
							TrainBoostRects[i] = new int[] { cx,
									cy - OptionNormal.getHeight() / 2,
									GameUtil.getTextWidth(paint, txt2) + labelX - cx,
									OptionNormal.getHeight() };
						}
					} else if (i == 2) {
						int cx = optX + 10;
						int tx = cx + 6 + img.getWidth();
						int iconX = tx + GameUtil.getTextWidth(paint, "\u4f7f\u7528");
						int labelX = iconX + HighLuckIcon.getWidth();
						img.draw(g, cx, cy, 6);
						Graphics.getGraphics(g).drawText(g, "\u4f7f\u7528", tx, cy, 6, paint);
						HighLuckIcon.draw(g, iconX, cy, 6);
						String txt2 = HighLuckName + "\u63d0\u5347" + BoostRates[i] + "%";
						Graphics.getGraphics(g).drawText(g, txt2, labelX, cy, 6, paint);
						if (TrainBoostRects[i] == null) {
							TrainBoostRects[i] = new int[] { cx,
									cy - OptionNormal.getHeight() / 2,
									GameUtil.getTextWidth(paint, txt2) + labelX - cx,
									OptionNormal.getHeight() };
						}
					}
					cy += lineH;
				}
			}
			// Training confirm and cancel are 40 pixels either side of centre, placed with
			// ConfirmButton's size.
			TrainConfirm.setPosition(DetailBg.getWidth() / 2 + px - 40 - ConfirmButton.getWidth(),
					DetailBg.getHeight() + py - 32 - ConfirmButton.getHeight() / 2);
			TrainConfirm.draw(g);
			TrainCancel.setPosition(DetailBg.getWidth() / 2 + px + 40,
					DetailBg.getHeight() + py - 32 - ConfirmButton.getHeight() / 2);
			TrainCancel.draw(g);
		}
	}

	/**
	 * Fixed design width passed to each image and animation load in this class.
	 */
	public static int designWidth() {
		return 1080;
	}

	public static void resetSlots() {
		// Clears Pet's tables and the shared book lists; BookSlots gets four new null slots so
		// drawSkillPage still has four rows to draw.
		Pet.clearAllTables();
		BookSlots = new Item[4];
		SkillBooks = null;
		RewardBooks = null;
	}

	/**
	 * 选择仙灵
	 * 
	 * @param pindex
	 */
	void selectPetIndex(int pindex) {
		// Leaves only SelectedPets[pindex] set; an index outside the array clears every flag.
		for (int i = 0; SelectedPets != null && i < SelectedPets.length; i++) {
			if (pindex == i) {
				SelectedPets[i] = true;
			} else {
				SelectedPets[i] = false;
			}
		}
	}

	final void initPetView(int left, int top) {
		// Builds a new 169 × 122 single-column list with one RealmSwipeArea per pet at the given
		// corner; it is rebuilt on each tab switch because tab 3 moves it left.
		if (GameData.getInstance().pets != null) {
			PetListRect = new int[] { left, top, 169, 122 };
			PetListView = new ButtonListener(getContext());
			for (int pop = 0; pop < GameData.getInstance().pets.length; pop++) {
				// Each item gets its pet index; after the loop PetListItem holds the last one.
				PetListItem = new RealmSwipeArea(this, getContext(), pop);
				PetListView.addItem(PetListItem);
			}
			PetListView.setPosition(PetListRect[0], PetListRect[1]);
			PetListView.setSize(PetListRect[2], PetListRect[3]);
			PetListView.setColumns(1);
			PetListView.setSelectedIndex(-1);
			// Each pet is one page as wide as the list, so adding width × CurrentPet scrolls
			// to the current pet. With a 169-wide list, the third pet sits at 338.
			PetListView.setScrollOffset(PetListView.getScrollOffset()
					+ PetListView.getWidth() * CurrentPet);
		}
	}

	private void loadResources() {
		// The background's size sets the panel's size and centres it on screen; later layout reads
		// getX, getY and getWidth, so these loads come first.
		NormalBg = ImageLoader.loadImage("/ui/cwbg01.jpg", designWidth());
		WideBg = ImageLoader.loadImage("/ui/cwbg03.jpg", designWidth());
		if (NormalBg != null) {
			setPosition((Graphics.getScreenWidth() - NormalBg.getWidth()) / 2,
					(Graphics.getScreenHeight() - NormalBg.getHeight()) / 2);
			setSize(NormalBg.getWidth(), NormalBg.getHeight());
		}
		PanelBg = ImageLoader.loadImage("/ui/cwbg02.png", designWidth());
		MenuBgNormal = ImageLoader.loadImage("/ui/menu_bg76.png", designWidth());
		MenuBgSelected = ImageLoader.loadImage("/ui/menu_bg76slt.png", designWidth());
		// Button images must be loaded before initButtons, which hands them to each button.
		BtnNormal = ImageLoader.loadImage("/btn/menu_btn01.png", designWidth());
		BtnPressed = ImageLoader.loadImage("/btn/menu_btn01press.png", designWidth());
		BtnNormalClip = ImageLoader.loadImageClip("/btn/menu_btn01.png", designWidth(), true);
		BtnPressedClip = ImageLoader.loadImageClip("/btn/menu_btn01press.png", designWidth(), true);
		DataBg = ImageLoader.loadImage("/ui/menu_databg.png", designWidth());
		PointFilled = ImageLoader.loadImage("/ui/menu_point01.png", designWidth());
		PointEmpty = ImageLoader.loadImage("/ui/menu_point02.png", designWidth());
		ArrowFrame = ImageLoader.loadImage("/ui/menu_arn_fr01.png", designWidth());
		OptionNormal = ImageLoader.loadImage("/ui/menu_opt07.png", designWidth());
		OptionSelected = ImageLoader.loadImage("/ui/menu_opt04.png", designWidth());
		DataUp = ImageLoader.loadImage("/ui/menu_dataup02.png", designWidth());
		PartFrame = ImageLoader.loadImage("/ui/menu_part_fr01.png", designWidth());
		BpBg = ImageLoader.loadImage("/ui/bpzdzbg02.png", designWidth());
		ItemLocked = ImageLoader.loadImage("/ui/menu_item_locked.png", designWidth());
		ItemEmpty = ImageLoader.loadImage("/ui/menu_item_empty.png", designWidth());
		PanelTop = ImageLoader.loadImage("/ui/cwbg04.png", designWidth());
		PanelTop2 = ImageLoader.loadImage("/ui/cwbg05.png", designWidth());
		RefreshIcon = ImageLoader.loadImage("/ui/menu_btn_ref05.png", designWidth());
		YbIcon = ImageLoader.loadImage("/ui/menu_icon_yb.png", designWidth());
		ZstBg = ImageLoader.loadImage("/ui/zstbg03.png", designWidth());
		LuckIcon = ImageLoader.loadImage("/ui/menu_icon_yun00.png", designWidth());
		HighLuckIcon = ImageLoader.loadImage("/ui/menu_icon_yun01.png", designWidth());
		JinjiedanIcon = ImageLoader.loadImage("/ui/menu_icon_jinjiedan.png", designWidth());
		DetailBg = ImageLoader.loadImage("/ui/menu_bg32.png", designWidth());
		HelpLarge = ImageLoader.loadImage("/ui/menu_help02.png", designWidth());
		HelpSmall = ImageLoader.loadImage("/ui/menu_help01.png", designWidth());

		// Animations survive reloads and are created only once per panel.
		if (AtlasEqp == null) {
			AtlasEqp = new Animation2();
			AtlasEqp.load("/sys/eqpslt.av", "pics", designWidth());
		}
		if (SelectionAtlas == null) {
			SelectionAtlas = new Animation2();
			SelectionAtlas.load("/sys/eqpslt.av", "pics", designWidth());
		}
		if (GameData.getInstance().pets != null) {
			// PetStats and the dot flags follow CurrentPet. SelectedPets holds one flag per
			// pet.
			PetStats = GameData.getInstance().pets[CurrentPet].collectStatBonuses();
			SelectedPets = new boolean[GameData.getInstance().pets != null
					? GameData.getInstance().pets.length : 0];
			selectPetIndex(CurrentPet);
			// The pet list is placed for tab 1; tab switches rebuild it at their own positions.
			initPetView(getX() + 307, getY() + 146);
		}
		// Buttons are created after every image they use is loaded.
		initButtons();

		if (GameData.getInstance().teamRoles[GameData.selfIndex] != null) {
			// 站桩动画停在第一帧，关闭时还原
			Animation2 aniPlayer = GameData.getInstance().teamRoles[GameData.selfIndex].normalAnim;
			OldCacheMark = aniPlayer.getFrameIndex();
			if (OldCacheMark != 0) {
				aniPlayer.setFrameIndex(0);
			}
		}
	}

	final void initSoulView(int left, int top) {
		// Needs SoulPets set first; when it is null nothing is built and SoulPetView keeps its
		// earlier value.
		if (SoulPets != null) {
			SoulPetRect = new int[] { left, top, 169, 130 };
			SoulPetView = new ButtonListener(getContext());
			for (int pop = 0; pop < SoulPets.length; pop++) {
				SoulPetItem = new ItemSwipeArea(this, getContext(), pop);
				SoulPetView.addItem(SoulPetItem);
			}
			SoulPetView.setPosition(SoulPetRect[0], SoulPetRect[1]);
			SoulPetView.setSize(SoulPetRect[2], SoulPetRect[3]);
			SoulPetView.setColumns(1);
			SoulPetView.setSelectedIndex(-1);
		}
	}

	private void initButtons() {
		// The back button sits 18 pixels inside the panel's right edge at y = 16.
		BackButton = CommonUtil.createButton(getContext(), BackButton, "",
				ImageLoader.loadImage("/btn/menu_btn_rtn.png", designWidth()),
				ImageLoader.loadImage("/btn/menu_btn_rtnpress.png", designWidth()));
		BackButton.setPosition(getX() + getWidth() - 18 - BackButton.getWidth(), 16);
		// Each listener is built with this panel. The two cancel buttons of the level and soul
		// overlays use ModeResetHandler, while training cancel uses ModeResetListener.
		BackButton.setClickListener(new CloseButtonListener(this));

		UpgradeButton = CommonUtil.createButton(getContext(), UpgradeButton,
				"\u5347\u7ea7", BtnNormal, BtnPressed);
		UpgradeButton.setClickListener(new ModeSetOneHandler(this));

		FightButton = CommonUtil.createButton(getContext(), FightButton,
				"\u51fa\u6218", BtnNormal, BtnPressed);
		FightButton.setClickListener(new PetSelectHandler(this));

		SoulButton = CommonUtil.createButton(getContext(), SoulButton,
				"\u4f20\u9b42", BtnNormal, BtnPressed);
		SoulButton.setClickListener(new SoulTransferStartHandler(this));

		ReleaseButton = CommonUtil.createButton(getContext(), ReleaseButton,
				"\u653e\u751f", BtnNormal, BtnPressed);
		ReleaseButton.setClickListener(new PetReleaseHandler(this));

		ConfirmBtn2 = CommonUtil.createButton(getContext(), ConfirmBtn2,
				"\u786e\u5b9a", BtnNormal, BtnPressed);
		ConfirmBtn2.setClickListener(new PetLevelUpHandler(this));
		CancelBtn2 = CommonUtil.createButton(getContext(), CancelBtn2,
				"\u53d6\u6d88", BtnNormal, BtnPressed);
		CancelBtn2.setClickListener(new ModeResetHandler(this));

		TrainButton = CommonUtil.createButton(getContext(), TrainButton,
				"\u4fee\u70bc", BtnNormal, BtnPressed);
		TrainButton.setClickListener(new TrainListener(this));

		ForgetButton = CommonUtil.createButton(getContext(), ForgetButton,
				"\u9057\u5fd8", BtnNormal, BtnPressed);
		ForgetButton.setClickListener(new ForgetListener(this));

		// Both bag buttons are image-only views made from PanelTop and RefreshIcon, which
		// loadResources loads before this call.
		BookBackButton = CommonUtil.createFlexibleListView(getContext(), BookBackButton, PanelTop);
		BookBackButton.setClickListener(new ToggleListener(this));

		BookRefreshButton = CommonUtil.createFlexibleListView(getContext(), BookRefreshButton, RefreshIcon);
		BookRefreshButton.setClickListener(new RefreshClickListener(this));

		// One get button per BookSlots row, each listener holding its row index.
		for (int i = 0; i < BookGetButtonsCell.length; i++) {
			BookGetButtonsCell[i] = CommonUtil.createButton(getContext(),
					BookGetButtonsCell[i], "\u83b7\u53d6", BtnNormal, BtnPressed);
			BookGetButtonsCell[i].setClickListener(new PackSlotClickListener(this, i));
		}

		StudyButton = CommonUtil.createButton(getContext(), StudyButton,
				"\u5b66\u4e60", BtnNormal, BtnPressed);
		StudyButton.setClickListener(new LearnSkillListener(this));
		ConvertButton = CommonUtil.createButton(getContext(), ConvertButton,
				"\u8f6c\u5316", BtnNormal, BtnPressed);
		ConvertButton.setClickListener(new ConvertClickListener(this));

		ConfirmButton = CommonUtil.createButton(getContext(), ConfirmButton,
				"\u786e\u5b9a", BtnNormal, BtnPressed);
		ConfirmButton.setClickListener(new SoulTransferClickHandler(this));

		CancelButton = CommonUtil.createButton(getContext(), CancelButton,
				"\u53d6\u6d88", BtnNormal, BtnPressed);
		CancelButton.setClickListener(new ModeResetHandler(this));

		TrainConfirm = CommonUtil.createButton(getContext(), TrainConfirm,
				"\u4fee\u70bc", BtnNormal, BtnPressed);
		TrainConfirm.setClickListener(new SkillUpgradeHandler(this));
		TrainCancel = CommonUtil.createButton(getContext(), TrainCancel,
				"\u53d6\u6d88", BtnNormal, BtnPressed);
		TrainCancel.setClickListener(new ModeResetListener(this));

		// Both help frames use the large help image; their positions are set while drawing.
		HintFrame = new IconButton(getContext());
		HintFrame.setImage(HelpLarge);
		HintFrame.setEnabled(true);
		HintFrame.setClickListener(new OpenLinkHandler(this));

		TipFrame = new IconButton(getContext());
		TipFrame.setImage(HelpLarge);
		TipFrame.setEnabled(true);
		TipFrame.setClickListener(new OpenSecondLinkHandler(this));
	}

	final void initSoulTargetView(int left, int top) {
		// Same as initSoulView for SoulTargets, with a 169 × 130 rectangle.
		if (SoulTargets != null) {
			SoulTargetRect = new int[] { left, top, 169, 130 };
			SoulTargetView = new ButtonListener(getContext());
			for (int pop = 0; pop < SoulTargets.length; pop++) {
				SoulTargetItem = new SoulTargetSwipeArea(this, getContext(), pop);
				SoulTargetView.addItem(SoulTargetItem);
			}
			SoulTargetView.setPosition(SoulTargetRect[0], SoulTargetRect[1]);
			SoulTargetView.setSize(SoulTargetRect[2], SoulTargetRect[3]);
			SoulTargetView.setColumns(1);
			SoulTargetView.setSelectedIndex(-1);
		}
	}

	// 右侧境界列表
	final void initSkillBookView() {
		// There is one item per stage, Pet.maxStage in all. The pet's nextStageIndex picks both the
		// scrolled page and the lit dot, so it must be below Pet.maxStage.
		if (GameData.getInstance().pets != null) {
			SkillBookRect = new int[] { getX() + 515, getY() + 60, 272, 390 };
			SkillBookView = new ButtonListener(getContext());
			SkillBookItems = new UpgradePanel[Pet.maxStage];
			for (int pop = 0; pop < Pet.maxStage; pop++) {
				SkillBookItems[pop] = new UpgradePanel(this, getContext(), pop);
				SkillBookView.addItem(SkillBookItems[pop]);
			}
			SkillBookView.setPosition(SkillBookRect[0], SkillBookRect[1]);
			SkillBookView.setSize(SkillBookRect[2], SkillBookRect[3]);
			SkillBookView.setColumns(1);
			SkillBookView.setAlignment(1);
			SkillBookView.setSelectedIndex(-1);
			// The scroll offset counts in list widths: with the 272-wide list and nextStageIndex 3
			// the list scrolls by 816.
			SkillBookView.setScrollOffset(SkillBookView.getScrollOffset() + SkillBookView.getWidth()
					* GameData.getInstance().pets[CurrentPet].nextStageIndex);
			SkillSelected = new boolean[Pet.maxStage];
			selectSkillCell(GameData.getInstance().pets[CurrentPet].nextStageIndex);
		}
	}

	// 技能书包裹格子
	final void initBookGridView() {
		// Bag grid at a fixed offset inside the panel, 390 × 155, with MaxCells / 5 items; unlike
		// the other lists it keeps the default selected index.
		BookGridRect = new int[] { getX() + 382, getY() + 111, 390, 155 };
		BookGridView = new ButtonListener(getContext());
		BookGridItems = new RefreshGridView[MaxCells / 5];
		for (int pop = 0; pop < MaxCells / 5; pop++) {
			BookGridItems[pop] = new RefreshGridView(this, getContext(), pop);
			BookGridView.addItem(BookGridItems[pop]);
		}
		BookGridView.setPosition(BookGridRect[0], BookGridRect[1]);
		BookGridView.setSize(BookGridRect[2], BookGridRect[3]);
		BookGridView.setColumns(0);
	}

	final void selectSoulPet(int pindex) {
		// Needs SoulSelected allocated; leaves only the given index set.
		for (int i = 0; i < SoulSelected.length; i++) {
			if (pindex == i) {
				SoulSelected[i] = true;
			} else {
				SoulSelected[i] = false;
			}
		}
	}

	final void selectSoulTarget(int pindex) {
		// Needs ReleaseSelected allocated; leaves only the given index set.
		for (int i = 0; i < ReleaseSelected.length; i++) {
			if (pindex == i) {
				ReleaseSelected[i] = true;
			} else {
				ReleaseSelected[i] = false;
			}
		}
	}

	public void selectSkillCell(int index) {
		// Needs SkillSelected from initSkillBookView; leaves only the given index set.
		for (int i = 0; i < SkillSelected.length; i++) {
			if (index == i) {
				SkillSelected[i] = true;
			} else {
				SkillSelected[i] = false;
			}
		}
	}

	public void sendSkillBoost(int petPId, int num, int boostBook) {
		// Payload: opcode 3008 as a short, the user id in modified UTF-8 (an empty string when
		// null), then pet id, slot number and boost item number as ints. Busy is set first so no
		// touch runs while the request is out.
		try {
			Busy = true;
			ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
			DataOutputStream outStream = new DataOutputStream(byteOutStream);
			// The opcode written here is also passed to NetRequest.send, so the two must match.
			outStream.writeShort(3008);
			outStream.writeUTF(GameData.userId != null ? GameData.userId : "");
			outStream.writeInt(petPId);
			outStream.writeInt(num);
			outStream.writeInt(boostBook);
			String actionString = "act ==>3008 \u53d1\u9001\u4fee\u70bc\u6280\u80fdpetId:" + petPId
					+ " \u6280\u80fd\u680f\u7f16\u53f7num =>" + num
					+ "  \u589e\u52a0\u673a\u7387\u9053\u5177\u7f16\u53f7\uff1a" + boostBook;
			DebugLog.print(actionString);
			NetRequest.send(3008, byteOutStream.toByteArray(),
					new PetActionListener(this), actionString, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 绘制当前场景的界面
	 */
	@Override
	public void onDraw(GL10 g) {
		// The first frame after obtain loads resources, highlights the first tab and moves to
		// State 1.
		if (!isVisible())
			return;
		if (State == 0) {
			loadResources();
			ElementChecked[0] = true;
			State = 1;
		}
		drawHeader(g, getX(), getY());
		if (GameData.getInstance().pets != null) {
			if (State == 1) {
				drawPetDetail(g, getX(), getY());
			} else if (State == 2) {
				drawEvolve(g, getX(), getY());
			} else if (State == 3) {
				drawSkillPage(g, getX(), getY());
			}
			// Pet pictures restart on even frame counts, whichever tab is shown.
			for (int i = 0; GameData.getInstance().pets != null
					&& i < GameData.getInstance().pets.length; i++) {
				Animation2 av = GameData.getInstance().pets[i].getPicture(designWidth());
				if (av != null && CityScene.frameCounter % 2 == 0)
					av.setPlaying(true);
			}
		}
	}

	/**
	 * Handles touches in priority order: a hidden panel declines; Busy and any overlay consume
	 * every event and forward only to that overlay's controls; otherwise the back button, tabs,
	 * help, pet list and the current tab's controls are tried in turn, and the event is consumed
	 * even when nothing matched.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent motionevent) {
		if (!isVisible()) {
			return false;
		} else if (Busy) {
			return true;
		} else if (SubState == 1) {
			if (ConfirmBtn2 != null && ConfirmBtn2.onTouch(motionevent)) {
				return true;
			}
			if (CancelBtn2 != null && CancelBtn2.onTouch(motionevent)) {
				return true;
			}
			return true;
		} else if (SubState == 2) {
			// A touch inside the left list goes only to the last SoulPetItem; the right list is
			// tried only when the touch is outside the left one.
			if (SoulPetRect != null
					&& GameUtil.hitTestRect(SoulPetRect[0], SoulPetRect[1],
							SoulPetRect[2], SoulPetRect[3],
							(int) motionevent.getX(), (int) motionevent.getY(), 0, 0)) {
				if (SoulPetItem != null && SoulPetItem.onTouch(motionevent)) {
					return true;
				}
			} else if (SoulTargetRect != null
					&& GameUtil.hitTestRect(SoulTargetRect[0], SoulTargetRect[1],
							SoulTargetRect[2], SoulTargetRect[3],
							(int) motionevent.getX(), (int) motionevent.getY(), 0, 0)
					&& SoulTargetItem != null && SoulTargetItem.onTouch(motionevent)) {
				return true;
			}
			if (ConfirmButton != null && ConfirmButton.onTouch(motionevent)) {
				return true;
			}
			if (CancelButton != null && CancelButton.onTouch(motionevent)) {
				return true;
			}
			if (TipFrame != null && TipFrame.onTouch(motionevent)) {
				return true;
			}
			return true;
		} else if (SubState == 3) {
			if (TrainConfirm != null && TrainConfirm.onTouch(motionevent)) {
				return true;
			}
			if (TrainCancel != null && TrainCancel.onTouch(motionevent)) {
				return true;
			}
			// Boost rows react only below mastery, matching what drawSkillPage draws.
			if (GameData.getInstance().pets[CurrentPet].equipment[SelectedSkill].getLevel() < MasterLevel) {
				for (int i = 0; TrainBoostRects != null && i < TrainBoostRects.length; i++) {
					if (TrainBoostRects[i] != null
							&& GameUtil.hitTestRect(TrainBoostRects[i][0],
									TrainBoostRects[i][1], TrainBoostRects[i][2],
									TrainBoostRects[i][3],
									(int) motionevent.getX(),
									(int) motionevent.getY(), 0, 0)) {
						// With no item chosen and a rate already at 100, picking an item shows a
						// message instead; an item whose count is 0 or less is refused the same
						// way; otherwise the row is chosen.
						if (TrainBoostIndex == 0
								&& GameData.getInstance().pets[CurrentPet].equipment[SelectedSkill]
										.getSuccessRate() >= 100 && i > 0) {
							MessageBox.show("",
									"\u6210\u529f\u7387\u5df2\u7ecf100%\uff0c\u4e0d\u80fd\u4f7f\u7528\u5e78\u8fd0\u7b26\uff01",
									null);
							return true;
						}
						if (i == 1 && GameData.getInstance().getLuckCount() <= 0) {
							MessageBox.show("", "\u60a8\u7684" + LuckName + "\u4e0d\u591f\u4e86\uff01", null);
							return true;
						}
						if (i == 2 && GameData.getInstance().getHighLuckCount() <= 0) {
							MessageBox.show("", "\u60a8\u7684" + HighLuckName + "\u4e0d\u591f\u4e86\uff01", null);
							return true;
						}
						TrainBoostIndex = i;
						return true;
					}
				}
			}
			return true;
		} else {
			if (BackButton != null && BackButton.onTouch(motionevent)) {
				return true;
			}
			if (GameData.getInstance().pets == null) {
				return true;
			}

			// Tabs highlight on down and move and switch on up: State becomes index + 1 and the
			// lists are rebuilt. Tab 1 refetches PetStats, tabs 1 and 2 drop the value caches so
			// they are rebuilt for the pet, and tab 3 moves the pet list to x + 108.
			for (int i = 0; i < ChoiceRects.length; i++) {
				if (ChoiceRects[i] != null
						&& GameUtil.hitTestRect((int) motionevent.getX(),
								(int) motionevent.getY(), 0, 0,
								ChoiceRects[i][0], ChoiceRects[i][1],
								ChoiceRects[i][2], ChoiceRects[i][3])) {
					if (motionevent.getAction() == MotionEvent.ACTION_DOWN
							|| motionevent.getAction() == MotionEvent.ACTION_MOVE) {
						ElementChecked[i] = true;
						return true;
					}
					if (motionevent.getAction() == MotionEvent.ACTION_UP) {
						State = i + 1;
						ElementChecked[0] = false;
						ElementChecked[1] = false;
						ElementChecked[2] = false;
						if (State == 1) {
							PetStats = GameData.getInstance().pets[CurrentPet]
									.collectStatBonuses();
							initPetView(getX() + 307, getY() + 146);
							ElementChecked[i] = true;
							AttrCache2 = null;
							AttrCache3 = null;
						} else if (State == 2) {
							initPetView(getX() + 307, getY() + 146);
							initSkillBookView();
							ElementChecked[i] = true;
							AttrCache2 = null;
							AttrCache3 = null;
						} else if (State == 3) {
							initPetView(getX() + 108, getY() + 146);
							ElementChecked[i] = true;
						}
						return true;
					}
				}
			}

			// No tab took the release, so the highlight goes back to the current tab, undoing a
			// press that slid off.
			for (int i = 0; i < ElementChecked.length; i++) {
				ElementChecked[i] = false;
			}
			ElementChecked[State - 1] = true;
			if (HintFrame != null && HintFrame.onTouch(motionevent)) {
				return true;
			}
			// Only the last-added PetListItem receives list touches.
			if (PetListRect != null
					&& GameUtil.hitTestRect(PetListRect[0], PetListRect[1],
							PetListRect[2], PetListRect[3],
							(int) motionevent.getX(), (int) motionevent.getY(), 0, 0)
					&& PetListItem != null && PetListItem.onTouch(motionevent)) {
				return true;
			}
			if (State == 1 && SubState == 0) {
				// Same rules as the training boost rows, checked against the pet's getExpBonus.
				for (int i = 0; BoostCellRects != null && i < BoostCellRects.length; i++) {
					if (BoostCellRects[i] != null
							&& GameUtil.hitTestRect(BoostCellRects[i][0],
									BoostCellRects[i][1], BoostCellRects[i][2],
									BoostCellRects[i][3],
									(int) motionevent.getX(),
									(int) motionevent.getY(), 0, 0)) {
						if (BoostIndex == 0
								&& GameData.getInstance().pets[CurrentPet].getExpBonus() >= 100
								&& i > 0) {
							MessageBox.show("",
									"\u6210\u529f\u7387\u5df2\u7ecf100%\uff0c\u4e0d\u80fd\u4f7f\u7528\u5e78\u8fd0\u7b26\uff01",
									null);
							return true;
						}
						if (i == 1 && GameData.getInstance().getLuckCount() <= 0) {
							MessageBox.show("", "\u60a8\u7684" + LuckName + "\u4e0d\u591f\u4e86\uff01", null);
							return true;
						}
						if (i == 2 && GameData.getInstance().getHighLuckCount() <= 0) {
							MessageBox.show("", "\u60a8\u7684" + HighLuckName + "\u4e0d\u591f\u4e86\uff01", null);
							return true;
						}
						BoostIndex = i;
						return true;
					}
				}
				if (UpgradeButton != null && UpgradeButton.onTouch(motionevent)) {
					return true;
				}
				// FightButton is skipped for the main pet, which has no button drawn.
				if (!GameData.getInstance().pets[CurrentPet].isMain
						&& FightButton != null && FightButton.onTouch(motionevent)) {
					return true;
				}
				if (SoulButton != null && SoulButton.onTouch(motionevent)) {
					return true;
				}
				if (ReleaseButton != null && ReleaseButton.onTouch(motionevent)) {
					return true;
				}
			} else if (State == 2 && SubState == 0) {
				// Only the list item at the pet's nextStageIndex receives touches.
				if (SkillBookRect != null
						&& GameUtil.hitTestRect(SkillBookRect[0],
								SkillBookRect[1], SkillBookRect[2],
								SkillBookRect[3], (int) motionevent.getX(),
								(int) motionevent.getY(), 0, 0)
						&& SkillBookItems[GameData.getInstance().pets[CurrentPet].nextStageIndex] != null
						&& SkillBookItems[GameData.getInstance().pets[CurrentPet].nextStageIndex]
								.onTouch(motionevent)) {
					return true;
				}
			} else if (State == 3 && SubState == 0) {
				for (int i = 0; i < SkillCellRects.length; i++) {
					if (SkillCellRects[i] != null
							&& GameUtil.hitTestRect(SkillCellRects[i][0],
									SkillCellRects[i][1], SkillCellRects[i][2],
									SkillCellRects[i][3], (int) motionevent.getX(),
									(int) motionevent.getY(), 0, 0)) {
						// Same lock rule as drawSkillPage: level 85 gives 1 < i, so slot 2 is
						// locked and the message names level 2 × 5 + 80 = 90.
						if (GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() / 5 - 16 < i) {
							MessageBox.show("", i * 5 + 80 + "\u7ea7\u5f00\u542f\uff01", null);
							return true;
						}
						if (GameData.getInstance().pets[CurrentPet].equipment[i] == null) {
							MessageBox.show("", "\u8fd8\u6ca1\u5b66\u4e60\u6280\u80fd\uff01", null);
							return true;
						}
						SelectedSkill = i;
						return true;
					}
				}
				if (TrainButton != null && TrainButton.onTouch(motionevent)) {
					return true;
				}
				if (ForgetButton != null && ForgetButton.onTouch(motionevent)) {
					return true;
				}
				if (BookOpen) {
					if (BookBackButton != null && BookBackButton.onTouch(motionevent)) {
						return true;
					}
					if (StudyButton != null && StudyButton.onTouch(motionevent)) {
						return true;
					}
					if (ConvertButton != null && ConvertButton.onTouch(motionevent)) {
						return true;
					}
					if (BookGridView != null && BookGridView.onTouch(motionevent)) {
						return true;
					}
				} else {
					if (BookBackButton != null && BookBackButton.onTouch(motionevent)) {
						return true;
					}
					if (BookRefreshButton != null && BookRefreshButton.onTouch(motionevent)) {
						return true;
					}
					// Get buttons react only for filled rows.
					for (int i = 0; BookSlots != null && i < BookSlots.length; i++) {
						if (BookSlots[i] != null && BookGetButtonsCell[i] != null
								&& BookGetButtonsCell[i].onTouch(motionevent)) {
							return true;
						}
					}
					// Refresh options exist only after being drawn while no free refresh was left.
					for (int i = 0; RefreshRects != null && i < RefreshRects.length; i++) {
						if (RefreshRects[i] != null && GameUtil.hitTestRect(
								RefreshRects[i][0], RefreshRects[i][1],
								RefreshRects[i][2], RefreshRects[i][3],
								(int) motionevent.getX(),
								(int) motionevent.getY(), 0, 0)) {
							RefreshMode = i;
							return true;
						}
					}
				}
			}
			// Every other touch is consumed so nothing beneath the panel receives it.
			return true;
		}
	}

	/**
	 * Sends opcode 3012 with the user id and one pet id.
	 */
	public void sendPetSetFight(int petId) {
		try {
			Busy = true;
			ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
			DataOutputStream outStream = new DataOutputStream(byteOutStream);
			outStream.writeShort(3012);
			outStream.writeUTF(GameData.userId != null ? GameData.userId : "");
			outStream.writeInt(petId);
			String actionString = "act ==>3012 \u53d1\u9001\u5ba0\u7269\u662f\u5426\u51fa\u6218petId:" + petId;
			DebugLog.print(actionString);
			NetRequest.send(3012, byteOutStream.toByteArray(),
					new PetActionListener(this), actionString, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends opcode 3002 with the user id, pet id and luck item number.
	 */
	public void sendPetLevelUp(int petPId, int luckItemNum) {
		try {
			Busy = true;
			ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
			DataOutputStream outStream = new DataOutputStream(byteOutStream);
			outStream.writeShort(3002);
			outStream.writeUTF(GameData.userId != null ? GameData.userId : "");
			outStream.writeInt(petPId);
			outStream.writeInt(luckItemNum);
			String actionString = "act ==>3002 \u53d1\u9001\u5ba0\u7269\u5347\u7b49\u7ea7petId:" + petPId
					+ "  \u5e78\u8fd0\u7b26itemNum\uff1a" + luckItemNum;
			DebugLog.print(actionString);
			NetRequest.send(3002, byteOutStream.toByteArray(),
					new PetActionListener(this), actionString, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends opcode 3009 with the user id, pet id, slot number and book id.
	 */
	public void sendSkillMaster(int petPId, int num, int bookId) {
		try {
			Busy = true;
			ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
			DataOutputStream outStream = new DataOutputStream(byteOutStream);
			outStream.writeShort(3009);
			outStream.writeUTF(GameData.userId != null ? GameData.userId : "");
			outStream.writeInt(petPId);
			outStream.writeInt(num);
			outStream.writeInt(bookId);
			String actionString = "act ==>3009 \u53d1\u9001\u4fee\u70bc\u6280\u80fdpetId:" + petPId
					+ " \u6280\u80fd\u680f\u7f16\u53f7num =>" + num + "  \u6280\u80fd\u4e66skBookId:" + bookId;
			DebugLog.print(actionString);
			NetRequest.send(3009, byteOutStream.toByteArray(),
					new PetActionListener(this), actionString, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases the three text caches and nulls them, puts the role's normalAnim back on its saved
	 * frame, clears the shared instance so obtain builds anew, and sets PowerPanel.needsRefresh.
	 */
	@Override
	public void onRecycle() {
		App.getInstance().getImageCache().release(AttrCache);
		AttrCache = null;
		App.getInstance().getImageCache().release(AttrCache2);
		AttrCache2 = null;
		App.getInstance().getImageCache().release(AttrCache3);
		AttrCache3 = null;
		if (GameData.getInstance().teamRoles[GameData.selfIndex] != null) {
			GameData.getInstance().teamRoles[GameData.selfIndex].normalAnim.setFrameIndex(OldCacheMark);
		}
		instance = null;
		PowerPanel.needsRefresh = true;
	}

	/**
	 * Sends opcode 3001 with the user id and one pet id.
	 */
	public void sendReleasePet(int petPId) {
		try {
			Busy = true;
			ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
			DataOutputStream outStream = new DataOutputStream(byteOutStream);
			outStream.writeShort(3001);
			outStream.writeUTF(GameData.userId != null ? GameData.userId : "");
			outStream.writeInt(petPId);
			String actionString = "act ==>3001 \u53d1\u9001\u5ba0\u5ba0\u7269\u653e\u751f\uff1apetId:" + petPId;
			DebugLog.print(actionString);
			NetRequest.send(3001, byteOutStream.toByteArray(),
					new PetActionListener(this), actionString, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends opcode 3011 with the user id and two pet ids, petPId written first.
	 */
	public void sendSoulPet(int petPId, int petP2Id) {
		try {
			Busy = true;
			ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
			DataOutputStream outStream = new DataOutputStream(byteOutStream);
			outStream.writeShort(3011);
			outStream.writeUTF(GameData.userId != null ? GameData.userId : "");
			outStream.writeInt(petPId);
			outStream.writeInt(petP2Id);
			String actionString = "act ==>3011 \u53d1\u9001\u5ba0\u7269\u4f20\u9b42 \u4f20\u9b42\u8005\uff1apetId:" + petPId
					+ "  \u88ab\u4f20\u9b42petPId:" + petP2Id;
			DebugLog.print(actionString);
			NetRequest.send(3011, byteOutStream.toByteArray(),
					new PetActionListener(this), actionString, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the panel, gives PowerPanel.currentMenu the parent menu, removes the panel from the UI
	 * manager and then recycles it, so peek returns null afterwards.
	 */
	@Override
	public void close() {
		setVisible(false);
		PowerPanel.currentMenu = getParentMenu();
		App.getInstance().getUiManager().removeWidget(this);
		onRecycle();
	}

	/**
	 * Sends opcode 3004 with the user id and one grid number.
	 */
	public void sendRefreshBook(int grid) {
		try {
			Busy = true;
			ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
			DataOutputStream outStream = new DataOutputStream(byteOutStream);
			outStream.writeShort(3004);
			outStream.writeUTF(GameData.userId != null ? GameData.userId : "");
			outStream.writeInt(grid);
			String actionString = "act ==>3004 \u53d1\u9001\u5237\u65b0\u6280\u80fd\u4e66\uff1agridNum:" + grid;
			DebugLog.print(actionString);
			NetRequest.send(3004, byteOutStream.toByteArray(),
					new PetActionListener(this), actionString, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void sendGetBook(int grid) {
		try {
			// The grid is kept in SelectedGrid before the request.
			this.SelectedGrid = grid;
			Busy = true;
			ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
			DataOutputStream outStream = new DataOutputStream(byteOutStream);
			outStream.writeShort(3006);
			outStream.writeUTF(GameData.userId != null ? GameData.userId : "");
			outStream.writeInt(grid);
			String actionString = "act ==>3006 \u53d1\u9001\u6536\u83b7\u6280\u80fd\u4e66gridNum:" + grid;
			DebugLog.print(actionString);
			NetRequest.send(3006, byteOutStream.toByteArray(),
					new PetActionListener(this), actionString, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends opcode 3003 with the user id, pet id and luck item number.
	 */
	public void sendEvolve(int petPId, int luckItemNum) {
		try {
			Busy = true;
			ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
			DataOutputStream outStream = new DataOutputStream(byteOutStream);
			outStream.writeShort(3003);
			outStream.writeUTF(GameData.userId != null ? GameData.userId : "");
			outStream.writeInt(petPId);
			outStream.writeInt(luckItemNum);
			String actionString = "act ==>3003 \u53d1\u9001\u5ba0\u7269\u5347\u7ea7\u5883\u754c\uff1apetId:" + petPId
					+ " \u5e78\u8fd0\u7b26itemNum\uff1a" + luckItemNum;
			DebugLog.print(actionString);
			NetRequest.send(3003, byteOutStream.toByteArray(),
					new PetActionListener(this), actionString, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends opcode 3013 with the user id and one book id.
	 */
	public void sendConvertBook(int realmBookId) {
		try {
			Busy = true;
			ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
			DataOutputStream outStream = new DataOutputStream(byteOutStream);
			outStream.writeShort(3013);
			outStream.writeUTF(GameData.userId != null ? GameData.userId : "");
			outStream.writeInt(realmBookId);
			String actionString = "act ==>3013 \u53d1\u9001\u8f6c\u5316\u6280\u80fd\u4e66bookId:" + realmBookId;
			DebugLog.print(actionString);
			NetRequest.send(3013, byteOutStream.toByteArray(),
					new PetActionListener(this), actionString, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends opcode 3007 with the user id, pet id and grid.
	 */
	public void sendLearnSkill(int petPId, int grid) {
		try {
			Busy = true;
			ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
			DataOutputStream outStream = new DataOutputStream(byteOutStream);
			outStream.writeShort(3007);
			outStream.writeUTF(GameData.userId != null ? GameData.userId : "");
			outStream.writeInt(petPId);
			outStream.writeInt(grid);
			String actionString = "act ==>3007 \u53d1\u9001\u5b66\u4e60\u6280\u80fd \u5ba0\u7269Id\uff1a" + petPId
					+ " \u6280\u80fdId=>" + grid;
			DebugLog.print(actionString);
			NetRequest.send(3007, byteOutStream.toByteArray(),
					new PetActionListener(this), actionString, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends opcode 3005 with only the user id.
	 */
	public void sendRefreshAll() {
		try {
			Busy = true;
			ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
			DataOutputStream outStream = new DataOutputStream(byteOutStream);
			outStream.writeShort(3005);
			outStream.writeUTF(GameData.userId != null ? GameData.userId : "");
			String actionString = new StringBuilder().append("act ==>").append(3005)
					.append(" \u53d1\u9001\u5237\u65b0\u6240\u6709\u6280\u80fd\u4e66").toString();
			DebugLog.print(actionString);
			NetRequest.send(3005, byteOutStream.toByteArray(),
					new PetActionListener(this), actionString, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送开格子指令
	 * 
	 * @param grid
	 */
	public void sendOpenGrid(int grid) {
		try {
			// The grid is kept in RefreshGrid before the request.
			this.RefreshGrid = grid;
			Busy = true;
			ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
			DataOutputStream outStream = new DataOutputStream(byteOutStream);
			outStream.writeShort(3014);
			outStream.writeUTF(GameData.userId != null ? GameData.userId : "");
			// Only one byte of grid is written, so larger values wrap: 300 goes out as 44 and 200
			// as -56.
			outStream.writeByte((byte) grid);
			String actionString = "act ==>3014 \u53d1\u9001\u5f00\u683c\u5b50gridNum:" + grid;
			DebugLog.print(actionString);
			NetRequest.send(3014, byteOutStream.toByteArray(),
					new PetActionListener(this), actionString, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends opcode 3010 with the user id, pet id and slot number.
	 */
	public void sendForgetSkill(int petPId, int num) {
		try {
			Busy = true;
			ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
			DataOutputStream outStream = new DataOutputStream(byteOutStream);
			outStream.writeShort(3010);
			outStream.writeUTF(GameData.userId != null ? GameData.userId : "");
			outStream.writeInt(petPId);
			outStream.writeInt(num);
			String actionString = "act ==>3010 \u53d1\u9001\u9057\u5fd8\u6280\u80fdpetId:" + petPId
					+ " \u6280\u80fd\u680f\u7f16\u53f7num =>" + num;
			DebugLog.print(actionString);
			NetRequest.send(3010, byteOutStream.toByteArray(),
					new PetActionListener(this), actionString, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
