/*
 * Holds program-wide settings as static fields: a frame period, two parallel sets of channel
 * identifiers, canvas and text sizing values, and publishing flags. Only the channel constants are
 * final; every other field can be reassigned at runtime from any class in the package or beyond.
 */
package com.ralnoria.TexasOut;

public class CONST{
	/**
	 * Frame period in milliseconds, a long so it mixes directly with millisecond time values.
	 */
	public static long FRAME_TIME = 33L;
	
	/**
	 * Short code form of each channel; each entry pairs by name suffix with the U2 name of the
	 * same channel below.
	 */
	public final static String CHANNEL_STASTIC_U1_OFFICIAL = "12";
	public final static String CHANNEL_STASTIC_U1_JIFENG = "71";
	public final static String CHANNEL_STASTIC_U1_SMALL = "86";
	public final static String CHANNEL_STASTIC_U1_YOUYI = "77";
	public final static String CHANNEL_STASTIC_U1_GOOGLE = "85";
	public final static String CHANNEL_STASTIC_U1_YINGYONGHUI = "73";
	public final static String CHANNEL_STASTIC_U1_ANZHUO = "72";
	public final static String CHANNEL_STASTIC_U1_360 = "87";
	public final static String CHANNEL_STASTIC_U1_91SHOUJIZHUSHOU = "70";
	public final static String CHANNEL_STASTIC_U1_YIDONG = "89";
	public final static String CHANNEL_STASTIC_U1_LIANTONG = "90";
	public final static String CHANNEL_STASTIC_U1_DIANXIN = "91";
	public final static String CHANNEL_STASTIC_U1_MOJI = "81";
	public final static String CHANNEL_STASTIC_U1_ANZHI = "75";
	public final static String CHANNEL_STASTIC_U1_MUMAYI = "76";
	public final static String CHANNEL_STASTIC_U1_XINGKONG = "84";
	public final static String CHANNEL_STASTIC_U1_KUAIBA = "82";
	public final static String CHANNEL_STASTIC_U1_NENGZHUSHOU = "80";
	public final static String CHANNEL_STASTIC_U1_AIMIBA = "74";
	public final static String CHANNEL_STASTIC_U1_NDUO = "78";
	public final static String CHANNEL_STASTIC_U1_DANGLE = "79";
	
	/**
	 * Name form of each channel, matching the U1 code with the same suffix.
	 */
	public final static String CHANNEL_STASTIC_U2_OFFICIAL = "guanwang02";
	public final static String CHANNEL_STASTIC_U2_JIFENG = "jifeng01";
	public final static String CHANNEL_STASTIC_U2_SMALL = "zhongxiaoshichang01";
	public final static String CHANNEL_STASTIC_U2_YOUYI = "youyishichang01";
	public final static String CHANNEL_STASTIC_U2_GOOGLE = "google01";
	public final static String CHANNEL_STASTIC_U2_YINGYONGHUI = "yingyonghui01";
	public final static String CHANNEL_STASTIC_U2_ANZHUO = "anzhuo01";
	public final static String CHANNEL_STASTIC_U2_360 = "360weishi01";
	public final static String CHANNEL_STASTIC_U2_91SHOUJIZHUSHOU = "91zhushou01";
	public final static String CHANNEL_STASTIC_U2_YIDONG = "yidong01";
	public final static String CHANNEL_STASTIC_U2_LIANTONG = "liantong01";
	public final static String CHANNEL_STASTIC_U2_DIANXIN = "dianxin01";
	public final static String CHANNEL_STASTIC_U2_MOJI = "mojitianqi01";
	public final static String CHANNEL_STASTIC_U2_ANZHI = "anzhiwang01";
	public final static String CHANNEL_STASTIC_U2_MUMAYI = "mumayi01";
	public final static String CHANNEL_STASTIC_U2_XINGKONG = "anzhuoxingkong01";
	public final static String CHANNEL_STASTIC_U2_KUAIBA = "kuaiba01";
	public final static String CHANNEL_STASTIC_U2_NENGZHUSHOU = "nengzhushou01";
	public final static String CHANNEL_STASTIC_U2_AIMIBA = "aimiba01";
	public final static String CHANNEL_STASTIC_U2_NDUO = "Nduo01";
	public final static String CHANNEL_STASTIC_U2_DANGLE = "dangle01";
	/**
	 * U1和U2结合用于区分渠道
	 */
	public static String channelStasticU1;
	/**
	 * Null until assigned, like channelStasticU1.
	 */
	public static String channelStasticU2;
	
	/**
	 * Float canvas measurements; like every numeric field here they start at zero until set.
	 */
	public static float CANVAS_WIDTH_PIXEL;
	public static float CANVAS_HEIGHT_PIXEL;
	public static float CANVAS_WIDTH_OFFSET;
	public static int CHAR_HEIGHT;
	
	/**
	 * Integer canvas size, used by Card.paint to clip drawing to the whole canvas.
	 */
	public static int CANVAS_WIDTH;
	public static int CANVAS_HEIGHT;
	
	/**
	 * Scale factors for layout and text sizes, zero until set.
	 */
	public static float DP_RATE;
	public static float TXT_RATE;
	
	/**
	 * Both publishing flags start false.
	 */
	public static boolean isChannel91Publish = false;
	
	public static boolean isHideStore = false;
}
