/*
 * Holds one notice, request or mail kept by MessageManager2 and ranks it by priority and age. Only
 * the constructor given a label builds a menu button, whose click runs the message's callback.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.Button2;
import com.eldato.engine.Rankable;
import com.eldato.engine.graphics.ImageLoader;

import org.json.JSONObject;

public class Message2 implements Rankable{
    public String title;
    public String note;
    public long time;
    public int numModule;
    public int numSub;
    public int act;
    public JSONObject data;
    public Button2 button;
    public ActionCallback callback;
    public String extra;
    public boolean read;
    public boolean isNew;
    public boolean locked;
    public int id;
    public String link;
    byte priority;
    final MessageManager2 manager;

    public Message2(MessageManager2 messageManager2) {
        manager = messageManager2;
    }

    public Message2(MessageManager2 messageManager2, String s) {
        manager = messageManager2;
        button = CommonUtil.createButton(App.getInstance().getActivity(), button, s,
                ImageLoader.loadImage("/btn/menu_btn01.png", 2),
                ImageLoader.loadImage("/btn/menu_btn01press.png", 2));
        button.setClickListener(new MessageClickListener(this, messageManager2));
    }

    @Override
    public int getSortKey()
    {
      // Priority dominates, then age in whole seconds of server time: priority 1 and a message 30
      // s old give 1,000,000,000 + 30 = 1,000,000,030.
      return this.priority * 1000000000 + (int)((GameData.getServerTime() - this.time) / 1000L);
    }
}
