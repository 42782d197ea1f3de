/*
 * Handles the release-pet button. It refuses when the roster holds one pet or fewer, or when the
 * current pet has isMain set. Otherwise it builds confirm text naming the pet and its
 * getTotalExpNeeded value, and opens a confirm dialog whose PetReleaseConfirmHandler sends the
 * release.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.GameData;

class PetReleaseHandler implements ClickListener {
	final PetSkillPanel owner;

	PetReleaseHandler(PetSkillPanel owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		if (GameData.getInstance().pets.length <= 1) {
			MessageBox.showMessage("", "您只有一只宠物，不能放生！", (ActionCallback) null);
			return true;
		}
		if (GameData.getInstance().pets[this.owner.CurrentPet].isMain == true) {
			MessageBox.showMessage("", "出战状态中，不能放生！", (ActionCallback) null);
			return true;
		}

		String msg = "将宠物" + GameData.getInstance().pets[this.owner.CurrentPet].getName() + "放生|可获得经验池经验："
				+ GameData.getInstance().pets[this.owner.CurrentPet].getTotalExpNeeded() + "|是否确定？";

		boolean someSkills = false;

		// A null equipment array counts as having no skills. The scan stops at the first non-null
		// slot, and that switches the message to the variant with an extra warning segment.
		if (GameData.getInstance().pets[this.owner.CurrentPet].equipment != null) {
			for (int i = 0; i < GameData.getInstance().pets[this.owner.CurrentPet].equipment.length; ++i) {
				if (GameData.getInstance().pets[this.owner.CurrentPet].equipment[i] != null) {
					someSkills = true;
					break;
				}
			}
		}

		if (someSkills) {
			msg = "将宠物" + GameData.getInstance().pets[this.owner.CurrentPet].getName() + "放生|可获得经验池经验："
					+ GameData.getInstance().pets[this.owner.CurrentPet].getTotalExpNeeded() + "|<0xffff0000>(此宠物身上还有技能未遗忘)</>|是否确定？";
		}
		MessageBox.showConfirm("放生", msg, new PetReleaseConfirmHandler(this), null);
		return true;
	}
}
