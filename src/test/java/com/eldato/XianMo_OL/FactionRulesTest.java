/*
 * Checks, with no game running, how Faction.parse turns a faction reply from the server into the
 * role's rank, the leader, the applicants, the buildings and the skills, and how
 * FactionSkill.checkLearn decides whether a skill's next level may be learned. Each test varies
 * the reply's post, library level and skill level through the faction helper, and uses a bare role
 * named as the reply's second member.
 */
package com.eldato.XianMo_OL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.eldato.engine.GameUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The faction's rules: what a faction reads from the server, and what a faction skill needs. */
@RunWith(RobolectricTestRunner.class)
public class FactionRulesTest {

    @Before
    public void setUp() {
        GameUtil.setContext(RuntimeEnvironment.getApplication());
        Faction.loadFactionData();
    }

    /** A faction as the server sends it, with the viewer at the given post. */
    private static JSONObject faction(int post, int libraryLevel, int skillLevel) throws Exception {
        JSONArray members = new JSONArray()
                .put(new JSONArray("[900001,0,\"云中子\",45,2,4500,1,0,0,0,0,0,0,0,0,0]"))
                .put(new JSONArray("[10001,0,\"青云\",20,1,2000,1,0,0,0,0,0,0,0,0,0]"));
        JSONArray buildings = new JSONArray();
        for (int type = 1; type <= 6; type++) {
            // Building type 4 takes libraryLevel and the others level 1, so getSprites()[3] is the
            // library that the skill checks read.
            buildings.put(new JSONArray().put(type).put(type == 4 ? libraryLevel : 1));
        }
        // The post given here is the one parse copies into role.factionRank; "sk" holds a single
        // skill, id 1, at skillLevel.
        return new JSONObject().put("name", "青云门").put("lv", 3).put("post", post).put("mem", members)
                .put("applyer", new JSONArray().put(new JSONArray("[900004,\"小石头\",20,0,0,0]")))
                .put("bu", buildings).put("sk", new JSONArray().put(new JSONArray().put(1).put(skillLevel)));
    }

    private static AttributeNames role() {
        AttributeNames role = new AttributeNames(new JSONObject(), 1, 0);
        // The name matches the second member of the reply, the viewer.
        role.name = "青云";
        return role;
    }

    @Test
    public void aFactionReadsItsLeaderPostBuildingsAndSkills() throws Exception {
        AttributeNames role = role();
        Faction faction = new Faction();
        faction.parse(role, faction(1, 2, 3));
        assertEquals("云中子", faction.leaderName);
        assertEquals(1, role.factionRank);
        assertEquals(1, faction.applyers.length);
        assertEquals(900004, faction.applyers[0].itemId);
        assertEquals(6, faction.getSprites().length);
        // Index 3 holds building type 4, so this level is the libraryLevel of 2 passed to
        // faction().
        assertEquals(2, faction.getSprites()[3].getLevel());
        assertEquals("藏经阁", faction.getSprites()[3].getDescription());
        assertEquals("武力心法", faction.getSlots()[0].getName());
        // the next level costs the base (100) times the level after it
        assertEquals(400, faction.getSlots()[0].getUpgradeCost());
        assertNotNull(faction.levelInfos);
    }

    @Test
    public void onlyAnOfficerReadsTheApplicants() throws Exception {
        AttributeNames role = role();
        Faction faction = new Faction();
        // Post 0 leaves the role without rank, and parse leaves applyers null even though the
        // reply lists one applicant.
        faction.parse(role, faction(0, 1, 0));
        assertEquals(0, role.factionRank);
        assertNull(faction.applyers);
    }

    @Test
    public void aSkillLevelNeedsMeritAndTheLibrary() throws Exception {
        AttributeNames role = role();
        // Without a faction, the check refuses before it looks at merit or the library.
        assertEquals("您现在不在帮派中！", new FactionSkill(1, 0).checkLearn(role));

        role.faction = new Faction();
        role.faction.parse(role, faction(0, 1, 10));
        FactionSkill skill = role.faction.getSlots()[0];
        // At skill level 10 the cost is 100 times 11, so 1100; a contribution of 1099 is one
        // short.
        role.contribution = skill.getUpgradeCost() - 1;
        assertEquals("功勋不足！", skill.checkLearn(role));

        // level 10 needs the library at level 2
        role.contribution = skill.getUpgradeCost();
        assertEquals("需要2级，藏经阁等级不足！", skill.checkLearn(role));

        // Parsing again with the library at level 2 meets both needs, and null means the level may
        // be learned.
        role.faction.parse(role, faction(0, 2, 10));
        assertNull(role.faction.getSlots()[0].checkLearn(role));
    }
}
