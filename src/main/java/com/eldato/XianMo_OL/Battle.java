/*
 * Runs one turn-based battle between two teams and, for every step, writes a detailed text log and
 * a compact action sequence. The static `init` must run first. It loads the grid size, positions,
 * monster, skill, effect and profession tables and the sounds that the constructor and the lookups
 * read. The constructor places each living partner on its side's grid, adds optional pets and
 * writes a JSON record of the setup; `start` then opens round one. After that, units call back
 * into `nextAction`, `decideAction`, `doNormalAttack`, `applySkillEffects` and the play methods,
 * which share `currentIndex`, `targets`, `prepareTargets` and `actionTargets`. Every chance roll
 * goes through `random`, so a preset roll list replays a battle exactly.
 */
package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static fields are tables shared by all battles and filled by `init`. Instance fields hold one
 * battle's grids, turn pointer, target lists and the layout of the touch info panel.
 */
public class Battle {
    /**
     * Rows of the effect section, keyed by column 0; `loadEffectAnimation` reads column 1 as a
     * file name under /battleskill/.
     */
    public static String[][] effects;
    /**
     * The six profession arrays are parallel: index i in each comes from row i of the profession
     * table, and `getProfessionType` maps an id to that index with `indexOf`.
     */
    public static int[] professionIds;
    public static String[] professionNames;
    public static byte[] professionTypes;
    public static byte[] professionStatA;
    public static byte[] professionStatB;
    public static byte[] professionStatC;
    /**
     * Created in `init` along with the two sound ids that `load` returns for it.
     */
    public static com.eldato.engine.SoundPlayer sound;
    public static int hurtSoundId;
    public static int deathSoundId;
    /**
     * Parallel arrays built from the position table, one entry per row. The constructor turns a
     * partner's position id into a row index and reads its screen coordinates, side value, grid
     * row and grid column from here.
     */
    private static int[] positionIds;
    private static int[][] positionCoords;
    private static byte[] positionDirections;
    private static byte[] positionRows;
    private static byte[] positionColumns;
    public static Paint textPaint;
    public static Paint fillPaint;
    /**
     * Dimensions of each grid: the first index runs below `maxHorizontal` and the second below
     * `maxVertical`, so the row and column read from the position table must fit those bounds.
     */
    public static byte maxHorizontal;
    public static byte maxVertical;
    /**
     * A partner whose stat 14 reaches `maxMomentum` casts its ultimate in `decideAction`, and a
     * pet that reaches it acts ahead of the queue in `nextAction`. `momentumGain` is what a landed
     * normal attack adds, capped at 150.
     */
    public static short maxMomentum;
    public static short momentumGain;
    /**
     * Attacker team values that may be countered after a block; any other attacker is never
     * countered.
     */
    public static byte[] beCounterProfessions;
    /**
     * Screen positions for pets, chosen by the side value of the partner the pet copies.
     */
    public static short petSelfX;
    public static short petSelfY;
    public static short petEnemyX;
    public static short petEnemyY;
    /**
     * Both tables are keyed by the id in column 0 and read by column through `lookupField`.
     */
    public static String[][] monsters;
    public static String[][] skillData;
    /**
     * Set once `nextAction` ends the battle; it stops touch handling and hides the info panel.
     */
    private boolean battleEnded;
    /**
     * Filled only when a unit casts its ultimate, and cleared again at the start of each unit's
     * action.
     */
    private BattleUnit[] prepareTargets;
    private BattleUnit[] actionTargets;
    /**
     * Panel geometry is computed in `onTouch` on a press and read each frame by `drawUnitInfo`.
     */
    private int infoLeft;
    private int infoTop;
    private int infoRight;
    private int infoBottom;
    private int infoTextLeft;
    private int infoTextRight;
    private int nameLineY;
    private int hpLabelY;
    private int hpBarY;
    private int momLabelY;
    private int momBarY;
    private int skillLabelY;
    private boolean showingInfo;
    private BattleUnit selectedUnit;
    /**
     * Preset rolls are consumed strictly in call order, and `presetRollIndex` counts how many have
     * been taken.
     */
    private int[] presetRolls;
    private int presetRollIndex;
    /**
     * Set by `stop`; while it is true `nextAction` does nothing, so no further unit is started.
     */
    private boolean forcedEnd;
    /**
     * Index into `allUnits`, whose order changes whenever it is resorted by speed. It is set to -1
     * only so that the next increment lands on index 0.
     */
    public byte currentIndex;
    public int round;
    /**
     * Targets of the current normal attack. `applySkillEffects` replaces it with the prepare or
     * action list of the phase it handles, and `nextAction` waits until none of these units is
     * still acting.
     */
    public BattleUnit[] targets;
    /**
     * Raised when a skill changes attribute 16; the next `nextAction` resorts the action order and
     * clears it.
     */
    public boolean speedChanged;
    /**
     * Raised by `update` once 40 rounds have passed; `nextAction` then ends the battle as result
     * 2.
     */
    public boolean overtime;
    /**
     * `logBuffer` receives every detailed line. `actionLog` receives only slot indices and
     * brackets, and it is appended to `logBuffer` when the battle ends.
     */
    public StringBuffer logBuffer = new StringBuffer();
    public StringBuffer actionLog = new StringBuffer();
    /**
     * Fixed when the object is built, using the `yyMMddHHmmss` stamp, so every file of this battle
     * lands in one folder. Two battles built in the same second share that folder.
     */
    public final String logPath = "/battle_log/" + formatTimestamp(System.currentTimeMillis()) + "/";
    public int screenWidth;
    public int screenHeight;
    /**
     * `battleCallback` receives the outcome; `skillCallback` wraps this battle and is handed to
     * every unit.
     */
    private ActionCallback battleCallback;
    private ActionCallback skillCallback;
    /**
     * Grids are indexed [row][column] from the position table, and a null cell is empty. Pets are
     * kept apart from the grids, so grid scans never see them.
     */
    private BattleUnit[][] selfGrid;
    private BattleUnit selfPet;
    private BattleUnit[][] enemyGrid;
    private BattleUnit enemyPet;
    /**
     * `allUnits` is the action order that `startRound` and `nextAction` sort by speed. `drawUnits`
     * holds the same units in a separately sorted drawing order.
     */
    public BattleUnit[] allUnits;
    public BattleUnit[] drawUnits;
    private com.eldato.engine.graphics.Image bgImage;
    private com.eldato.engine.graphics.Image barBgImage;
    private com.eldato.engine.graphics.Image hpBarImage;
    private com.eldato.engine.graphics.Image momBarImage;
    /**
     * Size of the info panel's background, used to place the panel beside the touched unit.
     */
    private int bgWidth;
    private int bgHeight;
    /**
     * Setup record built in the constructor; the constructor then writes it as file 3.
     */
    public JSONObject battleJson;

