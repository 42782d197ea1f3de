/*
 * When the signup confirm fires, posts a private notice stamped with server time and makes
 * function 74 visible on the current power panel. It then removes NpcTaskMenu's pending dialog,
 * clears the reference and logs.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MessageManager2;

/** 众生塔预报名确认回调 */
final class EventSignupCallback implements ActionCallback {
   @Override
   public void onCallback(int id, String text) {	
	      MessageManager2.getInstance().addNoticeSimple("众生塔参赛", "众生塔可以参赛啦", 74, GameData.getServerTime(), MessageManager2.TYPE_PRIVATE);
	      PowerPanel.getCurrent().setFunctionVisible(74, true);
          DialogManager.getInstance().remove(NpcTaskMenu.pendingTask);
          NpcTaskMenu.pendingTask = null;
          DebugLog.print(NpcTaskMenu.logTag + "众生塔预报名已开始");
      
	   }
}
