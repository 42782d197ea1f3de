/*
 * Builds a timed activity from the static activity tables of Faction. It turns the start time into
 * a millisecond offset and composes the time and weekday texts shown to the player. isAvailable
 * checks the join condition against the local player's faction level.
 */
package com.eldato.XianMo_OL;

import java.util.regex.Pattern;

/**
 * 定时开放的活动（活动名称，星期，时间，持续时间，活动状态）
 */
public class ScheduledActivity {
    public int index;//活动索引
    public String name;//活动名称
    public int[] weekdays;//开放的星期，1到7表示周一到周日
    public String timeRange;//开始时间，格式为 时:分:秒，"0"表示全天开放
    public long durationMs;//开始时间换算成的毫秒数，-1表示全天开放
    public int durationMinutes;//持续时间（分钟）
    public String label;
    public String summary;//开放时间段的描述
    public String weekdayText;//开放日期的描述，如：星期四、五、六开放
    public int[] rewardIds;
    int lastRefresh;//当前星期
    public int status;//活动状态：1=每天定时开放，-1=没有定时，2=每周指定日期开放
    public boolean enabled;
    public int[] conditions;//参加条件：{条件类型, 数值}
    public int[] limits;
    public String[] details;
    final Faction config;

    public ScheduledActivity(Faction bi, int index) {
        config = bi;
        summary = "";
        // lastRefresh records the ISO weekday at construction time.
        lastRefresh = CommonUtil.getIsoWeekDay(GameData.getServerTime());
        this.index = index;
        // An index not found in Faction.activityIds leaves every field except summary, index and
        // lastRefresh at its default, with status 0.
        int id = (CommonUtil.indexOf(Faction.activityIds, index));
        if (id >= 0) {
            name = Faction.activityNames[id];
            weekdays = Faction.activityReqs[id];
            timeRange = Faction.activityDescs[id];
            durationMinutes = Faction.activityTimes[id];
            label = Faction.activityIcons[id];
            rewardIds = Faction.activityRewards[id];
            conditions = Faction.activityPos[id];
            limits = Faction.activityExtra[id];
            details = Faction.activityTipsList[id];

            if (timeRange == null || (timeRange != null && timeRange.equals("0"))) { //没有开放时间，全天开放
                durationMs = -1;
            } else {
                //解析开始时间 时:分:秒
                summary += timeRange;
                // durationMs starts at 0 here and sums the parts: "20:30:00" gives 20*3600000 +
                // 30*60000 = 73,800,000. Fields equal to "00" are skipped, and a non-numeric field
                // throws NumberFormatException.
                Pattern pattern = Pattern.compile(":");
                String[] dateRange = pattern.split(timeRange);
                for (int i = 0; dateRange != null && i < dateRange.length; i++) {
                    if (dateRange[i] == null || dateRange[i].equals("00")) {
                        continue;
                    }
                    if (i == 0) {
                        if (Integer.parseInt(dateRange[i]) > 0) {
                            durationMs += Integer.parseInt(dateRange[i]) * 60 * 60 * 1000;
                        }
                    } else if (i == 1) {
                        if (Integer.parseInt(dateRange[i]) > 0) {
                            durationMs += Integer.parseInt(dateRange[i]) * 60 * 1000;
                        }
                    } else if (i == 2) {
                        if (Integer.parseInt(dateRange[i]) > 0) {
                            durationMs += Integer.parseInt(dateRange[i]) * 1000;
                        }
                    }
                }
            }

            if (durationMinutes > 0) {//持续时间大于0，进行描述
                // The end is start plus duration: 30 minutes after 73,800,000 gives 75,600,000,
                // which is passed to formatClock.
                summary += " - " + CommonUtil.formatClock(durationMinutes * 60 * 1000 + durationMs);
            }
            //一周的哪几天开放
            if (weekdays != null) {
                weekdayText = "星期";
                // Each day from 1 to 7 adds its character, and a separator follows every entry
                // except the last. A value outside 1–7 adds only the separator, so {4,5,6} yields
                // the text shown in the field comment.
                for (int i = 0; i < weekdays.length; i++) {
                    if (weekdays[i] == 1) {
                        weekdayText += "一";
                    } else if (weekdays[i] == 2) {
                        weekdayText += "二";
                    } else if (weekdays[i] == 3) {
                        weekdayText += "三";
                    } else if (weekdays[i] == 4) {
                        weekdayText += "四";
                    } else if (weekdays[i] == 5) {
                        weekdayText += "五";
                    } else if (weekdays[i] == 6) {
                        weekdayText += "六";
                    } else if (weekdays[i] == 7) {
                        weekdayText += "日";
                    }
                    if (i < weekdays.length - 1) {
                        weekdayText += "、";
                    }
                }
                weekdayText += "开放";
            }
            if (weekdayText == null) {//所有天开放
                // A start of exactly midnight gives durationMs 0, so it gets status -1 like an
                // all-day activity.
                if (durationMs > 0) {
                    status = 1;
                } else {
                    status = -1;
                }
            } else {//每周指定天开放的活动
                status = 2;
            }
        }
    }

    //参加活动的条件：true满足条件，false不满足条件；条件类型1为帮派等级
    public boolean isAvailable() {
        boolean availableFlag = true;
        // Only type 1 is checked. The result is false only when the local player has a faction
        // whose level is below conditions[1]; no faction, a missing role or type 2 keeps it true.
        if (conditions != null && conditions.length > 1) {
            if (conditions[0] == 1) {
                if (conditions != null && GameData.getInstance().teamRoles[GameData.selfIndex] != null
                        && GameData.getInstance().teamRoles[GameData.selfIndex].faction != null
                        && GameData.getInstance().teamRoles[GameData.selfIndex].faction.level < conditions[1]) {
                    availableFlag = false;
                }
            } else if (conditions[0] == 2) {

            }
        }
        return availableFlag;
    }
}
