/*
 * Shows a treasure box panel with eight reward slots in a ring, lets the player pay to open them
 * one at a time or all at once, and plays the server's result back as animation. A button click
 * checks currency and bag space and shows a confirm box; the confirm listeners lead to sendOpenBox
 * or sendCloseBox, and the reply comes back through handleServerData. A single-slot reply is
 * parked with setPending, shown by a random roll (updateRoll) or a direct highlight
 * (updateFinish), and only applied by applyPendingSell when the finish animation reaches its last
 * frame. A multi-slot reply is applied at once and each slot goes straight into the result list.
 * The flags requesting, rolling and finishing are shared between the draw, touch and click paths
 * and block input while a request or animation is in progress.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.eldato.XianMo_OL.ActionLogger;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameItem;
import com.eldato.XianMo_OL.Item;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.engine.GameUtil;
import com.eldato.engine.SoundPlayer;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

/**
 * Acts as its own ClickListener for all four buttons, so onClick tells them apart by reference.
 * Loading is deferred: the constructors only reset state, and the first onDraw builds images,
 * slots and buttons.
 */
public class TreasureBoxView extends Widget implements ClickListener {
    /**
     * Both constructors point this at the newest view; the static sellExtraItems writes
     * copperEffect through it, so a view must have been constructed before any reply is applied.
     */
    private static TreasureBoxView instance;
    static final String logTag = TreasureBoxView.class.getSimpleName() + " ";
    /**
     * Font height of paint, measured in loadImages; onDraw uses it to line up the cost text
     * against the currency icon.
     */
    int lineHeight;
    private int charWidth;
    private int originX;
    private int originY;
    /**
     * Eight {x, y} points built by layoutSlots; entry i belongs to treasureItems[i] and to row i
     * of slotData.
     */
    private int[][] slotPositions;
    /**
     * A slot's group is 0 while it is still closed and 1 once opened; findItem, collectUnopened,
     * countOpened and buildCostItems all filter on it. During a roll, group 1 is also set briefly
     * to highlight the slot under the cursor.
     */
    private TreasureItemView[] treasureItems;
    private Animation2 selectAnimation;
    private Animation2 finishAnimation;
    private SoundPlayer soundPlayer;
    /**
     * Scrolling list of result rows, created on the first showResultPopup call; rows are only ever
     * appended, so it holds every result from this view's life.
     */
    private ButtonListener resultList;
    /**
     * Number of slots opened so far; it picks the price tier through getOpenCost and gates the
     * open buttons at 8.
     */
    private int openedCount;
    int moveSoundId;
    private boolean hintPressed;
    /**
     * Touch rectangle {x, y, width, height} of the hint link, captured on its first draw.
     */
    private int[] hintBounds;
    /**
     * Slot chosen by the server for a single open; the finish animation is drawn on it, and it is
     * marked opened once that animation ends.
     */
    private TreasureItemView targetItem;
    /**
     * Time in milliseconds of the last roll step; initRoll sets it to 0, so the first step fires
     * on the next frame.
     */
    private long lastStepTime;
    boolean rolling;
    /**
     * Slots the roll cursor visits in order; initRoll keeps two neighbouring entries from being
     * the same slot.
     */
    private TreasureItemView[] rollSequence;
    //rollIndex是select转到的位置
    private int rollIndex;
    /**
     * Becomes true after the 500 ms pause that follows the last roll step; from then on the finish
     * animation plays on targetItem.
     */
    private boolean rollLanded;
    /**
     * Raw reply text of a single open, kept until the finish animation ends so that currency and
     * items change only when the result is shown.
     */
    private String pendingData;
    private int pendingAction;
    /**
     * Set by both send methods before the request goes out; while it is true, onTouchEvent ignores
     * every touch.
     */
    boolean requesting;
    int resultSoundId;
    /**
     * Set when exactly one unopened slot is left, so the result skips the roll and updateFinish
     * plays the finish animation directly.
     */
    boolean finishing;
    boolean finishSoundPending;
    /**
     * 0 means not yet initialised; onDraw then runs init, which sets it to 1, and only state 1
     * draws anything.
     */
    private byte state;
    private Image background;
    private Image openImage;
    private Image openPressedImage;
    private Image openRollingImage;
    private Image openRollingPressedImage;
    private Image closeImage;
    private Image closePressedImage;
    private Image buttonImage;
    private Image buttonPressedImage;
    private Image goldIcon;
    private Image copperIcon;
    private Image valueFrame;
    private Image copperLabelIcon;
    private Image itemIcon;
    private Button2 closeButton;
    private Button2 openButton;
    private Button2 clearBagButton;
    private Button2 openAllButton;
    Paint paint;
    private int textColor = -1;
    int outlineColor = -16777216;
    int slotWidth = 74;
    int slotHeight = 74;
    /**
     * Number of frames a money value stays tinted after copperEffect or goldEffect becomes
     * nonzero; onDraw counts the ticks up to this value.
     */
    private int flashDuration = 24;
    /**
     * Nonzero means the copper amount is drawn in the colour CommonUtil.selectColor returns for
     * this value; a currency change sets it to -1, and onDraw sets it back to 0.
     */
    int copperEffect = 0;
    private int copperEffectTicks = 0;
    private int goldEffect = 0;
    private int goldEffectTicks = 0;
    private boolean done = false;
    /**
     * Grows by one ">" every fourth frame in drawHint and resets after hintSteps additions.
     */
    private String hintText = "点击进入觉醒";
    private int hintStep = 0;
    private int hintSteps = 5;
    /**
     * Items force-sold for the slot being shown, handed to the result row; -1 means nothing was
     * sold.
     */
    private int sellCount = -1;
    int boxType;
    Item boxItem;
    int slotIndex;
    private JSONArray slotData;
    int copyNumber;
    /**
     * Where the box came from: close treats 0 as a reward slot and 1 as a box in the bag, and the
     * clear-bag button branches on 0 as well.
     */
    int openSource;
    private RewardSlot rewardSlot;

    /**
     * Bag-style constructor: slotIndex, copyNumber and rewardSlot keep their defaults (0, 0,
     * null), so close requests send 0 for both numbers.
     */
    public TreasureBoxView(Context context, Item item, int boxType, int openSource, JSONArray slotData) {
        super(context);
        this.boxType = boxType;
        this.boxItem = item;
        this.slotData = slotData;
        this.openSource = openSource;
        // Sets state to 0 so the first onDraw loads resources; nothing heavy happens in the
        // constructor.
        resetState();
        setClosed(false);
        setActive(true);
        instance = this;
    }

    /**
     * Reward-slot constructor: besides the box data it keeps the slot index, copy number and
     * RewardSlot, which are sent with open and close requests and updated in close.
     */
    public TreasureBoxView(Context context, Item item, int boxType, int openSource, int slotIndex, JSONArray slotData, int copyNumber, RewardSlot rewardSlot) {
        super(context);
        this.boxType = boxType;
        this.boxItem = item;
        this.slotIndex = slotIndex;
        this.slotData = slotData;
        this.copyNumber = copyNumber;
        this.openSource = openSource;
        this.rewardSlot = rewardSlot;
        resetState();
        setClosed(false);
        setActive(true);
        instance = this;
    }

