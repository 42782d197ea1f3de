package com.eldato.XianMo_OL;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * One flower escort (护花): its owner, the friend helping, the escorted target and what it brings
 * home. From a push it comes as a JSON array
 * [ownerId, ownerName, targetType, targetName, ownerLevel, money, reputation, helperId, robCount].
 * The target names met in pushes are kept by type, so an escort known only by its type (as in an
 * invitation) can still name its target.
 */
public class Escort {
    private static final HashMap<Integer, String> targetNames = new HashMap<Integer, String>();

    private int ownerId;
    public String ownerName;
    private int targetType;
    // 1 when the player escorts as a helper, 0 for an owner's escort
    private int role;
    private int ownerLevel;
    private int money;
    private int reputation;
    private int helperId;
    public int beRobCount;
    // share of the rewards lost to robbers, in percent
    public int lossPercent;
    public boolean started;

    public Escort(JSONArray array, int index) {
        JSONArray data = array.optJSONArray(index);
        if (data == null) {
            data = array;
        }
        ownerId = data.optInt(0);
        ownerName = data.optString(1, null);
        targetType = data.optInt(2);
        String name = data.optString(3, "");
        if (name.length() > 0) {
            synchronized (targetNames) {
                targetNames.put(targetType, name);
            }
        }
        ownerLevel = data.optInt(4);
        money = data.optInt(5);
        reputation = data.optInt(6);
        helperId = data.optInt(7);
        beRobCount = data.optInt(8);
        started = true;
    }

    public Escort(int targetType, int role, int ownerLevel) {
        this.targetType = targetType;
        this.role = role;
        this.ownerLevel = ownerLevel;
    }

    public int getId() {
        return ownerId;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public int getHelperId() {
        return helperId;
    }

    public void setHelperId(int helperId) {
        this.helperId = helperId;
    }

    /**
     * The escorted target's name, "" while none of its type has been met.
     */
    public String getTargetName() {
        synchronized (targetNames) {
            String name = targetNames.get(targetType);
            return name != null ? name : "";
        }
    }

    public String getName() {
        return getTargetName();
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getReputation() {
        return reputation;
    }

    public void setReputation(int reputation) {
        this.reputation = reputation;
    }

    /**
     * The list with the escort added at its end; a null list gives a list of this one escort.
     */
    public static Escort[] append(Escort[] list, Escort escort) {
        if (list == null) {
            return new Escort[] {escort};
        }
        Escort[] result = new Escort[list.length + 1];
        System.arraycopy(list, 0, result, 0, list.length);
        result[list.length] = escort;
        return result;
    }
}