    /**
     * Every `selfPositions[i]` and `enemyPositions[i]` pairs with the partner at the same index,
     * so each pair of arrays must be the same length. A pet is created only when its data is
     * non-null.
     */
    public Battle(int screenWidth, int screenHeight, CharacterData[] selfPartners, int[] selfPositions,
            CharacterData selfPetData, CharacterData[] enemyPartners, int[] enemyPositions, CharacterData enemyPetData,
            boolean option, ActionCallback callback) {
        // Asks the VM to collect garbage before the battle images load; the VM may ignore the
        // request.
        System.gc();
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        battleCallback = callback;
        skillCallback = new MenuActionHandler(this);
        ArrayList<BattleUnit> units = new ArrayList<>();
        // `Array.newInstance` with a two-element size builds a rectangular `maxHorizontal` by
        // `maxVertical` array of nulls.
        int[] selfGridSize = {maxHorizontal, maxVertical};
        selfGrid = (BattleUnit[][]) Array.newInstance(BattleUnit.class, selfGridSize);
        for (int i = 0; i < selfPartners.length; i++) {
            // Partners at 0 hp get no unit and no grid cell, but they are still written to the
            // JSON record below.
            if (selfPartners[i].hp > 0L) {
                int posIndex = CommonUtil.indexOf(positionIds, selfPositions[i]);
                // Argument 3 (0 here, 1 for enemies) becomes the unit's `teamIndex`, which
                // `getGrid` and the defeat checks use to tell the sides apart.
                BattleUnit unit = new BattleUnit(this, (byte) 0, (byte) 0, selfPartners[i], positionCoords[posIndex][0],
                        positionCoords[posIndex][1], positionDirections[posIndex], positionRows[posIndex],
                        positionColumns[posIndex], skillCallback, selfPositions[i]);
                units.add(unit);
                // If two partners share a row and column, the later one takes the cell while both
                // stay in `units`.
                selfGrid[positionRows[posIndex]][positionColumns[posIndex]] = unit;
            }
        }
        // The self pet copies `teamIndex` and side from `units.get(0)`, the first living self
        // partner, so at least one self partner must have hp above 0 whenever a self pet is given.
        if (selfPetData != null) {
            short petX = units.get(0).side == 0 ? petSelfX : petEnemyX;
            short petY = units.get(0).side == 0 ? petSelfY : petEnemyY;
            // Pets are unit type 1 at row and column 0 with slot -1 (enemy pet -2), and are never
            // put in a grid.
            selfPet = new BattleUnit(this, (byte) 1, units.get(0).teamIndex, selfPetData, petX, petY,
                    units.get(0).side, (byte) 0, (byte) 0, skillCallback, -1);
            units.add(selfPet);
        }
        int[] enemyGridSize = {maxHorizontal, maxVertical};
        enemyGrid = (BattleUnit[][]) Array.newInstance(BattleUnit.class, enemyGridSize);
        for (int i = 0; i < enemyPartners.length; i++) {
            if (enemyPartners[i].hp > 0L) {
                int posIndex = CommonUtil.indexOf(positionIds, enemyPositions[i]);
                BattleUnit unit = new BattleUnit(this, (byte) 0, (byte) 1, enemyPartners[i], positionCoords[posIndex][0],
                        positionCoords[posIndex][1], positionDirections[posIndex], positionRows[posIndex],
                        positionColumns[posIndex], skillCallback, enemyPositions[i]);
                units.add(unit);
                enemyGrid[positionRows[posIndex]][positionColumns[posIndex]] = unit;
            }
        }
        if (enemyPetData != null) {
            // Copies the last unit added so far, which is the last living enemy partner when there
            // is one.
            short petX = units.get(units.size() - 1).side == 0 ? petSelfX : petEnemyX;
            short petY = units.get(units.size() - 1).side == 0 ? petSelfY : petEnemyY;
            enemyPet = new BattleUnit(this, (byte) 1, units.get(units.size() - 1).teamIndex, enemyPetData, petX, petY,
                    units.get(units.size() - 1).side, (byte) 0, (byte) 0, skillCallback, -2);
            units.add(enemyPet);
        }
        // Order at this point is self partners in input order, the self pet, enemy partners, then
        // the enemy pet; `startRound` resorts it before anyone acts.
        allUnits = units.toArray(new BattleUnit[units.size()]);
        ArrayList<BattleUnit> ordered = new ArrayList<>();
        // Drawing order starts row by row through the self grid, then the enemy grid, each
        // followed by its pet; `nextAction` resorts it before every action.
        for (int i = 0; i < selfGrid.length; i++) {
            for (int i1 = 0; i1 < selfGrid[i].length; i1++) {
                if (selfGrid[i][i1] != null) {
                    ordered.add(selfGrid[i][i1]);
                }
            }
        }
        if (selfPet != null) {
            ordered.add(selfPet);
        }
        for (int i = 0; i < enemyGrid.length; i++) {
            for (int i1 = 0; i1 < enemyGrid[i].length; i1++) {
                if (enemyGrid[i][i1] != null) {
                    ordered.add(enemyGrid[i][i1]);
                }
            }
        }
        if (enemyPet != null) {
            ordered.add(enemyPet);
        }
        drawUnits = ordered.toArray(new BattleUnit[ordered.size()]);
        BattleUnit.preloadResources();
        bgImage = CommonUtil.loadImage(null, "/ui/menu_bg46.png", 16, true);
        barBgImage = CommonUtil.loadImage(null, "/battle/bar_bg.png", 16, true);
        hpBarImage = CommonUtil.loadImage(null, "/battle/bar_hp.png", 16, true);
        momBarImage = CommonUtil.loadImage(null, "/battle/bar_mom.png", 16, true);
        bgWidth = bgImage.getWidth();
        bgHeight = bgImage.getHeight();
        // The JSON record lists every partner passed in, including those at 0 hp, with positions
        // in the same order.
        try {
            JSONArray selfBox = new JSONArray();
            JSONArray selfPos = new JSONArray();
            for (int i = 0; i < selfPartners.length; i++) {
                selfBox.put(selfPartners[i].toJsonArray());
                selfPos.put(selfPositions[i]);
            }
            JSONArray enemyBox = new JSONArray();
            JSONArray enemyPos = new JSONArray();
            for (int i = 0; i < enemyPartners.length; i++) {
                enemyBox.put(enemyPartners[i].toJsonArray());
                enemyPos.put(enemyPositions[i]);
            }
            // Power is computed over all partners passed in, not just the living ones.
            int selfPower = calcPower(selfPartners);
            int enemyPower = calcPower(enemyPartners);
            battleJson = new JSONObject();
            battleJson.put("selfpower", selfPower);
            battleJson.put("selfbox", selfBox);
            battleJson.put("selfpos", selfPos);
            if (selfPetData != null) {
                battleJson.put("selfpet", selfPetData.toJsonArray());
            }
            battleJson.put("enemypower", enemyPower);
            battleJson.put("enemybox", enemyBox);
            battleJson.put("enemypos", enemyPos);
            if (enemyPetData != null) {
                battleJson.put("enemypet", enemyPetData.toJsonArray());
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Index 3 makes the setup file `logPath + "3.txt"`.
        saveJson(battleJson, 3);
    }

    /**
     * Column 1 of the monster row whose column 0 equals id, or null when no row matches.
     */
    public static String getMonsterName(int id) {
        return lookupField(monsters, id, 1);
    }

    /**
     * Produces twelve digits, two each for year, month, day, hour, minute and second, in the
     * default time zone.
     */
    public static String formatTimestamp(long time) {
        return new SimpleDateFormat("yyMMddHHmmss").format(new Date(time));
    }

    /**
     * Finds the row whose column 0 matches id via `indexOfRow`. On a miss it logs the id and table
     * length and returns null, so every caller must handle null.
     */
    public static String lookupField(String[][] table, int id, int column) {
        String value = null;
        int row = CommonUtil.indexOfRow(table, 0, id);
        if (row >= 0) {
            value = table[row][column];
        } else {
            DebugLog.error("\u83b7\u53d6\u6570\u636e\u51fa\u9519\uff0c\u7f16\u53f7\u9519\u8bef\uff0c\u9519\u8bef\u7801\uff1a" + id
                    + " \u6e90\u957f\u5ea6\uff1a" + table.length);
        }
        return value;
    }

    /**
     * Must run before any `Battle` is built. The tables load only on the first call, while the
     * paints and the sound player are recreated on every call.
     */
    public static void init(Context context) {
        textPaint = com.eldato.engine.GameUtil.createTextPaint();
        fillPaint = com.eldato.engine.GameUtil.createPaint(Paint.Style.FILL);
        loadData(context);
        sound = new com.eldato.engine.SoundPlayer(20);
        hurtSoundId = sound.load("/music/hurt.mp3");
        deathSoundId = sound.load("/music/death.mp3");
    }

    // The value has the form "side,row,column".
    void removeUnit(String location) {
        // Example: "1,0,2" clears `enemyGrid[0][2]`. Only the grid cell is cleared; the unit stays
        // in `allUnits` and `drawUnits`, and a side other than 0 or 1 has no grid.
        int[] values = com.eldato.engine.GameUtil.splitInts(location, ",");
        int side = values[0];
        int row = values[1];
        int column = values[2];
        getGrid(side, true)[row][column] = null;
    }

    // phase 2 is the preparing stage, phase 3 the action stage of an ultimate skill
    void applySkillEffects(int[] flags, int[][] skillEffects, int phase) {
        // Each row of `skillEffects` describes one effect: column 0 is the receiver type, 1 the
        // attribute, 2 the mode, 3 the duration, 5 the hit rate and 6 whether to add the skill hit
        // bonus. Every effect is tried in turn against every target of the phase.
        StringBuffer buffer = new StringBuffer();
        if (phase == 2) {
            buffer.append("\r\n\u51c6\u5907\u9636\u6bb5");
            // Replacing `targets` makes `nextAction` wait on this phase's units. Any phase other
            // than 2 or 3 leaves `targets` as it was.
            targets = prepareTargets;
        } else if (phase == 3) {
            buffer.append("\r\n\u884c\u52a8\u9636\u6bb5");
            targets = actionTargets;
        }
        buffer.append("\t\u6280\u80fd\u6570\u636e\uff1a\r\n");
        for (int targetIndex = 0; targetIndex < targets.length; targetIndex++) {
            buffer.append("\u76ee\u6807" + (targetIndex + 1));
            // Reset for each target. It turns true once that target blocks the main damage, and
            // later negative effects aimed at the same target are then skipped.
            boolean mainBlocked = false;
            for (int effectIndex = 0; skillEffects != null && effectIndex < skillEffects.length; effectIndex++) {
                buffer.append("\u6548\u679c" + (effectIndex + 1) + " ");
                int hitRate = skillEffects[effectIndex][5];
                boolean addHitBonus = skillEffects[effectIndex][6] == 1;
                boolean hit;
                // A rate of -1 runs the full `checkHit` with the skill bonus, and 0 always hits.
                // Any other rate is compared with a roll from 1 to 100: for example, rate 60 plus
                // a bonus of 12 hits on rolls 1 to 72.
                if (hitRate == -1) {
                    hit = checkHit(allUnits[currentIndex], targets[targetIndex], true);
                } else if (hitRate == 0) {
                    hit = true;
                } else {
                    if (addHitBonus) {
                        hitRate = (int) (hitRate + calcSkillHitBonus(allUnits[currentIndex], targets[targetIndex]));
                    }
                    if (random(1, 100, "\u8ba1\u7b97\u6280\u80fd\u547d\u4e2d") <= hitRate) {
                        hit = true;
                    } else {
                        hit = false;
                    }
                }
                buffer.append("\u547d\u4e2d\uff1a" + hit + " ");
                int targetType = skillEffects[effectIndex][0];
                BattleUnit receiver;
                // Type 0 applies the effect to the caster and type 1 to the current target; any
                // other value leaves no receiver.
                if (targetType == 0) {
                    receiver = allUnits[currentIndex];
                } else if (targetType == 1) {
                    receiver = targets[targetIndex];
                } else {
                    receiver = null;
                }
                buffer.append(new StringBuilder().append("\u76ee\u6807\u7c7b\u578b\uff1a")
                        .append(targetType == 0 ? "\u672c\u4f53 " : "\u76ee\u6807 ").toString());
                if (hit) {
                    SkillEffect effect = new SkillEffect(this, allUnits[currentIndex].animations.id, effectIndex,
                            skillEffects[effectIndex], allUnits[currentIndex], targets[targetIndex], flags[0] == 0);
                    int attr = skillEffects[effectIndex][1];
                    int mode = skillEffects[effectIndex][2];
                    int duration = skillEffects[effectIndex][3];
                    // Only effects with polarity -1 aimed at the target are skipped after a block;
                    // effects on the caster still apply.
                    if (mainBlocked && targetType == 1 && effect.polarity == -1) {
                        buffer.append("\u4e3b\u6548\u679c\u88ab\u683c\u6321\uff0c\u6b64\u8d1f\u9762\u6548\u679c\u8df3\u8fc7\r\n");
                    } else if (attr < 17) {
                        if (mode == 0) {
                            if (duration <= 0) {
                                // The main damage is only the first effect of the action phase,
                                // aimed at the target, on attribute 0 with polarity -1. It alone
                                // can crit, be blocked or trigger a counter.
                                if (targetType == 1 && phase == 3 && effectIndex == 0 && attr == 0 && effect.polarity == -1) {
                                    long damage = effect.value;
                                    // Against a target with effect 17, 18 or 20, a partner's hit
                                    // always crits. Short-circuiting then skips the crit roll,
                                    // which keeps the preset roll sequence in step on replay.
                                    boolean disabled = targets[targetIndex].hasEffectOf(new int[]{17, 18, 20});
                                    int hitType;
                                    // Only unit type 0 casters can crit or be blocked, so a pet's
                                    // main damage always lands as hit type 0.
                                    if (allUnits[currentIndex].unitType == 0
                                            && (disabled || checkCritical(allUnits[currentIndex], targets[targetIndex]))) {
                                        damage = calcCriticalDamage(allUnits[currentIndex], damage);
                                        hitType = 1;
                                    } else if (allUnits[currentIndex].unitType == 0 && !disabled
                                            && checkBlock(allUnits[currentIndex], targets[targetIndex])) {
                                        boolean enemySide;
                                        if (allUnits[currentIndex].teamIndex != targets[targetIndex].teamIndex) {
                                            enemySide = true;
                                        } else {
                                            enemySide = false;
                                        }
                                        boolean counter;
                                        // A counter needs a single target on the other team and an
                                        // attacker whose team is in `beCounterProfessions`. A roll
                                        // of 50 or less on 1 to 100 then counters, a 50% chance.
                                        if (targets.length == 1 && enemySide && com.eldato.engine.GameUtil
                                                .contains(beCounterProfessions, allUnits[currentIndex].team)) {
                                            int roll = random(1, 100, "\u5224\u5b9a\u6280\u80fd\u53cd\u51fb");
                                            buffer.append("\u5224\u5b9a\u6280\u80fd\u53cd\u51fb\u968f\u673a\u6570\uff1a"
                                                    + roll + "\r\n");
                                            counter = roll <= 50;
                                        } else if (enemySide) {
                                            buffer.append("\u653b\u51fb\u8005\u804c\u4e1a\u65e0\u6cd5\u88ab\u53cd\u51fb\r\n");
                                            counter = false;
                                        } else {
                                            buffer.append("\u540c\u9635\u8425\u65e0\u6cd5\u53cd\u51fb\r\n");
                                            counter = false;
                                        }
                                        // Hit types used in this file: 0 plain, 1 critical, 2
                                        // blocked, 3 blocked and countered, 4 missed.
                                        hitType = counter ? 3 : 2;
                                        damage = calcBlockDamage(damage);
                                    } else {
                                        hitType = 0;
                                    }
                                    buffer.append("\u7edd\u6280\u4e3b\u6548\u679c\u6700\u7ec8\u4f24\u5bb3\uff1a" + damage
                                            + "\r\n");
                                    targets[targetIndex].applyAttack((byte) hitType, damage);
                                    // Both hit types 2 and 3 count as a block for the later
                                    // negative effects on this target.
                                    mainBlocked = hitType != 2 && hitType != 3 ? mainBlocked : true;
                                } else {
                                    buffer.append("\u6539\u53d8\u5c5e\u6027\uff1a" + BattleUnit.statNames[attr] + " "
                                            + effect.damage + "\r\n");
                                    // An instant stat change, applied through `changeBaseStat`
                                    // with the effect's computed amount.
                                    receiver.changeBaseStat(attr, effect.damage);
                                }
                            } else {
                                buffer.append("\u6539\u53d8\u5c5e\u6027\r\n");
                                receiver.addEffect(effect);
                            }
                        } else if (mode == 1) {
                            buffer.append("\u9644\u52a0\u5c5e\u6027\uff1a" + BattleUnit.statNames[attr] + " "
                                    + effect.damage + "\r\n");
                            receiver.addBonusStat(attr, effect.damage);
                            receiver.addEffect(effect);
                        }
                        // Attribute 16 is the speed stat that decides action order, so any change
                        // to it makes `nextAction` resort.
                        if (attr == 16) {
                            speedChanged = true;
                        }
                    } else if (attr != 17 && attr != 18 && attr != 19 && attr != 20) {
                        if (attr == 21) {
                            // Attribute 21 raises stats 2, 4 and 6, each by the base amount plus
                            // its own bonus field. These are the defences that `calcDamage` and
                            // `calcSkillDamage` subtract.
                            int defense = effect.damage + effect.attackBonus;
                            int ultimateDefense = effect.damage + effect.defenseBonus;
                            int magicDefense = effect.damage + effect.speedBonus;
                            buffer.append("\u589e\u52a0 \u5168\u9632\uff1a" + defense + "," + ultimateDefense + ","
                                    + magicDefense + "\r\n");
                            receiver.addBonusStat(2, defense);
                            receiver.addBonusStat(4, ultimateDefense);
                            receiver.addBonusStat(6, magicDefense);
                            receiver.addEffect(effect);
                        } else if (attr == 22 || attr == 23 || attr == 24) {
                            buffer.append("\u7279\u6b8a\u6548\u679c\uff1a" + BattleUnit.statNames[attr] + "\r\n");
                            // Attributes 22 to 24 strip matching effects from the receiver instead
                            // of adding one.
                            receiver.removeEffectsOf(attr);
                        }
                    } else if (receiver.worldBoss && (attr == 17 || attr == 18)) {
                        buffer.append("\u6d3b\u52a8BOSS " + receiver.name + " \u514d\u75ab "
                                + BattleUnit.statNames[attr] + "\r\n");
                    } else {
                        // Statuses 17 to 20 are stored as effects. 19 stops momentum gain on being
                        // hit, 20 makes `decideAction` pick a teammate, and 17, 18 and 20 all
                        // count as disabled in the damage checks.
                        buffer.append("\u7279\u6b8a\u6548\u679c\uff1a" + BattleUnit.statNames[attr] + "\r\n");
                        receiver.addEffect(effect);
                    }
                } else if (phase == 3 && effectIndex == 0) {
                    if (targetType == 1) {
                        targets[targetIndex].applyAttack((byte) 4, 0L);
                    }
                    break;
                }
            }
        }
        // The whole skill trace is written as one log entry.
        DebugLog.println(buffer.toString(), logBuffer);
    }

    /**
     * Returns living units of `grid` by range code, or null when the code is unknown or range 1
     * finds nobody. Ranges 2, 3 and 5 can return an empty array.
     */
    private BattleUnit[] selectTargets(BattleUnit caster, BattleUnit[][] grid, int range) {
        // rows ordered by distance from the caster's row
        int[] rowOrder = com.eldato.engine.GameUtil.appendInt(null, caster.gridX);
        int lower = caster.gridX - 1;
        int upper = caster.gridX + 1;
        do {
            if (lower >= 0) {
                rowOrder = com.eldato.engine.GameUtil.appendInt(rowOrder, lower);
            }
            if (upper <= grid.length - 1) {
                rowOrder = com.eldato.engine.GameUtil.appendInt(rowOrder, upper);
            }
            lower--;
            upper++;
        } while (lower >= 0 || upper <= grid.length - 1);
        BattleUnit[] result;
        // Range 0 picks one living unit at random and always consumes one roll.
        if (range == 0) {
            ArrayList<BattleUnit> list = new ArrayList<>();
            for (int i3 = 0; i3 < grid.length; i3++) {
                for (int i4 = 0; i4 < grid[i3].length; i4++) {
                    if (grid[i3][i4] != null && grid[i3][i4].getStat(0) > 0L) {
                        list.add(grid[i3][i4]);
                    }
                }
            }
            result = new BattleUnit[]{list.get(random(0, list.size() - 1, "\u4ee5\u968f\u673a\u65b9\u5f0f\u53d6\u654c\u4eba"))};
        } else {
            // Range 1 scans column by column from index 0 and, within each column, rows nearest
            // the caster first, returning the first living unit.
            if (range == 1) {
                for (int i3 = 0; i3 < grid.length; i3++) {
                    for (int i4 = 0; i4 < rowOrder.length; i4++) {
                        BattleUnit unit = grid[rowOrder[i4]][i3];
                        if (unit != null && unit.getStat(0) > 0L) {
                            return new BattleUnit[]{unit};
                        }
                    }
                }
            } else {
                // Range 2 takes the first living unit found in range-1 order plus every other
                // living unit with the same `gridX`.
                if (range == 2) {
                    ArrayList<BattleUnit> list = new ArrayList<>();
                    for (int i3 = 0; i3 < grid.length; i3++) {
                        for (int i4 = 0; i4 < rowOrder.length; i4++) {
                            BattleUnit unit = grid[rowOrder[i4]][i3];
                            if (unit != null && unit.getStat(0) > 0L) {
                                if (list.size() == 0) {
                                    list.add(unit);
                                } else if (unit.gridX == list.get(0).gridX) {
                                    list.add(unit);
                                }
                            }
                        }
                    }
                    return list.toArray(new BattleUnit[list.size()]);
                }
                // Range 3 uses the same scan but groups by `gridY`.
                if (range == 3) {
                    ArrayList<BattleUnit> list = new ArrayList<>();
                    for (int i3 = 0; i3 < grid.length; i3++) {
                        for (int i4 = 0; i4 < rowOrder.length; i4++) {
                            BattleUnit unit = grid[rowOrder[i4]][i3];
                            if (unit != null && unit.getStat(0) > 0L) {
                                if (list.size() == 0) {
                                    list.add(unit);
                                } else if (unit.gridY == list.get(0).gridY) {
                                    list.add(unit);
                                }
                            }
                        }
                    }
                    return list.toArray(new BattleUnit[list.size()]);
                }
                // Range 4 returns every living unit in row-major order.
                if (range == 4) {
                    ArrayList<BattleUnit> list = new ArrayList<>();
                    for (int i3 = 0; i3 < grid.length; i3++) {
                        for (int i4 = 0; i4 < grid[i3].length; i4++) {
                            if (grid[i3][i4] != null && grid[i3][i4].getStat(0) > 0L) {
                                list.add(grid[i3][i4]);
                            }
                        }
                    }
                    return list.toArray(new BattleUnit[list.size()]);
                }
                // Range 5 groups by `gridY` like range 3, but scans columns from the last index
                // down, so it starts at the far end.
                if (range == 5) {
                    ArrayList<BattleUnit> list = new ArrayList<>();
                    for (int i3 = grid[0].length - 1; i3 >= 0; i3--) {
                        for (int i4 = 0; i4 < rowOrder.length; i4++) {
                            BattleUnit unit = grid[rowOrder[i4]][i3];
                            if (unit != null && unit.getStat(0) > 0L) {
                                if (list.size() == 0) {
                                    list.add(unit);
                                } else if (unit.gridY == list.get(0).gridY) {
                                    list.add(unit);
                                }
                            }
                        }
                    }
                    return list.toArray(new BattleUnit[list.size()]);
                }
                if (range == 6) {
                    return new BattleUnit[]{caster};
                }
                // Range 7 measures lost hp as stat 15 minus stat 0. For units losing 0, 300 and
                // 120, it picks the 300 one. While `maxLost` stays 0, each later living unit
                // replaces the pick, so an unhurt side yields its last living unit. With no living
                // unit it returns cell [0][0] as it stands.
                if (range == 7) {
                    // the living unit that has lost the most hp
                    long maxLost = 0L;
                    int bestRow = 0;
                    int bestColumn = 0;
                    for (int i5 = 0; i5 < grid.length; i5++) {
                        int i6 = 0;
                        while (i6 < grid[i5].length) {
                            long lost;
                            if (grid[i5][i6] != null && grid[i5][i6].getStat(0) > 0L) {
                                lost = grid[i5][i6].getStat(15) - grid[i5][i6].getStat(0);
                                if (maxLost == 0L || lost > maxLost) {
                                    bestColumn = i6;
                                    bestRow = i5;
                                } else {
                                    lost = maxLost;
                                }
                            } else {
                                lost = maxLost;
                            }
                            i6++;
                            maxLost = lost;
                        }
                    }
                    return new BattleUnit[]{grid[bestRow][bestColumn]};
                }
            }
            DebugLog.println("\u83b7\u53d6\u76ee\u6807\u5931\u8d25\uff0c\u8303\u56f4\uff1a" + range, logBuffer);
            result = null;
        }
        return result;
    }

    /**
     * Side is a team index: `own` true gives that team's grid and false its opponent's. Any side
     * other than 0 or 1 gives null.
     */
    private BattleUnit[][] getGrid(int side, boolean own) {
        BattleUnit[][] grid = null;
        if (side == 0) {
            grid = own ? selfGrid : enemyGrid;
        } else if (side == 1) {
            grid = own ? enemyGrid : selfGrid;
        }
        return grid;
    }

    /**
     * Column 5 of the monster row as an int, or 0 when the id is unknown.
     */
    public static int getMonsterAttr(int id) {
        String value = lookupField(monsters, id, 5);
        return value != null ? com.eldato.engine.GameUtil.toInt(value) : 0;
    }

    /**
     * Runs the body only while `positionIds` is null. Each section is taken from between its start
     * and end markers, and a missing section only logs an error, leaving that table as it was.
     */
    private static void loadData(Context context) {
        if (positionIds == null) {
            String text = com.eldato.engine.GameUtil.readText("/data/battle.txt");
            String conf = com.eldato.engine.GameUtil.substringBetween(text, "conf:", "confEnd");
            if (conf != null) {
                parseConfig(conf);
            } else {
                DebugLog.error("\u8bfb\u53d6\u6218\u6597\u914d\u7f6e\u5931\u8d25\uff0c\u6570\u636e\u4e3a\u7a7a\u3002");
            }
            String[][] spriteTable = com.eldato.engine.GameUtil.parseTable(text, "sprite:", "spriteEnd", null, "\t");
            if (spriteTable != null) {
                monsters = spriteTable;
            } else {
                DebugLog.error("\u8bfb\u53d6\u602a\u7269\u6570\u636e\u5931\u8d25\uff0c\u6570\u636e\u4e3a\u7a7a\u3002");
            }
            String[][] skillTable = com.eldato.engine.GameUtil.parseTable(text, "skill:", "skillEnd", null, "\t");
            if (skillTable != null) {
                skillData = skillTable;
            } else {
                DebugLog.error("\u8bfb\u53d6\u6280\u80fd\u6570\u636e\u5931\u8d25\uff0c\u6570\u636e\u4e3a\u7a7a\u3002");
            }
            String[][] effectTable = com.eldato.engine.GameUtil.parseTable(text, "effect:", "effectEnd", null, "\t");
            if (effectTable != null) {
                effects = effectTable;
            } else {
                DebugLog.error("\u8bfb\u53d6\u6548\u679c\u6570\u636e\u5931\u8d25\uff0c\u6570\u636e\u4e3a\u7a7a\u3002");
            }
            String[][] positionTable = com.eldato.engine.GameUtil.parseTable(text, "position:", "positionEnd", null, "\t");
            if (positionTable != null) {
                // Each position row holds an id, "x,y" coordinates, a side value, a grid row and a
                // grid column, in that order.
                for (int i = 0; i < positionTable.length; i++) {
                    positionIds = com.eldato.engine.GameUtil.appendInt(positionIds,
                            com.eldato.engine.GameUtil.toInt(positionTable[i][0]));
                    positionCoords = com.eldato.engine.GameUtil.appendRow(positionCoords,
                            com.eldato.engine.GameUtil.splitInts(positionTable[i][1], ","));
                    positionDirections = com.eldato.engine.GameUtil.appendByte(positionDirections,
                            com.eldato.engine.GameUtil.toInt(positionTable[i][2]));
                    positionRows = com.eldato.engine.GameUtil.appendByte(positionRows,
                            com.eldato.engine.GameUtil.toInt(positionTable[i][3]));
                    positionColumns = com.eldato.engine.GameUtil.appendByte(positionColumns,
                            com.eldato.engine.GameUtil.toInt(positionTable[i][4]));
                }
            } else {
                DebugLog.error("\u8bfb\u53d6\u6218\u6597\u7ad9\u4f4d\u6570\u636e\u5931\u8d25\uff0c\u6570\u636e\u4e3a\u7a7a\u3002");
            }
            String[][] professionTable = com.eldato.engine.GameUtil.parseTable(
                    com.eldato.engine.GameUtil.readText("/data/partners.txt"), "profession:", "end", null, "\t");
            if (professionTable != null) {
                // From each profession row only columns 0, 1, 2, 17, 18 and 19 are kept.
                for (int i = 0; i < professionTable.length; i++) {
                    professionIds = com.eldato.engine.GameUtil.appendInt(professionIds,
                            com.eldato.engine.GameUtil.parseValue(professionTable[i][0]));
                    professionNames = com.eldato.engine.GameUtil.appendString(professionNames, professionTable[i][1]);
                    professionTypes = com.eldato.engine.GameUtil.appendByte(professionTypes,
                            com.eldato.engine.GameUtil.parseValue(professionTable[i][2]));
                    professionStatA = com.eldato.engine.GameUtil.appendByte(professionStatA,
                            com.eldato.engine.GameUtil.parseValue(professionTable[i][17]));
                    professionStatB = com.eldato.engine.GameUtil.appendByte(professionStatB,
                            com.eldato.engine.GameUtil.parseValue(professionTable[i][18]));
                    professionStatC = com.eldato.engine.GameUtil.appendByte(professionStatC,
                            com.eldato.engine.GameUtil.parseValue(professionTable[i][19]));
                }
            } else {
                DebugLog.error("partners\uff0c\u6570\u636e\u4e3a\u7a7a\u3002");
            }
        }
    }

    /**
     * Reads each setting by key from the conf section.
     */
    private static void parseConfig(String conf) {
        maxHorizontal = com.eldato.engine.GameUtil.getByte(conf, "maxHor");
        maxVertical = com.eldato.engine.GameUtil.getByte(conf, "maxVer");
        maxMomentum = com.eldato.engine.GameUtil.getShort(conf, "maxMom");
        momentumGain = com.eldato.engine.GameUtil.getShort(conf, "addMom");
        beCounterProfessions = com.eldato.engine.GameUtil.getBytes(conf, "beCounterProf");
        petSelfX = com.eldato.engine.GameUtil.getShort(conf, "petSelfX");
        petSelfY = com.eldato.engine.GameUtil.getShort(conf, "petSelfY");
        petEnemyX = com.eldato.engine.GameUtil.getShort(conf, "petEnemyX");
        petEnemyY = com.eldato.engine.GameUtil.getShort(conf, "petEnemyY");
    }

    /**
     * Draws the panel for `selectedUnit`. The HP bar is clipped to width × hp / maxHp, so a 120 px
     * bar at 750 of 1000 hp shows 90 px; `maxHp` must not be 0. The momentum bar is clipped
     * against 100.
     */
    private void drawUnitInfo(GL10 gl) {
        long hp = selectedUnit.getStat(0);
        long maxHp = selectedUnit.getStat(15);
        long momentum = selectedUnit.getStat(14);
        bgImage.draw(gl, infoLeft, infoTop, 20);
        textPaint.setColor(-655617);
        com.eldato.engine.graphics.Graphics.getInstance(gl).drawString(gl, selectedUnit.name, infoTextLeft, nameLineY, 20, textPaint);
        com.eldato.engine.graphics.Graphics.getInstance(gl).drawString(gl, selectedUnit.level + "\u7ea7", infoTextRight, nameLineY, 24,
                textPaint);
        if (selectedUnit.unitType == 0) {
            com.eldato.engine.graphics.Graphics.getInstance(gl).drawString(gl, "\u751f\u547d", infoTextLeft, hpLabelY, 20, textPaint);
            com.eldato.engine.graphics.Graphics.getInstance(gl).drawString(gl, formatNumber(hp) + "/" + formatNumber(maxHp),
                    infoTextRight, hpLabelY, 24, textPaint);
            barBgImage.draw(gl, infoTextLeft, hpBarY, 20);
            barBgImage.draw(gl, infoTextLeft, momBarY, 20);
            com.eldato.engine.graphics.Graphics.getInstance(gl).setClip(gl, infoTextLeft, hpBarY,
                    (int) (barBgImage.getWidth() * hp / maxHp), barBgImage.getHeight());
            hpBarImage.draw(gl, infoTextLeft, hpBarY, 20);
            com.eldato.engine.graphics.Graphics.getInstance(gl).clearClip(gl);
            com.eldato.engine.graphics.Graphics.getInstance(gl).setClip(gl, infoTextLeft, momBarY,
                    (int) (barBgImage.getWidth() * momentum / 100L), barBgImage.getHeight());
            momBarImage.draw(gl, infoTextLeft, momBarY, 20);
            com.eldato.engine.graphics.Graphics.getInstance(gl).clearClip(gl);
            com.eldato.engine.graphics.Graphics.getInstance(gl).drawString(gl, "\u6012\u6c14", infoTextLeft, momLabelY, 20, textPaint);
            com.eldato.engine.graphics.Graphics.getInstance(gl).drawString(gl, momentum + "/100", infoTextRight, momLabelY, 24,
                    textPaint);
        } else if (selectedUnit.unitType == 1) {
            barBgImage.draw(gl, infoTextLeft, momBarY - 20, 20);
            com.eldato.engine.graphics.Graphics.getInstance(gl).setClip(gl, infoTextLeft, momBarY - 20,
                    (int) (barBgImage.getWidth() * momentum / 100L), barBgImage.getHeight());
            momBarImage.draw(gl, infoTextLeft, momBarY - 20, 20);
            com.eldato.engine.graphics.Graphics.getInstance(gl).clearClip(gl);
            com.eldato.engine.graphics.Graphics.getInstance(gl).drawString(gl, "\u6012\u6c14", infoTextLeft, momLabelY - 20, 20,
                    textPaint);
            com.eldato.engine.graphics.Graphics.getInstance(gl).drawString(gl, momentum + "/100", infoTextRight, momLabelY - 20, 24,
                    textPaint);
        }
        com.eldato.engine.graphics.Graphics.getInstance(gl).drawString(gl, "\u7edd\u62db", infoTextLeft, skillLabelY, 20, textPaint);
        com.eldato.engine.graphics.Graphics.getInstance(gl).drawString(gl, selectedUnit.levelText, infoTextRight, skillLabelY, 24,
                textPaint);
    }

    /**
     * Column 6 of the monster row as an int, or 0 when the id is unknown.
     */
    public static int getMonsterDef(int id) {
        String value = lookupField(monsters, id, 6);
        return value != null ? com.eldato.engine.GameUtil.toInt(value) : 0;
    }

    /**
     * Called by units as they finish animating. It acts only when the current unit is finished and
     * not acting and no target is still acting. It then either starts the next unit or ends the
     * battle.
     */
    final void nextAction() {
        if (!forcedEnd) {
            boolean ready;
            if (allUnits[currentIndex].finished && !allUnits[currentIndex].acting) {
                int idx = 0;
                while (true) {
                    if (targets == null || idx >= targets.length) {
                        ready = true;
                        break;
                    }
                    if (targets[idx].acting) {
                        ready = false;
                        break;
                    }
                    idx++;
                }
            } else {
                ready = false;
            }
            if (ready) {
                // Defeat counts only grid units at hp above 0, so pets never keep a side alive.
                boolean selfDefeated = true;
                for (int i2 = 0; i2 < selfGrid.length; i2++) {
                    for (int i3 = 0; i3 < selfGrid[i2].length; i3++) {
                        if (selfGrid[i2][i3] != null && selfGrid[i2][i3].getStat(0) > 0L) {
                            selfDefeated = false;
                            break;
                        }
                    }
                }
                boolean enemyDefeated = true;
                for (int i3 = 0; i3 < enemyGrid.length; i3++) {
                    for (int i4 = 0; i4 < enemyGrid[i3].length; i4++) {
                        if (enemyGrid[i3][i4] != null && enemyGrid[i3][i4].getStat(0) > 0L) {
                            enemyDefeated = false;
                            break;
                        }
                    }
                }
                if (!enemyDefeated && !selfDefeated && !overtime) {
                    // A skill changed a speed (attribute 16). allUnits is resorted and
                    // currentIndex goes back to just before 0, so the scan below tests index 0.
                    // Units that already acted keep their acted flag and are skipped by the scan.
                    if (speedChanged) {
                        BattleUnit.initiativeMode = 0;
                        com.eldato.engine.GameUtil.sortUnits(allUnits, 1);
                        currentIndex = -1;
                        speedChanged = false;
                        DebugLog.println("\u6280\u80fd\u5bfc\u81f4\u4e86\u7cbe\u7075\u901f\u5ea6\u53d8\u5316\uff0c\u5bf9\u7cbe\u7075\u884c\u52a8\u987a\u5e8f\u91cd\u65b0\u6392\u5e8f\u3002",
                                logBuffer);
                        DebugLog.print("-[", actionLog);
                        for (int i3 = 0; i3 < allUnits.length; i3++) {
                            DebugLog.println(allUnits[i3].name + " " + allUnits[i3].sideText + " "
                                    + allUnits[i3].hPosText + " " + allUnits[i3].vPosText + " HP : "
                                    + allUnits[i3].getStat(0) + " \u901f\u5ea6\uff1a" + allUnits[i3].getSpeed(), logBuffer);
                            if (allUnits[i3].getStat(0) > 0L) {
                                DebugLog.print("'" + (int) allUnits[i3].slotIndex, actionLog);
                            }
                        }
                        DebugLog.print("]-", actionLog);
                    }
                    // a pet with full momentum acts before the others
                    byte petIndex = 0;
                    boolean petTurn;
                    while (true) {
                        if (petIndex >= allUnits.length) {
                            petTurn = false;
                            break;
                        }
                        if (allUnits[petIndex].unitType == 1 && allUnits[petIndex].getStat(14) >= maxMomentum) {
                            allUnits[petIndex].finished = false;
                            currentIndex = petIndex;
                            petTurn = true;
                            break;
                        }
                        petIndex++;
                    }
                    if (!petTurn) {
                        // After a pet's turn the scan restarts from index 0; partners that already
                        // acted are skipped by their `finished` flag.
                        if (currentIndex >= 0 && allUnits[currentIndex].unitType == 1) {
                            currentIndex = -1;
                        }
                        // Skips pets, finished units and dead units. Passing the end calls
                        // `startRound`, which resets `currentIndex` to 0, so the loop test checks
                        // unit 0 of the new round.
                        do {
                            currentIndex++;
                            if (currentIndex > allUnits.length - 1) {
                                startRound();
                            }
                        } while (allUnits[currentIndex].unitType != 0 || allUnits[currentIndex].finished
                                || allUnits[currentIndex].getStat(0) <= 0L);
                    }
                    // The drawing order is re-sorted with `initiativeMode` 1, a different mode
                    // from the action order's 0.
                    BattleUnit.initiativeMode = 1;
                    com.eldato.engine.GameUtil.sortUnits(drawUnits, 0);
                    targets = null;
                    prepareTargets = null;
                    actionTargets = null;
                    DebugLog.println("\r\n--------------" + allUnits[currentIndex].sideText + " "
                            + allUnits[currentIndex].hPosText + " " + allUnits[currentIndex].vPosText + " "
                            + allUnits[currentIndex].name + " \u5f00\u59cb\u884c\u52a8", logBuffer);
                    DebugLog.println("------\u6301\u7eed\u6548\u679c\u9636\u6bb5", logBuffer);
                    if (petTurn) {
                        DebugLog.print("'{" + (int) allUnits[currentIndex].slotIndex + "}", actionLog);
                    } else {
                        DebugLog.print("'" + (int) allUnits[currentIndex].slotIndex, actionLog);
                    }
                    allUnits[currentIndex].startSpecialAction();
                    return;
                }
                // One of the three flags is true when this line runs, so the result is 1 or 2. A
                // draw where both sides fall counts as 1, because `enemyDefeated` is tested first.
                int result = enemyDefeated ? 1 : selfDefeated ? 2 : overtime ? 2 : 0;
                if (battleCallback != null) {
                    // The text passed is "hp,round", where hp is the int sum of stat 0 over every
                    // `teamIndex` 0 unit, pet included.
                    int remainingHp = 0;
                    for (int i5 = 0; i5 < allUnits.length; i5++) {
                        if (allUnits[i5].teamIndex == 0) {
                            remainingHp = (int) (remainingHp + allUnits[i5].getStat(0));
                        }
                    }
                    battleCallback.onCallback(result, remainingHp + "," + round);
                }
                battleEnded = true;
                DebugLog.println("------------------\u7ed3\u675f\u6218\u6597", logBuffer);
                DebugLog.println(actionLog.toString(), logBuffer);
                // Overwrites 4.txt with the full log, now ending in the compact action sequence.
                saveLog();
            }
        }
    }

    /**
     * Column 27 of the monster row parsed with "|" and "," separators; an unknown id or the value
     * "0" gives null.
     */
    public static int[][] getMonsterCounter(int id) {
        String value = lookupField(monsters, id, 27);
        int[][] result = null;
        return value != null && !value.equals("0") ? com.eldato.engine.GameUtil.parseIntMatrix(value, "|", ",") : result;
    }

    /**
     * Column 1 of the skill row, or null for an unknown id.
     */
    public static String getSkillName(int id) {
        return lookupField(skillData, id, 1);
    }

    /**
     * Called by `start` for round one and by `nextAction` when the action order wraps. It ticks
     * every unit's effects, then gives each partner a new tie-breaker roll from 0 to 6 and clears
     * its `finished` flag.
     */
    private void startRound() {
        DebugLog.println("------------\u7b2c " + round + " \u56de\u5408\u7ed3\u675f", logBuffer);
        for (int i = 0; allUnits != null && i < allUnits.length; i++) {
            allUnits[i].updateEffects(1);
            if (allUnits[i].unitType == 0) {
                // One roll is consumed per partner in `allUnits` order, which fixes where a
                // replay's preset rolls line up.
                allUnits[i].tieBreaker = random(0, 6, "\u6d6e\u52a8\u901f\u5ea6");
                allUnits[i].finished = false;
            }
        }
        BattleUnit.initiativeMode = 0;
        com.eldato.engine.GameUtil.sortUnits(allUnits, 1);
        // `round` starts at 0, so the first call from `start` makes it 1.
        currentIndex = 0;
        round++;
        DebugLog.print("[", actionLog);
        for (int i = 0; i < allUnits.length; i++) {
            DebugLog.println(allUnits[i].name + " " + allUnits[i].sideText + " " + allUnits[i].hPosText + " "
                    + allUnits[i].vPosText + " HP : " + allUnits[i].getStat(0)
                    + " \u901f\u5ea6\uff1a" + allUnits[i].getSpeed(), logBuffer);
            if (allUnits[i].getStat(0) > 0L) {
                DebugLog.print("'" + (int) allUnits[i].slotIndex, actionLog);
            }
        }
        DebugLog.print("]", actionLog);
        DebugLog.println("", logBuffer);
        DebugLog.println("------------\u7b2c " + round + " \u56de\u5408\u5f00\u59cb", logBuffer);
    }

    /**
     * Column 5 of the skill row, or null for an unknown id.
     */
    public static String getSkillType(int id) {
        return lookupField(skillData, id, 5);
    }

    /**
     * Chooses what the current unit does and fills the target lists, then moves the unit into its
     * action state. `advanceState` is given 0 for a normal attack and 1 for an ultimate.
     */
    final void decideAction() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\r\n------\u884c\u52a8\u9636\u6bb5\r\n");
        buffer.append("\u884c\u52a8\u65b9\u5f0f\uff1a");
        if (allUnits[currentIndex].hasEffectOf(new int[]{20})) {
            // confused: attacks a random teammate
            BattleUnit[] team = selectTargets(allUnits[currentIndex], getGrid(allUnits[currentIndex].teamIndex, true), 4);
            if (team.length >= 2) {
                ArrayList<BattleUnit> list = new ArrayList<>();
                for (int i1 = 0; i1 < team.length; i1++) {
                    list.add(team[i1]);
                }
                list.remove(allUnits[currentIndex]);
                targets = new BattleUnit[]{list.get(random(0, list.size() - 1, "\u6df7\u4e71\u53d6\u5df1\u65b9\u961f\u5458"))};
            } else {
                targets = selectTargets(allUnits[currentIndex], getGrid(allUnits[currentIndex].teamIndex, false), 1);
            }
            allUnits[currentIndex].advanceState((byte) 0);
            buffer.append("\u666e\u901a\u653b\u51fb(\u6df7\u4e71\u72b6\u6001)");
        } else if (allUnits[currentIndex].getStat(14) < maxMomentum) {
            targets = selectTargets(allUnits[currentIndex], getGrid(allUnits[currentIndex].teamIndex, false), 1);
            allUnits[currentIndex].advanceState((byte) 0);
            buffer.append("\u666e\u901a\u653b\u51fb");
        } else {
            // For an ultimate, the current momentum is kept in `spareLong` and momentum is set to
            // `animations.type`. `targets` stays null until `applySkillEffects` fills it.
            allUnits[currentIndex].spareLong = allUnits[currentIndex].getStat(14);
            allUnits[currentIndex].setBaseStat(14, allUnits[currentIndex].animations.type);
            if (allUnits[currentIndex].animations.firstEnemyEntry != null) {
                // In each entry, element 0 equal to 0 picks the caster's own grid and element 1 is
                // a `selectTargets` range code. The prepare list exists only when
                // `firstEnemyEntry` does.
                boolean own = allUnits[currentIndex].animations.firstEnemyEntry[0] == 0;
                int range = allUnits[currentIndex].animations.firstEnemyEntry[1];
                prepareTargets = selectTargets(allUnits[currentIndex], getGrid(allUnits[currentIndex].teamIndex, own), range);
            }
            boolean own = allUnits[currentIndex].animations.firstRewardEntry[0] == 0;
            int range = allUnits[currentIndex].animations.firstRewardEntry[1];
            actionTargets = selectTargets(allUnits[currentIndex], getGrid(allUnits[currentIndex].teamIndex, own), range);
            allUnits[currentIndex].advanceState((byte) 1);
            buffer.append("\u91ca\u653e\u7edd\u6280");
        }
        if (targets != null) {
            buffer.append("\r\n\r\n\u653b\u51fb\u76ee\u6807\uff1a\r\n");
            for (int i1 = 0; i1 < targets.length; i1++) {
                buffer.append(targets[i1].sideText + " " + targets[i1].hPosText + " " + targets[i1].vPosText
                        + " " + targets[i1].name + "\r\n");
            }
        }
        if (prepareTargets != null) {
            buffer.append("\r\n\r\n\u6280\u80fd\u51c6\u5907\u9636\u6bb5\u76ee\u6807\uff1a\r\n");
            for (int i1 = 0; i1 < prepareTargets.length; i1++) {
                buffer.append(prepareTargets[i1].sideText + " " + prepareTargets[i1].hPosText + " "
                        + prepareTargets[i1].vPosText + " " + prepareTargets[i1].name + "\r\n");
            }
        }
        if (actionTargets != null) {
            buffer.append("\r\n\r\n\u6280\u80fd\u884c\u52a8\u9636\u6bb5\u76ee\u6807\uff1a\r\n");
            for (int i = 0; i < actionTargets.length; i++) {
                buffer.append(actionTargets[i].sideText + " " + actionTargets[i].hPosText + " "
                        + actionTargets[i].vPosText + " " + actionTargets[i].name + "\r\n");
            }
        }
        DebugLog.println(buffer.toString(), logBuffer);
    }

    /**
     * Column 6 of the skill row, or null for an unknown id.
     */
    public static String getSkillParam(int id) {
        return lookupField(skillData, id, 6);
    }

    /**
     * Starts the first animation on each prepare target; call it only after an ultimate that set
     * `prepareTargets`.
     */
    final void playPrepare() {
        for (int i = 0; i < prepareTargets.length; i++) {
            prepareTargets[i].playFirstAnimation(new StageData(allUnits[currentIndex].animations.id));
        }
    }

    /**
     * Returns 0 for an unknown profession id.
     */
    public static byte getProfessionType(int id) {
        int index = CommonUtil.indexOf(professionIds, id);
        return index >= 0 ? professionTypes[index] : (byte) 0;
    }

    /**
     * Starts the second animation on each action target; call it only after an ultimate has set
     * `actionTargets`.
     */
    final void playAction() {
        for (int i = 0; i < actionTargets.length; i++) {
            actionTargets[i].playSecondAnimation(new StageData(allUnits[currentIndex].animations.id));
        }
    }

    /**
     * Returns null when the effect id is unknown, without trying to load anything.
     */
    public static com.eldato.engine.graphics.Animation2 loadEffectAnimation(int id) {
        String file = lookupField(effects, id, 1);
        return file != null ? CommonUtil.loadAnimation(null, "/battleskill/" + file, 16, false) : null;
    }

    /**
     * Hits only `targets[0]`. Rolls happen in the order hit, crit, block, then counter, which is
     * the order preset rolls must follow.
     */
    final void doNormalAttack() {
        // A disabled target is always hit and cannot block, but the crit roll still happens.
        boolean disabled = targets[0].hasEffectOf(new int[]{17, 18, 20});
        long damage;
        int hitType;
        // A miss skips damage and momentum gain and ends with hit type 4.
        if (!disabled && !checkHit(allUnits[currentIndex], targets[0], false)) {
            hitType = 4;
            damage = 0L;
        } else {
            damage = calcDamage(allUnits[currentIndex], targets[0]);
            if (checkCritical(allUnits[currentIndex], targets[0])) {
                damage = calcCriticalDamage(allUnits[currentIndex], damage);
                hitType = 1;
            } else if (!disabled && checkBlock(allUnits[currentIndex], targets[0])) {
                boolean counter = false;
                boolean enemySide;
                // A confused unit hitting a teammate is on the same team, so it is never
                // countered.
                if (allUnits[currentIndex].teamIndex != targets[0].teamIndex) {
                    enemySide = true;
                } else {
                    enemySide = false;
                }
                if (enemySide && com.eldato.engine.GameUtil.contains(beCounterProfessions, allUnits[currentIndex].team)) {
                    int roll = random(1, 100, "\u5224\u5b9a\u653b\u51fb\u53cd\u51fb");
                    DebugLog.println("\u5224\u5b9a\u653b\u51fb\u53cd\u51fb\u968f\u673a\u6570\uff1a" + roll, logBuffer);
                    counter = roll <= 50;
                } else if (enemySide) {
                    DebugLog.println("\u653b\u51fb\u8005\u804c\u4e1a\u65e0\u6cd5\u88ab\u53cd\u51fb", logBuffer);
                } else {
                    DebugLog.println("\u540c\u9635\u8425\u65e0\u6cd5\u53cd\u51fb", logBuffer);
                }
                hitType = counter ? 3 : 2;
                damage = calcBlockDamage(damage);
            } else {
                hitType = 0;
            }
            // momentum is capped at 150
            long momentum = allUnits[currentIndex].getStat(14);
            // Gain is capped at 150: at 140 momentum with a gain of 25 only 10 is added.
            if (momentum < 150L) {
                long gain = momentumGain;
                long added = momentum + gain > 150L ? 150L - momentum : gain;
                allUnits[currentIndex].changeBaseStat(14, added);
            }
            // A target with effect 19 gains no momentum, and neither does its side's pet.
            if (!targets[0].hasEffectOf(new int[]{19})) {
                long targetMomentum = targets[0].getStat(14);
                if (targetMomentum < 150L) {
                    long gain = momentumGain;
                    long added = targetMomentum + gain > 150L ? 150L - targetMomentum : gain;
                    targets[0].changeBaseStat(14, added);
                }
                BattleUnit pet;
                if (targets[0].teamIndex == 0) {
                    pet = selfPet;
                } else {
                    pet = enemyPet;
                }
                if (pet != null) {
                    // The target side's pet gets a flat 25 with no 150 cap applied here.
                    pet.changeBaseStat(14, 25L);
                }
            }
        }
        DebugLog.println("\r\n\u6700\u7ec8\u666e\u901a\u653b\u51fb\u4f24\u5bb3\uff1a" + -damage + "\r\n", logBuffer);
        // Damage is passed negated because `applyAttack` takes a change to hp.
        targets[0].applyAttack((byte) hitType, -damage);
    }

    /**
     * The countering target deals half its normal damage, after the minimum floor, truncated: 501
     * becomes 250. There is no crit or block.
     */
    final void doCounterAttack() {
        long damage = calcDamage(targets[0], allUnits[currentIndex]) / 2L;
        DebugLog.println("\r\n\u53cd\u51fb\u4f24\u5bb3\u503c:" + damage, logBuffer);
        allUnits[currentIndex].applyAttack((byte) 0, -damage);
    }

    // Preset rolls replay a recorded battle.
    public int random(int min, int max, String reason) {
        int value;
        if (presetRolls != null) {
            value = presetRolls[presetRollIndex];
            presetRollIndex++;
        } else {
            value = CommonUtil.randomInt(min, max);
        }
        return value;
    }

    /**
     * Per partner it sums maxHp/4, commonAtk, magicAtk, skillAtk/3 and 70% of (commonDef +
     * magicDef + skillDef/3). For example, 4000, 300, 100, 90 and defences 200, 100, 60 give 1000
     * + 300 + 100 + 30 + 224 = 1654.
     */
    public int calcPower(CharacterData[] partners) {
        int power = 0;
        for (int i1 = 0; i1 < partners.length; i1++) {
            power = (int) (power + (partners[i1].maxHp / 4L + partners[i1].commonAtk + partners[i1].magicAtk
                    + partners[i1].skillAtk / 3
                    + (partners[i1].commonDef + partners[i1].magicDef + partners[i1].skillDef / 3) * 70 / 100));
        }
        return power;
    }

    /**
     * The multiplier is 150% plus stat 13 / 12: stat 13 of 120 gives 160%, so 1000 damage becomes
     * 1600.
     */
    public long calcCriticalDamage(BattleUnit attacker, long damage) {
        long rate = 150L + attacker.getStat(13) / 12L;
        long result = damage * rate / 100L;
        DebugLog.println(new StringBuffer().append("\u8ba1\u7b97\u66b4\u51fb\u4f24\u5bb3 -- ")
                .append("\u539f\u59cb\u5fc5\u6740\uff1a" + attacker.getBaseStat(13) + " ")
                .append("\u5b9e\u9645\u5fc5\u6740\uff1a" + attacker.getStat(13) + " ")
                .append("\u66b4\u51fb\u500d\u7387\uff1a" + rate + " ").append("\u539f\u59cb\u4f24\u5bb3\uff1a" + damage + " ")
                .append("\u66b4\u51fb\u4f24\u5bb3\uff1a" + result + " ").toString(), logBuffer);
        return result;
    }

    /**
     * The percentage by which the attacker's stat 3 exceeds the target's stat 4, clamped to 0..30.
     * For 400 against 300 it is 25; for 400 against 200 it is 30. Stat 3 must not be 0.
     */
    public long calcSkillHitBonus(BattleUnit attacker, BattleUnit target) {
        long bonus = 100L * (attacker.getStat(3) - target.getStat(4)) / attacker.getStat(3);
        return bonus >= 0L ? bonus > 30L ? 30L : bonus : 0L;
    }

    /**
     * Takes (attack + stat 3 − target stat 4), then applies percent/100 and factor/100, truncating
     * after each. For example, 500 + 200 − 150 = 550 at 120% and 50% gives 330. The result is then
     * floored at the level minimum.
     */
    public long calcSkillDamage(BattleUnit attacker, BattleUnit target, long percent, long factor) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\u8ba1\u7b97\u7edd\u6280\u4f24\u5bb3 -- ");
        long attack;
        if (attacker.attackType == 1) {
            attack = attacker.getStat(1);
            buffer.append("\u539f\u59cb\u666e\u653b\uff1a" + attacker.getBaseStat(1) + " ");
            buffer.append("\u5b9e\u9645\u666e\u653b\uff1a" + attacker.getStat(1) + " ");
        } else {
            attack = attacker.getStat(5);
            buffer.append("\u539f\u59cb\u6cd5\u653b\uff1a" + attacker.getBaseStat(5) + " ");
            buffer.append("\u5b9e\u9645\u6cd5\u653b\uff1a" + attacker.getStat(5) + " ");
        }
        long damage = (attack + attacker.getStat(3) - target.getStat(4)) * percent / 100L * factor / 100L;
        StringBuffer buffer2 = buffer.append("\u539f\u59cb\u7edd\u653b\uff1a" + attacker.getBaseStat(3) + " ")
                .append("\u5b9e\u9645\u7edd\u653b\uff1a" + attacker.getStat(3) + " ")
                .append("\u539f\u59cb\u7edd\u9632\uff1a" + target.getBaseStat(4) + " ")
                .append("\u5b9e\u9645\u7edd\u9632\uff1a" + target.getStat(4) + " ")
                .append("\u516c\u5f0f\u4f24\u5bb3\uff1a" + damage + " ");
        // The level floor: level 20 gives 20 × 10 × 70 / 100 = 140.
        int minDamage = attacker.level * 10 * (attacker.level + 50) / 100;
        if (damage < minDamage) {
            damage = minDamage;
        }
        DebugLog.println(buffer2.append("\u6700\u5c0f\u4f24\u5bb3\uff1a" + minDamage + " ")
                .append("\u5b9e\u9645\u4f24\u5bb3\uff1a" + damage).toString(), logBuffer);
        return damage;
    }