    /**
     * Applies the item part of one reply entry and returns how many items were force-sold, or -1
     * if none. Element 0 of the entry is the slot index; every later element is an array of
     * objects with type, id, num, amount and add. Add 0 updates or creates bag items (type 6 is
     * skipped); add 2 means the bag had no room, so the surplus is sold for copper. If an entry
     * has several forced sales, the count of the last one is returned.
     */
    private static int sellExtraItems(int action, JSONArray jsoa) {
        int int_sellCount = -1;
        if (jsoa != null) {
            DebugLog.verbose(logTag, "======服务器的到的东西的数据：" + jsoa.toString());
            StringBuffer sBuff = new StringBuffer();
            String str = "背包剩余格子：" + GameData.getInstance().getFreeBagSlots();
            try {
                if (jsoa != null) {
                    // Starts at 1 because element 0 holds the slot index, not an array of items.
                    for (int j = 1; j < jsoa.length(); ++j) {
                        JSONArray jsoArr = jsoa.optJSONArray(j);
                        if (jsoArr == null || jsoArr != null && jsoArr.length() <= 0) {
                            DebugLog.verbose(logTag, "jsoArr == null || jsoArr != null && jsoArr.length() <= 0");
                            continue;
                        }
                        for (int k = 0; jsoArr != null && k < jsoArr.length(); k++) {
                            JSONObject jso = jsoArr.optJSONObject(k);
                            if (jso == null) {
                                continue;
                            }
                            int int_type = jso.optInt("type");
                            int int_id = jso.optInt("id");
                            int int_num = jso.optInt("num");
                            int int_amount = jso.optInt("amount");
                            int int_add = jso.optInt("add");
                            // Add 0: amount is the new total held. An existing stack is only ever
                            // raised to it, and an unknown id becomes a new Item added to the bag.
                            if (int_add == 0) {
                                if (int_type != 6) {
                                    Item item_object = Item.findItemById(int_id);
                                    if (item_object != null) {
                                        int int_M = item_object.getCount();
                                        // Zero or negative amount ends this inner array; later
                                        // objects in it are skipped, but the next array is still
                                        // read.
                                        if (int_amount <= 0) {
                                            break;
                                        }
                                        if (int_amount > int_M) {
                                            item_object.setCount(int_amount);
                                        }
                                        sBuff.append("物品" + item_object.getName() + "数量：" + int_M + "->" + int_amount + "\r\n");
                                    } else {
                                        Item newItem = new Item(int_type, int_num, int_amount);
                                        newItem.setId(int_id);
                                        Item.addItem(newItem);
                                        sBuff.append("获得新物品" + newItem.getName() + "数量：" + int_amount + "\r\n");
                                    }
                                }
                            } else if (int_add == 2) {
                                // Type 6 only calls addMoney with 0 under this action and flashes
                                // the copper display.
                                if (int_type == 6) {
                                    GameData.getInstance().addMoney(action, 1, 0);
                                    instance.copperEffect = -1;
                                } else {
                                    int int_sellCount_1 = 0;
                                    Item item_object = Item.findItemById(int_id);
                                    if (item_object != null) {
                                        int int_M = item_object.getCount();
                                        if (int_amount <= 0) {
                                            break;
                                        }
                                        if (int_amount > int_M) {
                                            // Sold count is amount minus the count held. For
                                            // example, holding 3 with amount 5 gives 2 sold, and
                                            // the stack is raised to 5; an item not in the bag
                                            // counts its whole amount as sold.
                                            int_sellCount_1 = int_amount - int_M;
                                            DebugLog.verbose(logTag, "addCount += amount - curCount; amount:" + int_amount);
                                            item_object.setCount(int_amount);
                                        }
                                    } else {
                                        int_sellCount_1 = int_amount;
                                    }

                                    Item soldItem = new Item(int_type, int_num, int_amount);
                                    // Price comes from a new Item built from type and num. For
                                    // example, a sell price of 20 with 2 sold credits 40 copper.
                                    int i_sellMoney = soldItem.getSellPrice() * int_sellCount_1;
                                    int_sellCount = int_sellCount_1;
                                    sBuff.append("获得物品" + soldItem.getName() + "，包空间不足，被迫卖出得铜钱" + i_sellMoney + "\r\n");
                                    GameData.getInstance().addMoney(action, 1, i_sellMoney);
                                    instance.copperEffect = -1;
                                }
                            }
                        }
                    }
                }

                // Log line ends with free bag slots before and after, written as "before->after".
                str = str + "->" + GameData.getInstance().getFreeBagSlots();
                sBuff.append("" + str);
                ActionLogger.log(action, 1, sBuff.toString());
            } catch (Exception e) {
                e.printStackTrace();
                ActionLogger.log(action, 1, sBuff.append(str + "出现异常" + "->" + GameData.getInstance().getFreeBagSlots()).toString());
            }

            DebugLog.verbose(logTag, "卖出的数量==》int_sellCount:" + int_sellCount + "结束");
        } else {
            DebugLog.verbose(logTag, "======jsonArray==null");
        }

        return int_sellCount;
    }

