/*
 * Public fields for a purchase: content, count, payment channel, currency, amount and success.
 */
package com.lt.plugin.ttstat.params;

public class PurchaseParams {
    public String contentType;
    public String contentName;
    public String contentId;
    public int contentNumber;
    public String paymentChannel;
    public String currency;
    public boolean isSuccess;
    public int currencyAmount;
}
