/*
 * Receives the server replies for the refine panel and turns each one into panel state. A nonzero
 * response code clears busy and, unless the city scene handles the error, rolls back the pending
 * state for act 1201 or 1202. Successful replies are routed by act. 1207 builds both spirit lists
 * and initialises the panel while advancing the loading bar to 100. 1201, 1205, 307, 1206 and 1209
 * update state directly here. 1202, 1203, 1204, 305 and 306 post tasks to the GL thread, and those
 * tasks reach the panel through this handler. Most branches end by clearing panel.busy.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.AnimatedNumber;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameItem;
import com.eldato.XianMo_OL.Item;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.Spirit;
import com.eldato.XianMo_OL.TextListener;
import com.eldato.engine.GameUtil;

import org.json.JSONArray;
import org.json.JSONObject;

class NetResponseHandler implements TextListener {
    final RefinePanel panel;

    NetResponseHandler(RefinePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onText(int act, int responseCode, String text) {
        try {
            int applied;
            // Logs the message name stored for this act in NetRequest.lastMessages, together with
            // the code and the raw text.
            DebugLog.print("联网监听act=" + ((String) (NetRequest.lastMessages.get(Integer.valueOf(act)))) +
                    ",result=" + responseCode + ",strData=" + text);

            // A nonzero code means the request failed, so busy is cleared before anything else.
            if (responseCode != 0) {
                panel.busy = false;

                // The act-specific rollbacks run only when there is no city scene or it does not
                // handle the error text. 1201 drops the selection and 1202 clears refreshPending.
                if (CityScene.getInstance() == null || !CityScene.getInstance().handleNetworkError(text)) {
                    if (act == 1201) {
                        panel.clearSelection();
                    } else if (act == 1202) {
                        panel.refreshPending = false;
                    }
                }
                return;
            }

            // Initial load. The JSON object holds two flat int arrays under keys "0" and "1", and
            // the loading bar advances between the parsing and set-up steps.
            if (act == 1207) {
                App.getInstance().getLoadingView().setLoadingPercent(81);
                JSONObject obj = new JSONObject(text);

                if (obj != null) {
                    int[] array1 = CommonUtil.toIntArray(obj, "0");
                    int[] array2 = CommonUtil.toIntArray(obj, "1");

                    App.getInstance().getLoadingView().setLoadingPercent(83);
                    int slot = -1;

                    // Key "0" is read in pairs of slot and constructor value. For example, [4, 17,
                    // 5, 22] gives new Spirit(17) in slot 4 and new Spirit(22) in slot 5. spirits
                    // is reset only when this array exists.
                    if (array1 != null) {
                        RefinePanel.spirits = (Spirit[]) null;
                        for (applied = 0; applied < array1.length; ++applied) {
                            if (applied % 2 == 0) {
                                slot = array1[applied];
                            } else if (applied % 2 == 1) {
                                Spirit sprite = new Spirit(array1[applied]);
                                sprite.setSlot(slot);
                                RefinePanel.spirits = Spirit.appendSpirit(RefinePanel.spirits, sprite);
                            }
                        }
                    }

                    App.getInstance().getLoadingView().setLoadingPercent(86);
                    slot = -1;

                    // Key "1" is read in triples of slot, constructor value and star, with
                    // `applied` holding the middle value. For example, [2, 9, 3] gives new
                    // Spirit(9) in slot 2 with star 3. refineSpirits is not reset first, so these
                    // entries are appended to what it already holds.
                    if (array2 != null) {
                        applied = -1;
                        for (int k = 0; k < array2.length; ++k) {
                            if (k % 3 == 0) {
                                slot = array2[k];
                            } else if (k % 3 == 1) {
                                applied = array2[k];
                            } else if (k % 3 == 2) {
                                Spirit sprite = new Spirit(applied);
                                sprite.setSlot(slot);
                                sprite.setStar(array2[k]);
                                RefinePanel.refineSpirits = Spirit.appendSpirit(RefinePanel.refineSpirits, sprite);
                            }
                        }
                    }

                    App.getInstance().getLoadingView().setLoadingPercent(89);
                }

                // Selects the first spirit, or sets selectedIndex to -1 when the list is null.
                RefinePanel.loading = false;
                if (RefinePanel.spirits != null) {
                    panel.selectedIndex = 0;
                    panel.selected = RefinePanel.spirits[panel.selectedIndex];
                } else {
                    panel.selectedIndex = -1;
                }

                // Text paint for the panel: size 15, opaque white (-1 as an ARGB int), bold and
                // anti-aliased.
                panel.textPaint = GameUtil.createPaint();
                panel.textPaint.setTextSize(15.0F);
                panel.textPaint.setColor(-1);
                panel.textPaint.setFakeBoldText(true);
                panel.textPaint.setAntiAlias(true);

                App.getInstance().getLoadingView().setLoadingPercent(91);
                panel.buildButtons();

                App.getInstance().getLoadingView().setLoadingPercent(94);
                panel.initPositions();

                // Centres the icon image inside the panel image. For example, panel width 400 and
                // icon width 100 put bx at getX() + 150.
                int bx = panel.getX() + (panel.panelImage.getWidth() - panel.iconImage.getWidth()) / 2;
                int by = panel.getY() + (panel.panelImage.getHeight() - panel.iconImage.getHeight()) / 2;
                panel.bounds = new int[]{bx, by, panel.iconImage.getWidth(), panel.iconImage.getHeight()};
                panel.initSlots();

                App.getInstance().getLoadingView().setLoadingPercent(97);
                panel.loadTextures();

                // The gold and points counters start from the current game data; -256 is opaque
                // yellow as an ARGB int.
                panel.goldText = new AnimatedNumber(GameData.getInstance().getCoin());
                panel.goldText.setColor(-256);
                panel.pointsText = new AnimatedNumber(GameData.getInstance().points);
                panel.pointsText.setColor(-13725740);

                App.getInstance().getLoadingView().setLoadingPercent(100);
                // State 1 is the value SoulPoolExpTask checks to decide whether to remove from the
                // spirits list.
                panel.state = 1;
                panel.busy = false;
            } else if (act == 1201) {
                DebugLog.verbose(RefinePanel.TAG, "发送成功时间TIME=>" + GameData.getServerTime());
                int[] parts;

                if (panel.useMode == 2) {
                    // parts always has three entries here, so a missing third field leaves
                    // parts[2] at 0.
                    parts = new int[3];
                    JSONArray arr = new JSONArray(text);
                    String data0 = arr.optString(0);
                    int[] fields = GameUtil.splitInts(data0, ",");
                    String data1 = arr.optString(1);
                    JSONArray outerId = new JSONArray(data1);
                    JSONObject itemId = outerId.optJSONObject(0);

                    parts[0] = fields[0];
                    parts[1] = fields[1];
                    if (fields.length > 2) {
                        parts[2] = fields[2];
                    }

                    // Updates bag goods from the returned item object, then searches the bag for
                    // that item id. If no match is found, itemUsedUp is set and a message box
                    // names the selected item.
                    Item.updateGoods(511, 1, itemId, 1);

                    int j = 0;
                    GameItem item = null;
                    while (GameData.getInstance().bagItems != null && j < GameData.getInstance().bagItems.length) {
                        if (GameData.getInstance().bagItems[j].getId() == itemId.getInt("id")) {
                            item = GameData.getInstance().bagItems[j];
                            break;
                        }
                        ++j;
                    }

                    if (item == null) {
                        panel.itemUsedUp = true;
                        MessageBox.showSimple("", "您的" + panel.selectedItem.getName() + "已用完了！", null);
                    }
                } else {
                    String data0 = text;
                    parts = GameUtil.splitInts(data0, ",");
                }

                // Both reply layouts end here, and applyResult receives the parsed ints tagged
                // with act 1201.
                RefinePanel.applyResult(panel, parts, (short) 1201);
                panel.busy = false;
            } else if (act == 1202) {
                // These acts are posted to run later on the GL thread instead of running inside
                // this callback.
                App.getInstance().getGameView().runOnGlThread(new ApplyItemTask(this));
            } else if (act == 1203) {
                App.getInstance().getGameView().runOnGlThread(new SoulPoolExpTask(this));
            } else if (act == 1204) {
                App.getInstance().getGameView().runOnGlThread(new SoulPoolAbsorbTask(this));
            } else if (act == 1205) {
                // Raises the selected spirit by one star. It plays a sound, subtracts its scaled
                // growth from the experience pool and refreshes the gold counter. Refine is
                // disabled once the star reaches Spirit.spiritCap.
                App.getInstance().playSound(GameData.SOUND_EFFECT, 100, 1);
                GameData.getInstance().addExpPool(1205, 1, -panel.selected.getScaledGrowthB());
                panel.goldText.setValue(GameData.getInstance().getCoin());

                panel.selected.setStar(panel.selected.getStar() + 1);
                if (panel.selected.getStar() >= Spirit.spiritCap) {
                    panel.refineButton.setEnabled(false);
                }

                MessageBox.show("提示", "<" + panel.selected.getName() + ">" + panel.selected.getAttribute() + "</>升级到" + panel.selected.getStar() + "级", null, 12);
                panel.busy = false;
            } else if (act == 305) {
                App.getInstance().getGameView().runOnGlThread(new SwapItemTask(this));
            } else if (act == 306) {
                App.getInstance().getGameView().runOnGlThread(new DiscardItemTask(this));
            } else if (act == 307) {
                Spirit prev;
                if (panel.currentTeam.spirits[panel.slotIndex] == null) {
                    panel.currentTeam.spirits[panel.slotIndex] = panel.selected;
                    panel.currentTeam.spirits[panel.cursor - panel.teamStart] = null;
                } else {
                    prev = panel.currentTeam.spirits[panel.slotIndex];
                    panel.currentTeam.spirits[panel.slotIndex] = panel.selected;
                    panel.currentTeam.spirits[panel.cursor - panel.teamStart] = prev;
                }
                panel.cursor = panel.teamStart + panel.slotIndex;
                panel.editing = false;
                panel.busy = false;
            } else if (act == 1206) {
                if (panel.refineItem != null) {
                    Spirit newSprite = new Spirit(panel.refineItem.getStage());
                    GameData.getInstance().points -= newSprite.getSecondaryValue();
                    panel.pointsText.setValue((long) GameData.getInstance().points);
                    newSprite.setSlot(GameUtil.parseInt(text));
                    RefinePanel.refineSpirits = Spirit.appendSpirit(RefinePanel.refineSpirits, newSprite);
                    panel.cursor = RefinePanel.refineSpirits.length - 1;
                    panel.selected = RefinePanel.refineSpirits[panel.cursor];
                    panel.refineButton.setEnabled(true);

                    MessageBox.show("提示", "兑换成功！", null, 12);
                    panel.busy = false;
                }
            } else if (act == 1209) {
                JSONArray arr = new JSONArray(text);
                int i = 0;
                if (arr != null) {
                    panel.refineResults = new String[arr.length()];
                    for (i = 0; i < arr.length(); ++i) {
                        JSONArray item = arr.optJSONArray(i);
                        if (item == null) {
                            continue;
                        }

                        int status = GameUtil.parseInt(item.optString(0));
                        if (status <= 0) {
                            panel.refineResults[i] = "-1";
                        } else {
                            panel.refineResults[i] = item.optString(1);
                        }
                    }
                }
                DebugLog.printStrings(panel.refineResults, "refineFiveTimes =>");
                panel.busy = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
