/*
 * Starts the soul-transfer flow and rejects a roster of one pet or fewer. It puts only the current
 * pet into SoulPets and every other pet into SoulTargets, resets both indexes and selection
 * arrays, and selects entry 0 in each. It then places the two views beside the panel's horizontal
 * center and sets SubState to 2.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Pet;

/**
 * 点击"传魂"按钮 - 显示选择界面
 */
class SoulTransferStartHandler implements ClickListener {
	/** 父面板引用 */
	final PetSkillPanel owner;

	SoulTransferStartHandler(PetSkillPanel owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		if (GameData.getInstance().pets.length <= 1) {
			MessageBox.showMessage("", "您只有一只宠物无法进行传魂！", null);
			return true;
		}

		int top = owner.getY();
		int y = (owner.getHeight() - owner.DetailBg.getHeight()) / 2 + top;

		owner.SoulPetIndex = 0;
		owner.SoulTargetIndex = 0;
		owner.SoulPets = owner.SoulTargets = null;

		// With more than one pet and an in-range CurrentPet, both arrays end up non-null, and the
		// length reads below depend on that.
		for (int i = 0; i < GameData.getInstance().pets.length; ++i) {
			if (i == owner.CurrentPet) {
				owner.SoulPets = Pet.appendPet(owner.SoulPets, GameData.getInstance().pets[i]);
			} else {
				owner.SoulTargets = Pet.appendPet(owner.SoulTargets, GameData.getInstance().pets[i]);
			}
		}

		owner.SoulSelected = new boolean[owner.SoulPets.length];
		owner.ReleaseSelected = new boolean[owner.SoulTargets.length];
		owner.selectSoulPet(0);
		owner.selectSoulTarget(0);

		int tabHeight = 60;
		owner.initSoulView(owner.getX() + owner.getWidth() / 2 - 170, y + tabHeight);
		owner.initSoulTargetView(owner.getX() + owner.getWidth() / 2 + 10, y + tabHeight);
		owner.SubState = 2;
		return true;
	}
}
