/*
 * String and int constants used across the SDK: a success status code, Android resource-type names
 * used as lookup keys, activity result codes and plugin type numbers.
 */
package com.belsavo.sdk;

/**
 * 常用的静态类
 */
public class Constants {

	/**
	 * "200"：调用成功
	 */
	public static final String SUCCESS = "200";

	public static final String ID = "id";
	public static final String LAYOUT = "layout";
	public static final String DRAWABLE = "drawable";
	public static final String DIMEN = "dimen";
	public static final String STYLE = "style";
	public static final String COLOR = "color";
	public static final String ANIM = "anim";
	/**
	 * The login result code is 2, kept apart from the success, cancel and error codes that follow.
	 */
	public static final int IXREVAN_RESULT_CODE_LOGIN = 0x02;
	public static final int RESULT_CODE_SUCCESS = 0x01;// 成功
	public static final int RESULT_CODE_CANCEL = -0x01;/// 取消
	public static final int RESULT_CODE_ERROR = 0x00;// 失败


	/**
	 * Plugin types are numbered 1 to 4: user, pay, data and version.
	 */
	public static final int PLUGIN_TYPE_USER = 0X01;
	
	public static final int PLUGIN_TYPE_PAY = 0X02;
	
	public static final int PLUGIN_TYPE_DATA = 0X03;
	
	public static final int PLUGIN_TYPE_VERSION = 0X04;
	
}
