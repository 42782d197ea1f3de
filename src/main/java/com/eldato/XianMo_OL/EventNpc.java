/*
 * Drives an NPC through scripted event commands. Its name, body file and head file come from a
 * role table that /bin/role.txt fills once into static parallel arrays. A command starts when a
 * method sets a flag and a target (startWalk, startMove, findPath, startDisappear, appearing,
 * actionPending). drawSelf then advances every command once per frame through walk, updateAction,
 * drawAppear, drawDisappear and draw. A finished command posts an event of type 2 to the scene's
 * battleHud: 11 after movement, 14 after an action, appear or disappear, and 18 when the effect
 * ends.
 */
package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;
import com.eldato.engine.PathFinder;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.ImageLoader;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

public class EventNpc extends ButtonGroup {
    private static final String TAG = EventNpc.class.getSimpleName() + " ";
    /**
     * Parallel arrays with one slot per table row, so the same index gives a role's id, name, body
     * file and head file. They stay null until loadRoles succeeds.
     */
    private static String[] roleBodies;
    private static String[] roleHeads;
    private static String[] roleNames;
    private static short[] roleIds;
    Animation2 effectAnim;
    private Animation2 appearAnim;
    private Animation2 disappearAnim;
    /**
     * Set by startMove: 0 moves down (y grows), 1 up, 2 left, 3 right.
     */
    private byte moveDirection;
    private boolean fadingOut;
    private boolean fadingIn;
    /**
     * Chooses how drawDisappear ends: 1 plays /sys/disappear.av, 2 ends at once, 3 fades alpha
     * out.
     */
    private byte disappearMode;
    /**
     * Alpha change per frame in both fades. From 0 at 15 per frame, the fade-in reaches 255 on the
     * 17th frame (15 × 17 = 255).
     */
    private int fadeStep = 15;
    boolean appearing;
    /**
     * Chooses how drawAppear runs: 0 ends at once, 1 plays /sys/appear.av, 2 plays
     * /pub/pea_teleport.av, 3 fades in. State 3 needs startFadeIn first, because fadeIn only moves
     * alpha while fadingIn is set.
     */
    byte appearState;
    int appearX;
    int appearY;
    boolean appearFlip;
    public int alpha;
    byte actionType;
    boolean acting;
    /**
     * While this is set and actState is 1, updateAction replays the current action repeatCount
     * times. At the end it returns to restoreActId when isActRestore is set, or else holds the
     * last frame.
     */
    boolean actionPending;
    int repeatCount;
    byte restoreActId;
    boolean isActRestore = true;
    boolean walking;
    boolean moving;
    boolean needsPlace;
    boolean disappearing;
    public EventNpc(int playerId, int animIndex) {
        serial = CityScene.nextSerial();
        setId(playerId);
        int roleIndex = findRoleIndex(playerId);
        DebugLog.verboseCall(TAG, "EventNpc", "index=" + roleIndex);
        // An id missing from the table leaves the name, paths and animation unset, but the NPC
        // still gets initMode 1 and state 4.
        if (roleIndex >= 0) {
            npcName = roleNames[roleIndex];
            bodyPath = roleBodies[roleIndex];
            headPath = roleHeads[roleIndex];
            DebugLog.verboseCall(TAG, "EventNpc", "body=" + bodyPath);
            // Only .av bodies, in any letter case, are loaded. A bare name is looked up under
            // /role/, so "hero.av" loads "/role/hero.av", while a value with a slash is used as
            // given.
            if (bodyPath != null && !bodyPath.equals("") && bodyPath.toLowerCase().endsWith(".av")) {
                Animation2 sprite = new Animation2();
                if (bodyPath != null && bodyPath.indexOf("/") < 0) {
                    sprite.load("/role/" + bodyPath, "pics", animIndex);
                } else {
                    sprite.load(bodyPath, "pics", animIndex);
                }
                setAnimation(sprite);
                setAction(0);
            }
        }
        initMode = 1;
        setState((byte) 4);
    }

    public static String getTitle(int playerId) {
        // Returns the body-file column for the id, or "" when the table has no such id.
        int roleIndex = findRoleIndex(playerId);
        return roleIndex >= 0 ? roleBodies[roleIndex] : "";
    }

    public static void resetData() {
        roleIds = null;
        roleNames = null;
        roleBodies = null;
        roleHeads = null;
    }

    private boolean fadeIn(int speed) {
        // Moves alpha only while fadingIn is set, clamps it at 255, and returns true only on the
        // call that reaches 255. For example, alpha 240 with speed 15 gives 255, ends the fade and
        // returns true.
        if (fadingIn) {
            alpha += speed;
            if (alpha >= 255) {
                alpha = 255;
                stopFadeIn();
                return true;
            }
        }
        return false;
    }

