/*
 * Stand-in for MobileSecurePayer of the Alipay secure-payment client, which no registry serves.
 * The real one hands the signed order to the installed Alipay service and posts its answer to the
 * caller's handler. There is no Alipay service here, so every order is answered unpaid
 * (resultStatus 4000, nothing in result). Only a test may switch it, through
 * answerPaidForTest, to answer paid; nothing in the app or its launcher calls that.
 */
package com.ralnoria.TexasOut.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class MobileSecurePayer {

	private static boolean isAnswerPaid = false;

	/**
	 * For tests only. A paid answer echoes the order's fields with success="true", as Alipay
	 * does, but carries no sign: the stand-in holds no Alipay key to sign with.
	 */
	public static void answerPaidForTest(boolean paid) {
		isAnswerPaid = paid;
	}

	/**
	 * Posts what to callback with the result string as msg.obj, in the form
	 * resultStatus={..};memo={..};result={..}. Returns true: the order was taken.
	 */
	public boolean pay(String strOrderInfo, Handler callback, int what, Activity activity) {
		String strRet;
		if (isAnswerPaid) {
			// the order's own fields, without the merchant's sign and sign_type
			int iSign = strOrderInfo.indexOf("&sign=");
			String content = iSign < 0 ? strOrderInfo : strOrderInfo.substring(0, iSign);
			strRet = "resultStatus={9000};memo={};result={" + content + "&success=\"true\"}";
		} else {
			strRet = "resultStatus={4000};memo={订单支付失败};result={}";
		}
		Message msg = callback.obtainMessage(what, strRet);
		callback.sendMessage(msg);
		return true;
	}
}
