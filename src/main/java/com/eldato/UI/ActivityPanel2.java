/*
 * Runs the faction window as one shared instance. open() starts it on the own faction's member
 * page for a player in a faction, and otherwise on the faction list. Every request goes through
 * send(), which passes the same FactionResponseHandler, and that handler writes the server's
 * replies back into this window's fields. The refresh methods turn those fields into row widgets.
 * drawFrame and onTouchEvent then use state to pick which rows and which page of them to show.
 * close() drops the instance, so the next getInstance(context) builds a fresh window.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Faction;
import com.eldato.XianMo_OL.FriendManager;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.RankEntry;
import com.eldato.XianMo_OL.RankRecord;
import com.eldato.XianMo_OL.ResultListener;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * The faction window (帮派, city menu 46/52). state 1 is the faction list (a page of
 * factionTotal, asked with 1912, searched with 1916; a new faction founded with 1901), 5 a faction's details (1913; 7 when the
 * window was opened from type 31), 2 the own faction's members and 3 its applicants. The rows
 * (GuildSeatWidget, GuildMemberRowWidget, ApplicationRowView) draw with this window's images and
 * paint; FactionResponseHandler applies the server's replies to it. mode picks the member rows'
 * layout: 2 own members, 4 managing them (leader), 3 applicants, 5 another faction's members, 7
 * the same opened from type 31.
 */
public class ActivityPanel2 extends Widget {
    static final String TAG = ActivityPanel2.class.getSimpleName() + " ";
    /**
     * Tag that send() passes to DebugLog with each request.
     */
    static final String logTag = "FactionUI";
    /**
     * Image group passed with every ImageLoader.load call in the constructor.
     */
    static final int IMAGE_GROUP = 46;

    /** Set while the window is open; the photo screen opened from it clears it when it closes. */
    public static boolean shown;
    /** Set while a member's photos are shown from this window. */
    static boolean showingPhoto;

    /**
     * Built on first use by getInstance(context) and set back to null by close(), so getInstance()
     * returns null while the window is closed.
     */
    private static ActivityPanel2 instance;

    /** Whether the own faction is signed up for the faction war (and may then not kick). */
    static class WarState {
        boolean joined;
        boolean canKick;
    }

    /** A player named in a row: id and name. */
    static class Person {
        int id;
        String name;

