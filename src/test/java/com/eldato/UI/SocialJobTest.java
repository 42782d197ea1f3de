package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.FriendManager;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.bbs.XianmoBBSActivity;
import com.eldato.bbs.XianmoBBSListActivity;
import com.eldato.server.Account;
import com.eldato.server.Role;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The social jobs from the city: friends on the flower and photo screen (menu 43), the forum
 * (menu 62) on its boards and a board's threads.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class SocialJobTest {

    private GameHarness game;

    @Before
    public void setUp() throws Exception {
        game = new GameHarness().launch();
        assertTrue("the city loads and runs", game.enterCity());
    }

    @After
    public void tearDown() {
        game.close();
    }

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

    /** A widget the screen keeps to itself, to tap it where it is drawn. */
    private static Widget widget(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (Widget) f.get(owner);
    }

    private void tap(Widget w) throws InterruptedException {
        game.tap(w.getX() + w.getWidth() / 2, w.getY() + w.getHeight() / 2);
        game.frames(2);
    }

    private boolean sent(int protocol) throws InterruptedException {
        return game.framesUntil(() -> game.server.received().contains(protocol), 200);
    }

    @Test
    public void aFoundPlayerIsAddedAsFriend() throws Exception {
        Account other = new Account(game.server.nextId(), "player09", "abc123");
        Role white = new Role(game.server.nextId(), "白露");
        white.put("login.level", 12);
        other.roles.add(white);
        game.server.accounts.put(other.name, other);

        assertTrue(CityScene.getInstance().openUI(43, 0, 0));
        game.frames(3);
        FlowerPhotoScreen screen = FlowerPhotoScreen.getInstance();
        ((TextInput) widget(screen, "searchBox")).setText("白露");
        tap(widget(screen, "searchButton"));
        assertTrue("the name is searched at the server", sent(2205));
        assertTrue(game.framesUntil(() -> screen.searchList != null && screen.searchList.getCount() == 1, 200));

        FriendItemView found = (FriendItemView) screen.searchList.getItem(0);
        tap(found.statusButton);
        assertTrue(sent(2202));
        assertTrue("the friend is kept", game.framesUntil(() -> FriendManager.find((int) white.id) != null, 200));
        Role self = game.server.accounts.get(GameData.account).roles.get(0);
        assertEquals(List.of(white.id), self.data.get("social.friends"));
        assertEquals("白露", FriendManager.find((int) white.id).getName());
    }

    @Test
    public void theForumOpensOnItsBoardsAndABoardOnItsThreads() throws Exception {
        assertTrue(CityScene.getInstance().openUI(62, 0, 0));
        Intent home = shadowOf(game.activity.get()).getNextStartedActivity();
        assertEquals(XianmoBBSActivity.class.getName(), home.getComponent().getClassName());
        XianmoBBSActivity boards = Robolectric.buildActivity(XianmoBBSActivity.class, home).setup().get();
        ListView boardList = boards.findViewById(com.pokercity.xianmoOL.mi.R.id.list_forum);
        assertTrue(sent(7));
        assertTrue(game.framesUntil(() -> boardList.getAdapter() != null && boardList.getAdapter().getCount() == 2, 200));
        assertEquals("综合讨论", boardList.getAdapter().getItem(1));

        shadowOf(boardList).performItemClick(1);
        Intent board = shadowOf(boards).getNextStartedActivity();
        assertEquals(XianmoBBSListActivity.class.getName(), board.getComponent().getClassName());
        assertEquals(2, board.getIntExtra("fid", 0));
        XianmoBBSListActivity threads = Robolectric.buildActivity(XianmoBBSListActivity.class, board).setup().get();
        ListView threadList = threads.findViewById(com.pokercity.xianmoOL.mi.R.id.list_bbs);
        assertTrue(sent(8));
        assertTrue(game.framesUntil(() -> threadList.getAdapter() != null && threadList.getAdapter().getCount() == 1, 200));
        assertTrue(shows(threadList.getAdapter().getView(0, null, threadList), "发帖须知"));
    }
}
