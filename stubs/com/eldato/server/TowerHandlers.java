package com.eldato.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server (see GameServer): the tower (NpcTaskMenu), its invite answered from the mail list
 * (2859), the chat panel (TipPanel) and the soul seal panel (GatherPanel), in the forms their
 * listeners parse. Each payload starts with the session key (writeUTF).
 *
 * Tower: 2851 info and 2852 create a team (the player leads it): {"level": floor reached, "team":
 * [[iid, roleid, job, level, vip, pos]…], "leader": iid}, "team" only in a team; 2853 int friend:
 * invite a player online (push 901 with the inviter's id), reply "ok"; 2859 int inviter, int state
 * (1 accept, 0 refuse): the invitee's answer, pushed to the inviter as 902 {"status", "name",
 * "sex", "vip", "way", "playerdata": [[iid, roleid, job, level, vip]…], "pos": [[iid, roleid,
 * pos]…]}; 2854 int leader: join that leader's team (push 902 to the leader). Teams (server.data
 * "tower.teams", leader id to member sessions) hold at most three; invites wait in
 * "tower.invites" (invitee id to inviter id). 2855 int floor, int leader: the next floor's fight,
 * the role's line-up against the floor's guard (塔守, of the floor's level), settled as the battle
 * stand-in settles fights: {"result": 1 won, 2 lost, "random", "initdata", "pfnum", "pflv",
 * "bfnum", "bflv", "battledata"}; a won floor is kept in Role.data "tower.level".
 * A run (a role's climb of a day) ends at its first lost floor, when the reward table's last row's
 * floor is won, or once the tower's closing
 * (/data/tower.txt's conf "close:", minutes of the server's day) has passed, at the role's next
 * tower request: 912 the floor reached to each member of its team (the role alone without one), each
 * paid that floor's row of the table's "reward:" (kind 1 jade, kept in Role.data "tower.jade", kind
 * 2 copper into login.money, as the client's 912 adds them); an ended run takes no more floors that day
 * ("tower.ended"), and after the closing the climb starts again from floor 1. A join pushes 907, the
 * team's rows as 2851 sends them, to the members other than the leader, and a team that fills pushes
 * 913 (its leader's id) to the signed-in roles not in a team.
 *
 * Chat: 2201 sign-in: ""; 350 int channel, int target, UTF text: pushed as 351 {"channel",
 * "sname", "sid", "ssex", "content", "v"} to every session with a push socket (channel 3, a
 * whisper: the target and the sender only); reply "".
 *
 * Soul seal: 2611 int count (1 or 10): {"stones": one a gather}, free (the panel asks no gold), the
 * role's stones kept in Role.data "tower.seal.stones"; 2612 int equipment id (one the role holds),
 * int slot: the slot's next level for the soul stones /data/equip.txt's "seal:" row of its level
 * asks (refused past the table or without the stones): {"level", "value", "stones"}, the level
 * kept in Role.data "tower.seal.ID.SLOT".
 */
final class TowerHandlers {

    static final int TEAM_SIZE = 3;

    private TowerHandlers() {
    }

    @SuppressWarnings("unchecked")
    private static Map<Long, List<Session>> teams(GameServer server) {
        return (Map<Long, List<Session>>) server.data.computeIfAbsent("tower.teams", k -> new HashMap<Long, List<Session>>());
    }

    @SuppressWarnings("unchecked")
    private static Map<Long, Long> invites(GameServer server) {
        return (Map<Long, Long>) server.data.computeIfAbsent("tower.invites", k -> new HashMap<Long, Long>());
    }

    /** The leader id of the team that holds role id, or null. */
    private static Long teamOf(GameServer server, long roleId) {
        for (Map.Entry<Long, List<Session>> e : teams(server).entrySet()) {
            for (Session s : e.getValue()) {
                if (s.role != null && s.role.id == roleId) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    private static Session online(GameServer server, long roleId) {
        for (Session s : server.sessions.values()) {
            if (s.role != null && s.role.id == roleId) {
                return s;
            }
        }
        return null;
    }

    private static JSONObject info(GameServer server, Role role) throws Exception {
        JSONObject o = new JSONObject();
        o.put("level", role.getInt("tower.level", 0));
        Long leader = teamOf(server, role.id);
        if (leader != null) {
            JSONArray team = new JSONArray();
            List<Session> members = teams(server).get(leader);
            for (int i = 0; i < members.size(); i++) {
                Role r = members.get(i).role;
                team.put(new JSONArray().put(r.id).put(r.id).put(r.getInt("login.sex", 1)).put(r.getInt("login.level", 1)).put(0).put(i + 1));
            }
            o.put("team", team);
            o.put("leader", leader.longValue());
        }
        return o;
    }

    /** Adds joiner to the team of leader (made when missing) and tells the leader (902). */
    private static String join(GameServer server, Session leader, Session joiner, int way) throws Exception {
        Map<Long, List<Session>> t = teams(server);
        List<Session> members = t.get(leader.role.id);
        if (members == null) {
            if (teamOf(server, leader.role.id) != null) {
                return "对方已在其他队伍中";
            }
            members = new ArrayList<Session>();
            members.add(leader);
            t.put(leader.role.id, members);
        }
        if (members.size() >= TEAM_SIZE) {
            return "队伍已满";
        }
        members.add(joiner);
        JSONArray playerdata = new JSONArray();
        JSONArray pos = new JSONArray();
        for (int i = 0; i < members.size(); i++) {
            Role r = members.get(i).role;
            playerdata.put(new JSONArray().put(r.id).put(r.id).put(r.getInt("login.sex", 1)).put(r.getInt("login.level", 1)).put(0));
            pos.put(new JSONArray().put(r.id).put(r.id).put(i + 1));
        }
        JSONObject push = new JSONObject();
        push.put("status", 1);
        push.put("name", joiner.role.name);
        push.put("sex", joiner.role.getInt("login.sex", 1));
        push.put("vip", 0);
        push.put("way", way);
        push.put("playerdata", playerdata);
        push.put("pos", pos);
        leader.push(902, push.toString());
        JSONArray rows = info(server, leader.role).getJSONArray("team");
        for (Session m : members)
            if (m != leader)
                m.push(907, rows.toString());
        if (members.size() == TEAM_SIZE)
            for (Session other : server.sessions.values())
                if (other.role != null && teamOf(server, other.role.id) == null)
                    other.push(913, String.valueOf(leader.role.id));
        return null;
    }

    /** Ends the run of role (see the top): 912 and the floor's reward to each member. */
    private static void endRun(GameServer server, Role role) {
        int floor = role.getInt("tower.level", 0);
        Long leader = teamOf(server, role.id);
        List<Session> members = leader != null ? teams(server).get(leader) : new ArrayList<Session>();
        if (leader == null && online(server, role.id) != null)
            members.add(online(server, role.id));
        int jade = 0;
        int copper = 0;
        for (String[] row : BattleHandlers.table("tower.txt", "reward", "end")) {
            for (int j = 1; Integer.parseInt(row[0]) == floor && j + 1 < row.length; j += 2) {
                jade = "1".equals(row[j]) ? Integer.parseInt(row[j + 1]) : jade;
                copper = "2".equals(row[j]) ? Integer.parseInt(row[j + 1]) : copper;
            }
        }
        for (Session m : members) {
            m.role.put("tower.jade", m.role.getInt("tower.jade", 0) + jade);
            m.role.put("login.money", m.role.getLong("login.money", 0) + copper);
            m.push(912, String.valueOf(floor));
        }
        role.put("tower.ended", true);
    }

    /** At a role's tower request: once its run's day has closed, the run ends (unless a lost floor ended it) and the next starts from floor 1. */
    private static void closeDay(GameServer server, Role role) {
        if (role.getLong("tower.close", Long.MAX_VALUE) > server.now())
            return;
        if (!role.data.containsKey("tower.ended"))
            endRun(server, role);
        role.data.remove("tower.ended");
        role.data.remove("tower.close");
        role.put("tower.level", 0);
    }

    static void register(GameServer s) {
        s.onRole(2851, (req, r) -> {
            synchronized (req.server) {
                closeDay(req.server, r);
                return GameServer.Reply.ok(info(req.server, r).toString());
            }
        });
        s.on(2852, req -> {
            Session ss = req.session(req.in.readUTF());
            if (ss == null || ss.role == null)
                return GameServer.Reply.fail("尚未登录");
            synchronized (req.server) {
                if (teamOf(req.server, ss.role.id) != null)
                    return GameServer.Reply.fail("您已在队伍中");
                List<Session> members = new ArrayList<Session>();
                members.add(ss);
                teams(req.server).put(ss.role.id, members);
                return GameServer.Reply.ok(info(req.server, ss.role).toString());
            }
        });
        s.on(2853, req -> {
            Session ss = req.session(req.in.readUTF());
            if (ss == null || ss.role == null)
                return GameServer.Reply.fail("尚未登录");
            int friend = req.in.readInt();
            synchronized (req.server) {
                Session target = online(req.server, friend);
                if (target == null || !target.isPushConnected())
                    return GameServer.Reply.fail("对方不在线");
                if (teamOf(req.server, friend) != null)
                    return GameServer.Reply.fail("对方已在队伍中");
                invites(req.server).put((long) friend, ss.role.id);
                target.push(901, String.valueOf(ss.role.id));
            }
            return GameServer.Reply.ok("ok");
        });
        s.on(2859, req -> {
            Session ss = req.session(req.in.readUTF());
            if (ss == null || ss.role == null)
                return GameServer.Reply.fail("尚未登录");
            int inviter = req.in.readInt();
            int state = req.in.readInt();
            synchronized (req.server) {
                Long asked = invites(req.server).remove(ss.role.id);
                if (asked == null || asked.longValue() != inviter)
                    return GameServer.Reply.fail("邀请已失效");
                Session leader = online(req.server, inviter);
                if (leader == null)
                    return GameServer.Reply.fail("对方已离线");
                if (state == 0) {
                    JSONObject push = new JSONObject();
                    push.put("status", 0);
                    push.put("name", ss.role.name);
                    leader.push(902, push.toString());
                    return GameServer.Reply.ok("");
                }
                String error = join(req.server, leader, ss, 1);
                return error == null ? GameServer.Reply.ok("") : GameServer.Reply.fail(error);
            }
        });
        s.on(2854, req -> {
            Session ss = req.session(req.in.readUTF());
            if (ss == null || ss.role == null)
                return GameServer.Reply.fail("尚未登录");
            int leaderId = req.in.readInt();
            synchronized (req.server) {
                if (teamOf(req.server, ss.role.id) != null)
                    return GameServer.Reply.fail("您已在队伍中");
                Session leader = online(req.server, leaderId);
                if (leader == null || !teams(req.server).containsKey((long) leaderId))
                    return GameServer.Reply.fail("队伍不存在或已解散");
                String error = join(req.server, leader, ss, 2);
                return error == null ? GameServer.Reply.ok("ok") : GameServer.Reply.fail(error);
            }
        });
        s.onRole(2855, (req, r) -> {
            int floor = req.in.readInt();
            closeDay(req.server, r);
            if (r.data.containsKey("tower.ended"))
                return GameServer.Reply.fail("今日闯塔已结束");
            if (floor != r.getInt("tower.level", 0) + 1)
                return GameServer.Reply.fail("只能挑战下一层");
            JSONObject init = BattleHandlers.initData(r, new JSONArray().put(BattleHandlers.unit(1, "塔守", 1, floor)));
            int result = BattleHandlers.fight(init);
            // the tower's fight screen counts the enemy's places like the role's (it adds 9 itself)
            init.put("enemypos", new JSONArray().put(1));
            if (result == 1)
                r.put("tower.level", floor);
            if (!r.data.containsKey("tower.close")) {
                int close = 1440;
                for (String[] row : BattleHandlers.table("tower.txt", "conf", "confEnd"))
                    close = row[0].startsWith("close:") ? Integer.parseInt(row[0].substring(6)) : close;
                r.put("tower.close", req.server.now() / 86400000L * 86400000L + close * 60000L);
            }
            List<String[]> rewards = BattleHandlers.table("tower.txt", "reward", "end");
            if (result == 2 || floor == Integer.parseInt(rewards.get(rewards.size() - 1)[0]))
                synchronized (req.server) {
                    endRun(req.server, r);
                }
            return GameServer.Reply.ok(new JSONObject().put("result", result).put("random", BattleHandlers.rolls(new java.util.Random()))
                    .put("initdata", init).put("pfnum", 1).put("pflv", 1).put("bfnum", 1).put("bflv", 1).put("battledata", "").toString());
        });
        s.on(2201, req -> GameServer.Reply.ok(""));
        s.on(350, req -> {
            Session ss = req.session(req.in.readUTF());
            if (ss == null || ss.role == null)
                return GameServer.Reply.fail("尚未登录");
            int channel = req.in.readInt();
            int target = req.in.readInt();
            String text = req.in.readUTF();
            if (text.trim().isEmpty())
                return GameServer.Reply.fail("请输入聊天内容！");
            JSONObject push = new JSONObject();
            push.put("channel", channel);
            push.put("sname", ss.role.name);
            push.put("sid", ss.role.id);
            push.put("ssex", ss.role.getInt("login.sex", 1));
            push.put("content", text);
            push.put("v", 0);
            synchronized (req.server) {
                for (Session other : req.server.sessions.values()) {
                    if (other.role == null)
                        continue;
                    if (channel == 3 && other != ss && other.role.id != target)
                        continue;
                    other.push(351, push.toString());
                }
            }
            return GameServer.Reply.ok("");
        });
        s.onRole(2611, (req, r) -> {
            int count = req.in.readInt();
            if (count != 1 && count != 10)
                return GameServer.Reply.fail("采集次数无效");
            r.put("tower.seal.stones", r.getInt("tower.seal.stones", 0) + count);
            return GameServer.Reply.ok(new JSONObject().put("stones", count).toString());
        });
        s.onRole(2612, (req, r) -> {
            int equip = req.in.readInt();
            int slot = req.in.readInt();
            if (slot != 1 && slot != 2)
                return GameServer.Reply.fail("印魂位置无效");
            if (ItemsHandlers.find(req.server, r, equip) == null)
                return GameServer.Reply.fail("没有该装备！");
            String key = "tower.seal." + equip + "." + slot;
            int level = r.getInt(key, 1);
            int stones = -1;
            for (String[] row : BattleHandlers.table("equip.txt", "seal", "end"))
                stones = Integer.parseInt(row[0]) == level ? Integer.parseInt(row[1]) : stones;
            if (stones < 0)
                return GameServer.Reply.fail("该属性已达最高级，无法再印魂");
            if (r.getInt("tower.seal.stones", 0) < stones)
                return GameServer.Reply.fail("魂石不足，无法印魂！");
            r.put("tower.seal.stones", r.getInt("tower.seal.stones", 0) - stones);
            r.put(key, level + 1);
            JSONObject o = new JSONObject();
            o.put("level", level + 1);
            o.put("value", (level + 1) * 10);
            o.put("stones", stones);
            return GameServer.Reply.ok(o.toString());
        });
    }
}
