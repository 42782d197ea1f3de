package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * The team screen of the tower (众生塔) shown inside NpcTaskMenu once the player is in a team: the
 * own and the team-mates' places on the floor, the team-mates, and the leader's name, vip and sex.
 * TowerPushHandler builds it when a join is accepted and refreshes it on each later push.
 */
class InventoryScreen extends Widget {
    /** The tower menu that holds this screen; its tables and reward icons are read through it. */
    final NpcTaskMenu parent;
    final NpcTaskMenu resources;
    /** The screen's option menu and the npc popup that the dialogs close. */
    final Widget menu;
    final Widget npcMenu;
    /** Rows of {iid, roleid, client slot}. */
    int[][] selfPos;
    int[][] friendPos;
    AttributeNames[] friends;
    /** True while the screen is shown in the tower. */
    boolean inTeam;
    int leaderId;
    String leaderName;
    int vip;
    int sex;

    InventoryScreen(NpcTaskMenu tower, Context context, int[][] selfPos, AttributeNames[] friends, int[][] friendPos, boolean inTeam) {
        super(context);
        this.parent = tower;
        this.resources = tower;
        this.menu = new Widget(context);
        this.npcMenu = new Widget(context);
        this.menu.setVisible(false);
        this.npcMenu.setVisible(false);
        this.selfPos = selfPos;
        this.friends = friends;
        this.friendPos = friendPos;
        this.inTeam = inTeam;
        this.friendAttrs = friends;
    }

    /** True when the player leads the team: a refresh (push 907) then brings the whole team. */
    boolean isLeader;
    /** Set when the team changed on the server (push 909); the tower asks for it again. */
    boolean dirty;
    /** The team-mates as the revive push (911) refreshes them. */
    AttributeNames[] friendAttrs;

    /** The leader's refresh: the whole team and its places. */
    void setFriends(AttributeNames[] friends, int[][] friendPos, int leaderId) {
        updateFriends(friends, friendPos, leaderId);
        this.friendAttrs = friends;
    }

    /** A member's refresh: the own places and the team-mates'. */
    void refreshPositions(int[][] selfPos, AttributeNames[] friends, int[][] friendPos, int leaderId) {
        this.selfPos = selfPos;
        setFriends(friends, friendPos, leaderId);
    }

    void setLeaderId(int leaderId) {
        this.leaderId = leaderId;
    }

    void setLeaderName(String leaderName) {
        this.leaderName = leaderName;
    }

    void setVip(int vip) {
        this.vip = vip;
    }

    void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Replaces the team-mates and their places with the ones of a later push.
     */
    void updateFriends(AttributeNames[] friends, int[][] friendPos, int leaderId) {
        this.friends = friends;
        this.friendPos = friendPos;
        this.leaderId = leaderId;
    }

    @Override
    public void draw(GL10 gl) {
        if (!isVisible()) {
            return;
        }
        int rowY = getY() + 10;
        if (this.leaderName != null) {
            Graphics.getRenderer(gl).drawText(gl, "队长：" + this.leaderName + (this.vip > 0 ? " VIP" + this.vip : ""), getX() + 10, rowY, 20, this.resources.paint);
            rowY += 30;
        }
        for (int i = 0; this.friends != null && i < this.friends.length; i++) {
            if (this.friends[i] != null) {
                Graphics.getRenderer(gl).drawText(gl, "队友 Lv" + this.friends[i].getLevel(), getX() + 10, rowY, 20, this.resources.paint);
                rowY += 30;
            }
        }
        if (this.menu.isVisible()) {
            this.menu.draw(gl);
        }
        if (this.npcMenu.isVisible()) {
            this.npcMenu.draw(gl);
        }
    }
}
