/*
 * Pulls an activation code out of text messages from one sender, either by scanning the SMS inbox
 * or when a new message arrives. Both paths pass the message body to extractCdKey, which returns
 * the text between the "激活码：" marker and the next full-width comma. findCdKey returns the code to
 * its caller, while onReceive hands it to LoginView.setLastLogin.
 */
package com.eldato.XianMo_OL;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.eldato.UI.LoginView;

public class SmsCdKeyReceiver
        extends BroadcastReceiver {
    private static final String logTag = SmsCdKeyReceiver.class.getSimpleName() + " ";


    // 查找激活码
    public static String findCdKey(Activity activity, String phoneNumber) {
        String cDKey = null;

        // Only the address, body and type columns are read below. Sorting by date, newest first,
        // makes the newest matching message win.
        String[] strArray = new String[]{"_id", "address", "person", "body", "date", "type"};
        Cursor cursor = activity.managedQuery(Uri.parse("content://sms/inbox"), strArray, null, null, "date desc");
        if (cursor == null) return cDKey;

        int addressIndex = cursor.getColumnIndex("address");
        int bodyIndex = cursor.getColumnIndex("body");

        int typeIndex = cursor.getColumnIndex("type");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String address = cursor.getString(addressIndex);
                DebugLog.traceCall(logTag, "findCDKey", "phoneNumber=" + address);
                // Type 1 selects received messages, and the address must equal phoneNumber
                // exactly. Messages with no usable code are skipped, so an older message can still
                // match.
                if (address.equals(phoneNumber) && cursor.getInt(typeIndex) == 1) {

                    String key = SmsCdKeyReceiver.extractCdKey(cursor.getString(bodyIndex));
                    if (CommonUtil.isEmpty(key)) continue;
                    // The cursor is closed here only when the SDK level is below 14; at higher
                    // levels both return paths leave it open.
                    if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                        cursor.close();
                    }
                    return key;
                }
            }
            if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                cursor.close();
            }
        }
        return cDKey;
    }

    private static String extractCdKey(String string) {
        if (!CommonUtil.isEmpty(string)) {

            // The marker and the closing comma are full-width characters, so an ASCII ":" or ","
            // does not match.
            String TEMP_STR_KEY = "激活码：";
            //搜索"激活码"字样的位置
            int location = string.indexOf(TEMP_STR_KEY);
            DebugLog.traceCall(logTag, "getCDKey", "index=" + location);
            if (location >= 0) {
                // 截取"激活码："之后的字符串
                String tempStr = string.substring(location + TEMP_STR_KEY.length());
                DebugLog.traceCall(logTag, "getCDKey", "tempStr=***");

                // For example, a body "…激活码：ABC123，…" leaves "ABC123，…" and returns "ABC123".
                // Without a full-width comma after the marker the result is null, and if nothing
                // comes before the comma the result is an empty string.
                String COMMA = "，";
                int commaIndex = tempStr.indexOf(COMMA);
                DebugLog.traceCall(logTag, "getCDKey", "index_comma=" + commaIndex);
                if (commaIndex >= 0) {
                    String value = tempStr.substring(0, commaIndex);
                    DebugLog.traceCall(logTag, "getCDKey", "获得的激活码=***");
                    return value;
                }
            }
        }
        return null;
    }


    // 接收短信并提取激活码
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.traceCall(logTag, "onReceive", "start");
        Bundle bundle = intent.getExtras();
        if (bundle != null) {

            // Each entry of the "pdus" extra is one raw PDU, which is turned into an SmsMessage
            // before any sender check.
            Object[] objects = (Object[]) bundle.get("pdus");
            // 转换为短信对象数组
            SmsMessage[] objSmsArray = new SmsMessage[objects.length];
            for (int i = 0; i < objects.length; i++) {

                objSmsArray[i] = SmsMessage.createFromPdu((byte[]) objects[i]);
            }
            for (SmsMessage beCheckObj : objSmsArray) {
                //判断发送号码是否为指定号码
                String smsNumber = beCheckObj.getDisplayOriginatingAddress();
                DebugLog.traceCall(logTag, "onReceive", "smsNumber=" + smsNumber);
                // Only messages from LoginView.cdKeyPrefix are checked. The first key found
                // goes to setLastLogin, and the remaining messages are ignored.
                if (smsNumber.equals(LoginView.cdKeyPrefix)) {
                    //提取信息中的激活码
                    String smsBody = beCheckObj.getDisplayMessageBody();
                    DebugLog.traceCall(logTag, "onReceive", "smsBody=***");
                    String m = SmsCdKeyReceiver.extractCdKey(smsBody);
                    if (!CommonUtil.isEmpty(m)) {
                        LoginView.setLastLogin(m);
                        break;
                    }
                }
            }
        }
        DebugLog.traceCall(logTag, "onReceive", "end");
    }
}
