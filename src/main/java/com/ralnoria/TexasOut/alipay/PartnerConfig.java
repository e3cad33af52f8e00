/*
 * Static merchant settings for the payment integration: the partner and seller identifiers, the
 * merchant's RSA private key used for signing, the payment service's RSA public key, and the file
 * name of the payment plugin package.
 */
package com.ralnoria.TexasOut.alipay;

public class PartnerConfig {
	//合作身份者id，以2088开头的16位纯数字
	public static final String PARTNER = "YOUR_PARTNER_ID";
	//收款支付宝账号
	public static final String SELLER = "YOUR_SELLER_ID";
	//商户的RSA私钥
	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
	//支付宝的公钥，无需修改该值
	public static final String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCU2IljLozSXkXZTfFbBHphyCDbcOUkTBpZlBym o2VVjLOiBs9ZyVwaSEF9HErtmwwx+OwKU8R9hrLABnBq9WDRMc9kXj+KmCR1c09+OTxg2/jR8RfR cVJQEO0Q/Dt8JBPaWhn4LcF3avhLtCHDdDysfx/+qKKv/1B6ik2P+U7ahQIDAQAB";
	
	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin223_0309.apk";
	
}
