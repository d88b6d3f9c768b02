/*
 * Stand-in for the WeChat open SDK (a payment and sign-in service): the WeChat app's answer.
 */
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    public int errCode;
}
