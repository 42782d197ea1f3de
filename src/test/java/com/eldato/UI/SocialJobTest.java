/*
 * Drives the friend, forum, mail, chat, photo and escort features end to end against the harness's
 * in-process server. Each test signs a role in, taps widgets or calls their listeners, and then
 * polls frames with framesUntil until both the client's state and the server's kept role data show
 * the outcome. The server's received() list of protocol numbers tells which requests went out, and
 * Collections.frequency counts them where a repeat must or must not happen. Other players are made
 * as server accounts, and their sessions call game.request so that pushes reach the signed-in
 * role. Forum and camera pages start as Android activities, which the tests take from the shadow's
 * started intents and build with Robolectric.
 */
package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;
import static com.eldato.XianMo_OL.GameHarness.field;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.FriendManager;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.XianMo_OL.Message2;
import com.eldato.XianMo_OL.MessageManager2;
import com.eldato.bbs.XianmoBBSActivity;
import com.eldato.bbs.XianmoBBSContentActivity;
import com.eldato.bbs.XianmoBBSListActivity;
import com.eldato.server.Account;
import com.eldato.server.Role;
import com.eldato.server.Session;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The social jobs from the city: friends on the flower and photo screen (menu 43), the forum
 * (menu 62) on its boards and a board's threads, mail and system notices (menu 51), the photo
 * album, chat (menu 31).
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class SocialJobTest {

    @Rule
    public final GameHarness game;

    /**
     * Only the harness is built here and launching is left to each test, so tests that first
     * prepare a role on the server can sign in through LoginSteps instead of enterCity.
     */
    public SocialJobTest() throws Exception {
        game = new GameHarness();
    }

    /**
     * Launches the game and enters the city with the harness's own role, for tests that need no
     * role data set beforehand. It fails the test if the city does not come up.
     */
    private void enterCity() throws InterruptedException {
        game.launch();
        assertTrue("the city loads and runs", game.enterCity());
    }

    /**
     * Searches a view tree depth first for a TextView whose text contains the string, returning at
     * the first hit. Views that are neither a TextView nor a ViewGroup count as no match. It is
     * used on adapter rows, whose text may sit in nested layouts.
     */
    private static boolean shows(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().contains(text))
            return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                if (shows(group.getChildAt(i), text))
                    return true;
        }
        return false;
    }

    /**
     * Every tap made through here is followed by two frames, so the widget's handler has run
     * before the next check reads state.
     */
    private void tap(Widget w) throws InterruptedException {
        game.tap(w);
        game.frames(2);
    }

    /** Another player, 白露 (level 12), her account on the server. */
    private Role otherPlayer() {
        // The ids for the account and the role both come from nextId, so they cannot clash with
        // roles already on the server. The role is only stored and nothing signs it in, so tests
        // that need her online open a session for the player09 account themselves.
        Account other = new Account(game.server.nextId(), "player09", "abc123");
        Role white = new Role(game.server.nextId(), "白露");
        // Level 12 matters later: one test raises her exp and expects level 13, and another
        // compares the level shown with the one kept here.
        white.put("login.level", 12);
        other.roles.add(white);
        game.server.accounts.put(other.name, other);
        return white;
    }

    /**
     * Polls up to 200 frames for the protocol number in the server's received list. Contains only
     * proves it came at least once, so tests that care about repeats count with
     * Collections.frequency.
     */
    private boolean sent(int protocol) throws InterruptedException {
        return game.framesUntil(() -> game.server.received().contains(protocol), 200);
    }

    @Test
    public void aFoundPlayerIsAddedAsFriendVisitedAndDeleted() throws Exception {
        enterCity();
        Role white = otherPlayer();

        game.tapFunction(43);
        game.frames(3);
        FlowerPhotoScreen screen = FlowerPhotoScreen.getInstance();
        ((TextInput) field(screen, "searchBox")).setText("白露");
        tap(field(screen, "searchButton"));
        assertTrue("the name is searched at the server", sent(2205));
        // The search must find exactly one row, hers, before that row's button is read.
        assertTrue(game.framesUntil(() -> screen.searchList != null && screen.searchList.getCount() == 1, 200));

        // the found player's page comes first
        assertTrue(game.framesUntil(() -> screen.photoPanel != null && !screen.photoPanel.busy && !screen.busy, 200));
        // The row is taken only after the found player's page has loaded and neither the screen
        // nor its panel is busy.
        FriendItemView found = (FriendItemView) screen.searchList.getItem(0);
        // Her row's status button sends the friend request (2202), and the server then adds her id
        // to the role's social.friends.
        tap(found.statusButton);
        assertTrue(sent(2202));
        // FriendManager looks ids up as int, so the server's long id is narrowed for each lookup.
        assertTrue("the friend is kept", game.framesUntil(() -> FriendManager.find((int) white.id) != null, 200));
        assertEquals(List.of(white.id), game.serverRole().data.get("social.friends"));
        assertEquals("白露", FriendManager.find((int) white.id).getName());

        // the friend found again among the friends: its page comes from the server (a visit), then it is deleted
        game.pressOk();
        // Visits are counted before the second search, since 325 may already have gone out; only a
        // rise proves that this search asked for her page.
        int visits = java.util.Collections.frequency(game.server.received(), 325);
        ((TextInput) field(screen, "searchBox")).setText("白露");
        tap(field(screen, "searchButton"));
        // Found again, the row is now marked as a friend, and that is what makes her page come
        // through a visit.
        assertTrue(screen.selectedItem.isFriend);
        assertTrue("the friend's page is asked for",
                game.framesUntil(() -> java.util.Collections.frequency(game.server.received(), 325) > visits, 200));
        assertTrue(game.framesUntil(() -> screen.photoPanel != null && screen.photoPanel.getPlayers() != null, 200));
        assertEquals("白露", screen.photoPanel.getPlayers()[0].name);
        tap(field(screen, "deleteFriendButton"));
        // The delete button asks first. pressOk confirms it, and only then is 2203 sent.
        game.pressOk();
        assertTrue(sent(2203));
        assertTrue("the friend is gone", game.framesUntil(() -> FriendManager.find((int) white.id) == null, 200));
        // The server keeps an empty list under the key rather than dropping it.
        assertEquals(List.of(), game.serverRole().data.get("social.friends"));
    }

    @Test
    public void theForumOpensOnItsBoardsAndABoardOnItsThreads() throws Exception {
        enterCity();
        game.tapFunction(62);
        // Opening the forum starts XianmoBBSActivity from the game's activity. Robolectric only
        // records the intent, so the test builds the activity from it.
        Intent home = shadowOf(game.activity.get()).getNextStartedActivity();
        assertEquals(XianmoBBSActivity.class.getName(), home.getComponent().getClassName());
        XianmoBBSActivity boards = Robolectric.buildActivity(XianmoBBSActivity.class, home).setup().get();
        ListView boardList = boards.findViewById(com.pokercity.xianmoOL.mi.R.id.list_forum);
        // Request 7 fetches the boards, and the adapter fills once its answer comes: two boards,
        // the second named 综合讨论.
        assertTrue(sent(7));
        assertTrue(game.framesUntil(() -> boardList.getAdapter() != null && boardList.getAdapter().getCount() == 2, 200));
        assertEquals("综合讨论", boardList.getAdapter().getItem(1));

        // A click on the second board starts the thread list with fid 2, and that activity then
        // asks for its threads with request 8.
        shadowOf(boardList).performItemClick(1);
        Intent board = shadowOf(boards).getNextStartedActivity();
        assertEquals(XianmoBBSListActivity.class.getName(), board.getComponent().getClassName());
        assertEquals(2, board.getIntExtra("fid", 0));
        XianmoBBSListActivity threads = Robolectric.buildActivity(XianmoBBSListActivity.class, board).setup().get();
        ListView threadList = threads.findViewById(com.pokercity.xianmoOL.mi.R.id.list_bbs);
        assertTrue(sent(8));
        assertTrue(game.framesUntil(() -> threadList.getAdapter() != null && threadList.getAdapter().getCount() == 1, 200));
        // The first row's view is built from the adapter with no recycled view and then searched
        // for the thread's title text.
        assertTrue(shows(threadList.getAdapter().getView(0, null, threadList), "发帖须知"));
    }

    @Test
    public void theNoticeBoardsRefreshAsksForItsThreadsAgain() throws Exception {
        enterCity();
        game.tapFunction(62);
        XianmoBBSActivity boards = Robolectric.buildActivity(XianmoBBSActivity.class, shadowOf(game.activity.get()).getNextStartedActivity()).setup().get();
        ListView boardList = boards.findViewById(com.pokercity.xianmoOL.mi.R.id.list_forum);
        assertTrue(game.framesUntil(() -> boardList.getAdapter() != null && boardList.getAdapter().getCount() == 2, 200));
        // The first board is taken here, so the first request 8 is the thread list's own load and
        // a second one can only come from the refresh.
        shadowOf(boardList).performItemClick(0); // 官网公告
        XianmoBBSListActivity threads = Robolectric.buildActivity(XianmoBBSListActivity.class, shadowOf(boards).getNextStartedActivity()).setup().get();
        assertTrue(sent(8));
        android.view.View refresh = threads.findViewById(com.pokercity.xianmoOL.mi.R.id.img_refresh);
        int[] at = new int[2];
        // The refresh image's place in the window gives the point for the touch: its centre, found
        // from the location plus half the width and half the height.
        refresh.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        // A down and then an up at the same point and time go through the activity's dispatch as a
        // real tap would, so the click listener of the view under that point runs.
        for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP })
            threads.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, at[0] + refresh.getWidth() / 2, at[1] + refresh.getHeight() / 2, 0));
        // Two 8 requests in all are expected: the list's load and the refresh.
        assertTrue("the refresh asks again", game.framesUntil(() -> java.util.Collections.frequency(game.server.received(), 8) == 2, 200));
    }

    @Test
    public void aMailIsReadLockedKeptByDeleteAllAndDeletedOnceUnlocked() throws Exception {
        enterCity();
        // joining a faction (its leader takes the role in at once) brings the faction's mail
        game.tapFunction(52);
        ActivityPanel2 window = ActivityPanel2.getInstance();
        // The join action is used only once the faction list has come from the server.
        assertTrue(game.framesUntil(() -> window.factionList != null, 200));
        // The fourth list action's click listener is called directly with its own widget instead
        // of a tap.
        window.listActions[3].getClickListener().onClick(window.listActions[3]);
        assertTrue("the mail comes", game.framesUntil(() -> factionMail() != null, 200));
        Message2 mail = factionMail();
        // pressOk clears the box that tells of the join. The window is then closed, so the mail
        // dialog opens over the city.
        game.pressOk();
        window.close();

        game.tapFunction(51);
        game.frames(2);
        MailDialog dialog = MailDialog.getInstance();
        // The mail tab is tab 3 of the dialog, the same index under which MessageManager2 keeps
        // mail.
        tap(dialog.mailTab);
        assertEquals(3, dialog.currentTab);
        // The loop keeps the last row whose entry is that mail object. The row stays null if the
        // mail is missing from the list, and the tap on it then fails the test.
        LockButtonView row = null;
        for (int i = 0; i < dialog.mailList.getChildCount(); i++) {
            if (((LockButtonView) dialog.mailList.getChild(i)).entry == mail) {
                row = (LockButtonView) dialog.mailList.getChild(i);
            }
        }
        assertFalse(mail.read);
        tap(row);
        assertTrue("read", mail.read);

        // In this dialog the enter button toggles the lock of the chosen mail: pressed once it
        // locks it, pressed again it unlocks it, and each time a box must be closed.
        tap(dialog.enterButton);
        assertTrue("locked", mail.locked);
        game.pressOk();
        // Delete all asks first, and after the confirm it leaves locked mail in place, so one mail
        // is still listed.
        tap(field(dialog, "deleteAllButton"));
        game.pressOk();
        assertEquals("a locked mail stays", 1, MessageManager2.getInstance().getList(3).size());

        tap(dialog.enterButton);
        assertFalse(mail.locked);
        game.pressOk();
        // The single delete needs no confirm and removes the now unlocked mail from the manager at
        // once. The list widget catches up after two more frames.
        tap(field(dialog, "deleteButton"));
        assertEquals(0, MessageManager2.getInstance().getList(3).size());
        game.frames(2);
        assertEquals(0, dialog.mailList.getChildCount());
    }

    /** Presses the gift button of the photo viewer (its listener takes the release). */
    private void giveFlowers(FlowerPhotoScreen screen) throws InterruptedException {
        long now = android.os.SystemClock.uptimeMillis();
        // Only an ACTION_UP is made, at 0,0, because the listener acts on the release. It is
        // handed to a new SendFlowerTouchListener with the gift button as the touched view, so no
        // real touch is routed.
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 0, 0, 0);
        new SendFlowerTouchListener(screen).onTouch(screen.giftButton, up);
        // The event is recycled once the listener has run, and two frames let the gift's dialog
        // appear.
        up.recycle();
        game.frames(2);
    }

    /** The mail of the faction joined, once it has come. */
    private static Message2 factionMail() {
        java.util.Vector<?> mails = MessageManager2.getInstance().getList(3);
        // Returns null while MessageManager2 has no list 3 yet or no matching mail, which lets
        // callers poll it inside framesUntil.
        for (int i = 0; mails != null && i < mails.size(); i++) {
            Message2 mail = (Message2) mails.elementAt(i);
            // A faction mail is recognised by its title and by the opening words of its note.
            if ("帮派通知".equals(mail.title) && mail.note.startsWith("您已加入帮派")) {
                return mail;
            }
        }
        return null;
    }

    @Test
    public void aCameraPhotoIsCroppedAndUploadedIntoTheAlbum() throws Exception {
        enterCity();
        game.tapFunction(43);
        game.frames(3);
        FlowerPhotoScreen screen = FlowerPhotoScreen.getInstance();
        tap(screen.myPhotoTab);
        // The album must be on the role's own photos, since the take-photo button is read in that
        // state.
        assertEquals(screen.STATE_MYPHOTO, screen.statePart);

        // the camera page takes the picture and hands it back to the album
        assertTrue(screen.onClick(field(screen, "takePhotoButton")));
        // onClick returned true and started CamerMain for a result. The shadow hands over that
        // intent, so the camera page can be built from it.
        ShadowActivity.IntentForResult opened = shadowOf(game.activity.get()).getNextStartedActivityForResult();
        CamerMain camera = Robolectric.buildActivity(CamerMain.class, opened.intent).setup().get();
        // The camera takes its size from surfaceChanged, 800 by 480 here, before the camera key
        // takes the picture.
        camera.surfaceChanged(null, 0, 800, 480);
        camera.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        // The camera's result intent is delivered back to the game's activity as RESULT_OK for the
        // same request, which places the picture as the selected photo.
        shadowOf(game.activity.get()).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        assertTrue("the photo is placed", game.framesUntil(() -> screen.selectedPhotoItem != null, 100));
        PhotoItem photo = screen.selectedPhotoItem;

        // cropped to the frame's selection (the whole picture at first)
        assertTrue(screen.onClick(field(screen, "abmButton3")));
        // abmButton3 opens the crop frame. Its confirm, with the selection untouched, crops to the
        // whole picture, sets the screen's state to 1 and fills cutBitmap.
        game.frames(2);
        Widget crop = field(screen, "cutPhoto");
        tap(field(crop, "confirmButton"));
        assertEquals(1, screen.state);
        assertNotNull("cropped", photo.cutBitmap);

        ((TextInput) field(screen, "photoDescBox")).setText("我的靓照");
        // Save uploads the photo with request 341, and the role's photo names arrive afterwards.
        assertTrue(screen.onClick(field(screen, "savePhotoButton")));
        assertTrue("uploaded", sent(341));
        assertTrue(game.framesUntil(() -> GameData.getInstance().photoNames != null, 200));
        // The server keeps each photo as an Object array of id and description. The first entry is
        // this upload, and its id plus .jpg is the file name on both the photo and the role's
        // first photo name.
        Object[] kept = ((List<Object[]>) game.serverRole().data.get("social.photos")).get(0);
        assertEquals("我的靓照", kept[1]);
        assertEquals(kept[0] + ".jpg", photo.getFileName());
        assertEquals(kept[0] + ".jpg", GameData.getInstance().photoNames[0]);
    }

    @Test
    public void aLineSentOnTheWorldChannelComesBackToTheChat() throws Exception {
        enterCity();
        game.tapFunction(31);
        game.frames(2);
        // The chat panel's first message list is the world channel, and each entry in it is a
        // JSONObject holding at least content and sname.
        TipPanel chat = TipPanel.getInstance();
        chat.input.setText("大家好！");
        tap(field(chat, "sendButton"));
        // The line is sent with 350 and shows only once the server echoes it back, carrying the
        // signed-in role's name as sender.
        assertTrue(sent(350));
        assertTrue("the server sends the line to everyone", game.framesUntil(() -> chat.messageLists[0].size() > 0
                && "大家好！".equals(((org.json.JSONObject) chat.messageLists[0].lastElement()).optString("content")), 200));
        org.json.JSONObject line = (org.json.JSONObject) chat.messageLists[0].lastElement();
        assertEquals(GameData.getInstance().teamRoles[GameData.selfIndex].name, line.optString("sname"));
        // The input is cleared after the send.
        assertEquals("", chat.input.getText());
    }

    @Test
    public void flowersSentToAPlayersPhotosLeadTheRanking() throws Exception {
        Role white = otherPlayer();
        // Her album holds one photo whose id comes from nextId. The small file under
        // cache/photo/<her id>/<photo id>s.jpg gives the album something to load for it.
        long photoId = game.server.nextId();
        List<Object[]> album = new java.util.ArrayList<Object[]>();
        album.add(new Object[] { photoId, "花海" });
        white.put("social.photos", album);
        game.server.putFile("cache/photo/" + white.id + "/" + photoId + "s.jpg", new byte[] { 1, 2, 3 });
        // the role has the copper that the first offer costs (1000)
        LoginSteps.prepareRole(game, "青云").put("login.money", 1500L);
        assertTrue(LoginSteps.signInToRole(game));

        game.tapFunction(43);
        game.frames(3);
        FlowerPhotoScreen screen = FlowerPhotoScreen.getInstance();
        ((TextInput) field(screen, "searchBox")).setText("白露");
        tap(field(screen, "searchButton"));
        assertTrue("her page with her photos", game.framesUntil(() -> screen.photoPanel != null && !screen.photoPanel.busy
                && screen.photoPanel.getPhotoNames() != null, 200));
        // The photo button opens her photo list, and its sourceId proves the list is hers.
        assertTrue(screen.onClick(field(screen, "photoButton")));
        game.frames(3);
        assertEquals(white.id, screen.otherPhotoList.sourceId);

        // The gift asks for a confirm first and then sends 2206. flowerSentToday turns on once the
        // server answers.
        giveFlowers(screen);
        game.pressOk();
        assertTrue(sent(2206));
        assertTrue("sent", game.framesUntil(() -> GameData.getInstance().flowerSentToday, 200));
        game.pressOk();
        // one gift a day
        giveFlowers(screen);
        // The second gift of the day only shows a message box, and the count of 2206 requests
        // stays at 1.
        assertTrue(game.framesUntil(() -> UiRoot.getInstance().getTopDialog() instanceof MessageBox, 50));
        assertEquals(1, java.util.Collections.frequency(game.server.received(), 2206));
        game.pressOk();

        tap(field(screen, "closeButton"));
        tap(field(screen, "flowerTab"));
        // The flower tab asks for the ranking with 2208. With one gift given, only she is listed.
        assertTrue(sent(2208));
        assertTrue("the ranking", game.framesUntil(() -> screen.flowerList != null && screen.flowerList.getCount() == 1, 200));
        assertEquals("白露", ((RankItem) screen.flowerList.getItem(0)).name);

        // she gives the role nine flowers (10 gold): the role leads the week, she comes second
        white.put("economy.gold", 10);
        // Her own session lets game.request act as her. Her 2206 with the role's id and the byte 2
        // sends her gift, and the server answers 1 on success.
        Session hers = game.server.newSession(game.server.accounts.get("player09"));
        hers.role = white;
        assertEquals(1, game.request(2206, hers.key, GameData.getInstance().teamRoles[GameData.selfIndex].getId(), (byte) 2));
        // the week turns (Monday 00:00 UTC) and the role's next request, no flower one (its new day's 907), pays
        // the week's places from friend.txt's floweraward rows: 500 reputation for the first (406), 300 for the second
        int reputation = GameData.getInstance().getReputation();
        // The role's server copy is reached through the account the client signed in with; its
        // first role is the one in play.
        Role self = game.server.accounts.get(GameData.account).roles.get(0);
        // day counts whole days since the epoch on the server's clock.
        long day = game.server.now() / 86400000L;
        // Day 0 of the epoch was a Thursday, so (day + 3) % 7 is 0 on a Monday, and day + 7 minus
        // that is the next Monday, a full week on when today is a Monday. For example, day 0 gives
        // 0 + 7 - 3 = 4, and the added 60000 ms puts the clock one minute past that Monday's
        // midnight.
        assertTrue(game.clockAt((day + 7 - (day + 3) % 7) * 86400000L + 60000L));
        // The pay reaches the client only after its next request, which the running frames cause.
        // First place adds 500 to the reputation read before the clock moved.
        assertTrue("the week's place pays", game.framesUntil(() -> GameData.getInstance().getReputation() == reputation + 500, 200));
        assertEquals("the giver's reputation and the week's kept", GameData.getInstance().getReputation(), self.getLong("login.reputation", 0));
        // Her kept reputation is the 9 from her gift plus second place's 300.
        assertEquals(9 + 300, white.getLong("login.reputation", 0));
    }

    @Test
    public void anAnnouncementComesAsANoticeThatOpensItsThread() throws Exception {
        enterCity();
        // The announcement is pushed after the city is entered, and notice polls list 1 until an
        // entry with that title appears.
        assertTrue("the server tells of its announcement", game.framesUntil(() -> notice("欢迎来到论坛") != null, 200));
        Message2 notice = notice("欢迎来到论坛");
        assertEquals("论坛开放了，欢迎大家交流。", notice.note);

        game.tapFunction(51);
        game.frames(2);
        MailDialog dialog = MailDialog.getInstance();
        // The notice tab is tab 1, matching the list index under which the notice is kept.
        tap(dialog.noticeTab);
        assertEquals(1, dialog.currentTab);
        // Every row whose entry is this notice is tapped, which marks the notice read and makes it
        // the chosen entry.
        for (int i = 0; i < dialog.noticeList.getChildCount(); i++) {
            if (((EnterButtonView) dialog.noticeList.getChild(i)).entry == notice) {
                tap(dialog.noticeList.getChild(i));
            }
        }
        assertTrue(notice.read);
        // For a notice, the enter button opens the forum thread named in its link:
        // XianmoBBSContentActivity with fid 1 and the tid from the link's JSON.
        tap(dialog.enterButton);
        Intent thread = shadowOf(game.activity.get()).getNextStartedActivity();
        assertEquals(XianmoBBSContentActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(1, thread.getIntExtra("fid", 0));
        assertEquals(new org.json.JSONObject(notice.link).optInt("tid"), thread.getIntExtra("tid", 0));
    }

    @Test
    public void aRoleThatTurnedSystemMessagesOffIsToldNoAnnouncement() throws Exception {
        // 接收系统消息 turned off in an earlier session (2104, kept as city.systemMessages 0)
        LoginSteps.prepareRole(game, "青云").put("city.systemMessages", 0);
        assertTrue("the city loads and runs", LoginSteps.signInToRole(game));
        // With nothing to wait for, the test waits for the push connection and then 30 more
        // frames, a span in which a notice would have come, before checking that none did.
        assertTrue(game.framesUntil(() -> game.serverSession().isPushConnected(), 200));
        game.frames(30);
        assertEquals("no notice comes", null, notice("欢迎来到论坛"));
    }

    /** The system notice of that title, once it has come. */
    static Message2 notice(String title) {
        // Returns the first notice in list 1 with exactly that title, or null when list 1 does not
        // exist yet or holds no such notice.
        java.util.Vector<?> notices = MessageManager2.getInstance().getList(1);
        for (int i = 0; notices != null && i < notices.size(); i++) {
            if (title.equals(((Message2) notices.elementAt(i)).title)) {
                return (Message2) notices.elementAt(i);
            }
        }
        return null;
    }

    @Test
    public void aTapOnAFriendsRowShowsThatFriendsInfo() throws Exception {
        Role white = otherPlayer();
        Account his = new Account(game.server.nextId(), "player10", "abc123");
        Role black = new Role(game.server.nextId(), "黑风");
        his.roles.add(black);
        game.server.accounts.put(his.name, his);
        // Both players are put in the role's social.friends before the sign-in, her first and him
        // second, which sets the order of the friend rows.
        LoginSteps.prepareRole(game, "青云").data("social.friends", new java.util.ArrayList<Long>()).addAll(List.of(white.id, black.id));
        assertTrue(LoginSteps.signInToRole(game));
        game.tapFunction(43);
        FlowerPhotoScreen screen = FlowerPhotoScreen.getInstance();
        // On opening, the screen asks for the first friend's info by itself.
        assertTrue("the first friend shows", game.framesUntil(() -> screen.friendList != null && screen.photoPanel != null
                && !screen.photoPanel.busy && screen.photoPanel.getPlayers() != null, 200));
        assertEquals("白露", screen.photoPanel.getPlayers()[0].name);

        Widget row = (FriendItemView) screen.friendList.getItem(1);
        // The tap lands 20 pixels in from the left and halfway down the second row.
        game.tap(row.getX() + 20, row.getY() + row.getHeight() / 2);
        // targetId switches to his id, and his name shows once the panel is no longer busy.
        assertTrue("the tapped friend's info is asked and shown", game.framesUntil(() -> screen.photoPanel.targetId == black.id
                && !screen.photoPanel.busy && "黑风".equals(screen.photoPanel.getPlayers()[0].name), 200));

        // 附近玩家, then 好友: the first friend's info again, at the level the server keeps
        tap(screen.nearbyTab);
        // The nearby tab may drop the panel, so either no panel or an idle one ends the wait.
        assertTrue(game.framesUntil(() -> screen.statePart == screen.STATE_NEARBY && (screen.photoPanel == null || !screen.photoPanel.busy), 200));
        tap(screen.friendTab);
        // Back on the friends tab, the panel asks for the first friend again. The level shown must
        // be the one the server keeps, and the screen must still be the same instance.
        assertTrue("the first friend shows again", game.framesUntil(() -> screen.photoPanel != null && screen.photoPanel.targetId == white.id
                && !screen.photoPanel.busy && screen.photoPanel.getPlayers() != null, 200));
        assertEquals(white.getInt("login.level", 1), screen.photoPanel.getPlayers()[0].getLevel());
        assertTrue("the album stays", FlowerPhotoScreen.getInstance() == screen);
    }

    @Test
    public void theFriendsScreensShareButtonSharesAndTheScreenStays() throws Exception {
        enterCity();
        game.tapFunction(43);
        FlowerPhotoScreen screen = FlowerPhotoScreen.getInstance();
        // The share button is read only once it exists, and one more frame passes before the tap.
        assertTrue(game.framesUntil(() -> field(screen, "toggleButton") != null, 60));
        game.frames(1);
        tap(field(screen, "toggleButton")); // 分享
        // The share starts an ACTION_CHOOSER intent on the game's activity and leaves the same
        // screen instance open.
        Intent chooser = shadowOf(game.activity.get()).getNextStartedActivity();
        assertTrue("the share is offered and the screen stays", chooser != null && Intent.ACTION_CHOOSER.equals(chooser.getAction())
                && FlowerPhotoScreen.getInstance() == screen);
    }

    @Test
    public void aPlayerWhoAddsTheRoleIsAddedBackFromTheRequest() throws Exception {
        enterCity();
        // another player, online, adds the role as a friend: the role hears of it
        Role white = otherPlayer();
        Session hers = game.server.newSession(game.server.accounts.get("player09"));
        hers.role = white;
        // Her 2202 with the role's id is her friend request. The server pushes it to the role,
        // which keeps it in MessageManager2's list 2.
        assertEquals(1, game.request(2202, hers.key, GameData.getInstance().teamRoles[GameData.selfIndex].getId()));
        assertTrue("the request comes", game.framesUntil(() -> MessageManager2.getInstance().getList(2) != null
                && MessageManager2.getInstance().getList(2).size() == 1, 200));
        Message2 request = (Message2) MessageManager2.getInstance().getList(2).elementAt(0);
        assertEquals(2202, request.act);
        assertEquals("白露", request.data.optString("friendName"));
        game.pressOk(); // the box that tells of it

        game.tapFunction(51);
        game.frames(2);
        MailDialog dialog = MailDialog.getInstance();
        // With a request waiting, the mail dialog opens on tab 2.
        assertEquals(2, dialog.currentTab);
        Widget row = ((ButtonListener) field(dialog, "requestList")).getChild(0);
        // The request row's left button accepts by sending the role's own 2202, so the server has
        // now received 2202 twice.
        tap(field(row, "leftButton"));
        assertTrue("added back", game.framesUntil(() -> FriendManager.find((int) white.id) != null, 200));
        assertEquals(2, java.util.Collections.frequency(game.server.received(), 2202));
        // (her session has a role too: the role is looked up by the account)
        assertEquals(List.of(white.id), game.server.accounts.get(GameData.account).roles.get(0).data.get("social.friends"));
        // Accepting removes the request from list 2.
        assertEquals(0, MessageManager2.getInstance().getList(2).size());
        game.pressOk(); // 好友添加成功

        // her sign-out, then her sign-in with a level risen (1200 exp at level 12), reach the role's friend list
        int self = GameData.getInstance().teamRoles[GameData.selfIndex].getId();
        assertTrue(FriendManager.find((int) white.id).isOnline());
        // A 202 from her session signs her out, and the role's friend list shows her offline.
        assertEquals(1, game.request(202, hers.key));
        assertTrue("she signs out", game.framesUntil(() -> !FriendManager.find((int) white.id).isOnline(), 200));
        white.put("login.serverId", 1);
        white.put("login.exp", 1200L);
        Session again = game.server.newSession(game.server.accounts.get("player09"));
        // Her new session signs in with 206 for server 1. The role's friend entry must then show
        // her online at level 13, and a box tells of the rise.
        assertEquals(1, game.request(206, again.key, 1));
        assertTrue("she signs in at her new level", game.framesUntil(() -> FriendManager.find((int) white.id).isOnline()
                && FriendManager.find((int) white.id).getLevel() == 13, 200));
        assertTrue(game.framesUntil(() -> UiRoot.getInstance().getTopDialog() instanceof MessageBox, 50));
        assertEquals("你的好友白露升到13级了", field(((MessageBox) UiRoot.getInstance().getTopDialog()).body, "text"));
        game.pressOk();

        // her flower reaches the role's count and its album's flower record
        tap(field(dialog, "closeButton"));
        game.tapFunction(43);
        game.frames(3);
        FlowerPhotoScreen screen = FlowerPhotoScreen.getInstance();
        tap(screen.myPhotoTab);
        assertTrue(game.framesUntil(() -> screen.myPhotoList != null, 200));
        // Both counts are read before her gift, so each must rise by exactly one.
        int count = GameData.getInstance().flowerCount;
        int shown = screen.myPhotoList.flowerCount;
        white.put("login.money", 1500L);
        // She is given 1500 copper before sending this gift with the byte 1.
        assertEquals(1, game.request(2206, again.key, self, (byte) 1));
        // (the push adds to the role's count, then to the album's, on the socket's thread)
        assertTrue("her flower comes", game.framesUntil(() -> GameData.getInstance().flowerCount == count + 1
                && screen.myPhotoList.flowerCount == shown + 1, 200));
        // Her gift is logged last in the album's flower records.
        String[] records = screen.myPhotoList.getFlowerLogs();
        assertEquals("白露送鲜花1朵", records[records.length - 1]);

        // her removal of the role from her friends
        assertEquals(1, game.request(2203, again.key, self));
        // Her 2203, removing the role from her friends, reaches the role as a message box.
        assertTrue("she removes the role", game.framesUntil(() -> UiRoot.getInstance().getTopDialog() instanceof MessageBox, 200));
        assertEquals("白露和你解除好友了", field(((MessageBox) UiRoot.getInstance().getTopDialog()).body, "text"));
        game.pressOk();
    }

    @Test
    public void aFlowerEscortWithAFriendsHelpPaysBothAtItsEnd() throws Exception {
        // 白露, a friend signed in on her own device, will help
        Role white = otherPlayer();
        Role self = LoginSteps.prepareRole(game, "青云");
        // Each role lists the other in social.friends before the sign-in.
        self.data("social.friends", new java.util.ArrayList<Long>()).add(white.id);
        white.data("social.friends", new java.util.ArrayList<Long>()).add(self.id);
        // Her session is open before the role signs in, so she is online when the escort starts.
        Session hers = game.server.newSession(game.server.accounts.get("player09"));
        hers.role = white;
        assertTrue(LoginSteps.signInToRole(game));
        // Copper and reputation are read right after the sign-in, so the pay can be checked as a
        // rise on them.
        long money = GameData.getInstance().getMoney();
        long reputation = GameData.getInstance().getReputation();

        // the 护花 notice of the city's entry opens the escort's scene
        assertTrue("the escort's notice", game.framesUntil(() -> notice("护花") != null, 100));
        game.tapFunction(51);
        game.frames(2);
        MailDialog dialog = MailDialog.getInstance();
        tap(dialog.noticeTab);
        // The escort notice's row is chosen, and its enter button opens the escort scene,
        // CityScene state 25.
        for (int i = 0; i < dialog.noticeList.getChildCount(); i++) {
            if (((EnterButtonView) dialog.noticeList.getChild(i)).entry == notice("护花")) {
                tap(dialog.noticeList.getChild(i));
            }
        }
        tap(dialog.enterButton);
        assertTrue("the escort's scene", game.framesUntil(() -> CityScene.getInstance().state == 25 && SkillPanel.getInstance() != null
                && SkillPanel.getInstance().startButton != null, 300));
        SkillPanel scene = SkillPanel.getInstance();

        // she is asked, accepts, and the escort sets off with her
        tap(scene.escortPanel.inviteButton);
        // The invite goes out as 1705. Her 1711 with the role's id is her accept, which sets
        // SkillPanel.acceptPlayerName.
        assertTrue(sent(1705));
        assertEquals(1, game.request(1711, hers.key, (int) self.id));
        assertTrue("her accept comes", game.framesUntil(() -> "白露".equals(SkillPanel.acceptPlayerName), 200));
        game.frames(2);
        tap(scene.startButton);
        // Start sends 1704; escortTimes reaching 1 and requestPending clearing mark the server's
        // answer.
        assertTrue(sent(1704));
        assertTrue(game.framesUntil(() -> GameData.getInstance().escortTimes == 1 && !scene.requestPending, 200));
        // The server keeps each escort under way in roles.escortsUnderWay as an Object array whose
        // first element is a JSONArray row. In that row, index 7 holds the helper's id, 5 the
        // copper and 6 the reputation paid.
        List<?> underWay = (List<?>) game.server.data.get("roles.escortsUnderWay");
        assertEquals(1, underWay.size());
        org.json.JSONArray row = (org.json.JSONArray) ((Object[]) underWay.get(0))[0];
        assertEquals("helped by her", white.id, row.optLong(7));
        // The role's friend entry for her shows her as helping.
        assertTrue("her friends see her helping", game.framesUntil(() -> FriendManager.find((int) white.id).isHelping(), 200));

        // its time run, both are paid the row's copper and reputation, which the role reads at its next sign-in
        assertTrue(game.clockAt(game.server.now() + 11 * 60 * 1000L));
        // The clock is moved 11 minutes on, the scene is closed and the role signs in again, and
        // that sign-in reads what was paid.
        tap(scene.closeButton);
        ItemsJobTest.signInAgain(game);
        // No escort of the role's own is left once it has ended.
        assertEquals(null, GameData.getInstance().ownEscort);
        assertEquals(money + row.optLong(5), GameData.getInstance().getMoney());
        assertEquals(reputation + row.optLong(6), GameData.getInstance().getReputation());
        // The client's copper and reputation must match the server's kept values.
        assertEquals(List.of(GameData.getInstance().getMoney(), (long) GameData.getInstance().getReputation()),
                List.of(self.getLong("login.money", 0), self.getLong("login.reputation", 0)));
        // She was made without copper or reputation, so her kept values equal the row's amounts
        // alone.
        assertEquals(List.of(row.optLong(5), row.optLong(6)), List.of(white.getLong("login.money", 0), white.getLong("login.reputation", 0)));
    }
}
