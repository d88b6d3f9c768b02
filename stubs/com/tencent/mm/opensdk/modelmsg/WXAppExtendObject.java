/*
 * Stand-in for the WeChat open SDK (a payment and sign-in service): an app's extended data.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXAppExtendObject {
    public String extInfo;
    public String filePath;
}