    private boolean fadeOut(int speed) {
        boolean complete = false;
        if (fadingOut) {
            alpha -= speed;
            if (alpha <= 0) {
                alpha = 0;
                stopFadeOut();
                complete = true;
            }
        }
        return complete;
    }

    private static int findRoleIndex(int playerId) {
        // Loads the table on first use, then returns the first row with this id, or -1 when the
        // table did not load or lacks the id.
        loadRoles();
        for (int i = 0; roleIds != null && i < roleIds.length; i++) {
            if (roleIds[i] == playerId) {
                return i;
            }
        }
        return -1;
    }

    private void stopFadeIn() {
        fadingIn = false;
    }

    private void stopFadeOut() {
        fadingOut = false;
    }

    // Parses the role table once; columns are id, name, body file and head file.
    private static void loadRoles() {
        // The file is read only while no table is cached. If parsing yields null, the arrays stay
        // null and the next lookup tries again.
        if (roleIds == null) {
            String[][] rows = GameUtil.parseSections(GameUtil.readText("/bin/role.txt"), "role:", "roleEnd", null, "\t");
            if (rows != null) {
                resetData();
                roleIds = new short[rows.length];
                roleNames = new String[rows.length];
                roleBodies = new String[rows.length];
                roleHeads = new String[rows.length];
                for (int i = 0; i < rows.length; i++) {
                    if (rows[i] != null) {
                        roleIds[i] = GameUtil.parseShort(rows[i][0]);
                        if (rows[i].length > 1) {
                            roleNames[i] = rows[i][1];
                        }
                        if (rows[i].length > 2) {
                            roleBodies[i] = rows[i][2];
                        }
                        // A head column of "0" means no head, so roleHeads keeps null and loadHead
                        // loads nothing.
                        if (rows[i].length > 3 && !rows[i][3].equals("0")) {
                            roleHeads[i] = rows[i][3];
                        }
                    }
                }
            }
        }
    }

    public Image loadHead(int frameIndex) {
        // Loads once and caches the result in headImage, so later calls ignore frameIndex.
        if (headImage == null && headPath != null && !headPath.equals("")) {
            headImage = ImageLoader.loadImage("/head/" + headPath, frameIndex);
        }
        return headImage;
    }

    public void startFadeIn() {
        alpha = 0;
        fadingIn = true;
    }

    public void startWalk(int distance, byte direction) {
        // The target side follows the field this.direction, read before setFacing applies the new
        // direction. A field value of 0 gives posX + distance (posX 100 with distance 40 gives
        // 140), 1 gives posX - distance, and any other value leaves targetX unchanged.
        if (this.direction == 0) {
            targetX = posX + distance;
        } else if (this.direction == 1) {
            targetX = posX - distance;
        }
        targetY = posY;
        setFacing(direction);
        walking = true;
    }

    public void findPath(int tx, int ty, int nextAction, byte nextFacing) {
        // The old path is dropped first. When the search finds none, path stays null and walk
        // takes no path steps.
        path = null;
        targetX = tx;
        targetY = ty;
        pendingAction = (byte) nextAction;
        setFacing(nextFacing);
        short[] costs = MapTiles.buildCosts(0, 1, 0, 0);
        path = PathFinder.search(posX, posY, targetX, targetY, getSpeed(), costs, null, new short[]{0, 0, CityScene.getInstance().background2.getWidth(), CityScene.getInstance().background2.getHeight()}, true, 200, true);
        pathIndex = 0;
        if (path != null) {
            pathReady = true;
            needsPlace = true;
        }
    }

    @Override
    public void draw(GL10 gl10) {
        x = posX;
        y = posY;
        if (bodyAnim != null) {
            bodyAnim.setPosition(posX, posY);
            if (fadingIn || fadingOut) {
                bodyAnim.setAlpha(alpha);
            }
            bodyAnim.draw(gl10);
        }
        if (effectAnim != null) {
            short effectX = (short) (posX + 6);
            short effectY = (short) (posY - bodyHeight + 3);
            effectAnim.setPosition(effectX, effectY);
            effectAnim.draw(gl10);
            // The effect is handled only on every second scene frame. While frames remain it calls
            // setLoop(false); at the last frame it is dropped and event 18 is posted.
            if (CityScene.frameCounter % 2 == 0) {
                if (effectAnim.getFrame() < effectAnim.getFrameTotal() - 1) {
                    effectAnim.setLoop(false);
                } else {
                    effectAnim = null;
                    CityScene.getInstance().battleHud.postEvent(2, 18);
                }
            }
        }
    }

