/*
 * Holds WeChat and QQ app IDs and keys as public, mutable static strings.
 */
package com.example.netease.wyxh.util;

public class UmengUtil {
	
	// 微信
	public static String WX_APP_ID = "YOUR_WX_APP_ID"; // appId
	public static String WX_APP_SEC = "YOUR_WX_APP_SECRET";// app秘钥

	// QQ
	public static String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
}