    /**
     * Overwrites the same 4.txt on every call, so the last call wins.
     */
    public void saveLog() {
        FileUtil.writeText(logPath + "4.txt", logBuffer.toString());
    }

    /**
     * Units are drawn in `drawUnits` order, each frame over the previous. The panel closes for
     * good once the selected unit dies or the battle ends.
     */
    public void draw(GL10 gl) {
        for (int i = 0; i < drawUnits.length; i++) {
            drawUnits[i].draw(gl);
        }
        if (showingInfo) {
            if (!selectedUnit.dead && !battleEnded) {
                drawUnitInfo(gl);
            } else {
                showingInfo = false;
            }
        }
    }

    /**
     * Writes a text copy of a setup record for each side: a power line, one description line per
     * partner, an optional pet line, then positions such as "[1,2,]" with a trailing comma. Enemy
     * positions above 9 are reduced by 9, so 12 is written as 3.
     */
    public void saveJson(JSONObject object, int index) {
        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append(object.getInt("selfpower"));
            buffer.append("\r\n");
            JSONArray selfBox = object.getJSONArray("selfbox");
            JSONArray selfPos = object.getJSONArray("selfpos");
            for (int i1 = 0; i1 < selfBox.length(); i1++) {
                CharacterData.appendDescription(selfBox.getJSONArray(i1), buffer);
                buffer.append("\r\n");
            }
            JSONArray selfPetArray = object.optJSONArray("selfpet");
            if (selfPetArray != null) {
                CharacterData.appendDescription(selfPetArray, buffer);
                buffer.append("\r\n");
            }
            buffer.append("[");
            for (int i1 = 0; i1 < selfPos.length(); i1++) {
                buffer.append(selfPos.getInt(i1) + ",");
            }
            buffer.append("]");
            buffer.append("\r\n");
            buffer.append(object.getInt("enemypower"));
            buffer.append("\r\n");
            JSONArray enemyBox = object.getJSONArray("enemybox");
            JSONArray enemyPos = object.getJSONArray("enemypos");
            for (int i1 = 0; i1 < enemyBox.length(); i1++) {
                CharacterData.appendDescription(enemyBox.getJSONArray(i1), buffer);
                buffer.append("\r\n");
            }
            JSONArray enemyPetArray = object.optJSONArray("enemypet");
            if (enemyPetArray != null) {
                CharacterData.appendDescription(enemyPetArray, buffer);
                buffer.append("\r\n");
            }
            buffer.append("[");
            for (int i1 = 0; i1 < enemyPos.length(); i1++) {
                int position = enemyPos.getInt(i1);
                if (position > 9) {
                    position -= 9;
                }
                buffer.append(position + ",");
            }
            StringBuffer result = buffer.append("]");
            FileUtil.writeText(logPath + index + ".txt", result.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Passing null keeps live random rolls. The preset list, comma-separated, becomes the log's
     * first line.
     */
    public void start(int[] presetRolls) {
        this.presetRolls = presetRolls;
        for (int i = 0; presetRolls != null && i < presetRolls.length; i++) {
            this.logBuffer.append(presetRolls[i]);
            if (i < presetRolls.length - 1) {
                this.logBuffer.append(",");
            }
        }
        this.logBuffer.append("\r\n");
        DebugLog.println("------------------\u5f00\u59cb\u6218\u6597", logBuffer);
        startRound();
        // The log task runs once, 1000 ms later, on a new timer thread.
        new Timer().schedule(new BattleLogTask(this), 1000L);
    }

    /**
     * The panel opens to the right of a side-0 unit's bounds and to the left of others, starting
     * at half the bounds' height. If it would pass `screenHeight - 2` it is pushed up: at 480
     * high, a top of 400 and a height of 150 become top 328, bottom 478.
     */
    public boolean onTouch(MotionEvent event) {
        if (!battleEnded) {
            short touchX = (short) (int) event.getX();
            short touchY = (short) (int) event.getY();
            // A press selects the first living unit whose bounds contain the touch point. A
            // release hides the panel. Other actions are ignored, and the event is always consumed.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                for (int i = 0; i < allUnits.length; i++) {
                    short[] rect = allUnits[i].sprite.getBounds(0, 0, 2);
                    if (!allUnits[i].dead && com.eldato.engine.GameUtil.intersects(rect, new short[]{touchX, touchY, 0, 0})) {
                        selectedUnit = allUnits[i];
                        if (selectedUnit.side == 0) {
                            infoLeft = rect[0] + rect[2];
                            infoRight = infoLeft + bgWidth;
                        } else {
                            infoRight = rect[0];
                            infoLeft = infoRight - bgWidth;
                        }
                        infoTop = rect[1] + rect[3] / 2;
                        infoBottom = infoTop + bgHeight;
                        if (infoBottom > screenHeight - 2) {
                            infoTop -= infoBottom - (screenHeight - 2);
                            infoBottom = screenHeight - 2;
                        }
                        infoTextLeft = infoLeft + 22;
                        infoTextRight = infoRight - 24;
                        nameLineY = infoTop + 12;
                        // Rows stack down from the name line: HP label, HP bar, momentum label,
                        // momentum bar, then the skill label, each offset by text size or bar
                        // height plus a small gap.
                        hpLabelY = nameLineY + (int) textPaint.getTextSize() + 9;
                        hpBarY = hpLabelY + (int) textPaint.getTextSize() + 4;
                        momLabelY = hpBarY + barBgImage.getHeight() + 6;
                        momBarY = momLabelY + (int) textPaint.getTextSize() + 4;
                        skillLabelY = momBarY + barBgImage.getHeight() + 9;
                        showingInfo = true;
                        return true;
                    }
                }
                return true;
            }
            // The condition reduces to a release: only `ACTION_UP` hides the panel.
            if (event.getAction() != MotionEvent.ACTION_MOVE && event.getAction() == MotionEvent.ACTION_UP) {
                showingInfo = false;
            }
        }
        return true;
    }