    public void updateAction() {
        // Acts only once the current action shows its last frame. repeatCount counts plays: 3
        // restarts from frame 0 twice (3, then 2) and ends after the third play, while 0 or 1 ends
        // after one play.
        if (actState == 1 && actionPending && bodyAnim.getFrame() >= bodyAnim.getFrameCount(bodyAnim.getActionId()) - 1) {
            if (repeatCount <= 1) {
                actionPending = false;
                DebugLog.verboseCall(TAG, "commandActPlay", "isActRestore=" + isActRestore);
                if (isActRestore) DebugLog.verboseCall(TAG, "commandActPlay", "srcActId=" + restoreActId);
                if (isActRestore) setAction(restoreActId);
                else bodyAnim.setFrame(bodyAnim.getFrameTotal() - 1);
                CityScene.getInstance().battleHud.postEvent(2, 14);
            } else {
                repeatCount--;
                bodyAnim.setFrame(0);
            }
        }
    }

    public void startDisappear(int mode) {
        disappearing = true;
        disappearMode = (byte) mode;
    }

    public void startMove(int distance, byte direction) {
        // Any code other than 0 to 3 sets no target, so updateMove ends the move on its first call
        // and posts event 11.
        moveDirection = direction;
        if (moveDirection == 1) {
            targetY = posY - distance;
        } else if (moveDirection == 0) {
            targetY = posY + distance;
        } else if (moveDirection == 2) {
            targetX = posX - distance;
        } else if (moveDirection == 3) {
            targetX = posX + distance;
        }
        moving = true;
        DebugLog.verboseCall(TAG, "setMoveTo", "平移方向" + moveDirection);
    }

    @Override
    public void drawBody(GL10 gl10) {
        if (bodyAnim != null) {
            bodyAnim.draw(gl10);
        }
    }

    public void updateWalk() {
        if (walking) {
            // Steps by getSpeed() without clamping, so the NPC can pass the target. Going from
            // posX 100 toward 130 at speed 20 gives 120, then 140, then the walk stops at 140 with
            // frame 0 and event 11. A direction other than 0 or 1 stops at once.
            if (direction == 0 && posX < targetX) {
                posX += getSpeed();
            } else if (direction == 1 && posX > targetX) {
                posX -= getSpeed();
            } else {
                DebugLog.verboseCall(TAG, "commandWalkBack", "后退停止");
                bodyAnim.setFrame(0);
                walking = false;
                CityScene.getInstance().battleHud.postEvent(2, 11);
            }
        }
    }

    public void drawAppear(GL10 gl10) {
        if (appearing) {
            boolean done = false;
            if (appearState == 1) {
                if (appearAnim == null) {
                    appearAnim = new Animation2();
                    appearAnim.load("/sys/appear.av", "pics", 18);
                }
            } else if (appearState == 2) {
                if (appearAnim == null) {
                    appearAnim = new Animation2();
                    appearAnim.load("/pub/pea_teleport.av", "pics", 18);
                }
            } else if (appearState == 3) {
                done = fadeIn(fadeStep);
            } else if (appearState == 0) {
                done = true;
            }
            // Either effect animation ends the appear on the last frame of its current action, and
            // setLoop(false) is called on every third scene frame.
            if (appearAnim != null) {
                appearAnim.draw(gl10, appearX, appearY, appearFlip, false, 1.0, 1.0);
                if (appearAnim.getFrame() < appearAnim.getFrameCount(appearAnim.getActionId()) - 1) {
                    if (CityScene.frameCounter % 3 == 0) appearAnim.setLoop(false);
                } else done = true;
            }
            if (done) {
                // The NPC is placed at the appear point and shown. The effect is then dropped, so
                // the next appear loads it again.
                appearing = false;
                setPosition(appearX, appearY);
                setVisible(true);
                if (appearAnim != null) appearAnim.setFrame(0);
                appearAnim = null;
                CityScene.getInstance().battleHud.postEvent(2, 14);
            }
        }
    }

    public void updateMove() {
        if (moving) {
            DebugLog.verboseCall(TAG, "commandMove", "平移方向" + moveDirection);
            // Uses the same unclamped stepping as updateWalk, on the axis that moveDirection
            // picks.
            if (moveDirection == 1 && posY > targetY) {
                posY -= getSpeed();
            } else if (moveDirection == 0 && posY < targetY) {
                posY += getSpeed();
            } else if (moveDirection == 2 && posX > targetX) {
                posX -= getSpeed();
            } else if (moveDirection == 3 && posX < targetX) {
                posX += getSpeed();
            } else {
                DebugLog.verboseCall(TAG, "commandMove", "平移停止");
                moving = false;
                CityScene.getInstance().battleHud.postEvent(2, 11);
            }
        }
    }

