/*
 * Public fields for a checkout: content, count, currency (real or virtual), amount and success.
 */
package com.lt.plugin.ttstat.params;

public class CheckoutParams {
    public String contentType;
    public String contentName;
    public String contentId;
    public int contentNumber;
    public boolean isVirtualCurrency;
    public String virtualCurrency;
    public String currency;
    public boolean isSuccess;
    public int currencyAmount;
}
