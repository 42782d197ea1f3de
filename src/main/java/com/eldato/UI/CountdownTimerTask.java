/*
 * Works out which contest phase the server clock is in, posts that phase's tip to the city scene's
 * scrolling text, and re-arms the shared cross-server timer for the next phase boundary. Each
 * phase picks a tip id from 124 to 129 and a target time l. Most targets sit 600000 before the
 * next round time, so the next announcement comes ahead of that round. After signup,
 * prelimStartTime is the exception and is used as it is.
 */
package com.eldato.UI;

import android.util.Log;

final class CountdownTimerTask implements com.eldato.XianMo_OL.ActionCallback {
    @Override
    public void onCallback(int paramInt, String paramString) {
        long l = 0L;
        String title = "";
        int i = 0;
        // Every phase test below compares against the same clock, read afresh each time, so the
        // windows are checked from earliest to latest.
        if (com.eldato.XianMo_OL.GameData.getServerTime() < CrossServerContestView.finalRound1Time) {
            if (com.eldato.XianMo_OL.GameData.getServerTime() < CrossServerContestView.signupEnd) {
                // Example: with signupEnd = 1000000 and the clock at 300000, 300000 + 600000 <
                // 1000000, so tip 124 is chosen and l = 400000. At 500000 the test fails, so tip
                // 125 is chosen and the target becomes prelimStartTime.
                if (com.eldato.XianMo_OL.GameData.getServerTime() + 600000L < CrossServerContestView.signupEnd) {
                    i = 124;
                    l = CrossServerContestView.signupEnd - 600000L;
                } else {
                    i = 125;
                    l = CrossServerContestView.prelimStartTime;
                }
            } else if (com.eldato.XianMo_OL.GameData.getServerTime() < CrossServerContestView.prelimStartTime) {
                i = 125;
                l = CrossServerContestView.prelimStartTime;
            } else if (com.eldato.XianMo_OL.GameData.getServerTime() < CrossServerContestView.top8Round1Time) {
                if (com.eldato.XianMo_OL.GameData.getServerTime() + 600000L < CrossServerContestView.top8Round1Time) {
                    i = 126;
                    l = CrossServerContestView.top8Round1Time - 600000L;
                } else {
                    i = 127;
                    l = CrossServerContestView.top4Round1Time - 600000L;
                }
            } else if (com.eldato.XianMo_OL.GameData.getServerTime() < CrossServerContestView.top4Round1Time) {
                if (com.eldato.XianMo_OL.GameData.getServerTime() + 600000L < CrossServerContestView.top4Round1Time) {
                    i = 127;
                    l = CrossServerContestView.top4Round1Time - 600000L;
                } else {
                    i = 128;
                    l = CrossServerContestView.finalRound1Time - 600000L;
                }
            } else if (com.eldato.XianMo_OL.GameData.getServerTime() < CrossServerContestView.finalRound1Time) {
                if (com.eldato.XianMo_OL.GameData.getServerTime() + 600000L < CrossServerContestView.finalRound1Time) {
                    i = 128;
                    l = CrossServerContestView.finalRound1Time - 600000L;
                } else {
                    // In the last 600000 before the final, l stays 0, so the tip is posted but the
                    // timer is not reset.
                    i = 129;
                }
            }
        } else {
            // At or after finalRound1Time, only tip 129 is posted and the timer is left alone.
            i = 129;
        }

        // Linear search for the first row whose column 0 parses to the chosen id. Nothing is
        // posted when tips is null, when no row matches, or when there is no city scene.
        for (int index = 0; (TipPanel.tips != null) && (index < TipPanel.tips.length); index++) {
            if (com.eldato.engine.GameUtil.toInt(TipPanel.tips[index][0]) == i) {
                title = TipPanel.tips[index][1];
                if (com.eldato.XianMo_OL.CityScene.getInstance() != null) {
                    com.eldato.XianMo_OL.CityScene.getInstance().addScrollInfo(title);
                }
                break;
            }


        }
        // The timer gets the span left until l, not the absolute time; l of 0 means there is no
        // further boundary to wait for.
        if (l > 0L) {
            Log.d("NN", "结束：============" + com.eldato.XianMo_OL.CommonUtil.formatClock(l - com.eldato.XianMo_OL.GameData.getServerTime()));
            com.eldato.XianMo_OL.GameData.getInstance().crossServerTimer.reset(l - com.eldato.XianMo_OL.GameData.getServerTime());
        }
    }
}
