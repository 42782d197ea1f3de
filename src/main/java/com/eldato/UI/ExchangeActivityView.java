/*
 * Shows the in-game activity (exchange event) window and keeps the static tables that decide when
 * its reward badge, function 59 on the PowerPanel, is shown. loadExchangeFile and
 * parseActivityData fill parallel static arrays from a bundled text file and from server JSON.
 * rebuildActivityList turns the group ids into ordered ActivityEntry objects. The check*Trigger
 * methods, onRefreshB and parseStatusData update reward counts and entry progress through
 * grantReward. One shared instance, made by getInstance, loads its images lazily on the first
 * draw. It then renders the selected activity and routes touches to the close button, tabs, reward
 * list and text links, until close releases its images and clears the instance.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CardFaceValueRequest;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.Equipment;
import com.eldato.UI.NoteView;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A singleton Widget. Its activity data is static, so it outlives the view, while images and
 * panels belong to the instance and are rebuilt on each reopen.
 */
public class ExchangeActivityView extends Widget {
    /**
     * The single live view. releaseResources sets it to null, so the next getInstance builds a new
     * one.
     */
    private static ExchangeActivityView instance;
    static final String logTag = ExchangeActivityView.class.getSimpleName() + " ";
    /**
     * Frame of a tab row. Its height plus itemGap is the tab row pitch used by initTabPanel.
     */
    Image selectedFrame;
    /**
     * Frame of one reward row. Its width sizes the description area and the reward panel, and its
     * height plus itemGap is the row pitch used for sizing and scrolling.
     */
    Image itemFrame;
    Image panelImage2;
    /** Drawn beside a cost in 元 (the ingot icon). */
    Image coinIcon;
    /** Set when another activity is chosen in the menu. */
    boolean dirty;
    /** Set while an activity's picture is being downloaded. */
    boolean loading;
    /**
     * One tab per entry of activities, in the same order, so a tab index doubles as an index into
     * activities.
     */
    MenuItemView[] activityTabs;
    private RewardListView[] rewardCells;
    private ButtonListener tabPanel;
    /**
     * Rebuilt by buildRewardPanel for the selected activity. It stays null when there are no
     * activities or the entry has no requirements, and draw and onTouch check for that.
     */
    private ButtonListener rewardPanel;
    /**
     * Created once on the first draw, with the label of the activity selected at that moment.
     * Later draws only render it.
     */
    NoteView descriptionText;
    /**
     * Close button at the top-right corner. It gets the first chance at every touch.
     */
    private Button2 popupWindow;

    /**
     * Drives the pressed colour of the recharge tip link. Set on down or move inside tipBounds,
     * cleared on up or on any unhandled touch.
     */
    private boolean tipPressed;

    /**
     * Shared by all text in the view. It starts at size 15 and is made bold in the constructor.
     * The VIP cards switch it to 12 only while building their texts, then set it back to 15.
     */
    Paint textPaint = GameUtil.createPaint(
            Paint.Style.FILL, 15.0F);
    /**
     * Codes compared with activityTypes rows. Each code is handled by one trigger: 0 and 4 by
     * checkStateTrigger, 1 by checkDailyTrigger, 3 by checkTypeTrigger, 5 by checkThresholdTrigger
     * and onRefreshB, 6 by checkCountTrigger, and 7 by checkValueTrigger.
     */
    public static int TYPE_NONE = 0;
    public static int TYPE_DAILY = 1;
    public static int TYPE_RECHARGE = 3;
    public static int TYPE_LOGIN = 4;
    public static int TYPE_LEVEL = 5;
    public static int TYPE_ITEM = 6;
    public static int TYPE_CONSUME = 7;
    /**
     * Compared with ActivityEntry.activityId, not with a type row. A match draws the three VIP
     * cards, lowers the reward panel and enables the claimButtonBounds tap.
     */
    private int vipType = 1;
    /**
     * An activity with this id gets a 300-pixel description area instead of 88, and its reward
     * panel is never drawn.
     */
    int TYPE_SPECIAL = 2;

    /**
     * Ids A, B and D show the recharge tip link beside the time text. B also lifts the countdown
     * hint above the card area, and C puts it just under the description.
     */
    int STATE_A = 0;
    int STATE_B = 1;
    private int STATE_D = 4;
    int STATE_C = 2;
    /**
     * An activity with this id shows the blinking link that opens page type 75.
     */
    private int TYPE_QUERY = 8;
    /**
     * Grows by one '>' every fourth frame and returns to the base text once queryBlinkCount
     * reaches queryBlinkMax, so at most six '>' are shown.
     */
    private String queryText = "点击跳转到活动咨询";
    private int queryBlinkCount = 0;
    private int queryBlinkMax = 7;


    /**
     * Icons in the order yuanling, shuiwen, yuanbao, piyu, tongling, shabafu, yuanle, yuyanzhou. A
     * position in this array is what selects an icon.
     */
    Image menuIcons[];
    /**
     * Local cache folder. An activity picture is looked up here as activityId plus ".jpg" or
     * ".png".
     */
    String exchangeFolder = "/exchange/";


    /**
     * Position in activities of the selected tab. It is static, so it survives reopening, but
     * initImages resets it to 0 before choosing the first entry with a claimable reward.
     */
    static int currentIndex = 0;

    /**
     * One row per server activity, with columns group id, rule text, time text, rule detail, end
     * time, start time and image path. These are read as [0] to [6] in parseActivityData.
     */
    public static String[][] rawActivityData;
    /**
     * Group ids of the server rows. When it is non-empty, rebuildActivityList reorders the entries
     * by their timing state, and close visits the timed entries.
     */
    public static int[] activityGroupIdList;

    int itemGap = 5;

    /**
     * Width of the widest reward description of the selected activity, recomputed by each
     * buildRewardPanel call.
     */
    int maxTextWidth = 0;
    /**
     * Animated in the same way as queryText: drawTip appends '>' every fourth frame and resets
     * after tipBlinkMax appends.
     */
    private String tipText = "点击跳转到充值界面进行充值";
    private int tipBlinkCount = 0;
    private int tipBlinkMax = 7;
    /**
     * tipBounds 中
     * 0 -- textX
     * 1 -- textY
     * 2 -- textWidth
     * 3 -- textHeight
     */
    int[] tipBounds;

    /**
     * 是否需要加载当前活动的图片
     */
    public boolean imagePending;

    /**
     * While true, onTouch consumes every event without acting. sendClaimRequest sets it before
     * anything is written.
     */
    boolean requestPending;
    // the reward slot of the current activity that is being claimed (set before the request)
    int subIndex;
    int pendingCount;


    /**
     * Drops both the parsed tables and the built entries, and releases the open view. After this,
     * the next loadExchangeFile call parses the file again, because activityIds is null.
     */
    public static void resetAll() {
        ExchangeActivityView.clearData();
        activities = null;
        rawActivityData = null;
        activityGroupIdList = null;
        if (instance != null) {
            instance.releaseResources();
        }
    }


    /**
     * Image cache group 1059 for this view. The background is loaded under the negated id, so
     * releaseResources frees both groups.
     */
    public static int getBaseId() {
        return 1000 + 59;
    }