        Person(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** An applicant, as the friend actions of the applicant page see it. */
    static class FriendEntry {
        Person role;
    }

    /** A member, as the friend actions of the member pages see it. */
    static class PlayerEntry {
        Person player;
    }

    /** The row of buttons at the bottom of the window: the actions of the current page. */
    static class ActionBar {
        /**
         * Starts as an empty array, so drawFrame and onTouchEvent can loop over it before any page
         * has set its buttons.
         */
        Button2[] actions = new Button2[0];

        void setActions(Button2[] actions) {
            // A null array becomes an empty one, so the loops over actions need no null check.
            this.actions = actions != null ? actions : new Button2[0];
        }
    }

    /** The member check boxes (the leader's role choice); one of them is selected at a time. */
    static class MemberList extends ButtonListener {
        MemberList(Context context) {
            super(context);
        }

        void select(Widget item) {
            // indexOf gives -1 for a widget not in the list, and then the selection stays as it
            // was.
            int index = getItems().indexOf(item);
            if (index >= 0) {
                setSelectedIndex(index);
            }
        }
    }

    /**
     * Receives the reply to every send(). handleRequest and changeRole store their op or tier in
     * lastArg before sending, so the reply handler can read it.
     */
    final FactionResponseHandler listener = new FactionResponseHandler(this);
    private int openType;

    /**
     * 1 is the faction list, 2 the own members, 3 the applicants, and 5 or 7 another faction's
     * details. shownRows, shownPage, drawFrame and onTouchEvent all branch on this value.
     */
    int state;
    int mode;
    /**
     * Index into factionList used by the list's 查看 and 申请 buttons. open() resets it to 0 and
     * selectFaction moves it.
     */
    int selectedIndex;
    boolean clicked;
    boolean needRedraw;
    boolean pendingRefresh;
    boolean requesting;
    boolean busy;
    boolean listLoaded;
    boolean searchResultShown;
    boolean friendMenuOpen;
    boolean inputDirty;
    boolean localMode;
    boolean photoOpen;

    // the faction list
    Faction[] factionList;
    GuildSeatWidget[] factionRows;
    int factionTotal;
    /**
     * The list page last requested through refreshPage(panel, page). The title and the push
     * listener reload this page.
     */
    int currentPage = 1;
    int page = 1;
    int pageCount = 1;
    /**
     * The page that the page buttons move. refreshPage() clamps it into 1..pageCount before any
     * request is made.
     */
    int pageIndex = 1;
    /**
     * The page that goBack reloads after leaving a search result.
     */
    int savedPage = 1;
    /**
     * Rows per member page, and the divisor for the list's page count.
     */
    int pageSize = 5;
    int ownRank;
    int otherRank;
    int localRank;
    Faction viewedFaction;
    int viewedFactionId;
    Faction[] cachedPage;
    Faction[] cachedList;
    Faction cachedItem;

    // the own faction
    GuildMemberRowWidget[] rowWidgets;
    /**
     * Set to whatever rowWidgets holds when refreshMembers ends.
     */
    GuildMemberRowWidget[] memberItems;
    /** The leader's row with the impeach button, shown first to a member who is not the leader. */
    GuildLeaderRowWidget leaderRow;
    ApplicationRowView[] rows;
    ApplicationRowView[] applicantItems;
    FriendEntry[] friendEntries;
    PlayerEntry[] playerEntries;
    int memberPage;
    int memberPageCount;
    int pageOffset;
    int visibleCount;
    int applicantPage;
    int applicantPageCount;
    /**
     * Applicant rows shown per page.
     */
    int columns = 5;
    int selectedPlayerId;
    int rowIndex;
    int stageIndex;
    int savedStage;
    boolean stageDone;
    WarState guildInfo;
    WarState guild;
    MemberList listView;
    MemberList checkGroup;
    /**
     * The leader's post check boxes. refreshMembers clears the list and fills it again.
     */
    ArrayList<Widget> checkBoxes = new ArrayList<Widget>();
    RivalInfoPanel photoPanel;

    // images and paint the rows share
    Image rowBg;
    Image selectedRowBg;
    Image frame;
    Image rankMedal1;
    Image rankMedal2;
    Image rankMedal3;
    Image markerIcon;
    Image buttonSkin;
    Image buttonSkinAlt;
    Image[] icons = new Image[3];
    Image[] rankIcons = new Image[3];
    Paint paint;
    Paint hintStyle;
    Paint acceptFont;
    Paint rejectFont;
    String acceptText = "同意";
    String rejectText = "拒绝";

    // inputs and buttons
    TextInput nameInput;
    TextInput noticeInput;
    TextInput declarationInput;
    TextInput announcementInput;
    TextInput rulesInput;
    TextInput noticeLabel;
    TextInput declarationLabel;
    TextInput pageInput;
    Widget noticeDialog;
    Widget declarationDialog;
    ActionBar actionBar = new ActionBar();
    Button2[] listActions;
    Button2[] detailActions;
    Button2[] factionActions;
    Button2[] applicantActions;
    Button2 returnButton;
    Button2 stageButton;
    Button2 uploadButton;
    Button2 removeButton;
    private Button2 closeButton;

    /**
     * The window covers the whole screen. The three coloured paints are copies of paint, so they
     * share its anti-aliasing and text size.
     */
    private ActivityPanel2(Context context) {
        super(context);
        setPosition(0, 0);
        setSize(Graphics.getScreenWidth(), Graphics.getScreenHeight());
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(GameData.textSize);
        hintStyle = new Paint(paint);
        hintStyle.setColor(0xFF9A9A9A);
        acceptFont = new Paint(paint);
        acceptFont.setColor(0xFF3CD25A);
        rejectFont = new Paint(paint);
        rejectFont.setColor(0xFFE04040);
        rowBg = ImageLoader.load("/ui/faction_row.png", IMAGE_GROUP);
        selectedRowBg = ImageLoader.load("/ui/faction_row_sel.png", IMAGE_GROUP);
        // Several fields share one object here: frame is rowBg and the three medals are one image.
        // listView and checkGroup are one list. The notice and declaration inputs each go by three
        // names. A change through any of these names shows under the others too.
        frame = rowBg;
        rankMedal1 = ImageLoader.load("/ui/faction_medal.png", IMAGE_GROUP);
        rankMedal2 = rankMedal1;
        rankMedal3 = rankMedal1;
        markerIcon = ImageLoader.load("/ui/icon_accept.png", IMAGE_GROUP);
        buttonSkin = ImageLoader.load("/btn/menu_btn02.png", IMAGE_GROUP);
        buttonSkinAlt = ImageLoader.load("/btn/menu_btn03.png", IMAGE_GROUP);
        listView = new MemberList(context);
        checkGroup = listView;
        nameInput = input("输入帮派名称");
        noticeInput = input("点击修改帮派公告");
        declarationInput = input("点击修改帮派宣言");
        announcementInput = noticeInput;
        rulesInput = declarationInput;
        noticeLabel = noticeInput;
        declarationLabel = declarationInput;
        pageInput = input("页号");
        pageInput.setListener(new PageInputListener(this));
        closeButton = button("关闭", new CloseButtonListener2(this));
        returnButton = button("返回", new ClickListener() {
            @Override
            public boolean onClick(Widget widget) {
                goBack();
                return true;
            }
        });
        // Hidden until showTab(2, …) shows a faction's details.
        returnButton.setVisible(false);
        listActions = new Button2[] {
                button("上一页", new DecrementCounterListener(this)),
                button("下一页", new IncrementCounterListener(this)),
                button("查看", new ClickListener() {
                    @Override
                    public boolean onClick(Widget widget) {
                        // Does nothing when the list is not loaded, the index is past its end, or
                        // the entry is null.
                        if (factionList != null && selectedIndex < factionList.length && factionList[selectedIndex] != null) {
                            requestDetails(factionList[selectedIndex].id);
                        }
                        return true;
                    }
                }),
                button("申请", new ClickListener() {
                    @Override
                    public boolean onClick(Widget widget) {
                        if (factionList != null && selectedIndex < factionList.length && factionList[selectedIndex] != null) {
                            sendIds(1902, factionList[selectedIndex].id, "申请加入帮派");
                        }
                        return true;
                    }
                }),
                button("创建", new ClickListener() {
                    @Override
                    public boolean onClick(Widget widget) {
                        createFaction();
                        return true;
                    }
                })};
        detailActions = new Button2[] {
                button("申请", new ClickListener() {
                    @Override
                    public boolean onClick(Widget widget) {
                        if (viewedFaction != null) {
                            // Sends viewedFactionId, which requestDetails sets before asking for
                            // the details. The null check waits for the reply that fills
                            // viewedFaction.
                            sendIds(1902, viewedFactionId, "申请加入帮派");
                        }
                        return true;
                    }
                })};
        factionActions = new Button2[] {
                button("成员", new ClickListener() {
                    @Override
                    public boolean onClick(Widget widget) {
                        showTab(1, 0);
                        return true;
                    }
                }),
                button("申请列表", new ClickListener() {
                    @Override
                    public boolean onClick(Widget widget) {
                        refreshApplicants();
                        showApplicantPage(0);
                        return true;
                    }
                }),
                button("公告", new AnnouncementConfirmListener(this)),
                button("退出帮派", new ClickListener() {
                    @Override
                    public boolean onClick(Widget widget) {
                        // An id of -1 appends nothing, so this request carries only the user id.
                        sendIds(1909, -1, "退出帮派");
                        return true;
                    }
                })};
        // The applicant page reuses the member page's buttons, as the same array.
        applicantActions = factionActions;
    }

    /**
     * Every button is 96 by 40. drawFrame places the action buttons in a row with 10 pixels
     * between them.
     */
    private Button2 button(String text, ClickListener clickListener) {
        Button2 button = new Button2(getContext());
        button.setText(text);
        button.setSize(96, 40);
        button.setClickListener(clickListener);
        return button;
    }

    private TextInput input(String hint) {
        TextInput input = new TextInput(getContext());
        input.setHint(hint);
        input.setSize(300, 36);
        return input;
    }

    public static ActivityPanel2 getInstance() {
        return instance;
    }

    public static ActivityPanel2 getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityPanel2(context);
        }
        return instance;
    }

