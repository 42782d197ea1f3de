/*
 * Receives the game server's reply to the order request that PaySdkManager.sendPay sends, and
 * carries the purchase details that sendPay copies into its fields. On success it posts a
 * PayRunnable with the returned data to App's handler. On failure it may show a network-error box
 * and clears PayView.paying unless CityScene handles the error.
 */
package com.dalnetor;

import com.eldato.UI.MessageBox;
import com.eldato.UI.PayView;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.TextListener;

class OrderRequestListener implements TextListener {

    final PaySdkManager owner;
    String productName;
    String appOrderId;
    int count;
    int price;
    String extend;
    byte payType;

    OrderRequestListener(final PaySdkManager owner) {
        this.owner = owner;
    }

    @Override
    public void onText(int iAct, int iState, String strData) {
        try {
            String angelaBaby = "联网监听act=" + iAct + ",result=" + iState + ",strData=" + strData;
            DebugLog.verboseCall(PaySdkManager.logTag, "GetOrderNumListener_BuyVipUI", angelaBaby);
            if (iState == 0) {//成功
                // PayRunnable runs later on App's handler, not inside onText, and reads this
                // listener's fields there.
                App.getInstance().getHandler().post(new PayRunnable(this, strData));
            } else {//失败
                if (iState == 3 || iState == 4) {//连网超时， 连网失败
                    MessageBox.showMessage("", "联网失败，请重试", null);
                }
                // When CityScene claims the error, PayView.paying is left unchanged.
                if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(strData)) {
                } else {//支付失败
                    PayView.paying = false;
                }
            }
        } catch (Exception e) {
            // Any exception also clears the flag, so the pay view is not left marked as paying.
            PayView.paying = false;
            e.printStackTrace();
        }

    }

}
