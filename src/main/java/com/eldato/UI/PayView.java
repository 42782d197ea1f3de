package com.eldato.UI;

/**
 * The state of the one purchase under way through the pay SDK: the order it runs under, whether
 * it is still paying, and the SDK's answer (payResult -1 until it comes).
 */
public class PayView {
    /** Per pay channel, the channel codes sent with an order. */
    public static byte[][] channelCodes;
    public static String orderId;
    public static boolean paying;
    public static byte payResult = -1;
    public static String payResultData;

    private static PayView instance;

    public static PayView getInstance() {
        if (instance == null) {
            instance = new PayView();
        }
        return instance;
    }
}
