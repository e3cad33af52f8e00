/*
 * Holds the payment service's gateway URL as a shared constant.
 */
package com.ralnoria.TexasOut.alipay;

public class Constant {
	
	public static final String server_url = "https://msp.alipay.com/x.htm";
}
