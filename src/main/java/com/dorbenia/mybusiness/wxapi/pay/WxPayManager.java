/*
 * Sends payment requests through the open SDK's IWXAPI. init must run first, since pay uses the
 * API object it creates; pay copies an order's fields into a PayReq and returns whether the SDK
 * accepted sending it.
 */
package com.dorbenia.mybusiness.wxapi.pay;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付
 */
public class WxPayManager {
    private static final String APP_ID = "WX_APP_ID_PLACEHOLDER";
    private IWXAPI wxApi;

    public void init(Activity activity) {
        wxApi = WXAPIFactory.createWXAPI(activity, APP_ID, false);
        wxApi.registerApp(APP_ID);
    }

    public boolean pay(WxOrderInfo order) {
        PayReq req = new PayReq();
        req.appId = order.appId;
        req.partnerId = order.partnerId;
        req.prepayId = order.prepayId;
        req.packageValue = order.packageValue;
        req.nonceStr = order.nonceStr;
        req.timeStamp = order.timeStamp;
        req.sign = order.sign;
        return wxApi.sendReq(req);
    }

    public static class WxOrderInfo {
        /**
         * Fields are package-private and filled by PayOrderStore.parseOrder; outside the package
         * only orderId is readable.
         */
        String orderId;
        String appId;
        String partnerId;
        String prepayId;
        String packageValue;
        String nonceStr;
        String timeStamp;
        String sign;

        public String getOrderId() {
            return orderId;
        }
    }
}
