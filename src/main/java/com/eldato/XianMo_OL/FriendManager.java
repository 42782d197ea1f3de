package com.eldato.XianMo_OL;

import com.eldato.engine.Rankable;

import org.json.JSONArray;

/**
 * One friend of the player, and the look-ups over the player's friend list
 * (GameData.getInstance().friends). A friend comes from the server as a JSON array:
 * [id, name, level, sex, online (1 or 0), likeability, avatar, mutual (1 when the friend holds the
 * player as a friend too), stars (0 to 5, the friendship's rank)].
 */
public class FriendManager implements Rankable {
    private int id;
    private String name;
    private int level;
    private int sex;
    private boolean online;
    private int likeability;
    private int avatar;
    private int stars;
    // both sides hold each other as friends
    private boolean mutual;
    // escorting for the player at the moment, and how often this friend has helped
    private boolean helping;
    private int helpCount;

    protected FriendManager() {
    }

    public FriendManager(JSONArray data) {
        this.id = data.optInt(0);
        this.name = data.optString(1, "");
        this.level = data.optInt(2);
        this.sex = data.optInt(3);
        this.online = data.optInt(4) == 1;
        this.likeability = data.optInt(5);
        this.avatar = data.optInt(6);
        this.mutual = data.optInt(7) == 1;
        this.stars = data.optInt(8);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSex() {
        return sex;
    }

    public int getGender() {
        return sex;
    }

    public int getAvatar() {
        return avatar;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getLikeability() {
        return likeability;
    }

    public void addLikeability(int value) {
        likeability += value;
    }

    public void setMutual(boolean mutual) {
        this.mutual = mutual;
    }

    /**
     * Whether the friend holds the player as a friend too.
     */
    public boolean isFriend() {
        return mutual;
    }

    public int getStarCount() {
        return stars;
    }

    /**
     * The kind of icon the friend's row shows: the sex.
     */
    public int getType() {
        return sex;
    }

    public boolean isHelping() {
        return helping;
    }

    public void setHelping(boolean helping) {
        this.helping = helping;
    }

    public int getHelpCount() {
        return helpCount;
    }

    public void setHelpCount(int helpCount) {
        this.helpCount = helpCount;
    }

    /**
     * Online friends first, then the higher level.
     */
    @Override
    public int getSortKey() {
        return (online ? 100000000 : 0) + level;
    }

    /**
     * The friend with this id, or null when the player has no such friend.
     */
    public static FriendManager findById(int id) {
        FriendManager[] friends = GameData.getInstance().friends;
        for (int i = 0; friends != null && i < friends.length; i++) {
            if (friends[i] != null && friends[i].id == id) {
                return friends[i];
            }
        }
        return null;
    }

    public static FriendManager find(int id) {
        return findById(id);
    }

    public static FriendManager getById(int id) {
        return findById(id);
    }

    public static FriendManager getFriend(int id) {
        return findById(id);
    }

    public static boolean contains(int id) {
        return findById(id) != null;
    }

    /**
     * A friend can be whispered to while online.
     */
    public static boolean isEnabled(int id) {
        FriendManager friend = findById(id);
        return friend != null && friend.online;
    }

    public static void setOnline(int id, boolean online) {
        FriendManager friend = findById(id);
        if (friend != null) {
            friend.online = online;
        }
    }

    /**
     * Puts the friend whose state changed back in order: online friends before offline ones,
     * the rest keeping their order.
     */
    public static void refreshList(int id) {
        FriendManager[] friends = GameData.getInstance().friends;
        if (friends == null || findById(id) == null) {
            return;
        }
        FriendManager[] sorted = new FriendManager[friends.length];
        int n = 0;
        for (int i = 0; i < friends.length; i++) {
            if (friends[i] != null && friends[i].online) {
                sorted[n++] = friends[i];
            }
        }
        for (int i = 0; i < friends.length; i++) {
            if (friends[i] == null || !friends[i].online) {
                sorted[n++] = friends[i];
            }
        }
        GameData.getInstance().friends = sorted;
    }

    /**
     * Adds the friend unless it is in the list already; true when it was added.
     */
    public static boolean addFriend(FriendManager friend) {
        if (friend == null || contains(friend.id)) {
            return false;
        }
        FriendManager[] friends = GameData.getInstance().friends;
        FriendManager[] result;
        if (friends == null) {
            result = new FriendManager[] {friend};
        } else {
            result = new FriendManager[friends.length + 1];
            System.arraycopy(friends, 0, result, 0, friends.length);
            result[friends.length] = friend;
        }
        GameData.getInstance().friends = result;
        return true;
    }

    public static int getOnlineCount() {
        FriendManager[] friends = GameData.getInstance().friends;
        int count = 0;
        for (int i = 0; friends != null && i < friends.length; i++) {
            if (friends[i] != null && friends[i].online) {
                count++;
            }
        }
        return count;
    }
}
