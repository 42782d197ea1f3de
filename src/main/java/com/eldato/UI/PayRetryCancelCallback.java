/*
 * Dialog callback that ignores its arguments and calls relogin on the RechargePanel behind the
 * PayResultListener.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class PayRetryCancelCallback implements ActionCallback{
    final PayResultListener owner;
    PayRetryCancelCallback(PayResultListener payresultlistener)
    {
        owner = payresultlistener;
    }
    @Override
    public void onCallback(int i, String s)
    {
        owner.owner.relogin();
    }
}
