package com.fendavel.agent;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    public static SharedPreferences getUserPrefs(Context context) {
        // Opens three SharedPreferences files, user, state and online setting, each named with a
        // fixed prefix plus the app's package name and opened in mode 0; HttpSender stores its
        // last request time in the state file.
        return context.getSharedPreferences("playdata_agent_user_" + context.getPackageName(), 0);
    }

    public static SharedPreferences getStatePrefs(Context context) {
        return context.getSharedPreferences("playdata_agent_state_" + context.getPackageName(), 0);
    }

    public static SharedPreferences getOnlineSettingPrefs(Context context) {
        return context.getSharedPreferences("playdata_agent_online_setting_" + context.getPackageName(), 0);
    }
}
