/*
 * Validates a soul transfer from the selected SoulPets entry to the selected SoulTargets entry.
 * Each check shows a message and stops: same petOwnerId, source level not above the target's,
 * source stage and progress not above the target's, and DefaultCost exceeding the coin balance.
 * Only then does it open a confirm dialog, whose SoulTransferConfirmHandler sends the request.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class SoulTransferClickHandler implements ClickListener {
	final PetSkillPanel owner;

	SoulTransferClickHandler(PetSkillPanel owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		if (owner.SoulPets[owner.SoulPetIndex].petOwnerId == owner.SoulTargets[owner.SoulTargetIndex].petOwnerId) {
			MessageBox.showMessage("", "不能对自己传魂！", null);
			return true;
		}
		if (owner.SoulPets[owner.SoulPetIndex].level <= owner.SoulTargets[owner.SoulTargetIndex].level) {
			MessageBox.showMessage("", "只能传魂给等级比此宠物低的宠物！", null);
			return true;
		}
		// Stage is compared first, and stageProgress only breaks ties. For example, source stage 2
		// with progress 1 against target stage 2 with progress 1 is refused, while source progress
		// 2 passes.
		if (owner.SoulPets[owner.SoulPetIndex].stage < owner.SoulTargets[owner.SoulTargetIndex].stage
				|| owner.SoulPets[owner.SoulPetIndex].stage == owner.SoulTargets[owner.SoulTargetIndex].stage
				&& owner.SoulPets[owner.SoulPetIndex].stageProgress <= owner.SoulTargets[owner.SoulTargetIndex].stageProgress) {
			MessageBox.showMessage("", "只能传魂给境界阶段比此宠物低的宠物！", null);
			return true;
		}
		if (owner.DefaultCost > GameData.getInstance().getCoin()) {
			MessageBox.showMessage("", "需要金锭" + owner.DefaultCost + "，当前金锭不够！", null);
			return true;
		}

		String host = owner.SoulPets[owner.SoulPetIndex].getName();
		String guest = owner.SoulTargets[owner.SoulTargetIndex].getName();
		MessageBox.showConfirm("传魂", host + "对" + guest + "进行传魂|消耗<img>/ui/menu_icon_yb.png</><0xffffff00>"
				+ owner.DefaultCost + "</>|<0xffff0000>（当前金锭:"
				+ GameData.getInstance().getCoin() + "）</>|是否确定？", new SoulTransferConfirmHandler(this), null);
		return true;
	}
}