    /**
     * The base rate is 99 × acc × aLvl × 2 / (acc + eva) / (tLvl + aLvl) + 15. For acc 200, eva
     * 200 and both levels 30 this is 49 + 15 = 64. It is then clamped to 55..99 and raised to the
     * target's `minHitRate` if that is set.
     */
    public boolean checkHit(BattleUnit attacker, BattleUnit target, boolean skillBonus) {
        boolean hit;
        if (!target.worldBoss) {
            long rate = 99L * attacker.getStat(9) * attacker.level * 2L / (attacker.getStat(9) + target.getStat(10))
                    / (target.level + attacker.level) + 15L;
            long bonus;
            if (skillBonus) {
                bonus = calcSkillHitBonus(attacker, target);
                rate += bonus;
            } else {
                bonus = 0L;
            }
            if (rate < 55L) {
                rate = 55L;
            } else if (rate > 99L) {
                rate = 99L;
            }
            if (target.minHitRate != 0 && rate < target.minHitRate) {
                rate = target.minHitRate;
            }
            // streaks of hits or misses shift the rate
            if (target.team == 2) {
                if (target.missStreak >= 3) {
                    rate = Math.max(80L, rate);
                } else if (target.hitStreak >= 3) {
                    rate = Math.min(20L, rate);
                }
            } else if (target.missStreak >= 1) {
                rate = Math.max(100L, rate);
            }
            int roll = random(1, 100, "\u8ba1\u7b97\u547d\u4e2d");
            if (roll <= rate) {
                hit = true;
            } else {
                hit = false;
            }
            StringBuffer buffer = new StringBuffer().append("\u8ba1\u7b97\u547d\u4e2d -- ")
                    .append("\u539f\u59cb\u547d\u4e2d\uff1a" + attacker.getBaseStat(9) + " ")
                    .append("\u5b9e\u9645\u547d\u4e2d\uff1a" + attacker.getStat(9) + " ")
                    .append("\u539f\u59cb\u95ea\u907f\uff1a" + target.getBaseStat(10) + " ")
                    .append("\u5b9e\u9645\u95ea\u907f\uff1a" + target.getStat(10) + " ")
                    .append("\u6700\u5c0f\u88ab\u547d\u4e2d\uff1a" + (int) target.minHitRate + " ")
                    .append("\u547d\u4e2d\u7387\uff1a" + rate + " ").append("\u968f\u673a\u6570\uff1a" + roll + " ")
                    .append("\u662f\u5426\u547d\u4e2d\uff1a" + hit + " ")
                    .append("\u4f7f\u7528\u7edd\u6280\u6982\u7387\uff1a" + skillBonus + " ")
                    .append("\u7edd\u6280\u6982\u7387\uff1a" + bonus);
            if (hit) {
                target.hitStreak++;
                target.missStreak = 0;
            } else {
                target.hitStreak = 0;
                target.missStreak++;
            }
            DebugLog.println(buffer.toString(), logBuffer);
        } else {
            // World bosses are hit with no roll, so no preset value is consumed and the streaks
            // stay unchanged.
            hit = true;
            DebugLog.println("\u88ab\u653b\u51fb\u8005\u4e3a\u4e16\u754cBOSS(" + target.name + ")\uff0c\u5f3a\u5236\u547d\u4e2d", logBuffer);
        }
        return hit;
    }

