/*
 * Keeps three lazily created lists of Message2 objects, for notices (type 1), requests (type 2)
 * and mails (type 3), behind one shared instance. Every add goes through addMessage, which merges
 * a repeat into the existing entry or inserts the new one at the front, unlocks menu function 51,
 * picks the mail dialog tab, re-sorts the list with GameUtil.sortByPriority and refreshes the
 * dialog list when menu 51 is open. The add helpers only fill in fields and choose the type;
 * getList hands out the live vectors, and clearList or clearAll drop them so the next add starts
 * afresh.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.FunctionItem;
import com.eldato.UI.MailDialog;
import com.eldato.UI.PowerPanel;
import com.eldato.engine.GameUtil;

import java.util.Vector;

import org.json.JSONObject;

public class MessageManager2 {
    private static MessageManager2 instance = null;
    private static final String TAG = MessageManager2.class.getSimpleName() + " ";
    private Vector notices;
    private Vector requests;
    private Vector mails;
    /**
     * Used as a notice's priority; Message2.getSortKey multiplies it by 1,000,000,000, so priority
     * is weighed before age.
     */
    public static byte TYPE_PUBLIC = 0;
    public static byte TYPE_PRIVATE = 1;

    /**
     * Created on first call; the add helpers also go through it, so messages land in this one
     * instance.
     */
    public static MessageManager2 getInstance() {
        if (instance == null) {
            instance = new MessageManager2();
        }
        return instance;
    }

    /**
     * Type values other than 1, 2 and 3 do nothing. contains checks identity, since Message2 does
     * not override equals; repeats with equal fields are caught by the loops below.
     */
    private void addMessage(final Message2 message, int type) {
        Message2 arr = null;
        if (type == 1) {//消息
            if (notices == null) {
                notices = new Vector();
            }
            if (message != null && notices.contains(message) == false) {
                for (int i = 0; notices != null && i < notices.size(); i++) {
                    Message2 ves = (Message2) notices.elementAt(i);
                    if (ves != null) {
                        DebugLog.traceCall(TAG, "addMyMessage", "加入通知,act=" + ves.title.equals(message.title));
                        DebugLog.traceCall(TAG, "addMyMessage", "加入通知,jsonObject=" + ves.note.equals(message.note));
                        // Notices repeat when title and note are both equal, so stored notices
                        // need non-null title and note.
                        if (ves.title.equals(message.title) && ves.note.equals(message.note)) {
                            DebugLog.traceCall(TAG, "addMyMessage", "加入通知,有相同的");
                            arr = ves;
                            break;
                        }
                    }
                }
                // A new notice goes to the front and plays the notice sound; during event replay
                // the sound is skipped and CityScene.debugMode is set instead. A repeat is not
                // re-added: the existing entry is marked new and unread and takes the new time,
                // which can move it when the list is re-sorted.
                if (arr == null) {
                    notices.add(0, message);
                    message.isNew = true;
                    if (!CityScene.showEventReplay) {
                        App.getInstance().playSound(GameData.noticeSoundId, 100, 1);
                    } else {
                        CityScene.debugMode = true;
                    }
                } else {
                    arr.isNew = true;
                    arr.read = false;
                    arr.time = message.time;
                }

                FunctionItem fn = PowerPanel.getInstance(App.getInstance().getActivity()).findFunction(51);
                if (fn != null) {
                    fn.unlocked = true;
                    PowerPanel.getCurrent().setFunctionEnabled(51, true);
                }

                // Tab 1 is chosen only if no request is flagged new, so an unseen request keeps
                // the dialog on the requests tab.
                boolean b = false;
                for (int i = 0; requests != null && i < requests.size(); i++) {
                    Message2 ves = (Message2) requests.elementAt(i);
                    if (ves != null && ves.isNew) {
                        b = true;
                        break;
                    }
                }
                if (b == false) {
                    MailDialog.setSelectedTab(1);
                }

                // Sorts by copying to an array, emptying the vector and re-adding in the order
                // sortByPriority leaves, so the same Vector object stays in place for anyone
                // holding it from getList.
                if (notices.size() > 0) {
                    Message2[] items = new Message2[notices.size()];
                    notices.copyInto(items);
                    notices.removeAllElements();
                    GameUtil.sortByPriority(items, 0);
                    for (int i = 0; items != null && i < items.length; i++) {
                        notices.addElement(items[i]);
                    }

                    if (PowerPanel.currentMenu == 51) {
                        MailDialog.refreshNoticeList();
                    }
                }
            }
        } else if (type == 2) {//请求
            if (requests == null) {
                requests = new Vector();
            }
            if (message != null && requests.contains(message) == false) {
                for (int i = 0; requests != null && i < requests.size(); i++) {
                    Message2 ves = (Message2) requests.elementAt(i);
                    if (ves != null) {
                        DebugLog.traceCall(TAG, "addMyMessage", "加入请求,act=" + (ves.act == message.act));
                        DebugLog.traceCall(TAG, "addMyMessage", "加入请求,jsonObject=" + (ves.data.toString().equals(message.data.toString())));
                        // Requests repeat when act matches and data.toString() gives equal
                        // strings; stored requests need non-null data.
                        if (ves.act == message.act && ves.data.toString().equals(message.data.toString())) {
                            DebugLog.traceCall(TAG, "addMyMessage", "加入请求,有相同的");
                            arr = ves;
                            break;
                        }
                    }
                }
                if (arr == null) {
                    requests.add(0, message);
                    message.isNew = true;
                    if (!CityScene.showEventReplay) {
                        App.getInstance().playSound(GameData.noticeSoundId, 100, 1);
                    } else {
                        CityScene.debugMode = true;
                    }
                } else {
                    arr.isNew = true;
                    arr.read = false;
                    arr.time = message.time;
                }

                FunctionItem fn = PowerPanel.getInstance(App.getInstance().getActivity()).findFunction(51);
                if (fn != null) {
                    fn.unlocked = true;
                    PowerPanel.getCurrent().setFunctionEnabled(51, true);
                }

                // Unlike notices and mails, a request always switches the dialog to tab 2.
                MailDialog.setSelectedTab(2);

                if (requests.size() > 0) {
                    Message2[] items = new Message2[requests.size()];
                    requests.copyInto(items);
                    requests.removeAllElements();
                    GameUtil.sortByPriority(items, 0);
                    for (int i = 0; items != null && i < items.length; i++) {
                        requests.addElement(items[i]);
                    }

                    if (PowerPanel.currentMenu == 51) {
                        MailDialog.refreshRequestList();
                    }
                }
            }
        } else if (type == 3) {//邮件
            if (mails == null) {
                mails = new Vector();
            }
            if (message != null && mails.contains(message) == false) {
                for (int i = 0; mails != null && i < mails.size(); i++) {
                    Message2 ves = (Message2) mails.elementAt(i);
                    if (ves != null) {
                        if (ves.id == message.id) {
                            DebugLog.traceCall(TAG, "addMyMessage", "加入邮件,有相同id的");
                            arr = ves;
                            break;
                        }
                    }
                }
                // Mails repeat by id alone. A new mail keeps the isNew flag the caller gave rather
                // than being forced true; a repeat has read, time, locked, isNew, id, title and
                // note overwritten from the incoming mail, and its other fields stay.
                if (arr == null) {
                    mails.add(0, message);
                    if (!CityScene.showEventReplay) {
                        App.getInstance().playSound(GameData.noticeSoundId, 100, 1);
                    } else {
                        CityScene.debugMode = true;
                    }
                } else {
                    //覆盖
                    arr.read = message.read;
                    arr.time = message.time;
                    arr.locked = message.locked;
                    arr.isNew = message.isNew;
                    arr.id = message.id;
                    arr.title = message.title;
                    arr.note = message.note;
                }

                FunctionItem fn = PowerPanel.getInstance(App.getInstance().getActivity()).findFunction(51);
                if (fn != null) {
                    fn.unlocked = true;
                    // Function 51 is unlocked for any mail but enabled only when the incoming mail
                    // is new.
                    if (message.isNew) {
                        PowerPanel.getCurrent().setFunctionEnabled(51, true);
                    }
                }
                boolean b = false;
                for (int i = 0; requests != null && i < requests.size(); i++) {
                    Message2 ves = (Message2) requests.elementAt(i);
                    if (ves != null && ves.isNew) {
                        b = true;
                        break;
                    }
                }
                // Same rule as for notices: tab 3 only when no request is flagged new.
                if (b == false) {
                    MailDialog.setSelectedTab(3);
                }
                if (mails.size() > 0) {
                    Message2[] items = new Message2[mails.size()];
                    mails.copyInto(items);
                    mails.removeAllElements();
                    GameUtil.sortByPriority(items, 0);
                    for (int i = 0; items != null && i < items.length; i++) {
                        mails.addElement(items[i]);
                    }
                    if (PowerPanel.currentMenu == 51) {
                        MailDialog.refreshMailList();
                    }
                }
            }
        }
    }

    /**
     * Stamps current server time and files the request as type 2; jsonObject must be non-null, as
     * it is logged and compared by its string. If an equal request is already listed, that entry
     * is updated and the returned object is not stored, so removeMessage with it finds nothing.
     */
    public Message2 addRequest(int act, JSONObject jsonObject) {
        DebugLog.traceCall(TAG, "addRequest", "加入请求,act=" + act + ",jsonObject=" + jsonObject.toString());
        Message2 myMessage = new Message2(getInstance());
        myMessage.act = act;
        myMessage.time = GameData.getServerTime();
        myMessage.data = jsonObject;
        getInstance().addMessage(myMessage, 2);
        DebugLog.verbose(TAG, "myMessage对象：" + myMessage.toString());
        return myMessage;
    }

    /**
     * Drops the list reference rather than emptying it; getList returns null for that type until
     * the next add recreates it.
     */
    public void clearList(int type) {
        if (type == 1) {
            notices = null;
        } else if (type == 2) {
            requests = null;
        } else if (type == 3) {
            mails = null;
        }
    }

    /**
     * Merges the mail as type 3, then writes the mail list out through MailDialog.saveMailToFile.
     */
    public void addMail(int id, String title, String note, long time, boolean isRead, boolean isLock, boolean isNew) {
        DebugLog.traceCall(TAG, "addMail", "加入邮件,title=" + title + ",note=" + note + ",isRead=" + isRead + ",isLock=" + isLock + ",isNew=" + isNew);
        Message2 myMessage = new Message2(getInstance());
        myMessage.id = id;
        myMessage.title = title;
        myMessage.note = note;
        myMessage.time = time;
        myMessage.read = isRead;
        myMessage.locked = isLock;
        myMessage.isNew = isNew;
        getInstance().addMessage(myMessage, 3);
        MailDialog.saveMailToFile();
    }

    /**
     * Removes by identity, since Message2 does not override equals; does nothing if that list was
     * never created.
     */
    public void removeMessage(Message2 message2, int type) {
        if (type == 1 && notices != null) {
            notices.remove(message2);
        } else if (type == 2 && requests != null) {
            requests.remove(message2);
        } else if (type == 3 && mails != null) {
            mails.remove(message2);
        }
    }

    /**
     * Notice with no sub-count, link or callback; the last parameter is used as the priority,
     * whatever its name.
     */
    public void addNoticeSimple(String title, String note, int numModule, long time, byte TYPE_PRIVATE) {
        addNoticeWithCount(title, note, numModule, time, 0, TYPE_PRIVATE);
    }

    public void addNoticeWithCount(String title, String note, int numModule, long time, int numSub, byte TYPE_PRIVATE) {
        addNoticeFull(title, note, numModule, time, numSub, null, null, TYPE_PRIVATE);
    }

    /**
     * A non-null link builds the button-carrying Message2 with link as its label and stores it in
     * extra, not in the link field; callback runs when that button is clicked.
     */
    public void addNoticeFull(String title, String note, int numModule, long time, int numSub, String link, ActionCallback callback, byte TYPE_PRIVATE) {
        DebugLog.traceCall(TAG, "addNotice", "加入通知,title=" + title + ",note=" + note + ",num_module=" + numModule);
        Message2 message2;
        if (link == null) {
            message2 = new Message2(getInstance());
        } else {
            message2 = new Message2(getInstance(), link);
        }
        message2.title = title;
        message2.note = note;
        message2.time = time;
        message2.numModule = numModule;
        message2.numSub = numSub;
        message2.extra = link;
        message2.callback = callback;
        message2.priority = TYPE_PRIVATE;
        getInstance().addMessage(message2, 1);
    }

    /**
     * Unlike addNoticeFull, the link goes into the link field, no button is built and no callback
     * is set.
     */
    public void addNoticeWithLink(String title, String note, int numModule, long time, String link, byte TYPE_PRIVATE) {
        DebugLog.traceCall(TAG, "addNotice", "加入通知,title=" + title + ",note=" + note + ",num_module=" + numModule);
        Message2 message2 = new Message2(getInstance());
        message2.title = title;
        message2.note = note;
        message2.time = time;
        message2.numModule = numModule;
        message2.link = link;
        message2.priority = TYPE_PRIVATE;
        getInstance().addMessage(message2, 1);
    }

    /**
     * Returns the live vector, not a copy, so caller changes alter the stored list; null for an
     * unknown type or a list not yet created or cleared.
     */
    public Vector getList(int type) {
        Vector vector = null;
        if (type == 1) {
            vector = notices;
        } else if (type == 2) {
            vector = requests;
        } else if (type == 3) {
            vector = mails;
        }
        return vector;
    }

    public void clearAll() {
        notices = null;
        requests = null;
        mails = null;
    }

}
