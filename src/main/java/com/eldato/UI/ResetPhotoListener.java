/*
 * Click handler that disables the upload and remove buttons, closes and drops the open photo
 * panel, and clears photoOpen; photoPanel must be non-null when it runs.
 */
package com.eldato.UI;

class ResetPhotoListener implements ClickListener
{
	final ActivityPanel2 owner;

	ResetPhotoListener(ActivityPanel2 owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget)
	{
		owner.uploadButton.setEnabled(false);
		owner.removeButton.setEnabled(false);
		owner.photoPanel.close();
		owner.photoPanel = null;
		owner.photoOpen = false;
		return true;
	}
}