    /**
     * Values of 1e9 or more are divided by 1e8 and those of 100000 or more by 10000, each with its
     * own suffix. For example, 123456 shows as 12 with the smaller suffix.
     */
    public String formatNumber(long value) {
        return value >= 1000000000L ? value / 100000000L + "\u4ebf"
                : value >= 100000L ? value / 10000L + "\u4e07" : "" + value;
    }

    /**
     * Stops further turns and saves the log; `battleCallback` is not called.
     */
    public void stop() {
        forcedEnd = true;
        saveLog();
    }

    /**
     * The rate is 60 × crit × aLvl × 2 / (crit + tough + 1) / (aLvl + tLvl), clamped to 0..80 and
     * to `maxCritRate` when that is set. For crit 100, tough 99 and both levels 10 it is 30.
     */
    public boolean checkCritical(BattleUnit attacker, BattleUnit target) {
        long rate = 0L;
        long formula = 60L * attacker.getStat(7) * attacker.level * 2L / (attacker.getStat(7) + target.getStat(8) + 1L)
                / (attacker.level + target.level);
        if (formula >= 0L) {
            if (formula > 80L) {
                rate = 80L;
            } else {
                rate = formula;
            }
        }
        if (attacker.maxCritRate != 0 && rate > attacker.maxCritRate) {
            rate = attacker.maxCritRate;
        }
        int roll = random(1, 100, "\u8ba1\u7b97\u66b4\u51fb");
        boolean critical;
        if (roll <= rate) {
            critical = true;
        } else {
            critical = false;
        }
        DebugLog.println(new StringBuffer().append("\u8ba1\u7b97\u66b4\u51fb -- ")
                .append("\u539f\u59cb\u66b4\u51fb\uff1a" + attacker.getBaseStat(7) + " ")
                .append("\u5b9e\u9645\u66b4\u51fb\uff1a" + attacker.getStat(7) + " ")
                .append("\u6700\u5927\u66b4\u51fb\uff1a" + (int) attacker.maxCritRate + " ")
                .append("\u539f\u59cb\u97e7\u6027\uff1a" + target.getBaseStat(8) + " ")
                .append("\u5b9e\u9645\u97e7\u6027\uff1a" + target.getStat(8) + " ").append("\u66b4\u51fb\u7387\uff1a" + rate + " ")
                .append("\u968f\u673a\u6570\uff1a" + roll + " ").append("\u662f\u5426\u66b4\u51fb\uff1a" + critical + " ")
                .toString(), logBuffer);
        return critical;
    }