    /**
     * Opens the window: on the own faction's members for a member, else on the faction list (page
     * 1), or on the details of the faction whose id is factionId when one is given.
     */
    public static void open(Context context, int factionId) {
        // A role counts as a member only when it has a faction object and a factionId above 0. A
        // factionId argument of 0 or less opens just the list, with no details request.
        ActivityPanel2 panel = getInstance(context);
        shown = true;
        panel.selectedIndex = 0;
        panel.searchResultShown = false;
        panel.returnButton.setVisible(false);
        AttributeNames self = GameData.getInstance().teamRoles[GameData.selfIndex];
        if (self.faction != null && self.factionId > 0) {
            panel.refreshMembers();
            panel.initFactionView();
            panel.actionBar.setActions(panel.factionActions);
            panel.showTab(1, 0);
            panel.state = 2;
        } else {
            panel.currentPage = 1;
            panel.actionBar.setActions(panel.listActions);
            panel.state = 1;
            panel.requestFactionPage(1);
            // Asks for the own faction's rank alongside the first list page.
            panel.sendIds(1914, -1, "获取帮派排名");
            if (factionId > 0) {
                panel.viewedFactionId = factionId;
                panel.requestDetails(factionId);
            }
        }
    }

    @Override
    public void openFrom(int parentMenu) {
        // Stored before the superclass handles the open, so showTab can tell an open from menu 31
        // and choose mode 7.
        openType = parentMenu;
        super.openFrom(parentMenu);
    }

