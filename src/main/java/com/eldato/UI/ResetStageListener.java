/*
 * Click handler that disables the stage button, clears stageDone and reloads the stage, first
 * copying a positive savedStage into stageIndex and zeroing it so it is used only once.
 */
package com.eldato.UI;

class ResetStageListener implements ClickListener
{
	final ActivityPanel2 owner;

	ResetStageListener(ActivityPanel2 owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget)
	{
		owner.stageButton.setEnabled(false);
		owner.stageDone = false;

		if (owner.savedStage > 0)
		{
			owner.stageIndex = owner.savedStage;
			owner.savedStage = 0;
		}

		owner.loadStage(owner.stageIndex);
		return true;
	}
}
