/*
 * Touch handler for the flip-card grid that acts on finger release only. It refuses the flip on
 * the join-day and cooldown rules, finds which card slot was touched, refuses slots already
 * recorded in slotRewards, and otherwise asks for confirmation before sendFlipRequest runs for the
 * selected slot.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.GameData;

class FlipCardListener implements TouchListener
{
	final FactionTurnPanel owner;

	FlipCardListener(FactionTurnPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onTouch(Widget source, MotionEvent e)
	{
		if (e.getAction() == MotionEvent.ACTION_UP)
		{
			// The flip is refused while join days are under 2, or while the flip cooldown runs and
			// is not finished.
			if (GameData.getInstance().teamRoles[GameData.selfIndex].getJoinDays() < 2L)
			{
				MessageBox.showTip("提示", "入帮当天不可以翻", null);
			}
			else if (GameData.getInstance().flipCooldown != null
					&& !GameData.getInstance().flipCooldown.isFinished())
			{
				MessageBox.showTip("提示", "冷却时间未到！", null);
			}
			else
			{
				int idx;
				// If source matches no slot, selectedIndex keeps its earlier value.
				for (idx = 0; idx < owner.cardSlots.length; ++idx)
				{
					if (source == owner.cardSlots[idx])
					{
						owner.selectedIndex = idx;
						break;
					}
				}

				if (owner.slotRewards != null)
				{
					for (idx = 0; idx < owner.slotRewards.length; ++idx)
					{
						// Each slotRewards entry holds the reward id at index 0 and the zero-based
						// slot index at index 1.
						if (owner.selectedIndex == owner.slotRewards[idx][1])
						{
							MessageBox.showTip("提示", "此格子已经被翻过了！", null);
							return true;
						}
					}
					MessageBox.showConfirm("翻翻乐", "确定要翻该格子？",
							new FlipFirstConfirmListener(this), null);
				}
				else
				{
					// With no slotRewards yet, the already-flipped check is skipped.
					MessageBox.showConfirm("翻翻乐", "确定要翻该格子？",
							new FlipSecondConfirmListener(this), null);
				}
			}
		}
		return true;
	}
}