    /**
     * Parallel arrays with one element per "vantages:" row of the exchange file, in file order:
     * id, type code, name, state, threshold and condition matrix.
     */
    static int[] activityIds;
    static int[] activityTypes;
    static String[] activityNames;
    static int[] activityStates;
    static int[] activityThresholds;
    static int[][][] activityConditions;
    /**
     * Parallel arrays with one element per activity group, filled from the file's "info:" rows and
     * then from server rows. ActivityEntry is built from each group id.
     */
    static int[] activityGroupIds;
    private static String[] activityTimeTexts;
    static String[] activityDetailTexts;
    static long[] activityStartTimes;
    static String[] activityRuleTexts;
    static String[] activityImagePaths;

    /**
     * The entries shown as tabs, after filtering by available and reordering by
     * rebuildActivityList(true). null until the first rebuild.
     */
    static ActivityEntry[] activities;
    /**
     * After loadExchangeFile this is the same array object as activityStartTimes, not a copy.
     * parseActivityData then appends to it with appendLong.
     */
    static long[] endTimes;

    /**
     * Indexed by activity id minus one, not by row, so ids are expected to run from 1 to the row
     * count. Both arrays are allocated in loadExchangeFile at that length.
     */
    static int[] rewardCounts;
    static boolean[] rewardClaimed;

    /**
     * Its size sets the view's size and its centred position on screen in initImages.
     */
    private Image background;
    Image btnNormal;
    Image btnPressed;
    Image btnNormalTiled;
    Image btnPressedTiled;
    private Image closeIcon;
    private Image closePressIcon;
    private Image footerImage;

    public ExchangeActivityView(Context context) {
        super(context);
        textPaint.setFakeBoldText(true);
    }

    /**
     * Clears the row tables but not activities, rawActivityData or activityGroupIdList. resetAll
     * clears those separately.
     */
    private static void clearData() {
        activityIds = null;
        activityTypes = null;
        activityNames = null;
        activityStates = null;
        activityThresholds = null;
        activityConditions = null;
        activityGroupIds = null;
        activityTimeTexts = null;
        activityDetailTexts = null;
        activityStartTimes = null;
        activityRuleTexts = null;
        activityImagePaths = null;
        rewardCounts = null;
        rewardClaimed = null;
        endTimes = null;
    }

    /**
     * When true, isDataMissing reports missing data even if the tables exist, so every trigger
     * does nothing.
     */
    private static boolean needRebuild;

    /**
     * Guard for all the trigger methods. They go on to index rewardCounts, rewardClaimed,
     * activityStates and activityThresholds, which loadExchangeFile fills together with
     * activityIds.
     */
    private static boolean isDataMissing() {
        return activityIds == null || activityTypes == null || needRebuild;
    }

    /**
     * 0 means images must be loaded on the next draw, and 1 means ready. draw renders nothing for
     * any other value.
     */
    private byte loadState;

    /**
     * Reuses or creates the singleton and reopens it. Resetting loadState to 0 makes the next draw
     * call initImages, which reloads the images that close released.
     */
    public static ExchangeActivityView getInstance(Context context) {
        if (instance == null) {
            instance = new ExchangeActivityView(context);
        }
        instance.setClosed(false);
        instance.setActive(true);
        instance.loadState = 0;
        return instance;
    }

    /**
     * Shortens large numbers using the 万 and 亿 units. For example, 123456 has 6 digits, so it
     * keeps the first 2 and gives "12万". 1234567890 has 10 digits, so it keeps the first 2 and
     * gives "12亿". A 9-digit value such as 123456789 takes the 万 branch and gives "12345万".
     */
    public static String formatCoinCount(long amount) {
        String numStr = "" + amount;
        if (com.eldato.XianMo_OL.CommonUtil.digitCount(amount) > 9) {
            numStr = numStr.substring(0, com.eldato.XianMo_OL.CommonUtil.digitCount(amount) - 8) + "亿";
        } else if (com.eldato.XianMo_OL.CommonUtil.digitCount(amount) > 4) {
            numStr = numStr.substring(0, com.eldato.XianMo_OL.CommonUtil.digitCount(amount) - 4) + "万";
        }
        return numStr;
    }