    /** The menu the window was opened from (31: a faction's details asked from elsewhere). */
    int getOpenType() {
        return openType;
    }

    // ------------------------------------------------------------------ requests

    private void send(int act, String tag, Object... values) {
        // The body is a short act, then the user id as UTF (a null id is written as ""), then each
        // value. A String goes as UTF and a Byte as one byte. Any other value is cast to Integer
        // and written as 4 bytes, so callers may only pass these three types. For example,
        // requestDetails(42) writes 1913, the user id, then the int 42.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(act);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            for (Object value : values) {
                if (value instanceof String) {
                    out.writeUTF((String) value);
                } else if (value instanceof Byte) {
                    out.writeByte((Byte) value);
                } else {
                    out.writeInt((Integer) value);
                }
            }
            requesting = true;
            DebugLog.verboseCall(logTag, "send", tag + " 请求编号：" + act);
            NetRequest.send(act, bytes.toByteArray(), listener, tag, true);
        } catch (IOException e) {
            // If building the body fails, the stack trace is printed and no request is sent.
            e.printStackTrace();
        }
    }

    /** Sends act with the user id and, when id is 0 or more, the id. */
    void sendIds(int act, int id, String tag) {
        // Any negative id leaves the id out, while 0 is still sent.
        if (id >= 0) {
            send(act, tag, id);
        } else {
            send(act, tag);
        }
    }

    /** Founds a faction of the name typed (FactionResponseHandler 1901 makes the role its leader). */
    void createFaction() {
        // A null name is sent as empty text. Surrounding spaces are trimmed off.
        send(1901, "创建帮派", nameInput.getText() == null ? "" : nameInput.getText().trim());
    }

    /** Asks for a page (1-based) of the faction list. */
    void requestFactionPage(int page) {
        send(1912, "获取帮派列表第" + page + "页", page);
    }

    void requestDetails(int factionId) {
        // Set before the requests so the 申请 button of the details page has the id. Two requests go
        // out, 1913 for the details and 1915 for that faction's rank.
        viewedFactionId = factionId;
        send(1913, "获取帮派信息", factionId);
        send(1915, "获取其他帮派的排名", factionId);
    }

    /** Accepts (op 0) or rejects (op 1) the application of the player applicantId. */
    void handleRequest(int applicantId, int op) {
        listener.lastArg = op;
        // The applicant id goes as an int and the op as a single byte after it.
        send(1904, "处理帮派申请", applicantId, (byte) op);
    }

    /** Kicks the member playerId out of the faction. */
    void removeMember(int playerId) {
        selectedPlayerId = playerId;
        send(1908, "踢出帮众", playerId);
    }

    /** Gives the member playerId the tier (0 member, 1 vice leader). */
    void changeRole(int playerId, int tier, int confirm) {
        listener.lastArg = tier;
        // The tier is sent as one byte after the player id.
        send(1907, "调整职位", playerId, (byte) tier);
    }

    /** Hands the leadership to the member playerId. */
    void transferLeader(int playerId) {
        send(1910, "帮主禅让", playerId);
    }

    /** Takes the lead from a leader offline three days or more (FactionResponseHandler 1928). */
    void impeachLeader() {
        send(1928, "弹劾帮主");
    }

    void deleteFriend(int playerId) {
        send(2203, "删除好友", playerId);
    }

    /** Shows the player's information (and from there the photos). */
    void visitPlayer(int playerId) {
        photoPanel = RivalInfoPanel.show(getContext(), playerId, FriendManager.findById(playerId), 0, 0);
        // photoOpen is true only when show returned a panel, and close() closes that panel.
        photoOpen = photoPanel != null;
    }

    static void applyAnnouncement(ActivityPanel2 panel, String text) {
        panel.send(1905, "修改帮派公告", text);
    }

    static void applyRules(ActivityPanel2 panel, String text) {
        panel.send(1906, "修改帮派宣言", text);
    }

    /** Loads the faction list's page (1-based). */
    static void refreshPage(ActivityPanel2 panel, int page) {
        // currentPage is set before the request, so the title shows the new page at once.
        panel.currentPage = page;
        panel.requestFactionPage(page);
    }

    /** Loads the list page that the page buttons moved to, kept within 1..pageCount. */
    void refreshPage() {
        // For example, with pageCount 3 a pageIndex of 0 becomes 1 and a pageIndex of 4 becomes 3.
        // Nothing is sent when the clamped page is already the current one.
        pageIndex = Math.max(1, Math.min(pageIndex, pageCount));
        if (pageIndex != currentPage) {
            refreshPage(this, pageIndex);
        }
    }

    // ------------------------------------------------------------------ lists

    void refreshFactionList() {
        // The page count rounds up and is at least 1. For example, factionTotal 12 with pageSize 5
        // gives (12 + 4) / 5 = 3, and a total of 0 gives 1. A null entry in factionList leaves a
        // null row, which drawing and touch skip.
        page = currentPage;
        pageIndex = currentPage;
        pageCount = Math.max(1, (factionTotal + pageSize - 1) / pageSize);
        int count = factionList != null ? factionList.length : 0;
        factionRows = new GuildSeatWidget[count];
        for (int i = 0; i < count; i++) {
            if (factionList[i] != null) {
                factionRows[i] = new GuildSeatWidget(this, getContext(), factionList[i], i);
                factionRows[i].setPosition(getX(), getY());
            }
        }
    }

    /** Selects the listed faction whose id is factionId. */
    void selectFaction(int factionId) {
        // When no listed faction has that id, selectedIndex stays as it was.
        for (int i = 0; factionList != null && i < factionList.length; i++) {
            if (factionList[i] != null && factionList[i].id == factionId) {
                selectedIndex = i;
                return;
            }
        }
    }

    void addRow(GuildMemberRowWidget row) {
        // Each call copies the array into a new one that is one longer and puts the row last.
        GuildMemberRowWidget[] grown = new GuildMemberRowWidget[rowWidgets == null ? 1 : rowWidgets.length + 1];
        if (rowWidgets != null) {
            System.arraycopy(rowWidgets, 0, grown, 0, rowWidgets.length);
        }
        grown[grown.length - 1] = row;
        rowWidgets = grown;
    }

    private RankEntry[] shownMembers() {
        // The details states show the viewed faction's members. Every other state shows the own
        // faction's members.
        if (state == 5 || state == 7) {
            return viewedFaction != null ? viewedFaction.members : null;
        }
        Faction own = GameData.getInstance().teamRoles[GameData.selfIndex].faction;
        return own != null ? own.members : null;
    }

    /** Rebuilds the member rows from the faction shown. */
    void refreshMembers() {
        RankEntry[] members = shownMembers();
        rowWidgets = null;
        checkBoxes.clear();
        listView.clearItems();
        int count = members != null ? members.length : 0;
        playerEntries = new PlayerEntry[count];
        // Stays null on the details pages, so another faction's rows get no post choices and no
        // leader row.
        Faction own = state == 5 || state == 7 ? null : GameData.getInstance().teamRoles[GameData.selfIndex].faction;
        leaderRow = null;
        for (int i = 0; i < count; i++) {
            GuildMemberRowWidget row = new GuildMemberRowWidget(this, getContext(), members[i], i);
            row.setPosition(getX(), getY());
            // When the viewer leads (myRole 2), every member who is not the leader gets a
            // drop-down. Its text shows the member's current post, and its second item switches
            // between vice leader and member. Vice leaders get the B dialog listener.
            if (own != null && own.myRole == 2 && members[i].tier != 2) {
                // the leader's post choice: hand the lead over, or make a member vice leader and back
                row.checkBox = new CheckBoxWidget(getContext());
                row.checkBox.setSize(90, 30);
                row.checkBox.setText(members[i].tier == 1 ? "副帮主" : "帮众");
                row.checkBox.addItem("禅让帮主");
                row.checkBox.addItem(members[i].tier == 1 ? "设为帮众" : "设为副帮主");
                row.checkBox.setSelectListener(members[i].tier == 1 ? new HelperRoleDialogListenerB(this, row) : new HelperRoleDialogListener(this, row));
                checkGroup.add(row.checkBox);
                checkBoxes.add(row.checkBox);
            } else if (own != null && own.myRole < 2 && members[i].tier == 2 && i == 0) {
                leaderRow = new GuildLeaderRowWidget(this, getContext(), members[i]);
                leaderRow.setPosition(getX(), getY());
            }
            playerEntries[i] = new PlayerEntry();
            playerEntries[i].player = new Person(members[i].playerId, members[i].playerName);
        }
        memberItems = rowWidgets;
        // This holds the index of the last page, not the number of pages. For example, 12 members
        // with pageSize 5 give (12 - 1) / 5 = 2, so pages 0 to 2. No members gives 0.
        memberPageCount = count == 0 ? 0 : (count - 1) / pageSize;
        visibleCount = memberPageCount;
    }

    void reloadList() {
        refreshMembers();
    }

    /** Rebuilds the applicant rows from the own faction's applications. */
    void refreshApplicants() {
        Faction own = GameData.getInstance().teamRoles[GameData.selfIndex].faction;
        RankRecord[] applicants = own != null ? own.applyers : null;
        int count = applicants != null ? applicants.length : 0;
        rows = new ApplicationRowView[count];
        friendEntries = new FriendEntry[count];
        for (int i = 0; i < count; i++) {
            rows[i] = new ApplicationRowView(this, getContext(), applicants[i], i);
            rows[i].setPosition(getX(), getY());
            friendEntries[i] = new FriendEntry();
            friendEntries[i].role = new Person(applicants[i].itemId, applicants[i].nickname);
        }
        applicantItems = rows;
        // Counted the same way, with columns rows per page. For example, 7 applicants give (7 - 1)
        // / 5 = 1.
        applicantPageCount = count == 0 ? 0 : (count - 1) / columns;
    }

    boolean hasViceLeader() {
        RankEntry[] members = shownMembers();
        for (int i = 0; members != null && i < members.length; i++) {
            if (members[i].tier == 1) {
                return true;
            }
        }
        return false;
    }

    RankEntry[] addMember(RankEntry[] members, RankEntry member) {
        // Returns a new array with the member added last. The array passed in is not changed.
        RankEntry[] grown = new RankEntry[members == null ? 1 : members.length + 1];
        if (members != null) {
            System.arraycopy(members, 0, grown, 0, members.length);
        }
        grown[grown.length - 1] = member;
        return grown;
    }

    RankEntry[] removeMember(RankEntry[] members, int playerId) {
        // Drops every entry with that playerId, so duplicates are removed as well.
        ArrayList<RankEntry> kept = new ArrayList<RankEntry>();
        for (RankEntry member : members) {
            if (member.playerId != playerId) {
                kept.add(member);
            }
        }
        return kept.toArray(new RankEntry[0]);
    }

    FriendManager[] addFriend(FriendManager[] friends, FriendManager friend) {
        FriendManager[] grown = new FriendManager[friends == null ? 1 : friends.length + 1];
        if (friends != null) {
            System.arraycopy(friends, 0, grown, 0, friends.length);
        }
        grown[grown.length - 1] = friend;
        return grown;
    }

    FriendManager[] removeFriend(FriendManager[] friends, int playerId) {
        // A null array comes back as null, while an array with no matches comes back as a new
        // array of the same entries.
        if (friends == null) {
            return null;
        }
        ArrayList<FriendManager> kept = new ArrayList<FriendManager>();
        for (FriendManager friend : friends) {
            if (friend.getId() != playerId) {
                kept.add(friend);
            }
        }
        return kept.toArray(new FriendManager[0]);
    }

    // ------------------------------------------------------------------ pages

    /** Sets up the own faction's view: the notice and declaration shown in their inputs. */
    void initFactionView() {
        // The notice input shows the faction's enterText and the declaration input its exitText.
        // Either one is empty when missing.
        Faction own = GameData.getInstance().teamRoles[GameData.selfIndex].faction;
        noticeInput.setText(own != null && own.enterText != null ? own.enterText : "");
        declarationInput.setText(own != null && own.exitText != null ? own.exitText : "");
        int selfId = GameData.getInstance().teamRoles[GameData.selfIndex].id;
        int tier = 0;
        for (int i = 0; own != null && own.members != null && i < own.members.length; i++) {
            if (own.members[i].playerId == selfId) {
                tier = own.members[i].tier;
            }
        }
        // The own tier is searched for among the members. Tier 2 (the leader) gives the managing
        // mode 4. Any other tier, or not being listed, gives mode 2.
        mode = tier >= 2 ? 4 : 2;
    }

    /** Tab 1: the own faction's member page; tab 2: the details of the faction viewed. */
    void showTab(int tab, int page) {
        if (tab == 2) {
            // This branch always sets state 5. Mode 7 is used only when the window was opened from
            // menu 31.
            mode = getOpenType() == 31 ? 7 : 5;
            state = 5;
            actionBar.setActions(detailActions);
            returnButton.setVisible(true);
            refreshMembers();
            showMemberPage(0);
        } else {
            initFactionView();
            state = 2;
            actionBar.setActions(factionActions);
            // the rows again, so that each post's choices follow a post just changed
            refreshMembers();
            showMemberPage(page);
        }
    }

    void showMemberPage(int page) {
        // Clamps the page into 0..memberPageCount. pageOffset follows the same value.
        memberPage = Math.max(0, Math.min(page, memberPageCount));
        pageOffset = memberPage;
    }

    /** The member page that the role choices go back to. */
    void setPage(int page) {
        showMemberPage(page);
    }

    void showApplicantPage(int page) {
        state = 3;
        mode = 3;
        actionBar.setActions(applicantActions);
        // Clamped into 0..applicantPageCount.
        applicantPage = Math.max(0, Math.min(page, applicantPageCount));
    }

    /** The own faction's view steps: 0 members, 1 applicants. */
    void loadStage(int stage) {
        // Any stage above 1 shows the applicants, and any stage below 0 shows the members.
        stageIndex = Math.max(0, Math.min(stage, 1));
        if (stageIndex == 0) {
            showTab(1, 0);
        } else {
            refreshApplicants();
            showApplicantPage(0);
        }
        stageDone = true;
    }

    private void goBack() {
        returnButton.setVisible(false);
        // After a search result, the list page saved before the search is loaded again.
        if (searchResultShown) {
            searchResultShown = false;
            refreshPage(this, savedPage);
        }
        state = 1;
        actionBar.setActions(listActions);
    }

    @Override
    public void close() {
        shown = false;
        if (photoPanel != null) {
            photoPanel.close();
            photoPanel = null;
        }
        setVisible(false);
        // Hands the city scene back the state it had when the window was opened.
        CityScene.getInstance().state = getParentState();
        instance = null;
    }

    /** Pushes of the faction acts (19xx) reload the list page shown. */
    public ResultListener getSocketListener() {
        return new ResultListener() {
            @Override
            public void onEvent(int act, String message, boolean success, long time) {
                // Any act from 1900 to 1999 gives 19 here. The list page is reloaded only while
                // the window is open and on the list.
                if (shown && act / 100 == 19 && state == 1) {
                    requestFactionPage(currentPage);
                }
            }
        };
    }

    // ------------------------------------------------------------------ drawing and touch

    private Widget[] shownRows() {
        if (state == 1) {
            return factionRows;
        }
        if (state == 3) {
            // the reply to a handled application drops the rows; they are built again from the faction
            if (applicantItems == null) {
                refreshApplicants();
            }
            return rows;
        }
        // For a member who is not the leader, a copy of the rows is made with the leader's row in
        // place of the first one. memberItems itself is left unchanged.
        if (state == 2 && leaderRow != null && memberItems != null && memberItems.length > 0) {
            Widget[] shown = new Widget[memberItems.length];
            System.arraycopy(memberItems, 0, shown, 0, shown.length);
            shown[0] = leaderRow;
            return shown;
        }
        return memberItems;
    }

    private int shownPage() {
        // The list has no paging of its own here: page 0 with the size of the whole fetched page
        // shows every row.
        return state == 3 ? applicantPage : state == 1 ? 0 : memberPage;
    }

    private int shownPageSize() {
        return state == 3 ? columns : state == 1 ? factionRows == null ? 0 : factionRows.length : pageSize;
    }

    @Override
    public void drawFrame(GL10 gl) {
        Graphics g = Graphics.get(gl);
        g.fillRect(gl, getX(), getY(), getWidth(), getHeight(), 0xE0182030);
        String title;
        if (state == 1) {
            title = "帮派列表  第" + currentPage + "/" + pageCount + "页" + (ownRank > 0 ? "  排名" + ownRank : "");
        } else if (state == 5 || state == 7) {
            title = viewedFaction == null ? "" : viewedFaction.name + "  帮主 " + viewedFaction.leaderName + "  等级 " + viewedFaction.level
                    + (otherRank > 0 ? "  排名" + otherRank : "");
        } else {
            Faction own = GameData.getInstance().teamRoles[GameData.selfIndex].faction;
            title = own == null ? "" : own.name + (state == 3 ? "  申请列表" : "  成员");
        }
        g.drawString(gl, title, getX() + 27, getY() + 20, 20, paint);
        Widget[] shownRows = shownRows();
        int size = shownPageSize();
        // The first row drawn is page times size. For example, member page 2 with pageSize 5 draws
        // rows 10 to 14.
        int first = shownPage() * size;
        for (int i = first; shownRows != null && i < shownRows.length && i < first + size; i++) {
            if (shownRows[i] != null) {
                shownRows[i].draw(gl);
            }
        }
        // Action buttons go left to right from the left edge, 50 pixels above the bottom. Each one
        // starts 10 pixels after the one before it.
        int x = getX() + 27;
        int bottom = getY() + getHeight() - 50;
        for (Button2 action : actionBar.actions) {
            action.setPosition(x, bottom);
            action.draw(gl);
            x += action.getWidth() + 10;
        }
        if (state == 1) {
            nameInput.setPosition(getX() + 27, bottom - 46);
            nameInput.draw(gl);
        } else if (state == 2) {
            noticeInput.setPosition(getX() + 27, bottom - 46);
            noticeInput.draw(gl);
            declarationInput.setPosition(getX() + 337, bottom - 46);
            declarationInput.draw(gl);
        }
        returnButton.setPosition(getX() + getWidth() - 220, getY() + 10);
        returnButton.draw(gl);
        closeButton.setPosition(getX() + getWidth() - 110, getY() + 10);
        closeButton.draw(gl);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are offered in order to the close button, the return button (only while it is
        // visible), the action buttons, the inputs of the page shown and then the rows. The first
        // widget that takes the touch ends the search.
        if (closeButton.onTouch(event) || returnButton.isVisible() && returnButton.onTouch(event)) {
            return true;
        }
        for (Button2 action : actionBar.actions) {
            if (action.onTouch(event)) {
                return true;
            }
        }
        if (state == 1 && nameInput.onTouch(event) || state == 2 && (noticeInput.onTouch(event) || declarationInput.onTouch(event))) {
            return true;
        }
        Widget[] shownRows = shownRows();
        int size = shownPageSize();
        int first = shownPage() * size;
        for (int i = first; shownRows != null && i < shownRows.length && i < first + size; i++) {
            if (shownRows[i] != null && shownRows[i].onTouch(event)) {
                // The first row that takes the touch stops the loop. The method returns true on
                // every path, so touches never pass to what lies beneath the window.
                break;
            }
        }
        // The clicked flag is cleared after each touch.
        if (clicked) {
            clicked = false;
        }
        return true;
    }
}
