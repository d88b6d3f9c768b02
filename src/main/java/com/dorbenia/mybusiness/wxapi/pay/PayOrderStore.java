/*
 * Parses a payment order from JSON and keeps two order ids in a private preferences file of its
 * own, apart from the package-named one. saveOrder and loadOrderId use one key; saveOrderId,
 * loadPayOrderId and getHistoryOrder use the other; clearOrder removes both.
 */
package com.dorbenia.mybusiness.wxapi.pay;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付订单存储：正在支付的订单，以及支付成功但网页尚未确认的订单
 */
public class PayOrderStore {
    private static final String PREFS_NAME = "wx_pay_order";
    private static final String ORDER_KEY = "orderId";
    private static final String PAY_ORDER_KEY = "payOrderId";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static WxPayManager.WxOrderInfo parseOrder(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        WxPayManager.WxOrderInfo order = new WxPayManager.WxOrderInfo();
        // orderId is required: getString throws JSONException when it is absent, while each other
        // field falls back to an empty string.
        order.orderId = obj.getString("orderId");
        order.appId = obj.optString("appid");
        order.partnerId = obj.optString("partnerid");
        order.prepayId = obj.optString("prepayid");
        order.packageValue = obj.optString("package");
        order.nonceStr = obj.optString("noncestr");
        order.timeStamp = obj.optString("timestamp");
        order.sign = obj.optString("sign");
        return order;
    }

    public static void saveOrder(Context context, String orderId) {
        // commit writes synchronously, so the value is on disk before this returns.
        prefs(context).edit().putString(ORDER_KEY, orderId).commit();
    }

    public static String loadOrderId(Context context) {
        // An id that was never saved, or was cleared, reads back as an empty string.
        return prefs(context).getString(ORDER_KEY, "");
    }

    public static void saveOrderId(Context context, String orderId) {
        prefs(context).edit().putString(PAY_ORDER_KEY, orderId).commit();
    }

    public static String loadPayOrderId(Context context) {
        return prefs(context).getString(PAY_ORDER_KEY, "");
    }

    public static String getHistoryOrder(Context context) {
        return loadPayOrderId(context);
    }

    public static void clearOrder(Context context) {
        prefs(context).edit().remove(ORDER_KEY).remove(PAY_ORDER_KEY).commit();
    }
}
