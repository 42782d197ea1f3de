/*
 * Drives the wipe panel for copy maps as a single shared instance: open() resets it, and close()
 * hands control back to the parent panel and recycles it. On each frame, draw() calls prepare() to
 * load images, buttons and per-map labels, then lays out the panel. Outside batch mode it also
 * calls tickWipe(), which sends one request per round through sendWipeRequest() while readyToWipe
 * allows it. Replies are applied by applyWipeResult() and handleWipeResult(), which update game
 * data, the bag and the WipeResult drawn by drawAll(), and raise wipedCount toward wipeTimes.
 * Batch mode repeats one map a chosen number of times and tracks its drop materials; list mode
 * wipes every unfinished map in copyMaps.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.ActionLogger;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equipment;
import com.eldato.XianMo_OL.GuideManager;
import com.eldato.XianMo_OL.FunctionOpener;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameItem;
import com.eldato.XianMo_OL.Item;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.Task;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONObject;

public class WipeView extends Widget {
    static final String logTag = WipeView.class.getSimpleName() + " ";
    /**
     * Labels for the monster column. The field is static, so every instance shares it.
     * refreshItems fills it with the map's enemy info lines in batch mode, or with the names of
     * copyMaps in list mode. draw indexes copyMaps with the same index, so in list mode both
     * arrays have the same length.
     */
    private static String[] enemyNames;
    /**
     * Font height of the shared paint at text size 15, measured in initView; rows in draw and
     * drawMaterialRows are spaced lineHeight + 5 apart.
     */
    private static int lineHeight = 0;
    /**
     * Created in initView and shared by all drawing code; callers that raise the text size (to 20,
     * 25 or 30) set it back to 15 afterwards, and other code relies on that.
     */
    private static Paint paint;
    private static int plainColor = -1;
    private static int shadowColor = -16777216;
    /**
     * The singleton returned by open and getInstance; recycle sets it to null, so the next open
     * builds a fresh panel and reloads everything.
     */
    static WipeView instance;
    private Image yuelIcon;
    private Image ybIcon;
    private Image ylIcon;
    private Image itemIcon;
    /**
     * 按钮
     */
    private Button2 closeButton, wipeButton, cancelButton;
    /**
     * 当前关卡
     */
    CopyMap copyMap;
    /**
     * Set only in list mode. Each unfinished entry adds one to wipeTimes in draw, and
     * refreshCopyMap moves copyMap to the first unfinished entry after each reply.
     */
    private CopyMap[] copyMaps;
    private Context context;
    /**
     * 文本输入框
     */
    TextInput countInput;
    /**
     * 扫荡次数左右箭头
     */
    IconButton leftArrow, rightArrow;
    /**
     * Top-left of bgImage, computed in initView so the panel is centred on screen; every other
     * position in draw is an offset from these two values.
     */
    private int originX = 0; // 面板左上角位置
    private int originY = 0;
    /**
     * 是否被锁住了
     */
    boolean inputLocked = false;

    /**
     * Energy snapshot taken on every prepare(); draw shows it as "stamina/200".
     */
    private int stamina;

    /**
     * 掉落物品数组
     */
    String[] dropNames;
    /**
     * 怪物信息数组
     */
    private String[] enemyInfos;

    /**
     * 是否对单个关卡进行多次扫荡
     */
    boolean batchMode;
    /**
     * 多次扫荡时输入框的初始次数
     */
    private int batchCount;

    /**
     * 扫荡结果对象
     */
    WipeResult wipeResult;
    
    /**
     * materialIcons and materialNames are filled by loadMaterials in the same order as
     * materialIds, and drawMaterialRows indexes all three with one index.
     */
    private Image[] materialIcons;
    private String[] materialNames;
    private Image[] goodsIcons;
    /**
     * Raised by one in handleWipeResult for each reply; tickWipe ends the run when it equals
     * wipeTimes, then sets it back to 0.
     */
    int wipedCount;
    /**
     * Target number of wipes: in list mode, the count of unfinished maps limited by energy; in
     * batch mode, the number in countInput. draw recomputes it on every frame while not wiping.
     */
    int wipeTimes;
    /**
     * Leader first, then the other battle roles, in the same order as goodsIcons; drawGoodsSlots
     * reads level and experience from it by slot index.
     */
    AttributeNames[] goodsItems;
    /**
     * Upper bound for the batch count typed into countInput; draw clamps the input to the smaller
     * of this and what energy allows.
     */
    int maxWipeCount = 9;
    boolean wiping = false;
    /**
     * 是否准备执行扫荡动作
     */
    boolean readyToWipe = true;
    /**
     * Material ids taken from copyMap in loadMaterials; in batch mode handleWipeResult builds one
     * result row per id in this order.
     */
    int[] materialIds;
    /**
     * 输入框默认可填的最大次数
     */
    private int maxWipeTimes = 1;
    /**
     * One row per material id, {id, total count in the bag}; addGoodsToNeeds adds newly gained
     * amounts to column 1, and drawMaterialRows shows it as the bag total.
     */
    private int[][] materialCounts;
    /**
     * Sentinel for "already built". initView and refreshItems store it after running once, and
     * open sets resourceVersion and builtVersion back to 0 to force a rebuild on the next draw.
     */
    private int VERSION_MARKER = -1;
    private int resourceVersion = 0;
    private int dataVersion = 0;
    private int builtVersion = 0;
    /**
     * Slot indices (0..4) that drawGoodsSlots compares against to decide where drawLevelUpEffect
     * plays.
     */
    int[] highlightIndices;
    /**
     * Frames counted between wipe rounds while not idle; tickWipe acts when it reaches
     * tickInterval, so one request can go out at most every 20 draws.
     */
    private int tickCounter = 0;
    private int tickInterval = 20;
    /**
     * When true, a full bag during a list-mode run pauses for the confirm prompt; when false, draw
     * keeps calling tickWipe even with no free slot.
     */
    boolean autoWipe = true;
    private Animation2 levelUpEffect;
    /**
     * soundPending makes updateEffect play the level-up sound once per effect; effectPlaying gates
     * both the animation update and drawLevelUpEffect.
     */
    boolean soundPending;
    boolean effectPlaying;

    /**
     * Private, so instances come only from open(), which keeps the single shared instance.
     */
    private WipeView(Context ctx) {
        super(ctx);
    }

    /**
     * Reuses or creates the singleton, then clears all per-run state so a reopened panel starts
     * with no result and no run in progress. In batch mode only the first map is used, and
     * batchScanMax becomes the initial count shown in the input box.
     */
    public static WipeView open(Context context, CopyMap[] arrCopyMap, boolean _batchMode, int batchScanMax) {
        if (instance == null) {
            instance = new WipeView(context);
        }
        instance.context = context;
        instance.batchMode = _batchMode;
        // Batch mode keeps copyMaps untouched; list mode stores the whole array so draw can count
        // unfinished maps, and starts on the first map.
        if (instance.batchMode) {
            instance.copyMap = arrCopyMap[0];
            instance.batchCount = batchScanMax;
        } else {
            instance.copyMaps = arrCopyMap;
            instance.copyMap = arrCopyMap[0];
        }
        // wipeButton is null until the first draw runs initButtons, so this guard only matters
        // when an existing panel is reopened.
        if (instance.wipeButton != null)
            instance.wipeButton.setEnabled(true);
        // Zeroing resourceVersion and builtVersion makes initView and refreshItems rebuild
        // buttons, input and labels on the next draw.
        instance.resourceVersion = 0;
        instance.wipedCount = 0;
        instance.readyToWipe = true;
        instance.builtVersion = 0;
        instance.wipeResult = null;
        instance.wiping = false;
        instance.setClosed(false);
        instance.setVisible(true);
        return instance;
    }

    /**
     * Builds the text naming the first row of a need matrix, with rows laid out as {op, type, num,
     * count, ...}. When op is 0 the count is appended: a row {0, t, n, 3} gives the item's name
     * followed by "x3". A null matrix gives the empty string.
     */
    private String describeNeed(int[][] need) {
        String strMatStuffNeed = "";

        if (need != null) {// 用于扫荡的物品
            strMatStuffNeed = new Item(need[0][1], need[0][2], need[0][3]).getName();
            if (need[0][0] == 0) {
                strMatStuffNeed += "x" + need[0][3];
            }
        }
        return strMatStuffNeed;
    }

    /**
     * Sends one wipe request for session, with count passed as the repeat number; tickWipe always
     * passes 1.
     */
    void sendWipeRequest(CopyMap session, int count) {
        try {
            DebugLog.print(logTag + "sendWipeCopyMapNumber --- copyMap.name =>" + session.getName());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // The payload is a short message code, the user id as modified UTF-8 (the empty string
            // when there is none), the map id as an int, and the count as one byte.
            dos.writeShort(805);
            dos.writeUTF(GameData.userId != null ? GameData.userId : "");
            dos.writeInt(session.getId()); // 副本编号
            // DataOutputStream.writeByte writes only the low 8 bits, so a count above 255 would
            // wrap.
            dos.writeByte(count);
            DebugLog.print("发送副本编号" + session.getId() + "发送副本的扫荡次数:" + count);

            ActionLogger.log(805, 1, "发送副本编号" + session.getId() + "==boolean_sendFinish" + readyToWipe);
            // The listener keeps the map the request was made for, so the reply can be tied to it
            // even if copyMap has changed since.
            NetworkResponseListener2 listener = new NetworkResponseListener2(this);
            listener.session = session;
            NetRequest.send(805, bos.toByteArray(), listener, "发送副本编号", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws up to five role slots in rows of three, starting at (xoffset, yoffset). Each filled
     * slot shows the role's head icon, a level label, an experience bar and, once a result exists,
     * the experience gained. Slots past the end of goodsIcons show the empty-slot frame and text.
     */
    private void drawGoodsSlots(GL10 gl, int xoffset, int yoffset) {
        boolean bClearGoodsUgrade = false;
        if (goodsIcons != null) {
            int yInterval;
            int xInterval = 25;
            yInterval = 40;
            paint.setColor(-13711818);
            // Five slots are always laid out, whatever the team size.
            for (byte i = 0; i < 5; i++) {
                bClearGoodsUgrade = false;
                // 需要播放升级特效的槽位
                if (highlightIndices != null) {
                    for (int j = 0; j < highlightIndices.length; j++) {
                        if (i == highlightIndices[j]) {
                            bClearGoodsUgrade = true;
                        }
                    }
                }
                // 每行三个槽位
                int card = i % 3;
                // Example: slot 4 gives card 1 and row 1, so its centre is one slot width plus 25
                // px right of slot 0 and one slot height plus 40 px below it.
                int row = i / 3;

                // Positions are slot centres: half a slotBg size from the offset, then one step
                // per column or row.
                int xSl = slotBg.getWidth() / 2 + xoffset;
                int ySl = slotBg.getHeight() / 2 + yoffset;
                xSl += card * (slotBg.getWidth() + xInterval);
                ySl += row * (slotBg.getHeight() + yInterval);

                // A null icon inside the array range draws nothing at all, not even the empty
                // frame.
                if (i < goodsIcons.length) {
                    if (goodsIcons[i] != null) {
                        goodsIcons[i].draw(gl, xSl, ySl, 3);
                        // 画等级
                        AttributeNames ath = goodsItems[i];
                        int levelXSl = xSl + goodsIcons[i].getWidth() / 2 - 5;
                        int levelYSl = ySl + goodsIcons[i].getHeight() / 2 - 5;
                        Graphics.getInstance(gl).drawString(gl, ath.getLevel() + "级", levelXSl, levelYSl,
                                plainColor, shadowColor, 1, 40, paint);

                        // 画经验槽
                        int expXSl = xSl;
                        int expYSl = 3 + ySl + goodsIcons[i].getHeight() / 2;
                        barBg.draw(gl, expXSl, expYSl, 17);// 画出底框
                        // A level-up requirement of 0 marks the top level; the ratio stays 0 so
                        // the division never runs with a zero divisor.
                        float expLenPer = 0;
                        if (ath.getCurrentLvUpExp() != 0) {
                            expLenPer = (float) ((0d + ath.getExp()) / ath
                                    .getCurrentLvUpExp());// 经验比例
                        }
                        // Example: exp 30 of 120 gives 0.25, so an 80 px bar fills 20 px.
                        int realBarWidth = (int) ((float) barExp
                                .getWidth() * expLenPer);// 经验条实际宽度
                        // The fill is drawn from a left edge, so x moves half a bar width left of
                        // the slot centre, where barBg was centred.
                        expXSl -= barExp.getWidth() / 2;
                        barExp.drawRegion(gl, 0, 0, realBarWidth,
                                barExp.getHeight(), 0, expXSl, expYSl,
                                20, 255, 1.0, 1.0);// 画出经验条

                        // 画经验槽下的text
                        if (wipeResult != null) {

                            // 升级所需经验为0时显示"已达最高等级"
                            if (ath.getCurrentLvUpExp() == 0) {
                                // At the top level the gain line is replaced by a fixed message,
                                // even though experience was still granted.
                                Graphics.getInstance(gl).drawString(gl, "已达最高等级", expXSl,
                                        3 + expYSl + barBg.getHeight(), -14820072,
                                        shadowColor, 1, 20, paint);
                            } else if (wipeResult != null) { // 画"经验+xxx"
                                Graphics.getInstance(gl).drawString(gl, "经验+" + wipeResult.exp, expXSl,
                                        3 + expYSl + barBg.getHeight(), -14820072,
                                        shadowColor, 1, 20, paint);
                            }
                        }
                        // Drawn last so the animation sits on top of the icon, bar and text.
                        if (bClearGoodsUgrade) {
                            drawLevelUpEffect(gl, xSl, ySl);
                        }
                    }
                } else {// 画空槽位
                    // The label uses size 30, and the size goes back to 15 right after so later
                    // text is not enlarged.
                    slotBg.draw(gl, xSl, ySl, 3);
                    paint.setTextSize(30);
                    Graphics.getInstance(gl).drawString(gl, "空位", xSl, ySl, plainColor,
                            shadowColor, 1, 3, paint);
                    paint.setTextSize(15);
                }
            }
        }
    }

    /**
     * 处理扫荡结果
     *
     * @param jarray_result
     * @param arrGetThs
     * @param task
     */
    void applyWipeResult(JSONArray jarray_result, int[][] arrGetThs, ScanTaskRunnable task) {
        // Opens follow-up functions according to the map's kind, then applies the reply. Kind 1
        // also fires a guide trigger.
        if (copyMap.getKind() == 1) {
            GuideManager.trigger(6, 0);
            FunctionOpener.open(23, 1, 1, true);
            FunctionOpener.open(23, 1, 2, true);
        } else {
            FunctionOpener.open(16, 1, 1, true);
            FunctionOpener.open(16, 1, 2, true);
        }

        // Creates wipeResult before handleWipeResult, since setResult is skipped when wipeResult
        // is null.
        ensureResultView();

        if (!batchMode) {
            DebugLog.print("000000000000000000000000000000000000000000000000开始 ");

            DebugLog.print("NetListener_WipeUI --- copyMap.name =>"
                    + copyMap.getName());

            DebugLog.print("000000000000000000000000000000000000000000000000结束 ");
        }

        byte j;
        // For each monster of the map, records its kill data in the task manager using a 1-based
        // monster index. After the last data row, the step is completed for every task tied to
        // this map id. Monsters with no matching data row are skipped.
        byte bMonCount = copyMap.getMonsterCount();
        for (j = 0; j < bMonCount; j++) {
            // 设置当前的怪物索引
            copyMap.setMonsterIndex(j + 1);
            if (copyMap.monsterData != null && j < copyMap.monsterData.length) {
                int[] arrExp = copyMap.monsterData[j];
                Task.taskManager.recordKills(arrExp);
                if (j == copyMap.monsterData.length - 1) {
                    Task.taskManager.completeStepForAll(copyMap.getId());
                }
            }
        }

        // Passes the singleton's context; handleWipeResult does nothing if it is null.
        handleWipeResult(jarray_result, instance.context, arrGetThs, task);

    }

    /**
     * Loads one head image per role into the positive depth group, so recycle and destroyInstance
     * can release them by group.
     */
    private void loadGoodsIcons(AttributeNames[] arrath) {
        if (arrath != null) {
            goodsIcons = new Image[arrath.length];
            for (int i = 0; i < arrath.length; i++) {
                AttributeNames ath = arrath[i];
                goodsIcons[i] = ath.loadHeadImage(getDepth());
            }
        }
    }

    /**
     * Applies the server's list of changed goods to the bag and merges the gains into needArr.
     * Rows have the form {op, type, id, count, 0} and are changed in place; new kinds are appended
     * as new rows. Each change is logged, and null is returned if anything throws.
     */
    int[][] collectAddedGoods(int[][] needArr, JSONArray jsonArray) {
        StringBuffer strLogLeft = new StringBuffer();
        // Dumps the bag before the update for the action log and debug output.
        for (int i = 0; GameData.getInstance().bagItems != null && i < GameData.getInstance().bagItems.length; i++) {
            DebugLog.verboseCall(logTag, "updataGoodsById", "更新前物品" + i + ",id="
                    + GameData.getInstance().bagItems[i].getId() + ",type="
                    + GameData.getInstance().bagItems[i].getType() + ",num="
                    + GameData.getInstance().bagItems[i].getNum() + ",name="
                    + GameData.getInstance().bagItems[i].getName() + ",count="
                    + GameData.getInstance().bagItems[i].getCount());
        }
        // Free-slot count before the update; after the loop it is extended to "before->after" for
        // the log.
        String str = "背包剩余格子：" + GameData.getInstance().getFreeBagSlots();
        // addArr starts as the same array as needArr, so adding to an existing row also changes
        // the caller's matrix.
        int[][] addArr = needArr;
        try {
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    // Each entry carries type, id (bag id), num (kind id), amount (new total held)
                    // and add (0 = stored, 2 = sold because the bag was full).
                    int type = jsonObject.optInt("type");
                    int addBefore = 0;
                    int addAfter = 0;
                    int goodsId1 = jsonObject.optInt("id");
                    int num1 = jsonObject.optInt("num");
                    int left_num = jsonObject.optInt("amount");
                    int addType = jsonObject.optInt("add");
                    // add 0 covers both ordinary items and equipment (type 6).
                    if (addType == 0) {
                        if (type != 6){
                            Item item = Item.findItemById(goodsId1);
                            if (item != null) {
                                int backCount = item.getCount();
                                if (left_num <= 0) {
                                    break;
                                }
                                // 货物数量增多了，故加上差价
                                if (left_num > backCount) {
                                    // Only growth counts: bag count 3 and server amount 7 gives a
                                    // gain of 4 and sets the count to 7, while an amount at or
                                    // below 3 leaves the gain at 0.
                                    addBefore += left_num - backCount;
                                    item.setCount(left_num);
                                    addAfter = addBefore;
                                }
                                strLogLeft.append("物品" + item.getName() + "数量：" + backCount + "->" + left_num + "\r\n");
                            } else {
                                // 背包中没有该物品时新建
                                addBefore += left_num;
                                // An item not yet in the bag is created with the full server
                                // amount, all of which counts as gained.
                                item = new Item(type, num1, left_num);
                                item.setId(goodsId1);
                                Item.addItem(item);
                                addAfter = addBefore;
                                strLogLeft.append("获得新物品" + item.getName() + "数量：" + left_num + "\r\n");
                            }
                        } else if (type == 6) {
                            // Equipment counts as a gain of one, and only when no piece with this
                            // id is already held.
                            Equipment item = Equipment.findEquipmentById(goodsId1);
                            if (item == null) {
                                addBefore = 1;
                                item = new Equipment(goodsId1, num1, Equipment.defaultState);
                                Equipment.addEquipment(item);
                                addAfter = 1;
                                strLogLeft.append("装备" + item.getName() + "数量：" + item.getCount() + "->" + (item.getCount() + 1) + "\r\n");
                            }
                        }

                        // 查找在addArr中的位置,找不到则加入到addArr中
                        int j;
                        // Finds the row with the same type and kind id; a null matrix or no match
                        // leaves j at -1.
                        for (j = 0; addArr != null && j < addArr.length; j++) {
                            if (addArr[j][1] == type && addArr[j][2] == num1) {
                                break;
                            }
                        }
                        if (addArr == null || j >= addArr.length) {
                            j = -1;
                        }
                        // 找则加上
                        if (j >= 0) {
                            addArr[j][3] += addAfter;
                        } else {// 找不到
                            // appendRow returns a new, larger matrix, so later matches look in
                            // that one and not in the caller's needArr.
                            addArr = GameUtil.appendRow(addArr, new int[]{
                                    addType, // 操作是添加/删减
                                    type, // 类型
                                    num1, // 物品ID
                                    addAfter, // 数量
                                    0
                            });
                        }
                    } else if (addType == 2) { // 2为背包已满时被迫卖出
                        // Forced sales are never added to addArr; they only turn into money.
                        int sum = 0;
                        if (type != 6) {
                            Item item = Item.findItemById(goodsId1);
                            if (item != null) {
                                int backCount = item.getCount();
                                if (left_num <= 0) {
                                    break;
                                }
                                // 货物数量增多了，故加上差价
                                if (left_num > backCount) {
                                    sum += left_num - backCount;
                                    item.setCount(left_num);
                                }
                            } else {
                                sum += left_num;
                            }
                            // The price comes from a fresh Item of this kind. Example: a gain of 2
                            // at price 50 gives 100 coins.
                            item = new Item(type, num1, left_num);
                            sum = sum * item.getPrice();
                            strLogLeft.append("获得物品" + item.getName() + "，包空间不足，被迫卖出得铜钱" + sum + "\r\n");
                        } else if (type == 6) {
                            Equipment item = Equipment.findEquipmentById(goodsId1);
                            if (item == null) {
                                item = new Equipment(goodsId1, num1, Equipment.defaultState);
                            }
                            // Equipment is priced by kind through getSellPrice, whatever the
                            // amount reported.
                            sum = Equipment.getSellPrice(num1);
                            strLogLeft.append("获得装备" + item.getName() + "，包空间不足，被迫卖出得铜钱" + sum + "\r\n");
                        }
                        DebugLog.verbose(logTag, " getAddGoods(int[][] needArr, JSONArray jsonArray) 加钱：" + sum);
                        // The money is credited right away, so handleWipeResult does not add it
                        // again.
                        GameData.getInstance().addMoney(805, 1, sum);
                        DebugLog.verbose(logTag, "getAddGoods 卖东西加钱：" + sum);
                    }
                }
                DebugLog.printIntMatrix(addArr, logTag + "getAddGoods() 获得增加的物品数据addArr");
            }
            // Logs the free slots after the update next to the value taken before it.
            str = str + "->" + GameData.getInstance().getFreeBagSlots();
            strLogLeft.append("" + str);
            ActionLogger.log(805, 1, strLogLeft.toString());
        } catch (Exception e) {
            // A failure logs what was gathered so far and returns null. Rows already changed in
            // needArr and bag counts already set are not rolled back.
            e.printStackTrace();
            str = str + "出现异常";
            str = str + "->" + GameData.getInstance().getFreeBagSlots();
            strLogLeft.append("" + str);
            ActionLogger.log(805, 1, strLogLeft.toString());
            addArr = null;
        }
        return addArr;
    }

    /**
     * 获得整合过的物品
     *
     * @param numdst 目标数组
     * @param addArr 增补数组
     * @return 整合后的需求材料
     */
    private int[][] addGoodsToNeeds(int[][] numdst, int[][] addArr) {
        // Adds gained material counts into numdst, whose rows are {id, count}, matching each
        // addArr row by id in its column 2. Only rows with op 0 add anything; the same amount also
        // goes into materialCounts, so the bag total shown grows too. Returns null when numdst is
        // null.
        if (numdst == null) {
            DebugLog.print(logTag + "int[][] doAddStuff(int[][] arr_numdst, int[][] addArr) 有问题");
            return null;
        }
        if (addArr != null) {
            // 按addArr的物品ID累加，附加操作为0时累加数量
            for (int i = 0; i < addArr.length; i++) {
                for (int j = 0; j < numdst.length; j++) {
                    // Every numdst row with a matching id is updated, not just the first.
                    if (addArr[i][2] == numdst[j][0]) {
                        if (addArr[i][0] == 0) {// 第0个是添加，如果是减少的话，不记录
                            numdst[j][1] += addArr[i][3];
                            // Example: with materialCounts row {id, 10} and a gain of 3, numdst
                            // gets +3 and the row becomes {id, 13}. Rows that are null or not two
                            // wide are skipped.
                            for (int k = 0; materialCounts != null && k < materialCounts.length; k++) {
                                if (materialCounts[k] == null
                                        || materialCounts[k].length != 2) {
                                    continue;
                                }
                                int goodsId = materialCounts[k][0];
                                if (goodsId == addArr[i][2]) {
                                    materialCounts[k][1] += addArr[i][3];
                                    break;
                                }
                            }
                        } else if (addArr[i][0] == 2) {// 2为背包已满时被迫卖出
                            // Forced-sale rows match but add nothing; their value was already
                            // credited as money.
                            numdst[j][1] += 0;
                        }
                    }
                }
            }
        }
        return numdst;
    }

    /**
     * Draws one frame of the level-up animation at (x, y). After its last frame it rewinds to
     * frame 0 and clears effectPlaying, so it plays once per trigger.
     */
    private void drawLevelUpEffect(GL10 gl, int x, int y) {
        if (!effectPlaying || levelUpEffect == null) {
            return;
        }
        levelUpEffect.draw(gl, x, y);
        // Frames are advanced by updateEffect; this only checks whether the last frame has been
        // reached.
        if (levelUpEffect.getFrame() >= levelUpEffect.getFrameCount() - 1) {
            levelUpEffect.setFrame(0);
            effectPlaying = false;
        }
    }

    /**
     * Draws three reward rows, 30 px apart, right of the slots: money next to ylIcon, insight next
     * to yuelIcon and ingot next to ybIcon. The icons and backgrounds are always drawn; the
     * numbers appear only after a result arrives.
     */
    private void drawResultNumbers(GL10 gl) {
        int xIcon = originX + 500 + ylIcon.getWidth() / 2;
        int xNumBg = xIcon + ylIcon.getWidth() / 2 + 5 + numberBg.getWidth() / 2;
        int y_row1 = originY + 230;
        ylIcon.draw(gl, xIcon, y_row1, 3);
        numberBg.draw(gl, xNumBg, y_row1, 3);
        if (wipeResult != null) {
            Graphics.getInstance(gl).drawString(gl, "+" + wipeResult.money, xNumBg, y_row1, plainColor,
                    shadowColor, 1, 3, paint);
        }
        y_row1 += 30;
        yuelIcon.draw(gl, xIcon, y_row1, 3);
        numberBg.draw(gl, xNumBg, y_row1, 3);
        if (wipeResult != null) {
            Graphics.getInstance(gl).drawString(gl, "+" + wipeResult.insight, xNumBg, y_row1, plainColor,
                    shadowColor, 1, 3, paint);
        }
        y_row1 += 30;
        ybIcon.draw(gl, xIcon, y_row1, 3);
        numberBg.draw(gl, xNumBg, y_row1, 3);
        if (wipeResult != null) {
            // The ingot amount uses its own text colour, unlike the other two rows.
            Graphics.getInstance(gl).drawString(gl, "+" + wipeResult.ingot, xNumBg, y_row1, -530906,
                    shadowColor, 1, 3, paint);
        }
    }

    public static WipeView getInstance() {
        return instance;
    }

    /**
     * In batch mode, draws one column per drop material with icon, name, amount gained this run
     * and bag total. In list mode, draws the result's item lines three per column, 130 px apart.
     * List mode draws nothing until a result with item lines exists.
     */
    private void drawMaterialRows(GL10 gl) {
        int xStuff = originX + 200;
        int yStuff = originY + 335;
        if (batchMode) {
            int materialNameWidth, xIcon, xIcon2, xText;
            for (int j = 0; materialIcons != null && j < materialIcons.length; j++) {
                // The column width uses the width of a fixed sample string in place of the real
                // name, so every column is the same width whatever the name.
                materialNameWidth = GameUtil.stringWidth(paint, "物品名称");
                xIcon = xStuff
                        + j
                        * (30 + materialNameWidth + 16 + numberBg.getWidth() + materialIcons[j]
                        .getWidth());
                xIcon2 = xIcon + materialIcons[j].getWidth();
                materialIcons[j].draw(gl, xIcon, yStuff, 20);
                xText = xIcon2 + 8;
                int y_firstRow = yStuff + 2;
                Graphics.getInstance(gl).drawString(gl, materialNames[j], xText, y_firstRow, plainColor,
                        shadowColor, 1, 20, paint);

                int y_secondRow = y_firstRow + lineHeight + 5;
                Graphics.getInstance(gl).drawString(gl, "扫荡获得", xText, y_secondRow, plainColor,
                        shadowColor, 1, 20, paint);
                int xFgetCount = xText + materialNameWidth + 8;
                int yFgetCount = y_secondRow + lineHeight / 2 - 2;
                numberBg.draw(gl, xFgetCount, yFgetCount, 6);
                xFgetCount = xFgetCount + (numberBg.getWidth() / 2);

                if (wipeResult != null) {
                    // materialGains is read by the same index j as materialIcons; it is filled
                    // from the material rows that handleWipeResult builds in materialIds order.
                    Graphics.getInstance(gl).drawString(gl, ("" + wipeResult.materialGains[j][1]), xFgetCount,
                            yFgetCount, plainColor, shadowColor, 1,
                            3, paint);
                }

                int y_thirdRow = y_secondRow + lineHeight + 5;
                Graphics.getInstance(gl).drawString(gl, "背包总数", xText, y_thirdRow, plainColor,
                        shadowColor, 1, 20,
                        paint);
                int xCount = xText + materialNameWidth + 8;
                int yCount = y_thirdRow + lineHeight / 2 - 2;
                numberBg.draw(gl, xCount, yCount, 6);
                // Read without a null check; materialCounts has one row per material id, the same
                // as materialIcons.
                int num = materialCounts[j][1];
                xCount = xCount + (numberBg.getWidth() / 2);
                Graphics.getInstance(gl).drawString(gl, ("" + num), xCount, yCount, plainColor,
                        shadowColor, 1, 3, paint);
            }
        } else {
            if (wipeResult == null) {
                return;
            }
            if (wipeResult.itemLines == null) {
                return;
            }
            for (int i = 0; i < wipeResult.itemLines.length; i++) {
                int n1 = i / 3; // 第几列
                int n2 = i % 3; // 列中的第几项

                int y = yStuff + (lineHeight + 5) * n2;
                Graphics.getInstance(gl).drawString(gl, wipeResult.itemLines[i], xStuff + n1 * 130, y,
                        plainColor, shadowColor, 1, 20,
                        paint);
            }
        }
    }

    /**
     * Image cache group key for this panel. Icons are loaded under the positive value, and the
     * background, map picture and text sprites under its negative.
     */
    public static int getDepth() {
        return 1027;
    }

    /**
     * Frees both image groups, then recycle drops references and clears the singleton. Nothing
     * happens if no panel exists.
     */
    public static void destroyInstance() {
        if (instance != null) {
            App.getInstance().getImageCache().releaseGroup(getDepth());
            App.getInstance().getImageCache().releaseGroup(-getDepth());
            App.getInstance().getImageCache().releaseGroup(getDepth());
            App.getInstance().getImageCache().releaseGroup(-getDepth());
            instance.recycle();
            instance = null;
        }
    }

    /**
     * Called on every draw; initView and refreshItems guard themselves with version fields, so
     * only the first draw after open does the heavy work. The energy snapshot is refreshed every
     * time.
     */
    private void prepare() {
        loadImages();
        initView();
        refreshItems();
        stamina = GameData.getInstance().getEnergy();
    }

    /**
     * Runs once per open: builds the shared paint, measures lineHeight, loads the level-up
     * animation, creates buttons and the input box, and centres the panel. It must run before
     * refreshItems, which measures text with paint and writes into countInput.
     */
    private void initView() {
        if (resourceVersion != VERSION_MARKER) {
            paint = GameUtil.createPaint();
            paint.setAntiAlias(true);
            paint.setTextSize(15);
            paint.setFakeBoldText(true);

            paint.setColor(plainColor);
            lineHeight = GameUtil.getFontHeight(paint);

            levelUpEffect = new Animation2();
            levelUpEffect.load("/sys/levelups.av", "pics",
                    getDepth());

            initButtons();
            if (bgImage != null) {
                // Example: screen width 800 and a 640 px background give originX 80.
                originX = (Graphics.getScreenWidth() - bgImage.getWidth()) / 2;
                originY = (Graphics.getScreenHeight() - bgImage.getHeight()) / 2;
            }
            countInput = new TextInput(context);
            countInput.setBackground(panelBg);
            // Marks the build as done, so later draws skip this block until open sets
            // resourceVersion back to 0.
            resourceVersion = VERSION_MARKER;
        }
    }

    /**
     * Reloads the drop-material icons, names and bag totals for the current copyMap. The arrays
     * are cleared first, so a map with no materials leaves them null and batch drawing shows no
     * columns.
     */
    private void loadMaterials() {
        materialIcons = null;
        materialNames = null;
        materialIds = copyMap.getMaterialIds();// 爆的材料放在materialIds中,以达到应对多个的情况

        if (materialIds != null) {
            materialCounts = new int[materialIds.length][];
            for (int i = 0; materialCounts != null && i < materialCounts.length; i++) {
                materialCounts[i] = new int[2];
                materialCounts[i][0] = materialIds[i];
                // Bag total for a material, counted as item type 2, the same type tag that
                // handleWipeResult puts in its material rows.
                materialCounts[i][1] = Item.sumCounts(2, materialIds[i]);
            }
        }

        for (int i = 0; materialIds != null && i < materialIds.length; i++) {
            DebugLog.print(logTag + "爆的材料的数量:" + materialIds.length);

            Item material = new Item(2, materialIds[i], 1);
            // Each icon goes into the positive depth group and is freed with the panel.
            Image img = ImageLoader.load(Item.getIconPath(material.getNum(), material.getType()), getDepth());
            materialIcons = CommonUtil.append3(materialIcons, img);
            materialNames = CommonUtil.appendString(materialNames, material.getName());
        }
    }

    /**
     * Loads panel art into the cache. The background goes into the negative group; the block of
     * icons, keyed on closeIcon, goes into the positive group. recycle nulls bgImage and
     * closeIcon, so both blocks load again after a close.
     */
    private void loadImages() {
        if (bgImage == null) {
            bgImage = ImageLoader.load("/ui/menu_bg40.png", -getDepth());

        }

        if (closeIcon == null) {
            closeIcon = ImageLoader.load("/btn/menu_close.png", getDepth());
            closePressIcon = ImageLoader.load("/btn/menu_closepress.png", getDepth());
            panelBg = ImageLoader.load("/ui/menu_bg55.png", getDepth());
            leftArrowIcon = ImageLoader.load("/ui/left_arrow.png",
                    getDepth());
            rightArrowIcon = ImageLoader.load("/ui/right_arrow.png",
                    getDepth());
            numberBg = ImageLoader.load("/ui/menu_databg.png", getDepth());
            staminaIcon = ImageLoader.load("/ui/menu_icon_tl.png", getDepth());

            wipeBtnIcon = ImageLoader.load("/btn/menu_btn01.png", getDepth());
            wipeBtnPress = ImageLoader.load("/btn/menu_btn01press.png", getDepth());
            // A grey copy of the wipe button image, shown when wipeButton is disabled.
            wipeBtnFrame = ImageLoader.loadGray(
                    "/btn/menu_btn01.png", getDepth(), true);
            cancelBtnIcon = ImageLoader.load("/btn/menu_btn04r.png", getDepth());
            cancelBtnPress = ImageLoader.load(
                    "/btn/menu_btn04rpress.png", getDepth());

            starFull = ImageLoader.load("/ui/menu_stg_star.png", getDepth());
            starEmpty = ImageLoader.load("/ui/menu_stg_star02.png",
                    getDepth());

            barBg = ImageLoader.load("/battle/bar_bg_mini.png", getDepth());
            barExp = ImageLoader.load("/battle/bar_exp_mini.png", getDepth());
            slotBg = ImageLoader.load("/ui/menu_ptheadroom.png", getDepth());
            ybIcon = ImageLoader.load("/ui/menu_icon_yb.png", getDepth());
            ylIcon = ImageLoader.load("/ui/menu_icon_yl.png", getDepth());

            itemIcon = ImageLoader.load("/ui/menu_icon_it.png",
                    getDepth());
            yuelIcon = ImageLoader.load("/ui/menu_icon_yuel.png", getDepth());
        }
    }

    /**
     * Creates the result holder once per run; startWipe and open set it back to null so old
     * numbers are not shown.
     */
    private void ensureResultView() {
        if (wipeResult == null) {
            wipeResult = new WipeResult(this, context);
        }
    }

    /**
     * Builds per-open data once: roles and icons, materials, the initial count, drop and enemy
     * text, and name sprites. It runs only while builtVersion equals dataVersion; setting
     * builtVersion to VERSION_MARKER at the end stops rebuilds until open resets it.
     */
    private void refreshItems() {
        if (builtVersion != dataVersion) {
            return;
        }

        goodsItems = collectGoodsForWipe();
        loadGoodsIcons(goodsItems);
        loadMaterials();

        // A positive batch count from open fills the input box; otherwise the count is energy
        // divided by the per-wipe cost, capped at maxWipeTimes.
        if (batchMode && batchCount > 0) {
            countInput.setText(batchCount + "");
        } else {
            // Example: energy 12 and a per-wipe cost of 5 give 2, which the cap of 1 cuts to "1".
            int maxFromStirmina = GameData.getInstance().getEnergy() / GameData.staminaPerWipe;
            if (maxFromStirmina > maxWipeTimes) {
                countInput.setText(maxWipeTimes + "");
            } else {
                countInput.setText(maxFromStirmina + "");
            }
        }

        countInput.setHorizontalAlign(2);
        countInput.setVerticalAlign(2);
        // Shifts the text so one digit sits centred: a 60 px box and a 10 px digit give an offset
        // of 25.
        int w9 = CommonUtil.stringWidth(paint, "9");
        int countInputX = countInput.getWidth() / 2 - w9 / 2;
        countInput.setTextOffsetX(countInputX);
        countInput.setInputType(5);
        // 初始化扫荡后的掉落物品，以\n为分割符
        String strDropThingNames = copyMap.getDropNames();
        // Splits the map's drop and enemy texts on newlines into one display line per entry.
        dropNames = GameUtil.split(strDropThingNames, "\n");
        DebugLog.printStrings(dropNames, logTag + "arr_dropThingNames");

        // 初始化怪物信息，也是以\n为分割符
        String str_corpusEnemy = copyMap.getEnemyInfo();
        enemyInfos = GameUtil.split(str_corpusEnemy, "\n");
        DebugLog.printStrings(enemyInfos, logTag + "arr_enemyInfors");

        // 初始化图片，将字符串转图片
        enemyNames = enemyInfos;

        // List mode labels each row with a map name, so the rows line up with copyMaps for the
        // finished check in draw.
        if (!batchMode && copyMaps != null) {
            enemyNames = new String[copyMaps.length];

            for (int i = 0; i < copyMaps.length; i++) {
                enemyNames[i] = copyMaps[i].getName();
            }
        }
        if (enemyNames != null) {

            // Fresh sprite arrays are made on each build, so the null checks below always create
            // every sprite. Grey copies exist only in list mode, where finished maps are greyed
            // out.
            nameSprites = new Image[enemyNames.length];
            if (!batchMode) {
                nameSpritesGray = new Image[enemyNames.length];
            }
            for (int i = 0; enemyNames != null && i < enemyNames.length; i++) {
                if (nameSprites[i] == null) {
                    nameSprites[i] = Graphics.createTextImage(enemyNames[i], plainColor,
                            shadowColor, 1, 255, paint,
                            -getDepth());
                }

                // The grey sprite uses a dimmer text colour with the same shadow.
                if (!batchMode && nameSpritesGray[i] == null) {
                    nameSpritesGray[i] = Graphics.createTextImage(enemyNames[i],
                            -6316148, shadowColor, 1, 255, paint,
                            -getDepth());
                }
            }
        }

        // 设置builtVersion,之后不再重复构建
        builtVersion = VERSION_MARKER;
    }

    /**
     * @return 队长在前的队伍角色列表
     */
    private AttributeNames[] collectGoodsForWipe() {
        // Builds the role list shown in the slots: the leader at selfIndex first, then each battle
        // role whose id differs from the leader's. A role is dropped only when its id equals the
        // leader's.
        AttributeNames[] goodsItems;
        AttributeNames leader = GameData.getInstance().teamRoles[GameData.selfIndex];
        goodsItems = CommonUtil.append5(null, leader);
        AttributeNames[] pets = GameData.getInstance().getBattleRoles(
                GameData.getInstance().teamRoles);
        for (int j = 0; pets != null && j < pets.length; j++) {
            if (pets[j].getId() == leader.getId()) {
                continue;
            }
            goodsItems = CommonUtil.append5(goodsItems,
                    pets[j]);
        }
        return goodsItems;
    }


    /**
     * One step of the list-mode run state machine, called once per draw. From idle, if wipes
     * remain it sends a request at once and leaves idle. Otherwise it counts frames and re-checks
     * every tickInterval frames. A request goes out only while readyToWipe is true. When
     * wipedCount reaches wipeTimes, or wipeTimes is 0, the run ends and the state resets. Example:
     * with 3 wipes, the first request goes out immediately and later ones at 20-frame checks after
     * earlier replies.
     */
    final void tickWipe() {
        if (idle) {
            // The same completion test is used in both branches, so a run that is already finished
            // ends on the first call.
            if (wipedCount != wipeTimes && wipeTimes != 0) {
                if (readyToWipe) {
                    readyToWipe = false;
                    sendWipeRequest(copyMap, 1);
                }
                idle = false;
            } else {
                wiping = false;
                wipedCount = 0;
                idle = true;
            }
        } else {
            // The counter is compared for equality and set back to 0 on a match, so checks come
            // exactly every tickInterval calls.
            tickCounter++;
            if (tickCounter == tickInterval) {
                tickCounter = 0;

                if (wipedCount != wipeTimes && wipeTimes != 0) {
                    if (readyToWipe) {
                        readyToWipe = false;
                        sendWipeRequest(copyMap, 1);
                    }
                } else {
                    wiping = false;
                    wipedCount = 0;
                    idle = true;
                }
            }
        }
    }

    /**
     * True between runs; tickWipe sends immediately when idle and uses the frame counter
     * otherwise.
     */
    private boolean idle = true;

    /**
     * 是否所有关卡都已完成
     */
    private boolean isBagFull() {
        // Returns true only when no entry of copyMaps is unfinished, including when copyMaps is
        // null or empty. draw uses it to end a run instead of prompting about the bag.
        boolean result = false;
        for (int i = 0; copyMaps != null && i < copyMaps.length; i++) {
            if (!copyMaps[i].isFinished()) {
                return result;
            }
        }
        result = true;
        return result;
    }


    /**
     * 播放升级特效和音效
     */
    private void updateEffect() {
        // Advances the level-up effect while it plays. The sound plays once and marks the award as
        // not yet seen, and the animation moves forward only on every third city frame, slowing it
        // to a third of the frame rate.
        if (levelUpEffect == null) {
            return;
        }
        if (!effectPlaying) {
            return;
        }
        if (soundPending) {
            CityScene.getInstance().awardSeen = false;
            App.getInstance().playSound(GameData.levelUpSoundId, 100, 1);
            soundPending = false;
        }
        if (CityScene.frameCounter % 3 == 0){
            levelUpEffect.update(true);
        }
    }

    /**
     * Starts a run when wipeTimes is positive. It clears the previous result and count and re-arms
     * the bag-full prompt. In batch mode it also closes the copy-map panel, records the current
     * menu as parent and switches the menu to this panel's value. A non-positive count only shows
     * an alert.
     */
    final void startWipe() {
        DebugLog.verbose(logTag, "2");
        if (GameData.getInstance().getEnergy() <= 0) {
            MessageBox
                    .showAlert("提示", " 当 前 体 力 不 足 ！", null);
        }
        if (wipeTimes > 0) {
            DebugLog.verbose(logTag, "3");
            autoWipe = true;
            canPrompt = true;
            if (batchMode) {
                DebugLog.verbose(logTag, "4");
                // The parent menu is recorded before the switch, so applyState can restore it when
                // the panel closes.
                if (CopyMapPanel.getInstance() != null) { // 关闭面板
                    CopyMapPanel.getInstance().close();
                    instance.setParentMenu(PowerPanel.currentMenu);
                }
                PowerPanel.currentMenu = 27;
            }
            wipedCount = 0;
            wipeResult = null;
            wiping = true;
            DebugLog.verbose(logTag, "5");
        } else {
            MessageBox.showAlert("提示", " 请 填 写 正 确 的 扫 荡 次 数 ！",
                    null);
        }
    }

    /**
     * Makes sure the bag-full prompt is shown at most once per run; startWipe sets it back to
     * true.
     */
    private boolean canPrompt = true;

    /**
     * Halts a run without touching wipedCount or the result, and resets the frame counter so a
     * later run starts with a full interval.
     */
    final void stopWipe() {
        wiping = false;
        idle = true;
        tickCounter = 0;
    }

    /**
     * Creates the buttons and arrows with their listeners. The images come from loadImages, so
     * that must run first, which prepare() ensures.
     */
    private void initButtons() {
        closeButton = new Button2(context);
        closeButton.setPressedImage(closePressIcon);
        closeButton.setImage(closeIcon);
        closeButton.setListener(new CloseClickListener(this));

        cancelButton = new Button2(context);
        cancelButton.setPressedImage(cancelBtnPress);
        cancelButton.setImage(cancelBtnIcon);
        cancelButton.setText("取消");
        cancelButton.setListener(new RefreshClickListener2(this));

        wipeButton = new Button2(context);
        wipeButton.setPressedImage(wipeBtnPress);
        wipeButton.setDisabledImage(wipeBtnFrame);
        wipeButton.setImage(wipeBtnIcon);
        wipeButton.setText("扫荡");
        wipeButton.setListener(new ScanClickListener(this));

        // The existing arrow (null on first build) is passed in; the returned widget is stored,
        // and its touch area is padded.
        leftArrow = CommonUtil.createFlexibleListView(context, leftArrow,
                leftArrowIcon);
        leftArrow.setTouchPadding(8, 10);
        leftArrow.setListener(new MinusTouchListener(this));

        rightArrow = CommonUtil.createFlexibleListView(context,
                rightArrow, rightArrowIcon);
        rightArrow.setTouchPadding(8, 10);
        rightArrow.setListener(new PlusTouchListener(this));
    }

    /**
     * In list mode, after each reply, makes the first unfinished map current and notifies the
     * exchange activity view for every map id.
     */
    private void refreshCopyMap() {
        if (!batchMode && copyMaps != null) {
            for (int i = 0; i < copyMaps.length; i++) {
                if (!copyMaps[i].isFinished()) {
                    copyMap = copyMaps[i];
                    DebugLog.verbose(logTag, "====================refleshCopyMap() copyMap.getName():" + copyMap.getName());
                    // Clearing the picture makes draw load the new map's picture on the next
                    // frame.
                    mapPicture = null;
                    break;
                }

            }

            for (int i = 0; copyMaps != null && i < copyMaps.length; i++) {
                if (i >= copyMaps.length || copyMaps[i] == null) {
                    continue;
                }
                ExchangeActivityView.checkTypeTrigger(
                        copyMaps[i].getId()
                );
            }
        }
    }

    /**
     * 扫荡面板逻辑
     */
    @Override
    public void draw(GL10 gl) {
        // Per-frame entry: draws nothing while hidden or without a current map.
        if (!isVisible()) {
            return;
        }
        // Runs before any drawing, since the layout depends on originX/originY, paint and the
        // buttons that prepare() sets up.
        prepare();
        if (copyMap == null) {
            return;
        }
        // The whole panel layout is skipped when the background has not loaded; the run logic and
        // drawAll below still execute.
        if (bgImage != null) {
            bgImage.draw(gl, originX, originY, 20);
            int xBase, xBase2;
            int yBase;
            xBase = originX + 100;
            yBase = originY + 17;
            staminaIcon.draw(gl, xBase, yBase, 3);// 体力
            xBase2 = xBase + staminaIcon.getWidth() / 2 + numberBg.getWidth() / 2 + 10;
            numberBg.draw(gl, xBase2, yBase, 3);
            // The stamina text uses the snapshot taken in prepare, not a fresh read.
            String needStamina = "" + stamina + "/200";// 体力
            //region bagNum initialization
            String strBagNum = "0/" + GameItem.DEFAULT_HEIGHT;
            // Used slots are capacity minus free slots; with no bag loaded the label stays at 0
            // used.
            if (GameData.getInstance().bagItems != null) {
                int bagNum = GameItem.DEFAULT_HEIGHT - GameData.getInstance().getFreeBagSlots();
                strBagNum = bagNum + "/" + GameItem.DEFAULT_HEIGHT;
            }
            //endregion
            Graphics.getInstance(gl).drawString(gl, needStamina, xBase2, yBase, plainColor,
                    shadowColor, 1, 3, paint);

            xBase2 = xBase2 + 10 + numberBg.getWidth() / 2 + itemIcon.getWidth() / 2;
            itemIcon.draw(gl, xBase2, yBase, 3);// 剩余格子
            xBase2 = xBase2 + itemIcon.getWidth() / 2 + numberBg.getWidth() / 2 + 10;
            numberBg.draw(gl, xBase2, yBase, 3);
            Graphics.getInstance(gl).drawString(gl, strBagNum + "", xBase2, yBase, plainColor,
                    shadowColor, 1, 3, paint);

            // 画地图图片
            if (copyMap != null && mapPicture == null) {
                // Loaded into the negative group and then cached in mapPicture until
                // refreshCopyMap or recycle clears it.
                mapPicture = CopyMap.loadPicture(copyMap.getId(), -getDepth());
            }
            xBase = originX + 80;
            yBase = originY + 105;
            if (mapPicture != null) {
                mapPicture.draw(gl, xBase, yBase, 3);
            }

            // The name is centred on xBase using the width at size 15, and drawn below the map
            // picture. Without a picture y stays 0 and the name is drawn at the panel's top edge.
            int x = xBase - GameUtil.stringWidth(paint, copyMap.getName()) / 2 - 5;
            paint.setTextSize(20);
            int y = 0;
            if (mapPicture != null) y = yBase + mapPicture.getHeight() / 2 + 5;
            paint.setTextSize(15);
            paint.setTextSize(20);
            Graphics.getInstance(gl).drawString(gl, copyMap.getName(), x, y, -1123027,
                    shadowColor, 1, 20, paint);
            paint.setTextSize(15);
            y += 25;

            int xDropThings = 0;
            int yDropThings = 0;
            if (batchMode) {
                // 画星级
                x = xBase - (starFull.getWidth() * 3 + 12) / 2; // 3颗星
                // Three star positions are laid out, 6 px apart, centred on xBase; full or empty
                // stars are chosen by comparing the index with the map's star value.
                int curStar = copyMap.getStar();

                for (int i = 0; i < 3; i++) {
                    int x1 = (starFull.getWidth() + 6) * i + x;
                    if (i <= curStar) {
                        starFull.draw(gl, x1,
                                y, 20);
                    } else {
                        starEmpty.draw(gl, x1,
                                y, 20);
                    }
                }
                // The drop area begins at the panel's left edge, 15 px below the stars.
                xDropThings = originX;
                yDropThings = starFull.getHeight() + y + 15;
                if (monsterListTitle == null) {
                    monsterListTitle = Graphics.createTextImage("怪物列表", 0xffffff00,
                            shadowColor, 1, 255, paint,
                            -getDepth());
                }
                // 怪物列表标题的位置，也是怪物名称的起点
                y = yDropThings + lineHeight / 2;
                // The title sprite is created once and freed with the negative group.
                if (monsterListTitle != null) {

                    monsterListTitle.draw(gl, xBase, y, 3);
                }
            }

            // 画怪物名称
            int i = 0;

            int yMos = 0;
            // Rows are lineHeight + 5 apart below y; yMos keeps the last row's y, which sets where
            // the drop list begins.
            for (i = 0; enemyNames != null && i < enemyNames.length; i++) {
                yMos = (5 + lineHeight) * (i + 1) + y;// 最后的一个怪物
                // In list mode a finished map's name is drawn grey; copyMaps is indexed by the
                // same i, since refreshItems built enemyNames from it.
                if (!batchMode && copyMaps[i].isFinished()) {
                    nameSpritesGray[i].draw(gl, xBase, yMos, 3);

                } else {
                    nameSprites[i].draw(gl, xBase, yMos, 3);
                }
            }
            // 画怪物名称结束

            // 画掉落物品内容
            if (batchMode) {
                // Renders the drop title and lines once into a bitmap 160 px wide that reaches
                // from yDropThings to the panel bottom, then turns it into an image. Positions are
                // made local to the bitmap by subtracting the drop area origin.
                if (dropTitleImage == null) {
                    int width = 160; // 掉落物品宽度
                    int height = bgImage != null ? originY + bgImage.getHeight() - yDropThings : 0; // 掉落物品高度
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                    Canvas canvas = new Canvas(bitmap);
                    String titleStr = "掉落物品";
                    x = xBase - GameUtil.stringWidth(paint, titleStr) / 2;
                    x = x - xDropThings;
                    y = yMos + lineHeight + 20;
                    y = y - yDropThings;
                    if (batchMode) {
                        paint.setColor(0xffffff00);

                        canvas.drawText(titleStr, x, y, paint);
                        paint.setColor(plainColor);
                        if (dropNames != null) {
                            for (i = 0; i < dropNames.length; i++) {
                                int yLine = y + 5 + (i * 5) + (i + 1) * lineHeight;
                                x = xBase - GameUtil.stringWidth(paint, dropNames[i]) / 2;
                                x = x - xDropThings;
                                canvas.drawText(dropNames[i], x, yLine, paint);
                            }
                        }
                    }
                    // Kept in dropTitleImage until recycle, so a change of map while open does not
                    // redraw the list.
                    dropTitleImage = Graphics.createImage(bitmap);
                }
                if (dropTitleImage != null) {
                    dropTitleImage.draw(gl, xDropThings, yDropThings, 20);
                }
            }
            //画左右箭头
            int xArrow = originX + 265;
            // Arrows are vertically centred 65 px below the panel top.
            int yArrow = originY + 65 - leftArrow.getHeight() / 2;
            int xCountInput = xArrow + 10 + leftArrow.getWidth();
            int yCountInput = originY + 55;
            // While not wiping, the count controls or the stamina cost are shown; during a run
            // only the remaining count is shown.
            if (!wiping) {
                if (!batchMode) {
                    // 普通关卡要消耗多少体力
                    wipeTimes = 0;
                    // List mode wipes each unfinished map once, so wipeTimes starts as the number
                    // of unfinished maps and the wipe button is disabled when there are none.
                    for (int j = 0; copyMaps != null && j < copyMaps.length; j++) {
                        if (!copyMaps[j].isFinished()) {
                            wipeTimes++;
                        }
                    }
                    if (wipeTimes <= 0) {
                        wipeButton.setEnabled(false);
                    } else {
                        wipeButton.setEnabled(true);
                    }

                    // Each wipe costs 5 energy here. Example: 4 unfinished maps and energy 12 give
                    // a cost of 20, so wipeTimes drops to 12 / 5 = 2 and the cost shown is 10.
                    int costStrength = wipeTimes * 5;
                    if (costStrength > GameData.getInstance().getEnergy()) {
                        wipeTimes = GameData.getInstance().getEnergy() / 5;
                        costStrength = wipeTimes * 5;
                    }

                    String st1 = "消耗体力： ";
                    int w1 = xCountInput;
                    int h1 = yCountInput;
                    Graphics.getInstance(gl).drawString(gl, st1 + costStrength, w1, h1, plainColor,
                            shadowColor, 1, 20, paint);
                } else {
                    // Batch mode draws the left arrow, input box and right arrow in a row; the
                    // right arrow's x depends on the input box width.
                    leftArrow.setPosition(xArrow,
                            yArrow);
                    leftArrow.draw(gl);
                    // 画中间的文本框
                    countInput.setPosition(xCountInput, yCountInput);
                    countInput.draw(gl);

                    // 画右箭头
                    xArrow = countInput.getWidth() + xCountInput + 10;
                    rightArrow.setPosition(xArrow, yArrow);
                    rightArrow.draw(gl);

                    String strHint;
                    // The highest count energy allows, capped at maxWipeCount; the hint names the
                    // cap, or else the first count energy cannot cover.
                    int preStamina = GameData.getInstance().getEnergy() / GameData.staminaPerWipe;

                    if (preStamina >= maxWipeCount) {
                        preStamina = maxWipeCount;
                        strHint = "填写的次数不能超过最大扫荡次数" + maxWipeCount;
                    } else {
                        strHint = "当前体力不足扫荡" + (preStamina + 1) + "次数";
                    }

                    // h2 is the x position and w2 the y position of the cost text.
                    int h2 = xArrow + rightArrow.getWidth() + 10;
                    int w2 = leftArrow.getHeight() / 2 + yArrow
                            - lineHeight / 2;
                    // Input above the limit is reset to it with a timed hint; zero, negative or
                    // unparsable input shows 0.
                    if (GameUtil.parseInt(countInput.getText()) > preStamina) {
                        countInput.setText(preStamina + "");
                        MessageBox.showTimed("提示", strHint, null, 10);
                    } else if (GameUtil.parseInt(countInput.getText()) <= 0) {
                        countInput.setText("0");
                    }

                    // The count is read back after clamping, so wipeTimes always holds the shown
                    // value.
                    wipeTimes = GameUtil.parseInt(countInput
                            .getText());
                    String st3 = "消耗体力";

                    Graphics.getInstance(gl).drawString(gl, st3, h2, w2, plainColor,
                            shadowColor, 1, 20, paint);
                    int costStrength = wipeTimes * 5;
                    Graphics.getInstance(gl).drawString(gl, (costStrength + ""), h2 + 80, w2,
                            plainColor, shadowColor, 1, 20, paint);
                }
            } else {
                // Remaining count, drawn larger (size 25) and then put back to 15.
                String st1;
                st1 = "剩余 ：" + (wipeTimes - wipedCount) + " 次";
                paint.setTextSize(25);
                Graphics.getInstance(gl).drawString(gl, st1, xCountInput, yCountInput,
                        plainColor, shadowColor, 1, 20, paint);
                paint.setTextSize(15);
            }

            // 画按钮
            int xY = originX + 490;
            // The wipe button shows when idle, and the cancel button takes its place during
            // list-mode runs; batch runs show neither.
            int yY = originY + 45;
            int xClose = originX + bgImage.getWidth() - closeIcon.getWidth();
            int yClose = originY;
            if (!wiping) {
                if (wipeButton != null) {
                    wipeButton.setPosition(xY, yY);
                    wipeButton.setVisible(true);
                    wipeButton.draw(gl);
                }
            } else {
                if (cancelButton != null&&!batchMode) {
                    cancelButton.setPosition(xY, yY);
                    cancelButton.setVisible(true);
                    cancelButton.draw(gl);
                }
            }
            // The close button is pinned to the panel's top-right corner.
            closeButton.setPosition(xClose, yClose);
            closeButton.draw(gl);
        }
        // 主逻辑
        if (wiping && !batchMode) {
            // List-mode runs continue only while at least one bag slot is free.
            if (GameData.getInstance().getFreeBagSlots() >= 1) {
                tickWipe();
            } else {
                // With a full bag and autoWipe on, the run pauses. If every map is already
                // finished it stops quietly; otherwise a confirm box with continue and cancel
                // listeners is shown once.
                if (autoWipe) {
                    if (canPrompt) {
                        canPrompt = false;
                        if (isBagFull()) {
                            wiping = false;
                            wipedCount = 0;
                            idle = true;
                        } else {
                            MessageBox
                                    .showConfirm(
                                            "提示",
                                            "背包已满，请及时清理背包|是否继续扫荡？",
                                            new WildBossResetListener(
                                                    this),
                                            new WildBossCancelListener(
                                                    this));
                        }
                    }
                } else {
                    // With autoWipe off the run keeps going even with a full bag.
                    tickWipe();
                }
            }
        }
        // 副逻辑
        drawAll(gl);
        // The effect advances after drawAll has drawn the current frame.
        updateEffect();
    }

    /**
     * 处理一次扫荡的返回数据
     */
    public void handleWipeResult(JSONArray jsonArray_result,
                                        Context context, int[][] arrGetThs, ScanTaskRunnable task) {
        DebugLog.printIntMatrix(arrGetThs, "========intArr2_getThs");
        // Nothing is applied without a reply or context, so wipedCount does not advance and energy
        // is not spent.
        if (jsonArray_result == null || context == null) {
            return;
        }

        int dir = 0;
        int currencyGet = 0, goldGet = 0;
        int[][] addArr = null, arrRealGetCu = null;

        int fRand = 0;
        // In batch mode each material starts as a {id, 0} row; gains are added later through
        // addGoodsToNeeds.
        if (batchMode && materialIds != null) {
            arrRealGetCu = new int[materialIds.length][2];
            for (int i = 0; i < materialIds.length; i++) {
                arrRealGetCu[i][0] = materialIds[i];
            }
        }

        DebugLog.verbose(logTag, "array.length():" + jsonArray_result.length());
        // A usable reply has five elements: [0] experience, [1] material entries of [id, cap], [2]
        // rewards of [kind, amount], [4] the insight amount. Any other length leaves every gain at
        // 0, but energy is still deducted below.
        if (jsonArray_result != null && jsonArray_result.length() == 5) {
            DebugLog.verbose(logTag, "array != null && array.length() == 5");

            fRand = jsonArray_result.optInt(0);
            dir = jsonArray_result.optInt(4);
            // For each [id, cap] material entry, works out how much of that material counts as
            // gained on this wipe. The gain is capped by cap and recorded both in addArr and in
            // the task's grid, so later wipes measure from the new total.
            if (batchMode && materialIds != null && arrGetThs != null) {
                // 将刚爆的材料加上去
                JSONArray jobjLeftThs = jsonArray_result.optJSONArray(1);
                for (int m = 0; jobjLeftThs != null && m < jobjLeftThs.length(); m++) {
                    JSONArray jsnArrSet = jobjLeftThs.optJSONArray(m);
                    // Entries that are not exactly two wide are skipped.
                    if (jsnArrSet != null && jsnArrSet.length() == 2) {
                        int int_num = jsnArrSet.optInt(0);

                        int int_interm = jsnArrSet.optInt(1);
                        int int_dsts = 0;

                        DebugLog.verbose(logTag, "1111  int_num:" + int_num);
                        if (task != null && task.grid != null) {
                            DebugLog.verbose(logTag, "intArr2_getThsCu 对象："
                                    + task.grid.toString());
                        } else {
                            DebugLog.verbose(logTag, "intArr2_getThsCu 对象为空");
                        }
                        // With a task grid, gains are measured against the grid's recorded count
                        // for the id; with no grid, the reported count is used as it is.
                        if (task != null && task.grid != null) {
                            DebugLog.verbose(logTag, "22222");
                            boolean fitFlag = false;
                            for (int j = 0; task.grid != null && j < task.grid.length; j++) {
                                int[] gridRow = task.grid[j];
                                if (gridRow == null
                                        || gridRow.length != 5) {
                                    continue;
                                }
                                int intStuffNumDst = gridRow[2];
                                // 当前数量
                                int intStuffNumDst_cont = gridRow[3];
                                // Gain is the reported count minus the grid count, capped by cap.
                                // Example: reported 6, grid 4, cap 1 gives a difference of 2 cut
                                // to 1, and the grid row becomes 5.
                                if (intStuffNumDst == int_num) {// ID找到
                                    int_dsts = 0;
                                    for (int k = 0; arrGetThs != null && k < arrGetThs.length; k++) {
                                        if (arrGetThs[k] == null
                                                || arrGetThs[k].length != 5) {
                                            continue;
                                        }
                                        int intStuffNumGetThs = arrGetThs[k][2];
                                        int intStuffNumGetThs_cont = arrGetThs[k][3];// id对应个数
                                        if (intStuffNumGetThs != int_num) {
                                            continue;
                                        }
                                        if (intStuffNumGetThs_cont > intStuffNumDst_cont) {
                                            int_dsts = intStuffNumGetThs_cont
                                                    - intStuffNumDst_cont;
                                        }
                                        if (int_dsts > 0) {
                                            // The cap keeps one wipe from counting more than the
                                            // server allows for that material.
                                            if (int_dsts > int_interm) {
                                                int_dsts = int_interm;
                                            }
                                            gridRow[3] += int_dsts;
                                        }
                                        break;// 找到那个位置
                                    }
                                    // A matching grid row ends the search; its gain, if any, is
                                    // appended to addArr below.
                                    fitFlag = true;
                                    break;
                                }
                            }
                            // An id with no grid row counts the reported amount up to cap, and
                            // adds the new row to both addArr and the grid.
                            if (!fitFlag) {
                                int_dsts = 0;
                                for (int j = 0; arrGetThs != null && j < arrGetThs.length; j++) {
                                    if (arrGetThs[j] == null
                                            || arrGetThs[j].length != 5) {
                                        continue;
                                    }
                                    int intStuffNumCourse = arrGetThs[j][2];
                                    int intStuffNumGetTh = arrGetThs[j][3];
                                    if (intStuffNumCourse == int_num) {
                                        // 数量不超过所需数量
                                        if (intStuffNumGetTh > int_interm) {
                                            int_dsts = int_interm;
                                        } else {
                                            int_dsts = intStuffNumGetTh;
                                        }
                                        break;
                                    }
                                }
                                if (int_dsts > 0) {
                                    int[] newRow = new int[]{0, 2, int_num, int_dsts, 0};
                                    addArr = CommonUtil.appendRow(addArr, newRow);
                                    task.grid = CommonUtil.appendRow(task.grid, newRow);
                                }
                                // Goes on to the next material entry, skipping the no-grid path
                                // below.
                                continue;
                            }
                            if (int_dsts > 0) {
                                addArr = CommonUtil.appendRow(addArr,
                                        new int[]{0, 2, int_num, int_dsts, 0});
                            }
                            continue;
                        }

                        DebugLog.verbose(logTag, "333333 int_num:" + int_num);

                        int intStuffNumDst = 0, intStuffNumDst_cont = 0;

                        // Without a grid, the first matching row of arrGetThs sets the gain,
                        // capped by cap; rows not five wide are ignored.
                        for (int i = 0; arrGetThs != null && i < arrGetThs.length; i++) {
                            if (arrGetThs[i] == null
                                    || arrGetThs[i].length != 5) {
                                continue;
                            }
                            intStuffNumDst = arrGetThs[i][2];
                            intStuffNumDst_cont = arrGetThs[i][3];
                            if (intStuffNumDst == int_num) {// ID找到
                                // 数量不超过所需数量
                                if (intStuffNumDst_cont > int_interm) {
                                    int_dsts = int_interm;
                                } else {
                                    int_dsts = intStuffNumDst_cont;
                                }
                                break;// 找到那个位置
                            }
                        }

                        // With a task whose grid is null, the row is still appended to task.grid.
                        if (int_dsts > 0) {
                            int[] newRow = new int[]{0, 2, int_num, int_dsts, 0};
                            addArr = CommonUtil.appendRow(addArr, newRow);
                            if (task != null) {
                                task.grid = CommonUtil.appendRow(task.grid, newRow);
                            }
                        }
                    }
                }
            }

            // Reward kind 1 sets currencyGet (money) and kind 2 sets goldGet (coin); a later entry
            // of the same kind replaces an earlier one, and other kinds are ignored.
            JSONArray jsonArray_getThs = jsonArray_result.optJSONArray(2);// 奖励集合
            DebugLog.verbose(logTag, "====奖励数组:" + jsonArray_getThs);
            for (int i = 0; jsonArray_getThs != null
                    && i < jsonArray_getThs.length(); i++) {
                JSONArray jsn_vd = jsonArray_getThs.optJSONArray(i);

                if (jsn_vd != null && jsn_vd.length() == 2) {
                    int head = jsn_vd.optInt(0);
                    int last = jsn_vd.optInt(1);
                    switch (head) {
                        case 1 :
                            currencyGet = last;
                            break;
                        case 2 :
                            goldGet = last;
                            break;
                        default :
                            break;
                    }
                }
            }
        }

        // Adds the material gains to the per-material rows and to materialCounts, so the panel
        // shows both the run's gain and the new bag total.
        if (batchMode && materialIds != null && addArr != null) {
            // 在原材料的基础上加上获得的材料
            arrRealGetCu = addGoodsToNeeds(arrRealGetCu, addArr);
        }

        String strCostItemNeed = "";
        // List mode describes what was obtained from arrGetThs instead of materials.
        if (!batchMode) {
            strCostItemNeed = describeNeed(arrGetThs);
        }

        if (wipeResult != null) {// 界面可能已销毁，所以要判断
            wipeResult.setResult(currencyGet, dir, goldGet,
                    fRand, arrRealGetCu, strCostItemNeed);
        }

        // Counts this reply toward the run; tickWipe compares the count with wipeTimes.
        instance.wipedCount++;

        // 扣除体力
        GameData.getInstance().addEnergy(805, 1, -GameData.staminaPerWipe);

        // One fixed energy cost per reply, then money, coin, insight and experience credited from
        // the parsed values; any value not sent stays 0.
        GameData.getInstance().addMoney(805, 1, currencyGet);
        DebugLog.verbose(logTag, "doWipeUp 中加钱：" + currencyGet);

        GameData.getInstance().addCoin(805, 1, goldGet);
        GameData.getInstance().addSee(805, 1, dir);
        // Refreshes the current map last, after all gains are applied, so the finished state
        // reflects this wipe.
        GameData.getInstance().addExp(fRand, 5);
        // 刷新当前副本
        refreshCopyMap();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false while hidden, while a request is waiting (readyToWipe false) or while
        // input is locked; otherwise it consumes every event. Controls are tried in order — close,
        // wipe or cancel, input box, arrows — and the first that takes the event stops the chain.
        boolean bHandled = false;
        if (!isVisible()
                || !readyToWipe || inputLocked) {
            return bHandled;
        }
        bHandled = true;
        // When the current menu is not this panel's value, the event is swallowed without reaching
        // any control.
        if (PowerPanel.currentMenu != 27
                || (closeButton != null && closeButton.onTouchEvent(event))) {
            return bHandled;
        }

        // Only the button visible in draw gets the event: wipe while idle, cancel during a
        // list-mode run.
        if (!wiping) {
            if ((wipeButton != null && wipeButton.onTouchEvent(event))) {
                return bHandled;
            }
        } else {
            if ((cancelButton != null && !batchMode && cancelButton
                    .onTouchEvent(event))) {
                return bHandled;
            }
        }
        if (countInput != null && countInput.onTouchEvent(event)) {
            return bHandled;
        }

        if (leftArrow != null && leftArrow.onTouchEvent(event)) {
            return bHandled;
        }
        // An arrow that did not take the event has its pressed look cleared, so a drag off it does
        // not leave it stuck pressed.
        leftArrow.setPressed(false);

        if (rightArrow == null || !rightArrow.onTouchEvent(event)) {
            rightArrow.setPressed(false);
        }
        return bHandled;
    }

    /**
     * Button and layout art from loadImages, in the positive depth group except bgImage.
     */
    private Image closeIcon, closePressIcon, wipeBtnIcon, wipeBtnPress, wipeBtnFrame, cancelBtnIcon, cancelBtnPress, staminaIcon, numberBg;

    /**
     * bgImage, mapPicture and the text sprites live in the negative group; dropTitleImage and
     * extraImage are released one by one in recycle.
     */
    private Image bgImage, mapPicture, dropTitleImage, extraImage, monsterListTitle, panelBg;
    /**
     * Sprites for each monster or map label, in enemyNames order; the grey set exists only in list
     * mode.
     */
    private Image[] nameSprites;
    private Image[] nameSpritesGray;
    private Image leftArrowIcon, rightArrowIcon;
    /**
     * 经验条
     */
    private Image barBg, barExp;
    /**
     * 物品槽
     */
    private Image slotBg;

    // 星级图
    private Image starFull, starEmpty;


    /**
     * 绘制扫荡结果
     */
    public void drawAll(GL10 gl) {
        // Draws the result area: role slots start 240 px right and 110 px below the panel origin,
        // followed by reward numbers and material rows. draw calls it whether or not the
        // background has loaded.
        int xBase, yBase;
        xBase = originX + 240;
        yBase = originY + 110;
        drawGoodsSlots(gl, xBase, yBase);
        drawResultNumbers(gl);
        drawMaterialRows(gl);
    }

    @Override
    public void recycle() {
        // Frees both depth groups, drops cached image references and clears the singleton. Nulling
        // closeIcon and bgImage makes loadImages reload them if the panel is built again.
        App.getInstance().getImageCache().releaseGroup(
                getDepth());
        App.getInstance().getImageCache().releaseGroup(-getDepth());
        App.getInstance().getImageCache().releaseGroup(getDepth());
        closeIcon = null;
        App.getInstance().getImageCache().releaseGroup(-getDepth());

        mapPicture = null;
        bgImage = null;
        monsterListTitle = null;
        nameSprites = null;
        nameSpritesGray = null;

        if (dropTitleImage != null) {

            App.getInstance().getImageCache().release(dropTitleImage);
            dropTitleImage = null;
        }

        if (extraImage != null) {
            App.getInstance().getImageCache().release(extraImage);
            extraImage = null;
        }
        // After this, getInstance returns null until open runs again.
        instance = null;
    }

    /**
     * 是否已关闭
     */
    boolean closing;

    @Override
    public void close() {
        // Stops the run first, then restores the parent panel through applyState, which uses the
        // singleton, so it must come before recycle clears it. The bag panel, if present, is then
        // shown and reloaded so it picks up items gained while wiping.
        wiping = false;
        applyState();
        closing = true;
        if (BagUI.getInstance() != null) {
            BagUI.getInstance().setVisible(true);
            BagUI.getInstance().reloadBagItems();
            BagUI.getInstance().refreshBag();
            BagUI.getInstance().needRefresh = true;
        }
        // Releases images and clears the singleton as the last step of closing.
        recycle();
    }

    public void applyState() {
        // Shows the panel recorded as parent: value 17 re-shows the copy-map panel; value 18
        // clears the elite panel's cells, refreshes it and shows it. Any other value shows
        // nothing.
        if (getParentMenu() == 17) {
            CopyMapPanel.getInstance().setVisible(true);
        } else if (getParentMenu() == 18) {
            if (ElitePanel.getInstance() != null) {
                for (int i = 0; ElitePanel.getInstance().cells != null && i < ElitePanel.getInstance().cells.length; i++) {
                    ElitePanel.getInstance().cells[i] = null;
                }
                ElitePanel.getInstance().refresh();
                ElitePanel.getInstance().setVisible(true);
            }
        }

        // Marks the panel closed and hands the current-menu value back to the parent, which
        // onTouchEvent checks.
        instance.setClosed(true);
        PowerPanel.currentMenu = getParentMenu();
    }
}