    /**
     * Records one more occurrence of an activity id. It adds to the first matching requirement
     * slot of every entry that lists the id. It then shows the badge if a non-expired entry has an
     * activityId equal to that row's type code.
     */
    public static void grantReward(int activityId) {
        // activityId must be between 1 and rewardCounts.length. Once the id is marked claimed,
        // further grants are ignored.
        if (!rewardClaimed[activityId - 1]) {
            rewardCounts[activityId - 1]++;
            for (int i = 0; activities != null && i < activities.length; i++) {
                if (activities[i] != null && activities[i].requirements != null) {
                    // The break stops after the first matching slot, so an entry that lists the
                    // same id twice only advances the first slot.
                    for (int j = 0; j < activities[i].requirements.length; j++) {
                        if (activities[i].requirements[j] == activityId && activities[i].progress != null) {
                            activities[i].progress[j]++;
                            break;
                        }
                    }
                }
            }
            // Returns after the first matching entry, because one call to setFunctionVisible is
            // enough to show the badge.
            if (rewardCounts[activityId - 1] >= 1) {
                for (int i = 0; activities != null && i < activities.length; i++) {
                    if (activities[i] != null && !activities[i].expired && activities[i].activityId == activityTypes[activityId - 1]) {
                        PowerPanel.getCurrent().setFunctionVisible(59, true);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Grants the first type-7 row that is unclaimed and not yet counted, and whose threshold value
     * reaches. Rows in state 12 respond only to criterion 2, and all other rows only to criterion
     * 3. For example, value 500 under criterion 2 grants a state-12 row with threshold 300, but it
     * does not grant a row in another state.
     */
    public static void checkValueTrigger(int criterionId, int value) {
        if (isDataMissing()) {
            return;
        }
        for (int i = 0; i < activityIds.length; i++) {
            if (activityTypes[i] == TYPE_CONSUME && (rewardCounts[i] <= 0 || !rewardClaimed[i])) {
                if (activityStates[i] == 12) {
                    if (value >= activityThresholds[i] && criterionId == 2) {
                        grantReward(activityIds[i]);
                        return;
                    }
                } else {
                    if (value >= activityThresholds[i] && criterionId == 3) {
                        grantReward(activityIds[i]);
                        return;
                    }
                }
            }
        }
    }

    public static void onEquipmentChanged(Equipment equipment) {
    }

    /**
     * Grants only when the count equals the threshold exactly, not when it passes it. The scan
     * stops at the first grant.
     */
    public static void checkCountTrigger(AttributeNames attributeNames) {
        if (isDataMissing()) {
            return;
        }
        for (int i = 0; i < activityIds.length; i++) {
            if (activityTypes[i] == TYPE_ITEM && (rewardCounts[i] <= 0 || !rewardClaimed[i])) {
                if (attributeNames.getNum() == activityThresholds[i]) {
                    grantReward(activityIds[i]);
                    return;
                }
            }
        }
    }

    /**
     * Sets loading before the download starts. ImageDownloadListener receives the result for this
     * view.
     */
    private void downloadTexture(String url, String fileName) {
        com.eldato.XianMo_OL.DebugLog.print(logTag + "textureName =>" + url + " texturePath =>" + fileName);
        this.loading = true;
        new com.eldato.XianMo_OL.DownloadManager().download(1, url, fileName,
                new ImageDownloadListener(this));
    }

    /**
     * Draws the recharge link at (x, y) with the blinking '>' suffix and an underline. It records
     * the tap area used by onTouch.
     */
    private void drawTip(GL10 gl, int x, int y) {
        // Advances on every fourth frame. After the seventh append tipBlinkCount reaches 7 and the
        // text goes back to the base string, so the suffix cycles from 0 to 6 '>'.
        if (CityScene.frameCounter % 4 == 0) {
            tipText += ">";
            tipBlinkCount++;
            if (tipBlinkCount >= tipBlinkMax) {
                tipText = "点击跳转到充值界面进行充值";
                tipBlinkCount = 0;
            }
        }

        // Uses the pressed colour while tipPressed is set, so the link changes colour under the
        // finger.
        int color = (tipPressed ? -65536 : -16022292);
        textPaint.setColor(color);
        Graphics.getInstance(gl).drawString(gl, tipText, x, y, 6, textPaint);
        // The underline is measured on the base text only, so it does not stretch as '>' marks are
        // added.
        Graphics.getInstance(gl).drawLine(gl, x, GameUtil.getTextHeight(textPaint) / 2 + y + 1,
                (x + GameUtil.getTextWidth(textPaint, "点击跳转到充值界面进行充值")),
                GameUtil.getTextHeight(textPaint) / 2 + y + 1, color);

        // Captured only on the first draw, using the text as it is at that moment. The tap area
        // then stays fixed for the life of this instance.
        if (tipBounds == null) {
            tipBounds = new int[]{x, y - GameUtil.getTextHeight(textPaint) / 2 - 2, GameUtil.getTextWidth(textPaint, tipText), GameUtil.getTextHeight(textPaint) + 4};
        }
    }


    /**
     * Applies claim status from the server. For each known id, it looks for the first object
     * holding that id as a key. A value of -1 sets the count to 0 and a value of 1 marks the id
     * claimed, and either one stops the search. Then it shows the badge if any non-expired entry
     * has a slot with progress but no claim.
     */
    public static void parseStatusData(JSONArray jsonArray) {
        try {
            if (jsonArray != null) {
                for (int i = 0; activityIds != null && i < activityIds.length; i++) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(j);
                        // optInt returns 0 when the key is absent. An object without the id
                        // therefore also sets the count to 1 and lets the search continue.
                        if (jsonObject.optInt("" + activityIds[i], 0) == -1) {
                            rewardCounts[activityIds[i] - 1] = 0;
                            break;
                        } else if (jsonObject.optInt("" + activityIds[i], 0) == 1) {
                            rewardClaimed[activityIds[i] - 1] = true;
                            break;
                        } else if (jsonObject.optInt("" + activityIds[i], 0) == 0) {
                            rewardCounts[activityIds[i] - 1] = 1;
                        }
                    }
                }
            }

            boolean hasReward = false;
            for (int i = 0; activities != null && i < activities.length; i++) {
                for (int j = 0; activities[i].requirements != null && j < activities[i].requirements.length; j++) {
                    if (!activities[i].expired && activities[i].progress[j] > 0 && !activities[i].claimed[j]) {
                        hasReward = true;
                        break;
                    }
                }
                if (hasReward) {
                    break;
                }
            }
            if (hasReward) {
                PowerPanel.getCurrent().setFunctionVisible(59, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new array one longer than the input, or a one-element array when the input is
     * null. The input array is not modified.
     */
    private static ActivityEntry[] appendActivity(ActivityEntry[] entries, ActivityEntry newEntry) {
        ActivityEntry[] result;
        if (entries == null) {
            result = new ActivityEntry[]{newEntry};
        } else {
            result = new ActivityEntry[entries.length + 1];
            System.arraycopy(entries, 0, result, 0, entries.length);
            result[result.length - 1] = newEntry;
        }
        return result;
    }

    /** A level has risen: level rows accept anything at or above their threshold. */
    public static void onRefreshB(int level) {
        if (isDataMissing()) {
            return;
        }
        // Stops after the first row granted. checkThresholdTrigger applies the same test to every
        // row.
        for (int i = 0; i < activityIds.length; i++) {
            if (activityTypes[i] == TYPE_LEVEL && (rewardCounts[i] <= 0 || !rewardClaimed[i])) {
                if (level >= activityThresholds[i]) {
                    grantReward(activityIds[i]);
                    return;
                }
            }
        }
    }

    /**
     * Grants the first type-3 row whose threshold equals the given value exactly.
     */
    public static void checkTypeTrigger(int recharge) {
        if (isDataMissing()) {
            return;
        }
        for (int i = 0; i < activityIds.length; i++) {
            if (activityTypes[i] == TYPE_RECHARGE && (rewardCounts[i] <= 0 || !rewardClaimed[i])) {
                if (recharge == activityThresholds[i]) {
                    grantReward(activityIds[i]);
                    return;
                }
            }
        }
    }

    /**
     * Stores the server activity rows and appends their derived fields to the group arrays, then
     * rebuilds the entry list in full.
     */
    public static void parseActivityData(JSONArray jsonArray) {
        com.eldato.XianMo_OL.DebugLog.verbose(logTag, "getExchangeActiviteData----jsonArray ==>" + jsonArray);
        if (jsonArray != null) {
            // Replaces the raw rows and restarts the group id list. If jsonArray is null, the
            // previous raw rows are processed again below.
            rawActivityData = new String[(jsonArray).length()][];
            activityGroupIdList = null;
            for (int i = 0; i < (jsonArray).length(); i++) {
                JSONArray innerArray = (jsonArray).optJSONArray(i);
                for (int j = 0; (innerArray) != null && j < (innerArray).length(); j++) {
                    com.eldato.XianMo_OL.DebugLog.verbose(logTag, "array.optString(j) ==>" + (innerArray).optString(j));
                    rawActivityData[i] = GameUtil.appendString(rawActivityData[i], (innerArray).optString(j));
                }
                // Column 0 must parse as the group id, and each row must have at least one
                // element.
                activityGroupIdList = GameUtil.appendInt(activityGroupIdList, GameUtil.parseInt((rawActivityData)[i][0]));
            }
        }
        if (rawActivityData != null) {
            for (int i = 0; i < rawActivityData.length; i++) {
                // Each value is appended after whatever the array already holds, so the file's
                // groups come before the server's.
                activityGroupIds = GameUtil.appendInt(activityGroupIds, GameUtil.parseInt((rawActivityData)[i][0]));
                activityRuleTexts = GameUtil.appendString(activityRuleTexts, (rawActivityData)[i][1]);
                activityTimeTexts = GameUtil.appendString(activityTimeTexts, "活动时间：" + (rawActivityData)[i][2]);
                // "|" splits the text into lines when NoteView.setText is given "|" as the
                // separator.
                activityDetailTexts = GameUtil.appendString(activityDetailTexts, "活动时间：" + (rawActivityData)[i][2] + "|活动规则：" + (rawActivityData)[i][3]);
                endTimes = com.eldato.XianMo_OL.CommonUtil.appendLong(endTimes, GameUtil.parseLong((rawActivityData)[i][4]));
                activityStartTimes = com.eldato.XianMo_OL.CommonUtil.appendLong(activityStartTimes, GameUtil.parseLong((rawActivityData)[i][5]));
                activityImagePaths = com.eldato.XianMo_OL.CommonUtil.appendString(activityImagePaths, (rawActivityData)[i][6]);
            }
            com.eldato.XianMo_OL.DebugLog.printStrings(activityImagePaths, "imgPaths ==>");
        }
        // A full rebuild is needed so that new ActivityEntry objects see the updated arrays.
        rebuildActivityList(true);
    }

    /**
     * With fullRebuild false, the list is left as it is and currentIndex moves to the first entry
     * with unclaimed progress in a non-expired slot. With true, the entries are rebuilt from
     * activityGroupIds.
     */
    private static void rebuildActivityList(boolean fullRebuild) {
        ActivityEntry[] tempActivities = null;
        if (!fullRebuild) {
            boolean hasReward = false;
            for (int i = 0; activities != null && i < activities.length; i++) {
                ActivityEntry activity = activities[i];
                for (int j = 0; (activity).progress != null && j < (activity).progress.length; j++) {
                    if (activities[i].progress[j] > 0 && !(activity).expired && !(activity).claimed[j]) {
                        hasReward = true;
                        currentIndex = i;
                        break;
                    }
                }
                if (hasReward) {
                    return;
                }
            }
            // Both paths of the non-full branch end here, so nothing below runs. If no claimable
            // entry is found, currentIndex keeps its value.
            return;
        }
        // Starts from null so the ordered passes below append into a fresh array.
        activities = null;
        for (int i = 0; activityGroupIds != null && i < activityGroupIds.length; i++) {
            // Calling getInstance here creates the view if needed, and also marks it open and
            // active and resets loadState to 0.
            ActivityEntry newActivity = new ActivityEntry(
                    Objects.requireNonNull(ExchangeActivityView.getInstance(App.getInstance().getActivity())), activityGroupIds[i]);
            if (newActivity.available) {
                tempActivities = appendActivity(tempActivities, newActivity);
            }
        }
        // Without server group ids, the file order is kept. Otherwise entries are placed in three
        // passes: first timed, non-expired entries with no expireTimer, then timed, non-expired
        // entries with an expireTimer, then expired timed entries and all untimed entries, each
        // pass in file order.
        if (activityGroupIdList == null || activityGroupIdList.length <= 0) {
            activities = tempActivities;
        } else {
            for (int i = 0; tempActivities != null && i < tempActivities.length; i++) {
                if (tempActivities[i].timed && !tempActivities[i].expired && tempActivities[i].expireTimer == null) {
                    activities = appendActivity(activities, tempActivities[i]);
                }
            }
            for (int i = 0; tempActivities != null && i < tempActivities.length; i++) {
                if (tempActivities[i].timed && !tempActivities[i].expired && tempActivities[i].expireTimer != null) {
                    activities = appendActivity(activities, tempActivities[i]);
                }
            }
            for (int i = 0; tempActivities != null && i < tempActivities.length; i++) {
                if (tempActivities[i].timed) {
                    if (tempActivities[i].expired) {
                        activities = appendActivity(activities, tempActivities[i]);
                    }
                } else {
                    activities = appendActivity(activities, tempActivities[i]);
                }
            }
        }
    }

    /**
     * Grants every type-5 row whose threshold the level reaches, not just the first. For example,
     * level 30 with thresholds 10, 20 and 40 grants the first two.
     */
    public static void checkThresholdTrigger(int level) {
        if (isDataMissing()) {
            return;
        }
        for (int i = 0; i < activityIds.length; i++) {
            if (activityTypes[i] == TYPE_LEVEL && (rewardCounts[i] <= 0 || !rewardClaimed[i])) {
                if (level >= activityThresholds[i]) {
                    grantReward(activityIds[i]);
                }
            }
        }
    }

    public static ExchangeActivityView getCurrent() {
        return instance;
    }

    /**
     * Checks every row. Type-4 rows grant when state reaches the threshold. Type-0 rows grant for
     * any state above 0.
     */
    public static void checkStateTrigger(int state) {
        if (isDataMissing()) {
            return;
        }
        for (int i = 0; i < activityIds.length; i++) {
            if (activityTypes[i] == TYPE_LOGIN && (rewardCounts[i] <= 0 || !rewardClaimed[i])) {
                if (state >= activityThresholds[i]) {
                    grantReward(activityIds[i]);
                }
            }
            if (activityTypes[i] == TYPE_NONE && (rewardCounts[i] <= 0 || !rewardClaimed[i])) {
                if (state > 0) {
                    grantReward(activityIds[i]);
                }
            }
        }
    }

    /**
     * Grants every type-1 row whose threshold the given day reaches.
     */
    public static void checkDailyTrigger(int day) {
        if (isDataMissing()) {
            return;
        }
        for (int i = 0; i < activityIds.length; i++) {
            if (activityTypes[i] == TYPE_DAILY && (rewardCounts[i] <= 0 || !rewardClaimed[i])) {
                if (day >= activityThresholds[i]) {
                    grantReward(activityIds[i]);
                }
            }
        }
    }

    /**
     * Parses /data/exchange.txt into the row and group tables. Tab-separated rows are read between
     * "vantages:" and "end", and between "info:" and "end".
     */
    public static void loadExchangeFile() {
        String content = GameUtil.readTextFile("/data/exchange.txt");
        // Parses only while activityIds is null. resetAll makes that true again.
        if (content != null && activityIds == null) {
            String[][] vantages = GameUtil.parseSection(content, "vantages:", "end", null, "\t");
            com.eldato.XianMo_OL.DebugLog.printStringMatrix(vantages, "vantagesData ==>");
            String[][] infos = GameUtil.parseSection(content, "info:", "end", null, "\t");
            clearData();
            if (vantages != null) {
                activityConditions = new int[(vantages).length][][];
                for (int i = 0; i < (vantages).length; i++) {
                    activityIds = GameUtil.appendInt(activityIds, GameUtil.parseInt((vantages)[i][0]));
                    activityTypes = GameUtil.appendInt(activityTypes, GameUtil.parseInt((vantages)[i][1]));
                    activityNames = GameUtil.appendString(activityNames, (vantages)[i][2]);
                    activityStates = GameUtil.appendInt(activityStates, GameUtil.parseInt((vantages)[i][3]));
                    activityThresholds = GameUtil.appendInt(activityThresholds, GameUtil.parseInt((vantages)[i][4]));
                    // A condition cell becomes an int matrix: "|" separates groups and ","
                    // separates numbers.
                    activityConditions[i] = GameUtil.splitToIntMatrix((vantages)[i][5], "|", ",");
                }
            }
            if (infos != null) {
                for (int i = 0; i < (infos).length; i++) {
                    activityGroupIds = GameUtil.appendInt(activityGroupIds, GameUtil.parseInt((infos)[i][0]));
                    activityTimeTexts = GameUtil.appendString(activityTimeTexts, "活动时间：" + (infos)[i][1]);
                    // activityTimeTexts[i] matches this row only while the array starts out empty,
                    // which clearData ensures above.
                    activityDetailTexts = GameUtil.appendString(activityDetailTexts, activityTimeTexts[i] + "|活动规则：" + (infos)[i][2]);
                    activityStartTimes = com.eldato.XianMo_OL.CommonUtil.appendLong(activityStartTimes, GameUtil.parseLong((infos)[i][3]));
                    activityRuleTexts = GameUtil.appendString(activityRuleTexts, (infos)[i][4]);
                    // File groups have no remote image path. The picture is found in
                    // exchangeFolder or downloaded in draw.
                    activityImagePaths = com.eldato.XianMo_OL.CommonUtil.appendString(activityImagePaths, "");
                }
                endTimes = activityStartTimes;
            }
            if (activityIds != null) {
                // Allocated at the row count, with all counts 0 and no claims.
                rewardCounts = new int[(activityIds).length];
                rewardClaimed = new boolean[(activityIds).length];
            }
        }
    }

    public static void refreshType(int newTypeId) {
    }

    public static void refreshState(int newStateId) {
    }

    /**
     * Builds the scrolling reward list for activities[index]. index must be a valid position when
     * activities is non-null.
     */
    final void buildRewardPanel(int index) {
        rewardPanel = null;
        rewardCells = null;
        if (activities == null || activities[index].requirements == null) {
            return;
        }
        rewardPanel = new ButtonListener(getContext());
        rewardCells = new RewardListView[activities[index].requirements.length];
        maxTextWidth = 0;
        for (int i = 0; i < activities[index].requirements.length; i++) {
            // Tracks the widest description, which the reward cells can read through this view.
            int textWidth = GameUtil.getTextWidth(textPaint, activities[index].descriptions[i]);
            if (maxTextWidth < textWidth) {
                maxTextWidth = textWidth;
            }
            // Each cell receives its slot number and whether it is the last one.
            rewardCells[i] = new RewardListView(this, getContext(), i, i == activities[index].requirements.length - 1);
            rewardPanel.addItem(rewardCells[i]);
        }
        // The list normally starts 150 pixels below the top. For the VIP activity it sits 70
        // pixels above the bottom, below the cards.
        int panelY = getY() + 150;
        if (activities[index].activityId == vipType) {
            panelY = getY() + getHeight() - 70;
        }
        rewardPanel.setPosition(getX() + 172, panelY);
        // Shows four rows. For example, a 60-pixel frame and a gap of 5 give (60 + 5) * 4 - 5 =
        // 255 pixels.
        rewardPanel.setSize(this.itemFrame.getWidth() + 10, (this.itemFrame.getHeight() + itemGap) * 4 - itemGap);
        rewardPanel.setScrollMode(0);
        // 滚动到第一个可领取的奖励
        for (int i = 0; i < activities[index].requirements.length; i++) {
            if (activities[index].progress[i] > 0 && !activities[index].claimed[i]) {
                // The offset is the slot number times the row pitch. For example, slot 2 with a
                // 65-pixel pitch scrolls to 130.
                rewardPanel.scrollTo(i * (this.itemFrame.getHeight() + itemGap));
                return;
            }
        }
    }

    /**
     * Sends claim request 2651 for a reward id. The result comes back to NetResultCallback for
     * this view.
     */
    final void sendClaimRequest(int rewardId) {
        try {
            // Set first so that onTouch ignores input while the request is in flight.
            requestPending = true;
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            // The payload is the action code as a short, then the user id as UTF (an empty string
            // when it is null), then the reward id as an int.
            dataStream.writeShort(2651);
            dataStream.writeUTF(com.eldato.XianMo_OL.GameData.userId != null ? com.eldato.XianMo_OL.GameData.userId : "");
            dataStream.writeInt(rewardId);
            com.eldato.XianMo_OL.NetRequest.send(2651, byteStream.toByteArray(), new NetResultCallback(this),
                    "发送公测活动信息请求编号 act = 2651  编号 =》"
                    + rewardId, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // Once the view is showing, every path returns true, so touches never reach what lies
        // behind it.
        if (!isShowing()) {
            return false;
        }
        if (requestPending) {
            return true;
        }
        // Touch goes first to the close button, then the tabs, then the reward list. Each one
        // consumes the event if it handles it.
        if (popupWindow != null && popupWindow.onTouch(event)) {
            return true;
        }
        if (tabPanel != null && tabPanel.onTouch(event)) {
            return true;
        }
        // The reward list only sees touches that fall inside its own rectangle.
        if (rewardPanel != null
                && GameUtil.hitTest(rewardPanel.getX(), rewardPanel.getY(),
                rewardPanel.getWidth(), rewardPanel.getHeight(), (int) event.getX(),
                (int) event.getY(), 0, 0)
                && rewardPanel.onTouch(event)) {
            return true;
        }
        if (activities == null) {
            return true;
        }
        // For ids A, B and D, pressing inside tipBounds marks the link pressed, and releasing
        // there opens UI 45.
        if ((activities[currentIndex].activityId == STATE_A ||
                this.activities[currentIndex].activityId == STATE_B ||
                this.activities[currentIndex].activityId == STATE_D)
                && this.tipBounds != null
                && GameUtil.hitTest(this.tipBounds[0],
                this.tipBounds[1], this.tipBounds[2], this.tipBounds[3],
                (int) event.getX(), (int) event.getY(), 0, 0)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                tipPressed = true;
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                CityScene.getInstance().openUI(45, 0, 0);
                tipPressed = false;
                return true;
            }
        }
        // Any action inside the VIP card area opens UI 45 right away, including the initial down
        // event.
        if (this.activities[currentIndex].activityId == vipType
                && this.claimButtonBounds != null
                && GameUtil.hitTest(this.claimButtonBounds[0],
                this.claimButtonBounds[1], this.claimButtonBounds[2],
                this.claimButtonBounds[3], (int) event.getX(),
                (int) event.getY(), 0, 0)) {
            CityScene.getInstance().openUI(45, 0, 0);
            return true;
        }
        // Handled like the tip link, but releasing opens page type 75.
        if (this.activities[currentIndex].activityId == TYPE_QUERY && queryButtonBounds != null && GameUtil.hitTest(queryButtonBounds[0], queryButtonBounds[1], queryButtonBounds[2], queryButtonBounds[3], (int) event.getX(), (int) event.getY(), 0, 0)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                queryPressed = true;
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                PowerPanel.getCurrent().openPageByType(75);
                queryPressed = false;
                return true;
            }
        }
        // A touch elsewhere clears both pressed states, so a link does not stay coloured after the
        // finger leaves it.
        tipPressed = false;
        queryPressed = false;
        return true;
    }

    @Override
    public void releaseResources() {
        App.getInstance().getImageCache().releaseGroup(getBaseId());
        App.getInstance().getImageCache().releaseGroup(-getBaseId());
        App.getInstance().getImageCache().releaseGroup(getBaseId());
        App.getInstance().getImageCache().releaseGroup(-getBaseId());
        instance = null;
    }

    @Override
    public void close() {
        instance.setClosed(true);
        PowerPanel.currentMenu = this.getParentMenu();
        PowerPanel.getCurrent().setFunctionOpen(59, false);
        PowerPanel.getCurrent().setFunctionVisible(59, false);
        boolean hasReward = false;
        for (int i = 0; activities != null && i < activities.length; i++) {
            for (int j = 0; activities[i].requirements != null && j < activities[i].requirements.length; j++) {
                if (!activities[i].expired && activities[i].progress[j] > 0 && !activities[i].claimed[j]) {
                    hasReward = true;
                    break;
                }
            }
            if (hasReward) {
                break;
            }
        }
        if (hasReward) {
            PowerPanel.getCurrent().setFunctionVisible(59, true);
        }
        if (activityGroupIdList != null) {
            for (int i = 0; activities != null && i < activities.length; i++) {
                if (activities[i].timed && activities[i].sprite == null) {
                    activities[i].sprite = null;
                }
            }
        }
        // Runs last, so instance is still set for the setClosed call at the top of this method.
        releaseResources();
    }

    /**
     * Runs on the first draw after getInstance. It loads all images, centres the view on the
     * background's size and builds the tabs, reward list and close button.
     */
    private void initImages() {
        this.imagePending = true;
        this.background = ImageLoader.load("/ui/gchdbg03.png", -getBaseId());
        // Centring: on an 800x480 screen with a 600x400 background, the view sits at (100, 40).
        setPosition((Graphics.getScreenWidth() - this.background.getWidth()) / 2, (Graphics.getScreenHeight() - this.background.getHeight()) / 2);
        setSize(this.background.getWidth(), this.background.getHeight());
        this.btnNormal = ImageLoader.load("/btn/menu_btn01.png", getBaseId());
        this.btnPressed = ImageLoader.load("/btn/menu_btn01press.png", getBaseId());
        this.btnNormalTiled = ImageLoader.loadTiled("/btn/menu_btn01.png", getBaseId(), true);
        this.btnPressedTiled = ImageLoader.loadTiled("/btn/menu_btn01press.png", getBaseId(), true);
        this.closeIcon = ImageLoader.load("/btn/menu_close.png", getBaseId());
        this.closePressIcon = ImageLoader.load("/btn/menu_closepress.png", getBaseId());
        this.selectedFrame = ImageLoader.load("/ui/sysbg03.png", getBaseId());
        this.itemFrame = ImageLoader.load("/ui/gchdbg01.png", getBaseId());
        this.panelImage2 = ImageLoader.load("/ui/gchdbg02.png", getBaseId());
        this.vipBackground = ImageLoader.load("/ui/vipbg06.png", getBaseId());
        this.vipFrames = new Image[3];
        this.rewardTexts = new NoteView[3];
        for (int i = 0; i < this.vipFrames.length; i++) {
            // Card i uses vipbg05, vipbg04 and vipbg03 for i equal to 0, 1 and 2.
            this.vipFrames[i] = ImageLoader.load("/ui/vipbg0" + (5 - i) + ".png", getBaseId());
        }
        this.iconYuanLing = ImageLoader.load("/ui/menu_icon_yl.png", getBaseId());
        this.iconYuanBao = ImageLoader.load("/ui/menu_icon_yb.png", getBaseId());
        // The cost icon is the same image object as the yuanbao icon.
        this.coinIcon = this.iconYuanBao;
        this.iconTongLing = ImageLoader.load("/ui/menu_icon_tl.png", getBaseId());
        this.iconShuiWen = ImageLoader.load("/ui/menu_icon_sw.png", getBaseId());
        this.iconYuanLe = ImageLoader.load("/ui/menu_icon_yuel.png", getBaseId());
        this.iconPiYu = ImageLoader.load("/ui/menu_icon_py.png", getBaseId());
        this.iconShaBaFu = ImageLoader.load("/ui/menu_icon_sbf.png", getBaseId());
        this.iconYuYanZhou = ImageLoader.load("/ui/menu_icon_yyz.png", getBaseId());
        this.menuIcons = new Image[]{this.iconYuanLing, this.iconShuiWen, this.iconYuanBao, this.iconPiYu, this.iconTongLing, this.iconShaBaFu, this.iconYuanLe, this.iconYuYanZhou};
        this.footerImage = ImageLoader.load("/ui/gchdbg04.png", getBaseId());
        // Reset to 0 before the partial rebuild, so the view opens on the first entry with a
        // claimable reward, or on the first tab if there is none.
        ExchangeActivityView.currentIndex = 0;
        rebuildActivityList(false);
        initTabPanel();
        buildRewardPanel(ExchangeActivityView.currentIndex);
        this.popupWindow = CommonUtil.createButton(getContext(), this.popupWindow, "", this.closeIcon, this.closePressIcon);
        this.popupWindow.setPosition(getX() + this.background.getWidth() - this.popupWindow.getWidth(), getY());
        this.popupWindow.setListener(new DialogCloseListener(this));
        // Marks loading done. Only then does draw render anything.
        this.loadState = 1;
    }

    /**
     * Builds one tab per entry and places the list 12 pixels from the left and 44 from the top. It
     * does nothing when there are no activities.
     */
    private void initTabPanel() {
        if (ExchangeActivityView.activities == null) {
            return;
        }
        this.tabPanel = new ButtonListener(getContext());
        this.activityTabs = new MenuItemView[ExchangeActivityView.activities.length];
        for (int i = 0; ExchangeActivityView.activities != null && i < ExchangeActivityView.activities.length; i++) {
            this.activityTabs[i] = new MenuItemView(this, getContext(), i, i == ExchangeActivityView.activities.length - 1);
            this.tabPanel.addItem(this.activityTabs[i]);
        }
        this.tabPanel.setPosition(getX() + 12, getY() + 44);
        // Eight tab rows are visible at once.
        this.tabPanel.setSize(129, (this.selectedFrame.getHeight() + itemGap) * 8);
        this.tabPanel.setScrollMode(0);
    }

    /**
     * Card background, drawn scaled three times side by side for the VIP activity.
     */
    private Image vipBackground;
    private Image[] vipFrames;
    private Image iconYuanLing;
    private Image iconYuanBao;
    private Image iconTongLing;
    private Image iconShuiWen;


    private Image iconYuanLe;
    private Image iconPiYu;
    private Image iconShaBaFu;
    private Image iconYuYanZhou;

    /**
     * VIP 区域的点击范围
     * 0 - x
     * 1 - y
     * 2 - width
     * 3 - height
     */
    private int[] claimButtonBounds;

    private int[] queryButtonBounds;  // 活动咨询按钮: 点击跳转到活动咨询
    private boolean queryPressed;     // 活动咨询按钮按下状态

    /**
     * One benefit text per VIP card, created lazily on the first VIP draw and then reused.
     */
    private NoteView[] rewardTexts;

    @Override
    public void draw(GL10 gl) {
        if (this.loadState == 0) {
            initImages();
        }
        if (this.loadState != 1) {
            return;
        }
        this.background.draw(gl, getX(), getY(), 20);
        if (this.popupWindow != null) {
            this.popupWindow.draw(gl);
        }
        if (ExchangeActivityView.activities != null) {
            int textX = getX() + 172;
            int textY = getY() + 55;
            int textWidth = this.itemFrame.getWidth();
            // Height of the description area. It is 88 by default and 300 for TYPE_SPECIAL.
            int textHeight = 88;
            if (ExchangeActivityView.activities[ExchangeActivityView.currentIndex].activityId == TYPE_SPECIAL) {
                textHeight = 300;
            }
            if (this.descriptionText == null) {
                this.descriptionText = new NoteView(getContext(), this.textPaint, getBaseId());
                this.descriptionText.setLocation(textX, textY);
                this.descriptionText.setArea(textWidth, textHeight);
                this.descriptionText.setLineGap(10);
                this.descriptionText.setText(ExchangeActivityView.activities[ExchangeActivityView.currentIndex].label, "|", -256);
            }

            int descriptionDrawHeight = 0;
            if (this.descriptionText != null) {
                this.descriptionText.render(gl, 0, 0, 255);
                // The tip starts 8 pixels right of the time text and is centred on the first text
                // line.
                if (ExchangeActivityView.activities[ExchangeActivityView.currentIndex].activityId == STATE_A ||
                        ExchangeActivityView.activities[ExchangeActivityView.currentIndex].activityId == STATE_B ||
                        ExchangeActivityView.activities[ExchangeActivityView.currentIndex].activityId == STATE_D) {
                    drawTip(gl, GameUtil.getTextWidth(this.textPaint, activityTimeTexts[ExchangeActivityView.currentIndex]) + textX + 8,
                            GameUtil.getTextHeight(this.textPaint) / 2 + textY - 3);
                }
                // Content height positions the cards, hints and picture that follow the
                // description.
                descriptionDrawHeight = this.descriptionText.getContentHeight();
            }


            if (activities[currentIndex].activityId == vipType) {
                float vipBgScaleX;
                // Disabled VIP entries get slightly larger cards: 0.65 of the background size
                // instead of 0.6.
                if (!activities[currentIndex].enabled) {
                    vipBgScaleX = 0.65F;
                } else {
                    vipBgScaleX = 0.6F;
                }
                for (int i = 0; vipFrames != null && i < vipFrames.length; i++) {
                    int vipBgDrawW = (int) (vipBackground.getWidth() * vipBgScaleX);
                    int vipBgDrawH = (int) (vipBackground.getHeight() * vipBgScaleX);
                    // Cards step by their scaled width plus 7. For example, a 200-pixel background
                    // at 0.6 gives 120-pixel cards at x offsets -5, 122 and 249.
                    int vipBgDrawX = textX - 5 + (vipBgDrawW + 7) * i;
                    int vipBgDrawY = textY + descriptionDrawHeight;
                    vipBackground.drawRegion(gl, 0, 0, vipBackground.getWidth(), vipBackground.getHeight(), 0,
                            vipBgDrawX, vipBgDrawY, 20,
                            255, vipBgScaleX, vipBgScaleX);
                    vipFrames[i].drawRegion(gl, 0, 0, vipFrames[i].getWidth(), vipFrames[i].getHeight(), 0,
                            vipBgDrawX + vipBgDrawW / 2, vipBgDrawY + 9,
                            17, 255, 0.6D, 0.6D);
                    if (rewardTexts[i] == null) {
                        textPaint.setTextSize(12F);
                        rewardTexts[i] = new NoteView(getContext(), textPaint, getBaseId());
                        rewardTexts[i].setLocation(vipBgDrawX + 10, vipBgDrawY + 36);
                        rewardTexts[i].setArea(vipBgDrawW - 20, 140);
                        // Cards 0 to 2 show VipData entries 1 to 3, for both texts and prices.
                        rewardTexts[i].setText(VipData.benefitTexts[i + 1], "|", -16777216);
                    }
                    if (rewardTexts[i] != null) {
                        rewardTexts[i].render(gl, 0, 0, 255);
                    }
                    int kaiTongX = vipBgDrawX + vipBgDrawW - 20;
                    int kaiTongY = vipBgDrawY + vipBgDrawH - 20;
                    textPaint.setTextSize(15F);
                    textPaint.setColor(-16777216);
                    Graphics.getInstance(gl).drawString(gl, "所需",
                            kaiTongX, kaiTongY,
                            33, textPaint);
                    Graphics.getInstance(gl).drawString(gl,
                            VipData.prices[i + 1] + "元",
                            kaiTongX, kaiTongY,
                            17, textPaint);
                    // Recorded once. The area spans all three cards: with 120-pixel cards, (120 +
                    // 7) * 3 - 7 = 374 pixels wide.
                    if (i == 0 && claimButtonBounds == null) {
                        claimButtonBounds = new int[]{vipBgDrawX, vipBgDrawY, (vipBgDrawW + 7) * 3 - 7, vipBgDrawH};
                    }
                }
                textPaint.setTextSize(15F);
            }

            if (this.rewardPanel != null) {
                if (activities[currentIndex].enabled) {
                    // The hint sits 5 pixels above the reward list unless id B or C moves it.
                    int hintY = this.rewardPanel.getY() - 5;

                    if (ExchangeActivityView.activities[ExchangeActivityView.currentIndex].activityId == STATE_B) {
                        hintY = (int) (hintY - ((float) this.vipBackground.getHeight() * 0.6F + 10.0F));
                    } else if (ExchangeActivityView.activities[ExchangeActivityView.currentIndex].activityId == STATE_C && this.descriptionText != null) {
                        hintY = textY + descriptionDrawHeight - 10;
                    }
                    // A running cooldownTimer shows the end countdown. Otherwise a positive
                    // publishTime shows the notice that the expired activity is hidden after one
                    // day.
                    if (ExchangeActivityView.activities != null && ExchangeActivityView.activities[ExchangeActivityView.currentIndex] != null && ExchangeActivityView.activities[ExchangeActivityView.currentIndex].cooldownTimer != null) {
                        int hintRightX = textX + textWidth;
                        int infoPanelFooterY = textHeight + 5 + textY;
                        this.textPaint.setColor(-16711681);
                        String timeText = ExchangeActivityView.activities[ExchangeActivityView.currentIndex].cooldownTimer.formatTime(0, true);
                        if (timeText != null) {
                            Graphics.getInstance(gl).drawString(gl, "活动结束倒计时：" + timeText, this.rewardPanel.getX() + this.rewardPanel.getWidth() - 10, hintY, 40, this.textPaint);
                        }
                    } else if (ExchangeActivityView.activities[ExchangeActivityView.currentIndex].publishTime > 0L) {
                        this.textPaint.setColor(-16711681);
                        Graphics.getInstance(gl).drawString(gl, "一天后不显示此过期活动", this.rewardPanel.getX() + this.rewardPanel.getWidth() - 10, hintY, 40, this.textPaint);
                    }
                } else if (ExchangeActivityView.activities[ExchangeActivityView.currentIndex].activityId == STATE_B && CardFaceValueRequest.serverZone == 2) {
                    this.textPaint.setColor(-16711681);
                    Graphics.getInstance(gl).drawString(gl, "领取活动已结束", this.rewardPanel.getX() + this.rewardPanel.getWidth() - 10, textY + descriptionDrawHeight - 10, 40, this.textPaint);
                }
            } else if (ExchangeActivityView.activities[ExchangeActivityView.currentIndex].timed && ExchangeActivityView.activities[ExchangeActivityView.currentIndex].enabled) {
                this.textPaint.setColor(-16711681);
                int infoPanelBottomX = this.descriptionText.x + this.descriptionText.getWidth();
                int infoPanelFooterY = this.descriptionText.y + this.descriptionText.getContentHeight() + 10;
                if (ExchangeActivityView.activities[ExchangeActivityView.currentIndex].expireTimer == null) {
                    if (ExchangeActivityView.activities[ExchangeActivityView.currentIndex].cooldownTimer != null) {
                        int hintRightX = textX + textWidth;
                        int infoPanelFooterY2 = textHeight + 5 + textY;
                        String timeText = ExchangeActivityView.activities[ExchangeActivityView.currentIndex].cooldownTimer.formatTime(0, true);
                        if (timeText != null) {
                            Graphics.getInstance(gl).drawString(gl, "活动结束倒计时：" + timeText, infoPanelBottomX, infoPanelFooterY, 40, this.textPaint);
                        }
                    } else {
                        Graphics.getInstance(gl).drawString(gl, "活动已结束", infoPanelBottomX, infoPanelFooterY, 40, this.textPaint);
                    }
                } else {
                    String timeText = ExchangeActivityView.activities[ExchangeActivityView.currentIndex].expireTimer.formatTime(0, true);
                    if (timeText != null) {
                        Graphics.getInstance(gl).drawString(gl, "活动开始倒计时：" + timeText, infoPanelBottomX, infoPanelFooterY, 40, this.textPaint);
                    }
                }
            }

            this.tabPanel.draw(gl);
            // The reward list is hidden for TYPE_SPECIAL and for disabled entries, although
            // onTouch can still deliver touches to it.
            if ((ExchangeActivityView.activities[ExchangeActivityView.currentIndex].activityId != TYPE_SPECIAL) && this.activities[currentIndex].enabled) {
                if (this.rewardPanel != null) {
                    this.rewardPanel.draw(gl);
                }
            }

            if (ExchangeActivityView.activities[ExchangeActivityView.currentIndex].activityId == TYPE_QUERY) {
                int infoPanelRightX = this.descriptionText.x + this.descriptionText.getWidth();
                int infoPanelFooterY = this.descriptionText.y + this.descriptionText.getContentHeight() + 10;

                // Same blink cycle as drawTip: one '>' every fourth frame, back to the base text
                // after seven.
                if (CityScene.frameCounter % 4 == 0) {
                    queryText += ">";
                    queryBlinkCount++;
                    if (queryBlinkCount >= queryBlinkMax) {
                        queryText = "点击跳转到活动咨询";
                        queryBlinkCount = 0;
                    }
                }

                int color = (queryPressed ? -65536 : -16711681);
                textPaint.setColor(color);
                // Right-aligned against the width of the base text plus seven '<'. This leaves
                // room for the '>' suffix inside the panel's right edge.
                int textBaseX = infoPanelRightX - GameUtil.getTextWidth(this.textPaint, "点击跳转到活动咨询<<<<<<<");
                Graphics.getInstance(gl).drawString(gl, queryText, textBaseX, infoPanelFooterY,
                        36, textPaint);
                Graphics.getInstance(gl).drawLine(gl, textBaseX, infoPanelFooterY + 1,
                        (textBaseX + GameUtil.getTextWidth(this.textPaint, "点击跳转到活动咨询")),
                        infoPanelFooterY + 1, color);

                // Captured once, around the base text. It is used by onTouch for the query link.
                if (queryButtonBounds == null) {
                    queryButtonBounds = new int[]{
                            textBaseX - 2,
                            infoPanelFooterY - GameUtil.getTextHeight(this.textPaint) - 2,
                            GameUtil.getTextWidth(this.textPaint, "点击跳转到活动咨询") + 4,
                            GameUtil.getTextHeight(this.textPaint) + 2
                    };
                }
            }

            // imagePending is cleared first, so a timed entry without a picture tries the cache or
            // a download only once per initImages.
            if (ExchangeActivityView.activities[ExchangeActivityView.currentIndex].timed && ExchangeActivityView.activities[ExchangeActivityView.currentIndex].sprite == null && this.imagePending) {
                this.imagePending = false;
                if (CommonUtil.fileExists(this.exchangeFolder + ExchangeActivityView.activities[ExchangeActivityView.currentIndex].activityId + ".jpg") || CommonUtil.fileExists(this.exchangeFolder + ExchangeActivityView.activities[ExchangeActivityView.currentIndex].activityId + ".png")) {
                    com.eldato.XianMo_OL.DebugLog.verbose(ExchangeActivityView.logTag, "从内存卡中读取：" + this.exchangeFolder + ExchangeActivityView.activities[ExchangeActivityView.currentIndex].activityId + ".jpg");
                    // Reads the .jpg first and falls back to the .png when the .jpg read returns
                    // null.
                    byte[] imageData = CommonUtil.readBytes(this.exchangeFolder + ExchangeActivityView.activities[ExchangeActivityView.currentIndex].activityId + ".jpg");
                    if (imageData == null) {
                        imageData = CommonUtil.readBytes(this.exchangeFolder + ExchangeActivityView.activities[ExchangeActivityView.currentIndex].activityId + ".png");
                    }
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                    // Pictures larger than 480x230 shrink by the smaller ratio, keeping their
                    // aspect. For example, 960x230 gives ratios 0.5 and 1.0, so 0.5 is used and
                    // the result is 480x115.
                    float widthRatio = 480.0F / (float) bitmap.getWidth();
                    float heightRatio = 230.0F / (float) bitmap.getHeight();
                    // 超出 480x230 时按较小的比例缩小
                    if (widthRatio < 1.0F || heightRatio < 1.0F) {
                        if (widthRatio > heightRatio) {
                            widthRatio = heightRatio;
                        }
                        bitmap = GameUtil.scaleBitmap(bitmap, (int) ((float) bitmap.getWidth() * widthRatio), (int) ((float) bitmap.getHeight() * widthRatio));
                    }
                    ExchangeActivityView.activities[ExchangeActivityView.currentIndex].sprite = new Image(bitmap);
                } else {
                    com.eldato.XianMo_OL.DebugLog.verbose(ExchangeActivityView.logTag, "从服务器上下载");
                    // The activity id goes in as the url argument and the entry's tip as the file
                    // name.
                    this.downloadTexture(ExchangeActivityView.activities[ExchangeActivityView.currentIndex].activityId + "", ExchangeActivityView.activities[ExchangeActivityView.currentIndex].tip);
                }
            }

            if (ExchangeActivityView.activities[ExchangeActivityView.currentIndex].sprite != null) {
                // The picture is centred horizontally on the description area, 20 pixels plus one
                // text line below its content.
                int spriteX = this.descriptionText.x + this.descriptionText.getWidth() / 2;
                int spriteY = this.descriptionText.y + this.descriptionText.getContentHeight() + 20 + GameUtil.getTextHeight(this.textPaint);
                ExchangeActivityView.activities[ExchangeActivityView.currentIndex].sprite.draw(gl, spriteX, spriteY, 17);
            }
        }
    }

}
