package com.eldato.XianMo_OL;

import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.Sprite;

/**
 * A role standing on a map: what AttributeNames (the team's roles and the other players) shows
 * there. Besides the sprite's place and picture it has an id, a name, a model, a kind of role, how
 * it moves and how fast, and its head and name pictures.
 */
public class SceneRole extends ButtonGroup {
    /** Walking speed on foot; a mount adds to it. */
    public static int baseSpeed = 4;

    /** The player's account id, rank and title, for another player shown on the map. */
    public int playerId;
    public int rankId;
    public int titleId;
    /** Set for another player's role built from the city's player list (not one of the team's). */
    public boolean netPlayer;
    /** Another player's title, VIP level and month card (2 is 90 days, 3 180, other 30), with their pictures. */
    public Image titleImage;
    public int vipLevel;
    public Image vipIcon;
    public int cardType;
    public Image cardIcon;
    /** When (ms) a wandering role of the boss map shows up. */
    public long showTime;
    /** Where the last walk went: into an area 1 of the map, or cut short at a boss map's edge. */
    public boolean inSpecialArea;
    public boolean blocked;
    /** A sprite drawn with the role (an npc's mark), shown and hidden with it. */
    public Sprite subSprite;

    /** The model's animation file. */
    public String modelPath;
    public String alias1;
    /** 1 walks by itself along a path. */
    public int moveType;
    /** Where the role last stood on its map, used when the server sends no place. */
    public int mapX;
    public int mapY;
    public Image bigHeadImage;
    public Image nameImage;
    private byte roleType;
    private int num;
    private int speed = baseSpeed;
    private int action;

    public byte getRoleType() {
        return this.roleType;
    }

    public void setRoleType(byte roleType) {
        this.roleType = roleType;
    }

    /** The role's table number. */
    public int getNum() {
        return this.num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getSpeed() {
        return this.speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getAction() {
        return this.action;
    }

    public void setAction(int action) {
        this.action = action;
        if (this.animation != null) {
            this.animation.setAction(action);
        }
    }

    public void setAnimation(Animation2 animation) {
        super.setAnimation(animation);
    }
}
