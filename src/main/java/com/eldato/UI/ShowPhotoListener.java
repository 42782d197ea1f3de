/*
 * Click handler that opens the rival photo screen for the current photoPanel when it has at least
 * one photo name and sets showingPhoto; otherwise, including when there is no panel, it shows a
 * no-photos tip.
 */
package com.eldato.UI;

class ShowPhotoListener implements ClickListener
{
	final ActivityPanel2 owner;

	ShowPhotoListener(ActivityPanel2 owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget)
	{
		if (owner.photoPanel != null
				&& owner.photoPanel.getPhotoNames() != null
				&& owner.photoPanel.getPhotoNames().length > 0)
		{
			FlowerPhotoScreen.showRivalPhotos(owner.getContext(), owner.photoPanel);
			FlowerPhotoScreen.getInstance().openFrom(52);
			ActivityPanel2.showingPhoto = true;
		}
		else
		{
			MessageBox.showTip("提示", "该玩家无照片！", null);
		}
		return true;
	}
}
