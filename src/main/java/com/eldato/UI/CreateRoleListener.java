package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.GameData;

/**
 * Creates the role with the name typed in and the sex chosen; an empty or too long name only
 * says so.
 */
class CreateRoleListener implements ClickListener {
    final LoginView owner;

    CreateRoleListener(LoginView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        String name = owner.roleNameInput.getText();
        if (CommonUtil.isEmpty(name) || name.trim().length() < owner.minInputCount) {
            MessageBox.show("提示", "请输入角色名", null);
        } else if (name.trim().length() > owner.maxInputCount) {
            MessageBox.show("提示", "角色名不能超过" + owner.maxInputCount + "个字", null);
        } else {
            GameData.roleName = name.trim();
            GameData.roleSex = owner.roleSelectView.getSex();
            owner.sendCreateRole();
        }
        return true;
    }
}
