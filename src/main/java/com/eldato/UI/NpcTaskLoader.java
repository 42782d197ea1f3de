package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.TextListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the data of a tower floor's fight (NpcTaskMenu.requestTask) and starts it; the reply is
 * the fight as BattleScreen reads it, with "result" (1 win, 2 loss) settled by the server. A failed
 * request offers to try again (RetryLoadCallback).
 */
class NpcTaskLoader implements TextListener, ResultCallback {
    final NpcTaskMenu menu;
    final Floor task;
    private int result;

    NpcTaskLoader(NpcTaskMenu menu, Floor task) {
        this.menu = menu;
        this.task = task;
    }

    @Override
    public void onText(int act, int status, String text) {
        DebugLog.verbose(NpcTaskMenu.TAG, "act=" + act + ",status=" + status + ",text=" + text);
        NpcTaskMenu.loadState.step = 0;
        if (status != 0) {
            if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(text)) {
                return;
            }
            MessageBox.show("提示", (text == null || text.equals("") ? "获取战斗数据失败" : text) + "，是否重试？", new RetryLoadCallback(this), null);
            return;
        }
        try {
            JSONObject data = new JSONObject(text);
            this.result = data.optInt("result");
            if (this.result == 1 && task.getId() > menu.currentLevel) {
                menu.currentLevel = task.getId();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        menu.startBattle(text, this);
    }

    @Override
    public int getFirstFactor() {
        return this.result;
    }

    /** A floor to fight: its number and the team (its leader's id). */
    static final class Floor {
        private final int id;
        private final int param;

        Floor(int id, int param) {
            this.id = id;
            this.param = param;
        }

        int getId() {
            return id;
        }

        int getParam() {
            return param;
        }
    }
}
