/*
 * Handles forge replies for acts 301 and 505 and ignores all other acts. A success with data plays
 * the forge sound, parses the data as a JSON array and passes it to handleForgeResult with the
 * current material and forgeType.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.TextListener;

import org.json.JSONArray;

/** 装备铸造网络响应处理：处理铸造结果服务端返回。 */
public class ForgeNetResponseHandler implements TextListener {
   final EquipmentListView owner;
   
   public ForgeNetResponseHandler(EquipmentListView owner) {
      this.owner = owner;
   }

   @Override
   public void onText(int act, int result, String data) {
      if (act == 301 || act == 505) {
         DebugLog.verbose("铸造联网", "act = " + act + ", result = " + result + ", strData = " + data);
         
         try {
            if (result == 0) {
               if (data != null) {
                  App.getInstance().playSound(GameData.forgeSound, 100, 1);
                  JSONArray array = new JSONArray(data);
                  this.owner.handleForgeResult(act, this.owner.material, this.owner.forgeType, array);
               }
            } else if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(data)) {
               // 已由CityScene处理，保持忙碌状态不变
               return;
            }

            // busy is cleared after a success, after a success with null data, and after an error
            // that CityScene did not take. An exception clears it in the catch instead.
            this.owner.busy = false;
         } catch (Exception e) {
            this.owner.busy = false;
            e.printStackTrace();
         }
      }
   }
}
