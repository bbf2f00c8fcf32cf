/*
 * Signed payment fields that Wx.pay copies one to one into a PayReq.
 */
package com.lt.plugin.wx;

public class PayParams {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
