package com.eldato.UI;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.Equipment;
import com.eldato.XianMo_OL.GameData;

/**
 * The role pages reached from the bag: a menu page by its id, or the detail of a piece of
 * equipment next to the one the role wears. selectedRoleIndex is the team role these pages show.
 */
public class CharacterMenu {
    /** Menu id of the equipment detail page. */
    static final int MENU_EQUIPMENT = 15;
    public static int selectedRoleIndex = GameData.selfIndex;

    /** Opens the page with this menu id, as the city's menu does. */
    public static void open(int menu) {
        CityScene.getInstance().openUI(menu, 0, 0);
    }

    /**
     * Shows equipment; worn is a held piece like it, or null. With one, the page also shows the
     * role the piece suits, to compare against what that role wears.
     */
    public static void showEquipment(Equipment equipment, Equipment worn) {
        AttributeNames role = worn == null ? null : GameData.getInstance().findRoleForEquipment(equipment);
        if (role != null) {
            for (int i = 0; i < GameData.getInstance().teamRoles.length; i++) {
                if (GameData.getInstance().teamRoles[i] == role) {
                    selectedRoleIndex = i;
                }
            }
            PowerPanel.getCurrent().openPageWithFn(MENU_EQUIPMENT, equipment, role);
        } else {
            PowerPanel.getCurrent().openPage(MENU_EQUIPMENT, equipment);
        }
    }
}
