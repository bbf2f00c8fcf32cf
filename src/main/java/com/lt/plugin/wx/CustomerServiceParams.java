/*
 * Public fields for opening a customer-service chat: the corp id and the chat url.
 */
package com.lt.plugin.wx;

public class CustomerServiceParams {
	public String corpId;
	public String url;
}
