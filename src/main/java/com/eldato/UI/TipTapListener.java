/*
 * When the login tip's service link is tapped, opens the phone dialer with App.servicePhone filled
 * in; an empty number opens nothing.
 */
package com.eldato.UI;

import android.content.Intent;
import android.net.Uri;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtil;

/**
 * The tip's customer service link: opens the dialer with the service phone.
 */
class TipTapListener implements ClickListener {
    final LoginView owner;

    TipTapListener(LoginView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        if (!CommonUtil.isEmpty(App.servicePhone)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + App.servicePhone));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getInstance().getActivity().startActivity(intent);
        }
        // The tap counts as taken either way, even when no dialer opened.
        return true;
    }
}
