/*
 * Shows a full-screen reward window with four pages: login rewards, activity, challenge rewards
 * and achievements. `draw` runs every frame and picks the page from the `stage` byte. The first
 * `draw` after `show` (stage 0) loads images and reward tables from `FunctionOpener`, builds the
 * controls, lists and listeners, then opens the first page with something claimable. Tab listeners
 * change `stage`, clear `backgroundImage` so the next draw loads the matching picture, and set a
 * dirty flag that makes that page's draw rebuild its list. Claim actions send network requests
 * that set `requestPending`, and while it is set `onTouch` swallows all input. One static instance
 * is shared by `show`, `getInstance` and the listeners, and `release` clears it.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FunctionOpener;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * Only `show` creates windows, since the constructor is private. It stores the one window in the
 * static `instance` field, which the inner listeners reach through `getInstance`.
 */
public class ActivityRewardWindow extends Widget {

    /**
     * Every image this window loads is placed in the `ImageLoader` group with this id, and
     * `release` frees that group and its negative.
     */
    public int getPageId() {
        return 1026;
    }

    static final String logTag = ActivityRewardWindow.class.getSimpleName() + " ";
    private Image closeImage;
    private Image closePressImage;
    Image buttonImage;
    Image buttonPressImage;
    Image buttonNormalStyle;
    Image buttonPressStyle;
    private Image panelBg;
    Image backgroundImage;
    Image cardBg;
    private Image backButtonImage;
    private Image backButtonPressImage;
    Image tabBg;
    private Image helpImage01;
    private Image helpImage02;
    private Button2 helpButton;
    Image ylIcon;
    Image pcIcon;
    Image ybIcon;
    Image swIcon;
    Image tlIcon;
    Image yuelIcon;
    Image hydraIcon;
    Image hydraFrame;
    private Image hydraBackground;
    Image rewardBoxBg;
    private Image pointOn;
    private Image pointOff;
    /**
     * One slot per challenge page, each set to either `pointOn` or `pointOff`.
     * `buildChallengeList` allocates the array only on the first build for this instance.
     */
    private Image[] pointImages;
    Image rewardCardBg02;
    Image rewardCardBg03;
    Image rewardCardBg04;
    private Image rewardCardBg05;
    ButtonListener rewardList;
    ButtonListener progressList;
    private Button2 backButton;
    IconButton loginRewardButton;
    IconButton challengeRewardButton;
    IconButton activityButton;
    IconButton achievementButton;
    private Button2[] claimButtons;
    private Button2 collectButton;
    private ButtonListener tabList;
    private ButtonListener tabPanel;
    /**
     * When true, the next `drawActivityPage` rebuilds the reward and progress lists and clears
     * this flag.
     */
    boolean rewardsDirty = false;
    /**
     * When true, the next `drawChallengePage` rebuilds the challenge list and clears this flag.
     */
    boolean challengeDirty;
    /**
     * X of the last ACTION_DOWN inside the challenge list. -1 means no drag is being tracked; it
     * is reset as soon as a page scroll starts, so one drag moves at most one page.
     */
    private int dragStartX2 = -1;
    /**
     * Zero-based challenge page shown by the dots, kept between 0 and pageCount - 1 by the swipe
     * listeners.
     */
    int currentPage;
    private int pageCount;
    /**
     * True from the start of a page-scroll animation until its end listener runs; `onTouch` starts
     * no new scroll while it is set.
     */
    boolean swipePending2 = false;

    /**
     * Closes through the static instance, which is the same object as the enclosing window while
     * it is open.
     */
    class BackListener implements ActionListener {

        public void onClicked(Widget widget) {
            ActivityRewardWindow.getInstance().close();
        }

    }

    /** Shows the page dots of challenge page index. */
    void showChallengePage(int index) {
        updatePointImages(index);
    }

    /**
     * Lights only the dot at `index`. An index outside the array leaves every dot off, and a null
     * array does nothing.
     */
    private void updatePointImages(int index) {
        // 对物品页码显示进行处理
        for (int i = 0; pointImages != null && i < pointImages.length; i++) {
            if (index == i) {
                pointImages[i] = pointOn;
            } else {
                pointImages[i] = pointOff;
            }
        }
    }

    /**
     * Runs when the scroll-back animation ends. It deactivates the list, steps `currentPage` back
     * without going below 0, refreshes the dots, and clears `swipePending2` so the next swipe can
     * start.
     */
    class PageRemoveListener implements ActionListener {

        public void onClicked(Widget widget) {
            if (challengeList != null) {
                challengeList.setActive(false);
            }
            if (currentPage > 0) {
                currentPage--;
            }
            updatePointImages(currentPage);
            swipePending2 = false;
        }

    }

    /**
     *
     * @param degree
     * @param type
     * @param rewards
     * @param index
     */
    final void grantRewards(int degree, int type, int[][][] rewards, int index) {
        // Credits each entry of `rewards[index]` through `GameData` and shows a summary in a
        // message box. Each entry is {type, amount}; types 1 to 6 pick the add call, and
        // experience passes a fixed 7 instead of degree and type. Example: entries {1,500},{2,30}
        // add 500 money and 30 experience and show both amounts joined by a comma. A null
        // `rewards` shows nothing at all.
        String string = "";
        StringBuffer txt = new StringBuffer(string);
        if (rewards != null) {
            if (rewards[index] != null) {
                for (int i = 0; i < rewards[index].length; i++) {
                    // Entries with an amount of zero or less are neither credited nor listed, and
                    // an unknown type code adds nothing to the text.
                    if (rewards[index][i][1] > 0) {
                        if (rewards[index][i][0] == 1) {
                            // 铜钱
                            GameData.getInstance().addMoney(degree, type, rewards[index][i][1]);
                            txt.append("铜钱 +" + rewards[index][i][1]);
                        } else if (rewards[index][i][0] == 2) {
                            // 经验
                            GameData.getInstance().addExp(rewards[index][i][1], 7);
                            txt.append("经验 +" + rewards[index][i][1]);
                        } else if (rewards[index][i][0] == 3) {
                            // 金锭
                            txt.append("金锭 +" + rewards[index][i][1]);
                            GameData.getInstance().addCoin(degree, type, rewards[index][i][1]);
                        } else if(rewards[index][i][0] == 4){
                            //阅历
                            txt.append("阅历 +" + rewards[index][i][1]);
                            GameData.getInstance().addSee(degree, type, rewards[index][i][1]);
                        }else if (rewards[index][i][0] == 5) {
                            //体力
                            txt.append("体力 +" + rewards[index][i][1]);
                            GameData.getInstance().addEnergy(degree, type, rewards[index][i][1]);
                        }else if(rewards[index][i][0] == 6){
                            //声望
                            txt.append("声望 +" + rewards[index][i][1]);
                            GameData.getInstance().addReputation(degree, type, rewards[index][i][1]);
                        }
                        // The separator follows every listed entry that does not sit at the last
                        // array position.
                        if (i < rewards[index].length - 1) {
                            txt.append("，");
                        }
                    }
                }
            }
            // Empty text means `rewards[index]` was null or had no positive entry, so a generic
            // success message is shown instead of an item list.
            if (txt.length() == 0) {
                MessageBox.show("福利", "已成功领取奖励", null);
            } else {
                MessageBox.show("福利", "" + txt, null);
            }
        }
    }

