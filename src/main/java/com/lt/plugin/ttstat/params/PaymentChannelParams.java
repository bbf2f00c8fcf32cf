/*
 * Public fields for a payment channel event: the channel name and whether it succeeded.
 */
package com.lt.plugin.ttstat.params;

public class PaymentChannelParams {
    public String paymentChannel;
    public boolean isSuccess;
}