    public void drawDisappear(GL10 gl10) {
        if (disappearing) {
            boolean done = false;
            if (disappearMode == 2) {
                done = true;
            } else if (disappearMode == 1) {
                if (disappearAnim == null) {
                    disappearAnim = new Animation2();
                    disappearAnim.load("/sys/disappear.av", "pics", 18);
                }
            } else if (disappearMode == 3) {
                done = fadeOut(fadeStep);
            }
            if (disappearAnim != null) {
                disappearAnim.draw(gl10, posX, posY);
                if (disappearAnim.getFrame() < disappearAnim.getFrameCount(disappearAnim.getActionId()) - 1) {
                    if (CityScene.frameCounter % 3 == 0) disappearAnim.setLoop(false);
                } else done = true;
            }
            if (done) {
                disappearing = false;
                // The NPC leaves the layer manager before the manager is sorted and refreshed, so
                // the refreshed layers no longer hold it.
                CityScene.getInstance().layerManager.detach(this);
                CityScene.getInstance().layerManager.remove(this);
                CityScene.getInstance().layerManager.sort();
                CityScene.getInstance().layerManager.refresh();
                CityScene.getInstance().battleHud.postEvent(2, 14);
            }
        }
    }

    public void applyPendingPos() {
        // The pending action and facing are applied on every call after arrival until needsPlace
        // clears. That happens only when the scene and its battleHud exist to receive event 11.
        if (needsPlace && reachedTarget()) {
            setAction(pendingAction);
            setFacing(pendingFacing);
            if (CityScene.getInstance() != null && CityScene.getInstance().battleHud != null) {
                needsPlace = false;
                CityScene.getInstance().battleHud.postEvent(2, 11);
            }
        }
    }

    public void showImmediately() {
        // Sets full alpha with fading out on, so a disappear in mode 3 fades from 255 down to 0.
        alpha = 255;
        fadingOut = true;
    }

    /** The body it was made with (a role's model file), and the role's picture style. */
    public String picPath;
    public int picStyle;
    /** The action it played before it switched to its battle picture (expanded). */
    public byte savedAction;
    public boolean expanded;
    /**
     * Set while it has a command of an event running (PathWalker): the scene then has it update
     * and draw itself (drawSelf) instead of the layer drawing it; cleared once nothing runs.
     */
    public boolean drawsItself;
    public boolean talking;
    public boolean vanishing;
    public boolean overlay;

    /** One frame of an event command: its moves, its way, its action, its fades, then itself. */
    public void drawSelf(GL10 gl10) {
        walk();
        updateAction();
        drawAppear(gl10);
        drawDisappear(gl10);
        draw(gl10);
        // Recomputed after the frame's work, so it stays true while any command is unfinished. For
        // example, a walk that ended this frame while the effect still plays keeps it true.
        drawsItself = walking || moving || needsPlace || actState == 1 && actionPending || appearing || disappearing
                || effectAnim != null;
    }

    /** One step of its walk, its move and the way findPath found; at the end it takes its place. */
    public void walk() {
        updateWalk();
        updateMove();
        if (pathReady && path != null && pathIndex < path.length) {
            // Each axis step is clamped to ±speed, so the NPC lands exactly on the waypoint. Speed
            // 4 with a waypoint 10 px right and 2 px down gives dx 4 and dy 2, and the index moves
            // on only at an exact hit.
            int dx = Math.max(-getSpeed(), Math.min(getSpeed(), path[pathIndex][0] - posX));
            int dy = Math.max(-getSpeed(), Math.min(getSpeed(), path[pathIndex][1] - posY));
            posX += dx;
            posY += dy;
            if (posX == path[pathIndex][0] && posY == path[pathIndex][1]) {
                pathIndex++;
            }
        }
        applyPendingPos();
    }

    /** Plays its talking action out. */
    public void talk() {
        updateAction();
        if (!actionPending) {
            talking = false;
        }
    }

    /** Its appear effect draws itself (drawSelf), so it switches to drawing itself. */
    public void appear() {
        drawsItself = true;
    }

    public void vanish() {
        vanishing = false;
        drawsItself = true;
    }

    /** Its effect over it, when it has one; overlay ends with the effect (event 18, as in draw). */
    public void drawOverlay(GL10 gl10) {
        if (effectAnim == null) {
            overlay = false;
            return;
        }
        effectAnim.setPosition(posX + 6, posY - bodyHeight + 3);
        effectAnim.draw(gl10);
        // Unlike draw, this advances the effect with nextFrame(false) on every call, not every
        // second frame.
        if (effectAnim.getFrame() < effectAnim.getFrameTotal() - 1) {
            effectAnim.nextFrame(false);
        } else {
            effectAnim = null;
            overlay = false;
            CityScene.getInstance().battleHud.postEvent(2, 18);
        }
    }
}
