/*
 * Global switches: debug output and the picture host prefix.
 */
package com.elranex.minioa.config;

public class AppConfig {
	/** 调试版输出日志和异常堆栈 */
	public static boolean IS_DEBUG = false;
	/** 图片云路径前缀；登录后由 teams/ownteamlist 返回的 picyunpath 替换 */
	public static String PIC_YUN_PATH = "http://pic.teamapp.example/";
}
