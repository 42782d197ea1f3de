/*
 * Runs the cross-server contest screen as one widget that holds the contest schedule and the
 * reward and bet config in static fields, sends binary requests through NetRequest, and draws one
 * of several stages chosen by the byte state. async or getInstance(Context) creates the single
 * instance. enterArea resets the per-area flags and sets state 0, and the next onDraw then calls
 * loadImages, which builds every image and button, sends the ranking and knockout-list requests,
 * and moves state to 1 or 2. applySchedule must run before any stage time means anything, and
 * loadConfig must run before the rewards popup or getRoundScore read the config arrays.
 * onTouchEvent follows the same layering as onDraw: open popups take touches before the stage
 * widgets, and every touch is swallowed while waitingResponse is set. The package-visible static
 * call* methods pass straight through to private or package members, so the rest of the package
 * can reach them.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.Countdown;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GuideManager;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;

public class CrossServerContestView extends Widget {

    /**
     * Absolute times on the GameData.getServerTime() clock. They stay 0 until applySchedule runs,
     * and every later stage time is derived from them.
     */
    public static long signupStart;

    /**
     * Set in applySchedule to signupStart plus the sign-up length from schedule slot 3, so it is
     * an absolute time like signupStart. Together the two bound the window in which function entry
     * 77 is shown or hidden.
     */
    public static long signupEnd;

    /**
     * top4Round1Time plus one roundInterval. Each later top-4 round adds one more roundInterval,
     * so round 5 lies four intervals after round 1.
     */
    private static long top4Round2Time;

    private static long top4Round3Time;

    private static long top4Round4Time;

    private static long top4Round5Time;

    /**
     * Package-visible start of the final: top4Round1Time plus finalOffset. scheduleReminder stops
     * scheduling once the server time reaches it, and state 3 offers the final guess only before
     * it.
     */
    static long finalRound1Time;

    private static long finalRound2Time;

    private static long finalRound3Time;

    private static long finalRound4Time;

    /**
     * Last stage time. onDraw shows the next-stage line only while the server time is at or before
     * this value.
     */
    private static long finalRound5Time;

    /**
     * Key byte of each stridserver config row, at the same index as rewardTables and rewardExtras.
     * getRewardTable finds a key here and returns the table at that index. Keys 0, 1, 2, 4 and 8
     * get their own prefix in the rewards popup.
     */
    private static byte[] rewardKeys;

    /**
     * One matrix per reward row, parsed from '|'-separated items of ','-separated numbers. Column
     * 0 of an item is the reward kind switched on in buildRewardMessage and in the rewards popup,
     * and column 1 is the base amount before the bonus rule.
     */
    private static int[][][] rewardTables;

    /**
     * Third column of each reward row, stored at the same index as rewardKeys.
     */
    private static byte[] rewardExtras;

    /**
     * First column of each downpour config row. The five arrays below are filled in the same loop,
     * so index i refers to the same row in all of them.
     */
    private static byte[] downpourIds;

    /**
     * Value getRoundScore returns for a matching downpour row when guessTurn is 7.
     */
    private static int[] finalBets;

    /**
     * Value getRoundScore returns for a matching downpour row when guessTurn is 5.
     */
    private static int[] top4Bets;

    /**
     * Value getRoundScore returns for a matching downpour row when guessTurn is 3.
     */
    private static int[] top8Bets;

    /**
     * Inclusive lower bound of a downpour row's score range. In getRoundScore a row whose rangeMin
     * is 120 matches any score, whatever its rangeMax.
     */
    private static int[] rangeMin;

    /**
     * Inclusive upper bound paired with rangeMin at the same index.
     */
    private static int[] rangeMax;

    /**
     * Schedule slot 5. It is added after signupEnd and confirmDuration to give prelimStartTime.
     */
    private static long prelimDuration;

    /**
     * signupEnd + confirmDuration + prelimDuration. The reward claim needs the server time to be
     * past it, and onDraw shows it as the next start until it passes.
     */
    static long prelimStartTime;

    /**
     * Schedule slot 4: the gap between signupEnd and the preliminary duration in the
     * prelimStartTime sum.
     */
    private static long confirmDuration;

    private static long waitDuration;

    /**
     * Schedule slot 7: the gap from prelimStartTime to top8Round1Time.
     */
    private static long knockoutPrepDuration;

    /**
     * Schedule slot 11. It is measured from top8Round1Time, not from the last top-8 round, when
     * top4Round1Time is computed.
     */
    private static long top4Offset;

    /**
     * Schedule slot 12: the gap from top4Round1Time to finalRound1Time.
     */
    private static long finalOffset;

    /**
     * Schedule slot 8: the spacing between consecutive rounds inside each of the three knockout
     * stages.
     */
    private static long roundInterval;

    private static long matchInterval;

    /**
     * prelimStartTime + knockoutPrepDuration, the first of five top-8 rounds spaced by
     * roundInterval. With prelimStartTime 1000, prep 200 and interval 50, the rounds fall at 1200,
     * 1250, 1300, 1350 and 1400.
     */
    static long top8Round1Time;

    private static long top8Round2Time;

    private static long top8Round3Time;

    private static long top8Round4Time;

    private static long top8Round5Time;

    /**
     * top8Round1Time + top4Offset. Continuing the example with an offset of 500 it is 1700, and
     * the top-4 rounds run from 1700 to 1900.
     */
    static long top4Round1Time;

    /**
     * The one view created by async or getInstance(Context). It keeps its buttons between visits,
     * and its images until releaseResources clears them.
     */
    static CrossServerContestView instance;

    /**
     * Created lazily by getSocketListener. Because it is static, every later call returns the same
     * listener.
     */
    private static ServerFightPushListener rankPanel;

    static final String logTag = CrossServerContestView.class.getSimpleName() + " ";

    /** Role ids of the bracket slots, per area. */
    static int[][] areaRoundTypes;

    /**
     * Four fixed area names. The index into this array is the same area index used as curArea and
     * as the first index of the per-area arrays.
     */
    static String[] areaNames;

    /** Text drawn on each bracket slot, per area. */
    static String[][] slotStatuses;

    /**
     * Parsed guess records. Each JSON row is prepended, so the array is in reverse order of the
     * reply. It is null before any reply and when a reply held no valid rows.
     */
    static BattleRecord2[] guessRecords;

    /**
     * Background for panels that other classes in the package draw. It is loaded once in
     * loadImages.
     */
    Image panelBgImage;

    private Image helpImage;

    private Image helpPressedImage;

    private Image returnImage;

    private Image returnPressedImage;

    Image buttonPressedImage;

    Image buttonPressedMirroredImage;

    Image buttonImage;

    Image buttonMirroredImage;

    /**
     * Underlined text image rendered in loadImages with a second colour. It is kept next to
     * watchBattleText.
     */
    Image watchBattleTextUnderlined;

    Image watchBattleText;

    Image slotSelectedImage;

    Image slotImage;

    private Image slotMirroredImage;

    private Image slotSelectedMirroredImage;

    private Image arrowImage;

    private Image tab2Image;

    private Image tab2PressedImage;

    private Image tab1Image;

    private Image tab1PressedImage;

    private Image tab3Image;

    private Image tab3PressedImage;

    private Image tab4Image;

    private Image tab4PressedImage;

    /**
     * Head images of the two competitors in the result-info popup. Each is loaded lazily from the
     * record's column 4 the first time the popup draws.
     */
    Image leftResultImage;

    Image rightResultImage;

    private Button2 slotButton11;

    private Button2 slotButton12;

    private Button2 slotButton13;

    private Button2 slotButton14;

    /**
     * List of BattleResultPanel rows. createResultList builds it only when the viewed area is the
     * one the role joined. When it is null, state 1 shows a placeholder text instead.
     */
    private ButtonListener battleResultList;

    /**
     * The current versus list. showResultDialog and createCompactVersusList replace it, and
     * prepareGuessPanel adds to it. Every draw and dispatch of it locks the list itself.
     */
    ButtonListener guessList;

    /**
     * Most recent SlotEffect made by addBattleEffect. It is also kept inside battleEffects.
     */
    private SlotEffect lastEffect;

    /**
     * Own team role, taken from GameData in enterArea. onDraw reads its name, level, join flag,
     * joined area and score, and requestRankingData writes its edition.
     */
    AttributeNames role;

    /**
     * Bracket line numbers 1 to 12 to highlight. markGuessSlot and refreshBracketLines only
     * append, so duplicates can occur, and onDraw draws one effect per entry.
     */
    int[] selectedSlots;

    /**
     * Partner rows of id, level and tier, drawn in the player-info popup. Only the first four rows
     * get a head image.
     */
    int[][] partnerRoles;

    /**
     * numberImage is a strip of 12 equal cells, so each cell is its width divided by 12. A
     * 240-pixel strip gives 20.
     */
    int numberWidth;

    int numberHeight;

    /**
     * Area index 0 to 3 into every per-area array. enterArea sets it, and the requests write it as
     * a byte.
     */
    int curArea;

    /**
     * Written as a byte into requests 3106 and 3107. It is -1 after enterArea. requestBattleResult
     * maps values 3, 5 and 7 to listener rounds.
     */
    int matchType;

    /**
     * Stage of the open guess. It is compared with BattleRecord2.turn and chooses the bet column
     * in getRoundScore: 3, 5 or 7. It is -1 after enterArea.
     */
    int guessTurn;

    /**
     * Match position written as a byte into requests 3106 and 3107. It is -1 after enterArea.
     */
    int matchIndex;

    /**
     * Sum of all team roles' power. It is computed once per enterArea instead of every frame.
     */
    private int totalPower;

    /**
     * Shows the guess-history popup, which amClose closes. enterArea clears every show* flag.
     */
    boolean showMyGuess;

    private Image closeImage;

    private Image closePressedImage;

    /**
     * Drawn instead of the whole screen in state 5. While it is null, that state draws the city
     * animation with a wait text.
     */
    BattleScreen2 battleScreen;

    /**
     * Drop-down with three stage entries, created in loadImages. The second entry is selected
     * whenever loadImages picks state 2.
     */
    private CheckBoxWidget stageSelector;

    private IconButton helpButton;

    private Button2 returnButton;

    private Button2 tab1Button;

    private Button2 tab2Button;

    private Button2 tab3Button;

    private Button2 tab4Button;

    private Button2 viewBattleButton;

    /**
     * Close button for the player-info and result-info popups. It starts disabled, and
     * onTouchEvent disables it again whenever neither of those popups is open.
     */
    private Button2 alClose;

    /**
     * Close button shared by the record, rewards, ranking and guess-history popups. It is enabled
     * only while one of them is drawn.
     */
    private Button2 amClose;

    /**
     * Guess button under the left competitor. It is enabled only in frames where onDraw finds that
     * a guess can still be made.
     */
    private Button2 guessButtonA;

    private Button2 guessButtonB;

    /**
     * Rebuilt on every full loadImages. It uses the mirrored button images unless the claim
     * conditions hold at that moment.
     */
    Button2 claimRewardButton;

    private Button2 slotButton1;

    private Button2 slotButton2;

    private Button2 slotButton3;

    private Button2 slotButton4;

    private Button2 slotButton5;

    private Button2 slotButton6;

    private Button2 slotButton7;

    private Button2 slotButton8;

    private Button2 slotButton9;

    private Button2 slotButton10;

    /**
     * Set true by every request method before sending. While it is true, onTouchEvent consumes
     * every touch.
     */
    boolean waitingResponse;

    /**
     * Shows the record popup filled by buildBattleReport.
     */
    boolean showRecord;

    boolean showRanking;

    boolean showRewards;

    boolean showPlayerInfo;

    boolean showResultInfo;

    /**
     * Ranking rows. Column 0 is a role id, 1 a name, 3 a level, 4 the id given to
     * getProfessionName, 5 power, and 6 the value sortByScore orders by and onDraw shows as worth.
     */
    String[][] rankRows;

    /**
     * Screen stage: 0 needs loadImages, 1 ranking and results, 2 bracket, 3 final versus view, 4
     * champion, 5 battle playback. In this class only enterArea and loadImages assign it, to 0, 1
     * or 2.
     */
    byte state;

    private Image bgImage1;

    private Image bgImage2;

    private Image bgImage3;

    private Image bgImage4;

    private Image ownHeadImage;

    Image leftHeadImage;

    Image rightHeadImage;

    /**
     * Head image for the player-info popup, loaded lazily from myRecord[4].
     */
    Image roleInfoImage;

    Image partnerImage1;

    Image partnerImage2;

    Image partnerImage3;

    Image partnerImage4;

    private Image emptyHeadImage;

    private Image championHeadImage;

    private Image popupBgImage;

    /**
     * Digit strip loaded from /battle/num.png. numberWidth and numberHeight describe one cell of
     * it.
     */
    Image numberImage;

    /**
     * Line highlight drawn, clipped and transformed, at linePositions for each selected line in
     * state 2.
     */
    Image effectImage;

    private Image frameArrowImage;

    byte defaultMode = 1;

    /**
     * Set by prepareGuessPanel, and null when that found no matching history. In state 3 during
     * the final, the guess scan and buttons appear only while it is null.
     */
    RecordListPanel guessPanel = null;

    /**
     * Grows by one element per addBattleEffect and is drawn in state 2. releaseResources sets it
     * to null.
     */
    private SlotEffect[] battleEffects = null;

    /** Slots whose effect is still running; SlotEffect drops its slot when it ends. */
    int[] activeEffectIds;

    /**
     * Anchor of bracket line n at index n-1, for n from 1 to 12. These are the values stored in
     * selectedSlots.
     */
    int[][] linePositions = {{420, 195}, {420, 319}, {551, 195}, {550, 320}, {339, 155}, {339, 240}, {340, 275}, {339, 360},
            {631, 155}, {630, 240}, {631, 275}, {630, 360}};

    /**
     * Positions of slotButton1 to slotButton14 in that order: eight outer slots at x 204 and 660,
     * four at x 284 and 580, and the two centre slots.
     */
    private int[][] slotPositions = {{204, 142}, {204, 222}, {204, 262}, {204, 342}, {660, 142}, {660, 222}, {660, 262},
            {660, 342}, {284, 182}, {284, 302}, {580, 182}, {580, 302}, {364, 242}, {500, 242}};

    /**
     * Label anchors, indexed the same way as slotStatuses and slotPositions.
     */
    private int[][] labelPositions = {{257, 157}, {257, 237}, {257, 277}, {257, 357}, {713, 157}, {713, 237}, {713, 277},
            {713, 357}, {337, 197}, {337, 317}, {633, 197}, {633, 317}, {417, 257}, {553, 257}};

    /**
     * Left competitor's row. Column 0 is the id compared with guess records, 1 a name, 2 a server
     * id, 3 a level and 4 the head or profession id. Most reads first check length >= 7.
     */
    String[] myRecord = null;

    /**
     * Right competitor's row, with the same columns as myRecord. When it is missing, the right
     * side shows a placeholder and the right guess button stays off.
     */
    String[] opponentRecord = null;

    /**
     * Lines of the record popup, appended by buildBattleReport.
     */
    String[] battleReport = null;

    /**
     * The 15 round times, filled in loadImages in the order top-8 rounds 1-5, top-4 rounds 1-5,
     * final rounds 1-5. onDraw shows the first entry still in the future.
     */
    private long[] scheduleTimes = new long[15];

    /**
     * Shared paint for every string. Code that changes its colour or size sets it back to white
     * (-1) and 15 afterwards, and later draws rely on those values.
     */
    Paint paint = GameUtil.createPaint(Paint.Style.FILL, 15.0F);

    static {
        // Four areas by 14 slots. Slot indexes match slotPositions, labelPositions and the slot
        // buttons minus one.
        areaRoundTypes = new int[4][14];
        areaNames = new String[]{"\u767d\u864e", "\u9752\u9f99", "\u6731\u96c0", "\u7384\u6b66"};
        slotStatuses = new String[4][14];
        guessRecords = null;
    }

    /**
     * Private so that async and getInstance(Context) are the only ways to create the view and instance stays unique.
     */
    private CrossServerContestView(Context context) {
        super(context);
        // Bold is set once here. loadImages later toggles underline and colour on the same paint
        // only while rendering the two text images.
        paint.setFakeBoldText(true);
    }

    /**
     * Sends claim request 3109 with the user id and the own role's edition as an int. The reply
     * goes to a new StrideFightResponseListener. An IOException from the in-memory stream is only
     * printed.
     */
    private void requestClaimReward() {
        try {
            // Set before the payload is built, so onTouchEvent starts consuming touches at once.
            waitingResponse = true;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            // The message code is written as the first short of the payload and also passed as
            // send's first argument, so the two must stay equal. Every request method here follows
            // this pattern.
            out.writeShort(3109);
            // writeUTF throws on a null string, so a missing user id is sent as the empty string.
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            out.writeInt(GameData.getInstance().teamRoles[GameData.selfIndex].edition);
            DebugLog.print("\u5c4a\u6570 = " + GameData.getInstance().teamRoles[GameData.selfIndex].edition);
            // The last argument true and the text are passed to NetRequest.send the same way by
            // every request here.
            NetRequest.send(3109, stream.toByteArray(), new StrideFightResponseListener(this),
                    "\u53d1\u9001\u9886\u53d6\u8de8\u670d\u5956\u52b1", true);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Opens area 0.
     */
    public static CrossServerContestView async(Context context) {
        return async(context, 0);
    }

    /**
     * Get-or-create, then re-enable and re-enter the area on every call. enterArea sets state 0,
     * so the next onDraw calls loadImages, which always picks state 1 or 2 again.
     */
    public static CrossServerContestView async(Context context, int area) {
        if (instance == null) {
            instance = new CrossServerContestView(context);
        }
        // Non-modal and enabled each time, whatever a previous close left.
        instance.setModal(false);
        instance.setEnabled(true);
        instance.enterArea(area);
        return instance;
    }

    /**
     * Creates a SlotEffect from slot to target with the given name, keeps it as lastEffect and
     * appends it to battleEffects for drawing in state 2.
     */
    private void addBattleEffect(int slot, int target, String name) {
        lastEffect = new SlotEffect(this, getContext(), slot, target, name);
        battleEffects = appendEffect(battleEffects, lastEffect);
    }

    /**
     * Maps a knockout row index to a source and target pair. Rows 0-7 use source index+5 and
     * target 9+index/2, so row 3 gives (8,10). Rows 8-11 use source index-7 and target
     * 13+(index-8)/2, so row 10 gives (3,14). Any other index adds nothing.
     */
    private void addEffectByIndex(int index, String name) {
        switch (index) {
            case 0:
                addBattleEffect(5, 9, name);
                break;
            case 1:
                addBattleEffect(6, 9, name);
                break;
            case 2:
                addBattleEffect(7, 10, name);
                break;
            case 3:
                addBattleEffect(8, 10, name);
                break;
            case 4:
                addBattleEffect(9, 11, name);
                break;
            case 5:
                addBattleEffect(10, 11, name);
                break;
            case 6:
                addBattleEffect(11, 12, name);
                break;
            case 7:
                addBattleEffect(12, 12, name);
                break;
            case 8:
                addBattleEffect(1, 13, name);
                break;
            case 9:
                addBattleEffect(2, 13, name);
                break;
            case 10:
                addBattleEffect(3, 14, name);
                break;
            case 11:
                addBattleEffect(4, 14, name);
                break;
            default:
                break;
        }
    }

    /**
     * Bridge to createCompactVersusList for the rest of the package.
     */
    static void callCreateCompactVersusList(CrossServerContestView view, String[] left, String[] right) {
        view.createCompactVersusList(left, right);
    }

    /**
     * Replaces guessList with a 500x140 list at (240,235) holding one VersusInfoPanel for the two
     * rows. Whatever the old list held, including a guess panel, is dropped with it.
     */
    void showResultDialog(String[] left, String[] right) {
        guessList = new ButtonListener(getContext());
        guessList.setSize(500, 140);
        guessList.setSpacing(0);
        guessList.setPosition(240, 235);
        // The last three numbers are the panel geometry. createCompactVersusList passes 300, 63
        // and 233 instead.
        VersusInfoPanel row = new VersusInfoPanel(this, getContext(), left, right, 240, 79, 412);
        guessList.addItem(row);
    }

    /**
     * Builds the guess-history panel for one round of the current area. It matches guessHistory
     * rows whose column 0 equals myRecord's id and whose column 6 is 1 or 2. It returns false and
     * leaves guessPanel null when nothing matched. myRecord must be set whenever history exists
     * for the round, because its column 0 is parsed for every row.
     */
    boolean prepareGuessPanel(int round, boolean compact) {
        boolean[] results;
        int[] counts;
        // Each nesting level is checked, so a missing area or round yields no panel instead of an
        // exception.
        if (GameData.getInstance().guessHistory != null && GameData.getInstance().guessHistory[curArea] != null
                && GameData.getInstance().guessHistory[curArea][round] != null) {
            results = null;
            int lossCount = 0;
            counts = null;
            int winCount = 0;
            for (int j = 0; j < GameData.getInstance().guessHistory[curArea][round].length; j++) {
                int matched = 0;
                boolean won = false;
                // Status 1 raises winCount and status 2 raises lossCount. A row with another id or
                // status leaves both unchanged.
                if (Integer.parseInt(GameData.getInstance().guessHistory[curArea][round][j][0]) == Integer.parseInt(myRecord[0])
                        && Integer.parseInt(GameData.getInstance().guessHistory[curArea][round][j][6]) == 1) {
                    winCount++;
                    matched = 1;
                    won = true;
                } else if (Integer.parseInt(GameData.getInstance().guessHistory[curArea][round][j][0]) == Integer.parseInt(myRecord[0])
                        && Integer.parseInt(GameData.getInstance().guessHistory[curArea][round][j][6]) == 2) {
                    lossCount++;
                    matched = 1;
                    won = false;
                }
                if (matched != 0) {
                    // Appends the running totals as a pair after each matched row. Statuses 1, 2,
                    // 1 give counts [1,0, 1,1, 2,1] and results [true, false, true], so counts is
                    // always twice as long as results.
                    counts = GameUtil.appendInt(GameUtil.appendInt(counts, winCount), lossCount);
                    results = GameUtil.appendBoolean(results, won);
                }
            }
        } else {
            results = null;
            counts = null;
        }
        // Cleared before building, so a false return always leaves guessPanel null.
        guessPanel = null;
        boolean built;
        // The compact layout passes 0, 0, 0 and 15 as the first four numbers, and the wide one
        // 100, 20, 12 and 0.
        if (counts != null && results != null) {
            if (compact) {
                guessPanel = new RecordListPanel(this, getContext(), 0, 0, 0, 15, counts, results);
            } else {
                guessPanel = new RecordListPanel(this, getContext(), 100, 20, 12, 0, counts, results);
            }
            if (guessList != null) {
                // Locked because onDraw and onTouchEvent lock the same list while drawing and
                // dispatching it.
                synchronized (guessList) {
                    guessList.addItem(guessPanel);
                }
            }
            built = true;
        } else {
            built = false;
        }
        return built;
    }

    /**
     * Bridge to prepareGuessPanel for the rest of the package.
     */
    static boolean callBuildGuessPanel(CrossServerContestView view, int round, boolean compact) {
        return view.prepareGuessPanel(round, compact);
    }

    /**
     * Bridge to prependRecord, so other classes can build a guess array in the same newest-first
     * order.
     */
    static BattleRecord2[] callPrependRecord(BattleRecord2[] records, BattleRecord2 record) {
        return prependRecord(records, record);
    }

    /**
     * Returns a new array one longer, with effect last. A null array starts a one-element array.
     * The caller must store the result, because the argument array is not changed.
     */
    private SlotEffect[] appendEffect(SlotEffect[] effects, SlotEffect effect) {
        SlotEffect[] result;
        if (effects == null) {
            result = new SlotEffect[]{effect};
        } else {
            result = new SlotEffect[effects.length + 1];
            System.arraycopy(effects, 0, result, 0, effects.length);
            result[result.length - 1] = effect;
        }
        return result;
    }

    /** Shell sort, descending by the number in column 6. */
    public static String[][] sortByScore(String[][] rows) {
        // Sorts in place and returns the same array. A null argument gives null.
        String[][] sorted;
        if (rows == null) {
            sorted = null;
        } else {
            int length = rows.length;
            // Gaps halve from length/2 down to 1. The pass with gap 1 is a plain insertion sort,
            // so the result is fully ordered. An array of length 0 or 1 skips the loop.
            for (int gap = length / 2; gap != 0; gap /= 2) {
                for (int j = gap; j < length; j++) {
                    String[] current = rows[j];
                    int k = j - gap;
                    // Moves earlier rows forward while their column-6 value is smaller, so equal
                    // values keep their order within one gap pass. k starts at j-gap, which is
                    // never negative, and the break below leaves before rows[k] is read with k out
                    // of range.
                    for (String[] other = rows[k]; GameUtil.parseInt(current[6]) > GameUtil.parseInt(other[6]) && k >= 0
                            && k < length; other = rows[k]) {
                        rows[k + gap] = rows[k];
                        k -= gap;
                        if (k < 0 || k >= length) {
                            break;
                        }
                    }
                    // Values [5,9,7] at gap 1: j=1 moves 5 right to give [9,5,7], then j=2 moves 5
                    // right and stops at 9, giving [9,7,5].
                    rows[k + gap] = current;
                }
            }
            sorted = rows;
        }
        return sorted;
    }

    /**
     * Puts newRow at index 0 and moves the old rows to indexes 1..n. Only references are copied. A
     * null source gives a one-row array.
     */
    public static String[][] appendRow(String[][] source, String[] newRow) {
        String[][] result;
        if (source == null) {
            result = new String[][]{newRow};
        } else {
            result = new String[source.length + 1][];
            System.arraycopy(source, 0, result, 1, source.length);
            result[0] = newRow;
        }
        return result;
    }

    /**
     * Looks up the reward table for the key in partnerList[2]. With grant false it only builds the
     * announcement text. With grant true it credits every reward to GameData and returns the
     * header and trailer text with no items. A missing table gives the header and trailer alone.
     */
    private String buildRewardMessage(boolean grant) {
        // Header text. It is returned in both modes, with the item text only when grant is false.
        String message = "\u672c\u5468\u8de8\u670d\u6218\u7ed3\u675f\uff0c\u606d\u559c\u60a8\u83b7\u5f97\u5956\u52b1\uff1a|";
        // partnerList[2] is the reward key, as applyData stores it. partnerList must hold at least
        // three entries before this runs.
        int[][] rewards = getRewardTable(GameData.getInstance().teamRoles[GameData.selfIndex].partnerList[2]);
        DebugLog.printIntMatrix(rewards, "==============");
        for (int i = 0; rewards != null && i < rewards.length; i++) {
            int amount;
            // Bonus rule with integer division: at level L up to 101 the amount is base*(L-1)/100
            // + base, so base 250 at L 21 gives 250*20/100 + 250 = 300. Above 101 the amount is
            // doubled, which equals the result at L 101.
            if (GameData.getInstance().teamRoles[GameData.selfIndex].rewardBonusLevel <= 101) {
                amount = rewards[i][1] * (GameData.getInstance().teamRoles[GameData.selfIndex].rewardBonusLevel - 1) / 100 + rewards[i][1];
            } else {
                amount = rewards[i][1] * 2;
            }
            // Only kinds 201-205 and 301-305 are handled, and any other kind adds nothing. With
            // grant true each branch breaks before its text, which is why a granting call returns
            // the header and trailer alone.
            switch (rewards[i][0]) {
                case 201:
                    if (grant) {
                        GameData.getInstance().addMoney(961, 1, amount);
                        break;
                    }
                    message = message + "\u94dc\u94b1\uff1a<0xffffff00>" + amount + "</>";
                    break;
                case 202:
                    if (grant) {
                        GameData.getInstance().addCoin(961, 1, amount);
                        break;
                    }
                    message = message + " \u91d1\u952d\uff1a<0xffffff00>" + amount + "</>";
                    break;
                case 203:
                    if (grant) {
                        GameData.getInstance().addReputation(961, 1, amount);
                        break;
                    }
                    message = message + " \u58f0\u671b\uff1a<0xffffff00>" + amount + "</>";
                    break;
                case 204:
                    if (grant) {
                        GameData.getInstance().addSee(961, 1, amount);
                        break;
                    }
                    message = message + " \u9605\u5386\uff1a<0xffffff00>" + amount + "</>";
                    break;
                case 205:
                    if (grant) {
                        GameData data = GameData.getInstance();
                        // Kind 205 is added straight onto GameData.fragments instead of through an
                        // add method like the other kinds.
                        data.fragments = amount + data.fragments;
                        break;
                    }
                    message = message + " \u7cbe\u54c1\u788e\u7247\uff1a<0xffffff00>" + amount + "</>";
                    break;
                case 301:
                    if (grant) {
                        // For kinds 301-305 the third argument of addEquipSoulStuff is the kind
                        // minus 300, from 1 to 5.
                        GameData.getInstance().addEquipSoulStuff(961, 1, 1, amount);
                        break;
                    }
                    message = message + " \u4e00\u5143\u73e0\uff1a<0xffffff00>" + amount + "</>";
                    break;
                case 302:
                    if (grant) {
                        GameData.getInstance().addEquipSoulStuff(961, 1, 2, amount);
                        break;
                    }
                    message = message + " \u4e24\u4eea\u77f3\uff1a<0xffffff00>" + amount + "</>";
                    break;
                case 303:
                    if (grant) {
                        GameData.getInstance().addEquipSoulStuff(961, 1, 3, amount);
                        break;
                    }
                    message = message + " \u4e09\u624d\u5b9d\u73e0\uff1a<0xffffff00>" + amount + "</>";
                    break;
                case 304:
                    if (grant) {
                        GameData.getInstance().addEquipSoulStuff(961, 1, 4, amount);
                        break;
                    }
                    message = message + " \u56db\u8c61\u5b9d\u7389\uff1a<0xffffff00>" + amount + "</>";
                    break;
                case 305:
                    if (grant) {
                        GameData.getInstance().addEquipSoulStuff(961, 1, 5, amount);
                        break;
                    }
                    message = message + " \u4e94\u884c\u795e\u77f3\uff1a<0xffffff00>" + amount + "</>";
                    break;
                default:
                    break;
            }
        }
        // The trailer is appended in both modes.
        return message + "\uff0c\u8bf7\u5230\u8de8\u670d\u754c\u9762\u9886\u53d6\u5956\u52b1\uff01";
    }

    /**
     * Appends one line per knockout stage in which roleId appears, pairing the role's row with its
     * match partner: an even index i pairs with i+1 and an odd index with i-1. Stage 0 reads the
     * score from column 7, stage 1 from column 8 and stage 2 from column 9. battleReport is only
     * appended to, so lines build up across calls. Nothing happens for roleId <= 0 or missing area
     * data.
     */
    private void buildBattleReport(int roleId, int area) {
        if (roleId > 0 && GameData.getInstance().knockoutData != null && GameData.getInstance().knockoutData[area] != null) {
            int index = 0;
            // Scans stage 0 for the first row with this id. The break after the switch ends the
            // scan even when no line was added, so a role in rows 8 and above of stage 0 gets no
            // stage-0 line.
            while (GameData.getInstance().knockoutData[area][0] != null && index < GameData.getInstance().knockoutData[area][0].length) {
                if (GameData.getInstance().knockoutData[area][0][index] == null
                        || Integer.parseInt(GameData.getInstance().knockoutData[area][0][index][0]) != roleId) {
                    index++;
                    continue;
                }
                switch (index) {
                    case 0:
                        // An even row's partner is the next row, which is checked for null first.
                        // An odd row's partner is the previous row.
                        if (GameData.getInstance().knockoutData[area][0][index + 1] != null) {
                            String[] report = this.battleReport;
                            String leftName = GameData.getInstance().knockoutData[area][0][index][1];
                            String leftScore = GameData.getInstance().knockoutData[area][0][index][7];
                            String rightScore = GameData.getInstance().knockoutData[area][0][index + 1][7];
                            String[][] round = GameData.getInstance().knockoutData[area][0];
                            // index moves to the partner only to read the partner's name for the
                            // right side. The scan ends right after, so the change does not affect
                            // it. A role at row 5 gives row 5's name and score, then row 4's score
                            // and name.
                            index++;
                            this.battleReport = CommonUtil.appendString(report,
                                    "\u516b\u5f3a\u8d5b " + leftName + " " + leftScore + " : " + rightScore + " " + round[index][1]);
                        }
                        break;
                    // Odd rows take the partner's score from the row before and then step index
                    // back for its name.
                    case 1:
                        {
                            String[] report = this.battleReport;
                            String leftName = GameData.getInstance().knockoutData[area][0][index][1];
                            String leftScore = GameData.getInstance().knockoutData[area][0][index][7];
                            String rightScore = GameData.getInstance().knockoutData[area][0][index - 1][7];
                            String[][] round = GameData.getInstance().knockoutData[area][0];
                            index--;
                            this.battleReport = CommonUtil.appendString(report,
                                    "\u516b\u5f3a\u8d5b " + leftName + " " + leftScore + " : " + rightScore + " " + round[index][1]);
                            break;
                        }
                    case 2:
                        if (GameData.getInstance().knockoutData[area][0][index + 1] != null) {
                            String[] report = this.battleReport;
                            String leftName = GameData.getInstance().knockoutData[area][0][index][1];
                            String leftScore = GameData.getInstance().knockoutData[area][0][index][7];
                            String rightScore = GameData.getInstance().knockoutData[area][0][index + 1][7];
                            String[][] round = GameData.getInstance().knockoutData[area][0];
                            index++;
                            this.battleReport = CommonUtil.appendString(report,
                                    "\u516b\u5f3a\u8d5b " + leftName + " " + leftScore + " : " + rightScore + " " + round[index][1]);
                        }
                        break;
                    case 3:
                        {
                            String[] report = this.battleReport;
                            String leftName = GameData.getInstance().knockoutData[area][0][index][1];
                            String leftScore = GameData.getInstance().knockoutData[area][0][index][7];
                            String rightScore = GameData.getInstance().knockoutData[area][0][index - 1][7];
                            String[][] round = GameData.getInstance().knockoutData[area][0];
                            index--;
                            this.battleReport = CommonUtil.appendString(report,
                                    "\u516b\u5f3a\u8d5b " + leftName + " " + leftScore + " : " + rightScore + " " + round[index][1]);
                            break;
                        }
                    case 4:
                        if (GameData.getInstance().knockoutData[area][0][index + 1] != null) {
                            String[] report = this.battleReport;
                            String leftName = GameData.getInstance().knockoutData[area][0][index][1];
                            String leftScore = GameData.getInstance().knockoutData[area][0][index][7];
                            String rightScore = GameData.getInstance().knockoutData[area][0][index + 1][7];
                            String[][] round = GameData.getInstance().knockoutData[area][0];
                            index++;
                            this.battleReport = CommonUtil.appendString(report,
                                    "\u516b\u5f3a\u8d5b " + leftName + " " + leftScore + " : " + rightScore + " " + round[index][1]);
                        }
                        break;
                    case 5:
                        {
                            String[] report = this.battleReport;
                            String leftName = GameData.getInstance().knockoutData[area][0][index][1];
                            String leftScore = GameData.getInstance().knockoutData[area][0][index][7];
                            String rightScore = GameData.getInstance().knockoutData[area][0][index - 1][7];
                            String[][] round = GameData.getInstance().knockoutData[area][0];
                            index--;
                            this.battleReport = CommonUtil.appendString(report,
                                    "\u516b\u5f3a\u8d5b " + leftName + " " + leftScore + " : " + rightScore + " " + round[index][1]);
                            break;
                        }
                    case 6:
                        if (GameData.getInstance().knockoutData[area][0][index + 1] != null) {
                            String[] report = this.battleReport;
                            String leftName = GameData.getInstance().knockoutData[area][0][index][1];
                            String leftScore = GameData.getInstance().knockoutData[area][0][index][7];
                            String rightScore = GameData.getInstance().knockoutData[area][0][index + 1][7];
                            String[][] round = GameData.getInstance().knockoutData[area][0];
                            index++;
                            this.battleReport = CommonUtil.appendString(report,
                                    "\u516b\u5f3a\u8d5b " + leftName + " " + leftScore + " : " + rightScore + " " + round[index][1]);
                        }
                        break;
                    case 7:
                        {
                            String[] report = this.battleReport;
                            String leftName = GameData.getInstance().knockoutData[area][0][index][1];
                            String leftScore = GameData.getInstance().knockoutData[area][0][index][7];
                            String rightScore = GameData.getInstance().knockoutData[area][0][index - 1][7];
                            String[][] round = GameData.getInstance().knockoutData[area][0];
                            index--;
                            this.battleReport = CommonUtil.appendString(report,
                                    "\u516b\u5f3a\u8d5b " + leftName + " " + leftScore + " : " + rightScore + " " + round[index][1]);
                            break;
                        }
                    default:
                        break;
                }
                // Only the first matching row of stage 0 is reported.
                break;
            }
            int semiIndex = 0;
            // Stage 1 follows the same pairing for rows 0-3, with the score in column 8.
            while (GameData.getInstance().knockoutData[area][1] != null && semiIndex < GameData.getInstance().knockoutData[area][1].length) {
                if (GameData.getInstance().knockoutData[area][1][semiIndex] == null
                        || Integer.parseInt(GameData.getInstance().knockoutData[area][1][semiIndex][0]) != roleId) {
                    semiIndex++;
                    continue;
                }
                switch (semiIndex) {
                    case 0:
                        if (GameData.getInstance().knockoutData[area][1][semiIndex + 1] != null) {
                            String[] report = this.battleReport;
                            String leftName = GameData.getInstance().knockoutData[area][1][semiIndex][1];
                            String leftScore = GameData.getInstance().knockoutData[area][1][semiIndex][8];
                            String rightScore = GameData.getInstance().knockoutData[area][1][semiIndex + 1][8];
                            String[][] round = GameData.getInstance().knockoutData[area][1];
                            semiIndex++;
                            this.battleReport = CommonUtil.appendString(report,
                                    "\u56db\u5f3a\u8d5b " + leftName + " " + leftScore + " : " + rightScore + " " + round[semiIndex][1]);
                        }
                        break;
                    case 1:
                        {
                            String[] report = this.battleReport;
                            String leftName = GameData.getInstance().knockoutData[area][1][semiIndex][1];
                            String leftScore = GameData.getInstance().knockoutData[area][1][semiIndex][8];
                            String rightScore = GameData.getInstance().knockoutData[area][1][semiIndex - 1][8];
                            String[][] round = GameData.getInstance().knockoutData[area][1];
                            semiIndex--;
                            this.battleReport = CommonUtil.appendString(report,
                                    "\u56db\u5f3a\u8d5b " + leftName + " " + leftScore + " : " + rightScore + " " + round[semiIndex][1]);
                            break;
                        }
                    case 2:
                        if (GameData.getInstance().knockoutData[area][1][semiIndex + 1] != null) {
                            String[] report = this.battleReport;
                            String leftName = GameData.getInstance().knockoutData[area][1][semiIndex][1];
                            String leftScore = GameData.getInstance().knockoutData[area][1][semiIndex][8];
                            String rightScore = GameData.getInstance().knockoutData[area][1][semiIndex + 1][8];
                            String[][] round = GameData.getInstance().knockoutData[area][1];
                            semiIndex++;
                            this.battleReport = CommonUtil.appendString(report,
                                    "\u56db\u5f3a\u8d5b " + leftName + " " + leftScore + " : " + rightScore + " " + round[semiIndex][1]);
                        }
                        break;
                    case 3:
                        {
                            String[] report = this.battleReport;
                            String leftName = GameData.getInstance().knockoutData[area][1][semiIndex][1];
                            String leftScore = GameData.getInstance().knockoutData[area][1][semiIndex][8];
                            String rightScore = GameData.getInstance().knockoutData[area][1][semiIndex - 1][8];
                            String[][] round = GameData.getInstance().knockoutData[area][1];
                            semiIndex--;
                            this.battleReport = CommonUtil.appendString(report,
                                    "\u56db\u5f3a\u8d5b " + leftName + " " + leftScore + " : " + rightScore + " " + round[semiIndex][1]);
                            break;
                        }
                    default:
                        break;
                }
                break;
            }
            // The final stage returns from inside the switch, so the first matching row always
            // ends the method, even at an index above 1.
            for (int finalIndex = 0; GameData.getInstance().knockoutData[area][2] != null
                    && finalIndex < GameData.getInstance().knockoutData[area][2].length; finalIndex++) {
                if (GameData.getInstance().knockoutData[area][2][finalIndex] != null
                        && Integer.parseInt(GameData.getInstance().knockoutData[area][2][finalIndex][0]) == roleId) {
                    switch (finalIndex) {
                        case 0:
                            if (GameData.getInstance().knockoutData[area][2][finalIndex + 1] != null) {
                                String[] report = this.battleReport;
                                String leftName = GameData.getInstance().knockoutData[area][2][finalIndex][1];
                                String leftScore = GameData.getInstance().knockoutData[area][2][finalIndex][9];
                                String rightScore = GameData.getInstance().knockoutData[area][2][finalIndex + 1][9];
                                String[][] round = GameData.getInstance().knockoutData[area][2];
                                finalIndex++;
                                this.battleReport = CommonUtil.appendString(report,
                                        "\u51b3\u8d5b " + leftName + " " + leftScore + " : " + rightScore + " " + round[finalIndex][1]);
                            }
                            // Row 0 pairs with row 1. Without a row 1 no final line is added, but
                            // the method still returns here.
                            return;
                        case 1:
                            {
                                String[] report = this.battleReport;
                                String leftName = GameData.getInstance().knockoutData[area][2][finalIndex][1];
                                String leftScore = GameData.getInstance().knockoutData[area][2][finalIndex][9];
                                String rightScore = GameData.getInstance().knockoutData[area][2][finalIndex - 1][9];
                                String[][] round = GameData.getInstance().knockoutData[area][2];
                                finalIndex--;
                                this.battleReport = CommonUtil.appendString(report,
                                        "\u51b3\u8d5b " + leftName + " " + leftScore + " : " + rightScore + " " + round[finalIndex][1]);
                                return;
                            }
                        default:
                            return;
                    }
                }
            }
            return;
        }
    }

    /**
     * Bridge to showResultDialog, the wide versus list.
     */
    static void callCreateVersusList(CrossServerContestView view, String[] left, String[] right) {
        view.showResultDialog(left, right);
    }

    /**
     * Bridge to applySchedule for replies handled outside this class.
     */
    static void callApplySchedule(JSONArray array) {
        applySchedule(array);
    }

    /**
     * Builds a 320x250 list at (250,160) with the compact VersusInfoPanel geometry. It replaces
     * guessList in the same way as showResultDialog.
     */
    private void createCompactVersusList(String[] left, String[] right) {
        guessList = new ButtonListener(getContext());
        guessList.setSize(320, 250);
        guessList.setSpacing(0);
        guessList.setPosition(250, 160);
        VersusInfoPanel row = new VersusInfoPanel(this, getContext(), left, right, 300, 63, 233);
        guessList.addItem(row);
    }

    /**
     * Returns a new array one longer, with record at index 0 and the old entries after it. Because
     * applyGuessRecords uses this, the last JSON row ends up first.
     */
    private static BattleRecord2[] prependRecord(BattleRecord2[] records, BattleRecord2 record) {
        BattleRecord2[] result;
        if (records == null) {
            result = new BattleRecord2[]{record};
        } else {
            result = new BattleRecord2[records.length + 1];
            System.arraycopy(records, 0, result, 1, records.length);
            result[0] = record;
        }
        return result;
    }

    /**
     * Resets every popup flag, the stage selection (all -1) and the cached champion head, then
     * takes the own role and total power. The result list is rebuilt for the role's joined area
     * and set to null otherwise. The parameter shadows the field, hence this.curArea.
     */
    private void enterArea(int curArea) {
        showMyGuess = false;
        showRecord = false;
        showRanking = false;
        showRewards = false;
        showPlayerInfo = false;
        showResultInfo = false;
        championHeadImage = null;
        role = GameData.getInstance().teamRoles[GameData.selfIndex];
        totalPower = GameData.getInstance().sumPower(GameData.getInstance().teamRoles);
        this.curArea = curArea;
        matchType = -1;
        guessTurn = -1;
        matchIndex = -1;
        // For the joined area createResultList runs, and if GameData has no results it leaves the
        // previous list in place.
        if (this.curArea == role.joinedArea) {
            createResultList();
        } else {
            battleResultList = null;
        }
        // State 0 makes the next onDraw call loadImages, which selects state 1 or 2 from the
        // schedule and data.
        state = 0;
    }

    /**
     * Sends knockout-list request 3105 with the area as a byte. requestMode is copied into the
     * listener's mode field, and loadImages passes 1.
     */
    final void requestGuessList(int area, int requestMode) {
        try {
            waitingResponse = true;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            out.writeShort(3105);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            out.writeByte(area);
            StrideFightResponseListener listener = new StrideFightResponseListener(this);
            // Set on the listener before sending.
            listener.mode = requestMode;
            NetRequest.send(3105, stream.toByteArray(), listener,
                    "\u53d1\u9001\u83b7\u53d6\u6dd8\u6c70\u8d5b\u6570\u636e\u7684\u8bf7\u6c42", true);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    static void callBuildBattleReport(CrossServerContestView view, int roleId, int area) {
        view.buildBattleReport(roleId, area);
    }

    /**
     * Reads the schedule array and derives every stage time from it, then updates function entry
     * 77 and the reminder timer. Slots: 0 edition, 2 sign-up start, 3 sign-up length, 4 confirm, 5
     * preliminary, 6 wait, 7 knockout prep, 8 round interval, 9 match interval, 10 bonus level, 11
     * top-4 offset, 12 final offset. optLong and optInt return 0 for missing slots, so a short
     * array collapses later times onto earlier ones instead of failing.
     */
    private static void applySchedule(JSONArray array) {
        // Cleared here. applyData, which calls this method first, sets it again from slot 2 of the
        // same reply.
        GameData.getInstance().teamRoles[GameData.selfIndex].joined = false;
        GameData.getInstance().guessRound = 0;
        for (int i = 0; GameData.getInstance().areaSignupCounts != null && i < GameData.getInstance().areaSignupCounts.length; i++) {
            // Zeroed because applyData adds the new counts with +=. Without this reset, each reply
            // would stack on the one before.
            GameData.getInstance().areaSignupCounts[i][0] = 0;
        }
        signupStart = array.optLong(2);
        // Slot 3 holds a length, so it is added to the start: start 10000 with length 3600 gives
        // signupEnd 13600.
        signupEnd = array.optLong(3) + signupStart;
        confirmDuration = array.optLong(4);
        prelimDuration = array.optLong(5);
        waitDuration = array.optLong(6);
        knockoutPrepDuration = array.optLong(7);
        top4Offset = array.optLong(11);
        finalOffset = array.optLong(12);
        roundInterval = array.optLong(8);
        matchInterval = array.optLong(9);
        // The bonus level that buildRewardMessage and the rewards popup apply to base amounts.
        GameData.getInstance().teamRoles[GameData.selfIndex].rewardBonusLevel = array.optInt(10);
        GameData.getInstance().teamRoles[GameData.selfIndex].edition = array.optInt(0);
        // Continuing the example, confirm 600 and preliminary 1800 give prelimStartTime 16000.
        prelimStartTime = signupEnd + confirmDuration + prelimDuration;
        // With prep 400 the first top-8 round is at 16400, and each later round adds
        // roundInterval.
        top8Round1Time = prelimStartTime + knockoutPrepDuration;
        top8Round2Time = top8Round1Time + roundInterval;
        top8Round3Time = top8Round2Time + roundInterval;
        top8Round4Time = top8Round3Time + roundInterval;
        top8Round5Time = top8Round4Time + roundInterval;
        Log.d("NN", "\u6dd8\u6c70\u8d5b\u7b49\u5f85\u5e02\u573a===========" + CommonUtil.formatClock(roundInterval));
        Log.d("NN",
                "\u5f00\u59cb\u65f6\u95f4\uff1a" + CommonUtil.formatDateTime(signupStart) + "\u62a5\u540d\u65f6\u957f:"
                + CommonUtil.formatClock(array.optLong(3)) + "\u6dd8\u6c70\u8d5b\u51c6\u5907\u65f6\u957f\uff1a"
                + CommonUtil.formatClock(knockoutPrepDuration));
        Log.d("NN",
                "\u516b\u5f3a\u7b2c\u4e00\u5c40\u65f6\u95f4\uff1a" + CommonUtil.formatDateTime(top8Round1Time)
                + "\u516b\u5f3a\u7b2c\u4e8c\u5c40\u65f6\u95f4\uff1a" + CommonUtil.formatDateTime(top8Round2Time)
                + "\u516b\u5f3a\u7b2c\u4e09\u5c40\u65f6\u95f4\uff1a" + CommonUtil.formatDateTime(top8Round3Time)
                + "\u516b\u5f3a\u7b2c\u56db\u5c40\u65f6\u95f4\uff1a" + CommonUtil.formatDateTime(top8Round4Time)
                + "\u516b\u5f3a\u7b2c\u4e94\u5c40\u65f6\u95f4\uff1a" + CommonUtil.formatDateTime(top8Round5Time));
        // Measured from the first top-8 round. Stage times stay in increasing order only while
        // top4Offset is larger than four round intervals, and onDraw's scan of scheduleTimes
        // relies on increasing order.
        top4Round1Time = top8Round1Time + top4Offset;
        top4Round2Time = top4Round1Time + roundInterval;
        top4Round3Time = top4Round2Time + roundInterval;
        top4Round4Time = top4Round3Time + roundInterval;
        top4Round5Time = top4Round4Time + roundInterval;
        Log.d("NN",
                "\u56db\u5f3a\u7b2c\u4e00\u5c40\u65f6\u95f4\uff1a" + CommonUtil.formatDateTime(top4Round1Time)
                + "\u56db\u5f3a\u7b2c\u4e8c\u5c40\u65f6\u95f4\uff1a" + CommonUtil.formatDateTime(top4Round2Time)
                + "\u56db\u5f3a\u7b2c\u4e09\u5c40\u65f6\u95f4\uff1a" + CommonUtil.formatDateTime(top4Round3Time)
                + "\u56db\u5f3a\u7b2c\u56db\u5c40\u65f6\u95f4\uff1a" + CommonUtil.formatDateTime(top4Round4Time)
                + "\u56db\u5f3a\u7b2c\u4e94\u5c40\u65f6\u95f4\uff1a" + CommonUtil.formatDateTime(top4Round5Time));
        // The final is likewise measured from the first top-4 round.
        finalRound1Time = top4Round1Time + finalOffset;
        finalRound2Time = finalRound1Time + roundInterval;
        finalRound3Time = finalRound2Time + roundInterval;
        finalRound4Time = finalRound3Time + roundInterval;
        finalRound5Time = finalRound4Time + roundInterval;
        Log.d("NN",
                "\u51b3\u8d5b\u7b2c\u4e00\u5c40\u65f6\u95f4\uff1a" + CommonUtil.formatDateTime(finalRound1Time)
                + "\u51b3\u8d5b\u7b2c\u4e8c\u5c40\u65f6\u95f4\uff1a" + CommonUtil.formatDateTime(finalRound2Time)
                + "\u51b3\u8d5b\u7b2c\u4e09\u5c40\u65f6\u95f4\uff1a" + CommonUtil.formatDateTime(finalRound3Time)
                + "\u51b3\u8d5b\u7b2c\u56db\u5c40\u65f6\u95f4\uff1a" + CommonUtil.formatDateTime(finalRound4Time)
                + "\u51b3\u8d5b\u7b2c\u4e94\u5c40\u65f6\u95f4\uff1a" + CommonUtil.formatDateTime(finalRound5Time));
        // During the sign-up window function entry 77 is shown. applyData hides it again when the
        // reply says the role has already joined.
        if (signupStart < GameData.getServerTime() && GameData.getServerTime() < signupEnd) {
            PowerPanel.getCurrent().setFunctionVisible(77, true);
        }
        // Called last, so the reminder sees the times just derived.
        scheduleReminder();
    }

    /**
     * Sends battle-result request 3106 with area, matchType and matchIndex as bytes, and sets the
     * listener's round for the stage of the match.
     */
    void requestBattleResult(boolean isFinal) {
        try {
            waitingResponse = true;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            out.writeShort(3106);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            out.writeByte(curArea);
            out.writeByte(matchType);
            out.writeByte(matchIndex);
            DebugLog.print("area=" + curArea + "type=" + matchType + "index=" + matchIndex);
            StrideFightResponseListener listener = new StrideFightResponseListener(this);
            // Types 3 and 5 give rounds 0 and 1, and type 7 gives round 2 only when isFinal. Every
            // other case leaves the listener's own default round.
            if (matchType == 3) {
                listener.round = 0;
            } else if (matchType == 5) {
                listener.round = 1;
            } else if (matchType == 7 && isFinal) {
                listener.round = 2;
            }
            NetRequest.send(3106, stream.toByteArray(), listener,
                    "\u53d1\u9001\u83b7\u53d6\u6218\u6597\u7ed3\u679c\u8bf7\u6c42", true);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Get-or-create without entering an area, for the login's push-listener registration.
     */
    public static CrossServerContestView getInstance(Context context) {
        if (instance == null) {
            instance = new CrossServerContestView(context);
        }
        return instance;
    }

    /**
     * Returns null before async or getInstance(Context) has run.
     */
    public static CrossServerContestView getInstance() {
        return instance;
    }

    /**
     * Returns slotButton1..14 for slot 1..14 and null for any other value. It also returns null
     * before loadImages has created the buttons.
     */
    Button2 getMatchButton(int slot) {
        Button2 button = null;
        if (slot > 0) {
            switch (slot) {
                case 1:
                    button = slotButton1;
                    break;
                case 2:
                    button = slotButton2;
                    break;
                case 3:
                    button = slotButton3;
                    break;
                case 4:
                    button = slotButton4;
                    break;
                case 5:
                    button = slotButton5;
                    break;
                case 6:
                    button = slotButton6;
                    break;
                case 7:
                    button = slotButton7;
                    break;
                case 8:
                    button = slotButton8;
                    break;
                case 9:
                    button = slotButton9;
                    break;
                case 10:
                    button = slotButton10;
                    break;
                case 11:
                    button = slotButton11;
                    break;
                case 12:
                    button = slotButton12;
                    break;
                case 13:
                    button = slotButton13;
                    break;
                case 14:
                    button = slotButton14;
                    break;
                default:
                    break;
            }
        }
        return button;
    }

    /**
     * Rebuilds guessRecords from scratch. Rows that are not arrays or have fewer than 7 entries
     * are skipped, and column 3 is never read. Column 0 is compared with competitor ids, 1 is
     * shown in the history popup, 2 and 5 are flags, 4 is the turn (3, 5 or 7) and 6 is used as an
     * area index.
     */
    private static void applyGuessRecords(JSONArray array) {
        Log.d("NN", array + "============\u7ade\u731c\u6570\u636e");
        guessRecords = null;
        for (int i = 0; i < array.length(); i++) {
            JSONArray row = array.optJSONArray(i);
            // Each stored record is a new object, so guessRecords never holds a null entry from
            // this method.
            if (row != null && row.length() >= 7) {
                BattleRecord2 record = new BattleRecord2();
                record.score = row.optInt(0);
                record.round = row.optInt(1);
                record.finished = row.optInt(2) != 0;
                record.turn = row.optInt(4);
                record.surrendered = row.optInt(5) != 0;
                record.damage = row.optInt(6);
                // Prepending leaves the last JSON row at index 0.
                guessRecords = prependRecord(guessRecords, record);
            }
        }
    }

    /**
     * Constant passed as the second argument to every ImageLoader call and, negated, to
     * Graphics.createTextImage.
     */
    public static int getImageSize() {
        return 1077;
    }

    /**
     * Bridge to getMatchButton.
     */
    static Button2 callGetMatchButton(CrossServerContestView view, int slot) {
        return view.getMatchButton(slot);
    }

    private void updateMatchButtons(int slot) {
        switch (slot) {
            case 1:
                slotButton9.setImage(slotSelectedImage);
                slotButton9.setPressedImage(slotSelectedImage);
                slotButton10.setImage(slotMirroredImage);
                slotButton10.setPressedImage(slotSelectedMirroredImage);
                slotButton13.setImage(slotSelectedImage);
                slotButton13.setPressedImage(slotSelectedImage);
                break;
            case 2:
                slotButton9.setImage(slotMirroredImage);
                slotButton9.setPressedImage(slotSelectedMirroredImage);
                slotButton10.setImage(slotSelectedImage);
                slotButton10.setPressedImage(slotSelectedImage);
                slotButton13.setImage(slotSelectedImage);
                slotButton13.setPressedImage(slotSelectedImage);
                break;
            case 3:
                slotButton11.setImage(slotSelectedImage);
                slotButton11.setPressedImage(slotSelectedImage);
                slotButton12.setImage(slotMirroredImage);
                slotButton12.setPressedImage(slotSelectedMirroredImage);
                slotButton14.setImage(slotSelectedImage);
                slotButton14.setPressedImage(slotSelectedImage);
                break;
            case 4:
                slotButton11.setImage(slotMirroredImage);
                slotButton11.setPressedImage(slotSelectedMirroredImage);
                slotButton12.setImage(slotSelectedImage);
                slotButton12.setPressedImage(slotSelectedImage);
                slotButton14.setImage(slotSelectedImage);
                slotButton14.setPressedImage(slotSelectedImage);
                break;
            case 5:
                slotButton1.setImage(slotSelectedImage);
                slotButton1.setPressedImage(slotSelectedImage);
                slotButton2.setImage(slotMirroredImage);
                slotButton2.setPressedImage(slotSelectedMirroredImage);
                slotButton9.setImage(slotSelectedImage);
                slotButton9.setPressedImage(slotSelectedImage);
                break;
            case 6:
                slotButton1.setImage(slotMirroredImage);
                slotButton1.setPressedImage(slotSelectedMirroredImage);
                slotButton2.setImage(slotSelectedImage);
                slotButton2.setPressedImage(slotSelectedImage);
                slotButton9.setImage(slotSelectedImage);
                slotButton9.setPressedImage(slotSelectedImage);
                break;
            case 7:
                slotButton3.setImage(slotSelectedImage);
                slotButton3.setPressedImage(slotSelectedImage);
                slotButton4.setImage(slotMirroredImage);
                slotButton4.setPressedImage(slotSelectedMirroredImage);
                slotButton10.setImage(slotSelectedImage);
                slotButton10.setPressedImage(slotSelectedImage);
                break;
            case 8:
                slotButton3.setImage(slotMirroredImage);
                slotButton3.setPressedImage(slotSelectedMirroredImage);
                slotButton4.setImage(slotSelectedImage);
                slotButton4.setPressedImage(slotSelectedImage);
                slotButton10.setImage(slotSelectedImage);
                slotButton10.setPressedImage(slotSelectedImage);
                break;
            case 9:
                slotButton5.setImage(slotSelectedImage);
                slotButton5.setPressedImage(slotSelectedImage);
                slotButton6.setImage(slotMirroredImage);
                slotButton6.setPressedImage(slotSelectedMirroredImage);
                slotButton11.setImage(slotSelectedImage);
                slotButton11.setPressedImage(slotSelectedImage);
                break;
            case 10:
                slotButton5.setImage(slotMirroredImage);
                slotButton5.setPressedImage(slotSelectedMirroredImage);
                slotButton6.setImage(slotSelectedImage);
                slotButton6.setPressedImage(slotSelectedImage);
                slotButton11.setImage(slotSelectedImage);
                slotButton11.setPressedImage(slotSelectedImage);
                break;
            case 11:
                slotButton7.setImage(slotSelectedImage);
                slotButton7.setPressedImage(slotSelectedImage);
                slotButton8.setImage(slotMirroredImage);
                slotButton8.setPressedImage(slotSelectedMirroredImage);
                slotButton12.setImage(slotSelectedImage);
                slotButton12.setPressedImage(slotSelectedImage);
                break;
            case 12:
                slotButton7.setImage(slotMirroredImage);
                slotButton7.setPressedImage(slotSelectedMirroredImage);
                slotButton8.setImage(slotSelectedImage);
                slotButton8.setPressedImage(slotSelectedImage);
                slotButton12.setImage(slotSelectedImage);
                slotButton12.setPressedImage(slotSelectedImage);
                break;
            default:
                break;
        }
    }

    /**
     * Sends partner request 3110 with the role id and server id as ints.
     */
    final void requestPartner(int roleId, int serverId) {
        try {
            waitingResponse = true;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            out.writeShort(3110);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            out.writeInt(roleId);
            out.writeInt(serverId);
            Log.d("NN", "roleId = " + roleId + "serverId = " + serverId);
            NetRequest.send(3110, stream.toByteArray(), new StrideFightResponseListener(this),
                    "\u53d1\u9001\u83b7\u53d6\u4f19\u4f34\u6570\u636e\u7684\u8bf7\u6c42", true);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    void markGuessSlot(int index) {
        int slot = 0;
        switch (index) {
            case 0:
                slot = 5;
                break;
            case 1:
                slot = 6;
                break;
            case 2:
                slot = 7;
                break;
            case 3:
                slot = 8;
                break;
            case 4:
                slot = 9;
                break;
            case 5:
                slot = 10;
                break;
            case 6:
                slot = 11;
                break;
            case 7:
                slot = 12;
                break;
            case 8:
                slot = 1;
                break;
            case 9:
                slot = 2;
                break;
            case 10:
                slot = 3;
                break;
            case 11:
                slot = 4;
                break;
            default:
                break;
        }
        // slot stays 0 for unmapped indexes, so nothing is appended.
        if (slot > 0) {
            selectedSlots = CommonUtil.appendInt(selectedSlots, slot);
            updateMatchButtons(slot);
        }
    }

    /**
     * A second-round row: rows 8–11 follow the eight first-round rows in markGuessSlot.
     */
    void markSemifinalGuessSlot(int index) {
        markGuessSlot(index + 8);
    }

    /**
     * Bridge to updateMatchButtons.
     */
    static void callUpdateMatchButtons(CrossServerContestView view, int slot) {
        view.updateMatchButtons(slot);
    }

    /**
     * Reads /data/cross1v1.txt and parses two tab-separated sections, each ending at "end".
     * stridserver rows fill the reward arrays and downpour rows the bet arrays. A missing section
     * leaves its arrays null. Reward rows need at least 3 columns and downpour rows at least 6.
     */
    public static void loadConfig() {
        String text = GameUtil.readTextFile("/data/cross1v1.txt");
        String[][] rewardRows = GameUtil.parseSection(text, "stridserver:", "end", null, "\t");
        String[][] downpourRows = GameUtil.parseSection(text, "downpour:", "end", null, "\t");
        // Runs after parsing but before filling. The append helpers grow whatever array already
        // exists, so without clearing, a second load would add to the first one's data.
        clearConfig();
        if (rewardRows != null) {
            // Sized up front, while the key arrays grow by one per row, so index i matches in
            // both.
            rewardTables = new int[rewardRows.length][][];
            for (int i = 0; i < rewardRows.length; i++) {
                // The middle column uses '|' between items and ',' between an item's kind and
                // amount.
                rewardKeys = GameUtil.appendByte(rewardKeys, GameUtil.parseByte(rewardRows[i][0]));
                rewardTables[i] = GameUtil.parseIntMatrix(rewardRows[i][1], "|", ",");
                rewardExtras = GameUtil.appendByte(rewardExtras, GameUtil.parseByte(rewardRows[i][2]));
            }
        }
        if (downpourRows != null) {
            for (int i = 0; i < downpourRows.length; i++) {
                downpourIds = GameUtil.appendByte(downpourIds, GameUtil.parseByte(downpourRows[i][0]));
                finalBets = GameUtil.appendInt(finalBets, GameUtil.parseInt(downpourRows[i][1]));
                top4Bets = GameUtil.appendInt(top4Bets, GameUtil.parseInt(downpourRows[i][2]));
                top8Bets = GameUtil.appendInt(top8Bets, GameUtil.parseInt(downpourRows[i][3]));
                rangeMin = GameUtil.appendInt(rangeMin, GameUtil.parseInt(downpourRows[i][4]));
                rangeMax = GameUtil.appendInt(rangeMax, GameUtil.parseInt(downpourRows[i][5]));
            }
        }
    }

    /**
     * For each stage-0 row holding this role id: in state 2 it plays the effect through
     * addEffectByIndex, otherwise it marks the line through markGuessSlot. Precondition:
     * knockoutData and knockoutData[curArea][0] are non-null, because only the area entry is
     * tested here.
     */
    private void refreshRound1Results(int roleId) {
        for (int i = 0; GameData.getInstance().knockoutData[curArea] != null && i < GameData.getInstance().knockoutData[curArea][0].length; i++) {
            if (GameData.getInstance().knockoutData[curArea][0][i] != null
                    && Integer.parseInt(GameData.getInstance().knockoutData[curArea][0][i][0]) == roleId) {
                // The same rows are animated in the bracket view and only marked in other states.
                if (state == 2) {
                    addEffectByIndex(i, GameData.getInstance().knockoutData[curArea][0][i][1]);
                } else {
                    markGuessSlot(i);
                }
            }
        }
    }

    /**
     * Bridge to requestBattleResult.
     */
    static void callRequestBattleResult(CrossServerContestView view, boolean isFinal) {
        view.requestBattleResult(isFinal);
    }

    /**
     * Bridge to buildRewardMessage.
     */
    static String callBuildRewardMessage(CrossServerContestView view, boolean grant) {
        return view.buildRewardMessage(grant);
    }

    /** Schedules the next reminder timer for the upcoming stage of the contest. */
    public static void scheduleReminder() {
        // Nothing is scheduled when GameData has no instance or once the final has started.
        if (GameData.getInstance() != null && GameData.getServerTime() < finalRound1Time) {
            long triggerTime;
            // Worked case with signupStart 1,000,000 and signupEnd 5,000,000. At 1,030,000 the
            // time is within 600000 of the start, so the trigger is the start plus 60000,
            // 1,060,000. At 2,000,000 the trigger is signupEnd minus 600000, 4,400,000. At
            // 4,700,000 the trigger is prelimStartTime.
            if (GameData.getServerTime() < signupEnd) {
                if (GameData.getServerTime() < signupStart + 600000L) {
                    triggerTime = signupStart + 60000L;
                } else if (GameData.getServerTime() + 600000L < signupEnd) {
                    triggerTime = signupEnd - 600000L;
                } else {
                    triggerTime = prelimStartTime;
                }
            } else if (GameData.getServerTime() < prelimStartTime) {
                triggerTime = prelimStartTime;
            } else if (GameData.getServerTime() < top8Round1Time) {
                // Within the last 600000 before the first top-8 round, the reminder moves on to
                // 600000 before the first top-4 round.
                if (GameData.getServerTime() + 600000L < top8Round1Time) {
                    triggerTime = top8Round1Time - 600000L;
                } else {
                    triggerTime = top4Round1Time - 600000L;
                }
            } else if (GameData.getServerTime() < top4Round1Time) {
                if (GameData.getServerTime() + 600000L < top4Round1Time) {
                    triggerTime = top4Round1Time - 600000L;
                } else {
                    triggerTime = finalRound1Time - 600000L;
                }
            } else if (GameData.getServerTime() < finalRound1Time && GameData.getServerTime() + 600000L < finalRound1Time) {
                triggerTime = finalRound1Time - 600000L;
            } else {
                triggerTime = 0L;
            }
            // A trigger of 0 means no reminder at all.
            if (triggerTime > 0L) {
                Log.d("NN",
                        "\u5f00\u59cb\u65f6\u95f4\uff1a===" + CommonUtil.formatClock(triggerTime - GameData.getServerTime()));
                // The timer is created once, kept in GameData and later only reset, so repeated
                // calls never stack timers.
                if (GameData.getInstance().crossServerTimer == null) {
                    GameData.getInstance().crossServerTimer = new Countdown(DialogManager.getInstance(),
                            triggerTime - GameData.getServerTime(), new CountdownTimerTask());
                    DialogManager.getInstance().add(GameData.getInstance().crossServerTimer);
                } else {
                    GameData.getInstance().crossServerTimer.reset(triggerTime - GameData.getServerTime());
                }
            }
        }
    }

    private void refreshRound2Results(int roleId) {
        for (int i = 0; GameData.getInstance().knockoutData[curArea] != null && i < GameData.getInstance().knockoutData[curArea][1].length; i++) {
            if (GameData.getInstance().knockoutData[curArea][1][i] != null
                    && Integer.parseInt(GameData.getInstance().knockoutData[curArea][1][i][0]) == roleId) {
                if (state == 2) {
                    addEffectByIndex(i + 8, GameData.getInstance().knockoutData[curArea][1][i][1]);
                } else {
                    markGuessSlot(i + 8);
                }
            }
        }
    }

    /**
     * Bridge to refreshRound2Results.
     */
    static void callRefreshRound2Results(CrossServerContestView view, int roleId) {
        view.refreshRound2Results(roleId);
    }

    /**
     * Bridge to refreshRound1Results.
     */
    static void callRefreshRound1Results(CrossServerContestView view, int roleId) {
        view.refreshRound1Results(roleId);
    }

    /**
     * Sends battle-log request 3108 with the log id as an int.
     */
    final void requestBattleLog(int id) {
        try {
            waitingResponse = true;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            out.writeShort(3108);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            out.writeInt(id);
            NetRequest.send(3108, stream.toByteArray(), new StrideFightResponseListener(this), "\u83b7\u53d6\u6218\u6597\u65e5\u5fd7",
                    true);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Sends guess request 3102 for a role id.
     */
    final void requestGuess(int roleId) {
        try {
            waitingResponse = true;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            out.writeShort(3102);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            out.writeInt(roleId);
            StrideFightResponseListener listener = new StrideFightResponseListener(this);
            // The listener keeps the guessed id alongside the reply.
            listener.opponentId = roleId;
            NetRequest.send(3102, stream.toByteArray(), listener,
                    "\u53d1\u9001\u7ade\u731c\u8bf7\u6c42 roleId=" + roleId, true);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Sends bout request 3107 with area, matchType, matchIndex and bout as bytes.
     */
    final void requestBoutData(int bout) {
        try {
            waitingResponse = true;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            out.writeShort(3107);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            out.writeByte(curArea);
            out.writeByte(matchType);
            out.writeByte(matchIndex);
            // writeByte keeps only the low 8 bits, so a matchType or matchIndex still at -1 goes
            // out as 0xFF.
            out.writeByte(bout);
            DebugLog.print("curArea=" + curArea + "type=" + matchType + "index=" + matchIndex + "bout=" + bout);
            NetRequest.send(3107, stream.toByteArray(), new StrideFightResponseListener(this),
                    "\u53d1\u9001\u83b7\u53d6\u6218\u6597\u6570\u636e\u8bf7\u6c42", true);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * One-time setup guarded by bgImage1: it loads every image, creates the buttons with their
     * listeners, copies the schedule and clears the slot texts. It also sends the ranking (3104)
     * and knockout-list (3105) requests. Later calls skip all of this until releaseResources
     * clears bgImage1. The last block runs on every call and picks the state.
     */
    void loadImages() {
        if (this.bgImage1 == null) {
            this.bgImage1 = ImageLoader.load("/ui/kfdtbg01.jpg", getImageSize());
            bgImage2 = ImageLoader.load("/ui/kfdtbg02.jpg", getImageSize());
            bgImage3 = ImageLoader.load("/ui/kfdtbg03.jpg", getImageSize());
            bgImage4 = ImageLoader.load("/ui/kfdtbg04.jpg", getImageSize());
            popupBgImage = ImageLoader.load("/ui/bpzbg05.png", getImageSize());
            arrowImage = ImageLoader.load("/ui/login_arw.png", getImageSize());
            panelBgImage = ImageLoader.load("/ui/bpbg09.png", getImageSize());
            effectImage = ImageLoader.load("/ui/bpzbg03.png", getImageSize());
            frameArrowImage = ImageLoader.load("/ui/menu_arn_fr01.png", getImageSize());
            emptyHeadImage = ImageLoader.load("/ui/menu_ptheadroom.png", getImageSize());
            numberImage = ImageLoader.load("/battle/num.png", getImageSize());
            // Twelve equal cells side by side, so a 240-pixel strip gives cells 20 wide.
            numberWidth = numberImage.getWidth() / 12;
            numberHeight = numberImage.getHeight();
            // The schedule is copied now, so a schedule applied later is not seen here until the
            // next full load.
            if (scheduleTimes != null && scheduleTimes.length >= 15) {
                scheduleTimes[0] = top8Round1Time;
                scheduleTimes[1] = top8Round2Time;
                scheduleTimes[2] = top8Round3Time;
                scheduleTimes[3] = top8Round4Time;
                scheduleTimes[4] = top8Round5Time;
                scheduleTimes[5] = top4Round1Time;
                scheduleTimes[6] = top4Round2Time;
                scheduleTimes[7] = top4Round3Time;
                scheduleTimes[8] = top4Round4Time;
                scheduleTimes[9] = top4Round5Time;
                scheduleTimes[10] = finalRound1Time;
                scheduleTimes[11] = finalRound2Time;
                scheduleTimes[12] = finalRound3Time;
                scheduleTimes[13] = finalRound4Time;
                scheduleTimes[14] = finalRound5Time;
            }
            // Every slot text of this area is reset to the same placeholder that updateSlotStatus
            // looks for with contains.
            for (int i = 0; i < slotStatuses[curArea].length; i++) {
                slotStatuses[curArea][i] = "\u7a7a";
            }
            // Needs role from enterArea, because role.edition goes into the request.
            requestRankingData();
            slotImage = ImageLoader.load("/ui/menu_bg76.png", getImageSize());
            slotMirroredImage = ImageLoader.loadMirrored("/ui/menu_bg76.png", getImageSize(), true);
            slotSelectedImage = ImageLoader.load("/ui/menu_bg76slt.png", getImageSize());
            slotSelectedMirroredImage = ImageLoader.loadMirrored("/ui/menu_bg76slt.png", getImageSize(), true);
            // headFileName may return null, which leaves ownHeadImage null. Every draw of it
            // checks for null.
            String headFile = AttributeNames.headFileName(role.getNum());
            if (headFile != null) {
                ownHeadImage = ImageLoader.load("/head/" + headFile, getImageSize());
            }
            // Underline and two colours are set only to render the two text images, then white and
            // no underline are restored for normal drawing.
            paint.setUnderlineText(true);
            paint.setColor(-15162903);
            watchBattleText = Graphics.createTextImage("\u89c2\u770b\u6218\u6597", paint, -getImageSize());
            paint.setColor(-3795681);
            watchBattleTextUnderlined = Graphics.createTextImage("\u89c2\u770b\u6218\u6597", paint, -getImageSize());
            paint.setColor(-1);
            paint.setUnderlineText(false);
            helpImage = ImageLoader.load("/ui/menu_help01.png", getImageSize());
            helpPressedImage = ImageLoader.load("/ui/menu_help02.png", getImageSize());
            helpButton = new IconButton(getContext());
            helpButton.setImage(helpPressedImage);
            helpButton.setHighlightable(true);
            helpButton.setOnClickListener(new MapEntryTouchListener(this));
            closePressedImage = ImageLoader.load("/btn/menu_closepress.png", getImageSize());
            closeImage = ImageLoader.load("/btn/menu_close.png", getImageSize());
            // Buttons guarded by a null check survive releaseResources and are reused. The slot
            // buttons and claimRewardButton are recreated on every full load.
            if (alClose == null) {
                alClose = new Button2(getContext());
                alClose.setPressedImage(closePressedImage);
                alClose.setImage(closeImage);
                alClose.setEnabled(false);
                alClose.setOnClickListener(new ResetState(this));
            }
            if (amClose == null) {
                amClose = new Button2(getContext());
                amClose.setPressedImage(closePressedImage);
                amClose.setImage(closeImage);
                amClose.setEnabled(false);
                amClose.setOnClickListener(new ClearSelection(this));
            }
            returnImage = ImageLoader.load("/btn/menu_btn_rtn.png", getImageSize());
            returnPressedImage = ImageLoader.load("/btn/menu_btn_rtnpress.png", getImageSize());
            if (returnButton == null) {
                returnButton = new Button2(getContext());
                returnButton.setImage(returnImage);
                returnButton.setPressedImage(returnPressedImage);
                returnButton.setOnClickListener(new CloseAction(this));
            }
            buttonImage = ImageLoader.load("/btn/menu_btn01.png", getImageSize());
            buttonPressedImage = ImageLoader.load("/btn/menu_btn01press.png", getImageSize());
            if (viewBattleButton == null) {
                viewBattleButton = new Button2(getContext());
                viewBattleButton.setPressedImage(buttonPressedImage);
                viewBattleButton.setImage(buttonImage);
                viewBattleButton.setText("\u67e5\u770b");
                viewBattleButton.setEnabled(false);
                viewBattleButton.setOnClickListener(new ViewChampionMatch(this));
            }
            buttonMirroredImage = ImageLoader.loadMirrored("/btn/menu_btn01.png", getImageSize(), true);
            buttonPressedMirroredImage = ImageLoader.loadMirrored("/btn/menu_btn01press.png", getImageSize(), true);
            // Created with the mirrored images. The check below switches to the normal images only
            // when a claim is possible now.
            claimRewardButton = new Button2(getContext());
            claimRewardButton.setPressedImage(buttonPressedMirroredImage);
            claimRewardButton.setImage(buttonMirroredImage);
            claimRewardButton.setText("\u9886\u53d6");
            claimRewardButton.setOnClickListener(new UpdateAction(this));
            // The same test as tryClaimReward's success path and the last check in applyData:
            // joined, partnerList[0] 1, partnerList[1] 0, partnerList[2] >= 0, and a server time
            // past prelimStartTime.
            if (GameData.getInstance().teamRoles[GameData.selfIndex].partnerList != null
                    && GameData.getInstance().teamRoles[GameData.selfIndex].partnerList.length >= 3
                    && GameData.getInstance().teamRoles[GameData.selfIndex].joined
                    && GameData.getInstance().teamRoles[GameData.selfIndex].partnerList[0] == 1
                    && GameData.getInstance().teamRoles[GameData.selfIndex].partnerList[1] == 0
                    && GameData.getInstance().teamRoles[GameData.selfIndex].partnerList[2] >= 0
                    && GameData.getServerTime() > prelimStartTime) {
                claimRewardButton.setPressedImage(buttonPressedImage);
                claimRewardButton.setImage(buttonImage);
            }
            // Each slot button gets its own listener class. getMatchButton maps the numbers 1-14
            // back to these fields.
            slotButton1 = new Button2(getContext());
            slotButton1.setImage(slotImage);
            slotButton1.setPressedImage(slotSelectedImage);
            slotButton1.setOnClickListener(new HeroSlot0Click(this));
            slotButton2 = new Button2(getContext());
            slotButton2.setImage(slotImage);
            slotButton2.setPressedImage(slotSelectedImage);
            slotButton2.setOnClickListener(new HeroSlot1Click(this));
            slotButton3 = new Button2(getContext());
            slotButton3.setImage(slotImage);
            slotButton3.setPressedImage(slotSelectedImage);
            slotButton3.setOnClickListener(new HeroSlot2Click(this));
            slotButton4 = new Button2(getContext());
            slotButton4.setImage(slotImage);
            slotButton4.setPressedImage(slotSelectedImage);
            slotButton4.setOnClickListener(new PlayerInfo3ClickListener(this));
            slotButton5 = new Button2(getContext());
            slotButton5.setImage(slotImage);
            slotButton5.setPressedImage(slotSelectedImage);
            slotButton5.setOnClickListener(new PlayerInfo4ClickListener(this));
            slotButton6 = new Button2(getContext());
            slotButton6.setImage(slotImage);
            slotButton6.setPressedImage(slotSelectedImage);
            slotButton6.setOnClickListener(new LoadSlot5Click(this));
            slotButton7 = new Button2(getContext());
            slotButton7.setImage(slotImage);
            slotButton7.setPressedImage(slotSelectedImage);
            slotButton7.setOnClickListener(new LoadSlot6Click(this));
            slotButton8 = new Button2(getContext());
            slotButton8.setImage(slotImage);
            slotButton8.setPressedImage(slotSelectedImage);
            slotButton8.setOnClickListener(new LoadSlot7Click(this));
            slotButton9 = new Button2(getContext());
            slotButton9.setImage(slotImage);
            slotButton9.setPressedImage(slotSelectedImage);
            slotButton9.setOnClickListener(new RoundOneFirstMatch(this));
            slotButton10 = new Button2(getContext());
            slotButton10.setImage(slotImage);
            slotButton10.setPressedImage(slotSelectedImage);
            slotButton10.setOnClickListener(new RoundOneSecondMatch(this));
            slotButton11 = new Button2(getContext());
            slotButton11.setImage(slotImage);
            slotButton11.setPressedImage(slotSelectedImage);
            slotButton11.setOnClickListener(new RoundOneThirdMatch(this));
            slotButton12 = new Button2(getContext());
            slotButton12.setImage(slotImage);
            slotButton12.setPressedImage(slotSelectedImage);
            slotButton12.setOnClickListener(new RoundOneFourthMatch(this));
            slotButton13 = new Button2(getContext());
            slotButton13.setImage(slotImage);
            slotButton13.setPressedImage(slotSelectedImage);
            slotButton13.setOnClickListener(new RoundTwoFirstMatch(this));
            slotButton14 = new Button2(getContext());
            slotButton14.setImage(slotImage);
            slotButton14.setPressedImage(slotSelectedImage);
            slotButton14.setOnClickListener(new RoundTwoSecondMatch(this));
            // Both guess buttons start disabled. onDraw enables them frame by frame only when a
            // guess can be made.
            if (guessButtonA == null) {
                guessButtonA = new Button2(getContext());
                guessButtonA.setPressedImage(buttonPressedImage);
                guessButtonA.setImage(buttonImage);
                guessButtonA.setText("\u7ade\u731c");
                guessButtonA.setEnabled(false);
                guessButtonA.setOnClickListener(new ConfirmFirstChallenge(this));
            }
            if (guessButtonB == null) {
                guessButtonB = new Button2(getContext());
                guessButtonB.setPressedImage(buttonPressedImage);
                guessButtonB.setImage(buttonImage);
                guessButtonB.setText("\u7ade\u731c");
                guessButtonB.setEnabled(false);
                guessButtonB.setOnClickListener(new ConfirmSecondChallenge(this));
            }
            tab1Image = ImageLoader.load("/ui/kfdtbtn01.png", getImageSize());
            tab1PressedImage = ImageLoader.load("/ui/kfdtbtn01press.png", getImageSize());
            if (tab1Button == null) {
                tab1Button = new Button2(getContext());
                tab1Button.setPressedImage(tab1PressedImage);
                tab1Button.setImage(tab1Image);
                tab1Button.setOnClickListener(new ViewGuessGate(this));
            }
            tab2Image = ImageLoader.load("/ui/kfdtbtn02.png", getImageSize());
            tab2PressedImage = ImageLoader.load("/ui/kfdtbtn02press.png", getImageSize());
            if (tab2Button == null) {
                tab2Button = new Button2(getContext());
                tab2Button.setPressedImage(tab2PressedImage);
                tab2Button.setImage(tab2Image);
                tab2Button.setOnClickListener(new ViewBattleRecord(this));
            }
            tab4Image = ImageLoader.load("/ui/kfdtbtn04.png", getImageSize());
            tab4PressedImage = ImageLoader.load("/ui/kfdtbtn04press.png", getImageSize());
            if (tab4Button == null) {
                tab4Button = new Button2(getContext());
                tab4Button.setPressedImage(tab4PressedImage);
                tab4Button.setImage(tab4Image);
                tab4Button.setOnClickListener(new ShowRankingFlag(this));
            }
            tab3Image = ImageLoader.load("/ui/kfdtbtn03.png", getImageSize());
            tab3PressedImage = ImageLoader.load("/ui/kfdtbtn03press.png", getImageSize());
            if (tab3Button == null) {
                tab3Button = new Button2(getContext());
                tab3Button.setPressedImage(tab3PressedImage);
                tab3Button.setImage(tab3Image);
                tab3Button.setOnClickListener(new ShowRankingList(this));
            }
            // Entries are added in the order preliminary, knockout, final. The text set just
            // before is the first entry.
            stageSelector = new CheckBoxWidget(getContext());
            stageSelector.setArrowImage(arrowImage);
            stageSelector.setSize(90, 30);
            stageSelector.setOpen(false);
            stageSelector.setBackgroundVisible(false);
            stageSelector.setTextColor(-1);
            stageSelector.setPadding(8);
            stageSelector.setHighlightColor(-1258453);
            stageSelector.setSelectedText("\u9884\u9009\u8d5b");
            stageSelector.addItem("\u9884\u9009\u8d5b");
            stageSelector.addItem("\u6dd8\u6c70\u8d5b");
            stageSelector.addItem("\u51b3\u8d5b");
            stageSelector.setOnSelectListener(new TournamentTabListener(this));
            // Sent last, after every widget exists. requestRankingData above has already set
            // waitingResponse.
            requestGuessList(curArea, 1);
        }
        // State 1 while the first top-8 round has not started and no knockout data exists for the
        // area. Otherwise the second selector entry is shown and state 2 is used. Data that
        // arrived early forces state 2 even before the rounds start.
        if (GameData.getServerTime() <= top8Round1Time && (GameData.getInstance().knockoutData == null
                || GameData.getInstance().knockoutData[curArea] == null || GameData.getInstance().knockoutData[curArea].length <= 0)) {
            state = 1;
        } else {
            stageSelector.setSelectedText("\u6dd8\u6c70\u8d5b");
            state = 2;
        }
    }

    /**
     * Checks the claim conditions in order. It either sends the claim through requestClaimReward
     * or shows one of three texts: a common one for most failures, a separate one when
     * partnerList[1] is non-zero at or after prelimStartTime, and another when the role has not
     * joined. Flags [1,0,5] past prelimStartTime send request 3109, and flags [1,1,5] at the same
     * time show the separate text.
     */
    final void tryClaimReward() {
        if (GameData.getInstance().teamRoles[GameData.selfIndex].partnerList != null
                && GameData.getInstance().teamRoles[GameData.selfIndex].partnerList.length >= 3) {
            if (GameData.getInstance().teamRoles[GameData.selfIndex].joined) {
                if (GameData.getInstance().teamRoles[GameData.selfIndex].partnerList[0] == 1) {
                    if (GameData.getInstance().teamRoles[GameData.selfIndex].partnerList[1] == 0) {
                        if (GameData.getInstance().teamRoles[GameData.selfIndex].partnerList[2] >= 0) {
                            // Strictly after prelimStartTime. Exactly at that time the common text
                            // is shown.
                            if (GameData.getServerTime() > prelimStartTime) {
                                requestClaimReward();
                            } else {
                                MessageBox.show("\u63d0\u793a", "\u4e0d\u5728\u5956\u52b1\u9886\u53d6\u65f6\u95f4", null);
                            }
                        } else {
                            MessageBox.show("\u63d0\u793a", "\u4e0d\u5728\u5956\u52b1\u9886\u53d6\u65f6\u95f4", null);
                        }
                    } else if (GameData.getServerTime() < prelimStartTime) {
                        MessageBox.show("\u63d0\u793a", "\u4e0d\u5728\u5956\u52b1\u9886\u53d6\u65f6\u95f4", null);
                    } else {
                        MessageBox.show("\u63d0\u793a", "\u5df2\u9886\u53d6", null);
                    }
                } else {
                    MessageBox.show("\u63d0\u793a", "\u4e0d\u5728\u5956\u52b1\u9886\u53d6\u65f6\u95f4", null);
                }
            } else {
                MessageBox.show("\u63d0\u793a", "\u4f60\u6ca1\u6709\u53c2\u52a0\u672c\u6b21\u8de8\u670d\u6218", null);
            }
        } else {
            MessageBox.show("\u63d0\u793a", "\u4e0d\u5728\u5956\u52b1\u9886\u53d6\u65f6\u95f4", null);
        }
    }

    /**
     * Writes status texts into slots 8-13 of the current area according to where the server time
     * falls. Slots 0-7 are never touched here. At exactly top8Round5Time or top4Round1Time no
     * branch matches, because those bounds are strict, and the texts stay as they were.
     */
    final void updateSlotStatus() {
        int slot = 8;
        int guessed = 0;
        if (GameData.getInstance().knockoutData != null && GameData.getInstance().knockoutData[curArea] != null && slotStatuses != null
                && slotStatuses[curArea] != null && slotStatuses[curArea].length > 13) {
            // Synchronizes on the knockoutData array and checks it again inside the lock.
            synchronized (GameData.getInstance().knockoutData) {
                if (GameData.getInstance().knockoutData != null && GameData.getInstance().knockoutData[curArea] != null
                        && GameData.getInstance().knockoutData[curArea].length > 0) {
                    // Before the first top-8 round, slots 8-11 get one text if any guess record
                    // has turn 3, else a second text if guessRound is 3. If neither holds they
                    // keep their value.
                    if (GameData.getServerTime() < top8Round1Time && slotStatuses[curArea][8] != null) {
                        for (int i = 0; guessRecords != null && i < guessRecords.length; i++) {
                            if (guessRecords[i] != null && guessRecords[i].turn == 3) {
                                guessed = 1;
                            }
                        }
                        // slot starts at 8, so this covers slots 8 to 11.
                        for (; slot < 12; slot++) {
                            if (guessed != 0) {
                                slotStatuses[curArea][slot] = "\u5df2\u7ade\u731c";
                            } else if (GameData.getInstance().guessRound == 3) {
                                slotStatuses[curArea][slot] = "\u53ef\u7ade\u731c";
                            }
                        }
                    } else if (GameData.getServerTime() >= top8Round1Time && GameData.getServerTime() < top8Round5Time
                            && slotStatuses[curArea][8] != null) {
                        // During the top-8 rounds slots 8-11 all get a third, shared text.
                        for (int i = 8; i < 12; i++) {
                            slotStatuses[curArea][i] = "\u6fc0\u6218\u4e2d";
                        }
                    } else if (top8Round5Time < GameData.getServerTime() && GameData.getServerTime() < top4Round1Time
                            && GameData.getInstance().knockoutData[curArea].length > 1
                            && GameData.getInstance().knockoutData[curArea][1] != null
                            && GameData.getInstance().knockoutData[curArea][1].length > 0
                            && GameData.getInstance().knockoutData[curArea][1][0] != null && slotStatuses[curArea][12] != null) {
                        // Between the last top-8 round and the first top-4 round, with stage-1
                        // data present, slots 12 and 13 get the turn-5 texts in the same way.
                        for (int i = 0; guessRecords != null && i < guessRecords.length; i++) {
                            if (guessRecords[i] != null && guessRecords[i].turn == 5) {
                                guessed = 1;
                            }
                        }
                        if (guessed != 0) {
                            slotStatuses[curArea][12] = "\u5df2\u7ade\u731c";
                            slotStatuses[curArea][13] = "\u5df2\u7ade\u731c";
                        } else if (GameData.getInstance().guessRound == 5) {
                            slotStatuses[curArea][12] = "\u53ef\u7ade\u731c";
                            slotStatuses[curArea][13] = "\u53ef\u7ade\u731c";
                        }
                    } else if (top4Round1Time < GameData.getServerTime() && GameData.getServerTime() < top4Round5Time
                            && GameData.getInstance().knockoutData[curArea].length > 1
                            && GameData.getInstance().knockoutData[curArea][1] != null
                            && GameData.getInstance().knockoutData[curArea][1].length > 0
                            && GameData.getInstance().knockoutData[curArea][1][0] != null && slotStatuses[curArea][12] != null && (slotStatuses[curArea][12]
                            .contains("\u7a7a") || slotStatuses[curArea][12].contains("\u53ef\u7ade\u731c")
                            || slotStatuses[curArea][12].contains("\u5df2\u7ade\u731c"))) {
                        // During the top-4 rounds the centre slots switch to the shared text, but
                        // only when they hold the placeholder or one of the two guess texts, as
                        // the contains checks above require.
                        slotStatuses[curArea][12] = "\u6fc0\u6218\u4e2d";
                        slotStatuses[curArea][13] = "\u6fc0\u6218\u4e2d";
                    }
                }
            }
        }
    }

    /**
     * Builds a 250x220 list at (214,148) with one BattleResultPanel per GameData.battleResults
     * entry. When GameData has no results, battleResultList keeps whatever value it had.
     */
    final void createResultList() {
        int i = 0;
        if (GameData.getInstance().battleResults != null) {
            battleResultList = new ButtonListener(getContext());
            synchronized (battleResultList) {
                battleResultList.setSize(250, 220);
                battleResultList.setSpacing(0);
                battleResultList.setPosition(214, 148);
                for (; i < GameData.getInstance().battleResults.length; i++) {
                    BattleResultPanel item = new BattleResultPanel(this, getContext(), GameData.getInstance().battleResults[i]);
                    battleResultList.addItem(item);
                }
            }
        }
    }

    /**
     * Nulls every config array, so the append helpers in loadConfig start from empty.
     */
    private static void clearConfig() {
        rewardKeys = null;
        rewardTables = null;
        rewardExtras = null;
        downpourIds = null;
        finalBets = null;
        top4Bets = null;
        top8Bets = null;
        rangeMin = null;
        rangeMax = null;
    }

    /**
     * Rebuilds the line highlights from the area's role ids. Each of slots 0-7 whose id appears in
     * stage 1 gets line i+5, and each of slots 8-11 whose id appears in stage 2 gets line slot-7.
     * Every hit appends to selectedSlots and restyles the buttons. selectedSlots is not cleared
     * first, so repeated calls add duplicate entries, which onDraw draws again.
     */
    final void refreshBracketLines() {
        int slot = 8;
        for (int i = 0; areaRoundTypes != null && areaRoundTypes[curArea] != null && i < 8; i++) {
            for (int j = 0; GameData.getInstance().knockoutData != null && GameData.getInstance().knockoutData[curArea] != null
                    && GameData.getInstance().knockoutData[curArea].length >= 2 && GameData.getInstance().knockoutData[curArea][1] != null
                    && GameData.getInstance().knockoutData[curArea][1].length > 0
                    && j < GameData.getInstance().knockoutData[curArea][1].length; j++) {
                if (GameData.getInstance().knockoutData[curArea][1][j] != null
                        && GameData.getInstance().knockoutData[curArea][1][j].length > 0
                        && areaRoundTypes[curArea][i] == Integer.parseInt(GameData.getInstance().knockoutData[curArea][1][j][0])) {
                    int line;
                    switch (i) {
                        case 0:
                            line = 5;
                            selectedSlots = CommonUtil.appendInt(selectedSlots, 5);
                            break;
                        case 1:
                            line = 6;
                            selectedSlots = CommonUtil.appendInt(selectedSlots, 6);
                            break;
                        case 2:
                            line = 7;
                            selectedSlots = CommonUtil.appendInt(selectedSlots, 7);
                            break;
                        case 3:
                            selectedSlots = CommonUtil.appendInt(selectedSlots, 8);
                            line = 8;
                            break;
                        case 4:
                            line = 9;
                            selectedSlots = CommonUtil.appendInt(selectedSlots, 9);
                            break;
                        case 5:
                            line = 10;
                            selectedSlots = CommonUtil.appendInt(selectedSlots, 10);
                            break;
                        case 6:
                            line = 11;
                            selectedSlots = CommonUtil.appendInt(selectedSlots, 11);
                            break;
                        case 7:
                            line = 12;
                            selectedSlots = CommonUtil.appendInt(selectedSlots, 12);
                            break;
                        default:
                            line = 0;
                            break;
                    }
                    // line is 0 only in the unreachable default, and updateMatchButtons ignores 0.
                    updateMatchButtons(line);
                }
            }
        }
        // slot was left at 8, so this loop covers slots 8-11 against the stage-2 rows.
        for (; areaRoundTypes != null && areaRoundTypes[curArea] != null && slot < 12; slot++) {
            for (int j = 0; GameData.getInstance().knockoutData != null && GameData.getInstance().knockoutData[curArea] != null
                    && GameData.getInstance().knockoutData[curArea].length >= 3 && GameData.getInstance().knockoutData[curArea][2] != null
                    && GameData.getInstance().knockoutData[curArea][2].length > 0
                    && j < GameData.getInstance().knockoutData[curArea][2].length; j++) {
                if (GameData.getInstance().knockoutData[curArea][2][j] != null
                        && GameData.getInstance().knockoutData[curArea][2][j].length > 0
                        && areaRoundTypes[curArea][slot] == Integer.parseInt(GameData.getInstance().knockoutData[curArea][2][j][0])) {
                    int line;
                    switch (slot) {
                        case 8:
                            selectedSlots = CommonUtil.appendInt(selectedSlots, 1);
                            line = 1;
                            break;
                        case 9:
                            selectedSlots = CommonUtil.appendInt(selectedSlots, 2);
                            line = 2;
                            break;
                        case 10:
                            selectedSlots = CommonUtil.appendInt(selectedSlots, 3);
                            line = 3;
                            break;
                        case 11:
                            line = 4;
                            selectedSlots = CommonUtil.appendInt(selectedSlots, 4);
                            break;
                        default:
                            line = 0;
                            break;
                    }
                    updateMatchButtons(line);
                }
            }
        }
    }

    /**
     * Sends ranking request 3104 with the role's edition as an int and the area as a byte.
     */
    private void requestRankingData() {
        try {
            waitingResponse = true;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            out.writeShort(3104);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            out.writeInt(role.edition);
            out.writeByte(curArea);
            NetRequest.send(3104, stream.toByteArray(), new StrideFightResponseListener(this),
                    "\u53d1\u9001\u83b7\u53d6\u9884\u9009\u8d5b\u7684\u79ef\u5206\u6392\u884c  totalTime = " + role.edition
                    + ", curJoinArea = " + curArea, true);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Linear search of LoginView.serverRows for a row whose column 9 equals serverId, compared
     * with Objects.equals so nulls do not throw. It returns that row's column 1, or the empty
     * string when nothing matches. onDraw calls it for each drawn row every frame.
     */
    public String lookupLabel(String serverId) {
        String label;
        for (int i = 0; LoginView.serverRows != null && i < LoginView.serverRows.length; i++) {
            if (Objects.equals(LoginView.serverRows[i][9], serverId)) {
                label = LoginView.serverRows[i][1];
                return label;
            }
        }
        label = "";
        return label;
    }

    /**
     * Draws one frame. State 0 triggers loadImages first. State 5 draws only the battle playback
     * or a loading animation. Every other state draws the header (return, help, server time, next
     * stage), the own role panel and the tabs, then the stage body and selector, then each popup
     * whose flag is set, in a fixed order so later popups cover earlier ones.
     */
    @Override
    public void onDraw(GL10 gl) {
        if (isVisible()) {
            // Setup happens on the drawing path, so images and widgets exist by the time the stage
            // body below is drawn in the same frame.
            if (this.state == 0) {
                loadImages();
            }
            if (this.bgImage1 != null) {
                this.bgImage1.draw(gl, getX(), getY(), 20);
            }
            int gameW = Graphics.screenWidth();
            int gameH = Graphics.screenHeight();
            // State 5 replaces everything, popups included.
            if (this.state == 5) {
                if (battleScreen != null) {
                    battleScreen.draw(gl);
                } else if (CityScene.getInstance().mainAnim != null) {
                    // Frame 0 is scaled to fill the screen. Bounds [2] and [3] serve as its width
                    // and height, so a 400x240 frame on an 800x480 screen is drawn at scale 2.
                    CityScene.getInstance().mainAnim.setFrame(0);
                    short[] frameBounds = CityScene.getInstance().mainAnim.getFrameBounds();
                    if (frameBounds != null) {
                        short animW = frameBounds[2];
                        short animH = frameBounds[3];
                        float scaleX = (float) Graphics.screenWidth() / animW;
                        float scaleY = (float) Graphics.screenHeight() / animH;
                        CityScene.getInstance().mainAnim.draw(gl, scaleX, scaleY);
                    } else {
                        CityScene.getInstance().mainAnim.draw(gl);
                    }
                    CityScene.getInstance().drawWaitText(gl, "\u52a0\u8f7d\u4e2d", false);
                }
            } else {
                if (returnButton != null) {
                    // The return button sits 15 pixels inside the right edge of bgImage1, and help
                    // sits one button width to its left, at the same row as the server-time text.
                    int returnX = this.bgImage1.getWidth() - returnButton.getWidth() - 15;
                    returnButton.setPosition(returnX, getY() + 15);
                    returnButton.draw(gl);
                    int helpX = returnX - returnButton.getWidth();
                    int helpY = getY() + 17;
                    helpImage.draw(gl, helpX, helpY, 20);
                    helpButton.setPosition(helpX, helpY);
                    helpButton.draw(gl);
                    paint.setColor(-1);
                    Graphics.of(gl)
                            .drawString(gl, "\u670d\u52a1\u5668\u65f6\u95f4\uff1a" + GameData.formatServerTime(), helpX - 8,
                            helpY + 15, 24, paint);
                    paint.setColor(-5203447);
                    // Before prelimStartTime it shows that start time. Afterwards it shows the
                    // first scheduleTimes entry still in the future. Indexes 0-4 are top-8 round
                    // i+1, 5-9 top-4 round i-4 and 10-14 final round i-9, so a time between
                    // entries 6 and 7 finds i=7 and shows top-4 round 3.
                    if (GameData.getServerTime() <= finalRound5Time) {
                        if (GameData.getServerTime() < prelimStartTime) {
                            Graphics.of(gl)
                                    .drawString(gl,
                                    "\u9884\u9009\u8d5b\u5f00\u59cb\u65f6\u95f4\uff1a" + CommonUtil.formatDateTime(prelimStartTime),
                                    408, 77, 20, paint);
                        } else {
                            for (int i = 0; scheduleTimes != null && i < scheduleTimes.length; i++) {
                                if (GameData.getServerTime() < scheduleTimes[i]) {
                                    if (i < 5) {
                                        // The last two rounds of each stage are hidden once the
                                        // next stage's data exists: i 3-4 once stage-1 rows exist,
                                        // i 8-9 once stage-2 rows exist, and i 13-14 once a
                                        // champion exists. Each break ends the scan, so nothing is
                                        // drawn then.
                                        if (i >= 3) {
                                            if (GameData.getInstance().knockoutData != null
                                                    && GameData.getInstance().knockoutData[curArea] != null
                                                    && GameData.getInstance().knockoutData[curArea].length > 1
                                                    && GameData.getInstance().knockoutData[curArea][1] != null
                                                    && GameData.getInstance().knockoutData[curArea][1].length > 0
                                                    && GameData.getInstance().knockoutData[curArea][1][0] != null) {
                                                break;
                                            }
                                            Graphics.of(gl)
                                                    .drawString(gl,
                                                    "\u516b\u5f3a\u8d5b\u7b2c" + (i + 1) + "\u573a\u65f6\u95f4\uff1a"
                                                    + CommonUtil.formatDateTime(scheduleTimes[i]), 408, 77, 20, paint);
                                            break;
                                        }
                                        Graphics.of(gl)
                                                .drawString(gl,
                                                "\u516b\u5f3a\u8d5b\u7b2c" + (i + 1) + "\u573a\u65f6\u95f4\uff1a"
                                                + CommonUtil.formatDateTime(scheduleTimes[i]), 408, 77, 20, paint);
                                        break;
                                    }
                                    if (i < 10) {
                                        if (i >= 8) {
                                            if (GameData.getInstance().knockoutData != null
                                                    && GameData.getInstance().knockoutData[curArea] != null
                                                    && GameData.getInstance().knockoutData[curArea].length > 2
                                                    && GameData.getInstance().knockoutData[curArea][2] != null
                                                    && GameData.getInstance().knockoutData[curArea][2].length > 0
                                                    && GameData.getInstance().knockoutData[curArea][2][0] != null) {
                                                break;
                                            }
                                            Graphics.of(gl)
                                                    .drawString(gl,
                                                    "\u56db\u5f3a\u8d5b\u7b2c" + (i - 4) + "\u573a\u65f6\u95f4\uff1a"
                                                    + CommonUtil.formatDateTime(scheduleTimes[i]), 408, 77, 20, paint);
                                            break;
                                        }
                                        Graphics.of(gl)
                                                .drawString(gl,
                                                "\u56db\u5f3a\u8d5b\u7b2c" + (i - 4) + "\u573a\u65f6\u95f4\uff1a"
                                                + CommonUtil.formatDateTime(scheduleTimes[i]), 408, 77, 20, paint);
                                        break;
                                    }
                                    if (i < 15) {
                                        if (i >= 13) {
                                            if (GameData.getInstance().champions != null
                                                    && GameData.getInstance().champions[curArea] != null
                                                    && GameData.getInstance().champions[curArea].length > 0
                                                    && GameData.getInstance().champions[curArea][0] != null) {
                                                break;
                                            }
                                            Graphics.of(gl)
                                                    .drawString(gl,
                                                    "\u51b3\u8d5b\u7b2c" + (i - 9) + "\u573a\u65f6\u95f4\uff1a"
                                                    + CommonUtil.formatDateTime(scheduleTimes[i]), 408, 77, 20, paint);
                                            break;
                                        }
                                        Graphics.of(gl)
                                                .drawString(gl,
                                                "\u51b3\u8d5b\u7b2c" + (i - 9) + "\u573a\u65f6\u95f4\uff1a"
                                                + CommonUtil.formatDateTime(scheduleTimes[i]), 408, 77, 20, paint);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Own role panel: outlined name, server, level and profession, currencies and
                    // the total power from enterArea.
                    paint.setColor(-1);
                    if (role != null) {
                        paint.setTextSize(18.0F);
                        Graphics.of(gl).drawOutlinedString(gl, role.name, 8, 47, -2182050, -11269587, 1, 6, paint);
                        paint.setTextSize(15.0F);
                        Graphics.of(gl).drawString(gl, GameData.serverName, 8, 65, 20, paint);
                        Graphics.of(gl).drawString(gl, role.getLevel() + "\u7ea7" + role.getOwnProfessionName(), 8, 85, 20, paint);
                        Graphics.of(gl).drawString(gl, "\u58f0\u671b " + GameData.getInstance().getReputation(), 8, 105, 20, paint);
                        Graphics.of(gl).drawString(gl, "\u94dc\u94b1 " + GameData.getInstance().getMoney(), 8, 125, 20, paint);
                        Graphics.of(gl).drawString(gl, "\u91d1\u952d " + GameData.getInstance().getCoin(), 8, 145, 20, paint);
                        Graphics.of(gl).drawString(gl, "\u6218\u529b " + totalPower, 8, 165, 20, paint);
                        if (claimRewardButton != null) {
                            claimRewardButton.setPosition(8, 190);
                            claimRewardButton.draw(gl);
                        }
                    }
                    if (tab1Button != null) {
                        tab1Button.setPosition(526, 412);
                        tab1Button.draw(gl);
                    }
                    if (tab2Button != null) {
                        tab2Button.setPosition(596, 412);
                        tab2Button.draw(gl);
                    }
                    if (tab3Button != null) {
                        tab3Button.setPosition(666, 412);
                        tab3Button.draw(gl);
                    }
                    if (tab4Button != null) {
                        tab4Button.setPosition(736, 412);
                        tab4Button.draw(gl);
                    }
                    // Ranking view: battle results on the left or a placeholder, the area's
                    // preliminary ranking on the right with the own row in red, then the own
                    // sign-up status line.
                    if (this.state == 1) {
                        bgImage2.draw(gl, 181, 109, 20);
                        if (battleResultList != null) {
                            synchronized (battleResultList) {
                                battleResultList.draw(gl);
                            }
                        } else {
                            paint.setTextSize(18.0F);
                            Graphics.of(gl).drawString(gl, "\u65e0\u6218\u679c", 336, 240, 17, paint);
                            paint.setTextSize(15.0F);
                        }
                        if (GameData.getInstance().prelimRanks != null && GameData.getInstance().prelimRanks[curArea] != null) {
                            int rank = 0;
                            // The ranking array is locked for each row, not for the whole loop.
                            // Rows are 23 pixels apart from y 148.
                            while (rank < GameData.getInstance().prelimRanks[curArea].length) {
                                synchronized (GameData.getInstance().prelimRanks) {
                                    // -65536 is opaque red as an Android colour int. The colour is
                                    // reset to white after the row.
                                    if (role.getId() == Integer.parseInt(GameData.getInstance().prelimRanks[curArea][rank][0])) {
                                        paint.setColor(-65536);
                                    }
                                    Graphics.of(gl)
                                            .drawString(gl, rank + 1 + "." + GameData.getInstance().prelimRanks[curArea][rank][1], 510,
                                            rank * 23 + 148, 20, paint);
                                    Graphics.of(gl)
                                            .drawString(gl, lookupLabel(GameData.getInstance().prelimRanks[curArea][rank][2]), 620, rank * 23 + 148,
                                            20, paint);
                                    Graphics.of(gl)
                                            .drawString(gl, GameData.getInstance().prelimRanks[curArea][rank][3], 740, rank * 23 + 148, 20,
                                            paint);
                                    paint.setColor(-1);
                                    rank++;
                                }
                            }
                        } else {
                            paint.setTextSize(18.0F);
                            Graphics.of(gl).drawString(gl, "\u6682\u65e0", 620, 240, 17, paint);
                            paint.setTextSize(15.0F);
                        }
                        // The remaining-count line shows only between prelimStartTime and the
                        // first top-8 round while no stage-0 knockout row exists.
                        if (GameData.getServerTime() > prelimStartTime && GameData.getServerTime() < top8Round1Time
                                && (GameData.getInstance().knockoutData == null || GameData.getInstance().knockoutData[curArea] == null
                                || GameData.getInstance().knockoutData[curArea][0] == null
                                || GameData.getInstance().knockoutData[curArea][0][0] == null)) {
                            Graphics.of(gl)
                                    .drawString(gl, "\u5269\u4f59\u4eba\u6570" + GameData.getInstance().remainingCounts[curArea], 664, 360,
                                    20, paint);
                        }
                        // One of four status lines: not joined, joined in another area, the
                        // preliminary score when it is above 0, or a text for a score of 0 or
                        // less.
                        if (role.joined) {
                            if (curArea != role.joinedArea) {
                                Graphics.of(gl)
                                        .drawString(gl, "\u4f60\u672a\u5728\u8be5\u533a\u62a5\u540d", 514, 360, 20, paint);
                            } else {
                                paint.setColor(-65536);
                                if (role.prelimScore > 0) {
                                    Graphics.of(gl).drawString(gl, "\u6211\u7684\u79ef\u5206" + role.prelimScore, 564, 360, 17, paint);
                                } else {
                                    Graphics.of(gl).drawString(gl, "\u4f60\u5df2\u88ab\u6dd8\u6c70", 564, 360, 17, paint);
                                }
                                paint.setColor(-1);
                            }
                        } else {
                            Graphics.of(gl).drawString(gl, "\u4f60\u6ca1\u6709\u62a5\u540d", 514, 360, 20, paint);
                        }
                    } else if (this.state == 2) {
                        if (selectedSlots != null) {
                            for (int i = 0; i < selectedSlots.length; i++) {
                                if (selectedSlots[i] == 1) {
                                    Graphics.of(gl)
                                            .setClip(gl, linePositions[selectedSlots[i] - 1][0] - effectImage.getWidth() + 10, linePositions[selectedSlots[i] - 1][1], effectImage.getWidth(), effectImage.getHeight() - 30);
                                    effectImage.drawRegion(gl, 0, 0, effectImage.getWidth(), effectImage.getHeight(), 5, linePositions[selectedSlots[i] - 1][0], linePositions[selectedSlots[i] - 1][1], 24, 255, 1.0,
                                            1.0);
                                } else if (selectedSlots[i] == 2) {
                                    Graphics.of(gl)
                                            .setClip(gl, linePositions[selectedSlots[i] - 1][0] - effectImage.getWidth() + 10, linePositions[selectedSlots[i] - 1][1] - 50, effectImage.getWidth(), effectImage.getHeight());
                                    effectImage.drawRegion(gl, 0, 0, effectImage.getWidth(), effectImage.getHeight(), 3, linePositions[selectedSlots[i] - 1][0], linePositions[selectedSlots[i] - 1][1], 40, 255, 1.0,
                                            1.0);
                                } else if (selectedSlots[i] == 3) {
                                    Graphics.of(gl)
                                            .setClip(gl, linePositions[selectedSlots[i] - 1][0], linePositions[selectedSlots[i] - 1][1], effectImage.getWidth(), effectImage.getHeight() - 30);
                                    effectImage.draw(gl, linePositions[selectedSlots[i] - 1][0], linePositions[selectedSlots[i] - 1][1], 20);
                                } else if (selectedSlots[i] == 4) {
                                    Graphics.of(gl)
                                            .setClip(gl, linePositions[selectedSlots[i] - 1][0], linePositions[selectedSlots[i] - 1][1] - 50, effectImage.getWidth(), effectImage.getHeight());
                                    effectImage.drawRegion(gl, 0, 0, effectImage.getWidth(), effectImage.getHeight(), 1, linePositions[selectedSlots[i] - 1][0], linePositions[selectedSlots[i] - 1][1], 36, 255, 1.0,
                                            1.0);
                                } else if (selectedSlots[i] == 5) {
                                    Graphics.of(gl)
                                            .setClip(gl, linePositions[selectedSlots[i] - 1][0] - effectImage.getWidth() + 10, linePositions[selectedSlots[i] - 1][1], effectImage.getWidth(), effectImage.getHeight() - 30);
                                    effectImage.drawRegion(gl, 0, 0, effectImage.getWidth(), effectImage.getHeight(), 2, linePositions[selectedSlots[i] - 1][0], linePositions[selectedSlots[i] - 1][1], 24, 255, 1.0,
                                            1.0);
                                } else if (selectedSlots[i] == 6) {
                                    Graphics.of(gl)
                                            .setClip(gl, linePositions[selectedSlots[i] - 1][0] - effectImage.getWidth() + 10, linePositions[selectedSlots[i] - 1][1] - 50, effectImage.getWidth(), effectImage.getHeight());
                                    effectImage.drawRegion(gl, 0, 0, effectImage.getWidth(), effectImage.getHeight(), 3, linePositions[selectedSlots[i] - 1][0], linePositions[selectedSlots[i] - 1][1], 40, 255, 1.0,
                                            1.0);
                                } else if (selectedSlots[i] == 7) {
                                    Graphics.of(gl)
                                            .setClip(gl, linePositions[selectedSlots[i] - 1][0] - effectImage.getWidth() + 10, linePositions[selectedSlots[i] - 1][1], effectImage.getWidth(), effectImage.getHeight() - 30);
                                    effectImage.drawRegion(gl, 0, 0, effectImage.getWidth(), effectImage.getHeight(), 2, linePositions[selectedSlots[i] - 1][0], linePositions[selectedSlots[i] - 1][1], 24, 255, 1.0,
                                            1.0);
                                } else if (selectedSlots[i] == 8) {
                                    Graphics.of(gl)
                                            .setClip(gl, linePositions[selectedSlots[i] - 1][0] - effectImage.getWidth() + 10, linePositions[selectedSlots[i] - 1][1] - 50, effectImage.getWidth(), effectImage.getHeight());
                                    effectImage.drawRegion(gl, 0, 0, effectImage.getWidth(), effectImage.getHeight(), 3, linePositions[selectedSlots[i] - 1][0], linePositions[selectedSlots[i] - 1][1], 40, 255, 1.0,
                                            1.0);
                                } else if (selectedSlots[i] == 9) {
                                    Graphics.of(gl)
                                            .setClip(gl, linePositions[selectedSlots[i] - 1][0], linePositions[selectedSlots[i] - 1][1], effectImage.getWidth(), effectImage.getHeight() - 30);
                                    effectImage.draw(gl, linePositions[selectedSlots[i] - 1][0], linePositions[selectedSlots[i] - 1][1], 20);
                                } else if (selectedSlots[i] == 10) {
                                    Graphics.of(gl)
                                            .setClip(gl, linePositions[selectedSlots[i] - 1][0], linePositions[selectedSlots[i] - 1][1] - 50, effectImage.getWidth(), effectImage.getHeight());
                                    effectImage.drawRegion(gl, 0, 0, effectImage.getWidth(), effectImage.getHeight(), 1, linePositions[selectedSlots[i] - 1][0], linePositions[selectedSlots[i] - 1][1], 36, 255, 1.0,
                                            1.0);
                                } else if (selectedSlots[i] == 11) {
                                    Graphics.of(gl)
                                            .setClip(gl, linePositions[selectedSlots[i] - 1][0], linePositions[selectedSlots[i] - 1][1], effectImage.getWidth(), effectImage.getHeight() - 30);
                                    effectImage.draw(gl, linePositions[selectedSlots[i] - 1][0], linePositions[selectedSlots[i] - 1][1], 20);
                                } else if (selectedSlots[i] == 12) {
                                    Graphics.of(gl)
                                            .setClip(gl, linePositions[selectedSlots[i] - 1][0], linePositions[selectedSlots[i] - 1][1] - 50, effectImage.getWidth(), effectImage.getHeight());
                                    effectImage.drawRegion(gl, 0, 0, effectImage.getWidth(), effectImage.getHeight(), 1, linePositions[selectedSlots[i] - 1][0], linePositions[selectedSlots[i] - 1][1], 36, 255, 1.0,
                                            1.0);
                                }
                                // The clip is cleared after every entry, so it never limits the
                                // buttons and texts drawn after it.
                                Graphics.of(gl).clearClip(gl);
                            }
                        }
                        // Effects are drawn under the slot buttons, which are drawn next.
                        if (battleEffects != null && battleEffects.length > 0) {
                            for (int i = 0; i < battleEffects.length; i++) {
                                if (battleEffects[i] != null) {
                                    battleEffects[i].draw(gl);
                                }
                            }
                        }
                        // Positions are set every frame from slotPositions before each draw.
                        // onTouchEvent relies on them for hit testing.
                        slotButton1.setPosition(slotPositions[0][0], slotPositions[0][1]);
                        slotButton1.draw(gl);
                        slotButton2.setPosition(slotPositions[1][0], slotPositions[1][1]);
                        slotButton2.draw(gl);
                        slotButton3.setPosition(slotPositions[2][0], slotPositions[2][1]);
                        slotButton3.draw(gl);
                        slotButton4.setPosition(slotPositions[3][0], slotPositions[3][1]);
                        slotButton4.draw(gl);
                        slotButton5.setPosition(slotPositions[4][0], slotPositions[4][1]);
                        slotButton5.draw(gl);
                        slotButton6.setPosition(slotPositions[5][0], slotPositions[5][1]);
                        slotButton6.draw(gl);
                        slotButton7.setPosition(slotPositions[6][0], slotPositions[6][1]);
                        slotButton7.draw(gl);
                        slotButton8.setPosition(slotPositions[7][0], slotPositions[7][1]);
                        slotButton8.draw(gl);
                        slotButton9.setPosition(slotPositions[8][0], slotPositions[8][1]);
                        slotButton9.draw(gl);
                        slotButton10.setPosition(slotPositions[9][0], slotPositions[9][1]);
                        slotButton10.draw(gl);
                        slotButton11.setPosition(slotPositions[10][0], slotPositions[10][1]);
                        slotButton11.draw(gl);
                        slotButton12.setPosition(slotPositions[11][0], slotPositions[11][1]);
                        slotButton12.draw(gl);
                        slotButton13.setPosition(slotPositions[12][0], slotPositions[12][1]);
                        slotButton13.draw(gl);
                        slotButton14.setPosition(slotPositions[13][0], slotPositions[13][1]);
                        slotButton14.draw(gl);
                        // Status texts are refreshed from the clock each frame, just before they
                        // are drawn.
                        updateSlotStatus();
                        paint.setColor(-1);
                        if (slotStatuses != null) {
                            for (int i = 0; slotStatuses != null && slotStatuses[curArea] != null && i < slotStatuses[curArea].length; i++) {
                                // Among slots 0-7, a text that is a suffix of the role's name is
                                // drawn red.
                                if (i < 8 && role.name.endsWith(slotStatuses[curArea][i])) {
                                    paint.setColor(-65536);
                                }
                                Graphics.of(gl).drawString(gl, slotStatuses[curArea][i], labelPositions[i][0], labelPositions[i][1], 3, paint);
                                paint.setColor(-1);
                            }
                        }
                    } else if (this.state == 3) {
                        // Final versus view: left head from myRecord[4], right head from
                        // opponentRecord[4], the versus list, and the guess controls.
                        bgImage3.draw(gl, 181, 109, 20);
                        if (myRecord != null && myRecord.length >= 7) {
                            // Heads are loaded once and cached. Setting one to null when its
                            // record is missing lets the next record load its own head.
                            if (leftHeadImage == null) {
                                String headFile = AttributeNames.headFileName(Integer.parseInt(myRecord[4]));
                                if (headFile != null) {
                                    leftHeadImage = ImageLoader.load("/rolehead/" + headFile, getImageSize());
                                }
                            }
                            if (leftHeadImage != null) {
                                leftHeadImage.draw(gl, 238, 127, 20);
                            }
                        } else {
                            leftHeadImage = null;
                            paint.setTextSize(18.0F);
                            Graphics.of(gl).drawString(gl, "\u65e0\u4eba", 337, 238, 24, paint);
                            paint.setTextSize(15.0F);
                        }
                        if (opponentRecord != null && opponentRecord.length >= 7) {
                            if (rightHeadImage == null) {
                                String headFile = AttributeNames.headFileName(Integer.parseInt(opponentRecord[4]));
                                if (headFile != null) {
                                    rightHeadImage = ImageLoader.load("/rolehead/" + headFile, getImageSize());
                                }
                            }
                            if (rightHeadImage != null) {
                                rightHeadImage.drawRegion(gl, 0, 0, rightHeadImage.getWidth(), rightHeadImage.getHeight(), 2, 580, 127, 20, 255, 1.0, 1.0);
                            }
                        } else {
                            rightHeadImage = null;
                            paint.setTextSize(18.0F);
                            Graphics.of(gl).drawString(gl, "\u65e0\u4eba", 637, 238, 20, paint);
                            paint.setTextSize(15.0F);
                        }
                        // Locked like every other access to guessList.
                        if (guessList != null) {
                            synchronized (guessList) {
                                guessList.draw(gl);
                            }
                        }
                        // Guess controls appear only for the final (guessTurn 7), before
                        // finalRound1Time, when a list exists and no guess panel was built.
                        if (guessTurn == 7 && GameData.getServerTime() < finalRound1Time && guessList != null && guessPanel == null) {
                            if (myRecord != null && myRecord.length >= 7) {
                                int guessed = 0;
                                int index = 0;
                                // Scans guessRecords for this turn: 1 when a record matches the
                                // left id, 2 when it matches the right id, 3 when a record of this
                                // turn matches neither. A side match ends the scan at once, while
                                // case 3 keeps scanning, so a later side match replaces it.
                                while (true) {
                                    if (guessRecords != null && index < guessRecords.length) {
                                        if (guessRecords[index] == null) {
                                            index++;
                                            continue;
                                        }
                                        if (myRecord != null && Integer.parseInt(myRecord[0]) == guessRecords[index].score && guessRecords[index].turn == guessTurn) {
                                            guessed = 1;
                                        } else {
                                            if (opponentRecord == null || opponentRecord.length < 7 || Integer.parseInt(opponentRecord[0]) != guessRecords[index].score
                                                    || guessRecords[index].turn != guessTurn) {
                                                if (guessRecords[index].turn == guessTurn) {
                                                    guessed = 3;
                                                    int area = guessRecords[index].damage;
                                                }
                                                index++;
                                                continue;
                                            }
                                            guessed = 2;
                                        }
                                    }
                                    // Any existing guess disables both buttons and shows a marker
                                    // under the guessed side, or a centred text for case 3.
                                    if (guessed > 0) {
                                        paint.setColor(-1581036);
                                        if (guessed == 1) {
                                            Graphics.of(gl).drawString(gl, "\u5df2\u7ade\u731c", 317, 345, 17, paint);
                                        } else if (guessed == 2) {
                                            Graphics.of(gl).drawString(gl, "\u5df2\u7ade\u731c", 678, 345, 17, paint);
                                        } else if (guessed == 3 && guessTurn == 7) {
                                            Graphics.of(gl)
                                                    .drawString(gl, "\u51b3\u8d5b\u4f60\u5df2\u7ecf\u7ade\u731c", gameW / 2, 345, 17,
                                                    paint);
                                        }
                                        paint.setColor(-1);
                                        guessButtonA.setEnabled(false);
                                        guessButtonB.setEnabled(false);
                                        break;
                                    }
                                    // With no guess found, the buttons show only while guessRound
                                    // is 7. The right button also needs an opponent row of at
                                    // least 7 entries.
                                    if (GameData.getInstance().guessRound == 7) {
                                        if (guessButtonA != null) {
                                            guessButtonA.setPosition(317 - guessButtonA.getWidth() / 2, 342);
                                            guessButtonA.setEnabled(true);
                                            guessButtonA.draw(gl);
                                        }
                                        if (opponentRecord != null && opponentRecord.length >= 7) {
                                            if (guessButtonB != null) {
                                                guessButtonB.setPosition(663 - guessButtonA.getWidth() / 2, 342);
                                                guessButtonB.setEnabled(true);
                                                guessButtonB.draw(gl);
                                            }
                                            break;
                                        }
                                        guessButtonB.setEnabled(false);
                                    }
                                    break;
                                }
                            }
                        } else {
                            // Outside the final window both buttons are disabled, so onTouchEvent
                            // cannot trigger them.
                            guessButtonA.setEnabled(false);
                            guessButtonB.setEnabled(false);
                        }
                    } else if (this.state == 4) {
                        // Champion view for areas 0-3. champions[curArea] holds 0 id, 1 name, 2
                        // server id, 3 level, 4 profession id and 5 power.
                        bgImage4.draw(gl, 181, 109, 20);
                        if (curArea >= 0 && curArea <= 3) {
                            paint.setColor(-1583845);
                            paint.setTextSize(19.0F);
                            if (GameData.getInstance().champions != null && GameData.getInstance().champions[curArea] != null) {
                                Graphics.of(gl).drawString(gl, GameData.getInstance().champions[curArea][1], 365, 195, 17, paint);
                                paint.setTextSize(15.0F);
                                Graphics.of(gl)
                                        .drawString(gl, lookupLabel(GameData.getInstance().champions[curArea][2]), 360, 245, 24, paint);
                                Graphics.of(gl)
                                        .drawString(gl,
                                        GameData.getInstance().champions[curArea][3] + "\u7ea7"
                                        + AttributeNames.getProfessionName(Integer.parseInt(GameData.getInstance().champions[curArea][4])),
                                        370, 245, 20, paint);
                                Graphics.of(gl)
                                        .drawString(gl,
                                        "\u6218\u529b\uff1a"
                                        + CommonUtil.formatChineseNumberSimple(GameUtil.parseLong(GameData.getInstance().champions[curArea][5])),
                                        360, 270, 24, paint);
                                // The worth comes from the rankRows entry whose column 0 equals
                                // the champion id. It stays "0" when there is none.
                                String worth = "0";
                                int index = 0;
                                while (rankRows != null && index < rankRows.length) {
                                    if (GameUtil.parseInt(rankRows[index][0])
                                            != GameUtil.parseInt(GameData.getInstance().champions[curArea][0])) {
                                        index++;
                                        continue;
                                    }
                                    // Column 6 plus a unit suffix. For more than 4 digits the text
                                    // is cut to digitCount-4 characters with a second suffix:
                                    // '123456' has 6 digits and becomes '12' plus that suffix.
                                    worth = rankRows[index][6] + "\u4e07";
                                    if (CommonUtil.digitCount(GameUtil.parseLong(rankRows[index][6])) > 4) {
                                        worth = worth.substring(0, CommonUtil.digitCount(GameUtil.parseLong(rankRows[index][6])) - 4)
                                                + "\u4ebf";
                                    }
                                    break;
                                }
                                Graphics.of(gl).drawString(gl, "\u8eab\u4ef7\uff1a" + worth, 370, 270, 20, paint);
                                paint.setColor(-13793355);
                                Graphics.of(gl)
                                        .drawString(gl, "\u67e5\u770b\u51b3\u8d5b\u6218\u62a5", 360, viewBattleButton.getHeight() / 2 + 320, 10, paint);
                                viewBattleButton.setPosition(367, 320);
                                viewBattleButton.setEnabled(true);
                                viewBattleButton.draw(gl);
                                paint.setColor(-1);
                                // The own head is reused when the champion is this role. Otherwise
                                // the champion head is loaded once and kept until enterArea clears
                                // it.
                                if (role.getId() == Integer.parseInt(GameData.getInstance().champions[curArea][0])) {
                                    if (ownHeadImage != null) {
                                        ownHeadImage.drawRegion(gl, 0, 0, ownHeadImage.getWidth(), ownHeadImage.getHeight(), 2, 181 + bgImage4.getWidth(), bgImage4.getHeight() + 109 - 23, 40, 255, 1.0, 1.0);
                                    }
                                } else {
                                    if (championHeadImage == null) {
                                        String headFile = AttributeNames.headFileName(Integer.parseInt(GameData.getInstance().champions[curArea][4]));
                                        if (headFile != null) {
                                            championHeadImage = ImageLoader.load("/head/" + headFile, getImageSize());
                                        }
                                    }
                                    if (championHeadImage != null) {
                                        championHeadImage.drawRegion(gl, 0, 0, championHeadImage.getWidth(), championHeadImage.getHeight(), 2, 181 + bgImage4.getWidth(), bgImage4.getHeight() + 109 - 23, 40, 255, 1.0, 1.0);
                                    }
                                }
                            } else {
                                Graphics.of(gl)
                                        .drawString(gl, "\u51a0\u519b\u6682\u672a\u4ea7\u751f\uff0c\u8bf7\u7b49\u5f85", 360, 245,
                                        17, paint);
                            }
                            paint.setTextSize(15.0F);
                            paint.setColor(-1);
                        }
                    }
                    // Drawn after the stage body, so the selector appears on top of it.
                    if (stageSelector != null) {
                        stageSelector.setPosition(198, 70);
                        stageSelector.draw(gl);
                    }
                    paint.setColor(-1581036);
                    Graphics.of(gl).drawString(gl, "\u5207\u6362", stageSelector.getX() + stageSelector.getWidth() + 5, stageSelector.getY() + 8, 20, paint);
                    paint.setColor(-1);
                    if (ownHeadImage != null) {
                        ownHeadImage.draw(gl, 0, gameH, 36);
                    }
                }
                // Record popup: the lines from buildBattleReport 30 pixels apart. When there are
                // none, one of two texts is shown, chosen by whether the area's first sign-up
                // count is at most 8.
                if (showRecord) {
                    popupBgImage.draw(gl, gameW / 2, gameH / 2, 3);
                    int closeX = (gameW - popupBgImage.getWidth()) / 2 + popupBgImage.getWidth() - alClose.getWidth();
                    int closeY = (gameH - popupBgImage.getHeight()) / 2;
                    amClose.setEnabled(true);
                    amClose.setPosition(closeX, closeY);
                    amClose.draw(gl);
                    paint.setColor(-1848258);
                    Graphics.of(gl).drawString(gl, "\u6218\u7ee9", gameW / 2, closeY + 15, 3, paint);
                    paint.setColor(-1);
                    // Each line is drawn 30 pixels below the previous one from y 80.
                    if (battleReport != null) {
                        for (int i = 0; i < battleReport.length; i++) {
                            Graphics.of(gl).drawString(gl, battleReport[i], gameW / 2 - 90, i * 30 + 80, 20, paint);
                        }
                    } else if (GameData.getInstance().areaSignupCounts != null && GameData.getInstance().areaSignupCounts[curArea][0] <= 8) {
                        Graphics.of(gl)
                                .drawString(gl, "\u60a8\u8fd8\u6ca1\u6709\u4efb\u4f55\u6218\u7ee9\uff01", gameW / 2, gameH / 2, 3, paint);
                    } else {
                        Graphics.of(gl).drawString(gl, "\u65e0\u7f18\u516b\u5f3a\u54e6\u4eb2", gameW / 2, gameH / 2, 3, paint);
                    }
                }
                // Lists every configured reward row. Keys 0, 1, 2, 4 and 8 get their own prefix.
                // Items 0 and 1 go on the first line and later items on the second, with a
                // separator before every item except the first on each line. Row i uses y 80+60i
                // and 80+60i+30. rewardKeys is read without a null check, so loadConfig must have
                // run.
                if (showRewards) {
                    popupBgImage.draw(gl, gameW / 2, gameH / 2, 3);
                    int closeX = (gameW - popupBgImage.getWidth()) / 2 + popupBgImage.getWidth() - alClose.getWidth();
                    int closeY = (gameH - popupBgImage.getHeight()) / 2;
                    amClose.setEnabled(true);
                    amClose.setPosition(closeX, closeY);
                    amClose.draw(gl);
                    paint.setColor(-1848258);
                    Graphics.of(gl).drawString(gl, "\u8d5b\u4e8b\u5956\u52b1", gameW / 2, closeY + 15, 3, paint);
                    paint.setColor(-1);
                    for (int i = 0; i < rewardKeys.length; i++) {
                        String firstLine = "";
                        String secondLine = "";
                        switch (rewardKeys[i]) {
                            case 0:
                                firstLine = "\u6dd8\u6c70\u8d5b\uff1a  ";
                                break;
                            case 1:
                                firstLine = "\u51a0\u519b\uff1a  ";
                                break;
                            case 2:
                                firstLine = "\u4e9a\u519b\uff1a  ";
                                break;
                            case 4:
                                firstLine = "\u56db\u5f3a\uff1a  ";
                                break;
                            case 8:
                                firstLine = "\u516b\u5f3a\uff1a  ";
                                break;
                            default:
                                break;
                        }
                        // Same lookup as buildRewardMessage, but keyed by each configured key
                        // instead of the player's own.
                        int[][] rewardMap = getRewardTable(rewardKeys[i]);
                        DebugLog.printIntMatrix(rewardMap, "=============");
                        for (int j = 0; rewardMap != null && j < rewardMap.length; j++) {
                            int baseAmount = rewardMap[j][1];
                            int amount;
                            // Same bonus rule as buildRewardMessage, computed in float and then
                            // truncated. Base 250 at level 21 gives 300 again.
                            if (GameData.getInstance().teamRoles[GameData.selfIndex].rewardBonusLevel <= 101) {
                                amount = (int) ((float) rewardMap[j][1]
                                        * (GameData.getInstance().teamRoles[GameData.selfIndex].rewardBonusLevel - 1) / 100.0F
                                        + rewardMap[j][1]);
                            } else {
                                amount = rewardMap[j][1] * 2;
                            }
                            // Kinds outside 201-205 and 301-305 add nothing to either line.
                            switch (rewardMap[j][0]) {
                                case 201:
                                    if (j < 2) {
                                        if (j != 0) {
                                            firstLine = firstLine + "\uff0c";
                                        }
                                        firstLine = firstLine + "\u94dc\u94b1\uff1a" + CommonUtil.formatChineseNumberSimple((long) amount);
                                        break;
                                    }
                                    // Item 2 is the first on the second line, so it gets no
                                    // separator, while items 3 and above do.
                                    secondLine = (j != 2 ? secondLine + "\uff0c" : secondLine) + "\u94dc\u94b1\uff1a"
                                            + CommonUtil.formatChineseNumberSimple((long) amount);
                                    break;
                                case 202:
                                    if (j < 2) {
                                        if (j != 0) {
                                            firstLine = firstLine + "\uff0c";
                                        }
                                        firstLine = firstLine + "\u91d1\u952d\uff1a" + CommonUtil.formatChineseNumberSimple((long) amount);
                                        break;
                                    }
                                    if (j != 2) {
                                        secondLine = secondLine + "\uff0c";
                                    }
                                    secondLine = secondLine + "\u91d1\u952d\uff1a" + CommonUtil.formatChineseNumberSimple((long) amount);
                                    break;
                                case 203:
                                    if (j < 2) {
                                        if (j != 0) {
                                            firstLine = firstLine + "\uff0c";
                                        }
                                        firstLine = firstLine + "\u58f0\u671b\uff1a" + CommonUtil.formatChineseNumberSimple((long) amount);
                                        break;
                                    }
                                    if (j != 2) {
                                        secondLine = secondLine + "\uff0c";
                                    }
                                    secondLine = secondLine + "\u58f0\u671b\uff1a" + CommonUtil.formatChineseNumberSimple((long) amount);
                                    break;
                                case 204:
                                    if (j < 2) {
                                        if (j != 0) {
                                            firstLine = firstLine + "\uff0c";
                                        }
                                        firstLine = firstLine + "\u9605\u5386\uff1a" + CommonUtil.formatChineseNumberSimple((long) amount);
                                        break;
                                    }
                                    if (j != 2) {
                                        secondLine = secondLine + "\uff0c";
                                    }
                                    secondLine = secondLine + "\u9605\u5386\uff1a" + CommonUtil.formatChineseNumberSimple((long) amount);
                                    break;
                                case 205:
                                    if (j < 2) {
                                        if (j != 0) {
                                            firstLine = firstLine + "\uff0c";
                                        }
                                        firstLine = firstLine + "\u7cbe\u54c1\u788e\u7247\uff1a" + CommonUtil.formatChineseNumberSimple((long) amount);
                                        break;
                                    }
                                    if (j != 2) {
                                        secondLine = secondLine + "\uff0c";
                                    }
                                    secondLine = secondLine + "\u7cbe\u54c1\u788e\u7247\uff1a" + CommonUtil.formatChineseNumberSimple((long) amount);
                                    break;
                                case 301:
                                    if (j < 2) {
                                        if (j != 0) {
                                            firstLine = firstLine + "\uff0c";
                                        }
                                        firstLine = firstLine + "\u4e00\u5143\u73e0\uff1a" + CommonUtil.formatChineseNumberSimple((long) amount);
                                        break;
                                    }
                                    if (j != 2) {
                                        secondLine = secondLine + "\uff0c";
                                    }
                                    secondLine = secondLine + "\u4e00\u5143\u73e0\uff1a" + CommonUtil.formatChineseNumberSimple((long) amount);
                                    break;
                                case 302:
                                    if (j < 2) {
                                        if (j != 0) {
                                            firstLine = firstLine + "\uff0c";
                                        }
                                        firstLine = firstLine + "\u4e24\u4eea\u77f3\uff1a" + CommonUtil.formatChineseNumberSimple((long) amount);
                                        break;
                                    }
                                    if (j != 2) {
                                        secondLine = secondLine + "\uff0c";
                                    }
                                    secondLine = secondLine + "\u4e24\u4eea\u77f3\uff1a" + CommonUtil.formatChineseNumberSimple((long) amount);
                                    break;
                                case 303:
                                    if (j < 2) {
                                        if (j != 0) {
                                            firstLine = firstLine + "\uff0c";
                                        }
                                        firstLine = firstLine + "\u4e09\u624d\u5b9d\u73e0\uff1a" + CommonUtil.formatChineseNumberSimple((long) amount);
                                        break;
                                    }
                                    if (j != 2) {
                                        secondLine = secondLine + "\uff0c";
                                    }
                                    secondLine = secondLine + "\u4e09\u624d\u5b9d\u73e0\uff1a" + CommonUtil.formatChineseNumberSimple((long) amount);
                                    break;
                                case 304:
                                    if (j < 2) {
                                        if (j != 0) {
                                            firstLine = firstLine + "\uff0c";
                                        }
                                        firstLine = firstLine + "\u56db\u8c61\u5b9d\u7389\uff1a" + CommonUtil.formatChineseNumberSimple((long) amount);
                                        break;
                                    }
                                    if (j != 2) {
                                        secondLine = secondLine + "\uff0c";
                                    }
                                    secondLine = secondLine + "\u56db\u8c61\u5b9d\u7389\uff1a" + CommonUtil.formatChineseNumberSimple((long) amount);
                                    break;
                                case 305:
                                    if (j < 2) {
                                        if (j != 0) {
                                            firstLine = firstLine + "\uff0c";
                                        }
                                        firstLine = firstLine + "\u4e94\u884c\u795e\u77f3\uff1a" + CommonUtil.formatChineseNumberSimple((long) amount);
                                        break;
                                    }
                                    if (j != 2) {
                                        secondLine = secondLine + "\uff0c";
                                    }
                                    secondLine = secondLine + "\u4e94\u884c\u795e\u77f3\uff1a" + CommonUtil.formatChineseNumberSimple((long) amount);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // A row is drawn only when its first line has text, so an unknown key with
                        // an empty table shows nothing.
                        if (!CommonUtil.isEmpty(firstLine)) {
                            Graphics.of(gl).drawString(gl, firstLine, gameW / 2 - 135, i * 2 * 30 + 80, 20, paint);
                            Graphics.of(gl).drawString(gl, secondLine, gameW / 2 - 120, (i * 2 + 1) * 30 + 80, 20, paint);
                        }
                    }
                }
                // Ranking popup: a header row at y 80, then one row per rankRows entry at 80 +
                // 30*(i+1), with the worth formatted as in the champion view.
                if (showRanking) {
                    popupBgImage.draw(gl, gameW / 2, gameH / 2, 3);
                    int closeX = (gameW - popupBgImage.getWidth()) / 2 + popupBgImage.getWidth() - alClose.getWidth();
                    int closeY = (gameH - popupBgImage.getHeight()) / 2;
                    amClose.setEnabled(true);
                    amClose.setPosition(closeX, closeY);
                    amClose.draw(gl);
                    paint.setColor(-1848258);
                    Graphics.of(gl).drawString(gl, "\u8eab\u4ef7\u6392\u884c", gameW / 2, closeY + 15, 3, paint);
                    paint.setColor(-1);
                    Graphics.of(gl).drawString(gl, "\u7f16\u53f7", gameW / 2 - 135, 80, 17, paint);
                    Graphics.of(gl).drawString(gl, "\u89d2\u8272\u540d", gameW / 2 - 80, 80, 17, paint);
                    Graphics.of(gl).drawString(gl, "\u7b49\u7ea7", gameW / 2 - 5, 80, 17, paint);
                    Graphics.of(gl).drawString(gl, "\u6218\u529b", gameW / 2 + 75, 80, 17, paint);
                    Graphics.of(gl).drawString(gl, "\u8eab\u4ef7", gameW / 2 + 130, 80, 17, paint);
                    for (int i = 0; rankRows != null && i < rankRows.length; i++) {
                        if (rankRows[i] != null) {
                            Graphics.of(gl).drawString(gl, "" + (i + 1), gameW / 2 - 135, (i + 1) * 30 + 80, 17, paint);
                            Graphics.of(gl).drawString(gl, rankRows[i][1], gameW / 2 - 80, (i + 1) * 30 + 80, 17, paint);
                            Graphics.of(gl)
                                    .drawString(gl,
                                    rankRows[i][3] + "\u7ea7" + AttributeNames.getProfessionName(Integer.parseInt(rankRows[i][4])),
                                    gameW / 2 - 5, (i + 1) * 30 + 80, 17, paint);
                            Graphics.of(gl)
                                    .drawString(gl, CommonUtil.formatChineseNumberSimple(GameUtil.parseLong(rankRows[i][5])), gameW / 2 + 75,
                                    (i + 1) * 30 + 80, 17, paint);
                            String worth = rankRows[i][6] + "\u4e07";
                            if (CommonUtil.digitCount(GameUtil.parseLong(rankRows[i][6])) > 4) {
                                worth = worth.substring(0, CommonUtil.digitCount(GameUtil.parseLong(rankRows[i][6])) - 4)
                                        + "\u4ebf";
                            }
                            Graphics.of(gl).drawString(gl, worth, gameW / 2 + 130, (i + 1) * 30 + 80, 17, paint);
                        }
                    }
                }
                // Player-info popup for myRecord and its partners. Missing partner heads show the
                // empty head image with a placeholder.
                if (showPlayerInfo) {
                    popupBgImage.draw(gl, gameW / 2, gameH / 2, 3);
                    int closeX = (gameW - popupBgImage.getWidth()) / 2 + popupBgImage.getWidth() - alClose.getWidth();
                    int closeY = (gameH - popupBgImage.getHeight()) / 2;
                    alClose.setEnabled(true);
                    alClose.setPosition(closeX, closeY);
                    alClose.draw(gl);
                    paint.setColor(-1848258);
                    Graphics.of(gl).drawString(gl, "\u4eba\u7269\u4fe1\u606f", gameW / 2, closeY + 15, 3, paint);
                    paint.setColor(-1);
                    if (myRecord != null && myRecord.length >= 7) {
                        Graphics.of(gl).drawString(gl, "\u89d2\u8272\u540d\uff1a" + myRecord[1], gameW / 2 + 15, 78, 20, paint);
                        Graphics.of(gl)
                                .drawString(gl,
                                "\u7b49\u7ea7\uff1a" + myRecord[3] + "\u7ea7"
                                + AttributeNames.getProfessionName(Integer.parseInt(myRecord[4])), gameW / 2 + 15, 98, 20, paint);
                        Graphics.of(gl).drawString(gl, "\u6218\u529b\uff1a" + myRecord[5], gameW / 2 + 15, 118, 20, paint);
                        Graphics.of(gl).drawString(gl, "\u670d\u52a1\u5668\uff1a" + lookupLabel(myRecord[2]), gameW / 2 + 15, 138, 20, paint);
                        Graphics.of(gl).drawString(gl, "\u4f19\u4f34\u4fe1\u606f", gameW / 2, 170, 3, paint);
                        frameArrowImage.drawRegion(gl, 0, 0, frameArrowImage.getWidth(), frameArrowImage.getHeight(), 2, gameW / 2 - 33, 171, 10, 255, 1.0, 1.0);
                        frameArrowImage.draw(gl, gameW / 2 + 33, 171, 6);
                    }
                    // Only the first four partner rows are used. Each head is loaded the first
                    // time and kept in its own field.
                    for (int i = 0; partnerRoles != null && i < partnerRoles.length; i++) {
                        if (i == 0) {
                            if (partnerImage1 == null) {
                                partnerImage1 = AttributeNames.loadRoleHead(partnerRoles[i][0], getImageSize());
                            }
                        } else if (i == 1) {
                            if (partnerImage2 == null) {
                                partnerImage2 = AttributeNames.loadRoleHead(partnerRoles[i][0], getImageSize());
                            }
                        } else if (i == 2) {
                            if (this.partnerImage3 == null) {
                                this.partnerImage3 = AttributeNames.loadRoleHead(partnerRoles[i][0], getImageSize());
                            }
                        } else if (i == 3 && partnerImage4 == null) {
                            partnerImage4 = AttributeNames.loadRoleHead(partnerRoles[i][0], getImageSize());
                        }
                    }
                    paint.setTextSize(18.0F);
                    // myRecord[4] is parsed outside the length check above, so myRecord must be
                    // set before this popup opens.
                    if (roleInfoImage == null) {
                        roleInfoImage = AttributeNames.loadRoleHead(Integer.parseInt(myRecord[4]), getImageSize());
                    }
                    if (roleInfoImage != null) {
                        roleInfoImage.draw(gl, gameW / 2 - 32, 80, 24);
                    }
                    // Partners 1 and 3 sit left of centre and partners 2 and 4 right of it, with
                    // name and level-tier lines under each.
                    if (partnerImage1 != null) {
                        partnerImage1.draw(gl, gameW / 2 - 32, 198, 24);
                        Graphics.of(gl).drawString(gl, role.getPartnerName(partnerRoles[0][0]), gameW / 2 - 90, 276, 17, paint);
                        Graphics.of(gl)
                                .drawString(gl, partnerRoles[0][1] + "\u7ea7  " + partnerRoles[0][2] + "\u9636", gameW / 2 - 90, 296, 17, paint);
                    } else {
                        emptyHeadImage.draw(gl, gameW / 2 - 32, 198, 24);
                        Graphics.of(gl).drawString(gl, "\u7a7a", gameW / 2 - emptyHeadImage.getWidth() / 2 - 32, emptyHeadImage.getHeight() / 2 + 198, 3, paint);
                    }
                    if (partnerImage2 != null) {
                        partnerImage2.draw(gl, gameW / 2 + 32, 198, 20);
                        Graphics.of(gl).drawString(gl, role.getPartnerName(partnerRoles[1][0]), gameW / 2 + 90, 276, 17, paint);
                        Graphics.of(gl)
                                .drawString(gl, partnerRoles[1][1] + "\u7ea7  " + partnerRoles[1][2] + "\u9636", gameW / 2 + 90, 296, 17, paint);
                    } else {
                        emptyHeadImage.draw(gl, gameW / 2 + 32, 198, 20);
                        Graphics.of(gl).drawString(gl, "\u7a7a", gameW / 2 + emptyHeadImage.getWidth() / 2 + 32, emptyHeadImage.getHeight() / 2 + 198, 3, paint);
                    }
                    if (this.partnerImage3 != null) {
                        this.partnerImage3.draw(gl, gameW / 2 - 32, 320, 24);
                        Graphics.of(gl).drawString(gl, role.getPartnerName(partnerRoles[2][0]), gameW / 2 - 90, 398, 17, paint);
                        Graphics.of(gl)
                                .drawString(gl, partnerRoles[2][1] + "\u7ea7  " + partnerRoles[2][2] + "\u9636", gameW / 2 - 90, 418, 17, paint);
                    } else {
                        emptyHeadImage.draw(gl, gameW / 2 - 32, 320, 24);
                        Graphics.of(gl).drawString(gl, "\u7a7a", gameW / 2 - emptyHeadImage.getWidth() / 2 - 32, emptyHeadImage.getHeight() / 2 + 320, 3, paint);
                    }
                    if (partnerImage4 != null) {
                        partnerImage4.draw(gl, gameW / 2 + 32, 320, 20);
                        Graphics.of(gl).drawString(gl, role.getPartnerName(partnerRoles[3][0]), gameW / 2 + 90, 398, 17, paint);
                        Graphics.of(gl)
                                .drawString(gl, partnerRoles[3][1] + "\u7ea7  " + partnerRoles[3][2] + "\u9636", gameW / 2 + 90, 418, 17, paint);
                    } else {
                        emptyHeadImage.draw(gl, gameW / 2 + 32, 320, 20);
                        Graphics.of(gl).drawString(gl, "\u7a7a", gameW / 2 + emptyHeadImage.getWidth() / 2 + 32, emptyHeadImage.getHeight() / 2 + 320, 3, paint);
                    }
                    paint.setTextSize(15.0F);
                }
                // Result-info popup: both heads, the versus list, and the guess controls for the
                // top-8 and top-4 turns.
                if (showResultInfo) {
                    popupBgImage.draw(gl, gameW / 2, gameH / 2, 3);
                    int closeX = (gameW - popupBgImage.getWidth()) / 2 + popupBgImage.getWidth() - alClose.getWidth();
                    int closeY = (gameH - popupBgImage.getHeight()) / 2;
                    alClose.setEnabled(true);
                    alClose.setPosition(closeX, closeY);
                    alClose.draw(gl);
                    paint.setColor(-1848258);
                    Graphics.of(gl).drawString(gl, "\u6218\u679c\u4fe1\u606f", gameW / 2, closeY + 15, 3, paint);
                    paint.setColor(-1);
                    if (myRecord != null && myRecord.length >= 7) {
                        if (leftResultImage == null) {
                            leftResultImage = AttributeNames.loadRoleHead(Integer.parseInt(myRecord[4]), getImageSize());
                        }
                        leftResultImage.draw(gl, gameW / 2 - popupBgImage.getWidth() / 4, 80, 17);
                    }
                    if (opponentRecord != null && opponentRecord.length >= 7) {
                        if (rightResultImage == null) {
                            rightResultImage = AttributeNames.loadRoleHead(Integer.parseInt(opponentRecord[4]), getImageSize());
                        }
                        Image image = rightResultImage;
                        int width = image.getWidth();
                        int height = image.getHeight();
                        int centerX = gameW / 2;
                        image.drawRegion(gl, 0, 0, width, height, 2, popupBgImage.getWidth() / 4 + centerX, 80, 17, 255, 1.0, 1.0);
                    }
                    if (guessList != null) {
                        synchronized (guessList) {
                            guessList.draw(gl);
                        }
                    }
                    // && binds tighter than ||: either turn 3 before top8Round1Time or turn 5
                    // before top4Round1Time.
                    if (guessTurn == 3 && GameData.getServerTime() < top8Round1Time || guessTurn == 5 && GameData.getServerTime() < top4Round1Time) {
                        if (myRecord != null && myRecord.length >= 7) {
                            int guessed = 0;
                            int index = 0;
                            while (true) {
                                if (guessRecords != null && index < guessRecords.length) {
                                    if (guessRecords[index] == null) {
                                        index++;
                                        continue;
                                    }
                                    // Same scan as the final's, with the same codes 1, 2 and 3 and
                                    // the same early end on a side match.
                                    if (myRecord != null && Integer.parseInt(myRecord[0]) == guessRecords[index].score && guessRecords[index].turn == guessTurn) {
                                        guessed = 1;
                                    } else {
                                        if (opponentRecord == null || opponentRecord.length < 7 || Integer.parseInt(opponentRecord[0]) != guessRecords[index].score
                                                || guessRecords[index].turn != guessTurn) {
                                            if (guessRecords[index].turn == guessTurn) {
                                                guessed = 3;
                                            }
                                            index++;
                                            continue;
                                        }
                                        guessed = 2;
                                    }
                                }
                                if (guessed > 0) {
                                    paint.setColor(-1581036);
                                    if (guessed == 1) {
                                        Graphics.of(gl).drawString(gl, "\u5df2\u7ade\u731c", 317, 342, 17, paint);
                                    } else if (guessed == 2) {
                                        Graphics.of(gl).drawString(gl, "\u5df2\u7ade\u731c", 478, 342, 17, paint);
                                    } else if (guessed == 3) {
                                        if (guessTurn == 3) {
                                            Graphics.of(gl)
                                                    .drawString(gl, "\u516b\u5f3a\u8d5b\u4f60\u5df2\u7ade\u731c", gameW / 2, 342, 17,
                                                    paint);
                                        } else if (guessTurn == 5) {
                                            Graphics.of(gl)
                                                    .drawString(gl, "\u56db\u5f3a\u8d5b\u4f60\u5df2\u7ade\u731c", gameW / 2, 342, 17,
                                                    paint);
                                        }
                                    }
                                    paint.setColor(-1);
                                    guessButtonA.setEnabled(false);
                                    guessButtonB.setEnabled(false);
                                    break;
                                }
                                // With no guess found, the buttons show only while guessRound is 3
                                // or 5. That check does not test which of the two turns is open.
                                if (GameData.getInstance().guessRound != 3 && GameData.getInstance().guessRound != 5) {
                                    break;
                                }
                                if (guessButtonA != null) {
                                    guessButtonA.setPosition(317 - guessButtonA.getWidth() / 2, 342);
                                    guessButtonA.setEnabled(true);
                                    guessButtonA.draw(gl);
                                }
                                if (opponentRecord != null && opponentRecord.length >= 7) {
                                    if (guessButtonB != null) {
                                        guessButtonB.setPosition(478 - guessButtonA.getWidth() / 2, 342);
                                        guessButtonB.setEnabled(true);
                                        guessButtonB.draw(gl);
                                    }
                                    break;
                                }
                                guessButtonB.setEnabled(false);
                                break;
                            }
                        }
                    } else {
                        guessButtonA.setEnabled(false);
                        guessButtonB.setEnabled(false);
                    }
                }
                // Guess-history popup with one line per record: a turn label, the guessed
                // competitor's name, then the outcome text.
                if (showMyGuess) {
                    popupBgImage.draw(gl, gameW / 2, gameH / 2, 3);
                    int closeX = (gameW - popupBgImage.getWidth()) / 2 + popupBgImage.getWidth() - alClose.getWidth();
                    int closeY = (gameH - popupBgImage.getHeight()) / 2;
                    amClose.setEnabled(true);
                    amClose.setPosition(closeX, closeY);
                    amClose.draw(gl);
                    paint.setColor(-1848258);
                    Graphics.of(gl).drawString(gl, "\u6211\u7684\u7ade\u731c", gameW / 2, closeY + 15, 3, paint);
                    paint.setColor(-1);
                    // applyGuessRecords never stores null entries, so records are used here
                    // without a null check.
                    if (guessRecords != null && guessRecords.length > 0) {
                        for (int i = 0; i < guessRecords.length; i++) {
                            String line = "";
                            if (guessRecords[i].turn == 3) {
                                line = "\u516b\u5f3a\u8d5b\u7ade\u731c";
                            } else if (guessRecords[i].turn == 5) {
                                line = "\u56db\u5f3a\u8d5b\u7ade\u731c";
                            } else if (guessRecords[i].turn == 7) {
                                line = "\u51b3\u8d5b\u7ade\u731c";
                            }
                            // The record's damage value is used directly as the area index, and
                            // knockoutData must have more than three areas. Only stage-0 rows with
                            // more than 9 columns are searched for the record's score as id.
                            for (int j = 0; GameData.getInstance().knockoutData != null
                                    && GameData.getInstance().knockoutData.length > 3
                                    && GameData.getInstance().knockoutData[guessRecords[i].damage] != null
                                    && GameData.getInstance().knockoutData[guessRecords[i].damage].length > 0
                                    && GameData.getInstance().knockoutData[guessRecords[i].damage][0] != null
                                    && j < GameData.getInstance().knockoutData[guessRecords[i].damage][0].length; j++) {
                                if (GameData.getInstance().knockoutData[guessRecords[i].damage][0][j] != null
                                        && GameData.getInstance().knockoutData[guessRecords[i].damage][0][j].length > 9
                                        && Integer.parseInt(GameData.getInstance().knockoutData[guessRecords[i].damage][0][j][0])
                                        == guessRecords[i].score) {
                                    line = line + GameData.getInstance().knockoutData[guessRecords[i].damage][0][j][1];
                                    break;
                                }
                            }
                            // Finished with the flag set shows the round value in a gain text,
                            // finished without it shows another text, and unfinished adds a
                            // waiting text only when the line already has text.
                            if (guessRecords[i].finished && guessRecords[i].surrendered) {
                                line = line + "\u83b7\u5229" + guessRecords[i].round + "\u94dc\u94b1";
                            } else if (guessRecords[i].finished && !guessRecords[i].surrendered) {
                                line = line + "\u672a\u83b7\u5229";
                            } else if (!guessRecords[i].finished && !CommonUtil.isEmpty(line)) {
                                line = line + "\u7b49\u5f85\u4e2d.....";
                            }
                            if (!CommonUtil.isEmpty(line)) {
                                Graphics.of(gl).drawString(gl, line, gameW / 2 - 135, i * 30 + 80, 20, paint);
                            }
                        }
                    } else {
                        Graphics.of(gl)
                                .drawString(gl, "\u60a8\u6ca1\u6709\u5173\u4e8e\u7ade\u731c\u7684\u4fe1\u606f!", gameW / 2, gameH / 2,
                                3, paint);
                    }
                }
            }
        }
    }

    /**
     * Applies a combined reply of more than five entries: 0 schedule, 1 per-area sign-up counts, 2
     * own area and score, 3 knockout rank and reward key, 4 guessRound, 5 guess records, 6 the two
     * claim flags. Afterwards it hides function entry 77 during sign-up once the role has joined,
     * and shows it when a claim is possible.
     */
    public void applyData(JSONArray array) {
        if (array != null && array.length() > 5) {
            // Runs first, so the counters and joined flag it clears are refilled by the later
            // slots.
            if (array.optJSONArray(0) != null && array.optJSONArray(0).length() > 0) {
                applySchedule(array.optJSONArray(0));
            }
            if (array.optJSONArray(1) != null && array.optJSONArray(1).length() > 0) {
                Log.d("NN", array.optJSONArray(1) + "=============\u5404\u8d5b\u533a\u53c2\u8d5b\u4eba\u6570");
                if (GameData.getInstance().areaSignupCounts == null) {
                    GameData data = GameData.getInstance();
                    // Four areas with one counter each. The loop below needs at most four entries
                    // in the reply.
                    data.areaSignupCounts = new int[4][1];
                }
                for (int i = 0; i < array.optJSONArray(1).length(); i++) {
                    // Added, not assigned. applySchedule zeroes the counters only when slot 0 is
                    // present.
                    GameData.getInstance().areaSignupCounts[i][0] += array.optJSONArray(1).optInt(i);
                }
            }
            // A present, non-empty slot 2 marks the role as joined in the area from its entry 0.
            if (array.optJSONArray(2) != null && array.optJSONArray(2).length() > 0) {
                Log.d("NN", array + "=============\u9884\u9009\u8d5b\u6570\u636e");
                GameData.getInstance().teamRoles[GameData.selfIndex].joinedArea = array.optJSONArray(2).optInt(0);
                GameData.getInstance().teamRoles[GameData.selfIndex].prelimScore = array.optJSONArray(2).optInt(1);
                GameData.getInstance().teamRoles[GameData.selfIndex].joined = true;
            } else {
                GameData.getInstance().teamRoles[GameData.selfIndex].joined = false;
            }
            if (array.optJSONArray(3) != null && array.optJSONArray(3).length() > 0) {
                Log.d("NN", array + "=============\u6dd8\u6c70\u8d5b\u6570\u636e");
                GameData.getInstance().teamRoles[GameData.selfIndex].knockoutRank = array.optJSONArray(3).optInt(1);
                // A fresh three-element partnerList is created here, which resets the claim flags
                // [0] and [1] to 0. That is why slot 6 is read after slot 3: the reverse order
                // would lose the flags.
                GameData.getInstance().teamRoles[GameData.selfIndex].partnerList = new int[3];
                GameData.getInstance().teamRoles[GameData.selfIndex].partnerList[2] = array.optJSONArray(3).optInt(2);
            }
            // Read as a plain int, so a missing slot sets it to 0.
            GameData.getInstance().guessRound = array.optInt(4);
            // Any present array, even an empty one, replaces guessRecords, because length() is
            // never negative.
            if (array.optJSONArray(5) != null && array.optJSONArray(5).length() >= 0) {
                applyGuessRecords(array.optJSONArray(5));
            }
            // Flags go into partnerList[0] and [1], the values the claim test reads.
            if (array.optJSONArray(6) != null && array.optJSONArray(6).length() > 0) {
                // Created only when slot 3 did not already create it, so the flags land in the
                // same array as the reward key.
                if (GameData.getInstance().teamRoles[GameData.selfIndex].partnerList == null) {
                    GameData.getInstance().teamRoles[GameData.selfIndex].partnerList = new int[3];
                }
                GameData.getInstance().teamRoles[GameData.selfIndex].partnerList[0] = array.optJSONArray(6).optInt(0);
                GameData.getInstance().teamRoles[GameData.selfIndex].partnerList[1] = array.optJSONArray(6).optInt(1);
            }
            // During sign-up, joining hides the entry that applySchedule showed.
            if (signupStart < GameData.getServerTime() && GameData.getServerTime() < signupEnd
                    && GameData.getInstance().teamRoles[GameData.selfIndex].joined) {
                PowerPanel.getCurrent().setFunctionVisible(77, false);
            }
            // Same claim test as loadImages and tryClaimReward.
            if (GameData.getInstance().teamRoles[GameData.selfIndex].partnerList != null
                    && GameData.getInstance().teamRoles[GameData.selfIndex].partnerList.length >= 3
                    && GameData.getInstance().teamRoles[GameData.selfIndex].joined
                    && GameData.getInstance().teamRoles[GameData.selfIndex].partnerList[0] == 1
                    && GameData.getInstance().teamRoles[GameData.selfIndex].partnerList[1] == 0
                    && GameData.getInstance().teamRoles[GameData.selfIndex].partnerList[2] >= 0
                    && GameData.getServerTime() > prelimStartTime) {
                PowerPanel.getCurrent().setFunctionVisible(77, true);
            }
        }
    }

    /**
     * Dispatches a touch by priority and returns whether the view consumed it. While
     * waitingResponse is set every touch is consumed. In state 5 the battle screen gets the touch
     * first. Any touch that gets past those two checks is consumed even when no widget reacted, so
     * touches never pass through the visible view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (isVisible()) {
            if (waitingResponse) {
                handled = true;
            } else if (state == 5 && battleScreen != null && battleScreen.onTouch(event)) {
                // Only a touch the battle screen consumed returns here. Otherwise the normal
                // dispatch below continues.
                handled = true;
            } else {
                // An open list popup (rewards, ranking, record or guess history) lets only amClose
                // react. The info popups let alClose and, for result info, the guess list and
                // buttons react.
                if (!showRewards && !showRanking && !showRecord && !showMyGuess) {
                    if (!showPlayerInfo && !showResultInfo) {
                        // alClose is disabled whenever neither info popup is open, so it cannot
                        // react from its last position.
                        if (alClose != null) {
                            alClose.setEnabled(false);
                        }
                        // Header widgets are tried before the stage widgets, in the order help,
                        // return, claim, selector, then tabs 4 to 1.
                        if (state == 1 || state == 2 || state == 3 || state == 4) {
                            if (helpButton != null && helpButton.onTouch(event)) {
                                return true;
                            }
                            if (returnButton != null && returnButton.onTouch(event)) {
                                return true;
                            }
                            if (claimRewardButton != null && claimRewardButton.onTouch(event)) {
                                return true;
                            }
                            if (stageSelector != null && stageSelector.onTouch(event)) {
                                return true;
                            }
                            if (tab4Button != null && tab4Button.onTouch(event)) {
                                return true;
                            }
                            if (tab3Button != null && tab3Button.onTouch(event)) {
                                return true;
                            }
                            if (tab2Button != null && tab2Button.onTouch(event)) {
                                return true;
                            }
                            if (tab1Button != null && tab1Button.onTouch(event)) {
                                return true;
                            }
                            if (state == 1) {
                                if (battleResultList != null && battleResultList.onTouch(event)) {
                                    return true;
                                }
                            } else if (state == 2) {
                                // All 14 slot buttons see the event, and none stops the dispatch.
                                // The touch is still consumed below.
                                slotButton1.onTouch(event);
                                slotButton2.onTouch(event);
                                slotButton3.onTouch(event);
                                slotButton4.onTouch(event);
                                slotButton5.onTouch(event);
                                slotButton6.onTouch(event);
                                slotButton7.onTouch(event);
                                slotButton8.onTouch(event);
                                slotButton9.onTouch(event);
                                slotButton10.onTouch(event);
                                slotButton11.onTouch(event);
                                slotButton12.onTouch(event);
                                slotButton13.onTouch(event);
                                slotButton14.onTouch(event);
                            } else if (state == 3) {
                                if (guessList != null && guessList.onTouch(event)) {
                                    return true;
                                }
                                if (guessButtonA != null && guessButtonA.onTouch(event)) {
                                    return true;
                                }
                                if (guessButtonB != null && guessButtonB.onTouch(event)) {
                                    return true;
                                }
                            } else if (state == 4 && viewBattleButton != null && viewBattleButton.onTouch(event)) {
                                return true;
                            }
                        }
                    } else {
                        if (alClose != null && alClose.onTouch(event)) {
                            return true;
                        }
                        if (showResultInfo) {
                            if (guessList != null && guessList.onTouch(event)) {
                                return true;
                            }
                            if (guessButtonA != null && guessButtonA.onTouch(event)) {
                                return true;
                            }
                            if (guessButtonB != null && guessButtonB.onTouch(event)) {
                                return true;
                            }
                        }
                    }
                } else if (amClose != null && amClose.onTouch(event)) {
                    // The four list popups share amClose, and any other touch is consumed below.
                    return true;
                }
                // Reached for every visible touch that no earlier branch returned on.
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Finds key in rewardKeys and returns the table at the same index. An index below 0 means not
     * found and gives null.
     */
    public int[][] getRewardTable(int key) {
        int idx = CommonUtil.indexOf(rewardKeys, key);
        return idx >= 0 ? rewardTables[idx] : null;
    }

    /**
     * Returns the bet of the first downpour row whose range [rangeMin, rangeMax] holds areaScore,
     * or whose rangeMin is 120. guessTurn 3 reads top8Bets, 5 top4Bets and 7 finalBets. Rows
     * [0,50] and [51,100] with score 60 and turn 5 return top4Bets[1].
     */
    public int getRoundScore(int areaScore) {
        int points = 0;
        for (int i = 0; rangeMin != null && i < rangeMin.length; i++) {
            // A matching row does not return for any other guessTurn, so the scan moves on to
            // later rows.
            if (rangeMin[i] <= areaScore && areaScore <= rangeMax[i] || rangeMin[i] == 120) {
                if (guessTurn == 3) {
                    return top8Bets[i];
                }
                if (guessTurn == 5) {
                    return top4Bets[i];
                }
                if (guessTurn == 7) {
                    return finalBets[i];
                }
            }
        }
        // 0 when no row returns, including when the config was never loaded.
        return points;
    }

    /**
     * Drops the background images, own head, selections, effects and lists. Clearing bgImage1
     * makes the next loadImages reload the images and recreate the buttons it always builds.
     */
    @Override
    public void releaseResources() {
        bgImage1 = null;
        bgImage2 = null;
        bgImage3 = null;
        bgImage4 = null;
        ownHeadImage = null;
        selectedSlots = null;
        battleEffects = null;
        battleResultList = null;
        guessList = null;
    }

    /**
     * Hands the city scene its return state, releases resources, marks guide step (1, 77) and
     * closes function entry 77. The singleton instance itself remains.
     */
    @Override
    public void close() {
        // Done first, so the scene state changes before resources are released.
        CityScene.getInstance().state = getReturnState();
        releaseResources();
        GuideManager.markStep(1, 77);
        PowerPanel.getCurrent().setFunctionOpen(77, false);
    }

    /**
     * Creates one ServerFightPushListener bound to this view on first use and returns the same one
     * afterwards.
     */
    public ServerFightPushListener getSocketListener() {
        if (rankPanel == null) {
            rankPanel = new ServerFightPushListener(this);
        }
        return rankPanel;
    }

    /**
     * Sends cross-server data request 3112, carrying only the user id.
     */
    public void requestCrossServerData() {
        try {
            waitingResponse = true;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            out.writeShort(3112);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            NetRequest.send(3112, stream.toByteArray(), new StrideFightResponseListener(this),
                    "\u53d1\u9001\u83b7\u53d6\u8de8\u670d\u6570\u636e", true);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }
}
