/*
 * Handles the challenge button for one opponent slot. When isOutsideWindow(20, 15) returns false
 * it only shows a notice. With free challenges left (jjcAmount above zero) it sends the rank
 * request straight away. With none left it either asks for confirmation through
 * ChallengeConfirmCallback and ChallengeDontAskCallback, or, once the player chose not to be
 * asked, goes ahead directly if at least 5 coins are held.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class ChallengeListener implements ClickListener {
	final ArenaScreen screen;
	final int slot;
	ChallengeListener(final ArenaScreen screen, final int slot) { this.screen = screen; this.slot = slot; }
	@Override
	public boolean onClick(Widget param) { if (!screen.isOutsideWindow(
                20,
                15)) {
              MessageBox.show("", "奖励统计中，20:15开放挑战", null);
            } else if (GameData.getInstance().jjcAmount > 0) {
              screen.selectedSlot = slot;
              if (!screen.waitingForServer) {
                if (screen.battleView != null) {
                  screen.battleView = null;
                }
                if (screen.battleRpView != null) {
                  screen.battleRpView = null;
                }
                if (screen.outputButton != null) {
                  screen.outputButton.setVisible(false);
                }
                screen.battleView = null;
                // The request carries the opponent's id, the player's own jjcRanking and the
                // opponent's rank, with both arrays indexed by slot, so slot must lie within
                // opponentIds and opponentRanks.
                screen.sendArenaRank(
                    screen.opponentIds[slot],
                    GameData.getInstance().teamRoles[GameData.selfIndex].jjcRanking,
                    screen.opponentRanks[slot]);
              }
            } else if (!ArenaScreen.skipChallengeConfirm) {
              // no free challenges left: ask before paying gold
              MessageBox.showConfirm(
                  "竞技场挑战",
                  "今日挑战次数已用完|进行此次挑战需要花费5金锭|是否确定？",
                  "不再提示", new ChallengeConfirmCallback(this), null,
                  new ChallengeDontAskCallback(this), screen.getScreenId(), 0);
            } else {
              // This branch does what ChallengeConfirmCallback does without a prompt; unlike the
              // free path, it leaves outputButton as it is.
              if (GameData.getInstance().getCoin() >= 5) {
                screen.selectedSlot = slot;
                if (!screen.waitingForServer) {
                  if (screen.battleView != null) {
                    screen.battleView = null;
                  }
                  if (screen.battleRpView != null) {
                    screen.battleRpView = null;
                  }
                  screen.battleView = null;
                  screen.sendArenaRank(
                      screen.opponentIds[slot],
                      GameData.getInstance().teamRoles[GameData.selfIndex].jjcRanking,
                      screen.opponentRanks[slot]);
                }
              } else {
                MessageBox.show("竞技场", "金锭不足，无法再次挑战！", null);
              }
            }
            return (true); }
}