    /**
     * Builds the close request: the request code as a short, the user id as UTF (empty when null),
     * then source type, slot index, item id and copy number as ints. The same code goes to
     * NetRequest.send, and the reply goes to a NetworkResponseListener bound to this view.
     */
    final void sendCloseBox(int proType, int slotIndex, int dtemId, int copyNum) {
        this.requesting = true;

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(2557);
            dos.writeUTF(GameData.userId != null ? GameData.userId : "");
            dos.writeInt(proType);
            dos.writeInt(slotIndex);
            dos.writeInt(dtemId);
            dos.writeInt(copyNum);
            NetRequest.send(2557, baos.toByteArray(), new NetworkResponseListener(this), "发送关闭宝箱==》宝箱的id" + dtemId + "==》方式" + proType + "==》探险中的第几个:" + slotIndex + "副本编号：" + copyNum, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses a reply whose outer array has one entry per opened slot. More than one entry means a
     * batch open: each entry sells its surplus, pays, counts, marks its slot opened and adds its
     * result row at once. A single entry starts the roll (or the direct finish when one slot is
     * left), and the reply is parked for applyPendingSell. For example, [[3]] is a single open of
     * slot index 3.
     */
    void handleServerData(int int_action, String str_data) {

        try {
            JSONArray jsonArray = new JSONArray(str_data);
            if (jsonArray != null) {

                boolean bool_magnyBoxOpen = jsonArray.length() > 1;

                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONArray json_item = jsonArray.optJSONArray(i);
                    // Reset for each entry, so a result row never shows a sold count left over
                    // from an earlier entry.
                    this.sellCount = -1;
                    if (json_item != null && json_item.length() > 0) {
                        // Sells only in batch mode and only when the entry has item arrays beyond
                        // the slot index; single opens sell later, in applyPendingSell.
                        int int_sell_count = json_item.length() > 1 && bool_magnyBoxOpen ? sellExtraItems(int_action, json_item) : -1;

                        if (bool_magnyBoxOpen) {
                            // Pays before incrementing, so the price tier is that of this open:
                            // the first open of a batch is charged getOpenCost(0).
                            this.payCost(int_action);
                            ++this.openedCount;
                        }

                        int int_item_idx = json_item.optInt(0);
                        DebugLog.verbose(logTag, "转到的索引：" + int_item_idx);
                        TreasureItemView treasureItemView = this.findItem(int_item_idx);
                        if (treasureItemView != null) {
                            if (!bool_magnyBoxOpen) {
                                // The chosen slot is still in group 0, so it is counted in the
                                // list; a list of one means it was the last closed slot and no
                                // roll is needed.
                                TreasureItemView[] treaureItemView_array = this.collectUnopened(treasureItemView);
                                if (treaureItemView_array != null && treaureItemView_array.length > 1) {
                                    this.initRoll(treaureItemView_array);
                                } else {
                                    this.finishing = true;
                                    this.finishSoundPending = true;
                                }

                                // Must come after initRoll, which clears targetItem; updateRoll
                                // only lands once this is non-null.
                                this.targetItem = treasureItemView;
                                this.setPending(str_data, int_action);
                            } else {
                                treasureItemView.onMoneyGained(int_action);
                                treasureItemView.setGroup(1);
                                this.showResultPopup(treasureItemView, int_sell_count);
                            }
                        } else {
                            DebugLog.verbose(logTag, "没有找到指定的宝贝！");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds one row for an opened slot, showing its reward and any forced-sale count. The list is
     * created on first use at a fixed offset of 390 by 105 from the panel origin, and relayout
     * runs after each addition.
     */
    private void showResultPopup(TreasureItemView treasureItemView, int int_sell_count) {
        if (treasureItemView == null) {
            DebugLog.verbose(logTag, "砸到的财宝为空");
        } else {

            if (this.resultList == null) {
                this.resultList = new ButtonListener(this.getContext());
                int x = originX + 390;
                int y = originY + 105;
                this.resultList.setPosition(x, y);
                this.resultList.setItemSpacing(10);
                this.resultList.setSize(225, 191);
                this.resultList.setScrollOffset(0);
            }

            MaterialItemView item = new MaterialItemView(this, this.getContext(), treasureItemView, int_sell_count);
            this.resultList.addItem(item);
            this.resultList.relayout();
        }

    }

    /**
     * Only the latest reply is kept; an earlier pending reply is overwritten.
     */
    private void setPending(String data, int action) {
        this.pendingData = null;
        this.pendingAction = 0;
        this.pendingData = data;
        this.pendingAction = action;
    }

    // Animated, underlined link text beside the clear-bag button
    private void drawHint(GL10 gl, int x, int y) {
        // Every fourth frame one ">" is appended; on the fifth addition the text resets in the
        // same call, so between zero and four arrows are visible.
        if (CityScene.frameCounter % 4 == 0) {
            this.hintText = this.hintText + ">";
            ++this.hintStep;
            if (this.hintStep >= this.hintSteps) {
                this.hintText = "点击进入觉醒";
                this.hintStep = 0;
            }
        }

        int color = this.hintPressed ? -65536 : -16022292;
        this.paint.setColor(color);
        Graphics.get(gl).drawString(gl, this.hintText, x, y, 6, this.paint);
        // Underline width uses the base text, so the line stays the same length while the arrows
        // grow.
        Graphics.get(gl).drawLine(gl, x, GameUtil.fontHeight(this.paint) / 2 + y + 1, x + GameUtil.textWidth(this.paint, "点击进入觉醒"), GameUtil.fontHeight(this.paint) / 2 + y + 1, color);
        this.paint.setColor(-1);
        // Computed only once, so a later move of the clear-bag button does not move the touch
        // area; the height is twice the font height, starting above y.
        if (this.hintBounds == null) {
            this.hintBounds = new int[]{x, y - GameUtil.fontHeight(this.paint) - 2, GameUtil.textWidth(this.paint, this.hintText), GameUtil.fontHeight(this.paint) * 2};
        }

    }

    /**
     * Builds a random walk over the candidate slots and sets rolling. The target length is the
     * candidate count plus a random extra, so if randomInt returns 2 for five candidates the walk
     * has 7 steps. Slots are drawn at random, and a draw equal to the previous entry is dropped,
     * so the loop can run more times than the walk has steps.
     */
    private void initRoll(TreasureItemView[] treasureItemView_array) {
        if (treasureItemView_array != null && treasureItemView_array != null) {
            if (treasureItemView_array.length <= 1) {
                DebugLog.verbose(logTag, "setRamTreasure(Treasure[] treaArr_src) 随机跳宝箱中随机数量过少");
                this.rolling = true;
            } else {
                this.rollIndex = 0;
                this.targetItem = null;
                this.rollSequence = null;
                this.lastStepTime = 0L;
                int int_len = treasureItemView_array.length;
                int int_roll_target = CommonUtil.randomInt(0, treasureItemView_array.length) + int_len;
                boolean bool = true;

                while (bool && treasureItemView_array != null && treasureItemView_array.length > 0) {
                    TreasureItemView temp_iterator = treasureItemView_array[CommonUtil.randomInt(0, treasureItemView_array.length - 1)];
                    if (temp_iterator == null) {
                        DebugLog.verbose(logTag, "setRamTreasure(Treasure[] treaArr_src) 随机到宝贝的对象为空!");
                        bool = false;
                    } else if (this.rollSequence == null || this.rollSequence != null && this.rollSequence[this.rollSequence.length - 1] != temp_iterator) {
                        this.rollSequence = this.appendItem(this.rollSequence, temp_iterator);
                    }

                    if (this.rollSequence != null && this.rollSequence.length >= int_roll_target) {
                        this.rolling = true;
                        bool = false;
                    }
                }
            }
        } else {
            DebugLog.verbose(logTag, "setRamTreasure(Treasure[] treaArr_src) treaArr_src == null || treaArr_src == null");
        }
    }

    /**
     * Collects every slot still in group 0, in slot order; target_item only serves as a null guard
     * for the loop.
     */
    private TreasureItemView[] collectUnopened(TreasureItemView target_item) {
        TreasureItemView[] temp = null;

        for (int i = 0; this.treasureItems != null && target_item != null && i < this.treasureItems.length; ++i) {
            if (this.treasureItems[i] != null && this.treasureItems[i].group == 0) {
                temp = this.appendItem(temp, this.treasureItems[i]);
            }
        }

        return temp;
    }

    /**
     * Returns a new array one longer with the item at the end; a null input yields a one-element
     * array.
     */
    private TreasureItemView[] appendItem(TreasureItemView[] target, TreasureItemView target_item) {
        TreasureItemView[] temp;
        if (target == null) {
            temp = new TreasureItemView[]{target_item};
        } else {
            temp = new TreasureItemView[target.length + 1];
            System.arraycopy(target, 0, temp, 0, target.length);
            temp[temp.length - 1] = target_item;
        }

        return temp;
    }

    /**
     * Matches only closed slots, so an index that is already opened gives null; that is why
     * callers apply a result before setting group 1.
     */
    private TreasureItemView findItem(int target) {
        for (int i = 0; this.treasureItems != null && i < this.treasureItems.length; ++i) {
            if (this.treasureItems[i] != null && this.treasureItems[i].group == 0 && this.treasureItems[i].getIndex() == target) {
                return this.treasureItems[i];
            }
        }

        return null;
    }

    /**
     * Open request, same layout as sendCloseBox but with its own code, sent with a
     * NetworkResponseListener bound to this view.
     */
    final void sendOpenBox(int proType, int slotIndex, int dtemId, int copyNum) {
        this.requesting = true;

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(2558);
            dos.writeUTF(GameData.userId != null ? GameData.userId : "");
            dos.writeInt(proType);
            dos.writeInt(slotIndex);
            dos.writeInt(dtemId);
            dos.writeInt(copyNum);
            NetRequest.send(2558, baos.toByteArray(), new NetworkResponseListener(this), "宝箱砸宝==》宝箱的id：" + dtemId + "==》打开宝箱的方式：" + proType + "在探险中打开对应的宝箱索引：" + slotIndex, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs every frame after the panel is drawn. Each roll step un-highlights the previous slot,
     * highlights the next one and moves the select animation there. After the last step and a 500
     * ms pause it lands and plays the finish animation on targetItem; on its last frame the
     * pending result is applied, the slot is marked opened and the result row is added.
     */
    private void updateRoll(GL10 gl) {
        if (this.rolling) {
            if (this.rollSequence != null && this.rollIndex < this.rollSequence.length && this.rollSequence[this.rollIndex] != null) {
                // Steps slow down near the end. With 9 steps, step 0 fires at once, steps 1 to 3
                // after 100 ms, steps 4 and 5 after 200 ms (from 9/2 = 4), and steps 6 to 8 after
                // 300 ms (from 9*2/3 = 6).
                long interval = this.rollIndex == 0 ? 0L : (this.rollIndex >= this.rollSequence.length * 2 / 3 ? 300L : (this.rollIndex >= this.rollSequence.length / 2 ? 200L : 100L));
                if (System.currentTimeMillis() - this.lastStepTime > interval) {
                    this.lastStepTime = System.currentTimeMillis();
                    int pre_select_pos = this.rollIndex - 1;
                    if (pre_select_pos > -1 && this.rollSequence[pre_select_pos] != null) {
                        // Resets the previous slot to group 0 because the highlight did not open
                        // it.
                        this.rollSequence[pre_select_pos].setGroup(0);
                    }

                    this.rollSequence[this.rollIndex].setGroup(1);
                    if (this.selectAnimation != null) {
                        this.selectAnimation.setPosition(this.rollSequence[this.rollIndex].x, this.rollSequence[this.rollIndex].y);
                    }

                    ++this.rollIndex;
                    this.selectAnimation.setFrame(0);
                    if (CityScene.isDebugOn) {
                        this.soundPlayer.play(this.moveSoundId, 500, 1);
                    }
                }

                if (CityScene.frameCounter % 2 == 0 && this.selectAnimation != null) {
                    this.selectAnimation.advance(true);
                }

                if (this.selectAnimation != null) {
                    this.selectAnimation.draw(gl);
                }
            }

            // Landing needs the walk finished and targetItem set.
            if (this.rollSequence != null && this.rollSequence.length > 0 && this.rollIndex == this.rollSequence.length && this.targetItem != null) {
                if (System.currentTimeMillis() - this.lastStepTime > 500L && !this.rollLanded) {
                    int pre_select_pos = this.rollIndex - 1;
                    if (pre_select_pos > -1 && this.rollSequence != null && pre_select_pos < this.rollSequence.length && this.rollSequence[pre_select_pos] != null) {
                        this.rollSequence[pre_select_pos].setGroup(0);
                    }

                    if (CityScene.isDebugOn) {
                        this.soundPlayer.play(this.resultSoundId, 500, 1);
                    }

                    this.rollLanded = true;
                }

                if (this.rollLanded) {
                    if (this.finishAnimation != null) {
                        this.finishAnimation.setPosition(this.targetItem.x, this.targetItem.y);
                        if (CityScene.frameCounter % 2 == 0) {
                            this.finishAnimation.advance(true);
                        }

                        this.finishAnimation.draw(gl);
                        if (this.finishAnimation.currentFrame() == this.finishAnimation.frameCount() - 1) {
                            // Applied before setGroup(1), because applyPendingSell finds the slot
                            // through findItem, which only matches closed slots.
                            this.applyPendingSell();
                            this.targetItem.setGroup(1);
                            this.showResultPopup(this.targetItem, this.sellCount);
                            this.finishAnimation.setFrame(0);
                            this.rolling = false;
                            this.rollLanded = false;
                        }
                    } else {
                        this.rolling = false;
                        this.rollLanded = false;
                    }
                }
            }
        }

    }

    /**
     * Same finish as the end of a roll, used when one closed slot remains. Returning the flag to
     * false lets touches and clicks through again.
     */
    private void updateFinish(GL10 gl) {
        if (this.finishing) {
            if (this.finishSoundPending) {
                if (CityScene.isDebugOn) {
                    this.soundPlayer.play(this.resultSoundId, 500, 1);
                }

                this.finishSoundPending = false;
            }

            if (this.finishAnimation != null) {
                this.finishAnimation.setPosition(this.targetItem.x, this.targetItem.y);
                if (CityScene.frameCounter % 2 == 0) {
                    this.finishAnimation.advance(true);
                }

                this.finishAnimation.draw(gl);
                if (this.finishAnimation.currentFrame() == this.finishAnimation.frameCount() - 1) {
                    this.applyPendingSell();
                    this.targetItem.setGroup(1);
                    this.showResultPopup(this.targetItem, this.sellCount);
                    this.finishAnimation.setFrame(0);
                    this.finishing = false;
                }
            } else {
                this.finishing = false;
            }
        }

    }

    /**
     * Images must load first: loadImages computes originX and originY and the button images that
     * layoutSlots uses.
     */
    private void init() {
        this.loadImages();
        this.layoutSlots();
        this.state = 1;
    }

    /**
     * Loads every image and animation with the box type. The filtered copies of the open button
     * are shown while rolling, and the sounds are loaded only when CityScene.isDebugOn is set. The
     * panel is centred on screen from the background size; without a background the origin stays
     * 0.
     */
    private void loadImages() {
        this.closeImage = ImageLoader.load("/btn/menu_close.png", this.getBoxType());
        this.closePressedImage = ImageLoader.load("/btn/menu_closepress.png", this.getBoxType());
        this.openImage = ImageLoader.load("/btn/menu_btn_zb.png", this.getBoxType());
        this.openPressedImage = ImageLoader.load("/btn/menu_btn_zbpress.png", this.getBoxType());
        this.openRollingImage = ImageLoader.loadFiltered("/btn/menu_btn_zb.png", this.getBoxType(), true);
        this.openRollingPressedImage = ImageLoader.loadFiltered("/btn/menu_btn_zbpress.png", this.getBoxType(), true);
        this.background = ImageLoader.load("/ui/txbg04.png", this.getBoxType());
        this.buttonImage = ImageLoader.load("/btn/menu_btn02.png", this.getBoxType());
        this.buttonPressedImage = ImageLoader.load("/btn/menu_btn02press.png", this.getBoxType());
        this.goldIcon = ImageLoader.load("/ui/menu_icon_yb.png", this.getBoxType());
        this.copperIcon = ImageLoader.load("/ui/menu_icon_yl.png", this.getBoxType());
        this.valueFrame = ImageLoader.load("/ui/menu_databg.png", this.getBoxType());
        this.itemIcon = ImageLoader.load("/ui/menu_icon_it.png", this.getBoxType());
        this.copperLabelIcon = ImageLoader.load("/ui/menu_icon_yl.png", this.getBoxType());
        this.selectAnimation = new Animation2();
        this.selectAnimation.load("/sys/eqpslt.av", "pics", this.getBoxType());
        this.finishAnimation = new Animation2();
        this.finishAnimation.load("/sys/menu_jbp_con.av", "pics", this.getBoxType());
        if (CityScene.isDebugOn) {
            this.soundPlayer = new SoundPlayer(10);
            this.moveSoundId = this.soundPlayer.load("/music/quality_move.mp3");
            this.resultSoundId = this.soundPlayer.load("/music/quality4.mp3");
        }

        if (this.background != null) {
            this.originX = (Graphics.screenWidth() - this.background.width()) / 2;
            this.originY = (Graphics.screenHeight() - this.background.height()) / 2;
        }

        this.paint = GameUtil.createPaint();
        this.paint.setAntiAlias(true);
        this.paint.setTextSize(15.0F);
        this.paint.setFakeBoldText(true);
        this.paint.setColor(-1);
        this.lineHeight = GameUtil.fontHeight(this.paint);
        // Width of one wide character in the current paint.
        this.charWidth = GameUtil.textWidth(this.paint, "日");
    }

    /**
     * Places eight slots in a 3x3 ring. Slot centres start 78 px in from the origin plus half a
     * slot, and the pitch is slot size plus 17, which is 91. For example, originX 100 gives
     * columns at 215, 306 and 397.
     */
    private void layoutSlots() {
        int centerX = this.originX + 78 + this.slotWidth / 2;
        int centerY = this.originY + 78 + this.slotHeight / 2;
        int gapX = this.slotWidth + 17;
        int gapY = this.slotHeight + 17;
        // Eight slots laid out clockwise around a 3x3 grid
        this.slotPositions = new int[][]{{centerX, centerY}, {centerX + gapX, centerY}, {gapX * 2 + centerX, centerY}, {gapX * 2 + centerX, centerY + gapY}, {gapX * 2 + centerX, gapY * 2 + centerY}, {gapX + centerX, gapY * 2 + centerY}, {centerX, gapY * 2 + centerY}, {centerX, centerY + gapY}};
        this.treasureItems = new TreasureItemView[8];

        // Slots are built only when slotData has exactly 8 rows; a row that is not a 4-element
        // array leaves its slot null.
        for (int i = 0; this.treasureItems != null && this.slotData != null && this.slotData.length() == 8 && i < this.treasureItems.length && i < this.slotData.length(); ++i) {
            JSONArray temp = this.slotData.optJSONArray(i);
            if (temp != null && temp.length() == 4) {
                this.treasureItems[i] = new TreasureItemView(this, this.getContext(), temp, this.slotPositions[i], i);
            }
        }

        // Recounted from the slot data, since slots may already arrive opened (group 1).
        this.openedCount = this.countOpened();
        this.closeButton = CommonUtil.createButton(this.getContext(), this.closeButton, "", this.closeImage, this.closePressedImage);
        this.closeButton.setClickListener(this);
        this.openButton = new Button2(this.getContext());
        this.openButton.setPressedImage(this.openPressedImage);
        this.openButton.setImage(this.openImage);
        this.openButton.setClickListener(this);
        this.clearBagButton = CommonUtil.createButton(this.getContext(), this.openButton, "清理背包", this.buttonImage, this.buttonPressedImage);
        this.clearBagButton.setClickListener(this);
        this.openAllButton = CommonUtil.createButton(this.getContext(), this.openButton, "全部砸宝", this.buttonImage, this.buttonPressedImage);
        this.openAllButton.setClickListener(this);

    }

    /**
     * Counts slots in group 1; null slots count as closed.
     */
    private int countOpened() {
        int int_opened = 0;

        for (int i = 0; this.treasureItems != null && i < this.treasureItems.length; ++i) {
            if (this.treasureItems[i] != null && this.treasureItems[i].group == 1) {
                ++int_opened;
            }
        }

        return int_opened;
    }

    /**
     * Applies a parked single-slot reply when the finish animation ends: sells the surplus, pays
     * the current tier, counts the open, credits the slot and stores sellCount for the result row.
     * The loop runs only when the reply has one entry, since batch replies were already applied in
     * handleServerData.
     */
    private void applyPendingSell() {
        try {
            JSONArray jsonArray = new JSONArray(this.pendingData);
            if (jsonArray != null) {

                boolean magnyBoxOpen = jsonArray.length() > 1;

                for (int i = 0; i < jsonArray.length() && !magnyBoxOpen; ++i) {
                    JSONArray json_item = jsonArray.optJSONArray(i);
                    this.sellCount = -1;
                    if (json_item != null && json_item.length() > 0) {
                        int int_sell_count = json_item.length() > 1 ? sellExtraItems(this.pendingAction, json_item) : -1;

                        // Charges getOpenCost(openedCount) before the increment, as in the batch
                        // path.
                        this.payCost(this.pendingAction);
                        ++this.openedCount;
                        int int_item_idx = json_item.optInt(0);
                        DebugLog.verbose(logTag, "转到的索引：" + int_item_idx);
                        TreasureItemView tempt = this.findItem(int_item_idx);
                        if (tempt != null) {
                            DebugLog.verbose(logTag, "转到的索引：" + int_item_idx + "宝物的名字：" + tempt.getDescription());
                            tempt.onMoneyGained(this.pendingAction);
                        }
                        // Read right after this call by showResultPopup in updateRoll and
                        // updateFinish.
                        this.sellCount = int_sell_count;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    final int getBoxType() {
        return this.boxType;
    }

    /**
     * Estimates bag slots needed for the remaining rewards. Type 2 items need their count divided
     * by the max stack, rounded up (25 with a stack of 10 needs 3); type 11 items need one each.
     * Type 2 items with a max stack of 0 add nothing.
     */
    private int countSlotsNeeded() {
        int counter = 0;
        Item[] costItems = this.buildCostItems();
        if (costItems != null) {
            for (Item cost : costItems) {
                if (cost != null) {
                    if (cost.getType() == 2) {
                        if (cost.getMaxStack() > 0) {
                            counter += cost.getCount() % cost.getMaxStack() > 0 ? cost.getCount() / cost.getMaxStack() + 1 : cost.getCount() / cost.getMaxStack();
                        }
                    } else if (cost.getType() == 11) {
                        ++counter;
                    }
                }
            }
        }

        return counter;
    }

    //region 花费相关
    private Item[] buildCostItems() {
        // Sums up the rewards of the still-closed slots. Type 1 slots are merged by itemId through
        // addCost and become type 2 Items; type 3 slots are appended without merging and become
        // type 11 Items; type 2 slots are left out.
        int[][] cost_copper = (int[][]) null;
        int[][] cost_gold = (int[][]) null;

        //遍历宝箱
        for (int i = 0; this.treasureItems != null && i < this.treasureItems.length; ++i) {
            if (this.treasureItems[i] != null && this.treasureItems[i].group == 0 && this.treasureItems[i].type != 2) {
                if (this.treasureItems[i].type == 1) {
                    cost_copper = this.addCost(cost_copper, new int[]{this.treasureItems[i].itemId, this.treasureItems[i].count});
                } else if (this.treasureItems[i].type == 3) {
                    cost_gold = CommonUtil.appendRow(cost_gold, new int[]{this.treasureItems[i].itemId, this.treasureItems[i].count});
                }
            }
        }

        Item[] temp = null;

        for (int i = 0; cost_copper != null && i < cost_copper.length; ++i) {
            int[] int_arr_it = cost_copper[i];
            if (int_arr_it != null && int_arr_it.length == 2) {
                Item Item_tempItem = new Item(2, int_arr_it[0], int_arr_it[1]);
                if (Item_tempItem != null) {
                    temp = CommonUtil.append6(temp, Item_tempItem);
                }
            }
        }

        for (int i = 0; cost_gold != null && i < cost_gold.length; ++i) {
            int[] int_arr_it = cost_gold[i];
            if (int_arr_it != null && int_arr_it.length == 2) {
                Item item_gold = new Item(11, int_arr_it[0], int_arr_it[1]);
                if (item_gold != null) {
                    temp = CommonUtil.append6(temp, item_gold);
                }
            }
        }

        return temp;
    }

    //只更新货币
    public void payCost(int act) {
        DebugLog.verbose(logTag, "doCostLogic(int act)开始");
        // Price for this open is a pair of currency kind and amount for the current openedCount.
        // Kind 1 takes copper and kind 2 takes coin, each through a negative add plus a display
        // flash; any other kind changes nothing.
        int[] cost = this.boxItem.getOpenCost(this.openedCount);
        if (cost != null && cost.length == 2) {
            DebugLog.verbose(logTag, "doCostLogic(int act)1111");
            if (cost[0] == 1) {
                DebugLog.verbose(logTag, "doCostLogic(int act)2222减去铜钱的数额：" + -cost[1]);
                GameData.getInstance().addMoney(act, 1, -cost[1]);
                this.copperEffect = -1;
            } else if (cost[0] == 2) {
                DebugLog.verbose(logTag, "doCostLogic(int act)2222减去金锭的数额：" + -cost[1]);
                GameData.getInstance().addCoin(act, 1, -cost[1]);
                this.goldEffect = -2;
            }
        } else {
            DebugLog.verbose(logTag, "onClick(GLView view) 砸宝所需要的东西为空");
        }

        DebugLog.verbose(logTag, "doCostLogic(int act)结束");
    }

    //取出花费 放到一个数组里
    private int[][] buildCostList(Item costitem) {
        int[] int_tempCopper = null;
        int[] int_tempGold = null;
        int[][] int_matrix_result = (int[][]) null;
        // Adds up the prices of every remaining tier from openedCount to 7 into at most two rows,
        // copper first. For example, copper 100 and 200 with coin 5 gives {{1,300},{2,5}}. The
        // result is null when the item is null, all eight are opened or no tier has a valid pair.
        if (costitem == null || this.openedCount >= 8) {
            return int_matrix_result;
        }

        int last_opened = this.openedCount;

        for (; last_opened < 8; ++last_opened) {
            int[] int_arr_it = costitem.getOpenCost(last_opened);
            if (int_arr_it != null && int_arr_it.length == 2) {

                if (int_arr_it[0] == 1) {
                    if (int_tempCopper == null) {
                        int_tempCopper = new int[2];
                        int_tempCopper[0] = 1;
                    }

                    int_tempCopper[1] += int_arr_it[1];
                } else if (int_arr_it[0] == 2) {
                    if (int_tempGold == null) {
                        int_tempGold = new int[2];
                        int_tempGold[0] = 2;
                    }

                    int_tempGold[1] += int_arr_it[1];
                }
            }
        }

        if (int_tempCopper != null) {
            int_matrix_result = CommonUtil.appendRow(int_matrix_result, int_tempCopper);
        }

        if (int_tempGold != null) {
            int_matrix_result = CommonUtil.appendRow(int_matrix_result, int_tempGold);
        }

        return int_matrix_result;
    }

    /**
     * Adds a two-element row into a list keyed by its first element, changing the matching row in
     * place, or appends a new row. For example, {{7,2}} plus {7,3} gives {{7,5}}. A null row or
     * one not of length 2 leaves the list unchanged.
     */
    public int[][] addCost(int[][] costs, int[] cost) {
        if (cost != null && (cost == null || cost.length == 2)) {
            if (costs == null) {
                costs = CommonUtil.appendRow(costs, cost);
            } else {

                for (int i = 0; costs != null && i < costs.length; ++i) {
                    int[] target = costs[i];
                    if (target != null && target.length == 2 && target[0] == cost[0]) {
                        costs[i][1] += cost[1];
                        return costs;
                    }
                }

                costs = CommonUtil.appendRow(costs, cost);
            }

            return costs;
        } else {
            DebugLog.verbose(logTag, "intArr_src == null || intArr_src != null && intArr_src.length != 2");
            return costs;
        }
    }
// endregion

    //主类的onDraw
    @Override
    public void onDraw(GL10 gl) {
        // The first draw after construction or resetState runs init.
        if (this.state == 0) {
            this.init();
        }

        if (this.state == 1) {
            if (this.background == null) {
                DebugLog.verbose(logTag, "主界面空了");
            } else {
                // All three value frames use this width to centre their numbers.
                int sign_width = this.valueFrame.width();
                int int_getColor_copper = -1;
                // While an effect is set, the tint is counted in frames; after flashDuration ticks
                // (24 by default) the colour goes back to normal.
                if (this.copperEffect != 0) {
                    ++this.copperEffectTicks;
                    int_getColor_copper = CommonUtil.selectColor(-1, this.copperEffect);
                    if (this.copperEffectTicks >= this.flashDuration) {
                        this.copperEffectTicks = 0;
                        this.copperEffect = 0;
                    }
                }

                int int_getColor_gold = -256;
                if (this.goldEffect != 0) {
                    ++this.goldEffectTicks;
                    int_getColor_gold = CommonUtil.selectColor(-256, this.goldEffect);
                    if (this.goldEffectTicks >= this.flashDuration) {
                        this.goldEffectTicks = 0;
                        this.goldEffect = 0;
                    }
                }

                //画背景
                this.background.draw(gl, this.originX, this.originY, 20);
                int human_coordi_y = this.originY + 16;
                int human_coordi_x = this.originX + 30;
                if (this.background != null && this.boxItem != null) {

                    //物品名字
                    Graphics.get(gl).drawOutlinedString(gl, this.boxItem.getName(), human_coordi_x, human_coordi_y, -2179828, this.outlineColor, 6, this.paint);
                    int itemIcon_x = CommonUtil.textWidth(this.paint, this.boxItem.getName()) + human_coordi_x + 15;

                    //物品 key图标
                    this.itemIcon.draw(gl, itemIcon_x, human_coordi_y, 6);
                    int itemFrame_x = itemIcon_x + this.itemIcon.width() + 5;
                    //物品图标的框
                    this.valueFrame.draw(gl, itemFrame_x, human_coordi_y, 6);

                    //物品个数
                    String itembox_state;
                    if (GameData.getInstance().bagItems != null) {
                        // Bag usage is shown as used over total, with used =
                        // GameItem.DEFAULT_HEIGHT minus free slots.
                        itembox_state = GameItem.DEFAULT_HEIGHT - GameData.getInstance().getFreeBagSlots() + "/" + GameItem.DEFAULT_HEIGHT;
                    } else {
                        itembox_state = "0/" + GameItem.DEFAULT_HEIGHT;
                    }

                    Graphics.get(gl).drawStyledString(gl, itembox_state, itemFrame_x + sign_width / 2, human_coordi_y, this.textColor, this.outlineColor,
                            1, 3, this.paint);
                    int copperIcon_x = this.valueFrame.width() + itemFrame_x + 15;

                    //铜钱图标
                    this.copperLabelIcon.draw(gl, copperIcon_x, human_coordi_y, 6);
                    int copperFrame_x = copperIcon_x + this.copperLabelIcon.width() + 5;
                    //铜钱图标的框
                    this.valueFrame.draw(gl, copperFrame_x, human_coordi_y, 6);
                    // 铜钱个数
                    Graphics.get(gl).drawStyledString(gl, "" + CommonUtil.formatNumber(GameData.getInstance().getMoney()), copperFrame_x + sign_width / 2, human_coordi_y, int_getColor_copper, this.outlineColor,
                            1, 3, this.paint);

                    int goldIcon_x = copperFrame_x + sign_width + 15;
                    //金锭图标
                    this.goldIcon.draw(gl, goldIcon_x, human_coordi_y, 6);
                    int goldFrame_x = goldIcon_x + this.goldIcon.width() + 5;
                    //金锭图标的框
                    this.valueFrame.drawScaled(gl, goldFrame_x, human_coordi_y, 6, 255, 1.0D, 1.0D);
                    //金锭个数
                    Graphics.get(gl).drawStyledString(gl, "" + CommonUtil.formatNumber((long) GameData.getInstance().getCoin()), goldFrame_x + sign_width / 2, human_coordi_y, int_getColor_gold, this.outlineColor,
                            1, 3, this.paint);

                    int brandText_x = this.originX + 81;
                    int brandText_y = this.originY + 50;
                    Graphics.get(gl).drawStyledString(gl, "点击宝贝获得详细信息", brandText_x, brandText_y, -6620160, this.outlineColor, 1, 20, this.paint);
                }

                //右上角Quit按钮
                if (this.closeButton != null) {
                    // Kept flush with the top-right corner of the background, and repositioned
                    // every frame.
                    int button_x = this.originX + this.background.width() - this.closeButton.getWidth();
                    this.closeButton.setPosition(button_x, this.originY);
                    this.closeButton.onDraw(gl);
                }

                //清理背包按钮
                if (this.clearBagButton != null) {
                    int button_y = this.originY + 373 - this.clearBagButton.getHeight() / 2;
                    int button_x = this.originX + 440 - this.clearBagButton.getWidth() / 2;
                    this.clearBagButton.setPosition(button_x, button_y);
                    this.clearBagButton.onDraw(gl);
                    // Hint link sits 10 px right of the clear-bag button, centred on its height.
                    this.drawHint(gl, button_x + this.clearBagButton.getWidth() + 10, button_y + this.clearBagButton.getHeight() / 2);
                }

                //全部砸宝按钮
                if (this.openAllButton != null) {
                    int button_y = this.originY + 373 - this.openAllButton.getHeight() / 2;
                    int button_x = this.originX + 218 - this.openAllButton.getWidth() / 2;
                    this.openAllButton.setPosition(button_x, button_y);
                    this.openAllButton.onDraw(gl);
                }

                for (int i = 0; this.treasureItems != null && i < this.treasureItems.length; ++i) {
                    if (this.treasureItems[i] != null) {
                        this.treasureItems[i].onDraw(gl);
                    }
                }

                if (this.treasureItems != null && this.treasureItems.length == 8) {
                    //砸宝块
                    if (this.openedCount < 8) {
                        if (this.rolling) {
                            // Rolling swaps in the filtered images to show the button is inactive.
                            this.openButton.setPressedImage(this.openRollingPressedImage);
                            this.openButton.setImage(this.openRollingImage);
                        } else {
                            this.openButton.setPressedImage(this.openPressedImage);
                            this.openButton.setImage(this.openImage);
                        }

                        int homeB_x = this.originX + 158;
                        int homeB_y = this.originY + 166;
                        this.openButton.setPosition(homeB_x, homeB_y);
                        this.openButton.onDraw(gl);
                        //这里的int_cost_arr代表需要的货币  int_cost_arr[0]为货币种类 int_cost_arr[1]为数量
                        if (this.boxItem != null) {
                            // Price shown is the one the next open will charge, so it moves up a
                            // tier after each payCost and increment.
                            int[] int_cost_arr = this.boxItem.getOpenCost(this.openedCount);
                            if (int_cost_arr != null && int_cost_arr.length == 2) {
                                Image image_sign = null;
                                if (int_cost_arr[0] == 2) {
                                    image_sign = this.goldIcon;
                                } else if (int_cost_arr[0] == 1) {
                                    image_sign = this.copperIcon;
                                }

                                String int_str_cost = "" + int_cost_arr[1];
                                if (image_sign != null && int_str_cost != null && !int_str_cost.equals("")) {
                                    // Centres the icon plus the number under the open button; the
                                    // text is placed right after the icon.
                                    int sign_x = this.originX + 158 + (this.openButton.getWidth() - image_sign.width() - CommonUtil.textWidth(this.paint, int_str_cost)) / 2;
                                    int sign_y = homeB_y + this.openButton.getHeight() / 2 + 25;
                                    image_sign.draw(gl, sign_x, sign_y, 36);
                                    int text_x = sign_x + image_sign.width();
                                    int text_y = sign_y - this.copperIcon.height() / 2 - (this.copperIcon.height() - this.lineHeight) / 2;
                                    this.paint.setColor(-15264238);
                                    Graphics.get(gl).drawString(gl, int_str_cost, text_x, text_y, 6, this.paint);
                                    this.paint.setColor(-1);
                                }
                            }
                        }
                    } else {
                        int homeB_x = this.originX + 207;
                        int homeB_y = this.originY + 202;
                        this.paint.setColor(-256);
                        this.paint.setTextSize(20.0F);
                        Graphics.get(gl).drawString(gl, "已全得", homeB_x, homeB_y, 3, this.paint);
                        this.paint.setTextSize(15.0F);
                        this.paint.setColor(-1);
                    }
                }

                if (this.resultList != null) {
                    this.resultList.onDraw(gl);
                }

                // Drawn last so the cursor and finish animations appear above the slots and the
                // result list.
                this.updateRoll(gl);
                this.updateFinish(gl);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent pEvent) {
        // Touches are ignored while a request is in flight or an animation runs; the hint link is
        // tested first, then each slot, then the other widgets.
        if (!this.requesting && !this.finishing && !this.rolling) {
            // The touch point is tested as a 0x0 rectangle against the stored hint bounds.
            if (this.hintBounds != null && GameUtil.intersects((int) pEvent.getX(), (int) pEvent.getY(), 0, 0, this.hintBounds[0], this.hintBounds[1], this.hintBounds[2], this.hintBounds[3])) {
                this.hintPressed = true;
                // The link fires on release, and hintPressed only
                // tints it while the finger is down.
                if (pEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Runs on release only; hintPressed just tints the link while the finger is
                    // down.
                    CityScene.getInstance().checkAccess(68, 2);
                    this.hintPressed = false;
                }

            } else {
                this.hintPressed = false;

                // Slots get the event before any button; the first slot that handles it ends the
                // method.
                if (this.treasureItems != null && this.treasureItems.length == 8) {
                    for (int i = 0; i < this.treasureItems.length; ++i) {
                        if (this.treasureItems[i] != null && this.treasureItems[i].onTouchEvent(pEvent)) {
                            return true;
                        }
                    }
                }

                // Offer the event to each widget in turn until one consumes it
                if (this.treasureItems != null && this.treasureItems.length == 8 && this.openedCount < 8 && this.openButton != null && this.openButton.onTouchEvent(pEvent)
                        || this.resultList != null && GameUtil.intersects(this.resultList.getX(), this.resultList.getY(), this.resultList.getWidth(), this.resultList.getHeight(), (int) pEvent.getX(), (int) pEvent.getY(), 1, 1) && this.resultList.onTouchEvent(pEvent)
                        || this.closeButton != null && this.closeButton.onTouchEvent(pEvent)
                        || this.clearBagButton != null && this.clearBagButton.onTouchEvent(pEvent)
                        || this.openAllButton == null || !this.openAllButton.onTouchEvent(pEvent)) {
                }
            }
        }

        // Returns true in every path, so the view takes every touch, including ones outside its
        // widgets and ones ignored while busy.
        return true;
    }

    @Override
    public boolean onClick(Widget pButtonClicked) {
        // Returns false after a handled click; while finishing or rolling, every click is
        // swallowed and reported as consumed.
        boolean consumed = false;
        if (!this.finishing && !this.rolling) {
            if (pButtonClicked == this.closeButton) {
                // A partly opened box (1 to 7 opened) asks for confirmation first; a fresh or
                // fully opened box sends the close request at once.
                if (8 > this.openedCount && this.openedCount > 0) {
                    MessageBox.showConfirm("宝箱", "关闭宝箱会消失！|是否确定？", new TreasureRefreshListener(this), null);
                } else {
                    this.sendCloseBox(this.openSource, this.slotIndex, this.boxItem.getId(), this.copyNumber);
                }
            } else if (pButtonClicked == this.openAllButton) {
                if (this.openedCount < 8) {
                    // Open-all flow: total price of every remaining tier, a funds check per
                    // currency, then a confirm box chosen by whether the bag can hold the
                    // remaining rewards.
                    int[][] int_matrix_cost = this.buildCostList(this.boxItem);
                    DebugLog.printIntMatrix(int_matrix_cost, "====需要花费的数组===");
                    if (int_matrix_cost != null) {
                        String[] str_array_cost = null;
                        String str_msg = "";
                        boolean bool_costFlag = true;

                        for (int i = 0; i < int_matrix_cost.length; ++i) {
                            int[] int_arr_cost = int_matrix_cost[i];
                            if (int_arr_cost != null && int_arr_cost.length == 2) {

                                if (int_arr_cost[0] == 1) {
                                    // The first currency that falls short stops the check and
                                    // becomes the alert text.
                                    if (GameData.getInstance().getMoney() < int_arr_cost[1]) {
                                        str_msg = "铜钱不足！";
                                        bool_costFlag = false;
                                        break;
                                    }

                                    str_array_cost = CommonUtil.appendString(str_array_cost, "<img>/ui/menu_icon_yl.png</><0xffffff00>" + int_arr_cost[1] + "</>");
                                } else if (int_arr_cost[0] == 2) {
                                    if (GameData.getInstance().getCoin() < int_arr_cost[1]) {
                                        str_msg = "金锭不足！";
                                        bool_costFlag = false;
                                        break;
                                    }

                                    str_array_cost = CommonUtil.appendString(str_array_cost, "<img>/ui/menu_icon_yb.png</><0xffffff00>" + int_arr_cost[1] + "</>");
                                }
                            }
                        }

                        if (bool_costFlag) {
                            String str_prompt = "花费";

                            // Price pieces are joined with a connector, so copper and coin read as
                            // one phrase.
                            for (int i = 0; str_array_cost != null && i < str_array_cost.length; ++i) {
                                if (i != 0) {
                                    str_prompt = str_prompt + "和" + str_array_cost[i];
                                } else {
                                    str_prompt = str_prompt + str_array_cost[i];
                                }
                            }

                            DebugLog.verbose(logTag, "提示语：" + str_prompt);
                            // Compares free slots left after the reward items are added with the
                            // slots they need; when short, the second prompt shows the gap, e.g. 2
                            // needed with 0 free shows 2.
                            int itemNum = GameData.getInstance().getFreeBagSlotsAfter(this.buildCostItems());
                            int int_int_needed = this.countSlotsNeeded();
                            DebugLog.verbose(logTag, "需要的格子数：" + int_int_needed + "背包剩余的格子数:" + itemNum);
                            if (itemNum >= int_int_needed) {
                                MessageBox.showConfirm("砸宝", str_prompt + "，砸宝|是否确定？", new TreasureOpenOneListener(this), null);
                                return consumed;
                            }
                            MessageBox.showConfirm("砸宝", str_prompt + "|背包还需额外的<0xffffff00>" + (int_int_needed - itemNum) + "</>格空间|如确定砸宝，超出的材料将自动出售 |是否确定？", new TreasureOpenTwoListener(this), null);
                            return consumed;
                        }
                        MessageBox.showAlert("提示", str_msg, null);
                        return consumed;
                    }
                    MessageBox.showAlert("提示", "宝箱的数据异常！", null);
                } else {
                    MessageBox.showAlert("提示", "宝贝已经全部获得！", null);
                }
            } else if (pButtonClicked == this.clearBagButton) {
                // Source 0 goes through the scene's access check; any other source refreshes the
                // bag views and sets the picking flag.
                if (this.openSource == 0) {
                    CityScene.getInstance().checkAccess(2, 67);
                } else {
                    if (BagUI.getInstance() != null) {
                        BagUI.getInstance().needRefresh = true;
                        BagUI.getInstance().reloadBagItems();
                        BagUI.getInstance().reloadWarehouseItems();
                        BagUI.getInstance().refreshBag();
                    }

                    this.setPicking(true);
                }
            } else if (pButtonClicked == this.openButton) {
                if (this.openedCount < 8) {
                    // Single open: checks funds for the current tier only. With no free bag slot
                    // the confirm box warns that surplus will be sold and uses the other listener.
                    int[] int_arr_costMoney = this.boxItem.getOpenCost(this.openedCount);
                    if (int_arr_costMoney != null && int_arr_costMoney.length == 2) {
                        DebugLog.verbose(logTag, "花费的类型：" + int_arr_costMoney[0] + "==》数量：" + int_arr_costMoney[1] + "==》铜钱：" + GameData.getInstance().getMoney() + "==》金锭：" + GameData.getInstance().getCoin());
                        String str_user_prompt = "";
                        String str_msg = "";
                        boolean bool_costFlag = true;
                        if (int_arr_costMoney[0] == 1) {
                            if (GameData.getInstance().getMoney() >= int_arr_costMoney[1]) {
                                str_user_prompt = "花费<img>/ui/menu_icon_yl.png</><0xffffff00>" + int_arr_costMoney[1] + "</>，砸宝|是否确定？";
                            } else {
                                str_msg = "铜钱不足！";
                                bool_costFlag = false;
                            }
                        } else if (int_arr_costMoney[0] == 2) {
                            if (GameData.getInstance().getCoin() >= int_arr_costMoney[1]) {
                                str_user_prompt = "花费<img>/ui/menu_icon_yb.png</><0xffffff00>" + int_arr_costMoney[1] + "</>，砸宝|是否确定？";
                            } else {
                                str_msg = "金锭不足！";
                                bool_costFlag = false;
                            }
                        } else {
                            // An unknown currency kind is refused and goes to the alert branch.
                            bool_costFlag = false;
                        }

                        if (bool_costFlag) {
                            if (GameData.getInstance().getFreeBagSlots() > 0) {
                                MessageBox.showConfirm("砸宝", str_user_prompt, new TreasureSellOneListener(this), null);
                            } else {
                                MessageBox.showConfirm("砸宝", "背包空间不足|您可以前往背包清理出剩余空间|如确定砸宝，超出的材料将会自动出售！| |是否确定？", new TreasureSellTwoListener(this), null);
                            }
                        } else {
                            MessageBox.showAlert("提示", str_msg, null);
                        }
                    } else {
                        DebugLog.verbose(logTag, "onClick(GLView view) 砸宝所需要的东西为空");
                    }
                } else {
                    MessageBox.showAlert("提示", "宝箱的宝物已全部获得！", null);
                }
            }
        } else {
            consumed = true;
        }

        return consumed;
    }

    /**
     * Flag read back by isPicking; set by the clear-bag path for non-zero sources.
     */
    public void setPicking(boolean isDone) {
        this.done = isDone;
    }

    @Override
    public void onEnter() {
    }

    @Override
    public void close() {
        // Opening at least one slot used up the box. Source 0 marks the reward slot as opened, and
        // source 1 takes the box from its stack in the bag and refreshes the bag views.
        if (this.openSource == 0 && this.openedCount >= 1) {
            // Only a box with at least one opened slot changes its source; an unopened box closes
            // without touching it.
            if (this.rewardSlot != null) {
                this.rewardSlot.setOpenState(1);
                GuildPanel.refreshSlot(this.rewardSlot.getSlotIndex());
            }
        }
        //如果从包开启关闭打开
        else if (this.openSource == 1 && this.openedCount >= 1) {
            // Bag boxes are taken from their stack: one off the count, or the item is removed when
            // it was the last.
            if (this.boxItem.getCount() > 1) {
                this.boxItem.setCount(this.boxItem.getCount() - 1);
            } else {
                GameData.getInstance().bagItems = GameItem.removeItem(GameData.getInstance().bagItems, this.boxItem);
            }
            BagUI.getInstance().needRefresh = true;
            BagUI.getInstance().reloadBagItems();
            BagUI.getInstance().reloadWarehouseItems();
            BagUI.getInstance().refreshBag();
        }

        // Deactivates after the source is updated.
        this.setClosed(true);
        this.setActive(false);
        // Also runs for an unopened box, refreshing the reward source whenever it reports state 0.
        if (this.openSource == 0 && this.rewardSlot != null && this.rewardSlot.getSource() != null && this.rewardSlot.getSource().getState() == 0) {
            this.rewardSlot.getSource().refresh();
        }

    }

    /**
     * Makes the next onDraw run init again, reloading images and rebuilding slots and openedCount
     * from slotData.
     */
    public void resetState() {
        this.state = 0;
    }

    public int getCopyNumber() {
        return this.copyNumber;
    }

    /**
     * Returns the flag set by setPicking.
     */
    public boolean isPicking() {
        return this.done;
    }

    /**
     * Returns the box item this view was opened for.
     */
    public Item getPickedItem() {
        return this.boxItem;
    }

}
