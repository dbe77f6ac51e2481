/*
 * Global mutable settings shared statically by the full-screen ad code.
 */
package com.garsario.fullad.config;

public class Constants {
	/** 远程广告内容的id，readJson时设置，sendAdClick时上报 */
	public static String content_id = "";
	/** 友盟统计开关 */
	public static boolean isUmeng = true;
}
