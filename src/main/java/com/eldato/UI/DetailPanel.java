/*
 * Draws one entry of the RivalInfoPanel's players array as a page with a header card, a tab list
 * and a content area chosen by page. draw paints the header and the content into bitmaps only when
 * their textures are null, then redraws the cached textures on later calls until releaseTextures
 * clears them. buildTabs orders the tabs the same way draw maps page numbers to content: details,
 * spirits, a pet tab only for the own player when pet data exists, then one tab per non-null
 * equipment. onTouchEvent sends vertical drags and taps to the tab list and turns horizontal
 * swipes into a scroll of the owner's scroll view. onScrollFinished then clears the owner's
 * pending flag.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.Battle;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.Equipment;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.PartnerTable;
import com.eldato.XianMo_OL.Spirit;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import javax.microedition.khronos.opengles.GL10;

class DetailPanel extends Widget implements GlRenderable {
    /**
     * Cached header texture: portrait, name line and stats. It is rebuilt by draw only after
     * releaseTextures sets it back to null.
     */
    private Image infoTexture;
    private InfoListPanel tabAdapter;
    /**
     * Position of the shown entry in owner.players; also compared with GameData.selfIndex to
     * decide whether the pet tab and the pet bonuses apply.
     */
    private int index;
    private ButtonListener tabBar;
    /**
     * Tab list rectangle as {x, y, width, height}. It is used both to place the list and to
     * hit-test touches.
     */
    int[] tabBounds;
    /**
     * Set on ACTION_DOWN inside the tab area, so that ACTION_UP counts as a tap only when the
     * gesture started there.
     */
    private boolean touchingTab;
    String[] tabNames;
    final RivalInfoPanel owner;
    /**
     * Selects the content painted into attrTexture: 0 details, 1 spirits, 2 pet when the pet tab
     * exists, higher values equipment. draw reads it only while attrTexture is null, so a new page
     * shows only after that texture is cleared.
     */
    int page = 0;
    //属性
    Image attrTexture;

    /**
     * Tab list scroll offset at ACTION_DOWN. A move counts as a swipe only while the list has
     * scrolled less than 15 from this value.
     */
    private int scrollStart = -1;
    /**
     * -1 means no gesture is active; downX is also reset to -1 after a swipe starts, which blocks
     * further swipes until the next ACTION_DOWN.
     */
    int downX = -1, downY = -1;

    public DetailPanel(RivalInfoPanel rivalInfoPanel, Context ctx, int i) {
        super(ctx);
        this.owner = rivalInfoPanel;
        this.index = i;
        // Tabs depend on the entry's equipment, so they are built from the equips of the player at
        // index i.
        buildTabs(rivalInfoPanel.players[i].equips);
    }

    private void buildTabs(Equipment[] equipments) {
        // Resetting page to 0 keeps the content page in step with setSelectedIndex(0) below.
        page = 0;
        tabNames = null;
        tabNames = GameUtil.appendString(tabNames, "详细信息");
        tabNames = GameUtil.appendString(tabNames, "精魄");
        // The pet tab is inserted before the equipment tabs, which shifts every equipment page up
        // by one. draw and its icon lookup subtract 3 instead of 2 under this same condition.
        if (owner.petInfo != null && index == GameData.selfIndex) {
            tabNames = GameUtil.appendString(tabNames, "宠物");
        }
        // Null slots get no tab, so the tab order follows the non-null equipment in array order,
        // which is the same order draw counts when it looks up an equipment page.
        for (int i = 0; equipments != null && i < equipments.length; i++) {
            if (equipments[i] != null) {
                tabNames = GameUtil.appendString(tabNames, equipments[i].getName());
            }
        }

        // Derived from the owner's layout: 15 left of the owner's x, 7 below its header, 15 wider
        // than the system background and 10 shorter than the body.
        tabBounds = new int[]{owner.bounds[0] - 15, owner.originY + owner.headerHeight + 7, owner.sysBackground.getWidth() + 15, owner.bodyHeight - 10};
        tabBar = new ButtonListener(getAppContext());
        this.tabAdapter = new InfoListPanel(this, getAppContext(), tabNames);

        tabBar.setAdapter(tabAdapter);
        tabBar.setPosition(tabBounds[0], tabBounds[1]);
        tabBar.setSize(tabBounds[2], tabBounds[3]);
        tabBar.setSelectedIndex(0);
    }

    @Override
    public void onScrollFinished(ButtonListener listView, int position) {
        owner.pending = false;
        owner.selectPage(owner.selectedIndex);
    }

    @Override
    public void draw(GL10 g) {
        // The four bitmaps are stored on the owner and shared by every panel, so they are loaded
        // together the first time any panel draws without them.
        if (owner.cardBitmap == null || owner.titleBitmap == null) {
            owner.cardBitmap = ImageLoader.loadBitmap("/ui/menu_hygl04.png", 2);
            owner.titleBitmap = ImageLoader.loadBitmap("/ui/menu_hygl05.png", 2);

            owner.frameBitmap = ImageLoader.loadBitmap("/ui/menu_hygl06.png", 2);
            owner.shadowBitmap = ImageLoader.loadBitmap("/ui/menu_hygl07.png", 2);
        }
        int left = getPosX() + 20;
        int top = getPosY() + 18;
        // owner.lastIndex serves as the label text color throughout, and it is reset after each
        // switch to a value color.
        owner.paint.setColor(owner.lastIndex);

        if (owner.playerIcons[index] != null) owner.playerIcons[index].draw(g, left, top, 20);

        if (infoTexture == null) {
            // Width 245 by height 110 holds the portrait plus the text column.
            Bitmap bitmap = Bitmap.createBitmap(160 + 68 + 17, 110, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);

            // An entry whose id equals that of players[0] gets the full card with sex-based
            // portrait, stars, faction, power and ranking. Every other entry is drawn as a partner
            // with phase, skill and skill description.
            if (owner.players[0].getId() == owner.players[index].getId()) {
                if (owner.players[index].getSex() == 1) {
                    canvas.drawBitmap(owner.cardBitmap, 0, 1, owner.paint);
                } else {
                    canvas.drawBitmap(owner.titleBitmap, 0, 1, owner.paint);
                }
                // The text column starts after the card bitmap's width even when the title bitmap
                // was drawn.
                int x = owner.cardBitmap.getWidth() + 10;

                GameUtil.drawString(canvas, owner.paint, owner.players[index].name + "" + "   " + owner.players[index].getLevel() + "级" + AttributeNames.getProfessionNameById(owner.players[index].getProfession()), x, 1, 20);
                int x2 = x;
                int starY = 1 + GameUtil.getFontHeight(owner.paint);
                if (owner.portrait != null) {
                    // Always five star slots, spaced by bitmap width plus 5. With a star count of
                    // 3, slots 0 to 2 use frameBitmap and slots 3 and 4 use shadowBitmap.
                    for (int star = 0; star < 5; star++) {
                        if (star < owner.portrait.getStarCount()) {
                            canvas.drawBitmap(owner.frameBitmap, x2 + (star * (owner.frameBitmap.getWidth() + 5)), starY, owner.paint);
                        } else {
                            canvas.drawBitmap(owner.shadowBitmap, x2 + (star * (owner.shadowBitmap.getWidth() + 5)), starY, owner.paint);

                        }
                    }
                }
                // Uses frameBitmap's height even when portrait is null and no stars were drawn, so
                // the rows below keep the same position.
                int height = starY + owner.frameBitmap.getHeight() + 5;
                GameUtil.drawString(canvas, owner.paint, "帮派  " + owner.players[0].factionName, 0, height, 20);
                String statsText = "武力  " + owner.players[index].forceValue() + "  绝技  " + owner.players[index].skillValue() + "  法术  " + owner.players[index].magicValue();
                height += GameUtil.getFontHeight(owner.paint);
                GameUtil.drawString(canvas, owner.paint, statsText, 0, height, 20);

                int height2 = height + GameUtil.getFontHeight(owner.paint);
                // Power is the sum over all entries in owner.players, not just this one.
                int power = GameData.getInstance().sumPower(owner.players);
                GameUtil.drawString(canvas, owner.paint, "战力  " + power, 0, height2, 20);
                // One-shot flag: the first rebuild that sees canInteract true pushes the power to
                // ArenaScreen and clears it. Later rebuilds do not push the value again until the
                // flag is set elsewhere.
                if (owner.canInteract) {
                    owner.canInteract = false;
                    if (ArenaScreen.getInstance() != null) {
                        ArenaScreen.getInstance().setPendingValue(power);//更新战斗力
                    }
                }
                String rankText = "竞技排名  " + owner.players[0].jjcRanking;
                // A ranking of zero or below is shown with the no-ranking text instead of the
                // number.
                if (owner.players[0].jjcRanking <= 0) rankText = "竞技排名  无";
                // The ranking is placed after the width of a seven-digit power sample plus 8, so
                // its position does not move with the actual power digits.
                GameUtil.drawString(canvas, owner.paint, rankText, 0 + CommonUtil.getTextWidth(owner.paint, "战力  9999999") + 5 + 3, height2, 20);
            } else {
                // Stored on the owner and compared with godPhase below. A phase at or above this
                // maximum shows the top-phase mark instead of the number.
                owner.pageSize = PartnerTable.maxLevelOf(owner.players[index].getNum());
                GameUtil.drawString(canvas, owner.paint, owner.players[index].name + (owner.players[index].godPhase >= owner.pageSize ? "顶" : Byte.valueOf(owner.players[index].godPhase)) + "阶        " + owner.players[index].getLevel() + "级" + owner.players[index].getTitle(), 0, 1, 20);
                int skillY = 1 + GameUtil.getFontHeight(owner.paint);
                GameUtil.drawString(canvas, owner.paint, "绝招  " + Battle.getSkillName(owner.players[index].equippedSkill), 0, skillY, 20);
                // The skill description is split at "|" and wrapped to 225 pixels. Each resulting
                // line goes one font height below the previous one, starting under the skill name.
                String[] lines = GameUtil.splitText(owner.paint, Battle.getSkillType(owner.players[index].getBaseSkillNum(owner.players[index].getNum())), "|", 225);
                int lineY = skillY;
                for (int line = 0; lines != null && line < lines.length; line++) {
                    lineY += GameUtil.getFontHeight(owner.paint);
                    GameUtil.drawString(canvas, owner.paint, lines[line], 0, lineY, 20);
                }

                int statsY = lineY + GameUtil.getFontHeight(owner.paint);
                String statsText = "武力  " + owner.players[index].forceValue() + "  绝技  " + owner.players[index].skillValue() + "  法术  " + owner.players[index].magicValue();
                GameUtil.drawString(canvas, owner.paint, statsText, 0, statsY, 20);
            }

            infoTexture = Graphics.createImage(bitmap);
        }
        // The header is placed 12 right of the player icon and is skipped when there is no icon.
        if (infoTexture != null && owner.playerIcons[index] != null) infoTexture.draw(g, owner.playerIcons[index].getWidth() + left + 15 - 3, top, 20);


        int listX = left - 10;
        if (tabBar != null) {
            // The list is moved to 10 left of the header each frame, and the y coordinate comes
            // from tabBounds.
            tabBar.setPosition(listX, tabBounds[1]);
            tabBar.draw(g);
        }

        if (attrTexture == null) {
            // Content area of 300 by 165. The page branches below keep within it by their own
            // fixed steps.
            Bitmap attrBitmap = Bitmap.createBitmap(300, 165, Bitmap.Config.ARGB_4444);
            Canvas attrCanvas = new Canvas(attrBitmap);
            int y = 1;
            if (page == 0) {
                // 16 values. Index 1 is soul power, with its own label. From index 2 on, values[i]
                // pairs with AttributeNames.attributeNames[i - 1], e.g. i = 2 uses names[1].
                int[] values = {owner.players[index].getCurrentHp(), owner.players[index].totalSpiritValue(), owner.players[index].commonAttackValue(), owner.players[index].commonDefenseValue(),
                        owner.players[index].skillAttackValue(), owner.players[index].skillDefenseValue(), owner.players[index].magicAttackValue(), owner.players[index].magicDefenseValue(),
                        owner.players[index].critValue(), owner.players[index].toughValue(), owner.players[index].hitValue(), owner.players[index].dodgeValue(),
                        owner.players[index].destroyValue(), owner.players[index].blockingValue(), owner.players[index].killValue(), owner.players[index].speedValue()};


                for (int i = 0; i < values.length; i++) {
                    // Two values per row: even i at x 0 and odd i at x 150. y grows by 20 before
                    // every even i after the first, so the 16 values take 8 rows at y 1, 21, up to
                    // 141.
                    if (i % 2 == 0 && i != 0) y += 20;
                    int value = 0;
                    String item;
                    if (i == 1) {
                        item = "魄力";
                    } else {
                        int attrIndex;
                        if (i > 1) attrIndex = i - 1;
                        else attrIndex = i;
                        item = AttributeNames.attributeNames[attrIndex];
                        // The pet adjustment applies only to the own entry with pet data, and only
                        // when that entry's id differs from the team slot's id. Otherwise value
                        // stays 0 and the plain value is shown.
                        if (owner.petInfo != null && index == GameData.selfIndex) {
                            if (owner.players[GameData.selfIndex].getId() != GameData.getInstance().team[GameData.selfIndex].getId()) {

                                // 宠物对武力、绝技、法术的加成折算到对应属性
                                value = owner.petInfo.getStatValue(attrIndex);
                                // attrIndex 1 to 6 are values[2] to values[7]: common, skill and
                                // magic attack and defense. Each adds pet stat 15, 16 or 17 to
                                // force, skill or magic and swaps the old level-scaled share for
                                // the new one. Example: force 100, level 50, pet stat 15 at 20
                                // gives -500 + 600, a net of +100 on common attack.
                                if (attrIndex == 1) {
                                    int a = owner.petInfo.getStatValue(15);
                                    value = value - (owner.players[index].forceValue() * owner.players[index].getLevel()) * 10 / 100;
                                    value = value + (owner.players[index].forceValue() + a) * owner.players[index].getLevel() * 10 / 100;

                                } else if (attrIndex == 2) {
                                    int a = owner.petInfo.getStatValue(15);

                                    value = value - (owner.players[index].forceValue() * owner.players[index].getLevel()) * 7 / 100;
                                    value = value + (owner.players[index].forceValue() + a) * owner.players[index].getLevel() * 7 / 100;
                                } else if (attrIndex == 3) {
                                    int a = owner.petInfo.getStatValue(16);

                                    value = value - (owner.players[index].skillValue() * owner.players[index].getLevel()) * 10 / 100;
                                    value = value + (owner.players[index].skillValue() + a) * owner.players[index].getLevel() * 10 / 100;

                                } else if (attrIndex == 4) {

                                    int a = owner.petInfo.getStatValue(16);

                                    value = value - (owner.players[index].skillValue() * owner.players[index].getLevel()) * 7 / 100;
                                    value = value + (owner.players[index].skillValue() + a) * owner.players[index].getLevel() * 7 / 100;
                                } else if (attrIndex == 5) {
                                    int a = owner.petInfo.getStatValue(17);

                                    value = value - (owner.players[index].magicValue() * owner.players[index].getLevel()) * 10 / 100;
                                    value = value + (owner.players[index].magicValue() + a) * owner.players[index].getLevel() * 10 / 100;
                                } else if (attrIndex == 6) {
                                    int a = owner.petInfo.getStatValue(17);

                                    value = value - (owner.players[index].magicValue() * owner.players[index].getLevel()) * 7 / 100;
                                    value = value + (owner.players[index].magicValue() + a) * owner.players[index].getLevel() * 7 / 100;
                                }

                            }
                        }
                    }

                    // The displayed number is the entry's own value plus the pet adjustment. That
                    // adjustment is 0 for index 0, for index 1 and outside the pet case.
                    String num = "" + (value + values[i]);

                    // The name is split in half around a fixed gap. The value starts at the width
                    // of a four-character label plus 5, so numbers line up whatever the name
                    // length.
                    String item1 = item.substring(0, item.length() / 2);
                    String item2 = item.substring(item.length() / 2, item.length());
                    int width = i % 2 == 1 ? 150 : 0;
                    owner.paint.setColor(owner.lastIndex);
                    GameUtil.drawString(attrCanvas, owner.paint, item1, width, y, 20);
                    GameUtil.drawString(attrCanvas, owner.paint, item2, width + GameUtil.getStringWidth(owner.paint, "人物属性"), y, 24);
                    owner.paint.setColor(-12936711);
                    GameUtil.drawString(attrCanvas, owner.paint, num, width + GameUtil.getStringWidth(owner.paint, "人物属性") + 5, y, 20);
                }

            } else if (page == 1) {

                if (tabAdapter != null) {
                    // Spirits are listed only when the tab adapter holds more than one line. If
                    // not, the page stays empty.
                    if (tabAdapter != null && tabAdapter.lines != null && tabAdapter.lines.length > 1) {
                        boolean hasSpirit = false;
                        Spirit[] spiritArr = owner.players[index].spirits;
                        int j = 0;
                        while (spiritArr != null && j < spiritArr.length) {
                            if (spiritArr[j] != null) {
                                owner.paint.setColor((int) spiritArr[j].getColor());
                                GameUtil.drawString(attrCanvas, owner.paint, spiritArr[j].getName() + spiritArr[j].getStar() + "级", 0, y, 20);
                                int[][] spiritAttrs = spiritArr[j].getBaseAttrs();
                                // Attributes start after the width of a sample name-and-level
                                // label plus 10, and each attribute takes 90 to the right of the
                                // previous one.
                                int x = GameUtil.getStringWidth(owner.paint, "圣天寿10级") + 0 + 10;
                                for (int attr = 0; spiritAttrs != null && attr < spiritAttrs.length; attr++) {
                                    String attrName = AttributeNames.attributeNames[spiritAttrs[attr][0]];
                                    String item1 = attrName.substring(0, attrName.length() / 2);
                                    String item2 = attrName.substring(attrName.length() / 2, attrName.length());
                                    // Names of four or more characters are shortened to their
                                    // first and third quarters. For a four-character name, that
                                    // keeps characters 0 and 2 so the label fits the two-character
                                    // slot.
                                    if (attrName.length() >= 4) {
                                        item1 = attrName.substring(0, attrName.length() / 4);
                                        item2 = attrName.substring(attrName.length() / 2, (attrName.length() * 3) / 4);
                                    }
                                    owner.paint.setColor(owner.lastIndex);

                                    GameUtil.drawString(attrCanvas, owner.paint, item1, x, y, 20);
                                    GameUtil.drawString(attrCanvas, owner.paint, item2, x + GameUtil.getStringWidth(owner.paint, "精属"), y, 24);
                                    owner.paint.setColor(-12221207);
                                    GameUtil.drawString(attrCanvas, owner.paint, "+" + spiritAttrs[attr][1], x + GameUtil.getStringWidth(owner.paint, "精属") + 5, y, 20);
                                    x += 90;
                                }
                                // One row of 20 per non-null spirit. Null entries take no row.
                                y += 20;

                                hasSpirit = true;
                            }
                            j = j + 1;
                        }
                        if (!hasSpirit) {
                            owner.paint.setColor(owner.lastIndex);
                            // Shown one row below the start when no non-null spirit was found,
                            // including when the spirits array is null.
                            GameUtil.drawString(attrCanvas, owner.paint, "没有装备的精魄", 0, y + 20, 20);
                        }
                    }
                }
            } else if (page == 2 && index == GameData.selfIndex && owner.petInfo != null) {
                owner.paint.setColor(owner.petInfo.getNameColor());
                GameUtil.drawString(attrCanvas, owner.paint, owner.petInfo.getName(), 0, 1, 20);
                owner.paint.setColor(-1);
                GameUtil.drawString(attrCanvas, owner.paint, owner.petInfo.getTitle(), GameUtil.getStringWidth(owner.paint, owner.petInfo.getName()) + 0 + 10, 1, 20);

                GameUtil.drawString(attrCanvas, owner.paint, "技能：" + Battle.getSkillName(owner.petInfo.getBaseImageId()), 0, 19, 20);


                GameUtil.drawString(attrCanvas, owner.paint, "境界：" + owner.petInfo.currentStageInfo.stageName + owner.petInfo.stage + "阶", 0, 37, 20);

                GameUtil.drawString(attrCanvas, owner.paint, "等级" + owner.petInfo.level + "级", 160, 1, 20);
                GameUtil.drawString(attrCanvas, owner.paint, "攻击力：" + owner.petInfo.computeCurrentStat(), 160, 19, 20);
                // The talent count is cached on the owner and recounted only while it is zero or
                // below. A pet with no non-null equipment is therefore counted again on every
                // rebuild.
                if (owner.awardCount <= 0) {
                    for (int talent = 0; owner.petInfo.equipment != null && talent < owner.petInfo.equipment.length; talent++) {
                        if (owner.petInfo.equipment[talent] != null) {
                            owner.awardCount++;
                        }
                    }
                }
                GameUtil.drawString(attrCanvas, owner.paint, "技能天赋：" + owner.awardCount, 160, 37, 20);

                owner.paint.setColor(-65536);
                GameUtil.drawString(attrCanvas, owner.paint, "主角加成", 0, 55, 20);

                // Attribute ids shown in the bonus grid, in display order. Ids that have no entry
                // in the bonus list are skipped without leaving a gap.
                int[] attrs = {0, 15, 16, 17, 12, 8, 10, 9, 7, 13, 11};

                int[][] values = owner.petInfo.collectStatBonuses();
                int rowY = 55;
                int colX = 0;

                for (int attr = 0; attr < attrs.length; attr++) {
                    // Even positions go to x 160 and odd positions start a new row at x 0. So the
                    // first bonus shares the header's row at y 55, and the next ones fill rows 73,
                    // 91 and further in steps of 18.
                    if (attr % 2 == 0) {
                        colX = 160;
                    } else {
                        colX = 0;
                        rowY += 18;
                    }
                    // collectStatBonuses gives {attribute id, value} pairs. The first pair whose
                    // id matches is drawn, with its value 50 to the right of the name.
                    for (int v = 0; values != null && v < values.length; v++) {
                        if (attrs[attr] == values[v][0]) {
                            owner.paint.setColor(-1);
                            GameUtil.drawString(attrCanvas, owner.paint, AttributeNames.attributeNames[attrs[attr]], colX, rowY, 20);
                            owner.paint.setColor(-12221207);
                            Paint valuePaint = owner.paint;
                            colX += 50;
                            GameUtil.drawString(attrCanvas, valuePaint, values[v][1] + "", colX, rowY, 20);
                            break;
                        }
                    }
                }
            } else {
                Equipment equipment = null;

                int count = 0;
                // This local shadows the field, so the field is read as this.index throughout this
                // branch.
                int index = 0;
                while (true) {
                    if (owner.players[this.index].equips == null || index >= owner.players[this.index].equips.length) {
                        break;
                    }
                    if (owner.players[this.index].equips[index] != null) {

                        // Counts non-null equipment only, matching buildTabs. Example: the own
                        // entry with a pet tab on page 4 takes suitIndex 1, which is the second
                        // non-null piece.
                        int suitIndex = this.page - 2;
                        if (this.index == GameData.selfIndex && owner.petInfo != null) {
                            suitIndex = this.page - 3;
                        }

                        if (count == suitIndex) {
                            equipment = owner.players[this.index].equips[index];
                            break;
                        }
                        count++;
                    }
                    index++;
                }
                // If page points past the last non-null piece, equipment stays null and the
                // content area stays blank.
                if (equipment != null) {
                    owner.paint.setColor(owner.lastIndex);
                    GameUtil.drawString(attrCanvas, owner.paint, equipment.getName() + "   " + equipment.getGradeName(), 0, 1, 20);

                    // Base attribute rows start at 21 and step by 20. The value is placed at the
                    // width of a four-character label plus 15.
                    int lineY = 1 + 20;
                    int[][] baseAttrs = equipment.getAttributes();

                    for (int attr = 0; baseAttrs != null && attr < baseAttrs.length; attr++) {

                        String item3 = AttributeNames.attributeNames[baseAttrs[attr][0]];
                        String item1 = item3.substring(0, item3.length() / 2);
                        String item2 = item3.substring(item3.length() / 2, item3.length());

                        owner.paint.setColor(owner.lastIndex);


                        GameUtil.drawString(attrCanvas, owner.paint, item1, 0, lineY, 20);
                        GameUtil.drawString(attrCanvas, owner.paint, item2, 0 + GameUtil.getStringWidth(owner.paint, "装备属性"), lineY, 24);
                        owner.paint.setColor(-12936711);
                        GameUtil.drawString(attrCanvas, owner.paint, baseAttrs[attr][1] + "", GameUtil.getStringWidth(owner.paint, "装备属性") + 0 + 15, lineY, 20);
                        lineY += 20;
                    }

                    PowerPanel powerPanel = PowerPanel.getCurrent();
                    // Soul attributes are shown only when function 4 is open for players[0] and
                    // players[0] has reached the level required for this item, not the shown
                    // entry's level.
                    if (powerPanel.isUnlocked(owner.players[0].openedFunctions, 4) && owner.players[0].getLevel() >= Equipment.getSoulRequiredLevel(equipment.getItemId())) {

                        int[][] soulAttrs = equipment.getSoulAttributes(1, owner.players[0].openedFunctions);
                        if (soulAttrs != null) {
                            owner.paint.setColor(owner.lastIndex);
                            // The soul section uses fixed positions: the header at 81 and rows
                            // from 101 in steps of 20, whatever the number of base rows above.
                            GameUtil.drawString(attrCanvas, owner.paint, "印魂属性", 0, 81, 20);
                            int soulY = 101;
                            int[][] levels = equipment.getSoulLevels();

                            for (int s = 0; s < soulAttrs.length; s++) {
                                if (soulAttrs[s] != null) {
                                    String item3 = AttributeNames.attributeNames[soulAttrs[s][0]];
                                    String item1 = item3.substring(0, item3.length() / 2);
                                    String item2 = item3.substring(item3.length() / 2, item3.length());
                                    owner.paint.setColor(owner.lastIndex);
                                    GameUtil.drawString(attrCanvas, owner.paint, item1, 0, soulY, 20);
                                    GameUtil.drawString(attrCanvas, owner.paint, item2, 0 + GameUtil.getStringWidth(owner.paint, "装备属性"), soulY, 24);
                                    owner.paint.setColor(-12936711);
                                    GameUtil.drawString(attrCanvas, owner.paint, soulAttrs[s][1] + "", GameUtil.getStringWidth(owner.paint, "装备属性") + 0 + 15, soulY, 20);
                                    int k = 0;
                                    // The soul level is the level of the first entry in
                                    // getSoulLevels with the same attribute id. It is shown as 0
                                    // when no entry matches or the levels array is null.
                                    for (int l = 0; levels != null && l < levels.length; l++) {
                                        if (soulAttrs[s][0] == levels[l][0]) {
                                            k = levels[l][1];
                                            break;
                                        }
                                    }
                                    // The level text is placed after the width of the label sample
                                    // plus the value digits, plus 15, so it follows the number on
                                    // the same row.
                                    GameUtil.drawString(attrCanvas, owner.paint, "（" + k + "级）", GameUtil.getStringWidth(owner.paint, "装备属性" + soulAttrs[s][1]) + 0 + 15, soulY, 20);
                                    soulY += 20;
                                }
                            }
                        }
                    }
                }
            }



            attrTexture = Graphics.createImage(attrBitmap);
        }
        // The content sits 10 to the right of the tab list's width, starting at the list's x.
        if (attrTexture != null) attrTexture.draw(g, tabBounds[2] + listX + 10, tabBounds[1] + 5, 20);


        // 只在装备页显示装备图标
        if (page <= 1 || (page == 2 && index == GameData.selfIndex && owner.petInfo != null)) {
            // Details, spirits and pet pages have no equipment icon. This test matches the pet
            // branch in the content code above.
            return;
        }

        // Repeats the content lookup so that the icon comes from the same equipment as the text.
        int count = 0;
        int slot = -1;
        for (int m = 0; owner.players[index].equips != null && m < owner.players[index].equips.length; m++) {
            if (owner.players[index].equips[m] != null) {
                int target = page - 2;
                if (index == GameData.selfIndex && owner.petInfo != null) target = page - 3;
                if (count == target) {
                    slot = m;
                    break;
                }
                count++;
            }
        }

        if (slot >= 0 && owner.players[index].equips[slot] != null) {
            // The icon is placed 40 inside the right edge of the panel, where the owner's width is
            // measured from the list's x.
            int iconX = (listX + owner.bounds[2]) - 20 - 20;
            int iconY = tabBounds[1] + 15;
            Animation2 animation = null;
            Image image = null;
            // Icon type 1 uses an animation, and any other type uses a still image.
            if (owner.players[index].equips[slot].getIconType() == 1) {
                animation = owner.players[index].equips[slot].getIconAnimation(RivalInfoPanel.getRequestId(), false);

            } else {
                image = owner.players[index].equips[slot].getIconImage(RivalInfoPanel.getRequestId(), false);
            }
            if (animation != null) {
                animation.draw(g, iconX - (animation.getBounds()[2] / 2), iconY + (animation.getBounds()[3] / 2));
                // The animation moves on one frame every second CityScene frame, so it plays at
                // half the frame rate.
                if (CityScene.frameCounter % 2 == 0) {
                    animation.nextFrame(true);
                }
            } else if (image != null) {
                image.draw(g, iconX, iconY, 24);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are cut to short for the swipe and drag distances. The hit tests read the
        // float positions again.
        short x = (short) (int) event.getX();
        short y = (short) (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.downX = x;
            this.downY = y;
            // The list's scroll offset at touch-down is stored, so that a later move can tell a
            // list scroll from a sideways swipe.
            this.scrollStart = tabBar.getScrollY();
            if (tabBar != null) tabBar.onTouchEvent(event);
            touchingTab = false;
            // Only a gesture that starts inside the tab area can end as a tab tap.
            if (GameUtil.isHit(tabBounds[0], tabBounds[1], tabBounds[2], tabBounds[3], (int) event.getX(), (int) event.getY(), 0, 0)) {
                touchingTab = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && downX >= 0) {
            // It counts as a swipe only inside the owner's bounds and outside the tab area, and
            // only while the tab list has scrolled less than 15 since touch-down.
            if (GameUtil.isHit(owner.bounds[0], owner.bounds[1], owner.bounds[2], owner.bounds[3], (int) event.getX(), (int) event.getY(), 0, 0) && !GameUtil.isHit(tabBounds[0], tabBounds[1], tabBounds[2], tabBounds[3], (int) event.getX(), (int) event.getY(), 0, 0) && Math.abs(tabBar.getScrollY() - scrollStart) < 15) {
                // 横向滑动切换人物
                if (Math.abs(this.downX - x) > 15 && !owner.pending) {
                    // A leftward swipe goes to the next entry and a rightward swipe to the
                    // previous one. Neither moves past the first or last entry.
                    if (x < this.downX) {
                        if (owner.selectedIndex < owner.players.length - 1) {
                            // Clearing downX ends this gesture's swipe handling, so one drag moves
                            // at most one entry.
                            this.downX = -1;
                            owner.pending = true;
                            owner.selectedIndex++;
                            // Entries are laid out one owner width apart. With a width of 400 and
                            // selectedIndex 2, the target offset is 800.
                            owner.scrollView.scrollTo(owner.bounds[2] * owner.selectedIndex, 30.0F, this);
                        }
                    } else if (owner.selectedIndex > 0) {
                        this.downX = -1;
                        owner.pending = true;
                        owner.selectedIndex--;
                        owner.scrollView.scrollTo(owner.bounds[2] * owner.selectedIndex, 30.0F, this);
                    }
                }
            } else {

                if (GameUtil.isHit(tabBounds[0], tabBounds[1], tabBounds[2], tabBounds[3], (int) event.getX(), (int) event.getY(), 0, 0)) {
                    // Inside the tab area, only moves more than 10 vertically from touch-down are
                    // passed on to scroll the list.
                    if (Math.abs(this.downY - y) > 10) {
                        if (tabBar != null) {
                            tabBar.onTouchEvent(event);
                        }
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A release after more than 10 of vertical travel ends a list scroll. A shorter travel
            // that started and ended inside the tab area is handled as a tap on the adapter.
            if (Math.abs(this.downY - y) > 10) {
                if (tabBar != null)
                    tabBar.onTouchEvent(event);
            } else if (touchingTab && tabBounds != null && GameUtil.isHit(tabBounds[0], tabBounds[1], tabBounds[2], tabBounds[3], (int) event.getX(), (int) event.getY(), 0, 0)) {
                touchingTab = false;
                if (tabAdapter != null) {
                    tabAdapter.handleTouch(event);
                }
            }
        }
        // Every event is consumed, so none reaches views under the panel.
        return true;
    }

    @Override
    public int getPanelWidth() {
        // Each panel is as wide as the owner's bounds. onTouchEvent relies on that width as the
        // scroll step between entries.
        return owner.bounds[2];
    }

    @Override
    public void close() {

        // The adapter is closed first, and then both cached textures are released.
        tabAdapter.close();
        releaseTextures();

    }

    @Override
    public int getPanelHeight() {
        return owner.bounds[3];
    }

    @Override
    public void releaseTextures() {
        // Each texture goes back to the app's image cache and is set to null. The next draw then
        // builds it again from current data.
        if (infoTexture != null) {
            App.getInstance().getImageCache().release(infoTexture);
            infoTexture = null;
        }
        if (attrTexture != null) {
            App.getInstance().getImageCache().release(attrTexture);
            attrTexture = null;
        }


    }


}
