package com.eldato.UI;

import com.eldato.engine.GameUtil;

/**
 * The game's mode switches, from the "mode" line of /data/gameset.txt (comma-separated values by
 * index; a switch not listed reads 0). Switch 7 chooses how the expedition's data comes: 0 with the
 * explore state and its rounds timed by the client, 1 with the found items and the run's whole
 * duration. The recharge screen shows the new recharge and VIP figures once the role data brings
 * them.
 */
public class ModeConfig {
    private static int[] values;

    public static void loadConfig() {
        values = GameUtil.parseNumbers(GameUtil.getString(GameUtil.readFile("/data/gameset.txt"), "mode"));
    }

    public static int getValue(int index) {
        if (values == null || index < 0 || index >= values.length) {
            return 0;
        }
        return values[index];
    }

    /** An open recharge screen shows its page again with the recharged amount. */
    public static void refreshRecharge() {
        RechargePanel panel = openPanel();
        if (panel != null) {
            panel.refresh(panel.page);
        }
    }

    /** An open recharge screen goes back to its lists, where the VIP levels stand. */
    public static void refreshVip() {
        RechargePanel panel = openPanel();
        if (panel != null) {
            panel.refresh(1);
        }
    }

    /** The recharge screen among the open windows, null while it is not open. */
    private static RechargePanel openPanel() {
        for (Widget window : UiRoot.getInstance().getWindows()) {
            if (window instanceof RechargePanel && ((RechargePanel) window).shown) {
                return (RechargePanel) window;
            }
        }
        return null;
    }
}
