package com.eldato.XianMo_OL;

import com.eldato.UI.DialogManager;

import java.util.Objects;

/**
 * A crop of the herb garden: one row of the crop table in /data/farm.txt (loaded by
 * Farm.loadConfig), at a quality, and once planted its growth: the stage, the care it needs and
 * the countdown to harvest.
 */
public class CropItem {

    final Farm farm;
    /** Row of the crop in Farm's crop table, -1 when the id is not in it. */
    private final int row;
    private final int id;
    /** Quality id (a row of the quality table); 0 when not yet known. */
    private int quality;
    /** 0 growing, 1 ripe, 2 harvested (only digging is left). */
    private int stage;
    /** 0 needs nothing, 1 weeds, 2 water, 3 pests. */
    private int careState;
    /** 0 untouched, 1 infused by a friend, 2 taken from by a friend. */
    public int stateFlag;
    /** Counts down to harvest while the crop grows; null when it is not growing. */
    public Countdown timer;

    public CropItem(Farm farm, int cropId) {
        this.farm = farm;
        this.id = cropId;
        this.row = CommonUtil.indexOf(Farm.cropIds, cropId);
        if (Farm.qualityIds != null && Farm.qualityIds.length > 0) {
            quality = Farm.qualityIds[0];
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return row >= 0 ? Farm.cropNames[row] : "";
    }

    /** The fruit type of the crop table, which is also what a harvest pays (see getRewardType). */
    public int getType() {
        return row >= 0 ? Farm.cropTypes[row] : 0;
    }

    /** 1 exp pool, 2 copper, 3 reputation, 4 immortal beans: the crop's fruit type. */
    public int getRewardType() {
        return getType();
    }

    /** What one harvest pays: the crop's price times its quality level (1 for the first). */
    public long getRewardAmount() {
        if (row < 0) {
            return 0;
        }
        return (long) Farm.cropPrices[row] * getQualityLevel();
    }

    public long getRewardValue() {
        return getRewardAmount();
    }

    /** 1 for the first quality of the table, 2 for the second, and so on. */
    int getQualityLevel() {
        int index = CommonUtil.indexOf(Farm.qualityIds, quality);
        return index >= 0 ? index + 1 : 1;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public String getQualityName() {
        int index = CommonUtil.indexOf(Farm.qualityIds, quality);
        return index >= 0 ? Farm.qualityNames[index] : "";
    }

    /** The quality after this one in the table, or 0 after the last. */
    public int getNextQuality() {
        int index = CommonUtil.indexOf(Farm.qualityIds, quality);
        if (index >= 0 && Farm.qualityIds != null && index + 1 < Farm.qualityIds.length) {
            return Farm.qualityIds[index + 1];
        }
        return 0;
    }

    /** Marks what others did to the crop: 1 infused, 2 taken from (see stateFlag). */
    public void setState(int state) {
        stateFlag = state;
    }

    /** The crop's level: the level of its quality. */
    public int getLevel() {
        return getQualityLevel();
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public int getCareState() {
        return careState;
    }

    public void setCareState(int careState) {
        this.careState = careState;
    }

    /** The crop table has no level column: no role level is needed. */
    public int getRequiredLevel() {
        return 0;
    }

    /** Minutes from planting to harvest. */
    public int getGrowMinutes() {
        return row >= 0 ? Farm.cropGrowTimes[row] : 0;
    }

    /** Gold to harvest at once: one a started ten minutes still to grow, at least one. */
    public int getGoldCost() {
        long left = timer != null && !timer.isFinished() ? timer.getRemaining() : getGrowMinutes() * 60000L;
        return (int) Math.max(1, (left + 599999L) / 600000L);
    }

    /** The crop's animation: a bare file name of the table is read from /sys/. */
    public String getImageName() {
        String name = row >= 0 ? Farm.cropImages[row] : "";
        if (name != null && name.indexOf("/") < 0) {
            return "/sys/" + name;
        }
        return name;
    }

    /** Starts (or restarts) the countdown to harvest; when it ends the crop is ripe. */
    public void startGrowing(long millis) {
        if (millis <= 0) {
            timer = null;
            return;
        }
        if (timer == null) {
            timer = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), millis, new CropRipeListener(this));
            // Mode 1 in the player's own garden (it has an owner), 2 in a visited one.
            timer.setMode(farm != null && farm.owner != null ? 1 : 2);
        } else {
            timer.reset(millis);
        }
        // Countdown.remaining is only set by update(): start it at the whole time.
        timer.remaining = millis;
        DialogManager.getInstance().add(timer);
    }

    /** Ends the growth: the crop is ripe. */
    static final class CropRipeListener implements ActionCallback {
        final CropItem crop;

        CropRipeListener(CropItem crop) {
            this.crop = crop;
        }

        @Override
        public void onCallback(int id, String param) {
            if (crop.stage == 0) {
                crop.stage = 1;
            }
        }
    }
}
