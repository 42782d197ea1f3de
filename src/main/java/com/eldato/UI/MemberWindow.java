package com.eldato.UI;

import android.content.Context;

import com.eldato.engine.GameUtil;

/**
 * The faction members window. Its faction posts and what each may do come from
 * /data/factionpost.txt ("post:" rows, tab separated); the window closes when the connection is
 * lost.
 */
public class MemberWindow extends Widget {
    static String[][] posts;
    private static MemberWindow instance;

    MemberWindow(Context context) {
        super(context);
        instance = this;
    }

    public static MemberWindow getInstance() {
        return instance;
    }

    public static void loadConfig() {
        posts = GameUtil.parseSection(GameUtil.readText("/data/factionpost.txt"), "post:", "end", null, "\t");
    }

    @Override
    public void close() {
        super.close();
        instance = null;
    }
}
