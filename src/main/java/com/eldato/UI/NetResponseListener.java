/*
 * Handles the server reply to a purchase started in GoodsListWidget. On success it builds each
 * bought goods object from the JSON array, equipment for act 602 in mode 10 or items for act 601
 * in mode 9, gives it the selected entry's icon and passes it to the owner's addGoods. It then
 * releases that entry's cached text texture so the list renders it again. Any other result shows
 * an error; afterwards owner.busy is cleared, also when handling throws.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equipment;
import com.eldato.XianMo_OL.Item;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.TextListener;
import com.eldato.engine.graphics.Image;

import org.json.JSONArray;
import org.json.JSONObject;

class NetResponseListener implements TextListener {
    final GoodsPage owner;

    NetResponseListener(final GoodsPage param0) {
        this.owner = param0;
    }

    @Override
    public void onText(int act, int result, String strData) {
        try {
            DebugLog.verbose("联网", GoodsPage.logTag + "联网监听act=" + NetRequest.lastMessages.get(Integer.valueOf(act)) + ",result=" + result + ",strData=" + strData);

            if (result == 0) {
                // optInt turns missing keys into 0; an entry with an amount of 0 or less shows an
                // error and stops the loop, keeping entries already added.
                if (GoodsPage.mode == 10 && act == 602) {
                    JSONArray arr = new JSONArray(strData);

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        int id = obj.optInt("id");
                        int num = obj.optInt("amount");
                        // The "num" key becomes the grade, while the amount only serves as a
                        // check: each equipment is added with a count of 1.
                        int grade = obj.optInt("num");

                        if (num <= 0) {
                            MessageBox.show("提示", "网络异常!", null);
                            break;
                        }

                        // Needs owner.selectedGoods from the touch that started the purchase; if
                        // it is null the exception is caught below.
                        Image icon = owner.selectedGoods.itemIcons[owner.selectedGoods.selectedIndex];
                        Equipment eq = new Equipment(id, grade, Equipment.defaultType);
                        if (icon != null) {
                            eq.setIconTexture(icon);
                        }

                        eq.setCount(1);
                        owner.addGoods(602, eq);
                    }
                } else if (GoodsPage.mode == 9 && act == 601) {
                    JSONArray arr = new JSONArray(strData);

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        Item it = new Item(obj);

                        if (it.getCount() <= 0) {
                            MessageBox.show("提示", "网络异常!", null);
                            break;
                        }

                        Image icon = owner.selectedGoods.itemIcons[owner.selectedGoods.selectedIndex];
                        if (icon != null) {
                            it.setIconTexture(icon);
                        }

                        owner.addGoods(601, it);
                    }
                }

                // the cached description texture of the bought goods is out of date now
                Image image = owner.selectedGoods.itemImages[owner.selectedGoods.selectedIndex];

                if (image != null) {
                    App.getInstance().getImageCache().release(image);
                    owner.selectedGoods.itemImages[owner.selectedGoods.selectedIndex] = null;
                }
            } else {
                MessageBox.show("提示", "网络异常 ！", null);
            }
        } catch (Exception e) {
            owner.busy = false;
            e.printStackTrace();
        }

        owner.busy = false;
    }

}
