/*
 * Shows a single full-screen panel for the player's items: a bag view and a warehouse view, both
 * filtered from the shared GameData.bagItems array by each entry's marked flag. show() creates or
 * reuses the singleton, re-filters both arrays and sets the static mode to 0. The first draw()
 * then loads images, builds the grid lists and buttons, and switches to mode 1. After that each
 * draw() paints the header, the grid and the selected item's detail column, and decides which
 * action buttons to show. The send methods write binary requests and set awaitingResponse, which
 * makes onTouchEvent swallow all input; close() and destroy() release textures and drop the
 * singleton.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.Equipment;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameItem;
import com.eldato.XianMo_OL.GuideManager;
import com.eldato.XianMo_OL.Item;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.Pet;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;

public class BagUI extends Widget {
	Image bgImage01;
	private IconButton helpButton;
	private IconButton helpTipButton;
	private Button2 closeButton;
	private Button2 wearButton;
	private Button2 openButton;
	private Button2 equipButton;
	private Button2 sellButton;
	private Button2 storeButton;
	private Button2 takeOutButton;
	private Button2 forgeButton;

	/**
	 * Scrolling grid for the bag view, holding bagSlotCount / gridRows BagPageView children
	 * indexed from 0; it is placed and sized from layoutBounds.
	 */
	ButtonListener bagList;
	/**
	 * Warehouse counterpart of bagList, built from warehouseSlotCount / gridRows GridPanel
	 * children with the same bounds.
	 */
	ButtonListener warehouseList;

	/**
	 * Toggles between the bag and warehouse views. draw() shows it only when function rect 81 is
	 * null, the detail panel is not picking and the scene state is not 67; otherwise it is hidden.
	 */
	IconButton switchButton;
	/**
	 * Gates the sell button in onTouchEvent. drawBagItem sets it whenever it draws the sell
	 * button, and it is cleared by resetState and by the branch that draws the 使用 button for type
	 * 5 items.
	 */
	private boolean sellShown = false;
	/**
	 * The one live instance. It is null before show() and again after close() or destroy(), so
	 * getInstance() callers must handle null.
	 */
	private static BagUI m_instance;

	/**
	 * Static and therefore shared by every instance. 0 means resources are not loaded yet and the
	 * next draw() loads them; 1 draws the bag and 2 draws the warehouse. resetState puts it back
	 * to 0 and loadResources sets it to 1.
	 */
	static byte mode = 0;

	private Paint paint;
	/**
	 * Each digit cell is one eleventh of numberSprite's width, so the sprite is treated as 11
	 * equal cells side by side.
	 */
	int digitWidth;
	int digitHeight;

	/**
	 * Entries of GameData.bagItems whose marked flag is set. It is null rather than empty when
	 * there are none, and the draw code tests for null to show the empty message.
	 */
	GameItem[] bagItems;

	/**
	 * Entries of GameData.bagItems whose marked flag is false; it follows the same null-when-empty
	 * rule as bagItems.
	 */
	GameItem[] warehouseItems;

	public Animation2 equipAnim;
	/**
	 * Grid position of the selection. selectedIndex equals selectedRow * gridColumns +
	 * selectedCol; with 4 columns, index 6 is row 1, column 2.
	 */
	int selectedCol;
	int selectedRow;
	int selectedIndex;
	/** Cells to unlock, their gold cost, and the locked cell that was touched. */
	int unlockCount;
	int unlockCost;
	int lockedIndex;
	int pageIndex;
	int scrollPos;
	int lastIndex;

	/**
	 * Grid rectangle as x, y, width, height. Element 1, the grid top, also sets how tall the
	 * description bitmap can be.
	 */
	private int[] layoutBounds;
	/**
	 * The three text images are built lazily when null and reused each frame until needRefresh
	 * makes a draw method release them.
	 */
	private Image descImage;
	private Image nameImage;
	private Image countImage;
	/**
	 * One entry per row of the selected item's effects table. The normal and highlight text images
	 * back the clickable ingredient buttons.
	 */
	private Image[] ingredientImages;
	private Image[] ingredientHighlightImages;
	private Button2[] ingredientButtons;
	/**
	 * Set by every send method. While true, onTouchEvent consumes touches without passing them to
	 * any control; onItemGained clears it.
	 */
	boolean awaitingResponse = false;
	/**
	 * When resultPending is true, the next draw() clears it and passes pendingResult to
	 * onItemGained, so the pet and its sprite are created during a drawing pass.
	 */
	JSONArray pendingResult;
	boolean resultPending = false;
	/**
	 * Tells the next drawBagItem or drawWarehouseItem call to release the cached name, count and
	 * description images and drop the ingredient buttons, so they are rebuilt for the current
	 * selection.
	 */
	public boolean needRefresh = false;
	/**
	 * While it is visible, not disposed and picking, the bag is in picking mode: the detail panel
	 * is not drawn, sell and store appear only for items other than the picked one, and close()
	 * only ends picking.
	 */
	TreasureBoxView detailPanel;
	private Image menuBg;
	private Image titleBg;
	private Image titleBgAlt;
	private Image tabIcon;
	private Image dataBg;
	private Image iconYl;
	private Image iconYb;
	Image emptySlot;
	Image lockedSlot;
	Image updateNotice;
	Image newItemBadge;
	Image numberSprite;
	private Image btnNormal;
	private Image btnPressed;
	private Image closeNormal;
	private Image closePressed;
	private Image btn4Normal;
	private Image btn4Pressed;
	private Image helpImage01;
	private Image helpImage02;
	Image bbbg02Image;
	/**
	 * -1 is opaque white (0xFFFFFFFF) as an ARGB int; outlineColor's -16777216 is opaque black
	 * (0xFF000000).
	 */
	private int textColor = -1;
	private int outlineColor = -16777216;
	/**
	 * Number of frames a changed money value flashes. A nonzero flashTargetGold or flashTargetExp
	 * starts a flash, and draw() counts up to this value before clearing the target.
	 */
	private int flashFrames = 24;
	int flashTargetGold = 0;
	private int flashCounterGold = 0;
	int flashTargetExp = 0;
	private int flashCounterExp = 0;
	/**
	 * The grid is gridColumns by gridRows slots. refreshBag and refreshWarehouse hard-code 3 as
	 * the last column, which holds only while gridColumns is 4.
	 */
	int gridColumns = 4;
	private int gridRows = 4;
	/**
	 * Private, so instances come only from show().
	 */
	private BagUI(Context context) {
		super(context);
	}

	/**
	 * Splits the description on "|" and wraps it at 275 px, the description bitmap's width. Line j
	 * is drawn at y = 26 * (j + 1) - 13, giving 13, 39, 65, so lines sit two 13 px rows apart. It
	 * returns the line count (0 when the split returns null), and callers use that count to place
	 * text below the description.
	 */
	private int drawDescription(GameItem item, Canvas canvas) {
		String[] str = null;
		str = GameUtil.splitText(paint, item.getDescription(), "|", 275);
		if (str != null) {
			for (int j = 0; j < str.length; j++) {
				canvas.drawText(str[j], 0, (j + 1) * 2 * 13 - 13, paint);
			}
		}
		return str != null ? str.length : 0;
	}
	/**
	 * Returns null after close() or destroy().
	 */
	public static BagUI getInstance() {
		return m_instance;
	}
	/**
	 * The instance is created only once, but every call re-filters both arrays from GameData and
	 * resets the selection to the first slot, so reopening always reflects the current shared item
	 * list.
	 */
	public static BagUI show(Context context) {
		if (m_instance == null) {
			m_instance = new BagUI(context);
		}
		m_instance.reloadBagItems();
		m_instance.reloadWarehouseItems();
		m_instance.resetState();

		return m_instance;
	}

	/**
	 * dropIds[0] selects the kind of gain and dropIds[1] is the amount per unit, multiplied by the
	 * stack count. For example, dropIds {1, 20} with count 3 yields 体力增加60. Only when isShow is 1
	 * does it also credit the same amount to GameData and show a message box; any other value just
	 * builds the text. It returns null for a null item or when dropIds has fewer than 2 entries,
	 * and an empty string for kinds outside 1 to 8. The item must be an Item because of the cast.
	 */
	String getUseEffectText(GameItem item, int isShow) {
		String effectText = null;
		if (item != null) {
			Item _item = (Item) item;
			if (_item.dropIds != null && _item.dropIds.length >= 2) {
				effectText = "";
				/** 1-体力，2-阅历，3-经验池，4-魂魄经验，5-一元珠，6-魂石，7-仙豆，8-精魄碎片 */
				if (_item.dropIds[0] == 1) {
					effectText = "体力增加" + (_item.dropIds[1] * item.getCount());
					if (isShow == 1) {
						// 511, passed to each GameData credit call here, is the same number
						// sendUseSpecialItem sends as its request code.
						GameData.getInstance().addEnergy(511, 1, (_item.dropIds[1] * item.getCount()));
					}
				} else if (_item.dropIds[0] == 2) {
					effectText = "阅历增加" + (_item.dropIds[1] * item.getCount());
					if (isShow == 1) {
						GameData.getInstance().addSee(511, 1, (_item.dropIds[1] * item.getCount()));
					}
				} else if (_item.dropIds[0] == 3) {
					effectText = "经验池增加" + (_item.dropIds[1] * item.getCount());
					if (isShow == 1) {
						// The product is computed in int and widened to long only afterwards.
						GameData.getInstance().addExpPool(511, 1, (long) (_item.dropIds[1] * item.getCount()));
					}
				} else if (_item.dropIds[0] == 4) {
					effectText = "魂魄经验增加" + (_item.dropIds[1] * item.getCount());
					if (isShow == 1) {
						GameData.getInstance().addSpiritExp(511, 1, (_item.dropIds[1] * item.getCount()));
					}
				} else if (_item.dropIds[0] == 5) {
					effectText = "一元珠增加" + (_item.dropIds[1] * item.getCount());
					if (isShow == 1) {
						GameData.getInstance().addPearl(511, 1, 1, (_item.dropIds[1] * item.getCount()));
					}
				} else if (_item.dropIds[0] == 6) {
					effectText = "魂石增加" + (_item.dropIds[1] * item.getCount());
					if (isShow == 1) {
						GameData.getInstance().addEquipSoulStuff(511, 1, 1, (_item.dropIds[1] * item.getCount()));
					}
				} else if (_item.dropIds[0] == 7) {
					effectText = "仙豆增加" + (_item.dropIds[1] * item.getCount());
					if (isShow == 1) {
						// Beans and, below, soul fragments are added straight to the GameData
						// fields rather than through an add method like the other kinds.
						GameData.getInstance().beans += (_item.dropIds[1] * item.getCount());
					}
				} else if (_item.dropIds[0] == 8) {
					effectText = "精魄碎片增加" + (_item.dropIds[1] * item.getCount());
					if (isShow == 1) {
						GameData.getInstance().soulFragments += (_item.dropIds[1] * item.getCount());
					}
				}
				// Runs for any recognised or unrecognised kind once dropIds has two entries, so an
				// unknown kind with isShow 1 shows the message with an empty effect text.
				if (isShow == 1) {
					MessageBox.showMessage("使用物品", "恭喜您，" + effectText, null, 12);
				}
			}
		}
		return effectText;
	}
	/**
	 * Request layout: short 2556, the user id as UTF (empty when null), then four ints in the
	 * order openStye, index, deliverymanId, price. awaitingResponse is set before the message is
	 * built, so touch input stays blocked from this point.
	 */
	final void sendOpenChest(int openStye, int index, int deliverymanId,
			int price) {
		awaitingResponse = true;

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			short code = (short) 2556;
			dos.writeShort(code);
			dos.writeUTF(GameData.userId != null ? GameData.userId
					: "");

			dos.writeInt(openStye);
			dos.writeInt(index);
			dos.writeInt(deliverymanId);
			dos.writeInt(price);

			BagResultListener netListener = new BagResultListener(this);

			NetRequest.send(code, baos.toByteArray(), netListener, "发送打开宝箱请求 "
					+ "宝箱的id：" + deliverymanId + "==》宝箱的索引：" + index + "==》打开的方式："
					+ openStye, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the detail column to the right of the bag grid for bagItems[imageIndex] and decides
	 * which action buttons appear. An index at or past the array length draws nothing. A null bag
	 * draws the empty message and hides the store button.
	 */
	private void drawBagItem(GL10 gl, int imageIndex) {
		if (bagItems == null) {
			paint.setColor(Color.WHITE);
			Graphics.get(gl).drawString(gl, "背包中没有任何物品！", 255 * 2, 115 * 2, 20, paint);

			storeButton.setShown(false);
		}

		else if (bagItems != null && imageIndex < bagItems.length) {

			GameItem tempItem = bagItems[imageIndex];
			int Type = tempItem.getType();
			Animation2 animation = null;
			Image headerImage = null;
			// A key ending in ".av" uses the item's icon animation; any other key uses its static
			// texture. If neither exists, nothing is drawn for the item, including its buttons.
			String iconName = bagItems[imageIndex].getImageKey();
			if (!CommonUtil.isEmpty(iconName)) {
				if (iconName.endsWith(".av")) {
					animation = bagItems[imageIndex].iconAnim;
				} else {
					headerImage = tempItem.getIconTexture();
				}
			}
			if (headerImage != null || animation != null) {
				int picLeft = bagList.getPosX() + bagList.getWidgetWidth() + 40;
				int topY = bagList.getPosY();
				if (animation != null) {
					// The slot frame and animation are placed at the slot's centre with anchor 3,
					// while the static icon below uses anchor 20 at the top-left corner.
					emptySlot.draw(gl, (picLeft + emptySlot.getWidth() / 2), (topY + emptySlot.getHeight() / 2), 3);
					animation.setPosition(picLeft + emptySlot.getWidth() / 2, topY + emptySlot.getHeight() / 2);
					animation.draw(gl);
					// Advancing only on even frame counts runs icon animations at half the frame
					// rate.
					if (CityScene.frameCounter % 2 == 0) {
						animation.advance(true);
					}
				} else if (headerImage != null) {
					headerImage.draw(gl, picLeft, topY, 20);
				}
				// The price row sits 13 px right of the slot, with its top 10 px above the slot's
				// bottom edge minus the icon's height.
				int PricePosLeft = picLeft + emptySlot.getWidth() + 13;
				int PricePosTop = topY + emptySlot.getHeight() - iconYl.getHeight() - 10;

				iconYl.draw(gl, PricePosLeft, PricePosTop, 20);
				int NamePosLeft = PricePosLeft + iconYl.getWidth() + 10;
				dataBg.draw(gl, NamePosLeft, PricePosTop, 20);

				// The cached images belong to whichever item was shown before. Releasing and
				// nulling them here makes the blocks below rebuild them for the current item;
				// dropping the ingredient buttons makes createIngredientButtons run again.
				if (needRefresh) {
					App.getInstance().getImageCache().release(descImage);
					App.getInstance().getImageCache().release(countImage);
					App.getInstance().getImageCache().release(nameImage);

					ingredientImages = null;
					ingredientHighlightImages = null;
					nameImage = null;
					countImage = null;
					descImage = null;
					ingredientButtons = null;
					needRefresh = false;
				}
				if (nameImage == null) {
					// Type 11 names take the item's own colour. The shared paint is set back to
					// white afterwards because later text relies on it.
					if (bagItems[imageIndex].getType() == 11) {
						paint.setColor(((Item) bagItems[imageIndex]).getNameColor());
					} else {
						paint.setColor(Color.WHITE);
					}
					nameImage = Graphics.createTextImage(tempItem.getName(), paint, -getLayer());
					paint.setColor(Color.WHITE);
				}

				if (nameImage != null) {
					nameImage.draw(gl, PricePosLeft, topY + 10, 20);
				}

				if (countImage == null) {
					// Shows the stack's total value, price times count; for example price 12 with
					// count 5 shows 60. Types 5 and 9 show "--" instead.
					if (Type != 5 && Type != 9) {
						countImage = Graphics.createTextImage("" + tempItem.getPrice()
								* tempItem.getCount(), paint, -getLayer());
					} else {
						countImage = Graphics.createTextImage("--", paint, -getLayer());
					}
				}
				if (countImage != null) {
					int countTopY = PricePosTop + dataBg.getHeight() / 2 + 2;
					int countLeft = NamePosLeft + dataBg.getWidth() / 2;
					countImage.draw(gl, countLeft, countTopY, 3);
				}

				// The description bitmap fills the menu height left below the grid top, the slot
				// and a 13 px gap. Its 275 px width matches the wrap width in drawDescription.
				int descHeight = menuBg.getHeight() - layoutBounds[1]
						- emptySlot.getHeight() - 13;
				if (descImage == null) {
					Bitmap bitmap = Bitmap.createBitmap(275, descHeight,
							Bitmap.Config.ARGB_4444);
					Canvas canvas = new Canvas(bitmap);

					// Equipment text uses 13 px rows. The job line sits on row 1, and later rows
					// start at row 3 and step by 2, leaving a blank row between lines.
					if (Type == 6) {
						// 装备部分，显示 适合、穿戴等级、强化等级、其他属性、印魂属性
						String str = "";
						byte[] eqSuit = ((Equipment) tempItem).getSuitableJobs();
						if (eqSuit != null) {
							// A first job id of 0 or less means every profession can use it;
							// otherwise all listed profession names are joined with 、.
							if (eqSuit[0] <= 0) {
								str = "适合于所有职业";
								canvas.drawText(str, 0, 13, paint);
							} else {
								str = "适合于：";
								for (int i = 0; i < eqSuit.length; i++) {
									str += AttributeNames.getProfessionNameById(eqSuit[i]);
									if (i != eqSuit.length - 1) {
										str += "、";
									}
								}
								canvas.drawText(str, 0, 13, paint);
							}
						}

						// The value column starts after the width of the longest label plus a
						// third of dataBg's width, so values line up across rows.
						int marginLeft = GameUtil.textWidth(paint, "穿戴等级")
								+ dataBg.getWidth() / 3;
						int curIndex = 3;

						// The wear-level row appears only above level 1. When it does, curIndex
						// moves from 3 to 5 and every later row shifts down by 26 px.
						if (((Equipment) tempItem).getWearLevel() > 1) {
							canvas.drawText("穿戴等级", 0, curIndex * 13,
									paint);
							canvas.drawText(
									((Equipment) tempItem).getWearLevel() + "级",
									marginLeft, curIndex * 13,
									paint);

							curIndex += 2;
						}

						canvas.drawText("强化等级", 0, curIndex * 13, paint);
						canvas.drawText(((Equipment) tempItem).getEnhanceText(), marginLeft,
								curIndex * 13, paint);

						// Attribute i is drawn at y = 26 * (i + 1) + 13 * curIndex; with curIndex
						// 5 the first attribute sits at 26 + 65 = 91.
						int[][] attr = ((Equipment) tempItem).getAttributes();
						for (int i = 0; i < attr.length; i++) {
							str = AttributeNames.attributeNames[attr[i][0]];
							// Two-character names get two ideographic spaces inserted between
							// their characters, so they span the same width as four-character
							// labels.
							if (str.length() == 2) {
								String str1 = str.substring(0, str.length() / 2);
								String str2 = str.substring(str.length() / 2,
										str.length());
								canvas.drawText(str1 + "\u3000\u3000" + str2, 0, 2
										* (i + 1) * 13 + curIndex
										* 13, paint);
							} else {
								canvas.drawText(AttributeNames.attributeNames[attr[i][0]],
										0 , 2
												* (i + 1) * 13
												+ curIndex * 13,
										paint);
							}

							canvas.drawText("" + attr[i][1], marginLeft , 2 * (i + 1) * 13
									+ curIndex * 13, paint);
						}
						// The soul header goes on the row after the last attribute, at 26 *
						// (attr.length + 1) + 13 * curIndex, and soul entry i follows at 26 *
						// (attr.length + i + 2) + 13 * curIndex. The blue colour is reset to white
						// afterwards.
						int[][] soulAttr = ((Equipment) tempItem).getSoulAttributes(0, (int[]) null);
						if (soulAttr != null) {
							paint.setColor(0xff18a1e9);
							canvas.drawText("印魂属性", 0 , 2 * (attr.length + 1) * 13
									+ curIndex * 13, paint);
							for (int i = 0; i < soulAttr.length; i++) {
								String soulName = AttributeNames.attributeNames[soulAttr[i][0]];
								int soulValue = soulAttr[i][1];
								canvas.drawText(soulName , 0 , 2
										* (attr.length + i + 2) * 13
										+ curIndex * 13, paint);

								canvas.drawText("" + soulValue, marginLeft , 2
										* (attr.length + i + 2) * 13
										+ curIndex * 13, paint);
							}
							paint.setColor(Color.WHITE);
						}
					} else if (Type == 4 || Type == 1) {
						int startY = drawDescription(tempItem, canvas);

						int curIndex = 3;
						if (startY >= 2) {
							curIndex = 5;
						}
						paint.setColor(Color.YELLOW);
						canvas.drawText("所需材料：", 0 , curIndex * 13,
								paint);
						paint.setColor(0xffff0000);
						int textWidth = GameUtil.textWidth(paint, "所需材料");
						// The auto-path hint is drawn only when the detail panel is not picking
						// and, for these types, the scene state is not 67.
						if (!(detailPanel != null && detailPanel.isVisible()
								&& !detailPanel.isDisposed() && detailPanel.isPicking())) {
							if (bagItems[imageIndex].getType() == 5
									|| bagItems[imageIndex].getType() == 9
									|| CityScene.getInstance().state != 67) {
								canvas.drawText("(触摸材料名称可自动寻路)", 0 + textWidth
										+ 13, 13 * curIndex, paint);
							}
						}
					} else if (Type == 2 || Type == 5 || Type == 11) {
						int startY = drawDescription(tempItem, canvas);

						if (Type == 5) {
							int[][] giftItem = ((Item) tempItem).getSkillTable();
							paint.setColor(Color.YELLOW);
							canvas.drawText("可获得物品：", 0 + 0, (startY * 2 + 3)
									* 13 + 0 - 13, paint);
							for (int i = 0; giftItem != null && i < giftItem.length; i++) {
								String text = "";
								// giftItem[i][0] selects the reward kind. Kinds 7, 8 and 10 to 13
								// show the amount in [1]. Kind 6 names an equipment by [1] with
								// count [2]. Any other kind builds an Item from [0] and [1] with
								// count [2]. Rows shorter than 3 in those last two cases leave an
								// empty line.
								if (giftItem[i][0] == 7) {
									text = "铜钱 +"
											+ CommonUtil
													.formatChineseNumberSimple(giftItem[i][1]);
								} else if (giftItem[i][0] == 8) {
									text = "金锭 +"
											+ CommonUtil
													.formatChineseNumberSimple(giftItem[i][1]);
								} else if (giftItem[i][0] == 10) {
									text = "声望 +"
											+ CommonUtil
													.formatChineseNumberSimple(giftItem[i][1]);
								} else if (giftItem[i][0] == 11) {
									text = "一元珠 +"
											+ CommonUtil
													.formatChineseNumberSimple(giftItem[i][1]);
								} else if (giftItem[i][0] == 12) {
									text = "阅历 +"
											+ CommonUtil
													.formatChineseNumberSimple(giftItem[i][1]);
								} else if (giftItem[i][0] == 13) {
									text = "精魄碎片 +"
											+ CommonUtil
													.formatChineseNumberSimple(giftItem[i][1]);
								} else if (giftItem[i][0] == 6) {
									if (giftItem[i].length >= 3) {
										text = Equipment
												.getNameById(giftItem[i][1])
												+ " x"
												+ giftItem[i][2];
									}
								} else {
									Item _item = new Item(giftItem[i][0],
											giftItem[i][1], 0);
									if (giftItem[i].length >= 3) {
										text = _item.getName() + " x"
												+ giftItem[i][2];
									}
								}
								canvas.drawText(text, 0 + 0, ((i + 1) * 2
										+ (startY * 2 + 3)) * 13
										+ 0 - 13, paint);
							}
						}

					} else if (Type == 3 || Type == 9 || Type == 10) {
						drawDescription(tempItem, canvas);
					}
					// The bitmap becomes a texture once and is reused every frame until
					// needRefresh clears descImage.
					descImage = Graphics.createImage(bitmap);

					// Underline is switched on only while the ingredient text images are built, so
					// those labels look like links. It is then switched off because the same paint
					// draws everything else.
					if (Type == 4 || Type == 1) {
						paint.setUnderlineText(true);
						createIngredientButtons(tempItem);
						paint.setUnderlineText(false);
					}
				}
				int descTopY = 13 + emptySlot.getHeight() + 0 + topY;
				descImage.draw(gl, picLeft, descTopY, 20);

				// Ingredient buttons are repositioned every frame. The 26 px offset is added when
				// the description's single-line width exceeds 275 px, since it then wraps. Row i
				// sits at ((i + 1) * 2 + 3) * 13 px below the slot, so the first one is 65 px
				// down.
				if (Type == 4 || Type == 1) {
					int IngredientPosTop = 0;
					int[][] m_item = ((Item) tempItem).getEffects();
					if (m_item != null && ingredientButtons != null) {
						int textWidth = GameUtil.textWidth(paint, tempItem.getDescription());
						if (textWidth > 275) {
							IngredientPosTop += 2 * 13;
						}
						for (int i = 0; i < m_item.length; i++) {
							if (ingredientButtons != null && i < ingredientButtons.length
									&& ingredientButtons[i] != null) {
								ingredientButtons[i]
										.setPosition(
												picLeft,
												IngredientPosTop
														+ 0
														+ (((i + 1) * 2 + 3) * 13)
														+ topY + emptySlot.getHeight());
								ingredientButtons[i].draw(gl);
							}
						}
					}
				}

				// Action buttons stack upward from the menu's bottom-right corner. Each button
				// moves sy up by four thirds of the sell button's height, so buttons drawn later
				// sit higher.
				int x1 = (Graphics.getScreenWidth() - menuBg.getWidth()) / 2;
				int y1 = (Graphics.getScreenHeight() - menuBg.getHeight()) / 2;
				int sx = x1 + menuBg.getWidth() + 10 - sellButton.getWidgetWidth() * 4 / 3;
				int sy = y1 + menuBg.getHeight();
				// In picking mode, sell and store appear only when the picked item is a different
				// entry and the type is not 5 or 9. Wear, equip, open and forge are always hidden.
				if (detailPanel != null && detailPanel.isVisible()
						&& !detailPanel.isDisposed() && detailPanel.isPicking()) {
					if (Type != 5 && Type != 9 && detailPanel.getPickedItem() != null
							&& detailPanel.getPickedItem().getId() != tempItem.getId()) {
						sy = sy - sellButton.getWidgetHeight() * 4 / 3;
						sellButton.setShown(true);
						sellButton.setActive(true);
						sellButton.setPosition(sx, sy);
						sellButton.draw(gl);
						sellShown = true;
						// A null function rect 81 is the same condition that allows the switch
						// button in draw(), so storing and switching views appear together.
						if (PowerPanel.getCurrent().getFunctionRects(81) == null) {
							storeButton.setPosition(sx, sy - sellButton.getWidgetHeight() * 4 / 3);
							storeButton.setShown(true);
							storeButton.draw(gl);
						} else {
							storeButton.setShown(false);
						}
					} else {
						storeButton.setShown(false);
						sellButton.setActive(false);
					}
					hideActionButtons();
					forgeButton.setShown(false);
				} else if (Type != 5 && Type != 9
						&& CityScene.getInstance().state == 67) {
					sy = sy - sellButton.getWidgetHeight() * 4 / 3;
					sellButton.setShown(true);
					sellButton.setActive(true);
					sellButton.setPosition(sx, sy);
					sellButton.draw(gl);
					sellShown = true;

					hideActionButtons();
					forgeButton.setShown(false);
					if (PowerPanel.getCurrent().getFunctionRects(81) == null) {
						sy = sy - sellButton.getWidgetHeight() * 4 / 3;
						storeButton.setPosition(sx, sy);
						storeButton.setShown(true);
						storeButton.draw(gl);
					} else {
						storeButton.setShown(false);
					}
				} else {
					// Type 9 gets store, when allowed, and a 使用 button, with sell hidden and
					// inactive.
					if (Type == 9) {
						if (PowerPanel.getCurrent().getFunctionRects(81) == null) {
							sy = sy - sellButton.getWidgetHeight() * 4 / 3;
							storeButton.setPosition(sx, sy);
							storeButton.setShown(true);
							storeButton.draw(gl);
						} else {
							storeButton.setShown(false);
						}
						sy = sy - sellButton.getWidgetHeight() * 4 / 3;
						forgeButton.setShown(true);
						forgeButton.setText("使用");
						forgeButton.setPosition(sx, sy);
						forgeButton.draw(gl);
						sellButton.setShown(false);
						sellButton.setActive(false);
						hideActionButtons();
					} else if (Type != 5) {
						sy = sy - sellButton.getWidgetHeight() * 4 / 3;
						sellButton.setShown(true);
						sellButton.setActive(true);
						sellButton.setPosition(sx, sy);
						sellButton.draw(gl);
						sellShown = true;

						hideActionButtons();
						forgeButton.setShown(false);
						if (PowerPanel.getCurrent().getFunctionRects(81) == null) {
							sy = sy - sellButton.getWidgetHeight() * 4 / 3;
							storeButton.setPosition(sx, sy);
							storeButton.setShown(true);
							storeButton.draw(gl);
						} else {
							storeButton.setShown(false);
						}
					} else {
						if (PowerPanel.getCurrent().getFunctionRects(81) == null) {
							sy = sy - sellButton.getWidgetHeight() * 4 / 3;
							storeButton.setPosition(sx, sy);
							storeButton.setShown(true);
							storeButton.draw(gl);
						} else {
							storeButton.setShown(false);
						}
						// When getParentMenu() returns 34, no use, open, wear, forge or equip button
						// is added.
						if (getParentMenu() != 34) {
							sy = sy - sellButton.getWidgetHeight() * 4 / 3;
							forgeButton.setShown(true);
							forgeButton.setText("使用");
							forgeButton.setPosition(sx, sy);
							forgeButton.draw(gl);
							sellShown = false;
							hideActionButtons();
						}
					}

					// After the type-specific base buttons, one more button is stacked on top for
					// several types unless the parent menu is 34. Type 4 thus ends up with sell,
					// store and 使用.
					if (Type == 4 && getParentMenu() != 34) {
						sy = sy - sellButton.getWidgetHeight() * 4 / 3;
						forgeButton.setShown(true);
						forgeButton.setText("使用");
						forgeButton.setPosition(sx, sy);
						forgeButton.draw(gl);
						hideActionButtons();
					} else if (Type == 10 && getParentMenu() != 34) {
						sy = sy - sellButton.getWidgetHeight() * 4 / 3;
						openButton.setShown(true);
						openButton.setPosition(sx, sy);
						openButton.draw(gl);

						equipButton.setShown(false);
					} else if (Type == 3 && getParentMenu() != 34) {
						if (PowerPanel.getCurrent().getFunctionRects(20) == null) {
							sy = sy - sellButton.getWidgetHeight() * 4 / 3;
							wearButton.setShown(true);
							wearButton.setText("服用");
							wearButton.setPosition(sx, sy);
							wearButton.draw(gl);
						}
					} else if (Type == 6 && getParentMenu() != 34) {
						if (PowerPanel.getCurrent().getFunctionRects(14) == null) {
							sy = sy - sellButton.getWidgetHeight() * 4 / 3;
							forgeButton.setShown(true);
							forgeButton.setText("铸造");
							forgeButton.setPosition(sx, sy);
							forgeButton.draw(gl);
						}
						// sy moves up even when the equip button is not drawn, which leaves a gap
						// if no role fits the equipment.
						sy = sy - sellButton.getWidgetHeight() * 4 / 3;
						if (GameData.getInstance().findRoleForEquipment((Equipment) bagItems[imageIndex]) != null) {
							equipButton.setShown(true);
							equipButton.setPosition(sx, sy);
							equipButton.draw(gl);
						}
					} else if (Type == 1 && getParentMenu() != 34) {
						if (PowerPanel.getCurrent().getFunctionRects(14) == null
								&& GameData.getInstance().findBestEquipment(tempItem) != null) {
							sy = sy - sellButton.getWidgetHeight() * 4 / 3;
							forgeButton.setShown(true);
							forgeButton.setText("铸造");
							forgeButton.setPosition(sx, sy);
							forgeButton.draw(gl);
						}
					} else if (Type == 11 && getParentMenu() != 34) {
						sy = sy - sellButton.getWidgetHeight() * 4 / 3;
						wearButton.setShown(true);
						wearButton.setText("使用");
						wearButton.setPosition(sx, sy);
						wearButton.draw(gl);
					}
				}
			}
		}
	}
	/**
	 * Builds a Pet from result[1] and result[0] and appends it to GameData's pets. Afterwards the
	 * bag entry at selectedIndex is removed from the shared array by item and both views are
	 * reloaded, so selectedIndex must still point at the used item when the response arrives. A
	 * null result only clears awaitingResponse.
	 */
	private void onItemGained(JSONArray result) {
		if (result != null) {
			Pet item = new Pet(result.optInt(1), result.optInt(0));
			GameData.getInstance().pets = Pet
					.appendPet(GameData.getInstance().pets, item);
			// A length of 1 after the append means this is the player's first pet. It becomes main
			// and current, gets its animation, is linked to the player's team role, is placed 50
			// px up and left of it, and is added to the scene.
			if (GameData.getInstance().pets.length <= 1) {
				GameData.getInstance().pets[0].isMain = true;
				GameData.getInstance().petCurrent = GameData.getInstance().pets[0];
				Pet mPet = GameData.getInstance().petCurrent;
				if (mPet != null) {
					GameData.getInstance().teamRoles[GameData.selfIndex].pet = mPet;
					mPet.battleField = GameData.getInstance().teamRoles[GameData.selfIndex];
					// 设置宠物的动画
					Animation2 anim = new Animation2();
					anim.load(mPet.getPicPath(), "pics", 10);
					mPet.setAnimation(anim);
					mPet.setState(1);

					mPet.setPosition(
							GameData.getInstance().teamRoles[GameData.selfIndex].posX - 50,
							GameData.getInstance().teamRoles[GameData.selfIndex].posY - 50);
					mPet.setVisible(true);
					mPet.facing = 1;
					mPet.setAction((byte) 7);
					CityScene.getInstance().layerManager.addSprite(mPet);
				}
			}
			GameItem tempItem = bagItems[selectedIndex];
			GameData.getInstance().bagItems = GameItem
					.removeItem(GameData.getInstance().bagItems, tempItem);
			reloadBagItems();
			reloadWarehouseItems();
			refreshBag();
			MessageBox.showTip("提示", "恭喜您获得:" + item.getRemark() + item.getName() + "!", null);
		}
		awaitingResponse = false;
	}
	/**
	 * Makes one clickable label per effects row. Row [0] is the material id and [1] the required
	 * count, so the label reads name( owned/required ), for example ( 3/5 ). The normal image is
	 * blue and the highlight red, and each listener gets the whole table plus its row index.
	 */
	private void createIngredientButtons(GameItem gameItem) {
		int[][] m_item = ((Item) gameItem).getEffects();
		if (m_item != null) {
			ingredientImages = new Image[m_item.length];
			ingredientHighlightImages = new Image[m_item.length];
			ingredientButtons = new Button2[m_item.length];
			for (int i = 0; i < m_item.length; i++) {
				// 名字（已有/需要）
				String name = Item.getItemName(m_item[i][0], 2);
				name += "( " + Item.sumCounts(2, m_item[i][0]) + "/"
						+ m_item[i][1] + " )";
				if (ingredientButtons[i] == null) {
					paint.setColor(0xff18a1e9);
					ingredientImages[i] = Graphics.createTextImage(name, paint,
							-getLayer());
					paint.setColor(0xffc6151f);
					ingredientHighlightImages[i] = Graphics.createTextImage(name,
							paint, -getLayer());
					ingredientButtons[i] = CommonUtil.createButton(getWidgetContext(),
							ingredientButtons[i], "", ingredientImages[i],
							ingredientHighlightImages[i]);
					ingredientButtons[i]
							.setListener(new MapPositionClickListener(this,
									m_item, i));

				}

			}
		}
	}
	/**
	 * Mirrors drawBagItem for the warehouse. Differences: names are always white, type 11 has no
	 * description text, ingredients are plain strings redrawn every frame rather than buttons, and
	 * the only action is the take-out button.
	 */
	private void drawWarehouseItem(GL10 gl, int imageIndex) {
		if (warehouseItems == null) {
			paint.setColor(Color.WHITE);
			Graphics.get(gl).drawString(gl, "仓库中没有任何物品！", 255 * 2, 115 * 2, 20, paint);
			takeOutButton.setShown(false);
		}

		else if (warehouseItems != null && imageIndex < warehouseItems.length) {

			GameItem tempItem = warehouseItems[imageIndex];
			int Type = tempItem.getType();
			Animation2 animation = null;
			Image headerImage = null;
			String iconName = warehouseItems[imageIndex].getImageKey();
			if (!CommonUtil.isEmpty(iconName)) {
				if (iconName.endsWith(".av")) {
					animation = warehouseItems[imageIndex].iconAnim;
				} else {
					headerImage = tempItem.getIconTexture();
				}
			}
			if (headerImage != null || animation != null) {
				int picLeft = warehouseList.getPosX() + warehouseList.getWidgetWidth() + 40;
				int topY = warehouseList.getPosY();
				if (animation != null) {
					emptySlot.draw(gl, (picLeft + emptySlot.getWidth() / 2), (topY + emptySlot.getHeight() / 2), 3);
					animation.setPosition(picLeft + emptySlot.getWidth() / 2, topY + emptySlot.getHeight() / 2);
					animation.draw(gl);
					if (CityScene.frameCounter % 2 == 0) {
						animation.advance(true);
					}
				} else if (headerImage != null) {
					headerImage.draw(gl, picLeft, topY, 20);
				}
				int PricePosLeft = picLeft + emptySlot.getWidth() + 13;
				int PricePosTop = topY + emptySlot.getHeight() - iconYl.getHeight() - 10;

				iconYl.draw(gl, PricePosLeft, PricePosTop, 20);
				int NamePosLeft = PricePosLeft + iconYl.getWidth() + 10;
				dataBg.draw(gl, NamePosLeft, PricePosTop, 20);

				if (needRefresh) {
					App.getInstance().getImageCache().release(descImage);
					App.getInstance().getImageCache().release(countImage);
					App.getInstance().getImageCache().release(nameImage);
					ingredientImages = null;
					ingredientHighlightImages = null;

					nameImage = null;
					countImage = null;
					descImage = null;
					ingredientButtons = null;
					needRefresh = false;
				}
				if (nameImage == null) {
					paint.setColor(Color.WHITE);
					nameImage = Graphics.createTextImage(tempItem.getName(), paint, -getLayer());
				}

				if (nameImage != null) {
					nameImage.draw(gl, PricePosLeft, topY + 10, 20);
				}

				if (countImage == null) {
					if (Type != 5 && Type != 9) {
						countImage = Graphics.createTextImage("" + tempItem.getPrice()
								* tempItem.getCount(), paint, -getLayer());
					} else {
						countImage = Graphics.createTextImage("--", paint, -getLayer());
					}
				}
				if (countImage != null) {
					int countTopY = PricePosTop + dataBg.getHeight() / 2 + 2;
					int countLeft = NamePosLeft + dataBg.getWidth() / 2;
					countImage.draw(gl, countLeft, countTopY, 3);
				}
				int descHeight = menuBg.getHeight() - layoutBounds[1]
						- emptySlot.getHeight() - 13;
				if (descImage == null) {
					Bitmap bitmap = Bitmap.createBitmap(275, descHeight,
							Bitmap.Config.ARGB_4444);
					Canvas canvas = new Canvas(bitmap);

					if (Type == 6) {
						String str = "";
						byte[] eqSuit = ((Equipment) tempItem).getSuitableJobs();
						if (eqSuit != null) {
							if (eqSuit[0] <= 0) {
								str = "适合于所有职业";
								canvas.drawText(str, 0, 13, paint);
							} else {
								str = "适合于：";
								for (int i = 0; i < eqSuit.length; i++) {
									str += AttributeNames.getProfessionNameById(eqSuit[i]);
									if (i != eqSuit.length - 1) {
										str += "、";
									}
								}
								canvas.drawText(str, 0, 13, paint);
							}
						}
						int marginLeft = GameUtil.textWidth(paint, "穿戴等级")
								+ dataBg.getWidth() / 3;
						int curIndex = 3;

						if (((Equipment) tempItem).getWearLevel() > 1) {
							canvas.drawText("穿戴等级", 0, curIndex * 13,
									paint);
							canvas.drawText(
									((Equipment) tempItem).getWearLevel() + "级",
									marginLeft, curIndex * 13,
									paint);
							curIndex += 2;
						}

						canvas.drawText("强化等级", 0, curIndex * 13, paint);
						canvas.drawText(((Equipment) tempItem).getEnhanceText(), marginLeft,
								curIndex * 13, paint);

						int[][] attr = ((Equipment) tempItem).getAttributes();
						for (int i = 0; i < attr.length; i++) {
							str = AttributeNames.attributeNames[attr[i][0]];
							if (str.length() == 2) {
								String str1 = str.substring(0, str.length() / 2);
								String str2 = str.substring(str.length() / 2,
										str.length());
								canvas.drawText(str1 + "\u3000\u3000" + str2, 0, 2
										* (i + 1) * 13 + curIndex
										* 13, paint);
							} else {
								canvas.drawText(AttributeNames.attributeNames[attr[i][0]],
										0 , 2
												* (i + 1) * 13
												+ curIndex * 13,
										paint);
							}

							canvas.drawText("" + attr[i][1], marginLeft , 2 * (i + 1) * 13
									+ curIndex * 13, paint);
						}
						int[][] soulAttr = ((Equipment) tempItem).getSoulAttributes(0, (int[]) null);
						if (soulAttr != null) {
							paint.setColor(0xff18a1e9);
							canvas.drawText("印魂属性", 0 , 2
									* (attr.length + 1) * 13
									+ curIndex * 13, paint);
							for (int i = 0; i < soulAttr.length; i++) {
								String soulName = AttributeNames.attributeNames[soulAttr[i][0]];
								int soulValue = soulAttr[i][1];
								canvas.drawText(soulName , 0 , 2
										* (attr.length + i + 2) * 13
										+ curIndex * 13, paint);

								canvas.drawText("" + soulValue, marginLeft , 2
										* (attr.length + i + 2) * 13
										+ curIndex * 13, paint);
							}
							paint.setColor(Color.WHITE);
						}
					} else if (Type == 4 || Type == 1) {
						int startY = drawDescription(tempItem, canvas);
						int curIndex = 3;
						if (startY >= 2) {
							curIndex = 5;
						}

						paint.setColor(Color.YELLOW);
						canvas.drawText("所需材料：", 0 , curIndex * 13,
								paint);
						paint.setColor(0xffff0000);
					} else if (Type == 2 || Type == 5) {
						int startY = drawDescription(tempItem, canvas);
						if (Type == 5) {
							int[][] giftItem = ((Item) tempItem).getSkillTable();
							paint.setColor(Color.YELLOW);
							canvas.drawText("可获得物品：", 0 + 0, (startY * 2 + 3)
									* 13 + 0 - 13, paint);
							for (int i = 0; giftItem != null && i < giftItem.length; i++) {
								String text = "";
								if (giftItem[i][0] == 7) {
									text = "铜钱 +"
											+ CommonUtil
													.formatChineseNumberSimple(giftItem[i][1]);
								} else if (giftItem[i][0] == 8) {
									text = "金锭 +"
											+ CommonUtil
													.formatChineseNumberSimple(giftItem[i][1]);
								} else if (giftItem[i][0] == 10) {
									text = "声望 +"
											+ CommonUtil
													.formatChineseNumberSimple(giftItem[i][1]);
								} else if (giftItem[i][0] == 11) {
									text = "一元珠 +"
											+ CommonUtil
													.formatChineseNumberSimple(giftItem[i][1]);
								} else if (giftItem[i][0] == 12) {
									text = "阅历 +"
											+ CommonUtil
													.formatChineseNumberSimple(giftItem[i][1]);
								} else if (giftItem[i][0] == 13) {
									text = "精魄碎片 +"
											+ CommonUtil
													.formatChineseNumberSimple(giftItem[i][1]);
								} else if (giftItem[i][0] == 6) {
									if (giftItem[i].length >= 3) {
										text = Equipment
												.getNameById(giftItem[i][1])
												+ " x"
												+ giftItem[i][2];
									}
								} else {
									Item _item = new Item(giftItem[i][0],
											giftItem[i][1], 0);
									if (giftItem[i].length >= 3) {
										text = _item.getName() + " x"
												+ giftItem[i][2];
									}
								}
								canvas.drawText(text, 0 + 0, ((i + 1) * 2
										+ (startY * 2 + 3)) * 13
										+ 0 - 13, paint);
							}
						}

					} else if (Type == 3 || Type == 9 || Type == 10) {
						drawDescription(tempItem, canvas);
					}
					descImage = Graphics.createImage(bitmap);
				}
				int descTopY = 13 + emptySlot.getHeight() + 0 + topY;
				descImage.draw(gl, picLeft, descTopY, 20);

				if (Type == 4 || Type == 1) {
					int IngredientPosTop = 0;
					int[][] m_item = ((Item) tempItem).getEffects();
					if (m_item != null) {
						int textWidth = GameUtil.textWidth(paint, tempItem.getDescription());
						if (textWidth > 275) {
							IngredientPosTop += 2 * 13;
						}
						paint.setColor(0xff18a1e9);
						for (int i = 0; i < m_item.length; i++) {
							// 名字（已有/需要）
							String name = Item.getItemName(m_item[i][0], 2);
							name += "( " + Item.sumCounts(2, m_item[i][0]) + "/"
									+ m_item[i][1] + " )";
							Graphics.get(gl).drawString(gl, name, picLeft, IngredientPosTop + 0
									+ (((i + 1) * 2 + 3) * 13) + topY
									+ emptySlot.getHeight(), 20, paint);
						}
					}
				}

				int x1 = (Graphics.getScreenWidth() - menuBg.getWidth()) / 2;
				int y1 = (Graphics.getScreenHeight() - menuBg.getHeight()) / 2;
				// The take-out button sits one step up from the menu's bottom-right corner,
				// without the 10 px shift used for the bag buttons.
				int sx = x1 + menuBg.getWidth() - sellButton.getWidgetWidth() * 4 / 3;
				int sy = y1 + menuBg.getHeight() - sellButton.getWidgetHeight() * 4 / 3;
				takeOutButton.setShown(true);
				takeOutButton.setPosition(sx, sy);
				takeOutButton.draw(gl);
			}
		}
	}
	/**
	 * Starts at -1, adds column [2] for effect kinds 1, 4, 5, 6, 9 and 14, and adds 1 for kinds 2
	 * and 3; other kinds and null rows are skipped. For example, {{1, x, 3}, {2, x, x}} gives -1 +
	 * 3 + 1 = 3. A null or empty table returns -1, and because the sum is held in a byte it wraps
	 * past 127.
	 */
	final byte sumEffectValue(GameItem item) {
		byte length = -1;
		Item _item = (Item) item;
		int[][] effect = _item.getSkillTable();
		for (int i = 0; effect != null && i < effect.length; i++) {
			if (effect[i] != null && effect[i][0] == 1) {
				length += (byte) (effect[i][2]);
			} else if (effect[i] != null
					&& effect[i][0] == 2) {
				length += (byte) (1);
			} else if (effect[i] != null
					&& effect[i][0] == 3) {
				length += (byte) 1;
			} else if (effect[i] != null
					&& effect[i][0] == 4) {
				length += (byte) (effect[i][2]);
			} else if (effect[i] != null
					&& effect[i][0] == 5) {
				length += (byte) (effect[i][2]);
			} else if (effect[i] != null
					&& effect[i][0] == 6) {
				length += (byte) (effect[i][2]);
			} else if (effect[i] != null
					&& effect[i][0] == 9) {
				length += (byte) (effect[i][2]);
			} else if (effect[i] != null
					&& effect[i][0] == 14) {
				length += (byte) (effect[i][2]);
			}
		}
		return length;
	}
	/**
	 * Unlike close(), this does not change PowerPanel, the guide or the items' isNew flags.
	 */
	public static void destroy() {
		if (m_instance != null) {
			m_instance.releaseTextures();
		}
		m_instance = null;
	}
	
	/**
	 * Written against m_instance, which is the same object because show() calls it on m_instance.
	 * Setting mode to 0 makes the next draw() go through loadResources, and needRefresh forces the
	 * detail images to be rebuilt.
	 */
	private void resetState(){
		m_instance.descImage = null;
		m_instance.needRefresh = true;
		m_instance.selectedIndex = 0;
		m_instance.pageIndex = 0;
		m_instance.sellShown = false;
		m_instance.selectedCol = 0;
		m_instance.selectedRow = 0;
		m_instance.setClosed(false);
		m_instance.setShown(true);
		mode = 0;
	
	}

	/**
	 * Image group id for everything this panel loads. Text images use the negated value, and
	 * releaseTextures frees both groups.
	 */
	public static int getLayer() {
		return 1002;
	}

	/**
	 * Everything happens only while menuBg is null, so it runs once per lifetime unless
	 * releaseTextures clears menuBg. The widget is centred before initBagList, which reads its
	 * position and emptySlot's size. mode is set to 1 on every call, so entering always starts in
	 * the bag view.
	 */
	private void loadResources() {
		if (menuBg == null) {

			menuBg = ImageLoader.loadImage("/ui/menu_bg34.png",
					getLayer());
			setSize(menuBg.getWidth(), menuBg.getHeight());
			int menuX = (Graphics.getScreenWidth() - menuBg.getWidth()) / 2;
			int menuY = (Graphics.getScreenHeight() - menuBg.getHeight()) / 2;
			this.setPosition(menuX, menuY);
			titleBg = ImageLoader.loadImage("/ui/menu_tt_06new.png",
					getLayer());
			tabIcon = ImageLoader.loadImage("/ui/menu_icon_it.png",
					getLayer());
			titleBgAlt = ImageLoader.loadImage("/ui/menu_tt_31.png",
					getLayer());
			dataBg = ImageLoader.loadImage("/ui/menu_databg.png",
					getLayer());
			iconYl = ImageLoader.loadImage("/ui/menu_icon_yl.png",
					getLayer());
			iconYb = ImageLoader.loadImage("/ui/menu_icon_yb.png",
					getLayer());
			helpImage01 = ImageLoader.loadImage("/ui/menu_help01.png",
					getLayer());
			bbbg02Image = ImageLoader.loadImage("/ui/bbbg02.png",
					getLayer());
			bgImage01 = ImageLoader.loadImage("/ui/bbbg01.png",
					getLayer());
			helpImage02 = ImageLoader.loadImage("/ui/menu_help02.png",
					getLayer());
			emptySlot = ImageLoader.loadImage("/ui/menu_item_empty.png",
					getLayer());
			lockedSlot = ImageLoader.loadImage("/ui/menu_item_locked.png",
					getLayer());
			updateNotice = ImageLoader.loadImage("/ui/menu_eqp_updntc.png",
					getLayer());
			newItemBadge = ImageLoader.loadImage("/ui/menu_item_new.png",
					getLayer());
			numberSprite = ImageLoader.loadImage("/ui/num02.png",
					getLayer());

			btnNormal = ImageLoader.loadImage("/btn/menu_btn01.png", getLayer());
			btnPressed = ImageLoader.loadImage("/btn/menu_btn01press.png",
					getLayer());
			closeNormal = ImageLoader.loadImage("/btn/menu_close.png",
					getLayer());
			closePressed = ImageLoader.loadImage("/btn/menu_closepress.png",
					getLayer());

			btn4Normal = ImageLoader.loadImage("/btn/menu_btn04r.png",
					getLayer());
			btn4Pressed = ImageLoader.loadImage("/btn/menu_btn04rpress.png", getLayer());

			digitWidth = numberSprite.getWidth() / 11;
			digitHeight = numberSprite.getHeight();
			if (equipAnim == null) {
				equipAnim = new Animation2();
				equipAnim.load("/sys/eqpslt.av", "pics",
						getLayer());
			}
			paint = GameUtil.createPaint();
			paint.setAntiAlias(true);
			paint.setTextSize(15);
			paint.setFakeBoldText(true);
			paint.setColor(Color.WHITE);
			initBagList();
			initWarehouseList();
			initButtons();
		}

		mode = 1;
	}

	/**
	 * Sorts the shared item array before building the grid. The bounds start 38 px right of and 53
	 * px below the widget's corner; each cell adds 19 px across and 17 px down to the slot size,
	 * so a 60 px slot gives a 316 by 308 grid.
	 */
	private void initBagList() {
		GameUtil.sortItems(GameData.getInstance().bagItems, 1);
		int[] ft = new int[4];
		ft[0] = (this.getPosX() + 38);
		ft[1] = (this.getPosY() + 53);

		ft[2] = (emptySlot.getWidth() + 19) * gridColumns;
		ft[3] = ((emptySlot.getHeight() + 17)) * gridRows;
		layoutBounds = ft;

		bagList = new ButtonListener(getWidgetContext());
		for (byte i = 0; i < GameItem.bagSlotCount / gridRows; i++) {
			BagPageView itemPanel = new BagPageView(this, getWidgetContext(), i);
			bagList.addItem(itemPanel);
		}
		bagList.setPosition(layoutBounds[0], layoutBounds[1]);
		bagList.setHorizontalGap(5);
		bagList.setVerticalGap(5);
		bagList.setSize(layoutBounds[2], layoutBounds[3]);
		bagList.setAlignment(0);
		bagList.setAnchor(17);

	}
	
	/**
	 * Fills layoutBounds only when initBagList has not already set it, using the same values.
	 */
	private void initWarehouseList() {
		if (layoutBounds == null) {
			layoutBounds = new int[4];
			layoutBounds[0] = (this.getPosX() + 38);
			layoutBounds[1] = (this.getPosY() + 53);

			layoutBounds[2] = (emptySlot.getWidth() + 19) * gridColumns;
			layoutBounds[3] = ((emptySlot.getHeight() + 17)) * gridRows;
		}

		warehouseList = new ButtonListener(getWidgetContext());
		for (byte i = 0; i < GameItem.warehouseSlotCount / gridRows; i++) {
			GridPanel itemPanel = new GridPanel(this, getWidgetContext(), i);
			warehouseList.addItem(itemPanel);
		}
		warehouseList.setPosition(layoutBounds[0], layoutBounds[1]);
		warehouseList.setHorizontalGap(5);
		warehouseList.setVerticalGap(5);
		warehouseList.setSize(layoutBounds[2], layoutBounds[3]);
		warehouseList.setAlignment(0);
		warehouseList.setAnchor(17);

	}
	/**
	 * Hides only wear, equip and open; callers manage forge, sell and store themselves.
	 */
	private void hideActionButtons() {
		wearButton.setShown(false);
		equipButton.setShown(false);
		openButton.setShown(false);
	}
	/**
	 * Each button is built once and needs loadResources' images to exist already. Each listener is
	 * given this panel.
	 */
	private void initButtons() {
		if (closeButton == null) {
			closeButton = new Button2(getWidgetContext());
			closeButton.setPressedImage(closePressed);
			closeButton.setNormalImage(closeNormal);
			closeButton.setText("");
			closeButton.setListener(new CloseBagListener(this));
		}
		if (wearButton == null) {
			wearButton = new Button2(getWidgetContext());
			wearButton.setPressedImage(btnPressed);
			wearButton.setNormalImage(btnNormal);
			wearButton.setShown(false);
			wearButton.setText("服用");
			wearButton.setListener(new BagItemUseListener(this));
		}
		if (openButton == null) {
			openButton = new Button2(getWidgetContext());
			openButton.setPressedImage(btnPressed);
			openButton.setNormalImage(btnNormal);
			openButton.setShown(false);
			openButton.setText("打开");
			openButton.setListener(new OpenChestListener(this));
		}
		if (equipButton == null) {
			equipButton = new Button2(getWidgetContext());
			equipButton.setPressedImage(btnPressed);
			equipButton.setNormalImage(btnNormal);
			equipButton.setShown(false);
			equipButton.setText("装备");

			equipButton.setListener(new EquipmentInfoListener(this));
		}
		if (forgeButton == null) {
			forgeButton = new Button2(getWidgetContext());
			forgeButton.setPressedImage(btnPressed);
			forgeButton.setNormalImage(btnNormal);
			forgeButton.setShown(false);
			forgeButton.setText("铸造");
			forgeButton.setListener(new BagItemActionListener(this));
		}
		if (sellButton == null) {
			sellButton = new Button2(getWidgetContext());
			sellButton.setPressedImage(btn4Pressed);
			sellButton.setNormalImage(btn4Normal);
			sellButton.setShown(false);
			sellButton.setActive(false);
			sellButton.setText("卖出");
			sellButton.setListener(new SellItemListener(this));
		}
		if (storeButton == null) {
			storeButton = new Button2(getWidgetContext());
			storeButton.setPressedImage(btnPressed);
			storeButton.setNormalImage(btnNormal);
			storeButton.setShown(false);
			storeButton.setText("入库");
			storeButton.setListener(new MoveToWarehouseListener(this));
		}
		if (takeOutButton == null) {
			takeOutButton = new Button2(getWidgetContext());
			takeOutButton.setPressedImage(btnPressed);
			takeOutButton.setNormalImage(btnNormal);
			takeOutButton.setShown(false);
			takeOutButton.setText("取出");

			takeOutButton.setListener(new MoveToBagListener(this));
		}

		if (switchButton == null) {
			switchButton = new IconButton(getWidgetContext());
			switchButton.setImage(bbbg02Image);
			switchButton.setShown(false);
			switchButton.setListener(new SwitchTouchListener(this));
		}
		if (helpButton == null) {
			helpButton = new IconButton(getWidgetContext());
			helpButton.setImage(helpImage01);
			helpButton.setListener(new HelpClickListener(this));
		}
		if (helpTipButton == null) {
			helpTipButton = new IconButton(getWidgetContext());
			helpTipButton.setImage(helpImage02);
			// Never receives touch events and is drawn first, with helpButton drawn over it at the
			// same position.
			helpTipButton.setPassive(true);
		}
	}
	
	/**
	 * Request layout: short 504, the user id as UTF, then num as an int.
	 */
	public void sendOpenGift(int num) {
		try {

			awaitingResponse = true;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			short code = 504;
			dos.writeShort(code);

			dos.writeUTF(GameData.userId != null ? GameData.userId
					: "");

			dos.writeInt(num);

			com.eldato.XianMo_OL.DebugLog.verboseCall("BagUI", "sendOpenGift()", "发送物品ID ==>" + num);

			BagResultListener netListener = new BagResultListener(this);

			com.eldato.XianMo_OL.NetRequest.send(code, baos.toByteArray(),
					netListener, "发送物品ID ==>" + num, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds an Item from x and y and, if it is type 5, selects the first bag entry with the same
	 * item id. For example, a match at index 6 gives row 1, column 2. A y of 0 or less, or no
	 * match, leaves the selection unchanged.
	 */
	public void selectGiftItem(int x, int y) {
		if (y > 0) {
			Item item = new Item(x, y, 0);
			if (item.getType() == 5) {
				for (int i = 0; bagItems != null && i < bagItems.length; i++) {
					if (bagItems[i].getItemId() == item.getItemId()) {
						this.selectedIndex = i;
						this.selectedRow = i / gridColumns;
						this.selectedCol = i % gridColumns;
						this.needRefresh = true;
						break;
					}
				}

			}
		}
	}

	/**
	 * Request layout: short 514 and the user id, then the first argument as an int, which the log
	 * labels as the item id, then the other two as single bytes, so only their low 8 bits are
	 * sent.
	 */
	public void sendMoveItem(int EndRow, int StartRow, int Col) {
		try {
			awaitingResponse = true;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			short code = 514;
			dos.writeShort(code);

			dos.writeUTF(GameData.userId != null ? GameData.userId
					: "");

			// 物品id
			dos.writeInt(EndRow);

			// 移动的起始位置
			dos.writeByte(StartRow);

			// 移动的结束位置
			dos.writeByte(Col);

			BagResultListener netListener = new BagResultListener(this);

			com.eldato.XianMo_OL.NetRequest.send(code, baos.toByteArray(),
					netListener, "发送移动物品：goodId = " + EndRow + "oldPosition = "
							+ StartRow + "newPosition = " + Col, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request layout: short 502, the user id as UTF, then the item's id as an int.
	 */
	public void sendSellGoods(GameItem item) {
		try {
			awaitingResponse = true;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// 物品id
			int id = item.getId();

			// 请求号
			short code = (short) 502;
			dos.writeShort(code);

			dos.writeUTF(GameData.userId != null ? GameData.userId
					: "");

			// id
			dos.writeInt(id);

			com.eldato.XianMo_OL.DebugLog.verboseCall("BagUI", "sendSellGoods()", "发送卖出物品ID:" + id + "卖出物品name:"
					+ item.getName());

			BagResultListener netListener = new BagResultListener(this);

			com.eldato.XianMo_OL.NetRequest.send(code, baos.toByteArray(),
					netListener, "发送卖出物品ID:" + id + "卖出物品name:"
							+ item.getName(), true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each frame: load resources if mode is 0, then paint the header, the switch button, the
	 * capacity text, and the grid and detail column for the current mode. A pending server result
	 * is handled last.
	 */
	@Override
	public void draw(GL10 gl) {
		if (mode == 0) {

			loadResources();
		}

		if (mode == 1 || mode == 2) {
			// releaseTextures nulls menuBg, after which nothing is drawn.
			if (menuBg == null) {
				return;
			}

			int menuX = (Graphics.getScreenWidth() - menuBg.getWidth()) / 2;
			int menuY = (Graphics.getScreenHeight() - menuBg.getHeight()) / 2;

			// 画背景
			menuBg.draw(gl, menuX, menuY, 20);

			// 画右上角关闭按钮
			int closePosX = menuX + menuBg.getWidth() - closeButton.getWidgetWidth();
			int closePosY = menuY;
			closeButton.setPosition(closePosX, closePosY);
			closeButton.draw(gl);

			// The help icon sits 18 px left of the close button and 3 px above it.
			int helpPosX = closePosX - 18 - helpTipButton.getWidgetWidth();
			int helpPosY = closePosY - 3;
			helpTipButton.setPosition(helpPosX, helpPosY);
			helpTipButton.draw(gl);

			helpButton.setPosition(helpPosX, helpPosY);
			helpButton.draw(gl);

			// 主界面顶部条
			int barX = menuX + 11;
			int barY = menuY + 7;
			if (mode == 1) {
				titleBg.draw(gl, barX, barY, 20);
			} else if (mode == 2) {
				titleBgAlt.draw(gl, barX, barY, 20);
			}
			// 背包图标
			int tabIconX = barX + titleBg.getWidth() + 18;
			tabIcon.draw(gl, tabIconX, barY, 20);
			// 容量文本背景
			int goldBgX = tabIconX + tabIcon.getWidth() + 7;
			dataBg.draw(gl, goldBgX, barY, 20);
			int copperIconX = goldBgX + dataBg.getWidth() + 18;
			iconYl.draw(gl, copperIconX, barY, 20);
			int copperBgX = copperIconX + iconYl.getWidth() + 7;
			dataBg.draw(gl, copperBgX, barY, 20);
			int copperTextX = copperBgX + dataBg.getWidth() / 2;
			int copperTextY = barY + dataBg.getHeight() / 2;
			int copperTextColor = textColor;
			// While a flash target is set, the colour comes from CommonUtil.selectColor for
			// flashFrames frames, 24 by default, and then both the counter and the target reset.
			if (flashTargetGold != 0) {
				flashCounterGold++;
				copperTextColor = CommonUtil.selectColor(textColor,
						flashTargetGold);
				if (flashCounterGold >= flashFrames) {
					flashCounterGold = 0;
					flashTargetGold = 0;
				}
			}
			Graphics.get(gl).drawOutlinedString(
					gl,
					CommonUtil.formatChineseNumberSimple(GameData.getInstance()
							.getMoney()),
					copperTextX,
					copperTextY,
					copperTextColor,
					outlineColor,
					1,
					3,
					paint);
			int expIconX = copperBgX + dataBg.getWidth() + 18;
			iconYb.draw(gl, expIconX, barY, 20);
			int expBgX = expIconX + iconYb.getWidth() + 7;
			dataBg.draw(gl, expBgX, barY, 20);
			int expTextX = expBgX + dataBg.getWidth() / 2;
			int expTextY = barY + dataBg.getHeight() / 2;
			int expTextColor = 0xffffff00;
			if (flashTargetExp != 0) {
				flashCounterExp++;
				expTextColor = CommonUtil.selectColor(expTextColor,
						flashTargetExp);
				if (flashCounterExp >= flashFrames) {
					flashCounterExp = 0;
					flashTargetExp = 0;
				}
			}
			Graphics.get(gl).drawOutlinedString(
					gl,
					CommonUtil.formatChineseNumberSimple((long) GameData.getInstance()
							.getCoin()),
					expTextX,
					expTextY,
					expTextColor,
					outlineColor,
					1,
					3,
					paint);

			if (PowerPanel.getCurrent().getFunctionRects(81) == null) {
				if (!(detailPanel != null && detailPanel.isVisible()
						&& !detailPanel.isDisposed() && detailPanel.isPicking())
						&& CityScene.getInstance().state != 67) {
					int SwitchPosX = bagList.getPosX() + bagList.getWidgetWidth() + 40;
					int SwitchPosY = Graphics.getScreenHeight() - menuY - sellButton.getWidgetHeight()
							/ 3 - switchButton.getWidgetHeight();
					switchButton.setPosition(SwitchPosX, SwitchPosY);
					switchButton.setShown(true);
					switchButton.draw(gl);
					// The switch label sits 42 px right of and 12 px below the switch button. The
					// paint goes back to white after it because the shared paint is used by later
					// text.
					int bagNumX = SwitchPosX + 42;
					int bagNumY = SwitchPosY + 12;
					paint.setColor(0xffdcc786);
					if (mode == 1) {
						Graphics.get(gl).drawString(gl, "转到仓库>>>", bagNumX,
								bagNumY, 20,
								paint);
					} else if (mode == 2) {
						Graphics.get(gl).drawString(gl, "转到背包>>>", bagNumX,
								bagNumY, 20,
								paint);
					}
					paint.setColor(Color.WHITE);
				} else {
					switchButton.setShown(false);
				}
			} else {
				switchButton.setShown(false);
			}
			int msgX = goldBgX + dataBg.getWidth() / 2;
			int msgY = barY + dataBg.getHeight() / 2;
			// 背包
			if (mode == 1) {
				if (bagItems != null) {
					Graphics.get(gl).drawOutlinedString(
							gl,
							bagItems.length + "/"
									+ GameItem.DEFAULT_HEIGHT,
							msgX,
							msgY,
							textColor,
							outlineColor,
							1,
							3,
							paint);
				} else {
					Graphics.get(gl).drawOutlinedString(
							gl,
							"0/" + GameItem.DEFAULT_HEIGHT,
							msgX,
							msgY,
							textColor,
							outlineColor,
							1,
							3,
							paint);
				}
				if (bagList != null) {
					bagList.draw(gl);
				}
				this.drawBagItem(gl, selectedIndex);
				// The detail panel is drawn over the bag unless it is picking. Once it is hidden
				// or disposed, the reference is dropped so the picking checks elsewhere see null.
				if (detailPanel != null && detailPanel.isVisible()
						&& !detailPanel.isDisposed()) {
					if (!detailPanel.isPicking()) {
						detailPanel.draw(gl);
					}
				} else {
					detailPanel = null;
				}
			}
			// 仓库
			else if (mode == 2) {
				if (warehouseItems != null) {
					Graphics.get(gl).drawOutlinedString(
							gl,
							warehouseItems.length + "/"
									+ GameItem.GAP,
							msgX,
							msgY,
							textColor,
							outlineColor,
							1,
							3,
							paint);
				} else {
					Graphics.get(gl).drawOutlinedString(
							gl,
							"0/" + GameItem.GAP,
							msgX,
							msgY,
							textColor,
							outlineColor,
							1,
							3,
							paint);
				}
				if (warehouseList != null) {
					warehouseList.draw(gl);
				}
				drawWarehouseItem(gl, selectedIndex);
			}
		}

		if (resultPending) {
			resultPending = false;
			onItemGained(pendingResult);
		}
	}

	/**
	 * Returns false only when the panel is invisible. Every other path returns true or false after
	 * dispatch; while a request is pending or PowerPanel.currentMenu is not 2, touches are
	 * swallowed unhandled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isVisible()) {
			return false;
		}
		if (!awaitingResponse) {
			if (PowerPanel.currentMenu != 2)
				return true;
			if (mode == 1) {
				if (detailPanel != null && detailPanel.isVisible()
						&& !detailPanel.isDisposed() && !detailPanel.isPicking()) {
					// A visible, non-picking detail panel takes all input. If it does not handle
					// the touch, no bag control sees it either.
					if (detailPanel.onTouchEvent(event))
						return true;
				}else {
					// The close and help results are ignored, so the same touch still reaches the
					// controls after them.
					closeButton.onTouchEvent(event);
					if (ingredientButtons != null) {
						for (int m = 0; m < ingredientButtons.length; m++) {
							if (ingredientButtons[m] != null && ingredientButtons[m]
											.onTouchEvent(event)) {
								// A handled ingredient touch returns false, unlike the other
								// buttons, which return true.
								return false;
							}
						}
					}
					// The sell button gets touches only while sellShown is set, because
					// drawBagItem may hide it without clearing its active state.
					if (sellShown && sellButton != null) {
						if (sellButton.onTouchEvent(event)) {
							return true;
						}
					}
					if (switchButton != null && switchButton.onTouchEvent(event)) {
						return true;
					}
					if (storeButton != null && storeButton.onTouchEvent(event)) {
						return true;
					}
					if (forgeButton != null && forgeButton.onTouchEvent(event)) {
						return true;
					}
					if (wearButton != null && wearButton.onTouchEvent(event)) {
						return true;
					}
					if (openButton != null && openButton.onTouchEvent(event)) {
						return true;
					}
					if (equipButton != null && equipButton.onTouchEvent(event)) {
						return true;
					}

					helpButton.onTouchEvent(event);
					// The grid gets the touch only when the point lies inside its bounds.
					if (GameUtil.hitTest((int) event.getX(),
							(int) event.getY(), 0,
							0, bagList.getPosX(),
							bagList.getPosY(), bagList.getWidgetWidth(),
							bagList.getWidgetHeight())) {
						bagList.onTouchEvent(event);
					}
				} 
			}

			else if (mode == 2) {
				closeButton.onTouchEvent(event);
				helpButton.onTouchEvent(event);
				if (switchButton != null && switchButton.onTouchEvent(event)) {
					return true;
				}
				if (takeOutButton != null && takeOutButton.onTouchEvent(event)) {
					return true;
				}
				if (GameUtil.hitTest((int) event.getX(),
						(int) event.getY(), 0,
						0, warehouseList.getPosX(),
						warehouseList.getPosY(), warehouseList.getWidgetWidth(),
						warehouseList.getWidgetHeight())) {
					warehouseList.onTouchEvent(event);
				}
			}
		}
		return true;
	}
	
	/**
	 * Request layout: short 515, the user id as UTF, then x as an int.
	 */
	public void sendOpenPetEgg(int x) {
		awaitingResponse = true;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			short code = 515;
			dos.writeShort(code);

			dos.writeUTF(GameData.userId != null ? GameData.userId
					: "");

			dos.writeInt(x);

			BagResultListener netListener = new BagResultListener(this);

			com.eldato.XianMo_OL.NetRequest.send(code, baos.toByteArray(),
					netListener, "发送打开宠物蛋请求 " + "物品的id：" + x, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request layout: short 511, the user id as UTF, then x and y as two ints.
	 */
	public void sendUseSpecialItem(int x, int y) {
		try {
			awaitingResponse = true;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			short code = 511;

			dos.writeShort(code);

			dos.writeUTF(GameData.userId != null ? GameData.userId
					: "");

			// 物品id
			dos.writeInt(x);

			dos.writeInt(y);

			BagResultListener netListener = new BagResultListener(this);

			com.eldato.XianMo_OL.DebugLog.verboseCall("BagUI", "sendUseSpecialItem(", "使用神秘道具");
			com.eldato.XianMo_OL.NetRequest.send(code, baos.toByteArray(),
					netListener, "发送物品ID ==>" + x, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Frees both image groups, the cached text images and the ingredient images. Nulling menuBg
	 * makes draw() stop and lets loadResources run again. The icon animation of every shared item
	 * is cleared, and the filtered arrays and detail panel are dropped; the ingredient buttons are
	 * left as they are.
	 */
	@Override
	public void releaseTextures() {
		App.getInstance().getImageCache()
				.releaseGroup(getLayer());
		App.getInstance().getImageCache().releaseGroup(
				-getLayer());
		App.getInstance().getImageCache().releaseGroup(-getLayer());
		App.getInstance().getImageCache().release(descImage);
		App.getInstance().getImageCache().release(countImage);
		App.getInstance().getImageCache().release(nameImage);
		if (ingredientImages != null) {
			for (byte i = 0; i < ingredientImages.length; i++) {
				App.getInstance().getImageCache().release(ingredientImages[i]);
				ingredientImages[i] = null;
			}
		}
		if (ingredientHighlightImages != null) {
			for (byte i = 0; i < ingredientHighlightImages.length; i++) {
				App.getInstance().getImageCache().release(
						ingredientHighlightImages[i]);
				ingredientHighlightImages[i] = null;
			}
		}
		menuBg = null;
		for (int i = 0; GameData.getInstance().bagItems != null
				&& i < GameData.getInstance().bagItems.length; i++) {
			GameData.getInstance().bagItems[i].iconAnim = null;
		}
		bagItems = null;
		warehouseItems = null;
		detailPanel = null;
	}
	/**
	 * Request layout: short 321, the user id as UTF, then x and y each as a single byte.
	 */
	public void sendUnlockGrid(int x, int y) {
		try {
			awaitingResponse = true;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			short code = 321;
			dos.writeShort(code);

			dos.writeUTF(GameData.userId != null ? GameData.userId
					: "");

			// 格子
			dos.writeByte(x);

			// 格子
			dos.writeByte(y);
			com.eldato.XianMo_OL.DebugLog
					.verboseCall("BagUI", "sendUplockGrid()", "发送最后格子：" + y);

			BagResultListener netListener = new BagResultListener(this);

			com.eldato.XianMo_OL.NetRequest.send(code, baos.toByteArray(),
					netListener, "发送最后格子：" + y, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * While the detail panel is picking, close only ends picking and the bag stays open. Otherwise
	 * it hands PowerPanel.currentMenu back to the parent menu, which stops this panel's touch
	 * handling. It then clears every item's isNew flag, releases textures, drops the singleton,
	 * switches function 2 off and notifies the guide.
	 */
	@Override
	public void close() {
		if (detailPanel != null && detailPanel.isVisible()
				&& !detailPanel.isDisposed() && detailPanel.isPicking()) {
			detailPanel.setPicking(false);
			return;
		}
		m_instance.setClosed(true);
		PowerPanel.currentMenu = this.getParentMenu();
		for (int i = 0; GameData.getInstance().bagItems != null
				&& i < GameData.getInstance().bagItems.length; i++) {
			if (GameData.getInstance().bagItems[i].isNew) {
				GameData.getInstance().bagItems[i].isNew = false;
			}
		}
		releaseTextures();
		m_instance = null;
		PowerPanel.getCurrent().setFunctionOpen(2, false);
	    GuideManager.notifyMenuClosed(1, 2);
	}
	/**
	 * Splits the shared item array by the marked flag: set goes to the bag, unset to the warehouse.
	 * An empty result stays null rather than an empty array, and the draw code checks for null to
	 * show the "no items" message.
	 */
	public void reloadBagItems() {
		bagItems = null;
		if (GameData.getInstance().bagItems == null) {
			bagItems = null;
		}
		// Indexes into bagItems differ from indexes into GameData.bagItems, which is why
		// onItemGained removes the selected entry by item rather than by position.
		for (int i = 0; GameData.getInstance().bagItems != null
				&& i < GameData.getInstance().bagItems.length; i++) {
			if (GameData.getInstance().bagItems[i].marked) {
				bagItems = GameItem.appendItem(bagItems,
						GameData.getInstance().bagItems[i], false);
			}
		}
	}
	/**
	 * The warehouse holds the entries of the same shared array whose marked flag is false.
	 */
	public void reloadWarehouseItems() {
		warehouseItems = null;
		if (GameData.getInstance().bagItems == null) {
			warehouseItems = null;
		}
		for (int i = 0; GameData.getInstance().bagItems != null
				&& i < GameData.getInstance().bagItems.length; i++) {
			if (!GameData.getInstance().bagItems[i].marked) {
				warehouseItems = GameItem.appendItem(warehouseItems,
						GameData.getInstance().bagItems[i], false);
			}
		}
	}
	/**
	 * Called after an entry leaves the bag. When the selection now points one past the end, it
	 * steps back one cell, wrapping from column 0 to column 3 of the previous row. For example,
	 * with 9 items and index 8 (row 2, column 0) selected, removing one gives index 7, row 1,
	 * column 3. It then forces the detail images to rebuild and scrolls the grid to the top.
	 */
	public void refreshBag() {
		if (bagItems != null) {
			if (selectedIndex == bagItems.length) {
				if (selectedIndex > 0) {
					selectedIndex--;
				}
				if (selectedCol > 0) {
					selectedCol--;
				} else if (selectedRow > 0) {
					selectedRow--;
					selectedCol = 3;
				}
			}
		}
		needRefresh = true;
		bagList.scrollTo(0);
	}
	/**
	 * Same step-back rule as refreshBag, applied to the warehouse array and grid.
	 */
	public void refreshWarehouse() {
		if (warehouseItems != null) {
			if (selectedIndex == warehouseItems.length) {
				if (selectedIndex > 0) {
					selectedIndex--;
				}
				if (selectedCol > 0) {
					selectedCol--;
				} else if (selectedRow > 0) {
					selectedRow--;
					selectedCol = 3;
				}
			}
		}
		needRefresh = true;
		warehouseList.scrollTo(0);
	}
}
