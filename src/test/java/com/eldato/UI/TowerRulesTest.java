package com.eldato.UI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tower's rules: its tables, who may enter, team places and team-mates, and its battle reports. */
@RunWith(RobolectricTestRunner.class)
public class TowerRulesTest {

    @Before
    public void setUp() {
        GameUtil.setContext(RuntimeEnvironment.getApplication());
        NpcTaskMenu.loadConfig();
    }

    private static AttributeNames role(int id, int level) {
        AttributeNames role = new AttributeNames(new JSONObject(), 1, 0);
        role.setId(id);
        role.setLevel(level);
        return role;
    }

    @Test
    public void theTablesGiveEachFloorItsRewardsAndTheServerPlacesTheirSlots() {
        assertEquals(10, NpcTaskMenu.maxLevelDiff);
        assertEquals(2, NpcTaskMenu.rewardLevels[1]);
        assertArrayEquals(new int[][] { { 1, 80 }, { 2, 15 } }, NpcTaskMenu.rewardTable[1]);
        // server place 3 shows in the third slot (index 2); a place no slot shows gives -1
        assertEquals(2, NpcTaskMenu.findSlotOf(null, 3));
        assertEquals(-1, NpcTaskMenu.findSlotOf(null, 9));
    }

    @Test
    public void aRoleBelowTheTowersLevelIsKeptOut() {
        GameData.getInstance().teamRoles = new AttributeNames[] { role(5001, 10) };
        GameData.selfIndex = 0;
        assertEquals("等级达到20级才能进入众生塔！", NpcTaskMenu.getBlockReason());
        GameData.getInstance().teamRoles = new AttributeNames[] { role(5001, 20) };
        // the placeholder table keeps the tower open all day
        assertNull(NpcTaskMenu.getBlockReason());
    }

    @Test
    public void aTeamMateIsFoundByItsRoleId() {
        AttributeNames[] mates = { null, role(7002, 30) };
        assertTrue(NpcTaskMenu.isFriendOf(null, mates, 7002));
        assertFalse(NpcTaskMenu.isFriendOf(null, mates, 7003));
        assertFalse(NpcTaskMenu.isFriendOf(null, null, 7002));
    }

    @Test
    public void aBattleReportFillsItsTextFromTheReportTable() {
        // report type 1 (lost) has one variant and shows the floor before the one fought
        BattleRecord lost = new BattleRecord(null, 1, 77L, "青云", 5, 3, 1);
        assertEquals("青云在第4层止步，共胜3场", lost.b());
        // report type 2 (won) shows the next floor, in one of its two variants
        String won = new BattleRecord(null, 1, 78L, "青云", 5, 4, 2).b();
        assertTrue(won, won.equals("青云攻上第6层，已胜4场") || won.equals("青云势如破竹，登上第6层"));
        // a factor pair the table lacks gives no text
        assertNull(new BattleRecord(null, 9, 79L, "青云", 5, 4, 2).b());
    }
}
