/*
 * Request codes for the payment flow, each an offset from a base of zero.
 */
package com.ralnoria.TexasOut.alipay;

public final class AlixId {
        public static final int BASE_ID = 0;
        //* 支付请求码.
        public final static int RQF_PAY = BASE_ID + 1;
        //* 检测服务状态码.
        public final static int RQF_INSTALL_CHECK = BASE_ID + 2;
}