    /**
     * Returns true at the first id whose status is 1. The status lookup is chosen by `type`: 1
     * uses the login-reward status, 2 the progress status, and 3 the challenge status. A null list
     * or any other type gives false.
     */
    private boolean hasPendingOfType(byte[] list, int type) {
        boolean flag = false;
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                if (type == 1) {
                    if (FunctionOpener.getRewardStatus(list[i]) == 1) {
                        return true;
                    }
                } else if (type == 2) {
                    if (FunctionOpener.getProgressStatus(list[i]) == 1) {
                        return true;
                    }
                } else if (type == 3) {
                    if (FunctionOpener.getChallengeStatus(list[i]) == 1) {
                        return true;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Splits ids by the range from `getRewardRange`. Ids where phase[2] - phase[1] is negative
     * come first and the rest after, each group sorted ascending. Ids without a range are dropped,
     * so the result can be shorter than the input, and null input gives an empty array. Example:
     * ids {1,4,3} with differences {0,-1,-2} give low {3,4} and high {1}, so the result is
     * {3,4,1}.
     */
    private byte[] sortRewardIds(byte[] rewardIds) {
        int lowCount = 0;
        int highCount = 0;
        byte[] highArr = null;
        byte[] lowArr = null;
        for (int i = 0; rewardIds != null && i < rewardIds.length; i++) {
            int[] phase = FunctionOpener.getRewardRange(rewardIds[i]);
            if (phase == null) {
                continue;
            }
            if (phase[2] - phase[1] >= 0) {
                highArr = GameUtil.appendByte(highArr, rewardIds[i]);
            } else {
                lowArr = GameUtil.appendByte(lowArr, rewardIds[i]);
            }
        }
        if (highArr != null) {
            highArr = sortBytes(highArr);
            highCount = highArr.length;
        }
        if (lowArr != null) {
            lowArr = sortBytes(lowArr);
            lowCount = lowArr.length;
        }
        // 先放 phase[2] < phase[1] 的，再放其余的
        byte[] result = new byte[highCount + lowCount];
        if (lowArr != null) {
            System.arraycopy(lowArr, 0, result, 0, lowCount);
        }
        if (highArr != null) {
            if (lowArr == null) {
                System.arraycopy(highArr, 0, result, 0, highArr.length);
            } else {
                System.arraycopy(highArr, 0, result, lowCount, highArr.length);
            }
        }
        return result;
    }

    /**
     * 获取对应类型的图像.
     * 1铜钱,2经验,3金锭,4阅历,5体力,6声望
     * @param type
     * @return
     */
    private Image getIconForType(int type) {
        // Codes outside 1 to 6 return null. `drawAchievementPage` then skips that pair's icon and
        // text but still moves on by one slot.
        Image image = null;
        if (type == 2) {
            image = pcIcon;
        } else if (type == 1) {
            image = ylIcon;
        } else if (type == 5) {
            image = tlIcon;
        } else if(type == 6){
            image = swIcon;
        }else if (type == 3) {
            image = ybIcon;
        } else if (type == 4) {
            image = yuelIcon;
        }
        return image;
    }

    /**
     * Draws the achievement page: the collect button, the achieved/claimable count line, a row of
     * reward pairs, the tab list, and the item panel 174 px to its right. `draw` has already
     * painted the background and tab bar before this runs.
     */
    private void drawAchievementPage(GL10 gl10) {
        if (backgroundImage == null) {
            backgroundImage = ImageLoader.loadImage("/ui/cjbg.jpg", getPageId());
        }
        // `buildTabs` keeps only the items whose type matches `currTabIdx`, so the panel must be
        // rebuilt whenever a tab switch sets this flag.
        if (tabsDirty) {
            buildTabs();
            tabsDirty = false;
        }
        if (collectButton != null) {
            collectButton.setPosition(getX() + 430, getY() + 52);
            collectButton.draw(gl10);
        }
        // 绘制当前成就/领奖成就
        paint.setTextSize(15.0F);
        paint.setColor(0xFFF9D117);
        // `claimableCount` comes from `loadImages` and stays -1 until that has run.
        textRenderer.drawText(gl10, "当前成就/领奖成就：" + GameData.getInstance().achievementCount + " / " + claimableCount, getX() + 30, getY()+ 54, 20, paint);

        int startX = getX()+30;
        int posY = getY() + 85;
        int i = 0;
        paint.setColor(0xFFFFFFFF);
        // Each pair is {type, amount}. The slot advances 110 px even for a null or unknown pair,
        // so the remaining pairs keep their fixed columns.
        while (rewardPairs != null && i < rewardPairs.length) {
            if (rewardPairs[i] != null) {
                Image itemIcon = getIconForType(rewardPairs[i][0]);
                if (itemIcon != null) {
                    itemIcon.draw(gl10, startX, posY, 6);
                    String text = "" + rewardPairs[i][1];
                    textRenderer.drawText(gl10, text, startX + itemIcon.getWidth() + 20, posY, 6, paint);
                }
            }
            startX += 110;
            i++;
        }
        if (tabList != null) {
            tabList.setPosition(getX()+12, getY()+108);
            tabList.draw(gl10);
        }
        if (tabPanel != null) {
            tabPanel.setPosition(getX()+12+174, getY()+108);
            tabPanel.draw(gl10);
        }
    }

    /**
     * Lets other code ask for the activity and challenge lists to be rebuilt on their next draw.
     * It does nothing when no window exists.
     */
    public static void markDirty(boolean flag) {
        if (instance != null) {
            instance.rewardsDirty = flag;
            instance.challengeDirty = flag;
        }
    }

    /**
     * 奖励排序 在线激活领取 然后到过期
     *
     * @param numArr
     * @return
     */
    private byte[] sortRewardStates(byte[] numArr) {
        // Orders challenge ids by status: status 1 first, then every status other than 1 or 2,
        // then status 2. Each group is sorted ascending, and the output length always equals the
        // input length. Example: ids {9,3,5} with statuses {2,1,0} become {3,5,9}.
        byte[] finishedList = null;
        byte[] r3 = new byte[numArr.length];
        byte[] otherList = null;
        byte[] pendingList = null;
        int i = 0;
        while (numArr != null && i < numArr.length) {
            if (FunctionOpener.getChallengeStatus(numArr[i]) == 1) {
                pendingList = GameUtil.appendByte(pendingList, numArr[i]);
            } else if (FunctionOpener.getChallengeStatus(numArr[i]) == 2) {
                finishedList = GameUtil.appendByte(finishedList, numArr[i]);
            } else {
                otherList = GameUtil.appendByte(otherList, numArr[i]);
            }
            i++;
        }
        if (pendingList != null) {
            pendingList = sortBytes(pendingList);
            System.arraycopy(pendingList, 0, r3, 0, pendingList.length);
        }
        if (otherList != null) {
            otherList = sortBytes(otherList);
            if (pendingList != null) {
                System.arraycopy(otherList, 0, r3, pendingList.length, otherList.length);
            } else {
                System.arraycopy(otherList, 0, r3, 0, otherList.length);
            }
        }
        // The status-2 group starts after every group already placed; the four branches cover
        // which of those groups are null.
        if (finishedList != null) {
            byte[] sorted = sortBytes(finishedList);
            if (pendingList != null && otherList != null) {
                int pendingCount = pendingList.length;
                System.arraycopy(sorted, 0, r3, otherList.length + pendingCount, sorted.length);
            } else if (pendingList != null && otherList == null) {
                System.arraycopy(sorted, 0, r3, pendingList.length, sorted.length);
            } else if (pendingList == null && otherList != null) {
                System.arraycopy(sorted, 0, r3, otherList.length, sorted.length);
            } else {
                System.arraycopy(sorted, 0, r3, 0, sorted.length);
            }
        }
        return r3;
    }

    /**
     * 活跃度领取.
     *
     * @param id
     */
    void requestActivityReward(int id) {
        // Sends request 330: a short message id, the user id as UTF, then the reward number as one
        // byte (only the low 8 bits of `id`). `requestPending` is set first so `onTouch` ignores
        // input. The reply goes to a `RequestCallback` built with this window, and exceptions are
        // only printed.
        try {
            // 活跃度领取.0x014A
            requestPending = true;
            // 把待发送的消息放到内存中;
            ByteArrayOutputStream bcos = new ByteArrayOutputStream();
            // 创建发送数据的对象;
            DataOutputStream dos = new DataOutputStream(bcos);
            // The message id written at the head of the body matches the id passed to
            // `NetRequest.send`.
            dos.writeShort(330);
            // 用户id
            String uid = GameData.userId != null ? GameData.userId : "";
            dos.writeUTF(uid);
            // 活跃度奖励编号
            dos.writeByte(id);
            String str = "发送领取活跃度奖励, 活跃度奖励编号";
            str += "  num = " + id;
            DebugLog.verbose("联网", str);
            NetRequest.send(330, bcos.toByteArray(), new RequestCallback(this), str, true);
        } catch (Exception ex) {
            // 打印运行异常的堆栈信息;
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the challenge list when it is dirty, draws it at (10, 70) from the window origin,
     * then draws the page dots centred below it.
     */
    private void drawChallengePage(GL10 gl10) {
        if (challengeDirty) {
            buildChallengeList();
            challengeDirty = false;
        }
        if (challengeList != null) {
            challengeList.setPosition(offsetX+ 10, offsetY+ 70);
            challengeList.draw(gl10);
        }
        if (pointImages != null) {
            // 绘制翻页小球
            int width = pointOn.getWidth() * pointImages.length + (pointImages.length - 1) * 20;
            int startX = (getWidth() - width) / 2 + offsetX;
            int posY = offsetY + getHeight() - 15 - pointOn.getHeight();
            for (int j = 0; j < pointImages.length; j++) {
                if (pointImages[j] != null) {
                    pointImages[j].draw(gl10, startX, posY, 20);
                    if (j != pointImages.length - 1) {
                        startX += (pointOn.getWidth() + 20);
                    }
                }
            }
        }
    }

    /**
     * Bubble-sorts in place into ascending signed byte order and returns the same array; null is
     * returned as is. Ids above 127 are negative as bytes and so sort first.
     */
    private byte[] sortBytes(byte[] arrData) {
        for (int i = 0; arrData != null && i < arrData.length - 1; ++i) {
            for (int j = 0; j < arrData.length - i - 1; ++j) {
                if (arrData[j] >= arrData[j + 1]) {
                    final byte t = arrData[j];
                    arrData[j] = arrData[j + 1];
                    arrData[j + 1] = t;
                }
            }
        }
        return arrData;
    }

    /**
     * Null before the first `show` and after `release` or `reset`.
     */
    public static ActivityRewardWindow getInstance() {
        return instance;
    }
    /**
     * 挑战奖励领取.
     *
     * @param id
     */
    void requestChallengeReward(int id) {
        // Sends request 331, laid out like the activity request: short id, UTF user id (empty if
        // null), and the challenge reward number as one byte. `requestPending` blocks touches
        // until it is cleared.
        try {
            // 挑战奖励领取.0x014B
            requestPending = true;
            // 把待发送的消息放到内存中;
            ByteArrayOutputStream bcos = new ByteArrayOutputStream();
            // 创建发送数据的对象;
            DataOutputStream dos = new DataOutputStream(bcos);
            dos.writeShort(331);
            // 用户id
            String uid = GameData.userId != null ? GameData.userId : "";
            dos.writeUTF(uid);
            // 挑战奖励
            dos.writeByte(id);
            String str = "发送领取挑战奖励, 挑战奖励编号";
            str += "  num = " + id;
            DebugLog.verbose("联网", str);
            NetRequest.send(331, bcos.toByteArray(), new RequestCallback(this), str, true);
        } catch (Exception ex) {
            // 打印运行异常的堆栈信息;
            ex.printStackTrace();
        }
    }


    /**
     * Runs when the forward scroll animation ends. It moves `currentPage` on by one, capped at
     * pageCount - 1, refreshes the dots, and clears `swipePending2`.
     */
    class SwipeNextListener implements ActionListener {

        public void onClicked(Widget widget) {
            if (challengeList != null) {
                challengeList.setActive(false);
            }
            if (currentPage < pageCount - 1) {
                currentPage++;
            }
            updatePointImages(currentPage);
            swipePending2 = false;
        }

    }

    /**
     * Draws the activity page: the side background, the `spareCount` number, then the reward list
     * and the progress list. Positions for both lists were set when they were built.
     */
    private void drawActivityPage(GL10 gl10) {
        if (hydraBackground != null) {
            hydraBackground.draw(gl10, getX()+ getWidth() - 11,getY()+ 73, 24);
        }
        paint.setColor(0xFFFFFFFF);
        textRenderer.drawText(gl10, "" + GameData.getInstance().spareCount,offsetX + 675,offsetY+ 89, 3, paint);
        // A rebuild replaces both lists, so card state and scroll position start over.
        if (rewardsDirty) {
            buildRewardList();
            rewardsDirty = false;
        }
        if (rewardList != null) {
            rewardList.setPosition(offsetX+ 11,offsetY+ 76);
            rewardList.draw(gl10);
        }
        if (progressList != null) {
            progressList.draw(gl10);
        }
    }

    class CollectListener implements ActionListener {
        @Override
        public void onClicked(Widget widget) {
        }
    }

    /**
     * Holds the index into `weals` of the button it was bound to.
     */
    class ClaimListener implements ActionListener {

        private int claimIndex;
        ClaimListener(int claimVal) {
            claimIndex = claimVal;
        }

        /**
         * Sends the login-reward request only for a status-1 entry. The request carries the user
         * id but not this index.
         */
        public void onClicked(Widget widget) {
            if (FunctionOpener.getRewardStatus(weals[claimIndex]) == 1) {
                // 连续登陆领取奖励
                requestLoginReward();
            }
        }

    }

    /**
     * Always marks the tabs dirty. When arriving from another page it also switches to stage 4 and
     * drops the background so `draw` loads the achievement picture.
     */
    class AchievementListener implements ActionListener {

        public void onClicked(Widget widget) {
            ActivityRewardWindow.getInstance().tabsDirty = true;
            if (ActivityRewardWindow.getInstance().stage != 4) {
                ActivityRewardWindow.getInstance().stage = 4;
                ActivityRewardWindow.getInstance().backgroundImage = null;
            }
        }

    }

    /**
     * Draws one row per login reward, 56 px apart, starting at offsetY + 77. Status 0 or 1 shows
     * the claim button, using the flagged images for 0 and the normal ones for 1. Status 2 or 3
     * hides the button, so `onTouch` skips it, and draws the claimed or expired badge instead. The
     * reward icons and amounts then run left to right from offsetX + 78.
     */
    private void drawLoginRewards(GL10 gl10) {
        int startX = offsetX+ 11;
        int startY = offsetY+ 11;
        int posY = offsetY+ 77;
        int posX = offsetX+ 78;
        for (int i = 0; claimButtons != null && i < claimButtons.length; i++) {
            posX = offsetX+ 78;
            // Status codes follow `getRewardStatus`: 0 and 1 show a button, 2 the claimed badge, 3
            // the expired badge. Any other value draws neither.
            if (FunctionOpener.getRewardStatus(weals[i]) == 0 || FunctionOpener.getRewardStatus(weals[i]) == 1) {
                if (claimButtons[i] != null) {
                    claimButtons[i].setVisible(true);
                    if (FunctionOpener.getRewardStatus(weals[i]) == 0) {
                        claimButtons[i].setImage(buttonNormalStyle);
                        claimButtons[i].setPressImage(buttonPressStyle);
                    } else {
                        claimButtons[i].setImage(buttonImage);
                        claimButtons[i].setPressImage(buttonPressImage);
                    }
                    // Right-aligned 30 px from the window's right edge and centred on the row's
                    // middle at posY + 28.
                    claimButtons[i].setPosition(offsetX+ getWidth() - 30 - buttonImage.getWidth(), posY + 28 - buttonImage.getHeight() / 2);
                    claimButtons[i].draw(gl10);
                }
            } else if (FunctionOpener.getRewardStatus(weals[i]) == 2) {
                if (claimButtons[i] != null) {
                    claimButtons[i].setVisible(false);
                }
                // The badge is centred where the button would sit, so the column lines up across
                // rows.
                claimedBadge.draw(gl10, offsetX+ getWidth() - 30 - buttonImage.getWidth() / 2, posY + 28, 3);
            } else if (FunctionOpener.getRewardStatus(weals[i]) == 3) {
                if (claimButtons[i] != null) {
                    claimButtons[i].setVisible(false);
                }
                expiredBadge.draw(gl10, offsetX+ getWidth() - 30 - buttonImage.getWidth() / 2, posY + 28, 3);
            }
            // Only entries with a positive amount and a type from 1 to 6 take space. Each one
            // moves the next item right by the icon width plus 75.
            for (int j = 0; rewardDetails[i] != null && j < rewardDetails[i].length; j++) {
                if (rewardDetails[i][j][1] > 0) {
                    if (rewardDetails[i][j][0] == 1) {
                        // 铜钱
                        ylIcon.draw(gl10, posX, posY + 28, 6);
                        textRenderer.drawText(gl10, "" + rewardDetails[i][j][1],posX + ylIcon.getWidth() + 8, posY + 28,
                                6, paint);
                        posX += ylIcon.getWidth() + 75;
                    } else if (rewardDetails[i][j][0] == 2) {
                        // 经验
                        pcIcon.draw(gl10, posX, posY + 28, 6);
                        textRenderer.drawText(gl10, "" + rewardDetails[i][j][1],posX + ylIcon.getWidth() + 8, posY + 28,
                                6, paint);
                        posX += ylIcon.getWidth() + 75;
                    } else if (rewardDetails[i][j][0] == 3) {
                        // 金锭
                        ybIcon.draw(gl10, posX, posY + 28, 6);
                        textRenderer.drawText(gl10, "" + rewardDetails[i][j][1],posX + ylIcon.getWidth() + 8, posY + 28,
                                6, paint);
                        posX += ylIcon.getWidth() + 75;
                    }else if(rewardDetails[i][j][0] == 4){
                        //阅历
                        yuelIcon.draw(gl10, posX, posY + 28, 6);
                        textRenderer.drawText(gl10, "" + rewardDetails[i][j][1],posX + ylIcon.getWidth() + 8, posY + 28,
                                6, paint);
                        posX += ylIcon.getWidth() + 75;
                    }  else if (rewardDetails[i][j][0] == 5) {
                        //体力
                        tlIcon.draw(gl10, posX, posY + 28, 6);
                        textRenderer.drawText(gl10, "" + rewardDetails[i][j][1],posX + ylIcon.getWidth() + 8, posY + 28,
                                6, paint);
                        posX += ylIcon.getWidth() + 75;
                    }else if (rewardDetails[i][j][0] == 6) {
                        //声望
                        swIcon.draw(gl10, posX, posY + 28, 6);
                        textRenderer.drawText(gl10, "" + rewardDetails[i][j][1],posX + ylIcon.getWidth() + 8, posY + 28,
                                6, paint);
                        posX += ylIcon.getWidth() + 75;
                    }
                }
            }
            // Example: the third row sits at offsetY + 77 + 2*56 = offsetY + 189.
            posY += 56;
        }
    }

    /**
     * Only drops the static reference; unlike `release` it frees no images.
     */
    public void reset() {
        instance = null;
    }

    /**
     * Creates each control only when it is still null, so later stage-0 passes keep the existing
     * buttons. A tab button is hidden when `PowerPanel` returns rects for its function id; hidden
     * tabs are neither drawn, bound nor hit-tested where their visibility is checked.
     */
    private void initButtons() {
        if (helpImage02 != null && helpButton == null) {
            helpButton = new Button2(context);
            helpButton.setImage(helpImage02);
            helpButton.setLocked(true);
        }
        // Needs `cardBg`, so `loadImages` must run first, as `draw` does.
        if (challengeRewardButton == null) {
            challengeRewardButton = CommonUtil.createListView(context, challengeRewardButton, cardBg);
            if (PowerPanel.getCurrent().getFunctionRects(40) != null) {
                challengeRewardButton.setVisible(false);
            }
        }
        if (activityButton == null) {
            activityButton = CommonUtil.createListView(context,activityButton, cardBg);
            if (PowerPanel.getCurrent().getFunctionRects(39) != null) {
                activityButton.setVisible(false);
            }
        }
        if (achievementButton == null) {
            achievementButton = CommonUtil.createListView(context,achievementButton, cardBg);
            if (PowerPanel.getCurrent().getFunctionRects(58) != null) {
                achievementButton.setVisible(false);
            }
        }
        if (loginRewardButton == null) {
            loginRewardButton = CommonUtil.createListView(context,loginRewardButton, cardBg);
        }
        // Sized from `weals`, which `loadImages` fills. Index i of this array, `weals` and
        // `rewardDetails` refer to the same reward.
        if(claimButtons == null){
            // 初始各种奖励的按钮信息
            claimButtons = new Button2[weals.length];
            for (int i = 0; i < claimButtons.length; i++) {
                claimButtons[i] = CommonUtil.createButton(context,claimButtons[i], "领取", buttonImage, buttonPressImage);
                claimButtons[i].setBackgroundImage(buttonNormalStyle);
                // The starting look only; `drawLoginRewards` resets both images every frame from
                // the current status.
                if (FunctionOpener.getRewardStatus(weals[i]) == 0) {
                    claimButtons[i].setPressImage(buttonPressStyle);
                    claimButtons[i].setImage(buttonNormalStyle);
                }
            }
        }
        if (backButton == null) {
            backButton = CommonUtil.createButton(context,backButton, "",backButtonImage,backButtonPressImage);
        }
        if (collectButton == null) {
            collectButton = CommonUtil.createButton(context,collectButton,"领取",buttonImage,buttonPressImage);
            // Uses the flagged style while fewer achievements are recorded than `claimableCount`.
            // It relies on `loadImages` having set that count.
            if (GameData.getInstance().achievementCount < claimableCount) {
                collectButton.setPressImage(buttonPressStyle);
                collectButton.setImage(buttonNormalStyle);
            }
        }
    }

    /**
     * Binds click handlers to the controls made by `initButtons`. The activity and challenge tabs
     * get one only while visible, and each claim button gets a `ClaimListener` carrying its own
     * index.
     */
    private void bindListeners() {
        if (challengeRewardButton != null && challengeRewardButton.isVisible()) {
            challengeRewardButton.setOnClickListener(new ModeSwitchToThreeListener());
        }
        if (activityButton != null && activityButton.isVisible()) {
            activityButton.setOnClickListener(new ModeSwitchToTwoListener());
        }
        if (loginRewardButton != null) {
            loginRewardButton.setOnClickListener(new LoginRewardListener());
        }
        if (achievementButton != null) {

            achievementButton.setOnClickListener(new AchievementListener());
        }

        if (backButton != null) {
            backButton.setOnClickListener(new BackListener());
        }

        if (claimButtons != null) {
            for (int i = 0; i < claimButtons.length; i++) {
                if (claimButtons[i] != null) {
                    claimButtons[i].setOnClickListener(new ClaimListener(i));
                }
            }
        }
        if (helpButton != null) {
            helpButton.setOnClickListener(new HelpListener(this));
        }
        if (collectButton != null) {
            collectButton.setOnClickListener(new CollectListener());
        }
    }

    /**
     * Runs on every stage-0 draw. It loads all images under this page's group, makes the two text
     * badges once per instance, reads the reward tables from `FunctionOpener`, and builds the
     * activity and challenge lists.
     */
    private void loadImages() {
        closeImage = ImageLoader.loadImage("/btn/menu_close.png",getPageId());
        closePressImage = ImageLoader.loadImage("/btn/menu_closepress.png",getPageId());
        buttonImage = ImageLoader.loadImage("/btn/menu_btn01.png",getPageId());
        // Loads the same files as the plain button images, with the extra flag set; these serve as
        // the not-yet-claimable look.
        buttonNormalStyle = ImageLoader.loadImageWithFlag("/btn/menu_btn01.png", getPageId(), true);
        buttonPressStyle = ImageLoader.loadImageWithFlag("/btn/menu_btn01press.png", getPageId(), true);
        buttonPressImage = ImageLoader.loadImage("/btn/menu_btn01press.png",getPageId());
        backButtonImage = ImageLoader.loadImage("/btn/menu_btn_rtn.png",getPageId());
        backButtonPressImage = ImageLoader.loadImage("/btn/menu_btn_rtnpress.png",getPageId());
        panelBg = ImageLoader.loadImage("/ui/menu_bg33.png",getPageId());
        helpImage02 = ImageLoader.loadImage("/ui/menu_help02.png",getPageId());
        helpImage01 = ImageLoader.loadImage("/ui/menu_help01.png",getPageId());
        tabBg = ImageLoader.loadImage("/ui/menu_bg31.png",getPageId());
        cardBg = ImageLoader.loadImage("/ui/menu_bg30.png",getPageId());
        hydraIcon = ImageLoader.loadImage("/ui/menu_hyd01.png",getPageId());
        ybIcon = ImageLoader.loadImage("/ui/menu_icon_yb.png",getPageId());
        ylIcon = ImageLoader.loadImage("/ui/menu_icon_yl.png",getPageId());
        swIcon = ImageLoader.loadImage("/ui/menu_icon_sw.png",getPageId());
        yuelIcon = ImageLoader.loadImage("/ui/menu_icon_yuel.png",getPageId());
        pcIcon = ImageLoader.loadImage("/ui/menu_icon_pc.png",getPageId());
        tlIcon = ImageLoader.loadImage("/ui/menu_icon_tl.png",getPageId());
        hydraFrame = ImageLoader.loadImage("/ui/menu_hyd02.png",getPageId());
        hydraBackground = ImageLoader.loadImage("/ui/hydbg02.png",getPageId());
        rewardBoxBg = ImageLoader.loadImage("/ui/menu_tzjl01.png",getPageId());
        pointOn = ImageLoader.loadImage("/ui/menu_point01.png",getPageId());
        pointOff = ImageLoader.loadImage("/ui/menu_point02.png",getPageId());
        rewardCardBg02 = ImageLoader.loadImage("/ui/cjbg02.png",getPageId());
        rewardCardBg03 = ImageLoader.loadImage("/ui/cjbg03.png",getPageId());
        rewardCardBg04 = ImageLoader.loadImage("/ui/cjbg04.png",getPageId());
        rewardCardBg05 = ImageLoader.loadImage("/ui/cjbg05.png",getPageId());

        // The badge images are kept once made, so later calls reuse them.
        if (claimedBadge == null) {
            paint.setColor(0xFFFF0000);
            claimedBadge = Graphics.createTextImage("已领取", 0xFFFF0000, 0xFF000000, 1, 255, paint,getPageId());
        }
        if (expiredBadge == null) {
            paint.setColor(0xFFFF0000);
            expiredBadge = Graphics.createTextImage("已过期", 0xFFFF0000, 0xFF000000, 1, 255, paint,getPageId());
        }
        weals = FunctionOpener.loadRewardIds();
        // Parallel to `weals`: rewardDetails[i] lists the {type, amount} entries for weals[i].
        rewardDetails = new int[weals.length][][];
        for (int i = 0; i < weals.length; i++) {
            rewardDetails[i] = FunctionOpener.getRewardDetails(weals[i]);// 找到奖励的内容
        }
        // Progress ids, shown by the progress bar. When present, `rewardItems` is filled in the
        // same order.
        numArr = FunctionOpener.loadProgressIds();
        if (numArr != null) {
            rewardItems = new int[numArr.length][][];
            for (int i = 0; rewardItems != null && i < rewardItems.length; i++) {
                rewardItems[i] = FunctionOpener.getProgressItems(numArr[i]);
            }
        }

        // Both values come from the same achievement record in `GameData`.
        rewardPairs = FunctionOpener.getAchievementPairs(GameData.getInstance().achievementRecord);
        claimableCount = FunctionOpener.getClaimableCount(GameData.getInstance().achievementRecord);
        buildRewardList();
        buildChallengeList();
    }

    /**
     * Releases the old cards, reloads the challenge ids, and sorts them by status. It then packs
     * three ids per `ChallengeCardView`, one card per page, and resets to page 0. Example: 7 ids
     * make ceil(7/3) = 3 pages, and the last card holds one id with the other two set to -1 and
     * their details null.
     */
    private void buildChallengeList() {
        for (int i = 0; challengeList != null && i < challengeList.getItemCount(); i++) {
            ChallengeCardView box = (ChallengeCardView) challengeList.getItems().get(i);
            if (box != null) {
                box.release();
            }
        }
        numArr_challenge = FunctionOpener.loadChallengeStates();
        DebugLog.verbose(FunctionOpener.logTag,"----------------------111Weal.numArr_challenge");
        for (int i = 0; i < numArr_challenge.length; i++) {
            DebugLog.print(FunctionOpener.getChallengeStatus(numArr_challenge[i])+"状态");
        }
        DebugLog.printBytes(numArr_challenge,"----------------------111numArr_challenge");
        numArr_challenge = sortRewardStates(numArr_challenge);

        DebugLog.verbose(FunctionOpener.logTag,"----------------------222Weal.numArr_challenge");
        DebugLog.printBytes(numArr_challenge,"----------------------222numArr_challenge");

        // Filled after sorting so rewardItems_challenge[i] matches the sorted id at i.
        rewardItems_challenge = new int[numArr_challenge.length][][];
        for (int i = 0; i < numArr_challenge.length; i++) {
            rewardItems_challenge[i] = FunctionOpener.getChallengeItems(numArr_challenge[i]);
        }
        // Page count rounds up: 6 ids give 2 pages, 7 ids give 3.
        int totalPages = 0;
        if (numArr_challenge != null) {
            if (numArr_challenge.length % 3 == 0) {
                totalPages = numArr_challenge.length / 3;
            } else {
                totalPages = (numArr_challenge.length / 3) + 1;
            }
        }
        challengeList = new ButtonListener(context);
        // The viewport is three cards wide plus 10 px. The swipe step in `onTouch` uses three card
        // widths plus 6.
        challengeList.setSize(rewardBoxBg.getWidth() * 3 + 10, rewardBoxBg.getHeight());
        for (int i = 0; i < totalPages; i++) {
            byte id1 = numArr_challenge[i * 3];
            int[][] details1 = rewardItems_challenge[i * 3];
            byte id2 = - 1;
            int[][] details2  = null;
            byte id3 = - 1;
            int[][] details3  = null;
            if (i * 3 + 1 < numArr_challenge.length) {
                id2 = numArr_challenge[i * 3 + 1];
                details2 = rewardItems_challenge[i * 3 + 1];
            }
            if (i * 3 + 2 < numArr_challenge.length) {
                id3 = numArr_challenge[i * 3 + 2];
                details3 = rewardItems_challenge[i * 3 + 2];
            }
            ChallengeCardView box = new ChallengeCardView(this,context, id1, id2, id3, details1,details2, details3);
            challengeList.addItem(box);
        }
        challengeList.setColumns(4);
        challengeList.setScrollPosition( - 1);
        challengeList.setAlignment(1);
        currentPage = 0;
        // The dot array and `pageCount` are set only on the first build for this instance; later
        // rebuilds reuse them.
        if (pointImages == null) {
            pointImages = new Image[totalPages];
            pageCount = pointImages.length;
        }
        updatePointImages(currentPage);
    }

    /**
     * Releases the old reward cards, then reloads and sorts the reward ids and pairs two ids per
     * `RewardCardView`. Example: 5 ids make 3 cards, the last with id2 = -1. It then builds the
     * progress list around one `ProgressBarView` and scrolls it to the first useful row.
     */
    private void buildRewardList() {
        if (rewardList != null) {
            for (int i = 0; i < rewardList.getItemCount(); i++) {
                RewardCardView box = (RewardCardView) rewardList.getItems().get(i);
                if (box != null) {
                    box.release();
                }
            }
        }
        // `sortRewardIds` may drop ids without a range, so the card count comes from the sorted
        // array.
        rewardListIds = FunctionOpener.loadRewardListIds();
        rewardListIds = sortRewardIds(rewardListIds);
        rewardList = new ButtonListener(context);
        rewardList.setPosition(offsetX+ 11,offsetY+ 76);
        int pairCount = rewardListIds.length / 2;
        if (rewardListIds.length % 2 != 0) {
            pairCount++;
        }
        for (int i = 0; i < pairCount; i++) {
            byte id1 = rewardListIds[i * 2];
            byte id2 =  - 1;
            if (i * 2 + 1 < rewardListIds.length) {
                id2 = rewardListIds[i * 2 + 1];
            }
            RewardCardView box = new RewardCardView(this,context, id1, id2);
            // A width under 10 means the list is not yet sized, so only the first card sets the
            // viewport: its width plus 10, and 390 px tall.
            if (rewardList.getWidth() < 10) {
                rewardList.setSize(box.getWidth() + 10, 390);
            }
            rewardList.addItem(box);
        }
        rewardList.setColumns(3);
        rewardList.setScrollPosition(0);
        rewardList.setAlignment(0);
        // The progress list holds a single bar and scrolls over it.
        progressList = new ButtonListener(context);
        progressList.setPosition(offsetX+ 545,offsetY+ 115);
        ProgressBarView bar = new ProgressBarView(this,context, numArr, hydraIcon, paint);
        progressList.addItem(bar);
        int barHeight = bar.getHeight();
        // Assumes equal row heights of bar height / numArr.length and shows two rows. Example: a
        // 600 px bar with 10 entries gives 60 px rows and a 120 px viewport. With no entries the
        // full bar height is used, which avoids dividing by zero.
        progressList.setSize(bar.getWidth() + 10, (numArr != null && numArr.length > 0) ? (bar.getHeight() / numArr.length) * 2 : bar.getHeight());
        progressList.setScrollPosition(0);
        progressList.setAlignment(0);
        // 滚动到可领取或已领取与未领取交界的位置
        for (int i = 0; numArr != null && i < numArr.length - 1; i++) {
            // Stops at the first boundary where a claimable entry follows a non-claimable one, or
            // where a run of status 2 ends. It scrolls by the row height times (i + 1). Example:
            // statuses {2,2,1,0} with 60 px rows stop at i = 1 and scroll to 120, putting the
            // claimable row on top.
            if ((FunctionOpener.getProgressStatus(numArr[i]) != 1 && FunctionOpener.getProgressStatus(numArr[i + 1]) == 1) || (FunctionOpener.getProgressStatus(numArr[i]) == 2 && FunctionOpener.getProgressStatus(numArr[i + 1]) != 2)) {
                progressList.scrollTo((barHeight / numArr.length) * ( i + 1));
                break;
            }
        }
    }

    /**
     * Builds the achievement tab list. Levels and titles are loaded once and cached, and the list
     * is sized from the last button: its width plus 10, and nine rows plus 18.
     */
    private void buildTabItems() {
        tabList = new ButtonListener(getContext());
        if (levels_new == null) {
            levels_new = FunctionOpener.loadTabLevels();
            psTextss_new = FunctionOpener.loadTabTitles();
        }
        if (levels_new != null) {
            // Resets the selected tab to the first level on every build. `buildTabs` filters by
            // it, which is why `draw` calls this before `buildTabs`.
            currTabIdx = levels_new[0];
        }
        for (int i = 0; psTextss_new != null && levels_new != null && i < levels_new.length; i++) {
            TabButtonView button = new TabButtonView(this, getContext(), psTextss_new[i], levels_new[i]);
            tabList.addItem(button);
            if (button != null) {
                tabList.setSize(button.getWidth() + 10, button.getHeight() * 9 + 18);
            }
        }
        tabList.setColumns(3);
        tabList.setScrollPosition(0);
        tabList.setAlignment(0);
    }

    /**
     * The five achievement arrays are loaded once and are parallel by index. Each call makes a new
     * panel holding only the items whose type equals `currTabIdx`, in two columns with a six-row
     * viewport.
     */
    private void buildTabs() {
        if (weals_new == null) {
            weals_new = FunctionOpener.loadAchievementIds();
            ints_new = FunctionOpener.loadAchievementValues();
            strings_new = FunctionOpener.loadAchievementNames();
            descs_new = FunctionOpener.loadAchievementDescs();
            types_new = FunctionOpener.loadAchievementTypes();
        }
        tabPanel = new ButtonListener(getContext());
        // 只显示当前选中页签下的成就
        for (int i = 0; weals_new != null && i < weals_new.length; i++) {
            // Indexes `types_new` with the same i as `weals_new`, relying on the two arrays being
            // the same length.
            if (types_new[i] == currTabIdx) {
                AchievementItemView item = new AchievementItemView(this, getContext(), strings_new[i], descs_new[i], weals_new[i], ints_new[i]);
                tabPanel.addItem(item);
                if (item != null) {
                    tabPanel.setSize(item.getWidth() + 10, item.getHeight() * 6 + 10);
                }
            }
        }
        tabPanel.setColumns(2);
        tabPanel.setScrollPosition(0);
        tabPanel.setAlignment(0);
    }

    /**
     * Switches to the login page and drops the background so `draw` loads its picture. The tabs
     * flag only matters once the achievement page is shown again.
     */
    class LoginRewardListener implements ActionListener {

        @Override
        public void onClicked(Widget widget) {
            ActivityRewardWindow.getInstance().stage = 1;
            ActivityRewardWindow.getInstance().backgroundImage = null;
            ActivityRewardWindow.getInstance().tabsDirty = true;
        }

    }

    /**
     * Switches to the activity page, drops the background, and marks the activity lists for a
     * rebuild on the next draw.
     */
    class ModeSwitchToTwoListener implements ActionListener {

        @Override
        public void onClicked(Widget widget) {

            ActivityRewardWindow.getInstance().stage = 2;
            ActivityRewardWindow.getInstance().backgroundImage = null;
            ActivityRewardWindow.getInstance().rewardsDirty = true;
        }

    }

    /**
     * Switches to the challenge page, drops the background, and marks the challenge list for a
     * rebuild on the next draw.
     */
    class ModeSwitchToThreeListener implements ActionListener {

        @Override
        public void onClicked(Widget widget) {

            ActivityRewardWindow.getInstance().stage = 3;
            ActivityRewardWindow.getInstance().backgroundImage = null;
            ActivityRewardWindow.getInstance().challengeDirty = true;

        }

    }

    /**
     * Sends request 329 with only the short message id and the user id. `requestPending` blocks
     * input while the request is outstanding.
     */
    final void requestLoginReward() {
        try {
            // 连续登录领取.0x0149
            requestPending = true;
            // 把待发送的消息放到内存中;
            ByteArrayOutputStream bcos = new ByteArrayOutputStream();
            // 创建发送数据的对象;
            DataOutputStream dos = new DataOutputStream(bcos);
            // The message id written first matches the id given to `NetRequest.send`.
            dos.writeShort(329);
            // 用户id
            String uid = GameData.userId != null ? GameData.userId : "";
            dos.writeUTF(uid);
            String str = "发送领取连续登陆奖励";
            DebugLog.verbose("联网", str);
            NetRequest.send(329, bcos.toByteArray(), new RequestCallback(this),
                    str, true);
        } catch (Exception ex) {
            // 打印运行异常的堆栈信息;
            ex.printStackTrace();
        }
    }

    /**
     * Stage 0 means setup is pending, and `initPaint` sets it on every `show`. Setup order
     * matters: images and reward tables first, then buttons that use them, listeners for those
     * buttons, tab items that set `currTabIdx`, and panels filtered by it. After setup the shared
     * background, tab bar, back and help buttons are drawn, then the page body for the current
     * stage.
     */
    @Override
    public void draw(GL10 gl10) {
        if (stage == 0) {
            if (textRenderer == null) {
                textRenderer = Graphics.createGraphics(gl10);
            }
            loadImages();
            initButtons();
            bindListeners();
            buildTabItems();
            buildTabs();
            stage = 1;
            // 选中第一个有可领取奖励的页签
            boolean found = false;
            // Tries login, then activity, then challenge. The first page with a status-1 id whose
            // `PowerPanel` function rects are null is opened and its tab highlighted with `tabBg`.
            // Example: no login claims but an activity id at status 1 with function 39 unblocked
            // selects stage 2.
            for (int i = 0; i < 3; i++) {
                if (i == 0) {
                    if (hasPendingOfType(weals, 1) && PowerPanel.getCurrent().getFunctionRects(35) == null) {
                        stage = 1;
                        if (loginRewardButton != null) {
                            loginRewardButton.setImage(tabBg);
                        }
                        found = true;
                        break;
                    }
                } else if (i == 1) {
                    if (hasPendingOfType(numArr, 2) && PowerPanel.getCurrent().getFunctionRects(39) == null) {
                        stage = 2;
                        if (activityButton != null) {
                            activityButton.setImage(tabBg);
                        }
                        found = true;
                        break;
                    }
                } else if (i == 2) {
                    if (hasPendingOfType(numArr_challenge, 3) && PowerPanel.getCurrent().getFunctionRects(40) == null) {
                        stage = 3;
                        if (challengeRewardButton != null) {
                            challengeRewardButton.setImage(tabBg);
                        }
                        found = true;
                        break;
                    }
                }
            }
            // With nothing claimable, it opens the activity page unless that function is blocked,
            // and otherwise the login page.
            if (!found) {
                if (PowerPanel.getCurrent().getFunctionRects(39) == null) {
                    stage = 2;
                    if (activityButton != null) {
                        activityButton.setImage(tabBg);
                    }
                } else {
                    stage = 1;
                    if (loginRewardButton != null) {
                        loginRewardButton.setImage(tabBg);
                    }
                }
            }
        }
        if (stage != 0) {
            // The tab listeners null the background to force this reload. The activity and
            // challenge pages share one picture.
            if (backgroundImage == null) {
                if (stage == 1) {
                    if (backgroundImage == null) {
                        backgroundImage = ImageLoader.loadImage("/ui/dljlbg.jpg",getPageId());
                    }
                } else if (stage == 3 || stage == 2) {
                    if (backgroundImage == null) {
                        backgroundImage = ImageLoader.loadImage("/ui/tzjlbg.jpg",getPageId());
                    }
                } else if (stage == 4) {
                    if (backgroundImage == null) {
                        backgroundImage = ImageLoader.loadImage("/ui/cjbg.jpg",getPageId());
                    }
                }
            }
            if (backgroundImage != null) {
                backgroundImage.draw(gl10, offsetX, offsetY, 20);
            }
            // Visible tabs are laid left to right from offsetX + 11, each adding its width plus
            // 10. Hidden tabs take no space, so the login tab shifts left when others are hidden.
            int startX = offsetX+ 11;
            int startY = offsetY+ 12;
            paint.setColor(0xFFFFFFFF);
            paint.setTextSize(15.0F);
            if (activityButton != null && activityButton.isVisible()) {
                activityButton.setPosition(startX, startY);
                activityButton.draw(gl10);
                // 显示活跃
                textRenderer.drawText(gl10, "活跃度", startX+ tabBg.getWidth() / 2,
                        startY + tabBg.getHeight() / 2,
                        3, paint);
                startX += activityButton.getWidth() + 10;
            }
            if (challengeRewardButton != null && challengeRewardButton.isVisible()) {
                challengeRewardButton.setPosition(startX, startY);
                challengeRewardButton.draw(gl10);
                textRenderer.drawText(gl10, "挑战奖励", startX+ tabBg.getWidth() / 2,startY + tabBg.getHeight() / 2,
                        3, paint);
                startX += challengeRewardButton.getWidth() + 10;
            }
            if (achievementButton != null && achievementButton.isVisible()) {
                achievementButton.setPosition(startX, startY);
                achievementButton.draw(gl10);
                textRenderer.drawText(gl10, "成就奖励", startX+ tabBg.getWidth() / 2,startY + tabBg.getHeight() / 2,
                        3, paint);
                startX += achievementButton.getWidth() + 10;
            }
            if (loginRewardButton != null) {
                loginRewardButton.setPosition(startX, startY);
                loginRewardButton.draw(gl10);
                textRenderer.drawText(gl10, "登陆奖励", startX+ tabBg.getWidth() / 2,
                        startY + tabBg.getHeight() / 2,
                        3, paint);
                startX += loginRewardButton.getWidth() + 10;
            }
            paint.setTextSize(14.0F);
            if (backButton != null) {
                backButton.setPosition(offsetX + getWidth() - 19 - backButtonImage.getWidth(), offsetY + 19);
                backButton.draw(gl10);
            }
            if(helpButton!=null){
                helpButton.setPosition(offsetX+getWidth()-19-backButtonImage.getWidth()-130, offsetY+19+(buttonImage.getHeight()-panelBg.getWidth())/2);
                helpButton.draw(gl10);
            }
            if(helpButton!=null){
                helpButton.setPosition(getX()+570, getY()+23);
                helpButton.draw(gl10);
            }
            if(helpImage01!=null){
                helpImage01.draw(gl10,helpButton.getX()+helpButton.getWidth()/2,helpButton.getHeight()/2+helpButton.getY(), 3);
            }
            // Page bodies draw after the shared chrome so they appear on top of it.
            if (stage == 1) {
                drawLoginRewards(gl10);
            } else if (stage == 2) {
                drawActivityPage(gl10);
            } else if (stage == 3) {
                drawChallengePage(gl10);
            } else if (stage == 4) {
                drawAchievementPage(gl10);
            }
        }
    }

    /**
     * Routes one touch event. An invisible window returns false. A pending request or locked input
     * swallows the event. Otherwise the back, tab and help buttons are tried in a fixed order, and
     * the first that handles it ends the routing. Any leftover event goes to the current page's
     * controls.
     */
    @Override
    public boolean onTouch(MotionEvent event) {
        int x = -1;
        int y = -1;
        boolean touchHandled = false;
        // Returns false here, so the touch is reported as not handled.
        if (!this.isVisible()) {
            return touchHandled;
        } else if (requestPending) {
            // 正在请求网络
            return true;
        } else if (inputLocked) {
            // 输入被锁定
            return true;
        } else {
            // Shared buttons come before page controls, so they win where they overlap.
            if (backButton != null) {
                // 返回按钮
                if ((touchHandled = backButton.onTouch(event)) == true) {
                    return true;
                }
            }
            if (challengeRewardButton != null && challengeRewardButton.isVisible()) {
                // 挑战奖励按钮
                if ((touchHandled = challengeRewardButton.onTouch(event)) == true) {
                    return true;
                }
            }
            if (activityButton != null && activityButton.isVisible()) {
                // 活跃度按钮
                if ((touchHandled = activityButton.onTouch(event)) == true) {
                    return true;
                }
            }
            if (loginRewardButton != null) {
                // 登陆奖励
                if ((touchHandled = loginRewardButton.onTouch(event)) == true) {
                    return true;
                }
            }
            if (achievementButton != null) {
                // 成就按钮
                if ((touchHandled = achievementButton.onTouch(event)) == true) {
                    return true;
                }
            }
            if (helpButton != null) {
                // 帮助按钮
                if ((touchHandled = helpButton.onTouch(event)) == true) {
                    return true;
                }
            }
            // Only visible claim buttons are tried. `drawLoginRewards` hides those whose reward is
            // claimed or expired.
            if (stage == 1) {
                if (claimButtons != null) {
                    for (int i = 0; i < claimButtons.length; i++) {
                        if (claimButtons[i] != null && claimButtons[i].isVisible()) {
                            // 登陆奖励的领取按钮
                            if ((touchHandled = claimButtons[i].onTouch(event)) == true) {
                                return true;
                            }
                        }
                    }
                }
            } else if (stage == 2) {
                if (rewardList != null) {
                    // A touch inside the reward list activates it and goes only to it. A touch
                    // outside deactivates the list and every card, so no card stays highlighted.
                    if (GameUtil.isPointInRect(x = (int) event.getX(), y = (int) event.getY(), 0, 0, rewardList.getX(), rewardList.getY(), rewardList.getWidth(), rewardList.getHeight())) {
                        // 在领取奖励列表区域之内
                        rewardList.setActive(true);
                        return rewardList.onTouch(event);
                    } else {
                        rewardList.setActive(false);
                        for (int i = 0; i < rewardList.getItemCount(); i++) {
                            RewardCardView card = (RewardCardView) rewardList.getItems().get(i);
                            card.setActive(false);
                        }
                    }
                }
                // The progress list takes the event only inside its area. The method then returns
                // whether it did, which is false for a touch outside both lists.
                if (progressList != null) {
                    if (GameUtil.isPointInRect(x = (int) event.getX(), y = (int) event.getY(), 0, 0, progressList.getX(), progressList.getY(), progressList.getWidth(), progressList.getHeight())) {
                        progressList.onTouch(event);
                        touchHandled = true;
                    }
                    return touchHandled;
                }
            } else if (stage == 3) {
                // Inside the challenge list the event is forwarded and also tracked for paging. On
                // stage 3 the method always reports the touch as handled.
                if (GameUtil.isPointInRect(x = (int) event.getX(), y = (int) event.getY(), 0, 0, challengeList.getX(), challengeList.getY(), challengeList.getWidth(), challengeList.getHeight())) {
                    x = (int) event.getX();
                    if (challengeList != null) {
                        if (challengeList.onTouch(event)) {
                            challengeList.setActive(false);
                        }
                    }
                    // The drag start is recorded only on a press inside the list.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        dragStartX2 = x;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (dragStartX2 != -1) {
                            // 横向滑动超过50像素时翻页
                            if (Math.abs(dragStartX2 - x) > 50) {
                                // A horizontal move over 50 px starts at most one page scroll, and
                                // none while another is animating.
                                if (!swipePending2) {
                                    // Dragging left (start x greater than current x) moves to the
                                    // next page; dragging right moves to the previous one. A move
                                    // past the first or last page is ignored.
                                    if (dragStartX2 > x) {
                                        if (currentPage < pageCount - 1) {
                                            // Clearing the start means the same drag cannot
                                            // trigger a second scroll; a new press is needed.
                                            dragStartX2 = - 1;
                                            swipePending2 = true;
                                            // Scrolls to page * (three card widths + 6) at speed
                                            // 40. Example: 200 px cards from page 0 target 606.
                                            // The listener updates `currentPage` only when the
                                            // animation ends.
                                            challengeList.animateScrollTo((currentPage + 1) * (rewardBoxBg.getWidth() * 3 + 6), 40.0F, new SwipeNextListener());
                                        }
                                    } else if (dragStartX2 < x) {
                                        if (currentPage > 0) {
                                            dragStartX2 = - 1;
                                            swipePending2 = true;
                                            challengeList.animateScrollTo((currentPage - 1) * (rewardBoxBg.getWidth() * 3 + 6), 40.0F, new PageRemoveListener());
                                        }
                                    }
                                }
                            }
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    }
                }else{
                    if (challengeList != null) {
                        challengeList.onTouch(event);
                        challengeList.setActive(false);
                    }
                }
                return true;
            } else if (stage == 4) {
                // The achievement page tries the collect button, then the tab list area, then the
                // panel area. A touch outside the panel returns false.
                if (collectButton != null && collectButton.isVisible()) {
                    if ((touchHandled = collectButton.onTouch(event)) == true) {
                        return true;
                    }
                }

                // The tab list always reports a touch in its area as handled, whatever the list
                // itself returns.
                if (tabList != null && GameUtil.isPointInRect(x = (int) event.getX(), y = (int) event.getY(), 0, 0, tabList.getX(), tabList.getY(), tabList.getWidth(), tabList.getHeight())) {
                    tabList.onTouch(event);
                    return true;
                }
                if (tabPanel != null) {
                    if (GameUtil.isPointInRect(x = (int) event.getX(), y = (int) event.getY(), 0, 0, tabPanel.getX(), tabPanel.getY(), tabPanel.getWidth(), tabPanel.getHeight())) {
                        tabPanel.onTouch(event); // 鼠标滑动和点击
                        touchHandled = true;
                    }
                    return touchHandled;
                }
            }
            // A touch that no page control took is still reported as handled.
            return true;
        }
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // Clears the static instance, so the next `show` builds a fresh window, and frees the
        // image groups for this page id and its negative.
        instance = null;
        App.getInstance().getImageCache().releaseGroup(getPageId());
        App.getInstance().getImageCache().releaseGroup(getPageId());
        App.getInstance().getImageCache().releaseGroup(-getPageId());
        App.getInstance().getImageCache().releaseGroup(-getPageId());
    }
    /**
     * Shared by `show`, `getInstance`, `markDirty` and every listener. It is null whenever no
     * window is open.
     */
    static ActivityRewardWindow instance;

    @Override
    public void close() {
        // Returns the city scene to this window's parent state before freeing resources, then
        // marks function 26 as closed in the power panel.
        CityScene.getInstance().state = getParentState();
        release();
        PowerPanel.getCurrent().setFunctionOpen(26, false);
    }

    // 当前页签：1登陆奖励，2活跃度，3挑战奖励，4成就奖励
    byte stage;
    /**
     * Login reward ids from `loadRewardIds`, parallel to `claimButtons` and `rewardDetails`.
     */
    byte[] weals;
    /**
     * Progress ids shown by the progress bar, parallel to `rewardItems`.
     */
    byte[] numArr;
    /**
     * -1 until `loadImages` reads the claimable count from the achievement record.
     */
    int claimableCount = -1;
    /**
     * A level value from `levels_new`, compared against `types_new` when filtering achievements.
     */
    int currTabIdx;
    private byte[] weals_new;
    private byte[] levels_new;
    private int[] ints_new;
    private String[] strings_new;
    private String[] descs_new;
    private byte[] types_new;
    private String[] psTextss_new;
    /**
     * Challenge ids after status sorting, parallel to `rewardItems_challenge`, grouped three per
     * page.
     */
    byte[] numArr_challenge;
    private byte[] rewardListIds;
    /**
     * Per-reward lists of {type, amount} entries, indexed like the matching id array.
     */
    int[][][] rewardDetails;
    int[][][] rewardItems;
    int[][][] rewardItems_challenge;
    private int[][] rewardPairs;
    int counter;
    Context context;
    private boolean inputLocked;
    /**
     * Set by each request method. While true, `onTouch` consumes every event.
     */
    boolean requestPending;
    boolean tabsDirty;
    /**
     * Copies of the window position taken once in `show`. Most drawing uses these, while the
     * achievement page and help button use `getX` and `getY`.
     */
    private int offsetX;
    private int offsetY;
    ButtonListener challengeList;
    Paint paint;
    Graphics textRenderer;
    Image claimedBadge;
    private Image expiredBadge;

    /**
     * Keeps the context for building child controls after construction.
     */
    private ActivityRewardWindow(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Creates the window once, sized to the screen, and returns the same instance on later calls.
     * Each call makes it visible, calls `setEnabled(false)`, and resets `stage` through
     * `initPaint`, so the next draw reloads the data and rebuilds the lists.
     */
    public static ActivityRewardWindow show(Context context) {
        if (instance == null) {
            instance = new ActivityRewardWindow(context);
            instance.setSize(Graphics.getScreenWidth(), Graphics.getScreenHeight());
            instance.offsetX = instance.getX ();
            instance.offsetY = instance.getY ();
        }
        // Runs on every call, not only the first, so a reopened window gets the same settings
        // again.
        instance.setEnabled(false);
        instance.setVisible(true);
        instance.initPaint();
        return instance;
    }

    /**
     * Creates the shared paint once, then applies the 14 px anti-aliased bold text settings again
     * on each call.
     */
    public void initPaint() {
        if (paint == null) {
            paint = CommonUtil.createPaint();
        }
        if (paint != null) {
            paint.setTextSize(14.0F);// 字体大小
            paint.setAntiAlias(true);
            paint.setFakeBoldText(true);
        }
        // Stage 0 makes the next `draw` run the full setup and pick the opening page again.
        stage = 0;
    }

}
