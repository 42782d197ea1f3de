package com.eldato.XianMo_OL;

import org.json.JSONArray;

/**
 * One of the twelve plots of a herb garden, numbered 1 to 12. Status 0 is locked, 1 open and
 * empty, 2 planted (crop then holds what grows). The unlock conditions come from the farmland
 * table of /data/farm.txt, as pairs of type and value (1 farm level, 2 gold, 3 VIP level, 4 an
 * earlier plot open).
 *
 * A plot as the server sends it (loadFromJson) is a JSON array: [id, status, crop id, quality,
 * stage, care state, seconds to harvest, stolen, weeded, watered, pests killed, infused, taken],
 * the last five being what the visiting player has already done on it; trailing values may be
 * left out.
 */
public class FarmPlot {

    final Farm farm;
    private final int id;
    /** The plot's status (see the class comment). */
    public int state;
    public CropItem crop;
    /** Someone has taken from the ripe crop. */
    public boolean stolen;
    /** What the visiting player has done here: weeded, watered, killed the pests, infused. */
    public boolean weedFlag;
    public boolean waterFlag;
    public boolean pestFlag;
    public boolean fertFlag;
    /** The visiting player has already taken from this plot's ripe crop. */
    public boolean field;

    public FarmPlot(Farm owner, int id, Farm farm) {
        this.farm = farm != null ? farm : owner;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The plot's number (1 to 12), the one the requests carry. */
    public int getPlotIndex() {
        return id;
    }

    public int getStatus() {
        return state;
    }

    public void setStatus(int status) {
        state = status;
    }

    /** The unlock conditions, or null when the plot has none. */
    public short[][] getConditions() {
        return Farm.getFarmlandPlots(id);
    }

    /**
     * True for a locked plot whose conditions are all met and ask for no gold: the farm level, the
     * VIP level and the earlier plots.
     */
    public boolean isAutoUnlock() {
        short[][] conditions = getConditions();
        if (state != 0 || conditions == null) {
            return false;
        }
        for (int i = 0; i < conditions.length; i++) {
            int type = conditions[i][0];
            int value = conditions[i][1];
            if (type == 1) {
                if (farm.level < value) {
                    return false;
                }
            } else if (type == 3) {
                if (GameData.getInstance().vipLevel < value) {
                    return false;
                }
            } else if (type == 4) {
                if (farm.getPlotStatus(value) <= 0) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /** The id of the crop planted here, 0 without one. */
    public int getCropId() {
        return crop != null ? crop.getId() : 0;
    }

    /** The stage of the crop, -1 without one. */
    public int getStage() {
        return crop != null ? crop.getStage() : -1;
    }

    /** One row a crop: {stage, crop id}; null for an empty plot. */
    public short[][] getSlotData() {
        if (crop == null) {
            return null;
        }
        return new short[][]{{(short) crop.getStage(), (short) crop.getId()}};
    }

    public void loadFromJson(JSONArray json) {
        state = json.optInt(1);
        int cropId = json.optInt(2);
        if (state == 2 && cropId > 0) {
            if (crop == null || crop.getId() != cropId) {
                crop = new CropItem(farm, cropId);
            }
            crop.setQuality(json.optInt(3, crop.getQuality()));
            crop.setStage(json.optInt(4));
            crop.setCareState(json.optInt(5));
            crop.stateFlag = 0;
            long seconds = json.optLong(6);
            if (crop.getStage() == 0) {
                crop.startGrowing(seconds * 1000L);
            } else {
                crop.startGrowing(0);
            }
        } else {
            crop = null;
        }
        stolen = json.optInt(7) == 1;
        weedFlag = json.optInt(8) == 1;
        waterFlag = json.optInt(9) == 1;
        pestFlag = json.optInt(10) == 1;
        fertFlag = json.optInt(11) == 1;
        field = json.optInt(12) == 1;
    }
}
