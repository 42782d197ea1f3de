/*
 * When the login tip's official account link is tapped, opens App.websiteUrl in whatever app views
 * that address; an empty address opens nothing.
 */
package com.eldato.UI;

import android.content.Intent;
import android.net.Uri;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtil;

/**
 * The tip's official account link: opens the game's website.
 */
class TipTapListener2 implements ClickListener {
    final LoginView owner;

    TipTapListener2(LoginView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        if (!CommonUtil.isEmpty(App.websiteUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(App.websiteUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getInstance().getActivity().startActivity(intent);
        }
        // The tap is reported as taken whether or not a page opened.
        return true;
    }
}