    /**
     * Keeps 70% of the damage, truncated: 999 becomes 699.
     */
    public long calcBlockDamage(long damage) {
        long result = 7L * damage / 10L;
        DebugLog.println(new StringBuffer().append("\u8ba1\u7b97\u683c\u6321\u4f24\u5bb3-- ")
                .append("\u539f\u59cb\u4f24\u5bb3\uff1a" + damage).append("\u683c\u6321\u4f24\u5bb3\uff1a" + result).toString(),
                logBuffer);
        return result;
    }

    /**
     * Advances every unit once per call. From round 40 on it keeps setting `overtime`, which the
     * next `nextAction` turns into result 2.
     */
    public void update() {
        for (int i = 0; i < allUnits.length; i++) {
            allUnits[i].update();
        }
        if (this.round >= 40) {
            Log.d("BATTLE", "\u6218\u6597\u5f02\u5e38");
            overtime = true;
        }
    }

    /**
     * Uses the target's stat 12 against the attacker's stat 11: 45 × block × tLvl × 2 / (block +
     * break + 1) / (tLvl + aLvl), clamped to 0..50 and to `maxBlockRate`. For block 150, break 49
     * and both levels 20 it is 33.
     */
    public boolean checkBlock(BattleUnit attacker, BattleUnit target) {
        long rate = 0L;
        long formula = 45L * target.getStat(12) * target.level * 2L / (target.getStat(12) + attacker.getStat(11) + 1L)
                / (target.level + attacker.level);
        if (formula >= 0L) {
            if (formula > 50L) {
                rate = 50L;
            } else {
                rate = formula;
            }
        }
        if (target.maxBlockRate != 0 && rate > target.maxBlockRate) {
            rate = target.maxBlockRate;
        }
        int roll = random(1, 100, "\u8ba1\u7b97\u683c\u6321");
        boolean blocked;
        if (roll <= rate) {
            blocked = true;
        } else {
            blocked = false;
        }
        DebugLog.println(new StringBuffer().append("\u8ba1\u7b97\u683c\u6321 -- ")
                .append("\u539f\u59cb\u7834\u51fb\uff1a" + attacker.getBaseStat(11) + " ")
                .append("\u5b9e\u9645\u7834\u51fb\uff1a" + attacker.getStat(11) + " ")
                .append("\u539f\u59cb\u6321\u683c\uff1a" + target.getBaseStat(12) + " ")
                .append("\u6700\u5927\u6321\u683c\uff1a" + (int) target.maxBlockRate + " ")
                .append("\u5b9e\u9645\u6321\u683c\uff1a" + target.getStat(12) + " ").append("\u6321\u683c\u7387\uff1a" + rate + " ")
                .append("\u968f\u673a\u6570\uff1a" + roll + " ").append("\u662f\u5426\u6321\u683c\uff1a" + blocked + " ")
                .toString(), logBuffer);
        return blocked;
    }

