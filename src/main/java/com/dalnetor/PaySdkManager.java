/*
 * Holds the static state and entry points that join the game to the SDK. Login runs openLogin,
 * then startLogin, the SDK, LoginCallback and finally OpenLoginCallback. Payment runs sendPay,
 * server request 2702, OrderRequestListener, PayRunnable, buyItem and finally PayCallback. The
 * single lazily created instance keeps the activity the SDK was set up with and one login and one
 * pay callback, so each new request replaces the callback of the previous one.
 */
package com.dalnetor;

import android.app.Activity;

import com.eldato.UI.LoginView;
import com.eldato.UI.PayView;
import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.xiaomi.gamecenter.sdk.e;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;
import com.xiaomi.gamecenter.sdk.entry.b;
import com.xiaomi.gamecenter.sdk.entry.c;
import com.xiaomi.gamecenter.sdk.entry.d;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Objects;

public class PaySdkManager {

    static final String logTag = PaySdkManager.class.getSimpleName() + " ";

    static {
        // Runs once, when the class is first initialized, so PayView.channelCodes is only set
        // after some PaySdkManager member has been used.
        PayView.channelCodes = new byte[][]{{99}, {99}};
    }

    public static boolean enabled = true;
    static PaySdkManager instance;

    /**
     * 小米sdk参数
     */
    private static int appId = 0;
    private static String appKey = "YOUR_APP_KEY";
    /**
     * 正在登录中
     */
    static boolean loggingIn = false;
    /**
     * 小米登录用户
     */
    public static long userId;
    /**
     * 小米登录session
     */
    public static String sessionId;
    /**
     * Replaced by every startLogin and read by LoginCallback.
     */
    ActionCallback loginCallback;
    /**
     * Replaced by every buyItem and read by PayCallback.
     */
    ActionCallback payCallback;

    /**
     * The activity passed to initSdk; startLogin and buyItem hand it to the SDK calls.
     */
    private Activity activity;

    public static PaySdkManager getInstance() {
        if (instance == null) instance = new PaySdkManager();
        return instance;
    }

    private static void startLogin(Activity activity, ActionCallback callback) {

        // After this check, instance is non-null and holds the given activity, which the next
        // lines rely on.
        if (instance == null || instance.activity != activity) {
            initSdk(activity);
        }

        // Set before the SDK call so that LoginCallback finds the current callback.
        instance.loginCallback = callback;
        e.a().a(instance.activity, new LoginCallback());

    }

    /**
     * 发送支付
     *
     * @param userName  玩家名字
     * @param productId 商品名
     * @param price     商品价格
     * @param extend    支付扩展字段
     */
    public static void sendPay(final String userName, final String productId, final String number, final int count, int price, final int payTypeId, final String extend) {
        // Any exception, including a NullPointerException from writeUTF when App.channelId or
        // extend is null, is printed and swallowed, so the caller gets no signal and no request is
        // sent.
        try {
            if (getInstance() != null) {
                // For example, with debugMode 1 a price of 600 becomes 1, and "1" later reaches
                // buyItem.
                if (App.debugMode == 1) price = 1;
                String angelaBaby1 = "发送支付，userName=" + userName + "，商品名=" + productId + "，商品价格=" + price + "，extend=" + extend;
                DebugLog.verboseCall(logTag, "sendPay", angelaBaby1);

                OrderRequestListener listener = new OrderRequestListener(Objects.requireNonNull(PaySdkManager.getInstance()));
                listener.productName = productId;
                listener.appOrderId = number;
                listener.count = count;
                listener.price = price;
                listener.extend = extend;
                listener.payType = (byte) payTypeId;
                ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(outBuffer);
                // The payload is the short 2702 followed by role id (empty when null), channel id
                // and extend as UTF strings.
                out.writeShort(2702);
                out.writeUTF(GameData.roleId == null ? "" : GameData.roleId);
                out.writeUTF(App.channelId);
                out.writeUTF(extend);
                NetRequest.send(2702, outBuffer.toByteArray(), listener, angelaBaby1, false, true);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void openLogin() {
        String angelaBaby = "isLoginIng=" + loggingIn;
        DebugLog.traceCall(logTag, "openLogin", angelaBaby);
        // If loggingIn is set or there is no login view, the call does nothing.
        if (loggingIn || LoginView.getInstance() == null) return;
        // On the cover screen the login starts; on any other screen the SDK account is logged out
        // and the screen is switched to the cover, so the next call starts the login.
        if (LoginView.screenState == LoginView.stateCover) {
            loggingIn = true;
            startLogin(App.getInstance().getActivity(), new OpenLoginCallback());
            return;
        }
        logout(App.getInstance().getActivity());
        LoginView.screenState = LoginView.stateCover;
    }

    //==============================以下为小米独有

    private static void initSdk(Activity activity) {
        // Skips setup when it is already done for this same activity; otherwise it records the
        // activity and passes an app info object with appId, appKey and three enum settings to
        // e.a.
        if (instance == null) {
            instance = new PaySdkManager();
        }
        if (instance.activity != null && instance.activity == activity) return;
        instance.activity = activity;
        MiAppInfo info = new MiAppInfo();
        info.a(appId);
        info.a(appKey);
        info.a(b.online);
        info.a(c.custom);
        info.a(d.horizontal);
        e.a(activity, info);
    }

    /**
     * A non-numeric price makes parseInt throw. The exception is caught and printed after
     * payCallback has already been replaced, and that callback is never called.
     */
    static void buyItem(String orderId, String productId, String productDesc, String productPrice, String callbackInfo, ActionCallback callback) {
        try {
            instance.payCallback = callback;
            int price = Integer.parseInt(productPrice);
            MiBuyInfoOnline miBuy = new MiBuyInfoOnline();
            miBuy.a(orderId);
            miBuy.b(callbackInfo);
            miBuy.a(price);
            e.a().a(instance.activity, miBuy, new PayCallback(miBuy));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    static void logout(Activity activity) {
        // An existing instance is kept even when its activity differs from the one passed in.
        if (instance == null) {
            initSdk(activity);
        }

        e.a().a(new LogoutCallback());
    }
}
