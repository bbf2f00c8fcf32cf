/*
 * Public fields for a subscribe-message request: the template id and the scene number.
 */
package com.lt.plugin.wx;

public class SubscribeParams {
	public String templateId;
	public int scene;
}