    /**
     * Subtracts stat 2 from stat 1 for `attackType` 1, otherwise stat 6 from stat 5, then raises
     * any result below the level floor to it. At level 1 the floor is 1 × 10 × 51 / 100 = 5.
     */
    public long calcDamage(BattleUnit attacker, BattleUnit target) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\u8ba1\u7b97\u666e\u653b(\u6cd5\u653b)\u4f24\u5bb3 -- ");
        long damage;
        if (attacker.attackType == 1) {
            damage = attacker.getStat(1) - target.getStat(2);
            buffer.append("\u539f\u59cb\u666e\u653b\uff1a" + attacker.getBaseStat(1) + " ");
            buffer.append("\u5b9e\u9645\u666e\u653b\uff1a" + attacker.getStat(1) + " ");
            buffer.append("\u539f\u59cb\u666e\u9632\uff1a" + target.getBaseStat(2) + " ");
            buffer.append("\u5b9e\u9645\u666e\u9632\uff1a" + target.getStat(2) + " ");
        } else {
            damage = attacker.getStat(5) - target.getStat(6);
            buffer.append("\u539f\u59cb\u6cd5\u653b\uff1a" + attacker.getBaseStat(5) + " ");
            buffer.append("\u5b9e\u9645\u6cd5\u653b\uff1a" + attacker.getStat(5) + " ");
            buffer.append("\u539f\u59cb\u6cd5\u9632\uff1a" + target.getBaseStat(6) + " ");
            buffer.append("\u5b9e\u9645\u6cd5\u9632\uff1a" + target.getStat(6) + " ");
        }
        StringBuffer buffer2 = buffer.append("\u516c\u5f0f\u4f24\u5bb3\uff1a" + damage + " ");
        int minDamage = attacker.level * 10 * (attacker.level + 50) / 100;
        if (damage < minDamage) {
            damage = minDamage;
        }
        DebugLog.println(buffer2.append("\u6700\u5c0f\u4f24\u5bb3\uff1a" + minDamage + " ")
                .append("\u5b9e\u9645\u4f24\u5bb3\uff1a" + damage).toString(), logBuffer);
        return damage;
    }

    // The screens and the unit callback (MenuActionHandler) reach the methods above under these
    // names too.

    public void startBattle(int[] presetRolls) {
        start(presetRolls);
    }

    /**
     * Also runs the whole of `start`, so calling it after `start` opens another round.
     */
    public void setBattleRandom(int[] presetRolls) {
        start(presetRolls);
    }

    /**
     * Writes the record as `logPath` + index + ".txt".
     */
    public void saveBattleReplay(JSONObject object, int index) {
        saveJson(object, index);
    }

    /**
     * Only writes the record; it loads nothing.
     */
    public void loadInitData(JSONObject object, int index) {
        saveJson(object, index);
    }

    /**
     * Only writes the record, unlike the static `init(Context)`, which loads the shared tables.
     */
    public void init(JSONObject object, int index) {
        saveJson(object, index);
    }

    /**
     * One frame of unit updates plus the overtime check.
     */
    public void updateAllUnits() {
        update();
    }

    public void drawFrame(GL10 gl) {
        draw(gl);
    }

    /**
     * Ends the battle without a result callback, as `stop` does.
     */
    public void forceEnd() {
        stop();
    }

    /**
     * Same as `stop`; the battle is not played out.
     */
    public void skip() {
        stop();
    }

    public boolean handleTouch(MotionEvent event) {
        return onTouch(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return onTouch(event);
    }

    /**
     * These final methods are the steps a unit calls while it acts: choose targets, play prepare
     * or action animations, strike, counter, then hand over the turn.
     */
    final void planAction() {
        decideAction();
    }

    final void applyPrepareEffects() {
        playPrepare();
    }

    final void applyActionEffects() {
        playAction();
    }

    final void performNormalAttack() {
        doNormalAttack();
    }

    final void applyCounterDamage() {
        doCounterAttack();
    }

    final void advanceTurn() {
        nextAction();
    }

    /**
     * Passes straight through to `applySkillEffects`; it draws nothing.
     */
    static void showRange(Battle battle, int[] flags, int[][] skillEffects, int phase) {
        battle.applySkillEffects(flags, skillEffects, phase);
    }

    /**
     * Passes straight through to `removeUnit` with a "side,row,column" string.
     */
    static void handleText(Battle battle, String location) {
        battle.removeUnit(location);
    }

    /**
     * Returns column 5 of the skill row, the same value as `getSkillType`.
     */
    public static String getSkillTypeName(int id) {
        return getSkillType(id);
    }

    /**
     * Loads the effect animation for the id, or returns null when the id is unknown.
     */
    public static com.eldato.engine.graphics.Animation2 loadSkillIcon(int id) {
        return loadEffectAnimation(id);
    }
}
