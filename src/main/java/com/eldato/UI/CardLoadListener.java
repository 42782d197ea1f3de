/*
 * Handles the reply to a card face-value request and clears RechargePanel.loadingCardValue at the
 * end.
 */
package com.eldato.UI;

import org.json.JSONException;
import org.json.JSONObject;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.TextListener;

class CardLoadListener implements TextListener {
    CardLoadListener(CardSubmitListener cardsubmitlistener) {
        owner = cardsubmitlistener;
    }

    @Override
    public void onText(int i, int j, String s) {
        DebugLog.verboseCall(RechargePanel.TAG, "load", "" + i + ",result=" + j + ",strData=" + s);
        // A j of 0 means the body is parsed as JSON; any other j shows the raw text in an alert.
        if (j == 0) {
            String s1;
            try {
                JSONObject jsonobject = new JSONObject(s);
                s1 = jsonobject.optString("");
                String s2 = jsonobject.optString("msg");
                String s3 = jsonobject.optString("cardValue");
                if (s1.equals("")) {
                    // The cardValue from the reply goes into cardValueInput, which SubmitClick
                    // later reads as the card's amount.
                    owner.owner.cardValueInput.setText(s3);
                } else {
                    DebugLog.verboseCall(RechargePanel.TAG, "load", "" + s2);
                    MessageBox.alert("", "", null);
                }
            } catch (JSONException jsonexception) {
                // Malformed JSON only raises an alert; the input keeps its old text.
                MessageBox.alert("", "", null);
                jsonexception.printStackTrace();
            }
        } else {
            MessageBox.alert("", s, null);
        }
        // Reached after every path above except an exception other than JSONException, so the flag
        // set by CardSubmitListener is released.
        RechargePanel.loadingCardValue = false;
    }

    final CardSubmitListener owner;
}
