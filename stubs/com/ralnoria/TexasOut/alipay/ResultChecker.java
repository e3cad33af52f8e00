/*
 * Stand-in for ResultChecker of the Alipay secure-payment client, which no registry serves. It
 * reads an answer of the form resultStatus={..};memo={..};result={..}, where result holds the
 * order's fields (key="value" joined by &) and, when Alipay signed it, &sign_type="RSA"&sign="..".
 * The sign is checked with SHA1withRSA against PartnerConfig.RSA_ALIPAY_PUBLIC over the fields
 * before &sign_type=. An answer without a sign is not a failed check (RESULT_INVALID_PARAM), as
 * the real client treats it; whether it is paid is then isPayOk's answer.
 */
package com.ralnoria.TexasOut.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class ResultChecker {

	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private String mContent;

	public ResultChecker(String content) {
		this.mContent = content;
	}

	/**
	 * Returns RESULT_CHECK_SIGN_FAILED when the result is signed and the sign does not verify,
	 * RESULT_CHECK_SIGN_SUCCEED when it verifies, RESULT_INVALID_PARAM when there is no sign to
	 * check.
	 */
	public int checkSign() {
		String result = getResult();
		if (result == null)
			return RESULT_INVALID_PARAM;
		int iSignContentEnd = result.indexOf("&sign_type=");
		String signature = getField(result, "sign");
		if (iSignContentEnd < 0 || signature == null)
			return RESULT_INVALID_PARAM;

		String signContent = result.substring(0, iSignContentEnd);
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			byte[] encodedKey = Base64.decode(PartnerConfig.RSA_ALIPAY_PUBLIC, Base64.DEFAULT);
			PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

			Signature signer = Signature.getInstance("SHA1WithRSA");
			signer.initVerify(pubKey);
			signer.update(signContent.getBytes("UTF-8"));
			if (signer.verify(Base64.decode(signature, Base64.DEFAULT)))
				return RESULT_CHECK_SIGN_SUCCEED;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return RESULT_CHECK_SIGN_FAILED;
	}

	/**
	 * Paid: resultStatus 9000 and the result's success="true".
	 */
	public boolean isPayOk() {
		String result = getResult();
		return "9000".equals(getSection("resultStatus"))
				&& result != null && "true".equals(getField(result, "success"));
	}

	// the text inside key={...}; result's runs to the last }
	private String getSection(String key) {
		int start = mContent.indexOf(key + "={");
		if (start < 0)
			return null;
		start += key.length() + 2;
		int end = key.equals("result") ? mContent.lastIndexOf("}") : mContent.indexOf("}", start);
		if (end < start)
			return null;
		return mContent.substring(start, end);
	}

	private String getResult() {
		return getSection("result");
	}

	// the value of key="value" among the &-joined fields, without its quotes
	private String getField(String fields, String key) {
		String[] pairs = fields.split("&");
		for (int i = 0; i < pairs.length; i++) {
			int iEqual = pairs[i].indexOf('=');
			if (iEqual > 0 && pairs[i].substring(0, iEqual).equals(key))
				return pairs[i].substring(iEqual + 1).replace("\"", "");
		}
		return null;
	}
}
