package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

/**
 * Fills the role name with a random one for the chosen sex; the first time the name lists come
 * from the server.
 */
class RandomNameListener implements ClickListener {
    final LoginView owner;

    RandomNameListener(LoginView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        byte sex = owner.roleSelectView.getSex();
        if (owner.manNames == null || owner.womanNames == null) {
            owner.sendRandomName(GameData.serverId, sex);
        } else {
            owner.roleNameInput.setText(owner.getRandomName(sex));
        }
        return true;
    }
}
