/*
 * Stand-in for the WeChat open SDK (a payment and sign-in service): a media message.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    public String description;
    public Object mediaObject;
}
