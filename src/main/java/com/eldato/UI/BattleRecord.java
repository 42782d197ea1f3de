/*
 * Holds one battle report entry and builds its text when it is constructed. The two factors are
 * matched against the leading values of NpcTaskMenu.factorTable rows to count the available
 * description variants, and one variant number is picked at random. The row keyed by both factors
 * plus that number gives the index into NpcTaskMenu.descriptionTable. The placeholders (1), (2)
 * and (3) are then filled with the team name, the win count and an adjusted floor.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.engine.GameUtil;

class BattleRecord {
  // 匹配指数
  public int a() {
    return this.firstFactor;
  }

  // 战报描述
  public String b() {
    return this.battleDescription;
  }

  // 日志id
  public long c() {
    return this.batLogId;
  }

  // 队伍名称
  public String d() {
    return this.teamName;
  }

  // 层数
  public int e() {
    return this.floor;
  }

  // 获胜次数
  public int f() {
    return this.winCount;
  }

  // 战报类型
  public int g() {
    return this.secondFactor;
  }

  // 查找索引
  private int[] findIndexes(int[] factors) {
    // Stays null when nothing matches, so callers must accept a null result.
    int[] indexes = null;

    // Only a two-element key is searched. Each row whose first two values equal the key adds its
    // row index.
    if ((factors != null) && (factors.length == 2)) {
      for (int i = 0; (NpcTaskMenu.factorTable != null)
          && (i < NpcTaskMenu.factorTable.length); i++) {
        int[] row = NpcTaskMenu.factorTable[i];
        if ((row != null) && (row.length > 1)
            && (factors[0] == row[0])
            && (factors[1] == row[1])) {
          indexes = CommonUtil.append(indexes, i);
        }
      }
    }

    return indexes;
  }

  // 生成战报描述
  private void computeBattle(int first,
                             int second) {
    int[] factors = {first, second};
    DebugLog.printInts(factors, "intArr_factor");
    int[] indexes = findIndexes(factors);
    DebugLog.printInts(indexes, "intArr_index");
    // Example: if rows 4, 5 and 6 start with (first, second), count is 3 and randomNum is drawn
    // between 1 and 3 by CommonUtil.randomInt.
    int count = countMatches(indexes);
    DebugLog.verbose(NpcTaskMenu.logTag, "这种的数量：" + count);

    if (count > 0) {
      int randomNum = CommonUtil.randomInt(1, count);
      DebugLog.verbose(NpcTaskMenu.logTag,
          "随机的编号：" + randomNum);
      this.battleDescription = findDescription(new int[]{
          first, second, randomNum});
      DebugLog.verbose(NpcTaskMenu.logTag,
          "==>str_battledes:" + this.battleDescription);
      this.battleDescription = GameUtil.replace(this.battleDescription,
          "(1)", this.teamName);
      this.battleDescription = GameUtil.replace(this.battleDescription,
          "(2)", this.winCount + "");

      // Battle type 2 shows the next floor and type 1 the previous one. For example, floor 7 shows
      // 8 for type 2 and 6 for type 1.
      int shownFloor = this.floor;
      if (second == 2)
        shownFloor++;
      else if (second == 1)
        shownFloor--;
      this.battleDescription = GameUtil.replace(this.battleDescription,
          "(3)", shownFloor + "");
    }
  }

  // 查找描述
  private String findDescription(int[] key) {
    // Looks for the first row of exactly three values equal to the key. That row's position is
    // also its index into descriptionTable.
    if ((key != null) && (key.length == 3)) {
      int i = 0;
      while (true) {

        if ((NpcTaskMenu.factorTable == null)
            || (i >= NpcTaskMenu.factorTable.length)) {
          i = -1;
          break;
        }

        int[] row = NpcTaskMenu.factorTable[i];

        if ((row == null) || (row.length != 3)
            || (key[0] != row[0])
            || (key[1] != row[1])
            || (key[2] != row[2])) {
          i++;
          continue;
        }

        break;
      }

      // Returns an empty string when no row matches or when the row lies past the end of
      // descriptionTable.
      if ((i < 0)
          || (i >= NpcTaskMenu.descriptionTable.length)) {
        return "";
      }

      return NpcTaskMenu.descriptionTable[i];
    }

    return "";
  }

  // 计数匹配
  private int countMatches(int[] indexes) {
    // Counts positions below descriptionTable's length that appear in indexes. Duplicate indexes
    // count once, and indexes beyond the descriptions are ignored.
    int count;
    if (indexes != null) {
      count = 0;
      for (int i = 0; (NpcTaskMenu.descriptionTable != null)
          && (i < NpcTaskMenu.descriptionTable.length); i++) {
        for (int j = 0; (indexes != null)
            && (j < indexes.length); j++) {
          if (i == indexes[j]) {
            count++;
            break;
          }
        }
      }
    } else {
      count = 0;
    }

    return count;
  }

  public BattleRecord(NpcTaskMenu menu, int first,
      long batLogId, String teamName, int floor,
      int winCount, int bType) {

    this.owner = menu;

    // 日志id
    this.batLogId = batLogId;
    // 队伍名称
    this.teamName = teamName;
    // 层次
    this.floor = floor;

    // 获胜次数
    this.winCount = winCount;

    // 战报类型
    this.secondFactor = bType;

    this.firstFactor = first;

    DebugLog.verbose(NpcTaskMenu.logTag,
        "====================================开始");
    DebugLog.verbose(NpcTaskMenu.logTag,
        "==>long_batLogId:" + batLogId
            + "==>str_teamName:" + teamName
            + "==>int_floor:" + floor
            + "==>int_winCount:" + winCount);
    // Runs last because the placeholders are filled from teamName, floor and winCount, which must
    // already be set.
    computeBattle(first, bType);
    DebugLog.verbose(NpcTaskMenu.logTag,
        "====================================结束");
  }

  private int firstFactor;
  private String battleDescription;
  private long batLogId;
  private String teamName;
  private int floor;
  private int winCount;
  private int secondFactor;

  final NpcTaskMenu owner;
}
