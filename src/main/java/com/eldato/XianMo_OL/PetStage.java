/*
 * Holds one realm's phase row for a pet: name, exp range, stat bonuses, unlock value, scaled base
 * stats and growth stats. The row is found in Pet's static phase tables by group and realm level.
 * When no row matches, every field except pet keeps its default.
 */
package com.eldato.XianMo_OL;

public class PetStage {
	  public int[] statBonuses;
	  public int groupId;
	  public int[][] baseStats;
	  public int stage;
	  public int unlockValue;
	  public String stageName;
	  public int[][] growthStats;
	  public int expStart;
	  public int expEnd;
	  final Pet pet;

	  public PetStage(Pet owner, int stageLevel, int progress, int phase, int petGroup) {
	    this.pet = owner;
	    int i = 0;
	    for (; (stageLevel > 0) && (Pet.phaseLevels != null) && (i < Pet.phaseLevels.length); i++) {

	      if ((Pet.phaseGroups[i] == petGroup )&&(Pet.phaseLevels[i] == stageLevel)) {
	        break;
	      }
	    }
	    // no matching phase row
	    if (stageLevel <= 0 || Pet.phaseLevels == null || i >= Pet.phaseLevels.length) {
	      i = -1;
	    }

	    if (i >= 0) {
	      this.stage = stageLevel;
	      this.groupId = Pet.phaseGroups[i];
	      this.stageName = Pet.phaseNames[i];
	      this.expStart = Pet.phaseExpStarts[i];
	      this.expEnd = -1;

	      if (i + 1 < Pet.phaseExpStarts.length) {
	        this.expEnd = Pet.phaseExpStarts[(i + 1)];
	      }

	      this.statBonuses = Pet.phaseStatBonuses[i];
	      this.unlockValue = Pet.phaseUnlocks[i];
	      this.baseStats = owner.getScaledPhaseStats(stageLevel, progress);

	      if (progress < Pet.maxStage) {
	        this.growthStats = new int[Pet.phaseGrowthStats[i].length][];
	        for (int j = 0; j < Pet.phaseGrowthStats[i].length; j++) {
	          // The value is multiplied by progress + 2, then scaled by the grade ratio. For
	          // example, value 10, progress 0 and grade 2 give 10 + 10 = 20, then 20 * 130 / 100 =
	          // 26.
	          this.growthStats[j] = new int[]{Pet.phaseGrowthStats[i][j][0], (Pet.phaseGrowthStats[i][j][1] + Pet.phaseGrowthStats[i][j][1] * (progress+1))};
	          this.growthStats[j][1] = (this.growthStats[j][1] * Pet.realmRatios[phase-1])/100;
	        }
	      } else {
	        this.growthStats = ((int[][])null);
	      }
	    }
	  }
	}
