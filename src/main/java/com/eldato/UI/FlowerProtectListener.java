/*
 * Handles server pushes about escorts and escort assistance, branching on the action code. Each
 * branch updates the host SkillPanel's log buffers, shared GameData escort and friend state, and
 * public notices. Each branch first appends the payload and a timestamp to its own lazily created
 * StringBuffer, then writes the whole accumulated buffer to the action log file. Code 153 records
 * the accepting friend and starts a countdown whose callback is ProtectAcceptCallback. Code 151
 * adds a parsed escort to the shared list, 154 applies a robbery result to the player's own or
 * helped escort, 155 sets up the helped escort and 156 toggles a friend's helping flag. Several
 * counters advance only when isNew is true.
 */
package com.eldato.UI;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FlowerProtectListener implements com.eldato.XianMo_OL.ResultListener {
	/**
	 * Panel whose log buffers, helper fields, escort panel and settings (colour name, loss rate,
	 * help cap) this listener reads and writes; ProtectAcceptCallback reaches it through this
	 * field.
	 */
	final SkillPanel host;

	FlowerProtectListener(SkillPanel host) {
		this.host = host;
	}

	@Override
	public void onEvent(int act, String data, boolean isNew, long time) {
		// Set only by the code 151 branch, when the pushed escort's owner already appears in the
		// shared escort list.
		boolean found = false;
		com.eldato.XianMo_OL.DebugLog.printKeyValue(SkillPanel.logTag, "strData ==>", data + "  act ==>" + act);
		if (act == 152) {
			// Each buffer is created on first use and then only grows, so every push writes the
			// full accumulated text to the log file, not just the new entry.
			if (this.host.inviteLog == null) {
				this.host.inviteLog = new StringBuffer();
			}

			this.host.inviteLog.append("被邀请协助护花（" + System.currentTimeMillis() + "）:" + data);
			com.eldato.XianMo_OL.ActionLogger.logToFileWithPrefix("护花-被邀请协助护花推送推送", 0, 0, this.host.inviteLog.toString(), false);
		} else if (act == 153) {
			if (this.host.acceptLog == null) {
				this.host.acceptLog = new StringBuffer();
			}

			this.host.acceptLog.append("通知有好友接受协助护花邀请（" + System.currentTimeMillis() + "）:" + data);
			com.eldato.XianMo_OL.ActionLogger.logToFileWithPrefix("护花-通知有好友接受协助护花邀请推送", 0, 0, this.host.acceptLog.toString(), false);
			// The payload is the accepting friend's id as plain text. The id is stored on the host
			// below whether or not the friend lookup succeeds.
			int friendId = com.eldato.engine.GameUtil.parseInt(data);
			// When the id is not among known friends, the shared name is cleared so the notice
			// below falls back to the wording without a name.
			if (com.eldato.XianMo_OL.FriendManager.findById(friendId) != null) {
				SkillPanel.acceptPlayerName = com.eldato.XianMo_OL.FriendManager.findById(friendId).getName();
				com.eldato.XianMo_OL.DebugLog.print(SkillPanel.logTag, "accept_playerName 1==>" + SkillPanel.acceptPlayerName);
			} else {
				com.eldato.XianMo_OL.DebugLog.print(SkillPanel.logTag, "accept_playerName 2==>" + SkillPanel.acceptPlayerName);
				SkillPanel.acceptPlayerName = null;
			}

			// With helpState 2 and an open escort panel, the invite control is disabled. The
			// callback given to the countdown below can turn it back on.
			if (this.host.helpState == 2 && this.host.escortPanel != null) {
				this.host.escortPanel.setInviteEnabled(false);
			}

			this.host.helperId = friendId;
			com.eldato.XianMo_OL.DebugLog.print(SkillPanel.logTag, "accept_myTime 1==>" + String.valueOf(SkillPanel.acceptTimer) + " accept_time =>" + SkillPanel.acceptTime);
			// A fresh countdown of acceptTime is built and registered on every such push.
			// requireNonNull throws if the dialog manager singleton is missing, before anything is
			// registered.
			SkillPanel.acceptTimer =
					new com.eldato.XianMo_OL.Countdown(Objects.requireNonNull(com.eldato.UI.DialogManager.getInstance()), SkillPanel.acceptTime,
							new ProtectAcceptCallback(this));
			com.eldato.UI.DialogManager.getInstance().addTimer(SkillPanel.acceptTimer);
			if (SkillPanel.acceptPlayerName != null) {
				com.eldato.XianMo_OL.MessageManager2.getInstance()
						.addNoticeSimple("同意协助护花", "<" + this.host.colorName + ">" + SkillPanel.acceptPlayerName + "</>同意协助您护花。", 25, time,
								com.eldato.XianMo_OL.MessageManager2.TYPE_PUBLIC);
			} else {
				com.eldato.XianMo_OL.MessageManager2.getInstance()
						.addNoticeSimple("同意协助护花", "有人同意协助您护花。", 25, time, com.eldato.XianMo_OL.MessageManager2.TYPE_PUBLIC);
			}

			com.eldato.XianMo_OL.DebugLog.print(SkillPanel.logTag, "accept_myTime 3==>" + String.valueOf(SkillPanel.acceptTimer));
		} else if (act == 151) {
			if (this.host.startLog == null) {
				this.host.startLog = new StringBuffer();
			}

			this.host.startLog.append("有玩家开始护花（" + System.currentTimeMillis() + "）:" + data);
			com.eldato.XianMo_OL.ActionLogger.logToFileWithPrefix("护花-有玩家开始护花推送", 0, 0, this.host.startLog.toString(), false);

			try {
				// The payload is a JSON array describing one escort, read from index 0. Malformed
				// JSON is caught below, where only the stack trace is printed and the list is left
				// unchanged.
				JSONArray array = new JSONArray(data);
				com.eldato.XianMo_OL.Escort escort = new com.eldato.XianMo_OL.Escort(array, 0);
				// Time elapsed since the start of the current server day, in the unit
				// getServerTime uses. It is tested against two inclusive bonus windows.
				long timeOfDay =
						com.eldato.XianMo_OL.GameData.getServerTime() - com.eldato.XianMo_OL.CommonUtil.startOfDay(com.eldato.XianMo_OL.GameData.getServerTime());
				// Rewards are raised by a fifth inside the bonus time windows
				if (timeOfDay >= SkillPanel.bonusStart1 && timeOfDay <= SkillPanel.bonusEnd1 || timeOfDay >= SkillPanel.bonusStart2 && timeOfDay <= SkillPanel.bonusEnd2) {
					// Integer division: money 100 becomes 100 + 20 = 120, while money 4 gains
					// nothing because 4 / 5 is 0.
					escort.setMoney(escort.getMoney() + escort.getMoney() / 5);
					escort.setReputation(escort.getReputation() + escort.getReputation() / 5);
				}

				// Linear scan that stops at the first escort with the same owner. A null list is
				// treated as empty.
				for (int index = 0; com.eldato.XianMo_OL.GameData.getInstance().escortList != null
						&& index < com.eldato.XianMo_OL.GameData.getInstance().escortList.length; ++index) {
					if (com.eldato.XianMo_OL.GameData.getInstance().escortList[index].getOwnerId() == escort.getOwnerId()) {
						found = true;
						break;
					}
				}

				// The escort is added only if its owner is new to the list and is not the local
				// player, meaning the team role at selfIndex. The list field is replaced by the
				// array that Escort.append returns.
				if (!found && escort != null
						&& escort.getOwnerId() != com.eldato.XianMo_OL.GameData.getInstance().teamRoles[com.eldato.XianMo_OL.GameData.selfIndex].getId()) {
					com.eldato.XianMo_OL.GameData.getInstance().escortList =
							com.eldato.XianMo_OL.Escort.append(com.eldato.XianMo_OL.GameData.getInstance().escortList, escort);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			if (act == 154) {
				if (this.host.robLog == null) {
					this.host.robLog = new StringBuffer();
				}

				this.host.robLog.append("护花被劫（" + System.currentTimeMillis() + "）:" + data);
				// The helper id is appended to the log text only when the player has an escort of
				// their own.
				if (com.eldato.XianMo_OL.GameData.getInstance().ownEscort != null) {
					this.host.robLog.append(",协助护花者ID:" + com.eldato.XianMo_OL.GameData.getInstance().ownEscort.getHelperId());
				}

				com.eldato.XianMo_OL.ActionLogger.logToFileWithPrefix("护花-护花被劫推送", 0, 0, this.host.robLog.toString(), false);

				try {
					// Missing keys fall back to 0 or the empty string instead of throwing, so only
					// malformed JSON reaches the catch.
					JSONObject object = new JSONObject(data);
					int logId = object.optInt("logid");
					object.optInt("id");
					int ownerId = object.optInt("bid");
					String robberName = object.optString("name");
					int result = object.optInt("result");
					int robPercent = object.optInt("robpercent");
					// Selects whose escort was hit: the local player's own escort first, otherwise
					// the escort the player is helping. Pushes for any other owner, or for the
					// player with no own escort, change nothing.
					if (ownerId == com.eldato.XianMo_OL.GameData.getInstance().teamRoles[com.eldato.XianMo_OL.GameData.selfIndex].getId()) {
						if (com.eldato.XianMo_OL.GameData.getInstance().ownEscort != null) {
							String message;
							// Result 2 takes the path with no loss computed. Its notice names the
							// helper when one is known.
							if (result == 2) {
								message = "您护送的<" + this.host.colorName + ">"
										+ com.eldato.XianMo_OL.GameData.getInstance().ownEscort.getTargetName() + "</>遭到了<"
										+ this.host.colorName + ">" + robberName + "</>的拦劫，但您成功击退了TA！";
								com.eldato.XianMo_OL.FriendManager helper =
										com.eldato.XianMo_OL.FriendManager.findById(com.eldato.XianMo_OL.GameData.getInstance().ownEscort.getHelperId());
								// A positive helper id is not enough to name the helper: the
								// helper must also be found among friends.
								if (com.eldato.XianMo_OL.GameData.getInstance().ownEscort.getHelperId() > 0 && helper != null) {
									message = "您护送的<" + this.host.colorName + ">"
											+ com.eldato.XianMo_OL.GameData.getInstance().ownEscort.getTargetName() + "</>遭到了<"
											+ this.host.colorName + ">" + robberName + "</>的拦劫，协助您护花的<"
											+ this.host.colorName + ">" + helper.getName() + "</>成功击退了TA！";
								}

								com.eldato.XianMo_OL.MessageManager2.getInstance()
										.addNoticeSimple("被打劫了", message, 25, time, com.eldato.XianMo_OL.MessageManager2.TYPE_PUBLIC);
								// finishHelp receives the pushed log id on both the result-2 path
								// and the loss path.
								this.host.finishHelp(logId);
							} else {
								com.eldato.XianMo_OL.DebugLog.print(SkillPanel.logTag,
										"GameData.getInstance().escort_ownEscort.berop_count 1====>"
												+ com.eldato.XianMo_OL.GameData.getInstance().ownEscort.beRobCount);
								// The own escort's raid count rises only for new pushes.
								if (isNew) {
									com.eldato.XianMo_OL.GameData.getInstance().ownEscort.beRobCount++;
								}

								com.eldato.XianMo_OL.DebugLog.print(SkillPanel.logTag,
										"GameData.getInstance().escort_ownEscort.berop_count 2====>"
												+ com.eldato.XianMo_OL.GameData.getInstance().ownEscort.beRobCount);
								// Loss is lossRate tenths of the escort's money and reputation,
								// truncated. For example, money 500 with lossRate 2 gives 500 * 2
								// / 10 = 100. These amounts only feed the notice; the escort's own
								// values are not reduced here.
								int lostMoney =
										com.eldato.XianMo_OL.GameData.getInstance().ownEscort.getMoney() * this.host.lossRate / 10;
								int lostReputation =
										com.eldato.XianMo_OL.GameData.getInstance().ownEscort.getReputation() * this.host.lossRate / 10;
								// A non-positive robPercent zeroes both losses. Otherwise a new
								// push raises lossPercent by 20.
								if (robPercent <= 0) {
									lostReputation = 0;
									lostMoney = 0;
								} else if (isNew) {
									com.eldato.XianMo_OL.GameData.getInstance().ownEscort.lossPercent += 20;
								}

								com.eldato.XianMo_OL.DebugLog.print(SkillPanel.logTag,
										"被抢劫后：：lostMoney =>" + lostMoney + " lostReputation =>" + lostReputation
												+ " GameData.getInstance().escort_ownEscort.getmoney =>"
												+ com.eldato.XianMo_OL.GameData.getInstance().ownEscort.getMoney()
												+ " GameData.getInstance().escort_ownEscort.getReputation =>"
												+ com.eldato.XianMo_OL.GameData.getInstance().ownEscort.getReputation());
								// The same helper test as the result-2 path picks between the
								// wording that names the helper and the one that does not.
								com.eldato.XianMo_OL.FriendManager helper =
										com.eldato.XianMo_OL.FriendManager.findById(com.eldato.XianMo_OL.GameData.getInstance().ownEscort.getHelperId());
								if (com.eldato.XianMo_OL.GameData.getInstance().ownEscort.getHelperId() > 0 && helper != null) {
									com.eldato.XianMo_OL.MessageManager2.getInstance().addNoticeSimple("被打劫了",
											"您护送的<" + this.host.colorName + ">"
													+ com.eldato.XianMo_OL.GameData.getInstance().ownEscort.getTargetName() + "</>遭到了<"
													+ this.host.colorName + ">" + robberName + "</>的拦劫，协助您护花的<"
													+ this.host.colorName + ">" + helper.getName()
													+ "</>不幸战败了。损失：|<img>/ui/menu_icon_yl.png</> <0xffffffff>"
													+ lostMoney
													+ "</>   <img>/ui/menu_icon_sw.png</> <0xffffff00>"
													+ lostReputation + "</>", 25, time, com.eldato.XianMo_OL.MessageManager2.TYPE_PUBLIC);
								} else {
									com.eldato.XianMo_OL.MessageManager2.getInstance().addNoticeSimple("被打劫了",
											"您护送的<" + this.host.colorName + ">"
													+ com.eldato.XianMo_OL.GameData.getInstance().ownEscort.getTargetName() + "</>遭到了<"
													+ this.host.colorName + ">" + robberName
													+ "</>的拦劫，您不幸战败了。损失：|<img>/ui/menu_icon_yl.png</> <0xffffffff>"
													+ lostMoney
													+ "</>   <img>/ui/menu_icon_sw.png</> <0xffffff00>"
													+ lostReputation + "</>", 25, time, com.eldato.XianMo_OL.MessageManager2.TYPE_PUBLIC);
								}

								this.host.finishHelp(logId);
							}
						}
					} else if (com.eldato.XianMo_OL.GameData.getInstance().helpEscort != null) {
						// Only a push about the owner whose escort this player helps is reported.
						if (ownerId == com.eldato.XianMo_OL.GameData.getInstance().helpEscort.getOwnerId()
								&& com.eldato.XianMo_OL.GameData.getInstance().helpEscort != null) {
							com.eldato.XianMo_OL.FriendManager ownerFriend = com.eldato.XianMo_OL.FriendManager
									.findById(com.eldato.XianMo_OL.GameData.getInstance().helpEscort.getOwnerId());
							// The repelled notice takes the owner's name from the friend list. The
							// defeat notice below uses the name cached on helpEscort by the code
							// 155 branch.
							String ownerName = ownerFriend != null ? ownerFriend.getName() : null;
							if (result == 2) {
								if (ownerName != null) {
									com.eldato.XianMo_OL.MessageManager2.getInstance().addNoticeSimple("被打劫了",
											"您协助<" + this.host.colorName + ">" + ownerName + "</>护送<"
													+ this.host.colorName + ">"
													+ com.eldato.XianMo_OL.GameData.getInstance().helpEscort.getTargetName() + "</>遭到了<"
													+ this.host.colorName + ">" + robberName
													+ "</>的拦截，但您成功击退了TA！", 25, time,
											com.eldato.XianMo_OL.MessageManager2.TYPE_PUBLIC);
								} else {
									com.eldato.XianMo_OL.MessageManager2.getInstance().addNoticeSimple("被打劫了",
											"您协助护送<" + this.host.colorName + ">"
													+ com.eldato.XianMo_OL.GameData.getInstance().helpEscort.getTargetName() + "</>遭到了<"
													+ this.host.colorName + ">" + robberName
													+ "</>的拦截，但您成功击退了TA！", 25, time,
											com.eldato.XianMo_OL.MessageManager2.TYPE_PUBLIC);
								}
							} else {
								// The helped escort's raid count rises on every defeat push here,
								// whether or not isNew is set.
								++com.eldato.XianMo_OL.GameData.getInstance().helpEscort.beRobCount;
								if (com.eldato.XianMo_OL.GameData.getInstance().helpEscort.ownerName != null) {
									com.eldato.XianMo_OL.MessageManager2.getInstance().addNoticeSimple("被打劫了",
											"您协助<" + this.host.colorName + ">"
													+ com.eldato.XianMo_OL.GameData.getInstance().helpEscort.ownerName + "</>护送<"
													+ this.host.colorName + ">"
													+ com.eldato.XianMo_OL.GameData.getInstance().helpEscort.getTargetName() + "</>遭到了<"
													+ this.host.colorName + ">" + robberName
													+ "</>的拦截，您不幸战败了！", 25, time,
											com.eldato.XianMo_OL.MessageManager2.TYPE_PUBLIC);
								} else {
									com.eldato.XianMo_OL.MessageManager2.getInstance().addNoticeSimple("被打劫了",
											"您协助护送<" + this.host.colorName + ">"
													+ com.eldato.XianMo_OL.GameData.getInstance().helpEscort.getTargetName() + "</>遭到了<"
													+ this.host.colorName + ">" + robberName
													+ "</>的拦截，您不幸战败了！", 25, time,
											com.eldato.XianMo_OL.MessageManager2.TYPE_PUBLIC);
								}
							}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (act == 155) {
				if (this.host.notifyLog == null) {
					this.host.notifyLog = new StringBuffer();
				}

				this.host.notifyLog.append("通知协助者被护送的对象出发了（" + System.currentTimeMillis() + "）:"
						+ data);
				com.eldato.XianMo_OL.ActionLogger.logToFileWithPrefix("护花-通知协助者被护送的对象出发了推送", 0, 0, this.host.notifyLog.toString(), false);
				com.eldato.XianMo_OL.DebugLog.print(SkillPanel.logTag, "通知协助者被护送的对象出发了 ===");
				// The payload is comma-separated ints: the owner id first, then an optional value
				// passed to the Escort constructor, which defaults to 1. A null parse skips the
				// whole branch.
				int[] values = com.eldato.engine.GameUtil.splitToInts(data, ",");
				if (values != null) {
					// ProtectAcceptCallback resets this status to -1.
					this.host.helpStatus = 1;
					com.eldato.XianMo_OL.DebugLog
							.print(SkillPanel.logTag,
									"GameData.getInstance().gallants_helpTimes 1====>"
											+ com.eldato.XianMo_OL.GameData.getInstance().gallantsHelpTimes);
					if (isNew) {
						// The count is incremented, then clamped. With maxHelpTimes 3 and a count
						// of 3, it becomes 4 and is set back to 3. The progress call still runs in
						// that case.
						++com.eldato.XianMo_OL.GameData.getInstance().gallantsHelpTimes;
						if (com.eldato.XianMo_OL.GameData.getInstance().gallantsHelpTimes > this.host.maxHelpTimes) {
							com.eldato.XianMo_OL.GameData.getInstance().gallantsHelpTimes = this.host.maxHelpTimes;
						}

						com.eldato.XianMo_OL.FunctionOpener.addProgress(14, 1, 1, true);
					}

					com.eldato.XianMo_OL.DebugLog
							.print(SkillPanel.logTag,
									"GameData.getInstance().gallants_helpTimes 2====>"
											+ com.eldato.XianMo_OL.GameData.getInstance().gallantsHelpTimes);
					ActivityRewardWindow.markDirty(true);
					com.eldato.XianMo_OL.FriendManager owner = com.eldato.XianMo_OL.FriendManager.findById(values[0]);
					// A new escort is built only when none exists, using the owner's level, or 0
					// when the owner is not a friend.
					if (com.eldato.XianMo_OL.GameData.getInstance().helpEscort == null) {
						com.eldato.XianMo_OL.GameData.getInstance().helpEscort =
								new com.eldato.XianMo_OL.Escort(values.length > 1 ? values[1] : 1, 1,
										owner != null ? owner.getLevel() : 0);
					}

					if (com.eldato.XianMo_OL.GameData.getInstance().helpEscort != null) {
						com.eldato.XianMo_OL.GameData.getInstance().helpEscort.setOwnerId(values[0]);

						// If the shared list holds an escort with this owner, that list entry
						// replaces helpEscort, so the helper id and owner name below are written
						// onto the shared object.
						for (int index = 0; com.eldato.XianMo_OL.GameData.getInstance().escortList != null
								&& index < com.eldato.XianMo_OL.GameData.getInstance().escortList.length; ++index) {
							if (com.eldato.XianMo_OL.GameData.getInstance().helpEscort.getOwnerId() == com.eldato.XianMo_OL.GameData.getInstance().escortList[index].getOwnerId()) {
								com.eldato.XianMo_OL.GameData.getInstance().helpEscort = com.eldato.XianMo_OL.GameData.getInstance().escortList[index];
								break;
							}
						}

						com.eldato.XianMo_OL.GameData.getInstance().helpEscort
								.setHelperId(com.eldato.XianMo_OL.GameData.getInstance().teamRoles[com.eldato.XianMo_OL.GameData.selfIndex].getId());
						if (owner != null) {
							com.eldato.XianMo_OL.GameData.getInstance().helpEscort.ownerName = owner.getName();
						}
					}

					// Without a cached owner name, the notice uses a generic wording.
					if (com.eldato.XianMo_OL.GameData.getInstance().helpEscort.ownerName != null) {
						com.eldato.XianMo_OL.MessageManager2.getInstance().addNoticeSimple("协助护花开始",
								"您协助<" + this.host.colorName + ">"
										+ com.eldato.XianMo_OL.GameData.getInstance().helpEscort.ownerName + "</>开始护花了！", 25, time,
								com.eldato.XianMo_OL.MessageManager2.TYPE_PUBLIC);
					} else {
						com.eldato.XianMo_OL.MessageManager2.getInstance().addNoticeSimple("协助护花开始", "您协助好友开始护花了！", 25, time,
								com.eldato.XianMo_OL.MessageManager2.TYPE_PUBLIC);
					}
				}
			} else if (act == 156) {
				if (this.host.statusLog == null) {
					this.host.statusLog = new StringBuffer();
				}

				this.host.statusLog.append("有好友协助护送状态改变（" + System.currentTimeMillis() + "）:"
						+ data);
				com.eldato.XianMo_OL.ActionLogger.logToFileWithPrefix("护花-有好友协助护送状态改变推送", 0, 0, this.host.statusLog.toString(), false);
				com.eldato.XianMo_OL.DebugLog.print(SkillPanel.logTag, "有好友协助护送状态改变 ===>" + data);
				int[] values = com.eldato.engine.GameUtil.splitToInts(data, ",");
				// The payload is a friend id, then a flag. A flag of 0 clears helping; any other
				// value sets it and adds one to the help count. Payloads shorter than two values
				// are ignored. The loop does not break, so every matching friend entry is updated.
				if (values != null && values.length >= 2) {
					for (int index = 0; com.eldato.XianMo_OL.GameData.getInstance().friends != null
							&& index < com.eldato.XianMo_OL.GameData.getInstance().friends.length; ++index) {
						com.eldato.XianMo_OL.DebugLog.print(SkillPanel.logTag,
								"i =>" + index + "  id =>"
										+ com.eldato.XianMo_OL.GameData.getInstance().friends[index].getId()
										+ "inhelpArr[0]=>" + values[0] + "  name=>"
										+ com.eldato.XianMo_OL.GameData.getInstance().friends[index].getName());
						if (com.eldato.XianMo_OL.GameData.getInstance().friends[index].getId() == values[0]) {
							if (values[1] == 0) {
								com.eldato.XianMo_OL.GameData.getInstance().friends[index].setHelping(false);
								com.eldato.XianMo_OL.DebugLog.print(SkillPanel.logTag,
										"有好友协助护送状态改变 ===1>"
												+ com.eldato.XianMo_OL.GameData.getInstance().friends[index].isHelping()
												+ "  name=>"
												+ com.eldato.XianMo_OL.GameData.getInstance().friends[index].getName());
							} else {
								com.eldato.XianMo_OL.GameData.getInstance().friends[index].setHelping(true);
								com.eldato.XianMo_OL.GameData.getInstance().friends[index]
										.setHelpCount(com.eldato.XianMo_OL.GameData.getInstance().friends[index].getHelpCount() + 1);
								com.eldato.XianMo_OL.DebugLog.print(SkillPanel.logTag,
										"有好友协助护送状态改变 ===2>"
												+ com.eldato.XianMo_OL.GameData.getInstance().friends[index].isHelping()
												+ "  name=>"
												+ com.eldato.XianMo_OL.GameData.getInstance().friends[index].getName());
							}
						}
					}
				}
			}
		}

	}
}
